/*
 * Shows the stored speed-test results in a list, with an AdMob banner that falls back to a
 * Facebook banner if loading fails. One SpeedResultHelper loads the saved results into a
 * SpeedResultAdapter, and both objects are shared by the clear button and the per-row note dialog.
 * Clearing calls the adapter's removeHistory and then the helper's clearAll. Tapping a row opens a
 * dialog prefilled with that row's note, and saving hands the edited text and the row position to
 * the adapter. The Facebook banner, created only after an AdMob failure, is destroyed in
 * onDestroy.
 */
package internet.speedtest.networkspeedtest;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import internet.speedtest.networkspeedtest.result.SpeedResultAdapter;

import java.util.ArrayList;

public class ActivityResult extends AppCompatActivity {
    AdRequest adRequest;
    com.google.android.gms.ads.AdView mAdView;
    private AdView adViewFb;
    private Button btnClear;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        listView = findViewById(R.id.listview_result);
        mAdView = findViewById(R.id.adView);
        btnClear = findViewById(R.id.btn_clear);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            // Falls back to a Facebook banner when the AdMob banner fails
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The Facebook view is stored in a field so onDestroy can release it.
                adViewFb = new AdView(ActivityResult.this, getString(R.string.placement_id), AdSize.BANNER_HEIGHT_90);
                ((RelativeLayout) findViewById(R.id.ad_holder)).addView(adViewFb);
                adViewFb.setGravity(RelativeLayout.CENTER_IN_PARENT);
                adViewFb.loadAd();
            }
        });
        // Declared final so the anonymous click listeners below can capture it.
        final SpeedResultHelper speedResultHelper = new SpeedResultHelper(this);
        ArrayList<SpeedResult> listResult = speedResultHelper.loadListResult();
        final SpeedResultAdapter speedResultAdapter = new SpeedResultAdapter(this, R.layout.item_result, listResult);
        listView.setAdapter(speedResultAdapter);
        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The adapter's history is cleared before the helper's clearAll is called.
                speedResultAdapter.removeHistory();
                speedResultHelper.clearAll();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position is final so the save listener can still use it after the dialog has
            // been shown.
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityResult.this);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_edit_note, null);
                builder.setView(dialogView);
                final EditText editText = dialogView.findViewById(R.id.edit_note);
                Button btnSave = dialogView.findViewById(R.id.btn_save);
                Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
                final AlertDialog dialog = builder.create();
                // The helper is read by the same index as the adapter row, so this relies on both
                // keeping their results in the same order.
                editText.setText(speedResultHelper.getNoteByItem(position));
                dialog.show();
                btnSave.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The text is read when Save is pressed, and Cancel only dismisses, so
                        // edits are dropped unless saved.
                        speedResultAdapter.updateNote(editText.getText().toString(), position);
                        dialog.dismiss();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The field stays null unless the AdMob banner failed, so there may be nothing to destroy.
        if (adViewFb != null) {
            adViewFb.destroy();
        }
        super.onDestroy();
    }
}

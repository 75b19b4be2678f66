/*
 * Hosts the app's tabbed screens. ViewPagerAdapter supplies the pages and titles, MaterialTabHost
 * gets one tab per page, and listeners in both directions keep the selected tab and the visible
 * page in step. Startup warns when offline, initializes the ad SDK, and shows a privacy dialog
 * until the user agrees, remembering that choice in shared preferences. The back key is replaced
 * by a dialog offering to rate the app, exit or cancel.
 */
package internet.speedtest.networkspeedtest;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class MainActivity extends AppCompatActivity implements MaterialTabListener{

    private MaterialTabHost tabHost;
    private ViewPager pager;
    private ViewPagerAdapter adapter;
    private static final int REQUEST_FINE_LOCATION = 0;
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 1337;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Being offline only triggers a warning; setup continues regardless.
        if (!NetworkUtil.isOnline(this)) {
            Utils.showWarningDialog(this, getString(R.string.error_internet));
        }
        // The ad SDK is initialized during onCreate, before the hosted fragments reach onStart and
        // request banners.
        MobileAds.initialize(this);


        tabHost = findViewById(R.id.tabs);
        pager = findViewById(R.id.pager);

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tabs are added in adapter order, so each tab's position equals its page index, which
        // onTabSelected relies on.
        for (int i = 0; i < adapter.getCount(); i++) {
            tabHost.addTab(
                    tabHost.newTab()
                            .setText(adapter.getPageTitle(i))
                            .setTabListener(this)
            );

        }

        showPrivacyPolicyDialog();
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        pager.setCurrentItem(tab.getPosition());
    }


    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    /**
     * super.onBackPressed is never called, so the back key never closes the activity directly;
     * only the dialog's Exit button ends the app.
     */
    @Override
    public void onBackPressed() {
        confirmDialog();
    }

    private void confirmDialog() {

        //Create the Dialog here
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(Html.fromHtml("<font color='#000000'>" + getString(R.string.rate_title) + "</font>"));
        alert.setMessage(getString(R.string.rate_message));
        alert.setIcon(R.mipmap.ic_launcher);
        // With cancel and outside touch both disabled, the three buttons are the only way to close
        // the dialog.
        alert.setCancelable(false);

        alert.setCanceledOnTouchOutside(false);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.rate_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A market: URI needs a store app installed. Without one, startActivity throws
                // ActivityNotFoundException, and the dialog just closes.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });

        alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exit moves the task to the back and then ends the app's own process instead of
                // finishing the activity.
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });

        alert.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //Set Color for Button ...
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
                alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
            }
        });
        alert.show();

    }


    /**
     * The "show" preference defaults to true, so the dialog appears on every launch until Agree
     * stores false. Closing the dialog any other way leaves the flag set, and the dialog returns
     * on the next launch.
     */
    public void showPrivacyPolicyDialog() {
        final SharedPreferences sharedPreferences = getSharedPreferences("privacy", MODE_PRIVATE);
        boolean isShow = sharedPreferences.getBoolean("show", true);
        if (isShow) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = getLayoutInflater().inflate(R.layout.dialog_privacy, null);
            builder.setView(view);
            builder.setTitle(getString(R.string.title_privacy));
            final Button btnAgree = view.findViewById(R.id.btn_agree);
            WebView webView = view.findViewById(R.id.webview);

            // Loads the same privacy URL that FragmentInfo's policy link opens.
            webView.loadUrl(getString(R.string.privacy_url));

            final AlertDialog alertDialog = builder.create();

            btnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // commit writes synchronously, so the flag is saved before the dialog closes,
                    // even if the process is ended soon after.
                    sharedPreferences.edit().putBoolean("show", false).commit();
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();

        }
    }


}

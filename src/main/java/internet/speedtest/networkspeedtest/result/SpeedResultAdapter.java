/*
 * Binds SpeedResult records to list rows showing the date, the download and upload speeds, and an
 * optional note. A row without a note shows an edit icon that opens a dialog. Saving the dialog
 * stores the note through SpeedResultHelper, keyed by row position, then updates the same list
 * entry and redraws. removeHistory and updateNote change the shared list and refresh the view.
 */
package internet.speedtest.networkspeedtest.result;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import internet.speedtest.networkspeedtest.R;
import internet.speedtest.networkspeedtest.SpeedResult;
import internet.speedtest.networkspeedtest.SpeedResultHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SpeedResultAdapter extends ArrayAdapter<SpeedResult> {

    Activity context = null;
    int layoutId;
    List<SpeedResult> listItem;
    /**
     * These view fields are reassigned on every getView call, so they only refer to the row bound
     * most recently.
     */
    ImageView editIcon;
    TextView tvNote;
    TextView tvDate;
    TextView tvDownload;
    TextView tvUpload;

    public SpeedResultAdapter( Activity context, int layoutId, List<SpeedResult> listItem) {
        super(context, layoutId, listItem);
        this.context = context;
        this.layoutId = layoutId;
        this.listItem = listItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is supplied. Inflating with a null parent means the
        // layout root's layout parameters are not applied.
        if (convertView == null) {
            convertView = this.context.getLayoutInflater().inflate(layoutId, null);
        }

        SpeedResult speedResult = listItem.get(position);
        editIcon = convertView.findViewById(R.id.edit_icon);
        tvDate = convertView.findViewById(R.id.tv_date);
        tvDownload = convertView.findViewById(R.id.tv_download);
        tvUpload = convertView.findViewById(R.id.tv_upload);
        tvNote = convertView.findViewById(R.id.tv_note);

        // getTimeStamp is passed to Date, which reads it as milliseconds since the epoch.
        Date date = new Date(speedResult.getTimeStamp() );
        DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        tvDate.setText( dateFormat.format(date));
        tvDownload.setText( speedResult.getDownload()+" Mbps");
        tvUpload.setText( speedResult.getUpload() +" Mbps" );


        // An empty note hides the note text and shows the edit icon. A non-empty note hides the
        // icon, which is the only view given a click listener here.
        if( speedResult.getNote().equals("")) {
            editIcon.setVisibility(View.VISIBLE);
            tvNote.setVisibility(View.GONE);
        }
        else{
            editIcon.setVisibility(View.GONE);
            tvNote.setText( speedResult.getNote() );
            tvNote.setVisibility(View.VISIBLE);
        }

        // A fresh listener is set on every bind and replaces the one from the row's previous
        // position, so the captured position matches the current item.
        editIcon.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                AlertDialog.Builder alBuilder = new AlertDialog.Builder( context);
                View contentDialog = context.getLayoutInflater().inflate(R.layout.dialog_edit_note, null);
                alBuilder.setView( contentDialog );

                EditText editNote = contentDialog.findViewById(R.id.edit_note);
                Button saveButton = contentDialog.findViewById(R.id.btn_save);
                Button cancelButton = contentDialog.findViewById( R.id.btn_cancel);

                final AlertDialog editDialog = alBuilder.create();

                editDialog.show();

                final SpeedResultHelper speedResultHelper = new SpeedResultHelper(context);

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String note = editNote.getText().toString();
                        // The helper receives the list position as its identifier, the same
                        // convention that updateNote uses.
                        speedResultHelper.updateSpeedTestNote(note, position);
                        // Sets the note in the adapter's own list too, then redraws the list.
                        listItem.get(position).setNote(note);
                        notifyDataSetChanged();
                        editDialog.dismiss();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editDialog.dismiss();
                    }
                });

            }
        });

        return convertView;
    }


    public void removeHistory(){
        // Removing the list's elements from itself empties the list that backs this adapter. The
        // stored records are not changed here.
        listItem.removeAll( listItem );
        this.notifyDataSetChanged();
    }

    /**
     * id serves both as the helper's key and as an index into listItem, so it must be a valid list
     * position, or get throws.
     */
    public void updateNote(String note, int id){
        SpeedResultHelper speedResultHelper = new SpeedResultHelper(context);
        speedResultHelper.updateSpeedTestNote(note, id);
        listItem.get(id).setNote(note);
        notifyDataSetChanged();
    }
}

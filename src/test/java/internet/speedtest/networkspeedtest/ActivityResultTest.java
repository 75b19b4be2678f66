/*
 * Robolectric tests of the results screen. setUp stores two results, adds a note to the second,
 * then opens ActivityResult. The tests check its rows, its note dialog and its clear button
 * against what SpeedResultHelper reads back from storage.
 */
package internet.speedtest.networkspeedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultTest {
    private SpeedResultHelper helper;
    private ActivityResult activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StandIns.setUp();
        helper = new SpeedResultHelper(RuntimeEnvironment.getApplication());
        helper.saveSpeedTest(10.5f, 2.25f);
        helper.saveSpeedTest(20f, 4f);
        // Index 1 is the second result saved, so row 0 has no note and row 1 has "office".
        helper.updateSpeedTestNote("office", 1);
        activity = Robolectric.buildActivity(ActivityResult.class).setup().get();
        list = activity.findViewById(R.id.listview_result);
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void saveNote(String note, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_note)).setText(note);
        dialog.findViewById(button).performClick();
        // Idling the main looper runs the work the click posted, such as dismissing the dialog,
        // before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rowsShowDateRatesAndNoteOrEditIcon() {
        // The expected date is built from the stored timestamp with the same pattern the row uses,
        // so the check does not depend on the time zone.
        String date = new SimpleDateFormat("MM-dd-yyyy HH:mm").format(new Date(helper.loadListResult().get(0).getTimeStamp()));
        assertEquals(date, text(0, R.id.tv_date));
        assertEquals("10.5 Mbps", text(0, R.id.tv_download));
        assertEquals("2.25 Mbps", text(0, R.id.tv_upload));
        // A row without a note shows the edit icon and hides the note text; a row with a note does
        // the reverse.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.edit_icon).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_note).getVisibility());
        assertEquals("office", text(1, R.id.tv_note));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.edit_icon).getVisibility());
    }

    @Test
    public void noteDialogSavesFromRowOrIconAndCancelDrops() {
        // Clicking a row opens the dialog filled with that row's current note, and saving stores
        // the new note under the row's index.
        shadowOf(list).performItemClick(1);
        assertEquals("office", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_note)).getText().toString());
        saveNote("home", R.id.btn_save);
        assertEquals("home", helper.getNoteByItem(1));

        list.getChildAt(0).findViewById(R.id.edit_icon).performClick();
        saveNote("cafe", R.id.btn_save);
        assertEquals("cafe", helper.getNoteByItem(0));

        shadowOf(list).performItemClick(0);
        // Cancel leaves the stored note unchanged, and laying out the rows again still shows the
        // note saved before it.
        saveNote("dropped", R.id.btn_cancel);
        assertEquals("cafe", helper.getNoteByItem(0));
        shadowOf(list).populateItems();
        assertEquals("cafe", text(0, R.id.tv_note));
    }

    @Test
    public void clearAfterANoteEditEmptiesListAndStorage() {
        shadowOf(list).performItemClick(0);
        saveNote("home", R.id.btn_save);
        // Clearing after an edit must empty both the adapter and the stored list.
        activity.findViewById(R.id.btn_clear).performClick();
        shadowOf(list).populateItems();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, helper.loadListResult().size());
    }
}

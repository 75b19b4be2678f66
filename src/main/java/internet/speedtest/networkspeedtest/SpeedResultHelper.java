/*
 * Keeps the history of speed-test results in TinyDB, stored as one list under KEY_DB. Every method
 * that changes the history loads the whole list, changes it and writes the whole list back, so the
 * listResult field only holds the copy from the latest call. New results are appended, so
 * positions count from the oldest result.
 */
package internet.speedtest.networkspeedtest;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SpeedResultHelper {
    private Context context;
    private TinyDB tinyDB;
    private ArrayList<SpeedResult> listResult;
    public static String KEY_DB = "list_result";

    public SpeedResultHelper(Context context) {
        this.context = context;
        tinyDB = new TinyDB(context);
        listResult = new ArrayList<>();
    }
    public ArrayList<SpeedResult> loadListResult() {
        return tinyDB.getListObject(KEY_DB);
    }

    /**
     * The timestamp is rebuilt from its calendar fields without milliseconds, so a test at
     * 10:15:30.742 is stored as 10:15:30.000. Each new result starts with an empty note.
     */
    public void saveSpeedTest(float downSpeed, float upSpeed) {
        listResult = loadListResult();

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DAY_OF_MONTH);

        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, date, hours, minute, second);
        long datetimeMilis = gregorianCalendar.getTimeInMillis();
        listResult.add(new SpeedResult(datetimeMilis, downSpeed, upSpeed, ""));
        tinyDB.putListObject(KEY_DB, listResult);
    }

    /**
     * position indexes the stored list; a position outside it throws IndexOutOfBoundsException and
     * nothing is written.
     */
    public void updateSpeedTestNote(String newNote, int position) {
        listResult = loadListResult();
        listResult.get(position).setNote(newNote);
        tinyDB.putListObject(KEY_DB, listResult);
    }

    /**
     * Overwrites the key with an empty list rather than removing it.
     */
    public void clearAll() {
        tinyDB.putListObject(KEY_DB, new ArrayList<SpeedResult>());
    }

    /**
     * Reloads the list on each call, so it returns the note as stored, including edits made
     * through another helper instance.
     */
    public String getNoteByItem(int index) {
        listResult = loadListResult();
        return listResult.get(index).getNote();
    }
}

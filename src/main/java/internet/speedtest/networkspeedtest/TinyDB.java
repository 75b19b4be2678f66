/*
 * Stores a list by serialising it to a JSON string under one preference key, and reads it back by
 * parsing that string into SpeedResult objects.
 */
package internet.speedtest.networkspeedtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Keeps lists of results in the app's default SharedPreferences as JSON.
 */
public class TinyDB {
    private SharedPreferences preferences;
    private Gson gson = new Gson();

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * The list stored under key, or an empty list when nothing was stored there.
     */
    public ArrayList<SpeedResult> getListObject(String key) {
        // A key that was never written yields the default "[]", which parses to an empty list
        // rather than null.
        return gson.fromJson(preferences.getString(key, "[]"),
                new TypeToken<ArrayList<SpeedResult>>() {}.getType());
    }

    public void putListObject(String key, ArrayList<SpeedResult> objArray) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // The whole list is rewritten on every put.
        preferences.edit().putString(key, gson.toJson(objArray)).apply();
    }
}

/*
 * Wraps the default shared preferences to read and write single boolean flags by key. Each write
 * is applied asynchronously, but a later read in the same process already sees the new value.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Boolean flags kept in the default preferences, so they last across restarts.
 */
public class FlagStore {

    private final SharedPreferences prefs;

    public FlagStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getFlag(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void setFlag(String key, boolean flag) {
        prefs.edit().putBoolean(key, flag).apply();
    }
}

/*
 * Reads and writes strings in one private SharedPreferences file named by PREFS_NAME. Every getter
 * and setter ends in getString or putString, so a missing or null value reads as "", and each
 * write is committed before the call returns.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings and session (uid, loginautokey, userSessionID, domains, caches ...), one
 * SharedPreferences file. A missing key reads as "".
 */
public class PrefsStore {

    public static final String PREFS_NAME = "selmevia_prefs";

    public SharedPreferences prefs;

    public PrefsStore(Context context) {
        // The file is opened through the application context so it is not tied to the calling
        // screen; the given context is used only when it has no application context.
        Context appContext = context.getApplicationContext();
        if (appContext == null) appContext = context;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        String value = prefs.getString(key, "");
        return value == null ? "" : value;
    }

    public void putString(String key, String value) {
        // commit() writes to storage synchronously, and its success result is discarded.
        prefs.edit().putString(key, value).commit();
    }

    public String get(String key) {
        return getString(key);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public void putValue(String key, String value) {
        putString(key, value);
    }

    public void save(String key, String value) {
        putString(key, value);
    }
}

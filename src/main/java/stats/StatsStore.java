package stats;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the values that tags report (field -> latest value), in a preferences file of their own.
 */
public class StatsStore {

    public static StatsStore instance;

    public SharedPreferences prefs;

    public StatsStore(Context context) {
        prefs = context.getSharedPreferences("stats_store", Context.MODE_PRIVATE);
    }

    public static synchronized StatsStore getInstance(Context context) {
        if (instance == null) {
            instance = new StatsStore(context);
        }
        return instance;
    }

    public void record(String field, String value) {
        prefs.edit().putString(field, value).commit();
    }

    public String get(String field) {
        return prefs.getString(field, "");
    }
}

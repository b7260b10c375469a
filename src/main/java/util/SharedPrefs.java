package util;

import android.content.Context;

import app.util.PrefsStore;

/** The name YellowpageList uses for PrefsStore (the same settings file). */
public class SharedPrefs extends PrefsStore {

    public SharedPrefs(Context context) {
        super(context);
    }
}

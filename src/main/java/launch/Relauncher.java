package launch;

import android.app.Activity;

import restore.ActivityRestoreHelper;

/** Starts the app again from its launcher for a screen re-created after the process died. */
public class Relauncher {

    public static void relaunch(Activity activity) {
        ActivityRestoreHelper.restart(activity);
    }
}

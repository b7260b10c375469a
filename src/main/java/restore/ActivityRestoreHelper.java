package restore;

import android.app.Activity;
import android.content.Intent;

import com.config.MyApplication;
import com.selmevia.www.Start;

/**
 * A screen the system re-creates after the process was killed (savedInstanceState != null) has
 * lost the app's process-wide state (server urls, session, filter choices), so the app starts
 * again from its launcher: every open screen is closed and Start runs in a fresh task.
 */
public class ActivityRestoreHelper {

    public static void restart(Activity activity) {
        MyApplication app = MyApplication.getInstance();
        if (app != null) {
            app.finishAllActivities();
        }
        Intent intent = new Intent(activity, Start.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void restore(Activity activity) {
        restart(activity);
    }

    public static void handleRestore(Activity activity) {
        restart(activity);
    }
}

package app.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar (and, when asked, the navigation bar) of an activity's window and sets
 * whether the bar is translucent and whether its icons are dark. Tinting through
 * setStatusBarTintColor takes effect once setStatusBarTintEnabled(true) was called; setColor and
 * setBackgroundColor colour the bar at once.
 */
public class StatusBarDialog {
    public Activity activity;
    public boolean statusBarTintEnabled;
    public boolean navigationBarTintEnabled;

    public StatusBarDialog(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        if (enabled) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTintEnabled = enabled;
    }

    public void setStatusBarTintColor(int color) {
        if (!statusBarTintEnabled) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        if (navigationBarTintEnabled) {
            window.setNavigationBarColor(color);
        }
    }

    public void setColor(int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public void setBackgroundColor(int color) {
        setColor(color);
    }

    public void setTranslucent(boolean translucent) {
        Window window = activity.getWindow();
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Dark icons and text on the bar, for light bar colours.
     */
    public void setDarkIcons(boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * A light status bar, that is dark icons on it; the same as setDarkIcons.
     */
    public void setLightStatusIcons(boolean light) {
        setDarkIcons(light);
    }
}

package statusbar;

import model.ActivityHelper;

/** The name InfoDetail uses for ActivityHelper (a screen's status-bar settings). */
public class StatusBarConfig extends ActivityHelper {
}

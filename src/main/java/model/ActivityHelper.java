package model;

import android.app.Activity;

import app.config2.AppConstants;

/**
 * A screen's status-bar settings, filled in by the screen and applied by
 * BaseActivity.initImmersionBar / BaseFragment.setImmersionBarConfig: the activity, the title bar
 * view to pad under the status bar (none: the content fits under a coloured status bar), the bar
 * colours and whether their icons are dark.
 */
public class ActivityHelper {

    public Activity activity;
    public int titleBarId = AppConstants.NO_SELECTION_INDEX;
    public String statusBarColor = "#ffffff";
    public String navigationBarColor = "#ffffff";
    public boolean statusBarDarkFont = true;
    public boolean navigationBarDarkIcon = true;
    public boolean fitsSystemWindows = true;
    public boolean fullScreen = false;
    public boolean enabled = true;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void attach(Activity activity) {
        setActivity(activity);
    }

    public void attachTo(Activity activity) {
        setActivity(activity);
    }

    public void bind(Activity activity) {
        setActivity(activity);
    }

    public void bindActivity(Activity activity) {
        setActivity(activity);
    }

    public void init(Activity activity) {
        setActivity(activity);
    }

    public void setup(Activity activity) {
        setActivity(activity);
    }

    public void initStatusBar(Activity activity) {
        setActivity(activity);
    }

    public void setImmersionBarConfig(Activity activity) {
        setActivity(activity);
    }

    /** The id of the title bar view, or AppConstants.NO_SELECTION_INDEX. */
    public int getTitleBarId() {
        return titleBarId;
    }

    public int getTitleBar() {
        return titleBarId;
    }

    public void setTitleBarId(int viewId) {
        this.titleBarId = viewId;
    }

    public void setHeaderViewId(int viewId) {
        setTitleBarId(viewId);
    }

    public void setHeaderId(int viewId) {
        setTitleBarId(viewId);
    }

    public void setHeadViewId(int viewId) {
        setTitleBarId(viewId);
    }

    public void setToolbarId(int viewId) {
        setTitleBarId(viewId);
    }

    public void setViewId(int viewId) {
        setTitleBarId(viewId);
    }

    /** A colour string such as "#f8f8f8". */
    public String getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(String color) {
        this.statusBarColor = color;
    }

    public void setColor(String color) {
        setStatusBarColor(color);
    }

    public void setStatusColor(String color) {
        setStatusBarColor(color);
    }

    public String getNavigationBarColor() {
        return navigationBarColor;
    }

    public boolean isNavigationBarDarkIcon() {
        return navigationBarDarkIcon;
    }

    /** Dark status bar text and icons, for a light bar. */
    public boolean isStatusBarDarkFont() {
        return statusBarDarkFont;
    }

    public void setDarkFont(boolean darkFont) {
        this.statusBarDarkFont = darkFont;
    }

    public void setDarkText(boolean darkFont) {
        setDarkFont(darkFont);
    }

    public void setDarkMode(boolean darkFont) {
        setDarkFont(darkFont);
    }

    /** A light status bar is one with dark text. */
    public void setLightStatusBar(boolean light) {
        setDarkFont(light);
    }

    public void setFitsSystemWindows(boolean fitsSystemWindows) {
        this.fitsSystemWindows = fitsSystemWindows;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

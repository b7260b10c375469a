package app.config2;

import android.os.Environment;

/**
 * App-wide values: the folders the app keeps pictures in, the web pages it links to (set by
 * AppUtils.initServerUrls from the server domain), and flags and values shared between screens
 * for the life of the process (Start resets them).
 */
public class AppConstants {

    /** The app's folder on external storage. */
    public static final String APP_DIR = Environment.getExternalStorageDirectory().getPath() + "/SelmeVia.com/";
    /** Pictures made or scaled for a post (camera shots, compressed uploads); cleared after posting. */
    public static String POST_IMAGE_DIR = APP_DIR + "postImages/";
    /** Pictures cached for display (cleared from the settings screen). */
    public static String IMAGE_CACHE_DIR = APP_DIR + "imageCache/";
    /** Pictures the user saves from the viewers. */
    public static String DOWNLOAD_DIR = APP_DIR + "download/";
    /** Pictures saved to the gallery (Android 10 and older). */
    public static String picSaveDir = APP_DIR + "pictures/";

    /** Web pages, set from the server domain by AppUtils.initServerUrls. */
    public static String POLICY_PAGE_URL = ApiConstants.webBaseUrl + "app/static/html/policy.html";
    public static String HELP_PAGE_URL = ApiConstants.webBaseUrl + "c/help.html";
    public static String HELP_PAGE_LOCAL_URL = ApiConstants.webBaseUrl + "app/static/html/help.html";
    public static String WEATHER_ICON_PATH = ApiConstants.webBaseUrl + "app/static/img/public/weather.share.icon.png";
    public static final String DISCLAIMER_URL = ApiConstants.webBaseUrl + "app/static/html/disclaimer.html";
    public static final String DOWNLOAD_PAGE_URL = ApiConstants.webBaseUrl + "app/static/html/download.html";
    /** Picture shown when a shared page has none of its own. */
    public static String SHARE_LOGO = ApiConstants.webBaseUrl + ApiConstants.appIconPath;

    /** Query added to avatar urls so that a changed avatar is fetched again (new number per upload). */
    public static String CURRENT_SHARE_TITLE = "";
    /** Time of the first page of the forum list, sent with the next pages. */
    public static String CURRENT_SHARE_TEXT = "";
    public static String CURRENT_SHARE_URL = "";
    /** Captcha mode of the login: "3" asks for the captcha. */
    public static String DEFAULT_CODE = "0";
    /** The kind of post chosen on the publish screen ("person" ...). */
    public static String NULL_DEFAULT_VALUE = "";
    /** The tab the user is on ("tab_news", "tab_mine"). */
    public static String CACHED_VALUE = "";

    /** No title bar view given (ActivityHelper): the content fits under the coloured status bar. */
    public static final int NO_SELECTION_INDEX = -1;

    public static boolean IS_FIRST_LAUNCH_FLAG = true;
    /** Adult content (category 139) may be shown once the 18+ page has been agreed to. */
    public static boolean IS_PUSH_ENABLED_FLAG = false;
    public static boolean IS_LOADING_FLAG = false;
    public static boolean IS_LOGGED_IN_FLAG = false;
    public static boolean IS_CACHE_ENABLED_FLAG = false;
    public static boolean IS_SHOWING_DIALOG_FLAG = false;
}

package app.config2;

/**
 * Constants for APK download/install/update.
 *
 * 升级相关常数
 */
public class ApkUpdateConfig {

    /** 下载之后存储的文件夹 */
    public static final String UPDATE_APK_DIR = "/SelmeVia.com/updateApk/";

    /** 下载之后存储的文件名 */
    public static final String UPDATE_APK_FILE_NAME = "SelmeVia.apk";

    /** 24小时对应秒 */
    public static final int ONE_DAY_SECONDS = 24 * 60 * 60;

    /** 72小时对应秒 */
    public static final int THREE_DAYS_SECONDS = 3 * ONE_DAY_SECONDS;

}

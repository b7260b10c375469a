package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The installed app's version, as the API requests and the update check send it: versionName
 * ("5.9.3") and versionCode (the build number), as strings ("" when unknown). getVersion is the
 * versionCode: the privacy consent stores it and the start compares it with getVersionCode.
 */
public class AppInfo {

    public PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            System.out.println("print info exception = " + e.toString());
            return null;
        }
    }

    public String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }

    public String getVersion(Context context) {
        return getVersionCode(context);
    }

    public String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return "";
        }
        return "" + info.versionCode;
    }

    public String getBuild(Context context) {
        return getVersionCode(context);
    }

    public String getBuildNumber(Context context) {
        return getVersionCode(context);
    }
}

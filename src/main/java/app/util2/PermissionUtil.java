/*
 * Reports whether a permission is held. Below Android 6.0 (API 23) it returns true without asking,
 * because the platform grants permissions at install time there.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Utility methods for permission checking.
 *
 * 权限方面
 */
public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            // Checks the permission against this app's own package name.
            if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
    }
}

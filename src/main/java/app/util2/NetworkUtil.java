/*
 * Reports "online" only when there is an active network that is available. Otherwise it returns an
 * empty string, whether the service is absent, no network is active, or the active one is
 * unavailable.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utility methods for network status queries.
 *
 * 网络相关
 */
public class NetworkUtil {

    @SuppressLint("DefaultLocale")
    public static String getNetworkStatus(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null)
            return "";
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info == null)
            return "";
        if (info.isAvailable())
            return "online";
        else {
            // Writes to standard output, not through LogHelper.
            System.out.println("**** newwork is off");
        }
        return "";
    }
}

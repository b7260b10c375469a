/*
 * Reports connectivity from the system ConnectivityManager as plain strings: "online" or "" for
 * availability, and "mobile", "wifi" or "" for the active network's type. checkNetworkWithDialog
 * runs the same availability check and also builds a TipsDialog naming which lookup came back
 * null.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import app.dialog.TipsDialog;

public class NetworkUtils {

    @SuppressLint("DefaultLocale")
    public static String checkNetwork(Context context) {
        // Every failure path yields the empty string, so callers test for "online" rather than for
        // null.
        String result = "";
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            result = "";
        } else {
            // getActiveNetworkInfo returns null when there is no default network, for example in
            // airplane mode.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                result = "";
            } else {
                if (info.isAvailable()) {
                    result = "online";
                } else {
                    System.out.println("**** newwork is off");
                    result = "";
                }
            }
        }
        return result;
    }

    public static String getNetworkType(Context mContext) {
        String type = "";
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            type = "";
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                type = "";
            } else {
                if (info.isAvailable()) {
                    // Only the two legacy type constants are mapped; an available network of any
                    // other type, such as ethernet, leaves type as "".
                    int netType = info.getType();
                    if (netType == ConnectivityManager.TYPE_MOBILE) {
                        type = "mobile";
                    } else if (netType == ConnectivityManager.TYPE_WIFI) {
                        type = "wifi";
                    }
                }
            }
        }
        return type;
    }

    public static String checkNetworkWithDialog(final Context context) {
        String result = "";
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            // The dialog's positive button dismisses it, and the method returns the same value as
            // checkNetwork in each case.
            final TipsDialog dialog = new TipsDialog(context);
            dialog.setMessage("connectivity = null");
            dialog.setPositiveText("确定").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            result = "";
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                final TipsDialog dialog = new TipsDialog(context);
                dialog.setMessage("info = null");
                dialog.setPositiveText("确定").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                result = "";
            } else {
                // isAvailable can be false when a network exists but connecting through it is not
                // possible, so this branch also returns "" and builds no dialog.
                if (info.isAvailable()) {
                    result = "online";
                } else {
                    System.out.println("**** newwork is off");
                    result = "";
                }
            }
        }
        return result;
    }

    // The names some screens call checkNetwork by ("" when there is no connection)

    public static String getDeviceId(Context context) {
        return checkNetwork(context);
    }

    public static String getToken(Context context) {
        return checkNetwork(context);
    }
}

/*
 * Cancel handler used for force-type update dialogs. Cancelling exits the whole app through
 * MyApplication, so a forced update cannot be dismissed.
 */
package app.util;

import android.content.DialogInterface;

import com.config.MyApplication;

public class ForceCancelListener implements DialogInterface.OnCancelListener {
    public final UpdateResponseListener listener;

    public ForceCancelListener(UpdateResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MyApplication.getInstance().exitApp();
    }
}

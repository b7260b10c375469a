/*
 * Handles the update dialog's "later" button. The dialog is always dismissed, but the snooze is
 * stored only for silent checks.
 */
package app.util;

import android.view.View;

import app.dialog.DimDialog;

public class LaterClickListener implements View.OnClickListener {
    public final UpdateResponseListener listener;
    public final DimDialog dialog;

    public LaterClickListener(UpdateResponseListener listener, DimDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Stores the current time and a 259200-second (three-day) interval, which
        // UpdateResponseListener compares before showing a recommended update on a later silent
        // check.
        if (this.listener.silent) {
            listener.checker.prefs.put("appLastUpdateTime", System.currentTimeMillis() + "");
            listener.checker.prefs.put("appUpdateCheckTimeSpace", "259200");
        }
        this.dialog.dismiss();
    }
}

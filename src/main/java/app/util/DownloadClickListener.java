/*
 * Click handler for the update dialog's download button, built by UpdateResponseListener with the
 * server's flag, the dialog and the APK URL. When the flag equals "1", it dismisses the dialog and
 * submits an ApkDownloader that saves to SelmeVia.apk, using the checker's permission helper,
 * context and forceUpdate. Any other value, including blank, opens the app market instead.
 */
package app.util;

import util.AppUtils;
import android.view.View;

import app.captcha.ApkDownloader;
import app.captcha.TaskExecutor;
import app.dialog.DimDialog;

public class DownloadClickListener implements View.OnClickListener {
    public final UpdateResponseListener listener;
    public final String googlePlayStopped;
    public final DimDialog dialog;
    public final String apkPath;

    public DownloadClickListener(UpdateResponseListener listener, String googlePlayStopped, DimDialog dialog, String apkPath) {
        this.listener = listener;
        this.googlePlayStopped = googlePlayStopped;
        this.dialog = dialog;
        this.apkPath = apkPath;
    }

    @Override
    public void onClick(View v) {
        // The blank check runs first, so a null flag never reaches equals.
        if (AppUtils.isNotBlank(this.googlePlayStopped) && this.googlePlayStopped.equals("1")) {
            this.dialog.dismiss();
            TaskExecutor.submitTask(new ApkDownloader(
                    UpdateChecker.getPermissionHelper(listener.checker),
                    listener.checker.context, this.apkPath, "SelmeVia.apk", listener.checker.forceUpdate));
        } else {
            AppUtils.openMarket(listener.checker.context);
        }
    }
}

/*
 * Runs app update checks. startUpdateCheck uses the checking flag, silent mode, the last check
 * time in prefs and forceUpdate to choose between requestUpdateInfo and checkForceUpdate.
 * requestUpdateInfo posts a request whose reply UpdateResponseListener handles; checkForceUpdate
 * calls a separate forceUpdate.php script and builds the mandatory-update dialog itself. The
 * public checking flag blocks overlapping checks: it is set on entry, and every exit path clears
 * it, including the listener callbacks. showLoading and dismissLoading share one loading dialog
 * that is reused until it is dismissed.
 */
package app.util;

import util.AppUtils;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.captcha.ApkDownloader;
import app.captcha.TaskExecutor;
import app.config2.ApiConstants;
import app.dialog.DimDialog;
import callback.ResultCallback;
import app.permission.PermissionHelper;

import com.config.MyApplication;
import com.selmevia.www.R;
import com.view.LoadingImageView;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateChecker {
    public Context context;
    public PermissionHelper permissionHelper;
    /**
     * Holds appLastUpdateTime (milliseconds as a string), appUpdateCheckTimeSpace (seconds as a
     * string) and appVersion, shared with the dialog listeners.
     */
    public PrefsStore prefs;
    /**
     * Created lazily by showLoading and set to null by dismissLoading, so the next showLoading
     * builds a fresh dialog.
     */
    public DimDialog loadingDialog;
    public LoadingImageView loadingImage;
    public TextView loadingText;
    /**
     * Re-entry guard for startUpdateCheck; it is public because UpdateResponseListener clears it
     * when a reply arrives.
     */
    public boolean checking = false;
    /**
     * Can be switched to true by UpdateResponseListener when the server reports a force update,
     * after which non-silent checks on this checker use checkForceUpdate.
     */
    public boolean forceUpdate = false;

    public UpdateChecker(PermissionHelper permissionHelper, Context context, boolean forceUpdate) {
        this.permissionHelper = permissionHelper;
        this.context = context;
        this.prefs = new PrefsStore(context);
        this.checking = false;
        this.forceUpdate = forceUpdate;
    }

    /**
     * The first call builds the dialog with 0.6 dim and starts the animation; later calls only
     * restart spinning. The text is replaced on every call.
     */
    public void showLoading(String res) {
        if (loadingDialog == null) {
            loadingDialog = new DimDialog(context, R.style.dialog_loading);
            loadingDialog.setContentViewWithDim(R.layout.dialog_loading, 0.6f);
            loadingText = (TextView) loadingDialog.findViewById(R.id.loading_textview);
            loadingImage = (LoadingImageView) loadingDialog.findViewById(R.id.loading_progressbar);
            loadingImage.loadDialogAnimation();
            loadingImage.startSpinning();
        } else {
            loadingImage.startSpinning();
        }
        if (loadingText != null) {
            loadingText.setText(res);
        }
        loadingDialog.show();
    }

    /**
     * If stopping or dismissing throws, the exception is swallowed before loadingDialog is
     * cleared, so the old dialog is reused by the next showLoading.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            try {
                loadingImage.stopSpinning();
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Exception e) {}
        }
    }

    public void requestUpdateInfo(final boolean silent) {
        // An empty string from checkNetwork is treated as no connection.
        if (!NetworkUtils.checkNetwork(context).equals("")) {
            if (!silent) {
                showLoading("检查中...");
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("controlAction", "public/checkAppUpdate5.4.1");
            AppInfo appInfo = new AppInfo();
            // The reply goes to an UpdateResponseListener that carries the same silent flag, so
            // its toasts and dialog rules match this call.
            HttpHelper.postDefault(context, params, 0, new UpdateResponseListener(this, silent));
        } else {
            // Clearing here lets a later check start; silent checks fail without a toast.
            checking = false;
            if (!silent) {
                ToastUtil.showNetworkError(context);
            }
        }
    }

    /**
     * Unlike requestUpdateInfo, this has no silent mode: loading and error toasts always show.
     */
    public void checkForceUpdate() {
        if (!NetworkUtils.checkNetwork(context).equals("")) {
            showLoading("检查中...");
            HashMap<String, String> params = new HashMap<>();
            HttpHelper.postToUrl(context, ApiConstants.appUrl + "static/php/update/forceUpdate.php", params, 0, new ResultCallback() {
                public void handleErrorStr(String msg) {
                    dismissLoading();
                    checking = false;
                    ToastUtil.showToast(context, msg);
                }

                public void handleOkResult(JSONObject result) {
                    dismissLoading();
                    // Resets the stored check interval to one day (86400 seconds).
                    prefs.put("appUpdateCheckTimeSpace", "86400");
                    JSONObject newApp = result.optJSONObject("newApp");
                    final DimDialog dialog = new DimDialog(context, R.style.dialog_loading);
                    dialog.setContentViewWithDim(R.layout.dialog_app_update, 0.6f);
                    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                    dialog.getWindow().addFlags(2);
                    Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
                    // Sizes the dialog window to the full display width and height.
                    p.width = display.getWidth();
                    p.height = display.getHeight();
                    dialog.getWindow().setAttributes(p);
                    TextView updateVersion = (TextView) dialog.getWindow().findViewById(R.id.update_version);
                    TextView updateTime = (TextView) dialog.getWindow().findViewById(R.id.update_time);
                    TextView updateTip = (TextView) dialog.getWindow().findViewById(R.id.update_tip);
                    EditText updateContent = (EditText) dialog.getWindow().findViewById(R.id.update_content);
                    // Makes the EditText show the notes only, with no focus or cursor.
                    updateContent.setFocusable(false);
                    updateContent.setCursorVisible(false);
                    Button btnUpdate = (Button) dialog.getWindow().findViewById(R.id.positive_btn);
                    LinearLayout btnLater = (LinearLayout) dialog.getWindow().findViewById(R.id.negative_btn);
                    String newVer = newApp.optString("updateNewVersion");
                    String oldVer = prefs.get("appVersion");
                    String apkUrl = newApp.optString("updateApkPath");
                    // Shows the stored version in grey, then an arrow and the new version, e.g.
                    // "1.0→1.1".
                    updateVersion.setText(Html.fromHtml("<font color='#B9B9B9'>" + oldVer + "→</font>" + newVer));
                    updateTime.setText(newApp.optString("updateTime"));
                    updateContent.setText(Html.fromHtml(newApp.optString("updateWhat")));
                    // The size is shown as the server sent it, without the one-decimal trimming
                    // UpdateResponseListener applies.
                    btnUpdate.setText("立即更新/" + newApp.optString("updateSize") + "M");
                    final String stopped = newApp.optString("googlePlayStoped");
                    btnUpdate.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // A flag of "1" downloads the APK directly; anything else opens the
                            // app market.
                            if (AppUtils.isNotBlank(stopped) && stopped.equals("1")) {
                                dialog.dismiss();
                                TaskExecutor.submitTask(new ApkDownloader(permissionHelper, context, apkUrl, "SelmeVia.apk", forceUpdate));
                            } else {
                                AppUtils.openMarket(context);
                            }
                        }
                    });
                    btnLater.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            prefs.put("appLastUpdateTime", System.currentTimeMillis() + "");
                            prefs.put("appUpdateCheckTimeSpace", "259200");
                            dialog.dismiss();
                        }
                    });
                    // With the later button hidden, the only ways out are updating or cancelling,
                    // and cancelling exits the app.
                    btnLater.setVisibility(View.GONE);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            MyApplication.getInstance().exitApp();
                        }
                    });
                    dialog.show();
                    // After the dialog is shown, the tip slides up from 50 dp below its place over
                    // one second.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, DisplayUtils.dpToPx(context, 50), 0);
                    updateTip.setAnimation(translateAnimation);
                    translateAnimation.setDuration(1000);
                    translateAnimation.start();
                    // checking is cleared only after the dialog is fully built.
                    checking = false;
                }

                // Error paths dismiss loading, clear checking and always toast, because this check
                // is never silent.
                public void handleUnknowResult(String msg) {
                    dismissLoading();
                    checking = false;
                    ToastUtil.showToast(context, msg);
                }

                public void handleTimeOut() {
                    dismissLoading();
                    checking = false;
                    ToastUtil.showToast(context, "请求超时，请检查网络后重试");
                }
            });
        } else {
            checking = false;
            ToastUtil.showNetworkError(context);
        }
    }

    public void startUpdateCheck(final boolean silent) {
        // A second call while a check is in flight is ignored until the running path clears
        // checking.
        if (checking) {
            return;
        }
        checking = true;
        if (silent) {
            String lastUpdate = this.prefs.get("appLastUpdateTime");
            // A blank stored time counts as 0, meaning never checked, which requests at once; a
            // non-numeric stored value makes parseLong throw.
            long lastCheckMillis = AppUtils.isNotBlank(lastUpdate) ? Long.parseLong(lastUpdate) : 0;
            if (lastCheckMillis == 0) {
                requestUpdateInfo(silent);
            } else {
                // Elapsed seconds since the last check, e.g. 30 hours gives 108000 ≥ 86400, so a
                // request goes out, while 10 hours gives 36000 and the check ends.
                long diff = ((System.currentTimeMillis() - lastCheckMillis) / 1000);
                // The value read here is discarded; this gate compares against a fixed 86400
                // seconds.
                prefs.get("appUpdateCheckTimeSpace");
                if (diff >= 24 * 3600) {
                    requestUpdateInfo(silent);
                } else {
                    checking = false;
                }
            }
        } else if (this.forceUpdate) {
            // Non-silent checks take the dedicated force script when forceUpdate is set, otherwise
            // the normal request.
            checkForceUpdate();
        } else {
            requestUpdateInfo(silent);
        }
    }

    /**
     * Static accessor that DownloadClickListener uses to pass the checker's helper to
     * ApkDownloader.
     */
    public static PermissionHelper getPermissionHelper(UpdateChecker checker) {
        return checker.permissionHelper;
    }
}

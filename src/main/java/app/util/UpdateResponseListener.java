/*
 * Handles the reply to requestUpdateInfo for one UpdateChecker and one silent flag. On success it
 * reads updateType, lets the checker's forceUpdate override it to "force", and decides whether to
 * build the update dialog. Non-silent checks show it for any type other than empty or "noneed";
 * silent checks show it for "force", and for "recommend" only after the stored interval since
 * appLastUpdateTime has passed. The dialog's buttons and cancel action use DownloadClickListener,
 * LaterClickListener and RecommendCancelListener or ForceCancelListener, which read the public
 * checker and silent fields. Every callback dismisses loading and clears checker.checking.
 */
package app.util;

import util.AppUtils;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DimDialog;
import callback.ResultCallback;

import com.selmevia.www.R;

import org.json.JSONObject;

// 版本更新请求回调监听
public class UpdateResponseListener implements ResultCallback {
    public final UpdateChecker checker;
    public final boolean silent;

    public UpdateResponseListener(UpdateChecker checker, boolean silent) {
        this.checker = checker;
        this.silent = silent;
    }

    @Override
    public void handleErrorStr(String msg) {
        // 请求失败处理
        checker.dismissLoading();
        // Clearing the flag lets the next startUpdateCheck proceed after a failed request.
        checker.checking = false;
        if (!this.silent) {
            ToastUtil.showToast(checker.context, msg);
        }
    }

    @Override
    public void handleOkResult(JSONObject result) {
        System.out.println("print info update info = " + result.toString());
        // 请求成功处理
        checker.dismissLoading();
        String updateType = result.optString("updateType"); // 更新类型

        // 如果是强制更新，强制更新
        if (checker.forceUpdate) {
            // The checker's forceUpdate takes precedence over whatever type the server sent.
            updateType = "force";
        }

        // 根据不同的更新类型管理
        if (updateType.equals("force")) {
            // The flag stays set on the checker, so later non-silent checks go through
            // checkForceUpdate.
            checker.forceUpdate = true;
        }
        // optString returns "" for a missing key, so an absent updateType counts as no update.
        if (updateType.equals("") || updateType.equals("noneed")) {
            if (!this.silent) {
                ToastUtil.showToast(checker.context, "当前已是最新版本");
            }
        } else {
            boolean showDialog = false;
            if (!this.silent) {
                showDialog = true;
            } else {
                if (updateType.equals("recommend")) {
                    // Compares seconds since the last snooze or prompt against the stored
                    // interval, e.g. after "later" the interval is 259200, so a prompt 2 days
                    // later (172800 seconds) is skipped and one after 3 days is shown.
                    String lastUpdate = checker.prefs.get("appLastUpdateTime");
                    // A blank stored time becomes 0, so diff is seconds since the epoch and the
                    // dialog shows.
                    long lastCheckMillis = AppUtils.isNotBlank(lastUpdate) ? Long.parseLong(lastUpdate) : 0;
                    long diff = ((System.currentTimeMillis() - lastCheckMillis) / 1000);
                    String space = checker.prefs.get("appUpdateCheckTimeSpace");
                    // A blank interval defaults to one day.
                    long spaceLong = AppUtils.isNotBlank(space) ? Long.parseLong(space) : (24 * 3600);
                    if (diff >= spaceLong) {
                        showDialog = true;
                    }
                } else if (updateType.equals("force")) {
                    showDialog = true;
                }
            }

            if (showDialog) {
                // Showing the dialog resets the interval to one day; "later" or a cancel during a
                // silent check raises it to three days.
                checker.prefs.put("appUpdateCheckTimeSpace", "86400");
                JSONObject newApp = result.optJSONObject("newApp");
                final DimDialog dialog = new DimDialog(checker.context, R.style.dialog_loading);
                dialog.setContentViewWithDim(R.layout.dialog_app_update, 0.6f);
                WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                Display display = dialog
                        .getWindow()
                        .getWindowManager()
                        .getDefaultDisplay();
                // Sizes the dialog window to the full display.
                p.width = display.getWidth();
                p.height = display.getHeight();
                dialog.getWindow().setAttributes(p);
                TextView updateVersion = (TextView) dialog
                        .getWindow().findViewById(R.id.update_version);
                TextView updateTime = (TextView) dialog
                        .getWindow().findViewById(R.id.update_time);
                TextView updateTip = (TextView) dialog
                        .getWindow().findViewById(R.id.update_tip);
                EditText updateContent = (EditText) dialog
                        .getWindow().findViewById(R.id.update_content);
                // Makes the EditText display the notes only, with no focus or cursor.
                updateContent.setFocusable(false);
                updateContent.setCursorVisible(false);
                Button btnUpdate = (Button) dialog.getWindow().findViewById(R.id.positive_btn);
                LinearLayout btnLater = (LinearLayout) dialog.getWindow().findViewById(R.id.negative_btn);
                String newVer = newApp.optString("updateNewVersion");
                String oldVer = checker.prefs.get("appVersion");
                final String apkUrl = newApp.optString("updateApkPath");
                updateVersion.setText(Html.fromHtml("<font color='#B9B9B9'>" + oldVer + "→</font>" + newVer));
                updateTime.setText(newApp.optString("updateTime"));
                updateContent.setText(Html.fromHtml(newApp.optString("updateWhat")));
                // 设置按钮文本，大小最多保留小数点后一位
                String rawSize = newApp.optString("updateSize");
                // Keeps at most one digit after the dot, without rounding: "12.345" has its dot at
                // 2 and length 6 > 3, giving "12.3", and "12.39" also gives "12.3". "12." stays as
                // is because its length 3 is not > 3, and "12" has no dot and is unchanged.
                int dotIndex = rawSize.indexOf(".");
                String sizeText = rawSize;
                if (dotIndex != -1 && rawSize.length() > dotIndex + 1) {
                    int keptChars = 2; // 小数点及其后一位
                    sizeText = rawSize.substring(0, dotIndex + keptChars);
                }
                btnUpdate.setText("立即更新/" + sizeText + "M");
                // A value of "1" makes the button download the APK directly; anything else opens
                // the market.
                final String googlePlayStopped = newApp.optString("googlePlayStoped");
                btnUpdate.setOnClickListener(new DownloadClickListener(this, googlePlayStopped, dialog, apkUrl));
                btnLater.setOnClickListener(new LaterClickListener(this, dialog));

                // 更新类型处理
                if (updateType.equals("recommend")) {
                    // Recommend: the tip is hidden, and a cancel may snooze the next silent
                    // prompt.
                    updateTip.setVisibility(View.GONE);
                    dialog.setOnCancelListener(new RecommendCancelListener(this));
                } else if (updateType.equals("force")) {
                    // Force: the later button is hidden, and a cancel exits the app. Other types
                    // keep both buttons and the tip and set no cancel listener.
                    btnLater.setVisibility(View.GONE);
                    dialog.setOnCancelListener(new ForceCancelListener(this));
                }
                dialog.show();

                // 动画开启
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0, 0, DisplayUtils.dpToPx(checker.context, 50), 0);
                // The tip slides up from 50 dp below its place over one second, after the dialog
                // is shown.
                updateTip.setAnimation(translateAnimation);
                translateAnimation.setDuration(1000);
                translateAnimation.start();

            }
        }
        // Cleared after every success branch, including when no dialog or toast appears.
        checker.checking = false;
    }

    @Override
    public void handleTimeOut() {
        // 请求超时
        checker.dismissLoading();
        checker.checking = false;
        // Silent checks fail quietly; only user-started checks show the timeout toast.
        if (!this.silent) {
            ToastUtil.showToast(checker.context, "请求超时，请检查网络后重试");
        }
    }

    @Override
    public void handleUnknowResult(String msg) {
        // Same cleanup as the other failures, so a reply the client does not recognise never
        // leaves checking stuck.
        checker.dismissLoading();
        checker.checking = false;
        if (!this.silent) {
            ToastUtil.showToast(checker.context, msg);
        }
    }
}

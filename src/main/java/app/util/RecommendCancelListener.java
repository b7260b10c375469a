/*
 * Cancel handler for recommend-type update dialogs. On a silent check it stores the same current
 * time and three-day interval as the "later" button; a non-silent cancel stores nothing.
 */
package app.util;

import android.content.DialogInterface;

// 推荐更新取消监听（退出对话框）
public class RecommendCancelListener implements DialogInterface.OnCancelListener {
    public final UpdateResponseListener listener;

    public RecommendCancelListener(UpdateResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.listener.silent) {
            listener.checker.prefs.put("appLastUpdateTime", System.currentTimeMillis() + "");
            listener.checker.prefs.put("appUpdateCheckTimeSpace", "259200");
        }
    }
}

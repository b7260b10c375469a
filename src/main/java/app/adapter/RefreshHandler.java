/*
 * Receives the result of the auto-login started by RefreshCallback. Codes 0 and 3 show the error
 * text carried in the message, 1 shows a timeout toast, and 2 re-sends the refresh for the stored
 * code and position. Each of these codes releases the requesting lock, and other codes are
 * ignored.
 */
package app.adapter;

import android.os.Handler;
import android.os.Message;

public class RefreshHandler extends Handler {
    public final RefreshCallback callback;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                this.callback.adapter.requesting = false;
                this.callback.adapter.activity.showToast(msg.getData().getString("errorStr"));
                break;
            case 1: // 超时
                this.callback.adapter.requesting = false;
                this.callback.adapter.activity.showToast("请求超时，请检查网络后重试");
                break;
            case 2: // 自动登录成功
                // refreshPost returns at once while the lock is held, so the lock is released
                // before the retry.
                this.callback.adapter.requesting = false;
                this.callback.adapter.refreshPost(this.callback.code, this.callback.position);
                break;
            case 3:
                this.callback.adapter.requesting = false;
                this.callback.adapter.activity.showToast(msg.getData().getString("errorStr"));
                break;
             default:
                break;
        }
    }

    public RefreshHandler(RefreshCallback callback) {
        super();
        this.callback = callback;
    }
}

/*
 * Receives the result of the auto-login started by DeleteCallback. It either shows the failure as
 * a toast or repeats the delete once login succeeds. Each handled code releases the adapter's
 * requesting lock, and unknown codes are ignored.
 */
package app.adapter;

import android.os.Handler;
import android.os.Message;

public class DeleteHandler extends Handler
{
	public final DeleteCallback callback;

	@Override
	public void handleMessage(Message msg)
	{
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
			// The lock must be released first, because deletePost returns at once while requesting
			// is true.
			this.callback.adapter.requesting = false;
			this.callback.adapter.deletePost(this.callback.code, this.callback.position);
			break;
		case 3:
			this.callback.adapter.requesting = false;
            this.callback.adapter.activity.showToast(msg.getData().getString("errorStr"));
			break;
		default :
			break;
		}
	}

	public DeleteHandler(DeleteCallback callback) {
		super();
		this.callback = callback;
	}
}

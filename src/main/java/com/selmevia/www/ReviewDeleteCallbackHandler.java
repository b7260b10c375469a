/*
 * Receives the auto-login result started after a delete hit a forced auto-login, and acts on
 * message.what: 2 retries deleteComment for the callback's record, 1 shows a timeout toast, and 0
 * and 3 toast the errorStr carried in the message data.
 */
package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class ReviewDeleteCallbackHandler extends Handler
{
	public final ReviewDeleteCallback callback;

	public void handleMessage(Message message)
	{
		super.handleMessage(message);

		// Each listed case clears isDeleteRequesting; any other what value leaves it set.
		switch (message.what)
		{
		case 1:
			this.callback.activity.isDeleteRequesting = false;
			this.callback.activity.showToast("请求超时，请检查网络后重试");
			break;
		case 0:
			this.callback.activity.isDeleteRequesting = false;
			String errorStr = message.getData().getString("errorStr");
			this.callback.activity.showToast(errorStr);
			break;
		case 2:
			this.callback.activity.isDeleteRequesting = false;
			this.callback.activity.deleteComment(this.callback.record);
			break;
		case 3:
			this.callback.activity.isDeleteRequesting = false;
			String memError = message.getData().getString("errorStr");
			this.callback.activity.showToast(memError);
		}
	}

	public ReviewDeleteCallbackHandler(ReviewDeleteCallback callback)
	{
		this.callback = callback;
	}
}

/*
 * Handles the auto-login result for a delete started from ReviewDeleteListener: 2 calls
 * deleteComment for the listener's record, 1 shows a timeout toast, and 0 and 3 toast the errorStr
 * from the message data.
 */
package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class ReviewDeleteHandler extends Handler
{
	public final ReviewDeleteListener listener;

	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);

		// Cleared before the switch, so every message, even one with an unlisted what value,
		// releases the flag.
		this.listener.activity.isDeleteRequesting = false;

		switch (msg.what)
		{
			case 1:
				this.listener.activity.showToast("请求超时，请检查网络后重试");
				break;
			case 0:
				String str = msg.getData().getString("errorStr");
				this.listener.activity.showToast(str);
				break;
			case 2:
				this.listener.activity.deleteComment(this.listener.record);
				break;
			case 3:
				String errorStr = msg.getData().getString("errorStr");
				this.listener.activity.showToast(errorStr);
				break;
		}
	}

	public ReviewDeleteHandler(ReviewDeleteListener listener)
	{
		this.listener = listener;
	}
}

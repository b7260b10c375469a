/*
 * Receives the result of AppUtils.autoLogin for a delete that failed with "forceloginauto". It
 * either shows a message on the activity or repeats the delete.
 */
package com.selmevia.www;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class PicDeleteRetryHandler extends Handler {
	public final DeletePicCallback callback;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Each case clears deleting. Cases 0 and 3 show the Bundle's "errorStr", case 1 shows a
		// timeout toast, and other values do nothing.
		switch (msg.what) {
		case 0:
			callback.activity.deleting = false;
			Bundle data = msg.getData();
			String errorStr2 = data.getString("errorStr");
			callback.activity.showToast(errorStr2);
			break;
		case 1:
			callback.activity.deleting = false;
			callback.activity.showToast("请求超时，请检查网络后重试");
			break;
		case 2:
			callback.activity.deleting = false;
			// Deleting must already be false here, because deletePic returns without sending
			// anything while it is true.
			callback.activity.deletePic(callback.deleteId);
			break;
		case 3:
			callback.activity.deleting = false;
			Bundle data3 = msg.getData();
			String errorStr3 = data3.getString("errorStr");
			callback.activity.showToast(errorStr3);
			break;
		default:
			break;
		}
	}

	public PicDeleteRetryHandler(DeletePicCallback callback) {
		this.callback = callback;
	}
}

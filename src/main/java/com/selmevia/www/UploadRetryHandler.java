/*
 * Receives the auto-login result started after an upload got forceloginauto. Codes 0, 1 and 3 hide
 * the loading dialog and show a message, while code 2 starts a new upload thread for the same
 * compressed file through the activity.
 */
package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

/**
 * 自动登录后重试上传头像
 *
 */
public class UploadRetryHandler extends Handler {
	public final AvatarUploadTask task;
	
	public UploadRetryHandler(AvatarUploadTask task) {
		this.task = task;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0://自动登录出错
			task.activity.dismissLoading();
			String errorStr = msg.getData().getString("errorStr");
			task.activity.showToast(errorStr);
			break;
		case 1://超时
			task.activity.dismissLoading();
			task.activity.showToast("请求超时，请检查网络后重试");
			break;
		case 2://登陆成功
			task.activity.uploadAvatar(task.avatarPath);
			break;
		case 3://从异常中恢复

			task.activity.dismissLoading();
			String errorStr_MoreInfo = msg.getData().getString("errorStr");
			task.activity.showToast(errorStr_MoreInfo);

			break;
		}
	}
	
}

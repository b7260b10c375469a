/*
 * Turns the avatar upload worker's result codes into UI updates on the handler's thread: it hides
 * the loading dialog, reports errors or reloads the avatar, then clears the activity's
 * upload-pending flag.
 */
package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

/**
 * 上传头像结果处理
 *
 */
public class AvatarResultHandler extends Handler {
	public final AvatarUploadTask task;
	
	public AvatarResultHandler(AvatarUploadTask task) {
		this.task = task;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		task.activity.dismissLoading();
		
		switch (msg.what) {
		case 0://服务器返回错误
			String error = msg.getData().getString("error");
			task.activity.showToast(error);
			break;
		case 1://修改头像成功
			
			task.activity.loadPhoto = false;
			task.activity.loadPhoto();
			
			break;
		case -1://异常
			task.activity.showToast( "修改头像失败" );
			break;
		}
		
		task.activity.picWaitingUpload = false;
		
	}
	
}

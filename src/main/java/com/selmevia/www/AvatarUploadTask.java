/*
 * Uploads a new avatar file on a worker thread and reports back through an AvatarResultHandler
 * created with the task. run() posts the stored session and the activity's file map as a multipart
 * request, then reads the reply. Status ok stores the returned avatar URL and sends code 1, and a
 * plain server error sends code 0 with the text under "error". Timeouts, other upload errors, IO
 * failures and bad JSON send -1. A forceloginauto reply instead schedules an auto-login whose
 * UploadRetryHandler restarts the upload.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.config2.ApiConstants;
import app.config2.AppConstants;
import util.AppUtils;
import app.util.PicUploader;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarUploadTask implements Runnable{
	public final EditMyInfo_New activity;
	public final String avatarPath;
	@SuppressLint("HandlerLeak")
	public Handler uploadHandler;
	
	public AvatarUploadTask(EditMyInfo_New activity,String avatarPath) {
		this.activity = activity;
		this.avatarPath = avatarPath;
		// The handler is built with the implicit no-argument Handler constructor, so results are
		// delivered on whichever looper thread creates the task.
		uploadHandler = new AvatarResultHandler(this);
	}
	
	@Override
	public void run() {
		try{
			
			Map<String, String> postData = new HashMap<>();
			postData.put("controlAction", "public/saveEditAvatar");
			postData.put("os", "android");
			postData.put("bigV", activity.s.getString("appVersion_big"));
			postData.put("sessionid", activity.s.getString("userSessionID"));
			
			String back = PicUploader.postMultipart(ApiConstants.userToken, postData, activity.params);
			
			// Both sentinel replies from the uploader are treated like an exception and sent as
			// code -1.
			if( back.equals("TIMEOUTERROR") ){
				uploadHandler.sendEmptyMessage(-1);
			}else if(back.equals("OTHERERROR")){
				uploadHandler.sendEmptyMessage(-1);
			}else{
				
				JSONObject json = new JSONObject(back);
				
				if( json.getString("status").equals("ok") ){
					
					String avatarUrl = json.getString("avatar");
					
					activity.s.putString("avatar_url", avatarUrl);
					
					// loadPhoto appends this random number as the URL query, so the reloaded
					// avatar address differs from the one shown before the upload.
					AppConstants.CURRENT_SHARE_TITLE = new Random().nextInt(100000) + "";
					
					// Lets loadPhoto show the local compressed file while it still exists.
					activity.path = avatarPath;
					
					uploadHandler.sendEmptyMessage(1);
					
				}else{ //服务器返回错误
					String errorStr = json.get("errorStr").toString();
					
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putString("error", errorStr);
					
					// Only the final else branch posts a result to uploadHandler; forceloginauto posts
					// just the auto-login to it.
					if( errorStr.equals("forceRelogin") ){
						activity.s.putString("loginautokey", "");
						activity.s.putString("uid", "");
						activity.s.putString("user_name", "");
						activity.s.putString("userSessionID", "");
						
						activity.startActivity(new Intent(activity,LoginAct.class));
						
						activity.dismissLoading();
					}else
					if( errorStr.equals("forceloginauto") ){
						activity.s.putString("userSessionID", "");
						
						uploadHandler.post(new Runnable() {
							@Override
							public void run() {
								AppUtils.autoLogin(activity, new UploadRetryHandler(AvatarUploadTask.this));
							}
						});
						
					}else{
						msg.what = 0;
						msg.setData(data);
						uploadHandler.sendMessage(msg);
					}
					
				}
				
			}
			
		}catch (JSONException e1) {
			uploadHandler.sendEmptyMessage(-1);
			e1.printStackTrace();
		} catch (IOException e1) {
			uploadHandler.sendEmptyMessage(-1);
			e1.printStackTrace();
		}
	}
	
}

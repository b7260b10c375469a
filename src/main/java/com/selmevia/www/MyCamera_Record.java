/*
 * Runs a full-screen, portrait camera screen for the signed-in user after asking for camera and
 * audio permission. A photo is written to a timestamped JPEG, and its path goes to whichever
 * screen the "type" extra names, or back as the activity result. Permission handling and the
 * lifecycle share two flags: the grant callback sets previewPending, and onResume starts the
 * camera preview only once that flag is true. On any resume after the first, it closes itself if
 * the denied-permission dialog has been dismissed while camera access is still missing.
 */
package com.selmevia.www;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.config2.AppConstants;
import app.dialog.ConfirmDialog;
import app.dialog.ForumCommentDialog;
import model.ActivityHelper;
import util.AppUtils;
import app.util.PicturePicker;
import app.util.PrefsStore;

import com.cjt2325.cameralibrary.JCameraView;
import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.permission.PermissionHelper;
import app.permission.PermissionHelper.PermissionCallback;

import app.camera.CameraErrorListener;
import app.camera.CaptureListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCamera_Record extends BaseActivity implements OnClickListener
{
	/**
	 * Caller-chosen destination for a captured photo, read from the "type" extra; a blank extra
	 * becomes "" so the equals chain in onCapture compares against a non-null value.
	 */
	public String type;
	public boolean isDestroyed = false;
	/**
	 * Lets the first onResume, which runs while the permission request is still in progress, skip
	 * the permission re-check.
	 */
	public boolean firstResume = true;
	/**
	 * Set by the grant callback; until then onResume leaves the camera preview stopped.
	 */
	public boolean previewPending = false;
	
	public PermissionHelper permissionRequester;
	/**
	 * Set only when the system has denied a permission; onResume uses it to tell whether the user
	 * has already left that dialog.
	 */
	public ConfirmDialog permissionDialog;
	
	public PrefsStore cameraController; 
	
	public JCameraView cameraView; 
	
	@Override
	public void finish()
	{
		MyApplication.getInstance().removeActivity(MyCamera_Record.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// On recreation from saved state the whole setup is skipped, so the view fields and
		// listeners stay unset.
		if(savedInstanceState != null) {
			return;
		}
		
		// fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.act_test_mycamera);

		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		MyApplication.getInstance().addActivity(this);
		
	    ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		this.initImmersionBar(activityHelper);
		
		// Closes the screen before any extras are read or the camera is touched.
		if(!isLoggedIn())
		{
			showNoNetworkTip();
			finish();
			return;
		}
		
		type = getIntent().getStringExtra("type");
		if(AppUtils.isBlank(type)) type = "";
		
		cameraController = new PrefsStore(this);
		cameraView = (JCameraView) findViewById(R.id.jcameraview);
		// Drops the last character of POST_IMAGE_DIR, so a directory written as ".../img/" is
		// passed as ".../img".
		cameraView.setSaveVideoPath(AppConstants.POST_IMAGE_DIR.substring(0,AppConstants.POST_IMAGE_DIR.length()-1));
		cameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_RECORDER);
		cameraView.setTip("");
		cameraView.setErrorLisenter(new CameraErrorListener() {
			@Override
			public void onError() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}					
				});
			}

			@Override
			public void onPermissionError() {
				// Library callbacks may arrive off the main thread, so the toast and finish are
				// posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("无录音权限");
						finish();
					}					
				});
			}
		});
		
		//JCameraView监听
		cameraView.setJCameraLisenter(new CaptureListener() {
			@Override
			public void onCapture(Bitmap bitmap) {
				// The name has one-second resolution. Two captures in the same second give the
				// same path, and saveBitmapToFile deletes the older file before writing.
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
				Date date=new Date(System.currentTimeMillis());	
				String filename=dateFormat.format(date);
				String savePath = PicturePicker.getSaveDir() + filename + ".jpg";
				if(saveCapturedBitmap(MyCamera_Record.this, bitmap, savePath))
				{
					// Each branch hands the path to that screen's static instance and does nothing
					// if the instance is null. When no type matches, including "", the path is
					// returned to the caller as the "path" extra with RESULT_OK.
					if(getType(MyCamera_Record.this).equals("avatar"))
					{
						if(TabMine.instance!=null) TabMine.instance.onAvatarCaptured(savePath);
					} else if(getType(MyCamera_Record.this).equals("forum_comment"))
					{
						if(ForumCommentDialog.instance != null)
							ForumCommentDialog.instance.onCameraPhoto(savePath);
					} else if(getType(MyCamera_Record.this).equals("shop_pingjia"))
					{
						if(CommonPicAct.instance != null) CommonPicAct.instance.onPhotoTaken(savePath);
					} else if(getType(MyCamera_Record.this).equals("shop_pingjia_new"))
					{
						if(PostPingjia.instance != null) PostPingjia.instance.onPhotoTaken(savePath);
						else {
							
							if(PostPingjia.instance != null) PostPingjia.instance.onPhotoTaken(savePath);
						}
					} else if(getType(MyCamera_Record.this).equals("forum"))
					{
						if(PostForumAct.instance != null) PostForumAct.instance.addCapturedPicture(savePath);
					} else if(getType(MyCamera_Record.this).equals("forum_reply"))
					{
						if(PostForumReplyAct.instance != null) PostForumReplyAct.instance.addCapturedPhoto(savePath);
					} else if(getType(MyCamera_Record.this).equals("person"))
					{
						if(PostPerInfosActivity.instance != null) PostPerInfosActivity.instance.addTakenPhoto(savePath);
					} else if(getType(MyCamera_Record.this).equals("shop_pic"))
					{
						if(PostShopPicAct.instance != null) PostShopPicAct.instance.addCameraPic(savePath);
						else {
							if(PostShopPicAct.instance != null) PostShopPicAct.instance.addCameraPic(savePath);
						}
					} else if(getType(MyCamera_Record.this).equals("yellowpage"))
					{
						if(PostYpInfosActivity.instance!= null) PostYpInfosActivity.instance.addPhotoFromCamera(savePath);
					} else if(getType(MyCamera_Record.this).equals("dongtai"))
					{
						if(PostDongtaiAct.instance != null) PostDongtaiAct.instance.onPhotoTaken(savePath);
					} else if(getType(MyCamera_Record.this).equals("shop_post_pic"))
					{
						if(PostShopActivity.instance != null) PostShopActivity.instance.addCapturedPic(savePath);
						else {
							if(PostShopActivity.instance != null) PostShopActivity.instance.addCapturedPic(savePath);
						}
					} else if(getType(MyCamera_Record.this).equals("shop_oa_pic"))
					{
						if(PostShopOaPicAct.instance != null) PostShopOaPicAct.instance.onPhotoTaken(savePath);
					} else if(getType(MyCamera_Record.this).equals("avatar_my_info"))
					{
						if(EditMyInfo_New.instance != null) EditMyInfo_New.instance.handleCapturedPhoto(savePath);
					} else {
						Intent intent = new Intent();
						intent.putExtra("path", savePath);
						setResult(RESULT_OK, intent);
					}
					// Runs after every successful save, whether or not a receiver took the path.
					// On failure the screen stays open for another attempt.
					finish();
				} else {
					showToast("拍照失败");
				}
			}

			@Override
			public void onCancel() {
				finish();
			}

			@Override
			public void onRecord(String url, Bitmap bitmap) {
				System.out.println("print info url = " + url);
			}
		});
		
	    // Request code 100 identifies this request when onRequestPermissionsResult forwards
	    // results to the helper.
	    permissionRequester = new PermissionHelper(this, new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 100);
	    
	    permissionRequester.request(new PermissionCallback() {
			
			@Override
			public void onPermissionGranted() {
				// Only sets the flag; the preview itself starts in the onResume that follows.
				previewPending = true;
			}
			
			@Override
			public void onPermissionDenied() {
				finish();
				showToast("无相机或录音权限");
			}
			
			@Override
			public void onPermissionDeniedBySystem(List<String> deniedPermissions) {
				// The helper builds the dialog; its cancel button both dismisses it and closes the
				// screen.
				permissionDialog = permissionRequester.showDeniedDialog(MyCamera_Record.this, deniedPermissions);
				permissionDialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						permissionDialog.dismiss();
						finish();
					}						
				});
				
			}
			
			@Override
			public void onIndividualPermissionGranted(String[] grantedPermission) {
			}
		});
	    
	}

	/**
	 * Replaces any existing file at targetPath with the bitmap encoded as JPEG at quality 100. The
	 * stream is closed in finally even if compression throws. Returns true only when every step
	 * completes, and false on any exception, which is printed.
	 */
	public final boolean saveBitmapToFile(Bitmap bitmap, String targetPath) 
	{
		try {
			File imageFile = new File(targetPath);
			if(imageFile.exists())
			{
				imageFile.delete();
			}
			
			FileOutputStream fileStream = new FileOutputStream(imageFile);
			try {
		        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);//压缩
				fileStream.flush();
			} finally {
				fileStream.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		isDestroyed = true;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// Analytics pause runs first, so it is recorded even when the camera pause is skipped
		// because of the inherited savedState.
		if(savedState!=null) return;
		cameraView.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		if(savedState!=null) return;
		if(firstResume) { 
			firstResume = false;
		} else {
			// Applies only after the user has left the denied-permission dialog, for example by
			// coming back from system settings. If the camera permission is still missing, the
			// screen closes.
			if(permissionDialog != null && !permissionDialog.getDialog().isShowing() && 
				!permissionRequester.hasPermissions(new String[]{ Manifest.permission.CAMERA })) {
				finish();
				showToast("无"+getResources().getString(R.string.permission_name_camera)
						+"权限");
			}
		}
		// The preview resumes only after permission was granted, so the camera view is never
		// started without access.
		if(previewPending) {
			cameraView.onResume();
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Re-applied on every start so the status and navigation bars stay hidden after returning
		// from another screen. The sticky immersive flag brings them back only briefly on swipe.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
	            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
	            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    // Hands the result to the helper, which calls the matching PermissionCallback method; the
	    // null check covers results that arrive when onCreate returned before creating the helper.
	    if(permissionRequester != null)	permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	public static boolean saveCapturedBitmap(MyCamera_Record record, Bitmap bitmap, String targetPath)
	{
		return record.saveBitmapToFile(bitmap, targetPath);
	}
	
	public static String getType(MyCamera_Record record)
	{
		return record.type;
	}
	
	/**
	 * Stores the flag on the given instance and returns the same value back.
	 */
	public static boolean setPreviewPending(MyCamera_Record record, boolean pending)
	{
		record.previewPending = pending;
		return pending;
	}
	
	public static PermissionHelper getPermissionRequester(MyCamera_Record record)
	{
		return record.permissionRequester;
	}
}

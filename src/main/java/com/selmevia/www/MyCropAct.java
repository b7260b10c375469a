/*
 * Lets the user crop an image, passed by path in the "path" extra, to a fixed square frame and
 * save the crop as a timestamped JPEG. The "from" extra picks which screen receives the saved
 * path; a blank value means the mine tab. The crop view is set up in a posted task so that it has
 * its laid-out size. Confirming saves and hands the path on, then closes the screen; a failed save
 * keeps it open.
 */
package com.selmevia.www;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.ActivityHelper;
import util.AppUtils;
import app.util.PicturePicker;

import com.config.MyApplication;
import cropper.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCropAct extends BaseActivity implements OnClickListener {
	public static final String FROM_MINE = "mine";
	public static final String FROM_MY_INFO = "my_info";
	/**
	 * Used for both aspect sides, so the default frame ratio is 10:10, which is square.
	 */
	public static final int DEFAULT_ASPECT_RATIO = 10;
	
	public RelativeLayout leftButton;
	public RelativeLayout rightButton;
	public TextView rightText;
	public TextView titleText;
	public CropImageView cropView;
	
	public int aspectX;
	public int aspectY;
	public String imagePath = "";
	/**
	 * Only FROM_MINE and FROM_MY_INFO have receivers; any other value still saves the file, but no
	 * screen receives the path.
	 */
	public String source;
	
	public MyCropAct() {
		aspectX = aspectY = DEFAULT_ASPECT_RATIO;
		imagePath = "";
		source = FROM_MINE;
	}

	@Override
	public void finish()
	{
		MyApplication.getInstance().removeActivity(MyCropAct.class);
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
		case R.id.btn_right:
			// A file name with second resolution; a second crop in the same second overwrites the
			// first, since saveBitmap deletes the old file.
			Bitmap bitmap = cropView.getCroppedImage();
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
			Date date=new Date(System.currentTimeMillis());	
			String fileName = dateFormat.format(date);
			String savePath = PicturePicker.getSaveDir() + fileName + ".jpg";
			if(saveBitmap(bitmap, savePath)){
				if(source.equals(FROM_MINE)){
					if(TabMine.instance != null) TabMine.instance.uploadAvatar(savePath);
				} else if(source.equals(FROM_MY_INFO)){
					if(EditMyInfo_New.instance != null) EditMyInfo_New.instance.processAvatar(savePath);
				}
				finish();
			} else {
				showToast("裁剪失败");
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On recreation from saved state no layout is set and no extras are read, so the fields
		// stay at the constructor defaults.
		if(savedInstanceState != null) return;
		setContentView(R.layout.act_my_crop);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		this.initImmersionBar(activityHelper);
		
		Intent data = getIntent();
		imagePath = data.getStringExtra("path");
		source = data.getStringExtra("from");
		// A missing or blank "from" extra falls back to the mine tab, matching the constructor
		// default.
		if(AppUtils.isBlank(source)) 
			source = FROM_MINE;
		
		initViews();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public final void initViews()
	{
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.tv_right);
		titleText = (TextView) findViewById(R.id.tv_title);
		rightText.setText("确定");
		titleText.setText("修剪照片");
		
		cropView = (CropImageView) findViewById(R.id.CropImageView);
		// Posting defers setup until after layout. Before that, getWidth and getHeight can return
		// 0, leaving the image no size to fit.
		cropView.post(new Runnable() {
			@Override
			public void run() {
				int cropWidth = cropView.getWidth();
				int cropHeight = cropView.getHeight();
				cropView.setImagePath(imagePath, cropWidth, cropHeight);
				cropView.setAspectRatio(aspectX, aspectY);
				// Locks the frame to aspectX:aspectY, which is square by default, so dragging
				// cannot change its shape.
				cropView.setFixedAspectRatio(true);
				cropView.setGuidelines(0);
			}
		});
	}
	
	/**
	 * Same steps as the camera screen's save: it deletes any existing file, writes JPEG at quality
	 * 100, and closes the stream in finally. It returns false on any exception.
	 */
	public final boolean saveBitmap(Bitmap bitmap, String targetPath) {
		boolean isSuccessed = false;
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
			isSuccessed = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return isSuccessed;
	}

	public static CropImageView getCropView(MyCropAct act) {
		return act.cropView;
	}

	public static String getImagePath(MyCropAct act) {
		return act.imagePath;
	}

}

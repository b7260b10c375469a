/*
 * Shows the third-party account (QQ or WeChat) held in preferences, with its avatar, a greeting
 * for its type and its user name, and offers two ways forward. One opens LoginAct with the
 * isBinding flag; the other toggles a RegisterPopup, which requires isLoggedIn(). Leaving by the
 * left button or the back key does more than close the screen. goBack blanks the stored session,
 * opens LoginAct, revokes any QQ or WeChat authorization and then finishes.
 */
package com.selmevia.www;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import model.ActivityHelper;

import util.AppUtils;
import app.util.PrefsStore;

import app.shop.CircleBitmapDisplayer;

import app.popup.RegisterPopup;

import app.listener.ImageLoadListener;

public class BindingSkipAct extends BaseActivity implements View.OnClickListener{

	public RelativeLayout btnLeft;
	public TextView tvTitle;
	public RelativeLayout btnRight;
	//已绑定的第三方平台用户名与两个按钮
	public TextView tvUsername;
	public TextView tvBindingLogin;
	public TextView tvBindingRegist;
	public PrefsStore prefs;
	/**
	 * The loader is the library's shared singleton; avatars are shown through avatarOptions.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener loadingListener = new ImageLoadListener();
	public DisplayImageOptions avatarOptions;
	public ImageView imgAvatar;
	public TextView tvUserType;
	//注册提示框
	public RegisterPopup registerPopup;
	
	@Override
	public void finish() {
		// Unregisters from the app-wide activity list before finishing, then plays the reverse
		// slide.
		MyApplication.getInstance().removeActivity(BindingSkipAct.class);
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_left:
			this.goBack();
			break;
		case R.id.tv_binding_login:
			// Opens LoginAct on top of this screen with isBinding set to true; this screen stays
			// open.
			startActivity(new Intent(this, LoginAct.class).putExtra("isBinding", true));
			break;
		case R.id.tv_binding_regist:
			if (!isLoggedIn()) {
				this.showNoNetworkTip();
				break;
			}
			registerPopup.toggle();
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null){
			return;
		}
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.act_binding_skip);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper applicationActivityHelper = new ActivityHelper();
		applicationActivityHelper.attach(this);
		initImmersionBar(applicationActivityHelper);
		// Shows the default avatar while loading, for an empty URI and on failure, with no memory
		// or disk cache, so every display fetches again. Images are downsampled by an integer
		// factor and drawn as circles. RGB_565 uses 2 bytes per pixel instead of 4.
		avatarOptions = new DisplayImageOptions
				.Builder()
				.showImageOnLoading(R.drawable.tab_mine_avatar_default)     
				.showImageForEmptyUri(R.drawable.tab_mine_avatar_default) 
				.showImageOnFail(R.drawable.tab_mine_avatar_default) 
				.cacheInMemory(false) 
				.cacheOnDisk(false) 
				.considerExifParams(true)  //启用EXIF和JPEG图像格式
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)  //设置图片的缩放方式
				.displayer(new CircleBitmapDisplayer())  
				.bitmapConfig(Bitmap.Config.RGB_565)  
				.build();
		prefs = new PrefsStore(this);
		registerPopup = new RegisterPopup(this, true);
		initViews();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back takes the same route as the left button; super.onKeyDown is not called for this
		// key.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * Blanks six session keys, including "logintype" and the avatar URL, then opens LoginAct with
	 * from set to "login_from_tab_mine". It then revokes OAuth and finishes this screen.
	 */
	public void clearSessionAndLogin(){
		prefs.put("userSessionID", ""); // 用户登录ID
		prefs.put("loginautokey",""); //自动登录的生成key
		prefs.put("uid", "");
		prefs.put("user_name", "");
		prefs.put("logintype", "");
		prefs.put("user_other_avatar", "");
		Intent intent = new Intent();
		intent.setClass(this, LoginAct.class);
		intent.putExtra("from", "login_from_tab_mine");
		startActivity(intent);
		revokeOauth();
		this.finish();
	}
	public final void revokeOauth(){
		// Each platform is checked separately, so only authorizations that exist are deleted; a
		// null listener means the result is not observed.
		if(UMShareAPI.get(BindingSkipAct.this).isAuthorize(BindingSkipAct.this, SHARE_MEDIA.QQ)){
			UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, null);
		}
		if(UMShareAPI.get(BindingSkipAct.this).isAuthorize(BindingSkipAct.this, SHARE_MEDIA.WEIXIN)){
			UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
		}
	}
	public final void initViews() {
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("账号绑定");
		imgAvatar = (ImageView) findViewById(R.id.img_avatar);
		String user_other_avatar = prefs.get("user_other_avatar");
		// For a blank URL nothing is loaded, and the image view keeps whatever the layout gives
		// it.
		if(AppUtils.isNotBlank(user_other_avatar)) {
			imageLoader.displayImage(user_other_avatar, imgAvatar, avatarOptions, null);
		}
		tvUserType = (TextView) findViewById(R.id.tv_user_type);
		// Any logintype other than "qqkey" or "weixinkey" leaves the greeting empty.
		String str = "";
		String logintype = prefs.get("logintype");
		if(logintype.equals("qqkey")) {
			str = "亲爱的QQ用户:";
		}else if(logintype.equals("weixinkey")) {
			str = "亲爱的微信用户:";
		}
		tvUserType.setText(str);
		tvUsername = (TextView) findViewById(R.id.tv_username);
		String user_name = prefs.get("user_name");
		tvUsername.setText(user_name);
		//已注册
		tvBindingLogin = (TextView) findViewById(R.id.tv_binding_login);
		tvBindingLogin.setOnClickListener(this);
		//未注册
		tvBindingRegist = (TextView) findViewById(R.id.tv_binding_regist);
		tvBindingRegist.setOnClickListener(this);
	}
	/**
	 * Used by both the left button and the back key.
	 */
	public void goBack() {
		this.clearSessionAndLogin();
	}
}

/*
 * Profile editing screen that shows the profile passed in the intent, lets the user change text
 * fields, gender, birthday, area, identity and avatar, and submits the changes. readIntentBean
 * must run before initViews, which copies each profile value into both a current and an _old
 * string. Saving re-reads the views into the current strings, validates email, phone and QQ,
 * writes them into the profile object and posts it. Leaving compares current with _old strings and
 * offers to save. Avatar changes go through cropping, compression and a background
 * AvatarUploadTask guarded by picWaitingUpload.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solreTor.ImageGridActivity;
import com.umeng.analytics.MobclickAgent;

import app.config2.AppConstants;
import app.config2.YellowPageData;
import builder.TimePickerBuilder;
import callback.ResultCallback;
import app.dialog.ConfirmDialog;
import app.shop.CircleBitmapDisplayer;
import app.listener.ImageLoadListener;
import listener.OnTimeChangedListener;
import listener.OnTimeSelectListener;
import app.model.UserProfile;
import pickerview.LoadingDialog;
import app.popup.AreaChooserPopup;
import app.popup.AreaPopup;
import app.popup.CommonTipsPopup;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PicUploader;
import app.util.PicturePicker;
import app.util.PrefsStore;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EditMyInfo_New extends BaseActivity implements OnClickListener{

	public RelativeLayout btn_left,btn_right;

	public TextView tv_title;//标题
	public TextView tv_right;//右下标题

	public LinearLayout ll_over;

	public RelativeLayout rl_avatar;

	public TextView shenfen,area;

	/**
	 * Holds session id, login key and avatar URL; AvatarUploadTask also writes to it.
	 */
	public PrefsStore s;//记录用户信息

	public RelativeLayout rl_phone_num;//绑定手机

	public EditText nickname,email,tel,wechat,qq,address,school,occupation,company;

	public TextView birthday,gender;
	/**
	 * Birthday parsed in initViews. It stays null when the year is blank or "0" or parsing fails,
	 * and it is the picker's fallback date.
	 */
	public Date d_birth;

	/**
	 * Shared by birthday parsing, display and the picker callbacks, so birthday text has the
	 * 10-character yyyy-MM-dd form that saving splits by position.
	 */
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public ImageView photo;//头像

	public PicturePicker avtarHelper;//从图库或者拍照获取图片的工具

	public CommonTipsPopup genderDialog;

	public AreaChooserPopup areaPopMenu;

	public AreaPopup popupIdentity;

	public LoadingDialog timePicker;

	public QuietDatePickerDialog customDatePicker;

	/**
	 * File map for the avatar multipart upload. processAvatar rebuilds it on each call, and
	 * AvatarUploadTask reads it on its worker thread.
	 */
	public HashMap<String, File> params;

	public UserProfile profileBean;

	/**
	 * Current values, refreshed from the views before each save or change check; gender_str is the
	 * exception and is set only by selectGender.
	 */
	public String nickname_str = "",gender_str = "",birthday_str = "",email_str = "",tel_str = "";
	public String wechat_str = "",qq_str = "",area_str = "",address_str = "";
	public String shenfen_str = "",school_str  = "",occupation_str  = "",company_str  = "";

	/**
	 * Values as first loaded in initViews; hasNoEditing compares against these.
	 */
	public String nickname_str_old = "",gender_str_old = "",birthday_str_old = "",email_str_old = "",tel_str_old = "";
	public String wechat_str_old = "",qq_str_old = "",area_str_old = "",address_str_old = "";
	public String shenfen_str_old = "",school_str_old  = "",occupation_str_old  = "",company_str_old  = "";

	/**
	 * True while a profile submit or its auto-login retry is in flight; onClick then ignores back
	 * and save presses.
	 */
	public boolean commiting = false;

	/**
	 * Static reference to the screen most recently created, set in onCreate.
	 */
	public static EditMyInfo_New instance;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener animateFirstListener = new ImageLoadListener();

	public DisplayImageOptions options;
	/**
	 * Used for the local avatar file; options is used for the network URL, which is cached on
	 * disk.
	 */
	public DisplayImageOptions options2; // 用于显示本地头像文件，不缓存到磁盘

	/**
	 * Guard for loadPhoto: once true, further calls do nothing until something resets it, as the
	 * upload success handler does before reloading.
	 */
	public boolean loadPhoto = false;

	/**
	 * True from a successful compression until a result or login failure handler clears it; while
	 * true the avatar row refuses to open the picker.
	 */
	public boolean picWaitingUpload = false;

	/**
	 * Local file of the last successfully uploaded avatar, set by the upload task; loadPhoto
	 * prefers it while the file exists.
	 */
	public String path = "";

	/**
	 * Reused to hand the chosen date to the time picker.
	 */
	public Calendar mCalendarSelected = Calendar.getInstance(Locale.CHINA);

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A state restore finishes the screen at once instead of rebuilding it.
		if(savedInstanceState != null){
			finish();
			return;
		}else{

			// Finishes any earlier instance of this screen tracked by the application before this
			// one registers itself.
			MyApplication.getInstance().finishActivitiesOfClass(EditMyInfo_New.class);

			setContentView(R.layout.act_edit_my_info_new);

			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			initStatusBar(true, "#f9f9f9");

			MyApplication.getInstance().addActivity(this);

			s = new PrefsStore(this);

			avtarHelper = new PicturePicker(this, "avatar_my_info" );

			loadPhoto = false;

			instance = this;

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.tab_mine_avatar_default)
					.showImageForEmptyUri(R.drawable.tab_mine_avatar_default)
					.showImageOnFail(R.drawable.tab_mine_avatar_default)
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.displayer(new CircleBitmapDisplayer())
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			options2 = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.tab_mine_avatar_default)
					.showImageForEmptyUri(R.drawable.tab_mine_avatar_default)
					.showImageOnFail(R.drawable.tab_mine_avatar_default)
					.cacheInMemory(false)
					.cacheOnDisk(false)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.displayer(new CircleBitmapDisplayer())
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			// Order matters: the profile must be read before initViews fills the fields, and the
			// views and d_birth must exist before bindListeners attaches to them.
			readIntentBean();

			initViews();

			initPickers();

			bindListeners();

			initDatePicker();
		}
	}

	@Override
	public void finish() {
		// Unregisters from the application's activity list before finishing, then plays the
		// reverse slide animation.
		MyApplication.getInstance().removeActivity(EditMyInfo_New.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// Clears the uploader's static flag when the default back action runs.
		PicUploader.uploading = false;
		super.onBackPressed();
	}

	public void initViews() {

		btn_left = (RelativeLayout) this.findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);

		btn_right = (RelativeLayout) this.findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);

		tv_title = (TextView)this.findViewById(R.id.tv_title);
		tv_title.setText("个人资料");

		tv_right = (TextView)this.findViewById(R.id.tv_right);
		tv_right.setText("编辑");

		rl_avatar = (RelativeLayout) this.findViewById(R.id.rl_avatar);
		rl_avatar.setOnClickListener(this);

		photo = (ImageView) this.findViewById(R.id.img_avatar);

		// Fills the avatar right away; path is still empty here, so the stored avatar URL is used.
		loadPhoto();

		//基础资料
		nickname = (EditText) this.findViewById(R.id.nickname);
		nickname_str = profileBean.getNickname();
		nickname_str_old = nickname_str;
		nickname.setText(nickname_str);

		gender = (TextView) this.findViewById(R.id.gender);
		gender_str = profileBean.getGender();
		gender_str_old = gender_str;
		// Gender codes: "1" shows 男, "2" shows 女, and anything else, including blank, shows
		// nothing.
		if (AppUtils.isNotBlank(gender_str)) {

			if (gender_str.equals("1")) {//男
				gender.setText("男");
			} else if (gender_str.equals("2")) {//女
				gender.setText("女");
			} else {//未知
				gender.setText("");
			}
		} else {//未知
			gender.setText("");

		}

		birthday = (TextView) this.findViewById(R.id.birthday);
		String birthyear = profileBean.getBirthYear();
		// A blank year or "0" means no birthday. Otherwise single-digit month and day get a
		// leading zero, e.g. year 1990, month 3, day 7 gives "1990-03-07".
		if (AppUtils.isNotBlank(birthyear) && !birthyear.equals("0")) {
			birthday_str += birthyear;

			String birthmonth = profileBean.getBirthMonth();
			String birthday2 = profileBean.getBirthday();
			if (birthmonth.length() == 1) {
				birthmonth = "0" + birthmonth;
			}
			if (birthday2.length() == 1) {
				birthday2 = "0" + birthday2;
			}

			birthday_str += "-" + birthmonth + "-" + birthday2;
			try {
				// On parse failure d_birth stays null while the built text is still displayed.
				d_birth = sdf.parse(birthday_str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			birthday_str = "";
		}

		birthday_str_old = birthday_str;

		birthday.setText(birthday_str);


		email = (EditText) this.findViewById(R.id.email);
		email_str = profileBean.getEmail();
		email_str_old = email_str;
		email.setText(email_str);

		tel = (EditText) this.findViewById(R.id.tel);
		tel_str = profileBean.getTel();
		tel_str_old = tel_str;
		tel.setText(tel_str);

		wechat = (EditText) this.findViewById(R.id.wechat);
		wechat_str = profileBean.getWechat();
		wechat_str_old = wechat_str;
		wechat.setText(wechat_str);

		qq = (EditText) this.findViewById(R.id.qq);
		qq_str = profileBean.getQq();
		qq_str_old = qq_str;
		qq.setText(qq_str);


		area = (TextView)this.findViewById(R.id.area);
		area_str = profileBean.getCity();
		area_str_old = area_str;
		area.setText(area_str);


		address = (EditText) this.findViewById(R.id.address);
		address_str = profileBean.getAddress();
		address_str_old = address_str;
		address.setText(address_str);

		shenfen = (TextView) this.findViewById(R.id.shenfen);
		shenfen_str = profileBean.getIdentity();
		shenfen_str_old = shenfen_str;
		shenfen.setText(shenfen_str);



		school = (EditText) this.findViewById(R.id.school);
		school_str = profileBean.getGraduateSchool();
		school_str_old = school_str;
		school.setText(school_str);

		occupation = (EditText) this.findViewById(R.id.occupation);
		occupation_str = profileBean.getOccupation();
		occupation_str_old = occupation_str;
		occupation.setText(occupation_str);

		company = (EditText) this.findViewById(R.id.company);
		company_str = profileBean.getCompany();
		company_str_old = company_str;
		company.setText(company_str);



		rl_phone_num = (RelativeLayout) this.findViewById(R.id.rl_phone_num);

		ll_over = (LinearLayout) this.findViewById(R.id.ll_over);
		// Shown in view mode; pressing 编辑 hides it, and its own clicks are consumed in onClick.
		ll_over.setVisibility(View.VISIBLE);
		ll_over.setOnClickListener(this);

	}

	/**
	 * 初始化选择器
	 */
	public final void initPickers() {

		genderDialog = new CommonTipsPopup(this);

		genderDialog.getTitleText().setText("请选择性别");
		genderDialog.getBtn1Layout().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Popup button 0 maps to gender code "1" and button 1 to code "2" in selectGender.
				selectGender(0);
			}
		});
		genderDialog.getBtn1Text().setText("男");

		genderDialog.getBtn2Layout().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectGender(1);
			}
		});
		genderDialog.getBtn2Text().setText("女");

		// Drops entry 0 of the area names, so popup index k shows areaNamesWithPrompt[k + 1],
		// matching the offset in selectArea; e.g. 5 names give a 4-item popup.
		int size = YellowPageData.areaNamesWithPrompt.length;
		String yellowPageAreas[] = new String[size - 1];
		for (int k = 1; k < size; k++) {
			yellowPageAreas[k - 1] = YellowPageData.areaNamesWithPrompt[k];
		}

		areaPopMenu = new AreaChooserPopup(this, yellowPageAreas, "edit_my_info" , null);
		popupIdentity = new AreaPopup(this);
	}

	public final void initDatePicker() {

		//时间选择器
		timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {//选中事件回调
				// Writes the chosen date in the same yyyy-MM-dd form that saving splits by
				// position.
				birthday.setText(sdf.format(date));
			}
		}).setTimeChangedListener(new OnTimeChangedListener() {//滚动时间
			@Override
			public void onTimeChanged(Date date) {
				Log.i("pvTime", "onTimeSelectChanged");
			}
		}).setType(new boolean[]{true, true, true, false, false, false})
				.setSubmitColor(0xFF387AF7) .setCancelColor(0xFF387AF7)
				.setDialogMode(true)
				.build();


		Dialog mDialog = timePicker.getDialog();
		// Layout changes apply only when the picker produced a dialog; the content is stretched to
		// full width and pinned to the bottom.
		if( mDialog != null ){

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM );

			params.leftMargin = 0;
			params.rightMargin = 0;
			timePicker.getContentContainer().setLayoutParams( params );

			Window dialogWindow = mDialog.getWindow();
			if( dialogWindow != null ){
				dialogWindow.setWindowAnimations( R.style.picker_view_slide_anim );//修改动画样式
				dialogWindow.setGravity( Gravity.BOTTOM );//改成Bottom,底部显示
			}
		}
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

	public void readIntentBean(){
		Intent i = getIntent();
		profileBean = (UserProfile) i.getSerializableExtra("publishBean");
	}

	/**
	 * 判断是否没有改动（值与原始数据相同），有改动时弹出保存提示
	 */
	public final boolean hasNoEditing(){
		// Refreshes the current strings; saveAfterConfirm relies on these values rather than
		// reading the views again.
		nickname_str = nickname.getText().toString().trim();
		birthday_str = birthday.getText().toString().trim();
		email_str = email.getText().toString().trim();
		tel_str = tel.getText().toString().trim();
		wechat_str = wechat.getText().toString().trim();
		qq_str = qq.getText().toString().trim();
		area_str = area.getText().toString().trim();
		address_str = address.getText().toString().trim();
		shenfen_str = shenfen.getText().toString().trim();
		school_str = school.getText().toString().trim();
		occupation_str = occupation.getText().toString().trim();
		company_str = company.getText().toString().trim();

		boolean same = true;

		if( isFieldChanged(nickname_str, nickname_str_old) ) same = false;
		// Gender, birthday, area and identity count as changed only when the new value is
		// non-blank and differs, so clearing them never prompts; gender code "0" is ignored too.
		if( AppUtils.isNotBlank(gender_str) && ( !gender_str.equals("0") ) && ( !gender_str.equals(gender_str_old) ) ) same = false;
		if( AppUtils.isNotBlank(birthday_str) &&  ( !birthday_str.equals(birthday_str_old) ) ) same = false;
		if( isFieldChanged(email_str, email_str_old) ) same = false;
		if( isFieldChanged(tel_str, tel_str_old) ) same = false;
		if( isFieldChanged(wechat_str, wechat_str_old) ) same = false;
		if( isFieldChanged(qq_str, qq_str_old) ) same = false;
		if( AppUtils.isNotBlank(area_str) &&  ( !area_str.equals(area_str_old) ) ) same = false;
		if( isFieldChanged(address_str, address_str_old) ) same = false;
		if( AppUtils.isNotBlank(shenfen_str) &&  ( !shenfen_str.equals(shenfen_str_old) ) ) same = false;
		if( isFieldChanged(school_str, school_str_old) ) same = false;
		if( isFieldChanged(occupation_str, occupation_str_old) ) same = false;
		if( isFieldChanged(company_str, company_str_old) ) same = false;

		// Side effect: any change opens the save dialog, so callers close the screen only when
		// this returns true.
		if(!same){
			showSaveConfirm();
		}

		return same;
	}

	private static boolean isFieldChanged(String now, String old) {
		// A null old value counts as empty, e.g. old null with now "" is unchanged; now comes from
		// trimmed view text and is never null.
		return !now.equals(old == null ? "" : old);
	}

	/**
	 * 弹框询问是否保存未保存的数据
	 */
	public final void showSaveConfirm() {
		final ConfirmDialog d = new ConfirmDialog(this);
		d.setMessage("您填写了一些数据，还未保存\n是否保存？");
		d.setNegativeButton("取消").setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				d.dismiss();
				// Cancel discards the edits and leaves the screen.
				closeActivity();
			}
		});
		d.setPositiveButton("确定").setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				d.dismiss();
				// Confirm validates and submits the values hasNoEditing just refreshed.
				saveAfterConfirm(d);
			}
		});
	}

	public final void closeActivity() {
		finish();
	}

	/**
	 * Stops a second auto-login from the phone row until the first reply arrives.
	 */
	public boolean isChecking = false;//是否正在检查绑定情况

	public void bindListeners() {

		rl_avatar.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Taps do nothing when no auto-login key is stored; when isLoggedIn fails the
				// no-network tip is shown instead.
				if (AppUtils.isNotBlank(s.getString("loginautokey"))) {

					if (isLoggedIn()) {
						if(picWaitingUpload){
							showToast("正在上传头像");
						}else{
							// Static image grid settings: one image per pick and in total.
							ImageGridActivity.clearOnConfirm = true;

							ImageGridActivity.maxSinglePick = 1;
							ImageGridActivity.maxTotalPick = 1;

							avtarHelper.showPickerDialog();//换头像其实是单次选一个图
						}
					} else {
						showNoNetworkTip();
					}
				}

			}
		});

		gender.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				genderDialog.toggle();
			}
		});

		// The listener captures d_birth as it is at this point, so initViews must have parsed the
		// birthday first.
		birthday.setOnClickListener(new DateClickListener(d_birth));

		area.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				areaPopMenu.toggle(area);
			}
		});

		shenfen.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				popupIdentity.toggle(shenfen);
			}
		});

		rl_phone_num.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				if (isLoggedIn()) {

					if (!isChecking) {

						isChecking = true;

						// Refreshes the session before opening the binding screen. Every reply
						// clears isChecking, only code 2 navigates, and the other codes show a
						// message.
						AppUtils.autoLogin(EditMyInfo_New.this, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								isChecking = false;
								switch (msg.what) {
								case 0:// 自动登录出错
									String errorStr = msg.getData().getString("errorStr");
									showToast(errorStr);
									break;
								case 1:// 超时
									showToast("请求超时，请检查网络后重试");
									break;
								case 2:// 登陆成功
									Intent i_binding = new Intent(EditMyInfo_New.this , BindingAct_New.class);
									startActivity(i_binding);
									break;
								case 3:// 从异常中恢复

									String errorStr_MoreInfo = msg.getData().getString("errorStr");

									showToast(errorStr_MoreInfo);

									break;
								}
							}
						});
					}
				} else {
					showNoNetworkTip();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {

		// The right button is both edit and save: the first press, while it reads 编辑, only
		// switches it to 保存 and hides the overlay, and later presses fall through to saving.
		if ((v.getId() == R.id.btn_right) && (tv_right.getText().toString().equals("编辑"))) {//编辑状态

			tv_right.setText("保存");

			//设置可编辑

			ll_over.setVisibility(View.GONE);

			return;

		} else if (( v.getId() == R.id.ll_over )) {
			return;
		}

		// Ignores back and save presses while a submit is running.
		if(commiting) return;

		nickname_str = nickname.getText().toString().trim();
		birthday_str = birthday.getText().toString().trim();
		email_str = email.getText().toString().trim();
		tel_str = tel.getText().toString().trim();
		wechat_str = wechat.getText().toString().trim();
		qq_str = qq.getText().toString().trim();
		area_str = area.getText().toString().trim();
		address_str = address.getText().toString().trim();
		shenfen_str = shenfen.getText().toString().trim();
		school_str = school.getText().toString().trim();
		occupation_str = occupation.getText().toString().trim();
		company_str = company.getText().toString().trim();

		// btn_left acts like back; any other id reaching here validates and saves.
		switch(v.getId()){
		case R.id.btn_left:
			if (hasNoEditing()) {
				closeActivity();
			}
			break;

		default://除了返回键之外的其他按钮（保存）

			if(!isLoggedIn()){
				showNoNetworkTip();
			}else{

				// Optional fields are validated only when non-empty; any failure shows a toast and
				// returns before anything is sent.
				if(!email_str.equals("")){//用户输入了email
					Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");//邮箱
					Matcher m = p.matcher(email_str);

					if(!m.matches()){//验证不通过
						showToast("请输入正确的电子邮件!   如：admin@admin.com");

						return;
					}
				}

				if(!tel_str.equals("")){//用户输入了tel
					// Phone must be 10 digits, optionally split 3-3-4 by hyphens, e.g.
					// 555-123-4567 or 5551234567.
					Pattern p = Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");//手机号类型1
					Matcher m = p.matcher(tel_str);

					if(!m.matches()){//验证不通过
						showToast("请输入正确的电话号码。");

						return;
					}
				}

				if(!qq_str.equals("")){//用户输入了qq
					// QQ must be 4 to 11 digits with no leading zero, e.g. 10001 passes and 0123
					// fails.
					Pattern p = Pattern.compile("^[1-9][0-9]{3,10}$");//qq
					Matcher m = p.matcher(qq_str);

					if(!m.matches()){//验证不通过
						showToast("请输入正确的QQ号码~");

						return;
					}
				}

				profileBean.setNickname(nickname_str);
				profileBean.setGender(gender_str);
				String birYear_str = "",birMonth_str = "",birDay_str = "";

				if(AppUtils.isNotBlank(birthday_str)){//用户填写了生日

					// Splits yyyy-MM-dd by position and strips one leading zero, e.g. "1990-03-07"
					// gives year 1990, month 3, day 7. Any other length, or a blank text, stores
					// "0" for all three, the marker initViews reads as no birthday.
					if (birthday_str.length()==10) {
						birYear_str = birthday_str.substring(0,4);

						birMonth_str = birthday_str.substring(5,7);
						if (birMonth_str.substring(0,1).equals("0")) {
							birMonth_str = birMonth_str.substring(1,2);
						}

						birDay_str = birthday_str.substring(8,10);
						if (birDay_str.substring(0,1).equals("0")) {
							birDay_str = birDay_str.substring(1,2);
						}

						profileBean.setBirthYear(birYear_str);
						profileBean.setBirthMonth(birMonth_str);
						profileBean.setBirthday(birDay_str);

					}else{
						profileBean.setBirthYear("0");
						profileBean.setBirthMonth("0");
						profileBean.setBirthday("0");
					}

				}else{
					profileBean.setBirthYear("0");
					profileBean.setBirthMonth("0");
					profileBean.setBirthday("0");
				}

				profileBean.setEmail(email_str);
				profileBean.setTel(tel_str);
				profileBean.setWechat(wechat_str);
				profileBean.setQq(qq_str);
				profileBean.setCity(area_str);
				profileBean.setAddress(address_str);
				profileBean.setIdentity(shenfen_str);
				profileBean.setGraduateSchool(school_str);
				profileBean.setOccupation(occupation_str);
				profileBean.setCompany(company_str);

				submitProfile();

			}
			break;
		}

	}

	/**
	 * 上传个人资料
	 */
	public final void submitProfile() {

		// The request is the profile fields plus the session id and the action name.
		HashMap<String, String> params = profileBean.toMap();
		params.put("sessionid", s.getString("userSessionID"));
		params.put("controlAction", "public/saveprofile");

		this.showLoading2("提交中...");
		// The loading dialog can't be cancelled, and commiting blocks repeat saves until
		// ProfileApiCallback clears it or the screen finishes.
		setLoadingCancelable(false);
		this.setLoadingKeyListener();

		commiting = true;

		HttpHelper.postDefault(
				this,
				params,
				15000,
				new ProfileApiCallback());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes only when nothing changed; otherwise hasNoEditing has already opened the
		// save dialog. super is not called for back, so the default back action does not run from
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasNoEditing()) {
				closeActivity();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	public final void loadPhoto() {

		// The random suffix from AppConstants is appended as a query, so each successful upload
		// yields a new URL.
		String headurl = s.getString("avatar_url")+"?"+AppConstants.CURRENT_SHARE_TITLE;

		headurl = AppUtils.identity(this, headurl);

		// Prefers the local file of the last upload, shown without disk caching; if that file is
		// gone or path is blank, the network URL is loaded.
		if (!loadPhoto) {
			if(AppUtils.isNotBlank(path)){
				File f = new File(path);
				if(f.exists()){
					headurl = ImageDownloader.Scheme.FILE.wrap(f.getAbsolutePath());
					imageLoader.displayImage(headurl, photo, options2);
				}else{
					imageLoader.displayImage( headurl, photo, options,null);
				}
			}
			else{
				imageLoader.displayImage( headurl, photo, options,null);
			}
			// Set after any attempt, so later calls are no-ops until reset.
			loadPhoto = true;
		}
	}


	public  void openAvatarCamera(){
		Intent i_camera = new Intent(this , MyCamera.class);
		// Uses the same type string the PicturePicker was created with.
		i_camera.putExtra("type", "avatar_my_info");
		startActivity(i_camera);
	}

	public void selectArea(int index){
		// Offset by one to skip the prompt entry that initPickers leaves out, e.g. index 0 picks
		// areaNamesWithPrompt[1].
		area_str = YellowPageData.areaNamesWithPrompt[index + 1];
		area.setText(area_str);
	}

	public void selectGender(int index){
		genderDialog.dismiss();

		if (index == 0) {
			gender_str = "1";
			gender.setText("男");
		} else {
			gender_str = "2";
			gender.setText("女");
		}
	}

	/**
	 * Opens the bottom time picker at the date in the birthday text. If that text is blank, it
	 * uses the last date picked through this listener, then the profile birthday captured at bind
	 * time, then today.
	 */
	public class DateClickListener implements OnClickListener {

		public Date selectedDate;

		public TextView dateView;

		public boolean colorLess = true;

		public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {

				if(colorLess){//首次选择日期时，字体设为黑色
					colorLess = false;
					dateView.setTextColor(0xff000000);
				}

				// The deprecated constructor takes years since 1900 and a zero-based month, e.g.
				// 1990, 2, 7 gives 7 March 1990.
				selectedDate = new Date(year - 1900, monthOfYear, dayOfMonth);
				dateView.setText(sdf.format(selectedDate));

				customDatePicker.dismiss();
				customDatePicker.unregisterForContextMenu(picker);

				customDatePicker = null;
			}
		};

		public Date date = null;

		public DateClickListener(Date d) {
			this.date = d;
		}

		@Override
		public void onClick(View v) {

			try{
				String birthdayStrFromUI = birthday.getText().toString().trim();
				if(AppUtils.isBlank(birthdayStrFromUI)) birthdayStrFromUI = "";

				// When the text is blank, selectedDate keeps its value from the previous click and
				// is null on the first one.
				if(AppUtils.isNotBlank(birthdayStrFromUI)) selectedDate = sdf.parse(birthdayStrFromUI);

				if (selectedDate == null) {
					if (date != null) {
						selectedDate = date;
					} else {
						selectedDate = new Date();
					}
				}

				mCalendarSelected.setTime(selectedDate);
				timePicker.setDate(mCalendarSelected);
				timePicker.show(v);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}

	/**
	 * DatePickerDialog whose onStop does nothing, skipping the base class stop handling.
	 */
	public class QuietDatePickerDialog extends DatePickerDialog {
		public QuietDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
			super(context, theme, listener, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onStop() {

		}
	}

	public void handleCapturedPhoto(String path){

		// A non-blank photo path goes to cropping; a blank one reports failure.
		if(AppUtils.isNotBlank(path)){

			startCrop(path);
		}else{
			showToast("拍照失败");
		}
	}

	public void setIdentity(String identityName){
		// Sets identity from a popup choice; it is sent with the next save.
		shenfen_str = identityName;
		shenfen.setText(identityName);
	}

	public void startCrop(String path) {
		Intent intent = new Intent();
		intent.setClass(this, MyCropAct.class);
		intent.putExtra("path", path);
		// Tags the crop request with the source screen name "my_info".
		intent.putExtra("from", "my_info");
		startActivity(intent);
	}

	public void processAvatar(String path){

		if(path == null){
			showToast("获取图片失败");
		}else{//上传头像

			// Names the compressed copy from the current time to the second plus "_1.jpg", so each
			// run writes a new file in the picker's save directory.
			String nowTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));

			String path_avatar = PicturePicker.getSaveDir()+nowTime+"_1.jpg";

			boolean processed = PicturePicker.compressAndSave(path, path_avatar , 800f , false);

			// Upload continues only if compression and saving succeeded.
			if(processed){

				showLoading2("正在上传头像");

				params = new HashMap<String, File>();

				File imageFile = new File(path_avatar);

				params.put("uploadedfile", imageFile);

				// Set before the session check, so the avatar row refuses new picks during
				// auto-login as well as during the upload.
				picWaitingUpload = true;

				// With a session the upload starts at once. Without one, auto-login runs first;
				// only code 2 uploads, and the other codes hide loading and clear the pending
				// flag.
				if(AppUtils.isNotBlank(s.getString("userSessionID"))){
					uploadAvatar(path_avatar);
				}else{
					AppUtils.autoLogin( this , new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 0://自动登录出错
								dismissLoading();
								picWaitingUpload = false;
								String errorStr = msg.getData().getString("errorStr");
								showToast(errorStr);
								break;
							case 1://超时
								dismissLoading();
								picWaitingUpload = false;
								showToast("请求超时，请检查网络后重试");
								break;
							case 2://登陆成功
								uploadAvatar(path_avatar);
								break;
							case 3://从异常中恢复

								dismissLoading();
								picWaitingUpload = false;
								String errorStr_MoreInfo = msg.getData().getString("errorStr");
								showToast(errorStr_MoreInfo);
								break;
							}
						}

					});
				}
			}else{
				showToast("修改头像失败");
			}
		}



	}

	/**
	 * 上传头像
	 */
	public void uploadAvatar(String path_avatar){
		// Each call starts a new thread; the task's result handler is created here on the caller's
		// thread.
		AvatarUploadTask avatarUploadTask = new AvatarUploadTask(this, path_avatar);
		new Thread(avatarUploadTask).start();
	}

	public void doNothing(){

	}

	/**
	 * 弹框确认后保存
	 */
	public void saveAfterConfirm(ConfirmDialog d) {

		// Uses the *_str values hasNoEditing refreshed just before the dialog opened, not fresh
		// view text; the validation and mapping match the save branch of onClick.
		d.dismiss();

		if(!isLoggedIn()){
			showNoNetworkTip();
		}else{

			if(!email_str.equals("")){//用户输入了email
				Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");//邮箱
				Matcher m = p.matcher(email_str);

				if(!m.matches()){//验证不通过
					showToast("请输入正确的电子邮件!   如：admin@admin.com");

					return;
				}
			}

			if(!tel_str.equals("")){//用户输入了tel
				Pattern p = Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");//手机号类型1
				Matcher m = p.matcher(tel_str);

				if(!m.matches()){//验证不通过
					showToast("请输入正确的电话号码。");

					return;
				}
			}

			if(!qq_str.equals("")){//用户输入了qq
				Pattern p = Pattern.compile("^[1-9][0-9]{3,10}$");//qq
				Matcher m = p.matcher(qq_str);

				if(!m.matches()){//验证不通过
					showToast("请输入正确的QQ号码~");

					return;
				}
			}

			profileBean.setNickname(nickname_str);
			profileBean.setGender(gender_str);
			String birYear_str = "",birMonth_str = "",birDay_str = "";

			if(AppUtils.isNotBlank(birthday_str)){//用户填写了生日

				if (birthday_str.length()==10) {
					birYear_str = birthday_str.substring(0,4);

					birMonth_str = birthday_str.substring(5,7);
					if (birMonth_str.substring(0,1).equals("0")) {
						birMonth_str = birMonth_str.substring(1,2);
					}

					birDay_str = birthday_str.substring(8,10);
					if (birDay_str.substring(0,1).equals("0")) {
						birDay_str = birDay_str.substring(1,2);
					}

					profileBean.setBirthYear(birYear_str);
					profileBean.setBirthMonth(birMonth_str);
					profileBean.setBirthday(birDay_str);

				}else{
					profileBean.setBirthYear("0");
					profileBean.setBirthMonth("0");
					profileBean.setBirthday("0");
				}

			}else{
				profileBean.setBirthYear("0");
				profileBean.setBirthMonth("0");
				profileBean.setBirthday("0");
			}

			profileBean.setEmail(email_str);
			profileBean.setTel(tel_str);
			profileBean.setWechat(wechat_str);
			profileBean.setQq(qq_str);
			profileBean.setCity(area_str);
			profileBean.setAddress(address_str);
			profileBean.setIdentity(shenfen_str);
			profileBean.setGraduateSchool(school_str);
			profileBean.setOccupation(occupation_str);
			profileBean.setCompany(company_str);

			submitProfile();

		}
	}


	/**
	 * Handles the profile submit reply. Every path except success and the forceloginauto retry
	 * ends with commiting cleared.
	 */
	public class ProfileApiCallback implements ResultCallback{

		@Override
		public void handleOkResult(JSONObject json) {
			dismissLoading();
			showToast("编辑成功");

			// Success closes the screen without clearing commiting.
			finish();

		}

		@Override
		public void handleErrorStr(String errorStr) {
			commiting = false;
			dismissLoading();

			// forceRelogin clears stored login data and opens the login screen. forceloginauto
			// clears only the session and resubmits after a successful auto-login.
			if( errorStr.equals("forceRelogin") ){
				s.putString("loginautokey", "");
				s.putString("uid", "");
				s.putString("user_name", "");
				s.putString("userSessionID", "");

				startActivity(new Intent(EditMyInfo_New.this,LoginAct.class));
			}else
			if( errorStr.equals("forceloginauto") ){
				s.putString("userSessionID", "");

				// Blocks saves again while auto-login runs; its handler clears the flag on every
				// reply before acting on the code.
				commiting = true;

				AppUtils.autoLogin(EditMyInfo_New.this, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						commiting = false;
						switch (msg.what) {
						case 0:// 自动登录出错
							String errorStr = msg.getData().getString("errorStr");
							showToast(errorStr);
							break;
						case 1:// 超时
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:// 登陆成功
							submitProfile();
							break;
						case 3:// 从异常中恢复

							String errorStr_MoreInfo = msg.getData()
									.getString("errorStr");

							showToast(errorStr_MoreInfo);

							break;
						}
					}

				});
			}else{
				showToast(errorStr);
			}
		}

		@Override
		public void handleUnknowResult(String unKnowStr) {
			commiting = false;
			dismissLoading();
			showToast("unknowResult--" + unKnowStr);
		}

		@Override
		public void handleTimeOut() {
			commiting = false;
			dismissLoading();
			showToast("发布超时，请稍后再试");
		}

	}


}

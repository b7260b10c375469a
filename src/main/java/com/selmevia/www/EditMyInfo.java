/*
 * Shows and edits the signed-in user's profile, filled from the UserProfile passed in the launch
 * Intent under "publishBean". The screen opens read-only with a layer that swallows taps. The
 * right button first switches to edit mode; pressed again it reads every field, checks email,
 * phone and QQ, writes the values back into the same UserProfile and posts it to the
 * "public/saveprofile" action. Gender, birthday, area and identity come from popups and a date
 * dialog rather than typed text. Back and the left button compare the form to the values
 * snapshotted at load and, if something changed, ask whether to save before leaving.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.config2.YellowPageData;
import app.dialog.ConfirmDialog;
import model.ActivityHelper;
import app.model.UserProfile;
import callback.ResultCallback;
import app.popup.AreaChooserPopup;
import app.popup.AreaPopup;
import app.popup.GenderPicker;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PicUploader;
import app.util.PrefsStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EditMyInfo extends BaseActivity implements OnClickListener{


	public EditText nicknameEdit;
	public TextView genderView;
	public TextView birthdayView;
	public EditText emailEdit;
	public EditText telEdit;
	public EditText wechatEdit;
	public EditText qqEdit;
	public TextView areaView;
	public EditText addressEdit;
	public TextView identityView;
	public EditText schoolEdit;
	public EditText occupationEdit;
	public EditText companyEdit;
	/**
	 * Profile received from the Intent; it supplies the initial form values and is also the object
	 * mutated and serialized on submit.
	 */
	public UserProfile publishBean;
	public GenderPicker genderPicker;
	public AreaChooserPopup areaPicker;
	public AreaPopup identityPicker;
	/**
	 * Shared by every DatePickerClickListener; it is set to null after a date is picked, so the
	 * next click builds a fresh dialog, while a cancelled dialog is kept and reused through
	 * updateDate.
	 */
	public NoStopDatePickerDialog datePickerDialog;
	public LinearLayout overLayout;
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Scratch calendar used only to split the selected Date into year, month and day for the
	 * picker dialog.
	 */
	public Calendar calendar=Calendar.getInstance(Locale.CHINA);
	public PrefsStore sessionStore;
	public RelativeLayout btnLeft,btnRight;
	public TextView titleText, rightText;
	//界面数据
	public String nickname="";
	public String gender="";	
	public String birthday="";
	public Date birthDate;
	public String email="";
	public String tel="";
	public String wechat="";
	public String qq="";
	public String area="";
	public String address="";
	public String identity="";
	public String school="";
	public String occupation="";
	public String company="";

	//界面初始数据
	public String originNickname="";
	public String originGender="";
	public String originBirthday="";
	public String originEmail="";
	public String originTel="";
	public String originWechat="";
	public String originQq="";
	public String originArea="";
	public String originAddress="";
	public String originIdentity="";
	public String originSchool="";
	public String originOccupation="";
	public String originCompany="";

	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy.
	 */
	public static EditMyInfo instance;
	/**
	 * Guards against a second submit while a request or auto-login is running; onClick returns
	 * early while it is true.
	 */
	public boolean submitting=false;
	
	@Override
	public void onBackPressed() {
		// Clears the shared PicUploader flag before the default back handling runs.
		PicUploader.uploading=false;
		super.onBackPressed();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a process-restart recreation the method stops here, so no layout is set and none
		// of the view fields are assigned.
		if (savedInstanceState != null) {// "内存重启"时所保存的数据
			return;
		}
		
		setContentView(R.layout.act_edit_my_info);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper=new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		
		MyApplication.getInstance().addActivity(this);
		
		sessionStore=new PrefsStore(this);
		instance=this;
		// Order matters: initViews reads publishBean, and bindPickerListeners passes the birthDate
		// that initViews parsed to the date listener.
		readIntentBean();
		initViews();
		initPickers();
		bindPickerListeners();
	}

	public void initViews() {
		btnLeft=(RelativeLayout)findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight=(RelativeLayout)findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		
		titleText=(TextView)findViewById(R.id.tv_title);
		titleText.setText("个人资料");
		rightText=(TextView)findViewById(R.id.tv_right);
		rightText.setText("编辑");
		rightText.setTextColor(Color.BLACK);
		nicknameEdit=(EditText)findViewById(R.id.nickname);
		// Each field is copied into its live variable, its origin snapshot and its widget.
		nickname=publishBean.getNickname();
		this.originNickname = nickname;
		nicknameEdit.setText(nickname);
		genderView=(TextView)findViewById(R.id.gender);
		gender=publishBean.getGender();
		this.originGender=gender;
		// Gender codes "1" and "2" show as male and female; blank or any other code shows an empty
		// label, while the raw code is still kept in gender.
		if(AppUtils.isNotBlank(gender)){
			if(gender.equals("1")){
				genderView.setText("男");
			}else if(gender.equals("2")){
				genderView.setText("女");
			}else{
				genderView.setText("");
			}
		}else{
			genderView.setText("");
		}
		birthdayView=(TextView)findViewById(R.id.birthday);
		String birthYear=publishBean.getBirthYear();
		// Builds "yyyy-MM-dd" with zero-padded parts; for example year "1990", month "5" and day
		// "7" give "1990-05-07". A blank year or "0" means no birthday and leaves the text empty.
		if (AppUtils.isNotBlank(birthYear) && !birthYear.equals("0")) {
			birthday = birthday + birthYear;
			String birthmonth = publishBean.getBirthMonth();
			String birthDayOfMonth = publishBean.getBirthday();
			if (birthmonth.length() == 1) {
				birthmonth = "0" + birthmonth;
			}
			if (birthDayOfMonth.length() == 1) {
				birthDayOfMonth = "0" + birthDayOfMonth;
			}
			birthday = birthday + "-" + birthmonth + "-" + birthDayOfMonth;
			try {
				this.birthDate = dateFormat.parse(birthday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			birthday = "";
		}
		originBirthday = birthday;
		birthdayView.setText(birthday);
		emailEdit=(EditText)findViewById(R.id.email);
		email=publishBean.getEmail();
		originEmail=email;
		emailEdit.setText(email);
		telEdit=(EditText)findViewById(R.id.tel);
		tel=publishBean.getTel();
		this.originTel=tel;
		telEdit.setText(tel);
		wechatEdit=(EditText)findViewById(R.id.wechat);
		wechat=publishBean.getWechat();
		this.originWechat=wechat;
		wechatEdit.setText(wechat);

		qqEdit=(EditText)findViewById(R.id.qq);
		qq=publishBean.getQq();
		originQq=qq;
		qqEdit.setText(qq);
		areaView=(TextView)findViewById(R.id.area);
		area=publishBean.getCity();
		originArea=area;
		areaView.setText(area);
		addressEdit=(EditText)findViewById(R.id.address);
		address=publishBean.getAddress();
		originAddress=address;
		addressEdit.setText(address);
		identityView=(TextView)findViewById(R.id.shenfen);
		identity=publishBean.getIdentity();
		originIdentity=identity;
		identityView.setText(identity);
		schoolEdit=(EditText)findViewById(R.id.school);
		school=publishBean.getGraduateSchool();
		originSchool=school;
		schoolEdit.setText(school);
		occupationEdit=(EditText)findViewById(R.id.occupation);
		occupation=publishBean.getOccupation();
		originOccupation=occupation;
		occupationEdit.setText(occupation);
		companyEdit=(EditText)findViewById(R.id.company);
		company=publishBean.getCompany();
		originCompany=company;
		companyEdit.setText(company);
		
		overLayout=(LinearLayout)findViewById(R.id.ll_over);
		// Visible while in view mode; its clicks are routed to onClick, which ignores them, until
		// edit mode hides it.
		overLayout.setVisibility(View.VISIBLE);
		overLayout.setOnClickListener(this);
	}

	public final void initPickers() {
		genderPicker = new GenderPicker(this);
		// 区县选择器不含列表的第一项
		int count = YellowPageData.areaNamesWithPrompt.length;
		// Skips the first entry of the shared list, so picker index i maps to
		// areaNamesWithPrompt[i + 1]; the list needs at least one entry or the array size goes
		// negative.
		String[] areaNames = new String[count - 1];
		for (int i = 1; i < count; i++) {
			areaNames[i - 1] = YellowPageData.areaNamesWithPrompt[i];
		}
		areaPicker = new AreaChooserPopup(this, areaNames,"edit_my_info",null);
		identityPicker=new AreaPopup(this);
	}

	public void readIntentBean() {
		this.publishBean = (UserProfile) getIntent().getSerializableExtra(
				"publishBean");
	}

	/**
	 * Refreshes all live text fields from the widgets, then returns true only if nothing counts as
	 * changed; otherwise it opens the save prompt and returns false. checkAndCollect relies on the
	 * values refreshed here.
	 */
	public final boolean isUnchanged(){
		nickname=nicknameEdit.getText().toString().trim();
		birthday=birthdayView.getText().toString().trim();
		email=emailEdit.getText().toString().trim();
		tel=telEdit.getText().toString().trim();
		wechat=wechatEdit.getText().toString().trim();
		qq=qqEdit.getText().toString().trim();
		area=areaView.getText().toString().trim();
		address=addressEdit.getText().toString().trim();
		identity=identityView.getText().toString().trim();
		school=schoolEdit.getText().toString().trim();
		occupation=occupationEdit.getText().toString().trim();
		company=companyEdit.getText().toString().trim();
		// A field counts as changed only when it is non-blank and differs from its snapshot, so
		// clearing a field alone never triggers the prompt. Gender also ignores "0" and is taken
		// from the last picker choice, not from the label.
		if(!((AppUtils.isNotBlank(nickname)&&!(nickname.equals(originNickname)))||((AppUtils.isNotBlank(gender))&&!gender.equals("0")&&!(gender.equals(originGender)))||((AppUtils.isNotBlank(birthday))&&!(birthday.equals(originBirthday)))
				||((AppUtils.isNotBlank(email))&&!(email.equals(originEmail)))
				||(AppUtils.isNotBlank(tel)&&!(tel.equals(originTel)))
				||(AppUtils.isNotBlank(wechat)&&!(wechat.equals(originWechat)))
				||(AppUtils.isNotBlank(qq)&&!(qq.equals(originQq)))
				||(AppUtils.isNotBlank(area)&&!(area.equals(originArea)))
				||(AppUtils.isNotBlank(address)&&!(address.equals(originAddress)))
				||(AppUtils.isNotBlank(identity)&&!(identity.equals(originIdentity)))
				||(AppUtils.isNotBlank(school)&&!(school.equals(originSchool)))
				||(AppUtils.isNotBlank(occupation)&&!(occupation.equals(originOccupation)))
				||(AppUtils.isNotBlank(company)&&!(company.equals(originCompany))))
				){
			showUnsavedDialog();			
			return false;
		}
		return true;
	}
	public void onAreaSelected(int which) {
		// Adds one to undo the offset made in initPickers; index 0 yields areaNamesWithPrompt[1].
		area=YellowPageData.areaNamesWithPrompt[which+1];
		areaView.setText(area);
	}

	public void onGenderSelected(int which) {
		// Choice 0 stores code "1"; every other index stores "2".
		if (which == 0) {
			gender="1";
			genderView.setText("男");
		} else {
			gender="2";
			genderView.setText("女");
		}
	}

	public void onIdentitySelected(String identity) {		
		this.identity=identity;
		identityView.setText(identity);
	}

	/**
	 * Date dialog whose onStop does nothing, so DatePickerDialog's own stop handling is skipped
	 * when the dialog stops.
	 */
	public class NoStopDatePickerDialog extends DatePickerDialog {
		public NoStopDatePickerDialog(Context context, int theme,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onStop() {
		}
	}

	public void onStopHook() {
	}

	public final void submitProfile() {

		// Sends every field from publishBean.toMap plus the stored session id and the action name;
		// publishBean must already hold the edited values.
		HashMap<String, String> map = publishBean.toMap();
		map.put("sessionid", sessionStore.get("userSessionID"));
		map.put("controlAction", "public/saveprofile");
		showLoading("提交中...");
		setLoadingCancelable(false);
		setLoadingKeyListener();
		// Set before posting and cleared on timeout, error and unknown results; on success it
		// stays set because the page finishes right away.
		submitting=true;
		// Request timeout of 15000 ms, reported through handleTimeOut.
		HttpHelper.postDefault(this, map, 15000, new ResultCallback() {

			@Override
			public void handleTimeOut() {
				submitting=false;
				dismissLoading();
				showToast("发布超时，请稍后再试");
			}

			@Override
			public void handleErrorStr(String errorStr) {
				submitting=false;
				dismissLoading();
				// Clears the stored login key, uid, user name and session id, then opens LoginAct.
				if (errorStr.equals("forceRelogin")) {

					sessionStore.put("loginautokey", "");
					sessionStore.put("uid", "");
					sessionStore.put("user_name", "");
					sessionStore.put("userSessionID", "");
					startActivity(new Intent(EditMyInfo.this, LoginAct.class));
				} else if (errorStr.equals("forceloginauto")) {

					sessionStore.put("userSessionID", "");
					// Held true while auto-login runs so taps cannot resubmit; the handler clears
					// it for every message code.
					submitting=true;
					AppUtils.autoLogin(EditMyInfo.this, new Handler() {

						@Override
						public void handleMessage(Message msg) {

							super.handleMessage(msg);
							submitting=false;
							switch (msg.what) {
							case 0:
								showToast(msg.getData().getString("errorStr"));
								break;
							case 1:
								showToast("请求超时，请检查网络后重试");
								break;
							// Code 2 resubmits the whole profile, rebuilding the map and reading
							// the session id from the store again.
							case 2:
								// 重新提交
								submitProfile();
								break;
							case 3:
								showToast(msg.getData().getString("errorStr"));
								break;
							default:
							break;
							}
						}

					});
				} else {

					showToast(errorStr);
				}
			}

			@Override
			public void handleOkResult(JSONObject result) {
				// Success closes the page through the overridden finish, which also plays the exit
				// animation.
				dismissLoading();
				showToast("编辑成功");
				finish();
			}

			@Override
			public void handleUnknowResult(String result) {
				submitting=false;
				
				dismissLoading();
				showToast("unknowResult--" + result);
			}
		});
	}

	public void bindPickerListeners() {
		genderView.setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						genderPicker.toggle(genderView);
					}
				});

		// birthDate is captured now, after initViews parsed it, and becomes the dialog's starting
		// date on the first click.
		birthdayView.setOnClickListener(new DatePickerClickListener(this.birthDate));
		areaView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				areaPicker.toggle(areaView);
			}
		});
		identityView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				identityPicker.toggle(identityView);				
			}
		});
	}

	public class DatePickerClickListener implements View.OnClickListener {

		/**
		 * Switches the target text to black on the first pick only.
		 */
		public boolean firstPick=true;	
		public TextView targetView;
		public Date initialDate,selectedDate;
		public DatePickerClickListener(Date initialDate){
			this.initialDate = initialDate;
		}

		public DatePickerDialog.OnDateSetListener dateSetListener=new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if(firstPick){
					firstPick=false;
					targetView.setTextColor(Color.BLACK);
				}
				// The deprecated Date constructor takes years since 1900 and a zero-based month;
				// picking 1990, month index 4, day 7 gives Date(90, 4, 7), formatted as
				// "1990-05-07".
				selectedDate=new Date(year-1900,monthOfYear,dayOfMonth);
				targetView.setText(dateFormat.format(selectedDate));
				// Dropping the shared dialog after a pick forces the next click to create a new
				// one seeded from selectedDate.
				datePickerDialog.dismiss();
				datePickerDialog.unregisterForContextMenu(view);
				datePickerDialog=null;
			}
		};
		
		@Override
		public void onClick(View view) {
			// 某一天选择后，此变量不会取空，用户再次选择日期时，默认显示该日期
			if(selectedDate == null){				
				// targetView is set only on the first click, when selectedDate is still null;
				// onDateSet writes to it.
				targetView = (TextView) view;
				if (initialDate != null) {
					selectedDate = initialDate;
				} else {
					selectedDate=new Date();
				}
			}
			calendar.setTime(selectedDate);
			// A dialog left open or cancelled without picking is reused and moved to the current
			// date instead of rebuilt.
			if (datePickerDialog == null) {
				datePickerDialog = new NoStopDatePickerDialog(
						EditMyInfo.this,
						R.style.myDialogDate, 
						dateSetListener,
						calendar.get(Calendar.YEAR), 
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				datePickerDialog.updateDate(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), calendar.get(
								Calendar.DAY_OF_MONTH));
			}
			datePickerDialog.show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance=null;
	}


	 /**
	  * Cancel leaves without saving; confirm runs the same validation and submit path as the save
	  * button.
	  */
	 public final void showUnsavedDialog(){
		  final ConfirmDialog dialog = new ConfirmDialog(this);
		  dialog.setMessage("您填写了一些数据，还未保存\n是否保存？");
		  dialog.setNegativeButton("取消").setOnClickListener(
		        new OnClickListener() {
		          @Override
		          public void onClick(View s) {
		        	  dialog.dismiss();
		        	  finishPage();
		          }
		        });
		  dialog.setPositiveButton("确定").setOnClickListener(
		        new OnClickListener() {
		          @Override
		          public void onClick(View s) {
		        	  dialog.dismiss();
		        	  checkAndCollect(dialog); 
		          }
		        });
	 }
	 
	 public final void finishPage(){
		 finish();
	 }
	 
	 /**
	  * Uses the field values refreshed by isUnchanged, then validates, copies them into
	  * publishBean and submits, mirroring the save branch of onClick.
	  */
	 public void checkAndCollect(ConfirmDialog dialog){
		  dialog.dismiss();
		  if(!isLoggedIn()){
			  showNoNetworkTip();
			  return ;
		  }
		  // Local part of letters, digits, underscore, hyphen or dot; then domain labels ending in
		  // a 2–4 letter suffix, or a bracketed numeric address. An empty email skips the check.
		  Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1," +
			        "3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
			   Matcher m = p.matcher(email);
			   if(!email.equals("")&&!m.matches()){
				   showToast("请输入正确的电子邮件!   如：admin@admin.com");
				   return;
			   }
			   // Accepts exactly ten digits grouped 3-3-4 with optional hyphens, such as
			   // "555-123-4567" or "5551234567".
			   Pattern p1=Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");
			   Matcher m1=p1.matcher(tel);
			   if(!tel.equals("")&&!m1.matches()){
				   showToast("请输入正确的电话号码。");
				   return;
			   }
			   // Accepts 4 to 11 digits with no leading zero.
			   Pattern p2=Pattern.compile("^[1-9][0-9]{3,10}$");
			   Matcher m2=p2.matcher(qq);
			   if(!qq.equals("")&&!m2.matches()){
				   showToast("请输入正确的QQ号码~");
				   return;
			   }
				publishBean.setNickname(nickname);
				publishBean.setGender(gender);
				// Splits "yyyy-MM-dd" and strips leading zeros: "1990-05-07" becomes year "1990",
				// month "5", day "7". A blank or non-10-character value stores "0" for all three
				// parts.
				if (AppUtils.isNotBlank(birthday)) {
					if (birthday.length() == 10) {
						String birthyear = birthday.substring(0, 4);
						String birthmonth = birthday.substring(5, 7);
						if (birthmonth.substring(0, 1).equals("0")) {
							birthmonth = birthmonth.substring(1, 2);
						}
						String birthday1 = birthday.substring(8, 10);
						if (birthday1.substring(0, 1).equals("0")) {
							birthday1 = birthday1.substring(1, 2);
						}
						publishBean.setBirthYear(birthyear);
						publishBean.setBirthMonth(birthmonth);
						publishBean.setBirthday(birthday1);
					} else {
						publishBean.setBirthYear("0");
						publishBean.setBirthMonth("0");
						publishBean.setBirthday("0");
					}
				} else {
					publishBean.setBirthYear("0");
					publishBean.setBirthMonth("0");
					publishBean.setBirthday("0");
				}
				publishBean.setEmail(email);
				publishBean.setTel(tel);
				publishBean.setWechat(wechat);
				publishBean.setQq(qq);
				publishBean.setCity(area);
				publishBean.setAddress(address);
				publishBean.setIdentity(identity);
				publishBean.setGraduateSchool(school);
				publishBean.setOccupation(occupation);
				publishBean.setCompany(company);
				submitProfile();
	 }

	 @Override
	 public void finish() {
		 // Removes this screen from the application's activity registry, then plays the slide
		 // animation that reverses the one set in onCreate.
		 MyApplication.getInstance().removeActivity(EditMyInfo.class);
		 super.finish();
		 overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	 }
	 
		@Override
		public void onClick(View v) {
			// The right button has two roles chosen by its label: on the first press it enters
			// edit mode, focusing the nickname at its end, toggling the keyboard and hiding the
			// tap-blocking layer; later presses fall through to save.
			if(v.getId() == R.id.btn_right){
				if(rightText.getText().toString().equals("编辑")){
					rightText.setText("保存");
					rightText.setTextColor(getResources().getColor(R.color.tabhost_yellow));
					nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
					nicknameEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager)nicknameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);    
					
					overLayout.setVisibility(View.GONE);
					return;
				}
			}else if(v.getId() == R.id.ll_over){
					return;
			}
			// Blocks the left and save paths while a submit or auto-login is pending.
			if(submitting)
				return;
			
			// Reads every field fresh so that both the change check and the submit see the current
			// widget text.
			nickname=nicknameEdit.getText().toString().trim();
			birthday=birthdayView.getText().toString().trim();
			email=emailEdit.getText().toString().trim();
			tel=telEdit.getText().toString().trim();
			wechat=wechatEdit.getText().toString().trim();
			qq=qqEdit.getText().toString().trim();
			area=areaView.getText().toString().trim();
			address=addressEdit.getText().toString().trim();
			identity=identityView.getText().toString().trim();
			school=schoolEdit.getText().toString().trim();
			occupation=occupationEdit.getText().toString().trim();
			company=companyEdit.getText().toString().trim();
			
			// Leaves directly only when nothing changed; otherwise isUnchanged has already shown
			// the save prompt.
			if(v.getId() == R.id.btn_left){
				if(isUnchanged())
					finishPage();
				return;
			}
			
		  // When isLoggedIn() returns false the tip from showNoNetworkTip() is shown and nothing
		  // is sent.
		  if(!isLoggedIn()){
			  showNoNetworkTip();
			  return ;
		  }
		  
		  Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1," +
			        "3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
			   Matcher m = p.matcher(email);
			   if(!email.equals("")&&!m.matches()){
				   showToast("请输入正确的电子邮件!   如：admin@admin.com");
				   return;
			   }
			   Pattern p1=Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");
			   Matcher m1=p1.matcher(tel);
			   if(!tel.equals("")&&!m1.matches()){
				   showToast("请输入正确的电话号码。");
				   return;
			   }
			   Pattern p2=Pattern.compile("^[1-9][0-9]{3,10}$");
			   Matcher m2=p2.matcher(qq);
			   if(!qq.equals("")&&!m2.matches()){
				   showToast("请输入正确的QQ号码~");
				   return;
			   }
				publishBean.setNickname(nickname);
				publishBean.setGender(gender);
				if (AppUtils.isNotBlank(birthday)) {
					if (birthday.length() == 10) {
						String birthyear = birthday.substring(0, 4);
						String birthmonth = birthday.substring(5, 7);
						if (birthmonth.substring(0, 1).equals("0")) {
							birthmonth = birthmonth.substring(1, 2);
						}
						String birthday1 = birthday.substring(8, 10);
						if (birthday1.substring(0, 1).equals("0")) {
							birthday1 = birthday1.substring(1, 2);
						}
						publishBean.setBirthYear(birthyear);
						publishBean.setBirthMonth(birthmonth);
						publishBean.setBirthday(birthday1);
					} else {
						publishBean.setBirthYear("0");
						publishBean.setBirthMonth("0");
						publishBean.setBirthday("0");
					}
				} else {
					publishBean.setBirthYear("0");
					publishBean.setBirthMonth("0");
					publishBean.setBirthday("0");
				}
				publishBean.setEmail(email);
				publishBean.setTel(tel);
				publishBean.setWechat(wechat);
				publishBean.setQq(qq);
				publishBean.setCity(area);
				publishBean.setAddress(address);
				publishBean.setIdentity(identity);
				publishBean.setGraduateSchool(school);
				publishBean.setOccupation(occupation);
				publishBean.setCompany(company);
				submitProfile();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back runs the same change check as the left button and does not pass the key to the
			// superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(isUnchanged())
					finishPage();
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

	 @Override
	 public void onPause() {
		 super.onPause();
		 // Pairs with onResume so the Umeng analytics agent records this screen's visible time.
		 MobclickAgent.onPause(this);
	 }
	 
	 @Override
	 public void onResume() {
		 super.onResume();
		 MobclickAgent.onResume(this);
	 }
}

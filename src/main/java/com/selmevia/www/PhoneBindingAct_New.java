/*
 * Binds a phone number to the logged-in account. The user picks a region ("ca" for +1 or "cn" for
 * +86) from a popup and types a number that is checked against that region's pattern, then asks
 * SmsCodeDialog2 to send a code. On the next step, the typed code is hashed and compared with
 * expectedCode before bindPhone posts to the server. Shared fields link the steps: countdown
 * drives the resend button through countdownHandler, binding blocks repeat submits while a request
 * is pending, and destroyed silences handlers and callbacks after onDestroy.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import callback.ResultCallback;
import app.dialog.SmsCodeDialog2;
import app.popup.CommonTipsPopup;
import app.popup.CountryPickerPopup;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 手机号绑定
 */
public class PhoneBindingAct_New extends BaseActivity implements View.OnClickListener,SmsCodeDialog2.FlowListener,CountryPickerPopup.CountrySelectListener,
		View.OnFocusChangeListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen is alive.
	 */
	public static PhoneBindingAct_New currentInstance;
	public RelativeLayout leftLayout,rightLayout;
	public EditText phoneEdit;
	public Button nextButton;
	public boolean binding = false;
	public boolean sending = false;
	public String phoneNumber;
	public String expectedCode;
	public EditText smsCodeEdit;
	public Button resendButton;
	public String errorMessage;
	public String placeholderText;
	public Handler messageHandler;
	public Md5Hasher codeEncoder;
	public String smsCode = "";
	public boolean destroyed = false;
	public int countdown = 0;
	public LinearLayout countryLayout;
	public CommonTipsPopup countryPicker;
	public TextView countryCodeText;
	public MyApplication app33;
	public TextView rightText;
	public TextView titleText;
	public PrefsStore apb;
	
	/**
	 * Ticks once per second while countdown is positive. After startCountdown sets 60, the label
	 * reads 60s, then 59s down to 1s, and at zero it switches to the resend text that onClick
	 * later checks for.
	 */
	@SuppressLint("HandlerLeak")
	public Handler countdownHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(destroyed){
				return;
			}
			switch (msg.what) {
			case 1:
				countdown--;
				if(countdown > 0){
					countdownHandler.sendEmptyMessageDelayed(1, 1000);
					resendButton.setText("已发送(" + countdown + "s)");
					resendButton.setBackgroundResource(R.drawable.bg_btn_gray_sms_yzm);
				}else{
					resendButton.setText("重发验证码");
					resendButton.setBackgroundResource(R.drawable.bg_btn_gray_sms_yzm);
				}
				break;
			}
		}
	};

	public void onRequestFinished() {

	}


	/**
	 * Stores the value that the next-step check compares against the hashed input, then highlights
	 * the next button and moves focus and the cursor into the code field.
	 */
	public void setExpectedCode(String s) {
		expectedCode = s;

		// 下一步按钮的背景色改为黄色
		nextButton.setBackgroundColor(getResources().getColor(R.color.yellow_color_new));

		// smsCode输入框醒目提示
		smsCodeEdit.requestFocus();
		smsCodeEdit.setSelection(smsCodeEdit.getText().toString().trim().length());
	}

	/**
	 * 开始60秒倒计时
	 */
	public void startCountdown() {
		countdown = 60;
		expectedCode = "";
		resendButton.setText("已发送(" + countdown + "s)");
		resendButton.setBackgroundResource(R.drawable.bg_btn_gray_sms_yzm);
		countdownHandler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * Defaults to "ca" to match the "+1" label set in initViews.
	 */
	public String region = "ca";

	/**
	 * Clears the countdown and resend label directly, then recomputes the resend button colour for
	 * the current number.
	 */
	@Override
	public void onFlowFinished(){
		resendButton.setText("重发验证码");
		nextButton.setBackgroundColor(0xffd8d8d8);
		countdown = 0;
		updateResendButton();
	}

	/**
	 * Acts only on an actual change of region. Validation differs per region, so the button colour
	 * is re-evaluated for the existing text.
	 */
	@Override
	public void onCountrySelected(String region, String txt) {
		countryPicker.dismiss();
		if(!region.equals(this.region)){
			this.region = region;
			countryCodeText.setText(txt);
			// 给手机号输入框设置光标位置
			phoneEdit.requestFocus();
			phoneEdit.setSelection(phoneEdit.getText().toString().length());
			
			updateResendButton();
		}
	}

	/**
	 * Unregisters from the application's activity list and plays the reverse of the slide
	 * animation used in onCreate.
	 */
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(PhoneBindingAct_New.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_country:
			countryPicker.toggle();
			break;
		case R.id.btn_right:
			finish();
			Intent intent = new Intent();
			intent.setClass(this, LoginAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_resend:
			phoneNumber = phoneEdit.getText().toString().trim();
			if(phoneNumber.equals("")){
				showToast("手机号不能为空");
				phoneEdit.requestFocus();
				return;
			}
			// For "ca", an 11-digit number starting with 1 loses its leading 1 both in the field
			// and in phoneNumber, e.g. "14165551234" becomes "4165551234". That then matches the
			// 3-3-4 pattern, which also allows dashes as in "416-555-1234". For "cn", the number
			// must be 1 followed by ten digits, e.g. "13812345678".
			if(!phoneNumber.equals("")){
				if(region.equals("ca")){
					if(AppUtils.isNotBlank(phoneNumber)
							&& phoneNumber.length() == 11
							&& phoneNumber.substring(0, 1).equals("1")){
						// 去掉首位的1
						phoneEdit.setText(phoneNumber.substring(1));
						phoneEdit.setSelection(phoneEdit.getText().toString().length());
						phoneNumber = phoneNumber.substring(1);
					}
					if(!Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$").matcher(phoneNumber).matches()){
						ToastUtil.show(this,"请输入正确的手机号");
						phoneEdit.requestFocus();
						// 设置光标放到输入框末尾
						phoneEdit.setSelection(phoneNumber.length());
						return;
					}
				}else if(!Pattern.compile("^1[0-9]{10}$").matcher(phoneNumber).matches()){
					ToastUtil.show(this,"请输入正确的手机号");
					phoneEdit.requestFocus();
					// 设置光标放到输入框末尾
					phoneEdit.setSelection(phoneNumber.length());
					return;
				}
			}
			// A running countdown blocks a new request after validation has already run.
			if(countdown > 0) {
				return;
			}
			// The button text is the only signal of a resend: "2" is sent once the label contains
			// the resend wording that the countdown leaves behind, otherwise "1".
			String type = "1";
			if(resendButton.getText().toString().indexOf("重发") != -1){
				// 重发短信验证码
				type = "2";
			}
			// 请求发送短信验证码
            new SmsCodeDialog2(this, "phone_binding").setPhoneNumber(phoneNumber, region, type);
			break;
		case R.id.btn_next_step:
			if(!isLoggedIn()){
				showNoNetworkTip();
				return;
			}
			// Ignores taps while a bind request is in flight; bindPhone sets the flag and every
			// callback clears it.
			if(binding){
				return;
			}
			phoneNumber = phoneEdit.getText().toString().trim();
			smsCode = smsCodeEdit.getText().toString().trim();
			if(phoneNumber.equals("")){
				showToast("手机号不能为空");
				phoneEdit.requestFocus();
				return;
			}
			// Repeats the same region checks and leading-1 stripping as the resend branch.
			if(!phoneNumber.equals("")){
				if(region.equals("ca")){
					if(AppUtils.isNotBlank(phoneNumber)
							&& phoneNumber.length() == 11
							&& phoneNumber.substring(0, 1).equals("1")){
						// 去掉首位的1
						phoneEdit.setText(phoneNumber.substring(1));
						phoneEdit.setSelection(phoneEdit.getText().toString().length());
						phoneNumber = phoneNumber.substring(1);
					}
					if(!Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$").matcher(phoneNumber).matches()){
						ToastUtil.show(this,"请输入正确的手机号");
						phoneEdit.requestFocus();
						// 设置光标放到输入框末尾
						phoneEdit.setSelection(phoneNumber.length());
						return;
					}
				}else if(!Pattern.compile("^1[0-9]{10}$").matcher(phoneNumber).matches()){
					ToastUtil.show(this,"请输入正确的手机号");
					phoneEdit.requestFocus();
					// 设置光标放到输入框末尾
					phoneEdit.setSelection(phoneNumber.length());
					return;
				}
			}
			if(smsCode.equals("")){
				showToast("短信验证码不能为空");
				smsCodeEdit.requestFocus();
				return;
			}
			// The typed code is lowercased and passed through the encoder with argument 16, and
			// the result must equal expectedCode exactly.
			String encodedInput = codeEncoder.md5(smsCode.toLowerCase(), 16);
			if (!encodedInput.equals(expectedCode)) {
				showToast("短信验验证码输入错误");
				return;
			}
			// 隐藏软键盘
			InputMethodManager imm = 
					(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0); 
			}
			bindPhone(phoneNumber, smsCode);
			break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When restoring from saved state, nothing below runs, so views, preferences and the
		// country popup are not set up on that path.
		if (savedInstanceState != null)
			return;
		setContentView(R.layout.act_phone_binding_new);
		// 设置出现、推出动画
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		initStatusBar(true,"#f9f9f9");
		binding = false;
		sending = false;
		app33 = MyApplication.getInstance();
		app33.addActivity(this);
		apb = new PrefsStore(this);
		currentInstance = this;
		initViews();
		initTitle();
		messageHandler = new ResultHandler();
		codeEncoder = new Md5Hasher();
		countryPicker = new CommonTipsPopup(this);
		countryPicker.getTitleText().setText("请选择国际区号");
		// Each popup button feeds a fixed region and label into onCountrySelected, which also
		// dismisses the popup.
		countryPicker.getBtn1Layout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onCountrySelected("ca", "+1");
				
			}
		});
		countryPicker.getBtn1Text().setText("+1/加拿大");
		countryPicker.getBtn2Layout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onCountrySelected("cn", "+86");
			}
		});
		countryPicker.getBtn2Text().setText("+86/中国");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		destroyed = true;
		currentInstance = null;
	}

	

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the phone field loses focus in the "ca" region, a leading 1 is stripped from
		// 11-digit input. The setText fires the TextWatcher, which refreshes the resend button.
		if(!hasFocus){
			if(region.equals("ca")){
				final String phone = phoneEdit.getText().toString().trim();
				if(AppUtils.isNotBlank(phone)
						&& phone.length() == 11
						&& phone.substring(0, 1).equals("1")){
					// 去掉首位的1
					phoneEdit.setText(phone.substring(1));
				}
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
	

	/**
	 * 手机号绑定请求
	 */
	public void bindPhone(String phone, String code)
	{
		// Sets binding only after this check passes, so a failed check leaves the screen ready for
		// another tap.
		if(!isLoggedIn()){
			showNoNetworkTip();
			binding = false;
			return;
		}
		binding = true;
		showLoading2("正在绑定...");
		HashMap<String, String> data = new HashMap<String, String>();
		 // The username and session id come from PrefsStore, and the plain-text code is sent as
		 // "key".
		 data.put("username", apb.getString("user_name"));
		 data.put("phone", phone);
		 data.put("controlAction", "public/bindphone");
		data.put("sessionid", apb.getString("userSessionID"));
		data.put("key", code);
		
		HttpHelper.postDefault(this, data, 0,new ResultCallback() {
			
			@Override
			public void handleUnknowResult(String ukw) {
				// Each callback returns early once the activity is destroyed. Otherwise it hides
				// the loading dialog and clears binding before acting.
				if(destroyed){
					return;
				}
				dismissLoading();
				binding = false;
				showToast(ukw);
				onRequestFinished();
			}
			
			@Override
			public void handleTimeOut() {
				if(destroyed){
					return;
				}
				dismissLoading();
				binding = false;
				showToast("请求超时，请检查网络后再试");
				onRequestFinished();
			}
			
			@Override
			public void handleOkResult(JSONObject result) {
				if(destroyed){
					return;
				}
				dismissLoading();
				binding = false;
				// On success it records the bound state in preferences, closes this screen and
				// notifies BindingAct_New if an instance exists.
				apb.putString("phoneBindTipsNums", "0");
				apb.putString("bind_phone", "1");
				finish();
				if(BindingAct_New.instance != null){
					BindingAct_New.instance.onBindSuccess();
				}
			}

			@Override
			public void handleErrorStr(String errorResult) {
				if(destroyed){
					return;
				}
				dismissLoading();
				binding = false;
				showToast(errorResult);
				onRequestFinished();
				
			}
		});
		
	}

	public final void initViews() {
		leftLayout = (RelativeLayout) findViewById(R.id.btn_left);
		leftLayout.setOnClickListener(this);
		rightLayout = (RelativeLayout) findViewById(R.id.btn_right);
		rightLayout.setOnClickListener(this);
		// The right button is wired to a click handler but starts out invisible.
		rightLayout.setVisibility(View.INVISIBLE);
		rightText = (TextView) findViewById(R.id.tv_right);
		titleText = (TextView) findViewById(R.id.tv_title);
		nextButton = (Button) findViewById(R.id.btn_next_step);
		nextButton.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.edit_tel);
		phoneEdit.setOnFocusChangeListener(this);
		// Re-evaluates the resend button on every edit, including setText calls made by the
		// validation code.
		phoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateResendButton();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		smsCodeEdit = (EditText) findViewById(R.id.smsEdt);
		resendButton = (Button) findViewById(R.id.btn_resend);
		resendButton.setOnClickListener(this);
		countryLayout = (LinearLayout) findViewById(R.id.ll_country);
		countryLayout.setOnClickListener(this);
		countryCodeText = (TextView) findViewById(R.id.tv_country);
		countryCodeText.setText("+1");
	}
	
	/**
	 * Changes only the resend button background: yellow when no countdown is running and the
	 * number fits the region pattern, grey otherwise. For "ca", it tests a stripped copy and
	 * leaves the field text unchanged.
	 */
	public final void updateResendButton(){
		if(countdown > 0){
			resendButton.setBackgroundResource(R.drawable.bg_btn_gray_sms_yzm);
			return;
		}
		String phone = phoneEdit.getText().toString().trim();
		if(phone.equals("")){
			resendButton.setBackgroundResource(R.drawable.bg_btn_gray_sms_yzm);
			return;
		}
		if(!phone.equals("")){
			if(region.equals("ca")){
				final String newPhone = 
						AppUtils.isNotBlank(phone)
						&& phone.length() == 11
						&& phone.substring(0, 1).equals("1") ? phone.substring(1) : phone;
				if(!Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$")
						.matcher(newPhone)
						.matches()){
					resendButton.setBackgroundResource(R.drawable.bg_btn_gray_sms_yzm);
				}else{
					resendButton.setBackgroundResource(R.drawable.bg_btn_yellow_sms_yzm);
				}
			}else if(!Pattern.compile("^1[0-9]{10}$").matcher(phone).matches()){
				resendButton.setBackgroundResource(R.drawable.bg_btn_gray_sms_yzm);
			}else{
				resendButton.setBackgroundResource(R.drawable.bg_btn_yellow_sms_yzm);
			}
		}
	}
	
	
	public final void initTitle(){
		titleText.setText("手机号绑定");
		titleText.setVisibility(View.VISIBLE);
		rightText.setText("");
	}
	
	
	@SuppressLint("HandlerLeak") 
	public class ResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(destroyed){
				return;
			}
			dismissLoading();
			switch (msg.what) {
			case 0:
				showToast(errorMessage);
				break;
			case -1:
				showToast("发送短信验证码超时,请检查网络");
			}
		}

	}

	
}

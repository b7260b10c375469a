/*
 * First step of phone-based password recovery: the user picks a country, enters a phone number,
 * requests an SMS code and types it back before moving on. onClick applies the same phone
 * validation for both the resend and next-step buttons. Sending goes through SmsCodeDialog, whose
 * callbacks this activity implements, and onCodeSent stores the value that the typed code is later
 * hashed and compared against. startCountdown and countdownHandler drive a 60-second resend timer
 * through the shared countdown field. On success the phone, code and country go to
 * PhoneFindPwdSecond, which later closes this screen through the static current reference.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.dialog.SmsCodeDialog;

import model.ActivityHelper;

import java.util.regex.Pattern;

import app.util.PrefsStore;
import app.util.ToastUtil;
import util.AppUtils;
import app.util.Md5Hasher;

import app.popup.CountryPickerPopup;

/**
 * 
 * class detail：找回密码
 * 
 */
public class PhoneFindPwdFirst extends BaseActivity implements
		View.OnClickListener, SmsCodeDialog.OnCompleteListener2,
		CountryPickerPopup.CountrySelectListener, View.OnFocusChangeListener {
	public RelativeLayout backLayout;
	public RelativeLayout rightLayout;
	public TextView rightText;
	public TextView titleText;
	public Button nextButton;
	public EditText telEdit;
	public String pendingMessage;
	public Handler handler;
	public boolean busy = false;
	public MyApplication app;
	public boolean destroyed = false; // true if the activity has been destroyed
	public boolean active = true;
	/**
	 * Static handle on the live instance, set in onCreate and cleared in onDestroy, so
	 * PhoneFindPwdSecond can finish this screen after a successful reset.
	 */
	public static PhoneFindPwdFirst current;
	public String smsCode = "";
	/**
	 * Value delivered by onCodeSent; next-step accepts the typed code only when its Md5Hasher
	 * digest equals this, and startCountdown blanks it.
	 */
	public String verifyCode;
	public String pendingText;
	/**
	 * Seconds left before another code may be requested; while it is above zero the resend click
	 * returns without sending.
	 */
	public int countdown = 0;
	public Button resendButton;

	public LinearLayout countryLayout;
	public TextView countryText;
	/**
	 * Selects the phone rule: "ca" uses the 10-digit North American pattern, any other value the
	 * 11-digit pattern starting with 1. It starts as "ca", matching the "+1" label set in
	 * initViews.
	 */
	public String country = "ca";
	public CountryPickerPopup countryPicker;
	public EditText smsEdit;
	public PrefsStore progressHelper;

	public Md5Hasher codeHasher;
	public String phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restoring from saved state the method stops here, so layout, views, handlers and
		// current are not set up for that instance.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_phone_find_pwd_first);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		activityHelper.setColor("#f8f8f8");
	
		this.initImmersionBar(activityHelper);

		this.active = true;
		this.busy = false;
		this.app = MyApplication.getInstance();
		this.app.addActivity(this);
		this.progressHelper = new PrefsStore(this);

		current = this;
		this.initViews();
		this.initTitle();
		// ResponseHandler dismisses the loading dialog for every message it receives, whatever its
		// what value.
		this.handler = new ResponseHandler();
		this.codeHasher = new Md5Hasher();

		this.countryPicker = new CountryPickerPopup(this);
	}

	/*
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Unregisters from the application's activity list before finishing, then plays the
		// reverse of the entry animation.
		MyApplication.getInstance().removeActivity(PhoneFindPwdFirst.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/*
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.destroyed = true;
		// Clearing current makes PhoneFindPwdSecond's null check skip this destroyed instance.
		current = null;
	}

	public final void initViews() {
		this.backLayout = (RelativeLayout) this.findViewById(R.id.btn_left);
		this.backLayout.setOnClickListener(this);
		this.rightLayout = (RelativeLayout) this.findViewById(R.id.btn_right);
		this.rightLayout.setOnClickListener(this);
		this.rightLayout.setVisibility(View.INVISIBLE);
		this.rightText = (TextView) this.findViewById(R.id.tv_right);
		this.titleText = (TextView) this.findViewById(R.id.tv_title);
		this.nextButton = (Button) this.findViewById(R.id.btn_next_step);
		this.nextButton.setOnClickListener(this);
		this.telEdit = (EditText) this.findViewById(R.id.edit_tel);
		this.telEdit.setOnFocusChangeListener(this);

		this.smsEdit = (EditText) this.findViewById(R.id.smsEdt);
		this.resendButton = (Button) this.findViewById(R.id.btn_resend);
		this.resendButton.setOnClickListener(this);
		this.countryLayout = (LinearLayout) this.findViewById(R.id.ll_country);
		this.countryLayout.setOnClickListener(this);
		this.countryText = (TextView) this.findViewById(R.id.tv_country);
		this.countryText.setText("+1");
	}

	public final void initTitle() {
		this.titleText.setText("找回密码");
		this.titleText.setVisibility(View.VISIBLE);
		this.rightText.setText("");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_country:// 国家选择
			this.countryPicker.toggle();
			break;
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_next_step:
			// 判断需要验证的信息
			if (!this.isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			if (this.busy) {
				return;
			}
			this.phone = this.telEdit.getText().toString().trim();
			this.smsCode = this.smsEdit.getText().toString().trim();
			if (this.phone.equals("")) {
				this.showToast("手机号不能为空");
				this.telEdit.requestFocus();
				return;
			}
			if (!this.phone.equals("")) {
				// Canada: an 11-character entry starting with 1 loses that 1, both in the field
				// and in phone, before the 3-3-4 pattern with optional hyphens is applied.
				// Example: "16045551234" becomes "6045551234" and matches; "604-555-1234" matches
				// unchanged, but "1604-555-1234" has 13 characters, keeps its 1 and fails.
				if (this.country.equals("ca")) {// 加拿大
					if (AppUtils.isNotBlank(this.phone)
							&& this.phone.length() == 11
							&& this.phone.substring(0, 1).equals("1")) {// 去掉前面的1
						this.telEdit.setText(this.phone.substring(1));
						this.telEdit.setSelection(this.telEdit.getText()
								.toString().length());
						this.phone = this.phone.substring(1);
					}
					Pattern pattern = Pattern
							.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");
					if (!pattern.matcher(this.phone).matches()) {
						ToastUtil.show(PhoneFindPwdFirst.this, "请输入正确的手机号");
						this.telEdit.requestFocus();
						this.telEdit.setSelection(this.phone.length());
						return;
					}
				} else {// 其他国家
					// Other countries need exactly 11 digits beginning with 1, e.g. "13812345678".
					Pattern pattern = Pattern.compile("^1[0-9]{10}$");// 正则
					if (!pattern.matcher(this.phone).matches()) {
						ToastUtil.show(PhoneFindPwdFirst.this, "请输入正确的手机号");
						this.telEdit.requestFocus();
						this.telEdit.setSelection(this.phone.length());
						return;
					}
				}
			}

			if (this.smsCode.equals("")) {
				this.showToast("短信验证码不能为空");
				this.smsEdit.requestFocus();
				return;
			}
			// The typed code is lowercased and hashed before comparing; with no code received yet
			// verifyCode is null, equals returns false and the error toast is shown.
			if (!this.codeHasher.md5(this.smsCode.toLowerCase(), 16).equals(
					this.verifyCode)) {
				this.showToast("短信验验证码输入错误");
				return;
			}

			// 隐藏键盘
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService("input_method");
			if (inputManager.isActive()) {
				inputManager.hideSoftInputFromWindow(this.telEdit
						.getWindowToken(), 0);
			}
			// 下一步
			Intent findPwd = new Intent();
			findPwd.setClass(PhoneFindPwdFirst.this,
					PhoneFindPwdSecond.class);
			findPwd.putExtra("tel", this.phone);
			findPwd.putExtra("sms", this.smsCode);
			findPwd.putExtra("country", this.country);
			PhoneFindPwdFirst.this.startActivity(findPwd);
			break;
		case R.id.btn_resend:
			// Resend repeats the same phone validation and stripping as next-step but checks
			// neither the busy flag nor the SMS field.
			this.phone = this.telEdit.getText().toString().trim();
			if (this.phone.equals("")) {
				this.showToast("手机号不能为空");
				this.telEdit.requestFocus();
				return;
			}
			if (!this.phone.equals("")) {
				if (this.country.equals("ca")) {// 加拿大
					if (AppUtils.isNotBlank(this.phone)
							&& this.phone.length() == 11
							&& this.phone.substring(0, 1).equals("1")) {// 去掉前面的1
						this.telEdit.setText(this.phone.substring(1));
						this.telEdit.setSelection(this.telEdit.getText()
								.toString().length());
						this.phone = this.phone.substring(1);
					}
					Pattern pattern = Pattern
							.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");
					if (!pattern.matcher(this.phone).matches()) {
						ToastUtil.show(PhoneFindPwdFirst.this, "请输入正确的手机号");
						this.telEdit.requestFocus();
						this.telEdit.setSelection(this.phone.length());
						return;
					}
				} else {// 其他国家
					Pattern pattern = Pattern.compile("^1[0-9]{10}$");// 正则
					if (!pattern.matcher(this.phone).matches()) {
						ToastUtil.show(PhoneFindPwdFirst.this, "请输入正确的手机号");
						this.telEdit.requestFocus();
						this.telEdit.setSelection(this.phone.length());
						return;
					}
				}
			}

			// This check must come before the label test below: during the countdown the label
			// reads like "42s后重发", which also contains 重发.
			if (this.countdown > 0) {
				return;
			}
			String smstype;
			// smstype is "2" once the label has become the plain 重发 set when the countdown ends or
			// onComplete runs, otherwise "1".
			if (this.resendButton.getText().toString()
					.indexOf("重发") != -1) {
				smstype = "2";
			} else {
				smstype = "1";
			}
			// The dialog gets this activity and the tag "phone_findpwd_first"; setPhone passes it
			// the validated number, the country and smstype.
			SmsCodeDialog smscode = new SmsCodeDialog(
					PhoneFindPwdFirst.this, "phone_findpwd_first");
			smscode.setPhone(this.phone, this.country, smstype);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the value later compared in next-step, highlights the next button and moves the
	 * cursor to the end of the SMS field.
	 */
	public void onCodeSent(String code) {
		this.verifyCode = code;
		this.nextButton
				.setBackgroundResource(R.drawable.bg_btn_yellow_2);
		this.smsEdit.requestFocus();
		this.smsEdit.setSelection(this.smsEdit.getText().toString()
				.trim().length());
	}

	/*
	 * Starts the countdown for resending SMS validation code.
	 */
	public void startCountdown() {
		// Starts at 60 and posts message 1 after one second; countdownHandler then decrements once
		// per second, so the label shows 60s, 59s … 1s and then 重发.
		this.countdown = 60;
		// Blanking verifyCode makes an earlier code fail the next-step comparison.
		this.verifyCode = "";
		this.resendButton.setText(this.countdown + "s后重发");
		this.resendButton.setBackgroundResource(R.drawable.bg_btn_gray_2);
		this.countdownHandler
				.sendEmptyMessageDelayed(1, 1000);
	}

	@SuppressLint("HandlerLeak")
	public class ResponseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PhoneFindPwdFirst.this.dismissLoading();
			switch (msg.what) {
			// what -1 reports a send timeout, 0 shows pendingMessage, and 1 only dismisses the
			// loading dialog.
			case -1:
				PhoneFindPwdFirst.this.showToast("发送短信验证码超时,请检查网络");
				break;
			case 0:
				PhoneFindPwdFirst.this.showToast(PhoneFindPwdFirst.this.pendingMessage);
				break;
			case 1:
				break;
			}
		}
	}

	public Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After onDestroy a pending tick is ignored, which also ends the chain of delayed
			// messages.
			if (PhoneFindPwdFirst.this.destroyed) {
				return;
			}
			switch (msg.what) {
			case 1:
				PhoneFindPwdFirst.this.countdown--;
				// Each tick reposts itself only while time remains; at zero the chain stops and
				// the resend button gets its yellow background back.
				if (PhoneFindPwdFirst.this.countdown > 0) {
					PhoneFindPwdFirst.this.countdownHandler
							.sendEmptyMessageDelayed(1, 1000);
					PhoneFindPwdFirst.this.resendButton
							.setText(PhoneFindPwdFirst.this.countdown + "s后重发");
				} else {
					PhoneFindPwdFirst.this.resendButton.setText("重发");
					PhoneFindPwdFirst.this.resendButton
							.setBackgroundResource(R.drawable.bg_btn_yellow_2);
				}
				break;
			}
		}
	};

	@Override
	public void onCountrySelected(String code, String name) {
		// Picking the country already active does nothing; otherwise the label shows the picker's
		// name and focus returns to the phone field, and the new rule applies on the next click.
		if (!code.equals(this.country)) {
			this.country = code;
			this.countryText.setText(name);
			this.telEdit.requestFocus();
			this.telEdit.setSelection(this.telEdit.getText().toString()
					.length());
		}
	}

	@Override
	public void onComplete() {
		// Ends the countdown at once. A tick already queued then takes countdown to -1, fails the
		// > 0 test and just sets 重发 again, so the chain stops.
		this.resendButton.setText("重发");
		this.resendButton.setBackgroundResource(R.drawable.bg_btn_yellow_2);
		this.nextButton.setBackgroundResource(R.drawable.bg_btn_gray_2);

		this.countdown = 0;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the phone field loses focus with Canada selected, an 11-character number starting
		// with 1 loses that 1, the same normalisation the buttons apply.
		if (!hasFocus) {
			if (this.country.equals("ca")) {// 加拿大
				String tel = this.telEdit.getText().toString().trim();
				if (AppUtils.isNotBlank(tel) && tel.length() == 11
						&& tel.substring(0, 1).equals("1")) {
					this.telEdit.setText(tel.substring(1));
				}
			}
		}
	}
}

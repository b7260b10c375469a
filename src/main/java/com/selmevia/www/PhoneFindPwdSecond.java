/*
 * Second step of password recovery: it receives the phone, SMS code and country from
 * PhoneFindPwdFirst, shows the number being reset and collects a new password twice. The submit
 * click checks both fields through validatePasswords and hasLetterAndDigit, then
 * ResetPasswordRequest posts them with the phone and code through HttpHelper. Every HTTP callback
 * becomes a message on handler2. On failure handler2 reports the error and clears the requesting
 * flag; on success it calls onResetSuccess, which closes both screens.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import java.util.HashMap;
import java.util.regex.Pattern;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.HttpHelper;

import callback.ResultCallback;

import org.json.JSONObject;

/**
 * 
 * class detail：重置密码
 * 
 */
public class PhoneFindPwdSecond extends BaseActivity implements
		View.OnClickListener {
	public RelativeLayout backLayout;
	public RelativeLayout rightLayout;
	public TextView rightText;
	public TextView titleText;
	public Button submitButton;
	public EditText passwordEdit;
	public EditText confirmEdit;
	public TextView telHint;
	public String phone = "";
	public String unusedText;
	/**
	 * Set when a request is posted and cleared only on failure, so further submit clicks are
	 * ignored while a reset is in flight.
	 */
	public boolean requesting = false;
	public boolean destroyed = false; // true if the activity has been destroyed
	public String smsCode = "";
	public String newPassword;
	public String confirmPassword;
	public String pendingText;
	public PrefsStore progressHelper;
	public MyApplication app;
	public String country = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restoring from saved state nothing below runs, so the intent extras and views are
		// not loaded.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_phone_findpwd_second);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		activityHelper.setColor("#f8f8f8");
		this.initImmersionBar(activityHelper);
		this.app = MyApplication.getInstance();
		this.app.addActivity(this);
		this.progressHelper = new PrefsStore(this);
		Intent intent = this.getIntent();
		// PhoneFindPwdFirst always supplies tel, sms and country; initViews calls methods on phone
		// and country, so both must be present.
		this.phone = intent.getStringExtra("tel");
		this.smsCode = intent.getStringExtra("sms");
		this.country = intent.getStringExtra("country");
		this.initViews();
		this.showResetTitle();
	}

	/*
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(PhoneFindPwdSecond.class);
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
	}

	public final void initViews() {
		this.backLayout = (RelativeLayout) this.findViewById(R.id.btn_left);
		this.backLayout.setOnClickListener(this);
		this.rightLayout = (RelativeLayout) this.findViewById(R.id.btn_right);
		this.rightLayout.setOnClickListener(this);
		this.rightText = (TextView) this.findViewById(R.id.tv_right);
		this.rightText.setText("");
		this.titleText = (TextView) this.findViewById(R.id.tv_title);

		this.telHint = (TextView) this.findViewById(R.id.tv_tel);

		String number = "";
		// Canada: non-digits are removed and exactly 10 digits show as "+1 604-555-1234"; other
		// countries need 11 characters, shown as "+86 138-1234-5678". Any other length leaves
		// number empty, and the hint then shows no number.
		if (this.country.equals("ca")) {
			String digits = this.phone.replaceAll("[^0-9]", "");
			if (digits.length() == 10) {
				number = "+1 " + digits.substring(0, 3) + "-"
						+ digits.substring(3, 6) + "-"
						+ digits.substring(6);
			}
		} else {
			if (this.phone.length() == 11) {
				number = "+86 " + this.phone.substring(0, 3) + "-"
						+ this.phone.substring(3, 7) + "-"
						+ this.phone.substring(7);
			}
		}
		this.telHint.setText("请重置" + number + "的登录密码");

		this.submitButton = (Button) this.findViewById(R.id.find_pwd_btn);
		this.submitButton.setOnClickListener(this);
		this.passwordEdit = (EditText) this.findViewById(R.id.password);
		this.confirmEdit = (EditText) this.findViewById(R.id.confirm_pwd);
	}

	public final void showResetTitle() {
		this.titleText.setText("重置密码");
		this.titleText.setVisibility(View.VISIBLE);
		this.rightLayout.setVisibility(View.INVISIBLE);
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
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.find_pwd_btn:
			// Validation runs before the requesting check, so invalid input still gets its message
			// while a request is pending.
			if (!this.isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			this.newPassword = this.passwordEdit.getText().toString()
					.trim();
			this.confirmPassword = this.confirmEdit.getText()
					.toString().trim();
			if (!this.validatePasswords(this.newPassword,
					this.confirmPassword)) {
				return;
			}

			if (this.requesting) {
				return;
			}

			// Hide soft keyboard
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService("input_method");
			if (inputManager.isActive()) {
				inputManager.hideSoftInputFromWindow(this.passwordEdit
						.getWindowToken(), 0);
			}
			// On failure handler2 dismisses this loading dialog.
			this.showLoading2("正在重置密码...");
			new ResetPasswordRequest().execute();
			break;
		default:
			break;
		}
	}

	@SuppressLint("DefaultLocale")
	public boolean validatePasswords(String password, String password2) {
		// Checks stop at the first failure, in this order: empty password, fewer than 5
		// characters, missing letter or digit, empty confirmation, mismatch. Example: "12345"
		// passes the length check but fails for lack of a letter, while "abc12" passes every
		// password check.
		if (password.equals("")) {
			this.showToast("请输入新密码");
			this.passwordEdit.requestFocus();
			return false;
		}
		Pattern.compile("^(.*[a-zA-Z])(.*[0-9])[a-zA-Z0-9].*$");
		// The length counts the trimmed text, because onClick trims both fields before calling.
		if (password.length() < 5) {
			this.showToast("密码最低5个字符");
			this.passwordEdit.requestFocus();
			this.passwordEdit.setSelection(this.passwordEdit.getText()
					.toString().length());
			return false;
		} else if (!hasLetterAndDigit(password)) {
			this.showToast("密码必须包含字母，数字");
			this.passwordEdit.requestFocus();
			this.passwordEdit.setSelection(this.passwordEdit.getText()
					.toString().length());
			return false;
		}
		if (password2.equals("")) {
			this.showToast("请再次输入新密码");
			this.confirmEdit.requestFocus();
			return false;
		}
		if (!password.equals(password2)) {
			this.showToast("2次密码填写不一致。");
			this.confirmEdit.requestFocus();
			this.confirmEdit.setSelection(this.confirmEdit.getText()
					.toString().length());
			return false;
		}
		return true;
	}

	/**
	 * Scans the characters until both a digit and a letter have been seen; blank input returns
	 * false. Character.isLetter accepts any Unicode letter, so Chinese characters count as
	 * letters.
	 */
	public final boolean hasLetterAndDigit(String password) {
		boolean hasLetter = false;
		boolean hasDigit = false;
		if (AppUtils.isNotBlank(password)) {
			for (int i = 0, length = password.length(); i < length; i++) {
				if (Character.isDigit(password.charAt(i))) {
					hasDigit = true;
				} else if (Character.isLetter(password.charAt(i))) {
					hasLetter = true;
				}
				if (hasDigit && hasLetter) {
					break;
				}
			}
		}
		return hasDigit && hasLetter;
	}

	/**
	 * Created as a field while the activity is constructed, so it handles the HTTP callbacks'
	 * messages on that thread's looper; messages are ignored after onDestroy.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (PhoneFindPwdSecond.this.destroyed) {
				return;
			}
			switch (msg.what) {
			case 0:
				PhoneFindPwdSecond.this.dismissLoading();
				PhoneFindPwdSecond.this.requesting = false;
				// Timeouts send no bundle, so they fall through to the generic retry message.
				String e = msg.getData().getString("errorStr");
				if (e != null) {
					PhoneFindPwdSecond.this.showToast(e);
				} else {
					PhoneFindPwdSecond.this.showToast("请求失败，请稍后重试");
				}
				break;
			case 1:
				PhoneFindPwdSecond.this.onResetSuccess();
				break;
			}
		}
	};

	/**
	 * Finishes this screen, then finishes the first step through its static current reference if
	 * that is still set, so the user leaves both recovery screens.
	 */
	public void onResetSuccess() {
		this.finish();
		this.showToast("重置密码成功");
		PhoneFindPwdFirst current = PhoneFindPwdFirst.current;
		if (current != null) {
			current.finish();
		}
	}

	public class ResetPasswordRequest {
		public ResetPasswordRequest() {
		}

		public void execute() {
			// The flag is set before posting, so repeated clicks return early.
			PhoneFindPwdSecond.this.requesting = true;
			HashMap<String, String> request = new HashMap<>();
			request.put("controlAction", "public/findpwd");
			request.put("userpwd", PhoneFindPwdSecond.this.newPassword);
			request.put("re_userpwd", PhoneFindPwdSecond.this.confirmPassword);
			request.put("phone", PhoneFindPwdSecond.this.phone);
			// The SMS code typed on the first screen is sent under the name "key".
			request.put("key", PhoneFindPwdSecond.this.smsCode);

			// Each outcome becomes a message: success as what 1; error, timeout and unknown
			// results as what 0, with any text in errorStr.
			HttpHelper.postDefault(PhoneFindPwdSecond.this, request, 0,
					new ResultCallback() {

						@Override
						public void handleOkResult(JSONObject obj) {
							Message msg = Message.obtain();
							msg.what = 1;
							PhoneFindPwdSecond.this.handler2.sendMessage(msg);
						}

						@Override
						public void handleErrorStr(String errorStr) {
							Message msg = Message.obtain();
							Bundle b = new Bundle();
							msg.what = 0;
							b.putString("errorStr", errorStr);
							msg.setData(b);
							PhoneFindPwdSecond.this.handler2.sendMessage(msg);
						}

						@Override
						public void handleTimeOut() {
							Message msg = Message.obtain();
							msg.what = 0;
							PhoneFindPwdSecond.this.handler2.sendMessage(msg);
						}

						@Override
						public void handleUnknowResult(String unknownStr) {
							Message msg = Message.obtain();
							Bundle b = new Bundle();
							msg.what = 0;
							b.putString("errorStr", unknownStr);
							msg.setData(b);
							PhoneFindPwdSecond.this.handler2.sendMessage(msg);
						}
					});
		}
	}
}

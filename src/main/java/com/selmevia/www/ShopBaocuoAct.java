/*
 * Provides a form for reporting an error about the shop identified by the "sid" extra. A tap on
 * the right button or the submit text validates in a fixed order: email present, email pattern,
 * content present, logged in, no submission already running. Only then does submitReport post the
 * name, email, content, sid and session to "dianpu/dianpubc". The submitBaocuoIng flag blocks
 * duplicate posts: it is set before the request and cleared in every callback. On success the form
 * opens ShopBaocuoSuccess and closes. The left button and the back key both show a BackTipsPopup
 * instead of closing directly.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callback.ResultCallback;
import model.ActivityHelper;
import app.popup.BackTipsPopup;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ShopBaocuoAct extends BaseActivity implements View.OnClickListener {

	public static final String REPORT_TYPE_1 = "1";
	public static final String REPORT_TYPE_2 = "2";
	public static final String REPORT_TYPE_3 = "3";
	/**
	 * Character cap, enforced in onTextChanged and shown in the counter as "n/200".
	 */
	public static final int MAX_CONTENT_LENGTH = 200;
	public static final String NULL_TEXT = "null";

	public RelativeLayout leftButton;
	public RelativeLayout rightButton;
	public TextView rightText;
	public TextView titleText;

	public TextView submitText;
	public EditText contentEdit;
	public EditText usernameEdit;
	public EditText emailEdit;
	public String username;
	public String email;

	public TextView tipsText;
	public String nulls = NULL_TEXT;

	public String content = "";
	/**
	 * Shop id from the "sid" extra, sent unchanged as the "sid" parameter.
	 */
	public String sid = "";

	public PrefsStore prefs;

	/**
	 * True while a request is in flight; onClick returns early while it is set.
	 */
	public boolean submitBaocuoIng = false;
	/**
	 * Lets the first onResume skip showing the soft keyboard.
	 */
	public boolean fistResume = true;

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(ShopBaocuoAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				goBack();
				break;
			case R.id.btn_right:
			case R.id.tv_submit:
				// Fields are read and trimmed on each tap, so the request carries the current
				// text; username is never validated and may be empty.
				username = usernameEdit.getText().toString().trim();
				email = emailEdit.getText().toString().trim();
				content = contentEdit.getText().toString().trim();

				if (AppUtils.isBlank(this.email)) {
					showToast("请填写电子邮件");
					emailEdit.requestFocus();
					return;
				}

				if (!Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")
						.matcher(this.email).matches()) {
					showToast("请填写正确的电子邮件!   如：admin@admin.com");
					emailEdit.requestFocus();
					// Puts the cursor at the end of the rejected address.
					emailEdit.setSelection(emailEdit.getText().toString().length());
					return;
				}

				if (AppUtils.isBlank(this.content)) {
					showToast("请填写错误内容和正确信息");
					contentEdit.requestFocus();
					return;
				}

				// The login check comes after field validation, so input errors are reported
				// first.
				if (!isLoggedIn()) {
					showNoNetworkTip();
					return;
				}

				if (submitBaocuoIng) {
					return;
				}

				submitReport();

				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As in other screens, a restore from saved state skips all setup below.
		if (savedInstanceState != null) {
			return;
		}

		setContentView(R.layout.act_shop_baocuo);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);
		app = MyApplication.getInstance();
		app.addActivity(this);

		this.sid = getIntent().getStringExtra("sid");
		submitBaocuoIng = false;
		fistResume = true;

		prefs = new PrefsStore(this);

		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the confirmation popup and returns without calling super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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

		// When savedState is non-null, the keyboard logic below is skipped.
		if (savedState != null) {
			return;
		}

		// 当前界面初次进入，不会弹出键盘
		if (fistResume) {
			fistResume = false;
			return;
		}

		// 输入框有焦点时，返回界面默认弹出软键盘
		if (contentEdit.isFocused()) {
			// Reached only on resumes after the first, and only when the content field has focus.
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(contentEdit, 0);
		}
	}

	/**
	 * 初始化界面元素
	 */
	public final void initViews() {
		leftButton = findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		rightButton = findViewById(R.id.btn_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);

		// 标题
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("商户报错");

		// 提交
		rightText = (TextView) findViewById(R.id.tv_right);
		rightText.setText("提交");

		tipsText = (TextView) findViewById(R.id.tv_tips);

		usernameEdit = (EditText) findViewById(R.id.edit_username);
		// The stored user name is prefilled only when both uid and loginautokey are non-empty.
		if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
			usernameEdit.setText(prefs.get("user_name"));
		}

		emailEdit = (EditText) findViewById(R.id.edit_email);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		contentEdit.addTextChangedListener(new TextWatcher() {
			// 该方法中可以得到输入之前EditText中的文本长度
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// EditText内容变化的时候执行该方法，count变大就认为变长了
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = s.toString();
				// Example: pasting 205 characters cuts the text to 200, puts the cursor at 200 and
				// shows a toast. That setText fires this watcher again with 200 characters, which
				// updates the counter to "200/200".
				if (content.length() > MAX_CONTENT_LENGTH) {
					contentEdit.setText(content.substring(0, MAX_CONTENT_LENGTH));
					contentEdit.setSelection(MAX_CONTENT_LENGTH);
					showToast("字数超过限制,最大字数为" + MAX_CONTENT_LENGTH);
				} else {
					tipsText.setText(content.length() + "/" + MAX_CONTENT_LENGTH);
				}
			}

			// 最终会在这个方法中的s中得到最终的EditText中的文本
			public void afterTextChanged(Editable s) {

			}

		});

		//ScrollView竖向滚动时，设置EditText不拦截滚动动作
		contentEdit.setOnTouchListener(new View.OnTouchListener() {

			// Line count captured on ACTION_DOWN and checked during ACTION_MOVE.
			public int lastLineNum;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN://保存按下手指时候的行数
						lastLineNum = ((EditText) v).getLineCount();
						break;
					case MotionEvent.ACTION_MOVE://移动滚动条的时候：如果行数为6以内则不拦截滚动方法;反之拦截滚动方法
						// With more than 6 lines at touch-down, the grandparent is asked not to
						// intercept moves, so the field scrolls its own text; returning false
						// leaves normal touch handling to the EditText.
						if (lastLineNum > 6) {
							v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
						}
						break;
				}
				return false;
			}

		});


		submitText = (TextView) findViewById(R.id.tv_submit);
		submitText.setOnClickListener(this);
	}

	/**
	 * 提交报错
	 */
	public final void submitReport() {

		// Set before the request so repeated taps return early in onClick.
		submitBaocuoIng = true;
		HashMap<String, String> params = new HashMap<>();
		params.put("username", username);
		params.put("email", email);
		params.put("content", this.content);
		params.put("sid", this.sid);

		// Logged out sends an empty sessionid. Logged in sends userSessionID when it is stored; if
		// it is empty, no sessionid key is sent.
		if (prefs.get("uid").equals("") || prefs.get("loginautokey").equals("")) {
			params.put("sessionid", "");
		} else {
			if (!prefs.get("userSessionID").equals("")) {
				params.put("sessionid", prefs.get("userSessionID"));
			}
		}

		params.put("controlAction", "dianpu/dianpubc");

		// Every callback clears submitBaocuoIng so a later submission can proceed after a timeout
		// or error.
		HttpHelper.postDefault(ShopBaocuoAct.this, params, 0, new ResultCallback() {

			@Override
			public void handleTimeOut() {
				showToast("请求超时，请检查网络后再试");
				submitBaocuoIng = false;
			}

			@Override
			public void handleUnknowResult(String result) {
				showToast(result);
				submitBaocuoIng = false;
			}

			@Override
			public void handleErrorStr(String errorDesc) {
				showToast(errorDesc);
				submitBaocuoIng = false;
			}

			@Override
			public void handleOkResult(JSONObject result) {
				// Opens the success screen with from "shop_baocuo" and finishes this form; the
				// flag is cleared after finish.
				Intent intent = new Intent();
				intent.setClass(ShopBaocuoAct.this, ShopBaocuoSuccess.class);
				intent.putExtra("from", "shop_baocuo");
				startActivity(intent);
				finish();
				submitBaocuoIng = false;
			}

		});
	}

	/**
	 * 返回
	 */
	public final void goBack() {
		// Only shows the popup; this method does not call finish itself.
		BackTipsPopup popup = new BackTipsPopup(this);
		popup.toggleShow();
	}

}

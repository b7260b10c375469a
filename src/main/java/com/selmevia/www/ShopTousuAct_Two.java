/*
 * Collects a name, an email address and a description for a shop complaint or a picture report,
 * and posts them to the server. The reason code and sid arrive as intent extras from
 * ShopTousuAct_One. initViews prefills the user name for a logged-in user and attaches watchers
 * that cap the description and dim the submit button while email or description is empty. onClick
 * validates the fields and calls submit, which sends the request. On success submit opens the
 * success screen and closes both this screen and ShopTousuAct_One.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.ActivityHelper;
import callback.ResultCallback;
import app.popup.BackTipsPopup;
import app.util.ApiClient;
import util.AppUtils;
import app.util.PrefsStore;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ShopTousuAct_Two extends BaseActivity implements View.OnClickListener {

	/**
	 * Enforced by truncation in the description watcher and shown in the counter as "n/200".
	 */
	public static final int MAX_CONTENT_LENGTH = 200;
	public RelativeLayout leftButton, rightButton;
	public TextView titleView;
	public EditText usernameEdit, emailEdit;
	public TextView counterView;
	public TextView submitView;
	public TextView tipsView;
	public EditText contentEdit;
	public LinearLayout contentLayout;
	public PrefsStore prefs;
	public String content = "";
	public String sid = "";
	public String email;
	public String userName;

	/**
	 * Set true when submit starts and reset by each of the four request callbacks; onClick returns
	 * early while it is true, so repeated taps send one request.
	 */
	public boolean submitting = false;
	/**
	 * Lets onResume skip the resume right after onCreate and react only to later returns to this
	 * screen.
	 */
	public boolean firstResume = true;
	public String sort = "";

	public static final String TYPE_SHOP = "shop";
	public static final String TYPE_PIC = "pic";
	public String type = TYPE_SHOP;

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(ShopTousuAct_Two.class);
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
			// The trimmed values go into the members that submit sends, so what is posted is what
			// was just validated.
			userName = usernameEdit.getText().toString().trim();
			email = emailEdit.getText().toString().trim();
			content = contentEdit.getText().toString().trim();
			// Checks stop at the first failure, in this order: email present, email format, reason
			// code, description, login, then the in-flight guard.
			if (AppUtils.isBlank(email)) {
				showToast("请填写电子邮箱");
				emailEdit.requestFocus();
				return;
			} else {
				Pattern pattern = Pattern
						.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
				Matcher matcher = pattern.matcher(email);

				if (!matcher.matches()) {
					showToast("请填写正确的电子邮箱!   如：admin@admin.com");
					emailEdit.requestFocus();
					emailEdit.setSelection(emailEdit.getText().toString()
							.length());
					return;
				}
			}
			// sort is set only in onCreate, from the launching intent.
			if (AppUtils.isBlank(sort)) {
				showToast("请选择投诉原因");
				return;
			} else if (AppUtils.isBlank(content)) {
				if(this.type.equals(TYPE_SHOP)){
					showToast("请详细描述商户的具体违规行为，您的描述将作为处罚商户的依据");
				}else{
					showToast("请详细描述图片的具体违规原因，您的描述将作为处罚用户的依据");
				}
				contentEdit.requestFocus();
				return;
			} else if (!isLoggedIn()){
				setLoadingKeyListener();
				return;
			} else {
				if (submitting) return;
				submit();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) return;
		setContentView(R.layout.act_shop_tousu_two);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);

		app = MyApplication.getInstance();
		app.addActivity(this);

		Intent intent = getIntent();
		sid = intent.getStringExtra("sid");
		sort = intent.getStringExtra("sort");
		this.type = intent.getStringExtra("type");
		if(AppUtils.isBlank(type)){
			type = TYPE_SHOP;
		}
		System.out.println("print info sid = " + sid + ", sort = " + sort);
		submitting = false;
		firstResume = true;
		prefs = new PrefsStore(this);
		initViews();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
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
		if (savedState != null) return;
		// On later returns the soft keyboard is shown again if the description field still has
		// focus, so typing can go on without tapping it.
		if (firstResume) {
			firstResume = false;
		} else {
			if (contentEdit.isFocused()) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(contentEdit , 0);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	public final void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("相关描述");
		counterView = (TextView) findViewById(R.id.tv_tips);
		usernameEdit = (EditText) findViewById(R.id.edit_username);
		// Prefills only when both uid and loginautokey are stored; the same pair decides in submit
		// whether a session id is sent.
		if (!prefs.getValue("uid").equals("") && !prefs.getValue("loginautokey").equals("")) {
			usernameEdit.setText(prefs.getValue("user_name"));
		}
		emailEdit = (EditText) findViewById(R.id.edit_email);
		emailEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The button's opacity is only a cue, full when trimmed email and description are
				// both non-blank and half otherwise; onClick still runs its own checks.
				String email = s.toString().trim();
				String content = contentEdit.getText().toString().trim();
				if (AppUtils.isNotBlank(email)
						&& AppUtils.isNotBlank(content)) {
					submitView.setAlpha(1);
				} else {
					submitView.setAlpha((float) 0.5);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		contentEdit = (EditText) findViewById(R.id.edit_content);
		if(this.type.equals(TYPE_SHOP)){
			contentEdit.setHint("请详细描述商户的具体违规行为，您的描述将作为处罚商户的依据（此项为必填）");
		}else{
			contentEdit.setHint("请详细描述图片的具体违规原因，您的描述将作为处罚用户的依据（此项为必填）");
		}
		
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Pasting 230 characters keeps the first 200, moves the cursor to the end and
				// shows the limit toast. That setText fires this watcher again with 200
				// characters, which takes the else branch and shows "200/200".
				String cs = s.toString();
				if (cs.length() > MAX_CONTENT_LENGTH) {
					contentEdit.setText(cs.substring(0, MAX_CONTENT_LENGTH));
					contentEdit.setSelection(MAX_CONTENT_LENGTH);
					showToast("字数超过限制,最大字数为" + MAX_CONTENT_LENGTH);
				} else {
					counterView.setText(cs.length() + "/" + MAX_CONTENT_LENGTH);
				}
				String content = cs.trim();
				String email = emailEdit.getText().toString().trim();
				if (AppUtils.isNotBlank(content)
						&& AppUtils.isNotBlank(email)) {
					submitView.setAlpha(1);
				} else {
					submitView.setAlpha((float) 0.5);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// once the text runs past six lines, keep the parent from taking over the scroll gesture
		contentEdit.setOnTouchListener(new View.OnTouchListener() {
			private int lineCount;
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Captured at touch down, so the whole drag is judged by the text's line count
					// when it began.
					lineCount = ((EditText) v).getLineCount();
					break;
				case MotionEvent.ACTION_MOVE:
					if (lineCount > 6) {
						// The request goes to the view two levels up. Returning false below still
						// leaves the EditText's own cursor and scroll handling in place.
						v.getParent().getParent()
								.requestDisallowInterceptTouchEvent(true);
					}
					break;
				}
				return false;
			}
		});
		
		submitView = (TextView) findViewById(R.id.tv_submit);
		// Starts at half opacity until the watchers see both email and description filled.
		submitView.setAlpha((float) 0.5);
		submitView.setOnClickListener(this);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		contentLayout.setVisibility(View.VISIBLE);
		
	}

	public final void goBack() {
		// Back and the left header button show this popup instead of finishing the screen
		// directly.
		BackTipsPopup pop = new BackTipsPopup(ShopTousuAct_Two.this);
		pop.toggleShow();
	}

	public final void submit() {
		submitting = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("email", email);
		params.put("content", content);
		params.put("sid", this.sid);
		params.put("sort", this.sort);
		// "2" marks a shop complaint and "3" a picture report.
		if(this.type.equals(TYPE_SHOP)){
			params.put("type", "2");
		}else{
			params.put("type", "3");
		}
		// Without both uid and loginautokey an empty sessionid is sent. Otherwise the stored
		// userSessionID is sent, and the key is left out when that value is empty.
		if (prefs.getValue("uid").equals("") || prefs.getValue("loginautokey").equals("")) {
			params.put("sessionid", "");
		} else {
			if (!prefs.getValue("userSessionID").equals("")) {
				params.put("sessionid", prefs.getValue("userSessionID"));
			}
		}
		params.put("controlAction", "dianpu/dianpujb");
		ApiClient.postDefault(ShopTousuAct_Two.this, params, 0, new ResultCallback() {
			
			// Each failure callback shows a message and clears submitting so the user can try
			// again.
			@Override
			public void handleUnknowResult(String message) {
				showToast(message);
				submitting = false;
			}
			
			@Override
			public void handleTimeOut() {
				showToast("请求超时，请检查网络后再试");
				submitting = false;
			}
			
			@Override
			public void handleOkResult(JSONObject jsonObject) {
				Intent intent = new Intent();
				intent.setClass(ShopTousuAct_Two.this, ShopBaocuoSuccess_New.class);
				// The "from" extra tells ShopBaocuoSuccess_New which flow ended, "shop_tousu" or
				// "pic_baocuo".
				if(type.equals(TYPE_SHOP)){
					intent.putExtra("from", "shop_tousu");
				}else{
					intent.putExtra("from", "pic_baocuo");
				}
				startActivity(intent);
				finish();
				// Also closes the reason list, so leaving the success screen does not return into
				// this flow; the null check covers a list screen already destroyed.
				if(ShopTousuAct_One.instance != null){
					ShopTousuAct_One.instance.finish();
				}
				submitting = false;
			}
			
			@Override
			public void handleErrorStr(String message) {
				showToast(message);
				submitting = false;
			}
		});
	}
}

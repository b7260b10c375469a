/*
 * Collects an error report about a shop or one of its pictures, validates it on the client and
 * posts it to the server, then opens the confirmation screen. The "type" intent extra chooses the
 * title, the hint, the validation messages and the request parameters. The "sid" extra is passed
 * through unchanged. initView wires the two text watchers, which keep the submit button's alpha
 * and the character counter in step with the fields. onClick validates the fields and calls
 * submit, and the submitting flag blocks a second request until a callback clears it.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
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

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import app.popup.BackTipsPopup;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

//商户报错/图片报错
public class ShopBaocuoAct_New extends BaseActivity implements View.OnClickListener{

	/**
	 * Enforced by the content watcher, which truncates longer text to this many characters and
	 * drives the "n/200" counter.
	 */
	public static final int MAX_CONTENT_LENGTH = 200;
	
	public RelativeLayout btnLeft;
	public RelativeLayout btnRight;
	public TextView titleView;
	public TextView tipsView;
	
	public EditText usernameEdit;
	public EditText emailEdit;
	public EditText contentEdit;
	public TextView submitView;
	
	public String username;
	public String email;
	public String content = "";
	public String sid = "";
	/**
	 * Only the exact value TYPE_SHOP gives the shop variant; any other non-blank extra takes the
	 * picture branch in titles, hints, messages and the request.
	 */
	public String type = TYPE_SHOP;
	public final static String TYPE_SHOP = "shop";
	public final static String TYPE_PIC = "pic";
	
	public PrefsStore userInfo;
	
	/**
	 * Set to true at the start of submit() and reset by each of the four network callbacks; while
	 * it is true, onClick drops further submit taps.
	 */
	public boolean submitting = false;
	/**
	 * Lets onResume skip the keyboard logic on the resume that directly follows onCreate.
	 */
	public boolean firstResume = true;//第一次进入

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance returns before setContentView, so the layout, the intent fields and
		// the views are never set up on that path.
		if(savedInstanceState!=null){
			return;
		}
		setContentView(R.layout.act_shop_baocuo_new);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper mactivityHelper = new ActivityHelper();
		mactivityHelper.attach(this);
		initImmersionBar(mactivityHelper);
		
		app = MyApplication.getInstance();
		app.addActivity(this);
		
		Intent mintent = getIntent();
		sid = mintent.getStringExtra("sid");
		
		type = mintent.getStringExtra("type");
		// A missing or blank extra falls back to the shop report.
		if(AppUtils.isBlank(type)){
			type = TYPE_SHOP;
		}
		submitting = false;
		firstResume = true;
		
		userInfo = new PrefsStore(this);
		
		initView();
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
		// Returns before contentEdit is read, since the views may not exist when onCreate took its
		// early return.
		if (savedState != null) {
			return;
		}
		if(firstResume){
			firstResume = false;
		}else{
			
			// On later resumes, the soft keyboard is shown again if the content field still has
			// focus.
			if(contentEdit.isFocused()){
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(contentEdit, 0);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the confirmation popup instead of closing; returning false stops the default
		// back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish(){
		// Unregisters from the application's activity list before finishing, then plays the
		// reverse slide animation.
		MyApplication.getInstance().removeActivity(ShopBaocuoAct_New.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.btn_left){
			goBack();
		}else if(id==R.id.btn_right||id==R.id.tv_submit){
			username = usernameEdit.getText().toString().trim();
			email = emailEdit.getText().toString().trim();
			content = contentEdit.getText().toString().trim();

			// Checks run in a fixed order: email present, email format, content present,
			// isLoggedIn(), not already submitting. The first failure shows a toast and stops.
			if(AppUtils.isBlank(email)){
				showToast("请填写电子邮箱");
				emailEdit.requestFocus();
				return;
			}
			Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
			Matcher matcher = pattern.matcher(email);
			if(!matcher.matches()){
				showToast("请填写正确的电子邮箱!   如：admin@admin.com");
				emailEdit.requestFocus();
				emailEdit.setSelection(emailEdit.getText().toString().length());
				return;
			}
			
			if(AppUtils.isBlank(content)){
				if(type.equals(TYPE_SHOP)){
					showToast("请填写页面中出错的内容与正确信息");
				}else{
					showToast("请填写图片出错的原因");
				}
				contentEdit.requestFocus();
				return;
			}
			
			
			// When isLoggedIn() returns false, showNoNetworkTip() is shown and no request is sent.
			if(!isLoggedIn()){
				showNoNetworkTip();
				return;
			}
			if(submitting){
				return;
			}
			submit();
		}
	}
	
	//提交
	public final void submit(){
		// Set before the request is built so that taps arriving while the post is in flight are
		// ignored.
		submitting = true;

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("username", username);
		urlParams.put("email", email);
		urlParams.put("content", content);
		urlParams.put("sid", sid);
		
		// Shop reports send no type parameter; picture reports send type=1.
		if(!type.equals(TYPE_SHOP)){
			urlParams.put("type", "1");
		}
		//已登录时带上sessionid
		if(userInfo.getString("uid").equals("")||userInfo.getString("loginautokey").equals("") ){
			urlParams.put("sessionid", "");
        }else{
        	if(!userInfo.getString("userSessionID").equals("")){
        		urlParams.put("sessionid", userInfo.getString("userSessionID"));
            }
        }
		
		urlParams.put("controlAction", "dianpu/dianpubc");
		
		// Every outcome resets submitting. On success the confirmation screen opens with a "from"
		// value matching the report type, and this screen finishes.
		HttpHelper.postDefault(this, urlParams, 0, new ResultCallback(){
			
			@Override
			public void handleOkResult(JSONObject result) {
				Intent intent = new Intent();
				intent.setClass(ShopBaocuoAct_New.this,ShopBaocuoSuccess_New.class);
				if(type.equals(TYPE_SHOP)){
					intent.putExtra("from", ShopBaocuoSuccess_New.FROM_SHOP_BAOCUO);
				}else{
					intent.putExtra("from", ShopBaocuoSuccess_New.FROM_PIC_BAOCUO);
				}
				startActivity(intent);
				finish();
				submitting = false;
				
			}
			
			@Override
			public void handleUnknowResult(String msg) {
				showToast(msg);
				submitting = false;
			}
			
			@Override
			public void handleErrorStr(String errorInfo) {
				showToast(errorInfo);
				submitting = false;
			}
			
			@Override
			public void handleTimeOut() {
				showToast("请求超时，请检查网络后再试");
				submitting = false;
			}
		});
	}
	
	//初始化ui
	public final void initView(){
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		// Hidden but still clickable in code, so tv_submit is the visible way to send.
		btnRight.setVisibility(View.INVISIBLE);
		btnRight.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		if(type.equals(TYPE_SHOP)){
			titleView.setText("商户报错");
		}else{
			titleView.setText("图片报错");
		}
		tipsView = (TextView) findViewById(R.id.tv_tips);
		
		
		usernameEdit = (EditText) findViewById(R.id.edit_username);
		// Pre-fills the name only when both login keys are stored, the same condition submit()
		// uses for the session id.
		if (!userInfo.getString("uid").equals("") && !userInfo.getString("loginautokey").equals("")){
			usernameEdit.setText(userInfo.getString("user_name"));
		}
		emailEdit = (EditText) findViewById(R.id.edit_email);
		// The watcher only changes the button alpha (1 when email and content are both non-blank,
		// 0.5 otherwise); onClick still runs full validation. It reads contentEdit and submitView,
		// which are assigned further down this method.
		emailEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String email = s.toString().trim();
				String content = contentEdit.getText().toString().trim();
				if(AppUtils.isNotBlank(email)&&AppUtils.isNotBlank(content)){
					submitView.setAlpha(1f);
				}else{
					submitView.setAlpha((float) 0.5);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		contentEdit = (EditText) findViewById(R.id.edit_content);
		if(type.equals(TYPE_SHOP)){
			contentEdit.setHint("请填写页面中出错的内容与正确信息（必填）");
		}else{
			contentEdit.setHint("请填写图片出错的原因（必填）");
		}
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				// If pasting brings the text to 205 characters, setText keeps the first 200. That
				// call fires this watcher again with 200 characters, which updates the counter to
				// "200/200"; the cursor then moves to the end.
				if(str.length() > MAX_CONTENT_LENGTH){
					contentEdit.setText(str.substring(0, MAX_CONTENT_LENGTH));
					contentEdit.setSelection(MAX_CONTENT_LENGTH);
					showToast("字数超过限制,最大字数为"+MAX_CONTENT_LENGTH);
				}else{
					tipsView.setText(str.length()+"/"+MAX_CONTENT_LENGTH);
				}
				
				// The alpha check uses the text as it was before truncation; trimming makes
				// whitespace-only input count as blank.
				String content = str.trim();
				String email = emailEdit.getText().toString().trim();
				if(AppUtils.isNotBlank(content)&&AppUtils.isNotBlank(email)){
					submitView.setAlpha(1f);
				}else{
					submitView.setAlpha((float) 0.5);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		//内容超过6行时滑动交给输入框处理
		contentEdit.setOnTouchListener(new View.OnTouchListener() {
			// Captured on ACTION_DOWN so that the decision during the following moves uses the
			// line count at the start of the gesture.
			public int lineCount;
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					lineCount=((EditText)(v)).getLineCount(); 
					break;
				case MotionEvent.ACTION_MOVE:
					// With more than six lines, the field's grandparent is asked not to intercept
					// the drag, so the text scrolls instead of the outer container.
					if(lineCount>6){
						v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
					}
					break;
				}
				
				// Returning false lets the EditText keep its normal touch handling for focus,
				// cursor and scrolling.
				return false;
			}
		});
		
		submitView = (TextView) findViewById(R.id.tv_submit);
		submitView.setOnClickListener(this);
		// Starts dimmed because both required fields begin empty.
		submitView.setAlpha((float) 0.5);
	}

	public final void goBack(){
		// A new popup is built on every back press or left-button tap.
		BackTipsPopup backTipsPopup = new BackTipsPopup(this);
		backTipsPopup.toggleShow();
	}
}

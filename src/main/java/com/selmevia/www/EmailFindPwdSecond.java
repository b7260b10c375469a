/*
 * Second step of resetting a password by email: the screen receives the account email and an
 * expected code hash through its Intent, checks what the user typed, and posts the new password to
 * the server. A click on the reset button runs validateInput, then ResetRequester.submitReset.
 * Every network callback becomes a Message for handler, so all result handling happens in
 * handleMessage. Success closes both this screen and the first step's screen.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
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

import app.dialog.TipsDialog;

import model.ActivityHelper;

import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;

import callback.ResultCallback;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 通过邮箱重置密码页面
 */
public class EmailFindPwdSecond extends BaseActivity implements View.OnClickListener{
	
	public Button findPwdButton;
	public LinearLayout helpLayout;
	public RelativeLayout layoutLeft;
	public RelativeLayout layoutRight;
	public TextView titleText;
	public TextView rightText;
	public TextView emailHint;//邮箱提示
	/**
	 * Expected code hash from the Intent extra "emailYzm", compared in validateInput against the
	 * hash of what the user typed.
	 */
	public String emailYzm="";
	public EditText emailYzmEdit;//邮箱验证码
	public EditText passwordEdit;
	public EditText confirmPwdEdit;

	public MyApplication app6;
	public String unusedTextOne;
	public String unusedTextTwo;
	/**
	 * Set by submitReset and cleared only on the failure branch; on success the screen finishes
	 * instead.
	 */
	public boolean isRequesting=false;
	public Md5Hasher encryptor;
	public String email="";
	/**
	 * Set in onDestroy so that late network results are dropped instead of touching a destroyed
	 * screen.
	 */
	public boolean isDestroyed=false;
	public PrefsStore pageHelper;

	public String yzmInput="";
	public String password;
	public String confirmPassword;
	
	/**
	 * 处理重置密码请求结果的Handler
	 * */
	@SuppressLint("HandlerLeak")
	public Handler handler=new Handler(){
		// what 0 means failure and carries an optional "errorStr"; what 1 means success.
		public void handleMessage(Message message){
			if(isDestroyed){
				return;
			}
			switch(message.what){
			case 0:
				dismissLoading();
				EmailFindPwdSecond.this.isRequesting=false;
				Bundle data=message.getData();
				String errorStr=data.getString("errorStr");
				// handleTimeOut sends no Bundle, so errorStr is null there and the generic retry
				// toast is shown.
				if(errorStr!=null){
					showToast(errorStr);
				}else{
					showToast("请求失败，请稍后重试");
				}
				break;
			case 1:
				onResetSuccess();
				break;
			}
		}
	};
	public final void showResetTitle(){
		titleText.setText("重置密码");
		titleText.setVisibility(View.VISIBLE);
		layoutRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void finish(){
		// Deregisters from the application's activity list first, then plays the reverse of the
		// slide used in onCreate.
		MyApplication.getInstance().removeActivity(EmailFindPwdSecond.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	@Override
	public void onClick(View view){
		final TipsDialog tipsDialog;
		switch(view.getId()){
		case R.id.btn_left:
			finish();
			break;
		// Builds a tip dialog about the 6-digit code whose single button only dismisses it.
		case R.id.ll_help:{
			tipsDialog=new TipsDialog(this);
			tipsDialog.setMessage("请输入邮件中收到的6位验证码");
			tipsDialog.setPositiveText("确定").setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View view){
						tipsDialog.dismiss();
					}
				}
			);
			break;
		}
		case R.id.find_pwd_btn:
			// If this check fails, the no-network tip is shown and no field is read.
			if(!isLoggedIn()){
				showNoNetworkTip();
				return ;
			}
			password=passwordEdit.getText().toString().trim();
			confirmPassword=confirmPwdEdit.getText().toString().trim();
			yzmInput=emailYzmEdit.getText().toString().trim();
			boolean isPass=validateInput(yzmInput, password, confirmPassword);
			if(!isPass){
				return ;
			}
			// Checked after validation, so validation toasts still appear while repeat taps during
			// a request are ignored.
			if(isRequesting){
				return ;
			}
			InputMethodManager immLayout=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if(immLayout.isActive()){
				immLayout.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
			}
			showLoading2("正在重置密码...");
			ResetRequester rr=new ResetRequester();
			rr.submitReset();
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// On recreation from saved state, setup stops here and no layout or field is set up.
		if(savedInstanceState!=null){
			return;
		}
		setContentView(R.layout.act_email_findpwd_second);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper acActivityHelper=new ActivityHelper();
		acActivityHelper.setActivity(this);
		acActivityHelper.setStatusBarColor("#f8f8f8");
		initImmersionBar(acActivityHelper);
		app6=MyApplication.getInstance();
		app6.addActivity(this);
		pageHelper=new PrefsStore(this);
		Intent emailYzmIntent=getIntent();
		// The email is also shown in the hint text built by initViews.
		email=emailYzmIntent.getStringExtra("email");
		emailYzm=emailYzmIntent.getStringExtra("emailYzm");
		encryptor=new Md5Hasher();
		initViews();
		showResetTitle();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		isDestroyed=true;
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@SuppressLint("DefaultLocale")
	public boolean validateInput(String emailYzm, String password, String confirmPassword){
		if(emailYzm.equals("")){
			showToast("请输入邮件验证码");
			emailYzmEdit.requestFocus();
			return false;
		}
		// Lowercasing first makes the check case-insensitive: "AbC123" and "abc123" both hash from
		// "abc123" before being compared with the stored hash.
		String hashedYzm=encryptor.md5(emailYzm.toLowerCase(), 16);
		if(!hashedYzm.equals(this.emailYzm)){
			showToast("验证码输入错误");
			emailYzmEdit.requestFocus();
			emailYzmEdit.setSelection(emailYzmEdit.getText().toString().length());
			return false;
		}
		if(password.equals("")){
			showToast("请输入密码");
			passwordEdit.requestFocus();
			return false;
		}
		String passwordRule="^(.*[a-zA-Z])(.*[0-9])[a-zA-Z0-9].*$";
		Pattern.compile(passwordRule);
		// Length is checked before content, so "ab1" fails with the length message, while "abcdef"
		// passes length and then fails the letter-and-digit check.
		boolean firstCheckFlag=password.length()<5;
		if(firstCheckFlag){
			showToast("密码最低5个字符");
			passwordEdit.requestFocus();
			passwordEdit.setSelection(passwordEdit.getText().toString().length());
			return false;
		}
		boolean secondCheckFlag=isPasswordValid(password);
		if(!secondCheckFlag){
			showToast("密码必须包含字母，数字");
			passwordEdit.requestFocus();
			passwordEdit.setSelection(passwordEdit.getText().toString().length());
			return false;
		}
		if(confirmPassword.equals("")){
			showToast("请输入确认密码");
			confirmPwdEdit.requestFocus();
			return false;
		}
		// Both values were trimmed by onClick, so "abc12 " and "abc12" count as equal.
		if(!password.equals(confirmPassword)){
			showToast("2次密码填写不一致。");
			confirmPwdEdit.requestFocus();
			confirmPwdEdit.setSelection(confirmPwdEdit.getText().toString().length());
			return false;
		}
		return true;
	}
	public class ResetRequester{
		/**
		 * Sends the raw typed code as "key", not its hash, along with both password fields and
		 * type "1". Each callback only posts a Message to handler, leaving all UI work to
		 * handleMessage.
		 */
		public void submitReset(){
			isRequesting=true;
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("controlAction", "public/findpwd");
			params.put("userpwd", password);
			params.put("re_userpwd", confirmPassword);
			params.put("email", email);
			params.put("key", yzmInput);
			params.put("type", "1");
			HttpHelper.postDefault(EmailFindPwdSecond.this, params, 0,
				new ResultCallback(){
					public void handleOkResult(JSONObject response){
						Message message=Message.obtain();
						message.what=1;
						handler.sendMessage(message);
					}

					public void handleErrorStr(String json){
						Message message=Message.obtain();
						Bundle bundle=new Bundle();
						message.what=0;
						bundle.putString("errorStr", json);
						message.setData(bundle);
						handler.sendMessage(message);
					}

					public void handleTimeOut(){
						Message message=Message.obtain();
						message.what=0;
						handler.sendMessage(message);
					}

					public void handleUnknowResult(String unknownStr){
						Message message=Message.obtain();
						Bundle bundle=new Bundle();
						message.what=0;
						bundle.putString("errorStr", unknownStr);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}
			);
		}
	}

	/**
	 * Also finishes the first step through its static activeInstance when one is set, so the user
	 * is not returned to it.
	 */
	public void onResetSuccess(){
		finish();
		showToast("重置密码成功");
		if(EmailFindPwdFirst.activeInstance!=null){
			EmailFindPwdFirst.activeInstance.finish();
		}
	}
	
	public final void initViews(){
		layoutLeft=(RelativeLayout)findViewById(R.id.btn_left);
		layoutLeft.setOnClickListener(EmailFindPwdSecond.this);
		layoutRight=(RelativeLayout)findViewById(R.id.btn_right);
		layoutRight.setOnClickListener(EmailFindPwdSecond.this);
		rightText=(TextView)findViewById(R.id.tv_right);
		rightText.setText("");
		titleText=(TextView)findViewById(R.id.tv_title);
		emailHint=(TextView)findViewById(R.id.tv_email);
		emailHint.setText("请重置"+email+"的登录密码");
		findPwdButton=(Button)findViewById(R.id.find_pwd_btn);
		findPwdButton.setOnClickListener(EmailFindPwdSecond.this);
		emailYzmEdit=(EditText)findViewById(R.id.email_yzm);
		passwordEdit=(EditText)findViewById(R.id.password);
		confirmPwdEdit=(EditText)findViewById(R.id.confirm_pwd);
		helpLayout=(LinearLayout)findViewById(R.id.ll_help);
		helpLayout.setOnClickListener(EmailFindPwdSecond.this);
	}
	
	/**
	 * Scans characters until both a digit and a letter are found. Characters that are neither are
	 * skipped, and Character.isLetter also accepts non-ASCII letters. A blank input skips the loop
	 * and returns false. "abc12" returns true, "12345" returns false.
	 */
	public final boolean isPasswordValid(String password){
		boolean hasLetter=false;
		boolean hasDigit=false;
		if(AppUtils.isNotBlank(password)){
			int size=password.length();
			for(int i=0; i<size; i++){
				if(Character.isDigit(password.charAt(i))){
					hasDigit=true;
				}else if(Character.isLetter(password.charAt(i))){
					hasLetter=true;
				}
				if(hasDigit&&hasLetter){
					break;
				}
			}
		}
		// True only when both hasDigit and hasLetter are set.
		return!(!hasDigit||!hasLetter);
	}
}

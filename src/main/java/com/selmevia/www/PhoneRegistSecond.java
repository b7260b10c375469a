/*
 * Runs the second step of phone registration: it collects a username, password and confirmation,
 * checks the name with the server when its field loses focus, and then submits them with the phone
 * number and SMS key that came in the intent. Network callbacks never touch views directly for
 * registration and captcha; they post coded messages to errorHandler or captchaHandler, which were
 * created on the UI thread and do the UI work there. Registration only goes ahead after a
 * successful name check has set userNameValid. On success it stores login data, binds a push alias
 * and closes earlier screens. In the binding flow it then downloads the external avatar, saves it
 * as a JPEG and uploads it before finishing.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import app.config2.ApiConstants;
import app.config2.AppConstants;
import model.ActivityHelper;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PicUploader;
import app.util.PicturePicker;
import app.util.PrefsStore;

import callback.ApiCallback;
import callback.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册－第2步
 */

public class PhoneRegistSecond extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Its background is switched to yellow when a name check succeeds and back to gray when the
	 * username field gains focus.
	 */
	public Button registerButton;

	public EditText userNameEdit;
	public EditText passwordEdit;
	public EditText confirmPasswordEdit;
	public EditText captchaEdit;
	public TextView titleText;
	/**
	 * Session id from the last captcha reply, sent back on the next captcha request so the server
	 * keeps the same session.
	 */
	public String sessionId;
	/**
	 * Filled from the "key" and "pic" fields of a successful captcha reply; the downloader appends
	 * captchaPic to verifyCodeImageUrl.
	 */
	public String captchaKey;
	public String captchaPic;
	public ImageView captchaImage;
	public PrefsStore preferences;
	public RelativeLayout captchaLayout;
	public Thread captchaThread;
	public RelativeLayout leftButton;
	public RelativeLayout rightButton;
	public TextView rightText;

	/**
	 * Built by uploadAvatar under the single field name "uploadedfile" and read by the worker
	 * thread in saveAvatar.
	 */
	public HashMap<String, File> uploadFiles;

	/**
	 * Static, so one value is shared by every instance; onCreate resets it. It is set when a
	 * captcha request starts and cleared only by handler cases 0 and 2.
	 */
	public static boolean isCaptchaLoading = false;
	/**
	 * Number of captcha images shown in one window. The window restarts when more than 10 s pass
	 * between images, and reaching 3 makes the next tap start a 10-second block.
	 */
	public static int captchaCount = 0;
	@SuppressWarnings("unused")
	public String lastUserName = "";

	public PushAgent mPushAgent;
	// 昵称 验证
	public ImageView userNameStatusImage;
	public ProgressBar userNameProgress;
	/**
	 * Set when registration is submitted and cleared only by the failure message, so repeated taps
	 * cannot send a second request while one is pending.
	 */
	public boolean isRegistering = false;
	
	// 用户协议状态
	public RelativeLayout checkboxLayout;
	public ImageView checkboxImage;
	public TextView protocolText;
	/**
	 * Agreement starts out accepted; the checkbox row toggles it, and validateInput refuses to
	 * register while it is false.
	 */
	public boolean protocolAccepted = true;
	
	public TextView checkboxText;
	public String fromPage = "";
	public boolean captchaError;
	public long lastCaptchaTime = 0;
	/**
	 * Epoch milliseconds before which a tap on the captcha image shows a wait toast instead of
	 * asking for a new image.
	 */
	public long captchaExpireTime;
	/**
	 * Read from the "isBinding" extra. When it is true, the request also sends the stored
	 * third-party fields and the avatar is transferred after success.
	 */
	public boolean isBinding = false;
	/**
	 * phone and smsCode come from the "tel" and "sms" extras and are sent as "phone" and "key" in
	 * the registration request.
	 */
	public String phone = "";
	public String smsCode = "";

	public String userName;
	public String password;
	public String confirmPassword;
	/**
	 * Set true only by a successful name check and cleared whenever the username field gains
	 * focus.
	 */
	public boolean userNameValid = false;
	public boolean isCheckingUserName = false;
	public CaptchaRequest captchaRequest;
	/**
	 * loginAutoKey and userId hold the registration reply until onRegisterSuccess writes them to
	 * preferences.
	 */
	public String loginAutoKey;
	public MyApplication app37;
	/**
	 * Checked first by the name-check callbacks, so a reply that arrives after onDestroy changes
	 * no views.
	 */
	public boolean isDestroyed = false;
	public Handler captchaHandler;
	public String reservedString;
	public String userId;
	public Md5Hasher httpHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance returns here, so the layout, view binding and both handler setups
		// below are all skipped.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_phone_regist_second);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		activityHelper.setColor("#f8f8f8");
		initImmersionBar(activityHelper);
		
		// The static captcha state would otherwise carry over from an earlier instance of this
		// screen.
		isBinding = false;
		isCaptchaLoading = false;
		captchaCount = 0;
		lastCaptchaTime = 0;
		app37 = MyApplication.getInstance();
		// Registers with the application's activity list; finish() later removes this class from
		// it.
		app37.addActivity(this);

		preferences = new PrefsStore(this);

		Intent intent = getIntent();

		fromPage = intent.getStringExtra("from");
		isBinding = intent.getBooleanExtra("isBinding", false);

		phone = intent.getStringExtra("tel");
		smsCode = intent.getStringExtra("sms");

		protocolAccepted = true;

		initViews();
		initViewState();

		httpHelper = new Md5Hasher();

		if (captchaHandler == null) {
			// Captcha message codes: 0 is a failure, 1 means the key and picture name are ready,
			// and 2 carries the downloaded image bytes.
			captchaHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						isCaptchaLoading = false;
						captchaError = false;

						String errorStr = msg.getData().getString("errorStr");
						int fastCounterTime = msg.getData().getInt("fastCounterTime");

						if (errorStr != null) {
							showToast(errorStr);
						} else {
							showToast("验证码请求失败，请稍后重试");
						}
						
						// The server can impose a wait: a fastCounterTime of 30 blocks further
						// taps for 30000 ms from now.
						if (fastCounterTime > 0) {
							captchaExpireTime = (fastCounterTime * 1000) + System.currentTimeMillis();
						}

						captchaImage.setImageResource(R.drawable.pic_yzm_fail);

						break;
					case 1:
						// Downloads on a new thread because HttpURLConnection must not run on the
						// UI thread. isCaptchaLoading stays true until case 0 or case 2 arrives.
						captchaThread = new Thread(new CaptchaImageDownloader());
						captchaThread.start();
						break;
					case 2:
						isCaptchaLoading = false;

						long requestTime = System.currentTimeMillis();
						// Example: images at 0 s, 4 s and 8 s give counts 1, 2 and 3. A tap at 9 s
						// then sets a 10 s block and resets the count, while a gap longer than 10
						// s would restart the count at 1.
						if (requestTime - lastCaptchaTime > 10000) {
							captchaCount = 0;
						}

						lastCaptchaTime = System.currentTimeMillis();
						captchaCount++;
						byte[] data = (byte[]) msg.obj;
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						captchaImage.setImageBitmap(bitmap);
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
	}

	/**
	 * Requests a captcha key and picture name with controlAction "public/yzm" and turns every
	 * callback outcome into a captchaHandler message.
	 */
	public class CaptchaRequest {
		
		public void requestCaptcha() {
			if (isCaptchaLoading) {
				return;
			}

			isCaptchaLoading = true;
			HashMap<String, String> map = new HashMap<String, String>();

			// The sessionid field is sent only when a non-empty session already exists.
			if (sessionId != null && !sessionId.equals("")) {
				map.put("sessionid", sessionId);
			}

			map.put("controlAction", "public/yzm");

			ApiCallback callback = new ApiCallback() {
				@Override
				public void handleErrorResult(JSONObject okObj) {
					try {
						Message msg = Message.obtain();
						msg.what = 0;
						Bundle bundle = new Bundle();
						// The message goes out even without errorStr; the session id is stored
						// afterwards, only when present.
						bundle.putString("errorStr", okObj.optString("errorStr", null));
						bundle.putInt("fastCounterTime", okObj.optInt("fastCounterTime"));
						msg.setData(bundle);
						captchaHandler.sendMessage(msg);
						preferences.putValue("userSessionID",
								okObj.getString("sessionid"));
					} catch (JSONException e) {
					}
				}

				@Override
				public void handleOkResult(JSONObject obj) {
					try {
						Message msg = Message.obtain();
						msg.what = 1;

						// If "sessionid", "key" or "pic" is missing, the JSONException turns the
						// reply into failure message 0; fields assigned before the missing one
						// keep their new values.
						sessionId = obj.getString("sessionid");
						preferences.putValue("userSessionID",
								obj.getString("sessionid"));
						captchaKey = obj.getString("key");
						captchaPic = obj.getString("pic");

						captchaHandler.sendMessage(msg);
					} catch (JSONException e) {
						captchaHandler.sendEmptyMessage(0);
					}
				}

				@Override
				public void handleTimeOut() {
					Message msg = Message.obtain();
					msg.what = 0;
					captchaHandler.sendMessage(msg);
				}

				@Override
				public void handleUnknowResult(String errorStr) {
					Message msg = Message.obtain();
					msg.what = 0;
					captchaHandler.sendMessage(msg);
				}
			};

			HttpHelper.postDefaultLegacy(PhoneRegistSecond.this, map, 0, callback);
		}
	}

	/**
	 * Fetches the captcha image off the UI thread and reads the whole body into memory. It posts
	 * message 2 with the bytes, or message 0 on any failure.
	 */
	public class CaptchaImageDownloader implements Runnable {
		@Override
		public void run() {
			// Acts as a marker: it is cleared only after an HTTP 200 body has been read, so
			// non-200 codes and any exception both end in message 0 below.
			String errorMsg = "TIMEOUTERROR";
			HttpURLConnection conn = null;

			try {
				String requestUrl = ApiConstants.verifyCodeImageUrl + captchaPic;
				URL url = new URL(requestUrl);
				conn = (HttpURLConnection) url.openConnection();
				// 设置请求方法
				conn.setRequestMethod("GET");

				// Ten-second connect and read timeouts; a timeout throws, the catch swallows it,
				// and message 0 follows.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);

				conn.connect();

				int responseCode = conn.getResponseCode();

				Message msg = Message.obtain();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream inStream = conn.getInputStream();
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					// read returns -1 at end of stream; each chunk of up to 4096 bytes is appended
					// to the buffer.
					while (-1 != (len = inStream.read(buffer))) {
						outStream.write(buffer, 0, len);
					}
					inStream.close();
					byte[] data = outStream.toByteArray();
					msg.obj = data;
					msg.what = 2;
					captchaHandler.sendMessage(msg);

					errorMsg = "";
				}
			} catch (Exception e) {
			} finally {
				// Runs on both success and exception, so the connection is always released.
				if (conn != null) {
					conn.disconnect();
				}
			}

			if (!errorMsg.equals("")) {
				Message msg = Message.obtain();
				msg.what = 0;
				captchaHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * 初始化控件
	 */
	public final void initViews() {
		// Has to run after setContentView, since it looks up views in that layout. Every clickable
		// view shares this activity's onClick.
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);

		rightText = (TextView) findViewById(R.id.tv_right);
		rightText.setText("登录");

		titleText = (TextView) findViewById(R.id.tv_title);

		captchaImage = (ImageView) findViewById(R.id.codeimg);
		captchaImage.setOnClickListener(this);

		registerButton = (Button) findViewById(R.id.register_btn);
		registerButton.setOnClickListener(this);

		userNameEdit = (EditText) findViewById(R.id.user_name);
		passwordEdit = (EditText) findViewById(R.id.password);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_pwd);
		captchaEdit = (EditText) findViewById(R.id.yzmEdt);
		captchaLayout = (RelativeLayout) findViewById(R.id.yzmEditLayout);

		// Only the username field has a focus listener; losing focus is what starts the
		// availability check.
		userNameEdit.setOnFocusChangeListener(this);

		protocolText = (TextView) findViewById(R.id.tv_user_protocol);
		protocolText.setOnClickListener(this);
		
		checkboxLayout = (RelativeLayout) findViewById(R.id.rl_checkbox);
		checkboxLayout.setOnClickListener(this);
		checkboxImage = (ImageView) findViewById(R.id.img_checkbox);
		
		checkboxText = (TextView) findViewById(R.id.tv_checkbox);
		checkboxText.setOnClickListener(this);

		// 用户名正确标识
		userNameStatusImage = (ImageView) findViewById(R.id.img_user_name_status);
		userNameStatusImage.setVisibility(View.GONE);

		// 用户名进度栏
		userNameProgress = (ProgressBar) findViewById(R.id.user_name_progressbar);
		userNameProgress.setVisibility(View.GONE);
	}

	/**
	 * 初始化各view的显示状态
	 */
	public final void initViewState() {
		// Hides the right-hand login button. In the binding flow it prefills the username with the
		// last login name, when that is non-empty, and puts the cursor at the end.
		titleText.setText("完善信息");
		titleText.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		String lastPhone = preferences.getValue("lastLoginName");
		
		if (!lastPhone.equals("") && isBinding) {
			userNameEdit.setText(lastPhone);
			userNameEdit.setSelection(lastPhone.length());
		}
		// Brings the checkbox image in line with protocolAccepted, which onCreate has just set to
		// true.
		updateCheckbox();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.tv_checkbox:
		case R.id.rl_checkbox:
		if (protocolAccepted) {
			protocolAccepted = false;
		} else {
			protocolAccepted = true;
		}
		
		updateCheckbox();
		break;
		// Finishes this screen and opens LoginAct with FLAG_ACTIVITY_CLEAR_TOP.
		case R.id.btn_right:
		finish();
		Intent intent = new Intent();
		intent.setClass(PhoneRegistSecond.this, LoginAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		break;
		case R.id.codeimg:
		// When isLoggedIn() is false, the no-network tip is shown and no captcha is requested.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}

		if (isCaptchaLoading) {
			return;
		}
		
		// Three images inside the counting window trigger a 10-second wait from this tap onward.
		if (captchaCount >= 3) {
			captchaExpireTime = System.currentTimeMillis() + 10000;
			captchaCount = 0;
		}
		
		long currentTime = System.currentTimeMillis();
		// The remaining time is rounded up to whole seconds: 2300 ms left gives ceil(2.3) = 3. An
		// expiry in the past gives zero or less, so the request proceeds.
		int waitSeconds = (int) Math.ceil ((captchaExpireTime - currentTime) / 1000.0);
		if (waitSeconds <= 0) {
		
			// Clears the old answer and shows the loading image until handler case 0 or case 2
			// replaces it.
			captchaEdit.setText("");
			captchaEdit.requestFocus();
			captchaImage.setImageResource(R.drawable.pic_loading_yzm);
		
			captchaRequest = new CaptchaRequest();
			captchaRequest.requestCaptcha();
		} else {
			showToast("速度过快，" + waitSeconds + "秒后重试");
		}
		
		break;
		case R.id.register_btn:
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		
		// Trims the name, strips inner spaces and writes the result back, so the field shows
		// exactly what will be sent.
		userName = userNameEdit.getText().toString().trim();

		userName = userName.replaceAll(" ", "");
		userNameEdit.setText(userName);

		// Names made only of digits are refused. The isNotBlank check matters because ^[0-9]*$
		// also matches an empty string.
		if (AppUtils.isNotBlank(userName)) {
			Pattern pattern = Pattern.compile("^[0-9]*$");
			Matcher matcher = pattern.matcher(userName);
			
			if (matcher.matches()) {
				showToast("用户名不允许纯数字");
				userNameEdit.requestFocus();
				userNameEdit.setSelection(userNameEdit.getText().toString().length());
				return;
			}
		}
		
		// While the name field still has focus, the first tap only moves focus to the password.
		// That focus loss starts checkUserName, so a later tap can find userNameValid set.
		if (userNameEdit.hasFocus() &&
				AppUtils.isNotBlank(userNameEdit.getText().toString().trim())) {
			passwordEdit.requestFocus();
			passwordEdit.setSelection(passwordEdit.getText().toString().length());
			return;
		}
		
		// Silently does nothing until a name check has succeeded for the current name.
		if (!userNameValid) {
			return;
		}

		password = passwordEdit.getText().toString().trim();
		confirmPassword = confirmPasswordEdit.getText().toString().trim();
		
		if (!validateInput(userName, password, confirmPassword)) {
			return;
		}
		
		if (isRegistering) {
			return;
		}

		// Hides the keyboard before the loading dialog appears.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(userNameEdit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	
		// The loading dialog is dismissed by failure message 0 or by whichever success path
		// finishes the screen.
		showLoading2("正在注册...");
		new RegisterRequest().submitRegistration();
		break;
		case R.id.tv_user_protocol:
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		
		Intent pintent = new Intent();
		pintent.setClass(PhoneRegistSecond.this, WebviewAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", "用户协议");
		bundle.putString("url", AppConstants.POLICY_PAGE_URL);
		pintent.putExtras(bundle);
		startActivity(pintent);
		break;
		}

	}

	
	public final void updateCheckbox() {
		if (protocolAccepted) {
			checkboxImage.setBackgroundResource(R.drawable.checkbox_checked);
		} else {
			checkboxImage.setBackgroundResource(R.drawable.checkbox_unchecked);
		}
	}

	/**
	 * Posts "public/regist_phone" with the trimmed username and both passwords. Callbacks send
	 * errorHandler message 1 on success and message 0, optionally with errorStr, on failure.
	 */
	public class RegisterRequest {

		public void submitRegistration() {
			isRegistering = true;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("controlAction", "public/regist_phone");
			map.put("username", userName);
			map.put("userpwd", password);
			map.put("re_userpwd", confirmPassword);
			map.put("phone", phone);
			map.put("key", smsCode);
			
			// The binding flow adds the third-party openid, login type and nickname saved in
			// preferences.
			if (isBinding) {
				map.put("openid", preferences.getValue("uid"));
				map.put("logintype", preferences.getValue("logintype"));
				map.put("nickname", preferences.getValue("user_nick_name"));
			}
			
			ResultCallback callback = new ResultCallback() {
				@Override
				public void handleOkResult(JSONObject okObj) {
					try {
						Message msg = Message.obtain();
						msg.what = 1;
						
		                // sessionid, groupid and looknews are stored only when present and
		                // non-null. loginautokey and uid are required: if either is missing, the
		                // JSONException text becomes the failure toast.
		                if (!okObj.isNull("sessionid")) {
		                	preferences.putValue("userSessionID", okObj.getString("sessionid"));
		                }
		                
		                loginAutoKey = okObj.getString("loginautokey");
		                userId = okObj.getString("uid");
		                
		                if (!okObj.isNull("groupid")) {
		                	preferences.putValue("groupid", okObj.getString("groupid"));
		                }
		                
		                if (!okObj.isNull("looknews")) {
		                	preferences.putValue("can_look_news", okObj.getString("looknews"));
		                }
				
				        // Message 1 leads to onRegisterSuccess on the UI thread, with loginAutoKey
				        // and userId already set.
				        errorHandler.sendMessage(msg);
					} catch (JSONException e) {
						Message msg = Message.obtain();
						Bundle bundle = new Bundle();
						msg.what = 0;
						bundle.putString("errorStr", e.toString());
						msg.setData(bundle);
						errorHandler.sendMessage(msg);
					}
				}

				@Override
				public void handleTimeOut() {
					Message msg = Message.obtain();
					msg.what = 0;
					errorHandler.sendMessage(msg);
				}

				@Override
				public void handleUnknowResult(String errorStr) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					msg.what = 0;
					bundle.putString("errorStr", errorStr);
					msg.setData(bundle);
					errorHandler.sendMessage(msg);
				}

				@Override
				public void handleErrorStr(String errorStr) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					msg.what = 0;
					bundle.putString("errorStr", errorStr);
					msg.setData(bundle);
					errorHandler.sendMessage(msg);
				}
			};
			
			HttpHelper.postDefault(PhoneRegistSecond.this, map, 0, callback);
		}
	}

	/**
	 * Persists the new login state. The binding flow also performs the avatar transfer before the
	 * screen closes; otherwise the screen closes at once.
	 */
	public void onRegisterSuccess() {
		AppConstants.DEFAULT_CODE = "0";
		preferences.putValue("loginautokey", loginAutoKey);
		preferences.putValue("uid", userId);
		preferences.putValue("user_name", userName);
		preferences.putValue("lastLoginName", userName);
		preferences.putValue("lastLoginPhone", phone);
		preferences.putValue("phoneBindTipsNums", "0");
		preferences.putValue("bind_phone", "1");
		// The formatted time and the millisecond value come from the same Date, so the two stored
		// values describe one instant.
		SimpleDateFormat simpleDateFormat = AppUtils.withVancouverTimeZone(new SimpleDateFormat("yy-MM-dd HH:mm:ss"));
		Date date = new Date();
		String loginTime = simpleDateFormat.format(date);
		preferences.putValue("last_login_time", loginTime);
		preferences.putValue("last_login_time_millis", date.getTime() + "");
		preferences.putValue("logintype", "");
		TabMine.avatarLoaded = false;
		
		// mPushAgent has to be assigned before bindPushAlias, which calls it, and it is given the
		// uid rather than the username.
		mPushAgent = PushAgent.getInstance(PhoneRegistSecond.this);
		bindPushAlias(userId);
		
		// Finishes the login and first registration screens through their static instance
		// references when they exist.
		if (LoginAct.instance != null) {
			LoginAct.instance.finish();
		}
		
		if (PhoneRegistFirst.instance != null) {
			PhoneRegistFirst.instance.finish();
		}
		
		// Closes every BindingSkipAct, notifies BindingAct, and leaves the loading dialog up until
		// the avatar path finishes this screen.
		if (isBinding) {
			app37.finishActivitiesOfClass(BindingSkipAct.class);
			
			if (BindingAct.instance != null)
			{
				BindingAct.instance.onBindSuccess();
			}
			
			downloadAndUploadAvatar();
		} else {
			showToast("恭喜，注册成功");
			dismissLoading();
			finish();
		}
	}
	
	/**
	 * Does the download and file naming on a worker thread, then saves and uploads on the UI
	 * thread. With no stored avatar URL it finishes immediately.
	 */
	public final void downloadAndUploadAvatar() {
		final String avatarUrl = preferences.getValue("user_other_avatar");
		if (AppUtils.isNotBlank(avatarUrl)) {
			Thread myThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = downloadBitmap(avatarUrl);
	
					// The name is a 14-digit timestamp, so two runs in the same second share a
					// file, and saveBitmap deletes the earlier one first.
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date date = new Date(System.currentTimeMillis());
					String at = format.format(date);
					final String filepath = PicturePicker.getSaveDir()
							+ at + ".jpg";
	
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null bitmap from a failed download makes compress throw inside
							// saveBitmap, which returns false, so the screen finishes without
							// uploading.
							if (saveBitmap(bitmap, filepath)) {
								uploadAvatar(filepath);
							} else {
								showToast("恭喜，注册成功");
								dismissLoading();
								finish();
							}
						}
					});
				}
			});
			
			myThread.start();
		} else {
			showToast("恭喜，注册成功");
			dismissLoading();
			finish();
		}
	}
	
	/**
	 * Needs a session to upload. With a stored session it calls saveAvatar directly; otherwise it
	 * logs in automatically first, and only code 2 from that login continues to the upload.
	 */
	public void uploadAvatar(String filepath) {
		if (filepath == null) {
			showToast("恭喜，注册成功");
			dismissLoading();
			finish();
			
			return;
		}
		
		uploadFiles = new HashMap<String, File>();
		
		File file = new File(filepath);
		uploadFiles.put("uploadedfile", file);
		
		String sessionid = preferences.getValue("userSessionID");
    	if (AppUtils.isNotBlank(sessionid)) {
    		saveAvatar();
    	} else {
    		AppUtils.autoLogin(PhoneRegistSecond.this, new Handler() {
        		@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					switch (msg.what) {
						case 0:
						case 1:
							showToast("恭喜，注册成功");
						    dismissLoading();
						    finish();
							
							break;
						case 2:
							saveAvatar();
							break;	
						case 3:
							showToast("恭喜，注册成功");
						    dismissLoading();
						    finish();
							
							break;
					}
					
				}
        	});
    	}	
		
	}		

	// 保存图片到本地
	public final boolean saveBitmap(Bitmap bitmap, String filepath) {
		try {
			File file = new File(filepath);
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream out = new FileOutputStream(file);

			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics onResume and onPause are paired with the activity lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 下载图片
	 */
	public Bitmap downloadBitmap(String path) {
		Bitmap bitmap = null;
		URL url = null;
		try {
			url = new URL(path);
			InputStream is = url.openStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public void saveAvatar() {
		// This Handler is created while saveAvatar runs on the UI thread, so its handleMessage
		// runs there. It ignores the message code, so every outcome shows the success toast and
		// finishes.
		new Thread(new Runnable() { 
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					showToast("恭喜，注册成功");
					dismissLoading();
					finish();
				}
			};

			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("controlAction", "public/saveEditAvatar");
					map.put("os", "android");
					map.put("bigV", preferences.getValue("appVersion_big"));
					map.put("sessionid", preferences.getValue("userSessionID"));

					String result = PicUploader.postMultipart(ApiConstants.userToken, map,
							uploadFiles);
					// PicUploader reports failure with these marker strings instead of JSON.
					if (result.equals("TIMEOUTERROR") || result.equals("OTHERERROR")) {
						handler.sendEmptyMessage(-1);
						return;
					}

					JSONObject obj;
					try {
						obj = new JSONObject(result);
						String status = obj.getString("status");
						// avatar_url is stored only when the status is "ok"; other replies and
						// errors still close the screen.
						if (status.equals("ok")) {
							String avatarUrl = obj.getString("avatar");
							preferences.putValue("avatar_url", avatarUrl);
							handler.sendEmptyMessage(1);
						} else {
							Message msg = Message.obtain();
							Bundle bundle = new Bundle();
							bundle.putString("error", obj.get("errorStr").toString());
							msg.what = 0;
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				} catch (IOException e) {
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressLint("DefaultLocale")
	public boolean validateInput(String userName, String password, String confirmPassword) {

		if (userName.equals("")) {
			showToast("请输入用户名");
			userNameEdit.requestFocus();
		    return false;
		}
		
		Pattern pattern = Pattern.compile("^[0-9]*$");
		Matcher matcher = pattern.matcher(userName);
		if (matcher.matches()) {
			showToast("用户名不允许纯数字");
			userNameEdit.requestFocus();
			userNameEdit.setSelection(userNameEdit.getText().toString().length());
			return false;
		}
		
		if (password.equals("")) {
			showToast("请输入密码");
			passwordEdit.requestFocus();
		    return false;
		}
		
		pattern = Pattern.compile("^(.*[a-zA-Z])(.*[0-9])[a-zA-Z0-9].*$");

		// The length is counted in chars after trimming, so "ab1 " trims to "ab1" and fails.
		if (password.length() < 5) {
			showToast("密码最低5个字符");
			passwordEdit.requestFocus();
			passwordEdit.setSelection(passwordEdit.getText().toString().length());
		    return false;
		}
		
		if (!hasLetterAndDigit(password)) {
			showToast("密码必须包含字母，数字");
			passwordEdit.requestFocus();
			passwordEdit.setSelection(passwordEdit.getText().toString().length());
		    return false;
		}

		if (confirmPassword.equals("")) {
			showToast("请输入确认密码");
			confirmPasswordEdit.requestFocus();
		    return false;
		}
		
		if (!password.equals(confirmPassword)) {
			showToast("2次密码填写不一致。");
			confirmPasswordEdit.requestFocus();
			confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().toString().length());
		    return false;
		}
		
		if (!protocolAccepted) {
			showToast("请同意用户协议");
			
			return false;
		}

		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		isDestroyed = true;
	}

	/**
	 * Normalizes the name as the register button does, then skips blank or all-digit names, a
	 * no-network state and a check already in flight. It disables the field while the request
	 * runs, and each callback re-enables it.
	 */
	public final void checkUserName() {
		userName = userNameEdit.getText().toString().trim();
		userName = userName.replaceAll(" ", "");
		userNameEdit.setText(userName);
		
		if (AppUtils.isBlank(userName)) {
			return;
		}
		
		Pattern pattern = Pattern.compile("^[0-9]*$");
		Matcher matcher = pattern.matcher(userName);
		
		if (matcher.matches()) {
			showToast("用户名不允许纯数字");
			return;
		}
		
		if (!isLoggedIn()) {
			return;
		}
		
		if (isCheckingUserName) {
			return;
		}
		
		userNameEdit.setEnabled(false);
		isCheckingUserName = true;
	
		userNameStatusImage.setVisibility(View.GONE);
		userNameProgress.setVisibility(View.VISIBLE);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", userName);
		map.put("controlAction", "public/checkusername");
		
		ResultCallback callback = new ResultCallback() {
			@Override
			public void handleOkResult(JSONObject okObj) {
				if (isDestroyed) {
					return;
				}
				// A reply that arrives while the name field is focused again is dropped, so
				// validity is set only for a name the user has left.
				if (userNameEdit.hasFocus()) {
					return;
				}
				
				isCheckingUserName = false;
				userNameStatusImage.setVisibility(View.VISIBLE);
				userNameStatusImage.setBackgroundResource(R.drawable.pay_success_icon);
				userNameProgress.setVisibility(View.GONE);
				userNameValid = true;
				registerButton.setBackgroundResource(R.drawable.bg_btn_yellow_2);
			
				userNameEdit.setEnabled(true);
			}
			
			@Override
			public void handleErrorStr(String errorStr) {
				if (isDestroyed) {
					return;
				}
				
				isCheckingUserName = false;
				userNameStatusImage.setVisibility(View.GONE);
				userNameProgress.setVisibility(View.GONE);
				userNameEdit.setEnabled(true);
				
				showToast(errorStr);
				
				// The not-valid icon is shown only when the server error text matches this exact
				// string.
				if (errorStr.equals("该用户名已经存在")) {
					userNameStatusImage.setVisibility(View.VISIBLE);
					userNameStatusImage.setBackgroundResource(R.drawable.check_user_name_no_validate);
					userNameProgress.setVisibility(View.GONE);
				}	
			}
			
			@Override
			public void handleUnknowResult(String errorStr) {
				if (isDestroyed) {
					return;
				}
				
				isCheckingUserName = false;
				userNameStatusImage.setVisibility(View.GONE);
				userNameProgress.setVisibility(View.GONE);
				userNameEdit.setEnabled(true);
			}
			
			@Override
			public void handleTimeOut() {
				if (isDestroyed) {
					return;
				}
				
				isCheckingUserName = false;
				userNameStatusImage.setVisibility(View.GONE);
				userNameProgress.setVisibility(View.GONE);
				userNameEdit.setEnabled(true);
			}
		};
		
		HttpHelper.postDefault(PhoneRegistSecond.this, map, 0, callback);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Gaining focus invalidates the previous check and grays the button; losing focus starts a
		// new check.
		if (hasFocus) {
			userNameValid = false;
			userNameStatusImage.setVisibility(View.GONE);
			userNameProgress.setVisibility(View.GONE);
			registerButton.setBackgroundResource(R.drawable.bg_btn_gray_2);
		} else {
			checkUserName();
		}
	}
	
	/**
	 * Created as a field initializer during construction on the UI thread. Code 0 dismisses the
	 * loading dialog, clears isRegistering and shows errorStr or a generic text; code 1 completes
	 * the success path.
	 */
	@SuppressLint("HandlerLeak")
	public Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissLoading();
				isRegistering = false;
	
				String errorStr = msg.getData().getString("errorStr");

				if (errorStr != null) {
					showToast(errorStr);
				} else {
					showToast("请求失败，请稍后重试");
				}
				
				break;
			case 1:
				onRegisterSuccess();
				break;
			}
		}
	};
	
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(PhoneRegistSecond.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	/**
	 * Adds an alias only for a non-blank id; the callback only prints the result.
	 */
	public final void bindPushAlias(String userName) {
		if (AppUtils.isNotBlank(userName)) {
			mPushAgent.addAlias(userName, "selmevia", new UTrack.ICallBack() {
				@Override
				public void onMessage(boolean isSuccess, String message) {
					System.out.println("print info addAlias:" + isSuccess);
				}
			});
		}
	}

	// 用指定字符串替换路径中最后一个“/”
	public String replaceLastSlash(String path, String replacement) {
		StringBuffer buffer = new StringBuffer();
		int index = path.lastIndexOf("/");
		buffer.append(path);
		buffer.replace(index, index + 1, replacement);
		return buffer.toString();
	}

	/**
	 * Returns true as soon as both a digit and a letter have been seen; blank input returns false.
	 * Character.isDigit and Character.isLetter cover Unicode, so non-ASCII letters count. For
	 * example, "abc12" returns true at index 3.
	 */
	public final boolean hasLetterAndDigit(String s) {	
		if (AppUtils.isNotBlank(s)) {
			int sz = s.length();
	
			boolean hasLetter = false;
			boolean hasDigit = false;
			char ch;
	
			for (int i = 0; i < sz; i++) {
				ch = s.charAt(i);
				if (Character.isDigit(ch)) {
					hasDigit = true;
				} else if (Character.isLetter(ch)) {
					hasLetter = true;
				}
	
				if (hasDigit && hasLetter) {
					return true;
				}
			}
	
			return false;
		} else {
			return false;
		}
	}	
}

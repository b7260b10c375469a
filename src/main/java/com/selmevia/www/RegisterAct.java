/*
 * Runs the username registration screen, and its account-binding variant, from input to a
 * signed-in account. Losing focus on the username field triggers a server availability check. Once
 * both username and password are filled, a captcha is fetched in two steps: CaptchaTask gets the
 * session, the answer key and the image path, then CaptchaImageLoader downloads the image on a
 * worker thread. The register button checks the form locally, comparing the md5 of the typed
 * captcha with the server key, and then submits. On success the login data is saved, the push
 * alias is bound and earlier login screens are closed; when binding, an external avatar is synced
 * before the phone-binding dialog appears. Worker results reach the UI thread through Handlers,
 * and the captcha session and key fields are shared by CaptchaTask, CaptchaImageLoader and
 * validateForm.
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

import app.dialog.ConfirmDialog;

import model.ActivityHelper;

import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PicUploader;
import app.util.PicturePicker;
import app.util.PrefsStore;

import app.config2.ApiConstants;
import app.config2.AppConstants;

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

public class RegisterAct extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	public ImageView captchaImage;
	public EditText userNameEdit, passwordEdit, confirmPwdEdit, emailEdit, captchaEdit;
	public Button registerBtn;
	public MyApplication app4;
	public PrefsStore preferences;
	public CaptchaTask picTask;
	/**
	 * Set true in submitRegistration and cleared only by a failure message in registerHandler, so
	 * a second tap on the register button is ignored while a request is in flight.
	 */
	public boolean registering = false; // 正在注册中
	public RelativeLayout titleBarLeftLayout;
	public RelativeLayout titleBarRightLayout;
	public RelativeLayout checkboxLayout;
	public RelativeLayout yzmEditLayout;
	public ImageView checkboxImage;
	public TextView titleText;
	public TextView checkboxText;
	public TextView userProtocolText;
	public boolean protocolAccepted = true; // 是否已经同意用户协议
	public String fromPage = ""; // 从哪页来注册
	/**
	 * Static, so the value is shared across instances; onCreate resets it. CaptchaTask sets it,
	 * and captchaHandler clears it on failure (case 0) or when the image has loaded (case 2).
	 */
	public static boolean captchaRequesting = false; // 是否正在请求验证码
	/**
	 * Counts captcha images loaded within 10-second windows; when it reaches 3, the next refresh
	 * tap imposes a 10-second wait.
	 */
	public static int captchaRequestCount = 0;
	public long lastCaptchaTime = 0; // 上次请求验证码的时间
	/**
	 * Time in epoch milliseconds before which captcha refresh taps are refused; set from the
	 * server's fastCounterTime or by the local three-loads rule.
	 */
	public long fastClickDeadline;
	public boolean isBinding = false; // 是否是在绑定第三方页面跳转来的
	/**
	 * Only a successful checkUserName sets this true, and focusing the username field clears it;
	 * the register button does nothing while it is false.
	 */
	public boolean userNameAvailable = false; // 当前用户名是否已经通过验证，可以使用
	public boolean checkingUserName = false; // 正在验证用户名是否可用
	public ImageView userNameStatusIcon;// 用户名验证结果图标
	public ProgressBar userNameProgress; // 用户名验证中转菊花
	public String loginAutoKey, uid;
	public HashMap<String, File> uploadFiles;
	public String username, password, confirmPassword, email, captcha;
	public boolean destroyed = false;
	public Handler captchaHandler;
	public Thread picThread;
	/**
	 * The key from this screen's latest captcha response; onResume compares it with the shared
	 * "yzmMD5" preference to tell whether the stored captcha has been replaced.
	 */
	public String lastCaptchaMd5 = ""; // 最后一次请求验证码返回的md5
	public boolean captchaLoaded; // 验证码是否加载过
	/**
	 * captchaKey holds the md5 of the expected answer, and captchaPicUrl is appended to the image
	 * base URL in CaptchaImageLoader.
	 */
	public String captchaSessionId, captchaKey, captchaPicUrl; // 验证码对应的sessionId、md5 key 和图片地址
	public Md5Hasher md5Helper;
	public PushAgent pushAgent;
	/**
	 * Lets onResume skip the captcha freshness check on the resume that directly follows onCreate.
	 */
	public boolean firstResume = true;
	public TextView rightText;

	/**
	 * 用户名注册步骤对应的所有初始化
	 */
	public final void initUserNameStep() {
		titleText.setText("用户名注册");
		titleText.setVisibility(View.VISIBLE);
		titleBarRightLayout.setVisibility(View.INVISIBLE);
		String lastLoginName = preferences.getString("lastLoginName");
		// The last login name is prefilled only in binding mode, with the cursor placed at its
		// end.
		if (!lastLoginName.equals("") && isBinding) {
			userNameEdit.setText(lastLoginName);
			userNameEdit.setSelection(lastLoginName.length());
		}
		updateCheckbox();
	}

	/**
	 * Runs on the UI thread: what 0 ends a failed registration, showing the server error or a
	 * default text and re-enabling submission; what 1 continues to onRegisterSuccess.
	 */
	@SuppressLint("HandlerLeak")
	public Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissLoading();
				registering = false;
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

	/**
	 * 注册成功
	 */
	public void onRegisterSuccess() {
		// The credentials saved here come from the fields filled by RegisterTask's ok callback;
		// lastLoginName is what initUserNameStep prefills next time.
		AppConstants.DEFAULT_CODE = "0";
		preferences.putString("loginautokey", loginAutoKey);
		preferences.putString("uid", uid);
		preferences.putString("user_name", username);
		preferences.putString("lastLoginName", username);
		// 记录登录时间
		SimpleDateFormat sf = AppUtils.withVancouverTimeZone(new SimpleDateFormat("yy-MM-dd HH:mm:ss"));
		Date currentDate = new Date();
		String loginTimeStr = sf.format(currentDate);
		preferences.putString("last_login_time", loginTimeStr);
		preferences.putString("last_login_time_millis", currentDate.getTime() + "");
		preferences.putString("logintype", "");
		TabMine.avatarLoaded = false;
		// 友盟推送绑定别名为用户uid
		pushAgent = PushAgent.getInstance(RegisterAct.this);
		bindAlias(uid);

		// Login and the first phone-registration page are closed so that going back does not
		// return to them after the account exists.
		if (LoginAct.instance != null) {
			LoginAct.instance.finish();
		}
		// 关闭注册第一页
		if (PhoneRegistFirst.instance != null) {
			PhoneRegistFirst.instance.finish();
		}
		// In binding mode the success toast and dialog wait for the avatar sync; every branch of
		// fetchOtherAvatar, uploadAvatarFile and updateAvatar ends by showing them.
		if (isBinding) {
			// 如果是绑定，则关闭跳转页
			app4.finishActivitiesOfClass(BindingSkipAct.class);
			if (BindingAct.instance != null) {
				BindingAct.instance.onBindSuccess();
			}
			// 尝试同步头像到网站
			fetchOtherAvatar();
		} else {
			// 提示注册成功
			RegisterAct.this.showToast("恭喜，注册成功");
			dismissLoading();
			showBindDialog();
		}
	}

	public final void bindAlias(String uid) {
		// A blank uid skips alias binding; the callback only prints whether adding the alias
		// succeeded.
		if (AppUtils.isNotBlank(uid)) {
			pushAgent.addAlias(uid, "selmevia", new UTrack.ICallBack() {
				@Override
				public void onMessage(boolean isSuccess, String message) {
					System.out.println("print info addAlias:" + isSuccess);
				}
			});
		}
	}

	/**
	 * 如果是绑定，则尝试同步其他平台头像到网站
	 */
	public final void fetchOtherAvatar() {
		// With no stored external avatar URL, this finishes at once; otherwise the download runs
		// off the UI thread, and saving and uploading are posted back to it.
		final String avatar = preferences.getString("user_other_avatar");
		if (AppUtils.isNotBlank(avatar)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 下载图片
					final Bitmap bitmap = downloadBitmap(avatar);
					// 将图片保存到本地
					String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
					final String path = PicturePicker.getSaveDir() + fileName + ".jpg";
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A failed download gives a null bitmap, so compress throws inside
							// saveBitmap, the generic catch returns false, and the plain success
							// path runs.
							if (saveBitmap(bitmap, path)) {
								// 上传头像到用户图床
								RegisterAct.this.uploadAvatarFile(path);
							} else {
								RegisterAct.this.showToast("恭喜，注册成功");
								RegisterAct.this.dismissLoading();
								showBindDialog();
							}
						}
					});
				}
			}).start();
		} else {
			showToast("恭喜，注册成功");
			dismissLoading();
			showBindDialog();
		}
	}

	/**
	 * 下载网络图片
	 * 
	 * @param url
	 *            图片地址
	 * @return 图片, 失败时为null
	 */
	public Bitmap downloadBitmap(String url) {
		// Returns null for a malformed URL or an IO error; it is also null when BitmapFactory
		// cannot decode the stream.
		Bitmap bitmap = null;
		try {
			InputStream inputStream = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 将图片以JPEG保存到指定路径
	 * 
	 * @return 是否保存成功
	 */
	public final boolean saveBitmap(Bitmap bitmap, String path) {
		// Any existing file at the path is deleted first; the image is written as JPEG at quality
		// 90, and the stream is closed in finally even if compress throws.
		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream outStream = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
				outStream.flush();
			} finally {
				outStream.close();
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

	/**
	 * 提示绑定手机号
	 */
	public final void showBindDialog() {
		// The dialog cannot be dismissed by back or an outside tap, so the user must choose, and
		// both buttons finish this activity; the positive one first opens phone binding.
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("绑定手机号，送1金币");
		dialog.setNegativeButton("暂不绑定").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				RegisterAct.this.finish();
			}
		});
		dialog.setPositiveButton("立即绑定").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppUtils.startBindPhone(RegisterAct.this);
				RegisterAct.this.finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 上传头像到用户图床
	 * 
	 * @param path
	 */
	public void uploadAvatarFile(String path) {
		// The file goes under the multipart field "uploadedfile". Without a stored session,
		// autoLogin runs first: message 2 continues to the upload, while 0, 1 and 3 end with the
		// success message instead.
		if (path == null) {
			showToast("恭喜，注册成功");
			dismissLoading();
			showBindDialog();
			return;
		}
		uploadFiles = new HashMap<String, File>();
		File uploadFile = new File(path);
		uploadFiles.put("uploadedfile", uploadFile);
		if (AppUtils.isNotBlank(preferences.getString("userSessionID"))) {
			updateAvatar();
		} else {
			AppUtils.autoLogin(RegisterAct.this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
					case 1:
						showToast("恭喜，注册成功");
						dismissLoading();
						showBindDialog();
						break;
					case 2:
						updateAvatar();
						break;
					case 3:
						showToast("恭喜，注册成功");
						dismissLoading();
						showBindDialog();
						break;
					}
				}
			});
		}
	}

	/**
	 * 提交头像文件, 结束后提示注册成功
	 */
	public void updateAvatar() {
		// The Handler is created when the Runnable is constructed, on the calling UI thread, so
		// its messages run there. It ignores msg.what, so every upload outcome ends with the same
		// success toast and dialog.
		new Thread(new Runnable() {
			@SuppressLint("HandlerLeak")
			public Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					RegisterAct.this.showToast("恭喜，注册成功");
					RegisterAct.this.dismissLoading();
					showBindDialog();
				}
			};

			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("controlAction", "public/saveEditAvatar");
					map.put("os", "android");
					map.put("bigV", preferences.getString("appVersion_big"));
					map.put("sessionid", preferences.getString("userSessionID"));
					String result = PicUploader.postMultipart(ApiConstants.userToken, map, uploadFiles);
					// PicUploader reports transport failures as these two sentinel strings instead
					// of a JSON body; any other result is parsed, and "status" must equal "ok" for
					// the returned avatar URL to be saved.
					if (!result.equals("TIMEOUTERROR") && !result.equals("OTHERERROR")) {
						JSONObject json = new JSONObject(result);
						if (json.getString("status").equals("ok")) {
							String avatarUrl = json.getString("avatar");
							preferences.putString("avatar_url", avatarUrl);
							handler.sendEmptyMessage(1);
						} else {
							Message msg = Message.obtain();
							Bundle bundle = new Bundle();
							bundle.putString("error", json.get("errorStr").toString());
							msg.what = 0;
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 转换文件路径的最后一部分字符
	 * 
	 * @param path
	 *            旧路径
	 * @param newSegment
	 *            新Str
	 * @return 新路径
	 */
	public String replaceLastPathSegment(String path, String newSegment) {
		// Replaces the last "/" itself with newSegment. For example, "a/b/c.jpg" with "_x" gives
		// "a/b_xc.jpg". With no "/", lastIndex is -1 and replace throws
		// StringIndexOutOfBoundsException.
		StringBuffer stringBuffer = new StringBuffer();
		int lastIndex = path.lastIndexOf("/");
		stringBuffer.append(path);
		stringBuffer.replace(lastIndex, lastIndex + 1, newSegment);
		return stringBuffer.toString();
	}

	/**
	 * Unregisters this activity from the application's activity list and plays the slide-out
	 * animation on every close, including the finishes called from the dialog and from onClick.
	 */
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(RegisterAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * Checks run in a fixed order, and the first failure shows a toast, focuses the offending
	 * field, puts the cursor at its end and returns false. The caller passes trimmed values.
	 */
	@SuppressLint("DefaultLocale")
	public boolean validateForm(String username, String password, String pwd, String email, String yzm) {
		boolean ret = false;
		// 判空
		if (username.equals("")) {
			showToast("请输入用户名");
			userNameEdit.requestFocus();
			return false;
		} else {
			// The digits-only pattern also matches an empty string, which is why the empty check
			// comes first.
			Pattern pattern = Pattern.compile("^[0-9]*$");
			Matcher matcher = pattern.matcher(username);
			if (matcher.matches()) {
				showToast("用户名不允许纯数字");
				userNameEdit.requestFocus();
				userNameEdit.setSelection(userNameEdit.getText().toString().length());
				return false;
			}
		}
		// 判断email是否合法
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher matcher = pattern.matcher(email);
		if (!matcher.matches()) {
			showToast("请输入正确的电子邮件!   如：admin@admin.com");
			emailEdit.requestFocus();
			emailEdit.setSelection(emailEdit.getText().toString().length());
			return false;
		}
		if (password.equals("")) {
			showToast("请输入密码");
			passwordEdit.requestFocus();
			return false;
		}
		Pattern pattern2 = Pattern.compile("^(.*[a-zA-Z])(.*[0-9])[a-zA-Z0-9].*$");
		// The length is checked before composition. For example, "abc1" fails on length, "abcde"
		// fails for lacking a digit, and "abc12" passes.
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
		if (pwd.equals("")) {
			showToast("请输入确认密码");
			confirmPwdEdit.requestFocus();
			return false;
		}
		// 判断密码和重复密码是否一样
		if (!password.equals(pwd)) {
			showToast("2次密码填写不一致。");
			confirmPwdEdit.requestFocus();
			confirmPwdEdit.setSelection(confirmPwdEdit.getText().toString().length());
			return false;
		}
		// 判断验证码格式是否正确（4位）
		pattern = Pattern.compile("^[0-9a-zA-Z]{4}$");
		matcher = pattern.matcher(yzm);
		if (!matcher.matches()) {
			showToast("验证码格式不正确。");
			captchaEdit.requestFocus();
			captchaEdit.setSelection(captchaEdit.getText().toString().length());
			return false;
		}
		// 判断验证码是否正确
		String md5 = md5Helper.md5(yzm.toLowerCase(), 32);
		if (!md5.equals(captchaKey)) {
			showToast("验证码输入错误。");
			captchaEdit.requestFocus();
			captchaEdit.setSelection(captchaEdit.getText().toString().length());
			return false;
		}
		// The protocol checkbox is checked last, so field errors are reported before it.
		if (!protocolAccepted) {
			showToast("请同意用户协议");
			return false;
		}
		ret = true;
		return ret;
	}

	/**
	 * Uses Character.isDigit and isLetter, so non-ASCII letters and digits count too; a blank
	 * string returns false, and the loop stops as soon as both kinds are seen. For example, "a1"
	 * returns true and "12345" returns false.
	 */
	public final boolean hasLetterAndDigit(String str) {
		boolean hasLetter = false;
		boolean hasDigit = false;
		if (AppUtils.isNotBlank(str)) {
			int length = str.length();
			for (int i = 0; i < length; i++) {
				if (Character.isDigit(str.charAt(i))) {
					hasDigit = true;
				} else if (Character.isLetter(str.charAt(i))) {
					hasLetter = true;
				}
				if (hasDigit && hasLetter) {
					break;
				}
			}
		}
		return hasLetter && hasDigit;
	}

	/**
	 * 验证码请求
	 */
	public class CaptchaTask {

		/**
		 * 请求验证码
		 */
		public void requestCaptcha() {
			// The static flag drops overlapping requests; it is released only through
			// captchaHandler, on failure or once the image has loaded.
			if (captchaRequesting) {
				return;
			} else {
				captchaRequesting = true;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			// 验证码的sessionID用单独的变量保存
			if (captchaSessionId != null && !captchaSessionId.equals("")) {
				map.put("sessionid", captchaSessionId);
			}
			map.put("controlAction", "public/yzm");
			HttpHelper.postDefaultLegacy(RegisterAct.this, map, 0, new ApiCallback() {

				@Override
				public void handleUnknowResult(String response) {
					Message msg = Message.obtain();
					msg.what = 0;
					captchaHandler.sendMessage(msg);
				}

				@Override
				public void handleTimeOut() {
					Message msg = Message.obtain();
					msg.what = 0;
					captchaHandler.sendMessage(msg);
				}

				@Override
				public void handleOkResult(JSONObject json) {
					try {
						Message msg = Message.obtain();
						msg.what = 1;
						// The session id is also stored as "userSessionID", which
						// submitRegistration sends, and the key is stored as "yzmMD5" for
						// onResume's comparison; message 1 then starts the image download.
						captchaSessionId = json.getString("sessionid");
						preferences.putString("userSessionID", json.getString("sessionid"));
						captchaKey = json.getString("key");
						lastCaptchaMd5 = captchaKey;
						preferences.putString("yzmMD5", captchaKey);
						captchaPicUrl = json.getString("pic");
						captchaHandler.sendMessage(msg);
					} catch (JSONException e) {
						captchaHandler.sendEmptyMessage(0);
					}
				}

				@Override
				public void handleErrorResult(JSONObject json) {
					try {
						Message msg = Message.obtain();
						Bundle bundle = new Bundle();
						String error = json.optString("errorStr", null);
						bundle.putString("errorStr", error);
						// 请求太快后的冷却时间
						bundle.putInt("fastCounterTime", json.optInt("fastCounterTime"));
						msg.setData(bundle);
						msg.what = 0;
						captchaHandler.sendMessage(msg);
						// The session id is stored after the failure message is sent; if the
						// response has no sessionid, getString throws and the exception is
						// swallowed.
						preferences.putString("userSessionID", json.getString("sessionid"));
					} catch (JSONException e) {
					}
				}
			});
		}
	}

	/**
	 * 注册任务
	 */
	public class RegisterTask {
		/**
		 * Sends the session id stored by the last captcha response. In binding mode the stored
		 * external uid, login type and nickname go along, so the new account is linked to them.
		 */
		public void submitRegistration() {
			registering = true;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("controlAction", "public/regist");
			map.put("username", username);
			map.put("userpwd", password);
			map.put("re_userpwd", confirmPassword);
			map.put("email", email);
			map.put("yzm", captcha);
			map.put("sessionid", preferences.getString("userSessionID"));
			if (isBinding) {
				map.put("openid", preferences.getString("uid"));
				map.put("logintype", preferences.getString("logintype"));
				map.put("nickname", preferences.getString("user_nick_name"));
			}
			HttpHelper.postDefault(RegisterAct.this, map, 0, new ResultCallback() {

				@Override
				public void handleUnknowResult(String response) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					msg.what = 0;
					bundle.putString("errorStr", response);
					msg.setData(bundle);
					registerHandler.sendMessage(msg);
				}

				@Override
				public void handleTimeOut() {
					Message msg = Message.obtain();
					msg.what = 0;
					registerHandler.sendMessage(msg);
				}

				@Override
				public void handleOkResult(JSONObject json) {
					try {
						Message msg = Message.obtain();
						msg.what = 1;
						// sessionid, groupid and looknews are read only when present, while
						// loginautokey and uid are required before the success message is sent.
						if (json.isNull("sessionid") == false) {
							preferences.putString("userSessionID", json.getString("sessionid"));
						}
						loginAutoKey = json.getString("loginautokey");
						uid = json.getString("uid");
						if (json.isNull("groupid") == false) {
							String groupid = json.getString("groupid");
							preferences.putString("groupid", groupid);
						}
						if (json.isNull("looknews") == false) {
							preferences.putString("can_look_news", json.getString("looknews"));
						}
						registerHandler.sendMessage(msg);
					} catch (JSONException e) {
					}
				}

				@Override
				public void handleErrorStr(String errorStr) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					msg.what = 0;
					bundle.putString("errorStr", errorStr);
					msg.setData(bundle);
					registerHandler.sendMessage(msg);
				}

			});

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_register_new);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		// 初始化沉浸式
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		activityHelper.setStatusColor("#f8f8f8");
		initImmersionBar(activityHelper);

		// The static captcha counters are reset so that a new screen does not inherit a previous
		// instance's rate limiting.
		this.isBinding = false;
		firstResume = true;
		captchaRequesting = false;
		captchaRequestCount = 0;
		lastCaptchaTime = 0;
		app4 = MyApplication.getInstance();
		app4.addActivity(this);
		preferences = new PrefsStore(this);
		this.fromPage = this.getIntent().getStringExtra("from");
		this.isBinding = this.getIntent().getBooleanExtra("isBinding", false);
		protocolAccepted = true;
		// 初始化控件
		initViews();
		initUserNameStep();

		md5Helper = new Md5Hasher();
		if (captchaHandler == null) {
			// Handles captcha steps on the UI thread. Case 0 also clears captchaLoaded so that a
			// later focus change can retry. For example, a server fastCounterTime of 30 blocks
			// refresh taps until now plus 30000 ms.
			captchaHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0: // 请求失败
						captchaRequesting = false;
						captchaLoaded = false;
						String errorStr = msg.getData().getString("errorStr");
						// 特快模式的话等待x秒
						int fastCounterTime = msg.getData().getInt("fastCounterTime");
						if (errorStr != null) {
							showToast(errorStr);
						} else {
							showToast("验证码请求失败，请稍后重试");
						}
						// 防暴力点击时间限制
						if (fastCounterTime > 0) {
							fastClickDeadline = System.currentTimeMillis() + fastCounterTime * 1000;
						}
						captchaImage.setImageResource(R.drawable.pic_yzm_fail);
						break;
					case 1: // 请求返回成功，开启验证码图片线程
						picThread = new Thread(new CaptchaImageLoader());
						picThread.start();
						break;
					case 2: // 验证码图片加载成功
						captchaRequesting = false;
						long currentTime = System.currentTimeMillis();
						// 距上次加载超过10秒则重置计数
						if (currentTime - lastCaptchaTime > 10000L) {
							captchaRequestCount = 0;
						}
						lastCaptchaTime = System.currentTimeMillis();
						captchaRequestCount++;
						byte[] picData = (byte[]) msg.obj;
						Bitmap c = BitmapFactory.decodeByteArray(picData, 0, picData.length);
						captchaImage.setImageBitmap(c);
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
	}

	/**
	 * Binds the layout's views and routes clicks and focus changes to this activity; the username
	 * status icon and spinner start hidden until a check runs.
	 */
	public final void initViews() {
		/* 标题栏左右按钮和标题栏 */
		titleBarLeftLayout = (RelativeLayout) this.findViewById(R.id.btn_left);
		titleBarLeftLayout.setOnClickListener(this);
		titleBarRightLayout = (RelativeLayout) this.findViewById(R.id.btn_right);
		titleBarRightLayout.setOnClickListener(this);
		rightText = (TextView) this.findViewById(R.id.tv_right);
		rightText.setText("登录");
		titleText = (TextView) this.findViewById(R.id.tv_title);
		captchaImage = (ImageView) this.findViewById(R.id.codeimg);
		captchaImage.setOnClickListener(this);
		registerBtn = (Button) this.findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
		userNameEdit = (EditText) this.findViewById(R.id.user_name);
		passwordEdit = (EditText) this.findViewById(R.id.password);
		confirmPwdEdit = (EditText) this.findViewById(R.id.confirm_pwd);
		emailEdit = (EditText) this.findViewById(R.id.email);
		captchaEdit = (EditText) this.findViewById(R.id.yzmEdt);
		yzmEditLayout = (RelativeLayout) this.findViewById(R.id.yzmEditLayout);
		userNameEdit.setOnFocusChangeListener(this);
		passwordEdit.setOnFocusChangeListener(this);
		confirmPwdEdit.setOnFocusChangeListener(this);
		emailEdit.setOnFocusChangeListener(this);
		captchaEdit.setOnFocusChangeListener(this);
		/* 用户协议及勾选 */
		userProtocolText = (TextView) this.findViewById(R.id.tv_user_protocol);
		userProtocolText.setOnClickListener(this);
		checkboxLayout = (RelativeLayout) this.findViewById(R.id.rl_checkbox);
		checkboxLayout.setOnClickListener(this);
		checkboxImage = (ImageView) this.findViewById(R.id.img_checkbox);
		checkboxText = (TextView) this.findViewById(R.id.tv_checkbox);
		checkboxText.setOnClickListener(this);

		userNameStatusIcon = (ImageView) this.findViewById(R.id.img_user_name_status);
		userNameStatusIcon.setVisibility(View.GONE);

		userNameProgress = (ProgressBar) this.findViewById(R.id.user_name_progressbar);
		userNameProgress.setVisibility(View.GONE);
	}

	/**
	 * Focusing the username invalidates any earlier check and greys the register button; leaving
	 * it starts checkUserName. After that, any watched field gaining focus loads the captcha once,
	 * when username and password are both non-blank.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.user_name:
			if (hasFocus) {
				this.userNameAvailable = false;
				this.userNameStatusIcon.setVisibility(View.GONE);
				this.userNameProgress.setVisibility(View.GONE);
				registerBtn.setBackgroundResource(R.drawable.bg_btn_gray_2);
			} else {
				// 请求用户名检测接口
				checkUserName();
			}
			break;
		}

		// 用户名和密码都已填写时加载验证码
		if (v.hasFocus()) {
			String u = userNameEdit.getText().toString().trim();
			String p = passwordEdit.getText().toString().trim();
			if (!u.equals("") && !p.equals("")) {
				if (!captchaLoaded) {
					captchaLoaded = true;
					yzmEditLayout.setVisibility(View.VISIBLE);
					captchaImage.setVisibility(View.VISIBLE);
					captchaImage.setImageResource(R.drawable.pic_loading_yzm);
					picTask = new CaptchaTask();
					picTask.requestCaptcha();
				}
			}
		}
	}

	/**
	 * 检测用户名是否可用
	 */
	public final void checkUserName() {
		// 验证输入的用户名
		this.username = this.userNameEdit.getText().toString().trim();
		// Removes every space, not only the ends, and writes the result back to the field. It
		// returns early for a blank name, an all-digit name, no network, or a check already
		// running.
		String newStr2 = this.username.replaceAll(" ", "");
		this.username = newStr2;
		userNameEdit.setText(newStr2);
		if (AppUtils.isBlank(this.username)) {
			return;
		}
		Pattern pattern = Pattern.compile("^[0-9]*$");
		Matcher matcher = pattern.matcher(username);
		if (matcher.matches()) {
			showToast("用户名不允许纯数字");
			return;
		}
		if (!isNetworkAvailable()) {
			return;
		}
		if (this.checkingUserName) {
			return;
		}
		// The field stays disabled until a callback answers, so the name cannot change while it is
		// being checked.
		this.userNameEdit.setEnabled(false);
		this.checkingUserName = true;
		userNameStatusIcon.setVisibility(View.GONE);
		this.userNameProgress.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", this.username);
		map.put("controlAction", "public/checkusername");
		HttpHelper.postDefault(RegisterAct.this, map, 0, new ResultCallback() {
			@Override
			public void handleUnknowResult(String response) {
				if (destroyed) {
					// activity被销毁后不再操作控件
					return;
				}
				checkingUserName = false;
				userNameStatusIcon.setVisibility(View.GONE);
				userNameProgress.setVisibility(View.GONE);
				userNameEdit.setEnabled(true);
			}

			@Override
			public void handleTimeOut() {
				if (destroyed) {
					// activity被销毁后不再操作控件
					return;
				}
				checkingUserName = false;
				userNameStatusIcon.setVisibility(View.GONE);
				userNameProgress.setVisibility(View.GONE);
				userNameEdit.setEnabled(true);
			}

			@Override
			public void handleOkResult(JSONObject json) {
				if (destroyed) {
					// activity被销毁后不再操作控件
					return;
				}
				// A result is dropped if the user has refocused the field, since focusing already
				// reset the availability state.
				if (userNameEdit.hasFocus()) {
					// 防止异步执行结束时, 用户的输入状态发生变化
					return;
				}
				checkingUserName = false;
				userNameStatusIcon.setVisibility(View.VISIBLE);
				userNameStatusIcon.setBackgroundResource(R.drawable.pay_success_icon);
				userNameProgress.setVisibility(View.GONE);
				userNameAvailable = true;
				registerBtn.setBackgroundResource(R.drawable.bg_btn_yellow_2);
				userNameEdit.setEnabled(true);
			}

			@Override
			public void handleErrorStr(String msg) {
				if (destroyed) {
					// activity被销毁后不再操作控件
					return;
				}
				checkingUserName = false;
				userNameStatusIcon.setVisibility(View.GONE);
				userNameProgress.setVisibility(View.GONE);
				userNameEdit.setEnabled(true);
				RegisterAct.this.showToast(msg);
				// Only this exact server message gets the "taken" icon; other errors just hide the
				// indicators and show the toast.
				if (msg.equals("该用户名已经存在")) {
					userNameStatusIcon.setVisibility(View.VISIBLE);
					userNameStatusIcon.setBackgroundResource(R.drawable.check_user_name_no_validate);
					userNameProgress.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Because the session id and captcha key live in shared preferences, a captcha requested
	 * elsewhere can replace them. If the stored key no longer matches this screen's last key while
	 * the captcha is visible, a new captcha is fetched.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (savedState != null) {
			// 已保存实例状态时直接返回
			return;
		}
		if (!firstResume) {
			if (yzmEditLayout.getVisibility() == View.VISIBLE && !captchaRequesting) { // 验证码可见且未在请求中
				if (!preferences.getString("yzmMD5").equals(lastCaptchaMd5)) { // 保存的验证码与当前验证码不一致则重新请求
					captchaImage.setImageResource(R.drawable.pic_loading_yzm);
					picTask = new CaptchaTask();
					picTask.requestCaptcha();
				}
			}
		} else {
			firstResume = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Downloads the image at the base URL plus captchaPicUrl, so it must run only after
	 * CaptchaTask's ok result. It uses 10-second connect and read timeouts and reads in 4 KB
	 * chunks.
	 */
	public class CaptchaImageLoader implements Runnable {
		@Override
		public void run() {
			String errorStr = "TIMEOUTERROR";
			String urlString = ApiConstants.verifyCodeImageUrl + captchaPicUrl;
			HttpURLConnection conn = null;
			try {
				@SuppressWarnings("resource")
				URL url = new URL(urlString);
				InputStream inStream;
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				// 设置连接超时为10秒
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.connect();
				int nResponse = conn.getResponseCode();
				Message msg = Message.obtain();
				if (nResponse == HttpURLConnection.HTTP_OK) {
					inStream = conn.getInputStream();
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int bytesRead = -1;
					while ((bytesRead = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, bytesRead);
					}
					inStream.close();
					byte[] picData = outStream.toByteArray();
					msg.obj = picData;
					msg.what = 2;
					captchaHandler.sendMessage(msg);
					// The marker is cleared only after the image message is sent, so a non-200
					// status or any exception leads to failure message 0 below.
					errorStr = "";
				}
			} catch (Exception e) {
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			if (!errorStr.equals("")) {
				Message msg = Message.obtain();
				msg.what = 0;
				captchaHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		// Closes this screen and opens login with FLAG_ACTIVITY_CLEAR_TOP, which reuses an
		// existing login instance in the task.
		case R.id.btn_right:
			this.finish();
			Intent itRegist = new Intent();
			itRegist.setClass(this, LoginAct.class);
			itRegist.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(itRegist);
			break;
		// 点击验证码图片刷新验证码
		case R.id.codeimg:
			if (!isNetworkAvailable()) {
				this.showNoNetworkTip();
				return;
			}
			if (captchaRequesting) {
				return;
			}
			// For example, if the deadline is now plus 10000 ms and the user taps 2500 ms later,
			// the remaining 7.5 s rounds up to 8; once the deadline has passed, the value is zero
			// or negative and the refresh proceeds.
			if (captchaRequestCount >= 3) {
				fastClickDeadline = System.currentTimeMillis() + 10000L;
				captchaRequestCount = 0;
			}
			long now = System.currentTimeMillis();
			int remainSeconds = (int) Math.ceil((fastClickDeadline - now) / 1000.0);
			if (remainSeconds > 0) {
				showToast("速度过快，" + remainSeconds + "秒后重试");
				return;
			} else {
				// The old answer is cleared because it belongs to the captcha being replaced.
				captchaEdit.setText("");
				captchaEdit.requestFocus();
				captchaImage.setImageResource(R.drawable.pic_loading_yzm);
				picTask = new CaptchaTask();
				picTask.requestCaptcha();
			}
			break;
		case R.id.register_btn:
			if (!isNetworkAvailable()) {
				this.showNoNetworkTip();
				return;
			}
			// 验证输入的用户名
			this.username = this.userNameEdit.getText().toString().trim();
			String newStr2 = this.username.replaceAll(" ", "");
			this.username = newStr2;
			userNameEdit.setText(newStr2);
			if (AppUtils.isNotBlank(this.username)) {
				Pattern pattern = Pattern.compile("^[0-9]*$");
				Matcher matcher = pattern.matcher(username);
				if (matcher.matches()) {
					showToast("用户名不允许纯数字");
					userNameEdit.requestFocus();
					userNameEdit.setSelection(userNameEdit.getText().toString().length());
					return;
				}
			}
			// Moving focus to email blurs the username field, which starts checkUserName; the tap
			// is ended here, so the user taps again once the check has passed.
			if (userNameEdit.hasFocus() && AppUtils.isNotBlank(this.username)) {
				// 防止手动点击注册按钮时先失去焦点触发检验, 然后注册时用户名还没检测完
				emailEdit.requestFocus();
				emailEdit.setSelection(emailEdit.getText().toString().length());
				return;
			}
			if (!this.userNameAvailable) {// 检验用户名是否合法(可用),如果可用,注册按钮才会设为黄色
				return;
			}
			// 验证输入的密码
			this.password = this.passwordEdit.getText().toString().trim();
			// 验证确认密码和email
			this.confirmPassword = this.confirmPwdEdit.getText().toString().trim();
			this.email = this.emailEdit.getText().toString().trim();
			// 验证验证码
			this.captcha = this.captchaEdit.getText().toString().trim();
			if (!this.validateForm(username, password, confirmPassword, email, captcha)) {
				return;
			}

			// This runs after validation, so a tap while a submission is pending can still show
			// validation toasts but never sends a second request.
			if (registering) {
				// 屏蔽同时点击注册按钮
				return;
			}
			// 收起键盘
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (m.isActive()) {
				m.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);
			}

			this.showLoading2("正在注册...");
			RegisterTask registerTask = new RegisterTask();
			registerTask.submitRegistration();
			break;
		case R.id.tv_user_protocol: // 查看用户协议
			if (!isNetworkAvailable()) {
				this.showNoNetworkTip();
				return;
			}
			Intent it = new Intent();
			it.setClass(this, WebviewAct.class);
			Bundle data = new Bundle();
			data.putString("title", "用户协议");
			data.putString("url", AppConstants.POLICY_PAGE_URL);
			it.putExtras(data);
			startActivity(it);
			break;
		case R.id.rl_checkbox:
		case R.id.tv_checkbox: // 同意用户协议勾选框
			// Flips the acceptance flag and redraws the checkbox; validateForm refuses to submit
			// while it is false.
			if (protocolAccepted) {
				protocolAccepted = false;
			} else {
				protocolAccepted = true;
			}
			updateCheckbox();
			break;
		}
	}

	/**
	 * Draws the checkbox from protocolAccepted; called after the initial setup and after every
	 * toggle.
	 */
	public final void updateCheckbox() {
		if (protocolAccepted) {
			checkboxImage.setBackgroundResource(R.drawable.checkbox_checked);
		} else {
			checkboxImage.setBackgroundResource(R.drawable.checkbox_unchecked);
		}
	}

	/**
	 * Sets the flag that the username-check callbacks test, so they do not touch views after
	 * destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

}

/*
 * Fetches a captcha picture for one of several screens in two steps. requestCaptcha posts the
 * public/yzm action with the session id; on success the handler starts an ImageFetchTask thread
 * that downloads the picture and hands its bytes and key to the CaptchaCallback. The login, email
 * and SMS-dialog scenes each use a static busy flag on their screen class, set before the request
 * and cleared when the handler sees a failure (what 0) or the finished image (what 2). The
 * returned session id and key are also saved in PrefsStore.
 */
package app.captcha;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.config2.ApiConstants;
import app.dialog.SmsCodeDialog;
import callback.ApiCallback;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;

import com.config.MyApplication;
import com.selmevia.www.EmailFindPwdFirst;
import com.selmevia.www.LoginAct;
import com.selmevia.www.PhoneFindPwdFirst;
import com.selmevia.www.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaLoader {
	/**
	 * Scene names are compared with equals throughout to choose which screen's static flags, lock
	 * times and views are touched.
	 */
	public static final String SCENE_LOGIN = "login";
	public static final String SCENE_PHONE_REGIST = "phone_regist_first";
	public static final String SCENE_PHONE_BINDING = "phone_binding";
	public static final String SCENE_PHONE_FINDPWD = "phone_findpwd_first";
	public static final String SCENE_EMAIL_FINDPWD = "email_findpwd_first";
	public static final String SCENE_SMS_DIALOG = "sms_dialog";
	
	public PrefsStore prefs;
	public Activity activity;
	public String sessionId;
	public boolean loading = false;
	
	/**
	 * Path returned as "pic" by the request; ImageFetchTask appends it to
	 * ApiConstants.verifyCodeImageUrl.
	 */
	public String picUrl;
	/**
	 * Set from the response in handleOkResult and passed to the callback together with the image
	 * bytes in case 2.
	 */
	public String key;
	public String scene = SCENE_LOGIN;
	public CaptchaCallback callback;
	
	public MyApplication app;
	
	/**
	 * The activity itself is cast to CaptchaCallback, so an activity that does not implement it
	 * makes this constructor throw ClassCastException.
	 */
	public CaptchaLoader(Activity activy, String sessionId, String scene){
		this.scene = scene;
		this.prefs = new PrefsStore(activy);
		this.activity = activy;
		this.sessionId = sessionId;
		this.callback = (CaptchaCallback) activy;
		app = MyApplication.getInstance();
	}
	
	public void requestCaptcha(){
		// Skip if a captcha request for this scene is already running
		if (scene.equals(SCENE_LOGIN)){
			if (LoginAct.captchaDisabled){
				return;
			}
		}else if (scene.equals(SCENE_PHONE_REGIST)||scene.equals(SCENE_PHONE_BINDING)||scene.equals(SCENE_PHONE_FINDPWD)){
		}else if (scene.equals(SCENE_EMAIL_FINDPWD)){
			if (EmailFindPwdFirst.captchaBusy){
				return;
			}
		}else if (scene.equals(SCENE_SMS_DIALOG)){
			if (SmsCodeDialog.captchaDisabled){
				return;
			}			
		}
		// The flag is raised before the network call so a second call returns early until the
		// handler lowers it again.
		if (scene.equals(SCENE_LOGIN)){
			LoginAct.captchaDisabled = true;
		}else if (scene.equals(SCENE_PHONE_REGIST)||scene.equals(SCENE_PHONE_BINDING)||scene.equals(SCENE_PHONE_FINDPWD)){
		}else if (scene.equals(SCENE_EMAIL_FINDPWD)){
			EmailFindPwdFirst.captchaBusy = true;
		}else if (scene.equals(SCENE_SMS_DIALOG)){
			SmsCodeDialog.captchaDisabled = true;
		}
		HashMap<String, String>  params = new HashMap<String, String>();
		params.put("sessionid", this.sessionId);
		params.put("controlAction", "public/yzm");
		HttpHelper.postDefaultLegacy(this.activity, params, 0, new ApiCallback() {

			@Override
			public void handleErrorResult(JSONObject responseObj) {
				try {					
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					// If errorStr or sessionid is missing, getString throws and a bare failure
					// message is sent.
					data.putString("errorStr", responseObj.getString("errorStr"));
					// optInt gives 0 when the field is absent, which the handler treats as no
					// lockout.
					data.putInt("fastCounterTime", responseObj.optInt("fastCounterTime"));
					prefs.putString("userSessionID", responseObj.getString("sessionid"));
					msg.setData(data);
					msg.what = 0;				
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					Message failMsg = Message.obtain();
					failMsg.what = 0;
					handler.sendMessage(failMsg);
				}
			}

			@Override
			public void handleOkResult(JSONObject responseObj) {
				try{
					Message msg = Message.obtain();
					msg.what = 1;
					// The session id is stored before the key is read, so it is kept even if "key"
					// or "pic" is missing and the catch reports a failure.
					prefs.putString("userSessionID", responseObj.getString("sessionid"));
					key = responseObj.getString("key");
					if (scene.equals(SCENE_LOGIN)){
						LoginAct loginAct = LoginAct.instance;
						if (loginAct!=null){
							loginAct.lastYzmMd5 = key;
						}
					}else if (scene.equals(SCENE_EMAIL_FINDPWD)){
						EmailFindPwdFirst eInst = EmailFindPwdFirst.activeInstance;
						if (eInst!=null){
							eInst.cachedYzmMd5 = key;
						}
					}else if (scene.equals(SCENE_PHONE_BINDING)||scene.equals(SCENE_PHONE_FINDPWD)||scene.equals(SCENE_PHONE_REGIST)){
					}else if (scene.equals(SCENE_SMS_DIALOG)){
						SmsCodeDialog sms = SmsCodeDialog.instance;
						if (sms!=null){
							sms.prefix = key;
						}
					}					
					// Also stored in prefs as yzmMD5, next to the copy kept on the active screen
					// instance.
					prefs.putString("yzmMD5", key);
					picUrl = responseObj.getString("pic");					
					// what 1 makes the handler start the image download, so the busy flag stays
					// raised until that finishes.
					handler.sendMessage(msg);
				}catch(JSONException e){
					e.printStackTrace();
					Message failMsg = Message.obtain();
					failMsg.what = 0;
					handler.sendMessage(failMsg);
				}
			
			}

			@Override
			public void handleTimeOut() {
				// Timeout and unknown results carry no Bundle data, so the handler falls back to
				// the generic failure toast.
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void handleUnknowResult(String result) {
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
	}
	
	@SuppressLint("HandlerLeak")  
	public Handler handler = new Handler(){	
		public Thread fetchThread;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 0:
				if (scene.equals(SCENE_LOGIN)){
					LoginAct.captchaDisabled = false;
				}else if (scene.equals(SCENE_PHONE_REGIST)||scene.equals(SCENE_PHONE_BINDING)||scene.equals(SCENE_PHONE_FINDPWD)){
				}else if (scene.equals(SCENE_EMAIL_FINDPWD)){
					EmailFindPwdFirst.captchaBusy = false;
				}else if (scene.equals(SCENE_SMS_DIALOG)){
					SmsCodeDialog.captchaDisabled = false;
				}
				// Failures sent from the fetch thread or the catch blocks carry an empty Bundle,
				// so errorStr is null and fastCounterTime is 0.
				String errorStr = msg.getData().getString("errorStr");
				int fastCounterTime = msg.getData().getInt("fastCounterTime");
				if (errorStr!=null){
					ToastUtil.show(activity, errorStr);
				}else{
					ToastUtil.show(activity, "验证码请求失败，请稍后重试");
				}
				if (fastCounterTime > 0){
					if (scene.equals(SCENE_LOGIN)){
						// The server's seconds become an absolute time: fastCounterTime 30 with
						// now at 1,000,000 ms gives 1,030,000.
						LoginAct.captchaLockUntil = fastCounterTime * 1000 +System.currentTimeMillis();
					}else if (scene.equals(SCENE_PHONE_REGIST)||scene.equals(SCENE_PHONE_BINDING)||scene.equals(SCENE_PHONE_FINDPWD)){
					}else if (scene.equals(SCENE_EMAIL_FINDPWD)){
						EmailFindPwdFirst.captchaBlockUntil = fastCounterTime * 1000 +System.currentTimeMillis();
					}else if (scene.equals(SCENE_SMS_DIALOG)){
						SmsCodeDialog.cooldownUntil = fastCounterTime * 1000 +System.currentTimeMillis();
					}
				}
				// On any failure the scene's captcha view shows the fail drawable instead of a
				// stale picture.
				if (scene.equals(SCENE_LOGIN)){
					LoginAct loginAct = LoginAct.instance;
					if (loginAct !=null){
						loginAct.codeImage.setImageResource(R.drawable.pic_yzm_fail);
					}
				}else if (scene.equals(SCENE_PHONE_REGIST)||scene.equals(SCENE_PHONE_BINDING)){

				}else if (scene.equals(SCENE_PHONE_FINDPWD)){
					PhoneFindPwdFirst phonePwd = PhoneFindPwdFirst.current;
				}else if (scene.equals(SCENE_EMAIL_FINDPWD)){
					EmailFindPwdFirst eInst = EmailFindPwdFirst.activeInstance;
					if (eInst!=null){
						eInst.captchaImage.setImageResource(R.drawable.pic_yzm_fail);
					}
				}else if (scene.equals(SCENE_SMS_DIALOG)){
					SmsCodeDialog sms = SmsCodeDialog.instance;
					if (sms!=null){
						sms.codeImage.setImageResource(R.drawable.pic_yzm_fail);
					}
				}				
				break;
			// Only here and in case 0 are the busy flags lowered, ending the cycle started in
			// requestCaptcha.
			case 2:
				if (scene.equals(SCENE_LOGIN)){
					LoginAct.captchaDisabled = false;
				}else if (scene.equals(SCENE_PHONE_REGIST)||scene.equals(SCENE_PHONE_BINDING)||scene.equals(SCENE_PHONE_FINDPWD)){
				}else if (scene.equals(SCENE_EMAIL_FINDPWD)){
					EmailFindPwdFirst.captchaBusy = false;
				}else if (scene.equals(SCENE_SMS_DIALOG)){
					SmsCodeDialog.captchaDisabled = false;
				}
				byte[] imgData = (byte[]) msg.obj;
				callback.onImageLoaded(key, imgData);
				break;
			case 1:
				// The download runs on its own thread; it reports back through this handler with
				// what 2 or 0.
				fetchThread = new Thread(new ImageFetchTask());
				fetchThread.start();
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	public class ImageFetchTask implements Runnable{

		@Override
		public void run() {
			InputStream in = null;
			HttpURLConnection conn = null;
			// Stays non-empty unless the 200 path completes, so the check after finally sends
			// exactly one failure message on any error.
			String errStr = "TIMEOUTERROR";
			try {
				String imageUrl = ApiConstants.verifyCodeImageUrl + picUrl;
				URL myFileUrl = new URL(imageUrl);
				conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setRequestMethod("GET");	
				// Connect and read each time out after 10 seconds; the exception is swallowed and
				// ends in the failure message.
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.connect();
				int resCode = conn.getResponseCode();
				Message msg = Message.obtain();
				if (resCode == 200) {
					in = conn.getInputStream();
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int read = 0;
					// Copies the body in 4096-byte chunks until read returns -1, giving the whole
					// image as one array.
					while(-1!=(read=in.read(buffer))){
						outStream.write(buffer,0,read);
					}
					msg.obj = outStream.toByteArray();
					msg.what = 2;				
					handler.sendMessage(msg);
					// Cleared after the success message so the failure message below is skipped.
					errStr = "";
				}				
			} catch (Exception ex) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			if (!errStr.equals("")) {
				Message msg = Message.obtain();				
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
		
	}
	
	/**
	 * Same setup as the other constructor, but with an explicit callback for activities that do
	 * not implement CaptchaCallback.
	 */
	public CaptchaLoader(Activity activy,CaptchaCallback callback, String sessionId, String scene){
		this.scene = scene;
		this.prefs = new PrefsStore(activy);
		this.activity = activy;
		this.sessionId = sessionId;
		this.callback = callback;
		app = MyApplication.getInstance();
	}
	
	
	/**
	 * Receives the captcha key and raw image bytes; called on the handler's thread.
	 */
	public interface CaptchaCallback{
		public void onImageLoaded(String key, byte[] image);
	}
}

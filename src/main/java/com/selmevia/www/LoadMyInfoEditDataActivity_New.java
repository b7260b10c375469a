/*
 * Fetches the signed-in user's profile from the server and passes it to the profile editor, acting
 * only as a loading screen. onCreate calls loadMyInfo, which posts a "public/getprofile" request
 * with the stored session id. ProfileResponseListener receives the outcome. On success it fills
 * the shared publishBean field, and openEditActivity sends it to EditMyInfo_New and closes this
 * screen. On failure it dismisses the dialog and then does one of three things: finishes, clears
 * the stored login and opens LoginAct, or tries an automatic login and reruns loadMyInfo.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import app.model.UserProfile;

import java.util.HashMap;

import app.util.ApiClient;
import util.AppUtils;
import app.util.PrefsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callback.ResultCallback;

public class LoadMyInfoEditDataActivity_New extends BaseActivity implements View.OnClickListener{

  	
	public Intent intent;
	/**
	 * Set by handleOkResult and read by openEditActivity, so it must be filled before the editor
	 * is launched.
	 */
	public UserProfile publishBean;
	/**
	 * Created in onCreate; supplies the session id for each request and is cleared on a forced
	 * relogin.
	 */
	public PrefsStore prefs;

	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() so that every path that closes this screen does so without
		// an exit animation.
		overridePendingTransition(0, 0); 
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation from saved state no layout is set and no request is sent; only a first
        // launch fetches the profile.
        if (savedInstanceState != null) return;
        prefs=new PrefsStore(this);
        setContentView(R.layout.act_load_publish_data);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        overridePendingTransition(0, 0); 
    		loadMyInfo();
    }

	@Override
	public void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics library can track time spent on this
		// screen.
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	//获取个人资料
	public void loadMyInfo(){
		// Without a login there is no session to send, so the screen closes at once.
		if(!isLoggedIn()){
			showNoNetworkTip();
			finish();
			return;
		}
		showLoading2("加载中...");
		// The user cannot dismiss the dialog, so it stays until a listener callback dismisses it.
		setLoadingCancelable(false);
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("sessionid", prefs.getString("userSessionID"));
		params.put("controlAction", "public/getprofile");
		// The listener reports the result through handleOkResult, handleTimeOut, handleErrorStr or
		// handleUnknowResult.
		ApiClient.postDefault(this, params, 15000, new ProfileResponseListener());
	}

	protected void openEditActivity(){
		Intent launchIntent=new Intent();
		launchIntent.setClass(LoadMyInfoEditDataActivity_New.this, EditMyInfo_New.class);
		launchIntent.putExtra("publishBean", publishBean);
		dismissLoading();
		startActivity(launchIntent);
		// Finishing here takes the loading screen off the back stack, so going back from the
		// editor skips it.
		finish();
	}

	@Override
	public void onClick(View v) {
	}

	public class ProfileResponseListener implements ResultCallback{

		public JSONArray dataArray;

		@Override
		public void handleErrorStr(String errorStr) {
			dismissLoading();
	    	if(errorStr.equals("forceRelogin")){
	    		// Clears the stored auto-login key, user id, user name and session id before
	    		// LoginAct opens, so the old session is not sent again.
	    		prefs.putString("loginautokey","");
	    		prefs.putString("uid","");
	    		prefs.putString("user_name","");
	    		prefs.putString("userSessionID", "");
	    		getIntent();
	    		startActivity(new Intent(LoadMyInfoEditDataActivity_New.this,
				LoginAct.class));
	    		finish();
			}else if(errorStr.equals("forceloginauto")){
				prefs.putString("userSessionID", "");
				// The handler acts on the code that autoLogin sends. Code 2 reruns loadMyInfo,
				// which shows a new dialog and posts again. Codes 0, 1 and 3 show a message and
				// close. Any other code leaves the screen open with no dialog, because the dialog
				// was already dismissed above.
				AppUtils.autoLogin(LoadMyInfoEditDataActivity_New.this, new Handler(){
					@Override
					public void handleMessage(
							Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							showToast("请求超时，请检查网络后重试");
							finish();
							break;
						case 0:
							Bundle b1 = msg.getData();
							String errorStr = b1.getString("errorStr");
							showToast(errorStr);
							finish();
							break;
						case 2:
							loadMyInfo();
							break;
						case 3:
							Bundle b3 = msg.getData();
                            showToast(b3.getString("errorStr"));
                            finish();
							break;
						default:
							break;
						}

					}
				});
			}else{
				showToast(errorStr);
				finish();
			}
		
		}
		
		@Override
		public void handleOkResult(JSONObject resultJson) {
			publishBean=new UserProfile();
			try {
				String nickname=resultJson.getString("nickname");
				// Optional text fields go through AppUtils.isBlank and become "" when blank.
				// Gender and birth fields are stored as received.
				nickname=AppUtils.isBlank(nickname)?"":nickname;
				publishBean.setNickname(nickname);
				
				publishBean.setGender(resultJson.getString("gender"));
				publishBean.setBirthYear(resultJson.getString("birthyear"));
				publishBean.setBirthMonth(resultJson.getString("birthmonth"));
				publishBean.setBirthday(resultJson.getString("birthday"));
				
				String email=resultJson.getString("email");
				email=AppUtils.isBlank(email)?"":email;
				publishBean.setEmail(email);
				
				String tel=resultJson.getString("tel");
				tel=AppUtils.isBlank(tel)?"":tel;
				publishBean.setTel(tel);
				
				String mobile=resultJson.getString("mobile");
				mobile=AppUtils.isBlank(mobile)?"":mobile;
				publishBean.setNote(mobile);
				
				String city=resultJson.getString("city");
				city=AppUtils.isBlank(city)?"":city;
				publishBean.setCity(city);
				
				String address=resultJson.getString("address");
				address=AppUtils.isBlank(address)?"":address;
				publishBean.setAddress(address);

				String school=resultJson.getString("graduateschool");
				school=AppUtils.isBlank(school)?"":school;
				publishBean.setGraduateSchool(school);
                
				String company=resultJson.getString("company");
				company=AppUtils.isBlank(company)?"":company;
				publishBean.setCompany(company);
				
                String occupation=resultJson.getString("occupation");
				occupation=AppUtils.isBlank(occupation)?"":occupation;
				publishBean.setOccupation(occupation);
                
				String identity=resultJson.getString("identity");
				identity=AppUtils.isBlank(identity)?"":identity;
				publishBean.setIdentity(identity);
				
				String wechat=resultJson.getString("wechat");
				wechat=AppUtils.isBlank(wechat)?"":wechat;
				publishBean.setWechat(wechat);
				
                String qq=resultJson.getString("qq");
				qq=AppUtils.isBlank(qq)?"":qq;
				publishBean.setQq(qq);
                
                // Reached only after every key above has been read.
                openEditActivity();
			} catch (JSONException e) {
				// getString throws if a key is absent, so every key above must be in the response.
				// If one is missing, the stack trace is printed, the dialog is dismissed and the
				// screen finishes without opening the editor.
				e.printStackTrace();
				dismissLoading();
				finish();
			}
		}

		@Override
		public void handleTimeOut() {
			// A timeout closes the screen after a toast; nothing is retried.
			dismissLoading();
			showToast("请求超时，请检查网络后再试");
			finish();
		}

		@Override
		public void handleUnknowResult(String errorStr) {
			// The server's message is shown as it is, and the screen closes.
			dismissLoading();
			showToast(errorStr);
			finish();
		}
		
	}

}

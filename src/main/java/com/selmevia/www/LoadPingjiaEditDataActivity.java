/*
 * Loads one existing review, identified by rid, from the server and opens PostPingjia to edit it.
 * onCreate calls loadPingjiaData. That method copies rid, sid, pid, shopName and isPush from the
 * launching intent into fields and posts "dianpu/guestbookEditGet". PingjiaResponseListener then
 * builds publishBean from the response and parses "picarr" into picList. It creates the intent
 * field and calls openPostPingjia, which forwards all of these and closes this screen. Errors
 * dismiss the dialog and then finish, send the user to LoginAct, or auto-login and reload.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import app.model.SerialRecord;
import app.model.ProfileRecord;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.ApiClient;
import util.AppUtils;
import app.util.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ResultCallback;

public class LoadPingjiaEditDataActivity extends BaseActivity implements View.OnClickListener{

  	
	/**
	 * Taken from the launching intent; sent as the request key and later stored in publishBean as
	 * its avatar URL.
	 */
	public String rid;
	public String sid;
    /**
     * Built in handleOkResult. It is an empty list, not null, when picarr is absent or empty.
     */
    public ArrayList<SerialRecord> picList;
	/**
	 * Created only in handleOkResult, so openPostPingjia must not run before a successful
	 * response.
	 */
	public Intent intent;
	public ProfileRecord publishBean;
	public PrefsStore prefs;
	/**
	 * Stays false unless the launching intent carries a true "isPush" extra; forwarded to
	 * PostPingjia.
	 */
	public boolean isPush=false;
	public String productId="";
	public String shopName="";

	
	@Override
	public void finish() {
    	System.out.println("activity name finish LoadEditData");
		super.finish();
		overridePendingTransition(0, 0); 
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation from saved state no layout is set and nothing is loaded.
        if (savedInstanceState != null) return;
        prefs=new PrefsStore(this);
        setContentView(R.layout.act_load_publish_data);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    		ActivityHelper activityHelper = new ActivityHelper();
    		activityHelper.attach(LoadPingjiaEditDataActivity.this);
    		initImmersionBar(activityHelper);
        overridePendingTransition(0, 0); 
        loadPingjiaData();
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
	}
	
	//获取某一条评价信息
	public void loadPingjiaData(){
		// Without a login there is no session to send, so the screen closes at once.
		if(!isLoggedIn()){
			showNoNetworkTip();
			finish();
			return;
		}
		showLoading2("加载中...");
		setLoadingCancelable(false);
		HashMap<String,String> params=new HashMap<String,String>();
		// Extras are read again on every call, including the retry after auto login. An absent
		// string extra gives null, which is then sent or forwarded as is.
		Intent intent=getIntent();
		rid=intent.getStringExtra("rid");
		sid=intent.getStringExtra("sid");
		productId=intent.getStringExtra("pid");
		shopName=intent.getStringExtra("shopName");
        isPush=getIntent().getBooleanExtra("isPush", false);
		params.put("rid", rid);
		params.put("sessionid", prefs.getString("userSessionID"));
		params.put("controlAction", "dianpu/guestbookEditGet");
		// The listener reports the outcome through one of its four callbacks, and each of them
		// dismisses the dialog.
		ApiClient.postDefault(this, params, 15000, new PingjiaResponseListener());
	}

	public void openPostPingjia(){
		// The intent already carries isPush, which handleOkResult put into it.
		intent.setClass(LoadPingjiaEditDataActivity.this, PostPingjia.class);
		intent.putExtra("sid", sid);
		intent.putExtra("pid", productId);
		intent.putExtra("shopName", shopName);
		intent.putExtra("picList", picList);
		intent.putExtra("publishBean", publishBean);
		dismissLoading();
		startActivity(intent);
		// Finishing removes this loading screen from the back stack.
		finish();
	}

	@Override
	public void onClick(View v) {
	}

	public class PingjiaResponseListener implements ResultCallback{

		@Override
		public void handleErrorStr(String errorStr) {
			dismissLoading();
	    	if(errorStr.equals("forceRelogin")){
	    		// Clears the stored login values so that LoginAct starts without the old session.
	    		prefs.putString("loginautokey","");
	    		prefs.putString("uid","");
	    		prefs.putString("user_name","");
	    		prefs.putString("userSessionID", "");
	    		getIntent();
	    		startActivity(new Intent(LoadPingjiaEditDataActivity.this,
				LoginAct.class));
	    		finish();
			}else if(errorStr.equals("forceloginauto")){
				prefs.putString("userSessionID", "");
				// Code 2 reruns loadPingjiaData with a new dialog. Codes 0, 1 and 3 show a message
				// and close. Any other code leaves the screen open with its dialog already
				// dismissed.
				AppUtils.autoLogin(LoadPingjiaEditDataActivity.this, new Handler(){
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
							loadPingjiaData();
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
			publishBean=new ProfileRecord();
			// The verified flag and rid are set no matter what the response holds. The values read
			// below are stored as received, with no blank check.
			publishBean.setVerified(true);
			publishBean.setAvatarUrl(rid);
			try {
				publishBean.setEmail(resultJson.getString("best"));
				publishBean.setPhone(resultJson.getString("sort1"));
				publishBean.setAddress(resultJson.getString("sort2"));
				publishBean.setCity(resultJson.getString("sort3"));
				publishBean.setCountry(resultJson.getString("content"));
				publishBean.setZipCode(resultJson.getString("cookbook"));
				publishBean.setWebsite(resultJson.getString("price"));
				String digest = resultJson.getString("digest");
				publishBean.setScore(digest);
                picList=new ArrayList<SerialRecord>();
                // A fresh intent is made on each success, and isPush is put into it first.
                intent=new Intent();
                intent.putExtra("isPush", isPush);
                // picarr: 以 "@" 分隔的图片，每项为 "content|remark|recordId|score"
                if(!resultJson.isNull("picarr")&&!resultJson.getString("picarr").equals("")){
                	String[] picArray=resultJson.getString("picarr").split("@");
                	for(String currentString:picArray){
                		// Each item needs four fields with an integer last. Trailing empty fields
                		// are kept; fewer fields or a non-number end the load with an error.
                		String[] currentResult=currentString.split("\\|", -1);
                		SerialRecord url=new SerialRecord();
                		url.setRemark(currentResult[1]);
    					url.setRecordId(currentResult[2]);
    					url.setContent(currentResult[0]);
    					// For "a|b|7|4" this gives content "a", remark "b", recordId "7" and score
    					// 4.
    					url.setScore(Integer.parseInt(currentResult[3]));
    					// Every picture loaded from the server gets state "2".
    					url.setState("2");
    					picList.add(url);
                	}
                }
                // Runs only once publishBean and the whole picture list are built.
                openPostPingjia();
			} catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
				// If a key is missing or a picture item is malformed, the dialog is dismissed,
				// an error is shown and this screen closes.
				e.printStackTrace();
				dismissLoading();
				showToast("加载失败");
				finish();
			}
		}

		@Override
		public void handleTimeOut() {
			// A timeout shows a toast and closes the screen; nothing is retried.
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

/*
 * Hosts a full-screen X5 web page opened from an intent URL, with a share popup and a bridge that
 * tells the page who is signed in. onCreate reads the url, isPush and isShowShare extras, appends
 * user parameters to the url, builds the web view in initViews and binds page and title listeners
 * through WebViewManager before loading. Page start and finish post messages 1 and 2 to handler,
 * which shows or hides the progress dialog. The back key and the left button both go through
 * close().
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.x5WebView.X5WebView;

import org.json.JSONObject;

import model.ActivityHelper;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.WebViewManager;

import app.popup.SharePopupWindow;

import app.config2.ApiConstants;

public class AdWebviewAct extends BaseActivity implements View.OnClickListener{
	public X5WebView webView;
	public RelativeLayout leftButton;
	public RelativeLayout shareButton;
	public TextView titleView;
	public WebViewManager webHelper;
	public String url = "";
	/** The address of the page on screen; only the site's own pages learn who is signed in. */
	public String pageUrl = "";
	public String shareText = "";
	public PrefsStore prefs;
	public Context context;
	public MyApplication app3;
	public SharePopupWindow shareHelper;
	public boolean fromPush = false;
	/**
	 * Set in onDestroy; handler drops any message arriving afterwards, so queued progress messages
	 * do nothing once the activity is destroyed.
	 */
	public boolean destroyed = false;
	
	public ViewGroup webContainer;
	
    public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
           if(destroyed) return;
			
		   super.handleMessage(msg);

		   // Message 1 shows and 2 hides the progress dialog; 2 can arrive twice per load, once
		   // from onPageFinished and once from progress reaching 100.
		   switch (msg.what) {
    			// show progress
    		case 1:
    			showProgressDialog();
    			break;
			// hide progress
    		case 2:
    			dismissProgressDialog();
            break;
		  }
	   }
	};
	
	public boolean shareInitialized = false;
	public String shareTitle = "由 枫叶生活app 分享";
	public String pageTitle = "";
	public String shareUrl = "";
	public String shareLogo = "";
	public String showShare = "1";
	
	public final void share(){
		// The popup is built once, on the first tap, with the title, URL and logo as they are at
		// that moment; later taps only toggle it, anchored on the left button.
		if(!shareInitialized){
			shareInitialized = true;
			context = getApplicationContext();
			shareHelper = new SharePopupWindow(this, shareTitle, pageTitle, shareUrl, shareLogo);
		}
		shareHelper.togglePopup(leftButton);
	}
	
	public final void close(){
		// opened from a push with nothing else on the stack: go back to the main tabs
		if(fromPush && MyApplication.activityList.size() <= 1){
			Intent intent = new Intent(this, TabHostAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		this.finish();
	}
	
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(AdWebviewAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is also passed on to the share SDK.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			close();
			break;
		case R.id.btn_share:
			share();
			break; 
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) return;
	    if(!isLoggedIn()){
	    	this.showNoNetworkTip();
			finish();
			return;
		}
	    
	    getWindow().setFormat(PixelFormat.TRANSLUCENT);
	    try {
			// The SDK string is parsed for the version check; any exception here is caught and
			// only skips hardware acceleration.
			if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    // Created before initViews, which calls webHelper.configureSettings on the new web view.
	    webHelper = new WebViewManager<AdWebviewAct>(this);
		
		setContentView(R.layout.act_ad_webview);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		
		app3 = MyApplication.getInstance();
		app3.addActivity(this);
		
		prefs = new PrefsStore(this);
		
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			
			url = bundle.getString("url");
			fromPush = bundle.getBoolean("isPush");
		    
		    showShare = bundle.getString("isShowShare");
		    // A missing or blank isShowShare extra means the button is shown; only "0" keeps it
		    // hidden.
		    if(AppUtils.isBlank(showShare)) showShare = "1";
		}
		
		if(AppUtils.isBlank(url)) url = "";
		// shareUrl is taken before appendUserParamsUrl, so the shared link carries the plain URL
		// while the loaded page gets the user parameters.
		shareUrl = url;
		shareLogo = ApiConstants.appIconPath;
		url = AppUtils.appendUserParamsUrl(url);
		
		// Must run before the bindings below because it creates webView.
		initViews();
		
		webHelper.bindWebViewClient(webView, new WebViewManager.PageListener() {
			@Override
			public void onPageStarted(String url) {
				Log.i("webview onPageStarted", "webview onPageStarted");
				// Recorded so getUserLoginedInfo checks the domain of the page actually being
				// loaded.
				pageUrl = url;
				handler.sendEmptyMessage(1);
			}
			@Override
			public void onPageFinished() {
				handler.sendEmptyMessage(2);
			}
			@Override
			public void onReceivedError() {
			}
		});

		webHelper.bindChromeClient(webView, new WebViewManager.ProgressListener() {
			@Override
			public void onReceivedTitle(String title) {
				titleView.setText(title);
				
				// Only the first non-blank title becomes pageTitle and reveals the share button;
				// the title bar still follows every later title.
				if(AppUtils.isBlank(pageTitle)){
					pageTitle = title;
					
					if(!showShare.equals("0")){
						shareButton.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onProgressChanged(int progressValue) {
				if (progressValue >= 100) {
					handler.sendEmptyMessage(2);
				}
			}
		});
		webView.setBackgroundColor(0);
		// Set before loading so the bridge has a page address even before the first onPageStarted.
		pageUrl = url;
		webView.loadUrl(url);
		
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		UMShareAPI.get( this ).release();
		
		destroyed = true;
		
		// When savedState is not null the web view is left in place; otherwise it is torn down
		// after the destroyed flag is set.
		if (savedState != null)
    	  return;
		
		if (webView != null) {
			webView.destroyDrawingCache();
			webView.removeAllViews();
            webView.destroy();
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen through close() rather than stepping back in the page
        // history.
        if( keyCode == KeyEvent.KEYCODE_BACK){
            close();
            return false;
        }
		return super.onKeyDown(keyCode,event);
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
		
		if (savedState != null)
	    	  return;
		
		this.dismissLoading();
	    
	}
	
	public final String getUrlParam(String url, String urlKey){
		// Everything after the first "?" is the query; with no "?", indexOf gives -1, so the whole
		// URL is scanned.
		String query = url.substring(url.indexOf("?") + 1, url.length());
		
		String[] params = query.split("&");
 
		String result = "";
		
		for(String item:params){
			// Matching "key=" as a prefix keeps "id" from matching "uid=5"; the first match wins
			// and a missing key gives "". For "a?id=5&name=bob" and key "name", the result is
			// "bob".
			if(item.startsWith(urlKey + "=")){
				result = item.substring(urlKey.length() + 1).trim();
				break;
			}
		}
		
		return result;
	}
	
	
	//初始化界面，添加自己所需要的事件监听器
	@SuppressLint("NewApi")
	public final void initViews(){
		leftButton = (RelativeLayout)findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		shareButton = (RelativeLayout)findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);
		// Hidden until the page reports its first title.
		shareButton.setVisibility(View.INVISIBLE);
		
		webContainer = (ViewGroup) findViewById(R.id.webView1);
		webView = new X5WebView(this);
 		// The X5 web view is created in code and fills the webView1 container.
 		webContainer.addView(webView, new FrameLayout.LayoutParams(
		        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

 		titleView = (TextView)findViewById(R.id.tv_title);
        webHelper.configureSettings(webView);
  	    
		//增加接口方法, 让html页面的JS可以直接调用Android的函数
  	    webView.addJavascriptInterface(new WebJsInterface(), "android");
	}
	
	public class WebJsInterface {
		@JavascriptInterface
	    public void getUserLoginedInfo() { runOnUiThread(new Runnable() {
	    	@Override
	    	public void run(){
	    		// Account data is sent only when an auto-login key is stored and pageUrl passes
	    		// isVppDomainUrl; otherwise the page's setUserLoginedInfo receives three empty
	    		// strings.
	    		if(AppUtils.isNotBlank(prefs.getString("loginautokey")) && AppUtils.isVppDomainUrl(AdWebviewAct.this, pageUrl)){
	    			AppUtils.autoLogin(AdWebviewAct.this, new Handler() {
	                    @Override
	                    public void handleMessage(Message msg) {
	                        super.handleMessage(msg);
	                        switch (msg.what) {
                            // On message 2 the stored session ID, user ID and name are passed to
                            // the page in that order; messages 1 and 0 leave the page without a
                            // reply.
                            case 2:
                            	String userID = prefs.getString("uid");
                        		String userSessionID = prefs.getString("userSessionID");
                        		String userName = prefs.getString("user_name");
                        		// values are quoted as JS string literals so they cannot break out of the call
                        		webView.loadUrl("javascript:setUserLoginedInfo(" + JSONObject.quote(userSessionID) + "," + JSONObject.quote(userID) + "," + JSONObject.quote(userName) + ")");
                                break;
                            case 1:
                            	break;
                            case 0:
                                break;
	                        }
	                    }
	                }, false);
	    		}else{
	    			String userID = "";
	        		String userSessionID = "";
	        		String userName = "";
	        		webView.loadUrl("javascript:setUserLoginedInfo('" + userSessionID + "','" + userID + "','" + userName + "')");
	    		}
	    	}
	    }); }
		
		@JavascriptInterface
	    public void goToUpdate() { runOnUiThread(new Runnable() {
	    	@Override
	    	public void run(){
	    		// Opens UpdateAct on the UI thread, since JavaScript interface calls arrive off
	    		// it.
	    		Intent intent = new Intent(AdWebviewAct.this,UpdateAct.class);
			    startActivity(intent);
	    	}
	    }); }
    }

	
}

/*
 * Hosts a gift exchange web page in an X5WebView: it posts the user's session and gift id to a
 * versioned exchange URL, and the page calls back into the app through the JsBridge registered as
 * "android". onCreate checks the login, reads the "isPush" flag and the "gid" extra, then
 * initViews builds the web view before loadPage posts the form, which needs webView. Page start
 * and finish events become show and hide messages on uiHandler for the progress dialog. Bridge
 * calls can refresh the session and reload, show messages, open a forum thread, or leave for the
 * gift center or forum home.
 */
package com.selmevia.www;

import java.net.URLEncoder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.x5WebView.X5WebView;

import app.dialog.TipsDialog;

import model.ActivityHelper;

import app.util.AppInfo;
import util.AppUtils;
import app.util.PrefsStore;
import app.util.WebViewManager;

import app.config2.ApiConstants;

public class GiftCenterExchange extends BaseActivity implements View.OnClickListener {

	public RelativeLayout btnLeft, btnRight;
	public TextView tvTitle;
	public LinearLayout head;
	public MyApplication app;
	public PrefsStore store;
	public String name="";
	public String titleText="";
	public ViewGroup webContainer;

	public X5WebView webView;

	public WebViewManager webHelper;

	/**
	 * The web callbacks post 1 to show and 2 to hide the progress dialog; hide can arrive twice,
	 * from onPageFinished and from progress reaching 100.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showProgressDialog();
				break;
			case 2:
				dismissProgressDialog();
				break;
			}
		}
	};
	/**
	 * Static reference to the most recently created screen, set in onCreate.
	 */
	public static GiftCenterExchange instance;
	/**
	 * Read by goBack to decide whether to return to the main tabs.
	 */
	public boolean fromPush = false;
	/**
	 * Taken from the "gid" extra and appended as-is to the posted form.
	 */
	public String giftId = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			return;
		}

		// Without a login the screen shows the tip and closes before any layout or web view
		// exists.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		// Created before initViews, which configures the web view through it.
		webHelper =new WebViewManager<>(this);
		setContentView(R.layout.act_giftcenter_exchange);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.setActivity(this);
		initImmersionBar(helper);
		app = MyApplication.getInstance();
		app.addActivity(this);// 把activity加入stack
		store = new PrefsStore(this);
		instance = this;
		// isPush is read only when the intent has extras; otherwise it stays false.
		if(getIntent().getExtras()!=null){
			this.fromPush= getIntent().getBooleanExtra("isPush", false);
		}
		
		giftId = getIntent().getStringExtra("gid");
		
		
		
		
		
		titleText="兑换";
		
		

		initViews();
		loadPage();
	}
	
	/**
	 * Page script calls these methods; the ones that start activities, finish or reload wrap that
	 * work in runOnUiThread.
	 */
	public class JsBridge { 

       

        @JavascriptInterface

        public void showDialog(String message) {
			final TipsDialog dialog = new TipsDialog(GiftCenterExchange.this);
			dialog.setMessage(message);
			dialog.setPositiveText("确定").setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

        }
        

     
        @JavascriptInterface

        public void showError(String error)
        {
            showToast(error);

        }

        

        @JavascriptInterface

        public void getSessionId() {
			System.out.println("print info getSessioinid GiftCenterExchange");
			store.putString("userSessionID", "");
			AppUtils.autoLogin(GiftCenterExchange.this,new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						showToast(msg.getData().getString("errorStr"));
						break;
					case 1:
						showToast("请求超时，请检查网络后重试");
						break;
					case 2:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadPage();
							}
						});
						break;
					case 3:
						showToast(msg.getData().getString("errorStr"));

						break;
					}
				}
			}, false);
        }

        
		@JavascriptInterface

		public void toForumDetail(final String tid) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(GiftCenterExchange.this, ForumDetail.class);
					intent.putExtra("tid", tid);
					startActivity(intent);
				}
			});

		}


		//成功跳转我的礼物
		@JavascriptInterface

		public void skipToMyGift() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
					ForumGiftCenter   instance = ForumGiftCenter.instance;
					if (instance!=null){
						instance.showMyGiftPage();
					}else {
						startActivity(new Intent(GiftCenterExchange.this, ForumGiftCenter.class)
								.putExtra("type","我的礼品"));
					}
			 
				}
			});

		}
		//成功跳转到论坛
		@JavascriptInterface

		public void skipToForum() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
					ForumGiftCenter   instance = ForumGiftCenter.instance;
					if (instance!=null){
						instance.finish();
					}
					if (ForumHome.currentInstance==null){
						Intent intent = new Intent();
						intent.setClass(GiftCenterExchange.this, ForumHome.class);
						startActivity(intent);
						
					}
				}
			});

		}
		//兑换失败
		@JavascriptInterface

		public void exChangeFail() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();

				}
			});

		}
        
		
		}
	
	
	
	

	@SuppressLint("NewApi")
	public final void initViews() {
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(this.titleText);
		
		head = (LinearLayout) findViewById(R.id.head);
		webContainer = (ViewGroup) findViewById(R.id.webView1);
		webView = new X5WebView(this);
		webView.setBackgroundColor(Color.WHITE);
		webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
		webView.addJavascriptInterface(new JsBridge(), "android");
		webHelper.configureSettings(webView);
		webHelper.bindWebViewClient(webView, new WebViewManager.PageListener() {
			@Override
			public void onPageStarted(String url) {
				Log.i("webview onPageStarted","webview onPageStarted");
				uiHandler.sendEmptyMessage(1);
			}

			@Override
			public void onPageFinished() {
				uiHandler.sendEmptyMessage(2);
			}

			@Override
			public void onReceivedError() {

			}
		});
		webHelper.bindChromeClient(webView, new WebViewManager.ProgressListener() {
			@Override
			public void onProgressChanged(int newProgress) {
				// Reaching 100 sends the same hide message as onPageFinished.
				if (newProgress >= 100) {
					uiHandler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onReceivedTitle(String title) {

			}
		});

		
	}



    /**
     * Builds a form of os, big version, build number, session id, URL-encoded user name and gift
     * id, passes it through appendUserParams and POSTs it; with big version "5" the target is
     * appUrl + "v5/forum/gift/exchange5.2.php".
     */
    public final void loadPage() {

        String postData = AppUtils.appendUserParams("os=android&bigV=" + this.store.getString("appVersion_big") + "&build=" + new AppInfo().getBuildNumber(this) + "&sessionid=" + this.store.getString("userSessionID") + "&username=" + URLEncoder.encode(this.store.getString("user_name")) + "&gid=" + giftId);

        System.out.println("print info "+"gid = "+giftId);

        String url = ApiConstants.appUrl + "v" + this.store.getString("appVersion_big") + "/forum/gift/exchange5.2.php";

        this.webView.postUrl(url, AppUtils.toBytes(postData));

    }


	/**
	 * Posts the same form to the same URL, but with a fixed literal session id and without
	 * appendUserParams.
	 */
	public final void loadPreviewPage() {

		String postData = "os=android&bigV=" + this.store.getString("appVersion_big") + "&build=" + new AppInfo().getBuildNumber(this) + "&sessionid=12345678901234567890123456&username=" + URLEncoder.encode(this.store.getString("user_name")) + "&gid=" + giftId;


		String url = ApiConstants.appUrl + "v" + this.store.getString("appVersion_big") + "/forum/gift/exchange5.2.php";



		this.webView.postUrl(url, AppUtils.toBytes(postData));

	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through goBack, and super is not called for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void goBack(){
		// Opened from a push with at most this one activity on the stack, for example a stack size
		// of 1, the main tabs are started with CLEAR_TOP before finishing, so the user lands in
		// the app instead of leaving it.
		if(fromPush&&MyApplication.activityStack.size()<=1){
			Intent intent = new Intent(GiftCenterExchange.this,TabHostAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			goBack();

			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Removed from the application stack before super.finish, and the reverse animation is
		// applied after it.
		MyApplication.getInstance().removeActivity(GiftCenterExchange.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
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
		if (loadingDialog != null) {
			return;
		}
		dismissLoading();

	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// webView is null when onCreate returned early, after a saved-state restore or a missing
		// login.
		if (webView != null) {
			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();
		}
	}


   

}

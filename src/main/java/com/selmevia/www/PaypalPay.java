/*
 * Hosts an online payment page in an X5 web view. onCreate checks login, reads the extras, appends
 * user parameters to the URL and loads it. Page start and finish events post messages 1 and 2 to
 * the handler, which shows and hides the progress dialog. The page calls back through the
 * "android" JavaScript object. paySuccess closes this screen and, depending on `from`, opens the
 * ad or shop success screen with the stored extras. Both the back key and the back button go
 * through exitPage.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.x5WebView.X5WebView;

import model.ActivityHelper;

import util.AppUtils;
import app.util.WebViewManager;

public class PaypalPay extends BaseActivity implements View.OnClickListener{
	
	public RelativeLayout backLayout;
	public TextView titleView;
	public X5WebView webView;
	public ViewGroup webContainer;
	public WebViewManager helper;
	public MyApplication app;
	public String url = "",extraUrl = "",title,password,adId;
	public boolean isPush = false;
	public String from="",amount="",month="";
	// 1: page started loading, 2: page finished loading
	public Handler handler = new Handler(){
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

			default:
				break;
			}
		}
	};
	
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(PaypalPay.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				exitPage();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null){
			return;
		}
		
		// Without a login the screen shows the tip and closes before any layout or web view
		// exists. The return keeps the rest of onCreate from running.
		if(!isLoggedIn()){
			showNoNetworkTip();
			finish();
			return;
		}
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		try {
			// The SDK string is parsed to enable hardware acceleration on API 11 and above. A
			// parse failure is caught and leaves the window flags unchanged.
			if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 11) {
				getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Must exist before initWebView, which uses it to configure the web view.
		helper = new WebViewManager<>(this);
		setContentView(R.layout.act_paypal_pay);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper barConfig = new ActivityHelper();
		barConfig.attach(this);
		initImmersionBar(barConfig);
		app = MyApplication.getInstance();
		app.addActivity(this);
	
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			url = bundle.getString("url");
			isPush = bundle.getBoolean("isPush");
			adId = bundle.getString("adId");
			title = bundle.getString("title");
			password = bundle.getString("password");
			from = bundle.getString("from");
			// A blank source defaults to the ad flow, so paySuccess always takes one of its two
			// branches in that case.
			if(AppUtils.isBlank(from)){
				from = "from_ad";
			}
			amount = bundle.getString("amount");
			// Null or blank values become "", so the shop success screen never receives null for
			// price or month.
			if(AppUtils.isBlank(amount)){
				amount = "";
			}
			month = bundle.getString("month");
			if(AppUtils.isBlank(month)){
				month = "";
			}
			
		}
		
		// Covers both a missing bundle and a missing "url" extra before the user parameters are
		// appended.
		if(AppUtils.isBlank(url)){
			url = "";
		}
		url = AppUtils.appendUserParamsUrl(url);
		initWebView();
		// A transparent background matches the translucent window format set above.
		webView.setBackgroundColor(0);
		webView.loadUrl(url);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(webView != null){
			webView.destroyDrawingCache(); 
			webView.removeAllViews();
			webView.destroy();
		}
		UMShareAPI.get(this).release();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key goes through exitPage instead of the default handling, so a push-launched
		// page can reopen the main tabs.
		case KeyEvent.KEYCODE_BACK:
			exitPage();
			return false;
		}
		return super.onKeyDown(keyCode, event);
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
		if(savedState != null){
			return;
		}
		dismissLoading();
	}

	public final void exitPage(){
		// If the page was opened from a push and at most one activity is tracked, TabHostAct is
		// started with CLEAR_TOP so closing this page leaves the user on the main tabs.
		if(isPush && MyApplication.activityStack.size() <= 1){
			Intent intent = new Intent(this,TabHostAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	
	@SuppressLint("NewApi")
	public final void initWebView(){
		backLayout = (RelativeLayout)findViewById(R.id.btn_left);
		backLayout.setOnClickListener(this);
		
		webContainer = (ViewGroup)findViewById(R.id.webView1);
		
		webView = new X5WebView(this);
		webContainer.addView(webView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		titleView = (TextView)findViewById(R.id.tv_title);
		// Exposes PayJsInterface to page scripts as window.android.
		webView.addJavascriptInterface(new PayJsInterface(), "android");
		helper.configureSettings(webView);
		
		helper.bindWebViewClient(webView, new WebViewManager.PageListener() {
			@Override
			public void onPageStarted(String url) {
				handler.sendEmptyMessage(1);
			}
			
			@Override
			public void onReceivedError() {
			}
			
			@Override
			public void onPageFinished() {
				handler.sendEmptyMessage(2);
			}
		});
		
		helper.bindChromeClient(webView, new WebViewManager.ProgressListener() {
			@Override
			public void onReceivedTitle(String title) {
			}
			
			@Override
			public void onProgressChanged(int progress) {
				// Reaching 100% also hides the dialog, so it closes even if onPageFinished does
				// not fire. Hiding it twice is possible.
				if(progress >= 100){
					handler.sendEmptyMessage(2);
				}
			}
		});
	}
	
	/**
	 * Its methods are called from page JavaScript, not from the UI thread.
	 */
	public class PayJsInterface{
		@JavascriptInterface
		public void showError(String error){
			showToast(error);
		}
		@JavascriptInterface
		public void paySuccess(String msg){
			// This screen closes first. If `from` matches neither value, closing is the only
			// effect.
			finish();
			if(from.equals("from_ad")){
				// Closes the ad posting screens so the success screen replaces the whole posting
				// flow.
				app.finishActivitiesOfClass(PostNeedPayActivity.class);
				Intent intent = new Intent(PaypalPay.this,PaySuccessActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("password", password);
				intent.putExtra("adId", adId);
				intent.putExtra("tipMsg", msg);
				startActivity(intent);
			}else if(from.equals("from_dianpu")){
				// The shop flow closes its own posting screens and passes the stored amount and
				// month, not the page's message.
				app.finishActivitiesOfClass(PostNeedPayActivity_Shop.class);
				Intent intent = new Intent();
				intent.setClass(PaypalPay.this,ShopPaySuccessAct.class);
				intent.putExtra("price",amount);
				intent.putExtra("month",month);
				startActivity(intent);
			}
		 					
		}
	}
	

}

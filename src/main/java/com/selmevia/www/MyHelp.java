/*
 * Shows the help centre page in an X5WebView that is built in code and added to a layout
 * container, under a title bar whose left button closes the screen. onCreate creates the
 * WebViewManager first because initViews uses it to configure the view and attach a page listener.
 * That listener posts messages 1 and 2 to messageHandler, which shows and hides the loading
 * dialog. The activity registers itself with MyApplication on create and removes itself in finish.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.x5WebView.X5WebView;

import app.config2.AppConstants;
import model.ActivityHelper;
import util.AppUtils;
import app.util.WebViewManager;

public class MyHelp extends BaseActivity implements View.OnClickListener {
	public RelativeLayout leftButton;//左侧按钮
	public TextView titleView;//标题
	public RelativeLayout rightButton;//右侧按钮
	public String url = "";
	public ViewGroup webContainer;
	public X5WebView webView;
	/**
	 * Must be created before initViews, which calls configureSettings and bindWebViewClient on it.
	 */
	public WebViewManager pageHelper;

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(MyHelp.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == leftButton.getId()) {
			finish();
		}
	}

	/**
	 * Created during construction on the main thread, so its messages run there. Message 1 shows
	 * the loading dialog and 2 dismisses it; any other code is ignored.
	 */
	public Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					showLoading2("加载中...");
					break;
				case 2:
					dismissLoading();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On restore the method returns before setContentView, so no views are bound and webView
		// stays null.
		if (null != savedInstanceState) {
			return;
		}
		pageHelper = new WebViewManager(MyHelp.this);
		setContentView(R.layout.act_myhelp);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper actHelper = new ActivityHelper();
		actHelper.attach(this);
		initImmersionBar(actHelper);
		MyApplication.getInstance().addActivity(MyHelp.this);

		url = AppConstants.HELP_PAGE_LOCAL_URL;
		initViews();
		// A colour of 0 is fully transparent, so the layout background shows through while the
		// page loads.
		webView.setBackgroundColor(0);
		// User parameters are appended to the local help URL just before it loads.
		url = AppUtils.appendUserParamsUrl(url);
		webView.loadUrl(url);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guards the restored-state path, where onCreate returned before webView was created.
		if(webView!=null) {

			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();//销毁webview

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(MyHelp.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@SuppressLint("NewApi")
	public final void initViews()
	{
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(MyHelp.this);
		(rightButton = (RelativeLayout) findViewById(R.id.btn_right)).setVisibility(View.INVISIBLE);
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText("帮助中心");
		
		webContainer = (ViewGroup)findViewById(R.id.webView1);
		webView = new X5WebView(MyHelp.this);
		webContainer.addView(this.webView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		pageHelper.configureSettings(webView);

		pageHelper.bindWebViewClient(webView, new WebViewManager.PageListener() {
			@Override
			public void onPageStarted(String url) {
				messageHandler.sendEmptyMessage(1);
			}

			@Override
			public void onPageFinished() {
				messageHandler.sendEmptyMessage(2);
			}

			@Override
			public void onReceivedError() {

			}
		});
	}

	
}

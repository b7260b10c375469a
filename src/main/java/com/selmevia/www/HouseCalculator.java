/*
 * Shows a loan calculator page, bundled in the app's assets, inside a web view under a title bar
 * with a back button. onCreate builds the view manager, inflates the layout, adds user parameters
 * to the asset URL, and calls setupViews before loading the page. The page client posts messages
 * to messageHandler, which hides the loading indicator once the page has finished.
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

import util.AppUtils;
import app.util.WebViewManager;

public class HouseCalculator extends BaseActivity implements View.OnClickListener {

	public RelativeLayout leftButton;

	public RelativeLayout rightButton;

	public TextView titleText;

	public ViewGroup webContainer;
	public X5WebView webView;

	public WebViewManager<?> webHelper;

	public String url = "";

	@Override
	public void finish() {
		// The class is removed from the application's activity list before finishing, and the
		// reverse slide animation is then played.
		MyApplication.getInstance().removeActivity(HouseCalculator.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity skips all setup, so webView stays null; onDestroy's null check
		// covers that case.
		if (savedInstanceState != null) {
			return;
		}

		// This must run before setupViews, which uses it to configure the web view and bind its
		// client.
		this.webHelper = new WebViewManager<HouseCalculator>(this);

		setContentView(R.layout.act_myhelp);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		initStatusBar(true, "#ffffff");

		MyApplication.getInstance().addActivity(this);

		url = "file:///android_asset/housecalculator/daikuan.html";

		url = AppUtils.appendUserParamsUrl(url);

		setupViews();

		webView.setBackgroundColor(0); // 这句话要加 --背景透明
		webView.loadUrl(url);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (null != webView) {
			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();
		}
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

	@SuppressLint("NewApi")
	public final void setupViews() {

		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setVisibility(View.INVISIBLE);

		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("房贷计算器");

		webContainer = (ViewGroup) findViewById(R.id.webView1);
		webView = new X5WebView(HouseCalculator.this);
		// -1 is MATCH_PARENT, so the web view fills its container in both directions.
		webContainer.addView(webView, new FrameLayout.LayoutParams(-1, -1));
		this.webHelper.configureSettings(this.webView);
		this.webHelper.bindWebViewClient(this.webView, new WebViewManager.PageListener() {
			@Override
			public void onPageFinished() {
				messageHandler.sendEmptyMessage(2);
			}

			@Override
			public void onPageStarted(String url) {
				messageHandler.sendEmptyMessage(1);
			}

			@Override
			public void onReceivedError() {
			}
		});
	}

	/**
	 * Message 2 comes from onPageFinished and hides the loading indicator. Message 1 comes from
	 * onPageStarted, falls to the default branch and does nothing.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				dismissLoading();
				break;

			default:
				break;
			}
		}
	};
}

/*
 * Hosts a single X5WebView page loaded from the "url" extra, with a back button, a share button
 * and a title taken from the page. onCreate prepares the window, the activity registry and the
 * URL. initViews then builds the web view and wires page and progress callbacks into
 * messageHandler, which shows and hides a progress dialog. Sharing builds a SharePopupWindow from
 * the share fields on first use. Leaving goes through exitPage, which may reopen TabHostAct for
 * pages opened from a push.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.x5WebView.X5WebView;

import model.ActivityHelper;

import app.util.PrefsStore;
import app.util.WebViewManager;
import util.AppUtils;

import app.popup.SharePopupWindow;

import app.config2.AppConstants;
import app.config2.ApiConstants;

/**
 * 说明：单独webview容器界面(分享)
 */
public class ForceUrlWebviewAct extends BaseActivity implements View.OnClickListener {

	public MyApplication app8;
	/**
	 * Message 1 shows the progress dialog and 2 dismisses it; web view callbacks post here rather
	 * than touching the dialog directly, so the calls run on the looper of the thread that
	 * constructed the activity.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				ForceUrlWebviewAct.this.showProgressDialog();
				break;
			}
			case 2: {
				ForceUrlWebviewAct.this.dismissProgressDialog();
				break;
			}
			}
		}
	};
	public RelativeLayout leftButton;
	public RelativeLayout shareButton;
	public TextView titleView;
	public String url = "";
	public String titleOverride = "";

	public PrefsStore navBarHelper;
	public boolean openedFromPush = false;

	public WebViewManager webViewHelper;
	public ViewGroup webViewContainer;
	public X5WebView webView;

	public boolean shareInitialized = false;
	public SharePopupWindow sharePanel;
	public Context appContext;

	/**
	 * These values are passed into SharePopupWindow only the first time openShare runs, so
	 * changing them afterwards does not reach the panel already built.
	 */
	public String shareTitle = "枫叶生活MapleNest";
	public String shareText = "温哥华本地生活信息浏览/发布平台，每天有上百条信息供您选择。\"枫叶生活\"APP是一款面向加拿大，温哥华华人的生活信息应用平台，旨在为新老移民，留学生提供自由交流的信息平台。";
	public String shareUrl = AppConstants.DOWNLOAD_PAGE_URL;
	public String shareImage = ApiConstants.appIconPath;
	public boolean shareEnabled = true;

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(ForceUrlWebviewAct.class);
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
		case R.id.btn_left: {
			exitPage();
			break;
		}
		case R.id.btn_share: {
			openShare();
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		// When isLoggedIn() is false the page is closed right after the tip is shown, before any
		// view is created.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Build.VERSION.SDK is a string, so the parse is guarded; a failed parse only logs and
		// leaves the window flags unchanged.
		try {
			if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
				getWindow().setFlags(0x1000000, 0x1000000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		webViewHelper = new WebViewManager<>(this);
		setContentView(R.layout.act_forceurl_webview);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);

		app8 = MyApplication.getInstance();
		MyApplication.getInstance().finishNonMainActivities();
		app8.addActivity(this);
		navBarHelper = new PrefsStore(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			openedFromPush = bundle.getBoolean("isPush");
		}
		// A blank url extra is replaced with an empty string before user parameters are appended.
		if (AppUtils.isBlank(this.url)) {
			this.url = "";
		}
		this.url = AppUtils.appendUserParamsUrl(this.url);
		initViews();
		webView.setBackgroundColor(0);
		webView.loadUrl(this.url);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UMShareAPI.get(this).release();
		// Share resources are released in every case, but the web view teardown is skipped when
		// savedState is set.
		if (savedState != null) {
			return;
		}
		if (webView != null) {
			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses go through exitPage so that pages opened from a push can reopen the tab
		// screen instead of using the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
		if (savedState != null) {
			return;
		}
		dismissLoading();
	}

	/*
	 * 打开放享界面
	 */
	public final void openShare() {
		// The popup is built once, on the first tap, and reused; later taps only toggle it,
		// anchored on leftButton.
		if (!shareInitialized) {
			shareInitialized = true;
			appContext = getApplicationContext();
			sharePanel = new SharePopupWindow(ForceUrlWebviewAct.this, shareTitle, shareText, shareUrl, shareImage);
		}
		sharePanel.togglePopup(leftButton);
	}

	/*
	 * 退出界面
	 */
	public final void exitPage() {
		// When the page came from a push and the activity stack holds at most one entry,
		// TabHostAct is started with FLAG_ACTIVITY_CLEAR_TOP before finishing.
		if (openedFromPush && MyApplication.activityStack.size() <= 1) {
			Intent intent = new Intent(ForceUrlWebviewAct.this, TabHostAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/*
	 * 界面控件事件
	 */
	@SuppressLint({ "NewApi", "JavascriptInterface" })
	public final void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		shareButton = (RelativeLayout) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);

		// The web view is created in code and added to the webView1 container, filling it in both
		// directions.
		webViewContainer = (ViewGroup) findViewById(R.id.webView1);
		webView = new X5WebView(this);
		webViewContainer.addView(webView, new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		titleView = (TextView) findViewById(R.id.tv_title);

		webViewHelper.configureSettings(webView);
		webViewHelper.bindWebViewClient(webView, new WebViewManager.PageListener() {
			@Override
			public void onPageStarted(String url) {
				Log.i("webview onPageStarted", "webview onPageStarted");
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
		webViewHelper.bindChromeClient(webView, new WebViewManager.ProgressListener() {
			@Override
			public void onProgressChanged(int newProgress) {
				// Both onPageFinished and a progress of 100 post message 2, so the dismiss can run
				// twice for one load.
				if (newProgress >= 100) {
					messageHandler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onReceivedTitle(String title) {
				titleView.setText(title);
			}
		});
		// An empty JsBridge is exposed to page scripts under the name "android".
		webView.addJavascriptInterface(this.new JsBridge(), "android");
	}

	public class JsBridge {
	}

	/**
	 * 获取url参数
	 *
	 * @param url
	 *            链接
	 * @param paramName
	 *            参数名
	 */
	public final String getQueryParam(String url, String paramName) {
		// Everything after the first "?" is scanned; with no "?" indexOf gives -1, so the whole
		// url is scanned. For url "a?x=1&y=2" and paramName "y", the split gives "x=1" and "y=2",
		// and the second starts with "y=", so substring(2) returns "2". An absent parameter yields
		// "".
		String params = url.substring(url.indexOf("?") + 1);
		String[] allParams = params.split("&");
		for (String param : allParams) {
			if (param.startsWith(paramName + "=")) {
				paramName = paramName + "=";
				return param.substring(paramName.length()).trim();
			}
		}
		return "";
	}

}

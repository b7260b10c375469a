/*
 * Shows a vote page whose URL arrives in the "url" intent extra, with a title bar that follows the
 * page titles and a close button. The page listener records each started URL in currentTitle and,
 * for a URL already in titleMap, restores its cached title at once. The chrome listener caches
 * every received title under the hashed URL and displays it, and it shows the close text once any
 * title has been cached. The back button injects a back key on a worker thread, which onKeyDown
 * turns into web history back or finish. Page scripts can only ask for the update screen.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.ActivityHelper;
import app.popup.SharePopupWindow;
import util.AppUtils;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.WebViewManager;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.x5WebView.X5WebView;

import java.util.HashMap;
import java.util.Map;

public class FoodToupiao extends BaseActivity implements View.OnClickListener {
	// 浏览器控件
	public X5WebView webView;
	public WebViewManager webHelper;
	public String pageUrl = ""; // 当前页面的url
	public TextView titleView;
	public RelativeLayout backButton; // 返回按钮
	public RelativeLayout rightButton; // 关闭按钮
	public TextView rightText; // 关闭按钮的文字
	public PrefsStore prefs;
	public SharePopupWindow shareManager; // 分享类库
	/**
	 * Set on the first share() so the popup is built once.
	 */
	public boolean initialized = false; // 是否已经初始化
	public Context context; // 上下文
	// 分享参数
	public String shareTitle = "CityHub上万加币红包大派送，拿到手软！"; // 默认的分享标题
	public String shareContent = "狗年财神到！网红Dyson吹风机，$50购物卡，人人有份！"; // 默认的分享内容
	public String shareLink = "https://www.cityhub.example/forum/m/gift/2019hb/choujiang_view.php"; // 默认的分享链接
	public String sharePicUrl = "http://www.citygift.example/gift2019/choujiang_share_pic.png"; // 分享图片
	public String defaultTitle = ""; // 自定义的标题
	/**
	 * Keys are hashHelper.md5(url, 16) of page start URLs; a non-empty map means at least one page
	 * has shown a title.
	 */
	public Map<String, String> titleMap = new HashMap<>();
	public boolean pageError = false; // 当前页面是否有错误
	/**
	 * Holds the URL of the page most recently started, or "" after an error; the title cache is
	 * keyed on it.
	 */
	public String currentTitle = ""; // 页面启动的url
	public Md5Hasher hashHelper = null; // md5校验字符串

	/**
	 * 加载进度消息处理
	 */
	public Handler handler = new Handler() {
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

	@SuppressLint({ "NewApi", "JavascriptInterface" })
	public final void initViews() {
		backButton = (RelativeLayout) findViewById(R.id.btn_left);
		backButton.setOnClickListener(this);

		// 初始化右边按钮
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		// The button area is visible from the start, but its "关闭" text stays hidden until a second
		// page shows a title.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.tv_right);
		rightText.setText("关闭");
		rightText.setVisibility(View.GONE);

		// 页面标题
		titleView = (TextView) findViewById(R.id.tv_title);

		// 初始化webiew
		webView = findViewById(R.id.webview);
		webView.addJavascriptInterface(new ToupiaoJsBridge(), "android");
		webHelper.configureSettings(webView);
		// 浏览器的WebChromeClient处理
		webHelper.bindChromeClient(webView,
				new WebViewManager.ProgressListener() {

					public void onReceivedTitle(String title) {
						if (pageError) {
							return;
						}
						if (titleMap.size() == 0) {
							// 如果找不到title，则使用默认的title
							if (!defaultTitle.equals("")) {
								title = defaultTitle;
							}
						} else {
							// 如果标题缓存中有值，则显示关闭按钮
							rightText.setVisibility(View.VISIBLE);
						}
						// Caches and displays the title for the URL recorded by the last
						// onPageStarted.
						titleMap.put(hashHelper.md5(currentTitle, 16), title);
						titleView.setText(title);
					}

					public void onProgressChanged(int progress) {
					}
				});
	}

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(FoodToupiao.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Instrumentation.sendKeyDownUpSync cannot run on the main thread, so the back key is
			// injected from a new thread; any exception is dropped.
			new Thread() {
				@Override
				public void run() {
					try {
						Instrumentation inst = new Instrumentation();
						inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
					} catch (Exception e) {
					}
				}
			}.start();
			break;
		case R.id.btn_right:
			// Closes the activity regardless of web history.
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 如果App被内存清理过,重新启动
			return;
		}
		// Must exist before initViews, which configures the web view through it.
		webHelper = new WebViewManager<>(this);
		setContentView(R.layout.act_food_toupiao);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		// 状态栏设置
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);
		// 添加到MyApplication
		MyApplication.getInstance().addActivity(this);
		initViews();
		// 初始化共享变量
		prefs = new PrefsStore(this);
		// 设置WebView的Client
		webHelper.bindWebViewClient(webView,
				new WebViewManager.PageListener() {
					@Override
					public void onPageStarted(String url) {
						handler.sendEmptyMessage(1); // 显示加载进度条
						pageError = false; // 去掉之前的错误标记
						currentTitle = url;
						if (hashHelper == null) {
							hashHelper = new Md5Hasher();
						}
						// 如果还没有任何标题缓存，不处理
						if (titleMap.size() == 0) {
							return;
						}
						String hashStr = hashHelper.md5(url, 16);
						// 已缓存过标题的页面，恢复标题和关闭按钮
						if (titleMap.containsKey(hashStr)) {
							// Revisiting a cached page restores its title directly and shows the
							// close text only when there is history to leave.
							if (webView.canGoBack()) {
								// 有返回纪录的时候显示关闭按钮
								rightText.setVisibility(View.VISIBLE);
							} else {
								// 没有返回纪录的时候隐藏关闭按钮
								rightText.setVisibility(View.GONE);
							}
							titleView.setText((CharSequence) titleMap
									.get(hashStr));
						}
					}

					@Override
					public void onReceivedError() {
						pageError = true; // 错误标记
						currentTitle = "";
					}

					@Override
					public void onPageFinished() {
						handler.sendEmptyMessage(2); // 隐藏加载进度条
					}
				});
		// 设置webview背景
		webView.setBackgroundColor(0); // 设置背景色
		// 加载网页
		pageUrl = getIntent().getStringExtra("url"); // 页面url
		pageUrl = AppUtils.appendUserParamsUrl(pageUrl);
		// Seeds the cache key so the first page's title can be stored.
		currentTitle = pageUrl;
		webView.loadUrl(pageUrl);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the case where onCreate returned early after recreation.
		if (webView != null) {
			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();
		}
		UMShareAPI.get(this).release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true; // 返回true不会执行系统返回操作
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
	}

	public static boolean isPageError(FoodToupiao act) {
		return act.pageError;
	}

	public static boolean setPageError(FoodToupiao act, boolean pageError) {
		return act.pageError = pageError;
	}

	/**
	 * 获取当前页面的url
	 * 
	 * @param act
	 * @return
	 */
	public static String getCurrentTitle(FoodToupiao act) {
		return act.currentTitle;
	}

	/**
	 * 设置当前页面的url
	 * 
	 * @param currentTitle
	 */
	public static String setCurrentTitle(FoodToupiao act, String currentTitle) {
		return act.currentTitle = currentTitle;
	}

	public static Md5Hasher getHashHelper(FoodToupiao act) {
		return act.hashHelper;
	}

	/**
	 * 设置md5字符生成类
	 * 
	 * @param hashHelper
	 */
	public static Md5Hasher setHashHelper(FoodToupiao act, Md5Hasher hashHelper) {
		return act.hashHelper = hashHelper;
	}

	public static Map getTitleMap(FoodToupiao act) {
		return act.titleMap;
	}

	public static TextView getRightText(FoodToupiao act) {
		return act.rightText;
	}

	public static TextView getTitleView(FoodToupiao act) {
		return act.titleView;
	}

	public static String getDefaultTitle(FoodToupiao act) {
		return act.defaultTitle;
	}

	/**
	 * 活动分享 调用分享弹出对话框
	 */
	public final void share() {
		// The popup is built from the fixed share fields and anchored at backButton.
		if (!initialized) {
			initialized = true;
			context = getApplicationContext(); // 上下文
			shareManager = new SharePopupWindow(this, shareTitle, shareContent,
					shareLink, sharePicUrl);
		}
		shareManager.togglePopup(backButton); // 显示分享窗口
	}

	/**
	 * Exposed as window.android; only the update screen can be opened from the page.
	 */
	public class ToupiaoJsBridge {
		// 升级app
		@JavascriptInterface
		public void goToUpdate() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(FoodToupiao.this,
							UpdateAct.class); // 进入升级的页面
					startActivity(intent);
				}
			});
		}
	}
}

/*
 * Hosts a food-ranking vote page in a web view and connects its JavaScript to native screens.
 * onCreate builds the page URL from stored location, build and version values plus user
 * parameters, binds page and chrome listeners, then loads it. The page listener records each
 * started URL in pageStartUrl, and the title listener caches the received title under the hashed
 * form of that URL in titleMap. The page calls an object named "android" whose methods post share,
 * review, detail, update and vote actions to the UI thread. A review runs reviewWithLogin, then
 * autoLogin, then postReview, and the loading and submitting flags block repeated taps along that
 * path.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import app.config2.ApiConstants;
import model.ActivityHelper;
import app.model.ProfileRecord;
import callback.ResultCallback;
import app.popup.SharePopupWindow;
import app.util.AppInfo;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.WebViewManager;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.x5WebView.X5WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FoodPaihangAct extends BaseActivity implements View.OnClickListener {
	// 浏览器控件
	public X5WebView webView;
	public WebViewManager webHelper;
	public LinearLayout backLayout; // 返回按钮
	public LinearLayout shareLayout; // 分享按钮
	public PrefsStore prefs;
	/**
	 * Built once in onCreate and loaded a single time; later navigation happens inside the web
	 * view.
	 */
	public String pageUrl = ""; // 当前页面的url
	public SharePopupWindow shareManager; // 分享类库
	/**
	 * Set on the first share() so the popup is built once and reused for every later call.
	 */
	public boolean shareInitialized = false; // 是否已经初始化分享控件
	public Context context; // 上下文
	// 分享参数
	public String shareTitle = "2019食客心水之选大奖，投票分享赢免单！"; // 默认的分享标题
	public String shareContent = "温哥华2019必吃的餐厅都在这里了！上CityHub投票赢东航赞助上海 温哥华往返机票！"; // 默认的分享内容
	/**
	 * Relative default; onCreate replaces it with the domain-prefixed form before the page is
	 * loaded.
	 */
	public String shareUrl = "static/activity/food_paihang/index.php"; // 默认的分享链接
	public String sharePicUrl = "static/img/sharepic/share_pic_2019food_paihang.png"; // 分享图片
	// 页面相关
	public String defaultTitle = ""; // 默认的标题，当前页面找不到Title时使用
	/**
	 * Keys are hashHelper.md5(url, 16) of page start URLs and values are titles; the map is empty
	 * only until the first title arrives, which is what limits defaultTitle to the first page.
	 */
	public Map<String, String> titleMap = new HashMap<>();
	/**
	 * Set by onReceivedError and cleared on each page start; while it is set, onReceivedTitle
	 * caches nothing.
	 */
	public boolean pageError = false; // 当前页面是否有错误
	/**
	 * URL of the page most recently started, or "" after a load error; the title cache is keyed on
	 * it.
	 */
	public String pageStartUrl = ""; // 页面启动的url

	/**
	 * Created lazily on the first onPageStarted; onReceivedTitle hashes with it.
	 */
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

	@SuppressLint("NewApi")
	public final void initViews() {
		// 初始化webiew
		webView = findViewById(R.id.webview);
		// Exposed to page scripts as window.android; it is added before any URL is loaded so the
		// first page can reach it.
		webView.addJavascriptInterface(new PaihangJsBridge(), "android");
		webHelper.configureSettings(webView);
		webView.setFocusable(false);
		// 浏览器的WebChromeClient处理
		webHelper.bindChromeClient(webView,
				new WebViewManager.ProgressListener() {

					public void onReceivedTitle(String title) {
						if (pageError) {
							return;
						}
						// With an empty cache this is the first title; defaultTitle is "" here, so
						// the page's own title is kept unless defaultTitle is changed first.
						if (titleMap.size() == 0) {
							// 如果找不到title，则使用默认的title
							if (!defaultTitle.equals("")) {
								title = defaultTitle;
							}
						}
						// Stores the title against the URL recorded by the last onPageStarted, for
						// example the initial pageUrl set in onCreate.
						titleMap.put(hashHelper.md5(pageStartUrl, 16), title);
					}

					public void onProgressChanged(int progress) {
					}
				});
		// 初始化返回键
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		backLayout.setOnClickListener(this);
		// 初始化分享按钮
		shareLayout = (LinearLayout) findViewById(R.id.ll_share);
		shareLayout.setOnClickListener(this);
	}

	public class PaihangJsBridge {
		// 活动分享
		@JavascriptInterface
		public void showshare(final String url, final String type, String wid,
				String sid) {
			// JavaScript interface methods are called off the main thread, so every UI action is
			// posted with runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					share();
				}
			});
		}

		// 点评餐厅
		@JavascriptInterface
		public void showreview(final String sid, final String pid,
				final String name) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					reviewWithLogin(sid, pid, name);
				}
			});
		}

		// 显示美食或餐厅详情
		@JavascriptInterface
		public void showview(final String sid, final String catid) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(FoodPaihangAct.this,
							ShopDetailAct.class);
					intent.putExtra("sid", sid);
					intent.putExtra("catid", catid);
					startActivity(intent);
				}
			});
		}

		// 升级app
		@JavascriptInterface
		public void goToUpdate() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(FoodPaihangAct.this,
							UpdateAct.class); // 进入升级的页面
					startActivity(intent);
				}
			});
		}

		// 打开投票页面
		@JavascriptInterface
		public void toupiao(final String url) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// URLs that AppUtils.isVppDomainUrl accepts open in FoodToupiao and all others
					// in AdWebviewAct; both receive the URL as the "url" extra.
					startActivity(new Intent(FoodPaihangAct.this,
							AppUtils.isVppDomainUrl(FoodPaihangAct.this, url) ? FoodToupiao.class : AdWebviewAct.class).putExtra("url", url));
				}
			});
		}
	}

	@Override
	public void finish() {
		// Unregisters from MyApplication to match addActivity in onCreate; the transition reverses
		// the slide used when opening.
		MyApplication.getInstance().removeActivity(FoodPaihangAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so share flows that leave the app can finish their
		// callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
		case R.id.ll_back:
			// Steps back through web history first and closes the activity only when no history
			// remains, the same rule onKeyDown applies.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.ll_share:
			share();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After process death the activity returns here before setContentView, so webView and
		// prefs stay null.
		if (savedInstanceState != null) {
			// 如果App被内存清理过,重新启动
			return;
		}
		// Must exist before initViews, which calls configureSettings and bindChromeClient on it.
		webHelper = new WebViewManager<>(this);
		setContentView(R.layout.act_foot_paihang);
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
		// Prefixes the relative share paths with the app domain so the share popup gets absolute
		// links.
		shareUrl = AppUtils.getVppDomain(this, "app")
				+ "static/activity/food_paihang/index.php";
		sharePicUrl = AppUtils.getVppDomain(this, "app")
				+ "static/img/sharepic/share_pic_2019food_paihang.png";
		// 设置WebView的Client
		webHelper.bindWebViewClient(webView,
				new WebViewManager.PageListener() {
					@Override
					public void onPageStarted(String url) {
						// Shows the progress dialog, clears the previous error and records the URL
						// that the next title will be cached under.
						handler.sendEmptyMessage(1); // 显示加载进度条
						pageError = false; // 去掉之前的错误标记
						pageStartUrl = url;
						if (hashHelper == null) {
							hashHelper = new Md5Hasher();
						}
						// 如果还没有任何标题缓存，不处理
						if (titleMap.size() == 0) {
							return;
						}
						String hashStr = hashHelper.md5(url, 16);
						if (titleMap.containsKey(hashStr)) {
							webView.canGoBack();
						}
					}

					@Override
					public void onReceivedError() {
						pageError = true; // 错误标记
						// Clearing the URL means a title that arrives for the failed page is not
						// tied to its real address.
						pageStartUrl = "";
					}

					@Override
					public void onPageFinished() {
						handler.sendEmptyMessage(2); // 隐藏加载进度条
					}
				});
		// 设置webview背景
		webView.setBackgroundColor(0); // 设置背景色
		// 加载网页
		String longitude = prefs.getString("lastLocationLongitude");
		String latitude = prefs.getString("lastLocationLatitude");
		String bigV = prefs.getString("appVersion_big");
		AppInfo info = new AppInfo();
		String build = info.getBuild(this);
		// With build "120", the URL reads appUrl +
		// "static/activity/food_paihang/index.php?fromapp=1&os=android&build=120&longitude=…&latitude=…&bigV=…"
		// before user parameters are appended.
		pageUrl = ApiConstants.appUrl
				+ "static/activity/food_paihang/index.php?fromapp=1&os=android&build="
				+ build + "&longitude=" + longitude + "&latitude=" + latitude
				+ "&bigV=" + bigV; // 页面url
		pageUrl = AppUtils.appendUserParamsUrl(pageUrl);
		// Seeds pageStartUrl so a title received for the first page has a key even if it arrives
		// before onPageStarted.
		pageStartUrl = pageUrl;
		webView.loadUrl(pageUrl);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before the early return so the autoLogin handler always sees it and stops touching
		// this activity.
		destroyed = true;
		if (savedState != null) {
			// 如果App被内存清理过,重新启动
			return;
		}
		if (webView != null) {
			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();
		}
		// Releases share resources held for this activity.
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
		if (savedState != null) {
			// 如果App被内存清理过,重新启动
			return;
		}
		dismissLoading();
	}

	public boolean destroyed = false;

	/**
	 * True while an autoLogin started by reviewWithLogin is in flight.
	 */
	public boolean loading = false; // 停止重复提交

	/**
	 * 用户登录点评
	 * 
	 * @param sid
	 *            商家id
	 * @param pid
	 *            菜品id
	 * @param name
	 *            菜品名称
	 */
	public final void reviewWithLogin(final String sid, final String pid,
			final String name) {
		// Checks run in order (the isLoggedIn() result, then loading, then submitting), and only
		// then does it refresh the session and post the review.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}

		if (loading) {
			// 正在登录处理，停止点击
			return;
		}
		if (submitting) {
			// 正在提交数据，停止重复点击
			return;
		}

		// Without a stored uid or auto-login key it only opens LoginAct; the user must tap review
		// again after logging in.
		if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")) {
			// 直接跳转到登录页面
			Intent intent = new Intent(this, LoginAct.class);
			startActivity(intent);
		} else {
			// 停止重复提交
			loading = true;
			// 启动自动登录
			AppUtils.autoLogin(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (destroyed) {
						return;
					}
					switch (msg.what) {
					case 0:
						// 获取数据失败
						Bundle data0 = msg.getData();
						String errorStr = data0.getString("errorStr");
						showToast(errorStr);
						loading = false;
						break;
					case 1:
						// 请求网络超时
						showToast("请求超时，请检查网络后重试");
						loading = false;
						break;
					case 2:
						// 获取新的sessionID成功
						loading = false;

						if (destroyed) {
							return;
						}

						// Posts with the session ID that autoLogin just stored.
						postReview(sid, pid, name);
						break;
					case 3: // 后台返回失败
						Bundle data03 = msg.getData();
						String errorStr3 = data03.getString("errorStr");
						showToast(errorStr3);
						loading = false;
						break;
					}
				}
			});
		}
	}

	/**
	 * True from the start of a postReview request until one of its callbacks runs.
	 */
	public boolean submitting = false; // 停止重复提交

	/**
	 * 保存点评信息
	 */
	public void postReview(final String sid, final String pid,
			final String name) {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}

		if (submitting) {
			// 正在提交数据，停止重复点击
			return;
		}
		submitting = true;

		// Only sid and the session are sent; pid and name are passed on to PostPingjia instead.
		HashMap<String, String> map = new HashMap<>();
		map.put("sid", sid);
		map.put("sessionid", prefs.getString("userSessionID"));
		map.put("type", "1");
		map.put("controlAction", "dianpu/saveGuestbook5.8.6");
		HttpHelper.postDefault(this, map, 0,
				new ResultCallback() {
					@Override
					public void handleOkResult(JSONObject jsonResult) {
						// A non-null "save" field means this shop was already reviewed; otherwise
						// the review editor opens with an empty record and picture list.
						if (!jsonResult.isNull("save")) {
							showToast("您已经点评过！");
						} else {
							Intent intent = new Intent();
							intent.setClass(FoodPaihangAct.this,
									PostPingjia.class);
							intent.putExtra("sid", sid);
							intent.putExtra("pid", pid);
							intent.putExtra("shopName", name);
							intent.putExtra("publishBean",
									new ProfileRecord());
							intent.putExtra("picList", new ArrayList<String>());

							startActivity(intent);
						}
						submitting = false;
					}

					@Override
					public void handleErrorStr(String errorStr) {
						submitting = false;
						// "forceRelogin" clears all four login values and opens LoginAct;
						// "forceloginauto" clears only the session ID, re-runs autoLogin and
						// retries postReview when it succeeds.
						if (errorStr.equals("forceRelogin")) {
							getPrefs(FoodPaihangAct.this).putString("loginautokey", "");
							getPrefs(FoodPaihangAct.this).putString("uid", "");
							getPrefs(FoodPaihangAct.this).putString("user_name", "");
							getPrefs(FoodPaihangAct.this).putString("userSessionID", "");

							Intent intent = new Intent(FoodPaihangAct.this,
									LoginAct.class);
							startActivity(intent);
						} else if (errorStr.equals("forceloginauto")) {
							// 本地重置sessionID
							getPrefs(FoodPaihangAct.this).putString("userSessionID", "");
							// Blocks new submissions while the automatic re-login runs.
							submitting = true;
							AppUtils.autoLogin(FoodPaihangAct.this, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// Must be cleared before case 2 calls postReview, whose
									// submitting guard would otherwise return at once.
									submitting = false;
									switch (msg.what) {
									case 0:
										// 获取数据失败
										Bundle data0 = msg.getData();
										String errorStr = data0.getString("errorStr");
										showToast(errorStr);
										break;
									case 1:
										// 请求网络超时
										showToast("请求超时，请检查网络后重试");
										break;
									case 2:
										// 获取新的sessionID成功
										postReview(sid, pid, name);
										break;
									case 3: // 后台返回失败
										Bundle data03 = msg.getData();
										String errorStr3 = data03.getString("errorStr");
										showToast(errorStr3);
										break;
									}
								}
							});
						} else {
							showToast(errorStr);
						}
					}

					@Override
					public void handleTimeOut() {
						showToast("请求超时，请检查网络后再试");
						submitting = false;
					}

					@Override
					public void handleUnknowResult(String errorStr) {
						showToast(errorStr);
						submitting = false;
					}
				});
	}

	/**
	 * Static accessors read or write the same instance fields by reference to an activity.
	 */
	public static boolean getDestroyed(FoodPaihangAct act) {
		return act.destroyed;
	}

	public static boolean setLoading(FoodPaihangAct act, boolean loading) {
		return act.loading = loading;
	}

	public static boolean setSubmitting(FoodPaihangAct act, boolean submitting) {
		return act.submitting = submitting;
	}

	public static boolean isPageError(FoodPaihangAct act) {
		return act.pageError;
	}

	public static boolean setPageError(FoodPaihangAct act, boolean pageError) {
		return act.pageError = pageError;
	}

	/**
	 * 获取当前页面的url
	 * 
	 * @param act
	 * @return
	 */
	public static String getPageStartUrl(FoodPaihangAct act) {
		return act.pageStartUrl;
	}

	public static PrefsStore getPrefs(FoodPaihangAct act) {
		return act.prefs;
	}

	/**
	 * 设置当前页面的url
	 * 
	 * @param pageStartUrl
	 */
	public static String setPageStartUrl(FoodPaihangAct act, String pageStartUrl) {
		return act.pageStartUrl = pageStartUrl;
	}

	public static Md5Hasher getHashHelper(FoodPaihangAct act) {
		return act.hashHelper;
	}

	/**
	 * 设置md5字符生成类
	 * 
	 * @param hashHelper
	 */
	public static Md5Hasher setHashHelper(FoodPaihangAct act,
			Md5Hasher hashHelper) {
		return act.hashHelper = hashHelper;
	}

	/**
	 * 获取页面标题缓存
	 * 
	 * @param act
	 * @return
	 */
	public static Map getTitleMap(FoodPaihangAct act) {
		return act.titleMap;
	}

	/**
	 * 获取默认的标题
	 * 
	 * @param act
	 * @return
	 */
	public static String getDefaultTitle(FoodPaihangAct act) {
		return act.defaultTitle;
	}

	/**
	 * 活动分享 调用分享弹出对话框
	 */
	public final void share() {
		// The popup is built from the share fields as they are on the first call; later changes to
		// them are not picked up.
		if (!shareInitialized) {
			shareInitialized = true;
			context = getApplicationContext(); // 上下文
			shareManager = new SharePopupWindow(this, shareTitle, shareContent,
					shareUrl, sharePicUrl);
		}
		// The popup is anchored at backLayout.
		shareManager.togglePopup(backLayout); // 显示分享窗口
	}

	/**
	 * 调用分享
	 * 
	 * @param act
	 */
	public static void callShare(FoodPaihangAct act) {
		act.share();
	}

	/**
	 * 点评
	 * 
	 * @param act
	 */
	public static void callReview(FoodPaihangAct act, String sid, String pid,
			String name) {
		act.reviewWithLogin(sid, pid, name);
	}
}

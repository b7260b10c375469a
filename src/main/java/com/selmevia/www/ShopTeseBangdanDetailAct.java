/*
 * An Android activity that shows the web page passed in the "url" extra in an X5 web view, with
 * app, location and session parameters appended, and gives that page a JavaScript bridge named
 * "android" for reaching native screens, sharing, logging in and reviewing. Page callbacks post
 * messages to a handler that shows and hides a progress dialog, and they record each page's title
 * under a 16-character MD5 key of its URL. Loading, reviewing and opening the review list can
 * first call AppUtils.autoLogin with the stored uid and loginautokey, then repeat or continue the
 * action when the login handler receives what 2. The flags reviewPending, submitting and
 * requestingList drop repeated taps while a request is running. sessionId keeps the session the
 * page was last loaded with, so onResume reloads only when the stored session has changed.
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

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.x5WebView.X5WebView;

import app.common.FilterState;
import app.config2.FilterOptions2;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShopTeseBangdanDetailAct extends BaseActivity implements View.OnClickListener{

	public X5WebView webView;
	/**
	 * Created in onCreate before initWebView, which uses it to configure the view and bind both
	 * clients.
	 */
	public WebViewManager webHelper;

	/**
	 * The base address from the intent; loadPage adds its parameters to it, each starting with
	 * '&'.
	 */
	public String url = "";
	public SharePopupWindow shareHelper;
	public boolean shareStarted = false;
	/**
	 * The last values given to share; the ll_share button shares them again, so before the page
	 * calls showshare they are empty strings.
	 */
	public String shareTitle = "";
	public String shareContent = "";
	public String shareUrl = "";
	public String sharePic = "";
	public Context context;
	// URL标题
	public String pageTitle = "";
	/**
	 * Maps the 16-character MD5 of a loaded URL to its title, so loading the same URL again
	 * overwrites its entry.
	 */
	public Map<String, String> titleMap = new HashMap();
	
	// 是否加载出错
	public boolean pageError = false;
	// 记录正在加载的原始网址
	public String loadedUrl = "";
	// URL唯一哈希码生成
	public Md5Hasher urlKeyGenerator = null;

	/**
	 * Only set in onCreate after initWebView; before that point it is null.
	 */
	public PrefsStore prefs;
	
	/**
	 * what 1 shows the progress dialog and what 2 dismisses it. The web view callbacks post these
	 * messages instead of calling the dialog methods themselves.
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

	/**
	 * Stores the arguments so a later ll_share click can reuse them, then builds a share popup and
	 * toggles it, anchored on the web view.
	 */
	public final void share(String title, String content, String url, String pic) {

		shareTitle = title;
		shareContent = content;
		shareUrl = url;
		sharePic = pic;
		shareStarted = true;
		// 分享
		context = getApplicationContext();
		shareHelper = new SharePopupWindow(this, shareTitle, shareContent,
				shareUrl, sharePic);
		shareHelper.togglePopup(this.webView);
	}

	@SuppressLint("NewApi")
	public final void initWebView() {
		webView = (X5WebView) this.findViewById(R.id.webview);
		// Exposes JsBridge as "android", so the page calls its @JavascriptInterface methods by
		// name on that object.
		webView.addJavascriptInterface(new JsBridge(), "android");
		webHelper.configureSettings(this.webView);
		this.webView.setFocusable(false);
		webHelper.bindWebViewClient(this.webView, new WebViewManager.PageListener() {

			@Override
			public void onPageStarted(String pageUrl) {

				handler.sendEmptyMessage(1);

				pageError = false;
				loadedUrl = pageUrl;
				// Created lazily on the first page start; onReceivedTitle relies on it, so a title
				// must not arrive before a page has started.
				if(urlKeyGenerator == null) {
					urlKeyGenerator = new Md5Hasher();
				}
				
				if(titleMap.size() != 0 ){
					String urlHead = urlKeyGenerator.md5(pageUrl, 16);
					if(titleMap.containsKey(urlHead)){
						webView.canGoBack();
					}
				}
			}
			
			@Override
			public void onReceivedError() {
				// Marks the load as failed so onReceivedTitle records nothing until the next
				// onPageStarted resets the flag.
				pageError = true;
				loadedUrl = "";
			}

			@Override
			public void onPageFinished() {

				handler.sendEmptyMessage(2);
			}
		});
		webHelper.bindChromeClient(this.webView, new WebViewManager.ProgressListener() {

			@Override
			public void onReceivedTitle(String title) {
				if (!pageError) {
					String currentTitle = "";

					// Only the first entry can take pageTitle. With an empty map and pageTitle
					// "Hot list", "Hot list" is stored; for every later title, or when pageTitle
					// is "", the web page's title is stored.
					if (titleMap.size() == 0
							&& !pageTitle
									.equals("")) {
						currentTitle = pageTitle;
					} else {
						currentTitle = title;
					}

					// 追加
					titleMap.put(
							urlKeyGenerator.md5(loadedUrl, 16),
							currentTitle);
				}
			}
			
			@Override
			public void onProgressChanged(int newProgress) {
				
			}
		});
	}
	
	/**
	 * reviewPending covers requestReview's auto login and submitting covers submitReview's request
	 * or re-login; requestReview returns early while either one is set.
	 */
	public boolean reviewPending = false;
	public boolean submitting = false;

	/**
	 * Asks the server whether this shop may be reviewed. A non-null "save" in the reply means the
	 * user has already reviewed it; otherwise PostPingjia opens with the shop ids, an empty
	 * ProfileRecord and an empty picture list.
	 */
	public void submitReview(final String sid, final String pid, final String shopName) {
		
		if(!isNetworkAvailable()) {
			showNoNetworkTip();
			return;
		}
		
		if(submitting) {
			return;
		}
		
		// Set before the request and cleared on every callback path, so the next tap is accepted
		// once a reply or an error arrives.
		submitting = true;
		
		HashMap params = new HashMap();
		params.put("sid", sid);
		// Read from prefs on each call, so a retry after auto login sends the new session.
		params.put("sessionid", prefs.get("userSessionID"));
		params.put("type", "1");
		params.put("controlAction", "dianpu/saveGuestbook5.8.6");
		
		HttpHelper.postDefault(this, params, 0, new ResultCallback() {
			
			@Override
			public void handleOkResult(JSONObject jsonObject) {
				
				if(!jsonObject.isNull("save")) {
					showToast("您已经点评过！");
				}else {
					Intent intent = new Intent();
					intent.setClass(ShopTeseBangdanDetailAct.this, PostPingjia.class);
					intent.putExtra("sid", sid);
					intent.putExtra("pid", pid);
					intent.putExtra("shopName", shopName);
					intent.putExtra("publishBean", new ProfileRecord());
					intent.putExtra("picList", new ArrayList());
					startActivity(intent);
				}

				submitting = false;
			}
			
			@Override
			public void handleTimeOut() {
				
				showToast("请求超时，请检查网络后再试");
				submitting = false;
			}
			
			@Override
			public void handleUnknowResult(String msg) {
				
				showToast(msg);
				submitting = false;
			}
			
			@Override
			public void handleErrorStr(String errorStr) {

				submitting = false;
				// Clears the four stored login values before opening LoginAct, so loadPage and the
				// review paths will not try auto login with them.
				if(errorStr.equals("forceRelogin")) { // 重新登录
					
					prefs.put("loginautokey", "");
					prefs.put("uid", "");
					prefs.put("user_name", "");
					prefs.put("userSessionID", "");

					startActivity(new Intent(ShopTeseBangdanDetailAct.this, LoginAct.class));
				}else if(errorStr.equals("forceloginauto")) {
					
					// 自动登录
					prefs.put("userSessionID", "");
					// Stays set while auto login runs so taps are still ignored; the handler
					// clears it, and on success (what 2) calls submitReview again, which then
					// reads the new session from prefs.
					submitting = true;
					AppUtils.autoLogin(ShopTeseBangdanDetailAct.this,
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									
									submitting = false;
									
									// In every autoLogin handler here, 0 and 3 carry an "errorStr"
									// message, 1 is a timeout and 2 is success.
									switch (msg.what) {
									case 0:// 自动登录出错，消失
										showToast(msg.getData().getString("errorStr"));
										break;
									case 3:// 自动登录出错
										showToast(msg.getData().getString("errorStr"));
										break;
									case 1:
										showToast("请求超时，请检查网络后重试");
										break;
									case 2:// 自动登录成功
										sessionId = prefs.get("userSessionID");
										submitReview(sid, pid, shopName);
										
										break;
									}
								}
							});
				} else {
					showToast(errorStr);
				}
			}
		});
	}

	/**
	 * Builds the full page address and loads it, unless a stored login exists without a session.
	 * In that case it logs in first and returns; the success handler calls loadPage again, and
	 * that call passes the check because auto login has stored a session.
	 */
	public final void loadPage() {
		if (!isNetworkAvailable()) {
			showNoNetworkTip();
			return;
		}

		if (!prefs.get("uid").equals("")
				&& !prefs.get("loginautokey").equals("")
				&& AppUtils.isBlank(prefs.get("userSessionID"))) {
			AppUtils.autoLogin(ShopTeseBangdanDetailAct.this,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);

							switch (msg.what) {
							case 0:// 自动登录出错，消失
								showToast(msg.getData().getString("errorStr"));
								break;
							case 3:// 自动登录出错
								showToast(msg.getData().getString("errorStr"));
								break;
							case 1:
								showToast("请求超时，请检查网络后重试");
								break;
							case 2:// 自动登录成功
									// 会更新prefs里的sessionid，所以重新从prefs取一次
								sessionId = prefs.get("userSessionID");
								loadPage();
								break;
							}
						}
					}, false);

			// Returns so the page is not loaded with an empty sessionid while login is still
			// running.
			return;
		}

		String longitude = prefs.get("lastLocationLongitude");
		String latitude = prefs.get("lastLocationLatitude");
		String bigV = prefs.get("appVersion_big");
		String smallV = new AppInfo().getBuild(ShopTeseBangdanDetailAct.this);
		// Example: url "page?id=5" becomes
		// "page?id=5&fromapp=1&os=android&build=<build>&longitude=<lng>&latitude=<lat>&bigV=<bigV>",
		// and the session id is appended next.
		String fullUrl = url + "&fromapp=1&os=android&build=" + smallV + "&longitude="
				+ longitude + "&latitude=" + latitude + "&bigV=" + bigV;
		fullUrl += "&sessionid=" + this.prefs.get("userSessionID");
		
		fullUrl = AppUtils.appendUserParamsUrl(fullUrl);

		// Set before loading; onPageStarted replaces it with the address the engine reports.
		loadedUrl = fullUrl;
		webView.loadUrl(fullUrl);
	}

	/**
	 * Unlike loadPage, this always runs auto login when credentials are stored, even if a session
	 * exists, and only then submits. With no stored credentials it opens LoginAct.
	 */
	public final void requestReview(final String sid, final String pid, final String shopName) {
		
		if(!isNetworkAvailable()) {
			showNoNetworkTip();
			return;
		}
		
		if(reviewPending) {
			return;
		}
		
		if(submitting) {
			return;
		}
		
		if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
			reviewPending = true;
			AppUtils.autoLogin(this, new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Checked first so no toast or screen is started after the activity is
					// destroyed.
					if(destroyed) {
						return;
					}
					
					switch (msg.what) {

					case 0:// 自动登录出错，消失
						
						showToast(msg.getData().getString("errorStr"));
						reviewPending = false;
						break;
					case 3:// 自动登录出错
						
						showToast(msg.getData().getString("errorStr"));
						reviewPending = false;
						break;
					case 1:
						showToast("请求超时，请检查网络后重试");
						reviewPending = false;
						break;
					case 2:
						// Cleared before the hand-off; from here submitReview's own submitting
						// flag guards against repeats.
						reviewPending = false;
						sessionId = prefs.get("userSessionID");
						if(destroyed) {
							return;
						}
						submitReview(sid, pid, shopName);
						break;
					}
				}
			});
		} else {
			startActivity(new Intent(this, LoginAct.class));
		}
	}

	/**
	 * Logs in again, then opens ShopListPingjia with type "person"; without stored credentials it
	 * opens LoginAct. requestingList stops a second tap while the login is pending.
	 */
	public final void loadShopReviews() {
		if(!isNetworkAvailable()) {
			showNoNetworkTip();
			return;
		}
		
		if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
			
			if(requestingList) {
				return;
			}else {
				requestingList = true;
			}
			
			AppUtils.autoLogin(this,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// Cleared for every outcome, including after destruction, so the flag
							// can never stay set.
							requestingList = false;
							if(destroyed) {
								return;
							}
							
							switch (msg.what) {

							case 0:// 自动登录出错，消失
								showToast(msg.getData().getString("errorStr"));
								break;
							case 3:// 自动登录出错
								showToast(msg.getData().getString("errorStr"));
								break;
							case 1:
								showToast("请求超时，请检查网络后重试");
								break;
							case 2:
								Intent intent = new Intent();
								intent.setClass(ShopTeseBangdanDetailAct.this, ShopListPingjia.class);
								intent.putExtra("type", "person");
								startActivity(intent);
								break;
							}
						}
					});
		}else {
			startActivity(new Intent(this, LoginAct.class));
		}
	}
	
	public boolean requestingList = false;
	public boolean destroyed = false;
	/**
	 * Makes onResume skip the reload on the resume that directly follows onCreate, which has
	 * already loaded the page.
	 */
	public boolean firstResume = true;
	/**
	 * The session the current page was loaded with; onResume compares it with prefs to decide
	 * whether to reload.
	 */
	public String sessionId = "";

	/**
	 * Methods the page calls through the "android" object. The bridge is not called on the main
	 * thread in the platform WebView, so most methods post their work with runOnUiThread.
	 */
	public class JsBridge {

		@JavascriptInterface
		public void skipurl(final String skipUrl) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// URLs containing "food_paihang" open FoodPaihangAct, URLs that isVppDomainUrl
					// rejects open in AdWebviewAct, and the rest open a new instance of this
					// activity.
					if(skipUrl.contains("food_paihang")){
						startActivity(new Intent(ShopTeseBangdanDetailAct.this, FoodPaihangAct.class));
					}else if(!AppUtils.isVppDomainUrl(ShopTeseBangdanDetailAct.this, skipUrl)){
						startActivity(new Intent(ShopTeseBangdanDetailAct.this, AdWebviewAct.class).putExtra("url", skipUrl));
					}else{
						startActivity(new Intent(ShopTeseBangdanDetailAct.this, ShopTeseBangdanDetailAct.class).putExtra("url", skipUrl));
					}
				}
			});
		}

		@JavascriptInterface
		public void skipToList(final String statusCode, final String sourceCode) {
			
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// FilterState is static and shared with the list screens, so every branch
					// calls reset first to drop the previous filters. Example: statusCode "16"
					// with sourceCode "0" sets statusCode to mainCategoryCodes[2], levelId 2,
					// areaId 0, and opens ShopListHome with type "yule".
					if (statusCode.equals("1") && sourceCode.equals("0")) {
						
						FilterState.reset();
						startActivity(new Intent(ShopTeseBangdanDetailAct.this, ShopListHome.class).putExtra("type", "meishi"));
					} else if (statusCode.equals("16") && sourceCode.equals("0")) {
						
						FilterState.reset();
						FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
						FilterState.levelId = 2;
						FilterState.areaId = 0;
						startActivity(new Intent(ShopTeseBangdanDetailAct.this, ShopListHome.class).putExtra("type", "yule"));
					} else if (statusCode.equals("17") && sourceCode.equals("0")) {
						
						FilterState.reset();
						FilterState.statusCode = FilterOptions2.mainCategoryCodes[3];
						FilterState.levelId = 3;
						FilterState.areaId = 0;
						startActivity(new Intent(ShopTeseBangdanDetailAct.this, ShopListHome.class).putExtra("type", "gouwu"));
					} else if (statusCode.equals("130") && sourceCode.equals("0")) {
						
						FilterState.reset();
						FilterState.statusCode = FilterOptions2.mainCategoryCodes[4];
						FilterState.levelId = 4;
						FilterState.areaId = 0;
						startActivity(new Intent(ShopTeseBangdanDetailAct.this, ShopListHome.class).putExtra("type", "liren"));
					} else if (statusCode.equals("142") && sourceCode.equals("0")) {
						
						FilterState.reset();
						FilterState.statusCode = FilterOptions2.mainCategoryCodes[5];
						FilterState.levelId = 5;
						FilterState.areaId = 0;
						startActivity(new Intent(ShopTeseBangdanDetailAct.this, ShopListHome.class).putExtra("type", "jianshen"));
					} else if (sourceCode.equals("0")) {
						
						FilterState.reset();
						FilterState.statusCode = statusCode;
						FilterState.sourceCode = "0";
						FilterState.levelId = FilterOptions2.findMainCategoryIndex(FilterState.statusCode);
						FilterState.areaId = 0;
						startActivity(new Intent(ShopTeseBangdanDetailAct.this, ShopList.class));
					} else {
						
						// Gives the main and sub-category indexes, or null if the code is unknown.
						// Example: {3, 1} gives statusCode mainCategoryCodes[3], sourceCode
						// codeGroups[3][1], levelId 3 and areaId 1.
						int[] position = FilterOptions2.findCategoryPosition(sourceCode);
						
						if (position == null) {
							showToast("未找到此分类");
						} else {
							
							FilterState.reset();
							FilterState.statusCode = FilterOptions2.mainCategoryCodes[position[0]];
							FilterState.sourceCode = FilterOptions2.codeGroups[position[0]][position[1]];
							FilterState.levelId = position[0];
							FilterState.areaId = position[1];
							Intent intent = new Intent(ShopTeseBangdanDetailAct.this, ShopList.class);
							startActivity(intent);
						}
					}
				}
			});

		}

		@JavascriptInterface
		public void getSessionId() {
			
			// Clears the stored session so the page gets a new one; on success loadPage runs on
			// the UI thread and appends the refreshed sessionid.
			prefs.put("userSessionID", "");
			
			// 登录换取sessionId
			AppUtils.autoLogin(ShopTeseBangdanDetailAct.this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					switch (msg.what) {
					case 0:// 自动登录出错，消失
						showToast(msg.getData().getString("errorStr"));
						break;
					case 3:// 自动登录出错
						showToast(msg.getData().getString("errorStr"));
						break;
					case 1:
						showToast("请求超时，请检查网络后重试");
						break;
					case 2:// 自动登录成功
							// 会更新prefs里的sessionid，所以重新从prefs取一次
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								sessionId = prefs.get("userSessionID");
								loadPage();
							}
						});
						break;
					}
				}
			}, false);
		}
		
		@JavascriptInterface
		public void skipToLogin() {
			
        	// Starts LoginAct straight from the bridge call without posting to the UI thread.
        	Intent loginIntent = new Intent(ShopTeseBangdanDetailAct.this, LoginAct.class);
        	startActivity(loginIntent);
		}
		@JavascriptInterface
		public void skipToShopListPingjia() {
		
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Passes on to loadShopReviews, which applies the network and duplicate-tap
					// checks.
					loadShopReviews();
				}
			});
		}
		
		
		@JavascriptInterface
		public void showreview(final String sid, final String pid, final String shopName) {
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					requestReview(sid, pid, shopName);
				}
			});
		}
		
		@JavascriptInterface
		public void goToUpdate() {
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					startActivity(new Intent(ShopTeseBangdanDetailAct.this, UpdateAct.class));
				}
			});
		}
		
		@JavascriptInterface
		public void showError(String msg) {
			// Called directly on the bridge thread, like skipToLogin.
			showToast(msg);
		}
		
		@JavascriptInterface
		public void toGiftCenter() {
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					startActivity(new Intent(ShopTeseBangdanDetailAct.this, ForumGiftCenter.class));
				}
			});
		}
		
		@JavascriptInterface
		public void toForumDetail(final String tid) {
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(ShopTeseBangdanDetailAct.this, ForumDetail.class);
					intent.putExtra("tid", tid);
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void showview(final String sid, final String catid) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					Intent intent = new Intent(ShopTeseBangdanDetailAct.this,
							ShopDetailAct.class);
					intent.putExtra("sid", sid);
					intent.putExtra("catid", catid);
					startActivity(intent);
					
				}
			});
		}

		@JavascriptInterface
		public void showshare(final String title, final String content,
				final String url, final String pic) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Stores the values so the ll_share button can share the same content later.
					share(title, content, url, pic);
				}
			});
		}
		
		@JavascriptInterface
		public void toback() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Runs this class's finish, so the activity is unregistered and the slide-out
					// animation plays.
					finish();
				}
			});
		}
	}
	
	
	
	@Override
	public void finish() {
		// Removes the class from the application's activity list before finishing; the back key
		// and the page's toback both come here.
		MyApplication.getInstance().removeActivity(ShopTeseBangdanDetailAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			
		// Passes activity results to UMShareAPI so it receives results for the share flows the
		// popup starts.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.ll_share:

			share(shareTitle, shareContent, shareUrl, sharePic);
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation it returns before the layout, web view and prefs are set up, so those
		// fields stay unset.
		if (savedInstanceState != null) {
			return;
		}
		// Must exist before initWebView below, which binds the clients through it.
		webHelper = new WebViewManager<>(this);
		setContentView(R.layout.act_shop_huodong_detail);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.init(this);
		initImmersionBar(activityHelper);
		MyApplication.getInstance().addActivity(this);
		this.initWebView();
		url = this.getIntent().getStringExtra("url");
		// With no address there is nothing to show, so the activity closes at once.
		if (AppUtils.isBlank(url)) {
			this.showToast("页面错误!");
			this.finish();
			return;
		}
		prefs = new PrefsStore(this);
		// The session the first loadPage will send; onResume later compares against this value.
		sessionId = prefs.get("userSessionID");
		webView.setBackgroundColor(0); // 设置背景色
		this.loadPage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before the early return so pending auto-login handlers that check it stop doing
		// work.
		this.destroyed  = true;
		
		if (savedState != null) {
			return;
		}
		if (this.webView != null) {
			this.webView.destroyDrawingCache();
			this.webView.removeAllViews();
			this.webView.destroy();
		}
		
		UMShareAPI.get(this).release();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the activity through finish; it does not step back through the web
        // view's history.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
			return true;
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
		
		// The resume right after onCreate only clears the flag, because the page has just been
		// loaded.
		if(firstResume) {
			firstResume = false;
			return;
		}
		
		String currentSessionid = prefs.get("userSessionID");// 换掉当前sessionid
		// Example: the page loads with session "" and the user logs in through LoginAct. On return
		// prefs holds the new session, which differs, so it is stored and the page reloads with
		// it.
		if(currentSessionid.equals(sessionId)) {
		}else {
			sessionId = currentSessionid;
			loadPage();
		}
    }
}

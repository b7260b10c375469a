/*
 * Shows a ranking web page in an X5WebView and lets the page's script drive native screens through
 * the JsBridge object registered as "android". onCreate reads the start URL from the intent extra
 * "url". loadPage then appends app and session parameters and loads it, first running
 * AppUtils.autoLogin when stored credentials exist but the session id is blank. Review, "my
 * reviews" and session-refresh requests share one pattern: autoLogin reports through a Handler,
 * and message 2 (success) retries or continues the action while 0, 1 and 3 show a toast. The
 * reviewInProgress and loginInProgress flags block repeat requests, and lastSessionId lets
 * onResume reload the page when the stored session id has changed.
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
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.x5WebView.X5WebView;

import callback.ResultCallback;
import app.common.FilterState;
import app.config2.FilterOptions2;
import model.ActivityHelper;
import app.model.ProfileRecord;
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

/**
 * 特色榜单列表
 */
public class ShopTeseBangdanAct extends BaseActivity implements OnClickListener{
	private X5WebView webView;  
	private WebViewManager webHelper;
	private TextView titleView;
    private Context context;
    private SharePopupWindow sharePopup;
    private PrefsStore userPrefs;

    /**
     * The four share fields are filled by JsBridge.showshare and read when the rl_share button is
     * tapped.
     */
    private String shareTitle = "";
    private String shareContent = "";
    private String shareUrl = "";
    private String sharePic = "";
    /**
     * When non-empty, replaces the title of the first page only, because it is applied only while
     * titleMap is still empty.
     */
    private String defaultTitle = "";
    /**
     * Maps keyGen.md5(url, 16) of each loaded URL to the title received for it, so onPageStarted
     * can show a stored title again when that URL loads.
     */
    private Map<String, String> titleMap = new HashMap<String, String>();
    private RelativeLayout backButton,shareButton;
    /**
     * Set by onReceivedError and cleared at each page start; while true, received titles are
     * neither stored nor shown.
     */
    private boolean loadError = false;
    private String currentUrl = "";
	/**
	 * Created on the first onPageStarted and reused afterwards.
	 */
	private Md5Hasher keyGen = null;
	private boolean reviewInProgress = false;
	/**
	 * Set in onDestroy; the auto-login handlers check it so that they do nothing once the screen
	 * is gone.
	 */
	private boolean destroyed = false;
	private String homeUrl = "";
    /**
     * Session id the current page was loaded with; onResume compares the stored id against it to
     * decide whether to reload.
     */
    private String lastSessionId = "";
    /**
     * Set by startReview and openMyReviews before autoLogin and cleared in its handler, so a
     * second tap during login is ignored.
     */
    private boolean loginInProgress = false;
    /**
     * The first onResume follows onCreate's own loadPage, so the session comparison is skipped
     * once.
     */
    private boolean firstResume = true;

	/**
	 * Registers the bridge, applies settings through webHelper, then attaches listeners. Page
	 * start and finish send messages 1 and 2 to mHandler, which show and dismiss the progress
	 * dialog.
	 */
	private void setupWebView() {
		webView.addJavascriptInterface(new JsBridge(), "android");
		webHelper.configureSettings(webView);
		webView.setFocusable(false);
		webHelper.bindWebViewClient(webView, new WebViewManager.PageListener() {
			@Override
			public void onPageStarted(String url) {
				mHandler.sendEmptyMessage(1);
				loadError = false;
				currentUrl = url;
				if(keyGen == null){
					keyGen = new Md5Hasher();
				}
				// Only a URL hashed the same way in onReceivedTitle can match, so the key here and
				// there must come from the same md5 call with length 16.
				if(titleMap.size() != 0){
					String index = keyGen.md5(url, 16);
					if(titleMap.containsKey(index)){
						webView.canGoBack();
						titleView.setText(titleMap.get(index));
					}
				}
			}
			@Override
			public void onReceivedError() {
				loadError = true;
				currentUrl = "";
			}
			@Override
			public void onPageFinished() {
				mHandler.sendEmptyMessage(2);
			}
		});
		webHelper.bindChromeClient(webView, new WebViewManager.ProgressListener() {
			@Override
			public void onReceivedTitle(String title) {
				if(!loadError){
					// Example: if defaultTitle is "X" and the first page reports "Y", "X" is
					// stored and shown; later pages keep their own titles.
					if(titleMap.size() == 0 && !defaultTitle.equals("")){
						title = defaultTitle;
					}
					// Keyed by currentUrl, which onPageStarted set for the page now loading.
					String index = keyGen.md5(currentUrl, 16);
					titleMap.put(index, title);
					titleView.setText(title);
				}
			}
			@Override
			public void onProgressChanged(int newProgress) { }
		});
	}

    @SuppressLint("NewApi")
    private void initViews() {
    	titleView = (TextView) findViewById(R.id.tv_title);
    	webView = (X5WebView)findViewById(R.id.webview);
    	setupWebView();

    	backButton = (RelativeLayout)findViewById(R.id.rl_back);
    	backButton.setOnClickListener(this);
    	shareButton = (RelativeLayout)findViewById(R.id.rl_share);
    	shareButton.setOnClickListener(this);
    	// INVISIBLE keeps the button's layout space; JsBridge.showshare makes it visible once the
    	// page supplies share data.
    	shareButton.setVisibility(View.INVISIBLE);
    }

	/**
	 * 请求评价
	 */
	public void submitReview(final String sid, final String pid, final String name) {
		// Returns with a tip when isLoggedIn() is false. Otherwise it posts a request, and on
		// success the "save" field decides between a toast and opening PostPingjia.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		// Guards against duplicate submissions; every callback branch clears the flag again.
		if(reviewInProgress) return;
		reviewInProgress = true;

		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("sessionid", userPrefs.getString("userSessionID"));
		// Only sid and the session go to the server; pid and name are passed on to PostPingjia.
		params.put("type", "1");
		params.put("controlAction", "dianpu/saveGuestbook5.8.6");

		HttpHelper.postDefault(this, params, 0, new ResultCallback() {
			@Override
			public void handleErrorStr(String errorStr) {
				reviewInProgress = false;
				// "forceRelogin" wipes the stored login (auto-login key, uid, name, session) and
				// sends the user to LoginAct.
				if (errorStr.equals("forceRelogin")) {
					userPrefs.putString("loginautokey", "");
					userPrefs.putString("uid", "");
					userPrefs.putString("user_name", "");
					userPrefs.putString("userSessionID", "");
					startActivity(new Intent(ShopTeseBangdanAct.this, LoginAct.class));
				} else if(errorStr.equals("forceloginauto")){
					userPrefs.putString("userSessionID", "");
					// Held true while auto-login runs; the handler clears it before retrying, so
					// the recursive submitReview passes the guard.
					reviewInProgress = true;
					AppUtils.autoLogin(ShopTeseBangdanAct.this, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							reviewInProgress = false;
							switch (msg.what) {
								case 0: {
									showToast(msg.getData().getString("errorStr"));
									break;
								}
								case 1: {
									showToast("请求超时，请检查网络后重试");
									break;
								}
								case 2: {
									// Updating lastSessionId here stops onResume from reloading
									// the page because of this refreshed session.
									lastSessionId = userPrefs.getString("userSessionID");
									submitReview(sid, pid, name);
									break;
								}
								case 3:{
									showToast(msg.getData().getString("errorStr"));
									break;
								}
							}
						}
					});
				} else {
					showToast(errorStr);
				}
			}
			@Override
			public void handleOkResult(JSONObject object) {
				// A non-null "save" field means a review already exists, so the review screen is
				// not opened.
				if (!object.isNull("save")) {
					showToast("您已经点评过！");
				}else {
					Intent it=new Intent();
					it.setClass(ShopTeseBangdanAct.this, PostPingjia.class);
					it.putExtra("sid", sid);
					it.putExtra("pid", pid);
					it.putExtra("shopName", name);
					// PostPingjia gets an empty ProfileRecord and an empty picture list as its
					// starting state.
					it.putExtra("publishBean",new ProfileRecord());
					it.putExtra("picList", new ArrayList<String>());
					startActivity(it);
				}
				reviewInProgress = false;
			}
			@Override
			public void handleTimeOut() {
				showToast("请求超时，请检查网络后再试");
				reviewInProgress = false;
			}
			@Override
			public void handleUnknowResult(String result) {
				showToast(result);
				reviewInProgress = false;
			}
		});
	}
	
	public void loadPage() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		// 已登录但会话为空时先自动登录，成功后重新加载
    	if (!userPrefs.getString("uid").equals("") && !userPrefs.getString("loginautokey").equals("")) {
	    	if (AppUtils.isBlank(userPrefs.getString("userSessionID"))) {
		    	// On success (message 2), loadPage runs again and now finds a non-blank session,
		    	// so it falls through to load the URL.
		    	AppUtils.autoLogin(this, new Handler() {
		    		@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 0: {
							showToast(msg.getData().getString("errorStr"));
							break;
						}
						case 1: {
							showToast("请求超时，请检查网络后重试");
							break;
						}
						case 2: {
							lastSessionId = userPrefs.getString("userSessionID");
							loadPage();
							break;
						}
						case 3:{
							showToast(msg.getData().getString("errorStr"));
							break;
						}
						}
					}
				}, false);
		    	return;
	    	}
    	}
		String appVersion = userPrefs.getString("appVersion_big");
		String version = new AppInfo().getVersionCode(this);
		// Example: homeUrl "H", build "V", appVersion_big "B" and session "S" give
		// "H?fromapp=1&os=android&build=V&bigV=B&sessionid=S" before appendUserParamsUrl runs.
		String pageUrl = homeUrl + "?fromapp=1&os=android&build=" + version + "&bigV=" + appVersion + "&sessionid=" + userPrefs.getString("userSessionID");
		pageUrl = AppUtils.appendUserParamsUrl(pageUrl);
		currentUrl = pageUrl;
		webView.loadUrl(pageUrl);
	}
	
	private void startReview(final String sid, final String pid, final String name) {
		// Entry point for JsBridge.showreview. With stored credentials it always refreshes the
		// session by auto-login before submitReview; without them it opens LoginAct.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if(loginInProgress) return;
		if(reviewInProgress) return;
    	if (!userPrefs.getString("uid").equals("") && !userPrefs.getString("loginautokey").equals("")) {
			loginInProgress = true;
	    	AppUtils.autoLogin(ShopTeseBangdanAct.this, new Handler() {
	    		@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Once the activity is destroyed, a late login result is ignored entirely.
					if ((ShopTeseBangdanAct.getDestroyed(ShopTeseBangdanAct.this))) return;
					switch (msg.what) {
					case 0: {
						showToast(msg.getData().getString("errorStr"));
						loginInProgress = false;
						break;
					}
					case 1: {
						showToast("请求超时，请检查网络后重试");
						loginInProgress = false;
						break;
					}
					case 2: {
						loginInProgress = false;
						if ((ShopTeseBangdanAct.getDestroyed(ShopTeseBangdanAct.this))) return;
						lastSessionId = userPrefs.getString("userSessionID");
						submitReview(sid, pid, name);
						break;
					}
					case 3:{
						showToast(msg.getData().getString("errorStr"));
						loginInProgress = false;
						break;
					}
					}
				}
			});
    	}else {
    		startActivity(new Intent(ShopTeseBangdanAct.this, LoginAct.class));
    	}
	}

	/**
	 * Opens the user's own review list (ShopListPingjia with type "person") after a fresh
	 * auto-login, or LoginAct when no credentials are stored.
	 */
	private void openMyReviews() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (!userPrefs.getString("uid").equals("") && !userPrefs.getString("loginautokey").equals("")) {
			if(loginInProgress) return;
			loginInProgress = true;
			AppUtils.autoLogin(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Cleared before the destroyed check, so the flag resets even when the result
					// is otherwise ignored.
					loginInProgress = false;
					if (destroyed) return;
					switch (msg.what) {
						case 0: {
							showToast(msg.getData().getString("errorStr"));
							break;
						}
						case 1: {
							showToast("请求超时，请检查网络后重试");
							break;
						}
						case 2: {
							Intent it = new Intent();
							it.setClass(ShopTeseBangdanAct.this, ShopListPingjia.class);
							it.putExtra("type", "person");
							startActivity(it);
							break;
						}
						case 3: {
							showToast(msg.getData().getString("errorStr"));
							break;
						}
					}
				}
			});
		} else {
			startActivity(new Intent(ShopTeseBangdanAct.this, LoginAct.class));
		}
	}

	/**
	 * Message 1 shows and 2 dismisses the progress dialog; other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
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
	 * Builds a new popup on each call with the given values and toggles it anchored at the back
	 * button.
	 */
	private void showShareDialog(String title, String content, String url, String pic){
		context = getApplicationContext();
		sharePopup = new SharePopupWindow(ShopTeseBangdanAct.this, title, content, url, pic);
		sharePopup.togglePopup(backButton);
	}

	@SuppressLint("JavascriptInterface")
	public class JsBridge {
		/**
		 * Clears the stored session and forces auto-login; on success it reloads the page on the
		 * UI thread, so the URL carries the new session id.
		 */
		@JavascriptInterface public void getSessionId() {
			userPrefs.putString("userSessionID", "");
			AppUtils.autoLogin(ShopTeseBangdanAct.this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0: {
						showToast(msg.getData().getString("errorStr"));
						break;
					}
					case 1: {
						showToast("请求超时，请检查网络后重试");
						break;
					}
					case 2: {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								lastSessionId = userPrefs.getString("userSessionID");
								loadPage();
							}
						});
						break;
					}
					case 3:{
						showToast(msg.getData().getString("errorStr"));
						break;
					}
					}
				}
			}, false);
		}
		@JavascriptInterface public void skipToLogin() {
			Intent it=new Intent(ShopTeseBangdanAct.this, LoginAct.class);
			startActivity(it);
		}
		@JavascriptInterface public void goToUpdate() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(ShopTeseBangdanAct.this, UpdateAct.class));
				}
			});
		}
		@JavascriptInterface public void showError(String error){
			showToast(error);
		}
		@JavascriptInterface public void showreview(final String sid, final String pid, final String name){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					requestReview(ShopTeseBangdanAct.this, sid, pid, name);
				}
			});
		}
		/**
		 * Stores the share data and reveals the share button; the popup opens only when the user
		 * taps it.
		 */
		@JavascriptInterface public void showshare(final String title, final String content, final String url, final String pic){
			runOnUiThread(new Runnable() {
			     @Override
			     public void run() {
			    	 	setShareTitle(ShopTeseBangdanAct.this, title);
					 	setShareContent(ShopTeseBangdanAct.this, content);
					 	setShareUrl(ShopTeseBangdanAct.this, url);
					 	setSharePic(ShopTeseBangdanAct.this, pic);
			            getShareLayout(ShopTeseBangdanAct.this).setVisibility(View.VISIBLE);
			     }
		   	});
		}
		/**
		 * Opens the share popup at once with the given values, without storing them in the share
		 * fields.
		 */
		@JavascriptInterface public void showshare_dialog(final String title, final String content, final String url, final String pic){
			runOnUiThread(new Runnable() {
			     @Override
			     public void run() {
			    	 openShareDialog(ShopTeseBangdanAct.this, title, content, url, pic);
			     }
		   	});
		}
		@JavascriptInterface public void showview(final String sid, final String catid){
			runOnUiThread(new Runnable() {
			     @Override
			     public void run() {
		        	Intent it=new Intent(ShopTeseBangdanAct.this, ShopDetailAct.class); 
			        it.putExtra("sid", sid);
			        it.putExtra("catid", catid);
			        startActivity(it); 
			     }
		   	});
		}
		/**
		 * With sid "0", five fixed bid values open ShopListHome with a type extra. Any other bid
		 * opens ShopList filtered by that bid as statusCode. A non-"0" sid is resolved through
		 * findCategoryPosition into main and sub indexes.
		 */
		@JavascriptInterface public void skipToList(final String bid, final String sid){
			runOnUiThread(new Runnable() {
			     @Override
			     public void run() {
    		        if(bid.equals("1") && sid.equals("0")){
    		        	// FilterState fields are static; reset runs first, so only the fields
    		        	// assigned below differ from the reset values.
    		        	FilterState.reset();
    		        	startActivity(new Intent(ShopTeseBangdanAct.this, ShopListHome.class).putExtra("type", "meishi"));
    		        }else if(bid.equals("16") && sid.equals("0")){
    		        	FilterState.reset();
			        	 // For bids "16", "17", "130" and "142", statusCode comes from
			        	 // mainCategoryCodes at index 2 to 5, and levelId equals that same index.
			        	 FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
			        	 FilterState.levelId = 2;
				   		 FilterState.areaId = 0;
    		        	startActivity(new Intent(ShopTeseBangdanAct.this, ShopListHome.class).putExtra("type", "yule"));
    		        }else if(bid.equals("17") && sid.equals("0")){
    		        	FilterState.reset();
			        	 FilterState.statusCode = FilterOptions2.mainCategoryCodes[3];
			        	 FilterState.levelId = 3;
				   		 FilterState.areaId = 0;
    		        	startActivity(new Intent(ShopTeseBangdanAct.this, ShopListHome.class).putExtra("type", "gouwu"));
    		        }else if(bid.equals("130") && sid.equals("0")){
    		        	FilterState.reset();
			        	 FilterState.statusCode = FilterOptions2.mainCategoryCodes[4];
			        	 FilterState.levelId = 4;
				   		 FilterState.areaId = 0;
    		        	startActivity(new Intent(ShopTeseBangdanAct.this, ShopListHome.class).putExtra("type", "liren"));
    		        }else if(bid.equals("142") && sid.equals("0")){
    		        	FilterState.reset();
			        	 FilterState.statusCode = FilterOptions2.mainCategoryCodes[5];
			        	 FilterState.levelId = 5;
				   		 FilterState.areaId = 0;
    		        	startActivity(new Intent(ShopTeseBangdanAct.this, ShopListHome.class).putExtra("type", "jianshen"));
    		        }else  if(sid.equals("0")){
			        	 FilterState.reset();
				   		 FilterState.statusCode = bid;
				   		 FilterState.sourceCode = sid;
				   		 // levelId is whatever findMainCategoryIndex returns for this bid.
				   		 int id = FilterOptions2.findMainCategoryIndex(bid);
				   		 FilterState.levelId = id;
				   		 FilterState.areaId = 0;
		      	    	 Intent it = new Intent(ShopTeseBangdanAct.this, ShopList.class);
		      	    	 startActivity(it);
			        }else {
			          	// Example: if sid resolves to {3, 1}, statusCode becomes
			          	// mainCategoryCodes[3], sourceCode becomes codeGroups[3][1], levelId 3 and
			          	// areaId 1.
			          	int[] catIdxs = FilterOptions2.findCategoryPosition(sid);
			          	// A null result means the sid is unknown: a toast is shown and FilterState
			          	// is left untouched.
			          	if(catIdxs == null) {
			          		showToast("未找到此分类");
			          		return;
			          	}
			        	 FilterState.reset();
			   		 FilterState.statusCode = FilterOptions2.mainCategoryCodes[catIdxs[0]];
			   		 FilterState.sourceCode = FilterOptions2.codeGroups[catIdxs[0]][catIdxs[1]];
			   		 FilterState.levelId = catIdxs[0];
			   		 FilterState.areaId = catIdxs[1];
		      	    	 Intent it = new Intent(ShopTeseBangdanAct.this, ShopList.class);
		      	    	 startActivity(it);
    		        }
			     }
		   	});
		}
		@JavascriptInterface public void skipToShopListPingjia(){
			runOnUiThread(new Runnable() {
			     @Override
			     public void run() {
					 openMyReviewsFrom(ShopTeseBangdanAct.this);
			     }
		   	});
		}
		@JavascriptInterface public void skipurl(final String url){
			runOnUiThread(new Runnable() {
			     @Override
			     public void run() {
					 // Checks run in order: any URL containing "food_paihang" goes to
					 // FoodPaihangAct, even before the domain test.
					 if (url.contains("food_paihang")) {
						 startActivity(new Intent(ShopTeseBangdanAct.this, FoodPaihangAct.class));
					 }else if (!AppUtils.isVppDomainUrl(ShopTeseBangdanAct.this, url)) {
						 startActivity(new Intent(ShopTeseBangdanAct.this, AdWebviewAct.class).putExtra("url", url));
					 }else{
						 startActivity(new Intent(ShopTeseBangdanAct.this, ShopTeseBangdanDetailAct.class).putExtra("url", url));
					 }
			     }
		   	});
		}
		@JavascriptInterface public void toForumDetail(final String tid) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent it = new Intent(ShopTeseBangdanAct.this, ForumDetail.class);
					it.putExtra("tid", tid);
					startActivity(it);
				}
			});
		}
		@JavascriptInterface public void toGiftCenter() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(ShopTeseBangdanAct.this, ForumGiftCenter.class));
				}
			});
		}
		@JavascriptInterface public void toback(){
			runOnUiThread(new Runnable() {
			     @Override
			     public void run() {
					 finish();
			     }
		   	});
		}
	}

	@Override 
	public void finish() {
		MyApplication.getInstance().removeActivity(ShopTeseBangdanAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Forwards results to UMShareAPI so the share SDK receives results of the screens it
		// started.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override 
	public void onClick(View v) {
		switch (v.getId()) {
		  case R.id.rl_back:
			  finish();
		    break;
		  case R.id.rl_share:
			  showShareDialog(shareTitle, shareContent, shareUrl, sharePic);
			break;
		}
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) return;
		
		webHelper = new WebViewManager(this);
		setContentView(R.layout.act_shop_huodong);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(ShopTeseBangdanAct.this);
		initImmersionBar(activityHelper);
		MyApplication.getInstance().addActivity(this);
		initViews();
		userPrefs = new PrefsStore(this);
    	// Baseline for onResume's session comparison.
    	this.lastSessionId = userPrefs.getString("userSessionID");
		// Colour 0 is fully transparent, so the layout behind shows until the page paints.
		webView.setBackgroundColor(0); 
		homeUrl = getIntent().getStringExtra("url");
		loadPage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (savedState != null) return;
		if (webView != null) {
			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();
		}
		
		UMShareAPI.get(this).release();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key-down finishes the screen instead of stepping back through web history, so
		// the exit transition always plays.
		if(event.getAction() == KeyEvent.ACTION_DOWN) { 
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event); 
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
    	if (savedState != null) return;
		
		dismissLoading();
        if(firstResume){
        	firstResume = false;
        }else{
        	String currentSessionId = userPrefs.getString("userSessionID");
        	if(!currentSessionId.equals(lastSessionId)){
        		lastSessionId = currentSessionId;
        		loadPage();
        	}
        }
	}

	/**
	 * Static accessors used from the inner handler and bridge classes.
	 */
	private static boolean getDestroyed(ShopTeseBangdanAct activity) {
		return activity.destroyed;
	}

	/**
	 * Each setter stores the value and returns it.
	 */
	private static String setShareTitle(ShopTeseBangdanAct activity, String value) {
		activity.shareTitle = value;
		return activity.shareTitle;
	}

	private static String setShareContent(ShopTeseBangdanAct activity, String value) {
		activity.shareContent = value;
		return activity.shareContent;
	}

	private static String setShareUrl(ShopTeseBangdanAct activity, String value) {
		activity.shareUrl = value;
		return activity.shareUrl;
	}

	private static String setSharePic(ShopTeseBangdanAct activity, String value) {
		activity.sharePic = value;
		return activity.sharePic;
	}

	private static RelativeLayout getShareLayout(ShopTeseBangdanAct activity) {
		return activity.shareButton;
	}

	private static void openShareDialog(ShopTeseBangdanAct activity, String title, String content, String url, String pic) {
		activity.showShareDialog(title, content, url, pic);
	}

	/**
	 * Routes the bridge's review request into startReview, which handles login checks and
	 * auto-login.
	 */
	private static void requestReview(ShopTeseBangdanAct activity, String sid, String pid, String name) {
		activity.startReview(sid, pid, name);
	}

	private static void openMyReviewsFrom(ShopTeseBangdanAct activity) {
		activity.openMyReviews();
	}
}

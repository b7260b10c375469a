/*
 * An activity that shows a web page in an X5 web view and adds app, location and session
 * parameters to the requested URL. It registers a JavaScript bridge named "android" that lets the
 * page open native screens, share, log in again and reload. The WebView calls the bridge off the
 * UI thread, so most bridge methods post their work with runOnUiThread. The login-dependent paths
 * (loadPage, openMyReviews, showReview, submitReview) call AppUtils.autoLogin and branch on
 * message codes 0 to 3. Code 2 means a fresh session id is in prefs, and the action then retries
 * or continues. Page titles are cached under a hash of each URL, and onResume reloads the page
 * when the stored session id has changed.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.x5WebView.X5WebView;

import model.ActivityHelper;
import app.model.ProfileRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.AppInfo;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.WebViewManager;

import app.popup.SharePopup;
import app.popup.SharePopupWindow;

import app.common.FilterState;
import app.config2.FilterOptions2;
import app.dialog.ConfirmDialog;
import callback.ResultCallback;

import org.json.JSONObject;

public class ShopHuodongDetailAct extends BaseActivity implements View.OnClickListener {

	public boolean shareStarted = false;
	public LinearLayout headerLayout;
	public TextView titleView;
	public RelativeLayout btnLeft;
	public RelativeLayout btnRight;
	public TextView rightText;
	public X5WebView webView;
	/**
	 * Created lazily in onPageStarted; onReceivedTitle uses it without a null check, so it relies
	 * on a page start having come first.
	 */
	public Md5Hasher urlHelper = null;
	public FrameLayout frameLayout;
	/**
	 * URL of the page being loaded. It is set by loadPage and onPageStarted, cleared on a load
	 * error, and used as the title-cache key in onReceivedTitle.
	 */
	public String currentUrl = "";
	public Context appContext;
	/** 分享链接弹出框 **/
	public SharePopupWindow shareHelper;
	/**
	 * Only the title fields are read back here, by the share button in onClick; when fallbackTitle
	 * is non-empty it replaces the first page's title.
	 */
	public String shareTitle = "", 
			shareContent = "", 
			shareUrl = "",
			sharePic = "",
			fallbackTitle = "";
	/** 请求的链接 **/
	public String pageUrl = "";
	/**
	 * Maps urlHelper.hash(url, 16) to the title that URL reported. While it is empty,
	 * onReceivedTitle treats the incoming title as the first page's.
	 */
	public Map<String, String> pageTitles = new HashMap();
	/** 用于获取sessionId **/
	public PrefsStore prefs;
	/**
	 * Set by onReceivedError and reset at each page start, so titles from a failed load are
	 * neither shown nor cached.
	 */
	public boolean loadError = false;
	public WebViewManager webHelper;

	/**
	 * Registered under the name "android", so page scripts call these methods on that object.
	 */
	public class JsInterface {

		@JavascriptInterface
		public void showview(final String shopId, final String moduleId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(ShopHuodongDetailAct.this, ShopDetailAct.class);
					intent.putExtra("sid", shopId);
					intent.putExtra("catid", moduleId);
					startActivity(intent);
				}
			});
		}
		
		@JavascriptInterface
		public void skipToShopListPingjia() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openMyReviews();
				}
			});
		}
		
		@JavascriptInterface
		public void getSessionId() {
			prefs.put("userSessionID", "");
			AppUtils.autoLogin(ShopHuodongDetailAct.this, new Handler() {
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
								sessionId = prefs.get("userSessionID");
								loadPage();
							}
						});
						break;
					case 3:
						showToast(msg.getData().getString("errorStr"));
						break;
					default:
						break;
					}
				};
			}, false);
		}

		@JavascriptInterface
		public void skipToList(final String bid, final String sid) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bid.equals("1") && sid.equals("0")) {
						FilterState.reset();
						Intent intent = new Intent(ShopHuodongDetailAct.this, ShopListHome.class).putExtra("type", "meishi");
						startActivity(intent);
						return;
					}
					// Example: bid "16" with sid "0" gives statusCode = mainCategoryCodes[2],
					// levelId 2, areaId 0, and type "yule".
					if (bid.equals("16") && sid.equals("0")) {
						FilterState.reset();
						FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
						FilterState.levelId = 2;
						FilterState.areaId = 0;
						Intent intent = new Intent(ShopHuodongDetailAct.this, ShopListHome.class).putExtra("type", "yule");
						startActivity(intent);
						return;
					}
					if (bid.equals("17") && sid.equals("0")) {
						FilterState.reset();
						FilterState.statusCode = FilterOptions2.mainCategoryCodes[3];
						FilterState.levelId = 3;
						FilterState.areaId = 0;
						Intent intent = new Intent(ShopHuodongDetailAct.this, ShopListHome.class).putExtra("type", "gouwu");
						startActivity(intent);
						return;
					}
					if (bid.equals("130") && sid.equals("0")) {
						FilterState.reset();
						FilterState.statusCode = FilterOptions2.mainCategoryCodes[4];
						FilterState.levelId = 4;
						FilterState.areaId = 0;
						Intent intent = new Intent(ShopHuodongDetailAct.this, ShopListHome.class).putExtra("type", "liren");
						startActivity(intent);
						return;
					}
					if (bid.equals("142") && sid.equals("0")) {
						FilterState.reset();
						FilterState.statusCode = FilterOptions2.mainCategoryCodes[5];
						FilterState.levelId = 5;
						FilterState.areaId = 0;
						Intent intent = new Intent(ShopHuodongDetailAct.this, ShopListHome.class).putExtra("type", "jianshen");
						startActivity(intent);
						return;
					}
					if (sid.equals("0")) {
						FilterState.reset();
						FilterState.statusCode = bid;
						FilterState.sourceCode = sid;
						// levelId is the index that findMainCategoryIndex finds for the bid,
						// computed after reset so no earlier filter leaks in.
						int levelId = FilterOptions2.findMainCategoryIndex(FilterState.statusCode);
						FilterState.levelId = levelId;
						FilterState.areaId = 0;
						startActivity(new Intent(ShopHuodongDetailAct.this, ShopList.class));
						return;
					}
					// The result holds a main-category index and a sub-index. For example {2, 3}
					// gives statusCode = mainCategoryCodes[2], sourceCode = codeGroups[2][3],
					// levelId 2 and areaId 3; null means the sid matched nothing.
					int[] filterPos = FilterOptions2.findCategoryPosition(sid);
					if (filterPos == null) {
						showToast("未找到此分类");
						return;
					}
					FilterState.reset();
					FilterState.statusCode = FilterOptions2.mainCategoryCodes[filterPos[0]];
					FilterState.sourceCode = FilterOptions2.codeGroups[filterPos[0]][filterPos[1]];
					FilterState.levelId = filterPos[0];
					FilterState.areaId = filterPos[1];
					Intent intent = new Intent(ShopHuodongDetailAct.this, ShopList.class);
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void toback() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
		
		@JavascriptInterface
		public void callShare(final String title, final String desc, final String url, final String icon, final String channel, final String columnSource) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doShareWithType(title, desc, url, icon, channel, columnSource);
				}
			});
		}
		
		@JavascriptInterface
		public void showreview(final String shopId, final String orderId, final String orderType) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showReview(shopId, orderId, orderType);
				}
			});
		}

		@JavascriptInterface
		public void skipurl(final String url) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (url.contains("food_paihang")) {
						startActivity(new Intent(ShopHuodongDetailAct.this, FoodPaihangAct.class));
					} else if (!AppUtils.isVppDomainUrl(ShopHuodongDetailAct.this, url)) {
						startActivity(new Intent(ShopHuodongDetailAct.this, AdWebviewAct.class).putExtra("url", url));
					} else {
						startActivity(new Intent(ShopHuodongDetailAct.this, ShopHuodongDetailAct.class).putExtra("url", url));
					}
				}
			});
		}

		@JavascriptInterface
		public void closeWebview() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Closing is delegated to the application object instead of calling finish on
					// this instance.
					MyApplication.getInstance().finishShopHuodongDetail();
				}
			});
		}

		@JavascriptInterface
		public void skipToWebview(final String url) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppUtils.openUrl(ShopHuodongDetailAct.this, url);
				}
			});
		}

		@JavascriptInterface
		public void skipToBinding(final String msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final ConfirmDialog appAlertDialog = new ConfirmDialog(ShopHuodongDetailAct.this);
					appAlertDialog.setMessage(msg);
					appAlertDialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							appAlertDialog.dismiss();
						}
					});
					appAlertDialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							appAlertDialog.dismiss();
							startActivity(new Intent(ShopHuodongDetailAct.this, PhoneBindingAct.class));
						}
					});
				}
			});
		}
		
		@JavascriptInterface
		public void showshare(final String title, final String subtitle, final String url, final String image) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doShare(title, subtitle, url, image, "100");
				}
			});
		}

		@JavascriptInterface
		public void showshare(final String title, final String subtitle, final String url, final String image, final String options) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doShare(title, subtitle, url, image, options);
				}
			});
		}

		@JavascriptInterface
		public void skipToLogin() {
			Intent intent = new Intent(ShopHuodongDetailAct.this, LoginAct.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void goToUpdate() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(ShopHuodongDetailAct.this, UpdateAct.class);
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void toGiftCenter() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(ShopHuodongDetailAct.this, ForumGiftCenter.class);
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void toForumDetail(final String tid) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(ShopHuodongDetailAct.this, ForumDetail.class);
					intent.putExtra("tid", tid);
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void showError(String msg) {
			showToast(msg);
		}

		@JavascriptInterface
		public void showHeader(final String msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (AppUtils.isNotBlank(msg)) {
						if (msg.equals("1")) {
							headerLayout.setVisibility(View.VISIBLE);
						} else {
							headerLayout.setVisibility(View.GONE);
						}
					} else {
						headerLayout.setVisibility(View.GONE);
					}
				}
			});
		}

		@JavascriptInterface
		public void refreshPage() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadPage();
				}
			});
		}
	}

	/**
	 * True while the auto-login started by showReview is outstanding; it blocks a second review
	 * request until a result code clears it.
	 */
	public boolean loginPending = false;
	/**
	 * Receives code 1 on each page start to show the progress dialog and code 2 on page finish to
	 * dismiss it.
	 */
	public Handler handler = new Handler() {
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
	/**
	 * Guard against overlapping review-check requests. It is set before the POST in submitReview
	 * and cleared in every callback.
	 */
	public boolean submitting = false;
	
	/**
	 * Set in onDestroy so that late auto-login results in openMyReviews and showReview start
	 * nothing on a dead activity.
	 */
	public boolean destroyed = false;
	/**
	 * Session id the current page was loaded with; onResume compares it with prefs to decide on a
	 * reload.
	 */
	public String sessionId = "";
	/**
	 * Skips the session check on the first resume after onCreate, which has just loaded the page
	 * itself.
	 */
	public boolean firstResume = true;
	
	/**
	 * Stores the share data for reuse by the share button and builds a new SharePopupWindow on
	 * each call, anchored to the web view.
	 */
	public final void doShare(String title, String content, String url, String pic, String shareType) {
		this.shareTitle = title;
		this.shareContent = content;
		this.shareUrl = url;
		this.sharePic = pic;
		this.shareStarted = true;
		this.appContext = getApplicationContext();
		this.shareHelper = new SharePopupWindow(this, this.shareTitle, this.shareContent, this.shareUrl, this.sharePic);
		this.shareHelper.setShareType(shareType);
		this.shareHelper.togglePopup(this.webView);
	}
	
	/**
	 * Unlike doShare, this leaves shareStarted and the popup field untouched and shows a one-off
	 * SharePopup carrying the click position.
	 */
	public final void doShareWithType(String title, String content, String url, String pic, String shareType,
			String clickPosition) {
		this.shareTitle = title;
		this.shareContent = content;
		this.shareUrl = url;
		this.sharePic = pic;
		new SharePopup(this, this.shareTitle, this.shareContent, this.shareUrl, this.sharePic, shareType, clickPosition, this.webView).toggleShow(this.webView);
	}

	/**
	 * 检查是否点评过，未点评则打开点评页面
	 */
	public void submitReview(final String sid, final String phoneBookId, final String shopName) {
		// When isLoggedIn() is false the no-network tip is shown and no request is sent.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (submitting) {
			return;
		}
		// Set before the request so repeated taps return early until a callback clears it.
		submitting = true;
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("sessionid", this.prefs.get("userSessionID"));
		params.put("type", "1");
		params.put("controlAction", "dianpu/saveGuestbook5.8.6");
		// Posts the shop id, the stored session and type "1" to the "dianpu/saveGuestbook5.8.6"
		// action; the reply tells whether this user has already reviewed the shop.
		HttpHelper.postDefault(this, params, 0, new ResultCallback() {
			@Override
			public void handleErrorStr(String errorStr) {
				submitting = false;
				// "forceRelogin" wipes the auto-login key, uid, user name and session, then sends
				// the user to the login screen.
				if (errorStr.equals("forceRelogin")) {
					prefs.put("loginautokey", "");
					prefs.put("uid", "");
					prefs.put("user_name", "");
					prefs.put("userSessionID", "");
					Intent intent = new Intent(ShopHuodongDetailAct.this, LoginAct.class);
					startActivity(intent);
					return;
				}
				if (errorStr.equals("forceloginauto")) {
					prefs.put("userSessionID", "");
					// Set again so the guard holds during auto-login. The handler clears it before
					// retrying, so the retried submitReview is not blocked by its own flag.
					submitting = true;
					AppUtils.autoLogin(ShopHuodongDetailAct.this, new Handler() {
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							submitting = false;
							switch (msg.what) {
							case 0:
								showToast(msg.getData().getString("errorStr"));
								break;
							case 1:
								showToast("请求超时，请检查网络后重试");
								break;
							case 2:
								sessionId = prefs.get("userSessionID");
								submitReview(sid, phoneBookId, shopName);
								break;
							case 3:
								showToast(msg.getData().getString("errorStr"));
								break;
							default:
								break;
							}
						}
					});
				} else {
					showToast(errorStr);
				}
			}
			
			@Override
			public void handleOkResult(JSONObject object) {
				// A non-null "save" key means a review exists. Otherwise PostPingjia opens with an
				// empty ProfileRecord and an empty picture list.
				if (!object.isNull("save")) {
					showToast("您已经点评过！");
				} else {
					Intent intent = new Intent();
					intent.setClass(ShopHuodongDetailAct.this, PostPingjia.class);
					intent.putExtra("sid", sid);
					intent.putExtra("pid", phoneBookId);
					intent.putExtra("shopName", shopName);
					intent.putExtra("publishBean", new ProfileRecord());
					intent.putExtra("picList", new ArrayList<String>());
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
			public void handleUnknowResult(String errorStr) {
				showToast(errorStr);
				submitting = false;
			}
		});
	}

	@SuppressLint("NewApi")
	public final void initViews() {
		this.headerLayout = ((LinearLayout) findViewById(R.id.ll_header));
		// The header stays hidden until the page calls showHeader("1").
		this.headerLayout.setVisibility(View.GONE);
		this.btnLeft = ((RelativeLayout) findViewById(R.id.btn_left));
		this.btnLeft.setOnClickListener(this);
		this.btnRight = ((RelativeLayout) findViewById(R.id.btn_right));
		this.btnRight.setVisibility(View.VISIBLE);
		this.btnRight.setOnClickListener(this);
		this.rightText = ((TextView) findViewById(R.id.tv_right));
		this.rightText.setText("关闭");
		// The close button ends up invisible after setup; page navigation makes it visible once
		// there is history to leave.
		this.btnRight.setVisibility(View.INVISIBLE);
		this.titleView = ((TextView) findViewById(R.id.tv_title));
		this.frameLayout = ((FrameLayout) findViewById(R.id.mFrameLayout));
		this.webView = ((X5WebView) findViewById(R.id.webview));
		this.webView.addJavascriptInterface(new JsInterface(), "android");
		this.webHelper.configureSettings(this.webView);
		this.webHelper.bindWebViewClient(this.webView, new WebViewManager.PageListener() {
			public void onPageFinished() {
				handler.sendEmptyMessage(2);
				
			}

			// Shows progress and resets the error flag. When the URL's hash is already cached (a
			// revisit, such as going back), it restores that title and shows the close button only
			// if the web view can still go back.
			public void onPageStarted(String url) {
				handler.sendEmptyMessage(1);
				loadError = false;
				currentUrl = url;
				if (urlHelper == null) {
					urlHelper = new Md5Hasher();
				}
				if (pageTitles.size() != 0) {
					String val = urlHelper.hash(url, 16);
					if (pageTitles.containsKey(val)) {
						if (!webView.canGoBack()) {
							btnRight.setVisibility(View.INVISIBLE);
						} else {
							btnRight.setVisibility(View.VISIBLE);
						}
						titleView.setText((CharSequence) pageTitles.get(val));
					}
				}
			}

			public void onReceivedError() {
				loadError = true;
				currentUrl = "";
			}
		});
		this.webHelper.bindChromeClient(this.webView, new WebViewManager.ProgressListener() {
			public void onProgressChanged(int progress) {
			}

			// Runs only for loads without an error. The first title may be replaced by
			// fallbackTitle, and later titles make the close button visible. Each title is stored
			// under the hash of currentUrl.
			public void onReceivedTitle(String title) {
				if (!loadError) {
					if (pageTitles.size() == 0) {
						if (!fallbackTitle.equals("")) {
							title = fallbackTitle;
						}
					} else {
						btnRight.setVisibility(View.VISIBLE);
					}
					pageTitles.put(urlHelper.hash(currentUrl, 16), title);
					titleView.setText(title);
				}
			}
		});
	}
	
	/**
	 * 加载页面
	 */
	public final void loadPage() {
		// Three paths: no login gives the no-network tip; a saved uid and auto-login key with a
		// blank session trigger auto-login first; otherwise the page loads.
		if (!isLoggedIn()) {
			showNoNetworkTip();
		} else if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("") && AppUtils.isBlank(prefs.get("userSessionID"))) {
			AppUtils.autoLogin(this, new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						showToast(msg.getData().getString("errorStr"));
						break;
					case 1:
						showToast("请求超时，请检查网络后重试");
						break;
					case 2:
						sessionId = prefs.get("userSessionID");
						// Runs again after login stores a session, so the later load sees a
						// non-blank session and takes the final branch.
						loadPage();
						break;
					case 3:
						showToast(msg.getData().getString("errorStr"));
						break;
					default:
						break;
					}
				}
			}, false);
		} else {
			String lng = this.prefs.get("lastLocationLongitude");
			String lat = this.prefs.get("lastLocationLatitude");
			String versionInteger = this.prefs.get("appVersion_big");
			AppInfo appInfo = new AppInfo();
			String verCode = appInfo.getVersionCode(this);
			String url = this.pageUrl;
			// Picks the separator from whether the URL already has a query. For example "a/b?id=5"
			// becomes "a/b?id=5&fromapp=1&os=android&…", while "a/b" becomes "a/b?fromapp=1&…".
			if (url.indexOf("?") != -1) {
				url += "&";
			} else {
				url += "?";
			}
			url += "fromapp=1&os=android&build=" + verCode + "&longitude=" + lng + "&latitude=" + lat + "&bigV=" + versionInteger + ("&sessionid=" + this.prefs.get("userSessionID"));
			url = AppUtils.formatUrl(url);
			// Set before loading so a title that arrives before onPageStarted still has a cache
			// key.
			this.currentUrl = url;
			this.webView.loadUrl(url);
		}
	}
	
	public boolean requestingList = false;
	
	/**
	 * With a saved uid and auto-login key, it refreshes the login and, on code 2, opens
	 * ShopListPingjia in "person" mode. Without them it opens the login screen.
	 */
	public final void openMyReviews() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
		} else if (!this.prefs.get("uid").equals("") && !this.prefs.get("loginautokey").equals("")) {
			if (requestingList) {
				return;
			}
			requestingList = true;
			AppUtils.autoLogin(this, new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Cleared before the destroyed check so the guard never stays stuck, even if
					// the activity is gone.
					requestingList = false;
					if (destroyed) {
						return;
					}
					switch (msg.what) {
					case 0:
						showToast(msg.getData().getString("errorStr"));
						break;
					case 1:
						showToast("请求超时，请检查网络后重试");
						break;
					case 2:
						Intent intent = new Intent();
						intent.setClass(ShopHuodongDetailAct.this, ShopListPingjia.class);
						intent.putExtra("type", "person");
						startActivity(intent);
						break;
					case 3:
						showToast(msg.getData().getString("errorStr"));
						break;
					default:
						break;
					}
				}
			});
		} else {
			Intent intent = new Intent(this, LoginAct.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Refreshes the login before the server check in submitReview. Calls made while loginPending
	 * or submitting is set are dropped.
	 */
	public final void showReview(final String sid, final String pid, final String shopName) {
		if (!isLoggedIn()) {
			showNoNetworkTip();
		} else if (!loginPending) {
			if (submitting) {
				return;
			}
			if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
				loginPending = true;
				AppUtils.autoLogin(this, new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						if (destroyed) {
							return;
						}
						switch (msg.what) {
						case 0:
							showToast(msg.getData().getString("errorStr"));
							loginPending = false;
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							loginPending = false;
							break;
						case 2:
							loginPending = false;
							sessionId = prefs.get("userSessionID");
							if (destroyed) {
								return;
							}
							submitReview(sid, pid, shopName);
							break;
						case 3:
							showToast(msg.getData().getString("errorStr"));
							loginPending = false;
							break;
						default:
							break;
						}
					}
				});
			} else {
				Intent intent = new Intent(this, LoginAct.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(ShopHuodongDetailAct.class);
		// overridePendingTransition must follow super.finish() for the slide-out animation to
		// replace the default exit animation.
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the UMeng share API first and then to webHelper, so both the share
		// flow and the web view get the result.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		if (this.webHelper != null) {
			this.webHelper.onActivityResult(this.webView, requestCode, resultCode, data);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			// Fakes a hardware back press through Instrumentation on a worker thread, since
			// sendKeyDownUpSync may not run on the main thread. The press reaches onKeyDown, which
			// walks the web history before finishing; failures are ignored.
			new Thread() {
				public void run() {
					try {
						Instrumentation instrumentation = new Instrumentation();
						instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
						return;
					} catch (Exception e) {
					}
				}
			}.start();
			break;
		case R.id.btn_right:
			finish();
			break;
		case R.id.ll_share:
			// Shares again whatever the last doShare stored, with an empty share type.
			doShare(this.shareTitle, this.shareContent, this.shareUrl, this.sharePic, "");
			break;
		}
	}

	/**
	 * 创建Activity
	 */
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// When restored from saved state, setup stops here, so the web view, prefs and page load
		// are all skipped.
		if (savedState != null) {
			return;
		}
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.webHelper = new WebViewManager(this);
		setContentView(R.layout.act_shop_huodong_detail);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.init(this);
		initImmersionBar(activityHelper);
		MyApplication.getInstance().addActivity(this);
		initViews();
		// The "url" extra is required; a blank value shows an error toast and closes the activity.
		this.pageUrl = getIntent().getStringExtra("url");
		if (AppUtils.isBlank(pageUrl)) {
			showToast("页面错误!");
			finish();
			return;
		}
		// prefs is created only after the URL check and must exist before loadPage reads the
		// session, uid and location from it.
		this.prefs = new PrefsStore(this);
		this.sessionId = this.prefs.get("userSessionID");
		this.webView.setBackgroundColor(0);
		loadPage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.destroyed = true;
		// destroyed is set before this early return, so pending login callbacks stop even for a
		// restored instance.
		if (this.savedState != null) {
			return;
		}
		if (this.webView != null) {
			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();
		}
		UMShareAPI.get(this).release();
	}

	/**
	 * 对返回键监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are consumed in every case. While webHelper reports fullscreen nothing else
		// happens; otherwise the web view goes back in its history, or the activity finishes when
		// there is none.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (!this.webHelper.isFullscreen()) {
				if (this.webView.canGoBack()) {
					this.webView.goBack();
				} else {
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 暂停Activity
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 继续Activity
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (this.savedState != null) {
			return;
		}
		// dismissLoading runs on every normal resume; the session check below skips the first
		// resume.
		dismissLoading();
		if (this.firstResume) {
			this.firstResume = false;
			return;
		}
		String newSessionId = this.prefs.get("userSessionID");
		// sessionId变化，重新加载页面
		if (!newSessionId.equals(this.sessionId)) {
			this.sessionId = newSessionId;
			loadPage();
		}
	}
}

/*
 * Hosts a web page in an X5 web view and lets that page drive native screens through a JavaScript
 * bridge registered under the name "android". loadHuodongPage builds the page URL from the stored
 * session id; when credentials exist but the session is blank, it first runs AppUtils.autoLogin
 * and calls itself again once a session is stored. Bridge calls arrive from the page, store share
 * data or start other activities, and route reviews through a login refresh and then a server
 * check. The flags isRequesting and isSubmitting stop duplicate taps from starting overlapping
 * requests. onResume reloads the page when the stored session differs from the one the page was
 * last loaded with.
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
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.WebViewManager;
import app.util.HttpHelper;

import callback.ResultCallback;

import org.json.JSONObject;

import app.popup.SharePopupWindow;

import app.config2.ApiConstants;
import app.config2.FilterOptions2;

import app.common.FilterState;

public class ShopHuodongAct extends BaseActivity implements View.OnClickListener {

    public WebViewManager<ShopHuodongAct> webHelper;
    public X5WebView webView;
    public TextView titleView;
    public RelativeLayout backLayout;
    public RelativeLayout shareLayout;

    public String loadedUrl = "";
    public boolean hasLoaded = false;
    public String shareTitle = "";
    public String shareContent = "";
    public String shareUrl = "";
    public String sharePic = "";

    public String defaultTitle = "";
    /**
     * Page titles cached by the 16-argument md5 of a page URL, so a revisited page can show its
     * title when it starts loading, before the web view reports the title again.
     */
    public Map<String, String> titleMap = new HashMap();
    /**
     * Set by onReceivedError and cleared at the next page start; while it is true, onReceivedTitle
     * ignores titles so an error page's title is neither shown nor cached.
     */
    public boolean hasError = false;
    /**
     * URL of the page now loading, used as the key when its title arrives; it is emptied on a load
     * error.
     */
    public String currentPageUrl = "";
    public Md5Hasher keyHelper = null;

    public SharePopupWindow shareDialog;

    /**
     * Progress dialog switch for the page listener: what 1 shows the dialog when a page starts,
     * what 2 dismisses it when the page finishes; other codes are ignored.
     */
    public Handler messageHandler = new Handler() {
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
     * Guards for the review flows: isRequesting covers the auto-login step and isSubmitting covers
     * the server check, so a second tap while either is in flight returns without effect.
     */
    public boolean isRequesting = false;
    public boolean isSubmitting = false;
    /**
     * Set in onDestroy and checked by the login callbacks, so a result that arrives after the
     * activity is gone does not start screens or send requests.
     */
    public boolean destroyed = false;
    public PrefsStore prefs;
    public Context appContext;
    /**
     * Session id the page was last loaded with; onResume compares it with the stored value to
     * decide whether to reload.
     */
    public String sessionId = "";
    /**
     * Lets onResume skip its session check on the first resume, because onCreate has just loaded
     * the page.
     */
    public boolean isFirstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a restore, setup stops here, so views, prefs and the web helper stay unset; onResume
        // and onDestroy return early when savedState is non-null.
        if (savedInstanceState != null) {
            return;
        }
        // The helper must exist before initViews, which uses it to configure the web view and
        // attach its clients.
        webHelper = new WebViewManager<>(this);
        setContentView(R.layout.act_shop_huodong);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper helper = new ActivityHelper();
        helper.attach(this);
        initImmersionBar(helper);
        MyApplication.getInstance().addActivity(this);
        // initViews must run before the page loads, because it registers the bridge and the page
        // listeners on the web view.
        initViews();
        // prefs must be created before loadHuodongPage, which reads uid, the auto-login key and
        // the session id from it.
        prefs = new PrefsStore(this);
        sessionId = prefs.getString("userSessionID");
        webView.setBackgroundColor(0);
        prefs.getString("lastLocationLongitude");
        prefs.getString("lastLocationLatitude");
        loadHuodongPage();
    }

    /**
     * Methods the page calls as window.android.*; the UI work in them is posted with runOnUiThread
     * instead of being done directly in the call.
     */
    public class JsBridge {

        @JavascriptInterface
        public void showError(final String errorMsg) {
            showToast(errorMsg);
        }

        @JavascriptInterface
        public void skipToLogin() {
            Intent intent = new Intent(ShopHuodongAct.this, LoginAct.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void getSessionId() {
            prefs.putString("userSessionID", "");
            AppUtils.autoLogin(ShopHuodongAct.this, new Handler() {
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
                                public void run() {
                                    sessionId = prefs.getString("userSessionID");
                                    loadHuodongPage();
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
        public void showshare(String title, String content, String url, String pic) {
            final String shareTitle = title;
            final String shareContent = content;
            final String shareUrl = url;
            final String sharePic = pic;
            runOnUiThread(new Runnable() {
                public void run() {
                    ShopHuodongAct.this.shareTitle = shareTitle;
                    ShopHuodongAct.this.shareContent = shareContent;
                    ShopHuodongAct.this.shareUrl = shareUrl;
                    ShopHuodongAct.this.sharePic = sharePic;
                    shareLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void toback() {
            runOnUiThread(new Runnable() {
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void showview(String sid, String catid) {
            final String shopId = sid;
            final String categoryId = catid;
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(ShopHuodongAct.this, ShopDetailAct.class);
                    intent.putExtra("sid", shopId);
                    intent.putExtra("catid", categoryId);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void showshare_dialog(String title, String content, String url, String pic) {
            final String shareTitle = title;
            final String shareContent = content;
            final String shareUrl = url;
            final String sharePic = pic;
            runOnUiThread(new Runnable() {
                public void run() {
                    openShareDialog(shareTitle, shareContent, shareUrl, sharePic);
                }
            });
        }

        @JavascriptInterface
        public void skipToList(String bid, String sid) {
            final String bid1 = bid;
            final String sid1 = sid;
            runOnUiThread(new Runnable() {
                public void run() {
                    // Only bid "1" opens the "meishi" home without setting statusCode or levelId,
                    // so it keeps whatever reset() leaves.
                    if (bid1.equals("1") && sid1.equals("0")) {
                        FilterState.reset();
                        startActivity(new Intent(ShopHuodongAct.this, ShopListHome.class).putExtra("type", "meishi"));
                    } else {
                        if (bid1.equals("16") && sid1.equals("0")) {
                            FilterState.reset();
                            FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
                            FilterState.levelId = 2;
                            FilterState.areaId = 0;
                            startActivity(new Intent(ShopHuodongAct.this, ShopListHome.class).putExtra("type", "yule"));
                        } else if (bid1.equals("17") && sid1.equals("0")) {
                            FilterState.reset();
                            FilterState.statusCode = FilterOptions2.mainCategoryCodes[3];
                            FilterState.levelId = 3;
                            FilterState.areaId = 0;
                            startActivity(new Intent(ShopHuodongAct.this, ShopListHome.class).putExtra("type", "gouwu"));
                        } else if (bid1.equals("130") && sid1.equals("0")) {
                            FilterState.reset();
                            FilterState.statusCode = FilterOptions2.mainCategoryCodes[4];
                            FilterState.levelId = 4;
                            FilterState.areaId = 0;
                            startActivity(new Intent(ShopHuodongAct.this, ShopListHome.class).putExtra("type", "liren"));
                        } else if (bid1.equals("142") && sid1.equals("0")) {
                            FilterState.reset();
                            FilterState.statusCode = FilterOptions2.mainCategoryCodes[5];
                            FilterState.levelId = 5;
                            FilterState.areaId = 0;
                            startActivity(new Intent(ShopHuodongAct.this, ShopListHome.class).putExtra("type", "jianshen"));
                        } else if (sid1.equals("0")) {
                            FilterState.reset();
                            FilterState.statusCode = bid1;
                            FilterState.sourceCode = sid1;
                            FilterState.levelId = FilterOptions2.findMainCategoryIndex(bid1);
                            FilterState.areaId = 0;
                            startActivity(new Intent(ShopHuodongAct.this, ShopList.class));
                        } else {
                            // A non-zero sid is looked up as a position pair: element 0 indexes
                            // mainCategoryCodes and element 1 indexes that group in nameGroups;
                            // null means the id is unknown, so only a toast is shown and no list
                            // opens.
                            int[] indices = FilterOptions2.findCategoryPosition(sid1);
                            if (indices == null) {
                                showToast("未找到此分类");
                            } else {
                                FilterState.reset();
                                FilterState.statusCode = FilterOptions2.mainCategoryCodes[indices[0]];
                                FilterState.sourceCode = FilterOptions2.nameGroups[indices[0]][indices[1]];
                                FilterState.levelId = indices[0];
                                FilterState.areaId = indices[1];
                                startActivity(new Intent(ShopHuodongAct.this, ShopList.class));
                            }
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void skipurl(String url) {
            final String targetUrl = url;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (targetUrl.contains("food_paihang")) {
                        startActivity(new Intent(ShopHuodongAct.this, FoodPaihangAct.class));
                    } else if (!AppUtils.isVppDomainUrl(ShopHuodongAct.this, targetUrl)) {
                        startActivity(new Intent(ShopHuodongAct.this, AdWebviewAct.class).putExtra("url", targetUrl));
                    } else {
                        startActivity(new Intent(ShopHuodongAct.this, ShopHuodongDetailAct.class).putExtra("url", targetUrl));
                    }
                }
            });
        }

        @JavascriptInterface
        public void skipToShopListPingjia() {
            runOnUiThread(new Runnable() {
                public void run() {
                    openMyReviews();
                }
            });
        }

        @JavascriptInterface
        public void toForumDetail(String tid) {
            final String topicId = tid;
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(ShopHuodongAct.this, ForumDetail.class);
                    intent.putExtra("tid", topicId);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void goToUpdate() {
            runOnUiThread(new Runnable() {
                public void run() {
                    startActivity(new Intent(ShopHuodongAct.this, UpdateAct.class));
                }
            });
        }

        @JavascriptInterface
        public void toGiftCenter() {
            runOnUiThread(new Runnable() {
                public void run() {
                    startActivity(new Intent(ShopHuodongAct.this, ForumGiftCenter.class));
                }
            });
        }

        @JavascriptInterface
        public void skipToWebview(String url) {
            final String targetUrl = url;
            runOnUiThread(new Runnable() {
                public void run() {
                    AppUtils.openUrl(ShopHuodongAct.this, targetUrl);
                }
            });
        }

        @JavascriptInterface
        public void showreview(String sid, String pid, String shopName) {
            final String sid1 = sid;
            final String pid1 = pid;
            final String shopName1 = shopName;
            runOnUiThread(new Runnable() {
                public void run() {
                    submitReviewIfLoggedIn(sid1, pid1, shopName1);
                }
            });
        }
    }

    /**
     * First step of the review flow: checks isLoggedIn, the in-flight flags and stored
     * credentials, then refreshes the session with autoLogin and only on what 2 moves on to
     * submitReview. Missing uid or auto-login key sends the user to LoginAct instead of making a
     * request.
     */
    public final void submitReviewIfLoggedIn(final String sid, final String pid, final String shopName) {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        if (isRequesting) {
            return;
        }
        if (isSubmitting) {
            return;
        }
        String uid = prefs.getString("uid");
        String loginAutoKey = prefs.getString("loginautokey");
        if (uid.equals("") || loginAutoKey.equals("")) {
            startActivity(new Intent(ShopHuodongAct.this, LoginAct.class));
            return;
        }
        isRequesting = true;
        AppUtils.autoLogin(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // After destroy the callback returns before any branch, so isRequesting stays
                // true, which is harmless because the activity is finishing.
                if (destroyed) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        showToast(msg.getData().getString("errorStr"));
                        isRequesting = false;
                        break;
                    case 1:
                        showToast("请求超时，请检查网络后重试");
                        isRequesting = false;
                        break;
                    case 2:
                        // Each handled code clears isRequesting; a code outside 0 to 3 leaves it
                        // set, and later review taps then return early.
                        isRequesting = false;
                        if (destroyed) {
                            return;
                        }
                        sessionId = prefs.getString("userSessionID");
                        submitReview(sid, pid, shopName);
                        break;
                    case 3:
                        showToast(msg.getData().getString("errorStr"));
                        isRequesting = false;
                        break;
                }
            }
        });
    }

    /**
     * Asks the server whether the user may review shop sid; a non-null "save" field means a review
     * already exists, otherwise PostPingjia opens with an empty ProfileRecord and an empty picture
     * list. isSubmitting is cleared on every callback path except the one that hands the request
     * to a new auto-login.
     */
    public void submitReview(final String sid, final String pid, final String shopName) {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        if (isSubmitting) {
            return;
        }
        isSubmitting = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("sessionid", prefs.getString("userSessionID"));
        params.put("type", "1");
        params.put("controlAction", "dianpu/saveGuestbook5.8.6");
        HttpHelper.postDefault(this, params, 0, new ResultCallback() {
            @Override
            public void handleErrorStr(String errorStr) {
                isSubmitting = false;
                // "forceRelogin" wipes every stored credential, so the next loadHuodongPage or
                // review attempt has no auto-login key and goes to LoginAct.
                if (errorStr.equals("forceRelogin")) {
                    prefs.putString("loginautokey", "");
                    prefs.putString("uid", "");
                    prefs.putString("user_name", "");
                    prefs.putString("userSessionID", "");
                    startActivity(new Intent(ShopHuodongAct.this, LoginAct.class));
                    return;
                }
                // "forceloginauto" only clears the session, keeps isSubmitting set while
                // auto-login runs, then clears it in the handler before retrying, so the retried
                // submitReview passes its own isSubmitting guard.
                if (errorStr.equals("forceloginauto")) {
                    prefs.putString("userSessionID", "");
                    isSubmitting = true;
                    AppUtils.autoLogin(ShopHuodongAct.this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            isSubmitting = false;
                            switch (msg.what) {
                                case 0:
                                    showToast(msg.getData().getString("errorStr"));
                                    break;
                                case 1:
                                    showToast("请求超时，请检查网络后重试");
                                    break;
                                case 2:
                                    sessionId = prefs.getString("userSessionID");
                                    submitReview(sid, pid, shopName);
                                    break;
                                case 3:
                                    showToast(msg.getData().getString("errorStr"));
                                    break;
                            }
                        }
                    });
                    return;
                }
                showToast(errorStr);
            }

            @Override
            public void handleUnknowResult(String result) {
                showToast(result);
                isSubmitting = false;
            }

            @Override
            public void handleOkResult(JSONObject resultJson) {
                if (!resultJson.isNull("save")) {
                    showToast("您已经点评过！");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ShopHuodongAct.this, PostPingjia.class);
                    intent.putExtra("sid", sid);
                    intent.putExtra("pid", pid);
                    intent.putExtra("shopName", shopName);
                    intent.putExtra("publishBean", new ProfileRecord());
                    intent.putExtra("picList", new ArrayList());
                    startActivity(intent);
                }
                isSubmitting = false;
            }

            @Override
            public void handleTimeOut() {
                showToast("请求超时，请检查网络后再试");
                isSubmitting = false;
            }
        });
    }

    /**
     * Loads the page with the current session, or first obtains one: uid and auto-login key
     * present but session blank starts autoLogin, whose what 2 calls this method again; by then
     * the session is no longer blank, so the second call loads the URL. Without uid or key the
     * page loads with an empty session id.
     */
    public void loadHuodongPage() {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        String uid = prefs.getString("uid");
        String loginAutoKey = prefs.getString("loginautokey");

        if (!uid.equals("") && !loginAutoKey.equals("") && AppUtils.isBlank(prefs.getString("userSessionID"))) {
            AppUtils.autoLogin(ShopHuodongAct.this, new Handler() {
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
                            sessionId = prefs.getString("userSessionID");
                            loadHuodongPage();
                            break;
                        case 3:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                    }
                }
            }, false);
            return;
        }

        String appVersion = prefs.getString("appVersion_big");
        String buildVersion = new AppInfo().getBuild(this);
        // The URL carries fromapp=1, os=android, the build from AppInfo, the stored
        // "appVersion_big" value and the session id; appendUserParamsUrl then adds further
        // parameters before the load.
        String url = ApiConstants.appUrl + "static/activity/dianpu_huodong/index.php?fromapp=1&os=android&build=" + buildVersion + "&bigV=" + appVersion + "&sessionid=" + prefs.getString("userSessionID");
        loadedUrl = url;
        loadedUrl = AppUtils.appendUserParamsUrl(loadedUrl);
        // Recorded here as well as in onPageStarted, so currentPageUrl is set even before the
        // first page-start callback.
        currentPageUrl = loadedUrl;
        webView.loadUrl(loadedUrl);
    }

    /**
     * Refreshes the session with autoLogin and, on what 2, opens ShopListPingjia with type
     * "person"; missing credentials send the user to LoginAct, and isRequesting blocks repeat taps
     * until the callback runs.
     */
    public final void openMyReviews() {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        String uid = prefs.getString("uid");
        String loginAutoKey = prefs.getString("loginautokey");
        if (uid.equals("") || loginAutoKey.equals("")) {
            startActivity(new Intent(ShopHuodongAct.this, LoginAct.class));
            return;
        }
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        AppUtils.autoLogin(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Cleared before the destroyed check, so every code, including one outside 0 to 3,
                // releases the guard.
                isRequesting = false;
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
                        intent.setClass(ShopHuodongAct.this, ShopListPingjia.class);
                        intent.putExtra("type", "person");
                        startActivity(intent);
                        break;
                    case 3:
                        showToast(msg.getData().getString("errorStr"));
                        break;
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public final void initViews() {
        titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webview);
        // The bridge must be added before the first loadUrl, which is why initViews runs ahead of
        // loadHuodongPage in onCreate.
        webView.addJavascriptInterface(new JsBridge(), "android");
        webHelper.configureSettings(webView);
        webView.setFocusable(false);
        webHelper.bindWebViewClient(webView, new WebViewManager.PageListener() {
            @Override
            public void onPageStarted(String path) {
                // Page start shows the progress dialog and page finish hides it, through
                // messageHandler codes 1 and 2.
                messageHandler.sendEmptyMessage(1);
                hasError = false;
                currentPageUrl = path;
                // The hasher is created on the first page start; onReceivedTitle uses it without a
                // null check, so it relies on a page start having come first.
                if (keyHelper == null) {
                    keyHelper = new Md5Hasher();
                }
                // A cached title for this URL is shown straight away, so a page visited before
                // gets its title back without waiting for onReceivedTitle.
                if (titleMap.size() != 0) {
                    String key = keyHelper.md5(path, 16);
                    if (titleMap.containsKey(key)) {
                        webView.canGoBack();
                        titleView.setText(titleMap.get(key));
                    }
                }
            }

            @Override
            public void onReceivedError() {
                hasError = true;
                currentPageUrl = "";
            }

            @Override
            public void onPageFinished() {
                messageHandler.sendEmptyMessage(2);
            }
        });
        webHelper.bindChromeClient(webView, new WebViewManager.ProgressListener() {
            @Override
            public void onReceivedTitle(String title) {
                if (hasError) {
                    return;
                }
                // When nothing is cached yet and defaultTitle is non-empty, the first page shows
                // defaultTitle instead of the page's own title, and that value is what gets cached
                // for it.
                if (titleMap.size() == 0 && !defaultTitle.equals("")) {
                    title = defaultTitle;
                }
                String key = keyHelper.md5(currentPageUrl, 16);
                titleMap.put(key, title);
                titleView.setText(title);
            }

            @Override
            public void onProgressChanged(int progress) {
            }
        });
        backLayout = findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        shareLayout = findViewById(R.id.rl_share);
        shareLayout.setOnClickListener(this);
        // Hidden but still laid out until the page calls showshare, which makes it visible.
        shareLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                // The back button injects a back key event, which onKeyDown turns into finish; it
                // runs on its own thread because Instrumentation's synchronous key methods cannot
                // be called from the main thread, and any failure is ignored.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            new Instrumentation().sendKeyDownUpSync(4);
                        } catch (Exception e) {
                        }
                    }
                }.start();
                break;
            case R.id.rl_share:
                openShareDialog(shareTitle, shareContent, shareUrl, sharePic);
                break;
        }
    }

    /**
     * Builds a new SharePopupWindow on every call with the given data and toggles it anchored to
     * the back button layout.
     */
    public final void openShareDialog(String title, String content, String shareUrl, String pic) {
        appContext = getApplicationContext();
        shareDialog = new SharePopupWindow(this, title, content, shareUrl, pic);
        shareDialog.togglePopup(backLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (savedState != null) {
            return;
        }
        // After the first resume, a stored session that differs from sessionId, for example one
        // written by LoginAct, is adopted and the page is reloaded so it receives the new session.
        dismissLoading();
        // 检查session是否变化，变化则刷新
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        String currentSession = prefs.getString("userSessionID");
        if (!currentSession.equals(sessionId)) {
            sessionId = currentSession;
            loadHuodongPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results come back through onActivityResult and are passed to the Umeng share API
        // to finish the share flow.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the savedState check so the pending login callbacks stop even when the rest
        // of the teardown is skipped.
        destroyed = true;
        if (savedState != null) {
            return;
        }
        // The web view is torn down here, and the Umeng share resources are released after it.
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }
        UMShareAPI.get(this).release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity outright instead of stepping back through the web view's
        // history.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Removes this activity from the application's tracked list and plays the reverse of the
        // slide-in animation used in onCreate.
        MyApplication.getInstance().removeActivity(ShopHuodongAct.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
}

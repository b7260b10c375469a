/*
 * Hosts a web prize-draw page in a WebView and lets that page drive native screens through a
 * JavaScript bridge. onCreate takes the target address from the launching Intent, appends app, OS,
 * build and user parameters, and loads it. PageWebViewClient keeps same-host links inside the
 * WebView and hands other http(s) links to an external viewer. Page start and finish post messages
 * to handler to show and hide a progress dialog, while titles are cached per page in titleMap so a
 * revisited page gets its title back at once. JsBridge calls either open native screens through
 * dispatchSkip or store share text in static fields that shareDialogShow reads, and flows that
 * need a session run AppUtils.autoLogin guarded by the loading flag.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import app.common.FilterState;
import app.config2.ForumQuotaManager;
import model.ActivityHelper;
import app.model.PlaceInfo;
import app.popup.SharePopupWindow;
import app.util.AppInfo;
import util.AppUtils;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.WebViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Choujiang2018Two extends BaseActivity implements View.OnClickListener {
    public RelativeLayout btnLeft, btnShare;
    public WebView webView;
    public TextView titleView;
    /**
     * Default address that onCreate overwrites with the Intent's url extra;
     * shouldOverrideUrlLoading compares link hosts against whatever value it holds at that moment.
     */
    public String url = "https://www.community-site.example/forum/m/gift/2020hb/choujiang_view.php?from=app&os=android";
    public SharePopupWindow shareDialog;
    /**
     * The share fields are static, so values set by the page through JsBridge outlive this
     * instance and are seen by later instances until changed; shareDialogShow reads them each time
     * it builds the popup.
     */
    public static String shareTitle = "全温哥华都来这抢红包了！就差你啦！";
    public static String shareContent = "连着20天送现金红包，简直是太太太太太太太太太阔了！";
    public static String shareUrl = "https://www.community-site.example/forum/m/gift/2020hb/choujiang_view.php";
    public static String sharePic = "static/img/sharepic/share_pic_chouhongbao2020.jpg";
    public boolean initialized = false;
    public Context appContext;
    public String fallbackTitle = "";
    /**
     * Page titles keyed by urlCache.md5(address, 16); an empty map means no title has been stored
     * yet, which is the only time fallbackTitle can take the place of a page's title.
     */
    public Map<String, String> titleMap = new HashMap<String, String>();
    public PrefsStore prefStore;
    /**
     * Set when a main-frame load fails and cleared at the next page start; while it is set,
     * incoming titles are neither shown nor cached.
     */
    public boolean pageError = false;
    public String currentUrl = "";
    /**
     * Created lazily in onPageStarted; onReceivedTitle uses it without a null check, so title
     * handling relies on a page start having come first.
     */
    public Md5Hasher urlCache = null;

    /**
     * Created during construction on the main thread, so it runs there; what 1 shows and what 2
     * dismisses the progress dialog, posted by page start and page finish respectively.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showProgressDialog();
            } else if (msg.what == 2) {
                dismissProgressDialog();
            }
        }
    };
    // 是否正在加载
    public boolean loading = false;
    /**
     * Set in onDestroy; the shop publish and shop review reply handlers check it so a login reply
     * arriving after teardown shows no toast and starts no screen.
     */
    public boolean destroyed = false;
    /**
     * The popup is rebuilt on every call and anchored to btnLeft, so it picks up whatever the
     * static share fields hold at that moment.
     */
    public final void shareDialogShow() {
        initialized = true;
        appContext = getApplicationContext();
        shareDialog = new SharePopupWindow(this, shareTitle, shareContent, shareUrl, sharePic);
        shareDialog.togglePopup(btnLeft);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public final void initViews() {
        //返回
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        //分享
        btnShare = (RelativeLayout) findViewById(R.id.btn_share);
        btnShare.setVisibility(View.INVISIBLE);
        btnShare.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);

        webView = (WebView) findViewById(R.id.webview);
        // Exposed to page script under the name android; bridge methods run on a WebView thread,
        // which is why most of them hop to the UI thread with runOnUiThread.
        webView.addJavascriptInterface(new JsBridge(), "android");
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Pinch zoom is enabled, but the on-screen zoom buttons are hidden further down; text zoom
        // is pinned at 100 percent.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setTextZoom(100);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!isPageError()) {
                    // With an empty map and a non-empty fallbackTitle, the page's own first title
                    // is discarded in favour of fallbackTitle; later titles are used as received.
                    if (titleMap.size() == 0 && !getFallbackTitle().equals("")) {
                        title = getFallbackTitle();
                    }
                    // Keyed by the current address hashed to 16 characters, so onPageStarted can
                    // find the title again when the same address loads, for example after
                    // returning to a page.
                    titleMap.put(urlCache.md5(getCurrentUrl(), 16), title);
                    titleView.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    /**
     * Installed in onCreate after initViews, so it handles every navigation of the loaded page.
     */
    public class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri target = Uri.parse(url);
            String host = target.getHost();
            String homeHost = Uri.parse(Choujiang2018Two.this.url).getHost();
            if (host != null && host.equalsIgnoreCase(homeHost)) {
                view.loadUrl(url);
                return true;
            }
            String scheme = target.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                // With no app to handle the link, startActivity throws, and the exception is
                // caught so the page stays open.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (Exception e) {
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            handler.sendEmptyMessage(2);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            handler.sendEmptyMessage(1);
            // Clearing the error flag and recording the address here lets onReceivedTitle cache
            // the new page's title under the right key.
            setPageError(false);
            setCurrentUrl(url);
            if (urlCache == null) {
                urlCache = new Md5Hasher();
            }
            // On a revisit, the cached title is shown straight away instead of waiting for
            // onReceivedTitle.
            if (titleMap.size() != 0) {
                String urlV = urlCache.md5(url, 16);
                if (titleMap.containsKey(urlV)) {
                    webView.canGoBack();
                    titleView.setText(titleMap.get(urlV));
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        	// SSL failures go to WebViewManager.cancelSsl along with the handler; super is not
        	// called, so the decision rests with that call.
        	WebViewManager.cancelSsl(Choujiang2018Two.this, view, handler, error);
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Subresource failures are ignored; only a main-frame failure flags the page and
            // blanks currentUrl, so no title is stored for the failed address.
            if (request.isForMainFrame()) {
                setPageError(true);
                setCurrentUrl("");
            }
        }

    }

    /**
     * Opens PostShopActivity with an unpublished PlaceInfo and an empty picture list. The checks
     * run in this order: isLoggedIn, the loading guard, then the stored credentials. With uid or
     * loginautokey empty it opens the screen directly; otherwise it runs autoLogin first and opens
     * the screen on reply code 2.
     */
    public final void openShopPublish() {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        if (loading) {
            return;
        }
        if (prefStore.getString("uid").equals("") || prefStore.getString("loginautokey").equals("")) {
            Intent i01 = new Intent();
            i01.setClass(this, PostShopActivity.class);
            PlaceInfo bean = new PlaceInfo();
            bean.setPublished(false);
            i01.putExtra("publishBean", bean);
            i01.putExtra("picList", new ArrayList());
            startActivity(i01);
            return;
        }
        // Set before the asynchronous login so repeated taps are ignored until a reply clears it.
        loading = true;
        AppUtils.autoLogin(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isActivityDestroyed()) {
                    return;
                }
                // Reply codes: 0 and 3 carry an errorStr in the message data, 1 is a timeout and 2
                // is success; every case clears loading.
                switch (msg.what) {
                    case 0:
                        showToast(msg.getData().getString("errorStr"));
                        setLoading(false);
                        break;
                    case 1:
                        showToast("请求超时，请检查网络后重试");
                        setLoading(false);
                        break;
                    case 2:
                        setLoading(false);
                        if (isActivityDestroyed()) {
                            return;
                        }
                        Intent i01 = new Intent();
                        i01.setClass(Choujiang2018Two.this, PostShopActivity.class);
                        PlaceInfo bean = new PlaceInfo();
                        bean.setPublished(false);
                        i01.putExtra("publishBean", bean);
                        i01.putExtra("picList", new ArrayList());
                        startActivity(i01);
                        break;
                    case 3:
                        showToast(msg.getData().getString("errorStr"));
                        setLoading(false);
                        break;
                }

            }
        });
    }

    /**
     * Stored uid and loginautokey are checked first and, if either is empty, LoginAct opens. Then
     * come isLoggedIn, ForumQuotaManager.canPostThread and the loading guard; only after all of
     * them does autoLogin run, and success leads to PostForumAct.
     */
    public void openForumPostWithLogin() {
        if (prefStore.getString("uid").equals("") || prefStore.getString("loginautokey").equals("")) {
            startActivity(new Intent(this, LoginAct.class));
            return;
        }
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        if (!ForumQuotaManager.canPostThread(this)) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        AppUtils.autoLogin(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Cleared before the switch, so any reply, including an unknown code, lets the
                // flow be started again.
                setLoading(false);
                switch (msg.what) {
                    case 0:
                        showToast(msg.getData().getString("errorStr"));
                        break;
                    case 1:
                        showToast("请求超时，请检查网络后重试");
                        break;
                    case 2:
                        openPostForumAct();
                        break;
                    case 3:
                        showToast(msg.getData().getString("errorStr"));
                        break;
                }

            }
        });
    }

    public final void openPostForum() {
        Intent i01 = new Intent();
        i01.setClass(this, PostForumAct.class);
        startActivity(i01);
    }

    /**
     * Same login-gated pattern, but isLoggedIn is checked before the credentials; success opens
     * ShopListPingjia.
     */
    public final void openShopReview() {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        if (prefStore.getString("uid").equals("") || prefStore.getString("loginautokey").equals("")) {
            startActivity(new Intent(this, LoginAct.class));
            return;
        }

        if (loading) {
            return;
        }
        loading = true;
        AppUtils.autoLogin(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Cleared before the destroyed check, so the flag is reset even when the reply is
                // dropped.
                setLoading(false);
                if (isActivityDestroyed()) {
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
                        Intent i01 = new Intent();
                        i01.setClass(Choujiang2018Two.this, ShopListPingjia.class);
                        startActivity(i01);
                        break;
                    case 3:
                        showToast(msg.getData().getString("errorStr"));
                        break;
                }

            }
        });
    }

    /**
     * Maps the page's numeric codes to screens: 1 InfoIndex, 2 ForumHome, 3 ShopList after a
     * FilterState reset, 4 to 6 the login-gated flows, and 7 QianDaoAct; any other value does
     * nothing.
     */
    public final void dispatchSkip(int type) {
        if (type == 1) {
            startActivity(new Intent(Choujiang2018Two.this, InfoIndex.class));
        } else if (type == 2) {
            startActivity(new Intent(Choujiang2018Two.this, ForumHome.class));
        } else if (type == 3) {
            FilterState.reset();
            startActivity(new Intent(Choujiang2018Two.this, ShopList.class));
        } else if (type == 4) {
            openShopPublish();
        } else if (type == 5) {
            openForumPostWithLogin();
        } else if (type == 6) {
            openShopReview();
        } else if (type == 7) {
            startActivity(new Intent(Choujiang2018Two.this, QianDaoAct.class));
        }
    }

    /**
     * Every public method here is callable from page script.
     */
    public class JsBridge {
        @JavascriptInterface
        public void skipactivity(final int type) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Choujiang2018Two.this.dispatchSkip(type);
                }
            });
        }

        @JavascriptInterface
        public void skipToFaTie() {
            runOnUiThread(new Runnable() {
                public void run() {
                    openForumPostWithLogin();
                }
            });
        }

        @JavascriptInterface
        public void goToUpdate() {
            runOnUiThread(new Runnable() {
                public void run() {
                    startActivity(new Intent(Choujiang2018Two.this, UpdateAct.class));
                }
            });
        }

        @JavascriptInterface
        public void setShareParam(final String title, final String content, final String url, final String pic) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Choujiang2018Two.shareTitle = title;
                    Choujiang2018Two.shareContent = content;
                    Choujiang2018Two.shareUrl = url;
                    Choujiang2018Two.sharePic = pic;
                }
            });
        }

        @JavascriptInterface
        public void clickShare(final String title, final String content, final String url, final String pic) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Choujiang2018Two.shareTitle = title;
                    Choujiang2018Two.shareContent = content;
                    Choujiang2018Two.shareUrl = url;
                    Choujiang2018Two.sharePic = pic;
                    Choujiang2018Two.this.shareNow();
                }
            });
        }

        /**
         * Runs on the bridge thread without a UI hop; prefStore is assigned in onCreate before the
         * page loads, so it is set by the time script can call this.
         */
        @JavascriptInterface
        public void activity_over() {
            getPrefStore().putString("chouhongbao_year", "0");
        }

        @JavascriptInterface
        public void clickChouJiang() {
            startActivity(new Intent(Choujiang2018Two.this, ForumGiftCenter.class).putExtra("type","抽奖"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh launch builds the screen; a recreated instance returns right after super,
        // with no layout or WebView set up.
        if (savedInstanceState != null) {
            return;
        }
        setContentView(R.layout.act_choujiang_2018_two);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper ah = new ActivityHelper();
        ah.attach(this);
        initImmersionBar(ah);
        MyApplication.getInstance().addActivity(this);
        initViews();
        // Created after initViews, which works because the page that may call the bridge only
        // loads at the end of this method.
        prefStore = new PrefsStore(this);
        webView.setWebViewClient(new PageWebViewClient());
        // A color value of 0 is fully transparent, so the layout behind shows through until the
        // page paints.
        webView.setBackgroundColor(0);
        AppInfo appInfo = new AppInfo();
        String build = appInfo.getBuild(this);
        url = getIntent().getStringExtra("url");
        // A missing or blank url extra ends the activity with a toast instead of loading the
        // default address.
        if (AppUtils.isBlank(url)) {
            showToast("链接错误");
            finish();
            return;
        }
        if (url.indexOf("?") != -1) {
            url += "&";
        } else {
            url += "?";
        }
        url += "from=app&os=android&build=" + build;
        url = AppUtils.appendUserParamsUrl(url);
        // Seeding currentUrl means a title arriving for the first load is keyed under the loaded
        // address.
        currentUrl = url;
        webView.loadUrl(url);
    }

    public PrefsStore getPrefStore() {
        return prefStore;
    }

    /**
     * Destroys the WebView to free its resources and releases the share API; destroyed is set
     * last, so late autoLogin replies are dropped from then on.
     */
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }
        UMShareAPI.get(this).release();
        destroyed = true;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back key press finishes the activity at once rather than stepping back through the
        // WebView's history.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // The left button sends a synthetic back key press from a worker thread; it
                // arrives in onKeyDown, which finishes the activity, and any failure is ignored.
                new Thread() { // 不能再主线程中请求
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
                finish();
                break;
            case R.id.btn_share:
                shareDialogShow();
                break;
            default:
                break;
        }
    }

    /**
     * Removes this class from MyApplication's activity list before finishing, then plays the
     * reverse of the entry animation used in onCreate.
     */
    public void finish() {
        MyApplication.getInstance().removeActivity(Choujiang2018Two.class);
        super.finish();
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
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
        // savedState comes from BaseActivity; when it is set, dismissLoading is skipped.
        if (savedState != null) {
            return;
        }
        dismissLoading();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share library receives the results of apps launched from the share
        // popup.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void shareNow() {
        shareDialogShow();
    }

    /**
     * Used by the login reply handlers to clear the guard that is set before autoLogin.
     */
    private void setLoading(boolean value) {
        loading = value;
    }


    private boolean isPageError() {
        return pageError;
    }

    private void setPageError(boolean value) {
        pageError = value;
    }

    private boolean isActivityDestroyed() {
        return destroyed;
    }

    private void openPostForumAct() {
        openPostForum();
    }

    private String getFallbackTitle() {
        return fallbackTitle;
    }

    private String getCurrentUrl() {
        return currentUrl;
    }

    private void setCurrentUrl(String value) {
        currentUrl = value;
    }
}

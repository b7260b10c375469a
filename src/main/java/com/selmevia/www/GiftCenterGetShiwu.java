/*
 * Shows the prize claim result inside an X5 web view. onCreate reads gid, sid, from and isPush
 * from the launching intent, builds the views, then POSTs a form body with device, version,
 * session and user fields to the gift receive endpoint. Page start and finish callbacks post codes
 * to a shared handler, which shows or hides the progress dialog. Scripts on the page call
 * GetShiwuJsBridge to show messages, renew the session and repost, or close this screen and move
 * to the gift center or a forum thread. The back key and the left header button both go through
 * goBack.
 */
package com.selmevia.www;

import java.net.URLEncoder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.x5WebView.X5WebView;

import app.dialog.TipsDialog;

import model.ActivityHelper;

import app.util.PrefsStore;
import app.util.AppInfo;
import util.AppUtils;
import app.util.WebViewManager;

import app.config2.ApiConstants;

/**
 * Gift result / claim webview page.
 * Loads payload: os, bigV, build, sessionid, username, gid, sid
 */
public class GiftCenterGetShiwu extends BaseActivity implements View.OnClickListener {

    /**
     * Created in code by initViews and added to the webView1 container; it stays null if onCreate
     * returns before initViews, which is why onDestroy checks it.
     */
    public X5WebView webView;
    public String pageUrl = "";
    public String title = "";
    public WebViewManager webHelper;

    public RelativeLayout btnLeft;
    public RelativeLayout btnRight;
    public LinearLayout headLayout;
    public TextView titleView;

    public PrefsStore prefs;
    public MyApplication app;
    public ViewGroup webContainer;

    /**
     * Code 1 shows the progress dialog and code 2 hides it; other codes are ignored. Web callbacks
     * post these codes instead of touching the dialog themselves.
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
     * Read only when the intent carries extras; goBack uses it to decide whether to reopen the tab
     * host.
     */
    public boolean isPush = false;

    public String gid = "";
    public String sid = "";
    /**
     * Launch source, compared to giftCenterSource by the bridge to decide whether an open gift
     * center page is reused. It is never null after onCreate, because a blank extra is replaced by
     * defaultSource.
     */
    public String from = "other";

    public static final String giftCenterSource = "gift_center";
    public static final String defaultSource = "other";

    /**
     * Set to the most recently created page in onCreate; nothing in this class clears it.
     */
    public static GiftCenterGetShiwu instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated from saved state, onCreate stops here, so no layout is
        // set, no views are built and no page is loaded on that path.
        if (savedInstanceState != null) {
            return;
        }
        // Without a login the tip is shown and the page closes before any view is built, so
        // neither initViews nor loadPage runs.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            finish();
            return;
        }

        // Must exist before initViews, which uses it to configure the web view settings and bind
        // both clients.
        webHelper = new WebViewManager<>(this);

        setContentView(R.layout.act_giftcenter_exchange);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.setActivity(this);
        initImmersionBar(activityHelper);

        app = MyApplication.getInstance();
        app.addActivity(this);

        prefs = new PrefsStore(this);
        instance = this;

        // getBooleanExtra falls back to false, so isPush stays false when the extra is absent.
        if (getIntent().getExtras() != null) {
            isPush = getIntent().getBooleanExtra("isPush", false);
        }

        gid = getIntent().getStringExtra("gid");
        sid = getIntent().getStringExtra("sid");
        from = getIntent().getStringExtra("from");
        if (AppUtils.isBlank(from)) {
            from = defaultSource;
        }

        this.title = "奖品";

        // initViews must come before loadPage, because loadPage posts through the web view that
        // initViews creates.
        initViews();

        loadPage();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left) {
            goBack();
        }
    }

    // --- Lifecycle ---

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (savedState != null) {
            return;
        }
        dismissLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is only created when onCreate reaches initViews, so it may still be null here.
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the header's left button, so a page opened from a
        // push can restore the tab host.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Removes this class from the application's activity list before finishing. The transition
        // set after super.finish plays the reverse slide.
        MyApplication.getInstance().removeActivity(GiftCenterGetShiwu.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    public final void goBack() {
        // When the page was opened from a push and at most one tracked activity remains,
        // TabHostAct is started with FLAG_ACTIVITY_CLEAR_TOP, so closing this page leaves the user
        // inside the app. For example, with a stack size of 1 the tab host opens first, while with
        // a size of 2 the page just finishes.
        if (isPush && MyApplication.activityStack.size() <= 1) {
            Intent intent = new Intent(this, TabHostAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @SuppressLint("NewApi")
    public final void initViews() {
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        btnRight = (RelativeLayout) findViewById(R.id.btn_right);
        // INVISIBLE hides the right button but keeps its space in the header, which GONE would
        // not.
        btnRight.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);
        headLayout = (LinearLayout) findViewById(R.id.head);

        webContainer = (ViewGroup) findViewById(R.id.webView1);
        webView = new X5WebView(this);
        webView.setBackgroundColor(Color.WHITE);
        // The web view fills its container. Scripts on the page reach the bridge as
        // window.android.
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.addJavascriptInterface(new GetShiwuJsBridge(), "android");

        webHelper.configureSettings(webView);

        // Page start sends code 1 and page finish sends code 2 to the handler. Load errors are
        // ignored.
        webHelper.bindWebViewClient(webView, new WebViewManager.PageListener() {
            @Override
            public void onPageStarted(String url) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onPageFinished() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onReceivedError() {
            }
        });

        webHelper.bindChromeClient(webView, new WebViewManager.ProgressListener() {
            @Override
            public void onProgressChanged(int newProgress) {
                // Only full progress acts. At 100 a second hide message is sent alongside
                // onPageFinished, so whichever arrives first dismisses the dialog.
                if (newProgress < 100) {
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onReceivedTitle(String webTitle) {
            }
        });
    }

    /**
     * POST with payload: os, bigV, build, sessionid, username, gid, sid
     */
    public final void loadPage() {
        // The form body is rebuilt on every call, so a session id renewed by getSessionId goes
        // into the repost. Only the user name is URL-encoded here; gid and sid are appended as
        // read from the intent.
        String urlParams = "os=android"
                + "&bigV=" + prefs.getString("appVersion_big")
                + "&build=" + new AppInfo().getBuildNumber(this)
                + "&sessionid=" + prefs.getString("userSessionID")
                + "&username=" + URLEncoder.encode(prefs.getString("user_name"))
                + "&gid=" + gid
                + "&sid=" + sid;

        // The whole query string then passes through AppUtils.encodeParams and is turned into
        // bytes for the POST body.
        urlParams = AppUtils.encodeParams(urlParams);
        // The endpoint path embeds the big version. With appVersion_big set to 5, the URL is
        // ApiConstants.appUrl followed by v5/forum/gift/receive5.2.php.
        String url = ApiConstants.appUrl + "v" + prefs.getString("appVersion_big") + "/forum/gift/receive5.2.php";
        webView.postUrl(url, AppUtils.toBytes(urlParams));
    }

    /**
     * Javascript bridge
     */
    public class GetShiwuJsBridge {

        /**
         * Builds a TipsDialog that carries the page's message and a confirm button whose click
         * dismisses it.
         */
        @JavascriptInterface
        public void showDialog(final String msg) {
            final TipsDialog appAlertDialog = new TipsDialog(GiftCenterGetShiwu.this);
            appAlertDialog.setMessage(msg);
            appAlertDialog.setPositiveText("确定")
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            appAlertDialog.dismiss();
                        }
                    });
        }

        /**
         * Runs on the UI thread because it finishes and starts activities. It closes this page
         * first. If the page was launched from the gift center and that page still exists, it
         * switches that page to its my-gifts view; otherwise it starts ForumGiftCenter with the
         * my-gifts type extra.
         */
        @JavascriptInterface
        public void skipToMyGift() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    finish();
                    if (from.equals(giftCenterSource)) {
                        if (ForumGiftCenter.instance != null) {
                            ForumGiftCenter.instance.showMyGiftPage();
                            return;
                        }
                    }
                    startActivity(new Intent(GiftCenterGetShiwu.this, ForumGiftCenter.class).putExtra("type", "我的礼品"));
                }
            });
        }

        /**
         * Clears the stored session id, then asks AppUtils.refreshSession for a new one. Codes 0
         * and 3 show the errorStr from the message data, code 1 shows a timeout notice, and code 2
         * reposts the page on the UI thread so the fresh session id is sent.
         */
        @JavascriptInterface
        public void getSessionId() {
            prefs.putString("userSessionID", "");
            AppUtils.refreshSession(GiftCenterGetShiwu.this, new Handler() {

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
                                @Override
                                public void run() {
                                    loadPage();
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
        public void showError(final String str) {
            showToast(str);
        }

        /**
         * Uses the same routing as skipToMyGift, but targets the lottery view, or the type extra
         * for it when no gift center page is reused.
         */
        @JavascriptInterface
        public void clickChouJiang() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                    if (from.equals(giftCenterSource)) {
                        if (ForumGiftCenter.instance != null) {
                            ForumGiftCenter.instance.showLotteryPage();
                            return;
                        }
                    }
                    startActivity(new Intent(GiftCenterGetShiwu.this, ForumGiftCenter.class).putExtra("type", "抽奖"));
                }
            });
        }

        /**
         * Opens ForumDetail for the given thread id and leaves this page open underneath.
         */
        @JavascriptInterface
        public void toForumDetail(final String tid) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent i = new Intent(GiftCenterGetShiwu.this, ForumDetail.class);
                    i.putExtra("tid", tid);
                    startActivity(i);
                }
            });
        }
    }
}

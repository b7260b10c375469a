/*
 * Shows a ticket-use page in an X5 web view. onCreate reads gid, devid and isPush from the
 * launching intent, sets an orange status bar, builds the views, and POSTs a form body with
 * device, version, session, user, gid and devid to the ticket use endpoint. The header title
 * follows the page's own title, while page callbacks drive the progress dialog through a shared
 * handler. Scripts on the page call TicketuseJsBridge to refresh the gift center's card list, show
 * messages or a full-screen picture, renew the session and repost, or close this page in favour of
 * the gift center's my-gifts or lottery view.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Ticket use webview page.
 * Loads payload: os, bigV, build, sessionid, username, gid, devid
 */
public class GiftCenterTicketuse extends BaseActivity implements View.OnClickListener {

    /**
     * Created in code by initViews inside the webView1 container; it stays null if onCreate
     * returns before that point.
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
     * Code 1 shows the progress dialog and code 2 hides it. Both web clients post these codes
     * instead of handling the dialog directly.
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
     * Defaults to false and is only overwritten when the intent carries extras; goBack reads it.
     */
    public boolean isPush = false;

    public String gid = "";
    /**
     * Device id passed on from the launching intent and sent unchanged in the POST body; it is
     * null when the extra is absent.
     */
    public String devid = "";

    /**
     * Holds the latest created page, assigned in onCreate and never cleared here.
     */
    public static GiftCenterTicketuse instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation from saved state nothing below runs, so there is no layout, no web view
        // and no load.
        if (savedInstanceState != null) {
            return;
        }
        // Without a login the tip is shown and the page closes before views exist, so loadPage
        // never runs.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            finish();
            return;
        }

        // Needed by initViews for settings and client binding, so it is created before the layout.
        webHelper = new WebViewManager<>(this);

        setContentView(R.layout.act_giftcenter_ticketuse);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.setActivity(this);
        // Light status bar content over an orange bar, handed to initImmersionBar along with this
        // activity.
        activityHelper.setDarkMode(false);
        activityHelper.setStatusBarColor("#ff7e00");
        initImmersionBar(activityHelper);

        app = MyApplication.getInstance();
        app.addActivity(this);

        prefs = new PrefsStore(this);
        instance = this;

        if (getIntent().getExtras() != null) {
            isPush = getIntent().getBooleanExtra("isPush", false);
        }

        gid = getIntent().getStringExtra("gid");
        devid = getIntent().getStringExtra("devid");

        // Starts blank; onReceivedTitle replaces it with the loaded page's title.
        this.title = "";

        // Must precede loadPage, which posts through the web view created here.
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
        // Skipped when onCreate left before initViews built the web view.
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through goBack so a page opened from a push can reopen the tab host.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Unregisters this class from the application's list, then plays the reverse slide after
        // super.finish.
        MyApplication.getInstance().removeActivity(GiftCenterTicketuse.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    public final void goBack() {
        // A push-opened page with at most one tracked activity starts TabHostAct with CLEAR_TOP
        // before finishing, so the user stays in the app. For example, a stack size of 1 opens the
        // tab host, while a size of 2 only finishes.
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
        // The hidden right button still takes its space, so the title stays in place.
        btnRight.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);
        headLayout = (LinearLayout) findViewById(R.id.head);

        webContainer = (ViewGroup) findViewById(R.id.webView1);
        webView = new X5WebView(this);
        webView.setBackgroundColor(Color.WHITE);
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Scripts on the loaded page reach this bridge as window.android.
        webView.addJavascriptInterface(new TicketuseJsBridge(), "android");

        webHelper.configureSettings(webView);
        // Set after configureSettings, so this setting is not overridden by it.
        webView.setFocusable(false);

        // Page start shows the dialog and page finish hides it; load errors are ignored.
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
                // Progress below 100 does nothing. Reaching 100 sends an extra hide in case
                // onPageFinished comes later.
                if (newProgress < 100) {
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onReceivedTitle(String webTitle) {
                // The header shows whatever title the page reports, replacing the blank set in
                // onCreate.
                titleView.setText(webTitle);
            }
        });
    }

    /**
     * POST with payload: os, bigV, build, sessionid, username, gid, devid
     */
    public final void loadPage() {
        // Rebuilt on each call, so a session renewed through getSessionId is included when the
        // page is posted again. Only the user name is URL-encoded before AppUtils.encodeParams
        // processes the whole string.
        String urlParams = "os=android"
                + "&bigV=" + prefs.getString("appVersion_big")
                + "&build=" + new AppInfo().getBuildNumber(this)
                + "&sessionid=" + prefs.getString("userSessionID")
                + "&username=" + URLEncoder.encode(prefs.getString("user_name"))
                + "&gid=" + gid
                + "&devid=" + devid;

        urlParams = AppUtils.encodeParams(urlParams);
        // With appVersion_big set to 5, the POST goes to ApiConstants.appUrl followed by
        // v5/forum/gift/ticket_use.php.
        String url = ApiConstants.appUrl + "v" + prefs.getString("appVersion_big") + "/forum/gift/ticket_use.php";
        webView.postUrl(url, AppUtils.toBytes(urlParams));
    }

    /**
     * Javascript bridge
     */
    public class TicketuseJsBridge {

        /**
         * Asks a live gift center page to refresh its card list on the UI thread. This page stays
         * open, and nothing happens when no gift center instance exists.
         */
        @JavascriptInterface
        public void ticketuse() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ForumGiftCenter.instance != null) {
                        ForumGiftCenter.instance.refreshKaquan();
                    }
                }
            });
        }

        /**
         * Builds a TipsDialog with the page's text and a confirm button whose click dismisses it.
         */
        @JavascriptInterface
        public void showDialog(final String msg) {
            final TipsDialog appAlertDialog = new TipsDialog(GiftCenterTicketuse.this);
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
         * Finishes this page, then switches an existing gift center page to its my-gifts view.
         * Unlike GiftCenterGetShiwu, nothing is started when no instance exists.
         */
        @JavascriptInterface
        public void skipToMyGift() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                    if (ForumGiftCenter.instance != null) {
                        ForumGiftCenter.instance.showMyGiftPage();
                    }
                }
            });
        }

        /**
         * Clears the stored session id and requests a new one. Codes 0 and 3 show the returned
         * errorStr, code 1 shows a timeout notice, and code 2 reposts the page on the UI thread
         * with the new session.
         */
        @JavascriptInterface
        public void getSessionId() {
            prefs.putString("userSessionID", "");
            AppUtils.refreshSession(GiftCenterTicketuse.this, new Handler() {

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
         * Wraps the single picture URL in a one-entry list whose map holds a blank miaoshu and the
         * pic value. The viewer then opens at index 0 with the gift_center_pic type; both
         * ArrayList and HashMap are Serializable, so the list travels as an extra.
         */
        @JavascriptInterface
        public void showBigPic(final String pic) {
            ArrayList<Map<String, String>> pics = new ArrayList<Map<String, String>>();
            Map<String, String> picObj = new HashMap<String, String>();
            picObj.put("miaoshu", "");
            picObj.put("pic", pic);
            pics.add(picObj);

            Intent intent = new Intent(GiftCenterTicketuse.this, ViewPicsFullScreenActivity.class);
            intent.putExtra("pics", pics);
            intent.putExtra("index", 0);
            intent.putExtra("type", "gift_center_pic");
            startActivity(intent);
        }

        /**
         * Finishes this page, then switches an existing gift center page to the lottery view.
         * Nothing opens if no gift center instance exists.
         */
        @JavascriptInterface
        public void clickChouJiang() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                    if (ForumGiftCenter.instance != null) {
                        ForumGiftCenter.instance.showLotteryPage();
                    }
                }
            });
        }
    }
}

/*
 * Shows a private-message conversation with one user in an X5WebView by POSTing form data to a
 * pmview.php address built from ApiConstants.logout and the stored big version. onCreate reads the
 * target user id and title from the intent and builds the views through initViews. It then shows
 * the progress dialog and posts the request one second later; page and chrome callbacks send
 * messages to the handler to hide the dialog. Page script calls back through JsBridge, registered
 * as "android", to renew the session and repost, to check a send interval stored in prefs, and to
 * show toasts. Leaving goes through goBack, which can reopen TabHostAct when the screen came from
 * a push.
 */
package com.selmevia.www;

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

import model.ActivityHelper;

import app.util.AppInfo;
import util.AppUtils;
import app.util.PrefsStore;
import app.util.WebViewManager;

import app.config2.ApiConstants;

public class MsgDetail extends BaseActivity implements View.OnClickListener {

    public RelativeLayout leftButton;
    public RelativeLayout rightButton;
    public ViewGroup webContainer;
    public X5WebView webView;
    public LinearLayout headLayout;
    public String username;
    public String titleName = "";
    public TextView titleView;
    public String touid;
    public String placeholder = "";
    public WebViewManager webHelper;
    public PrefsStore prefs;
    /**
     * Read from the "isPush" extra; when true, goBack may start TabHostAct before finishing.
     */
    public boolean isPush = false;
    public static MsgDetail instance;
    public com.config.MyApplication app29;
    /**
     * Built in onCreate and read by the delayed runnable that posts the first page load.
     */
    public String pmUrl;

    /**
     * Message what 1 shows the progress dialog and 2 dismisses it. The page callbacks only send
     * these codes, so the dialog calls run on the looper this handler is bound to.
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
            }
        }
    };

    @Override
    public void finish() {
        // Removes this screen from the application's activity registry before finishing, then
        // plays the reverse of the slide used in onCreate.
        MyApplication.getInstance().removeActivity(MsgDetail.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left)
            goBack();// 返回
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance returns before any view or web view is created, so webView stays
        // null.
        if (savedInstanceState != null) {
            return;
        }
        // When not logged in, the screen finishes before initViews runs, which is one reason
        // onDestroy checks webView for null.
        if (isLoggedIn() == false) {
            showNoNetworkTip();
            finish();
            return;
        }
        // Must exist before initViews, which configures the web view and its clients through this
        // helper.
        webHelper = new WebViewManager(MsgDetail.this);

        this.setContentView(R.layout.act_msg_detail);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper helper = new ActivityHelper();
        helper.attach(this);
        initImmersionBar(helper);
        app29 = MyApplication.getInstance();
        app29.addActivity(this);

        prefs = new PrefsStore(this);
        instance = this;
        // Without extras, touid stays null and is joined into the body as the text "null".
        if (getIntent().getExtras() != null) {
            isPush = getIntent().getBooleanExtra("isPush", false);
            touid = getIntent().getStringExtra("touid");
            username = getIntent().getStringExtra("username");
        }

        if (AppUtils.isBlank(username)) {
            username = "查看消息";
        }

        titleName = username;

        initViews();

        final String bigV = prefs.getString("appVersion_big");

        final String build = new AppInfo().getBuild(this);

        final String session_id = prefs.getString("userSessionID");

        String server_country = prefs.getString("server_country");

        // Values are concatenated as they are, with no URL encoding, and the body is then passed
        // through AppUtils.appendUserParams.
        final String temp_postData = "os=android&country=" + server_country
                + "&bigV=" + bigV + "&build=" + build + "&touid=" + touid
                + "&page=1" + "&sessionid=" + session_id;
        final String postData = AppUtils.appendUserParams(temp_postData);
        final String server_domain = ApiConstants.logout;
        // With base B and appVersion_big "3" this yields B + "v3/forum/pmview.php".
        pmUrl = server_domain + "v" + prefs.getString("appVersion_big")
                + "/forum/pmview.php";

        // The dialog shows at once and the post runs 1000 ms later; onPageFinished or progress
        // reaching 100 hides it again.
        handler.sendEmptyMessage(1);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.postUrl(pmUrl, AppUtils.toBytes(postData));
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Child views are detached before destroy so the web view is torn down after its contents.
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go through goBack so a screen opened from a push can return to TabHostAct;
        // other keys keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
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

        // When savedState is set, only the analytics call runs and the loading indicator is left
        // as is.
        if (savedState != null) {
            return;
        }
        dismissLoading();
    }

    /**
     * When opened from a push and the activity stack holds at most one entry, starts TabHostAct
     * with CLEAR_TOP, then always finishes. Stack size 1 opens the tabs first; size 3 just
     * finishes.
     */
    public final void goBack() {
        if (isPush) {
            if (MyApplication.activityStack.size() <= 1) {
                Intent intent = new Intent(this, TabHostAct.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * Must run after setContentView because it looks up views by id. The web view is created in
     * code, added to fill the container, and given the JsBridge before settings and clients are
     * applied.
     */
    @SuppressLint("NewApi")
    public final void initViews() {
        leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightButton = (RelativeLayout) findViewById(R.id.btn_right);
        rightButton.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(titleName);

        headLayout = (LinearLayout) findViewById(R.id.head);
        webContainer = (ViewGroup) findViewById(R.id.webView1);
        webView = new X5WebView(this);
        webView.setBackgroundColor(Color.WHITE);
        webContainer.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.addJavascriptInterface(new JsBridge(), "android");

        webHelper.configureSettings(webView);
        // Page start shows the dialog and page finish hides it.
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
        webHelper.bindChromeClient(webView,
                new WebViewManager.ProgressListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                        // A second dismiss path alongside onPageFinished, triggered once the
                        // reported progress reaches 100.
                        if (progress >= 100) {
                            handler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void onReceivedTitle(String title) {
                    }
                });
    }

    /**
     * Posts at once with no delay or progress message. The body has no country field and is not
     * passed through appendUserParams, and the session value used is not read from prefs.
     */
    public void loadPmView() {
        final String bigV = prefs.getString("appVersion_big");

        final String build = new AppInfo().getBuild(this);

        final String session_id = "12345678901234567890123456";

        final String temp_postData = "os=android&bigV=" + bigV + "&build="
                + build + "&touid=" + touid + "&page=1" + "&sessionid="
                + session_id;

        final String postData = temp_postData;

        final String server_domain = ApiConstants.logout;

        String url = server_domain + "v" + prefs.getString("appVersion_big")
                + "/forum/pmview.php";
        webView.postUrl(url, AppUtils.toBytes(postData));
    }

    /**
     * Methods called from page JavaScript; work that touches the web view or prefs is moved to the
     * UI thread with runOnUiThread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void getSessionId() {
            prefs.putString("userSessionID", "");

            AppUtils.autoLogin(MsgDetail.this, new Handler() {
                @Override
                public void handleMessage(Message msg1) {
                    super.handleMessage(msg1);
                    Bundle bundle1 = null;

                    switch (msg1.what) {
                    case 0:
                        bundle1 = msg1.getData();

                        showToast(bundle1.getString("errorStr"));
                        break;
                    case 1:
                        showToast("请求超时，请检查网络后重试");
                        break;
                    case 2:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The body is rebuilt here instead of reusing onCreate's, so the
                                // userSessionID saved by the login is read fresh; it has no
                                // country field and skips appendUserParams.
                                final String temp_postData = "os=android&bigV="
                                        + prefs.getString("appVersion_big") + "&build="
                                        + new AppInfo().getBuild(MsgDetail.this)
                                        + "&touid=" + touid + "&page=1"
                                        + "&sessionid="
                                        + prefs.getString("userSessionID");

                                String url = ApiConstants.logout + "v"
                                        + prefs.getString("appVersion_big")
                                        + "/forum/pmview.php";
                                webView.postUrl(url,
                                        AppUtils.toBytes(temp_postData));
                            }
                        });
                        break;
                    case 3:
                        bundle1 = msg1.getData();
                        showToast(bundle1.getString("errorStr"));
                    }
                }
            });
        }

        @JavascriptInterface
        public void isCanSend() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A blank send_time counts as 0, so the elapsed time is huge and sending is
                    // allowed.
                    String temp = prefs.getString("send_time");
                    if (AppUtils.isBlank(temp))
                        temp = "0";
                    long time1 = System.currentTimeMillis();
                    long time2 = Long.parseLong(temp);
                    // Whole seconds by integer division, so at least 4000 ms must pass. Last send
                    // at 10000 ms and now 13900 gives 3, flag "0"; now 14000 gives 4, flag "1".
                    int time3 = (int) ((time1 - time2) / 1000);

                    // sending is allowed only more than 3 seconds after the last successful send
                    String flag = "0";
                    if (time3 > 3) {
                        flag = "1";
                    } else {
                        flag = "0";
                    }
                    // Returns the result to the page by calling its pmtime function with "1" or
                    // "0".
                    webView.loadUrl("javascript:pmtime('" + flag + "')");
                }
            });
        }

        @JavascriptInterface
        public void sendSucTime() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prefs.putString("send_time", System.currentTimeMillis() + "");
                }
            });
        }

        @JavascriptInterface
        public void showError(String error) {
            showToast(error);
        }
    }

}

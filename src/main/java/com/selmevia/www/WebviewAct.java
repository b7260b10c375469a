/*
 * Shows a web page in a web view built at runtime, with an optional title bar, and lets the page
 * open native screens through a JavaScript bridge named "android". onCreate reads "url" and
 * "title" from the Intent extras, adds user parameters to the URL, builds the views and loads the
 * page. Page start and finish become messages 1 and 2 on messageHandler, which show and hide a
 * progress dialog. requestPointsExchange posts a points request whose ExchangeCallback opens
 * ExchangeJifenAct with the returned count, repeating the request after an automatic login when
 * the server asks for one.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.ActivityHelper;
import app.util.ApiClient;
import util.AppUtils;
import app.util.PrefsStore;
import app.util.WebViewManager;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.x5WebView.X5WebView;

import callback.ResultCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class WebviewAct extends BaseActivity implements View.OnClickListener {

    public MyApplication app59;
    public RelativeLayout btnLeft;
    public RelativeLayout btnRight;
    public TextView titleView;
    public LinearLayout headLayout;
    public String url = "";
    public String title = "";
    public X5WebView webView;
    public ViewGroup webContainer;
    public WebViewManager webHelper;
    public PrefsStore userPrefs;
    public boolean isClosing = false;
    /**
     * Set in onDestroy; every ExchangeCallback handler returns at once while it is true.
     */
    public boolean isDestroyed = false;
    public boolean isRequesting = false;

    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(WebviewAct.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance stops here without a layout or web view.
        if (null != savedInstanceState) {
            return;
        }
        // Without the logged-in state the tip is shown and the screen closes before any view is
        // built.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            finish();
            return;
        }
        // Created before initViews, which uses it to configure the web view and attach its client.
        webHelper = new WebViewManager<>(this);
        setContentView(R.layout.act_webview);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper helper = new ActivityHelper();
        helper.setActivity(this);
        initImmersionBar(helper);
        app59 = MyApplication.getInstance();
        app59.addActivity(this);
        userPrefs = new PrefsStore(this);
        Bundle param = getIntent().getExtras();
        if (param != null) {
            url = param.getString("url");
            title = param.getString("title");
        }
        // Missing or blank extras become "", so the later calls get "" rather than null.
        if (AppUtils.isBlank(url)) {
            url = "";
        }
        url = AppUtils.appendUserParamsUrl(url);
        if (AppUtils.isBlank(title)) {
            title = "";
        }
        initViews();
        webView.setBackgroundColor(0);
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When savedState is non-null, cleanup is skipped and isDestroyed stays false.
        if (null != savedState) {
            return;
        }
        isDestroyed = true;
        if (null != webView) {
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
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
    }

    @SuppressLint("NewApi")
    public final void initViews() {
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        btnRight = (RelativeLayout) findViewById(R.id.btn_right);
        btnRight.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);
        headLayout = (LinearLayout) findViewById(R.id.head);
        if (AppUtils.isBlank(title)) {
            headLayout.setVisibility(View.GONE);
        } else {
            headLayout.setVisibility(View.VISIBLE);
        }

        webContainer = (ViewGroup) findViewById(R.id.webView1);
        // The web view is created in code and added to fill the R.id.webView1 container instead of
        // coming from the layout.
        webView = new X5WebView(this);
        webContainer.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        // Page script can call window.android.goToDuihuan() and goToGifts(); only methods marked
        // @JavascriptInterface are reachable.
        webView.addJavascriptInterface(new JsBridge(), "android");
        webHelper.configureSettings(webView);
        webHelper.bindWebViewClient(webView, new WebViewManager.PageListener() {
            @Override
            public void onPageStarted(String url) {
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onReceivedError() {
            }

            @Override
            public void onPageFinished() {
                messageHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * The field initialiser runs during construction, so the handler exists before onCreate calls
     * initViews and the page listener posts to it. Codes other than 1 and 2 are ignored.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    showProgressDialog();
                    break;
                case 2:
                    dismissProgressDialog();
                    break;
            }
        }
    };

    public class JsBridge {
        @JavascriptInterface
        public void goToDuihuan() {
            // Bridge methods are called off the main thread, so the screen change is posted to the
            // UI thread.
            WebviewAct.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openExchangePage();
                }
            });
        }

        @JavascriptInterface
        public void goToGifts() {
            WebviewAct.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(WebviewAct.this, ForumGiftCenter.class);
                    startActivity(intent);
                }
            });
        }
    }

    public final void openExchangePage() {
        Intent intent = new Intent(WebviewAct.this, ExchangeJifenAct.class);
        startActivity(intent);
    }

    /**
     * Asks the server for the user's points; does nothing while a request is pending and shows a
     * loading indicator until a callback dismisses it.
     */
    public void requestPointsExchange() {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        showLoading2("加载中...");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("controlAction", "public/get_jinbi_jifen");
        map.put("sessionid", userPrefs.getString("userSessionID"));
        ApiClient.postDefault(this, map, 15000, new ExchangeCallback());
    }

    public class ExchangeCallback implements ResultCallback {
        @Override
        public void handleTimeOut() {
            if (isDestroyed) {
                return;
            }
            isRequesting = false;
            showToast("请求超时，请检查网络后重试");
            dismissLoading();
        }

        @Override
        public void handleOkResult(JSONObject json) {
            if (isDestroyed) {
                return;
            }
            try {
                // The "jifen_nums" integer goes out as a string extra, so 250 becomes "250"; if
                // the key is missing or not a number, the exception is ignored and no screen
                // opens, but the flag and loading view are still reset.
                int jifenNums = json.getInt("jifen_nums");
                Intent intent = new Intent(WebviewAct.this, ExchangeJifenAct.class);
                intent.putExtra("nums", jifenNums + "");
                startActivity(intent);
            } catch (Exception e) {
            }
            isRequesting = false;
            dismissLoading();
        }

        @Override
        public void handleUnknowResult(String error) {
            if (isDestroyed) {
                return;
            }
            isRequesting = false;
            showToast(error);
            dismissLoading();
        }

        @Override
        public void handleErrorStr(String error) {
            if (isDestroyed) {
                return;
            }
            // Reset first, so the retry after auto login below gets past the guard in
            // requestPointsExchange.
            isRequesting = false;
            dismissLoading();
            // forceRelogin blanks all stored login values and opens LoginAct; forceloginauto
            // blanks only the session id and logs in again automatically.
            if (error.equals("forceRelogin")) {
                userPrefs.putString("loginautokey", "");
                userPrefs.putString("uid", "");
                userPrefs.putString("user_name", "");
                userPrefs.putString("userSessionID", "");
                Intent intentLongin = new Intent(WebviewAct.this, LoginAct.class);
                startActivity(intentLongin);
            } else if (error.equals("forceloginauto")) {
                userPrefs.putString("userSessionID", "");
                AppUtils.autoLogin(WebviewAct.this, new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            // On auto-login success (2) the whole request runs again with the new
                            // session; 0 and 3 show its errorStr and 1 shows a timeout toast.
                            case 2:
                                requestPointsExchange();
                                break;
                            case 0:
                                String errorInfoStr = msg.getData().getString("errorStr");
                                showToast(errorInfoStr);
                                break;
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                break;
                            case 3:
                                String errorStr = msg.getData().getString("errorStr");
                                showToast(errorStr);
                                break;
                        }
                    }
                });
            } else {
                showToast(error);
            }
        }
    }
}

/*
 * Hosts a shop-management web console in an X5 web view and bridges it to native screens. onCreate
 * builds a signed index URL from stored user values, the launching intent's group id and MD5 keys,
 * then loads it. Page callbacks post to the handler to show a loading dialog when a page starts
 * and hide it when it finishes. Each received title is cached under a 16-char MD5 of the current
 * URL, and a later visit to that URL restores it. The back key and the left button step back in
 * history, or else load an exit page and finish; the right button always does the exit; JsBridge
 * lets page script close, log out or open native screens.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.x5WebView.X5WebView;

import model.ActivityHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.AppInfo;
import util.AppUtils;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.WebViewManager;

import app.config2.ApiConstants;

public class MyDianpuOa extends BaseActivity implements View.OnClickListener {

    public X5WebView webView;//webView容器
    public RelativeLayout leftButton;//左边按钮
    public RelativeLayout rightButton;//右边按钮
    public TextView rightText;
    public LinearLayout logLayout;
    public String indexUrl = "";
    public TextView titleText;
    public WebViewManager webHelper;
    public String defaultTitle = "店铺管理员";
    /**
     * Maps the 16-char MD5 of a URL to the title received for it; while it is empty, lookups in
     * onPageStarted are skipped.
     */
    public Map<String,String> pageTitles = new HashMap<String,String>();
    public PrefsStore prefs;
    /**
     * Set by onReceivedError and cleared at every page start; while true, received titles are
     * neither cached nor shown.
     */
    public boolean pageError = false;
    /**
     * Source of the title-cache key in onReceivedTitle; set on each page start and on every direct
     * load.
     */
    public String currentUrl = "";
    public Md5Hasher hasher = null;

    /**
     * Page callbacks send what 1 to show the loading dialog and what 2 to dismiss it, so the
     * dialog is only touched from this handler's thread.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    showLoading2("加载中...");
                    break;
                case 2:
                    dismissLoading();
                    break;
            }
        }
    };

    public String groupId = "";
    public ArrayList<HashMap<String, String>> history = new ArrayList<HashMap<String, String>>();

    @SuppressLint("NewApi")
    public final void initViews() {

        leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightButton = (RelativeLayout) findViewById(R.id.btn_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setText("关闭");
        // The close text starts hidden and is shown once the page is uncached or has history to go
        // back to.
        rightText.setVisibility(View.GONE);


        logLayout = (LinearLayout) findViewById(R.id.ll_log);
        logLayout.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_title);

        // 支持js
        webView = (X5WebView) findViewById(R.id.webview);
        // Page script reaches JsBridge through the global object named android.
        webView.addJavascriptInterface(new JsBridge(), "android");
        webHelper.configureSettings(webView);
        webHelper.bindWebViewClient(webView, new WebViewManager.PageListener() {
            @Override
            public void onPageStarted(String url) {
                handler.sendEmptyMessage(1);
                pageError = false;
                currentUrl = url;

                // Created here if the page starts before onCreate assigns it.
                if(hasher == null) hasher = new Md5Hasher();


                // Lookup runs only after at least one title has been recorded, so the very first
                // page skips it.
                if(pageTitles.size() != 0){
                    String key = hasher.md5(url,16);

                    // Example: index cached, user opens an uncached page, so close shows; going
                    // back to index finds it cached and, with no history left, hides close again.
                    if(pageTitles.containsKey(key)){
                        if(!webView.canGoBack()){
                            rightText.setVisibility(View.GONE);
                        }else{
                            rightText.setVisibility(View.VISIBLE);
                        }
                        titleText.setText(pageTitles.get(key));
                    }else{
                        rightText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError() {
                pageError = true;
                currentUrl = "";
            }

            @Override
            public void onPageFinished() {
                handler.sendEmptyMessage(2);
            }
        });


        webHelper.bindChromeClient(webView, new WebViewManager.ProgressListener() {
            @Override
            public void onProgressChanged(int i) {
            }

            @Override
            public void onReceivedTitle(String title) {
                if(!pageError){
                    // The first title ever recorded is replaced by defaultTitle, so the index page
                    // shows that label instead of its own title.
                    if(pageTitles.size() == 0 && !defaultTitle.equals("")){
                        title = defaultTitle;
                    }
                    // hasher is non-null here because onPageStarted creates it before any title
                    // can arrive.
                    pageTitles.put(hasher.md5(currentUrl,16), title);
                    titleText.setText(title);
                }
            }
        });
    }

    /**
     * Builds the log-list URL with the same parameters as the index URL; relies on prefs, hasher
     * and groupId already set in onCreate.
     */
    public void openLog(){
        String uid = prefs.getString("uid");
        String user_name = prefs.getString("user_name");
        // Both power keys are 32-char MD5 digests of the raw values plus a fixed salt string, sent
        // next to those raw values.
        String mdkey_groupid = hasher.md5(groupId+"POWER_KEY_SALT_PLACEHOLDER",32);
        String mdkey_uid = hasher.md5(uid+user_name+"POWER_KEY_SALT_PLACEHOLDER",32);

        String user_lng = prefs.getString("lastLocationLongitude");
        String user_lat = prefs.getString("lastLocationLatitude");
        String bigV = prefs.getString("appVersion_big");

        AppInfo appInfo = new AppInfo();
        String bsj_version = appInfo.getBuildNumber(this);

        // Only user_name is URL-encoded (single-argument encode uses the platform default
        // charset); the other values are appended as they are.
        String targetUrl = ApiConstants.appUrl + "static/dianpumanage/loglist.php?uid="+uid+"&username="+ URLEncoder.encode(user_name)+"&groupid="+groupId+"&groupidPowerKey="+mdkey_groupid+"&powerKey="+mdkey_uid+"&os=android&build="+bsj_version+"&longitude="+user_lng+"&latitude="+user_lat+"&bigV="+bigV;
        targetUrl = AppUtils.appendUserParamsUrl(targetUrl);
        currentUrl = targetUrl;
        // Goes through the page listener like any navigation, so this page's title is cached too.
        webView.loadUrl(targetUrl);
    }

    @Override
    public void finish() {
        // Pairs with addActivity in onCreate; the transition after super.finish plays the
        // slide-out animation.
        MyApplication.getInstance().removeActivity(MyDianpuOa.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // The exit page load is started and the activity finishes at once, without
                    // waiting for the load.
                    this.webView.loadUrl(ApiConstants.appUrl + "static/dianpumanage/out.php");
                    finish();
                }
                break;
            case R.id.btn_right:
                this.webView.loadUrl(ApiConstants.appUrl + "static/dianpumanage/out.php");
                finish();
                break;
            case R.id.ll_log:
                openLog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation from saved state nothing below runs, so webView stays null; onKeyDown
        // checks for that.
        if (null != savedInstanceState) {
            return;
        }
        // Must exist before initViews, which configures the web view through it.
        webHelper = new WebViewManager<>(this);
        setContentView(R.layout.act_mydianpuoa);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        setActivityHelper(activityHelper);
        MyApplication.getInstance().addActivity(this);

        initViews();
        Intent intent = getIntent();

        // If the extra is missing, groupId is null and is concatenated into the URLs and the
        // salted digest as the text null.
        groupId = intent.getStringExtra("groupId");

        // Color 0 is fully transparent, so the layout background shows until the page paints.
        this.webView.setBackgroundColor(0);

        prefs = new PrefsStore(this);
        hasher = new Md5Hasher();
        String uid = prefs.getString("uid");
        String user_name = prefs.getString("user_name");
        String mdkey_groupid = hasher.md5(groupId+"POWER_KEY_SALT_PLACEHOLDER",32);
        String mdkey_uid = hasher.md5(uid+user_name+"POWER_KEY_SALT_PLACEHOLDER",32);

        String user_lng = prefs.getString("lastLocationLongitude");
        String user_lat = prefs.getString("lastLocationLatitude");
        String bigV = prefs.getString("appVersion_big");


        AppInfo appInfo = new AppInfo();
        String bsj_version = appInfo.getBuildNumber(this);

        // Parameter order: uid, username, groupid, groupidPowerKey, powerKey, os, build,
        // longitude, latitude, bigV, then whatever appendUserParamsUrl adds.
        indexUrl = ApiConstants.appUrl + "static/dianpumanage/index.php?uid="+uid+"&username="+ URLEncoder.encode(user_name)+"&groupid="+groupId+"&groupidPowerKey="+mdkey_groupid+"&powerKey="+mdkey_uid+"&os=android&build="+bsj_version+"&longitude="+user_lng+"&latitude="+user_lat+"&bigV="+bigV;
        indexUrl = AppUtils.appendUserParamsUrl(indexUrl);
        currentUrl = indexUrl;
        this.webView.loadUrl(indexUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the drawing cache and child views before destroy to release the web view's
        // resources.
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Only the key-down of Back is handled and consumed by returning true, mirroring the left
        // button; other keys fall through.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    this.webView.loadUrl(ApiConstants.appUrl + "static/dianpumanage/out.php");
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        //页面统计
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //页面统计
        MobclickAgent.onResume(this);
    }

    /**
     * Methods here are invoked by page script off the UI thread, so each one posts its work with
     * runOnUiThread.
     */
    public class JsBridge {



        @JavascriptInterface
        public void closePage() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void logout() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes this screen first, then logs out through the mine tab only if its
                    // static instance exists.
                    finish();

                    if (TabMine.instance != null) {
                        TabMine.instance.logout();
                    }
                }
            });
        }

        @JavascriptInterface
        public void skipToPicList(final String sid, final String type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // When isLoggedIn returns false, only the no-network tip is shown and no
                    // screen opens.
                    if (!isLoggedIn()) {
                        showNoNetworkTip();
                    } else {
                        Intent intent = new Intent(MyDianpuOa.this, ShopOaPicList.class);
                        intent.putExtra("sid", sid);
                        intent.putExtra("type", type);
                        // Only the picture list receives the group id; the post screen gets just
                        // sid and type.
                        intent.putExtra("groupid", groupId);
                        startActivity(intent);
                    }
                }
            });
        }

        @JavascriptInterface
        public void skipToPostPic(final String sid, final String type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!isLoggedIn()) {
                        showNoNetworkTip();
                    } else {
                        Intent intent = new Intent(MyDianpuOa.this, PostShopOaPicAct.class);
                        intent.putExtra("sid", sid);
                        intent.putExtra("type", type);
                        startActivity(intent);
                    }

                }
            });
        }

        @JavascriptInterface
        public void skiptoAdDetail(final String adId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The ad and shop detail screens open with no login check.
                    Intent intent = new Intent(MyDianpuOa.this, AdDetailAct.class);
                    intent.putExtra("adId", adId);
                    startActivity(intent);
                }
            });
        }



        @JavascriptInterface
        public void skiptoShopDetail(final String sid, final String catid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MyDianpuOa.this, ShopDetailAct.class);
                    intent.putExtra("sid", sid);
                    intent.putExtra("catid", catid);
                    startActivity(intent);
                }
            });
        }
    }

}

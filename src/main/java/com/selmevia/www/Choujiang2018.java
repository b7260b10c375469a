/*
 * An Android screen that shows a web page in a WebView and lets the page drive the app through a
 * JavaScript bridge. onCreate builds the start URL from ApiConstants.rootUrl, the app version and
 * user parameters, then loads it. PageWebViewClient shows and hides the progress dialog through
 * handler, records currentUrl and clears hasError on each page start; the chrome client then
 * caches each page title in titleMap so a revisited page gets its title back at once. Bridge calls
 * from the page update the static share fields, reveal the share button, open other activities or
 * start the login-then-post flow.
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

import model.ActivityHelper;

import app.popup.SharePopupWindow;

import java.util.HashMap;
import java.util.Map;

import app.util.PrefsStore;
import app.util.AppInfo;
import util.AppUtils;
import app.util.WebViewManager;
import app.util.Md5Hasher;

import app.config2.ForumQuotaManager;
import app.config2.ApiConstants;

public class Choujiang2018 extends BaseActivity implements View.OnClickListener {
    public TextView titleView;
    public WebView webView;
    public RelativeLayout leftButton;
    public RelativeLayout shareButton;
    /**
     * Overwritten in onCreate with a URL built from ApiConstants.rootUrl, the build version and
     * user parameters.
     */
    public String startUrl = "https://www.site.example/forum/m/gift/2020hb/choujiang_view.php?from=app&os=android";
    public SharePopupWindow shareHelper;
    /**
     * The share fields are static, so values set by the page stay shared by every instance and
     * outlive this activity until the next bridge call replaces them.
     */
    public static String shareUrl = "https://www.site.example/forum/m/gift/2020hb/choujiang_view.php";
    public static String sharePic = "static/img/sharepic/share_pic_chouhongbao2020.jpg";
    public static String shareTitle = "全温哥华都来这抢红包了！就差你啦！";
    public static String shareContent = "连着20天送现金红包，简直是太太太太太太太太太阔了！";

    public boolean initialized = false;
    public Context appContext;
    public PrefsStore preferences;

    public String fallbackTitle = "";
    /**
     * Maps urlHasher.md5(url, 16) of a page URL to the title last shown for it; filled in
     * onReceivedTitle and read in onPageStarted.
     */
    public Map<String,String> titleMap = new HashMap<String,String>();
    /**
     * Set by a main-frame load error so the error page's title is neither shown nor cached;
     * cleared when the next page starts.
     */
    public boolean hasError = false;
    public String currentUrl = "";
    public Md5Hasher urlHasher = null;
    /**
     * Guards checkLoginAndPost so a second tap cannot start another autoLogin until the first
     * one's reply arrives.
     */
    public boolean loading = false;

    /**
     * Builds a new share popup from whatever the static share fields hold at call time, so the
     * page's latest setShareParam or clickShare values are used.
     */
    public final void initShare(){
        initialized = true;
        appContext = getApplicationContext();
        shareHelper = new SharePopupWindow(this,shareTitle,shareContent,shareUrl,sharePic);
        // The popup is anchored to leftButton.
        shareHelper.togglePopup(leftButton);
    }

    @SuppressLint("NewApi")
    public final void initViews() {
        leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);

        shareButton = (RelativeLayout) findViewById(R.id.btn_share);
        // Stays hidden until the page calls setShareParam, so the button never shares before the
        // page supplies its data.
        shareButton.setVisibility(View.INVISIBLE);
        shareButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);

        webView = findViewById(R.id.webview);
        // The page reaches JsBridge as window.android, for example
        // window.android.clickShare(title, content, url, pic).
        webView.addJavascriptInterface(new JsBridge(), "android");//与js交互,需要接口类

        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // Pages loaded from file URLs cannot read other file URLs, while the WebView as a whole
        // keeps file and content access.
        settings.setAllowFileAccessFromFileURLs(false);
        // Fixes page text zoom at 100 percent.
        settings.setTextZoom(100);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles arriving while hasError is set come from an error page, so they are
                // dropped.
                if(!hasError){
                    // Only the first title received, while the map is still empty, is swapped for
                    // fallbackTitle, and only if fallbackTitle has been set.
                    if(titleMap.size()==0&&!fallbackTitle.equals("")) title=fallbackTitle;
                    // The key comes from currentUrl, set in onPageStarted, so this depends on
                    // onPageStarted having already created urlHasher.
                    titleMap.put(urlHasher.md5(currentUrl,16),title);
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
     * Methods here are called by page script on a WebView background thread, which is why those
     * that touch views or share state post their work with runOnUiThread.
     */
    public class JsBridge{

        @JavascriptInterface//与js交互时用到的方法，在js里直接调用的
        public void activity_over(){
            // Writes "0" under the chouhongbao_year preference key; the page calls this when it
            // reports that the activity has ended.
            preferences.putString("chouhongbao_year", "0");
        }

        @JavascriptInterface
        public void clickShare(final String title,final String content,final String url,final String pic){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareTitle = title;
                    shareContent = content;
                    shareUrl = url;
                    sharePic = pic;
                    // Unlike setShareParam, this opens the share popup at once with the new
                    // values.
                    initShare();
                }
            });
        }

        @JavascriptInterface
        public void setShareParam(final String title,final String content,final String url,final String pic){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareTitle = title;
                    shareContent = content;
                    shareUrl = url;
                    sharePic = pic;
                    shareButton.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void clickChouJiang() {
            startActivity(
                    new Intent(Choujiang2018.this,ForumGiftCenter.class).putExtra("type","抽奖")
            );
        }

        @JavascriptInterface
        public void goToUpdate(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(
                            new Intent(Choujiang2018.this,UpdateAct.class)
                    );
                }
            });
        }

        @JavascriptInterface
        public void skipToFaTie(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkLoginAndPost();
                }
            });
        }

        @JavascriptInterface
        public void skipurl(final String url){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // URLs that AppUtils.isVppDomainUrl accepts open in Choujiang2018Two, all
                    // others in AdWebviewAct; the URL travels in the "url" extra.
                    startActivity(
                            new Intent(Choujiang2018.this,AppUtils.isVppDomainUrl(Choujiang2018.this, url) ? Choujiang2018Two.class : AdWebviewAct.class).putExtra("url",url)
                    );
                }
            });
        }

        @JavascriptInterface
        public void toForumDetail(final String tid){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(
                            Choujiang2018.this, ForumDetail.class);
                    intent.putExtra("tid", tid);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Runs its checks in order and stops at the first that fails: stored login data, then
     * isLoggedIn, then the forum posting quota, then the loading guard. Only when all pass does it
     * auto-login and, on success, open the post screen.
     */
    public void checkLoginAndPost(){
        // user not logged in
        if (preferences.getString("uid").equals("")
                || preferences.getString("loginautokey").equals("")) {
            startActivity(new Intent(this,LoginAct.class));
            return;
        }
        // Login data exists but isLoggedIn fails, so the no-network tip is shown instead of the
        // login screen.
        if(!isLoggedIn()){
            showNoNetworkTip();
            return;
        }
        if(!ForumQuotaManager.canPostThread(this)) return;
        if(loading) return;
        loading = true;
        AppUtils.autoLogin(this, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Cleared for every reply, including codes not handled below, so a failed login
                // never leaves posting blocked.
                loading = false;
                Bundle bundle = msg.getData();
                switch(msg.what){
                    // Code 2 is the only success path; 1 is a timeout, while 0 and 3 show the
                    // errorStr carried in the message bundle.
                    case 2:
                        openPostForum();
                        break;
                    case 1:
                        showToast("请求超时，请检查网络后重试");
                        break;
                    case 3:
                        showToast(bundle.getString("errorStr"));
                        break;
                    case 0:
                        showToast(bundle.getString("errorStr"));
                        break;
                }
            }
        });
    }

    public final void openPostForum() {
        Intent intent = new Intent();
        intent.setClass(this, PostForumAct.class);
        startActivity(intent);
    }

    /**
     * Receives 1 from onPageStarted to show the progress dialog and 2 from onPageFinished to
     * dismiss it; other codes are ignored.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    showProgressDialog();
                    break;
                case 2:
                    dismissProgressDialog();
                    break;
            }
        }

    };

    public class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            handler.sendEmptyMessage(2);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            handler.sendEmptyMessage(1);
            hasError = false;
            currentUrl = url;
            // Created lazily on the first page start; onReceivedTitle also uses it.
            if(urlHasher==null)urlHasher = new Md5Hasher();//可以考虑放在onCreate
            // When a page seen before starts loading, for example after going back, its cached
            // title is shown right away instead of waiting for onReceivedTitle.
            if(titleMap.size()!=0){
                String urlKey = urlHasher.md5(url,16);
                if(titleMap.containsKey(urlKey)){//注意控制title map的大小
                    boolean canGoBack = webView.canGoBack();
                    titleView.setText(titleMap.get(urlKey));
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links under ApiConstants.rootUrl stay in this WebView; returning true in both
            // branches means the WebView never follows a navigation on its own.
            if (url != null && url.startsWith(ApiConstants.rootUrl)) {
                view.loadUrl(url);
                return true;
            }
            try {
                // Any other link goes to the system as ACTION_VIEW; an exception, such as no app
                // able to handle the URI, is swallowed and the link is dropped.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Every SSL error is passed to WebViewManager.cancelSsl, which decides what happens to
            // the load.
            WebViewManager.cancelSsl(Choujiang2018.this,view,handler,error);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failures of images or scripts are ignored; only a failed main page marks the error
            // state and clears currentUrl.
            if (request.isForMainFrame()) {
                hasError = true;
                currentUrl = "";
            }
        }
    }

    @Override
    public void finish() {
        // Removes this screen from the app-wide activity list kept by MyApplication, then plays
        // the slide-out animation, the reverse of the one in onCreate.
        MyApplication.getInstance().removeActivity(Choujiang2018.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The share SDK needs these results to complete share flows started from the popup.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // Instrumentation.sendKeyDownUpSync may not be called on the main thread, so the
                // synthetic BACK key is sent from a new thread; onKeyDown then receives it and
                // finishes the activity.
                new Thread(){
                    public void run() {
                        try{
                            Instrumentation m_Instrumentation = new Instrumentation();
                            m_Instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        }catch (Exception e) {
                        }
                    }
                }.start();
                break;
            case R.id.btn_share:
                initShare();
                break;
            case R.id.btn_right:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated from saved state, the method returns before setting the
        // layout or loading the page.
        if (savedInstanceState != null) {
            return;
        }
        setContentView(R.layout.act_choujiang_2018);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        initImmersionBar(activityHelper);

        MyApplication.getInstance().addActivity(this);

        initViews();

        preferences = new PrefsStore(this);

        webView.setWebViewClient(new PageWebViewClient());
        webView.setBackgroundColor(0); // 设置背景色透明

        AppInfo appInfo = new AppInfo();
        String version = appInfo.getVersion(this);
        // For example, version 5.1 gives rootUrl +
        // "forum/m/gift/2020hb/choujiang_view.php?from=app&os=android&build=5.1", before user
        // parameters are appended.
        startUrl = ApiConstants.rootUrl+"forum/m/gift/2020hb/choujiang_view.php?from=app&os=android&build="+version;
        startUrl = AppUtils.appendUserParamsUrl(startUrl);
        // Seeding currentUrl lets the first title received be cached under the start URL.
        currentUrl = startUrl;
        webView.loadUrl(startUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is torn down after the base onDestroy; then the share SDK releases what
            // it holds for this activity.
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }
        UMShareAPI.get(this).release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // BACK finishes the screen at once instead of stepping back through the WebView's
                // history.
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
        // While savedState is set, onResume returns before dismissLoading; the analytics session
        // still resumes, because that call comes first.
        if (savedState != null) {
            return;
        }
        dismissLoading();
    }

}

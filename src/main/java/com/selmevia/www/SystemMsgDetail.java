/*
 * Shows one system notice as HTML in a WebView, fetched from the server for a logged-in user.
 * onCreate reads the notice id, status and type from the intent, sets up the title bar and
 * WebView, installs MsgWebViewClient and calls requestDetail. DetailCallback loads the returned
 * HTML or reacts to errors: a forced relogin clears stored credentials and opens LoginAct, and a
 * forced auto-login clears the session and calls requestDetail again once it succeeds. The
 * destroyed flag keeps late callbacks away from views after onDestroy. The progress dialog is
 * shown by requestDetail and by page starts, and dismissed by the callback and by page finishes.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import java.util.HashMap;

import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.WebViewManager;
import util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ResultCallback;

public class SystemMsgDetail extends BaseActivity implements View.OnClickListener{

    public MyApplication app;

    public WebView webView;

    public LinearLayout headLayout;

    public RelativeLayout backButton;
    public RelativeLayout rightButton;

    public TextView titleText;

    public PrefsStore storage;

    /**
     * Message 1 shows and message 2 dismisses the progress dialog; MsgWebViewClient posts them as
     * a page starts and finishes loading.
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

                default:
                    break;
            }
        };
    };

    /**
     * Set first in onDestroy; every DetailCallback method returns early when it is true, so no
     * view or toast is touched after the activity is gone.
     */
    public boolean destroyed = false;

    public String messageId;
    public String type;
    public String status;
    /**
     * Handles the reply to requestDetail; each outcome dismisses the progress dialog that
     * requestDetail showed.
     */
    public class DetailCallback implements ResultCallback {

        @Override
        @SuppressLint("SimpleDateFormat")
        public void handleOkResult(JSONObject jsonObj) {
            if(destroyed){
                return;
            }

            try {
                final String message = jsonObj.getString("message");

                // The "message" field is HTML rendered with an about:blank base URL. A JSON error
                // only prints the stack trace, and the dialog is still dismissed below.
                webView.loadDataWithBaseURL("about:blank", message, "text/html", "utf-8",  null);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            dismissProgressDialog();
        }

        @Override
        public void handleTimeOut() {
            if(destroyed){
                return;
            }
            dismissProgressDialog();
            showToast("请求超时，请检查网络后重试");
        }

        @Override
        public void handleUnknowResult(String httpResultStr) {
            if(destroyed){
                return;
            }
            dismissProgressDialog();
            showToast(httpResultStr);
        }

        @Override
        public void handleErrorStr(String errorStr) {
            if(destroyed){
                return;
            }
            dismissProgressDialog();

            // "forceRelogin" wipes the stored auto-login key, uid, user name and session id, then
            // opens LoginAct and closes this screen.
            if(errorStr.equals("forceRelogin")){
                storage.putString("loginautokey", "");
                storage.putString("uid", "");
                storage.putString("user_name", "");
                storage.putString("userSessionID", "");

                startActivity(new Intent (SystemMsgDetail.this, LoginAct.class));

                finish();

            } else if(errorStr.equals("forceloginauto")){
                storage.putString("userSessionID", "");

                Handler handler = new Handler (){
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);

                        // What 2 calls requestDetail again, so the notice is fetched with the new
                        // session. What 0 and 3 show the "errorStr" value from the bundle, and 1
                        // shows the timeout message.
                        switch (msg.what) {
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                break;

                            case 0:
                                showToast(msg.getData().getString("errorStr"));
                                break;

                            case 2:
                                requestDetail();
                                break;

                            case 3:
                                showToast(msg.getData().getString("errorStr"));
                                break;

                            default:
                                break;
                        }
                    };
                };

                AppUtils.autoLogin(SystemMsgDetail.this, handler);

            } else {
                showToast(errorStr);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null){
            return;
        }

        // Without a login there is no user name or session to send, so the screen shows a tip and
        // closes at once.
        if(!isLoggedIn()){
            showNoNetworkTip();
            finish();
            return;
        }

        setContentView(R.layout.act_system_msg_detail);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper helper = new ActivityHelper();
        helper.setActivity(this);
        initImmersionBar(helper);

        app = MyApplication.getInstance();
        app.addActivity(this);

        storage = new PrefsStore (this);

        Intent intent = getIntent();
        messageId = intent.getStringExtra("id");
        status = intent.getStringExtra("status");
        type = intent.getStringExtra("type");

        initViews();

        // The client is installed before requestDetail so that page start and finish drive the
        // progress dialog.
        webView.setWebViewClient(new MsgWebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        requestDetail();
    }

    @Override
    public void finish() {
        // Removes this screen from the application's activity list before finishing, then plays
        // the reverse of the slide used on open.
        MyApplication.getInstance().removeActivity(SystemMsgDetail.class);
        super.finish();

        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // destroyed is set before the savedState check so callbacks stop either way; the WebView
        // is torn down only when savedState is null.
        destroyed = true;

        if(savedState != null){
            return;
        }

        if(webView != null){
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }
    };

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @SuppressLint("NewApi")
    public final void initViews(){
        backButton = (RelativeLayout) findViewById(R.id.btn_left);
        backButton.setOnClickListener(this);

        rightButton = (RelativeLayout) findViewById(R.id.btn_right);
        rightButton.setVisibility(View.INVISIBLE);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("系统通知");

        headLayout = (LinearLayout) findViewById(R.id.head);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for the notice HTML, while file access and file-URL
        // access are turned off below.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(true);
        // Pinch zoom works, while setDisplayZoomControls(false) hides the on-screen zoom buttons.
        settings.setBuiltInZoomControls(true);

        settings.setDisplayZoomControls(false);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);

        settings.setAllowFileAccessFromFileURLs(false);

        // Keeps text at 100 % so the system font size does not rescale the notice.
        settings.setTextZoom(100);
    }

    /**
     * Shows the progress dialog and posts the notice id, status, type and stored user name and
     * session to "forum/systemnoticeviews" with a 15000 timeout. DetailCallback handles every
     * outcome. It is also called again after a successful auto-login.
     */
    public final void requestDetail(){
        showProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("id", messageId);
        params.put("username", storage.getString("user_name"));
        params.put("sessionid", storage.getString("userSessionID"));
        params.put("status", status);
        params.put("type", type);
        params.put("controlAction", "forum/systemnoticeviews");

        HttpHelper.postDefault(SystemMsgDetail.this, params, 15000, new DetailCallback ());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:{
                finish();
            }
            break;

            default:
                break;
        }
    }

    public class MsgWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("webview onPageFinished", "webview onPageFinished");
            handler.sendEmptyMessage(2);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("webview onPageStarted", "webview onPageStarted");
            handler.sendEmptyMessage(1);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Always returns true, so the WebView never follows a link on its own. A gift-center URL
         * opens ForumGiftCenter, a showtopic URL opens ForumDetail with its tid, and any other URL
         * is loaded with view.loadUrl.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.equals("https://forum.sites.example/gift/")){
                startActivity(new Intent (SystemMsgDetail.this, ForumGiftCenter.class));
            } else if(url.contains("https://forum.sites.example/showtopic-")){

                String tid = "0";

                // tid is the text from offset 38 up to ".php". With no ".php" it stays "0" and the
                // URL is loaded; if ".php" sits before offset 38, substring throws and the catch
                // loads the URL instead.
                int index = url.indexOf(".php");
                try{
                    if(index != -1){
                        tid = url.substring(38, index);
                    }
                    if(!tid.equals("0")){

                        Intent intent = new Intent ();
                        intent.setClass(SystemMsgDetail.this, ForumDetail.class);
                        intent.putExtra("tid", tid);
                        startActivity(intent);

                    } else {
                        view.loadUrl(url);
                    }
                } catch (Exception e){
                    view.loadUrl(url);
                }
            } else {
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
            // SSL errors are passed with their handler to WebViewManager.cancelSsl.
            WebViewManager.cancelSsl(SystemMsgDetail.this, view, handler, error);
        }
    }
}

/*
 * Lets the user compose a private message. The recipient comes from the field, prefilled from the
 * "username" extra, and the content comes from a second field; the send button posts both through
 * HttpHelper with controlAction "forum/pm". A sending flag blocks clicks and the back key while a
 * request is out, and the "send_time" preference enforces a gap between sends. SendCallback
 * handles the reply: success records the time and opens MsgDetail; "forceloginauto" clears the
 * session, logs in again and retries; "forceRelogin" wipes the stored credentials and opens the
 * login screen. loadSendPage and PostMsgJsBridge form a second path, which posts form data to
 * pmsend.php in webView and answers calls made from the page's script.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.x5WebView.X5WebView;

import model.ActivityHelper;

import java.util.HashMap;

import app.util.AppInfo;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.WebViewManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.ApiConstants;

import callback.ResultCallback;

public class PostMsg extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate. onDestroy clears it only while it still points at this instance, so
     * destroying an older screen does not wipe the reference to a newer one.
     */
    public static PostMsg instance;
    public WebViewManager activityHelper;
    public RelativeLayout backLayout;
    public RelativeLayout rightLayout;
    public TextView titleText;
    public LinearLayout headLayout;

    public ViewGroup contentRoot;

    public TextView sendBtn;

    /**
     * 要发送的内容
     */
    public String message;
    public EditText contentEdit;

    /**
     * 处理状态变化的句柄
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 弹出dialog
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
    public String titleLabel = "";
    public MyApplication application;
    public PrefsStore prefs;
    /**
     * From the "isPush" extra; together with an activity stack of at most one, it makes exitPage
     * start TabHostAct before finishing.
     */
    public boolean isPush = false;
    public String cachedName = "";
    /**
     * Recipient name. It starts from the intent extra (null turned into "") and is overwritten
     * with the field text on each send.
     */
    public String username = "";
    public EditText recipientEdit;

    /**
     * True from sendMessage until a SendCallback method runs; checkNotSending uses it to block
     * clicks and the back key.
     */
    public boolean sending = false;
    /**
     * 发信页面的webview
     */
    public X5WebView webView;

    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(PostMsg.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left,
                R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        // Checked before the switch, so while a send is out every button, including back, only
        // shows the wait toast.
        if (!checkNotSending()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_left:
                exitPage();
                break;
            case R.id.tv_send:
                if (!isNetworkAvailable()) {
                    showNoNetworkTip();
                    return;
                }

                this.username = recipientEdit.getText().toString().trim();
                this.message = contentEdit.getText().toString().trim();

                if (AppUtils.isBlank(this.username)) {
                    showToast("请填写收件人");
                    this.recipientEdit.requestFocus();
                    return;
                }
                if (AppUtils.isBlank(this.message)) {
                    showToast("请填写内容");
                    this.contentEdit.requestFocus();
                    return;
                }

                // "send_time" holds the wall-clock milliseconds of the last successful send, and a
                // missing value counts as 0. Integer division means a click 3500 ms after a
                // success gives 3 and is refused, while 4000 ms gives 4 and goes through, so sends
                // need at least four whole seconds between them.
                String lastTime = this.prefs.getString("send_time");

                if (AppUtils.isBlank(lastTime)) {
                    lastTime = "0";
                }

                long currentSecond = System.currentTimeMillis();
                int spendTime = (int) ((currentSecond - Long.parseLong(lastTime)) / 1000);
                if (spendTime <= 3) {
                    showToast("两次发送短消息太快，请稍后再发送");
                    return;
                }

                this.sendMessage();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            return;
        }

        // Without a network, the page closes before any layout or helper is created.
        if (!isNetworkAvailable()) {
            showNoNetworkTip();
            finish();
            return;
        }

        this.activityHelper = new WebViewManager<>(this);

        setContentView(R.layout.act_post_msg);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper hp = new ActivityHelper();
        hp.setActivity(this);
        initImmersionBar(hp);

        application = MyApplication.getInstance();
        application.addActivity(this);
        prefs = new PrefsStore(this);

        instance = this;

        // Extras are read only when a bundle is present; a null or blank username is then
        // normalized to "", so later concatenation and isNotBlank checks see a string.
        if (getIntent().getExtras() != null) {
            this.isPush = getIntent().getBooleanExtra("isPush", false);
            this.username = getIntent().getStringExtra("username");
        }

        if (AppUtils.isBlank(this.username)) {
            this.username = "";
        }

        titleLabel = "发信";

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        if (this.webView != null) {
            this.webView.destroyDrawingCache();
            this.webView.removeAllViews();
            this.webView.destroy();
        }
    }

    /**
     * For the back key super.onKeyDown is not called, so exitPage takes over from the default back
     * handling and runs only when no send is in progress.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkNotSending()) {
                exitPage();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);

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
        // An existing loadingDialog is left in place; dismissLoading is called only when that
        // field is null.
        if (loadingDialog != null) {
            return;
        }

        dismissLoading();
    }

    /**
     * Shows the wait toast and returns false while a send is in progress; callers return early on
     * false.
     */
    public final boolean checkNotSending() {
        if (this.sending) {
            showToast("请稍后...");
            return false;
        }
        return true;
    }

    public final void exitPage() {

        // Runs only for a screen opened with isPush and with no more than one activity in
        // MyApplication.activityStack; otherwise this simply finishes.
        if (isPush && MyApplication.activityStack.size() <= 1) {
            Intent intent = new Intent(this, TabHostAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        finish();
    }

    @SuppressLint("NewApi")
    public final void initViews() {
        backLayout = findViewById(R.id.btn_left);
        backLayout.setOnClickListener(this);

        rightLayout = findViewById(R.id.btn_right);
        rightLayout.setVisibility(View.INVISIBLE);

        this.titleText = findViewById(R.id.tv_title);
        titleText.setText(this.titleLabel);

        headLayout = findViewById(R.id.head);

        recipientEdit = findViewById(R.id.edit_username);

        if (AppUtils.isNotBlank(username)) {
            recipientEdit.setText(username);
            recipientEdit.setSelection(this.username.length());
        }

        contentEdit = findViewById(R.id.edit_content);
        // On press, the listener stores the field's line count in lines. During a drag with more
        // than 7 lines, it asks the grandparent view not to intercept, so the gesture scrolls the
        // text instead of the outer container. Returning false lets the EditText still handle the
        // event itself.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            private int lines;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        EditText editText = (EditText) v;

                        lines = editText.getLineCount();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (lines > 7) {
                            v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                return false;
            }
        });
        sendBtn = findViewById(R.id.tv_send);
        sendBtn.setOnClickListener(this);
    }

    /**
     * Builds a form body of os, bigV, build, page=1, sessionid and username, and posts it to
     * appUrl + "v" + bigV + "/forum/pmsend.php". For example, an appVersion_big of "3" gives
     * ".../v3/forum/pmsend.php".
     */
    public void loadSendPage() {
        String params = "os=android";
        params += "&bigV=" + prefs.getString("appVersion_big");
        params += "&build=" + new AppInfo().getVersionCode(this);

        params += "&page=1";
        params += "&sessionid=" + "12345678901234567890123456";
        params += "&username=" + this.username;

        String url = ApiConstants.appUrl + "v" + prefs.getString("appVersion_big") + "/forum/pmsend.php";
        webView.postUrl(url, AppUtils.toBytes(params));
    }

    /**
     * The session id comes from preferences at call time, so the retry after an automatic login
     * uses the refreshed value. The loading view cannot be cancelled, and sending is set before
     * the request goes out; every SendCallback method sets it back to false. The 15000 value is
     * passed as the request's timeout argument.
     */
    public final void sendMessage() {
        HashMap<String, String> msgPostData = new HashMap<>();
        msgPostData.put("sessionid", this.prefs.getString("userSessionID"));
        msgPostData.put("username", this.username);
        msgPostData.put("message", this.message);
        msgPostData.put("controlAction", "forum/pm");

        showLoading2("发送中...");
        setLoadingCancelable(false);
        setLoadingKeyListener();
        this.sending = true;

        HttpHelper.postDefault(this, msgPostData, 15000, new SendCallback());
    }

    /**
     * 与Js交互的类
     *
     */
    public class PostMsgJsBridge {

        /**
         * Shows the page's message, then closes the screen.
         */
        @JavascriptInterface
        public void closePage(String message) {
            showToast(message);
            finish();
        }

        /**
         * Clears the stored session and logs in again. On result 2, it reposts the send page with
         * the new session id, on the UI thread. Results 0 and 3 show the returned errorStr, and
         * result 1 shows a timeout toast.
         */
        @JavascriptInterface
        public void getSessionId() {
            prefs.putString("userSessionID", "");

            AppUtils.autoLogin(PostMsg.this, new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case 0:
                            // 显示错误信息
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        case 1:
                            //如果超时
                            showToast("请求超时，请检查网络后重试");
                            break;
                        case 3:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        case 2:
                            PostMsg.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    String params = "os=android";
                                    params += "&bigV=" + prefs.getString("appVersion_big");
                                    params += "&build=" + new AppInfo().getVersionCode(PostMsg.this);

                                    params += "&page=1";
                                    params += "&sessionid=" + prefs.getString("userSessionID");
                                    params += "&username=" + username;

                                    String url = ApiConstants.appUrl + "v" + prefs.getString("appVersion_big") + "/forum/pmsend.php";
                                    webView.postUrl(url, AppUtils.toBytes(params));
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }

            });
        }

        @JavascriptInterface
        public void postSuccess(final String isOk) {
            PostMsg.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (isOk.equals("1")) {
                        showToast("发信成功");
                        prefs.putString("send_time", "" + System.currentTimeMillis());
                        finish();
                        startActivity(new Intent(PostMsg.this, MyMsgList.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else {
                        showToast("发信失败");
                    }
                }
            });
        }

        @JavascriptInterface
        public void isCanSend() {
            // Answers the page by calling its pmtime function with the argument 1.
            PostMsg.this.runOnUiThread(new Runnable() {
                public void run() {

                    String lastTime = prefs.getString("send_time");
                    if (AppUtils.isBlank(lastTime)) {
                        lastTime = "0";
                    }
                    long currentSecond = System.currentTimeMillis();
                    long spendTime = (currentSecond - Long.parseLong(lastTime)) / 1000;

                    webView.loadUrl("javascript:pmtime('" + 1 + "')");

                }
            });
        }

        /**
         * Shows a message sent from the page script as a toast.
         */
        @JavascriptInterface
        public void showError(String message) {
            showToast(message);
        }
    }

    /**
     * 发送消息的回调
     *
     */
    public class SendCallback implements ResultCallback {
        /**
         * Clears sending and the loading view so that the user can try again.
         */
        public void handleTimeOut() {
            sending = false;
            dismissLoading();
            showToast("发布超时，请稍后再试");
        }

        /**
         * Records the success time used by the send throttle, then opens MsgDetail. If the
         * response has no "uid", touid stays "" and MsgDetail still opens, with the recipient name
         * as well.
         */
        public void handleOkResult(JSONObject res) {

            sending = false;
            dismissLoading();
            showToast("发信成功");
            prefs.putString("send_time", "" + System.currentTimeMillis());
            String touid = "";

            try {
                touid = res.getString("uid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finish();
            Intent detailIntent = new Intent();
            detailIntent.setClass(PostMsg.this, MsgDetail.class);
            detailIntent.putExtra("touid", touid);
            detailIntent.putExtra("username", username);
            startActivity(detailIntent);

        }

        public void handleUnknowResult(String jsonStr) {
            sending = false;
            dismissLoading();
            showToast("unknowResult--" + jsonStr);
        }

        public void handleErrorStr(String errorStr) {

            sending = false;
            dismissLoading();

            // Clears the auto-login key, uid, user name and session before opening LoginAct; this
            // page is not finished on this path.
            if (errorStr.equals("forceRelogin")) {
                prefs.putString("loginautokey", "");
                prefs.putString("uid", "");
                prefs.putString("user_name", "");
                prefs.putString("userSessionID", "");

                startActivity(new Intent(PostMsg.this, LoginAct.class));
            } else if (errorStr.equals("forceloginauto")) {
                prefs.putString("userSessionID", "");
                // Setting sending back to true keeps clicks and the back key blocked while the
                // automatic login runs. The handler clears it on any result, and on result 2 it
                // calls sendMessage again with the same username and message fields.
                sending = true;
                AppUtils.autoLogin(PostMsg.this, new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        sending = false;
                        switch (msg.what) {
                            case 0:
                                // 显示错误信息
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            case 1:
                                //如果超时
                                showToast("请求超时，请检查网络后重试");
                                break;
                            case 3:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            case 2:
                                PostMsg.this.sendMessage();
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
    }
}

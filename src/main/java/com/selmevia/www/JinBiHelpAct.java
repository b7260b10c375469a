/*
 * Shows a coin help page in an embedded X5WebView and lets that page call back into the app
 * through a JavaScript bridge registered as "android". onCreate requires isLoggedIn, builds the
 * views in initViews, then calls loadTipPage, which POSTs session, version and user fields to a
 * server page. Page start and finish events reach the shared handler as messages 1 and 2, which
 * show and hide a progress dialog. sessionId holds the session the page was last loaded for, and
 * onResume reloads the page when the stored session differs. loadScore and ScoreCallback fetch the
 * point count and open the exchange screen with it.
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

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.x5WebView.X5WebView;

import callback.ResultCallback;
import app.config2.ApiConstants;
import app.dialog.TipsDialog;
import app.util.AppInfo;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.WebViewManager;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class JinBiHelpAct extends BaseActivity implements View.OnClickListener
{
    public RelativeLayout         btnLeft;
    public RelativeLayout         btnRight;
    public TextView               titleView;
    public LinearLayout           headLayout;
    public ViewGroup              webContainer;
    public PrefsStore             prefs;
    public String                 url       = "";
    public String                 title     = "";
    public MyApplication          app;
    public X5WebView              webView;
    public WebViewManager         webHelper;
    
    // 1: page started, 2: page finished
    public Handler                handler   = new Handler()
                                             {
                                                 @Override
                                                 public void handleMessage(Message msg)
                                                 {
                                                     super.handleMessage(msg);
                                                     switch (msg.what)
                                                     {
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
    
    public boolean                unused    = false;
    /**
     * Set in onDestroy; every ScoreCallback method checks it first, so a response that arrives
     * after destruction touches no views or fields.
     */
    public boolean                destroyed = false;
    /**
     * True while a loadScore request is in flight; every ScoreCallback outcome clears it, and a
     * loadScore call made meanwhile returns at once.
     */
    public boolean loading = false;
    /**
     * Snapshot of the stored session, compared in onResume to decide whether the page must be
     * posted again.
     */
    public String sessionId = "";
    
    @Override
    public void finish()
    {
        // Unregisters from the application's activity list, matching app.addActivity in onCreate,
        // then plays the reverse of the opening slide.
        MyApplication.getInstance().removeActivity(JinBiHelpAct.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On recreation from saved state this returns right after super.onCreate, leaving prefs
        // and webView unset; onResume and onDestroy test savedState before using them.
        if (savedInstanceState != null)
        {
            return;
        }
        
        // Without a login the activity closes right after the tip, before any view or WebView is
        // built.
        if (!isLoggedIn())
        {
            showNoNetworkTip();
            finish();
            return;
        }
        
        // Must exist before initViews, which uses it to configure the WebView settings and bind
        // the page listener.
        webHelper = new WebViewManager<X5WebView>(this);
        
        setContentView(R.layout.act_jinbi_help);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        app = MyApplication.getInstance();
        app.addActivity(this);
        prefs = new PrefsStore(this);
        sessionId = prefs.getString("userSessionID");
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            url = extras.getString("url");
            title = extras.getString("title");
        }
        
        // Null or blank extras become empty strings, so later uses never see null.
        if (AppUtils.isBlank(url))
        {
            url = "";
        }
        if (AppUtils.isBlank(title))
        {
            title = "";
        }
        // Whatever the extras held, the title ends as this fixed literal, so initViews always
        // shows the header.
        title = "金币说明";
        
        initViews();
        
        // Colour 0 is fully transparent ARGB, so the container's background shows behind the page.
        webView.setBackgroundColor(0); // 设置背景色
        loadTipPage();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // With saved state the teardown is skipped, and destroyed stays false.
        if (savedState != null)
        {
            return;
        }
        destroyed = true;
        // webView is only created in initViews, so it may be null here if onCreate returned early.
        if (webView != null)
        {
            
            // destroy runs last because the WebView cannot be used after it.
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        if (savedState != null)
        {
            return;
        }
        // A session changed by a login screen or by the bridge's auto login makes this reload the
        // page with the new session; after a plain resume both values match and nothing reloads.
        if (!prefs.getString("userSessionID").equals(sessionId))
        {
            // session有变化更新
            sessionId = prefs.getString("userSessionID");
            loadTipPage();
        }
    }
    
    @SuppressLint("NewApi")
    public final void initViews()
    {
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        
        btnRight = (RelativeLayout) findViewById(R.id.btn_right);
        // INVISIBLE keeps the button's space in the header row while hiding it.
        btnRight.setVisibility(View.INVISIBLE);
        
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);
        
        headLayout = (LinearLayout) findViewById(R.id.head);
        // A blank title hides the whole header; with the fixed title set in onCreate it is shown.
        if (AppUtils.isBlank(title))
        {
            headLayout.setVisibility(View.GONE);
        }
        else
        {
            headLayout.setVisibility(View.VISIBLE);
        }
        
        webContainer = (ViewGroup) findViewById(R.id.webView1);
        
        // The WebView is built in code and added to the webView1 container, filling it in both
        // directions.
        webView = new X5WebView(this);
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        
        // Page scripts reach JsBridge as window.android; only its methods marked
        // @JavascriptInterface are callable.
        webView.addJavascriptInterface(new JsBridge(), "android");
        
        webHelper.configureSettings(webView);
        // Start and finish map to handler messages 1 and 2; load errors do nothing, so only
        // onPageFinished hides the progress dialog.
        webHelper.bindWebViewClient(webView, new WebViewManager.PageListener()
        {
            @Override
            public void onPageStarted(String url)
            {
                handler.sendEmptyMessage(1);
            }
            
            @Override
            public void onPageFinished()
            {
                handler.sendEmptyMessage(2);
            }
            
            @Override
            public void onReceivedError()
            {
            }
        });
    }
    
    /**
     * Methods the loaded page can call; the ones that start screens through runOnUiThread run that
     * start on the main thread whatever thread the bridge call arrives on.
     */
    public class JsBridge
    {
        
        @JavascriptInterface
        public void showError(String error)
        {
            showToast(error);
        }
        
        @JavascriptInterface
        public void userLogin()
        {
            
            // After a login stores a new session, onResume notices the change and reloads this
            // page.
            Intent intent = new Intent(JinBiHelpAct.this, LoginAct.class);
            startActivity(intent);
        }
        
        @JavascriptInterface
        public void skipToMoreGift()
        {
            
            runOnUiThread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    startActivity(new Intent(JinBiHelpAct.this, ForumGiftCenter.class));
                    
                }
            });
            
        }
        
        @JavascriptInterface
        public void getSessionId()
        {
            // The stored session is cleared first so autoLogin must fetch a fresh one; message 1
            // reports a timeout, 0 and 3 toast the errorStr from the message data, and 2 means
            // success.
            prefs.putString("userSessionID", "");
            AppUtils.autoLogin(JinBiHelpAct.this, new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    switch (msg.what)
                    {
                        case 1:
                            showToast("请求超时，请检查网络后重试");
                            break;
                        
                        case 0:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        
                        case 3:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        
                        // auto login succeeded
                        case 2:
                            // Updating sessionId before the reload keeps onResume from posting the
                            // page a second time.
                            sessionId = prefs.getString("userSessionID");
                            // loadTipPage drives the WebView, so the reload is posted to the main
                            // thread.
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    loadTipPage();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }, false);
        }
        
        @JavascriptInterface
        public void goToDuihuan()
        {
            
            runOnUiThread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    openExchange();
                    
                }
            });
        }
        
        @JavascriptInterface
        public void goToGifts()
        {
            
            runOnUiThread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    startActivity(new Intent(JinBiHelpAct.this, ForumGiftCenter.class));
                    
                }
            });
        }
        
        @JavascriptInterface
        public void showDialog(String message)
        {
        	// The positive button only dismisses the dialog; the message text comes straight from
        	// the page.
        	final TipsDialog dialog=new TipsDialog(JinBiHelpAct.this);
        	dialog.setMessage(message);
        	dialog.setPositiveText("确定").setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
        }
        
        @JavascriptInterface
        public void showExchange(String giftId)
        {
            
        	// The page's giftId is passed unchanged as the "gid" extra.
        	Intent intent=new Intent();
            intent.setClass(JinBiHelpAct.this, GiftCenterExchange.class);
            intent.putExtra("gid", giftId);
            startActivity(intent);
        }
        
    }
    
    /**
     * Opens the exchange screen without the "nums" extra that ScoreCallback's success path adds.
     */
    public final void openExchange()
    {
        Intent intent = new Intent(this, ExchangeJifenAct.class);
        startActivity(intent);
    }
    
    /**
     * Guards run in order: login, then the in-flight flag; the request posts controlAction and
     * sessionid with a 15000 ms timeout.
     */
    public void loadScore()
    {
        if (!isLoggedIn())
        {
            showNoNetworkTip();
            return;
        }
        
        if (loading)
        {
            return;
        }
        
        loading = true;
        
        showLoading2("加载中...");
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("controlAction", "public/get_jinbi_jifen");
        params.put("sessionid", prefs.getString("userSessionID"));
        HttpHelper.postDefault(this, params, 15000, new ScoreCallback());
    }
    
    /**
     * Each method returns first when destroyed is set, otherwise clears loading and hides the
     * loading indicator before acting on the outcome.
     */
    public class ScoreCallback implements ResultCallback
    {
        @Override
        public void handleErrorStr(String errorStr)
        {
            if (destroyed)
            {
                return;
            }
            
            loading = false;
            JinBiHelpAct.this.dismissLoading();
            // forceRelogin clears the four stored login keys and opens the login screen;
            // forceloginauto clears only the session and auto-logs in again.
            if (errorStr.equals("forceRelogin"))
            {
                prefs.putString("loginautokey", "");
                prefs.putString("uid", "");
                prefs.putString("user_name", "");
                prefs.putString("userSessionID", "");
                startActivity(new Intent(JinBiHelpAct.this, LoginAct.class));
            }
            else if (errorStr.equals("forceloginauto"))
            {
                prefs.putString("userSessionID", "");
                AppUtils.autoLogin(JinBiHelpAct.this, new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                        switch (msg.what)
                        {
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                break;
                            
                            case 0:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            
                            case 3:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            
                            // auto login succeeded
                            case 2:
                                // loading was already cleared above, so this retry is not blocked
                                // by the in-flight guard.
                                loadScore();
                                
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            else
            {
                showToast(errorStr);
            }
        }
        
        @Override
        public void handleOkResult(JSONObject resultJsonObj)
        {
            if (destroyed)
            {
                return;
            }
            
            try
            {
                // For example {"jifen_nums": 250} opens the exchange screen with "nums" set to
                // "250"; a missing or non-integer value throws, is swallowed, and nothing opens.
                int nums = resultJsonObj.getInt("jifen_nums");
                startActivity(new Intent(JinBiHelpAct.this, ExchangeJifenAct.class).putExtra("nums", nums + ""));
            }
            catch (Exception e)
            {
            }
            
            // Reset after the try, so a parse failure also clears the flag and hides the
            // indicator.
            loading = false;
            JinBiHelpAct.this.dismissLoading();
        }
        
        @Override
        public void handleTimeOut()
        {
            if (destroyed)
            {
                return;
            }
            loading = false;
            showToast("请求超时，请检查网络后重试");
            JinBiHelpAct.this.dismissLoading();
        }
        
        @Override
        public void handleUnknowResult(String resultStr)
        {
            if (destroyed)
            {
                return;
            }
            loading = false;
            showToast(resultStr);
            JinBiHelpAct.this.dismissLoading();
        }
    }
    
    public void loadTipPage()
    {
        // When uid and loginautokey are both stored, the page needs a live login and a session;
        // otherwise it is posted with whatever session is stored.
        if (!prefs.getString("uid").equals("") && !prefs.getString("loginautokey").equals(""))
        {
            if (!isLoggedIn())
            {
                return;
            }
            // With no session, autoLogin runs and this returns; on success (message 2) sessionId
            // is updated and loadTipPage runs again, now finding a session and posting. Other
            // outcomes leave the page unloaded.
            if (AppUtils.isBlank(prefs.getString("userSessionID")))
            {
                AppUtils.autoLogin(JinBiHelpAct.this, new Handler()
                        {
                            @Override
                            public void handleMessage(Message msg)
                            {
                                super.handleMessage(msg);
                                switch (msg.what)
                                {
                                    // auto login succeeded
                                    case 2:
                                        sessionId = prefs.getString("userSessionID");
                                        loadTipPage();
                                        break;
                                    
                                    default:
                                        break;
                                }
                            }
                        }, false);
                return;
            }
        }
        AppInfo appInfo = new AppInfo();
        // Form-encoded body; only user_name is URL-encoded, and the other values are inserted
        // exactly as stored.
        String body =
                      "os=" + "android" + "&bigV=" + prefs.getString("appVersion_big") + "&build=" + appInfo.getBuildNumber(this) + "&sessionid="
                          + prefs.getString("userSessionID") + "&username=" + URLEncoder.encode(prefs.getString("user_name"));
        body = AppUtils.appendUserParams(body);
        // With appVersion_big "3" this is ApiConstants.appUrl followed by
        // "v3/public/jinbitip.php".
        String URL = ApiConstants.appUrl + "v" + prefs.getString("appVersion_big") + "/public/jinbitip.php";
        // postUrl loads the page with the body bytes sent as the POST body.
        webView.postUrl(URL, AppUtils.toBytes(body));
    }
    
}

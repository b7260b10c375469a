/*
 * Lists the user's own posts in four swipeable pages filtered by status, and overlays a tuiguang
 * popup whose X5WebView loads a paid extension page and starts app payments. onCreate reads the
 * "type" extra and calls initView, which builds the tab row, one PostListPage per status value,
 * and the web view with its listeners and a JsBridge. showPopup stores the chosen post's
 * SettingsBlock and MyPostAdapter, shows the popup and calls loadPage. loadPage renews a missing
 * session through AppUtils.autoLogin before building the page URL from payInfo. Payment outcomes
 * go back to the page through its JavaScript noticepay function, either from payHandler after
 * Alipay or from the notify methods.
 */
package com.selmevia.www;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.adapter.SearchViewPagerAdapter;
import com.alipay.sdk.app.PayTask;
import com.config.MyApplication;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.selmevia.www.wxapi.WXPayEntryActivity;
import com.view.x5WebView.X5WebView;

import model.ActivityHelper;
import app.model.PayResult;
import app.model.SettingsBlock;
import app.shop.PostListPage;
import app.adapter.MyPostAdapter;
import app.util.AppInfo;
import util.AppUtils;
import app.util.PrefsStore;
import app.util.WebViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyPostList_Person extends BaseActivity implements View.OnClickListener {
    /**
     * The what code the Alipay thread in makepay sends to payHandler; payHandler ignores messages
     * with any other code.
     */
    public static final int PAY_MESSAGE = 1;
    /**
     * The two strings passed to the page's noticepay function: RESULT_OK after a successful
     * payment, RESULT_ERROR otherwise.
     */
    public static String RESULT_ERROR = "error";
    public static String RESULT_OK = "ok";
    /**
     * Set in onCreate and onResume and cleared in onDestroy only while it still points at this
     * activity, so an older screen being destroyed does not clear a newer one.
     */
    public static MyPostList_Person instance;
    public RelativeLayout btnLeft;
    public ViewPager viewPager;
    public List<View> pageViews;
    public LinearLayout typeContainer;
    public Typeface regularFont;
    public Typeface mediumFont;
    public X5WebView webView;
    public WebViewManager<MyPostList_Person> webHelper;
    public PrefsStore userStore;
    public LinearLayout noWifiLayout;
    public TextView refreshButton;
    public RelativeLayout tuiguangPopup;

    /**
     * initView replaces this array with the four inflated tabs; selectTab walks whatever array is
     * here, so it must be filled before selectTab runs.
     */
    public RelativeLayout[] tabLayouts = new RelativeLayout[4];
    public int currentTab = 0;
    public List<PostListPage> pageFragments = new ArrayList<>();
    /**
     * Chooses the header text and tab layout and is passed to every PostListPage; onCreate
     * overwrites it from the intent and falls back to "个人" when the extra is blank.
     */
    public String type = "个人";
    /**
     * Set in onDestroy; the handlers check it so messages that arrive after destruction do not
     * touch dialogs or views.
     */
    public boolean destroyed = false;
    /**
     * Set by showPopup, and loadPage reads its code and reference, so the popup page can only be
     * loaded after showPopup has stored a value.
     */
    public SettingsBlock payInfo = null;
    public MyPostAdapter payCallback = null;
    /**
     * Drives the progress dialog from web view events: message 1 comes from onPageStarted and
     * shows the dialog only while the popup is visible (0 is View.VISIBLE), so about:blank loads
     * after hiding the popup show nothing; message 2 comes from onPageFinished and dismisses it.
     */
    public Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MyPostList_Person.this.destroyed) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (MyPostList_Person.this.tuiguangPopup != null && MyPostList_Person.this.tuiguangPopup.getVisibility() == 0) {
                        MyPostList_Person.this.showProgressDialog();
                    }
                    break;
                case 2:
                    MyPostList_Person.this.dismissProgressDialog();
                    break;
            }
        }
    };
    public IWXAPI wxApi;
    /**
     * Session id the popup page was last loaded with; onResume compares it with the stored value
     * to decide whether the page must be reloaded.
     */
    public String sessionId = "";
    public boolean sessionChecked = false;
    /**
     * Receives the Alipay result map from the payment thread and wraps it in PayResult; a status
     * of exactly "9000" reports RESULT_OK to the page, any other status reports RESULT_ERROR, and
     * nothing happens when webView is null.
     */
    public Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PAY_MESSAGE) {
                PayResult payResult = new PayResult((Map) msg.obj);
                String info = payResult.getResultInfo();
                String status = payResult.getResultStatus();
                System.out.println("print info resultInfo = " + info + ",resultStatus = " + status);
                if (TextUtils.equals(status, "9000")) {
                    if (webView != null) {
                        webView.loadUrl("javascript:noticepay('" + RESULT_OK + "')");
                        return;
                    }
                    return;
                }
                if (webView != null) {
                    webView.loadUrl("javascript:noticepay('" + RESULT_ERROR + "')");
                }
            }
        }
    };

    @Override
    public void finish() {
        // Removes the screen from the application's activity list before finishing; the animation
        // pair reverses the one set in onCreate.
        MyApplication.getInstance().removeActivity(MyPostList_Person.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Order matters here: the tabs exist before selectTab, the pages are added in the same order
     * as vs so pager index i matches tab i, and webHelper must already exist, which onCreate
     * ensures.
     */
    public final void initView() {
        String[] vs;
        this.btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        this.btnLeft.setOnClickListener(this);
        TextView text = (TextView) findViewById(R.id.tv_title);
        this.typeContainer = (LinearLayout) findViewById(R.id.ll_type);
        // Both branches differ only in title text and inflated layout; tab ids, tab titles and
        // status values are the same.
        if (this.type.equals("个人")) {
            text.setText("个人广告管理");
            View view = View.inflate(this, R.layout.include_my_post_person_type, null);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            this.typeContainer.addView(view, -1, -2);
            int[] ids = {R.id.person_type_1, R.id.person_type_2, R.id.person_type_3, R.id.person_type_4};
            String[] titles = {"全部", "已发布", "审核中", "关闭中"};
            // Status filter handed to each PostListPage; the first page gets "" and the others
            // "1", "2" and "3", in tab order.
            vs = new String[]{"", "1", "2", "3"};
            this.tabLayouts = new RelativeLayout[4];
            for (int i = 0; i < 4; i++) {
                RelativeLayout tab = view.findViewById(ids[i]);
                this.tabLayouts[i] = tab;
                TextView label = tab.findViewById(R.id.tv_title);
                label.setText(titles[i]);
                // idx is captured per tab; a tap on the tab already shown does nothing, otherwise
                // the pager jumps without animation and PageChangeListener updates currentTab and
                // the highlight.
                final int idx = i;
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyPostList_Person.this.currentTab != idx) {
                            MyPostList_Person.this.viewPager.setCurrentItem(idx, false);
                        }
                    }
                });
            }
        } else {
            text.setText("本地服务管理");
            View view = View.inflate(this, R.layout.include_my_post_yellowpage_type, null);
            this.typeContainer.addView(view, -1, -2);
            int[] ids = {R.id.person_type_1, R.id.person_type_2, R.id.person_type_3, R.id.person_type_4};
            String[] titles = {"全部", "已发布", "审核中", "关闭中"};
            vs = new String[]{"", "1", "2", "3"};
            this.tabLayouts = new RelativeLayout[4];
            for (int i = 0; i < 4; i++) {
                RelativeLayout tab = view.findViewById(ids[i]);
                this.tabLayouts[i] = tab;
                TextView label = tab.findViewById(R.id.tv_title);
                label.setText(titles[i]);
                final int idx = i;
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyPostList_Person.this.currentTab != idx) {
                            MyPostList_Person.this.viewPager.setCurrentItem(idx, false);
                        }
                    }
                });
            }
        }
        // The first tab is highlighted before the pager exists, matching the pager's initial item
        // 0.
        this.currentTab = 0;
        selectTab(this.currentTab);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.pageViews = new ArrayList();
        for (int i = 0; i < vs.length; i++) {
            PostListPage page = new PostListPage(this, vs[i], this.type);
            this.pageViews.add(page.getRootView());
            this.pageFragments.add(page);
        }
        SearchViewPagerAdapter adapter = new SearchViewPagerAdapter();
        adapter.setViews(this.pageViews);
        this.viewPager.setAdapter(adapter);
        this.viewPager.setOnPageChangeListener(new PageChangeListener());
        // Keeps the index inside the page list before loading; only the current page loads now,
        // and the others load when first selected through onPageSelected.
        if (this.currentTab >= this.pageFragments.size()) {
            this.currentTab = 0;
        }
        this.pageFragments.get(this.currentTab).ensureLoaded();
        this.tuiguangPopup = (RelativeLayout) findViewById(R.id.rl_tuiguang_pop);
        this.tuiguangPopup.setOnClickListener(this);
        // The popup starts hidden; showPopup is the only code here that makes it visible.
        this.tuiguangPopup.setVisibility(View.GONE);
        this.noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi_tuiguang);
        this.refreshButton = (TextView) this.noWifiLayout.findViewById(R.id.tv_refresh);
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isLoggedIn returns false the tip is shown and the error layout stays;
                // otherwise the error layout is swapped back for the web view and the page is
                // loaded again.
                if (!MyPostList_Person.this.isLoggedIn()) {
                    MyPostList_Person.this.showNoNetworkTip();
                    return;
                }
                MyPostList_Person.this.noWifiLayout.setVisibility(View.GONE);
                MyPostList_Person.this.webView.setVisibility(View.VISIBLE);
                MyPostList_Person.this.loadPage();
            }
        });
        this.webView = (X5WebView) findViewById(R.id.webview);
        // A transparent background lets the popup layout show around the page.
        this.webView.setBackgroundColor(0);
        // Page scripts reach the JsBridge methods through the name "android".
        this.webView.addJavascriptInterface(new JsBridge(), "android");
        this.webHelper.configureSettings(this.webView);
        // Start and finish events go through pageHandler rather than touching the dialog directly;
        // on a load error the web view is blanked and hidden and the no-network layout with
        // refreshButton is shown instead.
        this.webHelper.bindWebViewClient(this.webView, new WebViewManager.PageListener() {
            @Override
            public void onPageStarted(String url) {
                pageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onPageFinished() {
                pageHandler.sendEmptyMessage(2);
            }

            @Override
            public void onReceivedError() {
                webView.loadUrl("about:blank");
                webView.setVisibility(View.GONE);
                noWifiLayout.setVisibility(View.VISIBLE);
            }
        });
        // Progress and title updates are ignored on this screen.
        this.webHelper.bindChromeClient(this.webView, new WebViewManager.ProgressListener() {
            @Override
            public void onProgressChanged(int newProgress) {
            }

            @Override
            public void onReceivedTitle(String title) {
            }
        });
    }

    /**
     * Called for the back key: a visible popup is hidden instead of leaving, otherwise the
     * activity finishes.
     */
    public void handleBack() {
        boolean ignore = false;
        if (this.tuiguangPopup != null && this.tuiguangPopup.getVisibility() == View.VISIBLE) {
            ignore = true;
        }
        // An open promotion popup is closed instead of leaving the screen
        if (ignore) {
            this.tuiguangPopup.setVisibility(View.GONE);
            // Loading about:blank replaces the extension page so its scripts stop while the popup
            // is hidden.
            this.webView.loadUrl("about:blank");
            return;
        }
        finish();
    }

    /**
     * Highlights the tab at index with one colour, a visible underline and the medium font, and
     * resets every other tab to the other colour, the regular font and an invisible underline that
     * still keeps its space; an index outside the array leaves every tab unselected.
     */
    public final void selectTab(int index) {
        for (int i = 0; i < this.tabLayouts.length; i++) {
            RelativeLayout rel = this.tabLayouts[i];
            TextView label = rel.findViewById(R.id.tv_title);
            ImageView line = rel.findViewById(R.id.img_line);
            if (i == index) {
                label.setTextColor(-163805);
                line.setVisibility(View.VISIBLE);
                label.setTypeface(this.mediumFont);
            } else {
                label.setTextColor(-13421773);
                line.setVisibility(View.INVISIBLE);
                label.setTypeface(this.regularFont);
            }
        }
    }

    public final void loadPage() {
        // A logged-in user without a session id gets a new session first
        if (!this.userStore.getString("uid").equals("") && !this.userStore.getString("loginautokey").equals("") && AppUtils.isBlank(this.userStore.getString("userSessionID"))) {
            // Callback codes: 0 and 3 show the errorStr from the message data, 1 shows a timeout
            // toast, 2 copies the new stored session id and calls loadPage again, which now skips
            // this branch unless the stored id is still blank.
            AppUtils.autoLogin(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            MyPostList_Person.this.showToast(msg.getData().getString("errorStr"));
                            return;
                        case 1:
                            MyPostList_Person.this.showToast("请求超时，请检查网络后重试");
                            return;
                        case 2:
                            sessionId = userStore.getString("userSessionID");
                            loadPage();
                            return;
                        case 3:
                            MyPostList_Person.this.showToast(msg.getData().getString("errorStr"));
                            return;
                        default:
                            return;
                    }
                }
            }, false);
            return;
        }
        // Worked example: with getCode "123" and getReference "2" the URL becomes the "my" domain
        // plus
        // "m/c/appdialogextend.html?infoid=123&extendpayoption=2&fromapp=1&os=android&build=",
        // then the version code, "&bigV=" and the stored big version, before AppUtils appends the
        // user parameters.
        String bigVersion = this.userStore.getString("appVersion_big");
        String build = new AppInfo().getVersionCode(this);
        String url = AppUtils.appendUserParamsUrl(AppUtils.getDomain(this, "my") + "m/c/appdialogextend.html?infoid=" + this.payInfo.getCode()
                + "&extendpayoption=" + this.payInfo.getReference() + "&fromapp=1&os=android&build=" + build + "&bigV=" + bigVersion);
        this.webView.loadUrl(url);
    }

    /**
     * Lets a caller pass its own result string to noticepay; nothing happens when webView is null.
     */
    public void notifyPayResult(String result) {
        if (this.webView != null) {
            this.webView.loadUrl("javascript:noticepay('" + result + "')");
        }
    }

    /**
     * Reached after a reported payment success: blanks and hides the popup, then refreshes the
     * current page so the list shows the post's new state; if isLoggedIn returns false the tip is
     * shown and the popup stays open.
     */
    public final void closePopup() {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        this.webView.loadUrl("about:blank");
        this.tuiguangPopup.setVisibility(View.GONE);
        this.pageFragments.get(this.currentTab).refresh();
    }

    /**
     * Ignored while the popup is already visible, so a second tap cannot replace payInfo during a
     * payment; payInfo is stored before loadPage because loadPage reads it.
     */
    public void showPopup(SettingsBlock pay, MyPostAdapter setting) {
        if (!isLoggedIn()) {
            showNoNetworkTip();
        } else if (this.tuiguangPopup.getVisibility() != 0) {
            this.payInfo = pay;
            this.payCallback = setting;
            this.tuiguangPopup.setVisibility(View.VISIBLE);
            loadPage();
        }
    }

    /**
     * Sends the same RESULT_ERROR notice that payHandler sends, for payment results that do not
     * arrive through payHandler.
     */
    public void notifyPayFailure() {
        if (this.webView != null) {
            this.webView.loadUrl("javascript:noticepay('" + RESULT_ERROR + "')");
        }
    }

    /**
     * Sends the same RESULT_OK notice that payHandler sends on status "9000", for payment results
     * that do not arrive through payHandler.
     */
    public void notifyPaySuccess() {
        if (this.webView != null) {
            this.webView.loadUrl("javascript:noticepay('" + RESULT_OK + "')");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to UMShareAPI so the share SDK receives its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is skipped for the back key, so the default back handling never runs and
        // handleBack alone decides between hiding the popup and finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only the header back button acts; the popup layout also uses this listener, so taps on
        // it are consumed without effect and do not reach the list underneath.
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore from saved state nothing is set up, not even the content view; onResume and
        // onDestroy also return early when savedState is non-null.
        if (savedInstanceState != null) {
            return;
        }
        this.app = MyApplication.getInstance();
        this.app.addActivity(this);
        instance = this;
        // The entry animation is mirrored by the one in finish.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        setContentView(R.layout.act_my_post_list_person);
        this.userStore = new PrefsStore(this);
        this.sessionId = this.userStore.getString("userSessionID");
        this.type = getIntent().getStringExtra("type");
        if (AppUtils.isBlank(this.type)) {
            this.type = "个人";
        }
        this.regularFont = ResourcesCompat.getFont(this,R.font.alibaba_puhuiti_regular);
        this.mediumFont = ResourcesCompat.getFont(this,R.font.alibaba_puhuiti_medium);
        ActivityHelper helper = new ActivityHelper();
        helper.setActivity(this);
        helper.setHeadViewId(R.id.ll_head);
        initImmersionBar(helper);
        // webHelper is created before initView because initView configures the web view through
        // it.
        this.webHelper = new WebViewManager<>(this);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        if (savedState != null) {
            return;
        }
        this.destroyed = true;
        // Marks every page paused once the screen is destroyed.
        for (int i = 0; i < this.pageFragments.size(); i++) {
            this.pageFragments.get(i).setPaused(true);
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
        // Everything below is skipped when savedState is non-null.
        if (savedState != null) {
            return;
        }
        instance = this;
        dismissLoading();
        // The popup page is reloaded only while it is visible and only when the stored session id
        // changed while the screen was away; an unchanged id leaves the current page in place.
        if (this.tuiguangPopup != null && this.tuiguangPopup.getVisibility() == View.VISIBLE) {
            String verify = this.userStore.getString("userSessionID");
            if (verify.equals(this.sessionId)) {
                return;
            }
            this.sessionId = verify;
            loadPage();
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        public PageChangeListener() {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps currentTab in step with both swipes and tab taps, moves the highlight and
            // loads the selected page if it has not loaded yet.
            MyPostList_Person.this.currentTab = arg0;
            selectTab(MyPostList_Person.this.currentTab);
            pageFragments.get(arg0).ensureLoaded();
        }
    }

    /**
     * Methods the popup page calls through the "android" name; they run on a WebView thread rather
     * than the UI thread, so view work inside them is posted with runOnUiThread.
     */
    public class JsBridge {
        public JsBridge() {
        }

        @JavascriptInterface
        public void getSessionId() {
            // Clears the stored session before autoLogin, so the page gets a fresh session; on
            // success code 2 the reload is posted to the UI thread with the new id recorded first.
            userStore.putString("userSessionID", "");
            System.out.println("print info getSessionId");
            AppUtils.autoLogin(MyPostList_Person.this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (destroyed) {
                        return;
                    }
                    switch (msg.what) {
                        case 0:
                            MyPostList_Person.this.showToast(msg.getData().getString("errorStr"));
                            return;
                        case 1:
                            MyPostList_Person.this.showToast("请求超时，请检查网络后重试");
                            return;
                        case 2:
                            MyPostList_Person.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sessionId = userStore.getString("userSessionID");
                                    loadPage();
                                }
                            });
                            return;
                        case 3:
                            MyPostList_Person.this.showToast(msg.getData().getString("errorStr"));
                            return;
                        default:
                            return;
                    }
                }
            }, false);
        }

        @JavascriptInterface
        public void makepay(String pas, final String type) {
            System.out.println("print info pas = " + pas + ", device = " + type);
            final String payJson = pas;
            MyPostList_Person.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type.equals("alipay_app")) {
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask aliPay = new PayTask(MyPostList_Person.this);
                                Map<String, String> result = aliPay.payV2(payJson, true);
                                Log.i("msp", result.toString());
                                Message msg = new Message();
                                msg.what = PAY_MESSAGE;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        return;
                    }
                    if (type.equals("wechat_app")) {
                        // wxApi is created and registered on first use and reused by later
                        // payments.
                        if (wxApi == null) {
                            wxApi = WXAPIFactory.createWXAPI(MyPostList_Person.this, "YOUR_WECHAT_APP_ID");
                            wxApi.registerApp("YOUR_WECHAT_APP_ID");
                        }
                        // The installed WeChat must support at least this fixed API level,
                        // otherwise a toast is shown and no request is sent.
                        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
                        if (!isPaySupported) {
                            showToast("微信版本不支持支付");
                            return;
                        }
                        // A blank payJson sends nothing; a JSON parse error or a missing field
                        // shows the exception text as a toast instead of sending a request.
                        if (AppUtils.isNotBlank(payJson)) {
                            try {
                                JSONObject json = new JSONObject(payJson);
                                // Sets WXPayEntryActivity.source to this screen's marker before
                                // the request is sent.
                                WXPayEntryActivity.source = "from_ad_webview_tuiguang";
                                PayReq req = new PayReq();
                                req.appId = json.getString("appId");
                                req.partnerId = json.getString("partnerId");
                                req.prepayId = json.getString("prepayId");
                                req.nonceStr = json.getString("nonceStr");
                                req.timeStamp = json.getString("timeStamp");
                                req.packageValue = json.getString("packageValue");
                                req.sign = json.getString("sign");
                                req.extData = "app data";
                                wxApi.sendReq(req);
                            } catch (Exception e) {
                                showToast(e.toString());
                            }
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void skipToLogin() {
            // Opens the login screen; when it returns, onResume reloads the popup page if the
            // stored session id changed.
            Intent intent = new Intent(MyPostList_Person.this, LoginAct.class);
            MyPostList_Person.this.startActivity(intent);
        }

        @JavascriptInterface
        public void closeTuiguangDialog() {
            MyPostList_Person.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("about:blank");
                    tuiguangPopup.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void paySuccess() {
            MyPostList_Person.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closePopup();
                }
            });
        }

        @JavascriptInterface
        public void skipurl(final String url, final String target) {
            MyPostList_Person.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A blank url is ignored.
                    if (!AppUtils.isNotBlank(url)) {
                        return;
                    }
                    String openUrl = url;
                    // "1" means the url is absolute; otherwise it is relative to the site domain
                    if (AppUtils.isNotBlank(target) && target.equals("1")) {
                        // An absolute URL opens in PersonWebviewAct when AppUtils.isVppDomainUrl
                        // accepts it, otherwise in AdWebviewAct.
                        startActivity(new Intent(MyPostList_Person.this, AppUtils.isVppDomainUrl(MyPostList_Person.this, openUrl) ? PersonWebviewAct.class : AdWebviewAct.class).putExtra("url", openUrl));
                        return;
                    }
                    // Worked example: url "m/a.html" with target "0" becomes the "c" domain
                    // followed by "m/a.html" and always opens in PersonWebviewAct.
                    String home = AppUtils.getDomain(MyPostList_Person.this, "c");
                    openUrl = home + openUrl;
                    startActivity(new Intent(MyPostList_Person.this, PersonWebviewAct.class).putExtra("url", openUrl));
                }
            });
        }
    }
}

/*
 * Daily sign-in screen. After checking the stored login keys, it refreshes the session through
 * AppUtils.autoLogin, posts qiandao/getInfo, and fills the point total, the streak, three progress
 * rings and an ad banner from the reply. The sign button calls doSignIn. Its SignCallback updates
 * the same shared fields (jifenTotal, lianxuDays, signedState) and redraws them through
 * refreshSignViews. A gift page is posted into the web view and calls back through JsBridge. The
 * banner is an endless ViewPager stepped by AutoScrollHandler messages. The flags requesting,
 * signing, fetchingShare and busy each stop one kind of request from being started a second time
 * while it runs.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.view.CircleProgressView;
import com.view.x5WebView.X5WebView;

import app.dialog.ConfirmDialog;
import app.dialog.SignInTipsDialog;
import app.dialog.TipsDialog;

import model.ActivityHelper;
import app.model.AdItem2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppInfo;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.ToastUtil;
import app.util.WebViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.popup.QianDaoSharePopup;

import app.config2.ApiConstants;
import app.config2.ForumQuotaManager;

import callback.ResultCallback;
import app.listener.ImageLoadListener;

public class QianDaoAct extends BaseActivity implements OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a live instance of
     * this screen exists.
     */
    public static QianDaoAct instance = null;

    public RelativeLayout btnLeft = null;
    public RelativeLayout btnRight = null;

    public TextView signButton = null;
    public ScrollView scrollView = null;

    public TextView jifenTotalText = null;
    public TextView lianxuDaysText = null;

    public TextView weekDayText = null;
    public TextView monthDayText = null;
    public TextView yearDayText = null;

    public CircleProgressView progressWeek = null;
    public CircleProgressView progressMonth = null;
    public CircleProgressView progressYear = null;

    /**
     * Guards the refreshSession chain (autoLogin followed by qiandao/getInfo). It is set before
     * autoLogin. The autoLogin failure branches clear it, and so does every InfoCallback outcome,
     * so a second refresh cannot start while one is in flight. The sign button also refuses to
     * sign while it is set.
     */
    public boolean requesting = false;

    /**
     * The rings use 1000 units for a full circle. progressMin is the floor applied in
     * refreshSignViews, so a ring with no progress still draws a small arc instead of nothing.
     */
    public int progressTotal = 1000;
    public int progressMin = 3;
    public PrefsStore prefs;
    public MyApplication app;

    /**
     * Kept as the string the server returns. addJifen and subtractJifen parse it to int, treating
     * a blank value as "0", and write it back as a string.
     */
    public String jifenTotal = "0";
    public int lianxuDays = 0;
    /**
     * refreshSignViews treats "0" as not yet signed today and any other value as signed. The sign
     * button checks for exactly "1" to skip the request. The initial "" therefore goes down the
     * signing path, where the requesting flag blocks it during the first load.
     */
    public String signedState = "";

    /**
     * True from doSignIn until a SignCallback outcome clears it, so a second qiandao/do request
     * cannot be sent while one is pending.
     */
    public boolean signing = false;

    public LinearLayout giftCenterLayout = null;
    public LinearLayout fatieLayout = null;
    public LinearLayout ruleLayout = null;

    public ViewPager adPager = null;
    public AdPagerAdapter adPagerAdapter = null;

    public DisplayImageOptions imageOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();

    /**
     * Starts true. loadData sets it false before a logged-in refresh, and InfoCallback sets it
     * back to true only after the whole reply parses. While it is false, taps on the week, month
     * and year blocks are ignored and the exchange entry shows a wait toast.
     */
    public boolean dataLoaded = true;
    public RelativeLayout adContainer = null;
    /**
     * Shared by requestPostForum and requestRecordList. Only one of their autoLogin round trips
     * can run at a time, and the handler clears it on any reply.
     */
    public boolean busy = false;

    public LinearLayout dotContainer = null;

    public String pendingText = "", pendingUrl = "";

    /**
     * Holds the activity through a weak reference, and onDestroy clears its queue. Pending banner
     * messages therefore do not outlive the screen.
     */
    public AutoScrollHandler autoScrollHandler = new AutoScrollHandler(
            new WeakReference<>(this));

    /**
     * adViews is the very list handed to AdPagerAdapter in onCreate, so clearing or filling it
     * changes what the pager shows. Each ad reload replaces dotViews with a new list, while
     * adItems holds the parsed ad entries that setupAdBanner turns into pages.
     */
    public List<View> adViews = new ArrayList<View>();
    public List<View> dotViews = new ArrayList<View>();
    public List<AdItem2> adItems = new ArrayList<AdItem2>();
    //记录上次滚动的时间
    public long lastTouchTime = 0;

    public X5WebView webView = null;
    /**
     * Stays 0 until the first devHeight report fixes the web view height. While it is 0, each
     * finished page load asks the page for its height again.
     */
    public int webHeight = 0;
    public WebViewManager webViewHelper;

    /**
     * Snapshot of the stored userSessionID. onResume compares it with the current stored value to
     * notice a session changed by another screen, such as a fresh login.
     */
    public String sessionId = "";

    public Md5Hasher signer;

    /**
     * Default bonus amounts for the 7-, 30- and 365-day streak milestones. They are replaced when
     * getInfo returns a numsArr with at least three entries. They are shown as "+N" labels and
     * passed to the sign-in dialog.
     */
    public int weekJifen = 30;
    public int monthJifen = 288;
    public int yearJifen = 2888;

    public TextView weekJifenText = null;
    public TextView monthJifenText = null;
    public TextView yearJifenText = null;

    public LinearLayout weekLayout = null;
    public LinearLayout monthLayout = null;
    public LinearLayout yearLayout = null;

    /**
     * Filled from the first seven entries of getInfo's daysArr and handed unchanged to
     * SignInTipsDialog.bindData. Slots the reply does not cover keep their previous values, or 0
     * on first load.
     */
    public int[] signDays = new int[7];
    public SignInTipsDialog signDialog = null;

    public LinearLayout exchangeLayout = null;

    //抽奖活动
    public RelativeLayout jinliShareLayout = null;
    /**
     * Last seen value of the key_choujiang_2018 preference. onResume re-lays out the sign area
     * only when the stored value differs from this.
     */
    public String lotteryFlag = "";
    public LinearLayout signContainer = null;

    /**
     * Share defaults. fetchShareInfo overwrites them only when its reply carries all four keys.
     * Its failure branches still call shareTo with whatever values these fields hold.
     */
    public String shareTitle = "MapleHub全温钓锦鲤！抢10万大奖！2020吃喝玩乐衣食住行统统包！";
    public String shareIntro = "100顶级大温商家联手赞助，助你躺赢2020！";
    public String shareUrl = "static/activity/2020jinli/share_phone.php";
    public String sharePic = "static/img/sharepic/share_pic_jinli2020.png";
    public boolean fetchingShare = false;

    public int screenWidth = 0;
    /**
     * Receives the outcome of every share started by shareTo. All three end callbacks dismiss the
     * loading dialog that shareTo opened.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // SMS and EMAIL results do not get a success toast; every other platform does.
            if (share_media != SHARE_MEDIA.SMS
                    && share_media != SHARE_MEDIA.EMAIL)
                ToastUtil.showShort(QianDaoAct.this, "分享成功啦");
            dismissLoading();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtil.showShort(QianDaoAct.this, "分享失败啦");
            dismissLoading();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            dismissLoading();
        }
    };

    //分享弹窗
    public final void showInvitePopup() {
        // The popup is anchored to the left title button and shown or hidden by toggle.
        QianDaoSharePopup popup = new QianDaoSharePopup(this);
        popup.toggle(btnLeft);
    }

    //析构Activity
    @Override
    public void finish() {
        // The activity leaves the application's activity list before finishing. The exit animation
        // mirrors the slide-in set in onCreate.
        MyApplication.getInstance().removeActivity(QianDaoAct.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    //减积分
    public void subtractJifen(String amount) {
        // A blank amount counts as 0; non-numeric text makes parseInt throw. The result is floored
        // at 0: with a total of 120, "50" leaves 70, and "200" leaves 0.
        int subtractJifenNum = Integer.parseInt(AppUtils.isBlank(amount) ? "0"
                : amount);
        String jifenCurrent = AppUtils.isBlank(jifenTotal) ? "0" : jifenTotal;
        int jifen = Integer.parseInt(jifenCurrent);
        jifen = jifen - subtractJifenNum;
        jifenTotal = "" + (jifen < 0 ? 0 : jifen);
        jifenTotalText.setText(jifenTotal + "金币积分");
    }

    //加积分
    public void addJifen(String amount) {
        // The amount is scaled by 100 before it is added. With a total of 150, an amount of "2"
        // gives 150 + 200 = 350. A negative result is shown as 0.
        int addPointNum = Integer.parseInt(AppUtils.isBlank(amount) ? "0" : amount);
        String jifenCurrent = AppUtils.isBlank(jifenTotal) ? "0" : jifenTotal;
        int jifen = Integer.parseInt(jifenCurrent);
        jifen = jifen + addPointNum * 100;
        jifenTotal = "" + (jifen < 0 ? 0 : jifen);
        jifenTotalText.setText(jifenTotal + "金币积分");
    }

    //初始化控件
    public final void initViews() {
        // Needs screenWidth and webViewHelper to be set first, because the banner height and the
        // web view setup use them. onCreate assigns both before calling this.
        btnLeft = findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);

        btnRight = findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
        btnRight.setVisibility(View.VISIBLE);

        signButton = findViewById(R.id.tv_qiandao);
        signButton.setOnClickListener(this);

        // Each ring starts at the minimum arc until the sign-in info arrives and refreshSignViews
        // sets the real values.
        progressWeek = findViewById(R.id.progress_1);
        progressWeek.setProgressTotal(progressTotal);
        progressWeek.setCurrent(progressMin);

        progressMonth = findViewById(R.id.progress_2);
        progressMonth.setProgressTotal(progressTotal);
        progressMonth.setCurrent(progressMin);

        progressYear = findViewById(R.id.progress_3);
        progressYear.setProgressTotal(progressTotal);
        progressYear.setCurrent(progressMin);

        scrollView = (ScrollView) findViewById(R.id.scrollview);

        jifenTotalText = (TextView) findViewById(R.id.tv_jifen_total);
        lianxuDaysText = (TextView) findViewById(R.id.tv_lianxu_days);
        weekDayText = (TextView) findViewById(R.id.tv_week_day);
        monthDayText = (TextView) findViewById(R.id.tv_month_day);
        yearDayText = (TextView) findViewById(R.id.tv_year_day);

        giftCenterLayout = (LinearLayout) findViewById(R.id.ll_gift_center);
        giftCenterLayout.setOnClickListener(this);

        fatieLayout = (LinearLayout) findViewById(R.id.ll_fatie);
        fatieLayout.setOnClickListener(this);

        ruleLayout = (LinearLayout) findViewById(R.id.ll_rule);
        ruleLayout.setOnClickListener(this);

        adPager = (ViewPager) findViewById(R.id.imgScrollView);
        adPager.setFocusable(false);
        dotContainer = (LinearLayout) findViewById(R.id.ll_dot);
        adContainer = (RelativeLayout) findViewById(R.id.rl_imgScrollView);
        // The banner stays hidden until an ads reply yields at least one item.
        adContainer.setVisibility(View.GONE);

        //计算并设置图片高度
        LayoutParams layout = (LayoutParams) adContainer.getLayoutParams();
        // Height follows a 750:240 ratio of the usable width, which is the screen width minus
        // 24dp. For a 1080px screen at density 3, that is 1080 - 72 = 1008px wide and 1008 * 240 /
        // 750 = 322px high after truncation.
        int acWidth = this.screenWidth - DisplayUtils.dpToPx(this, 24f);
        int acHeight = (int) (acWidth * 240 / 750f);
        layout.height = acHeight;
        adContainer.setLayoutParams(layout);

        webView = (X5WebView) findViewById(R.id.webivew);
        // The bridge is registered under the name "android" before any page loads, so scripts on
        // the gift page can call JsBridge methods from their first run.
        webView.addJavascriptInterface(new JsBridge(), "android");
        webViewHelper.configureSettings(webView);
        webView.setFocusable(false);
        webViewHelper.bindWebViewClient(webView, new WebViewManager.PageListener() {
            @Override
            public void onPageStarted(String url) {
            }

            @Override
            public void onPageFinished() {
                // A finished load calls the page's height() script only while no height is known
                // yet. Once devHeight has stored a value, later loads keep the same height.
                if (webHeight == 0)
                    webView.loadUrl("javascript:height()");
            }

            @Override
            public void onReceivedError() {
                // On a load error the whole web view is hidden, so the sign area does not show a
                // broken page.
                webView.setVisibility(View.GONE);
            }
        });

        exchangeLayout = findViewById(R.id.ll_exchange);
        exchangeLayout.setOnClickListener(this);

        weekJifenText = (TextView) findViewById(R.id.tv_week_jifen);
        // These labels show the default bonus values until InfoCallback replaces them from
        // numsArr.
        weekJifenText.setText("+" + weekJifen);

        monthJifenText = (TextView) findViewById(R.id.tv_month_jifen);
        monthJifenText.setText("+" + monthJifen);

        yearJifenText = (TextView) findViewById(R.id.tv_year_jifen);
        yearJifenText.setText("+" + yearJifen);

        weekLayout = (LinearLayout) findViewById(R.id.ll_week);
        weekLayout.setOnClickListener(this);

        monthLayout = (LinearLayout) findViewById(R.id.ll_month);
        monthLayout.setOnClickListener(this);

        yearLayout = (LinearLayout) findViewById(R.id.ll_year);
        yearLayout.setOnClickListener(this);

        //签到记录
        findViewById(R.id.ll_record).setOnClickListener(this);

        jinliShareLayout = (RelativeLayout) findViewById(R.id.rl_jinli_share);
        jinliShareLayout.setOnClickListener(this);
        // Hidden here; updateLotteryLayout at the end of onCreate decides its final visibility and
        // the matching height of the sign area.
        jinliShareLayout.setVisibility(View.GONE);

        signContainer = (LinearLayout) findViewById(R.id.ll_qiandao_parent);
    }

    //加载banner
    public void loadAds() {
        // Returns quietly when isLoggedIn() is false. Otherwise it opens a loading dialog that
        // AdsCallback dismisses on every outcome.
        if (!this.isLoggedIn())
            return;
        showLoading2("加载中...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("controlAction", "qiandao/getAds");
        // Uses a 15-second timeout, and its replies are handled by AdsCallback.
        HttpHelper.postDefault(this, params, 15 * 1000,
                new AdsCallback());
    }

    //重新请求下签到信息
    public final void refreshSession() {
        // The order is: check isLoggedIn, refuse while a refresh is pending, set requesting, show
        // loading, then autoLogin. Only autoLogin success (what == 2) goes on to loadSignInfo.
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
            return;
        }
        if (requesting)
            return;
        requesting = true;
        showLoading2("加载中...");
        // Message codes from autoLogin: 2 means success, and 0, 1 and 3 are failures that clear
        // requesting and offer the retry dialog. On success requesting stays true, because
        // InfoCallback is the one that clears it.
        AppUtils.autoLogin(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The handler can run after onDestroy. Returning here keeps it from touching views
                // or opening dialogs on a dead screen.
                if (destroyed)
                    return;
                switch (msg.what) {
                    case 2:
                        if (destroyed)
                            return;
                        // The field takes the session just stored by autoLogin, so onResume does
                        // not see a mismatch and refresh again.
                        sessionId = prefs.getString("userSessionID");
                        loadSignInfo();
                        break;
                    case 0:
                        requesting = false;
                        dismissLoading();
                        showRetryDialog();
                        break;
                    case 1:
                        requesting = false;
                        dismissLoading();
                        showRetryDialog();
                        break;
                    case 3:
                        requesting = false;
                        dismissLoading();
                        showRetryDialog();
                        break;
                    default:
                        break;
                }
            }
        }, false);
    }

    /**
     * 加载签到信息
     */
    public void loadSignInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("controlAction", "qiandao/getInfo");
        // checkPhone is "1" when no bind_phone value is stored yet and "0" once one is.
        // InfoCallback stores bind_phone from the reply, so later requests send "0".
        String phoneBindTipsNums = prefs.getString("bind_phone");
        String checkPhone = "1";
        if (AppUtils.isBlank(phoneBindTipsNums))
            checkPhone = "1";
        else
            checkPhone = "0";
        // The session is read again from preferences rather than from the field, so it is the
        // value autoLogin just wrote.
        params.put("sessionid", prefs.getString("userSessionID"));
        params.put("checkPhone", checkPhone);
        HttpHelper.postDefault(this, params, 15 * 1000,
                new InfoCallback());
    }

    //分享数据获取
    public void fetchShareInfo(final SHARE_MEDIA platform) {
        // Each reply branch clears fetchingShare, dismisses loading and moves on to shareTo. On
        // success all four keys must be present. If getString throws, the share is skipped and the
        // exception text is shown as a toast, and fields assigned before the missing key keep
        // their new values.
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
            return;
        }
        if (fetchingShare)
            return;
        fetchingShare = true;
        showLoading2("分享中...");
        HashMap<String, String> params = new HashMap<String, String>();
        HttpHelper.postToUrl(this,
                ApiConstants.appUrl
                        + "static/activity/2020jinli/get_share_title_desc.php",
                params, 0, new ResultCallback() {
                    @Override
                    public void handleOkResult(JSONObject okObj) {
                        dismissLoading();
                        fetchingShare = false;
                        try {
                            shareTitle = okObj.getString("title");
                            shareIntro = okObj.getString("intro");
                            shareUrl = okObj.getString("url");
                            sharePic = okObj.getString("pic");
                            shareTo(platform);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(e.toString());
                        }
                    }

                    @Override
                    public void handleUnknowResult(String errorStr) {
                        dismissLoading();
                        fetchingShare = false;
                        shareTo(platform);
                    }

                    @Override
                    public void handleErrorStr(String errorStr) {
                        dismissLoading();
                        fetchingShare = false;
                        shareTo(platform);
                    }

                    @Override
                    public void handleTimeOut() {
                        dismissLoading();
                        fetchingShare = false;
                        shareTo(platform);
                    }
                });
    }

    //加载数据
    public final void loadData() {
        // Without a uid or an auto-login key, only the banner ads are fetched. Otherwise the full
        // refresh runs, and its getInfo reply also carries the ads, so loadAds is not needed on
        // that path.
        if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")) {
            this.loadAds();
        } else {
            dataLoaded = false;
            this.refreshSession();
        }
    }

    //刷新签到视图
    public final void refreshSignViews() {
        // Redraws the counters, button, gap labels and rings from jifenTotal, lianxuDays and
        // signedState. Callers must update those fields first.
        jifenTotalText.setText(jifenTotal + "金币积分");
        lianxuDaysText.setText(lianxuDays + "");

        if (signedState.equals("0"))
            signButton.setText("立即\n签到");
        else
            signButton.setText("已签到");

        // These are the positions inside the 7-, 30- and 365-day cycles. With a 40-day streak, the
        // week position is 5, the month position 10 and the year position 40.
        int weekDay = lianxuDays % 7;
        int monthDay = lianxuDays % 30;
        int yearDay = lianxuDays % 365;

        int weekNum = 0;
        int monthNum = 0;
        int yearNum = 0;

        // Not signed today: a zero position means a new cycle, so the full gap is shown and the
        // ring stays at the floor. With 40 days the labels read "差2天", "差20天" and "差325天", and the
        // rings are 714, 333 and 109 of 1000.
        if (signedState.equals("0")) {
            //计算周
            if (weekDay == 0) {
                weekDayText.setText("差7天");
            } else {
                weekDayText.setText("差" + (7 - weekDay) + "天");
                weekNum = (int) ((weekDay / 7f) * progressTotal);
            }
            //计算月
            if (monthDay == 0) {
                monthDayText.setText("差30天");
            } else {
                monthDayText.setText("差" + (30 - monthDay) + "天");
                monthNum = (int) ((monthDay / 30f) * progressTotal);
            }
            //计算年
            if (yearDay == 0) {
                yearDayText.setText("差365天");
            } else {
                yearDayText.setText("差" + (365 - yearDay) + "天");
                yearNum = (int) ((yearDay / 365f) * progressTotal);
            }
        } else {
            //计算周
            if (weekDay == 0) {
                weekDayText.setText("差0天");
                weekNum = progressTotal;
            } else {
                weekDayText.setText("差" + (7 - weekDay) + "天");
                weekNum = (int) ((weekDay / 7f) * progressTotal);
            }
            //计算月
            if (monthDay == 0) {
                monthDayText.setText("差0天");
                monthNum = progressTotal;
            } else {
                monthDayText.setText("差" + (30 - monthDay) + "天");
                monthNum = (int) ((monthDay / 30f) * progressTotal);
            }
            //计算年
            if (yearDay == 0) {
                yearDayText.setText("差0天");
                yearNum = progressTotal;
            } else {
                yearDayText.setText("差" + (365 - yearDay) + "天");
                yearNum = (int) ((yearDay / 365f) * progressTotal);
            }
        }

        // Small fractions are raised to the floor. One day in the year cycle gives (1/365) * 1000
        // = 2.7, which truncates to 2 and is raised to 3.
        if (weekNum < progressMin)
            weekNum = progressMin;
        if (monthNum < progressMin)
            monthNum = progressMin;
        if (yearNum < progressMin)
            yearNum = progressMin;

        progressWeek.setCurrent(weekNum);
        progressMonth.setCurrent(monthNum);
        progressYear.setCurrent(yearNum);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the share library as well, so share flows that come back
        // through an activity result can reach shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Each clickable view registered in initViews is dispatched here by its id.
        switch (v.getId()) {
            case R.id.btn_left:
                this.finish();
                break;
            case R.id.ll_fatie:
                //抽奖页面
                if (prefs.getString("chouhongbao_year").equals("1")) {
                    Intent choujiangIntent = new Intent();
                    choujiangIntent.setClass(this, Choujiang2018.class);
                    startActivity(choujiangIntent);
                } else {
                    startActivity(new Intent(this, ForumGiftCenter.class)
                            .putExtra("type", "抽奖"));
                }
                break;
            case R.id.ll_gift_center:
                //礼品中心
                startActivity(new Intent(this, ForumGiftCenter.class));
                break;
            case R.id.btn_right:
            case R.id.ll_rule:
                //签到规则
                if (!this.isLoggedIn()) {
                    this.showNoNetworkTip();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(this, WebviewAct.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "签到规则");
                bundle.putString("url", ApiConstants.appUrl + "v" + prefs.getString("appVersion_big") + "/qiandao/qiandao_rule.php?os=android");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_qiandao:
                // Missing login keys send the user to LoginAct. When signedState is "1", no
                // request is made and only the sign-in dialog is shown again. Other states go
                // through the request guards.
                if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals(""))
                    startActivity(new Intent(this, LoginAct.class));
                else {
                    String phoneBindTipsNums = prefs.getString("bind_phone");
                    if (signedState.equals("1")) {
                        // The dialog is built on first use. Later taps re-show the existing dialog
                        // through getDialog().show() before bindData refreshes its contents.
                        if (signDialog == null)
                            signDialog = new SignInTipsDialog(this);
                        else
                            signDialog.getDialog().show();
                        signDialog.bindData("签到成功", lianxuDays, signedState,
                                signDays, weekJifen, monthJifen, yearJifen);
                    } else {
                        if (!this.isLoggedIn()) {
                            this.showNoNetworkTip();
                            return;
                        }
                        // Both flags are checked so that signing cannot overlap a pending info
                        // refresh or another sign request. Each refusal gives the same wait toast.
                        if (requesting) {
                            showToast("请稍后");
                            return;
                        }
                        if (signing) {
                            showToast("请稍后");
                            return;
                        }
                        // bind_phone equal to "1" signs directly. Any other value, including none,
                        // asks whether to bind a phone: cancel only dismisses, and confirm opens
                        // PhoneBindingAct without signing.
                        if (AppUtils.isNotBlank(phoneBindTipsNums) && phoneBindTipsNums.equals("1")) {
                            // 已绑定过手机号码
                            doSignIn();
                        } else {
                            // 未绑定过手机号码
                            final ConfirmDialog appAlertDialog = new ConfirmDialog(this);
                            appAlertDialog.setMessage("未绑定手机号，是否去绑定？");
                            appAlertDialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    appAlertDialog.dismiss();
                                }
                            });
                            appAlertDialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    appAlertDialog.dismiss();
                                    startActivity(new Intent(QianDaoAct.this, PhoneBindingAct.class));
                                }
                            });
                        }
                    }
                }
                break;
            case R.id.ll_week:
                // The three milestone blocks do nothing until the info load has finished. The
                // dialog then shows the streak, state, day list and bonus amounts as last loaded.
                if (!dataLoaded)
                    return;
                if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals(""))
                    startActivity(new Intent(this, LoginAct.class));
                else {
                    if (signDialog == null)
                        signDialog = new SignInTipsDialog(this);
                    else
                        signDialog.getDialog().show();
                    signDialog.bindData("签到状态", lianxuDays, signedState, signDays,
                            weekJifen, monthJifen, yearJifen);
                }
                break;
            case R.id.ll_month:
                if (!dataLoaded)
                    return;
                if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals(""))
                    startActivity(new Intent(this, LoginAct.class));
                else {
                    if (signDialog == null)
                        signDialog = new SignInTipsDialog(this);
                    else
                        signDialog.getDialog().show();
                    signDialog.bindData("签到状态", lianxuDays, signedState, signDays,
                            weekJifen, monthJifen, yearJifen);
                }
                break;
            case R.id.ll_year:
                if (!dataLoaded)
                    return;
                if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals(""))
                    startActivity(new Intent(this, LoginAct.class));
                else {
                    if (signDialog == null)
                        signDialog = new SignInTipsDialog(this);
                    else
                        signDialog.getDialog().show();
                    signDialog.bindData("签到状态", lianxuDays, signedState, signDays,
                            weekJifen, monthJifen, yearJifen);
                }
                break;
            case R.id.ll_exchange:
                if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals(""))
                    startActivity(new Intent(this, LoginAct.class));
                else {
                    // The exchange screen gets the current total as the string extra "nums". While
                    // data is loading only a wait toast appears.
                    if (dataLoaded) {
                        Intent exchangeIntent = new Intent(this,
                                ExchangeJifenAct.class);
                        exchangeIntent.putExtra("nums", jifenTotal);
                        startActivity(exchangeIntent);
                    } else
                        showToast("请稍后...");
                }
                break;
            case R.id.ll_record:
                // The record list opens only after requestRecordList has refreshed the session.
                this.requestRecordList();
                break;
            case R.id.rl_jinli_share:
                if (prefs.getString("uid").equals("")
                        || prefs.getString("loginautokey").equals("")) {
                    startActivity(new Intent(this, LoginAct.class));
                } else {
                    // The invite dialog opens the share popup only from its "去分享" button; the
                    // other button just dismisses it.
                    final ConfirmDialog appAlertDialog2 = new ConfirmDialog(this);
                    appAlertDialog2
                            .setMessage("邀请好友参与2020锦鲤活动，好友通过您分享的页面输入自己的手机号，双方都可以领取50金币积分");
                    appAlertDialog2.setNegativeButton("取消").setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    appAlertDialog2.dismiss();
                                }
                            });
                    appAlertDialog2.setPositiveButton("去分享").setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    appAlertDialog2.dismiss();
                                    showInvitePopup();
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is re-created from saved state, the method returns right after
        // super.onCreate, and none of the setup below runs. onResume has a matching early return
        // on savedState.
        if (savedInstanceState != null)
            return;
        instance = this;
        // The helpers are created before setContentView and initViews, because initViews uses
        // webViewHelper while wiring the web view.
        signer = new Md5Hasher();
        webViewHelper = new WebViewManager<>(this);
        setContentView(R.layout.act_qiandao);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.setActivity(this);
        activityHelper.setStatusBarColor("#ff7416");
        activityHelper.setDarkText(false);
        this.initImmersionBar(activityHelper);

        app = MyApplication.getInstance();
        app.addActivity(this);

        prefs = new PrefsStore(this);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading_3)
                .showImageForEmptyUri(R.drawable.pic_loading_3)
                .showImageOnFail(R.drawable.pic_loading_3).cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The adapter is given the adViews list itself, so the later changes in the callbacks and
        // setupAdBanner reach the pager without a new adapter.
        adPagerAdapter = new AdPagerAdapter((ArrayList<View>) adViews);

        sessionId = prefs.getString("userSessionID");

        // Needed before initViews, which derives the banner height from it.
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

        this.initViews();
        // loadData starts the sign-in or ads request. loadGiftWebView then posts the gift page
        // using whatever session is stored at this point.
        this.loadData();
        this.loadGiftWebView("");

        // The stored flag is recorded first, so onResume can tell later whether it changed.
        lotteryFlag = prefs.getString("key_choujiang_2018");
        this.updateLotteryLayout();
    }

    //销毁Activity
    public boolean destroyed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroyed makes late network and autoLogin callbacks return early. Clearing the handler
        // queue stops the banner loop, and instance no longer points at this screen.
        destroyed = true;
        autoScrollHandler.removeCallbacksAndMessages(null);
        instance = null;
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
        // With saved state present nothing below runs. Otherwise any leftover loading dialog is
        // dismissed before comparing sessions.
        if (savedState != null)
            return;
        dismissLoading();
        // A stored session that differs from the snapshot, for example after logging in on
        // LoginAct, triggers a full info refresh and a reload of the gift page.
        if (!prefs.getString("userSessionID").equals(sessionId)) {
            this.refreshSession();
            this.loadGiftWebView("");
        }
        String flag = prefs.getString("key_choujiang_2018");
        // When the lottery flag has changed since it was last seen, the share entry and the sign
        // area height are redone.
        if (!flag.equals(lotteryFlag)) {
            lotteryFlag = flag;
            this.updateLotteryLayout();
        }
    }

    /**
     * Handles replies from loadAds, the logged-out path. Each outcome dismisses the loading dialog
     * unless the screen is already destroyed.
     */
    public class AdsCallback implements ResultCallback {
        @Override
        public void handleOkResult(JSONObject result) {
            if (destroyed)
                return;
            try {
                String ads;

                // The old banner is torn down before parsing, so a reload does not stack pages or
                // dots. dotViews gets a new list, while adViews is cleared in place because the
                // adapter holds it.
                adViews.clear();
                dotViews = new ArrayList<View>();
                adItems.clear();
                dotContainer.removeAllViews();
                adPagerAdapter.notifyDataSetChanged();

                // A missing "ads" key throws JSONException, which skips to the end with an empty
                // banner. A non-empty value that is not an array also throws at getJSONArray.
                ads = result.getString("ads");

                if (AppUtils.isNotBlank(ads)) {
                    JSONArray array = result.getJSONArray("ads");
                    if (array != null && array.length() > 0) {
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String pic = jsonObject.optString("pic");
                            pic = AppUtils.identity(QianDaoAct.this, pic);
                            String url = jsonObject.optString("url");
                            String infoId = "";
                            String type = "";
                            // A url of the form "type|id" is split into its two parts and the
                            // plain url is dropped. "a|7" gives type "a", infoId "7" and url "".
                            // With limit -1 a trailing empty piece is kept, so "a|" gives infoId
                            // "". A url without "|" is kept as is, with empty type and infoId.
                            int index = url.indexOf("|");
                            if (index != -1) {
                                String urls[] = url.split("\\|", -1);
                                type = urls[0];
                                infoId = urls[1];
                                url = "";
                            }
                            AdItem2 adItem2 = new AdItem2();
                            adItem2.setPic(pic);
                            adItem2.setUrl(url);
                            adItem2.setInfoId(infoId);
                            adItem2.setType(type);
                            adItems.add(adItem2);
                        }
                    }
                }
                // An empty parse result hides the banner; otherwise setupAdBanner builds dots and
                // pages from adItems.
                if (AppUtils.isListEmpty(adItems)) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    adContainer.setVisibility(View.VISIBLE);
                    setupAdBanner();
                }
            } catch (JSONException e1) {
                // 解析失败时忽略
            }
            dismissLoading();
        }

        @Override
        public void handleErrorStr(String errorStr) {
            if (destroyed)
                return;
            dismissLoading();
        }

        @Override
        public void handleTimeOut() {
            if (destroyed)
                return;
            dismissLoading();
        }

        @Override
        public void handleUnknowResult(String result) {
            if (destroyed)
                return;
            dismissLoading();
        }
    }

    /**
     * Handles the qiandao/getInfo reply. It reads scalar fields, phone binding, ads, bonus amounts
     * and day list in that order, then redraws and marks data as loaded. A JSONException at any
     * step skips everything after it, including refreshSignViews and setting dataLoaded.
     * requesting is still cleared and loading dismissed.
     */
    public class InfoCallback implements ResultCallback {
        @Override
        public void handleOkResult(JSONObject result) {
            if (destroyed)
                return;
            try {
                // A blank total is stored as "0", so later parseInt calls in addJifen and
                // subtractJifen get a number.
                jifenTotal = result.getString("jifen_total");
                if (AppUtils.isBlank(jifenTotal))
                    jifenTotal = "0";
                lianxuDays = result.getInt("lianxu_days");
                signedState = result.getString("isqiandao");
                // "1" stores bind_phone "1" and resets phoneBindTipsNums to "0". "0" stores
                // bind_phone "0". Any other value leaves both preferences unchanged.
                String isbindPhone = result.getString("isbindPhone");
                if (AppUtils.isNotBlank(isbindPhone)) {
                    if (isbindPhone.equals("1")) {
                        prefs.putString("phoneBindTipsNums", "0");
                        prefs.putString("bind_phone", "1");
                    } else if (isbindPhone.equals("0")) {
                        prefs.putString("bind_phone", "0");
                    }
                }
                String ads;
                ads = result.getString("ads");

                // The banner is reset exactly as in AdsCallback, because this reply carries the
                // same ads list.
                adViews.clear();
                dotViews = new ArrayList<View>();
                adItems.clear();
                dotContainer.removeAllViews();
                adPagerAdapter.notifyDataSetChanged();

                if (AppUtils.isNotBlank(ads)) {
                    JSONArray array = result.getJSONArray("ads");
                    if (array != null && array.length() > 0) {
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String pic = jsonObject.optString("pic");
                            pic = AppUtils.identity(QianDaoAct.this, pic);
                            String url = jsonObject.optString("url");
                            String infoId = "";
                            String type = "";
                            int index = url.indexOf("|");
                            if (index != -1) {
                                String urls[] = url.split("\\|", -1);
                                type = urls[0];
                                infoId = urls[1];
                                url = "";
                            }
                            AdItem2 adItem2 = new AdItem2();
                            adItem2.setPic(pic);
                            adItem2.setUrl(url);
                            adItem2.setInfoId(infoId);
                            adItem2.setType(type);
                            adItems.add(adItem2);
                        }
                    }
                }
                if (AppUtils.isListEmpty(adItems)) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    adContainer.setVisibility(View.VISIBLE);
                    setupAdBanner();
                }

                // numsArr
                String numsArr = result.getString("numsArr");
                if (AppUtils.isNotBlank(numsArr)) {
                    JSONArray array = result.getJSONArray("numsArr");
                    // Fewer than three entries keeps the current bonus amounts and labels
                    // unchanged.
                    if (array != null && array.length() >= 3) {
                        weekJifen = array.getInt(0);
                        monthJifen = array.getInt(1);
                        yearJifen = array.getInt(2);
                        weekJifenText.setText("+" + weekJifen);
                        monthJifenText.setText("+" + monthJifen);
                        yearJifenText.setText("+" + yearJifen);
                    }
                }
                // daysArr
                String daysArr = result.getString("daysArr");
                if (AppUtils.isNotBlank(daysArr)) {
                    JSONArray array = result.getJSONArray("daysArr");
                    if (array != null) {
                        int len = array.length();
                        // At most seven entries are copied. A shorter array leaves the remaining
                        // slots from the previous load.
                        for (int i = 0; i < len && i < 7; i++)
                            signDays[i] = array.getInt(i);
                    }
                }
                // Drawn only after every field above has been assigned, so the rings and labels
                // use this reply's values.
                refreshSignViews();
                dataLoaded = true;
            } catch (JSONException e1) {
                // 解析失败时忽略
            }
            requesting = false;
            dismissLoading();
        }

        @Override
        public void handleErrorStr(String errorStr) {
            if (destroyed)
                return;
            requesting = false;
            // forceRelogin clears the four login preferences and opens LoginAct. The retry dialog
            // is not offered on this path.
            if (errorStr.equals("forceRelogin")) {
                prefs.putString("loginautokey", "");
                prefs.putString("uid", "");
                prefs.putString("user_name", "");
                prefs.putString("userSessionID", "");
                QianDaoAct.this.startActivity(new Intent(QianDaoAct.this,
                        LoginAct.class));
                return;
            }
            // forceloginauto discards the stored session and logs in again. On success getInfo is
            // requested anew; on failure the autoLogin error text, or a timeout message for code
            // 1, is shown.
            if (errorStr.equals("forceloginauto")) {
                prefs.putString("userSessionID", "");
                AppUtils.autoLogin(QianDaoAct.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 2:
                                loadSignInfo();
                                break;
                            case 0:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                break;
                            case 3:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            default:
                                break;
                        }
                    }
                });
                return;
            }
            // Any other error text clears the loading dialog and offers the retry dialog, which
            // finishes the screen if declined.
            dismissLoading();
            showRetryDialog();
        }

        @Override
        public void handleTimeOut() {
            if (destroyed)
                return;
            requesting = false;
            dismissLoading();
            showRetryDialog();
        }

        @Override
        public void handleUnknowResult(String result) {
            if (destroyed)
                return;
            requesting = false;
            dismissLoading();
            showRetryDialog();
        }
    }

    /**
     * Handles the qiandao/do reply. It marks today as signed locally and redraws before showing
     * the dialog, so the screen is already updated even if a later key is missing. signing is
     * cleared after parsing on every path that reaches the end.
     */
    public class SignCallback implements ResultCallback {
        @Override
        public void handleOkResult(JSONObject result) {
            if (destroyed)
                return;
            try {
                jifenTotal = result.getString("jifen_total");
                if (AppUtils.isBlank(jifenTotal))
                    jifenTotal = "0";
                lianxuDays = result.getInt("lianxu_days");
                signedState = "1";
                refreshSignViews();
                if (signDialog == null)
                    signDialog = new SignInTipsDialog(QianDaoAct.this);
                else
                    signDialog.getDialog().show();
                // If jifen_danri is missing, getString throws here, after the views and dialog
                // were updated but before the toast and bindData.
                String jifen_danri = result.getString("jifen_danri");
                ToastUtil.showLong(QianDaoAct.this, "今日签到获得+" + jifen_danri + "金币积分");
                signDialog.bindData("签到成功", lianxuDays, signedState, signDays,
                        weekJifen, monthJifen, yearJifen);
            } catch (JSONException e1) {
                // 解析失败时忽略
            }
            signing = false;
            dismissLoading();
        }

        @Override
        public void handleErrorStr(String errorStr) {
            if (destroyed)
                return;
            signing = false;
            dismissLoading();
            if (errorStr.equals("forceRelogin")) {
                prefs.putString("loginautokey", "");
                prefs.putString("uid", "");
                prefs.putString("user_name", "");
                prefs.putString("userSessionID", "");
                QianDaoAct.this.startActivity(new Intent(QianDaoAct.this,
                        LoginAct.class));
                return;
            }
            // After a successful re-login the sign request is sent again. signing was already
            // cleared above, so doSignIn accepts the call.
            if (errorStr.equals("forceloginauto")) {
                prefs.putString("userSessionID", "");
                AppUtils.autoLogin(QianDaoAct.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 2:
                                doSignIn();
                                break;
                            case 0:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                break;
                            case 3:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            default:
                                break;
                        }
                    }
                });
                return;
            }
            showToast(errorStr);
            // A server reply saying today was already signed triggers a full refresh, so
            // signedState and the counters are reloaded from the server instead of staying "0".
            if (AppUtils.isNotBlank(errorStr) && errorStr.equals("今天已签过!"))
                refreshSession();
        }

        @Override
        public void handleTimeOut() {
            if (destroyed)
                return;
            signing = false;
            showToast("请求超时，请检查网络后重试");
            dismissLoading();
        }

        @Override
        public void handleUnknowResult(String result) {
            if (destroyed)
                return;
            signing = false;
            showToast(result);
            dismissLoading();
        }
    }

    // 请求发帖接口
    public void requestPostForum() {
        // Requires login keys and isLoggedIn, then a positive ForumQuotaManager.canPostThread
        // check. The post screen opens only after autoLogin succeeds.
        if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals(""))
            startActivity(new Intent(this, LoginAct.class));
        else {
            if (!this.isLoggedIn()) {
                this.showNoNetworkTip();
                return;
            }
            if (!ForumQuotaManager.canPostThread(this))
                return;
            if (busy)
                return;
            busy = true;
            AppUtils.autoLogin(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // busy is cleared on every reply code before branching, so a failed login does
                    // not block later taps.
                    busy = false;
                    switch (msg.what) {
                        case 2:
                            sessionId = prefs.getString("userSessionID");
                            openPostForum();
                            break;
                        case 0:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        case 1:
                            showToast("请求超时，请检查网络后重试");
                            break;
                        case 3:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    public final void openPostForum() {
        Intent intent = new Intent();
        intent.setClass(this, PostForumAct.class);
        startActivity(intent);
    }

    // 获取签到记录
    public void requestRecordList() {
        // Follows the same flow as requestPostForum without the quota check. It refreshes the
        // session before opening the record list.
        if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals(""))
            startActivity(new Intent(this, LoginAct.class));
        else {
            if (!this.isLoggedIn()) {
                this.showNoNetworkTip();
                return;
            }
            if (busy)
                return;
            busy = true;
            AppUtils.autoLogin(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    busy = false;
                    switch (msg.what) {
                        case 2:
                            sessionId = prefs.getString("userSessionID");
                            openRecordList();
                            break;
                        case 0:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        case 1:
                            showToast("请求超时，请检查网络后重试");
                            break;
                        case 3:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    public final void openRecordList() {
        Intent intent = new Intent();
        intent.setClass(this, MyQiandaoRecordList.class);
        startActivity(intent);
    }

    /**
     * 抽奖中心
     */
    public class JsBridge {
        // 再次获取sessionId
        @JavascriptInterface
        public void getSessionId() {
            // The stored session is cleared so that autoLogin fetches a fresh one. On success the
            // gift page is posted again with that session; failures show a toast.
            prefs.putString("userSessionID", "");
            AppUtils.autoLogin(QianDaoAct.this, new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 2:
                            sessionId = prefs.getString("userSessionID");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadGiftWebView("");
                                }
                            });
                            break;
                        case 0:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        case 1:
                            showToast("请求超时，请检查网络后重试");
                            break;
                        case 3:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        default:
                            break;
                    }
                }
            }, false);
        }

        // 领取实物奖励
        @JavascriptInterface
        public void getShiWu(String giftId, String sessionId, String tip,
                             final String daijin) {
            // Shows the page's tip text. On confirm, daijin "1" switches an open ForumGiftCenter
            // to its my-gift page and does nothing when none is open. Other values open
            // GiftCenterGetShiwu with the gift id and the sessionId passed in by the page, which
            // shadows the field of the same name.
            final TipsDialog appAlertDialog = new TipsDialog(QianDaoAct.this);
            appAlertDialog.setMessage(tip);
            appAlertDialog.setPositiveText("确定").setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            appAlertDialog.dismiss();
                            if (AppUtils.isNotBlank(daijin)
                                    && daijin.equals("1"))
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ForumGiftCenter giftCenter = ForumGiftCenter.instance;
                                        if (giftCenter != null)
                                            giftCenter.showMyGiftPage();
                                    }
                                });
                            else {// 实物领取
                                Intent intent = new Intent();
                                intent.setClass(QianDaoAct.this,
                                        GiftCenterGetShiwu.class);
                                intent.putExtra("gid", giftId);
                                intent.putExtra("sid", sessionId);
                                startActivity(intent);
                            }
                        }
                    });
        }

        @JavascriptInterface
        public void showBigPic(String picUrl) {
            // The full-screen viewer receives a one-item list of maps with keys miaoshu and pic,
            // starting at index 0, tagged with type gift_center_pic.
            ArrayList<HashMap<String, String>> picList = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("miaoshu", "");
            map.put("pic", picUrl);
            picList.add(map);
            Intent intent = new Intent(QianDaoAct.this,
                    ViewPicsFullScreenActivity.class);
            intent.putExtra("pics", picList);
            intent.putExtra("index", 0);
            intent.putExtra("type", "gift_center_pic");
            startActivity(intent);
        }

        // 自定义弹出框
        @JavascriptInterface
        public void showDialog(String tips) {
            // The page's text is shown in a single-button dialog that only dismisses itself.
            final TipsDialog appAlertDialog = new TipsDialog(QianDaoAct.this);
            appAlertDialog.setMessage(tips);
            appAlertDialog.setPositiveText("确定").setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            appAlertDialog.dismiss();
                        }
                    });
        }

        // 金币兑换
        @JavascriptInterface
        public void showExchange(String gid) {
            // Opens the exchange screen for the gift id supplied by the page.
            Intent intent = new Intent();
            intent.setClass(QianDaoAct.this, GiftCenterExchange.class);
            intent.putExtra("gid", gid);
            startActivity(intent);
        }

        // 跳帖子详情
        @JavascriptInterface
        public void showRule(String tid) {
            // Opens the forum thread whose id the page passes, despite the method name.
            Intent intent = new Intent();
            intent.setClass(QianDaoAct.this, ForumDetail.class);
            intent.putExtra("tid", tid);
            startActivity(intent);
        }

        // 跳转到实物领取
        @JavascriptInterface
        public void skipToShiWuChouJiang(String giftId, String sessionId) {
            // Opens the physical-prize claim screen directly with the page's gift id and session.
            Intent intent = new Intent();
            intent.setClass(QianDaoAct.this, GiftCenterGetShiwu.class);
            intent.putExtra("gid", giftId);
            intent.putExtra("sid", sessionId);
            startActivity(intent);
        }

        // 用户登录
        @JavascriptInterface
        public void userLogin() {
            Intent intent = new Intent(QianDaoAct.this, LoginAct.class);
            startActivity(intent);
        }

        // 抽奖
        @JavascriptInterface
        public void clickChouJiang() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Acts only when a ForumGiftCenter instance exists; otherwise the call does
                    // nothing.
                    ForumGiftCenter giftCenter = ForumGiftCenter.instance;
                    if (giftCenter != null)
                        giftCenter.showLotteryPage();
                }
            });
        }

        @JavascriptInterface
        public void closeLoading() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page can call this after the screen has been destroyed, so the dialog
                    // call is skipped then.
                    if (destroyed)
                        return;
                    dismissLoading();
                }
            });
        }

        // 获取页面高度
        @JavascriptInterface
        public void devHeight(final float height) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first report is applied. The height is multiplied by the web view's
                    // scale to get pixels: 600 at a scale of 2.75 gives 1650. Later reports are
                    // ignored, because webHeight is no longer 0.
                    if (webHeight == 0) {
                        webHeight = (int) (height * webView.getScale());
                        LayoutParams params = (LayoutParams) webView
                                .getLayoutParams();
                        params.height = webHeight;
                        webView.setLayoutParams(params);
                    }
                }
            });
        }

        @JavascriptInterface
        public void showError(String err) {
            showToast(err);
        }

        @JavascriptInterface
        public void showLoading() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (destroyed)
                        return;
                    // Opens the shared loading dialog with a lottery caption. The page closes it
                    // later through closeLoading.
                    showLoading2("抽奖中...");
                }
            });
        }

        @JavascriptInterface
        public void skipToBinding(final String mes) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Lets the page ask the user to bind a phone. Confirming opens
                    // PhoneBindingAct.
                    final ConfirmDialog appAlertDialog = new ConfirmDialog(
                            QianDaoAct.this);
                    appAlertDialog.setMessage(mes);
                    appAlertDialog.setNegativeButton("取消").setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    appAlertDialog.dismiss();
                                }
                            });
                    appAlertDialog.setPositiveButton("确定").setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    appAlertDialog.dismiss();
                                    startActivity(new Intent(QianDaoAct.this,
                                            PhoneBindingAct.class));
                                }
                            });
                }
            });
        }

        @JavascriptInterface
        public void skipToMoreGift() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(QianDaoAct.this,
                            ForumGiftCenter.class));
                }
            });
        }

        @JavascriptInterface
        public void skipToMyGift() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ForumGiftCenter giftCenter = ForumGiftCenter.instance;
                    if (giftCenter != null)
                        giftCenter.showMyGiftPage();
                }
            });
        }

        @JavascriptInterface
        public void skipToRecord() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Like the other gift-center jumps, this affects only an already open
                    // ForumGiftCenter.
                    ForumGiftCenter giftCenter = ForumGiftCenter.instance;
                    if (giftCenter != null)
                        giftCenter.showRecordPage();
                }
            });
        }

        @JavascriptInterface
        public void toForumDetail(final String tid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same target as showRule, but posted to the UI thread before starting the
                    // activity.
                    Intent intent = new Intent(QianDaoAct.this,
                            ForumDetail.class);
                    intent.putExtra("tid", tid);
                    startActivity(intent);
                }
            });
        }
    }

    // 设置广告横幅
    @SuppressLint("NewApi")
    public final void setupAdBanner() {
        // One indicator dot is made per parsed ad, before any duplication, so the dot count is the
        // real ad count.
        int count = adItems.size();
        for (int i = 0; i < count; i++) {
            ImageView dotView = new ImageView(this);
            // 得到屏幕像素密度的倍率
            float density = getResources().getDisplayMetrics().density;
            // 设置宽高
            LayoutParams layout = new LayoutParams((int) (8 * density + 0.5f),
                    (int) (8 * density + 0.5f));
            layout.setMargins((int) (3 * density + 0.5f), 0,
                    (int) (3 * density + 0.5f), 0);
            dotView.setLayoutParams(layout);
            // 设置背景
            dotView.setBackgroundResource(R.drawable.point_yellow);
            dotContainer.addView(dotView);

            dotViews.add(dotView);
        }
        // With exactly two ads, both items are copied to make four pages. The pager keeps the
        // current page and its neighbours attached, and with two views positions p-1 and p+1 would
        // map to the same View object.
        if (dotViews.size() == 2) {
            AdItem2 adItem2 = adItems.get(0);
            AdItem2 adItem2_2 = new AdItem2();
            adItem2_2.setPic(adItem2.getPic());
            adItem2_2.setUrl(adItem2.getUrl());
            adItem2_2.setInfoId(adItem2.getInfoId());
            adItem2_2.setType(adItem2.getType());
            adItems.add(adItem2_2);

            AdItem2 adItem2s = adItems.get(1);
            AdItem2 adItem2_2s = new AdItem2();
            adItem2_2s.setPic(adItem2s.getPic());
            adItem2_2s.setUrl(adItem2s.getUrl());
            adItem2_2s.setInfoId(adItem2s.getInfoId());
            adItem2_2s.setType(adItem2s.getType());
            adItems.add(adItem2_2s);
        }
        if (adItems.size() > 0) {
            int len = adItems.size();
            DisplayUtils.dpToPx(this, 8.0f);
            // 设置源，（向ImageView添加图片）
            for (int i = 0; i < len; i++) {
                View view = View.inflate(this, R.layout.qiandao_ads_item, null);
                final ImageView imageView = (ImageView) view
                        .findViewById(R.id.img_jinli);
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                AdItem2 adItem2 = adItems.get(i);
                String pic = adItem2.getPic();
                final String url = adItem2.getUrl();
                final String infoId = adItem2.getInfoId();
                final String type = adItem2.getType();
                if (AppUtils.isNotBlank(pic))
                    imageLoader.displayImage(pic, imageView, imageOptions,
                            imageLoadingListener);

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.openAd(QianDaoAct.this, type, infoId, url);
                    }
                });
                adViews.add(view);
            }
            adContainer.setVisibility(View.VISIBLE);
            // The adapter holds adViews, which was just filled, so its count becomes
            // Integer.MAX_VALUE once two or more pages exist.
            adPager.setAdapter(adPagerAdapter);// 设置适配器
            adPager.setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The position is reported to the handler, so its counter follows manual
                    // swipes and lastTouchTime is restamped. The dot index is position modulo the
                    // dot count: with three dots, position 3001 highlights dot 1.
                    autoScrollHandler.sendMessage(Message.obtain(
                            autoScrollHandler, AutoScrollHandler.MSG_PAGE_CHANGED,
                            position, 0));
                    int flag = position % dotViews.size();
                    // 指示器布局显示当前位置
                    if (dotViews.size() == 2) {
                        if (flag == 0 || 2 == flag) {
                            dotViews.get(0).setBackgroundResource(
                                    R.drawable.point_yellow);
                            dotViews.get(1).setBackgroundResource(
                                    R.drawable.point_white);
                        } else {
                            dotViews.get(1).setBackgroundResource(
                                    R.drawable.point_yellow);
                            dotViews.get(0).setBackgroundResource(
                                    R.drawable.point_white);
                        }
                    } else {
                        for (int i = 0; i < dotViews.size(); i++) {
                            if (i == flag) {
                                dotViews.get(flag).setBackgroundResource(
                                        R.drawable.point_yellow);
                            } else {
                                dotViews.get(i).setBackgroundResource(
                                        R.drawable.point_white);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // When the pager comes to rest (0), the next advance is scheduled in 5
                    // seconds. When dragging starts (1), pending advances are removed. The
                    // settling state (2) is ignored.
                    switch (state) {
                        case 0:
                            // 滚动结束后，开始计时
                            autoScrollHandler
                                    .sendEmptyMessageDelayed(
                                            AutoScrollHandler.MSG_UPDATE_IMAGE,
                                            5000L);
                            break;
                        case 1:
                            // 开始滚动，停止自动轮播
                            autoScrollHandler.sendEmptyMessage(
                                    AutoScrollHandler.MSG_KEEP_SILENT);
                            break;
                        default:
                            break;
                    }
                }
            });
            // A single ad gives a one-page adapter, so the pager starts at 0 and the dots are
            // hidden. Otherwise it starts at dot count * 1000, far from 0, so the user can swipe
            // left a long way. Three ads give 3000, and 3000 % 3 = 0 shows the first ad.
            if (dotViews.size() == 1) {
                adPager.setCurrentItem(0);// 设置当前页
                dotContainer.setVisibility(View.GONE);
            } else {
                adPager.setCurrentItem(dotViews.size() * 1000);// 设置当前页
                dotContainer.setVisibility(View.VISIBLE);// 显示指示器
            }
            // 开始滚动图片
            autoScrollHandler.sendEmptyMessageDelayed(
                    AutoScrollHandler.MSG_UPDATE_IMAGE,
                    5000L);

        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    //广告切换Handler
    public class AutoScrollHandler extends Handler {
        /**
         * The message codes are local to this handler and are sent both from the page-change
         * listener and from the handler itself.
         */
        private WeakReference<QianDaoAct> weakReference = null;
        public static final int MSG_UPDATE_IMAGE = 1;
        public static final int MSG_KEEP_SILENT = 2;
        public static final int MSG_BREAK_SILENT = 3;
        public static final int MSG_PAGE_CHANGED = 4;

        // 间隔时间
        public static final long MSG_DELAY = 3000;
        /**
         * Virtual pager position of the next step. It is overwritten by MSG_PAGE_CHANGED, so
         * automatic steps continue from wherever the user swiped to.
         */
        private int currentItem = 0;

        public AutoScrollHandler(WeakReference<QianDaoAct> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QianDaoAct activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    // 需要间隔3秒跳转，如果刚好停留在这个页面，则让它跳转
                    // 如果是手动滑过去的，则不需要跳转
                    long currentTime = System.currentTimeMillis();
                    // An advance happens only when at least MSG_DELAY has passed since the last
                    // page change. If a page change came 2 seconds ago, this step is skipped, but
                    // the message is still re-posted below.
                    if (currentTime - lastTouchTime >= MSG_DELAY) {
                        adPager.setCurrentItem(++currentItem);
                    }
                    // Queued duplicates are removed first, so only one advance chain runs even
                    // after several schedule calls.
                    if (autoScrollHandler.hasMessages(MSG_UPDATE_IMAGE)) {
                        autoScrollHandler.removeMessages(MSG_UPDATE_IMAGE);
                    }
                    autoScrollHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
                            MSG_DELAY);
                    break;
                case MSG_KEEP_SILENT:
                    // 移除所有任务（移除后所以图片都不再转动）
                    if (autoScrollHandler.hasMessages(MSG_UPDATE_IMAGE)) {
                        autoScrollHandler.removeMessages(MSG_UPDATE_IMAGE);
                    }
                    break;
                case MSG_BREAK_SILENT:
                    // 开始转动
                    if (autoScrollHandler.hasMessages(MSG_UPDATE_IMAGE)) {
                        autoScrollHandler.removeMessages(MSG_UPDATE_IMAGE);
                    }
                    autoScrollHandler.sendEmptyMessageDelayed(
                            AutoScrollHandler.MSG_UPDATE_IMAGE,
                            AutoScrollHandler.MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // arg1 carries the position from onPageSelected.
                    currentItem = msg.arg1;
                    // 记录下当前滚动的时间
                    lastTouchTime = System.currentTimeMillis();
                    break;
            }
        }
    }

    /**
     * The adapter shows the shared view list as an endless strip. Its count is the real size for
     * zero or one view and Integer.MAX_VALUE otherwise.
     */
    public class AdPagerAdapter extends PagerAdapter {
        private ArrayList<View> viewlist = new ArrayList<View>();

        public AdPagerAdapter(ArrayList<View> mViewlist) {
            super();
            this.viewlist = mViewlist;
        }

        @Override
        public int getCount() {

            if (viewlist.size() <= 1) {
                return viewlist.size();
            }

            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps a virtual position onto the list by remainder: with four views, position 4001
            // uses view 1. The negative branch keeps the index inside the list.
            int mPosition = position %= viewlist.size();// 取模运算
            if (mPosition < 0) {
                mPosition = viewlist.size() + mPosition;// mPositon负数处理
            }
            // 初始化View
            View view = viewlist.get(mPosition);
            // The same View serves many virtual positions and may still be attached from an
            // earlier one. It has to be removed from that parent before it is added again, since a
            // view with a parent cannot be added to another.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);

            return view;
        }

        /**
         * Views are left in the container here. instantiateItem detaches them when the same view
         * is needed at another position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    // 显示重试dialog
    public void showRetryDialog() {
        // The dialog cannot be cancelled, so the user must choose. "取消" finishes the whole screen,
        // and "重试" runs refreshSession again.
        final ConfirmDialog appAlertDialog = new ConfirmDialog(this);
        appAlertDialog.getDialog().setCancelable(false);
        appAlertDialog.setMessage("信息获取失败，是否重试？");
        appAlertDialog.setNegativeButton("取消").setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        QianDaoAct.this.finish();
                    }
                });
        appAlertDialog.setPositiveButton("重试").setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        appAlertDialog.dismiss();
                        refreshSession();
                    }
                });
    }

    //加载抽奖网页
    public void loadGiftWebView(final String currentType) {
        // Logged out, the page is posted without waiting for a session. Logged in but without a
        // stored session, autoLogin runs first and this method calls itself again on success with
        // the same argument.
        if (prefs.getString("uid").equals("")
                || prefs.getString("loginautokey").equals("")) {
            // 未登录
        } else {
            if (!this.isLoggedIn())
                return;
            if (AppUtils.isBlank(prefs.getString("userSessionID"))) {
                AppUtils.autoLogin(QianDaoAct.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 2:
                                sessionId = prefs.getString("userSessionID");
                                loadGiftWebView(currentType);
                                break;
                            default:
                                break;
                        }
                    }
                }, false);
                return;
            }
        }
        // The form body carries the platform, app version, build number, stored session and user
        // name. AppUtils.appendUserParams then extends it before it is POSTed as bytes.
        StringBuffer buffer = new StringBuffer();
        buffer.append("os=android");
        buffer.append("&bigV=" + prefs.getString("appVersion_big"));
        buffer.append("&build=" + new AppInfo().getBuildNumber(this));
        buffer.append("&sessionid=" + prefs.getString("userSessionID"));
        buffer.append("&username="
                + prefs.getString("user_name"));
        String url = ApiConstants.appUrl + "v"
                + prefs.getString("appVersion_big") + "/qiandao/giftlists.php";
        String postData = AppUtils.appendUserParams(buffer.toString());
        webView.postUrl(url, AppUtils.toBytes(postData));
    }

    //分享
    public final void shareTo(final SHARE_MEDIA platform) {
        // The order is: connectivity check, client-installed check for the chosen platform,
        // loading dialog, then the share call. shareListener dismisses the dialog.
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
            return;
        }
        System.out.println("print info QianDaoAct shareUrl = " + shareUrl);
        //判断微信是否安装
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                ToastUtil.showShort(this, "请安装微信客户端");
                return;
            }
        }
        //判断qq是否安装
        if (platform == SHARE_MEDIA.QQ) {
            if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)) {
                ToastUtil.showShort(this, "请安装QQ客户端");
                return;
            }
        }
        showLoading2("分享中...");
        UMImage image = null;
        // An empty sharePic falls back to the app icon path as the share image.
        if (!sharePic.equals(""))
            image = new UMImage(this, sharePic);
        else
            image = new UMImage(this, ApiConstants.appIconPath);

        ShareAction shareAction = new ShareAction(this);
        shareAction.withMedia(image);

        // 生成安全校验
        String uid = prefs.getString("uid");
        String share_key = "";
        if (AppUtils.isNotBlank(uid))
            share_key = signer.md5(uid + "YOUR_SHARE_SALT", 32);
        final String urlFinal = shareUrl + "?uid=" + uid + "&key=" + share_key;
        UMWeb web = new UMWeb(urlFinal);
        web.setThumb(image);

        // SMS and EMAIL send plain text built from the bare shareUrl, without the uid and key.
        // Every other platform sends a web card with the signed link, title and intro.
        if (platform == SHARE_MEDIA.SMS) {
            shareAction.setPlatform(platform).setCallback(shareListener)
                    .withText(shareTitle + " " + shareUrl).withMedia(image)
                    .share();
        } else if (platform == SHARE_MEDIA.EMAIL) {
            shareAction.setPlatform(platform).setCallback(shareListener)
                    .withText("网址：" + shareUrl + "<br /><br />" + shareIntro)
                    .withMedia(image).share();
        } else {
            web.setTitle(shareTitle);
            web.setDescription(shareIntro);
            shareAction.setPlatform(platform).setCallback(shareListener).withMedia(web).share();
        }
    }

    //重新制定分享链接
    public void updateShareUrl() {
        // Builds the same uid and key query string as shareTo and stores the result in the
        // shareUrl field, replacing the current value.
        String uid = prefs.getString("uid");
        String share_key = "";
        if (AppUtils.isNotBlank(uid))
            share_key = signer.md5(uid + "YOUR_SHARE_SALT", 32);
        String shareUrl = "static/activity/2019jinli/share_phone.php";
        shareUrl = shareUrl + "?uid=" + uid + "&key=" + share_key;
        this.shareUrl = shareUrl;
    }

    //做签到
    public void doSignIn() {
        // Runs the same isLoggedIn check and signing guard as the sign button. The flag is set
        // before the loading dialog opens and is cleared by SignCallback.
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
            return;
        }
        if (signing)
            return;
        signing = true;
        showLoading2("签到中...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("controlAction", "qiandao/do");
        params.put("sessionid", prefs.getString("userSessionID"));
        HttpHelper.postDefault(this, params,
                15 * 1000, new SignCallback());
    }

    //根据标记判断锦鲤分享入口显示
    public final void updateLotteryLayout() {
        // With the lottery flag "1", the share entry is shown and the sign area is 296dp tall.
        // With any other value it is hidden and the area is 250dp tall.
        String flag = prefs.getString("key_choujiang_2018");
        int signHeight = 0;
        if (flag.equals("1")) {
            jinliShareLayout.setVisibility(View.VISIBLE);
            signHeight = DisplayUtils.dpToPx(this, 296);
        } else {
            jinliShareLayout.setVisibility(View.GONE);
            signHeight = DisplayUtils.dpToPx(this, 250);
        }
        LayoutParams params = (LayoutParams) signContainer.getLayoutParams();
        params.height = signHeight;
        signContainer.setLayoutParams(params);
    }
}

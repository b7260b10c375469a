/*
 * Shows one news article in an X5 WebView with pull-to-refresh, and connects the article page to
 * native actions through a JavaScript bridge named "android". loadPage builds a signed article URL
 * from stored prefs and intent extras. The page then calls back through JsInterface with share
 * data, picture lists, browsing history and navigation requests. Native actions (praise, report,
 * collect, share) go through HttpHelper posts or the Umeng share SDK, record results locally, and
 * report back to the page by calling its JavaScript functions such as dianzan_ok, alert_year_box,
 * fontsize and share_success. onCreate reads the extras, runs initViews and then loadData, and the
 * busy flags and the destroyed flag stop overlapping requests and late callbacks.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.view.MyX5WebView;
import com.view.NoScrollListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.view.x5WebView.X5WebView;

import callback.ResultCallback;

import app.config2.AppConstants;

import database.DbHelper;

import app.dialog.ConfirmDialog;

import app.common.FilterState;

import app.popup.MainMenuPopup;
import app.popup.NewsOperatePopup;
import app.popup.NewsReportPopup;
import app.popup.SharePopup3;

import in.srain.cube.views.ptr.PtrHandler;

import statusbar.StatusBarConfig;

import app.util.AppInfo;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.ToastUtil;
import app.util.WebViewManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class InfoDetail extends BaseActivity implements View.OnClickListener {
    /**
     * Matches any angle-bracket tag and captures its inside; removeTags compiles this same pattern
     * from a literal.
     */
    public static final String TAG_REGEX = "<([^>]*)>";
    public static final String IMG_TAG_REGEX = "<\\s*img\\s+([^>]*)\\s*>";
    public static final String SRC_REGEX = "src=\"([^\"]+)\"";
    /**
     * Points at the InfoDetail most recently created, because onCreate overwrites it on each
     * launch.
     */
    public static InfoDetail instance;
    public NoScrollListView relationListView;
    public PrefsStore prefs;
    public LinearLayout moreNewsLayout;
    public LinearLayout preNextLayout;
    public RelativeLayout popupButton;
    public SharePopup3 operatePopup;
    public ViewGroup webViewContainer;
    public MyX5WebView webView;
    public PtrClassicFrameLayout ptrFrame;
    public LinearLayout headerLayout;
    public LinearLayout noWifiLayout;
    public RelativeLayout leftButton;
    public TextView refreshText;
    public RelativeLayout rightButton;
    public TextView titleText;
    public WebViewManager webViewManager;
    public MainMenuPopup menuPopup;
    /**
     * Set to true in onDestroy; refreshHandler, the pull handler and several bridge callbacks
     * check it and return early so they never touch torn-down views.
     */
    public boolean destroyed;
    public X5WebView detailWebView;
    public Md5Hasher md5Hasher;
    public LinearLayout detailLayout;
    public RelativeLayout searchButton;
    public TextView sourceText;
    public TextView preInfoText;
    public TextView nextInfoText;
    public NewsOperatePopup closePopup;
    public ImageView topAdImage;
    public ImageView bottomAdImage;
    public LinearLayout relationLayout;
    /**
     * Taken from the "infoId" intent extra in onCreate; saveBrowsing can later replace it with the
     * id the page reports, and praise, report and collect all use the current value.
     */
    public String infoId = "";
    /**
     * onClick treats "0" or "" here and in preId as "no neighbouring article" and shows a toast
     * instead of navigating.
     */
    public String nextId = "";
    public String preId = "";
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public boolean loaded = false;
    /**
     * Starts as the "catId" extra, normalised to "" when absent, and is then replaced by the page
     * in setShareInfo; toggleCollect sends it as the favourites "type" field.
     */
    public String catId = "0";
    public boolean isCollected = false;
    /**
     * Busy flag for toggleCollect and collect; every result callback clears it, so a second tap
     * while a favourites request or its auto-login is pending does nothing.
     */
    public boolean isCollecting = false;
    /**
     * Set from the "isPush" extra; goBack uses it to decide whether to reopen the main tabs.
     */
    public boolean isPush = false;
    public String type = "";
    /**
     * Lets showOperatePopup build operatePopup only once, so the popup keeps the share values that
     * were present when it was first opened.
     */
    public boolean popupCreated = false;
    /**
     * The four share fields start empty and are filled by the page through setShareInfo; share and
     * the popup read them.
     */
    public String shareTitle = "";
    public String shareDesc = "";
    public String shareUrl = "";
    public String shareImage = "";
    // 控制下拉刷新是否可用
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (destroyed) {
                return;
            }
            // what 1 comes from onPageStarted and disables pulling while a page loads. what 2
            // comes from onPageFinished or from progress of 70 or more: it re-enables pulling only
            // when the no-network layout is GONE (visibility 8), and then always ends the refresh
            // animation. Other values are ignored.
            int what = message.what;
            if (what != 1) {
                if (what == 2) {
                    if (noWifiLayout.getVisibility() == 8) {
                        ptrFrame.setEnabled(true);
                    }
                    ptrFrame.refreshComplete();
                }
            } else {
                ptrFrame.setEnabled(false);
            }
        }
    };
    public String catName = "";
    public String categoryId = "";
    /**
     * Default used only until onCreate replaces it with the "server_country" pref.
     */
    public String country = "us";
    public String next = "";
    public int screenWidth = 0;
    public boolean isPraising = false;
    /**
     * The session id the current page was loaded with; onResume compares it with the stored
     * "userSessionID" to detect a login change.
     */
    public String sessionId = "";
    /**
     * Lets onResume skip the reload on the first resume, because onCreate has just loaded the
     * page.
     */
    public boolean firstResume = true;
    /**
     * Replaced in onCreate by the "news_text_size" pref, or by "3" when that pref is empty;
     * loadPage sends it as the fontsize parameter.
     */
    public String fontSize = "2";
    /**
     * Each entry has a "pic" URL and an empty "miaoshu" value; setPicInfo fills the list and
     * clickPic passes it to the full-screen viewer.
     */
    public ArrayList<HashMap<String, String>> picList = new ArrayList<>();
    public boolean reported = false;
    public boolean isShowing = false;
    /**
     * Header shadow in pixels, computed from 10dp in onCreate and applied when the article is
     * scrolled.
     */
    public float elevation = 0.0F;
    /**
     * Receives Umeng share outcomes. Error, result and cancel each post to dismissHandler to close
     * the loading dialog that share opened; onStart does nothing.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onError(SHARE_MEDIA media, Throwable throwable) {
            InfoDetail.this.showToast("\u5206\u4eab\u5931\u8d25\u5566");
            dismissHandler.sendEmptyMessage(0);
        }

        @Override
        public void onResult(SHARE_MEDIA media) {
            SHARE_MEDIA sms = SHARE_MEDIA.SMS;
            // Shows no success toast for SMS and email, but still reports those shares to the page
            // below.
            if (media != sms && media != SHARE_MEDIA.EMAIL) {
                InfoDetail.this.showToast("\u5206\u4eab\u6210\u529f\u5566");
            }
            // Maps the platform to the tag passed to the page's share_success, e.g. WEIXIN_CIRCLE
            // gives "weixinPYQ"; any other platform gives "".
            String platform = media == SHARE_MEDIA.QQ ? "qq"
                    : media == SHARE_MEDIA.WEIXIN ? "weixin"
                    : media == SHARE_MEDIA.WEIXIN_CIRCLE ? "weixinPYQ"
                    : media == SHARE_MEDIA.EMAIL ? "email" : media == sms ? "msg" : "";
            InfoDetail.this.onShareSuccess(platform);
            dismissHandler.sendEmptyMessage(0);
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
            dismissHandler.sendEmptyMessage(0);
        }

        @Override
        public void onStart(SHARE_MEDIA media) {}
    };
    /**
     * Closes the loading dialog for any message; share callbacks reach the dialog through this
     * Handler.
     */
    public Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            InfoDetail.this.dismissLoadingDialog();
        }
    };

    /**
     * Deletes every <...> span by replacing each match with nothing and appending the rest, e.g.
     * "<p>Hi <b>you</b></p>" becomes "Hi you". A '<' with no closing '>' is left as text.
     */
    public static String removeTags(String s) {
        Matcher matcher = Pattern.compile("<([^>]*)>").matcher(s);
        StringBuffer buffer = new StringBuffer();
        for (boolean find = matcher.find(); find; find = matcher.find()) {
            matcher.appendReplacement(buffer, "");
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * For each img or IMG tag, group 2 holds the text between the tag name and its end; only the
     * first src or SRC value in it is collected. For example, <img class="a" src="x.jpg"/> yields
     * "x.jpg", and a tag without src adds nothing. The result keeps document order, and an empty
     * list means no matches.
     */
    public static List<String> getImageUrls(String s) {
        List<String> list = new ArrayList<>();
        Matcher matcher = Pattern.compile("<(img|IMG)(.*?)(/>|></img>|>)").matcher(s);
        while (matcher.find()) {
            String attributes = matcher.group(2);
            Matcher srcMatcher = Pattern.compile("(src|SRC)=(\"|')(.*?)(\"|')").matcher(attributes);
            if (srcMatcher.find()) {
                list.add(srcMatcher.group(3));
            }
        }
        return list;
    }

    /**
     * Adds one (infoid, type) row to "zan_news" in database 2 and closes it. submitPraise passes
     * type "1", which isPraised looks for, and isReported looks for type "2". The insert does not
     * check for an existing row, and nothing is stored when getDatabase returns null.
     */
    public void savePraise(String newsId, String praiseType) {
        SQLiteDatabase database = DbHelper.getDatabase(this, 2);
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("infoid", newsId);
            values.put("type", praiseType);
            database.insert("zan_news", null, values);
            database.close();
        }
    }

    /**
     * The first call builds the popup with the share values known at that moment. Every call then
     * shows it at leftButton and refreshes its favourite and reported states, running
     * checkReported before it reads reported.
     */
    public final void showOperatePopup() {
        if (!popupCreated) {
            popupCreated = true;
            operatePopup = new SharePopup3(this, shareTitle, shareDesc, shareUrl, shareImage, infoId);
        }
        operatePopup.show(leftButton);
        operatePopup.setFavorited(isCollected);
        checkReported();
        operatePopup.setReported(reported);
    }

    public final void goBack() {
        // When the article was opened from a push and this is the only activity MyApplication
        // tracks, the app starts TabHostAct with FLAG_ACTIVITY_CLEAR_TOP (67108864), so the user
        // lands on the main tabs instead of leaving the app.
        if (isPush && MyApplication.activityList.size() <= 1) {
            Intent intent = new Intent(this, TabHostAct.class);
            intent.setFlags(67108864);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Reads reported as it stands and does not query the database; showOperatePopup refreshes that
     * flag through checkReported.
     */
    public void report() {
        if (reported) {
            showToast("\u60a8\u5df2\u4e3e\u62a5!");
        } else {
            NewsReportPopup reportPopup = new NewsReportPopup(this);
            reportPopup.setInfoId(infoId);
            reportPopup.toggle();
        }
    }

    /**
     * The checks run in order: network, then the busy flag, then login. Login needs both "uid" and
     * "loginautokey" to be non-empty. Logged-in accounts from a third-party login (non-empty
     * "logintype") are asked to bind an official account instead. Other logged-in users go through
     * autoLogin before toggleCollect, and users who are not logged in are sent to LoginAct with
     * this article's id.
     */
    public void collect() {
        if (!isNetworkConnected()) {
            showNetworkError();
            return;
        }
        if (isCollecting) {
            return;
        }
        if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
            // 第三方登录需先绑定官方账号
            if (!prefs.get("logintype").equals("")) {
                ConfirmDialog appAlertDialog = new ConfirmDialog(this);
                appAlertDialog.setMessage("\u5fc5\u987b\u7ed1\u5b9a\u5b98\u65b9\u8d26\u53f7\u624d\u80fd\u6536\u85cf,\u662f\u5426\u73b0\u5728\u7ed1\u5b9a\uff1f");
                appAlertDialog.setNegativeButton("\u53d6\u6d88").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appAlertDialog.dismiss();
                    }
                });
                appAlertDialog.setPositiveButton("\u786e\u5b9a").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appAlertDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(InfoDetail.this, BindingSkipAct.class);
                        InfoDetail.this.startActivity(intent);
                    }
                });
                return;
            }
            // The autoLogin codes are handled the same way here as in the other handlers in this
            // class: 2 is success and continues with toggleCollect, 1 is a timeout toast, and 0
            // and 3 show the server's "errorStr".
            AppUtils.autoLogin(this, new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    int what = message.what;
                    if (what != 0) {
                        if (what != 1) {
                            if (what != 2) {
                                if (what == 3) {
                                    InfoDetail.this.showToast(message.getData().getString("errorStr"));
                                }
                            } else {
                                InfoDetail.this.toggleCollect();
                            }
                        } else {
                            InfoDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                        }
                    } else {
                        InfoDetail.this.showToast(message.getData().getString("errorStr"));
                    }
                }
            });
        } else {
            Intent intent = new Intent(this, LoginAct.class);
            intent.putExtra("adId", infoId);
            intent.putExtra("from", "login_from_detail_shoucang_news");
            startActivity(intent);
        }
    }

    @SuppressLint("NewApi")
    public final void initViews() {
        headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        (leftButton = (RelativeLayout) findViewById(R.id.btn_left)).setOnClickListener(this);
        (rightButton = (RelativeLayout) findViewById(R.id.btn_right)).setOnClickListener(this);
        (titleText = (TextView) findViewById(R.id.tv_title)).setVisibility(View.GONE);
        (searchButton = (RelativeLayout) findViewById(R.id.btn_search)).setOnClickListener(this);
        if (AppUtils.isNotEmpty(catName)) {
            titleText.setText(catName);
            titleText.setVisibility(View.VISIBLE);
        }
        detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
        (detailWebView = new X5WebView(this)).setFocusable(false);
        webViewManager.setupWebView(detailWebView);
        detailLayout.addView(detailWebView);
        (sourceText = (TextView) findViewById(R.id.tv_source_2)).setVisibility(View.GONE);
        (preNextLayout = (LinearLayout) findViewById(R.id.ll_pre_and_next)).setVisibility(View.GONE);
        (preInfoText = (TextView) findViewById(R.id.tv_pre_info)).setOnClickListener(this);
        (nextInfoText = (TextView) findViewById(R.id.tv_next_info)).setOnClickListener(this);
        (topAdImage = (ImageView) findViewById(R.id.img_ad_top)).setVisibility(View.GONE);
        (bottomAdImage = (ImageView) findViewById(R.id.img_ad_bottom)).setVisibility(View.GONE);
        (relationLayout = (LinearLayout) findViewById(R.id.ll_relation)).setVisibility(View.GONE);
        (relationListView = (NoScrollListView) findViewById(R.id.listview)).setSelector(new ColorDrawable(0));
        (moreNewsLayout = (LinearLayout) findViewById(R.id.ll_more_news)).setOnClickListener(this);
        moreNewsLayout.setVisibility(View.GONE);
        (popupButton = (RelativeLayout) findViewById(R.id.btn_popupwindow)).setOnClickListener(this);
        popupButton.setVisibility(View.INVISIBLE);
        webViewContainer = (ViewGroup) findViewById(R.id.webView1);
        // 滚动后给标题栏加阴影
        (webView = (MyX5WebView) findViewById(R.id.webivew)).setOnScrollListener(new MyX5WebView.X5ScrollListener() {
            @Override
            public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
                // On API 21 and up, the header has no shadow at the top of the page and gets the
                // elevation shadow once the content scrolls down.
                if (top <= 0) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        headerLayout.setElevation(0.0F);
                    }
                } else if (Build.VERSION.SDK_INT >= 21) {
                    headerLayout.setElevation(elevation);
                }
            }
        });
        (ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_web_view_frame))
                .setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout layout) {
                // A pull that finds the activity destroyed or offline returns without loading;
                // otherwise it hides the no-network view and reloads the article.
                if (destroyed) {
                    return;
                }
                if (!InfoDetail.this.isNetworkConnected()) {
                    InfoDetail.this.showNetworkError();
                    return;
                }
                InfoDetail.this.noWifiLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                InfoDetail.this.loadPage();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout layout, View content, View header) {
                // Allows a pull only when the article is scrolled to its very top, so normal
                // scrolling is not taken as a refresh.
                return webView.getView().getScrollY() == 0;
            }
        });
        // Tuning for how the pull feels; refresh starts disabled and is enabled by refreshHandler
        // once a load reports progress.
        ptrFrame.setResistance(1.7F);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2F);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(false);
        ptrFrame.setEnabled(false);
        // The page reaches JsInterface as window.android; it is registered before any loadUrl, and
        // only on this web view.
        webView.addJavascriptInterface(new JsInterface(), "android");
        webViewManager.setupWebView(webView);
        webView.setFocusable(false);
        webViewManager.setPageListener(webView, new WebViewManager.PageListener() {
            @Override
            public void onPageFinished() {
                // When the page finishes, re-applies the praised state from the local "zan_news"
                // record, because a reloaded page does not know about earlier praise.
                refreshHandler.sendEmptyMessage(2);
                if (isPraised(infoId)) {
                    onPraiseSuccess();
                }
            }

            @Override
            public void onPageStarted(String url) {
                refreshHandler.sendEmptyMessage(1);
            }

            @Override
            public void onReceivedError() {
                System.out.println("print info onReceivedError InfoDetail");
            }
        });
        webViewManager.setProgressListener(webView, new WebViewManager.ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Treats 70% progress as loaded enough for refresh control; this may send what 2
                // several times per load, which refreshHandler tolerates.
                if (progress >= 70) {
                    refreshHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onReceivedTitle(String title) {}
        });
        (noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi)).setVisibility(View.GONE);
        (refreshText = (TextView) findViewById(R.id.tv_refresh)).setOnClickListener(this);
    }

    public final void checkReported() {
        // Only moves from false to true: once a report is seen, the database is not queried again
        // for this activity.
        if (!reported) {
            if (isReported(infoId)) {
                reported = true;
            } else {
                reported = false;
            }
        }
    }

    public final void checkCollected() {
        // Reads the local "shoucang_news" record for this article and mirrors it onto the popup if
        // one exists; onResume calls this so the state is right after returning from login or
        // binding.
        if (AppUtils.hasRecord(this, "shoucang_news", infoId)) {
            isCollected = true;
            SharePopup3 popup = operatePopup;
            if (popup != null) {
                popup.setFavorited(true);
            }
        } else {
            isCollected = false;
            SharePopup3 popup = operatePopup;
            if (popup != null) {
                popup.setFavorited(false);
            }
        }
    }

    @Override
    public void finish() {
        // Removes itself from MyApplication's activity list before finishing, which goBack's
        // list-size check relies on, and then plays the reverse slide animation.
        MyApplication.getInstance().removeActivity(InfoDetail.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Returns true when at least one "zan_news" row has this infoid with type 2. It closes the
     * cursor and the database on both paths, and returns false when no database is available.
     */
    public final boolean isReported(String newsId) {
        SQLiteDatabase database = DbHelper.getDatabase(this, 2);
        if (database != null) {
            Cursor cursor = database.query("zan_news", new String[]{"infoid"}, "infoid=? and type = 2", new String[]{newsId},
                    null, null, null);
            if (!cursor.moveToFirst()) {
                cursor.close();
                database.close();
                return false;
            }
            cursor.close();
            database.close();
            return true;
        }
        return false;
    }

    /**
     * Same lookup as isReported, but for type 1 rows, which savePraise writes after a successful
     * praise.
     */
    public final boolean isPraised(String newsId) {
        SQLiteDatabase database = DbHelper.getDatabase(this, 2);
        if (database != null) {
            Cursor cursor = database.query("zan_news", new String[]{"infoid"}, "infoid=? and type = 1", new String[]{newsId},
                    null, null, null);
            if (!cursor.moveToFirst()) {
                cursor.close();
                database.close();
                return false;
            }
            cursor.close();
            database.close();
            return true;
        }
        return false;
    }

    /**
     * Loads the article page; every reload (pull, retry button, login change, page request) comes
     * here.
     */
    public void loadPage() {
        if (!isNetworkConnected()) {
            showNetworkError();
            return;
        }
        // 已登录但没有会话时先自动登录
        if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("") && AppUtils.isEmpty(prefs.get("userSessionID"))) {
            AppUtils.autoLogin(this, new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    int what = message.what;
                    if (what != 0) {
                        if (what != 1) {
                            if (what != 2) {
                                if (what == 3) {
                                    InfoDetail.this.showToast(message.getData().getString("errorStr"));
                                }
                            } else {
                                // Records the new session so onResume does not reload again, then
                                // retries; with a stored session the retry skips the auto-login
                                // branch.
                                sessionId = prefs.get("userSessionID");
                                InfoDetail.this.loadPage();
                            }
                        } else {
                            InfoDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                        }
                    } else {
                        InfoDetail.this.showToast(message.getData().getString("errorStr"));
                    }
                }
            }, false);
            return;
        }
        // The query carries os, country, item id, big version, build code, category, session and
        // font size; printParams logs it without the host.
        String bigVersion = prefs.get("appVersion_big");
        String build = new AppInfo().getVersionCode(this);
        AppUtils.printParams("os=android&country=" + country + "&itemid=" + infoId + "&bigV=" + bigVersion + "&build=" + build + "&catid=" + categoryId
                + "&sessionid=" + prefs.get("userSessionID") + "&fontsize=" + fontSize);
        // For infoId 123 the base becomes the "info" host followed by m/123.html. Because that
        // base has no '?', the query is joined with '?' instead of '&', and AppUtils.signUrl then
        // processes the whole string before it is loaded.
        String url = AppUtils.getHost(this, "info") + "m/" + infoId + ".html";
        String fullUrl = AppUtils.signUrl((url.indexOf("?") != -1 ? url + "&" : url + "?") + "os=android&country=" + country + "&itemid=" + infoId
                + "&bigV=" + bigVersion + "&build=" + build + "&catid=" + categoryId + "&sessionid=" + prefs.get("userSessionID") + "&fontsize="
                + fontSize);
        webView.loadUrl(fullUrl);
    }

    /**
     * Praises (type "1") or tips off an article through news/newsTipoffOrGood. isPraising drops
     * repeat taps until a reply arrives, and each of the four callbacks clears the flag.
     */
    public final void submitPraise(String newsId, String type) {
        if (!isNetworkConnected()) {
            showNetworkError();
            return;
        }
        if (isPraising) {
            return;
        }
        isPraising = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("infoid", newsId);
        map.put("type", type);
        map.put("controlAction", "news/newsTipoffOrGood");
        map.put("sessionid", prefs.get("userSessionID"));
        HttpHelper.post(this, map, 0, new ResultCallback() {
            @Override
            public void handleErrorStr(String error) {
                InfoDetail.this.showToast(error);
                InfoDetail.this.isPraising = false;
            }

            @Override
            public void handleOkResult(JSONObject object) {
                // Stores the praise locally before updating the page, so isPraised and
                // onPageFinished agree on later reloads.
                InfoDetail.this.savePraise(newsId, type);
                InfoDetail.this.isPraising = false;
                InfoDetail.this.onPraiseSuccess();
                try {
                    boolean noCoins = object.isNull("jinbi");
                    String lottery = "";
                    String coins;
                    if (!noCoins) {
                        coins = object.getString("jinbi");
                    } else {
                        coins = "";
                    }
                    if (!object.isNull("choujiang")) {
                        lottery = object.getString("choujiang");
                    }
                    // Opens the page's reward box when either "jinbi" or "choujiang" is non-empty
                    // and not "0". For example, jinbi "5" with no choujiang calls
                    // alert_year_box('5',''), while both missing or both "0" only shows a toast.
                    if (AppUtils.isNotEmpty(coins) && !coins.equals("0") || AppUtils.isNotEmpty(lottery) && !lottery.equals("0")) {
                        webView.loadUrl("javascript:alert_year_box('" + coins + "','" + lottery + "')");
                    } else {
                        InfoDetail.this.showToast("\u70b9\u8d5e\u6210\u529f!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleTimeOut() {
                InfoDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5");
                InfoDetail.this.isPraising = false;
            }

            @Override
            public void handleUnknowResult(String result) {
                InfoDetail.this.showToast(result);
                InfoDetail.this.isPraising = false;
            }
        });
    }

    /**
     * WeChat and WeChat Moments need the WeChat client and QQ needs the QQ client, otherwise a
     * toast ends the call; other platforms are not checked. The loading dialog opened here is
     * closed through shareListener.
     */
    public final void share(SHARE_MEDIA media) {
        if (!isNetworkConnected()) {
            showNetworkError();
            return;
        }
        SHARE_MEDIA weixin = SHARE_MEDIA.WEIXIN;
        if (media != weixin && media != SHARE_MEDIA.WEIXIN_CIRCLE) {
            SHARE_MEDIA qq = SHARE_MEDIA.QQ;
            if (media == qq && !UMShareAPI.get(this).isInstall(this, qq)) {
                ToastUtil.show(this, "\u8bf7\u5b89\u88c5QQ\u5ba2\u6237\u7aef");
                return;
            }
        } else if (!UMShareAPI.get(this).isInstall(this, weixin)) {
            showToast("\u8bf7\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
            return;
        }
        showLoadingDialog("\u5206\u4eab\u4e2d...");
        UMImage image;
        // An empty shareImage falls back to the app's SHARE_LOGO image.
        if (!shareImage.equals("")) {
            image = new UMImage(this, shareImage);
        } else {
            image = new UMImage(this, AppConstants.SHARE_LOGO);
        }
        UMWeb web = new UMWeb(shareUrl);
        web.setThumb(image);
        ShareAction action = new ShareAction(this);
        action.withMedia(image);
        // SMS sends the title and the URL as text, email sends text with the URL, two HTML breaks
        // and the description, and every other platform gets a web card with title, description
        // and thumbnail.
        if (media == SHARE_MEDIA.SMS) {
            action.setPlatform(media).setCallback(shareListener).withText(shareTitle + " " + shareUrl).withMedia(image).share();
        } else if (media == SHARE_MEDIA.EMAIL) {
            action.setPlatform(media).setCallback(shareListener).withText("\u7f51\u5740\uff1a" + shareUrl + "<br /><br />" + shareDesc)
                    .withMedia(image).share();
        } else {
            web.setTitle(shareTitle);
            web.setDescription(shareDesc);
            action.setPlatform(media).setCallback(shareListener).withMedia(web).share();
        }
    }

    /**
     * closePopup is created in onCreate, so this works only after onCreate has run fully.
     */
    public void showClosePopup(View view, String id) {
        closePopup.setInfoId(id);
        closePopup.toggle(view);
    }

    public void setFontSize(int index) {
        // Stores the 0-based index as a 1-based string, e.g. index 2 becomes "3". The pref is read
        // by onCreate next time and sent by loadPage, while the page's fontsize() applies it at
        // once.
        String size = fontSize = "" + (index + 1);
        prefs.put("news_text_size", size);
        WebView view = webView;
        if (view != null) {
            view.loadUrl("javascript:fontsize('" + fontSize + "')");
        }
    }

    /**
     * Reports the share to the page only for a logged-in user. The key is a 32-character MD5 of
     * the uid plus a constant suffix and is passed with the platform tag and the current session.
     */
    public void onShareSuccess(String platform) {
        if (webView != null) {
            String uid = prefs.get("uid");
            if (AppUtils.isNotEmpty(uid)) {
                String key = md5Hasher.encode(uid + "YOUR_SHARE_KEY_SALT", 32);
                String session = prefs.get("userSessionID");
                webView.loadUrl("javascript:share_success('" + platform + "','" + key + "','" + session + "')");
                System.out.println("print info share info type= " + platform);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Hands the result on to the share SDK so it can finish shares that went through another
        // app's activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        // Dispatches header and footer taps. Previous and next each finish this screen and start a
        // new InfoDetail for the neighbouring id.
        switch (view.getId()) {
            case R.id.btn_left:
                goBack();
                break;
            case R.id.btn_popupwindow:
                showOperatePopup();
                break;
            case R.id.btn_right:
                menuPopup.toggleAtAnchor(headerLayout);
                break;
            case R.id.btn_search:
                {
                    Intent intent = new Intent();
                    intent.setClass(this, SearchAct.class);
                    intent.putExtra("tab", "\u8d44\u8baf");
                    startActivity(intent);
                    break;
                }
            case R.id.ll_more_news:
                AppUtils.openNewsList(this, catId);
                break;
            case R.id.tv_next_info:
                if (!nextId.equals("0") && !nextId.equals("")) {
                    finish();
                    Intent intent = new Intent();
                    intent.setClass(this, InfoDetail.class);
                    intent.putExtra("infoId", nextId);
                    startActivity(intent);
                    break;
                }
                showToast("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u7bc7");
                break;
            case R.id.tv_pre_info:
                if (!preId.equals("0") && !preId.equals("")) {
                    finish();
                    Intent intent = new Intent();
                    intent.setClass(this, InfoDetail.class);
                    intent.putExtra("infoId", preId);
                    startActivity(intent);
                    break;
                }
                showToast("\u5df2\u7ecf\u662f\u7b2c\u4e00\u7bc7");
                break;
            case R.id.tv_refresh:
                // The retry button on the no-network view stays put while offline; otherwise it
                // swaps back to the web view and reloads.
                if (!isNetworkConnected()) {
                    showNetworkError();
                    return;
                }
                noWifiLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                loadPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            return;
        }
        // Uses a translucent pixel format (-3) and, on API 11 and up, sets the window's
        // hardware-acceleration flag (16777216); the version parse is wrapped so a bad SDK string
        // only prints a trace.
        getWindow().setFormat(-3);
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(16777216, 16777216);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        elevation = DisplayUtils.dp2px(this, 10.0F);
        closePopup = new NewsOperatePopup(this);
        isCollecting = false;
        instance = this;
        destroyed = false;
        loaded = false;
        MyApplication.getInstance().addActivity(this);
        // Must come before initViews, which passes both web views to webViewManager.setupWebView.
        webViewManager = new WebViewManager<>(this);
        setContentView(R.layout.act_info_detail);
        StatusBarConfig statusBarConfig = new StatusBarConfig();
        statusBarConfig.setActivity(this);
        statusBarConfig.setHeaderId(R.id.ll_head);
        setStatusBarConfig(statusBarConfig);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        prefs = new PrefsStore(this);
        md5Hasher = new Md5Hasher();
        sessionId = prefs.get("userSessionID");
        country = prefs.get("server_country");
        // Reads the article id and marks it in the "pingbi_news" record in the same step.
        AppUtils.markRecord(this, "pingbi_news", infoId = getIntent().getStringExtra("infoId"));
        isPush = getIntent().getBooleanExtra("isPush", false);
        catId = getIntent().getStringExtra("catId");
        type = getIntent().getStringExtra("type");
        catName = getIntent().getStringExtra("catName");
        // categoryId and catId both come from the "catId" extra and become "" when it is missing.
        // Only catId is always replaced later by setShareInfo; categoryId keeps the launch value
        // unless it was empty.
        if ((categoryId = getIntent().getStringExtra("catId")) == null) {
            categoryId = "";
        }
        if (catId == null) {
            catId = "";
        }
        if (AppUtils.isEmpty(next = getIntent().getStringExtra("next"))) {
            next = "";
        }
        if (AppUtils.isEmpty(type)) {
            type = "news";
        }
        screenWidth = AppUtils.getScreenWidth(this);
        initViews();
        menuPopup = new MainMenuPopup(this, "\u65b0\u95fb\u9996\u9875");
        // Read after initViews but before loadData, so the first article URL already carries the
        // stored size.
        if (AppUtils.isEmpty(fontSize = prefs.get("news_text_size"))) {
            fontSize = "3";
        }
        loadData();
    }

    @Override
    public void onDestroy() {
        // destroyed is set before the web views are torn down, so handlers and bridge calls that
        // arrive afterwards return early.
        super.onDestroy();
        destroyed = true;
        if (savedState != null) {
            return;
        }
        WebView detail = this.detailWebView;
        if (detail != null) {
            detail.destroyDrawingCache();
            this.detailWebView.removeAllViews();
            this.detailWebView.destroy();
        }
        WebView view = webView;
        if (view != null) {
            view.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack so a push-opened article can return to the main tabs; returning
        // false stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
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
        // Umeng analytics sessions are paired here and in onPause.
        MobclickAgent.onResume(this);
        if (savedState != null) {
            return;
        }
        // 登录状态变化后重新加载页面
        if (firstResume) {
            firstResume = false;
        } else {
            String session = prefs.get("userSessionID");
            if (!session.equals(sessionId)) {
                sessionId = session;
                loadPage();
            }
        }
        // Closes any loading dialog left open and re-reads the favourite state every time the
        // screen returns.
        dismissLoadingDialog();
        checkCollected();
    }

    /**
     * Removes the favourite when isCollected is true and adds it otherwise. isCollecting blocks
     * overlapping calls, and success updates the flag, the popup, the local "shoucang_news" record
     * and shows a toast.
     */
    public void toggleCollect() {
        if (!isCollecting) {
            isCollecting = true;
            if (isCollected) {
                HashMap<String, String> map = new HashMap<>();
                map.put("newsid", infoId);
                map.put("type", catId);
                map.put("controlAction", "news/favoritesDelete");
                map.put("sessionid", prefs.get("userSessionID"));
                HttpHelper.post(this, map, 0, new ResultCallback() {
                    @Override
                    public void handleErrorStr(String error) {
                        isCollecting = false;
                        // "forceRelogin" clears all stored login prefs and sends the user to
                        // LoginAct; the favourite is not changed.
                        if (error.equals("forceRelogin")) {
                            prefs.put("loginautokey", "");
                            prefs.put("uid", "");
                            prefs.put("user_name", "");
                            prefs.put("userSessionID", "");
                            InfoDetail.this.startActivity(new Intent(InfoDetail.this, LoginAct.class));
                            return;
                        }
                        if (error.equals("forceloginauto")) {
                            prefs.put("userSessionID", "");
                            // Keeps the busy flag set during autoLogin so other taps are ignored;
                            // the handler clears it first, because toggleCollect returns
                            // immediately while the flag is set.
                            isCollecting = true;
                            AppUtils.autoLogin(InfoDetail.this, new Handler() {
                                @Override
                                public void handleMessage(Message message) {
                                    super.handleMessage(message);
                                    isCollecting = false;
                                    int what = message.what;
                                    if (what != 0) {
                                        if (what != 1) {
                                            if (what != 2) {
                                                if (what == 3) {
                                                    InfoDetail.this.showToast(message.getData().getString("errorStr"));
                                                }
                                            } else {
                                                InfoDetail.this.toggleCollect();
                                            }
                                        } else {
                                            InfoDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                                        }
                                    } else {
                                        InfoDetail.this.showToast(message.getData().getString("errorStr"));
                                    }
                                }
                            });
                            return;
                        }
                        InfoDetail.this.showToast(error);
                    }

                    @Override
                    public void handleOkResult(JSONObject object) {
                        isCollecting = false;
                        isCollected = false;
                        if (operatePopup != null) {
                            operatePopup.setFavorited(isCollected);
                            operatePopup.dismiss();
                        }
                        AppUtils.updateRecord(InfoDetail.this, "shoucang_news", infoId, "delete");
                        InfoDetail.this.showToast("\u53d6\u6d88\u6536\u85cf\u6210\u529f");
                    }

                    @Override
                    public void handleTimeOut() {
                        InfoDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5");
                        isCollecting = false;
                    }

                    @Override
                    public void handleUnknowResult(String result) {
                        InfoDetail.this.showToast(result);
                        isCollecting = false;
                    }
                });
                return;
            }
            // Adds the favourite with the same error handling as the removal branch; the two
            // branches differ only in controlAction, the final flag value and the record action.
            HashMap<String, String> map = new HashMap<>();
            map.put("newsid", infoId);
            map.put("type", catId);
            map.put("controlAction", "news/favoritesAdd");
            map.put("sessionid", prefs.get("userSessionID"));
            HttpHelper.post(this, map, 0, new ResultCallback() {
                @Override
                public void handleErrorStr(String error) {
                    isCollecting = false;
                    if (error.equals("forceRelogin")) {
                        prefs.put("loginautokey", "");
                        prefs.put("uid", "");
                        prefs.put("user_name", "");
                        prefs.put("userSessionID", "");
                        InfoDetail.this.startActivity(new Intent(InfoDetail.this, LoginAct.class));
                        return;
                    }
                    if (error.equals("forceloginauto")) {
                        prefs.put("userSessionID", "");
                        isCollecting = true;
                        AppUtils.autoLogin(InfoDetail.this, new Handler() {
                            @Override
                            public void handleMessage(Message message) {
                                super.handleMessage(message);
                                isCollecting = false;
                                int what = message.what;
                                if (what != 0) {
                                    if (what != 1) {
                                        if (what != 2) {
                                            if (what == 3) {
                                                InfoDetail.this.showToast(message.getData().getString("errorStr"));
                                            }
                                        } else {
                                            InfoDetail.this.toggleCollect();
                                        }
                                    } else {
                                        InfoDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                                    }
                                } else {
                                    InfoDetail.this.showToast(message.getData().getString("errorStr"));
                                }
                            }
                        });
                        return;
                    }
                    InfoDetail.this.showToast(error);
                }

                @Override
                public void handleOkResult(JSONObject object) {
                    isCollecting = false;
                    isCollected = true;
                    if (operatePopup != null) {
                        operatePopup.setFavorited(isCollected);
                        operatePopup.dismiss();
                    }
                    AppUtils.updateRecord(InfoDetail.this, "shoucang_news", infoId, "add");
                    InfoDetail.this.showToast("\u6536\u85cf\u6210\u529f");
                }

                @Override
                public void handleTimeOut() {
                    InfoDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5");
                    isCollecting = false;
                }

                @Override
                public void handleUnknowResult(String result) {
                    InfoDetail.this.showToast(result);
                    isCollecting = false;
                }
            });
        }
    }

    /**
     * Tells the page to show its praised state; it is called after a new praise, on each page
     * finish with a local record, and when a praise is repeated.
     */
    public final void onPraiseSuccess() {
        webView.loadUrl("javascript:dianzan_ok()");
    }

    /**
     * The only loading step onCreate triggers; it simply runs loadPage.
     */
    public final void loadData() {
        loadPage();
    }

    // 网页调用的接口
    public class JsInterface {
        /**
         * Bridge methods run on a WebView thread rather than the UI thread, so the ones that touch
         * views post through runOnUiThread. A value such as "2|88" gives type "2" and value "88"
         * with an empty link, and a value without a pipe is passed whole as the link with empty
         * type and value.
         */
        @JavascriptInterface
        public void clickBottomAd(String s) {
            int indexOf = s.indexOf("|");
            String adType = "";
            String adValue;
            if (indexOf != -1) {
                String[] parts = s.split("\\|", -1);
                adType = parts[0];
                adValue = parts[1];
                s = "";
            } else {
                adValue = "";
            }
            AppUtils.openAd(InfoDetail.this, adType, adValue, s);
        }

        @JavascriptInterface
        public void clickPic(String pic) {
            if (AppUtils.hasItems(picList)) {
                int size = picList.size();
                int index = 0;
                for (int position = 0; position < size; position++) {
                    if (picList.get(position).get("pic").equals(pic)) {
                        index = position;
                        break;
                    }
                }
                Intent intent = new Intent(InfoDetail.this, ViewPicsFullScreenActivity.class);
                intent.putExtra("pics", picList);
                intent.putExtra("index", index);
                intent.putExtra("type", "news_detail_pic");
                InfoDetail.this.startActivity(intent);
                return;
            }
        }

        @JavascriptInterface
        public void clickRelation(String relationType, String link, String id) {
            if (relationType.equals("1")) {
                int indexOf = link.indexOf("|");
                String adType = "";
                if (indexOf != -1) {
                    String[] parts = link.split("\\|", -1);
                    adType = parts[0];
                    id = parts[1];
                    link = "";
                }
                AppUtils.openAd(InfoDetail.this, adType, id, link);
            } else {
                Intent intent = new Intent();
                intent.setClass(InfoDetail.this, InfoDetail.class);
                intent.putExtra("infoId", id);
                intent.putExtra("catName", catName);
                intent.putExtra("catId", categoryId);
                intent.putExtra("type", type);
                InfoDetail.this.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void closePage(String message) {
            InfoDetail.this.showToast(message);
            InfoDetail.this.finish();
        }

        @JavascriptInterface
        public void getSessionId() {
            System.out.println("print info InfoDetail getSessionId");
            prefs.put("userSessionID", "");
            AppUtils.autoLogin(InfoDetail.this, new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    if (destroyed) {
                        return;
                    }
                    int what = message.what;
                    if (what != 0) {
                        if (what != 1) {
                            if (what != 2) {
                                if (what == 3) {
                                    InfoDetail.this.showToast(message.getData().getString("errorStr"));
                                }
                            } else {
                                sessionId = prefs.get("userSessionID");
                                InfoDetail.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        InfoDetail.this.loadPage();
                                    }
                                });
                            }
                        } else {
                            InfoDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                        }
                    } else {
                        InfoDetail.this.showToast(message.getData().getString("errorStr"));
                    }
                }
            }, false);
        }

        @JavascriptInterface
        public void noitemid(String message) {
            if (destroyed) {
                return;
            }
            InfoDetail.this.showToast(message);
            InfoDetail.this.finish();
            Intent intent = new Intent();
            intent.setClass(InfoDetail.this, InfoDetail.class);
            intent.putExtra("infoId", infoId);
            intent.putExtra("catName", catName);
            intent.putExtra("catId", categoryId);
            intent.putExtra("type", type);
            InfoDetail.this.startActivity(intent);
        }

        @JavascriptInterface
        public void saveBrowsing(String title, String tag, String s2, String newsId) {
            infoId = newsId;
            long currentTimeMillis = System.currentTimeMillis();
            String date = AppUtils.withTimeZone(new SimpleDateFormat("yyyy/MM/dd HH:mm")).format(Long.valueOf(currentTimeMillis));
            SQLiteDatabase database = DbHelper.getDatabase(InfoDetail.this, 2);
            if (database != null) {
                database.delete("browsing_history_news", "adId=?", new String[]{infoId});
                ContentValues values = new ContentValues();
                values.put("adId", infoId);
                values.put("title", title);
                values.put("tag", tag);
                values.put("date", date);
                database.insert("browsing_history_news", null, values);
                database.close();
            }
        }

        @JavascriptInterface
        public void setPicInfo(String pics) {
            // Splits a pipe-separated list, e.g. "a.jpg|b.jpg" into two entries. An empty value or
            // the literal two-quote string keeps the previous list, and split drops trailing empty
            // items.
            if (AppUtils.isNotEmpty(pics) && !pics.equals("\"\"")) {
                picList = new ArrayList<>();
                String[] parts = pics.split("\\|");
                int length = parts.length;
                for (int index = 0; index < length; index++) {
                    HashMap<String, String> map = new HashMap<>();
                    String pic = parts[index];
                    map.put("miaoshu", "");
                    map.put("pic", pic);
                    picList.add(map);
                }
            }
        }

        @JavascriptInterface
        public void setShareInfo(String title, String image, String desc, String newsCatId, String catName, String url) {
            if (destroyed) {
                return;
            }
            shareTitle = title;
            shareDesc = desc;
            String imageUrl = AppUtils.isEmpty(image) || image.equals("\"\"") ? "" : image;
            shareImage = imageUrl;
            catId = newsCatId;
            if (AppUtils.isEmpty(categoryId)) {
                categoryId = newsCatId;
            }
            shareUrl = url;
            InfoDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // popupButton was hidden by initViews, so the operate menu appears only after
                    // the page has supplied share data.
                    popupButton.setVisibility(View.VISIBLE);
                    if (AppUtils.isEmpty(InfoDetail.this.catName)) {
                        titleText.setText(catName);
                        titleText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void showNext(String nextParam) {
            InfoDetail.this.finish();
            Intent intent = new Intent();
            intent.setClass(InfoDetail.this, InfoDetail.class);
            intent.putExtra("infoId", infoId);
            intent.putExtra("catName", catName);
            intent.putExtra("catId", categoryId);
            intent.putExtra("type", type);
            intent.putExtra("next", nextParam);
            InfoDetail.this.startActivity(intent);
        }

        @JavascriptInterface
        public void showPre(String nextParam) {
            InfoDetail.this.finish();
            Intent intent = new Intent();
            intent.setClass(InfoDetail.this, InfoDetail.class);
            intent.putExtra("infoId", infoId);
            intent.putExtra("catName", catName);
            intent.putExtra("catId", categoryId);
            intent.putExtra("type", type);
            intent.putExtra("next", nextParam);
            InfoDetail.this.startActivity(intent);
        }

        @JavascriptInterface
        public void showSourceWeb(String url) {
            if (AppUtils.isNotEmpty(url)) {
                InfoDetail.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }
        }

        @JavascriptInterface
        public void skipToPersonOrYp(String s, String category, String subCategory) {
            if (s.equals("c_person")) {
                FilterState.reset();
                FilterState.categoryId = category;
                FilterState.categoryName = subCategory;
                Intent intent = new Intent();
                intent.setClass(InfoDetail.this, PersonList.class);
                intent.putExtra("from", "tab_home");
                InfoDetail.this.startActivity(intent);
            } else {
                FilterState.reset();
                FilterState.categoryId = category;
                FilterState.categoryName = subCategory;
                Intent intent = new Intent();
                intent.setClass(InfoDetail.this, YellowpageList.class);
                intent.putExtra("from", "tab_home");
                InfoDetail.this.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void clickShare_dianzan() {
            InfoDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    if (isPraised(infoId)) {
                        InfoDetail.this.showToast("\u60a8\u5df2\u8d5e\u8fc7!");
                        InfoDetail.this.onPraiseSuccess();
                    } else {
                        InfoDetail.this.submitPraise(infoId, "1");
                    }
                }
            });
        }

        @JavascriptInterface
        public void clickShare_friend(String s, String s1, String s2, String s3) {
            InfoDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InfoDetail.this.share(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
            });
        }

        @JavascriptInterface
        public void clickShare_qq(String s, String s1, String s2, String s3) {
            InfoDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InfoDetail.this.share(SHARE_MEDIA.QQ);
                }
            });
        }

        @JavascriptInterface
        public void clickShare_weixin(String s, String s1, String s2, String s3) {
            InfoDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InfoDetail.this.share(SHARE_MEDIA.WEIXIN);
                }
            });
        }

        @JavascriptInterface
        public void clickShowMore(String newsCatId) {
            AppUtils.openNewsList(InfoDetail.this, newsCatId);
        }

        @JavascriptInterface
        public void setUrl(String url) {
            InfoDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    titleText.setText("\u8be6\u60c5");
                    titleText.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                }
            });
        }

        @JavascriptInterface
        public void showClosePop(String id) {
            InfoDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InfoDetail.this.showClosePopup(headerLayout, id);
                }
            });
        }

        @JavascriptInterface
        public void showError(String error) {
            InfoDetail.this.showToast(error);
        }

        @JavascriptInterface
        public void skipToChoujiang() {
            InfoDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InfoDetail.this.startActivity(new Intent(InfoDetail.this, ForumGiftCenter.class)
                            .putExtra("type", "\u62bd\u5956"));
                }
            });
        }

        @JavascriptInterface
        public void skipToForumList(String fid) {
            InfoDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InfoDetail.this.startActivity(new Intent(InfoDetail.this, ForumList.class).putExtra("fid", fid)
                            .setFlags(67108864));
                }
            });
        }
    }
}

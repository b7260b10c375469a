package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.config.MyApplication;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.selmevia.www.wxapi.WXPayEntryActivity;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.view.x5WebView.X5WebView;

import callback.ResultCallback;

import app.common.FilterState;

import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.FilterOptions2;
import app.config2.ForumQuotaManager;
import app.config2.YellowPageData;

import app.dialog.AdPopupDialog;
import app.dialog.ConfirmDialog;
import app.dialog.TipsDialog;

import model.ActivityHelper;
import app.model.MapAppInfo;
import app.model.PayResult;
import app.model.PlaceInfo;
import app.model.ProfileRecord;

import app.permission.PermissionHelper;

import app.popup.PostPersonPopup;
import app.popup.SharePopup;
import app.popup.SharePopupWindow;
import app.popup.TelPopup;

import in.srain.cube.views.ptr.PtrHandler;

import restore.ActivityRestoreHelper;

import app.util.AppInfo;
import util.AppUtils;
import app.util.FileSizeFormatter;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PicturePicker;
import app.util.PrefsStore;
import app.util.ToastUtil;
import app.util.UpdateChecker;
import app.util.WebViewManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuantiAct extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the latest instance, set in onCreate and in every onResume that runs fully.
     * onDestroy clears it only while it still points at the instance being destroyed, so
     * destroying an older page does not wipe a newer page's reference.
     */
    public static ZhuantiAct sInstance;
    /**
     * Set to the application context each time showShareDialog runs; nothing else in this class
     * assigns it.
     */
    public Context appContext;
    /**
     * Full address that loadPage last passed to loadUrl: initialUrl plus the app's query
     * parameters. refreshPage prints it before reloading.
     */
    public String currentUrl = "";
    /**
     * Raw "url" extra from the starting intent. loadPage rebuilds currentUrl from this value on
     * every load, so appended parameters do not pile up across reloads.
     */
    public String initialUrl = "";
    /**
     * Set to true only by showShareDialog; showSharePoster updates the other share fields but
     * leaves this flag alone.
     */
    public boolean shareFlag = false;
    /**
     * shareTitle, shareContent, shareUrl and sharePic hold the last values given to
     * showShareDialog or showSharePoster. The ll_share click reopens the share popup with exactly
     * these values, so they must be set before that button is useful.
     */
    public String shareTitle = "";
    public String shareContent = "";
    public String shareUrl = "";
    public String sharePic = "";
    public PrefsStore prefs;
    /**
     * When non-empty, replaces the title of the very first page received (while pageTitles is
     * still empty). Titles of later pages are shown as the page reports them.
     */
    public String defaultTitle = "";
    public IWXAPI wxApi;
    /**
     * Maps a 16-character MD5 of a page URL to the title shown for it. onReceivedTitle fills it
     * and onPageStarted reads it, so returning to a page restores its title before the new title
     * event arrives.
     */
    public Map<String, String> pageTitles = new HashMap();
    /**
     * True from a load error until the next page start. While it is set, onReceivedTitle ignores
     * titles so an error page's title is neither shown nor cached.
     */
    public boolean receivedError = false;
    /**
     * URL of the page currently loading. It is the key under which onReceivedTitle stores the
     * title, and it is emptied on a load error.
     */
    public String lastPageUrl = "";
    /**
     * Created lazily in onPageStarted. onReceivedTitle uses it without a null check, so a title
     * event must not arrive before the first page start.
     */
    public Md5Hasher urlHasher = null;
    /**
     * Pull-to-refresh container around the web page. It starts disabled in initViews; pageHandler
     * disables it while a page loads and enables it again when loading finishes.
     */
    public PtrClassicFrameLayout refreshFrame;
    public TextView titleView;
    public RelativeLayout btnLeft;
    public X5WebView webView;
    public RelativeLayout btnRight;
    /**
     * Page-controlled switch for pull-to-refresh, set by JsBridge.dropdownRefresh. loadPage sets
     * it back to true on every load, so a page that wants refresh off must call
     * dropdownRefresh("0") again after each reload.
     */
    public boolean canRefresh = true;
    /**
     * Page-controlled switch read by onKeyDown. When false the back key is swallowed and the
     * activity stays open; toback and the header buttons still close it.
     */
    public boolean backEnabled = true;
    public FrameLayout frameLayout;
    /**
     * OK_RESULT and ERROR_RESULT are the two fixed strings passed to the page's noticepay function
     * by the pay handlers and notify methods.
     */
    public static String OK_RESULT = "ok";
    public static String ERROR_RESULT = "error";
    /**
     * Native title bar. It is hidden in initViews and shown only when the page calls
     * JsBridge.showHeader with "1".
     */
    public LinearLayout headerLayout;
    public ImageView leftImage;
    public TextView rightText;
    public LinearLayout headerBg;
    /**
     * When set, it receives forwarded runtime-permission results in onRequestPermissionsResult;
     * onCreate also hands it to UpdateChecker.
     */
    public PermissionHelper permissionHelper;
    public SharePopupWindow shareTask;
    /**
     * Helper that owns WebView settings, the page and chrome clients and activity-result
     * forwarding. onCreate creates it before setContentView because initViews calls
     * configureSettings and the bind methods on it.
     */
    public WebViewManager webHelper;
    /**
     * Runs page-load UI changes on the main thread for the page listener set up in initViews.
     * Message 1 is sent at page start and message 2 at page finish.
     */
    public Handler pageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after onDestroy are dropped, so views are not touched on a
            // torn-down activity.
            if (!ZhuantiAct.this.destroyed) {
                switch (msg.what) {
                    // Page start: block pull-to-refresh so a pull during loading cannot trigger a
                    // second load, and show the progress dialog.
                    case 1:
                        ZhuantiAct.this.refreshFrame.setEnabled(false);
                        ZhuantiAct.this.showProgressDialog();
                        break;
                    // Page finish: allow pull-to-refresh again, close any running refresh
                    // animation and hide the progress dialog. JsBridge.closeLoading can hide the
                    // dialog earlier.
                    case 2:
                        ZhuantiAct.this.refreshFrame.setEnabled(true);
                        ZhuantiAct.this.refreshFrame.refreshComplete();
                        ZhuantiAct.this.dismissProgressDialog();
                }
            }

        }
    };
    /**
     * True while ensureLoginAndReview waits for autoLogin. Every handler branch clears it, and a
     * second call made meanwhile returns without doing anything.
     */
    public boolean loginRequesting = false;
    /**
     * True while a review check request, or the re-login it triggers, is pending. It blocks both
     * ensureLoginAndReview and submitReview from starting a second one.
     */
    public boolean submittingReview = false;
    /**
     * Set in onDestroy. Handlers and callbacks that may arrive later check it before touching
     * views or starting screens.
     */
    public boolean destroyed = false;
    /**
     * One guard shared by openPostShop, openBindingPage, openExchangePage, openUserPage,
     * openShopReview and openGiftCenterTab. While any one of their autoLogin calls is pending, a
     * call to any of the others returns without effect.
     */
    public boolean busy = false;
    /**
     * Session id last applied to the page. onResume compares it with the stored "userSessionID" to
     * decide whether the page must be reloaded with new credentials.
     */
    public String sessionId = "";
    /**
     * Makes the first onResume after onCreate skip the reload and backnotice call, because
     * onCreate has just loaded the page.
     */
    public boolean firstResume = true;
    /**
     * Filled by queryMapApps, which clears it first and adds at most one entry, for Google Maps.
     */
    public List<MapAppInfo> mapApps = new ArrayList();
    /**
     * Message code used both by makepay when it posts the Alipay result and by payHandler when it
     * reads it.
     */
    public static final int WHAT_PAY = 1;
    /**
     * Receives the Alipay result map on the main thread and reports it to the page's noticepay
     * function. Only resultStatus "9000" counts as OK; any other status, including a missing one,
     * is reported as ERROR_RESULT.
     */
    public Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The raw result map is wrapped so its status field can be read by name.
                PayResult payResult = new PayResult((Map)msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (ZhuantiAct.this.webView != null) {
                        ZhuantiAct.this.webView.loadUrl("javascript:noticepay('" + ZhuantiAct.OK_RESULT + "')");
                    }
                } else if (ZhuantiAct.this.webView != null) {
                    ZhuantiAct.this.webView.loadUrl("javascript:noticepay('" + ZhuantiAct.ERROR_RESULT + "')");
                }

            }
        }
    };
    /**
     * Guards startStripePay so a double tap cannot create two orders. Every request outcome clears
     * it, as does a JSON parse failure.
     */
    public boolean payInProgress;
    public UMShareAPI shareApi = null;
    /**
     * True from the start of a QQ or WeChat authorization until bind or unbind finishes. While it
     * is set, startThirdPartyLogin and unbindThirdParty only show a wait toast.
     */
    public boolean bindingInProgress = false;
    /**
     * Callback for every share started by doShare. Whether the share succeeds, fails or is
     * cancelled, it dismisses the loading dialog that doShare showed.
     */
    public UMShareListener shareListener = new UMShareListener() {
        public void onStart(SHARE_MEDIA shareMedia) {
        }

        public void onResult(SHARE_MEDIA platform) {
            // For SMS and email no success toast is shown; for other platforms a success toast is
            // shown.
            if (platform != SHARE_MEDIA.SMS && platform != SHARE_MEDIA.EMAIL) {
                ToastUtil.show(ZhuantiAct.this, "分享成功啦");
            }

            ZhuantiAct.this.dismissLoading();
        }

        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.show(ZhuantiAct.this, "分享失败啦");
            ZhuantiAct.this.dismissLoading();
        }

        public void onCancel(SHARE_MEDIA platform) {
            ZhuantiAct.this.dismissLoading();
        }
    };
    /**
     * Created at the end of onCreate; JsBridge.checkUpdate calls startUpdateCheck on it.
     */
    public UpdateChecker updateChecker;
    /**
     * Popup toggled by handleMenuAction for function ids "1" to "5"; created in onCreate after the
     * page load starts.
     */
    public PostPersonPopup featureHelper;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity returns here, so views, prefs, webHelper and the page are never set
        // up. onResume and onDestroy skip most of their work when savedState is set.
        if (savedInstanceState != null) {
            return;
        }
        this.getWindow().setFormat(-3);
        // webHelper must exist before initViews runs, since initViews configures the WebView
        // through it.
        this.webHelper = new WebViewManager<>(this);
        this.webHelper.dispatchEvent("9", "1");
        this.setContentView(R.layout.act_zhuanti_detail);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        // Status-bar settings travel to initImmersionBar in an ActivityHelper.
        // JsBridge.setStatusColor later uses the same route with page-chosen colors.
        ActivityHelper ImmersionHelper = new ActivityHelper();
        ImmersionHelper.setActivity(this);
        this.initImmersionBar(ImmersionHelper);
        // keyboardEnable(true) has ImmersionBar handle layout changes when the soft keyboard
        // opens, so inputs on the page stay reachable.
        ImmersionBar.with(this).keyboardEnable(true).init();
        // Registers this page with the application. finish removes it again, and
        // JsBridge.closeWebview asks the application to close such pages.
        MyApplication.getInstance().addActivity(this);
        // initViews must run before loadPage because loadPage calls webView.loadUrl and the
        // JavaScript bridge must already be attached when the page starts.
        this.initViews();
        this.initialUrl = this.getIntent().getStringExtra("url");
        // Without a url there is nothing to show, so the activity shows an error toast and closes
        // before anything else is initialized.
        if (AppUtils.isBlank(this.initialUrl)) {
            this.showToast("页面错误!");
            this.finish();
            return;
        }
        // Set only after the url check, so a page that closes at once never becomes the static
        // instance.
        sInstance = this;
        this.prefs = new PrefsStore(this);
        this.shareApi = UMShareAPI.get(this);
        // Snapshot of the session at creation; onResume compares later values against it.
        this.sessionId = this.prefs.get("userSessionID");
        // A transparent WebView background lets the layout show through while the page loads.
        this.webView.setBackgroundColor(0);
        this.loadPage();
        // These helpers are created after loadPage starts the load; JsBridge calls that need them
        // rely on onCreate having finished first.
        this.featureHelper = new PostPersonPopup(this);
        this.updateChecker = new UpdateChecker(this.permissionHelper, this, false);
    }

    /**
     * Starts a card payment. It parses the page's JSON, requests a client secret from the server's
     * Stripe endpoint and opens StripePayZhuanti with it. When isLoggedIn() is false only
     * showNoNetworkTip runs. While payInProgress is set, repeat calls do nothing.
     */
    public final void startStripePay(String jsonString) {
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
        } else if (!this.payInProgress) {
            this.payInProgress = true;
            this.showLoading2("加载中...");

            try {
                // The page must send "amount" and "order_no" as JSON strings. A missing key throws
                // JSONException, handled at the bottom of this method, which clears the loading
                // dialog and the flag.
                JSONObject paramsJSON = new JSONObject(jsonString);
                String price = paramsJSON.getString("amount");
                String orderno = paramsJSON.getString("order_no");
                String vTag = this.prefs.get("appVersion_big");
                String buildName = (new AppInfo()).getBuild(this);
                // Worked example: amount "12.50" and order_no "A1" give a URL ending in
                // price=12.50&orderno=A1&os=android&bigV=<stored big version>&build=<build name>.
                // Then &orderaction=order and the user parameters are appended.
                String globalPrefix = ApiConstants.rootUrl + "pay/stripe/index.php?price=" + price + "&orderno=" + orderno + "&os=android&bigV=" + vTag + "&build=" + buildName;
                globalPrefix = globalPrefix + "&orderaction=order";
                globalPrefix = AppUtils.appendUserParams(globalPrefix);
                // No form body is sent; every value travels in the URL query.
                HttpHelper.postToUrl(this, globalPrefix, (Map)null, 0, new ResultCallback() {
                    public void handleOkResult(JSONObject jsonObject) {
                        // Each of the four outcomes first dismisses the loading dialog and clears
                        // payInProgress, so the user can retry after any result.
                        ZhuantiAct.this.dismissLoading();
                        ZhuantiAct.this.payInProgress = false;

                        try {
                            // A successful response without "clientSecret" falls into the catch
                            // and shows the exception text instead of opening the payment screen.
                            String clientSecret = jsonObject.getString("clientSecret");
                            ZhuantiAct.this.startActivity((new Intent(ZhuantiAct.this, StripePayZhuanti.class)).putExtra("secret", clientSecret));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ZhuantiAct.this.showToast(e.toString());
                        }

                    }

                    public void handleTimeOut() {
                        ZhuantiAct.this.dismissLoading();
                        ZhuantiAct.this.payInProgress = false;
                        ZhuantiAct.this.showToast("请求超时，请检查网络后再试");
                    }

                    public void handleErrorStr(String errorStr) {
                        ZhuantiAct.this.dismissLoading();
                        ZhuantiAct.this.payInProgress = false;
                        ZhuantiAct.this.showToast(errorStr);
                    }

                    public void handleUnknowResult(String unknowResult) {
                        ZhuantiAct.this.dismissLoading();
                        ZhuantiAct.this.payInProgress = false;
                        ZhuantiAct.this.showToast(unknowResult);
                    }
                });
            } catch (JSONException e) {
                this.dismissLoading();
                e.printStackTrace();
                this.payInProgress = false;
                this.showToast(e.toString());
            }

        }
    }

    /**
     * Builds the page URL and loads it. If a uid and auto-login key are stored but no session is,
     * it first runs autoLogin. On success it calls itself again, and that second call finds a
     * session and loads. With no stored uid the page loads with an empty sessionid parameter. If
     * isLoggedIn() is false it only shows showNoNetworkTip.
     */
    public final void loadPage() {
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
        } else {
            // All three conditions must hold for a silent re-login: uid present, auto-login key
            // present and session blank. Otherwise it goes straight to building the URL.
            if (!this.prefs.get("uid").equals("") && !this.prefs.get("loginautokey").equals("") && AppUtils.isBlank(this.prefs.get("userSessionID"))) {
                AppUtils.autoLogin(this, new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 0:
                                String errorStr = msg.getData().getString("errorStr");
                                ZhuantiAct.this.showToast(errorStr);
                                break;
                            case 1:
                                ZhuantiAct.this.showToast("请求超时，请检查网络后重试");
                                break;
                            // Success: remember the new session so onResume does not reload again,
                            // then rerun loadPage to build the URL with it.
                            case 2:
                                ZhuantiAct.this.sessionId = ZhuantiAct.this.prefs.get("userSessionID");
                                ZhuantiAct.this.loadPage();
                                break;
                            case 3:
                                String errorStr2 = msg.getData().getString("errorStr");
                                ZhuantiAct.this.showToast(errorStr2);
                        }

                    }
                }, false);
                // The page is not loaded now; it loads only from the success branch above. A
                // timeout or error leaves the WebView as it was.
                return;
            }

            String CurrentLongitude = this.prefs.get("lastLocationLongitude");
            String CurrentLatitude = this.prefs.get("lastLocationLatitude");
            String vTag = this.prefs.get("appVersion_big");
            String buildName = (new AppInfo()).getBuild(this);
            if (this.initialUrl.indexOf("?") != -1) {
                this.currentUrl = this.initialUrl + "&";
            } else {
                this.currentUrl = this.initialUrl + "?";
            }

            // Longitude and latitude are the last stored location strings and may be empty. The
            // session comes fresh from prefs, not from the sessionId field.
            this.currentUrl = this.currentUrl + "fromapp=1&os=android&build=" + buildName + "&longitude=" + CurrentLongitude + "&latitude=" + CurrentLatitude + "&bigV=" + vTag + "&sessionid=" + this.prefs.get("userSessionID");
            this.currentUrl = AppUtils.appendUserParamsUrl(this.currentUrl);
            // Set before loadUrl so the first title event is stored under this exact URL's hash.
            this.lastPageUrl = this.currentUrl;
            this.webView.loadUrl(this.currentUrl);
            // Each load re-enables pull-to-refresh, overriding an earlier dropdownRefresh("0")
            // from the page.
            this.canRefresh = true;
        }

    }

    /**
     * Logs the user out: it sends a logout request whose outcome is ignored, removes the push
     * alias, clears the stored login data and revokes QQ and WeChat OAuth on the device. Local
     * data is cleared at once without waiting for the server.
     */
    public final void logout3() {
        // The server receives the current session and uid, which must be read here before the
        // prefs below are blanked.
        HashMap<String, String> params = new HashMap();
        params.put("os", "android");
        params.put("bigV", this.prefs.get("appVersion_big"));
        params.put("sessionid", this.prefs.get("userSessionID"));
        params.put("uid", this.prefs.get("uid"));
        params.put("controlAction", "public/loginout");
        HttpHelper.postDefault(this, params, 0, new ResultCallback() {
            public void handleOkResult(JSONObject jsonObject) {
            }

            public void handleTimeOut() {
            }

            public void handleErrorStr(String errorStr) {
            }

            public void handleUnknowResult(String unknowResult) {
            }
        });
        // The push alias is removed with the uid read before it is cleared two lines later;
        // reversing these steps would pass an empty uid.
        this.unbindPushAlias(this.prefs.get("uid"));
        this.prefs.put("userSessionID", "");
        this.prefs.put("loginautokey", "");
        this.prefs.put("uid", "");
        this.prefs.put("user_name", "");
        this.prefs.put("logintype", "");
        this.prefs.put("user_other_avatar", "");
        this.prefs.put("can_look_news", "");
        this.prefs.put("groupid", "");
        this.prefs.put("avatar_url", "");
        this.prefs.put("last_time_forum_noti_num", "");
        this.prefs.put("forum_noti_num_str", "");
        // Other screens' static instances are reset only when they exist, so their next load shows
        // the logged-out state.
        if (TabMine.instance != null) {
            TabMine.instance.localAvatarPath = "";
        }

        if (MyMsg_New.instance != null) {
            MyMsg_New.instance.lastLoadTime = 0L;
        }

        this.revokeOauth();
    }

    /**
     * Shares title, content, url and pic to one platform through UMShareAPI. QQ and WeChat shares
     * first check that the app is installed. pic must not be null, because it is compared with
     * equals; an empty pic falls back to the app icon path. With a non-blank title, a link card or
     * text is sent; with a blank title, only the image is sent.
     */
    public final void doShare(SHARE_MEDIA platform, final String title, final String content, final String url, final String pic) {
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
        } else {
            boolean judge = false;
            // Both WeChat chat and WeChat moments need the WeChat client, so both check
            // SHARE_MEDIA.WEIXIN.
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                judge = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN);
                if (!judge) {
                    ToastUtil.show(this, "请安装微信客户端");
                    return;
                }
            }

            if (platform == SHARE_MEDIA.QQ) {
                judge = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ);
                if (!judge) {
                    ToastUtil.show(this, "请安装QQ客户端");
                    return;
                }
            }

            // The loading dialog shown here is dismissed by shareListener when the share
            // completes, fails or is cancelled.
            this.showLoading2("分享中...");
            UMImage image;
            if (!pic.equals("")) {
                image = new UMImage(this, pic);
            } else {
                image = new UMImage(this, ApiConstants.appIconPath);
            }

            // QUALITY compression is applied to the image before it is attached to the share.
            image.compressStyle = UMImage.CompressStyle.QUALITY;
            ShareAction shareAction = new ShareAction(this);
            shareAction.withMedia(image);
            if (AppUtils.isNotBlank(title)) {
                UMWeb web = new UMWeb(url);
                web.setThumb(image);
                if (platform == SHARE_MEDIA.SMS) {
                    shareAction.setPlatform(platform).setCallback(this.shareListener).withText(title + " " + url).withMedia(image).share();
                } else if (platform == SHARE_MEDIA.EMAIL) {
                    shareAction.setPlatform(platform).setCallback(this.shareListener).withText("网址：" + url + "<br /><br />" + content).withMedia(image).share();
                } else {
                    // All other platforms get a link card with title, description and the image as
                    // thumbnail.
                    web.setTitle(title);
                    web.setDescription(content);
                    shareAction.setPlatform(platform).setCallback(this.shareListener).withMedia(web).share();
                }
            } else {
                // Image-only share: the thumbnail uses the same source as the main image.
                if (!pic.equals("")) {
                    image.setThumb(new UMImage(this, pic));
                } else {
                    image.setThumb(new UMImage(this, ApiConstants.appIconPath));
                }

                shareAction.setPlatform(platform).setCallback(this.shareListener).share();
            }
        }

    }

    /**
     * Entry point for the page's review button. Without a stored uid or auto-login key it opens
     * LoginAct. Otherwise it refreshes the session with autoLogin and then calls submitReview with
     * the same params. It returns without effect while a login or review request is already
     * pending.
     */
    public final void ensureLoginAndReview(final String[] params) {
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
        } else if (!this.loginRequesting) {
            if (!this.submittingReview) {
                if (this.prefs.get("uid").equals("") || this.prefs.get("loginautokey").equals("")) {
                    this.startActivity(new Intent(this, LoginAct.class));
                    return;
                }

                // Set before the asynchronous call and cleared in every handler branch, so a
                // repeat tap is ignored until a result arrives.
                this.loginRequesting = true;
                AppUtils.autoLogin(this, new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (!ZhuantiAct.this.destroyed) {
                            switch (msg.what) {
                                case 0:
                                    String errorStr = msg.getData().getString("errorStr");
                                    ZhuantiAct.this.showToast(errorStr);
                                    ZhuantiAct.this.loginRequesting = false;
                                    break;
                                case 1:
                                    ZhuantiAct.this.showToast("请求超时，请检查网络后重试");
                                    ZhuantiAct.this.loginRequesting = false;
                                    break;
                                // Success keeps the refreshed session in sessionId so onResume
                                // does not reload the page needlessly.
                                case 2:
                                    ZhuantiAct.this.loginRequesting = false;
                                    ZhuantiAct.this.sessionId = ZhuantiAct.this.prefs.get("userSessionID");
                                    if (ZhuantiAct.this.destroyed) {
                                        return;
                                    }

                                    // params is passed through as given; its length (3 or 5)
                                    // decides which fields submitReview fills.
                                    ZhuantiAct.this.submitReview(params);
                                    break;
                                case 3:
                                    String errorStr2 = msg.getData().getString("errorStr");
                                    ZhuantiAct.this.showToast(errorStr2);
                                    ZhuantiAct.this.loginRequesting = false;
                            }

                        }
                    }
                });
            }
        }
    }

    /**
     * Opens PostShopActivity with an unpublished PlaceInfo and an empty picture list. Without a
     * stored uid or auto-login key the screen opens immediately. With them, autoLogin runs first
     * and the screen opens only on success. When isLoggedIn() is false or busy is set, nothing
     * opens.
     */
    public final void openPostShop() {
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
        } else if (!this.busy) {
            if (this.prefs.get("uid").equals("") || this.prefs.get("loginautokey").equals("")) {
                Intent intent = new Intent();
                intent.setClass(this, PostShopActivity.class);
                PlaceInfo placeInfo = new PlaceInfo();
                placeInfo.setPublished(false);
                intent.putExtra("publishBean", placeInfo);
                intent.putExtra("picList", new ArrayList());
                this.startActivity(intent);
                return;
            }

            this.busy = true;
            AppUtils.autoLogin(this, new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // After onDestroy the message is dropped without clearing busy, which no
                    // longer matters for a destroyed page.
                    if (ZhuantiAct.this.destroyed) {
                        return;
                    }
                    switch (msg.what) {
                        case 0:
                            String errorStr = msg.getData().getString("errorStr");
                            ZhuantiAct.this.showToast(errorStr);
                            ZhuantiAct.this.busy = false;
                            break;
                        case 1:
                            ZhuantiAct.this.showToast("请求超时，请检查网络后重试");
                            ZhuantiAct.this.busy = false;
                            break;
                        case 2:
                            ZhuantiAct.this.busy = false;
                            if (ZhuantiAct.this.destroyed) {
                                return;
                            }

                            Intent intent = new Intent();
                            intent.setClass(ZhuantiAct.this, PostShopActivity.class);
                            PlaceInfo placeInfo = new PlaceInfo();
                            placeInfo.setPublished(false);
                            intent.putExtra("publishBean", placeInfo);
                            intent.putExtra("picList", new ArrayList());
                            ZhuantiAct.this.startActivity(intent);
                            break;
                        case 3:
                            String errorStr2 = msg.getData().getString("errorStr");
                            ZhuantiAct.this.showToast(errorStr2);
                            ZhuantiAct.this.busy = false;
                    }

                }
            });
        }
    }

    /**
     * Sends the third-party account to the server to bind it to the current session. It is called
     * from startThirdPartyLogin with "qqkey" or "weixinkey", the platform unionid and the display
     * name. On success the page's bindQQ_Weixin_Success is called; every outcome clears
     * bindingInProgress.
     */
    public final void bindThirdParty(final String thirdPartyType, final String id, final String name) {
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
            // startThirdPartyLogin has already shown a loading dialog and set the flag, so this
            // branch must undo both.
            this.dismissLoading();
            this.bindingInProgress = false;
        } else {
            this.bindingInProgress = true;
            this.showLoading2("正在绑定...");
            HashMap<String, String> params = new HashMap();
            params.put("openid", id);
            params.put("logintype", thirdPartyType);
            params.put("username", name);
            // nickname is the value startThirdPartyLogin stored just before calling here, so it
            // normally equals name.
            params.put("nickname", this.prefs.get("user_nick_name"));
            params.put("controlAction", "public/openLoginBindUser");
            params.put("sessionid", this.prefs.get("userSessionID"));
            System.out.println("print info 绑定 username =" + name + ",nickname=" + this.prefs.get("user_nick_name"));
            HttpHelper.postDefault(this, params, 0, new ResultCallback() {
                public void handleTimeOut() {
                    ZhuantiAct.this.dismissLoading();
                    ZhuantiAct.this.bindingInProgress = false;
                    ZhuantiAct.this.showToast("请求超时，请检查网络后再试");
                }

                public void handleOkResult(JSONObject jsonObject) {
                    // A response arriving after onDestroy leaves the flag and dialog alone and
                    // makes no page call.
                    if (!ZhuantiAct.this.destroyed) {
                        ZhuantiAct.this.dismissLoading();
                        ZhuantiAct.this.bindingInProgress = false;
                        if (ZhuantiAct.this.webView != null) {
                            // JSONObject.quote turns the name into an escaped JavaScript string
                            // literal; for example, the name O'Neil is sent as "O'Neil" in double
                            // quotes. The type is inserted between single quotes unchanged.
                            ZhuantiAct.this.webView.loadUrl("javascript:bindQQ_Weixin_Success('" + thirdPartyType + "'," + JSONObject.quote(name) + ")");
                        }

                    }
                }
                public void handleErrorStr(String errorStr) {
                    ZhuantiAct.this.dismissLoading();
                    ZhuantiAct.this.bindingInProgress = false;
                    ZhuantiAct.this.showToast(errorStr);
                }

                public void handleUnknowResult(String unknowResult) {
                    ZhuantiAct.this.dismissLoading();
                    ZhuantiAct.this.bindingInProgress = false;
                    ZhuantiAct.this.showToast(unknowResult);
                }
            });
        }
    }

    /**
     * Asks the push service to remove the alias for uid under the app's fixed alias type. The
     * result is only printed; nothing waits for it.
     */
    public final void unbindPushAlias(String uid) {
        PushAgent.getInstance(this).deleteAlias(uid, "selmevia", new UTrack.ICallBack() {
            public void onMessage(boolean success, String message) {
                System.out.println("print info deleteAlias:" + success);
            }
        });
    }

    /**
     * Applies page-chosen header colors and back icon. Colors arrive as hex without the leading
     * '#', for example "FF8800" becomes "#FF8800". An invalid color makes Color.parseColor throw
     * IllegalArgumentException. Blank arguments leave that part of the header as it is.
     */
    public final void applyHeaderStyle(String bgColor, String textColor, String backButton) {
        if (AppUtils.isNotBlank(bgColor)) {
            this.headerBg.setBackgroundColor(Color.parseColor("#" + bgColor));
        }

        // The title and the right-hand "关闭" text share one text color.
        if (AppUtils.isNotBlank(textColor)) {
            this.titleView.setTextColor(Color.parseColor("#" + textColor));
            this.rightText.setTextColor(Color.parseColor("#" + textColor));
        }

        // Only "black", "blue", "white" and "yellow" change the back icon; any other value keeps
        // the current one.
        if (AppUtils.isNotBlank(backButton)) {
            if (backButton.equals("black")) {
                this.leftImage.setBackgroundResource(R.drawable.zhuanti_back_icon_black);
            } else if (backButton.equals("blue")) {
                this.leftImage.setBackgroundResource(R.drawable.zhuanti_back_icon_blue);
            } else if (backButton.equals("white")) {
                this.leftImage.setBackgroundResource(R.drawable.zhuanti_back_icon_white);
            } else if (backButton.equals("yellow")) {
                this.leftImage.setBackgroundResource(R.drawable.zhuanti_back_icon_yellow);
            }
        }

    }

    /**
     * Opens BindingAct after a fresh autoLogin; without a stored uid or auto-login key it opens
     * LoginAct instead. busy is cleared at the top of the handler, so every result frees the
     * guard.
     */
    public final void openBindingPage() {
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
        } else if (!this.busy) {
            if (this.prefs.get("uid").equals("") || this.prefs.get("loginautokey").equals("")) {
                this.startActivity(new Intent(this, LoginAct.class));
                return;
            }

            this.busy = true;
            AppUtils.autoLogin(this, new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    ZhuantiAct.this.busy = false;
                    switch (msg.what) {
                        case 0:
                            String errorStr = msg.getData().getString("errorStr");
                            ZhuantiAct.this.showToast(errorStr);
                            break;
                        case 1:
                            ZhuantiAct.this.showToast("请求超时，请检查网络后重试");
                            break;
                        case 2:
                            ZhuantiAct.this.startActivity(new Intent(ZhuantiAct.this, BindingAct.class));
                            break;
                        case 3:
                            String errorStr2 = msg.getData().getString("errorStr");
                            ZhuantiAct.this.showToast(errorStr2);
                    }

                }
            });
        }
    }

    /**
     * Opens ExchangeJifenAct_Jifen; the only precondition is isLoggedIn().
     */
    public final void openJifenExchange() {
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
        } else {
            this.startActivity(new Intent(this, ExchangeJifenAct_Jifen.class));
        }

    }

    /**
     * Opens ExchangeJifenAct; the only precondition is isLoggedIn().
     */
    public final void openExchangeJifen() {
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
        } else {
            this.startActivity(new Intent(this, ExchangeJifenAct.class));
        }

    }

    /**
     * Opens the exchange web page in a new ZhuantiAct after a fresh autoLogin. Three JsBridge
     * methods lead here. Without a stored uid or auto-login key it opens LoginAct.
     */
    public final void openExchangePage() {
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
        } else if (!this.busy) {
            if (this.prefs.get("uid").equals("") || this.prefs.get("loginautokey").equals("")) {
                this.startActivity(new Intent(this, LoginAct.class));
                return;
            }

            this.busy = true;
            AppUtils.autoLogin(this, new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (ZhuantiAct.this.destroyed) {
                        return;
                    }
                    switch (msg.what) {
                        case 0:
                            String errorStr = msg.getData().getString("errorStr");
                            ZhuantiAct.this.showToast(errorStr);
                            ZhuantiAct.this.busy = false;
                            break;
                        case 1:
                            ZhuantiAct.this.showToast("请求超时，请检查网络后重试");
                            ZhuantiAct.this.busy = false;
                            break;
                        case 2:
                            ZhuantiAct.this.busy = false;
                            if (ZhuantiAct.this.destroyed) {
                                return;
                            }

                            // The URL is the "my" domain from AppUtils.getVppDomain followed by
                            // "m/exchange.html"; the new page then adds its own parameters in
                            // loadPage.
                            String exchangeUrl = AppUtils.getVppDomain(ZhuantiAct.this, "my") + "m/exchange.html";
                            ZhuantiAct.this.startActivity((new Intent(ZhuantiAct.this, ZhuantiAct.class)).putExtra("url", exchangeUrl));
                            break;
                        case 3:
                            String errorStr2 = msg.getData().getString("errorStr");
                            ZhuantiAct.this.showToast(errorStr2);
                            ZhuantiAct.this.busy = false;
                    }

                }
            });
        }
    }

    /**
     * Opens Google Maps searching for address, and acts only when packageName is Google Maps'
     * package.
     */
    public void openGoogleMaps(String address, String packageName, String mapType) {
        AppUtils.isBlank(mapType);

        if (packageName.equals("com.google.android.apps.maps")) {
            // The geo:0,0 form with q= makes Maps search for the text. For example, "48.85,2.35"
            // is encoded as 48.85%2C2.35.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
            Intent mapIntent = new Intent("android.intent.action.VIEW", gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            this.startActivity(mapIntent);
        }

    }

    /**
     * Routes a page's app link by type: "shop", "c_yp", "c_person", "forum" or "info"; any other
     * type does nothing. pageType "viewPage" opens a detail screen using pageId as the id. List
     * pages take pageId as "big#small" category ids and write the filter into the static
     * FilterState before starting the list screen.
     */
    public final void handleAppLink(String type, String pageType, String pageId) {
        int[] ids;
        if (type.equals("shop")) {
            if (pageType.equals("viewPage")) {
                Intent intent = new Intent(this, ShopDetailAct.class);
                intent.putExtra("sid", pageId);
                intent.putExtra("catid", "0");
                this.startActivity(intent);
            } else if (AppUtils.isNotBlank(pageId) && pageId.contains("#")) {
                String[] temp = pageId.split("#");
                if (temp != null && temp.length >= 2) {
                    String bigCid = temp[0];
                    String smallCid = temp[1];
                    // Five top categories with small id "0" open ShopListHome with a fixed type.
                    // For "16", "17", "130" and "142" the code preselects mainCategoryCodes
                    // entries 2 to 5 as statusCode and the same index as levelId.
                    if (bigCid.equals("1") && smallCid.equals("0")) {
                        FilterState.reset();
                        this.startActivity((new Intent(this, ShopListHome.class)).putExtra("type", "meishi"));
                    } else if (bigCid.equals("16") && smallCid.equals("0")) {
                        FilterState.reset();
                        FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
                        FilterState.levelId = 2;
                        FilterState.areaId = 0;
                        this.startActivity((new Intent(this, ShopListHome.class)).putExtra("type", "yule"));
                    } else if (bigCid.equals("17") && smallCid.equals("0")) {
                        FilterState.reset();
                        FilterState.statusCode = FilterOptions2.mainCategoryCodes[3];
                        FilterState.levelId = 3;
                        FilterState.areaId = 0;
                        this.startActivity((new Intent(this, ShopListHome.class)).putExtra("type", "gouwu"));
                    } else if (bigCid.equals("130") && smallCid.equals("0")) {
                        FilterState.reset();
                        FilterState.statusCode = FilterOptions2.mainCategoryCodes[4];
                        FilterState.levelId = 4;
                        FilterState.areaId = 0;
                        this.startActivity((new Intent(this, ShopListHome.class)).putExtra("type", "liren"));
                    } else if (bigCid.equals("142") && smallCid.equals("0")) {
                        FilterState.reset();
                        FilterState.statusCode = FilterOptions2.mainCategoryCodes[5];
                        FilterState.levelId = 5;
                        FilterState.areaId = 0;
                        this.startActivity((new Intent(this, ShopListHome.class)).putExtra("type", "jianshen"));
                    } else if (smallCid.equals("0")) {
                        FilterState.reset();
                        FilterState.statusCode = bigCid;
                        FilterState.sourceCode = smallCid;
                        FilterState.levelId = FilterOptions2.findMainCategoryIndex(bigCid);
                        FilterState.areaId = 0;
                        this.startActivity(new Intent(this, ShopList.class));
                    } else {
                        // A specific sub-category is looked up as a {main index, sub index} pair.
                        // For example, {2, 3} sets statusCode to mainCategoryCodes[2], sourceCode
                        // to codeGroups[2][3], levelId 2 and areaId 3.
                        ids = FilterOptions2.findCategoryPosition(smallCid);
                        if (ids == null) {
                            this.showToast("未找到此分类");
                        } else {
                            FilterState.reset();
                            FilterState.statusCode = FilterOptions2.mainCategoryCodes[ids[0]];
                            FilterState.sourceCode = FilterOptions2.codeGroups[ids[0]][ids[1]];
                            FilterState.levelId = ids[0];
                            FilterState.areaId = ids[1];
                            this.startActivity(new Intent(this, ShopList.class));
                        }

                    }
                } else {
                    this.showToast("参数出错");
                }
            } else {
                this.showToast("参数出错");
            }
        } else {
            String[] temp;
            String bigCid;
            if (type.equals("c_yp")) {
                if (pageType.equals("viewPage")) {
                    Intent intent = new Intent(this, AdDetailAct.class);
                    intent.putExtra("adId", pageId);
                    this.startActivity(intent);
                } else if (AppUtils.isNotBlank(pageId) && pageId.contains("#")) {
                    temp = pageId.split("#");
                    if (temp != null && temp.length >= 2) {
                        bigCid = temp[0];
                        String smallCid = temp[1];
                        String bigCidName = "";
                        String smallCidName = "";
                        // Type "1" of resolveCategory reads the yellow-page tables. An unknown
                        // pair leaves both names empty, and openCategoryList still runs with the
                        // ids.
                        String[] result = this.resolveCategory("1", bigCid, smallCid);
                        if (result == null) {
                            bigCidName = "";
                        } else {
                            bigCidName = result[0];
                            smallCidName = result[1];
                        }

                        this.openCategoryList("tab_yellow_page", bigCid, bigCidName, smallCid, smallCidName);
                    } else {
                        this.showToast("参数出错");
                    }
                } else {
                    this.showToast("参数出错");
                }
            } else if (type.equals("c_person")) {
                if (pageType.equals("viewPage")) {
                    Intent intent = new Intent(this, AdDetailAct.class);
                    intent.putExtra("adId", pageId);
                    this.startActivity(intent);
                } else if (AppUtils.isNotBlank(pageId) && pageId.contains("#")) {
                    temp = pageId.split("#");
                    if (temp != null && temp.length >= 2) {
                        bigCid = temp[0];
                        String smallCid = temp[1];
                        String bigCidName = "";
                        String smallCidName = "";
                        // Type "0" reads the person tables; the list opens with empty names when
                        // the pair is unknown.
                        String[] result = this.resolveCategory("0", bigCid, smallCid);
                        if (result == null) {
                            bigCidName = "";
                            smallCidName = "";
                        } else {
                            bigCidName = result[0];
                            smallCidName = result[1];
                        }

                        this.openCategoryList("tab_person", bigCid, bigCidName, smallCid, smallCidName);
                    } else {
                        this.showToast("参数出错");
                    }
                } else {
                    this.showToast("参数出错");
                }
            } else if (type.equals("forum")) {
                // The forum list case below runs for any pageType other than "indexPage" and
                // "viewPage", with pageId used as the forum id.
                if (pageType.equals("indexPage")) {
                    this.startActivity(new Intent(this, ForumHome.class));
                } else if (pageType.equals("viewPage")) {
                    Intent intent = new Intent(this, ForumDetail.class);
                    intent.putExtra("tid", pageId);
                    this.startActivity(intent);
                } else {
                    this.startActivity((new Intent(this, ForumList.class)).putExtra("fid", pageId).setFlags(67108864));
                }
            } else if (type.equals("info")) {
                // For "info", "indexPage" with id "0" is the info home and any other non-blank id
                // is a category. An unrecognized pageType with a non-blank id also opens that
                // category.
                if (pageType.equals("viewPage")) {
                    Intent intent = new Intent();
                    intent.setClass(this, InfoDetail.class);
                    intent.putExtra("infoId", pageId);
                    this.startActivity(intent);
                } else if (pageType.equals("indexPage")) {
                    if (AppUtils.isNotBlank(pageId)) {
                        if (pageId.equals("0")) {
                            this.startActivity(new Intent(this, InfoIndex.class));
                        } else {
                            AppUtils.openInfoCategory(this, pageId);
                        }
                    } else {
                        this.showToast("参数出错");
                    }
                } else if (AppUtils.isNotBlank(pageId)) {
                    AppUtils.openInfoCategory(this, pageId);
                } else {
                    this.showToast("参数出错");
                }
            }
        }

    }

    /**
     * Writes the chosen category into the static FilterState and starts the matching list. The
     * status value "tab_yellow_page" opens the yellow-page list; anything else opens PersonList.
     * Any exception while doing so, such as an unknown id that indexes an array with -1 or a
     * non-numeric bigCid, ends in the 未找到此分类 toast.
     */
    public void openCategoryList(String status, String bigCid, String bigCidName, String smallCid, String smallCidName) {
        try {
            if (status.equals("tab_yellow_page")) {
                FilterState.reset();
                FilterState.categoryId = bigCid;
                FilterState.categoryName = smallCid;
                // sortField is bigCid's position in serviceIds, or -1 when absent. -1 makes the
                // sub-group lookup below throw, which the catch reports.
                FilterState.sortField = this.indexOfString(YellowPageData.serviceIds, bigCid);
                // Small id "0" means the whole category (cityId 0); otherwise cityId is the
                // sub-category's position, or -1 when not found.
                if (smallCid.equals("0")) {
                    FilterState.cityId = 0;
                } else {
                    FilterState.cityId = this.indexOfString(YellowPageData.subcategoryIdGroups[FilterState.sortField], smallCid);
                }

                // keyword carries the sub-category name only when a specific sub-category was
                // chosen.
                if (FilterState.cityId == 0) {
                    FilterState.typeName = bigCidName;
                    FilterState.keyword = "";
                } else {
                    FilterState.typeName = bigCidName;
                    FilterState.keyword = smallCidName;
                }

                String sex;
                float longFloat;
                // Category "139" with the push flag off gets extra checks: the stored country must
                // not be "CN", and a stored location is required. Only then does EighteenActivity
                // open instead of the normal list.
                if (bigCid.equals("139") && !AppConstants.IS_PUSH_ENABLED_FLAG) {
                    if (!this.prefs.get("locationCountry").equals("CN")) {
                        // The variable sex holds the stored longitude string here. A non-numeric
                        // stored value makes parseFloat throw, which the outer catch reports.
                        sex = this.prefs.get("lastLocationLongitude");
                        String lat = this.prefs.get("lastLocationLatitude");
                        longFloat = 0.0F;
                        float latFloat = 0.0F;
                        if (AppUtils.isNotBlank(sex)) {
                            longFloat = Float.parseFloat(sex);
                        }

                        if (AppUtils.isNotBlank(lat)) {
                            latFloat = Float.parseFloat(lat);
                        }

                        // Both coordinates at 0.0, including when nothing is stored, count as no
                        // location fix and stop here with a toast.
                        if (longFloat == 0.0F && latFloat == 0.0F) {
                            ToastUtil.show(this, "定位失败");
                            return;
                        }

                        Intent intent = new Intent(this, EighteenActivity.class);
                        intent.putExtra("from", "tab_yellow_page");
                        intent.putExtra("parentFrom", "");
                        intent.putExtra("isPush", false);
                        this.startActivity(intent);
                    } else {
                        ToastUtil.show(this, "您所在区域由于法律原因，无法显示该内容");
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, YellowpageList.class);
                    intent.putExtra("from", "tab_home");
                    intent.putExtra("isPush", false);
                    this.startActivity(intent);
                }
            } else {
                FilterState.reset();
                FilterState.categoryId = bigCid;
                FilterState.categoryName = smallCid;
                // Non-numeric bigCid makes Integer.valueOf throw NumberFormatException, which the
                // outer catch reports.
                switch (Integer.valueOf(bigCid)) {
                    // Each known top id sets minPrice to a fixed group number and maxPrice to the
                    // sub id's position in that group's table. For example, bigCid "4" with
                    // smallCid equal to goodsCategoryIds[2] gives minPrice 1 and maxPrice 2. Other
                    // ids keep the values from reset.
                    case 1:
                        FilterState.minPrice = 2;
                        FilterState.maxPrice = this.indexOfString(YellowPageData.houseCategoryIds, smallCid);
                        break;
                    case 4:
                        FilterState.minPrice = 1;
                        FilterState.maxPrice = this.indexOfString(YellowPageData.goodsCategoryIds, smallCid);
                        break;
                    case 60:
                        FilterState.minPrice = 3;
                        FilterState.maxPrice = this.indexOfString(YellowPageData.jobCategoryIds, smallCid);
                        break;
                    case 100:
                        FilterState.minPrice = 4;
                        FilterState.maxPrice = this.indexOfString(YellowPageData.miscCategoryIds, smallCid);
                        break;
                    case 164:
                        FilterState.minPrice = 5;
                        FilterState.maxPrice = 0;
                }

                FilterState.typeName = bigCidName;
                // A sub-category whose name contains 全部 uses the parent name as keyword instead.
                if (smallCidName.indexOf("全部") != -1) {
                    FilterState.keyword = bigCidName;
                } else {
                    FilterState.keyword = smallCidName;
                }

                Intent intent = new Intent();
                intent.setClass(this, PersonList.class);
                intent.putExtra("from", "tab_home");
                intent.putExtra("isPush", false);
                this.startActivity(intent);
            }
        } catch (Exception e) {
            this.showToast("未找到此分类");
        }

    }

    /**
     * Maps a page menu id to an action. "1" through "5" all toggle the same featureHelper popup,
     * "6" opens the publish flow, "7" runs openUserPage and "8" runs openPostShop. Blank and other
     * ids do nothing.
     */
    public final void handleMenuAction(String funcId) {
        if (AppUtils.isNotBlank(funcId)) {
            if (funcId.equals("1")) {
                this.featureHelper.toggle();
            } else if (funcId.equals("2")) {
                this.featureHelper.toggle();
            } else if (funcId.equals("3")) {
                this.featureHelper.toggle();
            } else if (funcId.equals("4")) {
                this.featureHelper.toggle();
            } else if (funcId.equals("5")) {
                this.featureHelper.toggle();
            } else if (funcId.equals("6")) {
                AppUtils.openPublish(this);
            } else if (funcId.equals("7")) {
                this.openUserPage();
            } else if (funcId.equals("8")) {
                this.openPostShop();
            }
        }

    }

    /**
     * Opens PostForumAct after a fresh autoLogin. Without stored credentials it opens LoginAct.
     * When isLoggedIn() is false only the tip shows, and when ForumQuotaManager.canPostThread
     * returns false this method does nothing further.
     */
    public void openUserPage() {
        if (!this.prefs.get("uid").equals("") && !this.prefs.get("loginautokey").equals("")) {
            if (!this.isLoggedIn()) {
                this.showNoNetworkTip();
            } else if (ForumQuotaManager.canPostThread(this)) {
                if (!this.busy) {
                    this.busy = true;
                    AppUtils.autoLogin(this, new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // busy is cleared before the switch, so every result, including
                            // errors, frees the guard.
                            ZhuantiAct.this.busy = false;
                            switch (msg.what) {
                                case 0:
                                    String errorStr = msg.getData().getString("errorStr");
                                    ZhuantiAct.this.showToast(errorStr);
                                    break;
                                case 1:
                                    ZhuantiAct.this.showToast("请求超时，请检查网络后重试");
                                    break;
                                case 2:
                                    ZhuantiAct.this.openPostForum();
                                    break;
                                case 3:
                                    String errorStr2 = msg.getData().getString("errorStr");
                                    ZhuantiAct.this.showToast(errorStr2);
                            }

                        }
                    });
                }
            }
        } else {
            this.startActivity(new Intent(this, LoginAct.class));
        }
    }

    public final void openPostForum() {
        Intent intent = new Intent();
        intent.setClass(this, PostForumAct.class);
        this.startActivity(intent);
    }

    /**
     * Opens ShopListPingjia. With stored credentials autoLogin runs first; without them the list
     * opens at once with no login step. isLoggedIn() is checked before either path.
     */
    public final void openShopReview() {
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
        } else if (!this.prefs.get("uid").equals("") && !this.prefs.get("loginautokey").equals("")) {
            if (!this.busy) {
                this.busy = true;
                AppUtils.autoLogin(this, new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        ZhuantiAct.this.busy = false;
                        if (!ZhuantiAct.this.destroyed) {
                            switch (msg.what) {
                                case 0:
                                    String errorStr = msg.getData().getString("errorStr");
                                    ZhuantiAct.this.showToast(errorStr);
                                    break;
                                case 1:
                                    ZhuantiAct.this.showToast("请求超时，请检查网络后重试");
                                    break;
                                case 2:
                                    Intent intent = new Intent();
                                    intent.setClass(ZhuantiAct.this, ShopListPingjia.class);
                                    ZhuantiAct.this.startActivity(intent);
                                    break;
                                case 3:
                                    String errorStr2 = msg.getData().getString("errorStr");
                                    ZhuantiAct.this.showToast(errorStr2);
                            }

                        }
                    }
                });
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ShopListPingjia.class);
            this.startActivity(intent);
        }

    }

    /**
     * Numeric screen selector for JsBridge.skipactivity. Values 1 to 7 each open one screen or
     * flow; any other value is ignored.
     */
    public final void openByType(int type) {
        if (type == 1) {
            this.startActivity(new Intent(this, InfoIndex.class));
        } else if (type == 2) {
            this.startActivity(new Intent(this, ForumHome.class));
        } else if (type == 3) {
            // The filter is reset so the shop list opens without a category left over from an
            // earlier screen.
            FilterState.reset();
            this.startActivity(new Intent(this, ShopList.class));
        } else if (type == 4) {
            this.openPostShop();
        } else if (type == 5) {
            this.openUserPage();
        } else if (type == 6) {
            this.openShopReview();
        } else if (type == 7) {
            // Type 7 opens the task page in another ZhuantiAct, built from the "my" domain plus
            // "m/task.html".
            String taskUrl = AppUtils.getVppDomain(this, "my") + "m/task.html";
            this.startActivity((new Intent(this, ZhuantiAct.class)).putExtra("url", taskUrl));
        }

    }

    /**
     * Navigates to a coordinate. Users whose stored country is "CN" get a toast. Otherwise Google
     * Maps opens when installed, and when it is not, the page's openwebmap function is called to
     * show a web map.
     */
    public final void openMap(String lngStr, String latStr) {
        // The app list is rebuilt on each call, so installing or removing Maps between calls is
        // noticed.
        this.queryMapApps();
        if (this.prefs.get("locationCountry").equals("CN")) {
            this.showToast("您所在地区暂时无法使用导航功能");
        } else if (AppUtils.isListNotEmpty(this.mapApps)) {
            // The query is written "lat,lng". For example, lngStr "2.35" and latStr "48.85" search
            // for 48.85,2.35, while openwebmap below receives them in lng, lat order.
            this.openGoogleMaps(latStr + "," + lngStr, this.mapApps.get(0).getPackageName(), latStr);
        } else if (this.webView != null) {
            this.webView.loadUrl("javascript:openwebmap('" + lngStr + "','" + latStr + "')");
        }

    }

    /**
     * Passes resultStr to the page's noticepay function unchanged; a blank result is reported as
     * ERROR_RESULT.
     */
    public void notifyPayResult(String resultStr) {
        if (this.webView != null) {
            if (AppUtils.isBlank(resultStr)) {
                this.webView.loadUrl("javascript:noticepay('" + ERROR_RESULT + "')");
            } else {
                this.webView.loadUrl("javascript:noticepay('" + resultStr + "')");
            }

        }
    }

    /**
     * Tells the page that payment succeeded; the JavaScript call is the same one payHandler makes
     * for Alipay status "9000".
     */
    public void notifyPaySuccess() {
        if (this.webView != null) {
            this.webView.loadUrl("javascript:noticepay('" + OK_RESULT + "')");
        }

    }

    /**
     * Opens the gift center on a tab. A blank index or "1" opens the default view, "2" and "3"
     * open their tabs directly, and "4" and "5" need stored credentials and a fresh autoLogin
     * first. Other values open nothing.
     */
    public final void openGiftCenterTab(String index) {
        if (!AppUtils.isBlank(index) && !index.equals("1")) {
            if (index.equals("2")) {
                this.startActivity((new Intent(this, ForumGiftCenter.class)).putExtra("type", "抽奖"));
            } else if (index.equals("3")) {
                this.startActivity((new Intent(this, ForumGiftCenter.class)).putExtra("type", "兑换记录"));
            } else if (index.equals("4")) {
                // Without credentials the user is sent to LoginAct instead of the personal gifts
                // tab.
                if (!this.prefs.get("uid").equals("") && !this.prefs.get("loginautokey").equals("")) {
                    if (!this.isLoggedIn()) {
                        this.showNoNetworkTip();
                    } else if (!this.busy) {
                        this.busy = true;
                        AppUtils.autoLogin(this, new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                ZhuantiAct.this.busy = false;
                                switch (msg.what) {
                                    case 0:
                                        String errorStr = msg.getData().getString("errorStr");
                                        ZhuantiAct.this.showToast(errorStr);
                                        break;
                                    case 1:
                                        ZhuantiAct.this.showToast("请求超时，请检查网络后重试");
                                        break;
                                    case 2:
                                        ZhuantiAct.this.startActivity((new Intent(ZhuantiAct.this, ForumGiftCenter.class)).putExtra("type", "我的礼品"));
                                        break;
                                    case 3:
                                        String errorStr2 = msg.getData().getString("errorStr");
                                        ZhuantiAct.this.showToast(errorStr2);
                                }

                            }
                        });
                    }
                } else {
                    this.startActivity(new Intent(this, LoginAct.class));
                }
            } else if (index.equals("5")) {
                // Same login flow as index "4", ending on the 卡券包 tab.
                if (!this.prefs.get("uid").equals("") && !this.prefs.get("loginautokey").equals("")) {
                    if (!this.isLoggedIn()) {
                        this.showNoNetworkTip();
                    } else if (!this.busy) {
                        this.busy = true;
                        AppUtils.autoLogin(this, new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                ZhuantiAct.this.busy = false;
                                switch (msg.what) {
                                    case 0:
                                        String errorStr = msg.getData().getString("errorStr");
                                        ZhuantiAct.this.showToast(errorStr);
                                        break;
                                    case 1:
                                        ZhuantiAct.this.showToast("请求超时，请检查网络后重试");
                                        break;
                                    case 2:
                                        ZhuantiAct.this.startActivity((new Intent(ZhuantiAct.this, ForumGiftCenter.class)).putExtra("type", "卡券包"));
                                        break;
                                    case 3:
                                        String errorStr2 = msg.getData().getString("errorStr");
                                        ZhuantiAct.this.showToast(errorStr2);
                                }

                            }
                        });
                    }
                } else {
                    this.startActivity(new Intent(this, LoginAct.class));
                }
            }
        } else {
            this.startActivity(new Intent(this, ForumGiftCenter.class));
        }

    }

    /**
     * Removes the QQ or WeChat binding on the server. On success it also revokes the local OAuth
     * grant for that platform, may replace the stored login data, and calls the page's
     * unbindQQ_Weixin_Success with the type. Requests made while any bind or unbind is pending
     * only show a wait toast.
     */
    public final void unbindThirdParty(final String thirdPartyType) {
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
        } else if (this.bindingInProgress) {
            this.showToast("请稍后...");
        } else {
            this.bindingInProgress = true;
            this.showLoading2("正在解除绑定...");
            HashMap<String, String> params = new HashMap();
            params.put("logintype", thirdPartyType);
            params.put("controlAction", "public/openLoginRemoveBind5.8");
            params.put("sessionid", this.prefs.get("userSessionID"));
            HttpHelper.postDefault(this, params, 0, new ResultCallback() {
                public void handleTimeOut() {
                    ZhuantiAct.this.dismissLoading();
                    ZhuantiAct.this.bindingInProgress = false;
                    ZhuantiAct.this.showToast("请求超时，请检查网络后再试");
                }

                public void handleOkResult(JSONObject jsonObject) {
                    ZhuantiAct.this.dismissLoading();
                    ZhuantiAct.this.bindingInProgress = false;
                    // Only the platform named by the type is revoked on the device, and only if it
                    // is currently authorized.
                    if (thirdPartyType.equals("qqkey")) {
                        if (UMShareAPI.get(ZhuantiAct.this).isAuthorize(ZhuantiAct.this, SHARE_MEDIA.QQ)) {
                            UMShareAPI.get(ZhuantiAct.this).deleteOauth(ZhuantiAct.this, SHARE_MEDIA.QQ, (UMAuthListener)null);
                        }
                    } else if (thirdPartyType.equals("weixinkey") && UMShareAPI.get(ZhuantiAct.this).isAuthorize(ZhuantiAct.this, SHARE_MEDIA.WEIXIN)) {
                        UMShareAPI.get(ZhuantiAct.this).deleteOauth(ZhuantiAct.this, SHARE_MEDIA.WEIXIN, (UMAuthListener)null);
                    }

                    // When a login type is stored, the server's reply replaces the stored login
                    // data. The four keys are written in order; a missing key throws, so keys
                    // written before the failure stay updated and later ones keep their old
                    // values.
                    if (!ZhuantiAct.this.prefs.get("logintype").equals("")) {
                        try {
                            ZhuantiAct.this.prefs.put("loginautokey", jsonObject.getString("loginautokey"));
                            ZhuantiAct.this.prefs.put("uid", jsonObject.getString("uid"));
                            ZhuantiAct.this.prefs.put("logintype", jsonObject.getString("logintype"));
                            ZhuantiAct.this.prefs.put("userSessionID", jsonObject.getString("sessionid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (ZhuantiAct.this.webView != null) {
                        ZhuantiAct.this.webView.loadUrl("javascript:unbindQQ_Weixin_Success('" + thirdPartyType + "')");
                    }

                }

                public void handleErrorStr(String errorStr) {
                    ZhuantiAct.this.dismissLoading();
                    ZhuantiAct.this.bindingInProgress = false;
                    ZhuantiAct.this.showToast(errorStr);
                }

                public void handleUnknowResult(String unknowResult) {
                    ZhuantiAct.this.dismissLoading();
                    ZhuantiAct.this.bindingInProgress = false;
                    ZhuantiAct.this.showToast(unknowResult);
                }
            });
        }
    }

    /**
     * Reports a failed payment to the page's noticepay function and prints a trace line.
     */
    public void notifyWechatPayFail() {
        if (this.webView != null) {
            System.out.println("print info wechatPayFail");
            this.webView.loadUrl("javascript:noticepay('" + ERROR_RESULT + "')");
        }

    }

    /**
     * Reports a successful payment to the page's noticepay function and prints a trace line.
     */
    public void notifyWechatPaySuccess() {
        if (this.webView != null) {
            System.out.println("print info wechatPaySuccess");
            this.webView.loadUrl("javascript:noticepay('" + OK_RESULT + "')");
        }

    }

    /**
     * Unregisters the page from the application before finishing. The reverse slide animation is
     * set after super.finish() so it applies to this closing transition.
     */
    public void finish() {
        MyApplication.getInstance().removeActivity(ZhuantiAct.class);
        super.finish();
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Saves the share data for the header share button, then opens SharePopupWindow anchored on
     * the WebView. The page's four-argument showshare passes "100" as shareType.
     */
    public final void showShareDialog(String title, String content, String url, String pic, String shareType) {
        this.shareTitle = title;
        this.shareContent = content;
        this.shareUrl = url;
        this.sharePic = pic;
        this.shareFlag = true;
        this.appContext = this.getApplicationContext();
        this.shareTask = new SharePopupWindow(this, this.shareTitle, this.shareContent, this.shareUrl, this.sharePic);
        this.shareTask.setShareType(shareType);
        this.shareTask.togglePopup(this.webView);
    }

    /**
     * Opens the poster-style share popup; picDetail and activeId are passed on unchanged and the
     * WebView serves as both a popup argument and the anchor.
     */
    public final void showSharePoster(String title, String content, String url, String pic, String picDetail, String activeId) {
        this.shareTitle = title;
        this.shareContent = content;
        this.shareUrl = url;
        this.sharePic = pic;
        SharePopup sharePopup = new SharePopup(this, this.shareTitle, this.shareContent, this.shareUrl, this.sharePic, picDetail, activeId, this.webView);
        sharePopup.toggleShow(this.webView);
    }

    /**
     * Forwards every result first to UMShareAPI, so QQ and WeChat auth and share callbacks fire,
     * and then to webHelper. Request code 1000 is handled here as well.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (this.webHelper != null) {
            this.webHelper.onActivityResult(this.webView, requestCode, resultCode, data);
        }

        // For request 1000, an OK result calls AppUtils.installApk. Any other result restarts
        // through ActivityRestoreHelper only when savedState is set.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                AppUtils.installApk(this);
            } else if (this.savedState != null) {
                ActivityRestoreHelper.restart(this);
            }
        }

    }

    /**
     * Both header buttons close the page; ll_share reopens the share popup with the last saved
     * share fields and an empty share type.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left) {
            this.finish();
        } else if (id == R.id.btn_right) {
            this.finish();
        } else if (id == R.id.ll_share) {
            this.showShareDialog(this.shareTitle, this.shareContent, this.shareUrl, this.sharePic, "");
        }

    }

    /**
     * Marks the page destroyed for late callbacks and releases the static handle. The WebView
     * teardown and UMShareAPI release run only when savedState is null.
     */
    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        if (sInstance == this) {
            sInstance = null;
        }
        if (this.savedState == null) {
            // Child views are removed before destroy() so the WebView is fully detached before it
            // is released.
            if (this.webView != null) {
                this.webView.destroyDrawingCache();
                this.webView.removeAllViews();
                this.webView.destroy();
            }

            UMShareAPI.get(this).release();
        }
    }

    /**
     * The back key is always consumed here and never steps back through web history. It closes the
     * page only when webHelper reports no fullscreen view and the page has not turned backEnabled
     * off.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!this.webHelper.isFullscreen() && this.backEnabled) {
                this.finish();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.permissionHelper != null) {
            this.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Every resume after the first does two things. It reloads the page if the stored session
     * changed while away, for example after logging in on LoginAct, and it hands the stored
     * "zhuanti_webview_key" string to the page's backnotice function.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A recreated instance never ran the body of onCreate and has no prefs or WebView, so it
        // stops after the analytics call.
        if (this.savedState != null) {
            return;
        }
        sInstance = this;
        this.dismissLoading();
        if (this.firstResume) {
            this.firstResume = false;
        } else {
            String cur_session_id = this.prefs.get("userSessionID");
            // Updating sessionId before loadPage keeps a later resume from reloading for the same
            // change.
            if (!cur_session_id.equals(this.sessionId)) {
                this.sessionId = cur_session_id;
                this.loadPage();
            }

            if (this.webView != null) {
                // The value is the "@#@"-joined record that JsBridge.giveWebviewKey maintains; it
                // is inserted between single quotes as stored.
                String json_string = this.prefs.get("zhuanti_webview_key");
                this.webView.loadUrl("javascript:backnotice('" + json_string + "')");
            }
        }
    }

    /**
     * Runs the two-step QQ or WeChat authorization and then binds the account. doOauthVerify asks
     * the platform app for consent, getPlatformInfo fetches the user's unionid and name, and
     * bindThirdParty sends them to the server. Types other than "qqkey" and "weixinkey" do
     * nothing. Every failure or cancel clears bindingInProgress and the loading dialog.
     */
    public final void startThirdPartyLogin(final String thirdPartyType) {
        if (!this.destroyed) {
            if (!this.isLoggedIn()) {
                this.showNoNetworkTip();
            } else if (this.bindingInProgress) {
                this.showToast("请稍后...");
            } else {
                if (thirdPartyType.equals("qqkey")) {
                    // The platform client must be installed; otherwise a toast shows and neither
                    // the flag nor the loading dialog is touched.
                    boolean isInstalled = this.shareApi.isInstall(this, SHARE_MEDIA.QQ);
                    if (!isInstalled) {
                        this.showToast("请安装QQ客户端");
                        return;
                    }

                    this.bindingInProgress = true;
                    this.showLoading2("授权开始");
                    // The loading dialog cannot be cancelled while authorization runs, so the user
                    // cannot leave the flag set with no dialog.
                    this.setLoadingCancelable(false);
                    this.shareApi.doOauthVerify(this, SHARE_MEDIA.QQ, new UMAuthListener() {
                        public void onStart(SHARE_MEDIA platform) {
                            System.out.println("print info onStart qq 授权开始");
                        }

                        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                            System.out.println("print info onStart qq 授权完成");
                            ZhuantiAct.this.showLoading2("授权完成");
                            ZhuantiAct.this.setLoadingCancelable(false);
                            ZhuantiAct.this.showLoading2("获取平台数据开始...");
                            ZhuantiAct.this.shareApi.getPlatformInfo(ZhuantiAct.this, platform, new UMAuthListener() {
                                public void onStart(SHARE_MEDIA platform) {
                                }

                                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                                    if (data != null) {
                                        System.out.println("print info data = " + data.toString());
                                        // unionid becomes the openid sent to the server. The name
                                        // is stored as user_nick_name first, because
                                        // bindThirdParty reads that preference back as the
                                        // nickname.
                                        String userId = data.get("unionid");
                                        String userName = data.get("name");
                                        ZhuantiAct.this.prefs.put("user_nick_name", userName);
                                        ZhuantiAct.this.bindThirdParty("qqkey", userId, userName);
                                    } else {
                                        ZhuantiAct.this.bindingInProgress = false;
                                        ZhuantiAct.this.showToast("获取平台数据错误...");
                                        ZhuantiAct.this.dismissLoading();
                                    }

                                }

                                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                                    ZhuantiAct.this.bindingInProgress = false;
                                    ZhuantiAct.this.showToast("获取平台数据错误...");
                                    ZhuantiAct.this.dismissLoading();
                                }

                                public void onCancel(SHARE_MEDIA platform, int action) {
                                    ZhuantiAct.this.bindingInProgress = false;
                                    ZhuantiAct.this.showToast("获取平台数据取消...");
                                    ZhuantiAct.this.dismissLoading();
                                }
                            });
                        }

                        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                            System.out.println("print info onStart qq 授权错误");
                            ZhuantiAct.this.bindingInProgress = false;
                            ZhuantiAct.this.showToast("授权错误");
                            ZhuantiAct.this.dismissLoading();
                        }

                        public void onCancel(SHARE_MEDIA platform, int action) {
                            ZhuantiAct.this.bindingInProgress = false;
                            ZhuantiAct.this.showToast("授权取消");
                            ZhuantiAct.this.dismissLoading();
                        }
                    });
                } else if (thirdPartyType.equals("weixinkey")) {
                    // Same sequence as QQ, using the WeChat client and type "weixinkey".
                    boolean isInstalled = this.shareApi.isInstall(this, SHARE_MEDIA.WEIXIN);
                    if (!isInstalled) {
                        this.showToast("请安装微信客户端");
                        return;
                    }

                    this.bindingInProgress = true;
                    this.showLoading2("授权开始");
                    this.setLoadingCancelable(false);
                    this.shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                        public void onStart(SHARE_MEDIA platform) {
                            System.out.println("print info onStart wechat 授权开始");
                        }

                        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                            System.out.println("print info onStart wechat 授权完成");
                            ZhuantiAct.this.showLoading2("授权完成");
                            ZhuantiAct.this.setLoadingCancelable(false);
                            ZhuantiAct.this.showLoading2("获取平台数据开始...");
                            ZhuantiAct.this.shareApi.getPlatformInfo(ZhuantiAct.this, platform, new UMAuthListener() {
                                public void onStart(SHARE_MEDIA platform) {
                                }

                                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                                    if (data != null) {
                                        System.out.println("print info data = " + data.toString());
                                        // As for QQ, the name is stored before binding so
                                        // bindThirdParty reads it back as nickname.
                                        String userId = data.get("unionid");
                                        String userName = data.get("name");
                                        ZhuantiAct.this.prefs.put("user_nick_name", userName);
                                        ZhuantiAct.this.bindThirdParty("weixinkey", userId, userName);
                                    } else {
                                        ZhuantiAct.this.bindingInProgress = false;
                                        ZhuantiAct.this.showToast("获取平台数据错误...");
                                        ZhuantiAct.this.dismissLoading();
                                    }

                                }

                                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                                    ZhuantiAct.this.bindingInProgress = false;
                                    ZhuantiAct.this.showToast("获取平台数据错误...");
                                    ZhuantiAct.this.dismissLoading();
                                }

                                public void onCancel(SHARE_MEDIA platform, int action) {
                                    ZhuantiAct.this.bindingInProgress = false;
                                    ZhuantiAct.this.showToast("获取平台数据取消...");
                                    ZhuantiAct.this.dismissLoading();
                                }
                            });
                        }

                        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                            System.out.println("print info onStart wechat 授权错误");
                            ZhuantiAct.this.bindingInProgress = false;
                            ZhuantiAct.this.showToast("授权错误");
                            ZhuantiAct.this.dismissLoading();
                        }

                        public void onCancel(SHARE_MEDIA platform, int action) {
                            ZhuantiAct.this.bindingInProgress = false;
                            ZhuantiAct.this.showToast("授权取消");
                            ZhuantiAct.this.dismissLoading();
                        }
                    });
                }

            }
        }
    }

    /**
     * Reports whether a package is installed. A null or empty name returns false without asking
     * the package manager, and NameNotFoundException means not installed.
     */
    public boolean isAppInstalled(Context context, String packagename) {
        if (packagename != null && !"".equals(packagename)) {
            try {
                context.getPackageManager().getApplicationInfo(packagename, 8192);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Clears cached images. When external storage is mounted it shows a non-cancellable loading
     * dialog, deletes files on a background thread, then dismisses the dialog and toasts on the UI
     * thread. When storage is not mounted it only shows the success toast.
     */
    public void clearCacheFiles() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.showLoading2("正在清除...");
                    ZhuantiAct.this.setLoadingKeyListener();
                    ZhuantiAct.this.setLoadingCancelable(false);
                }
            });
            (new Thread(new Runnable() {
                public void run() {
                    String postFolder = AppConstants.POST_IMAGE_DIR;
                    File mFolder = new File(postFolder);
                    // Only direct children of the folder are deleted. File.delete fails on a
                    // non-empty sub-folder, and failed deletes are not reported.
                    if (mFolder.exists()) {
                        File[] removedFiles = mFolder.listFiles();

                        for(int i = 0; removedFiles != null && i < removedFiles.length; ++i) {
                            removedFiles[i].delete();
                        }

                        try {
                            // Also removes media-store rows whose file path starts with the folder
                            // path; for folder F the clause is "_data LIKE 'F%'". Any exception
                            // here is ignored so the second folder is still cleared.
                            String selection = "_data LIKE '" + postFolder + "%'";
                            ZhuantiAct.this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, (String[])null);
                        } catch (Exception e) {
                            ;
                        }
                    }

                    String CacheFolder = AppConstants.IMAGE_CACHE_DIR;
                    mFolder = new File(CacheFolder);
                    if (mFolder.exists()) {
                        File[] removedFiles = mFolder.listFiles();

                        for(int i = 0; removedFiles != null && i < removedFiles.length; ++i) {
                            removedFiles[i].delete();
                        }

                        try {
                            String selection = "_data LIKE '" + CacheFolder + "%'";
                            ZhuantiAct.this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, (String[])null);
                        } catch (Exception e) {
                            ;
                        }
                    }

                    // The finish toast is posted back to the UI thread because this code runs on
                    // the worker thread.
                    ZhuantiAct.this.runOnUiThread(new Runnable() {
                        public void run() {
                            ZhuantiAct.this.dismissLoading();
                            ZhuantiAct.this.showToast("清除成功");
                        }
                    });
                }
            })).start();
        } else {
            this.showToast("清除成功");
        }

    }

    /**
     * Revokes the QQ and WeChat OAuth grants on this device, each only if currently authorized. No
     * callback is passed, so the result is not observed.
     */
    public final void revokeOauth() {
        if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.QQ)) {
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, (UMAuthListener)null);
        }

        if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.WEIXIN)) {
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, (UMAuthListener)null);
        }

    }

    /**
     * Opens LoadPingjiaEditDataActivity for the review identified by rid, passing the shop's sid,
     * pid and name as extras.
     */
    public final void openPingjiaEdit(String sid, String pid, String shopName, String rid) {
        Intent intent = new Intent(this, LoadPingjiaEditDataActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("sid", sid);
        intent.putExtra("pid", pid);
        intent.putExtra("shopName", shopName);
        this.startActivity(intent);
    }

    @SuppressLint("NewApi")
    public final void initViews() {
        this.headerLayout = (LinearLayout)this.findViewById(R.id.ll_header);
        // The header starts hidden; only JsBridge.showHeader("1", ...) shows it.
        this.headerLayout.setVisibility(View.GONE);
        this.btnLeft = (RelativeLayout)this.findViewById(R.id.btn_left);
        this.btnLeft.setOnClickListener(this);
        this.btnRight = (RelativeLayout)this.findViewById(R.id.btn_right);
        // The right button is made visible and clickable, but its final state is INVISIBLE. The
        // page listener below shows it once there is a page to return from.
        this.btnRight.setVisibility(View.VISIBLE);
        this.btnRight.setOnClickListener(this);
        this.headerBg = (LinearLayout)this.headerLayout.findViewById(R.id.ll_header_bg);
        this.leftImage = (ImageView)this.headerLayout.findViewById(R.id.img_left);
        this.rightText = (TextView)this.findViewById(R.id.tv_right);
        this.rightText.setText("关闭");
        this.btnRight.setVisibility(View.INVISIBLE);
        this.titleView = (TextView)this.findViewById(R.id.tv_title);
        this.frameLayout = (FrameLayout)this.findViewById(R.id.mFrameLayout);
        this.webView = (X5WebView)this.findViewById(R.id.webview);
        this.refreshFrame = (PtrClassicFrameLayout)this.findViewById(R.id.rotate_header_web_view_frame);
        this.refreshFrame.setLastUpdateTimeRelateObject(this);
        // onRefreshBegin reloads through loadPage, which rebuilds the URL with the current session
        // instead of calling WebView.reload.
        this.refreshFrame.setPtrHandler(new PtrHandler() {
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (!ZhuantiAct.this.destroyed) {
                    if (!ZhuantiAct.this.isLoggedIn()) {
                        ZhuantiAct.this.showNoNetworkTip();
                    } else {
                        ZhuantiAct.this.loadPage();
                    }

                }
            }

            // A pull starts a refresh only when the page is scrolled to the very top and the page
            // has not disabled refresh.
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return ZhuantiAct.this.webView.getView().getScrollY() == 0 && ZhuantiAct.this.canRefresh;
            }
        });
        this.refreshFrame.setResistance(1.7F);
        this.refreshFrame.setRatioOfHeaderHeightToRefresh(1.2F);
        this.refreshFrame.setDurationToClose(200);
        this.refreshFrame.setDurationToCloseHeader(1000);
        this.refreshFrame.setPullToRefresh(false);
        this.refreshFrame.setKeepHeaderWhenRefresh(false);
        // Disabled until the first page finishes, when pageHandler message 2 enables it.
        this.refreshFrame.setEnabled(false);
        // Exposes JsBridge to page script under the global name android, so the page calls for
        // example android.makepay(...).
        this.webView.addJavascriptInterface(new JsBridge(), "android");
        this.webHelper.configureSettings(this.webView);
        this.webHelper.bindWebViewClient(this.webView, new WebViewManager.PageListener() {
            // At each page start the listener hides refresh and shows progress, clears the error
            // flag and records the URL. If the URL's hash already has a title, that title is shown
            // at once, and the close button is shown only when the WebView can go back.
            public void onPageStarted(String url) {
                ZhuantiAct.this.pageHandler.sendEmptyMessage(1);
                ZhuantiAct.this.receivedError = false;
                ZhuantiAct.this.lastPageUrl = url;
                if (ZhuantiAct.this.urlHasher == null) {
                    ZhuantiAct.this.urlHasher = new Md5Hasher();
                }

                // Example: page A gets its title stored under A's hash. After navigating to B and
                // back, A's hash is found, so A's title shows immediately and the close button
                // hides because canGoBack is false.
                if (ZhuantiAct.this.pageTitles.size() != 0) {
                    String urlHash = ZhuantiAct.this.urlHasher.md5(url, 16);
                    if (ZhuantiAct.this.pageTitles.containsKey(urlHash)) {
                        if (!ZhuantiAct.this.webView.canGoBack()) {
                            ZhuantiAct.this.btnRight.setVisibility(View.INVISIBLE);
                        } else {
                            ZhuantiAct.this.btnRight.setVisibility(View.VISIBLE);
                        }

                        ZhuantiAct.this.titleView.setText((CharSequence)ZhuantiAct.this.pageTitles.get(urlHash));
                    }
                }

            }

            public void onPageFinished() {
                ZhuantiAct.this.pageHandler.sendEmptyMessage(2);
            }

            // Clearing lastPageUrl means a title that still arrives for a failed page is not
            // stored under that page's hash.
            public void onReceivedError() {
                ZhuantiAct.this.receivedError = true;
                ZhuantiAct.this.lastPageUrl = "";
            }
        });
        this.webHelper.bindChromeClient(this.webView, new WebViewManager.ProgressListener() {
            public void onProgressChanged(int newProgress) {
            }

            // Each title is stored under the hash of lastPageUrl and shown. A null or blank title
            // is stored as "".
            public void onReceivedTitle(String title) {
                if (!ZhuantiAct.this.receivedError) {
                    String titleText = title;
                    if (AppUtils.isBlank(title)) {
                        titleText = "";
                    }

                    // The first title ever received can be replaced by defaultTitle. From the
                    // second page on, the close button becomes visible.
                    if (ZhuantiAct.this.pageTitles.size() == 0) {
                        if (!ZhuantiAct.this.defaultTitle.equals("")) {
                            titleText = ZhuantiAct.this.defaultTitle;
                        }
                    } else {
                        ZhuantiAct.this.btnRight.setVisibility(View.VISIBLE);
                    }

                    ZhuantiAct.this.pageTitles.put(ZhuantiAct.this.urlHasher.md5(ZhuantiAct.this.lastPageUrl, 16), titleText);
                    ZhuantiAct.this.titleView.setText(titleText);
                }

            }
        });
    }

    /**
     * Linear search returning the first index whose entry equals name, or -1 when none does.
     * Entries must not be null because equals is called on them.
     */
    public int indexOfString(String[] names, String name) {
        int size = names.length;

        for(int i = 0; i < size; ++i) {
            if (names[i].equals(name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Sums the image cache folder and the picture picker's cache folder (counted as 0 when its
     * path is null) and formats the total with FileSizeFormatter. Any exception yields "".
     * JsBridge.getCacheSize runs it on a worker thread.
     */
    public final String getCacheSizeText() {
        String pickerCachePath = PicturePicker.getCachePath();
        String imageCacheDir = AppConstants.IMAGE_CACHE_DIR;
        String sizeText;
        try {
            long imageCacheSize = FileSizeFormatter.getInstance().getSize(new File(imageCacheDir));
            long pickerCacheSize = pickerCachePath != null ? FileSizeFormatter.getInstance().getSize(new File(pickerCachePath)) : 0L;
            sizeText = FileSizeFormatter.getInstance().formatSize(imageCacheSize + pickerCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
            sizeText = "";
        }
        return sizeText;
    }

    /**
     * Asks the server whether the user may review a shop and, if so, opens PostPingjia. params may
     * hold 3 entries (sid, pid, name) or 5 (adding order number and shop id); any other length, or
     * null, sends empty values. isLoggedIn() and the submittingReview flag are checked after the
     * fields are read.
     */
    public void submitReview(final String[] params) {
        String sid;
        String pid;
        String name;
        String orderno;
        String shopid;
        if (params != null && params.length == 3) {
            sid = params[0];
            pid = params[1];
            name = params[2];
            orderno = "";
            shopid = "";
        } else if (params != null && params.length == 5) {
            sid = params[0];
            pid = params[1];
            name = params[2];
            orderno = params[3];
            shopid = params[4];
        } else {
            sid = "";
            pid = "";
            name = "";
            orderno = "";
            shopid = "";
        }
        System.out.println("print info sid = " + sid + ", pid = " + pid + ",name=" + name + ",orderno = " + orderno + ", shopid = " + shopid);
        if (!this.isLoggedIn()) {
            this.showNoNetworkTip();
            return;
        }
        if (this.submittingReview) {
            return;
        }
        this.submittingReview = true;
        HashMap<String, String> requestParams = new HashMap();
        requestParams.put("sid", sid);
        // Only sid, session, order number and shop id go to the server; pid and name are used only
        // when opening PostPingjia.
        requestParams.put("sessionid", this.prefs.get("userSessionID"));
        requestParams.put("type", "1");
        requestParams.put("order_no", orderno);
        requestParams.put("shop_id", shopid);
        requestParams.put("controlAction", "dianpu/saveGuestbook5.8.6");
        HttpHelper.postDefault(this, requestParams, 0, new ResultCallback() {
            public void handleErrorStr(String errorStr) {
                // The flag is cleared first so the two special errors below can each decide the
                // next state.
                ZhuantiAct.this.submittingReview = false;
                // "forceRelogin" wipes the stored login data and sends the user to LoginAct; the
                // review is not retried.
                if (errorStr.equals("forceRelogin")) {
                    ZhuantiAct.this.prefs.put("loginautokey", "");
                    ZhuantiAct.this.prefs.put("uid", "");
                    ZhuantiAct.this.prefs.put("user_name", "");
                    ZhuantiAct.this.prefs.put("userSessionID", "");
                    ZhuantiAct.this.startActivity(new Intent(ZhuantiAct.this, LoginAct.class));
                    return;
                }
                // "forceloginauto" clears only the session and logs in again. The flag stays true
                // while waiting. On success the handler clears it before calling submitReview
                // again with the same params, so the retry passes the guard.
                if (errorStr.equals("forceloginauto")) {
                    ZhuantiAct.this.prefs.put("userSessionID", "");
                    ZhuantiAct.this.submittingReview = true;
                    AppUtils.autoLogin(ZhuantiAct.this, new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            ZhuantiAct.this.submittingReview = false;
                            switch (msg.what) {
                                case 0:
                                    String loginError = msg.getData().getString("errorStr");
                                    ZhuantiAct.this.showToast(loginError);
                                    break;
                                case 1:
                                    ZhuantiAct.this.showToast("请求超时，请检查网络后重试");
                                    break;
                                case 2:
                                    ZhuantiAct.this.sessionId = ZhuantiAct.this.prefs.get("userSessionID");
                                    ZhuantiAct.this.submitReview(params);
                                    break;
                                case 3:
                                    String loginError2 = msg.getData().getString("errorStr");
                                    ZhuantiAct.this.showToast(loginError2);
                            }
                        }
                    });
                    return;
                }
                ZhuantiAct.this.showToast(errorStr);
            }

            public void handleOkResult(JSONObject jsonObject) {
                // A non-null "save" field in the response means a review already exists, and
                // PostPingjia is not opened.
                if (!jsonObject.isNull("save")) {
                    ZhuantiAct.this.showToast("您已经点评过！");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ZhuantiAct.this, PostPingjia.class);
                    intent.putExtra("sid", sid);
                    intent.putExtra("pid", pid);
                    intent.putExtra("shopName", name);
                    // Order number and shop id extras are added only when non-blank, so 3-entry
                    // calls open PostPingjia without them.
                    if (AppUtils.isNotBlank(orderno)) {
                        intent.putExtra("orderno", orderno);
                    }
                    if (AppUtils.isNotBlank(shopid)) {
                        intent.putExtra("shopid", shopid);
                    }
                    // PostPingjia starts from an empty ProfileRecord and an empty picture list.
                    intent.putExtra("publishBean", new ProfileRecord());
                    intent.putExtra("picList", new ArrayList());
                    ZhuantiAct.this.startActivity(intent);
                }
                ZhuantiAct.this.submittingReview = false;
            }

            public void handleTimeOut() {
                ZhuantiAct.this.showToast("请求超时，请检查网络后再试");
                ZhuantiAct.this.submittingReview = false;
            }

            public void handleUnknowResult(String unknowResult) {
                ZhuantiAct.this.showToast(unknowResult);
                ZhuantiAct.this.submittingReview = false;
            }
        });
    }

    /**
     * Rebuilds mapApps. It holds one entry with Google Maps' label, icon and package when that app
     * is installed, and is empty otherwise.
     */
    public final void queryMapApps() {
        this.mapApps.clear();
        PackageManager packageManager = this.getPackageManager();
        if (this.isAppInstalled(this, "com.google.android.apps.maps")) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo("com.google.android.apps.maps", 0);
                String appName = packageInfo.applicationInfo.loadLabel(this.getPackageManager()).toString();
                Drawable appIcon = packageInfo.applicationInfo.loadIcon(this.getPackageManager());
                MapAppInfo mapAppInfo = new MapAppInfo();
                mapAppInfo.setName(appName);
                mapAppInfo.setIcon(appIcon);
                mapAppInfo.setPackageName("com.google.android.apps.maps");
                this.mapApps.add(mapAppInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // Returns {category name, sub-category name}, or null when either id is unknown.
    // Type "0" looks up the person categories, type "1" the yellow-page categories.
    public final String[] resolveCategory(String type, String bigId, String smallId) {
        // Null arguments are treated as empty strings, so they just fail to match instead of
        // throwing.
        String typeStr = type == null ? "" : type;
        String bigStr = bigId == null ? "" : bigId;
        String smallStr = smallId == null ? "" : smallId;
        // Type "0" matches bigId against the five mainCategoryIds in order; each position selects
        // its own table of sub-category ids and names.
        if (typeStr.equals("0")) {
            int bigIndex;
            String[] smallIds;
            String[] smallNames;
            if (bigStr.equals(YellowPageData.mainCategoryIds[0])) {
                bigIndex = 0;
                smallIds = YellowPageData.goodsCategoryIds;
                smallNames = YellowPageData.goodsCategoryNames;
            } else if (bigStr.equals(YellowPageData.mainCategoryIds[1])) {
                bigIndex = 1;
                smallIds = YellowPageData.houseCategoryIds;
                smallNames = YellowPageData.houseCategoryNames;
            } else if (bigStr.equals(YellowPageData.mainCategoryIds[2])) {
                bigIndex = 2;
                smallIds = YellowPageData.jobCategoryIds;
                smallNames = YellowPageData.jobCategoryNames;
            } else if (bigStr.equals(YellowPageData.mainCategoryIds[3])) {
                bigIndex = 3;
                smallIds = YellowPageData.miscCategoryIds;
                smallNames = YellowPageData.miscCategoryNames;
            } else if (bigStr.equals(YellowPageData.mainCategoryIds[4])) {
                bigIndex = 4;
                smallIds = YellowPageData.lectureCategoryIds;
                smallNames = YellowPageData.lectureCategoryNames;
            } else {
                return null;
            }
            String bigName = YellowPageData.mainCategoryNames[bigIndex];
            // the last category with a single sub-category always resolves to it
            if (bigIndex == 4 && smallIds.length == 1) {
                return new String[]{bigName, smallNames[0]};
            }
            // Example: smallId equal to houseCategoryIds[3] under mainCategoryIds[1] returns
            // {mainCategoryNames[1], houseCategoryNames[3]}.
            for (int i = 0; i < smallIds.length; i++) {
                if (smallStr.equals(smallIds[i])) {
                    return new String[]{bigName, smallNames[i]};
                }
            }
            return null;
        } else if (typeStr.equals("1")) {
            // Type "1" finds bigId's position i in serviceIds and searches sub-group i. The first
            // matching service id decides, and no later one is tried.
            for (int i = 0; i < YellowPageData.serviceIds.length; i++) {
                if (bigStr.equals(YellowPageData.serviceIds[i])) {
                    String bigName = YellowPageData.serviceCategoryNames[i];
                    String[] smallIds = YellowPageData.subcategoryIdGroups[i];
                    String[] smallNames = YellowPageData.subcategoryNameGroups[i];
                    for (int j = 0; j < smallIds.length; j++) {
                        if (smallStr.equals(smallIds[j])) {
                            return new String[]{bigName, smallNames[j]};
                        }
                    }
                    return null;
                }
            }
        }
        return null;
    }

    public class JsBridge {

        //按钮样式
        @JavascriptInterface
        public void showHeader(final String isShow, final String bgColor, final String textColor, final String backButton) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    // "1" shows the header and applies the colors and back icon; any other value,
                    // including blank, hides it.
                    if (AppUtils.isNotBlank(isShow)) {
                        if (isShow.equals("1")) {
                            ZhuantiAct.this.headerLayout.setVisibility(View.VISIBLE);
                            ZhuantiAct.this.applyHeaderStyle(bgColor, textColor, backButton);
                        } else {
                            ZhuantiAct.this.headerLayout.setVisibility(View.GONE);
                        }
                    } else {
                        ZhuantiAct.this.headerLayout.setVisibility(View.GONE);
                    }

                }
            });
        }

        @JavascriptInterface
        public void showHeader(final String isShow) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (AppUtils.isNotBlank(isShow)) {
                        if (isShow.equals("1")) {
                            ZhuantiAct.this.headerLayout.setVisibility(View.VISIBLE);
                        } else {
                            ZhuantiAct.this.headerLayout.setVisibility(View.GONE);
                        }
                    } else {
                        ZhuantiAct.this.headerLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void skipactivity(final int type) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.openByType(type);
                }
            });
        }

        @JavascriptInterface
        public void showHuodongDialog(final String position) {
            System.out.println("print info showHuodongDialog position = " + position);
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (ZhuantiAct.this.destroyed) {
                            return;
                        }

                        // A blank stored value means there is no ad for this position, and nothing
                        // is shown.
                        String jsonStr = AppUtils.getHomeDialogAd(ZhuantiAct.this, position);
                        if (AppUtils.isNotBlank(jsonStr)) {
                            JSONObject adJSN = new JSONObject(jsonStr);
                            AdPopupDialog adDialog = new AdPopupDialog(ZhuantiAct.this, position);
                            adDialog.showAd(adJSN.getString("pic"), adJSN.getString("url"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        @JavascriptInterface
        public void checkUpdate() {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.updateChecker.startUpdateCheck(false);
                }
            });
        }

        @JavascriptInterface
        public void clearCache() {
            ZhuantiAct.this.clearCacheFiles();
        }

        @JavascriptInterface
        public void getCacheSize(final String funcName) {
            new Thread(new Runnable() {
                public void run() {
                    final String cacheSize = ZhuantiAct.this.getCacheSizeText();
                    ZhuantiAct.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (ZhuantiAct.this.destroyed) {
                                return;
                            }
                            String sizeText = cacheSize;
                            // A blank result or the exact text ".00B" is sent to the page as "".
                            if (AppUtils.isBlank(sizeText) || cacheSize.equals(".00B")) {
                                sizeText = "";
                            }
                            if (ZhuantiAct.this.webView != null) {
                                ZhuantiAct.this.webView.loadUrl("javascript:" + funcName + "('" + sizeText + "')");
                            }
                        }
                    });
                }
            }).start();
        }

        @JavascriptInterface
        public void goToUpdate() {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.startActivity(new Intent(ZhuantiAct.this, UpdateAct.class));
                }
            });
        }

        @JavascriptInterface
        public void setStatusColor(final String bgColor, final String textColor) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (!ZhuantiAct.this.destroyed) {
                        if (AppUtils.isNotBlank(bgColor) && AppUtils.isNotBlank(textColor)) {
                            ActivityHelper ImmersionHelper = new ActivityHelper();
                            ImmersionHelper.setActivity(ZhuantiAct.this);
                            ImmersionHelper.setStatusBarColor("#" + bgColor);
                            if (textColor.equals("0")) {
                                ImmersionHelper.setDarkFont(true);
                            } else {
                                ImmersionHelper.setDarkFont(false);
                            }

                            ZhuantiAct.this.initImmersionBar(ImmersionHelper);
                        }

                    }
                }
            });
        }

        @JavascriptInterface
        public void hideStatus(final String type) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (ZhuantiAct.this.destroyed) {
                            return;
                        }

                        if (AppUtils.isNotBlank(type)) {
                            if (type.equals("0")) {
                                ImmersionBar.with(ZhuantiAct.this).fitsSystemWindows(false).statusBarColor("#00000000").statusBarDarkFont(true).init();
                            } else {
                                ImmersionBar.with(ZhuantiAct.this).fitsSystemWindows(false).statusBarColor("#00000000").statusBarDarkFont(false).init();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        @JavascriptInterface
        public void showError(String errorTip) {
            ZhuantiAct.this.showToast(errorTip);
        }

        @JavascriptInterface
        public void getSessionIdAjax() {
            System.out.println("print info getSessionIdAjax");
            ZhuantiAct.this.prefs.put("userSessionID", "");
            AppUtils.autoLogin(ZhuantiAct.this, new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            String errorStr = msg.getData().getString("errorStr");
                            ZhuantiAct.this.showToast(errorStr);
                            break;
                        case 1:
                            ZhuantiAct.this.showToast("请求超时，请检查网络后重试");
                            break;
                        case 2:
                            // The page call is posted to the UI thread before it reads prefs and
                            // touches the WebView.
                            ZhuantiAct.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    ZhuantiAct.this.sessionId = ZhuantiAct.this.prefs.get("userSessionID");
                                    if (ZhuantiAct.this.webView != null) {
                                        ZhuantiAct.this.webView.loadUrl("javascript:curSessionId('" + ZhuantiAct.this.sessionId + "')");
                                    }
                                }
                            });
                            break;
                        case 3:
                            String errorStr2 = msg.getData().getString("errorStr");
                            ZhuantiAct.this.showToast(errorStr2);
                    }

                }
            }, false);
        }

        @JavascriptInterface
        public void getSessionId() {
            System.out.println("print info getSessionId zhuanti");
            ZhuantiAct.this.prefs.put("userSessionID", "");
            AppUtils.autoLogin(ZhuantiAct.this, new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            String errorStr = msg.getData().getString("errorStr");
                            ZhuantiAct.this.showToast(errorStr);
                            break;
                        case 1:
                            ZhuantiAct.this.showToast("请求超时，请检查网络后重试");
                            break;
                        case 2:
                            ZhuantiAct.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    ZhuantiAct.this.sessionId = ZhuantiAct.this.prefs.get("userSessionID");
                                    ZhuantiAct.this.loadPage();
                                }
                            });
                            break;
                        case 3:
                            String errorStr2 = msg.getData().getString("errorStr");
                            ZhuantiAct.this.showToast(errorStr2);
                    }

                }
            }, false);
        }

        @JavascriptInterface
        public void dropdownRefresh(final String isRefresh) {
            if (AppUtils.isNotBlank(isRefresh)) {
                if (isRefresh.equals("0")) {
                    ZhuantiAct.this.canRefresh = false;
                } else if (isRefresh.equals("1")) {
                    ZhuantiAct.this.canRefresh = true;
                }
            }

        }

        @JavascriptInterface
        public void getStorageSync(final String type, final String notifyFunc) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (!ZhuantiAct.this.destroyed) {
                        String data;
                        if (type.equals("forumPaixu")) {
                            data = ZhuantiAct.this.prefs.get("key_bbs_xintie_order_default");
                            if (AppUtils.isBlank(data)) {
                                data = "3";
                            }

                            ZhuantiAct.this.webView.loadUrl("javascript:" + notifyFunc + "('" + data + "')");
                        }

                    }
                }
            });
        }

        @JavascriptInterface
        public void setStorageSync(final String type, final String data) {
            if (type.equals("forumPaixu")) {
                ZhuantiAct.this.prefs.put("key_bbs_xintie_order_default", data);
            }

        }


        @JavascriptInterface
        public void giveshopkey(final String shopkey_json_string) {
            ZhuantiAct.this.prefs.put("zhuanti_shop_key", shopkey_json_string);
        }

        @JavascriptInterface
        public void giveWebviewKey(final String shopkey, final String json_string) {
            String webview_key_json_string = ZhuantiAct.this.prefs.get("zhuanti_webview_key");
            String new_json_string;
            if (!AppUtils.isBlank(webview_key_json_string)) {
                String[] temp_array = webview_key_json_string.split("@#@");
                int length = temp_array.length;
                boolean found_flag = false;

                String item;
                for(int i = 0; i < length; ++i) {
                    item = temp_array[i];
                    if (AppUtils.isNotBlank(item)) {
                        String[] json_array = item.split("##!");
                        // Only the first entry whose key equals shopkey is changed. A blank json
                        // empties that slot, and the rebuild below drops it.
                        if (json_array != null && json_array.length > 0 && AppUtils.isNotBlank(json_array[0]) && json_array[0].equals(shopkey)) {
                            if (AppUtils.isNotBlank(json_string)) {
                                temp_array[i] = shopkey + "##!" + json_string;
                            } else {
                                temp_array[i] = "";
                            }

                            found_flag = true;
                            break;
                        }
                    }
                }

                // Example: stored "a##!{1}@#@b##!{2}" and the call ("b", "") give "a##!{1}". The
                // call ("c", "{3}") instead appends, giving "a##!{1}@#@b##!{2}@#@c##!{3}".
                if (found_flag) {
                    new_json_string = "";

                    for(int i = 0; i < length; ++i) {
                        item = temp_array[i];
                        if (AppUtils.isNotBlank(item)) {
                            if (!AppUtils.isBlank(new_json_string)) {
                                new_json_string = new_json_string + "@#@" + item;
                            } else {
                                new_json_string = item;
                            }
                        }
                    }

                    ZhuantiAct.this.prefs.put("zhuanti_webview_key", new_json_string);
                } else if (AppUtils.isNotBlank(json_string)) {
                    new_json_string = webview_key_json_string + "@#@" + shopkey + "##!" + json_string;
                    ZhuantiAct.this.prefs.put("zhuanti_webview_key", new_json_string);
                }
            } else if (AppUtils.isNotBlank(json_string)) {
                new_json_string = shopkey + "##!" + json_string;
                ZhuantiAct.this.prefs.put("zhuanti_webview_key", new_json_string);
            }

        }



        @JavascriptInterface
        public void logout() {
            ZhuantiAct.this.logout3();
        }

        @JavascriptInterface
        public void setCanback(final String canBack) {
            if (AppUtils.isNotBlank(canBack)) {
                if (canBack.equals("1")) {
                    ZhuantiAct.this.backEnabled = true;
                } else {
                    ZhuantiAct.this.backEnabled = false;
                }
            }

        }

        @JavascriptInterface
        public void refreshPage() {
            System.out.println("print info refreshPage url = " + ZhuantiAct.this.currentUrl);
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.loadPage();
                }
            });
        }

        @JavascriptInterface
        public void skipToAppStore(final String appStoreUrl) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (AppUtils.isNotBlank(appStoreUrl)) {
                        if (appStoreUrl.endsWith(".apk")) {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(appStoreUrl));
                            ZhuantiAct.this.startActivity(intent);
                        } else {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setData(Uri.parse("market://details?id=" + appStoreUrl));
                                intent.setPackage("com.android.vending");
                                if (intent.resolveActivity(ZhuantiAct.this.getPackageManager()) != null) {
                                    ZhuantiAct.this.startActivity(intent);
                                } else {
                                    ToastUtil.show(ZhuantiAct.this, "请安装谷歌商店");
                                }
                            } catch (ActivityNotFoundException e) {
                                ToastUtil.show(ZhuantiAct.this, "请安装谷歌商店");
                            } catch (Exception e) {
                                ToastUtil.show(ZhuantiAct.this, "请安装谷歌商店");
                            }
                        }

                    }
                }
            });
        }

        @JavascriptInterface
        public void skipToGetShiWu(final String guid, final String shiwu) {
            Intent intent = new Intent();
            intent.setClass(ZhuantiAct.this, GiftCenterGetShiwu.class);
            intent.putExtra("gid", guid);
            intent.putExtra("sid", shiwu);
            ZhuantiAct.this.startActivity(intent);
        }

        @JavascriptInterface
        public void skipToLogin() {
            Intent intent = new Intent(ZhuantiAct.this, LoginAct.class);
            ZhuantiAct.this.startActivity(intent);
        }

        @JavascriptInterface
        public void editPingjia(final String sid, final String pid, final String shopName, final String rid) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.openPingjiaEdit(sid, pid, shopName, rid);
                }
            });
        }

        @JavascriptInterface
        public void closeWebview() {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    MyApplication.getInstance().closeWebPages();
                }
            });
        }

        @JavascriptInterface
        public void closeLoading() {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.dismissProgressDialog();
                }
            });
        }

        @JavascriptInterface
        public void callShare(final String title, final String content, final String url, final String pic, final String number, final String share_type) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.showSharePoster(title, content, url, pic, number, share_type);
                }
            });
        }


        @JavascriptInterface
        public void showDialog(String msg) {
            final TipsDialog dialog = new TipsDialog(ZhuantiAct.this);
            dialog.setMessage(msg);
            dialog.setPositiveText("确定").setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        @JavascriptInterface
        public void showview(final String sid, final String catid) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(ZhuantiAct.this, ShopDetailAct.class);
                    intent.putExtra("sid", sid);
                    intent.putExtra("catid", catid);
                    ZhuantiAct.this.startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void setPicParams(String picKey, String picVal) {
            if (ZhuantiAct.this.webHelper != null) {
                ZhuantiAct.this.webHelper.dispatchEvent(picKey, picVal);
            }

        }

        //map
        @JavascriptInterface
        public void skiptomap(final String lngStr, final String latStr) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.openMap(lngStr, latStr);
                }
            });
        }

        @JavascriptInterface
        public void skipurl(final String url) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (url.contains("food_paihang")) {
                        ZhuantiAct.this.startActivity(new Intent(ZhuantiAct.this, FoodPaihangAct.class));
                    } else if (!AppUtils.isVppDomainUrl(ZhuantiAct.this, url)) {
                        ZhuantiAct.this.startActivity(new Intent(ZhuantiAct.this, AdWebviewAct.class).putExtra("url", url));
                    } else {
                        ZhuantiAct.this.startActivity((new Intent(ZhuantiAct.this, ZhuantiAct.class)).putExtra("url", url));
                    }
                }
            });
        }

        @JavascriptInterface
        public void toForumDetail(final String tid) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(ZhuantiAct.this, ForumDetail.class);
                    intent.putExtra("tid", tid);
                    ZhuantiAct.this.startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void skipToShangouList(final String title, final String url) {
            ZhuantiAct.this.startActivity((new Intent(ZhuantiAct.this, ShangouList.class)).putExtra("title", title).putExtra("url", url));
        }

        @JavascriptInterface
        public void skipToWebview(final String url) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    AppUtils.openUrl(ZhuantiAct.this, url);
                }
            });
        }

        @JavascriptInterface
        public void toGiftCenterTab(final String type) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.openGiftCenterTab(type);
                }
            });
        }

        @JavascriptInterface
        public void skipToPost() {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (TabHostAct.instance != null) {
                        TabHostAct.instance.openPostPanelDelayed();
                    }

                }
            });
        }

        @JavascriptInterface
        public void skipToShopListPingjia() {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.openShopReview();
                }
            });
        }

        @JavascriptInterface
        public void skipToJbJfDuiHuan_jifen() {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.openExchangePage();
                }
            });
        }

        @JavascriptInterface
        public void skipToJinbiJifen() {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.openExchangePage();
                }
            });
        }

        @JavascriptInterface
        public void skipToJbJfDuiHuan() {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.openExchangePage();
                }
            });
        }

        @JavascriptInterface
        public void toGiftCenter() {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.startActivity(new Intent(ZhuantiAct.this, ForumGiftCenter.class));
                }
            });
        }

        @JavascriptInterface
        public void toback() {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.finish();
                }
            });
        }

        @JavascriptInterface
        public void showreview(final String s, final String s1, final String s2) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    String[] params = new String[]{s, s1, s2};
                    ZhuantiAct.this.ensureLoginAndReview(params);
                }
            });
        }

        @JavascriptInterface
        public void showreview(final String s, final String s1, final String s2, final String s3, final String s4) {
            System.out.println("print info sid = " + s + ",pid = " + s1 + ",name =" + s2);
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    String[] params = new String[]{s, s1, s2, s3, s4};
                    ZhuantiAct.this.ensureLoginAndReview(params);
                }
            });
        }


        @JavascriptInterface
        public void pingjiaApp() {
            Intent googleIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.selmevia.www"));
            ZhuantiAct.this.startActivity(googleIntent);
        }

        @JavascriptInterface
        public void clickShare_weixin(final String title, final String content, final String url, final String pic) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.doShare(SHARE_MEDIA.WEIXIN, title, content, url, pic);
                }
            });
        }

        @JavascriptInterface
        public void clickShare_friend(final String title, final String content, final String url, final String pic) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.doShare(SHARE_MEDIA.WEIXIN_CIRCLE, title, content, url, pic);
                }
            });
        }

        @JavascriptInterface
        public void clickShare_qq(final String title, final String content, final String url, final String pic) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.doShare(SHARE_MEDIA.QQ, title, content, url, pic);
                }
            });
        }

        @JavascriptInterface
        public void callphone(final String phone) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (!AppUtils.isBlank(phone) && !phone.equals("-")) {
                        (new TelPopup(ZhuantiAct.this, phone)).toggle();
                    } else {
                        ZhuantiAct.this.showToast("电话号码为空");
                    }

                }
            });
        }

        @JavascriptInterface
        public void showshare(final String title, final String content, final String url, final String pic) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.showShareDialog(title, content, url, pic, "100");
                }
            });
        }

        @JavascriptInterface
        public void showshare(final String title, final String content, final String url, final String pic, final String shareType) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.showShareDialog(title, content, url, pic, shareType);
                }
            });
        }

        @JavascriptInterface
        public void showExchange(final String guid) {
            Intent intent = new Intent();
            intent.setClass(ZhuantiAct.this, GiftCenterExchange.class);
            intent.putExtra("gid", guid);
            ZhuantiAct.this.startActivity(intent);
        }

        @JavascriptInterface
        public void editTiezi(final String uid, final String tid) {
            if (ZhuantiAct.this.prefs.get("uid").equals(uid)) {
                Intent intent = new Intent(ZhuantiAct.this, LoadForumEditDataActivity.class);
                intent.putExtra("tid", tid);
                ZhuantiAct.this.startActivity(intent);
            } else {
                ZhuantiAct.this.showToast("不可编辑");
            }

        }

        @JavascriptInterface
        public void skipToPostPage(final String typeStr) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.handleMenuAction(typeStr);
                }
            });
        }

        @JavascriptInterface
        public void editAds(String ads_id) {
            String postUrl = AppUtils.getVppDomain(ZhuantiAct.this, "c") + "m/publish-edit/" + ads_id + ".html";
            ZhuantiAct.this.startActivity((new Intent(ZhuantiAct.this, PersonWebviewAct.class)).putExtra("url", postUrl));
        }

        @JavascriptInterface
        public void changeAvatar() {
            if (TabMine.instance != null) {
                AppConstants.CURRENT_SHARE_TITLE = "" + (new Random()).nextInt(100000);
                TabMine.avatarLoaded = false;
            }

        }

        @JavascriptInterface
        public void skipToQianDao() {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(ZhuantiAct.this, QianDaoAct.class);
                    ZhuantiAct.this.startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void skipToOther(final String type, final String pageType, final String pageId) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.handleAppLink(type, pageType, pageId);
                }
            });
        }

        @JavascriptInterface
        public void skipToList(final String bid, final String sid) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (bid.equals("1") && sid.equals("0")) {
                        FilterState.reset();
                        ZhuantiAct.this.startActivity((new Intent(ZhuantiAct.this, ShopListHome.class)).putExtra("type", "meishi"));
                    } else if (bid.equals("16") && sid.equals("0")) {
                        FilterState.reset();
                        FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
                        FilterState.levelId = 2;
                        FilterState.areaId = 0;
                        ZhuantiAct.this.startActivity((new Intent(ZhuantiAct.this, ShopListHome.class)).putExtra("type", "yule"));
                    } else if (bid.equals("17") && sid.equals("0")) {
                        FilterState.reset();
                        FilterState.statusCode = FilterOptions2.mainCategoryCodes[3];
                        FilterState.levelId = 3;
                        FilterState.areaId = 0;
                        ZhuantiAct.this.startActivity((new Intent(ZhuantiAct.this, ShopListHome.class)).putExtra("type", "gouwu"));
                    } else if (bid.equals("130") && sid.equals("0")) {
                        FilterState.reset();
                        FilterState.statusCode = FilterOptions2.mainCategoryCodes[4];
                        FilterState.levelId = 4;
                        FilterState.areaId = 0;
                        ZhuantiAct.this.startActivity((new Intent(ZhuantiAct.this, ShopListHome.class)).putExtra("type", "liren"));
                    } else if (bid.equals("142") && sid.equals("0")) {
                        FilterState.reset();
                        FilterState.statusCode = FilterOptions2.mainCategoryCodes[5];
                        FilterState.levelId = 5;
                        FilterState.areaId = 0;
                        ZhuantiAct.this.startActivity((new Intent(ZhuantiAct.this, ShopListHome.class)).putExtra("type", "jianshen"));
                    } else if (sid.equals("0")) {
                        FilterState.reset();
                        FilterState.statusCode = bid;
                        FilterState.sourceCode = sid;
                        FilterState.levelId = FilterOptions2.findMainCategoryIndex(bid);
                        FilterState.areaId = 0;
                        ZhuantiAct.this.startActivity(new Intent(ZhuantiAct.this, ShopList.class));
                    } else {
                        // A sub-category not found in FilterOptions2 shows 未找到此分类 and opens
                        // nothing.
                        int[] category = FilterOptions2.findCategoryPosition(sid);
                        if (category == null) {
                            ZhuantiAct.this.showToast("未找到此分类");
                        } else {
                            FilterState.reset();
                            FilterState.statusCode = FilterOptions2.mainCategoryCodes[category[0]];
                            FilterState.sourceCode = FilterOptions2.codeGroups[category[0]][category[1]];
                            FilterState.levelId = category[0];
                            FilterState.areaId = category[1];
                            Intent intent = new Intent(ZhuantiAct.this, ShopList.class);
                            ZhuantiAct.this.startActivity(intent);
                        }
                    }

                }
            });
        }

        @JavascriptInterface
        public void unbindQQ_Weixin(final String thirdPartyType) {
            System.out.println("print info unbindQQ_Weixin type = " + thirdPartyType);
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (!ZhuantiAct.this.destroyed) {
                        ZhuantiAct.this.unbindThirdParty(thirdPartyType);
                    }
                }
            });
        }

        @JavascriptInterface
        public void bindQQ_Weixin(final String thirdPartyType) {
            System.out.println("print info bindQQ_Weixin type = " + thirdPartyType);
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (!ZhuantiAct.this.destroyed) {
                        ZhuantiAct.this.startThirdPartyLogin(thirdPartyType);
                    }
                }
            });
        }

        @JavascriptInterface
        public void skipToBinding(final String key) {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    final ConfirmDialog cDialog = new ConfirmDialog(ZhuantiAct.this);
                    cDialog.setMessage(key);
                    cDialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cDialog.dismiss();
                        }
                    });
                    cDialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cDialog.dismiss();
                            AppUtils.openProfile(ZhuantiAct.this);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void skipToBindingPage() {
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    ZhuantiAct.this.openBindingPage();
                }
            });
        }

        @JavascriptInterface
        public void makepay(final String pas, final String device) {
            System.out.println("print info pas = " + pas + ", device = " + device);
            ZhuantiAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (device.equals("alipay_app")) {
                        // payV2 blocks until the user finishes, so it runs on a new thread. The
                        // result map reaches payHandler as message WHAT_PAY and is reported there.
                        Runnable payRunnable = new Runnable() {
                            public void run() {
                                PayTask alipay = new PayTask(ZhuantiAct.this);
                                Map<String, String> result = alipay.payV2(pas, true);
                                Log.i("msp", result.toString());
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                ZhuantiAct.this.payHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else if (device.equals("wechat_app")) {
                        // The WeChat API object is created and registered once, then reused by
                        // later payments.
                        if (ZhuantiAct.this.wxApi == null) {
                            ZhuantiAct.this.wxApi = WXAPIFactory.createWXAPI(ZhuantiAct.this, "YOUR_WECHAT_APP_ID");
                            ZhuantiAct.this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
                        }

                        // The installed WeChat must report a supported API level at or above a
                        // fixed minimum; otherwise only a toast is shown.
                        boolean isPaySupported = ZhuantiAct.this.wxApi.getWXAppSupportAPI() >= 570425345;
                        if (!isPaySupported) {
                            ZhuantiAct.this.showToast("微信版本不支持支付");
                        } else if (AppUtils.isNotBlank(pas)) {
                            try {
                                // pas must be JSON with appId, partnerId, prepayId, nonceStr,
                                // timeStamp, packageValue and sign. A missing field or bad JSON
                                // shows the exception text, and nothing is sent.
                                JSONObject jsonObject = new JSONObject(pas);
                                // Set before sendReq so WXPayEntryActivity knows the payment
                                // started from this page.
                                WXPayEntryActivity.source = "from_zhuanti";
                                PayReq request = new PayReq();
                                request.appId = jsonObject.getString("appId");
                                request.partnerId = jsonObject.getString("partnerId");
                                request.prepayId = jsonObject.getString("prepayId");
                                request.nonceStr = jsonObject.getString("nonceStr");
                                request.timeStamp = jsonObject.getString("timeStamp");
                                request.packageValue = jsonObject.getString("packageValue");
                                request.sign = jsonObject.getString("sign");
                                request.extData = "app data";
                                ZhuantiAct.this.wxApi.sendReq(request);
                            } catch (Exception e) {
                                ZhuantiAct.this.showToast(e.toString());
                            }
                        }

                    } else if (device.equals("stripe")) {
                        // The Stripe payload must be the JSON with "amount" and "order_no" that
                        // startStripePay parses.
                        ZhuantiAct.this.startStripePay(pas);
                    }

                }
            });
        }
    }
}

/*
 * Hosts an X5WebView inside a pull-to-refresh layout and loads a page URL with app parameters
 * appended. It also defines a JavaScript bridge whose methods let the page open other screens,
 * share content, start payments, and control refresh and back behaviour. onCreate creates the
 * permission and WebView helpers, calls initViews and only then creates the PrefsStore, so
 * openPage and loadPage must run after onCreate. loadPage first runs an auto-login when stored
 * credentials exist but no session id does, and calls itself again on success; onResume reloads
 * when the stored session id has changed. Payment outcomes go back to the page as a call to its
 * noticepay function with "ok" or "error".
 */
package com.selmevia.www;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.config.MyApplication;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.selmevia.www.wxapi.WXPayEntryActivity;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.view.x5WebView.X5WebView;

import model.ActivityHelper;
import app.model.MapAppInfo;
import app.model.PayResult;

import app.popup.FindPasswordDialog;
import app.popup.RegisterPopup;
import app.popup.SharePopupWindow;

import app.util.AppInfo;
import util.AppUtils;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.ToastUtil;
import app.util.WebViewManager;

import app.config2.ApiConstants;

import app.permission.PermissionHelper;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BasePersonWebViewAct extends BaseActivity implements View.OnClickListener {
    /**
     * Message code for pageHandler that shows the progress dialog; code 2 on the same handler ends
     * the pull refresh and dismisses the dialog.
     */
    public static final int MSG_REFRESH = 1;

    public X5WebView webView;

    public PtrClassicFrameLayout refreshLayout;// 刷新布局

    public FrameLayout contentFrame;

    /**
     * Set in onCreate and onResume, and cleared in onDestroy only while it still points at this
     * activity, so an older activity being destroyed does not wipe out a newer one's reference.
     */
    public static BasePersonWebViewAct instance;

    /**
     * pageUrl is the raw address given to openPage, currentUrl is that address plus the parameters
     * loadPage appends, and fallbackTitle, when not empty, replaces the first title recorded.
     */
    public String currentUrl = "", pageUrl = "", fallbackTitle = "";

    /**
     * Maps the digest returned by urlHasher.md5(url, 16) for each loaded page to the title
     * received for it in onReceivedTitle.
     */
    public Map<String, String> titleByUrl = new HashMap<String, String>();

    /**
     * Set by the error callback and reset at each page start; while it is true, received titles
     * are not recorded.
     */
    public boolean receivedError = false;

    /**
     * URL of the page being loaded, cleared on a load error; onReceivedTitle hashes it to key the
     * title map.
     */
    public String currentPageUrl = "";

    /**
     * Created lazily in onPageStarted; onReceivedTitle uses it without a null check, so it relies
     * on a page start having happened first.
     */
    public Md5Hasher urlHasher = null;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so both
     * codes run their dialog and layout work on the main thread even though the WebView callbacks
     * post them.
     */
    public Handler pageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH:
                    showProgressDialog();
                    break;
                case 2:
                    refreshLayout.refreshComplete();
                    dismissProgressDialog();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * destroyed is set in onDestroy and checked by the refresh handler, so a pull that arrives
     * after destruction does not load into a destroyed WebView.
     */
    public boolean loadingFlag = false, pausedFlag = false, destroyed = false;

    /**
     * The last session id this activity saw; onResume compares it with the stored one to decide
     * whether to reload.
     */
    public String userSessionId = "";

    public PrefsStore sessionStore;

    /**
     * Lets the first onResume skip the session comparison, since onCreate has just read the id.
     */
    public boolean firstResume = true;

    public boolean keepAliveFlag = false;

    public List<MapAppInfo> shareTargets = new ArrayList<MapAppInfo>();

    public IWXAPI wxApi;

    /**
     * Gate for pull-to-refresh, switched by the page through dropdownRefresh and set back to true
     * at the end of every loadPage.
     */
    public boolean canRefresh = true;

    public PermissionHelper permissionHelper;

    public WebViewManager webViewHelper;

    /**
     * Receives the payment result map as a code 1 message from the payment thread and reports it
     * to the page; a resultStatus of "9000" calls noticepay('ok'), and any other status, including
     * null, calls noticepay('error').
     */
    public Handler payHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    System.out.println("print info resultInfo = "+resultInfo+",resultStatus = "+resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (webView != null) {
                            webView.loadUrl("javascript:noticepay('" + PAY_OK + "')");
                        }
                    } else {
                        if (webView != null) {
                            webView.loadUrl("javascript:noticepay('" + PAY_ERROR + "')");
                        }
                    }
                    break;
            }
        }
    };

    public static String PAY_OK = "ok";
    public static String PAY_ERROR = "error";
    /**
     * When false, which the page sets through disableToback, the back key calls the page's
     * appSignalBack function instead of finishing.
     */
    public boolean backEnabled = true;

    public FindPasswordDialog findPasswordDialog;

    /**
     * Needs setContentView to have run and webViewHelper to exist, because it looks up the views
     * and hands the WebView to the helper; onCreate calls it in that order.
     */
    @SuppressLint("NewApi")
    public final void initViews() {
        contentFrame = (FrameLayout) findViewById(R.id.mFrameLayout);
        webView = findViewById(R.id.webview);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_web_view_frame);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh is refused after destruction; when isLoggedIn returns false, a tip is
                // shown instead of a load.
                if (destroyed)
                    return;
                if (!isLoggedIn()) {
                    BasePersonWebViewAct.this.showNoNetworkTip();
                    return;
                }
                loadPage();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when the WebView content is scrolled to the very top and
                // the page has not turned refresh off.
                if (BasePersonWebViewAct.this.webView.getView().getScrollY() == 0 && canRefresh) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The pull meets resistance 1.7 and triggers once it reaches 1.2 times the header height;
        // the layout is left disabled at the end of this setup.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(false);
        refreshLayout.setEnabled(false);

        // The helper applies the WebView settings, then reports page start, finish and error back
        // through this listener.
        webViewHelper.configureSettings(webView);
        webViewHelper.bindWebViewClient(webView, new WebViewManager.PageListener() {
            @Override
            public void onReceivedError() {
                receivedError = true;
                currentPageUrl = "";
            }

            @Override
            public void onPageStarted(String url) {
                // Each new page shows the progress dialog, clears any earlier error flag and
                // records its URL for the title callback.
                pageHandler.sendEmptyMessage(MSG_REFRESH);
                receivedError = false;
                currentPageUrl = url;
                if (null == urlHasher) {
                    urlHasher = new Md5Hasher();
                }
                if (titleByUrl.size() != 0) {
                    String bakUrl = urlHasher.md5(url, 16);
                    if (titleByUrl.containsKey(bakUrl)) {
                        webView.canGoBack();
                    }
                }
            }

            @Override
            public void onPageFinished() {
                // Code 2 closes the refresh header and the dialog that onPageStarted opened.
                pageHandler.sendEmptyMessage(2);
            }
        });
        webViewHelper.bindChromeClient(webView, new WebViewManager.ProgressListener() {
            @Override
            public void onProgressChanged(int newProgress) {
            }

            @Override
            public void onReceivedTitle(String title) {
                // Titles are recorded only for pages without a load error. For example, with an
                // empty map and fallbackTitle "Help", the first title stored is "Help" whatever
                // the page sent; later pages store their own title, or "" when it is blank.
                if (!receivedError) {
                    String pageTitle = "";
                    if (!AppUtils.isBlank(title)) {
                        pageTitle = title;
                    }
                    if (titleByUrl.size() == 0 && !fallbackTitle.equals("")) {
                        pageTitle = fallbackTitle;
                    }
                    titleByUrl.put(urlHasher.md5(currentPageUrl, 16), pageTitle);
                }
            }
        });
    }

    public class JsBridge {
        /**
         * Stored by the constructor, but the methods below act on the enclosing activity directly.
         */
        public BasePersonWebViewAct activity;

        public JsBridge(BasePersonWebViewAct act) {
            activity = act;
        }

        @JavascriptInterface
        public void showshare(final String share_title, final String share_desc, final String share_url, final String share_icon) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareMenu(share_title, share_desc, share_url, share_icon, "100");
                }
            });
        }

        @JavascriptInterface
        public void clickShare(final String share_title, final String share_desc, final String share_url, final String share_icon,
                               final String share_to) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareToPlatform(share_title, share_desc, share_url, share_icon, share_to);
                }
            });
        }

        @JavascriptInterface
        public void dropdownRefresh(String refresh) {
            if (AppUtils.isNotBlank(refresh)) {
                if (refresh.equals("0")) {
                    canRefresh = false;
                } else if (refresh.equals("1")) {
                    canRefresh = true;
                }
            }
        }

        // 返回前第几页
        @JavascriptInterface
        public void toback(int num) {
            // Non-positive counts, or a missing app object, do nothing; otherwise the count goes
            // to app.finishTopActivities.
            if (num > 0 && null != app) {
                app.finishTopActivities(num);
            }
        }

        @JavascriptInterface
        public void disableToback() {
            backEnabled = false;
        }

        @JavascriptInterface
        public void showError(String str) {
            showToast(str);
        }

        // 去广告详情
        @JavascriptInterface
        public void skipToDetail(String id) {
            // The id is passed to AdDetailAct under the "adId" extra.
            Intent xianqing = new Intent();
            xianqing.setClass(BasePersonWebViewAct.this, AdDetailAct.class);
            xianqing.putExtra("adId", id);
            startActivity(xianqing);
        }

        // 去登录
        @JavascriptInterface
        public void skipToLogin() {
            Intent login = new Intent();
            login.setClass(BasePersonWebViewAct.this, LoginAct.class);
            startActivity(login);
        }

        // 清空会话后重新自动登录
        @JavascriptInterface
        public void getSessionId() {
            sessionStore.putString("userSessionID", "");
            System.out.println("print info getSessionId");
            AppUtils.autoLogin(BasePersonWebViewAct.this, new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        case 1:
                            showToast("请求超时，请检查网络后重试");
                            break;
                        case 2:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    userSessionId = sessionStore.getString("userSessionID");
                                    loadPage();
                                }
                            });
                            break;
                        case 3:
                            showToast(msg.getData().getString("errorStr"));
                        default:
                            break;
                    }
                }
            }, false);
        }

        // 去我要发招
        @JavascriptInterface
        public void skipToMyPost() {
            Intent SelectPostClassAct = new Intent();
            SelectPostClassAct.setClass(BasePersonWebViewAct.this, MyPost.class);
            startActivity(SelectPostClassAct);
        }

        // 去生活服务
        @JavascriptInterface
        public void skipToLifeService() {
            Intent lifeservice = new Intent();
            lifeservice.setClass(BasePersonWebViewAct.this, LifeServiceAct.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, when LifeServiceAct is already in the task, the
            // activities above it are closed instead of another copy being stacked on top.
            lifeservice.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(lifeservice);
        }

        // 进入webview页面
        @JavascriptInterface
        public void skipToWebview(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The URL is passed unchanged to AppUtils.openUrl, which decides how to open
                    // it.
                    AppUtils.openUrl(BasePersonWebViewAct.this, url);
                }
            });
        }

        // 去HOME
        @JavascriptInterface
        public void toHome() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Switches the existing tab host to its home tab when it is alive; otherwise a
                    // new TabHostAct is started.
                    if (TabHostAct.instance != null) {
                        TabHostAct.instance.switchToHomeTab();
                    } else {
                        Intent back = new Intent(BasePersonWebViewAct.this, TabHostAct.class);
                        startActivity(back);
                    }
                }
            });
        }

        // 去注册信息页面
        @JavascriptInterface
        public void skipToRegist() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Keeps the popup in registerDialog so other code can reach it after it is
                    // shown.
                    if (!isLoggedIn()) {
                        showNoNetworkTip();
                        return;
                    }
                    registerDialog = new RegisterPopup(BasePersonWebViewAct.this, false);
                    registerDialog.toggle();
                }
            });
        }

        @JavascriptInterface
        public void toback() {
            // Unlike toback(int), this closes only the current activity.
            finish();
        }

        // 去一般的webview
        @JavascriptInterface
        public void skipurl(String url) {
            final String finalUrl1 = url;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A blank url does nothing; otherwise it is treated as a path and prefixed
                    // with AppUtils.getVppDomain(this, "c"). For example, path "/u/1" with domain
                    // value D opens PersonWebviewAct with D + "/u/1".
                    if (AppUtils.isNotBlank(finalUrl1)) {
                        String security = AppUtils.getVppDomain(BasePersonWebViewAct.this, "c");
                        String newUrl = security + finalUrl1;
                        Intent img = new Intent(BasePersonWebViewAct.this, PersonWebviewAct.class);
                        img.putExtra("url", newUrl);
                        startActivity(img);
                    }
                }
            });
        }

        // 去找回密码
        @JavascriptInterface
        public void findPassword() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isLoggedIn()) {
                        showNoNetworkTip();
                        return;
                    }
                    findPasswordDialog = new FindPasswordDialog(BasePersonWebViewAct.this);
                    findPasswordDialog.show();
                }
            });
        }

        // 去一般的webview,同时自己关闭
        @JavascriptInterface
        public void skipurl_finish(String url) {
            // finish is requested before the posted Runnable starts the next screen, so this
            // activity closes while the new page opens, using the same domain prefixing as
            // skipurl.
            finish();
            final String finalUrl1 = url;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.isNotBlank(finalUrl1)) {
                        String security = AppUtils.getVppDomain(BasePersonWebViewAct.this, "c");
                        String newUrl = security + finalUrl1;
                        Intent img = new Intent(BasePersonWebViewAct.this, PersonWebviewAct.class);
                        img.putExtra("url", newUrl);
                        startActivity(img);
                    }
                }
            });
        }

        @JavascriptInterface
        public void makepay(final String pas, final String device) {
            // device selects the payment channel: "alipay_app" and "wechat_app" are handled, and
            // any other value does nothing.
            System.out.println("print info device = " + device);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device.equals("alipay_app")) {
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // payV2 waits for the payment flow to end, so it runs on its own
                                // thread and its result map is handed to payHandler on the main
                                // thread.
                                PayTask alipay = new PayTask(BasePersonWebViewAct.this);
                                Map<String, String> result = alipay.payV2(pas, true);
                                Log.i("msp", result.toString());

                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else if (device.equals("wechat_app")) {
                        // The WeChat API object is created and registered once, on the first
                        // WeChat payment, and reused afterwards.
                        if (null == wxApi) {
                            wxApi = WXAPIFactory.createWXAPI(BasePersonWebViewAct.this, "YOUR_WECHAT_APP_ID");
                            wxApi.registerApp("YOUR_WECHAT_APP_ID");
                        }
                        // The installed client's supported API level must reach this threshold, or
                        // payment stops with a toast.
                        boolean payOk = wxApi.getWXAppSupportAPI() >= 570425345;
                        if (!payOk) {
                            showToast("微信版本不支持支付");
                            return;
                        }
                        if (AppUtils.isNotBlank(pas)) {
                            try {
                                JSONObject json = new JSONObject(pas);
                                // pas must be a JSON object with every key read below; a missing
                                // key or bad JSON makes getString or the constructor throw, and
                                // the exception text is shown as a toast. The caller is recorded
                                // in the static WXPayEntryActivity.source before the request is
                                // sent.
                                WXPayEntryActivity.source = "from_ad_webview";
                                PayReq request = new PayReq();
                                request.appId = json.getString("appId");
                                request.partnerId = json.getString("partnerId");
                                request.prepayId = json.getString("prepayId");
                                request.nonceStr = json.getString("nonceStr");
                                request.timeStamp = json.getString("timeStamp");
                                request.packageValue = json.getString("packageValue");
                                request.sign = json.getString("sign");
                                request.extData = "app data";
                                wxApi.sendReq(request);
                            } catch (Exception e) {
                                showToast(e.toString());
                            }
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void tuiguangPayResult(final String str) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Forwards the result string to the MyPostList_Person screen only while its
                    // static instance is alive; otherwise it is dropped.
                    MyPostList_Person act = MyPostList_Person.instance;
                    if (act != null) {
                        act.notifyPayResult(str);
                    }
                }
            });
        }

        @JavascriptInterface
        public void skipurl_finish(String url, final String frompersoncenter) {
            finish();
            final String finalUrl1 = url;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.isNotBlank(finalUrl1)) {
                        if (AppUtils.isNotBlank(frompersoncenter) && frompersoncenter.equals("1")) {
                            Intent img = new Intent(BasePersonWebViewAct.this, AppUtils.isVppDomainUrl(BasePersonWebViewAct.this, finalUrl1) ? PersonWebviewAct.class : AdWebviewAct.class);
                            img.putExtra("url", finalUrl1);
                            startActivity(img);
                        } else {
                            String security = AppUtils.getVppDomain(BasePersonWebViewAct.this, "c");
                            String newUrl = security + finalUrl1;
                            Intent img = new Intent(BasePersonWebViewAct.this, PersonWebviewAct.class);
                            img.putExtra("url", newUrl);
                            startActivity(img);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void skipurl(String url, final String frompersoncenter) {
            final String finalUrl1 = url;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.isNotBlank(finalUrl1)) {
                        if (AppUtils.isNotBlank(frompersoncenter) && frompersoncenter.equals("1")) {
                            Intent img = new Intent(BasePersonWebViewAct.this, AppUtils.isVppDomainUrl(BasePersonWebViewAct.this, finalUrl1) ? PersonWebviewAct.class : AdWebviewAct.class);
                            img.putExtra("url", finalUrl1);
                            startActivity(img);
                        } else {
                            String security = AppUtils.getVppDomain(BasePersonWebViewAct.this, "c");
                            String newUrl = security + finalUrl1;
                            Intent img = new Intent(BasePersonWebViewAct.this, PersonWebviewAct.class);
                            img.putExtra("url", newUrl);
                            startActivity(img);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void setPicParams(String method, String param) {
            if (null != webViewHelper) {
                webViewHelper.dispatchEvent(method, param);
            }
        }
    }

    /**
     * Every outcome (success, error or cancel) sends a message to refreshHandler, which closes the
     * loading view that shareToPlatform opened; the success toast is skipped for SMS and email.
     */
    public UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (platform != SHARE_MEDIA.SMS && platform != SHARE_MEDIA.EMAIL)
                showToast("分享成功啦");
            refreshHandler.sendEmptyMessage(0);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast("分享失败啦");
            refreshHandler.sendEmptyMessage(0);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            refreshHandler.sendEmptyMessage(0);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };

    /**
     * Any message, whatever its code, just dismisses the loading view.
     */
    public Handler refreshHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            dismissLoading();
        }
    };

    public final void showShareMenu(String share_title, String share_desc, String share_url, String share_icon, String target) {
        SharePopupWindow sp = new SharePopupWindow(BasePersonWebViewAct.this, share_title, share_desc, share_url, share_icon);
        sp.setShareType(target);
        sp.togglePopup(webView);
    }

    /**
     * Maps the provider string to a platform and returns early, before any loading view is shown,
     * on a blank or unknown provider or a missing client. For example, "weixinPYQ" becomes
     * WEIXIN_CIRCLE, checks that the WEIXIN client is installed, and then shares a UMWeb link
     * carrying the title and description.
     */
    public final void shareToPlatform(String share_title, String share_desc, String share_url, String share_icon, String provider) {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        UMShareAPI umShareAPI;
        SHARE_MEDIA platform = null;
        if (AppUtils.isNotBlank(provider)) {
            if (provider.equals("qq")) {
                platform = SHARE_MEDIA.QQ;
            } else if (provider.equals("weixin")) {
                platform = SHARE_MEDIA.WEIXIN;
            } else if (provider.equals("weixinPYQ")) {
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
            } else if (provider.equals("email")) {
                platform = SHARE_MEDIA.EMAIL;
            } else if (provider.equals("msg")) {
                platform = SHARE_MEDIA.SMS;
            }
        }
        if (platform != null) {
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                umShareAPI = UMShareAPI.get(BasePersonWebViewAct.this);
                // 朋友圈也需要微信客户端
                boolean om = umShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN);
                if (!om) {
                    showToast("请安装微信客户端");
                    return;
                }
            } else if (platform == SHARE_MEDIA.QQ) {
                umShareAPI = UMShareAPI.get(BasePersonWebViewAct.this);
                boolean om = umShareAPI.isInstall(this, platform);
                if (!om) {
                    ToastUtil.show(BasePersonWebViewAct.this, "请安装QQ客户端");
                    return;
                }
            }
        } else {
            return;
        }
        showLoading2("分享中...");
        UMImage image;
        // An empty share_icon falls back to ApiConstants.appIconPath, so every share carries a
        // thumbnail image.
        if (!share_icon.equals("")) {
            image = new UMImage(BasePersonWebViewAct.this, share_icon);
        } else {
            image = new UMImage(BasePersonWebViewAct.this, ApiConstants.appIconPath);
        }
        UMWeb web = new UMWeb(share_url);
        web.setThumb(image);
        ShareAction share = new ShareAction(this);
        share.withMedia(image);
        // SMS gets plain text made of the title and URL joined by a space, email gets an HTML body
        // of URL then description, and the other platforms get a web link.
        if (platform == SHARE_MEDIA.SMS) {
            share.setPlatform(platform).setCallback(shareListener).withText(share_title + " " + share_url).withMedia(image).share();
        } else if (platform == SHARE_MEDIA.EMAIL) {
            share.setPlatform(platform).setCallback(shareListener).withText("网址：" + share_url + "<br /><br />" + share_desc).withMedia(image).share();
        } else {
            web.setTitle(share_title);
            web.setDescription(share_desc);
            share.setPlatform(platform).setCallback(shareListener).withMedia(web).share();
        }
    }

    public final void loadPage() {
        // When stored uid and loginautokey both exist but no session id does, auto-login runs
        // first; on code 2, loadPage runs again and now passes this check because the session id
        // has been stored.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        boolean logged = !sessionStore.getString("uid").equals("") && !sessionStore.getString("loginautokey").equals("");
        if (logged && AppUtils.isBlank(sessionStore.getString("userSessionID"))) {
            AppUtils.autoLogin(BasePersonWebViewAct.this, new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        case 1:
                            showToast("请求超时，请检查网络后重试");
                            break;
                        case 2:
                            userSessionId = sessionStore.getString("userSessionID");
                            loadPage();
                            break;
                        case 3:
                            showToast(msg.getData().getString("errorStr"));
                        default:
                            break;
                    }
                }
            }, false);

            return;
        }
        // The URL is rebuilt from pageUrl on every call, so parameters never pile up. For example,
        // "/p?a=1" with build 120 and big version 3 becomes "/p?a=1&os=android&build=120&bigV=3",
        // and "/p" gets "?" instead of "&".
        currentUrl = pageUrl;
        String bv = sessionStore.getString("appVersion_big");
        AppInfo app = new AppInfo();
        String bd = app.getBuildNumber(BasePersonWebViewAct.this);
        if (pageUrl.indexOf("?") != -1) {
            currentUrl += "&";
        } else {
            currentUrl += "?";
        }
        currentUrl += "os=android&build=" + bd + "&bigV=" + bv;
        if (null == webView) return;
        // AppUtils.appendUserParamsUrl adds its own parameters last, and the result is also stored
        // as currentPageUrl so the title callback keys on the exact URL that was loaded.
        currentUrl = AppUtils.appendUserParamsUrl(currentUrl);
        currentPageUrl = currentUrl;
        webView.loadUrl(currentUrl);
        // Any earlier dropdownRefresh("0") is undone here, so each new load starts with
        // pull-to-refresh allowed.
        canRefresh = true;
    }

    /**
     * The entry point for subclasses: a blank URL shows an error toast and closes the activity,
     * and any other URL is stored and loaded.
     */
    public void openPage(String u) {
        this.pageUrl = u;
        if (AppUtils.isBlank(u)) {
            showToast("页面错误!");
            finish();
        } else {
            loadPage();
        }
    }

    /**
     * Same page call as the failure branch of payHandler, for payment results that arrive from
     * other code.
     */
    public void notifyPayError() {
        if (webView != null) {
            webView.loadUrl("javascript:noticepay('" + PAY_ERROR + "')");
        }
    }

    /**
     * Same page call as the success branch of payHandler, for payment results that arrive from
     * other code.
     */
    public void notifyPaySuccess() {
        if (webView != null) {
            webView.loadUrl("javascript:noticepay('" + PAY_OK + "')");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After super.finish, a non-empty application activity stack uses the slide-back
        // animation; otherwise the forward pair is used.
        if (MyApplication.getInstance() != null) {
            if (MyApplication.getInstance().activityStack.size() > 0) {
                overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
            } else {
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (webViewHelper != null) {
            // Hands results to webViewHelper so it can finish requests it started, such as file
            // picking for the page.
            webViewHelper.onActivityResult(webView, requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored from saved state, setup stops here, so the views, helpers and sessionStore
        // stay null; onResume and onDestroy likewise return early when the base class's savedState
        // is set.
        if (savedInstanceState != null) return;
        instance = this;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.init(this);
        initImmersionBar(activityHelper);
        ImmersionBar.with(this).keyboardEnable(true).init();

        // Android 13 (API 33) and later ask for READ_MEDIA_IMAGES, and older versions ask for
        // WRITE_EXTERNAL_STORAGE; both ask for CAMERA, under request code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA}, 100);
        } else {
            permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
        }

        // The helper must exist before initViews, which passes the WebView to it.
        webViewHelper = new WebViewManager(this);
        webViewHelper.setPermissionHelper(permissionHelper);

        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.act_zhuanti_detail);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        initViews();
        // Created after initViews; the listeners registered there read it only later, during
        // refreshes and loads.
        this.sessionStore = new PrefsStore(this);
        userSessionId = sessionStore.getString("userSessionID");

        // Colour 0 is fully transparent, matching the translucent window format set above.
        webView.setBackgroundColor(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before the early return below, so the refresh handler sees it in every
        // case.
        destroyed = true;
        if (instance == this) {
            instance = null;
        }
        if (savedState != null) {
            return;
        }
        // The WebView's drawing cache and children are cleared before it is destroyed.
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; while webViewHelper reports fullscreen, nothing else
        // happens, and otherwise backEnabled chooses between finishing and asking the page.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (null == webViewHelper || !webViewHelper.isFullscreen()) {
                if (backEnabled) {
                    finish();
                } else {
                    if (webView != null) {
                        webView.loadUrl("javascript:appSignalBack()");
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != permissionHelper) {
            // Permission results are forwarded so the helper shared with webViewHelper can go on
            // with the request that asked for them.
            permissionHelper.onResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // instance is refreshed and the loading view dismissed on every resume, except when
        // restored from saved state.
        if (savedState != null) return;
        instance = this;
        dismissLoading();
        if (firstResume) {
            firstResume = false;
        } else {
            // A session id that changed while away, for example through a login on another screen,
            // triggers a reload so the page sees the new session.
            String sessionId = sessionStore.getString("userSessionID");
            if (!sessionId.equals(userSessionId)) {
                userSessionId = sessionId;
                // 会话变化后重新加载
                loadPage();
            }
        }
    }

    /**
     * Filled by skipToRegist each time the page asks for the register popup.
     */
    public RegisterPopup registerDialog;

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }
}

/*
 * Shows one gift-center tab: a web view inside a pull-to-refresh frame that POSTs to a server page
 * chosen by pageType, plus a JavaScript bridge that lets that page open native screens, share,
 * show dialogs and switch ForumGiftCenter tabs. The constructor inflates the layout and wires the
 * refresh frame, web clients and bridge, and the owner then calls reloadIfNeeded or loadPage.
 * loadPage reads the login state from PrefsStore and may open LoginAct or run an auto-login and
 * retry before it posts the session parameters. Page-load callbacks send messages 1 and 2 to the
 * handler, which shows or hides the progress dialog and turns pull-to-refresh on or off. The
 * destroyed flag stops late callbacks, requesting blocks overlapping auto-logins, and the share
 * fields keep the last content the page supplied.
 */
package app.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.selmevia.www.AdDetailAct;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.Choujiang2018;
import com.selmevia.www.ForumDetail;
import com.selmevia.www.ForumGiftCenter;
import com.selmevia.www.GiftCenterExchange;
import com.selmevia.www.GiftCenterGetShiwu;
import com.selmevia.www.GiftCenterTicketuse;
import com.selmevia.www.JinbiAndJifen;
import com.selmevia.www.LoginAct;
import com.selmevia.www.R;
import com.selmevia.www.SearchList;
import com.selmevia.www.ShopDetailAct;
import com.selmevia.www.ShopListPingjia;
import com.selmevia.www.ViewPicsFullScreenActivity;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.view.x5WebView.X5WebView;

import app.config2.ApiConstants;
import app.dialog.ConfirmDialog;
import app.dialog.TipsDialog;
import app.popup.SharePopup2;
import app.util.AppInfo;
import util.AppUtils;
import app.util.Md5Hasher;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;
import app.util.WebViewManager;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields are public and are read and written both by the outer class and by the inner JsBridge, so
 * a change to one path affects the other.
 */
public class GiftCenterView implements OnClickListener {
    public BaseActivity activity;
    public X5WebView webView;
    public PrefsStore prefs;

    public ViewGroup container;
    public Context context;
    public View rootView;

    public SharePopup2 shareTask;
    public String pageType;
    public WebViewManager<X5WebView> webHelper;
    /**
     * Set by the owner through setDestroyed. The handler, the refresh callback and several bridge
     * calls check it so that work arriving after teardown does not touch the activity.
     */
    public boolean destroyed = false;
    public PtrClassicFrameLayout refreshLayout;
    public boolean pending = false;

    /**
     * Default share text, used by shareWithDefaults until the page calls the four-argument
     * clickShare, which overwrites all four fields for later shares.
     */
    public String shareTitle = "神马！这里有一大波温哥华网红店在撒钱？";
    public String shareContent = "一起来MapleBoard发帖回帖，赚金币，礼品卡，代金券现金！点我一下，马上赚钱！";
    public String shareUrl = "";
    public String sharePic = "";

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * this view. Page callbacks post to it rather than touching the views directly.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Load callbacks can arrive after the owner has set destroyed, and the progress dialog
            // must not be used then.
            if (destroyed) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                // Page started: pull-to-refresh is blocked while loading so a second pull cannot
                // start another load, and a progress dialog is shown.
                case 1:
                    refreshLayout.setEnabled(false);
                    activity.showProgressDialog();
                    break;
                // Page done: hides the dialog, allows pulling again and ends any running refresh
                // animation. This message can arrive twice for one load (see onProgressChanged),
                // so every step here must be harmless when repeated.
                case 2:
                    activity.dismissProgressDialog();
                    refreshLayout.setEnabled(true);
                    refreshLayout.refreshComplete();
                    break;
            }
        }
    };
    public boolean loaded = false;
    public boolean refreshEnabled = true;
    public Md5Hasher signer;

    /**
     * True while an auto-login started by openJinbiJifen or openShopReview is still running, so
     * repeated taps do not start a second request.
     */
    public boolean requesting = false;

    /**
     * Order matters: prefs and webHelper must exist before initViews, which calls
     * configureSettings and bindWebViewClient, and rootView must be inflated before initViews
     * looks up its children.
     */
    public GiftCenterView(BaseActivity activity, String pageType) {
        this.activity = activity;
        this.prefs = new PrefsStore(activity);
        webHelper = new WebViewManager<>(activity);

        this.pageType = pageType;
        this.destroyed = false;
        loaded = false;
        signer = new Md5Hasher();
        signer.hash(prefs.getString("uid") + "SALT_PLACEHOLDER", 32);

        rootView = View.inflate(activity, R.layout.forum_gift_center_viewpager_item, null);
        initViews();
    }

    /**
     * Shares with the stored share fields and the flag "0". Because clickShare(title, content,
     * link, image) first writes those fields, a later no-argument clickShare reuses that content.
     */
    public final void shareWithDefaults() {
        shareTask = new SharePopup2(activity, shareTitle,
                shareContent,
                shareUrl, sharePic, "0");
        shareTask.toggle(webView);
    }

    /**
     * Shares the given values with the flag "1" and leaves the stored share fields unchanged.
     */
    public final void shareWith(String title, String content, String link, String image) {
        shareTask = new SharePopup2(activity, title, content, link, image, "1");
        shareTask.toggle(webView);
    }

    /**
     * Looks up the web view and refresh frame in rootView and sets up refresh, the bridge and the
     * page and progress listeners. Call it only once per instance, since each call adds the bridge
     * and the listeners again.
     */
    public final void initViews() {
        webView = (X5WebView) rootView.findViewById(R.id.webivew);
        webView.setBackgroundColor(0xffffffff);
        refreshLayout = (PtrClassicFrameLayout)
                rootView.findViewById(R.id.rotate_header_web_view_frame);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // Pulling reloads the same pageType through loadPage, so a pull follows the same login
        // checks as the first load.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (destroyed) {
                    return;
                }
                loadPage(pageType);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the web content is scrolled to the top. Otherwise a
                // downward drag in the middle of the page would start a refresh instead of
                // scrolling.
                final View view = webView.getView();
                return view.getScrollY() == 0;
            }
        });
        // With ratio 1.2, the header must be dragged to 1.2 times its height to refresh.
        // Resistance 1.7 makes the drag move less than the finger.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh false, the refresh fires on release and not while the finger is
        // still dragging.
        refreshLayout.setPullToRefresh(false);
        // Disabled until the first page finishes (message 2), so the user cannot pull before
        // anything has loaded.
        refreshLayout.setEnabled(false);
        refreshLayout.setKeepHeaderWhenRefresh(false);

        // The page reaches the bridge as window.android. Each public @JavascriptInterface method
        // in JsBridge becomes callable from script.
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setFocusable(false);
        webHelper.configureSettings(webView);
        webView.setFocusable(false);
        // The start and finish events only post to the handler, which then changes the dialog and
        // refresh state on its own thread.
        webHelper.bindWebViewClient(webView, new WebViewManager.PageListener() {
            @Override
            public void onPageStarted(String url) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onPageFinished() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onReceivedError() {

            }
        });
        webHelper.bindChromeClient(webView, new WebViewManager.ProgressListener() {
            @Override
            public void onReceivedTitle(String title) {
            }
            @Override
            public void onProgressChanged(int progress) {
                // A full progress report sends the same finish message as onPageFinished, so the
                // dialog also closes if the finish callback is late or missing.
                if (progress >= 100) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * The pageType parameter hides the field of the same name. The retry after auto-login and the
     * pull-to-refresh both pass the field back in.
     */
    public void loadPage(String pageType) {
        // loaded is set only once the page is posted, so reloadIfNeeded calls loadPage again
        // after a call that only redirected to login or started an auto-login.
        String uid = prefs.getString("uid");
        String autoKey = prefs.getString("loginautokey");
        String url = "";
        // Logged out means uid or loginautokey is empty. Only 我的礼品 and 卡券包 send the user to
        // LoginAct and stop here. Every other page falls through and is posted with the stored,
        // probably empty, session values.
        if (uid.equals("") || autoKey.equals("")) {
            // 我的礼品、卡券包页面不显示未登录状态
            if (pageType.equals("我的礼品") || pageType.equals("卡券包")) {
                Intent intent = new Intent(activity, LoginAct.class);
                activity.startActivity(intent);
                return;
            }
        } else {
            // A logged-in user with an empty device id gets the login dialog and no page.
            if (!hasDeviceId()) {
                showLoginDialog();
                return;
            }
            // Logged in but with no session id: auto-login runs first and returns. On result 2
            // loadPage calls itself again, which now passes this check if a session was stored.
            // Results 0 and 3 show the server error, and result 1 shows a timeout message.
            if (AppUtils.isBlank(prefs.getString("userSessionID"))) {
                AppUtils.autoLogin(activity, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 2:
                                loadPage(pageType);
                                break;
                            case 0:
                                showMessage(msg.getData().getString("errorStr"));
                                break;
                            case 3:
                                showMessage(msg.getData().getString("errorStr"));
                                break;
                            case 1:
                                showMessage("请求超时，请检查网络后重试");
                                break;
                        }
                    }
                }, false);
                return;
            }
        }
        // The request body is form-encoded, but only user_name goes through URLEncoder
        // (no-argument form, platform default charset). The version, build and session id are
        // added as they are, so they must not contain & or =.
        String postParam = "os=android" + "&bigV=" + prefs.getString("appVersion_big") +
                "&build=" + (new AppInfo()).getBuild(activity)
                + "&sessionid=" + prefs.getString("userSessionID")
                + "&username=" + URLEncoder.encode(prefs.getString("user_name"));
        if (pageType.equals("礼品")) {
            // Path example: with appVersion_big "5" this becomes ApiConstants.appUrl +
            // "v5/forum/gift/index5.4.php".
            url = ApiConstants.appUrl + "v" +
                    prefs.getString("appVersion_big") + "/forum/gift/index5.4.php";
        } else if (pageType.equals("抽奖")) {
            url = ApiConstants.appUrl + "v" +
                    prefs.getString("appVersion_big") + "/forum/gift/choujiang_dn.php";
        } else if (pageType.equals("兑换记录")) {
            url = ApiConstants.appUrl + "v" +
                    prefs.getString("appVersion_big") + "/forum/gift/GiftLogs2.php";
        } else if (pageType.equals("我的礼品")) {
            url = ApiConstants.appUrl + "v" +
                    prefs.getString("appVersion_big") + "/forum/gift/my_gifts5.2.php";
        } else if (pageType.equals("卡券包")) {
            // 卡券包 posts to the same script as 我的礼品. The added ticket=1 parameter is the only
            // difference between the two requests.
            url = ApiConstants.appUrl + "v" +
                    prefs.getString("appVersion_big") + "/forum/gift/my_gifts5.2.php";
            postParam += "&ticket=1";
        }
        byte[] postData = AppUtils.toBytes(postParam);
        // loaded is set just before posting, so reloadIfNeeded stops calling loadPage even if this
        // load later fails. Only a pull or a getSessionId call from the page loads again.
        loaded = true;
        webView.postUrl(url, postData);
    }

    // 未登录状态
    public void loadPageUnlogged(String pageType) {
        // Makes no login or device checks and marks the view as loaded before building the
        // request.
        loaded = true;
        // Sends the literal sessionid written here in place of the stored userSessionID, and the
        // other fields as loadPage does.
        String postParam = "os=android" + "&bigV=" + prefs.getString("appVersion_big") +
                "&build=" + (new AppInfo()).getBuild(activity)
                + "&sessionid=12345678901234567890123456"
                + "&username=" + URLEncoder.encode(prefs.getString("user_name"));
        String url = "";
        if (pageType.equals("礼品")) {
            // The logged-out scripts differ from loadPage for 礼品 (index.php) and 我的礼品
            // (my_gifts.php). 抽奖 and 兑换记录 use the same scripts in both methods.
            url = ApiConstants.appUrl + "v" +
                            prefs.getString("appVersion_big") + "/forum/gift/index.php";
        } else if (pageType.equals("抽奖")) {
            url = ApiConstants.appUrl + "v" +
                    prefs.getString("appVersion_big") + "/forum/gift/choujiang_dn.php";
        } else if (pageType.equals("兑换记录")) {
            url = ApiConstants.appUrl + "v" +
                    prefs.getString("appVersion_big") + "/forum/gift/GiftLogs2.php";
        } else if (pageType.equals("我的礼品")) {
            url = ApiConstants.appUrl + "v" +
                    prefs.getString("appVersion_big") + "/forum/gift/my_gifts.php";
        }
        byte[] postData = AppUtils.toBytes(postParam);
        webView.postUrl(url, postData);
    }

    /**
     * Opens JinbiAndJifen only after a fresh auto-login. The checks run in this order: device id,
     * a request already running, then stored login keys.
     */
    public final void openJinbiJifen() {
        if (!hasDeviceId()) {
            showLoginDialog();
            return;
        }

        if (requesting) {
            return;
        }

        String uid = prefs.getString("uid");
        String loginAutoKey = prefs.getString("loginautokey");
        // Logged out: opens LoginAct directly, and requesting stays false so a later tap can try
        // again.
        if (uid.equals("") || loginAutoKey.equals("")) {
            Intent intent = new Intent(activity, LoginAct.class);
            activity.startActivity(intent);
            return;
        }

        // Set before the async call and cleared in each of the four handled result branches.
        requesting = true;
        AppUtils.autoLogin(activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (destroyed) {
                    return;
                }
                switch (msg.what) {
                    case 2:
                        requesting = false;
                        if (destroyed) {
                            return;
                        }
                        Intent intent = new Intent(activity, JinbiAndJifen.class);
                        activity.startActivity(intent);
                        break;
                    case 0:
                        showMessage(msg.getData().getString("errorStr"));
                        requesting = false;
                        break;
                    case 3:
                        showMessage(msg.getData().getString("errorStr"));
                        requesting = false;
                        break;
                    case 1:
                        showMessage("请求超时，请检查网络后重试");
                        requesting = false;
                        break;
                }
            }
        });
    }

    /**
     * Opens ShopListPingjia. Logged-out users go straight there, while logged-in users first
     * refresh their session with auto-login.
     */
    public final void openShopReview() {
        if (!hasDeviceId()) {
            showLoginDialog();
            return;
        }

        String uid = prefs.getString("uid");
        String loginAutoKey = prefs.getString("loginautokey");
        if (uid.equals("") || loginAutoKey.equals("")) {
            Intent intent = new Intent();
            intent.setClass(activity, ShopListPingjia.class);
            activity.startActivity(intent);
            return;
        }

        // If an auto-login is already running, the tap is ignored and nothing is shown.
        if (!requesting) {
            requesting = true;
            AppUtils.autoLogin(activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Cleared before the destroyed check, so a result that arrives after teardown
                    // still frees the flag.
                    requesting = false;
                    if (destroyed) {
                        return;
                    }
                    switch (msg.what) {
                        case 2:
                            Intent intent = new Intent();
                            intent.setClass(activity, ShopListPingjia.class);
                            activity.startActivity(intent);
                            break;
                        case 0:
                            showMessage(msg.getData().getString("errorStr"));
                            break;
                        case 3:
                            showMessage(msg.getData().getString("errorStr"));
                            break;
                        case 1:
                            showMessage("请求超时，请检查网络后重试");
                            break;
                    }
                }
            });
        }
    }
    /**
     * Calls load the page until it has been posted. Later calls do not reload and only send a
     * logged-out user to login when on 我的礼品 or 卡券包.
     */
    public void reloadIfNeeded(){
        if (!loaded) {
            loadPage(pageType);
        } else if (pageType.equals("我的礼品") || pageType.equals("卡券包")) {
            String uid = prefs.getString("uid");
            String loginAutoKey = prefs.getString("loginautokey");
            if (uid.equals("") || loginAutoKey.equals("")) {
                Intent intent = new Intent(activity,LoginAct.class);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Methods called by page script through window.android. Methods that touch the UI or
     * ForumGiftCenter post to the UI thread with runOnUiThread. The ones that only start an
     * activity call startActivity directly.
     */
    public class JsBridge {

        public JsBridge() {
        }

        /**
         * js调用java方法刷新本地用户的sessionid
         */
        @JavascriptInterface
        public void getSessionId() {
            // Clearing the stored session first means the retry in loadPage cannot reuse the old
            // id. If auto-login does not store a new one, loadPage will start another auto-login.
            prefs.putString("userSessionID", "");

            AppUtils.autoLogin(activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 2:
                            // The reload is posted to the UI thread because it uses the web view.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadPage(pageType);
                                }
                            });
                            break;
                        case 0:
                            showMessage(msg.getData().getString("errorStr"));
                            break;
                        case 3:
                            showMessage(msg.getData().getString("errorStr"));
                            break;
                        case 1:
                            showMessage("请求超时，请检查网络后重试");
                            break;
                    }
                }
            }, false);
        }

        /**
         * js调用java发起礼品抽奖
         */
        @JavascriptInterface
        public void getShiWu(String giftid, String sumShiwu, String message, String daijin) {
            // Shows a tips dialog. When the user presses 确定 and daijin is "1", the tab switches to
            // ForumGiftCenter's my-gift page. Any other value, including null or blank, opens
            // GiftCenterGetShiwu with the gift id and count.
            TipsDialog dialog = new TipsDialog(activity);
            dialog.setMessage(message);
            dialog.setPositiveText("确定").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // isNotBlank is checked first, so a null daijin never reaches equals.
                    if(AppUtils.isNotBlank(daijin) && daijin.equals("1")){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ForumGiftCenter.instance != null) {
                                    ForumGiftCenter.instance.showMyGiftPage();
                                }
                            }
                        });
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(activity, GiftCenterGetShiwu.class);
                        intent.putExtra("gid", giftid);
                        intent.putExtra("sid", sumShiwu);
                        intent.putExtra("from", "gift_center");
                        activity.startActivity(intent);
                    }
                }
            });
        }

        /**
         * js调用java分享页面
         */
        @JavascriptInterface
        public void clickShare(final String title, final String content,
                               final String link,final String image) {
            // Stores the page's values in the share fields before sharing, so later no-argument
            // clickShare calls share the same content.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareTitle = title;
                    shareContent = content;
                    shareUrl = link;
                    sharePic = image;

                    shareWithDefaults();
                }
            });
        }

        @JavascriptInterface
        public void clickShare() {
            // Shares whatever the share fields hold now: the defaults, or values stored earlier by
            // the four-argument clickShare.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareWithDefaults();
                }

            });
        }

        /**
         * js调用java分享页面
         */
        @JavascriptInterface
        public void clickShare_year() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // These locals hide the share fields, so values taken from Choujiang2018's
                    // static fields are used once and not stored in this view.
                    String shareTitle = Choujiang2018.shareTitle;
                    String shareContent = Choujiang2018.shareContent;
                    String shareUrl = Choujiang2018.shareUrl;
                    String sharePic = Choujiang2018.sharePic;

                    shareWith(shareTitle, shareContent, shareUrl, sharePic);
                }
            });
        }

        /**
         * js调用java分享页面
         */
        @JavascriptInterface
        public void clickShare_year(final String title, final String content,
                                    final String link, final String image) {
            // Shares the given values without storing them, unlike the four-argument clickShare.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareWith(title, content, link, image);
                }
            });
        }

        @JavascriptInterface
        public void clickChouJiang() {
            // ForumGiftCenter.instance is a static that can be null when that screen is not open.
            // The call is then skipped silently.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ForumGiftCenter.instance != null) {
                        ForumGiftCenter.instance.showLotteryPage();
                    }
                }
            });
        }

        @JavascriptInterface
        public void closeLoading() {
            // Hides the activity's loading indicator that showLoading opened, unless the view is
            // already destroyed.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    activity.dismissLoading();
                }
            });
        }

        @JavascriptInterface
        public void showError(String error) {
            showMessage(error);
        }

        @JavascriptInterface
        public void userLogin() {
            // Opens login unconditionally. Nothing here reloads the page after login, and
            // reloadIfNeeded does not post again once loaded is true.
            Intent intent = new Intent(activity, LoginAct.class);
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public void showBigPic(String bigPic) {
            // Builds the one-item list ViewPicsFullScreenActivity expects: a map with an empty
            // "miaoshu" and the image under "pic", opened at index 0.
            ArrayList<HashMap<String, String>> pics = new ArrayList<>();
            HashMap<String, String> picInfo = new HashMap<>();
            picInfo.put("miaoshu", "");
            picInfo.put("pic", bigPic);
            pics.add(picInfo);
            Intent intent = new Intent(activity, ViewPicsFullScreenActivity.class);
            intent.putExtra("pics", pics);
            intent.putExtra("index", 0);
            intent.putExtra("type", "gift_center_pic");
            activity.startActivity(intent);
        }
        /**
         * Passes the gift id to GiftCenterExchange under the same "gid" key that the other gift
         * screens use.
         */
        @JavascriptInterface
        public void showExchange(String giftId) {
            Intent intent = new Intent();
            intent.setClass(activity, GiftCenterExchange.class);
            intent.putExtra("gid", giftId);
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public void showDialog(String message) {
            TipsDialog dialog = new TipsDialog(activity);
            dialog.setMessage(message);
            dialog.setPositiveText("确定").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        @JavascriptInterface
        public void showRule_choujiang2018() {
            Intent intent = new Intent();
            intent.setClass(activity, Choujiang2018.class);
            activity.startActivity(intent);
        }

        /**
         * Switches the parent ForumGiftCenter to its my-gift tab. It does nothing if that screen
         * has no live instance.
         */
        @JavascriptInterface
        public void skipToMyGift() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ForumGiftCenter.instance != null) {
                        ForumGiftCenter.instance.showMyGiftPage();
                    }
                }
            });
        }

        @JavascriptInterface
        public void skipToKaQuan() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ForumGiftCenter.instance != null) {
                        ForumGiftCenter.instance.showKaquanPage();
                    }
                }
            });
        }

        @JavascriptInterface
        public void showLoading() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    activity.showLoading2("抽奖中...");
                }
            });
        }

        @JavascriptInterface
        public void skipToShopListPingjia() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Run on the UI thread so that the Handler created inside openShopReview binds
                    // to the main Looper and its result callback runs there.
                    openShopReview();
                }
            });
        }

        @JavascriptInterface
        public void skipToRecord() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ForumGiftCenter.instance != null) {
                        ForumGiftCenter.instance.showRecordPage();
                    }
                }
            });
        }

        /**
         * Opens the same screen with the same extras as the non-daijin branch of getShiWu, but
         * without a dialog first.
         */
        @JavascriptInterface
        public void skipToShiWuChouJiang(String gid, String sid) {
            Intent intent = new Intent();
            intent.setClass(activity, GiftCenterGetShiwu.class);
            intent.putExtra("gid", gid);
            intent.putExtra("sid", sid);
            intent.putExtra("from", "gift_center");
            activity.startActivity(intent);
        }

        /**
         * Asks the user to confirm. 确定 opens the profile through AppUtils.openProfile, and 取消 only
         * closes the dialog.
         */
        @JavascriptInterface
        public void skipToBinding(final String message) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ConfirmDialog dialog = new ConfirmDialog(activity);
                    dialog.setMessage(message);
                    dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            AppUtils.openProfile(activity);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void skipToJinbiJifen() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread for the same reason as skipToShopListPingjia: the
                    // Handler inside openJinbiJifen needs the main Looper.
                    openJinbiJifen();
                }
            });
        }

        /**
         * Passes the gift id and the page-supplied devid straight through to GiftCenterTicketuse.
         */
        @JavascriptInterface
        public void skipToTicketuse(String giftid, String devid) {
            Intent intent = new Intent();
            intent.setClass(activity, GiftCenterTicketuse.class);
            intent.putExtra("gid", giftid);
            intent.putExtra("devid", devid);
            activity.startActivity(intent);
        }

        /**
         * Opens the forum thread with this tid. The rule text is shown as an ordinary forum post.
         */
        @JavascriptInterface
        public void showRule(String tid) {
            Intent intent = new Intent();
            intent.setClass(activity, ForumDetail.class);
            intent.putExtra("tid", tid);
            activity.startActivity(intent);
        }

        /**
         * adInfo is either "shop|ad" or a single category id. For example, "12|34" gives shopid
         * "12", adid "34" and an empty catid, while "7" gives only catid "7".
         */
        @JavascriptInterface
        public void clickAd(String adInfo) {
            int length1 = adInfo.indexOf("|");
            String shopid = "";
            String adid = "";
            String catid = adInfo;
            if (length1 != -1) {
                // The -1 limit keeps trailing empty fields, so "12|" still has two elements (adid
                // "") and index 1 exists. Any fields after the second are ignored.
                String[] refer_temp = adInfo.split("\\|", -1);
                shopid = refer_temp[0];
                adid = refer_temp[1];
                catid = "";
            }

            AppUtils.openAd(activity, shopid, adid, catid);
        }

        /**
         * Opens SearchList on the 店铺 tab with the page's keyword. The from value
         * "gift_center_kaquan" marks where the search started.
         */
        @JavascriptInterface
        public void goToSearch(final String keyword) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(activity, SearchList.class);
                    intent.putExtra("tab", "店铺");
                    intent.putExtra("searchKey", keyword);
                    intent.putExtra("infoNums", "0");
                    intent.putExtra("from", "gift_center_kaquan");
                    activity.startActivity(intent);
                }
            });
        }

        /**
         * Opens the shop with catid "0", since the page supplies only the shop id.
         */
        @JavascriptInterface
        public void skiptoShopDetail(String shopId) {
            GiftCenterView.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(GiftCenterView.this.activity, ShopDetailAct.class);
                    intent.putExtra("sid", shopId);
                    intent.putExtra("catid", "0");
                    GiftCenterView.this.activity.startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void skiptoAdDetail(final String adId) {
            GiftCenterView.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(GiftCenterView.this.activity, AdDetailAct.class);
                    intent.putExtra("adId", adId);
                    GiftCenterView.this.activity.startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void toForumDetail(final String tid) {
            GiftCenterView.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(GiftCenterView.this.activity, ForumDetail.class);
                    intent.putExtra("tid", tid);
                    GiftCenterView.this.activity.startActivity(intent);
                }
            });
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Call with true when the host tears this view down, so that late handler messages and bridge
     * callbacks return early.
     */
    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
    public void showMessage(String message) {
        ToastUtil.show(activity, message);
    }
    /**
     * A device id counts as missing only when NetworkUtils returns an empty string. loadPage,
     * openJinbiJifen and openShopReview then show the login dialog instead.
     */
    public boolean hasDeviceId() {
        return !NetworkUtils.getDeviceId(activity).equals("");
    }
    public void showLoginDialog() {
        ToastUtil.showLoginDialog(activity);
    }
    public void showNetworkDialog() {
        ToastUtil.showNetworkDialog(activity);
    }
}

/*
 * Shows one listing's detail page in a WebView and connects that page's JavaScript with native
 * screens and actions. onCreate reads the listing id, builds two header variants and calls
 * loadAdPage, which may auto-login first. The page then calls JsBridge, exposed as "android", to
 * report the favorite state, share data, the browsing record, pay options and navigation requests.
 * Native actions answer the page through javascript: URLs such as appToFavorite. The session id is
 * recorded when the page loads and compared again in onResume, so a login or account change
 * reloads the page. Scrolling crossfades the header unless the page calls noPic.
 */
package com.selmevia.www;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.config.MyApplication;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.MyX5WebView;
import com.view.x5WebView.X5WebView;

import app.config2.AppConstants;
import app.common.FilterState;
import app.dialog.ConfirmDialog;
import app.dialog.PayDialog;
import model.ActivityHelper;
import app.model.MapAppInfo;
import app.popup.AdMorePopupWindow;
import app.popup.MapChooserPopup;
import app.popup.SharePopupWindow;
import app.util.AppInfo;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.ToastUtil;
import app.util.WebViewManager;

import database.DatabaseHelper;

import callback.ResultCallback;

import app.permission.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click listener for both header variants. The two variants reuse the same
 * view ids, so one switch in onClick serves either header.
 */
public class AdDetailAct extends BaseActivity implements View.OnClickListener {


    /**
     * headShow has white icons for a transparent header over the page; headHide has black icons
     * for a solid header. Scrolling swaps between them.
     */
    public LinearLayout headShow, headHide, btnLeft, btnShareShow, btnMoreShow, btnShareHide, btnMoreHide;
    public ImageView imgLeft;


    public RelativeLayout headBar, webViewContainer;

    /**
     * Pixel scroll distance (285dp) across which the header fades. Subtracting the header bar
     * height gives the point where the header is fully solid.
     */
    public int headerHeight;


    /**
     * Latest scroll ratio from updateHeader, from 0 (transparent) to 1 (solid).
     */
    public float headerFraction;

    public MyX5WebView webView;
    public ViewGroup rootContainer;
    public WebViewManager<AdDetailAct> webViewHelper;
    public MyApplication app2;
    public Md5Hasher dataHelper;
    public String url = "", title = "", remark = "";
    /**
     * Created while the activity is constructed on the main thread, so its messages run there. The
     * WebView callbacks post 1 to show the progress dialog and 2 to hide it, and nothing is done
     * once onDestroy has set destroyed.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) return;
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
        }
    };
    public PrefsStore prefs;


    /**
     * Filled by JsBridge.setShareInfo. imageUrl is the long-pressed image that saveImageToGallery
     * downloads.
     */
    public String shareTitle = "", shareContent = "", shareImage = "", imageUrl;
    public String shareUrl = "";// 分享URL
    /**
     * Set from the launching intent. exitPage uses it to go back to the tab host when this is the
     * only activity on the stack.
     */
    public boolean isPush = false;

    public ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();

    public Context appContext;
    public SharePopupWindow shareHelper;
    public PermissionHelper permissionHelper;
    public AdMorePopupWindow moreMenu;

    public boolean pendingLoad = false;
    public boolean webPaused = false;

    // 页面是否已销毁，防止WebView回调中操作已销毁的Activity
    public boolean destroyed = false;

    // 记录最近一次webview的sessionId，用于激活时检测是否登录变更
    public String sessionId = "";
    // 标记是否是第一次resume（onCreate后的第一次onResume不需要同步session）
    public boolean firstResume = true;


    /**
     * Set false each time loadAdPage loads the page and true when the page calls isShoucang.
     * favoriteAd does nothing until then.
     */
    public boolean webLoaded = false;


    /**
     * Overwritten in onCreate with the stored "server_country" value.
     */
    public String serverCountry = "us";
    /**
     * Points to the live instance between onCreate and onDestroy, and is null otherwise.
     */
    public static AdDetailAct current;

    /**
     * Becomes true only after the page supplies share data, which gates shareAd.
     */
    public boolean isShareCanUse = false;

    /**
     * Last scroll offset seen by the header fade logic. -1 means no scroll has been handled yet.
     */
    public int scrollY = -1;

    /**
     * True only while a finger is moving. The scroll listener uses it to tell drag scrolls apart
     * from flings or scrolls driven by the page.
     */
    public boolean isTouch = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // DOWN, UP and every other action clear the flag, so it stays true only between MOVE
        // events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                isTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                isTouch = false;
                break;
            default:
                isTouch = false;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Records that the header was last set to the fully transparent state at offset 0, so the top
     * state is not applied twice in a row.
     */
    public boolean isTransparent = false;

    // 信息id
    public String adId = "";
    /**
     * Header shadow in pixels, converted from 10dp in onCreate and applied when the header is
     * solid.
     */
    public float elevation = 0;

    /**
     * 触发收藏
     */
    public void notifyFavorite() {
        // Asks the page to toggle the favorite through appToFavorite. It does nothing when
        // isLoggedIn() is false or the WebView is gone.
        if (!isLoggedIn()) return;
        if (webView != null) {
            webView.loadUrl("javascript:appToFavorite()");
        }
    }


    /**
     * Set by the page through JsBridge.setUserId.
     */
    public String userId = "";
    /**
     * Guards against starting a second auto-login while one from favoriteAd is still running.
     */
    public boolean loginPending = false;

    /**
     * 收藏当前信息
     */
    public void favoriteAd() {
        // Ignored until the page has reported its favorite state through isShoucang.
        if(!webLoaded)return;
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        // 已在登录中,忽略本次操作
        if (loginPending) return;

        // 未登录
        if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")) {
            Intent intent = new Intent(AdDetailAct.this,
                    LoginAct.class);
            intent.putExtra("adId", adId);
            startActivity(intent);

        } else {
            // Stored credentials exist, so the session is renewed in the background. The callback
            // clears loginPending on every result code. Only code 2 (success) goes on to the
            // favorite call, while 0 and 3 show the returned error text and 1 reports a timeout.
            loginPending = true;
            AppUtils.autoLogin(AdDetailAct.this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    loginPending = false;
                    switch (msg.what) {
                        case 0:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        case 1:
                            showToast("请求超时，请检查网络后重试");
                            break;
                        case 2:
                            notifyFavorite();
                            break;
                        case 3:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                    }
                }
            });
        }

    }

    /**
     * 触发提交刷新
     */
    public void notifyRefresh() {
        // Asks the page to refresh itself through appToRefresh. Skipped silently when isLoggedIn()
        // is false.
        if (!isLoggedIn()) return;
        if (webView != null) {
            webView.loadUrl("javascript:appToRefresh()");
        }
    }

    /**
     * 触发提交复制微信
     */
    public void notifyCopyWechat() {
        // Unlike notifyRefresh and notifyEdit, this one shows the no-network tip when isLoggedIn()
        // is false.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        if (webView != null) {
            webView.loadUrl("javascript:appCopyWechat()");
        }
    }

    /**
     * 触发提交编辑
     */
    public void notifyEdit() {
        if (!isLoggedIn()) return;
        if (webView != null) {
            webView.loadUrl("javascript:appToEdit()");
        }
    }

    /**
     * 提交报错
     */
    public void notifyReport() {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        if (webView != null) {
            webView.loadUrl("javascript:appToReport()");
        }
    }

    /**
     * Builds a new popup each time from the latest share fields and anchors it at the back button.
     */
    public final void shareAd() {
        if (!isShareCanUse) return;
        appContext = getApplicationContext();

        shareHelper = new SharePopupWindow(this, shareTitle, shareContent, shareImage, shareUrl);
        shareHelper.togglePopup(btnLeft);
    }

    /**
     * 返回，推送进入时回到首页
     */
    public final void exitPage() {

        // A page opened from a push with nothing beneath it on the stack would otherwise close to
        // the launcher. CLEAR_TOP brings up the tab host first, and then this page finishes.
        if (isPush && MyApplication.activityStack.size() <= 1) {
            Intent i = new Intent(this, TabHostAct.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so its share and login callbacks receive the outcome
        // of the activities it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    //获取手机是否安装app
    public boolean isPackageInstalled(Context context, String pkgName) {
        // Null or empty names count as not installed. Otherwise the lookup's NameNotFoundException
        // decides the answer.
        if (pkgName == null || "".equals(pkgName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void finish() {
        // Takes this class off the application's activity stack, which exitPage counts, then plays
        // the slide-out that mirrors the slide-in from onCreate.
        MyApplication.getInstance().removeActivity(AdDetailAct.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * 快速屏蔽显示屏蔽窗口
     */
    public void showPingbiDialog() {
        // The confirm button dismisses the dialog and stores adId under the "pingbi_info" key.
        // onCreate checks the same key and stops before loading a blocked listing.
        final ConfirmDialog pingbiDialog = new ConfirmDialog(this);
        pingbiDialog.setMessage("是否需要永久屏蔽该内容？");
        pingbiDialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pingbiDialog.dismiss();
            }
        });
        pingbiDialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pingbiDialog.dismiss();
                AppUtils.blockContent(AdDetailAct.this, "pingbi_info", adId);
            }
        });

    }


    // 供网页javascript调用的方法
    public class JsBridge {
        /**
         * 当前信息被删除
         */
        @JavascriptInterface
        public void isDelete() {
            // Turns the back arrow and status bar text dark, so they stay visible once the page is
            // deleted.
            System.out.println("print info isDelete");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The call can arrive after the activity is gone, so the view work is skipped
                    // once destroyed is set.
                    if (destroyed) return;
                    imgLeft.setBackgroundResource(R.drawable.ad_detail_back_black);
                    ImmersionBar.with(AdDetailAct.this).statusBarDarkFont(true)
                            .init();
                }
            });
        }

        @JavascriptInterface
        public void sendMsg(String msg, String content) {
            // Opens the SMS composer addressed to msg with content prefilled. Nothing happens
            // unless both values are non-blank.
            if (AppUtils.isNotBlank(msg) && AppUtils.isNotBlank(content)) {
                Uri smsToUri = Uri.parse("smsto:" + msg);
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", content);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void setUserId(String phoneNum) {
            // Stores the value the page sends into userId.
            userId = phoneNum;
        }

        @JavascriptInterface
        public void toback() {
            AdDetailAct.this.finish();
        }

        @JavascriptInterface
        public void clickAd(String infoId) {
            // A value containing "|" carries an ad id and an ad URL. For example, "77|u" becomes
            // adInfoId "77" and ad_url "u", and infoId is cleared. A value without "|" is passed
            // on as infoId with both ad fields empty. Splitting with -1 keeps a trailing empty
            // field, so "77|" still yields two elements.
            String adInfoId = "";
            String ad_url = "";
            if (infoId.indexOf("|") != -1) {
                String[] params = infoId.split("\\|", -1);
                adInfoId = params[0];
                ad_url = params[1];
                infoId = "";
            }
            AppUtils.openAd(AdDetailAct.this, adInfoId, ad_url, infoId);
        }

        @JavascriptInterface
        public void showRefresh(String value) {
            // Only the exact value "1" turns the refresh flag on; blank or any other value turns
            // it off.
            if (AppUtils.isNotBlank(value) && value.equals("1")) {
                showRefresh = true;
            } else {
                showRefresh = false;
            }
        }

        @JavascriptInterface
        public void skipurl(final String url, final String is_full) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // is_full "1" means url is already absolute, and AppUtils.isVppDomainUrl picks
                    // the activity. Otherwise url is a path appended to the "c" domain and always
                    // opens PersonWebviewAct.
                    if (AppUtils.isNotBlank(url)) {
                        if (AppUtils.isNotBlank(is_full) && is_full.equals("1")) {
                            startActivity(new Intent(AdDetailAct.this, AppUtils.isVppDomainUrl(AdDetailAct.this, url) ? PersonWebviewAct.class : AdWebviewAct.class).putExtra("url", url));
                        } else {
                            String fullUrl = AppUtils.getVppDomain(AdDetailAct.this, "c") + url;
                            startActivity(new Intent(AdDetailAct.this, PersonWebviewAct.class).putExtra("url", fullUrl));
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void toPay(String payOption) {
            openPayPage(payOption);
        }

        // 跳转列表页
        @JavascriptInterface
        public void skipToList(String tab, String categroyId, String catName) {
            // FilterState is static and shared with the list screens, so it is reset before the
            // category is set. "tab_yellow_page" opens YellowpageList, and any other tab opens
            // PersonList with the same extras.
            if (tab.equals("tab_yellow_page")) {
                FilterState.reset();
                FilterState.categoryId = categroyId;
                FilterState.categoryName = catName;

                Intent intent = new Intent();
                intent.setClass(AdDetailAct.this, YellowpageList.class);
                intent.putExtra("from", "tab_home");
                intent.putExtra("isPush", false);
                startActivity(intent);
            } else {
                FilterState.reset();
                FilterState.categoryId = categroyId;
                FilterState.categoryName = catName;

                Intent intent = new Intent();
                intent.setClass(AdDetailAct.this, PersonList.class);
                intent.putExtra("from", "tab_home");
                intent.putExtra("isPush", false);
                startActivity(intent);
            }

        }

        //设置分享内容
        @JavascriptInterface
        public void setShareInfo(String title, String content, String content_url, String pic_url) {
            shareTitle = title;
            shareContent = content;
            // A blank content_url, or the literal two-quote string "\"\"", keeps the share URL
            // from earlier.
            if (AppUtils.isNotBlank(content_url) && !content_url.equals("\"\"")) {
                shareUrl = content_url;
            }

            shareImage = pic_url;
            // Share data is now complete enough for shareAd to open the popup.
            isShareCanUse = true;
        }

        @JavascriptInterface
        public void isShoucang(String res) {
            // This call also means the page has finished loading far enough for favoriteAd to act.
            webLoaded = true;
            // A blank state is stored as "0". The more menu later receives favoriteState to show
            // the right favorite entry.
            if (AppUtils.isBlank(res)) {
                res = "0";
            }
            favoriteState = res;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) return;
                    // The share and more buttons of both headers were hidden in initViews and are
                    // shown only once the page reports its state.
                    btnShareShow.setVisibility(View.VISIBLE);
                    btnShareHide.setVisibility(View.VISIBLE);
                    btnMoreShow.setVisibility(View.VISIBLE);
                    btnMoreHide.setVisibility(View.VISIBLE);
                }
            });
        }

        // 跳转登录页
        @JavascriptInterface
        public void skipToLogin() {
            Intent intent = new Intent(AdDetailAct.this,
                    LoginAct.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void skipToMap(final String mapParam) {
            if (AppUtils.isNotBlank(mapParam)) {
                openMapApp(mapParam);
            }
        }

        @JavascriptInterface
        public void getSessionId() {
            // Clears the stored session before auto-login, and passes false as its last argument.
            // On success the new session is stored in sessionId first, so the next onResume sees
            // no change, and then the page reloads with it.
            prefs.putString("userSessionID", "");
            AppUtils.autoLogin(AdDetailAct.this, new Handler() {
                @Override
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
                                    sessionId = prefs.getString("userSessionID");
                                    loadAdPage();
                                }
                            });

                            break;
                        case 3:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                    }
                }
            }, false);
        }

        @JavascriptInterface
        public void showPic(final String is_show) {
            if (AppUtils.isNotBlank(is_show)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "1" hides the header bar and any other non-blank value shows it. A blank
                        // value leaves it as it is.
                        if (is_show.equals("1")) {
                            headBar.setVisibility(View.GONE);
                        } else {
                            headBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void noPic() {
            System.out.println("print info noPic");
            runOnUiThread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void run() {
                    if (destroyed) return;
                    // Switches to a solid header for pages without a top image. normalHeader false
                    // stops the scroll listener from fading it, and the BELOW rule places the
                    // WebView under the header instead of behind it.
                    normalHeader = false;
                    ImmersionBar.with(AdDetailAct.this).fitsSystemWindows(false).statusBarColor("#00000000").statusBarDarkFont(true).init();
                    headHide.setVisibility(View.VISIBLE);
                    headHide.setAlpha(1f);
                    headShow.setVisibility(View.GONE);
                    headBar.setBackgroundColor(Color.parseColor("#ffffff"));
                    if (Build.VERSION.SDK_INT >= 21) {//判断版本是否为5.0
                        headBar.setElevation(elevation);
                    }
                    //webview移到头部下方
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webViewContainer.getLayoutParams();
                    lp.addRule(RelativeLayout.BELOW, R.id.head);
                }
            });
        }

        @JavascriptInterface
        public void saveBrowsing(String sheng, String categroyId, String updateTime, String isYp) {
            // The page passes the title, category id, update time and a flag. The flag is stored
            // in payOption and also written as the isyp column.
            title = sheng;
            category = categroyId;
            payOption = isYp;
            SQLiteDatabase db = DatabaseHelper.openDatabase(AdDetailAct.this, 2);
            //更新时间
            if (AppUtils.isNotBlank(updateTime)) {
                AdDetailAct.this.updateTime = Long.parseLong(updateTime) * 1000L;
            } else {
                AdDetailAct.this.updateTime = 0;
            }
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");//设置日期格式
            long currentDate = System.currentTimeMillis();
            // The visit time is formatted as yyyy/MM/dd HH:mm in the time zone that
            // AppUtils.withVancouverTimeZone sets on the formatter.
            String dateStr = AppUtils.withVancouverTimeZone(df2).format(currentDate);
            if (db != null) {
                //先删除,再插入
                db.delete("browsing_history_person_yellowpage", "adId=? and isyp = ?", new String[]{adId, isYp});
                ContentValues value = new ContentValues();
                value.put("adId", adId);
                value.put("title", title);
                value.put("tag1", categroyId);
                value.put("tag2", categroyId);
                value.put("date", dateStr);
                value.put("isyp", isYp);
                db.insert(
                        "browsing_history_person_yellowpage",
                        null, value);
                db.close();
            }
        }


        @JavascriptInterface
        public void sendEmail(String email, String title, String content) {
            // Needs a recipient and a subject. The body is parsed as HTML, and the message/rfc822
            // type limits the chooser to mail-capable apps.
            if (AppUtils.isNotBlank(email) && AppUtils.isNotBlank(title)) {
                String[] tos = {email};
                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, "选择"));
            }
        }

        @JavascriptInterface
        public void showError(String msg) {
            showToast(msg);
        }

    }

    /**
     * 获取当前图片存储文件夹
     */
    public static String getImageDir() {
        // Returns null when external storage is not mounted. Otherwise it creates the download
        // directory if missing and returns its path.
        String state = Environment.getExternalStorageState();
        String dir = null;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            dir = AppConstants.DOWNLOAD_DIR;
            File Dir = new File(dir);
            if (!Dir.exists()) {
                Dir.mkdirs();
            }
        }
        return dir;
    }

    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监控/拦截/屏蔽返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back goes through exitPage, so a page opened from a push can return to the tab host;
            // other keys keep the default handling.
            exitPage();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // savedState comes from BaseActivity; when it is set, none of the session checks below
        // run.
        if (this.savedState != null) return;
        dismissLoading();

        // onCreate already loaded the page for the current session, so the first resume only
        // clears the flag.
        if (firstResume) {
            // onCreate已加载过页面,不需要再次加载
            firstResume = false;
            return;
        }

        // 检查是否需要重新加载(例如其他页面登录成功后切换了账号)
        String curSession = prefs.getString("userSessionID");
        // A session that changed while another screen was on top means a login or account switch
        // happened. For example, a login started by favoriteAd stores a new userSessionID, so the
        // page reloads under that session.
        if (!curSession.equals(sessionId)) {// 当前session与webview记录的session不一致
            sessionId = curSession;
            loadAdPage();
            return;
        }
    }

    /**
     * Read by updateHeader's callers only through normalHeader; this flag itself is not changed.
     */
    public boolean headerTransparent = false;

    /**
     * Stays true while the header fades with scrolling; noPic sets it false for good.
     */
    public boolean normalHeader = true;

    /**
     * Starts as "0" and is set by saveBrowsing. openPayPage uses its own parameter instead.
     */
    public String payOption = "0";
    public String category = "";

    /**
     * Rebuilt on each loadMapApps call. Its order decides which map app openMapApp prefers.
     */
    public List<MapAppInfo> mapList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance returns before any views are built or the page is loaded.
        if (savedInstanceState != null) return;

        // When isLoggedIn() is false the screen shows the no-network tip and closes at once,
        // without building any view.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            finish();
        } else {
            webViewHelper = new WebViewManager<AdDetailAct>(this);
            setContentView(R.layout.act_ad_detail_new);

            // Slide-in animation for the page; finish plays the reverse.
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

            ActivityHelper helper = new ActivityHelper();
            helper.setActivity(this);
            helper.setTitleBarId(R.id.head);
            helper.setFitsSystemWindows(false);
            initImmersionBar(helper);

            app2 = MyApplication.getInstance();
            app2.addActivity(this);
            prefs = new PrefsStore(this);
            dataHelper = new Md5Hasher();

            // 记录当前webview对应的session，用于排重判断
            sessionId = prefs.getString("userSessionID");
            serverCountry = prefs.getString("server_country");

            current = this;
            loginPending = false;
            pendingLoad = false;
            webPaused = false;

            elevation = DisplayUtils.dpToPx(this, 10.0F);
            Intent intent = getIntent();
            // The listing id and the push flag come from the intent; with no extras, adId stays
            // empty.
            if (intent.getExtras() != null) {
                adId = intent.getStringExtra("adId");
                isPush = intent.getBooleanExtra("isPush", false);
            }
            // 判断是否为屏蔽内容
            if (AppUtils.isContentBlocked(this, "pingbi_info", adId)) {
                return;
            }
            title = "";

            headerHeight = DisplayUtils.dpToPx(this, 285.0F);
            moreMenu = new AdMorePopupWindow(this);
            initViews();

            // Registering the WebView lets a long press reach onCreateContextMenu, which offers to
            // save images.
            registerForContextMenu(webView);
            loadAdPage();

            permissionHelper = new PermissionHelper(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

            // On API 33 and above, saving needs READ_MEDIA_IMAGES; below that it needs
            // WRITE_EXTERNAL_STORAGE. Request code 100 is what onRequestPermissionsResult passes
            // back to the helper. This assignment replaces the helper created just above.
            if (Build.VERSION.SDK_INT >= 33) {
                permissionHelper = new PermissionHelper(this, new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES}, 100);
            } else {
                permissionHelper = new PermissionHelper(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }


    }

    @SuppressLint("NewApi")
    public final void initViews() {
        headShow = findViewById(R.id.head_show);
        headHide = findViewById(R.id.head_hide);
        // The solid header starts hidden because the page opens scrolled to the top.
        headHide.setVisibility(View.GONE);
        // Both headers contain views with the same ids, so each lookup is scoped to its own
        // header.
        btnLeft = headShow.findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        //隐藏状态头部
        LinearLayout headHideLeft = headHide.findViewById(R.id.btn_left);
        headHideLeft.setOnClickListener(this);
        imgLeft = headShow.findViewById(R.id.img_left);
        imgLeft.setBackgroundResource(R.drawable.ad_detail_back_white);
        ImageView imgLeft1 = headHide.findViewById(R.id.img_left);
        imgLeft1.setBackgroundResource(R.drawable.ad_detail_back_black);

        btnShareShow = headShow.findViewById(R.id.btn_share);
        btnShareShow.setOnClickListener(this);
        btnShareHide = headHide.findViewById(R.id.btn_share);
        btnShareHide.setOnClickListener(this);

        ImageView imgShareShow = headShow.findViewById(R.id.img_share);
        imgShareShow.setBackgroundResource(R.drawable.ad_detail_share_white);

        ImageView imgShareHide = headHide.findViewById(R.id.img_share);
        imgShareHide.setBackgroundResource(R.drawable.ad_detail_share_black);

        btnMoreShow = headShow.findViewById(R.id.btn_more);
        btnMoreShow.setOnClickListener(this);
        btnMoreHide = headHide.findViewById(R.id.btn_more);
        btnMoreHide.setOnClickListener(this);

        ImageView imgMoreShow = headShow.findViewById(R.id.img_more);
        imgMoreShow.setBackgroundResource(R.drawable.ad_detail_more_white);

        ImageView imgMoreHide = headHide.findViewById(R.id.img_more);
        imgMoreHide.setBackgroundResource(R.drawable.ad_detail_more_black);

        // Share and more stay hidden until the page calls isShoucang.
        btnShareShow.setVisibility(View.GONE);
        btnShareHide.setVisibility(View.GONE);
        btnMoreShow.setVisibility(View.GONE);
        btnMoreHide.setVisibility(View.GONE);

        headBar = findViewById(R.id.head);
        headBar.setOnClickListener(this);
        webViewContainer = findViewById(R.id.rl_webview);
        webView = findViewById(R.id.webivew);
        webView.setBackgroundColor(Color.WHITE);

        // 滚动时渐变头部
        webView.setOnScrollListener(new MyX5WebView.X5ScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (normalHeader) {

                    // Scroll offset at which the header becomes fully solid. For example, 855px
                    // minus a 165px bar gives 690.
                    int maxTransTop = headerHeight - headBar.getHeight();

                    // This branch only records the offset without fading the header. That happens
                    // when the offset is unchanged, when the header is already capped at the solid
                    // point, or when a jump of more than 5px below the cap happens without a
                    // finger moving. In the last case a return to offset 0 still restores the
                    // transparent header.
                    if ((scrollY != 0 && t == scrollY) || ((t < maxTransTop || scrollY == maxTransTop) && (t >= maxTransTop || !isTouch && Math.abs(t - scrollY) > 5 && scrollY != 0))) {
                        if (t < maxTransTop) {
                            scrollY = t;
                            if (t == 0) {
                                updateHeader(maxTransTop, t);
                                isTransparent = true;
                            }
                        }
                    } else {
                        scrollY = t;
                        // A header bar taller than headerHeight gives a negative cap, and 100px is
                        // used instead.
                        if (maxTransTop < 0) {
                            maxTransTop = 100;
                        }
                        // Offsets past the cap are clamped, so the header stays fully solid and
                        // scrollY stops at the cap.
                        if (t > maxTransTop) {
                            scrollY = maxTransTop;
                            t = maxTransTop;
                        }
                        // Top of the page: apply the transparent state only if it is not already
                        // applied. Any other offset updates the fade and clears the flag.
                        if (t == 0 && !isTransparent) {
                            updateHeader(maxTransTop, t);
                            isTransparent = true;
                        } else {
                            if (t != 0) {
                                updateHeader(maxTransTop, t);
                                isTransparent = false;
                            }
                        }
                    }
                }
            }
        });
        // The page reaches every JsBridge method through the global name "android".
        webView.addJavascriptInterface(new JsBridge(), "android");
        webViewHelper.configureSettings(webView);

        webView.setFocusable(false);

        webViewHelper.bindWebViewClient(webView, new WebViewManager.PageListener() {
            @Override
            public void onPageStarted(String url) {
                // Page events only post messages, so the dialog work runs on the handler and is
                // skipped after destroy.
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onPageFinished() {
                messageHandler.sendEmptyMessage(2);
            }

            @Override
            public void onReceivedError() {
            }
        });

        webViewHelper.bindChromeClient(webView, new WebViewManager.ProgressListener() {
            @Override
            public void onProgressChanged(int newProgress) {
                // Reaching 100% also hides the dialog, so either this or onPageFinished can close
                // it.
                if (newProgress >= 100) {
                    messageHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onReceivedTitle(String title) {
            }
        });
    }

    /**
     * 是否正在刷新
     */
    public boolean refreshing = false;

    /**
     * Asks the server to refresh a listing. The refreshing flag drops repeat taps until a result,
     * error or timeout arrives.
     */
    public void refreshAd(final String infoId) {
        if (refreshing) return;
        refreshing = true;

        showLoading2("刷新中...");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("controlAction", "infos/refresh");
        params.put("infoid", infoId);
        // The session is read from prefs at call time, so a session renewed by auto-login is used
        // on retry.
        params.put("sessionid", prefs.getString("userSessionID"));
        params.put("fromUserList", "1");

        HttpHelper.postDefault(this, params, 0, new ResultCallback() {
            @Override
            public void handleTimeOut() {
                refreshing = false;
                dismissLoading();
                showToast("请求超时，请检查网络后再试");
            }

            @Override
            public void handleOkResult(JSONObject params) {
                dismissLoading();
                refreshing = false;

                String payOption = params.optString("pay_option");
                // No pay option in the reply means the refresh succeeded. Otherwise a PayDialog is
                // built from the title and category that saveBrowsing stored.
                if (AppUtils.isBlank(payOption)) {
                    showToast("刷新成功");
                } else {
                    String category = AdDetailAct.this.category;
                    new PayDialog(AdDetailAct.this, payOption, title, category, infoId);
                }


                String lastUpdateTime = params.optString("updatetime");
                if (!lastUpdateTime.equals("")) {
                    // The reply gives seconds; the page is told the new time in milliseconds, for
                    // example "60" becomes 60000.
                    long updateTime = Long.parseLong(lastUpdateTime) * 1000L;
                    notifyUpdateTime(updateTime);
                }
                // 生成缓存
                AppUtils.createInfoCache(AdDetailAct.this, infoId);
            }

            @Override
            public void handleErrorStr(String errStr) {
                refreshing = false;
                dismissLoading();
                // "forceRelogin" clears the stored credentials and session, then sends the user to
                // LoginAct and closes this page.
                if (errStr.equals("forceRelogin")) {
                    // 强制重登录
                    prefs.putString("loginautokey", "");
                    // 清除本地缓存
                    prefs.putString("uid", "");
                    prefs.putString("user_name", "");
                    prefs.putString("userSessionID", "");

                    Intent intent = new Intent(AdDetailAct.this,
                            LoginAct.class);
                    startActivity(intent);
                    finish();
                } else if (errStr.equals("forceloginauto")) {
                    // 自动登录
                    refreshing = true;
                    prefs.putString("userSessionID", "");
                    AppUtils.autoLogin(AdDetailAct.this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 0:
                                    refreshing = false;
                                    showToast(msg.getData().getString("errorStr"));
                                    break;
                                case 1:
                                    refreshing = false;
                                    showToast("请求超时，请检查网络后重试");
                                    break;
                                case 2:
                                    refreshing = false;
                                    refreshAd(infoId);
                                    break;
                                case 3:
                                    refreshing = false;
                                    showToast(msg.getData().getString("errorStr"));
                                    break;
                            }
                        }
                    });
                } else {
                    showToast(errStr);
                }
            }

            @Override
            public void handleUnknowResult(String message) {
                refreshing = false;
                dismissLoading();
                showToast(message);
            }
        });
    }

    /**
     * Replaces any existing file with a JPEG at quality 90, and returns false if any step throws.
     */
    public final boolean saveBitmap(Bitmap bitmap, String fileName) {
        File f;
        try {
            f = new File(fileName);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Blocking network read that returns null when the URL is malformed, the read fails or the
     * data cannot be decoded. saveImageToGallery calls it off the main thread.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bit = null;
        try {
            URL myFileUrl = new URL(url);
            InputStream is = myFileUrl.openStream();
            bit = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bit;
    }

    /**
     * 保存图片到相册
     */
    public final void saveImageToGallery() {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        // imageUrl is the image last long-pressed, set in onCreateContextMenu.
        final String picUri = imageUrl;
        if (AppUtils.isNotBlank(picUri)) {
            // 获取保存的路劲
            final String[] path = AppUtils.getPictureFileInfo();

            if (path != null) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 下载图片
                        final Bitmap bitmap = downloadBitmap(picUri);
                        // 在主线程保存图片
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null bitmap from a failed download is passed through as well;
                                // the helper's return value decides which toast appears.
                                if (AppUtils.saveBitmapToGallery(AdDetailAct.this, bitmap, path[0], path[1])) {
                                    // 通知图库更新
                                    if (MyApplication.getInstance() != null) {
                                        ToastUtil.show(MyApplication.getInstance()
                                                .getApplicationContext(), "图片已保存至" + path[0]);
                                        // The media scanner broadcast uses the same directory and
                                        // file name the save used, so the gallery picks up the new
                                        // file.
                                        app2.sendBroadcast(
                                                new Intent(
                                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                        Uri.fromFile(new File(path[0] + path[1]))
                                                )
                                        );
                                    }


                                } else {
                                    // The failure toast is skipped if the page was destroyed while
                                    // the download ran.
                                    if (destroyed) return;
                                    showToast("保存失败");
                                }
                            }
                        });
                    }
                }).start();


            } else {
                showToast("保存失败");
            }
        } else {
            showToast("下载地址错误");
        }
    }

    /**
     * 长按图片后弹出的选项
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // 判断是否是保存图片
                if (item.getTitle() == "保存到手机") {
                    // Saving runs only once permission is granted. A denial with "don't ask again"
                    // opens the helper's settings dialog, and a plain denial does nothing.
                    permissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            saveImageToGallery();
                        }

                        @Override
                        public void onPermissionDeniedBySystem(List<String> permissions) {
                            //处理勾选了“不再提醒”后的状态
                            permissionHelper.showSettingsDialog(AdDetailAct.this, permissions);
                        }

                        @Override
                        public void onPermissionDenied() {

                        }

                        @Override
                        public void onIndividualPermissionGranted(String[] grantedPermission) {
                        }
                    });
                    return true;
                }
                return false;
            }
        };

        // The save option is added only for a long press on an image in the page. Any other hit
        // type gives an empty menu.
        if (v instanceof X5WebView) {// 如果是网页
            WebView.HitTestResult result = ((X5WebView) v).getHitTestResult();
            if (null == result)
                return;
            int type = result.getType();
            if (type == WebView.HitTestResult.IMAGE_TYPE
                    || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // 弹出只能选择保存图片的长按菜单
                imageUrl = result.getExtra();
                menu.setHeaderTitle("提示");
                menu.add(0, v.getId(), 0, "保存到手机").setOnMenuItemClickListener(
                        handler);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first, so UI work still queued from the page or the handler stops acting on this
        // activity.
        destroyed = true;
        current = null;
        UMShareAPI.get(this).release();

        // The WebView is not torn down when savedState is set.
        if (this.savedState != null) return;
        if (this.webView != null) {
            // 销毁webView
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    //是否需要刷新的标志位
    public boolean showRefresh = false;
    /**
     * "0" until the page reports its state through isShoucang.
     */
    public String favoriteState = "0";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                shareAd();
                break;
            case R.id.btn_left:
                exitPage();
                break;
            case R.id.btn_more:
                // The more menu takes the page's favorite state so it can show the matching
                // favorite option.
                moreMenu.showFavoriteMenu(headBar, favoriteState);
                break;
            case R.id.btn_shoucang:
                // The favorite action goes through favoriteAd's page-load and login checks.
                favoriteAd();
                break;
        }
    }

    public long updateTime = 0L;

    //修改时间轴
    public void notifyUpdateTime(long updateTime) {
        // Stores the new time in milliseconds and then calls the page's appUpdateTime.
        this.updateTime = updateTime;
        if (webView != null) {
            webView.loadUrl("javascript:appUpdateTime()");
        }
    }


    public final void openMapApp(String address) {
        // The list is rebuilt on every call, so apps installed or removed since the last call are
        // counted.
        loadMapApps();
        if (AppUtils.isListNotEmpty(mapList)) {
            MapAppInfo first = mapList.get(0);
            // The package checked first is opened with a geo: query, encoding the address so
            // spaces and symbols survive, for example "1 Main St" becomes "1%20Main%20St".
            if (first.getPackageName().equals("com.google.android.apps.maps")) {
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);

            } else {
                // With two or more apps the user chooses in a popup; with one app, a route URI
                // specific to that package is used.
                if (mapList.size() >= 2) {
                    //显示地图列表
                    MapChooserPopup chooser = new MapChooserPopup(this, mapList, address);
                    chooser.toggle();
                } else {
                    String mapAppPag = first.getPackageName();
                    if (mapAppPag.equals("com.autonavi.minimap")) {
                        Uri uri = Uri.parse("amapuri://route/plan/?dname=" + Uri.encode(address));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.autonavi.minimap");
                        startActivity(intent);
                    } else if (mapAppPag.equals("com.baidu.BaiduMap")) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("baidumap://map/direction?destination=" + Uri.encode(address)));
                        startActivity(intent);
                    }
                }
            }

        } else {
            // With no map app installed, the address is shown in the app's own map screen.
            Intent intent = new Intent(this, AdMapActivity.class);
            intent.putExtra("subMapParam", address);
            startActivity(intent);
        }
    }

    public final void loadMapApps() {

        // Clearing first keeps repeated calls from adding duplicates. Entries are added in a fixed
        // order, which openMapApp relies on when it reads index 0.
        this.mapList.clear();

        PackageManager pm = getPackageManager();
        boolean isGoogleMapsInstalled = isPackageInstalled(this, "com.google.android.apps.maps");
        try {
            if (isGoogleMapsInstalled) {

                PackageInfo googleMapInfo = pm.getPackageInfo("com.google.android.apps.maps", 0);
                String appLabel = googleMapInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                Drawable icon = googleMapInfo.applicationInfo.loadIcon(getPackageManager());
                MapAppInfo mapApp = new MapAppInfo();
                // The display name is a fixed string; the loaded label is not used.
                mapApp.setName("谷歌地图");
                mapApp.setIcon(icon);
                mapApp.setPackageName("com.google.android.apps.maps");
                this.mapList.add(mapApp);

            }
            boolean isBaiDuInstalled = isPackageInstalled(this, "com.baidu.BaiduMap");

            if (isBaiDuInstalled) {
                PackageInfo baiduMapInfo = pm.getPackageInfo("com.baidu.BaiduMap", 0);
                String appLabel = baiduMapInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                Drawable icon = baiduMapInfo.applicationInfo.loadIcon(getPackageManager());
                MapAppInfo mapApp = new MapAppInfo();
                mapApp.setName("百度地图");
                mapApp.setIcon(icon);
                mapApp.setPackageName("com.baidu.BaiduMap");
                this.mapList.add(mapApp);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void updateHeader(int maxTransTop, int t) {

        // Share of the fade distance scrolled: 345 of 690 gives 0.5.
        headerFraction = t * 1.0f / maxTransTop;

        // Below halfway the white-icon header shows with no shadow; from halfway on the black-icon
        // header shows with the shadow.
        if (headerFraction < 0.5) {
            headHide.setVisibility(View.GONE);
            headShow.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 21) {//判断版本是否为5.0
                headBar.setElevation(0f);
            }
        } else {
            headHide.setVisibility(View.VISIBLE);
            headShow.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= 21) {//判断版本是否为5.0
                headBar.setElevation(elevation);
            }
        }
        // The two headers crossfade, their alphas summing to 1.
        headHide.setAlpha(headerFraction);
        headShow.setAlpha(1 - headerFraction);
        // The fraction becomes the alpha byte of a white background. For example, 0.5 gives 127,
        // which is "7f", and a one-digit result such as "5" is padded to "05".
        String hexString = AppUtils.toHexString((int) (headerFraction * 255));

        if (AppUtils.isBlank(hexString)) {
            hexString = "00";
        } else if (hexString.length() == 1) {
            hexString = "0" + hexString;
        }

        //通过透明度转换出对应的颜色值
        String headerColor = "#" + hexString + "ffffff";
        headBar.setBackgroundColor(Color.parseColor(headerColor));

        boolean hasFont = false;
        // The status bar text turns dark only above 0.5, so at exactly 0.5 the solid header is
        // shown while the text stays light.
        if (headerFraction > 0.5) {
            hasFont = true;
        }
        //透明度变化导致字体颜色变化
        ImmersionBar.with(this).statusBarDarkFont(hasFont).init();
    }


    /**
     * 跳转到下单页面
     */
    public final void openPayPage(String payOption) {
        // Blank values and the literal text "null" mean there is nothing to pay.
        if (AppUtils.isNotBlank(payOption) && !payOption.equals("null")) {
            Bundle bundle = new Bundle();
            // Options are separated by "#". The last entry is the recommendation, and only its
            // last "|" field is kept.
            String[] paramOption = payOption.split("#");
            for (int i = 0; i < paramOption.length; i++) {
                if (i == paramOption.length - 1) {
                    //推荐参数
                    String recommendStr = paramOption[i];
                    String[] recommends = recommendStr.split("\\|");
                    bundle.putString("recommendStr", recommends[recommends.length - 1]);
                } else {
                    //设置可选数据

                    String[] singleArray = paramOption[i].split("\\|");
                    // Every other entry must have at least six "|" fields. They are reordered and
                    // field 4 is dropped: "a|b|c|d|e|f#x|y" gives payOption0 = [b, a, d, c, f] and
                    // recommendStr "y".
                    String[] value = new String[5];
                    value[0] = singleArray[1];
                    value[1] = singleArray[0];
                    value[2] = singleArray[3];
                    value[3] = singleArray[2];
                    value[4] = singleArray[5];


                    bundle.putStringArray("payOption" + i, value);
                }
            }
            // The pay screen opens in edit mode with an empty password and the password field
            // hidden.
            Intent intent = new Intent(AdDetailAct.this, PostNeedPayActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("category", category);
            intent.putExtra("adId", adId);
            intent.putExtra("password", "");
            intent.putExtra("payBundle", bundle);
            intent.putExtra("showPwd", false);
            intent.putExtra("isEdit", true);
            startActivity(intent);
        } else {
            showToast("无支付方式");
        }
    }

    public void loadAdPage() {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }

        // 检查登录状态
        if (!prefs.getString("uid").equals("") && !prefs.getString("loginautokey").equals("")
                && AppUtils.isBlank(prefs.getString("userSessionID"))) {// 已登录但session为空
            AppUtils.autoLogin(AdDetailAct.this, new Handler() {
                @Override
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
                            loadAdPage();
                            break;
                        case 3:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                    }
                }
            }, false);
        } else {
            // Cleared until the new page calls isShoucang, so favoriteAd waits for the reload.
            webLoaded = false;


            String appVersion_big = prefs.getString("appVersion_big");

            String appVersion = new AppInfo().getVersionCode(this);

            String domain = AppUtils.getVppDomain(this, "c");
            // The listing URL is the "c" domain plus "m/<adId>.html". A "?" already in it changes
            // the separator to "&". For a domain D, adId 42, build 57 and bigV 3, the result is D
            // + "m/42.html?os=android&build=57&bigV=3" before the user parameters are added.
            url = domain + "m/" + adId + ".html";
            if (url.indexOf("?") != -1) {
                url += "&";
            } else {
                url += "?";
            }
            url += "os=android&build=" + appVersion + "&bigV=" + appVersion_big;
            url = AppUtils.appendUserParamsUrl(url);
            webView.loadUrl(url);
        }
    }


}

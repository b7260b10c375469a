/*
 * Drives the account tab: it shows the signed-in user's avatar, name, counters, check-in state and
 * role-dependent rows, or a logged-out layout, and routes the taps on that screen. refreshUserUi
 * runs from onResume, after logout and after an avatar upload, redraws from PrefsStore, and
 * triggers a server refresh when the session changed or five minutes have passed. Most network
 * actions first call AppUtils.autoLogin and continue only when its handler receives what 2, after
 * copying the stored session into lastSessionId. Many callbacks check the destroyed flag and clear
 * their own in-flight flag, such as userInfoLoading, checkinInProgress or busy, so later taps are
 * accepted again.
 */
package com.selmevia.www;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solreTor.ImageGridActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.view.MyScrollView;

import app.dialog.BindPhoneGuideDialog;
import app.dialog.ConfirmDialog;
import app.dialog.SignInTips2022Dialog;

import model.ActivityHelper;
import app.model.AdItem2;

import app.image.CircleTransform;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.FileSizeFormatter;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PicturePicker;
import app.util.PrefsStore;

import app.config2.AppConstants;

import app.popup.MainMenuPopup;
import app.popup.UploadPicDialog;

import image.ImageOptions;

import app.permission.PermissionHelper;

import callback.ResultCallback;

import app.listener.ImageLoadListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: bindViews registers it on each tappable row, and onClick
 * dispatches on the view id.
 */
public class TabMine extends BaseActivity implements OnClickListener {
    public ImageView avatarView;
    public TextView jinbiText;
    public TextView jifenText;
    public RelativeLayout userInfoRoot;
    public RelativeLayout userDetailRow;
    public LinearLayout userInfoLayout;
    public ImageView checkinIcon;
    public TextView checkinTipsText;
    public TextView userNameText;
    public RelativeLayout publishRow;
    public RelativeLayout favoriteRow;
    public RelativeLayout scanRow;
    public RelativeLayout couponRow;
    public RelativeLayout orderRow;
    public LinearLayout checkinRow;
    public LinearLayout logoutRow;
    public RelativeLayout taskRow;
    public RelativeLayout helpRow;
    public RelativeLayout cooperateRow;
    public RelativeLayout aboutRow;
    public RelativeLayout reviewRow;
    public LinearLayout exchangeRow;

    public TextView loginTipsText;
    public LinearLayout userLevelLayout;
    public TextView userLevelText;

    public ImageView adsImage;
    public RelativeLayout giftCenterRow;
    public TextView giftCenterBadge;

    public LinearLayout settingRow;
    public LinearLayout houseOaRow;
    public LinearLayout houseDianpuRow;
    public LinearLayout dianpuRow;
    public LinearLayout weixinRow;
    public LinearLayout forumGoldRow;

    public MainMenuPopup titleBar;

    public BindPhoneGuideDialog bindPhoneDialog;

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
    /**
     * True while the background thread in clearCache is deleting files; that thread sets it back
     * to false just before posting the completion toast.
     */
    public boolean clearing = false;
    /**
     * Static handle to the live activity, assigned in onCreate and set to null in onDestroy, so
     * readers must null-check it.
     */
    public static TabMine instance;
    public LinearLayout headerLayout;
    public boolean logoutInProgress = false;//标记是否正在退出,以免暴力点击
    /**
     * Created in onCreate only after the restored-state check, so it stays null when onCreate
     * returns early; every method that reads it depends on a full onCreate.
     */
    public PrefsStore prefs;


    /**
     * Single flag shared by the onClick branches that wait on autoLogin: while one is pending,
     * taps on any of those rows are ignored, and each handler clears it on the result codes it
     * handles.
     */
    public boolean busy = false;
    public boolean initialized = false;
    /**
     * Set in onDestroy and reset in onCreate; late network and autoLogin callbacks return early
     * when it is true, so they do not touch views or start activities from a finished screen.
     */
    public boolean destroyed = false;

    /**
     * 删除alias的回调
     */
    private UTrack.ICallBack mDeleteAliasCallback = new UTrack.ICallBack() {
        // Receives the result of every deleteAlias call made through deleteAliasFor and only
        // prints the success flag, so a failed alias removal does not stop logout.
        @Override
        public void onMessage(boolean isSuccess, String message) {
            System.out.println("print info deleteAlias:" + isSuccess);
        }
    };


    /**
     * Application instance used to register this activity in onCreate; finish removes the entry
     * again by class.
     */
    public MyApplication app57;

    /**
     * Assigned only in the two logout paths, right before deleteAliasFor, which dereferences it;
     * deleteAliasFor cannot be called before one of those paths has run.
     */
    public PushAgent pushAgent;
    public TextView titleText;
    public boolean mineLoaded = false;

    /**
     * With no network, replays the last cached notification JSON from forum_noti_num_str without
     * caching it again (second argument false). With a network, fetches fresh counts through
     * ensureSessionThenLoadMessages. Nothing happens when isLoggedIn() is false.
     */
    public final void loadNotiNum() {
        if(!isLoggedIn())return;

        if(!AppUtils.isNetworkAvailable(this)){
            String forum_noti_num_str = prefs.get("forum_noti_num_str");
            try {
                // An empty or missing cached string makes the JSONObject constructor throw; the
                // exception is caught and only printed, so nothing is shown offline.
                JSONObject jsonObject = new JSONObject(forum_noti_num_str);
                handleNotiResult(jsonObject, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            ensureSessionThenLoadMessages();
        }
    }

    /**
     * Deletes cached images on a background thread and reports completion on the UI thread. The
     * loading dialog is shown only when cachedPath differs from the no-cache label, yet
     * dismissLoading still runs at the end of every mounted case.
     */
    public void clearCache() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//如果状态不是mounted，无法读写
            if(!cachedPath.equals("无缓存")){
                showLoading2("正在清除...");
            }

            // The dialog is made non-cancelable before the thread starts, so the user cannot
            // dismiss it while files are being deleted.
            setLoadingKeyListener();
            setLoadingCancelable(false);
            clearing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String filePath = AppConstants.POST_IMAGE_DIR;
                    File file = new File(filePath);
                    if (file.exists()) {
                        // 如果文件存在
                        File[] contents = file.listFiles();
                        // Only direct children are deleted: File.delete fails on a non-empty
                        // subdirectory, so nested files remain. The null check covers listFiles
                        // returning null when the path cannot be listed.
                        for (int i = 0; contents != null && i < contents.length; i++) {
                            contents[i].delete();
                        }
                        try {
                            // Removes MediaStore image rows whose file path starts with this
                            // directory, so the gallery stops listing the deleted files; any
                            // failure of this query is swallowed.
                            String where = MediaStore.Images.Media.DATA + " LIKE '" + filePath + "%'";
                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, null);
                        } catch (Exception e) {
                        }
                    }
                    // The same two steps are repeated for the downloaded-image cache directory.
                    String filePath2 = AppConstants.IMAGE_CACHE_DIR;
                    File file2 = new File(filePath2);
                    if (file2.exists()) {
                        // 如果文件存在
                        File[] contents = file2.listFiles();
                        for (int i = 0; contents != null && i < contents.length; i++) {
                            contents[i].delete();
                        }
                        try {
                            String where = MediaStore.Images.Media.DATA + " LIKE '" + filePath2 + "%'";
                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, null);
                        } catch (Exception e) {
                        }
                    }
                    clearing = false;
                    // The dialog dismissal and the toast touch the UI, so they are sent back to
                    // the UI thread from this worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            showToast("清除成功");
                        }
                    });
                }
            }).start();

        } else {
            // With external storage not mounted, nothing is deleted and the same completion toast
            // is shown at once.
            showToast("清除成功");
        }
    }

    public MyScrollView scrollView;
    public List<View> headerViews = new ArrayList<View>();
    public List<View> footerViews = new ArrayList<View>();
    public static String cachedAvatarKey = "";
    /**
     * Static, so it is shared by every TabMine instance. refreshUserUi loads the avatar only while
     * it is false and then sets it; an upload success and the logged-out branch set it false to
     * force the next reload, and onCreate resets it.
     */
    public static boolean avatarLoaded = false;

    /**
     * Holds at most one ad, the first entry of the last user-info response; it is cleared on every
     * successful response and read by the ad tap.
     */
    public List<AdItem2> dataList = new ArrayList<AdItem2>();

    public ImageOptions avatarOptions,adsOptions;

    public PermissionHelper permissionHelper;

    /**
     * Passes permission results to permissionHelper when one has been set; otherwise only the base
     * handling runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    public long lastTickTime = 0l;

    public int screenWidth = 0;
    /**
     * Set by refreshUserUi when the stored uid matches one of a fixed pair of ids; no code resets
     * it, so it keeps its value for a later non-matching login in the same instance.
     */
    public String weixinGroupTag = "";
    /**
     * Scroll distance in pixels over which the header fades in; onCreate sets it to 48dp before
     * bindViews installs the scroll listener that divides by it.
     */
    public float headerHeight = 0.0F;


    /**
     * Looks up every view of the inflated layout and registers this activity as click listener on
     * the tappable rows. It also sets the starting visibility: the role rows, ad image, badge,
     * level layout and login tips start hidden until refreshUserUi or the user-info response shows
     * them. It must run after setContentView.
     */
    public final void bindViews() {
        scrollView = (MyScrollView) findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(new MyScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // Fade ratio alpha = y / headerHeight, capped at 1. With headerHeight 144 px, y =
                // 100 gives about 0.69 and the header shows at that alpha, while y = 60 gives
                // about 0.42, which is under the 0.5 cut-off and leaves it fully transparent. The
                // header therefore appears in one step at half its height.
                float alpha = y / headerHeight;
                if (alpha > 1) alpha = 1;

                if (alpha > 0.5) {
                    headerLayout.setAlpha(alpha);
                } else {
                    headerLayout.setAlpha(0);
                }
            }
        });
        // headerLayout is assigned after the listener is installed; this works because scroll
        // callbacks only arrive later, once the view is scrolled.
        headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        headerLayout.setAlpha(0);
        titleText = (TextView) findViewById(R.id.tv_title);
        userInfoRoot = (RelativeLayout) findViewById(R.id.rl_user_info_root);
        userInfoRoot.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.img_avatar);
        avatarView.setOnClickListener(this);
        userInfoLayout = (LinearLayout) findViewById(R.id.ll_user_info);

        userNameText = (TextView) findViewById(R.id.tv_user_name);
        userLevelLayout = (LinearLayout) findViewById(R.id.ll_user_level);
        userLevelLayout.setVisibility(View.GONE);
        userLevelText = (TextView) findViewById(R.id.tv_user_level);
        loginTipsText = (TextView) findViewById(R.id.tv_login_tips);
        loginTipsText.setVisibility(View.GONE);
        jinbiText = (TextView) findViewById(R.id.tv_user_jinbi);
        jifenText = (TextView) findViewById(R.id.tv_user_jifen);

        checkinRow = (LinearLayout) findViewById(R.id.ll_qiandao);
        checkinRow.setOnClickListener(this);
        checkinRow.setVisibility(View.VISIBLE);
        checkinIcon = (ImageView) findViewById(R.id.img_qiandao);
        checkinTipsText = (TextView) findViewById(R.id.tv_qiandao_tips);

        publishRow = (RelativeLayout) findViewById(R.id.ll_my_publish);
        publishRow.setOnClickListener(this);
        favoriteRow = (RelativeLayout) findViewById(R.id.ll_my_favorite);
        favoriteRow.setOnClickListener(this);
        scanRow = (RelativeLayout) findViewById(R.id.ll_my_scan);
        scanRow.setOnClickListener(this);
        couponRow = (RelativeLayout) findViewById(R.id.rl_my_kaquan);
        couponRow.setOnClickListener(this);
        orderRow = (RelativeLayout) findViewById(R.id.rl_my_dingdan);
        orderRow.setOnClickListener(this);
        adsImage = (ImageView) findViewById(R.id.img_ads);
        adsImage.setOnClickListener(this);
        adsImage.setVisibility(View.GONE);
        giftCenterRow = (RelativeLayout) findViewById(R.id.rl_gift_center);
        giftCenterRow.setOnClickListener(this);
        giftCenterBadge = (TextView) findViewById(R.id.tv_gift_center);
        giftCenterBadge.setVisibility(View.GONE);
        settingRow = (LinearLayout) findViewById(R.id.ll_soft_setting);
        settingRow.setOnClickListener(this);
        houseOaRow = (LinearLayout) findViewById(R.id.ll_mine_houseoa);
        houseOaRow.setVisibility(View.GONE);
        houseDianpuRow = (LinearLayout) findViewById(R.id.ll_mine_houseoa_dianpuoa);
        houseDianpuRow.setVisibility(View.GONE);
        dianpuRow = (LinearLayout) findViewById(R.id.ll_mine_dianpuoa);
        dianpuRow.setVisibility(View.GONE);
        dianpuRow.setOnClickListener(this);
        weixinRow = (LinearLayout) findViewById(R.id.ll_mine_weixin_luru);
        weixinRow.setVisibility(View.GONE);
        weixinRow.setOnClickListener(this);
        forumGoldRow = (LinearLayout) findViewById(R.id.ll_forum_jinbi_oa);
        forumGoldRow.setVisibility(View.GONE);
        forumGoldRow.setOnClickListener(this);
        userDetailRow = (RelativeLayout) findViewById(R.id.rl_user_info_detail);
        userDetailRow.setOnClickListener(this);

        logoutRow = (LinearLayout) findViewById(R.id.ll_logout);
        logoutRow.setOnClickListener(this);

        taskRow = (RelativeLayout) findViewById(R.id.rl_renwu);
        taskRow.setOnClickListener(this);
        helpRow = (RelativeLayout) findViewById(R.id.rl_help);
        helpRow.setOnClickListener(this);
        cooperateRow = (RelativeLayout) findViewById(R.id.rl_hezuo);
        cooperateRow.setOnClickListener(this);
        aboutRow = (RelativeLayout) findViewById(R.id.rl_about_us);
        aboutRow.setOnClickListener(this);
        reviewRow = (RelativeLayout) findViewById(R.id.rl_daidianping);
        reviewRow.setOnClickListener(this);
        exchangeRow = (LinearLayout) findViewById(R.id.ll_jinbi_duihuan);
        exchangeRow.setOnClickListener(this);
    }


    /**
     * Path of the file just uploaded, set by the upload task on success; refreshUserUi shows that
     * local file once instead of downloading the new avatar, then clears it.
     */
    public String localAvatarPath = "";
    /**
     * True from the start of uploadAvatar until the upload handler or an autoLogin failure clears
     * it; meanwhile the avatar tap shows an uploading toast instead of opening the picker.
     */
    public boolean avatarUploading;
    /**
     * Picture picker created in onCreate with the tag avatar; the avatar tap opens its picker
     * dialog.
     */
    public PicturePicker avatarStorage;
    public final void setupListeners() {

    }

    /**
     * Compared with the no-cache label in clearCache to decide whether to show the loading dialog.
     */
    public String cachedPath = "";
    /**
     * Adds the byte sizes of the downloaded-image cache and the picker save directory, then
     * formats the sum. The picker directory counts as 0 when getSaveDir returns null; any
     * exception is printed and yields an empty string.
     */
    public final String computeCacheSize() {
        String thePublishPicCache = PicturePicker.getSaveDir();
        String theImageCache = AppConstants.IMAGE_CACHE_DIR;
        String size = "";
        try {
            long http_cache = FileSizeFormatter.getInstance().getSize(new File(theImageCache));
            long publish_cache = 0l;
            if (thePublishPicCache != null)
                publish_cache = FileSizeFormatter.getInstance().getSize(new File(thePublishPicCache));
            size = FileSizeFormatter.getInstance().formatSize(http_cache + publish_cache);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return size;
    }

    /**
     * Keeps refreshLotteryBadge from starting a second request; requestLottery sets it and every
     * UnreadCountCallback outcome clears it.
     */
    public boolean lotteryRequesting = false;
    /**
     * Text last put on the gift-center badge, or empty while the badge is hidden.
     */
    public String badgeText = "";

    /**
     * Refreshes the gift-center badge. With a stored uid and auto-login key it runs autoLogin
     * first and requests the count only on result 2; without them it just hides the badge. Other
     * autoLogin result codes are ignored.
     */
    public final void refreshLotteryBadge() {
        if (lotteryRequesting) return;
        if(!isLoggedIn())return;

        if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
            AppUtils.autoLogin(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (destroyed) return;
                    switch (msg.what) {
                        case 2:
                            if (destroyed) return;
                            lastSessionId = prefs.get("userSessionID");
                            requestLottery();
                            break;
                    }
                }
            }, false);
        } else {
            giftCenterBadge.setVisibility(View.GONE);

        }
    }

    /**
     * Sets lotteryRequesting before posting the uid-based query, so a concurrent
     * refreshLotteryBadge returns early; UnreadCountCallback handles the reply.
     */
    public void requestLottery() {
        if(!isLoggedIn())return;
        lotteryRequesting = true;

        HashMap<String, String> args = new HashMap<String, String>();
        args.put("uid", prefs.get("uid"));
        args.put("controlAction", "forum/getlottery");
        HttpHelper.postDefault(this, args, 15000, new UnreadCountCallback());
    }

    /**
     * Handles the lottery count reply that feeds the gift-center badge; every outcome clears
     * lotteryRequesting unless the activity is destroyed.
     */
    public class UnreadCountCallback implements ResultCallback {
        @Override
        public void handleErrorStr(String errorStr) {
            if (destroyed) return;
            lotteryRequesting = false;
        }

        @Override
        public void handleOkResult(JSONObject json) {
            if (destroyed) return;
            try {
                // Badge rule: a blank num counts as 0, and values over 99 show as 99+. So 7 shows
                // 7, 135 shows 99+, and 0 hides the badge and empties badgeText.
                String newNoReadNum = json.getString("num");
                if (AppUtils.isBlank(newNoReadNum)) newNoReadNum = "0";
                if (Integer.parseInt(newNoReadNum) > 99) newNoReadNum = "99+";

                if (newNoReadNum.equals("0")) {
                    giftCenterBadge.setVisibility(View.GONE);
                    badgeText = "";
                } else {
                    giftCenterBadge.setVisibility(View.VISIBLE);
                    badgeText = newNoReadNum;
                    giftCenterBadge.setText(badgeText);

                }
            } catch (JSONException e) {
            }
            lotteryRequesting = false;
        }

        @Override
        public void handleUnknowResult(String unknownStr) {
            if (destroyed) return;
            lotteryRequesting = false;
        }

        @Override
        public void handleTimeOut() {
            if (destroyed) return;
            lotteryRequesting = false;
        }
    }

    /**
     * Posts the unread-message query with the stored session. forceRelogin clears the stored login
     * and opens LoginAct; forceloginauto clears only the session, runs autoLogin and calls this
     * method again on result 2. A good reply goes to handleNotiResult with caching requested, and
     * timeouts and unknown replies are dropped.
     */
    public void requestUnreadMessages() {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("controlAction", "forum/noreadmessage");
        args.put("sessionid", prefs.get("userSessionID"));
        HttpHelper.postDefault(this, args, 30000, new ResultCallback() {
            @Override
            public void handleErrorStr(String errorStr) {
                if (errorStr.equals("forceRelogin")) {
                    prefs.put("loginautokey", "");
                    prefs.put("uid", "");
                    prefs.put("user_name", "");
                    prefs.put("userSessionID", "");
                    startActivity(new Intent(TabMine.this, LoginAct.class));
                    return;
                }
                if (errorStr.equals("forceloginauto")) {
                    prefs.put("userSessionID", "");
                    AppUtils.autoLogin(TabMine.this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 2:
                                    lastSessionId = prefs.get("userSessionID");
                                    requestUnreadMessages();
                                    break;
                            }
                        }
                    }, false);
                }
            }

            @Override
            public void handleOkResult(JSONObject json) {
                handleNotiResult(json, true);
            }

            @Override
            public void handleUnknowResult(String unknownStr) {

            }

            @Override
            public void handleTimeOut() {

            }
        });
    }

    // 自动登录,本页面无session缓存时
    public final void ensureSessionThenLoadMessages() {
        // With a stored session the request goes out directly; with an empty one autoLogin runs
        // first, and the request follows only on result 2.
        if(!isLoggedIn())return;
        if (!prefs.get("userSessionID").equals("")) {
            requestUnreadMessages();
        } else {
            AppUtils.autoLogin(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 2:
                            lastSessionId = prefs.get("userSessionID");
                            requestUnreadMessages();
                            break;
                    }
                }
            }, false);
        }
    }

    public final void handleNotiResult(JSONObject json, boolean isNeedCache) {
    }

    /**
     * True while a user-info request is in flight; requestUserInfo sets it and every
     * UserInfoCallback outcome clears it. The check-in tap is ignored while it is set.
     */
    public boolean userInfoLoading = false;
    /**
     * 6dp in pixels, computed in onCreate; setCheckinState uses it as the raised elevation of the
     * unchecked check-in row.
     */
    public int elevationPx = 0;

    /**
     * Starts a user-info refresh unless one is already running. With a stored uid and auto-login
     * key, autoLogin runs first and requestUserInfo follows on result 2. Otherwise lastSessionId
     * is reset to empty and the request goes out at once with whatever session is stored.
     */
    public final void loadUserInfoIfNeeded() {
        if (userInfoLoading) return;
        if(!isLoggedIn())return;

        if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
            AppUtils.autoLogin(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (destroyed) return;
                    switch (msg.what) {
                        case 2:
                            if (destroyed) return;
                            lastSessionId = prefs.get("userSessionID");
                            requestUserInfo();
                            break;
                    }
                }
            }, false);
        } else {
            lastSessionId = "";
            requestUserInfo();
        }
    }

    /**
     * Clears userInfoLoading before returning when isLoggedIn() is false, so the flag cannot stay
     * set; otherwise it sets the flag and posts the user-info query with the stored session.
     */
    public void requestUserInfo() {
        if (!isLoggedIn()) {
            userInfoLoading = false;
            return;
        }
        userInfoLoading = true;

        HashMap<String, String> args = new HashMap<String, String>();
        args.put("sessionid", prefs.get("userSessionID"));
        args.put("controlAction", "my/user/userinfo");
        HttpHelper.postDefault(this, args, 15000, new UserInfoCallback());
    }

    /**
     * Applies the user-info reply to the counters, badge, check-in row and ad. Apart from the two
     * forced-login cases, every failure path shows the check-in row in its unchecked state.
     */
    public class UserInfoCallback implements ResultCallback {
        @Override
        public void handleErrorStr(String errorStr) {
            if (destroyed) return;
            userInfoLoading = false;
            // forceRelogin wipes the stored login keys and opens LoginAct. forceloginauto wipes
            // only the session, runs autoLogin again and repeats requestUserInfo on result 2. Both
            // return before the check-in row is reset.
            if (errorStr.equals("forceRelogin")) {
                prefs.put("loginautokey", "");
                prefs.put("uid", "");
                prefs.put("user_name", "");
                prefs.put("userSessionID", "");
                startActivity(new Intent(TabMine.this, LoginAct.class));
                return;
            }
            if (errorStr.equals("forceloginauto")) {
                prefs.put("userSessionID", "");
                AppUtils.autoLogin(TabMine.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 2:
                                lastSessionId = prefs.get("userSessionID");
                                requestUserInfo();
                                break;
                        }
                    }
                });
                return;
            }
            checkinRow.setVisibility(View.VISIBLE);
            setCheckinState(false);
        }

        @Override
        public void handleOkResult(JSONObject json) {
            if (destroyed) return;
            try {
                String uid = json.optString("uid");

                // Counters and check-in state are applied only while an auto-login key is stored
                // and the reply's uid equals the stored uid, so a reply for an account other than
                // the one now stored leaves them untouched. The ad below is applied either way.
                if (AppUtils.isNotBlank(prefs.get("loginautokey")) && uid.equals(prefs.get("uid"))) {
                    String level = json.optString("level");
                    if (AppUtils.isNotBlank(level)) {
                        userLevelText.setVisibility(View.VISIBLE);
                        userLevelText.setText("Lv " + level);
                    } else {
                        userLevelText.setVisibility(View.GONE);
                    }
                    String jinbi = json.optString("jinbi");
                    if (AppUtils.isBlank(jinbi)) {
                        jinbi = "0";
                    }
                    jinbiText.setText("金币: " + jinbi);
                    String jifen = json.optString("jifen");
                    if (AppUtils.isBlank(jifen)) {
                        jifen = "0";
                    }
                    jifenText.setText("金币积分: " + jifen);

                    String lotteryNum = json.optString("lotteryNums");
                    if (AppUtils.isBlank(lotteryNum)) lotteryNum = "0";

                    // Same cap as the lottery badge: lotteryNums 120 shows 99+, and a blank value
                    // or 0 hides the badge.
                    if (Integer.parseInt(lotteryNum) > 99) lotteryNum = "99+";

                    if (lotteryNum.equals("0")) {
                        giftCenterBadge.setVisibility(View.GONE);
                        badgeText = "";
                    } else {
                        giftCenterBadge.setVisibility(View.VISIBLE);
                        badgeText = lotteryNum;
                        giftCenterBadge.setText(badgeText);
                    }

                    checkinRow.setVisibility(View.VISIBLE);
                    String isQianDao = json.optString("isqiandao");
                    // checkinDate is stored before setCheckinState so the checked label can
                    // include the server's time value.
                    checkinDate = json.optString("time");
                    if (AppUtils.isNotBlank(isQianDao) && isQianDao.equals("1")) {
                        setCheckinState(true);
                    } else {
                        setCheckinState(false);
                    }
                }

                // Only the first ad is used. Its url holds either prefix|extra or a plain link:
                // a|b gives prefix a, extra b and an empty link, while a value without a pipe
                // becomes the link, with prefix and extra empty.
                JSONArray array = json.optJSONArray("ads");
                dataList.clear();
                if (array != null && array.length() > 0) {
                    JSONObject obj = array.getJSONObject(0);
                    String pic = obj.optString("bigpic");
                    pic = AppUtils.identity(TabMine.this, pic);
                    String url = obj.optString("url");
                    String tcc = "";
                    String extra = "";
                    String link = "";
                    if (url.indexOf("|") != -1) {
                        // The -1 limit keeps trailing empty fields, so x| still yields two parts
                        // with an empty extra; without it parts[1] would not exist.
                        String[] parts = url.split("\\|", -1);
                        tcc = parts[0];
                        extra = parts[1];
                    } else {
                        link = url;
                    }
                    AdItem2 item = new AdItem2();
                    item.setPic(pic);
                    item.setLink(link);
                    item.setExtra(extra);
                    item.setPrefix(tcc);
                    dataList.add(item);
                    adsImage.setVisibility(View.VISIBLE);
                    Glide.with(TabMine.this)
                            .load(pic)
                            .apply(adsOptions)
                            .into(adsImage);
                } else {
                    adsImage.setVisibility(View.GONE);
                }
                // The refresh time is recorded only after a fully parsed reply, so after a failure
                // refreshUserUi retries on its next call instead of waiting five minutes.
                lastUserInfoTime = System.currentTimeMillis();
            } catch (JSONException e1) {
                checkinRow.setVisibility(View.VISIBLE);
                setCheckinState(false);
            }
            userInfoLoading = false;
        }

        @Override
        public void handleUnknowResult(String unknownStr) {
            if (destroyed) return;
            userInfoLoading = false;
            checkinRow.setVisibility(View.VISIBLE);
            setCheckinState(false);
        }

        @Override
        public void handleTimeOut() {
            if (destroyed) return;
            userInfoLoading = false;
            checkinRow.setVisibility(View.VISIBLE);
            setCheckinState(false);
        }
    }

    /**
     * Keeps doCheckin from sending a second request and makes the check-in tap ignored meanwhile;
     * every CheckinCallback outcome clears it.
     */
    public boolean checkinInProgress = false;

    /**
     * Shows a no-network tip when isLoggedIn() is false and returns silently while a check-in is
     * running. Otherwise it shows a loading dialog and posts the check-in with the stored session.
     */
    public void doCheckin() {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        if (checkinInProgress) return;
        checkinInProgress = true;
        showLoading2("签到中...");
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("controlAction", "my/user/qiandao");
        args.put("sessionid", prefs.get("userSessionID"));
        HttpHelper.postDefault(this, args, 15000, new CheckinCallback());
    }

    /**
     * Each outcome clears checkinInProgress and hides the loading dialog unless the activity is
     * destroyed.
     */
    public class CheckinCallback implements ResultCallback {
        @Override
        public void handleErrorStr(String errorStr) {
            if (destroyed) return;
            checkinInProgress = false;
            dismissLoading();
            if (errorStr.equals("forceRelogin")) {
                prefs.put("loginautokey", "");
                prefs.put("uid", "");
                prefs.put("user_name", "");
                prefs.put("userSessionID", "");
                startActivity(new Intent(TabMine.this, LoginAct.class));
                return;
            }
            // On forceloginauto the check-in is retried through doCheckin after result 2, and
            // codes 0, 1 and 3 only show a toast. checkinInProgress was already cleared above, so
            // the retry is not refused.
            if (errorStr.equals("forceloginauto")) {
                prefs.put("userSessionID", "");
                AppUtils.autoLogin(TabMine.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 2:
                                lastSessionId = prefs.get("userSessionID");
                                doCheckin();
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
                        }
                    }
                });
                return;
            }
            // The server's already-signed message is treated as success: the date is blanked so
            // the row shows the plain success label, then the message is shown.
            if (AppUtils.isNotBlank(errorStr) && errorStr.equals("今天已签过!")) {
                checkinDate = "";
                setCheckinState(true);
                showToast(errorStr);
                return;
            } else if (AppUtils.isNotBlank(errorStr) && errorStr.contains("绑定")) {
                final ConfirmDialog dialog = new ConfirmDialog(TabMine.this);
                dialog.setMessage("请先绑定手机号");
                dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        AppUtils.openProfile(TabMine.this);
                    }
                });
                return;
            }
            showToast(errorStr);
        }

        @Override
        public void handleOkResult(JSONObject json) {
            if (destroyed) return;
            // Any exception while reading the reply shows a failure toast; the flags are reset
            // after the try either way.
            try {
                String tips = json.optString("tips");
                if (AppUtils.isNotBlank(tips)) {
                    SignInTips2022Dialog signInTips2022Dialog = new SignInTips2022Dialog(TabMine.this,tips);

                }
                String jifenTotal = json.optString("jifen_total");
                if (AppUtils.isBlank(jifenTotal)) {
                    jifenTotal = "0";
                }
                jifenText.setText("金币积分: " + jifenTotal);
                // Storing time before setCheckinState(true) makes the row show the date-based
                // checked label.
                checkinDate = json.optString("time");
                setCheckinState(true);
            } catch (Exception e) {
                showToast("签到失败!");
            }
            checkinInProgress = false;
            dismissLoading();
        }

        @Override
        public void handleUnknowResult(String unknownStr) {
            if (destroyed) return;
            checkinInProgress = false;
            showToast(unknownStr);
            dismissLoading();
        }

        @Override
        public void handleTimeOut() {
            if (destroyed) return;
            checkinInProgress = false;
            showToast("请求超时，请检查网络后重试");
            dismissLoading();
        }
    }

    public String cachedCheckinKey = "";

    /**
     * Redraws the tab from stored preferences. With an auto-login key it shows the signed-in
     * layout, the avatar, the name and the role rows; without one it resets everything to the
     * logged-out layout. Both paths end with the refresh check that may call loadUserInfoIfNeeded.
     */
    public void refreshUserUi() {
        if (AppUtils.isNotBlank(prefs.get("loginautokey"))) {
            avatarView.setClickable(true);
            loginTipsText.setVisibility(View.GONE);
            checkinRow.setVisibility(View.VISIBLE);
            logoutRow.setVisibility(View.VISIBLE);
            String avatarend = prefs.get("avatar_url");
            // The CURRENT_SHARE_TITLE value is appended as a query, so a new random value gives a
            // new URL and a fresh download: avatar_url .../a.jpg with value 4821 becomes
            // .../a.jpg?4821.
            String avatarUrl = avatarend + "?" + AppConstants.CURRENT_SHARE_TITLE;
            avatarUrl = AppUtils.identity(this, avatarUrl);
            int size = DisplayUtils.dpToPx(this, 50);
            //头像更新时,强制更新
            String userName = prefs.get("user_name");
            String lastLoginTime = prefs.get("last_login_time");

            // The avatar loads once per avatarLoaded cycle. A local file from a just-finished
            // upload is preferred and then forgotten, so later reloads use the server URL.
            if (!avatarLoaded) {
                if (AppUtils.isNotBlank(localAvatarPath) && new File(localAvatarPath).exists()) {
                    Glide.with(this)
                            .load(Uri.fromFile(new File(localAvatarPath)))
                            .apply(avatarOptions)
                            .into(avatarView);
                    localAvatarPath = "";
                } else {
                    Glide.with(this)
                            .load(avatarUrl)
                            .apply(avatarOptions)
                            .into(avatarView);
                }
                avatarLoaded = true;
            }

            if (AppUtils.isNotBlank(userName)) {
                userNameText.setText(userName);
                titleText.setText(userName);
            } else {
                titleText.setText("个人中心");
            }

            userLevelLayout.setVisibility(View.VISIBLE);

            userInfoLayout.setVisibility(View.VISIBLE);
            // key_extgroupids is a tab-separated list of group ids scanned for fixed ids that
            // unlock rows: 47 shows the house row, 48 (or else 49) marks a shop account and
            // becomes dianpuGroupId, and 52 shows the forum gold row.
            String grIds = prefs.get("key_extgroupids");

            boolean isDianPu = false;
            if (AppUtils.isNotBlank(grIds)) {
                String[] groups = grIds.split("\t");
                for (int i = 0; i < groups.length; i++) {
                    if (groups[i].equals("47")) {
                        houseOaRow.setVisibility(View.VISIBLE);
                        houseOaRow.setOnClickListener(this);
                        break;
                    }
                }
            }
            if (AppUtils.isNotBlank(grIds)) {
                String[] groups = grIds.split("\t");

                // 48 is searched across the whole list before 49 is tried, so 49\t48 still picks
                // 48.
                for (int i = 0; i < groups.length; i++) {
                    if (groups[i].equals("48")) {
                        isDianPu = true;
                        dianpuGroupId = "48";
                        dianpuRow.setVisibility(View.VISIBLE);
                        dianpuRow.setOnClickListener(this);

                        break;
                    }
                }
                if (!isDianPu) {
                    for (int i = 0; i < groups.length; i++) {
                        if (groups[i].equals("49")) {
                            isDianPu = true;
                            dianpuGroupId = "49";
                            dianpuRow.setVisibility(View.VISIBLE);
                            dianpuRow.setOnClickListener(this);
                            break;
                        }
                    }
                }
            }
            // The first matching uid sets weixinGroupTag from the tag array at the same index.
            String uid = prefs.get("uid");
            if (AppUtils.isNotBlank(uid)) {
                String[] uidArray = new String[]{"672867", "748868"};
                String[] tagArray = new String[]{"weixin1", "weixin2"};
                for (int i = 0; i < uidArray.length; i++) {
                    if (uid.equals(uidArray[i])) {
                        weixinGroupTag = tagArray[i];
                        break;
                    }
                }
            }

            // A shop account hides the house row even when 47 was found: 47\t48 first shows it,
            // then this branch hides it, shows the shop rows and hides the weixin row.
            if (!isDianPu) {
                houseDianpuRow.setVisibility(View.GONE);

            } else {
                houseDianpuRow.setVisibility(View.VISIBLE);
                houseOaRow.setVisibility(View.GONE);
                if (!isDianPu) {
                    dianpuRow.setVisibility(View.GONE);
                } else {
                    dianpuRow.setVisibility(View.VISIBLE);
                }
                weixinRow.setVisibility(View.GONE);
            }


            //论坛金币OA
            boolean isForum = false;
            if (AppUtils.isNotBlank(grIds)) {
                String[] groups = grIds.split("\t");
                for (int i = 0; i < groups.length; i++) {
                    if (groups[i].equals("52")) {
                        isForum = true;
                        forumGroupId = "52";
                        break;
                    }
                }
            }
            // forumGroupId is set only when 52 is present and keeps its previous value otherwise,
            // while the row is hidden.
            if (isForum == false) {
                forumGoldRow.setVisibility(View.GONE);

            } else {
                forumGoldRow.setVisibility(View.VISIBLE);
            }


        } else {
            // Logged-out state: avatarLoaded is reset so the next login reloads the picture, the
            // counters show 0, and every role row and the badge are hidden.
            avatarView.setClickable(false);
            avatarLoaded = false;
            avatarView.setImageResource(R.drawable.tab_my_avatar_default);
            userNameText.setText("未登录");
            titleText.setText("个人中心");
            loginTipsText.setVisibility(View.VISIBLE);
            userLevelLayout.setVisibility(View.GONE);
            checkinRow.setVisibility(View.GONE);

            jinbiText.setText("金币: 0");
            jifenText.setText("金币积分: 0");
            logoutRow.setVisibility(View.GONE);

            giftCenterBadge.setVisibility(View.GONE);
            badgeText = "";

            houseOaRow.setVisibility(View.GONE);
            houseDianpuRow.setVisibility(View.GONE);
            dianpuRow.setVisibility(View.GONE);
            forumGoldRow.setVisibility(View.GONE);

        }

        // Refresh rule: user info reloads when the stored session differs from lastSessionId, or
        // when at least userInfoIntervalMs (300000 ms, five minutes) have passed since
        // lastUserInfoTime. With lastUserInfoTime 0, as after onCreate, the first call always
        // reloads.
        if (!lastSessionId.equals(prefs.get("userSessionID")) || System.currentTimeMillis() - lastUserInfoTime >= userInfoIntervalMs) {
            System.out.println("print info getUserInfos");
            loadUserInfoIfNeeded();
        }
    }

    /**
     * 48 or 49 as found by refreshUserUi; passed to MyDianpuOa as groupId.
     */
    public String dianpuGroupId = "";

    /**
     * Signs out locally without waiting for the server. It posts the logout request and ignores
     * the reply, removes the push alias, clears the stored login, redraws the logged-out UI,
     * revokes one share authorization and opens LoginAct.
     */
    public void logout() {
        final HashMap<String, String> args = new HashMap<String, String>();
        args.put("os", "android");
        args.put("bigV", prefs.get("appVersion_big"));
        args.put("sessionid", prefs.get("userSessionID"));
        args.put("uid", prefs.get("uid"));
        args.put("controlAction", "public/loginout");
        HttpHelper.postDefault(this, args, 0, new ResultCallback() {
            @Override
            public void handleErrorStr(String errorStr) {
            }

            @Override
            public void handleOkResult(JSONObject json) {
            }

            @Override
            public void handleUnknowResult(String unknownStr) {
            }

            @Override
            public void handleTimeOut() {
            }
        });

        // pushAgent must be assigned, and the alias removed, while uid is still stored; after the
        // clearing below, deleteAliasFor would receive an empty alias.
        pushAgent = PushAgent.getInstance(this);

        deleteAliasFor(prefs.get("uid"));

        prefs.put("userSessionID", "");//退出后
        prefs.put("loginautokey", "");
        prefs.put("uid", "");
        prefs.put("user_name", "");
        prefs.put("logintype", "");
        prefs.put("user_other_avatar", "");
        prefs.put("can_look_news", "");
        prefs.put("groupid", "");
        prefs.put("avatar_url", "");
        prefs.put("last_time_forum_noti_num", "");
        prefs.put("forum_noti_num_str", "");
        // Clearing localAvatarPath keeps a later account from being shown this account's local
        // picture.
        localAvatarPath = "";

        refreshUserUi();
        unbindShareAccounts();

        Intent intent = new Intent();
        intent.setClass(TabMine.this, LoginAct.class);
        intent.putExtra("from", "login_from_tab_mine");
        startActivity(intent);
        return;
    }

    /**
     * Revokes at most one share authorization: QQ when it is authorized, otherwise WeChat when
     * that is authorized.
     */
    public final void unbindShareAccounts() {
        if (UMShareAPI.get(TabMine.this).isAuthorize(TabMine.this, SHARE_MEDIA.QQ)) {
            UMShareAPI.get(TabMine.this).deleteOauth(TabMine.this, SHARE_MEDIA.QQ, null);
        } else if (UMShareAPI.get(TabMine.this).isAuthorize(TabMine.this, SHARE_MEDIA.WEIXIN)) {
            UMShareAPI.get(TabMine.this).deleteOauth(TabMine.this, SHARE_MEDIA.WEIXIN, null);
        }
    }

    public UploadPicDialog shareHelper;
    /**
     * Map from form-field name to file, built by uploadAvatar and read by the upload task on its
     * worker thread; it holds the compressed copy under uploadedfile.
     */
    public HashMap<String, File> uploadFiles;

    /**
     * Starts MyCamera with the type extra set to avatar.
     */
    public void openCamera() {
        Intent intent = new Intent(this, MyCamera.class);
        intent.putExtra("type", "avatar");
        startActivity(intent);
    }

    /**
     * A blank path shows a capture-failed toast; a usable one goes on to the cropper.
     */
    public void onAvatarCaptured(String photoPath) {
        if (AppUtils.isNotBlank(photoPath)) {
            openCropper(photoPath);
        } else {
            showToast("拍照失败");
        }
    }

    /**
     * Removes the activity from the application's list before finishing and plays the reverse of
     * the transition used in onCreate.
     */
    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(TabMine.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Hands the image path to MyCropAct under the path extra.
     */
    public void openCropper(String path) {
        Intent intent = new Intent();
        intent.setClass(this, MyCropAct.class);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    /**
     * Compresses the picked image to a timestamped JPEG in the picker save directory, then uploads
     * it, running autoLogin first when no session is stored. A null path or a failed compression
     * shows a toast and starts nothing.
     */
    public void uploadAvatar(String imagePath) {
        if (imagePath == null) {
            showToast("获取图片失败");
            return;
        }
        // The name is a 14-digit local timestamp plus _1.jpg, so two uploads within the same
        // second use the same file name.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        final String fileName = PicturePicker.getSaveDir() + timestamp + "_1.jpg";
        if (PicturePicker.compressAndSave(imagePath, fileName, 800f, false)) {
            showLoading2("正在上传头像");
            uploadFiles = new HashMap<String, File>();
            uploadFiles.put("uploadedfile", new File(fileName));
            // Set before any network work, so the avatar tap is refused until the upload handler
            // or an autoLogin failure clears it.
            avatarUploading = true;
            if (AppUtils.isNotBlank(prefs.get("userSessionID"))) {
                uploadAvatarFile(fileName);
            } else {
                AppUtils.autoLogin(TabMine.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 2:
                                lastSessionId = prefs.get("userSessionID");
                                uploadAvatarFile(fileName);
                                break;
                            // Failure codes 0, 1 and 3 must hide the dialog and clear
                            // avatarUploading here, because no upload task exists yet to do it.
                            case 0:
                                dismissLoading();
                                avatarUploading = false;
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            case 1:
                                dismissLoading();
                                avatarUploading = false;
                                showToast("请求超时，请检查网络后重试");
                                break;
                            case 3:
                                dismissLoading();
                                avatarUploading = false;
                                showToast(msg.getData().getString("errorStr"));
                                break;
                        }
                    }
                });
            }
        } else {
            showToast("修改头像失败");
        }
    }

    /**
     * Starts a new thread for each call; the task uploads the uploadFiles map, and filePath only
     * becomes localAvatarPath after success.
     */
    public void uploadAvatarFile(String filePath) {
        new Thread(new TabMine$UploadAvatarTask(this, filePath)).start();
    }

    /**
     * Time in milliseconds of the last fully parsed user-info reply; 0 until then and again after
     * each onCreate.
     */
    public long lastUserInfoTime = 0l;
    public long userInfoIntervalMs = 300000L;
    /**
     * Session id seen at creation or after the latest successful autoLogin; refreshUserUi reloads
     * user info when the stored session differs from it.
     */
    public String lastSessionId = "";
    /**
     * Server time value shown in the checked-in label; when empty, the label is a plain success
     * text.
     */
    public String checkinDate = "";
    public String forumGroupId = "";
    /**
     * Built in onCreate from the order flash value; when empty, the coupon tap shows a failure
     * toast, and orderUrl does the same for the order tap.
     */
    public String couponUrl = "";
    public String orderUrl = "";

    /**
     * Switches the check-in row between its checked and unchecked looks and records the state in
     * checkedInToday, which decides what the row tap does. The checked row lies flat and the
     * unchecked one is raised by elevationPx; setElevation exists only from Lollipop on, hence the
     * version checks. A blank checkinDate gives a plain success label, otherwise the date starts
     * the label.
     */
    public final void setCheckinState(boolean checked) {
        checkedInToday = checked;
        if (checked) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                checkinRow.setElevation(elevationPx * 0);
            }
            checkinRow.setBackgroundResource(R.drawable.bg_qiandao_success);
            checkinIcon.setBackgroundResource(R.drawable.tab_mine_qiandao_green);
            if (AppUtils.isBlank(checkinDate)) {
                checkinTipsText.setText("签到成功 - 查看所得金币");
            } else {
                checkinTipsText.setText(checkinDate + "日已签 - 查看所得金币");
            }
            checkinTipsText.setTextColor(0xff2bc12d);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                checkinRow.setElevation(elevationPx * 1);
            }
            checkinRow.setBackgroundResource(R.drawable.bg_white_12);
            checkinIcon.setBackgroundResource(R.drawable.tab_mine_qiandao_yellow);
            checkinTipsText.setText("每日签到");
            checkinTipsText.setTextColor(0xff333333);
        }
    }

    public boolean checkedInToday = false;

    /**
     * Dispatches each tap by view id. Rows that need a valid session follow one pattern: check
     * isLoggedIn(), return while busy, then with a stored uid and auto-login key set busy and run
     * autoLogin. The target opens on result 2 and codes 0, 1 or 3 show a toast; without a stored
     * login, LoginAct opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_info_root://未登录,进入登录页面,登录后返回
                // The header leads to login only when no auto-login key is stored; a tap while
                // signed in does nothing.
                if(!isLoggedIn()){
                    showNoNetworkTip();
                    return;
                }
                if (AppUtils.isBlank(prefs.get("loginautokey"))) {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(TabMine.this, LoginAct.class);
                    loginIntent.putExtra("from", "login_from_tab_mine");
                    startActivity(loginIntent);
                }
                break;
            case R.id.img_avatar: {

                String login_key = prefs.get("loginautokey");
                String login_type = prefs.get("logintype");
                if (AppUtils.isNotBlank(login_key)) {
                    if(!isLoggedIn()){
                        showNoNetworkTip();
                        return;
                    }
                    if (avatarUploading) {
                        showToast("正在上传头像");
                        return;
                    }
                    // Accounts with a non-empty logintype must bind an official account first, so
                    // a dialog offering BindingSkipAct is built instead of opening the picker.
                    if (!login_type.equals("")) {
                        final ConfirmDialog dialog = new ConfirmDialog(TabMine.this);
                        dialog.setMessage("必须绑定官方账号才能修改头像,是否现在绑定？");
                        dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Intent bindingSkipIntent = new Intent();
                                bindingSkipIntent.setClass(TabMine.this, BindingSkipAct.class);
                                startActivity(bindingSkipIntent);
                            }
                        });
                        return;
                    }
                    // These static settings limit the shared image grid to one picture and must be
                    // set before the picker opens.
                    ImageGridActivity.clearOnConfirm = true;
                    ImageGridActivity.maxSinglePick = 1;
                    ImageGridActivity.maxTotalPick = 1;
                    avatarStorage.showPickerDialog();
                }
                break;
            }
            case R.id.ll_qiandao: {
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                // The tap is ignored while user info or a check-in is loading, so checkedInToday
                // reflects the latest reply before it is used.
                if (userInfoLoading) return;
                if (checkinInProgress) return;
                // Already checked in today opens the task page instead of checking in again.
                if (checkedInToday) {
                    String task_url = AppUtils.getVppDomain(this, "my") + "m/task.html";
                    startActivity(new Intent(this, ZhuantiAct.class).putExtra("url", task_url));
                    return;
                }
                doCheckin();
                break;
            }
            case R.id.ll_my_publish:
                startActivity(new Intent(this, MyPost_New.class));
                break;
            case R.id.ll_my_favorite:
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                if (busy) return;
                if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
                    prefs.get("logintype");
                    // busy blocks the other autoLogin rows until this handler clears it on result
                    // 2, 0, 1 or 3.
                    busy = true;
                    AppUtils.autoLogin(this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (destroyed) return;
                            switch (msg.what) {
                                case 2:
                                    busy = false;
                                    if (destroyed) return;
                                    lastSessionId = prefs.get("userSessionID");
                                    Intent intent = new Intent();
                                    intent.setClass(TabMine.this, MyFavoriteList_New.class);
                                    startActivity(intent);
                                    break;
                                case 0:
                                    showToast(msg.getData().getString("errorStr"));
                                    busy = false;
                                    break;
                                case 1:
                                    showToast("请求超时，请检查网络后重试");
                                    busy = false;
                                    break;
                                case 3:
                                    showToast(msg.getData().getString("errorStr"));
                                    busy = false;
                                    break;
                            }
                        }
                    });
                } else {
                    startActivity(new Intent(this, LoginAct.class));
                }
                break;
            case R.id.ll_my_scan:
                startActivity(new Intent(this, MyVisitList_New.class));
                break;
            case R.id.rl_my_kaquan:
                // Tested before the login state: an empty couponUrl, left when onCreate found no
                // order flash value, only shows a failure toast.
                if (AppUtils.isBlank(couponUrl)) {
                    showToast("请求失败");
                    return;
                }
                if(!isLoggedIn()){
                    showNoNetworkTip();
                    return;
                }
                if (busy) return;
                if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
                    busy = true;
                    AppUtils.autoLogin(this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (destroyed) return;
                            switch (msg.what) {
                                case 2:
                                    busy = false;
                                    if (destroyed) return;
                                    lastSessionId = prefs.get("userSessionID");
                                    startActivity(new Intent(TabMine.this, ZhuantiAct.class).putExtra("url", couponUrl));
                                    break;
                                case 0:
                                    showToast(msg.getData().getString("errorStr"));
                                    busy = false;
                                    break;
                                case 1:
                                    showToast("请求超时，请检查网络后重试");
                                    busy = false;
                                    break;
                                case 3:
                                    showToast(msg.getData().getString("errorStr"));
                                    busy = false;
                                    break;
                            }
                        }
                    });
                } else {
                    startActivity(new Intent(this, LoginAct.class));
                }
                break;
            case R.id.rl_my_dingdan:
                // Same empty-URL test as the coupon row, against orderUrl.
                if (AppUtils.isBlank(orderUrl)) {
                    showToast("请求失败");
                    return;
                }
                if(!isLoggedIn()){
                    showNoNetworkTip();
                    return;
                }
                if (busy) return;
                if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
                    busy = true;
                    AppUtils.autoLogin(this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (destroyed) return;
                            switch (msg.what) {
                                case 2:
                                    busy = false;
                                    if (destroyed) return;
                                    lastSessionId = prefs.get("userSessionID");
                                    startActivity(new Intent(TabMine.this, ZhuantiAct.class).putExtra("url", orderUrl));
                                    break;
                                case 0:
                                    showToast(msg.getData().getString("errorStr"));
                                    busy = false;
                                    break;
                                case 1:
                                    showToast("请求超时，请检查网络后重试");
                                    busy = false;
                                    break;
                                case 3:
                                    showToast(msg.getData().getString("errorStr"));
                                    busy = false;
                                    break;
                            }
                        }
                    });
                } else {
                    startActivity(new Intent(this, LoginAct.class));
                }
                break;
            case R.id.rl_user_info_detail:
                if(!isLoggedIn()){
                    showNoNetworkTip();
                    return;
                }

                if (busy) return;
                if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
                    if (!busy) {
                        busy = true;
                        AppUtils.autoLogin(TabMine.this, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // This handler clears busy first, for every result code.
                                busy = false;
                                switch (msg.what) {
                                    case 2:
                                        lastSessionId = prefs.get("userSessionID");
                                        Intent editInfoIntent = new Intent();
                                        editInfoIntent.setClass(TabMine.this, LoadMyInfoEditDataActivity_New.class);
                                        startActivity(editInfoIntent);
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
                                }
                            }
                        });
                    }
                } else {
                    startActivity(new Intent(this, LoginAct.class));
                }

                break;
            case R.id.rl_binding:
                startActivity(new Intent(this, BindingAndZiliao.class));
                break;
            case R.id.rl_gift_center:
                startActivity(new Intent(this, ForumGiftCenter.class));
                break;
            case R.id.rl_msg:
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                if (busy) return;
                if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
                    busy = true;
                    AppUtils.autoLogin(this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (destroyed) return;
                            switch (msg.what) {
                                case 2:
                                    busy = false;
                                    if (destroyed) return;
                                    lastSessionId = prefs.get("userSessionID");
                                    Intent intent = new Intent();
                                    intent.setClass(TabMine.this, MyMsg.class);
                                    startActivity(intent);
                                    break;
                                case 0:
                                    showToast(msg.getData().getString("errorStr"));
                                    busy = false;
                                    break;
                                case 1:
                                    showToast("请求超时，请检查网络后重试");
                                    busy = false;
                                    break;
                                case 3:
                                    showToast(msg.getData().getString("errorStr"));
                                    busy = false;
                                    break;
                            }
                        }
                    });
                } else {
                    startActivity(new Intent(this, LoginAct.class));
                }
                break;
            case R.id.ll_soft_setting: {
                String set_url = AppUtils.getVppDomain(this, "my") + "m/set.html";
                startActivity(new Intent(this, ZhuantiAct.class).putExtra("url", set_url));
                break;
            }
            case R.id.ll_mine_houseoa: {
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(this, MyHouseOa.class);
                startActivity(intent);
                break;
            }
            case R.id.ll_mine_dianpuoa:
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                // This row skips the stored-login test and runs autoLogin directly; refreshUserUi
                // shows it only to signed-in shop accounts.
                if(busy)return;

                busy = true;
                AppUtils.autoLogin(this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (destroyed) return;
                        switch (msg.what) {
                            case 2:
                                busy = false;
                                if (destroyed) return;
                                lastSessionId = prefs.get("userSessionID");
                                Intent intent = new Intent();
                                intent.setClass(TabMine.this, MyDianpuOa.class);
                                intent.putExtra("groupId", dianpuGroupId);
                                startActivity(intent);
                                break;
                            case 0:
                                showToast(msg.getData().getString("errorStr"));
                                busy = false;
                                break;
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                busy = false;
                                break;
                            case 3:
                                showToast(msg.getData().getString("errorStr"));
                                busy = false;
                                break;
                        }
                    }
                });

                break;
            case R.id.ll_forum_jinbi_oa: {
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                String markUrl = prefs.get("forum_jinbi_url");
                if (AppUtils.isNotBlank(markUrl)) {
                    // The forum URL is signed: time is Unix seconds, and key is the digest of a
                    // fixed string followed by the uid and that time. So uid 100 at time t gives
                    // ?groupid=52&uid=100&time=t&key=md5(fixed + 100 + t) after the stored base
                    // URL.
                    String newTime = System.currentTimeMillis() / 1000 + "";
                    Md5Hasher hasher = new Md5Hasher();
                    String uid = prefs.get("uid");
                    String md5thisDay = hasher.md5("FORUM_SIGN_KEY_PLACEHOLDER" + uid + newTime, 32);
                    // 这一段是论坛金币OA添加参数的规则 key+uid+time
                    markUrl = markUrl + "?groupid=" + forumGroupId + "&uid=" + uid + "&time=" + newTime + "&key=" + md5thisDay;
                    startActivity(new Intent(this, ZhuantiAct.class).putExtra("url", markUrl));

                } else {
                    showToast("无链接");
                }
                break;
            }
            case R.id.ll_jinbi:
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                startActivity(new Intent(this, ForumGiftCenter.class));
                break;
            case R.id.rl_jinbi:
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                if (busy) return;
                if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
                    busy = true;
                    AppUtils.autoLogin(this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (destroyed) return;
                            switch (msg.what) {
                                case 2:
                                    busy = false;
                                    if (destroyed) return;
                                    lastSessionId = prefs.get("userSessionID");
                                    startActivity(new Intent(TabMine.this, JinbiAndJifen.class));
                                    break;
                                case 0:
                                    showToast(msg.getData().getString("errorStr"));
                                    busy = false;
                                    break;
                                case 1:
                                    showToast("请求超时，请检查网络后重试");
                                    busy = false;
                                    break;
                                case 3:
                                    showToast(msg.getData().getString("errorStr"));
                                    busy = false;
                                    break;
                            }
                        }
                    });
                } else {
                    startActivity(new Intent(this, LoginAct.class));
                }

                break;
            case R.id.rl_renwu:
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                if (busy) return;
                if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
                    busy = true;
                    AppUtils.autoLogin(this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (destroyed) return;
                            switch (msg.what) {
                                case 2:
                                    busy = false;
                                    if (destroyed) return;
                                    lastSessionId = prefs.get("userSessionID");
                                    String task_url = AppUtils.getVppDomain(TabMine.this, "my") + "m/task.html";
                                    startActivity(new Intent(TabMine.this, ZhuantiAct.class).putExtra("url", task_url));
                                    break;
                                case 0:
                                    showToast(msg.getData().getString("errorStr"));
                                    busy = false;
                                    break;
                                case 1:
                                    showToast("请求超时，请检查网络后重试");
                                    busy = false;
                                    break;
                                case 3:
                                    showToast(msg.getData().getString("errorStr"));
                                    busy = false;
                                    break;
                            }
                        }
                    });
                } else {
                    startActivity(new Intent(this, LoginAct.class));
                }
                break;
            case R.id.rl_hezuo: {
                String together = AppUtils.getVppDomain(this, "my") + "m/join/together.html";
                startActivity(new Intent(this, ZhuantiAct.class).putExtra("url", together));
                break;
            }
            case R.id.rl_help: {
                String url = AppUtils.getVppDomain(this, "my") + "m/join/index.html";
                startActivity(new Intent(this, ZhuantiAct.class).putExtra("url", url));
                break;
            }
            case R.id.rl_daidianping:
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                // Unlike the other rows, with no stored login the review list opens directly
                // instead of LoginAct.
                if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {

                    if (!busy) {

                        busy = true;
                        AppUtils.autoLogin(TabMine.this, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                busy = false;
                                if (destroyed) return;
                                switch (msg.what) {
                                    case 2:
                                        lastSessionId = prefs.get("userSessionID");
                                        Intent intent = new Intent();
                                        intent.setClass(TabMine.this, ShopListPingjia.class);
                                        startActivity(intent);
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
                                }
                            }
                        });
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(TabMine.this, ShopListPingjia.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_about_us: {
                String about = AppUtils.getVppDomain(this, "my") + "m/join/about.html";
                startActivity(new Intent(this, ZhuantiAct.class).putExtra("url", about));
                break;
            }

            case R.id.ll_logout:
            case R.id.rl_user_info: {
                // Repeated taps are ignored while the confirmed logout's autoLogin is pending.
                if(logoutInProgress)return;

                final ConfirmDialog dialog = new ConfirmDialog(TabMine.this);
                dialog.setMessage("是否退出当前账号？");
                dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        logoutInProgress = true;//执行退出

                        // The logout request goes out only after autoLogin reports result 2, using
                        // the session it just stored; any result clears logoutInProgress.
                        AppUtils.autoLogin(TabMine.this, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                logoutInProgress = false;
                                switch (msg.what) {
                                    case 2:
                                        lastSessionId = prefs.get("userSessionID");

                                        HashMap<String, String> args = new HashMap<String, String>();
                                        args.put("os", "android");
                                        args.put("bigV", prefs.get("appVersion_big"));
                                        args.put("sessionid", prefs.get("userSessionID"));
                                        args.put("uid", prefs.get("uid"));
                                        args.put("controlAction", "public/loginout");
                                        HttpHelper.postDefault(TabMine.this, args, 0, new ResultCallback() {
                                            @Override
                                            public void handleErrorStr(String errorStr) {
                                            }

                                            @Override
                                            public void handleOkResult(JSONObject json) {
                                            }

                                            @Override
                                            public void handleUnknowResult(String unknownStr) {
                                            }

                                            @Override
                                            public void handleTimeOut() {
                                            }
                                        });

                                        // Same sequence as logout(), with the alias removed before
                                        // uid is cleared. It adds a reset of the message list's
                                        // load time and a new CURRENT_SHARE_TITLE, and it stays on
                                        // the tab with a toast instead of opening LoginAct.
                                        pushAgent = PushAgent.getInstance(TabMine.this);

                                        deleteAliasFor(prefs.get("uid"));

                                        prefs.put("userSessionID", "");//退出后
                                        prefs.put("loginautokey", "");
                                        prefs.put("uid", "");
                                        prefs.put("user_name", "");
                                        prefs.put("logintype", "");
                                        prefs.put("user_other_avatar", "");
                                        prefs.put("can_look_news", "");
                                        prefs.put("groupid", "");
                                        prefs.put("avatar_url", "");
                                        prefs.put("last_time_forum_noti_num", "");
                                        prefs.put("forum_noti_num_str", "");
                                        if (MyMsg_New.instance != null) {
                                            MyMsg_New.instance.lastLoadTime = 0;
                                        }

                                        localAvatarPath = "";

                                        AppConstants.CURRENT_SHARE_TITLE = "" + new Random().nextInt(100000);

                                        refreshUserUi();
                                        unbindShareAccounts();
                                        showToast("退出成功 ~");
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
                                }
                            }
                        });
                    }
                });
                break;
            }

            // Delegates publishing to the tab host when it exists; otherwise the tap does nothing.
            case R.id.btn_publish:
                if (TabHostAct.instance != null)
                    TabHostAct.instance.openPostPanelDelayed();
                break;
            case R.id.ll_jinbi_duihuan:
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }

                if(AppUtils.isBlank(prefs.get("loginautokey"))){
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(TabMine.this, LoginAct.class);
                    loginIntent.putExtra("from", "login_from_tab_mine");
                    startActivity(loginIntent);
                } else {
                    if(!busy){

                        busy = true;
                        AppUtils.autoLogin(this, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                busy = false;
                                switch (msg.what) {
                                    case 2:
                                        lastSessionId = prefs.get("userSessionID");
                                        String http = AppUtils.getVppDomain(TabMine.this, "my") + "m/exchange.html";
                                        startActivity(new Intent(TabMine.this, ZhuantiAct.class).putExtra("url", http));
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
                                }
                            }
                        });

                    }
                }
                break;
            case R.id.btn_menu:
                titleBar.toggleAtAnchor(headerLayout);
                break;
            case R.id.img_ads:
                if(!isLoggedIn()){
                    showNoNetworkTip();
                    return;
                }
                // The ad's link is passed as the title and its extra as the URL, together with its
                // prefix; an empty dataList makes the tap do nothing.
                if (AppUtils.isListNotEmpty(dataList)) {
                    AdItem2 item = dataList.get(0);
                    String title = item.getLink();
                    String url = item.getExtra();
                    AppUtils.openAd(this,item.getPrefix(),url,title);
                }
                break;

        }
    }

    /**
     * Marks the activity destroyed so pending callbacks return early, and drops the static
     * instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        instance = null;
    }

    /**
     * Builds the screen once. It derives the coupon and order URLs, inflates the layout, resets
     * the per-instance flags and the static avatarLoaded, creates prefs and the picker, binds
     * views and image options, and draws the unchecked check-in row. A restored state returns
     * right after super, so none of this runs and fields such as prefs stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            //被杀回来执行
            return;
        }

        // lastUserInfoTime 0 makes the first refreshUserUi reload user info.
        lastUserInfoTime = 0;
        elevationPx = DisplayUtils.dpToPx(TabMine.this, 6);

        // Both pages hang off one base value B: orderUrl becomes B followed by
        // m/my/orderList.html, and couponUrl B followed by m/my/couponList.html.
        String tcc = AppUtils.getFlashValue(this, "order");
        if (AppUtils.isNotBlank(tcc)) {
            orderUrl = tcc + "m/my/orderList.html";
            couponUrl = tcc + "m/my/couponList.html";
        }

        setContentView(R.layout.act_tab_mine_new);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        initImmersionBar(activityHelper);

        // Must be set before bindViews installs the fade listener that divides by it.
        headerHeight = DisplayUtils.dpToPx(this, 48);

        busy = false;
        destroyed = false;
        initialized = false;
        avatarLoaded = false;
        logoutInProgress = false;

        app57 = MyApplication.getInstance();
        app57.addActivity(this);
        instance = this;

        prefs = new PrefsStore(TabMine.this);
        // Seeding lastSessionId with the stored session means only the elapsed-time rule triggers
        // the first reload.
        lastSessionId = prefs.get("userSessionID");
        avatarStorage = new PicturePicker(this, "avatar");

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        bindViews();
        titleBar = new MainMenuPopup(this, "我的");

        avatarOptions = ImageOptions.ofTransform(new CircleTransform()).loadingImage(R.drawable.tab_my_avatar_default)
                .errorImage(R.drawable.tab_my_avatar_default).fallbackImage(R.drawable.tab_my_avatar_default);

        adsOptions = new ImageOptions()
                .loadingImage(R.drawable.pic_loading_3)
                .errorImage(R.drawable.pic_loading_3)
                .fallbackImage(R.drawable.pic_loading_3);

        setupListeners();
        // Needs bindViews and elevationPx to be done first; it gives the row its unchecked look
        // until user info arrives.
        setCheckinState(false);

    }

    /**
     * Marks this tab as current, redraws from stored state (which may start a user-info refresh)
     * and updates the host's status bar; it returns early when savedState is non-null.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (savedState != null) {
            return;
        }

        AppConstants.CACHED_VALUE = "tab_mine";
        refreshUserUi();

        if(TabHostAct.instance != null){
            TabHostAct.instance.updateStatusBar(this, "tab_mine", 1f);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Removes the push alias of the given name under the alias type selmevia; pushAgent must
     * already be assigned, which only the logout paths do.
     */
    public final void deleteAliasFor(String aliasName) {
        pushAgent.deleteAlias(aliasName, "selmevia", mDeleteAliasCallback);
    }
}

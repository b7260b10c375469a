/*
 * Shows one forum thread in an embedded web view and connects the page to native actions. onCreate
 * reads the thread id and options from the launching Intent, builds the views in initUi and calls
 * loadPosts, which POSTs a form body to the thread or notice endpoint; page start and finish
 * callbacks go through mHandler to drive the progress dialog and the pull-to-refresh frame. The
 * page then calls back into JsBridge with the title, author, share data, pictures and like count,
 * and those calls enable the favorite, like, share, report and delete actions. Each server request
 * follows one pattern: a busy flag blocks repeats, HttpHelper.postDefault sends the form, and the
 * "forceRelogin" and "forceloginauto" error strings either clear stored credentials or run
 * AppUtils.autoLogin and retry on success. bDestroy, raised in onDestroy, makes many late
 * callbacks return without touching views.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.FilterState;
import app.config2.ApiConstants;
import app.config2.ForumQuotaManager;
import app.dialog.ConfirmDialog;
import app.dialog.ForumCommentDialog;
import app.dialog.LotteryResultDialog;
import app.dialog.PrizeGoldDialog;
import app.dialog.ReplySuccessDialog;
import model.ActivityHelper;
import callback.ResultCallback;
import app.popup.ForumMorePopupWindow;
import app.popup.ForumMsgPopup;
import app.popup.ReplyPopup;
import app.popup.SharePopupWindow;
import in.srain.cube.views.ptr.PtrHandler;
import app.util.AppInfo;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.WebViewManager;
import database.DbHelper;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.view.x5WebView.X5WebView;
import com.wapchief.likestarlibrary.like.TCHeartLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the toolbar and bottom-bar buttons registered in initUi. The
 * public fields are shared state, read and written by the lifecycle methods, the network callbacks
 * and the JsBridge methods alike.
 */
public class ForumDetail extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for mHandler. START is sent from onPageStarted. FINISH is sent from
     * onPageFinished and again from the chrome client once progress reaches 100, so one page load
     * can produce two FINISH messages.
     */
    private static final int HANDLER_PAGE_START = 1;
    private static final int HANDLER_PAGE_FINISH = 2;

    /**
     * Static handle to the most recently created instance; onCreate sets it and onDestroy sets it
     * back to null.
     */
    public static ForumDetail forumAct;
    /**
     * Static flag that onResume sets to true and nothing here clears; onPause dismisses a showing
     * comment dialog only while it is true.
     */
    public static boolean isForeground = true;
    public PrefsStore prefs;
    public Context appContext;
    public PtrClassicFrameLayout mHouseListContainer;
    public SharePopupWindow shareBoard;
    public ReplySuccessDialog replyEditor;
    public TextView mSendMsgTv;
    public WebViewManager mFaceBookViewManager;
    public Md5Hasher crypto;
    /**
     * The thread author's uid, delivered by JsBridge.setUserId and null until then. loadPosts and
     * switchLouzhu send it as authorid when the author filter is on, and deleteTiezi and editTiezi
     * compare it with the stored uid to decide whether the user may edit or delete.
     */
    public String mAuthorId;
    public LinearLayout louzhuLayout;
    public TextView rightTv;
    public ForumMorePopupWindow mPopup;
    public TextView topLineTv;
    public RelativeLayout mBackBtn;
    public RelativeLayout mCloseBtn;
    public RelativeLayout mMsgBtn;
    public RelativeLayout mMoreBtn;
    public TextView mMsgCountTv;
    public TextView mTitleTv;
    public LinearLayout mHead;
    public ForumMsgPopup mMsgPopup;
    public MyApplication application;
    public ViewGroup videoLayout;
    public X5WebView mFaceBookView;
    public LinearLayout mSendMsgLl;
    public RelativeLayout mCommentBtn;
    public RelativeLayout mLike_RV;
    public TextView mCommentCountTv;
    public ImageView mLikeImg;
    public RelativeLayout mShareBtn;
    public TextView mLikeCountTv;
    public ForumCommentDialog customDialog;
    public ReplyPopup mReplyPopup;
    /**
     * The three strings below start empty and are filled by saveBrowsing, setTitleANum and the
     * Intent extras.
     */
    public String thisUrl = "";
    public String subject = "";
    public String mTitle = "";
    /**
     * Comment count kept as a decimal string; setTitleANum sets it from the page and
     * updateCommentNum adjusts it after a reply is deleted.
     */
    public String commentNum = "0";
    /**
     * Thread id from the tid Intent extra; it keys every request, both local lists, the block list
     * and the browsing-history row. It stays "" when the Intent has no extras.
     */
    public String mTid = "";
    /**
     * Holds one of two label literals. While it equals this initial value, loadPosts sends an
     * empty authorid and the whole thread loads; switchLouzhu swaps it for the other literal,
     * after which loadPosts sends mAuthorId.
     */
    public String louzhuStatus = "\u53ea\u770b\u697c\u4e3b";
    /**
     * Handler created on the main thread that turns web view callbacks into UI changes: START
     * disables the refresh frame and shows the progress dialog, FINISH hides the dialog,
     * re-enables the frame and ends any refresh that a pull started.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_PAGE_START:
                {
                    mHouseListContainer.setEnabled(false);
                    showProgressDialog();
                }
                break;

                case HANDLER_PAGE_FINISH:
                {
                    dismissProgressDialog();

                    mHouseListContainer.setEnabled(true);
                    // refreshComplete closes the pull header after a pull-triggered reload; initUi
                    // leaves the frame disabled until the first FINISH arrives, so pulling only
                    // works after the first page load.
                    mHouseListContainer.refreshComplete();
                }
                break;
            }
        }
    };
    /**
     * From the choujiang_chance extra; showLotteryChance opens the prize dialog only when it is
     * non-blank and not "0".
     */
    public String mLotteryChance = "";
    /**
     * share builds shareBoard on its first call with the share strings as they are at that moment;
     * because those strings are passed by value, later setShareInfo calls do not change the
     * existing popup.
     */
    public boolean shareInitialized = false;
    public String shareTitle = "";
    public String shareContent = "";
    public String shareUrl = "";
    public String sharePic = "";
    /**
     * favorSending blocks another favorite request while one, or the auto-login in front of it, is
     * running. canFavor becomes true once the page calls saveBrowsing. isFavor picks add or delete
     * in sendFavor and is reread from the local list by Refresh_Favor on each resume.
     */
    public boolean favorSending = false;
    public boolean canFavor = false;
    public boolean isFavor = false;
    /**
     * From the isPush extra; goBackComment uses it to decide whether to open the tab host before
     * finishing.
     */
    public boolean bFromPush = false;
    /**
     * fid and mainPid are supplied by JsBridge.setParams; sendReport, the comment dialogs and
     * loadAds send them, so they stay empty until the page reports them.
     */
    public String fid = "";
    public String mainPid = "";
    /**
     * Rebuilt by setPicInfo with one map per picture under the keys miaoshu, pic and picId;
     * clickPic passes the whole list to the full-screen viewer.
     */
    public ArrayList<HashMap<String, String>> picList = new ArrayList<>();
    /**
     * isSendReport blocks a second report while one is running; isHasReportOfFaceBook records a
     * successful report so report answers with a toast instead of sending again.
     */
    public boolean isSendReport = false;
    public boolean isHasReportOfFaceBook = false;
    /**
     * Set by updataNews; afterwards a tap that calls checkNotice(false) only toggles the message
     * popup instead of fetching counts again.
     */
    public boolean msgLoaded = false;
    /**
     * True while an unread-count query or the auto-login in front of it runs; checkNotice(true)
     * skips while it is set, and updataNews or the failure callbacks clear it.
     */
    public boolean bSendReplyQuery = false;
    /**
     * Raised in onDestroy; callbacks that check it return without touching views of a finished
     * screen.
     */
    public boolean bDestroy = false;
    /**
     * Session id used for the last load; onResume reloads the page when the stored session id no
     * longer matches it.
     */
    public String sessionid = "";
    /**
     * The first onResume follows the loadPosts call in onCreate, so it skips the session
     * comparison.
     */
    public boolean isFirstResume = true;
    /**
     * Shared by the reply and thread delete paths: true while a delete confirmation is open or a
     * delete request runs, so only one delete of either kind can be active.
     */
    public boolean deleteBusy = false;
    public String mPid = "";
    /**
     * "1" makes loadPosts use the notice endpoint with mPid; switchLouzhu and showmorereply reset
     * it to "0". fromNotice is one-shot: the next thread-endpoint load appends from=notice and
     * clears it.
     */
    public String mIsNotice = "0";
    public boolean fromNotice = false;
    /**
     * likeNum is the count from the page. bHaveClickLike marks that this user already liked the
     * thread, bSendLike blocks repeat like requests, and boardSupportLike stays false until the
     * page calls recommend, so like does nothing before then.
     */
    public String likeNum = "";
    public boolean bHaveClickLike = false;
    public boolean bSendLike = false;
    public boolean boardSupportLike = false;
    public String replyUserName = "";
    /**
     * Both URLs are rebuilt on each loadPosts from ApiConstants.appUrl and the stored
     * appVersion_big.
     */
    public String postUrl = "";
    public String PostNoticeUrl = "";
    public String mViewState = "1";
    /**
     * Ad id resolved once by loadAds and then reused for later setParams calls.
     */
    public String adsId = "";
    /**
     * Blocks repeat taps on the message button while its auto-login runs.
     */
    public boolean msgBusy = false;
    /**
     * Default country code; onCreate replaces it with the stored server_country, which loadPosts
     * and switchLouzhu send as country.
     */
    public String nation = "us";
    /**
     * Set by setShareInfo; share does nothing until it is true.
     */
    public boolean isGetInfoShare = false;
    public TCHeartLayout mLikeRainbow = null;
    /**
     * From the year_chance extra; "0" when the extra is blank. mAlertType comes from alert_type,
     * "1" when blank, and is passed to the prize dialog.
     */
    public String yearChance = "0";
    public String mAlertType = "";

    /**
     * Applies an unread-count JSON to the message badge and popup. data holds the pm, notice and
     * system counts as strings. bdata true means the JSON came from the server and is cached in
     * prefs with a timestamp for loadReplyNotice; false means it was read back from that cache.
     * isAdResumeGet marks the silent onResume refresh, which must not open the popup.
     */
    public final void updataNews(JSONObject data, boolean bdata, boolean isAdResumeGet) {
        if (bDestroy)
            return;

        // The loading dialog shown by loadReplyNotice closes here for both the cached and the
        // server path.
        dismissLoading();
        msgLoaded = true;

        String message = "0";
        String CommentMessage = "0";
        String LikeMessage = "0";
        // getString throws for a missing key, so any counts after the failing key stay "0" and the
        // cache write is skipped; a reply without notice keeps its pm count but shows notice and
        // system as zero.
        try {
            message = data.getString("pm");
            if (AppUtils.isBlank(message))
                message = "0";
            CommentMessage = data.getString("notice");
            if (AppUtils.isBlank(CommentMessage))
                CommentMessage = "0";
            LikeMessage = data.getString("system");
            if (AppUtils.isBlank(LikeMessage))
                LikeMessage = "0";
            if (bdata) {
                prefs.putString("forum_noti_num_str", data.toString());
                prefs.putString("last_time_forum_noti_num", "" + System.currentTimeMillis());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: pm "3", notice "50" and system "60" add up to 113, which is over 99, so the
        // badge shows "99+"; a total of 42 shows "42". When all three are zero the badge is hidden
        // and mMsgBtn keeps its visibility.
        int allMessage = Integer.parseInt(message) + Integer.parseInt(CommentMessage) + Integer.parseInt(LikeMessage);

        if (Integer.parseInt(message) > 0 || Integer.parseInt(CommentMessage) > 0 || Integer.parseInt(LikeMessage) > 0) {
            if (allMessage <= 99)
                mMsgCountTv.setText("" + allMessage);
            else
                mMsgCountTv.setText("99+");
            mMsgCountTv.setVisibility(View.VISIBLE);
            mMsgBtn.setVisibility(View.VISIBLE);
        } else {
            mMsgCountTv.setVisibility(View.GONE);
        }
        // The popup receives only the pm and notice counts; the system count only affects the
        // badge total.
        mMsgPopup.setCounts(message, CommentMessage);
        // The silent resume refresh updates counts without opening the popup; a tap-driven load
        // opens it anchored to the top line.
        if (!isAdResumeGet)
            mMsgPopup.toggle(topLineTv);
        // Clearing the flag lets the next checkNotice(true) from onResume query again.
        bSendReplyQuery = false;
    }

    /**
     * POSTs forum/postReport for the thread's main post, with fid and mainPid from setParams and
     * the stored session and user name. report calls it after a successful auto-login, and it
     * calls itself again after its own forceloginauto recovery.
     */
    public void sendReport() {
        // Repeat calls while a report is in flight return at once.
        if (!isSendReport) {
            isSendReport = true;
            showLoading("\u6b63\u5728\u4e3e\u62a5...");
            HashMap<String, String> map = new HashMap<>();
            map.put("sessionid", prefs.getString("userSessionID"));
            map.put("pid", mainPid);
            map.put("fid", fid);
            map.put("tid", mTid);
            map.put("username", prefs.getString("user_name"));
            map.put("controlAction", "forum/postReport");
            HttpHelper.postDefault(this, map, 0, new ResultCallback() {
                @Override
                public void handleErrorStr(String msg) {
                    ForumDetail.this.dismissLoading();
                    isSendReport = false;
                    // forceRelogin clears every stored credential before opening the login screen,
                    // so auto-login cannot reuse the old ones.
                    if (msg.equals("forceRelogin")) {
                        prefs.putString("loginautokey", "");
                        prefs.putString("uid", "");
                        prefs.putString("user_name", "");
                        prefs.putString("userSessionID", "");
                        ForumDetail.this.startActivity(new Intent(ForumDetail.this, LoginAct.class));
                        return;
                    }
                    // forceloginauto clears only the session id and runs auto-login. The flag is
                    // held true until the handler fires and is cleared first thing there, because
                    // sendReport returns at once while it is set; what 2 repeats the report with
                    // the new session, and 0, 1 and 3 only toast.
                    if (msg.equals("forceloginauto")) {
                        prefs.putString("userSessionID", "");
                        isSendReport = true;
                        AppUtils.autoLogin(ForumDetail.this, new Handler() {
                            @Override
                            public void handleMessage(Message message) {
                                super.handleMessage(message);
                                isSendReport = false;
                                switch (message.what) {
                                    case 0:
                                        ForumDetail.this.showToast(message.getData().getString("errorStr"));
                                        break;
                                    case 1:
                                        ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                                        break;
                                    case 2:
                                        ForumDetail.this.sendReport();
                                        break;
                                    case 3:
                                        ForumDetail.this.showToast(message.getData().getString("errorStr"));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        return;
                    }
                    ForumDetail.this.showToast(msg);
                }

                // Recording the report lets report answer later taps with a toast, and the more
                // popup is told to show its reported state.
                @Override
                public void handleOkResult(JSONObject json) {
                    isSendReport = false;
                    ForumDetail.this.dismissLoading();
                    ForumDetail.this.showToast("\u4e3e\u62a5\u6210\u529f");
                    isHasReportOfFaceBook = true;
                    mPopup.showReportResult(isHasReportOfFaceBook);
                }

                @Override
                public void handleTimeOut() {
                    ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5");
                    ForumDetail.this.dismissLoading();
                    isSendReport = false;
                }

                @Override
                public void handleUnknowResult(String msg) {
                    ForumDetail.this.showToast(msg);
                    ForumDetail.this.dismissLoading();
                    isSendReport = false;
                }
            });
        }
    }

    /**
     * Loads the thread into the web view by POSTing a form string built with
     * AppUtils.appendUserParams. Callers are onCreate, pull-to-refresh, onResume on a session
     * change, showmorereply, getSessionId and the auto-login retry below; mIsNotice, louzhuStatus,
     * fromNotice and mAuthorId choose the endpoint and filters.
     */
    public final void loadPosts() {
        // When isLoggedIn returns false only the no-network tip is shown and nothing loads.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        // A saved uid and auto-login key without a session id trigger auto-login first; on success
        // (what 2) loadPosts runs again, now finds a session and posts the form.
        if (!prefs.getString("uid").equals("") && !prefs.getString("loginautokey").equals("")
                && AppUtils.isBlank(prefs.getString("userSessionID"))) {
            AppUtils.autoLogin(this, new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    switch (message.what) {
                        case 0:
                            ForumDetail.this.showToast(message.getData().getString("errorStr"));
                            break;
                        case 1:
                            ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                            break;
                        case 2:
                            ForumDetail.this.loadPosts();
                            break;
                        case 3:
                            ForumDetail.this.showToast(message.getData().getString("errorStr"));
                            break;
                        default:
                            break;
                    }
                }
            }, false);
            return;
        }
        String app_version = prefs.getString("appVersion_big");
        String buildNumber = new AppInfo().getBuildNumber(this);
        // Example: appVersion_big "5" gives appUrl + "v5/forum/viewthread.php" and appUrl +
        // "v5/forum/noticeViewthread.php".
        postUrl = ApiConstants.appUrl + "v" + prefs.getString("appVersion_big") + "/forum/viewthread.php";
        PostNoticeUrl = ApiConstants.appUrl + "v" + prefs.getString("appVersion_big") + "/forum/noticeViewthread.php";
        // Notice mode posts the pid with notice=1 and an empty authorid, and neither sends nor
        // clears fromNotice.
        if (mIsNotice.equals("1")) {
            String i = AppUtils.appendUserParams("os=android&country=" + nation + "&tid=" + mTid + "&bigV=" + app_version
                    + "&build=" + buildNumber + "&sessionid=" + prefs.getString("userSessionID") + "&authorid=&pid="
                    + mPid + "&notice=1");
            String url = PostNoticeUrl;
            mFaceBookView.postUrl(url, AppUtils.toBytes(i));
        } else {
            String i;
            // Initial louzhuStatus value: empty authorid, so the whole thread loads. A pending
            // fromNotice adds from=notice once and is cleared so later reloads omit it.
            if (louzhuStatus.equals("\u53ea\u770b\u697c\u4e3b")) {
                if (fromNotice) {
                    fromNotice = false;
                    i = AppUtils.appendUserParams("os=android&country=" + nation + "&tid=" + mTid + "&bigV=" + app_version
                            + "&build=" + buildNumber + "&sessionid=" + prefs.getString("userSessionID")
                            + "&authorid=&from=notice");
                } else {
                    // Example body before the user parameters are appended:
                    // os=android&country=us&tid=123&bigV=5&build=<build>&sessionid=<session>&authorid=.
                    i = AppUtils.appendUserParams("os=android&country=" + nation + "&tid=" + mTid + "&bigV=" + app_version
                            + "&build=" + buildNumber + "&sessionid=" + prefs.getString("userSessionID") + "&authorid=");
                }
            } else if (fromNotice) {
                fromNotice = false;
                i = AppUtils.appendUserParams("os=android&country=" + nation + "&tid=" + mTid + "&bigV=" + app_version
                        + "&build=" + buildNumber + "&sessionid=" + prefs.getString("userSessionID") + "&authorid="
                        + mAuthorId + "&from=notice");
            } else {
                i = AppUtils.appendUserParams("os=android&country=" + nation + "&tid=" + mTid + "&bigV=" + app_version
                        + "&build=" + buildNumber + "&sessionid=" + prefs.getString("userSessionID") + "&authorid="
                        + mAuthorId);
            }
            mFaceBookView.postUrl(postUrl, AppUtils.toBytes(i));
        }
    }

    /**
     * Asks for confirmation; confirming records mTid in the pingbi_forum list, which onCreate
     * checks so that opening this thread later closes it immediately. The screen that is open
     * stays open.
     */
    public void showBlockDialog() {
        ConfirmDialog pingbiDialog = new ConfirmDialog(this);
        pingbiDialog.setMessage("\u662f\u5426\u9700\u8981\u6c38\u4e45\u5c4f\u853d\u8be5\u5185\u5bb9\uff1f");
        pingbiDialog.setNegativeButton("\u53d6\u6d88").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pingbiDialog.dismiss();
            }
        });
        pingbiDialog.setPositiveButton("\u786e\u5b9a").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pingbiDialog.dismiss();
                AppUtils.addBlockedContent(ForumDetail.this, "pingbi_forum", mTid);
            }
        });
    }

    /**
     * Reports a completed share to the page by calling its share_success JavaScript function with
     * the share type, a key derived from the uid and the session id. Nothing is sent when the web
     * view is null or no uid is stored.
     */
    public void notifyShareSuccess(String type) {
        if (mFaceBookView != null) {
            String uid = prefs.getString("uid");
            if (AppUtils.isNotBlank(uid)) {
                // The key is crypto.hash of the uid followed by a fixed suffix, with length
                // argument 32; the script call carries this derived key rather than the uid
                // itself.
                String key = crypto.hash(uid + "SHARE_KEY_SALT_PLACEHOLDER", 32);
                String userSessionId = prefs.getString("userSessionID");
                mFaceBookView.loadUrl("javascript:share_success('" + type + "','" + key + "','" + userSessionId + "')");
                System.out.println("print info share info type= " + type);
            }
        }
    }

    /**
     * Toggles the favorite on the server: isFavor true sends forum/favoritesDelete, false sends
     * forum/favoritesAdd with the subject. On success the popup, isFavor and the shoucang_forum
     * local list are updated together, so Refresh_Favor restores the same state on the next
     * resume.
     */
    public void sendFavor() {
        if (!favorSending) {
            favorSending = true;
            // The delete branch returns after posting so the add request below is not sent as
            // well.
            if (isFavor) {
                HashMap<String, String> map = new HashMap<>();
                map.put("tid", mTid);
                map.put("sessionid", prefs.getString("userSessionID"));
                map.put("controlAction", "forum/favoritesDelete");
                HttpHelper.postDefault(this, map, 0, new ResultCallback() {
                    @Override
                    public void handleErrorStr(String msg) {
                        favorSending = false;
                        if (msg.equals("forceRelogin")) {
                            prefs.putString("loginautokey", "");
                            prefs.putString("uid", "");
                            prefs.putString("user_name", "");
                            prefs.putString("userSessionID", "");
                            ForumDetail.this.startActivity(new Intent(ForumDetail.this, LoginAct.class));
                            return;
                        }
                        if (msg.equals("forceloginauto")) {
                            prefs.putString("userSessionID", "");
                            // Held true while auto-login runs; the handler clears it before
                            // retrying, since sendFavor returns at once while favorSending is set.
                            favorSending = true;
                            AppUtils.autoLogin(ForumDetail.this, new Handler() {
                                @Override
                                public void handleMessage(Message message) {
                                    super.handleMessage(message);
                                    favorSending = false;
                                    switch (message.what) {
                                        case 0:
                                            ForumDetail.this.showToast(message.getData().getString("errorStr"));
                                            break;
                                        case 1:
                                            ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                                            break;
                                        case 2:
                                            ForumDetail.this.sendFavor();
                                            break;
                                        case 3:
                                            ForumDetail.this.showToast(message.getData().getString("errorStr"));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            return;
                        }
                        ForumDetail.this.showToast(msg);
                    }

                    @Override
                    public void handleOkResult(JSONObject json) {
                        favorSending = false;
                        isFavor = false;
                        mPopup.setFavorite(isFavor);
                        AppUtils.updateLocalList(ForumDetail.this, "shoucang_forum", mTid, "delete");
                        ForumDetail.this.showToast("\u53d6\u6d88\u6536\u85cf\u6210\u529f");
                    }

                    @Override
                    public void handleTimeOut() {
                        ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5");
                        favorSending = false;
                    }

                    @Override
                    public void handleUnknowResult(String msg) {
                        ForumDetail.this.showToast(msg);
                        favorSending = false;
                    }
                });
                return;
            }
            // Add branch: subject is the title from saveBrowsing, which has always run by now
            // because favor requires canFavor.
            HashMap<String, String> map = new HashMap<>();
            map.put("tid", mTid);
            map.put("sessionid", prefs.getString("userSessionID"));
            map.put("controlAction", "forum/favoritesAdd");
            map.put("subject", subject);
            HttpHelper.postDefault(this, map, 0, new ResultCallback() {
                @Override
                public void handleErrorStr(String msg) {
                    favorSending = false;
                    if (msg.equals("forceRelogin")) {
                        prefs.putString("loginautokey", "");
                        prefs.putString("uid", "");
                        prefs.putString("user_name", "");
                        prefs.putString("userSessionID", "");
                        ForumDetail.this.startActivity(new Intent(ForumDetail.this, LoginAct.class));
                        return;
                    }
                    if (msg.equals("forceloginauto")) {
                        prefs.putString("userSessionID", "");
                        favorSending = true;
                        AppUtils.autoLogin(ForumDetail.this, new Handler() {
                            @Override
                            public void handleMessage(Message message) {
                                super.handleMessage(message);
                                favorSending = false;
                                switch (message.what) {
                                    case 0:
                                        ForumDetail.this.showToast(message.getData().getString("errorStr"));
                                        break;
                                    case 1:
                                        ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                                        break;
                                    case 2:
                                        ForumDetail.this.sendFavor();
                                        break;
                                    case 3:
                                        ForumDetail.this.showToast(message.getData().getString("errorStr"));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        return;
                    }
                    ForumDetail.this.showToast(msg);
                }

                @Override
                public void handleOkResult(JSONObject json) {
                    favorSending = false;
                    isFavor = true;
                    mPopup.setFavorite(isFavor);
                    // The local list records the favorite for Refresh_Favor; the delete branch
                    // removes the entry the same way.
                    AppUtils.updateLocalList(ForumDetail.this, "shoucang_forum", mTid, "add");
                    ForumDetail.this.showToast("\u6536\u85cf\u6210\u529f");
                }

                @Override
                public void handleTimeOut() {
                    ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5");
                    favorSending = false;
                }

                @Override
                public void handleUnknowResult(String msg) {
                    ForumDetail.this.showToast(msg);
                    favorSending = false;
                }
            });
        }
    }

    /**
     * Opens the reply composer aimed at the thread itself (pid "0", reply uid "0" and the
     * thread-level label), or opens login when no uid or auto-login key is stored. The dialog is
     * created once and reused, and resetState is called on it before each later show.
     */
    public final void showCommentDialog() {
        if (!prefs.getString("uid").equals("") && !prefs.getString("loginautokey").equals("")) {
            ForumCommentDialog dialog = customDialog;
            if (dialog == null) {
                (customDialog = new ForumCommentDialog(this)).showReply(mTid, fid, "0", "0", "\u697c\u4e3b");
            } else {
                dialog.resetState();
                customDialog.showReply(mTid, fid, "0", "0", "\u697c\u4e3b");
            }
        } else {
            startActivity(new Intent(this, LoginAct.class));
        }
    }

    /**
     * Flips the author filter and reloads at once. Passing the initial louzhuStatus literal turns
     * the filter on with authorid = mAuthorId and labels the popup with the other literal; any
     * other value turns it off with an empty authorid. Notice mode is cleared first; fromNotice is
     * neither sent nor cleared here.
     */
    public void switchLouzhu(String state) {
        mIsNotice = "0";
        if (state.equals("\u53ea\u770b\u697c\u4e3b")) {
            mPopup.setHostOnlyText("\u5168\u90e8");
            louzhuStatus = "\u5168\u90e8";
            String app_version = prefs.getString("appVersion_big");
            String buildNumber = new AppInfo().getBuildNumber(this);
            String i = AppUtils.appendUserParams("os=android&country=" + nation + "&tid=" + mTid + "&bigV=" + app_version
                    + "&build=" + buildNumber + "&authorid=" + mAuthorId + "&sessionid="
                    + prefs.getString("userSessionID"));
            String url = ApiConstants.appUrl + "v" + prefs.getString("appVersion_big") + "/forum/viewthread.php";
            mFaceBookView.postUrl(url, AppUtils.toBytes(i));
        } else {
            mPopup.setHostOnlyText("\u53ea\u770b\u697c\u4e3b");
            louzhuStatus = "\u53ea\u770b\u697c\u4e3b";
            String app_version = prefs.getString("appVersion_big");
            String buildNumber = new AppInfo().getBuildNumber(this);
            String i = AppUtils.appendUserParams("os=android&country=" + nation + "&tid=" + mTid + "&bigV=" + app_version
                    + "&build=" + buildNumber + "&authorid=&sessionid=" + prefs.getString("userSessionID"));
            String url = ApiConstants.appUrl + "v" + prefs.getString("appVersion_big") + "/forum/viewthread.php";
            mFaceBookView.postUrl(url, AppUtils.toBytes(i));
        }
    }

    /**
     * Sends forum/recommend for the thread, once per user. A like already recorded locally only
     * toasts and plays a heart burst. A server error equal to the duplicate-like message is
     * treated as liked for local state, so the button image and zan_forum list catch up with the
     * server without changing the count.
     */
    public void sendLike() {
        if (bHaveClickLike) {
            showToast("\u8bf7\u4e0d\u8981\u91cd\u590d\u70b9\u8d5e");
            if (mLikeRainbow != null) {
                // Eight addFavor calls make one heart burst; each like animation in this class
                // uses the same count.
                for (int i1 = 0; i1 < 8; i1++) {
                    mLikeRainbow.addFavor();
                }
            }
            return;
        }
        if (!bSendLike) {
            bSendLike = true;
            HashMap<String, String> map = new HashMap<>();
            map.put("tid", mTid);
            map.put("sessionid", prefs.getString("userSessionID"));
            map.put("controlAction", "forum/recommend");
            map.put("username", prefs.getString("user_name"));
            HttpHelper.postDefault(this, map, 0, new ResultCallback() {
                @Override
                public void handleErrorStr(String msg) {
                    bSendLike = false;
                    if (msg.equals("forceRelogin")) {
                        prefs.putString("loginautokey", "");
                        prefs.putString("uid", "");
                        prefs.putString("user_name", "");
                        prefs.putString("userSessionID", "");
                        ForumDetail.this.startActivity(new Intent(ForumDetail.this, LoginAct.class));
                        return;
                    }
                    if (msg.equals("forceloginauto")) {
                        prefs.putString("userSessionID", "");
                        bSendLike = true;
                        AppUtils.autoLogin(ForumDetail.this, new Handler() {
                            @Override
                            public void handleMessage(Message message) {
                                super.handleMessage(message);
                                // Cleared before the retry because sendLike skips the request
                                // while bSendLike is set.
                                bSendLike = false;
                                switch (message.what) {
                                    case 0:
                                        ForumDetail.this.showToast(message.getData().getString("errorStr"));
                                        break;
                                    case 1:
                                        ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                                        break;
                                    case 2:
                                        ForumDetail.this.sendLike();
                                        break;
                                    case 3:
                                        ForumDetail.this.showToast(message.getData().getString("errorStr"));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        return;
                    }
                    ForumDetail.this.showToast(msg);
                    // Only the exact duplicate-like message marks the thread liked; any other
                    // error leaves the like state untouched.
                    if (AppUtils.isNotBlank(msg) && msg.equals("\u8bf7\u4e0d\u8981\u91cd\u590d\u70b9\u8d5e")) {
                        AppUtils.updateLocalList(ForumDetail.this, "zan_forum", mTid, "add");
                        mLikeImg.setBackgroundResource(R.drawable.forum_detail_zan_yes);
                        bHaveClickLike = true;
                        if (mLikeRainbow != null) {
                            for (int i2 = 0; i2 < 8; i2++) {
                                mLikeRainbow.addFavor();
                            }
                        }
                    }
                }

                @Override
                public void handleOkResult(JSONObject json) {
                    bSendLike = false;
                    bHaveClickLike = true;
                    // likeNum comes from recommend; blank counts as zero, so a first like turns ""
                    // into "1" and "7" into "8".
                    if (AppUtils.isBlank(likeNum)) {
                        likeNum = "0";
                    }
                    likeNum = "" + (Integer.parseInt(likeNum) + 1);
                    if (mLikeCountTv.getVisibility() == View.GONE) {
                        mLikeCountTv.setVisibility(View.VISIBLE);
                    }
                    mLikeCountTv.setText(likeNum);
                    mLikeImg.setBackgroundResource(R.drawable.forum_detail_zan_yes);
                    AppUtils.updateLocalList(ForumDetail.this, "zan_forum", mTid, "add");
                    ForumDetail.this.showToast("\u70b9\u8d5e\u6210\u529f");
                    if (mLikeRainbow != null) {
                        // The resize is posted to the like button so its width is read after
                        // pending layout; the heart layout then spans the button before the burst
                        // plays.
                        mLike_RV.post(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLikeRainbow.getLayoutParams();
                                layoutParams.width = mLike_RV.getWidth();
                                mLikeRainbow.setLayoutParams(layoutParams);
                                for (int i1 = 0; i1 < 8; i1++) {
                                    mLikeRainbow.addFavor();
                                }
                            }
                        });
                    }
                    // year_huodong "1" together with a non-blank is_choujiang other than "0" opens
                    // the lottery result dialog, whose go button opens the gift center with the
                    // lottery type. Exceptions while building the dialog are only logged; the like
                    // has already been applied.
                    try {
                        String yearHuodong = json.optString("year_huodong");
                        if (AppUtils.isNotBlank(yearHuodong) && yearHuodong.equals("1")) {
                            String choujiang = json.optString("is_choujiang");
                            if (AppUtils.isNotBlank(choujiang) && !choujiang.equals("0")) {
                                LotteryResultDialog dialog = new LotteryResultDialog(ForumDetail.this);
                                dialog.getGoButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        ForumDetail.this.startActivity(new Intent(ForumDetail.this,
                                                ForumGiftCenter.class).putExtra("type", "\u62bd\u5956"));
                                    }
                                });
                                dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface di) {}
                                });
                                dialog.setResult("", choujiang);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void handleTimeOut() {
                    ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5");
                    bSendLike = false;
                }

                @Override
                public void handleUnknowResult(String msg) {
                    ForumDetail.this.showToast(msg);
                    bSendLike = false;
                }
            });
        }
    }

    /**
     * Same confirm-then-delete flow as JsBridge.deleteReply. deleteBusy is set after the dialog is
     * built and every close path clears it; the positive button clears it before calling
     * sendDeleteReply, which returns at once while the flag is set.
     */
    @JavascriptInterface
    public void clickDeleteReply(String id) {
        if (deleteBusy) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("\u786e\u5b9a\u5220\u9664\u8be5\u4fe1\u606f\uff1f");
        dialog.setPositiveButton("\u786e\u5b9a").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clearing the flag must come before sendDeleteReply, which sets it again for the
                // request itself.
                deleteBusy = false;
                ForumDetail.this.sendDeleteReply(id);
            }
        });
        dialog.setNegativeButton("\u53d6\u6d88").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteBusy = false;
            }
        });
        dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                deleteBusy = false;
            }
        });
        deleteBusy = true;
    }

    /**
     * Opens the reply editor with the thread id and reply id, like JsBridge.editReply.
     */
    @JavascriptInterface
    public void clickEditReply(String replyId) {
        Intent intent = new Intent(this, LoadForumReplyEditDataActivity.class);
        intent.putExtra("tid", mTid);
        intent.putExtra("replyid", replyId);
        startActivity(intent);
    }

    /**
     * Removes this class from MyApplication's activity list before finishing, then plays the
     * reverse of the slide animation set in onCreate.
     */
    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(ForumDetail.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Does nothing until setShareInfo has supplied share data. The popup is built on the first
     * call with the share fields as they are then, and each call toggles it anchored to the back
     * button.
     */
    public final void share() {
        if (!isGetInfoShare) {
            return;
        }
        if (!shareInitialized) {
            shareInitialized = true;
            appContext = getApplicationContext();
            shareBoard = new SharePopupWindow(this, shareTitle, shareContent, shareUrl, sharePic);
        }
        shareBoard.togglePopup(mBackBtn);
    }

    /**
     * Handles both the toolbar back button and the hardware back key. A screen opened from a push
     * with at most one activity on MyApplication's stack first starts TabHostAct with
     * FLAG_ACTIVITY_CLEAR_TOP, so the tab host is open when this screen finishes.
     */
    public final void goBackComment() {
        if (bFromPush && MyApplication.activityStack.size() <= 1) {

            Intent intent = new Intent(this, TabHostAct.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
        }

        finish();
    }

    /**
     * Adjusts the comment count by delta and clamps it at zero: "5" with -1 gives "4", "1" with -1
     * gives "0" and hides the label, and "0" with -1 stays "0". Non-zero counts are shown with a
     * fixed suffix.
     */
    public void updateCommentNum(int delta) {
        if (AppUtils.isBlank(commentNum)) {
            commentNum = "0";
        }
        int num = Integer.parseInt(commentNum) + delta;
        if ((commentNum = "" + (num < 0 ? 0 : num)).equals("0")) {
            mCommentCountTv.setVisibility(View.GONE);
        } else {
            mCommentCountTv.setVisibility(View.VISIBLE);
            mCommentCountTv.setText(commentNum + "\u6761\u8bc4\u8bba");
        }
    }

    /**
     * Called from setTitleANum once the page reports its title; shows the prize dialog with
     * mAlertType, the chance from the launching Intent and a fixed "0".
     */
    public final void showLotteryChance() {
        if (AppUtils.isNotBlank(mLotteryChance) && !mLotteryChance.equals("0")) {
            new PrizeGoldDialog(this).showPrize(mAlertType, mLotteryChance, "0");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI, which completes share and login flows started
        // from the share popup.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                goBackComment();
                break;
            case R.id.btn_more:
                // The more popup is anchored to the top line, the same anchor the message popup
                // uses.
                mPopup.toggle(topLineTv);
                break;
            // The message button runs auto-login every time before opening the message center.
            // msgBusy blocks repeat taps until the handler answers; users without a uid or
            // auto-login key go to login instead.
            case R.id.btn_msg:
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                if (msgBusy) {
                    return;
                }
                if (!prefs.getString("uid").equals("") && !prefs.getString("loginautokey").equals("")) {
                    msgBusy = true;
                    AppUtils.autoLogin(this, new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            super.handleMessage(message);
                            // A destroyed screen ignores the result; msgBusy is not cleared then,
                            // but nothing reads it afterwards.
                            if (bDestroy) {
                                return;
                            }
                            switch (message.what) {
                                case 0:
                                    ForumDetail.this.showToast(message.getData().getString("errorStr"));
                                    msgBusy = false;
                                    break;
                                case 1:
                                    ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                                    msgBusy = false;
                                    break;
                                case 2:
                                    msgBusy = false;
                                    if (bDestroy) {
                                        return;
                                    }
                                    AppUtils.showMessageCenter(ForumDetail.this);
                                    break;
                                case 3:
                                    ForumDetail.this.showToast(message.getData().getString("errorStr"));
                                    msgBusy = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    break;
                }
                startActivity(new Intent(this, LoginAct.class));
                break;
            // rl_msg and rl_pinglun both open the thread-level comment dialog.
            case R.id.rl_msg:
                showCommentDialog();
                break;
            case R.id.rl_pinglun:
                showCommentDialog();
                break;
            case R.id.rl_share:
                share();
                break;
            case R.id.rl_zan:
                like();
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the screen and starts the first load. The order matters: the layout and web view
     * manager must exist before initUi, prefs and the Intent extras must be read before loadPosts,
     * and blocked threads are closed before any view or request is made.
     */
    @Override
    public void onCreate(Bundle data) {

        super.onCreate(data);

        // When recreated with a saved bundle, it returns right after super.onCreate, so no layout,
        // web view or Intent data is set up.
        if (data != null) {
            return;
        }

        // Failing isLoggedIn shows the tip and closes the screen before any view is built.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            finish();
            return;
        }

        // The manager exists before setContentView because initUi uses it to configure the web
        // view and bind its clients.
        mFaceBookViewManager = new WebViewManager<>(this);

        setContentView(R.layout.act_forum_detail);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        final ActivityHelper activityHelper = new ActivityHelper();

        activityHelper.attach(this);

        initImmersionBar(activityHelper);

        (application = MyApplication.getInstance()).addActivity(this);
        // prefs, crypto, the session snapshot and the country code are read here, before the
        // Intent extras, so loadPosts has them.
        prefs = new PrefsStore(this);
        crypto = new Md5Hasher();
        sessionid = prefs.getString("userSessionID");
        nation = prefs.getString("server_country");

        // Per-visit flags start cleared; the favorite, like and share state is filled in later by
        // the page through JsBridge.
        forumAct = this;
        canFavor = false;
        isSendReport = false;
        isHasReportOfFaceBook = false;

        fromNotice = false;

        mPopup = new ForumMorePopupWindow(this);

        mMsgPopup = new ForumMsgPopup(this, "forum_detail");

        // Extras: tid, optional pid and isNotice (defaults "" and "0"), isPush, and the lottery
        // extras, whose blanks become "", "0" and "1".
        if (getIntent().getExtras() != null) {
            mTid = getIntent().getStringExtra("tid");
            if ((mPid = getIntent().getStringExtra("pid")) == null) {
                mPid = "";
            }
            if ((mIsNotice = getIntent().getStringExtra("isNotice")) == null) {
                mIsNotice = "0";
            }
            bFromPush = getIntent().getBooleanExtra("isPush", false);
            if (AppUtils.isBlank(mLotteryChance = getIntent().getStringExtra("choujiang_chance"))) {
                mLotteryChance = "";
            }
            if (AppUtils.isBlank(yearChance = getIntent().getStringExtra("year_chance"))) {
                yearChance = "0";
            }
            if (AppUtils.isBlank(mAlertType = getIntent().getStringExtra("alert_type"))) {
                mAlertType = "1";
            }
        }

        // A thread the user blocked through showBlockDialog closes at once.
        if (AppUtils.isContentBlocked(this, "pingbi_forum", mTid)) {
            finish();
            return;
        }

        subject = "";

        ForumQuotaManager.loadDetailAdCounts(this);

        // initUi must run before loadPosts, which posts to mFaceBookView.
        initUi();

        loadPosts();
    }

    /**
     * bDestroy is raised right after super.onDestroy so later network and auto-login callbacks can
     * return early. forumAct is cleared and the share API released in every case; the dialog and
     * web view teardown runs only when the inherited savedState is null.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        bDestroy = true;

        forumAct = null;

        UMShareAPI.get(this).release();

        if (savedState != null) {
            return;
        }

        ForumCommentDialog dialog = customDialog;
        if (dialog != null) {
            // The comment dialog is told the screen is gone, then the web view is cleared and
            // destroyed after its child views are removed; nothing here uses it afterwards.
            dialog.setDestroyed(true);
        }
        X5WebView webView = mFaceBookView;
        if (webView != null) {
            webView.destroyDrawingCache();
            mFaceBookView.removeAllViews();
            mFaceBookView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBackComment and super is not called for it, so the push-launched
        // case is handled before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackComment();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {

        super.onPause();

        // Analytics pause and resume are paired in onPause and onResume.
        MobclickAgent.onPause(this);

        if (savedState != null) {
            return;
        }

        ForumCommentDialog dialog = customDialog;
        // A showing comment dialog is dismissed when the screen pauses, while the static
        // isForeground flag is true.
        if (dialog != null && dialog.dialog.isShowing() && isForeground) {
            customDialog.dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        if (savedState != null) {
            return;
        }

        // The static flag is raised again here after returning from another screen.
        isForeground = true;

        dismissLoading();

        // Silent unread-count refresh: no login screen, no error toasts and no popup.
        checkNotice(true);

        if (isFirstResume) {
            isFirstResume = false;
        } else {
            // A session id that changed since the last load, for example after a login screen,
            // reloads the page for the new session and stores the new id.
            String newSessionId = prefs.getString("userSessionID");
            if (!newSessionId.equals(sessionid)) {
                sessionid = newSessionId;
                loadPosts();
            }
        }
        // Favorite and like state are reread from the local lists, so changes made on other
        // screens show up.
        Refresh_Favor();
        Refresh_Like();

        // The comment bar hint depends on the stored chouhongbao_year flag; "1" selects the longer
        // hint.
        if (prefs.getString("chouhongbao_year").equals("1")) {
            mSendMsgTv.setText("\u5199\u8bc4\u8bba... \u968f\u673a\u62bd\u7ea2\u5305");
        } else {
            mSendMsgTv.setText("\u5199\u8bc4\u8bba...");
        }

    }

    /**
     * Reports the thread once: after a success it only toasts, while a report runs it ignores
     * taps, and otherwise auto-login runs first and sendReport follows on success (what 2). Users
     * without a stored uid or auto-login key go to login.
     */
    public void report() {
        if (isHasReportOfFaceBook) {
            showToast("\u5df2\u4e3e\u62a5");
            return;
        }
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        if (isSendReport) {
            return;
        }
        if (!prefs.getString("uid").equals("") && !prefs.getString("loginautokey").equals("")) {
            isSendReport = true;
            AppUtils.autoLogin(this, new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    // Cleared before the switch because sendReport returns at once while
                    // isSendReport is set.
                    isSendReport = false;
                    switch (message.what) {
                        case 0:
                            ForumDetail.this.showToast(message.getData().getString("errorStr"));
                            break;
                        case 1:
                            ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                            break;
                        case 2:
                            ForumDetail.this.sendReport();
                            break;
                        case 3:
                            ForumDetail.this.showToast(message.getData().getString("errorStr"));
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            startActivity(new Intent(this, LoginAct.class));
        }
    }

    /**
     * Gate in front of sendFavor: it needs the isLoggedIn check, no favorite request in flight,
     * and canFavor, which saveBrowsing sets once the page has loaded. A non-empty stored logintype
     * shows a confirm dialog whose positive button opens BindingSkipAct, and no favorite is sent.
     */
    public void favor() {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        if (favorSending) {
            return;
        }
        if (!canFavor) {
            return;
        }
        if (!prefs.getString("uid").equals("") && !prefs.getString("loginautokey").equals("")) {
            if (!prefs.getString("logintype").equals("")) {
                final ConfirmDialog appAlertDialog = new ConfirmDialog(this);
                appAlertDialog.setMessage("\u5fc5\u987b\u7ed1\u5b9a\u5b98\u65b9\u8d26\u53f7\u624d\u80fd\u6536\u85cf,\u662f\u5426\u73b0\u5728\u7ed1\u5b9a\uff1f");
                appAlertDialog.setNegativeButton("\u53d6\u6d88").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appAlertDialog.dismiss();
                    }
                });
                appAlertDialog.setPositiveButton("\u786e\u5b9a").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appAlertDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(ForumDetail.this, BindingSkipAct.class);
                        ForumDetail.this.startActivity(intent);
                    }
                });
                return;
            }
            // Auto-login refreshes the session before sendFavor; the handler releases favorSending
            // first because sendFavor would otherwise return at once.
            favorSending = true;
            AppUtils.autoLogin(this, new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    favorSending = false;
                    switch (message.what) {
                        case 0:
                            ForumDetail.this.showToast(message.getData().getString("errorStr"));
                            break;
                        case 1:
                            ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                            break;
                        case 2:
                            ForumDetail.this.sendFavor();
                            break;
                        case 3:
                            ForumDetail.this.showToast(message.getData().getString("errorStr"));
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            startActivity(new Intent(this, LoginAct.class));
        }
    }

    /**
     * Like entry from the bottom bar: it is ignored until the page's recommend call sets
     * boardSupportLike and while a like is in flight, and for users with a uid and auto-login key
     * it runs auto-login then sendLike on success.
     */
    public void like() {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        if (bSendLike) {
            return;
        }
        if (!boardSupportLike) {
            return;
        }
        if (!prefs.getString("uid").equals("") && !prefs.getString("loginautokey").equals("")) {
            bSendLike = true;
            AppUtils.autoLogin(this, new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    bSendLike = false;
                    switch (message.what) {
                        case 0:
                            ForumDetail.this.showToast(message.getData().getString("errorStr"));
                            break;
                        case 1:
                            ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                            break;
                        case 2:
                            ForumDetail.this.sendLike();
                            break;
                        case 3:
                            ForumDetail.this.showToast(message.getData().getString("errorStr"));
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            startActivity(new Intent(this, LoginAct.class));
        }
    }

    /**
     * Deletes the whole thread with forum/deleteThread. Success and a forceRelogin reply both
     * finish the screen. Each callback returns early after onDestroy and otherwise clears
     * deleteBusy and the loading dialog before acting.
     */
    public void sendDeleteThread() {
        if (deleteBusy) {
            return;
        }
        deleteBusy = true;
        showLoading("\u5220\u9664\u4e2d...");
        HashMap<String, String> map = new HashMap<>();
        map.put("controlAction", "forum/deleteThread");
        map.put("tid", mTid);
        map.put("sessionid", prefs.getString("userSessionID"));
        HttpHelper.postDefault(this, map, 0, new ResultCallback() {
            @Override
            public void handleErrorStr(String msg) {
                if (bDestroy) {
                    return;
                }
                ForumDetail.this.dismissLoading();
                deleteBusy = false;
                if (msg.equals("forceRelogin")) {
                    prefs.putString("loginautokey", "");
                    prefs.putString("uid", "");
                    prefs.putString("user_name", "");
                    prefs.putString("userSessionID", "");
                    ForumDetail.this.startActivity(new Intent(ForumDetail.this, LoginAct.class));
                    ForumDetail.this.finish();
                    return;
                }
                // forceloginauto keeps deleteBusy set until auto-login answers; each outcome
                // clears it, and what 2 calls sendDeleteThread again, which needs the flag cleared
                // first.
                if (msg.equals("forceloginauto")) {
                    deleteBusy = true;
                    prefs.putString("userSessionID", "");
                    AppUtils.autoLogin(ForumDetail.this, new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            super.handleMessage(message);
                            if (bDestroy) {
                                return;
                            }
                            switch (message.what) {
                                case 0:
                                    deleteBusy = false;
                                    ForumDetail.this.showToast(message.getData().getString("errorStr"));
                                    break;
                                case 1:
                                    deleteBusy = false;
                                    ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                                    break;
                                case 2:
                                    deleteBusy = false;
                                    ForumDetail.this.sendDeleteThread();
                                    break;
                                case 3:
                                    deleteBusy = false;
                                    ForumDetail.this.showToast(message.getData().getString("errorStr"));
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    return;
                }
                ForumDetail.this.showToast(msg);
            }

            @Override
            public void handleOkResult(JSONObject json) {
                if (bDestroy) {
                    return;
                }
                ForumDetail.this.dismissLoading();
                deleteBusy = false;
                ForumDetail.this.showToast("\u5220\u9664\u6210\u529f");
                ForumDetail.this.finish();
            }

            @Override
            public void handleTimeOut() {
                if (bDestroy) {
                    return;
                }
                ForumDetail.this.dismissLoading();
                deleteBusy = false;
                ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5");
            }

            @Override
            public void handleUnknowResult(String msg) {
                if (bDestroy) {
                    return;
                }
                ForumDetail.this.dismissLoading();
                deleteBusy = false;
                ForumDetail.this.showToast(msg);
            }
        });
    }

    /**
     * Deletes one reply with forum/deleteReply. The loading dialog and the success work are posted
     * with runOnUiThread and check bDestroy again when they run. On success the page removes the
     * reply through its delete_reply JavaScript function and the shown comment count drops by one.
     */
    public void sendDeleteReply(String replyid) {
        if (deleteBusy) {
            return;
        }
        deleteBusy = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ForumDetail.this.showLoading("\u5220\u9664\u4e2d...");
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("controlAction", "forum/deleteReply");
        map.put("tid", mTid);
        map.put("pid", replyid);
        map.put("sessionid", prefs.getString("userSessionID"));
        HttpHelper.postDefault(this, map, 0, new ResultCallback() {
            @Override
            public void handleErrorStr(String msg) {
                if (bDestroy) {
                    return;
                }
                ForumDetail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bDestroy) {
                            return;
                        }
                        ForumDetail.this.dismissLoading();
                    }
                });
                // Cleared after scheduling the dialog dismissal; forceloginauto below sets it
                // again while auto-login runs.
                deleteBusy = false;
                if (msg.equals("forceRelogin")) {
                    prefs.putString("loginautokey", "");
                    prefs.putString("uid", "");
                    prefs.putString("user_name", "");
                    prefs.putString("userSessionID", "");
                    ForumDetail.this.startActivity(new Intent(ForumDetail.this, LoginAct.class));
                    ForumDetail.this.finish();
                    return;
                }
                if (msg.equals("forceloginauto")) {
                    deleteBusy = true;
                    prefs.putString("userSessionID", "");
                    AppUtils.autoLogin(ForumDetail.this, new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            super.handleMessage(message);
                            if (bDestroy) {
                                return;
                            }
                            switch (message.what) {
                                case 0:
                                    deleteBusy = false;
                                    ForumDetail.this.showToast(message.getData().getString("errorStr"));
                                    break;
                                case 1:
                                    deleteBusy = false;
                                    ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                                    break;
                                case 2:
                                    deleteBusy = false;
                                    // The retry reuses the same reply id captured from the
                                    // original call.
                                    ForumDetail.this.sendDeleteReply(replyid);
                                    break;
                                case 3:
                                    deleteBusy = false;
                                    ForumDetail.this.showToast(message.getData().getString("errorStr"));
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    return;
                }
                ForumDetail.this.showToast(msg);
            }

            @Override
            public void handleOkResult(JSONObject json) {
                if (bDestroy) {
                    return;
                }
                ForumDetail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bDestroy) {
                            return;
                        }
                        ForumDetail.this.dismissLoading();
                        deleteBusy = false;
                        // The reply id is placed inside single quotes in the script; the page
                        // removal and the count change run together, so a count of "3" becomes
                        // "2".
                        mFaceBookView.loadUrl("javascript:delete_reply('" + replyid + "')");
                        ForumDetail.this.updateCommentNum(-1);
                    }
                });
                ForumDetail.this.showToast("\u5220\u9664\u6210\u529f");
            }

            @Override
            public void handleTimeOut() {
                if (bDestroy) {
                    return;
                }
                ForumDetail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bDestroy) {
                            return;
                        }
                        ForumDetail.this.dismissLoading();
                    }
                });
                deleteBusy = false;
                ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5");
            }

            @Override
            public void handleUnknowResult(String msg) {
                if (bDestroy) {
                    return;
                }
                ForumDetail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bDestroy) {
                            return;
                        }
                        ForumDetail.this.dismissLoading();
                    }
                });
                deleteBusy = false;
                ForumDetail.this.showToast(msg);
            }
        });
    }

    /**
     * Binds the view fields, registers this activity as click listener and wires the web view; it
     * must run after setContentView and before loadPosts. The title, more button and message
     * button start hidden, and setTitleANum shows them once the page reports its title.
     */
    @SuppressLint("NewApi")
    public final void initUi() {
        topLineTv = (TextView) findViewById(R.id.tv_top_line);
        (mBackBtn = (RelativeLayout) findViewById(R.id.btn_left)).setOnClickListener(this);
        (mCloseBtn = (RelativeLayout) findViewById(R.id.btn_right)).setVisibility(View.GONE);
        (mMoreBtn = (RelativeLayout) findViewById(R.id.btn_more)).setOnClickListener(this);
        mMoreBtn.setVisibility(View.INVISIBLE);
        (louzhuLayout = (LinearLayout) findViewById(R.id.ll_louzhu)).setOnClickListener(this);
        (rightTv = (TextView) findViewById(R.id.tv_right)).setText("\u697c\u4e3b");
        (mTitleTv = (TextView) findViewById(R.id.tv_title)).setText(subject);
        mTitleTv.setVisibility(View.INVISIBLE);
        mHead = (LinearLayout) findViewById(R.id.head);
        (mFaceBookView = (X5WebView) findViewById(R.id.webivew)).setBackgroundColor(-1);
        (mHouseListContainer = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_web_view_frame))
                .setLastUpdateTimeRelateObject(this);
        // Pull-to-refresh reloads the thread, but only while the web content is scrolled to the
        // top; a destroyed screen ignores the pull.
        mHouseListContainer.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (bDestroy) {
                    return;
                }
                ForumDetail.this.loadPosts();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return mFaceBookView.getView().getScrollY() == 0;
            }
        });
        // Resistance 1.7, refresh once pulled 1.2 times the header height, and 200 ms and 1000 ms
        // close durations; the frame stays disabled until mHandler receives the first FINISH.
        mHouseListContainer.setResistance(1.7f);
        mHouseListContainer.setRatioOfHeaderHeightToRefresh(1.2f);
        mHouseListContainer.setDurationToClose(200);
        mHouseListContainer.setDurationToCloseHeader(1000);
        mHouseListContainer.setPullToRefresh(false);
        mHouseListContainer.setEnabled(false);
        mHouseListContainer.setKeepHeaderWhenRefresh(false);

        // Page scripts reach JsBridge as the global object named android, for example
        // android.setTitleANum(title, num).
        mFaceBookView.addJavascriptInterface(new JsBridge(), "android");

        mFaceBookViewManager.configureSettings(mFaceBookView);

        mFaceBookView.setFocusable(false);
        // Page start and finish are forwarded as messages so the progress dialog and refresh frame
        // change on the handler's main thread.
        mFaceBookViewManager.bindWebViewClient(mFaceBookView, new WebViewManager.PageListener() {

            @Override
            public void onPageFinished() {

                mHandler.sendEmptyMessage(HANDLER_PAGE_FINISH);
            }

            @Override
            public void onPageStarted(String url) {

                mHandler.sendEmptyMessage(HANDLER_PAGE_START);
            }

            @Override
            public void onReceivedError() {
            }
        });
        mFaceBookViewManager.bindChromeClient(mFaceBookView, new WebViewManager.ProgressListener() {

            @Override
            public void onProgressChanged(int newProgress) {

                // Progress reaching 100 is a second source of FINISH besides onPageFinished.
                if (newProgress >= 100) {
                    mHandler.sendEmptyMessage(HANDLER_PAGE_FINISH);
                }
            }

            @Override
            public void onReceivedTitle(String title) {

            }
        });
        mSendMsgLl = (LinearLayout) findViewById(R.id.ll_pinglun);
        (mCommentBtn = (RelativeLayout) findViewById(R.id.rl_pinglun)).setOnClickListener(this);
        (mCommentCountTv = (TextView) findViewById(R.id.tv_pinglun_num)).setVisibility(View.GONE);
        (mShareBtn = (RelativeLayout) findViewById(R.id.rl_share)).setOnClickListener(this);
        (mMsgBtn = (RelativeLayout) findViewById(R.id.btn_msg)).setOnClickListener(this);
        // The message button stays hidden until setTitleANum or updataNews with a non-zero count
        // shows it.
        mMsgBtn.setVisibility(View.INVISIBLE);
        (mMsgCountTv = (TextView) findViewById(R.id.tv_new_msg)).setVisibility(View.GONE);
        (mLike_RV = (RelativeLayout) findViewById(R.id.rl_zan)).setOnClickListener(this);
        (mLikeCountTv = (TextView) findViewById(R.id.tv_zan_num)).setVisibility(View.GONE);
        (mLikeImg = (ImageView) findViewById(R.id.img_zan)).setBackgroundResource(R.drawable.forum_detail_zan);
        // The heart layout is sized to the like button later, by recommend and by a successful
        // like.
        mLikeRainbow = (TCHeartLayout) findViewById(R.id.heart_layout);
        mSendMsgTv = (TextView) findViewById(R.id.tv_pinglun);
    }

    /**
     * Fetches unread message counts with forum/noreadmessage, or reuses the cached JSON when
     * AppUtils.shouldRefreshForumNoti returns false; both paths end in updataNews. isAdResumeGet
     * suppresses the loading dialog, error toasts and popup for the silent onResume refresh.
     */
    public void loadReplyNotice(final boolean isAdResumeGet) {

        if (!isAdResumeGet) {
            showLoading("\u83b7\u53d6\u6d88\u606f...");
        }

        if (!AppUtils.shouldRefreshForumNoti(this)) {
            // The cached string is the one updataNews stored together with its timestamp.
            String newjson = prefs.getString("forum_noti_num_str");
            try {
                updataNews(new JSONObject(newjson), false, isAdResumeGet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            bSendReplyQuery = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("controlAction", "forum/noreadmessage");
            params.put("sessionid", prefs.getString("userSessionID"));

            // This request passes a 30000 ms timeout where the other requests here pass 0.
            HttpHelper.postDefault(this, params, 30000, new ResultCallback() {

                @Override
                public void handleErrorStr(String errorStr) {
                    // The flag is cleared before the bDestroy check so a late reply cannot leave
                    // it set.
                    bSendReplyQuery = false;

                    if (bDestroy) {
                        return;
                    }

                    ForumDetail.this.dismissLoading();

                    if (errorStr.equals("forceRelogin")) {
                        prefs.putString("loginautokey", "");
                        prefs.putString("uid", "");
                        prefs.putString("user_name", "");
                        prefs.putString("userSessionID", "");
                        ForumDetail.this.startActivity(new Intent(ForumDetail.this, LoginAct.class));
                        return;
                    }
                    // After auto-login only success (what 2) retries, with the same silent flag;
                    // other outcomes end without a toast.
                    if (errorStr.equals("forceloginauto")) {
                        prefs.putString("userSessionID", "");
                        AppUtils.autoLogin(ForumDetail.this, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (bDestroy) {
                                    return;
                                }
                                super.handleMessage(msg);

                                if (msg.what == 2) {
                                    ForumDetail.this.loadReplyNotice(isAdResumeGet);
                                }
                            }
                        }, false);
                        return;
                    }
                    if (!isAdResumeGet) {
                        ForumDetail.this.showToast(errorStr);
                    }
                }

                @Override
                public void handleTimeOut() {
                    bSendReplyQuery = false;
                    if (bDestroy) {
                        return;
                    }

                    if (!isAdResumeGet)
                        ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");

                    ForumDetail.this.dismissLoading();
                }

                @Override
                public void handleUnknowResult(String msg) {
                    bSendReplyQuery = false;
                    if (bDestroy) {
                        return;
                    }

                    if (!isAdResumeGet) {
                        ForumDetail.this.showToast(msg);
                    }
                    ForumDetail.this.dismissLoading();
                }

                @Override
                public void handleOkResult(JSONObject json) {
                    ForumDetail.this.updataNews(json, true, isAdResumeGet);
                }
            });
        }
    }

    /**
     * Asks the page to fill its ad slot one second after setParams reports the post. The ad id is
     * resolved from fid and postId once and cached in adsId; when it is blank the page gets '0'. A
     * blank postId does nothing.
     */
    public final void loadAds(String postId) {
        if (AppUtils.isNotBlank(postId)) {
            if (AppUtils.isBlank(adsId)) {
                adsId = ForumQuotaManager.getAdsId(this, fid, postId);
            }
            System.out.println("print info postid = " + postId + ", adsId = " + adsId);
            // The Handler is created on the thread running loadAds, which setParams makes the UI
            // thread through runOnUiThread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.isNotBlank(adsId)) {
                        mFaceBookView.loadUrl("javascript:getads('" + adsId + "')");
                    } else {
                        mFaceBookView.loadUrl("javascript:getads('0')");
                    }
                }
            }, 1000L);
        }
    }

    /**
     * Entry for the unread-message popup. isOnResume true is the silent refresh from onResume: no
     * tip, no login screen, and skipped while a query runs. A tap on an already loaded state only
     * toggles the popup. With a session the counts load directly; otherwise auto-login runs first
     * and only success (what 2) loads them.
     */
    public final void checkNotice(final boolean isOnResume) {
        if (!isLoggedIn()) {
            if (!isOnResume) {
                showNoNetworkTip();
            }
            return;
        }
        if (isOnResume && bSendReplyQuery) {
            return;
        }
        if (!prefs.getString("uid").equals("") && !prefs.getString("loginautokey").equals("")) {
            if (msgLoaded && !isOnResume) {
                mMsgPopup.toggle(topLineTv);
                return;
            }
            String uid = prefs.getString("userSessionID");
            // Set before either path so an onResume during auto-login does not start a second
            // query.
            bSendReplyQuery = true;
            if (!uid.equals("")) {
                loadReplyNotice(isOnResume);
            } else if (isOnResume) {
                AppUtils.autoLogin(this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        bSendReplyQuery = false;
                        if (bDestroy) {
                            return;
                        }
                        if (msg.what == 2) {
                            ForumDetail.this.loadReplyNotice(isOnResume);
                        }
                    }
                }, false);
            } else {
                AppUtils.autoLogin(this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        bSendReplyQuery = false;
                        if (bDestroy) {
                            return;
                        }
                        if (msg.what == 2) {
                            ForumDetail.this.loadReplyNotice(isOnResume);
                        }
                    }
                });
            }
            return;
        }
        // Without a uid or auto-login key, a tap opens login while the resume refresh does
        // nothing.
        if (!isOnResume) {
            startActivity(new Intent(this, LoginAct.class));
        }
    }

    /**
     * Sets isFavor and the popup's favorite mark from the shoucang_forum local list, which
     * sendFavor updates on success.
     */
    public final void Refresh_Favor() {
        if (AppUtils.isLiked(this, "shoucang_forum", mTid)) {
            isFavor = true;
            mPopup.setFavorite(true);
        } else {
            isFavor = false;
            mPopup.setFavorite(false);
        }
    }

    /**
     * Sets bHaveClickLike and the like image from the zan_forum local list, which sendLike updates
     * on success or on the duplicate-like reply.
     */
    public final void Refresh_Like() {
        if (AppUtils.isLiked(this, "zan_forum", mTid)) {
            bHaveClickLike = true;
            mLikeImg.setBackgroundResource(R.drawable.forum_detail_zan_yes);
        } else {
            bHaveClickLike = false;
            mLikeImg.setBackgroundResource(R.drawable.forum_detail_zan);
        }
    }

    /**
     * Registered by initUi as the web view's JavaScript interface named android; each annotated
     * method is callable from the page. Several methods post their work with runOnUiThread, while
     * others such as closePage, deleteReply and setParams act directly.
     */
    public class JsBridge {

        /**
         * A value containing | is read as type|id and the url is dropped: "2|45" gives type "2",
         * id "45" and url "". Otherwise the value is opened as a url with empty type and id. The
         * split limit of -1 keeps empty fields, so "2|" yields id "".
         */
        @JavascriptInterface
        public void clickBottomAd(String url) {
            int indexOf = url.indexOf("|");
            String type = "";
            String id;
            if (indexOf != -1) {
                String[] parts = url.split("\\|", -1);
                type = parts[0];
                id = parts[1];
                url = "";
            } else {
                id = "";
            }
            AppUtils.openAd(ForumDetail.this, type, id, url);
        }

        /**
         * Opens the full-screen viewer on the picture whose picId matches, or on the first picture
         * when none matches; nothing happens until setPicInfo has filled picList.
         */
        @JavascriptInterface
        public void clickPic(String url, String picId) {
            if (AppUtils.isNotEmpty(picList)) {
                int size = picList.size();
                int index = 0;
                for (int i = 0; i < size; i++) {
                    if (picList.get(i).get("picId").equals(picId)) {
                        index = i;
                        break;
                    }
                }
                Intent intent = new Intent(ForumDetail.this, ViewPicsFullScreenActivity.class);
                intent.putExtra("pics", picList);
                intent.putExtra("index", index);
                intent.putExtra("type", "forum_detail_pic");
                ForumDetail.this.startActivity(intent);
            }
        }

        /**
         * Shows the page's message, then closes the screen.
         */
        @JavascriptInterface
        public void closePage(String msg) {
            ForumDetail.this.showToast(msg);
            ForumDetail.this.finish();
        }

        /**
         * Confirm-then-delete for one reply; the flag handling matches clickDeleteReply, with the
         * positive button clearing deleteBusy before sendDeleteReply sets it again.
         */
        @JavascriptInterface
        public void deleteReply(String id) {
            if (deleteBusy) {
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(ForumDetail.this);
            dialog.setMessage("\u786e\u5b9a\u5220\u9664\u8be5\u4fe1\u606f\uff1f");
            dialog.setPositiveButton("\u786e\u5b9a").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteBusy = false;
                    ForumDetail.this.sendDeleteReply(id);
                }
            });
            dialog.setNegativeButton("\u53d6\u6d88").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteBusy = false;
                }
            });
            dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    deleteBusy = false;
                }
            });
            deleteBusy = true;
        }

        /**
         * Only the thread author, found by comparing the stored uid with mAuthorId from setUserId,
         * gets the delete confirmation; everyone else gets a refusal toast.
         */
        @JavascriptInterface
        public void deleteTiezi() {
            if (prefs.getString("uid").equals(mAuthorId)) {
                if (deleteBusy) {
                    return;
                }
                ConfirmDialog dialog = new ConfirmDialog(ForumDetail.this);
                dialog.setMessage("\u786e\u5b9a\u5220\u9664\u8be5\u4fe1\u606f\uff1f");
                dialog.setPositiveButton("\u786e\u5b9a").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteBusy = false;
                        ForumDetail.this.sendDeleteThread();
                    }
                });
                dialog.setNegativeButton("\u53d6\u6d88").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteBusy = false;
                    }
                });
                dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        deleteBusy = false;
                    }
                });
                // Set after the dialog is built; every close path clears it, and the positive
                // button clears it before sendDeleteThread checks it.
                deleteBusy = true;
            } else {
                ForumDetail.this.showToast("\u4e0d\u53ef\u5220\u9664");
            }
        }

        /**
         * Opens the reply editor with the thread id and reply id.
         */
        @JavascriptInterface
        public void editReply(String replyId) {
            Intent intent = new Intent(ForumDetail.this, LoadForumReplyEditDataActivity.class);
            intent.putExtra("tid", mTid);
            intent.putExtra("replyid", replyId);
            ForumDetail.this.startActivity(intent);
        }

        /**
         * The thread editor opens only for the author, using the same uid check as deleteTiezi.
         */
        @JavascriptInterface
        public void editTiezi() {
            if (prefs.getString("uid").equals(mAuthorId)) {
                Intent intent = new Intent(ForumDetail.this, LoadForumEditDataActivity.class);
                intent.putExtra("tid", mTid);
                ForumDetail.this.startActivity(intent);
            } else {
                ForumDetail.this.showToast("\u4e0d\u53ef\u7f16\u8f91");
            }
        }

        /**
         * Page request for a new session: the stored session id is cleared and auto-login runs. On
         * success sessionid is updated before reloading, so the next onResume sees no change and
         * does not reload a second time.
         */
        @JavascriptInterface
        public void getSessionId() {
            System.out.println("print info ForumDetail getSessionId");
            prefs.putString("userSessionID", "");
            AppUtils.autoLogin(ForumDetail.this, new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    switch (message.what) {
                        case 0:
                            ForumDetail.this.showToast(message.getData().getString("errorStr"));
                            break;
                        case 1:
                            ForumDetail.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                            break;
                        case 2:
                            ForumDetail.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sessionid = prefs.getString("userSessionID");
                                    ForumDetail.this.loadPosts();
                                }
                            });
                            break;
                        case 3:
                            ForumDetail.this.showToast(message.getData().getString("errorStr"));
                            break;
                        default:
                            break;
                    }
                }
            }, false);
        }

        /**
         * Called with the thread title: stores it as subject for favorites, enables favor, and
         * records the visit in browsing_history_forum. Deleting the tId row before inserting keeps
         * one row per thread, holding the latest title, tag and a yyyy/MM/dd HH:mm timestamp in
         * the zone set by AppUtils.applyTimeZone.
         */
        @JavascriptInterface
        public void saveBrowsing(String title, String tag, String extra) {
            ForumDetail.this.subject = title;
            canFavor = true;
            long currentTimeMillis = System.currentTimeMillis();
            String date = AppUtils.applyTimeZone(new SimpleDateFormat("yyyy/MM/dd HH:mm")).format(Long.valueOf(currentTimeMillis));
            SQLiteDatabase database = DbHelper.openDatabase(ForumDetail.this, 2);
            // Without a database no history row is written, but subject and canFavor are already
            // set.
            if (database != null) {
                database.delete("browsing_history_forum", "tId=?", new String[]{mTid});
                ContentValues values = new ContentValues();
                values.put("tId", mTid);
                values.put("title", title);
                values.put("tag", tag);
                values.put("date", date);
                database.insert("browsing_history_forum", null, values);
                database.close();
            }
        }

        /**
         * Stores the forum id and main post id for reports, replies and the popup, then schedules
         * the ad request on the UI thread for postid.
         */
        @JavascriptInterface
        public void setParams(String newFid, String pid, String postid) {
            if (bDestroy) {
                return;
            }
            fid = newFid;
            mainPid = pid;
            mPopup.setForumId(newFid);
            ForumDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ForumDetail.this.loadAds(postid);
                }
            });
        }

        /**
         * Parses items of the form pic##picId separated by |: "a.jpg##1|b.jpg##2" gives two maps,
         * and an item without ## gets picId "". Blank input, or a string of just two double
         * quotes, leaves the previous list in place.
         */
        @JavascriptInterface
        public void setPicInfo(String info) {
            if (AppUtils.isNotBlank(info) && !info.equals("\"\"")) {
                picList = new ArrayList<>();
                String[] items = info.split("\\|");
                int length = items.length;
                for (int i = 0; i < length; i++) {
                    HashMap<String, String> map = new HashMap<>();
                    String[] parts = items[i].split("##");
                    String pic = parts[0];
                    String picId = parts.length >= 2 ? parts[1] : "";
                    map.put("miaoshu", "");
                    map.put("pic", pic);
                    map.put("picId", picId);
                    picList.add(map);
                }
            }
        }

        /**
         * A blank or quoted-empty pic keeps the previous sharePic; setting isGetInfoShare enables
         * share.
         */
        @JavascriptInterface
        public void setShareInfo(String title, String content, String pic, String url) {
            shareTitle = title;
            shareContent = content;
            if (AppUtils.isNotBlank(pic) && !pic.equals("\"\"")) {
                sharePic = pic;
            }
            shareUrl = url;
            isGetInfoShare = true;
        }

        /**
         * Every message is toasted; one fixed message also closes the screen.
         */
        @JavascriptInterface
        public void showError(String msg) {
            ForumDetail.this.showToast(msg);
            if (AppUtils.isNotBlank(msg)
                    && msg.equals("\u62b1\u6b49\uff0c\u60a8\u6ca1\u6709\u6743\u9650\u8bbf\u95ee\u8be5\u7248\u5757")) {
                ForumDetail.this.finish();
            }
        }

        /**
         * Opens the reply composer for a specific post. A blank or quoted-empty pid becomes "0",
         * and a blank or "0" username becomes the thread-level label, the same defaults
         * showCommentDialog uses for replies to the thread.
         */
        @JavascriptInterface
        public void showReplayDialog(String pid, String replyuid, String username) {
            String tempReplypid = AppUtils.isBlank(pid) || pid.equals("\"\"") ? "0" : pid;
            String tempUsername = AppUtils.isBlank(username) || username.equals("0") ? "\u697c\u4e3b" : username;
            ForumDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!prefs.getString("uid").equals("") && !prefs.getString("loginautokey").equals("")) {
                        ForumCommentDialog dialog = customDialog;
                        if (dialog == null) {
                            customDialog = new ForumCommentDialog(ForumDetail.this);
                            customDialog.showReply(mTid, fid, tempReplypid, replyuid, tempUsername);
                        } else {
                            dialog.resetState();
                            customDialog.showReply(mTid, fid, tempReplypid, replyuid, tempUsername);
                        }
                    } else {
                        Intent intent = new Intent(ForumDetail.this, LoginAct.class);
                        ForumDetail.this.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Opens the login screen without closing this one; onResume reloads if the session
         * changed.
         */
        @JavascriptInterface
        public void skipToLogin() {
            Intent intent = new Intent(ForumDetail.this, LoginAct.class);
            ForumDetail.this.startActivity(intent);
        }

        /**
         * FilterState is static and shared, so it is reset before the category key and name are
         * set, and filters from an earlier list do not carry over. c_person opens PersonList; any
         * other type opens YellowpageList.
         */
        @JavascriptInterface
        public void skipToPersonOrYp(String type, String key, String value) {
            if (type.equals("c_person")) {
                FilterState.reset();
                FilterState.categoryId = key;
                FilterState.categoryName = value;
                Intent intent = new Intent();
                intent.setClass(ForumDetail.this, PersonList.class);
                intent.putExtra("from", "tab_home");
                ForumDetail.this.startActivity(intent);
            } else {
                FilterState.reset();
                FilterState.categoryId = key;
                FilterState.categoryName = value;
                Intent intent = new Intent();
                intent.setClass(ForumDetail.this, YellowpageList.class);
                intent.putExtra("from", "tab_home");
                ForumDetail.this.startActivity(intent);
            }
        }

        /**
         * Opens the profile screen for the given uid.
         */
        @JavascriptInterface
        public void userInfo(String uid) {
            ForumDetail.this.startActivity(new Intent(ForumDetail.this, ZiliaoDetail.class).putExtra("uid", uid));
        }

        /**
         * Same as the three-argument setParams, but it does not request ads.
         */
        @JavascriptInterface
        public void setParams(String newFid, String pid) {
            if (bDestroy) {
                return;
            }
            fid = newFid;
            mainPid = pid;
            mPopup.setForumId(newFid);
        }

        /**
         * Opens the list of everyone who replied, passing the thread id, the author id and the
         * title from setTitleANum.
         */
        @JavascriptInterface
        public void allreplyuser() {
            ForumDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ForumDetail.this, ForumDetailAllReplayUser.class);
                    intent.putExtra("tid", mTid);
                    intent.putExtra("authorid", mAuthorId);
                    intent.putExtra("tv_title", mTitle);
                    ForumDetail.this.startActivity(intent);
                }
            });
        }

        /**
         * Creates the reply popup once and reuses it, setting the reply id before each toggle
         * anchored to the title.
         */
        @JavascriptInterface
        public void clickReply(String replypid) {
            ForumDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReplyPopup popup = mReplyPopup;
                    if (popup == null) {
                        mReplyPopup = new ReplyPopup(ForumDetail.this);
                        mReplyPopup.setReplyId(replypid);
                        mReplyPopup.toggle(mTitleTv);
                    } else {
                        popup.setReplyId(replypid);
                        mReplyPopup.toggle(mTitleTv);
                    }
                }
            });
        }

        /**
         * Opens or closes the share popup on the UI thread; share still does nothing until
         * setShareInfo has run.
         */
        @JavascriptInterface
        public void clickShare() {
            ForumDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ForumDetail.this.share();
                }
            });
        }

        /**
         * Runs AppUtils.openZzsPage on the UI thread.
         */
        @JavascriptInterface
        public void clickzzs() {
            ForumDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.openZzsPage(ForumDetail.this);
                }
            });
        }

        /**
         * The page reports that liking is supported along with the current count: this enables
         * like, stores likeNum for sendLike's increment, and shows the count unless it is blank or
         * "0". The heart layout is resized to the like button's width after layout.
         */
        @JavascriptInterface
        public void recommend(String num) {
            ForumDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boardSupportLike = true;
                    likeNum = num;
                    if (!AppUtils.isBlank(num) && !num.equals("0")) {
                        mLikeCountTv.setVisibility(View.VISIBLE);
                        mLikeCountTv.setText(num);
                    } else {
                        mLikeCountTv.setVisibility(View.GONE);
                    }
                    mLike_RV.post(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLikeRainbow.getLayoutParams();
                            layoutParams.width = mLike_RV.getWidth();
                            mLikeRainbow.setLayoutParams(layoutParams);
                        }
                    });
                }
            });
        }

        /**
         * Shows the toolbar items and the comment bar once the page has a title, shows any lottery
         * chance, and sets commentNum with blank becoming "0"; "12" shows the count with its
         * suffix while "0" hides it.
         */
        @JavascriptInterface
        public void setTitleANum(String title, String num) {
            ForumDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bDestroy) {
                        return;
                    }
                    mTitle = title;
                    mTitleTv.setText(title);
                    mTitleTv.setVisibility(View.VISIBLE);
                    mMoreBtn.setVisibility(View.VISIBLE);
                    mMsgBtn.setVisibility(View.VISIBLE);
                    mSendMsgLl.setVisibility(View.VISIBLE);
                    ForumDetail.this.showLotteryChance();
                    mPopup.setTitle(title);
                    if (AppUtils.isBlank(commentNum = num)) {
                        commentNum = "0";
                    }
                    if (commentNum.equals("0")) {
                        mCommentCountTv.setVisibility(View.GONE);
                    } else {
                        mCommentCountTv.setVisibility(View.VISIBLE);
                        mCommentCountTv.setText(commentNum + "\u6761\u8bc4\u8bba");
                    }
                }
            });
        }

        /**
         * Plain assignment; mAuthorId controls the author filter and the edit and delete
         * permission checks.
         */
        @JavascriptInterface
        public void setUserId(String uid) {
            mAuthorId = uid;
        }

        /**
         * Leaves notice mode and reloads the thread with from=notice; louzhuStatus still decides
         * whether the author filter applies.
         */
        @JavascriptInterface
        public void showmorereply() {
            ForumDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIsNotice = "0";
                    fromNotice = true;
                    ForumDetail.this.loadPosts();
                }
            });
        }

        /**
         * Opens the gift center with the lottery type, the same screen the lottery result dialog
         * opens.
         */
        @JavascriptInterface
        public void skipToChoujiang() {
            ForumDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ForumDetail.this.startActivity(new Intent(ForumDetail.this, ForumGiftCenter.class)
                            .putExtra("type", "\u62bd\u5956"));
                }
            });
        }

        /**
         * Opens another instance of this screen for the given tid; that instance's onCreate
         * replaces the static forumAct.
         */
        @JavascriptInterface
        public void skipToForumDetail(String tid) {
            ForumDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ForumDetail.this, ForumDetail.class);
                    intent.putExtra("tid", tid);
                    ForumDetail.this.startActivity(intent);
                }
            });
        }

        /**
         * Opens the info detail screen for the given id on the UI thread.
         */
        @JavascriptInterface
        public void skipToInfoDetail(String infoId) {
            ForumDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(ForumDetail.this, InfoDetail.class);
                    intent.putExtra("infoId", infoId);
                    ForumDetail.this.startActivity(intent);
                }
            });
        }

        /**
         * Opens the life-service screen directly from the calling thread.
         */
        @JavascriptInterface
        public void skipToLifeService() {
            ForumDetail.this.startActivity(new Intent(ForumDetail.this, LifeServiceAct.class));
        }
    }
}

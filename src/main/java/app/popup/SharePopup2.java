/*
 * Shows a slide-up share panel for QQ, WeChat and WeChat Moments, and after a successful share
 * asks the server to grant an extra lottery chance. toggle() and dismiss() animate the shadow
 * panel and the root layout in or out. The ready flag blocks re-entry and stays false for 300 ms
 * after each transition. A platform tap calls shareTo(), which checks the login and the installed
 * client, shows a loading indicator and hands a web-link share to the share SDK with
 * shareListener. On success the listener calls requestShareChance(), whose ShareChanceCallback
 * shows the server message, may reload the lottery page and clears the requesting flag.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.henley.shadowlayout.ShadowLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.ForumGiftCenter;
import com.selmevia.www.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.DimDialog;
import app.config2.ApiConstants;
import app.shop.GiftCenterView;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;
import callback.ResultCallback;

/**
 * 礼品中心的分享弹窗，分享成功后请求增加抽奖机会
 */
public class SharePopup2 extends PopupWindow implements
        View.OnClickListener {
    public BaseActivity activity;
    public View contentView;
    public ShadowLayout shadowView;
    public RelativeLayout rootLayout;
    public TextView cancelText;

    // 分享布局相关
    public RelativeLayout qqLayout, wechatLayout, wechatCircleLayout;

    public LinearLayout contentLayout;

    public PrefsStore psStore;
    public Md5Hasher encryptor;
    public DimDialog dialog;

    /**
     * Set while a share-chance request is in flight, so that repeated success callbacks send no
     * duplicate requests; ShareChanceCallback clears it again.
     */
    public boolean requesting;

    public String shareTitle = "", shareDescription = "", shareUrl = "", shareImageUrl = "";

    // 控制loading窗口指示的handler
    public Handler handler = new Handler() {
        // Any message, whatever its what value, hides the loading indicator; shareListener sends
        // an empty message on error or cancel so the dismissal runs on the looper of the thread
        // that built this popup.
        @Override
        public void handleMessage(Message msg) {
            if (activity instanceof BaseActivity) {
                activity.dismissLoading();
            }
        }
    };
    /**
     * requestShareChance compares this with "1" to choose the new-year endpoint; every other value
     * uses the default endpoint.
     */
    public String activityType = "0"; // "1" 代表是新年分享活动

    public SharePopup2(final BaseActivity act, final String title, final String desc, String url, String imgUrl, String activityType) {
        super(act);
        this.activity = act;
        // ready starts true so the first toggle() can show the popup.
        ready = true;
        this.psStore = new PrefsStore(act);
        this.encryptor = new Md5Hasher();
        this.shareTitle = title;
        this.shareDescription = desc;
        this.shareUrl = url;
        this.shareImageUrl = imgUrl;
        this.activityType = activityType;

        int mScreenHeight = 0, mScreenWidth = 0;
        LayoutInflater mLayoutInflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = mLayoutInflater.inflate(
                R.layout.popwindow_custom_share_giftcenter_new, null);
        mScreenHeight = act.getWindowManager().getDefaultDisplay().getHeight();
        mScreenWidth = act.getWindowManager().getDefaultDisplay().getWidth();

        // setting
        setContentView(contentView);// 设置副级视图
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置宽
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置高
        setFocusable(true);// 设置焦点
        setOutsideTouchable(true);
        setAnimationStyle(0);
        this.update();
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        shadowView = (ShadowLayout) contentView.findViewById(R.id.shadow_view);
        // Converts the 15 dp shadow radius to pixels for the current screen density.
        shadowView.setShadowRadius(DisplayUtils.dp2px(act, 15.0F));
        // onClick's default branch ignores taps on the shadow panel itself.
        shadowView.setOnClickListener(this);

        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
        rootLayout.setOnClickListener(this);
        cancelText = (TextView) contentView.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(this);

        // 分享
        qqLayout = (RelativeLayout) contentView.findViewById(R.id.rl_qq);
        qqLayout.setOnClickListener(this);
        wechatLayout = (RelativeLayout) contentView.findViewById(R.id.rl_wechat);
        wechatLayout.setOnClickListener(this);
        wechatCircleLayout = (RelativeLayout) contentView.findViewById(R.id.rl_wechat_circle);
        wechatCircleLayout.setOnClickListener(this);

        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_content);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void dismiss() {
        // While ready is false, a second dismiss or a toggle is ignored, so the slide-out cannot
        // be restarted halfway through.
        if (!ready) {
            return;
        }
        ready = false;
        Animation slideOutAnim = null;
        if (shadowView != null) {
            slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.out_from_top_home_post);
            // fillAfter keeps the panel at its slid-out position until the window is actually
            // removed, instead of snapping back for a frame.
            slideOutAnim.setFillAfter(true);
            shadowView.startAnimation(slideOutAnim);

            Animation alphaHide = AnimationUtils.loadAnimation(activity, R.anim.alpha_hide_share);
            rootLayout.startAnimation(alphaHide);
        }

        if (slideOutAnim != null) {
            try {
                // The window is removed only when the slide-out ends, by calling PopupWindow's own
                // dismiss through SharePopup2.super, because this class's dismiss() would only
                // start the animation again.
                slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (shadowView != null) {
                            shadowView.clearAnimation();
                            SharePopup2.super.dismiss();
                        }
                    }
                });
            } catch (Exception e) {
                // If the listener cannot be attached, the window is removed at once so the popup
                // does not stay on screen.
                SharePopup2.super.dismiss();
            }
        }
        // Example: with a cancel tap at t=0, ready turns false, any toggle before t=300 ms returns
        // at once, and after 300 ms taps work again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        }, 300);
    }

    public boolean ready = true;

    /**
     * The view argument is never read. The showing branch starts the slide-in and fade-in, then
     * shows the window full-size at the top of the decor view.
     */
    public void toggle(View view) {
        if (!this.isShowing()) {
            if (!ready) {
                return;
            }
            ready = false;
            Animation slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom_home_post);
            shadowView.startAnimation(slideInAnim);
            Animation alphaShow = AnimationUtils.loadAnimation(activity, R.anim.alpha_show_share);
            rootLayout.startAnimation(alphaShow);
            this.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                }
            }, 300);
        } else {
            dismiss();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Root and cancel taps both call toggle(); because the popup is showing, that leads to the
        // animated dismiss().
        switch (v.getId()) {
            case R.id.rl_root:
                toggle(rootLayout);
                break;
            case R.id.tv_cancel:
                toggle(rootLayout);
                break;
            case R.id.rl_qq:
                shareTo(SHARE_MEDIA.QQ);
                break;
            case R.id.rl_wechat:
                shareTo(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.rl_wechat_circle:
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            default:
                break;
        }
    }

    // 判断用户是否已登录
    public boolean isLoggedIn() {
        // Only an empty result from NetworkUtils.checkNetwork counts as logged out; any other
        // string counts as logged in.
        return !NetworkUtils.checkNetwork(activity).equals("");
    }

    // 提醒用户登录
    public void showLoginHint() {
        ToastUtil.remindLogin(activity);
    }

    /**
     * 执行分享奖励添加抽奖机会
     */
    public class ShareChanceCallback implements ResultCallback {
        /**
         * Each handler in this callback returns at once while ForumGiftCenter.instance is null.
         * Otherwise it hides the loading indicator and clears requesting, so that a later share
         * can ask again.
         */
        @Override
        public void handleErrorStr(String errorStr) {
            if (ForumGiftCenter.instance == null) {
                return;
            }
            activity.showToast(errorStr);
            activity.dismissLoading();
            requesting = false;
        }

        @Override
        public void handleOkResult(JSONObject result) {
            if (ForumGiftCenter.instance == null) {
                return;
            }
            try {
                // getString throws when "str" or "refresh" is missing. The catch then skips the
                // toast and the reload, but still reaches dismissLoading below.
                String message = result.getString("str");
                String refresh = result.getString("refresh");
                // Only a refresh value of "1" reloads the lottery fragment's "抽奖" page, and only
                // if the gift center and its fragment exist.
                if (AppUtils.isNotBlank(refresh) && refresh.equals("1")) {
                    ForumGiftCenter giftCenter = ForumGiftCenter.instance;
                    if (giftCenter != null) {
                        GiftCenterView v = giftCenter.lotteryFragment;
                        if (v != null) {
                            v.loadPage("抽奖");
                        }
                    }
                }
                activity.showToast(message);
            } catch (JSONException e) {
            }
            activity.dismissLoading();
            requesting = false;
        }

        @Override
        public void handleTimeOut() {
            if (ForumGiftCenter.instance == null) {
                return;
            }
            activity.dismissLoading();
            requesting = false;
        }

        @Override
        public void handleUnknowResult(String result) {
            if (ForumGiftCenter.instance == null) {
                return;
            }
            activity.dismissLoading();
            requesting = false;
        }
    }

    /**
     * 分享后奖励一次抽奖机会
     */
    public final void requestShareChance() {
        // Both guards return before the loading indicator is shown, so an early return has nothing
        // to undo.
        if (requesting) {
            return;
        }
        if (!isLoggedIn()) {
            return;
        }
        requesting = true;
        activity.showLoading2("请稍后...");
        String uid = psStore.getString("uid");
        // The request key is made by hashing the stored uid joined with a fixed suffix, and the
        // server receives both uid and key.
        String key = encryptor.md5(uid + "YOUR_KEY_SALT", 32);
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("uid", uid);
        paramMap.put("key", key);
        if (activityType.equals("1")) {
            paramMap.put("controlAction", "forum/share_newyear_addchance");
        } else {
            paramMap.put("controlAction", "forum/share_addchance");
        }
        // The request is posted with 15000 as its timeout value; the callback reports the reply on
        // success, error, timeout or an unknown result.
        HttpHelper.postDefault(activity, paramMap, 15000, new ShareChanceCallback());
    }

    /**
     * 分享监听
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {// 分享成功之后的回调
            // Success is the only path that asks for a lottery chance; the callback of that
            // request hides the "分享中..." indicator that shareTo showed.
            requestShareChance();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {// 是分享失败之后的回调
            ToastUtil.show(activity, "分享失败啦");
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {// 是分享取消之后的回调
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {// 是分享开始之后的回调
        }
    };

    /**
     * 第三方分享
     */
    public final void shareTo(SHARE_MEDIA platform) {
        // A user who is not logged in gets a login hint, and the popup stays open.
        if (!isLoggedIn()) {
            showLoginHint();
            return;
        } else {
            // Both WeChat targets check for the WeChat client, since Moments is shared through the
            // same app. A missing client closes the popup.
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) { // 微信
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                    ToastUtil.show(activity, "请安装微信客户端");
                    dismiss();
                    return;
                }
            } else if (platform == SHARE_MEDIA.QQ) {// qq
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                    ToastUtil.show(activity, "请安装QQ客户端");
                    dismiss();
                    return;
                }
            }
            if (activity instanceof com.selmevia.www.BaseActivity) {
                ((com.selmevia.www.BaseActivity) activity).showLoading2("分享中...");
            }
            UMImage image;
            // An empty image URL falls back to the app icon as the share thumbnail.
            if (!shareImageUrl.equals("")) {
                image = new UMImage(activity, shareImageUrl); // 分享图标
            } else {
                image = new UMImage(activity, ApiConstants.appIconPath); // 分享图标
            }
            ShareAction shareAction = new ShareAction(activity).withMedia(image);
            UMWeb web = new UMWeb(shareUrl);
            web.setThumb(image);
            // SMS and email get plain text, while every other platform gets a web card with title
            // and description; the three platforms passed from onClick all take that last branch.
            if (platform == SHARE_MEDIA.SMS) {
                shareAction.setPlatform(platform).setCallback(shareListener)
                        .withText(shareTitle + " " + shareUrl).withMedia(image).share();
            } else if (platform == SHARE_MEDIA.EMAIL) {
                shareAction.setPlatform(platform).setCallback(shareListener)
                        .withText("网址：" + shareUrl + "<br /><br />"
                                + shareDescription).withMedia(image).share();
            } else {
                web.setTitle(shareTitle);
                web.setDescription(shareDescription);
                shareAction.setPlatform(platform).setCallback(shareListener)
                        .withMedia(web).share();
            }
            // The popup closes right after the share is handed off; the share result arrives later
            // through shareListener.
            dismiss();
        }
    }

}

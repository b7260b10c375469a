/*
 * Implements an article's share-and-actions sheet: sharing to QQ, WeChat, WeChat Moments and other
 * umeng platforms, copying the link, favoriting, reporting, blocking and opening a text size
 * popup. Opening and closing are animated on the shadow card and the backdrop. The shared idle
 * flag is cleared when either animation starts and set again 300 ms later, so show and dismiss
 * ignore calls made during a transition. shareTo builds a umeng ShareAction for each platform, and
 * shareListener reports success to an InfoDetail host with a platform tag. Several actions cast
 * the activity to InfoDetail or BaseActivity.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config2.ApiConstants;
import app.dialog.ConfirmDialog;
import app.dialog.DimDialog;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;

import com.henley.shadowlayout.ShadowLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.InfoDetail;
import com.selmevia.www.R;

public class SharePopup3 extends PopupWindow implements View.OnClickListener {

    public Activity activity;
    public ShadowLayout shadowView;

    public String shareTitle = "";  // 分享标题
    public String shareDescription = ""; // 分享描述
    public String shareUrl = "";
    public String shareImageUrl = "";
    public DimDialog dialog;
    /**
     * Any message hides the loading dialog, but only when the host is a BaseActivity; the share
     * callbacks use it to end the "分享中..." state.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).dismissLoading();
            }
        }
    };

    public boolean pending = false;

    public RelativeLayout rootLayout,qqLayout,weixinLayout,wechatCircleLayout,copyLinkLayout,reportLayout,favoriteLayout,textSizeLayout,blockLayout;
    public TextView cancelView;
    public LinearLayout contentLayout;
    public ImageView reportImage,favoriteImage;
    public View contentView;
    /**
     * newsId is kept for the block action. shareImageUrl must be non-null, because shareTo calls
     * equals on it.
     */
    public SharePopup3(Activity context, String shareTitle, String shareDescription, String shareUrl, String shareImageUrl, String newsId){
        super(context);
        this.newsId = newsId;

        activity = context;
        idle = true;
        this.shareTitle = shareTitle;
        this.shareDescription = shareDescription;
        this.shareUrl = shareUrl;
        this.shareImageUrl = shareImageUrl;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = mInflater.inflate(R.layout.popwindow_custom_share_info_detail, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.setAnimationStyle(0);
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        shadowView = (ShadowLayout)contentView.findViewById(R.id.shadow_view);
        // The shadow radius is given in dp and converted with the activity's display metrics, so
        // it looks the same size across screen densities.
        shadowView.setShadowRadius(DisplayUtils.dpToPx(activity,15.0F));
        // The card's listener has no case in onClick, so taps on the card are consumed there and
        // do not reach rl_root, which would close the sheet.
        shadowView.setOnClickListener(this);

        rootLayout = (RelativeLayout)contentView.findViewById(R.id.rl_root);
        rootLayout.setOnClickListener(this);

        // 取消
        cancelView = (TextView)contentView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        // qq
        qqLayout = (RelativeLayout)contentView.findViewById(R.id.rl1);
        qqLayout.setOnClickListener(this);

        // 微信
        weixinLayout = (RelativeLayout)contentView.findViewById(R.id.rl2);
        weixinLayout.setOnClickListener(this);

        // 复制链接
        copyLinkLayout = (RelativeLayout)contentView.findViewById(R.id.rl4);
        copyLinkLayout.setOnClickListener(this);


        wechatCircleLayout = (RelativeLayout)contentView.findViewById(R.id.rl_wechat_circle);
        wechatCircleLayout.setOnClickListener(this);

        favoriteLayout = (RelativeLayout)contentView.findViewById(R.id.rl_shoucang);
        favoriteLayout.setOnClickListener(this);
        favoriteImage = (ImageView)contentView.findViewById(R.id.img_shoucang);

        textSizeLayout = (RelativeLayout)contentView.findViewById(R.id.rl_text_size);
        textSizeLayout.setOnClickListener(this);

        reportLayout = (RelativeLayout)contentView.findViewById(R.id.rl_jubao);
        reportLayout.setOnClickListener(this);
        reportImage = (ImageView)contentView.findViewById(R.id.img_jubao);

        blockLayout = (RelativeLayout)contentView.findViewById(R.id.rl_pingbi);
        blockLayout.setOnClickListener(this);

        contentLayout = (LinearLayout)contentView.findViewById(R.id.ll_content);

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * onResult skips the toast for SMS and email, and tags the platform for an InfoDetail host:
     * for example WEIXIN_CIRCLE becomes "weixinPYQ", and any platform not listed is reported as an
     * empty string. All three outcomes post to handler to hide the loading dialog.
     */
    public UMShareListener shareListener = new UMShareListener() {
        //分享开始的回调
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
        //分享成功的回调
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if(platform!=SHARE_MEDIA.SMS&&platform!=SHARE_MEDIA.EMAIL){
                ToastUtil.showToast(activity, "分享成功啦");
            }


            if(activity instanceof InfoDetail) {
                String platformStr = "";
                if(platform == SHARE_MEDIA.QQ) {
                    platformStr = "qq";
                }else if(platform == SHARE_MEDIA.WEIXIN) {
                    platformStr = "weixin";
                }else if(platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    platformStr = "weixinPYQ";
                }else if(platform == SHARE_MEDIA.EMAIL) {
                    platformStr = "email";
                }else if(platform == SHARE_MEDIA.SMS) {
                    platformStr = "msg";
                }

                ((InfoDetail) activity).onShareSuccess(platformStr);
            }


            handler.sendEmptyMessage(0);

        }
        //分享失败的回调
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showToast(activity, "分享失败啦");

            handler.sendEmptyMessage(0);
        }
        //分享取消的回调
        @Override
        public void onCancel(SHARE_MEDIA platform) {

            handler.sendEmptyMessage(0);
        }
    };



    /**
     * Only acts while idle, so a second dismiss during an animation is ignored. The exit animation
     * keeps the card at its end position through setFillAfter. The real window dismissal happens
     * in onAnimationEnd, or at once if attaching the listener throws.
     */
    @Override
    public void dismiss() {
        if(idle) {
            idle = false;
            Animation animation = null;
            if(shadowView != null) {
                animation = AnimationUtils.loadAnimation(activity,R.anim.out_from_top_home_post);
                animation.setFillAfter(true);// 设置动画后该控件停在结束位置上
                shadowView.startAnimation(animation);


                // The backdrop fades out alongside the card sliding away, so both finish before
                // the window is removed.
                Animation alpha = AnimationUtils.loadAnimation(activity,R.anim.alpha_hide_share);
                rootLayout.startAnimation(alpha);
            }

            if(animation != null) {
                try {
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (shadowView != null) {
                                shadowView.clearAnimation();
                                SharePopup3.super.dismiss();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                }catch(Exception e){
                    SharePopup3.super.dismiss();
                }
            }

            // idle is restored 300 ms later whether or not the window has closed; calls to show or
            // dismiss within that time do nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    idle = true;
                }
            },300);
        }
    }


    // 分享3
    public final void shareTo(SHARE_MEDIA platform) {
        if(!isLoggedIn()) {
            showLoginRequired();
            return ;
        }

        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            boolean result = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
            if (result == false) {
                ToastUtil.showToast(activity, "请安装微信客户端");
                dismiss();
                return;
            }
        }else if (platform == SHARE_MEDIA.QQ) {
            boolean result = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ);
            if (result == false) {
                ToastUtil.showToast(activity, "请安装QQ客户端");
                dismiss();
                return;
            }
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading2("分享中...");
        }


        UMImage image;
        // An empty shareImageUrl falls back to the app icon path from ApiConstants, so every share
        // has a thumbnail.
        if (!shareImageUrl.equals("")) {
            image = new UMImage(activity,shareImageUrl);
        }else {
            image = new UMImage(activity,ApiConstants.appIconPath);
        }



        UMWeb web = new UMWeb(shareUrl);
        web.setThumb(image);  //缩略图


        ShareAction action = new ShareAction(activity);

        // SMS sends the title and URL joined by a space as plain text; the image is attached only
        // on Android 10 (API level Q) and below.
        if (platform == SHARE_MEDIA.SMS) {
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
                action.withMedia(image);
            }

            action
                    .setPlatform(platform)
                    .setCallback(shareListener)
                    .withText(shareTitle + " " + shareUrl)
                    .share();
        }else if (platform == SHARE_MEDIA.EMAIL) {
            // The email body is HTML, in the form "网址：" followed by the URL, two <br /> breaks and
            // then the description, with the thumbnail attached.
            action
                    .setPlatform(platform)
                    .setCallback(shareListener)
                    .withText("网址：" + shareUrl + "<br /><br />" + shareDescription)
                    .withMedia(image)
                    .share();
        }else {
            // Other platforms share a web card built from the URL, title, description and
            // thumbnail; the image is passed to withMedia before the card.
            action.withMedia(image);

            web.setTitle(shareTitle);
            web.setDescription(shareDescription);


            action
                    .setPlatform(platform)
                    .setCallback(shareListener)
                    .withMedia(web)
                    .share();
        }

        // The sheet closes right after the share is started; results arrive later through
        // shareListener.
        dismiss();
    }
    /**
     * Swaps the report icon between its yes and no drawables; it relies on reportImage, which the
     * constructor sets.
     */
    public void setReported(boolean reported){
        if(reported){
            reportImage.setBackgroundResource(R.drawable.news_detail_jubao_yes);
        }else{
            reportImage.setBackgroundResource(R.drawable.news_detail_jubao_no);
        }
    }
    /**
     * Same pattern as setReported for the favorite icon; the favorite click leaves the sheet open,
     * so the host can update the icon while the sheet is visible.
     */
    public void setFavorited(boolean favorited){
        if(favorited){
            favoriteImage.setBackgroundResource(R.drawable.news_detail_shoucang_yes);
        }else{
            favoriteImage.setBackgroundResource(R.drawable.news_detail_shoucang_no);
        }
    }
    /**
     * Shared by show and dismiss as the transition lock described above; it starts true so the
     * first show can run.
     */
    public boolean idle = true;
    public String newsId = "";

    /**
     * The argument is not read. When the sheet is already showing, this call closes it. When it is
     * hidden and not idle, the call is ignored. Both enter animations start before showAtLocation,
     * so they play as the window appears.
     */
    public void show(View contentView2){
        if(!isShowing()) {
            if(idle) {
                idle = false;

                Animation animation = AnimationUtils.loadAnimation(activity,R.anim.in_from_bottom_home_post);
                shadowView.startAnimation(animation);

                Animation alpha = AnimationUtils.loadAnimation(activity,R.anim.alpha_show_share);
                rootLayout.startAnimation(alpha);

                showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        idle = true;
                    }
                },300);
            }

        }else{
            dismiss();
        }
    }



    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel: {
                dismiss();
            }
            break;

            case R.id.rl1: {
                shareTo(SHARE_MEDIA.QQ);

            }
            break;

            case R.id.rl2: {
                shareTo(SHARE_MEDIA.WEIXIN);
            }
            break;


            case R.id.rl3: {
                shareTo(SHARE_MEDIA.EMAIL);
            }
            break;

            // The sheet is closed first, then the URL goes to the text clipboard. The toast cast
            // requires a BaseActivity host, and an InfoDetail host also logs the action as
            // "copylink".
            case R.id.rl4: {
                dismiss();

                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(shareUrl);
                ((BaseActivity) activity).showToast("复制成功，可以发给你的好友了");

                if(activity instanceof InfoDetail) {
                    ((InfoDetail) activity).onShareSuccess("copylink");
                }

            }
            break;


            case R.id.rl_wechat_circle: {
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
            break;

            // The return leaves onClick without closing the sheet; on success the host toggles the
            // favorite and the sheet stays open.
            case R.id.rl_shoucang: {
                if(!isLoggedIn()){
                    showLoginRequired();
                    return;
                }
                ((InfoDetail)activity).toggleCollect();
            }
            break;

            // Requires an InfoDetail host; the sheet closes only after the report call has been
            // made.
            case R.id.rl_jubao: {
                if(!isLoggedIn()){
                    showLoginRequired();
                    return;
                }
                ((InfoDetail)activity).report();

                dismiss();
            }
            break;

            // The sheet closes before the confirm dialog is set up. Only the positive button calls
            // AppUtils.blockContent with the "pingbi_news" type and this article's newsId; the
            // negative button just closes the dialog.
            case R.id.rl_pingbi: {
                dismiss();

                final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                confirmDialog.setMessage("是否需要永久屏蔽该内容？");
                confirmDialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();

                        AppUtils.blockContent(activity, "pingbi_news", newsId);
                    }
                });

            }
            break;

            // The text size popup is opened before this sheet starts its exit animation, with
            // contentLayout passed to its toggle.
            case R.id.rl_text_size: {
                new TextSizePopup(activity).toggle(contentLayout);

                dismiss();
            }
            break;

            case R.id.rl_root: {
                dismiss();
            }
            break;

            default:
                break;
        }
    }


    /**
     * Returns true when NetworkUtils.checkNetwork gives back a non-empty string; this is the only
     * test used before the share, favorite and report actions.
     */
    public boolean isLoggedIn() {

        return !NetworkUtils.checkNetwork(activity).equals("");
    }
    public void showLoginRequired() {

        ToastUtil.promptLogin(activity);
    }
}

/*
 * Shows a full-screen share panel whose grid lists the share targets named in a '#'-separated type
 * string, with a slide-in panel and a fade on the backdrop. Each target tap goes through shareVia,
 * which checks connectivity and, for two targets, client installation, shows a loading indicator,
 * builds the share content, starts the share and closes the panel. The shared listener then
 * reports success to the page in the given web view through a javascript share_success call, built
 * from an MD5 key of the stored uid, the stored session id and the share id, and closes the
 * loading indicator. The canToggle flag is shared by toggleShow and dismiss so that one show or
 * hide animation cannot start while another is still running; the copy-link target copies the URL
 * instead of sharing and reports to the page itself.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.selmevia.www.R;
import com.view.MyGridView;
import com.view.x5WebView.X5WebView;

import app.config2.ApiConstants;
import app.dialog.DimDialog;
import app.dialog.ShareSuccessDialog;
import callback.ResultCallback;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SharePopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private View contentView;
    private RelativeLayout rootLayout;
    private TextView cancelView;
    private X5WebView webView;

    private LinearLayout container;

    public DimDialog dimDialog;
    private String shareTitle = "";
    private String shareContent = "";
    private String shareUrl = "";
    private String shareId;
    private String imageUrl = "";

    private PrefsStore prefs;

    private Md5Hasher encoder;

    private MyGridView shareGrid;

    /**
     * Any message closes the loading indicator shown by shareVia, but only when the activity is a
     * BaseActivity; the share listener posts here from each of its result, error and cancel
     * callbacks. The no-argument Handler is bound to the looper of the thread that builds the
     * popup.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (activity instanceof BaseActivity)
                ((BaseActivity) activity).dismissLoading();
        }
    };
    /**
     * The type names after the email tokens have been stripped, still joined by '#';
     * setupShareTypes splits this into the grid items.
     */
    private String shareTypes = "";
    private ShadowLayout shadowView;

    /**
     * Cleared when a show or hide animation starts and set back 300 ms later. While it is false,
     * both toggleShow and dismiss ignore calls, so a call inside that window has no effect.
     */
    private boolean canToggle = true;
    
    /**
     * ST must not be null, because contains is called on it directly. imageUrl must not be null
     * either, because shareVia calls equals on it.
     */
    public SharePopup(final Activity activity, String shareTitle, String shareContent, String shareUrl, String imageUrl, String ST, String shareId, final X5WebView webView) {

        super(activity);
        this.activity = activity;
        canToggle = true;

        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareUrl = shareUrl;
        this.imageUrl = imageUrl;

        // 把ST类型从email#或#email里摘出来
        String tempST = ST;
        // Strips the email entry together with the separator next to it. For example
        // "qq#email#weixin" loses "email#" and becomes "qq#weixin", and "weixin#email" loses
        // "#email" and becomes "weixin". A string that is only "email" matches neither pattern and
        // keeps its single entry.
        if (tempST.contains("email#"))
            tempST = tempST.replace("email#", "");
        if (tempST.contains("#email"))
            tempST = tempST.replace("#email", "");
        shareTypes = tempST;
        this.shareId = shareId;
        this.webView = webView;
        prefs = new PrefsStore(activity);
        encoder = new Md5Hasher();


        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popwindow_custom_share_huodong_new, null);
        int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // The window animation is turned off because toggleShow and dismiss animate the panel and
        // the backdrop views themselves.
        this.setAnimationStyle(0);
        this.update();
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0x0000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 初始化视图
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
        rootLayout.setOnClickListener(this);
        cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        shadowView = (ShadowLayout)contentView.findViewById(R.id.shadow_view);
        shadowView.setShadowRadius(DisplayUtils.dpToPx(activity,15.0F));
        // The panel consumes its own taps so they do not fall through to rl_root, which would
        // close the popup; shadow_view has no case in onClick and lands in the default branch.
        shadowView.setOnClickListener(this);
        shareGrid = (MyGridView)contentView.findViewById(R.id.gridview_share_type);
        setupShareTypes();

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


    }

    /**
     * Hides the panel with a slide-out and a backdrop fade, and removes the window only in
     * onAnimationEnd, so the popup stays visible until the slide finishes. If canToggle is false,
     * because a show or hide started under 300 ms ago, the call is dropped and the popup stays
     * open.
     */
    @Override
    public void dismiss() {
        if (canToggle) {
            canToggle = false;
            //这里要做收起的动画

            Animation hideAnimation =null;
            if(shadowView!=null){
                hideAnimation = AnimationUtils.loadAnimation(activity,R.anim.out_from_top_home_post);
                // Fill-after keeps the panel at its slid-out end position until the window is
                // removed, so it does not jump back before the popup closes.
                hideAnimation.setFillAfter(true);
                shadowView.startAnimation(hideAnimation);

                Animation rlAlphaAni = AnimationUtils.loadAnimation(activity,R.anim.alpha_hide_share);
                rootLayout.startAnimation(rlAlphaAni);
            }

            if(hideAnimation!=null){
                try{
                    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if(shadowView!=null){
                                shadowView.clearAnimation();
                                SharePopup.super.dismiss();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }catch (Exception e){
                    // If the listener cannot be attached, the window is removed at once without
                    // waiting for the animation.
                    SharePopup.super.dismiss();
                }
            }

            // This Handler is created on the calling thread, which is expected to have a looper;
            // the gate reopens 300 ms after the hide starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canToggle = true;
                }
            },300);
        }
    }

    /**
     * These fixed ids map straight to share targets, while grid items use the adapter's own
     * listener; both routes end in shareVia, except copy link, which is handled inline.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_root:
                toggleShow(rootLayout);
                break;
            case R.id.rl1:
                shareVia(SHARE_MEDIA.QQ);
                break;
            case R.id.rl2:
                shareVia(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.rl_wechat_circle:
                shareVia(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.rl3:
                shareVia(SHARE_MEDIA.EMAIL);
                break;
            case R.id.rl4:
                // Copying the link skips the connectivity check in shareVia and only hides the
                // panel, copies shareUrl as plain text and shows a toast.
                toggleShow(rootLayout);
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(shareUrl);
                ((BaseActivity) activity).showToast("复制成功，可以发给你的好友了");
                break;
            case R.id.rl5:
                shareVia(SHARE_MEDIA.SMS);

                break;
            case R.id.tv_cancel:
                toggleShow(rootLayout);
                break;

            default:
                break;
        }
    }

    /**
     * The grid stays hidden unless the type string has entries. "qq#weixin" splits into two items,
     * and "qq#" into one because split drops trailing empty strings. "#" alone yields an empty
     * array, so the grid stays hidden. "qq##weixin" yields an empty middle entry that shows no
     * icon or title and does nothing when tapped.
     */
    private void setupShareTypes() {
        shareGrid.setVisibility(View.GONE);
        if (AppUtils.isNotBlank(shareTypes)) {
            final String[] types = shareTypes.split("#");
            if (types != null&&types.length>0) {
                shareGrid.setVisibility(View.VISIBLE);
                ShareTypeAdapter ShareTypeAdapter = new ShareTypeAdapter(activity, types);
                shareGrid.setAdapter(ShareTypeAdapter);
            }

        }
    }



    /**
     * Turns each type name into a grid cell with an icon and a label. The six known names are qq,
     * weixin, weixinPYQ, email, msg and copylink.
     */
    public class ShareTypeAdapter extends BaseAdapter {
        private Context context;
        private String[] types;


        public ShareTypeAdapter(Context context, String[] types) {
            this.context = context;
            this.types = types;
        }

        @Override
        public Object getItem(int position) {
            return types[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused. For a type outside the six known names the icon and title
            // are not set, so a recycled view keeps whatever it showed before.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.huodong_share_type_item, null);
            }

            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            final String type = types[position];

            if (type.equals("qq")) {
                img.setBackgroundResource(R.drawable.news_detail_qq_icon);
                tv_title.setText("QQ");
            } else if (type.equals("weixin")) {
                img.setBackgroundResource(R.drawable.news_detail_wechat_icon);
                tv_title.setText("微信");
            } else if (type.equals("weixinPYQ")) {
                img.setBackgroundResource(R.drawable.news_detail_wechat_circle_icon);
                tv_title.setText("朋友圈");
            } else if (type.equals("email")) {
                img.setBackgroundResource(R.drawable.umeng_socialize_gmail_on);
                tv_title.setText("邮件");
            } else if (type.equals("msg")) {
                img.setBackgroundResource(R.drawable.news_detail_msg_detail);
                tv_title.setText("短信");
            } else if (type.equals("copylink")) {
                img.setBackgroundResource(R.drawable.news_detail_copy_icon);
                tv_title.setText("链接");
            }

            // A new listener is set on every bind so the closure captures this position's type,
            // even when the view was recycled from another position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type.equals("qq")) {
                        shareVia(SHARE_MEDIA.QQ);
                    } else if (type.equals("weixin")) {
                        shareVia(SHARE_MEDIA.WEIXIN);
                    } else if (type.equals("weixinPYQ")) {
                        shareVia(SHARE_MEDIA.WEIXIN_CIRCLE);
                    } else if (type.equals("email")) {
                        shareVia(SHARE_MEDIA.EMAIL);
                    } else if (type.equals("msg")) {
                        shareVia(SHARE_MEDIA.SMS);
                    } else if (type.equals("copylink")) {
                        // Copy link has no share callback, so after copying it reports success to
                        // the page here, using the same key, session and share id that onResult
                        // uses.
                        toggleShow(rootLayout);
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(shareUrl);
                        ((BaseActivity) context).showToast("复制成功，可以发给你的好友了");

                        // 尝试给后台发出一个分享成功
                        if (webView != null) {
                            String uid = prefs.get("uid");
                            if (AppUtils.isNotBlank(uid)) {
                                // The key is the 32-character MD5 of the uid with a fixed suffix
                                // appended; nothing is sent when the uid is blank or when there is
                                // no web view.
                                String key = encoder.md5(uid + "SALT_PLACEHOLDER", 32);
                                String sessionid = prefs.get("userSessionID");
                                webView.loadUrl("javascript:share_success('copylink'," + toJsString(key) + "," + toJsString(sessionid) + "," + toJsString(shareId) + ")");
                            }
                        }
                    }
                }
            });

            return convertView;
        }

        @Override
        public int getCount() {
            return types.length;
        }


    }

    /**
     * Steps run in this order: connectivity gate, client check, loading indicator, content, share,
     * dismiss. The circle target checks for the same client as the WEIXIN target. A failed check
     * shows a toast and closes the panel without showing the loading indicator.
     */
    private void shareVia(SHARE_MEDIA media){
        if (!isLoggedIn()) {
            showLoginPrompt();
            return;
        }

        if (media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                ToastUtil.show(activity, "请安装微信客户端");
                dismiss();
                return;
            }
        } else if (media == SHARE_MEDIA.QQ) {
            if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                ToastUtil.show(activity, "请安装QQ客户端");
                dismiss();
                return;
            }
        }

        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showLoading2("分享中...");
        // The share image falls back to the app icon path when imageUrl is the empty string.
        UMImage image;
        if (!imageUrl.equals(""))
            image = new UMImage(activity, imageUrl);
        else
            image = new UMImage(activity, ApiConstants.appIconPath);

        image.compressStyle = UMImage.CompressStyle.QUALITY;
        ShareAction shareAction = new ShareAction(activity);
        // With a title, the share is a link or text share; without one, it is a plain image share.
        if (AppUtils.isNotBlank(shareTitle)) {
            UMWeb web = new UMWeb(shareUrl);
            web.setThumb(image);

            // 这里分开处理短信与邮件分享
            if (media == SHARE_MEDIA.SMS) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    shareAction.withMedia(image);
                }
                shareAction.setPlatform(media).setCallback(shareListener).withText(shareTitle + " " + shareUrl).share();
            } else {
                if (media == SHARE_MEDIA.EMAIL) {
                    // The email body uses HTML line breaks, so the URL line is followed by a blank
                    // line and then the content text.
                    shareAction.setPlatform(media).setCallback(shareListener).withText("网址：" + shareUrl + "<br /><br />" + shareContent).withMedia(image).share();
                } else {
                    // Other targets get a web link card that carries the title, the description
                    // and the image as its thumbnail.
                    shareAction.withMedia(image);
                    web.setTitle(shareTitle);
                    web.setDescription(shareContent);
                    shareAction.setPlatform(media).setCallback(shareListener).withMedia(web).share();
                }
            }
        } else {
            // Without a title only the image is shared, with a thumbnail taken from the same
            // source as the image.
            shareAction.withMedia(image);
            if (!imageUrl.equals(""))
                image.setThumb(new UMImage(activity, imageUrl));
            else
                image.setThumb(new UMImage(activity, ApiConstants.appIconPath));
            shareAction.setPlatform(media).setCallback(shareListener).share();
        }

        // 第一时间dismiss
        dismiss();
    }

    private static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    /**
     * Returns false only when NetworkUtils.checkNetwork gives an empty string, and true for any
     * other value.
     */
    public boolean isLoggedIn() {
        boolean loggedIn = true;

        String sessionId = NetworkUtils.checkNetwork(activity);
        if (sessionId.equals("")) {
            loggedIn = false;
        }
        return loggedIn;
    }

    public void showLoginPrompt() {
        ToastUtil.showNoNetworkTip(activity);
    }

    /**
     * Every terminal callback posts to refreshHandler, so the loading indicator from shareVia
     * closes on success, on error and on cancel alike.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // 传递给后台操作
            if (webView != null) {
                String uid = prefs.get("uid");
                if (AppUtils.isNotBlank(uid)) {
                    String key = encoder.md5(uid + "SALT_PLACEHOLDER", 32);
                    String sessionid = prefs.get("userSessionID");
                    // Maps the platform back to the type names the grid uses; a platform outside
                    // these five gives an empty type. The result is always one of these fixed
                    // literals, so it is inserted without escaping.
                    String shareType = platform==SHARE_MEDIA.QQ?"qq":platform==SHARE_MEDIA.WEIXIN?"weixin":
                            platform==SHARE_MEDIA.WEIXIN_CIRCLE?"weixinPYQ":platform==SHARE_MEDIA.EMAIL?"email":
                                    platform==SHARE_MEDIA.SMS?"msg":"";
                    webView.loadUrl("javascript:share_success('"+shareType+"'," + toJsString(key) + "," + toJsString(sessionid) + "," + toJsString(shareId) + ")");
                }
            }

            // The success toast is shown for every platform except SMS and email.
            if(!(platform==SHARE_MEDIA.SMS||platform==SHARE_MEDIA.EMAIL)){
                ToastUtil.show(activity, "分享成功啦");
            }

            refreshHandler.sendEmptyMessage(0);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.show(activity, "分享失败啦");
            refreshHandler.sendEmptyMessage(0);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            refreshHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Shows the panel with a slide-in from the bottom and a backdrop fade. The animations are
     * started before showAtLocation and run once the views draw in the new window. A show
     * requested while canToggle is false is dropped; when the popup is already showing, the call
     * goes to the gated dismiss instead.
     */
    public void toggleShow(View parent) {
        if (!this.isShowing()) {

            if (canToggle) {
                canToggle = false;
                // 这里做弹出的动画
                Animation rightInAni = AnimationUtils.loadAnimation(activity,R.anim.in_from_bottom_home_post);
                shadowView.startAnimation(rightInAni);
                Animation rlAlphaAni = AnimationUtils.loadAnimation(activity,R.anim.alpha_show_share);
                rootLayout.startAnimation(rlAlphaAni);

                showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canToggle = true;
                    }
                },300);
            }

        } else {
            this.dismiss();
        }
    }

    /**
     * Posts the session id, the key and the share types to the public/share action with a
     * 15-second timeout, and only when a uid is stored.
     */
    private void loadShareInfo() {
        String uid = prefs.get("uid");
        if (AppUtils.isNotBlank(uid)) {
            String key = encoder.md5(uid + "SALT_PLACEHOLDER", 32);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sessionid", prefs.get("userSessionID"));
            params.put("key", key);
            params.put("type", shareTypes);
            params.put("controlAction", "public/share");
            HttpHelper.postDefault(activity, params, 15000, new ResultCallback() {

                @Override
                public void handleUnknowResult(String unknownStr) {

                }

                @Override
                public void handleErrorStr(String errorStr) {
                    // A forceloginauto error clears the stored session, triggers an automatic
                    // login, and repeats this request when the login handler receives what == 2.
                    if (errorStr.equals("forceloginauto")) {
                        prefs.put("userSessionID", "");
                        AppUtils.autoLogin(activity, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (msg.what == 2) {
                                    // 重新登录后再次请求
                                    loadShareInfo();
                                }
                            }
                        });

                    }
                }

                @Override
                public void handleOkResult(JSONObject json) {

                    try {
                        // getString throws when "str" is missing; the catch below only prints the
                        // error, so no dialog is built in that case.
                        String message = json.getString("str");
                        if (AppUtils.isNotBlank(message)) {

                                    new ShareSuccessDialog(activity,message);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void handleTimeOut() {

                }
            });
        }
    }
}

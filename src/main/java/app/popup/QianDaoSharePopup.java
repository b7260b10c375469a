/*
 * Implements the sign-in page's share sheet with WeChat and WeChat Moments targets. Choosing a
 * target passes the login test and the WeChat install check, then asks a QianDaoAct host to fetch
 * the share content for that platform, and the popup closes. shareListener is the umeng callback:
 * success calls addShareChance, which posts the uid and an MD5 key to a forum action chosen by
 * shareType. AddChanceCallback shows the server message, may reload the lottery page of
 * ForumGiftCenter, and clears the loading indicator. Share errors and cancels post to handler,
 * which hides the loading indicator on the looper of the thread that created the popup.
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

import app.dialog.DimDialog;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.ForumGiftCenter;
import com.selmevia.www.QianDaoAct;
import com.selmevia.www.R;

import java.util.HashMap;

import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class QianDaoSharePopup extends PopupWindow implements View.OnClickListener {

    public BaseActivity activity;
    public PrefsStore userPrefs;
    public Md5Hasher signer;

    public View contentView;
    public String title = "";  // 分享标题
    public String description = ""; // 分享描述
    public String url = "";
    public String imageUrl = "";
    public DimDialog dialog;
    /**
     * Any message, whatever its what value, hides the host's loading indicator; posting through
     * the handler moves that work onto the looper this popup was created on.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if (activity instanceof BaseActivity) {
                activity.dismissLoading();
            }
        }
    };

    //分享类型， 1：新年， 0：其他
    public String shareType = "0";
    /**
     * addShareChance returns at once while this is true; every AddChanceCallback outcome that gets
     * past the ForumGiftCenter check sets it back to false.
     */
    public boolean requesting;
    public RelativeLayout rootLayout,weixinLayout,wechatCircleLayout;
    public TextView cancelView;
    public LinearLayout contentLayout;
    /**
     * Only the activity is passed in; title, description, url, imageUrl and shareType keep their
     * initializer values, empty strings and "0".
     */
    public QianDaoSharePopup(BaseActivity activity){
        super(activity);
        this.activity = activity;
        userPrefs = new PrefsStore(activity);
        this.signer = new Md5Hasher();
        this.title = title;
        this.description = description;
        this.url = url;
        this.imageUrl = imageUrl;
        this.shareType = shareType;

        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = mInflater.inflate(R.layout.popwindow_custom_share_qiandao, null);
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
        // 刷新状态
        this.setAnimationStyle(0);
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        rootLayout = (RelativeLayout)contentView.findViewById(R.id.rl_root);
        rootLayout.setOnClickListener(this);

        // 取消
        cancelView = (TextView)contentView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        // 微信
        weixinLayout = (RelativeLayout)contentView.findViewById(R.id.rl2);
        weixinLayout.setOnClickListener(this);


        wechatCircleLayout = (RelativeLayout)contentView.findViewById(R.id.rl_wechat_circle);
        wechatCircleLayout.setOnClickListener(this);


        // No listener is set on contentLayout; it is only the target of the animation started in
        // toggle and dismiss.
        contentLayout = (LinearLayout)contentView.findViewById(R.id.ll_content);

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * onResult hands off to addShareChance, which shows and later clears its own loading dialog;
     * error and cancel post to handler instead, and onStart does nothing.
     */
    public UMShareListener shareListener = new UMShareListener() {
        //分享开始的回调
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
        //分享成功的回调
        @Override
        public void onResult(SHARE_MEDIA platform) {
            addShareChance();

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



    @Override
    public void dismiss() {
        if(contentLayout != null) {
            // super.dismiss runs in the same step right after the animation starts, without
            // waiting for it to finish.
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_share_popwindow_content_enter);
            contentLayout.startAnimation(animation);
        }
        super.dismiss();
    }

    /**
     * Returns without doing anything while requesting is set or when isLoggedIn fails. Otherwise
     * it shows a loading dialog and sends uid, key and controlAction through HttpHelper with a
     * 15000 ms timeout, and AddChanceCallback handles the response.
     */
    public final void addShareChance() {
        if(requesting) return;

        if(!isLoggedIn()){
            return;
        }

        activity.showLoading2("请稍后...");

        String uid = userPrefs.getString("uid");
        String pwd = uid + "SIGN_SALT_PLACEHOLDER";
        // The key is signer.md5 of the uid followed by a fixed suffix, so the server can check it
        // against the uid sent beside it.
        String key = signer.md5(pwd, 32);

        HashMap<String, String> fields = new HashMap<>();
        fields.put("uid", uid);
        fields.put("key", key);

        // Only the exact string "1" selects the new-year action; any other value, including the
        // default "0", uses the regular one.
        if(shareType.equals("1")){
            fields.put("controlAction", "forum/share_newyear_addchance");
        }else{
            fields.put("controlAction", "forum/share_addchance");
        }



        HttpHelper.postDefault(activity, fields, 15000, new AddChanceCallback());
    }

    /**
     * If the login test fails, the login prompt is shown and the popup stays open. WEIXIN and
     * WEIXIN_CIRCLE both check that the WeChat app is installed, because Moments is reached
     * through it. A missing client shows a toast and closes the popup before any share starts.
     */
    public final void shareTo(SHARE_MEDIA platform) {
        if(!isLoggedIn()){
            showLoginRequired();
            return;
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

        // Only a QianDaoAct host receives the request; with any other host the popup just closes.
        if(activity instanceof QianDaoAct) {
            ((QianDaoAct) activity).fetchShareInfo(platform);
        }

        dismiss();
    }

    /**
     * The argument is not read; the window is anchored to the decor view. The enter animation
     * starts before showAtLocation, so it plays as the window appears, and contentLayout must
     * already be set by the constructor.
     */
    public void toggle(View contentView2){
        if(!this.isShowing()) {
            Animation animation = AnimationUtils.loadAnimation(activity,R.anim.anim_share_popwindow_content_enter);
            contentLayout.startAnimation(animation);

            this.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        }else{
            this.dismiss();
        }
    }



    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        // Cancel and the full-screen backdrop both go through toggle, which closes the popup
        // because it is showing when they are tapped.
        switch (v.getId()) {
            case R.id.tv_cancel: {
                toggle(rootLayout);
            }
            break;

            case R.id.rl2: {
                shareTo(SHARE_MEDIA.WEIXIN);
            }
            break;


            case R.id.rl_wechat_circle: {
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
            break;

            case R.id.rl_root: {
                toggle(rootLayout);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Each method returns first when ForumGiftCenter.instance is null; in that case the loading
     * dialog stays up and requesting is left unchanged.
     */
    public class AddChanceCallback implements ResultCallback {
        @Override
        public void handleOkResult(JSONObject json) {
            if(ForumGiftCenter.instance == null) return;
            try {
                String refresh = json.optString("refresh");
                
                // A refresh value of exactly "1" reloads the lottery fragment's "抽奖" page so the
                // added chance shows up there.
                if(AppUtils.isNotBlank(refresh) && refresh.equals("1")){
                    if(ForumGiftCenter.instance != null && ForumGiftCenter.instance.lotteryFragment!=null){
                        ForumGiftCenter.instance.lotteryFragment.loadPage("抽奖");
                    }
                }
                
                // getString throws JSONException when "str" is missing, and the catch shows a
                // parse-failure toast in its place.
                activity.showToast(json.getString("str"));
            } catch (JSONException e) {
                activity.showToast("数据解析失败");
            }

            // Runs after both the success and the parse-failure paths, so the loading dialog is
            // hidden in either case.
            activity.dismissLoading();
            requesting = false;
        }

        @Override
        public void handleErrorStr(String errorStr) {
            if(ForumGiftCenter.instance == null) return;

            activity.showToast(errorStr);

            activity.dismissLoading();
            requesting = false;
        }

        @Override
        public void handleTimeOut() {
            if(ForumGiftCenter.instance == null) return;

            activity.dismissLoading();
            requesting = false;

        }

        @Override
        public void handleUnknowResult(String unknownStr) {
            if(ForumGiftCenter.instance == null) return;

            activity.dismissLoading();
            requesting = false;
        }
    }

    /**
     * Returns true when NetworkUtils.checkNetwork gives back a non-empty string; this class does
     * no other check.
     */
    public boolean isLoggedIn() {

        return !NetworkUtils.checkNetwork(activity).equals("");
    }
    public void showLoginRequired() {

        ToastUtil.promptLogin(activity);
    }
}

/*
 * Shows the result screen after an ad is posted or edited. It picks either a success panel showing
 * the password or a pending-verification panel, based on intent extras. onCreate copies the extras
 * into fields, clears the cached post-image folder and its media-store rows, then calls initViews
 * to wire the click targets and updateViews to choose the visible panel. onClick sends taps to the
 * ad detail screen, an email chooser, the edit flow or WeChat sharing through shareTo. Every share
 * callback posts to handler, which hides the loading dialog that shareTo showed.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import app.config2.ApiConstants;
import app.config2.AppConstants;
import model.ActivityHelper;
import util.AppUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import java.io.File;

public class PostNeedVerifyActivity extends BaseActivity implements View.OnClickListener {
    public RelativeLayout btnLeft;
    public RelativeLayout btnRight;
    public TextView tv_title;
    public MyApplication app39;
    public PrefsStore prefs;
    public TextView tipTitle;
    public String headTitle;
    public LinearLayout layoutVerify;
    public LinearLayout layoutAdContent;
    public LinearLayout layoutSuccess;
    public TextView adUrlView;
    public TextView adPasswordView;
    public TextView adTipsView;
    public TextView successPwd;
    public TextView publishSuccess;
    public String title;
    public String password;
    public int isShow;
    public String adId;
    public LinearLayout adPwdLayout;
    public TextView pwdTips;
    public boolean fromViewActivity;
    public TextView modifyAdView;
    public TextView browseAdView;
    public boolean isEdit;
    public boolean isAdd = false;
    public boolean isModifying = false;
    public String userId = "";
    public String shareTitle = "";
    public String shareContent = "";
    public String shareUrl = "";
    public String sharePic = "";
    /**
     * Every message, whatever its what value, only dismisses the loading dialog. The result, error
     * and cancel callbacks of shareListener each send message 0 here, so the "分享中..." spinner from
     * shareTo is cleared however the share ends.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
        }
    };
    public String tips = "";
    public LinearLayout louhuaTipsLayout;
    public TextView tipsText;

    @Override
    public void finish(){
        MyApplication.getInstance().removeActivity(PostNeedVerifyActivity.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the share SDK as well, so it receives the outcome of the
        // external app it launched for a share.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.ad_url:
                // When this screen was opened from the ad view screen, tapping the URL just closes
                // it. Otherwise it starts AdDetailAct with adId and isToList=true and finishes.
                if(fromViewActivity) {
                    finish();
                } else {
                    Intent intent = new Intent(this, AdDetailAct.class);
                    intent.putExtra("adId", adId);
                    intent.putExtra("isToList", true);
                    startActivity(intent);
                    this.finish();
                }
                break;
            case R.id.ad_tips:
                // Builds a send intent addressed to the support email read through
                // AppUtils.getContactInfo. The message/rfc822 type limits the chooser to apps that
                // accept email.
                String email = AppUtils.getContactInfo(this, "supportemail");
                String[] reciver = new String[]{email};
                Intent myIntent = new Intent();
                myIntent.setAction(android.content.Intent.ACTION_SEND);
                myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
                myIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(myIntent, "选择"));
                break;
            case R.id.browse_ad: {
                finish();
                Intent intent = new Intent(this, AdDetailAct.class);
                intent.putExtra("adId", adId);
                intent.putExtra("isToList", true);
                startActivity(intent);
                this.finish();
                break;
            }
            case R.id.modify_ad:
                // Auto-login runs only when both uid and loginautokey are stored and the stored
                // uid equals the userid extra. Every other case opens ModifyEntryActivity with
                // adId and finishes. For example, with a stored uid of "42" and an empty userId,
                // the else branch opens ModifyEntryActivity.
                if (!prefs.getString("uid").equals("")&&!prefs.getString("loginautokey").equals("")) {
                    String caccountid = prefs.getString("uid");
                    if (AppUtils.isNotBlank(caccountid)&&caccountid.equals(userId)) {
                        // isModifying ignores repeat taps while the auto-login request is pending.
                        // The callback clears it before handling any outcome, so a later tap can
                        // try again.
                        if (isModifying) return;
                        isModifying = true;
                        AppUtils.autoLogin(this, new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                isModifying = false;
                                // what 2 opens LoadEditDataActivity with adId and fromUserList
                                // "1", then finishes. what 1 shows a timeout toast. what 0 and 3
                                // both show the errorStr carried in the message data.
                                switch (msg.what) {
                                    case 0:
                                        showToast(msg.getData().getString("errorStr"));
                                        break;
                                    case 2:
                                        Intent intent = new Intent(PostNeedVerifyActivity.this, LoadEditDataActivity.class);
                                        intent.putExtra("adId", adId);
                                        intent.putExtra("fromUserList", "1");
                                        startActivity(intent);
                                        finish();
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
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("adId", adId);
                        intent.setClass(this, ModifyEntryActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("adId", adId);
                    intent.setClass(this, ModifyEntryActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;

            case R.id.ll_close_tips:
                louhuaTipsLayout.setVisibility(View.GONE);
                break;
            case R.id.ll_wechat:
                shareTo(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.ll_wechat_circle:
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a saved state exists, onCreate returns right after the superclass call, so the
        // layout, views and fields below are set up only on a fresh start.
        if (savedInstanceState != null) return;

        setContentView(R.layout.act_post_need_verify);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper ah = new ActivityHelper();
        ah.attach(this);
        initImmersionBar(ah);

        app39 = MyApplication.getInstance();
        app39.addActivity(this);
        prefs = new PrefsStore(this);
        isModifying = false;

        //get params
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        password = intent.getStringExtra("password");
        // isshow defaults to 0. Only the value 1 selects the success panel in updateViews; any
        // other value keeps the verification layout.
        isShow = intent.getIntExtra("isshow", 0);
        adId = intent.getStringExtra("adId");
        fromViewActivity = intent.getBooleanExtra("fromviewactitvity", false);
        isEdit = intent.getBooleanExtra("isEdit", false);
        isAdd = intent.getBooleanExtra("isAdd", false);
        headTitle = intent.getStringExtra("head_title");
        if(AppUtils.isBlank(headTitle)) {
            headTitle = "状态";
        }
        this.userId = intent.getStringExtra("userid");
        // userId and the four share fields are turned into empty strings when missing, so the
        // equals calls in onClick and shareTo and the string concatenation never see null. tips
        // may stay null; initViews checks it with isNotBlank.
        if (this.userId == null) this.userId = "";
        shareTitle = intent.getStringExtra("shareTitle");
        if (AppUtils.isBlank(shareTitle)) shareTitle = "";
        shareContent = intent.getStringExtra("shareContent");
        if (AppUtils.isBlank(shareContent)) shareContent = "";
        shareUrl = intent.getStringExtra("shareUrl");
        if (AppUtils.isBlank(shareUrl)) shareUrl = "";
        sharePic = intent.getStringExtra("sharePic");
        if (AppUtils.isBlank(sharePic)) sharePic = "";
        tips = intent.getStringExtra("tips");

        // Runs only when external storage is mounted. It deletes each entry directly inside
        // POST_IMAGE_DIR, then removes media-store image rows whose path starts with that
        // directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 删除Post带缓存目录里的缓存
            String image_p_bak =  AppConstants.POST_IMAGE_DIR;
            File folderCache = new File(image_p_bak);
            if (folderCache.exists()) {
                // 删除Posted目录下对于文件
                File files[] = folderCache.listFiles();
                // listFiles returns null when the directory cannot be listed, and the files !=
                // null check then skips the loop.
                for (int i = 0; files != null && i < files.length; i++) {
                    files[i].delete();
                }

                // 删除手机里带缓存文件
                try {
                    String path = image_p_bak;
                    // A LIKE pattern of the directory followed by % matches every stored DATA path
                    // that begins with that directory string. Any exception from the delete is
                    // swallowed, so setup goes on to initViews.
                    String where = MediaStore.Images.Media.DATA + " LIKE '" + path
                            + "%'";
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, null);
                } catch (Exception e) {

                }
            }
        }

        initViews();
        updateViews();

        if (isAdd) {
            onAddMode();
        }
    }
    public final void onAddMode() {

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // savedState is not declared in this class. When it is null, any loading dialog still
        // showing is dismissed on resume, for example after returning from the share app.
        if (savedState != null) return;
        dismissLoading();
    }
    public void initViews() {
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        (btnLeft).setOnClickListener(this);
        btnRight = (RelativeLayout) findViewById(R.id.btn_right);
        // INVISIBLE hides the right header button but keeps its space, so the title stays placed
        // as in the layout.
        btnRight.setVisibility(View.INVISIBLE);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("发布状态");
        tipTitle = (TextView) findViewById(R.id.tip_title);
        layoutVerify = (LinearLayout) findViewById(R.id.layout_verify);
        layoutAdContent = (LinearLayout) findViewById(R.id.layout_adcontent);
        layoutSuccess = (LinearLayout) findViewById(R.id.layout_success);
        adPwdLayout = (LinearLayout) findViewById(R.id.ad_pwd_layout);
        adUrlView = (TextView) findViewById(R.id.ad_url);
        adUrlView.setOnClickListener(this);
        adPasswordView = (TextView) findViewById(R.id.ad_password);
        adTipsView = (TextView) findViewById(R.id.ad_tips);
        adTipsView.setOnClickListener(this);
        pwdTips = (TextView) findViewById(R.id.pwd_tips);
        successPwd = (TextView) findViewById(R.id.success_pwd);
        modifyAdView = (TextView) findViewById(R.id.modify_ad);
        modifyAdView.setOnClickListener(this);
        browseAdView = (TextView) findViewById(R.id.browse_ad);
        browseAdView.setOnClickListener(this);
        publishSuccess = (TextView) findViewById(R.id.publish_success);

        LinearLayout wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
        wechatLayout.setOnClickListener(this);
        LinearLayout wechatCircleLayout = (LinearLayout) findViewById(R.id.ll_wechat_circle);
        wechatCircleLayout.setOnClickListener(this);

        LinearLayout closeTipsLayout = (LinearLayout) findViewById(R.id.ll_close_tips);
        closeTipsLayout.setOnClickListener(this);
        louhuaTipsLayout = (LinearLayout)findViewById(R.id.ll_louhua_tips);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        // The tips banner is shown only for a non-blank tips extra. Tapping ll_close_tips hides it
        // again with GONE.
        if(AppUtils.isNotBlank(tips)) {
            louhuaTipsLayout.setVisibility(View.VISIBLE);
            tipsText.setText(tips);
        } else {
            louhuaTipsLayout.setVisibility(View.GONE);
        }

    }
    public void updateViews() {
        // First closes any open PostPerInfosActivity through the application's activity list.
        app39.finishActivitiesOfClass(PostPerInfosActivity.class);
        // With isShow 1, the verification and ad-content panels are hidden and successPwd shows
        // the password. When isEdit is set, the headline changes to the edit wording. Otherwise
        // the layout's panels stay as they are, and the password row and its hint are hidden only
        // when no password extra was passed.
        if(isShow == 1) {
            layoutVerify.setVisibility(View.GONE);
            layoutAdContent.setVisibility(View.GONE);
            layoutSuccess.setVisibility(View.VISIBLE);
            successPwd.setText(password);
            if(isEdit) {
                publishSuccess.setText("恭喜，广告修改成功！");
            }
        } else {
            if(password==null) {
                adPwdLayout.setVisibility(View.GONE);
                pwdTips.setVisibility(View.GONE);
            } else {
                adPasswordView.setText(password);
            }
        }
    }
    public Spanned fromHtml(String html) {
        // Thin wrapper over the single-argument Html.fromHtml.
        return Html.fromHtml(html);
    }
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // SMS and EMAIL results get no success toast; every other platform shows "分享成功啦". In
            // every case message 0 goes to handler to remove the spinner.
            if(platform != SHARE_MEDIA.SMS && platform != SHARE_MEDIA.EMAIL) {
                ToastUtil.show(PostNeedVerifyActivity.this, "分享成功啦");
            }
            handler.sendEmptyMessage(0);

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.show(PostNeedVerifyActivity.this, "分享失败啦");
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };

    public final void shareTo(SHARE_MEDIA platform) {
        // When isLoggedIn() returns false, the no-network tip is shown and nothing is shared or
        // loaded.
        if(!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }

        // Both WeChat targets check that the WEIXIN app is installed, and QQ checks the QQ app.
        // Other platforms skip the check, and a missing app ends the method with a toast before
        // any loading dialog appears.
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                ToastUtil.show(this, "请安装微信客户端");
                return;
            }
        } else if (platform == SHARE_MEDIA.QQ) {
            if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)) {
                ToastUtil.show(this, "请安装QQ客户端");
                return;
            }
        }
        showLoading2("分享中...");
        UMImage image;
        // Uses the sharePic URL as the image, or the app icon path when sharePic is empty.
        // onCreate ensured sharePic is never null.
        if (!sharePic.equals("")) {
            image = new UMImage(this, sharePic);//网络图片
        } else {
            image = new UMImage(this, ApiConstants.appIconPath);//网络图片
        }
        ShareAction shareAction = new ShareAction(this);
        shareAction.withMedia(image);
        UMWeb web = new UMWeb(shareUrl);
        web.setThumb(image);
        // SMS sends one text made of the title, a space and the URL. For example, shareTitle
        // "Flat" with shareUrl "u" gives "Flat u". EMAIL puts the URL first, then the content
        // after HTML line breaks. Every other platform, WeChat included, shares a web card with
        // the title, the description and the same image as its thumbnail.
        if (platform == SHARE_MEDIA.SMS) { // 发短信只发一条短信
            shareAction.setPlatform(platform).setCallback(shareListener).withText(shareTitle + " " + shareUrl).withMedia(image).share();
        } else if (platform == SHARE_MEDIA.EMAIL) {
            shareAction.setPlatform(platform).setCallback(shareListener).withText("网址：" + shareUrl + "<br /><br />" + shareContent).withMedia(image).share();
        } else {
            web.setTitle(shareTitle);
            web.setDescription(shareContent);
            shareAction.setPlatform(platform).setCallback(shareListener).withMedia(web).share();
        }
    }

}

/*
 * Shows whether the logged-in user's account has QQ, WeChat and phone logins bound, and lets each
 * one be bound or unbound. reloadBindStatus posts the session id to the server and stores the
 * returned keys, nicknames and phone in fields. refreshBindViews then draws the three rows from
 * those fields. A tap goes through onClick: an unbound QQ or WeChat row runs startOauth, whose
 * nested Umeng listeners end in bindAccount; a bound row goes through confirmUnbind to
 * unbindAccount; an unbound phone row opens PhoneBindingAct_New. The bind and unbind paths set
 * inProgress and clear it when their request or authorization finishes, fails or is cancelled, and
 * a successful change ends in another reloadBindStatus.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.dialog.SimpleMessageDialog;

import java.util.HashMap;
import java.util.Map;

import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingAct_New extends BaseActivity implements View.OnClickListener {
    /**
     * Bound phone number from the server; an empty or blank value means no phone is bound, which
     * refreshBindViews and onClick both test.
     */
    public String phone;
    public LinearLayout contentLayout;

    public RelativeLayout leftButton; // 关闭按钮
    public RelativeLayout rightButton;
    public TextView titleText;
    public RelativeLayout qqLayout;
    public RelativeLayout wechatLayout;
    public RelativeLayout telLayout;
    /**
     * OpenId taken from the server's qqkey field and passed to confirmUnbind when a bound QQ row
     * is tapped; it keeps its last value when the server reports a blank key.
     */
    public String qqOpenId = "";
    public String qqNickname;
    /**
     * "0" when the server returned a blank qqkey and "1" otherwise; onClick picks bind or unbind
     * from this value.
     */
    public String qqStatus;

    public ImageView qqIcon;
    public TextView qqTxt;
    public TextView qqStatusTxt;
    public ImageView qqSanjiao;

    public String wechatOpenId = "";
    public String wechatNickname;
    /**
     * Same "0"/"1" meaning as qqStatus, derived from the weixinkey field.
     */
    public String wechatStatus;
    public ImageView wechatIcon;
    public TextView wechatTxt;
    public TextView wechatStatusTxt;
    public ImageView wechatSanjiao;

    public ImageView telIcon;
    public TextView telTxt;
    public TextView telStatusTxt;
    public ImageView telSanjiao;

    // 是否有绑定/解绑操作正在进行
    public boolean inProgress = false;
    /**
     * Static reference to the live screen, set in onCreate and cleared in onDestroy so a destroyed
     * activity is no longer reachable through it.
     */
    public static BindingAct_New instance;
    /**
     * Key-value store read for the session id and login type, and written with binding flags, the
     * platform nickname and refreshed credentials.
     */
    public PrefsStore prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity returns right after super.onCreate, so on that path no layout,
        // listeners or status request are set up.
        if (savedInstanceState != null) {
            return;
        }
        MyApplication.getInstance().addActivity(this);
        // Only a logged-in user gets the screen; otherwise a tip is shown and the activity
        // finishes at once.
        if (isLoggedIn()) {
            setContentView((int) R.layout.act_binding_new);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            initStatusBar(true, "#f9f9f9");
            instance = this;
            this.inProgress = false;
            this.prefs = new PrefsStore(this);
            // shareApi is set before any row can be tapped, since startOauth and onActivityResult
            // both use it.
            this.shareApi = UMShareAPI.get(this);
            // Views are bound before reloadBindStatus, whose response handler writes into them
            // through refreshBindViews.
            bindViews();
            reloadBindStatus();
            return;
        }
        showNoNetworkTip();
        finish();
    }

    public UMShareAPI shareApi = null;

    public final void bindViews() {
        this.contentLayout = (LinearLayout) findViewById(R.id.ll_all);
        // The list stays hidden until refreshBindViews has filled every row from a server
        // response.
        this.contentLayout.setVisibility(View.GONE);
        this.leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        this.leftButton.setOnClickListener(this);
        this.rightButton = (RelativeLayout) findViewById(R.id.btn_right);
        // INVISIBLE rather than GONE, so the button keeps its space in the title bar layout.
        this.rightButton.setVisibility(View.INVISIBLE);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("账号绑定");

        qqLayout = (RelativeLayout) findViewById(R.id.rl_qq);
        qqLayout.setOnClickListener(this);
        qqIcon = (ImageView) findViewById(R.id.img_qq);
        qqTxt = (TextView) findViewById(R.id.tv_qq);
        qqStatusTxt = (TextView) findViewById(R.id.status_qq);
        qqSanjiao = (ImageView) findViewById(R.id.sanjiao_qq);
        wechatLayout = (RelativeLayout) findViewById(R.id.rl_wechat);
        wechatLayout.setOnClickListener(this);
        wechatIcon = (ImageView) findViewById(R.id.img_wechat);
        wechatTxt = (TextView) findViewById(R.id.tv_wechat);
        wechatStatusTxt = (TextView) findViewById(R.id.status_wechat);
        wechatSanjiao = (ImageView) findViewById(R.id.sanjiao_wechat);

        telLayout = (RelativeLayout) findViewById(R.id.rl_tel);
        telLayout.setOnClickListener(this);
        telIcon = (ImageView) findViewById(R.id.img_tel);
        telTxt = (TextView) findViewById(R.id.tv_tel);
        telStatusTxt = (TextView) findViewById(R.id.status_tel);
        telSanjiao = (ImageView) findViewById(R.id.sanjiao_tel);
    }

    public final void reloadBindStatus() {
        if (isLoggedIn()) {
            // Hidden again while the request runs, so rows from before a bind or unbind are not
            // shown as current.
            this.contentLayout.setVisibility(View.GONE);
            showLoading2("请求中...");
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionid", this.prefs.get("userSessionID"));
            params.put("controlAction", "public/openLoginGetBindStatus");
            HttpHelper.postDefault(this, params, 0, new ResultCallback() {
                @Override
                public void handleOkResult(JSONObject result) {
                    dismissLoading();
                    try {
                        // getString throws JSONException when a field is missing; the catch then
                        // skips refreshBindViews, so the list stays hidden.
                        String qqKey = result.getString("qqkey");
                        // A blank key means not bound; a non-blank key is kept as the openid used
                        // later to unbind.
                        if (AppUtils.isBlank(qqKey)) {
                            qqStatus = "0";
                        } else {
                            qqStatus = "1";
                            qqOpenId = qqKey;
                        }

                        // Nicknames are read whatever the status; refreshBindViews shows them only
                        // on a bound row.
                        qqNickname = result.getString("nickname_qq");

                        String wechatKey = result.getString("weixinkey");
                        if (AppUtils.isBlank(wechatKey)) {
                            wechatStatus = "0";
                        } else {
                            wechatStatus = "1";
                            wechatOpenId = wechatKey;
                        }
                        wechatNickname = result.getString("nickname_wechat");

                        phone = result.getString("phone");
                        // The server sends "0" for no bound phone; it becomes an empty string so
                        // the blank checks elsewhere treat it as unbound, and bind_phone is stored
                        // as "0". Otherwise bind_phone becomes "1" and phoneBindTipsNums is reset
                        // to "0".
                        if (AppUtils.isNotBlank(phone) && phone.equals("0")) {
                            phone = "";
                            BindingAct_New.this.prefs.put("bind_phone", "0");
                        } else {
                            BindingAct_New.this.prefs.put("phoneBindTipsNums", "0");
                            BindingAct_New.this.prefs.put("bind_phone", "1");
                        }

                        refreshBindViews();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void handleErrorStr(String errString) {
                    // On each failure path the loader is dismissed and a message shown, but the
                    // list stays hidden.
                    dismissLoading();
                    showToast(errString);
                }

                @Override
                public void handleTimeOut() {
                    dismissLoading();
                    showToast("请求超时，请检查网络后再试");
                }

                @Override
                public void handleUnknowResult(String errString) {
                    dismissLoading();
                    showToast(errString);
                }
            });
            return;
        }
        showNoNetworkTip();
    }

    /**
     * Draws each row as off (off icon, prompt text in black) or on (on icon, account text in
     * gray); the arrow is made visible in both states.
     */
    public void refreshBindViews() {
        if (this.qqStatus.equals("0")) {
            this.qqIcon.setBackgroundResource(R.drawable.binding_icon_qq_off);
            qqTxt.setTextColor(getResources().getColor(R.color.binding_black_new));
            qqStatusTxt.setText("去绑定");
            qqStatusTxt.setTextColor(getResources().getColor(R.color.binding_black_new));
            qqSanjiao.setVisibility(View.VISIBLE);
        } else {
            qqIcon.setBackgroundResource(R.drawable.binding_icon_qq_on);
            qqTxt.setTextColor(getResources().getColor(R.color.binding_black_new));
            qqStatusTxt.setText(qqNickname);
            qqStatusTxt.setTextColor(getResources().getColor(R.color.binding_gray_new));
            qqSanjiao.setVisibility(View.VISIBLE);
        }
        if (this.wechatStatus.equals("0")) {
            wechatIcon.setBackgroundResource(R.drawable.binding_icon_wechat_off);
            wechatTxt.setTextColor(getResources().getColor(R.color.binding_black_new));
            wechatStatusTxt.setText("去绑定");
            wechatStatusTxt.setTextColor(getResources().getColor(R.color.binding_black_new));
            wechatSanjiao.setVisibility(View.VISIBLE);
        } else {
            wechatIcon.setBackgroundResource(R.drawable.binding_icon_wechat_on);
            wechatTxt.setTextColor(getResources().getColor(R.color.binding_black_new));
            wechatStatusTxt.setText(wechatNickname);
            wechatStatusTxt.setTextColor(getResources().getColor(R.color.binding_gray_new));
            wechatSanjiao.setVisibility(View.VISIBLE);
        }
        if (AppUtils.isBlank(this.phone)) {
            telIcon.setBackgroundResource(R.drawable.binding_icon_phone_off);
            telTxt.setTextColor(getResources().getColor(R.color.binding_black_new));
            telStatusTxt.setText("去绑定");
            telStatusTxt.setTextColor(getResources().getColor(R.color.binding_black_new));
            telSanjiao.setVisibility(View.VISIBLE);
        } else {
            telIcon.setBackgroundResource(R.drawable.binding_icon_phone_on);
            telTxt.setTextColor(getResources().getColor(R.color.binding_black_new));
            // Shows the characters from index 7 on: "12345678901" (11 characters) gives "8901",
            // while a value of seven characters or fewer shows only the prefix text.
            String phoneLast4 = "";
            if (this.phone.length() > 7) {
                phoneLast4 = this.phone.substring(7);
            }
            telStatusTxt.setText("尾号" + phoneLast4);
            telStatusTxt.setTextColor(getResources().getColor(R.color.binding_gray_new));
            telSanjiao.setVisibility(View.VISIBLE);
        }
        // Shown only after all three rows are set, undoing the hiding done in bindViews and
        // reloadBindStatus.
        this.contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * type selects the platform: "qqkey" for QQ and "weixinkey" for WeChat; any other value does
     * nothing. Both branches run the same two-step flow, authorization and then a profile fetch.
     */
    public final void startOauth(String type) {
        if (type.equals("qqkey")) {
            // If the client app is not installed, only a toast is shown and inProgress is left
            // unchanged.
            if (this.shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
                this.inProgress = true;
                showLoading2("授权开始");
                setLoadingCancelable(false);
                // First step, authorization. Its error and cancel callbacks clear inProgress, show
                // a toast and dismiss the loader; success moves on to the profile fetch.
                this.shareApi.doOauthVerify(this, SHARE_MEDIA.QQ, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA media) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, int action, Throwable error) {
                        BindingAct_New.this.inProgress = false;
                        BindingAct_New.this.showToast("授权错误");
                        BindingAct_New.this.dismissLoading();
                    }

                    @Override
                    public void onComplete(final SHARE_MEDIA platform, int action, Map<String, String> authData) {
                        BindingAct_New.this.showLoading2("授权完成");
                        BindingAct_New.this.setLoadingCancelable(false);
                        BindingAct_New.this.showLoading2("获取平台数据开始...");
                        // Second step: fetch the user's profile from the same platform that just
                        // authorized.
                        BindingAct_New.this.shareApi.getPlatformInfo(BindingAct_New.this, platform, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA media) {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                                if (data != null) {
                                    // uid becomes the openid and name the nickname. The name is
                                    // saved under user_nick_name before bindAccount runs, because
                                    // bindAccount reads it back from that key as the nickname
                                    // parameter.
                                    String openid = data.get("uid");
                                    String name = data.get("name");
                                    BindingAct_New.this.prefs.put("user_nick_name", name);
                                    BindingAct_New.this.bindAccount(type, openid, name);
                                    return;
                                }
                                // A null profile map is handled like an error: flag cleared, toast
                                // shown, loader dismissed.
                                BindingAct_New.this.inProgress = false;
                                BindingAct_New.this.showToast("获取平台数据错误...");
                                BindingAct_New.this.dismissLoading();
                            }

                            @Override
                            public void onError(SHARE_MEDIA media, int action, Throwable error) {
                                BindingAct_New.this.inProgress = false;
                                BindingAct_New.this.showToast("获取平台数据错误...");
                                BindingAct_New.this.dismissLoading();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA media, int action) {
                                BindingAct_New.this.inProgress = false;
                                BindingAct_New.this.showToast("获取平台数据取消...");
                                BindingAct_New.this.dismissLoading();
                            }
                        });
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media, int action) {
                        BindingAct_New.this.inProgress = false;
                        BindingAct_New.this.showToast("授权取消");
                        BindingAct_New.this.dismissLoading();
                    }
                });
                return;
            }
            showToast("请安装QQ客户端");
        } else if (type.equals("weixinkey")) {
            if (this.shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                this.inProgress = true;
                showLoading2("授权开始");
                setLoadingCancelable(false);
                // Same flow as the QQ branch, with the WeChat platform and type "weixinkey".
                this.shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA media) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, int action, Throwable error) {
                        BindingAct_New.this.inProgress = false;
                        BindingAct_New.this.showToast("授权错误");
                        BindingAct_New.this.dismissLoading();
                    }

                    @Override
                    public void onComplete(final SHARE_MEDIA platform, int action, Map<String, String> authData) {
                        BindingAct_New.this.showLoading2("授权完成");
                        BindingAct_New.this.setLoadingCancelable(false);
                        BindingAct_New.this.showLoading2("获取平台数据开始...");
                        BindingAct_New.this.shareApi.getPlatformInfo(BindingAct_New.this, platform, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA media) {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                                if (data != null) {
                                    String openid = data.get("uid");
                                    String name = data.get("name");
                                    BindingAct_New.this.prefs.put("user_nick_name", name);
                                    BindingAct_New.this.bindAccount(type, openid, name);
                                    return;
                                }
                                BindingAct_New.this.inProgress = false;
                                BindingAct_New.this.showToast("获取平台数据错误...");
                                BindingAct_New.this.dismissLoading();
                            }

                            @Override
                            public void onError(SHARE_MEDIA media, int action, Throwable error) {
                                BindingAct_New.this.inProgress = false;
                                BindingAct_New.this.showToast("获取平台数据错误...");
                                BindingAct_New.this.dismissLoading();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA media, int action) {
                                BindingAct_New.this.inProgress = false;
                                BindingAct_New.this.showToast("获取平台数据取消...");
                                BindingAct_New.this.dismissLoading();
                            }
                        });
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media, int action) {
                        BindingAct_New.this.inProgress = false;
                        BindingAct_New.this.showToast("授权取消");
                        BindingAct_New.this.dismissLoading();
                    }
                });
                return;
            }
            showToast("请安装微信客户端");
        }
    }

    /**
     * Sends openid, login type and username to the server to link the third-party account to the
     * current session. inProgress stays true until one of the four callbacks clears it; on success
     * the statuses are fetched again, so the row redraws as bound.
     */
    public final void bindAccount(final String type, String openid, String username) {
        if (isLoggedIn()) {
            this.inProgress = true;
            showLoading2("正在绑定...");
            HashMap<String, String> params = new HashMap<>();
            params.put("openid", openid);
            params.put("logintype", type);
            params.put("username", username);
            // Reads the value startOauth stored just before calling, so on that path nickname
            // equals username.
            params.put("nickname", this.prefs.get("user_nick_name"));
            params.put("controlAction", "public/openLoginBindUser");
            params.put("sessionid", this.prefs.get("userSessionID"));
            HttpHelper.postDefault(this, params, 0, new ResultCallback() {
                @Override
                public void handleOkResult(JSONObject result) {
                    dismissLoading();
                    inProgress = false;
                    showToast("绑定成功");
                    reloadBindStatus();
                }

                @Override
                public void handleErrorStr(String errString) {
                    dismissLoading();
                    inProgress = false;
                    showToast(errString);
                }

                @Override
                public void handleTimeOut() {
                    dismissLoading();
                    inProgress = false;
                    showToast("请求超时，请检查网络后再试");
                }

                @Override
                public void handleUnknowResult(String errString) {
                    dismissLoading();
                    inProgress = false;
                    showToast(errString);
                }
            });
            return;
        }
        // When not logged in, the loader opened during authorization is dismissed here and
        // inProgress cleared, so the rows can be tapped again.
        showNoNetworkTip();
        dismissLoading();
        this.inProgress = false;
    }

    /**
     * Shows the success toast and fetches the statuses again, which redraws all three rows.
     */
    public void onBindSuccess() {
        showToast("绑定成功");
        reloadBindStatus();
    }

    
    // 确认解除绑定
    public final void confirmUnbind(final String type, String openid) {
        // Set before the dialog appears, so onClick rejects row taps while it is open; Cancel
        // clears it, and Continue hands over to unbindAccount, which clears it once its request
        // ends.
        this.inProgress = true;
        final SimpleMessageDialog popupDialogModule = new SimpleMessageDialog(this);
        popupDialogModule.setTitleText("确认解除绑定");
        // The message depends on type; an unrecognized type gives an empty message.
        popupDialogModule.setMessageText(type.equals("phonekey") ? "解除手机号绑定后，您将无法通过手机号登录，是否继续？" : type.equals("qqkey") ? "解除QQ绑定后，您将无法通过QQ号登录，是否继续？" : type.equals("weixinkey") ? "解除微信绑定后，您将无法通过微信号登录，是否继续？" : "");
        // Not cancelable and back key blocked, so the dialog closes only through one of its two
        // buttons, each of which takes care of inProgress.
        popupDialogModule.setCancelable(false);
        popupDialogModule.blockBackKey();
        popupDialogModule.setNegativeButtonText("取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialogModule.dismiss();
                BindingAct_New.this.inProgress = false;
            }
        });
        // Copied into a final local for use inside the anonymous listener.
        final String str = openid;
        popupDialogModule.setPositiveButtonText("继续").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialogModule.dismiss();
                BindingAct_New.this.unbindAccount(type, str);
            }
        });
    }


    /**
     * Asks the server to remove the binding of the given type from the current session's account.
     */
    public final void unbindAccount(final String type, String openid) {
        if (isLoggedIn()) {
            this.inProgress = true;
            showLoading2("正在解除绑定...");
            HashMap<String, String> params = new HashMap<>();
            params.put("openid", openid);
            params.put("logintype", type);
            // For the phone row the openid argument is the phone number itself, so it is sent
            // under both keys.
            if (type.equals("phonekey")) {
                params.put("phone", openid);
            }
            params.put("controlAction", "public/openLoginRemoveBind");
            params.put("sessionid", this.prefs.get("userSessionID"));
            HttpHelper.postDefault(this, params, 0, new ResultCallback() {
                @Override
                public void handleOkResult(JSONObject result) {
                    dismissLoading();
                    inProgress = false;
                    showToast("解除绑定成功");
                    // When a login type is stored, the response's login credentials replace the
                    // stored ones. This runs before reloadBindStatus, so the reload posts the new
                    // userSessionID.
                    if (!BindingAct_New.this.prefs.get("logintype").equals("")) {
                        try {
                            prefs.put("loginautokey", result.getString("loginautokey"));
                            prefs.put("uid", result.getString("uid"));
                            prefs.put("logintype", result.getString("logintype"));
                            prefs.put("userSessionID", result.getString("sessionid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    reloadBindStatus();
                }

                @Override
                public void handleErrorStr(String errString) {
                    dismissLoading();
                    inProgress = false;
                    showToast(errString);
                }

                @Override
                public void handleTimeOut() {
                    dismissLoading();
                    inProgress = false;
                    showToast("请求超时，请检查网络后再试");
                }

                @Override
                public void handleUnknowResult(String errString) {
                    dismissLoading();
                    inProgress = false;
                    showToast(errString);
                }
            });
            return;
        }
        // Not logged in: nothing is sent and inProgress is cleared at once.
        showNoNetworkTip();
        this.inProgress = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference and releases the Umeng share API for this activity.
        instance = null;
        UMShareAPI.get(this).release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page to the Umeng analytics agent; paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results of activities started during authorization to shareApi, so the flow
        // begun by doOauthVerify can reach its listeners.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Unregisters the screen from the application's activity list before finishing, then plays
        // the reverse of the opening slide.
        MyApplication.getInstance().removeActivity(BindingAct_New.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        // The left button closes the screen. Each account row first requires login, then rejects
        // the tap while inProgress is set, and otherwise binds or unbinds according to the row's
        // current state.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                return;
            case R.id.rl_qq:
                if (isLoggedIn()) {
                    if (this.inProgress) {
                        showToast("请稍后...");
                        return;
                    } else if (this.qqStatus.equals("0")) {
                        startOauth("qqkey");
                        return;
                    } else if (this.qqStatus.equals("1")) {
                        confirmUnbind("qqkey", this.qqOpenId);
                        return;
                    } else {
                        return;
                    }
                }
                showNoNetworkTip();
                return;
            case R.id.rl_wechat:
                if (isLoggedIn()) {
                    if (this.inProgress) {
                        showToast("请稍后...");
                        return;
                    } else if (this.wechatStatus.equals("0")) {
                        startOauth("weixinkey");
                        return;
                    } else if (this.wechatStatus.equals("1")) {
                        confirmUnbind("weixinkey", this.wechatOpenId);
                        return;
                    } else {
                        return;
                    }
                }
                showNoNetworkTip();
                return;
            case R.id.rl_tel:
                if (isLoggedIn()) {
                    if (this.inProgress) {
                        showToast("请稍后...");
                        return;
                    } else if (AppUtils.isBlank(this.phone)) {
                        startActivity(new Intent(this, PhoneBindingAct_New.class));
                        return;
                    } else {
                        confirmUnbind("phonekey", this.phone);
                        return;
                    }
                }
                showNoNetworkTip();
                return;
            default:
                return;
        }
    }
}

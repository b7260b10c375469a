/*
 * Runs the login screen, which signs in either with a username and password or with a QQ or WeChat
 * identity fetched through the share SDK and posted to the server with HttpHelper. Every network
 * outcome is turned into a Handler message: 0 for an error toast, 1 for success and -1 for a
 * timeout. The callbacks first write userName, uid, loginAutoKey and toastMessage, and
 * LoginHandler and onLoginSuccess then read them. loginInProgress blocks duplicate requests.
 * AppConstants.DEFAULT_CODE doubles as a failed-password counter, and when it reaches "3" a
 * captcha is shown, whose refreshes are rate-limited by the static counters.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.captcha.CaptchaLoader;
import app.config2.AppConstants;
import model.ActivityHelper;
import app.popup.FindPasswordDialog;
import app.popup.RegisterPopup;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import callback.ApiCallback;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CaptchaLoader.CaptchaCallback, so each CaptchaLoader started here delivers its hash
 * and image back through onImageLoaded.
 */
public class LoginAct extends BaseActivity implements View.OnClickListener, CaptchaLoader.CaptchaCallback {
    /**
     * passwordMode holds one of these two constants, and togglePasswordVisibility compares against
     * them with equals.
     */
    private static final String PASSWORD_MASKED = "密文";
    private static final String PASSWORD_PLAIN = "明文";
    /**
     * Counts captcha images loaded within a rolling 10-second window. It is incremented in
     * onImageLoaded, and when the captcha image is tapped a value of 3 or more starts a lock. It
     * is static, so onCreate resets it.
     */
    private static int captchaRequestCount = 0;
    /**
     * Epoch milliseconds before which a captcha refresh is refused. onCreate sets it to the
     * current time so that the first refresh is allowed at once.
     */
    public static long captchaLockUntil = 0L;
    /**
     * Despite its name, it holds the time the last captcha image arrived, and it is set in
     * onImageLoaded.
     */
    private long lastClickTime = 0;

    private RelativeLayout btnLeft;
    private RelativeLayout btnRight;
    private TextView tvRight;
    private TextView tvTitle;

    private Button loginButton;

    private LinearLayout qqLoginButton;
    private LinearLayout wechatLoginButton;

    private EditText userNameEdit;
    private EditText passwordEdit;
    private RelativeLayout pwdToggleLayout;
    private ImageView pwdToggleIcon;
    private LinearLayout otherLoginLayout;
    private TextView retrievePasswordView;

    private RelativeLayout yzmLayout;
    private EditText yzmEdit;
    public ImageView codeImage;
    /**
     * Hash of the current captcha answer as supplied by the server. The password login compares
     * the MD5 of the lower-cased input against it.
     */
    private String captchaCode;
    private Md5Hasher captchaEncoder;

    private TextView smsLoginView;


    /**
     * Read from the "from" intent extra and replaced by "" when absent, so it is never null after
     * onCreate.
     */
    public String fromSource = "";

    /**
     * In binding mode, third-party buttons are hidden and the title changes. The password request
     * also carries the stored openid, logintype and nickname, and success closes BindingSkipAct
     * and notifies BindingAct.
     */
    boolean isBinding = false; //是否为绑定

    private UMShareAPI shareApi = null;


    private String passwordMode = PASSWORD_MASKED; // 明文 密文

    public static LoginAct instance = null;

    private MyApplication myApplication;

    private RegisterPopup registerHelper;

    private PushAgent pushAgent;

    private FindPasswordDialog passwordRetriever;

    private PrefsStore sharedPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the activity is recreated from saved state, onCreate returns here, before any view,
        // the handler or the share API is set up.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        setContentView(R.layout.act_login_new);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper helper = new ActivityHelper();
        helper.attach(this);
        helper.setColor("#f8f8f8");
        initImmersionBar(helper);
        if (MyMsg_New.instance != null) {
            MyMsg_New.instance.lastLoadTime = 0;
        }
        // These statics outlive a previous LoginAct instance, so each fresh screen resets them.
        // Setting the lock to "now" makes the countdown at most zero on the first tap.
        isBinding = false;
        captchaDisabled = false;
        loginInProgress = false;
        captchaRequestCount = 0;
        lastClickTime = 0;
        captchaLockUntil = System.currentTimeMillis();
        myApplication = MyApplication.getInstance();
        myApplication.addActivity(this);
        sharedPrefs = new PrefsStore(this);
        instance = this;
        firstResume = true;
        fromSource = getIntent().getStringExtra("from");
        if (fromSource == null) {
            fromSource = "";
        }
        // Removes any stored QQ/WeChat authorization, so a later third-party button starts without
        // a cached grant.
        clearThirdPartyAuth();
        isBinding = getIntent().getBooleanExtra("isBinding", false);
        passwordMode = PASSWORD_MASKED;
        // initViews must run first, because restoreLastLogin and togglePasswordVisibility both
        // touch the views it binds.
        initViews();
        restoreLastLogin();
        togglePasswordVisibility(passwordMode);
        // Created on the main thread in onCreate, so the network callbacks hand their results to
        // the UI thread through it.
        handler = new LoginHandler();
        captchaEncoder = new Md5Hasher();
        // "3" means LoginHandler has counted three failed passwords, so the captcha is shown and
        // loaded immediately, unless it is disabled.
        if (AppConstants.DEFAULT_CODE.equals("3") && !captchaDisabled) {
            yzmLayout.setVisibility(View.VISIBLE);
            codeImage.setImageResource(R.drawable.pic_loading_yzm);
            new CaptchaLoader(this, sharedPrefs.get("userSessionID"), "login").requestCaptcha();
        }
        shareApi = UMShareAPI.get(this);
        passwordRetriever = new FindPasswordDialog(this);
        registerHelper = new RegisterPopup(this, isBinding);
    }

    /**
     * When true, the captcha is not shown on create, tapping the image does nothing and onResume
     * never reloads it. onCreate resets it to false.
     */
    public static boolean captchaDisabled = false;
    private String yzmInput;

    /**
     * onResume compares this with the "yzmMD5" preference and reloads the captcha only when the
     * two differ.
     */
    public String lastYzmMd5 = "";

    /**
     * Checks QQ and WeChat separately and deletes the authorization only for a platform that
     * currently has one.
     */
    private void clearThirdPartyAuth() {
        if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.QQ)) {
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, null);
        }
        if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.WEIXIN)) {
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
        }
    }

    /**
     * Binds the views and registers this activity as their click listener, so onClick dispatches
     * on the view id.
     */
    private void initViews() {
        this.btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        this.btnLeft.setOnClickListener(this);
        this.btnRight = (RelativeLayout) findViewById(R.id.btn_right);
        this.btnRight.setOnClickListener(this);
        this.tvRight = (TextView) findViewById(R.id.tv_right);
        this.tvTitle = (TextView) findViewById(R.id.tv_title);

        this.loginButton = (Button) findViewById(R.id.login_btn);
        this.loginButton.setOnClickListener(this);

        this.qqLoginButton = (LinearLayout) findViewById(R.id.login_btn_qq);
        qqLoginButton.setOnClickListener(this);
        this.wechatLoginButton = (LinearLayout) findViewById(R.id.login_btn_wechat);
        wechatLoginButton.setOnClickListener(this);

        this.userNameEdit = (EditText) findViewById(R.id.user_name);
        this.userNameEdit = (EditText) findViewById(R.id.user_name);
        this.userNameEdit.setVisibility(View.VISIBLE);

        this.passwordEdit = (EditText) findViewById(R.id.password);

        this.yzmLayout = (RelativeLayout) findViewById(R.id.yzmLayout);
        this.yzmEdit = (EditText) findViewById(R.id.yzmEdt);
        this.codeImage = (ImageView) findViewById(R.id.codeimg);
        codeImage.setOnClickListener(this);

        this.retrievePasswordView = (TextView) findViewById(R.id.retrieve_password);
        retrievePasswordView.setOnClickListener(this);
        this.pwdToggleLayout = (RelativeLayout) findViewById(R.id.rl_toggle);
        pwdToggleLayout.setOnClickListener(this);
        this.pwdToggleIcon = (ImageView) findViewById(R.id.img_toggle);
        this.otherLoginLayout = (LinearLayout) findViewById(R.id.ll_other_login);
        // Third-party login is offered only outside binding mode.
        if (isBinding) {
            otherLoginLayout.setVisibility(View.GONE);
        } else {
            otherLoginLayout.setVisibility(View.VISIBLE);
        }
        this.smsLoginView = (TextView) findViewById(R.id.sms_login);
        smsLoginView.setOnClickListener(this);
    }

    /**
     * Any mode other than PASSWORD_MASKED shows the text in plain form. Both branches put the
     * caret back at the end of the text after swapping the transformation method.
     */
    private void togglePasswordVisibility(String mode) {
        if (mode.equals(PASSWORD_MASKED)) {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            pwdToggleIcon.setBackgroundResource(R.drawable.icon_pwd_close);
            passwordEdit.setSelection(passwordEdit.getText().length());
        } else {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            pwdToggleIcon.setBackgroundResource(R.drawable.icon_pwd_open);
            passwordEdit.setSelection(passwordEdit.getText().length());
        }
    }


    /**
     * Sets the title texts for normal or binding mode. The username is prefilled from
     * "lastLoginName" only outside binding mode, and only when the stored value is not empty, in
     * which case focus moves to the password field.
     */
    private void restoreLastLogin() {
        this.tvTitle.setText("登录");
        this.tvTitle.setVisibility(View.VISIBLE);
        this.tvRight.setText("注册");
        if (isBinding) {
            this.tvRight.setVisibility(View.INVISIBLE);
            this.tvTitle.setText("关联账号");
            this.loginButton.setText("立即关联");
        }
        String prevUserName = sharedPrefs.get("lastLoginName");
        if (!prevUserName.equals("") && !isBinding) {
            userNameEdit.setText(prevUserName);
            passwordEdit.requestFocus();
        }
    }

    /**
     * Removes the activity from the application's list before finishing, then plays the reverse of
     * the entry animation.
     */
    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(LoginAct.class);
        super.finish();
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }


    /**
     * Forwards results to the share API so that QQ/WeChat authorization results reach the
     * UMAuthListener passed to getPlatformInfo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set to true before any login request and cleared by every callback path and by onResume.
     * While it is true, the login buttons refuse new requests.
     */
    private boolean loginInProgress = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left :
                finish();
                break;

            case R.id.btn_right :
                // When isLoggedIn() returns false, this branch and the others like it show the
                // no-network tip and stop.
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                registerHelper.toggle();
                break;

            case R.id.sms_login :
                Intent smsIntent = new Intent(LoginAct.this, SmsLoginAct.class)
                        .putExtra("isBinding", isBinding);
                startActivity(smsIntent);
                break;

            case R.id.retrieve_password :
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                passwordRetriever.show();
                break;

            case R.id.rl_toggle : // 切换密码明文/密文显示
                // Flips between the two modes, so any unexpected value also falls into
                // PASSWORD_PLAIN.
                if (passwordMode.equals(PASSWORD_PLAIN)) {
                    passwordMode = PASSWORD_MASKED;
                } else {
                    passwordMode = PASSWORD_PLAIN;
                }
                togglePasswordVisibility(passwordMode);
                break;

            case R.id.login_btn_wechat :
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                if (loginInProgress) {
                    showToast("正在登录");
                    return;
                }
                if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    showToast("请安装微信客户端");
                    return;
                }
                // The flag is set before the asynchronous platform request, so a second tap while
                // it runs is rejected with a toast.
                loginInProgress = true;
                showLoading2("获取平台数据...");
                shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
                        if (data != null) {
                            System.out.println("print info data = " + data.toString());
                            // The platform's "unionid" becomes openid and "uid" becomes otherid.
                            // Avatar and nickname are stored first, because thirdPartyLogin reads
                            // "user_nick_name" from the preferences.
                            String openId = data.get("unionid");
                            String otherId = data.get("uid");
                            String nickname = data.get("name");
                            String avatar = data.get("iconurl");
                            sharedPrefs.put("user_other_avatar", avatar);
                            sharedPrefs.put("user_nick_name", nickname);
                            thirdPartyLogin("weixinkey", openId, nickname, otherId);
                        } else {
                            loginInProgress = false;
                            showToast("获取平台数据错误...");
                            dismissLoading();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        loginInProgress = false;
                        showToast("获取平台数据错误...");
                        dismissLoading();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        loginInProgress = false;
                        showToast("获取平台数据取消...");
                        dismissLoading();
                    }
                });
                break;

            case R.id.login_btn :
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                // A tap during a running password login is ignored silently, unlike the
                // third-party buttons, which show a toast.
                if (loginInProgress) {
                    return;
                }
                userName = userNameEdit.getText().toString().trim();

                password = passwordEdit.getText().toString().trim();
                if (userName.equals("")) {
                    showToast("用户名不能空");
                    userNameEdit.requestFocus();
                    return;
                }
                if (password.equals("")) {
                    showToast("密码不能空");
                    passwordEdit.requestFocus();
                    return;
                }
                // The captcha is validated only while its layout is visible. yzmInput is refreshed
                // only here, so otherwise the request's "yzm" carries its previous value.
                if (yzmLayout.getVisibility() == View.VISIBLE) {
                    yzmInput = yzmEdit.getText().toString().trim();
                    if (yzmInput.equals("")) {
                        showToast("请输入验证码");
                        yzmEdit.requestFocus();
                        return;
                    }
                    // Requires exactly four ASCII letters or digits: "a7Kq" passes, while "a7K"
                    // and "a7K!" fail.
                    Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{4}$");
                    Matcher matcher = pattern.matcher(yzmInput);
                    if (!matcher.matches()) {
                        showToast("验证码格式不正确");
                        yzmEdit.requestFocus();
                        yzmEdit.setSelection(yzmEdit.getText().toString().length());
                        return;
                    }
                    // The input is lower-cased before hashing, so "A7KQ" and "a7kq" produce the
                    // same 32-character MD5, and the check succeeds only if the server hashed the
                    // lower-case answer.
                    String pinFormated = yzmInput.toLowerCase();
                    String encoded = captchaEncoder.md5(pinFormated, 32);
                    if (!encoded.equals(captchaCode)) {
                        showToast("验证码输入错误");
                        yzmEdit.requestFocus();
                        yzmEdit.setSelection(yzmEdit.getText().toString().length());
                        return;
                    }
                }
                // Hides the soft keyboard before the loading dialog appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(userNameEdit.getWindowToken(),
                            0);
                }
                loginInProgress = true;
                showLoading2("正在登录...");
                // "loginPwdErrorNums" sends the current failed-password counter kept in
                // AppConstants.DEFAULT_CODE.
                HashMap<String, String> params = new HashMap<>();
                params.put("os", "android");
                params.put("userpwd", password);
                params.put("bigV", sharedPrefs.get("appVersion_big"));
                params.put("sessionid", sharedPrefs.get("userSessionID"));
                params.put("yzm", yzmInput);
                params.put("loginPwdErrorNums", AppConstants.DEFAULT_CODE);
                params.put("controlAction", "public/login5.4");
                params.put("username", userName);
                params.put("phone", "");
                // In binding mode the third-party identity saved earlier in the preferences is
                // attached, so the server links it to this account.
                if (isBinding) {
                    params.put("openid", sharedPrefs.get("uid"));
                    params.put("logintype", sharedPrefs.get("logintype"));
                    params.put("nickname", sharedPrefs.get("user_nick_name"));
                }
                HttpHelper.postDefault(this, params, 0, new ApiCallback() {

                    @Override
                    public void handleOkResult(JSONObject obj) {
                        loginInProgress = false;
                        try {
                            sharedPrefs.put("userSessionID", obj.getString("sessionid"));
                            LoginAct.this.loginAutoKey = obj.getString("loginautokey");
                            LoginAct.this.uid = obj.getString("uid");
                            String avatarUrl = obj.getString("avatar");
                            sharedPrefs.put("avatar_url", avatarUrl);
                            String groupid = obj.getString("groupid");
                            sharedPrefs.put("groupid", groupid);
                            sharedPrefs.put("logintype", "");
                            String looknews = "";
                            if (!obj.isNull("looknews")) {
                                looknews = obj.getString("looknews");
                                sharedPrefs.put("can_look_news", looknews);
                            }
                            String dongtai = obj.getString("dongtai");
                            sharedPrefs.put("dongtai", dongtai);
                            String extgroupids = obj.getString("extgroupids");
                            sharedPrefs.put("key_extgroupids", extgroupids);
                            userName = obj.getString("username");
                            String isbindphone = obj.getString("isbindphone");
                            // "bind_phone" becomes "1" only when isbindphone is exactly "1", and
                            // in that case the phone-binding tip count is also reset to "0".
                            if (AppUtils.isNotBlank(isbindphone) && isbindphone.equals("1")) {
                                sharedPrefs.put("phoneBindTipsNums", "0");
                                sharedPrefs.put("bind_phone", "1");
                            } else {
                                sharedPrefs.put("bind_phone", "0");
                            }
                            // Sent only after all fields are set, because onLoginSuccess reads
                            // userName, uid and loginAutoKey.
                            handler.sendEmptyMessage(1);
                        } catch (JSONException e) {
                            toastMessage = obj.toString();
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void handleErrorResult(JSONObject obj) {
                        try {
                            toastMessage = obj.getString("errorStr");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loginInProgress = false;
                        handler.sendEmptyMessage(0);
                    }

                    // Message -1 shows a fixed timeout text, so the unknown data stored in
                    // toastMessage is not displayed on this path.
                    @Override
                    public void handleUnknowResult(String data) {
                        loginInProgress = false;
                        toastMessage = data;
                        handler.sendEmptyMessage(-1);
                    }

                    @Override
                    public void handleTimeOut() {
                        loginInProgress = false;
                        handler.sendEmptyMessage(-1);
                    }
                });
                break;

            case R.id.login_btn_qq :
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                if (loginInProgress) {
                    showToast("正在登录");
                    return;
                }
                if (!shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
                    showToast("请安装QQ客户端");
                    return;
                }
                loginInProgress = true;
                showLoading2("获取平台数据..");
                shareApi.getPlatformInfo(this, SHARE_MEDIA.QQ, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        System.out.println("print info onStart qq login");
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
                        if (data != null) {
                            System.out.println("print info data2 = " + data.toString());
                            String openId = data.get("unionid");
                            String otherId = data.get("uid");
                            String nickname = data.get("name");
                            String avatar = data.get("iconurl");
                            sharedPrefs.put("user_other_avatar", avatar);
                            sharedPrefs.put("user_nick_name", nickname);
                            thirdPartyLogin("qqkey", openId, nickname, otherId);
                        } else {
                            loginInProgress = false;
                            System.out.println("print info 获取平台数据错误");
                            showToast("获取平台数据错误...");
                            dismissLoading();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable t) {
                        loginInProgress = false;
                        System.out.println("print info t = " + t.toString());
                        showToast("获取平台数据错误...");
                        dismissLoading();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        loginInProgress = false;
                        showToast("获取平台数据取消...");
                        dismissLoading();
                    }
                });
                break;
            // Refreshing the captcha on tap is rate-limited by captchaRequestCount and
            // captchaLockUntil.
            case R.id.codeimg :
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                if (captchaDisabled) {
                    return;
                }
                // After three loads inside the window, the tap locks refreshes for 10 s. With
                // 10000 ms left, ceil(10.0) gives 10 and the toast shows "10秒后重试". With 2300 ms
                // left, ceil(2.3) gives 3. At zero or below, the refresh proceeds.
                if (captchaRequestCount >= 3) {
                    captchaLockUntil = System.currentTimeMillis() + 10000;
                    captchaRequestCount = 0;
                }
                long nowTime = System.currentTimeMillis();
                long remainingTime = captchaLockUntil - nowTime;
                int countDown = (int) Math.ceil(remainingTime / 1000.0);
                if (countDown > 0) {
                    showToast("速度过快，" + countDown + "秒后重试");
                    return;
                } else {
                    // Clears the old answer and shows the loading placeholder. onImageLoaded
                    // replaces the placeholder with the new image and hash.
                    yzmEdit.setText("");
                    yzmEdit.requestFocus();
                    codeImage.setImageResource(R.drawable.pic_loading_yzm);
                    new CaptchaLoader(this, sharedPrefs.get("userSessionID"), "login").requestCaptcha();
                }
                break;
        }
    }

    /**
     * Logs in with a QQ/WeChat identity. A response that includes a sessionid means an account
     * already exists, and it is handled like a password login. Without a sessionid, the identity
     * has no account, and the stored logintype makes onLoginSuccess open BindingSkipAct.
     */
    private void thirdPartyLogin(final String logintype, final String openid, final String userName,
                                 final String otherid) {
        // This path is reached with loginInProgress already set and the loading dialog showing, so
        // both are undone before returning.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            loginInProgress = false;
            dismissLoading();
            return;
        }
        loginInProgress = true;
        showLoading2("正在登录...");
        HashMap<String, String> params = new HashMap<>();
        params.put("openid", openid);
        params.put("otherid", otherid);
        params.put("logintype", logintype);
        params.put("username", userName);
        params.put("nickname", sharedPrefs.get("user_nick_name"));
        params.put("controlAction", "public/openLoginDo5.7");
        params.put("sessionid", sharedPrefs.get("userSessionID"));
        HttpHelper.postDefault(this, params, 0, new ApiCallback() {

            @Override
            public void handleOkResult(JSONObject obj) {
                loginInProgress = false;
                try {
                    // As in the password login, every key except "looknews" is required, and the
                    // returned username is also written into the username field.
                    if (!obj.isNull("sessionid")) {
                        sharedPrefs.put("userSessionID", obj.getString("sessionid"));
                        LoginAct.this.userName = obj.getString("username");
                        userNameEdit.setText(LoginAct.this.userName);
                        loginAutoKey = obj.getString("loginautokey");
                        uid = obj.getString("uid");
                        String avatarUrl = obj.getString("avatar");
                        sharedPrefs.put("avatar_url", avatarUrl);
                        sharedPrefs.put("logintype", "");
                        if (!obj.isNull("looknews")) {
                            String looknews = obj.getString("looknews");
                            sharedPrefs.put("can_look_news", looknews);
                        }
                        String dongtai = obj.getString("dongtai");
                        sharedPrefs.put("dongtai", dongtai);
                        String isbindphone = obj.getString("isbindphone");
                        if (AppUtils.isNotBlank(isbindphone) && isbindphone.equals("1")) {
                            sharedPrefs.put("phoneBindTipsNums", "0");
                            sharedPrefs.put("bind_phone", "1");
                        } else {
                            sharedPrefs.put("bind_phone", "0");
                        }
                        String extgroupids = obj.getString("extgroupids");
                        sharedPrefs.put("key_extgroupids", extgroupids);
                    } else {
                        // With no account, the openid stands in for both uid and loginAutoKey, and
                        // saving a non-empty "logintype" selects the binding-skip branch in
                        // onLoginSuccess.
                        LoginAct.this.userName = userName;
                        LoginAct.this.uid = openid;
                        loginAutoKey = openid;
                        sharedPrefs.put("logintype", logintype);
                    }
                    handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastMessage = obj.toString();
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void handleErrorResult(JSONObject obj) {
                try {
                    toastMessage = obj.getString("errorStr");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loginInProgress = false;
                handler.sendEmptyMessage(0);
            }

            // Unlike the password login, unknown data is sent as message 0, so the data itself is
            // shown as the toast.
            @Override
            public void handleUnknowResult(String data) {
                loginInProgress = false;
                toastMessage = data;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void handleTimeOut() {
                loginInProgress = false;
                handler.sendEmptyMessage(-1);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share API and clears the static instance so that other screens no longer
        // reach this activity.
        UMShareAPI.get(this).release();
        instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private boolean firstResume = true;

    /**
     * Every resume, including the return from the QQ/WeChat app, dismisses the loading dialog and
     * clears the login guard.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (savedState != null) {
            return;
        }
        dismissLoading();
        loginInProgress = false;
        // The first resume follows onCreate, which already requested a captcha. Later resumes
        // reload it only when it is shown, enabled, at counter "3", and the "yzmMD5" preference
        // differs from lastYzmMd5.
        if (firstResume) {
            firstResume = false;
        } else {
            if (yzmLayout.getVisibility() == View.VISIBLE && AppConstants.DEFAULT_CODE.equals("3") && !captchaDisabled
                    && !sharedPrefs.get("yzmMD5").equals(lastYzmMd5)) {
                yzmEdit.setText("");
                yzmEdit.requestFocus();
                codeImage.setImageResource(R.drawable.pic_loading_yzm);
                new CaptchaLoader(this, sharedPrefs.get("userSessionID"), "login").requestCaptcha();
            }
        }
    }

    /**
     * These fields are written by the network callbacks and read afterwards by LoginHandler and
     * onLoginSuccess.
     */
    private String toastMessage;
    String userName, password;
    protected String loginAutoKey;
    private String uid;

    private Handler handler;

    /**
     * Handles message 0 (show toastMessage and count wrong passwords), message 1 (onLoginSuccess)
     * and message -1 (timeout toast). Each message first dismisses the loading dialog.
     */
    @SuppressLint("HandlerLeak")
    class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginAct.this.dismissLoading();
            switch (msg.what) {
                case 0 :
                    LoginAct.this.showToast(toastMessage);
                    // Only this exact server text counts as a wrong password. A blank counter is
                    // treated as "0", and the counter is incremented and capped at 3: "1" becomes
                    // "2", and "3" becomes 4, which is capped back to 3. Each failure at "3"
                    // therefore shows and reloads the captcha.
                    if (toastMessage.equals("登陆密码错误")) {
                        if (AppUtils.isBlank(AppConstants.DEFAULT_CODE)) {
                            AppConstants.DEFAULT_CODE = "0";
                        }
                        int errorNums = Integer.parseInt(AppConstants.DEFAULT_CODE);
                        ++errorNums;
                        if (errorNums > 3) {
                            errorNums = 3;
                        }
                        AppConstants.DEFAULT_CODE = "" + errorNums;
                        if (AppConstants.DEFAULT_CODE.equals("3")) {
                            LoginAct.this.yzmLayout.setVisibility(View.VISIBLE);
                            codeImage.setImageResource(R.drawable.pic_loading_yzm);
                            yzmEdit.setText("");
                            new CaptchaLoader(LoginAct.this, sharedPrefs.get("userSessionID"), "login").requestCaptcha();
                        }
                    }
                    break;
                case 1 : // 登录成功
                    onLoginSuccess();
                    break;
                case -1 : // 登录超时
                    LoginAct.this.showToast("登录超时," + "请检查网络");
                    break;
            }
        }
    }

    /**
     * An empty "logintype", written by both success handlers for real accounts, selects the
     * account path. That path saves the name, uid and key, the login time as text (through
     * AppUtils.withVancouverTimeZone) and in milliseconds, clears "forum_post_count", resets
     * TabMine.avatarLoaded and registers the push alias.
     */
    protected void onLoginSuccess() {
        String oldLogintype = sharedPrefs.get("logintype");
        if (oldLogintype.equals("")) {
            sharedPrefs.put("user_name", this.userName);
            sharedPrefs.put("lastLoginName", this.userName);
            sharedPrefs.put("uid", uid);
            sharedPrefs.put("loginautokey", loginAutoKey);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf = AppUtils.withVancouverTimeZone(sdf);
            Date curDate = new Date();
            String curTime = sdf.format(curDate);
            sharedPrefs.put("last_login_time", curTime);
            sharedPrefs.put("last_login_time_millis", curDate.getTime() + "");
            sharedPrefs.put("forum_post_count", "");
            TabMine.avatarLoaded = false;
            pushAgent = PushAgent.getInstance(this);
            addPushAlias(uid);
        }
        // The activity finishes before the branches run, and the toast and startActivity below
        // still use this activity as their context.
        finish();
        // In binding mode, open BindingSkipAct screens are closed, BindingAct is told the binding
        // succeeded, and the failed-password counter returns to "0".
        if (isBinding) {
            myApplication.finishActivitiesOfClass(BindingSkipAct.class);
            if (BindingAct.instance != null) {
                BindingAct.instance.onBindSuccess();
            }
            AppConstants.DEFAULT_CODE = "0";
            showToast("恭喜，登录成功");
        } else if (oldLogintype.equals("")) {
            showToast("恭喜，登录成功");
            AppConstants.DEFAULT_CODE = "0";
        } else {
            sharedPrefs.put("lastLoginName", this.userName);
            sharedPrefs.put("uid", uid);
            Intent intent = new Intent();
            intent.setClass(LoginAct.this, BindingSkipAct.class);
            LoginAct.this.startActivity(intent);
        }
    }

    /**
     * Registers the uid as a push alias of type "selmevia", skipping a blank id. The callback
     * result is only printed.
     */
    private void addPushAlias(String otherid) {
        if (AppUtils.isNotBlank(otherid)) {
            pushAgent.addAlias(otherid, "selmevia", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    System.out.println("print info addAlias:" + b);
                }
            });
        }
    }

    @Override
    public void onImageLoaded(String pinHashFromServer, byte[] pinImageBytes) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime > 10000) {
            captchaRequestCount = 0;
        }
        lastClickTime = nowTime;
        captchaRequestCount++;
        captchaCode = pinHashFromServer;
        Bitmap bitmap = BitmapFactory.decodeByteArray(pinImageBytes, 0,
                pinImageBytes.length);
        codeImage.setImageBitmap(bitmap);
    }


}

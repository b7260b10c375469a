/*
 * Runs an SMS-code login screen. The user picks a country, enters a phone number, requests a code
 * through a dialog, and submits the code. The typed code is checked locally against a hash before
 * the server login request is sent. The hash arrives through onSmsCodeReceived, and a 60-second
 * countdown on mHandler keeps resend requests ignored while sendTime is positive. login posts the
 * form; its callbacks store results in fields and prefs, then post a status code to LoginHandler,
 * which shows errors or calls onLoginSucceeded to save the session and close the screen. The
 * isBinding extra changes both the request and the exit path so that a third-party account is
 * attached to the phone login.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import app.dialog.ConfirmDialog;
import app.dialog.SmsCodeDialog;

import model.ActivityHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.PrefsStore;
import app.util.ToastUtil;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;

import callback.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.popup.CountryPickerPopup;

import app.config2.AppConstants;

public class SmsLoginAct extends BaseActivity implements OnClickListener, SmsCodeDialog.OnCompleteListener2, CountryPickerPopup.CountrySelectListener, OnFocusChangeListener {
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy, so it is null
     * whenever no instance is alive.
     */
    public static SmsLoginAct instance;
    public EditText smsEdit;
    public Button resendButton;
    public String userName;
    public String loginAutoKey;
    public PushAgent pushAgent;
    public LinearLayout countryLayout;
    public CountryPickerPopup countryPicker;
    public TextView countryCodeText;
    public MyApplication app54;
    public RelativeLayout btnLeft;
    public RelativeLayout btnRight;
    public TextView tvRight;
    public TextView tvTitle;
    public Button btnLogin;
    public EditText phoneEdit;
    public String phone;
    public Handler sendCodeHandler;
    public String errorStr;
    public String uid;
    /**
     * Blocks a second login request while one is pending: login sets it, and every one of the four
     * callbacks clears it.
     */
    public boolean isLoading = false;
    /**
     * Set in onDestroy so that countdown ticks still queued on mHandler are dropped instead of
     * touching views of a dead screen.
     */
    public boolean destroyed = false;
    public boolean isInit = true;
    public Md5Hasher helper;
    /**
     * Expected code hash given to onSmsCodeReceived; startCountdown empties it so a hash from an
     * earlier send can no longer match.
     */
    public String smsCode;
    /**
     * Raw code typed by the user, sent to the server as the "key" field.
     */
    public String usrKey = "";
    /**
     * Seconds left before another code may be requested; the resend tap is ignored while this is
     * above zero.
     */
    public int sendTime = 0;
    public PrefsStore prefs;
    /**
     * Each message with what == 1 decrements sendTime and schedules the next one a second later.
     * Example: startCountdown sets 60 and shows "60s", the first tick shows "59s", and the tick
     * that brings it to 0 restores the resend label and yellow background without scheduling
     * another.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) return;
            if (msg.what == 1) {
                sendTime--;
                if (sendTime > 0) {
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    resendButton.setText(sendTime + "s后重发");
                } else {
                    resendButton.setText("重发");
                    resendButton.setBackgroundResource(R.drawable.bg_btn_yellow_2);
                }
            }
        }
    };
    public boolean isBinding = false;
    public Handler loginHandler;
    /**
     * Starts as "ca", matching the "+1" label set in initViews; "ca" selects the 10-digit pattern
     * in onClick, any other region the 11-digit one.
     */
    public String countryRegion = "ca";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        setContentView(R.layout.act_sms_login);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper helper = new ActivityHelper();
        helper.setActivity(this);
        helper.setStatusBarColor("#f8f8f8");
        initImmersionBar(helper);

        isInit = true;
        isLoading = false;
        // Binding mode comes only from the launching intent and defaults to false.
        isBinding = getIntent().getBooleanExtra("isBinding", false);
        app54 = MyApplication.getInstance();
        app54.addActivity(this);
        prefs = new PrefsStore(this);
        instance = this;
        initViews();
        setupTitle();
        // Both handlers are created here on the main thread, so their messages run on it and may
        // touch views.
        sendCodeHandler = new SendCodeHandler();
        this.helper = new Md5Hasher();
        loginHandler = new LoginHandler();
        countryPicker = new CountryPickerPopup(this);
    }

    public final void initViews() {
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);

        btnRight = (RelativeLayout) findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
        btnRight.setVisibility(View.INVISIBLE);

        tvRight = (TextView) findViewById(R.id.tv_right);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        btnLogin = (Button) findViewById(R.id.btn_next_step);
        btnLogin.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.edit_tel);
        phoneEdit.setOnFocusChangeListener(this);
        smsEdit = (EditText) findViewById(R.id.smsEdt);

        resendButton = (Button) findViewById(R.id.btn_resend);
        resendButton.setOnClickListener(this);

        countryLayout = (LinearLayout) findViewById(R.id.ll_country);
        countryLayout.setOnClickListener(this);
        countryCodeText = (TextView) findViewById(R.id.tv_country);
        // Keeps the displayed code consistent with the default countryRegion.
        countryCodeText.setText("+1");
    }

    public final void setupTitle() {
        tvTitle.setText("短信验证码登录");
        tvTitle.setVisibility(View.VISIBLE);
        tvRight.setText("");
    }

    /**
     * Expects phone and usrKey to have been filled and validated by the submit branch of onClick.
     */
    public final void login() {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        // Returns silently on a double tap while a request is outstanding.
        if (isLoading) return;
        isLoading = true;
        showLoading2("正在登录...");
        HashMap<String, String> formData = new HashMap<String, String>();
        formData.put("os", "android");
        formData.put("key", usrKey);
        formData.put("bigV", prefs.getString("appVersion_big"));
        formData.put("sessionid", prefs.getString("userSessionID"));
        formData.put("controlAction", "public/loginphone5.4");
        formData.put("username", phone);
        // In binding mode the stored third-party id, login type and nickname are sent along so the
        // server can link that account to this phone.
        if (isBinding) {
            formData.put("openid", prefs.getString("uid"));
            formData.put("logintype", prefs.getString("logintype"));
            formData.put("nickname", prefs.getString("user_nick_name"));
        }
        HttpHelper.postDefaultLegacy(this, formData, 0, new ApiCallback() {

            @Override
            public void handleErrorResult(JSONObject json) {
                // If errorStr is missing, the exception is printed and the previous errorStr is
                // what gets shown.
                try {
                    errorStr = json.getString("errorStr");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                isLoading = false;
                loginHandler.sendEmptyMessage(0);
            }

            @Override
            public void handleOkResult(JSONObject json) {
                isLoading = false;
                try {
                    prefs.putString("userSessionID", json.getString("sessionid"));
                    loginAutoKey = json.getString("loginautokey");
                    uid = json.getString("uid");
                    String avatar = json.getString("avatar");
                    prefs.putString("avatar_url", avatar);
                    String groupid = json.getString("groupid");
                    prefs.putString("groupid", groupid);
                    // The login type is reset to empty on every successful phone login.
                    prefs.putString("logintype", "");
                    // looknews is optional. Every other key read here is required, and a missing
                    // one throws into the catch below, which shows the raw JSON as the error.
                    if (!json.isNull("looknews")) {
                        String looknews = json.getString("looknews");
                        prefs.putString("can_look_news", looknews);
                    }
                    String dongtai = json.getString("dongtai");
                    prefs.putString("dongtai", dongtai);
                    String extgroupids = json.getString("extgroupids");
                    prefs.putString("key_extgroupids", extgroupids);
                    userName = json.getString("username");
                    // 获取绑定手机号状态
                    String isbindphone = json.getString("isbindphone");
                    // Only the exact value "1" counts as bound; that also resets the bind-phone
                    // reminder counter to "0".
                    if (AppUtils.isNotBlank(isbindphone) && isbindphone.equals("1")) {
                        prefs.putString("phoneBindTipsNums", "0");
                        prefs.putString("bind_phone", "1");
                    } else {
                        prefs.putString("bind_phone", "0");
                    }
                    loginHandler.sendEmptyMessage(1);
                } catch (JSONException ex) {
                    // A reply without the expected fields is reported by showing its raw JSON
                    // text.
                    errorStr = json.toString();
                    loginHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void handleTimeOut() {
                isLoading = false;
                loginHandler.sendEmptyMessage(-1);
            }

            @Override
            public void handleUnknowResult(String result) {
                isLoading = false;
                errorStr = result;
                loginHandler.sendEmptyMessage(0);
            }

        });
    }

    @SuppressLint("HandlerLeak")
    public class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoading();
            switch (msg.what) {
                case -1:
                    showToast("登录超时,请检查网络");
                    break;
                case 0:
                    showToast(errorStr);
                    break;
                case 1:
                    onLoginSucceeded();
                    break;
            }
        }
    }

    /**
     * Saves the user name, uid and auto-login key captured by handleOkResult, records the login
     * time, registers the push alias, then closes this screen and the login screen.
     */
    public void onLoginSucceeded() {
        prefs.putString("user_name", userName);
        prefs.putString("lastLoginName", phoneEdit.getText().toString().trim());
        prefs.putString("uid", uid);
        prefs.putString("loginautokey", loginAutoKey);
        // The time is stored twice: as formatted text and as epoch milliseconds in string form.
        SimpleDateFormat sdf = AppUtils.withVancouverTimeZone(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        Date curDate = new Date();
        String dateStr = sdf.format(curDate);
        prefs.putString("last_login_time", dateStr);
        prefs.putString("last_login_time_millis", curDate.getTime() + "");
        prefs.putString("forum_post_count", "");
        // Clears the static flag so the avatar is treated as not yet loaded for the new user.
        TabMine.avatarLoaded = false;
        // 添加pushAgent的alias
        pushAgent = PushAgent.getInstance(this);
        addPushAlias(uid);
        //关闭页面
        finish();
        if (LoginAct.instance != null) LoginAct.instance.finish();
        // Binding mode closes any BindingSkipAct screens and notifies BindingAct if it is alive.
        if (isBinding) {
            app54.finishActivitiesOfClass(BindingSkipAct.class);
            if (BindingAct.instance != null) BindingAct.instance.onBindSuccess();
            AppConstants.DEFAULT_CODE = "0";
            showToast("恭喜，登录成功");
        } else {
            // An empty stored login type means a plain phone login; otherwise the user is sent on
            // to BindingSkipAct with the user name as the last login name.
            if (prefs.getString("logintype").equals("")) {
                showToast("恭喜，登录成功");
                //没有三方登录跳转
                AppConstants.DEFAULT_CODE = "0";
            } else {
                //三方登录跳转
                prefs.putString("lastLoginName", userName);
                Intent intent = new Intent();
                intent.setClass(this, BindingSkipAct.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Stores the value the submit step compares against the hash of the typed code, turns the
     * login button yellow, and puts the cursor at the end of the code field.
     */
    public void onSmsCodeReceived(String smsCode) {
        this.smsCode = smsCode;
        btnLogin.setBackgroundResource(R.drawable.bg_btn_yellow_2);
        smsEdit.requestFocus();
        smsEdit.setSelection(smsEdit.getText().toString().trim().length());
    }

    @SuppressLint("HandlerLeak")
    public class SendCodeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoading();
            switch (msg.what) {
                case -1:
                    showToast("发送短信验证码超时,请检查网络");
                    break;
                case 0:
                    showToast(errorStr);
                    break;
            }
        }
    }

    /**
     * Builds a confirm dialog. Cancel only dismisses it, while the register button closes this
     * screen and opens PhoneRegistFirst, passing isBinding on.
     */
    public void showRegisterDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("该手机号未注册，是否前往注册？");
        dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("去注册").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                Intent intent = new Intent();
                intent.setClass(SmsLoginAct.this, PhoneRegistFirst.class);
                intent.putExtra("isBinding", isBinding);
                startActivity(intent);
            }
        });
    }

    /**
     * Locks resending for 60 seconds, drops any earlier expected code and starts the one-second
     * ticks on mHandler.
     */
    public void startCountdown() {
        sendTime = 60;
        smsCode = "";
        resendButton.setText(sendTime + "s后重发");
        resendButton.setBackgroundResource(R.drawable.bg_btn_gray_2);
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onComplete() {
        resendButton.setText("重发");
        resendButton.setBackgroundResource(R.drawable.bg_btn_yellow_2);
        btnLogin.setBackgroundResource(R.drawable.bg_btn_gray_2);
        sendTime = 0;
    }

    @Override
    public void onCountrySelected(String region, String countryCode) {
        if (!region.equals(countryRegion)) {
            countryRegion = region;
            countryCodeText.setText(countryCode);
            phoneEdit.requestFocus();
            phoneEdit.setSelection(phoneEdit.getText().toString().length());
        }
    }

    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(SmsLoginAct.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.ll_country:
                countryPicker.toggle();
                break;
            case R.id.btn_resend:
                phone = phoneEdit.getText().toString().trim();
                if (phone.equals("")) {
                    showToast("手机号不能为空");
                    phoneEdit.requestFocus();
                    return;
                }
                // 判断手机号码是否正确
                if (!phone.equals("")) {
                    if (countryRegion.equals("ca")) {
                        // An 11-digit number starting with 1 is treated as carrying the country
                        // code. For example, 15550001111 becomes 5550001111, both in the field and
                        // in phone.
                        if (AppUtils.isNotBlank(phone) && phone.length() == 11 && phone.substring(0, 1).equals("1")) {
                            phoneEdit.setText(phone.substring(1));
                            phoneEdit.setSelection(phoneEdit.getText().toString().length());
                            phone = phone.substring(1);
                        }
                        // Accepts 10 digits with optional hyphens after the third and sixth, e.g.
                        // 5550001111 or 555-000-1111.
                        Pattern pc = Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");
                        Matcher mc = pc.matcher(phone);
                        if (!mc.matches()) {
                            ToastUtil.show(this, "请输入正确的手机号");
                            phoneEdit.requestFocus();
                            phoneEdit.setSelection(phone.length());
                            return;
                        }
                    } else {
                        // Other regions need exactly 11 digits beginning with 1.
                        Pattern pc = Pattern.compile("^1[0-9]{10}$");
                        Matcher mc = pc.matcher(phone);
                        if (!mc.matches()) {
                            ToastUtil.show(this, "请输入正确的手机号");
                            phoneEdit.requestFocus();
                            phoneEdit.setSelection(phone.length());
                            return;
                        }
                    }
                }
                // Checked after validation, so a tap during the countdown validates and normalizes
                // the number but sends nothing.
                if (sendTime > 0) return;
                String codeType = "1";
                String resend = resendButton.getText().toString();
                // The request counts as a resend (type 2) once the label contains the resend text,
                // which the countdown and onComplete set; otherwise it is type 1.
                if (resend.indexOf("重发") != -1) {
                    codeType = "2";
                }
                new SmsCodeDialog(this, "sms_login").setPhoneWithFlag(phone, countryRegion, isBinding, codeType);
                break;
            case R.id.btn_next_step:
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                if (isLoading) return;
                phone = phoneEdit.getText().toString().trim();
                usrKey = smsEdit.getText().toString().trim();
                if (phone.equals("")) {
                    showToast("手机号不能为空");
                    phoneEdit.requestFocus();
                    return;
                }
                // 判断手机号码是否正确
                if (!phone.equals("")) {
                    if (countryRegion.equals("ca")) {
                        if (AppUtils.isNotBlank(phone) && phone.length() == 11 && phone.substring(0, 1).equals("1")) {
                            phoneEdit.setText(phone.substring(1));
                            phoneEdit.setSelection(phoneEdit.getText().toString().length());
                            phone = phone.substring(1);
                        }
                        Pattern pc = Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");
                        Matcher mc = pc.matcher(phone);
                        if (!mc.matches()) {
                            ToastUtil.show(this, "请输入正确的手机号");
                            phoneEdit.requestFocus();
                            phoneEdit.setSelection(phone.length());
                            return;
                        }
                    } else {
                        Pattern pc = Pattern.compile("^1[0-9]{10}$");
                        Matcher mc = pc.matcher(phone);
                        if (!mc.matches()) {
                            ToastUtil.show(this, "请输入正确的手机号");
                            phoneEdit.requestFocus();
                            phoneEdit.setSelection(phone.length());
                            return;
                        }
                    }
                }
                if (usrKey.equals("")) {
                    showToast("短信验证码不能为空");
                    smsEdit.requestFocus();
                    return;
                }
                // The typed code is lowercased and hashed before comparing. If no code has
                // arrived, smsCode is null or empty and the check fails.
                String md5SmsKey = helper.md5(usrKey.toLowerCase(), 16);
                if (!md5SmsKey.equals(smsCode)) {
                    showToast("短信验验证码输入错误");
                    return;
                }
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when the input method is active, then the request is
                // sent.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0); // 隐藏键盘
                }
                login();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        instance = null;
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
    }

    /**
     * 添加pushAgent的alias
     */
    public final void addPushAlias(String uid) {
        // Blank uids are skipped. The callback only prints the outcome, so a failed alias does not
        // affect the login.
        if (AppUtils.isNotBlank(uid)) {
            pushAgent.addAlias(uid, "selmevia", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    System.out.println("print info addAlias:" + isSuccess);
                }
            });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // 这里的代码只有在失去焦点时被进行处理
            if (countryRegion.equals("ca")) {
                String phone = phoneEdit.getText().toString().trim();
                if (AppUtils.isNotBlank(phone) && phone.length() == 11 && phone.substring(0, 1).equals("1")) {
                    phoneEdit.setText(phone.substring(1));
                }
            }
        }
    }
}

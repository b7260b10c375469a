/*
 * Runs the first step of password recovery by email. The user enters an address and a captcha, and
 * the captcha image and its code come from CaptchaLoader through onImageLoaded. The address is
 * checked against a regular expression. The typed captcha is hashed with MD5 and compared with the
 * loaded code before "public/sendemail" is posted through HttpHelper. A success opens
 * EmailFindPwdSecond with the email and the returned key. Failures reach ResultHandler as message
 * codes 0 or -1. Static counters shared across instances throttle how often a tap on the captcha
 * image may reload it.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import app.captcha.CaptchaLoader;

import callback.ApiCallback;

import app.util.Md5Hasher;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailFindPwdFirst extends BaseActivity implements View.OnClickListener, CaptchaLoader.CaptchaCallback {

    // 控制验证码请求
    public static EmailFindPwdFirst activeInstance;
    /**
     * These statics outlive any one screen, so onCreate resets them for each new instance.
     */
    public static boolean captchaBusy = false;
    public static int captchaRequestCount = 0;
    /**
     * Wall-clock milliseconds before which taps on the captcha image are refused with a countdown
     * toast.
     */
    public static long captchaBlockUntil = 0;

    // ================名称: onImageLoaded
    // ================类型: void
    // ================作用: 验证码加载完成回调
    // ================参数1：captchaCode 校验码
    // ================参数2: imageData 图片字节数组
    public void onImageLoaded(String captchaCode, byte[] imageData) {
        /** 处理请求频率超过限制的问题 */
        if (System.currentTimeMillis() - lastCaptchaRequest > 10 * 1000) {
            // The count restarts when more than 10 seconds have passed since the last loaded
            // image. For example, images at 0 s, 3 s and 6 s give 3, but a 12 s gap brings the
            // count back to 1.
            captchaRequestCount = 0;
        }
        lastCaptchaRequest = System.currentTimeMillis();
        captchaRequestCount++;
        // Kept to be compared with encryptor.md5 of the lowercased input in onClick, so it must be
        // in the same hashed form.
        this.captchaCode = captchaCode;
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        captchaImage.setImageBitmap(bitmap);
    }

    // 标题栏控件
    public TextView titleView;
    public TextView rightText;
    public RelativeLayout leftButton, rightButton;

    // 界面控件
    public Button nextButton;
    public EditText emailEdit;
    public RelativeLayout captchaLayout;
    public EditText captchaEdit;
    public ImageView captchaImage;

    // 常用工具类
    public PrefsStore sessionStore;
    public Handler handler;
    public MyApplication app5;
    public Md5Hasher encryptor;

    // 临时变量
    public String email;
    public String captchaInput;
    public String errorMessage;
    public String captchaCode;
    public String statusText;
    /**
     * refreshCaptcha compares this with the "yzmMD5" preference, and a reload happens only when
     * the two differ.
     */
    public String cachedYzmMd5 = "";
    public long lastCaptchaRequest = 0;
    /**
     * Blocks a second submit while a request is pending; each of the four callbacks clears it.
     */
    public boolean submitting = false;
    /**
     * Set in onDestroy so that late network callbacks return before touching views or the handler.
     */
    public boolean destroyed = false;
    /**
     * Makes onResume skip the refresh check once, because onCreate has just requested a captcha.
     */
    public boolean firstResume = true;

    /**
    * @Description finish：销毁本页面
    * @see android.app.Activity#finish()
    */
    public void finish() {
        MyApplication.getInstance().removeActivity(EmailFindPwdFirst.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
    * @Description onClick：处理按钮点击事件
    * @param v 视图
    */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        case R.id.btn_next_step:
            // When isLoggedIn() is false, the no-network tip is shown and nothing is validated or
            // sent.
            if (!isLoggedIn()) {
                showNoNetworkTip();
                return;
            }
            if (submitting) return;
            email = emailEdit.getText().toString().trim();
            if (email.equals("")) {
                showToast("邮箱地址不能为空");
                emailEdit.requestFocus();
                return;
            } else {
                Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                Matcher matcher = pattern.matcher(email);
                if (!matcher.matches()) {
                    showToast("请输入正确的电子邮箱!   如：admin@admin.com");
                    emailEdit.requestFocus();
                    emailEdit.setSelection(emailEdit.getText().toString().length());
                    return;
                }
            }
            // onCreate always makes this layout visible, so in practice the captcha is always
            // checked before sending.
            if (captchaLayout.getVisibility() == View.VISIBLE) {
                captchaInput = captchaEdit.getText().toString().trim();
                if (captchaInput.equals("")) {
                    showToast("请输入验证码");
                    captchaEdit.requestFocus();
                    return;
                } else {
                    // Exactly four ASCII letters or digits; "ab3" or "ab3d5" is rejected before
                    // any hashing.
                    Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{4}$");
                    Matcher matcher = pattern.matcher(captchaInput);
                    if (!matcher.matches()) {
                        showToast("验证码格式不正确");
                        captchaEdit.requestFocus();
                        captchaEdit.setSelection(captchaEdit.getText().toString().length());
                        return;
                    }
                }
                // Lowercasing before hashing makes the match case-insensitive: "AB3D" and "ab3d"
                // give the same hash.
                String md5depwd = encryptor.md5(captchaInput.toLowerCase(), 32);
                if (!md5depwd.equals(captchaCode)) {
                    showToast("验证码输入错误");
                    captchaEdit.requestFocus();
                    captchaEdit.setSelection(captchaEdit.getText().toString().length());
                    return;
                }
            }
            // The keyboard is hidden before the loading dialog appears.
            InputMethodManager imm = (InputMethodManager) getSystemService(EmailFindPwdFirst.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
            }
            // Set before the request is queued so that a quick second tap hits the guard above.
            submitting = true;
            showLoading2("正在发送...");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("os", "android");
            params.put("email", email);
            params.put("bigV", sessionStore.getString("appVersion_big"));
            params.put("sessionid", sessionStore.getString("userSessionID"));
            // The server receives the captcha as typed, not its hash.
            params.put("yzm", captchaInput);
            params.put("controlAction", "public/sendemail");
            HttpHelper.postDefaultLegacy(EmailFindPwdFirst.this, params, 0, new ApiCallback() {

                @Override
                public void handleOkResult(JSONObject jObject) {
                    // Each callback begins with this check; the error path then hands display to
                    // the handler, while the success path works on the views directly.
                    if (destroyed) return;
                    dismissLoading();
                    submitting = false;
                    try {
                        // The stored captcha hash is cleared before the next screen opens. If the
                        // response has no "key", the whole JSON text is shown as a toast instead.
                        sessionStore.putString("yzmMD5", "");
                        String emailYzm = jObject.getString("key");
                        Intent intent = new Intent();
                        intent.setClass(EmailFindPwdFirst.this, EmailFindPwdSecond.class);
                        intent.putExtra("email", email);
                        intent.putExtra("emailYzm", emailYzm);
                        startActivity(intent);
                    } catch (JSONException e) {
                        String resultText = jObject.toString();
                        showToast(resultText);
                    }
                }

                @Override
                public void handleErrorResult(JSONObject jObject) {
                    if (destroyed) return;
                    // If "errorStr" is missing, errorMessage keeps its previous value, and that
                    // value is what message 0 shows.
                    try {
                        errorMessage = jObject.getString("errorStr");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    submitting = false;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void handleTimeOut() {
                    if (destroyed) return;
                    submitting = false;
                    // Code -1 makes ResultHandler show the send-timeout toast.
                    handler.sendEmptyMessage(-1);
                }

                @Override
                public void handleUnknowResult(String msg) {
                    if (destroyed) return;
                    submitting = false;
                    // errorMessage is stored here, but code -1 shows the timeout text, not this
                    // message.
                    errorMessage = msg;
                    handler.sendEmptyMessage(-1);
                }

            }
            );
            break;
        case R.id.codeimg:
            if (!isLoggedIn()) {
                showNoNetworkTip();
                return;
            }
            if (captchaBusy) return;
            // After three images have loaded within the 10-second window, the next tap starts a
            // 10-second block and zeroes the count.
            if (captchaRequestCount >= 3) {
                captchaBlockUntil = System.currentTimeMillis() + (10 * 1000);
                captchaRequestCount = 0;
            }
            long now = System.currentTimeMillis();
            long diff = captchaBlockUntil - now;
            // Rounds the remaining time up. For example, 4200 ms left gives 5 seconds; zero or
            // negative time left gives 0 or less, which allows a new request.
            int seconds = (int) Math.ceil(diff / 1000.0);
            if (seconds <= 0) {
                captchaEdit.setText("");
                captchaEdit.requestFocus();
                // The loading placeholder stays until CaptchaLoader calls onImageLoaded on this
                // activity with a new image.
                captchaImage.setImageResource(R.drawable.pic_loading_yzm);
                CaptchaLoader loader = new CaptchaLoader(EmailFindPwdFirst.this, sessionStore.getString("userSessionID"), "email_findpwd_first");
                loader.requestCaptcha();
            } else {
                showToast("速度过快，" + seconds + "秒后重试");
            }
            break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance skips the layout and the whole captcha setup below.
        if (savedInstanceState != null) {
            return;
        }
        setContentView(R.layout.act_email_find_pwd_first);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper helper = new ActivityHelper();
        helper.attach(this);
        helper.setStatusBarColor("#f8f8f8");
        initImmersionBar(helper);    // 初始化沉浸式状态栏
        firstResume = true;

        // 初始化临时变量
        captchaBusy = false;
        // The line above also resets the static captchaBusy. captchaBlockUntil is set to now, so
        // the first tap computes zero seconds and is not blocked.
        submitting = false;
        captchaRequestCount = 0;
        lastCaptchaRequest = 0;
        captchaBlockUntil = System.currentTimeMillis();

        app5 = MyApplication.getInstance();
        app5.addActivity(this);
        // 初始化
        sessionStore = new PrefsStore(EmailFindPwdFirst.this);
        // Static handle to the live screen; onDestroy clears it.
        EmailFindPwdFirst.activeInstance = this;
        initViews();
        initTitleBar();
        // The network callbacks post to this handler, so it must exist before any submit.
        handler = new ResultHandler();
        encryptor = new Md5Hasher();
        // Forcing the layout visible means the captcha branch of the submit check always runs.
        captchaLayout.setVisibility(View.VISIBLE);
        captchaImage.setImageResource(R.drawable.pic_loading_yzm);
        if (!captchaBusy) {
            CaptchaLoader loader = new CaptchaLoader(EmailFindPwdFirst.this, sessionStore.getString("userSessionID"), "email_findpwd_first");
            loader.requestCaptcha();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        EmailFindPwdFirst.activeInstance = null;
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // savedState is not set in this class; a non-null value skips the refresh logic.
        if (savedState != null) return;
        // Every resume after the first may reload the captcha, for example after returning from
        // EmailFindPwdSecond.
        if (!firstResume) {
            refreshCaptcha();
        } else {
            firstResume = false;
        }
    }

    /**
    * @Description initViews：初始化控件,设置监听器
    */
    public final void initViews() {
        // 标题栏
        leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightButton = (RelativeLayout) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.INVISIBLE);
        rightText = (TextView) findViewById(R.id.tv_right);
        titleView = (TextView) findViewById(R.id.tv_title);
        // 页内其他控件
        nextButton = (Button) findViewById(R.id.btn_next_step);
        nextButton.setOnClickListener(this);
        emailEdit = (EditText) findViewById(R.id.edit_email);
        captchaLayout = (RelativeLayout) findViewById(R.id.yzmLayout);
        captchaEdit = (EditText) findViewById(R.id.yzmEdt);
        captchaImage = (ImageView) findViewById(R.id.codeimg);
        captchaImage.setOnClickListener(this);
    }

    /**
    * @Description initTitleBar：标题栏初始化
    */
    public final void initTitleBar() {
        titleView.setText("找回密码");
        titleView.setVisibility(View.VISIBLE);
        rightText.setText("");
    }

    /**
     * 当保存的验证码MD5与缓存值不同时, 刷新验证码
     */
    public void refreshCaptcha() {
        // A reload needs both no captcha request in progress and a stored "yzmMD5" that differs
        // from cachedYzmMd5.
        if (!captchaBusy && !sessionStore.getString("yzmMD5").equals(cachedYzmMd5)) {
            captchaEdit.setText("");
            captchaEdit.requestFocus();
            captchaImage.setImageResource(R.drawable.pic_loading_yzm);
            CaptchaLoader loader = new CaptchaLoader(EmailFindPwdFirst.this, sessionStore.getString("userSessionID"), "email_findpwd_first");
            loader.requestCaptcha();
        }
    }

    /**
     * Created with no Looper in onCreate, so it handles messages on the main thread. That is why
     * the network callbacks send codes here instead of showing error toasts directly.
     */
    @SuppressLint("HandlerLeak")
    public class ResultHandler extends Handler {
        /**
        * @Description handleMessage：子线程消息的处理,如果发现有界面更新,可以在这里完成
        * @param msg 子线程消息
        */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading dialog is closed for every message code before any toast is shown.
            dismissLoading();
            switch (msg.what) {
            case -1: // 超时或未知结果
                showToast("发送邮件验证码超时,请检查网络");
                break;
            case 0:
                showToast(errorMessage);
                break;
            }
        }
    }

}

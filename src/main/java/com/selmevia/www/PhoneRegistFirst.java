/*
 * Runs the first step of phone-number registration: the user picks a country, types a number,
 * requests an SMS code through SmsCodeDialog, then enters the code and moves on to
 * PhoneRegistSecond. The "next" and "resend" click paths apply the same number rules. For country
 * "ca", an 11-character entry starting with 1 loses that 1 and must then match a 10-digit pattern
 * with optional dashes. Any other country needs 11 digits starting with 1. onSmsCodeReceived
 * stores the digest of the expected code, and startCountdown starts a 60-second resend timer that
 * countdownHandler ticks down. The entered code is checked locally by hashing it with smsChecker
 * and comparing the result with the stored digest.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.dialog.SmsCodeDialog;

import model.ActivityHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.AppUtils;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.ToastUtil;

import app.popup.CountryPickerPopup;

/**
 * 用户第一次以手机发送短信注册时的页面
 *
 */
public class PhoneRegistFirst extends BaseActivity implements View.OnClickListener, SmsCodeDialog.OnCompleteListener2, CountryPickerPopup.CountrySelectListener, View.OnFocusChangeListener {

    /**
     * When true, the next-step click returns before reading any input.
     */
    public boolean busy = false;
    /**
     * Read from the "isBinding" intent extra in onCreate and forwarded unchanged to
     * PhoneRegistSecond.
     */
    public boolean isBinding = false;
    /**
     * 请求错误信息
     */
    public String errorMsg;
    public RelativeLayout backLayout;
    public RelativeLayout rightLayout;
    public TextView titleText;
    public TextView rightText;

    public Button nextBtn;
    public EditText smsEdit;
    public EditText telEdit;
    public Button resendBtn;

    /**
     * Trimmed text of smsEdit, captured on the next-step click and passed on as the "sms" extra.
     */
    public String smsCode = "";
    /**
     * Digest that the hashed user code must equal; startCountdown clears it and onSmsCodeReceived
     * sets it again.
     */
    public String expectedCode;
    /**
     * The number after trimming and, for "ca", after the leading 1 is removed; this is the value
     * sent to the dialog and to PhoneRegistSecond.
     */
    public String tel;
    /**
     * Seconds left before another code may be requested; the resend click returns while this is
     * above 0.
     */
    public int countdown = 0;
    public PrefsStore prefs;
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy.
     */
    public static PhoneRegistFirst instance;
    public MyApplication application;
    public String statusText;
    /**
     * Set in onDestroy so that a queued countdown tick returns without touching the views.
     */
    public boolean destroyed = false;


    public LinearLayout countryLayout;
    public CountryPickerPopup countryPicker;
    public TextView countryText;
    /**
     * "ca" selects the 10-digit rule and any other code selects the 11-digit rule; it starts as
     * "ca", which matches the "+1" label set in initViews.
     */
    public String countryCode = "ca";
    /**
     * 发送短信返回消息处理
     */
    public Handler smsHandler;
    public Md5Hasher smsChecker;
    public boolean ready = true;

    /**
     * 还剩余时长后读秒
     */
    public Handler countdownHandler = new Handler() {
        // Each what==1 message lowers countdown by one and reposts itself one second later while
        // time remains. After startCountdown sets 60, the first tick shows "59s后重发". The sixtieth
        // tick reaches 0, restores the "重发" label and the yellow background, and posts nothing
        // more.
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }

            if (msg.what == 1) {
                countdown--;

                if (countdown > 0) {
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    resendBtn.setText(countdown + "s后重发");
                } else {
                    resendBtn.setText("重发");
                    resendBtn.setBackgroundResource(R.drawable.bg_btn_yellow_2);
                }
            }
        }
    };

    /**
     * Removes this screen from the application's activity list before finishing, then plays the
     * slide-out animation that mirrors the one in onCreate.
     */
    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(PhoneRegistFirst.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left,
                R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        String resendType;
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            // Finishes this page, then opens LoginAct with FLAG_ACTIVITY_CLEAR_TOP, so an existing
            // login screen in the task is brought forward instead of a new one being stacked.
            case R.id.btn_right:
                finish();
                Intent loginIntent = new Intent();
                loginIntent.setClass(PhoneRegistFirst.this, LoginAct.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                break;
            // Checks run in order: network, busy, empty number, number format, empty code, code
            // match. Only when all of them pass is the keyboard hidden and PhoneRegistSecond
            // started.
            case R.id.btn_next_step:
                if (!isNetworkAvailable()) {
                    showNoNetworkTip();
                    return;
                }
                if (busy) {
                    return;
                }
                tel = telEdit.getText().toString().trim();
                smsCode = smsEdit.getText().toString().trim();

                if (tel.equals("")) {
                    showToast("手机号不能为空");
                    telEdit.requestFocus();
                    return;
                }
                if (!tel.equals("")) {
                    if (countryCode.equals("ca")) {
                        if (AppUtils.isNotBlank(tel)) {
                            // Example: "16135550123" is 11 characters and starts with 1, so it
                            // becomes "6135550123", is written back into the field with the cursor
                            // at the end, and then matches. The length check counts dashes too, so
                            // "1613-555-0123" (13 characters) is left as is and fails the pattern.
                            if (tel.length() == 11 && tel.substring(0, 1).equals("1")) {
                                telEdit.setText(tel.substring(1));
                                telEdit.setSelection(telEdit.getText().toString().length());
                                tel = tel.substring(1);
                            }
                        }
                        Pattern p = Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");
                        Matcher m = p.matcher(tel);
                        if(!m.matches()){
                            ToastUtil.show(this, "请输入正确的手机号");
                            telEdit.requestFocus();
                            telEdit.setSelection(tel.length());
                            return;
                        }
                    } else {
                        // Outside "ca", the number must be exactly 11 digits with a leading 1;
                        // dashes and spaces are rejected.
                        Pattern p = Pattern.compile("^1[0-9]{10}$");
                        Matcher m = p.matcher(tel);
                        if(!m.matches()){
                            ToastUtil.show(this, "请输入正确的手机号");
                            telEdit.requestFocus();
                            telEdit.setSelection(tel.length());
                            return;
                        }
                    }
                }
                if (smsCode.equals("")) {
                    showToast("短信验证码不能为空");
                    smsEdit.requestFocus();
                    return;
                }

                // The code is lowercased before hashing, so a code with letters matches in either
                // case. If no code has been received yet, expectedCode is null, the comparison
                // fails, and the error toast is shown.
                if (!smsChecker.md5(smsCode.toLowerCase(), 16).equals(expectedCode)) {
                    showToast("短信验验证码输入错误");
                    return;
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(telEdit.getWindowToken(), 0);
                }

                Intent intent = new Intent();
                intent.setClass(PhoneRegistFirst.this, PhoneRegistSecond.class);
                intent.putExtra("tel", tel);
                intent.putExtra("sms", smsCode);
                intent.putExtra("isBinding", isBinding);
                startActivity(intent);
                break;
            case R.id.btn_resend:
                // Applies the same number normalization and checks as the next-step path, but does
                // not check the network or busy.
                tel = telEdit.getText().toString().trim();

                if (tel.equals("")) {
                    showToast("手机号不能为空");
                    telEdit.requestFocus();
                    return;
                }
                if (!tel.equals("")) {
                    if (countryCode.equals("ca")) {
                        if (AppUtils.isNotBlank(tel)) {
                            if (tel.length() == 11 && tel.substring(0, 1).equals("1")) {
                                telEdit.setText(tel.substring(1));
                                telEdit.setSelection(telEdit.getText().toString().length());
                                tel = tel.substring(1);
                            }
                        }
                        Pattern p = Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");
                        Matcher m = p.matcher(tel);
                        if(!m.matches()){
                            ToastUtil.show(this, "请输入正确的手机号");
                            telEdit.requestFocus();
                            telEdit.setSelection(tel.length());
                            return;
                        }
                    } else {
                        Pattern p = Pattern.compile("^1[0-9]{10}$");
                        Matcher m = p.matcher(tel);
                        if(!m.matches()){
                            ToastUtil.show(this, "请输入正确的手机号");
                            telEdit.requestFocus();
                            telEdit.setSelection(tel.length());
                            return;
                        }
                    }
                }
                // A request is refused while the timer runs; the button is also gray during that
                // time.
                if (countdown > 0) {
                    return;
                }

                // "1" marks a first request and "2" a repeat, judged by whether the label contains
                // "重发". While counting down, the label "Ns后重发" also contains that text, but that
                // state already returned above, so only the finished "重发" label yields "2".
                resendType = "1";
                if (resendBtn.getText().toString().indexOf("重发") != -1) {
                    resendType = "2";
                }

                SmsCodeDialog dialog = new SmsCodeDialog(this, "phone_regist_first");
                dialog.setPhone(tel, countryCode, resendType);

                break;
            case R.id.ll_country:
                // The chosen country comes back through onCountrySelected.
                this.countryPicker.toggle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        setContentView(R.layout.act_phone_regist_first);
        overridePendingTransition(R.anim.in_from_right,
                R.anim.out_from_left);

        ActivityHelper hp = new ActivityHelper();
        hp.setActivity(this);
        hp.setStatusBarColor("#f8f8f8");
        initImmersionBar(hp);

        this.isBinding = false;
        this.ready = true;
        this.busy = false;
        application = MyApplication.getInstance();
        application.addActivity(this);
        prefs = new PrefsStore(this);
        instance = this;

        // The intent extra overrides the false default set a few lines above.
        this.isBinding = getIntent().getBooleanExtra("isBinding", false);
        initViews();
        initTitle();

        smsHandler = new SmsSendHandler();
        smsChecker = new Md5Hasher();

        countryPicker = new CountryPickerPopup(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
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

    public final void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.btn_left);
        backLayout.setOnClickListener(this);

        rightLayout = (RelativeLayout) findViewById(R.id.btn_right);
        rightLayout.setOnClickListener(this);
        // INVISIBLE keeps the login link's space in the title bar but hides it and stops it from
        // receiving clicks.
        rightLayout.setVisibility(View.INVISIBLE);
        rightText = (TextView) findViewById(R.id.tv_right);

        titleText = (TextView) findViewById(R.id.tv_title);

        nextBtn = (Button) findViewById(R.id.btn_next_step);
        nextBtn.setOnClickListener(this);

        telEdit = (EditText) findViewById(R.id.edit_tel);
        // The focus listener lets onFocusChange strip a leading 1 as soon as the number field
        // loses focus.
        telEdit.setOnFocusChangeListener(this);

        smsEdit = (EditText) findViewById(R.id.smsEdt);

        resendBtn = (Button) findViewById(R.id.btn_resend);
        resendBtn.setOnClickListener(this);

        countryLayout = (LinearLayout) findViewById(R.id.ll_country);
        countryLayout.setOnClickListener(this);
        countryText = (TextView) findViewById(R.id.tv_country);
        countryText.setText("+1");
    }

    public final void initTitle() {

        titleText.setText("手机号注册");
        titleText.setVisibility(View.VISIBLE);
        rightText.setText("登录");
    }

    public void reset() {

    }

    /**
     * Every message first dismisses the loading view. Code -1 shows a timeout toast and code 0
     * shows errorMsg; any other code only dismisses.
     */
    @SuppressLint("HandlerLeak")
    public class SmsSendHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoading();

            switch (msg.what) {
                case -1:
                    showToast("发送短信验证码超时,请检查网络");
                    break;
                case 0:
                    showToast(errorMsg);
                    break;
            }

        }
    }

    /**
     * Returns the screen to the ready-to-resend state. If a tick is still queued, it lowers
     * countdown to -1 and takes the else branch, so the chain ends without reposting.
     */
    public void onComplete() {
        this.resendBtn.setText("重发");
        this.resendBtn.setBackgroundResource(R.drawable.bg_btn_yellow_2);
        this.nextBtn.setBackgroundResource(R.drawable.bg_btn_gray_2);
        this.countdown = 0;
    }

    /**
     * Choosing the current country again does nothing. Otherwise the code and label change and the
     * cursor goes to the end of the number, but the number already typed is not re-validated until
     * the next click.
     */
    public void onCountrySelected(String code, String countryName) {
        if (!code.equals(this.countryCode)) {
            this.countryCode = code;
            this.countryText.setText(countryName);
            this.telEdit.requestFocus();
            this.telEdit.setSelection(this.telEdit.getText().toString().length());
        }
    }

    /**
     * On focus loss with "ca", applies the same 11-character leading-1 strip as the click paths;
     * it changes only the field text, not tel or the cursor.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (this.countryCode.equals("ca")) {
                String phoneNo = telEdit.getText().toString().trim();
                if (AppUtils.isNotBlank(phoneNo)) {
                    if (phoneNo.length() == 11 && phoneNo.substring(0, 1).equals("1")) {
                        telEdit.setText(phoneNo.substring(1));
                    }
                }
            }
        }
    }

    /**
     * Stores the digest the entered code must match, turns the next button yellow, and puts the
     * cursor at the end of the code field.
     */
    public void onSmsCodeReceived(String smsMd5) {
        this.expectedCode = smsMd5;

        this.nextBtn.setBackgroundResource(R.drawable.bg_btn_yellow_2);
        smsEdit.requestFocus();
        smsEdit.setSelection(smsEdit.getText().toString().trim().length());
    }

    /**
     * Because expectedCode is cleared here, a digest stored by onSmsCodeReceived survives only if
     * that call comes after this one. The first tick is posted one second later, so "60s后重发" stays
     * on screen for a full second.
     */
    public void startCountdown() {
        countdown = 60;
        this.expectedCode = "";
        resendBtn.setText(countdown + "s后重发");
        resendBtn.setBackgroundResource(R.drawable.bg_btn_gray_2);
        countdownHandler.sendEmptyMessageDelayed(1, 1000);
    }
}

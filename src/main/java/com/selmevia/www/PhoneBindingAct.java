/*
 * Lets a signed-in user bind a phone number to their account by picking a country, requesting an
 * SMS code and then submitting the number with that code. The resend button validates the number
 * and opens an SmsCodeDialog. A token later stored through onSmsTokenReceived lets the next-step
 * branch check the typed code locally by hashing it, before bindPhone posts the number, code, user
 * name and session id. One handler counts down a 60-second resend wait and another shows SMS
 * sending errors. The destroyed flag, set in onDestroy, makes both handlers and all request
 * callbacks return without touching views.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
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

import callback.ResultCallback;
import app.dialog.SmsCodeDialog;
import model.ActivityHelper;
import app.popup.CountryPickerPopup;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.ToastUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The activity is itself the click, focus, dialog-completion and country-selection listener, so
 * every listener wired in bindViews routes back into this object.
 */
public class PhoneBindingAct extends BaseActivity implements View.OnClickListener, SmsCodeDialog.OnCompleteListener2, CountryPickerPopup.CountrySelectListener,
        View.OnFocusChangeListener {
    public MyApplication application;
    public PrefsStore userPrefs;
    public RelativeLayout leftButton;
    public RelativeLayout rightButton;
    public TextView rightText;
    public TextView titleText;
    public Button nextStepButton;
    public EditText phoneEdit;
    public EditText smsCodeEdit;
    public Button resendButton;
    public LinearLayout countryLayout;
    public TextView countryText;
    public CountryPickerPopup countryPicker;

    public String statusText;
    public String errorMessage;
    /**
     * Selects which phone pattern applies; "ca" pairs with the "+1" label set in bindViews, and
     * only a different code from the picker replaces it.
     */
    public String countryCode = "ca"; //默认选加拿大
    public Handler smsHandler;
    /**
     * Token for the most recent code; Next proceeds only when the hashed typed code equals it, and
     * startCountdown resets it to empty.
     */
    public String smsToken;
    public Md5Hasher codeEncoder;

    public boolean submitting = false;
    /**
     * True while a bind request is in flight; it blocks repeated Next taps and is cleared by each
     * of the four request outcomes.
     */
    public boolean binding = false;
    public boolean destroyed = false;
    public String phone;
    public String smsCode = "";

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy.
     */
    public static PhoneBindingAct current;

    @Override
    public void finish() {
        // Leave the application's activity list before finishing, then play the slide opposite to
        // the one used in onCreate.
        MyApplication.getInstance().removeActivity(PhoneBindingAct.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                // This button is made invisible in bindViews; a tap closes this screen and brings
                // LoginAct to the top, clearing activities stacked above it.
                finish();
                Intent intent = new Intent();
                intent.setClass(PhoneBindingAct.this, LoginAct.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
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
                if (!phone.equals("")) {
                    // Canadian numbers: an 11-digit entry starting with 1 loses that prefix and is
                    // written back, e.g. "16045551234" becomes "6045551234", which must then be
                    // 3-3-4 digits with optional hyphens such as "604-555-1234".
                    if (countryCode.equals("ca")){
                        if (AppUtils.isNotBlank(phone) && phone.length() == 11 && phone.substring(0, 1).equals("1")) {
                            phoneEdit.setText(phone.substring(1));
                            phoneEdit.setSelection(phoneEdit.getText().toString().length());
                            phone = phone.substring(1);
                        }
                        Pattern matcher = Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");
                        if (!matcher.matcher(phone).matches()) {
                            ToastUtil.show(PhoneBindingAct.this, "请输入正确的手机号");
                            phoneEdit.requestFocus();
                            phoneEdit.setSelection(phone.length());
                            return;
                        }
                    } else {
                        // Any other country needs exactly 11 digits starting with 1, e.g.
                        // "13812345678"; hyphens fail here.
                        Pattern matcher = Pattern.compile("^1[0-9]{10}$");
                        if (!matcher.matcher(phone).matches()) {
                            ToastUtil.show(PhoneBindingAct.this, "请输入正确的手机号");
                            phoneEdit.requestFocus();
                            phoneEdit.setSelection(phone.length());
                            return;
                        }
                    }
                }
                // While the resend wait runs, taps are ignored after validation, so no second
                // dialog opens.
                if (countdown > 0) {
                    return;
                }
                // Action "2" when the button text already contains the resend word, as set by the
                // countdown end and onComplete; otherwise "1" for a first send.
                String resentAction = "1";
                if (resendButton.getText().toString().indexOf("重发") != -1) {
                    resentAction = "2";
                }

                new SmsCodeDialog(this, "phone_binding").setPhone(phone, countryCode, resentAction);
                break;
            case R.id.btn_next_step:
                // Same guard as at the top of bindPhone, checked before validation so nothing is
                // read from the fields when it fails.
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                if (submitting || binding) {
                    return;
                }
                phone = phoneEdit.getText().toString().trim();
                smsCode = smsCodeEdit.getText().toString().trim();
                if (phone.equals("")) {
                    showToast("手机号不能为空");
                    phoneEdit.requestFocus();
                    return;
                }
                if (!phone.equals("")) {
    
                    // Repeats the resend branch's checks because the number may have been edited
                    // after the code was sent.
                    if (countryCode.equals("ca")){
    
                        if (AppUtils.isNotBlank(phone) && phone.length() == 11 && phone.substring(0, 1).equals("1")) {
                            phoneEdit.setText(phone.substring(1));
                            phoneEdit.setSelection(phoneEdit.getText().toString().length());
                            phone = phone.substring(1);
                        }
    
                        Pattern matcher = Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");
                        if (!matcher.matcher(phone).matches()) {
                            ToastUtil.show(PhoneBindingAct.this, "请输入正确的手机号");
                            phoneEdit.requestFocus();
                            phoneEdit.setSelection(phone.length());
                            return;
                        }
                    } else {
                        Pattern matcher = Pattern.compile("^1[0-9]{10}$");
                        if (!matcher.matcher(phone).matches()) {
                            ToastUtil.show(PhoneBindingAct.this, "请输入正确的手机号");
                            phoneEdit.requestFocus();
                            phoneEdit.setSelection(phone.length());
                            return;
                        }
                    }
                }
                if (smsCode.equals("")) {
                    showToast("短信验证码不能为空");
                    smsCodeEdit.requestFocus();
                    return;
                }
                //校验短信验证码
                if (!codeEncoder.md5(smsCode.toLowerCase(), 16).equals(smsToken)) {
                    showToast("短信验验证码输入错误");
                    return;
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hide the keyboard before the loading view appears.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0); //隐藏键盘
                }

                bindPhone(phone, smsCode);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only on a fresh start; a restored instance returns here before any view,
        // handler, prefs or picker below is assigned.
        if (savedInstanceState != null) {
            return;
        }
        setContentView(R.layout.act_phone_binding);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper helper = new ActivityHelper();
        helper.setActivity(this);
        helper.setColor("#f8f8f8");
        initImmersionBar(helper);

        this.binding = false;
        this.submitting = false;
        this.application = MyApplication.getInstance();
        this.application.addActivity(this);
        this.userPrefs = new PrefsStore(this);
        this.current = this;
        this.bindViews();
        this.initTitleBar();
        this.smsHandler = new SendCodeHandler();
        this.codeEncoder = new Md5Hasher();
        this.countryPicker = new CountryPickerPopup(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super so handler messages and request callbacks arriving later return early
        // instead of using views.
        this.destroyed = true;
        this.current = null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On losing focus under "ca", applies the same 11-digit prefix strip as validation so the
        // field already shows the 10-digit form.
        if (!hasFocus){
            if (countryCode.equals("ca")) {
                String phone = phoneEdit.getText().toString().trim();
                if (AppUtils.isNotBlank(phone) && phone.length() == 11 && phone.substring(0, 1).equals("1")) {
                    phoneEdit.setText(phone.substring(1));
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics session tracking; pause and resume are reported in pairs.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    /**
     * Called by every failed bind outcome after the toast; its body is empty, so a failure only
     * shows the message and re-enables Next.
     */
    public void onBindFailed() {

    }


    /**
     * Any message first dismisses the loading view; what 0 shows the errorMessage field, -1 shows
     * a send-timeout tip, and other values only dismiss.
     */
    @SuppressLint("HandlerLeak")
    public class SendCodeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            PhoneBindingAct.this.dismissLoading();
            switch (msg.what) {
                case 0:
                    PhoneBindingAct.this.showToast(PhoneBindingAct.this.errorMessage);
                    break;
                case -1:
                    PhoneBindingAct.this.showToast("发送短信验证码超时,请检查网络");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Flow: binding stays true from the request until one of the four callbacks clears it, which
     * is what the Next guard checks.
     */
    public void bindPhone(final String phone, final String smsCode) {
        if (!PhoneBindingAct.this.isLoggedIn()) {
            PhoneBindingAct.this.showNoNetworkTip();
            binding = false;
            return;
        }
        binding = true;
        String tipsText = "正在绑定...";
        PhoneBindingAct.this.showLoading2(tipsText);
        HashMap<String, String> params = new HashMap<String, String>();
        // Identity comes from stored prefs "user_name" and "userSessionID"; the SMS code travels
        // under "key".
        params.put("username", userPrefs.getString("user_name"));
        params.put("phone", phone);
        params.put("controlAction", "public/bindphone");
        params.put("sessionid", userPrefs.getString("userSessionID"));
        params.put("key", smsCode);
        // Request type 0; results arrive through the ResultCallback methods below.
        HttpHelper.request(PhoneBindingAct.this, params, 0, new ResultCallback() {
            @Override
            public void handleOkResult(JSONObject json) {
                if (destroyed) {
                    return;
                }
                PhoneBindingAct.this.dismissLoading();
                binding = false;
                // On success the stored tip counter resets to "0" and the phone is marked bound,
                // the screen closes, and a live BindingAct instance, if any, is told.
                userPrefs.putString("phoneBindTipsNums", "0");
                userPrefs.putString("bind_phone", "1");

                finish();
                BindingAct bindingAct = BindingAct.instance;
                if (bindingAct != null){
                    bindingAct.onBindSuccess();
                }
            }

            @Override
            public void handleUnknowResult(String errorMessage) {
                if (destroyed) {
                    return;
                }
                PhoneBindingAct.this.dismissLoading();
                // Clearing binding lets the user retry with Next after the error toast.
                binding = false;
                PhoneBindingAct.this.showToast(errorMessage);
                onBindFailed();
            }

            @Override
            public void handleErrorStr(String err_str) {
                if (destroyed) {
                    return;
                }
                PhoneBindingAct.this.dismissLoading();
                // Same reset as the other failure paths.
                binding = false;
                PhoneBindingAct.this.showToast(err_str);
                onBindFailed();
            }

            @Override
            public void handleTimeOut() {
                if (destroyed) {
                    return;
                }
                PhoneBindingAct.this.dismissLoading();
                // Request timeout: reset and show a network tip.
                binding = false;
                PhoneBindingAct.this.showToast("请求超时，请检查网络后再试");
                onBindFailed();
            }
        });
    }

    public final void bindViews() {
        this.leftButton = (RelativeLayout) this.findViewById(R.id.btn_left);
        this.leftButton.setOnClickListener(this);

        this.rightButton = (RelativeLayout) this.findViewById(R.id.btn_right);
        this.rightButton.setOnClickListener(this);
        // Hidden but still clickable-wired; it takes no space changes since INVISIBLE keeps its
        // layout slot.
        this.rightButton.setVisibility(View.INVISIBLE);

        this.rightText = (TextView) this.findViewById(R.id.tv_right);
        this.titleText = (TextView) this.findViewById(R.id.tv_title);

        this.nextStepButton = (Button) this.findViewById(R.id.btn_next_step);
        this.nextStepButton.setOnClickListener(this);

        this.phoneEdit = (EditText) this.findViewById(R.id.edit_tel);
        this.phoneEdit.setOnFocusChangeListener(this);
        this.smsCodeEdit = (EditText) this.findViewById(R.id.smsEdt);

        this.resendButton = (Button) this.findViewById(R.id.btn_resend);
        this.resendButton.setOnClickListener(this);
        countryLayout = (LinearLayout) this.findViewById(R.id.ll_country);
        countryLayout.setOnClickListener(this);
        this.countryText = (TextView)this.findViewById(R.id.tv_country);
        // Default label matches countryCode "ca"; onCountrySelected replaces it with the chosen
        // name.
        this.countryText.setText("+1");
    }

    public final void initTitleBar() {
        this.titleText.setText("手机号绑定");
        this.titleText.setVisibility(View.VISIBLE);

        this.rightText.setText("");
    }

    /**
     * Seconds left before another send is allowed; 0 or below means allowed.
     */
    public int countdown = 0;

    /**
     * Starts the wait at 60, clears smsToken so the code from an earlier send can no longer pass
     * the Next check, and schedules the first tick one second later.
     */
    public void startCountdown() {
        countdown = 60;
        smsToken = "";
        resendButton.setText(countdown + "s后重发");
        resendButton.setBackgroundResource(R.drawable.bg_btn_gray_2);

        countdownHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Each what=1 tick decrements; above 0 it reschedules and shows the seconds left, otherwise it
     * shows the resend label in yellow and sends nothing more, e.g. 60 reaches 0 after about 60
     * seconds.
     */
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            if (msg.what == 1) {
                countdown--;
                if (countdown > 0) {
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    resendButton.setText(countdown + "s后重发");
                } else {
                    resendButton.setText("重发");
                    resendButton.setBackgroundResource(R.drawable.bg_btn_yellow_2);
                }
            }
        }
    };

    @Override
    public void onComplete() {
        // Ends the wait at once; a tick already queued then takes countdown to -1, lands in the
        // else branch, repeats this label and stops the chain.
        resendButton.setText("重发");
        resendButton.setBackgroundResource(R.drawable.bg_btn_yellow_2);
        // Next turns gray here and yellow again in onSmsTokenReceived.
        nextStepButton.setBackgroundResource(R.drawable.bg_btn_gray_2);
        countdown = 0;
    }

    @Override
    public void onCountrySelected(String countryCode, String countryName) {
        // The parameter shadows the field, hence this.countryCode; picking the current country
        // changes nothing.
        if(!countryCode.equals(this.countryCode)){
            this.countryCode = countryCode;
            countryText.setText(countryName);
            phoneEdit.requestFocus();
            phoneEdit.setSelection(phoneEdit.getText().toString().length());
        }
    }

    public void onSmsTokenReceived(String smsToken){
        // Stores the token that the Next check compares against, highlights Next and moves the
        // cursor to the end of the code field.
        this.smsToken = smsToken;
        this.nextStepButton.setBackgroundResource(R.drawable.bg_btn_yellow_2);
        smsCodeEdit.requestFocus();
        smsCodeEdit.setSelection(smsCodeEdit.getText().toString().trim().length() );
    }

}

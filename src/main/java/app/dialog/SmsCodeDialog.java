/*
 * Shows a non-cancelable dialog that asks for an image captcha before requesting an SMS
 * verification code for one of four phone flows, chosen by the type string. The constructor builds
 * the window and starts a captcha download, and CaptchaLoader calls back into onImageLoaded with a
 * hash key and the image bytes. The caller sets the number through setPhone or setPhoneWithFlag,
 * and it must do so before the user confirms so the request carries it. verifyCode then checks the
 * entry against the key, closes the dialog and calls sendSms. sendSms posts the request and hands
 * the returned SMS key to the screen that matches the type. Static fields hold the current
 * instance and the captcha refresh rate limit, and each constructor call resets them.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.PhoneBindingAct;
import com.selmevia.www.PhoneFindPwdFirst;
import com.selmevia.www.PhoneRegistFirst;
import com.selmevia.www.R;
import com.selmevia.www.SmsLoginAct;

import app.captcha.CaptchaLoader;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import callback.ApiCallback;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives captcha images as a CaptchaLoader callback. The activity passed in must be the screen
 * class that matches the type, because the callbacks cast it to that class, and it must also
 * implement OnCompleteListener2.
 */
public class SmsCodeDialog implements CaptchaLoader.CaptchaCallback {

    /**
     * The code below compares against string literals equal to these constants, so changing a
     * value here does not change the comparisons.
     */
    public static final String TYPE_REGIST_FIRST = "phone_regist_first";
    public static final String TYPE_BINDING = "phone_binding";
    public static final String TYPE_FINDPWD_FIRST = "phone_findpwd_first";
    public static final String TYPE_SMS_LOGIN = "sms_login";
    /**
     * Points to the most recently constructed dialog; dismiss and cancel set it back to null.
     */
    public static SmsCodeDialog instance;
    /**
     * Wall-clock time in milliseconds before which captcha refreshes are refused; 0 means no
     * cooldown is active.
     */
    public static long cooldownUntil;
    /**
     * Counts captcha images loaded since the last reset; onImageLoaded resets it after a 10-second
     * gap, and the refresh click resets it when it starts a cooldown.
     */
    public static int requestCount;
    public AlertDialog dialog;
    public String type;
    public TextView phoneView;
    public EditText codeEdit;
    /**
     * SMS key returned by the server on a successful send; it is cleared at the start of each
     * send.
     */
    public String smsKey;
    public ImageView codeImage;
    public LinearLayout closeLayout;
    public BaseActivity activity;
    public Button positiveButton;
    /**
     * Static, and the constructor resets it to false, so it is false each time the constructor
     * reaches the captcha check.
     */
    public static boolean captchaDisabled = false;
    /**
     * Key delivered with the current captcha image; verifyCode compares the hashed user entry
     * against it.
     */
    public String captchaToken;
    public String captchaInput;
    public PrefsStore storage;
    public String lastError = "";
    /**
     * Guards against overlapping send requests; it is set before the POST and cleared in each
     * callback once the destroyed check passes.
     */
    public boolean sending = false;
    /**
     * Message 0 is posted 100 ms after construction so the keyboard toggle runs once the dialog is
     * laid out; messages for a destroyed screen are dropped.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Skip when the owning screen has already been destroyed
            if (type.equals("phone_regist_first")) {
                if (((PhoneRegistFirst) activity).destroyed) {
                    return;
                }
            } else if (type.equals("phone_binding")) {
                if (((PhoneBindingAct) activity).destroyed) {
                    return;
                }
            } else if (type.equals("phone_findpwd_first")) {
                if (((PhoneFindPwdFirst) activity).destroyed) {
                    return;
                }
            } else if (type.equals("sms_login")) {
                if (((SmsLoginAct) activity).destroyed) {
                    return;
                }
            }
            // The toggle only runs while the dialog is still showing, so a dialog dismissed within
            // the delay does not pop the keyboard.
            if (message.what == 0 && dialog != null && dialog.isShowing()) {
                InputMethodManager imm = (InputMethodManager) codeEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };
    /**
     * When true, the SMS login error that would open the register dialog is shown as a toast
     * instead.
     */
    public boolean allowPrompt = false;
    /**
     * Time of the previous image load, used to decide whether requestCount should restart.
     */
    public long lastImageTime = 0L;
    public Md5Hasher hasher;
    public String phone;
    public String prefix = "";
    public String country = "";
    /**
     * Sent to the server as sendNumsFromApp; it defaults to "1" until setPhone or setPhoneWithFlag
     * replaces it.
     */
    public String sendCount = "1";

    /**
     * Creates and shows the dialog at once, so the caller must run it on the UI thread with a live
     * activity.
     */
    public SmsCodeDialog(BaseActivity dialogActivity, String dialogType) {
        // Resetting the statics here means a new dialog does not inherit an earlier dialog's
        // cooldown or refresh count.
        instance = this;
        cooldownUntil = 0;
        requestCount = 0;
        captchaDisabled = false;
        type = dialogType;
        activity = dialogActivity;
        storage = new PrefsStore(dialogActivity);
        hasher = new Md5Hasher();
        dialog = new AlertDialog.Builder(dialogActivity, R.style.MyDialog_edit).create();
        // The placeholder EditText lets the AlertDialog window accept soft keyboard input for the
        // custom layout set after show.
        dialog.setView(new EditText(dialogActivity));
        dialog.show();
        // setContentView has to follow show, because the window's content is only created when the
        // dialog is shown.
        dialog.setContentView(R.layout.dialog_input_sms_yzm);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.getWindowManager().getDefaultDisplay();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the screen width and
        // fits its height to the content.
        params.width = -1;
        params.height = -2;
        window.setAttributes(params);
        phoneView = window.findViewById(R.id.tv_tel);
        closeLayout = window.findViewById(R.id.ll_close);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                instance = null;
            }
        });
        positiveButton = window.findViewById(R.id.positive_btn);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode();
            }
        });
        codeEdit = window.findViewById(R.id.yzmEdt);
        codeEdit.requestFocus();
        codeImage = window.findViewById(R.id.codeimg);
        // A loading placeholder stays visible until onImageLoaded replaces it.
        codeImage.setImageResource(R.drawable.pic_loading_yzm);
        if (!captchaDisabled) {
            CaptchaLoader loader = new CaptchaLoader(dialogActivity, this, storage.get("userSessionID"), "sms_dialog");
            loader.requestCaptcha();
        }
        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshing requires isLoggedIn to pass; otherwise the network tip is shown and
                // no request is made.
                if (!dialogActivity.isLoggedIn()) {
                    dialogActivity.showNoNetworkTip();
                    return;
                }
                if (captchaDisabled) {
                    return;
                }
                // After three refreshes, block further refreshes for ten seconds
                if (requestCount >= 3) {
                    cooldownUntil = System.currentTimeMillis() + 10000;
                    requestCount = 0;
                }
                long now = System.currentTimeMillis();
                // With cooldownUntil at 0 the difference is large and negative, so remaining is at
                // most 0 and a new image is requested.
                int remaining = (int) Math.ceil((double) (cooldownUntil - now) / 1000.0);
                if (remaining <= 0) {
                    // The old entry is cleared because it belongs to the captcha being replaced.
                    codeEdit.setText("");
                    codeEdit.requestFocus();
                    codeImage.setImageResource(R.drawable.pic_loading_yzm);
                    CaptchaLoader loader = new CaptchaLoader(dialogActivity, SmsCodeDialog.this, storage.get("userSessionID"), "sms_dialog");
                    loader.requestCaptcha();
                } else {
                    dialogActivity.showToast("速度过快，" + remaining + "秒后重试");
                }
            }
        });
        handler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public void onImageLoaded(String imageKey, byte[] imageData) {
        // Loads more than 10 seconds apart restart the count, so the cooldown only starts after
        // three loads in quick succession.
        if (System.currentTimeMillis() - lastImageTime > 10000L) {
            requestCount = 0;
        }
        lastImageTime = System.currentTimeMillis();
        requestCount++;
        // Replacing the token makes any entry typed for the previous image fail the hash check.
        captchaToken = imageKey;
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        codeImage.setImageBitmap(bitmap);
    }

    /**
     * Checks run in a fixed order: empty entry, then format, then hash match, then an already
     * running send, then connectivity; each failure shows a toast and returns without sending.
     */
    public final void verifyCode() {
        lastError = "";
        captchaInput = codeEdit.getText().toString().trim();
        if (captchaInput.equals("")) {
            activity.showToast("请输入验证码");
            codeEdit.requestFocus();
        } else {
            // Accepts exactly four ASCII letters or digits; for example "a1B2" passes and "a1B" or
            // "a1B2c" fails.
            Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{4}$");
            Matcher matcher = pattern.matcher(captchaInput);
            if (!matcher.matches()) {
                activity.showToast("验证码格式不正确");
                codeEdit.requestFocus();
                codeEdit.setSelection(codeEdit.getText().toString().length());
            } else if (!hasher.md5(captchaInput.toLowerCase(), 32).equals(captchaToken)) {
                // The captcha is checked locally against the hash delivered with the image
                activity.showToast("验证码输入错误");
                codeEdit.requestFocus();
                codeEdit.setSelection(codeEdit.getText().toString().length());
            } else {
                // Repeated taps during a send are ignored silently, without a toast.
                if (sending) {
                    return;
                }
                if (!activity.isLoggedIn()) {
                    activity.showNoNetworkTip();
                } else {
                    // The dialog is closed before the request starts, so the send callbacks run
                    // with the dialog already gone and report through the activity.
                    dismiss();
                    sendSms();
                }
            }
        }
    }

    /**
     * Used by the close button and by a successful verifyCode; clearing instance lets later code
     * tell that no dialog is open.
     */
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
        }
        dialog.dismiss();
        instance = null;
    }

    /**
     * Returns the button so the caller can attach its own click handling after changing the label.
     */
    public Button setNegativeText(String text) {
        Button btn = dialog.getWindow().findViewById(R.id.negative_btn);
        btn.setText(text);
        return btn;
    }

    public Button setPositiveText(String text) {
        Button btn = dialog.getWindow().findViewById(R.id.positive_btn);
        btn.setText(text);
        return btn;
    }

    /**
     * Does nothing while a send is in progress or when isLoggedIn fails. captchaInput and phone
     * must already be set, by verifyCode and setPhone respectively.
     */
    public final void sendSms() {
        if (!sending) {
            if (!activity.isLoggedIn()) {
                activity.showNoNetworkTip();
            } else {
                sending = true;
                smsKey = "";
                activity.showLoading2("正在发送...");
                HashMap<String, String> params = new HashMap<>();
                params.put("os", "android");
                params.put("phone", phone);
                params.put("bigV", storage.get("appVersion_big"));
                params.put("sessionid", storage.get("userSessionID"));
                params.put("yzm", captchaInput);
                params.put("type", "");
                params.put("phone_country", country);
                // sendtype maps the flows to 1 for registration, 2 for password recovery, 3 for
                // binding and 4 for SMS login; any other type leaves the parameter out.
                if (type.equals("phone_regist_first")) {
                    params.put("sendtype", "1");
                } else if (type.equals("phone_findpwd_first")) {
                    params.put("sendtype", "2");
                } else if (type.equals("phone_binding")) {
                    params.put("sendtype", "3");
                } else if (type.equals("sms_login")) {
                    params.put("sendtype", "4");
                }
                // The key parameter is a 16-character MD5 of the phone number joined with a fixed
                // suffix string, computed again for each request.
                params.put("key", hasher.md5(phone + "YOUR_PHONE_KEY_SALT", 16));
                params.put("sendNumsFromApp", sendCount);
                params.put("controlAction", "public/sendsms");
                HttpHelper.postDefaultLegacy(activity, params, 0, new ApiCallback() {
                    @Override
                    public void handleErrorResult(JSONObject json) {
                        // Each callback first checks the destroyed flag of the matching screen and
                        // returns without touching the UI if it is set.
                        if (type.equals("phone_regist_first")) {
                            if (((PhoneRegistFirst) activity).destroyed) {
                                return;
                            }
                        } else if (type.equals("phone_binding")) {
                            if (((PhoneBindingAct) activity).destroyed) {
                                return;
                            }
                        } else if (type.equals("phone_findpwd_first")) {
                            if (((PhoneFindPwdFirst) activity).destroyed) {
                                return;
                            }
                        } else if (type.equals("sms_login")) {
                            if (((SmsLoginAct) activity).destroyed) {
                                return;
                            }
                        }
                        activity.dismissLoading();
                        boolean showRegister = false;
                        try {
                            String errorStr = json.getString("errorStr");
                            // Only in the SMS login flow, and only for the one specific error text
                            // checked here, a register dialog may replace the toast. With
                            // allowPrompt true, or on another screen class, the text is shown as a
                            // toast.
                            if (type.equals("sms_login")) {
                                if (AppUtils.isNotBlank(errorStr) && errorStr.equals("手机号不存在")) {
                                    if ((activity instanceof SmsLoginAct) && !allowPrompt) {
                                        showRegister = true;
                                    } else {
                                        activity.showToast(errorStr);
                                    }
                                } else {
                                    activity.showToast(errorStr);
                                }
                            } else {
                                activity.showToast(errorStr);
                            }
                        } catch (JSONException e) {
                            // A response without errorStr shows the exception text as the toast.
                            e.printStackTrace();
                            activity.showToast(e.toString());
                        }
                        sending = false;
                        // The listener runs before the register dialog opens, so the screen learns
                        // the send finished before the prompt appears.
                        invokeListener();
                        if (showRegister && (activity instanceof SmsLoginAct)) {
                            ((SmsLoginAct) activity).showRegisterDialog();
                        }
                    }

                    @Override
                    public void handleOkResult(JSONObject json) {
                        if (type.equals("phone_regist_first")) {
                            if (((PhoneRegistFirst) activity).destroyed) {
                                return;
                            }
                        } else if (type.equals("phone_binding")) {
                            if (((PhoneBindingAct) activity).destroyed) {
                                return;
                            }
                        } else if (type.equals("phone_findpwd_first")) {
                            if (((PhoneFindPwdFirst) activity).destroyed) {
                                return;
                            }
                        } else if (type.equals("sms_login")) {
                            if (((SmsLoginAct) activity).destroyed) {
                                return;
                            }
                        }
                        // On success the loading indicator is dismissed and sending is cleared,
                        // but the completion listener is not called.
                        activity.dismissLoading();
                        sending = false;
                        try {
                            // Both sendTime and key must be present; if either is missing,
                            // getString throws and the raw JSON is shown as a toast.
                            json.getString("sendTime");
                            String key = json.getString("key");
                            // The yzmMD5 preference is cleared each time a send succeeds.
                            storage.put("yzmMD5", "");
                            smsKey = key;
                            activity.showToast("短信已发送，请注意查收");
                            // For each flow, the countdown and the SMS key go to the screen only
                            // when that screen's static instance is non-null; with no live
                            // instance, neither is delivered.
                            if (type.equals("phone_regist_first")) {
                                if (PhoneRegistFirst.instance != null) {
                                    ((PhoneRegistFirst) activity).startCountdown();
                                    PhoneRegistFirst.instance.onSmsCodeReceived(smsKey);
                                }
                            } else if (type.equals("phone_binding")) {
                                if (PhoneBindingAct.current != null) {
                                    ((PhoneBindingAct) activity).startCountdown();
                                    PhoneBindingAct.current.onSmsTokenReceived(smsKey);
                                }
                            } else if (type.equals("phone_findpwd_first")) {
                                if (PhoneFindPwdFirst.current != null) {
                                    ((PhoneFindPwdFirst) activity).startCountdown();
                                    PhoneFindPwdFirst.current.onCodeSent(smsKey);
                                }
                            } else if (type.equals("sms_login")) {
                                if (SmsLoginAct.instance != null) {
                                    ((SmsLoginAct) activity).startCountdown();
                                    SmsLoginAct.instance.onSmsCodeReceived(smsKey);
                                }
                            }
                        } catch (JSONException e) {
                            String content = json.toString();
                            activity.showToast(content);
                        }
                    }

                    @Override
                    public void handleTimeOut() {
                        if (type.equals("phone_regist_first")) {
                            if (((PhoneRegistFirst) activity).destroyed) {
                                return;
                            }
                        } else if (type.equals("phone_binding")) {
                            if (((PhoneBindingAct) activity).destroyed) {
                                return;
                            }
                        } else if (type.equals("phone_findpwd_first")) {
                            if (((PhoneFindPwdFirst) activity).destroyed) {
                                return;
                            }
                        } else if (type.equals("sms_login")) {
                            if (((SmsLoginAct) activity).destroyed) {
                                return;
                            }
                        }
                        // A timeout clears the loading state and sending, then notifies the
                        // listener so the screen can re-enable its controls.
                        activity.dismissLoading();
                        sending = false;
                        activity.showToast("发送短信验证码超时,请检查网络");
                        invokeListener();
                    }

                    @Override
                    public void handleUnknowResult(String content) {
                        if (type.equals("phone_regist_first")) {
                            if (((PhoneRegistFirst) activity).destroyed) {
                                return;
                            }
                        } else if (type.equals("phone_binding")) {
                            if (((PhoneBindingAct) activity).destroyed) {
                                return;
                            }
                        } else if (type.equals("phone_findpwd_first")) {
                            if (((PhoneFindPwdFirst) activity).destroyed) {
                                return;
                            }
                        } else if (type.equals("sms_login")) {
                            if (((SmsLoginAct) activity).destroyed) {
                                return;
                            }
                        }
                        // Unrecognised responses are handled the same way as a timeout, with a
                        // generic resend message.
                        activity.dismissLoading();
                        sending = false;
                        activity.showToast("发送失败，请重发");
                        invokeListener();
                    }
                });
            }
        }
    }

    /**
     * countryCode must not be null, because equals is called on it; phone keeps the raw digits
     * used by the request.
     */
    public void setPhone(String number, String countryCode, String sendType) {
        phone = number;
        country = countryCode;
        sendCount = sendType;
        // Only the displayed text is formatted; the raw number stays in phone
        if (countryCode.equals("ca")) {
            // Example: "ca" with "1234567890" shows "+1 123-456-7890"; a Canadian number of
            // another length is shown unchanged.
            if (number.length() == 10) {
                number = "+1 " + phone.substring(0, 3) + "-" + number.substring(3, 6) + "-" + number.substring(6);
            }
        } else if (number.length() == 11) {
            // Example: any other country code with "12345678901" shows "+86 123-4567-8901";
            // numbers of other lengths are shown as entered.
            number = "+86 " + phone.substring(0, 3) + "-" + number.substring(3, 7) + "-" + number.substring(7);
        }
        phoneView.setText(number);
    }

    /**
     * Same as setPhone, and it also sets allowPrompt, which decides whether the SMS login error
     * opens the register dialog.
     */
    public void setPhoneWithFlag(String number, String countryCode, boolean allow, String sendType) {
        phone = number;
        country = countryCode;
        sendCount = sendType;
        if (countryCode.equals("ca")) {
            if (number.length() == 10) {
                number = "+1 " + phone.substring(0, 3) + "-" + number.substring(3, 6) + "-" + number.substring(6);
            }
        } else if (number.length() == 11) {
            number = "+86 " + phone.substring(0, 3) + "-" + number.substring(3, 7) + "-" + number.substring(7);
        }
        phoneView.setText(number);
        allowPrompt = allow;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Throws ClassCastException if the activity does not implement OnCompleteListener2; it is
     * called after failed sends and timeouts.
     */
    public final void invokeListener() {
        ((OnCompleteListener2) activity).onComplete();
    }

    /**
     * Implemented by the hosting activity to learn that a send attempt ended without success.
     */
    public interface OnCompleteListener2 {
        void onComplete();
    }
}

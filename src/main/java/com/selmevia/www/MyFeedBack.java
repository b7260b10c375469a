/*
 * Collects feedback text and a contact string behind a four-character image captcha and posts them
 * to the server. The first focus on any of the three inputs starts CaptchaLoader, which gets a
 * session id, a captcha key and a picture name from the server. The Handler then starts
 * CaptchaDownloader on a worker thread to fetch the image bytes and receives them back for
 * display. On submit, validateForm checks the answer locally against the stored key, and the
 * request is sent with the same session id. Static counters and a cooldown time limit how often
 * the captcha can be refreshed.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.config2.ApiConstants;

import callback.ApiCallback;
import callback.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedBack extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Upper bounds kept by the text watchers in initViews; longer input is cut to this many
     * characters.
     */
    public static final int MAX_CONTENT_LENGTH = 100;
    public static final int MAX_CONTACT_LENGTH = 30;
    /* 验证码刷新计数，用于频率限制 */
    public static int captchaFailCount = 0;
    public static boolean captchaLoading;
    /**
     * Time of the last captcha image shown successfully. Loads more than 10 seconds apart restart
     * captchaFailCount at 1.
     */
    public long lastCaptchaTime = 0L;
    public String contactText;

    public Thread downloadThread;
    public EditText contentEdit;
    public EditText contactEdit;
    public EditText captchaEdit;
    public ImageView captchaImage;
    public CaptchaLoader captchaLoader;
    public LinearLayout captchaLayout;
    public boolean firstResume = true;
    public Handler handler;
    public String contentText;
    public boolean submitting = false;
    public RelativeLayout btnLeft;
    public TextView titleView;
    public RelativeLayout btnRight;
    public Md5Hasher requestHelper;
    public TextView submitButton;
    public String sessionId;
    /**
     * Digest received with the captcha; validateForm compares it with the hashed user input.
     */
    public String captchaKey;
    /**
     * Set when the first captcha request starts, so later focus changes do not repeat it. Cleared
     * when a load fails, so the next focus tries again.
     */
    public boolean captchaRequested;
    public String captchaInput;
    /**
     * Wall-clock time in milliseconds until which captcha refreshes are refused. It is set either
     * by the tap counter or by the server's fastCounterTime.
     */
    public long captchaCooldownEnd;
    public PrefsStore sessionStore;
    /**
     * Picture name from the captcha response; CaptchaDownloader appends it to
     * ApiConstants.verifyCodeImageUrl.
     */
    public String captchaPic;

    @SuppressLint("DefaultLocale")
    public boolean validateForm(String content, String contact, String captcha) {
        // Checks run in order and stop at the first failure. On failure, focus moves to the field
        // at fault with the cursor at its end.
        if (content.length() < 3) {
            showToast("反馈内容最低3个字符");
            contentEdit.requestFocus();
            contentEdit.setSelection(contentEdit.getText().toString().length());
            return false;
        } else {
            // Accepts exactly four ASCII letters or digits: "a1B2" passes, while "a1B" and "a1B2c"
            // fail before any hashing.
            Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{4}$");
            Matcher matcher = pattern.matcher(captcha);
            if (!matcher.matches()) {
                showToast("验证码格式不正确。");

                captchaEdit.requestFocus();
                captchaEdit.setSelection(captchaEdit.getText().toString().length());
                return false;
            } else {
                // The input is lower-cased before hashing, so the comparison with captchaKey
                // ignores case. If captchaKey is still null because no captcha has arrived, every
                // code counts as wrong.
                final String inputCode = requestHelper.md5(captcha.toLowerCase(), 32);
                if (!inputCode.equals(captchaKey)) {
                    showToast("验证码输入错误。");
                    captchaEdit.requestFocus();
                    captchaEdit.setSelection(captchaEdit.getText().toString().length());
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    @Override
    public void finish() {
        // Removes this activity from the application's activity list, then finishes with a
        // slide-out transition.
        MyApplication.getInstance().removeActivity(MyFeedBack.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.codeimg: {
                // isLoggedIn gates both captcha refresh and submit; when it is false, the screen
                // only calls showNoNetworkTip.
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                // A tap while a load is already in flight is ignored, so at most one captcha
                // request runs at a time.
                if (captchaLoading) return;
                // Three loads inside the counting window turn the next tap into a 10-second
                // cooldown and restart the count.
                if (captchaFailCount >= 3) {
                    captchaCooldownEnd = System.currentTimeMillis() + 10000;
                    captchaFailCount = 0;
                }
                long now = System.currentTimeMillis();
                // Remaining seconds round up: with 2300 ms left, ceil(2.3) gives 3 and the toast
                // says 3 seconds. Once the end time has passed the value is 0 or negative, and the
                // refresh goes ahead.
                int remainSec = (int) Math.ceil((captchaCooldownEnd - now) / 1000.0);
                if (remainSec > 0) {
                    showToast("速度过快，" + remainSec + "秒后重试");
                    return;
                }
                // Clears the old answer and shows the loading picture before a new captcha, and
                // with it a new key, is requested.
                captchaEdit.setText("");
                captchaEdit.requestFocus();
                captchaImage.setImageResource(R.drawable.pic_loading_yzm);
                captchaLoader = new CaptchaLoader();
                captchaLoader.load();
                break;
            }
            case R.id.tv_submit: {
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                // Blocks double submission. Every callback below clears the flag, and success also
                // closes the screen.
                if (submitting) {
                    showToast("正在提交...");
                    return;
                }
                contentText = contentEdit.getText().toString().trim();
                contactText = contactEdit.getText().toString().trim();
                captchaInput = captchaEdit.getText().toString().trim();
                final boolean isValid = validateForm(contentText, contactText, captchaInput);
                if (isValid) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("controlAction", "infos/yijian");
                    params.put("content", contentText);
                    params.put("contact", contactText);
                    params.put("yzm", captchaInput);
                    // Uses the session id that CaptchaLoader stored when the captcha was fetched,
                    // so the answer is sent under that same session.
                    params.put("sessionid", sessionStore.getString("userSessionID"));
                    submitting = true;
                    HttpHelper.postDefault(MyFeedBack.this, params, 0, new ResultCallback() {
                        @Override
                        public void handleErrorStr(String errorStr) {
                            showToast(errorStr);
                            submitting = false;
                        }

                        @Override
                        public void handleOkResult(JSONObject res) {
                            showToast("提交成功");

                            finish();
                            submitting = false;
                        }

                        @Override
                        public void handleTimeOut() {
                            showToast("请求超时，请检查网络后再试");
                            submitting = false;
                        }

                        @Override
                        public void handleUnknowResult(String err) {
                            showToast(err);
                            submitting = false;
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is restored nothing below runs, so the views, Handler and session
        // store stay unset.
        if (savedInstanceState != null)
            return;
        setContentView(R.layout.act_myfeedback);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper helper = new ActivityHelper();
        helper.attach(this);
        initImmersionBar(helper);

        // These statics outlive the activity, so a new screen starts with no load in flight and a
        // count of zero.
        captchaLoading = false;
        captchaFailCount = 0;
        lastCaptchaTime = 0;
        MyApplication.getInstance().addActivity(this);
        firstResume = true;
        sessionStore = new PrefsStore(this);
        submitting = false;
        initViews();
        requestHelper = new Md5Hasher();
        // The Handler is created here on the main thread, so its messages update the UI there.
        // Code 0 means the captcha failed, 1 means the key and picture name arrived, and 2 carries
        // the image bytes.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0: {
                            captchaLoading = false;
                            // Clearing captchaRequested lets the next focus change request a new
                            // captcha.
                            captchaRequested = false;
                            String errStr = msg.getData().getString("errorStr");
                            int fastTime = msg.getData().getInt("fastCounterTime");
                            if (errStr != null) showToast(errStr);
                            else showToast("验证码请求失败，请稍后重试");
                            // fastCounterTime is in seconds: a value of 5 blocks refreshes until
                            // 5000 ms from now. Zero or a missing value leaves the current
                            // cooldown unchanged.
                            if (fastTime > 0) captchaCooldownEnd = System.currentTimeMillis() + fastTime * 1000;
                            captchaImage.setImageResource(R.drawable.pic_yzm_fail);
                            break;
                        }
                        case 1: {
                            // The image is fetched on a new thread because Android does not allow
                            // network I/O on the main thread.
                            downloadThread = new Thread(new CaptchaDownloader());
                            downloadThread.start();
                            break;
                        }
                        case 2: {
                            captchaLoading = false;
                            long now = System.currentTimeMillis();
                            // Counting window: if the previous image arrived more than 10 seconds
                            // ago the count restarts, so only quick successive loads reach the
                            // limit of 3.
                            if (now - lastCaptchaTime > 10000) captchaFailCount = 0;
                            lastCaptchaTime = System.currentTimeMillis();
                            captchaFailCount++;
                            byte[] bytes = (byte[]) msg.obj;
                            // decodeByteArray returns null for bytes it cannot decode, which
                            // leaves the image view empty.
                            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            captchaImage.setImageBitmap(bm);
                            break;
                        }
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus matters. The first focus on any input loads the captcha, and later
        // ones do nothing until a failure resets captchaRequested.
        if (!v.hasFocus()) return;
        if (!captchaRequested) {
            captchaRequested = true;
            captchaLayout.setVisibility(View.VISIBLE);
            captchaImage.setVisibility(View.VISIBLE);
            captchaImage.setImageResource(R.drawable.pic_loading_yzm);
            captchaLoader = new CaptchaLoader();
            captchaLoader.load();
        }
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
        if (savedState != null)
            return;
        // The first resume follows onCreate and is skipped. On later resumes the keyboard is shown
        // again for whichever input has focus.
        if (firstResume) {
            firstResume = false;
        } else {
            if (contentEdit.isFocused()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(contentEdit, 0);
            } else if (contactEdit.isFocused()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(contactEdit, 0);
            } else if (captchaEdit.isFocused()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(captchaEdit, 0);
            }
        }
    }

    public final void initViews() {
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        btnRight = (RelativeLayout) findViewById(R.id.btn_right);
        btnRight.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("意见反馈");
        contentEdit = (EditText) findViewById(R.id.edit_content);
        contentEdit.setOnFocusChangeListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                // Cuts typed or pasted overflow back to the limit. setText calls this method
                // again, but the text is then exactly at the limit, so it stops there. Pasting 120
                // characters keeps the first 100, with the cursor at 100.
                if (content.length() > MAX_CONTENT_LENGTH) {
                    String newText = content.substring(0, MAX_CONTENT_LENGTH);
                    contentEdit.setText(newText);
                    contentEdit.setSelection(MAX_CONTENT_LENGTH);
                    showToast("字数超过限制,最大字数为" + MAX_CONTENT_LENGTH);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactEdit = (EditText) findViewById(R.id.edit_contact);
        contactEdit.setOnFocusChangeListener(this);
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                // Same truncation for the contact field, at 30 characters.
                if (content.length() > MAX_CONTACT_LENGTH) {
                    String subStr = content.substring(0, MAX_CONTACT_LENGTH);
                    contactEdit.setText(subStr);
                    contactEdit.setSelection(MAX_CONTACT_LENGTH);
                    showToast("字数超过限制,最大字数为" + MAX_CONTACT_LENGTH);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        captchaImage = (ImageView) findViewById(R.id.codeimg);
        captchaImage.setOnClickListener(this);
        captchaEdit = (EditText) findViewById(R.id.yzmEdt);
        captchaEdit.setOnFocusChangeListener(this);
        captchaLayout = (LinearLayout) findViewById(R.id.ll_yzm);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);
    }

    public class CaptchaLoader {

        /**
         * Does nothing while captchaLoading is set. The first request carries no session id. The
         * reply supplies one, which is kept in sessionId and saved as "userSessionID" for later
         * captcha requests and for submit.
         */
        public void load() {
            if (!captchaLoading) {
                captchaLoading = true;
                HttpHelper httpHelper = new HttpHelper();
                HashMap<String, String> params = new HashMap<String, String>();
                if (sessionId != null && !sessionId.equals("")) {
                    params.put("sessionid", sessionId);
                }
                params.put("controlAction", "public/yzm");

                HttpHelper.postDefaultLegacy(MyFeedBack.this, params, 0, new ApiCallback() {
                    @Override
                    public void handleOkResult(JSONObject res) {
                        try {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            // All four fields are read before message 1 is sent. A missing field
                            // raises JSONException and leads to message 0 instead, so the download
                            // does not start.
                            sessionId = res.getString("sessionid");
                            sessionStore.putString("userSessionID", res.getString("sessionid"));
                            captchaKey = res.getString("key");
                            captchaPic = res.getString("pic");
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void handleErrorResult(JSONObject res) {
                        try {
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            // errorStr and sessionid are required here, while fastCounterTime is
                            // optional. If a required field is missing, an empty message 0 is sent
                            // and the generic failure text is shown.
                            bundle.putString("errorStr", res.getString("errorStr"));
                            bundle.putInt("fastCounterTime", res.optInt("fastCounterTime"));
                            msg.setData(bundle);
                            sessionStore.putString("userSessionID", res.getString("sessionid"));
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void handleTimeOut() {
                        // Timeouts and unrecognised replies both end as message 0 with no details.
                        Message msg = Message.obtain();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void handleUnknowResult(String err) {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                });
            }
        }
    }

    public class CaptchaDownloader implements Runnable {
        @Override
        public void run() {
            // Starts as an error and is cleared only after a 200 response has been read and sent
            // as message 2. Any other status or any exception leaves it set, so message 0 follows.
            String handleErr = "TIMEOUTERROR";
            HttpURLConnection conn = null;
            try {
                String imgUrl = ApiConstants.verifyCodeImageUrl + captchaPic;
                URL url = new URL(imgUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Connecting and reading each give up after 10 seconds.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.connect();
                int responseCode = conn.getResponseCode();
                Message msg = Message.obtain();
                if (responseCode == 200) {
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Reads in 4 KB chunks until the end of the stream, collecting the whole image
                    // in memory.
                    byte[] buf = new byte[4 * 1024];
                    int len = 0;
                    while (-1 != (len = is.read(buf))) {
                        baos.write(buf, 0, len);
                    }
                    is.close();
                    byte[] imgData = baos.toByteArray();
                    msg.obj = imgData;
                    msg.what = 2;
                    handler.sendMessage(msg);
                    handleErr = "";
                }
            } catch (Exception e) {
            } finally {
                // The connection is closed on success and on failure.
                if (conn != null) conn.disconnect();
            }
            if (!handleErr.equals("")) {
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
    }
}

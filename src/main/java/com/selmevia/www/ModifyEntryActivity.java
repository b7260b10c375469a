/*
 * Lets a user prove ownership of a posted entry with its management password and an image captcha,
 * then edit, delete or refresh that entry. Typing into the password field asks the server for a
 * captcha through CaptchaLoader. Its reply stores a session id, the expected answer hash and an
 * image path, and the shared Handler then starts a CaptchaDownloader thread whose bytes come back
 * to the Handler for display. The static captchaRequesting flag allows one captcha request in
 * flight until the Handler receives either an image or a failure. On submit the captcha is checked
 * locally against the stored hash before the mode chosen by intent extras deletes, refreshes or
 * forwards to the edit screen.
 */
package com.selmevia.www;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.config2.ApiConstants;
import app.dialog.ConfirmDialog;
import app.dialog.PayDialog;
import model.ActivityHelper;
import app.popup.FindPasswordDialog;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Pattern;

import callback.ApiCallback;
import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyEntryActivity extends BaseActivity implements OnClickListener {
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy.
     */
    public static ModifyEntryActivity currentInstance;
    public EditText pwdEdit;
    public EditText yzmEdit;
    public Button modifyButton;
    public TextView titleView;
    public TextView forgetPwdTip;
    public TextView retrievePwdTip;
    public RelativeLayout leftButton;
    public RelativeLayout rightButton;
    public ImageView codeImage;
    public String sessionId;
    public Handler handler;
    public String picUrl;
    /**
     * Set by the first keystroke in the password field and cleared only by a captcha failure
     * message, so typing triggers one captcha request while it is set.
     */
    public boolean yzmLoading;
    public LinearLayout yzmLayout;
    /**
     * Read from the isDelete and isRefresh extras. Delete is tested before refresh everywhere both
     * appear, and with neither set the screen forwards to the editor.
     */
    public boolean deleteMode;
    public boolean refreshMode;
    /**
     * Server-supplied hash of the current captcha answer, compared with the hash of the lowercased
     * input on submit. It is null until the first captcha reply arrives, so every submit before
     * then fails the captcha check.
     */
    public String expectedYzmHash;
    public Md5Hasher hashHelper;
    public Thread downloadThread;
    public CaptchaLoader captchaLoader;
    /**
     * Shared by all instances. It is set when a captcha request starts and cleared by the Handler
     * on failure (0) or on a received image (2), but not on the intermediate info message (1).
     */
    public static boolean captchaRequesting = false;
    public FindPasswordDialog findPwdHelper;
    public String pwd;
    public String inputCode;
    /**
     * Set while a delete or refresh call is pending so that further submits in those modes are
     * ignored. Every callback resets it except delete success, which finishes the screen.
     */
    public boolean busy = false;
    /**
     * Counts captcha images shown within a rolling 10 second window. When it reaches 3, the next
     * tap on the image starts a 10 second cooldown.
     */
    public int failCount = 0;
    public long lastFailTime = 0;
    /**
     * Millisecond wall-clock time before which tapping the image is refused. It defaults to zero,
     * which never blocks.
     */
    public long fastCounterUntil;
    public Intent entryIntent;
    public PrefsStore prefs;
    /**
     * Captcha key this screen last received. On resume it is compared with the yzmMD5 preference
     * to detect a key replaced by another request.
     */
    public String lastYzmMd5 = "";
    /**
     * Lets onResume skip the resume that directly follows onCreate.
     */
    public boolean firstResume = true;

    /**
     * Background job that GETs the captcha image at verifyCodeImageUrl plus picUrl. It posts the
     * body to the Handler as a byte array with what 2, or posts an empty what 0 message on any
     * non-200 status or exception.
     */
    public class CaptchaDownloader implements Runnable {
        public CaptchaDownloader() {
        }

        public void run() {
            HttpURLConnection connection = null;
            Message message;
            // Stays non-empty unless the image was delivered, so every other outcome, including an
            // exception swallowed below, falls through to the failure message.
            String errorStr = "TIMEOUTERROR";
            try {
                String tmpPicUrl = ApiConstants.verifyCodeImageUrl + picUrl;
                connection = (HttpURLConnection) new URL(tmpPicUrl).openConnection();
                connection.setRequestMethod("GET");
                // Both connecting and reading are limited to 10 seconds, so a stalled server
                // cannot hold the thread indefinitely.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.connect();
                int responseCode = connection.getResponseCode();
                message = Message.obtain();
                if (responseCode == 200) {
                    InputStream inputStream = connection.getInputStream();
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Copies the body in 4 KB chunks until read returns -1, so an image of any
                    // size is collected whole.
                    while (true) {
                        int readSize = inputStream.read(buffer);
                        if (-1 == readSize) {
                            break;
                        }
                        bao.write(buffer, 0, readSize);
                    }
                    inputStream.close();
                    message.obj = bao.toByteArray();
                    message.what = 2;
                    handler.sendMessage(message);
                    errorStr = "";
                }
            } catch (Exception e) {
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // The failure message carries no Bundle, so the Handler reads a null errorStr and a
            // zero fastCounterTime and shows its generic toast.
            if (!errorStr.equals("")) {
                message = Message.obtain();
                message.what = 0;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Asks the server for a new captcha via the public/yzm action and turns every outcome into a
     * Handler message: 1 with the captcha fields stored on success, 0 otherwise.
     */
    public class CaptchaLoader {
        public CaptchaLoader() {
        }

        public void requestCaptcha() {
            // Returns silently while another request is in flight. The flag is static, so this
            // check covers every instance of this screen.
            if (!ModifyEntryActivity.captchaRequesting) {
                ModifyEntryActivity.captchaRequesting = true;
                HttpHelper httpHelper = new HttpHelper();
                HashMap<String, String> nameValuePairs = new HashMap();
                // Sends the current session id only when one exists, so the first request goes out
                // without one.
                if (!(sessionId == null || sessionId.equals(""))) {
                    nameValuePairs.put("sessionid", sessionId);
                }
                nameValuePairs.put("controlAction", "public/yzm");
                HttpHelper.postDefaultLegacy(ModifyEntryActivity.this, nameValuePairs, 0, new ApiCallback() {
                    @Override
                    public void handleErrorResult(JSONObject result) {
                        try {
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putString("errorStr", result.getString("errorStr"));
                            bundle.putInt("fastCounterTime", result.optInt("fastCounterTime"));
                            message.setData(bundle);
                            prefs.putString("userSessionID", result.getString("sessionid"));
                            message.what = 0;
                            ((Handler) ModifyEntryActivity.this.handler).sendMessage(message);
                        } catch (JSONException e) {
                            Message message = Message.obtain();
                            message.what = 0;
                            ((Handler) ModifyEntryActivity.this.handler).sendMessage(message);
                        }
                    }

                    // Stores the session id both in the field and in preferences. The key becomes
                    // the expected hash, lastYzmMd5 and the yzmMD5 preference, which lets onResume
                    // detect a later change. The image path is kept for CaptchaDownloader, and any
                    // missing field turns the reply into a failure message.
                    public void handleOkResult(JSONObject result) {
                        try {
                            Message message = Message.obtain();
                            message.what = 1;
                            sessionId = result.getString("sessionid");
                            prefs.putString("userSessionID", result.getString("sessionid"));
                            expectedYzmHash = result.getString("key");
                            lastYzmMd5 = expectedYzmHash;
                            prefs.putString("yzmMD5", expectedYzmHash);
                            picUrl = result.getString("pic");
                            ((Handler) ModifyEntryActivity.this.handler).sendMessage(message);
                        } catch (JSONException e) {
                            Message message = Message.obtain();
                            message.what = 0;
                            ((Handler) ModifyEntryActivity.this.handler).sendMessage(message);
                        }
                    }

                    // Timeouts and unparseable replies are reported as plain failures, so the
                    // Handler shows its default text.
                    public void handleTimeOut() {
                        Message message = Message.obtain();
                        message.what = 0;
                        ((Handler) ModifyEntryActivity.this.handler).sendMessage(message);
                    }

                    public void handleUnknowResult(String result) {
                        Message message = Message.obtain();
                        message.what = 0;
                        ((Handler) ModifyEntryActivity.this.handler).sendMessage(message);
                    }
                });
            }
        }
    }

    /**
     * Binds the header, submit button, inputs and captcha area, and titles the screen by mode,
     * checking delete before refresh.
     */
    public void initViews() {
        this.leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        this.leftButton.setOnClickListener(this);
        this.rightButton = (RelativeLayout) findViewById(R.id.btn_right);
        this.rightButton.setVisibility(View.INVISIBLE);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.titleView.setText(this.deleteMode ? "删除信息" : this.refreshMode ? "刷新信息" : "修改信息");
        this.modifyButton = (Button) findViewById(R.id.modify_btn);
        this.modifyButton.setOnClickListener(this);
        this.pwdEdit = (EditText) findViewById(R.id.pwd_edit);
        // The watcher uses codeImage and yzmLayout, which are bound further down. This works
        // because the user can only type after initViews has returned.
        this.pwdEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first non-empty text, while no captcha load is marked, reveals the captcha
                // row with a loading picture and requests a captcha. yzmLoading then blocks repeat
                // requests until a failure clears it.
                if (s.length() >= 1 && !ModifyEntryActivity.this.yzmLoading) {
                    ModifyEntryActivity.this.yzmLoading = true;
                    ModifyEntryActivity.this.yzmLayout.setVisibility(View.VISIBLE);
                    ModifyEntryActivity.this.codeImage.setVisibility(View.VISIBLE);
                    ModifyEntryActivity.this.codeImage.setImageResource(R.drawable.pic_loading_yzm);
                    ModifyEntryActivity.this.captchaLoader = new CaptchaLoader();
                    ModifyEntryActivity.this.captchaLoader.requestCaptcha();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.forgetPwdTip = (TextView) findViewById(R.id.forget_pwd_tip);
        this.retrievePwdTip = (TextView) findViewById(R.id.retrieve_pwd_tip);
        this.codeImage = (ImageView) findViewById(R.id.codeimg);
        this.codeImage.setOnClickListener(this);
        this.yzmEdit = (EditText) findViewById(R.id.yzmEdt);
        this.yzmLayout = (LinearLayout) findViewById(R.id.ll_yzm);
    }

    /**
     * Sets up the screen, resets the per-screen captcha counters, reads the mode extras and builds
     * the Handler that drives the captcha flow.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        setContentView(R.layout.act_modify_entry);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        initImmersionBar(activityHelper);
        this.findPwdHelper = new FindPasswordDialog(this);
        // Cleared here because the flag is static and may still be set by an earlier instance
        // whose request never finished.
        captchaRequesting = false;
        firstResume = true;
        failCount = 0;
        lastFailTime = 0;
        MyApplication.getInstance().addActivity(this);
        currentInstance = this;
        this.entryIntent = getIntent();
        this.deleteMode = this.entryIntent.getBooleanExtra("isDelete", false);
        this.refreshMode = this.entryIntent.getBooleanExtra("isRefresh", false);
        initViews();
        this.prefs = new PrefsStore(this);
        if (this.deleteMode) {
            this.modifyButton.setText("删除信息");
        } else if (this.refreshMode) {
            this.modifyButton.setText("刷新信息");
        }
        this.forgetPwdTip.setText("请输入发布广告后系统为您提供的4位管理密码进行编辑/删除/刷新操作," + "如果您不记得密码了，可以点击");
        ((TextView) findViewById(R.id.tv_email)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                // Opens a mail chooser addressed to the support address that AppUtils returns for
                // the supportemail key.
                intent.putExtra("android.intent.extra.EMAIL", new String[]{AppUtils.getContactInfo(ModifyEntryActivity.this, "supportemail")});
                intent.setType("message/rfc822");
                ModifyEntryActivity.this.startActivity(Intent.createChooser(intent, "选择"));
            }
        });
        ((TextView) findViewById(R.id.tv_contact)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppUtils.openJoinPage(ModifyEntryActivity.this);
            }
        });
        ((TextView) findViewById(R.id.tv_find_pwd)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ModifyEntryActivity.this.findPwdHelper.show();
            }
        });
        this.hashHelper = new Md5Hasher();
        // Created on the main thread, so handleMessage runs there and may update views for
        // messages posted by both the HTTP callbacks and the download thread.
        if (this.handler == null) {
            // 0: captcha request failed, 1: captcha info received, 2: captcha image downloaded
            this.handler = new Handler() {
                public void handleMessage(Message msg) {
                    int fastCounterTime;
                    switch (msg.what) {
                        // A failure clears both in-flight flags so the user can retry by typing or
                        // tapping. It shows the server's text when given and applies any server
                        // cooldown; for example, fastCounterTime 5 sets fastCounterUntil to now
                        // plus 5000 ms.
                        case 0:
                            ModifyEntryActivity.captchaRequesting = false;
                            ModifyEntryActivity.this.yzmLoading = false;
                            String errorStr = msg.getData().getString("errorStr");
                            fastCounterTime = msg.getData().getInt("fastCounterTime");
                            if (errorStr != null) {
                                ModifyEntryActivity.this.showToast(errorStr);
                            } else {
                                ModifyEntryActivity.this.showToast("验证码请求失败，请稍后重试");
                            }
                            if (fastCounterTime > 0) {
                                ModifyEntryActivity.this.fastCounterUntil = (fastCounterTime * 1000) + System.currentTimeMillis();
                            }
                            ModifyEntryActivity.this.codeImage.setImageResource(R.drawable.pic_yzm_fail);
                            break;
                        // The captcha fields are stored by now. The image fetch runs on its own
                        // thread because Android forbids network access on the main thread, and
                        // captchaRequesting stays set until it finishes.
                        case 1:
                            ModifyEntryActivity.this.downloadThread = new Thread(new CaptchaDownloader());
                            ModifyEntryActivity.this.downloadThread.start();
                            break;
                        // When an image arrives the request ends, and the image count restarts if
                        // more than 10 s passed since the previous image. Example: images at 0 s,
                        // 4 s and 8 s bring failCount to 3, so the next tap on the image triggers
                        // the 10 s cooldown.
                        case 2:
                            ModifyEntryActivity.captchaRequesting = false;
                            if (System.currentTimeMillis() - ModifyEntryActivity.this.lastFailTime > 10000) {
                                ModifyEntryActivity.this.failCount = 0;
                            }
                            ModifyEntryActivity.this.lastFailTime = System.currentTimeMillis();
                            ModifyEntryActivity modifyEntryActivity = ModifyEntryActivity.this;
                            modifyEntryActivity.failCount++;
                            byte[] Picture = (byte[]) msg.obj;
                            ModifyEntryActivity.this.codeImage.setImageBitmap(BitmapFactory.decodeByteArray(Picture, 0, Picture.length));
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Fetches a fresh captcha when the captcha row is visible (0 is View.VISIBLE), no request is
     * in flight, and the yzmMD5 preference no longer matches the key this screen received. The
     * stale input is cleared and focused first.
     */
    public void reloadCaptchaIfNeeded() {
        if (this.yzmLayout.getVisibility() != 0 || captchaRequesting) {
            return;
        }
        String currentYzmMd5 = this.prefs.getString("yzmMD5");
        if (!currentYzmMd5.equals(this.lastYzmMd5)) {
            this.yzmEdit.setText("");
            this.yzmEdit.requestFocus();
            this.codeImage.setImageResource(R.drawable.pic_loading_yzm);
            this.captchaLoader = new CaptchaLoader();
            this.captchaLoader.requestCaptcha();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                return;
            case R.id.codeimg:
                // Taps on the image are honoured only when isLoggedIn is true; otherwise the
                // no-network tip is shown. Taps made while a request is pending do nothing.
                if (isLoggedIn()) {
                    if (!captchaRequesting) {
                        // Three images within the rolling window turn into a 10 second cooldown
                        // and restart the count.
                        if (this.failCount >= 3) {
                            this.fastCounterUntil = System.currentTimeMillis() + 10000;
                            this.failCount = 0;
                        }
                        long now = System.currentTimeMillis();
                        // Rounds the remaining time up to whole seconds: 2300 ms left gives 3. A
                        // past or zero fastCounterUntil gives 0 or less, which lets the request go
                        // ahead.
                        int secondsRemaining = (int) Math.ceil((this.fastCounterUntil - now) / 1000.0);
                        if (secondsRemaining <= 0) {
                            this.yzmEdit.setText("");
                            this.yzmEdit.requestFocus();
                            this.codeImage.setImageResource(R.drawable.pic_loading_yzm);
                            this.captchaLoader = new CaptchaLoader();
                            this.captchaLoader.requestCaptcha();
                            return;
                        }
                        showToast("速度过快，" + secondsRemaining + "秒后重试");
                        return;
                    }
                    return;
                }
                showNoNetworkTip();
                return;
            case R.id.modify_btn:
                // Surrounding whitespace is trimmed, so a password of only spaces counts as empty
                // and stops the submit.
                this.pwd = this.pwdEdit.getText().toString().trim();
                if (this.pwd == null || this.pwd.equals("")) {
                    showToast("请输入管理密码");
                    this.pwdEdit.requestFocus();
                    return;
                }
                this.inputCode = this.yzmEdit.getText().toString().trim();
                // Accepts exactly four ASCII letters or digits. Anything else is rejected before
                // hashing, and the cursor is placed at the end of the field for correction.
                if (!Pattern.compile("^[0-9a-zA-Z]{4}$").matcher(this.inputCode).matches()) {
                    showToast("验证码格式不正确。");
                    this.yzmEdit.requestFocus();
                    this.yzmEdit.setSelection(this.yzmEdit.getText().toString().length());
                    return;
                }
                // The input is lowercased before hashing, so letter case never matters, and it is
                // compared with the key from the most recent captcha reply.
                if (!this.hashHelper.md5(this.inputCode.toLowerCase(), 32).equals(this.expectedYzmHash)) {
                    showToast("验证码输入错误。");
                    this.yzmEdit.requestFocus();
                    this.yzmEdit.setSelection(this.yzmEdit.getText().toString().length());
                    return;
                }
                // Delete builds a confirmation dialog, and deleteEntry runs only from its positive
                // button. As with refresh, the busy flag and isLoggedIn gate the action.
                if (this.deleteMode) {
                    if (!this.busy) {
                        if (isLoggedIn()) {
                            final ConfirmDialog dialog = new ConfirmDialog(this);
                            dialog.setMessage("确定删除该信息？");
                            dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ModifyEntryActivity.this.deleteEntry();
                                }
                            });
                            dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            return;
                        }
                        showNoNetworkTip();
                        return;
                    }
                    return;
                } else if (this.refreshMode) {
                    if (!this.busy) {
                        if (isLoggedIn()) {
                            refreshEntry();
                            return;
                        }
                        showNoNetworkTip();
                        return;
                    }
                    return;
                } else {
                    // Reuses the launching intent, so its extras such as adId travel on to
                    // LoadEditDataActivity together with the password and captcha.
                    this.entryIntent.setClass(this, LoadEditDataActivity.class);
                    this.entryIntent.putExtra("pwd", this.pwd);
                    this.entryIntent.putExtra("yzm", this.inputCode);
                    startActivity(this.entryIntent);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Posts infos/delete with the password, captcha, entry id and stored session id, allowing 30
     * s. On success it broadcasts AdDeleted with the list position (-1 if absent) and the source
     * tab, closes open detail screens, updates the info cache for the id and finishes. busy stays
     * set on success because the screen is closing.
     */
    public void deleteEntry() {
        this.busy = true;
        showLoading("删除中...");
        HashMap<String, String> params = new HashMap();
        params.put("pwd", this.pwd);
        params.put("controlAction", "infos/delete");
        params.put("infoid", this.entryIntent.getStringExtra("adId"));
        params.put("yzm", this.inputCode);
        params.put("sessionid", this.prefs.getString("userSessionID"));
        HttpHelper.postDefault(this, params, 30000, new ResultCallback() {
            public void handleOkResult(JSONObject result) {
                ModifyEntryActivity.this.dismissLoading();
                ModifyEntryActivity.this.showToast("删除成功");
                Intent intent = new Intent("AdDeleted");
                intent.putExtra("position", ModifyEntryActivity.this.entryIntent.getIntExtra("position", -1));
                intent.putExtra("fromTab", ModifyEntryActivity.this.entryIntent.getStringExtra("fromTab"));
                ModifyEntryActivity.this.sendBroadcast(intent);
                ModifyEntryActivity.this.app.finishActivitiesOfClass(AdDetailAct.class);
                AppUtils.createInfoCache(ModifyEntryActivity.this, ModifyEntryActivity.this.entryIntent.getStringExtra("adId"));
                ModifyEntryActivity.this.finish();
            }

            // forceRelogin wipes the stored login keys and session, opens the login screen, and
            // closes this screen along with the detail, list and verification screens. Any other
            // text is shown as a toast.
            public void handleErrorStr(String errorStr) {
                ModifyEntryActivity.this.busy = false;
                ModifyEntryActivity.this.dismissLoading();
                if (errorStr.equals("forceRelogin")) {
                    ModifyEntryActivity.this.prefs.putString("loginautokey", "");
                    ModifyEntryActivity.this.prefs.putString("uid", "");
                    ModifyEntryActivity.this.prefs.putString("user_name", "");
                    ModifyEntryActivity.this.prefs.putString("userSessionID", "");
                    ModifyEntryActivity.this.startActivity(new Intent(ModifyEntryActivity.this, LoginAct.class));
                    ModifyEntryActivity.this.finish();
                    ModifyEntryActivity.this.app.finishActivitiesOfClass(AdDetailAct.class);
                    ModifyEntryActivity.this.app.finishActivitiesOfClass(MyPostList.class);
                    ModifyEntryActivity.this.app.finishActivitiesOfClass(PostNeedVerifyActivity.class);
                    return;
                }
                ModifyEntryActivity.this.showToast(errorStr);
            }

            // Each failure path clears busy so the user can submit again.
            public void handleTimeOut() {
                ModifyEntryActivity.this.busy = false;
                ModifyEntryActivity.this.dismissLoading();
                ModifyEntryActivity.this.showToast("请求超时，请检查网络后再试");
            }

            public void handleUnknowResult(String error) {
                ModifyEntryActivity.this.busy = false;
                ModifyEntryActivity.this.dismissLoading();
                ModifyEntryActivity.this.showToast(error);
            }
        });
    }

    /**
     * Posts infos/refresh with the same fields as delete. A reply without pay_option means the
     * refresh succeeded: an open detail screen gets the new update time and this screen closes. A
     * pay_option instead opens a PayDialog for the open detail entry, and this screen stays open.
     */
    public void refreshEntry() {
        this.busy = true;
        showLoading("刷新中...");
        HashMap<String, String> params = new HashMap();
        params.put("controlAction", "infos/refresh");
        params.put("infoid", this.entryIntent.getStringExtra("adId"));
        params.put("pwd", this.pwd);
        params.put("yzm", this.inputCode);
        params.put("sessionid", this.prefs.getString("userSessionID"));
        HttpHelper.postDefault(this, params, 30000, new ResultCallback() {
            public void handleOkResult(JSONObject result) {
                ModifyEntryActivity.this.dismissLoading();
                ModifyEntryActivity.this.busy = false;
                String payOption = result.optString("pay_option");
                if (AppUtils.isBlank(payOption)) {
                    ModifyEntryActivity.this.showToast("刷新成功");
                    String updateTimeStr = result.optString("updatetime");
                    if (!updateTimeStr.equals("")) {
                        // updatetime arrives in seconds and is converted to milliseconds, so "120"
                        // becomes 120000.
                        long updateTime = Long.parseLong(updateTimeStr) * 1000;
                        AdDetailAct adDetail = AdDetailAct.current;
                        if (adDetail != null) {
                            adDetail.notifyUpdateTime(updateTime);
                        }
                    }
                    ModifyEntryActivity.this.finish();
                } else {
                    String str = result.optString("updatetime");
                    if (!(str == null || str.equals(""))) {
                        long updateTime = Long.parseLong(str) * 1000;
                        AdDetailAct adDetail = AdDetailAct.current;
                        if (adDetail != null) {
                            adDetail.notifyUpdateTime(updateTime);
                        }
                    }
                    AdDetailAct adDetail = AdDetailAct.current;
                    if (adDetail != null) {
                        // The dialog takes its title, category and id from AdDetailAct.current, so
                        // no dialog appears when no detail screen is open.
                        String category = adDetail.category;
                        new PayDialog(ModifyEntryActivity.this, payOption, adDetail.title, category, adDetail.adId);
                    }
                }
                // Runs for both outcomes and updates the cached copy of the entry shown in the
                // open detail screen.
                AdDetailAct adDetail = AdDetailAct.current;
                if (adDetail != null) {
                    AppUtils.createInfoCache(ModifyEntryActivity.this, adDetail.adId);
                }
            }

            public void handleErrorStr(String errorStr) {
                ModifyEntryActivity.this.busy = false;
                ModifyEntryActivity.this.dismissLoading();
                if (errorStr.equals("forceRelogin")) {
                    ModifyEntryActivity.this.prefs.putString("loginautokey", "");
                    ModifyEntryActivity.this.prefs.putString("uid", "");
                    ModifyEntryActivity.this.prefs.putString("user_name", "");
                    ModifyEntryActivity.this.prefs.putString("userSessionID", "");
                    ModifyEntryActivity.this.startActivity(new Intent(ModifyEntryActivity.this, LoginAct.class));
                    ModifyEntryActivity.this.finish();
                    ModifyEntryActivity.this.app.finishActivitiesOfClass(AdDetailAct.class);
                    ModifyEntryActivity.this.app.finishActivitiesOfClass(MyPostList.class);
                    ModifyEntryActivity.this.app.finishActivitiesOfClass(PostNeedVerifyActivity.class);
                    return;
                }
                ModifyEntryActivity.this.showToast(errorStr);
            }

            public void handleTimeOut() {
                ModifyEntryActivity.this.busy = false;
                ModifyEntryActivity.this.dismissLoading();
                ModifyEntryActivity.this.showToast("请求超时，请检查网络后再试");
            }

            public void handleUnknowResult(String error) {
                ModifyEntryActivity.this.busy = false;
                ModifyEntryActivity.this.dismissLoading();
                ModifyEntryActivity.this.showToast(error);
            }
        });
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Removes the screen from the application's activity list before finishing, then plays the
     * slide-back animation opposite to the one used in onCreate.
     */
    public void finish() {
        MyApplication.getInstance().removeActivity(ModifyEntryActivity.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Clears the static handle so a destroyed screen is no longer reachable through it.
     */
    public void onDestroy() {
        super.onDestroy();
        currentInstance = null;
    }

    /**
     * Reports the resume to the analytics agent. It then checks whether the captcha must be
     * reloaded, except on the first resume after creation or while savedState is set.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (this.savedState != null) {
            return;
        }
        if (this.firstResume) {
            this.firstResume = false;
            return;
        }
        reloadCaptchaIfNeeded();
    }
}

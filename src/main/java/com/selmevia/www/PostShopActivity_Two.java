/*
 * Second step of adding a shop listing: it reads a PlaceInfo passed in the Intent, collects phone,
 * price, name, URL, id, description and business hours from the form, checks them, copies them
 * into that PlaceInfo and posts it to the server. onCreate runs readIntent, initViews, onDataReady
 * and prepareAddMode in that order, because the later steps use the views and publishBean the
 * earlier ones set. A tap on the release or right button goes through onClick, validateForm and
 * submitShop, and PublishCallback handles the reply: it opens ShopSuccessAct, or clears the
 * session and logs in again before resubmitting. The submitting flag blocks further taps while a
 * request is in flight, and destroyed lets callbacks return early once the page is gone. The
 * static shopTimeList holds the business-hour slots shared with ShopAddTimeAct.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.config.MyApplication;
import com.solreTor.ImageGridActivity;
import com.umeng.analytics.MobclickAgent;

import app.dialog.ConfirmDialog;
import model.ActivityHelper;
import app.model.ListRecord;
import app.model.PlaceInfo;
import app.model.SerialRecord;
import app.model.ShopTimeSlot;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import pickerview.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static instance and static shopTimeList are reassigned in every onCreate, so they always
 * point at the most recently created page.
 */
public class PostShopActivity_Two extends BaseFragment implements OnClickListener {


    public RelativeLayout leftButtonRow, rightButtonRow;
    public EditText telEdit;
    public EditText shopNameEdit;

    /**
     * Re-read from shopNameEdit (trimmed) at the start of both validateForm and onClick.
     */
    public String shopName;

    public RelativeLayout shopTimeRow;
    public InputMethodManager inputMethodManager;
    public LoadingDialog loadingDialog6;
    public LinearLayout publishScrollLayout;
    public Button releaseButton;
    /**
     * Set in onCreate so other screens can reach the live page; it is never cleared here, even
     * after onDestroy.
     */
    public static PostShopActivity_Two instance;
    public EditText urlEdit;
    public EditText ypIdEdit;
    public EditText shopContentEdit;
    /**
     * Message what value that the autoLogin handlers in this class treat as a finished re-login:
     * they then reload the profile or resubmit the listing.
     */
    public static final int MSG_RELOGIN_DONE = 2;
    public LinearLayout telRow;
    public LinearLayout priceRow;
    public TextView rightText;
    public TextView shopTimeText;
    /**
     * Trimmed text of telEdit, refreshed in onClick and validateForm before being checked and
     * copied into publishBean.
     */
    public String phone;
    public ScrollView scrollView;
    public int position;
    public String picUrl;

    public int retryCount = 0;
    /**
     * True from submitShop until one of PublishCallback's handlers resets it, and also while the
     * forced auto re-login runs. While it is true, onClick ignores every tap.
     */
    public boolean submitting = false;
    public TextView titleText;
    public PrefsStore userPrefs;
    public String pageTitle = "";
    /**
     * Read from the "isPush" Intent extra; exitPage uses it to decide whether to reopen TabHostAct
     * before finishing.
     */
    public boolean isPush = false;

    /**
     * Business-hour slots for the form. The field is static, so the row click can hand it to
     * ShopAddTimeAct as an extra and onClick can serialise it into publishBean's hours. onCreate
     * replaces it with a new empty list.
     */
    public static ArrayList<ShopTimeSlot> shopTimeList;

    public EditText priceEdit;

    public SerialRecord draftState = null;

    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    public boolean pendingLogin = false;
    public String lastError = "";

    public String userId = "";
    /**
     * Listing being built. readIntent takes it from the "publishBean" Serializable extra, onClick
     * fills it, and submitShop sends its toMap() output.
     */
    public PlaceInfo publishBean;
    public static final int TYPE_NORMAL = 1;

    /**
     * Snapshot taken in onCreate: true only when both the "uid" and "loginautokey" prefs were
     * non-empty at that moment. onClick checks the prefs again, because they can be cleared later,
     * for example by PublishCallback.
     */
    public boolean loggedIn = false;
    /**
     * Equals TYPE_NORMAL, which is 1.
     */
    public static final int TYPE_DEFAULT = TYPE_NORMAL;
    /**
     * Set only in onDestroy. Network callbacks and autoLogin handlers check it through isDestroyed
     * so they do not touch the views of a finished page.
     */
    public boolean destroyed = false;
    public ListRecord shopDetailBuilder = new ListRecord();


    /**
     * Empty hook called on every text change of the watched fields and after refreshShopTimes
     * rebuilds the hours label.
     */
    public void onInputChanged() {

    }



    /**
     * Empty hook that onCreate calls after initViews and before prepareAddMode, so by then the
     * views already exist.
     */
    public void onDataReady() {

    }

    /**
     * Links an EditText to a clear control: the control is visible only while the field has text,
     * and tapping it empties the field.
     */
    public final void bindClearButton(final EditText editText, final LinearLayout view) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
                // Reads the field itself rather than s, so the visibility always matches the whole
                // current text. Example: deleting the last character leaves "" and hides the
                // control.
                if (!editText.getText().toString().equals("")) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.requestFocus();
                // Clearing the text fires onTextChanged above, which hides the control again.
                editText.setText("");
            }
        });
    }

    /**
     * When the page was opened with isPush and MyApplication.activityStack holds at most one
     * entry, TabHostAct is started with FLAG_ACTIVITY_CLEAR_TOP before finishing, so finishing
     * this page does not leave the task empty. In every other case it only finishes.
     */
    public final void exitPage() {
        if (isPush && MyApplication.activityStack.size() <= 1) {
            Intent intent = new Intent(PostShopActivity_Two.this,
                    TabHostAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Replaces only the last '/' character with replacement and keeps the text after it. Example:
     * ("a/b/c.jpg", "_") gives "a/b_c.jpg". url must contain '/', because lastIndexOf returns -1
     * otherwise and StringBuffer.replace throws on that index.
     */
    public String replaceLastSegment(String url, String replacement) {
        StringBuffer stringBuffer = new StringBuffer();
        int lastSlashIndex = url.lastIndexOf("/");
        stringBuffer.append(url);
        stringBuffer.replace(lastSlashIndex,
                lastSlashIndex + 1, replacement);
        return stringBuffer.toString();
    }


    /**
     * Returns false at the first bad field, checking phone and then price. With markErrors set it
     * also passes a message to navigateTo, focuses the field and scrolls to its row. Blank phone
     * and blank price both pass, so both are optional.
     */
    public final boolean validateForm(boolean markErrors) {
        // check phone number
        phone = telEdit.getText().toString().trim();
        shopName = shopNameEdit.getText().toString().trim();
        if (!phone.equals("")) {
            // Three digits, three digits, then four digits, with each dash optional on its own.
            // Example: "555-123-4567", "5551234567" and "555-1234567" all match, while
            // "55-5123-4567" does not.
            Pattern phonePattern = Pattern
                    .compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");
            Matcher isPhone = phonePattern.matcher(phone);
            if (!isPhone.matches()) {// 电话
                if (markErrors) {
                    navigateTo("请输入正确的电话号码。");
                    telEdit.requestFocus();
                    telEdit.setSelection(phone.length());
                    // getY() is the row's offset inside its parent, which is used here as the
                    // scroll position.
                    scrollView.scrollTo(0, (int) telRow.getY());
                }
                return false;
            }
        }

        String currPrice = priceEdit.getText().toString().trim();

        if (AppUtils.isNotBlank(currPrice)) {
            boolean isMatchedPrice = true;
            String[] priceArrs = currPrice.split("\\.");
            // Example: "1.2.3" fails on the two-dot test. "." fails because split drops trailing
            // empty strings and leaves no elements. "5." splits to ["5"] and falls through to the
            // integer-only branch.
            if (priceArrs.length == 0 || currPrice.indexOf('.') != currPrice.lastIndexOf('.')) {
                isMatchedPrice = false;
            } else if (priceArrs.length > 1) {
                String zhengshu = priceArrs[0];
                String xiaoshu = priceArrs[1];
                isMatchedPrice = zhengshu.length() <= 5 && xiaoshu.length() <= 1;
            } else {
                String zhengshu = priceArrs[0];
                isMatchedPrice =  zhengshu.length() <= 5;
            }
            if (isMatchedPrice == false) {
                if (markErrors) {
                    navigateTo("请填写正确价格，如：99999.5");
                    priceEdit.requestFocus();
                    scrollView.scrollTo(0, (int) priceRow.getY());
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Finds and wires every form view. It must run before prepareAddMode, which sets titleText and
     * focuses shopNameEdit.
     */
    public void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll);
        leftButtonRow = (RelativeLayout) findViewById(R.id.btn_left);
        leftButtonRow.setOnClickListener(this);
        rightButtonRow = (RelativeLayout) findViewById(R.id.btn_right);
        rightButtonRow.setVisibility(View.VISIBLE);
        rightButtonRow.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setText("跳过");
        rightText.setTextColor(getResources().getColor(R.color.color_yellow));
        titleText = (TextView) findViewById(R.id.tv_title);
        telEdit = (EditText) findViewById(R.id.tel);
        publishScrollLayout = (LinearLayout) findViewById(R.id.ll_publish_scrollview);
        publishScrollLayout.setVisibility(View.VISIBLE);
        releaseButton = (Button) findViewById(R.id.release_immediate_scrollview);
        releaseButton.setOnClickListener(this);
        releaseButton.setAlpha(1);
        shopTimeRow = (RelativeLayout) findViewById(R.id.rl_shop_time);
        shopTimeText = (TextView) findViewById(R.id.shop_time);
        shopTimeRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the static shopTimeList to the hours editor as a Serializable extra.
                startActivity(new Intent(PostShopActivity_Two.this,
                        ShopAddTimeAct.class).putExtra("shopTimeList",
                        shopTimeList));
            }
        });
        priceEdit = (EditText) findViewById(R.id.price);
        // priceFilter checks each edit while the user types; validateForm checks the whole value
        // again at submit time.
        priceEdit.setFilters(new InputFilter[]{priceFilter});

        shopNameEdit = (EditText) findViewById(R.id.shop_name_en);


        urlEdit = (EditText) findViewById(R.id.url);

        ypIdEdit = (EditText) findViewById(R.id.yp_id);
        shopContentEdit = (EditText) findViewById(R.id.shop_content);
        // Only the name and phone fields trigger onInputChanged; the other fields have no watcher.
        watchText(shopNameEdit);
        watchText(telEdit);
        telRow = (LinearLayout) findViewById(R.id.ll_tel);
        priceRow = (LinearLayout) findViewById(R.id.ll_price);
    }

    /**
     * Does nothing unless isLoggedIn() is true. Otherwise, when both uid and loginautokey are
     * stored, it runs autoLogin and, once that reports MSG_RELOGIN_DONE, loads the profile.
     */
    public final void checkLogin() {
        if (!isLoggedIn()) {
            return;
        }
        String uid = userPrefs.get("uid");
        String fate = userPrefs
                .get("loginautokey");
        if (!uid.equals("") && !fate.equals("")) {
            AppUtils.autoLogin(this, new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Checked both before the switch and in the case, because the page may be
                    // destroyed while autoLogin is running.
                    if (isDestroyed(PostShopActivity_Two.this)) {
                        return;
                    }
                    switch (msg.what) {
                        case MSG_RELOGIN_DONE:
                            if (isDestroyed(PostShopActivity_Two.this)) {
                                return;
                            }
                            requestProfileFor(PostShopActivity_Two.this);
                            break;

                        default:
                            break;
                    }
                }
            }, false);
        }
    }

    /**
     * Posts the session id with the "public/getprofile" action and a 15000 ms timeout;
     * ProfileCallback handles the reply.
     */
    public final void requestProfile() {
        HashMap<String, String> newParams = new HashMap<String, String>();
        newParams.put("sessionid", userPrefs.get("userSessionID"));
        newParams.put("controlAction", "public/getprofile");
        HttpHelper.postDefault(PostShopActivity_Two.this, newParams, 15000,
                new ProfileCallback());
    }

    /**
     * Handles the profile reply. It only fills telEdit with the returned mobile number, and on
     * "forceloginauto" it re-logs in and asks for the profile again.
     */
    public class ProfileCallback implements ResultCallback {

        public JSONArray cachedArray;

        @Override
        public void handleOkResult(JSONObject jsonObj) {
            if (isDestroyed(PostShopActivity_Two.this)) {
                return;
            }
            try {
                // getString throws JSONException when a key is missing. Because "nickname" is read
                // first, a reply without it never reaches the phone update.
                String username = jsonObj.getString("nickname");
                String linkPhone = jsonObj.getString("mobile");
                // A blank mobile leaves whatever the user already typed in telEdit.
                if (AppUtils.isNotBlank(linkPhone)) {
                    getPhoneField(PostShopActivity_Two.this).setText(linkPhone);
                }
                String address = jsonObj.getString("address");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleErrorStr(String errorMessage) {
            if (isDestroyed(PostShopActivity_Two.this)) {
                return;
            }
            // Any error string other than "forceloginauto" is ignored. The session id is cleared
            // before autoLogin so the retry does not reuse it.
            if (errorMessage.equals("forceloginauto")) {
                // 用户强制重新登录
                userPrefs.put("userSessionID", "");
                AppUtils.autoLogin(PostShopActivity_Two.this,
                        new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what) {
                                    case MSG_RELOGIN_DONE:
                                        requestProfileFor(PostShopActivity_Two.this);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }, false);
            }
        }

        @Override
        public void handleUnknowResult(String errorMessage) {
        }

        @Override
        public void handleTimeOut() {
        }
    }

    /**
     * Creates a new formatter on each call with the same minute-precision pattern as the
     * dateFormat field.
     */
    public final String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * Must run before the views are used. A missing "publishBean" extra calls finish(), but
     * onCreate still goes on, which is why prepareAddMode checks for null.
     */
    public void readIntent() {
        Intent intent = getIntent();
        publishBean = (PlaceInfo) intent.getSerializableExtra("publishBean");
        if (publishBean == null) {
            finish();
            return;
        }

        userId = intent.getStringExtra("userid");
    }

    /**
     * Starts MyCamera with type "shop_post_pic".
     */
    public void openCamera() {
        Intent i = new Intent(this, MyCamera.class);
        i.putExtra("type", "shop_post_pic");
        startActivity(i);
    }


    /**
     * Sends publishBean.toMap() plus the stored user name, session id and the
     * "dianpu/savedianpu5.8" action. The loading dialog is made non-cancelable, so PublishCallback
     * is the only path that dismisses it and resets submitting.
     */
    public final void submitShop( boolean useUnverifiedCard) {
        HashMap<String, String> newParams = publishBean.toMap();
        newParams.put("username", userPrefs.get("user_name"));
        newParams.put("sessionid", userPrefs.get("userSessionID"));
        newParams.put("controlAction", "dianpu/savedianpu5.8");
        showLoadingDialog("添加中...");
        setDialogCancelable(false);
        setDialogBackKeyListener();
        submitting = true;
        // 2000 * 20 gives a 40000 ms timeout.
        HttpHelper.postDefault(this, newParams, (int) (2000 * 20),
                new PublishCallback());
    }

    /**
     * Handles the publish reply. Every handler dismisses the loading dialog and clears submitting
     * before showing anything, so the form accepts taps again.
     */
    public class PublishCallback implements ResultCallback {
        @Override
        public void handleOkResult(JSONObject jsonObj) {
            // 响应中含兑换码，日志只记录商户 id
            System.out.println("print info jsonObj id = " + jsonObj.optString("id"));
            // This page and the earlier PostShopActivity are finished before the success page
            // starts, so going back from ShopSuccessAct does not return to either form.
            dismissLoadingDialog();
            submitting = false;
            finish();
            if (PostShopActivity.instance != null) {
                PostShopActivity.instance.finish();
            }

            // If "id", "pay_option" or "jinbikey" is missing, getString throws. The exception text
            // goes to navigateTo and ShopSuccessAct is not started, although both forms have
            // already been finished.
            try {
                String id = jsonObj.getString("id");
                String pay_option = jsonObj.getString("pay_option");
                String jinbikey = jsonObj.getString("jinbikey");
                Intent jumpIntent = new Intent(PostShopActivity_Two.this,
                        ShopSuccessAct.class);
                // getPublishBean still works after finish(), because the field keeps its value.
                jumpIntent.putExtra("shopName", getPublishBean(PostShopActivity_Two.this).getName());
                jumpIntent.putExtra("shopId", id);
                jumpIntent.putExtra("pay_option", pay_option);
                jumpIntent.putExtra("duihuanma", jinbikey);
                startActivity(jumpIntent);
            } catch (Exception e) {
                navigateTo(e.toString());
            }
        }

        @Override
        public void handleErrorStr(String errorMessage) {
            submitting = false;
            dismissLoadingDialog();
            // "forceRelogin" wipes the stored login (auto key, uid, user name and session) and
            // sends the user to LoginAct without resubmitting.
            if (errorMessage.equals("forceRelogin")) {
                // 用户强制重新登录，清空登录信息后从登录界面重新获取
                getPrefs(PostShopActivity_Two.this).put("loginautokey", "");
                getPrefs(PostShopActivity_Two.this).put("uid", "");
                getPrefs(PostShopActivity_Two.this).put("user_name", "");
                getPrefs(PostShopActivity_Two.this).put("userSessionID", "");

                // 跳到登陆页面
                startActivity(new Intent(PostShopActivity_Two.this,
                        LoginAct.class));

            } else if (errorMessage.equals("forceloginauto")) {
                // 用户强制重新登录

                getPrefs(PostShopActivity_Two.this).put("userSessionID", "");

                // Set back to true so taps stay blocked while autoLogin runs; the handler below
                // clears it whatever the outcome.
                submitting = true;
                AppUtils.autoLogin(PostShopActivity_Two.this,
                        new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // The what codes handled here: 0 and 3 show the "errorStr" from
                                // the message data, and 1 shows a network-timeout message.
                                submitting = false;
                                switch (msg.what) {
                                    case 0:
                                        navigateTo(msg.getData().getString(
                                                "errorStr"));
                                        break;
                                    case 1:
                                        navigateTo("请求超时，请检查网络后重试");
                                        break;
                                    // After a successful re-login, the same publishBean is
                                    // submitted again with a fresh session.
                                    case MSG_RELOGIN_DONE:
                                        submitFor(PostShopActivity_Two.this,
                                                false);
                                        break;
                                    case 3:
                                        navigateTo(msg.getData().getString(
                                                "errorStr"));
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });

            } else {
                // Any other server error string goes to navigateTo unchanged.
                navigateTo(errorMessage);
            }

        }

        @Override
        public void handleUnknowResult(String errorMessage) {
            submitting = false;
            dismissLoadingDialog();
            // The unknown-result text is prefixed with "unknowResult--" before it is shown.
            navigateTo("unknowResult--" + errorMessage);
        }

        @Override
        public void handleTimeOut() {
            submitting = false;
            dismissLoadingDialog();
            navigateTo("发布超时，请稍后再试");
        }

    }


    /**
     * Runs only for a new listing, when publishBean is null or not published. It sets the add
     * title, focuses the name field and takes userId from the stored uid only when a full login
     * (uid and loginautokey) exists, otherwise leaving userId empty.
     */
    public void prepareAddMode() {
        if (publishBean == null || !publishBean.isPublished()) {
            titleText.setText("添加商户");
            shopNameEdit.requestFocus();
            String uid = userPrefs.get("uid");
            String loginautokey = userPrefs
                    .get("loginautokey");
            if (!uid.equals("") && !loginautokey.equals("")) {
                userId = userPrefs.get("uid");
            } else {
                userId = "";
            }
            pageTitle = "添加商户";
        }
    }

    /**
     * Returning null keeps the typed source and returning "" drops it. For a deletion the source
     * is already empty, so returning "" still lets the deletion through. Together the rules limit
     * the value to at most 5 integer digits and 1 decimal digit.
     */
    public InputFilter priceFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // 首位输入小数点时自动补0
            if (dest.length() == 0 && source.equals(".")) {
                return "0.";
            }
            String dValue = dest.toString();
            String[] splitArray = dValue.split("\\.");
            String sValue = source.toString();
            // Inserts of two or more characters, such as a paste, are checked as a whole. If
            // AppUtils.isNotEmpty(dValue) is false the insert is dropped; otherwise "12.5" is kept
            // while "123456" or "1.25" is dropped.
            if (AppUtils.isNotBlank(sValue) && sValue.length() >= 2) {
                boolean isMatchedPrice = true;
                if (AppUtils.isNotEmpty(dValue)) {
                    String[] priceArrs = sValue.split("\\.");
                    if (priceArrs != null) {
                        if (priceArrs.length > 2) {
                            return "";
                        } else if (priceArrs.length == 1) {
                            String zhengshu = priceArrs[0];
                            isMatchedPrice =  zhengshu.length() <= 5;
                        } else if (priceArrs.length == 2) {
                            String zhengshu = priceArrs[0];
                            String xiaoshu = priceArrs[1];
                            isMatchedPrice = zhengshu.length() <= 5
                                    && xiaoshu.length() <= 1;
                        }
                        if (isMatchedPrice == false) {
                            return "";
                        }
                    }
                } else {
                    return "";
                }
            }
            // These checks look at the existing text, not at the final result.
            if (splitArray != null) {
                if (splitArray.length > 1) {
                    String zhengshu = splitArray[0];
                    String xiaoshu = splitArray[1];
                    // Example: dest "12.5" with the cursor at the end (dstart 4) gives 4 - 4 = 0,
                    // which is less than 2, so no second decimal digit is accepted. With the
                    // cursor before the dot (dstart 2), 4 - 2 = 2 and the integer length check
                    // below applies instead.
                    if (xiaoshu.length() >= 1 && dest.length() - dstart < 2) {
                        return "";
                    } else if (dest.length() - dstart >= 2 && zhengshu.length() >= 5) {
                        return "";
                    }
                } else {
                    // split drops a trailing empty string, so "12345." lands here as ["12345"].
                    // Because dValue contains ".", the check below still lets "12345.6" be typed.
                    String zhengshu = splitArray[0];
                    boolean isMatchedPrice = zhengshu.length() >= 5;
                    // Example: dest "12345" rejects "6" but accepts ".", giving "12345.".
                    if (isMatchedPrice && !(source.equals(".")) && !(dValue.contains("."))) {
                        return "";
                    }
                }
            }
            return null;
        }
    };


    /**
     * Two-button dialog: cancel only dismisses it, and confirm dismisses it and calls exitPage.
     */
    public final void confirmDiscard() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("您填写了一些数据，还未保存\n是否取消发布？");
        dialog.setNegativeButton("取消").setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitPage();
            }
        });
    }

    /**
     * Copies temList into the static shopTimeList and builds the hours label. Each slot becomes
     * its open weekday names joined by "、", a space and its time text, and the slots are joined
     * with "; ". Example: two slots give "A、B 8-12; C 24小时营业". An empty result shows the grey hint
     * text instead.
     */
    public void refreshShopTimes(ArrayList<ShopTimeSlot> temList) {

        // Clearing first means the list holds exactly the slots in temList.
        shopTimeList.clear();
        int size = temList.size();
        ShopTimeSlot shopTimeShow;
        String timeStr = "";
        String tmpTimeStr;
        String who_openday;
        for (int m = 0; m < size; m++) {
            shopTimeShow = temList.get(m);

            shopTimeList.add(shopTimeShow);
            who_openday = "";
            // 为1的位置表示该星期几营业
            String[] openday = shopTimeShow.getOpenDays();

            // openDays, when present, must have at least 7 entries; index n stands for
            // weekDayNames[n] and "1" means open.
            if (openday != null) {
                for (int n = 0; n < 7; n++) {
                    if (openday[n].equals("1")) {
                        who_openday += ShopAddTimeAct.weekDayNames[n] + "、";
                    }
                }
            }
            // Drops the trailing "、" added after the last day name.
            if (AppUtils.isNotBlank(who_openday)) {
                who_openday = who_openday.substring(0,
                        who_openday.length() - 1);
            }


            tmpTimeStr = "";
            // Type 0 is one range, type 1 is two ranges, and type 2 is all day. Any other type
            // gives empty time text, and that slot is left out of the label.
            switch (shopTimeShow.getType()) {
                // 单次(8-12)
                case 0:
                    tmpTimeStr = shopTimeShow.getStartTime() + "-"
                            + shopTimeShow.getEndTime();
                    break;
                // 多次(8-12, 14-18)
                case 1:
                    tmpTimeStr = shopTimeShow.getStartTime() + "-"
                            + shopTimeShow.getEndTime() + ", "
                            + shopTimeShow.getSecondStartTime() + "-"
                            + shopTimeShow.getSecondEndTime();
                    break;
                // 24小时营业
                case 2:
                    tmpTimeStr = "24小时营业";
                    break;


                default:
                    break;
            }
            if (AppUtils.isNotBlank(tmpTimeStr)) {
                timeStr += who_openday + " " + tmpTimeStr + "; ";
            }
        }


        // Removes the final "; ", which is two characters.
        if (AppUtils.isNotBlank(timeStr)) {
            timeStr = timeStr.substring(0, timeStr.length() - 2);
        }
        if (AppUtils.isNotBlank(timeStr)) {
            shopTimeText.setText(timeStr);
            shopTimeText.setTextColor(0xff333333);
        } else {
            shopTimeText.setText("请设置营业时间");
            shopTimeText.setTextColor(0xffb3b3b3);
        }
        // Lets the onInputChanged hook react to the new hours, just as text edits do.
        onInputChanged();
    }

    /**
     * Removes this page from MyApplication's list before finishing. The slide animation is set
     * right after super.finish() so that it applies to this exit.
     */
    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(PostShopActivity_Two.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Both the right button and the release button publish. The order of checks is: a submit
     * already running, the stored login, isLoggedIn(), then validateForm. Only after all of them
     * pass are the fields copied into publishBean and submitShop called.
     */
    @Override
    public void onClick(View view) {
        // A tap during an in-flight submit or auto re-login is dropped, so the same listing is not
        // posted twice.
        if (submitting) {

            return;
        }
        phone = telEdit.getText().toString().trim();
        shopName = shopNameEdit.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_left:
                exitPage();
                break;

            case R.id.btn_right:
            case R.id.release_immediate_scrollview:

                // If the user was logged in at onCreate but uid or loginautokey has since been
                // cleared, LoginAct opens and nothing is submitted.
                if (loggedIn) {
                    if (userPrefs.get("uid").equals("")
                            || userPrefs.get("loginautokey").equals("")) {
                        startActivity(new Intent(this, LoginAct.class));
                        break;
                    }
                }
                if (!isLoggedIn()) {
                    openLogin();
                    break;
                }
                // validateForm(true) already reports the error and scrolls to the field, so the
                // tap just ends here.
                if (!validateForm(true)) {
                    break;
                }
                publishBean.setPrice(priceEdit.getText().toString().trim());
                publishBean.setSubname(shopNameEdit.getText().toString().trim());
                publishBean.setPhone(phone);
                String url = urlEdit.getText().toString().trim();
                if(url.equals("http://")){
                    url = "";
                }
                publishBean.setDescription(url);
                // Each slot becomes one or more objects holding "day" (comma-joined weekday
                // names), "isAllDay", the times and an empty "title". Type 1 adds two objects that
                // share the same day, and type 2 adds one all-day object with no times. Example: a
                // type-1 slot on two days adds 2 entries.
                JSONArray jsonArray = new JSONArray();
                String time = "";
                try {

                    if (AppUtils.isListNotEmpty(shopTimeList)) {
                        int shopTimeSize = shopTimeList.size();
                        ShopTimeSlot shopSlot;
                        ArrayList<String> openDayList = new ArrayList<String>();
                        int type;
                        for (int m = 0; m < shopTimeSize; m++) {
                            shopSlot = shopTimeList.get(m);
                            type = shopSlot.getType();
                            switch (type) {
                                case 0:
                                    JSONObject jsonObject = new JSONObject();
                                    String who_openday = "";

                                    String[] openday = shopSlot.getOpenDays();
                                    for (int n = 0; n < 7; n++) {
                                        if (openday[n].equals("1")) {
                                            who_openday += ShopAddTimeAct.weekDayNames[n] + ",";
                                        }
                                    }
                                    if (AppUtils.isNotBlank(who_openday)) {
                                        who_openday = who_openday.substring(0,
                                                who_openday.length() - 1);
                                    }
                                    jsonObject.put("day", who_openday);
                                    jsonObject.put("isAllDay", false);
                                    jsonObject.put("startTime", shopSlot.getStartTime());
                                    jsonObject.put("endTime", shopSlot.getEndTime());
                                    jsonObject.put("title", "");
                                    jsonArray.put(jsonObject);
                                    break;
                                // Same day string as case 0, but with a second object for the
                                // second start and end times.
                                case 1:
                                    JSONObject jsonObjectOne = new JSONObject();
                                    JSONObject jsonObjectTwo = new JSONObject();
                                    String who_opendayTwo = "";
                                    String[] opendayTwo = shopSlot.getOpenDays();
                                    for (int n = 0; n < 7; n++) {
                                        if (opendayTwo[n].equals("1")) {
                                            who_opendayTwo += ShopAddTimeAct.weekDayNames[n] + ",";
                                        }
                                    }
                                    if (AppUtils.isNotBlank(who_opendayTwo)) {
                                        who_opendayTwo = who_opendayTwo.substring(0,
                                                who_opendayTwo.length() - 1);
                                    }
                                    jsonObjectOne.put("day", who_opendayTwo);
                                    jsonObjectTwo.put("day", who_opendayTwo);
                                    jsonObjectOne.put("isAllDay", false);
                                    jsonObjectOne.put("startTime", shopSlot.getStartTime());
                                    jsonObjectOne.put("endTime", shopSlot.getEndTime());
                                    jsonObjectOne.put("title", "");
                                    jsonObjectTwo.put("isAllDay", false);
                                    jsonObjectTwo.put("startTime", shopSlot.getSecondStartTime());
                                    jsonObjectTwo.put("endTime", shopSlot.getSecondEndTime());
                                    jsonObjectTwo.put("title", "");
                                    jsonArray.put(jsonObjectOne);
                                    jsonArray.put(jsonObjectTwo);
                                    break;
                                // An all-day slot sends isAllDay true and leaves out startTime and
                                // endTime.
                                case 2:
                                    JSONObject jsonObjectThree = new JSONObject();
                                    String who_opendayThree = "";
                                    String[] opendayThree = shopSlot.getOpenDays();
                                    for (int n = 0; n < 7; n++) {
                                        if (opendayThree[n].equals("1")) {
                                            who_opendayThree += ShopAddTimeAct.weekDayNames[n] + ",";
                                        }
                                    }
                                    if (AppUtils.isNotBlank(who_opendayThree)) {
                                        who_opendayThree = who_opendayThree.substring(0,
                                                who_opendayThree.length() - 1);
                                    }
                                    jsonObjectThree.put("day", who_opendayThree);
                                    jsonObjectThree.put("isAllDay", true);
                                    jsonObjectThree.put("title", "");
                                    jsonArray.put(jsonObjectThree);
                                    break;


                            }

                        }
                    }
                    // With no slots, or only slots of unknown type, the array stays empty and
                    // hours are sent as "".
                    if(jsonArray.length() > 0){
                        time = jsonArray.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("print info time = "+time);
                publishBean.setHours(time);

                publishBean.setInfoId(ypIdEdit.getText().toString().trim());
                publishBean.setContent(shopContentEdit.getText().toString().trim());
                // The argument is passed through to submitShop.
                submitShop( true);
                break;


            default:
                break;
        }
    }


    /**
     * Calls onInputChanged on every text change of v.
     */
    public final void watchText(final EditText v) {
        v.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                onInputChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }






    /**
     * Setup runs only on a fresh launch: when savedInstanceState is non-null, the method returns
     * right after super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null){
            return;
        }
        setContentView(R.layout.act_post_shop_two);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper helper = new ActivityHelper();
        helper.setActivity(this);
        setImmersionBarConfig(helper);
        MyApplication.getInstance().addActivity(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        userPrefs = new PrefsStore(this);
        String uid = userPrefs.get("uid");
        String loginautokey = userPrefs
                .get("loginautokey");
        // loggedIn needs both a stored uid and a stored auto-login key; either one empty counts as
        // logged out.
        if (!uid.equals("") && !loginautokey.equals("")) {

            loggedIn = true;
        } else {
            loggedIn = false;
        }

        instance = this;
        Intent intent = getIntent();
        isPush = intent.getBooleanExtra("isPush", false);
        // These static ImageGridActivity settings are shared by the whole process; this page sets
        // both pick limits to 9.
        ImageGridActivity.clearOnConfirm = false;
        ImageGridActivity.maxSinglePick = 9;
        ImageGridActivity.maxTotalPick = 9;
        // A new list on each creation, so slots from an earlier instance are not reused.
        shopTimeList = new ArrayList<ShopTimeSlot>();
        // readIntent comes before initViews so that prepareAddMode, which runs after the views
        // exist, can check publishBean.
        readIntent();
        initViews();


        onDataReady();
        prepareAddMode();
    }

    /**
     * Marks the page as gone for any callback or handler that arrives later.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * The back key goes to exitPage and super is skipped, so exitPage alone handles it; every
     * other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics onPause, paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Static accessors that the inner callbacks and handlers use to reach this page's fields and
     * methods through an explicit instance.
     */
    public static PrefsStore getPrefs(PostShopActivity_Two activity) {
        return activity.userPrefs;
    }

    public static void submitFor(PostShopActivity_Two dialogPageTwo, boolean useUnverifiedCard) {
        dialogPageTwo.submitShop(useUnverifiedCard);
    }

    public static PlaceInfo getPublishBean(PostShopActivity_Two activity) {
        return activity.publishBean;
    }

    public static boolean isDestroyed(PostShopActivity_Two activity) {
        return activity.destroyed;
    }

    public static void requestProfileFor(PostShopActivity_Two dialogPageTwo) {
        dialogPageTwo.requestProfile();
    }

    public static EditText getPhoneField(PostShopActivity_Two activity) {
        return activity.telEdit;
    }

    /**
     * Sets the flag and returns the value just written.
     */
    public static boolean setSubmitting(PostShopActivity_Two activity,
                                 boolean newSubmitting) {
        activity.submitting = newSubmitting;
        return newSubmitting;
    }

    public static void exitFrom(PostShopActivity_Two activity) {
        activity.exitPage();
    }

}

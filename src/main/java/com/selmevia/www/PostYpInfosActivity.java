/*
 * Hosts the form for publishing or editing a yellow-page listing: title, contact name, content,
 * phone and online contacts, service languages, areas and up to 30 pictures. onCreate clears the
 * picture cache folder, then runs readIntentData, initViews, bindListeners and initPublishState in
 * that order, and the last one fills the form from publishBean when it is an edit. Pictures live
 * in picList, which ends with a null placeholder slot; uploadPic compresses and uploads one record
 * at a time, and each PicUploadCallback result starts the next record in state "0". The publish
 * buttons refuse while any picture is unfinished, validate the fields, copy them into publishBean
 * and pass it with the picture list to PostYpPicIntroActivity. Leaving with data entered goes
 * through validateInput and a confirm dialog, and the destroyed flag makes late callbacks return
 * without touching the page.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.config.MyApplication;
import com.google.android.gms.common.api.GoogleApiClient;
import com.solreTor.ImageGridActivity;
import com.umeng.analytics.MobclickAgent;
import com.view.FlowLayoutViewCenter;
import com.view.MyGridView;
import com.view.ResizeRelativeLayout;

import app.dialog.ConfirmDialog;

import model.ActivityHelper;
import app.model.PublishInfo;
import app.model.FlaggedRecord;
import app.model.SerialRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import app.util.PrefsStore;
import app.util.ToastUtil;
import app.util.HttpHelper;
import app.util.DataLookup;
import app.util.PicUploader;
import app.util.PicturePicker;
import util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.PushImageAdapter;

import picker.PicSelection;

import app.popup.EmojiTipsPopup;

import app.config2.YellowPageData;
import app.config2.AppConstants;

import app.common.FormValidator;

import callback.ResultCallback;

/**
 * Extends BaseFragment but runs as a screen of its own: it calls setContentView, finish and
 * startActivity on itself, and its inner classes reach its fields through the static helpers at
 * the end, each taking the instance as an argument.
 */
public class PostYpInfosActivity extends BaseFragment implements OnClickListener {
    public LinearLayout addressLayout;
    /**
     * Parallel to addressValues: validateInput pairs entry i of this list with entry i of
     * addressValues, so both lists must keep the same length and order.
     */
    public ArrayList<EditText> addressEdits;
    public ArrayList<String> addressValues;
    /**
     * Selected areas: title holds the free-text address, subtitle the area code and link the
     * display name that refreshAreaList puts on screen.
     */
    public ArrayList<FlaggedRecord> addressList;
    public String headTitle = "";
    public int picIndex = 0;
    public Button releaseButton;
    public LinearLayout addAddressLayout;
    public RelativeLayout leftButtonLayout;
    public RelativeLayout rightButtonLayout;
    public TextView titleText;
    public EditText titleEdit;
    public EditText contentEdit;
    /**
     * Set once a valid form is handed to the next screen, so a second tap on a publish button does
     * nothing; it is cleared in onCreate, in onResume and when the no-photo dialog is cancelled.
     */
    public boolean publishing = false;
    public GoogleApiClient googleApiClient;
    public MyGridView picGridView;
    public PushImageAdapter picAdapter;
    /**
     * Picture slots shown by picGridView. A trailing null is the placeholder slot: onResume adds
     * it back and the publish path removes it before the list is passed on. Record state "0" waits
     * in the queue, "1" is being uploaded and "2" is finished.
     */
    public ArrayList<SerialRecord> picList;
    public InputMethodManager inputMethodManager;
    public PublishInfo publishBean;
    public PicUploader uploadManager;
    public int uploadingCount = 0;
    public TextView maxNumText;
    public PicturePicker picUploader;
    public boolean dirty = false;
    public EditText telEdit;
    public EditText mobileEdit;
    public EditText emailEdit;
    public EditText qqEdit;
    public EditText wechatEdit;
    public EditText nameEdit;
    public String pendingPath = "";
    public CheckBox englishCheck;
    public CheckBox chineseCheck;
    public CheckBox yueyuCheck;
    public String contactValue;
    public String contentValue;
    public String telValue;
    public String mobileValue;
    public String emailValue;
    public String qqValue;
    public String wechatValue;
    public String titleValue;
    public String areaInfo;
    public LinearLayout bottomLayout;
    public SerialRecord currentPic = null;
    public LinearLayout scrollPublishLayout;
    public Button scrollReleaseButton;
    public boolean picUploading = false;
    public String lastCapturePath = "";
    /**
     * Appended to each saved file name, so two pictures compressed within the same second still
     * get different names.
     */
    public int picSeq = 0;
    /**
     * Receives the messages that the onResize listener set up in initViews sends, and switches
     * between the two publish button bars.
     */
    public ResizeHandler resizeHandler = new ResizeHandler();
    public boolean isPush = false;
    public String uploadedPath = "";
    /**
     * Searched by containsUploaded, where blank entries never count as a match.
     */
    public ArrayList<String> uploadedPaths = new ArrayList<String>();
    /**
     * Set at the start of onDestroy; the upload and login callbacks and the delayed runnable in
     * restoreUploadedPics check it and return early.
     */
    public boolean destroyed = false;
    public RelativeLayout contentWebviewLayout;
    public LinearLayout contentWebviewContainer;
    public WebView contentWebView;
    public View emptyView = null;
    public View rootView;
    public LinearLayout addressNewLayout;
    public FlowLayoutViewCenter areaFlowLayout;
    public TextView areaTipsText;
    public String category;
    public AtomicInteger uploadCounter = new AtomicInteger(1);
    public PrefsStore prefs;
    public boolean requireAddress;
    public ScrollView scrollView;
    /**
     * Recomputed by updatePicCountTip as the number of records in state "2"; validateInput and the
     * publish button both read it.
     */
    public int validPicCount;
    public EditText extraEdit;
    public String currentPicPath;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_DONE = 2;
    /**
     * STATUS_NEW and STATUS_PENDING share the value 1, so a camera picture starts in the same "1"
     * state that the queue gives a record it is uploading, and the queue never picks it up a
     * second time.
     */
    public static final int STATUS_NEW = 1;
    /**
     * Set to the newest instance in onCreate.
     */
    public static PostYpInfosActivity instance;
    /**
     * Reacts to the "ImgDeleted" broadcast registered in initPublishState by recounting finished
     * pictures, but only when the broadcast names this class.
     */
    public BroadcastReceiver imgDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String activity = PostYpInfosActivity.this.getClass().getName();
            String intentActvity = intent.getStringExtra("activity");
            // The broadcast must carry an "activity" extra; getStringExtra returns null for a
            // missing extra and equals would then be called on null.
            if (intentActvity.equals(activity)) {
                updatePicCountTip(-1);
            }
        }
    };

    /**
     * Message what 1 carries the resize direction in arg1: 1 when the root layout kept or gained
     * height, 2 when it shrank.
     */
    public class ResizeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A value of 1 shows the fixed bottom bar and hides the publish bar inside the
                    // scroll view; a value of 2 does the reverse.
                    if (msg.arg1 == 1) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        scrollPublishLayout.setVisibility(View.GONE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                        scrollPublishLayout.setVisibility(View.VISIBLE);
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }


    public boolean active = true;


    /**
     * 更新area view
     */
    public final void refreshAreaList() {
        // 将选择的地址显示出来
        if (AppUtils.isListNotEmpty(addressList)) {
            // Removing old chips first lets this run again after every change of addressList
            // without duplicating views.
            areaFlowLayout.removeAllViews();
            boolean has = false;
            for (int i = 0, size = addressList.size(); i < size; i++) {
                //引入view
                View view = View.inflate(this, R.layout.post_yp_area_item, null);
                TextView tvArea = (TextView) view.findViewById(R.id.tv_area);
                String title = addressList.get(i).getLink();
                // Records with a blank link get no chip; for example, an edit address saved with
                // one part and no code has a title but no link.
                if (AppUtils.isNotBlank(title)) {
                    tvArea.setText(title);
                    areaFlowLayout.addView(view);
                    has = true;
                }
            }
            // The hint text is shown instead of the chip row whenever no chip was added, even if
            // addressList itself is not empty.
            if (has) {
                areaFlowLayout.setVisibility(View.VISIBLE);
                areaTipsText.setVisibility(View.GONE);
            } else {
                areaFlowLayout.setVisibility(View.GONE);
                areaTipsText.setVisibility(View.VISIBLE);
            }
        } else {
            areaFlowLayout.setVisibility(View.GONE);
            areaTipsText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 离开页面
     */
    public final void leavePage() {
        // When the page was opened from a push and no other activity is in the stack, the main tab
        // screen is started with CLEAR_TOP first, so finishing this page leaves that screen behind
        // it.
        if (isPush && MyApplication.activityStack.size() <= 1) {
            Intent intent = new Intent(PostYpInfosActivity.this, TabHostAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Listens to one area spinner inside addressLayout: greys the prompt entry, shrinks the
     * spinner to the selected text and stores the chosen area id for that row in addressValues.
     */
    public class CategorySpinnerListener implements OnItemSelectedListener {
        public boolean firstSelection = true;
        public View row;
        public boolean showRequiredTip;
        public Spinner spinner;

        public CategorySpinnerListener(Spinner spinner, View row, boolean showRequiredTip) {
            this.row = row;
            this.showRequiredTip = showRequiredTip;
            this.spinner = spinner;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Without a selected row view there is nothing to colour or measure, so the call is
            // ignored.
            if (view == null) {
                return;
            }
            // This is for turn spinner to grey
            if (position == 0) {
                ((TextView)view).setTextColor(getResources().getColor(R.color.post_tip_color));
                // The first prompt selection of a new listener is swallowed without a tip, so only
                // a later return to the prompt shows the required-area tip, and only when
                // showRequiredTip is set.
                if (firstSelection) {
                    firstSelection = false;
                } else if (showRequiredTip) {
                    navigateTo("该分类区域必填");
                }
            }

            TextView selectedText = (TextView)view;
            Paint paint = selectedText.getPaint();
            // The spinner's width is set to the measured width of the selected text in pixels, so
            // a longer area name widens it and a shorter one narrows it.
            float text_width = paint.measureText(selectedText.getText().toString());
            LinearLayout.LayoutParams selectedTextViewLayout = (LinearLayout.LayoutParams)spinner.getLayoutParams();
            selectedTextViewLayout.width = (int)text_width;
            spinner.setLayoutParams(selectedTextViewLayout);
            // The row's index in addressLayout must match its index in addressValues, and
            // areaIdsWithPrompt must cover every spinner position.
            int index = getAddressLayout(PostYpInfosActivity.this).indexOfChild(row);
            getTagList(PostYpInfosActivity.this).set(index, YellowPageData.areaIdsWithPrompt[position]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * for camera
     */
    public void openCamera() {
        // Passes the same "yellowpage" type that initViews gives the PicturePicker.
        Intent camintent = new Intent(this, MyCamera.class);
        camintent.putExtra("type", "yellowpage");
        startActivity(camintent);
    }

    /**
     * Resets the static picker selection that other screens share, plus PicUploader.uploading,
     * which the publish button checks before anything else.
     */
    public void clearPickCache() {
        PicSelection.selectedPaths.clear();
        PicSelection.selectedItems.clear();
        PicSelection.selectedCount = 0;
        dirty = false;
        PicUploader.uploading = false;
    }

    // 每次右上角的提示更新
    public void updatePicCountTip(int amount) {
        // Counts only finished records in state "2"; the null placeholder and records still
        // waiting or uploading are skipped.
        validPicCount = 0;
        for (int i = 0; i < picList.size(); i++) {
            SerialRecord serial = picList.get(i);
            if (serial == null) {
                continue;
            }
            if (serial.getState().equals("2")) {
                validPicCount++;
            }
        }

        // The tip is the count left out of 30, the same total that onCreate sets for the picker;
        // with three finished pictures it reads "还可上传27张图片".
        String tip = "还可上传" + (30 - validPicCount) + "张图片";
        SpannableString spannableString = new SpannableString(tip);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.tabhost_yellow));
        // The span runs from index 4, just after the four-character prefix, up to the "张"
        // character, so only the number is coloured: with 27 left it covers indices 4 to 6.
        spannableString.setSpan(span, 4, tip.indexOf("张"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        maxNumText.setText(spannableString);
    }

    /**
     * Replaces the last "/" of the path with the replacement: "a/b/x.jpg" with "/_" gives
     * "a/b/_x.jpg", and that result with "/_small" gives "a/b/_small_x.jpg". The path must contain
     * a "/", otherwise the index is -1 and StringBuffer.replace throws.
     */
    public String replaceLastSegment(String path, String replacement) {
        StringBuffer buffer = new StringBuffer();
        int index = path.lastIndexOf("/");
        buffer.append(path);
        buffer.replace(index, index + 1, replacement);
        return buffer.toString();
    }

    /**
     * Linear scan of uploadedPaths by string equality; blank entries never match.
     */
    public boolean containsUploaded(String path) {
        for (int i = 0, size = uploadedPaths.size(); i < size; i++) {
            String current = uploadedPaths.get(i);
            if (AppUtils.isNotBlank(current) && current.equals(path))
                return true;
        }
        return false;
    }

    /**
     * Uploads run one at a time. The callback marks this record and then starts the next record in
     * state "0", so the queue is drained by the chain of callbacks. If the path is null,
     * compression fails or the file does not exist, onError drops the record and the chain
     * continues.
     */
    public synchronized void uploadPic(SerialRecord serial, String path, boolean hasMore) {
        // Counted before the null check, so a failed call still uses up a sequence number.
        picSeq++;
        if (path == null) {
            new PicUploadCallback().onError("获取图片失败", serial, hasMore, "");
            return;
        }
        // Names the copy from the current time to the second plus picSeq, and the first
        // replaceLastSegment then puts "_" in front of the file name inside the save directory.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        String picName = timeStamp + "_" + picSeq + ".jpg";
        String savePath = PicturePicker.getSaveDir() + picName;
        savePath = replaceLastSegment(savePath, "/_");
        // The full-size copy is written with 3000 and the thumbnail with 100 as the size argument;
        // if the first compression fails or leaves no file, the code falls through to onError with
        // the original path.
        if (PicturePicker.compressAndSave(path, savePath, 3000, false)) {
            File picFile = new File(savePath);
            if (picFile.exists()) {
                // A thumbnail failure is not fatal: the record's note then keeps the path it
                // already had and only the avatar moves to the compressed copy.
                String smallUrl = replaceLastSegment(savePath, "/_small");
                if (PicturePicker.compressAndSave(savePath, smallUrl, 100, false)) {
                    serial.setNote(smallUrl);
                }
                serial.setAvatar(savePath);
                // In edit mode, when picList holds a single entry, the record is marked as
                // selected.
                if (publishBean.isRemoteDate() && picList.size() == 1) {
                    serial.setSelected(true);
                }

                // Clears code and content on the record before the upload starts.
                serial.setCode("");
                serial.setContent("");
                currentPic = serial;
                currentPicPath = path;
                uploadedPath = savePath;
                // The last picture of a batch is removed from the static picker selection.
                if (!hasMore && (PicSelection.selectedPaths.size() > 0)) {
                    PicSelection.selectedPaths.remove(path);
                }
                // The extra string joins the original path and the saved path with "&"; both
                // callbacks split it back apart.
                uploadManager.uploadFile(publishBean.getYp(), serial, new PicUploadCallback(), hasMore, path + "&" + savePath,
                        "person_yellowpage");
                return;
            }
        }
        // Reached when compression fails or the saved file is missing; the extra then holds only
        // the original path.
        new PicUploadCallback().onError(null, serial, hasMore, path);
    }

    /**
     * 初始化View
     */
    public void initViews() {
        scrollView = (ScrollView)findViewById(R.id.scroll);
        // 返回箭头的按钮
        leftButtonLayout = (RelativeLayout)findViewById(R.id.btn_left);
        leftButtonLayout.setOnClickListener(this);
        rightButtonLayout = (RelativeLayout)findViewById(R.id.btn_right);
        rightButtonLayout.setVisibility(View.INVISIBLE);

        // 设置头部表体
        titleText = (TextView)findViewById(R.id.tv_title);
        titleEdit = (EditText)findViewById(R.id.title);
        // 联系人的名字
        nameEdit = (EditText)findViewById(R.id.me);
        // get content
        contentEdit = (EditText)findViewById(R.id.content);

        contentWebviewLayout = (RelativeLayout)findViewById(R.id.content_webview_layout);
        contentWebviewContainer = (LinearLayout)findViewById(R.id.content_webview);
        // Built in code and added to the container; onDestroy destroys it.
        contentWebView = new WebView(this);
        WebSettings webSettings = contentWebView.getSettings();
        // Content is never cached, and a text zoom of 100 keeps the system font-size setting from
        // scaling the shown text.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setTextZoom(100);
        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentWebView.setLayoutParams(layoutParams);
        contentWebviewContainer.addView(contentWebView);

        // 联系方式
        telEdit = (EditText)findViewById(R.id.tel);
        mobileEdit = (EditText)findViewById(R.id.mobile);
        emailEdit = (EditText)findViewById(R.id.email);
        qqEdit = (EditText)findViewById(R.id.qq);
        wechatEdit = (EditText)findViewById(R.id.wechat);
        // 三种语言类型
        englishCheck = (CheckBox)findViewById(R.id.check_english);
        chineseCheck = (CheckBox)findViewById(R.id.check_chinese);
        yueyuCheck = (CheckBox)findViewById(R.id.check_yueyu);
        // 剩余图片数量提示
        maxNumText = (TextView)findViewById(R.id.max_num);
        // Given the "yellowpage" type, the same type that openCamera passes to the camera screen.
        picUploader = new PicturePicker(this, "yellowpage");

        picGridView = (MyGridView)findViewById(R.id.push_pic_gridview);
        // A fully transparent selector, so grid cells show no highlight when pressed.
        picGridView.setSelector(new ColorDrawable(0));
        addressLayout = (LinearLayout)findViewById(R.id.address_layout);
        // 增加地址
        addAddressLayout = (LinearLayout)findViewById(R.id.add_address);
        // 发布
        releaseButton = (Button)findViewById(R.id.release_immediate);
        // 底部发布位置
        bottomLayout = (LinearLayout)findViewById(R.id.ll_bottom);
        ResizeRelativeLayout resizeLayout = (ResizeRelativeLayout)findViewById(R.id.scroll_root);
        resizeLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // Any shrink of the root layout sends 2, and a grow or an unchanged height sends
                // 1; ResizeHandler turns that into which publish bar is visible.
                int change = (h < oldh ? 2 : 1);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = change;
                getHandler(PostYpInfosActivity.this).sendMessage(msg);
            }
        });

        scrollPublishLayout = (LinearLayout)findViewById(R.id.ll_publish_scrollview);
        // Hidden at start so only the bottom bar shows until the layout first shrinks.
        scrollPublishLayout.setVisibility(View.GONE);
        scrollReleaseButton = (Button)findViewById(R.id.release_immediate_scrollview);
        scrollReleaseButton.setOnClickListener(this);

        areaFlowLayout = (FlowLayoutViewCenter)findViewById(R.id.flow_area);
        areaFlowLayout.setVisibility(View.GONE);
        areaTipsText = (TextView)findViewById(R.id.tv_area_tips);
        areaTipsText.setVisibility(View.VISIBLE);
        addressNewLayout = (LinearLayout)findViewById(R.id.address_layout_new);
        addressNewLayout.setOnClickListener(this);
    }

    /**
     * Drives the upload queue: each result marks or drops its record and starts the next record in
     * state "0", so pictures upload one after another.
     */
    public class PicUploadCallback implements PicUploader.PicUploadListener {
        @Override
        public void onSuccess2(SerialRecord serial, boolean hasMore, String extra) {
            // The page may be gone when an upload finishes; the isDestroyedFlag check stops any
            // change to picList or the views.
            if (isDestroyedFlag(PostYpInfosActivity.this)) {
                return;
            }
            // The extra is "original&saved"; a path that itself contains "&" splits into more than
            // two items, and the second part is then left null.
            String[] items = extra.split("&");
            String original = items[0];
            String exist = null;
            if (items.length == 2) {
                exist = items[1];
            }

            for (int i = 0; i < picList.size(); i++) {
                SerialRecord ser = picList.get(i);
                if (ser == null) {
                    continue;
                }
                // Records are matched by identity; if the record has already been removed from
                // picList, nothing changes and the chain stops here.
                if (ser == serial) {
                    serial.setState("2");
                    for (int j = 0; j < picList.size(); j++) {
                        ser = picList.get(j);
                        // Only the first waiting record is started; its own callback starts the
                        // one after it. With states ["2","1","0","0", placeholder], success on the
                        // "1" record turns it to "2" and the first "0" to "1".
                        if (ser != null && ser.getState().equals("0")) {
                            ser.setState("1");
                            uploadPic(ser, ser.getNickname(), hasMore);
                            break;
                        }
                    }
                    // Refreshes the remaining-count tip before the grid redraws with the new
                    // state.
                    updatePicCountTip(1);
                    picAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }

        @Override
        public void onError(String errorMsg, SerialRecord serial, boolean hasMore, String extra) {
            if (isDestroyedFlag(PostYpInfosActivity.this)) {
                return;
            }
            String[] items = extra.split("&");
            String original = items[0];
            String exist = null;
            if (items.length == 2) {
                exist = items[1];
            }
            for (int i = 0; i < picList.size(); i++) {
                SerialRecord ser = picList.get(i);
                if (ser == null) {
                    continue;
                }
                if (ser == serial) {
                    // A null message means compression failed inside uploadPic, so the generic
                    // failure text is shown.
                    if (errorMsg == null) {
                        navigateTo("图片上传失败，请稍后再试");
                    } else {
                        navigateTo(errorMsg);
                    }
                    // The failed record is dropped from the grid, and the chain then continues
                    // with the next waiting record.
                    picList.remove(serial);
                    for (int j = 0; j < picList.size(); j++) {
                        ser = picList.get(j);
                        if (ser != null && ser.getState().equals("0")) {
                            ser.setState("1");
                            uploadPic(ser, ser.getNickname(), hasMore);
                            break;
                        }
                    }
                    picAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    // 登录
    public final void checkAutoLogin() {

        // 是否登录了
        if (!isLoggedIn()) return;
        // Auto login needs both the stored uid and the auto-login key; if either is empty nothing
        // is sent.
        if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")) {
            return;
        }

        // Message what 2 from AutoLogin leads to doLogin, which loads the profile into the form.
        AppUtils.autoLogin(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isDestroyedFlag(PostYpInfosActivity.this)) {
                    return;
                }
                switch (msg.what) {
                    case 2:
                        if (isDestroyedFlag(PostYpInfosActivity.this)) {
                            return;
                        }
                        doLogin(PostYpInfosActivity.this);
                        break;
                    default:
                        break;
                }
            }
        }, false);
    }

    /**
     * Posts the session id with the "public/getprofile" action; UserInfoCallback copies the reply
     * into the contact fields and the first area.
     */
    public final void fetchProfile() {
        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("sessionid", prefs.getString("userSessionID"));
        queryParams.put("controlAction", "public/getprofile");
        HttpHelper.postDefault(this, queryParams, 15000, new UserInfoCallback());
    }

    @Override
    public void finish() {
        // Removed from the app's activity list before finishing, and the exit animation mirrors
        // the entry animation set in onCreate.
        MyApplication.getInstance().removeActivity(PostYpInfosActivity.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @SuppressWarnings("unchecked")
    public void readIntentData() {
        Intent intent = getIntent();
        // The intent must carry "publishBean" and "picList"; both are used without a null check
        // later, starting with getSortId here and picList.size() in initPublishState.
        publishBean = (PublishInfo)intent.getSerializableExtra("publishBean");
        String _tag = publishBean.getSortId();
        // A listing with no sort id falls back to the first service id, so category always has a
        // label to look up.
        if (AppUtils.isBlank(_tag)) {
            _tag = YellowPageData.serviceIds[0];
        }
        category = DataLookup.labelG(_tag);
        picList = (ArrayList<SerialRecord>)intent.getSerializableExtra("picList");
        uploadManager = new PicUploader(this);
        // Fresh empty lists replace the nulls that onCreate set just before this call.
        addressEdits = new ArrayList<EditText>();
        addressList = new ArrayList<FlaggedRecord>();
        addressValues = new ArrayList<String>();
    }

    // 校验输入
    public final boolean validateInput() {
        String areaAddress = "";
        for (int i = 0; i < addressEdits.size(); i++) {
            String addressName = addressEdits.get(i).getText().toString().trim();
            String addressValue = addressValues.get(i);
            if (addressName.equals("") && addressValue.equals("-1")) {
                continue;
            }
            // Both separators are stripped from the typed name so it cannot break the
            // "name@#@code;#;" format.
            addressName = Pattern.compile(";#;|@#@").matcher(addressName).replaceAll("");
            areaAddress += addressName + "@#@" + addressValue + ";#;";
        }

        if (!areaAddress.equals("")) {

            // Drops the final ";#;" (three characters): entries ("Main St","12") and ("","-1")
            // give "Main St@#@12;#;", the second being skipped, and then "Main St@#@12".
            areaInfo = areaAddress.substring(0, areaAddress.length() - 3);
        } else {
            areaInfo = "";
        }
        titleValue = titleEdit.getText().toString().trim();
        contactValue = nameEdit.getText().toString().trim();
        if (!publishBean.isRemoteDate()) {
            contentValue = contentEdit.getText().toString().trim();
        }
        telValue = telEdit.getText().toString().trim();
        mobileValue = mobileEdit.getText().toString().trim();
        emailValue = emailEdit.getText().toString().trim();
        qqValue = qqEdit.getText().toString().trim();
        wechatValue = wechatEdit.getText().toString().trim();

        // 只要上面一项写了，就提醒要保存
        boolean result = !AppUtils.isNotBlank(titleValue) && !AppUtils.isNotBlank(contentValue)
                && !AppUtils.isNotBlank(telValue) && !AppUtils.isNotBlank(emailValue)
                && !AppUtils.isNotBlank(mobileValue);
        // True only when title, content, phone, email and mobile are all blank; contact name, QQ
        // and WeChat do not count. A filled area counts only when the area is required, and any
        // finished picture also counts as data.
        if (requireAddress && AppUtils.isNotBlank(areaInfo)) {
            result = false;
        }
        if (validPicCount > 0) {
            result = false;
        }
        // With data present the discard dialog is shown and false is returned, so callers stay on
        // the page until the user confirms.
        if (!result) {
            confirmDiscard();
        }
        return result;
    }

    /**
     * 相机拍照返回路径
     *
     * @param path 相片路径
     */
    public void addPhotoFromCamera(String path) {
        // A camera shot is a single-picture batch.
        uploadingCount = 1;
        if (AppUtils.isNotBlank(path)) {
            picUploading = true;
            currentPicPath = path;
            lastCapturePath = path;
            SerialRecord serial = new SerialRecord();
            serial.setNickname(path);
            serial.setAvatar(path);
            serial.setNote(path);
            // Starts in state "1", so the queue started by restoreUploadedPics never picks it up a
            // second time.
            serial.setState(STATUS_NEW + "");

            // 插在最后的空占位之前
            picList.add(picList.size() - 1, serial);
            // Inserted just before the trailing null placeholder, so picList must already hold
            // that placeholder; onResume adds it. The upload starts at once with hasMore true.
            uploadPic(serial, serial.getNickname(), true);
            picAdapter.notifyDataSetChanged();
        } else {
            navigateTo("拍照失败");
        }
    }

    // 更新地址
    public void setAreaList(ArrayList<FlaggedRecord> addressList) {
        // Replaces the list instead of copying into it, then moves focus and the cursor to the
        // contact name and redraws the chips.
        this.addressList = addressList;
        nameEdit.requestFocus();
        nameEdit.setSelection(nameEdit.getText().toString().trim().length());
        refreshAreaList();
    }

    /**
     * 初始化监听
     */
    public void bindListeners() {
        addAddressLayout.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
        // The WebView consumes every touch; releasing a finger opens the full content screen with
        // the current publishBean content.
        contentWebView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(PostYpInfosActivity.this, PostYpShowContentActivity.class);
                    intent.putExtra("content", getPublishBean(PostYpInfosActivity.this).getContent());
                    startActivity(intent);
                }
                return true;
            }
        });
        // Touches are not consumed here, so the EditText still scrolls and places the cursor
        // itself.
        contentEdit.setOnTouchListener(new OnTouchListener() {
            public int lines;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: //处理手指按下的动作
                        lines = ((EditText)v).getLineCount();
                        break;
                    case MotionEvent.ACTION_MOVE: //处理手指移动的动作
                        // Once the text has more than 15 lines, the view two levels up is asked
                        // not to take the move gesture, so the drag scrolls the text instead of
                        // the outer layout.
                        if (lines > 15) {
                            v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                return false;
            }
        });
    }

    // 加载已知的内容
    public void initPublishState() {
        // 监听图片删除广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ImgDeleted");
        // Unregistered in onDestroy.
        registerReceiver(imgDeletedReceiver, intentFilter);

        // Every listing sent from this screen is marked with yp "1"; uploadPic also passes this
        // value to the uploader.
        publishBean.setYp("1");
        requireAddress = publishBean.isAreaMustChoose();

        // 更新最开始的提示
        updatePicCountTip(picList.size());
        // The adapter shares the same picList object, so changes made by the upload callbacks
        // appear after notifyDataSetChanged.
        picAdapter = new PushImageAdapter(this, picGridView, picList, picUploader, uploadManager, publishBean.getAdId(), "info");
        picGridView.setAdapter(picAdapter);
        picAdapter.notifyDataSetChanged();
        if (publishBean != null && publishBean.isRemoteDate()) {
            // 修改信息
            titleText.setText("编辑" + category);
            headTitle = "编辑" + category;
            releaseButton.setText("保存修改");
            // 信息标题
            titleEdit.setText(Html.fromHtml(publishBean.getTitle()));
            // 联系人
            nameEdit.setText(publishBean.getContacter());
            // Stored address format is "name@#@code" entries joined by ";#;", the same format
            // validateInput and the publish button build.
            areaInfo = publishBean.getAddress();
            // 信息内容
            contentValue = publishBean.getContent();
            if (!areaInfo.equals("")) {
                String[] addressArray = areaInfo.split(";#;");
                if (addressArray != null) {
                    for (int i = 0; i < addressArray.length; i++) {
                        FlaggedRecord record = new FlaggedRecord();
                        String[] arrays = addressArray[i].split("@#@");
                        // Two parts give a title, a code and a display name looked up from the
                        // code; one part gives only the title; any other count adds an empty
                        // record.
                        switch (arrays.length) {
                            case 2:
                                record.setTitle(arrays[0]);
                                record.setSubtitle(arrays[1]);
                                record.setLink(DataLookup.nameFromCode(arrays[1]));
                                break;
                            case 1:
                                record.setTitle(arrays[0]);
                                break;
                            default:
                                break;
                        }
                        addressList.add(record);
                    }
                }
            }
            // 显示已选地址
            refreshAreaList();
            // In edit mode the content is shown read-only in the WebView, and contentValue keeps
            // the bean's content, because validateInput and the publish path do not read
            // contentEdit when isRemoteDate is true.
            contentEdit.setVisibility(View.GONE);
            contentWebviewLayout.setVisibility(View.VISIBLE);

            // Wraps the stored HTML in a page with no body margin, 15px text, words broken at any
            // character and images scaled to 98% of the width.
            String wvContent = "<!doctype html><html><head><meta charset='utf-8'><title>classifieds.example</title><style type='text/css'>body {padding:0px;margin:0px}#contentBox {font-size:15px;table-include_arrow_up:fixed;word-break:break-all;overflow:hidden;}#contentBox img {width:98%;height:auto}</style></head><body><div id='contentBox'>" + contentValue + "</div></body></html>";
            contentWebView.loadDataWithBaseURL("about:blank", wvContent, "text/html", "utf-8", null);

            telEdit.setText(publishBean.getTel());
            mobileEdit.setText(publishBean.getTel2());
            emailEdit.setText(publishBean.getEmail());
            qqEdit.setText(publishBean.getQq());
            wechatEdit.setText(publishBean.getWechat());
            // Each if-else pair sets the checkbox to the bean's language flag.
            if (publishBean.isLanguageEn()) {
                englishCheck.setChecked(true);
            } else {
                englishCheck.setChecked(publishBean.isLanguageEn());
            }
            if (publishBean.isLanguageSc()) {
                chineseCheck.setChecked(true);
            } else {
                chineseCheck.setChecked(publishBean.isLanguageSc());
            }
            if (publishBean.isLanguageTc()) {
                yueyuCheck.setChecked(true);
            } else {
                yueyuCheck.setChecked(publishBean.isLanguageTc());
            }
        } else {
            // 发布信息
            titleText.setText("发布" + category);
            titleEdit.requestFocus();
            headTitle = "发布" + category;
            prefs.getString("locationCityId");
            // Only a new listing tries auto login and pre-fills the contact fields from the
            // profile.
            checkAutoLogin();
        }
    }

    public final void confirmDiscard() {
        // Cancelling keeps the user on the form; confirming leaves the page through leavePage
        // without saving.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("您填写了一些数据，还未保存\n是否取消发布？");
        dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finishFromDialog(PostYpInfosActivity.this);
            }
        });
    }

    public void restoreUploadedPics() {
        nameEdit.requestFocus();
        Handler h = new Handler();
        // Runs 200 later through postDelayed, on the main thread, and returns at once if the page
        // has been destroyed meanwhile.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 如果用户已经离开了 PostYpInfosActivity 就不执行下面的事
                if (destroyed) {
                    return;
                }

                // The batch size is the number of paths waiting in the static picker selection.
                uploadingCount = PicSelection.selectedPaths.size();
                picUploading = false;
                if (PicSelection.selectedPaths.size() > 0) {
                    for (int i = 0; i < PicSelection.selectedPaths.size(); i++) {
                        String picPath = PicSelection.selectedPaths.get(i);
                        SerialRecord item = new SerialRecord();

                        item.setNote(picPath);
                        item.setNickname(picPath);
                        item.setAvatar(picPath);
                        // New records go just before the trailing placeholder, so it stays the
                        // last entry.
                        picList.add(picList.size() - 1, item);
                    }
                    SerialRecord record = null;
                    // Only the first record in state "0" is started, marked pending first;
                    // PicUploadCallback starts the rest one by one.
                    for (int i = 0; i < picList.size(); i++) {
                        SerialRecord ser = picList.get(i);
                        if (ser == null) {
                            continue;
                        }
                        if (ser.getState().equals("0")) {
                            record = ser;
                            ser.setState(STATUS_PENDING + "");
                            break;
                        }
                    }
                    if (record != null) {
                        picAdapter.notifyDataSetChanged();
                        // Started with hasMore false.
                        uploadPic(record, record.getNickname(), false);
                    }
                }
                //清除图片缓存
                PicSelection.selectedPaths.clear();
                // The picker selection is cleared whether or not an upload was started.
                PicSelection.selectedItems.clear();
                PicSelection.selectedCount = 0;
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        // Resets the static upload flag and marks the upload manager ready before the default back
        // handling.
        PicUploader.uploading = false;
        uploadManager.ready = true;
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                // 左上角的退出按钮
                if (validateInput()) {
                    leavePage();
                }
                break;
            case R.id.release_immediate:
            case R.id.release_immediate_scrollview:
                //防止图片正在上传时进行发帖
                boolean hasUncheckedPic = false;
                // While the uploader's static flag is set the tap only shows a toast.
                if (PicUploader.uploading) {
                    navigateTo("图片正在上传...");
                    break;
                } else {
                    // Any non-null record not in state "2" blocks publishing; the null placeholder
                    // is skipped.
                    for (int i = 0; i < picList.size(); i++) {
                        SerialRecord ser = picList.get(i);
                        if (ser == null) {
                            continue;
                        }

                        if (!ser.getState().equals("2")) {
                            hasUncheckedPic = true;
                            break;
                        }
                    }
                    if (hasUncheckedPic) {
                        ToastUtil.show(this, "图片正在上传...");
                        // 发布
                    } else if (!publishing) {
                        // addressValue stays null when areas exist but none is required; when the
                        // list is empty it is "-1".
                        String addressName = "";
                        String addressValue = null;
                        if (AppUtils.isListNotEmpty(addressList)) {
                            for (int i = 0; i < addressList.size(); i++) {
                                FlaggedRecord flaggedRecord = addressList.get(i);
                                String areaTitle = flaggedRecord.getTitle();
                                String areaValue = flaggedRecord.getSubtitle();
                                // With a required area, only the first record's code is handed to
                                // the form validator.
                                if (i == 0 && requireAddress) {
                                    addressValue = areaValue;
                                }
                                // Entries with an empty title and code "-1" are skipped, and
                                // separators are stripped from titles, as in validateInput.
                                if (areaTitle.equals("") && areaValue.equals("-1")) {
                                    continue;
                                }
                                areaTitle = Pattern.compile(";#;|@#@").matcher(areaTitle).replaceAll("");
                                addressName += areaTitle + "@#@" + areaValue + ";#;";
                            }
                        } else {
                            addressValue = "-1";
                        }

                        // When no entry was added, areaInfo keeps whatever value it already had.
                        if (!addressName.equals("")) {
                            areaInfo = addressName.substring(0, addressName.length() - 3);
                        }

                        titleValue = titleEdit.getText().toString().trim();
                        contactValue = nameEdit.getText().toString().trim();
                        if (!publishBean.isRemoteDate()) {
                            contentValue = contentEdit.getText().toString().trim();
                        }
                        telValue = telEdit.getText().toString().trim();
                        mobileValue = mobileEdit.getText().toString().trim();
                        emailValue = emailEdit.getText().toString().trim();
                        qqValue = qqEdit.getText().toString().trim();
                        wechatValue = wechatEdit.getText().toString().trim();

                        // FormValidator decides whether the required fields are acceptable; if it
                        // returns false nothing below runs and publishing stays false.
                        boolean validated = FormValidator.validateForm(this, true, titleValue, addressValue, contactValue,
                                null, contentValue, null, null, telValue, mobileValue, emailValue, qqValue);
                        if (validated) {
                            publishBean.setTitle(titleValue);
                            publishBean.setContacter(contactValue);
                            // The built area string goes into the block type, and the address
                            // field is cleared.
                            publishBean.setBlockType(areaInfo);
                            publishBean.setAddress("");
                            publishBean.setContent(contentValue);
                            publishBean.setTel(telValue);
                            publishBean.setTel2(mobileValue);
                            publishBean.setEmail(emailValue);
                            publishBean.setQq(qqValue);
                            publishBean.setWechat(wechatValue);
                            if (englishCheck.isChecked()) {
                                publishBean.setLanguageEn(true);
                            } else {
                                publishBean.setLanguageEn(false);
                            }
                            if (chineseCheck.isChecked()) {
                                publishBean.setLanguageSc(true);
                            } else {
                                publishBean.setLanguageSc(false);
                            }
                            if (yueyuCheck.isChecked()) {
                                publishBean.setLanguageTc(true);
                            } else {
                                publishBean.setLanguageTc(false);
                            }

                            // At least one service language must be ticked before anything is
                            // sent.
                            if (englishCheck.isChecked() || chineseCheck.isChecked() || yueyuCheck.isChecked()) {
                                publishing = true;
                                // Removes the last entry, which is the trailing null placeholder,
                                // so the next screen gets only real pictures.
                                if (picList.size() > 0) {
                                    picList.remove(picList.size() - 1);
                                }

                                // 发布数据交给第二界面
                                final Intent intent = new Intent(this, PostYpPicIntroActivity.class);
                                intent.putExtra("category", category);
                                intent.putExtra("picItemList", picList);
                                intent.putExtra("publishBean", publishBean);
                                intent.putExtra("head_title", headTitle);
                                // With no finished picture the user must confirm publishing
                                // without photos.
                                if (validPicCount <= 0) {
                                    final ConfirmDialog dialog = new ConfirmDialog(this);
                                    dialog.setMessage("\n您的广告还没有添加任何照片\n建议至少上传1张以提高广告效果\n点 Ok 继续发布，点 Cancel 返回修改\n");
                                    dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Cancelling puts a null back into picList and clears
                                            // publishing so the form can be submitted again.
                                            picList.add(0, null);
                                            publishing = false;
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            startActivity(intent);
                                        }
                                    });
                                    // The dialog cannot be dismissed by touching outside or by the
                                    // back key, so one of the two buttons must be chosen.
                                    dialog.setCancelable(false);
                                    dialog.disableBackKey();
                                } else {
                                    startActivity(intent);
                                }
                            } else {
                                navigateTo("请至少选择一种服务语言。");
                            }
                        }

                    }
                }
                break;
            case R.id.address_layout_new:
                // Opens the area editor with the current addressList.
                Intent topActIntent = new Intent(this, YpAddAddressAct.class);
                topActIntent.putExtra("addressList", addressList);
                startActivity(topActIntent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A recreated instance returns right after super.onCreate, so none of the setup below runs
        // for it.
        if (savedInstanceState != null) {
            return;
        }

        // 清空 addActivity 存在栈中的 PostYpInfosActivity
        MyApplication.getInstance().finishActivitiesOfClass(PostYpInfosActivity.class);

        // 清空图片缓存目录内的图片
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Every file in the post image folder is deleted, and the MediaStore rows whose path
            // starts with that folder are removed with a LIKE prefix match; errors from that
            // delete are ignored.
            String imageDir = AppConstants.POST_IMAGE_DIR;
            File imageDiskDir = new File(imageDir);
            if (imageDiskDir.exists()) {
                File[] existingFiles = imageDiskDir.listFiles();
                for (int i = 0; existingFiles != null && i < existingFiles.length; i++) {
                    existingFiles[i].delete();
                }
                try {
                    String where = MediaStore.Images.Media.DATA + " LIKE '" + imageDir + "%'";
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, null);
                } catch (Exception e) {
                }
            }
        }
        setContentView(R.layout.act_post_yp_infos);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.setActivity(this);
        setImmersionBarConfig(activityHelper);
        MyApplication.getInstance().addActivity(this);
        isPush = getIntent().getBooleanExtra("isPush", false);
        instance = this;

        // 限制图片选择数量
        ImageGridActivity.clearOnConfirm = false;
        // At most 9 pictures per pick and 30 in total, the same 30 that updatePicCountTip counts
        // down from.
        ImageGridActivity.maxSinglePick = 9;
        ImageGridActivity.maxTotalPick = 30;
        // Nulled here and recreated as empty lists by readIntentData.
        addressEdits = null;
        addressValues = null;
        prefs = new PrefsStore(this);
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Order matters: initViews needs nothing from the intent, but initPublishState needs
        // picList and publishBean from readIntentData and the views from initViews.
        readIntentData();
        initViews();
        bindListeners();
        initPublishState();
        publishing = false;
        // The emoji tip is shown while the stored flag is blank or "0".
        String notice = prefs.getString("person_emoji_tips");
        // 显示emoji提示框
        if (AppUtils.isBlank(notice) || notice.equals("0")) {
            // Posted to the title view, so the popup is built after onCreate returns, with its
            // anchor view already attached.
            titleText.post(new Runnable() {
                @Override
                public void run() {
                    EmojiTipsPopup popup = new EmojiTipsPopup(PostYpInfosActivity.this);
                    popup.toggle(titleText);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before anything else, so callbacks that arrive later see the page as gone.
        destroyed = true;
        if (savedState != null) {
            return;
        }
        addressEdits = null;
        addressValues = null;
        if (imgDeletedReceiver != null) {
            // Pairs with the registerReceiver call in initPublishState.
            unregisterReceiver(imgDeletedReceiver);
        }
        if (contentWebView != null) {
            // The WebView is destroyed here; it must not be used after this point.
            contentWebView.destroyDrawingCache();
            contentWebView.removeAllViews();
            contentWebView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through validateInput: with nothing entered the page closes at once, otherwise
        // the discard dialog decides; false is returned in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (validateInput()) {
                leavePage();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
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
        if (savedState != null) {
            return;
        }
        // 列表为空或最后一项不为空时，在最后增加一个空占位
        if (picList.size() == 0 || picList.get(picList.size() - 1) != null) {
            // Ensures a trailing null placeholder: [] becomes [null], [a,b] becomes [a,b,null],
            // and [a,null] stays as it is.
            if (picList.size() == 0) {
                picList.add(0, null);
            } else {
                picList.add(picList.size(), null);
            }
        }
        // Recounts finished pictures after returning from other screens, then redraws the grid.
        updatePicCountTip(picList.size());
        publishing = false;
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the profile reply from fetchProfile and copies its non-blank values into the form.
     */
    public class UserInfoCallback implements ResultCallback {
        public JSONArray array;

        public UserInfoCallback() {
        }

        @Override
        public void handleOkResult(JSONObject json) {
            if (isDestroyedFlag(PostYpInfosActivity.this)) {
                return;
            }
            try {
                // getString throws JSONException for a missing key, so a reply without one field
                // skips every field after it.
                String nn = json.getString("nickname");
                if (AppUtils.isNotBlank(nn)) {
                    getNicknameEdit(PostYpInfosActivity.this).setText(nn);
                }
                String email = json.getString("email");
                if (AppUtils.isNotBlank(email)) {
                    getEmailEdit(PostYpInfosActivity.this).setText(email);
                }
                String tel = json.getString("tel");
                if (AppUtils.isNotBlank(tel)) {
                    getTelEdit(PostYpInfosActivity.this).setText(tel);
                }

                String mobile1 = json.getString("mobile");
                if (AppUtils.isNotBlank(mobile1)) {
                    getMobileEdit(PostYpInfosActivity.this).setText(mobile1);
                }

                String wechat = json.getString("wechat");
                if (AppUtils.isNotBlank(wechat)) {
                    getWechatEdit(PostYpInfosActivity.this).setText(wechat);
                }

                String qq = json.getString("qq");
                if (AppUtils.isNotBlank(qq)) {
                    getQqEdit(PostYpInfosActivity.this).setText(qq);
                }

                String city = json.getString("city");
                String address = json.getString("address");
                // With no area yet, a new record is built from the profile city and address;
                // otherwise the first record is overwritten. The subtitle is the code parsed from
                // the city name and the link is the city name itself.
                if (AppUtils.isListEmpty(getAreaList(PostYpInfosActivity.this))) {
                    FlaggedRecord record = new FlaggedRecord();
                    if (AppUtils.isNotBlank(city) || AppUtils.isNotBlank(address)) {
                        record.setTitle(address);
                        if (AppUtils.isNotBlank(city)) {
                            record.setSubtitle("" + DataLookup.parseCode(city));
                            record.setLink(city);
                        }
                        getAreaList(PostYpInfosActivity.this).add(record);

                        refreshAreaViews(PostYpInfosActivity.this);
                    }
                } else {
                    FlaggedRecord rec = (FlaggedRecord) getAreaList(PostYpInfosActivity.this).get(0);
                    if (AppUtils.isNotBlank(city) || AppUtils.isNotBlank(address)) {
                        rec.setTitle(address);
                        if (AppUtils.isNotBlank(city)) {
                            rec.setSubtitle("" + DataLookup.parseCode(city));
                            rec.setLink(city);
                        }
                        refreshAreaViews(PostYpInfosActivity.this);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void handleErrorStr(String errorStr) {
            if (isDestroyedFlag(PostYpInfosActivity.this)) {
                return;
            }
            // "forceloginauto" clears the stored session id and logs in again; message what 2 then
            // reloads the profile.
            if (errorStr.equals("forceloginauto")) {
                getPrefs(PostYpInfosActivity.this).putString("userSessionID", "");
                AppUtils.autoLogin(PostYpInfosActivity.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 2:
                                doLogin(PostYpInfosActivity.this);
                                break;
                            default:
                                break;
                        }
                    }
                }, false);
            }
        }

        @Override
        public void handleUnknowResult(String unknownStr) {
        }

        @Override
        public void handleTimeOut() {
        }
    }

    /**
     * Static helpers that read or write fields of the given instance; the inner classes and
     * listeners call these instead of touching the fields directly.
     */
    public static ResizeHandler getHandler(PostYpInfosActivity ctx) {
        return ctx.resizeHandler;
    }

    public static PublishInfo getPublishBean(PostYpInfosActivity ctx) {
        return ctx.publishBean;
    }

    public static EditText getWechatEdit(PostYpInfosActivity ctx) {
        return ctx.wechatEdit;
    }

    public static EditText getQqEdit(PostYpInfosActivity ctx) {
        return ctx.qqEdit;
    }

    public static ArrayList getAreaList(PostYpInfosActivity ctx) {
        return ctx.addressList;
    }

    public static void refreshAreaViews(PostYpInfosActivity ctx) {
        ctx.refreshAreaList();
    }

    public static LinearLayout getAddressLayout(PostYpInfosActivity ctx) {
        return ctx.addressLayout;
    }

    public static ArrayList getTagList(PostYpInfosActivity ctx) {
        return ctx.addressValues;
    }

    public static PushImageAdapter getPicAdapter(PostYpInfosActivity ctx) {
        return ctx.picAdapter;
    }

    /**
     * Sets the batch size and returns the value that was passed in.
     */
    public static int setPicUploadCount(PostYpInfosActivity ctx, int count) {
        ctx.uploadingCount = count;
        return count;
    }

    public static boolean setPicUploading(PostYpInfosActivity ctx, boolean flag) {
        ctx.picUploading = flag;
        return flag;
    }

    public static LinearLayout getBottomLayout(PostYpInfosActivity ctx) {
        return ctx.bottomLayout;
    }

    /**
     * Used by the discard dialog's confirm button.
     */
    public static void finishFromDialog(PostYpInfosActivity top) {
        top.leavePage();
    }

    public static LinearLayout getScrollPublishLayout(PostYpInfosActivity ctx) {
        return ctx.scrollPublishLayout;
    }

    /**
     * True once onDestroy has begun; callbacks check it before touching views.
     */
    public static boolean isDestroyedFlag(PostYpInfosActivity ctx) {
        return ctx.destroyed;
    }

    /**
     * Login success leads here, which fetches the profile.
     */
    public static void doLogin(PostYpInfosActivity ctx) {
        ctx.fetchProfile();
    }

    public static PrefsStore getPrefs(PostYpInfosActivity ctx) {
        return ctx.prefs;
    }

    public static EditText getNicknameEdit(PostYpInfosActivity ctx) {
        return ctx.nameEdit;
    }

    public static EditText getEmailEdit(PostYpInfosActivity ctx) {
        return ctx.emailEdit;
    }

    public static EditText getTelEdit(PostYpInfosActivity ctx) {
        return ctx.telEdit;
    }

    public static EditText getMobileEdit(PostYpInfosActivity ctx) {
        return ctx.mobileEdit;
    }
}

/*
 * Second step of posting or editing a listing: it shows an intro text box and one editable row per
 * picture, then submits the whole PublishInfo to the server. onCreate reads the PublishInfo and
 * picture list from the intent, binds views, attaches listeners and fills the form, in that order,
 * because initContent needs both the extras and the views. Row listeners write order codes,
 * captions and the cover choice straight into the shared picItemList records. onClick folds the
 * intro and pictures into publishBean and calls submitInfo, and ApiCallback routes the reply to a
 * detail page, the pay screen, a tip popup or login.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import app.config2.ApiConstants;
import app.dialog.ImageDialog;
import app.dialog.PayTipsDialog;
import model.ActivityHelper;
import app.model.SerialRecord;
import app.model.PublishInfo;
import app.popup.PostTipsPopup;
import util.AppUtils;
import app.util.BitmapUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import app.listener.ImageLoadListener;
import callback.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostYpPicIntroActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Position in picItemList of the record currently marked as cover; it starts at 0 and is moved
     * by the cover checkbox listener.
     */
    public int selectedIndex;

    public TextView introSizeTip;

    public TextView picTitleView;
    /**
     * Cover checkbox of the row currently chosen as cover; it stays null until a row box is
     * checked, which addPicItemViews forces at its end.
     */
    public CheckBox coverCheckBox;
    public LinearLayout picListLayout;
    public TextView publishButton;
    public EditText introEdit;

    public RelativeLayout btnLeft;
    public RelativeLayout btnRight;
    public TextView titleView;
    public String headTitle = "";

    /**
     * True from the moment a request is sent until a callback clears it; onClick ignores every
     * click while it is set.
     */
    public boolean submitting = false;

    public PrefsStore userStore;

    public PublishInfo publishBean;
    public ArrayList<SerialRecord> picItemList;


    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions imageOptions;
    public ImageLoadingListener loadingListener = new ImageLoadListener();

    /**
     * Last value passed to submitInfo, reused when an automatic re-login resends the request.
     */
    public boolean submitFlag = false;
    /**
     * Login state captured once in onCreate: true when both uid and loginautokey are non-empty.
     */
    public boolean loggedIn = false;

    /**
     * Full success reply kept for startPayActivity when the server returns pay options.
     */
    public JSONObject payInfo;
    public String adId;
    public String category;
    public String password = null;
    /**
     * When true and the post is new, addPicItemViews numbers the pictures from 1 and marks the
     * first as cover; a row tap clears it.
     */
    public boolean autoNumbering = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation from saved state it returns right after super.onCreate, so no layout,
        // extras or listeners are set up.
        if (savedInstanceState != null) {
            return;
        }
        setContentView(R.layout.act_post_edit_pic);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        initImmersionBar(activityHelper);

        MyApplication.getInstance().addActivity(this);

        userStore = new PrefsStore(this);
        loggedIn = !userStore.getString("uid").equals("") &&
                !userStore.getString("loginautokey").equals("");

        // Thumbnails are cached on disk only, subsampled by powers of two and decoded as RGB_565;
        // one loading drawable stands in for loading, empty URI and failure.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading)
                .showImageForEmptyUri(R.drawable.pic_loading)
                .showImageOnFail(R.drawable.pic_loading)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // 提取参数
        readIntentExtras();
        // bindViews shows headTitle, so extras must be read first, and initContent fills views, so
        // they must be bound before it.
        bindViews();
        setupListeners();
        initContent();

    }

    /**
     * 读取传递进来的参数
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        publishBean = (PublishInfo) intent.getSerializableExtra("publishBean");
        picItemList = (ArrayList<SerialRecord>) intent.getSerializableExtra("picItemList");
        category = intent.getStringExtra("category");

        // A blank or missing head_title falls back to a default title, which is also forwarded to
        // the pay screen.
        headTitle = intent.getStringExtra("head_title");
        if (AppUtils.isBlank(headTitle)) {
            headTitle = "提示";
        }

    }

    /**
     * 绑定view组件
     */
    public void bindViews() {
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        btnRight = (RelativeLayout) findViewById(R.id.btn_right);
        // INVISIBLE hides the right header button but keeps its space in the layout.
        btnRight.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(headTitle);

        picListLayout = (LinearLayout) findViewById(R.id.edit_pic_list);
        picTitleView = (TextView) findViewById(R.id.edit_img_title);
        introEdit = (EditText) findViewById(R.id.ad_intro);
        publishButton = (TextView) findViewById(R.id.publish_edited);
        introSizeTip = (TextView) findViewById(R.id.intro_size_tip);
    }

    /**
     * 组件的事件监听
     */
    public void setupListeners() {

        publishButton.setOnClickListener(this);

        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps input at 150 characters: pasting 160 shows a toast and deletes characters
                // 150 to 159; the delete re-enters afterTextChanged with length 150, and that pass
                // updates the counter.
                if (s.length() > 150) {
                    showToast("您输入的字数已超过150");
                    s.delete(150, s.length());
                } else {
                    introSizeTip.setText("最多150文字，当前" + s.length() + "文字");
                }
            }
        });

        introEdit.setOnTouchListener(new View.OnTouchListener() {
            // Kept across the gesture, since ACTION_MOVE events compare against the count taken on
            // press.
            int lineCount;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:  //按下时记录当前行数
                        lineCount = ((EditText) view).getLineCount();
                        break;
                    case MotionEvent.ACTION_MOVE:  //内容超过7行时，阻止外层布局拦截滑动
                        if (lineCount > 7) {
                            // The request goes to the grandparent, not the direct parent;
                            // returning false below leaves normal EditText touch handling in
                            // place.
                            view.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 展示表单数据
     */
    public void initContent() {
        // For an edit the server's intro is shown unless it is "" or "null"; for a new post the
        // content is cut to its first 150 characters and copied into both the box and the intro,
        // so 200 characters give a 150-character intro.
        if (publishBean.isRemoteDate()) {
            //如果是修改，则不使用自动生成的简介
            publishBean.setContent("");

            String contentHtml = publishBean.getIntro();
            if (!contentHtml.equals("") && !contentHtml.equals("null")) {
                introEdit.setText(contentHtml);
            }
            introSizeTip.setText("最多150文字，当前" + introEdit.getText().length() + "文字");
        } else {
            String contentHtml = publishBean.getContent();
            if (contentHtml.length() >= 150) {
                contentHtml = publishBean.getContent().substring(0, 150);
                introEdit.setText(contentHtml);
            } else {
                introEdit.setText(contentHtml);
            }
            introSizeTip.setText("最多150文字，当前" + contentHtml.length() + "文字");
            publishBean.setIntro(contentHtml);
        }

        // An empty picture list hides the picture heading and adds no rows.
        if (picItemList.size() == 0) {
            picTitleView.setVisibility(View.GONE);
        } else {
            addPicItemViews(picItemList);
        }

    }

    /**
     * Inflates one row per record and wires listeners by captured position, so each edit writes
     * into list.get(position). Code and cover state are set after the listeners are attached, so
     * setting them already runs the listeners: a pre-checked row updates coverCheckBox and
     * selectedIndex during the loop.
     */
    public void addPicItemViews(final ArrayList<SerialRecord> list) {

        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            View picItemView = View.inflate(this, R.layout.list_edit_pic_item, null);
            ImageView imageView = (ImageView) picItemView.findViewById(R.id.set_img);
            EditText orderEdit = (EditText) picItemView.findViewById(R.id.order_edit);
            final CheckBox coverCheck = (CheckBox) picItemView.findViewById(R.id.set_cover);
            LinearLayout layoutCheckBox = (LinearLayout) picItemView.findViewById(R.id.set_cover_layout);

            // Tapping the row area unchecks the previous cover box and checks this one; the change
            // listener below then moves the selected flag.
            layoutCheckBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PostYpPicIntroActivity.this.coverCheckBox.setChecked(false);
                    coverCheck.setChecked(true);
                    autoNumbering = false;
                }
            });

            coverCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the check event acts: the record at selectedIndex is unflagged, this
                    // record is flagged and becomes the new selectedIndex.
                    if (isChecked) {
                        list.get(selectedIndex).setSelected(false);
                        list.get(position).setSelected(true);
                        coverCheckBox = (CheckBox) buttonView;
                        selectedIndex = position;
                    }
                }
            });
            EditText descEdit = (EditText) picItemView.findViewById(R.id.desc_edit);

            // Order code and caption are stored trimmed on every text change.
            orderEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    list.get(position).setCode(s.toString().trim());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            descEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    list.get(position).setContent(s.toString().trim());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            SerialRecord picItem = list.get(i);
            // New posts are renumbered from 1 with the first picture as cover, so three pictures
            // get codes "1", "2" and "3" and only the first is selected; edits keep the server's
            // codes and flags.
            if (autoNumbering && !publishBean.isRemoteDate()) {
                picItem.setCode("" + (i + 1));
                if (i == 0) {
                    picItem.setSelected(true);
                } else {
                    picItem.setSelected(false);
                }
            }
            orderEdit.setText(picItem.getCode());
            coverCheck.setChecked(picItem.isSelected());

            String imgPath = picItem.getAvatar();
            File file = null;
            if (imgPath != null)
                file = new File(imgPath);
            Bitmap imgBitmap = null;
            // A local file is decoded scaled to the screen size; without one, the picture is loaded
            // from userAvatarUrl plus getRemark().
            if (file != null && file.exists()) {
                imgBitmap = BitmapUtils.decodeScaledFromFile(imgPath, PostYpPicIntroActivity.this);
            }
            if (imgBitmap == null) {
                imageLoader.displayImage(ApiConstants.userAvatarUrl + picItem.getRemark(), imageView, imageOptions, loadingListener);

            } else {
                imageView.setImageBitmap(imgBitmap);
            }
            // The preview gets the local path plus a URL built from getRecordId, while the
            // thumbnail fallback above uses getRemark.
            imageView.setOnClickListener(
                    new ImagePreviewClickListener(picItem.getAvatar(), ApiConstants.userAvatarUrl + picItem.getRecordId())
            );

            // A null caption leaves the caption field empty.
            if (picItem.getContent() != null) {
                descEdit.setText(picItem.getContent());
            }

            picListLayout.addView(picItemView);
        }

        // If no row was checked during the loop, the first row is checked, and its listener makes
        // record 0 the cover. initContent calls this only for a non-empty list.
        if (coverCheckBox == null) {
            ((CheckBox) picListLayout.getChildAt(0).findViewById(R.id.set_cover)).setChecked(true);
        }

    }


    /**
     * Opens a full-size preview: the dialog is shown first, then the local file is decoded; if
     * that gives no bitmap, the dialog loads the remote URL itself.
     */
    public class ImagePreviewClickListener implements View.OnClickListener {
        public String localPath;
        public String fullImageUrl;

        public ImagePreviewClickListener(String localPath, String fullImageUrl) {
            this.fullImageUrl = fullImageUrl;
            this.localPath = localPath;
        }

        @Override
        public void onClick(View view) {
            ImageDialog dialog = new ImageDialog(PostYpPicIntroActivity.this, R.style.dialog_show_img);
            dialog.show();
            Bitmap bmp = BitmapUtils.decodeScaledFromFile(localPath, PostYpPicIntroActivity.this);
            if (bmp == null) {
                dialog.loadImage(fullImageUrl);
            } else {
                dialog.setImage(bmp);
                dialog.setImageVisibility(View.VISIBLE);
            }
        }
    }

    public void onClick(View v) {
        // While a request is pending every click, including back, is ignored.
        if (submitting) return;

        int id = v.getId();
        if (id == R.id.btn_left) {
            finish();

        } else {
            // Sends the user to login when they were logged in at onCreate but the stored keys
            // have since been cleared.
            if (loggedIn) {
                if (userStore.getString("uid").equals("") ||
                        userStore.getString("loginautokey").equals("")) {
                    Intent intent = new Intent(this, LoginAct.class);
                    startActivity(intent);
                    return;
                }
            }

            // If isLoggedIn() returns false, a no-network tip is shown and nothing is sent.
            if (!isLoggedIn()) {
                showNoNetworkTip();
                return;
            }

            String adIntro = introEdit.getText().toString().trim();
            publishBean.setIntro(adIntro);

            // Pictures are joined in list order from each record's toStorageString, and the last
            // three characters of the joined string are cut off before it is stored as pics. With
            // no pictures, pics is left as it was.
            String pic = "";
            for (int i1 = 0; i1 < picItemList.size(); i1++) {
                pic += picItemList.get(i1).toStorageString();
            }
            if (!pic.equals("")) {
                pic = pic.substring(0, pic.length() - 3);
                publishBean.setPics(pic);
            }

            // The click path always passes false, so submitinfo is sent as 0.
            submitInfo(false);
        }
    }

    /**
     * Builds the request from publishBean.toMap() plus session, mode and action fields, shows a
     * non-cancelable loading dialog and posts with timeout argument 40000. sessionid is added only
     * when uid, loginautokey and userSessionID are all non-empty.
     */
    public void submitInfo(boolean submitFlag) {
        this.submitFlag = submitFlag;
        HashMap<String, String> params = publishBean.toMap();
        if (!(userStore.getString("uid").equals("") || userStore.getString("loginautokey").equals("")) &&
                !userStore.getString("userSessionID").equals("")) {
            params.put("sessionid", userStore.getString("userSessionID"));
        }

        if (submitFlag) {
            params.put("submitinfo", "1");
        } else {
            params.put("submitinfo", "0");
        }
        // Edits send editKey and infoid to the saveEdit action; new posts go to saveAdd.
        if (publishBean.isRemoteDate()) {
            params.put("editKey", publishBean.getEditKey());
            params.put("infoid", publishBean.getAdId()); //获取选中记录的ID
            params.put("controlAction", "infos/saveEdit5.6");
            setLoadingMessage("修改中...");
        } else {
            // A non-blank post-limit message stops a new post before the loading dialog opens and
            // before submitting is set, so the user can click again.
            String noticeText = AppUtils.getPostLimitMessage(this);
            if (AppUtils.isNotBlank(noticeText)) {
                showToast(noticeText);
                return;
            }

            params.put("controlAction", "infos/saveAdd5.6");
            setLoadingMessage("发布中...");
        }
        setLoadingCancelable(false);
        showLoadingDialog();

        // Set just before the request, so only the callbacks clear it.
        submitting = true;
        HttpHelper.postDefault(this, params, 40000, new ApiCallback());
    }

    /**
     * Receives the reply to submitInfo; each handler dismisses the loading dialog first.
     */
    public class ApiCallback implements ResultCallback {

        @Override
        public void handleOkResult(JSONObject result) {
            dismissLoading();
            try {
                // A non-blank tipstr is shown as a popup under the title and ends handling. It is
                // the only success branch that clears submitting; the others leave it set while
                // the screen closes or hands off.
                String tipstr = result.optString("tipstr");
                if (AppUtils.isNotBlank(tipstr)) {
                    new PostTipsPopup(PostYpPicIntroActivity.this, tipstr).toggle(titleView);
                    submitting = false;
                    return;
                }

                // Only new posts are counted by recordPostAttempt.
                if (!publishBean.isRemoteDate()) {
                    AppUtils.recordPostAttempt(PostYpPicIntroActivity.this);
                }

                // Without an adTag the password comes from the reply's pwd. pwd, infoid,
                // pay_option and isshow are read with throwing getters, so a missing key jumps to
                // the catch and nothing further runs.
                if (publishBean.getAdTag() == null) {
                    PostYpPicIntroActivity.this.password = result.getString("pwd");
                } else {
                    PostYpPicIntroActivity.this.password = publishBean.getAdTag();
                }
                PostYpPicIntroActivity.this.adId = result.getString("infoid");
                String payStr = result.getString("pay_option");
                int isshow = result.getInt("isshow");

                // 缓存数据
                AppUtils.createInfoCache(PostYpPicIntroActivity.this, PostYpPicIntroActivity.this.adId);

                // An edit with isshow 0 and priority "1" closes the posting screens and any open
                // detail page, then opens a fresh detail page for adId.
                if (publishBean.isRemoteDate() && isshow == 0
                        && publishBean.getPriority().equals("1")) {

                    PostYpPicIntroActivity.this.app.finishActivitiesOfClass(PostYpInfosActivity.class);
                    PostYpPicIntroActivity.this.finish();
                    if (AdDetailAct.current != null) {
                        AdDetailAct.current.finish();
                    }
                    Intent intent = new Intent(PostYpPicIntroActivity.this, AdDetailAct.class);
                    intent.putExtra("adId", adId);
                    PostYpPicIntroActivity.this.startActivity(intent);
                } else if (AppUtils.isNotBlank(payStr) && !payStr.equals("null")) {

                    // A pay_option that is neither blank nor "null" keeps the whole reply for
                    // startPayActivity; a non-blank pay2019ncov string shows a PayTipsDialog
                    // instead of opening the pay screen.
                    payInfo = result;

                    String pay2019ncovStr = result.optString("pay2019ncov");
                    if (AppUtils.isNotBlank(pay2019ncovStr)) {
                        new PayTipsDialog(PostYpPicIntroActivity.this, pay2019ncovStr);
                    } else {

                        startPayActivity();
                    }


                } else {
                    // Otherwise the post is complete and all three posting screen classes are
                    // closed, this one included.
                    PostYpPicIntroActivity.this.app.finishActivitiesOfClass(PostYpInfosActivity.class);
                    PostYpPicIntroActivity.this.app.finishActivitiesOfClass(PostPerInfosActivity.class);
                    PostYpPicIntroActivity.this.app.finishActivitiesOfClass(PostYpPicIntroActivity.class);
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; the loading dialog is already gone and
                // submitting stays set.
                e.printStackTrace();
            }
        }

        @Override
        public void handleTimeOut() {
            submitting = false;
            dismissLoading();
            PostYpPicIntroActivity.this.showToast("发布超时，请稍后再试");
        }

        @Override
        public void handleErrorStr(String errorStr) {
            submitting = false;
            dismissLoading();
            // forceRelogin wipes the stored login keys, user name and session id and opens the
            // login screen.
            if (errorStr.equals("forceRelogin")) {
                userStore.putString("loginautokey", "");
                userStore.putString("uid", "");
                userStore.putString("user_name", "");
                userStore.putString("userSessionID", "");
                Intent intent = new Intent(PostYpPicIntroActivity.this, LoginAct.class);
                startActivity(intent);

            } else if (errorStr.equals("forceloginauto")) {
                // 自动重新登录
                submitting = true;
                // submitting is set again so clicks stay blocked while auto-login runs, and the
                // old session id is cleared so it is not resent.
                userStore.putString("userSessionID", "");
                AppUtils.autoLogin(PostYpPicIntroActivity.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        submitting = false;
                        // what 2 means login succeeded, and the request is resent with the saved
                        // submitFlag; 0 and 3 show the message's errorStr, and 1 shows a timeout
                        // toast.
                        switch (msg.what) {
                            case 0:
                                PostYpPicIntroActivity.this.showToast(msg.getData().getString("errorStr"));
                                break;
                            case 1:
                                PostYpPicIntroActivity.this.showToast("请求超时，请检查网络后重试");
                                break;
                            case 2:
                                PostYpPicIntroActivity.this.submitInfo(submitFlag);
                                break;
                            case 3:
                                PostYpPicIntroActivity.this.showToast(msg.getData().getString("errorStr"));
                                break;
                        }
                    }
                });

            } else {
                PostYpPicIntroActivity.this.showToast(errorStr);
                System.out.println("errorStr = " + errorStr);
            }
        }

        @Override
        public void handleUnknowResult(String result) {
            submitting = false;
            dismissLoading();
            PostYpPicIntroActivity.this.showToast("unknowResult--" + result);
        }

    }

    /**
     * Turns the kept pay_option array into a Bundle for PostNeedPayActivity. The last element
     * supplies only recommendStr; each earlier one gives a five-string array of price, month, url,
     * payprice and serviceprice under payOption plus its index, so three elements give payOption0,
     * payOption1 and recommendStr. With a null payInfo it does nothing, and on a parse error it
     * logs and opens no screen.
     */
    public void startPayActivity() {
        if (payInfo != null) {
            try {
                JSONArray payItemArray = payInfo.getJSONArray("pay_option");
                Bundle payOptions = new Bundle();
                for (int i = 0; i < payItemArray.length(); i++) {
                    if (i + 1 == payItemArray.length()) {
                        payOptions.putString("recommendStr", payItemArray.getJSONObject(i).getString("str"));
                    } else {
                        String[] optStrings = new String[5];
                        JSONObject joItem = payItemArray.getJSONObject(i);
                        optStrings[0] = joItem.getString("price");
                        optStrings[1] = joItem.getString("month");
                        optStrings[2] = joItem.getString("url");
                        optStrings[3] = joItem.getString("payprice");
                        optStrings[4] = joItem.getString("serviceprice");
                        payOptions.putStringArray("payOption" + i, optStrings);
                    }
                }
                Intent intent = new Intent(PostYpPicIntroActivity.this, PostNeedPayActivity.class);
                intent.putExtra("title", publishBean.getTitle());
                intent.putExtra("category", category);
                intent.putExtra("adId", adId);
                intent.putExtra("password", password);
                intent.putExtra("payBundle", payOptions);
                intent.putExtra("head_title", headTitle);
                // The pay screen gets isEdit for edits and isAdd for new posts, never both.
                if (publishBean.isRemoteDate()) {
                    intent.putExtra("isEdit", true);
                } else {
                    intent.putExtra("isAdd", true);
                }
                PostYpPicIntroActivity.this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // Removes this class from the application's activity list before finishing; the reversed
        // slide mirrors the animation set in onCreate.
        MyApplication.getInstance().removeActivity(PostYpPicIntroActivity.class);
        super.finish();
        // 添加Activity切换效果
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are reported to the Umeng analytics agent.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}

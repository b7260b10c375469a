/*
 * Runs the screen where a user writes or edits a shop review: an overall star rating, up to three
 * sub-ratings depending on the shop category, free text, a price, recommended-dish tags and
 * pictures. onCreate reads the intent, builds the views, binds any existing review from the passed
 * ProfileRecord and fetches suggested tags. Star clicks and text changes go through
 * setOverallRating, setStarRating and updateSubmitButton, which keep the score strings and the
 * submit button's look in step. Pictures go through uploadPic one at a time, and UploadCallback
 * starts the next waiting item; picList keeps a null entry at its end. On submit the form is
 * validated and packed into the ProfileRecord, then either handed to a picture-description screen
 * when pictures exist or posted directly by submitReview.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.config.MyApplication;
import com.henley.shadowlayout.ShadowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solreTor.ImageGridActivity;
import com.umeng.analytics.MobclickAgent;
import com.view.FlowLayoutViewCenter_New;
import com.view.MyGridView;
import com.view.ResizeRelativeLayout;

import app.adapter.PicGridAdapter;
import restore.ActivityRestoreHelper;
import app.listener.ImageLoadListener;
import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.FilterOptions2;
import app.dialog.CancelOrNotDialog;
import app.dialog.ConfirmDialog;
import model.ActivityHelper;
import app.model.SerialRecord;
import app.model.ProfileRecord;
import app.model.StatusHolder;
import callback.ResultCallback;
import picker.PicSelection;
import app.popup.UploadPicDialog;
import app.shop.CenteredImageSpan2;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PicUploader;
import app.util.PicturePicker;
import app.util.PrefsStore;
import app.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostPingjia extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the latest instance; onCreate and onResume both reassign it.
     */
    public static PostPingjia instance = null;
    /**
     * Values for the scoreType argument of setStarRating; the switch there uses the literals 0, 1
     * and 2 that these constants hold.
     */
    public static final int SCORE_TYPE_TASTE = 0;
    public static final int SCORE_TYPE_ENV = 1;
    public static final int SCORE_TYPE_SERVICE = 2;
    /**
     * Values placed in Message.arg1 by the resize listener in initViews; ScrollHandler scrolls for
     * any value other than KEYBOARD_HIDDEN.
     */
    public static final int KEYBOARD_HIDDEN = 1;
    public static final int KEYBOARD_SHOWN = 2;
    /**
     * Message.what used for resize messages sent to scrollHandler.
     */
    public static final int MSG_RESIZE = 1;
    public TextView submitButton;
    /**
     * refreshPicCount recomputes this as the number of picList entries in state "2", and any
     * nonzero value makes canExit ask for confirmation.
     */
    public int uploadingCount;//已上传完成的图片数量
    public UploadPicDialog dialog;//图片上传进度Dialog
    /**
     * Comes from the intent's picList extra. onResume keeps its last entry null, and new pictures
     * are inserted just before that null.
     */
    public ArrayList<SerialRecord> picList;//存放本地图片数据的集合
    public PicGridAdapter picAdapter;//图片表格适配器
    public RelativeLayout leftButton;
    public LinearLayout tipsLayout, rightButton;
    public TextView titleText, rightText, envLabel, tasteLabel, serviceLabel, envScoreText, tasteScoreText,
            serviceScoreText, overallScoreText, recommendTipsText, recommendDesc,
            recommendTipLine1, recommendTipLine2, recommendTipLine3;
    public MyGridView pushPicGridView;
    /**
     * Label for the first sub-rating row and its validation toast; readIntentExtras sets it for
     * category codes 1 to 5, and other categories keep this default.
     */
    public String itemLabel = "口味";//第一个评分项的名称
    public EditText commentEdit, priceEdit;
    public RelativeLayout recommendLayout;
    public LinearLayout overallStarLayout, specialStarsLayout, tasteRow, envRow, serviceRow;
    public PicUploader uploader;
    public PicturePicker picturePicker;
    /**
     * Star drawables indexed by rating 0 to 4. setStarRating paints every filled star of a row
     * with the icon for the chosen level, not a different icon per star.
     */
    public int[] scoreIcons = {R.drawable.score_icon_1_new, R.drawable.score_icon_2_new, R.drawable.score_icon_3_new,
            R.drawable.score_icon_4_new, R.drawable.score_icon_5_new};  //星级等级对应的图标id数组
    public ImageView[] overallStars, tasteStars, envStars, serviceStars;
    /**
     * Clickable containers around each star. bindListeners attaches the click handlers to these,
     * while the ImageView arrays above only change appearance.
     */
    public LinearLayout[] overallStarViews, tasteStarViews, envStarViews, serviceStarViews;
    public PrefsStore prefs;//键值对存储工具
    public boolean destroyed = false;// onDestroy之后为true
    public boolean editCancelled = false;// 标记：是否取消了上传
    public String pendingRecommendTag = "";// 取消上传时记录的图片路径，用于重新上传
    public boolean submitting = false;//标记：是否正在提交点评信息
    public boolean navigating = false;//标记：是否正在跳转Activity
    public boolean restored = false;
    public int picUploadTotal = 0; // 用户选中的待上传图片的总数
    public String shopSid, productType, shopName;
    public String lastPhotoPath, lastPicPath = "";// 最近上传图片的原路径，最近拍照的路径
    public ScrollHandler scrollHandler = new ScrollHandler();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
    public SerialRecord currentPic = null;//当前上传的图片
    public boolean reuploading = false;//标记：是否为拍照上传的单张图片
    public ScrollView scrollView;
    /**
     * Widest tag row in pixels: window width minus 24dp. computeMaxTextWidth sets it once, before
     * any tag is rendered.
     */
    public int maxTextWidth;
    public String lastUploadPath = "";//最后上传的压缩图片路径
    /**
     * Incremented on every uploadPic and uploadNewPic call, even one that fails, so two
     * compressions within the same second still get distinct file names.
     */
    public int picCounter = 0;//图片文件名计数
    public ArrayList<String> pendingPaths = new ArrayList<String>();// 取消上传的图片路径
    /**
     * Score strings are "-1" until bindPublishData runs, then "0" for unrated or "1" to "5".
     * canExit and validateComment test for "0". selectedTagIds holds the serialised tag string
     * that is sent as cookbook.
     */
    public String overallScore = "-1", tasteScore = "-1", envScore = "-1", serviceScore = "-1", commentText = "",
        selectedTagNames = "", selectedTagIds = "", priceText = "";
    public ShadowLayout shadowLayout;
    public FlowLayoutViewCenter_New recommendFlow;
    /**
     * Each StatusHolder here stores the tag id in title, its name in summary, "1" or "0" for
     * selected in detail and the lid in status; renderTags, checkTagLimit and the submit code all
     * read those fields.
     */
    public List<StatusHolder> tagList = new ArrayList<>();// 此次页面编辑动作 所操作的tag数据
    public List<StatusHolder> originalTags = new ArrayList<>();// 原始的tag数据
    /**
     * Carries the form into and out of the screen. email, phone, address and city hold the overall
     * score and the three sub scores; country holds the text, zipCode the tag string and website
     * the price. verified marks an existing review, whose id is in avatarUrl.
     */
    public ProfileRecord publishBean; //发布点评参数Bean
    public LinearLayout jinbiHelpLayout;
    /**
     * Set by bindPublishData to the number of tags parsed from an existing review.
     */
    public int existingPicCount = 0;
    /**
     * Both default to empty strings, and readIntentExtras turns blank extras back into empty
     * strings, so submitReview never puts null into its request map.
     */
    public String orderNo = "", shopId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity returns here, before any layout, listener or receiver is set up.
        if (savedInstanceState != null) {
            return;
        }
        // Closes any other live instance of this screen so that only one editor exists.
        MyApplication.getInstance().finishActivitiesOfClass(PostPingjia.class);
        // 清除本地图片文件夹中的所有图片
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Deletes every file in the post-image folder, then the media-store rows whose path
            // starts with that folder, so leftover compressed pictures also leave the gallery. A
            // failing media-store delete is ignored.
            File file = new File(AppConstants.POST_IMAGE_DIR);
            if (file.exists()) {
                File[] files = file.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    files[i].delete();
                }
                try {
                    ContentResolver resolver = getContentResolver();
                    String where = MediaStore.Images.Media.DATA + " LIKE '"
                            + AppConstants.POST_IMAGE_DIR + "%'";
                    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, null);
                } catch (Exception e) {

                }

            }
        }
        if (savedInstanceState != null) {
            ActivityRestoreHelper.restore(this);
            return;
        }
        setContentView(R.layout.act_post_pingjia);
        // Slides in from the right; finish plays the mirror animation.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper helper = new ActivityHelper();
        helper.attach(this);
        initImmersionBar(helper);

        // Registers with the application's activity list; finish removes it again.
        MyApplication.getInstance().addActivity(this);
        prefs = new PrefsStore(this);
        submitting = false;
        instance = this;
        restored = false;
        // Shared picker settings read by ImageGridActivity: up to 9 pictures per pick and 9 in
        // total.
        ImageGridActivity.clearOnConfirm = false;
        ImageGridActivity.maxSinglePick = 9;
        ImageGridActivity.maxTotalPick = 9;
        navigating = false;

        // Loader options for picture thumbnails: disk cache only, EXIF orientation honoured, and
        // RGB_565, which uses two bytes per pixel instead of the four of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading_nopic_detail)
                .showImageForEmptyUri(R.drawable.pic_loading_nopic_detail)
                .showImageOnFail(R.drawable.pic_loading_nopic_detail)
                .cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The order matters. The tag width must exist before renderTags runs. readIntentExtras
        // supplies the productType and picList that initViews uses. The views must exist before
        // updateSubmitButton, bindListeners and bindPublishData touch them.
        computeMaxTextWidth();
        readIntentExtras();
        initViews();
        updateSubmitButton();// 根据是否填写了评价，设置提交按钮的透明度

        bindListeners();
        bindPublishData();

        //监听删除评价图片的广播
        IntentFilter f = new IntentFilter();
        // imgDeletedReceiver handles broadcasts with this action only when their activity extra
        // matches this class; onDestroy unregisters the receiver.
        f.addAction("ImgDeleted");
        this.registerReceiver(imgDeletedReceiver, f);

        // Fetched last, so rendering can use maxTextWidth, and any tags already bound from an
        // existing review are kept out of duplication by containsTag.
        loadRecommendCookbook();
    }

    //图片被删除后会收到此广播
    public BroadcastReceiver imgDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cName = PostPingjia.this.getClass().getName();
            // Handles only a broadcast whose activity extra equals this class name, so deletions
            // from other screens using the same action are ignored. It then recounts uploaded
            // pictures and clears both upload flags so that a following upload can start.
            if (intent.getStringExtra("activity").equals(cName)) {
                refreshPicCount(-1);
                // 重置上传状态
                PicUploader.uploading = false;
                uploader.ready = true;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (savedState != null) {
            return;
        }
        // Pairs with registerReceiver in onCreate. Setting destroyed then makes pending callbacks,
        // handlers and delayed runnables return without touching the views.
        if (imgDeletedReceiver != null) {
            unregisterReceiver(imgDeletedReceiver);
        }
        destroyed = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 上传对话框显示时，按返回键视为取消上传
            if (dialog.isShowing()) {
                // Treats back like the dialog's cancel button: it remembers the source and
                // compressed paths for a later resume, marks the edit cancelled and keeps the
                // activity open.
                pendingRecommendTag = lastPhotoPath;
                pendingPaths.add(lastUploadPath);
                editCancelled = true;
                dialog.setCancelTipsVisible(true);
                return false;
            }
            // 暂停上传
            PicUploader.uploading = false;
            uploader.ready = true;
            // When canExit returns false it has already opened a dialog, and that dialog can still
            // finish the screen.
            if (canExit()) {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Removes this screen from the application's activity list before finishing, then plays
        // the reverse of the opening slide.
        MyApplication.getInstance().removeActivity(PostPingjia.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (savedState != null) {
            return;
        }
        instance = this;
        // Makes sure the last entry of picList is null. It adds one when the list is empty or ends
        // in a real picture, so [a, b] becomes [a, b, null] while [a, null] is left as it is.
        if (picList.size() == 0
                || (picList.get(picList.size() - 1) != null)) {
            if (picList.size() == 0) {
                picList.add(0, null);
            } else {
                picList.add(picList.size(), null);
            }
        }
        // Recounts uploaded pictures and refreshes the reward tip so that they match picList
        // whenever the screen comes back to the front.
        refreshPicCount(picList.size());

        navigating = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 测试用的标签数据
     */
    public final void loadTestTags() {
        // Replaces whatever tagList held with six fixed entries. Each entry has id "0", detail "1"
        // (selected) and status "0".
        tagList.clear();
        String[] names = {"\u6d4b\u8bd5", "\u6d4b\u8bd5\u6d4b\u8bd5",
                "\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5",
                "\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5",
                "\u6d4b\u8bd5", "\u6d4b\u8bd5"};
        for (int i = 0; i < 6; i++) {
            String name = names[i];
            StatusHolder bean = new StatusHolder();
            bean.setTitle("0");
            bean.setSummary(name);
            bean.setDetail("1");
            bean.setStatus("0");
            bean.setActive(false);
            tagList.add(bean);
        }
    }

    /**
     * Decides whether back or the left button may close the screen without asking. A passed review
     * with a blank or "0" score always goes to confirmDiscard. Otherwise closing is allowed only
     * when all four scores are "0", the text, tags and price are empty and no picture has finished
     * uploading. In every other case confirmCancelPublish opens and false is returned.
     */
    public final boolean canExit() {
        if (publishBean != null) {
            if (AppUtils.isBlank(publishBean.getScore())
                    || publishBean.getScore().equals("0")) { //取不到远程数据
                confirmDiscard();
                return false;
            }
        }
        boolean result = false;
        // Reads the current field contents, because priceText is otherwise only refreshed on
        // submit.
        commentText = commentEdit.getText().toString().trim();
        priceText = priceEdit.getText().toString().trim();

        if (overallScore.equals("0") && tasteScore.equals("0")
                && envScore.equals("0") && serviceScore.equals("0")
                && AppUtils.isBlank(commentText)
                && AppUtils.isBlank(selectedTagNames)
                && AppUtils.isBlank(priceText)) {
            result = true;
        }
        if (uploadingCount > 0) {
            result = false;
        }

        if (result == false) {
            confirmCancelPublish();
        }
        return result;
    }

    /**
     * 确认弹窗，用户放弃此次编辑
     */
    public final void confirmDiscard() {
        // Dialog for a passed review whose score is blank or "0". Confirming finishes the screen;
        // the other button only dismisses the dialog.
        final CancelOrNotDialog discardDialog = new CancelOrNotDialog(this);
        discardDialog.setMessageText("放弃编辑");
        SpannableString string = new SpannableString("发布点评有机会赢10金币，确定放弃此次编辑？");
        // Colours characters 8 to 11 of the message in orange; these are the reward amount with
        // its unit.
        string.setSpan(new ForegroundColorSpan(0xFFFD8023), 8,
                12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        discardDialog.setDescriptionSpanned(string);
        discardDialog.setPositiveButtonText("确认").setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        discardDialog.dismiss();
                        finish();
                    }
                });
        discardDialog.setNegativeButtonText("返回").setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        discardDialog.dismiss();

                    }
                });
    }

    /**
     * 确认弹窗，已填写的数据未保存时是否取消发表
     */
    public final void confirmCancelPublish() {
        // canExit shows this whenever something has been filled in. The positive button finishes
        // the screen, and all input is discarded.
        final CancelOrNotDialog confirmDialog = new CancelOrNotDialog(this);
        confirmDialog.setMessageText("您填写了一些数据，还未保存\n是否取消发表？");
        confirmDialog.setNegativeButtonText("取消").setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.setPositiveButtonText("确定").setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * Runs on the main thread and handles the MSG_RESIZE messages sent by the resize listener in
     * initViews.
     */
    public class ScrollHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive after onDestroy, when the views must no longer be
            // scrolled.
            if (destroyed) {
                return;
            }
            // This scrolls the comment box into view only when the keyboard appears.
            if (msg.what == MSG_RESIZE && msg.arg1 != KEYBOARD_HIDDEN) {
                scrollView.scrollTo(0, (int) commentEdit.getY());
                // A second check 300 ms later repeats the scroll if the position has drifted from
                // the comment box's top. This covers layout passes that follow the resize.
                scrollView.postDelayed(new Runnable() {
                    public void run() {
                        if (scrollView.getScrollY() != commentEdit.getY()) {
                            scrollView.scrollTo(0, (int) commentEdit.getY());
                        }
                    }
                }, 300);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 用户取消了已选择的图片
     */
    public void clearUploadState() {
        // Clears the shared picker selection, the cached paths and the count, then the cancel flag
        // and the global uploading flag. The upload dialog's positive button calls this to drop
        // the picker's remaining selection.
        PicSelection.selectedPaths.clear();
        PicSelection.cachedPaths.clear();
        PicSelection.selectedCount = 0;
        editCancelled = false;
        PicUploader.uploading = false;
    }

    public void refreshPicCount(int count) {
        // Counts the picList entries whose state is "2" (uploaded) into uploadingCount, then
        // rebuilds the reward tip from the current comment text.
        uploadingCount = 0;
        for (int i = 0; i < picList.size(); i++) {
            SerialRecord item = picList.get(i);
            if (item != null && item.getState().equals("2")) {
                uploadingCount++;
            }
        }
        String comment = commentEdit.getText().toString().trim();
        updateTipText(comment);
    }

    /**
     * Builds the reward tip from two thresholds: 30 characters of text with all whitespace
     * removed, and at least one uploaded picture. For example, content "ab cd" becomes "abcd",
     * which is 4 characters, so the first line asks for 26 more; with no uploaded picture it also
     * asks for a picture. With 30 or more characters and a picture, the tip switches to the
     * wording for the larger reward.
     */
    public final void updateTipText(String content) {
        int count = 0;
        for (int i = 0; i < picList.size(); i++) {
            SerialRecord item = picList.get(i);
            if (item != null && item.getState().equals("2")) {
                count++;
            }
        }
        if (AppUtils.isNotBlank(content)) {
            // The pattern \s* matches every whitespace run, so spaces and line breaks do not count
            // toward the 30 characters.
            content = content.replaceAll("\\s*", "");
        }
        if (AppUtils.isBlank(content)) {
            String tip1 = "发布30字";
            if (count <= 0) {
                tip1 = tip1 + "+1张图";
            }
            tip1 = tip1 + "即可获得";
            recommendTipLine1.setText(tip1);
            recommendTipLine2.setText("1金币");
            recommendTipLine3.setText("");
        } else {
            int textLength = content.length();
            if (textLength < 30) {
                String tip1 = "再写" + (30 - textLength) + "字";
                if (count <= 0) {
                    tip1 += "+传1张图";
                }
                tip1 += "，即可获得";
                recommendTipLine1.setText(tip1);
                recommendTipLine2.setText("1金币");
                recommendTipLine3.setText("");
            } else if (count <= 0) {
                recommendTipLine1.setText("再加1张图，即可获得");
                recommendTipLine2.setText("1金币");
                recommendTipLine3.setText("");
            } else {
                recommendTipLine1.setText("再完善点，有机会获得");
                recommendTipLine2.setText("10金币");
                recommendTipLine3.setText("哦");
            }
        }
    }

    /**
     * 检测路径是否在取消上传的图片路径中
     */
    public boolean isPendingPath(String path) {
        // Linear search of pendingPaths. Blank entries never match, so a blank or null path is
        // never reported as pending.
        int size = pendingPaths.size();
        for (int i = 0; i < size; i++) {
            String pending = pendingPaths.get(i);
            if (AppUtils.isNotBlank(pending) && pending.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares tagId with each tag's title, which holds the tag id. The server-tag loader uses it
     * to skip tags already in tagList. An empty list gives false.
     */
    public final boolean containsTag(String tagId) {
        if (AppUtils.isListNotEmpty(tagList)) {
            int size = tagList.size();
            for (int i = 0; i < size; i++) {
                if (tagId.equals(tagList.get(i).getTitle())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检测选中的tag 是否超过了20个 若超过 给出相应提示
     */
    public boolean checkTagLimit() {
        // Counts selected tags and refuses as soon as the count reaches 20. With 20 already
        // selected, another selection is rejected with a toast; with 19 selected, the 20th is
        // allowed.
        if (AppUtils.isListNotEmpty(tagList)) {
            int count = 0;
            int size = tagList.size();
            for (int i = 0; i < size; i++) {
                StatusHolder bean = tagList.get(i);
                String detail = bean.getDetail();
                if (AppUtils.isNotBlank(detail) && detail.equals("1")) {
                    count++;
                    if (count >= 20) {
                        showToast("最多只能选择20个");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 打开相机拍照
     */
    public void openCamera() {
        // Starts the camera screen with the upload type shop_pingjia_new; no result is awaited
        // here.
        Intent intent = new Intent(this, MyCamera.class);
        intent.putExtra("type", "shop_pingjia_new");
        startActivity(intent);
    }

    /**
     * Handles one photo. It inserts a record in state "1" before the trailing null and uploads it
     * at once as a single upload, so picUploadTotal is 1. A blank path only shows a toast.
     */
    public void onPhotoTaken(String filePath) {
        picUploadTotal = 1;
        // 执行上传流程
        if (AppUtils.isNotBlank(filePath)) {
            reuploading = true;
            this.lastPhotoPath = filePath;
            this.lastPicPath = filePath;
            SerialRecord item = new SerialRecord();
            item.setNickname(filePath);
            item.setAvatar(filePath);
            item.setNote(filePath);
            item.setState("1");
            picList.add(picList.size() - 1, item);
            uploadPic(item, item.getNickname(), true);
            picAdapter.notifyDataSetChanged();
        } else {
            showToast("拍照失败");
        }
    }

    /**
     * 压缩原图和缩略图并上传
     */
    synchronized public void uploadPic(SerialRecord item, String sourcePath, boolean single) {
        // Compresses sourcePath into a new file in the picker's save folder, makes a smaller copy
        // beside it, records both paths and the large image's size on the item, and hands the item
        // to the uploader. Any failure goes through UploadCallback.onError, which removes the item
        // and starts the next waiting picture. A null source reaches onError with an empty path
        // string.
        picCounter++;
        if (sourcePath == null) {
            new UploadCallback().onError("获取图片失败", item, single, "");
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = sdf.format(new Date(System.currentTimeMillis()));
        // The name is timestamp plus counter, such as yyyyMMddHHmmss_3.jpg. replaceLastSegment
        // then turns dir/STAMP_3.jpg into dir/_STAMP_3.jpg.
        String fileName = timeStamp + "_" + picCounter + ".jpg";
        String fullPathName = PicturePicker.getSaveDir() + fileName;
        fullPathName = replaceLastSegment(fullPathName, "/_");
        if (PicturePicker.compressAndSave(sourcePath, fullPathName, 800.0f, false)) {
            File file = new File(fullPathName);
            if (file.exists()) {
                item.setAvatar(fullPathName);
                // A bounds-only decode reads the compressed image's width and height without
                // loading pixels; setLevel and setTier store them.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fullPathName, options);
                item.setLevel(options.outWidth);
                item.setTier(options.outHeight);
                // The small copy's path puts _small before the name, as in dir/_small_STAMP_3.jpg.
                // If compressing it fails, note keeps its earlier value.
                String smallPath = replaceLastSegment(fullPathName, "/_small");
                if (PicturePicker.compressAndSave(fullPathName, smallPath, 100.0f, false)) {
                    item.setNote(smallPath);
                }
                item.setCode("");
                item.setContent("");
                currentPic = item;
                lastPhotoPath = sourcePath;
                lastUploadPath = fullPathName;
                // For batch uploads the source leaves the shared selection, so the remaining count
                // can drive progress and the queue.
                if (!single) {
                    if (PicSelection.selectedPaths.size() > 0) {
                        PicSelection.selectedPaths.remove(sourcePath);
                    }
                }
                // Source and compressed paths are joined with & into one string; UploadCallback
                // splits its pathStr on & into these two parts.
                uploader.uploadFile("0", item, new UploadCallback(), single, sourcePath + "&" + fullPathName,
                        "shop_pingjia_new");
                return;
            }
        }
        new UploadCallback().onError(null, item, single, sourcePath);
    }

    /**
     * 把路径中最后一个"/"替换为newStr
     */
    public String replaceLastSegment(String fullPath, String newStr) {
        // Replaces only the last '/' with newStr, so the new text lands directly before the file
        // name. The path must contain a '/': lastIndexOf would return -1 and the replace call
        // would throw.
        StringBuffer sb = new StringBuffer();
        int pos = fullPath.lastIndexOf("/");
        sb.append(fullPath);
        sb.replace(pos, pos + 1, newStr);
        return sb.toString();
    }

    /**
     * Used by the upload dialog to resume an interrupted upload. It builds a fresh record from the
     * compressed file, shows progress in the dialog and uploads the record. Here the record is not
     * inserted into picList, and a failed compression ends without a toast.
     */
    synchronized public void uploadNewPic(String sourcePath, boolean single) {
        picCounter++;
        if (sourcePath == null) {
            showToast("获取图片失败");
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = sdf.format(new Date(System.currentTimeMillis()));
        String fileName = timeStamp + "_" + picCounter + ".jpg";
        String fullPathName = PicturePicker.getSaveDir() + fileName;
        fullPathName = replaceLastSegment(fullPathName, "/_");
        if (PicturePicker.compressAndSave(sourcePath, fullPathName, 800.0f, false)) {
            File file = new File(fullPathName);
            if (file.exists()) {
                SerialRecord item = new SerialRecord();
                item.setNickname(fullPathName);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fullPathName, options);
                item.setLevel(options.outWidth);
                item.setTier(options.outHeight);
                String smallPath = replaceLastSegment(fullPathName, "/_small");
                if (PicturePicker.compressAndSave(fullPathName, smallPath, 100.0f, false)) {
                    item.setNote(smallPath);
                }
                item.setCode("");
                item.setContent("");
                currentPic = item;
                lastPhotoPath = sourcePath;
                lastUploadPath = fullPathName;
                if (!single) {
                    if (PicSelection.selectedPaths.size() > 0) {
                        PicSelection.selectedPaths.remove(sourcePath);
                    }
                }
                // Progress counts the pictures already taken from the selection. With
                // picUploadTotal 3 and one path still selected after this source is removed, the
                // text reads 2/3; single uploads always read 1/1.
                String progress = "1/1";
                if (!single) {
                    progress = (picUploadTotal - PicSelection.selectedPaths
                            .size())
                            + "/" + picUploadTotal;
                }
                dialog.showUploading("正在上传，第" + progress + "张", titleText);
                uploader.uploadFile("0", item, new UploadCallback(), single,
                        sourcePath + "&" + fullPathName,
                        "shop_pingjia_new");

            }
        }
    }

    /**
     * Drives the upload queue. After each finished or failed upload it looks for the first picList
     * entry in state "0", marks it "1" and uploads it, so pictures go one at a time in list order.
     */
    public class UploadCallback implements PicUploader.PicUploadListener {
        @Override
        public void onSuccess2(SerialRecord item, boolean single, String pathStr) {
            if (destroyed) {
                return;
            }
            String[] paths = pathStr.split("&");
            String remoteUrl = paths[0];
            String fullPathName = "";
            if (paths.length == 2) {
                fullPathName = paths[1];
            }

            int len = picList.size();
            for (int i = 0; i < len; i++) {
                SerialRecord tmp_img = picList.get(i);
                // Items are matched by identity, not equality, so only the exact record passed to
                // the uploader is marked uploaded.
                if (tmp_img != null && tmp_img == item) {
                    item.setState("2");// 标记成已上传 upload_success

                    // 处理上传列表里的未上传图片项
                    for (int j = 0; j < picList.size(); j++) {
                        SerialRecord next = picList.get(j);
                        if (next != null && next.getState().equals("0")) {
                            next.setState("1");
                            uploadPic(next, next.getNickname(), single);
                            break;
                        }
                    }
                    // Recounts uploaded pictures so that canExit and the reward tip see the new
                    // one.
                    refreshPicCount(1);
                    picAdapter.notifyDataSetChanged();

                    break;
                }
            }

        }

        @Override
        public void onError(String error, SerialRecord item, boolean single,
                            String pathStr) {
            if (destroyed) {
                return;
            }
            // For a null source pathStr is empty, which splits into one empty part, so
            // fullPathName stays empty.
            String[] paths = pathStr.split("&");
            String remoteUrl = paths[0];
            String fullPathName = "";
            if (paths.length == 2) {
                fullPathName = paths[1];
            }

            int len = picList.size();
            for (int i = 0; i < len; i++) {
                SerialRecord tmp_img = picList.get(i);
                if (tmp_img != null && tmp_img == item) {
                    if (error == null) {
                        showToast("图片上传失败，请稍后再试");
                    } else {
                        showToast(error);
                    }
                    // The failed picture is dropped from the grid instead of being retried, and
                    // the queue moves on.
                    picList.remove(item);
                    // 处理上传列表里的未上传图片项
                    for (int j = 0; j < picList.size(); j++) {
                        SerialRecord next = picList.get(j);
                        if (next != null && next.getState().equals("0")) {
                            next.setState("1");
                            uploadPic(next, next.getNickname(), single);
                            break;
                        }
                    }
                    picAdapter.notifyDataSetChanged();
                    break;
                }
            }

        }
    }

    /**
     * 控件初始化
     */
    public void initViews() {
        // Finds and wires every view. Each star row repeats one pattern: five ImageViews to
        // recolour, five container layouts to click and a score label, all looked up inside the
        // row so that the shared ids resolve per row.
        leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);

        rightButton = (LinearLayout) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightText = (TextView) findViewById(R.id.tv_right);
        titleText = (TextView) findViewById(R.id.tv_title);
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        overallStarLayout = (LinearLayout) findViewById(R.id.ll_start_zongti);
        overallStars = new ImageView[]{
                (ImageView) overallStarLayout.findViewById(R.id.img_star1),
                (ImageView) overallStarLayout.findViewById(R.id.img_star2),
                (ImageView) overallStarLayout.findViewById(R.id.img_star3),
                (ImageView) overallStarLayout.findViewById(R.id.img_star4),
                (ImageView) overallStarLayout.findViewById(R.id.img_star5)};
        int[] llIds = new int[]{R.id.ll_start1, R.id.ll_start2,
                R.id.ll_start3, R.id.ll_start4, R.id.ll_start5};
        overallStarViews = new LinearLayout[5];
        for (int i = 0; i < 5; i++) {
            overallStarViews[i] = (LinearLayout) overallStarLayout.findViewById(llIds[i]);
        }
        overallScoreText = (TextView) overallStarLayout.findViewById(R.id.tv_star_zongti);

        specialStarsLayout = (LinearLayout) findViewById(R.id.ll_star_special);
        tasteRow = (LinearLayout) findViewById(R.id.ll_star_special_1);
        tasteLabel = (TextView) tasteRow.findViewById(R.id.tv_type);
        ImageView star1 = (ImageView) tasteRow.findViewById(R.id.img_star1);
        ImageView star2 = (ImageView) tasteRow.findViewById(R.id.img_star2);
        ImageView star3 = (ImageView) tasteRow.findViewById(R.id.img_star3);
        ImageView star4 = (ImageView) tasteRow.findViewById(R.id.img_star4);
        ImageView star5 = (ImageView) tasteRow.findViewById(R.id.img_star5);
        tasteScoreText = (TextView) tasteRow.findViewById(R.id.tv_star);
        tasteStars = new ImageView[]{star1, star2, star3, star4, star5};

        llIds = new int[]{R.id.ll_start1, R.id.ll_start2, R.id.ll_start3,
                R.id.ll_start4, R.id.ll_start5};
        tasteStarViews = new LinearLayout[5];
        for (int i = 0; i < 5; i++) {
            tasteStarViews[i] = (LinearLayout) tasteRow.findViewById(llIds[i]);
        }

        envRow = (LinearLayout) findViewById(R.id.ll_star_special_2);
        envLabel = (TextView) envRow.findViewById(R.id.tv_type);
        star1 = (ImageView) envRow.findViewById(R.id.img_star1);
        star2 = (ImageView) envRow.findViewById(R.id.img_star2);
        star3 = (ImageView) envRow.findViewById(R.id.img_star3);
        star4 = (ImageView) envRow.findViewById(R.id.img_star4);
        star5 = (ImageView) envRow.findViewById(R.id.img_star5);
        envScoreText = (TextView) envRow.findViewById(R.id.tv_star);
        envStars = new ImageView[]{star1, star2, star3, star4, star5};

        llIds = new int[]{R.id.ll_start1, R.id.ll_start2, R.id.ll_start3,
                R.id.ll_start4, R.id.ll_start5};
        envStarViews = new LinearLayout[5];
        for (int i = 0; i < 5; i++) {
            envStarViews[i] = (LinearLayout) envRow.findViewById(llIds[i]);
        }

        //服务行
        serviceRow = (LinearLayout) findViewById(R.id.ll_star_special_3);
        serviceLabel = (TextView) serviceRow.findViewById(R.id.tv_type);
        star1 = (ImageView) serviceRow.findViewById(R.id.img_star1);
        star2 = (ImageView) serviceRow.findViewById(R.id.img_star2);
        star3 = (ImageView) serviceRow.findViewById(R.id.img_star3);
        star4 = (ImageView) serviceRow.findViewById(R.id.img_star4);
        star5 = (ImageView) serviceRow.findViewById(R.id.img_star5);
        serviceScoreText = (TextView) serviceRow.findViewById(R.id.tv_star);
        serviceStars = new ImageView[]{star1, star2, star3, star4, star5};

        llIds = new int[]{R.id.ll_start1, R.id.ll_start2, R.id.ll_start3,
                R.id.ll_start4, R.id.ll_start5};
        serviceStarViews = new LinearLayout[5];
        for (int i = 0; i < 5; i++) {
            serviceStarViews[i] = (LinearLayout) serviceRow.findViewById(llIds[i]);
        }

        commentEdit = (EditText) findViewById(R.id.edit_pingjia);
        // 软键盘弹出时滚动到评价输入框
        final ResizeRelativeLayout scrollRoot = (ResizeRelativeLayout) findViewById(R.id.scroll_root);
        // Only while the comment box has focus: a shrinking height is taken as the keyboard
        // opening (KEYBOARD_SHOWN), anything else as closing (KEYBOARD_HIDDEN).
        scrollRoot.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                int showTips = 0;
                if (commentEdit.hasFocus()) {
                    if (h < oldh) {
                        showTips = KEYBOARD_SHOWN;
                    } else {
                        showTips = KEYBOARD_HIDDEN;
                    }
                    Message msg = new Message();
                    msg.what = MSG_RESIZE;
                    msg.arg1 = showTips;
                    scrollHandler.sendMessage(msg);
                }

            }
        });
        recommendLayout = (RelativeLayout) findViewById(R.id.rl_tuijian);
        recommendLayout.setOnClickListener(this);
        recommendDesc = (TextView) findViewById(R.id.tv_tuijian_cai_desc);
        // The hint text depends on whether the category code is 1, 2 or another; every branch
        // shows the same recommendation label.
        if (productType.equals(FilterOptions2.mainCategoryCodes[1])) {
            commentEdit.setHint("亲，口味如何？环境和服务还满意吗？");
            recommendDesc.setText("网友推荐");
        } else if (productType.equals(FilterOptions2.mainCategoryCodes[2])) {
            commentEdit.setHint("亲，体验如何？环境和服务还满意吗？");
            recommendDesc.setText("网友推荐");
        } else {
            commentEdit.setHint("您的评价对其他会员都是很重要的参考");
            recommendDesc.setText("网友推荐");
        }
        priceEdit = (EditText) findViewById(R.id.edit_price);

        // Upload dialog buttons: the positive one drops the picker selection, the negative one
        // resumes the interrupted upload from the remembered path, and the cancel button records
        // the paths and shows the cancel tips.
        dialog = new UploadPicDialog(this);
        dialog.setPositiveText("确定").setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        clearUploadState();
                    }
                });

        dialog.setNegativeText("取消").setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.setCancelTipsVisible(false);
                        editCancelled = false;
                        // reuploading is true for a camera photo, whose path is in lastPicPath.
                        // Otherwise the path saved when cancelling is used, and it is then
                        // cleared.
                        if (reuploading) {
                            uploadNewPic(lastPicPath, reuploading);
                        } else {
                            uploadNewPic(pendingRecommendTag, reuploading);
                        }
                        pendingRecommendTag = "";
                    }
                });

        dialog.setUploadCancelText("取消上传").setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        pendingRecommendTag = lastPhotoPath;
                        pendingPaths.add(lastUploadPath);
                        editCancelled = true;
                        dialog.setCancelTipsVisible(true);
                    }
                });

        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        recommendTipLine1 = (TextView) findViewById(R.id.tv_tips_1);
        recommendTipLine2 = (TextView) findViewById(R.id.tv_tips_2);
        recommendTipLine3 = (TextView) findViewById(R.id.tv_tips_3);

        picturePicker = new PicturePicker(this, "shop_pingjia_new");
        // Replaces the uploader created in readIntentExtras; the adapter below receives this
        // instance.
        uploader = new PicUploader(this);
        pushPicGridView = (MyGridView) findViewById(R.id.push_pic_gridview);
        pushPicGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter is given picList itself, so inserts and removals made elsewhere appear after
        // notifyDataSetChanged.
        picAdapter = new PicGridAdapter(PostPingjia.this, pushPicGridView,
                picList, picturePicker, uploader, shopSid, "dianpu_pingjia");
        pushPicGridView.setAdapter(picAdapter);
        picAdapter.notifyDataSetChanged();
        recommendTipsText = (TextView) findViewById(R.id.tv_tuijian_tips);
        recommendFlow = (FlowLayoutViewCenter_New) findViewById(R.id.flow_layout_tuijian_cai);
        jinbiHelpLayout = (LinearLayout) findViewById(R.id.ll_jinbi_help);
        jinbiHelpLayout.setOnClickListener(this);
        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        shadowLayout = (ShadowLayout) findViewById(R.id.shadow_view);
        shadowLayout.setShadowRadius(DisplayUtils.dpToPx(PostPingjia.this, 15));

    }

    /**
     * 预加载点评处的推荐菜
     */
    public final void loadRecommendCookbook() {
        // When isLoggedIn returns false, only showNoNetworkTip runs: no request is made and
        // renderTags is not called.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        // Requests suggested dishes for this shop with the stored session id.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sid", shopSid);
        map.put("controlAction", "dianpu/recommendCookbook");
        map.put("sessionid", prefs.getString("userSessionID"));
        HttpHelper.postDefault(PostPingjia.this, map, 0,
                new ResultCallback() {
                    @Override
                    public void handleOkResult(JSONObject jsonObject) {
                        try {
                            // res is an object keyed by arbitrary keys, and each value supplies
                            // id, title and lid. Entries whose id is already in tagList are
                            // skipped, so existing selections keep their state. A res that is not
                            // an object throws into the catch, which still renders the tags.
                            String dataStr = jsonObject.getString("res");
                            if (AppUtils.isNotBlank(dataStr)) {
                                JSONObject dataObj = jsonObject.getJSONObject("res");
                                Iterator<String> iterator = dataObj.keys();
                                while (iterator.hasNext()) {
                                    Object key = iterator.next();
                                    JSONObject dataJb = dataObj.getJSONObject(key.toString());
                                    String id = dataJb.getString("id");
                                    if (!containsTag(id)) {
                                        String title = dataJb.getString("title");
                                        String lid = dataJb.getString("lid");
                                        StatusHolder bean = new StatusHolder();
                                        bean.setTitle(id);
                                        bean.setSummary(title);
                                        bean.setDetail("0");
                                        bean.setStatus(lid);
                                        bean.setActive(false);
                                        tagList.add(bean);
                                    }
                                }
                            }
                            renderTags();
                            // When ordering is "1", an image badge replaces characters 1 to 4 of
                            // the appended text, and the leading space stays as a gap after the
                            // title.
                            String isShangou = jsonObject.optString("ordering");
                            if (AppUtils.isNotBlank(isShangou)
                                    && isShangou.equals("1")) {
                                String str = " 闪购商家";
                                SpannableString spStr = new SpannableString(str);

                                Drawable d = getResources()
                                        .getDrawable(R.drawable.shop_post_pingjia_shangou);
                                int width = DisplayUtils.dpToPx(PostPingjia.this, 50);
                                int height = DisplayUtils.dpToPx(PostPingjia.this, 19);
                                if (d != null) {
                                    d.setBounds(0, 0, width, height);
                                    spStr.setSpan(new CenteredImageSpan2(d, 2),
                                            1, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    titleText.append(spStr);
                                }
                            }

                        } catch (JSONException e) {
                            showToast(e.toString());
                            renderTags();
                        }

                    }

                    @Override
                    public void handleErrorStr(String errorCode) {
                        // forceRelogin wipes the stored login fields and opens the login screen.
                        // forceloginauto clears only the session id, runs auto-login and reloads
                        // the tags when the handler receives what == 2.
                        if (errorCode.equals("forceRelogin")) {
                            prefs.putString("loginautokey", "");
                            prefs.putString("uid", "");
                            prefs.putString("user_name", "");
                            prefs.putString("userSessionID", "");
                            startActivity(new Intent(PostPingjia.this,
                                    LoginAct.class));
                            finish();
                        } else if (errorCode.equals("forceloginauto")) {
                            prefs.putString("userSessionID", "");

                            AppUtils.autoLogin(PostPingjia.this, new Handler() {
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    switch (msg.what) {
                                        case 0:
                                            showToast(msg.getData()
                                                    .getString("errorStr"));
                                            break;
                                        case 1:
                                            showToast("请求超时，请检查网络后重试");
                                            break;
                                        case 2:
                                            loadRecommendCookbook();
                                            break;
                                        case 3:
                                            showToast(msg.getData().getString(
                                                    "errorStr"));
                                            break;
                                    }
                                };
                            });
                        } else {
                            renderTags();
                        }

                    }

                    @Override
                    public void handleUnknowResult(String msg) {

                        // Unknown results and timeouts still render whatever tags are present.
                        renderTags();
                    }

                    @Override
                    public void handleTimeOut() {
                        renderTags();
                    }

                });
    }

    /**
     * 渲染tag列表
     */
    public final void renderTags() {
        // Rebuilds the tag row from the first computeVisibleTagCount entries of tagList, so the
        // views mirror each holder's detail flag. A click toggles detail between "1" and "0"
        // directly on the holder; a new selection first has to pass the limit of 20.
        recommendFlow.removeAllViews();

        int visiableCount = computeVisibleTagCount();
        if (visiableCount > 0) {
            recommendFlow.setVisibility(View.VISIBLE);
            recommendTipsText.setText("查看更多或添加");
        } else {
            // When no tag is visible, the row is hidden and the prompt changes to invite adding
            // the first one.
            recommendFlow.setVisibility(View.GONE);
            recommendTipsText.setText("添加首个推荐");
        }

        for (int i = 0; i < visiableCount; i++) {
            final StatusHolder bean = tagList.get(i);

            View tagView = View.inflate(PostPingjia.this,
                    R.layout.include_shop_post_pingjia_tuijiancai_item, null);
            final TextView tagNameView = (TextView) tagView
                    .findViewById(R.id.tv_cai);
            tagNameView.setText(bean.getSummary());

            String flag = bean.getDetail();
            if (AppUtils.isNotBlank(flag) && flag.equals("1")) {
                tagView.setBackgroundResource(R.drawable.bg_shop_tuijiancai_item_selected);
                tagNameView.setTextColor(getResources().getColor(R.color.color_yellow));
            } else {
                tagView.setBackgroundResource(R.drawable.bg_border_eaeaea_19);
                tagNameView.setTextColor(0xFF8C8C8C);
            }

            tagView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reads the flag at click time rather than the value seen when the view was
                    // built.
                    String flag = bean.getDetail();
                    // 如果已经选中了标签，先取消
                    if (AppUtils.isNotBlank(flag) && flag.equals("1")) {
                        bean.setDetail("0");
                        tagNameView.setBackgroundResource(R.drawable.bg_border_eaeaea_19);
                        tagNameView.setTextColor(0xFF8C8C8C);
                    } else {
                        if (checkTagLimit()) {
                            bean.setDetail("1");
                            tagNameView.setBackgroundResource(R.drawable.bg_shop_tuijiancai_item_selected);
                            tagNameView.setTextColor(getResources().getColor(R.color.color_yellow));
                        }
                    }
                }
            });

            recommendFlow.addView(tagView);
        }
    }

    /**
     * 计算可视的标签数量，行数达到3行时截断
     */
    public final int computeVisibleTagCount() {
        // Simulates wrapping in order to cut the list at the third line break. Each tag is its
        // measured text width plus 28dp and needs an 8dp gap after it. A tag that fits is added
        // and the loop continues. A tag that does not fit closes a line, and lineWidth restarts at
        // 0 without that tag's width. A tag at least maxTextWidth wide counts as two lines when
        // the current line already has content.
        int tagCount = 0;
        if (AppUtils.isListNotEmpty(tagList)) {
            int originSize = tagList.size();
            tagCount = originSize;
            int lineWidth = 0;// 当前行已占用的宽度
            int lines = 0;// 已计入的行数
            for (int i = 0; i < originSize; i++) {
                StatusHolder bean = tagList.get(i);

                View fakeCaiItem = View.inflate(PostPingjia.this,
                        R.layout.include_shop_detail_tuijiancai_item, null);
                TextView fakeCaiNameView = (TextView) fakeCaiItem
                        .findViewById(R.id.tv_cai);
                String caiName = bean.getSummary();
                fakeCaiNameView.setText(caiName);
                int textWidth = measureTextWidth(fakeCaiNameView, caiName)
                        + DisplayUtils.dpToPx(PostPingjia.this, 28);

                if (textWidth < maxTextWidth) {
                    int newWidth = lineWidth + textWidth;
                    if (newWidth <= maxTextWidth
                            && newWidth + DisplayUtils.dpToPx(PostPingjia.this, 8) <= maxTextWidth) {
                        lineWidth = newWidth + DisplayUtils.dpToPx(PostPingjia.this, 8);
                        continue;
                    }
                    lines++;
                } else if (lineWidth > 0) {
                    lines += 2;
                    lineWidth = 0;
                } else {
                    lines++;
                }

                // Reaching three lines truncates the list, unless the tag at that point is
                // selected; then the whole list is returned. When lineWidth is 0 here, tag i
                // itself is included in the count.
                if (lines >= 3) {
                    String flag = bean.getDetail();
                    if (AppUtils.isNotBlank(flag)
                            && flag.equals("1")) {
                        return originSize;
                    }
                    return lineWidth != 0 ? i : i + 1;
                }
                lineWidth = 0;
            }
        }
        // An empty or null list gives 0. A list that never reaches three lines is returned whole.
        return tagCount;
    }

    public int measureTextWidth(final TextView tvTest, String text) {
        // Width in pixels that the TextView's paint would draw for the text, truncated to an int.
        return (int) tvTest.getPaint().measureText(text);
    }

    public void computeMaxTextWidth() {
        // Window width in pixels minus 24dp of margins.
        int windowWith = getWindowManager().getDefaultDisplay().getWidth();
        maxTextWidth = windowWith - DisplayUtils.dpToPx(PostPingjia.this, 24);
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            // The left button uses the same exit check as the back key.
            case R.id.btn_left:
                if (canExit()) {
                    finish();
                }
                break;
            case R.id.btn_right://金币说明
                Intent intentCoin = new Intent(this, ZhuantiAct.class);
                intentCoin.putExtra("url", "https://html.reviews.example/act/jinbidesc/index.php");
                this.startActivity(intentCoin);
                break;
            case R.id.ll_jinbi_help:
                Intent intent = new Intent(this, ZhuantiAct.class);
                // Both help entries open the same web-view screen, each with a different page
                // address.
                intent.putExtra("url", ApiConstants.appUrl + "/static/jinbi_desc/index.php");
                this.startActivity(intent);

                break;
            case R.id.rl_tuijian:
                // Opens the add-recommendation screen with this shop's id, category and name.
                Intent it = new Intent();
                it.putExtra("sid", shopSid);
                it.putExtra("pid", productType);
                it.putExtra("shopName", shopName);
                it.putExtra("from", "post_pingjia");
                it.setClass(this, ShopTuijianCaiAct_Add.class);
                startActivity(it);
                break;
            case R.id.submit:
                // Submit first requires a stored uid and auto-login key. It then requires that no
                // upload is running and that every non-null picture is in state "2". The
                // submitting flag stops double taps while a request is out.
                if (prefs.getString("uid").equals("")
                        || prefs.getString("loginautokey").equals("")) {
                    startActivity(new Intent(PostPingjia.this, LoginAct.class));
                    return;
                }
                if (PicUploader.uploading) {
                    showToast("图片正在上传...");
                    return;
                }

                // 看看是否所有图片都已经上传完毕
                boolean uploading = false;
                for (int i = 0; i < picList.size(); i++) {
                    SerialRecord tempImg = picList.get(i);
                    if (tempImg != null) {
                        if (!tempImg.getState().equals("2")) {
                            uploading = true;
                            break;
                        }
                    }
                }

                if (uploading) {
                    ToastUtil.show(this, "图片正在上传...");
                    return;
                }

                if (submitting) {
                    return;
                }

                commentText = commentEdit.getText().toString().trim();
                priceText = priceEdit.getText().toString().trim();
                // 整理选中状态的tag为以下格式
                // tagid1##tagname1##lid1@#@tagid2##tagname2##lid2...
                if (AppUtils.isListNotEmpty(tagList)) {
                    selectedTagNames = "";
                    selectedTagIds = "";
                    int size = tagList.size();
                    for (int i = 0; i < size; i++) {
                        StatusHolder bean = tagList.get(i);
                        if (bean.getDetail().equals("1")) {
                            selectedTagNames += (bean.getSummary() + "、");
                            selectedTagIds += (bean.getTitle() + "##" + bean.getSummary() + "##" + bean.getStatus() + "@#@");
                        }
                    }
                    // Trims the trailing separators: one character from the names and three from
                    // the ids. For example, tags A (id 7, lid 2) and B (id 9, lid 3) give the
                    // names A、B and the ids 7##A##2@#@9##B##3.
                    if (AppUtils.isNotBlank(selectedTagNames)) {
                        selectedTagNames = selectedTagNames.substring(0, selectedTagNames.length() - 1);
                        selectedTagIds = selectedTagIds.substring(0, selectedTagIds.length() - 3);
                    }
                } else {
                    selectedTagNames = "";
                    selectedTagIds = "";
                }

                // validateComment shows its own toast on failure. On success, the scores, text,
                // tags and price are stored in publishBean for whichever path follows.
                if (validateComment(true)) {

                    // 封装点评信息参数
                    publishBean.setEmail(overallScore);
                    publishBean.setPhone(tasteScore);
                    publishBean.setAddress(envScore);
                    publishBean.setCity(serviceScore);
                    publishBean.setCountry(commentText);
                    publishBean.setZipCode(selectedTagIds);
                    publishBean.setWebsite(priceText);
                    navigating = true;

                    // More than one entry means at least one picture besides the trailing null.
                    // The null is removed before the list goes into the next screen's intent.
                    // Without pictures the review is posted from here.
                    if (picList.size() > 1) {
                        picList.remove(picList.size() - 1);
                        Intent it2 = new Intent(PostPingjia.this,
                                PostShopPingjiaPicIntroActivity_New.class);
                        it2.putExtra("sid", shopSid);
                        it2.putExtra("pid", productType);
                        it2.putExtra("shopName", shopName);
                        it2.putExtra("picItemList", picList);
                        it2.putExtra("publishBean", publishBean);

                        // from, orderno and shopid are passed on so the picture screen has the
                        // same context as submitReview.
                        it2.putExtra("from", fromSource);
                        if (AppUtils.isNotBlank(orderNo)) {
                            it2.putExtra("orderno", orderNo);
                        }
                        if (AppUtils.isNotBlank(shopId)) {
                            it2.putExtra("shopid", shopId);
                        }
                        startActivity(it2);
                    } else {
                        submitReview();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 本地校验是否可以提交点评
     *
     * @param needTip 校验不通过时是否提示
     */
    public final boolean validateComment(boolean needTip) {
        // Checks in this order: overall score set; then, for category codes 1 to 5, the first sub
        // score, service and environment; then at least 20 characters of commentText. The first
        // failure returns false and, when needTip is set, shows its toast. It reads the cached
        // commentText, so callers refresh that first.
        if (overallScore.equals("0")) {
            if (needTip) {
                showToast("请选择星级");
            }
            return false;
        }

        if (productType.equals(FilterOptions2.mainCategoryCodes[1])
                || productType.equals(FilterOptions2.mainCategoryCodes[2])
                || productType.equals(FilterOptions2.mainCategoryCodes[3])
                || productType.equals(FilterOptions2.mainCategoryCodes[4])
                || productType.equals(FilterOptions2.mainCategoryCodes[5])) {
            if (tasteScore.equals("0")) {
                if (needTip) {
                    showToast("请给商户的" + itemLabel + "打分");
                }
                return false;
            }

            if (serviceScore.equals("0")) {
                if (needTip) {
                    showToast("请给商户的服务打分");
                }
                return false;
            }

            if (envScore.equals("0")) {
                if (needTip) {
                    showToast("请给商户的环境打分");
                }
                return false;
            }
        }

        if (commentText.length() < 20) {
            if (needTip) {
                showToast("点评需要满20字才能提交");
            }
            return false;
        }
        return true;
    }

    /**
     * 发布点评
     */
    public void submitReview() {
        // Posts a review without pictures. verified selects the edit action with the existing
        // review id, otherwise the save action. pics, havepic and pictures go out as empty or
        // zero, since reviews with pictures take the other screen.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        // Setting submitting before the request blocks repeat calls; every callback path resets
        // it, and success then finishes the screen.
        if (submitting) {
            return;
        } else {
            submitting = true;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        if (publishBean.getVerified()) {
            map.put("rid", publishBean.getAvatarUrl()); // verified = true : 点评id
            map.put("controlAction", "dianpu/guestbookEditSave");
        } else {
            map.put("controlAction", "dianpu/saveGuestbook5.8.6");
        }
        map.put("sessionid", prefs.getString("userSessionID"));
        map.put("sid", shopSid);
        map.put("username", prefs.getString("user_name"));
        map.put("best", publishBean.getEmail()); // score
        map.put("sort1", publishBean.getPhone());
        map.put("sort2", publishBean.getAddress());
        map.put("sort3", publishBean.getCity());
        map.put("pid", productType);
        map.put("price", publishBean.getWebsite());
        map.put("title", shopName);
        map.put("content", publishBean.getCountry());
        map.put("cookbook", publishBean.getZipCode()); // book
        map.put("pics", "");
        map.put("havepic", "0");
        map.put("pictures", "0");
        map.put("order_no", orderNo);
        map.put("shop_id", shopId);

        HttpHelper.postDefault(PostPingjia.this, map,
                0, new ReviewSubmitCallback());
    }

    /**
     * Handles the submit response. Only success leaves the screen; every other outcome clears
     * submitting so that the user can retry.
     */
    public class ReviewSubmitCallback implements ResultCallback {
        @Override
        public void handleOkResult(JSONObject jsonObject) {
            try {

                // rid and str must be present. A missing key throws into the catch, which shows
                // the error and allows another submit.
                String rid = jsonObject.getString("rid");
                jsonObject.getString("str");
                String isJinbi = "0";
                boolean isHaveJinbi = false;
                if (!jsonObject.isNull("is_jinbi")) {
                    isJinbi = jsonObject.getString("is_jinbi");
                }

                // is_jinbi and is_choujiang count as present for any non-blank value other than
                // "0", while is_gifts must be exactly "1".
                if (AppUtils.isNotBlank(isJinbi) && !isJinbi.equals("0")) {
                    isHaveJinbi = true;
                }

                String isChoujiang = "0";
                boolean isHaveChoujiang = false;
                if (!jsonObject.isNull("is_choujiang")) {
                    isChoujiang = jsonObject.getString("is_choujiang");
                }

                if (AppUtils.isNotBlank(isChoujiang)
                        && !isChoujiang.equals("0")) {
                    isHaveChoujiang = true;
                }

                String ishave_gifts = "0";
                boolean isHaveGifts = false;
                if (!jsonObject.isNull("is_gifts")) {
                    ishave_gifts = jsonObject.getString("is_gifts");
                }
                if (AppUtils.isNotBlank(ishave_gifts)
                        && ishave_gifts.equals("1")) {
                    isHaveGifts = true;
                }

                String str_zhong = "";
                if (!jsonObject.isNull("str_zhong")) {
                    str_zhong = jsonObject.getString("str_zhong");
                }

                String str_bnt = "";
                if (!jsonObject.isNull("str_bnt")) {
                    str_bnt = jsonObject.getString("str_bnt");
                }

                String year_huodong = jsonObject.optString("year_huodong");
                submitting = false;
                rightButton.setVisibility(View.INVISIBLE);
                Intent t = new Intent(PostPingjia.this,
                        ShopPingjiaSuccess.class);
                t.putExtra("shareTitle", shopName);
                String shareContent = publishBean.getCountry();
                // The share text is the first 30 characters of the review; shorter text is used
                // whole.
                shareContent = shareContent.length() > 30 ? shareContent.substring(0, 30) : shareContent;
                t.putExtra("shareContent", shareContent);
                t.putExtra("sid", shopSid);
                t.putExtra("sharePic", "");
                t.putExtra("contentLength", publishBean.getCountry().length());
                t.putExtra("picLength", 0);
                t.putExtra("rid", rid);
                t.putExtra("pid", productType);
                t.putExtra("from", fromSource);
                t.putExtra("isRemoteData", publishBean.getVerified());
                t.putExtra("isHaveJinbi", isHaveJinbi);
                t.putExtra("isHaveChoujiang", isHaveChoujiang);
                t.putExtra("isHaveGifts", isHaveGifts);
                t.putExtra("str_zhong", str_zhong);
                t.putExtra("str_btn", str_bnt);
                t.putExtra("year_huodong", year_huodong);

                t.putExtra("is_jinbi", isJinbi);
                t.putExtra("is_choujiang", isChoujiang);

                startActivity(t);
                // Closes the open detail screen for this shop. It then posts a follow-up update
                // whose key is a hash of a fixed prefix plus rid; nothing handles its result.
                MyApplication.getInstance().finishShopDetail(shopSid);

                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("rid", rid);
                paramMap.put("sid", shopSid);
                // uid and username are sent only for a new review.
                if (!publishBean.getVerified()) {
                    paramMap.put("uid", prefs.getString("uid"));
                    paramMap.put("username", prefs.getString("user_name"));
                }
                Md5Hasher md5Hasher = new Md5Hasher();
                String what = md5Hasher.md5("REVIEW_KEY_SALT" + rid, 16);
                paramMap.put("key", what);
                HttpHelper.postToUrl(PostPingjia.this,
                        ApiConstants.rootUrl + "dianpu/php/update_review_app.php",
                        paramMap, 0, null);

                // The editor closes after the success screen has been started.
                finish();

            } catch (Exception e) {
                e.printStackTrace();
                showToast(e.toString());
                submitting = false;
            }

        }

        @Override
        public void handleErrorStr(String errorCode) {
            submitting = false;
            if (errorCode.equals("forceRelogin")) {
                prefs.putString("loginautokey", "");
                prefs.putString("uid", "");
                prefs.putString("user_name", "");
                prefs.putString("userSessionID", "");
                startActivity(new Intent(PostPingjia.this, LoginAct.class));
                finish();
            } else if (errorCode.equals("forceloginauto")) {
                prefs.putString("userSessionID", "");
                // Keeps submitting true while auto-login runs, so no second request can start. The
                // handler clears it and submits again when what is 2.
                submitting = true;
                AppUtils.autoLogin(PostPingjia.this, new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        submitting = false;
                        switch (msg.what) {
                            case 0:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                break;
                            case 2:
                                submitReview();
                                break;
                            case 3:
                                showToast(msg.getData().getString(
                                        "errorStr"));
                                break;
                        }
                    }
                });
            } else {
                showToast(errorCode);
            }

        }

        @Override
        public void handleUnknowResult(String msg) {
            submitting = false;
            showToast(msg);
        }

        @Override
        public void handleTimeOut() {
            showToast("请求超时，请检查网络后再试");
            submitting = false;
        }

    }

    public void readIntentExtras() {
        // Reads the shop, category, passed review, picture list and origin from the intent.
        // Category codes 1 to 5 each set the first sub-rating label. The origin defaults to
        // shop_other, and the order number and shop id default to empty strings.
        Intent it = getIntent();
        shopSid = it.getStringExtra("sid");
        productType = it.getStringExtra("pid");
        if (productType.equals(FilterOptions2.mainCategoryCodes[1])) {
            itemLabel = "口味";
        } else if (productType.equals(FilterOptions2.mainCategoryCodes[2])) {
            itemLabel = "项目";
        } else if (productType.equals(FilterOptions2.mainCategoryCodes[3])) {
            itemLabel = "产品";
        } else if (productType.equals(FilterOptions2.mainCategoryCodes[4])) {
            itemLabel = "效果";
        } else if (productType.equals(FilterOptions2.mainCategoryCodes[5])) {
            itemLabel = "设施";
        }
        shopName = it.getStringExtra("shopName");
        publishBean = (ProfileRecord) it.getSerializableExtra("publishBean");
        picList = (ArrayList<SerialRecord>) it
                .getSerializableExtra("picList");
        uploader = new PicUploader(this);
        fromSource = it.getStringExtra("from");
        if (AppUtils.isBlank(fromSource)) {
            fromSource = "shop_other";
        }
        orderNo = it.getStringExtra("orderno");
        if (AppUtils.isBlank(orderNo)) {
            orderNo = "";
        }
        shopId = it.getStringExtra("shopid");
        if (AppUtils.isBlank(shopId)) {
            shopId = "";
        }

        System.out.println("print info order_no = " + orderNo + ", shop_id = " + shopId);

    }

    public String fromSource = "shop_other";

    /**
     * 设置总体星级
     *
     * @param rate 当前选中的星级
     */
    public void setOverallRating(String rate) {
        // rate is the zero-based star index, or -1 to clear. Stars up to the index are coloured by
        // level: yellow below index 3, orange at 3 and red at 4. The rest turn grey, and the word
        // for the level is shown. overallScore becomes index plus one, so -1 stores "0" (unrated)
        // and index 4 stores "5".
        int rating = Integer.parseInt(rate);
        if (rating == -1) {
            for (int i = 0; i < overallStars.length; i++) {
                overallStars[i].setBackgroundResource(R.drawable.shop_pingjia_star_gray_new);
            }
            overallScoreText.setVisibility(View.GONE);
        } else {

            if (rating < 3) {
                for (int i = 0; i <= rating; i++) {
                    overallStars[i]
                            .setBackgroundResource(R.drawable.shop_pingjia_star_yellow_new);
                }
            } else if (rating == 3) {
                for (int i = 0; i <= rating; i++) {
                    overallStars[i]
                            .setBackgroundResource(R.drawable.shop_pingjia_star_orange_new);
                }
            } else if (rating >= 4) {
                for (int i = 0; i <= rating && i < 5; i++) {
                    overallStars[i]
                            .setBackgroundResource(R.drawable.shop_pingjia_star_red_new);
                }
            }

            for (int i = rating + 1; i < overallStars.length; i++) {
                overallStars[i]
                        .setBackgroundResource(R.drawable.shop_pingjia_star_gray_new);
            }

            String scoreText = "";
            if (rating == 0) {
                scoreText = "极差";
            } else if (rating == 1) {
                scoreText = "欠佳";
            } else if (rating == 2) {
                scoreText = "一般";
            } else if (rating == 3) {
                scoreText = "满意";
            } else if (rating == 4) {
                scoreText = "推荐";
            }
            overallScoreText.setText(scoreText);
            if (overallScoreText.getVisibility() == View.GONE) {
                overallScoreText.setVisibility(View.VISIBLE);
            }
        }
        overallScore = "" + (rating + 1);
        // The submit button's look is re-evaluated after every rating change.
        updateSubmitButton();
    }

    /**
     * 设置点评项 口味 环境 服务的星级
     *
     * @param scoreType 口味 0  环境 1   服务 2
     * @param rate      当前选中的星级
     */
    public final void setStarRating(int scoreType, String rate) {
        // Uses the same scale as setOverallRating for the three sub rows chosen by scoreType.
        // Every filled star shows scoreIcons[rating], and the stored score is rating plus one. For
        // example, setStarRating(1, "2") paints three environment stars with the third icon, shows
        // the level word and sets envScore to "3". An unknown scoreType changes nothing except the
        // button state.
        int rating = Integer.parseInt(rate);
        String scoreText = "";
        switch (scoreType) {// 点评类型 (0味道,1环境,2服务)
            case 0:
                if (rating == -1) {
                    for (int i = 0; i < tasteStars.length; i++) {
                        tasteStars[i]
                                .setBackgroundResource(R.drawable.score_icon_none_new);
                    }
                    tasteScoreText.setVisibility(View.GONE);
                    tasteLabel.setText(itemLabel);
                } else {
                    // The rating < 5 test skips the fill for an index beyond the icon table.
                    for (int i = 0; i <= rating && rating < 5; i++) {
                        tasteStars[i].setBackgroundResource(scoreIcons[rating]);
                    }
                    for (int i = rating + 1; i < tasteStars.length; i++) {
                        tasteStars[i]
                                .setBackgroundResource(R.drawable.score_icon_none_new);
                    }
                    tasteLabel.setText(itemLabel);

                    if (rating == 0) {
                        scoreText = "极差";
                    } else if (rating == 1) {
                        scoreText = "欠佳";
                    } else if (rating == 2) {
                        scoreText = "一般";
                    } else if (rating == 3) {
                        scoreText = "满意";
                    } else if (rating == 4) {
                        scoreText = "推荐";
                    }
                    tasteScoreText.setText(scoreText);

                    if (tasteScoreText.getVisibility() == View.GONE) {
                        tasteScoreText.setVisibility(View.VISIBLE);
                    }
                }
                tasteScore = "" + (rating + 1);
                break;
            case 1:
                if (rating == -1) {
                    for (int i = 0; i < envStars.length; i++) {
                        envStars[i]
                                .setBackgroundResource(R.drawable.score_icon_none_new);
                    }
                    envScoreText.setVisibility(View.GONE);
                    envLabel.setText("环境");
                } else {
                    for (int i = 0; i <= rating && rating < 5; i++) {
                        envStars[i].setBackgroundResource(scoreIcons[rating]);
                    }
                    for (int i = rating + 1; i < envStars.length; i++) {
                        envStars[i]
                                .setBackgroundResource(R.drawable.score_icon_none_new);
                    }
                    envLabel.setText("环境");
                    if (rating == 0) {
                        scoreText = "极差";
                    } else if (rating == 1) {
                        scoreText = "欠佳";
                    } else if (rating == 2) {
                        scoreText = "一般";
                    } else if (rating == 3) {
                        scoreText = "满意";
                    } else if (rating == 4) {
                        scoreText = "推荐";
                    }
                    envScoreText.setText(scoreText);

                    if (envScoreText.getVisibility() == View.GONE) {
                        envScoreText.setVisibility(View.VISIBLE);
                    }
                }
                envScore = "" + (rating + 1);
                break;
            case 2:
                if (rating == -1) {
                    for (int i = 0; i < serviceStars.length; i++) {
                        serviceStars[i]
                                .setBackgroundResource(R.drawable.score_icon_none_new);
                    }
                    serviceScoreText.setVisibility(View.GONE);
                    serviceLabel.setText("服务");
                } else {
                    for (int i = 0; i <= rating && rating < 5; i++) {
                        serviceStars[i].setBackgroundResource(scoreIcons[rating]);
                    }
                    for (int i = rating + 1; i < serviceStars.length; i++) {
                        serviceStars[i]
                                .setBackgroundResource(R.drawable.score_icon_none_new);
                    }
                    serviceLabel.setText("服务");

                    if (rating == 0) {
                        scoreText = "极差";
                    } else if (rating == 1) {
                        scoreText = "欠佳";
                    } else if (rating == 2) {
                        scoreText = "一般";
                    } else if (rating == 3) {
                        scoreText = "满意";
                    } else if (rating == 4) {
                        scoreText = "推荐";
                    }
                    serviceScoreText.setText(scoreText);

                    if (serviceScoreText.getVisibility() == View.GONE) {
                        serviceScoreText.setVisibility(View.VISIBLE);
                    }
                }
                serviceScore = "" + (rating + 1);
                break;
        }
        updateSubmitButton();
    }

    /**
     * 根据是否填写完整，设置提交按钮的透明度
     */
    public void updateSubmitButton() {
        // Refreshes commentText first because validateComment reads the cached value. The button
        // is only dimmed to half opacity while silent validation fails, and setAlpha leaves it
        // clickable, so onClick still validates and shows messages.
        commentText = commentEdit.getText().toString().trim();
        if (validateComment(false)) {
            submitButton.setAlpha(1.0f);
        } else {
            submitButton.setAlpha(0.5f);
        }

    }

    /**
     * 绑定点评的点评数据
     */
    public void bindPublishData() {
        // Fills the form from publishBean. For an existing review (verified) it loads the stored
        // 1-to-5 scores, text, price and the tag string id##name@#@…, marks those tags selected
        // and shows the sub-rating rows for categories 1 to 5. Otherwise the rows start hidden. A
        // non-blank shop name replaces the title.
        String naviBarTitle = "添加点评";
        if (publishBean != null && publishBean.getVerified()) {
            overallScore = publishBean.getEmail();
            tasteScore = publishBean.getPhone();
            envScore = publishBean.getAddress();
            serviceScore = publishBean.getCity();
            commentEdit.setText(publishBean.getCountry());
            String priceString = publishBean.getWebsite();
            // A stored price of "0" shows as an empty field.
            if (AppUtils.isBlank(priceString) || priceString.equals("0")) {
                priceString = "";
            }
            priceEdit.setText(priceString);
            tagList.clear();
            selectedTagNames = "";
            selectedTagIds = "";
            String tags = publishBean.getZipCode();

            if (AppUtils.isNotBlank(tags)) {
                String[] tagsArray = tags.split("@#@");
                for (int i = 0, length = tagsArray.length; i < length; i++) {
                    // 0 : caiId, 1 : caiName
                    String[] cookBook = tagsArray[i].split("##");
                    StatusHolder bean = new StatusHolder();
                    bean.setTitle(cookBook[0]);
                    bean.setSummary(cookBook[1]);
                    bean.setDetail("1");
                    tagList.add(bean);

                    selectedTagNames += (cookBook[1] + "、");
                    // Tag strings rebuilt from a stored review have no lid part, unlike the
                    // strings built on submit or in setTags.
                    selectedTagIds += (cookBook[0] + "##" + cookBook[1] + "@#@");
                }
                existingPicCount = tagsArray.length;
            }
            if (AppUtils.isNotBlank(selectedTagNames)) {
                selectedTagNames = selectedTagNames.substring(0, selectedTagNames.length() - 1);
                selectedTagIds = selectedTagIds.substring(0, selectedTagIds.length() - 3);
            }

            commentEdit.clearFocus();
            if (productType.equals(FilterOptions2.mainCategoryCodes[1])
                    || productType.equals(FilterOptions2.mainCategoryCodes[2])
                    || productType.equals(FilterOptions2.mainCategoryCodes[3])
                    || productType.equals(FilterOptions2.mainCategoryCodes[4])
                    || productType.equals(FilterOptions2.mainCategoryCodes[5])) {
                specialStarsLayout.setVisibility(View.VISIBLE);
            } else {
                specialStarsLayout.setVisibility(View.GONE);
            }
            naviBarTitle = "修改点评";
        } else {
            specialStarsLayout.setVisibility(View.GONE);
        }
        if (AppUtils.isNotBlank(shopName)) {
            naviBarTitle = shopName;
        }
        titleText.setText(Html.fromHtml(naviBarTitle));
        // Blank scores fall back to "-1", which the setters below treat as cleared and store as
        // "0".
        if (AppUtils.isBlank(overallScore)) {
            overallScore = "-1";
        }
        if (AppUtils.isBlank(tasteScore)) {
            tasteScore = "-1";
        }
        if (AppUtils.isBlank(envScore)) {
            envScore = "-1";
        }
        if (AppUtils.isBlank(serviceScore)) {
            serviceScore = "-1";
        }
        // Stored scores run from 1 to 5, but the setters take a zero-based index, so one is
        // subtracted: a stored "4" paints four stars and stores "4" again. For category codes 6
        // and 7, the hidden sub scores are forced to the top level in both branches ("5" minus one
        // here, index "4" below), and each ends as "5".
        if (publishBean.getVerified()) {
            if (productType.equals(FilterOptions2.mainCategoryCodes[6])
                    || productType.equals(FilterOptions2.mainCategoryCodes[7])) {
                tasteScore = "5";
                envScore = "5";
                serviceScore = "5";
            }
            setOverallRating(""
                    + (Integer.parseInt(overallScore) - 1));
            setStarRating(0, ""
                    + (Integer.parseInt(tasteScore) - 1));
            setStarRating(1,
                    "" + (Integer.parseInt(envScore) - 1));
            setStarRating(2,
                    "" + (Integer.parseInt(serviceScore) - 1));
        } else {
            if (productType.equals(FilterOptions2.mainCategoryCodes[6])
                    || productType.equals(FilterOptions2.mainCategoryCodes[7])) {
                tasteScore = "4";
                envScore = "4";
                serviceScore = "4";
            }
            // A new review passes the initial strings straight through, so "-1" clears each row
            // and stores "0".
            setOverallRating(overallScore);
            setStarRating(0, tasteScore);
            setStarRating(1, envScore);
            setStarRating(2, serviceScore);
        }
    }

    /**
     * 给输入框和每个星级打分项添加监听器
     */
    public void bindListeners() {

        // When the comment holds more than eight lines at touch-down, move events ask the view two
        // levels up not to intercept, so dragging scrolls the text instead of the page. Returning
        // false keeps the EditText's own touch handling.
        commentEdit.setOnTouchListener(new View.OnTouchListener() {
            public int lineCount;

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lineCount = ((EditText) v).getLineCount();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (lineCount > 8) {
                            v.getParent().getParent()
                                    .requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                return false;
            }
        });

        // New reviews update the reward tip on each keystroke. Edits of an existing review hide
        // the tip and only refresh the submit button.
        if (publishBean != null && !publishBean.getVerified()) {

            tipsLayout.setVisibility(View.VISIBLE);

            recommendTipLine1.setText("发布30字+1张图"
                    + "，即可获得");
            recommendTipLine2.setText("1金币");
            recommendTipLine3.setText("");

            commentEdit.addTextChangedListener(new TextWatcher() {//提示发布评论之后,获得金币的提示
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String comment = s.toString().trim();
                    updateTipText(comment);
                    updateSubmitButton();
                }
            });
        } else {
            tipsLayout.setVisibility(View.GONE);

            commentEdit.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    updateSubmitButton();

                }
            });
        }
        for (int i = 0; i < overallStars.length; i++) {
            final int positionTemp = i;
            overallStarViews[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // For categories 1 to 5, the first overall-star tap reveals the hidden
                    // sub-rating rows and asks the scroll view to lay out again.
                    if (productType.equals(FilterOptions2.mainCategoryCodes[1])
                            || productType.equals(FilterOptions2.mainCategoryCodes[2])
                            || productType.equals(FilterOptions2.mainCategoryCodes[3])
                            || productType.equals(FilterOptions2.mainCategoryCodes[4])
                            || productType.equals(FilterOptions2.mainCategoryCodes[5])) {
                        if (specialStarsLayout.getVisibility() == View.GONE) {
                            specialStarsLayout.setVisibility(View.VISIBLE);
                            scrollView.requestLayout();
                        }
                    }
                    setOverallRating("" + positionTemp);
                }
            });
        }

        // Each sub-row container passes its own zero-based index to setStarRating.
        for (int i = 0; i < tasteStars.length; i++) {
            final int position = i;
            tasteStarViews[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setStarRating(0, "" + position);
                }
            });
        }

        for (int i = 0; i < envStars.length; i++) {
            final int position = i;
            envStarViews[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setStarRating(1, "" + position);
                }
            });
        }

        for (int i = 0; i < serviceStars.length; i++) {
            final int position = i;
            serviceStarViews[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setStarRating(2, "" + position);
                }
            });
        }
    }

    /**
     * 设置标签集合，选中的标签排在前面
     *
     * @param tags 标签数据
     */
    public void setTags(List<StatusHolder> tags) {
        // Replaces tagList with copies of the given tags: selected ones first, the rest after,
        // each group in input order. It rebuilds the name and id strings from the selected ones in
        // the submit format. originalTags keeps the caller's list object itself, and then the row
        // is redrawn.
        tagList.clear();
        int size = tags.size();
        selectedTagNames = "";
        selectedTagIds = "";
        List<StatusHolder> otherList = new ArrayList<>();// 存放未选中的标签
        for (int i = 0; i < size; i++) {
            StatusHolder temp = tags.get(i);
            String detail = temp.getDetail();
            StatusHolder bean = new StatusHolder();
            bean.setSummary(temp.getSummary());
            bean.setDetail(temp.getDetail());
            bean.setTitle(temp.getTitle());
            bean.setActive(temp.getActive());
            bean.setStatus(temp.getStatus());
            if (detail.equals("1")) {
                tagList.add(bean);

                selectedTagNames += (temp.getSummary() + "、");
                selectedTagIds += (temp.getTitle() + "##" + temp.getSummary() + "##" + temp.getStatus() + "@#@");
            } else {
                otherList.add(bean);
            }

        }
        if (AppUtils.isListNotEmpty(otherList)) {
            tagList.addAll(otherList);
        }
        if (AppUtils.isNotBlank(selectedTagNames)) {
            selectedTagNames = selectedTagNames.substring(0, selectedTagNames.length() - 1);
            selectedTagIds = selectedTagIds.substring(0, selectedTagIds.length() - 3);
        }
        originalTags = tags;//将传过来的设置成原始标签数据
        renderTags();

    }

    /**
     * 上传已选择的本地图片
     */
    public void loadPendingUploads() {
        // Runs after 200 ms on the main thread. Each path chosen in the picker becomes a record
        // inserted before the trailing null. Then the first record in state "0" is marked "1" and
        // uploaded as part of a batch, and UploadCallback continues with the rest.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (destroyed) {
                    return;
                }
                // The total is taken before uploadPic removes the first path, so it serves as the
                // denominator for progress text.
                picUploadTotal = PicSelection.selectedPaths.size();
                reuploading = false;
                if (PicSelection.selectedPaths.size() > 0) {
                    for (int i = 0; i < PicSelection.selectedPaths.size(); i++) {
                        final String selectedPath = PicSelection.selectedPaths.get(i);
                        final SerialRecord item = new SerialRecord();
                        item.setNote(selectedPath);
                        item.setNickname(selectedPath);
                        item.setAvatar(selectedPath);
                        picList.add(picList.size() - 1, item);
                    }
                    SerialRecord item = null;
                    for (int i = 0; i < picList.size(); i++) {
                        SerialRecord tempItem = picList.get(i);
                        if (tempItem != null && tempItem.getState().equals("0")) {
                            item = tempItem;
                            item.setState("1");
                            break;
                        }
                    }
                    if (item != null) {
                        picAdapter.notifyDataSetChanged();

                        uploadPic(item, item.getNickname(), false);
                    }
                }

                // The shared selection is cleared afterwards so the next pick starts empty; the
                // records already in picList keep the queue going.
                PicSelection.selectedPaths.clear();
                PicSelection.cachedPaths.clear();
                PicSelection.selectedCount = 0;
            }
        }, 200);
    }
}

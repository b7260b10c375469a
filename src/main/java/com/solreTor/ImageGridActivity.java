/*
 * Shows the pictures of one album bucket in a grid and returns the chosen file paths through the
 * static PicSelection lists. onCreate clears that selection and sets up the image permission. Once
 * access is granted, initViews loads the buckets from the ImageRepository singleton on a
 * background thread and posts handler message 2. That message runs loadImages, which polls every
 * 100 ms until the repository's loaded flag is set and then builds the grid. Confirming copies
 * selected paths into PicSelection, finishes, and calls a reload method on the static instance of
 * the page named by currentSource; switching albums through the popup clears the selection.
 */
package com.solreTor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.CommonPicAct;
import com.selmevia.www.PostDongtaiAct;
import com.selmevia.www.PostForumAct;
import com.selmevia.www.PostForumReplyAct;
import com.selmevia.www.PostPerInfosActivity;
import com.selmevia.www.PostPingjia;
import com.selmevia.www.PostShopActivity;
import com.selmevia.www.PostShopOaPicAct;
import com.selmevia.www.PostShopPicAct;
import com.selmevia.www.PostYpInfosActivity;
import com.selmevia.www.R;

import app.dialog.ConfirmDialog;
import app.dialog.ForumCommentDialog;
import model.ActivityHelper;
import app.popup.ImageFolderPopup;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;

import app.permission.PermissionHelper;

import app.album.ImageBucket;
import app.album.ImageItem;
import app.album.ImageRepository;
import picker.PicSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择页：按相册展示图片，确认后把选中的图片路径交给来源页面
 */
public class ImageGridActivity extends BaseActivity {

    // 加载类
    public ImageRepository imageRepository;

    // Activity
    public static ImageGridActivity instance;
    // 当前相册的图片集合
    public List<ImageItem> imageList = new ArrayList<ImageItem>();

    // 图片列表
    public GridView gridView;
    // 图片列表adapter
    public ImageGridAdapter imageAdapter;
    // 确认按钮
    public TextView confirmButton;

    /**
     * Placeholder bitmap decoded in onCreate; being static, it is shared by all instances and is
     * not cleared in onDestroy.
     */
    public static Bitmap loadingBitmap;

    // 图片列表的extra键
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    /**
     * Set in onDestroy; the handler and the loader thread's UI callback check it, so queued work
     * does nothing once the page is gone.
     */
    public boolean destroyed = false;

    /**
     * When true, confirming empties PicSelection before adding the new picks, so they replace
     * earlier picks instead of being appended; nothing in this class sets it.
     */
    public static boolean clearOnConfirm = false;

    /**
     * Lets onResume skip its permission re-check on the resume that directly follows onCreate.
     */
    public boolean firstResume = true;
    /**
     * Set at the start of initViews so onResume does not start a second load; the permission
     * callback calls initViews without checking it.
     */
    public boolean imagesLoaded = false;

    /**
     * Index into bucketList of the album on screen; read from the "position" extra in initViews
     * and changed by switchBucket.
     */
    public int bucketIndex = 0;
    /**
     * Screen width minus 170 dp, used as the title's maximum width; for example, if 170 dp is 510
     * px on a 1080 px wide screen, the title may be at most 570 px wide.
     */
    public int gridMaxWidth = 0;
    public LinearLayout rootLayout;
    public LinearLayout headLayout;
    public TextView titleView;
    public LinearLayout changePicLayout;

    public ImageFolderPopup bucketPopup;
    public ImageView arrowImage;

    // 权限辅助类
    public PermissionHelper permissionHelper;
    // 权限设置弹窗
    public ConfirmDialog permissionDialog;



    //最大选取限制
    public static int maxSinglePick = 9;//单次选取
    /**
     * maxSinglePick caps how many paths confirming leaves in PicSelection.selectedPaths, while
     * maxTotalPick is read here only to word the toast for handler message 1.
     */
    public static int maxTotalPick = 30;//累积选取

    public static int pendingStatus = 0;

    //当前来源标识
    public static String currentSource = ImageGridActivity.SOURCE_PERSON;
    //定义来源标识
    public static final String   SOURCE_NONE       = "null";
    /**
     * Tags compared with currentSource on confirm; a page is told of new picks only if its tag has
     * a branch in MyOnClickListener, and SOURCE_AVATAR also hides the confirm button.
     */
    public static final String   SOURCE_PERSON       = "post_person";
    public static final String   SOURCE_YELLOW_PAGE       = "post_yellow_page";
    public static final String   SOURCE_AVATAR       = "post_avatar";
    public static final String   SOURCE_SHOP_PINGJIA       = "post_shop_pingjia";
    public static final String   SOURCE_SHOP_PINGJIA_NEW       = "post_shop_pingjia_new";
    public static final String   SOURCE_SHOP_PIC       = "post_shop_pic";
    public static final String   SOURCE_FORUM_COMMENT       = "post_forum_comment";
    public static final String   SOURCE_FORUM       = "post_forum";
    public static final String   SOURCE_FORUM_REPLY       = "post_forum_reply";
    public static final String   SOURCE_DONGTAI       = "post_dongtai";
    public static final String   SOURCE_SHOP_POST_PIC       = "post_shop_post_pic";
    public static final String   SOURCE_SHOP_OA_PIC       = "post_shop_oa_pic";
    public static final String SOURCE_AVATAR_MY_INFO      = "post_avatar_my_info";



    /**
     * Clears the static instance and resets currentSource to SOURCE_NONE, so each caller must set
     * its source again before the next opening; destroyed makes pending handler messages and the
     * loader callback return early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        destroyed = true;
        currentSource = SOURCE_NONE;
    }

    /**
     * Removes this page from the application's activity list before finishing, then plays the
     * reverse of the slide animation set in onCreate.
     */
    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(ImageGridActivity.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
    }

    /*页面暂停时通知友盟统计*/
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /** 接收回调交给辅助类 */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper exists only if onCreate ran without saved state, hence the null check;
        // results reach the callback set in onCreate.
        if (permissionHelper != null) permissionHelper.handleRequestResult(requestCode, permissions, grantResults);
    }

    /**
     * Later resumes re-check access only when the dialog built in onPermissionDeniedBySystem
     * exists and is no longer showing. Without permission the page closes with a toast; with
     * permission and nothing loaded yet, initViews runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        if(savedState  !=  null) return; // 数据已恢复, 不做任何事情
        if (firstResume) {
            // 第一次 onResume 不做任何事情
            firstResume = false;
            return;
        }
        // 首先判断权限相关弹窗是否展开，如未展开，判断当前readStorage是否被授权，否则无进行操作；已授权且图片未加载时，执行权限和图片资源读取
        if (null != permissionDialog && !permissionDialog.getDialog().isShowing()) {

            // 根据版本号，适用不同权限及名称
            String[] permiss;
            String permissName;
            // API 33 and later check READ_MEDIA_IMAGES, older versions READ_EXTERNAL_STORAGE, the
            // same split used to build the helper in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permiss    = new String[]{android.Manifest.permission.READ_MEDIA_IMAGES};
                permissName = this.getResources().getString(R.string.permission_name_read_media_images);
            } else {
                permiss    = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
                permissName = this.getResources().getString(R.string.permission_name_storage);
            }

            if (!permissionHelper.hasPermissions(permiss)) {
                finish();
                showToast("无" + permissName + "权限");
            } else if (!imagesLoaded) {
                // imagesLoaded guards this call, so a grant already handled by the callback does
                // not load twice.
                initViews();
            }
        }
    }

    /*初始化activity变量及界面*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After a restore everything past super.onCreate is skipped, so views, permission helper
        // and instance stay unset for that run.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return; // 数据已恢复, 不做任何事情
        // 每次进入时清空列表（防止残留）
        PicSelection.selectedPaths.clear();
        PicSelection.tempPaths.clear();
        PicSelection.selectedCount = 0;
        loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_loading_nopic);
        instance = this;

        setContentView(R.layout.activity_image_grid_new);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);

        // 创建辅助类
        ActivityHelper actHelper = new ActivityHelper();
        actHelper.attach(this);
        initImmersionBar(actHelper);

        // 标题栏最大宽度
        gridMaxWidth = this.getWindowManager().getDefaultDisplay().getWidth()-DisplayUtils.dpToPx(this, 170.0F);


        // 根据版本号，适用不同权限声明
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU){
            // Request code 100 on both branches; only the permission differs by API level, and the
            // result arrives through onRequestPermissionsResult.
            this.permissionHelper = new PermissionHelper(
                ImageGridActivity.this,
                new String[]{android.Manifest.permission.READ_MEDIA_IMAGES},
                100
            );
        } else {
            this.permissionHelper = new PermissionHelper(
                ImageGridActivity.this,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                100
            );
        }

        // A grant builds the page and onPermissionDenied closes it with a toast naming the
        // permission. onPermissionDeniedBySystem instead builds a settings dialog from the denied
        // list, whose cancel button closes the page.
        this.permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                initViews();
            }

            @Override
            public void onIndividualPermissionGranted(String[] grantedPermissions) {
            }

            @Override
            public void onPermissionDenied() {
                finish();
                String permisName = "";
                // 根据当前版本的权限名称提示
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permisName = ImageGridActivity.this.getResources().getString(R.string.permission_name_read_media_images);
                } else {
                    permisName = ImageGridActivity.this.getResources().getString(R.string.permission_name_storage);
                }
                showToast("无" + permisName + "权限");
            }

            @Override
            public void onPermissionDeniedBySystem(List<String> deniedPermissions) {
                // Keeping the dialog in permissionDialog is what makes onResume re-check the
                // permission once the dialog is no longer showing.
                permissionDialog = permissionHelper.buildSettingsDialog(ImageGridActivity.this, deniedPermissions);
                permissionDialog.setNegativeButton("取消").setOnClickListener(v -> {
                    permissionDialog.dismiss();
                    finish();
                });
            }
        });
    }

    /**
     * Assigned on the loader thread in initViews; UI code reads it only behind the repository's
     * loaded flag, which this page sets on the UI thread after the assignment.
     */
    public List<ImageBucket> bucketList;
    /**
     * Messages 0 and 1 show the per-pick and total limit toasts, and 2 runs loadImages; the
     * handler is passed to ImageGridAdapter, and every message is ignored once the page is
     * destroyed.
     */
    public class MyuiHandler extends Handler {

        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
            case 0:
                ToastUtil.show(ImageGridActivity.this, "单次只能选择"+maxSinglePick+"张图片");
                break;

                case 1:
                    ToastUtil.show(ImageGridActivity.this, "最多只能选择"+maxTotalPick+"张图片");
                break;
                case 2:
                    loadImages();
                }
            }
    }
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * constructor binds it to the main looper.
     */
    public Handler uiHandler = new MyuiHandler();

    // 图片未加载完时每100毫秒重试一次
    public final void loadImages() {
        // While loaded is false this reposts message 2 after 100 ms, so a load taking one second
        // is checked about ten times; once loaded, an empty bucketList closes the page.
        if(imageRepository.loaded) {
            if (bucketList.size()>0){
                // bucketIndex comes from the caller's "position" extra and must be a valid index
                // into bucketList here.
                imageList = bucketList.get(bucketIndex).images;

                // The items belong to the bucket, so selected flags from an earlier selection are
                // cleared before the adapter shows them.
                if (imageList != null)
                {
                    int nSize = imageList.size();
                    for (int i = 0; i < nSize; i ++)
                    imageList.get(i).selected = false;
                }

                titleView.setText(bucketList.get(bucketIndex).name);

                initGridView();

                dismissLoading();
            } else {
                finish();
            }
        } else {
            uiHandler.sendEmptyMessageDelayed(2, 100);
        }
    }

    /**
     * Builds a new adapter over imageList on each call; its listener shows confirm at full alpha
     * while anything is selected and at 0.4 otherwise.
     */
    public final void initGridView() {

        gridView = (GridView) findViewById(R.id.gridview);
        // 去掉选中时的背景色
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageAdapter = new ImageGridAdapter(ImageGridActivity.this, imageList, uiHandler, gridView);
        gridView.setAdapter(imageAdapter);

        imageAdapter.setListener(new ImageGridAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int count) {
                if (count > 0 ) {
                    confirmButton.setAlpha(1f);
                } else {
                    confirmButton.setAlpha(0.4f);
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                imageAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Confirm handler: login check, optional clear, copying paths up to maxSinglePick, setResult
     * and finish, then notifying the source page.
     */
    public class MyOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            //发帖选择多张
            if (!isLoggedIn()) {
                // When isLoggedIn is false the selection is kept and the page stays open.
                showNoNetworkTip();
                return;
            }

            // Nothing happens when no item is selected, so confirming without a selection neither
            // closes the page nor reports anything.
            if (imageAdapter.selectedItems.size()>0) {

                if (clearOnConfirm && imageAdapter.selectedItems.size()>0){
                    PicSelection.selectedPaths.clear();
                    PicSelection.tempPaths.clear();
                    PicSelection.selectedCount = 0;
                }

                if (imageAdapter.selectedItems.size()>0) {
                    // Example: with maxSinglePick 9, 7 paths already kept and 4 items selected,
                    // only the first 2 selected paths are added; the loop still runs over all 4.
                    for (int i = 0; i < imageAdapter.selectedItems.size(); i++) {
                        if (PicSelection.selectedPaths.size() < maxSinglePick) {
                            PicSelection.selectedPaths.add(imageAdapter.selectedItems.get(i).path);
                        }
                    }
                }

                //返回上一层Activity
                setResult(RESULT_OK);
                // finish only schedules teardown, so onDestroy has not yet reset currentSource
                // when the dispatch below reads it.
                finish();

                // Each branch calls the source page's static instance directly and skips the call
                // if that instance is null; sources without a branch get no call.
                if (PicSelection.selectedPaths.size()>0){
                    if (currentSource.equals(SOURCE_PERSON)){
                        if (PostPerInfosActivity.instance != null) {
                            PostPerInfosActivity.instance.loadSelectedPictures();
                        }
                    } else {
                        if (currentSource.equals(SOURCE_YELLOW_PAGE)){
                            //黄页
                            if (PostYpInfosActivity.instance != null) {
                                PostYpInfosActivity.instance.restoreUploadedPics();
                            }
                        } else if (currentSource.equals(SOURCE_SHOP_PINGJIA)){
                            //店铺评价
                            if (CommonPicAct.instance != null) {
                                CommonPicAct.instance.loadSharedPics();
                            }
                        } else if (currentSource.equals(SOURCE_SHOP_PINGJIA_NEW)){
                            //店铺评价-新
                            if (PostPingjia.instance != null) {
                                PostPingjia.instance.loadPendingUploads();
                            } else if (PostPingjia.instance != null) {
                                PostPingjia.instance.loadPendingUploads();
                            }
                        } else if (currentSource.equals(SOURCE_SHOP_PIC)){
                            //店铺照片
                            if (PostShopPicAct.instance != null) {
                                PostShopPicAct.instance.loadCachedPics();
                            } else if (PostShopPicAct.instance != null) {
                                PostShopPicAct.instance.loadCachedPics();
                            }
                        } else if (currentSource.equals(SOURCE_FORUM_COMMENT)){
                            //圈子评论
                            if (ForumCommentDialog.instance != null) {
                                ForumCommentDialog.instance.restoreDrafts();
                            }
                        } else if (currentSource.equals(SOURCE_FORUM)){
                            //圈子发帖
                            if (PostForumAct.instance != null) {
                                PostForumAct.instance.restoreDraftsLater();
                            }
                        } else if (currentSource.equals(SOURCE_FORUM_REPLY)){
                            //圈子回复
                            if (PostForumReplyAct.instance != null) {
                                PostForumReplyAct.instance.restoreDraftPics();
                            }
                        } else if (currentSource.equals(SOURCE_DONGTAI)){
                            //动态
                            if (PostDongtaiAct.instance != null) {
                                PostDongtaiAct.instance.restorePendingPics();
                            }
                        } else if (currentSource.equals(SOURCE_SHOP_POST_PIC)){
                            //店铺帖子
                            if (PostShopActivity.instance != null) {
                                PostShopActivity.instance.loadPendingPics();
                            } else if (PostShopActivity.instance != null) {
                                PostShopActivity.instance.loadPendingPics();
                            }
                        } else if (currentSource.equals(SOURCE_SHOP_OA_PIC)){
                            //店铺OA图片
                            if (PostShopOaPicAct.instance != null) {
                                PostShopOaPicAct.instance.restoreCachedPics();
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    public boolean isLoggedIn() {
        // Any stored token that is not empty counts as logged in.
        return !NetworkUtils.getToken(this).equals("");
    }

    @Override
    public void showNoNetworkTip() {
        ToastUtil.showNoNetworkTip(this);
    }

    /**
     * Sets imagesLoaded first and resets the shared repository's loaded flag. It then starts the
     * bucket load on a new thread and queues message 2, so loadImages polls for the result on the
     * UI thread.
     */
    public void initViews() {

        imagesLoaded = true;
        // TestPicActivity passes 0 when opening this page directly and the tapped album's position
        // otherwise.
        bucketIndex = this.getIntent().getIntExtra("position", 0);

        imageRepository = ImageRepository.getInstance();
        // Cleared before the load starts so loadImages waits for it; TestPicActivity's loader
        // writes the same flag on the shared singleton.
        imageRepository.loaded = false;

        //初始化Activity后展示加载圈
        showLoading2("加载中...");
        imageRepository.init(getApplicationContext());

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("所有图片");
        titleView.setMaxWidth(gridMaxWidth);

        new Thread(new Runnable() {
        @Override
        public void run() {

            // Skips the load if the page was destroyed before the thread ran.
            if (destroyed) {
                return;
            }

            bucketList = imageRepository.loadBuckets(true);

            runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the page can close while loadBuckets is running.
                if (destroyed) {
                    return;
                }
                dismissLoading();
                // Set only after bucketList is assigned, which lets the next polling loadImages
                // build the grid.
                imageRepository.loaded = true;
            }
            });
        }
    }).start();

    // sendEmptyMessage only queues message 2, so loadImages runs after initViews returns and finds
    // confirmButton and the popup already set up below.
    uiHandler.sendEmptyMessage(2);
    confirmButton = (TextView) findViewById(R.id.bt);
    confirmButton.setOnClickListener(new MyOnClickListener());

        RelativeLayout btn_left = (RelativeLayout)findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回上一级
                finish();
            }
        });

        // With the avatar source the confirm button is hidden, so MyOnClickListener cannot be
        // triggered from this page.
        if (currentSource.equals(SOURCE_AVATAR)){
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
        }

        // 点击相册切换列表，初始化相关popup控件
        arrowImage = (ImageView) findViewById(R.id.img_sanjiao);
        rootLayout = (LinearLayout) findViewById(R.id.root_parent);
        bucketPopup = new ImageFolderPopup(this,rootLayout);
        bucketPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowImage.setBackgroundResource(R.drawable.arrow_down_black);
            }
        });
        headLayout = (LinearLayout) findViewById(R.id.ll_head);
        changePicLayout = (LinearLayout) findViewById(R.id.ll_change_pic);
        changePicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取图片集
                if(null != imageRepository && imageRepository.loaded){
                    // Reached only when the repository reports loaded, which in this page is set
                    // after bucketList is assigned.
                    bucketPopup.setImages(bucketList);
                    bucketPopup.toggle(headLayout);
                    arrowImage.setBackgroundResource(R.drawable.arrow_up_black);
                }
            }
        });

    }


    /**
     * Choosing the bucket already shown does nothing. Otherwise the shared selection is cleared
     * and confirm dimmed before the new bucket's images get fresh selected flags, a new adapter
     * and the same listeners as initGridView.
     */
    public void switchBucket(int position){
        try {
            if (position != bucketIndex){
                PicSelection.selectedPaths.clear();
                PicSelection.tempPaths.clear();
                PicSelection.selectedCount = 0;
                confirmButton.setAlpha(0.4f);
                bucketIndex = position;

                imageList = bucketList.get(bucketIndex).images;

                if (imageList != null)
                {
                    int nSize = imageList.size();
                    for (int i = 0; i < nSize; i ++)
                        imageList.get(i).selected = false;
                }

                titleView.setText(bucketList.get(bucketIndex).name);

                imageAdapter =  new ImageGridAdapter(this, imageList, uiHandler,gridView);
                gridView.setAdapter(imageAdapter);

                imageAdapter.setListener(new ImageGridAdapter.SelectionListener() {
                    @Override
                    public void onSelectionChanged(int count) {
                        if (count > 0) {
                            confirmButton.setAlpha(1f);
                        } else {
                            confirmButton.setAlpha(0.4f);
                        }
                    }
                });

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception ex){
            // Any exception, such as a position outside bucketList or a call before the grid
            // exists, is only printed; fields already changed keep their new values.
            ex.printStackTrace();
        }

    }
}

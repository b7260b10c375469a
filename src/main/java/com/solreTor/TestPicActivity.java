/*
 * Lists the image albums the repository returns in a grid and opens ImageGridActivity for the
 * album tapped. The permission is READ_MEDIA_IMAGES on API 33 and later and WRITE_EXTERNAL_STORAGE
 * before that. Once it is granted, initPermissionAndLoad opens ImageGridActivity at position 0
 * right away, then loads the buckets on a background thread and builds the album grid on the UI
 * thread. Both pages share the ImageRepository singleton and its loaded flag, and resumes past the
 * saved-state check empty the static PicSelection lists.
 */
package com.solreTor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

import app.dialog.ConfirmDialog;
import model.ActivityHelper;

import app.permission.PermissionHelper;

import app.album.ImageBucket;
import app.album.ImageRepository;
import picker.PicSelection;

import java.util.List;

/**
 * 获得相册的列表
 */

public class TestPicActivity extends BaseActivity {

    /**
     * Holds buckets, not images; assigned on the loader thread and read only in the UI-thread
     * callback posted after it.
     */
    public List<ImageBucket> imageList;
    public ImageRepository imageRepository;
    public GridView gridView;
    public ImageBucketAdapter bucketAdapter;
    /**
     * Set in initPermissionAndLoad rather than onCreate, and cleared in onDestroy.
     */
    public static TestPicActivity instance;

    // 权限辅助类
    public PermissionHelper permissionHelper;
    public boolean firstResume = true;
    // 权限设置弹窗
    public ConfirmDialog permissionDialog;
    public boolean imagesLoaded = false;
    public static int unusedCount = 0;
    /**
     * Separate from ImageGridActivity.currentSource, which is the field that page's confirm
     * handler reads; reset to SOURCE_NONE in onDestroy.
     */
    public static String currentSource = TestPicActivity.SOURCE_PERSON;
    //定义来源标识

    public static final String   SOURCE_PERSON       = "post_person";
    public static final String   SOURCE_YELLOW_PAGE       = "post_yellow_page";
    public static final String SOURCE_AVATAR_MY_INFO      = "post_avatar_my_info";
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
    //定义来源标识
    public static final String   SOURCE_NONE       = "null";


    public boolean destroyed = false;
    public static final String EXTRA_IMAGE_LIST = "imagelist";

    /**
     * Decoded in startImageGrid; separate from ImageGridActivity.loadingBitmap.
     */
    public static Bitmap loadingBitmap;

    /**
     * Setting destroyed here makes the loader's UI callback return early if it runs after
     * teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        currentSource = SOURCE_NONE;
        destroyed = true;
    }

    /**
     * Removes this page from the application's activity list, then plays the reverse of the slide
     * used on entry.
     */
    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(TestPicActivity.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return; // 数据已恢复, 不做任何事情

        setContentView(R.layout.activity_image_bucket);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);

        // 创建辅助类
        ActivityHelper actHelper = new ActivityHelper();
        actHelper.attach(this);
        initImmersionBar(actHelper);

        // 根据版本号，适用不同权限声明
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU){
            // Below API 33 this page asks for WRITE_EXTERNAL_STORAGE, while ImageGridActivity
            // checks READ_EXTERNAL_STORAGE; request code 100 as there.
            this.permissionHelper = new PermissionHelper(
                    TestPicActivity.this,
                    new String[]{android.Manifest.permission.READ_MEDIA_IMAGES},
                    100
            );
        } else {
            this.permissionHelper = new PermissionHelper(
                    TestPicActivity.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100
            );
        }

        // A grant runs initPermissionAndLoad and onPermissionDenied closes the page with a toast.
        // onPermissionDeniedBySystem builds a settings dialog whose cancel button closes the page,
        // and keeping that dialog lets onResume re-check later.
        this.permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                initPermissionAndLoad();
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
                    permisName = TestPicActivity.this.getResources().getString(R.string.permission_name_read_media_images);
                } else {
                    permisName = TestPicActivity.this.getResources().getString(R.string.permission_name_storage);
                }
                showToast("无" + permisName + "权限");
            }

            @Override
            public void onPermissionDeniedBySystem(List<String> deniedPermissions) {
                permissionDialog = permissionHelper.buildSettingsDialog(TestPicActivity.this, deniedPermissions);
                permissionDialog.setNegativeButton("取消").setOnClickListener(v -> {
                    permissionDialog.dismiss();
                    finish();
                });
            }
        });
    }

    /**页面暂停时通知友盟统计*/
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /** 接收回调交给辅助类 */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionHelper is null when onCreate returned early on saved state.
        if (permissionHelper != null) permissionHelper.handleRequestResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs after onCreate and on each return, such as when ImageGridActivity finishes. After the
     * first resume, access is re-checked only once the dialog from onPermissionDeniedBySystem
     * exists and is not showing, and imagesLoaded stops a second load.
     */
    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        if(savedState  !=  null) return; // 数据已恢复, 不做任何事情
        // Empties the shared selection on every resume past the saved-state check, including the
        // return from ImageGridActivity, whose confirm handler has already called the source page
        // by then.
        PicSelection.selectedPaths.clear();
        PicSelection.tempPaths.clear();
        PicSelection.selectedCount = 0;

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
            // API 33 and later check READ_MEDIA_IMAGES, older versions WRITE_EXTERNAL_STORAGE,
            // matching the helper built in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permiss = new String[]{android.Manifest.permission.READ_MEDIA_IMAGES};
                permissName = this.getResources().getString(R.string.permission_name_read_media_images);
            } else {
                permiss = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                permissName = this.getResources().getString(R.string.permission_name_storage);
            }

            if (!permissionHelper.hasPermissions(permiss)) {
                finish();
                showToast("无" + permissName + "权限");
            } else if (!imagesLoaded) {
                initPermissionAndLoad();
            }
        }
    }


    /**
     * 进入图片选择展示列表
     */
    public final void startImageGrid() {
        // Opens the first bucket straight away, before this page's album list has loaded; this
        // page remains below it for going back.
        loadingBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.pic_loading_nopic);
        Intent intent = new Intent(TestPicActivity.this, ImageGridActivity.class);
        intent.putExtra("position", 0);
        startActivity(intent);
    }


    /**
     * imagesLoaded is set first so onResume cannot start a second load, then the shared loaded
     * flag is reset and ImageGridActivity is opened. After that, the buckets are loaded on a
     * background thread and the album grid is built on the UI thread.
     */
    public void initPermissionAndLoad() {

        imagesLoaded = true;

        instance = TestPicActivity.this;

        imageRepository = ImageRepository.getInstance();
        imageRepository.loaded = false;

        //初始化Activity后展示加载圈
        showLoading2("加载中...");
        imageRepository.init(getApplicationContext());

        //直接进入列表页面
        startImageGrid();

        initTitleBar();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // Runs loadBuckets off the UI thread; imageList is only handed to the adapter in
                // the posted callback.
                imageList = imageRepository.loadBuckets(true);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again because the page can be destroyed while the buckets load.
                        if (destroyed) {
                            return;
                        }
                        gridView = (GridView) findViewById(R.id.gridview);
                        bucketAdapter = new ImageBucketAdapter(TestPicActivity.this,imageList);
                        gridView.setAdapter(bucketAdapter);
                        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                //获取到对应的相册下面的图片
                                Intent intent = new Intent(TestPicActivity.this, ImageGridActivity.class);
                                // The tapped position becomes ImageGridActivity's bucketIndex, so
                                // that page's own bucket list must come back in the same order as
                                // imageList here.
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                        });

                        dismissLoading();
                        // Writes the shared flag that ImageGridActivity's loadImages polls, so a
                        // load here can also end that page's wait.
                        imageRepository.loaded = true;
                    }
                });
            }
        }).start();
    }

    /**
     * Called from initPermissionAndLoad, so the back button is wired only after access is granted.
     */
    public final void initTitleBar(){
        RelativeLayout btn_left = (RelativeLayout)findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回上一级
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title)).setText("相册");
    }

}

/*
 * Full-screen pager over the image list held by the static ImageGridActivity.instance, letting the
 * user mark the current image as picked while a horizontal thumbnail strip mirrors the adapter's
 * selectedItems in order. onCreate only registers a permission callback, and setupPager runs once
 * access is granted or confirmed in onResume; it builds the image options, binds the views and
 * positions the pager. Each page change or pick toggle then calls refreshThumbnails. Limits, the
 * caller's source tag and earlier picks are shared through static fields on ImageGridActivity and
 * PicSelection. completeSelection writes the chosen paths into PicSelection.pathList, closes both
 * screens and asks the screen named by currentSource to reload its pictures.
 */
package com.solreTor;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.CommonPicAct;
import com.selmevia.www.EditMyInfo_New;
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
import com.selmevia.www.TabMine;
import com.view.TouchImageView;

import app.dialog.ConfirmDialog;
import app.dialog.ForumCommentDialog;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.ToastUtil;

import app.listener.ImageLoadListener;
import app.permission.PermissionHelper;
import app.album.ImageItem;
import picker.PicSelection;

import java.util.List;

public class ImageFullScreenChooseActivity_New extends BaseActivity implements View.OnClickListener {

    public ViewPager viewPager;
    public ImagePagerAdapter pagerAdapter;

    public RelativeLayout headLayout;
    //返回
    public LinearLayout backLayout;

    //选择
    public RelativeLayout chooseLayout;
    public ImageView chooseImage;
    public TextView chooseText;

    //选择图片
    public LinearLayout bottomLayout;
    public LinearLayout choosePicLayout;
    public HorizontalScrollView thumbScroll;
    public LinearLayout thumbContainer;

    //完成
    public TextView completeText;

    public RelativeLayout bottomBar;

    public boolean firstLoad = true;
    /**
     * Set by setupPager; onResume checks it so a later permission recheck does not build the pager
     * a second time.
     */
    public boolean isInitialized = false;
    /**
     * Read by the delayed thumbnail-scroll runnables so they do not touch views after onDestroy.
     */
    public boolean destroyed = false;

    /**
     * Position of the shown page, used both as the pager item and as the index into the grid's
     * imageList; onPageSelected keeps it in step with the pager.
     */
    public int currentIndex;
    public DisplayImageOptions displayOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener loadingListener = new ImageLoadListener();

    /**
     * Screen width in pixels, the right edge that thumbnail scroll offsets are measured against.
     */
    public int screenWidth = 0;


    public PermissionHelper permissionRequester;

    /**
     * what 0 reports the per-batch limit (maxSinglePick) and what 1 the overall limit
     * (maxTotalPick).
     */
    public android.os.Handler messageHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message message) {
            // The no-argument Handler binds to the looper of the thread that builds this activity,
            // so toggleChoose can post a limit toast by what code instead of showing it inline.
            switch (message.what) {
                case 0:
                    ToastUtil.show(ImageFullScreenChooseActivity_New.this, "单次只能选择" + ImageGridActivity.maxSinglePick + "张图片");
                    break;
                case 1:
                    ToastUtil.show(ImageFullScreenChooseActivity_New.this, "最多只能选择" + ImageGridActivity.maxTotalPick + "张图片");
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Stays null until the system-denied callback builds a dialog; onResume treats a non-null,
     * hidden dialog as the sign to recheck permission.
     */
    public ConfirmDialog permissionDialog;
    /**
     * Lets onResume ignore the resume that directly follows onCreate, when the permission flow has
     * only just started.
     */
    public boolean skipFirstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a restore nothing is set up: no layout, no permission helper, and the views stay
        // null, which is why onRequestPermissionsResult guards permissionRequester.
        if (savedInstanceState != null) {
            // 从保存状态恢复时不再初始化
            return;
        }

        setContentView(R.layout.act_image_pics_choose);
        // Slides in from the right; finish plays the reverse pair.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        //获取应用程序实例并添加当前活动至销毁列表
        MyApplication.getInstance().addActivity(this);

        // From API 33 image access needs READ_MEDIA_IMAGES instead of storage access; both use
        // request code 100. Only the callback is wired here, and setupPager runs from
        // onPermissionGranted or from onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionRequester = new PermissionHelper(this,
                    new String[] { android.Manifest.permission.READ_MEDIA_IMAGES }, 100);
        } else {
            permissionRequester = new PermissionHelper(this,
                    new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
        }
        permissionRequester.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                setupPager();
            }

            @Override
            public void onIndividualPermissionGranted(String[] grantedPermission) {

            }

            @Override
            public void onPermissionDenied() {
                // Closes the screen first, then shows a toast naming the permission that matches
                // the API level.
                finish();
                String message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        getResources().getString(R.string.permission_name_read_media_images) :
                        getResources().getString(R.string.permission_name_storage);
                showToast("无" + message + "权限");
            }

            @Override
            public void onPermissionDeniedBySystem(List<String> deniedList) {
                // The dialog is kept in the field so onResume can recheck once the user comes
                // back; its cancel button dismisses it and closes this screen.
                permissionDialog = permissionRequester.createDeniedDialog(ImageFullScreenChooseActivity_New.this, deniedList);
                permissionDialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        permissionDialog.dismiss();
                        finish();
                    }
                });
            }
        });
    }

    public void setupPager() {
        // Marked before the views exist so a resume during setup cannot start a second setup.
        isInitialized = true;

        // No memory or disk cache, power-of-two downsampling and RGB_565 (2 bytes per pixel
        // instead of 4) keep full-screen decoding light; every missing, empty or failed image
        // shows the same placeholder. These options must exist before the adapter loads pages.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading_nopic_detail)
                .showImageForEmptyUri(R.drawable.pic_loading_nopic_detail)
                .showImageOnFail(R.drawable.pic_loading_nopic_detail)
                .cacheInMemory(false) // default
                .cacheOnDisk(false) // default
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer()) // default
                .bitmapConfig(Bitmap.Config.RGB_565) // 防止内存溢出
                .build();

        // Defaults to page 0 when the caller passes no index.
        currentIndex = getIntent().getIntExtra("index", 0);

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Creates and attaches the pager adapter, so the pager has pages before setCurrentItem.
        findViews();

        // Jumps straight to the start page without the scroll animation.
        viewPager.setCurrentItem(currentIndex, false);

        refreshThumbnails();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Updated before refreshThumbnails, which reads currentIndex to find the shown
                // image.
                currentIndex = position;
                // 复用View的时，重置图片的大小为原始大小
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    ((TouchImageView) viewPager.getChildAt(i).findViewById(R.id.img)).reset();
                }
                // Re-marks which thumbnail is the shown image and updates the pick badge for the
                // new page.
                refreshThumbnails();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    public void findViews() {
        // Creates the adapter here, so every view lookup must follow setContentView in onCreate.
        viewPager = (ViewPager) findViewById(R.id.img_viewpager);
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);

        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        backLayout.setOnClickListener(this);//返回
        chooseLayout = (RelativeLayout) findViewById(R.id.rl_choose);
        chooseLayout.setOnClickListener(this);
        chooseImage = (ImageView) findViewById(R.id.img_choose);
        // The screen starts with the empty pick icon; refreshThumbnails swaps in the numbered
        // badge once the shown image is picked.
        chooseImage.setVisibility(View.VISIBLE);
        chooseText = (TextView) findViewById(R.id.tv_choose);
        chooseText.setVisibility(View.GONE);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        choosePicLayout = (LinearLayout) findViewById(R.id.ll_choose_pic);
        thumbScroll = (HorizontalScrollView) findViewById(R.id.hsv_view);
        thumbContainer = (LinearLayout) findViewById(R.id.hsv_content);
        completeText = (TextView) findViewById(R.id.tv_complete);
        completeText.setOnClickListener(this);//完成

        bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);
        bottomBar.setOnClickListener(this);
    }

    public void initData() {
    }

    /**
     * Syncs the thumbnail strip with selectedItems by comparing counts: with no thumbs it rebuilds
     * them all, with fewer picks it removes the thumb of the shown image, with more it appends the
     * newest pick, and with equal counts it only moves the badge. Each thumb is tagged with its
     * item key, and currentThumbIndex stays -1 while the shown image is not picked.
     */
    public final void refreshThumbnails() {
        ImageGridActivity grid = ImageGridActivity.instance;
        // The grid owns the image list and the selection, so without it there is nothing to show.
        if (grid == null) {
            return;
        }
        ImageItem currentItem = grid.imageList.get(currentIndex);
        String currentKey = currentItem.key;
        int currentThumbIndex = -1;

        //刷新选中图片
        int thumbCount = thumbContainer.getChildCount();
        int selectedCount = ImageGridActivity.instance.imageAdapter.selectedItems.size();
        if (selectedCount > 0) {//有选中图片

            choosePicLayout.setVisibility(View.VISIBLE);

            if (thumbCount != selectedCount){

                // Full rebuild, as after the pager first opens; each thumb jumps back to the page
                // stored in item.index when tapped.
                if (thumbCount == 0) {//缩略图全部重新添加
                    for (int j = 0; j < selectedCount; j++) {
                        final ImageItem item = grid.imageAdapter.selectedItems.get(j);
                        String key = item.key;
                        View view = View.inflate(this, R.layout.image_choose_item, null);
                        view.setTag(key);
                        thumbContainer.addView(view, j);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPager.setCurrentItem(item.index, false);
                            }
                        });
                        String itemKey = (String) view.getTag();

                        TextView textView = (TextView) view.findViewById(R.id.item_image_grid_text);
                        // Only the thumb of the shown image gets the visible text marker.
                        if (itemKey.equals(currentKey)) {
                            textView.setVisibility(View.VISIBLE);
                            currentThumbIndex = j;
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                        ImageView iv = (ImageView) view.findViewById(com.airbnb.lottie.R.id.image);
                        // A null file becomes an empty URI, which the options map to the
                        // placeholder.
                        String uri = item.file == null ? "" :
                                ImageDownloader.Scheme.FILE.wrap(item.file.getAbsolutePath());

                        imageLoader.displayImage(uri, iv, displayOptions);
                    }

                    //设置选中后滑动畅通
                    if (currentThumbIndex >= 0) {
                        // The strip is scrolled so the shown thumb's right edge sits at the screen
                        // edge: at 3x density 64dp is 192px, and for the eighth thumb (index 7)
                        // 192*8 = 1536 minus a 1080px screen gives 456. Thumbs that already fit
                        // give a negative value, clamped to 0.
                        int scrollX = DisplayUtils.dpToPx(this, 64.0F) * (currentThumbIndex + 1) - screenWidth;
                        scrollX = (scrollX < 0) ? 0 : scrollX;
                        final int finalScrollX = scrollX;
                        // The 500 ms delay gives the new thumbs time to be laid out, since a
                        // HorizontalScrollView only scrolls as far as its measured content.
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (destroyed) {
                                    return;
                                }
                                // 滑动至缩略图对应位置
                                thumbScroll.smoothScrollTo(finalScrollX, 0);
                            }
                        }, 500);
                    }

                } else if (selectedCount <= thumbCount) {//缩略图移除一个
                    for (int i = 0; i < thumbCount; i++) {
                        View thumbView = thumbContainer.getChildAt(i);
                        if (thumbView != null) {
                            String thumbViewKey = (String) thumbView.getTag();
                            if (currentKey.equals(thumbViewKey)) {
                                thumbContainer.removeViewAt(i);
                                break;
                            }
                        }
                    }
                } else {//缩略图添加一个
                    // One pick more: toggleChoose appends to the end of selectedItems, so only the
                    // last item gets a new thumb, placed at the end with its marker shown at once.
                    final ImageItem lastItem = grid.imageAdapter.selectedItems.get(selectedCount - 1);
                    currentThumbIndex = (selectedCount - 1);
                    String key = lastItem.key;
                    View view = View.inflate(this, R.layout.image_choose_item, null);
                    view.setTag(key);
                    thumbContainer.addView(view, currentThumbIndex);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewPager.setCurrentItem(lastItem.index, false);
                        }
                    });
                    TextView textView = (TextView) view.findViewById(R.id.item_image_grid_text);
                    textView.setVisibility(View.VISIBLE);
                    ImageView iv = (ImageView) view.findViewById(com.airbnb.lottie.R.id.image);
                    String uri = lastItem.file == null ? "" :
                            ImageDownloader.Scheme.FILE.wrap(lastItem.file.getAbsolutePath());

                    imageLoader.displayImage(uri, iv, displayOptions);
                    //设置选中后滑动畅通
                    int scrollX = DisplayUtils.dpToPx(this, 64.0F) * (currentThumbIndex + 1) - screenWidth;
                    scrollX = (scrollX < 0) ? 0 : scrollX;
                    final int finalScrollX = scrollX;
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (destroyed) {
                                return;
                            }
                            // 滑动至缩略图对应位置
                            thumbScroll.smoothScrollTo(finalScrollX, 0);
                        }
                    }, 500);
                }

            } else {//缩略图数量和选中图片数量一致，只改文本不改缩略图
                for (int i = 0; i < selectedCount; i++) {
                    ImageItem item = grid.imageAdapter.selectedItems.get(i);
                    String key = item.key;
                    View thumb = thumbContainer.getChildAt(i);

                    TextView textView = (TextView) thumb.findViewById(R.id.item_image_grid_text);
                    if (key.equals(currentKey)) {
                        textView.setVisibility(View.VISIBLE);
                        currentThumbIndex = i;
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                }
                if (currentThumbIndex >= 0) {
                    // 滑动至缩略图对应位置
                    int scrollX = DisplayUtils.dpToPx(this, 64.0F) * (currentThumbIndex + 1) - screenWidth;
                    scrollX = (scrollX < 0) ? 0 : scrollX;
                    // Scrolls at once, with no delay, because no views were added this time.
                    thumbScroll.smoothScrollTo(scrollX, 0);
                }
            }

            if (currentThumbIndex >= 0) {//说明当前图片被选中
                chooseImage.setVisibility(View.GONE);
                chooseText.setVisibility(View.VISIBLE);
                // The badge shows the 1-based place in the pick order: the third thumb shows "3".
                chooseText.setText("" + (currentThumbIndex + 1));
            } else {
                chooseImage.setVisibility(View.VISIBLE);
                chooseText.setVisibility(View.GONE);
            }

        } else {//没有选中，缩略图全部移除
            chooseImage.setVisibility(View.VISIBLE);
            chooseText.setVisibility(View.GONE);

            // With nothing picked the whole strip is cleared and hidden, so the next pick starts
            // from an empty strip and takes the rebuild path.
            thumbContainer.removeAllViews();
            choosePicLayout.setVisibility(View.GONE);
        }

        int count = ImageGridActivity.instance.imageAdapter.selectedItems.size();
        if (count == 0) {
            completeText.setText("完成");
        } else {
            // Shows the pick count on the confirm button, e.g. "完成(2)" for two images.
            completeText.setText("完成(" + count + ")");
        }
    }

    /**
     * Tapping a page image hides or shows the header and bottom area together, keyed on the
     * header's current visibility.
     */
    public final void toggleBars() {
        if (headLayout.getVisibility() == View.VISIBLE) {
            headLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            headLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pages are inflated fresh for each position and removed when the pager drops them; the page
     * view itself is the key object.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count is read live from the grid, so completeSelection can clear the list,
            // notify, and leave zero pages; it is 0 when the grid or its list is gone.
            ImageGridActivity grid = ImageGridActivity.instance;
            if (grid != null) {
                return grid.imageList == null ? 0 : grid.imageList.size();
            }
            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout = View.inflate(ImageFullScreenChooseActivity_New.this, R.layout.img_choose_viewpager_item, null);
            TouchImageView view = (TouchImageView) layout.findViewById(R.id.img);
            if (ImageGridActivity.instance != null) {
                ImageItem item = ImageGridActivity.instance.imageList.get(position);
                String url = item.file == null ? "" :
                        ImageDownloader.Scheme.FILE.wrap(item.file.getAbsolutePath());

                imageLoader.displayImage(url, view, displayOptions);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBars();
                }
            });
            container.addView(layout);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    public void finish() {
        // Drops this screen from the app-wide activity list before finishing, then plays the
        // slide-back animation.
        MyApplication.getInstance().removeActivity(ImageFullScreenChooseActivity_New.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set after super.onDestroy; delayed scroll runnables check it before touching
        // thumbScroll.
        destroyed = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_choose:
                toggleChoose();
                break;
            case R.id.tv_complete:
                completeSelection();
                break;
            default:
                break;

        }
    }

    /**
     * Toggles whether the shown image is picked, enforcing two caps: maxSinglePick counts this
     * batch plus, unless clearOnConfirm, the paths already in PicSelection; maxTotalPick counts
     * this batch plus pendingStatus. For the avatar sources, picking instead sends the path to the
     * cropper and closes both screens.
     */
    public final void toggleChoose() {
        // When isLoggedIn returns false, only the tip is shown and the pick state is left
        // unchanged.
        if (!isLoggedIn()) {
            showNoNetworkTip();//网络异常
            return;
        }
        ImageGridActivity grid = ImageGridActivity.instance;
        if (grid == null) {
            return;
        }
        ImageItem item = grid.imageList.get(currentIndex);
        String path = item.path;
        // Avatar sources take a single image: a non-blank path goes to the open cropper screen, a
        // blank one gives a failure toast, and either way this screen and the grid close without
        // recording a pick.
        if (ImageGridActivity.currentSource.equals("post_avatar")) {//个人中心更换头像
            if (AppUtils.isNotBlank(path)) {
                TabMine tabMine = TabMine.instance;
                if (tabMine != null) {
                    tabMine.openCropper(path);
                }
            } else {
                ToastUtil.show(this, "获取图片失败");
            }
            finish();
            if (null != ImageGridActivity.instance) {
                ImageGridActivity.instance.finish();
            }
            return;
        }else if (ImageGridActivity.currentSource.equals("post_avatar_my_info")) {//我的信息更换头像
            if (AppUtils.isNotBlank(path)) {
                EditMyInfo_New editMyInfo = EditMyInfo_New.instance;
                if (editMyInfo != null) {
                    editMyInfo.startCrop(path);
                }
            } else {
                ToastUtil.show(this, "获取图片失败");
            }
            finish();
            if (null != ImageGridActivity.instance) {
                ImageGridActivity.instance.finish();
            }
            return;
        }

        ImageGridActivity grid_nullable = ImageGridActivity.instance;
        if (grid_nullable == null) {
            return;
        }

        int count = grid_nullable.imageAdapter.selectedItems.size();

        // Under the batch cap. Example: cap 9, clearOnConfirm false, 6 earlier paths and 2 picks
        // gives 8 < 9, so picking is allowed here.
        if ((ImageGridActivity.clearOnConfirm && count < ImageGridActivity.maxSinglePick)
                || (!ImageGridActivity.clearOnConfirm && (count + PicSelection.pathList.size()) < ImageGridActivity.maxSinglePick)){

            // Unpicking is always allowed below the cap and lets the grid accept new picks again.
            if (item.selected) {
                item.selected = !item.selected;
                ImageGridActivity.instance.imageAdapter.canSelectMore = true;
                ImageGridActivity.instance.imageAdapter.selectedItems.remove(item);

                ImageGridActivity.instance.imageAdapter.updateVisibleItems();
            } else if ((count + ImageGridActivity.pendingStatus) >= ImageGridActivity.maxTotalPick) {
                Message.obtain(messageHandler, 1).sendToTarget();
            } else {

                item.selected = !item.selected;

                // Continuing the example, the third pick makes 3 + 6 = 9, so the grid is told no
                // more picks are allowed once this one is added.
                if ((count + 1 + ImageGridActivity.pendingStatus) >= ImageGridActivity.maxTotalPick || (count + 1) + (ImageGridActivity.clearOnConfirm ? 0 : PicSelection.pathList.size()) >= ImageGridActivity.maxSinglePick) {
                    ImageGridActivity.instance.imageAdapter.canSelectMore = false;
                }

                // Stores the pager position on the item so its thumbnail can jump back to this
                // page.
                item.index = currentIndex;
                ImageGridActivity.instance.imageAdapter.selectedItems.add(item);

                // 更新允许被禁用的选项
                ImageGridActivity.instance.imageAdapter.updateVisibleItems();
            }

        } else if ((ImageGridActivity.clearOnConfirm && count >= ImageGridActivity.maxSinglePick)
                || (!ImageGridActivity.clearOnConfirm && (count + PicSelection.pathList.size()) >= ImageGridActivity.maxSinglePick)){
            if (item.selected) {
                item.selected = !item.selected;
                ImageGridActivity.instance.imageAdapter.canSelectMore = true;
                ImageGridActivity.instance.imageAdapter.selectedItems.remove(item);

                ImageGridActivity.instance.imageAdapter.updateVisibleItems();
            } else {
                Message.obtain(messageHandler, 0).sendToTarget();
            }
        }

        // Runs after every path, including a refused pick, so the badge and strip match the
        // selection.
        refreshThumbnails();
    }

    /**
     * Requires at least one pick. With clearOnConfirm the earlier PicSelection data is wiped
     * first, so this batch replaces it; otherwise the paths are appended. Then both screens close
     * and the caller named by currentSource reloads its pictures.
     */
    public final void completeSelection() {
        if (!isLoggedIn()) {
            showNoNetworkTip();//网络异常
            return;
        }

        ImageGridActivity grid = ImageGridActivity.instance;
        if (grid != null) {
            if (grid.imageAdapter.selectedItems.size() == 0) {
                showToast("请选择图片");
                return;
            }

            if (ImageGridActivity.clearOnConfirm && ImageGridActivity.instance.imageAdapter.selectedItems.size() > 0) {
                //选择清空
                PicSelection.pathList.clear();
                PicSelection.itemList.clear();
                PicSelection.count = 0;
            }

            // Appending stops at maxSinglePick: with a cap of 9, 7 earlier paths and 3 picks, only
            // the first two picks are added.
            if (ImageGridActivity.instance.imageAdapter.selectedItems.size() > 0) {
                for (int i = 0; i < ImageGridActivity.instance.imageAdapter.selectedItems.size(); i++) {
                    if (PicSelection.pathList.size() < ImageGridActivity.maxSinglePick) {
                        PicSelection.pathList.add(ImageGridActivity.instance.imageAdapter.selectedItems.get(i).path);
                    }
                }
            }

            // 清空
            if (grid.imageList != null) {
                // Clearing the shared list and notifying drops the pager to zero pages before the
                // grid closes.
                grid.imageList.clear();
                pagerAdapter.notifyDataSetChanged();
            }

            // The grid closes with RESULT_OK, so its caller sees a successful pick.
            grid.setResult(Activity.RESULT_OK);
            grid.finish();
        }

        // This screen finishes even when the grid is gone; in that case nothing was added to
        // PicSelection.
        finish();

        //回显
        if (PicSelection.pathList.size() > 0) {
            String currentSource = ImageGridActivity.currentSource;
            if (currentSource.equals("post_person")) {//个人信息
                if (PostPerInfosActivity.instance != null) {
                    PostPerInfosActivity.instance.loadSelectedPictures();
                }
            } else if (currentSource.equals("post_yellow_page")) {//黄页
                if (PostYpInfosActivity.instance != null) {
                    PostYpInfosActivity.instance.restoreUploadedPics();
                }
            } else if (currentSource.equals("post_shop_pingjia")) {//加载当前画廊中的所有图片到页面中
                if (CommonPicAct.instance != null) {
                    CommonPicAct.instance.loadSharedPics();
                }
            } else if (currentSource.equals("post_shop_pingjia_new")) {//店铺评价
                if (PostPingjia.instance != null) {
                    PostPingjia.instance.loadPendingUploads();
                } else {
                    if (PostPingjia.instance != null) {
                        PostPingjia.instance.loadPendingUploads();
                    }
                }
            } else if (currentSource.equals("post_shop_pic")) {//加载当前画廊中的所有图片到页面中
                if (PostShopPicAct.instance != null) {
                    PostShopPicAct.instance.loadCachedPics();
                } else {
                    if (PostShopPicAct.instance != null) {
                        PostShopPicAct.instance.loadCachedPics();
                    }
                }
            } else if (currentSource.equals("post_forum_comment")) {//评论中的画廊
                if (ForumCommentDialog.instance != null) {
                    ForumCommentDialog.instance.restoreDrafts();
                }
            } else if (currentSource.equals("post_forum")) {//发布帖子中的画廊
                if (PostForumAct.instance != null) {
                    PostForumAct.instance.restoreDraftsLater();
                }
            } else if (currentSource.equals("post_forum_reply")) {//发布帖子回复中的画廊
                if (PostForumReplyAct.instance != null) {
                    PostForumReplyAct.instance.restoreDraftPics();
                }
            } else if (currentSource.equals("post_dongtai")) {//发布动态中的画廊
                if (PostDongtaiAct.instance != null) {
                    PostDongtaiAct.instance.restorePendingPics();
                }
            } else if (currentSource.equals("post_shop_post_pic")) {//发布店铺动态中的画廊
                if (PostShopActivity.instance != null) {
                    PostShopActivity.instance.loadPendingPics();
                } else {
                    if (PostShopActivity.instance != null) {
                        PostShopActivity.instance.loadPendingPics();
                    }
                }
            } else if (currentSource.equals("post_shop_oa_pic")) {//加载当前画廊中的所有图片到页面中
                if (PostShopOaPicAct.instance != null) {
                    PostShopOaPicAct.instance.restoreCachedPics();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Umeng session tracking, paired with onPause.
        super.onResume();
        MobclickAgent.onResume(this);//友盟
        // Skips all checks when the inherited savedState is set, matching onCreate's early return
        // on restore.
        if (savedState != null) return;
        if (skipFirstResume) {
            skipFirstResume = false;
            return;
        }
        // Rechecks access only after a denied dialog was built and is no longer showing: without
        // permission the screen closes with a toast, and with it the pager is built if that has
        // not happened yet.
        if (permissionDialog != null && !permissionDialog.getDialog().isShowing()) {
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            } else {
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            if (!permissionRequester.hasPermissions(permissions)) {
                finish();
                String message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        getResources().getString(R.string.permission_name_read_media_images) :
                        getResources().getString(R.string.permission_name_storage);
                showToast("无" + message + "权限");
            } else if (!isInitialized) {
                setupPager();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the Umeng session opened in onResume.
        MobclickAgent.onPause(this);//友盟
    }

    // 权限结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to permissionRequester, whose callback was registered in onCreate; the
        // null check covers a restored instance where it was never created.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequester != null) {
            permissionRequester.handleResult(requestCode, permissions, grantResults);
        }
    }
}

/*
 * Shows a grid of picture records on a posting or shop screen, where the last list entry is drawn
 * as an add tile and every other entry as a thumbnail with a delete button and an upload-status
 * label. A thumbnail comes from the record's local file through BitmapCache when that file exists,
 * and otherwise from a remote URL whose prefix depends on type. Upload progress lives in each
 * record's state ("0" waiting, "1" uploading, "2" uploaded) together with the static
 * PicUploader.uploading flag. Deleting the picture being uploaded starts the next waiting one
 * through the host screen's upload method. Each deletion is also broadcast as an "ImgDeleted"
 * intent naming the host activity class.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config2.ApiConstants;
import app.dialog.ConfirmDialog;
import app.dialog.ImageDialog;
import app.listener.ImageLoadListener;
import app.model.SerialRecord;
import util.AppUtils;
import app.util.BitmapUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.PicUploader;
import app.util.PicturePicker;
import app.util.ToastUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solreTor.BitmapCache;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.BaseFragment;
import com.selmevia.www.CommonPicAct;
import com.selmevia.www.PostDongtaiAct;
import com.selmevia.www.PostForumAct;
import com.selmevia.www.PostForumReplyAct;
import com.selmevia.www.PostPerInfosActivity;
import com.selmevia.www.PostShopActivity;
import com.selmevia.www.PostYpInfosActivity;
import com.selmevia.www.R;
import com.view.RoundAngleFrameLayout;

import java.io.File;
import java.util.ArrayList;

public class PicGridAdapter extends BaseAdapter {

    /**
     * The type passed to the constructor is compared with these values to choose the URL prefix
     * for remote thumbnails and previews, and the upload method called after a delete.
     */
    public static final String TYPE_INFO = "info"; //发布信息的图片
    public static final String TYPE_SHOP_REVIEW = "dianpu_pingjia"; //店铺图片评价
    public static final String TYPE_SHOP_PIC = "dianpu_pic"; //店铺图片
    public static final String TYPE_FORUM_PIC = "forum_pic"; //发帖的图片

    public static final String TYPE_POST_SHOP_PIC = "post_dianpu_pic"; // 发布店铺时的图片列表

    public NetworkUtils networkUtils = new NetworkUtils();
    public ArrayList<SerialRecord> pictures;
    public Activity activity;
    public int maxPicCount = 0;
    public PicUploader uploadState;
    public PicturePicker pickListener;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    public ImageLoadingListener loadingListener = new ImageLoadListener();

    /**
     * Pixel height given to every cell, computed once in the constructor from the display width.
     */
    public int itemSize;

    public String type = "";

    public GridView gridView;

    public PicGridAdapter(Activity activity, GridView gridView,ArrayList<SerialRecord> pictures,
                          PicturePicker pickListener, PicUploader uploadState, String max, String type)
    {
        this.type = type;
        this.activity = activity;
        // A blank max leaves maxPicCount at 0, and a non-numeric one makes Integer.parseInt throw
        // NumberFormatException.
        if (AppUtils.isNotBlank(max)) {
            this.maxPicCount = Integer.parseInt(max);
        }
        // Remote thumbnails show pic_loading while loading, for an empty URI and on failure; they
        // are cached on disk but not in memory, subsampled by an integer factor and decoded as
        // RGB_565.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_loading)
                .showImageForEmptyUri(R.drawable.pic_loading).showImageOnFail(R.drawable.pic_loading).cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.gridView = gridView;
        this.pictures = pictures;
        this.pickListener = pickListener;
        this.uploadState = uploadState;

        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // Three columns share the width left after 42dp of spacing: if dpToPx returns 126 on a
        // 1080-pixel-wide display, each cell is (1080 - 126) / 3 = 318 pixels high.
        itemSize = (int)((width - DisplayUtils.dpToPx(activity, 42)) / 3);
    }

    public int getCount() {
        // With exactly ten records only positions 0 to 8 are bound, so the tenth record, the add
        // tile, is never drawn; every other size shows all records, tile included.
        if (pictures.size() == 10) {
            return 9;
        } else {
            return pictures.size();
        }
    }

    public Object getItem(int item) {
        return pictures.get(item);
    }

    public long getItemId(int id) {
        return id;
    }

    @SuppressLint("ViewHolder")
    public View getView(int index, View convertView, ViewGroup parent)
    {
        // A fresh cell is inflated on every call instead of reusing convertView, so listeners,
        // images and visibility never carry over from another position.
        convertView = View.inflate(activity, R.layout.gridview_push_pic_shop_pingjia_item_new, null);
        RoundAngleFrameLayout rfView = (RoundAngleFrameLayout)convertView.findViewById(R.id.rf_root);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rfView.getLayoutParams();
        params.height = itemSize;
        rfView.setLayoutParams(params);

        LinearLayout btn_delete = (LinearLayout)convertView.findViewById(R.id.ll_delete_btn);
        ImageView img = (ImageView)convertView.findViewById(R.id.push_pic);
        TextView status = (TextView)convertView.findViewById(R.id.tv_status);

        // The last entry acts as the add tile: it gets the upload icon and the picker click
        // handler, its delete button and status label are hidden, and its record is never read.
        if (index == pictures.size() - 1)
        {
            img.setImageResource(R.drawable.file_upload_shop_pingjia_new);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Adding is refused when the host reports it is not logged in; a host that is
                    // neither class skips this check.
                    if (activity instanceof BaseActivity) {
                        if (!((BaseActivity)activity).isLoggedIn()) {
                            ((BaseActivity)activity).showNoNetworkTip();
                            return;
                        }
                    } else if (activity instanceof BaseFragment) {
                        if (!((BaseFragment)activity).isLoggedIn()) {
                            ((BaseFragment)activity).openLogin();
                            return;
                        }
                    }

                    // The static flag blocks picking while an upload run through PicUploader is in
                    // progress.
                    if (PicUploader.uploading) {
                        ToastUtil.show(activity, "图片正在上传...");
                        return;
                    }

                    // ready is cleared before the count checks, so it stays false even when the
                    // tap is then refused.
                    uploadState.ready = false;
                    boolean canUpload = true;
                    if (activity instanceof PostDongtaiAct) { //发动态
                        // The list holds the add-tile entry as well: with 8 pictures plus the tile
                        // (size 9) the picker can open, while 9 pictures plus the tile (size 10)
                        // shows the toast; the limit of 30 works the same way.
                        if (pictures.size() <= 9){ //最多9张图片
                            canUpload = true;
                        } else {
                            ToastUtil.show(activity, "最多只能上传9张图片");
                            canUpload = false;
                        }
                    } else {
                        if (pictures.size() <= 30){
                            canUpload = true;
                        } else {
                            ToastUtil.show(activity, "最多只能上传30张图片");
                            canUpload = false;
                        }
                    }

                    if (!canUpload) {
                        return;
                    }

                    //检查正在上传的图片
                    boolean hasUploading = false;
                    // Any non-null record whose state is not "2" blocks the picker; this loop also
                    // visits the add-tile entry, so that entry must be null or in state "2" for
                    // the picker to open, and every non-null record needs a non-null state.
                    SerialRecord record = null;
                    for (int i = 0; i < pictures.size(); i++) {
                        record = pictures.get(i);
                        if (record != null && !record.getState().equals("2")) { //有正在上传的图片
                            hasUploading = true;
                            break;
                        }
                    }

                    if (hasUploading) {
                        ToastUtil.show(activity, "图片正在上传...");
                    } else {
                        pickListener.showPickerDialog();
                    }
                }
            });
            btn_delete.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
        }
        else
        {
            // The placeholder is set first so the cell shows pic_loading until a local or remote
            // bitmap arrives.
            img.setImageResource(R.drawable.pic_loading);
            final SerialRecord record = pictures.get(index);

            // getNickname is read as a local file path; when it is null or the file no longer
            // exists, getRemark is appended to the prefix chosen by type, and a type matching no
            // constant leaves the placeholder in place.
            String localPath = record.getNickname();
            if (localPath == null || !new File(localPath).exists()) {
                if (type.equals(TYPE_INFO)) {
                    imageLoader.displayImage(ApiConstants.userAvatarUrl + record.getRemark(),img,displayOptions,loadingListener);
                } else if (type.equals(TYPE_SHOP_REVIEW)) {
                    imageLoader.displayImage(ApiConstants.deviceId + record.getRemark(),img,displayOptions,loadingListener);
                } else if (type.equals(TYPE_SHOP_PIC)){
                    imageLoader.displayImage(ApiConstants.deviceId + record.getRemark(),img,displayOptions,loadingListener);
                } else if (type.equals(TYPE_FORUM_PIC)){
                    imageLoader.displayImage(ApiConstants.channelId + record.getRemark(),img,displayOptions,loadingListener);
                } else if (type.equals(TYPE_POST_SHOP_PIC)){
                    imageLoader.displayImage(ApiConstants.deviceId + record.getRemark(),img,displayOptions,loadingListener);
                }
            } else {
                // The tag records which path this view expects, so bitmapCallback can discard a
                // bitmap that arrives after the view was bound to another path.
                img.setTag(localPath);
                bitmapCache.display(img, null, localPath, bitmapCallback);
            }

            // Preview uses getAvatar as the local path and falls back to the prefix plus
            // getRecordId, which are different fields from the ones used for the thumbnail above.
            if (type.equals(TYPE_INFO)) {
                img.setOnClickListener(new PreviewClickListener(record.getAvatar(), ApiConstants.userAvatarUrl + record.getRecordId()));
            } else if (type.equals(TYPE_SHOP_REVIEW)){
                img.setOnClickListener(new PreviewClickListener(record.getAvatar(), ApiConstants.deviceId + record.getRecordId()));
            } else if (type.equals(TYPE_SHOP_PIC)){
                img.setOnClickListener(new PreviewClickListener(record.getAvatar(), ApiConstants.deviceId + record.getRecordId()));
            } else if (type.equals(TYPE_FORUM_PIC)){
                img.setOnClickListener(new PreviewClickListener(record.getAvatar(), ApiConstants.channelId + record.getRecordId()));
            } else if (type.equals(TYPE_POST_SHOP_PIC)){
                img.setOnClickListener(new PreviewClickListener(record.getAvatar(), ApiConstants.deviceId + record.getRecordId()));
            }

            // state is captured when the cell is bound, so the delete handler acts on the state at
            // bind time; only "2" hides the status label, while "0" and "1" keep it visible.
            final String state = record.getState();
            if (state.equals("2")) {
                status.setVisibility(View.GONE);
            } else {
                status.setVisibility(View.VISIBLE);
            }

            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An uploaded picture is removed only after the user confirms; a waiting or
                    // uploading one is removed at once.
                    if (state.equals("2")) { // 提示是否删除
                        final ConfirmDialog dialog = new ConfirmDialog(activity);
                        dialog.setMessage("确定删除该图片？");
                        dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // index is the position captured when this cell was bound;
                                // removing it shifts later records down, and notifyDataSetChanged
                                // rebinds the cells so their handlers capture the new positions.
                                pictures.remove(index);
                                notifyDataSetChanged();

                                String activityName = activity.getClass().getName();
                                // Receivers get the fully qualified class name of the host
                                // activity in the "activity" extra and can use it to tell which
                                // screen lost a picture.
                                Intent intent = new Intent("ImgDeleted");
                                intent.putExtra("activity", activityName);
                                activity.sendBroadcast(intent);

                                dialog.dismiss();
                            }
                        });
                    } else { // 图片处于上传状态，直接从数组中删除

                        pictures.remove(index);
                        // Removing the picture that was uploading releases the static flag and
                        // moves the first record still in state "0" to "1". That record and its
                        // local path from getNickname are passed to the host's upload method,
                        // chosen by type and activity class. For TYPE_SHOP_REVIEW and
                        // TYPE_POST_SHOP_PIC the host is cast directly, so it must be CommonPicAct
                        // or PostShopActivity, or a ClassCastException follows.
                        if (state.equals("1")) { // 图片正在上传，继续上传下一张图片
                            PicUploader.uploading = false;
                            for (int i = 0; i < pictures.size(); i++) {
                                SerialRecord record = pictures.get(i);
                                if (record != null && record.getState().equals("0")) {
                                    record.setState("1"); //0 待上传 1 正在上传 2 已上传
                                    if (type.equals(TYPE_INFO)) {
                                        if (activity instanceof PostPerInfosActivity) {
                                            ((PostPerInfosActivity)activity).uploadPicture(record, record.getNickname(), false);
                                        } else if (activity instanceof PostYpInfosActivity) {
                                            ((PostYpInfosActivity)activity).uploadPic(record, record.getNickname(), false);
                                        }
                                    } else if (type.equals(TYPE_SHOP_REVIEW)) {
                                        ((CommonPicAct)activity).uploadPic(record, record.getNickname(), false);
                                    } else if (type.equals(TYPE_FORUM_PIC)) { // 发帖，回复帖子
                                        if (activity instanceof PostForumAct) {
                                            ((PostForumAct)activity).uploadPicture(record, record.getNickname(), false);
                                        } else if (activity instanceof PostForumReplyAct) {
                                            ((PostForumReplyAct)activity).compressAndUpload(record, record.getNickname(), false);
                                        } else if (activity instanceof PostDongtaiAct){
                                            ((PostDongtaiAct)activity).uploadPicture(record, record.getNickname(), false);
                                        }
                                    } else if (type.equals(TYPE_POST_SHOP_PIC)){
                                        ((PostShopActivity)activity).uploadPicture(record, record.getNickname(), false);
                                    }
                                    // Only one upload is started here; the remaining waiting
                                    // records keep state "0".
                                    break;  // 只上传一张
                                }
                            }
                        }

                        notifyDataSetChanged();

                        String activityName = activity.getClass().getName();
                        Intent intent = new Intent("ImgDeleted");
                        intent.putExtra("activity", activityName);
                        activity.sendBroadcast(intent);
                    }
                }
            });
        }

        return convertView;

    }

    /**
     * Only delegates to BaseAdapter, which makes the grid call getView again for the visible
     * cells.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public BitmapCache.BitmapCallback bitmapCallback = new BitmapCache.BitmapCallback() {

        @Override
        public void onBitmapLoaded(ImageView imgView, Bitmap bmp, Object... args) {

            // The bitmap is applied only when args[0], taken as the path the load was for, equals
            // the view's current tag; a view rebound to another path keeps its own image.
            if (imgView != null && bmp != null) {
                String imgTag = (String) args[0];
                if (imgTag != null && imgTag.equals((String) imgView.getTag())) {
                    imgView.setImageBitmap(bmp);
                } else {
                    Log.e(tag, "callback, bmp not match");
                }
            } else {
                Log.e(tag, "callback, bmp null");
            }
        }
    };

    public final String tag = getClass().getSimpleName();
    public BitmapCache bitmapCache = new BitmapCache();

    /**
     * Opens a full-screen ImageDialog for one picture, preferring a scaled decode of the local
     * file and using the remote URL when decoding yields no bitmap.
     */
    public class PreviewClickListener implements View.OnClickListener
    {
        public String url;
        public String localPath;

        public PreviewClickListener(String localPath, String url) {
            this.url = url;
            this.localPath = localPath;
        }

        @Override
        public void onClick(View v) {
            ImageDialog dialog = new ImageDialog(activity, R.style.dialog_show_img);

            // The dialog is shown before decoding, so it is already visible while the bitmap is
            // read from disk.
            dialog.show();

            Bitmap bm = BitmapUtils.decodeScaledFromFile(localPath, activity);
            if (bm == null) {
                dialog.loadImage(url);
            } else {
                dialog.setImage(bm);
                dialog.setImageVisibility(View.VISIBLE);
            }
        }
    }
}

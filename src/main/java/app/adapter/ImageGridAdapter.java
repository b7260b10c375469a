/*
 * Fills a picture grid from a list of SerialRecord entries and draws the last list entry as an
 * upload button instead of a picture. Picture cells show a local file through BitmapCache when the
 * record's nickname names an existing file; otherwise they load a remote URL, built from the
 * source key, through the shared ImageLoader. Tapping a picture opens ImagePreviewListener's
 * dialog. The delete button removes the entry and, when the entry was the one uploading, starts
 * the first waiting entry on the host activity. It then broadcasts "ImgDeleted" so the host can
 * react. Upload state is read from the static PicUploader.uploading flag and from each record's
 * state string.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.selmevia.www.PostShopPicAct;
import com.selmevia.www.PostYpInfosActivity;
import com.selmevia.www.R;

import java.io.File;
import java.util.ArrayList;

import app.config2.ApiConstants;
import app.dialog.ConfirmDialog;
import app.dialog.ImageDialog;
import app.listener.ImageLoadListener;
import app.model.SerialRecord;
import util.AppUtils;
import app.util.BitmapUtils;
import app.util.NetworkUtils;
import app.util.PicUploader;
import app.util.PicturePicker;
import app.util.ToastUtil;

/**
 * 图片的GridView的适配器
 */
public class ImageGridAdapter extends BaseAdapter {

    public Activity activity;
    public GridView gridView;
    public ArrayList<SerialRecord> items;
    /**
     * Host-side picker; its showPickerDialog is called from the upload button once every limit and
     * state check passes.
     */
    public PicturePicker listener;
    /**
     * Its ready flag is cleared on every upload-button tap, before the limit checks run.
     */
    public PicUploader uploadState;
    public NetworkUtils util = new NetworkUtils();

    /**
     * Parsed from countStr in the constructor; stays 0 when countStr is blank.
     */
    public int count = 0;

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    public ImageLoadingListener loadingListener = new ImageLoadListener();

    public static final String SOURCE_INFO = "info";
    public static final String SOURCE_SHOP_PINGJIA = "dianpu_pingjia";//店铺评价相关图片
    public static final String SOURCE_SHOP_PIC = "dianpu_pic";//店铺内得图片（凑热闹等）
    public static final String SOURCE_FORUM_PIC = "forum_pic";
    public static final String SOURCE_SHOP_POST_PIC = "post_dianpu_pic";
    /**
     * Selects both the URL prefix for remote images and the host method that continues uploads
     * after a delete; any value other than the SOURCE_ constants leaves cells on the loading
     * drawable with no preview listener.
     */
    public String source = "";

    public final String TAG = this.getClass().getSimpleName();

    public ImageGridAdapter(Activity activity, GridView gridView, ArrayList<SerialRecord> items,
                            PicturePicker listener, PicUploader uploader, String countStr, String source) {
        this.source = source;
        this.activity = activity;

        if (AppUtils.isNotBlank(countStr)) {
            // Integer.parseInt throws NumberFormatException for any non-blank text that is not a
            // whole number.
            this.count = Integer.parseInt(countStr);
        }

        // Shared by every remote cell: the loading drawable covers loading, empty URI and failure,
        // bitmaps are cached on disk only, and RGB_565 halves per-pixel memory against ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading)
                .showImageForEmptyUri(R.drawable.pic_loading)
                .showImageOnFail(R.drawable.pic_loading)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        this.gridView = gridView;
        this.items = items;
        this.listener = listener;
        this.uploadState = uploader;
    }

    @Override
    public int getCount() {
        // Hides the upload-button cell once the list reaches exactly 10 entries: with 10 entries
        // the positions shown are 0 to 8, so position 9 (items.size() - 1) is never bound.
        if (items.size() == 10) {
            return 9;
        }
        return items.size();
    }

    public BitmapCache.BitmapCallback bitmapCallback = new BitmapCache.BitmapCallback() {
        @Override
        public void onBitmapLoaded(ImageView image, Bitmap bitmap, Object... backups) {
            // Applies the bitmap only while the ImageView's tag still equals the path passed as
            // the first extra argument, so a late load cannot land on a cell now tagged with a
            // different path.
            if (image != null && bitmap != null) {
                String backup = (String) backups[0];
                if (backup != null && backup.equals((String) image.getTag())) {
                    image.setImageBitmap(bitmap);
                } else {
                    Log.e(TAG, "callback, bmp not match");
                }
            } else {
                Log.e(TAG, "callback, bmp null");
            }
        }
    };
    public BitmapCache bitmapCache = new BitmapCache();

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so the listeners and
        // tags set below always belong to a fresh view.
        View view = View.inflate(activity, R.layout.gridview_push_pic_shop_pingjia_item, null);

        final LinearLayout ll_delete_btn = (LinearLayout) view.findViewById(R.id.ll_delete_btn);
        final ImageView img = (ImageView) view.findViewById(R.id.push_pic);
        final TextView tv_status = (TextView) view.findViewById(R.id.tv_status);

        // 最后一个下标是上传按钮
        if (position == items.size() - 1) {
            // The last index of items is the upload button, not a picture, so the delete button
            // and status text are hidden for it.
            img.setImageResource(R.drawable.file_upload_shop_pingjia);
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A BaseActivity host that reports not logged in gets its no-network tip; a
                    // BaseFragment host is sent to login; either way the tap ends here.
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
                    if (PicUploader.uploading) {
                        ToastUtil.showToast(activity, "图片正在上传...");
                    } else {
                        // From here on the tap is refused when an upload runs, the list is over
                        // its limit (PostDongtaiAct allows up to 9 entries, other hosts up to 30),
                        // or any non-null record is not in state "2"; only after all three pass
                        // does the picker open.
                        uploadState.ready = false;
                        boolean ready = true;
                        // 判断条件
                        if (activity instanceof PostDongtaiAct) {
                            if (items.size() > 9) {
                                ready = false;
                                ToastUtil.showToast(activity, "最多只能上传9张图片");
                            }
                        } else {
                            if (items.size() > 30) {
                                ready = false;
                                ToastUtil.showToast(activity, "最多只能上传30张图片");
                            }
                        }
                        if (ready) {
                            // 做最后的状态状态判断
                            boolean loading = false;
                            // The loop also checks the button entry; null entries are skipped, and
                            // the first record whose state is not "2" stops the loop.
                            for (int i = 0; i < items.size(); i++) {
                                SerialRecord rec = items.get(i);
                                if (rec!=null && !rec.getState().equals("2")) {
                                    loading = true;//多个图片情况下有不为2,表示有异常需要避免
                                    break;
                                }
                            }
                            if (loading) {
                                ToastUtil.showToast(activity, "图片正在上传...");
                            } else {
                                listener.showPickerDialog();

                            }
                        }
                    }
                }
            });
            ll_delete_btn.setVisibility(View.GONE);
            tv_status.setVisibility(View.GONE);

        } else {
            // 设置默认图片
            img.setImageResource(R.drawable.pic_loading);

            // The nickname field holds a local file path; when that file exists it wins over any
            // remote URL, as with a picture still being uploaded from the device.
            final SerialRecord rec = items.get(position);
            final String nickname = rec.getNickname();
            if (nickname != null && new File(nickname).exists()) {
                // The tag is the key the bitmap callback compares against before setting the
                // image.
                img.setTag(nickname);
                bitmapCache.loadBitmap(img, null, nickname, bitmapCallback);
            } else {
                if (source.equals(SOURCE_INFO)) {
                    // Remote URLs join a prefix chosen by source with the record's remark;
                    // SOURCE_INFO uses the avatar prefix, the forum source the channel prefix, and
                    // the three shop sources the deviceId prefix.
                    String url = ApiConstants.userAvatarUrl + rec.getRemark();
                    imageLoader.displayImage(url, img, displayOptions, loadingListener);
                }else if (source.equals(SOURCE_SHOP_PINGJIA)) {
                    String url = ApiConstants.deviceId + rec.getRemark();
                    imageLoader.displayImage(url, img, displayOptions, loadingListener);
                }else if (source.equals(SOURCE_SHOP_PIC)) {
                    String url = ApiConstants.deviceId + rec.getRemark();
                    imageLoader.displayImage(url, img, displayOptions, loadingListener);
                } else if (source.equals(SOURCE_FORUM_PIC)) {
                    String url = ApiConstants.channelId + rec.getRemark();
                    imageLoader.displayImage(url, img, displayOptions, loadingListener);
                } else if (source.equals(SOURCE_SHOP_POST_PIC)) {
                    String url = ApiConstants.deviceId + rec.getRemark();
                    imageLoader.displayImage(url, img, displayOptions, loadingListener);
                }
            }

            // 点击图片显示大图
            if (source.equals(SOURCE_INFO)) {
                // The preview gets the record's avatar as a local path and, as fallback, the same
                // prefix as the cell joined with the record id rather than the remark.
                img.setOnClickListener(new ImagePreviewListener(rec.getAvatar(), ApiConstants.userAvatarUrl + rec.getRecordId()));
            } else if (source.equals(SOURCE_SHOP_PINGJIA)) {
                img.setOnClickListener(new ImagePreviewListener(rec.getAvatar(), ApiConstants.deviceId + rec.getRecordId()));
            } else if (source.equals(SOURCE_SHOP_PIC)) {
                img.setOnClickListener(new ImagePreviewListener(rec.getAvatar(), ApiConstants.deviceId + rec.getRecordId()));
            } else if (source.equals(SOURCE_FORUM_PIC)) {
                img.setOnClickListener(new ImagePreviewListener(rec.getAvatar(), ApiConstants.channelId + rec.getRecordId()));
            } else if (source.equals(SOURCE_SHOP_POST_PIC)) {
                img.setOnClickListener(new ImagePreviewListener(rec.getAvatar(), ApiConstants.deviceId + rec.getRecordId()));
            }

            // The state is captured here for the delete listener, so it reflects the record at
            // bind time; state "2" hides the status text and every other state shows it.
            final String state = rec.getState();
            if (state.equals("2")) {
                tv_status.setVisibility(View.GONE);
            } else {
                tv_status.setVisibility(View.VISIBLE);
            }

            // 设置删除按钮
            ll_delete_btn.setOnClickListener(new View.OnClickListener() {
                // State "2" asks for confirmation first; every other state deletes at once, and
                // state "1" also hands the upload on to the next record.
                @Override
                public void onClick(View v) {
                    // 如果状态为 2 则提示用户是否删除，否则直接删除，并停止上传，开始下一张上传
                    if (state.equals("2")) {
                        final ConfirmDialog dialog = new ConfirmDialog(activity);
                        dialog.setMessage("确定删除该图片？");
                        dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v1) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v1) {
                                // position was captured when the row was bound;
                                // notifyDataSetChanged rebinds every row, so each remaining row
                                // gets its new index.
                                items.remove(position);
                                notifyDataSetChanged();
                                String t = activity.getClass().getName();
                                // Sent after every delete, confirmed or not, carrying the host
                                // activity's class name so receivers can tell which screen lost a
                                // picture.
                                Intent intent = new Intent("ImgDeleted");
                                intent.putExtra("activity", t);
                                activity.sendBroadcast(intent);
                                dialog.dismiss();
                            }
                        });
                    } else {
                        items.remove(position);
                        // 如果删除的是正在上传的图片，那么开始下一张上传
                        if (state.equals("1")) {
                            // The static flag is cleared before the next upload starts, so that
                            // upload is not refused as already running.
                            PicUploader.uploading = false;
                            for (int i = 0; i < items.size(); i++) {
                                SerialRecord rec = items.get(i);
                                // Only the first record in state "0" is promoted to "1" and
                                // uploaded; e.g. states ["2","0","0"] after the delete become
                                // ["2","1","0"].
                                if (rec != null && rec.getState().equals("0")) {
                                    rec.setState("1");
                                    // The host is cast by source; for the shop sources the cast
                                    // has no instanceof check, so a host of another class throws
                                    // ClassCastException here, while the info and forum sources do
                                    // nothing for an unlisted host.
                                    if (source.equals(SOURCE_INFO)) {
                                        if (activity instanceof PostPerInfosActivity) {
                                            ((PostPerInfosActivity) activity).uploadPicture(rec, rec.getNickname(), false);
                                        } else if (activity instanceof PostYpInfosActivity) {
                                            ((PostYpInfosActivity) activity).uploadPic(rec, rec.getNickname(), false);
                                        }

                                    }else if (source.equals(SOURCE_SHOP_PINGJIA)) {
                                        ((CommonPicAct)activity).uploadPic(rec, rec.getNickname(), false);
                                    } else if (source.equals(SOURCE_SHOP_PIC)) {
                                        ((PostShopPicAct) activity).compressAndUpload(rec, rec.getNickname(), false);
                                    } else if (source.equals(SOURCE_FORUM_PIC)) {
                                        if (activity instanceof PostForumAct) {
                                            ((PostForumAct) activity).uploadPicture(rec, rec.getNickname(), false);
                                        } else if (activity instanceof PostForumReplyAct) {
                                            ((PostForumReplyAct) activity).compressAndUpload(rec, rec.getNickname(), false);
                                        } else if (activity instanceof PostDongtaiAct) {
                                            ((PostDongtaiAct) activity).uploadPicture(rec, rec.getNickname(), false);
                                        }
                                    } else if (source.equals(SOURCE_SHOP_POST_PIC)) {
                                        ((PostShopActivity) activity).uploadPicture(rec, rec.getNickname(), false);
                                    }
                                    break;
                                }
                            }
                        }
                        // Runs after removal and any promotion, so the grid redraws with the
                        // promoted record's new state.
                        notifyDataSetChanged();
                        String t = activity.getClass().getName();
                        Intent intent = new Intent("ImgDeleted");
                        intent.putExtra("activity", t);
                        activity.sendBroadcast(intent);

                    }

                }
            });
        }
        return view;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates; rows refresh through getView being called again for each visible
        // position.
        super.notifyDataSetChanged();
    }

    /**
     * Opens a full-screen dialog for one picture, preferring a local file over a network load.
     */
    public class ImagePreviewListener implements View.OnClickListener {
        public String url;
        public String path;

        public ImagePreviewListener(String avatar, String url) {
            this.url = url;
            this.path = avatar;
        }

        @Override
        public void onClick(View v) {
            ImageDialog dialog = new ImageDialog(activity, R.style.dialog_show_img);
            // The dialog is shown before decoding, so it is already open while the file decode or
            // URL load happens.
            dialog.show();

            // A null bitmap, from a missing or undecodable local path, falls back to loading the
            // remote URL inside the dialog.
            Bitmap bitmap = BitmapUtils.decodeScaledFromFile(path, activity);
            if (bitmap == null) {
                dialog.loadImage(url);
            } else {
                dialog.setImage(bitmap);
                dialog.setImageVisibility(View.VISIBLE);
            }
        }
    }
}

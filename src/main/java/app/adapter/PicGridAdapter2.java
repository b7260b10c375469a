/*
 * Backs a GridView of pictures being attached to a post: each SerialRecord in pics becomes a tile,
 * and the tile at the list's last index is drawn as an add button instead of a picture. A tile
 * shows a local file through BitmapCache when its getNickname() path exists; otherwise it loads
 * getRemark() with Universal Image Loader, behind a prefix chosen by picType. Tiles let the user
 * set a cover, open a preview or delete the picture. Deleting an upload in progress hands the next
 * pending record to the hosting activity's upload method, so the activity passed in must match
 * picType. The host and adapter share the pics list, the static PicUploader.uploading flag and an
 * "ImgDeleted" broadcast.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.view.RoundAngleFrameLayout;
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

import java.io.File;
import java.util.ArrayList;

/**
 * 发布页面中上传图片的网格适配器，最后一项为添加按钮
 */
public class PicGridAdapter2 extends BaseAdapter {

    public NetworkUtils uploadHelper = new NetworkUtils();
    /**
     * Shared with the caller: the adapter reads and removes entries directly, and draws the entry
     * at the last index as the add slot rather than as a picture.
     */
    public ArrayList<SerialRecord> pics;
    public Activity activity;
    /**
     * Its showPickerDialog() is called when the add tile passes the login, limit and upload
     * checks.
     */
    public PicturePicker uploadCallback;
    /**
     * Its ready flag is cleared each time the add tile gets past the login and static upload
     * check.
     */
    public PicUploader uploadState;
    public GridView gridView;
    public int shopId = 0;
    /**
     * Built in the constructor and used for every network load in getView.
     */
    public DisplayImageOptions displayOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener loadingListener = new ImageLoadListener();
    // 标记当前图片的类型
    public String picType = "";
    /**
     * 图片所属类型，决定图片地址前缀及上传所用的页面
     */
    public static final String TYPE_INFO = "info";
    public static final String TYPE_DIANPU_PINGJIA = "dianpu_pingjia";
    public static final String TYPE_DIANPU_PIC = "dianpu_pic";
    public static final String TYPE_FORUM_PIC = "forum_pic";
    public static final String TYPE_POST_DIANPU_PIC = "post_dianpu_pic";
    public final String logTag = getClass().getSimpleName();

    /**
     * 本地图片异步加载回调
     */
    public BitmapCache.BitmapCallback callback = new BitmapCache.BitmapCallback() {

        @Override
        public void onBitmapLoaded(ImageView imageView, Bitmap bmp, Object... params) {
            // Drops results that have no view or no bitmap; the tag check below then keeps a
            // bitmap off a view whose tag holds a different path.
            if (imageView == null || bmp == null) {
                Log.e(logTag, "callback, bmp null");
                return;
            }
            // params[0] is the path that getView passed to displayBmp and also set as the view's
            // tag.
            String path = (String) params[0];
            if (path == null || !path.equals((String) imageView.getTag())) {
                Log.e(logTag, "callback, bmp not match");
                return;
            }
            imageView.setImageBitmap(bmp);
        }

    };
    /**
     * Tile height in pixels, computed once in the constructor from the screen width.
     */
    public int itemSize;
    /**
     * Loads local files for tiles whose getNickname() path exists on disk.
     */
    public BitmapCache bitmapCache = new BitmapCache();

    /**
     * @param picker
     *            取照片的回调
     * @param uploader
     *            标记上传状态
     * @param type
     *            数字字符串
     * @param category
     *            图片类型
     */
    public PicGridAdapter2(Activity act, GridView gridView, ArrayList<SerialRecord> imgList, PicturePicker picker,
            PicUploader uploader, String type, String category) {
        picType = category;
        this.activity = act;
        // A non-blank type must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException; a blank type leaves shopId at 0.
        if (AppUtils.isNotBlank(type)) {
            shopId = Integer.parseInt(type);
        }
        // Loading, empty and failed images all show pic_loading; caching only on disk and decoding
        // to RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) keep memory low when many
        // tiles load.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_loading)
                .showImageForEmptyUri(R.drawable.pic_loading).showImageOnFail(R.drawable.pic_loading).cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.gridView = gridView;
        pics = imgList;
        uploadCallback = picker;
        uploadState = uploader;
        // Five columns share the screen width minus 94dp: on a 1080px screen where dpToPx gives
        // 282 for 94dp, (1080 - 282) / 5 = 159.6, which the cast truncates to 159.
        itemSize = (int) (((act.getWindowManager().getDefaultDisplay().getWidth()) - DisplayUtils.dpToPx(act, 94.0F)) / 5.0F);
    }

    /**
     * 列表满10项时只显示前9项
     */
    @Override
    public int getCount() {
        // With exactly 10 records only positions 0 to 8 are bound, so index 9, the add slot, is
        // never drawn; any other size shows every record, add slot included.
        if (pics.size() == 10) {
            return 9;
        } else {
            return pics.size();
        }

    }

    @Override
    public Object getItem(int position) {
        // Positions map straight to list indices, including the add slot.
        return pics.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * A new view is inflated on every call, so convertView is never reused and nothing carries
     * over between tiles.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // TODO 这里可以换成更高效的adapter写法
        convertView = View.inflate(activity, R.layout.post_shop_gridview_push_item, null);
        // 调整view的大小
        RoundAngleFrameLayout layout = (RoundAngleFrameLayout) convertView.findViewById(R.id.rf_img);
        // Only the height is changed; the width stays whatever the layout gives the frame.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.height = itemSize;
        layout.setLayoutParams(params);

        ImageView deleteImg = (ImageView) convertView.findViewById(R.id.delete_btn);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.push_pic);
        final TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
        final TextView tvCover = (TextView) convertView.findViewById(R.id.tv_cover);
        final TextView tvCoverStatus = (TextView) convertView.findViewById(R.id.tv_cover_status);
        // The tile is chosen by position alone, and the record at this index is never read.
        if (position == pics.size() - 1) {// 最后一个默认是添加
            imageView.setImageResource(R.drawable.shop_add_pic);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Login is checked first; if the host reports no login, the tap ends here
                    // after the host's own prompt.
                    if (getActivity(PicGridAdapter2.this) instanceof BaseActivity) {
                        if (!((BaseActivity) getActivity(PicGridAdapter2.this)).isLoggedIn()) {
                            ((BaseActivity) getActivity(PicGridAdapter2.this)).showNoNetworkTip();
                            return;
                        }
                    } else if (getActivity(PicGridAdapter2.this) instanceof BaseFragment) {
                        if (!((BaseFragment) getActivity(PicGridAdapter2.this)).isLoggedIn()) {
                            ((BaseFragment) getActivity(PicGridAdapter2.this)).openLogin();
                            return;
                        }
                    }
                    // PicUploader.uploading is static and shared by every adapter instance.
                    if (!PicUploader.uploading) {// 没有上传的图片
                        uploadState.ready = false;
                        boolean canAdd = false;
                        // The limits count the add slot too. For PostDongtaiAct, 8 pictures plus
                        // the add slot give size 9, so a pick is allowed; at size 10 getCount then
                        // hides the add tile.
                        if (getActivity(PicGridAdapter2.this) instanceof PostDongtaiAct) {
                            if (pics.size() > 9) {
                                ToastUtil.show(getActivity(PicGridAdapter2.this), "最多只能上传9张图片");
                            } else {
                                canAdd = true;
                            }
                        } else {
                            if (pics.size() > 30) {
                                ToastUtil.show(getActivity(PicGridAdapter2.this), "最多只能上传30张图片");
                            } else {
                                canAdd = true;
                            }
                        }
                        if (canAdd) {
                            boolean uploading = false;
                            // The loop runs up to the last index, so the record there is checked
                            // like the rest; any non-null record whose state is not "2" blocks the
                            // picker.
                            for (int i = 0; i < pics.size(); i++) {
                                SerialRecord img = pics.get(i);
                                if (img != null && !img.getState().equals("2")) {
                                    uploading = true;
                                    break;
                                }
                            }
                            if (!uploading) {// 如果没有上传的图片就可以去添加图片了，否则图片还在上传就不能添加新图片了
                                uploadCallback.showPickerDialog();
                            } else {
                                ToastUtil.show(getActivity(PicGridAdapter2.this), "图片正在上传...");
                            }
                        }
                    } else {
                        ToastUtil.show(getActivity(PicGridAdapter2.this), "图片正在上传...");
                    }
                }
            });
            // The add tile hides the delete, status and cover controls.
            deleteImg.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            tvCover.setVisibility(View.GONE);
            tvCoverStatus.setVisibility(View.GONE);
        } else {// 普通图片显示
            imageView.setImageResource(R.drawable.pic_loading);
            // The state is read once per bind, and the listeners below use this snapshot, so a
            // picture that finishes uploading needs a rebind before it can be made the cover or
            // get the confirm dialog on delete.
            final SerialRecord data = pics.get(position);
            final String type = data.getState();

            tvCover.setVisibility(View.VISIBLE);

            // 根据图片的选中状态分别进行显示
            if (data.isSelected()) {
                tvCoverStatus.setVisibility(View.VISIBLE);
                tvCover.setTextColor(0xfffd8023);
                tvCover.setText("已设为封面");
            } else {
                tvCoverStatus.setVisibility(View.GONE);
                tvCover.setTextColor(0xff8c8c8c);
                tvCover.setText("设为封面");
            }
            // 点击设置封面
            tvCover.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 上传完成的图片才能被选成封面图片
                    if (type.equals("2")) {

                        // Tapping the label toggles the cover; selecting clears the flag on every
                        // other record it visits, leaving at most one cover among them.
                        if (data.isSelected()) {
                            data.setSelected(false);

                        } else {
                            data.setSelected(true);

                            // Stops before the last index, so the add slot's record is never
                            // touched.
                            for (int i = 0; i < pics.size() - 1; i++) {// 处理本级列表中其他的图片，去掉他们的选定状态
                                SerialRecord data2 = pics.get(i);
                                if (data != data2) {
                                    data2.setSelected(false);
                                }
                            }
                        }
                        // Whatever activity hosts this grid, a live PostShopActivity is asked to
                        // recheck its submit state.
                        PostShopActivity instance = PostShopActivity.instance;
                        if (null != instance) {
                            instance.updateSubmitState();
                        }
                        // Rebinding redraws every cover label with the new selection.
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.show(getActivity(PicGridAdapter2.this), "请稍后");
                    }
                }
            });
            // A local file takes priority over the network copy; the path goes into the tag so the
            // BitmapCache callback can match it.
            String saveUrl = data.getNickname();
            if (saveUrl != null && new File(saveUrl).exists()) {
                imageView.setTag(saveUrl);
                bitmapCache.displayBmp(imageView, null, saveUrl, callback);
            } else if (picType.equals(TYPE_INFO)) {
                // Each picType joins its own ApiConstants prefix to getRemark(); an unknown
                // picType loads nothing and leaves pic_loading in place.
                imageLoader.displayImage(ApiConstants.userAvatarUrl + data.getRemark(), imageView, displayOptions, loadingListener);
            } else if (picType.equals(TYPE_DIANPU_PINGJIA)) {
                imageLoader.displayImage(ApiConstants.deviceId + data.getRemark(), imageView, displayOptions, loadingListener);
            } else if (picType.equals(TYPE_DIANPU_PIC)) {
                imageLoader.displayImage(ApiConstants.deviceId + data.getRemark(), imageView, displayOptions, loadingListener);
            } else if (picType.equals(TYPE_FORUM_PIC)) {
                imageLoader.displayImage(ApiConstants.channelId + data.getRemark(), imageView, displayOptions, loadingListener);
            } else if (picType.equals(TYPE_POST_DIANPU_PIC)) {
                imageLoader.displayImage(ApiConstants.deviceId + data.getRemark(), imageView, displayOptions, loadingListener);
            }
            // 点击预览大图
            if (picType.equals(TYPE_INFO)) {
                // The preview gets the local path from getAvatar() and, as fallback, the same
                // per-type prefix joined to getRecordId(); an unknown picType attaches no preview
                // listener.
                imageView.setOnClickListener(new PreviewClickListener(data.getAvatar(), ApiConstants.userAvatarUrl + data
                        .getRecordId()));
            } else if (picType.equals(TYPE_DIANPU_PINGJIA)) {
                imageView.setOnClickListener(new PreviewClickListener(data.getAvatar(), ApiConstants.deviceId + data
                        .getRecordId()));
            } else if (picType.equals(TYPE_DIANPU_PIC)) {
                imageView.setOnClickListener(new PreviewClickListener(data.getAvatar(), ApiConstants.deviceId + data
                        .getRecordId()));
            } else if (picType.equals(TYPE_FORUM_PIC)) {
                imageView.setOnClickListener(new PreviewClickListener(data.getAvatar(), ApiConstants.channelId + data
                        .getRecordId()));
            } else if (picType.equals(TYPE_POST_DIANPU_PIC)) {
                imageView.setOnClickListener(new PreviewClickListener(data.getAvatar(), ApiConstants.deviceId + data
                        .getRecordId()));
            }

            // tv_status is shown for any state other than "2".
            if (type.equals("2")) {// 上传完成的
                tvStatus.setVisibility(View.GONE);
            } else {
                tvStatus.setVisibility(View.VISIBLE);
            }

            deleteImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finished uploads ask for confirmation before removal; the other states are
                    // removed at once.
                    if (type.equals("2")) {
                        final ConfirmDialog dialog = new ConfirmDialog(getActivity(PicGridAdapter2.this));
                        dialog.setMessage("确定删除该图片？");
                        dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Removes by the position captured at this bind, then rebinds so
                                // later taps carry updated positions.
                                pics.remove(position);

                                notifyDataSetChanged();
                                String name = getActivity(PicGridAdapter2.this).getClass().getName();
                                // Both delete paths send this same broadcast, with the host's
                                // class name in the activity extra.
                                Intent intent = new Intent("ImgDeleted");
                                intent.putExtra("activity", name);
                                getActivity(PicGridAdapter2.this).sendBroadcast(intent);
                                dialog.dismiss();
                            }
                        });
                    } else {
                        pics.remove(position);
                        // Deleting the upload in progress clears the static flag and starts the
                        // first record in state "0", setting it to "1" before calling the host;
                        // the break starts at most one record per deletion.
                        if (type.equals("1")) {// 如果图片是上传中则寻找一张没有处理的图片进行上传
                            PicUploader.uploading = false;
                            for (int i = 0; i < pics.size(); i++) {
                                SerialRecord img = pics.get(i);
                                if (img != null && img.getState().equals("0")) {
                                    img.setState("1");

                                    // The next upload is routed by picType and the hosting
                                    // activity's class. TYPE_DIANPU_PINGJIA requires the host to
                                    // be a CommonPicAct, TYPE_DIANPU_PIC a PostShopPicAct and
                                    // TYPE_POST_DIANPU_PIC a PostShopActivity; any other host
                                    // makes the cast throw ClassCastException.
                                    if (getPicType(PicGridAdapter2.this).equals(TYPE_INFO)) {
                                        // The TYPE_INFO and TYPE_FORUM_PIC routes check the host
                                        // with instanceof before casting; every route passes the
                                        // record's getNickname() path and false.
                                        if (getActivity(PicGridAdapter2.this) instanceof PostPerInfosActivity) {
                                            ((PostPerInfosActivity) getActivity(PicGridAdapter2.this)).uploadPicture(img, img
                                                    .getNickname(), false);

                                        } else if (getActivity(PicGridAdapter2.this) instanceof PostYpInfosActivity) {
                                            ((PostYpInfosActivity) getActivity(PicGridAdapter2.this)).uploadPic(img, img
                                                    .getNickname(), false);
                                        }
                                    } else if (getPicType(PicGridAdapter2.this).equals(TYPE_DIANPU_PINGJIA)) {
                                        // 点评图片上传的地方
                                        ((CommonPicAct) getActivity(PicGridAdapter2.this)).uploadPic(img, img.getNickname(), false);
                                    } else if (getPicType(PicGridAdapter2.this).equals(TYPE_DIANPU_PIC)) {
                                        ((PostShopPicAct) getActivity(PicGridAdapter2.this)).compressAndUpload(img, img.getNickname(), false);
                                    } else if (getPicType(PicGridAdapter2.this).equals(TYPE_FORUM_PIC)) {
                                        if (getActivity(PicGridAdapter2.this) instanceof PostForumAct) {
                                            ((PostForumAct) getActivity(PicGridAdapter2.this)).uploadPicture(img, img
                                                    .getNickname(), false);
                                        } else if (getActivity(PicGridAdapter2.this) instanceof PostForumReplyAct) {
                                            ((PostForumReplyAct) getActivity(PicGridAdapter2.this)).compressAndUpload(img, img
                                                    .getNickname(), false);
                                        } else if (getActivity(PicGridAdapter2.this) instanceof PostDongtaiAct) {
                                            ((PostDongtaiAct) getActivity(PicGridAdapter2.this)).uploadPicture(img, img
                                                    .getNickname(), false);
                                        }
                                    } else if (getPicType(PicGridAdapter2.this).equals(TYPE_POST_DIANPU_PIC)) {
                                        ((PostShopActivity) getActivity(PicGridAdapter2.this)).uploadPicture(img, img.getNickname(),
                                                false);
                                    }
                                    break;

                                }
                            }
                        }
                        // Runs for every unconfirmed delete, whether or not a new upload was
                        // started.
                        notifyDataSetChanged();
                        String name = getActivity(PicGridAdapter2.this).getClass().getName();
                        Intent intent = new Intent("ImgDeleted");
                        intent.putExtra("activity", name);
                        getActivity(PicGridAdapter2.this).sendBroadcast(intent);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * 点击图片进行预览
     */
    public class PreviewClickListener implements OnClickListener {

        public String imageUrl;
        public String imagePath;

        /**
         * Arguments come as (local path, remote URL) and are stored in imagePath and imageUrl in
         * that order.
         */
        public PreviewClickListener(String path, String url) {
            imageUrl = url;
            imagePath = path;
        }

        @Override
        public void onClick(View v) {
            // The dialog is shown before decoding, then filled with either the decoded file or a
            // URL load.
            ImageDialog dialog = new ImageDialog(getActivity(PicGridAdapter2.this), R.style.dialog_show_img);
            dialog.show();
            // 无法加载本地图时才在这里去显示新图
            Bitmap bitmap = BitmapUtils.decodeScaledFromFile(imagePath, getActivity(PicGridAdapter2.this));
            // A null bitmap, for example from a missing or unreadable file, falls back to loading
            // imageUrl.
            if (bitmap == null) {
                dialog.loadImage(imageUrl);
            } else {
                dialog.setImage(bitmap);
                dialog.setImageVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Only delegates to BaseAdapter; each rebind rebuilds every tile, since getView always
     * inflates a new view.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Static accessors through which the anonymous listeners read the adapter's fields via
     * PicGridAdapter2.this.
     */
    public static Activity getActivity(PicGridAdapter2 adapter) {
        return adapter.activity;
    }

    public static PicUploader getUploadState(PicGridAdapter2 adapter) {
        return adapter.uploadState;
    }

    public static ArrayList getPics(PicGridAdapter2 adapter) {
        return adapter.pics;
    }

    public static PicturePicker getUploadCallback(PicGridAdapter2 adapter) {
        return adapter.uploadCallback;
    }

    public static String getPicType(PicGridAdapter2 adapter) {
        return adapter.picType;
    }
}

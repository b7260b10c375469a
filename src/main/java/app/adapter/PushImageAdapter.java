/*
 * Drives the picture grid of several posting screens. Each SerialRecord is one tile with a delete
 * button and an upload status label, and the last position is always rendered as the add tile that
 * opens the picker. A tile loads a local file through BitmapCache when the record's nickname is an
 * existing path; otherwise it loads a network image whose base URL is chosen by picType. Upload
 * progress is tracked by each record's state string and by the static PicUploader.uploading flag,
 * which the add and delete handlers read and clear. Deleting a record can start the next queued
 * upload through the host activity and broadcasts "ImgDeleted".
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.selmevia.www.PostYpInfosActivity;
import com.selmevia.www.R;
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

public class PushImageAdapter extends BaseAdapter {
    private NetworkUtils helper = new NetworkUtils();
    /**
     * Stays 0 when the constructor's typeId string is blank; a non-blank value must be a decimal
     * integer, or parseInt throws.
     */
    private int typeId = 0;
    private Activity activity;
    private GridView gridView;
    private ArrayList<SerialRecord> items;
    /**
     * The host-supplied picker, opened only from the add tile.
     */
    private PicturePicker callback;
    /**
     * Its ready flag is cleared on each add-tile tap that passes the login check and finds no
     * upload running.
     */
    private PicUploader uploadState;
    private int itemSize;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener loadingListener = new ImageLoadListener();
    private DisplayImageOptions displayOptions;
    /**
     * Compared with the TYPE_ constants to choose the image URL prefix, the add-tile icon and the
     * re-upload call. A value that matches none loads no network image and attaches no preview
     * listener.
     */
    private String picType = "";
    public final static String TYPE_INFO = "info";
    public final static String TYPE_DIANPU_PINGJIA = "dianpu_pingjia";
    public final static String TYPE_DIANPU_PIC = "dianpu_pic";
    public final static String TYPE_FORUM_PIC = "forum_pic";
    public final static String TYPE_POST_DIANPU_PIC = "post_dianpu_pic";  //个人版上传店铺照片
    private final String logTag = getClass().getSimpleName();

    /**
     * Applies a decoded bitmap only when the path in params[0] still equals the view's tag, which
     * getView sets to the file path, so a view rebound to another record is left alone.
     */
    private BitmapCache.BitmapCallback bitmapCallback = new BitmapCache.BitmapCallback() {
        @Override
        public void onBitmapLoaded(ImageView iv, Bitmap bmp, Object... params) {
            if(iv==null||bmp==null) {
                Log.e(logTag, "callback, bmp null");
                return;
            }
            String path = (String)params[0];
            if(path!=null&&path.equals((String)iv.getTag())) {
                iv.setImageBitmap(bmp);
            } else {
                Log.e(logTag, "callback, bmp not match");
            }
        }
    };
    private BitmapCache bitmapCache = new BitmapCache();

    public PushImageAdapter(Activity activity, GridView gridView, ArrayList<SerialRecord> items,
                            PicturePicker callback, PicUploader uploadState, String typeId, String picType) {
        this.picType = picType;
        this.activity = activity;
        if(AppUtils.isNotBlank(typeId)) {
            this.typeId = Integer.parseInt(typeId);
        }
        // Network thumbnails are cached on disk but not in memory. They are decoded as RGB_565 at
        // 2 bytes per pixel, downsampled by an integer factor, and have EXIF orientation applied.
        displayOptions = new DisplayImageOptions.Builder()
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
        this.gridView = gridView;
        this.items = items;
        this.callback = callback;
        this.uploadState = uploadState;
        // Tiles are square, 70dp per side converted to pixels for this display; the size is
        // applied to every cell at the end of getView.
        itemSize = DisplayUtils.dpToPx(activity, 70);
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Each call inflates a fresh view and ignores convertView, so the listeners and the final
        // position captured below always belong to the current binding.
        convertView = View.inflate(activity, R.layout.gridview_push_item, null);
        ImageButton btn = (ImageButton) convertView.findViewById(R.id.delete_btn);
        ImageView pushPic = (ImageView) convertView.findViewById(R.id.push_pic);
        TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
        // The last position is the add tile whatever record sits there, so the list must hold one
        // trailing entry for it; with an empty list getCount is 0 and no tile, not even the add
        // tile, is shown.
        if (position == items.size() - 1) {
            if (picType.equals(TYPE_INFO) || picType.equals(TYPE_POST_DIANPU_PIC)){  //个人版，则取用加号图片
                pushPic.setImageResource(R.drawable.file_upload_person_yellowpage);
            } else{
                pushPic.setImageResource(R.drawable.file_upload);
            }
            pushPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //决定未登录不可添加图片
                    if(activity instanceof BaseActivity) {
                        if(!((BaseActivity)activity).isLoggedIn()) {
                            ((BaseActivity) activity).showNoNetworkTip();
                            return;
                        }
                    } else if(activity instanceof BaseFragment) {
                        if(!((BaseFragment)activity).isLoggedIn()) {
                            ((BaseFragment) activity).openLogin();
                            return;
                        }
                    }

                    // The static flag is shared across screens; while it is set, the picker is not
                    // opened from here.
                    if (PicUploader.uploading) {
                        ToastUtil.show(activity, "图片正在上传...");

                    } else {
                        // ready is cleared before the limit checks, so it ends up false even when
                        // a limit or the busy check below stops the picker.
                        uploadState.ready = false;
                        boolean ok = false;
                        // The size counts every entry, including the trailing add-tile entry: a
                        // PostDongtaiAct host passes with up to 9 entries and any other host with
                        // up to 30.
                        if(activity instanceof PostDongtaiAct) {
                            if (items.size() <= 9) {
                                ok = true;
                            } else {
                                ToastUtil.show(activity, "最多只能上传9张图片");
                            }
                        } else {
                            if (items.size() <= 30) {
                                ok = true;
                            } else {
                                ToastUtil.show(activity, "最多只能上传30张图片");
                            }
                        }
                        if (ok) {
                            // The picker opens only when every non-null entry, including the one
                            // under the add tile, has state "2"; one queued or uploading record
                            // blocks it with the same toast as above. Null entries are skipped.
                            boolean canStart = true;
                            for(int i = 0; i < items.size(); i++) {
                                SerialRecord rcd = items.get(i);
                                if(rcd != null && !rcd.getState().equals("2")) {
                                    canStart = false;
                                    break;
                                }
                            }
                            if(canStart) {
                                callback.showPickerDialog();
                            } else {
                                ToastUtil.show(activity, "图片正在上传...");
                            }
                        }
                    }
                }
            });

            btn.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
        } else {
            // 先清除，否则滑动回来会加载上面的图片
            pushPic.setImageResource(R.drawable.pic_loading);

            SerialRecord record = items.get(position);
            String nickname = record.getNickname();
            // The nickname field carries a local file path. The tag is set before display so that
            // bitmapCallback can match the decoded result to this view.
            if(nickname != null && (new File(nickname)).exists()) {
                pushPic.setTag(nickname);
                bitmapCache.display(pushPic, null, nickname, bitmapCallback);
            } else {
                // The three shop-related types share the deviceId prefix; what is appended is the
                // record's remark.
                if (picType.equals(TYPE_INFO))
                    imageLoader.displayImage(ApiConstants.userAvatarUrl + record.getRemark(),
                            pushPic, displayOptions, loadingListener);
                else if (picType.equals(TYPE_DIANPU_PINGJIA))  //个人版-点评
                    imageLoader.displayImage(ApiConstants.deviceId + record.getRemark(),
                            pushPic, displayOptions, loadingListener);
                else if (picType.equals(TYPE_DIANPU_PIC))  //个人版-店铺发布
                    imageLoader.displayImage(ApiConstants.deviceId + record.getRemark(),
                            pushPic, displayOptions, loadingListener);
                else if (picType.equals(TYPE_FORUM_PIC)) //论坛发图片
                    imageLoader.displayImage(ApiConstants.channelId + record.getRemark(),
                            pushPic, displayOptions, loadingListener);
                else if (picType.equals(TYPE_POST_DIANPU_PIC)) //上传店铺照片
                    imageLoader.displayImage(ApiConstants.deviceId + record.getRemark(),
                            pushPic, displayOptions, loadingListener);
            }
            // The preview gets the avatar field as the local file name, plus a URL built from the
            // same prefix and the record id, not from the remark used for the thumbnail above.
            if (picType.equals(TYPE_INFO)){
                pushPic.setOnClickListener(new ImageClickListener(record.getAvatar(), ApiConstants.userAvatarUrl + record.getRecordId()));
            } else if (picType.equals(TYPE_DIANPU_PINGJIA)){
                pushPic.setOnClickListener(new ImageClickListener(record.getAvatar(), ApiConstants.deviceId + record.getRecordId()));
            } else if (picType.equals(TYPE_DIANPU_PIC)){
                pushPic.setOnClickListener(new ImageClickListener(record.getAvatar(), ApiConstants.deviceId + record.getRecordId()));
            } else if (picType.equals(TYPE_FORUM_PIC)){
                pushPic.setOnClickListener(new ImageClickListener(record.getAvatar(), ApiConstants.channelId + record.getRecordId()));
            } else if (picType.equals(TYPE_POST_DIANPU_PIC)){
                pushPic.setOnClickListener(new ImageClickListener(record.getAvatar(), ApiConstants.deviceId + record.getRecordId()));
            }

            final String type = record.getState(); // 0--队列中 1--上传中 2--完成

            // The status label shows for queued and uploading records and is hidden once the state
            // is "2".
            if (type.equals("2")) {
                tvStatus.setVisibility(View.GONE);
            } else {
                tvStatus.setVisibility(View.VISIBLE);
            }

            // type and position are captured at bind time; each removal calls
            // notifyDataSetChanged, which rebinds the grid so later taps use current indexes.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A finished upload needs confirmation before removal; a queued or uploading
                    // record is removed at once.
                    if (type.equals("2")) {

                        final ConfirmDialog dialog = new ConfirmDialog(activity);
                        dialog.setMessage("确定删除该图片？");
                        dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                items.remove(position);
                                notifyDataSetChanged();

                                //广播消息删除图片
                                String className = activity.getClass().getName();
                                // The broadcast carries the host's fully qualified class name in
                                // the activity extra.
                                Intent intent = new Intent("ImgDeleted");
                                intent.putExtra("activity", className);
                                activity.sendBroadcast(intent);

                                dialog.dismiss();
                            }
                        });

                    } else {
                        // The record is removed before the queue scan below, so it can never be
                        // picked as the next upload.
                        items.remove(position);

                        if (type.equals("1")) { //上传中（或错误）
                            // Removing the record that was uploading clears the shared flag. Then
                            // the first record in state "0" is switched to "1" and handed to the
                            // host's upload method with its nickname path; the break starts at
                            // most one record.
                            PicUploader.uploading = false;
                            for(int i = 0; i < items.size(); i++) {
                                SerialRecord rcd = items.get(i);
                                if (rcd!=null&& rcd.getState().equals("0")) {
                                    rcd.setState("1");

                                    // Info and forum types pick the host method with instanceof
                                    // checks. The two other types cast directly, so they require a
                                    // CommonPicAct or a PostShopActivity host.
                                    if (picType.equals(TYPE_INFO)) {  //个人-修改个人信息上传照片
                                        if(activity instanceof PostPerInfosActivity) {
                                            ((PostPerInfosActivity) activity).uploadPicture(
                                                    rcd, rcd.getNickname(), false);
                                        }
                                        else if(activity instanceof PostYpInfosActivity) {
                                            ((PostYpInfosActivity) activity).uploadPic(rcd, rcd.getNickname(), false);
                                        }
                                    } else if (picType.equals(TYPE_DIANPU_PINGJIA)) {
                                        ((CommonPicAct)activity).uploadPic(rcd, rcd.getNickname(), false);
                                    } else if (picType.equals(TYPE_FORUM_PIC)) {
                                        if(activity instanceof PostForumAct)
                                            ((PostForumAct)activity).uploadPicture(rcd,rcd.getNickname(),false);
                                        else if(activity instanceof PostForumReplyAct)
                                            ((PostForumReplyAct)activity).compressAndUpload(rcd,rcd.getNickname(),false);
                                        else if(activity instanceof  PostDongtaiAct)
                                         ((PostDongtaiAct)activity).uploadPicture(rcd,rcd.getNickname(),false);
                                    } else if (picType.equals(TYPE_POST_DIANPU_PIC)) { //上传店铺照片-重新上传
                                        ((PostShopActivity)activity).uploadPicture(rcd, rcd.getNickname(), false);
                                    }
                                    break;
                                }

                            }
                        }
                        notifyDataSetChanged();

                        //广播消息删除图片
                        String className = activity.getClass().getName();
                        Intent intent = new Intent("ImgDeleted");
                        intent.putExtra("activity", className);
                        activity.sendBroadcast(intent);
                    }
                }
            });
        }

        //设置图片大小
        convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the SerialRecord itself, including the trailing add-tile entry at the last
        // position.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Opens a preview dialog for one picture: name is a local file path tried first and imageUrl
     * is the network fallback.
     */
    class ImageClickListener implements View.OnClickListener{
        private String imageUrl;
        private String name;
        public ImageClickListener(String name, String imageUrl) {
            this.imageUrl = imageUrl;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            final ImageDialog dialog = new ImageDialog(activity, R.style.dialog_show_img);
            dialog.show();
            // The dialog is shown before the local file is decoded, and the decoding runs on the
            // UI thread inside the click.
            Bitmap bitmap = BitmapUtils.decodeScaledFromFile(name, activity);
            //本地没有，则重新加载网络资源
            if (bitmap == null) {
                dialog.loadImage(imageUrl);
            } else {
                dialog.setImage(bitmap);
                dialog.setImageVisibility(View.VISIBLE);
            }
        }
    }
}

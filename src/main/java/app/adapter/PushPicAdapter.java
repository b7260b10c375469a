/*
 * Drives the picture grid of a posting screen. The items list holds picture records plus a
 * trailing entry: the last position always renders as an add-picture button, and each earlier
 * position renders one picture. That picture comes from a local file when the path exists, or is
 * otherwise loaded from a URL built for the display type. Each record's state string ("0" waiting,
 * "1" uploading, "2" uploaded) decides whether a status label or a category selector is shown, and
 * how deletion behaves. Deletions are announced by an "ImgDeleted" broadcast that carries the host
 * activity's class name.
 */
package app.adapter;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solreTor.BitmapCache;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.PostShopOaPicAct;
import com.selmevia.www.PostShopPicAct;
import com.selmevia.www.R;

import app.config2.ApiConstants;
import app.config2.FilterOptions2;
import app.dialog.ConfirmDialog;
import app.dialog.ImageDialog;
import app.listener.ImageLoadListener;
import app.model.SerialRecord;
import app.popup.ShopPicClassPopup;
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
 * 发帖页添加图片适配器
 */
public class PushPicAdapter extends BaseAdapter {

    // 图片
    public static final String TYPE_INFO = "info";
    public static final String TYPE_PINGJIA = "dianpu_pingjia";//评价图片
    public static final String TYPE_DIANPU_PIC = "dianpu_pic";//动态图片
    public static final String TYPE_DIANPU_OA_PIC = "dianpu_oa_pic";//OA相册图片

    public NetworkUtils helper = new NetworkUtils();

    /**
     * Stays 0 when the shop id string is blank; otherwise it is parsed, and non-numeric text makes
     * the constructor throw NumberFormatException.
     */
    public int shopId = 0;
    public BaseActivity activity;
    public GridView gridView;
    public ArrayList<SerialRecord> items;
    public DisplayImageOptions displayOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener loadingListener = new ImageLoadListener();

    public String displayType = ""; // 图片属于哪种情况：info、dianpu_pingjia、dianpu_pic、dianpu_oa_pic
    public String category = "";


    /**
     * Opens the picture picker from the add button; uploadState below has its ready flag cleared
     * on each add click that gets past the login and upload checks.
     */
    public PicturePicker uploadListener;
    public PicUploader uploadState;
    public ShopPicClassPopup popup;
    // 图片分类名称及对应值，非分类行业时为空
    public String[] tabNames, tabValues;

    /**
     * Side length in pixels of every square grid cell, converted from 70 dp in the constructor.
     */
    public int itemSize;

    public final String tag = this.getClass().getSimpleName();

    // 从本地图片路径，异步加载图片
    public BitmapCache.BitmapCallback bitmapCallback = new BitmapCache.BitmapCallback() {
        @Override
        public void onBitmapLoaded(ImageView view, Bitmap bmp, Object... extraParams) {
            // The first extra parameter is compared with the path stored as the view's tag in
            // getView. A bitmap arriving after that view has been given another path is dropped
            // and logged instead of being shown.
            if(view!=null&&bmp!=null) {
                String path = (String) extraParams[0];
                if(path!=null && path.equals((String)view.getTag()))
                    view.setImageBitmap(bmp);
                else Log.e(tag, "callback, bmp not match");
            } else Log.e(tag, "callback, bmp null");
        }
    };

    /**
     * One cache per adapter, used only for pictures read from local files.
     */
    public BitmapCache bitmapCache = new BitmapCache();

    /**
     * 构造函数
     */
    public PushPicAdapter(BaseActivity activity, GridView gridView, ArrayList<SerialRecord> items,
                          PicturePicker pPicturePicker, PicUploader pPicUploader, String sShopId,
                          String pDisplayType, String pCategory) {
        this.displayType = pDisplayType;
        this.activity = activity;
        if (AppUtils.isNotBlank(sShopId))
            this.shopId = Integer.parseInt(sShopId);

        // Memory caching is off and disk caching is on, and RGB_565 stores two bytes per pixel.
        // The loading drawable is shown while loading, for an empty URI and on failure.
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
        this.uploadListener = pPicturePicker;
        this.uploadState = pPicUploader;
        this.category = pCategory;
        // 实例化分类PopupWindow
        String[] categoryCode = FilterOptions2.mainCategoryCodes;
        if (pCategory.equals(categoryCode[1])) {
            tabNames = new String[]{"菜品", "环境", "菜单"};
            tabValues = new String[]{"2", "1", "5"};
        } else if (pCategory.equals(categoryCode[2]) || pCategory.equals(categoryCode[4]) ||
                pCategory.equals(categoryCode[5])) {
            tabNames = new String[]{"项目", "环境", "价目"};
            tabValues = new String[]{"2", "1", "5"};
        } else if (pCategory.equals(categoryCode[3])) {
            tabNames = new String[]{"产品", "环境", "价目"};
            tabValues = new String[]{"2", "1", "5"};
        }

        // The popup is built even when tabNames and tabValues stayed null for other categories.
        this.popup = new ShopPicClassPopup(activity, tabNames, tabValues, this);

        itemSize = DisplayUtils.dpToPx(activity, 70.0F);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored. This way no listener or
        // visibility from another position carries over into this cell.
        final View v = View.inflate(activity, R.layout.shop_gridview_push_item, null);
        final ImageButton iv_close = v.findViewById(R.id.delete_btn);
        final ImageView iv_img = v.findViewById(R.id.push_pic);
        RelativeLayout rl_class = v.findViewById(R.id.rl_class);
        TextView tvTab = v.findViewById(R.id.tv_status);

        // 如果是最后一个则显示为添加图片
        if (position == items.size() - 1) {
            iv_img.setImageResource(R.drawable.file_upload);
            // 点击添加图片
            iv_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!activity.isLoggedIn()) {
                        activity.showNoNetworkTip();
                        return;
                    }
                    if (PicUploader.uploading) { // 正在上传图片，弹出消息提醒
                        ToastUtil.show(activity, "图片正在上传...");
                        return;
                    }
                    // Cleared before the count check, so it is reset even when the click ends with
                    // a toast below.
                    uploadState.ready = false;
                    // 如果照片不超过最大值
                    if (getItems().size() <= 30) {

                        boolean isUploading = false;
                        // Null entries are skipped. Any other record whose state is not "2" means
                        // an upload is still pending, and the picker stays closed.
                        for (int i = 0; i < getItems().size(); i++) {
                            SerialRecord imgRecord = (SerialRecord) getItems().get(i);
                            if (imgRecord == null)
                                continue;
                            // 0等待上传 1正上传 2已上传
                            if (!imgRecord.getState().equals("2")) {
                                isUploading = true;
                                break;
                            }
                        }

                        if (isUploading) { // 正在上传图片，弹出消息提醒
                            ToastUtil.show(activity, "图片正在上传...");
                        } else {
                            // 实现上传监听
                            uploadListener.showPickerDialog();
                        }
                    } else {
                        ToastUtil.show(activity, "最多只能上传30张图片");
                    }
                }
            });
            iv_close.setVisibility(View.GONE);
            rl_class.setVisibility(View.GONE);
            tvTab.setVisibility(View.GONE);
        }
        // 如果不是最后一个则显示为图片（上传前本地路径，上传后网络图片）
        else {
            SerialRecord record = items.get(position);
            final String type = record.getState();
            String[] categoryCode = FilterOptions2.mainCategoryCodes;

            // For categories at entries 1 to 5, an uploaded picture shows the category selector
            // and any other picture shows the status label. For other categories the selector
            // never shows.
            if (category.equals(categoryCode[1]) ||
                    category.equals(categoryCode[2]) || category.equals(categoryCode[3]) ||
                    category.equals(categoryCode[4]) || category.equals(categoryCode[5])) {
                // 已上传完显示分类，否则显示状态
                if (type.equals("2")) {
                    tvTab.setVisibility(View.GONE);
                    rl_class.setVisibility(View.VISIBLE);
                } else {
                    tvTab.setVisibility(View.VISIBLE);
                    rl_class.setVisibility(View.GONE);
                }
            } else {
                rl_class.setVisibility(View.GONE);
                // 如果未上传完，显示进度
                if (type.equals("2")) {
                    tvTab.setVisibility(View.GONE);
                } else {
                    tvTab.setVisibility(View.VISIBLE);
                }
            }

            // 清理显示
            iv_img.setImageResource(R.drawable.pic_loading);

            // 读取本地路径并缓存
            final String localUrl = record.getNickname();
            // The record's nickname is used as the local file path. When the file exists, the path
            // becomes the view tag so that bitmapCallback can match the loaded bitmap to this
            // view.
            if (localUrl != null && new File(localUrl).exists()) { // 如果是本地缓存图片，从本地读取
                iv_img.setTag(localUrl);
                bitmapCache.loadBitmap(iv_img, null, localUrl, bitmapCallback);
            } else { // 不是本地图片，进行url加载
                // 异步加载图片
                if (displayType.equals(TYPE_INFO)) { // 信息
                    imageLoader.displayImage(ApiConstants.userAvatarUrl + record.getRemark(),
                            iv_img, displayOptions, loadingListener);
                } else if (displayType.equals(TYPE_PINGJIA)) { // 评价
                    imageLoader.displayImage(ApiConstants.deviceId + record.getRemark(),
                            iv_img, displayOptions, loadingListener);
                } else if (displayType.equals(TYPE_DIANPU_PIC)) { // 动态
                    imageLoader.displayImage(ApiConstants.deviceId + record.getRemark(),
                            iv_img, displayOptions, loadingListener);
                } else if (displayType.equals(TYPE_DIANPU_OA_PIC)) { // oa管理下的相册
                    imageLoader.displayImage(ApiConstants.dianpuManageUrl + record.getRemark(),
                            iv_img, displayOptions, loadingListener);
                }
            }

            // 点击放大
            if (displayType.equals(TYPE_INFO)) { // 信息
                iv_img.setOnClickListener(new ImageClickListener(record.getNickname(),
                        ApiConstants.userAvatarUrl+record.getRecordId()));
            } else if (displayType.equals(TYPE_PINGJIA)) { // 评价
                iv_img.setOnClickListener(new ImageClickListener(record.getNickname(),
                        ApiConstants.deviceId+record.getRecordId()));
            } else if (displayType.equals(TYPE_DIANPU_PIC)) { // 动态
                iv_img.setOnClickListener(new ImageClickListener(record.getAvatar(),
                        ApiConstants.deviceId+record.getRecordId()));
            } else if (displayType.equals(TYPE_DIANPU_OA_PIC)) { // oa管理下的相册
                iv_img.setOnClickListener(new ImageClickListener(record.getAvatar(),
                        ApiConstants.dianpuManageUrl+record.getRecordId()));
            }

            // 删除图片
            iv_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The state was read when the view was built. Uploaded pictures need
                    // confirmation before removal, while others are removed at once.
                    if (type.equals("2")) {// 如果是已上传图片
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
                                // The position was captured when this cell was built. Because
                                // notifyDataSetChanged rebuilds every cell, each new listener gets
                                // the shifted positions.
                                getItems().remove(position);
                                notifyDataSetChanged();
                                String activityName = getActivity().getClass().getName();
                                Intent intent = new Intent("ImgDeleted");
                                intent.putExtra("activity", activityName);
                                getActivity().sendBroadcast(intent);
                                dialog.dismiss();
                            }
                        });
                    } else {// 删除本地未上传图片
                        getItems().remove(position);
                        // Removing the record that was uploading clears the shared uploading flag.
                        // It then marks the first waiting record as uploading and hands it to the
                        // host activity's upload method for dianpu_pic or dianpu_oa_pic, which
                        // requires the activity to be that class.
                        if (type.equals("1")) {
                            PicUploader.uploading = false;
                            for (int i = 0; i < getItems().size(); i++) {
                                SerialRecord imgRecord = (SerialRecord) getItems().get(i);
                                if (imgRecord == null)
                                    continue;
                                // 0等待上传 1正上传 2已上传
                                if (imgRecord.getState().equals("0")) {
                                    imgRecord.setState("1");
                                    if (getDisplayType().equals("dianpu_pic")) {
                                        ((PostShopPicAct) getActivity()).compressAndUpload(imgRecord, imgRecord.getNickname(), false);
                                    } else if (getDisplayType().equals("dianpu_oa_pic")) {
                                        ((PostShopOaPicAct) getActivity()).processPhoto(imgRecord, imgRecord.getNickname(), false);
                                    }
                                    // Only one waiting record is started per deletion.
                                    break;
                                }
                            }
                        }
                        // The list is refreshed before the broadcast, so receivers see the list
                        // already shortened.
                        notifyDataSetChanged();
                        String activityName = getActivity().getClass().getName();
                        Intent intent = new Intent("ImgDeleted");
                        intent.putExtra("activity", activityName);
                        getActivity().sendBroadcast(intent);
                    }
                }
            });


            // 显示分类标签 1环境 2菜品 5价目
            final TextView img_class = v.findViewById(R.id.tv_class);
            // The record's type holds the chosen category value ("1", "2" or "5"), matching the
            // popup's tab values.
            String imgType = record.getType();

            // An unchosen category reads as the select prompt. Value "1" always reads as
            // environment, and "5" reads as menu only for category entry 1. Other type values
            // leave the layout's default text.
            if (record.isReady()) { // 已选择分类（如果没选择分类，显示为选择分类）
                if (imgType.equals("2")) {
                    if (category.equals(categoryCode[1])) {
                        img_class.setText("菜品");
                    } else if (category.equals(categoryCode[2]) || category.equals(categoryCode[4]) ||
                            category.equals(categoryCode[5])) {
                        img_class.setText("项目");
                    } else if (category.equals(categoryCode[3])) {
                        img_class.setText("产品");
                    }
                } else if (imgType.equals("1")) { // 环境
                    img_class.setText("环境");
                } else if (imgType.equals("5")) { // 价目
                    if (category.equals(categoryCode[1])) {
                        img_class.setText("菜单");
                    } else {
                        img_class.setText("价目");
                    }
                }
            } else { // 选择分类
                img_class.setText("选择分类");
            }

            // 显示分类popup并传值
            rl_class.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is given the record before it is toggled, so a choice made in it
                    // applies to this picture.
                    popup.setCallback(record);
                    popup.toggle(rl_class);
                }
            });
        }

        // Fixes each cell to itemSize by itemSize pixels, overriding the inflated layout's size.
        v.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));

        return v;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public PicUploader getUploadState() {
        return uploadState;
    }

    /**
     * Returns the raw list, which is why callers cast each element to SerialRecord.
     */
    public ArrayList getItems() {
        return items;
    }

    public PicturePicker getUploadListener() {
        return uploadListener;
    }

    public String getDisplayType() {
        return displayType;
    }

    public ShopPicClassPopup getPopup() {
        return popup;
    }

    @Override
    public int getCount() {
        return items.size();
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
        // Only forwards to BaseAdapter, which makes the grid rebuild its cells.
        super.notifyDataSetChanged();
    }

    /**
     * 点击图片，将网络图片进行放大
     */
    public class ImageClickListener implements View.OnClickListener {
        public String url;
        public String path;

        /**
         * path is a local file path tried first, and url is the remote address used when that file
         * cannot be decoded.
         */
        public ImageClickListener(String path, String url) {
            this.url = url;
            this.path = path;
        }

        @Override
        public void onClick(View view) {
            ImageDialog imgDialog = new ImageDialog(getActivity(), R.style.dialog_show_img);
            imgDialog.show();

            // 读取本地路径
            Bitmap bmp = BitmapUtils.decodeScaledFromFile(path, getActivity());

            // 为空url加载
            if (bmp == null)
                imgDialog.loadImage(this.url);
                // 如果可以读取到图片，设置本地路径图片并显示
            else {
                imgDialog.setImage(bmp);
                imgDialog.setImageVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Binds a list of MapPoi entries to shop rows showing image, name, half-step star rating, average
 * price, area, type, distance and open status. getView reuses rows through a ShopItemHolder kept
 * as the view's tag. It resets or shows and hides each part on every bind, so no value from a
 * recycled row carries over. Shop images are loaded with Glide using the request options set up in
 * the constructor.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;
import app.config2.ApiConstants;
import image.ImageOptions;
import app.listener.ImageLoadListener;
import app.model.MapPoi;
import app.shop.CircleBitmapDisplayer;
import util.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ShopListAdapter5 extends BaseAdapter {

    public List<MapPoi> items;
    public Context context;
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    public boolean showImages = true;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    public ImageOptions requestOptions;
    public ImageLoadingListener loadingListener = new ImageLoadListener();
    public ImageView image = null;
    public boolean loading = false;
    /**
     * Only stores the flag.
     */
    public void setLoading(boolean loading){
        this.loading = loading;
    }


    public ShopListAdapter5(Context context, List<MapPoi> list) {
        this.dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
        this.loading = false;
        this.items = list;
        this.context = context;

        // Placeholder, error and fallback all use the same no-picture drawable, so a loading,
        // failed or null request looks the same.
        requestOptions = new ImageOptions()
                .placeholder(R.drawable.pic_loading_nopic)
                .error(R.drawable.pic_loading_nopic)
                .fallback(R.drawable.pic_loading_nopic);


        // Only the disk cache is on, bitmaps are drawn through CircleBitmapDisplayer, and RGB_565
        // stores two bytes per pixel instead of four.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading)// 加载图片期间显示的图片
                .showImageForEmptyUri(R.drawable.pic_loading)// uri地址为空的时候显示的图片
                .showImageOnFail(R.drawable.pic_loading)// 加载图片失败的时候显示的图片
                .cacheInMemory(false)// 内存缓存
                .cacheOnDisk(true).considerExifParams(true)// 硬盘缓存
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 图片显示的尺寸
                .displayer(new CircleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置色彩类型,默认ARGB_8888
                .build();
    }

    @SuppressLint({"NewApi", "CutPasteId"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MapPoi node = items.get(position);
        ShopItemHolder holder;
        // Views are looked up once per inflated row and kept in the holder set as the tag; a
        // recycled row gets that same holder back.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.shop_listview_item_shop_more, null);
            holder = new ShopItemHolder();

            holder.root = (LinearLayout) convertView.findViewById(R.id.ll_root);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.star1 = (ImageView) convertView.findViewById(R.id.img_star1);
            holder.star2 = (ImageView) convertView.findViewById(R.id.img_star2);
            holder.star3 = (ImageView) convertView.findViewById(R.id.img_star3);
            holder.star4 = (ImageView) convertView.findViewById(R.id.img_star4);
            holder.star5 = (ImageView) convertView.findViewById(R.id.img_star5);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.area = (TextView) convertView.findViewById(R.id.tv_area);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.line = (TextView) convertView.findViewById(R.id.tv_shop_item_line);

            holder.timeStatus = (TextView) convertView.findViewById(R.id.tv_time_status);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(holder);
        }
        else {
            holder = (ShopItemHolder) convertView.getTag();
        }

        // 显示图片
        String imgUrl = node.getCity();
        // A non-blank path is appended to ApiConstants.deviceId to form the load address.
        // Otherwise clear cancels any Glide request still bound to the recycled view before the
        // drawable is set, so a late load from an earlier row cannot replace it.
        if(AppUtils.isNotBlank(imgUrl)) {
            Glide.with(context).load(ApiConstants.deviceId + imgUrl).apply(requestOptions).into(holder.image);
        }
        else{
            Glide.with(context).clear(holder.image);
            holder.image.setImageResource(R.drawable.pic_loading_nopic);
        }


        // 商铺名称
        String name = node.getName();
        // The name goes through Html.fromHtml, so markup in it is rendered rather than shown as
        // tags.
        holder.name.setText(Html.fromHtml(name));

        // 分割线，最后一项不显示，前面的都显示
        if(position==items.size()-1){
            holder.line.setVisibility(View.GONE);
        }
        else{
            holder.line.setVisibility(View.VISIBLE);
        }

        // 点评星级
        String star = node.getArea();
        // Array order fixes which view gets each star step: the first view is the first star.
        ImageView[] stars = { holder.star1, holder.star2, holder.star3, holder.star4, holder.star5 };
        // All five star views and the raw rating string are handed to AppUtils.setStarRatingHalf,
        // which sets their images.
        AppUtils.setStarRatingHalf(stars, star);

        // 人均消费
        String price = node.getBrief();
        // The price line appears only for a non-blank value other than "0"; for example, "12"
        // becomes "人均 $12".
        if(AppUtils.isNotBlank(price) && !price.equals("0")){
            holder.price.setText("人均 $" + price);
            holder.price.setVisibility(View.VISIBLE);
        }
        else{
            holder.price.setVisibility(View.GONE);
        }

        // 位置
        String city = node.getImageUrl();
        holder.area.setText(city);

        // 行业类型
        String subType = node.getAddressLine();
        holder.type.setText(subType);

        // 距离
        float metricMeters = node.getWeight();
        // Weight is read as metres, and -1 or any value of 1,000,000 or more hides the distance.
        // Below 1000 the value is truncated to whole metres, so 850.7 gives "850m". From 1000 up
        // it is shown in km with one decimal by "#.0": 2500 gives "2.5km" and 1000 gives "1.0km".
        if(metricMeters!=-1 && !(metricMeters>=1000000)){
            DecimalFormat df = new DecimalFormat("#.0");
            float metricKm = metricMeters/1000;
            String disStr = "";
            if(metricKm<1) {// 米
                disStr = (int)metricMeters + "m";
            }
            else{// 公里
                disStr = df.format(metricKm) + "km";
            }
            holder.distance.setText(disStr);
            holder.distance.setVisibility(View.VISIBLE);
        }
        else{
            holder.distance.setVisibility(View.GONE);
        }

        // 营业状态
        String openStatus = node.getThumbnail();
        holder.time.setText("");
        // "0" shows the closed label in red with the close time, "1" the open label in grey with
        // the open time. The time label is cleared first; a blank status also clears the status label.
        if(AppUtils.isNotBlank(openStatus)){
            if(openStatus.equals("0")) {// Close
                String closeTime = node.getShortDesc();
                holder.timeStatus.setText("休息中");
                holder.timeStatus.setTextColor(0xffd93131);
                // A blank close or open time clears the time text; a non-blank one is rendered as
                // HTML.
                if(AppUtils.isNotBlank(closeTime)){
                    holder.time.setText(Html.fromHtml(closeTime));
                }
                else{
                    holder.time.setText("");
                }
            }
            else if(openStatus.equals("1")){// Open
                String openTime = node.getUnit();
                holder.timeStatus.setText("营业中");
                holder.timeStatus.setTextColor(0xff8c8c8c);
                if(AppUtils.isNotBlank(openTime)){
                    holder.time.setText(Html.fromHtml(""+openTime));
                }
                else{
                    holder.time.setText("");
                }
            }
        }
        else{
            holder.timeStatus.setText("");
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the MapPoi itself, so callers can cast getItem results back to it.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Every view one shop row binds, found once when the row is inflated.
     */
    public class ShopItemHolder {
        public LinearLayout root;
        public ImageView image;
        public TextView name;
        public ImageView star1, star2, star3, star4, star5;
        public TextView price;
        public TextView area;
        public TextView type;
        public TextView distance;
        public TextView line;
        public TextView timeStatus;
        public TextView time;
    }

}

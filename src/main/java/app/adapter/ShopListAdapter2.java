/*
 * Binds a list of MapPoi shops into rows showing an image, name, top badge, five stars, review
 * count, price, two text fields and a distance. listType, one of the four TYPE_ constants, decides
 * how the image URL is built and whether the name is highlighted against FilterState.regionName.
 * Images go through the shared Universal Image Loader with one set of options built in the
 * constructor. setImagesDisabled switches every later bind to the placeholder. Views are recycled
 * through ShopListViewHolder, so each bind sets every visibility and text again.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import app.common.FilterState;
import app.config2.ApiConstants;
import app.listener.ImageLoadListener;
import app.model.MapPoi;
import util.AppUtils;

@SuppressLint("DefaultLocale")
public class ShopListAdapter2 extends BaseAdapter {

    public Context context;

    public List<MapPoi> items;

    public ImageView imageView;

    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat dateFormat = new SimpleDateFormat(
            "MM月dd日");
    public boolean enabled = true;
    public ImageLoader imageLoader;
    public ImageLoadingListener loadingListener;
    public DisplayImageOptions displayOptions;

    public boolean imagesDisabled = false;

    /**
     * Compared with equals in getView; a value outside the four constants leaves the name view
     * unset on bind.
     */
    public String listType = TYPE_LIST;

    public static final String TYPE_LIST = "dianpu_list";
    public static final String TYPE_SEARCH = "dianpu_search_list";
    public static final String TYPE_MAP = "dianpu_map_list";
    public static final String TYPE_SEARCH_SHANGOU = "dianpu_search_list_shangou";


    public ShopListAdapter2(Context context, List<MapPoi> items, String listType) {
        dateFormat = AppUtils.withVancouverTimeZone(dateFormat);

        imageLoader = ImageLoader.getInstance();
        loadingListener = new ImageLoadListener();
        imagesDisabled = false;
        this.items = items;
        this.context = context;

        this.listType = listType;

        // The same placeholder covers loading, empty URI and failure. Images use a disk cache but
        // no memory cache, integer subsampling, and RGB_565 at 2 bytes per pixel instead of 4 for
        // ARGB_8888, which keeps decoded bitmaps small for a long list.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading_nopic)
                .showImageForEmptyUri(R.drawable.pic_loading_nopic)
                .showImageOnFail(R.drawable.pic_loading_nopic).cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    // Wraps every case-insensitive match of tag in an orange font tag and shows the result as HTML.
    public void highlightText(String full, String tag, TextView textView) {

        // The result is built from substrings of full, so matched text keeps its own case. For
        // example, full "Pizza Pie" with tag "pi" gives "<font ...>Pi</font>zza <font
        // ...>Pi</font>e".
        String newText = "";

        // An empty full returns without touching textView, so the view keeps its previous text.
        if (full.equals("") || full.equals(null))
            return;

        int preIndex = 0;

        int start = full.toLowerCase().indexOf(tag.toLowerCase(), 0);

        // Searching resumes after the end of each match, so overlapping matches are not counted;
        // getView calls this only with a non-empty tag.
        while (start != -1) {
            newText += full.substring(preIndex, start);
            newText += "<font color=\"#ff7f00\">"
                    + full.substring(start, tag.length() + start) + "</font>";
            preIndex = tag.length() + start;
            start = full.toLowerCase().indexOf(tag.toLowerCase(), preIndex);
        }

        // Appends the tail after the last match, or the whole string when nothing matched.
        if (preIndex < full.length())
            newText += full.substring(preIndex, full.length());

        textView.setText(Html.fromHtml(newText));

    }

    @Override
    @SuppressLint({"NewApi", "CutPasteId"})
    public View getView(int position, View convertView, ViewGroup parent) {

        MapPoi item = items.get(position);

        ShopListViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.shop_listview_item, null);
            holder = new ShopListViewHolder();
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            holder.topView = (TextView) convertView.findViewById(R.id.tv_top);

            holder.star1 = (ImageView) convertView
                    .findViewById(R.id.img_star1);
            holder.star2 = (ImageView) convertView
                    .findViewById(R.id.img_star2);
            holder.star3 = (ImageView) convertView
                    .findViewById(R.id.img_star3);
            holder.star4 = (ImageView) convertView
                    .findViewById(R.id.img_star4);
            holder.star5 = (ImageView) convertView
                    .findViewById(R.id.img_star5);

            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);

            holder.areaView = (TextView) convertView.findViewById(R.id.tv_area);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);

            holder.distanceView = (TextView) convertView
                    .findViewById(R.id.tv_distance);

            holder.numsLayout = (LinearLayout) convertView.findViewById(R.id.ll_nums);
            holder.numsView = (TextView) convertView.findViewById(R.id.tv_nums);

            holder.lineView = (TextView) convertView.findViewById(R.id.tv_shop_item_line);

            convertView.setTag(holder);
        } else {
            holder = (ShopListViewHolder) convertView.getTag();
        }
        
        holder.image.setTag(Integer.valueOf(position));
        // getCity supplies the image path here. A blank path, like disabled images, loads a null
        // URI, so the loader shows the empty-URI placeholder in place of the recycled image.
        String imgPath = item.getCity();

        if (!imagesDisabled) {

            if (AppUtils.isNotBlank(imgPath))
            {

                // Paths are prefixed with ApiConstants.deviceId, except in the TYPE_SEARCH_SHANGOU
                // list, which uses the path as the full URL.
                String imgUrl = ApiConstants.deviceId + imgPath;
                if (listType.equals(ShopListAdapter2.TYPE_SEARCH_SHANGOU)) {
                    
                    imgUrl = imgPath;
                }

                imageLoader.displayImage(imgUrl, holder.image,
                        displayOptions, loadingListener);

            } else {

                imageLoader.displayImage(null, holder.image, displayOptions,
                        loadingListener);

            }

        } else {

            imageLoader.displayImage(null, holder.image, displayOptions,
                    loadingListener);
        }

        String key = FilterState.regionName;
        String name = item.getName();

        // Plain list and map rows render the name as HTML without highlighting. The two search
        // types highlight regionName only when it is not empty.
        if (listType.equals(ShopListAdapter2.TYPE_LIST) || listType.equals(ShopListAdapter2.TYPE_MAP)) {
            holder.nameView.setText(Html.fromHtml(name
            ));
        } else if (listType.equals(ShopListAdapter2.TYPE_SEARCH) || listType.equals(ShopListAdapter2.TYPE_SEARCH_SHANGOU)) {
            if (key.equals("")) {
                holder.nameView.setText(Html.fromHtml(name));
            } else {
                highlightText(name, key, holder.nameView);
            }
        }

        // The top badge shows only when getScore() is exactly 1.
        if (item.getScore() == 1) {

            holder.topView.setVisibility(View.VISIBLE);

        } else {
            holder.topView.setVisibility(View.GONE);
        }

        String area = item.getArea();
        ImageView[] stars = new ImageView[5];
        stars[0] = holder.star1;
        stars[1] = holder.star2;
        stars[2] = holder.star3;
        stars[3] = holder.star4;
        stars[4] = holder.star5;
        // The five star views are filled from the getArea string by AppUtils.setStarRatingHalf.
        AppUtils.setStarRatingHalf(stars, area);

        String rating = item.getRating();// 点评人数
        // A review count of "0" hides the whole count row; rating must be non-null.
        if (rating.equals("0")) {
            holder.numsLayout.setVisibility(View.GONE);
        } else {
            holder.numsLayout.setVisibility(View.VISIBLE);
            holder.numsView.setText(rating);
        }

        String brief = item.getBrief();
        // For example, brief "25" shows "$25/人"; a blank brief or "0" hides the price.
        if (AppUtils.isNotBlank(brief)) {
            if (brief.equals("0")) {
                holder.priceView.setVisibility(View.GONE);
            } else {
                holder.priceView.setText("$" + brief + "/人");

                holder.priceView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.priceView.setVisibility(View.GONE);
        }

        // The area and type fields take getImageUrl and getAddressLine as they stand.
        String areaName = item.getImageUrl();
        holder.areaView.setText(areaName);

        String address = item.getAddressLine();
        holder.typeView.setText(address);


        float weight = item.getWeight();

        // A value of -1, or of 1000000 or more, hides the distance. Below 1000 the raw value is
        // shown in meters, so 850 gives "850m". Otherwise it is divided by 1000 and formatted with
        // one decimal, so 2345 gives "2.3km".
        if (weight != -1
                && !(weight >= 1000000)) {

            DecimalFormat format = new DecimalFormat("#.0");
            float weightKm = weight / 1000;
            String distanceStr = "";
            if (weightKm < 1) {

                distanceStr = (int) weight + "m";
            } else {

                distanceStr = format.format(weightKm) + "km";
            }

            holder.distanceView.setText(distanceStr);
            holder.distanceView.setVisibility(View.VISIBLE);
        } else {
            holder.distanceView.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Takes effect on the next bind of each row; it does not refresh the list.
     */
    public void setImagesDisabled(boolean imagesDisabled) {
        this.imagesDisabled = imagesDisabled;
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

    public class ShopListViewHolder {
        public LinearLayout rootLayout;
        public ImageView image;
        public TextView nameView, topView;
        public ImageView star1, star2, star3, star4, star5;
        public TextView priceView, areaView, typeView, distanceView;
        public LinearLayout numsLayout;
        public TextView numsView;
        public TextView lineView;
    }

}

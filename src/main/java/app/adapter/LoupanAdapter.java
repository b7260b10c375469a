/*
 * Binds a list of property listings to rows that show a picture, name, optional status, area,
 * layout and price. Each ContactRecord getter carries one listing value: getLastName gives the
 * image URL, getEmail the name as HTML, getCompany the status, getMobile the area, getFax the
 * layout and getWebsite the price. The constructor fixes one set of image options for all rows.
 * getView reuses a recycled row when one is passed in and then rebinds every view on it.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ContactRecord;
import util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;
import app.listener.ImageLoadListener;

import java.util.ArrayList;

/**
 * 楼盘列表适配器
 * 
 */
public class LoupanAdapter extends BaseAdapter {

    public Context context;

    public ArrayList<ContactRecord> houses = new ArrayList<ContactRecord>();

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener loadingListener = new ImageLoadListener();
    public DisplayImageOptions displayOptions;

    public LoupanAdapter(Context context, ArrayList<ContactRecord> houses) {
        this.context = context;
        this.houses = houses;

        // The same placeholder shows while loading, for an empty URL and on failure; disk-only
        // caching, power-of-two downsampling and RGB_565 decoding keep bitmap memory low.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading_nopic)
                .showImageForEmptyUri(R.drawable.pic_loading_nopic)
                .showImageOnFail(R.drawable.pic_loading_nopic)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public int getCount() {
        return houses.size();
    }

    public Object getItem(int position) {
        return houses.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.house_detail_loupan_item, null);
        }

        ImageView img_pic = (ImageView) view.findViewById(R.id.img_other_house); // 图片
        TextView tv_name = (TextView) view.findViewById(R.id.tv_other_house_name); // 楼盘名
        TextView tv_status = (TextView) view.findViewById(R.id.tv_other_house_status);// 状态
        TextView tv_area = (TextView) view.findViewById(R.id.tv_other_house_area);// 面积
        TextView tv_huxing = (TextView) view.findViewById(R.id.tv_other_house_huxing);// 户型
        TextView tv_price = (TextView) view.findViewById(R.id.tv_other_house_price);// 价格

        ContactRecord house = houses.get(position);

        String url = house.getLastName();
        imageLoader.displayImage(url, img_pic, displayOptions, loadingListener);
        // Html.fromHtml turns markup in the name into styled text, so tags are rendered rather
        // than shown as characters.
        tv_name.setText(Html.fromHtml(house.getEmail()));
        String status = house.getCompany();
        // Both branches set visibility because the row may be recycled: without the VISIBLE
        // branch, a row hidden once for a blank status would stay hidden for a later listing that
        // has one.
        if (AppUtils.isBlank(status))
        {
            tv_status.setVisibility(View.GONE);
        }
        else
        {
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText(status);
        }
        tv_area.setText(house.getMobile());

        tv_huxing.setText(house.getFax());
        // The price value is shown after the label 价格 and a space.
        tv_price.setText("价格 " + house.getWebsite());
        return view;
    }

}

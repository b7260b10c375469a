/*
 * Binds ContactInfo records to compact shop review rows made of an avatar, an HTML-rendered name
 * and two text fields. The rows have no click handling or status label. Avatars load through Glide
 * from the ApiConstants.deviceId prefix plus the record's contacter, and a blank contacter shows
 * the no-pic drawable. A holder in the view tag caches the four views across recycling.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;

import java.util.ArrayList;

import app.config2.ApiConstants;
import app.listener.ImageLoadListener;
import app.model.ContactInfo;
import image.ImageOptions;
import util.AppUtils;
import com.bumptech.glide.Glide;

public class ShopReviewListAdapter extends BaseAdapter {

    public Context context;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener loadingListener = new ImageLoadListener();
    public ImageOptions displayOptions;
    public boolean pendingLoad = false;
    /**
     * Replaced in the constructor by the caller's list itself. Count, items and rows all read that
     * list.
     */
    public ArrayList<ContactInfo> reviews = new ArrayList<ContactInfo>();

    public ShopReviewListAdapter(Context context, ArrayList<ContactInfo> reviews) {
        this.context = context;
        this.reviews = reviews;
        // One drawable covers placeholder, error and fallback, so empty, failed and loading
        // avatars look alike.
        displayOptions = new ImageOptions()
                .placeholder(R.drawable.pic_loading_nopic)
                .error(R.drawable.pic_loading_nopic)
                .fallback(R.drawable.pic_loading_nopic);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactInfo info = reviews.get(position);
        ReviewViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.shop_list_pingjia_item_home, null);
            holder = new ReviewViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.area = (TextView) convertView.findViewById(R.id.tv_area);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ReviewViewHolder) convertView.getTag();
        }

        // Rewritten on each bind, so a recycled view carries its current position rather than an
        // old one.
        holder.image.setTag(Integer.valueOf(position));

        String contacter = info.getContacter();
        if (AppUtils.isNotBlank(contacter)) {
            Glide.with(context).load(ApiConstants.deviceId + contacter).apply(displayOptions).into(holder.image);
        } else {
            // Clearing first cancels any load still pending from the view's previous record, so it
            // cannot overwrite the no-pic image set on the next line.
            Glide.with(context).clear(holder.image);
            holder.image.setImageResource(R.drawable.pic_loading_nopic);
        }

        String address = info.getAddress();
        // Markup in address is rendered as formatted text, not shown literally.
        holder.name.setText(Html.fromHtml(address));
        String price = info.getPrice();
        holder.area.setText(price);
        holder.type.setText(info.getIntro());
        return convertView;
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the record at that position; an index outside the list throws.
        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ReviewViewHolder {

        public ImageView image;
        public TextView name;
        public TextView area;
        public TextView type;
    }

}

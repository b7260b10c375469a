/*
 * Binds a list of ContactInfo records to shop review rows. Each row shows an avatar loaded with
 * Glide, a name rendered from HTML, two text fields, a status label and a time. Tapping the row
 * opens ShopDetailAct with two ids from the record. Tapping the review button calls back into the
 * hosting activity, and only a ShopListPingjia or ShopPingjiaSuccess context reacts. The generic
 * ContactInfo getters are reused for review fields, so each getter's meaning here is set by where
 * its value is shown.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;
import com.selmevia.www.ShopDetailAct;
import com.selmevia.www.ShopListPingjia;
import com.selmevia.www.ShopPingjiaSuccess;

import java.util.ArrayList;

import app.config2.ApiConstants;
import app.listener.ImageLoadListener;
import app.model.ContactInfo;
import image.ImageOptions;
import util.AppUtils;
import com.bumptech.glide.Glide;

public class ShopReviewAdapter extends BaseAdapter {

    public Context context;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener loadingListener = new ImageLoadListener();
    public ImageOptions displayOptions;
    public boolean pendingLoad = false;
    /**
     * The constructor replaces this with the caller's list itself, so rows and count follow that
     * list after notifyDataSetChanged.
     */
    public ArrayList<ContactInfo> reviews = new ArrayList<ContactInfo>();

    public ShopReviewAdapter(Context context, ArrayList<ContactInfo> reviews) {
        this.context = context;
        this.reviews = reviews;
        // The same drawable serves as placeholder, error and fallback, so a missing or failed
        // avatar looks the same as one still loading.
        this.displayOptions = new ImageOptions()
                .placeholder(R.drawable.pic_loading_nopic)
                .error(R.drawable.pic_loading_nopic)
                .fallback(R.drawable.pic_loading_nopic);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContactInfo info = reviews.get(position);
        ReviewNewViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.shop_list_pingjia_item_new, null);
            holder = new ReviewNewViewHolder();
            holder.root = (LinearLayout) convertView.findViewById(R.id.ll_root);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.area = (TextView) convertView.findViewById(R.id.tv_area);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.praise = (TextView) convertView.findViewById(R.id.tv_pingjia);
            holder.participateLabel = (TextView) convertView.findViewById(R.id.tv_type_canyu);
            holder.divider = (TextView) convertView.findViewById(R.id.tv_shop_item_line);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ReviewNewViewHolder) convertView.getTag();
        }

        // Set on every bind, so the tag always holds the row's current position rather than the
        // one from the view's previous use.
        holder.image.setTag(Integer.valueOf(position));

        String contacter = info.getContacter();
        // A non-blank contacter is appended to the prefix in ApiConstants.deviceId to form the
        // load address. A blank one first clears any pending Glide request, so a late load for the
        // row's previous record cannot replace the no-pic image set next.
        if (AppUtils.isNotBlank(contacter)) {
            Glide.with(context).load(ApiConstants.deviceId + contacter).apply(displayOptions).into(holder.image);
        } else {
            Glide.with(context).clear(holder.image);
            holder.image.setImageResource(R.drawable.pic_loading_nopic);
        }

        String address = info.getAddress();
        // address is parsed as HTML, so any markup in it is rendered rather than shown as text.
        holder.name.setText(Html.fromHtml(address));
        String price = info.getPrice();
        holder.area.setText(price);
        String type = info.getIntro();
        holder.type.setText(type);

        // New listeners are attached on every bind and capture the final info, so a recycled row
        // always acts on its current record.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShopDetailAct.class);
                // The shop id comes from getTitle and the category id from getContent.
                intent.putExtra("sid", info.getTitle());
                intent.putExtra("catid", info.getContent());
                context.startActivity(intent);
            }
        });

        holder.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback depends on the concrete activity class of context. With any other
                // context the button click does nothing.
                if (context instanceof ShopListPingjia) {
                    ((ShopListPingjia) context).onShopClick(info);
                } else if (context instanceof ShopPingjiaSuccess) {
                    ((ShopPingjiaSuccess) context).startReview(info);
                }
            }
        });

        String isParticipate = info.getLanguage();
        // Only the exact string "1" counts as consumed. It shows "消费过" in orange (253, 128, 35)
        // and the time from getTel. Any other value, including blank, shows "猜你想评" in dark grey
        // and hides the time.
        if (AppUtils.isNotBlank(isParticipate) && isParticipate.equals("1")) {
            holder.participateLabel.setText("消费过");
            holder.participateLabel.setTextColor(Color.rgb(253, 128, 35));
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(info.getTel());
        } else {
            holder.participateLabel.setText("猜你想评");
            holder.participateLabel.setTextColor(Color.rgb(51, 51, 51));
            holder.time.setVisibility(View.GONE);
        }
        // Only the last row hides its divider; with 5 reviews, only position 4 does. Both branches
        // set visibility because a recycled row keeps its previous state.
        if (position == reviews.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the grid adapters, this returns the record itself.
        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ReviewNewViewHolder {
        public LinearLayout root;
        public ImageView image;
        public TextView name;
        public TextView area;
        public TextView type;
        public TextView praise;
        public TextView participateLabel;
        public TextView divider;
        public TextView time;
    }

}

/*
 * Binds a grid of JSON objects, each giving a title image, a title text and an icon image; both
 * images load through Glide. The list starts empty, and setItems swaps in a new list reference
 * without notifying, so the caller must call notifyDataSetChanged afterwards. Views are recycled
 * through a ShopHomeViewHolder kept as the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmevia.www.R;

import util.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShopHomeAdapter extends BaseAdapter {

	public Context context;
	public LayoutInflater inflater;

	public ArrayList<JSONObject> items = new ArrayList<JSONObject>();;

	public void setItems(ArrayList<JSONObject> items) {
		this.items = items;
	}

	public ShopHomeAdapter(Context context) {

		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ShopHomeViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.shop_home_gridview_item_2, null);
			holder = new ShopHomeViewHolder();

			holder.titleImage = (ImageView) convertView
					.findViewById(R.id.img_title);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title_2);
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.img_icon);
			convertView.setTag(holder);
		} else {
			holder = (ShopHomeViewHolder) convertView.getTag();
		}

		// A null entry skips binding, leaving whatever a recycled view last showed.
		JSONObject item = items.get(position);

		if (item != null) {
			try {

				// optString returns an empty string when "txtpic" is missing, whereas getString
				// for "txt1" and "pic" throws JSONException. That exception is caught below before
				// any view is updated, so the row keeps its earlier content. Both image paths pass
				// through AppUtils.identity with the context before loading.
				String titleImgPath = item.optString("txtpic");
				String imgTitleUrl = AppUtils.identity(context, titleImgPath);

				String title = item.getString("txt1");

				String iconImgPath = item.getString("pic");
				String imgIconUrl = AppUtils.identity(context, iconImgPath);

				Glide.with(context).load(imgTitleUrl).into(holder.titleImage);

				holder.titleView.setText(title);

				Glide.with(context).load(imgIconUrl).into(holder.iconImage);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return convertView;

	}

	public class ShopHomeViewHolder {
		public TextView titleView;
		public ImageView titleImage;
		public ImageView iconImage;
	}

}

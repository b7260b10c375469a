/*
 * Shows an array of second-level category names, one TextView row per entry, inflating the row
 * layout only when no recycled view is given. A null array yields zero rows. The placeholder field
 * is not read here.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

/**
 * 发布页面二级分类adapter
 */
public class PostSubTypeAdapter extends BaseAdapter {
	public Context context;
	public String[] items;
	public String placeholder = "";

	public PostSubTypeAdapter(Context context, String[] items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.length : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.post_sub_type_item, null);
		}

		// No holder is kept, so the title view is looked up on each call, including for recycled
		// views.
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		tvTitle.setText(items[position]);

		return convertView;
	}

	@Override
	public Object getItem(int position) {
		// Returns the name string at that position; the position must be within the array.
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}

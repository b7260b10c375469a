/*
 * Fills a grid of shopping district shortcuts from FilterOptions2, taking the count and labels
 * from the names array and each cell's background from the icons array at the same index. Cells
 * are recycled through a holder kept in the view tag. No click handling is attached in this
 * adapter.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.config2.FilterOptions2;
import com.selmevia.www.R;

public class ShoppingTopGridAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	public String[] titles;
	public String[] subtitles;
	public int[] imageResIds;
	public Context context;

	public ShoppingTopGridAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.titles = FilterOptions2.shoppingDistrictNames;
		this.subtitles = FilterOptions2.shoppingDistrictCodes;
		this.imageResIds = FilterOptions2.shoppingDistrictIcons;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// The position is returned as the item, since the data sits in static arrays rather than a
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ShoppingGridHolder gridHolder = null;

		if (convertView == null) {

			gridHolder = new ShoppingGridHolder();

			convertView = inflater.inflate(
					R.layout.shopping_home_top_gridview_item, null);
			gridHolder.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			gridHolder.image = (ImageView) convertView.findViewById(R.id.img);

			convertView.setTag(gridHolder);
		} else {
			gridHolder = (ShoppingGridHolder) convertView.getTag();
		}
		final String title = titles[position];
		gridHolder.title.setText(title);
		// imageResIds must be at least as long as titles, or this index fails for the last cells.
		int imgResId = imageResIds[position];
		gridHolder.image.setBackgroundResource(imgResId);
		return convertView;
	}

	public class ShoppingGridHolder {
		public TextView title;
		public ImageView image;
	}

}

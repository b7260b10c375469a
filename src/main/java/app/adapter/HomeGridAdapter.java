/*
 * Grid adapter over YellowPageData's house sub-category arrays: each cell shows the name at its
 * position, with the icon at the same index as its background. The cell count comes from the names
 * array, so the icon array must be at least as long.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.config2.YellowPageData;

import com.selmevia.www.R;

public class HomeGridAdapter extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater;
	public String[] titles;
	public String[] subtitles;
	public int[] icons;

	public HomeGridAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titles = YellowPageData.houseSubCategoryNames;
		subtitles = YellowPageData.houseSubCategoryIds;
		icons = YellowPageData.houseIconIds;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the title, so callers index the arrays on their own.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holder pattern: views are looked up once per inflated cell and kept in its tag, so
		// recycled cells skip findViewById.
		HomeGridViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.house_home_top_gridview_item, null);
			holder = new HomeGridViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (HomeGridViewHolder) convertView.getTag();
		}
		String title = titles[position];
		holder.title.setText(title);
		int icon = icons[position];
		holder.image.setBackgroundResource(icon);
		return convertView;
	}

	public class HomeGridViewHolder {
		public TextView title;
		public ImageView image;
	}
}

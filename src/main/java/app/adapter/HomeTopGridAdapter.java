/*
 * Builds the cells of a home-page category grid from three parallel arrays that FilterOptions2
 * supplies at construction. Only the icon array is drawn, each entry set as the background of an
 * ImageView. The cell count follows titles.length while icons are indexed by the same position, so
 * the icon array must be at least as long as the title array.
 */
package app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmevia.www.R;

import app.config2.FilterOptions2;

/**
 * 首页文娱分类GridView的Adapter类
 *
 */

public class HomeTopGridAdapter extends BaseAdapter {
	public String[] titles;
	public String[] subtitles;
	public int[] iconResIds;
	public Context context;
	public LayoutInflater inflater;

	public HomeTopGridAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The adapter keeps references to the FilterOptions2 arrays rather than its own arrays.
		titles = FilterOptions2.entertainmentShortNames;
		subtitles = FilterOptions2.entertainmentShortCodes;
		iconResIds = FilterOptions2.entertainmentBigIcons;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not a title or icon.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.yule_home_top_big_gridview_item_new, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int resId = iconResIds[position];
		// setBackgroundResource is used, so the icon fills the view's background rather than its
		// image source.
		holder.image.setBackgroundResource(resId);
		// 调整首尾图片的位置
		if (position == 0) {
			// Example with five icons: position 0 gets LEFT, position 4 gets RIGHT, and positions
			// 1 to 3 get START|TOP. With a single icon, position 0 matches this first test and
			// stays LEFT.
			holder.rootLayout.setGravity(Gravity.LEFT);
		} else if (position == iconResIds.length - 1) {
			holder.rootLayout.setGravity(Gravity.RIGHT);
		} else {
			// Gravity is set in every branch, so a recycled view that was an end cell does not
			// keep its left or right alignment.
			holder.rootLayout.setGravity(Gravity.START | Gravity.TOP);
		}
		return convertView;
	}

	public class ViewHolder {
		public LinearLayout rootLayout;
		public ImageView image;
	}
}

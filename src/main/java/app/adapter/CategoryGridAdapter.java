/*
 * Fills a category grid from three parallel arrays held in CategoryData2, each cell showing a
 * title and an icon. The constructor stores references to those shared arrays rather than copies,
 * so element changes made through CategoryData2 appear here. getView recycles cells through a
 * ViewHolder kept in the view tag, and the cell count comes from titles alone, so iconIds must be
 * at least as long as titles.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevia.www.R;

import app.config2.CategoryData2;

public class CategoryGridAdapter extends BaseAdapter{
	public LayoutInflater layoutInflater;
	public Context context;
	public String[] titles;
	public int[] iconIds;
	public String[] descriptions;
	
	public CategoryGridAdapter(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titles = CategoryData2.titles;
		descriptions =CategoryData2.descriptions;
		iconIds = CategoryData2.iconIds;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.secondhand_home_gridview_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.iconView = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title = titles[position];
		// Any title containing the substring 全部 anywhere is shown as the fixed label 全部物品,
		// whatever else the title says; other titles are shown unchanged.
		title = (title.indexOf("全部") != -1) ? "全部物品" : title;
		holder.titleView.setText(title);
		int iconId = iconIds[position];
		// The icon is applied as the view background, not as its image source.
		holder.iconView.setBackgroundResource(iconId);
		return convertView;
	}
	
	public class ViewHolder {
		public TextView titleView;
		public ImageView iconView;
	}
	@Override
	public int getCount() {
		return this.titles.length;
	}
	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the title or icon at that position.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
}

/*
 * Fills a grid of leisure categories from three parallel static arrays in FilterOptions2: names,
 * codes and icon resource ids. Each cell shows the name and icon at its position. Tapping a cell
 * passes that position's code and name to ShopYuleHome.openCategory. Nothing happens if the
 * context is any other class.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmevia.www.R;
import com.selmevia.www.ShopYuleHome;

import app.config2.FilterOptions2;

/**
 * getCount uses titles.length, so leisureCodes and leisureIcons must be at least as long as
 * leisureNames.
 */
public class YuleGridAdapter extends BaseAdapter {
	public String[] titles;
	public String[] subtitles;
	public int[] icons;
	public LayoutInflater inflater;
	public Context context;

	public YuleGridAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
		this.titles = FilterOptions2.leisureNames;
		// subtitles holds the codes array but is not read in getView. The click handler reads
		// FilterOptions2 directly.
		this.subtitles = FilterOptions2.leisureCodes;
		this.icons = FilterOptions2.leisureIcons;
	}

	public int getCount() {
		return this.titles.length;
	}

	public Object getItem(int position) {
		// Returns the position rather than a title or code.
		return Integer.valueOf(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		YuleViewHolder yuleViewHolder;
		View view;
		if (convertView == null) {
			view = this.inflater.inflate(R.layout.yule_home_top_gridview_item_new,
					null);
			yuleViewHolder = new YuleViewHolder();
			yuleViewHolder.titleTextView = ((TextView) view
					.findViewById(R.id.tv_title));
			yuleViewHolder.imageView = ((ImageView) view.findViewById(R.id.img));
			yuleViewHolder.rootLayout = ((LinearLayout) view
					.findViewById(R.id.ll_root));
			view.setTag(yuleViewHolder);
		} else {
			yuleViewHolder = (YuleViewHolder) convertView.getTag();
			view = convertView;
		}
		String text = titles[position];
		yuleViewHolder.titleTextView.setText(text);
		int iconId = icons[position];
		// The icon is set as the view background, not as its image source.
		yuleViewHolder.imageView.setBackgroundResource(iconId);
		// The listener is rebuilt on each bind, capturing the current position. For example,
		// tapping cell 2 calls openCategory(leisureCodes[2], leisureNames[2]).
		yuleViewHolder.rootLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View p1) {
				if (context instanceof ShopYuleHome) {
					String leisureCode = FilterOptions2.leisureCodes[position];
					String leisureName = FilterOptions2.leisureNames[position];
					((ShopYuleHome) context).openCategory(leisureCode,leisureName);
				}else if (context instanceof ShopYuleHome) {
					String leisureCode = FilterOptions2.leisureCodes[position];
					String leisureName = FilterOptions2.leisureNames[position];
					((ShopYuleHome) context).openCategory(leisureCode,leisureName);
				}
			}
		});
		return view;
	}

	/**
	 * Caches the three child views found once at inflation, stored in the row's tag for reuse.
	 */
	public class YuleViewHolder {
		public TextView titleTextView;
		public ImageView imageView;
		public LinearLayout rootLayout;
	}
}

/*
 * Fills a fixed grid of food shortcuts from parallel arrays in FilterOptions2, taking the count
 * and labels from the names array and each cell's background from the icon array. All arrays are
 * read by the same index, so the icon and code arrays must be at least as long as the names array.
 * Tapping a cell's root layout calls openCategory on the hosting ShopMeishiHome activity with the
 * code and name at that index; under any other context the tap does nothing.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config2.FilterOptions2;
import com.selmevia.www.R;
import com.selmevia.www.ShopMeishiHome;

public class MeishiTopGridAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	public String[] titles;
	public String[] subtitles;
	public int[] imageResIds;
	public Context context;

	public MeishiTopGridAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.titles = FilterOptions2.quickFoodNames;
		this.subtitles = FilterOptions2.quickFoodCodes;
		this.imageResIds = FilterOptions2.foodIcons;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a data object, because the data lives in static
		// arrays.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MeishiGridHolder gridHolder = null;
		if (convertView == null) {
			gridHolder = new MeishiGridHolder();
			convertView = inflater.inflate(
					R.layout.meishi_home_top_gridview_item_new, null);

			gridHolder.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			gridHolder.image = (ImageView) convertView.findViewById(R.id.img);
			gridHolder.root = (LinearLayout) convertView
					.findViewById(R.id.ll_root);
			convertView.setTag(gridHolder);
		} else {
			gridHolder = (MeishiGridHolder) convertView.getTag();
		}
		final String title = titles[position];
		gridHolder.title.setText(title);
		int imgResId = imageResIds[position];
		gridHolder.image.setBackgroundResource(imgResId);

		// A new listener is attached on each bind, so a recycled cell opens the category of its
		// current position, e.g. cell 2 passes quickFoodCodes[2] and quickFoodNames[2].
		gridHolder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag = context instanceof ShopMeishiHome;
				if (flag) {
					((ShopMeishiHome) context).openCategory(
							FilterOptions2.quickFoodCodes[position],
							FilterOptions2.quickFoodNames[position]);
				} else if (flag) {
					((ShopMeishiHome) context).openCategory(
							FilterOptions2.quickFoodCodes[position],
							FilterOptions2.quickFoodNames[position]);
				}
			}
		});

		return convertView;
	}

	public class MeishiGridHolder {
		public TextView title;
		public ImageView image;
		public LinearLayout root;
	}

}

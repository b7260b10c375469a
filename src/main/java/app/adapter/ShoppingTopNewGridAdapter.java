/*
 * Fills a grid of shopping subcategory shortcuts from parallel FilterOptions2 arrays: names give
 * the count and labels, icons give each cell's background, and codes and names are passed on
 * click. A tap on a cell's root layout calls openCategory on the hosting ShopShoppingHome activity
 * with the code and name at that cell's index; under any other context the tap does nothing. Cells
 * reuse a holder stored in the view tag.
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
import com.selmevia.www.ShopShoppingHome;

public class ShoppingTopNewGridAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	public String[] titles;
	public String[] subtitles;
	public int[] imageResIds;
	public Context context;

	public ShoppingTopNewGridAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.titles = FilterOptions2.shoppingSubNames;
		this.subtitles = FilterOptions2.shoppingSubCodes;
		this.imageResIds = FilterOptions2.shoppingIcons;
	}

	@Override
	public int getCount() {
		return titles.length;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ShoppingNewGridHolder gridHolder = null;

		if (convertView == null) {

			gridHolder = new ShoppingNewGridHolder();

			convertView = inflater.inflate(
					R.layout.shopping_home_top_gridview_item_new, null);
			gridHolder.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			gridHolder.image = (ImageView) convertView.findViewById(R.id.img);
			gridHolder.root = (LinearLayout) convertView
					.findViewById(R.id.ll_root);

			convertView.setTag(gridHolder);
		} else {
			gridHolder = (ShoppingNewGridHolder) convertView.getTag();
		}
		// Each index must be valid in titles, imageResIds and both the code and name arrays.
		final String title = titles[position];
		gridHolder.title.setText(title);
		int imgResId = imageResIds[position];
		gridHolder.image.setBackgroundResource(imgResId);

		// The listener is replaced on every bind and captures position, so a recycled cell opens
		// the category for its current index, e.g. cell 2 passes shoppingSubCodes[2] and
		// shoppingSubNames[2].
		gridHolder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag = context instanceof ShopShoppingHome;
				if (flag) {
					((ShopShoppingHome) context).openCategory(
							FilterOptions2.shoppingSubCodes[position],
							FilterOptions2.shoppingSubNames[position]);
				} else if (flag) {
					((ShopShoppingHome) context).openCategory(
							FilterOptions2.shoppingSubCodes[position],
							FilterOptions2.shoppingSubNames[position]);
				}
			}
		});
		return convertView;
	}

	public class ShoppingNewGridHolder {
		public TextView title;
		public ImageView image;
		public LinearLayout root;
	}

}

/*
 * Builds a category page as a list whose rows are either a section header or a grid of sub-items.
 * Each data row is a list of CategoryItem2, and the first element's type decides the row kind. Its
 * code indexes the name and icon arrays in CategoryData. Taps end in openCategory on the hosting
 * HomeAll_New activity, with -1 as the sub-code for a header or the tapped cell's sub-code for a
 * grid item.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config2.CategoryData;
import app.model.CategoryItem2;
import com.selmevia.www.HomeAll_New;
import com.selmevia.www.R;
import com.view.MyGridView;

import java.util.ArrayList;

public class HomeAllAdapter extends BaseAdapter {
	public Context context = null;
	public LayoutInflater inflater;
	public int[] imageWidths;
	public ArrayList<ArrayList<CategoryItem2>> data = new ArrayList<ArrayList<CategoryItem2>>();

	public HomeAllAdapter(Context context,
			ArrayList<ArrayList<CategoryItem2>> data) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		// Header icon widths come from sectionHeights only when the context is a HomeAll_New;
		// otherwise imageWidths stays null and header icons keep their layout size.
		if (context instanceof HomeAll_New) {
			this.imageWidths = ((HomeAll_New) context).sectionHeights;
		}
	}

	public static final int TYPE_TITLE = 0;

	public static final int TYPE_CONTENT = 1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SectionHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.home_all_listview_item_new, null);
			holder = new SectionHolder();
			holder.includeTop = ((LinearLayout) convertView
					.findViewById(R.id.include_top));
			holder.rlTop = ((RelativeLayout) convertView
					.findViewById(R.id.rl_top));
			holder.title = ((TextView) convertView.findViewById(R.id.tv_title));
			holder.titleImage = ((ImageView) convertView
					.findViewById(R.id.img_title));
			holder.gridView = ((MyGridView) convertView
					.findViewById(R.id.gridview));
			convertView.setTag(holder);
		} else {
			holder = (SectionHolder) convertView.getTag();
		}
		// Only the first item of the row's list decides the row kind, so every inner list needs at
		// least one item for get(0).
		final CategoryItem2 model = ((ArrayList<CategoryItem2>) data
				.get(position)).get(0);
		String sectionType = model.getType();
		int code = model.getCode();
		// Any type other than "title" becomes a grid row. Both branches set the visibility of the
		// header and the grid, because a recycled holder may have shown the other kind.
		if (sectionType.equals("title")) {
			holder.includeTop.setVisibility(View.VISIBLE);
			holder.gridView.setVisibility(View.GONE);
			String title = CategoryData.topNames[code];
			int imageId = CategoryData.topIcons[code];
			holder.title.setText(title);
			holder.titleImage.setImageResource(imageId);
			if (this.imageWidths != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleImage
						.getLayoutParams();
				// Width is imageWidths[code], for example the third entry for code 2, and height
				// is the activity's unitHeightPx.
				params.width = this.imageWidths[code];
				params.height = ((int) ((HomeAll_New) context).unitHeightPx);
				holder.titleImage.setLayoutParams(params);
			}
			holder.includeTop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					((HomeAll_New) getContext(HomeAllAdapter.this))
							.openCategory(model.getCode(), -1);
				}
			});
		} else {
			holder.includeTop.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.VISIBLE);
			// A ColorDrawable of 0 is fully transparent, so tapped cells show no selector
			// highlight.
			holder.gridView.setSelector(new ColorDrawable(0));
			// A new HomeGridAdapter3 is built on each bind with the row's whole list, so a
			// recycled grid always matches the current row.
			HomeGridAdapter3 adp = new HomeGridAdapter3(context,
					((ArrayList<CategoryItem2>) data.get(position)));
			holder.gridView.setAdapter(adp);
			holder.gridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int s, long id) {
							// The tapped cell index s is looked up again in this row's list, and
							// the handler casts the context to HomeAll_New.
							CategoryItem2 item = ((ArrayList<CategoryItem2>) getData(HomeAllAdapter.this)
									.get(position)).get(s);

							((HomeAll_New) getContext(HomeAllAdapter.this))
									.openCategory(item.getCode(), item.getSubCode());
						}
					});
		}
		return convertView;
	}

	public static Context getContext(HomeAllAdapter adapter) {
		return adapter.context;
	}

	public static ArrayList getData(HomeAllAdapter adapter) {
		return adapter.data;
	}

	public class GridHolder {
		public MyGridView gridView;
	}

	public class SectionHolder {
		public RelativeLayout rlTop;
		public LinearLayout includeTop;
		public ImageView titleImage;
		public TextView title;
		public MyGridView gridView;
	}

	public int getCount() {
		return this.data.size();
	}

	public Object getItem(int position) {
		return this.data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
}

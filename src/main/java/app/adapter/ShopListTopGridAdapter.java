/*
 * Shows the top category grid of a shop listing, taking titles, keys and icons from FilterOptions2
 * according to the type string. Each cell is recycled through a ShopGridHolder. Binding sets the
 * title and icon, toggles a badge for one key in the "liren" set, and attaches a click handler.
 * The handler opens that key's shops in whichever of two list activities hosts the grid.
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
import com.selmevia.www.ShopListHome;
import com.selmevia.www.ShopListHome_New;

public class ShopListTopGridAdapter extends BaseAdapter {

	public String[] titles;
	public String[] keys;
	public int[] icons;

	public LayoutInflater inflater;
	public Context context;

	public String type;

	public ShopListTopGridAdapter(Context context, String type) {
		this.context = context;
		this.type = type;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Five type strings are recognised. For any other string, titles, keys and icons remain
		// null, yet getCount reads titles.length.
		if (type.equals("meishi")) {
			titles = FilterOptions2.foodMenuNames;
			keys = FilterOptions2.foodMenuCodes;
			icons = FilterOptions2.foodMenuSmallIcons;
		}
		else if (type.equals("yule")) {
			titles = FilterOptions2.leisureShortNames;
			keys = FilterOptions2.leisureShortCodes;
			icons = FilterOptions2.leisureSmallIcons;
		}
		else if (type.equals("gouwu")) {
			titles = FilterOptions2.shoppingSubNames;
			keys = FilterOptions2.shoppingSubCodes;
			icons = FilterOptions2.shoppingSmallIcons;
		} 
		else if(type.equals("liren")) {
			titles = FilterOptions2.beautyShortNames;
			keys = FilterOptions2.beautyShortCodes;
			icons = FilterOptions2.beautyIcons;
		}
		else if(type.equals("jianshen")) {
			titles = FilterOptions2.sportsShortNames;
			keys = FilterOptions2.sportsShortCodes;
			icons = FilterOptions2.sportsIcons;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ShopGridHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.shop_list_home_top_gridview_item, null);

			holder = new ShopGridHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.badge = (ImageView) convertView.findViewById(R.id.img_quanwei);
			holder.root = (LinearLayout) convertView.findViewById(R.id.ll_root);

			convertView.setTag(holder);
		}
		else {
			holder = (ShopGridHolder) convertView.getTag();
		}

		// titles, icons and keys are read at the same position, so the three arrays of the chosen
		// set must line up index by index.
		String title = titles[position];
		holder.title.setText(title);

		int bg = icons[position];
		holder.image.setBackgroundResource(bg);
		
		String gid = keys[position];
		// Badge visibility is set only for "liren": shown for key "139" and hidden for every other
		// key. For other types it stays as the layout or the recycled view left it.
		if (type.equals("liren")) {// 只有美容分类显示权威标识
			if(gid.equals("139")){
	            holder.badge.setVisibility(View.VISIBLE);
	        }
	        else{
	        	holder.badge.setVisibility(View.GONE);
	        }
		}

		// A new listener is set on each bind so it captures this cell's position. Key and title
		// are read again from that index when tapped.
		holder.root.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// ShopListHome gets openSubCategory and ShopListHome_New gets openCategoryShops,
				// both with key and title; any other context ignores the tap.
				if(getContext(ShopListTopGridAdapter.this) instanceof ShopListHome) {
					String gid = ShopListTopGridAdapter.this.keys[position];
					String gname = ShopListTopGridAdapter.this.titles[position];
					((ShopListHome) getContext(ShopListTopGridAdapter.this)).openSubCategory(gid, gname);
				} else if(getContext(ShopListTopGridAdapter.this) instanceof ShopListHome_New){
					String gid = ShopListTopGridAdapter.this.keys[position];
					String gname = ShopListTopGridAdapter.this.titles[position];
					((ShopListHome_New) getContext(ShopListTopGridAdapter.this)).openCategoryShops(gid,gname);
				}

			}

		});
		return convertView;
	}

	/**
	 * Static accessor that lets the anonymous listener reach the adapter's context.
	 */
	public static Context getContext(ShopListTopGridAdapter adapter) {
		return adapter.context;
	}

	@Override
	public int getCount() {

		return titles.length;
	}

	@Override
	public Object getItem(int position) {

		// Returns the boxed position, not the key.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public class ShopGridHolder {
		public TextView title;
		public ImageView image;
		public ImageView badge;
		public LinearLayout root;
	}

}

/*
 * Lists strings as text rows and highlights the row at selectedIndex with a pale background.
 * setSelectedIndex stores the index and refreshes the list. getView inflates a fresh row on every
 * call, so no highlight lingers from a recycled view. The value -1, or any index outside the list,
 * highlights nothing.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;
import com.selmevia.www.ShopFavoriteList;

import java.util.ArrayList;

public class TextListAdapter2 extends BaseAdapter {
	public Context context;
	public ArrayList<String> items;
	/**
	 * -1 means no row is selected.
	 */
	public int selectedIndex = -1;

	public TextListAdapter2(Context context, ArrayList<String> items) {
		super();
		this.items = items;
		this.context = context;
	}

	// 选中某项
	public void setSelectedIndex(int pos) {
		this.selectedIndex = pos;
		// Refreshing rebuilds every row, so the old highlight disappears and the new one appears.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Always inflating avoids carrying a highlighted background from a recycled row, since
		// unselected rows never reset it.
		View view = View.inflate(context, R.layout.list_textview_item, null);
		TextView tv_item = (TextView) view.findViewById(R.id.list_item_textview);
		String tabName = items.get(position);
		// 收藏列表中的“附近”在名字后显示距离范围
		if (context instanceof ShopFavoriteList && tabName.equals("附近")) {
			// Only the displayed text changes; the items list keeps the plain name. Other contexts
			// show the name unchanged.
			tabName = tabName + "（5km内）";
		}
		tv_item.setText(tabName);

		if (position == selectedIndex) {
			tv_item.setBackgroundColor(Color.parseColor("#fffdf0"));
		}

		return view;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}

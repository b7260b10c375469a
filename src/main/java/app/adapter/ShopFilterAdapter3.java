/*
 * Shows a grid of FlagBean filter options, each labelled with its alias and styled from two
 * booleans on the bean. Active, hidden items get the orange chosen background and orange text.
 * Active items that are not hidden get the gray border and dark text, and inactive ones get the
 * gray border with lighter gray text.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.R;

import java.util.ArrayList;

import app.model.FlagBean;

public class ShopFilterAdapter3 extends BaseAdapter {

	public Context context;
	public LayoutInflater inflater;

	public ArrayList<FlagBean> items;

	public ShopFilterAdapter3(Context context, ArrayList<FlagBean> items) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the FlagBean; callers use items.get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.shop_shaixuan_gridview_item_map, null);
		}

		FlagBean item = items.get(position);
		
		RelativeLayout rlBg = (RelativeLayout) convertView
				.findViewById(R.id.rl_bg);
		boolean active = item.getActive();
		String label = item.getAlias();
		TextView textView = (TextView) convertView.findViewById(R.id.tv_title);

		// Each branch sets both the background and the text color, so a recycled view never keeps
		// the previous item's style.
		if (active) {

			boolean isHidden = item.getHidden();
			if (isHidden) {
				rlBg.setBackgroundResource(R.drawable.bg_border_shop_shaixuan_item_choose_2021);
				textView.setTextColor(0xFFFD8023);
			} else {
				rlBg.setBackgroundResource(R.drawable.bg_border_gray_4);
				textView.setTextColor(0xff333333);
			}
			textView.setText(label);
		} else {
			rlBg.setBackgroundResource(R.drawable.bg_border_gray_4);
			textView.setText(label);
			textView.setTextColor(0xffA5A5A5);
		}

		return convertView;
	}
}

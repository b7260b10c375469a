/*
 * Shows a list of text options in which one selected row is drawn in the yellow color resource and
 * fake bold, while the rest use a dark text color. setSelectedIndex stores the choice and triggers
 * a redraw, and getView compares each position against it.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

import java.util.ArrayList;

public class ShangouTextAdapter extends BaseAdapter {

	public ArrayList<String> items;
	/**
	 * -1 equals no position, so no row is highlighted until a selection is set.
	 */
	public int selectedIndex = -1;
	public Context context;

	public ShangouTextAdapter(Context context, ArrayList<String> items) {
		this.items = items;
		this.context = context;
	}

	public void setSelectedIndex(int mSelectedIndex) {

		this.selectedIndex = mSelectedIndex;
		notifyDataSetChanged();

	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no styling carries
		// over from a recycled row.
		convertView = View.inflate(context, R.layout.list_textview_item_shop_shangou, null);
		TextView tv = (TextView) convertView.findViewById(R.id.list_item_textview);
		String string = items.get(position);
		if (string.equals("附近")) {
			tv.setText("附近");
		} else {
			tv.setText(string);
		}

		if (position == selectedIndex) {
			tv.setTextColor(context.getResources().getColor(R.color.color_yellow));
			tv.getPaint().setFakeBoldText(true);

		} else {
			tv.setTextColor(context.getResources().getColor(R.color.text_color_black_202005));
			tv.getPaint().setFakeBoldText(false);

		}

		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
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

/*
 * Binds a list of class names to a selectable list. The row at selectedPosition gets a visible
 * left marker, orange bold text and a light grey background, while other rows get a hidden marker,
 * grey text and a white background. setSelectedPosition stores the index and refreshes the list;
 * the initial -1 matches no row, so nothing is highlighted until it is called.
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

import java.util.ArrayList;

public class ShopClassListAdapter extends BaseAdapter {

	public ArrayList<String> ClassList;
	public Context context;
	public int selectedPosition = -1;

	public ShopClassListAdapter(Context context, ArrayList<String> ClassList) {
		this.ClassList = ClassList;
		this.context = context;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call instead of reusing convertView, so each row's
		// styling is set from scratch.
		convertView = View.inflate(context, R.layout.list_class1_item_shop, null);

		TextView tv_textview_left = (TextView) convertView
				.findViewById(R.id.textview_left);
		TextView tv_text = (TextView) convertView
				.findViewById(R.id.list_item_textview2);
		tv_text.setText(ClassList.get(position));
		if (position == selectedPosition) {
			tv_textview_left.setVisibility(View.VISIBLE);
			tv_text.setTextColor(Color.parseColor("#ff7e00"));
			tv_text.setBackgroundColor(Color.parseColor("#f4f4f6"));
			tv_text.getPaint().setFakeBoldText(true);
		} else {
			tv_textview_left.setVisibility(View.INVISIBLE);
			tv_text.setTextColor(Color.parseColor("#666666"));
			tv_text.setBackgroundColor(Color.WHITE);
			tv_text.getPaint().setFakeBoldText(false);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return ClassList.size();
	}

	@Override
	public Object getItem(int position) {

		return ClassList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
}

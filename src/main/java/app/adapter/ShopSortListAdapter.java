/*
 * Binds sort option labels to a list. The row at selectedPosition gets the yellow colour resource
 * and bold text, and all others get the black colour resource and normal weight.
 * setSelectedPosition records the index and refreshes the list; the initial -1 marks no row.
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

public class ShopSortListAdapter extends BaseAdapter {
	public ArrayList<String> SortList;
	public Context context;
	public int selectedPosition = -1;

	public ShopSortListAdapter(Context context, ArrayList<String> SortList) {
		this.SortList = SortList;
		this.context = context;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Each call inflates a fresh row and ignores convertView, so both style branches must set
		// colour and weight together.
		convertView = View
				.inflate(context, R.layout.list_sort_item_shop_more, null);
		TextView tv_text = (TextView) convertView
				.findViewById(R.id.tv_title);
		tv_text.setText(SortList.get(position));

		if (position == selectedPosition) {
			 tv_text.setTextColor(context.getResources().getColor(R.color.color_yellow));
			tv_text.getPaint().setFakeBoldText(true);
		} else {
			tv_text.setTextColor(context.getResources().getColor(R.color.text_color_black_202005));
			tv_text.getPaint().setFakeBoldText(false);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return SortList.size();
	}

	@Override
	public Object getItem(int position) {
		return SortList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

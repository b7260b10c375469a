/*
 * Feeds a list of strings into an Android list, inflating a row layout for each position and
 * showing the string at that position; setSelectedIndex records a position and asks the attached
 * list to redraw.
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

public class AreaAdapter extends BaseAdapter {

	public Context context = null;
	public ArrayList<String> items;
	public int selectedIndex = -1;

	public AreaAdapter(Context context, ArrayList<String> items) {
		super();

		this.items = items;
		this.context = context;
	}

	// 选中某项
	public void setSelectedIndex(int pos) {
		// The stored index starts at -1, so no position is selected until this is called.
		this.selectedIndex = pos;
		// Makes the attached list call getView again for its visible rows.
		notifyDataSetChanged();
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, which is why the
		// ViewHolder lint warning is suppressed.
		View view = View.inflate(context, R.layout.list_person_area, null);
		TextView tvLocation = (TextView) view.findViewById(R.id.list_item_textview);
		String text = items.get(position);
		tvLocation.setText(text);

		return view;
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
		// The id is just the position, so ids are not stable if the list changes.
		return position;
	}
}

/*
 * Shows a list of area names in which only the row at selectedIndex gets the highlight color and
 * the medium font, and every other row gets the default color and the regular font. Calling
 * setSelectedIndex stores the index and asks the list to redraw.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.selmevia.www.R;

import java.util.ArrayList;

public class AreaListAdapter extends BaseAdapter {	
	public Context context;
	public Typeface mediumFont, regularFont;
	public ArrayList<String> areas;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
	 */
	public int selectedIndex = -1;

	public AreaListAdapter(Context con, ArrayList<String> dataList) {
		this.areas = dataList;
		this.context = con;

		regularFont = ResourcesCompat.getFont(con, R.font.alibaba_puhuiti_regular);
		mediumFont = ResourcesCompat.getFont(con, R.font.alibaba_puhuiti_medium);
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		// A fresh row is inflated on every call and convertView is ignored, so the style branch
		// below always starts from the layout's defaults.
		v = View.inflate(context, R.layout.shop_map_fragment_area_item, null);
		TextView t = (TextView) v.findViewById(R.id.list_item_textview2);
		t.setText(areas.get(position));

		if(position == selectedIndex) {
			t.setTextColor(Color.parseColor("#fd8023"));
			t.setTypeface(mediumFont);
		}
		else {
			t.setTextColor(Color.parseColor("#333333"));
			t.setTypeface(regularFont);
		}

		return v;
	}

	public int getCount() {
		return areas.size();
	}

	public Object getItem(int position) {
		return areas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
}

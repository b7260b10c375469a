/*
 * Lists one SchoolInfo2 per row from the given list, writing name and distance into a recycled or
 * newly inflated row. The list is kept by reference and must not be null, since getCount calls
 * size() on it.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.SchoolInfo2;
import com.selmevia.www.R;

import java.util.ArrayList;

/**
 * 楼盘详情附近学区适配器: name and distance (km) of each school near a new-condo listing.
 */
public class SchoolAdapter2 extends BaseAdapter {

	public Context context;
	public ArrayList<SchoolInfo2> items = new ArrayList<SchoolInfo2>();

	public SchoolAdapter2(Context context, ArrayList<SchoolInfo2> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(context, R.layout.house_detail_school_item, null);
		}

		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_distance = (TextView) view.findViewById(R.id.tv_distance);

		// Both texts are set on every call, so a recycled row shows only the current school.
		SchoolInfo2 item = items.get(position);
		tv_name.setText(item.getName());
		// The unit is appended as text, with no rounding or formatting: a distance of 1.5 shows as
		// "1.5KM".
		tv_distance.setText(item.getDistance() + "KM");

		return view;
	}
}

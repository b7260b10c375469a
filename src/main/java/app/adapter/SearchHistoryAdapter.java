/*
 * Shows the given PlaceBean list in the place-suggestion row layout, one place per row. A null
 * list counts as zero rows.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

import java.util.ArrayList;

import app.model.PlaceBean;

/**
 * MyGoogleMap's search history: one row per picked place, its address over its city, in the row
 * layout of the place suggestions.
 */
public class SearchHistoryAdapter extends BaseAdapter {
	public Context context;
	public ArrayList<PlaceBean> places;

	public SearchHistoryAdapter(Context context, ArrayList<PlaceBean> places) {
		this.context = context;
		this.places = places;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = View.inflate(context, R.layout.placeauto_complete_item, null);
		}
		// The row's tv_1 gets the place's name and tv_2 its address. Both are set on every call,
		// so a recycled row shows only the current place.
		PlaceBean place = places.get(position);
		((TextView) v.findViewById(R.id.tv_1)).setText(place.getName());
		((TextView) v.findViewById(R.id.tv_2)).setText(place.getAddress());
		return v;
	}

	public int getCount() {
		// With a null list the count is 0, so getView and getItem, which would fail on null, are
		// never asked for a row.
		return places == null ? 0 : places.size();
	}

	public Object getItem(int position) {
		return places.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
}

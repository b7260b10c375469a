/*
 * Feeds a list view with one row per TitleRecord of the list passed in; getCount and getItem read
 * that list directly, so rows added to it appear after notifyDataSetChanged.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.model.TitleRecord;
import com.selmevia.www.R;

import java.util.ArrayList;

/**
 * 置业顾问列表适配器: one row per consultant record of a new-condo detail page (HouseDetailAct).
 */
public class GuwenAdapter extends BaseAdapter {

	public Context context;
	/**
	 * The starting empty list is replaced by the constructor's argument, which is kept by
	 * reference.
	 */
	public ArrayList<TitleRecord> items = new ArrayList<TitleRecord>();

	public GuwenAdapter(Context context, ArrayList<TitleRecord> items) {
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
		// A recycled row is returned as it is; only a first-time row is inflated.
		if (view == null) {
			view = View.inflate(context, R.layout.house_detail_guwen_item, null);
		}
		return view;
	}
}

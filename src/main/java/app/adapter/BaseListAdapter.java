package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters that show the rows of one list: the row count and the items come
 * from the list handed to the constructor (kept by reference, so rows added to it show after
 * notifyDataSetChanged), and each row's view from getItemView.
 */
public abstract class BaseListAdapter extends BaseAdapter {
	public List<?> listItems;

	public BaseListAdapter(List<?> items) {
		this.listItems = items;
	}

	@Override
	public int getCount() {
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	/** The view of row position, made anew or filled into convertView. */
	public abstract View getItemView(int position, View convertView, ViewGroup parent);
}

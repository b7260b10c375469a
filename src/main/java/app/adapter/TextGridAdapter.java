/*
 * Grid adapter showing one string per cell, taken from the items array at the cell's position,
 * with each cell's TextView cached in a holder on the view's tag. The cell count is items.length.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

public class TextGridAdapter extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater;
	public String[] items;
	public String[] labels;

	public TextGridAdapter(Context context, String[] items, String[] labels) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the string, so callers read the array themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holder pattern: the TextView is found once per inflated cell and reused through the tag
		// when a cell is recycled.
		TextGridViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tianqi_test_gridview_item, null);
			holder = new TextGridViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (TextGridViewHolder) convertView.getTag();
		}
		String label = items[position];
		holder.label.setText(label);
		return convertView;
	}

	public class TextGridViewHolder {
		public TextView label;
	}
}

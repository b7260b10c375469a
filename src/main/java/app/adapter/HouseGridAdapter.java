/*
 * Feeds a grid with one cell per entry of the titles array, inflating the cell layout once per new
 * view and reusing recycled cells through a holder stored in the view's tag, so each bind only
 * resets the title text.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

/**
 * 房产tab首页的Adapter
 *
 */
public class HouseGridAdapter extends BaseAdapter {
	
	public LayoutInflater inflater;
	public Context context;
	public String[] titles;
	public String[] descriptions;
	
	public HouseGridAdapter(Context context, String[] title, String[] description) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.titles = title;
		this.descriptions = description;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder = null;
		// A recycled view already carries the holder set on the first inflate, so the findViewById
		// lookup runs once per view.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.house_home_gridview_item, null);
			holder = new GridViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
        } else {
			holder = (GridViewHolder) convertView.getTag();
		}
		// Position runs from 0 to titles.length - 1 because getCount reports the titles length.
		String title = titles[position];
		holder.title.setText(title);
		return convertView;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself rather than the title at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class GridViewHolder {
		public TextView title;
	}
}

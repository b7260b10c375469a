/*
 * Shows a fixed grid of job categories. Each title from YellowPageData.jobShortNames is paired
 * with the icon at the same index in jobIconIds. Cells are recycled through a GridItemHolder kept
 * as the view's tag, so each inflated cell looks up its title and icon views once.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.config2.YellowPageData;
import com.selmevia.www.R;

public class JobsTopGridAdapter extends BaseAdapter {
	
	public String[] titles;
	public int[] icons;
	public String[] descriptions;
	
	public LayoutInflater inflater;
	public Context context;

	public JobsTopGridAdapter(Context context) {
		this.context = context;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// These are references to the shared static arrays. getCount uses titles, so icons must be
		// at least as long.
		titles = YellowPageData.jobShortNames;
		descriptions = YellowPageData.jobShortIds;
		icons = YellowPageData.jobIconIds;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view returns its holder from the tag; both branches end with the holder
		// pointing at this cell's views.
		GridItemHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.jobs_home_top_gridview_item, null);

			holder = new GridItemHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.image = (ImageView) convertView.findViewById(R.id.img);

			convertView.setTag(holder);
		} else {
			holder = (GridItemHolder) convertView.getTag();
		}
		
		String title = titles[position];
		holder.title.setText(title);

		int bg = icons[position];
		holder.image.setBackgroundResource(bg);

		return convertView;
	}

	@Override
	public int getCount() {

		return titles.length;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position boxed as an Integer, not the title.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public class GridItemHolder {
		public TextView title;
		public ImageView image;
	}

}

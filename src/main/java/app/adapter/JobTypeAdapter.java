/*
 * Shows one text cell per entry of labels in a grid. Recycled cells reuse a JobTypeViewHolder
 * stored as the view tag, so a bind skips findViewById.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

public class JobTypeAdapter extends BaseAdapter{

	public Context context;
	public LayoutInflater inflater;
	
	public String[] labels;
	public String[] altLabels;
	
	public JobTypeAdapter(Context context, String[] labels, String[] altLabels) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.labels = labels;
		this.altLabels = altLabels;
	}
	
	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the label, so callers read labels[position] directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JobTypeViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.house_home_gridview_item, null);
			holder = new JobTypeViewHolder();

			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);

			// The holder is stored as the tag so the else branch can recover it from a recycled
			// view.
			convertView.setTag(holder);

		} else {
			holder = (JobTypeViewHolder) convertView.getTag();
		}
		
		String title = labels[position];
		// Any label containing "全部" is shown as the fixed text "全部工作"; other labels are shown
		// unchanged.
		if (title.indexOf("全部") != -1) {
			title = "全部工作";
		}
		holder.titleView.setText(title);

		return convertView;
	}

	public class JobTypeViewHolder {

		public TextView titleView;
	}

}

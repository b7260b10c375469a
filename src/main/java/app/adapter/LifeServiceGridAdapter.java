/*
 * Shows a grid of text labels. Each cell reuses or inflates the item layout and sets its text from
 * labels at the same index. The values array is kept alongside, but getView reads only labels.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import util.AppUtils;
import com.selmevia.www.R;

public class LifeServiceGridAdapter extends BaseAdapter {

	public String[] labels;
	public String[] values;
	public LayoutInflater inflater;

	public LifeServiceGridAdapter(Context context, String category, String topic, String[] labels, String[] values) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.labels = labels;
		this.values = values;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.life_service_gridview_item, null);

		}

		String label = labels[position];
		
		TextView tvGrid = (TextView) convertView.findViewById(R.id.tv_title);
		if (AppUtils.isNotBlank(label)) {
			// Any label containing "全部" is shown as just "全部"; for example, "全部美食" becomes "全部".
			int index = label.indexOf("全部");
			if(index!=-1){
				label = "全部";
			}
			tvGrid.setText(label);
		} else {
			// A blank label sets empty text, so a recycled cell drops its previous label.
			tvGrid.setText("");
		}

		return convertView;
	}

	@Override
	public int getCount() {

		return labels.length;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

}

/*
 * Shows each StatusHolder entry in a grid cell whose text and background colours depend on its
 * detail value. Detail "0" gives dark grey text on a light background; "1" gives white text on a
 * mid grey background. Cells are recycled through convertView.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.R;

import app.model.StatusHolder;

import java.util.List;

public class RecommendGridAdapter extends BaseAdapter {
	public List<StatusHolder> items;
	public Context context;
	public LayoutInflater inflater;

	public RecommendGridAdapter(Context context, List<StatusHolder> items) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tuijiancai_gridview_item_new, null);
		}
		StatusHolder item = items.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);

		String name = item.getSummary();
		String isRecommend = item.getDetail();
			// Visibility is reset every time because the cell may have been recycled.
			tvName.setVisibility(View.VISIBLE);
			RelativeLayout rllayout = ((RelativeLayout) convertView.findViewById(R.id.rl_name));
			// Colours are ARGB with full alpha. Detail must be non-null; any value other than "0"
			// or "1" keeps the colours of the recycled cell.
			if (isRecommend.equals("0")) {// 不推荐
				tvName.setTextColor(0xff666666);
				rllayout.setBackgroundColor(0xfff4f4f6);
			} else if (isRecommend.equals("1")) {// 推荐
				tvName.setTextColor(0xffffffff);
				rllayout.setBackgroundColor(0xff909090);
			}
			tvName.setText(name);
		return convertView;
	}
}

/*
 * Shows StatusHolder entries in a grid in which the last cell always becomes an "add" cell. Every
 * other cell shows the entry's summary and shows the status icon when its detail is "1" and hides
 * it when it is "0". Cells are recycled through convertView, and their child views are looked up
 * again on each bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevia.www.R;

import app.model.StatusHolder;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	public List<StatusHolder> items;
	public Context context;
	public LayoutInflater inflater;

	public RecommendAdapter(Context context, List<StatusHolder> items) {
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
			convertView = inflater.inflate(R.layout.tuijiancai_gridview_item, null);
		}
		StatusHolder item = items.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		ImageView imgStatus = (ImageView) convertView.findViewById(R.id.img_status);
		ImageView imgAdd = (ImageView) convertView.findViewById(R.id.img_add);

		String name = item.getSummary();
		String isRecommend = item.getDetail();
		// The last position ignores its own data and shows only the add image, so N entries give
		// N-1 named cells plus the add cell.
		if(position == (items.size()-1)){
			tvName.setVisibility(View.GONE);
			imgStatus.setVisibility(View.GONE);
			imgAdd.setVisibility(View.VISIBLE);
		}else{
			tvName.setVisibility(View.VISIBLE);
			// Detail must be non-null; a value other than "0" or "1" leaves the icon as the
			// recycled cell had it.
			if (isRecommend.equals("0")) {// 不推荐
				imgStatus.setVisibility(View.GONE);
			} else if (isRecommend.equals("1")) {// 推荐
				imgStatus.setVisibility(View.VISIBLE);
			}
			imgAdd.setVisibility(View.GONE);
			tvName.setText(name);
		}
		return convertView;
	}
}

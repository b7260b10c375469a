/*
 * Shows one row per PairHolder of the given list, with each pair's first value in the title and
 * its second in the content. The list is read on every call and must stay non-null, since getCount
 * calls size() on it.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.PairHolder;
import com.selmevia.www.R;

import java.util.ArrayList;

/**
 * 楼盘活动列表适配器: one row per activity of a new-condo detail page (HouseDetailAct), its title
 * (first) over its text (second).
 */
public class HuodongAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<PairHolder> items = new ArrayList<PairHolder>();

	public HuodongAdapter(Context context, ArrayList<PairHolder> items) {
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

	/**
	 * A recycled view already holds the row layout, so it is only refilled. Both texts are set on
	 * every call, so a reused row never keeps the values of the row it showed before.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(context, R.layout.house_detail_huodong_item, null);
		}

		// The views are looked up again for each row; no holder is cached on the view.
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

		PairHolder item = items.get(position);
		tv_title.setText(item.getFirst());
		tv_content.setText(item.getSecond());

		return view;
	}
}

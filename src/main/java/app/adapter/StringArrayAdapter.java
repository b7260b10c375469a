/*
 * Lists a string array while skipping its first element, and highlights the row whose text equals
 * selectedTitle. The count, the item and the bound text are all shifted by one: for {"All", "A",
 * "B"} the list shows two rows, "A" at position 0 and "B" at position 1. Rows are recycled through
 * convertView.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.R;

public class StringArrayAdapter extends BaseAdapter {

	public Context		context;

	public String[]	titles;

	public String		selectedTitle;

	public String placeholder= "";

	public StringArrayAdapter(Context context, String[] titles, String selectedTitle) {
		super();

		this.context = context;
		this.titles = titles;
		this.selectedTitle = selectedTitle;
	}

	public int getCount() {
		if (titles != null) {
			// Element 0 is never shown, so the count is one less than the length; titles must hold
			// at least one element, or the count becomes -1.
			return titles.length - 1;
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {
		// Shifted by one to match getCount, so position 0 returns the second element.
		return titles[position + 1];
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.person_yellow_class_item, null);
		}

		TextView title = (TextView) convertView.findViewById(R.id.tv_title);

		String realTitle = titles[position + 1];
		title.setText(realTitle);

		RelativeLayout rlTitleBg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
		// Both colours are set on every bind because a recycled row may still carry the highlight;
		// a null selectedTitle highlights no row.
		if (realTitle.equals(selectedTitle)) {
			// 设置指定项的背景颜色
			rlTitleBg.setBackgroundColor(Color.parseColor("#fffdf0"));
		} else {
			rlTitleBg.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

		return convertView;
	}
}

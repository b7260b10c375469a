/*
 * Fills a grid of category titles laid out three per row. Each cell's background drawable is
 * chosen from its row and column, so the cells themselves draw the grid's outer corners and inner
 * dividers. Only titles drives the count, the text and the backgrounds; the other constructor
 * values are kept in public fields.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

public class NewsGridAdapter extends BaseAdapter {
	public String tabName;
	public String tabType;
	public String[] titles;
	public String[] secondaryValues;
	public Context context;

	public LayoutInflater inflater;

	public NewsGridAdapter(Context context, String tabName, String tabType, String[] titles, String[] secondaryValues) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.tabName = tabName;
		this.tabType = tabType;
		this.titles = titles;
		this.secondaryValues = secondaryValues;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.tab_news_yellowpage_gridview_item, null);
		}

		// 设置gridview item的背景
		if (position == 0) {
			// The first cell's drawable depends on whether a second row exists; with three or
			// fewer titles nothing sits below it.
			if (titles.length <= 3) {
				view.setBackgroundResource(R.drawable.bg_tab_person_gridview_item_gray_right_corner_left_top);
			} else {
				view.setBackgroundResource(R.drawable.bg_tab_person_gridview_item_gray_right_bottom_corner_left_top);
			}
		} else if (position / 3 == (titles.length - 1) / 3
				&& (position != titles.length - 1 || position % 3 != 2)) {
			// Cells in the last row take this drawable, except a last cell that completes a full
			// row of three. With six titles, positions 3 and 4 land here, while position 5 falls
			// through to the no-border corner case below.
			view.setBackgroundResource(R.drawable.bg_tab_person_gridview_item_white_right_corner_left_bottom);
		} else if (position % 3 == 2 && position != titles.length - 1) {
			view.setBackgroundResource(R.drawable.bg_tab_person_gridview_item_white_bottom_corner_right_top);
		} else if (position % 3 == 2 && position == titles.length - 1) {
			view.setBackgroundResource(R.drawable.bg_tab_person_gridview_item_white_noborder_corner_right_bottom);
		} else {
			view.setBackgroundResource(R.drawable.bg_tab_person_gridview_item_white_right_bottom);
		}

		// Any title containing 全部 is shortened to just 全部.
		String title = titles[position];
		if (title.indexOf("全部") != -1) {
			title = "全部";
		}

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(title);

		return view;
	}

	public int getCount() {
		return titles.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
}

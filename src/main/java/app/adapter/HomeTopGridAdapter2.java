/*
 * Holds two sets of keys and labels for a two-tab grid and exposes whichever set the current tab
 * selects. setTab swaps the arrays that getCount and getView read, but it does not ask the grid to
 * redraw. getView inflates the item layout only when no view is given to reuse.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selmevia.www.R;

/**
 * 主页面Top表格
 */
public class HomeTopGridAdapter2 extends BaseAdapter {

	/**
	 * 所展示的目录代号和文本
	 */
	public String[] displayItems;
	public String[] displayLabels;

	/**
	 * 上级大分类代号
	 */
	public String category;

	/**
	 * 标题和副标题
	 */
	public String title;
	public String subtitle;

	/**
	 * 左右标签的代号以及文本
	 */
	public String[] firstKeys;
	public String[] firstLabels;
	public String[] secondKeys;
	public String[] secondLabels;

	/**
	 * 目前标签：主页面Top表格左右选项卡，0=左，1=右
	 */
	public String tab = "0";

	public Context context;
	public LayoutInflater inflater;

	public HomeTopGridAdapter2(Context context, String category, String title, String subtitle, String[] firstKeys,
							   String[] firstLabels, String[] secondKeys, String[] secondLabels, String tab) {

		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.title = title;
		this.subtitle = subtitle;
		this.category = category;

		this.firstKeys = firstKeys;
		this.firstLabels = firstLabels;
		this.secondKeys = secondKeys;
		this.secondLabels = secondLabels;

		// Called last so the key and label arrays it chooses between are already assigned.
		setTab(tab);
	}

	/**
	 * 设置目前标签：主页面Top表格左右选项卡，0=左，1=右
	 */
	public void setTab(String tab){
		this.tab = tab;
		// Only "0" and "1" switch the arrays. Any other value is stored in tab but leaves
		// displayItems and displayLabels as they were, which right after construction means null.
		if(this.tab.equals("0")){
			this.displayItems = firstKeys;
			this.displayLabels = firstLabels;
		}
		else if(this.tab.equals("1")){
			this.displayItems = secondKeys;
			this.displayLabels = secondLabels;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.home_all_top_gridview_item, null);

		}

		// The key is read by position from the active tab's array, so position must stay below its
		// length.
		String current = displayItems[position];

		return convertView;
	}

	@Override
	public int getCount() {
		// The count follows the active tab's key array; for example, five first keys give five
		// cells while tab is "0".
		return displayItems.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the key or label.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


}

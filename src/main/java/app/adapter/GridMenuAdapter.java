/*
 * Feeds a three-column grid of labels, choosing each cell's background from its row and column and
 * coloring its text from a parallel flag array. highlightFlags is indexed by the same position as
 * labels, so it must be at least as long.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

public class GridMenuAdapter extends BaseAdapter {
	
	public String[] labels;
	public String categoryName, categoryCode;
	public String[] values, highlightFlags;
	
	public Context context;
	public LayoutInflater inflater;

	public GridMenuAdapter(Context con, String name, String esc, String[] typeLabels, String[] typeValues, String[] flags) {
		context = con;
		inflater=(LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		categoryName = name;
		categoryCode = esc;
		labels = typeLabels;
		values = typeValues;
		highlightFlags = flags;
	}

	public int getCount() {
		return labels.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		
		// A recycled cell is reused as is, and its background and text color are set again below,
		// so nothing from an earlier position carries over.
		if(convertView == null) {
			vi = inflater.inflate(R.layout.tab_person_gridview_item, null);
		}
		
		// Last-row cells get the first background, except a last item in the third column; other
		// third-column cells get the second, that last item the third, the rest the fourth. With 6
		// labels: positions 3 and 4 take the first, 2 the second, 5 the third, 0 and 1 the fourth.
		if((position/3) == ((labels.length-1)/3) && !(position == (labels.length-1) && (position%3 == 2))) {
			vi.setBackgroundResource(R.drawable.bg_tab_person_gridview_item_white_right_corner_left_bottom);
		}
		else if((position%3) == 2 && (position != (labels.length-1))) {
			vi.setBackgroundResource(R.drawable.bg_tab_person_gridview_item_white_bottom_corner_right_top);
		}
		else if((position%3) == 2 && (position == (labels.length-1))) {
			vi.setBackgroundResource(R.drawable.bg_tab_person_gridview_item_white_noborder_corner_right_bottom);
		}
		else {
			vi.setBackgroundResource(R.drawable.bg_tab_person_gridview_item_white_right_bottom);
		}
		
		String label = labels[position];

		//修改GridView中Text，如果有“全部”就显示“全部”
		if (label.indexOf("全部") != -1) {
			label = "全部";
		}
		
		TextView tv = (TextView) vi.findViewById(R.id.tv_title);
		tv.setText(label);
		
		// Only the exact string "1" selects the highlight color; any other value gets the normal
		// color.
		if (highlightFlags[position].equals("1")) {
			tv.setTextColor(context.getResources().getColor(R.color.tabhost_yellow));
		} else {
			tv.setTextColor(context.getResources().getColor(R.color.tab_item_text_color));
		}
		
		return vi;
	}
}

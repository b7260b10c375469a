/*
 * Draws filter options as grid cells from a list of FlagBean. An inactive option is grey text on
 * the normal border. An active option whose hidden flag is true is drawn as selected, with an
 * orange bold title, the chosen border and the check icon. An active option with hidden false is
 * plain black on the normal border. Cells are recycled through convertView, and child views are
 * looked up on each bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.R;

import app.model.FlagBean;

import java.util.ArrayList;

// 筛选条件 GridView
public class FilterGridAdapter extends BaseAdapter {
	public LayoutInflater layoutInflater;
	public Context context;
	public ArrayList<FlagBean> items;  

	public FilterGridAdapter(Context context,
			ArrayList<FlagBean> items) {
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each branch below sets background, check icon visibility, text colour and bold again, so
		// a recycled cell keeps none of its earlier style.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.shop_shaixuan_gridview_item, null);		
		}
		FlagBean item = items.get(position);
		RelativeLayout bgLayout = (RelativeLayout)convertView.findViewById(R.id.rl_bg);
		ImageView chooseImg = (ImageView)convertView.findViewById(R.id.img_choose);
		boolean isActive = item.getActive();
		String alias = item.getAlias();
		TextView titleView = (TextView)convertView.findViewById(R.id.tv_title);
		if (isActive) {
			// The hidden flag is what marks an active option as the chosen one.
			if (item.getHidden()) {
				bgLayout.setBackgroundResource(R.drawable.bg_border_shop_shaixuan_item_choose);
				chooseImg.setVisibility(View.VISIBLE);
				// Colours are ARGB ints with alpha 0xFF, so the text is fully opaque.
				titleView.setTextColor(0xFFFF7E00);
				// Fake bold is set on the TextView paint, so it must be turned off again in the
				// other branches for recycled cells.
				titleView.getPaint().setFakeBoldText(true);
			} else {
				bgLayout.setBackgroundResource(R.drawable.bg_border_shop_shaixuan_item_normal);
				chooseImg.setVisibility(View.GONE);
				titleView.setTextColor(0xFF000000);
				titleView.getPaint().setFakeBoldText(false);
			}
			titleView.setText(alias);
		} else {
			bgLayout.setBackgroundResource(R.drawable.bg_border_shop_shaixuan_item_normal);
			chooseImg.setVisibility(View.GONE);
			titleView.setText(alias);
			titleView.setTextColor(0xFFA5A5A5);
			titleView.getPaint().setFakeBoldText(false);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the FlagBean; callers needing the option read items directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}

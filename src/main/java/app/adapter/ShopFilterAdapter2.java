/*
 * Binds FlagBean entries into grid cells that show each alias. The cell background and text colour
 * are chosen from the active and hidden flags of each entry.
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

import app.model.FlagBean;

import java.util.ArrayList;

public class ShopFilterAdapter2 extends BaseAdapter {

	public Context context;
	public LayoutInflater inflater;
	public ArrayList<FlagBean> items;
	
	public ShopFilterAdapter2(Context context, ArrayList<FlagBean> items) {
		this.context = context;
		// The inflater is fetched once here and reused for every new cell.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is fully rebound, because every branch below sets the background, the
		// text colour and the text.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.shop_shaixuan_gridview_item_shangou, null);
		}
		FlagBean item = items.get(position);
		
		RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.rl_bg);
		boolean isFlag = item.getActive();
		String text = item.getAlias();
		
		TextView tv = (TextView)convertView.findViewById(R.id.tv_title);
		
		// Inactive items are bound with the normal style. For an active item the hidden flag
		// selects the chosen style with yellow text; otherwise the normal style with black text
		// is used.
		if(isFlag){
			if(item.getHidden()){
				rl.setBackgroundResource(R.drawable.bg_border_shop_shaixuan_item_choose_shangou);
				tv.setTextColor(context.getResources().getColor(R.color.color_yellow));
			}else{
				rl.setBackgroundResource(R.drawable.bg_border_shop_shaixuan_item_normal_shangou);
				tv.setTextColor(context.getResources().getColor(R.color.text_color_black_202005));
			}
			// Both branches set the same alias text, so the flags affect only the styling.
			tv.setText(text);
		}else{
			rl.setBackgroundResource(R.drawable.bg_border_shop_shaixuan_item_normal_shangou);
			tv.setTextColor(context.getResources().getColor(R.color.text_color_black_202005));
			tv.setText(text);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the FlagBean, so a caller that needs the bean
		// must read items.get(position) itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}

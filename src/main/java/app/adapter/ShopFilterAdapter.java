/*
 * Shows a list of FlagBean filter options as grid cells, inflating one item layout per cell and
 * styling it from the bean's active and hidden flags. getView reuses a recycled cell when one is
 * passed in, and every branch resets the background, the check image and the title.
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

import app.model.FlagBean;
import com.selmevia.www.R;

import java.util.ArrayList;

public class ShopFilterAdapter extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater;
	public ArrayList<FlagBean> items;
	
	public ShopFilterAdapter(Context context, ArrayList<FlagBean> list){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = list;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the FlagBean, so callers that need the bean must read
		// items directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView=convertView;
		if(itemView==null){
			// Inflated with a null parent, so layout params on the item layout's root are not
			// resolved against the grid.
			itemView=inflater.inflate(R.layout.shop_shaixuan_gridview_item, null);
		}
		FlagBean flag=items.get(position);
		RelativeLayout rl_bg=(RelativeLayout) itemView.findViewById(R.id.rl_bg);
		ImageView img_choose=(ImageView) itemView.findViewById(R.id.img_choose);
		boolean isChoose=flag.getActive();
		String alias=flag.getAlias();
		TextView title=(TextView) itemView.findViewById(R.id.tv_title);
		// A cell looks chosen (choose border and visible check image) only when getActive and
		// getHidden are both true. Active but not hidden gives the normal border with black text,
		// and inactive gives the normal border with grey 0xffa5a5a5 text. Each branch sets every
		// property because a recycled cell still carries the previous cell's styling.
		if(isChoose){
			if(flag.getHidden()){
				//选中
				rl_bg.setBackgroundResource(R.drawable.bg_border_shop_shaixuan_item_choose);
				img_choose.setVisibility(View.VISIBLE);
			}else{
				//未选中
				rl_bg.setBackgroundResource(R.drawable.bg_border_shop_shaixuan_item_normal);
				img_choose.setVisibility(View.GONE);
			}
			title.setText(alias);
			title.setTextColor(0xff000000);
		}else{
			//未选中
			rl_bg.setBackgroundResource(R.drawable.bg_border_shop_shaixuan_item_normal);
			img_choose.setVisibility(View.GONE);
			title.setText(alias);
			title.setTextColor(0xffa5a5a5);
		}
		
		
		return itemView;
	}

}

/*
 * Shows a list of text options with one selected row drawn in orange #ff7e00 and fake bold, and
 * every other row in gray #666666 at normal weight. setSelectedPosition stores the index and
 * redraws the list, and getView checks each position against it.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

import java.util.ArrayList;

public class ShopTextAdapter extends BaseAdapter {

	public ArrayList<String> items; 
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	public int selectedIndex = -1;
	public Context context;
	public ShopTextAdapter(Context context,ArrayList<String> items) {
		this.items=items;
		this.context=context;
	}

	 public void setSelectedPosition(int mSelectedIndex) {
		
		this.selectedIndex = mSelectedIndex;
		// notifyDataSetChanged makes the list call getView again, so the highlight moves right
		// away.
		notifyDataSetChanged();
	        
	    }   
	
	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row instead of reusing convertView, and the ViewHolder lint
		// warning is suppressed for this.
		convertView = View.inflate(context,R.layout.list_textview_item_shop,null);
		TextView tv = (TextView) convertView.findViewById(R.id.list_item_textview);
		String string = items.get(position);
		if (string.equals("附近")) {
			tv.setText("附近");
		}else {
			tv.setText(string);
		}
		
		if (position == selectedIndex) {
			tv.setTextColor(Color.parseColor("#ff7e00"));
			tv.getPaint().setFakeBoldText(true);
			
		}else {
			tv.setTextColor(Color.parseColor("#666666"));
			tv.getPaint().setFakeBoldText(false);

		}

		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}

/*
 * Backs a list of filter tabs with plain strings and marks one of them as selected. Calling
 * setSelectedPosition stores the index and redraws the list, and getView styles each row from that
 * stored index. Each row gets its own freshly inflated view.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.selmevia.www.R;
import com.selmevia.www.ShopFavoriteList;

import java.util.ArrayList;

public class FilterTabAdapter extends BaseAdapter {
	public ArrayList<String> items;
	public Context context;
    /**
     * Starts at -1, which matches no row, so every tab draws unselected until setSelectedPosition
     * is called.
     */
    public int selectedPosition = -1;// 选中的位置
    public Typeface normalFont,selectedFont;

	public FilterTabAdapter(Context context, ArrayList<String> items) {
		this.items = items;
		this.context = context;
		this.normalFont = ResourcesCompat.getFont(context, R.font.alibaba_puhuiti_regular);
		this.selectedFont = ResourcesCompat.getFont(context, R.font.alibaba_puhuiti_medium);
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// Every call inflates a new row instead of reusing convertView, so no styling is left over
		// from an earlier row.
		View view = View.inflate(this.context, R.layout.list_textview_item_2022, null);
		TextView textView = (TextView) view.findViewById(R.id.list_item_textview);
		String text = items.get(position);
		// The "附近" label gets its range suffix only on screen and only inside ShopFavoriteList.
		// The items list and getItem still hold the plain text, so callers matching on the label
		// are unaffected.
		if(this.context instanceof ShopFavoriteList && (text.equals("附近"))) {
			text = "附近（5km内）";
		}
		textView.setText(text);
		// The selected row gets the orange colour and the medium font. Every other row is reset to
		// grey and the regular font.
		if (position == selectedPosition) {
			textView.setTextColor(Color.parseColor("#fd8023"));
			textView.setTypeface(selectedFont);
        }else{
        	textView.setTextColor(Color.parseColor("#333333"));
        	textView.setTypeface(normalFont);
        }
		
		return view;
	}
}

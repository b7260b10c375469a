/*
 * Shows a list of strings as single text rows and highlights one chosen row. The caller passes the
 * list, then calls setSelected with a row index. setSelected stores the index and asks the list to
 * redraw. Each getView call then compares its position with that index to pick the colour and
 * font.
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

import java.util.ArrayList;

public class ClassListAdapter extends BaseAdapter {
	public ArrayList<String> items;
	public Context context;
	
	public Typeface regularFont;
	public Typeface mediumFont;

	public ClassListAdapter(Context context, ArrayList<String> list) {
		this.items = list;
		this.context = context;
		
		this.regularFont = ResourcesCompat.getFont(context, R.font.alibaba_puhuiti_regular);
		this.mediumFont = ResourcesCompat.getFont(context, R.font.alibaba_puhuiti_medium);
	}

	/**
	 * Index of the highlighted row. The value -1 matches no position, so every row is drawn plain
	 * until setSelected is called.
	 */
	public int selected = -1;
	public void setSelected(int position){
		this.selected = position;
		notifyDataSetChanged();
	}

	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on every call and convertView is never reused, so no
			// colour or font from an earlier row can carry over.
			View view = View.inflate(context,
					R.layout.list_class1_item_shop_list_home, null);

			TextView names = (TextView) view.findViewById(R.id.list_item_textview2);

			names.setText(items.get(position));

	        // The selected row gets orange text in the medium font and every other row dark grey
	        // in the regular font; both branches set both values.
	        if(position==selected){
	        	names.setTextColor(Color.parseColor("#fd8023"));
	        	names.setTypeface(mediumFont);
	        } 
	        else{
	        	names.setTextColor(Color.parseColor("#333333"));
	        	names.setTypeface(regularFont);
	        }
			return view;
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

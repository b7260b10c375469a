/*
 * Lists strings in a single-choice style, with the row at selectedPosition drawn on a light
 * background; -1 means no row is highlighted.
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

public class TextListAdapter extends BaseAdapter {

    public Context context;
    public String[] items;
    public int selectedPosition = -1;

    public TextListAdapter(Context context,String[] items)
    {
        this.items = items;
        this.context = context;
    }
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinding every row is what moves the highlight to the newly selected one.
        notifyDataSetChanged();
    }
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated for every row, so a background set on the selected row never
        // reaches another row through recycling.
        convertView = View.inflate(context, R.layout.list_textview_item_dongtai_time, null);
        TextView tv = (TextView) convertView.findViewById(R.id.list_item_textview);
        tv.setText(items[position]);
        if (position == selectedPosition) {
            tv.setBackgroundColor(Color.parseColor("#fffdf0"));
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the string itself; a position outside 0 to items.length - 1 throws
        // ArrayIndexOutOfBoundsException.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

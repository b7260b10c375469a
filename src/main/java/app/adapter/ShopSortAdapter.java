/*
 * Shows sort options as text rows and highlights the one at selectedIndex in yellow bold.
 * setSelectedIndex stores the index and calls notifyDataSetChanged so the list redraws. The
 * default of -1 matches no row, so nothing is highlighted until it is called.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

import java.util.ArrayList;

public class ShopSortAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<String> items;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public int selectedIndex = -1;

    public ShopSortAdapter(Context context, ArrayList<String> items) {
        super();
        this.items = items;
        this.context = context;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh view is inflated on every call and convertView is ignored, so there is no
        // recycled state to clear.
        convertView = View.inflate(context,
                R.layout.list_textview_item_shop_shangou_sort, null);

        TextView text = (TextView) convertView
                .findViewById(R.id.list_item_textview);
        String label = items.get(position);

        if (label.equals("附近")) {
            label = "附近";
        }
        text.setText(label);

        // Fake bold is set on the TextView's paint; both branches set it along with the color.
        if (position == selectedIndex) {

            text.setTextColor(context.getResources().getColor(R.color.color_yellow));
            text.getPaint().setFakeBoldText(true);

        } else {

            text.setTextColor(context.getResources().getColor(R.color.text_color_black_202005));
            text.getPaint().setFakeBoldText(false);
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

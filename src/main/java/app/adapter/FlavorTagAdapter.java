/*
 * Fills a grid with one text tile per entry of items. Each tile shows its entry unchanged, unless
 * the entry contains the fixed snack phrase, in which case the tile shows only that phrase. A
 * holder stored as the view's tag caches the title view, so each inflated tile looks it up only
 * once.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

public class FlavorTagAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public String[] items;
    public String[] labels;

    public FlavorTagAdapter(Context context, String[] items, String[] labels) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.labels = labels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlavorViewHolder holder;
        if (convertView == null) {
            // Inflating without a parent ignores the root layout params at this point. The holder
            // set as tag here is what the else branch reads back when a tile is reused.
            convertView = inflater.inflate(R.layout.house_home_gridview_item, null);
            holder = new FlavorViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (FlavorViewHolder) convertView.getTag();
        }
        String item = items[position];
        String label = "";
        // Example: an entry "川菜风味小吃" contains the phrase, so the tile shows "风味小吃". An entry
        // without it, such as "甜品", is shown as is.
        if (item.indexOf("风味小吃") != -1) {
            label = "风味小吃";
        } else {
            label = item;
        }
        holder.title.setText(label);
        return convertView;
    }

    @Override
    public int getCount() {
        // The count comes from items, so every position passed to getView indexes items within
        // range.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class FlavorViewHolder {
        public TextView title;
    }
}

/*
 * Fills a grid with one text tile per entry of items. Any entry that contains the instrument word
 * is shown as the combined instrument-and-audio label, and every other entry is shown unchanged. A
 * holder stored as the view's tag caches the title view across recycled tiles.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

public class InstrumentTagAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public String[] items;
    public String[] labels;

    public InstrumentTagAdapter(Context context, String[] items, String[] labels) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.labels = labels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InstrumentViewHolder holder;
        if (convertView == null) {
            // Inflating without a parent skips root layout params. The holder tagged here is what
            // the else branch reads back on reuse.
            convertView = inflater.inflate(R.layout.house_home_gridview_item, null);
            holder = new InstrumentViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (InstrumentViewHolder) convertView.getTag();
        }
        String item = items[position];
        String label = "";
        // The check is a substring match, so an entry such as "二手乐器" also becomes "乐器/音响". Only
        // entries without "乐器" keep their own text.
        if (item.indexOf("乐器") != -1) {
            label = "乐器/音响";
        } else {
            label = item;
        }
        holder.title.setText(label);
        return convertView;
    }

    @Override
    public int getCount() {
        // The tile count follows items, keeping every position that getView receives inside the
        // array.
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

    public class InstrumentViewHolder {
        public TextView title;
    }
}

/*
 * Binds a list of FlagBean entries to grid cells, each showing the entry's alias with a background
 * and text color chosen from its active and hidden flags. getView reuses a recycled cell when one
 * is given and inflates one otherwise. The list passed in is held by reference, so a caller that
 * changes it must call notifyDataSetChanged.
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

public class FilterItemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FlagBean> items;
    private LayoutInflater inflater;

    public FilterItemAdapter(Context context, ArrayList<FlagBean> items) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.shop_shaixuan_gridview_item_2021, null);
        }

        FlagBean item = items.get(position);

        RelativeLayout rlBg = (RelativeLayout)convertView.findViewById(R.id.rl_bg);
        boolean enable = item.getActive();
        String alias = item.getAlias();
        TextView tvTitle = (TextView)convertView.findViewById(R.id.tv_title);

        // There are three looks. Active and hidden gives the choose background with its own text
        // color. Active and not hidden gives the gray border with dark text. Inactive gives the
        // gray border with light text. The alias is set in every case.
        if(enable) {
            if (item.getHidden()) {
                rlBg.setBackgroundResource(R.drawable.bg_border_shop_shaixuan_item_choose_2021);
                tvTitle.setTextColor(0xFFFD8023);
            } else {
                rlBg.setBackgroundResource(R.drawable.bg_border_gray_4);
                tvTitle.setTextColor(0xFF333333);
            }
            tvTitle.setText(alias);
        } else {
            rlBg.setBackgroundResource(R.drawable.bg_border_gray_4);
            tvTitle.setText(alias);
            tvTitle.setTextColor(0xFFA5A5A5);
        }

        return convertView;
    }
}

/*
 * Fills a list of StatusRecord rows. Each row shows the record's owner text, a chosen or unchosen
 * icon picked from its status, and a divider that is hidden under the last row. Rows reuse
 * convertView, and every view is looked up and reset on each bind, so a recycled row shows only
 * the current record's values.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevia.www.R;
import app.model.StatusRecord;

import java.util.ArrayList;

public class ComplaintTypeAdapter extends BaseAdapter {

	public ArrayList<StatusRecord> items = new ArrayList<>();
	public Context context;

	public ComplaintTypeAdapter(Context context, ArrayList<StatusRecord> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.shop_tousu_type_item ,null);
		}
		StatusRecord model = items.get(position);

		String title = model.getOwner();
		TextView tvTitle = convertView
				.findViewById(R.id.tv_title);
		tvTitle.setText(title);


        String status = model.getStatus();
        ImageView imgStatus = (ImageView) convertView.findViewById(R.id.img_status);
        // Only the exact string "1" counts as chosen, and any other status shows the unchosen
        // icon; status must not be null because equals is called on it.
        if(status.equals("1")){
            imgStatus.setBackgroundResource(R.drawable.shop_tousu_type_choose);
        }
        else{
            imgStatus.setBackgroundResource(R.drawable.shop_tousu_type_choose_no);
        }
		
		TextView line = (TextView)convertView.findViewById(R.id.tv_line);
        // With three items only position 2 hides its divider; the else branch restores it on a
        // recycled row.
        if(position==items.size()-1){
            line.setVisibility(View.GONE);
        }
        else{
        	line.setVisibility(View.VISIBLE);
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

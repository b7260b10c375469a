/*
 * Feeds a list view one row per address map, read by the keys "address", "area", "longitude" and
 * "latitude". getView joins address and area into the shown text, labels the first row differently
 * from the rest, and hides the row's button area when the address is empty. A tap on a row with
 * non-empty text and a visible button area opens AdMapActivity with that text as the "subMapParam"
 * extra.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmevia.www.AdMapActivity;
import com.selmevia.www.R;

import java.util.ArrayList;
import java.util.HashMap;

import util.AppUtils;

public class AddressListAdapter extends BaseAdapter {

	/**
	 * The constructor stores the caller's list itself rather than a copy, and every getCount and
	 * getView call reads that same list.
	 */
	public ArrayList<HashMap<String, String>> addresses = new ArrayList<HashMap<String, String>>();
	public Context context;

	public AddressListAdapter(Context context, ArrayList<HashMap<String, String>> addresses) {
		super();
		this.context = context;
		this.addresses = addresses;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.address_listview_item, null);
		}
		HashMap<String, String> item = addresses.get(position);
		TextView tv_address_des = (TextView) convertView.findViewById(R.id.tv_address_sub_des);
		TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address_sub);
		final LinearLayout ll_address_btn = (LinearLayout) convertView.findViewById(R.id.ll_address_sub_btn);

		// Reset to visible on every bind because a recycled row may have been hidden by an earlier
		// item whose address was empty.
		ll_address_btn.setVisibility(View.VISIBLE);
		if (position == 0) {
			tv_address_des.setText("地址:");
		} else {
			tv_address_des.setText("分店:");
		}
		String address = item.get("address");
		String area = item.get("area");
		// Area is dropped when the address already contains it, ignoring case: address "12 Main
		// St, Springfield" with area "springfield" shows only the address, while area "Shelby"
		// gives "12 Main St, Springfield, Shelby". If either part is empty the two are joined with
		// no separator, and an empty address hides the button area even when area is set.
		String addressAll = "";
		if (!address.equals("") && !area.equals("")) {
			if (address.toLowerCase().contains(area.toLowerCase())) {
				addressAll = address;
			} else {
				addressAll = address + ", " + area;
			}
		} else {
			addressAll = address + area;
			if (address.equals("")) {
				ll_address_btn.setVisibility(View.GONE);
			}
		}

		final String fullAddress = addressAll;
		final String longitude = item.get("longitude");
		final String latitude = item.get("latitude");

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visibility is read when the tap happens, and each bind replaces the listener, so
				// the check matches the row currently shown in this recycled view.
				if (!fullAddress.equals("") && ll_address_btn.getVisibility() == View.VISIBLE) {
					if (AppUtils.isNotBlank(longitude) && !longitude.equals("null") && AppUtils.isNotBlank(latitude) && !latitude.equals("null")
							&& !longitude.equals("1.00000") && !latitude.equals("1.00000")) {
						Intent intent = new Intent(context, AdMapActivity.class);
						intent.putExtra("subMapParam", fullAddress);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, AdMapActivity.class);
						intent.putExtra("subMapParam", fullAddress);
						context.startActivity(intent);
					}
				}
			}
		});

		tv_address.setText(addressAll);
		return convertView;
	}

}

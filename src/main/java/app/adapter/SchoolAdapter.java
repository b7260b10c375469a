/*
 * Lists SchoolInfo entries with name, address, a type line and a distance in kilometres. The
 * constructor leaves the list unset, so setItems must be called before the adapter is attached,
 * because getCount reads its size. Rows are recycled through convertView.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

import app.model.SchoolInfo;
import util.AppUtils;

import java.util.List;

public class SchoolAdapter extends BaseAdapter {

	public Context context;
	public List<SchoolInfo> items;

	public LayoutInflater inflater;

	/**
	 * The items list is not set here; see setItems.
	 */
	public SchoolAdapter(Context context) {
		super();

		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.house_scholl_item, null);
		}

		SchoolInfo item = items.get(position);

		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		tvName.setText(item.getName());

		TextView tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
		String city = item.getDistrict();
		String postal = item.getCity();

		// The local named city holds getDistrict and postal holds getCity; when the district is
		// blank only the city value is shown, otherwise "cityValue,districtValue".
		tvAddress.setText(AppUtils.isNotBlank(city) ? (postal + "," + city) : postal);

		TextView tvType = (TextView) convertView.findViewById(R.id.tv_type);
		String type = item.getType();
		String eductaionSystem = item.getSubType();
		String educaitonType = item.getLevel();

		// Each non-blank sub type and level is appended with " / ", for example "Public /
		// Secondary / IB"; blank parts are skipped.
		if (AppUtils.isNotBlank(eductaionSystem)) {
			type = type + " / " + eductaionSystem;
		}

		if (AppUtils.isNotBlank(educaitonType)) {
			type = type + " / " + educaitonType;
		}

		tvType.setText(type);

		TextView tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
		// The distance is turned into text by concatenation with an empty string.
		String distance = item.getDistance() + "";

		int index = distance.indexOf(".");
		// Only a tail of exactly ".0" is dropped: "3.0" becomes "3KM", while "2.5" and "3.05" stay
		// as they are.
		if(index != -1){
			String afterDot = distance.substring(index, distance.length());
			if(afterDot.equals(".0")){
				distance = distance.substring(0, index);
			}
		}

		tvDistance.setText(distance + "KM");

		return convertView;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the same list object the adapter reads, not a copy.
	 */
	public List<SchoolInfo> getItems() {
		return items;
	}

	/**
	 * Does not refresh the list; call notifyDataSetChanged afterwards for the change to show.
	 */
	public void setItems(List<SchoolInfo> items) {
		this.items = items;
	}
}

/*
 * Lists the sale-status labels from FilterOptions.STATUS_LABELS and reports the tapped entry to
 * the host activity through StatusPickListener. The host must also be a HouseList, because tapping
 * the root layout calls its hideAllFilters.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selmevia.www.HouseList;
import com.selmevia.www.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.TextListAdapter2;
import app.config2.FilterOptions;

/**
 * 
 * Fragment used when asking a sale status
 * 
 */
public class FragmentHouseStatusList extends Fragment implements
		AdapterView.OnItemClickListener {

	public ListView listView;
	public StatusPickListener listener;
	public TextListAdapter2 adapter;
	public LinearLayout rootLayout;

	public interface StatusPickListener {
		/**
		 * called when asking for a status
		 */
		public void onStatusPicked(String code, String name, int position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// make sure the activity implements our listener
		try {
			// A failed cast is only printed, leaving listener unset.
			listener = (StatusPickListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the area-list layout with its area_list and ll_root ids; only the data source
		// differs.
		View v = inflater.inflate(R.layout.fragment_house_area_list, container,
				false);
		listView = (ListView) v.findViewById(R.id.area_list);
		ArrayList<String> items = new ArrayList<String>();
		items.addAll(Arrays.asList(FilterOptions.STATUS_LABELS));
		adapter = new TextListAdapter2(getActivity(),items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		rootLayout = (LinearLayout)v.findViewById(R.id.ll_root);
		// Tapping the root layout around the rows closes the filters through the host; the cast
		// requires the host to be a HouseList.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HouseList)getActivity()).hideAllFilters();
			}
		});
		return v;
	}

	// AdapterView.OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 reports the fixed text 售卖状态 instead of its label, while every other row reports
		// its own label. STATUS_CODES is read at the same position, so it needs at least as many
		// entries as STATUS_LABELS.
		String name = position == 0?"售卖状态":FilterOptions.STATUS_LABELS[position];
		listener.onStatusPicked(FilterOptions.STATUS_CODES[position], name, position);
	}
}

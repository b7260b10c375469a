/*
 * Shows the district list for the shop map filter and reports a tapped district to the host
 * activity. The host is stored as AreaSelectListener in onAttach, and onCreateView builds the list
 * and wires row taps to onItemClick, which sends the district code, the shown name and the row
 * position. A tap on the root layout closes or resets the host's filter panels, using a method
 * chosen by the host's class.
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

import com.selmevia.www.MyGoogleMapShop;
import com.selmevia.www.MyGoogleMapShop_Shangou;
import com.selmevia.www.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.AreaListAdapter;

import app.config2.FilterOptions2;

public class FragmentShopMapArea extends Fragment implements AdapterView.OnItemClickListener {
	public ListView areaList;
	public LinearLayout rootLayout;
	/**
	 * Row names in list order; row i pairs with FilterOptions2.districtCodes[i] when a row is
	 * tapped.
	 */
	public ArrayList<String> areaNames;
	public AreaListAdapter areaAdapter;

	public Activity activity;
	public AreaSelectListener listener;

	/**
	 * Callback interface for area selection.
	 */
	public interface AreaSelectListener {
		void onAreaSelected(String code, String name, int position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement AreaSelectListener the cast throws, the trace is
			// printed and listener is not assigned.
			listener = (AreaSelectListener) activity;
		}
		catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_map_list, container, false);
		activity = getActivity();
		areaList = (ListView) view.findViewById(R.id.area_list);

		areaNames = new ArrayList<String>();
		areaNames.addAll(Arrays.asList(FilterOptions2.districtNamesEn));
		// The first district name is replaced by a fixed label rather than dropped, so rows keep
		// the same indexes as districtNamesEn and districtCodes; for example, row 0 sends
		// districtCodes[0] together with that label.
		areaNames.remove(0);
		areaNames.add(0, "全部城市");

		areaAdapter = new AreaListAdapter(getActivity(), areaNames);
		areaList.setAdapter(areaAdapter);

		areaList.setOnItemClickListener(this);

		rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity instanceof MyGoogleMapShop) {
					((MyGoogleMapShop) activity).resetFilters();
				}
				else if (activity instanceof MyGoogleMapShop_Shangou) {
					((MyGoogleMapShop_Shangou) activity).closeFilterPanels();
				}

			}
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes districtCodes directly, so districtCodes must be at least as
		// long as districtNamesEn.
		String areaCode = FilterOptions2.districtCodes[position];
		String areaName = areaNames.get(position);
		listener.onAreaSelected(areaCode, areaName, position);
	}

}

/*
 * Lists district names from FilterOptions2.districtNamesEn and reports the tapped one to the host
 * activity through ShopAreaListener. Each pick carries the district's code from districtCodes, the
 * scope value at index 0 of YellowPageData.scopeValues, and a display name.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selmevia.www.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.TextListAdapter2;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;

/**
 * Lets the user pick a shop area.
 */
public class FragmentShopAreaList extends Fragment implements
		AdapterView.OnItemClickListener {

	public ListView listView;
	public ShopAreaListener listener;
	public Activity hostActivity;
	public ArrayList<String> items;
	public TextListAdapter2 adapter;

	public interface ShopAreaListener {
		/**
		 * Called when the user selected an area
		 * 
		 * @param scopeValue
		 *            The type code selected by the user
		 */
		public void onShopAreaPicked(String scopeValue, String code, int scopeIndex, int position,String title);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// make sure the activity implements our listener
		try {
			// A failed cast is only printed, leaving listener unset.
			listener = (ShopAreaListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so hostActivity is already set when the view is
		// built.
		hostActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shop_favorite_area,
				container, false);
		listView = (ListView) v.findViewById(R.id.yellowarea_sub_list);
		items = new ArrayList<String>();
		// The labels are kept in the items field so that onItemClick can read the tapped name back
		// from the same list the adapter shows.
		items.addAll(Arrays.asList(FilterOptions2.districtNamesEn));
		adapter = new TextListAdapter2(getActivity(),items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return v;
	}

	// AdapterView.OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String scopeValue;
		String code = "";
		String name = "";
		// The scope is fixed at index 0 for every pick; only the code and name vary with the row.
		int scopeIndex = 0;
		scopeValue = YellowPageData.scopeValues[scopeIndex];
		// Row 0 reports the fixed text 附近/商区 rather than its label. districtCodes is read at the
		// same position, so it needs an entry for every row.
		name = position == 0?"附近/商区":items.get(position);
		code = FilterOptions2.districtCodes[position];
		listener.onShopAreaPicked(scopeValue, code, scopeIndex, position, name);
	}
}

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

import app.adapter.AreaAdapter;
import app.config2.YellowPageData;

/**
 * Area panel of the classified-info and yellow-page lists (PersonList, YellowpageList): one list
 * of the area names; a tap reports the area id, its name and its row to the host.
 */
public class FragmentAreaList_New extends Fragment implements
		AdapterView.OnItemClickListener {
	public ListView listView;
	public AreaAdapter leftAdapter;
	public AreaPickListener listener;

	public interface AreaPickListener {
		/**
		 * Called when the user picked an area
		 */
		public void onAreaPicked(String code, String name, int position);
	}

	/**
	 * The host must implement AreaPickListener. If it does not, the failed cast is only logged and
	 * listener stays null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (AreaPickListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_area_list_new, container,
				false);
		listView = (ListView) v.findViewById(R.id.area_list);
		ArrayList<String> items = new ArrayList<String>();
		items.addAll(Arrays.asList(YellowPageData.areaNamesEn));
		leftAdapter = new AreaAdapter(getActivity(), items);
		listView.setAdapter(leftAdapter);
		listView.setOnItemClickListener(this);
		return v;
	}

	// AdapterView.OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// areaIds must be index-aligned with areaNamesEn.
		listener.onAreaPicked(YellowPageData.areaIds[position],
				YellowPageData.areaNamesEn[position], position);
	}
}

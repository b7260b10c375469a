/*
 * Lists search radius choices for the shop map and passes a tapped choice to the host activity
 * through SortSelectListener. onAttach stores the host, and onCreateView fills the list from
 * FilterOptions2.radiusLabels. onItemClick sends the matching radius value, its label and the
 * position. A tap on the root layout asks the host to reset its filters.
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
import com.selmevia.www.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.TextListAdapter2;

import app.config2.FilterOptions2;

public class FragmentShopMapNearby extends Fragment implements AdapterView.OnItemClickListener {
	public ListView sortList;
	public LinearLayout rootLayout;
	public TextListAdapter2 sortAdapter;
	public SortSelectListener listener;

	/**
	 * Callback interface for sort / distance selection.
	 */
	public interface SortSelectListener {
		void onSortSelected(String value, String label, int position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement SortSelectListener the cast throws, the trace is
			// printed and listener is not assigned.
			listener = (SortSelectListener) activity;
		}
		catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_sort_list, container, false);
		sortList = (ListView) view.findViewById(R.id.area_list);

		ArrayList<String> items = new ArrayList<String>();
		// Rows come from radiusLabels in order, so onItemClick can use the row position to index
		// both radiusLabels and radiusValues; the two arrays must stay parallel and the same
		// length.
		items.addAll(Arrays.asList(FilterOptions2.radiusLabels));

		sortAdapter = new TextListAdapter2(getActivity(), items);
		sortList.setAdapter(sortAdapter);

		sortList.setOnItemClickListener(this);

		rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MyGoogleMapShop) getActivity()).resetFilters();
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
		String radiusValue = FilterOptions2.radiusValues[position];
		String radiusLabel = FilterOptions2.radiusLabels[position];
		listener.onSortSelected(radiusValue, radiusLabel, position);
	}
}

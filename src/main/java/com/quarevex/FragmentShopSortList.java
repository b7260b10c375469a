/*
 * Shows the entries of FilterOptions2.sortOptions in a list and reports a tap to the host
 * activity, which onAttach takes as the SortListener. The callback receives the matching sortCodes
 * entry, the option text and the position. A tap on the root layout asks a ShopList or
 * ShopFavoriteList host to hide its fragments; any other host gets no call.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapter.TextListAdapter2;
import app.config2.FilterOptions2;

import com.selmevia.www.R;
import com.selmevia.www.ShopFavoriteList;
import com.selmevia.www.ShopList;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentShopSortList extends Fragment implements OnItemClickListener {

	/**
	 * Set in onAttach; stays null if the activity does not implement SortListener.
	 */
	private SortListener listener;
	public ListView listView;
	public TextListAdapter2 adapter;

	private LinearLayout ll_root;
	
	
	
	public FragmentShopSortList() {
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.fragment_shop_sort_list, container, false);

		listView = contentView.findViewById(R.id.area_list);
		
		// Positions in this list match the sortOptions indices, which onItemClick relies on.
		ArrayList<String> sortList = new ArrayList<>();
		sortList.addAll(Arrays.asList(FilterOptions2.sortOptions));
		
		adapter = new TextListAdapter2(getActivity(), sortList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		
		ll_root = contentView.findViewById(R.id.ll_root);
		ll_root.setOnClickListener(listner);
		
		
		return contentView;
	}

	
	
	private OnClickListener listner = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			
			if(getActivity() instanceof ShopList){
				((ShopList)getActivity()).hideAllFragments();
			}
			else if(getActivity() instanceof ShopFavoriteList){
				((ShopFavoriteList)getActivity()).hideAllFragments();
			}
			
			
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// On ClassCastException the stack trace is only printed, and listener keeps its
			// previous value.
			this.listener = (SortListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

	}



	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// position indexes both arrays, so sortCodes must have at least as many entries as
		// sortOptions.
		listener.onSortSelected(FilterOptions2.sortCodes[position], FilterOptions2.sortOptions[position], position);
	}

	
	
	
	public interface SortListener {
		
		/**
		 * 提交 排序方法
		 * 
		 * @param code
		 * @param sort
		 * @param position
		 */
		public void onSortSelected(String code, String sort,int position);

	}
	
}

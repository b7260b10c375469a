/*
 * Shows the entries of FilterOptions2.sortOptions through a ClassListAdapter and reports a tap to
 * the host activity, which onAttach takes as the SortListenerNew. The callback receives the
 * matching sortCodes entry, the option text and the position. A tap on the root layout asks the
 * host to hide its fragments or tabs, and the exact method depends on which of seven known
 * activity types the host is.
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

import app.adapter.ClassListAdapter;
import app.config2.FilterOptions2;

import com.selmevia.www.R;
import com.selmevia.www.ShopList;
import com.selmevia.www.ShopListHome;
import com.selmevia.www.ShopListHome_New;
import com.selmevia.www.ShopMeishiHome;
import com.selmevia.www.ShopShoppingHome;
import com.selmevia.www.ShopSpecialList;
import com.selmevia.www.ShopYuleHome;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentShopSortList_2021 extends Fragment implements OnItemClickListener {

	/**
	 * Set in onAttach; stays null if the activity does not implement SortListenerNew.
	 */
	private SortListenerNew listener;
	public ListView listView;
	public ClassListAdapter adapter;

	private LinearLayout ll_root;
	
	
	
	public FragmentShopSortList_2021() {
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.fragment_shop_sort_list_new, container, false);

		listView = contentView.findViewById(R.id.area_list);
		
		// Positions in this list match the sortOptions indices, which onItemClick relies on.
		ArrayList<String> sortList = new ArrayList<>();
		sortList.addAll(Arrays.asList(FilterOptions2.sortOptions));
		
		adapter = new ClassListAdapter(getActivity(), sortList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		
		ll_root = contentView.findViewById(R.id.ll_root);
		ll_root.setOnClickListener(listner);
		
		
		return contentView;
	}

	
	
	/**
	 * getActivity() is checked against each known host type in turn, and only the first match is
	 * called. ShopShoppingHome gets hideAllTabs and ShopListHome gets hideAllFilterFragments; an
	 * unknown host gets no call.
	 */
	private OnClickListener listner = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			
			if(getActivity() instanceof ShopList){
				((ShopList)getActivity()).hideAllFragments();
			}
			else if(getActivity() instanceof ShopMeishiHome){
				((ShopMeishiHome)getActivity()).hideAllFragments();
			}
			else if(getActivity() instanceof ShopSpecialList){
				((ShopSpecialList)getActivity()).hideAllFragments();
			}
			else if(getActivity() instanceof ShopYuleHome){
				((ShopYuleHome)getActivity()).hideAllFragments();
			}
			else if(getActivity() instanceof ShopShoppingHome){
				((ShopShoppingHome)getActivity()).hideAllTabs();
			}
			else if(getActivity() instanceof ShopListHome){
				((ShopListHome)getActivity()).hideAllFilterFragments();
			}
			else if(getActivity() instanceof ShopListHome_New){
				((ShopListHome_New)getActivity()).hideAllFragments();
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
			this.listener = (SortListenerNew) activity;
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

	
	
	
	/**
	 * This interface is separate from FragmentShopSortList.SortListener, so a host needs this one
	 * to receive taps from this fragment.
	 */
	public interface SortListenerNew {
		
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

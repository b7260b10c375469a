/*
 * Builds a shop filter panel with four single-choice grids (opening time, shop type, price,
 * status) and sends the chosen value codes to the host activity through FilterListener.
 * onCreateView builds each grid from a list of FlagBean items made from a parallel pair of label
 * and value arrays. An item's hidden flag marks it as selected, and its active flag decides
 * whether taps on it count. The type grid also turns the last time option on or off. resetFilters,
 * applySelection, submitFilter and updateVisibility all use views, lists or adapters set up in
 * onCreateView, so they need it to have run first.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selmevia.www.R;
import com.selmevia.www.ShopList;
import com.selmevia.www.ShopMeishiHome;
import com.selmevia.www.ShopShoppingHome;
import com.selmevia.www.ShopSpecialList;
import com.selmevia.www.ShopYuleHome;
import com.view.MyGridView;

import app.model.FlagBean;

import java.util.ArrayList;

import util.AppUtils;

import app.adapter.ShopFilterAdapter;

public class FragmentShopShaixuan extends Fragment {
	public MyGridView timeGrid;
	public MyGridView typeGrid;
	public MyGridView priceGrid;
	public MyGridView statusGrid;
	public TextView resetButton;
	public TextView confirmButton;
	
	public LinearLayout timeLayout;
	public LinearLayout typeLayout;
	public LinearLayout priceLayout;
	public LinearLayout statusLayout;
	public LinearLayout rootLayout;
	
	public ShopFilterAdapter timeAdapter;
	public ShopFilterAdapter typeAdapter;
	public ShopFilterAdapter priceAdapter;
	public ShopFilterAdapter statusAdapter;
	
	/**
	 * These lists are shared with the adapters; the click handlers, resetFilters, applySelection
	 * and submitFilter all change or read the same FlagBean objects and then notify the adapters
	 * so the grids redraw.
	 */
	public ArrayList<FlagBean> timeItems = new ArrayList<FlagBean>();
	public ArrayList<FlagBean> typeItems = new ArrayList<FlagBean>();
	public ArrayList<FlagBean> priceItems = new ArrayList<FlagBean>();
	public ArrayList<FlagBean> statusItems = new ArrayList<FlagBean>();
	
	public Activity activity;
	public FilterListener listener;
	
	/**
	 * Each labels array is parallel to the values array below it: the grid shows labels[i] and
	 * submitFilter reports values[i]. The build loop indexes both by the labels length, so the
	 * pair must stay the same length.
	 */
	public final static String[] timeLabels = {"小于3个月", "小于6个月", "小于1年", "大于1年"};
	public final static String[] timeValues = {"1", "2", "3", "4"};

	public final static String[] typeLabels = {"优质商家", "人气商家", "新店入驻", "连锁商家"};
	public final static String[] typeValues = {"1", "2", "3", "4"};

	public final static String[] priceLabels = {"$0 - $9", "$10 - $19", "$20 - $49", ">=$50"};
	public final static String[] priceValues = {"1", "2", "3", "4"};

	public final static String[] statusLabels = {"营业中", "24小时营业"};
	public final static String[] statusValues = {"1", "2"};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// If the host does not implement FilterListener the cast throws, the trace is printed
			// and listener is not assigned.
			listener = (FilterListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_shop_shaixuan, container, false);
		rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		
		// Each host class has its own method for hiding its panels, so the method is chosen by
		// instanceof; any other host gets no action.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(activity instanceof ShopList){
					((ShopList)activity).hideAllFragments();
				}else if(activity instanceof ShopMeishiHome){
					((ShopMeishiHome)activity).hideAllFragments();
				}else if(activity instanceof ShopSpecialList){
					((ShopSpecialList)activity).hideAllFragments();
				}else if(activity instanceof ShopYuleHome){
					((ShopYuleHome)activity).hideAllFragments();
				}else if(activity instanceof ShopShoppingHome){
					((ShopShoppingHome)activity).hideAllTabs();
				}
				
			}
		});
		timeGrid = (MyGridView) view.findViewById(R.id.gridview_time);
		typeGrid = (MyGridView) view.findViewById(R.id.gridview_type);
		priceGrid = (MyGridView) view.findViewById(R.id.gridview_price);
		statusGrid = (MyGridView) view.findViewById(R.id.gridview_status);
		
		timeLayout = (LinearLayout) view.findViewById(R.id.ll_time);
		typeLayout = (LinearLayout) view.findViewById(R.id.ll_type);
		priceLayout = (LinearLayout) view.findViewById(R.id.ll_price);
		statusLayout = (LinearLayout) view.findViewById(R.id.ll_status);
		
		// Clearing first means a re-created view starts from fresh, unselected items instead of
		// adding a second set to the lists kept from before.
		int i;
		timeItems.clear();
		int timeLength = timeLabels.length;
		for (i = 0; i < timeLength; i++) {
			FlagBean item = new FlagBean();
			// setAlias gets the display text and setLabel the value code; getLabel later returns
			// the code, which applySelection matches and submitFilter sends.
			item.setAlias(timeLabels[i]);
			item.setLabel(timeValues[i]);
			timeItems.add(item);
		}
		
		timeAdapter = new ShopFilterAdapter(activity, timeItems);
		timeGrid.setAdapter(timeAdapter);
		
		timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlagBean item = timeItems.get(position);
				// Taps on an inactive item are ignored. Tapping the selected item clears it, and
				// tapping any other item selects it and clears the rest, so the group keeps at
				// most one selection.
				if (item.getActive()) {
					if (item.getHidden()) {
						item.setHidden(false);
					}
					else {
						item.setHidden(true);
						int timeCounter = 0;
						int timeCount = timeItems.size();
						for (timeCounter = 0; timeCounter < timeCount; timeCounter++) {
							if (timeCounter != position) {
								timeItems.get(timeCounter).setHidden(false);
							}
						}
					}
					
					timeAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
		typeItems.clear();
		int typeLength = typeLabels.length;
		for (i = 0; i < typeLength; i++) {
			FlagBean item = new FlagBean();
			item.setAlias(typeLabels[i]);
			item.setLabel(typeValues[i]);
			typeItems.add(item);
		}
		
		typeAdapter = new ShopFilterAdapter(activity, typeItems);
		typeGrid.setAdapter(typeAdapter);
		
		typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlagBean item = typeItems.get(position);
				
				if (item.getActive()) {
					// The old flag is saved before the toggle because the coupling below must know
					// whether this tap selected or cleared the item.
					boolean isHidden = item.getHidden();
					if (isHidden) {
						item.setHidden(false);
					}
					else {
						item.setHidden(true);
						int typeCounter = 0;
						int typeCount = typeItems.size();
						for (typeCounter = 0; typeCounter < typeCount; typeCounter++) {
							if (typeCounter != position) {
								typeItems.get(typeCounter).setHidden(false);
							}
						}
					}
					
					// The fourth time option depends on the type choice. Selecting type position 2
					// (value "3") disables it and clears it. Clearing position 2 or tapping any
					// other type enables it again. Example: tapping an unselected position 2 gives
					// isHidden false, so timeItems[3] becomes inactive and unselected; tapping it
					// again gives isHidden true, so it becomes active.
					FlagBean timeItem = timeItems.get(3);
					if (position == 2) {
						if (isHidden) {
							timeItem.setActive(true);
						}
						else {
							timeItem.setActive(false);
							timeItem.setHidden(false);
						}
					}
					else {
						timeItem.setActive(true);
					}
					
					// The time grid is redrawn too, since this tap may have changed timeItems[3].
					timeAdapter.notifyDataSetChanged();
					typeAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
		priceItems.clear();
		int priceLength = priceLabels.length;
		for (i = 0; i < priceLength; i++) {
			FlagBean item = new FlagBean();
			item.setAlias(priceLabels[i]);
			item.setLabel(priceValues[i]);
			priceItems.add(item);
		}
		
		priceAdapter = new ShopFilterAdapter(activity, priceItems);
		priceGrid.setAdapter(priceAdapter);
		
		priceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the same single-choice toggle as the time grid, with no link to other
				// groups.
				FlagBean item = priceItems.get(position);
				if (item.getActive()) {
					if (item.getHidden()) {
						item.setHidden(false);
					}
					else {
						item.setHidden(true);
						int priceCounter = 0;
						int priceCount = priceItems.size();
						for (priceCounter = 0; priceCounter < priceCount; priceCounter++) {
							if (priceCounter != position) {
								priceItems.get(priceCounter).setHidden(false);
							}
						}
					}
					
					priceAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
		statusItems.clear();
		int statusLength = statusLabels.length;
		for (i = 0; i < statusLength; i++) {
			FlagBean item = new FlagBean();
			item.setAlias(statusLabels[i]);
			item.setLabel(statusValues[i]);
			statusItems.add(item);
		}
		
		statusAdapter = new ShopFilterAdapter(activity, statusItems);
		statusGrid.setAdapter(statusAdapter);
		
		statusGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlagBean item = statusItems.get(position);
				if (item.getActive()) {
					if (item.getHidden()) {
						item.setHidden(false);
					}
					else {
						item.setHidden(true);
						int statusCounter = 0;
						int statusCount = statusItems.size();
						for (statusCounter = 0; statusCounter < statusCount; statusCounter++) {
							if (statusCounter != position) {
								statusItems.get(statusCounter).setHidden(false);
							}
						}
					}
					
					statusAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
		resetButton = (TextView) view.findViewById(R.id.tv_chongzhi);
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetFilters();
			}
		});
		
		// Confirm only reports the current selection through submitFilter; it leaves hiding the
		// panel to the host.
		confirmButton = (TextView) view.findViewById(R.id.tv_queding);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitFilter();
			}
		});
		
		return view;
	}
	
	/**
	 * Clears every selection and reactivates every item in all four groups, including the time
	 * option the type grid may have disabled, then redraws each grid.
	 */
	public final void resetFilters() {
		int timeCounter = 0;
		int timeCount = timeItems.size();
		for (timeCounter = 0; timeCounter < timeCount; timeCounter++) {
			FlagBean item = timeItems.get(timeCounter);
			item.setHidden(false);
			item.setActive(true);
		}
		
		int typeCounter = 0;
		int typeCount = typeItems.size();
		for (typeCounter = 0; typeCounter < typeCount; typeCounter++) {
			FlagBean item = typeItems.get(typeCounter);
			item.setHidden(false);
			item.setActive(true);
		}
		
		int priceCounter = 0;
		int priceCount = priceItems.size();
		for (priceCounter = 0; priceCounter < priceCount; priceCounter++) {
			FlagBean item = priceItems.get(priceCounter);
			item.setHidden(false);
			item.setActive(true);
		}
		
		int statusCounter = 0;
		int statusCount = statusItems.size();
		for (statusCounter = 0; statusCounter < statusCount; statusCounter++) {
			FlagBean item = statusItems.get(statusCounter);
			item.setHidden(false);
			item.setActive(true);
		}
		
		timeAdapter.notifyDataSetChanged();
		typeAdapter.notifyDataSetChanged();
		priceAdapter.notifyDataSetChanged();
		statusAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Restores a selection from value codes. In each group, the item whose code equals the given
	 * string is selected and the rest are cleared, so a code that matches nothing, such as "-1",
	 * leaves that group empty. Example: ("2", "3", "-1", "1") selects the second time option, the
	 * third type, no price and the first status, and it also disables the fourth time option.
	 */
	public void applySelection(String time, String type, String price, String status) {
		int timeCounter = 0;
		int timeCount = timeItems.size();
		for (timeCounter = 0; timeCounter < timeCount; timeCounter++) {
			FlagBean item = timeItems.get(timeCounter);
			if (item.getLabel().equals(time)) {
				item.setHidden(true);
			}
			else {
				item.setHidden(false);
			}
			
			// Every time item is reactivated here. This loop must run before the type loop, or it
			// would undo the disabling of timeItems[3] below.
			item.setActive(true);
		}
		
		int typeCounter = 0;
		int typeCount = typeItems.size();
		for (typeCounter = 0; typeCounter < typeCount; typeCounter++) {
			FlagBean item = typeItems.get(typeCounter);
			if (item.getLabel().equals(type)) {
				item.setHidden(true);
			}
			else {
				item.setHidden(false);
			}
			
			// Mirrors the type-grid tap: type code "3" disables the fourth time option and clears
			// its selection.
			if (type.equals("3")) {
				timeItems.get(3).setActive(false);
				timeItems.get(3).setHidden(false);
			}
		}
		
		// Unlike the time loop, the price and status loops leave the active flags as they were.
		int priceCounter = 0;
		int priceCount = priceItems.size();
		for (priceCounter = 0; priceCounter < priceCount; priceCounter++) {
			FlagBean item = priceItems.get(priceCounter);
			if (item.getLabel().equals(price)) {
				item.setHidden(true);
			}
			else {
				item.setHidden(false);
			}
		}
		
		int statusCounter = 0;
		int statusCount = statusItems.size();
		for (statusCounter = 0; statusCounter < statusCount; statusCounter++) {
			FlagBean item = statusItems.get(statusCounter);
			if (item.getLabel().equals(status)) {
				item.setHidden(true);
			}
			else {
				item.setHidden(false);
			}
		}
		
		timeAdapter.notifyDataSetChanged();
		typeAdapter.notifyDataSetChanged();
		priceAdapter.notifyDataSetChanged();
		statusAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads the selection back as value codes, one per group, with "-1" for a group that has
	 * nothing selected, and passes the four codes to the host in time, type, price, status order.
	 */
	public final void submitFilter() {
		int timeCounter = 0;
		int timeCount = timeItems.size();
		String time = "-1";
		for (timeCounter = 0; timeCounter < timeCount; timeCounter++) {
			FlagBean item = timeItems.get(timeCounter);
			if (item.getHidden()) {
				time = item.getLabel();
				// Because each group holds a single selection, stopping at the first selected item
				// here gives the same code as scanning to the end, as the other groups do.
				break;
			}
		}
		
		int typeCounter = 0;
		int typeCount = typeItems.size();
		String type = "-1";
		for (typeCounter = 0; typeCounter < typeCount; typeCounter++) {
			FlagBean item = typeItems.get(typeCounter);
			if (item.getHidden()) {
				type = item.getLabel();
			}
		}
		
		int priceCounter = 0;
		int priceCount = priceItems.size();
		String price = "-1";
		for (priceCounter = 0; priceCounter < priceCount; priceCounter++) {
			FlagBean item = priceItems.get(priceCounter);
			if (item.getHidden()) {
				price = item.getLabel();
			}
		}
		
		int statusCounter = 0;
		int statusCount = statusItems.size();
		String status = "-1";
		for (statusCounter = 0; statusCounter < statusCount; statusCounter++) {
			FlagBean item = statusItems.get(statusCounter);
			if (item.getHidden()) {
				status = item.getLabel();
			}
		}
		
		// Sections hidden by updateVisibility are still read, so any selection they hold is sent
		// as well.
		listener.onFilterConfirmed(time, type, price, status);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Shows or hides the four section layouts by module id: "18" keeps only price and status, "99"
	 * keeps only price, and any other id that passes AppUtils.isNotBlank shows all four. An id
	 * that fails that check leaves the layouts unchanged. Hiding a section does not clear its
	 * selection.
	 */
	public void updateVisibility(String moduleTypeId) {
		if (AppUtils.isNotBlank(moduleTypeId)) {
			if (moduleTypeId.equals("18")) {
				timeLayout.setVisibility(View.GONE);
				typeLayout.setVisibility(View.GONE);
				priceLayout.setVisibility(View.VISIBLE);
				statusLayout.setVisibility(View.VISIBLE);
			}
			else if (moduleTypeId.equals("99")) {
				timeLayout.setVisibility(View.GONE);
				typeLayout.setVisibility(View.GONE);
				priceLayout.setVisibility(View.VISIBLE);
				statusLayout.setVisibility(View.GONE);
			}
			else {
				timeLayout.setVisibility(View.VISIBLE);
				typeLayout.setVisibility(View.VISIBLE);
				priceLayout.setVisibility(View.VISIBLE);
				statusLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * The host activity implements this; it receives codes from timeValues, typeValues,
	 * priceValues and statusValues, or "-1" for a group with no selection.
	 */
	public interface FilterListener {
		void onFilterConfirmed(String time, String type, String price, String status);
	}

}

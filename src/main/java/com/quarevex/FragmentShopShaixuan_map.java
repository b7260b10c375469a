/*
 * Builds a filter panel with five single-choice option groups (distance, time, price, status,
 * service), each backed by a list of FlagBean entries shown in its own grid through
 * ShopFilterAdapter3. Within a group, tapping an entry toggles its hidden flag, which serves as
 * the selection mark, and clears that flag on the rest. The confirm button turns the marked
 * entries into codes and hands them to the host activity through FilterListener. The reset button
 * clears every mark, and tapping the root layout calls a host-specific method. onCreateView must
 * run before selectOptions or updateLayoutVisibility, since both touch the adapters or layouts it
 * creates.
 */
package com.quarevex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selmevia.www.MyGoogleMapShop;
import com.selmevia.www.MyGoogleMapShop_Shangou;
import com.selmevia.www.R;
import com.selmevia.www.ShopList;
import com.selmevia.www.ShopListHome;
import com.selmevia.www.ShopMeishiHome;
import com.selmevia.www.ShopShoppingHome;
import com.selmevia.www.ShopSpecialList;
import com.selmevia.www.ShopYuleHome;
import com.view.MyGridView;

import app.model.FlagBean;

import java.util.ArrayList;

import util.AppUtils;
import app.util.PrefsStore;

import app.adapter.ShopFilterAdapter3;

public class FragmentShopShaixuan_map extends Fragment {
	public PrefsStore loadingDialog;
	public Activity mActivity;
	/**
	 * Set in onAttach by casting the host activity; it stays null if the activity does not
	 * implement FilterListener.
	 */
	public FilterListener listener;
	public MyGridView distanceGrid, statusGrid, timeGrid, priceGrid, serviceGrid;
	public ShopFilterAdapter3 distanceAdapter, statusAdapter, timeAdapter, priceAdapter,serviceAdapter;
	/**
	 * Each list is a field, so it outlives the fragment's view; onCreateView only appends the
	 * entries still missing, which keeps each list at one entry per option.
	 */
	public ArrayList<FlagBean> distanceList = new ArrayList<FlagBean>();
	public ArrayList<FlagBean> statusList = new ArrayList<FlagBean>();
	public ArrayList<FlagBean> timeList = new ArrayList<FlagBean>();
	public ArrayList<FlagBean> priceList = new ArrayList<FlagBean>();
	public ArrayList<FlagBean> serviceList = new ArrayList<FlagBean>();
	public LinearLayout rootLayout, timeLayout, distanceLayout, priceLayout,
			statusLayout, serviceLayout;
	public TextView chongzhi, queding;
	// 时间
	public static final String[] Time = new String[] { ">1年", "<1年", "<6个月",
			"<3个月" };
	/**
	 * Parallel to Time: the entry at index i shows Time[i] and carries code TimeNum[i], so ">1年"
	 * maps to "4" and "<3个月" to "1". Every display/code pair below follows the same index rule.
	 */
	public static final String[] TimeNum = new String[] { "4", "3", "2", "1" };

	// 价格
	public static final String[] Price = new String[] { "$0 - $9", "$10 - $19",
			"$20 - $49", ">=$50" };
	public static final String[] PriceNum = new String[] { "1", "2", "3", "4" };
	
	// 营业状态
	public static final String[] Status = new String[] { "营业中", "24小时营业" };
	public static final String[] StatusNum = new String[] { "1", "2" };
	
	// 服务方式
	public static final String[] Service = new String[] { "可堂食", "可自提", "可配送" };
	/**
	 * Codes here are not in display order: "可堂食" at index 0 carries "3".
	 */
	public static final String[] ServiceNum = new String[] { "3", "1", "2" };
		
	// 距离
	public static final String[] Distance = new String[] { "50米", "100米", "200米",
			"500米" };
	public static final String[] DistanceNum = new String[] { "50", "100", "200",
			"500" };
	
	/**
	 * Implemented by the host activity to receive the chosen codes, one per group, with "-1" for a
	 * group that has nothing marked.
	 */
	public interface FilterListener
	{
		public void applyFilters(String tv_time, String tv_price, String tv_status,String tv_service, String tv_distance);
	}
	/**
	 * Marks in each group the entry whose code equals the given value and clears the others, then
	 * redraws all five grids. A value that matches no code, such as "-1", leaves that group
	 * unmarked. For example, time "3" marks "<1年" and clears the other three time entries. Must be
	 * called after onCreateView, which creates the lists' entries and the adapters.
	 */
	public void selectOptions(String time, String price, String status, String service, String distance)
	{
		for(int i = 0, size = timeList.size(); i < size; i++)
		{
			FlagBean fb = timeList.get(i);
			if( fb.getLabel().equals(time) )
				fb.setHidden(true);
			else
				fb.setHidden(false);
			// Only the time entries are also set active here; the other groups keep whatever
			// active state they had.
			fb.setActive(true);
		}
		
		for(int i = 0, size = priceList.size(); i < size; i++)
		{
			FlagBean fb = priceList.get(i);
			if( fb.getLabel().equals(price) )
				fb.setHidden(true);
			else
				fb.setHidden(false);
		}
		
		for(int i = 0, size = statusList.size(); i < size; i++)
		{
			FlagBean fb = statusList.get(i);
			if( fb.getLabel().equals(status) )
				fb.setHidden(true);
			else
				fb.setHidden(false);
		}
		
		for(int i = 0, size = serviceList.size(); i < size; i++)
		{
			FlagBean fb = serviceList.get(i);
			if( fb.getLabel().equals(service) )
				fb.setHidden(true);
			else
				fb.setHidden(false);
		}
		
		for(int i = 0, size = distanceList.size(); i < size; i++)
		{
			FlagBean fb = distanceList.get(i);
			if( fb.getLabel().equals(distance) )
				fb.setHidden(true);
			else
				fb.setHidden(false);
		}
		
		// Without these notifications the grids keep drawing the old marks until they next rebind.
		timeAdapter.notifyDataSetChanged();
		priceAdapter.notifyDataSetChanged();
		statusAdapter.notifyDataSetChanged();
		serviceAdapter.notifyDataSetChanged();
		distanceAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A failed cast is only logged, and the confirm button calls listener without a null check, so
	 * the host activity has to implement FilterListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (FilterListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the panel and wires the root tap. It then fills each option list, binds it to its
	 * grid with a single-choice click handler, and finally wires reset and confirm.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity = getActivity();
		loadingDialog = new PrefsStore(mActivity);
		View view = inflater.inflate(R.layout.fragment_shop_shaixuan_map,
				container, false);
		rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		// Tapping the backdrop calls the matching method on whichever known host type this is.
		// Each host exposes a differently named method, and a host of any other type gets no call.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mActivity instanceof ShopList)
					((ShopList)mActivity).hideAllFragments();
				else if(mActivity instanceof ShopMeishiHome)
					((ShopMeishiHome)mActivity).hideAllFragments();
				else if(mActivity instanceof ShopSpecialList)
					((ShopSpecialList)mActivity).hideAllFragments();
				else if(mActivity instanceof ShopYuleHome)
					((ShopYuleHome)mActivity).hideAllFragments();
				else if(mActivity instanceof ShopShoppingHome)
					((ShopShoppingHome)mActivity).hideAllTabs();
				else if(mActivity instanceof ShopListHome)
					((ShopListHome)mActivity).hideAllFilterFragments();
				else if(mActivity instanceof MyGoogleMapShop)
					((MyGoogleMapShop)mActivity).resetFilters();
				else if( mActivity instanceof MyGoogleMapShop_Shangou )
					((MyGoogleMapShop_Shangou)mActivity).closeFilterPanels();
			}
		});
		
		distanceGrid = (MyGridView) view.findViewById(R.id.gridview_distance);
		// A transparent selector removes the grid's default pressed and focus highlight on items.
		distanceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		timeGrid = (MyGridView) view.findViewById(R.id.gridview_time);
		timeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		priceGrid = (MyGridView) view.findViewById(R.id.gridview_price);
		priceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		statusGrid = (MyGridView) view.findViewById(R.id.gridview_status);
		statusGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		serviceGrid = (MyGridView) view.findViewById(R.id.gridview_service);
		serviceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		timeLayout = (LinearLayout) view.findViewById(R.id.ll_time);
		distanceLayout = (LinearLayout) view.findViewById(R.id.ll_distance);
		priceLayout = (LinearLayout) view.findViewById(R.id.ll_price);
		statusLayout = (LinearLayout) view.findViewById(R.id.ll_status);
		serviceLayout = (LinearLayout) view.findViewById(R.id.ll_service);
		
		FlagBean fb = null;
		// Starting at the current size appends only missing entries. On the first view the list is
		// empty and all four are added; when the view is recreated the list already holds four and
		// the loop does nothing.
		for (int i = distanceList.size(), max = Distance.length; i < max; i++) {
			fb = new FlagBean();
			fb.setAlias(Distance[i]);
			fb.setLabel(DistanceNum[i]);
			distanceList.add(fb);
		}
		distanceAdapter = new ShopFilterAdapter3(mActivity, distanceList);
		distanceGrid.setAdapter(distanceAdapter);
		distanceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlagBean fb = distanceList.get(position);
				// Inactive entries ignore taps. A tap on the marked entry unmarks it and leaves
				// the group empty; a tap on an unmarked one marks it and clears the rest. For
				// example, with "50" marked, tapping "100" marks "100" and clears "50", so confirm
				// later sends "100".
				if (fb.getActive()) {
					if (fb.getHidden()) {
						fb.setHidden(false);
					} else {
						fb.setHidden(true);
						for (int i = 0, max = distanceList.size(); i < max; i++) {
							if (i != position) {
								distanceList.get(i).setHidden(false);
							}
						}
					}
					distanceAdapter.notifyDataSetChanged();
				}
			}
		});
		// Same append-only fill and single-choice toggle as the distance group; the remaining
		// groups repeat this pattern with their own list and adapter.
		for (int i = timeList.size(), max = Time.length; i < max; i++) {
			fb = new FlagBean();
			fb.setAlias(Time[i]);
			fb.setLabel(TimeNum[i]);
			timeList.add(fb);
		}
		timeAdapter = new ShopFilterAdapter3(mActivity, timeList);
		timeGrid.setAdapter(timeAdapter);
		timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlagBean fb = timeList.get(position);
				if (fb.getActive()) {
					if (fb.getHidden()) {
						fb.setHidden(false);
					} else {
						fb.setHidden(true);
						for (int i = 0, max = timeList.size(); i < max; i++) {
							if (i != position) {
								timeList.get(i).setHidden(false);
							}
						}
					}
					timeAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// Service entries are added in Service order, so grid position 0 carries code "3" even
		// though it is shown first.
		for (int i = serviceList.size(), max = Service.length; i < max; i++) {
			fb = new FlagBean();
			fb.setAlias(Service[i]);
			fb.setLabel(ServiceNum[i]);
			serviceList.add(fb);
		}
		serviceAdapter = new ShopFilterAdapter3(mActivity, serviceList);
		serviceGrid.setAdapter(serviceAdapter);
		serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlagBean fb = serviceList.get(position);
				if (fb.getActive()) {
					if (fb.getHidden()) {
						fb.setHidden(false);
					} else {
						fb.setHidden(true);
						for (int i = 0, max = serviceList.size(); i < max; i++) {
							if (i != position) {
								serviceList.get(i).setHidden(false);
							}
						}
					}
					serviceAdapter.notifyDataSetChanged();
				}
			}
		});
		
		for (int i = priceList.size(), max = Price.length; i < max; i++) {
			fb = new FlagBean();
			fb.setAlias(Price[i]);
			fb.setLabel(PriceNum[i]);
			priceList.add(fb);
		}
		priceAdapter = new ShopFilterAdapter3(mActivity, priceList);
		priceGrid.setAdapter(priceAdapter);
		priceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlagBean fb = priceList.get(position);
				if (fb.getActive()) {
					if (fb.getHidden()) {
						fb.setHidden(false);
					} else {
						fb.setHidden(true);
						for (int i = 0, max = priceList.size(); i < max; i++) {
							if (i != position) {
								priceList.get(i).setHidden(false);
							}
						}
					}
					priceAdapter.notifyDataSetChanged();
				}
			}
		});

		for (int i = statusList.size(), max = Status.length; i < max; i++) {
			fb = new FlagBean();
			fb.setAlias(Status[i]);
			fb.setLabel(StatusNum[i]);
			statusList.add(fb);
		}
		statusAdapter = new ShopFilterAdapter3(mActivity, statusList);
		statusGrid.setAdapter(statusAdapter);
		statusGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlagBean fb = statusList.get(position);
				if (fb.getActive()) {
					if (fb.getHidden()) {
						fb.setHidden(false);
					} else {
						fb.setHidden(true);
						for (int i = 0, max = statusList.size(); i < max; i++) {
							if (i != position) {
								statusList.get(i).setHidden(false);
							}
						}
					}
					statusAdapter.notifyDataSetChanged();
				}
			}
		});
		
		chongzhi = (TextView) view.findViewById(R.id.tv_chongzhi);
		chongzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears every mark and sets every entry active in all five groups, so after a
				// reset each option can be tapped again and confirm would send "-1" for every
				// group.
				int max = 0, i = 0;
				max = distanceList.size();
				for (i = 0; i < max; i++) {
					FlagBean fb = distanceList.get(i);
					fb.setHidden(false);
					fb.setActive(true);
				}
				max = timeList.size();
				for (i = 0; i < max; i++) {
					FlagBean fb = timeList.get(i);
					fb.setHidden(false);
					fb.setActive(true);
				}
				max = priceList.size();
				for (i = 0; i < max; i++) {
					FlagBean fb = priceList.get(i);
					fb.setHidden(false);
					fb.setActive(true);
				}
				max = statusList.size();
				for (i = 0; i < max; i++) {
					FlagBean fb = statusList.get(i);
					fb.setHidden(false);
					fb.setActive(true);
				}
				max = serviceList.size();
				for (i = 0; i < max; i++) {
					FlagBean fb = serviceList.get(i);
					fb.setHidden(false);
					fb.setActive(true);
				}
				
				distanceAdapter.notifyDataSetChanged();
				timeAdapter.notifyDataSetChanged();
				priceAdapter.notifyDataSetChanged();
				statusAdapter.notifyDataSetChanged();
				serviceAdapter.notifyDataSetChanged();
			}
		});
		queding = (TextView) view.findViewById(R.id.tv_queding);
		queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i, max;
				// "-1" stands for a group where no entry is marked; it is passed to the listener
				// unchanged.
				String tv_time = "-1";
				String tv_price = "-1";
				String tv_status = "-1";
				String tv_service = "-1";
				String tv_distance = "-1";

				max = distanceList.size();
				for (i = 0; i < max; i++) {
					FlagBean fb = distanceList.get(i);
					// Distance and time stop at the first marked entry, while price, status and
					// service scan to the end and keep the last one. Since the tap handlers and
					// selectOptions leave at most one mark per group, both ways give the same
					// code.
					if (fb.getHidden() == true) {
						tv_distance = fb.getLabel();
						break;
					}
				}
				max = timeList.size();
				for (i = 0; i < max; i++) {
					FlagBean fb = timeList.get(i);
					if (fb.getHidden() == true) {
						tv_time = fb.getLabel();
						break;
					}
				}

				max = priceList.size();
				for (i = 0; i < max; i++) {
					FlagBean fb = priceList.get(i);
					if (fb.getHidden() == true) {
						tv_price = fb.getLabel();
					}
				}
				
				max = statusList.size();
				for (i = 0; i < max; i++) {
					FlagBean fb = statusList.get(i);
					if (fb.getHidden() == true) {
						tv_status = fb.getLabel();
					}
				}
				
				max = serviceList.size();
				for (i = 0; i < max; i++) {
					FlagBean fb = serviceList.get(i);
					if (fb.getHidden() == true) {
						tv_service = fb.getLabel();
					}
				}
				
				// Reports codes, not the displayed texts: choosing ">=$50" and "500米" yields price
				// "4" and distance "500".
				listener.applyFilters(tv_time, tv_price, tv_status,tv_service, tv_distance);
				
			}
		});
		return view;
	}
	
	/**
	 * Shows or hides whole groups by the given id. "18" keeps distance and status, "99" keeps
	 * price, distance and status, "0" or "1" show all five, and any other id keeps only price.
	 * Requires the layouts found in onCreateView.
	 */
	public void updateLayoutVisibility(String parentId)
	{
		// When this check fails, no group's visibility changes.
		if( AppUtils.isNotBlank(parentId) )
		{
			if( parentId.equals("18") )
			{
				timeLayout.setVisibility(View.GONE);
				priceLayout.setVisibility(View.GONE);
				distanceLayout.setVisibility(View.VISIBLE);
				statusLayout.setVisibility(View.VISIBLE);
				serviceLayout.setVisibility(View.GONE);
			}
			else if( parentId.equals("99") )
			{
				timeLayout.setVisibility(View.GONE);
				priceLayout.setVisibility(View.VISIBLE);
				distanceLayout.setVisibility(View.VISIBLE);
				statusLayout.setVisibility(View.VISIBLE);
				serviceLayout.setVisibility(View.GONE);
			}
			else if( parentId.equals("0") || parentId.equals("1") )
			{
				timeLayout.setVisibility(View.VISIBLE);
				priceLayout.setVisibility(View.VISIBLE);
				distanceLayout.setVisibility(View.VISIBLE);
				statusLayout.setVisibility(View.VISIBLE);
				serviceLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				timeLayout.setVisibility(View.GONE);
				priceLayout.setVisibility(View.VISIBLE);
				distanceLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.GONE);
				serviceLayout.setVisibility(View.GONE);			
			}
		}
	}	
	
	/**
	 * Only defers to the framework; the option lists are filled in onCreateView, not here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}

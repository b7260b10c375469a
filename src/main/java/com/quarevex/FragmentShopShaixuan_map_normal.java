/*
 * Builds a tap-to-select filter panel with five option groups: opening time, shop type, price,
 * business status and service. Each group is a grid backed by a list of FlagBean items, where
 * getHidden() marks the chosen item and getActive() marks whether the item can be tapped.
 * onCreateView fills the lists from the paired ALIAS/LABEL arrays and wires the grids and the
 * reset and confirm buttons. Each group allows at most one choice, and choosing shop type label
 * "3" disables the first time option. submitFilters sends the chosen labels, or "-1", to the host
 * activity, which onAttach captured as the FilterListener. applySelection and
 * updateSectionVisibility work only after onCreateView has bound the views.
 */
package com.quarevex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.ShopFilterAdapter3;
import app.model.FlagBean;
import util.AppUtils;
import app.util.PrefsStore;

import com.selmevia.www.MyGoogleMapShop;
import com.selmevia.www.R;
import com.selmevia.www.ShopList;
import com.selmevia.www.ShopListHome;
import com.selmevia.www.ShopMeishiHome;
import com.selmevia.www.ShopShoppingHome;
import com.selmevia.www.ShopSpecialList;
import com.selmevia.www.ShopYuleHome;
import com.view.MyGridView;

import java.util.ArrayList;

/**
 * 地图 筛选Fragment
 */
public class FragmentShopShaixuan_map_normal extends Fragment {

	/**
	 * Root of the inflated panel; a tap on it goes to listner2, which passes the tap on to the
	 * host activity.
	 */
	private LinearLayout ll_root;

	/**
	 * Set in onAttach from the host activity; stays null if that activity does not implement
	 * FilterListener.
	 */
	private FilterListener listener;
	
	private PrefsStore helper;
	
	/**
	 * Set in onCreateView; used as the adapter context and to choose which host method listner2
	 * calls.
	 */
	private Activity mact;

	private MyGridView gridview_time;
	private LinearLayout ll_time;
	private ShopFilterAdapter3 time_adapter;
	/**
	 * The list lives on the fragment instance, not the view, so a recreated view reuses these
	 * beans and keeps their chosen/active flags; item 0 is the option that shop type label "3"
	 * disables.
	 */
	private ArrayList<FlagBean> time_items = new ArrayList<FlagBean>();

	private MyGridView gridview_type;
	private LinearLayout ll_type;
	private ShopFilterAdapter3 type_adapter;
	private ArrayList<FlagBean> type_items = new ArrayList<FlagBean>();

	private MyGridView gridview_price;
	private LinearLayout ll_price;
	private ShopFilterAdapter3 price_adapter;
	private ArrayList<FlagBean> price_items = new ArrayList<FlagBean>();

	private MyGridView gridview_status;
	private LinearLayout ll_status;
	private ShopFilterAdapter3 status_adapter;
	private ArrayList<FlagBean> status_items = new ArrayList<FlagBean>();

	private MyGridView gridview_service;
	private LinearLayout ll_service;
	private ShopFilterAdapter3 service_adapter;
	private ArrayList<FlagBean> service_items = new ArrayList<FlagBean>();

	private TextView tv_chongzhi;
	private TextView tv_queding;
	
	
	
	/**
	 * Each ALIAS text is shown in the grid, and the LABEL at the same index is the code reported.
	 * A LABEL array must be at least as long as its ALIAS array, since the fill loops index both
	 * up to the ALIAS length.
	 */
	public static final String[] SHOP_TIME_ALIAS = {">1年","<1年","<6个月","<3个月"};
	public static final String[] SHOP_TIME_LABEL = {"4","3","2","1"};
	
	
	public static final String[] SHOP_TYPE_ALIAS = {"人气商家","优质商家","新店入驻","连锁商家","安心商家"};
	/**
	 * Labels are not in index order: position 2, label "3", is the entry the type click handler
	 * links to time item 0.
	 */
	public static final String[] SHOP_TYPE_LABEL = {"2","1","3","4","5"};
	
	public static final String[] PRICE_ALIAS = {"$0 - $9","$10 - $19","$20 - $49",">=$50"};
	public static final String[] PRICE_LABEL = {"1","2","3","4"};
	
	public static final String[] STATUS_ALIAS = {"营业中","24小时营业"};
	public static final String[] STATUS_LABEL = {"1","2"};
	
	public static final String[] SERVICE_ALIAS = {"优惠团购","闪购点单","支持自提","支持配送"};
	public static final String[] SERVICE_LABEL = {"7","6","1","2"};
	
	
	public FragmentShopShaixuan_map_normal() {
	}




	/**
	 * Passes a root tap to the host by its concrete activity type. Most hosts hide their fragments
	 * or tabs, MyGoogleMapShop resets its filters instead, and any other host gets no call.
	 */
	private OnClickListener listner2 = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if(mact instanceof ShopList){
				((ShopList)mact).hideAllFragments();
			}
			else if(mact instanceof ShopMeishiHome){
				((ShopMeishiHome)mact).hideAllFragments();
			}
			else if(mact instanceof ShopSpecialList){
				((ShopSpecialList)mact).hideAllFragments();
			}
			else if(mact instanceof ShopYuleHome){
				((ShopYuleHome)mact).hideAllFragments();
			}
			else if(mact instanceof ShopShoppingHome){
				((ShopShoppingHome)mact).hideAllTabs();
			}
			else if(mact instanceof ShopListHome){
				((ShopListHome)mact).hideAllFilterFragments();
			}
			else if(mact instanceof MyGoogleMapShop){
				((MyGoogleMapShop)mact).resetFilters();
			}
		}
	};


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mact must be set before the adapters below are built, because they take it as their
		// context.
		mact = getActivity();
		helper = new PrefsStore(mact);

		View contentView = inflater.inflate(R.layout.fragment_shop_shaixuan_map_normal, container, false);

		ll_root = contentView.findViewById(R.id.ll_root);
		ll_root.setOnClickListener(listner2);
		
		gridview_time = contentView.findViewById(R.id.gridview_time);
		gridview_time.setSelector(new ColorDrawable(Color.TRANSPARENT)); //去掉点击效果
		gridview_type = contentView.findViewById(R.id.gridview_type);
		gridview_type.setSelector(new ColorDrawable(Color.TRANSPARENT)); //去掉点击效果
		gridview_price = contentView.findViewById(R.id.gridview_price);
		gridview_price.setSelector(new ColorDrawable(Color.TRANSPARENT)); //去掉点击效果
		gridview_status = contentView.findViewById(R.id.gridview_status);
		gridview_status.setSelector(new ColorDrawable(Color.TRANSPARENT)); //去掉点击效果
		gridview_service = contentView.findViewById(R.id.gridview_service);
		gridview_service.setSelector(new ColorDrawable(Color.TRANSPARENT)); //去掉点击效果
		
		ll_time = contentView.findViewById(R.id.ll_time);
		ll_type = contentView.findViewById(R.id.ll_type);
		ll_price = contentView.findViewById(R.id.ll_price);
		ll_status = contentView.findViewById(R.id.ll_status);
		ll_service = contentView.findViewById(R.id.ll_service);
		
		
		// 开店时间
		for(int i=time_items.size();i<SHOP_TIME_ALIAS.length;i++){
			// The loop starts at the current list size, so running onCreateView again on the same
			// instance adds no duplicate beans.
			FlagBean fb1 = new FlagBean();
			fb1.setAlias(SHOP_TIME_ALIAS[i]);
			fb1.setLabel(SHOP_TIME_LABEL[i]);
			time_items.add(fb1);
		}
		time_adapter = new ShopFilterAdapter3(mact, time_items);
		gridview_time.setAdapter(time_adapter);

		gridview_time.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Single choice with toggle-off: a tap on the chosen item clears it, and a tap on
				// another item chooses it and clears the rest. Taps on inactive items do nothing.
				FlagBean fb1 = time_items.get(position);
				if(fb1.getActive() == true){

					boolean hidden = fb1.getHidden();
					//点击的是选中的
					if(hidden == true){
						fb1.setHidden(false);
					}
					else{
						fb1.setHidden(true);
						// For example, with item 1 chosen, a tap on item 3 sets item 3 and clears
						// items 0, 1 and 2, leaving exactly one choice.
						int size = time_items.size();
						for(int i=0;i<size;i++){
							if(i != position){
								time_items.get(i).setHidden(false);
							}
						}
					}
					
					time_adapter.notifyDataSetChanged();
				}
				
			}
		});	
		
		
		
		// 商家类型
		for(int i=type_items.size();i<SHOP_TYPE_ALIAS.length;i++){
			FlagBean fb2 = new FlagBean();
			fb2.setAlias(SHOP_TYPE_ALIAS[i]);
			fb2.setLabel(SHOP_TYPE_LABEL[i]);
			type_items.add(fb2);
		}
		type_adapter = new ShopFilterAdapter3(mact, type_items);
		gridview_type.setAdapter(type_adapter);

		gridview_type.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				FlagBean fb2 = type_items.get(position);
				if(fb2.getActive() == true){

					boolean hidden = fb2.getHidden();
					//点击的是选中的
					if(hidden == true){
						fb2.setHidden(false);
					}
					else{
						fb2.setHidden(true);
						int size = type_items.size();
						for(int i=0;i<size;i++){
							if(i != position){
								type_items.get(i).setHidden(false);
							}
						}
					}
					
					// Shop type item 2 and time item 0 exclude each other. Here hidden still holds
					// the state from before the tap: true means item 2 was just cleared, so time
					// item 0 is enabled again; false means item 2 was just chosen, so time item 0
					// is disabled and cleared. A tap on any other type leaves item 2 unchosen, so
					// time item 0 is enabled.
					FlagBean fbt = time_items.get(0);
					
					if(position == 2){
						
						if(hidden == true){
							fbt.setActive(true);
						}
						else{
							
							fbt.setActive(false);
							fbt.setHidden(false);
						}
						
					}
					else{
						fbt.setActive(true);
					}
					
					
					// Both grids redraw, because the type tap may have changed time item 0.
					time_adapter.notifyDataSetChanged();
					
					type_adapter.notifyDataSetChanged();
				}
				
			}
		});	
		
		// 商家服务
		for(int i=service_items.size();i<SERVICE_ALIAS.length;i++){
			FlagBean fb5 = new FlagBean();
			fb5.setAlias(SERVICE_ALIAS[i]);
			fb5.setLabel(SERVICE_LABEL[i]);
			service_items.add(fb5);
		}
		service_adapter = new ShopFilterAdapter3(mact, service_items);
		gridview_service.setAdapter(service_adapter);

		gridview_service.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Same single-choice toggle as the time grid, with no effect on other groups.
				FlagBean fb5 = service_items.get(position);
				if(fb5.getActive() == true){

					boolean hidden = fb5.getHidden();
					//点击的是选中的
					if(hidden == true){
						fb5.setHidden(false);
					}
					else{
						fb5.setHidden(true);
						int size = service_items.size();
						for(int i=0;i<size;i++){
							if(i != position){
								service_items.get(i).setHidden(false);
							}
						}
					}
					
					service_adapter.notifyDataSetChanged();
				}
				
			}
		});	
		
		// 价格
		for(int i=price_items.size();i<PRICE_ALIAS.length;i++){
			FlagBean fb3 = new FlagBean();
			fb3.setAlias(PRICE_ALIAS[i]);
			fb3.setLabel(PRICE_LABEL[i]);
			price_items.add(fb3);
		}
		price_adapter = new ShopFilterAdapter3(mact, price_items);
		gridview_price.setAdapter(price_adapter);

		gridview_price.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Same single-choice toggle as the time grid, with no effect on other groups.
				FlagBean fb3 = price_items.get(position);
				if(fb3.getActive() == true){

					boolean hidden = fb3.getHidden();
					//点击的是选中的
					if(hidden == true){
						fb3.setHidden(false);
					}
					else{
						fb3.setHidden(true);
						int size = price_items.size();
						for(int i=0;i<size;i++){
							if(i != position){
								price_items.get(i).setHidden(false);
							}
						}
					}
					
					price_adapter.notifyDataSetChanged();
				}
				
			}
		});	
		

		// 营业状态
		for(int i=status_items.size();i<STATUS_ALIAS.length;i++){
			FlagBean fb4 = new FlagBean();
			fb4.setAlias(STATUS_ALIAS[i]);
			fb4.setLabel(STATUS_LABEL[i]);
			status_items.add(fb4);
		}
		status_adapter = new ShopFilterAdapter3(mact, status_items);
		gridview_status.setAdapter(status_adapter);

		gridview_status.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Same single-choice toggle as the time grid, with no effect on other groups.
				FlagBean fb4 = status_items.get(position);
				if(fb4.getActive() == true){

					boolean hidden = fb4.getHidden();
					//点击的是选中的
					if(hidden == true){
						fb4.setHidden(false);
					}
					else{
						fb4.setHidden(true);
						int size = status_items.size();
						for(int i=0;i<size;i++){
							if(i != position){
								status_items.get(i).setHidden(false);
							}
						}
					}
					
					status_adapter.notifyDataSetChanged();
				}
				
			}
		});	
		
		
		
		tv_chongzhi = contentView.findViewById(R.id.tv_chongzhi);
		// Reset changes only the grids; the host learns of it only when confirm is tapped.
		tv_chongzhi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				clearSelections();
				
			}
		});

		
		tv_queding = contentView.findViewById(R.id.tv_queding);
		tv_queding.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				submitFilters();
				
				
			}
		});
		
		
		return contentView;
	}

	
	//重置
	private void clearSelections() {

		// Clearing hidden and setting active on every bean also lifts the lock that type label "3"
		// puts on time item 0.
		int size1 = time_items.size();
		for(int i=0;i<size1;i++){
			FlagBean fb = time_items.get(i);
			fb.setHidden(false);
			fb.setActive(true);
		}
		
		int size12 = type_items.size();
		for(int i=0;i<size12;i++){
			FlagBean fb = type_items.get(i);
			fb.setHidden(false);
			fb.setActive(true);
		}
		
		int size13 = price_items.size();
		for(int i=0;i<size13;i++){
			FlagBean fb = price_items.get(i);
			fb.setHidden(false);
			fb.setActive(true);
		}
		
		int size14 = status_items.size();
		for(int i=0;i<size14;i++){
			FlagBean fb = status_items.get(i);
			fb.setHidden(false);
			fb.setActive(true);
		}
		
		int size15 = service_items.size();
		for(int i=0;i<size15;i++){
			FlagBean fb = service_items.get(i);
			fb.setHidden(false);
			fb.setActive(true);
		}
		
		
		// Every adapter is notified so that all five grids redraw with the new flags.
		time_adapter.notifyDataSetChanged();
		type_adapter.notifyDataSetChanged();
		price_adapter.notifyDataSetChanged();
		status_adapter.notifyDataSetChanged();
		service_adapter.notifyDataSetChanged();
		
	}
	
	
	/**
	 * Marks as chosen the item in each group whose label equals the given code: s1 is time, s5
	 * type, s2 price, s3 status and s4 service, an order that differs from onFilterChanged. A code
	 * that matches no label, such as "-1", leaves that group empty. s5 must not be null, because
	 * equals is called on it. All time items are made active first, and time item 0 is then
	 * disabled when s5 is "3".
	 */
	public void applySelection(String s1,String s2,String s3,String s4,String s5) {
		
		//开店时间
		int size1 = time_items.size();
		for(int i=0;i<size1;i++){
			FlagBean fb = time_items.get(i);
			if(fb.getLabel().equals(s1)){
				fb.setHidden(true);
			}
			else{
				fb.setHidden(false);
			}
			fb.setActive(true);
		}
		
		//商家类型
		int size12 = type_items.size();
		for(int i=0;i<size12;i++){
			FlagBean fb = type_items.get(i);
			if(fb.getLabel().equals(s5)){
				fb.setHidden(true);
			}
			else{
				fb.setHidden(false);
			}
			
			if(s5.equals("3")){
				FlagBean fbt = time_items.get(0);
				fbt.setActive(false);
			}
			
		}
		
		//价格
		int size13 = price_items.size();
		// Only the chosen flag is set for price, status and service; their active flags stay as
		// they were.
		for(int i=0;i<size13;i++){
			FlagBean fb = price_items.get(i);
			if(fb.getLabel().equals(s2)){
				fb.setHidden(true);
			}
			else{
				fb.setHidden(false);
			}
		}
		
		//商家状态
		int size14 = status_items.size();
		for(int i=0;i<size14;i++){
			FlagBean fb = status_items.get(i);
			if(fb.getLabel().equals(s3)){
				fb.setHidden(true);
			}
			else{
				fb.setHidden(false);
			}
		}
		
		int size15 = service_items.size();
		for(int i=0;i<size15;i++){
			FlagBean fb = service_items.get(i);
			if(fb.getLabel().equals(s4)){
				fb.setHidden(true);
			}
			else{
				fb.setHidden(false);
			}
		}
		
		
		time_adapter.notifyDataSetChanged();
		type_adapter.notifyDataSetChanged();
		price_adapter.notifyDataSetChanged();
		status_adapter.notifyDataSetChanged();
		service_adapter.notifyDataSetChanged();
		
		
		
		
		
	}
	
	
	//确定
	private void submitFilters() {
		
		
		//入驻时间
		String time_selected = "-1";
		// The time loop stops at the first chosen item, while the other loops keep the last one;
		// the single-choice handlers leave at most one chosen item per group either way. For
		// example, choosing "$10 - $19" gives price_selected "2".
		int size1 = time_items.size();
		for(int i=0;i<size1;i++){
			FlagBean fb = time_items.get(i);
			if(fb.getHidden() == true){
				time_selected = fb.getLabel();
				break;
			}
		}
		
		//商家类型
		String type_selected = "-1";
		int size12 = type_items.size();
		for(int i=0;i<size12;i++){
			FlagBean fb = type_items.get(i);
			if(fb.getHidden() == true){
				type_selected = fb.getLabel();
			}
		}
		
		String price_selected = "-1";
		int size13 = price_items.size();
		for(int i=0;i<size13;i++){
			FlagBean fb = price_items.get(i);
			if(fb.getHidden() == true){
				price_selected = fb.getLabel();
			}
		}
		
		String status_selected = "-1";
		int size14 = status_items.size();
		for(int i=0;i<size14;i++){
			FlagBean fb = status_items.get(i);
			if(fb.getHidden() == true){
				status_selected = fb.getLabel();
			}
		}
		
		String service_selected = "-1";
		int size15 = service_items.size();
		for(int i=0;i<size15;i++){
			FlagBean fb = service_items.get(i);
			if(fb.getHidden() == true){
				service_selected = fb.getLabel();
			}
		}		
		
		
		// Arguments follow the interface order: time, type, price, status, service.
		listener.onFilterChanged(time_selected, type_selected, price_selected, status_selected, service_selected);

		
	}

	public interface FilterListener {
		
		/**
		 * 提交筛选条件，未选中的项为 "-1"
		 */
		public void onFilterChanged(String time, String type, String price, String status, String service);
	}

	
	/**
	 * A blank id changes nothing. "18" shows only price and status, "99" shows only price, and any
	 * other id shows all five groups. Hidden groups keep their choices, so submitFilters still
	 * reports them.
	 */
	public void updateSectionVisibility(String sectionId) {
		
		if(AppUtils.isNotBlank(sectionId)){
			if(sectionId.equals("18")){
				
				ll_time.setVisibility(View.GONE);
				ll_type.setVisibility(View.GONE);
				ll_price.setVisibility(View.VISIBLE);
				ll_status.setVisibility(View.VISIBLE);
				ll_service.setVisibility(View.GONE);
				
			}
			else if(sectionId.equals("99")){
				
				ll_time.setVisibility(View.GONE);
				ll_type.setVisibility(View.GONE);
				ll_price.setVisibility(View.VISIBLE);
				ll_status.setVisibility(View.GONE);
				ll_service.setVisibility(View.GONE);
				
			}
			else{
				
				ll_time.setVisibility(View.VISIBLE);
				ll_type.setVisibility(View.VISIBLE);
				ll_price.setVisibility(View.VISIBLE);
				ll_status.setVisibility(View.VISIBLE);
				ll_service.setVisibility(View.VISIBLE);
			}
			
		}
		
	}
	



	
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// On ClassCastException the stack trace is only printed, and listener keeps its
			// previous value.
			this.listener = (FilterListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}



}

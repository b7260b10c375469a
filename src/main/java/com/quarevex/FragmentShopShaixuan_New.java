/*
 * Builds a shop-list filter panel with five single-choice grids (time, type, price, status,
 * service), each backed by a list of FlagBean items whose label holds a value code and whose alias
 * holds display text. onCreateView fills the lists from parallel label and value arrays, wires
 * click handlers that toggle a single selection per grid, and hooks the reset and confirm buttons.
 * Selection is stored in each bean's hidden flag, and the active flag decides whether an item
 * reacts to taps. Choosing type code "3" disables time item 3, a rule enforced both in the click
 * handler and in selectValues. submitFilter gathers the selected codes and passes them to the host
 * activity through FilterListener, so the host must implement it.
 */
package com.quarevex;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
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

import app.util.PrefsStore;
import util.AppUtils;

import app.adapter.FilterGridAdapter;

import app.config2.FilterOptions2;

/**
 * 商铺列表筛选
 *
 */
public  class FragmentShopShaixuan_New extends Fragment {

	/**
	 * Set in onAttach from the host activity; submitFilter calls it with the five selected codes.
	 */
	public FilterListener listener;

	/**
	 * Tapping this background asks the host activity to hide its filter fragments.
	 */
	public LinearLayout rootLayout; // 背景，用来隐藏
	public TextView resetButton; // 重置
	public TextView confirmButton; // 确认
	public LinearLayout timeLayout;
	public LinearLayout typeLayout;
	public LinearLayout priceLayout;
	public LinearLayout statusLayout;
	public LinearLayout serviceLayout;
	/**
	 * Shown by default in applyServiceVisibility and hidden only for service type "99".
	 */
	public TextView linePriceView;

	public MyGridView timeGrid;
	public MyGridView typeGrid;
	public MyGridView priceGrid;
	public MyGridView statusGrid;
	public MyGridView serviceGrid;

	public FilterGridAdapter timeAdapter;
	public FilterGridAdapter typeAdapter;
	public FilterGridAdapter priceAdapter;
	public FilterGridAdapter statusAdapter;
	public FilterGridAdapter serviceAdapter;

	/**
	 * Rebuilt on each onCreateView; index positions match grid positions, so timeItems.get(3) is
	 * the fourth time option.
	 */
	public ArrayList<FlagBean> timeItems = new ArrayList<>();
	public ArrayList<FlagBean> typeItems = new ArrayList<>();
	public ArrayList<FlagBean> priceItems = new ArrayList<>();
	public ArrayList<FlagBean> statusItems = new ArrayList<>();
	public ArrayList<FlagBean> serviceItems = new ArrayList<>();

	public Activity activity;
	public PrefsStore helper ;


	/**
	 * Each label array pairs by index with the value array below it; the value is stored as the
	 * bean label and is what gets reported.
	 */
	public static final String[] timeLabels = {"小于3个月", "小于6个月", "小于1年", "大于1年"};
	public static final String[] timeValues = {"1", "2", "3", "4"};

	public static final String[] typeLabels = {"安心商家", "优质商家", "人气商家", "新店入驻", "连锁商家"};
	/**
	 * The order is not ascending: tapping the first type item reports "5", and position 3 carries
	 * "3", the code tied to time item 3.
	 */
	public static final String[] typeValues = {"5", "1", "2", "3", "4"};

	public static final String[] priceLabels = {"$0 - $9", "$10 - $19", "$20 - $49", ">=$50"};
	public static final String[] priceValues = {"1", "2", "3", "4"};

	public static final String[] statusLabels = {"营业中", "24小时营业"};
	public static final String[] statusValues = {"1", "2"};

	public static final String[] serviceLabels = {"支持自提", "支持配送", "电话订餐", "微信订餐"};
	public static final String[] serviceValues = {"1", "2", "3", "5"};
	/**
	 * Extra service option inserted at the front of serviceItems, shifting the others one position
	 * later.
	 */
	public static final String allServiceValue = "6";
	public static final String allServiceLabel = "闪购点单";
	/**
	 * Set to true in onCreateView just before it is tested, so the extra service option is
	 * inserted whenever the view is built.
	 */
	public boolean allOptionAdded = false;
	public FlagBean allServiceItem = new FlagBean();

	/**
	 * Clears the selection and re-enables every item in all five grids, which also lifts the
	 * type-driven lock on time item 3. The adapters must exist, so this may only run after
	 * onCreateView.
	 */
	public final void resetAll() {
		// 重置可选择状态
		int timeSize = timeItems.size();
		for (int i = 0; i < timeSize; i++) {
			FlagBean bean = timeItems.get(i);
			bean.setHidden(false);
			bean.setActive(true);
		}
		int typeSize = typeItems.size();
		for (int i = 0; i < typeSize; i++) {
			FlagBean bean = typeItems.get(i);
			bean.setHidden(false);
			bean.setActive(true);
		}
		int priceSize = priceItems.size();
		for (int i = 0; i < priceSize; i++) {
			FlagBean bean = priceItems.get(i);
			bean.setHidden(false);
			bean.setActive(true);
		}
		int statusSize = statusItems.size();
		for (int i = 0; i < statusSize; i++) {
			FlagBean bean = statusItems.get(i);
			bean.setHidden(false);
			bean.setActive(true);
		}
		int serviceSize = serviceItems.size();
		for (int i = 0; i < serviceSize; i++) {
			FlagBean bean = serviceItems.get(i);
			bean.setHidden(false);
			bean.setActive(true);
		}
		timeAdapter.notifyDataSetChanged();
		typeAdapter.notifyDataSetChanged();
		priceAdapter.notifyDataSetChanged();
		statusAdapter.notifyDataSetChanged();
		serviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Restores a saved state by matching each argument against the value codes (bean labels), not
	 * the display text. For example, price "2" selects the "$10 - $19" item and clears the others.
	 * Requires the adapters built in onCreateView.
	 */
	public void selectValues( String time, String type, String price, String status, String service){

		int num = timeItems.size();
		for (int i = 0; i <num;i++){
			FlagBean bean =timeItems.get(i);
			if(bean.getLabel().equals(time)){
				bean.setHidden(true);
			}else{
				bean.setHidden(false);
			}
			// Every time item is re-enabled first, so the type check below can disable index 3
			// afresh.
			bean.setActive(true);
		}

		num = typeItems.size();
		for (int i = 0; i <num;i++){
			FlagBean bean = typeItems.get(i);
			if(bean.getLabel().equals(type)){
				bean.setHidden(true);
			}else{
				bean.setHidden(false);
			}
			// Selecting type "3" disables time index 3 and clears its selection.
			// type must not be null here, while a null time, price, status or service simply
			// leaves every item unselected.
			if(type.equals("3")){
				// Evaluated once per type item, but it sets the same state each time, so repeating
				// it has no further effect.
				timeItems.get(3).setActive(false);
				timeItems.get(3).setHidden(false);
			}
		}

		num = priceItems.size();
		for (int i = 0; i <num;i++){
			FlagBean bean = priceItems.get(i);
			if(bean.getLabel().equals(price)){
				bean.setHidden(true);
			}else{
				bean.setHidden(false);
			}
		}

		num = statusItems.size();
		for (int i = 0; i <num;i++){
			FlagBean bean = statusItems.get(i);
			if(bean.getLabel().equals(status)){
				bean.setHidden(true);
			}else{
				bean.setHidden(false);
			}
		}

		num = serviceItems.size();
		for (int i = 0; i <num;i++){
			FlagBean bean = serviceItems.get(i);
			if(bean.getLabel().equals(service)){
				bean.setHidden(true);
			}else{
				bean.setHidden(false);
			}
		}

		timeAdapter.notifyDataSetChanged();
		typeAdapter.notifyDataSetChanged();
		priceAdapter.notifyDataSetChanged();
		statusAdapter.notifyDataSetChanged();
		serviceAdapter.notifyDataSetChanged();

	}

	/**
	 * Reports "-1" for any grid with no selection. Because the click handlers keep at most one
	 * item selected per grid, stopping at the first match (time) or keeping the last match
	 * (others) yields the same code.
	 */
	public final void submitFilter() {
		int timeSize = timeItems.size();
		String timeFilter = "-1";
		for (int i = 0; i < timeSize; i++) {
			FlagBean bean = timeItems.get(i);
			if (bean.isHidden()) {
				timeFilter = bean.getLabel();
				break;
			}
		}
		int typeSize = typeItems.size();
		String typeFilter = "-1";
		for (int i = 0; i < typeSize; i++) {
			FlagBean bean = typeItems.get(i);
			if (bean.isHidden()) {
				typeFilter = bean.getLabel();
			}
		}
		int priceSize = priceItems.size();
		String priceFilter = "-1";
		for (int i = 0; i < priceSize; i++) {
			FlagBean bean = priceItems.get(i);
			if (bean.isHidden()) {
				priceFilter = bean.getLabel();
			}
		}
		int statusSize = statusItems.size();
		String statusFilter = "-1";
		for (int i = 0; i < statusSize; i++) {
			FlagBean bean = statusItems.get(i);
			if (bean.isHidden()) {
				statusFilter = bean.getLabel();
			}
		}
		int serviceSize = serviceItems.size();
		String serviceFilter = "-1";
		for (int i = 0; i < serviceSize; i++) {
			FlagBean bean = serviceItems.get(i);
			if (bean.isHidden()) {
				serviceFilter = bean.getLabel();
			}
		}

		// Throws if onAttach could not cast the host to FilterListener, because listener then
		// stays null.
		listener.onFilterChanged(timeFilter, typeFilter, priceFilter, statusFilter, serviceFilter);

	}

	/**
	 * Preselects one service by value code; a blank code leaves the current selection untouched.
	 * For example, "6" selects the inserted extra item at position 0.
	 */
	public void selectService(String service){
		if(AppUtils.isNotBlank(service)&&serviceItems!=null){
			for (int i =0;i<serviceItems.size();i++){
				FlagBean bean = serviceItems.get(i);
				if(bean.getLabel().equals(service)){
					bean.setHidden(true);
				}else{
					bean.setHidden(false);
				}
			}
			serviceAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 根据商家类型配置筛选项展示样式
	 */
	public void applyServiceVisibility(String serviceType) {
		// Reset first so the earlier "99" case does not leave this line hidden after a different
		// type is applied; a blank type returns with layout visibility unchanged.
		linePriceView.setVisibility(View.VISIBLE);
		if (!AppUtils.isNotBlank(serviceType)) {
			return;
		}
		// Type "18" shows only the price and status sections.
		if (serviceType.equals("18")) {
			timeLayout.setVisibility(View.GONE);
			typeLayout.setVisibility(View.GONE);

			priceLayout.setVisibility(View.VISIBLE);
			statusLayout.setVisibility(View.VISIBLE);
			serviceLayout.setVisibility(View.GONE);
		} else if (serviceType.equals("99")) {
			timeLayout.setVisibility(View.GONE);
			typeLayout.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
			linePriceView.setVisibility(View.GONE);
			statusLayout.setVisibility(View.GONE);
			serviceLayout.setVisibility(View.GONE);
						
		} else {
			timeLayout.setVisibility(View.VISIBLE);
			typeLayout.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.VISIBLE);
			statusLayout.setVisibility(View.VISIBLE);
			serviceLayout.setVisibility(View.VISIBLE);
						
			if (serviceItems != null) {
				for (int j = 0; j < serviceItems.size(); j++) {
					FlagBean bean = serviceItems.get(j);
					String value = bean.getLabel();
					// Service codes "3" and "5" get their wording from the type: the first pair of
					// texts applies when the type equals mainCategoryCodes[0] or [1], the second
					// pair otherwise.
					if (value.equals("3")) {
						if (serviceType.equals(FilterOptions2.mainCategoryCodes[0])
								|| serviceType.equals(FilterOptions2.mainCategoryCodes[1])) {
							bean.setAlias("电话订餐");
						} else {
							bean.setAlias("电话客服");
						}
					} else if (value.equals("5")) {
						if (serviceType.equals(FilterOptions2.mainCategoryCodes[0])
								|| serviceType.equals(FilterOptions2.mainCategoryCodes[1])) {
							bean.setAlias("微信订餐");
						} else {
							bean.setAlias("微信客服");
						}
					}

				}
				serviceAdapter.notifyDataSetChanged();
			}
		}
		
	}	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement FilterListener is only logged, leaving listener as it
		// was.
		try {
			listener = (FilterListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity and views are captured here, so every public method that touches views or
		// adapters depends on this having run.
		activity=getActivity();
		helper = new PrefsStore(activity);

		View view = inflater.inflate(R.layout.fragment_shop_shaixuan_new, container, false);

		rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each host class exposes its own hide method, so the host is checked against each
				// known type; any other host ignores the tap.
				if(activity instanceof ShopList) {
					((ShopList)activity).hideAllFragments();
				}
				else if(activity instanceof ShopMeishiHome) {
					((ShopMeishiHome)activity).hideAllFragments();
				}
				else if(activity instanceof ShopSpecialList) {
					((ShopSpecialList)activity).hideAllFragments();
				}
				else if(activity instanceof ShopYuleHome) {
					((ShopYuleHome)activity).hideAllFragments();
				}
				else if(activity instanceof ShopShoppingHome) {
					((ShopShoppingHome)activity).hideAllTabs();
				}
			}
		});
		timeGrid = (MyGridView) view.findViewById(R.id.gridview_time);
		// A transparent selector removes the grid's default press highlight.
		timeGrid.setSelector(new ColorDrawable(0));
		typeGrid = (MyGridView) view.findViewById(R.id.gridview_type);
		typeGrid.setSelector(new ColorDrawable(0));
		priceGrid = (MyGridView) view.findViewById(R.id.gridview_price);
		priceGrid.setSelector(new ColorDrawable(0));
		statusGrid = (MyGridView) view.findViewById(R.id.gridview_status);
		statusGrid.setSelector(new ColorDrawable(0));
		serviceGrid = (MyGridView) view.findViewById(R.id.gridview_service);
		serviceGrid.setSelector(new ColorDrawable(0));

		timeLayout =  (LinearLayout) view.findViewById(R.id.ll_time);
		typeLayout =  (LinearLayout) view.findViewById(R.id.ll_type);
		priceLayout =  (LinearLayout) view.findViewById(R.id.ll_price);
		linePriceView = (TextView) view.findViewById(R.id.tv_line_price);
		statusLayout =  (LinearLayout) view.findViewById(R.id.ll_status);
		serviceLayout =  (LinearLayout) view.findViewById(R.id.ll_service);

		// Cleared so that rebuilding the view does not add the options a second time.
		timeItems.clear();
		typeItems.clear();
		priceItems.clear();
		statusItems.clear();
		serviceItems.clear();
		int tempNum = timeLabels.length;
		for (int i = 0; i < tempNum; i++) {
			FlagBean bean = new FlagBean();
			bean.setAlias(timeLabels[i]);
			bean.setLabel(timeValues[i]);
			timeItems.add(bean);
		}
		timeAdapter = new FilterGridAdapter(activity, timeItems);
		timeGrid.setAdapter(timeAdapter);
		timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FlagBean bean = timeItems.get(position);
				// Inactive items, such as time item 3 while type "3" is chosen, ignore taps. An
				// active tap either clears the item's own selection or selects it and clears the
				// rest, so at most one item stays selected.
				if (bean.isActive()) {
					if (bean.isHidden()) {
						bean.setHidden(false);
					} else {
						bean.setHidden(true);
						int size = timeItems.size();
						for (int i = 0; i < size; i++) {
							if (i != position) {
								timeItems.get(i).setHidden(false);
							}
						}
					}

					timeAdapter.notifyDataSetChanged();
				}
			}

		});

		tempNum = typeLabels.length;
		for (int i = 0; i < tempNum; i++) {
			FlagBean bean = new FlagBean();
			bean.setAlias(typeLabels[i]);
			bean.setLabel(typeValues[i]);
			typeItems.add(bean);
		}
		typeAdapter = new FilterGridAdapter(activity, typeItems);
		typeGrid.setAdapter(typeAdapter);
		typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FlagBean bean = typeItems.get(position);
				if (bean.isActive()) {
					// Read before toggling, so true means this tap is deselecting the item.
					boolean isSelected = bean.isHidden();
					if (isSelected) {
						bean.setHidden(false);
					} else {
						bean.setHidden(true);
						int size = typeItems.size();
						for (int i = 0; i < size; i++) {
							if (i != position) {
								typeItems.get(i).setHidden(false);
							}
						}
					}

					// Position 3 holds type code "3": selecting it disables time item 3 and clears
					// its selection, while deselecting it or tapping any other active type
					// re-enables it. The time adapter is refreshed so the change shows.
					FlagBean bean2 = timeItems.get(3);
					if(position==3){
						if(isSelected){
							bean2.setActive(true);
						}else{
							bean2.setActive(false);
							bean2.setHidden(false);
						}
					}else{
						bean2.setActive(true);
					}
					timeAdapter.notifyDataSetChanged();

					typeAdapter.notifyDataSetChanged();
				}
			}

		});

		allOptionAdded = true;
		// allServiceItem is a single field object, reused each time the view is rebuilt; the clear
		// above keeps it from appearing twice.
		allServiceItem.setAlias(allServiceLabel);
		allServiceItem.setLabel(allServiceValue);
		tempNum = serviceLabels.length;
		for (int i = 0; i < tempNum; i++) {
			FlagBean bean = new FlagBean();
			bean.setAlias(serviceLabels[i]);
			bean.setLabel(serviceValues[i]);
			serviceItems.add(bean);
		}
		if (allOptionAdded) {
			// Inserted at index 0, so grid position 0 is code "6" and position 1 is the first
			// entry of serviceLabels.
			serviceItems.add(0, allServiceItem);
		}
		serviceAdapter = new FilterGridAdapter(activity, serviceItems);
		serviceGrid.setAdapter(serviceAdapter);
		serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FlagBean bean = serviceItems.get(position);
				if (bean.isActive()) {
					if (bean.isHidden()) {
						bean.setHidden(false);
					} else {
						bean.setHidden(true);
						int size = serviceItems.size();
						for (int i = 0; i < size; i++) {
							if (i != position) {
								serviceItems.get(i).setHidden(false);
							}
						}
					}

					serviceAdapter.notifyDataSetChanged();
				}
			}

		});

		tempNum = priceLabels.length;
		for (int i = 0; i < tempNum; i++) {
			FlagBean bean = new FlagBean();
			bean.setAlias(priceLabels[i]);
			bean.setLabel(priceValues[i]);
			priceItems.add(bean);
		}
		priceAdapter = new FilterGridAdapter(activity, priceItems);
		priceGrid.setAdapter(priceAdapter);
		priceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FlagBean bean = priceItems.get(position);
				if (bean.isActive()) {
					if (bean.isHidden()) {
						bean.setHidden(false);
					} else {
						bean.setHidden(true);
						int size = priceItems.size();
						for (int i = 0; i < size; i++) {
							if (i != position) {
								priceItems.get(i).setHidden(false);
							}
						}
					}

					priceAdapter.notifyDataSetChanged();
				}
			}

		});

		tempNum = statusLabels.length;
		for (int i = 0; i < tempNum; i++) {
			FlagBean bean = new FlagBean();
			bean.setAlias(statusLabels[i]);
			bean.setLabel(statusValues[i]);
			statusItems.add(bean);
		}
		statusAdapter = new FilterGridAdapter(activity, statusItems);
		statusGrid.setAdapter(statusAdapter);
		statusGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FlagBean bean = statusItems.get(position);
				if (bean.isActive()) {
					if (bean.isHidden()) {
						bean.setHidden(false);
					} else {
						bean.setHidden(true);
						int size = statusItems.size();
						for (int i = 0; i < size; i++) {
							if (i != position) {
								statusItems.get(i).setHidden(false);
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
				resetAll();
			}
		});
		confirmButton = (TextView) view.findViewById(R.id.tv_queding);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitFilter();
			}
		});

		// An optional "list_service" argument preselects a service code once all grids and
		// adapters exist.
		Bundle extras = getArguments();
		if (extras != null) {
			selectService(extras.getString("list_service"));
		}

		return view;
	}


	/**
	 * Implemented by the host activity; it receives value codes, or "-1" for each grid left
	 * unselected.
	 */
	public static interface FilterListener {

		public abstract void onFilterChanged( String time, String type, String price, String status, String service);

	}

}

/*
 * Builds a shop filter panel with four single-choice groups, each an ArrayList of FlagBean shown
 * in its own grid through a ShopFilterAdapter2, and reports the chosen ids to a FilterListener.
 * onAttach takes the listener from the host activity. onCreateView then fills the four lists from
 * the paired static text and id arrays and wires the grids and buttons, so resetFilters,
 * selectItems and submitFilter all depend on that view existing. Every handler edits the FlagBean
 * flags in place and then calls notifyDataSetChanged on the affected adapters, so the lists are
 * the state the grids and the submit step share.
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selmevia.www.R;
import com.selmevia.www.ShangouList;
import com.selmevia.www.ShangouList_Meishi;
import com.selmevia.www.TuangouHome;
import com.selmevia.www.TuangouSearch;
import com.view.MyGridView;

import app.model.FlagBean;

import java.util.ArrayList;

import app.util.PrefsStore;

import app.adapter.ShopFilterAdapter2;

public class FragmentShopShaixuan_Shangou extends Fragment{	
	
	public Activity activity;
    public MyGridView gridTime,gridType,gridPrice,gridStatus;
    public ShopFilterAdapter2 adapterTime,adapterType,adapterPrice,adapterStatus;
    /**
     * Each list holds one FlagBean per option in display order, so a grid position is also the
     * index into its list; the lists start empty and are filled by onCreateView.
     */
    public ArrayList<FlagBean> listTime = new ArrayList<FlagBean>();
    public ArrayList<FlagBean> listType = new ArrayList<FlagBean>();
    public ArrayList<FlagBean> listPrice = new ArrayList<FlagBean>();
    public ArrayList<FlagBean> listStatus = new ArrayList<FlagBean>();
    public TextView tvReset,tvConfirm;
    public PrefsStore progressHelper;
    
    public LinearLayout llTime,llType,llPrice,llStatus,llService;
    public TextView tvLinePrice;
    public ScrollView scrollView;
    public LinearLayout llRoot;
    
    /**
     * Set in onAttach; it stays unset when the host is neither ShangouList_Meishi nor a
     * FilterListener, and submitFilter calls it without a check.
     */
    public FilterListener listener;
    
    /**
     * Text and id arrays are paired by index, and the build loops read the id array with the text
     * array's index, so each pair must keep the same length; the time pair needs at least four
     * entries because the type handler reads listTime index 3.
     */
    public static final String[] timeText = new String[]{"大于1年","小于1年","小于6个月","小于3个月",};
	public static final String[] timeIds = new String[]{"1","2","3","4"};		
	public static final String[] typeText = new String[]{"可堂食","可自提","可配送"};
	public static final String[] typeIds = new String[]{"1","2","3"};	
	public static final String[] priceText = new String[]{"$0 - $9","$10 - $19","$20 - $49",">=$50",};
	public static final String[] priceIds = new String[]{"1","2","3","4"};	
	public static final String[] statusText = new String[]{"营业中","24小时营业"};
	public static final String[] statusIds = new String[]{"1","2"};	
	

	/**
	 * Clears every selection and re-enables every entry in all four groups, which also undoes any
	 * disabling of the fourth time entry by the type handler, then refreshes all four grids.
	 */
	public final void resetFilters() {
		for (int i = 0; i < listTime.size(); i++) {
			FlagBean item = listTime.get(i);
			item.setSelected(false);
		    item.setEnabled(true);
		}
		
		for (int i = 0; i < listType.size(); i++) {
			FlagBean item = listType.get(i);
			item.setSelected(false);
		    item.setEnabled(true);
		}
		
		for (int i = 0; i < listPrice.size(); i++) {
			FlagBean item = listPrice.get(i);
			item.setSelected(false);
		    item.setEnabled(true);
		}			
		
		for (int i = 0; i < listStatus.size(); i++) {
			FlagBean item = listStatus.get(i);
			item.setSelected(false);
		    item.setEnabled(true);
		}
		
		adapterTime.notifyDataSetChanged();
		adapterType.notifyDataSetChanged();
		adapterPrice.notifyDataSetChanged();
		adapterStatus.notifyDataSetChanged();
	}	
	
	/**
	 * In each group, selects the entry whose id equals the argument and clears the others, so
	 * "-1", null or an unknown id leaves that group empty. Only time entries are re-enabled here;
	 * enabled flags in the other groups stay as they were.
	 */
	public void selectItems(String timeId,String typeId,String priceId,String statusId){
		
		// Returns the panel to its top so the first group is in view when the state is shown.
		scrollView.scrollTo(0,0);	
		
		for (int i = 0; i < listTime.size(); i++) {
			FlagBean item = listTime.get(i);
			if (item.getId().equals(timeId)) {
				item.setSelected(true);
			}else {
				item.setSelected(false);
			}
			item.setEnabled(true);
		}
				
		for (int i = 0; i < listType.size(); i++) {
			FlagBean item = listType.get(i);
			if (item.getId().equals(typeId)) {
				item.setSelected(true);
			}else {
				item.setSelected(false);
			}
		}
		
		for (int i = 0; i < listPrice.size(); i++) {
			FlagBean item = listPrice.get(i);
			if (item.getId().equals(priceId)) {
				item.setSelected(true);
			}else {
				item.setSelected(false);
			}
		}			
		
		for (int i = 0; i < listStatus.size(); i++) {
			FlagBean item = listStatus.get(i);
			if (item.getId().equals(statusId)) {
				item.setSelected(true);
			}else {
				item.setSelected(false);
			}
		}
				
		adapterTime.notifyDataSetChanged();
		adapterType.notifyDataSetChanged();
		adapterPrice.notifyDataSetChanged();
		adapterStatus.notifyDataSetChanged();		
	}
	
	/**
	 * Collects one id per group, with "-1" meaning nothing chosen, and hands the four to the
	 * listener. The time loop stops at the first selected entry while the others keep the last,
	 * but the click handlers leave at most one selected per group, so both yield that id. Example:
	 * with only "$10 - $19" chosen, the call is applyFilter("-1", "-1", "2", "-1").
	 */
	public final void submitFilter() {
		String timeId = "-1";
		for (int i = 0; i < listTime.size(); i++) {
			FlagBean item = listTime.get(i);
			if (item.isSelected()) {
				timeId = item.getId();
				break;
			}
		}
		
		String typeId = "-1";
		for (int i = 0; i < listType.size(); i++) {
			FlagBean item = listType.get(i);
			if (item.isSelected()) {
				typeId = item.getId();
			}
		}
		
		String priceId = "-1";
		for (int i = 0; i < listPrice.size(); i++) {
			FlagBean item = listPrice.get(i);
			if (item.isSelected()) {
				priceId = item.getId();
			}
		}			
		
		String statusId = "-1";
		for (int i = 0; i < listStatus.size(); i++) {
			FlagBean item = listStatus.get(i);
			if (item.isSelected()) {
				statusId = item.getId();
			}
		}
		
		listener.applyFilter(timeId,typeId,priceId,statusId);
	}
	
	/**
	 * A ShangouList_Meishi host supplies the listener through its listView field instead of being
	 * one itself; any other host is cast directly, and a failed cast is only printed, leaving
	 * listener unset.
	 */
	@Override
	public void onAttach(Activity hostActivity) {
		super.onAttach(hostActivity);
		
		try {
			if(hostActivity instanceof ShangouList_Meishi)
			{
				listener = ((ShangouList_Meishi)hostActivity).listView;
			}
			else{
				listener = (FilterListener) hostActivity;
			}

		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		progressHelper=new PrefsStore(activity);
		View view = inflater.inflate(R.layout.fragment_shop_shaixuan_shangou,container,false);
		scrollView=(ScrollView)view.findViewById(R.id.scrollview);
		llRoot=(LinearLayout)view.findViewById(R.id.ll_root);
		// A tap on the root layout asks the host to close its panels; each known host type is
		// checked in turn, and any other host does nothing.
		llRoot.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity instanceof TuangouHome)
				{
					((TuangouHome)activity).hideAllPanels();
				}
				else if (getActivity() instanceof ShangouList) {
					((ShangouList)getActivity()).hideAllPanels();
				}
				else if (getActivity() instanceof ShangouList_Meishi) {
					((ShangouList_Meishi)getActivity()).listView.hideAllFilters();
				}
				else if (getActivity() instanceof TuangouSearch) {
					((TuangouSearch)getActivity()).hideAllPanels();		
				}
			}
		});
		
		gridTime = (MyGridView)view.findViewById(R.id.gridview_time);
		// A transparent selector stops the grid from drawing its own press or selection highlight
		// over the items.
		gridTime.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridType = (MyGridView)view.findViewById(R.id.gridview_type);
		gridType.setSelector(new ColorDrawable(Color.TRANSPARENT));	
		gridPrice = (MyGridView)view.findViewById(R.id.gridview_price);
		gridPrice.setSelector(new ColorDrawable(Color.TRANSPARENT));	
		gridStatus = (MyGridView)view.findViewById(R.id.gridview_status);
		gridStatus.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		llTime=(LinearLayout)view.findViewById(R.id.ll_time);
		llType=(LinearLayout)view.findViewById(R.id.ll_type);
		llPrice=(LinearLayout)view.findViewById(R.id.ll_price);
		tvLinePrice=(TextView)view.findViewById(R.id.tv_line_price);
		llStatus=(LinearLayout)view.findViewById(R.id.ll_status);
		llService=(LinearLayout)view.findViewById(R.id.ll_service);
		
		for (int i = 0; i < timeText.length; i++) {
			FlagBean item = new FlagBean();
			item.setName(timeText[i]);
			item.setId(timeIds[i]);
			listTime.add(item);
		}
		adapterTime = new ShopFilterAdapter2(activity, listTime);			
		gridTime.setAdapter(adapterTime);
		// Tapping an enabled entry toggles it: a selected entry becomes unselected, otherwise it
		// becomes the only selected entry in its group; disabled entries ignore taps. The price
		// and status grids use the same rule.
		gridTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				FlagBean item = listTime.get(position);
				if(item.isEnabled())
				{
					boolean flag = item.isSelected();
					if (flag) {
						item.setSelected(false);
					}
					else{
						item.setSelected(true);
						int size = listTime.size();
						for (int i = 0; i < size; i++) {
							if (i != position) {
								listTime.get(i).setSelected(false);
							}
						}
					}

					adapterTime.notifyDataSetChanged();
				}
			}
		});
		for (int i = 0; i < typeText.length; i++) {
			FlagBean item = new FlagBean();
			item.setName(typeText[i]);
			item.setId(typeIds[i]);
			listType.add(item);
		}
		adapterType = new ShopFilterAdapter2(activity, listType);			
		gridType.setAdapter(adapterType);
		// Same toggle rule as the time grid, but it also changes the fourth time entry, which is
		// why adapterTime is refreshed here as well.
		gridType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				FlagBean item = listType.get(position);
				if(item.isEnabled())
				{
					boolean flag = item.isSelected();
					if (flag) {
						item.setSelected(false);
					}
					else{
						item.setSelected(true);
						int size = listType.size();
						for (int i = 0; i < size; i++) {
							if (i != position) {
								listType.get(i).setSelected(false);
							}
						}
					}

					// selecting the type at index 3 disables the fourth time option
					FlagBean timeflag = listTime.get(3);
					
					// When this branch applies, turning the entry on (flag false) disables the
					// fourth time entry and clears its selection, and turning it off re-enables
					// it; any other position re-enables that time entry and keeps its selection as
					// it was.
					if(position==3)
					{
						if (flag) {
							
							timeflag.setEnabled(true);	
							
						}else{
							
							timeflag.setEnabled(false);
							timeflag.setSelected(false);			
						}
					}
					else{
						timeflag.setEnabled(true);		
					}
					adapterTime.notifyDataSetChanged();
					
					adapterType.notifyDataSetChanged();
				}
			}
		});
		
		for (int i = 0; i < priceText.length; i++) {
			FlagBean item = new FlagBean();
			item.setName(priceText[i]);
			item.setId(priceIds[i]);
			listPrice.add(item);
		}
		adapterPrice = new ShopFilterAdapter2(activity, listPrice);			
		gridPrice.setAdapter(adapterPrice);
		gridPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				FlagBean item = listPrice.get(position);
				if(item.isEnabled())
				{
					boolean flag = item.isSelected();
					if (flag) {
						item.setSelected(false);
					}
					else{
						item.setSelected(true);
						int size = listPrice.size();
						for (int i = 0; i < size; i++) {
							if (i != position) {
								listPrice.get(i).setSelected(false);
							}
						}
					}
					adapterPrice.notifyDataSetChanged();
				}
			}
		});	
		
		for (int i = 0; i < statusText.length; i++) {
			FlagBean item = new FlagBean();
			item.setName(statusText[i]);
			item.setId(statusIds[i]);
			listStatus.add(item);
		}
		adapterStatus = new ShopFilterAdapter2(activity, listStatus);			
		gridStatus.setAdapter(adapterStatus);
		gridStatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				FlagBean item = listStatus.get(position);
				if(item.isEnabled())
				{
					boolean flag = item.isSelected();
					if (flag) {
						item.setSelected(false);
					}
					else{
						item.setSelected(true);
						int size = listStatus.size();
						for (int i = 0; i < size; i++) {
							if (i != position) {
								listStatus.get(i).setSelected(false);
							}
						}
					}
					adapterStatus.notifyDataSetChanged();
				}
			}
		});
		
		// Reset only changes the panel state and does not call the listener, so nothing is
		// reported until confirm is pressed.
		tvReset = (TextView)view.findViewById(R.id.tv_chongzhi);
		tvReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetFilters();
			}
		});		
		
		// Confirm reads whatever is selected at that moment, so an untouched panel reports "-1"
		// for all four groups.
		tvConfirm = (TextView)view.findViewById(R.id.tv_queding);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFilter();
			}
		});	



		return view;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super .onCreate(savedInstanceState);
	}

	/**
	 * Receives the four ids from submitFilter: each is an id from the matching static id array, or
	 * "-1" when that group has nothing selected.
	 */
	public interface FilterListener {
		void applyFilter(String timeId,String typeId,String priceId,String statusId);
	}
}

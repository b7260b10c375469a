/*
 * Shows a list of subcategories for a parent category chosen by the intent extras type and pid.
 * onCreate resolves the labels, values and title from static tables in YellowPageData or
 * FilterOptions2, then initViews shows the labels through StringArrayAdapter with subStr. Only for
 * the shop type does tapping a row report the chosen code and name to the open ShopList and close
 * the screen. If no table matches, labels and values stay null and the title stays "".
 */
package com.selmevia.www;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import app.util.PrefsStore;

import app.adapter.StringArrayAdapter;

import app.config2.YellowPageData;
import app.config2.FilterOptions2;

public class PersonAYellowClass extends BaseActivity implements View.OnClickListener{

	public RelativeLayout backLayout,rightLayout;
	public TextView titleView;
	public ListView listView;
	public PrefsStore helper;
	public String type = "",pid = "";// yellowpage,person,shop
	public String title = "",subStr = "";
	public String[] labels,values;
	public static final String TYPE_YELLOWPAGE = "yellowpage";
	public static final String TYPE_PERSON = "person";
	public static final String TYPE_SHOP = "shop";
	public boolean ready = false;
	public boolean destroyed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			return;
		}
		setContentView(R.layout.act_choose_post_sub_type);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper barConfig = new ActivityHelper();
		barConfig.attach(this);
		initImmersionBar(barConfig);
		MyApplication.getInstance().addActivity(this);
		destroyed = false;
		ready = false;
		
		helper = new PrefsStore(this);
		// type must be present, since the equals calls below run on it directly.
		type = getIntent().getStringExtra("type");// yellowpage，person.shop
		pid = getIntent().getStringExtra("pid");
		subStr = getIntent().getStringExtra("subStr");
		
		if(type.equals(TYPE_PERSON)){
			// For the person type, pid must be numeric. The values 1, 4, 60 and 100 select fixed
			// tables, and each one's title comes from a different index of mainCategoryNames. For
			// example, 4 uses index 0 and 1 uses index 1.
			int iPid = Integer.valueOf(pid);
			switch (iPid) {
			case 1:
				labels = YellowPageData.houseCategoryNames;
				values = YellowPageData.houseCategoryIds;
				title = YellowPageData.mainCategoryNames[1];
				break;
				
			case 4:
				labels = YellowPageData.goodsCategoryNames;
				values = YellowPageData.goodsCategoryIds;
				title = YellowPageData.mainCategoryNames[0];
				break;

			case 100:
				labels = YellowPageData.miscCategoryNames;
				values = YellowPageData.miscCategoryIds;
				title = YellowPageData.mainCategoryNames[3];
				break;
				
			case 60:
				labels = YellowPageData.jobCategoryNames;
				values = YellowPageData.jobCategoryIds;
				title = YellowPageData.mainCategoryNames[2];
				break;
			
			default:
				break;
			}
			
		}else if(type.equals(TYPE_YELLOWPAGE)){
			int len = YellowPageData.serviceIds.length;
			// Index 0 is skipped and the first id equal to pid wins. The same index then selects
			// the matching label group, id group and title.
			for(int i = 1;i < len;i++){
				if(YellowPageData.serviceIds[i].equals(pid)){
					labels = YellowPageData.subcategoryNameGroups[i];
					values = YellowPageData.subcategoryIdGroups[i];
					title = YellowPageData.serviceCategoryNames[i];
					break;
				}
			}
		}else if(type.equals(TYPE_SHOP)){
			int len = FilterOptions2.mainCategoryCodes.length;
			// Same lookup as the yellow page branch, but against the shop category tables.
			for(int i = 1;i < len;i++){
				if(FilterOptions2.mainCategoryCodes[i].equals(pid)){
					labels = FilterOptions2.nameGroups[i];
					values = FilterOptions2.codeGroups[i];
					title = FilterOptions2.mainCategories[i];
					break;
				}
			}
		}
		initViews();
	}

	@Override
	public void onDestroy() {
		// Set before the base teardown runs.
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(PersonAYellowClass.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	public final void initViews(){
		backLayout = (RelativeLayout)findViewById(R.id.btn_left);
		backLayout.setOnClickListener(this);
		
		rightLayout = (RelativeLayout)findViewById(R.id.btn_right);
		rightLayout.setVisibility(View.INVISIBLE);
		
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText(title);
		listView = (ListView)findViewById(R.id.listview);
		listView.setSelector(new ColorDrawable(0));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(type.equals(TYPE_SHOP)){
					// the lists skip their first entry
					String _pid = values[position + 1];
					String _title = labels[position +1];
					ShopList shopList = ShopList.instance;
					// ShopList.instance is null when no shop list is open. In that case the choice
					// is dropped and the screen still closes.
					if(shopList != null){
						shopList.onParamsChanged(_pid,_title,position);
					}
					finish();
				}
			}
		});
		
		StringArrayAdapter adapter = new StringArrayAdapter(this, labels, subStr);
		listView.setAdapter(adapter);
	}

	/**
	 * Returns the first index whose element equals key, or -1 if none does. A null element throws
	 * NullPointerException.
	 */
	public int indexOfString(String[] arr,String key){
		int len = arr.length;
		for(int i = 0;i < len;i++){
			if(arr[i].equals(key)){
				return i;
			}
		}
		return -1;
	}
}

/*
 * Shows the schools near one house, fetched once from the server when the screen opens. onCreate
 * posts a request for the house id from the intent, and SchoolRequestCallback splits the reply
 * into four lists: all, primary, middle and university, each sorted. showSchoolTabs then shows one
 * labeled tab per non-empty list, and updateList binds the chosen list to the ListView and
 * highlights the matching tab. Every failure path dismisses the progress dialog, shows a toast and
 * finishes the screen; the destroyed flag keeps late replies from touching a torn-down activity.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.adapter.SchoolAdapter;
import app.model.SchoolInfo;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import org.json.JSONArray;
import org.json.JSONObject;

import callback.ResultCallback;

public class HouseDetailSchool extends BaseActivity implements View.OnClickListener{
	public RelativeLayout backButtonLayout;
	public RelativeLayout searchLayout;
	public MyApplication app20;
	public ListView schoolListView;
	
	public static final String FILTER_ALL = "全部";
	public static final String FILTER_PRIMARY = "小学";
	public static final String FILTER_MIDDLE = "中学";
	public static final String FILTER_UNIVERSITY = "大学";

	/**
	 * Every parsed school goes into allSchools and into exactly one of the three category lists,
	 * so the category sizes add up to allSchools.size().
	 */
	public List<SchoolInfo> allSchools = new ArrayList<SchoolInfo>();
	public List<SchoolInfo> primarySchools = new ArrayList<SchoolInfo>();
	public List<SchoolInfo> middleSchools = new ArrayList<SchoolInfo>();
	public List<SchoolInfo> universitySchools = new ArrayList<SchoolInfo>();

	public String houseId = "";
	public boolean destroyed = false;
	public PrefsStore loadingDialog2;
	/**
	 * Tabs are filled in order with only the non-empty categories, so a tab's position does not
	 * fix its category: with no primary schools, tv_2 shows the middle-school count.
	 */
	public TextView[] tabViews = new TextView[4];
	public LinearLayout schoolTypeLayout;
	/**
	 * Holds one of the four FILTER values; tab clicks set it from the first two characters of the
	 * tab text, which works because every FILTER value is two characters long.
	 */
	public String selectedType = FILTER_ALL;//默认全部
	
	/**
	 * All four callbacks check destroyed first, because the reply can arrive after onDestroy has
	 * run.
	 */
	public class SchoolRequestCallback implements ResultCallback {

		@Override
		public void handleErrorStr(String errorStr) {
			if(destroyed) return;
			dismissProgressDialog();
			showToast(errorStr);
			finish();
		}

		@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
		@Override
		public void handleOkResult(JSONObject result) {
			if(destroyed) return;
			
			try {
				//清空数据
				allSchools.clear();
				primarySchools.clear();
				middleSchools.clear();
				universitySchools.clear();
				
				// A missing "res" key throws a JSONException here, which the catch below turns
				// into a toast and finish.
				if(AppUtils.isNotBlank(result.getString("res"))){
					JSONArray jsonArray = result.getJSONArray("res");
					if(jsonArray != null && jsonArray.length() > 0){
					int size = jsonArray.length();
					for(int i = 0; i < size; ++i){
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						String schoolName = jsonObj.getString("schoolname");
						String address = jsonObj.getString("address");
						// Any missing field makes getString throw, so one incomplete entry aborts
						// the whole list rather than skipping that school.
						String schoolAttr = jsonObj.getString("independent");
						String citySchool = jsonObj.getString("city");
						String schoolType = jsonObj.getString("schooltype");
						String schoolTypeId = jsonObj.getString("schooltypeid");
						String publicSchool = jsonObj.getString("public");
						String distance =  jsonObj.getString("distance");
							
						SchoolInfo schoolInfo = new SchoolInfo();
						schoolInfo.setSchoolName(schoolName);
						schoolInfo.setAddress(address);
						schoolInfo.setIndependent(schoolAttr);
						schoolInfo.setCity(citySchool);
						schoolInfo.setSchoolType(schoolType);
						schoolInfo.setSchoolTypeId(schoolTypeId);
						schoolInfo.setPublicSchool(publicSchool);
						// A blank distance becomes 0; a non-numeric one makes parseFloat throw,
						// which ends in the catch below.
						if(AppUtils.isBlank(distance)) distance = "0";
						schoolInfo.setDistance(Float.parseFloat(distance));
						
						allSchools.add(schoolInfo);
						// Ids "1" and "2" pick primary and middle; every other id, including
						// unexpected ones, lands in the university list.
						if(schoolTypeId.equals("1")){
							primarySchools.add(schoolInfo);
						}else if(schoolTypeId.equals("2")){
							middleSchools.add(schoolInfo);
						}else{
							universitySchools.add(schoolInfo);
						}
					}
					}
				}
				
				//对数据进行排序
				if(AppUtils.isListNotEmpty(allSchools)){
					SchoolInfo[] list1s = new SchoolInfo[allSchools.size()];
					allSchools.toArray(list1s);
					Arrays.sort(list1s);
					allSchools.clear();
					for(int i = 0; i < list1s.length; ++i){
						allSchools.add(list1s[i]);
					}
				}
				
				if(AppUtils.isListNotEmpty(primarySchools)){
					SchoolInfo[] list2s = new SchoolInfo[primarySchools.size()];
					primarySchools.toArray(list2s);
					Arrays.sort(list2s);
					primarySchools.clear();
					for(int i = 0; i < list2s.length; ++i){
						primarySchools.add(list2s[i]);
					}	
				}
				
				if(AppUtils.isListNotEmpty(middleSchools)){
					SchoolInfo[] list3s = new SchoolInfo[middleSchools.size()];
					middleSchools.toArray(list3s);
					Arrays.sort(list3s);
					middleSchools.clear();
					for(int i = 0; i < list3s.length; ++i){
						middleSchools.add(list3s[i]);
					}	
				}
				
				if(AppUtils.isListNotEmpty(universitySchools)){
					SchoolInfo[] list4s = new SchoolInfo[universitySchools.size()];
					universitySchools.toArray(list4s);
					Arrays.sort(list4s);
					universitySchools.clear();
					for(int i = 0; i < list4s.length; ++i){
						universitySchools.add(list4s[i]);
					}	
				}
				
				dismissProgressDialog();
				// Tabs are built only after all four lists are complete, since their labels show
				// each list's size.
				showSchoolTabs();
			}catch (Exception e) {
				if(destroyed) return;
				dismissProgressDialog();
				showToast(e.toString());
				finish();
			}
		}

		@Override
		public void handleTimeOut() {
			if(destroyed) return;
			dismissProgressDialog();
			showToast("请求超时，请稍后再试");
			finish();
		}

		@Override
		public void handleUnknowResult(String result) {
			if(destroyed) return;
			dismissProgressDialog();
			showToast(result);
			finish();
		}
	}

	@Override
	public void finish() {
		// Drops this screen from the application's activity registry before closing, and plays the
		// reverse of the slide-in animation used in onCreate.
		MyApplication.getInstance().removeActivity(HouseDetailSchool.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			this.finish();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the activity is being recreated, it returns before the layout is set or the request
		// is sent.
		if (savedInstanceState != null) {
			return;
		}
		
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		
		setContentView(R.layout.act_house_detail_school);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		initStatusBar(true, "#ffffff");

		app20 = MyApplication.getInstance();
		app20.addActivity(this);
		
		// houseId goes straight into the request's "id" parameter below.
		houseId = getIntent().getStringExtra("houseid");

		initViews();
		
		loadingDialog2 = new PrefsStore(this);
		
		tabViews[0] = (TextView) findViewById(R.id.tv_1);
		tabViews[1] = (TextView) findViewById(R.id.tv_2);
		tabViews[2] = (TextView) findViewById(R.id.tv_3);
		tabViews[3] = (TextView) findViewById(R.id.tv_4);
		
		// All tabs start invisible; showSchoolTabs reveals only those it fills.
		for(int i = 0; i< 4; i++){
			TextView tv = tabViews[i];
			tv.setVisibility(View.INVISIBLE);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String filterText = ((TextView)v).getText().toString();
					// A click on the already selected tab does nothing. On another tab, for
					// example one reading the primary label plus "(3)", substring(0, 2) keeps just
					// the label, which updateList then matches against the FILTER constants.
					if(filterText.indexOf(selectedType) == -1){
						selectedType = filterText.substring(0, 2);
						updateList();
					}
				}
			});
		}
		
		// The footer is added as not selectable, so tapping it gives no item click.
		schoolListView.addFooterView(View.inflate(this, R.layout.house_include_mianze_shengming_school, null),null,false);
		
		//请求房源附近学校
		showProgressDialog();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", houseId);
		params.put("controlAction", "house/nbschool");
		// 15000 is passed as the timeout; when it expires, handleTimeOut shows its toast and
		// closes the screen.
		HttpHelper.postDefault(this, params, 15000, new SchoolRequestCallback());
	}
	
	public final void initViews() {
		backButtonLayout = (RelativeLayout) findViewById(R.id.btn_back);
		backButtonLayout.setOnClickListener(this);
		searchLayout = (RelativeLayout) findViewById(R.id.btn_search);
		searchLayout.setOnClickListener(this);
		searchLayout.setVisibility(View.VISIBLE);
		
		schoolListView = (ListView) findViewById(R.id.listview);
		schoolListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		schoolListView.setVisibility(View.GONE);
		schoolTypeLayout = (LinearLayout) findViewById(R.id.ll_school_type);
		schoolTypeLayout.setVisibility(View.VISIBLE);
	}
	
	public final void showSchoolTabs(){
		
		// With no schools at all the screen closes right away instead of showing an empty list.
		if(!AppUtils.isListNotEmpty(this.allSchools)) {
			finish();
			showToast("无附近学区");
			return;
		}
		
		// index advances only past tabs that were filled, so at most four tabs are used and they
		// stay packed from the left.
		int index = 0;
		this.tabViews[index].setVisibility(View.VISIBLE);
		this.tabViews[index++].setText(FILTER_ALL + "(" + this.allSchools.size() + ")");
		
		if(AppUtils.isListNotEmpty(this.primarySchools)){
			this.tabViews[index].setVisibility(View.VISIBLE);
			this.tabViews[index++].setText(FILTER_PRIMARY + "(" + this.primarySchools.size() + ")");
		}
		
		if(AppUtils.isListNotEmpty(this.middleSchools)){
			this.tabViews[index].setVisibility(View.VISIBLE);
			this.tabViews[index++].setText(FILTER_MIDDLE + "(" + this.middleSchools.size() + ")");
		}
		
		if(AppUtils.isListNotEmpty(this.universitySchools)){
			this.tabViews[index].setVisibility(View.VISIBLE);
			this.tabViews[index++].setText(FILTER_UNIVERSITY + "(" + this.universitySchools.size() + ")");
		}
		
		this.schoolListView.setVisibility(View.VISIBLE);
		this.schoolTypeLayout.setVisibility(View.VISIBLE);
		updateList();
	}
	
	/**
	 * Builds a fresh adapter on each call. If selectedType matched no FILTER value, the adapter
	 * would get no items.
	 */
	public final void updateList() {
		SchoolAdapter adapter = new SchoolAdapter(this);
		if (this.selectedType.equals(FILTER_ALL)) {
			adapter.setItems(this.allSchools);
		} else if (this.selectedType.equals(FILTER_PRIMARY)) {
			adapter.setItems(this.primarySchools);
		} else if (this.selectedType.equals(FILTER_MIDDLE)) {
			adapter.setItems(this.middleSchools);
		} else if (this.selectedType.equals(FILTER_UNIVERSITY)) {
			adapter.setItems(this.universitySchools);
		}
		this.schoolListView.setAdapter(adapter);
		
		for(int i = 0; i < this.tabViews.length; i++){
			if(this.tabViews[i].getVisibility() == View.VISIBLE){
				// A tab counts as selected when its text contains selectedType; the "(n)" count
				// suffix doesn't affect the match.
				if(this.tabViews[i].getText().toString().indexOf(this.selectedType) != -1)
				{
					this.tabViews[i].setTextColor(0xFF46C76B);
					this.tabViews[i].setBackgroundResource(R.drawable.bg_btn_school_choose_yes);
				}else{
					this.tabViews[i].setTextColor(0xFF5C5D61);
					this.tabViews[i].setBackgroundResource(R.drawable.bg_btn_school_choose_no);
				}
			}
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume call below so the analytics SDK can record the time spent on
		// this page.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy so any request reply that arrives later returns early.
		destroyed = true;
	}
}

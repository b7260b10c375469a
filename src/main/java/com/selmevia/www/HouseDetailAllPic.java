/*
 * Loads every picture of one house from the server and shows them as titled sections in a list,
 * then passes a flat list of their URLs to a full-screen viewer. onCreate reads the type and house
 * id extras, sets up the list with a fixed header and footer, and posts a single request.
 * ImageListCallback parses the reply, buckets items by their type and imgTag values, sorts each
 * bucket, and builds PicGroup sections in a fixed order while filling picList in the same order.
 * The destroyed flag, set in onDestroy, makes each callback return early once the activity is
 * gone, and each failure path shows a toast and closes the screen.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.adapter.HouseDetailPicAdapter;
import model.PicGroup;
import app.model.RankedItem2;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import callback.ResultCallback;
import listener.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseDetailAllPic extends BaseActivity implements View.OnClickListener{
	
	public MyApplication app;
	public PrefsStore helper;
	/**
	 * Sections given to the adapter; cleared and rebuilt when a reply arrives.
	 */
	public List<PicGroup> groups = new ArrayList<PicGroup>();
	/**
	 * Comes from the "type" extra or TYPE_ALL; only "huxing" changes behaviour, by selecting that
	 * section after loading.
	 */
	public String type="all";
	
	public static final String TYPE_ALL = "all";
	public static final String TYPE_HUXING = "huxing";
	
	public String houseId = "";
	/**
	 * Set in onDestroy so that late network callbacks skip all view and dialog work.
	 */
	public boolean destroyed=false;
	public RelativeLayout menuLayout,searchLayout;
	public ListView listView;
	
	
	/**
	 * After a reply this holds the list position passed to setSelection for the huxing section,
	 * not a page of results.
	 */
	public int page = 1;
	public HouseDetailPicAdapter  listAdapter;
	/**
	 * One {"pic": url} map per picture, in the order sections are shown; an item's viewCount is
	 * its index here after a single load.
	 */
	public ArrayList<HashMap<String,String>> picList = new ArrayList<HashMap<String,String>>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			return;
		}
		
		// When isLoggedIn is false, the screen shows that tip and closes before any layout is set.
		if(!isLoggedIn()){
			showNoNetworkTip();
			finish();
			return;
		}
		
		setContentView(R.layout.act_house_detail_all_pic);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		initStatusBar(true, "#ffffff");
		app = MyApplication.getInstance();
		app.addActivity(this);
		
		Intent intent = getIntent();
		// Missing extras fall back to TYPE_ALL and a fixed id, so the request below always carries
		// some id.
		this.type =intent.getStringExtra("type");
		
		if( this.type ==null){
			this.type = TYPE_ALL;
		}
		
		this.houseId = intent.getStringExtra("houseid");
		if( this.houseId ==null){
			this.houseId = "23";
		}
		
		// Must run after setContentView, and before the header and footer are added, because it
		// assigns listView.
		initViews();
		helper = new PrefsStore(this);
		
		
		View header = View.inflate(this, R.layout.house_all_pic_header, null);
		// The header is not selectable and takes list position 0, ahead of the first section.
		listView.addHeaderView(header, null, false);
		
		View footer = View.inflate(this, R.layout.house_include_mianze_shengming_pic, null);
		listView.addFooterView(footer,null,false);
		
		
		
		// Every callback path dismisses this dialog.
		showProgressDialog();
		// request the house's images
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("controlAction", "house/viewimg");
		reqParams.put("id", this.houseId);
		int timeout = 15000;
		HttpHelper.postDefault(this, reqParams, timeout, new ImageListCallback());
	}

	
	/**
	 * Receives the result of the one request made in onCreate; each handler returns at once if the
	 * activity has been destroyed.
	 */
	public class ImageListCallback implements ResultCallback{
		
		@Override
		@SuppressLint({"SimpleDateFormat", "SetJavaScriptEnabled"})
		public void handleOkResult(JSONObject result) {
			if(destroyed)return;
			try{
				
				// A missing "res" key throws JSONException and ends in the catch block, which
				// shows the error and closes the screen.
				String res = result.getString("res");
						
				ArrayList<RankedItem2> coverItems = new ArrayList<RankedItem2>();
				ArrayList<RankedItem2> huxingItems = new ArrayList<RankedItem2>();
				
				ArrayList<RankedItem2> banmianItems = new ArrayList<RankedItem2>();
				
				ArrayList<RankedItem2> caijianItems = new ArrayList<RankedItem2>();
				ArrayList<RankedItem2> wuyeItems = new ArrayList<RankedItem2>();
				ArrayList<RankedItem2> noTypeItems = new ArrayList<RankedItem2>();
				
				groups.clear();
				// The position counter restarts at 1 and is raised below once for each section
				// placed before the huxing section.
				page = 1;
				
				if(AppUtils.isNotBlank(res)){
					 
					 JSONArray picsArray = result.getJSONArray("res");
					 
					 if(picsArray!=null && picsArray.length()>0){
						 for(int i=0,len=picsArray.length();i<len;++i)
						 {
							JSONObject json = picsArray.getJSONObject(i);
							
							RankedItem2 item = new RankedItem2();
							
							// This local shadows the type field only inside the loop; the check
							// after loading reads the field.
							String type = json.getString("type");
							item.setSummary(type);
							
							String pic = json.getString("pic");
							// The subtitle keeps the URL as received, and the icon keeps it with
							// every "_500." removed.
							item.setSubtitle(pic);
							
							if(pic.indexOf("_500.")!=-1){
								pic = pic.replace("_500.", "");
							}
							
							item.setIcon(pic);
							
							String imgTag = json.getString("imgTag");
							String sort = json.getString("sort");
							// A blank sort value ranks as 0.
							item.setRank(AppUtils.isNotBlank(sort) ? Integer.parseInt( sort):0);
							 
							 // type "1" marks a floor plan, otherwise imgTag picks the section
							 if(type.equals("1")){
								 huxingItems.add(item);
							 }
							 else{
								 // A picture whose type is not "1" and whose imgTag is not "0" to
								 // "4" is left out of every section.
								 if(imgTag.equals("0")){
									 noTypeItems.add(item);
								 }
								 else if(imgTag.equals("1")){
									 coverItems.add(item);
								 }
								 else if(imgTag.equals("2")){
									 banmianItems.add(item);
								 }
								 else if(imgTag.equals("3")){
									 caijianItems.add(item);
								 }
								 else if(imgTag.equals("4")){
									 wuyeItems.add(item);
								 }
								 
							 }
							
							
						 }
						 
						 groups.clear();
						 
						 // Running index across all sections in display order, matching each
						 // picture's position in picList.
						 int viewCount = 0;
						 
						 if(AppUtils.isListNotEmpty(coverItems)){
							 int sz = coverItems.size();
							 RankedItem2[] items = new RankedItem2[sz];
							 coverItems.toArray(items);
							 // Uses RankedItem2's natural ordering, so the order within a section
							 // follows the compareTo defined there.
							 Arrays.sort(items);
							 
							 PicGroup group  =  new PicGroup();
							 group.setTitle("\u793e\u533a\u56fe\u7247");
							 group.setItems(items); 
							 groups.add(group);
							 
							 for(int i=0;i<sz;++i )
							 {
								 RankedItem2 item = items[i];
								 
								 HashMap<String,String> picInfo = new HashMap<String, String>();
								 picInfo.put("pic", item.getIcon());
								 
								 
								 item.setViewCount(viewCount++);
								 picList.add(picInfo);
								 
								 
							 }
							 
							 // Example: if cover and banmian pictures both exist, page goes 1, 2,
							 // 3, and 3 is passed to setSelection.
							 page++;
						 }
						 
						 if(AppUtils.isListNotEmpty(banmianItems)){
							 int sz = banmianItems.size();
							 RankedItem2[] items = new RankedItem2[sz];
							 banmianItems.toArray(items);
							 Arrays.sort(items);
							 
							 PicGroup group  =  new PicGroup();
							 group.setTitle("\u5185\u90e8\u56fe\u7247");
							 group.setItems(items); 
							 
							 for(int i=0;i<sz;++i )
							 {
								 RankedItem2 item = items[i];
								 
								 HashMap<String,String> picInfo = new HashMap<String, String>();
								 picInfo.put("pic", item.getIcon());
								 
								 
								 item.setViewCount(viewCount++);
								 picList.add(picInfo);
								 
								 
							 }
							 
							 // Unlike the cover section, this group is appended after its loop;
							 // either way the section order matches the picList order.
							 groups.add(group);
							 
							 page++;
							 
						 }
						 
						 if(AppUtils.isListNotEmpty(huxingItems)){
							 int sz = huxingItems.size();
							 RankedItem2[] items = new RankedItem2[sz];
							 huxingItems.toArray(items);
							 Arrays.sort(items);
							 
							 PicGroup group  =  new PicGroup();
							 group.setTitle("\u4e3b\u5bfc\u6237\u578b");
							 group.setItems(items); 
							 for(int i=0;i<sz;++i )
							 {
								 RankedItem2 item = items[i];
								 
								 HashMap<String,String> picInfo = new HashMap<String, String>();
								 picInfo.put("pic", item.getIcon());
								 
								 
								 item.setViewCount(viewCount++);
								 picList.add(picInfo);
								 
								 
							 }
							 
							 groups.add(group);
						 }else{
							 // Without huxing pictures, page is reset so the later setSelection
							 // goes to position 1.
							 page = 1;
						 }
						 
						 
						 if(AppUtils.isListNotEmpty(caijianItems)){
							 int sz = caijianItems.size();
							 RankedItem2[] items = new RankedItem2[sz];
							 caijianItems.toArray(items);
							 Arrays.sort(items);
							 
							 PicGroup group  =  new PicGroup();
							 group.setTitle("\u5468\u8fb9\u73af\u5883");
							 group.setItems(items);
							 
							 for(int i=0;i<sz;++i )
							 {
								 RankedItem2 item = items[i];
								 
								 HashMap<String,String> picInfo = new HashMap<String, String>();
								 picInfo.put("pic", item.getIcon());
								 
								 
								 item.setViewCount(viewCount++);
								 picList.add(picInfo);
							 }
							 
							 groups.add(group);
						 }
						 
						 if(AppUtils.isListNotEmpty(wuyeItems)){
							 int sz = wuyeItems.size();
							 RankedItem2[] items = new RankedItem2[sz];
							 wuyeItems.toArray(items);
							 Arrays.sort(items);
							 
							 PicGroup group  =  new PicGroup();
							 group.setTitle("\u7269\u4e1a\u7167\u7247");
							 group.setItems(items); 
							 for(int i=0;i<sz;++i )
							 {
								 RankedItem2 item = items[i];
								 
								 HashMap<String,String> picInfo = new HashMap<String, String>();
								 picInfo.put("pic", item.getIcon());
								 
								 
								 item.setViewCount(viewCount++);
								 picList.add(picInfo);
							 }
							 
							 groups.add(group);
						 }
						 
						
						 if(AppUtils.isListNotEmpty(noTypeItems)){
							 int sz = noTypeItems.size();
							 RankedItem2[] items = new RankedItem2[sz];
							 noTypeItems.toArray(items);
							 Arrays.sort(items);
							 
							 PicGroup group  =  new PicGroup();
							 group.setTitle("\u672a\u5206\u7c7b\u56fe\u7247");
							 group.setItems(items); 
							 for(int i=0;i<sz;++i )
							 {
								 RankedItem2 item = items[i];
								 
								 HashMap<String,String> picInfo = new HashMap<String, String>();
								 picInfo.put("pic", item.getIcon());
								 
								 
								 item.setViewCount(viewCount++);
								 picList.add(picInfo);
							 }
							 
							 groups.add(group);
						 }
						 
					 }
					 
				}
				
				// The dialog closes here whether or not the reply held any usable picture.
				dismissProgressDialog();
				if(groups.size()>0){
					
					listView.setVisibility(View.VISIBLE);
					// A new adapter is created on each successful reply rather than refreshed.
					listAdapter = new HouseDetailPicAdapter(HouseDetailAllPic.this);
					listAdapter.setItems(groups);
					listView.setAdapter(listAdapter);
					// jump to the floor plan section
					if(type.equals("huxing")){
						// page counts 1 plus the sections placed before the huxing section, with
						// the header occupying position 0.
						listView.setSelection(page);
					}
					
					
				}
				else{
					
					// An empty or blank result closes the screen and shows a message instead of an
					// empty list.
					finish();
					showToast("\u65e0\u56fe\u7247\u4fe1\u606f");
				}
				
			}catch (JSONException e) {
				// A JSON error shows its text, then closes the screen like the other failure
				// handlers.
				if(destroyed)return;
				e.printStackTrace();
				dismissProgressDialog();
				showToast(e.toString());
				finish();
			}
		
		}
		
		@Override
		public void handleErrorStr(String reason) {
			if(destroyed)return;
			dismissProgressDialog();
			showToast(reason);
			finish();
					
		}
		
		@Override
		public void handleUnknowResult(String rawStr) {
			if(destroyed)return;
			dismissProgressDialog();
			showToast(rawStr);
			finish();
					
		}
		
		@Override
		public void handleTimeOut() {
			// A timeout shows a fixed message and closes the screen, so the user cannot retry from
			// this page.
			if(destroyed)return;
			dismissProgressDialog();
			showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			finish();
					
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics agent records this screen's session.
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}     

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Checked by every ImageListCallback handler.
		destroyed=true;
	}

	@Override  
	public void finish() {
		// Every exit path, including the callbacks' finish calls, deregisters the activity before
		// closing and plays the reverse slide.
		MyApplication.getInstance().removeActivity(HouseDetailAllPic.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	
	/**
	 * Binds the toolbar buttons and the list, and attaches the scroll listener.
	 */
	public final void initViews(){ 
		
		menuLayout = (RelativeLayout)findViewById(R.id.btn_menu);
		menuLayout.setOnClickListener(this);
		searchLayout = (RelativeLayout)findViewById(R.id.btn_search);
		searchLayout.setOnClickListener(this);
		searchLayout.setVisibility(View.VISIBLE);
		
		 
		listView = (ListView)findViewById(R.id.listview);
		
		// A transparent selector, so pressing a row shows no highlight.
		listView.setSelector(new ColorDrawable(0)); 
		
		
		ScrollStateListener scrollListener = new ScrollStateListener();
		// EndlessScrollListener forwards scroll events to the callbacks below.
		EndlessScrollListener endlessScrollListener = new EndlessScrollListener(scrollListener);
		listView.setOnScrollListener(endlessScrollListener);
		
	}
	
	/**
	 * Switches the adapter's flipping mode from scroll events; the empty callbacks leave those
	 * events unused.
	 */
	public class ScrollStateListener implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onFlingChanged(boolean isFlingEnabled) {
			// listAdapter is created only after the reply has been parsed.
			listAdapter.setFlipping(isFlingEnabled);

		}

		@Override
		public void onScrollStarted() {

		}

		@Override
		public void onReachBottom(boolean isLoading) {

		}

		@Override
		public void onScroll(int totalItems, int currentPage) {
			// When scrolling is reported while the adapter is in flipping mode, that mode is
			// turned off and the rows are redrawn.
			if (listAdapter.isFlipping()) {
				listAdapter.setFlipping(false);
				listAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onScrollStateChanged(int state) {

		}

	}
	
	@Override
	public void onClick(View view) {
		int vid = view.getId();
		// The menu button closes the screen; btn_publish asks TabHostAct's shared instance, when
		// it exists, to open its panel.
		switch(vid){
			case R.id.btn_menu:
				finish();
				break;
			case R.id.btn_publish:
				TabHostAct tbh = TabHostAct.instance;
				if(tbh!=null){
					tbh.openPostPanelDelayed(); 
				}
				break;
			
		}
	}
	
	/**
	 * position is a picList index, as held in each item's viewCount; the viewer gets the whole
	 * list and the type "house_detail_pic".
	 */
	public void openPicViewer(int position){
		
		Intent intent = new Intent(HouseDetailAllPic.this,ViewPicsFullScreenActivity.class);
		intent.putExtra("pics", picList);
		intent.putExtra("index", position);
		intent.putExtra("type", "house_detail_pic");
		startActivity(intent);
		
	}

}

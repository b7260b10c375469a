/*
 * Shows one shop's recommended items as a paged list loaded from the server, and opens a
 * full-screen image viewer when a row is tapped. onCreate reads the shop id and the "iscaidan"
 * flag, builds the views, then loadData posts the first page request. RequestCallback parses the
 * "res" rows into pageList and moves them into dataList, which ShopAdapter renders.
 * ListScrollCallback calls loadMore when the list reaches the bottom. The fields pageIndex,
 * hasMore, loading, firstLoad and requestParams are shared by all these steps.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.henley.shadowlayout.ShadowLayout;
import com.umeng.analytics.MobclickAgent;

import app.adapter.BaseListAdapter;
import app.config2.ApiConstants;
import image.ImageOptions;
import model.ActivityHelper;
import callback.ResultCallback;
import app.popup.ShopMorePopup2;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import listener.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopTuijianAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public RelativeLayout leftButton;//左侧按钮—返回键
	public RelativeLayout rightButton;//右侧按钮—麻点
	public TextView titleView;
	public ListView listView;
	public TextView footerText;//底部更多文字
	public View footerView;//底部的mark
	public ProgressBar footerProgress;//底部的进度条
	public ImageOptions imageOptions;
	/**
	 * loadData builds this map, and loadMore reuses it with only "pageIndex" changed, so the
	 * action and "sid" carry over to every later page.
	 */
	public HashMap<String, String> requestParams = new HashMap<String, String>();
	public ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds only the rows of the most recent response; loadMore clears it before each request, and
	 * the callback appends it to dataList.
	 */
	public ArrayList<HashMap<String, String>> pageList = new ArrayList<HashMap<String, String>>();
	/**
	 * Either "yes" or "no", as last sent in the server's "ifHaveNextPage" field; "no" stops
	 * loadMore from sending requests.
	 */
	public String hasMore = "yes";
	/**
	 * Picks the first-page branch in handleOkResult, which attaches the footer and the adapter
	 * once; it is set to false after that.
	 */
	public boolean firstLoad = true;
	/**
	 * The page number sent with the next request. It only advances after a successful response
	 * that still reports more pages: the first request sends 1, a "yes" reply makes it 2, and the
	 * next loadMore sends 2.
	 */
	public int pageIndex = 1;
	/**
	 * Set to true before each post and reset on every callback path, so a bottom reach can't start
	 * a second request while one is in flight.
	 */
	public boolean loading = false;
	public ShopAdapter adapter;public ShopMorePopup2 headerAnimator;
	public LinearLayout headLayout;
	public PrefsStore utilHelper;
	public String shopId = "";
	/**
	 * When true, the shadow panel and the tv_caidan button are shown.
	 */
	public boolean fromCaidan = false;
	public TextView caidanView;
	public ShadowLayout shadowView;
	@Override
	public void onDestroy() {
		super.onDestroy();
		Bundle savedState = this.savedState;
		// this.savedState is the inherited field; the popup is told to stop only when no saved
		// state was kept.
		if(savedState != null ){
			return;
		}else{
			if(headerAnimator != null) headerAnimator.setFinished(true);
		}
	}
	public class ListScrollCallback implements EndlessScrollListener.ScrollCallback{
		@Override
		public void onScroll(int first, int count) {}

		@Override
		public void onScrollStateChanged(int state) {}

		@Override
		public void onReachBottom(boolean reached) {
			// Both conditions are needed: without the loading check, repeated bottom events would
			// post the same page again.
			if((reached == true)&&(loading == false)){
				loadMore();
			}
		}

		@Override
		public void onFlingChanged(boolean reached) {}

		@Override
		public void onScrollStarted() {
			adapter.enabled = false;
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance returns here before setContentView, so no views, adapter or request
		// are set up.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_shop_tuijian);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper localActivityHelper = new ActivityHelper();
		localActivityHelper.attach(this);
		initImmersionBar(localActivityHelper);
		MyApplication.getInstance().addActivity(this);
		utilHelper = new PrefsStore(this);
		// The same drawable serves as placeholder, error and null-URL image.
		imageOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic).error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
		Intent intent = getIntent();
		shopId = intent.getStringExtra("sid");
		fromCaidan = intent.getBooleanExtra("iscaidan",false);//这个判断是从外来的
		headerAnimator = new ShopMorePopup2(ShopTuijianAct.this,shopId);
		initViews();
		loadData();
		
	}
	
	public void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.listview);
		// The footer is inflated here but only added to the list when the first page reports more
		// data.
		footerView = View.inflate(ShopTuijianAct.this, R.layout.listview_footer_shop, null);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
		listView.setOnScrollListener(new EndlessScrollListener(new ListScrollCallback()));
		// The transparent selector hides the row highlight when a row is pressed.
		listView.setSelector(new ColorDrawable(0));
		listView.setOnItemClickListener(this);
		listView.setVisibility(View.GONE);
		titleView.setText("商家推荐");
		shadowView = (ShadowLayout)findViewById(R.id.shadow_view);
		shadowView.setShadowRadius(DisplayUtils.dpToPx(this,15.0F));
		caidanView  = (TextView)findViewById(R.id.tv_caidan);
		caidanView.setOnClickListener(this);
		if(fromCaidan){
			shadowView.setVisibility(View.VISIBLE);
			caidanView.setVisibility(View.VISIBLE);
		}else{
			shadowView.setVisibility(View.GONE);
			caidanView.setVisibility(View.GONE);
		}
		headLayout = (LinearLayout)findViewById(R.id.ll_head);
	}
	
	public void loadData() {
		// Without a login the tip is shown and the screen closes at once, so no request is sent.
		if(isLoggedIn() == false){
			showNoNetworkTip();
			finish();
		}else{
			// Fresh lists and a fresh adapter are made on each call; later rows are added to this
			// same dataList, and notifyDataSetChanged then shows them.
			dataList = new ArrayList<HashMap<String, String>>();
			pageList = new ArrayList<HashMap<String, String>>();
			adapter = new ShopAdapter(dataList);
			showLoading2("加载中...");
			requestParams = new HashMap<String, String>();
			requestParams.put("controlAction", "dianpu/cookbookList");
			requestParams.put("pageIndex", pageIndex+"");
			requestParams.put("sid", shopId);
			loading = true;
			HttpHelper.postDefault(ShopTuijianAct.this, requestParams, 0,new RequestCallback());
		}
	}

	public void loadMore() {
		// Once the server has said there are no more pages, the footer only shows its final text.
		if(hasMore.equals("no")){
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
			return;
		}
		if(isLoggedIn() == false){
			showNoNetworkTip();
			return;
		}
		// Clearing first means the callback appends just the new page and never repeats the rows
		// it already added.
		pageList.clear();
		requestParams.put("pageIndex", pageIndex+"");
		loading = true;
		HttpHelper.postDefault(ShopTuijianAct.this, requestParams, 0,new RequestCallback());
	}


	public class RequestCallback implements ResultCallback {

		@Override
		public void handleErrorStr(String msg) {
			loading = false;
			dismissLoading();
			showToast(msg);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleOkResult(JSONObject json) {
			try {
				// optJSONArray gives null for a missing "res", so the loop is skipped and pageList
				// stays empty.
				JSONArray array = json.optJSONArray("res");
				if ((array != null) &&(array.length()>0)) {
					int size = array.length();
					for (int i = 0; i < size; i++) {
						// getString throws JSONException on a missing key; the catch below then
						// keeps the rows parsed so far, and hasMore keeps its earlier value.
						JSONObject obj = array.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						String miaoshu = obj.getString("title");
						String pic = obj.getString("thumb");
						String bigpic = obj.getString("bigthumb");
						map.put("miaoshu", miaoshu);
						// "pic" gets the large thumbnail and "smallpic" the small one. The list
						// draws "smallpic", and the whole map goes to the image viewer.
						map.put("pic", bigpic);
						map.put("smallpic", pic);
						String username = obj.getString("content");
						map.put("username", username);
						String id = obj.getString("id");
						map.put("id", id);
						map.put("isjubao", "0");
						pageList.add(map);
					}
				}
				if(pageList.size()<10){
					hasMore = "no";
				}else{
					hasMore = "yes";
				}
				// the server's flag replaces the page-size guess above
				hasMore = json.getString("ifHaveNextPage");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dismissLoading();
			// The first response fills the list from scratch; later responses append to it in the
			// else branch.
			if(firstLoad == true){
				if(hasMore.equals("no")){
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				}else{
					// Passing false makes the footer not selectable, so item positions still match
					// dataList indexes.
					listView.addFooterView(footerView, null, false);
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText("努力加载中...");
					rightButton.setVisibility(View.VISIBLE);
					pageIndex++;
				}
				dataList.clear();
				dataList.addAll(pageList);
				if(dataList.size() > 0){
					// The list only becomes visible when there are rows, and only after a 1 ms
					// post on the main thread; an empty first page keeps it hidden.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);
						}
					}, 1);
				}
				listView.setAdapter(adapter);
				firstLoad = false;
			}else{
				if(hasMore.equals("no")){
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				}else{
					// Later pages advance pageIndex only while the server reports more data.
					pageIndex++;
				}
				dataList.addAll(pageList);
				adapter.notifyDataSetChanged();
			}
			// Reset last, so the next bottom reach can trigger loadMore.
			loading = false;
		}

		@Override
		public void handleUnknowResult(String msg) {
			loading = false;
			dismissLoading();
			showToast(msg);
			
		}

		@Override
		public void handleTimeOut() {
			loading = false;
			dismissLoading();
			showToast("请求超时，请检查网络后重试");
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right:
				// The popup is anchored to the header layout, offset by -17 dp converted to
				// pixels.
				headerAnimator.showAt(headLayout, DisplayUtils.dpToPx(this, -17.0F));
				break;
			case R.id.tv_caidan:
				// Forwards the tap to the open ShopDetailAct instance, if there is one; otherwise
				// nothing happens.
				if(ShopDetailAct.instance!=null){
					ShopDetailAct.instance.onImageClick();
				}
				break;
			default:
				break;
		}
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
		// Removes this screen from the application's activity registry before finishing, then
		// plays the reverse slide animation.
		MyApplication.getInstance().removeActivity(ShopTuijianAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	public class ShopAdapter extends BaseListAdapter {

		public boolean enabled = true;

		public ShopAdapter(ArrayList<HashMap<String, String>> dataList) {
			super(dataList);
		}

		@Override
		@SuppressLint({ "ViewHolder", "InflateParams", "NewApi" })
		public View getItemView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; their child views are looked up again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShopTuijianAct.this).inflate(R.layout.shop_tuijian_item, null);
			}
			HashMap<String, String> map = dataList.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			final String url = map.get("smallpic");
			// A blank URL starts no Glide load, so the ImageView keeps whatever it already showed.
			if (AppUtils.isNotBlank(url)) {
				// The full image URL is ApiConstants.deviceId with the stored relative path
				// appended.
				String fullUrl=ApiConstants.deviceId+url;
				Glide.with(ShopTuijianAct.this).load(fullUrl).apply(imageOptions).into(img);
			}
			TextView miaoshuView = (TextView) convertView.findViewById(R.id.tv_title);
			String miaoshu = map.get("miaoshu");
			if (AppUtils.isNotBlank(miaoshu)) {
				// Title and content may carry HTML markup, so Html.fromHtml renders it; blank
				// values hide their TextView.
				miaoshuView.setText(Html.fromHtml(miaoshu));
				miaoshuView.setVisibility(View.VISIBLE);
			} else {
				miaoshuView.setVisibility(View.GONE);
			}
			TextView nickView = (TextView) convertView.findViewById(R.id.tv_content);
			String nickname = map.get("username");
			if (AppUtils.isNotBlank(nickname)) {
				nickView.setText(Html.fromHtml(nickname));
				nickView.setVisibility(View.VISIBLE);
			} else {
				nickView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		Intent intent = new Intent(ShopTuijianAct.this, ImageFullScreenActivity_Shop.class);
		// The whole list and the tapped position are passed, so the viewer can page through every
		// loaded item starting from this one.
		intent.putExtra("pics", dataList);
		intent.putExtra("index", position);
		intent.putExtra("type", "shop_pic");
		// The thumbnail's on-screen position and size are sent as extras, telling the viewer where
		// the tapped image sits.
		int[] loc = new int[2];
		ImageView img = (ImageView) view.findViewById(R.id.img);
		img.getLocationOnScreen(loc);
		intent.putExtra("x", loc[0]);
		intent.putExtra("y", loc[1]);
		intent.putExtra("w", img.getWidth());
		intent.putExtra("h", img.getHeight());
		startActivity(intent);
	}
}

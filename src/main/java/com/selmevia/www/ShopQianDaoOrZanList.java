/*
 * Shows a paged list of users who either checked in at or liked a shop, chosen by the "from"
 * intent extra. onCreate reads the extras, then initViews builds the list, header and footer, and
 * loadFirstPage posts the first request. ApiResultHandler parses each response's "res" array into
 * FileInfo rows in newItems. The first response replaces items and attaches the adapter; later
 * responses append. ScrollLoadListener calls loadNextPage when the list reaches bottom, using the
 * shared loading, pageIndex and hasNextPage fields to decide whether to request.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import app.adapter.BaseListAdapter;
import app.config2.AppConstants;
import app.shop.CircleBitmapDisplayer;
import listener.EndlessScrollListener;
import app.listener.ImageLoadListener;
import model.ActivityHelper;
import app.model.FileInfo;
import callback.ResultCallback;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopQianDaoOrZanList extends BaseActivity implements
		OnClickListener , OnItemClickListener
{
	/**
	 * Values of the "from" extra; each selects the endpoint, the title and the header tip text.
	 */
	public static final String TYPE_LAIGUO = "laiguo";
	public static final String TYPE_ZAN = "zan"; 
	public RelativeLayout btnLeft; 
	public RelativeLayout btnRight; 
	public TextView rightText;
	public TextView titleText;
	public ProgressBar footerProgress;
	public TextView footerText;
	public View footerView;
	public ListView listView; 
	public ShopItemAdapter adapter;
	public PrefsStore helper;
	/**
	 * items is what the rows render; newItems gathers one response's rows before they are merged
	 * into items.
	 */
	public ArrayList<FileInfo> items = new ArrayList<FileInfo>(); 
	public ArrayList<FileInfo> newItems = new ArrayList<FileInfo>();	
	/**
	 * Kept between pages, so loadNextPage only has to overwrite pageIndex.
	 */
	public HashMap<String, String> params = new HashMap<String, String>();

	/**
	 * Holds the server's ifHaveNextPage string; "no" stops any further requests.
	 */
	public String hasNextPage = "yes";
	/**
	 * True until the first response is handled; it picks replace-and-attach versus append.
	 */
	public boolean refreshing = true;
	/**
	 * Page sent with each request, advanced only when a response says more pages exist; a first
	 * response of "yes" makes the next request ask for page 2.
	 */
	public int pageIndex = 1;
	public String pageOffset = "0";
	/**
	 * Set before every request and cleared in every callback, so onReachBottom cannot start a
	 * second request while one is pending.
	 */
	public boolean loading = false; 
	public boolean hasLoaded = false;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions displayOptions;
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();

	public String fromType = TYPE_LAIGUO;
	public String sid = ""; 
	public SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
	public SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	/**
	 * Count from the "num" extra, shown in the header tip.
	 */
	public String count = "0";
	public TextView tipsText;

	public void initViews()
	{
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left); 
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnRight.setOnClickListener(this); 
		 
		// Stays hidden until a first response reports more pages.
		btnRight.setVisibility(View.INVISIBLE);
		rightText = (TextView)findViewById(R.id.tv_right);
		titleText = (TextView)findViewById(R.id.tv_title);
		 
		listView = (ListView) findViewById(R.id.mine_listview); 
		// Inflated now but attached to the list only when the first response reports more pages.
		footerView = View.inflate(this, R.layout.listview_footer_shop, null);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview); 
		listView.setOnScrollListener(new EndlessScrollListener(
				new ScrollLoadListener()));
		// Color 0 is fully transparent, so tapped rows get no highlight.
		listView.setSelector(new ColorDrawable(0));   
		listView.setOnItemClickListener(this);
		// Hidden until the first response brings at least one row.
		listView.setVisibility(View.GONE);
		
		// The header takes list position 0, which is why onItemClick subtracts 1.
		View headView = View.inflate(this, R.layout.qiandao_zan_list_head_new, null);
		listView.addHeaderView(headView);
		
		tipsText = (TextView)headView.findViewById(R.id.tv_tips);
		// With count "5" this shows "5人在此打卡过" and titles the screen "来过".
		if (fromType.equals(TYPE_LAIGUO)) {
			tipsText.setText(count+"人在此打卡过");
			titleText.setText("来过");
		} else if (fromType.equals(TYPE_ZAN)) {
			tipsText.setText(count+"人为它点赞过"); 
			titleText.setText("赞过");
		}
	}

	public void loadFirstPage()
	{
		// Without a login the screen closes and nothing is requested.
		if (!isLoggedIn()) {
			finish();
			return;
		}
		rightText.setVisibility(View.INVISIBLE);
		// Fresh lists each first load, and the adapter is built over the new items list.
		items = new ArrayList<FileInfo>();
		newItems = new ArrayList<FileInfo>();
		adapter = new ShopItemAdapter(items);
		showLoading2("加载中...");

		params = new HashMap<String, String>(); 
		// Endpoint depends on the list type, and the page and sid from the extras go with it.
		if (fromType.equals(TYPE_LAIGUO)) {
			params.put("controlAction","dianpu/qiandaoList5.2");
		} else if (fromType.equals(TYPE_ZAN)){
			params.put("controlAction","dianpu/zanlist");
		} 
		params.put("pageIndex", "" + pageIndex); 
		params.put("sid", sid);   
		loading = true; 
		HttpHelper.postDefault(ShopQianDaoOrZanList.this, params, 0, new ApiResultHandler()); 
	}

	public void loadNextPage()
	{
		// Once the server has said "no", show the end text instead of requesting.
		if (hasNextPage.equals("no")) {
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
			return;
		}
		// Without a login a no-network tip appears and no request is sent.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		} 
		// Emptied so the handler appends only this page's rows to items.
		newItems.clear(); 
		params.put("pageIndex", "" + pageIndex);
		loading = true; 
		HttpHelper.postDefault(ShopQianDaoOrZanList.this, params, 0, new ApiResultHandler());
	}

	@Override
	public void finish() {
		//移除本Activity
		MyApplication.getInstance().removeActivity(ShopQianDaoOrZanList.class);
		// Runs after the removal from the app stack, then plays the slide-out opposite to
		// onCreate's slide-in.
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) { 
		case R.id.btn_left:
			finish();
			break; 
		default: 
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On restore from saved state nothing past super is done: no layout, no data load.
		if (savedInstanceState != null) {
			return;
		}
		// Both formats get a fixed time zone through the AppUtils helper.
		timeFormat = AppUtils.withVancouverTimeZone(timeFormat);
		yearFormat = AppUtils.withVancouverTimeZone(yearFormat); 
		setContentView(R.layout.act_shop_qiandao_zan_list_new); 
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		
		ActivityHelper acs = new ActivityHelper();
		acs.attach(ShopQianDaoOrZanList.this);
		initImmersionBar(acs);	
		//添加Activity到堆栈
		MyApplication.getInstance().addActivity(this); 
		helper = new PrefsStore(this); 
		hasLoaded = false; 
		// Avatars show a default image while loading, for an empty URL or on failure, and are
		// cached on disk only, decoded as RGB_565 and drawn round.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tab_mine_avatar_default)
				.showImageForEmptyUri(R.drawable.tab_mine_avatar_default)
				.showImageOnFail(R.drawable.tab_mine_avatar_default)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new CircleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The extras must be read before initViews, which uses fromType and count.
		Intent intent = getIntent();  
		fromType = intent.getStringExtra("from");
		sid = intent.getStringExtra("sid"); 
		count = intent.getStringExtra("num");
		initViews(); 
		loadFirstPage();
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// the first row is the header view
		int realIndex = position - 1;
		if (realIndex >= 0) {
			FileInfo info = items.get(realIndex);
			// The uid stored in fileName opens that user's detail screen.
			startActivity(new Intent(ShopQianDaoOrZanList.this, ZiliaoDetail.class).putExtra("uid", info.getFileName()));
			
		}
		
	}
	
	public class ShopItemAdapter extends BaseListAdapter {

		public boolean autoLoadEnabled = true;

		public ShopItemAdapter(ArrayList<FileInfo> itemList) {
			super(itemList);
		}

		@Override
		@SuppressLint({ "ViewHolder", "InflateParams", "NewApi" })
		public View getItemView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only new ones are inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShopQianDaoOrZanList.this)
						.inflate(R.layout.shop_qiandao_zan_item_new, null);
			}
			// FileInfo fields carry this screen's data: mimeType is the avatar URL, fileUrl the
			// username, savePath the relative time text.
			FileInfo info = items.get(position);
			ImageView avatarImg = (ImageView) convertView
					.findViewById(R.id.img_avatar);
			String img = info.getMimeType();
			if (AppUtils.isNotBlank(img)) {
				imageLoader.displayImage(img, avatarImg, displayOptions,
						imageLoadingListener);
			}
			String name = info.getFileUrl();
			TextView nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			nameTv.setText(name);
			
			TextView timeTv = (TextView) convertView.findViewById(R.id.tv_time); 
			timeTv.setText(info.getSavePath()); 
			 
			TextView lineTv = (TextView) convertView.findViewById(R.id.tv_line); 
			// The divider is hidden on the last row only.
			if (position == items.size()-1) {
				lineTv.setVisibility(View.GONE);
			} else {
				lineTv.setVisibility(View.VISIBLE);
			}
			 
			return convertView;
		}

	}

	public class ApiResultHandler implements ResultCallback
	{

		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleOkResult(JSONObject jsonObject)
		{
			try {
				// "res" must exist, be non-empty and not be the literal "null" before it is read
				// as an array.
				if (!jsonObject.isNull("res")
						&& !jsonObject.getString("res").equals("")
						&& !jsonObject.get("res").equals("null")) {
					JSONArray jsonArray = jsonObject.getJSONArray("res");
					int size = jsonArray.length();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);  
						String uid = object.getString("uid");  
						String id = object.getString("id");
						String username = object.getString("username");
						String avatar = object.getString("avatar");
						
						// The avatar URL gets a query made from a constant, then goes through
						// AppUtils.identity before display.
						String ppp = avatar+"?"+AppConstants.CURRENT_SHARE_TITLE;
						String file = AppUtils.identity(ShopQianDaoOrZanList.this,ppp);
						// posttime is in seconds, and the millisecond value is what gets stored
						// and formatted: 1000 becomes 1,000,000.
						long time = object.getLong("posttime") * 1000l;
						String date = AppUtils.formatTimeAgo(time);

						FileInfo fi = new FileInfo();
						fi.setFileName(uid);
						fi.setFilePath(id);
						fi.setFileUrl(username);
						fi.setMimeType(file);
						fi.setFileSize(time);
						fi.setSavePath(date);

						newItems.add(fi); 
					}

				}
				// Read even when "res" is absent. A JSONException anywhere keeps the rows parsed
				// so far and leaves hasNextPage at its old value if thrown earlier.
				hasNextPage = jsonObject.getString("ifHaveNextPage");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// UI updates run whether or not parsing threw.
			dismissLoading();
			// First response: the footer is added and pageIndex advanced only when more pages
			// exist, then items is replaced.
			if (refreshing) {
				if (hasNextPage.equals("no")) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				} else {
					listView.addFooterView(footerView, null, false);
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText("努力加载中...");
					btnRight.setVisibility(View.VISIBLE);
					pageIndex++;
				}
				items.clear();
				items.addAll(newItems);
				if (items.size()>0) {
					// The list is shown 1 ms later through a Handler post rather than immediately.
					new Handler().postDelayed(new Runnable() { 
						@Override
						public void run() { 
							listView.setVisibility(View.VISIBLE);
						}
					}, 1);
				}
				
				// Attached only after items is filled. Clearing refreshing sends later responses
				// to the append branch.
				listView.setAdapter(adapter);
				refreshing = false;
			} else {
				// Later pages append to the current rows and refresh the adapter in place.
				if (hasNextPage.equals("no")) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				} else {
					pageIndex++;
				}
				items.addAll(newItems);
				adapter.notifyDataSetChanged();
			}
			// Cleared last, which lets the next reach-bottom event request again.
			loading = false; 
		}

		@Override
		public void handleErrorStr(String errorStr)
		{
			// pageIndex is unchanged on failure, so the next scroll retries the same page.
			loading = false; 
			dismissLoading();
			showToast(errorStr);
		}

		@Override
		public void handleUnknowResult(String result)
		{
			loading = false; 
			dismissLoading(); 
			showToast(result);
		}

		@Override
		public void handleTimeOut() {
			loading = false;
			dismissLoading();
			showToast("请求超时，请检查网络后重试");
		}
	}

	public class ScrollLoadListener implements EndlessScrollListener.ScrollCallback
	{

		@Override
		public void onScrollStateChanged(int scrollState)
		{
		}

		@Override
		public void onScroll(int firstVisibleItem, int totalItemCount)
		{
		}

		@Override
		public void onReachBottom(boolean isBottom)
		{
			// Loads only at the bottom and only when no request is pending.
			if (isBottom && !loading) { 
				loadNextPage(); 
			}
		}

		@Override
		public void onFlingChanged(boolean scrollToTop)
		{ 
		}

		@Override
		public void onScrollStarted()
		{
			adapter.autoLoadEnabled = false; 
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// 友盟页面统计
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// 友盟页面统计
		MobclickAgent.onResume(this);
	}
}

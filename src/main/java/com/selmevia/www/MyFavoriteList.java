/*
 * Shows the signed-in user's favorites of one category, picked by the "type" intent extra, and
 * lets rows be opened, shared, deleted or cleared together. loadFirstPage chooses a per-type
 * request that ApiClient posts; ListLoadCallback maps each JSON row to a string map with shared
 * keys, collects them in loadedItems and moves them into items, which FavoriteAdapter draws.
 * ScrollLoadListener requests the next page at the bottom and loads row images once a fling ends.
 * The flags loading, busy and deleting keep list loads, clear-all and single deletes from
 * overlapping, and each error path can force a relogin or run auto-login and retry.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import app.adapter.BaseListAdapter;
import app.config2.ApiConstants;
import app.config2.FilterOptions2;
import app.config2.ForumQuotaManager;
import app.dialog.ConfirmDialog;
import listener.EndlessScrollListener;
import app.listener.ImageLoadListener;
import model.ActivityHelper;
import callback.ResultCallback;
import app.popup.SharePopupWindow;
import app.util.ApiClient;
import util.AppUtils;
import app.util.DataLookup;
import app.util.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteList extends BaseActivity implements OnClickListener, OnItemClickListener {

	public RelativeLayout leftButton;// 左箭头按钮
	public RelativeLayout rightButton;// 右按钮
	public TextView rightText;//右按钮内容
	public TextView titleText;// 标题文本
	
	/**
	 * Compared against the TYPE_ constants everywhere; onCreate replaces a missing extra with "",
	 * which matches none of them, so no title is set and no list request is sent.
	 */
	public String type = "news";//对应的栏目,news=资讯,person=个人广告,yellowpage=黄页商家,dianpu=店铺,forum=论坛,bangdan=榜单
	
	/**
	 * Each value selects the request action, row layout, JSON field names and image URL prefix
	 * used throughout this class.
	 */
	public static final String TYPE_NEWS = "news";
	public static final String TYPE_PERSON = "person";
	public static final String TYPE_YELLOWPAGE = "yellowpage";
	public static final String TYPE_DIANPU = "dianpu";
	public static final String TYPE_FORUM = "forum";
	public static final String TYPE_BANGDAN = "bangdan";
	
	public ListView listView;
	
	/**
	 * Rows the adapter draws; its indexes are the positions used by row clicks, share, delete and
	 * the ad-delete broadcast, so every removal must keep it aligned with the list on screen.
	 */
	public ArrayList<Map<String,String>> items = new ArrayList<>();
	
	/**
	 * Rows parsed from the latest response only; loadNextPage clears it before each request so a
	 * page is never appended twice.
	 */
	public ArrayList<Map<String,String>> loadedItems = new ArrayList<>();
	/**
	 * Built by loadFirstPage; loadNextPage reuses it and overwrites only pageIndex and sessionid,
	 * so the controlAction and isyp chosen there apply to every later page.
	 */
	public HashMap<String,String> requestParams = new HashMap<>();
	/**
	 * Copied from the response's ifHaveNextPage; only the exact value "no" stops paging, and any
	 * other value lets loadNextPage send another request.
	 */
	public String hasNextPage = "yes";//是否有下页数据
	public boolean firstPage = true;//是否第一次加载页面
	/**
	 * Page number for the next request; raised only after a response says more pages exist, e.g.
	 * page 1 answered with "yes" makes it 2.
	 */
	public int pageIndex = 1;
	public String ypFlag = "0";//isyp参数,1=黄页，0=个人广告
	/**
	 * Footer under the rows; its progress bar and text switch between a loading state and an
	 * end-of-list message.
	 */
	public View footerView;
	public ProgressBar footerProgress;
	public TextView footerText;
	/**
	 * True while a list request or its auto-login is in flight; onReachBottom will not call
	 * loadNextPage while it is set.
	 */
	public boolean loading = false;
	public FavoriteAdapter adapter;
	/**
	 * Guards clear-all: true while its confirm dialog is open or while its request or auto-login
	 * runs; the right button, confirmDeleteItem and deleteItem all return early while it is set.
	 */
	public boolean busy = false;
	public PrefsStore prefs;
	/**
	 * Shared Universal Image Loader instance; getItemView and onScroll both call it with
	 * imageOptions and imageListener.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions imageOptions;
	public ImageLoadingListener imageListener = new ImageLoadListener();
	public LinearLayout noDataLayout;
	public TextView noDataText;
	public SharePopupWindow shareHelper;
	/**
	 * These four are filled by a row's share button just before share reads them.
	 */
	public String shareTitle = "";
	public String shareContent = "";
	public String shareUrl = "";
	public String sharePic = "";
	public MineShoucangAdDeleteReceiver adDeleteReceiver;
	/**
	 * Guards single deletes: true while the delete confirm dialog is open and from deleteItem
	 * until DeleteItemCallback or DeleteItemHandler clears it.
	 */
	public boolean deleting = false;
	/**
	 * Set at the end of onDestroy; the delete callbacks test it before touching views or showing
	 * toasts.
	 */
	public boolean destroyed = false;
	/**
	 * Lets onResume skip its work on the first resume that follows onCreate.
	 */
	public boolean skipNextResume = true;
	
	/**
	 * A new popup is built on every call from the share fields and anchored to the left button.
	 */
	public final void share(){
		shareHelper = new SharePopupWindow(this, shareTitle, shareContent, shareUrl, sharePic);
		shareHelper.togglePopup(leftButton);
	}
	
	/**
	 * Must run after setContentView. List, empty layout and clear button start hidden and are
	 * revealed by the first page response.
	 */
	public void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.INVISIBLE);
		rightText = (TextView)findViewById(R.id.tv_right);
		titleText = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.mine_listview);
		// Inflated without a parent; ListLoadCallback adds it under the list on the first page
		// only.
		footerView = View.inflate(this, R.layout.listview_footer, null);
		footerProgress = (ProgressBar)footerView.findViewById(R.id.getmore_progressbar);
		footerText = (TextView)footerView.findViewById(R.id.getmore_textview);
		// Scroll events drive paging and deferred image loading through ScrollLoadListener.
		listView.setOnScrollListener(new EndlessScrollListener(new ScrollLoadListener()));
		listView.setSelector(new ColorDrawable(0x00000000));
		listView.setOnItemClickListener(this);
		listView.setVisibility(View.GONE);
		noDataLayout = (LinearLayout)findViewById(R.id.include_nodata);
		noDataText = (TextView)findViewById(R.id.tv_nodata_msg);
		noDataText.setText("暂无收藏");
		noDataLayout.setVisibility(View.GONE);
	}

	public void loadFirstPage() {
		// A new receiver is registered on each call and unregistered in onDestroy; it removes rows
		// of ads deleted from the detail screen.
		adDeleteReceiver = new MineShoucangAdDeleteReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction("AdDeleted");
        registerReceiver(adDeleteReceiver,filter); 	
		if (isLoggedIn()) {
			String t = "";
			if (type.equals(TYPE_NEWS)) {
				t = "资讯收藏";
			}else if (type.equals(TYPE_PERSON)) {
				t = "个人广告收藏";
			}else if (type.equals(TYPE_YELLOWPAGE)) {
				t = "黄页商家收藏";
			}else if (type.equals(TYPE_DIANPU)) {
				t = "店铺收藏";
			}else if (type.equals(TYPE_FORUM)) {
				t = "论坛收藏";
			}else if (type.equals(TYPE_BANGDAN)) {
				t = "榜单收藏";
			}
			// An unknown type leaves the title empty.
			titleText.setText(t);
			rightText.setText("清空");
			// Fresh lists on each call; the adapter is built here but attached to the list only
			// when the first page reply arrives.
			items = new ArrayList<>();
			loadedItems = new ArrayList<>();
			adapter = new FavoriteAdapter(items);
			// Person and yellowpage favorites share one endpoint and differ only in isyp: 0 for
			// person, 1 for yellowpage.
			if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
				if (type.equals(TYPE_PERSON)) {
					ypFlag = "0";
				}else if (type.equals(TYPE_YELLOWPAGE)) {
					ypFlag = "1";
				}
				showLoading2("加载中...");
				requestParams = new HashMap<>();
				requestParams.put("controlAction", "infos/favoritesList");
				requestParams.put("isyp", ypFlag);
				requestParams.put("pageIndex", ""+pageIndex);
				// The session id is read from prefs at request time; loadNextPage reads it again
				// for every later page.
				requestParams.put("sessionid",prefs.get("userSessionID"));
				// Each branch sets loading before posting so a bottom-of-list scroll cannot start
				// a second request for the same page.
				loading = true;
				ApiClient.postDefault(MyFavoriteList.this,requestParams,0,new ListLoadCallback());
			}else if (type.equals(TYPE_NEWS)) {
				showLoading2("加载中...");
				requestParams = new HashMap<>();
				requestParams.put("controlAction", "news/favoritesList");
				requestParams.put("pageIndex", ""+pageIndex);
				requestParams.put("sessionid",prefs.get("userSessionID"));
				loading = true;
				ApiClient.postDefault(MyFavoriteList.this,requestParams,0,new ListLoadCallback());
			}else if (type.equals(TYPE_DIANPU)) {
				showLoading2("加载中...");
				requestParams = new HashMap<>();
				requestParams.put("controlAction", "dianpu/favoritesList5.3");
			    requestParams.put("pageIndex", ""+pageIndex);
				requestParams.put("sessionid",prefs.get("userSessionID"));
				loading = true;
				ApiClient.postDefault(MyFavoriteList.this,requestParams,0,new ListLoadCallback());
			}else if (type.equals(TYPE_FORUM)) {
				showLoading2("加载中...");
				requestParams = new HashMap<>();
				requestParams.put("controlAction", "forum/favoritesList");
			    requestParams.put("pageIndex", ""+pageIndex);
				requestParams.put("sessionid",prefs.get("userSessionID"));
				loading = true;
				ApiClient.postDefault(MyFavoriteList.this,requestParams,0,new ListLoadCallback());
			}else if (type.equals(TYPE_BANGDAN)) {
				showLoading2("加载中...");
				requestParams = new HashMap<>();
				requestParams.put("controlAction", "dianpu/mybangdanList");
			    requestParams.put("pageIndex", ""+pageIndex);
				requestParams.put("sessionid",prefs.get("userSessionID"));
				loading = true;
				ApiClient.postDefault(MyFavoriteList.this,requestParams,0,new ListLoadCallback());
			}			
		}else{
			// A signed-out user never sees the list; the screen closes.
			finish();
		}
	}

	/**
	 * Serves both the first page and later ones; firstPage decides whether a result replaces items
	 * and binds the adapter or is appended to items.
	 */
	public class ListLoadCallback implements ResultCallback{

		@Override
		public void handleTimeOut() {
			loading = false;
			// A timeout only clears loading and shows a toast; firstPage and pageIndex are left
			// unchanged.
			dismissLoading();
			showToast("请求超时，请检查网络后重试");
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleOkResult(JSONObject obj) {
			try {
				// With no usable "res" nothing is parsed, but ifHaveNextPage is still read and the
				// footer, empty state and buttons below are still updated.
				if (obj.isNull("res") || obj.getString("res").equals("") || obj.get("res").equals("null")) {
					//服务端没有返回查询条件下的有效数据列表
				}else{
					JSONArray array = obj.getJSONArray("res");
					// Each type's fields are mapped onto shared keys (title, infoid, date,
					// sortsname, pic, sharePic) so the adapter, share and delete code read any row
					// the same way.
					if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {										
						for (int i = 0;i < array.length();i++) {
							JSONObject item = (JSONObject)array.get(i);
							HashMap<String, String> hashMap = new HashMap<>();
							// A title of "null" leaves the key absent; the adapter then shows an
							// empty title.
							if (!item.getString("title").equals("null")) {
								hashMap.put("title", item.getString("title"));
							}
							
							// A missing id is stored as "0" rather than left out.
							if (!item.getString("infoid").equals("null") && !item.getString("infoid").equals("")) {
								hashMap.put("infoid", item.getString("infoid"));
							}else{
								hashMap.put("infoid", "0");
							}
							// create_time is taken as seconds: 1700000000 becomes 1700000000000 ms
							// before formatting as yyyy-MM-dd in the time zone
							// AppUtils.withVancouverTimeZone applies.
							if (!item.getString("create_time").equals("null") && !item.getString("create_time").equals("")) {
								SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
								sdf1=AppUtils.withVancouverTimeZone(sdf1);
								String dateString = sdf1.format(Long.parseLong(item.getString("create_time"))*1000);
								hashMap.put("date",dateString);
							}else{
								hashMap.put("date","");
							}
							
							if (!item.getString("sortid").equals("null") && !item.getString("sortid").equals("")) {
								String sortsId = item.getString("sortid");
								String categoryName = "";
								// Person categories come from the second element of
								// DataLookup.findPair, empty when no pair is found; yellowpage
								// categories come from DataLookup.labelG.
								if (type.equals(TYPE_PERSON)) {
									String [] categoryInfo = DataLookup.findPair(sortsId);
									if (categoryInfo != null) {
										categoryName = categoryInfo[1];
									}
								}else{
									//黄页分类
									categoryName = DataLookup.labelG(sortsId);
								}
								hashMap.put("sortsname", categoryName);
							}else{
								hashMap.put("sortsname", "");
							}
								
							// Pictures come from cover and content from intro; price is stored as
							// sent and formatted by the adapter.
							hashMap.put("pic", item.getString("cover"));
							hashMap.put("content", item.getString("intro"));
							String tel = item.getString("tel");
							String tel2 = item.getString("tel2");
							String email = item.getString("email");
		
							// The contact falls back from tel to tel2 to email and is stored under
							// "tel", which the yellowpage row shows in its price slot.
							if (AppUtils.isBlank(tel)) {
								tel = tel2;
							}
							
							if (AppUtils.isBlank(tel)) {
								hashMap.put("tel",email);
							}else{
								hashMap.put("tel",tel);
							}
							
							hashMap.put("price", item.getString("price"));
							
							//分享图标地址
							String sharePic = item.optString("sharepic");
							// Blank sharepic values, including an absent key for which optString
							// yields "", are all stored as "".
							if (AppUtils.isBlank(sharePic)) {
								sharePic = "";
							}
							hashMap.put("sharePic", sharePic);
							
							// Parsed rows are only collected here; items changes after the whole
							// reply is read.
							loadedItems.add(hashMap);
						}
					}else if (type.equals(TYPE_NEWS)) {
						for (int i = 0;i < array.length();i++) {
							JSONObject item = (JSONObject)array.get(i);
							HashMap<String, String> hashMap = new HashMap<>();
							if (!item.getString("title").equals("null")) {
								hashMap.put("title", item.getString("title"));
							}
							
							// News rows keep their category id under catId (capital I), the key
							// onItemClick passes to InfoDetail.
							if (!item.getString("newsid").equals("null") && !item.getString("newsid").equals("")) {
								hashMap.put("infoid", item.getString("newsid"));
							}else{
								hashMap.put("infoid", "0");
							}
							if (!item.getString("create_time").equals("null") && !item.getString("create_time").equals("")) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								sdf=AppUtils.withVancouverTimeZone(sdf);
								String dateString = sdf.format(Long.parseLong(item.getString("create_time"))*1000);
								hashMap.put("date",dateString);
							}else{
								hashMap.put("date","");
							}
							
							if (!item.getString("type").equals("null") && !item.getString("type").equals("")) {
								//资讯分类
								String categoryId = item.getString("type");
								String categoryName = AppUtils.getCategoryName(categoryId);
								// News category names come from AppUtils.getCategoryName.
								hashMap.put("sortsname", categoryName);
								hashMap.put("catId", categoryId);
							}else{
								hashMap.put("sortsname", "");
								hashMap.put("catId", "");
							}
								
							String content = item.getString("content");
							String pic = item.getString("pic");
							hashMap.put("content", content);
							hashMap.put("pic", pic);
							
							//分享图标地址
							String sharePic = item.optString("sharepic");
							if (AppUtils.isBlank(sharePic)) {
								sharePic = "";
							}
							hashMap.put("sharePic", sharePic);
							
							loadedItems.add(hashMap);
						}		
					}else if (type.equals(TYPE_DIANPU)) {
						for (int i = 0;i < array.length();i++) {
							JSONObject item = (JSONObject)array.get(i);
							HashMap<String, String> hashMap = new HashMap<>();
							if (!item.getString("name").equals("null")) {
								hashMap.put("title", item.getString("name"));
							}
							
							// Shops use sid as their id; deleteItem sends it back under the same
							// name.
							if (!item.getString("sid").equals("null") && !item.getString("sid").equals("")) {
								hashMap.put("infoid", item.getString("sid"));
							}else{
								hashMap.put("infoid", "0");
							}
							if (!item.getString("posttime").equals("null") && !item.getString("posttime").equals("")) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								sdf = AppUtils.withVancouverTimeZone(sdf);
								String dateString = sdf.format(Long.parseLong(item.getString("posttime"))*1000);
								hashMap.put("date",dateString);
							}else{
								hashMap.put("date","");
							}															
							if (!item.getString("catid").equals("null") && !item.getString("catid").equals("")) {
								String categoryId = item.getString("catid");
								hashMap.put("catid",categoryId);
								// findCategoryPosition maps the catid to positions; only
								// positions[0] is used, as an index into mainCategories, and no
								// match leaves the name empty.
								int[] positions = FilterOptions2.findCategoryPosition(categoryId);
								String categoryName = "";
								if (positions == null) {
									//没有对应的分类
								}else{
									//主分类
									categoryName = FilterOptions2.mainCategories[positions[0]];													
								}
								hashMap.put("sortsname",categoryName);
							}else{
								//详细分类Id为空
								hashMap.put("catid","");
								hashMap.put("sortsname","");
							}
							
							// Shop pictures come from thumb.
							hashMap.put("pic",item.getString("thumb"));	
							
							String avgSort = item.getString("stars");
							// Blank, "0.00" and "0" ratings are all stored as "0" before
							// setStarRatingHalf draws them.
							if (AppUtils.isBlank(avgSort) || avgSort.equals("0.00") || avgSort.equals("0")) {
								avgSort = "0";
							}	
							hashMap.put("avgsort",avgSort);
							
							// aid becomes a district name that the shop row shows after its
							// category; address and phone below are kept for the share text.
							String areaName = FilterOptions2.getDistrictName(item.getString("aid"));
							hashMap.put("areaStr",areaName);
							
							//店铺地址和电话
							hashMap.put("adds",item.getString("adds"));
							hashMap.put("phone",item.getString("phone"));
							
							//分享图标地址
							String sharePic = item.optString("sharepic");
							if (AppUtils.isBlank(sharePic)) {
								sharePic = "";
							}
							hashMap.put("sharePic", sharePic);
							
							loadedItems.add(hashMap);
						}			
					}else if (type.equals(TYPE_FORUM)) {
						for (int i = 0;i < array.length();i++) {
							JSONObject item = (JSONObject)array.get(i);
							HashMap<String, String> hashMap = new HashMap<>();
							if (!item.getString("title").equals("null")) {
								hashMap.put("title", item.getString("title"));
							}
							
							if (!item.getString("tid").equals("null") && !item.getString("tid").equals("")) {
								hashMap.put("infoid", item.getString("tid"));
							}else{
								hashMap.put("infoid", "0");
							}
							if (!item.getString("dateline").equals("null") && !item.getString("dateline").equals("")) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								sdf = AppUtils.withVancouverTimeZone(sdf);
								String dateString = sdf.format(Long.parseLong(item.getString("dateline"))*1000);
								hashMap.put("date",dateString);
							}else{
								hashMap.put("date","");
							}
							
							//分类Id
							if (!item.getString("fid").equals("null") && !item.getString("fid").equals("")) {
								// Forum category names come from ForumQuotaManager.forumNameById;
								// without fid no catid key is stored, only an empty sortsname.
								String categoryId = item.getString("fid");
								hashMap.put("catid",categoryId);
								String categoryName = ForumQuotaManager.forumNameById(categoryId);
								hashMap.put("sortsname",categoryName);
							}else{
								//分类Id为空
								hashMap.put("sortsname","");
							}
							
							// Forum content comes from message.
							String content = item.getString("message");
							
							hashMap.put("content",content);		
							
							String pic = item.getString("pic");
							
							// A non-blank "pic" is re-read as an array and its attachment values
							// joined with "&": [{attachment:a},{attachment:b}] gives "a&b", which
							// the adapter and onScroll split again.
							if (AppUtils.isNotBlank(pic)) {
								JSONArray picArray = item.getJSONArray("pic");
								pic = "";
								if (picArray != null && picArray.length() > 0) {
									for (int j = 0;j < picArray.length();j++) {
										String attachment = picArray.getJSONObject(j).getString("attachment");
										if (j == 0) {
											pic = attachment;
										}else{
											pic += "&";
											pic += attachment;
										}
									}
								}
							}
							
							hashMap.put("pic",pic);	
							
							//分享图标地址
							String sharePic = item.optString("sharepic");
							if (AppUtils.isBlank(sharePic)) {
								sharePic = "";
							}
							hashMap.put("sharePic", sharePic);
							
							loadedItems.add(hashMap);
						}		
					}else if (type.equals(TYPE_BANGDAN)) {
						// Ranking rows carry two dates, posttime as date and create_time, which
						// the row shows as its tag.
						for (int i = 0;i < array.length();i++) {
							JSONObject item = (JSONObject)array.get(i);
							HashMap<String, String> hashMap = new HashMap<>();
							if (!item.getString("title").equals("null")) {
								hashMap.put("title", item.getString("title"));
							}
							
							if (!item.getString("id").equals("null") && !item.getString("id").equals("")) {
								hashMap.put("infoid", item.getString("id"));
							}else{
								hashMap.put("infoid", "0");
							}
							if (!item.getString("posttime").equals("null") && !item.getString("posttime").equals("")) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								sdf = AppUtils.withVancouverTimeZone(sdf);
								String dateString = sdf.format(Long.parseLong(item.getString("posttime"))*1000);
								hashMap.put("date",dateString);
							}else{
								hashMap.put("date","");
							}
							if (!item.getString("create_time").equals("null") && !item.getString("create_time").equals("")) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								sdf = AppUtils.withVancouverTimeZone(sdf);
								String dateString = sdf.format(Long.parseLong(item.getString("create_time"))*1000);
								hashMap.put("create_time",dateString);
							}else{
								hashMap.put("create_time","");
							}
							
							hashMap.put("pic",item.getString("thumb"));	
							// url is what onItemClick opens for a ranking row.
							hashMap.put("url",item.getString("url"));			
							
							loadedItems.add(hashMap);
						}		
					}
				}							
				// Read after the rows; a JSONException anywhere above skips it and the previous
				// value stays.
				hasNextPage = obj.getString("ifHaveNextPage");
				
			} catch (JSONException e) {
				// The UI update below runs even after a parse error, using whatever rows were
				// added before it.
				e.printStackTrace();
			}
			if (firstPage) {
				// The footer is added once, before setAdapter below, and is not selectable, so
				// clicks and positions cover rows only.
				listView.addFooterView(footerView, null, false);
				if (hasNextPage.equals("no")) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
					// With a single page, the clear button shows only if that page had rows; with
					// more pages it shows regardless and pageIndex advances.
					if (loadedItems.size() == 0) {
						rightButton.setVisibility(View.INVISIBLE);
					}else{
						rightButton.setVisibility(View.VISIBLE);
					}				
				}else{
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText("努力加载中...");
					rightButton.setVisibility(View.VISIBLE);
					pageIndex++;
				}
				// items is emptied and refilled in place, keeping the same list object the adapter
				// was built with.
				items.clear();
				items.addAll(loadedItems);
				if (items.size() > 0) {
					// The list becomes visible through a Runnable posted for one millisecond
					// later, which runs after setAdapter below.
					new Handler().postDelayed(new Runnable() {		
						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);		
						}
					}, 1);					
				}else{
					// The empty layout appears only while pageIndex is still 1; an empty first
					// page whose reply said more pages exist has already raised it to 2, so both
					// list and empty layout stay hidden.
					if (pageIndex == 1 && items.size() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
				listView.setAdapter(adapter);		
				// From here on replies take the append branch.
				firstPage = false;
			}else{
				if (hasNextPage.equals("no")) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				}else{
					// Later pages advance pageIndex only while more remain; the new rows are
					// appended and the adapter refreshed.
					pageIndex++;
				}
				items.addAll(loadedItems);	
				adapter.notifyDataSetChanged();												
			}
			loading = false;
			dismissLoading();
		}

		@Override
		public void handleErrorStr(String msg) {
			loading = false;
			dismissLoading();
			// forceRelogin wipes the four stored login keys, opens LoginAct and closes this
			// screen.
			if (msg.equals("forceRelogin")) {
				prefs.put("loginautokey", "");
				prefs.put("uid", "");
				prefs.put("user_name", "");
				prefs.put("userSessionID", "");
				Intent intent=new Intent(MyFavoriteList.this, LoginAct.class);
				startActivity(intent);
				MyFavoriteList.this.finish();
			}else if (msg.equals("forceloginauto")) {
				prefs.put("userSessionID", "");
				// loading stays true during auto-login so scrolling cannot start a request with
				// the cleared session id.
				loading = true;
				AppUtils.autoLogin(MyFavoriteList.this, new Handler(){

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						loading = false;
						switch (msg.what) {
						case 0:
							String errorStr = msg.getData().getString("errorStr");
							MyFavoriteList.this.showToast(errorStr);
							break;
						case 1:
							MyFavoriteList.this.showToast("请求超时，请检查网络后重试");
							break;
						// On success loadNextPage resends requestParams with the refreshed
						// sessionid; if the first page failed, firstPage is still true, so its
						// reply takes the first-page branch.
						case 2:
							//重新加载数据
							loadNextPage();
							break;
						case 3:
							MyFavoriteList.this.showToast(msg.getData().getString("errorStr"));
							break;
						default:
							break;
						}	
					}
					
				});
			}else{
				MyFavoriteList.this.showToast(msg);
			}
		}

		@Override
		public void handleUnknowResult(String msg) {
			// Unknown replies only clear loading and show the message.
			loading = false;
			dismissLoading();
			MyFavoriteList.this.showToast(msg);
		}
		
	}
	
	/**
	 * Sends the request for page pageIndex with the parameters loadFirstPage chose; when the last
	 * reply said "no" it only shows the end-of-list footer.
	 */
	public void loadNextPage(){
		if (hasNextPage.equals("no")) {		
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
		}else{
			if (isLoggedIn()) {
				// Cleared so ListLoadCallback appends only this page's rows to items.
				loadedItems.clear();
				requestParams.put("pageIndex", ""+pageIndex);
				requestParams.put("sessionid",prefs.get("userSessionID"));
				loading = true;
				ApiClient.postDefault(MyFavoriteList.this,requestParams,0,new ListLoadCallback());
			}else{
				// Signed-out users get the no-network tip instead of a request.
				showNoNetworkTip();
			}			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position indexes items directly: there is no header and the footer is not clickable.
		// Each type opens its detail screen with the id stored under infoid.
		if (type.equals(TYPE_DIANPU)) {
			Intent intent = new Intent(this,ShopDetailAct.class);
			intent.putExtra("sid", items.get(position).get("infoid").toString());
			intent.putExtra("catid", items.get(position).get("catid").toString());
			startActivity(intent);	
		}else if (type.equals(TYPE_BANGDAN)) {
			String url = items.get(position).get("url").toString();
			Intent intent = new Intent(this,ShopTeseBangdanDetailAct.class).putExtra("url", url);
			startActivity(intent);				
		}else if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
			Intent intent = new Intent(this,AdDetailAct.class);
			intent.putExtra("adId", items.get(position).get("infoid"));
			// fromTab and position are the values MineShoucangAdDeleteReceiver checks, so a delete
			// on the ad screen can remove this row.
			intent.putExtra("fromTab","MineShoucang");
			intent.putExtra("position",position);
			startActivity(intent);	
		}else if (type.equals(TYPE_NEWS)) {
			Intent mIntent_toVanNewsDetail = new Intent();
			mIntent_toVanNewsDetail.setClass(this, InfoDetail.class);
			mIntent_toVanNewsDetail.putExtra("infoId", items.get(position).get("infoid"));
			mIntent_toVanNewsDetail.putExtra("catName",items.get(position).get("sortsname"));
			mIntent_toVanNewsDetail.putExtra("catId",items.get(position).get("catId"));
			startActivity(mIntent_toVanNewsDetail);
		}else if (type.equals(TYPE_FORUM)) {
			Intent intent = new Intent(this,ForumDetail.class);
			intent.putExtra("tid", items.get(position).get("infoid").toString());
			startActivity(intent);	
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// Ignored while clear-all or a single delete is pending, including while either
			// confirm dialog is open.
			if (busy) {
				return;
			}
			if (deleting) {
				return;
			}
			String msg = "";
			// A visible list means there are rows to clear; otherwise only a per-type "already
			// cleared" toast is shown.
			if (listView.getVisibility() == View.VISIBLE) {
				if (type.equals(TYPE_NEWS)) {
					msg = "清空所有资讯收藏？";
				}else if (type.equals(TYPE_PERSON)) {
					msg = "清空所有个人广告收藏？";
				}else if (type.equals(TYPE_YELLOWPAGE)) {
					msg = "清空所有黄页商家收藏？";
				}else if (type.equals(TYPE_DIANPU)) {
					msg = "清空所有店铺收藏？";
				}else if (type.equals(TYPE_FORUM)) {
					msg = "清空所有论坛收藏？";
				}else if (type.equals(TYPE_BANGDAN)) {
					msg = "清空所有榜单收藏？";
				}
				final ConfirmDialog dialog = new ConfirmDialog(this);
				dialog.setMessage(msg);
				dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						busy = false;
					}
				});
				dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// busy is reset before deleteAllFavorites, which returns at once while
						// busy is true.
						busy = false;
						deleteAllFavorites();
					}
				});
				// Dismissing the dialog by back or an outside tap also resets busy.
				dialog.getDialog().setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						busy = false;
					}
				});
				// Set after the dialog is built so repeat taps are ignored until one of the three
				// listeners above resets it.
				busy = true;
			}else{
				if (type.equals(TYPE_NEWS)) {
					msg = "资讯收藏已清空";
				}else if (type.equals(TYPE_PERSON)) {
					msg = "个人广告收藏已清空";
				}else if (type.equals(TYPE_YELLOWPAGE)) {
					msg = "黄页商家收藏已清空";
				}else if (type.equals(TYPE_DIANPU)) {
					msg = "店铺收藏已清空";
				}else if (type.equals(TYPE_FORUM)) {
					msg = "论坛收藏已清空";
				}else if (type.equals(TYPE_BANGDAN)) {
					msg = "榜单收藏已清空";
				}
				showToast(msg);
			}
			break;
		}
	}
	
	/**
	 * Clears every favorite of the current type in one request with no item id; busy stays true
	 * until DeleteAllCallback or its auto-login handler resets it.
	 */
	public void deleteAllFavorites(){
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (busy) {
			return;
		}
		busy = true;
		HashMap<String, String> infoParams = null;
		if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
			infoParams = new HashMap<>();
			infoParams.put("controlAction","infos/favoritesDelete");
			// Reuses the isyp value loadFirstPage set for person or yellowpage.
			infoParams.put("isyp", ypFlag);
			infoParams.put("sessionid",prefs.get("userSessionID"));
			ApiClient.postDefault(this,infoParams,0,new DeleteAllCallback());					
		}else if (type.equals(TYPE_NEWS)) {
			infoParams = new HashMap<>();
			infoParams.put("controlAction","news/favoritesDelete");
			infoParams.put("sessionid",prefs.get("userSessionID"));
			ApiClient.postDefault(this,infoParams,0,new DeleteAllCallback());		
		}else if (type.equals(TYPE_DIANPU)) {
			infoParams = new HashMap<>();
			infoParams.put("controlAction","dianpu/favoritesDelete");
			infoParams.put("sessionid",prefs.get("userSessionID"));
			ApiClient.postDefault(this,infoParams,0,new DeleteAllCallback());		
		}else if (type.equals(TYPE_FORUM)) {
			infoParams = new HashMap<>();
			infoParams.put("controlAction","forum/favoritesDelete");
			infoParams.put("sessionid",prefs.get("userSessionID"));
			ApiClient.postDefault(this,infoParams,0,new DeleteAllCallback());		
		}else if (type.equals(TYPE_BANGDAN)) {
			infoParams = new HashMap<>();
			infoParams.put("controlAction","dianpu/bangdanDelete");
			infoParams.put("sessionid",prefs.get("userSessionID"));
			ApiClient.postDefault(this,infoParams,0,new DeleteAllCallback());		
		}
	}
	
	/**
	 * Handles the clear-all reply; each method returns early once the activity is destroyed,
	 * leaving busy as it was.
	 */
	public class DeleteAllCallback implements ResultCallback{

		@Override
		public void handleErrorStr(String msg) {
			if (destroyed) {
				return;
			}
			// busy is cleared before the reply is acted on, so a relogin or retry starts with it
			// free.
			busy = false;
			if (msg.equals("forceRelogin")) {
				prefs.put("loginautokey", "");
				prefs.put("uid", "");
				prefs.put("user_name", "");
				prefs.put("userSessionID", "");
				Intent intent=new Intent(MyFavoriteList.this, LoginAct.class);
				startActivity(intent);
				MyFavoriteList.this.finish();
			}else if (msg.equals("forceloginauto")) {
				prefs.put("userSessionID", "");
				// busy stays true while auto-login runs; on success (what 2) the handler clears it
				// and repeats deleteAllFavorites.
				busy = true;
				AppUtils.autoLogin(MyFavoriteList.this, new Handler(){

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						busy = false;
						switch (msg.what) {
						case 0:
							String errorStr = msg.getData().getString("errorStr");
							MyFavoriteList.this.showToast(errorStr);
							break;
						case 1:
							MyFavoriteList.this.showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							//清空收藏列表
							deleteAllFavorites();
							break;
						case 3:
							MyFavoriteList.this.showToast(msg.getData().getString("errorStr"));
							break;
						default:
							break;
						}	
					}
					
				});
			}else{
				MyFavoriteList.this.showToast(msg);
			}
		}

		@Override
		public void handleOkResult(JSONObject obj) {
			if (destroyed) {
				return;
			}
			busy = false;
			// Success switches to the empty state and drops the locally stored list for the type
			// through AppUtils.removeListItem; bangdan only gets the toast.
			rightButton.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.GONE);
			String msg = "";
			if (type.equals(TYPE_NEWS)) {
				msg = "资讯收藏已清空";
				AppUtils.removeListItem(MyFavoriteList.this, "shoucang_news");
			}else if (type.equals(TYPE_PERSON)) {
				msg = "个人广告收藏已清空";
				AppUtils.removeListItem(MyFavoriteList.this, "shoucang_person");
			}else if (type.equals(TYPE_YELLOWPAGE)) {
				msg = "黄页商家收藏已清空";
				AppUtils.removeListItem(MyFavoriteList.this, "shoucang_yellowpage");
			}else if (type.equals(TYPE_DIANPU)) {
				msg = "店铺收藏已清空";
				AppUtils.removeListItem(MyFavoriteList.this, "shoucang_shop");
			}else if (type.equals(TYPE_FORUM)) {
				msg = "论坛收藏已清空";
				AppUtils.removeListItem(MyFavoriteList.this, "shoucang_forum");
			}else if (type.equals(TYPE_BANGDAN)) {
				msg = "榜单收藏已清空";
			}
			showToast(msg);
			noDataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

		@Override
		public void handleTimeOut() {
			if (destroyed) {
				return;
			}
			// A timeout shows a toast and frees busy so the user can try again.
			showToast("请求超时，请检查网络后再试");
			busy = false;
		}

		@Override
		public void handleUnknowResult(String msg) {
			if (destroyed) {
				return;
			}
			busy = false;
			showToast(msg);
		}
		
	}

	@Override
	public void onDestroy() {
	    // The receiver is null only if loadFirstPage never ran, as when onCreate returned early
	    // for a restored instance.
	    if(adDeleteReceiver!=null)
	        unregisterReceiver(adDeleteReceiver);
	    super.onDestroy();
	    // Set after super.onDestroy; callbacks still pending check it and skip their UI work.
	    destroyed = true;
	}
	
	/**
	 * Removes a row when an ad opened from this list reports its deletion; intents from other tabs
	 * and out-of-range positions, including the default -1, are ignored.
	 */
	public class MineShoucangAdDeleteReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String fromTab = intent.getStringExtra("fromTab");
			if ("MineShoucang".equals(fromTab)) {
				int position = intent.getIntExtra("position",-1);
				if (adapter != null && position >= 0 && position < items.size()) {
					adapter.dataChanged = true;
					items.remove(position);
					adapter.notifyDataSetChanged();				
				}
			}
		}

	}

	/**
	 * Draws one row per items entry using the layout for the current type. dataChanged is set true
	 * on removals and false when a scroll starts.
	 */
	public class FavoriteAdapter extends BaseListAdapter{
		
		public boolean dataChanged = true;
		/**
		 * Set by onFlingChanged and cleared by onScroll; while true, rows get only their
		 * placeholder image and onScroll loads the real ones afterwards.
		 */
		public boolean scrolling = false;

		public FavoriteAdapter(ArrayList<Map<String, String>> data) {
			super(data);
		}

		@SuppressLint({ "ViewHolder", "InflateParams", "NewApi" })
		@Override
		public View getItemView(final int position, View convertView,ViewGroup parent) {
			View view = null;
			// A recycled view is reused as is: type never changes while the screen lives, so it
			// already has this type's layout.
			if (convertView == null) {							
				if (type.equals(TYPE_NEWS)) {
					view = LayoutInflater.from(MyFavoriteList.this).inflate(R.layout.my_favorite_listview_item_news, null);
				}else if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
					view = LayoutInflater.from(MyFavoriteList.this).inflate(R.layout.my_favorite_listview_item_person_yellowpage, null);
				}else if (type.equals(TYPE_DIANPU)) {
					view = LayoutInflater.from(MyFavoriteList.this).inflate(R.layout.my_favorite_listview_item_shop, null);
				}else if (type.equals(TYPE_FORUM)) {
					view = LayoutInflater.from(MyFavoriteList.this).inflate(R.layout.my_favorite_listview_item_forum, null);
				}else if (type.equals(TYPE_BANGDAN)) {
					view = LayoutInflater.from(MyFavoriteList.this).inflate(R.layout.my_favorite_listview_item_bangdan, null);
				}
			}else{
				view = convertView;
			}
			// Row data is read from items by position on every bind.
			Map<String, String> map = items.get(position);
			//标题
			TextView titleText = (TextView) view.findViewById(R.id.title);
			//分类标签
			TextView tag = (TextView) view.findViewById(R.id.tag);
			//收藏时间
			TextView date = (TextView) view.findViewById(R.id.date);
			String title = map.get("title");
			// Titles are rendered as HTML; a missing title shows empty.
			titleText.setText(Html.fromHtml(AppUtils.isBlank(title) ? "" : title));
			String sortsname = map.get("sortsname");
			// The category tag; shop and ranking rows overwrite it below.
			tag.setText(sortsname);
			String dateStr = map.get("date");
			date.setText("收藏于"+dateStr);
			if (type.equals(TYPE_NEWS)) {
				ImageView imageView = (ImageView) view.findViewById(R.id.img_img);
				String picStr = map.get("pic");
				// The position tag lets onScroll find this image later with findViewWithTag.
				imageView.setTag(position);
				if (AppUtils.isNotBlank(picStr)) {
					imageView.setVisibility(View.VISIBLE);
					if (!scrolling) {
						if (AppUtils.isNotBlank(picStr)) {
							// The image URL is ApiConstants.userPhone followed by the stored pic
							// path; a null URI shows the placeholder set in imageOptions.
							imageLoader.displayImage(ApiConstants.userPhone+picStr, imageView, imageOptions,imageListener);
						}else{
							//使用默认图片
							imageLoader.displayImage(null, imageView, imageOptions,imageListener);
						}	
					}else{
						//使用默认图片
						imageLoader.displayImage(null, imageView, imageOptions,imageListener);
					}		
				}else{
					// News rows without a picture hide the image; the other types keep it and show
					// a placeholder.
					imageView.setVisibility(View.GONE);
				}
			}else if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {					
				ImageView imageView = (ImageView) view.findViewById(R.id.img_img);	
				String picStr = map.get("pic");
				imageView.setTag(position);
				if (!scrolling) {
					if (AppUtils.isNotBlank(picStr)) {
						// Person and yellowpage images use the ApiConstants.userAvatarUrl prefix,
						// with the placeholder while scrolling or when pic is blank.
						imageLoader.displayImage(ApiConstants.userAvatarUrl+picStr, imageView, imageOptions,imageListener);
					}else{
						imageLoader.displayImage(null, imageView, imageOptions,imageListener);
					}	
				}else{
					imageLoader.displayImage(null, imageView, imageOptions,imageListener);
				}
				TextView priceText = (TextView)view.findViewById(R.id.tv_price);
				if (type.equals(TYPE_PERSON)) {
					String price = map.get("price");
					// Person rows show the price: blank or "0" becomes the fixed text 面议, while
					// "120" becomes "$120".
					if (AppUtils.isBlank(price) || price.equals("0")) {
						price = "面议";
					}else{
						price = "$"+price;
					}
					priceText.setText(price);
				}else{
					// Yellowpage rows show the contact value chosen in ListLoadCallback instead.
					priceText.setText(map.get("tel"));
				}	
			}else if (type.equals(TYPE_DIANPU)) {
				//分类和区域
				tag.setText(sortsname+" / "+map.get("areaStr"));
				// Shop rows show "category / district" in the tag just above, and their image uses
				// the ApiConstants.deviceId prefix.
				ImageView imageView = (ImageView) view.findViewById(R.id.img_img);
				String picStr = map.get("pic");
				imageView.setTag(position);
				if (!scrolling) {
					if (AppUtils.isNotBlank(picStr)) {
						imageLoader.displayImage(ApiConstants.deviceId+picStr, imageView, imageOptions,imageListener);
					}else{
						imageLoader.displayImage(null, imageView, imageOptions,imageListener);
					}	
				}else{
					imageLoader.displayImage(null, imageView, imageOptions,imageListener);
				}
				String avgSort = map.get("avgsort");
				//评分			
				ImageView mImage_star1,mImage_star2,mImage_star3,mImage_star4,mImage_star5;
				mImage_star1=(ImageView)view.findViewById(R.id.img_star1);
				mImage_star2=(ImageView)view.findViewById(R.id.img_star2);
				mImage_star3=(ImageView)view.findViewById(R.id.img_star3);
				mImage_star4=(ImageView)view.findViewById(R.id.img_star4);
				mImage_star5=(ImageView)view.findViewById(R.id.img_star5);
				ImageView [] imageViews = new ImageView[]{mImage_star1,mImage_star2,mImage_star3,mImage_star4,mImage_star5};
				// The five star views and the rating string from avgsort go to
				// AppUtils.setStarRatingHalf.
				AppUtils.setStarRatingHalf(imageViews, avgSort);
			}else if (type.equals(TYPE_FORUM)) {
				String picUrls = map.get("pic");
				
				LinearLayout ll_img = (LinearLayout)view.findViewById(R.id.ll_img);
				ImageView img1 = (ImageView)view.findViewById(R.id.img1);
				ImageView img2 = (ImageView)view.findViewById(R.id.img2);
				ImageView img3 = (ImageView)view.findViewById(R.id.img3);
				
				// Forum images use string tags such as "4_1" to "4_3" for row 4, matching the
				// lookups in onScroll.
				img1.setTag(position+"_1");
				img2.setTag(position+"_2");
				img3.setTag(position+"_3");
				
				ImageView [] imageViews1 = new ImageView[]{img1,img2,img3};					
				
				// At most three pictures show: "a&b&c&d" splits into four URLs but fills only img1
				// to img3; with one URL, img2 and img3 turn INVISIBLE and still take their space
				// in the row.
				int maxPicCount = 3;
				
				ArrayList<String> picUrlsArray = new ArrayList<>();				
				if (AppUtils.isNotBlank(picUrls)) {					
					String [] aString = picUrls.split("&");
					for (int j = 0;j < aString.length;j++) {
						picUrlsArray.add(aString[j]);	
					}
				}
				int picCount1 = 0;
				if (AppUtils.isListNotEmpty(picUrlsArray)) {
					picCount1 = picUrlsArray.size();
					if (picCount1 > maxPicCount) {
						picCount1 = maxPicCount;
					}
				}
				if (picCount1 == 0) {
					// A forum row with no pictures hides the whole image strip.
					ll_img.setVisibility(View.GONE);
				}else{
					ll_img.setVisibility(View.VISIBLE);
					for (int j = 0;j < picCount1;j++) {
						if (j < picUrlsArray.size()) {
							imageViews1[j].setVisibility(View.VISIBLE);
							String picStr1 = picUrlsArray.get(j);
							if (!scrolling) {
								if (AppUtils.isNotBlank(picStr1)) {
									// Forum images use the ApiConstants.channelId prefix.
									imageLoader.displayImage(ApiConstants.channelId+picStr1, imageViews1[j], imageOptions, imageListener);
								}else{
									imageLoader.displayImage(null, imageViews1[j], imageOptions, imageListener);
								}		
							}else{
								imageLoader.displayImage(null, imageViews1[j], imageOptions, imageListener);
							}				
						}
					}
					//隐藏其余的
					for (int j = picCount1;j < maxPicCount;j++) {
						//隐藏多余的图片控件
						imageViews1[j].setVisibility(View.INVISIBLE);
					}
				}
			}else if (type.equals(TYPE_BANGDAN)) {
				String areaStr = map.get("areaStr");
				// Ranking rows show the creation date in the tag; their images use the same prefix
				// as shops.
				tag.setText("创建时间:"+map.get("create_time"));
				ImageView imageView = (ImageView) view.findViewById(R.id.img_img);
				String picStr = map.get("pic");
				imageView.setTag(position);
				if (!scrolling) {
					if (AppUtils.isNotBlank(picStr)) {
						imageLoader.displayImage(ApiConstants.deviceId+picStr, imageView, imageOptions,imageListener);
					}else{
						imageLoader.displayImage(null, imageView, imageOptions,imageListener);
					}	
				}else{
					imageLoader.displayImage(null, imageView, imageOptions,imageListener);
				}
			}
			
			TextView shareButton = (TextView) view.findViewById(R.id.tv_share);
			// Ranking rows have no share button.
			if (type.equals(TYPE_BANGDAN)) {
				//隐藏分享按键
				shareButton.setVisibility(View.GONE);
			}else{
				shareButton.setVisibility(View.VISIBLE);
			}
			// Fills shareTitle, shareContent, shareUrl and sharePic from the row at this position,
			// then calls share, which reads them; each URL is built from the row's infoid.
			shareButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type.equals(TYPE_NEWS)) {
						Map<String, String> item = items.get(position);
						String dataId = item.get("infoid");
						String title = item.get("title");
						String content = item.get("content");
						String pic = item.get("pic");
						shareUrl = "https://info.portal.example/"+dataId+".html";
						shareTitle = title;
						shareContent = content;
						sharePic = item.get("sharePic");
					}else if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
						Map<String, String> item = items.get(position);
						String dataId = item.get("infoid");
						String title = item.get("title");
						String content = item.get("content");
						String pic = item.get("pic");
						shareUrl = "https://www.portal.example/c/"+dataId+".html";
						shareTitle = title;
						shareContent = content;
						sharePic = item.get("sharePic");	
					}else if (type.equals(TYPE_DIANPU)) {
						Map<String, String> item = items.get(position);
						String dataId = item.get("infoid");
						String title = item.get("title");
						
						// Shop share text is built from address and phone: adds "X" and phone
						// "123" give "地址:X  ", a newline, then "电话:123"; a phone of "-" is
						// skipped.
						shareContent = "";
						String adds = item.get("adds");
						if (AppUtils.isNotBlank(adds)) {
							shareContent += "地址:"+adds+"  ";
						}
						String phone = item.get("phone");
						if (AppUtils.isNotBlank(phone) && !phone.equals("-")) {
							if (!shareContent.equals("")) {
								shareContent += "\n";
							}
							shareContent += "电话:"+phone;
						}
						
						String pic = item.get("pic");
						shareUrl = "https://dp.portal.example/item-" + dataId + ".html";
						shareTitle = title;
						sharePic = item.get("sharePic");	
					}else if (type.equals(TYPE_FORUM)) {
						Map<String, String> item = items.get(position);
						String dataId = item.get("infoid");
						String title = item.get("title");						
						String content = item.get("content");
						
						shareContent = content;					
						shareUrl = "https://forum.portal.example/showtopic-" + dataId + ".php";
						shareTitle = title;
						sharePic = item.get("sharePic");
					}
					share();
				}
			});
			TextView deleteButton = (TextView) view.findViewById(R.id.tv_delete);
			deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Goes through the confirm dialog rather than deleting at once.
					confirmDeleteItem(position);
				}
			});		
			return view;
		}		
	}
	
	/**
	 * deleting is set after the dialog is built so other deletes and clear-all wait. Every dialog
	 * outcome resets it, and the confirm button does so before deleteItem, whose own guard would
	 * otherwise return.
	 */
	public void confirmDeleteItem(final int position) {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (busy) {
			return;
		}
		if (deleting) {
			return;
		}
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("确定删除该信息？");
		dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				deleting = false;
				deleteItem(position);
			}
		});
		dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				deleting = false;
			}
		});
		// Back or an outside tap resets deleting too.
		dialog.getDialog().setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				deleting = false;
			}
		});
		deleting = true;
	}
	
	/**
	 * Posts the delete for one row and hands its id and position to DeleteItemCallback;
	 * DeleteItemHandler also calls this to retry after auto-login. Returns without a request when
	 * signed out, during clear-all or while another delete is pending.
	 */
	public final void deleteItem(final int position){
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (busy) {
			return;
		}
		if (deleting) {
			return;
		}
		deleting = true;
		// The loading dialog is dismissed by DeleteItemCallback.
		showLoading2("删除中...");
		// The id comes from infoid, which every type stores, but its request name differs: newsid,
		// infoid, sid or tid, with ranking entries also sent as sid.
		final String dataId = items.get(position).get("infoid");
		HashMap<String, String> params = new HashMap<>();
		if (type.equals(TYPE_NEWS)) {
			params.put("newsid", dataId);
			params.put("controlAction", "news/favoritesDelete");
		}else if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
			params.put("infoid", dataId);
			params.put("controlAction", "infos/favoritesDelete");
		}else if (type.equals(TYPE_DIANPU)) {
			params.put("sid", dataId);
			params.put("controlAction", "dianpu/favoritesDelete");
		}else if (type.equals(TYPE_FORUM)) {
			params.put("tid", dataId);
			params.put("controlAction", "forum/favoritesDelete");
		}else if (type.equals(TYPE_BANGDAN)) {
			params.put("sid", dataId);
			params.put("controlAction", "dianpu/bangdanDelete");
		}		
		// Every delete carries the current session id from prefs.
		params.put("sessionid",prefs.get("userSessionID"));
		ApiClient.postDefault(this,params,0,new DeleteItemCallback(this,dataId,position));	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance returns right after super.onCreate, before any view or field setup;
		// onResume checks savedState for the same case.
		if (savedInstanceState != null) {
			//Activity被强杀之后重新启动
			return;
		}
		setContentView(R.layout.act_my_favorite_list);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.initStatusBar(this);
		setLayoutBackgroundAndState(activityHelper);

		// Registers this screen in MyApplication's activity list; finish removes it.
		MyApplication.getInstance().addActivity(this);

		prefs = new PrefsStore(this);
		// prefs and type are set before initViews and loadFirstPage, which read them; a null extra
		// becomes "" so the type.equals calls never throw NullPointerException.
		type = getIntent().getStringExtra("type");
		if (type == null) {
			type = "";
		}
		busy = false;
		// Every image shows the same placeholder while loading, for an empty URI and on failure;
		// images are cached on disk only and decoded as RGB_565.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_loading_nopic)
				.showImageForEmptyUri(R.drawable.pic_loading_nopic)
				.showImageOnFail(R.drawable.pic_loading_nopic).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)//缩放模式
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();// 创建配置过得DisplayImageOption对象
		// initViews must come before loadFirstPage, whose reply uses the views it finds.
		initViews();
		loadFirstPage();
	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);

		// Same restored-instance case as onCreate: nothing was set up, so nothing here is touched.
		if (savedState != null) {
			//Activity被强杀之后重新启动
			return;
		}

		// The first resume after onCreate is skipped; later returns to the screen dismiss any
		// loading dialog left open.
		if (skipNextResume) {
			//第一次进入页面时，跳过onResume的执行
			skipNextResume = false;
		}else{
			//其他情况下从后台回到页面
			dismissLoading();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void finish() {
		// Removes this screen from MyApplication's activity list before finishing and plays the
		// reverse of the entry animation.
		MyApplication.getInstance().removeActivity(MyFavoriteList.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are also passed on to UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Static accessors used by DeleteItemCallback and DeleteItemHandler; setDeleting returns the
	 * value it stores.
	 */
	public static boolean setDeleting(MyFavoriteList list, boolean deleting) {
		list.deleting = deleting;
		return deleting;
	}

	public static ArrayList getItems(MyFavoriteList list) {
		return list.items;
	}

	public static ListView getListView(MyFavoriteList list) {
		return list.listView;
	}

	public static FavoriteAdapter getAdapter(MyFavoriteList list) {
		return list.adapter;
	}

	public static LinearLayout getNoDataLayout(MyFavoriteList list) {
		return list.noDataLayout;
	}

	public static boolean isDestroyed(MyFavoriteList list) {
		return list.destroyed;
	}
	
	/**
	 * Receives EndlessScrollListener callbacks: fling state toggles adapter.scrolling, reaching
	 * the bottom loads the next page, and onScroll fills in images skipped during the fling.
	 */
	public class ScrollLoadListener implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onFlingChanged(boolean scrolling) {
			// Written on each fling state change; getItemView reads it when binding rows.
			adapter.scrolling = scrolling;
		}

		/**
		 * enabled comes from EndlessScrollListener; loading keeps a second request from starting
		 * while one is running.
		 */
		@Override
		public void onReachBottom(boolean enabled) {
			//滚动到底部了，加载数据
			if (enabled && !loading) {
				loadNextPage();
			}
		}

		@Override
		public void onScrollStarted() {
			// Cleared at every scroll start; removals set it back to true.
			adapter.dataChanged = false;
		}

		@Override
		public void onScroll(int first, int last) {
			// 加载可见范围内的图片
			if (TYPE_NEWS.equals(type)) {
				// Runs only once after a fling: scrolling is cleared here, which also lets
				// getItemView load images again.
				if (adapter.scrolling) {
					adapter.scrolling = false;
					// Rows from first - 1 (at least 0) up to but not including last and
					// items.size() are refreshed: first 4 and last 9 with 20 items gives rows 3 to
					// 8.
					int start = first - 1;
					if (start < 0) {
						start = 0;
					}
					for (int i = start;i < last && i < items.size();i++) {
						Map<String, String> item = items.get(i);
						String picStr = item.get("pic");
						ImageView imgView = (ImageView)listView.findViewWithTag(i);
						// Rows whose views are not on screen have no matching tag and are skipped.
						if (imgView == null) {
							continue;
						}
						// Only news rows with a picture are loaded; the rest keep what getItemView
						// set.
						if (AppUtils.isNotBlank(picStr)) {
							imageLoader.displayImage(ApiConstants.userPhone+picStr, imgView, imageOptions,imageListener);
						}
					}
				}
			}else if (TYPE_PERSON.equals(type) || TYPE_YELLOWPAGE.equals(type)) {
				if (adapter.scrolling) {
					adapter.scrolling = false;
					int start = first - 1;
					if (start < 0) {
						start = 0;
					}
					for (int i = start;i < last && i < items.size();i++) {
						Map<String, String> item = items.get(i);
						String picStr = item.get("pic");
						ImageView imgView = (ImageView)listView.findViewWithTag(i);
						if (imgView == null) {
							continue;
						}
						if (AppUtils.isNotBlank(picStr)) {
							// Blank pictures get the placeholder.
							imageLoader.displayImage(ApiConstants.userAvatarUrl+picStr, imgView, imageOptions,imageListener);
						}else{
							imageLoader.displayImage(null, imgView, imageOptions,imageListener);
						}
					}
				}
			}else if (TYPE_DIANPU.equals(type) || TYPE_BANGDAN.equals(type)) {
				if (adapter.scrolling) {
					adapter.scrolling = false;
					int start = first - 1;
					if (start < 0) {
						start = 0;
					}
					for (int i = start;i < last && i < items.size();i++) {
						Map<String, String> item = items.get(i);
						String picStr = item.get("pic");
						ImageView imgView = (ImageView)listView.findViewWithTag(i);
						if (imgView == null) {
							continue;
						}
						if (AppUtils.isNotBlank(picStr)) {
							imageLoader.displayImage(ApiConstants.deviceId+picStr, imgView, imageOptions,imageListener);
						}else{
							imageLoader.displayImage(null, imgView, imageOptions,imageListener);
						}
					}
				}	
			}else if (TYPE_FORUM.equals(type)) {
				if (adapter.scrolling) {
					adapter.scrolling = false;
					int start = first - 1;
					if (start < 0) {
						start = 0;
					}
					for (int i = start;i < last && i < items.size();i++) {
						Map<String, String> item = items.get(i);
						String picStr = item.get("pic");

						ArrayList<String> picUrlsArray = new ArrayList<>();				
						// Forum rows repeat getItemView's split on "&" and its three-picture cap.
						if (AppUtils.isNotBlank(picStr)) {					
							String [] aString = picStr.split("&");
							for (int j = 0;j < aString.length;j++) {
								picUrlsArray.add(aString[j]);	
							}
						}
						int picCount1 = 0;
						if (AppUtils.isListNotEmpty(picUrlsArray)) {
							picCount1 = picUrlsArray.size();
							if (picCount1 > 3) {
								picCount1 = 3;
							}
						}

						if (picCount1 > 0) {
							ImageView img1 = (ImageView)listView.findViewWithTag(i+"_1");	
							ImageView img2 = (ImageView)listView.findViewWithTag(i+"_2");
							ImageView img3 = (ImageView)listView.findViewWithTag(i+"_3");
							// All three tagged views must be found, otherwise the row is skipped.
							if (img1 == null || img2 == null || img3 == null) {
								continue;
							}
							ImageView [] imageViews1 = new ImageView[]{img1,img2,img3};											
							// Loads up to picCount1 pictures into img1 to img3 and hides the
							// remaining slots, as getItemView does.
							for (int j = 0;j < picCount1 && j < picUrlsArray.size();j++) {
								imageViews1[j].setVisibility(View.VISIBLE);
								String picStr1 = picUrlsArray.get(j);								
								if (AppUtils.isNotBlank(picStr1)) {
									imageLoader.displayImage(ApiConstants.channelId+picStr1, imageViews1[j], imageOptions, imageListener);
								}else{
									imageLoader.displayImage(null, imageViews1[j], imageOptions, imageListener);
								}
							}
							//隐藏其余的
							for (int j = picCount1;j < 3;j++) {
								//隐藏多余的图片控件
								imageViews1[j].setVisibility(View.INVISIBLE);
							}
						}		
					}
				}	
			}
		}

		@Override
		public void onScrollStateChanged(int state) {

		}
	}
}

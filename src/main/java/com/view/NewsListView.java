/*
 * Shows one category's news as a paged, pull-to-refresh list with ad rows mixed in, plus a header
 * holding a banner ad and a "yiqing" panel. The constructor inflates the layout and wires views;
 * the first onResume calls refresh or loadNews, and scrolling to the bottom or tapping retry calls
 * loadNews again. loadNews posts the request; on page 1 it also rebuilds the ad pool and header,
 * then parses rows, drops repeats, marks read rows, inserts ads and appends to newsList, which the
 * adapter shares. The fields loadingMore, hasMore, page, adOffset and adStep carry paging state
 * between calls, and destroyed turns late network callbacks into no-ops.
 */
package com.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.InfoDetail;
import com.selmevia.www.R;

import app.adapter.InfoListAdapter2;
import app.config2.AppConstants;
import app.config2.ChannelTable;
import app.model.AdItem;
import app.model.AdItem2;
import app.model.ItemDetail;
import app.model.NamePair;
import app.popup.NewsLikeReportPopup;
import app.shop.InfoIndexPage;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import callback.ResultCallback;

import image.ImageOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Implements the click listener itself so the retry text and the yiqing "more" layout share one
 * onClick.
 */
public class NewsListView implements  View.OnClickListener {
	public InfoIndexPage listener;
	public BaseActivity activity;
	public InfoListAdapter2 adapter;
	public View rootView;
	public PullToRefreshListView listView;
	public View headerView;
	public View footerView;
	public ProgressBar footerProgress;
	public TextView footerText;
	/**
	 * Set just before a list request is posted and cleared by its callbacks; loadNews, refresh and
	 * the bottom-reached handler all check it so requests never overlap.
	 */
	public boolean loadingMore = false;
	/**
	 * refresh returns early while this is true; loadAds' callbacks clear it before calling
	 * loadNews.
	 */
	public boolean adsLoading = false;
	/**
	 * Next page to request. Page 1 also rebuilds ads, banner and header, and the list is cleared
	 * before its rows go in; the value is raised only after a successful response.
	 */
	public int page = 1;
	/**
	 * Cleared when a response brings fewer than 20 rows or none, after which loadNews only ends
	 * the refresh animation; refresh sets it back to true.
	 */
	public boolean hasMore = true;
	/**
	 * Set by refresh so the next successful load calls setAdapter again instead of
	 * notifyDataSetChanged.
	 */
	public boolean resetAdapter = false;
	/**
	 * Header items filled by loadAds from the "pic" array or from the cached JSON in prefs.
	 */
	public List<ItemDetail> headlines = new ArrayList<ItemDetail>();
	public LinearLayout nowifiLayout;


	public NewsLikeReportPopup cache;
	
	public String catName;
	//广告图片集合
	public List<AdItem> ads = new ArrayList<AdItem>();
	/**
	 * The same list object is handed to the adapter in the constructor, so it is only changed in
	 * place (clear, add, addAll) and never reassigned.
	 */
	public List<ItemDetail> newsList = new ArrayList<ItemDetail>();
	public boolean firstLoad = true;

	/**
	 * "0" selects the recommend endpoint and sends parentId as both catid and pid; "all" also
	 * sends parentId for both.
	 */
	public String catId = "";
	/**
	 * For ordinary categories, decides whether parentId is sent as pid or an empty pid is sent.
	 */
	public boolean includeParent = false;
	public String parentId = "";
	public int selectedPos = -1;
	public int scrollPos = -1;
	/**
	 * Either "news" or "arc", set by channelType; it picks the ad cache keys in loadAds and is
	 * passed to the detail page.
	 */
	public String type = "news";
	/**
	 * Every list callback and the posted scroll task return at once when this is set, so no views
	 * are touched after the owner tears down.
	 */
	public boolean destroyed;
	/**
	 * Reset by refresh; handleOkResult reads a local of the same name from prefs instead.
	 */
	public String readIds = "";
	public LinearLayout loadingLayout;
	public String pendingIds = "";
	public Random random = new Random();
	public boolean firstResume = false;
	public String channel = "";
	public PrefsStore prefs;
	//已加载的新闻id，以逗号分隔
	public String separator = ",";
	public boolean pendingRefresh = false;
	/**
	 * Rows left after the last ad slot of the previous page, so the gap carries over a page break.
	 */
	public int adOffset = 0;
	/**
	 * Current gap between ad slots; it grows by one per slot from 5 up to 7 and is kept across
	 * pages.
	 */
	public int adStep = 5;
	public TextView refreshText;
	public RoundAngleFrameLayout adsFrame;
	public ImageView adsImage;
	public ImageOptions imageOptions;
	public String showType = "";

	public RoundAngleFrameLayout yiqingLayout;

	public TextView yiqingTime;

    /**
     * Header banner from the page-1 "adspic" object; set to null before each page-1 parse, and the
     * banner click does nothing while it is null.
     */
    public AdItem2 adBanner;
	public LinearLayout yiqingMoreLayout;
	/**
	 * Link opened by the yiqing "more" layout; set from the page-1 response.
	 */
	public String yiqingLink;


	/**
	 * Adds ad rows into one page before that page is appended to newsList, so computeAdSlots still
	 * sees the old list size. Example: a first page of 20 rows gives slots 4, 9, 15; each earlier
	 * insert shifts later ones, so ads land at 4, 10 and 17.
	 */
	public void insertAds(List<ItemDetail> newsList,int page) {

		try{

			// With no ads in the pool or no rows in the page, nothing is inserted.
			if (!AppUtils.isListNotEmpty(ads) || !AppUtils.isListNotEmpty(newsList)) {
				return;
			}

			ArrayList<Integer> lsCount = new ArrayList<Integer>();


			computeAdSlots(newsList.size(), lsCount);

			int index = 0;
			for (int i = 0; i < lsCount.size() && ads.size() > 0; i++) {
				// Slots are counted on the page without ads; adding index makes up for the rows
				// already inserted above.
				int position = lsCount.get(i) + index;
				// Using <= lets an ad be appended at the very end of the page.
				if (position <= newsList.size()) {
					ItemDetail news = new ItemDetail();
					AdItem ad = ads.get(adIndex);
					// State "1" marks the row as an ad. The item click handler then reads grade,
					// unit and caption to open the ad instead of the detail page.
					news.setState("1");
					ad.getImageUrl();
					news.setLabel(ad.getImageUrl());
					news.setSummary(ad.getTitle());
					news.setAlias(ad.getSmallImageUrl());
					news.setCaption(ad.getUrl());

					news.setUnit(ad.getSecondUrl());
					news.setGrade(ad.getFirstUrl());
					news.setNote(ad.getTag());
					news.setTitle(ad.getName());

					// The pool is used in turn through adIndex and wraps to 0, so a short pool
					// repeats across the feed.
					newsList.add(position, news);
					index++;
					adIndex++;
					if (adIndex >= ads.size()) {
						adIndex = 0;
					}

				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 计算广告插入位置，间隔从5逐渐增加到7，剩余条数留到下一页继续计算
	 */
	public final void computeAdSlots(int newCount, ArrayList<Integer> lsCount) {

		// An empty shared list means this is the first page, because loadNews clears it for page 1
		// before insertAds runs. The first slot is fixed at 4, and pages of fewer than 4 rows get
		// no ads.
		if(newsList.size() == 0){
			if (newCount < 4) {
				return;
			} else {
				lsCount.add(4);
				int i = 4;
				int step = 5;
				do {
					int next = i + step;
					if (next <= newCount) {
						lsCount.add(next);
						i = next;
					} else {
						break;
					}
					// The gap widens 5, 6, 7 and then stays at 7.
					if (step < 7) {
						step += 1;
					} else {
						step = 7;
					}
				} while (true);
				// Saving the step and the leftover count lets the next page continue the same
				// spacing.
				adStep = step;
				adOffset = newCount - i;
			}
		}else {
			// Starting at minus the leftover makes the first slot sit adStep rows after the last
			// ad. Example: leftover 5, step 7 on 20 rows gives slots 2, 9, 16 and a new leftover
			// of 4.
			int i = -adOffset;
			int step = adStep;
			do {
				int next = i + step;
				if (next <= newCount) {
					lsCount.add(next);
					i = next;
				} else {
					break;
				}
				if (step < 7) {
					step += 1;
				} else {
					step = 7;
				}
			} while (true);
			adStep = step;
			adOffset = newCount - i;
		}
	}
	/**
	 * Returns "news" when catId matches an entry of ChannelTable.channelIdsNews from index 1 on
	 * (index 0 is skipped), otherwise "arc".
	 */
	public final String channelType(String catId) {
		String type = "arc";
		for (int i = 1; i < ChannelTable.channelIdsNews.length; i++) {
			String tempId = ChannelTable.channelIdsNews[i];
			if (catId.equals(tempId)) {
				type = "news";
				break;
			} else {
				type = "arc";
			}
		}
         //474频道固定为news类型

		if (catId.equals("474")) {
			type = "news";
		}

		return type;
	}
	/**
	 * Index of the next ad to insert from the pool; refresh resets it to 0.
	 */
	public int adIndex = 0;
	/**
	 * 加载新闻列表
	 */

	public void loadNews() {
		// Offline: shows the no-network layout and the retry footer, and stops the pull animation
		// without sending a request.
		if (!hasNetwork()) {
			showNoNetwork();
			showRetryPrompt();
			nowifiLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			return;
		}

		if (!hasMore) {
			listView.onRefreshComplete();
			return;
		}
		// The footer switches to its loading text before the in-flight check, so it shows loading
		// even when this call returns early.
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("努力加载中...");
		if (loadingMore) {
			listView.onRefreshComplete();
			return;
		}

		// Later pages make sure the list, not the no-network layout, is shown.
		if(page != 1){
			nowifiLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		// Set before posting; each callback clears it, unless the view is destroyed.
		loadingMore = true;
		HashMap<String, String> params = new HashMap<>();
		if(catId.equals("0")) {
			params.put("controlAction","news/newsRecommend5.9");
		}else {
			params.put("controlAction","news/newsList5.9");
		}

       if(catId.equals("0")){
           params.put("catid", parentId);
           params.put("pid", parentId);
       }else  if(catId.equals("all")){
           params.put("catid", parentId);
           params.put("pid", parentId);

       }else {
           params.put("catid", catId);
           if(includeParent){
               params.put("pid", parentId);
           }else {
               params.put("pid", "");
           }
       }

		params.put("page", page + "");
		HttpHelper.postDefault(activity, params, 0, new ResultCallback() {
			@Override
			public void handleOkResult(JSONObject jsonObject) {
				if (destroyed) {
					return;
				}

				// Ids the user has opened, stored comma-wrapped by the item click handler, so a
				// row is read when ",id," appears in it.
				String readIds = prefs.get("news_read");
				try {
					// Only page 1 rebuilds the ad pool, banner and yiqing panel; a JSONException
					// here skips the rest of that header parse, but the rows below are still
					// handled.
					if (page == 1) {
						JSONArray ads = jsonObject.optJSONArray("ads");
						AdItem adItem;
						AdItem2 adItem2;

						int adlen = 0;
						if (ads != null) {
							adlen = ads.length();
						}

						NewsListView.this.ads.clear();
						for (int i = 0; i < adlen; i++) {
							JSONObject jsonTemp = ads.getJSONObject(i);
							String img = jsonTemp.getString("bigpic");
							img= AppUtils.identity(activity, img);

							String title = jsonTemp.getString("title");
							String name = jsonTemp.getString("name");
							String url = jsonTemp.getString("url");

							String firsturl = "";
							String secondurl = "";

							// A "|" in the url splits it into first and second parts and empties
							// the url; "a|b" gives "a" and "b". The -1 limit keeps an empty
							// trailing part, so "a|" still gives two entries.
							if (url.indexOf("|") != -1) {

								String[] testArr = url.split("\\|", -1);
								firsturl = testArr[0];
								secondurl = testArr[1];
								url = "";
							}
							adItem = new AdItem();
							adItem.setImageUrl(img);
							adItem.setTitle(title);
							adItem.setName(name);
							adItem.setUrl(url);
							adItem.setTag("");
							adItem.setGroup("");
							adItem.setSecondUrl(secondurl);
							adItem.setFirstUrl(firsturl);

							NewsListView.this.ads.add(adItem);

						}

						adBanner = null;


						// The banner shows only when "adspic" is present and not blank; otherwise
						// its frame is hidden.
						if (!jsonObject.isNull("adspic")) {

							if(AppUtils.isNotBlank(jsonObject.getString("adspic"))){
							JSONObject jsonBanner = jsonObject.optJSONObject("adspic");

							String id = jsonBanner.optString("id");
							String img = jsonBanner.optString("pic");

							img= AppUtils.identity(activity, img);

							String url = jsonBanner.optString("url");
							String firsturl = "";
							String secondurl = "";

							if (url.indexOf("|") != -1) {

								String[] testArr = url.split("\\|", -1);
								firsturl = testArr[0];
								secondurl = testArr[1];
								url = "";
							}
							adItem2 = new AdItem2();
							adItem2.setImageUrl(img);
							adItem2.setLinkUrl(url);
							adItem2.setSecondUrl(secondurl);
							adItem2.setFirstUrl(firsturl);
							adItem2.setId(id);
								adBanner = adItem2;

							if(AppUtils.isNotBlank(img)){
								Glide.with(activity).load(img).apply(imageOptions).into(adsImage);
							}
								adsFrame.setVisibility(View.VISIBLE);

							}else {
								adsFrame.setVisibility(View.GONE);
							}

						} else {
							adsFrame.setVisibility(View.GONE);
						}



						// The panel stays visible only when the value parses as a JSON object with
						// time and url; a plain non-blank string hides it again.
						String is2019ncov = jsonObject.optString("is2019ncov");
						if(AppUtils.isNotBlank(is2019ncov)){
							yiqingLayout.setVisibility(View.VISIBLE);
							JSONObject jsonYiqing = jsonObject.optJSONObject("is2019ncov");
							if (jsonYiqing != null) {
								String time = jsonYiqing.getString("time");
								yiqingTime.setText(time);
								yiqingLink = jsonYiqing.getString("url");
							}else {
								yiqingLayout.setVisibility(View.GONE);
							}
						}else {
							yiqingLayout.setVisibility(View.GONE);
						}


					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Page 1 replaces the list; the clear comes before the rows are parsed so
				// computeAdSlots sees size 0.
				if(page == 1){
					newsList.clear();
				}
				JSONArray jsonArray = jsonObject.optJSONArray("res");
				int length = 0;

				if(jsonArray != null){
					length = jsonArray.length();
				}


				if (length > 0) {

					List<ItemDetail> list = new ArrayList<ItemDetail>();
					for (int i = 0; i < length; i++) {
						try {

							JSONObject dataJsonObject = jsonArray.getJSONObject(i);
							String catId = dataJsonObject.getString("catid");
							String catName = NewsListView.this.catName;
							// Rows with a blank catid take this view's own category, with parentId
							// standing in when catId is "0".
							if (AppUtils.isBlank(catId)) {
								if (NewsListView.this.catId.equals("0")) {
									catId = NewsListView.this.parentId;
								} else {
									catId = NewsListView.this.catId;
								}
								catName = NewsListView.this.catName;
							} else {
								catName = AppUtils.getCategoryName(catId);
							}

							NamePair category = new NamePair();
							category.setKey(catId);
							category.setValue(catName);

							String label = dataJsonObject.getString("filepath");

							String summary = dataJsonObject.getString("subject");
							// dateline is in seconds and is turned into milliseconds for the
							// time-ago text.
							long createdAt = dataJsonObject.getLong("dateline") * 1000;

							String url = dataJsonObject.getString("itemid");
							String source = dataJsonObject.optString("newsfrom");
							String time = AppUtils.formatTimeAgo(createdAt);


							ItemDetail newsItem = new ItemDetail();
							newsItem.setAccount(category);
							newsItem.setLabel(label);
							newsItem.setSummary(summary);
							newsItem.setCreatedAt(createdAt);
							newsItem.setRegion(time);
							newsItem.setUrl(url);
							newsItem.setExtra(source);

							// Rows already shown since the last refresh are dropped; new ids are
							// recorded and flagged "1" if they are in the read list.
							if (!separator.contains("," + url + ",")) {
								separator += url + ",";
								if (AppUtils.isNotBlank(readIds) && readIds.contains("," + url + ",")) {
									newsItem.setFlag("1");
								}
								list.add(newsItem);
							}



						} catch (JSONException e) {
							// A malformed row is skipped alone; the other rows still load.
							e.printStackTrace();
						}
					}

					// Fewer than 20 rows marks the last page.
					if (length < 20) {
						hasMore = false;
					}

					// Ads go in before appending, so the slot maths uses the list size from before
					// this page.
					insertAds(list,page);


					if (list.size() > 0) {
						NewsListView.this.newsList.addAll(list);
					}

				}else{
					// An empty or missing "res" array also ends paging.
					hasMore = false;

				}

				loadingMore = false;
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				listView.setVisibility(View.VISIBLE);
				nowifiLayout.setVisibility(View.GONE);
				// After a refresh the adapter is set again; otherwise the shared list has changed
				// in place and a notify is enough.
				if(resetAdapter){
					resetAdapter=false;
					listView.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}

				// Raised only on success, so a failed page is asked for again on retry.
				page += 1;
				if (hasMore==false){
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				}
			}

			@Override
			public void handleErrorStr(String response) {
				if (destroyed) {
					return;
				}
				loadingLayout.setVisibility(View.GONE);
				loadingMore = false;
				if(page == 1){
					listView.setVisibility(View.GONE);
					nowifiLayout.setVisibility(View.VISIBLE);
				}

				ToastUtil.showToast(activity, "获取数据失败");
				listView.onRefreshComplete();
				showRetryPrompt();
			}

			@Override
			public void handleUnknowResult(String response) {
				if (destroyed) {
					return;
				}
				loadingLayout.setVisibility(View.GONE);
				loadingMore = false;
				if(page == 1){
					nowifiLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}

				ToastUtil.showToast(activity, "获取数据失败");
				listView.onRefreshComplete();
				showRetryPrompt();
			}

			@Override
			public void handleTimeOut() {
				if (destroyed) {
					return;
				}
				loadingLayout.setVisibility(View.GONE);
				loadingMore = false;
				if(page == 1){
					listView.setVisibility(View.GONE);
					nowifiLayout.setVisibility(View.VISIBLE);
				}

				ToastUtil.showToast(activity, "获取数据失败");
				listView.onRefreshComplete();
				showRetryPrompt();
			}
		});
	}

	/**
	 * Chooses the ad type ("news" or "pd") and a static flag per type. The network is used only
	 * when online and the flag is still false; success stores ads and headlines in prefs, sets the
	 * flag and then calls loadNews. Otherwise both lists are read back from prefs, and every path
	 * goes on to loadNews.
	 */
	public final void loadAds() {
		boolean isConnected = hasNetwork();
		boolean isAdd = false;
		String type = "";
		if (this.type.equals("news")) {
			type = "news";
			isAdd = AppConstants.IS_LOGGED_IN_FLAG;
		} else if (this.type.equals("arc")) {
			type = "pd";
			isAdd = AppConstants.IS_LOADING_FLAG;
		}
		if (isConnected && !isAdd) {

			HashMap<String, String> params = new HashMap<>();
			params.put("controlAction","news/getNewsAds");
			params.put("country", prefs.get("server_country"));
			params.put("type", type);
			HttpHelper.postDefault(activity, params, 0, new ResultCallback() {
				@Override
				public void handleOkResult(JSONObject jsonObject) {
					if (destroyed)
						return;
					String img = "";
					String title = "";
					String smallImg = "";
					String name = "";
					String url = "";
					try {
						JSONArray jsonArray = jsonObject.getJSONArray("ads");
						int length = jsonArray.length();
						JSONObject jsonTemp;
						ads.clear();

						List<AdItem> list = new ArrayList<>();

						for (int i = 0; i < length; i++) {
							jsonTemp = jsonArray.getJSONObject(i);
							img = jsonTemp.getString("img");

							img= AppUtils.identity(activity, img);
							title = jsonTemp.getString("title");
							smallImg = jsonTemp.getString("smallcode");

							smallImg= AppUtils.identity(activity, smallImg);
							name = jsonTemp.getString("name");
							url = jsonTemp.getString("url");
							String firsturl = "";
							String secondurl = "";
							// The same "|" split as in loadNews: first and second parts, with the
							// url emptied.
							if (url.indexOf("|") != -1) {
								String[] testArr = url.split("\\|", -1);
								firsturl = testArr[0];
								secondurl = testArr[1];
								url = "";
							}
							AdItem adItem2 = new AdItem();
							adItem2.setImageUrl(img);
							adItem2.setTitle(title);
							adItem2.setSmallImageUrl(smallImg);
							adItem2.setName(name);
							adItem2.setUrl(url);
							adItem2.setTag("");
							adItem2.setGroup("");
							adItem2.setSecondUrl(secondurl);
							adItem2.setFirstUrl(firsturl);
							list.add(adItem2);
						}

						Gson gson = new Gson();
						String adlist = gson.toJson(list);
						// Headlines are replaced only when "pic" is present; otherwise the current
						// headlines are serialised and cached again.
						if (!jsonObject.isNull("pic")) {
							JSONArray jsonHead = jsonObject.getJSONArray("pic");
							int lengthHead = jsonHead.length();

							headlines.clear();
							for (int i = 0; i < lengthHead; i++) {
								jsonTemp = jsonHead.getJSONObject(i);
								String headImg = jsonTemp.getString("filepath");
								String headSummary = jsonTemp.getString("subject");
								String headUrl = jsonTemp.getString("itemid");
								ItemDetail headItem = new ItemDetail();
								headItem.setLabel(headImg);
								headItem.setSummary(headSummary);
								headItem.setUrl(headUrl);
								headlines.add(headItem);
							}
						}

						String headlineStr = gson.toJson(headlines);
						// "news" refills the existing ads list in place, while "arc" swaps in the
						// new list object.
						if (NewsListView.this.type.equals("news")) {
							prefs.put("info_index_news_head_news", headlineStr);
							prefs.put("info_index_ad_list_news", adlist);
							AppConstants.IS_LOGGED_IN_FLAG = true;
							length = list.size();
							for (int i = 0; i < length; i++) {
								ads.add(list.get(i));
							}
						} else if (NewsListView.this.type.equals("arc")) {
							prefs.put("info_index_news_head_arc", headlineStr);
							prefs.put("info_index_ad_list_article", adlist);
							AppConstants.IS_LOADING_FLAG = true;
							length = list.size();
							ads = list;
						}
						adsLoading = false;
						loadNews();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void handleUnknowResult(String response) {
					if (destroyed) {
						return;
					}
					adsLoading = false;
					loadNews();
				}

				@Override
				public void handleErrorStr(String response) {
					adsLoading = false;
					loadNews();
				}

				@Override
				public void handleTimeOut() {
					if (destroyed) {
						return;
					}
					adsLoading = false;
					loadNews();
				}
			});
		} else {
			// Cache path: blank cache strings leave an empty ad pool and keep the current
			// headlines.
			ads.clear();
			String adList = "";
			String headlineList = "";
			if (this.type.equals("news")) {
				headlineList = prefs.get("info_index_news_head_news");
				adList = prefs.get("info_index_ad_list_news");
			} else if (this.type.equals("arc")) {
				headlineList = prefs.get("info_index_news_head_arc");
				adList = prefs.get("info_index_ad_list_article");
			}
			List<AdItem> list = new ArrayList<>();
			if (AppUtils.isNotBlank(adList)) {
				Gson gson = new Gson();
				list = gson.fromJson(adList, new TypeToken<List<AdItem>>() {
                }.getType());
			}
			int length = list.size();
			ads = list;
			if (AppUtils.isNotBlank(headlineList)) {
				Gson gson = new Gson();
				headlines = gson.fromJson(headlineList, new TypeToken<List<ItemDetail>>() {
                }.getType());
			}
			loadNews();
		}
	}

	/**
	 * 在[0, count)范围内随机取不超过sum个不重复的数
	 */
	public final int[] randomIndices(int count, int sum) {
		// Draws distinct values in [0, count) until min(count, sum) are found, then returns them
		// in the set's iteration order, which need not be sorted. Example: count 3, sum 5 returns
		// 0, 1 and 2 in some order; count 0 returns an empty array.
		int len = count < sum ? count : sum;
		int[] testArr = new int[len];
		Set<Integer> temp = new HashSet<>();
		Random random = new Random();
		while (temp.size() < len) {
			int num = random.nextInt(count);
			temp.add(num);
		}
		Iterator<Integer> iterator = temp.iterator();
		for (int i = 0; i < testArr.length; i++) {
			testArr[i] = iterator.next();
		}
		return testArr;
	}

	/**
	 * 在[n, n+m)范围内随机取不超过k个、且不超过m-n个不重复的数
	 */
	public final int[] randomRange(int n, int m, int k) {
		// Values come from nextInt(m) + n, that is [n, n+m), and the count is min(m-n, k); m must
		// be at least n or the array size is negative. Example: n 2, m 5, k 10 draws 3 distinct
		// values from 2 to 6.
		int size = m - n;
		int len = size < k ? size : k;
		int[] testArr = new int[len];
		Set<Integer> temp = new HashSet<>();
		Random random = new Random();
		while (temp.size() < len) {
			int num = random.nextInt(m) + n;
			temp.add(num);
		}
		Iterator<Integer> iterator = temp.iterator();
		for (int i = 0; i < testArr.length; i++) {
			testArr[i] = iterator.next();
		}
		return testArr;
	}


	/**
	 * Recomputes type, returns at once when offline or busy, and otherwise resets paging, dedup
	 * and ad state so the next loadNews fetches page 1 and resets the adapter.
	 */
	public void refresh(boolean fromPull) {
		type = channelType(catId);
		if (!hasNetwork()) {
			showNoNetwork();
			showRetryPrompt();
			nowifiLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			return;
		}
		if (adsLoading) {
			listView.onRefreshComplete();
			return;
		}
		if (loadingMore) {
			listView.onRefreshComplete();
			return;
		}
		separator = ",";
		page = 1;
		adIndex = 0;
		hasMore = true;
		readIds = "";
		pendingIds = "";

		// The view mode is read again from prefs so a change in settings applies to the new rows.
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("努力加载中...");
		resetAdapter = true;
		showType = prefs.get("news_show_type");
		if (AppUtils.isBlank(showType)) {
			showType = Defaults.DEFAULT_SHOW_TYPE;
		}
		adapter.setViewMode(showType);
		// A button or first-load refresh clears the rows and shows the loading layout; a pull
		// keeps the old rows visible until page 1 comes back and clears them.
		if (!fromPull) {
			nowifiLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			newsList.clear();

		}
		loadNews();
	}


	/**
	 * Two neighbouring indices are cut down to one chosen at random; [3,4] gives [3] or [4], and
	 * [3,6] is returned unchanged, as is any array whose length is not 2.
	 */
	public final int[] pickAdIndices(int[] indices) {

		int length = indices.length;

		if (length == 1) {

			return indices;
		}
		if (length == 2) {
			int next = indices[0];
			int prev = indices[1];
			if (next + 1 != prev && next - 1 != prev) {
				return indices;
			} else {
				int num = random.nextInt(2);
				int[] temp = new int[1];
				temp[0] = indices[num];
				return temp;
			}
		}
		return indices;

	}

	/**
	 * The footer click and nothing else acts on this exact text, so the two strings must stay the
	 * same.
	 */
	public final void showRetryPrompt() {
		footerProgress.setVisibility(View.GONE);
		footerText.setText("点击重新加载");
	}


	/**
	 * The first call starts loading. Later calls only react to a changed show type in prefs: the
	 * rows are redrawn in the new mode, then the list scrolls to the top once it has been laid
	 * out.
	 */
	public void onResume() {
		if (!firstResume) {
			firstResume = true;
			if (page == 1) {
				refresh(false);
			} else {
				loadNews();
			}
		} else {
			String showType = prefs.get("news_show_type");
			if(AppUtils.isNotBlank(showType)){
				if (!this.showType.equals(showType)) {
					this.showType = showType;
					adapter.setViewMode(showType);
					adapter.notifyDataSetChanged();

					listView.post(new Runnable() {
						@Override
						public void run() {
							if (destroyed)
								return;
							listView.setSelection(0);
						}
					});
				}
			}



		}
	}


	/**
	 * controllerName becomes parentId. rootView must be inflated before initViews, and the list
	 * stays hidden behind the loading layout until the first load.
	 */
	public NewsListView(BaseActivity activity,String controllerName, String categoryId, String categoryName,
						String channel, boolean includeParentId) {
		this.activity = activity;
		destroyed = false;
		prefs = new PrefsStore(activity);
		showType = prefs.get("news_show_type");
		if (AppUtils.isBlank(showType)) {
			showType = Defaults.DEFAULT_SHOW_TYPE;
		}
		imageOptions=new ImageOptions().placeholder(R.drawable.pic_loading_3).error(R.drawable.pic_loading_3).fallback(R.drawable.pic_loading_3);
		adapter = new InfoListAdapter2(activity,newsList,channel);
		adapter.setViewMode(showType);
		this.channel = channel;
		this.catId = categoryId;
		this.parentId = controllerName;
		this.catName = categoryName;
		this.type = channelType(categoryId);
		this.includeParent = includeParentId;
		rootView = View.inflate(activity, R.layout.info_viewpager_item, null);
		initViews();
		resetAdapter = false;
		listView.setAdapter(adapter);
		firstResume = false;
		cache = new NewsLikeReportPopup(activity, "info_list");
		nowifiLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
	}
	/**
	 * 初始化组件
	 */

	public final void initViews() {
			// Finds and wires the no-network and loading layouts, the list, footer and header from
			// rootView; it must run after rootView is inflated.
			nowifiLayout = (LinearLayout) rootView
					.findViewById(R.id.include_nowifi);
			nowifiLayout.setVisibility(View.GONE);
			loadingLayout = (LinearLayout) rootView
					.findViewById(R.id.include_loading);
			loadingLayout.setVisibility(View.VISIBLE);
		refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
		refreshText.setOnClickListener(this);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
			listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			footerView = View.inflate(activity, R.layout.listview_footer, null);
			// The footer acts only while it shows the retry text; page 1 retries through refresh,
			// later pages through loadNews.
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (footerText.getText().toString().equals("点击重新加载")) {
						if (page == 1) {
							refresh(false);
						} else {
							loadNews();
						}
					}
				}
			});
			footerProgress = (ProgressBar) footerView
					.findViewById(R.id.getmore_progressbar);
			footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
			listView.setOnLoadListener(new ScrollLoadListener());
			listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refresh(true);
				}
			});
			// Added with isSelectable false, so the footer row is not an item click target.
			listView.addFooterView(footerView, null, false);
			headerView = View.inflate(activity,R.layout.news_list_header_new,null);

			yiqingLayout = (RoundAngleFrameLayout) headerView.findViewById(R.id.ll_yiqing_data);

			yiqingLayout.setVisibility(View.GONE);
			adsFrame = (RoundAngleFrameLayout) headerView.findViewById(R.id.rf_img_ads);
			adsImage = (ImageView) headerView.findViewById(R.id.img_ads);
			int width = activity.getWindowManager().getDefaultDisplay().getWidth();

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adsImage.getLayoutParams();

              // The banner keeps a 345:69 ratio on the screen width less 30dp; a 1080px screen at
              // 3x density gives (1080-90)*69/345 = 198px.
              params.height = (int) ((width - DisplayUtils.dpToPx(activity, 30.0F)) * 69 / 345.0F);

			adsImage.setLayoutParams(params);
			adsImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    if(adBanner !=null){
							AppUtils.openAd(activity,adBanner.getFirstUrl(),adBanner.getSecondUrl(),adBanner.getLinkUrl());
					}
				}
			});
			adsFrame.setVisibility(View.GONE);
			yiqingTime = (TextView) headerView.findViewById(R.id.tv_time_yiqing);
			yiqingMoreLayout = (LinearLayout) headerView.findViewById(R.id.ll_more_yiqing_data);
			yiqingMoreLayout.setOnClickListener(this);
			listView.addHeaderView(headerView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position is shifted by 2 to index newsList; smaller positions do
					// nothing.
					position = position - 2;
					ItemDetail news = null;

					if (position >= 0) {
						news = newsList.get(position);
					}
					if (news == null) {
						return;
					}
					String adFlag = news.getState();
					String id1 = news.getUrl();
					String type = news.getCaption();
					String name = news.getNote();
					String title = news.getTitle();
					Intent intent;
					// State "1" marks an inserted ad row, which opens through openAd; every other
					// row opens the detail page.
					if (adFlag.equals("1")) {
						AppUtils.openAd(activity,news.getGrade(), news.getUnit(),type);
					} else {
						intent = new Intent();
						intent.setClass(activity, InfoDetail.class);
						intent.putExtra("infoId", id1);
						String catName = "";
						String catId = "";
						NamePair category = news.getAccount();
						if (category != null) {
							catName = category.getValue();
							catId = category.getKey();
						}
						String flag = news.getFlag();
						// On first open of an unread row, the id is added in the comma-wrapped
						// form loadNews matches, the title turns grey and the row is flagged "1"
						// so it is not added again.
						if (flag.equals("0")) {
							String readStr = prefs.get("news_read");
							if (AppUtils.isBlank(readStr)) {
								readStr = "," + id1 + ",";
							} else {
								readStr += id1 + ",";
							}
							prefs.put("news_read", readStr);
							TextView titleView = (TextView) view.findViewById(R.id.tv_title);
							if (titleView != null) {
								titleView.setTextColor(0xFFA0A0A0);
							}
							news.setFlag("1");
						}
						intent.putExtra("catName", catName);
						intent.putExtra("catId", catId);
						intent.putExtra("type", NewsListView.this.type);

						activity.startActivity(intent);
					}
				}
			});




	}

	@Override
	public void onClick(View v) {
		// tv_refresh retries through refresh on page 1 and through loadNews after that; the yiqing
		// "more" layout opens yiqingLink when it is set.
		int id = v.getId();
		switch (id) {
			case R.id.tv_refresh:
				if (page == 1) {
					refresh(false);
				} else {
					loadNews();
				}
				break;
			  case R.id.ll_more_yiqing_data:
				  if(AppUtils.isNotBlank(yiqingLink)){
					  AppUtils.openUrl(activity,yiqingLink);
				  }
				break;
		}
	}

	/**
	 * Reaching the bottom loads the next page unless a load is running; fling state is passed to
	 * the adapter.
	 */
	public class ScrollLoadListener implements PullToRefreshListView.OnLoadListener {
		public SparseArray<ItemSize> heights = new SparseArray<>(0);
		@Override
		public void onScrollStarted() {
		}

		@Override
		public void onFlingSpeed(boolean isFling) {
			adapter.setFlagEnabled(isFling);
		}
		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
		@Override
		public void onScrollState(int scrollState) {
		}
		@Override
		public void onBottomReached(boolean isBottom) {
			if (isBottom) {
				if (!loadingMore) {
					loadNews();
				}
			}
		}
		public int firstVisibleItem = 0;
		@Override
		public void onRangeChanged(int first, int last) {
		}

		/**
		 * 计算该位置的滚动距离
		 */
		public final int computeScrollOffset() {
			// Adds the heights of all rows above firstVisibleItem, then subtracts the first row's
			// offset; missing entries count as 0. Example: heights 100 and 120 with offset 30 on
			// row 2 give 190.
			int totalOffset = 0;
			for (int i = 0; i < firstVisibleItem; i++) {
				ItemSize itemSize = heights.get(i);
				if (itemSize != null) {
					totalOffset += itemSize.height;
				}
			}
			ItemSize itemSize = heights.get(firstVisibleItem);
			totalOffset -= (itemSize != null ? itemSize : new ItemSize()).offset;
			return totalOffset;
		}

		public class ItemSize {
			public int height = 0;
			public int offset = 0;
		}
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * 获取视图对象
	 *
	 * @return 视图对象
	 */
	public View getView() {
		return rootView;
	}

	/**
	 * 设置是否销毁
	 *
	 * @param flag true为销毁
	 */
	public void setDestroyed(boolean flag) {
		// True makes pending network callbacks return without touching views.
		destroyed = flag;
	}


	/**
	 * Shows or hides the list's view.
	 */
	public void setVisible(boolean visible) {
		rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setListener(InfoIndexPage listener) {
		this.listener = listener;
	}

	public boolean hasNetwork() {
		// Any non-empty result from checkNetwork counts as connected.
		return !NetworkUtils.checkNetwork(activity).equals("");
	}

	public void showNoNetwork() {
		ToastUtil.showNoNetworkTip(activity);
	}

	public void hideLoading() {
		ToastUtil.hideLoadingTip(activity);
	}

	public void showToast(String text) {
		ToastUtil.showToast(activity, text);
	}

}

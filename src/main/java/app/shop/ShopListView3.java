/*
 * Builds one ViewPager page: a shop ListView with a loading footer, filled by one of two paging
 * routes. When nearby is "0" and orderBy is not "2", loadNextPage asks BiguangShopLoader for the
 * next server page directly. On the other route, requestBiguang fetches every shop id with its
 * distance, ShopListCallback stores them in allShops, and applyPriceFilter filters them by
 * distance range and hands 20 ids at a time to loadNextPage. pendingItems and handler are passed
 * to the loader, and ResultHandler copies pendingItems into items and updates hasNextPage, the
 * footer and the page counters. Favorite and comment taps go through toggleFavorite and
 * postComment, each guarded by a busy flag that its callback class clears, with autoLogin retries
 * when the session has expired.
 */
package app.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adapter.ShopListAdapter;
import app.common.FilterState;
import app.config2.ApiConstants;
import app.config2.YellowPageData;
import app.dialog.DimDialog;
import app.captcha.BiguangShopLoader;
import app.captcha.ShopActivityLoader;
import app.model.MapPoi;
import app.model.ScoredItem;
import callback.ResultCallback;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;
import listener.EndlessScrollListener;

import com.lzy.widget.HeaderScrollHelper;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.LoginAct;
import com.selmevia.www.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本身实现一个接口实现viewpager的一个view
 * */
public class ShopListView3  implements View.OnClickListener, HeaderScrollHelper.ScrollableContainer {
	public boolean autoRefresh = true;
	public BaseActivity activity;
	public View rootView;
	public ListView listView;
	public View footerView;
	public PrefsStore prefs;
	public ShopListAdapter adapter;
	/**
	 * Rows the adapter shows; ResultHandler replaces their contents with a copy of pendingItems
	 * instead of appending to them.
	 */
	public ArrayList<MapPoi> items;
	/**
	 * Passed to shopLoader.setParams by loadNextPage and copied into items on each result, so
	 * whatever it holds at that moment becomes the whole list; the reload methods clear it to
	 * start over.
	 */
	public ArrayList<MapPoi> pendingItems;
	public Handler handler;
	public String shopType;
	/**
	 * pid, catId, orderBy and areaId are copied into FilterState and sent with each request by
	 * loadNextPage and requestBiguang.
	 */
	public String pid = "17";
	public String catId = "";
	public String orderBy = "1";
	public String areaId = "0";
	/**
	 * Read from the static FilterState values once, when the instance is built; the reload methods
	 * and ShopListCallback later reset pageNum to 1.
	 */
	public int pageNum = FilterState.pageIndex;
 	
	public boolean hasNextPage = FilterState.hasMore;
	public TextView footerText;
	public ProgressBar progressBar;
	/**
	 * Visible row range whose images onScroll last reloaded; -1 forces a reload on the next pass.
	 */
	public int firstVisible = -1, lastVisible = -1;
	public boolean initialized = false;
	public boolean pendingFlag = false;

	/**
	 * The relogin handler in postCommentWithRelogin checks released, so a late autoLogin reply
	 * does nothing once this has run.
	 */
	public void release(){
		released = true;
	}

	// 加载中的对话框
	public DimDialog loadingDialog;
	public TextView loadingText;

	/**
	 * False when the stored country is "CN"; otherwise true only if at least one stored coordinate
	 * parses to a nonzero float. Blank values count as 0, so longitude "" with latitude "0" gives
	 * false, while longitude "12.5" with latitude "" gives true.
	 */
	public final boolean isLocationAvailable() {
		if (prefs.getString("locationCountry").equals("CN")) {
			return false;
		} else {
			String locationLng_get = prefs.getString("lastLocationLongitude");
			String locationLat_get = prefs.getString("lastLocationLatitude");

			float locationLng = 0f;
			// 地址信息可能还没获取完
			if (AppUtils.isNotBlank(locationLng_get)) {
				locationLng = Float.parseFloat(locationLng_get);
			}
			float locationLat = 0f;
			if (AppUtils.isNotBlank(locationLat_get)) {
				locationLat = Float.parseFloat(locationLat_get);
			}

			if (locationLng == 0f && locationLat == 0f) {
				return false;
			}
			return true;
		}
	}

	// 有网络连接时返回true
	public boolean isNetworkAvailable() {
		// An empty network type from NetworkUtils is taken as no connection.
		return !NetworkUtils.getNetworkType(activity).equals("");
	}

	/**
	 * The order matters. initFooter finds listView, which initAdapter then uses, and afterInflate
	 * and initData run before the adapter or handler exist. shopType and catId both start as type.
	 */
	public ShopListView3(BaseActivity fragmentActivity, String type) {
		initialized = false;
		activity = fragmentActivity;
		shopType = type;
		this.catId = type;
		this.rootView = View.inflate(activity, R.layout.shop_biguangbang_view_pager_item, null);

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		prefs = new PrefsStore(activity);
		// Field initializers declared lower in the class, such as sessionId = "" and the shop
		// lists, run before this body, so the value read here is kept.
		sessionId = prefs.getString("userSessionID");
		shopLoader = new BiguangShopLoader(activity);

		initFooter();
		afterInflate();
		initData();
		initAdapter();
	}

	public View getRootView() {
		return this.rootView;

	}

	/**
	 * 子类重写这个方法,以便初始化一些工作
	 * */
	public void afterInflate() {
	}

	public void initData() {

	}

	public void initAdapter() {
		handler = new ResultHandler();
		items = new ArrayList<MapPoi>();
		adapter = new ShopListAdapter(activity, items, this, shopType);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);

		pendingItems = new ArrayList<MapPoi>();
	}

	public void initFooter() {
		listView = (ListView) rootView.findViewById(R.id.listview);
		footerView = View.inflate(activity, R.layout.listview_footer, null);
		progressBar = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);

		// Scroll events reach ScrollListener through EndlessScrollListener, and ScrollListener
		// drives image reloading and paging.
		listView.setOnScrollListener(new EndlessScrollListener(new ScrollListener()));
		// Added as a non-selectable footer; its progress bar and text show either loading or the
		// no-more-data message.
		listView.addFooterView(footerView, null, false);
		listView.setVisibility(View.VISIBLE);
	}

	public class ScrollListener implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onScrollStarted() {
			adapter.enabled = false;
		}

		@Override
		public void onScroll(int firstVisibleItem, int lastVisibleItem) {
			// The reload runs only on the first scroll callback after a pause. The flag is cleared
			// at once, so later callbacks skip the reload until onFlingChanged sets it again.
			if (adapter.imageLoadPaused) {
				adapter.setImageLoadPaused(false);

				// 可见范围变化时才重新加载图片
				if (firstVisibleItem != firstVisible
						|| lastVisibleItem != lastVisible) {

					// Starts one row above the first visible index, clamped to 0, and stops before
					// lastVisibleItem and before the end of items. For example, first 5 and last 9
					// reload rows 4 to 8.
					int count = firstVisibleItem - 1;

					if (count < 0) {
						count = 0;
					}

					if (adapter != null) {
						for (int i = count; i < lastVisibleItem && i < items.size(); i++) {

							// The city field holds image ids separated by "|". Each id is appended
							// to ApiConstants.deviceId to form the URL, and a blank id loads null
							// into its slot.
							String rurls = items.get(i).getCity();
							if (AppUtils.isNotBlank(rurls)) {
								String[] shopsArr = rurls.split("\\|");
								if (shopsArr != null) {
									if (shopsArr.length > 0) {
										if (shopType.equals("65")) {
											// Rows for shopType "65" use four image views and
											// other rows use three, tagged by row and slot, such
											// as "3_1" for row 3. A row is skipped unless every
											// slot is found, and only min(slots, ids) slots are
											// filled, so "a|b" fills two of three slots and leaves
											// the third as it was.
											ImageView imageView1 = (ImageView) listView.findViewWithTag(i + "_" + 1);
											ImageView imageView2 = (ImageView) listView.findViewWithTag(i + "_" + 2);
											ImageView imageView3 = (ImageView) listView.findViewWithTag(i + "_" + 3);
											ImageView imageView4 = (ImageView) listView.findViewWithTag(i + "_" + 4);

											if (imageView1 != null && imageView2 != null && imageView3 != null && imageView4 != null) {
												ImageView[] imageViews = new ImageView[4];
												imageViews[0] = imageView1;
												imageViews[1] = imageView2;
												imageViews[2] = imageView3;
												imageViews[3] = imageView4;

												int imageCount = 4;
												int shopsCount = shopsArr.length;
												int len = (imageCount < shopsCount ? imageCount
														: shopsCount);

												for (int k = 0; k < len; k++) {
													String imgId = shopsArr[k];
													if (AppUtils.isNotBlank(imgId)) {
														String imgUrl = ApiConstants.deviceId
																+ imgId;
														adapter.imageLoader.displayImage(imgUrl, imageViews[k], adapter.displayOptions,
																adapter.imageLoadingListener);
													} else {
														adapter.imageLoader.displayImage(null, imageViews[k], adapter.displayOptions,
																adapter.imageLoadingListener);
													}

												}

											}
										} else {

											ImageView imageView1 = (ImageView) listView.findViewWithTag(i + "_" + 1);
											ImageView imageView2 = (ImageView) listView.findViewWithTag(i + "_" + 2);
											ImageView imageView3 = (ImageView) listView.findViewWithTag(i + "_" + 3);


											if (imageView1 != null && imageView2 != null && imageView3 != null) {
												ImageView[] imageViews = new ImageView[3];
												imageViews[0] = imageView1;
												imageViews[1] = imageView2;
												imageViews[2] = imageView3;


												int imageCount = 3;
												int shopsCount = shopsArr.length;
												int len = (imageCount < shopsCount ? imageCount
														: shopsCount);

												for (int k = 0; k < len; k++) {
													String imgId = shopsArr[k];
													if (AppUtils.isNotBlank(imgId)) {
														String imgUrl = ApiConstants.deviceId
																+ imgId;
														adapter.imageLoader.displayImage(imgUrl, imageViews[k], adapter.displayOptions,
																adapter.imageLoadingListener);
													} else {
														adapter.imageLoader.displayImage(null, imageViews[k], adapter.displayOptions,
																adapter.imageLoadingListener);
													}

												}
											}
										}


									}
								}

							}
						}

						// Recorded only after a reload, so an unchanged range on the next unpause
						// skips the work.
						firstVisible = firstVisibleItem;
						lastVisible = lastVisibleItem;
					}
				}

			} else {
				// 没有滚动,就不需要加载图片
				firstVisible = -1;
				// Together with firstVisible, reset so that the next reload never matches the old
				// range.
				lastVisible = -1;
			}

		}

		@Override
		public void onReachBottom(boolean flag) {
			// Uses server paging when nearby is "0" and orderBy is not "2"; otherwise it takes the
			// next local slice of filteredShops. pageNum is advanced first because
			// applyPriceFilter slices by it and skips refiltering when it is above 1.
			if (flag) {
				if (nearby.equals("0") && (!orderBy.equals("2"))) {
					if (!ShopActivityLoader.loading) {
						ShopListView3.this.loadNextPage();
					}
				} else {
					if (!ShopActivityLoader.loading) {
						if (hasNextPage) {
							pageNum++;
							otherPageIndex++;//换一页继续下拉

							applyPriceFilter(priceRangeIndex);
						}
					}
				}

			}
		}

		@Override
		public void onScrollStateChanged(int y) {

		}

		@Override
		public void onFlingChanged(boolean flag) {
			// Pauses image loading during a fling; onScroll resumes it once scrolling reports in
			// again.
			adapter.setImageLoadPaused(flag);
		}
	}

	/**
	 * Sets each shop's level to 1 when logged in and AppUtils.isLiked finds its key under
	 * "shoucang_shop", and to 0 otherwise, then redraws. Being logged in means both uid and
	 * loginautokey are non-empty. Nothing happens for shopType "65" or when there is no adapter or
	 * no items.
	 */
	public void refreshFavoriteStates() {
		// 登录状态，根据该用户的收藏情况，设置收藏状态
		if (!shopType.equals("65")) {
			if (adapter != null && AppUtils.isListNotEmpty(items)) {
				boolean loggedIn;
				if (prefs.getString("uid").equals("")
						|| prefs.getString("loginautokey").equals(""))// 未登录
				{
					loggedIn = false;
				} else {
					loggedIn = true;
				}

				for (int i = 0; i < items.size(); i++) {
					MapPoi mapPoi = items.get(i);

					if (!loggedIn) {// 没有登录
						mapPoi.setLevel(0);
					} else {
						boolean liked = AppUtils.isLiked(activity,
								"shoucang_shop", mapPoi.getKey());
						if (liked) {
							mapPoi.setLevel(1);// 是喜欢的
						} else {
							mapPoi.setLevel(0);// 不是喜欢的
						}
					}
				}

				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * With no stored login this opens LoginAct. With one, it holds favoriteBusy across autoLogin,
	 * then refreshes sessionId and toggles the favorite once the login succeeds.
	 */
	public void reloginThenFavorite(final MapPoi mapPoi,
									final ImageView favoriteIcon) {

		if (!isNetworkAvailable()) {
			showNetworkUnavailable();
			return;
		}

		if (favoriteBusy) {
			return;
		}

		if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals(""))// 未登录
		{
			Intent intent = new Intent(activity, LoginAct.class);
			activity.startActivity(intent);
		} else {
			favoriteBusy = true;
			// 重新登录
			AppUtils.autoLogin(activity, new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);

					// Cleared before the switch because toggleFavorite ignores calls while
					// favoriteBusy is true.
					favoriteBusy = false;

					switch (msg.what) {
						case 0:
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");

							break;
						case 2:
							sessionId = prefs.getString("userSessionID");
							toggleFavorite(mapPoi, favoriteIcon);
							break;
						case 3:
							showToast(msg.getData().getString("errorStr"));
							break;

						default:
							break;
					}
				}
			});
		}
	}

	/**
	 * Sends the comment check for a shop, and CommentCallback handles the reply and clears
	 * commentBusy. The session id is read from prefs at send time, so a new one stored by a
	 * relogin is picked up.
	 */
	public void postComment(MapPoi mapPoi) {
		if (!isNetworkAvailable()) {
			showNetworkUnavailable();
			return;
		}
		if (commentBusy) {
			return;
		}

		commentBusy = true;
		@SuppressWarnings("rawtypes")
		HashMap params = new HashMap();
		params.put("sid", mapPoi.getKey());
		params.put("sessionid", prefs.getString("userSessionID"));
		params.put("type", "1");
		params.put("controlAction", "dianpu/saveGuestbook5.8.6");

		HttpHelper.postDefault(activity, params, 0,
				new CommentCallback(this, mapPoi));
	}

	/**
	 * Picks the request from the level: 1 sends a delete with FavoriteRemoveCallback, and any
	 * other value sends an add with FavoriteAddCallback. favoriteBusy stays true until the
	 * callback runs, so repeated taps send only one request.
	 */
	public void toggleFavorite(final MapPoi mapPoi, final ImageView favoriteIcon) {
		if (favoriteBusy) {
			return;
		}

		favoriteBusy = true;
		if (mapPoi.getLevel() == 1)// 取消收藏
		{
			@SuppressWarnings("rawtypes")
			HashMap params = new HashMap();
			params.put("sid", mapPoi.getKey());
			params.put("sessionid", prefs.getString("userSessionID"));
			params.put("controlAction", "dianpu/favoritesDelete");
	
			HttpHelper.postDefault(activity, params, 0,
					new FavoriteRemoveCallback(this, mapPoi, favoriteIcon));
		} else {
			// 添加收藏
			@SuppressWarnings("rawtypes")
			HashMap params = new HashMap();
			params.put("sid", mapPoi.getKey());
			params.put("sessionid", prefs.getString("userSessionID"));
			params.put("username", prefs.getString("user_name"));
			params.put("controlAction", "dianpu/favoritesAdd");
	
			HttpHelper.postDefault(activity, params, 0,
					new FavoriteAddCallback(this, mapPoi, favoriteIcon));
		}

	}

	/**
	 * Applies load results to the list. ShopListCallback sends codes 5, 0 and 2, and the same
	 * handler is passed to shopLoader.setParams. Code 1 rebuilds the list and reattaches the
	 * adapter, while code 4 refreshes it in place.
	 */
	@SuppressLint("HandlerLeak")
	public class ResultHandler extends Handler {
		public ResultHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				/******* 提示信息 ******/
				case 5:
					String errorStr = msg.getData().getString("errorStr");
					ToastUtil.show(activity, errorStr);
					break;

				case 0:// 请求超时
					ToastUtil.showTimeout(activity);
					break;

				case 1:// ok json
					// The server's ifHaveNextPage wins ("no" means false) and is stored as "0" or
					// "1". When the key is missing, the stored value decides, and anything but
					// "1", blank included, means false.
					if (msg.getData().getString("ifHaveNextPage") != null) {// 存在这个key
						if (msg.getData().getString("ifHaveNextPage")
								.equals("no")) {
							// 服务端认为没有下一页,客户端最好也把hasNextPage设为false
							prefs.putString("ifHaveNextPage", "0");
							hasNextPage = false;
						} else {
							prefs.putString("ifHaveNextPage", "1");
							hasNextPage = true;
						}
					} else {// 没有这个key,用本地保存的值
						String ifHaveNextPage = prefs.getString("ifHaveNextPage");
						if (AppUtils.isNotBlank(ifHaveNextPage)
								&& ifHaveNextPage.equals("1")) {
							hasNextPage = true;
						} else {
							hasNextPage = false;
						}
					}

					// 存放topstr
					topText = msg.getData().getString("topstr");
					noReviewsText = msg.getData().getString("noreviews");
					// 存放页码
					otherPageIndex = msg.getData().getInt("otherPageIndex");

					// Both branches replace items with a copy of pendingItems. With nearby "0",
					// the page counters advance inside the delayed runnable, after the list
					// updates. On the other route onReachBottom has already advanced pageNum, so
					// no counter changes here. The otherPageIndex read from the bundle is the base
					// that gets incremented.
					if (nearby.equals("0")) {
						items.clear();
						items.addAll(pendingItems);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setVisibility(View.VISIBLE);
								if (!hasNextPage) {
									progressBar.setVisibility(View.GONE);
									footerText.setText("没有更多数据了");
								}
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								pageNum++;
								otherPageIndex++;
							}
						}, 1);

					} else {
						items.clear();
						items.addAll(pendingItems);
						if (!hasNextPage) {
							progressBar.setVisibility(View.GONE);
							footerText.setText("没有更多数据了");
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setVisibility(View.VISIBLE);
								listView.setAdapter(adapter);
							}
						}, 1);
					}

					break;

				// Later pages follow the same copy and counter steps as code 1, but the adapter is
				// only notified and not reattached. Only an explicit "no" ends paging here; the
				// stored flag is not consulted.
				case 4:
					if (msg.getData().getString("ifHaveNextPage")
							.equals("no")) {
						hasNextPage = false;
						progressBar.setVisibility(View.GONE);
						footerText.setText("没有更多数据了");
					}


					topText = msg.getData().getString("topstr");
					noReviewsText = msg.getData().getString("noreviews");
					otherPageIndex = msg.getData().getInt("otherPageIndex");

					if (nearby.equals("0")) {
						items.clear();
						items.addAll(pendingItems);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
								pageNum++;
								otherPageIndex++;
							}
						}, 1);

					} else {
						items.clear();
						items.addAll(pendingItems);
						if (!hasNextPage) {
							progressBar.setVisibility(View.GONE);
							footerText.setText("没有更多数据了");
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							}
						}, 1);
					}

					break;

				case 2:// 逻辑失败

					// A failed load stops paging until a reload sets hasNextPage back to true.
					hasNextPage = false;
					progressBar.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
					showLoadError();
					break;

			}

		}

	}

	/**
	 * Number of rows in each local page that applyPriceFilter slices from filteredShops.
	 */
	public static final int pageSize = 20;
	public int startIndex = 0;
	public int endIndex = 0;
	public int priceRangeIndex = 0;
	/**
	 * Picks the paging route: "0" uses server pages when orderBy is not "2", and any other value
	 * uses local slices of filteredShops.
	 */
	public String nearby = "0";
	public boolean released = false;
	public int otherPageIndex = 1;//此页码每次拉取就递增
	public String topText = "";
	public String noReviewsText = "";

	public boolean resumed = false;

	public BiguangShopLoader shopLoader;
	/**
	 * Every sid and distance from the last requestBiguang reply, with weight -1 when the server
	 * gave no distance.
	 */
	public ArrayList<ScoredItem> allShops = new ArrayList<ScoredItem>();
	public ArrayList<ScoredItem> pageShops = new ArrayList<ScoredItem>();//已经筛选了距离的当前页的商家列表
	public ArrayList<ScoredItem> filteredShops = new ArrayList<ScoredItem>();//距离过滤过的商家列表

	/**
	 * Receives the full shop list requested by requestBiguang and clears shopLoader.loading on
	 * every path. Success either shows the empty state or restarts local paging at page 1;
	 * failures reach ResultHandler as messages.
	 */
	public class ShopListCallback implements ResultCallback {
		@Override
		public void handleOkResult(JSONObject jsonObject) {
			try {
				// "res": [{"sid":...,"distance":...},...]
				allShops.clear();

				if (!jsonObject.isNull("topstr")) {
					topText = jsonObject.getString("topstr");
				}

				JSONArray resItems = new JSONArray(
						jsonObject.getString("res"));

				int count = resItems.length();
				ScoredItem entry = null;
				JSONObject object;

				for (int i = 0; i < count; i++) {
					entry = new ScoredItem();
					object = (JSONObject) resItems.get(i);

					entry.setName(object.getString("sid"));

					if (!object.isNull("distance")) {
						entry.setWeight(object.getInt("distance"));
					} else {
						entry.setWeight(-1);
					}

					allShops.add(entry);
				}

				/**
				 * 1取消加载中,2跳到下一页,0如果没有页面就显示没有数据
				 * */
				shopLoader.loading = false;
				// The loading flag was cleared just above so that applyPriceFilter's call to
				// loadNextPage is not rejected as a load already running.
				if (count == 0) {
					items.clear();
					pendingItems.clear();
					items.addAll(pendingItems);
					hasNextPage = false;
					if (!hasNextPage) {
						progressBar.setVisibility(View.GONE);
						footerText.setText("没有更多数据了");
					}
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
				} else {
					// Setting pageNum to 1 makes applyPriceFilter rebuild filteredShops from the
					// new allShops before slicing.
					pageNum = 1;
					// 请求后马上在本地按距离过滤
					applyPriceFilter(priceRangeIndex);
				}
			} catch (JSONException e) {
				// A missing or malformed "res" or "sid" is reported as code 2, which ends paging
				// and shows the load-failed toast.
				shopLoader.loading = false;
				Message msg = Message.obtain();
				Bundle dataBundle = new Bundle();
				dataBundle.putString("json", jsonObject.toString());
				msg.setData(dataBundle);
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void handleErrorStr(String errorStr) {
			shopLoader.loading = false;
			Message msg = Message.obtain();
			Bundle dataBundle = new Bundle();
			dataBundle.putString("errorStr", errorStr);
			msg.setData(dataBundle);
			msg.what = 5;
			handler.sendMessage(msg);
		}

		@Override
		public void handleTimeOut() {
			shopLoader.loading = false;
			handler.sendEmptyMessage(0);
		}

		@Override
		public void handleUnknowResult(String unknownStr) {
			shopLoader.loading = false;
			Message msg = Message.obtain();
			Bundle dataBundle = new Bundle();
			dataBundle.putString("json", unknownStr);
			msg.setData(dataBundle);
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 按距离范围过滤全部商家,再加载当前页
	 */
	public void applyPriceFilter(int price) {
		// Refilters only on page 1. distanceRanges[price] gives {min, max}: {-1, -1} keeps
		// everything; max -1 keeps weights above min plus shops with no distance; otherwise min <
		// weight <= max, which drops unknowns. For {500, 1000}, weights 300, 800, 1000 and -1 keep
		// only 800 and 1000.
		if (pageNum == 1) {
			pendingItems.clear();

			filteredShops.clear();//清空距离过滤列表
			int[] priceRange = YellowPageData.distanceRanges[price];
			int min = priceRange[0];
			int max = priceRange[1];
			if (min == -1 && max == -1) {
				//select all
				filteredShops.addAll(allShops);
			} else {
				int allShopCount = allShops.size();
				ScoredItem info;
				float weight;
				if (max == -1) {
					for (int i = 0; i < allShopCount; i++) {
						info = allShops.get(i);
						weight = info.getWeight();

						if (weight > min || weight == -1) {
							filteredShops.add(info);
						}
					}
				} else {
					for (int i = 0; i < allShopCount; i++) {
						info = allShops.get(i);

						weight = info.getWeight();

						if (weight > min && weight <= max) {
							filteredShops.add(info);
						}
					}
				}


			}
		}

		// An empty filter result clears the list and shows the no-more-data footer without sending
		// any request.
		if (filteredShops.size() == 0) {
			items.clear();
			progressBar.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
		} else {

			// Slices page pageNum. Page 2 of 25 shops covers indices 20 to 24, joins their sids
			// with commas into shopIds and puts the same entries in pageShops.
			startIndex = (pageNum - 1) * pageSize;
			endIndex = pageNum * pageSize;

			int len = filteredShops.size();
			shopIds = "";

			pageShops.clear();//清除刚刚拉取过的上一页商家
			for (int i = startIndex; i < endIndex
					&& i < len; i++) {
				ScoredItem entry = filteredShops.get(i);
				if (i == startIndex) {
					shopIds += entry.getName();
				} else {
					shopIds += "," + entry.getName();
				}
				pageShops.add(entry);
			}

			// A page past the end leaves shopIds blank, which ends paging instead of sending a
			// request.
			if (AppUtils.isBlank(shopIds)) {
				progressBar.setVisibility(View.GONE);
				footerText.setText("没有更多数据了");
				hasNextPage = false;
			} else {
				loadNextPage();
			}
		}
	}

	/**
	 * Request path shared by both routes. It returns when offline, when hasNextPage is false or
	 * while a load is running. Otherwise it publishes the filters to FilterState, marks the loader
	 * busy and passes pendingItems, handler, the page number and the current shopIds and pageShops
	 * slice.
	 */
	public final void loadNextPage() {

		if (!isNetworkAvailable()) {
			showNetworkUnavailable();
			return;
		}
		listView.setVisibility(View.VISIBLE);
		if (!hasNextPage) {
			return;
		}

		if (shopLoader.loading) {
			return;
		}

		int existsCount = pendingItems.size();
		FilterState.statusCode = pid;
		FilterState.sourceCode = catId;
		FilterState.versionCode = orderBy;
		FilterState.regionId = areaId;
		FilterState.regionName = "";
		shopLoader.loading = true;
		shopLoader.setParams(pendingItems, handler, pid, catId, areaId, orderBy,
				pageNum + "", nearby, shopIds,pageShops,topText,noReviewsText,otherPageIndex,"");
		shopLoader.loadBiguangShops();
	}

	/**
	 * Comma-joined sids of the current local slice, built by applyPriceFilter and sent by
	 * loadNextPage.
	 */
	public String shopIds = "";

	/**
	 * Starts the local-paging route by posting the filters and the last stored location to
	 * "dianpu/biguang", and ShopListCallback takes the reply. Nothing is sent when offline or
	 * while a load is running.
	 */
	public void requestBiguang() {
		if (!isNetworkAvailable()) {
			showNetworkUnavailable();
			return;
		}
		if (shopLoader.loading) {
			return;
		}

		FilterState.statusCode = pid;
		FilterState.sourceCode = catId;
		FilterState.versionCode = orderBy;
		FilterState.regionId = areaId;
		FilterState.regionName = "";

		shopLoader.loading = true;
		allShops.clear();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "dianpu/biguang");
		params.put("pid", pid);
		params.put("catid", catId);
		params.put("orderby", orderBy);
		params.put("areaid", areaId);
		params.put("nearby", nearby);

		String longitude = prefs.getString("lastLocationLongitude");
		String latitude = prefs.getString("lastLocationLatitude");
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		shopLoader.loading = true;

		HttpHelper.postDefault(activity, params, 0,
				new ShopListCallback());
	}

	/**
	 * Resets paging state and the footer, then starts the full-list route. hasNextPage must be
	 * true because loadNextPage stops when it is false, and pendingItems is cleared because
	 * results replace items with it.
	 */
	public void reloadWithBiguang(){
		if (adapter != null) {
			items.clear();
			adapter.notifyDataSetChanged();
			adapter.setImageLoadPaused(false);
			listView.setAdapter(adapter);
		}
		pageNum = 1;
		otherPageIndex = 1;
		hasNextPage = true;
		topText = "";
		noReviewsText = "";
		pendingItems.clear();

		progressBar.setVisibility(View.VISIBLE);
		footerText.setText("努力加载中...");
		requestBiguang();
	}

	/**
	 * Same reset as reloadWithBiguang, but it loads the first server page directly through
	 * loadNextPage.
	 */
	public void reloadWithList(){

		if (adapter != null) {
			items.clear();
			adapter.notifyDataSetChanged();
			adapter.setImageLoadPaused(false);
			listView.setAdapter(adapter);
		}
		pageNum = 1;
		otherPageIndex = 1;
		hasNextPage = true;
		pendingItems.clear();
		topText = "";
		noReviewsText = "";

		progressBar.setVisibility(View.VISIBLE);
		footerText.setText("努力加载中...");
		loadNextPage();

	}

	/**
	 * Loads only while items is empty, so calls after the first load succeeds do nothing.
	 */
	public void loadIfEmpty() {
		// 第一次加载的话就执行这个
		if (items.size() == 0) {
			loadNextPage();
		}
	}
	/**
	 * The dialog is built once and reused; dismissLoading drops it, so the next call builds a new
	 * one.
	 */
	public void showLoading(String label) {
		if (loadingDialog == null) {
			loadingDialog = new DimDialog(activity,
					R.style.dialog_loading);
			loadingDialog.setContentViewWithDim(R.layout.dialog_loading, 0.6f);
			loadingText = (TextView) loadingDialog
					.findViewById(R.id.loading_textview);
		}
		if (loadingText != null) {
			loadingText.setText(label);
		}
		loadingDialog.show();
	}
	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void showToast(String msg) {
		ToastUtil.show(activity, msg);
	}
	public void showNetworkUnavailable() {
		ToastUtil.showNoNetwork(activity);
	}
	public void showLoadError() {
		ToastUtil.showLoadFailed(activity);
	}

	public void onHide() {
	}

	public boolean favoriteBusy = false;

	/**
	 * 实现viewpager的接口需要有的方法
	 */
	@Override
	public View getScrollableView() {
		return listView;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Refreshed from prefs after each successful relogin in the favorite paths.
	 */
	public String sessionId = "";

	/**
	 * Busy flag for the relogin step of postCommentWithRelogin, kept apart from commentBusy, which
	 * guards the request itself.
	 */
	public boolean collectBusy = false;
	public boolean commentBusy = false;

	/**
	 * Relogs in before commenting, and refuses to start when offline or while either flag is set.
	 * It opens LoginAct when no login is stored; otherwise it runs autoLogin under collectBusy and
	 * calls postComment on success.
	 */
	public void postCommentWithRelogin(final MapPoi mapPoi) {
		if (!isNetworkAvailable()) {
			showNetworkUnavailable();
			return;
		}
		if (collectBusy) {
			return;
		}

		if (commentBusy) {
			return;
		}

		if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals(""))// 未登录
		{
			Intent intent = new Intent(activity, LoginAct.class);
			activity.startActivity(intent);
		} else {
			collectBusy = true;

			// 重新登录
			AppUtils.autoLogin(activity, new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					// Replies that arrive after release() are dropped before any toast or request.
					if (released) {// 返回时释放了资源
						return;
					}

					switch (msg.what) {
						case 0:
							showToast(msg.getData().getString("errorStr"));
							collectBusy = false;

							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							collectBusy = false;

							break;
						case 2:
							// Cleared before postComment, which checks only commentBusy, so the
							// relogin flag is free however the request ends.
							collectBusy = false;
							if (released) {// 返回时释放了资源
								return;
							}
							postComment(mapPoi);
							break;
						case 3:
							showToast(msg.getData().getString("errorStr"));
							collectBusy = false;
							break;

						default:
							break;
					}
				}
			});
		}

	}
}

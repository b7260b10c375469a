/*
 * Shows, for one channel id, a list of sub-categories with their counts. The data comes from a
 * "news/newsClass" request or from a cached copy in preferences that is at most a day old.
 * lazyLoad calls refresh once. refresh checks the network, shows the spinner, and then either
 * loads the cache through loadCache or posts the request. On success NetResultCallback hands the
 * JSON to parseResult, which caches it through updateCache, orders the items by the channel's
 * group in ChannelTable and fills dataList for the inner adapter. The stopped flag makes every
 * network callback ignore answers that arrive late.
 */
package app.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.InfoRecommend;
import com.selmevia.www.R;
import com.view.LoadingImageView;

import app.model.MoreMenu;
import app.model.NoticeCounter;

import app.adapter.BaseListAdapter;
import app.config2.ChannelTable;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import listener.EndlessScrollListener;
import app.listener.ImageLoadListener;
import callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoClassPage implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public BaseActivity activity;
	public View rootView;
	public PrefsStore prefs;

	/**
	 * The adapter is built on this list in initData, so later updates go through clear/addAll on
	 * the same instance rather than by assigning a new list.
	 */
	public ArrayList<MoreMenu> dataList = new ArrayList<MoreMenu>();
	/**
	 * Collects the matched items from parseResult; its contents are then copied into dataList.
	 */
	public ArrayList<MoreMenu> newItems = new ArrayList<MoreMenu>();
	public HashMap<String, String> requestParams = new HashMap<String, String>();

	/**
	 * Stays "yes" until a response parses without a JSONException, then becomes "no"; from then on
	 * refresh returns right after the network check.
	 */
	public String moreFlag = "yes";
	public boolean firstPage = true;
	public int pageNumber = 1;
	/**
	 * True only while a network request is outstanding; onReachBottom checks it so a second
	 * request is not started.
	 */
	public boolean loading = false;

	public int offset = 0;

	public ListView listView;
	public InfoClassAdapter adapter;

	public DisplayImageOptions displayOptions;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();

	public LoadingImageView loadingImage;
	public TextView refreshView;

	public LinearLayout noWifiLayout, loadingLayout;

	public boolean initialized = false;

	public int selectedIndex = -1;
	public int lastPosition = -1;

	/**
	 * Guards lazyLoad so only its first call triggers refresh.
	 */
	public boolean reloaded = false;
	/**
	 * Set through setStopped; each NetResultCallback handler returns at once while it is true and
	 * leaves the views untouched.
	 */
	public boolean stopped = false;
	public String catId = "";

	public InfoClassPage(BaseActivity activity, String catId) {
		this.activity = activity;
		prefs = new PrefsStore(activity);
		initialized = false;
		reloaded = false;
		this.catId = catId;

		// Uses one placeholder drawable for the loading, empty-URI and failure states, caches on
		// disk only, rounds corners by 4 dp and decodes as RGB_565, which uses 2 bytes per pixel
		// instead of 4.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tab_mine_avatar_default)
				.showImageForEmptyUri(R.drawable.tab_mine_avatar_default)
				.showImageOnFail(R.drawable.tab_mine_avatar_default)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(activity, 4)))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// rootView must be inflated before initViews looks up its children, and initViews must run
		// before any load touches those views.
		rootView = View.inflate(activity, R.layout.infoclass_viewpager_item, null);
		initViews();
		initData();

	}

	/**
	 * Reads the JSON list of NoticeCounter stored under "info_class", which holds entries for
	 * every catId. If an entry for this page's catId exists, its content and timestamp are
	 * replaced; otherwise a new entry is appended. The whole list is then written back. Because a
	 * match is updated before anything is appended, repeated calls keep one entry per catId. The
	 * stored timestamp is what loadCache compares against its one-day limit.
	 */
	public final void updateCache(String reString) {
		String cacheRes = prefs.getString("info_class");
		boolean updated = false;
		ArrayList<NoticeCounter> notices = new ArrayList<NoticeCounter>();
		Gson gson = new Gson();
		if (AppUtils.isNotBlank(cacheRes)) {
			notices = gson.fromJson(cacheRes,
					new TypeToken<ArrayList<NoticeCounter>>() {
					}.getType());
			int length = notices.size();
			for (int i = 0; i < length; i++) {
				NoticeCounter notice = notices.get(i);
				if (notice.getCatId().equals(catId)) {
					notice.setTime(System.currentTimeMillis());
					notice.setContent(reString);
					updated = true;
					break;
				}
			}
			if (!updated) {
				NoticeCounter counter = new NoticeCounter();
				counter.setCatId(catId);
				counter.setTime(System.currentTimeMillis());
				counter.setContent(reString);
				notices.add(counter);
			}

		} else {
			NoticeCounter counter = new NoticeCounter();
			counter.setCatId(catId);
			counter.setTime(System.currentTimeMillis());
			counter.setContent(reString);
			notices.add(counter);
		}
		prefs.putString("info_class", gson.toJson(notices));
	}

	/**
	 * Keeps the list hidden until data arrives. ColorDrawable(0) is fully transparent, so pressed
	 * rows show no selector highlight. Scroll events reach ListScrollCallback.
	 */
	public final void initViews() {
		noWifiLayout = (LinearLayout) rootView.findViewById(R.id.include_nowifi);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.include_loading);
		refreshView = (TextView) rootView.findViewById(R.id.tv_refresh);
		refreshView.setOnClickListener(this);
		loadingImage = (LoadingImageView) rootView.findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();
		listView = (ListView) rootView.findViewById(R.id.infos_list_view);
		listView.setOnScrollListener(new EndlessScrollListener(new ListScrollCallback()));
		listView.setSelector(new ColorDrawable(0));
		listView.setOnItemClickListener(this);
		listView.setVisibility(View.GONE);
	}

	public void refresh() {
		// With no connection the method returns before moreFlag is checked, so a later tap on
		// tv_refresh retries the whole load.
		if (!isNetworkConnected()) {
			listView.setVisibility(View.GONE);
			showNoNetwork();
			noWifiLayout.setVisibility(View.VISIBLE);
			return;
		} else {
			noWifiLayout.setVisibility(View.GONE);
		}
		if (moreFlag.equals("no")) {
			return;
		}

		// Hides the list and shows the spinner before loading; parseResult or an error handler
		// undoes this.
		listView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingImage.startSpinning();

		// A fresh cache entry is parsed synchronously inside loadCache, which returns true, so no
		// request is sent and loading is never set.
		if (!loadCache(catId)) {
			requestParams = new HashMap<String, String>();
			requestParams.put("controlAction", "news/newsClass");
			requestParams.put("catid", catId);
			loading = true;
			HttpHelper.postDefault(activity, requestParams, 0,
					new NetResultCallback());
		}

	}

	/**
	 * Expects {"res":[{"catid":...,"count":...},...]}; a blank count becomes "0". The channel's
	 * group is the row i whose labelGroupsC[i][0] equals catId. For each id labels[k], the first
	 * response item with that catid is named ids[k] (from labelGroupsB) and moved to newItems.
	 * Response items with no matching id are left out. Example: labels {"12","15"} and a response
	 * with catids 15, 12, 99 give newItems 12 then 15, and 99 is not shown.
	 */
	public final void parseResult(boolean fromCache, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);

			// A null or empty "res" skips building the list but still sets moreFlag to "no" and
			// caches the response.
			if (jsonObject.isNull("res") || jsonObject.getString("res").equals("")
					|| jsonObject.get("res").equals("null")) {

			} else {
				ArrayList<MoreMenu> list = new ArrayList<MoreMenu>();
				JSONArray jsonArray = jsonObject.getJSONArray("res");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String catid = jsonObj.getString("catid");
					String counter = jsonObj.getString("count");
					if (AppUtils.isBlank(counter)) {
						counter = "0";
					}

					MoreMenu menu = new MoreMenu();
					menu.setCatId(catid);
					menu.setCount(counter);
					list.add(menu);
				}
				if (AppUtils.isListNotEmpty(list)) {
					// Bounds the loop by allChannelIds.length while indexing labelGroupsC, so both
					// tables must have at least that many rows.
					int len = ChannelTable.allChannelIds.length;
					String[] labels = null;
					String[] ids = null;
					for (int i = 0; i < len; i++) {
						if (ChannelTable.labelGroupsC[i][0].equals(catId)) {
							labels = ChannelTable.labelGroupsC[i];
							ids = ChannelTable.labelGroupsB[i];
							break;
						}

					}
					if (labels != null && labels.length > 0) {
						len = labels.length;
						for (int i = 0; i < len; i++) {
							for (int j = 0; j < list.size(); j++) {
								MoreMenu m = list.get(j);
								if (m.getCatId().equals(labels[i])) {
									m.setName(ids[i]);
									newItems.add(m);
									// Removing the item while iterating is fine only because of
									// the break that follows. It also ensures each response item
									// is used at most once.
									list.remove(m);
									break;
								}
							}
						}
					}

				}
			}
			// Reached only when parsing did not throw, so after a JSON error moreFlag stays "yes"
			// and a later refresh can retry. Only network results (fromCache false) are written
			// back to the cache.
			moreFlag = "no";
			if (!fromCache) {
				updateCache(result);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		// Runs whether or not parsing threw, so the spinner never keeps spinning after a response.
		loadingLayout.setVisibility(View.GONE);
		loadingImage.stopSpinning();
		// The first result attaches the adapter. Later results append to dataList and notify the
		// adapter that is already attached.
		if (firstPage) {
			if (!moreFlag.equals("no")) {
				pageNumber += 1;
			}
			dataList.clear();
			dataList.addAll(newItems);
			if (dataList.size() > 0) {
				// The Handler posts to the calling thread's message loop, so the list becomes
				// visible only after setAdapter below has run.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setVisibility(View.VISIBLE);
					}
				}, 1);

			}
			listView.setAdapter(adapter);
			firstPage = false;
		} else {
			if (!moreFlag.equals("no")) {
				pageNumber += 1;
			}
			dataList.addAll(newItems);
			adapter.notifyDataSetChanged();
		}

		loading = false;
	}

	public void initData() {
		dataList = new ArrayList<MoreMenu>();
		newItems = new ArrayList<MoreMenu>();
		adapter = new InfoClassAdapter(dataList);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_refresh) {
			refresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes dataList directly, so the list must have no header rows. Catid "0"
		// opens InfoRecommend with this page's own catId, not the item's, and clears the
		// activities above it. Any other catid opens that category.
		String catId = dataList.get(position).getCatId();
		if (catId.equals("0")) {
			activity.startActivity(new Intent(activity, InfoRecommend.class).putExtra(
					"catId", this.catId)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else {
			AppUtils.openInfoCategory(activity, catId);
		}

	}

	// Uses the cached response when it is at most one day old
	public final boolean loadCache(String catId) {
		String cacheRes = prefs.getString("info_class");
		boolean updated = false;
		if (AppUtils.isNotBlank(cacheRes)) {
			Gson gson = new Gson();
			ArrayList<NoticeCounter> notices = new ArrayList<NoticeCounter>();
			notices = gson.fromJson(cacheRes,
					new TypeToken<ArrayList<NoticeCounter>>() {
					}.getType());
			int length = notices.size();
			for (int i = 0; i < length; i++) {
				NoticeCounter notice = notices.get(i);
				if (notice.getCatId().equals(catId)) {
					long time = notice.getTime();
					// 86400000 ms is 24 × 60 × 60 × 1000. An entry saved 23 hours ago is parsed
					// and the method returns true; one saved 25 hours ago returns false, so
					// refresh sends a request. Only the first entry with a matching catId is
					// checked.
					if (System.currentTimeMillis() - time <= 86400000L) {
						parseResult(true, notice.getContent());
						updated = true;
					} else {
						updated = false;
					}

					break;
				}
			}
		}
		return updated;
	}

	public void lazyLoad() {
		if (!reloaded) {
			reloaded = true;
			refresh();
		}
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public void showToast(String message) {
		ToastUtil.showToast(activity, message);
	}

	public void showNoNetwork() {
		ToastUtil.showNoNetworkTip(activity);
	}

	public void hideNoNetwork() {
		ToastUtil.hideNoNetworkTip(activity);
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * NetworkUtils.checkNetwork returning an empty string is treated as having no connection.
	 */
	public boolean isNetworkConnected() {
		String net = NetworkUtils.checkNetwork(activity);
		if (net.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Each handler returns at once when stopped is set. Every error path clears loading and shows
	 * the no-network layout, but leaves moreFlag as "yes" so tapping tv_refresh can retry.
	 */
	public class NetResultCallback implements ResultCallback {
		@Override
		@SuppressLint("SimpleDateFormat")
		public void handleOkResult(JSONObject jsonResult) {
			if (stopped) {
				return;
			}
			parseResult(false, jsonResult.toString());
		}

		@Override
		public void handleErrorStr(String errorStr) {
			if (stopped) {
				return;
			}
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			listView.setVisibility(View.GONE);
			noWifiLayout.setVisibility(View.VISIBLE);
			loading = false;
			showToast(errorStr);
			return;
		}

		@Override
		public void handleUnknowResult(String handleUnknowResult) {
			if (stopped) {
				return;
			}
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			listView.setVisibility(View.GONE);
			noWifiLayout.setVisibility(View.VISIBLE);
			loading = false;
			showToast(handleUnknowResult);
			return;
		}

		@Override
		public void handleTimeOut() {
			if (stopped) {
				return;
			}
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			listView.setVisibility(View.GONE);
			noWifiLayout.setVisibility(View.VISIBLE);
			loading = false;
			// Shows a fixed timeout message instead of one from the server.
			showToast("请求超时，请检查网络后重试");
			return;
		}


	}

	/**
	 * Reaching the bottom triggers refresh only when the listener reports empty and no request is
	 * pending. Once moreFlag is "no", that refresh only re-checks the network.
	 */
	public class ListScrollCallback implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onReachBottom(boolean empty) {

			if (empty && !loading) {
				refresh();
			}

		}

		@Override
		public void onScroll(int mPosition, int count) {

		}

		@Override
		public void onScrollStateChanged(int mPosition) {

		}

		@Override
		public void onFlingChanged(boolean loadingMore) {
			adapter.setLoadingMore(loadingMore);

		}

		@Override
		public void onScrollStarted() {
			adapter.hasMoreData = false;
		}

	}

	/**
	 * Holds a row's subviews in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView titleView;
		public LinearLayout numLayout;
		public TextView numView;
		public TextView enterView;
	}

	public class InfoClassAdapter extends BaseListAdapter {
		public boolean hasMoreData = true;
		public boolean loadingMore = false;

		public InfoClassAdapter(ArrayList<MoreMenu> items) {
			super(items);
		}

		@SuppressLint({ "ViewHolder", "InflateParams", "NewApi" })
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.info_class_item, null);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.tv_cat_name);
				viewHolder.numLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_num);
				viewHolder.numView = (TextView) convertView
						.findViewById(R.id.tv_news_num);
				viewHolder.enterView = (TextView) convertView
						.findViewById(R.id.tv_enter);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			MoreMenu info = dataList.get(position);

			String title = info.getName();
			viewHolder.titleView.setText(title);
			String counter = info.getCount();
			viewHolder.numView.setText(counter);
			String catId = info.getCatId();		
			if(catId.equals("0")){
				viewHolder.numLayout.setVisibility(View.GONE);
			}else{
				viewHolder.numLayout.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		public void setLoadingMore(boolean b) {
			loadingMore = b;
		}

	}
}

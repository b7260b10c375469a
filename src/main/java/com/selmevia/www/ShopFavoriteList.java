/*
 * Shows a paged list of shops fetched from the server and offers three filter tabs (type, sort,
 * area), each backed by a fragment panel that is hidden or shown over the list. Choosing an entry
 * in any panel does not filter this list in place: it resets FilterState, stores the choice there
 * or in intent extras, and starts ShopList. requestShopList posts a page request, and its callback
 * parses the JSON into allItems. It then sends a message to ShopListHandler, which copies allItems
 * into dataList and refreshes the adapter on the main thread. PagingScrollListener asks for the
 * next page at the list bottom and reloads row images once a fling stops. pageIndex, hasMore and
 * loading are shared between the request, the handler and the scroll listener and together gate
 * paging; onCreate must build the views, buttons and fragments before initAdapters fires the first
 * request.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.config.MyApplication;
import com.quarevex.FragmentShopAreaList;
import com.quarevex.FragmentShopSortList;
import com.quarevex.FragmentShopTypeList;
import com.umeng.analytics.MobclickAgent;
import com.view.InfosPerYpAreaButton;
import com.view.LoadingImageView;

import app.adapter.ShopListAdapter2;
import app.common.FilterState;
import app.config2.ApiConstants;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;
import app.dialog.DimDialog;
import restore.ActivityRestoreHelper;
import listener.EndlessScrollListener;
import model.ActivityHelper;
import app.model.MapPoi;
import app.model.PlaceInfo;
import app.model.ScoredItem;
import callback.ResultCallback;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.StatusBarDialog;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFavoriteList extends BaseFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        FragmentShopTypeList.OnTypeSelectedListener,
        FragmentShopSortList.SortListener,
        FragmentShopAreaList.ShopAreaListener {

	/**
	 * Public string keys kept for other screens; nothing in this class reads them.
	 */
	public static final String YELLOW_PAGE_LIST = "yellow_page_list";
	public static final String NEARBY = "nearby";
	public static final String ALL_CITY = "all_city";
	public static final String TAB_HOME = "tab_home";
	public static final String TAB_PERSON = "tab_person";
	/**
	 * Page size the server is assumed to use: a response shorter than 20 rows marks the last page,
	 * and loadFilteredPage slices filteredShops in windows of 20.
	 */
	public static final int PAGE_SIZE = 20;
	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy only if it still
	 * points at this object, so a newer screen's handle survives an older one's teardown.
	 */
	public static ShopFavoriteList instance;
	/**
	 * Tab that opened the current panel; showFilterPanel compares against it to tell a repeat
	 * click on the same tab from a switch to another tab.
	 */
	public InfosPerYpAreaButton selectedButton;
	public LinearLayout horizontalContainer;
	/**
	 * Indexed in the same order as filterFragments (0 type, 1 sort, 2 area), so checkBoxes[i] is
	 * the tick for panel i.
	 */
	public CheckBox[] checkBoxes;
	public Fragment[] filterFragments;
	public FragmentShopTypeList typeFragment;
	public FragmentShopAreaList areaFragment;
	public FragmentShopSortList sortFragment;
	public HorizontalScrollView horizontalScroll;
	public RelativeLayout moveLayout;
	public RelativeLayout scrollContainer;
	public View headerView;
	public LinearLayout addShopLayout;
	public MyApplication application;
	public String tempParams;
	public PrefsStore prefs;
	public LinearLayout noWifiLayout;
	public LinearLayout loadingLayout;
	public TextView refreshView;
	public LoadingImageView loadingImage;
	public ListView listView;
	public View footerView;
	public ProgressBar footerProgress;
	public TextView footerText;
	public ShopListAdapter2 adapter;
	public RelativeLayout leftButton;
	public TextView titleView;
	public DimDialog loadingDialog;
	public TextView loadingText;
	/**
	 * These filter fields are copied from the static FilterState when the object is built, so
	 * later FilterState.reset calls do not change them.
	 */
	public String savedFirstTab = FilterState.statusCode;
	public String tabKey = FilterState.sourceCode;
	public String savedThirdTab = FilterState.versionCode;
	public String currentAreaId;
	public String searchKey = "";
	public String areaId = FilterState.categoryName;
	public String categoryKey = FilterState.regionName;
	/**
	 * Next page to request; after each successful load it is advanced once, either by
	 * ShopListHandler for the first page or by the request callback for later pages.
	 */
	public int pageIndex = FilterState.pageIndex;
	/**
	 * Cleared when a page returns fewer than 20 rows; while false, requestShopList returns without
	 * sending anything.
	 */
	public boolean hasMore = FilterState.hasMore;
	public int typeIndex = FilterState.levelId;
	public int typeSubIndex = FilterState.areaId;
	public int sortIndex = FilterState.orderId;
	public int areaIndex = FilterState.districtId;
	public int areaMode = FilterState.streetId;
	public String areaLabel = FilterState.regionLabel;
	public String fromSource = "tab_person";
	/**
	 * Visible range last used to reload images; -1 forces the next reload to run even when the
	 * range is unchanged.
	 */
	public int lastFirstIndex = -1;
	public int lastLastIndex = -1;
	public boolean initialized = false;
	public boolean fromPush = false;
	public int areaSubIndex = 0;
	public String nearbyFlag = "0";
	public String cityKey = "all_city";
	public String shopIdsCsv = "";
	/**
	 * Rows the adapter displays; refilled only on the main thread from allItems by
	 * ShopListHandler.
	 */
	public ArrayList<MapPoi> dataList;
	/**
	 * Every row fetched so far, appended to by the network callback across pages; its size being
	 * zero marks the first load.
	 */
	public ArrayList<MapPoi> allItems;
	public Handler handler;
	/**
	 * Replaced by a fresh Message.obtain() on each successful response before it is filled and
	 * sent.
	 */
	public Message pendingMessage = new Message();
	public LinearLayout includeClass;
	public InfosPerYpAreaButton allButton;
	public InfosPerYpAreaButton sortButton;
	public InfosPerYpAreaButton areaButton;
	public String[] typeNames;
	public String[] areaNames;
	public String[] tabNames;
	/**
	 * Source, filtered and current-page sets used by loadFilteredPage; nothing in this class fills
	 * allShops.
	 */
	public ArrayList<ScoredItem> allShops = new ArrayList<ScoredItem>();
	public ArrayList<ScoredItem> pageShops = new ArrayList<ScoredItem>();
	public ArrayList<ScoredItem> filteredShops = new ArrayList<ScoredItem>();
	/**
	 * Half-open window [pageStart, pageEnd) into filteredShops; for pageIndex 3 it is 40 to 60.
	 */
	public int pageStart = 0;
	public int pageEnd = 0;
	public int screenWidthDp = 0;
	public int screenWidthPx = 0;
	/**
	 * Pixels scrolled per tap on the move arrow, set in onCreate from 90 dp.
	 */
	public int scrollStep = 0;
	/**
	 * Set in onDestroy so the auto-login handler ignores results that arrive after the screen is
	 * gone.
	 */
	public boolean destroyed = false;
	/**
	 * True while a list request is in flight; every callback path clears it, and onReachBottom and
	 * requestShopList skip new requests while it is set.
	 */
	public boolean loading = false;
	/**
	 * Blocks repeated taps on the add-shop row while an auto-login is pending; each handler
	 * outcome clears it.
	 */
	public boolean publishing = false;

	/**
	 * Finishes this screen; when it was opened from a push and at most one activity is registered,
	 * it first starts TabHostAct with CLEAR_TOP so a tab host screen remains after this one
	 * closes.
	 */
	public final void returnToTabHost() {
		if (fromPush && MyApplication.activityList.size() <= 1) {
			Intent intent = new Intent(this, TabHostAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Toggles one filter panel inside a single transaction. With no tab chosen yet, it opens the
	 * panel and ticks its box. On a repeat click on the same tab, it flips the panel and its box.
	 * On a switch, it closes all panels and unticks all boxes, then opens the new one.
	 */
	public void showFilterPanel(View clickedTab, InfosPerYpAreaButton currentTab, CheckBox wasChecked, Fragment panel) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		boolean isChecked = wasChecked.isChecked();
		if (selectedButton == null) {
			wasChecked.setChecked(true);
			ft.show(panel);
		} else if (selectedButton == currentTab) {
			if (panel.isHidden()) {
				ft.show(panel);
			} else {
				ft.hide(panel);
			}
			// The new tick state is derived from the state read before this call, not from
			// isHidden, which still reflects the last committed transaction.
			wasChecked.setChecked(!isChecked);
		} else {
			resetFilterTabs(ft);
			ft.show(panel);
			wasChecked.setChecked(true);
		}
		selectedButton = (InfosPerYpAreaButton) clickedTab;
		ft.commit();
	}

	/**
	 * Reports a usable stored position: false for country "CN", otherwise true when either stored
	 * coordinate is non-zero. Blank strings count as 0, and Float.parseFloat throws
	 * NumberFormatException for a non-blank value that is not a number.
	 */
	public final boolean hasLocation() {
		if (prefs.getString("locationCountry").equals("CN")) {
			return false;
		}

		String lng = prefs.getString("lastLocationLongitude");
		String lat = prefs.getString("lastLocationLatitude");
		float longitude = AppUtils.isNotBlank(lng) ? Float.parseFloat(lng) : 0.0f;
		float latitude = AppUtils.isNotBlank(lat) ? Float.parseFloat(lat) : 0.0f;
		if (longitude != 0.0f || latitude != 0.0f) {
			return true;
		}
		return false;
	}

	/**
	 * Closes every panel, but unticks only the boxes whose panels were visible; isHidden is read
	 * before commit, so it reflects the state prior to this transaction.
	 */
	public void hideAllFragments() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < filterFragments.length; i++) {
			ft.hide(filterFragments[i]);
			if (!filterFragments[i].isHidden()) {
				ft.hide(filterFragments[i]);
				checkBoxes[i].setChecked(false);
			}
		}
		ft.commit();
	}

	@Override
	public void onShopAreaPicked(String locationType, String districtIdRaw, int streetId, int parentDistrictId, String locationLabel) {
		if (locationType.equals("1")) {
			if (prefs.getString("locationCountry").equals("CN")) {
				navigateTo("您所在的国家不支持");
				return;
			}

			String longitude = prefs.getString("lastLocationLongitude");
			String latitude = prefs.getString("lastLocationLatitude");

			float lng = AppUtils.isNotBlank(longitude) ? Float.parseFloat(longitude) : 0.0f;
			float lat = AppUtils.isNotBlank(latitude) ? Float.parseFloat(latitude) : 0.0f;
			if (lng == 0.0f && lat == 0.0f) {
				navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
				return;
			}
		}

		if (locationType.equals("0")) {
			nearbyFlag = "0";
			areaId = districtIdRaw;
		} else if (locationType.equals("1")) {
			nearbyFlag = "1";
			areaId = "0";
		}

		// Unlike the type and sort handlers, the area choice travels in intent extras; FilterState
		// is only reset.
		FilterState.reset();
		Intent intent = new Intent(this, ShopList.class);
		intent.putExtra("isHaveArea", true);
		intent.putExtra("nearby", nearbyFlag);
		intent.putExtra("subAreaLock", parentDistrictId);
		intent.putExtra("aid", areaId);
		startActivity(intent);

		// Closes the area panel, index 2 in filterFragments, and unticks its box.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(filterFragments[2]);
		ft.commit();
		checkBoxes[2].setChecked(false);
	}

	/**
	 * Only queues hides on the caller's transaction; the caller must commit it.
	 */
	public void resetFilterTabs(FragmentTransaction ft) {
		for (int i = 0; i < checkBoxes.length; i++) {
			checkBoxes[i].setChecked(false);
		}
		for (int i = 0; i < filterFragments.length; i++) {
			ft.hide(filterFragments[i]);
		}
	}

	@Override
	public void onTypeSelected(String statusId, String sourceTag, int industryId, int subIndustryId, String industryLabel) {
		FilterState.reset();
		FilterState.levelId = industryId;
		FilterState.areaId = subIndustryId;
		FilterState.statusCode = statusId;
		FilterState.sourceCode = sourceTag;

		Intent intent = new Intent(this, ShopList.class);
		startActivity(intent);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(filterFragments[0]);
		// The hide is committed allowing state loss, unlike the sort and area handlers, which use
		// a plain commit.
		ft.commitAllowingStateLoss();
		checkBoxes[0].setChecked(false);
	}

	/**
	 * Finds and wires the title bar, the no-network and loading layouts, and the list. The list
	 * gets a non-selectable footer for the paging status and a header holding the add-shop row,
	 * which shifts list positions by one.
	 */
	public void initViews() {
		cityKey = "all_city";
		currentAreaId = "0";
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("搜索："+searchKey);

		includeClass = (LinearLayout) findViewById(R.id.include_class);
		horizontalContainer = (LinearLayout) findViewById(R.id.hsv_view);
		horizontalScroll = (HorizontalScrollView) findViewById(R.id.hsv_view_parent);
		scrollContainer = (RelativeLayout) findViewById(R.id.rl_horizontal_scroll_view);
		moveLayout = (RelativeLayout) findViewById(R.id.rl_move);
		moveLayout.setOnClickListener(this);
		noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi);
		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
		refreshView = (TextView) findViewById(R.id.tv_refresh);
		refreshView.setOnClickListener(this);
		loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();
		listView = (ListView) findViewById(R.id.infos_list_view);
		footerView = View.inflate(this, R.layout.listview_footer, null);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
		application = MyApplication.getInstance();
		// Scroll events are routed to PagingScrollListener, which drives both paging and delayed
		// image loading.
		listView.setOnScrollListener(new EndlessScrollListener(new PagingScrollListener()));
		listView.addFooterView(footerView, null, false);
		listView.setOnItemClickListener(this);
		headerView = View.inflate(this, R.layout.shop_favorite_list_header, null);
		listView.addHeaderView(headerView);
		addShopLayout = (LinearLayout) headerView.findViewById(R.id.ll_add_shop);
		addShopLayout.setOnClickListener(this);
	}

	@Override
	public void onSortSelected(String tabKey, String sortLabel, int tabIndex) {
		if (tabIndex == 1 && !hasLocation()) {
			navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
			return;
		}

		FilterState.reset();
		FilterState.orderId = tabIndex;
		FilterState.versionCode = tabKey;
		Intent intent = new Intent(this, ShopList.class);
		startActivity(intent);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(filterFragments[1]);
		ft.commit();
		checkBoxes[1].setChecked(false);
	}

	/**
	 * Copies into dataList the rows of allItems whose weight lies in the chosen range, excluding
	 * the lower bound and including the upper one; -1 means no bound. With [-1,-1] every row is
	 * kept, with [500,-1] a weight must exceed 500, and with [0,1000] a weight of 1000 is kept but
	 * 0 is not.
	 */
	public final void filterResultsByRange(int index) {
		int[] range = YellowPageData.distanceRanges[index];
		dataList.clear();

		int minValue = range[0];
		int maxValue = range[1];
		if (minValue == -1 && maxValue == -1) {
			dataList.addAll(allItems);
		} else {
			int total = allItems.size();
			if (maxValue == -1) {
				for (int i = 0; i < total; i++) {
					MapPoi item = allItems.get(i);
					if ((float) item.getWeight() > (float) minValue) {
						dataList.add(item);
					}
				}
			} else {
				for (int i = 0; i < total; i++) {
					MapPoi item = allItems.get(i);
					float weight = (float) item.getWeight();
					if (weight > (float) minValue && weight <= (float) maxValue) {
						dataList.add(item);
					}
				}
			}
		}

		footerProgress.setVisibility(View.GONE);
		footerText.setText("没有更多数据了");
		loadingLayout.setVisibility(View.GONE);

		// The list is shown and the adapter set in a task posted 1 ms later, after the current
		// message has finished.
		Handler handler = new Handler();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
			}
		};
		handler.postDelayed(task, 1);
	}

	/**
	 * On page 1 it rebuilds filteredShops from allShops for the given range; an open upper bound
	 * also keeps rows whose weight is -1. On an empty result it recolours the tabs and stops;
	 * otherwise it collects the current 20-row window into pageShops and shopIdsCsv and then calls
	 * requestShopList.
	 */
	public void loadFilteredPage(int rangeIndex) {
		int i;
		if (pageIndex == 1) {
			allItems.clear();
			filteredShops.clear();

			int[] range = YellowPageData.distanceRanges[rangeIndex];
			int min = range[0];
			int max = range[1];
			if (min == -1 && max == -1) {
				filteredShops.addAll(allShops);
			} else {
				int size = allShops.size();
				if (max == -1) {
					for (i = 0; i < size; i++) {
						ScoredItem item = allShops.get(i);
						float distance = (float) item.getWeight();
						if (distance > (float) min || distance == (float) -1) {
							filteredShops.add(item);
						}
					}
				} else {
					for (i = 0; i < size; i++) {
						ScoredItem item = allShops.get(i);
						float distance = (float) item.getWeight();
						if (distance > (float) min && distance <= (float) max) {
							filteredShops.add(item);
						}
					}
				}
			}
		}

		if (filteredShops.size() == 0) {
			prefs.putString("tempParams_shop", tempParams);
			dataList.clear();
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);

			// The tab loop stops at the shorter of the child views and tabNames, so a missing name
			// never indexes past the array.
			int tabCount = horizontalContainer.getChildCount();
			int tabSize = tabNames != null ? tabNames.length : 0;
			if (tabCount <= 0 || tabSize <= 0) {
				return;
			}
			for (int i2 = 0; i2 < tabCount && i2 < tabSize; i2++) {
				View tabView = horizontalContainer.getChildAt(i2);
				if (tabView != null) {
					TextView tabTitle = (TextView) tabView.findViewById(R.id.tv_title);
					// The tab whose name equals tabKey gets the highlight colour; all others get
					// the fixed colour.
					if (tabNames[i2].equals(tabKey)) {
						tabTitle.setTextColor(getResources().getColor(R.color.tabhost_yellow));
					} else {
						tabTitle.setTextColor(-11579569);
					}
				}
			}
		} else {
			// Page 2 gives pageStart 20 and pageEnd 40; the loop also stops at the list size, so
			// with 27 items page 2 takes indexes 20 to 26.
			pageStart = (pageIndex - 1) * 20;
			pageEnd = pageIndex * 20;
			int size2 = filteredShops.size();
			shopIdsCsv = "";
			pageShops.clear();
			// Names are joined with commas and no leading separator: three rows give "a,b,c".
			for (int i3 = pageStart; i3 < pageEnd && i3 < size2; i3++) {
				ScoredItem item2 = filteredShops.get(i3);
				if (i3 == pageStart) {
					shopIdsCsv = shopIdsCsv + item2.getName();
				} else {
					shopIdsCsv = shopIdsCsv + "," + item2.getName();
				}
				pageShops.add(item2);
			}
			requestShopList();
		}
	}

	/**
	 * Back first closes any open panel and is consumed; only when every panel was already hidden
	 * does it leave the screen.
	 */
	public void handleBackPress() {
		boolean handled = false;
		if (filterFragments != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < filterFragments.length; i++) {
				ft.hide(filterFragments[i]);
				if (!filterFragments[i].isHidden()) {
					ft.hide(filterFragments[i]);
					checkBoxes[i].setChecked(false);
					handled = true;
				}
			}
			ft.commit();
		}
		if (!handled) {
			returnToTabHost();
		}
	}

	/**
	 * The handler must exist before requestShopList, because the request callbacks post their
	 * results to it.
	 */
	public void initAdapters() {
		handler = new ShopListHandler();
		dataList = new ArrayList<MapPoi>();
		adapter = new ShopListAdapter2(this, dataList, "dianpu_list");
		allItems = new ArrayList<MapPoi>();
		requestShopList();
	}

	/**
	 * Unregisters the screen from the application's list before finishing and then plays the
	 * reverse slide animation.
	 */
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(ShopFavoriteList.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * Finds the three tab buttons and collects their check boxes in type, sort, area order,
	 * matching filterFragments.
	 */
	public void initFilterButtons() {
		allButton = (InfosPerYpAreaButton) findViewById(R.id.btn1);
		sortButton = (InfosPerYpAreaButton) findViewById(R.id.btn2);
		areaButton = (InfosPerYpAreaButton) findViewById(R.id.btn3);
		allButton.setText("全部");
		sortButton.setText("智能排序");
		areaButton.setText("全部商区");
		sortButton.setRightLineGone();
		checkBoxes = new CheckBox[]{allButton.getCheckBtn(), sortButton.getCheckBtn(),
				areaButton.getCheckBtn()};
		allButton.setOnClickListener(this);
		sortButton.setOnClickListener(this);
		areaButton.setOnClickListener(this);
	}

	/**
	 * Adds all three panels to the same container, hidden, in one transaction.
	 */
	public void initFragments() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		typeFragment = new FragmentShopTypeList();
		areaFragment = new FragmentShopAreaList();
		sortFragment = new FragmentShopSortList();
		ft.add(R.id.fragment_container, typeFragment);
		ft.add(R.id.fragment_container, areaFragment);
		ft.add(R.id.fragment_container, sortFragment);
		ft.hide(areaFragment);
		ft.hide(typeFragment);
		ft.hide(sortFragment);
		// Order type, sort, area is what the indexes 0, 1 and 2 used throughout this class refer
		// to.
		filterFragments = new Fragment[]{typeFragment, sortFragment, areaFragment};
		ft.commit();
	}

	/**
	 * Restarts paging from page 1: it empties the displayed and fetched rows, re-enables images,
	 * restores the loading footer and sends a new request.
	 */
	public void refreshList() {
		if (adapter != null) {
			dataList.clear();
			adapter.notifyDataSetChanged();
			adapter.setImagesDisabled(false);
			listView.setAdapter(adapter);
		}
		pageIndex = 1;
		hasMore = true;
		allItems.clear();
		shopIdsCsv = "";
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("努力加载中...");
		requestShopList();
	}

	/**
	 * Writes the saved filter choices onto the tab buttons; a sub-index of 0 shows the main
	 * category name, any other sub-index shows the name from that category's group, and -1 for
	 * both shows the default label.
	 */
	public void applySelectedLabels() {
		if (typeIndex == -1 && typeSubIndex == -1) {
			allButton.setText("全部");
		} else {
			String label = typeSubIndex == 0 ? FilterOptions2.mainCategories[typeIndex] : FilterOptions2.nameGroups[typeIndex][typeSubIndex];
			allButton.setText(label);
		}
		if (areaIndex != -1) {
			areaButton.setText(YellowPageData.areaNamesEn[areaIndex]);
			areaLabel = YellowPageData.areaNamesEn[areaIndex];
		}
	}

	/**
	 * Sends one page request when there is a network, more pages and no request in flight. Results
	 * come back on network callbacks and are handed to ShopListHandler as messages: 0 timeout, 1
	 * first page, 2 unparsable reply, 4 later page, 5 error text.
	 */
	public final void requestShopList() {
		// isLoggedIn here only checks for a non-empty network type; without one the list is hidden
		// and the no-network layout shown.
		if (!isLoggedIn()) {
			listView.setVisibility(View.GONE);
			openLogin();
			noWifiLayout.setVisibility(View.VISIBLE);
			return;
		}

		noWifiLayout.setVisibility(View.GONE);
		if (!hasMore) {
			return;
		}
		if (loading) {
			return;
		}
		// The full-screen spinner is shown only for the first page; later pages rely on the list
		// footer.
		if (allItems.size() == 0) {
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startSpinning();
		}
		loading = true;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("os", "android");
		params.put("bigV", prefs.getString("appVersion_big"));
		params.put("controlAction", "dianpu/toplist5.3");
		params.put("pageIndex", pageIndex + "");
		HttpHelper.postDefault(this, params, 0, new ResultCallback() {
			@Override
			public void handleOkResult(JSONObject jsonObject) {
				try {
					// dataList is still empty on the first load, because it is refilled from
					// allItems only when ShopListHandler runs; that emptiness chooses between
					// message 1 and message 4.
					int oldSize = dataList.size();
					pendingMessage = Message.obtain();
					Bundle bundle = new Bundle();
					JSONArray array = new JSONArray(jsonObject.getString("res"));
					// A short page marks the end: 20 rows gives "yes" and 19 gives "no".
					if (array.length() < 20) {
						bundle.putString("ifHaveNextPage", "no");
					} else {
						bundle.putString("ifHaveNextPage", "yes");
					}
					pendingMessage.setData(bundle);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = (JSONObject) array.get(i);
						MapPoi poi = new MapPoi();
						poi.setKey(obj.getString("sid").trim());
						poi.setName(obj.getString("name").trim());
						poi.setCity(obj.getString("thumb").trim());
						String stars = obj.getString("stars");
						// Blank, "0.00" and "0" ratings are all normalised to "0".
						if (AppUtils.isBlank(stars) || stars.equals("0.00") || stars.equals("0")) {
							stars = "0";
						}
						poi.setArea(stars);
						String areaCode = obj.getString("areaid").trim();
						poi.setLogo(areaCode);
						poi.setImageUrl(FilterOptions2.getDistrictName(areaCode));
						poi.setBrief(obj.getString("price"));
						String catId = obj.getString("catid");
						poi.setCode(catId);
						poi.setAddressLine(FilterOptions2.getCategoryName(catId));
						allItems.add(poi);
					}
					// For the first page ShopListHandler advances pageIndex; for later pages it is
					// advanced here, before the message is sent.
					if (oldSize == 0) {
						pendingMessage.what = 1;
						handler.sendMessage(pendingMessage);
					} else {
						pageIndex++;
						pendingMessage.what = 4;
						handler.sendMessage(pendingMessage);
					}
				} catch (JSONException e) {
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putString("json", jsonObject.toString());
					msg.setData(data);
					msg.what = 2;
					handler.sendMessage(msg);
				}
				loading = false;
			}

			@Override
			public void handleTimeOut() {
				loading = false;
				handler.sendEmptyMessage(0);
			}

			@Override
			public void handleErrorStr(String err) {
				loading = false;
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				data.putString("errorStr", err);
				msg.setData(data);
				msg.what = 5;
				handler.sendMessage(msg);
			}

			@Override
			public void handleUnknowResult(String result) {
				loading = false;
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				data.putString("json", result);
				msg.setData(data);
				msg.what = 2;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_move:
				// Scrolls the tab strip right by scrollStep only while the strip container is
				// visible.
				if (scrollContainer.getVisibility() == View.VISIBLE) {
					horizontalScroll.smoothScrollTo(horizontalScroll.getScrollX() + scrollStep, 0);
				}
				break;
			// With a network and no pending publish, missing uid or loginautokey opens the
			// post-shop screen directly; otherwise an auto-login runs first and the screen opens
			// only when it reports success.
			case R.id.ll_add_shop:
				if (!isLoggedIn()) {
					openLogin();
				} else if (!publishing) {
					if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")) {
						Intent intent = new Intent();
						intent.setClass(this, PostShopActivity.class);
						PlaceInfo bean = new PlaceInfo();
						bean.setPublished(false);
						intent.putExtra("publishBean", bean);
						intent.putExtra("picList", new ArrayList());
						startActivity(intent);
					} else {
						publishing = true;
						AppUtils.autoLogin(this, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								// The auto-login result may arrive after this screen is destroyed,
								// so it is dropped then.
								if (destroyed) {
									return;
								}
								switch (msg.what) {
									case 0:
										navigateTo(msg.getData().getString("errorStr"));
										publishing = false;
										break;
									case 1:
										navigateTo("请求超时，请检查网络后重试");
										publishing = false;
										break;
									// Outcome 2 is success and opens the post-shop screen with an
									// unpublished PlaceInfo and an empty picture list; outcomes 0
									// and 3 show the returned error text and outcome 1 shows a
									// timeout toast.
									case 2:
										publishing = false;
										if (destroyed) {
											return;
										}
										Intent postShopIntent = new Intent();
										postShopIntent.setClass(ShopFavoriteList.this, PostShopActivity.class);
										PlaceInfo bean2 = new PlaceInfo();
										bean2.setPublished(false);
										postShopIntent.putExtra("publishBean", bean2);
										postShopIntent.putExtra("picList", new ArrayList());
										startActivity(postShopIntent);
										break;
									case 3:
										navigateTo(msg.getData().getString("errorStr"));
										publishing = false;
										break;
								}
							}
						});
					}
				}
				break;
			case R.id.btn_map:
				Intent mapIntent = new Intent();
				mapIntent.setClass(this, MyGoogleMapShop.class);
				mapIntent.putExtra("pid", "0");
				mapIntent.putExtra("sid", "0");
				startActivity(mapIntent);
				break;
			case R.id.btn_left:
				returnToTabHost();
				break;
			// Before syncing the panel, a saved index of -1 becomes 0, so the first entry is
			// highlighted when nothing was chosen.
			case R.id.btn1:
				showFilterPanel(v, allButton, checkBoxes[0], filterFragments[0]);
				if (typeIndex == -1) {
					typeIndex = 0;
				}
				if (typeSubIndex == -1) {
					typeSubIndex = 0;
				}
				typeFragment.levelOneAdapter.setSelection2(typeIndex, true);
				typeFragment.levelTwoAdapter.setSelectedIndex(typeSubIndex);
				typeFragment.levelTwoList.setSelection(typeSubIndex);
				break;
			case R.id.btn2:
				showFilterPanel(v, sortButton, checkBoxes[1], filterFragments[1]);
				if (sortIndex == -1) {
					sortIndex = 0;
				}
				sortFragment.adapter.selectedIndex = sortIndex;
				sortFragment.adapter.notifyDataSetChanged();
				sortFragment.listView.setSelection(sortIndex);
				break;
			// Area mode 0 highlights areaIndex, mode 1 highlights areaSubIndex, and any other mode
			// leaves the area panel selection as it is.
			case R.id.btn3:
				showFilterPanel(v, areaButton, checkBoxes[2], filterFragments[2]);
				if (areaIndex == -1) {
					areaIndex = 0;
				}
				if (areaMode == -1) {
					areaMode = 0;
				}
				if (areaMode == 0) {
					areaFragment.adapter.setSelectedIndex(areaIndex);
					areaFragment.listView.setSelection(areaIndex);
				} else if (areaMode == 1) {
					areaFragment.adapter.setSelectedIndex(areaSubIndex);
					areaFragment.listView.setSelection(areaSubIndex);
				}
				break;
			case R.id.btn_search:
				finish();
				break;
			case R.id.tv_refresh:
				requestShopList();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			ActivityRestoreHelper.handleRestore(this);
			return;
		}
		if (ApiConstants.userToken.equals("")) {
			AppUtils.initServerUrls(this);
		}
		initialized = false;
		setContentView(R.layout.act_shop_favorite_list);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.setActivity(this);
		setImmersionBarConfig(activityHelper);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Width in dp is pixels divided by density: 1080 px at density 3.0 gives 360.
		screenWidthDp = (int) (metrics.widthPixels / metrics.density);
		screenWidthPx = getWindowManager().getDefaultDisplay().getWidth();
		// At density 3.0 the 90 dp step is 270 px.
		scrollStep = DisplayUtils.dpToPx(this, 90.0f);
		instance = this;
		MyApplication.getInstance().addActivity(this);
		prefs = new PrefsStore(this);
		prefs.putString("tempParams_shop", "");

		Intent intent = getIntent();
		fromSource = intent.getStringExtra("from");
		if (fromSource == null) {
			fromSource = "";
		}
		// fromPush decides in returnToTabHost whether a tab host screen is started on exit.
		fromPush = intent.getBooleanExtra("isPush", false);
		searchKey = intent.getStringExtra("searchKey");

		// This order matters: initFilterButtons creates checkBoxes, initFragments creates
		// filterFragments, and applySelectedLabels needs the buttons; initAdapters sends the first
		// request and so runs last.
		initViews();
		initFilterButtons();
		initFragments();
		applySelectedLabels();
		initAdapters();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Clears the static handle only if a newer screen has not already replaced it.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		int index = position - 1;
		// Only non-negative indexes are used, so the header row never opens a shop.
		if (index >= 0) {
			MapPoi item = dataList.get(index);
			Intent intent = new Intent(this, ShopDetailAct.class);
			intent.putExtra("sid", item.getKey());
			intent.putExtra("catid", item.getCode());
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			// BACK is consumed by handleBackPress and never reaches the superclass handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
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

	/**
	 * After dismissing, the reference is cleared, so the next showLoadingDialog builds a new
	 * dialog.
	 */
	@Override
	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * "default" maps to white; any other value goes to Color.parseColor, which throws
	 * IllegalArgumentException if it cannot parse it. Without immersion a placeholder view is
	 * coloured instead and sized to the known status bar height when that height is positive; -1
	 * is MATCH_PARENT width.
	 */
	@Override
	public void initStatusBar(boolean useImmerse, String hexColor) {
		if (useImmerse) {
			StatusBarDialog statusBar = new StatusBarDialog(this);
			statusBar.setStatusBarTintEnabled(true);
			statusBar.setNavigationBarTintEnabled(false);
			if (hexColor.equals("default")) {
				statusBar.setStatusBarTintColor(Color.parseColor("#ffffff"));
			} else {
				statusBar.setStatusBarTintColor(Color.parseColor(hexColor));
			}
		} else {
			LinearLayout container = (LinearLayout) findViewById(R.id.base_statusbar);
			if (hexColor.equals("default")) {
				container.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				container.setBackgroundColor(Color.parseColor(hexColor));
			}
			container.setVisibility(View.VISIBLE);
			if (MyApplication.statusBarHeight > 0) {
				container.setLayoutParams(new LinearLayout.LayoutParams(-1, MyApplication.statusBarHeight));
			}
		}
	}

	@Override
	public void showLoadingDialog(String message) {
		// The dialog and its text view are built once and reused on later calls until
		// dismissLoadingDialog clears them.
		if (loadingDialog == null) {
			loadingDialog = new DimDialog(this, R.style.dialog_loading);
			loadingDialog.setContentViewWithDim(R.layout.dialog_loading, 0.6f);
			loadingText = (TextView) loadingDialog.findViewById(R.id.loading_textview);
		}
		if (loadingText != null) {
			loadingText.setText(message);
		}
		loadingDialog.show();
	}

	@Override
	public void openHome() {
		ToastUtil.showDataError(this);
	}

	@Override
	public void navigateTo(String message) {
		ToastUtil.showMessage(this, message);
	}

	/**
	 * Despite its name this reports only whether a network type is available.
	 */
	@Override
	public boolean isLoggedIn() {
		return !NetworkUtils.getNetworkType(this).equals("");
	}

	@Override
	public void openLogin() {
		ToastUtil.showNoNetwork(this);
	}

	/**
	 * Runs network results on the main thread, so list and view updates stay off the callback
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	public class ShopListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Timeout: the spinner and list are hidden and the no-network layout with its
				// refresh link is shown.
				case 0:
					loadingLayout.setVisibility(View.GONE);
					loadingImage.stopSpinning();
					listView.setVisibility(View.GONE);
					noWifiLayout.setVisibility(View.VISIBLE);
					ToastUtil.showTimeout(ShopFavoriteList.this);
					break;
				case 1:
					// With no page flag in the message, the last flag stored in prefs ("1" means
					// more pages) decides hasMore.
					if (msg.getData().getString("ifHaveNextPage") != null) {
						if (msg.getData().getString("ifHaveNextPage").equals("no")) {
							prefs.putString("ifHaveNextPage", "0");
							hasMore = false;
						} else {
							prefs.putString("ifHaveNextPage", "1");
							hasMore = true;
						}
					} else {
						String flag = prefs.getString("ifHaveNextPage");
						if (AppUtils.isNotBlank(flag) && flag.equals("1")) {
							hasMore = true;
						} else {
							hasMore = false;
						}
					}
					dataList.clear();
					dataList.addAll(allItems);
					loadingLayout.setVisibility(View.GONE);
					// Showing the list, setting the adapter and advancing pageIndex are posted 1
					// ms later, after this message has finished.
					Handler delayHandler = new Handler();
					delayHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);
							if (!hasMore) {
								footerProgress.setVisibility(View.GONE);
								footerText.setText("没有更多数据了");
							}
							adapter.notifyDataSetChanged();
							listView.setAdapter(adapter);
							pageIndex++;
						}
					}, 1);
					break;
				// An unparsable reply shows the data-error toast through openHome.
				case 2:
					loadingLayout.setVisibility(View.GONE);
					openHome();
					break;
				// Later pages only refresh the adapter that is already set; the page index was
				// advanced in the request callback.
				case 4:
					if (msg.getData().getString("ifHaveNextPage").equals("no")) {
						hasMore = false;
						footerProgress.setVisibility(View.GONE);
						footerText.setText("没有更多数据了");
					}
					dataList.clear();
					dataList.addAll(allItems);
					loadingLayout.setVisibility(View.GONE);
					Handler delayHandler2 = new Handler();
					delayHandler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
						}
					}, 1);
					break;
				// Error text from the server is shown as a toast.
				case 5:
					loadingLayout.setVisibility(View.GONE);
					ToastUtil.showMessage(ShopFavoriteList.this, msg.getData().getString("errorStr"));
					break;
			}
		}
	}

	/**
	 * Pauses image loading during flings, reloads images for the visible rows once scrolling
	 * settles, and asks for more rows when the bottom is reached.
	 */
	public class PagingScrollListener implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onScroll(int firstVisible, int lastVisible) {
			// imagesDisabled is set during a fling; the first scroll event after it clears loads
			// images for the rows now visible.
			if (adapter.imagesDisabled) {
				adapter.setImagesDisabled(false);
				if (firstVisible != lastFirstIndex || lastVisible != lastLastIndex) {
					// The first visible position includes the header, so subtracting one gives the
					// data index: positions 5 to 9 load rows 4 to 8.
					int start = firstVisible - 1;
					if (start < 0) {
						start = 0;
					}
					if (adapter != null) {
						// load images of the rows that are now visible
						for (int i = start; i < lastVisible && i < dataList.size(); i++) {
							MapPoi item = dataList.get(i);
							String imageUrl = item.getCity();
							// The row image is found by an Integer tag equal to its data index;
							// rows without such a view are skipped.
							ImageView imageView = (ImageView) listView.findViewWithTag(i);
							if (imageView != null) {
								String iconUrl = "";
								if (AppUtils.isNotBlank(imageUrl)) {
									iconUrl = ApiConstants.imageBaseUrl + imageUrl;
									adapter.imageLoader.displayImage(iconUrl, imageView, adapter.displayOptions, adapter.loadingListener);
								} else {
									adapter.imageLoader.displayImage(null, imageView, adapter.displayOptions, adapter.loadingListener);
								}
							}
						}
						lastFirstIndex = firstVisible;
						lastLastIndex = lastVisible;
					}
				}
			} else {
				// While images are enabled the range is forgotten, so the next post-fling scroll
				// always reloads.
				lastFirstIndex = -1;
				lastLastIndex = -1;
			}
		}

		@Override
		public void onScrollStateChanged(int scrollState) {
		}

		@Override
		public void onScrollStarted() {
			// Sets the adapter's enabled flag to false when a scroll begins.
			adapter.enabled = false;
		}

		@Override
		public void onFlingChanged(boolean flinging) {
			adapter.setImagesDisabled(flinging);
		}

		@Override
		public void onReachBottom(boolean atBottom) {
			// The loading check avoids a second request while one is in flight; requestShopList
			// also stops once hasMore is false.
			if (atBottom && !loading) {
				requestShopList();
			}
		}
	}
}

/*
 * Shows a paged list of yellow-page entries filtered by a parent id, a child id and a region id,
 * under a three-button tab bar whose buttons show and hide picker fragments. onCreate takes its
 * starting selection from FilterState, resolves it through convertLegacyArea and initSelection,
 * builds the views and then calls loadData. loadData hands pageList and LoadHandler to
 * InfoListLoader. LoadHandler copies pageList into displayList, either whole or filtered by region
 * or price, and the adapter shows displayList. The picker callbacks join the ids into
 * requestParams and compare it with the "tempParams_yellowPage" preference to choose between a
 * full reload and a local filter. loader.loading blocks new requests while one runs.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.quarevex.FragmentAreaList_New;
import com.quarevex.FragmentCategoryList_New;
import com.quarevex.FragmentYellowpageList_New;
import com.umeng.analytics.MobclickAgent;
import com.view.InfosButton;
import com.view.LoadingImageView;
import com.view.PullToRefreshListView;
import com.view.RoundAngleFrameLayout;

import app.dialog.LoadingDialog;
import app.dialog.TipsDialog;

import app.model.AdItem3;
import model.ActivityHelper;
import app.model.TimedRetryConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import launch.Relauncher;

import app.captcha.InfoListLoader;

import util.CommonUtil;
import util.DensityUtil;
import util.NetUtil;
import util.SharedPrefs;
import app.util.StatusBarDialog;
import app.util.ToastUtil;

import image.ImageOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.PersonListAdapter;

import app.common.FilterState;

import app.config2.ApiConstants;
import app.config2.YellowPageData;
import app.config2.AppConstants;

public class YellowpageList extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		FragmentCategoryList_New.CategoryPickListener,
		FragmentYellowpageList_New.OnYellowpageSelectedListener,
		FragmentAreaList_New.AreaPickListener
{
	// 首页能转到这个页面的来源标记
	public static final String FROM_TAB_HOME = "tab_home";
	// 黄页能转到这个页面的来源标记
	public static final String FROM_TAB_YELLOW_PAGE = "tab_yellow_page";
	// 同城普通信息列表能转到这个页面的来源标记
	public static final String FROM_PERSON_LIST = "person_list";
	// 同城信息列表详情能转到这个页面的来源标记
	public static final String FROM_DETAIL = "detail";
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null before this screen is built and
	 * after it is destroyed.
	 */
	public static YellowpageList instance;
	public MyApplication application;
	public RelativeLayout btnLeft;
	public TextView titleView;
	public RelativeLayout btnSearch;
	public LinearLayout noWifiLayout;
	public LinearLayout loadingLayout;
	public TextView refreshView;
	public LoadingImageView loadingImage;
	public SharedPrefs preferences;
	public PullToRefreshListView listView;
	public ImageView imgPost;
	/**
	 * Rows the adapter shows. It is rebuilt from pageList after each load, either whole or through
	 * filterByRegion or filterByPrice.
	 */
	public ArrayList<AdItem3> displayList = new ArrayList<AdItem3>();
	/**
	 * Filled by the loader, which receives this list in loadData. initData replaces both lists, so
	 * the adapter is bound to the instance made there.
	 */
	public List<AdItem3> pageList = new ArrayList<AdItem3>();// 此list只存放分页数据
	public Handler handler;
	/**
	 * These defaults are copied from FilterState fields when the object is built. The field names
	 * on the two sides do not line up: childId takes categoryName and keyword takes regionName.
	 * onCreate and the picker callbacks overwrite them.
	 */
	public String parentId = FilterState.categoryId;
	public String childId = FilterState.categoryName;
	// 三个过滤条件
	public String regionId = FilterState.regionId;
	public String keyword = FilterState.regionName;
	public String pageTitle = "";
	/**
	 * Page number sent to the loader. reload resets it to 1, and the success and append cases in
	 * LoadHandler raise it by one after a load.
	 */
	public int page = FilterState.pageIndex;

	/**
	 * Set to false when the server reports no next page, or on result code 2. While it is false,
	 * loadData returns at once. reload sets it back to true.
	 */
	public boolean hasMore = FilterState.hasMore;

	/**
	 * Read from the "isPush" intent extra. goBack uses it to decide whether to reopen TabHostAct.
	 */
	public boolean isPush = false;
	// 城市/区域条目（不随adapter刷新变化）
	public int parentIndex = FilterState.sortField;
	public int childIndex = FilterState.cityId;
	public int regionIndex = FilterState.districtId;
	public int lastSelection = FilterState.sortField;
	// topBtn
	public InfosButton categoryButton;
	public InfosButton serviceButton;
	public String regionName = FilterState.regionLabel;
	public InfosButton areaButton;
	/**
	 * tabButtons and fragments share an index: 0 is the category panel, 1 is the service panel and
	 * 2 is the area panel. handleBack unchecks tabButtons[i] for fragments[i], so both arrays must
	 * keep this order.
	 */
	public InfosButton[] tabButtons;
	public Fragment[] fragments;
	public FragmentCategoryList_New categoryFragment;
	public FragmentAreaList_New areaFragment;
	public FragmentYellowpageList_New yellowpageFragment;
	/**
	 * Picks the row of YellowPageData.distanceRanges that filterByPrice applies.
	 */
	public int priceIndex = 0;
	public PersonListAdapter adapter;
	public View footerView;
	public ProgressBar footerProgress;
	public TextView footerText;
	public InfoListLoader loader;
	public TextView areaSpace;
	public TextView loadingText;
	public TipsDialog tipDialog;
	public ImageView adImage;
	public RoundAngleFrameLayout adLayout;
	public LoadingDialog loadingDialog;
	public String nearbyFlag;
	public View headerView;
	/**
	 * switchTab compares it with the clicked button to tell apart a first click, a second click on
	 * the same tab and a switch to another tab.
	 */
	public InfosButton lastClickedButton;
	public String from = FROM_TAB_YELLOW_PAGE;

	/**
	 * When "0", LoadHandler filters the loaded rows by region. Any other value sorts the rows and
	 * filters them by price.
	 */
	public String sortType = "0"; // 排序方式
	/**
	 * The concatenated ids plus sortType. It is compared with the saved "tempParams_yellowPage"
	 * preference to tell whether a picker choice needs a new request.
	 */
	public String requestParams; // tabs记录请求参数
	public int lastClickPosition = -1;
	public int lastScrollPosition = -1;
	public boolean needRefresh = false;
	public ImageOptions imageOptions;
	public int screenWidthDp = 0;
	public int screenWidth = 0;

	/**
	 * 是否销毁activity
	 */
	public boolean destroyed = false;

	/**
	 * Rows built by YellowPageData.buildCategoryRows. initSelection searches them to find the
	 * title and indexes for the starting ids.
	 */
	public ArrayList<TimedRetryConfig> yellowPageChildren = new ArrayList<TimedRetryConfig>();
	public TextView shadowView;
	public int scrollY = 0;
	/**
	 * 向上滑动广告需要隐藏的top距离
	 */
	public int shadowThreshold = 0;

	@Override
	public void finish()
	{
		// Removes this screen from the application's activity list before finishing. goBack relies
		// on that list's size.
		MyApplication.getInstance().removeActivity(YellowpageList.class);
		super.finish();
		// Plays the reverse of the slide that onCreate uses when the screen opens.
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * When the screen was opened from a push and it is the only tracked activity, TabHostAct is
	 * started with CLEAR_TOP before finishing, so a screen remains after this one closes.
	 */
	public final void goBack()
	{
		if (isPush && MyApplication.activities.size() <= 1)
		{
			Intent it = new Intent(this, TabHostAct.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		}
		this.finish();
	}

	public void showNoMoreData()
	{
		ToastUtil.showNoMore(this);
	}

	@Override
	public void showNoNetwork()
	{
		ToastUtil.showNoNetwork(this);
	}

	@Override
	public void showToast(String message)
	{
		ToastUtil.show(this, message);
	}

	@Override
	public boolean isNetworkAvailable()
	{
		// An empty network type string from NetUtil counts as offline.
		if ((NetUtil.getNetworkType(this)).equals(""))
		{
			return false;
		} else
		{
			return true;
		}
	}

	public final void openPost()
	{
		CommonUtil.openPost(this);
	}

	public final void openWebSearch()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When the system restores this screen from saved state, it relaunches through Relauncher
		// and returns. No field below is set on that path, including fragments.
		if (savedInstanceState != null)
		{
			Relauncher.relaunch(this);
			return;
		}
		// An empty user token makes the app reload its configuration before the first request.
		if (ApiConstants.userToken.equals(""))
		{
			CommonUtil.reloadConfig(this);
		}
		imageOptions = new ImageOptions()
				.placeholder(R.drawable.pic_loading_3)
				.error(R.drawable.pic_loading_3)
				.fallback(R.drawable.pic_loading_3);
		shadowThreshold = DensityUtil.dp2px(this, 10f);
		yellowPageChildren = YellowPageData.buildCategoryRows();
		setContentView(R.layout.act_yellowpage_list_new);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper pageConfig = new ActivityHelper();
		pageConfig.bind(this);
		setActivityHelper(pageConfig);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width in dp: 1080px at density 3 gives 360.
		screenWidthDp = (int) (dm.widthPixels / dm.density);
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		instance = this;
		loader = new InfoListLoader(this);
		from = this.getIntent().getStringExtra("from");
		isPush = this.getIntent().getBooleanExtra("isPush", false);
		application = MyApplication.getInstance();
		application.addActivity(this);
		preferences = new SharedPrefs(this);

		// The region is reset and the saved request parameters are cleared before any selection.
		// The first picker choice therefore never matches stale parameters from an earlier visit.
		regionId = "0";
		regionIndex = 0;
		preferences.putString("tempParams_yellowPage", "");

		// 旧格式的区域id转换为新格式
		if (childId.contains("other_"))
		{
			// Old-style ids containing "other_" are mapped first, because initSelection only
			// matches the new id pairs.
			convertLegacyArea(childId);
		}
		initSelection(parentId, childId);
		// Inflated before initViews, which adds it to the list as a header and finds the ad views
		// inside it.
		headerView = View.inflate(this, R.layout.person_header_ad, null);
		initViews();
		initTabs();

		initFragments();

		resetRegion();
		initTabTitles();
		// Runs last because it needs the views, the loader and the preferences set up above, and
		// it starts the first request.
		initData();
	}

	/**
	 * Maps a legacy id through three parallel arrays that share an index. An unknown legacy id
	 * leaves both ids at "0". Unless "0" is in serviceIds, that falls back to the first parent and
	 * its first child. A child id of "0" keeps index 0. A child that is missing under its parent
	 * becomes that parent's first child.
	 */
	public final void convertLegacyArea(String areaId)
	{
		String tempArea = areaId;
		String ElseSetupId = "0";
		String categoryId = "0";

		for (int i = 0, length = YellowPageData.pendingLabels.length; i < length; i++)
		{
			if (tempArea.equals(YellowPageData.pendingLabels[i]))
			{
				ElseSetupId = YellowPageData.pendingCategoryIds[i];
				categoryId = YellowPageData.pendingSubcategoryIds[i];
				break;

			}
		}
		// The index is assigned inside the condition. A parent id missing from serviceIds falls
		// back to index 0.
		if ((parentIndex = indexOf(YellowPageData.serviceIds, ElseSetupId)) == -1)
		{/* 默认取第一个城市的第一个区域 */
			parentIndex = 0;
			ElseSetupId = YellowPageData.serviceIds[0];
			categoryId = YellowPageData.subcategoryIdGroups[0][0];
		}
		if (categoryId.equals("0"))
		{
			childIndex = 0;
		} else if ((childIndex = indexOf(YellowPageData.subcategoryIdGroups[parentIndex],
				categoryId)) == -1)
		{
			childIndex = 0;
			categoryId = YellowPageData.subcategoryIdGroups[parentIndex][0];
		}
		parentId = ElseSetupId;
		childId = categoryId;

	}

	// 查找id在数组中的索引，找不到返回-1
	public int indexOf(String[] arrays, String areaId)
	{
		int index = -1;
		int length = arrays.length;
		for (int i = 0; i < length; i++)
		{
			if (arrays[i].equals(areaId))
			{
				index = i;
				break;
			}
		}
		return index;
	}

	public void initViews()
	{
		shadowView = (TextView) this.findViewById(R.id.tv_shadow);
		nearbyFlag = "0";
		btnLeft = (RelativeLayout) this.findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnSearch = (RelativeLayout) this.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		imgPost = (ImageView) this.findViewById(R.id.img_post);
		imgPost.setOnClickListener(this);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		titleView.setText(pageTitle);
		noWifiLayout = (LinearLayout) this.findViewById(R.id.include_nowifi);
		loadingLayout = (LinearLayout) this.findViewById(R.id.include_loading);
		refreshView = (TextView) this.findViewById(R.id.tv_refresh);
		refreshView.setOnClickListener(this);
		loadingImage = (LoadingImageView) this.findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();
		listView = (PullToRefreshListView) this.findViewById(R.id.infos_list_view);
		footerView = (View) View.inflate(this, R.layout.listview_footer_new, null);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview); // loadingText
		listView.setOnLoadListener(new ListLoadListener());
		// Every early exit calls onRefreshComplete so the pull-to-refresh spinner stops. A refresh
		// is refused when offline or while a load is running.
		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				if (!isNetworkAvailable())
				{
					showNoNetwork();
					listView.onRefreshComplete();
					return;
				}
				if (loader.loading)
				{
					listView.onRefreshComplete();
					return;
				}

				// Parent id "139" takes a separate path when AppConstants.IS_PUSH_ENABLED_FLAG is
				// false: inside "CN" it shows a legal notice, and otherwise it opens
				// EighteenActivity, but only when coordinates are stored.
				if (parentId.equals("139")&&!AppConstants.IS_PUSH_ENABLED_FLAG)
				{
					if(!preferences.getString("locationCountry").equals("CN"))
					{
						String longi = preferences.getString("lastLocationLongitude");
						String lati = preferences.getString("lastLocationLatitude");
						// Empty stored coordinates become 0. When both are 0 there is no fix and
						// the "定位失败" toast is shown. A non-numeric stored value makes parseFloat
						// throw.
						float f_longi = CommonUtil.isNotEmpty(longi) ? Float
								.parseFloat(longi) : 0;
						float f_lati = CommonUtil.isNotEmpty(lati) ? Float
								.parseFloat(lati) : 0;
						if (f_longi == 0 && f_lati == 0)
						{
							showToast("定位失败");
							listView.onRefreshComplete();
							return;
						}
						Intent it = new Intent(YellowpageList.this,
								EighteenActivity.class);
						it.putExtra("from", "yellow_page_list");
						it.putExtra("parentFrom", from);
						startActivity(it);
						listView.onRefreshComplete();
					} else
					{
						ToastUtil.show(YellowpageList.this, "您所在区域由于法律原因，无法显示该内容");
						listView.onRefreshComplete();
						return;
					}

				}
				else
					reload(true);
			}

		});

		// The footer is added as not selectable. The ad header follows it, and onItemClick offsets
		// positions to skip the rows above the data.
		listView.addFooterView(footerView, null, false);
		listView.setOnItemClickListener(this);
		listView.addHeaderView(headerView);
		adImage = (ImageView) headerView.findViewById(R.id.img_ads);
		adLayout = (RoundAngleFrameLayout) headerView.findViewById(R.id.rf_ads);
	}

	/**
	 * * 初始化tabs 里面的三个标题 *初始化第一个btn :info_btn *初始化第二个btn
	 * :local_service_btn *初始化第三个btn :arena_btn
	 */
	public void initTabs()
	{
		categoryButton = (InfosButton) this.findViewById(R.id.btn1);
		serviceButton = (InfosButton) this.findViewById(R.id.btn2);
		serviceButton.setHighlighted(true);
		areaButton = (InfosButton) this.findViewById(R.id.btn3);
		areaSpace = (TextView) this.findViewById(R.id.tv_area_space);

		categoryButton.setText("分类信息");
		serviceButton.setText("本地服务");
		// At its call from onCreate, regionIndex is 0, so the area button starts with the "选择区域"
		// placeholder.
		if (regionIndex <= 0)
		{
			setRegionTitle("选择区域");
		} else
		{
			setRegionTitle(regionName);
		}

		// Same order as fragments in initFragments: category, service, area.
		tabButtons = new InfosButton[]
		{ categoryButton, serviceButton, areaButton };
		categoryButton.setOnClickListener(this);
		serviceButton.setOnClickListener(this);
		areaButton.setOnClickListener(this);
	}

	/**
	 * All three panels go into one container and start hidden. switchTab shows one at a time over
	 * the list.
	 */
	public void initFragments()
	{
		final FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		categoryFragment = new FragmentCategoryList_New();
		areaFragment = new FragmentAreaList_New();
		yellowpageFragment = new FragmentYellowpageList_New();
		transaction.add(R.id.fragment_container, categoryFragment);
		transaction.add(R.id.fragment_container, areaFragment);
		transaction.add(R.id.fragment_container, yellowpageFragment);
		transaction.hide(areaFragment);
		transaction.hide(categoryFragment);
		transaction.hide(yellowpageFragment);
		// The array order differs from the order the panels are added, so that it lines up with
		// tabButtons.
		fragments = new Fragment[]
		{ categoryFragment, yellowpageFragment, areaFragment };
		transaction.commit();
	}

	/**
	 * Three cases. On the first click, the given fragment is shown and its button checked. On a
	 * second click of the same button, the fragment and the checked state toggle. On a click of a
	 * different button, all panels are hidden first and then the new one is shown. Example: btn2,
	 * btn2, btn3 shows the service panel, hides it, then shows the area panel.
	 */
	public void switchTab(View view, InfosButton infosBtn, InfosButton titleBtn,
			Fragment fragment)
	{
		final FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (lastClickedButton == null)
		{//第一次加載
			if (titleBtn != null)
			{
				titleBtn.setChecked(true);
			}
			if (fragment != null)
			{
				transaction.show(fragment);
			}
		} else
		{
			if (lastClickedButton == infosBtn)
			{//點擊同一個隱藏和顯示列表
				if (fragment != null)
				{

					if (fragment.isHidden())
					{
						transaction.show(fragment);
					} else
					{
						transaction.hide(fragment);
					}
				}
				if (titleBtn != null)
				{
					titleBtn.setChecked(!titleBtn.isChecked());
				}
			} else
			{//點擊不同的列表
				hideAllTabs(transaction);
				if (fragment != null)
				{
					transaction.show(fragment);
				}
				if (titleBtn != null)
				{
					titleBtn.setChecked(true);
				}

			}

		}
		// The clicked view is stored. onClick passes the button itself, so the same-button test
		// compares equal objects.
		lastClickedButton = (InfosButton) view;
		transaction.commit();
	}

	/**
	 * Only adds hide operations to the given transaction. The caller commits it.
	 */
	public void hideAllTabs(FragmentTransaction transaction)
	{
		for (int i = 0; i < tabButtons.length; i++)
		{
			tabButtons[i].setChecked(false);
		}
		for (int i = 0; i < fragments.length; i++)
		{
			transaction.hide(fragments[i]);
		}

	}

	/**
	 * When any panel is visible, Back hides all panels, unchecks the buttons of the panels that
	 * were visible and stops there. Only when no panel is open does it leave the screen. When
	 * fragments is null, as on the relaunch path of onCreate, it goes straight to goBack.
	 */
	public void handleBack()
	{
		boolean isExtractData = false;
		if (fragments != null)
		{
			final FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			for (int i = 0; i < fragments.length; i++)
			{
				transaction.hide(fragments[i]);
				if (!fragments[i].isHidden())
				{
					transaction.hide(fragments[i]);
					tabButtons[i].setChecked(false);
					isExtractData = true;
				}
			}
			transaction.commit();
		}
		if (isExtractData)
		{
			return;
		} else
		{
			goBack();
		}
	}

	/**
	 * Clears the region choice. The area button and its spacer are shown only when parentId is one
	 * of YellowPageData.serviceIds.
	 */
	public void resetRegion()
	{
		regionId = "0";
		regionIndex = 0;
		regionName = "选择区域";
		setRegionTitle(regionName);
		// The service ids are joined and wrapped in commas. Wrapping parentId the same way matches
		// whole ids only, so "13" is not found inside ",113,".
		if (("," + TextUtils.join(",", YellowPageData.serviceIds) + ",").contains("," + parentId + ","))
		{
			areaButton.setVisibility(View.VISIBLE);
			areaSpace.setVisibility(View.VISIBLE);
		} else
		{
			areaButton.setVisibility(View.GONE);
			areaSpace.setVisibility(View.GONE);
		}
	}

	/**
	 * Both "all areas" labels collapse to the "选择区域" placeholder. The button is highlighted only
	 * when a real region name is shown.
	 */
	public void setRegionTitle(String titleName)
	{
		if (titleName.equals("全部区域") || titleName.equals("所有地区"))
		{
			titleName = "选择区域";
		}
		if (titleName.equals("选择区域"))
		{
			areaButton.setHighlighted(false);
		} else
		{
			areaButton.setHighlighted(true);
		}
		areaButton.setText(titleName);
	}

	public void initTabTitles()
	{

		// Bounds check, because parentIndex can be -1 or outside topCategoryList when it comes
		// from FilterState.
		if (parentIndex != -1 && parentIndex < YellowPageData.topCategoryList.size())
			serviceButton.setText(YellowPageData.topCategoryList.get(parentIndex));
		// regionIndex is 0 after onCreate, so areaNamesEn must have at least one entry.
		if (regionIndex != -1)
		{
			regionName = YellowPageData.areaNamesEn[regionIndex];
			setRegionTitle(regionName);
		}
	}

	/**
	 * Builds the handler, both lists and the adapter, then the first request. requestParams
	 * includes regionId only when parentId is "0". Example: parent "5", child "12", sortType "0"
	 * gives "51200".
	 */
	public void initData()
	{
		handler = new LoadHandler();
		displayList = new ArrayList<AdItem3>();
		pageList = new ArrayList<AdItem3>();
		adapter = new PersonListAdapter(this, displayList, "黄页");
		if (parentId.equals("0"))
			requestParams = parentId + childId + regionId + sortType;
		else
			requestParams = parentId + childId + "0" + sortType;
		loadData();
	}

	/**
	 * With false, the rows and pageList are cleared and the adapter is rebound, so the list
	 * empties and loadData shows the full-screen loader. With true, as pull-to-refresh passes, the
	 * old rows stay until the new page arrives. Either way paging restarts at page 1.
	 */
	public void reload(boolean isClearSaveAdapter)
	{
		if (adapter != null && !isClearSaveAdapter)
		{
			displayList.clear();
			adapter.notifyDataSetChanged();
			adapter.setPaging(false);
			listView.setAdapter(adapter);
		}
		if (page != 1)
			page = 1;
		hasMore = true;
		if (!isClearSaveAdapter)
			pageList.clear();
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("努力加载中...");
		// 重新请求加载数据
		loadData();
	}

	/**
	 * Offline shows the no-network layout and stops. No next page, or a request already running,
	 * only ends the refresh spinner.
	 */
	public final void loadData()
	{
		if (!isNetworkAvailable())
		{
			listView.setVisibility(View.GONE);
			showNoNetwork();
			noWifiLayout.setVisibility(View.VISIBLE);
			listView.onRefreshComplete();
			return;
		} else
		{
			noWifiLayout.setVisibility(View.GONE);
		}
		if (!hasMore)
		{
			listView.onRefreshComplete();
			return;
		}
		if (!loader.loading)
		{
			// An empty pageList means a first page, so the list is swapped for the full-screen
			// loading animation and the shadow is hidden.
			if (pageList.size() == 0)
			{
				listView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				loadingImage.startSpinning();
				updateShadow(0);

			}
			// The flag is set before start so that tab clicks, pull-to-refresh and the bottom-reached
			// callback all back off while a request runs.
			loader.loading = true;
			readLastLocation(parentId);
			// The page number goes as a string. Results come back as messages to LoadHandler,
			// which reads them from this same pageList.
			loader.configure(pageList, handler, parentId, childId, regionId, page + "", keyword, nearbyFlag, "1", sortType, "", "0");
			loader.loadInfos();
		} else
		{
			listView.onRefreshComplete();
		}
	}

	/**
	 * Example with a threshold of 30px: a scroll of 20 hides the shadow and a scroll of 45 shows
	 * it. Exceptions are only printed.
	 */
	public void updateShadow(int topY)
	{
		try
		{
			if (topY <= shadowThreshold)
			{
				shadowView.setVisibility(View.GONE);
			} else
			{
				shadowView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Created in initData on the main thread. It handles result codes from InfoListLoader: 0 is
	 * failure, 1 a loaded page, 2 no more data, 4 an appended page and 5 a server error text.
	 */
	@SuppressLint("HandlerLeak")
	public class LoadHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (destroyed)
				return;
			super.handleMessage(msg);
			Bundle data;
			int infosSize=0;
			switch (msg.what)
			{
			case 0:
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
				listView.setVisibility(View.GONE);
				noWifiLayout.setVisibility(View.VISIBLE);
				ToastUtil.showLoadFailed(YellowpageList.this);
				listView.onRefreshComplete();
				break;

			case 1:
				listView.onRefreshComplete();
				// 记录本次请求参数
				preferences.putString("tempParams_yellowPage", requestParams);
				data = msg.getData();
				// "no" in "ifHaveNextPage" ends paging and turns the footer into the end-of-list
				// text.
				if (data.getString("ifHaveNextPage").equals("no"))
				{
					hasMore = false;
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				}
				titleView.setText(pageTitle);
				if (sortType.equals("0"))
				{
					// parentId must be numeric, or parseInt throws. A parent of 0 or below shows
					// every row, and a higher one goes through filterByRegion.
					if ((Integer.parseInt(parentId)) <= 0)
					{
						displayList.clear();
						displayList.addAll(pageList);
						loadingLayout.setVisibility(View.GONE);
						// Posting with a 1ms delay runs the list update after this message is
						// handled. page is raised in the posted task.
						new Handler().postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								listView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
								page++;
								listView.setAdapter(adapter);
							}
						}, 1L);

					} else
					{
						filterByRegion(regionId);
						page++;
					}

				} else
				{
					displayList.clear();
					if(CommonUtil.isNotEmptyList(pageList)){
						// Sorting uses AdItem3's natural order, so AdItem3 must be Comparable.
						// The sorted rows are copied back into the same pageList instance before
						// the price filter reads it.
						AdItem3[] infosList = new AdItem3[infosSize=pageList.size()];
						pageList.toArray(infosList);//对象转数组
						Arrays.sort(infosList);//排序
						pageList.clear();//清空
						for (int i = 0; i < infosSize; i++) {
							AdItem3 info=infosList[i];
							pageList.add(info);//转回list
						}
					}
					// Price filtering runs after the sort, with priceIndex choosing the range.
					filterByPrice(priceIndex);
				}
				break;
			// No rows for this request: paging ends and a no-more-data toast is shown.
			case 2:
				hasMore = false;
				footerProgress.setVisibility(View.GONE);
				footerText.setText("没有更多数据了");
				loadingLayout.setVisibility(View.GONE);
				showNoMoreData();
				listView.onRefreshComplete();
				break;
			// Appends a further page. The adapter is only notified, not rebound, so the list keeps
			// its scroll position. page is raised in the delayed task.
			case 4:
				data = msg.getData();
				if (data.getString("ifHaveNextPage").equals("no"))
				{
					hasMore = false;
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");

				}
				displayList.clear();
				displayList.addAll(pageList);

				loadingLayout.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						listView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
						page++;
					}
				}, 1L);
				listView.onRefreshComplete();
				break;
			// Shows the server's "errorStr" text as a toast.
			case 5:
				loadingLayout.setVisibility(View.GONE);
				data = msg.getData();
				ToastUtil.show(YellowpageList.this, data.getString("errorStr"));
				listView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A distanceRanges row holds a min and a max, and -1 leaves that side open. With both -1 every
	 * row is kept. Example: [100,-1] keeps prices above 100, and [50,200] keeps 50 < price ≤ 200,
	 * so 50 is dropped and 200 is kept. A non-numeric price makes parseFloat throw.
	 */
	public final void filterByPrice(int child)
	{
		int[] range = YellowPageData.distanceRanges[child];
		displayList.clear();
		if (range[0] != -1 || range[1] != -1)
		{
			int min = range[0];
			int max = range[1];
			int infosSize = pageList.size();
			if (max == -1)
			{
				for (int i = 0, length = infosSize; i < length; i++)
				{
					AdItem3 info = pageList.get(i);
					if (Float.parseFloat(info.getPrice()) > min)
					{
						displayList.add(info);
					}
				}
			} else
			{
				for (int i = 0, length = infosSize; i < length; i++)
				{
					AdItem3 info = pageList.get(i);
					float price = Float.parseFloat(info.getPrice());
					if (price > min && price <= max)
					{
						displayList.add(info);
					}
				}
			}
		} else
		{
			displayList.addAll(pageList);
		}
		Integer.parseInt(parentId);
		// Marks the footer as finished and rebinds the adapter, which scrolls the list back to the
		// top.
		footerProgress.setVisibility(View.GONE);
		footerText.setText("没有更多数据了");
		loadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
	}

	/**
	 * Region "0" keeps every row. Otherwise a row is kept when one of the comma-separated ids in
	 * its area equals classId exactly. Example: area "3,15,27" matches "15" but not "5".
	 */
	public final void filterByRegion(String classId)
	{
		// 获取加载的数据方式
		int[] range = YellowPageData.distanceRanges[priceIndex];
		displayList.clear();
		int min = range[0];
		int max = range[1];
		if (classId.equals("0"))
		{
			displayList.addAll(pageList);
		} else
		{
			int infosSize = pageList.size();
			for (int i = 0, length = infosSize; i < length; i++)
			{
				AdItem3 info = pageList.get(i);
				ArrayList<String> classIds = new ArrayList<String>(Arrays.asList(info.getArea().split(",")));
				if (CommonUtil.isNotEmptyList(classIds))
				{
					for (int j = 0, length2 = classIds.size(); j < length2; j++)
					{
						if (classIds.get(j).equals(classId))
						{
							displayList.add(info);
							break;
						}
					}
				}
			}
		}

		Integer.parseInt(parentId);
		footerProgress.setVisibility(View.GONE);
		footerText.setText("没有更多数据了");
		loadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
	}

	/**
	 * Reads only the first element of the JSON array for "pic" and "url". The do/while(true) ends
	 * with a break, so it runs once, and the inner breaks leave it early. With no picture URL the
	 * ad block is hidden.
	 */
	public void showAd(String adsInfo)
	{
		String tempUrl = "";
		String ads_url = "";
		if (CommonUtil.isNotEmpty(adsInfo))
		{
			do
			{
				JSONArray adsArray;
				try
				{
					adsArray = new JSONArray(adsInfo);
					if (adsArray.length() <= 0)
						break;
					JSONObject adsJson = adsArray.getJSONObject(0);
					if (adsJson == null)
						break;
					tempUrl = adsJson.getString("pic");
					tempUrl = CommonUtil.getImageUrl(this, tempUrl);
					ads_url = adsJson.getString("url");
				} catch (Exception e1)
				{
					// 解析失败时保留已取得的值
				}
				break;
			} while (true);
		}
		// 如果没有返回图片就不显示广告模块
		if (CommonUtil.isNotEmpty(tempUrl))
		{

			adLayout.setVisibility(View.VISIBLE);
			Glide.with(this)
					.load(tempUrl)
					.apply(imageOptions)
					.into(adImage);
			final String tempOutUrl = ads_url;
			adLayout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					String id = "";
					String name = "";
					String outLink = "";
					if (CommonUtil.isNotEmpty(tempOutUrl))
					{
						// A url with "|" is split into an id and a name, so "12|Name" gives id
						// "12" and name "Name". Without a "|" the whole url is passed to
						// CommonUtil.openAd as an outside link. The -1 split limit keeps an empty
						// name for "12|".
						if (tempOutUrl.indexOf("|") != -1)
						{
							String[] adsUrlArray = tempOutUrl.split("\\|", -1);
							id = adsUrlArray[0];
							name = adsUrlArray[1];
						} else
						{
							outLink = tempOutUrl;
						}
						CommonUtil.openAd(YellowpageList.this,
								id, name, outLink);
					}
				}
			});
		} else
		{
			adLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clearing instance and setting destroyed stops later handler and scroll callbacks from
		// touching the views.
		instance = null;
		destroyed = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back goes through handleBack, so an open panel closes before the screen does.
			this.handleBack();
			return false;
		}

		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with onResume for the Umeng analytics session.
		MobclickAgent.onPause(this);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_left:
			goBack();
			break;
		case R.id.img_post:
			this.openPost();
			break;
		case R.id.btn_search:
			 Intent it = new Intent();
			 it.setClass(this, SearchAct.class);
			 it.putExtra("tab", "黄页");
			 startActivity(it);
			break;
		case R.id.tv_refresh:
			loadData();
			break;
		case R.id.btn1:
			// Each tab button is ignored when offline or while a load runs, so a panel cannot
			// change the selection during a request.
			if (!isNetworkAvailable())
			{
				showNoNetwork();
				return;
			}
			if (loader.loading)
			{
				return;
			}
			switchTab(v, categoryButton, tabButtons[0], fragments[0]);
			// After the panel opens, its adapters are synced: the category panel starts at its
			// first entry, the service panel at parentIndex and childIndex, and the area panel at
			// regionIndex, with -1 mapped to 0.
			categoryFragment.leftAdapter.setSelectedPosition(0);
			categoryFragment.rightAdapter.scrollToSection(-1);
			break;
		case R.id.btn2:
			if (!isNetworkAvailable())
			{
				showNoNetwork();
				return;
			}
			if (loader.loading)
			{
				return;
			}
			switchTab(v, serviceButton, tabButtons[1], fragments[1]);
			yellowpageFragment.categoryAdapter.setSelectedPosition(parentIndex);
			yellowpageFragment.yellowpageAdapter.selectPosition(childIndex);
			break;
		case R.id.btn3:
			if (!isNetworkAvailable())
			{
				showNoNetwork();
				return;
			}
			if (loader.loading)
			{
				return;
			}
			switchTab(v, areaButton, tabButtons[2], fragments[2]);
			if(regionIndex==-1){
				regionIndex=0;
			}
			areaFragment.leftAdapter.setSelectedIndex(regionIndex);

			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// 列表前有两个头部
		int index = position - 2;
		// Taps on the header rows give a negative index and are ignored.
		if (index >= 0)
		{
			AdItem3 info = displayList.get(index);
			Intent it = new Intent(this, AdDetailAct.class);
			it.putExtra("adId", info.getAdId());
			it.putExtra("position", position);
			it.putExtra("fromTab", "yellow");
			it.putExtra("counter", info.getViewCount());
			startActivity(it);
		}
	}

	/**
	 * Tracks the scroll offset for the shadow and pages the list. Glide requests are paused on a
	 * flagged fling and resumed when onRangeChanged reports a new range.
	 */
	public class ListLoadListener implements PullToRefreshListView.OnLoadListener
	{
		/**
		 * Maps a list position to the height and top of that row the last time it was the first
		 * visible row.
		 */
		public SparseArray mItemRecords = new SparseArray(0);
		// 当前第一条数据的索引值
		public int mFirstVisibleItemPosition = 0;

		@Override
		public void onRangeChanged(int totalCount, int pageIndex)
		{
			if (destroyed)
				return;
			Glide.with(
					YellowpageList.this).resumeRequests();
		}

		@Override
		public void onScrollState(int scrollState)
		{
		}

		@Override
		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int arg3)
		{
			mFirstVisibleItemPosition = firstVisibleItem;

			View firstVisiableChildView = view.getChildAt(0);
			if (firstVisiableChildView != null)
			{
				ItemRecod itemRecord = (ItemRecod) mItemRecords.get(firstVisibleItem);
				if (itemRecord == null)
				{
					itemRecord = new ItemRecod();
				}
				itemRecord.mHeight = firstVisiableChildView.getHeight();
				itemRecord.mTop = firstVisiableChildView.getTop();
				mItemRecords.append(firstVisibleItem, itemRecord);
				// The offset is rebuilt from the records, because the list reports positions and
				// not pixels.
				int h = getScrollY();// 滚动距离
				scrollY = h;
				updateShadow(h);
			}

		}
		public class ItemRecod
		{
			public int mHeight = 0;
			public int mTop = 0;
		}

		/**
		 * Adds the recorded heights of the rows above the first visible one and subtracts the
		 * first row's top. Example: rows 0 and 1 recorded at 200 and 150, row 2 at top -40, gives
		 * 350 + 40 = 390. Rows skipped by a fast fling were never recorded and count as 0.
		 */
		public final int getScrollY()
		{
			int firstVisibleItemPosition = mFirstVisibleItemPosition;
			int height = 0;
			for (int i = 0; i < firstVisibleItemPosition; i++)
			{
				ItemRecod itemRecod = (ItemRecod) mItemRecords.get(i);
				if (itemRecod != null)
				{
					height += itemRecod.mHeight;
				}
			}

			ItemRecod itemRecod = (ItemRecod) mItemRecords.get(firstVisibleItemPosition);
			if (itemRecod == null)
			{
				itemRecod = new ItemRecod();
			}
			return height - itemRecod.mTop;
		}
		
		@Override
		public void onBottomReached(boolean isOnTop)
		{
			// When the listener passes true and no load is running, the next page is requested.
			if (isOnTop)
			{
				if (!loader.loading)
				{
					loadData();
				}
			}

		}

		@Override
		public void onFlingSpeed(boolean isOnBottom)
		{
			if (isOnBottom)
			{
				Glide.with(
						YellowpageList.this).pauseRequests();
			}

		}

		/**
		 * enabled is turned on by each selection change and turned off here once scrolling
		 * starts.
		 */
		@Override
		public void onScrollStarted()
		{
			adapter.enabled = false;
		}

	}

	@Override
	public void showLoadingDialog(String dialogText)
	{
		// The dialog is built once and reused. loadingText is looked up only when the dialog is
		// built.
		if (loadingDialog == null)
		{
			loadingDialog = new LoadingDialog(this,
					R.style.dialog_loading);
			loadingDialog.setContentLayout(R.layout.dialog_loading, 0.6f);
			loadingText = (TextView) loadingDialog.findViewById(R.id.loading_textview);
		}
		if (loadingText != null)
		{
			loadingText.setText(dialogText);
		}
		loadingDialog.show();
	}

	@Override
	public void initStatusBar(boolean isClear, String windowColor)
	{
		// When true, the status bar is tinted through StatusBarDialog. Otherwise the
		// base_statusbar holder in the layout gets the color and, when the height is known, the
		// status bar's height. "default" means white, and any other value must be a color string
		// Color.parseColor accepts, or it throws.
		if (isClear)
		{
			StatusBarDialog tintManager = new StatusBarDialog(this);
			// enable status bar tint
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(false);
			if (windowColor.equals("default"))
			{
				tintManager.setStatusBarTintColor(Color.parseColor("#ffffff"));
			} else
			{
				tintManager.setStatusBarTintColor(Color.parseColor(windowColor));
			}
		} else
		{
			LinearLayout vg_base_stauotsbar_holder = (LinearLayout) findViewById(R.id.base_statusbar);
			if (windowColor.equals("default"))
			{
				vg_base_stauotsbar_holder.setBackgroundColor(Color.parseColor("#ffffff"));
			} else
			{
				vg_base_stauotsbar_holder.setBackgroundColor(Color.parseColor(windowColor));
			}
			vg_base_stauotsbar_holder.setVisibility(View.VISIBLE);
			if (MyApplication.statusBarHeight > 0)
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyApplication.statusBarHeight);
				vg_base_stauotsbar_holder.setLayoutParams(lp);
			}
		}
	}

	@Override
	public void dismissLoadingDialog()
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			// Cleared so the next showLoadingDialog builds a fresh dialog.
			loadingDialog = null;
		}
	}

	@Override
	public void onCategoryPicked(String data_id, String data_name, int cityIndex,
			int areaIndex, String tempParentTitle)
	{
		// Writes the chosen category into FilterState for the next screen, resets its area and
		// region fields, and carries the current keyword over.
		FilterState.categoryId = data_id;
		FilterState.categoryName = data_name;
		FilterState.minPrice = cityIndex;
		FilterState.maxPrice = areaIndex;
		FilterState.sortField = -1;
		FilterState.cityId = -1;
		FilterState.regionId = "0";
		FilterState.districtId = 0;
		FilterState.typeName = YellowPageData.mainCategoryNames[cityIndex];
		FilterState.keyword = tempParentTitle;
		FilterState.regionName = keyword;
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(fragments[0]);
		transaction.commit();
		tabButtons[0].setChecked(false);
		// With "from" set to the yellow-page tab, the home tab or the detail screen, PersonList is
		// opened. With "from" set to the person list, the open PersonList gets the choice with the
		// region reset, and this screen finishes. Other values only hide the panel.
		if (from.equals(FROM_TAB_YELLOW_PAGE) || from.equals(FROM_TAB_HOME) || from.equals(FROM_DETAIL))
		{
			Intent it = new Intent();
			it.setClass(this, PersonList.class);
			it.putExtra("from", "yellow_page_list");
			startActivity(it);
		} else if (from.equals(FROM_PERSON_LIST))
		{
			if (PersonList.instance != null)
			{
				PersonList.instance.applyCategoryAndArea(data_id, data_name, cityIndex,
						areaIndex, tempParentTitle, "0", 0, "选择区域");
			}
			finish();
		}

	}

	/**
	 * Looks only at rows whose retry count is 2. When areaId is set, both ids must match.
	 * Otherwise the first row with the parent id is taken and supplies childId. break back skips
	 * the fallback, which takes the row at index 2 with parentIndex 0 and childIndex 2, so the
	 * rows must number at least three.
	 */
	public final void initSelection(String cityId, String areaId)
	{
		boolean isIdExist = (CommonUtil.isNotEmpty(cityId)&&!cityId.equals("0"));
		boolean ifLocateLastSetTabTitle = isIdExist;
		back:{
			if(ifLocateLastSetTabTitle){
				for (int i = 0, size=yellowPageChildren.size(); i < size; i++) {
					TimedRetryConfig child=yellowPageChildren.get(i);
					String provinceId = child.getName();
					String cityId2 = child.getCode();
					int dataRank=child.getRetryCount();
					if ( dataRank== 2) {
						if (CommonUtil.isNotEmpty(areaId)&&!areaId.equals("0")) {
							if (cityId.equals(provinceId) && areaId.equals(cityId2)) {
								pageTitle = child.getTitle();
								parentIndex = child.getSize();
								childIndex = child.getIndex();
								break back;
							}
						} else {
							if (cityId.equals(provinceId)) {
								childId = cityId2;
								pageTitle = child.getTitle();
								parentIndex = child.getSize();
								childIndex = child.getIndex();
								break back;
							}
						}
					}
				}
			}
			//数据不存在，就加载默认黄页标题
			TimedRetryConfig infos_classification_child=yellowPageChildren.get(2);
			parentId = infos_classification_child.getName();
			childId = infos_classification_child.getCode();
			pageTitle = infos_classification_child.getTitle();
			parentIndex= 0;
			childIndex=2;
		}
	}

	public final void readLastLocation(String cityId)
	{
		// Coordinates are only read for a nonzero parent outside "CN". A malformed stored value
		// makes parseFloat throw there.
		boolean ifJinLiRequestNearBy=(!cityId.equals("0"));
		if (ifJinLiRequestNearBy&&preferences.getString("locationCountry").equals("CN"))
		{
			ifJinLiRequestNearBy = false;
		}
		if (ifJinLiRequestNearBy)
		{
			String longi = preferences.getString("lastLocationLongitude");
			String lati = preferences
					.getString("lastLocationLatitude");
			if (CommonUtil.isNotEmpty(longi))
			{
				Float.parseFloat(longi);
			}
			if (CommonUtil.isNotEmpty(lati))
			{
				Float.parseFloat(lati);
			}
		}

	}

	/**
	 * Used when the service and region are chosen together. requestParams includes myCategoryId
	 * only when areaId is "0".
	 */
	public void applyAreaSelection(String areaId, String cityId, int cityIndex, int areaIndex,
                   String tempParentTitle, String myCategoryId, int myCategoryIndex,
                   String myCategoryName)
	{
		sortType = "0";
		lastSelection = 0;
		if (areaId.equals("0"))
		{
			requestParams = areaId + cityId + myCategoryId + sortType;
		} else
		{
			requestParams = areaId + cityId + "0" + sortType;
		}
		final FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.hide(fragments[1]);
		// commitAllowingStateLoss does not throw when this runs after the state has been saved.
		transaction.commitAllowingStateLoss();
		listView.setVisibility(View.VISIBLE);
		tabButtons[1].setChecked(false);

		//判断这次传过来的url参数是否和上次相等
		if (!requestParams.equals(preferences.getString("tempParams_yellowPage")))
		{// 參數不相同
			// 将存数据的容器置空
			preferences.putString("tempParams_yellowPage", "");
			parentId = areaId;
			childId = cityId;
			// resetRegion zeroes the region first, then the region passed in is written over it,
			// so the area button's visibility follows the new parent.
			resetRegion();
			parentIndex = cityIndex;
			childIndex = areaIndex;
			regionId = myCategoryId;
			regionIndex = myCategoryIndex;
			pageTitle = tempParentTitle;
			keyword = "";
			adapter.enabled = true;
			// Parent "139" leaves this screen through EighteenActivity and rewrites FilterState.
			// An area index of 0 means the title is the type name with no keyword.
			if (areaId.equals("139")&&!AppConstants.IS_PUSH_ENABLED_FLAG)
			{
				if(!preferences.getString("locationCountry").equals("CN"))
				{
					String longi = preferences.getString("lastLocationLongitude");
					String lati = preferences.getString("lastLocationLatitude");
					float f_longi = CommonUtil.isNotEmpty(longi) ? Float
							.parseFloat(longi) : 0;
					float f_lati = CommonUtil.isNotEmpty(lati) ? Float
							.parseFloat(lati) : 0;
					if (f_longi == 0 && f_lati == 0)
					{

						showToast("定位失败");
						return;
					}
					FilterState.reset();
					FilterState.categoryId = areaId;
					FilterState.categoryName = cityId;
					FilterState.sortField = cityIndex;
					FilterState.cityId = areaIndex;
					if (areaIndex == 0)
					{
						FilterState.typeName = tempParentTitle;
						FilterState.keyword = "";
					} else
					{
						FilterState.typeName = YellowPageData.topCategoryNames[cityIndex];
						FilterState.keyword = tempParentTitle;
					}

					Intent it = new Intent(
							YellowpageList.this,
							EighteenActivity.class);
					it.putExtra("from", "yellow_page_list");
					it.putExtra("parentFrom", from);
					startActivity(it);
				} else
				{
					ToastUtil.show(YellowpageList.this, "您所在区域由于法律原因，无法显示该内容");
					return;
				}

			
			} else
			{
				if (cityIndex != -1 && cityIndex < YellowPageData.topCategoryList.size())
				{
					serviceButton.setText(YellowPageData.topCategoryList.get(cityIndex));
				}
				regionName = myCategoryName;
				setRegionTitle(myCategoryName);
				// reload(false) clears the old rows before the request for the new selection.
				reload(false);
			}
		} else
		{
			// 參數相同
			if (areaId.equals("139"))
			{
				
				if(preferences.getString("locationCountry").equals("CN"))
				{
					ToastUtil.show(YellowpageList.this, "您所在区域由于法律原因，无法显示该内容");
					return;
				}
			} else
			{
				// With the same parameters, an unchanged region does nothing. A new region is
				// applied to the loaded rows without a request.
				if (myCategoryId.equals(regionId))
					return;
				regionId = myCategoryId;
				regionIndex = myCategoryIndex;
				keyword = "";
				adapter.enabled = true;
				setRegionTitle(myCategoryName);
				filterByRegion(regionId);
			}
		}
	}

	/**
	 * Like applyAreaSelection without a region. resetRegion sets regionId back to "0", and in the
	 * same-parameters case only the "139" notice can appear.
	 */
	@Override
	public void onYellowpageSelected(String myareaId, String mycityId, int cityIndex,
			int areaIndex, String tempParentTitle)
	{
		if (myareaId.equals("0"))
		{
			requestParams = myareaId + mycityId + regionId + sortType;
		} else
		{
			requestParams = myareaId + mycityId + "0" + sortType;
		}
		final FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.hide(fragments[1]);
		transaction.commitAllowingStateLoss();
		tabButtons[1].setChecked(false);
		// 判斷是否與上次要執行的條件一樣
		if (!requestParams.equals(preferences.getString("tempParams_yellowPage")))
		{// 參數不相同
			// 将存数据的容器置空
			preferences.putString("tempParams_yellowPage", "");
			parentId = myareaId;
			childId = mycityId;
			resetRegion();
			parentIndex = cityIndex;
			childIndex = areaIndex;
			pageTitle = tempParentTitle;
			keyword = "";
			adapter.enabled = true;
			if (myareaId.equals("139")&&!AppConstants.IS_PUSH_ENABLED_FLAG)
			{
				if(preferences.getString("locationCountry").equals("CN"))
				{
					ToastUtil.show(YellowpageList.this, "您所在区域由于法律原因，无法显示该内容");
					return;
				}
				
				String longi = preferences.getString("lastLocationLongitude");
				String lati = preferences.getString("lastLocationLatitude");
				float f_longi = CommonUtil.isNotEmpty(longi) ? Float
						.parseFloat(longi) : 0;
				float f_lati = CommonUtil.isNotEmpty(lati) ? Float
						.parseFloat(lati) : 0;
				if (f_longi == 0&&f_lati==0)
				{
					showToast("定位失败");
					return;
				}
				FilterState.reset();
				FilterState.categoryId = myareaId;
				FilterState.categoryName = mycityId;
				FilterState.sortField = cityIndex;
				FilterState.cityId = areaIndex;
				if (areaIndex == 0)
				{
					FilterState.typeName = tempParentTitle;
					FilterState.keyword = "";
				} else
				{
					FilterState.typeName = YellowPageData.topCategoryNames[cityIndex];
					FilterState.keyword = tempParentTitle;

				}

				Intent it = new Intent(
						YellowpageList.this, EighteenActivity.class);
				it.putExtra("from", "yellow_page_list");
				it.putExtra("parentFrom", from);
				startActivity(it);
			} else
			{
				if (cityIndex != -1 && cityIndex < YellowPageData.topCategoryList.size())
				{
					serviceButton.setText(YellowPageData.topCategoryList.get(cityIndex));
				}
				reload(false);
			}
		} else
		{
			if (myareaId.equals("139")) {
				if(preferences.getString("locationCountry").equals("CN"))
				{
				ToastUtil.show(YellowpageList.this, "您所在区域由于法律原因，无法显示该内容");
				}
			}
		}

	}

	/**
	 * requestParams always uses "0" for the region, so picking only a region matches the saved
	 * value and is filtered locally. A full reload happens only when the parent, child or sort
	 * differs from the last request. An areaId of "0" resets the title to the placeholder.
	 */
	@Override
	public void onAreaPicked(String areaId, String m_title, int categoryIndex)
	{
		if (areaId.equals("0"))
		{
			m_title = "选择区域";
		}
		requestParams = parentId + childId + "0" + sortType;
		final FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.hide(fragments[2]);
		transaction.commit();
		tabButtons[2].setChecked(false);
		// 判斷是否與上次要執行的條件一樣
		if (!requestParams.equals(preferences.getString("tempParams_yellowPage")))
		{// 參數不相同
			// 将存数据的容器置空
			lastSelection = parentIndex;
			preferences.putString("tempParams_yellowPage", "");
			sortType = "0";

			regionId = areaId;
			regionIndex = categoryIndex;
			keyword = "";
			adapter.enabled = true;
			regionName = m_title;
			setRegionTitle(m_title);
			reload(false);
		} else
		{
			if (areaId.equals(regionId))
			{
				return;
			} else
			{
				regionId = areaId;
				regionIndex = categoryIndex;
				keyword = "";
				adapter.enabled = true;
				regionName = m_title;
				setRegionTitle(m_title);
				filterByRegion(regionId);
			}
		}

	}
}

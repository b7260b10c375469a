/*
 * Shows one shop category page, chosen by the "type" extra, with an ad carousel, promo buttons, a
 * gouwu-only shop strip and a paged shop list under four filter panels. onCreate calls initViews,
 * initFilterButtons, initFragments, restoreFilterTexts and initData in that order, and each step
 * reads fields that the earlier ones set. Panel callbacks rebuild paramsKey and call resetAndLoad
 * only when it differs from the key stored after the last shown result. ShopListLoader2 appends
 * pages to allShops and reports to ShopMessageHandler, which copies them into the adapter's list.
 * FilterState's static fields share the selection with other pages.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cn.davidsu.library.HorizontalDragMoreView;

import com.adapter.ShopItemAdapter_liren;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.config.MyApplication;
import com.quarevex.FragmentShopAreaList_2021;
import com.quarevex.FragmentShopShaixuan_2021;
import com.quarevex.FragmentShopSortList_2021;
import com.quarevex.FragmentShopTypeList_ShopListHome;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.view.InfosPerYpAreaButton_liren;
import com.view.MyGridView;
import com.view.RoundAngleFrameLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import model.ActivityHelper;
import app.model.AdItem2;
import app.model.MapPoi;
import app.model.ScoredItem;

import app.captcha.BiguangShopLoader;
import app.captcha.ShopListLoader2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import app.util.PrefsStore;
import app.util.ToastUtil;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;

import appbar.AppBarOffsetListener;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.FilterState;

import cn.davidsu.library.OnMoreClickListener;

import app.shop.YpMoreItem;

import app.adapter.ShopListTopGridAdapter;

import app.config2.YellowPageData;
import app.config2.ApiConstants;
import app.config2.FilterOptions2;

/**
 * Each of the four panel callbacks below hides its own fragment (index 0 type, 1 sort, 2 area, 3
 * filter), unchecks the matching checkbox and re-enables app bar dragging. It then compares the
 * new paramsKey with the stored one, so picking the current selection again only closes the panel
 * and does not reload.
 */
public class ShopListHome_New extends BaseFragment implements
		View.OnClickListener,
		FragmentShopTypeList_ShopListHome.ShopListHomeTypeSelectListener,
		FragmentShopSortList_2021.SortListenerNew,
		FragmentShopAreaList_2021.ShopArea2021Listener,
		FragmentShopShaixuan_2021.FilterListener {

	/**
	 * Assigned the newest instance in onCreate; nothing in this class clears it.
	 */
	public static ShopListHome_New currentInstance;
	/**
	 * Page length used by displayShops to slice filteredShops: page 1 covers indexes 0 to 19, page
	 * 2 covers 20 to 39, and so on.
	 */
	public static final int PAGE_SIZE = 20;
	/**
	 * The category values below are compared with the "type" extra. They pick the title, the
	 * header labels, the map category code, the ad array key and the type fragment's category.
	 */
	public static final String CATEGORY_MEISHI = "meishi";
	public static final String CATEGORY_YULE = "yule";
	public static final String CATEGORY_GOUWU = "gouwu";
	public static final String CATEGORY_LIREN = "liren";
	public static final String CATEGORY_JIANSHEN = "jianshen";

	public LinearLayout headHideLayout;
	public RelativeLayout headerLayout;
	/**
	 * Last header fraction computed by updateHeaderAlpha, the collapse offset divided by the
	 * collapse limit.
	 */
	public float scrollFraction;
	/**
	 * Fingerprint of the current query: categoryId, subCategoryId, orderBy, areaId and nearbyFlag,
	 * then "&", the five filter values, "&" and selectedAreaId. For example "12", "0", "1", "0",
	 * "0" with no filters and no distance gives "120100&-1-1-1-1-1&".
	 */
	public String paramsKey;
	public Toolbar toolbar;
	public MyGridView topGridView;
	public RelativeLayout footerParentLayout;
	public RelativeLayout failTipsLayout;
	public RelativeLayout shopHuodongLayout;
	public LinearLayout closeHuodongLayout;
	public BannerPagerAdapter bannerAdapter;
	// 轮播图片
	public ViewPager bannerPager;
	public RelativeLayout imgScrollLayout;
	public LinearLayout dotLayout;
	public RequestOptions loadingOptions;
	public RequestOptions noPicOptions;
	public ImageView huodongImage;
	/**
	 * Its loading flag is the single-request guard. loadShops and requestShopIds set it before
	 * requesting and skip when it is already set, and the filter buttons ignore taps while it is
	 * true.
	 */
	public ShopListLoader2 listLoader;// 加载数据的类
	public LinearLayout headViewLayout;
	public InfosPerYpAreaButton_liren typeButton;// 分类-按钮
	public RecyclerView listView;
	public InfosPerYpAreaButton_liren sortButton;// 排序-按钮
	public NestedScrollView scrollView;
	public RelativeLayout backButton;
	public InfosPerYpAreaButton_liren areaButton;// 商圈-按钮
	public RoundAngleFrameLayout adsTopLayout;
	public TextView titleView;
	public InfosPerYpAreaButton_liren filterButton;// 筛选-按钮
	public LinearLayout searchLayout;
	/**
	 * The filter button tapped last; toggleFilterPanel compares it by identity to decide between
	 * toggling the same panel and switching to another.
	 */
	public InfosPerYpAreaButton_liren selectedButton;
	public ImageView adsImage;
	public RelativeLayout mapButton;
	/**
	 * Same order as fragments: 0 type, 1 sort, 2 area, 3 filter. A checked box marks the open
	 * panel.
	 */
	public CheckBox[] checkBoxes;// 菜单条中各项 的 checkbox对象
	public LinearLayout huodongLayout;
	public LinearLayout noWifiLayout;
	public CheckBox[] checkBoxes2;
	public AppBarLayout appBarLayout;
	public LinearLayout loadingLayout;
	/**
	 * Filled in initFragments in the order type, sort, area, filter, which every index-based hide
	 * and checkbox update relies on.
	 */
	public Fragment[] fragments;// 4个fragment
	public TextView refreshText;
	public FragmentShopTypeList_ShopListHome typeListFragment;// 分类列表fragment
	// 下拉刷新控件
	public SmartRefreshLayout refreshLayout;
	public MyApplication application;
	public FragmentShopAreaList_2021 areaListFragment;// 地区列表fragment
	public TextView loadMoreText;
	public FragmentShopSortList_2021 sortListFragment;// 排序列表fragment
	public LinearLayout yuleButtonsLayout;// 4个大图标按钮
	public FragmentShopShaixuan_2021 filterFragment;// 筛选fragment
	public LinearLayout biguangLayout;
	public LinearLayout showAllLayout;
	public ShopItemAdapter_liren shopAdapter;
	public LinearLayout shangquanLayout;
	/**
	 * ShopMessageHandler created in initData on the main thread; page results from the loader and
	 * from ShopListCallback are handled there.
	 */
	public Handler handler;
	public View footerView;
	public HorizontalDragMoreView dragMoreView;
	public ProgressBar progressBar;
	public Handler biguangHandler;
	public LinearLayout headContentLayout;
	public PrefsStore preferences;
	public LinearLayout headShowLayout;
	/**
	 * Backing list for shopAdapter: ShopMessageHandler refills it from allShops after each page
	 * and may append one end-marker item.
	 */
	public ArrayList<MapPoi> shops = new ArrayList<>();
	/**
	 * Accumulates every shop received so far. It is handed to the loader and emptied by
	 * resetAndLoad, and when it is empty loadShops shows the full-screen loading view instead of
	 * the footer.
	 */
	public List<MapPoi> allShops = new ArrayList<>();
	/**
	 * Next page to request. It starts from FilterState, is reset to 1 by resetAndLoad and rises by
	 * one after each delivered page.
	 */
	public int pageIndex = FilterState.pageIndex;
	/**
	 * Becomes false once the server reports no next page; loadShops then only finishes the footer
	 * and returns.
	 */
	public boolean hasMore = FilterState.hasMore;
	public int savedPosition = -1;
	public int savedOffset = -1;
	public boolean isScrolling = false;
	public boolean isPushLaunch = false;
	public boolean isRequesting = false;
	public Random random = new Random();
	public boolean isDestroyed = false;
	public int headerOffset = 0;
	public boolean isInitialized = false;
	// 用来轮播图片的定时器
	public AutoScrollHandler autoScrollHandler = new AutoScrollHandler(new WeakReference<>(this));
	public List<View> bannerViews = new ArrayList<>();
	// 小点
	public List<View> dotViews = new ArrayList<>();
	public List<AdItem2> adsItems = new ArrayList<>();
	/**
	 * Time of the last page selection, stamped by WHAT_TOUCH. Automatic advance waits until
	 * SCROLL_DELAY has passed since then.
	 */
	public long lastTouchTime = 0L;

	// 保存下载分类、排序、地区时的请求参数
	public String categoryId = FilterState.statusCode;
	/**
	 * These, like categoryId above, are seeded from FilterState so the page opens on the shared
	 * selection. loadShops and requestShopIds write them back before each request.
	 */
	public String subCategoryId = FilterState.sourceCode;
	public String orderBy = FilterState.versionCode;
	public String areaId = FilterState.regionId;
	public String sortValue = FilterState.regionName;

	// 保存下载分类、排序、地区时的 选择项索引
	public int typeIndex = FilterState.levelId;
	/**
	 * These list positions, like typeIndex above, are seeded from FilterState. A value of -1 means
	 * none chosen and is turned into 0 before a panel is highlighted. sortSubIndex2 tells the area
	 * panel which list is active: 0 for districts, 1 for distance ranges.
	 */
	public int areaSubIndex = FilterState.areaId;
	public int sortSubIndex = FilterState.orderId;
	public int subAreaIndex = FilterState.districtId;
	public int sortSubIndex2 = FilterState.streetId;
	public String areaName = FilterState.regionLabel;

	/**
	 * The footer tap retries only when the footer text equals this string exactly.
	 */
	public String loadErrorText = "\u6570\u636e\u83b7\u53d6\u5931\u8d25\uff0c\u70b9\u51fb\u5237\u65b0";// 数据获取失败，点击刷新
	/**
	 * Index into the YellowPageData distance tables for nearby mode. It is also passed to
	 * displayShops to pick the distance range.
	 */
	public int nearbyAreaIndex = 0;
	/**
	 * Area mode: "0" filters by district through areaId, and "1" filters by distance from the
	 * stored location through selectedAreaId.
	 */
	public String nearbyFlag = "0";
	/**
	 * Set from the "isHaveArea" extra; when it is true, onCreate takes the district from the
	 * intent.
	 */
	public boolean hasAreaExtra = false;
	public String loadedSids = "";// 当前页店铺的sid，如："sid1,sid2,sid3"
	public ArrayList<ScoredItem> fetchedShops = new ArrayList<>();// 保存请求下来的数据
	public ArrayList<ScoredItem> pageShops = new ArrayList<>();// 保存当前页的数据
	public ArrayList<ScoredItem> filteredShops = new ArrayList<>();// 根据距离过滤筛选出的店铺数据
	public String topStr = "";
	public String noReviews = "";
	// 当前页的起止位置
	public int pageStart = 0;
	public int pageEnd = 0;
	public int screenWidth;
	public int screenHeight;
	public boolean firstLoad = true;

	// 筛选项参数
	public String timeFilter = "-1";// 时间
	public String typeFilter = "-1";// 类型
	public String priceFilter = "-1";// 人均消费
	public String openFilter = "-1";// 营业状态
	public String serviceFilter = "-1";// 服务
	public String listSid = "";
	public String huodongUrl = "";
	public String selectedAreaId = "";// 选择的距离范围
	public String category = CATEGORY_MEISHI;// meishi,yule,gouwu,liren,jianshen
	public boolean isFilterShown = false;// 筛选弹出层是否显示
	/**
	 * Preference key holding the paramsKey of the last query whose result was shown. onCreate and
	 * resetAndLoad blank it, and a successful or empty load stores paramsKey under it.
	 */
	public String tempParamsKey = "tempParams_shop_" + CATEGORY_MEISHI;
	public ArrayList<ScoredItem> nearbyShops = new ArrayList<>();
	public List<MapPoi> biguangShops = new ArrayList<>();
	/**
	 * Offset the app bar listener handled last. It is -1 before the first callback and is clamped
	 * to the collapse limit.
	 */
	public int scrollOffset = -1;
	/**
	 * True only while a MOVE event is being dispatched. The app bar listener treats large offset
	 * jumps without a moving finger differently.
	 */
	public boolean isTouching = false;
	/**
	 * Keeps the listener from repainting the header on every callback while the header rests at
	 * the top.
	 */
	public boolean isOffsetZero = false;

	/**
	 * Adds up the measured heights of the adapter's items from position 2 up to count minus 2,
	 * leaving out the first two and the last. With 10 items it measures positions 2 to 8, seven
	 * rows; with four or fewer items it returns 0, as it does with no adapter. Each row is built
	 * fresh through getView and measured with unspecified width and height.
	 */
	public static int measureListHeight(ListView mListView) { // 计算listView的高
		ListAdapter mAdapter = mListView.getAdapter();
		if (mAdapter == null) {
			return 0;
		}
		int totalHeight = 0;
		for (int i = 2; i < mAdapter.getCount() - 1; i++) {
			View listItem = mAdapter.getView(i, null, mListView);
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		return totalHeight;
	}

	/**
	 * 退出当前页面；如果是推送打开的且没有其他页面，先回到主页
	 */
	public final void exitPage() {
		// Only a push launch with at most one activity left in MyApplication.activityStack opens
		// TabHostAct first. Every path then calls finish, which also removes this activity from
		// the application's list.
		if (isPushLaunch) {
			if (MyApplication.activityStack.size() <= 1) {
				Intent intent = new Intent(this, TabHostAct.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		finish();
	}

	/**
	 * Shows or hides one filter panel in a single transaction. With no button chosen yet, it opens
	 * the panel. Tapping the chosen button again flips the panel's visibility, as isHidden reports
	 * it before this commit, and inverts the checkbox state read at entry. Tapping a different
	 * button first hides every panel and unchecks every box through resetFilterChecks, then opens
	 * the new one. The tapped view becomes selectedButton in all three cases.
	 */
	public void toggleFilterPanel(View view, InfosPerYpAreaButton_liren button, CheckBox checkBox, Fragment targetFt) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		boolean isChecked = checkBox.isChecked();

		if (selectedButton == null) {
			// 一个都没有被点之前
			checkBox.setChecked(true);
			transaction.show(targetFt);
			setAppBarDragEnabled(true);
		} else {
			if (selectedButton == button) {
				// 当前被选中的按钮点击之后
				if (targetFt.isHidden()) {
					transaction.show(targetFt);
					setAppBarDragEnabled(true);
				} else {
					transaction.hide(targetFt);
					setAppBarDragEnabled(false);
				}
				checkBox.setChecked(!isChecked);
			} else {
				// 点击的是未被选中的按钮
				resetFilterChecks(transaction);
				transaction.show(targetFt);
				setAppBarDragEnabled(true);
				checkBox.setChecked(true);
			}
		}
		selectedButton = (InfosPerYpAreaButton_liren) view;
		transaction.commit();
	}

	/**
	 * 判断是否有可用的定位信息
	 *
	 * @return	true 定位信息可用   false 不可用
	 */
	public final boolean hasLocation() {
		// Coordinates come from the stored "lastLocationLongitude" and "lastLocationLatitude"
		// strings, and blank ones count as 0. A country code of "CN" gives false whatever the
		// coordinates, and so does 0 for both. A single zero still passes, so longitude "0" with
		// latitude "22.3" gives true. A non-numeric stored value makes Float.parseFloat throw
		// NumberFormatException.
		String countryCode = preferences.getString("locationCountry");
		if (countryCode.equals("CN")) {
			return false;
		} else {
			String longStr = preferences.getString("lastLocationLongitude");
			String latStr = preferences.getString("lastLocationLatitude");
			float longitude = 0f;
			float latitude = 0f;

			if (AppUtils.isNotBlank(longStr)) {
				longitude = Float.parseFloat(longStr);
			}
			if (AppUtils.isNotBlank(latStr)) {
				latitude = Float.parseFloat(latStr);
			}
			if (longitude == 0f && latitude == 0f) {
				return false;
			}
			return true;
		}
	}

	/**
	 * 隐藏所有fragment， 并变更对应按钮状态
	 */
	public void hideAllFragments() {
		// All panels are hidden in one transaction. Because isHidden still reports the state
		// before the commit, only panels open at call time have their checkbox cleared. Dragging
		// is switched back at the end through setAppBarDragEnabled(false).
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction(); // Fragment管理器
		for (int i = 0; i < fragments.length; i++) {
			transaction.hide(fragments[i]);
			if (!fragments[i].isHidden()) {
				transaction.hide(fragments[i]);
				checkBoxes[i].setChecked(false);
			}
		}
		transaction.commit();
		setAppBarDragEnabled(false);
	}

	/**
	 * Does not commit: the caller adds its own show to the same transaction and commits once, so
	 * switching between panels happens in one step.
	 */
	public void resetFilterChecks(FragmentTransaction transaction) {
		// 重置所有筛选项
		for (int i = 0; i < checkBoxes.length; i++) {
			checkBoxes[i].setChecked(false);
		}
		for (int i = 0; i < fragments.length; i++) {
			transaction.hide(fragments[i]);
		}
	}

	/**
	 * Binds and configures every view. It reads category, screenWidth and preferences, which
	 * onCreate sets before calling it. It must run before initFilterButtons and initData, which
	 * use appBarLayout, listView, progressBar and loadMoreText from here.
	 */
	public void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		headerLayout = (RelativeLayout) findViewById(R.id.ll_header);
		headShowLayout = (LinearLayout) findViewById(R.id.head_show);
		headHideLayout = (LinearLayout) findViewById(R.id.head_hide);
		headHideLayout.setVisibility(View.GONE);
		// Both header copies carry the same view ids, so their back, search and map views share
		// this activity's onClick.
		backButton = (RelativeLayout) headShowLayout.findViewById(R.id.btn_left);
		backButton.setOnClickListener(this);
		((RelativeLayout) headHideLayout.findViewById(R.id.btn_left)).setOnClickListener(this);

		searchLayout = (LinearLayout) headShowLayout.findViewById(R.id.ll_search);
		searchLayout.setOnClickListener(this);
		((LinearLayout) headHideLayout.findViewById(R.id.ll_search)).setOnClickListener(this);

		mapButton = (RelativeLayout) headShowLayout.findViewById(R.id.btn_map);
		mapButton.setOnClickListener(this);
		((RelativeLayout) headHideLayout.findViewById(R.id.btn_map)).setOnClickListener(this);

		headContentLayout = (LinearLayout) findViewById(R.id.ll_head_content);
		// Posted so it runs after layout, when the toolbar height is known. A top padding equal to
		// that height keeps the header content below the toolbar, and the gradient runs top to
		// bottom through four stops.
		headContentLayout.post(new Runnable() {
			@Override
			public void run() {
				int height = headContentLayout.getHeight();
				int[] ints = new int[] { -966036, -966036, -1, -1 };
				Drawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, ints);
				headContentLayout.setBackground(gradientDrawable);
				headContentLayout.setPadding(0, findViewById(R.id.toolbar).getHeight(), 0, 0);
			}
		});
		appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
		// i is the app bar's vertical offset, zero or negative, so its absolute value is how far
		// the header has collapsed. The collapse limit offLimit is 200dp minus the toolbar height:
		// at density 3 with a 168 px toolbar it is 600 - 168 = 432 px.
		appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {
			@Override
			public void onOffset(AppBarLayout layout, int i) {
				int offs = Math.abs(i);
				int offLimit = DisplayUtils.dpToPixels(ShopListHome_New.this, 200.0F) - toolbar.getHeight();

				// 第一个分支只处理回到顶部的情况，其余情况按偏移量更新标题栏
				if (scrollOffset != 0 && offs == scrollOffset
						|| (offs < offLimit || scrollOffset == offLimit) && (offs >= offLimit
						|| !isTouching && Math.abs(offs - scrollOffset) > 5 && scrollOffset != 0)) {
					// This branch takes three cases: a repeated non-zero offset; a rest at or past
					// the limit after the limit was reached; or a jump of more than 5 px, below
					// the limit or starting from it, with no moving finger and a non-zero previous
					// offset. Here it only records offsets under the limit and repaints only when
					// the offset reaches 0. Every other change goes to the second branch, which
					// clamps and repaints.
					if (offs < offLimit) {
						scrollOffset = offs;
						if (offs == 0) {
							updateHeaderAlpha(offLimit, offs);
							isOffsetZero = true;
						}
					}
				} else {
					scrollOffset = offs;
					// A toolbar taller than 200dp gives a negative limit; 100 px is used instead,
					// so the clamp below and the fraction in updateHeaderAlpha have a positive
					// divisor.
					if (offLimit < 0) {
						offLimit = 100;
					}
					// Offsets past the limit are clamped, so the fraction never exceeds 1 and
					// scrollOffset stays at most the limit.
					if (offs > offLimit) {
						scrollOffset = offLimit;
						offs = offLimit;
					}
					// At the top, the header is repainted only on arrival; isOffsetZero then
					// suppresses further repaints until the header moves again.
					if (offs == 0 && !isOffsetZero) {
						updateHeaderAlpha(offLimit, offs);
						isOffsetZero = true;
					} else if (offs != 0) {
						updateHeaderAlpha(offLimit, offs);
						isOffsetZero = false;
					}
				}
			}

			@Override
			public void onStateChanged(AppBarLayout layout, AppBarOffsetListener.CollapseState state) {
			}
		});
		// The drag callback lives on the app bar's CoordinatorLayout behavior. It is installed at
		// once when the app bar has been laid out; otherwise a one-shot global layout listener
		// installs it and removes itself. A callback returning true lets drags on the app bar
		// itself scroll it.
		if (ViewCompat.isLaidOut(appBarLayout)) {
			setDragCallback4(new AppBarLayout.Behavior.DragCallback() {
				@Override
				public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
					return true;
				}
			});
		} else {
			appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					setDragCallback4(new AppBarLayout.Behavior.DragCallback() {
						@Override
						public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
							return true;
						}
					});
				}
			});
		}

		// Pull-to-refresh is off and only load-more is used. The layout stays hidden until
		// ShopMessageHandler shows the first page or an empty result is shown.
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setVisibility(View.GONE);
		// 添加上拉加载
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout layout) {
				// Skips the request while the loader is busy, so a repeated load-more gesture
				// cannot start a second page request.
				if (!listLoader.loading) {
					loadShops();
				}
			}
		});
		ClassicsFooter footer = (ClassicsFooter) refreshLayout.getRefreshFooter();
		// A zero finish duration lets the footer reset at once after each page.
		footer.setFinishDuration(0);

		headViewLayout = (LinearLayout) findViewById(R.id.ll_head_view);
		// 改变顶部标题文字
		titleView = (TextView) headShowLayout.findViewById(R.id.tv_title);
		TextView textView = (TextView) headHideLayout.findViewById(R.id.tv_title);
		titleView.setText("");
		textView.setText("");
		// Both header copies get the category title; an unknown category leaves them empty.
		if (category.equals(CATEGORY_MEISHI)) {
			titleView.setText("\u7f8e\u98df");
			textView.setText("\u7f8e\u98df");// 美食
		} else if (category.equals(CATEGORY_YULE)) {
			titleView.setText("\u5a31\u4e50");
			textView.setText("\u5a31\u4e50");// 娱乐
		} else if (category.equals(CATEGORY_GOUWU)) {
			titleView.setText("\u8d2d\u7269");
			textView.setText("\u8d2d\u7269");// 购物
		} else if (category.equals(CATEGORY_LIREN)) {
			titleView.setText("\u4e3d\u4eba");
			textView.setText("\u4e3d\u4eba");// 丽人
		} else if (category.equals(CATEGORY_JIANSHEN)) {
			titleView.setText("\u5065\u8eab");
			textView.setText("\u5065\u8eab");// 健身
		}

		noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi);
		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);

		refreshText = (TextView) findViewById(R.id.tv_refresh);
		refreshText.setOnClickListener(this);

		footerView = View.inflate(this, R.layout.listview_footer, null);
		progressBar = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		loadMoreText = (TextView) footerView.findViewById(R.id.getmore_textview);
		footerParentLayout = (RelativeLayout) footerView.findViewById(R.id.rl_foot_parent);
		// 加载失败后再次加载
		failTipsLayout = (RelativeLayout) footerView.findViewById(R.id.rl_fail_tips);
		failTipsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the failure text triggers a retry. A tap while the footer shows the loading
				// or no-more text does nothing.
				String failMsg = loadMoreText.getText().toString();
				if (AppUtils.isNotBlank(failMsg)) {
					if (failMsg.equals(loadErrorText)) {
						// 再加载一次
						loadShops();
					}
				}
			}
		});

		adsTopLayout = (RoundAngleFrameLayout) findViewById(R.id.rf_ads_top);
		bannerPager = (ViewPager) findViewById(R.id.imgScrollView);
		bannerPager.setFocusable(false);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
		imgScrollLayout = (RelativeLayout) findViewById(R.id.rl_imgScrollView);
		imgScrollLayout.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams imgScrollLp = (FrameLayout.LayoutParams) imgScrollLayout.getLayoutParams();
		// The banner height keeps a 345:100 ratio to the screen width minus 30dp. At 1080 px and
		// density 3: (1080 - 90) * 100 / 345 = 286.9, cast to 286 px.
		imgScrollLp.height = (int) ((screenWidth - DisplayUtils.dpToPixels(this, 30.0F)) * 100 / 345.0F);
		imgScrollLayout.setLayoutParams(imgScrollLp);

		yuleButtonsLayout = (LinearLayout) findViewById(R.id.ll_yule_btn);
		yuleButtonsLayout.setVisibility(View.GONE);

		// 首页topGridView
		topGridView = (MyGridView) findViewById(R.id.gridview_top);
		// Only the yule page gets side margins on the grid and the row of four large buttons. Each
		// button's index picks its icon, code and name from the parallel FilterOptions2 arrays.
		if (category.equals(CATEGORY_YULE)) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topGridView.getLayoutParams();
			lp.setMargins(DisplayUtils.dpToPixels(this, 15.0F), DisplayUtils.dpToPixels(this, 5.0F), DisplayUtils.dpToPixels(this, 15.0F), 0);
			// 大按钮
			yuleButtonsLayout.setVisibility(View.VISIBLE);
			LinearLayout[] bigItemsArray = new LinearLayout[]{(LinearLayout) findViewById(R.id.ll_big_1), (LinearLayout) findViewById(R.id.ll_big_2), (LinearLayout) findViewById(R.id.ll_big_3), (LinearLayout) findViewById(R.id.ll_big_4)};
			for (int i = 0; i < 4; i++) {
				LinearLayout bigItem = bigItemsArray[i];
				ImageView image = (ImageView) bigItem.findViewById(R.id.img);
				image.setBackgroundResource(FilterOptions2.entertainmentSmallIcons[i]);
				// A final copy of the loop index, so each listener keeps its own position.
				final int position = i;
				bigItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 进入娱乐分类
						String sid = FilterOptions2.entertainmentShortCodes[position];
						String stitle = FilterOptions2.entertainmentShortNames[position];
						openCategoryShops(sid, stitle);
					}
				});
			}
		}
		topGridView.setSelector(new ColorDrawable(0));
		ShopListTopGridAdapter adapter = new ShopListTopGridAdapter(this, category);
		topGridView.setAdapter(adapter);

		adsImage = (ImageView) findViewById(R.id.img_ads);
		adsImage.setVisibility(View.GONE);
		// 活动buttons
		huodongLayout = (LinearLayout) findViewById(R.id.ll_huodong);
		// Needs preferences, which onCreate creates before calling initViews.
		loadHuodongItems();

		biguangLayout = (LinearLayout) findViewById(R.id.ll_biguang_shangquan);
		showAllLayout = (LinearLayout) findViewById(R.id.ll_show_all);// 显示所有
		showAllLayout.setOnClickListener(this);

		shangquanLayout = (LinearLayout) findViewById(R.id.ll_shangquan);
		dragMoreView = (HorizontalDragMoreView) findViewById(R.id.hdm_shangquan);
		// Dragging the strip past its end shows the YpMoreItem. The callback scrolls the strip
		// back to its origin, then opens the "biguangbang" tag, which openShopTag hands to
		// AppUtils.openAd because it is not numeric.
		dragMoreView.setLoadMoreView(new YpMoreItem("shop_shangou")).setLoadMoreCallBack(new OnMoreClickListener() {
			@Override
			public void onMoreClick() {
				dragMoreView.scrollBackToOrigin();
				openShopTag("biguangbang");
			}
		});

		// Only gouwu creates biguangHandler. It is created before loadBiguangShops so the loader
		// has a handler, and three placeholder rows are drawn until the loader reports back.
		if (category.equals(CATEGORY_GOUWU)) {
			// 只有购物页面显示商圈列表
			biguangLayout.setVisibility(View.VISIBLE);
			biguangHandler = new BiguangHandler();
			loadBiguangShops();
			refreshBiguangList(true);
		} else {
			biguangLayout.setVisibility(View.GONE);
		}

		huodongImage = (ImageView) findViewById(R.id.shop_huodong);
		huodongImage.setOnClickListener(this);
		shopHuodongLayout = (RelativeLayout) findViewById(R.id.rl_shop_huodong);// 活动弹出
		closeHuodongLayout = (LinearLayout) findViewById(R.id.ll_close_shop_huodong);// 关闭按钮
		closeHuodongLayout.setOnClickListener(this);
		// 店铺列表
		listView = (RecyclerView) findViewById(R.id.listview);
		LinearLayoutManager shopLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		listView.setLayoutManager(shopLayoutManager);
	}

	/**
	 * A true argument installs a drag callback that returns false, so the app bar cannot be
	 * dragged while a filter panel is open. A false argument clears the callback so the default
	 * drag rule applies again. isFilterShown records the last request, and a repeated call with
	 * the same value returns at once. Installation waits for the first layout when needed, as in
	 * initViews.
	 */
	public final void setAppBarDragEnabled(final boolean enabled) {
		if (enabled == isFilterShown) {
			return;
		}
		if (enabled) {
			isFilterShown = true;
			if (ViewCompat.isLaidOut(appBarLayout)) {
				setDragCallback4(new AppBarLayout.Behavior.DragCallback() {
					@Override
					public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
						return false;
					}
				});
			} else {
				appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						setDragCallback4(new AppBarLayout.Behavior.DragCallback() {
							@Override
							public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
								return false;
							}
						});
					}
				});
			}
		} else {
			isFilterShown = false;
			if (ViewCompat.isLaidOut(appBarLayout)) {
				setDragCallback4(null);
			} else {
				appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						setDragCallback4(null);
					}
				});
			}
		}
	}

	/**
	 * 地区列表点击之后的回调函数
	 */
	@Override
	public void onShopArea2021Picked(String type, String aid, int position, int subAreaIndex, String label) {

		// Type "0" is a district with id aid; type "1" is a distance range whose row index arrives
		// as subAreaIndex. A distance pick first needs a usable location. When the country is "CN"
		// or both stored coordinates are 0, a message goes to navigateTo and the method returns
		// with nothing changed and the panel still open. The parameter subAreaIndex shadows the
		// field, so the field is written through this.
		if (type.equals("1")) {
			if (preferences.getString("locationCountry").equals("CN")) {
				navigateTo("\u60a8\u6240\u5728\u7684\u56fd\u5bb6\u4e0d\u652f\u6301");
				return;
			} else {
				// 再次获取经纬度
				String longStr = preferences.getString("lastLocationLongitude");
				String latStr = preferences.getString("lastLocationLatitude");
				float longitude = 0f;
				float latitude = 0f;

				if (AppUtils.isNotBlank(longStr)) {
					longitude = Float.parseFloat(longStr);
				}
				if (AppUtils.isNotBlank(latStr)) {
					latitude = Float.parseFloat(latStr);
				}
				if (longitude == 0f && latitude == 0f) {
					navigateTo("GPS\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u5f00\u542f\u540e\u518d\u6b21\u91cd\u8bd5");
					return;
				}
			}
		}
		// Snapshots the area fields so the orderBy "2" branch below can put them back when no
		// location is available.
		String prevNearbyFlag = nearbyFlag;
		String prevAreaId = areaId;
		String prevSelectedAreaId = selectedAreaId;
		int prevSortSubIndex2 = sortSubIndex2;
		String prevParamsKey = paramsKey;
		if (type.equals("0")) {
			nearbyFlag = "0";
			this.areaId = aid;
			this.selectedAreaId = "";
		} else if (type.equals("1")) {
			nearbyFlag = "1";
			this.areaId = "0";// 全部商圈的值
			this.selectedAreaId = YellowPageData.distanceValues[subAreaIndex];
		}

		// Built from the tentative new values; the panel closes just below whether or not the key
		// changed.
		paramsKey = categoryId + subCategoryId + orderBy + areaId + nearbyFlag + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + selectedAreaId;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(fragments[2]);
		setAppBarDragEnabled(false);
		transaction.commit();
		checkBoxes[2].setChecked(false);

		String tempKey = preferences.getString(tempParamsKey);

		// An equal key means the shown list already matches this choice, so nothing reloads and
		// the button keeps its label.
		if (!paramsKey.equals(tempKey)) {
			sortSubIndex2 = position;
			if (type.equals("0")) {
				// Districts normally reload right away. With orderBy "2" a location is also
				// required. If hasLocation fails, the snapshot is restored, and one of the two
				// returns below always follows, because hasLocation is false exactly when the
				// country is "CN" or both coordinates are 0.
				if (!orderBy.equals("2")) {
					nearbyFlag = "0";
					this.areaId = aid;
					this.subAreaIndex = subAreaIndex;
					this.sortValue = "";
					shopAdapter.enabled = true;
					areaButton.setText(label);
					this.areaName = label;
					resetAndLoad();
				} else {
					if (!hasLocation()) {
						nearbyFlag = prevNearbyFlag;
						this.areaId = prevAreaId;
						this.selectedAreaId = prevSelectedAreaId;
						sortSubIndex2 = prevSortSubIndex2;
						paramsKey = prevParamsKey;
					}
					if (preferences.getString("locationCountry").equals("CN")) {
						navigateTo("\u60a8\u6240\u5728\u7684\u56fd\u5bb6\u4e0d\u652f\u6301");
						return;
					} else {
						// 再次获取经纬度
						String longStr = preferences.getString("lastLocationLongitude");
						String latStr = preferences.getString("lastLocationLatitude");
						float longitude = 0f;
						float latitude = 0f;

						if (AppUtils.isNotBlank(longStr)) {
							longitude = Float.parseFloat(longStr);
						}
						if (AppUtils.isNotBlank(latStr)) {
							latitude = Float.parseFloat(latStr);
						}
						if (longitude == 0f && latitude == 0f) {
							navigateTo("GPS\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u5f00\u542f\u540e\u518d\u6b21\u91cd\u8bd5");
							return;
						}
					}
					// In this branch the distance index goes back to 0 and areaName gets a fixed
					// label while the button shows the picked label; subAreaIndex is left
					// unchanged.
					nearbyAreaIndex = 0;
					this.sortValue = "";
					shopAdapter.enabled = true;
					areaButton.setText(label);
					this.areaName = "\u6240\u6709\u5730\u533a";
					resetAndLoad();
				}
			} else {
				if (preferences.getString("locationCountry").equals("CN")) {
					navigateTo("\u60a8\u6240\u5728\u7684\u56fd\u5bb6\u4e0d\u652f\u6301");
					return;
				} else {
					// 再次获取经纬度
					String longStr = preferences.getString("lastLocationLongitude");
					String latStr = preferences.getString("lastLocationLatitude");
					float longitude = 0f;
					float latitude = 0f;
					if (AppUtils.isNotBlank(longStr)) {
						longitude = Float.parseFloat(longStr);
					}
					if (AppUtils.isNotBlank(latStr)) {
						latitude = Float.parseFloat(latStr);
					}
					if (longitude == 0f && latitude == 0f) {
						navigateTo("GPS\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u5f00\u542f\u540e\u518d\u6b21\u91cd\u8bd5");
						return;
					}
				}
				// Distance mode uses areaId "0" and subAreaIndex -1, and keeps the picked row in
				// nearbyAreaIndex, which restoreFilterTexts and the area panel highlight read.
				nearbyFlag = "1";
				this.areaId = "0";// 全部商圈的值
				this.subAreaIndex = -1;
				this.nearbyAreaIndex = subAreaIndex;
				this.sortValue = "";
				shopAdapter.enabled = true;
				areaButton.setText(label);
				this.areaName = "\u6240\u6709\u5730\u533a";
				resetAndLoad();
			}
		}
	}

	// 请求顶部广告
	public void requestAds() {
		// Ads are requested only when logged in, with a 15 s timeout. HomeAdsCallback rebuilds the
		// carousel from the answer.
		if (!isLoggedIn()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "dianpu/getAds");
		HttpHelper.postDefault(this, params, 15 * 1000, new HomeAdsCallback());
	}

	/**
	 * 点击分类后的回调函数
	 */
	@Override
	public void onTypeSelected(String cateCode, String subCateCode, int index1, int index2, String label) {

		// Clears the shared selection first and then writes back the category indexes, so leftover
		// FilterState values do not carry into this choice. commitAllowingStateLoss lets the hide
		// go through even after the activity state has been saved.
		FilterState.reset();
		categoryId = cateCode;
		subCategoryId = subCateCode;
		FilterState.levelId = index1;
		FilterState.areaId = index2;
		typeIndex = index1;
		areaSubIndex = index2;
		sortValue = "";
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(fragments[0]);
		setAppBarDragEnabled(false);
		transaction.commitAllowingStateLoss();
		checkBoxes[0].setChecked(false);

		paramsKey = categoryId + subCategoryId + orderBy + areaId + nearbyFlag + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + selectedAreaId;

		String tempKey = preferences.getString(tempParamsKey);

		// Only a changed query publishes the new codes to FilterState, blanks the stored
		// regionName and relabels the button. The two long category names map to the same short
		// labels that restoreFilterTexts uses.
		if (!paramsKey.equals(tempKey)) {
			FilterState.statusCode = categoryId;
			FilterState.sourceCode = subCategoryId;
			FilterState.levelId = typeIndex;
			FilterState.areaId = areaSubIndex;
			FilterState.versionCode = orderBy;
			// 将排序id重置
			FilterState.regionName = "";
			shopAdapter.enabled = true;
			if (label.equals("\u4f11\u95f2\u5a31\u4e50")) {// 休闲娱乐
				label = "\u5a31\u4e50";// 娱乐
			} else if (label.equals("\u8fd0\u52a8\u5065\u8eab")) {// 运动健身
				label = "\u5065\u8eab";// 健身
			}
			typeButton.setText(label);
			resetAndLoad();
		}
	}

	/**
	 * Linear search by equals that returns the first matching index, or -1. Elements must be
	 * non-null, since equals is called on each one.
	 */
	public int indexOfString(String[] strings, String string) {
		for (int i = 0, size = strings.length; i < size; i++) {
			if (strings[i].equals(string)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 排序列表点击之后的回调函数
	 */
	@Override
	public void onSortSelected(String orderByCode, String label, int index1) {
		// The sort at index 1 needs a usable location. Without one, the message goes to navigateTo
		// and the sort panel stays open.
		if (index1 == 1) {
			if (!hasLocation()) {
				navigateTo("GPS\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u5f00\u542f\u540e\u518d\u6b21\u91cd\u8bd5");
				return;
			}
		}
		// The shared selection in FilterState is reset first, and then only the fields this page
		// owns are written back.
		FilterState.reset();
		orderBy = orderByCode;
		FilterState.orderId = index1;
		// sortSubIndex keeps the row, so the sort panel highlights it the next time it opens.
		sortSubIndex = index1;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(fragments[1]);
		setAppBarDragEnabled(false);
		transaction.commit();
		checkBoxes[1].setChecked(false);
		paramsKey = categoryId + subCategoryId + orderBy + areaId + nearbyFlag + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + selectedAreaId;
		String tempKey = preferences.getString(tempParamsKey);
		if (!paramsKey.equals(tempKey)) {
			FilterState.statusCode = categoryId;
			FilterState.versionCode = orderBy;
			FilterState.regionName = "";
			shopAdapter.enabled = true;
			sortButton.setText(label);
			resetAndLoad();
		}
	}

	/**
	 * 筛选选项发生变化之后的回调函数
	 */
	@Override
	public void onFilterChanged(String timeFilter2, String typeFilter2, String priceFilter2, String openFilter2, String serviceFilter2) {
		// Each filter uses "-1" for not set. The filter button is styled as checked when any of
		// the five is set, for example priceFilter "2" with the rest "-1".
		this.timeFilter = timeFilter2;
		this.typeFilter = typeFilter2;
		this.priceFilter = priceFilter2;
		this.openFilter = openFilter2;
		this.serviceFilter = serviceFilter2;

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(fragments[3]);
		setAppBarDragEnabled(false);
		transaction.commitAllowingStateLoss();

		if (timeFilter2.equals("-1") && typeFilter2.equals("-1") && priceFilter2.equals("-1") && openFilter.equals("-1") && serviceFilter2.equals("-1")) {
			filterButton.applyCheckedStyle(false);
		} else {
			filterButton.applyCheckedStyle(true);
		}

		checkBoxes[3].setChecked(false);

		paramsKey = categoryId + subCategoryId + orderBy + areaId + nearbyFlag + "&" + timeFilter2 + typeFilter2 + priceFilter2 + openFilter + serviceFilter2 + "&" + selectedAreaId;

		String tempKey = preferences.getString(tempParamsKey);

		if (!paramsKey.equals(tempKey)) {
			shopAdapter.enabled = true;
			resetAndLoad();
		}
	}

	/**
	 * Loads the strip shops into biguangShops and reports to biguangHandler; the fixed arguments
	 * are passed as they stand. sids is empty when called from loadBiguangShops and a
	 * comma-separated id list when called from TopShopCallback.
	 */
	public final void requestBiguangKeyword(String sids) {
		BiguangShopLoader loader = new BiguangShopLoader(this);
		loader.setParams(biguangShops, biguangHandler, "17", "65", "0", "1", "1", "0", sids, nearbyShops, "", "", 1, "");
		loader.loadBiguangShops();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// isTouching is true only while a MOVE is dispatched; DOWN, UP and CANCEL clear it. The
		// event always continues to the normal dispatch.
		if (event.getAction() != MotionEvent.ACTION_MOVE) {
			isTouching = false;
		} else {
			isTouching = true;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 按距离范围过滤店铺，并取出当前页的sid后加载
	 */
	public void displayShops(int distanceId) {
		// Pages through fetchedShops locally. On page 1 it empties the shown list and rebuilds
		// filteredShops for the distance range at distanceId. A range of [-1, -1] keeps
		// everything. An open upper bound (-1) keeps shops farther than min plus those with
		// unknown distance -1. Otherwise it keeps min < distance <= max and drops unknown ones.
		// With range [500, 1000], 800 stays, while 500 and -1 go.
		if (pageIndex == 1) {
			shops.clear();
			shopAdapter.notifyDataSetChanged();
			shopAdapter.setLoading(false);
			listView.setAdapter(this.shopAdapter);

			allShops.clear();
			filteredShops.clear();
			int[] distanceRange = YellowPageData.distanceRanges[distanceId];

			int min = distanceRange[0];
			int max = distanceRange[1];
			if (min == -1 && max == -1) {
				filteredShops.addAll(fetchedShops);
			} else {
				int length = fetchedShops.size();
				if (max == -1) {
					// 没有上限
					for (int i = 0; i < length; i++) {
						ScoredItem item = fetchedShops.get(i);
						float distance = item.getDistance();
						if (distance > min || distance == -1) {
							filteredShops.add(item);
						}
					}
				} else {
					for (int i = 0; i < length; i++) {
						ScoredItem item = fetchedShops.get(i);
						float distance = item.getDistance();

						if (distance > min && distance <= max) {
							filteredShops.add(item);
						}
					}
				}
			}
		}

		// An empty result still stores paramsKey, so picking the same choices again does not
		// reload, and the list is shown with the no-more text.
		if (filteredShops.size() == 0) {
			preferences.putString(tempParamsKey, paramsKey);
			shops.clear();
			progressBar.setVisibility(View.GONE);
			loadMoreText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");// 没有更多数据了
			loadingLayout.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			listView.setAdapter(shopAdapter);
			onListIdle();
			return;
		}

		// Page window: for page 2 it is [20, 40). With 25 filtered shops the loop takes indexes 20
		// to 24, collects them in pageShops and joins their sids with commas into loadedSids.
		pageStart = (pageIndex - 1) * PAGE_SIZE;
		pageEnd = (pageIndex) * PAGE_SIZE;
		int length = filteredShops.size();
		loadedSids = "";
		ScoredItem item = null;
		pageShops.clear();
		for (int i = pageStart; i < pageEnd; i++) {
			if (i < length) {
				item = filteredShops.get(i);
				if (i == pageStart) {
					loadedSids = loadedSids + item.getSid();
				} else {
					loadedSids = loadedSids + "," + item.getSid();
				}
				pageShops.add(item);
			} else {
				break;
			}
		}

		// 结束了
		if (AppUtils.isBlank(loadedSids)) {
			// Blank loadedSids means the window starts beyond the filtered list, so paging ends
			// with hasMore false.
			progressBar.setVisibility(View.GONE);
			loadMoreText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");// 没有更多数据了
			loadingLayout.setVisibility(View.GONE);
			hasMore = false;
		} else {
			loadShops();
		}
	}

	@Override
	public void finish() {
		// Removes this activity from the application's list before finishing. The transition
		// override follows super.finish so that it applies to this exit.
		MyApplication.getInstance().removeActivity(ShopListHome_New.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * 返回时，如果有筛选Fragment在显示，就隐藏；否则退出当前页面
	 */
	public void handleBack() {
		// Back first closes any open filter panel and is consumed; only with no panel open does it
		// leave the page. Before initFragments runs, fragments is null and back exits directly.
		// isHidden reports the state before the commit, so hasShown reflects what was visible.
		boolean hasShown = false;
		if (fragments != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < fragments.length; i++) {
				transaction.hide(fragments[i]);
				if (!fragments[i].isHidden()) {
					transaction.hide(fragments[i]);
					checkBoxes[i].setChecked(false);
					hasShown = true;
				}
			}
			transaction.commit();
		}
		if (hasShown) {
			setAppBarDragEnabled(false);
			return;
		}
		exitPage();
	}

	/**
	 * Requests ads, creates the page handler and adapter, builds the first paramsKey and loads
	 * page one. shops is replaced once here and afterwards only cleared and refilled, so the list
	 * handed to the adapter is the same object ShopMessageHandler fills. The two branches differ
	 * only in blanking selectedAreaId first when no area came with the intent.
	 */
	public void initData() {
		requestAds();
		// 初始化handler
		handler = new ShopMessageHandler();

		shops = new ArrayList<MapPoi>();
		shopAdapter = new ShopItemAdapter_liren(this, shops, "dianpu_meishi_home_list");
		listView.setAdapter(shopAdapter);

		allShops = new ArrayList<MapPoi>();
		if (hasAreaExtra) {
			paramsKey = categoryId + subCategoryId + orderBy + areaId + nearbyFlag + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + selectedAreaId;
			loadShops();
		} else {
			selectedAreaId = "";
			paramsKey = categoryId + subCategoryId + orderBy + areaId + nearbyFlag + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + selectedAreaId;
			loadShops();
		}
	}

	/**
	 * 刷新商圈店铺列表，isLoading为true时显示加载占位
	 */
	public final void refreshBiguangList(boolean isLoading) {
		// true draws three loading placeholders plus the more tile. false draws up to eight shops
		// from biguangShops plus the more tile, or hides the section when the list is empty. Shop
		// fields are read as stored: getCity holds "|"-separated thumbnails, getSummary the tag,
		// getLink comma-separated labels, getArea the stars and getImageUrl the area text. getKey
		// and getCode give the ids passed to ShopDetailAct.
		if (isLoading) {
			shangquanLayout.removeAllViews();
			for (int i = 0; i < 3; i++) {
				View loadingView = View.inflate(this, R.layout.shop_list_home_biguang_loading_item, null);
				shangquanLayout.addView(loadingView);
			}
			View moreView = View.inflate(this, R.layout.include_shop_list_home_biguang_item_more, null);
			moreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openShopTag("biguangbang");
				}
			});
			shangquanLayout.addView(moreView);
		} else if (AppUtils.isListNotEmpty(biguangShops)) {
			biguangLayout.setVisibility(View.VISIBLE);
			shangquanLayout.removeAllViews();
			for (int i = 0; i < biguangShops.size() && i < 8; i++) {
				final MapPoi item = biguangShops.get(i);
				View view = View.inflate(this, R.layout.include_shop_biguang_shangquan_item_2021, null);
				TextView lineText = (TextView) view.findViewById(R.id.tv_line);
				ImageView shopImage = (ImageView) view.findViewById(R.id.img_shop);
				String thumb = item.getCity();
				if (AppUtils.isNotBlank(thumb)) {
					// Only the first thumbnail is used: "a.jpg|b.jpg" gives "a.jpg", which is then
					// prefixed with ApiConstants.imageBaseUrl.
					String[] thumbs = thumb.split("\\|");
					if (thumbs != null && thumbs.length > 0) {
						thumb = thumbs[0];
					}
					String thumbUrl = ApiConstants.imageBaseUrl + thumb;
					Glide.with(this).load(thumbUrl).apply(noPicOptions).into(shopImage);
				} else {
					shopImage.setImageResource(R.drawable.pic_loading_nopic);
				}
				((TextView) view.findViewById(R.id.tv_shop_name)).setText(Html.fromHtml(item.getName()));
				TextView tagText = (TextView) view.findViewById(R.id.tv_tag);
				String tag = item.getSummary();
				// INVISIBLE rather than GONE keeps the tag's space in the row. The first comma
				// label stands in when there is no tag.
				tagText.setVisibility(View.INVISIBLE);
				if (AppUtils.isNotBlank(tag)) {
					tagText.setText(tag);
					tagText.setVisibility(View.VISIBLE);
				} else {
					String labels = item.getLink();
					if (AppUtils.isNotBlank(labels)) {
						String[] labelArray = labels.split(",");
						if (labelArray != null && labelArray.length > 0) {
							tagText.setText(labelArray[0]);
							tagText.setVisibility(View.VISIBLE);
						}
					}
				}
				ImageView star1 = (ImageView) view.findViewById(R.id.img_star1);
				ImageView star2 = (ImageView) view.findViewById(R.id.img_star2);
				ImageView star3 = (ImageView) view.findViewById(R.id.img_star3);
				ImageView star4 = (ImageView) view.findViewById(R.id.img_star4);
				ImageView star5 = (ImageView) view.findViewById(R.id.img_star5);
				String stars = item.getArea();
				AppUtils.setStarImages(new ImageView[]{star1, star2, star3, star4, star5}, stars);
				((TextView) view.findViewById(R.id.tv_area)).setText(item.getImageUrl());
				((LinearLayout) view.findViewById(R.id.ll_content)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShopListHome_New.this, ShopDetailAct.class);
						intent.putExtra("sid", item.getKey());
						intent.putExtra("catid", item.getCode());
						startActivity(intent);
					}
				});
				shangquanLayout.addView(view);
			}
			View moreView = View.inflate(this, R.layout.include_shop_list_home_biguang_item_more, null);
			moreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openShopTag("biguangbang");
				}
			});
			shangquanLayout.addView(moreView);
		} else {
			biguangLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Default type button label for each category, the same titles initViews puts in the header.
	 * An unknown category leaves the text unchanged.
	 */
	public final void updateTitleText() {
		if (category.equals(CATEGORY_MEISHI)) {
			typeButton.setText("\u7f8e\u98df");
		} else if (category.equals(CATEGORY_YULE)) {
			typeButton.setText("\u5a31\u4e50");
		} else if (category.equals(CATEGORY_GOUWU)) {
			typeButton.setText("\u8d2d\u7269");
		} else if (category.equals(CATEGORY_LIREN)) {
			typeButton.setText("\u4e3d\u4eba");
		} else if (category.equals(CATEGORY_JIANSHEN)) {
			typeButton.setText("\u5065\u8eab");
		}
	}

	/**
	 * Binds the four filter buttons, gives them their default labels and collects their checkboxes
	 * in panel order. One listener handles all four buttons. It asks for login, ignores taps while
	 * a page is loading, collapses the app bar without animation, toggles the matching panel and
	 * then points the panel's list at the saved selection.
	 */
	public void initFilterButtons() {
		typeButton = (InfosPerYpAreaButton_liren) findViewById(R.id.btn1);
		sortButton = (InfosPerYpAreaButton_liren) findViewById(R.id.btn2);
		areaButton = (InfosPerYpAreaButton_liren) findViewById(R.id.btn3);
		filterButton = (InfosPerYpAreaButton_liren) findViewById(R.id.btn_shaixuan);
		updateTitleText();
		sortButton.setText("\u667a\u80fd\u6392\u5e8f");
		areaButton.setText("\u5168\u90e8\u5546\u533a");
		filterButton.setText("\u7b5b\u9009");

		CheckBox cb1 = typeButton.getCheckBtn();
		CheckBox cb2 = sortButton.getCheckBtn();
		CheckBox cb3 = areaButton.getCheckBtn();
		CheckBox cb4 = filterButton.getCheckBtn();

		checkBoxes = new CheckBox[] { cb1, cb2, cb3, cb4 };

		final InfosPerYpAreaButton_liren[] buttons = { typeButton, sortButton, areaButton, filterButton };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view8) {
					if (!isLoggedIn()) {
						openLogin();
						return;
					}
					// 数据加载时，点击筛选无效
					if (listLoader.loading) {
						return;
					}
					appBarLayout.setExpanded(false, false);
					switch (view8.getId()) {
					case R.id.btn1:// 分类
						toggleFilterPanel(view8, typeButton, checkBoxes[0], fragments[0]);
						// -1 means no selection; setting 0 keeps the highlight and setSelection on
						// a valid row.
						if (typeIndex == -1) {
							typeIndex = 0;
						}
						if (areaSubIndex == -1) {
							areaSubIndex = 0;
						}

						typeListFragment.typeAdapter.selected = areaSubIndex;
						typeListFragment.typeAdapter.notifyDataSetChanged();
						typeListFragment.typeList.setSelection(areaSubIndex);
						break;

					case R.id.btn2:// 排序
						toggleFilterPanel(view8, sortButton, checkBoxes[1], fragments[1]);

						if (sortSubIndex == -1) {
							sortSubIndex = 0;
						}
						sortListFragment.adapter.selected = sortSubIndex;
						sortListFragment.adapter.notifyDataSetChanged();
						sortListFragment.listView.setSelection(sortSubIndex);
						break;
					case R.id.btn3:// 商圈
						toggleFilterPanel(view8, areaButton, checkBoxes[2], fragments[2]);
						if (subAreaIndex == -1) {
							subAreaIndex = 0;
						}
						if (sortSubIndex2 == -1) {
							sortSubIndex2 = 0;
						}

						// sortSubIndex2 picks which saved row is highlighted: 0 uses the district
						// index, and 1 uses the distance index.
						if (sortSubIndex2 == 0) {
							areaListFragment.adapter.setSelected(subAreaIndex);
							areaListFragment.listView.setSelection(subAreaIndex);
						} else if (sortSubIndex2 == 1) {
							areaListFragment.adapter.setSelected(nearbyAreaIndex);
							areaListFragment.listView.setSelection(nearbyAreaIndex);
						}
						break;
					case R.id.btn_shaixuan:// 筛选
						toggleFilterPanel(view8, filterButton, checkBoxes[3], fragments[3]);
						// The filter panel is re-synced with the five current values each time it
						// opens.
						filterFragment.selectOptions(timeFilter, typeFilter, priceFilter, openFilter, serviceFilter);
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Adds all four panels to one container and hides them in the same transaction, so none is
	 * visible at start. Only non-meishi categories call setCategory. The fragments array order
	 * (type, sort, area, filter) differs from the add order, and the index-based code uses the
	 * array order.
	 */
	public void initFragments() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction(); // Fragment管理器

		typeListFragment = new FragmentShopTypeList_ShopListHome();
		if (category.equals(CATEGORY_YULE)) {
			typeListFragment.setCategory(CATEGORY_YULE);
		} else if (category.equals(CATEGORY_GOUWU)) {
			typeListFragment.setCategory(CATEGORY_GOUWU);
		} else if (category.equals(CATEGORY_LIREN)) {
			typeListFragment.setCategory(CATEGORY_LIREN);
		} else if (category.equals(CATEGORY_JIANSHEN)) {
			typeListFragment.setCategory(CATEGORY_JIANSHEN);
		}

		areaListFragment = new FragmentShopAreaList_2021();
		sortListFragment = new FragmentShopSortList_2021();
		filterFragment = new FragmentShopShaixuan_2021();

		transaction.add(R.id.fragment_container, typeListFragment);
		transaction.add(R.id.fragment_container, areaListFragment);
		transaction.add(R.id.fragment_container, sortListFragment);
		transaction.add(R.id.fragment_container, filterFragment);

		// 先将4个窗口都隐藏
		transaction.hide(areaListFragment);
		transaction.hide(typeListFragment);
		transaction.hide(sortListFragment);
		transaction.hide(filterFragment);

		fragments = new Fragment[] { typeListFragment, sortListFragment, areaListFragment, filterFragment };

		transaction.commit();
	}

	/** 重新加载小广告位中的活动数据 */
	public final void loadHuodongItems() {
		// Rebuilds the promo row from the JSON array stored under "dianpuindex", reading the first
		// object's array for this category. Only meishi, yule and gouwu have a key here. For the
		// others res stays null and the catch block ends the method with the row hidden and empty,
		// as it does for any malformed stored value.
		String dianpuIndex = preferences.getString("dianpuindex");
		huodongLayout.setVisibility(View.GONE);
		huodongLayout.removeAllViews(); // 移除所有子视图
		try {
			if (AppUtils.isNotBlank(dianpuIndex)) {
				JSONArray dianpuIndexArray = new JSONArray(dianpuIndex);
				if (dianpuIndexArray.length() > 0) {
					JSONObject json = dianpuIndexArray.getJSONObject(0);
					JSONArray res = null;
					if (category.equals(CATEGORY_MEISHI)) {
						res = json.optJSONArray("meishi");
					} else if (category.equals(CATEGORY_YULE)) {
						res = json.optJSONArray("yule");
					} else if (category.equals(CATEGORY_GOUWU)) {
						res = json.optJSONArray("gouwu");
					}
					int hdmWidth;
					// Spacer width between items is 9dp when there are exactly three items and 7dp
					// otherwise. A spacer follows every item but the last, so three items get two
					// 9dp spacers.
					if (res.length() == 3) {
						hdmWidth = DisplayUtils.dpToPixels(this, 9.0F);
					} else {
						hdmWidth = DisplayUtils.dpToPixels(this, 7.0F);
					}
					if (res.length() > 0) {
						huodongLayout.setVisibility(View.VISIBLE);
						for (int i = 0; i < res.length(); i++) {
							JSONObject item = res.getJSONObject(i);
							View view = View.inflate(this, R.layout.shop_list_home_huodong_item, null);
							// Zero width with weight 1 shares the row equally between the items.
							LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
							view.setLayoutParams(param);
							TextView titleText1 = (TextView) view.findViewById(R.id.tv_title_1);
							TextView titleText2 = (TextView) view.findViewById(R.id.tv_title_2);
							ImageView img = (ImageView) view.findViewById(R.id.img_icon);
							final String title1 = item.optString("txt");
							final String title2 = item.optString("txt1");
							String imgUrl = item.optString("pic");
							final String url = item.optString("url");
							imgUrl = AppUtils.identity(this, imgUrl);
							titleText1.setText(title1);
							titleText2.setText(title2);
							Glide.with(this).load(imgUrl).into(img);
							// The item's url is treated as a tag: a digits-only value opens a
							// special list, and anything else goes to AppUtils.openAd.
							view.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 打开跳转
									openShopTag(url);
								}
							});
							huodongLayout.addView(view);
							if (i != res.length() - 1) {
								TextView item2 = new TextView(this);
								item2.setWidth(hdmWidth);
								huodongLayout.addView(item2);
							}
						}
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Builds one dot per ad, then the pages, then starts the timer. A dot is 5dp square with 2.5dp
	 * side margins, each rounded by adding 0.5: at density 3 that is 15 px and 8 px. With exactly
	 * two ads, both are copied so the pager has four views. instantiateItem moves a view to
	 * whichever page needs it, and two views cannot cover the current page and both neighbours.
	 * The dots are built before the copies, so there are still two.
	 */
	@SuppressLint("NewApi")
	public final void loadAdsBanner() {
		int length = adsItems.size();
		for (int i = 0; i < length; i++) {
			ImageView view = new ImageView(this);
			float density = getResources().getDisplayMetrics().density;
			int dotDp = (int) (5.0F * density + 0.5F);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotDp, dotDp);
			int margin = (int) (density * 2.5 + 0.5);
			layoutParams.setMargins(margin, 0, margin, 0);
			view.setLayoutParams(layoutParams);
			view.setBackgroundResource(R.drawable.point_meishi_transparent);
			dotLayout.addView(view);

			dotViews.add(view);
		}
		// 如果等于2个，再复制一份
		if (dotViews.size() == 2) {
			AdItem2 item = adsItems.get(0);
			AdItem2 item1 = new AdItem2();
			item1.setPic(item.getPic());
			item1.setUrl(item.getUrl());
			item1.setParam(item.getParam());
			item1.setControlAction(item.getControlAction());
			adsItems.add(item1);

			AdItem2 item2 = adsItems.get(1);
			AdItem2 item3 = new AdItem2();
			item3.setPic(item2.getPic());
			item3.setUrl(item2.getUrl());
			item3.setParam(item2.getParam());
			item3.setControlAction(item2.getControlAction());
			adsItems.add(item3);
		}
		if (adsItems.size() > 0) {
			int size = adsItems.size();
			DisplayUtils.dpToPixels(this, 8.0F);
			for (int i = 0; i < size; i++) {
				View contentView = View.inflate(this, R.layout.qiandao_ads_item, null);
				ImageView imgJinli = (ImageView) contentView.findViewById(R.id.img_jinli);
				imgJinli.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				AdItem2 item = adsItems.get(i);
				String pic = item.getPic();
				final String url = item.getUrl();
				final String param = item.getParam();
				final String controlAction = item.getControlAction();

				if (AppUtils.isNotBlank(pic)) {
					Glide.with(this).load(pic).apply(loadingOptions).into(imgJinli);
				}
				imgJinli.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtils.openAd(ShopListHome_New.this, controlAction, param, url);
					}
				});

				bannerViews.add(contentView);
			}
			adsTopLayout.setVisibility(View.VISIBLE);

			bannerPager.setAdapter(bannerAdapter);
			// Dragging removes the pending advance; coming to rest schedules the next one 5000 ms
			// later.
			bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
					switch (state) {
					case ViewPager.SCROLL_STATE_DRAGGING:// 手指拖动滚动
						autoScrollHandler.sendEmptyMessage(AutoScrollHandler.WHAT_PAUSE);
						break;
					case ViewPager.SCROLL_STATE_IDLE: // 静止状态，重新计时
						autoScrollHandler.sendEmptyMessageDelayed(AutoScrollHandler.WHAT_NEXT_BANNER, 5000L);
						break;
					default:
						break;
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int position) {
					// WHAT_TOUCH syncs the handler's position with the shown page and stamps
					// lastTouchTime, so the next automatic advance starts from here.
					autoScrollHandler.sendMessage(Message.obtain(autoScrollHandler, AutoScrollHandler.WHAT_TOUCH, position, 0));
					// 选中页变化时，更新对应的圆点状态
					position = position % dotViews.size();
					// The dot index is the page index modulo the dot count; with two dots, the
					// four views alternate between them.
					if (dotViews.size() == 2) {
						if (position == 0 || 2 == position) {
							dotViews.get(0).setBackgroundResource(R.drawable.point_meishi_white);
							dotViews.get(1).setBackgroundResource(R.drawable.point_meishi_transparent);
						} else {
							dotViews.get(1).setBackgroundResource(R.drawable.point_meishi_white);
							dotViews.get(0).setBackgroundResource(R.drawable.point_meishi_transparent);
						}
					} else {
						for (int i = 0; i < dotViews.size(); i++) {
							if (i == position) {
								dotViews.get(position).setBackgroundResource(R.drawable.point_meishi_white);
								continue;
							}
							dotViews.get(i).setBackgroundResource(R.drawable.point_meishi_transparent);
						}
					}
				}
			});

			// A single ad stays on page 0 with no dots, since getCount is then 1. Otherwise the
			// start is the dot count times 1000: far from 0 so the user can swipe back, and a
			// multiple of the count so it maps to the first ad. Three ads start at 3000, and 3000
			// % 3 = 0; two ads start at 2000 over four views, and 2000 % 4 = 0.
			if (dotViews.size() == 1) {
				bannerPager.setCurrentItem(0);
				dotLayout.setVisibility(View.GONE);
			} else {
				// 圆点指示器
				bannerPager.setCurrentItem(dotViews.size() * 1000);
				dotLayout.setVisibility(View.VISIBLE);
			}
			// The first advance waits 5000 ms; AutoScrollHandler then repeats every SCROLL_DELAY.
			autoScrollHandler.sendEmptyMessageDelayed(AutoScrollHandler.WHAT_NEXT_BANNER, 5000L);
		} else {
			adsTopLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 按滚动比例切换标题栏并更新透明度和状态栏字体颜色
	 */
	public final void updateHeaderAlpha(int maxHeight, int offset) {
		// fraction = offset / maxHeight. Below 0.5 the expanded header shows; from 0.5 up the
		// compact one shows, and their alphas cross-fade. The toolbar gets the fixed ffffff color
		// with that alpha in #AARRGGBB form: offset 216 of 432 gives 0.5, 0.5 * 255 = 127, hex
		// "7f", color "#7fffffff". Dark status bar icons start only above 0.5.
		System.out.println("print info maxHeight = " + maxHeight + ", offset = " + offset);
		double fraction = scrollFraction = offset * 1.0F / maxHeight;
		if (fraction < 0.5) {
			headHideLayout.setVisibility(View.GONE);
			headShowLayout.setVisibility(View.VISIBLE);
		} else {
			headHideLayout.setVisibility(View.VISIBLE);
			headShowLayout.setVisibility(View.GONE);
		}
		headHideLayout.setAlpha(scrollFraction);
		headShowLayout.setAlpha(1.0F - scrollFraction);
		String alphaHex = AppUtils.toHexString((int) (scrollFraction * 255.0F));
		// A one-digit hex such as "a" for 10 is padded to "0a", so the color string keeps eight
		// digits.
		if (AppUtils.isBlank(alphaHex)) {
			alphaHex = "00";
		} else if (alphaHex.length() == 1) {
			alphaHex = "0" + alphaHex;
		}
		String color = "#" + alphaHex + "ffffff";
		toolbar.setBackgroundColor(Color.parseColor(color));
		boolean darkFont = scrollFraction > 0.5;
		ImmersionBar.with(this).statusBarDarkFont(darkFont).init();
	}

	@Override
	public void onClick(View v) {
		// Handles taps for both header copies, the promo popup, the show-all link and the retry
		// text. The map button passes the category's code from FilterOptions2.mainCategoryCodes
		// (index 1 for meishi up to 5 for jianshen) and the current subCategoryId.
		switch (v.getId()) {
		case R.id.btn_left:
			exitPage();
			break;
		case R.id.btn_map:
			if (category.equals(CATEGORY_MEISHI)) {
				Intent intent = new Intent();
				intent.setClass(this, MyGoogleMapShop.class);
				intent.putExtra("pid", FilterOptions2.mainCategoryCodes[1]);
				intent.putExtra("sid", subCategoryId);
				startActivity(intent);
			} else if (category.equals(CATEGORY_YULE)) {
				Intent intent = new Intent();
				intent.setClass(this, MyGoogleMapShop.class);
				intent.putExtra("pid", FilterOptions2.mainCategoryCodes[2]);
				intent.putExtra("sid", subCategoryId);
				startActivity(intent);
			} else if (category.equals(CATEGORY_GOUWU)) {
				Intent intent = new Intent();
				intent.setClass(this, MyGoogleMapShop.class);
				intent.putExtra("pid", FilterOptions2.mainCategoryCodes[3]);
				intent.putExtra("sid", subCategoryId);
				startActivity(intent);
			} else if (category.equals(CATEGORY_LIREN)) {
				Intent intent = new Intent();
				intent.setClass(this, MyGoogleMapShop.class);
				intent.putExtra("pid", FilterOptions2.mainCategoryCodes[4]);
				intent.putExtra("sid", subCategoryId);
				startActivity(intent);
			} else if (category.equals(CATEGORY_JIANSHEN)) {
				Intent intent = new Intent();
				intent.setClass(this, MyGoogleMapShop.class);
				intent.putExtra("pid", FilterOptions2.mainCategoryCodes[5]);
				intent.putExtra("sid", subCategoryId);
				startActivity(intent);
			}
			break;
		case R.id.ll_close_shop_huodong:
			// The close flag written next is read by onResume, which keeps the popup hidden from
			// then on.
			shopHuodongLayout.setVisibility(View.GONE);
			// 记录下,不显示了
			preferences.putString("shop_huodong_close", "1");
			break;
		case R.id.ll_search:// 搜索
			Intent searchIntent = new Intent();
			searchIntent.setClass(this, SearchAct.class);
			searchIntent.putExtra("tab", "\u5e97\u94fa");
			startActivity(searchIntent);
			break;
		case R.id.ll_show_all:
			if (!isLoggedIn()) {
				openLogin();
				return;
			}
			startActivity(new Intent(this, ShopBiguangBang.class));
			break;
		case R.id.shop_huodong:
			if (!isLoggedIn()) {
				openLogin();
				return;
			}
			// With no URL from the stored popup data, ShopHuodongAct opens instead.
			if (AppUtils.isBlank(huodongUrl)) {
				startActivity(new Intent(this, ShopHuodongAct.class));
				break;
			}
			AppUtils.openUrl(this, huodongUrl);
			break;
		case R.id.tv_refresh:
			loadShops();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		// Setup runs only on a fresh start: when a saved state is passed, the method returns right
		// after super.onCreate. Otherwise it reads the extras, creates preferences and image
		// options, and runs the init steps.
		super.onCreate(savedState);
		if (savedState != null) {
			return;
		}
		if (ApiConstants.userToken.equals("")) {
			AppUtils.initServer(this);
		}
		setContentView(R.layout.act_shop_list_home_new);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper aha = new ActivityHelper();
		aha.setActivity(this);
		aha.setFullScreen(false);
		aha.setToolbarId(R.id.toolbar);
		setImmersionBarConfig(aha);

		currentInstance = this;

		Display dis = getWindowManager().getDefaultDisplay();
		screenWidth = dis.getWidth();
		screenHeight = dis.getHeight();
		isRequesting = false;
		isDestroyed = false;

		listLoader = new ShopListLoader2(this);
		Intent intent = getIntent();
		// A blank "type" extra falls back to meishi. The category then picks the preference key
		// that holds the last loaded query.
		category = intent.getStringExtra("type");
		if (AppUtils.isBlank(category)) {
			category = CATEGORY_MEISHI;
		}
		if (category.equals(CATEGORY_MEISHI)) {
			tempParamsKey = "tempParams_shop_" + CATEGORY_MEISHI;
		} else if (category.equals(CATEGORY_YULE)) {
			tempParamsKey = "tempParams_shop_" + CATEGORY_YULE;
		} else if (category.equals(CATEGORY_GOUWU)) {
			tempParamsKey = "tempParams_shop_" + CATEGORY_GOUWU;
		} else if (category.equals(CATEGORY_LIREN)) {
			tempParamsKey = "tempParams_shop_" + "leren";
		} else if (category.equals(CATEGORY_JIANSHEN)) {
			tempParamsKey = "tempParams_shop_" + CATEGORY_JIANSHEN;
		}

		isPushLaunch = intent.getBooleanExtra("isPush", false);

		hasAreaExtra = intent.getBooleanExtra("isHaveArea", false);
		// An area passed by the caller: nearbyFlag is set to "0" just before the test, so the
		// district selection is taken from "aid" and "subAreaLock".
		if (hasAreaExtra) {
			String nearby = intent.getStringExtra("nearby");
			nearbyFlag = "0";
			int subAreaLock = intent.getIntExtra("subAreaLock", 0);
			if (nearbyFlag.equals("0")) {
				// 某个地区
				this.sortSubIndex2 = 0;
				this.areaId = intent.getStringExtra("aid");
				this.subAreaIndex = subAreaLock;
				this.nearbyAreaIndex = 0;
				selectedAreaId = "";
			} else {
				this.sortSubIndex2 = 1;
				this.areaId = "0";
				this.subAreaIndex = -1;
				this.nearbyAreaIndex = subAreaLock;
				selectedAreaId = YellowPageData.distanceValues[subAreaLock];
			}
		}
		application = MyApplication.getInstance();
		application.addActivity(this);
		preferences = new PrefsStore(this);

		// 给AppBarLayout设置的偏移量
		headerOffset = -DisplayUtils.dpToPixels(this, 150.0F);
		loadingOptions = new RequestOptions().placeholder(R.drawable.pic_loading_3).error(R.drawable.pic_loading_3).fallback(R.drawable.pic_loading_3);
		noPicOptions = new RequestOptions().placeholder(R.drawable.pic_loading_nopic).error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
		// The adapter holds bannerViews itself. HomeAdsCallback clears and refills that list in
		// place and then calls notifyDataSetChanged.
		bannerAdapter = new BannerPagerAdapter((ArrayList<View>) bannerViews);
		// 清空保存的条件参数
		preferences.putString(tempParamsKey, "");
		// The stored query key was blanked just above, so the first panel choice is not compared
		// against a key left from an earlier visit. The init calls then run in an order where each
		// uses fields set by the ones before.
		initViews();
		initFilterButtons();
		initFragments();
		restoreFilterTexts();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (topGridView != null) {
			topGridView.onDetachedFromWindow();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always routed to handleBack and reported as not handled; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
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
		if (savedState != null) {
			return;
		}

		// Only the meishi page shows the promo popup. It stays hidden when the close flag is "1",
		// when the stored JSON is blank or unreadable, or when it has no picture.
		if (category.equals(CATEGORY_MEISHI)) {
			String huodong = preferences.getString("shop_huodong");
			if (AppUtils.isNotBlank(huodong)) {
				String isClose = preferences.getString("shop_huodong_close");
				if (isClose.equals("1")) {
					shopHuodongLayout.setVisibility(View.GONE);
				} else {
					try {
						JSONObject jsonObj = new JSONObject(huodong);
						String imgUrl = jsonObj.getString("pic");
						huodongUrl = jsonObj.getString("url");
						if (AppUtils.isNotBlank(imgUrl)) {
							shopHuodongLayout.setVisibility(View.VISIBLE);
							Glide.with(this).load(imgUrl).into(huodongImage);
						}
					} catch (Exception e) {
						shopHuodongLayout.setVisibility(View.GONE);
					}
				}
			} else {
				shopHuodongLayout.setVisibility(View.GONE);
			}
		}
	}

	public final void setDragCallback4(AppBarLayout.Behavior.DragCallback callback) {
		// Reads the AppBarLayout.Behavior from the CoordinatorLayout params; a null callback
		// clears any custom drag rule.
		AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
		behavior.setDragCallback(callback);
	}

	/**
	 * 重置分页状态 清空列表数据后重新加载
	 */
	public void resetAndLoad() {
		// Stored again once a page loads, so after a failed load the choice before it loads again.
		preferences.putString(tempParamsKey, "");
		// Empties the visible list at once, so old shops do not stay on screen while the first
		// page of the new query loads.
		if (shopAdapter != null) {
			shops.clear();
			shopAdapter.notifyDataSetChanged();
			shopAdapter.setLoading(false);
			listView.setAdapter(this.shopAdapter);
		}
		// Page 1 makes loadShops re-enable load-more and reset the no-more state. The cleared
		// listSid lets the next page store a fresh one.
		pageIndex = 1;
		hasMore = true;
		allShops.clear();
		loadedSids = "";
		topStr = "";
		noReviews = "";
		listSid = "";
		progressBar.setVisibility(View.VISIBLE);
		loadMoreText.setText("\u52aa\u529b\u52a0\u8f7d\u4e2d...");// 努力加载中...
		loadShops();
	}

	public void restoreFilterTexts() {
		// Sets the button labels from the saved indexes. Row 0 of a type is the type itself, so
		// areaSubIndex 0 takes the main category name, and any other row takes
		// nameGroups[typeIndex][areaSubIndex]. The two long names are shortened as in
		// onTypeSelected. The area label follows nearbyFlag: district names for "0" and distance
		// labels for "1".
		if (typeIndex == -1 && areaSubIndex == -1) {
			updateTitleText();
		} else {
			String name;
			if (areaSubIndex == 0) {
				name = FilterOptions2.mainCategories[typeIndex];
			} else {
				name = FilterOptions2.nameGroups[typeIndex][areaSubIndex];
			}
			if (name.equals("\u4f11\u95f2\u5a31\u4e50")) {// 休闲娱乐
				name = "\u5a31\u4e50";// 娱乐
			} else if (name.equals("\u8fd0\u52a8\u5065\u8eab")) {// 运动健身
				name = "\u5065\u8eab";// 健身
			}
			typeButton.setText(name);
		}

		if (nearbyFlag.equals("0")) {
			if (subAreaIndex != -1) {
				areaButton.setText(FilterOptions2.districtNamesEn[subAreaIndex]);
				areaName = FilterOptions2.districtNamesEn[subAreaIndex];
			}
		} else if (nearbyFlag.equals("1")) {
			if (nearbyAreaIndex != -1) {
				areaButton.setText(YellowPageData.distanceLabels[nearbyAreaIndex]);
				areaName = YellowPageData.distanceLabels[nearbyAreaIndex];
			}
		}
		if (sortSubIndex != -1) {
			sortButton.setText(FilterOptions2.sortOptions[sortSubIndex]);
		}
	}

	/**
	 * 打开标签：纯数字时进入专题列表，否则按“动作|参数”格式跳转
	 */
	public final void openShopTag(String tag) {
		if (!isLoggedIn()) {
			openLogin();
			return;
		}
		// matches() needs the whole tag to be digits, and the empty string also passes. Numeric
		// tags open ShopSpecialList: meishi passes the tag as is, while yule maps "3" and "4" and
		// gouwu maps "5" and "6" to list tags and presets FilterState on their category. Liren and
		// jianshen do nothing.
		if (Pattern.compile("^[0-9]*").matcher(tag).matches()) {
			if (category.equals(CATEGORY_MEISHI)) {
				FilterState.reset();
				Intent intent = new Intent(this, ShopSpecialList.class);
				intent.putExtra("tag", tag);
				startActivity(intent);
			} else if (category.equals(CATEGORY_YULE)) {
				FilterState.reset();
				FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
				FilterState.levelId = 2;
				FilterState.areaId = 0;
				Intent intent = new Intent(this, ShopSpecialList.class);
				if (tag.equals("3")) {
					intent.putExtra("tag", "yule_daren_tandian");
				} else if (tag.equals("4")) {
					intent.putExtra("tag", "yule_remen_xindian");
				}
				startActivity(intent);
			} else if (category.equals(CATEGORY_GOUWU)) {
				FilterState.reset();
				FilterState.statusCode = FilterOptions2.mainCategoryCodes[3];
				FilterState.levelId = 3;
				FilterState.areaId = 0;
				Intent intent = new Intent(this, ShopSpecialList.class);
				if (tag.equals("5")) {
					intent.putExtra("tag", "shopping_remen_xindian");
				} else if (tag.equals("6")) {
					intent.putExtra("tag", "shopping_renqi_haodian");
				}
				startActivity(intent);
			}
		} else {
			// A non-numeric tag is either "action|param" or a value passed as the URL argument.
			// "act|p" calls openAd with action "act", param "p" and an empty URL. "biguangbang"
			// has no "|", so it goes as the URL with an empty action and param. The -1 limit keeps
			// a trailing empty part, so "act|" yields param "".
			int index = tag.indexOf("|");
			String controlAction = "";
			String param;
			if (index != -1) {
				String[] array = tag.split("\\|", -1);
				controlAction = array[0];
				param = array[1];
				tag = "";
			} else {
				param = "";
			}
			AppUtils.openAd(this, controlAction, param, tag);
		}
	}

	/**
	 * 商铺菜品分类，的点击事件
	 */
	public void openCategoryShops(String sid, String stitle) {
		// Code "0" opens HomeAll_New for meishi, yule and gouwu; for liren nothing happens, and
		// jianshen treats "0" like any other code. Other codes preset FilterState with the
		// category code and its index and the sub-code and its index in the category's code list,
		// then open ShopList. A sub-code missing from that list (index -1) stops before opening.
		if (sid.equals("0") && !category.equals(CATEGORY_JIANSHEN)) {
			if (category.equals(CATEGORY_MEISHI)) {
				startActivity(new Intent(this, HomeAll_New.class).putExtra("position", CATEGORY_MEISHI));
			} else if (category.equals(CATEGORY_YULE)) {
				startActivity(new Intent(this, HomeAll_New.class).putExtra("position", CATEGORY_YULE));
			} else if (category.equals(CATEGORY_GOUWU)) {
				startActivity(new Intent(this, HomeAll_New.class).putExtra("position", CATEGORY_GOUWU));
			}
		} else {
			FilterState.reset();
			if (category.equals(CATEGORY_MEISHI)) {
				FilterState.statusCode = FilterOptions2.mainCategoryCodes[1];
				FilterState.sourceCode = sid;
				FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[1]);
				FilterState.areaId = indexOfString(FilterOptions2.foodCategoryCodes, sid);
			} else if (category.equals(CATEGORY_YULE)) {
				FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
				FilterState.sourceCode = sid;
				FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[2]);
				FilterState.areaId = indexOfString(FilterOptions2.entertainmentCodes, sid);
			} else if (category.equals(CATEGORY_GOUWU)) {
				FilterState.statusCode = FilterOptions2.mainCategoryCodes[3];
				FilterState.sourceCode = sid;
				FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[3]);
				FilterState.areaId = indexOfString(FilterOptions2.shoppingCodes, sid);
			} else if (category.equals(CATEGORY_LIREN)) {
				FilterState.statusCode = FilterOptions2.mainCategoryCodes[4];
				FilterState.sourceCode = sid;
				FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[4]);
				FilterState.areaId = indexOfString(FilterOptions2.beautyCodes, sid);
			} else if (category.equals(CATEGORY_JIANSHEN)) {
				FilterState.statusCode = FilterOptions2.mainCategoryCodes[5];
				FilterState.sourceCode = sid;
				FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[5]);
				FilterState.areaId = indexOfString(FilterOptions2.sportsCodes, sid);
			}
			if (FilterState.areaId == -1) {
				return;
			}
			startActivity(new Intent(this, ShopList.class));
		}
	}

	/**
	 * 请求当前筛选条件下的店铺id列表
	 */
	public void requestShopIds() {
		// Requests the full id list for the current selection through "dianpu/list5.9.3", and
		// ShopListCallback handles the answer. Like loadShops, it requires login and an idle
		// loader, and it publishes the selection to FilterState first. Each filter is sent as an
		// empty string when it is "-1", and list_search is "1" when any filter is set.
		if (!isLoggedIn()) {
			openLogin();
			progressBar.setVisibility(View.GONE);
			loadMoreText.setText(loadErrorText);
			onListIdle();
			return;
		}
		noWifiLayout.setVisibility(View.GONE);
		if (!listLoader.loading) {
			allShops.size();
			progressBar.setVisibility(View.VISIBLE);
			loadMoreText.setText(getResources().getString(R.string.loading_moredata));
			FilterState.statusCode = categoryId;
			FilterState.sourceCode = subCategoryId;
			FilterState.versionCode = orderBy;
			FilterState.regionId = areaId;
			FilterState.regionName = "";
			listLoader.loading = true;
			fetchedShops.clear();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("controlAction", "dianpu/list5.9.3");
			params.put("pid", categoryId);
			params.put("catid", subCategoryId);
			params.put("orderby", orderBy);
			params.put("areaid", areaId);
			params.put("nearby", nearbyFlag);
			String longStr = preferences.getString("lastLocationLongitude");
			String latStr = preferences.getString("lastLocationLatitude");
			params.put("longitude", longStr);
			params.put("latitude", latStr);
			params.put("longitude_top", longStr);
			params.put("latitude_top", latStr);
			if (timeFilter.equals("-1") && typeFilter.equals("-1") && priceFilter.equals("-1") && openFilter.equals("-1") && serviceFilter.equals("-1")) {
				params.put("list_search", "");
			} else {
				params.put("list_search", "1");
			}
			if (timeFilter.equals("-1")) {
				params.put("list_time", "");
			} else {
				params.put("list_time", timeFilter);
			}
			if (typeFilter.equals("-1")) {
				// Type filter "3" is sent as a time filter instead: list_type stays empty, and
				// list_time becomes "3" unless a time filter was chosen.
				params.put("list_type", "");
			} else if (typeFilter.equals("3")) {
				params.put("list_type", "");
				if (timeFilter.equals("-1")) {
					params.put("list_time", "3");
				}
			} else {
				params.put("list_type", typeFilter);
			}
			if (priceFilter.equals("-1")) {
				params.put("list_pirce", "");
			} else {
				params.put("list_pirce", priceFilter);
			}
			if (openFilter.equals("-1")) {
				params.put("list_open", "");
			} else {
				params.put("list_open", openFilter);
			}
			if (serviceFilter.equals("-1")) {
				params.put("list_service", "");
			} else {
				params.put("list_service", serviceFilter);
			}
			listLoader.loading = true;
			HttpHelper.postDefault(this, params, 0, new ShopListCallback());
		}
	}

	/**
	 * 按当前条件加载下一页店铺
	 */
	public final void loadShops() {
		// Loads the next page for the current selection. Without login it opens the login page and
		// shows the failure text. With no more pages it only finishes the footer. Page 1
		// re-enables load-more and clears the no-more state. The request starts only when the
		// loader is idle.
		if (!isLoggedIn()) {
			openLogin();
			progressBar.setVisibility(View.GONE);
			loadMoreText.setText(loadErrorText);
			onListIdle();
			refreshLayout.finishLoadMore();
			return;
		}

		noWifiLayout.setVisibility(View.GONE);
		if (!hasMore) {
			refreshLayout.finishLoadMore();
			return;
		}
		if (pageIndex == 1) {
			refreshLayout.setEnableLoadMore(true);
			refreshLayout.resetNoMoreData();
		}
		if (!listLoader.loading) {
			if (allShops.size() == 0) {
				refreshLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
			}
			progressBar.setVisibility(View.VISIBLE);
			String load_more = getResources().getString(R.string.loading_moredata);
			loadMoreText.setText(load_more);

			// The chained assignments publish the selection to FilterState; the fields on this
			// object keep their values.
			this.categoryId = FilterState.statusCode = categoryId;
			this.subCategoryId = FilterState.sourceCode = subCategoryId;
			this.orderBy = FilterState.versionCode = orderBy;
			this.areaId = FilterState.regionId = areaId;
			FilterState.regionName = "";

			this.listLoader.loading = true;
			// allShops is passed so the loader appends the page to it. The outcome is posted to
			// handler and handled in ShopMessageHandler.
			this.listLoader.setParams(allShops, handler, categoryId,
					subCategoryId,
					areaId, // 地区
					orderBy, // 按排序
					pageIndex + "", nearbyFlag, timeFilter, typeFilter, priceFilter, openFilter, serviceFilter, selectedAreaId);
			listLoader.loadShops();
		}
	}

	public final void loadBiguangShops() {
		requestBiguangKeyword("");
	}

	public final void onListIdle() {
	}

	/**
	 * Banner timer. WHAT_NEXT_BANNER advances one page unless a page was selected within
	 * SCROLL_DELAY, then reschedules itself after SCROLL_DELAY. WHAT_PAUSE drops the pending
	 * advance, and WHAT_RESTART reschedules it. WHAT_TOUCH copies the selected page into position
	 * and stamps lastTouchTime. The handler reads isDestroyed and lastTouchTime of the enclosing
	 * activity directly.
	 */
	public class AutoScrollHandler extends Handler {
		/** 画面切到下一个 */
		public static final int WHAT_NEXT_BANNER = 1;
		/** 暂停画面滚动 */
		public static final int WHAT_PAUSE = 2;
		/** 重启画面滚动 */
		public static final int WHAT_RESTART = 3;
		public static final int WHAT_TOUCH = 4;
		/** 滚动延时 */
		public static final long SCROLL_DELAY = 3000L;

		public int position = 0;
		public WeakReference<ShopListHome_New> activityRef;

		public AutoScrollHandler(WeakReference<ShopListHome_New> ref) {
			activityRef = ref;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShopListHome_New act = activityRef.get();
			// Stops when the activity is gone or destroyed, which also ends the self-rescheduling
			// loop.
			if (act == null || isDestroyed) {
				return;
			}
			switch (msg.what) {
			case WHAT_NEXT_BANNER:
				// 最近有触摸时不切换
				if (System.currentTimeMillis() - lastTouchTime >= SCROLL_DELAY) {
					// position holds the shown page, so ++position is the next one.
					act.bannerPager.setCurrentItem(++position);
				}
				// Removing pending advances first leaves exactly one queued, even if an idle
				// scroll state or loadAdsBanner also posted one.
				if (act.autoScrollHandler.hasMessages(WHAT_NEXT_BANNER)) {
					act.autoScrollHandler.removeMessages(WHAT_NEXT_BANNER);
				}
				act.autoScrollHandler.sendEmptyMessageDelayed(WHAT_NEXT_BANNER, SCROLL_DELAY);
				break;
			case WHAT_PAUSE:
				if (act.autoScrollHandler.hasMessages(WHAT_NEXT_BANNER)) {
					act.autoScrollHandler.removeMessages(WHAT_NEXT_BANNER);
				}
				break;
			case WHAT_RESTART:
				if (act.autoScrollHandler.hasMessages(WHAT_NEXT_BANNER)) {
					act.autoScrollHandler.removeMessages(WHAT_NEXT_BANNER);
				}
				act.autoScrollHandler.sendEmptyMessageDelayed(WHAT_NEXT_BANNER, SCROLL_DELAY);
				break;
			case WHAT_TOUCH:
				position = msg.arg1;
				lastTouchTime = System.currentTimeMillis();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Endless pager over a fixed view list. With two or more views, getCount is Integer.MAX_VALUE
	 * and each position maps to views[position % size]; with zero or one view it reports the real
	 * size. Views are reused, not created: instantiateItem detaches a view from its old parent
	 * before adding it, and destroyItem leaves it in place until then. For example, with three
	 * views, position 3001 maps to view 1.
	 */
	public class BannerPagerAdapter extends PagerAdapter {

		public ArrayList<View> views;

		public BannerPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			if (views.size() <= 1) {
				return views.size();
			}
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int pos = position % views.size();
			// A negative remainder is moved into range by adding the size.
			if (pos < 0) {
				pos = pos + views.size();
			}
			View view = views.get(pos);
			ViewParent vp = view.getParent();

			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Redraws the strip from biguangShops for message codes 0, 1, 2, 4 and 5 alike, so an empty
	 * result hides the section. Other codes are ignored, and nothing runs after destroy.
	 */
	@SuppressLint("HandlerLeak")
	public class BiguangHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isDestroyed) {
				return;
			}
			switch (msg.what) {
			case 0:
				refreshBiguangList(false);
				break;
			case 1:
				refreshBiguangList(false);
				break;
			case 2:
				refreshBiguangList(false);
				break;
			case 4:
				refreshBiguangList(false);
				break;
			case 5:
				refreshBiguangList(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Answer to the ads request. The three failure paths only dismiss the loading dialog, after a
	 * destroy check.
	 */
	public class HomeAdsCallback implements ResultCallback {

		@Override
		public void handleErrorStr(String errorStr) {
			if (isDestroyed) {
				return;
			}
			dismissLoadingDialog();
		}

		@Override
		public void handleOkResult(JSONObject json) {
			if (isDestroyed) {
				return;
			}
			try {
				// Clears all carousel state first, then reads the array for the category. Meishi
				// uses optJSONArray("ads") and also fills the single banner image from
				// "meishi_banner". The other categories use getJSONArray, which throws
				// JSONException when the key is missing, and the catch then leaves the carousel
				// lists empty. Each ad url containing "|" is split into action and parameter.
				bannerViews.clear();
				dotViews = new ArrayList<View>();
				adsItems.clear();
				dotLayout.removeAllViews();
				bannerAdapter.notifyDataSetChanged();
				JSONArray res = null;
				String pid = "";
				if (category.equals(CATEGORY_MEISHI)) {
					res = json.optJSONArray("ads");
					// 美食标签广告
					JSONObject jsonObj = json.optJSONObject("meishi_banner");
					if (jsonObj != null) {
						pid = jsonObj.optString("pic");
						String sidpic = AppUtils.identity(ShopListHome_New.this, pid);
						// pid is reused to hold the banner's url; the image is shown only when
						// both the picture and the url are present.
						pid = jsonObj.optString("url");
						if (AppUtils.isNotBlank(sidpic) && AppUtils.isNotBlank(pid)) {
							adsImage.setVisibility(View.VISIBLE);
							Glide.with(ShopListHome_New.this).load(sidpic).apply(loadingOptions).into(adsImage);
							final String url = pid;
							adsImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String controlAction = "";
									String param = "";
									String url2 = url;
									int index = url2.indexOf("|");
									if (index != -1) {
										String[] array2 = url2.split("\\|", -1);
										controlAction = array2[0];
										param = array2[1];
										url2 = "";
									}
									AppUtils.openAd(ShopListHome_New.this, controlAction, param, url2);
								}
							});
						} else {
							adsImage.setVisibility(View.GONE);
						}
					}
				} else if (category.equals(CATEGORY_YULE)) {
					res = json.getJSONArray("yule");
				} else if (category.equals(CATEGORY_GOUWU)) {
					res = json.getJSONArray("gouwu");
				} else if (category.equals(CATEGORY_LIREN)) {
					res = json.getJSONArray("liren");
				} else if (category.equals(CATEGORY_JIANSHEN)) {
					res = json.getJSONArray("jianshen");
				}
				if (res != null) {
					if (res.length() > 0) {
						int length = res.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonResult = res.getJSONObject(i);
							pid = jsonResult.optString("pic");
							String pic = AppUtils.identity(ShopListHome_New.this, pid);

							String url = jsonResult.optString("url");
							String controlAction = "";
							String param = "";
							int index = url.indexOf("|");
							if (index != -1) {
								String[] array = url.split("\\|", -1);
								controlAction = array[0];
								param = array[1];
								url = "";
							}

							AdItem2 item = new AdItem2();
							item.setPic(pic);
							item.setUrl(url);
							item.setParam(param);
							item.setControlAction(controlAction);
							adsItems.add(item);
						}
					}
				}
				if (AppUtils.isListEmpty(adsItems)) {
					// 如果没数据
					adsTopLayout.setVisibility(View.GONE);
				} else {
					adsTopLayout.setVisibility(View.VISIBLE);
					loadAdsBanner();
				}
			} catch (JSONException e) {
			}
			dismissLoadingDialog();
		}

		@Override
		public void handleTimeOut() {
			if (isDestroyed) {
				return;
			}
			dismissLoadingDialog();
		}

		@Override
		public void handleUnknowResult(String res) {
			if (isDestroyed) {
				return;
			}
			dismissLoadingDialog();
		}
	}

	/**
	 * Handles page outcomes. 0 (timeout) and 2 (failure) show the failure text and a network
	 * toast, and 5 shows the server's error text. 1 and 4 mean a page arrived. Only 1 stores
	 * paramsKey under tempParamsKey, writes the no-more footer text and sets the adapter again.
	 */
	@SuppressLint("HandlerLeak")
	public class ShopMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed) {
				return;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 服务器连接超时
				loadingLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				loadMoreText.setText(loadErrorText);
				onListIdle();
				refreshLayout.finishLoadMore();
				ToastUtil.showNetworkError(ShopListHome_New.this);
				break;
			case 1:
				preferences.putString(tempParamsKey, paramsKey);// 将参数存入，默认条件参数的key
				Bundle bundle1 = msg.getData();
				// An "ifHaveNextPage" value of "no" ends paging; any other value, or none, keeps
				// it going.
				if (bundle1.getString("ifHaveNextPage") != null) {
					if (bundle1.getString("ifHaveNextPage").equals("no")) {
						hasMore = false;
					} else {
						hasMore = true;
					}
				} else {
					// 默认为有下一页
					hasMore = true;
				}
				Bundle bundle4 = msg.getData();
				topStr = bundle4.getString("topstr");
				noReviews = bundle4.getString("noreviews");
				// Only the first non-blank list_sid is kept; resetAndLoad blanks it for a new
				// query.
				if (AppUtils.isBlank(listSid)) {
					listSid = bundle4.getString("list_sid");
				}

				shops.clear();
				shops.addAll(allShops);
				loadingLayout.setVisibility(View.GONE);
				// The rest runs from a 1 ms delayed post on a new main-thread Handler, after the
				// current message has finished; pageIndex is raised there.
				final Handler mHandler = new Handler();
				Runnable mRunnable = new Runnable() {
					@Override
					public void run() {
						if (isDestroyed) {
							return;
						}
						refreshLayout.setVisibility(View.VISIBLE);
						if (!hasMore) {
							progressBar.setVisibility(View.GONE);
							loadMoreText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");// 没有更多数据了
							refreshLayout.finishLoadMoreWithNoMoreData();
							refreshLayout.setEnableLoadMore(false);
							// With no next page, a blank MapPoi flagged visible is appended after
							// the real shops as the end-marker row.
							MapPoi lastItem = new MapPoi();
							lastItem.setVisible(true);
							shops.add(lastItem);
						}

						refreshLayout.finishLoadMore();
						shopAdapter.notifyDataSetChanged();
						listView.setAdapter(shopAdapter);

						if (pageIndex == 1 && firstLoad) {
							firstLoad = false;
						}
						pageIndex++; // 下一页
					}
				};
				mHandler.postDelayed(mRunnable, 1);
				onListIdle();
				break;
			case 4:
				Bundle bundle2 = msg.getData();

				if (bundle2.getString("ifHaveNextPage") != null) {
					if (bundle2.getString("ifHaveNextPage").equals("no")) {
						hasMore = false;
					} else {
						hasMore = true;
					}
				} else {
					hasMore = true;
				}
				Bundle bundle5 = msg.getData();
				topStr = bundle5.getString("topstr");
				noReviews = bundle5.getString("noreviews");
				if (AppUtils.isBlank(listSid)) {
					listSid = bundle5.getString("list_sid");
				}

				shops.clear();
				shops.addAll(allShops);
				loadingLayout.setVisibility(View.GONE);
				final Handler mHandler2 = new Handler();
				Runnable mRunnable2 = new Runnable() {
					@Override
					public void run() {
						if (isDestroyed) {
							return;
						}

						if (!hasMore) {
							refreshLayout.finishLoadMoreWithNoMoreData();
							refreshLayout.setEnableLoadMore(false);
							MapPoi lastItem = new MapPoi();
							lastItem.setVisible(true);
							shops.add(lastItem);
						}
						refreshLayout.setVisibility(View.VISIBLE);
						refreshLayout.finishLoadMore();

						shopAdapter.notifyDataSetChanged();

						if (pageIndex == 1 && firstLoad) {
							firstLoad = false;
						}
						pageIndex++; // 下一页
					}
				};
				mHandler2.postDelayed(mRunnable2, 1);
				onListIdle();
				break;
			case 2:// 数据加载失败
				loadingLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				loadMoreText.setText(loadErrorText);
				onListIdle();
				refreshLayout.finishLoadMore();
				ToastUtil.showNetworkError(ShopListHome_New.this);
				break;
			case 5:
				loadingLayout.setVisibility(View.GONE);
				String errorStr = msg.getData().getString("errorStr");
				ToastUtil.showToast(ShopListHome_New.this, errorStr);

				progressBar.setVisibility(View.GONE);
				loadMoreText.setText(loadErrorText);
				onListIdle();
				refreshLayout.finishLoadMore();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Answer to requestShopIds. Every path clears listLoader.loading. Failures become handler
	 * messages: an error string goes as 5, a timeout as 0, and an unknown answer or a parse error
	 * as 2.
	 */
	public class ShopListCallback implements ResultCallback {

		// 返回一个错误信息
		@Override
		public void handleErrorStr(String errorStr) {
			listLoader.loading = false;
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("errorStr", errorStr);
			msg.setData(bundle);
			msg.what = 5;
			handler.sendMessage(msg);
		}

		@Override
		public void handleOkResult(JSONObject json) {
			try {
				fetchedShops.clear();
				if (!json.isNull("topstr")) {
					topStr = json.getString("topstr");
				}
				JSONArray array = null;
				int length = 0;
				// A missing "res" key throws JSONException and ends in message 2; a blank one
				// counts as an empty result.
				if (AppUtils.isNotBlank(json.getString("res"))) {
					array = new JSONArray(json.getString("res"));
					length = array.length();
					// For sort "1" with more than 10 ids, the list is cut into groups of argNum1 =
					// ceil(length / 10) items. Each group is sorted by ScoredItem's own ordering
					// and appended in turn, so the server order holds between groups. With 25 ids,
					// argNum1 is 3 and argNum2 = ceil(25 / 3) = 9 groups: eight of 3 and one of 1.
					if (orderBy.equals("1") && length > 10) {
						List<ArrayList<ScoredItem>> scoresList = new ArrayList<ArrayList<ScoredItem>>();
						int argNum1 = 0;

						if (length % 10 == 0) {
							argNum1 = length / 10;
						} else {
							argNum1 = length / 10 + 1;
						}

						int argNum2 = 0;
						if (length % argNum1 == 0) {
							argNum2 = length / argNum1;
						} else {
							argNum2 = length / argNum1 + 1;
						}

						for (int j = 0; j < argNum2; j++) {
							ArrayList<ScoredItem> scores = new ArrayList<ScoredItem>();
							int min = j * argNum1;
							int max = (j + 1) * argNum1;
							if (max > length) {
								max = length;
							}
							for (int i = min; i < max; i++) {
								ScoredItem item = new ScoredItem();
								JSONObject shopJson = (JSONObject) array.get(i);
								item.setSid(shopJson.getString("sid"));
								if (!shopJson.isNull("distance")) {
									// A missing distance becomes -1, which the distance filter in
									// displayShops treats as unknown.
									item.setDistance(shopJson.getInt("distance"));
								} else {
									item.setDistance(-1f);
								}
								if (!shopJson.isNull("wilsonscore")) {
									String wilsonscore = shopJson.getString("wilsonscore");
									float scored = 0f;
									if (AppUtils.isNotBlank(wilsonscore)) {
										scored = Float.parseFloat(wilsonscore);
									}
									item.setScore(scored);
								}
								scores.add(item);
							}
							if (AppUtils.isListNotEmpty(scores)) {
								scoresList.add(scores);
							}
						}

						// 对每一组排序,再组合起来
						if (AppUtils.isListNotEmpty(scoresList)) {
							for (int k = 0, size = scoresList.size(); k < size; k++) {
								ArrayList<ScoredItem> scores = scoresList.get(k);
								Collections.sort(scores);
								fetchedShops.addAll(scores);
							}
						}
					} else {
						for (int i = 0; i < length; i++) {
							ScoredItem item = new ScoredItem();
							JSONObject shopJson = (JSONObject) array.get(i);
							item.setSid(shopJson.getString("sid"));
							if (!shopJson.isNull("distance")) {
								item.setDistance(shopJson.getInt("distance"));
							} else {
								item.setDistance(-1f);
							}
							fetchedShops.add(item);
						}
					}
				}
				listLoader.loading = false;
				// No ids: when the answer carried a "topstr", those ids become loadedSids and
				// loadShops runs for page 1. Otherwise the query is stored as shown, and the list
				// ends empty with the no-more text.
				if (length == 0) {
					if (AppUtils.isNotBlank(topStr)) {
						pageIndex = 1;
						loadedSids = topStr;
						topStr = "";
						loadShops();
					} else {
						preferences.putString(tempParamsKey, paramsKey);
						shops.clear();
						allShops.clear();
						shops.addAll(allShops);
						hasMore = false;
						if (!hasMore) {
							progressBar.setVisibility(View.GONE);
							loadMoreText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");// 没有更多数据了
							onListIdle();
						}
						loadingLayout.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.VISIBLE);
						listView.setAdapter(shopAdapter);
					}
				} else {
					// With ids, paging restarts at 1, and nearbyAreaIndex picks the distance range
					// applied in displayShops.
					pageIndex = 1;
					displayShops(nearbyAreaIndex);
				}
			} catch (JSONException e) {
				listLoader.loading = false;
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("json", json.toString());
				msg.setData(bundle);
				msg.what = 2; // 2代表数据加载失败
				handler.sendMessage(msg);
			}
		}

		// 请求超时
		@Override
		public void handleTimeOut() {
			listLoader.loading = false;
			handler.sendEmptyMessage(0);
		}

		// 服务器返回未知异常
		@Override
		public void handleUnknowResult(String res) {
			listLoader.loading = false;
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("json", res);
			msg.setData(bundle);
			msg.what = 2; // 2代表数据加载失败
			handler.sendMessage(msg);
		}
	}

	/**
	 * Parses full shop records into MapPoi items appended to allShops, then posts message 4; fewer
	 * than 8 records marks the last page. Fields are stored as they stand: thumb in city, stars in
	 * area, areaname in imageUrl, tag in summary and isopen in thumbnail. isRequesting is cleared
	 * on every path that gets past the destroy check.
	 */
	public class NearbyShopsCallback implements ResultCallback {

		// 返回一个错误信息
		@Override
		public void handleErrorStr(String errorStr) {
			if (isDestroyed) {
				return;
			}
			isRequesting = false;
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("errorStr", errorStr);
			msg.setData(bundle);
			msg.what = 5;
			handler.sendMessage(msg);
		}

		@Override
		public void handleOkResult(JSONObject json) {
			if (isDestroyed) {
				return;
			}
			try {
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				JSONArray resArray;
				resArray = new JSONArray(json.getString("res"));
				if (resArray.length() < 8) {
					bundle.putString("ifHaveNextPage", "no");
				} else {
					bundle.putString("ifHaveNextPage", "yes");
				}
				// 对是否能继续加载赋值
				msg.setData(bundle);

				String longStr = preferences.getString("lastLocationLongitude");
				String latStr = preferences.getString("lastLocationLatitude");
				float longitude = 0f;
				float latitude = 0f;

				if (AppUtils.isNotBlank(longStr)) {
					longitude = Float.parseFloat(longStr);
				}
				if (AppUtils.isNotBlank(latStr)) {
					latitude = Float.parseFloat(latStr);
				}

				// 当前有没有定位信息
				boolean hasLoction = false;
				if (longitude == 0f && latitude == 0f) {
				} else {
					hasLoction = true;
				}

				for (int i = 0; i < resArray.length(); i++) {
					JSONObject shopJson = (JSONObject) resArray.get(i);
					MapPoi item = new MapPoi();
					item.setKey(shopJson.getString("sid").trim());
					item.setName(shopJson.getString("name").trim());
					item.setCity(shopJson.getString("thumb").trim());
					String stars = shopJson.getString("stars");
					// Blank, "0.00" and "0" stars all become "0".
					if (AppUtils.isBlank(stars) || stars.equals("0.00") || stars.equals("0")) {
						stars = "0";
					}
					item.setArea(stars);
					item.setLogo(shopJson.getString("areaid").trim());
					item.setImageUrl(shopJson.getString("areaname"));
					item.setScore(0);// 默认不关注

					item.setBrief(shopJson.getString("price"));
					String catid = shopJson.getString("catid");
					item.setCode(catid);
					item.setAddressLine(FilterOptions2.getCategoryName(catid));
					String reviews = shopJson.getString("reviews");
					if (AppUtils.isBlank(reviews)) {
						reviews = "0";
					}
					item.setRating(reviews);

					// 营业状态
					if (!shopJson.isNull("isopen")) {
						// Open flag "0" stores nexttime in shortDesc and "1" stores hours in unit;
						// other values store neither.
						String isOpen = shopJson.getString("isopen");
						if (AppUtils.isNotBlank(isOpen)) {
							item.setThumbnail(isOpen);
							if (isOpen.equals("0")) {
								String nexttime = shopJson.getString("nexttime");
								item.setShortDesc(nexttime);
							} else if (isOpen.equals("1")) {
								String hours = shopJson.getString("hours");
								item.setUnit(hours);
							}
						}
					}
					String youzhi = shopJson.getString("youzhi");

					item.setCount(youzhi);
					String newopen = shopJson.getString("newopen");
					item.setRate(newopen);
					String pic_tag = shopJson.getString("tag");
					item.setSummary(pic_tag);
					// The weight is AppUtils.calcDistanceMeters from the stored location, set only
					// when a stored location exists (not both 0) and the shop has non-zero
					// latitude and longitude; otherwise it is -1.
					if (hasLoction) {
						// 计算经纬度
						String latitudeStr = shopJson.getString("latitude").trim();
						String longitudeStr = shopJson.getString("longitude").trim();
						double latitude2 = 0d;
						double longitude2 = 0d;
						if (AppUtils.isNotBlank(latitudeStr)) {
							latitude2 = Double.parseDouble(latitudeStr);
						}
						if (AppUtils.isNotBlank(longitudeStr)) {
							longitude2 = Double.parseDouble(longitudeStr);
						}
						// 判断有没有经纬度
						if (latitude2 != 0d && longitude2 != 0d) {
							item.setWeight(AppUtils.calcDistanceMeters(latitude, longitude, latitude2, longitude2));
						} else {
							item.setWeight(-1f);
						}
					} else {
						item.setWeight(-1f);
					}
					allShops.add(item);
				}
				msg.what = 4;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("json", json.toString());
				msg.setData(bundle);
				msg.what = 2; // 2代表数据加载失败
				handler.sendMessage(msg);
			}
			isRequesting = false;
		}

		// 请求超时
		@Override
		public void handleTimeOut() {
			if (isDestroyed) {
				return;
			}
			isRequesting = false;
			handler.sendEmptyMessage(0);
		}

		// 服务器返回未知异常
		@Override
		public void handleUnknowResult(String res) {
			if (isDestroyed) {
				return;
			}
			isRequesting = false;
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("errorStr", res);
			msg.setData(bundle);
			msg.what = 5;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Takes at most the first 20 ids from "res" into nearbyShops and joins them with commas; when
	 * the answer had any, it requests the strip shops for them. Parse errors and the three failure
	 * callbacks do nothing, so the strip keeps what it already shows.
	 */
	public class TopShopCallback implements ResultCallback {

		@Override
		public void handleOkResult(JSONObject json) {
			try {
				nearbyShops.clear();
				String sidStr = "";
				JSONArray resArray = new JSONArray(json.getString("res"));
				int length = resArray.length();
				// 最多取20个店铺
				for (int i = 0; i < length; i++) {
					if (i >= 20) {
						break;
					}
					ScoredItem item = new ScoredItem();
					JSONObject resJson = (JSONObject) resArray.get(i);
					item.setSid(resJson.getString("sid"));
					if (!resJson.isNull("distance")) {
						item.setDistance(resJson.getInt("distance"));
					} else {
						item.setDistance(-1f);
					}
					if (i == 0) {
						sidStr = sidStr + item.getSid();
					} else {
						sidStr = sidStr + "," + item.getSid();
					}
					nearbyShops.add(item);
				}
				if (length != 0) {
					requestBiguangKeyword(sidStr);
				}
			} catch (JSONException e) {
			}
		}

		@Override
		public void handleErrorStr(String errorStr) {
		}

		@Override
		public void handleTimeOut() {
		}

		@Override
		public void handleUnknowResult(String res) {
		}
	}
}

/*
 * Shows a paged list of shops for one category, chosen by the "type" intent extra, under a header
 * with a rotating ad banner, category shortcuts, activity tiles and, for shopping, a strip of
 * featured shops. onCreate builds the views, adds four hidden filter panels and calls setupList,
 * which requests ads and the first page. Each panel callback rebuilds queryParams and reloads only
 * when it differs from the string saved under tempParamsKey after the last successful load. Loads
 * go through ShopListLoader2, which is handed listHandler; ListMessageHandler turns numbered
 * messages into list updates and advances pageIndex.
 */
package com.selmevia.www;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import app.adapter.ShopListTopGridAdapter;
import app.captcha.BiguangShopLoader;
import app.captcha.ShopListLoader2;
import app.common.FilterState;
import app.config2.FilterOptions2;
import app.config2.ApiConstants;
import app.config2.YellowPageData;
import model.ActivityHelper;
import app.model.AdItem2;
import app.model.MapPoi;
import app.model.ScoredItem;
import app.shop.YpMoreItem;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;

import cn.davidsu.library.HorizontalDragMoreView;

import com.adapter.ShopItemAdapter_new;
import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.quarevex.FragmentShopAreaList_2021;
import com.quarevex.FragmentShopShaixuan_2021;
import com.quarevex.FragmentShopSortList_2021;
import com.quarevex.FragmentShopTypeList_ShopListHome;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.AppBarLayout.Behavior;
import com.google.android.material.appbar.AppBarLayout.Behavior.DragCallback;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.view.InfosPerYpAreaButton_2021;
import com.view.MyGridView;
import com.view.RoundAngleFrameLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import callback.ResultCallback;

import image.ImageOptions;

import cn.davidsu.library.OnMoreClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four filter panels report choices back through the listener interfaces implemented here.
 * Each callback hides its own panel, unlocks app bar dragging and reloads the list only when the
 * resulting queryParams string differs from the one stored after the last successful load.
 */
public class ShopListHome extends BaseFragment implements OnClickListener, FragmentShopTypeList_ShopListHome.ShopListHomeTypeSelectListener, FragmentShopSortList_2021.SortListenerNew, FragmentShopAreaList_2021.ShopArea2021Listener, FragmentShopShaixuan_2021.FilterListener {
    public RelativeLayout leftButton;
    public LinearLayout searchLayout;
    public RelativeLayout mapButton;

    public LinearLayout noWifiLayout;
    public LinearLayout loadingLayout;
    public TextView refreshView;

    public TextView loadMoreText;
    public ProgressBar loadMoreProgress;
    public RelativeLayout footParentLayout;
    public RelativeLayout failTipsLayout;

    public AppBarLayout appBar;
    public SmartRefreshLayout refreshLayout;
    public LinearLayout headViewLayout;
    public NestedScrollView scrollView;

    public ImageView adsImage;

    public RecyclerView listView;

    public View footerView;

    public ShopItemAdapter_new shopAdapter;
    /**
     * List object held by shopAdapter. Each successful page replaces its contents with everything
     * in allShops, and an extra empty MapPoi marked visible is appended once the server reports no
     * further page.
     */
    public ArrayList<MapPoi> shopItems = new ArrayList<MapPoi>();
    public ShopListLoader2 shopLoader;
    /**
     * Accumulates the parsed shops of every page loaded so far. It is passed to the loader through
     * setParams and filled by ShopPageCallback, so it must only be cleared when paging restarts,
     * as reloadShopList and showShopPage do on page 1.
     */
    public List<MapPoi> allShops = new ArrayList<MapPoi>();
    /**
     * One-based page counter seeded from FilterState. It is incremented only inside the delayed
     * runnable after a page is displayed, and set back to 1 by reloadShopList and by
     * ShopListCallback; loadShops re-enables load-more whenever it equals 1.
     */
    public int pageIndex = FilterState.pageIndex;
    /**
     * When false, loadShops returns at once and only closes the footer, so no request is sent
     * until reloadShopList sets it back to true.
     */
    public boolean hasMore = FilterState.hasMore;

    public int typeIndex = -1;
    public int selectedIndex = -1;
    public static final String CATEGORY_MEISHI = "meishi";
    public static final String CATEGORY_YULE = "yule";
    public static final String CATEGORY_GOUWU = "gouwu";
    public static final String CATEGORY_LIREN = "liren";
    public static final String CATEGORY_JIANSHEN = "jianshen";

    public MyGridView topGridView;
    public boolean hasLoaded = false;
    public TextView titleView;

    public MyApplication app44;

    public Handler listHandler;
    public Handler biguangHandler;

    /**
     * Static handle set in onCreate, so it refers to the most recently created instance of this
     * screen.
     */
    public static ShopListHome INSTANCE;

    /**
     * Number of shop ids per request in showShopPage: page 1 takes indexes 0 to 19 of
     * filteredShopInfos, page 2 takes 20 to 39.
     */
    public static final int PAGE_SIZE = 20;
    public boolean isPushEntry = false; // 是否从推送通知进入
    /**
     * Cleared by each ShopPageCallback outcome that arrives before the screen is destroyed.
     */
    public boolean isRequesting = false; // 是否正在加载店铺数据
    public Random random = new Random();
    /**
     * Set in onDestroy; the handlers, the delayed list runnables and the network callbacks check
     * it so replies arriving after destruction do not touch the views.
     */
    public boolean isDestroyed = false;
    public PrefsStore preferences;

    /**
     * A negative pixel offset of 150dp; at a density of 3 this is -450.
     */
    public int scrollOffset = 0;

    public LinearLayout yuleButtonsLayout;

    public LinearLayout huodongContainer;

    public ImageOptions loadingOptions;
    public ImageOptions noPicOptions;

    public boolean isDisabled = false;

    public BannerPagerAdapter bannerAdapter;
    public ViewPager bannerPager;
    public RelativeLayout bannerContainer;
    /**
     * Holds the screen only through a weak reference, and handleMessage drops messages once that
     * reference is cleared or the screen is destroyed.
     */
    public BannerHandler bannerHandler = new BannerHandler(new WeakReference<ShopListHome>(ShopListHome.this));
    public List<View> bannerViews = new ArrayList<View>();
    public List<View> dotViews = new ArrayList<View>();
    public LinearLayout dotContainer;
    public List<AdItem2> adsItems = new ArrayList<AdItem2>();
    /**
     * Time of the latest banner page selection; an automatic scroll is skipped when this is less
     * than BannerHandler.SCROLL_DELAY milliseconds old.
     */
    public long lastTouchTime = 0;

    public RoundAngleFrameLayout topAdsLayout;
    public LinearLayout biguangLayout;
    public ArrayList<ScoredItem> topShops = new ArrayList<ScoredItem>();

    public List<MapPoi> biguangShops = new ArrayList<MapPoi>();
    public LinearLayout shangquanLayout;
    public HorizontalDragMoreView dragMoreView;
    public LinearLayout showAllLayout;

    public RelativeLayout huodongLayout;
    public LinearLayout closeHuodongLayout;
    public ImageView huodongImage;

    public InfosPerYpAreaButton_2021 firstFilterButton;
    public InfosPerYpAreaButton_2021 sortButton;
    public InfosPerYpAreaButton_2021 areaFilterButton;
    public InfosPerYpAreaButton_2021 filterButton;
    public InfosPerYpAreaButton_2021 currentButton;

    /**
     * The filter fields from here down start from the static FilterState, so a new instance opens
     * with the selection last written there by this or another screen.
     */
    public String categoryId = FilterState.statusCode;
    public String typeId = FilterState.sourceCode;
    public String orderBy = FilterState.versionCode;

    public String areaId = FilterState.regionId;

    public String selectedGroupId = FilterState.regionName;
    /**
     * Row indexes used to highlight the current choice when a panel opens; -1 means nothing chosen
     * yet and is turned into 0 by the button click handler.
     */
    public int categoryPosition = FilterState.levelId;
    public int subCategoryPosition = FilterState.areaId;
    public int orderPosition = FilterState.orderId;

    public int areaPosition = FilterState.districtId;
    public int subAreaPosition = FilterState.streetId;
    public String areaName = FilterState.regionLabel;
    /**
     * Footer text after any failed load; the footer's retry tap compares the displayed text with
     * this exact string, so changing one without the other disables retry.
     */
    public String loadErrorText = "数据获取失败，点击刷新";


    /**
     * Index into YellowPageData.distanceRanges and distanceLabels; showShopPage uses it to filter
     * ranked shops by distance, and the area panel highlights it when subAreaPosition is 1.
     */
    public int subAreaIndex = 0;
    /**
     * "0" means the area filter is a district given by areaId, "1" means a distance range given by
     * subAreaName with areaId "0".
     */
    public String nearbyFlag = "0";

    public boolean hasArea = false;
    public String shopIds = "";
    /**
     * Ranked shop ids from the list request, refilled by ShopListCallback; filteredShopInfos holds
     * those within the chosen distance range and pageShopInfos the slice of up to PAGE_SIZE ids
     * for the current page.
     */
    public ArrayList<ScoredItem> allShopInfos = new ArrayList<ScoredItem>();
    public ArrayList<ScoredItem> pageShopInfos = new ArrayList<ScoredItem>();
    public ArrayList<ScoredItem> filteredShopInfos = new ArrayList<ScoredItem>();

    /**
     * Index order matches filterFragments: 0 category, 1 sort, 2 area, 3 extra filters, so
     * checkBoxes[i] always belongs to the panel filterFragments[i].
     */
    public CheckBox[] checkBoxes;
    public CheckBox[] extraCheckBoxes;
    public Fragment[] filterFragments;
    public FragmentShopTypeList_ShopListHome typeListFragment;
    public FragmentShopSortList_2021 sortListFragment;
    public FragmentShopAreaList_2021 areaListFragment;
    public FragmentShopShaixuan_2021 filterFragment;

    /**
     * Text returned with the ranked list; when a ranked query yields no shops and this is not
     * blank, ShopListCallback moves it into shopIds and loads page 1 again.
     */
    public String topStr = "";
    public String noReviewsStr = "";
    public int pageStart = 0;
    public int pageEnd = 0;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public boolean isFirstLoad = true;

    /**
     * Each of the five extra filters uses "-1" for unset; when all five are "-1" the filter button
     * is not highlighted and loadMoreShops sends an empty list_search.
     */
    public String timeFilter = "-1";
    public String typeFilter = "-1";
    public String priceFilter = "-1";
    public String openFilter = "-1";
    public String serviceFilter = "-1";

    public String listSid = "";
    public String huodongUrl = "";
    public String subAreaName = "";

    public String type = CATEGORY_MEISHI;

    /**
     * Concatenation of the category, type, sort, area and nearby values, then "&", the five
     * filters, "&" and subAreaName. With categoryId "1", typeId "0", orderBy "0", areaId "0",
     * nearbyFlag "0", all filters "-1" and an empty subAreaName it is "10000&-1-1-1-1-1&".
     */
    public String queryParams;
    /**
     * Mirrors whether app bar dragging is currently blocked; setDragLocked compares against it to
     * skip redundant callback changes.
     */
    public boolean isDragLocked = false;

    /**
     * Preferences key, one per category, holding the queryParams of the last successful load;
     * onCreate overwrites the stored value with "" so any first selection counts as a change.
     */
    public String tempParamsKey = "tempParams_shop_meishi";

    /**
     * Sets up the screen once: a restored instance returns straight after super.onCreate, and the
     * liren category forwards to another screen and finishes before any view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            return;
        }
        // Server URLs are initialised when no user token is present.
        if (ApiConstants.userToken.equals("")) {
            AppUtils.initServerUrls(this);
        }
        setContentView(R.layout.act_shop_list_home);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        setImmersionBarConfig(activityHelper);
        INSTANCE = this;
        // Raw pixel size of the default display; screenWidth later sizes the banner.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        isRequesting = false;
        isDestroyed = false;
        shopLoader = new ShopListLoader2(this);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // A missing or blank "type" extra falls back to the meishi category, which also selects
        // the meishi preferences key.
        if (AppUtils.isBlank(type)) {
            type = CATEGORY_MEISHI;
        }
        if (type.equals(CATEGORY_MEISHI)) {
            tempParamsKey = "tempParams_shop_meishi";
        } else if (type.equals(CATEGORY_YULE)) {
            tempParamsKey = "tempParams_shop_yule";
        } else if (type.equals(CATEGORY_GOUWU)) {
            tempParamsKey = "tempParams_shop_gouwu";
        } else if (type.equals(CATEGORY_LIREN)) {
            tempParamsKey = "tempParams_shop_leren";
            FilterState.reset();
            FilterState.statusCode = FilterOptions2.mainCategoryCodes[4];
            FilterState.sourceCode = "0";
            FilterState.levelId = 4;
            FilterState.areaId = 0;
            Intent intentLiren = new Intent(ShopListHome.this, ShopListHome_New.class).putExtra("type", CATEGORY_LIREN);
            startActivity(intentLiren);
            finish();
            return;
        } else if (type.equals(CATEGORY_JIANSHEN)) {
            tempParamsKey = "tempParams_shop_jianshen";
        }
        isPushEntry = intent.getBooleanExtra("isPush", false);
        hasArea = intent.getBooleanExtra("isHaveArea", false);

        // An area passed in by the caller preselects the district filter: areaId comes from the
        // "aid" extra and areaPosition from "subAreaLock", so the area panel and button label
        // start on that district.
        if (hasArea) {
            intent.getStringExtra("nearby");
            nearbyFlag = "0";
            int subAreaLock = intent.getIntExtra("subAreaLock", 0);
            if (nearbyFlag.equals("0")) {
                subAreaPosition = 0;
                String aid = intent.getStringExtra("aid");
                areaId = aid;
                areaPosition = subAreaLock;
                subAreaIndex = 0;
                subAreaName = "";
            } else {
                subAreaPosition = 1;
                areaId = "0";
                areaPosition = -1;
                subAreaIndex = subAreaLock;
                subAreaName = YellowPageData.distanceValues[subAreaLock];
            }
        }
        app44 = MyApplication.getInstance();
        app44.addActivity(this);
        preferences = new PrefsStore(this);
        // Converts 150dp to pixels and negates it; at density 2 the result is -300.
        scrollOffset = -DisplayUtils.dpToPx(this, 150f);
        loadingOptions = new ImageOptions().showImageOnLoading(R.drawable.pic_loading_3).showImageForEmptyUri(R.drawable.pic_loading_3).showImageOnFail(R.drawable.pic_loading_3);
        noPicOptions = new ImageOptions().showImageOnLoading(R.drawable.pic_loading_nopic).showImageForEmptyUri(R.drawable.pic_loading_nopic).showImageOnFail(R.drawable.pic_loading_nopic);
        // The adapter keeps the very list object bannerViews, so views added to it later in
        // setupBannerAds appear once the pager is given this adapter.
        bannerAdapter = new BannerPagerAdapter((ArrayList<View>) bannerViews);
        // Clearing the saved parameters guarantees the first filter callback sees a difference and
        // reloads.
        preferences.putString(tempParamsKey, "");
        // Order matters: views must exist before the filter buttons and fragments are wired,
        // labels need the buttons, and setupList starts loading, which touches the footer, refresh
        // layout and list.
        initViews();
        initFilterButtons();
        initFilterFragments();
        updateFilterLabels();
        setupList();
    }

    /**
     * Looks up and configures all header, list and footer views; the branches on type decide which
     * optional sections (entertainment buttons, shopping strip) are shown.
     */
    public void initViews() {
        leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(this);
        mapButton = (RelativeLayout) findViewById(R.id.btn_map);
        mapButton.setOnClickListener(this);

        appBar = (AppBarLayout) findViewById(R.id.appBarLayout);
        // The drag callback is read from the app bar's CoordinatorLayout behaviour, so when the
        // bar is not laid out yet the call is deferred to the first global layout, and the
        // listener removes itself so it runs once.
        if (ViewCompat.isLaidOut(appBar)) {
            setAppBarDragCallback(new DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return true;
                }
            });
        } else {
            appBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    appBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setAppBarDragCallback(new DragCallback() {
                        @Override
                        public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                            return true;
                        }
                    });
                }
            });
        }
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        // Pull-to-refresh is off and only load-more is used; the whole list stays hidden until the
        // first page has been shown by ListMessageHandler or ShopListCallback.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setVisibility(View.GONE);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // Scrolling to the end triggers the next page unless a request is already running,
                // which prevents duplicate page requests.
                if (!shopLoader.loading) {
                    loadShops();
                }

            }
        });
        ClassicsFooter refreshFooter = (ClassicsFooter) refreshLayout.getRefreshFooter();
        // A finish duration of 0 closes the footer immediately after each page.
        refreshFooter.setFinishDuration(0);
        headViewLayout = (LinearLayout) findViewById(R.id.ll_head_view);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("");
        if (type.equals(CATEGORY_MEISHI)) {
            titleView.setText("美食");
        } else if (type.equals(CATEGORY_YULE)) {
            titleView.setText("娱乐");
        } else if (type.equals(CATEGORY_GOUWU)) {
            titleView.setText("购物");
        } else if (type.equals(CATEGORY_LIREN)) {
            titleView.setText("丽人");
        } else if (type.equals(CATEGORY_JIANSHEN)) {
            titleView.setText("健身");
        }
        noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
        refreshView = (TextView) findViewById(R.id.tv_refresh);
        refreshView.setOnClickListener(this);

        // 模拟滾動加載所需佈局view
        footerView = View.inflate(this, R.layout.listview_footer, null);
        // The footer's progress bar and text are what every load path updates to show loading,
        // failure or end of data.
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
        loadMoreText = (TextView) footerView.findViewById(R.id.getmore_textview);
        footParentLayout = (RelativeLayout) footerView.findViewById(R.id.rl_foot_parent);
        failTipsLayout = (RelativeLayout) footerView.findViewById(R.id.rl_fail_tips);
        failTipsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retrying is allowed only when the footer shows loadErrorText, so taps while
                // loading or after the end of data do nothing.
                String getmoreTxt = loadMoreText.getText().toString();
                if (AppUtils.isNotBlank(getmoreTxt)) {
                    if (getmoreTxt.equals(loadErrorText)) {
                        loadShops();
                    }
                }
            }
        });

        // 广告条
        topAdsLayout = (RoundAngleFrameLayout) findViewById(R.id.rf_ads_top);
        bannerPager = (ViewPager) findViewById(R.id.imgScrollView);
        bannerPager.setFocusable(false);
        dotContainer = (LinearLayout) findViewById(R.id.ll_dot);
        bannerContainer = (RelativeLayout) findViewById(R.id.rl_imgScrollView);
        bannerContainer.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams getLayoutParams = (FrameLayout.LayoutParams) bannerContainer.getLayoutParams();
        // Keeps the banner at a 345:100 ratio of the screen width minus 30dp; on a 1080 px screen
        // at density 3 this is (1080 - 90) * 100 / 345 = 286 px.
        getLayoutParams.height = (int) ((screenWidth - DisplayUtils.dpToPx(this, 30f)) * 100 / 345.0F);
        bannerContainer.setLayoutParams(getLayoutParams);

        yuleButtonsLayout = (LinearLayout) findViewById(R.id.ll_yule_btn);
        yuleButtonsLayout.setVisibility(View.GONE);
        topGridView = (MyGridView) findViewById(R.id.gridview_top);
        // The entertainment category gets side margins on the grid and four large buttons, each
        // opening the sub-category whose code and name sit at the same index.
        if (type.equals(CATEGORY_YULE)) {
            LinearLayout.LayoutParams lpLayoutParams = (LayoutParams) topGridView.getLayoutParams();
            lpLayoutParams.setMargins(DisplayUtils.dpToPx(this, 15f), DisplayUtils.dpToPx(this, 5f), DisplayUtils.dpToPx(this, 15f), 0);
            yuleButtonsLayout.setVisibility(View.VISIBLE);
            // The four large entertainment buttons index FilterOptions2.entertainmentSmallIcons,
            // entertainmentShortCodes and entertainmentShortNames in parallel. Each of these arrays
            // needs at least four entries.
            LinearLayout[] btnsLayouts = {(LinearLayout) findViewById(R.id.ll_big_1), (LinearLayout) findViewById(R.id.ll_big_2), (LinearLayout) findViewById(R.id.ll_big_3), (LinearLayout) findViewById(R.id.ll_big_4)};
            for (int i = 0; i < btnsLayouts.length; i++) {
                LinearLayout bigBtnLayout = btnsLayouts[i];
                ImageView imgView = (ImageView) bigBtnLayout.findViewById(R.id.img);
                imgView.setBackgroundResource(FilterOptions2.entertainmentSmallIcons[i]);
                final int position = i;
                bigBtnLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String code = FilterOptions2.entertainmentShortCodes[position];
                        String problemName = FilterOptions2.entertainmentShortNames[position];
                        openSubCategory(code, problemName);
                    }
                });
            }
        }
        topGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The grid adapter receives the category so it can show that category's shortcuts.
        ShopListTopGridAdapter gridAdapter = new ShopListTopGridAdapter(this, type);
        topGridView.setAdapter(gridAdapter);

        // 后台获取广告图
        adsImage = (ImageView) findViewById(R.id.img_ads);
        // Hidden until HomeAdsCallback finds a meishi banner with both a picture and a URL.
        adsImage.setVisibility(View.GONE);
        huodongContainer = (LinearLayout) findViewById(R.id.ll_huodong);
        // Builds the activity tiles from JSON cached in preferences, so no request is needed here.
        setupHuodongList();
        biguangLayout = (LinearLayout) findViewById(R.id.ll_biguang_shangquan);
        showAllLayout = (LinearLayout) findViewById(R.id.ll_show_all);
        showAllLayout.setOnClickListener(this);
        shangquanLayout = (LinearLayout) findViewById(R.id.ll_shangquan);
        dragMoreView = (HorizontalDragMoreView) findViewById(R.id.hdm_shangquan);
        // 拖拽加在更多按钮
        dragMoreView.setLoadMoreView(new YpMoreItem("shop_shangou"))
                .setLoadMoreCallBack(new OnMoreClickListener() {

                    // The strip is scrolled back to its start before opening the featured list, so
                    // it is in its normal position when the user returns.
                    @Override
                    public void onMoreClick() {
                        dragMoreView.scrollBackToOrigin();
                        openListTag("biguangbang");
                    }
                });
        // Only the shopping category shows the featured strip; the handler is created before the
        // loader is started because the loader reports to it, and placeholder cards are shown
        // until it does.
        if (type.equals(CATEGORY_GOUWU)) {
            biguangLayout.setVisibility(View.VISIBLE);
            biguangHandler = new BiguangHandler();
            loadBiguangDefault();
            refreshBiguangLayout(true);
        } else {
            biguangLayout.setVisibility(View.GONE);
        }

        huodongImage = (ImageView) findViewById(R.id.shop_huodong);
        huodongImage.setOnClickListener(this);
        huodongLayout = (RelativeLayout) findViewById(R.id.rl_shop_huodong);
        closeHuodongLayout = (LinearLayout) findViewById(R.id.ll_close_shop_huodong);
        closeHuodongLayout.setOnClickListener(this);

        listView = (RecyclerView) findViewById(R.id.listview);
        // A vertical, non-reversed linear layout for the shop list.
        LinearLayoutManager rvLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(rvLayoutManager);
    }

    /**
     * Wires the four filter buttons; a tap requires login, is ignored while a list request runs,
     * collapses the app bar without animation and then opens or closes that button's panel.
     */
    public void initFilterButtons() {
        firstFilterButton = (InfosPerYpAreaButton_2021) findViewById(R.id.btn1);
        sortButton = (InfosPerYpAreaButton_2021) findViewById(R.id.btn2);
        areaFilterButton = (InfosPerYpAreaButton_2021) findViewById(R.id.btn3);
        filterButton = (InfosPerYpAreaButton_2021) findViewById(R.id.btn_shaixuan);
        setDefaultFirstFilterText();
        sortButton.setText("智能排序");
        areaFilterButton.setText("全部商区");
        filterButton.setText("筛选");
        CheckBox firstCheck = firstFilterButton.getCheckBtn();
        CheckBox sortCheck = sortButton.getCheckBtn();
        CheckBox areaCheck = areaFilterButton.getCheckBtn();
        CheckBox filterCheck = filterButton.getCheckBtn();
        checkBoxes = new CheckBox[]{firstCheck, sortCheck, areaCheck, filterCheck};
        InfosPerYpAreaButton_2021[] buttons = {firstFilterButton, sortButton, areaFilterButton, filterButton};
        for (InfosPerYpAreaButton_2021 button : buttons) {
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isLoggedIn()) {
                        openLogin();
                        return;
                    }
                    if (shopLoader.loading) {
                        return;
                    }
                    appBar.setExpanded(false, false);
                    switch (v.getId()) {
                        case R.id.btn1:
                            // Before showing the category panel's selection, -1 positions become 0
                            // so the list highlights and scrolls to a valid row.
                            toggleFilterFragment(v, firstFilterButton, checkBoxes[0], filterFragments[0]);
                            if (categoryPosition == -1) {
                                categoryPosition = 0;
                            }
                            if (subCategoryPosition == -1) {
                                subCategoryPosition = 0;
                            }
                            typeListFragment.typeAdapter.selected = subCategoryPosition;
                            typeListFragment.typeAdapter.notifyDataSetChanged();
                            typeListFragment.typeList.setSelection(subCategoryPosition);
                            break;
                        case R.id.btn2:
                            toggleFilterFragment(v, sortButton, checkBoxes[1], filterFragments[1]);
                            if (orderPosition == -1) {
                                orderPosition = 0;
                            }
                            sortListFragment.adapter.selected = orderPosition;
                            sortListFragment.adapter.notifyDataSetChanged();
                            sortListFragment.listView.setSelection(orderPosition);
                            break;
                        case R.id.btn3:
                            toggleFilterFragment(v, areaFilterButton, checkBoxes[2], filterFragments[2]);
                            if (areaPosition == -1) {
                                areaPosition = 0;
                            }
                            if (subAreaPosition == -1) {
                                subAreaPosition = 0;
                            }
                            // The area panel highlights the district index in district mode (0)
                            // and the distance index in distance mode (1).
                            if (subAreaPosition == 0) {
                                areaListFragment.adapter.setSelected(areaPosition);
                                areaListFragment.listView.setSelection(areaPosition);
                            } else if (subAreaPosition == 1) {
                                areaListFragment.adapter.setSelected(subAreaIndex);
                                areaListFragment.listView.setSelection(subAreaIndex);
                            }
                            break;
                        case R.id.btn_shaixuan:
                            toggleFilterFragment(v, filterButton, checkBoxes[3], filterFragments[3]);
                            // Restores the five current filter values into the filter panel each
                            // time it is opened.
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
     * 切换筛选Fragment显示状态（用于自定义按钮）
     * @param v 当前按钮 View，作为 InfosPerYpAreaButton_2021 传入
     * @param targetButton 目标按钮
     * @param targetCheck 目标 CheckBox
     * @param targetFragment 目标 Fragment
     */
    public void toggleFilterFragment(View v, InfosPerYpAreaButton_2021 targetButton, CheckBox targetCheck, Fragment targetFragment) {
        // Three cases: with no button tapped before, the panel is shown and checked; tapping the
        // same button again flips the panel's visibility and the check box; tapping another button
        // hides every panel, then shows the new one. For example sort, sort, area shows sort,
        // hides it, then shows area.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        // Read before any change so the same-button case can invert it; isHidden reflects the last
        // committed transaction, not the one being built.
        boolean currentState = targetCheck.isChecked();
        if (null == currentButton) {
            targetCheck.setChecked(true);
            trans.show(targetFragment);
            setDragLocked(true);
        } else {
            if (currentButton == targetButton) {
                if (targetFragment.isHidden()) {
                    trans.show(targetFragment);
                    setDragLocked(true);
                } else {
                    trans.hide(targetFragment);
                    setDragLocked(false);
                }
                targetCheck.setChecked(!currentState);
            } else {
                hideFragmentsAndUncheck(trans);
                trans.show(targetFragment);
                setDragLocked(true);
                targetCheck.setChecked(true);
            }
        }
        // The tapped view is remembered even when its panel was just hidden; later callbacks hide
        // panels without clearing this, and the same-button case then reopens the hidden panel.
        currentButton = (InfosPerYpAreaButton_2021) v;
        trans.commit();
    }

    /**
     * 隐藏所有筛选 Fragment 并取消勾选状态
     * @param trans FragmentTransaction
     */
    public void hideFragmentsAndUncheck(FragmentTransaction trans) {
        // Only queues hide operations on the caller's transaction, which the caller must commit.
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i].setChecked(false);
        }
        for (int i = 0; i < filterFragments.length; i++) {
            trans.hide(filterFragments[i]);
        }
    }

    /**
     * Hides every panel in one transaction; a check box is cleared only for panels that were
     * visible when the loop ran, then app bar dragging is unlocked.
     */
    public void hideAllFilterFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        for (int i = 0; i < filterFragments.length; i++) {
            trans.hide(filterFragments[i]);
            if (!filterFragments[i].isHidden()) {
                trans.hide(filterFragments[i]);
                checkBoxes[i].setChecked(false);
            }
        }
        trans.commit();
        setDragLocked(false);
    }

    /**
     * Blocks dragging the app bar while a panel is open by installing a callback that refuses
     * drags; unlocking removes the callback so the behaviour's default drag rule applies. A call
     * with the current state does nothing.
     */
    public final void setDragLocked(boolean state) {
        if (state == isDragLocked) {
            return;
        }
        if (state) {
            isDragLocked = true;
            // As in initViews, the callback change is postponed until the app bar has been laid
            // out.
            if (ViewCompat.isLaidOut(appBar)) {
                setAppBarDragCallback(new DragCallback() {
                    @Override
                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                        return false;
                    }
                });
            } else {
                appBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        appBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setAppBarDragCallback(new DragCallback() {
                            @Override
                            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                                return false;
                            }
                        });
                    }
                });
            }
        } else {
            isDragLocked = false;
            if (ViewCompat.isLaidOut(appBar)) {
                setAppBarDragCallback(null);
            } else {
                appBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        appBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setAppBarDragCallback(null);
                    }
                });
            }
        }
    }

    /**
     * Requires the app bar's layout params to be CoordinatorLayout params whose behaviour is an
     * AppBarLayout.Behavior; any other setup makes the cast or the call fail.
     */
    public final void setAppBarDragCallback(DragCallback callback) {
        CoordinatorLayout.LayoutParams getParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        Behavior behavior = (Behavior) getParams.getBehavior();
        behavior.setDragCallback(callback);
    }

    /**
     * Reads the "dianpuindex" preference as a JSON array, takes its first object and the array
     * stored under this category's name, and adds one equally weighted tile per entry; any
     * exception leaves the container hidden and empty.
     */
    public final void setupHuodongList() {
        String dianpuIndex = preferences.getString("dianpuindex");
        huodongContainer.setVisibility(View.GONE);
        huodongContainer.removeAllViews();
        try {
            if (AppUtils.isNotBlank(dianpuIndex)) {
                JSONArray dianpuIndexArray = new JSONArray(dianpuIndex);
                if (dianpuIndexArray.length() > 0) {
                    JSONObject huoDongObject = dianpuIndexArray.getJSONObject(0);
                    JSONArray huodongArr = null;
                    // Only meishi, yule and gouwu have a key here; for other categories huodongArr
                    // stays null and the length call throws into the catch below.
                    if (type.equals(CATEGORY_MEISHI)) {
                        huodongArr = huoDongObject.optJSONArray(CATEGORY_MEISHI);
                    } else if (type.equals(CATEGORY_YULE)) {
                        huodongArr = huoDongObject.optJSONArray(CATEGORY_YULE);
                    } else if (type.equals(CATEGORY_GOUWU)) {
                        huodongArr = huoDongObject.optJSONArray(CATEGORY_GOUWU);
                    }
                    // Spacing between tiles is 9dp when there are exactly three tiles and 7dp
                    // otherwise.
                    int space = 0;
                    if (huodongArr.length() == 3) {
                        space = DisplayUtils.dpToPx(this, 9f);
                    } else {
                        space = DisplayUtils.dpToPx(this, 7f);
                    }
                    if (huodongArr.length() > 0) {
                        huodongContainer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < huodongArr.length(); i++) {
                            JSONObject json = huodongArr.getJSONObject(i);
                            View item = View.inflate(this, R.layout.shop_list_home_huodong_item, null);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
                            item.setLayoutParams(params);
                            TextView txt1 = (TextView) item.findViewById(R.id.tv_title_1);
                            TextView txt2 = (TextView) item.findViewById(R.id.tv_title_2);
                            ImageView icon = (ImageView) item.findViewById(R.id.img_icon);
                            final String urlText = json.optString("txt");
                            final String txt1Text = json.optString("txt1");
                            final String picUrl = json.optString("pic");
                            final String url = json.optString("url");
                            // The picture path from the JSON is passed through AppUtils.identity
                            // before Glide loads it.
                            String realPicUrl = AppUtils.identity(this, picUrl);
                            txt1.setText(urlText);
                            txt2.setText(txt1Text);
                            Glide.with(this).load(realPicUrl).into(icon);
                            item.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The tile's "url" is routed like other list tags: a numeric
                                    // value opens a special list, anything else is treated as an
                                    // ad target.
                                    openListTag(url);
                                }
                            });
                            huodongContainer.addView(item);
                            // Spacer views go between tiles only, so three tiles get two spacers.
                            if (i != huodongArr.length() - 1) {
                                TextView space1 = new TextView(this);
                                space1.setWidth(space);
                                huodongContainer.addView(space1);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one dot per ad and one page per ad, then starts automatic rotation; callers must have
     * cleared the old dots, views and ads first, as HomeAdsCallback does.
     */
    @SuppressLint("NewApi")
    public final void setupBannerAds() {
        int adCount = adsItems.size();
        for (int i = 0; i < adCount; i++) {
            ImageView dotImage = new ImageView(this);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float density = metrics.density;
            // Dots are 5dp square and 2.5dp apart on each side, rounded to pixels; at density 2
            // this gives 10 px dots with 5 px margins.
            int dotSize = (int) (5 * density + 0.5f);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            double dotMargin = (2.5 * density + 0.5);
            dotParams.setMargins((int) dotMargin, 0, (int) dotMargin, 0);
            dotImage.setLayoutParams(dotParams);
            dotImage.setBackgroundResource(R.drawable.point_meishi_transparent);
            dotContainer.addView(dotImage);
            dotViews.add(dotImage);
        }
        // With exactly two ads both are copied, giving four pages for two dots; instantiateItem
        // takes a view out of its old parent, so two views alone could not fill the pages on both
        // sides of the current one.
        if (dotViews.size() == 2) {
            AdItem2 ad1 = adsItems.get(0);
            AdItem2 clone1 = new AdItem2();
            clone1.setImageUrl(ad1.getImageUrl());
            clone1.setUrl(ad1.getUrl());
            clone1.setExtra(ad1.getExtra());
            clone1.setAction(ad1.getAction());
            adsItems.add(clone1);
            AdItem2 ad2 = adsItems.get(1);
            AdItem2 clone2 = new AdItem2();
            clone2.setImageUrl(ad2.getImageUrl());
            clone2.setUrl(ad2.getUrl());
            clone2.setExtra(ad2.getExtra());
            clone2.setAction(ad2.getAction());
            adsItems.add(clone2);
        }

        if (adsItems.size() > 0) {
            int size = adsItems.size();
            DisplayUtils.dpToPx(this, 8f);
            for (int i = 0; i < size; i++) {
                View adView = View.inflate(this, R.layout.qiandao_ads_item, null);
                ImageView adImage = (ImageView) adView.findViewById(R.id.img_jinli);
                adImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                AdItem2 ad = adsItems.get(i);
                String imageUrl = ad.getImageUrl();
                String url = ad.getUrl();
                String extra = ad.getExtra();
                // Each click listener captures its own ad's action, extra and URL, so pages opened
                // from the copies behave like the originals.
                final String action = ad.getAction();
                if (AppUtils.isNotBlank(imageUrl)) {
                    Glide.with(this).load(imageUrl).apply(loadingOptions).into(adImage);
                }
                adImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppUtils.openAd(ShopListHome.this, action, extra, url);
                    }
                });
                bannerViews.add(adView);
            }
            topAdsLayout.setVisibility(View.VISIBLE);
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.setOnPageChangeListener(new OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Every selection, by swipe or by auto-scroll, updates the handler's current
                    // page and touch time.
                    bannerHandler.sendMessage(Message.obtain(bannerHandler, BannerHandler.MSG_SELECT, position, 0));
                    // The dot is the page position modulo the dot count; with three dots, starting
                    // at 3000, page 3001 lights dot 1.
                    int posNow = position % dotViews.size();
                    if (dotViews.size() == 2) {
                        if (posNow == 0 || 2 == posNow) {
                            dotViews.get(0).setBackgroundResource(R.drawable.point_meishi_white);
                            dotViews.get(1).setBackgroundResource(R.drawable.point_meishi_transparent);
                        } else {
                            dotViews.get(1).setBackgroundResource(R.drawable.point_meishi_white);
                            dotViews.get(0).setBackgroundResource(R.drawable.point_meishi_transparent);
                        }
                    } else {
                        for (int i = 0; i < dotViews.size(); i++) {
                            if (i == posNow) {
                                dotViews.get(posNow).setBackgroundResource(R.drawable.point_meishi_white);
                            } else {
                                dotViews.get(i).setBackgroundResource(R.drawable.point_meishi_transparent);
                            }
                        }
                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        // State 0 (idle) schedules the next automatic scroll in 5 seconds; state 1
                        // (dragging) cancels pending scrolls; state 2 (settling) changes nothing.
                        case 0:
                            // 开始轮播
                            bannerHandler.sendEmptyMessageDelayed(BannerHandler.MSG_SCROLL, 5000L);
                            break;
                        case 1:
                            // 滑动状态
                            bannerHandler.sendEmptyMessage(BannerHandler.MSG_PAUSE);
                            break;
                    }

                }
            });
            // A single ad stays on item 0 without dots, since the adapter then reports one page;
            // otherwise the pager starts at dot count times 1000, far from 0, so swiping back
            // works and the start maps to the first ad and dot.
            if (dotViews.size() == 1) {
                bannerPager.setCurrentItem(0);
                dotContainer.setVisibility(View.GONE);
            } else {
                bannerPager.setCurrentItem(dotViews.size() * 1000);
                dotContainer.setVisibility(View.VISIBLE);
            }
            // First automatic scroll after 5 seconds; BannerHandler then repeats every
            // SCROLL_DELAY milliseconds.
            bannerHandler.sendEmptyMessageDelayed(BannerHandler.MSG_SCROLL, 5000L);
        } else {
            topAdsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the ad request, creates the list handler and adapter, and loads the first page; the
     * handler must exist before loadShops because the loader is handed it.
     */
    public void setupList() {
        loadAds();

        listHandler = new ListMessageHandler();
        shopItems = new ArrayList<MapPoi>();
        shopAdapter = new ShopItemAdapter_new(this, shopItems, "dianpu_meishi_home_list");
        listView.setAdapter(shopAdapter);

        allShops = new ArrayList<MapPoi>();

        // Both branches build queryParams in the same format; without an area passed in,
        // subAreaName is cleared first so no distance label enters the key.
        if (hasArea) {
            queryParams = categoryId + typeId + orderBy + areaId + nearbyFlag + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + subAreaName;
            loadShops();
        } else {
            subAreaName = "";
            queryParams = categoryId + typeId + orderBy + areaId + nearbyFlag + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + subAreaName;
            loadShops();
        }
    }

    /**
     * Sets the first filter button to the category title that matches type.
     */
    public final void setDefaultFirstFilterText() {
        if (type.equals(CATEGORY_MEISHI)) {
            firstFilterButton.setText("美食");
        } else if (type.equals(CATEGORY_YULE)) {
            firstFilterButton.setText("娱乐");
        } else if (type.equals(CATEGORY_GOUWU)) {
            firstFilterButton.setText("购物");
        } else if (type.equals(CATEGORY_LIREN)) {
            firstFilterButton.setText("丽人");
        } else if (type.equals(CATEGORY_JIANSHEN)) {
            firstFilterButton.setText("健身");
        }
    }

    /**
     * Applies a category pick: FilterState is reset and given the new positions, the panel is
     * hidden with commitAllowingStateLoss so a callback after state saving does not throw, and the
     * list reloads only when queryParams changed.
     */
    @Override
    public void onTypeSelected(String categoryId, String typeId, int categoryPosition, int subCategoryPosition, String categoryName) {
        FilterState.reset();
        this.categoryId = categoryId;
        this.typeId = typeId;
        FilterState.levelId = categoryPosition;
        FilterState.areaId = subCategoryPosition;
        this.categoryPosition = categoryPosition;
        this.subCategoryPosition = subCategoryPosition;
        selectedGroupId = "";
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        fragTransaction.hide(filterFragments[0]);
        setDragLocked(false);
        fragTransaction.commitAllowingStateLoss();
        checkBoxes[0].setChecked(false);

        queryParams = this.categoryId + this.typeId + orderBy + areaId + nearbyFlag + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + subAreaName;
        String old = preferences.getString(tempParamsKey);
        if (!queryParams.equals(old)) {
            FilterState.statusCode = this.categoryId;
            FilterState.sourceCode = this.typeId;
            FilterState.levelId = this.categoryPosition;
            FilterState.areaId = this.subCategoryPosition;
            FilterState.versionCode = orderBy;
            FilterState.regionName = "";
            shopAdapter.isEnable = true;
            // The two long group names are shortened to the same labels used for the screen titles
            // before being shown on the button.
            if (categoryName.equals("休闲娱乐")) {
                categoryName = "娱乐";
            } else if (categoryName.equals("运动健身")) {
                categoryName = "健身";
            }
            firstFilterButton.setText(categoryName);
            reloadShopList();
        }

    }

    /**
     * Applies an area pick; distance mode "1" needs a location, so it is refused when the stored
     * country is "CN" or both stored coordinates are zero, each case showing a message via
     * navigateTo.
     */
    @Override
    public void onShopArea2021Picked(String distanceMode, String districtId, int distanceIndex, int subAreaMode, String displayText) {
        if (distanceMode.equals("1")) {
            String location = preferences.getString("locationCountry");
            if (location.equals("CN")) {
                navigateTo("您所在的国家不支持");
                return;
            }

            String locationLatitude = preferences.getString("lastLocationLatitude");
            String locationLongitude = preferences.getString("lastLocationLongitude");
            float locationLatitude1 = 0;
            float locationLongitude1 = 0;
            if (AppUtils.isNotBlank(locationLongitude)) {
                locationLongitude1 = Float.parseFloat(locationLongitude);
            }
            if (AppUtils.isNotBlank(locationLatitude)) {
                locationLatitude1 = Float.parseFloat(locationLatitude);
            }
            if (locationLongitude1 == 0 && locationLatitude1 == 0) {
                navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
                return;
            }
        }
        // The previous area state is kept so the district branch can roll back when the current
        // sort needs a location that is not available.
        String prevNearbyFlag = nearbyFlag;
        String prevAreaId = areaId;
        String prevSubAreaName = subAreaName;
        int prevSubAreaPosition = subAreaPosition;
        String prevQueryParams = queryParams;
        if (distanceMode.equals("0")) {
            nearbyFlag = "0";
            areaId = districtId;
            subAreaName = "";
        } else if (distanceMode.equals("1")) {
            nearbyFlag = "1";
            areaId = "0";
            subAreaName = YellowPageData.distanceValues[subAreaMode];
        }
        queryParams = categoryId + typeId + orderBy + areaId + nearbyFlag + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + subAreaName;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.hide(filterFragments[2]);
        setDragLocked(false);
        trans.commit();
        checkBoxes[2].setChecked(false);
        String old = preferences.getString(tempParamsKey);
        if (!queryParams.equals(old)) {
            // Records which kind of area was chosen so the area panel highlights the matching list
            // when reopened.
            subAreaPosition = distanceIndex;
            if (distanceMode.equals("0")) {
                // With sort "2" a district pick is only applied when a location is known; the
                // checks below return on the same conditions hasLocation tests, so the state has
                // already been restored whenever they return.
                if (!orderBy.equals("2")) {
                    nearbyFlag = "0";
                    areaId = districtId;
                    areaPosition = subAreaMode;
                    selectedGroupId = "";
                    shopAdapter.isEnable = true;

                    areaFilterButton.setText(displayText);
                    this.areaName = displayText;
                    reloadShopList();
                } else {
                    // GPS未定位成功，给提示，返回
                    if (!hasLocation()) {
                        // Rolls back every area field changed above; the panel and check box have
                        // already been closed.
                        nearbyFlag = prevNearbyFlag;
                        areaId = prevAreaId;
                        subAreaName = prevSubAreaName;
                        subAreaPosition = prevSubAreaPosition;
                        queryParams = prevQueryParams;
                    }
                    String location = preferences.getString("locationCountry");
                    if (location.equals("CN")) {
                        navigateTo("您所在的国家不支持");
                        return;
                    }
                    String locationLatitude = preferences.getString("lastLocationLatitude");
                    String locationLongitude = preferences.getString("lastLocationLongitude");
                    float locationLatitude1 = 0;
                    float locationLongitude1 = 0;
                    if (AppUtils.isNotBlank(locationLongitude)) {
                        locationLongitude1 = Float.parseFloat(locationLongitude);
                    }
                    if (AppUtils.isNotBlank(locationLatitude)) {
                        locationLatitude1 = Float.parseFloat(locationLatitude);
                    }
                    if (locationLongitude1 == 0 && locationLatitude1 == 0) {
                        navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
                        return;
                    }

                    // Unlike the other district branch, areaPosition is left as it was and the
                    // stored area name becomes the all-areas label.
                    subAreaIndex = 0;
                    selectedGroupId = "";
                    shopAdapter.isEnable = true;

                    areaFilterButton.setText(displayText);
                    this.areaName = "所有地区";
                    reloadShopList();
                }
            } else {
                String location = preferences.getString("locationCountry");
                if (location.equals("CN")) {
                    navigateTo("您所在的国家不支持");
                    return;
                }

                String locationLatitude = preferences.getString("lastLocationLatitude");
                String locationLongitude = preferences.getString("lastLocationLongitude");
                float locationLatitude1 = 0;
                float locationLongitude1 = 0;
                if (AppUtils.isNotBlank(locationLongitude)) {
                    locationLongitude1 = Float.parseFloat(locationLongitude);
                }
                if (AppUtils.isNotBlank(locationLatitude)) {
                    locationLatitude1 = Float.parseFloat(locationLatitude);
                }
                if (locationLongitude1 == 0 && locationLatitude1 == 0) {
                    navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
                    return;
                }
                // Distance mode: no district (areaId "0", areaPosition -1), and subAreaIndex
                // selects the distance range that showShopPage filters by.
                nearbyFlag = "1";
                areaId = "0";
                areaPosition = -1;
                subAreaIndex = subAreaMode;
                selectedGroupId = "";
                shopAdapter.isEnable = true;

                areaFilterButton.setText(displayText);
                this.areaName = "所有地区";
                reloadShopList();
            }
        }
    }

    /**
     * Applies a sort pick; position 1 needs a stored location and is refused with a message
     * otherwise. The list reloads only when queryParams changed.
     */
    @Override
    public void onSortSelected(String j, String sortText, int position) {
        if (position == 1) {
            if (!hasLocation()) {
                navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
                return;
            }
        }
        FilterState.reset();
        orderBy = j;
        FilterState.orderId = position;
        orderPosition = position;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.hide(filterFragments[1]);
        setDragLocked(false);
        trans.commit();
        checkBoxes[1].setChecked(false);

        queryParams = categoryId + typeId + orderBy + areaId + nearbyFlag + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + subAreaName;
        String old = preferences.getString(tempParamsKey);
        if (!queryParams.equals(old)) {
            FilterState.statusCode = categoryId;
            FilterState.versionCode = orderBy;
            FilterState.regionName = "";
            shopAdapter.isEnable = true;
            sortButton.setText(sortText);
            reloadShopList();
        }

    }

    /**
     * Applies the five extra filter values, highlights the button when any is not "-1", and
     * reloads when queryParams changed; commitAllowingStateLoss avoids an exception if state was
     * already saved.
     */
    @Override
    public void onFilterChanged(String timeVal, String typeVal, String priceVal, String openVal, String serviceVal) {
        timeFilter = timeVal;
        typeFilter = typeVal;
        priceFilter = priceVal;
        openFilter = openVal;
        serviceFilter = serviceVal;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.hide(filterFragments[3]);
        setDragLocked(false);
        trans.commitAllowingStateLoss();
        if (timeFilter.equals("-1") && typeFilter.equals("-1") && priceFilter.equals("-1") && openFilter.equals("-1") && serviceFilter.equals("-1")) {
            filterButton.setHighlighted(false);
        } else {
            filterButton.setHighlighted(true);
        }
        checkBoxes[3].setChecked(false);
        queryParams = categoryId + typeId + orderBy + areaId + nearbyFlag + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + subAreaName;
        String old = preferences.getString(tempParamsKey);
        if (!queryParams.equals(old)) {
            shopAdapter.isEnable = true;
            reloadShopList();
        }
    }

    /**
     * Adds all four panels to one container, hidden; the array order (category, sort, area,
     * filters) differs from the add order and is the order checkBoxes and the button handler rely
     * on.
     */
    public void initFilterFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        typeListFragment = new FragmentShopTypeList_ShopListHome();
        if (type.equals(CATEGORY_YULE)) {
            typeListFragment.setCategory("yule");
        } else if (type.equals(CATEGORY_GOUWU)) {
            typeListFragment.setCategory("gouwu");
        } else if (type.equals(CATEGORY_LIREN)) {
            typeListFragment.setCategory("liren");
        } else if (type.equals(CATEGORY_JIANSHEN)) {
            typeListFragment.setCategory("jianshen");
        }
        areaListFragment = new FragmentShopAreaList_2021();
        sortListFragment = new FragmentShopSortList_2021();
        filterFragment = new FragmentShopShaixuan_2021();
        trans.add(R.id.fragment_container, typeListFragment);
        trans.add(R.id.fragment_container, areaListFragment);
        trans.add(R.id.fragment_container, sortListFragment);
        trans.add(R.id.fragment_container, filterFragment);
        trans.hide(areaListFragment);
        trans.hide(typeListFragment);
        trans.hide(sortListFragment);
        trans.hide(filterFragment);
        filterFragments = new Fragment[]{typeListFragment, sortListFragment, areaListFragment, filterFragment};
        trans.commit();

    }

    /**
     * Linear search returning the first index whose element equals what, or -1; a null element in
     * the array throws, while a null what simply matches nothing.
     */
    public int indexOfString(final String[] array, final String what) {
        int size = array.length;
        for (int i = 0; i < size; i++) {
            String tmp = array[i];
            if (tmp.equals(what)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the three button labels from the stored positions; the category positions must
     * either both be -1 or both be valid, since a single -1 would be used as an array index.
     */
    public void updateFilterLabels() {
        if (categoryPosition == -1 && subCategoryPosition == -1) {
            setDefaultFirstFilterText();
        } else {
            String subCategoryName;
            // Sub-position 0 shows the main category name; other sub-positions index that
            // category's name group.
            if (subCategoryPosition == 0) {
                subCategoryName = FilterOptions2.mainCategories[categoryPosition];
            } else {
                subCategoryName = FilterOptions2.nameGroups[categoryPosition][subCategoryPosition];
            }
            if (subCategoryName.equals("休闲娱乐")) {
                subCategoryName = "娱乐";
            } else if (subCategoryName.equals("运动健身")) {
                subCategoryName = "健身";
            }
            firstFilterButton.setText(subCategoryName);
        }

        // District mode labels the area button with the district name, distance mode with the
        // distance label, and areaName follows the same text.
        if (nearbyFlag.equals("0")) {
            if (areaPosition != -1) {
                areaFilterButton.setText(FilterOptions2.districtNamesEn[areaPosition]);
                areaName = FilterOptions2.districtNamesEn[areaPosition]; // 显示最后一次选择的区县名称
            }
        } else if (nearbyFlag.equals("1")) {
            if (subAreaIndex != -1) {
                areaFilterButton.setText(YellowPageData.distanceLabels[subAreaIndex]);
                areaName = YellowPageData.distanceLabels[subAreaIndex]; // 显示最后一次选择的区县名称
            }
        }
        if (orderPosition != -1) {
            sortButton.setText(FilterOptions2.sortOptions[orderPosition]);
        }

    }

    /**
     * Handles the header and overlay buttons; the map button passes the main category code at
     * index 1 to 5 by type plus the current typeId.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                // 点击搜索时传递现在所在的tab页
                Intent searchIntent = new Intent();
                searchIntent.setClass(this, SearchAct.class);
                searchIntent.putExtra("tab", "店铺");
                startActivity(searchIntent);
                break;
            case R.id.tv_refresh:
                loadShops();
                break;
            case R.id.btn_map:
                if (type.equals(CATEGORY_MEISHI)) {
                    Intent toMap = new Intent();
                    toMap.setClass(this, MyGoogleMapShop.class);
                    toMap.putExtra("pid", FilterOptions2.mainCategoryCodes[1]);
                    toMap.putExtra("sid", typeId);
                    startActivity(toMap);
                } else if (type.equals(CATEGORY_YULE)) {
                    Intent toMap = new Intent();
                    toMap.setClass(this, MyGoogleMapShop.class);
                    toMap.putExtra("pid", FilterOptions2.mainCategoryCodes[2]);
                    toMap.putExtra("sid", typeId);
                    startActivity(toMap);
                } else if (type.equals(CATEGORY_GOUWU)) {
                    Intent toMap = new Intent();
                    toMap.setClass(this, MyGoogleMapShop.class);
                    toMap.putExtra("pid", FilterOptions2.mainCategoryCodes[3]);
                    toMap.putExtra("sid", typeId);
                    startActivity(toMap);
                } else if (type.equals(CATEGORY_LIREN)) {
                    Intent toMap = new Intent();
                    toMap.setClass(this, MyGoogleMapShop.class);
                    toMap.putExtra("pid", FilterOptions2.mainCategoryCodes[4]);
                    toMap.putExtra("sid", typeId);
                    startActivity(toMap);
                } else if (type.equals(CATEGORY_JIANSHEN)) {
                    Intent toMap = new Intent();
                    toMap.setClass(this, MyGoogleMapShop.class);
                    toMap.putExtra("pid", FilterOptions2.mainCategoryCodes[5]);
                    toMap.putExtra("sid", typeId);
                    startActivity(toMap);
                }
                break;
            case R.id.ll_show_all:
                if (!isLoggedIn()) {
                    openLogin();
                } else {
                    startActivity(new Intent(this, ShopBiguangBang.class));
                }
                break;
            case R.id.ll_close_shop_huodong:
                huodongLayout.setVisibility(View.GONE);
                // Remembering the close in preferences keeps onResume from showing the activity
                // image again.
                preferences.putString("shop_huodong_close", "1");
                break;
            case R.id.shop_huodong:
                if (!isLoggedIn()) {
                    openLogin();
                } else {
                    // Without a stored activity URL the built-in activity screen opens; otherwise
                    // the URL is opened.
                    if (AppUtils.isBlank(huodongUrl)) {
                        startActivity(new Intent(this, ShopHuodongAct.class));
                    } else {
                        AppUtils.openUrl(this, huodongUrl);
                    }
                }
                break;
            case R.id.btn_left:
                backToHome();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the next page with the current filters. Not logged in: login opens and the footer
     * shows the retry text. No more pages: the footer just closes. A running request: nothing
     * happens.
     */
    public final void loadShops() {
        if (!isLoggedIn()) {
            openLogin();
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setText(loadErrorText);
            resetLoadState();
            refreshLayout.finishLoadMore();
            return;
        }
        noWifiLayout.setVisibility(View.GONE);

        if (!hasMore) {
            refreshLayout.finishLoadMore();
            return;
        }

        // Page 1 re-enables load-more and clears the no-more-data state left by a previous end of
        // list.
        if (pageIndex == 1) {
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.resetNoMoreData();
        }
        if (!shopLoader.loading) {
            // With nothing loaded yet, the full-screen loading view replaces the list instead of
            // the footer spinner.
            if (allShops.size() == 0) {
                refreshLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
            loadMoreProgress.setVisibility(View.VISIBLE);
            loadMoreText.setText(getResources().getString(R.string.loading_moredata));
            // Mirrors the current filters into the shared FilterState before each request.
            FilterState.statusCode = categoryId;
            FilterState.sourceCode = typeId;
            FilterState.versionCode = orderBy;
            FilterState.regionId = areaId;
            FilterState.regionName = "";
            // The flag is set before the request starts, so any scroll or tap that arrives before
            // the callback clears it is ignored.
            shopLoader.loading = true;
            shopLoader.setParams(allShops, listHandler, categoryId, typeId, areaId, orderBy, pageIndex + "", nearbyFlag, timeFilter, typeFilter, priceFilter, openFilter, serviceFilter, subAreaName);
            shopLoader.loadShops();
        }
    }

    /**
     * Turns loader results into UI: 0 and 2 show the network error toast, 5 shows the server's
     * error text, and 1 and 4 display the shops collected in allShops.
     */
    @SuppressLint("HandlerLeak")
    public class ListMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                // 網絡出错
                case 0:
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    loadMoreText.setText(loadErrorText);
                    resetLoadState();
                    refreshLayout.finishLoadMore();
                    ToastUtil.showNetworkError(ShopListHome.this);
                    break;
                case 1:
                    // Saving queryParams here is what lets later filter callbacks skip a reload
                    // when the same selection is picked again.
                    preferences.putString(tempParamsKey, queryParams);
                    // "no" ends paging; any other value, or no value, keeps load-more on.
                    if (msg.getData().getString("ifHaveNextPage") != null) {
                        if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                    } else {
                        hasMore = true;
                    }

                    Bundle data = msg.getData();
                    topStr = data.getString("topstr");
                    noReviewsStr = data.getString("noreviews");
                    // listSid is taken from the first response after a reload and kept for later
                    // pages until reloadShopList clears it.
                    if (AppUtils.isBlank(listSid)) {
                        listSid = data.getString("list_sid");
                    }
                    // The displayed list is rebuilt from every shop loaded so far, not just the
                    // new page.
                    shopItems.clear();
                    shopItems.addAll(allShops);
                    loadingLayout.setVisibility(View.GONE);
                    // The list update runs on a later pass of the message loop, so isDestroyed is
                    // checked again inside; pageIndex only advances there, after the page is
                    // shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed) {
                                return;
                            }
                            refreshLayout.setVisibility(View.VISIBLE);
                            if (!hasMore) {
                                loadMoreProgress.setVisibility(View.GONE);
                                loadMoreText.setText("没有更多数据了");
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                refreshLayout.setEnableLoadMore(false);
                                // An empty MapPoi marked visible becomes the last list item once
                                // no further page exists.
                                MapPoi noMore = new MapPoi();
                                noMore.setVisible(true);
                                shopItems.add(noMore);
                            }
                            refreshLayout.finishLoadMore();
                            shopAdapter.notifyDataSetChanged(); // 更新列表
                            listView.setAdapter(shopAdapter);
                            if (pageIndex == 1 && isFirstLoad) {
                                isFirstLoad = false;
                            }
                            pageIndex++; // 读取下一页的数据
                        }
                    }, 1);
                    resetLoadState();
                    break;
                // 數據解析錯誤
                case 2:
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    loadMoreText.setText(loadErrorText);
                    resetLoadState();
                    refreshLayout.finishLoadMore();
                    ToastUtil.showNetworkError(ShopListHome.this);
                    break;
                case 4:
                    if (msg.getData().getString("ifHaveNextPage") != null) {
                        if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                    } else {
                        hasMore = true;
                    }

                    Bundle data1 = msg.getData();
                    topStr = data1.getString("topstr");
                    noReviewsStr = data1.getString("noreviews");
                    if (AppUtils.isBlank(listSid)) {
                        listSid = data1.getString("list_sid");
                    }
                    shopItems.clear();
                    shopItems.addAll(allShops);
                    loadingLayout.setVisibility(View.GONE);
                    // Same update as message 1, except that the footer text is left alone, the
                    // list is not re-attached to the adapter and queryParams is not saved.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed) {
                                return;
                            }
                            if (!hasMore) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                refreshLayout.setEnableLoadMore(false);
                                MapPoi noMore = new MapPoi();
                                noMore.setVisible(true);
                                shopItems.add(noMore);
                            }
                            refreshLayout.setVisibility(View.VISIBLE);
                            refreshLayout.finishLoadMore();
                            shopAdapter.notifyDataSetChanged(); // 更新列表
                            if (pageIndex == 1 && isFirstLoad) {
                                isFirstLoad = false;
                            }
                            pageIndex++;
                        }
                    }, 1);
                    resetLoadState();
                    break;
                case 5:
                    loadingLayout.setVisibility(View.GONE);
                    String errorStr = msg.getData().getString("errorStr");
                    ToastUtil.showToast(ShopListHome.this, errorStr);
                    loadMoreProgress.setVisibility(View.GONE);
                    loadMoreText.setText(loadErrorText);
                    resetLoadState();
                    refreshLayout.finishLoadMore();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens a list tag. A tag of digits only, such as "3" in yule, opens ShopSpecialList with a
     * fixed tag chosen by category; "3" and "4" map for yule, "5" and "6" for gouwu, and other
     * numbers open it without a tag.
     */
    public final void openListTag(String t) {
        if (!isLoggedIn()) {
            openLogin();
            return;
        }
        // The pattern allows zero digits and matches() needs the whole string to fit, so an empty
        // tag also takes the numeric branch.
        Pattern pattern = Pattern.compile("^[0-9]*");
        Matcher matcher = pattern.matcher(t);
        if (matcher.matches()) {
            if (type.equals(CATEGORY_MEISHI)) {
                FilterState.reset();
                Intent intent = new Intent(ShopListHome.this, ShopSpecialList.class);
                intent.putExtra("tag", t);
                startActivity(intent);
            } else if (type.equals(CATEGORY_YULE)) {
                FilterState.reset();
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
                FilterState.levelId = 2;
                FilterState.areaId = 0;
                Intent intent = new Intent(ShopListHome.this, ShopSpecialList.class);
                if (t.equals("3")) {
                    intent.putExtra("tag", "yule_daren_tandian");
                } else if (t.equals("4")) {
                    intent.putExtra("tag", "yule_remen_xindian");
                }
                startActivity(intent);
            } else if (type.equals(CATEGORY_GOUWU)) {
                FilterState.reset();
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[3];
                FilterState.levelId = 3;
                FilterState.areaId = 0;
                Intent intent = new Intent(ShopListHome.this, ShopSpecialList.class);
                if (t.equals("5")) {
                    intent.putExtra("tag", "shopping_remen_xindian");
                } else if (t.equals("6")) {
                    intent.putExtra("tag", "shopping_renqi_haodian");
                }
                startActivity(intent);
            }
        } else {
            String action = "";
            String extra = "";
            String url = t;

            // A value with "|" is split into action and extra with an empty URL: "a|b" becomes
            // action "a", extra "b"; the -1 limit keeps a trailing empty part, so "a|" gives extra
            // "". Other values, like "biguangbang", are passed on as the URL.
            int specialIndex = t.indexOf("|");
            if (specialIndex != -1) {
                String[] split = t.split("\\|", -1);
                action = split[0];
                extra = split[1];
                url = "";
            }
            AppUtils.openAd(this, action, extra, url);
        }
    }

    /**
     * When opened from a push and this is the only activity on the stack, the tab screen is
     * started with CLEAR_TOP before finishing so the user lands somewhere in the app.
     */
    public final void backToHome() {
        if (isPushEntry) {
            if (MyApplication.activityStack.size() <= 1) {
                Intent intent = new Intent(this, TabHostAct.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * The back key is handled by handleBack and super is not called for it; other keys keep the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back first closes any open filter panel and unlocks dragging; only when no panel was visible
     * does it leave the screen.
     */
    public void handleBack() {
        boolean hasVisibleFragment = false;
        if (filterFragments != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            for (int i = 0; i < filterFragments.length; i++) {
                trans.hide(filterFragments[i]);
                if (!filterFragments[i].isHidden()) {
                    trans.hide(filterFragments[i]);
                    checkBoxes[i].setChecked(false);
                    hasVisibleFragment = true;
                }
            }
            trans.commit();
        }
        if (hasVisibleFragment) {
            setDragLocked(false);
        } else {
            backToHome();
        }
    }

    /**
     * Refreshes the floating activity image for meishi from the "shop_huodong" preference each
     * time the screen resumes, unless savedState is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (null != savedState) {
            return;
        }
        if (type.equals(CATEGORY_MEISHI)) {
            String shop_huodong = preferences.getString("shop_huodong");
            if (AppUtils.isNotBlank(shop_huodong)) {
                String shop_huodong_close = preferences.getString("shop_huodong_close");
                // A close recorded by the user keeps the image hidden; otherwise it needs JSON
                // with "pic" and "url", and a missing key throws into the catch, which hides it.
                if (shop_huodong_close.equals("1")) {
                    huodongLayout.setVisibility(View.GONE);
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(shop_huodong);
                        String picUrl = jsonObject.getString("pic");
                        huodongUrl = jsonObject.getString("url");
                        if (AppUtils.isNotBlank(picUrl)) {
                            huodongLayout.setVisibility(View.VISIBLE);
                            Glide.with(this).load(picUrl).into(huodongImage);
                        }
                    } catch (Exception e) {
                        huodongLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                huodongLayout.setVisibility(View.GONE);
            }
        }
    }

    // 判断viewpager在合适时机轮播
    public class BannerHandler extends Handler {

        /**
         * MSG_SCROLL advances one page, MSG_PAUSE cancels pending scrolls, MSG_RESUME restarts
         * them and MSG_SELECT records the page the pager moved to; currentPage is the page
         * auto-scroll continues from.
         */
        public WeakReference<ShopListHome> rf;
        public static final int MSG_SCROLL = 0x0001;
        public static final int MSG_PAUSE = 0x0002;
        public static final int MSG_RESUME = 0x0003;
        public static final int MSG_SELECT = 0x0004;
        public int currentPage = 0;
        public static final long SCROLL_DELAY = 3000;

        public BannerHandler(WeakReference<ShopListHome> rf) {
            super();
            this.rf = rf;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShopListHome tf = rf.get();
            // The weak reference guards against a collected screen; isDestroyed belongs to the
            // enclosing instance and stops messages after onDestroy.
            if (null == tf || isDestroyed) {
                return;
            }

            switch (msg.what) {
                case MSG_SCROLL:
                    // A page selected less than SCROLL_DELAY ago skips this step but still
                    // reschedules: selected at t, a scroll due at t+2000 does nothing, the next
                    // one comes at t+5000.
                    if (System.currentTimeMillis() - lastTouchTime >= SCROLL_DELAY) {
                        tf.bannerPager.setCurrentItem(++currentPage);
                    }
                    // 确保不做多余的轮播消息
                    if (tf.bannerHandler.hasMessages(MSG_SCROLL)) {
                        // Pending scrolls are removed before scheduling a new one so at most one
                        // auto-scroll is ever queued.
                        tf.bannerHandler.removeMessages(MSG_SCROLL);
                    }
                    tf.bannerHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY);
                    break;
                case MSG_PAUSE:
                    if (tf.bannerHandler.hasMessages(MSG_SCROLL)) {
                        tf.bannerHandler.removeMessages(MSG_SCROLL);
                    }
                    break;
                case MSG_RESUME:
                    if (tf.bannerHandler.hasMessages(MSG_SCROLL)) {
                        tf.bannerHandler.removeMessages(MSG_SCROLL);
                    }
                    tf.bannerHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY);
                    break;
                case MSG_SELECT:
                    // Keeps auto-scroll continuing from wherever the user or setCurrentItem left
                    // the pager.
                    currentPage = msg.arg1;
                    lastTouchTime = System.currentTimeMillis();
                    break;
            }
        }
    }

    /**
     * Redraws the featured strip from biguangShops for result codes 0, 1, 2, 4 and 5, whether the
     * load succeeded or failed.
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
                case 1:
                case 2:
                case 4:
                case 5:
                    refreshBiguangLayout(false);
                    break;
                default:
                    break;
            }
        }
    }

    public final void loadBiguangDefault() {
        loadBiguangShops("");
    }

    /**
     * Hands the loader biguangShops and topShops to fill, this screen's biguangHandler for the
     * result, and shopids, which is empty for the default request.
     */
    public final void loadBiguangShops(String shopids) {
        BiguangShopLoader loader = new BiguangShopLoader(this);
        loader.setParams(biguangShops, biguangHandler, "17", "65", "0", "1", "1", "0", shopids, topShops, "", "", 1, "");
        loader.loadBiguangShops();
    }

    /**
     * With isLoading, shows three placeholder cards and the "more" card; otherwise hides the strip
     * when biguangShops is empty, or shows at most eight shops followed by the "more" card.
     */
    public final void refreshBiguangLayout(boolean isLoading) {
        if (isLoading) {
            shangquanLayout.removeAllViews();
            for (int i = 0; i < 3; i++) {
                View loadingView = View.inflate(ShopListHome.this, R.layout.shop_list_home_biguang_loading_item, null);
                shangquanLayout.addView(loadingView);
            }
            View moreItem = View.inflate(ShopListHome.this, R.layout.include_shop_list_home_biguang_item_more, null);
            moreItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openListTag("biguangbang");
                }
            });
            shangquanLayout.addView(moreItem);
        } else {
            if (!AppUtils.isListNotEmpty(biguangShops)) {
                biguangLayout.setVisibility(View.GONE);
            } else {
                biguangLayout.setVisibility(View.VISIBLE);
                shangquanLayout.removeAllViews();
                for (int i = 0; i < biguangShops.size(); i++) {
                    if (i >= 8) {
                        break;
                    }
                    final MapPoi shop = biguangShops.get(i);
                    View item = View.inflate(ShopListHome.this, R.layout.include_shop_biguang_shangquan_item_2021, null);
                    TextView lineView = (TextView) item.findViewById(R.id.tv_line);
                    ImageView shopImage = (ImageView) item.findViewById(R.id.img_shop);
                    String city = shop.getCity();
                    // 加载图片
                    if (AppUtils.isNotBlank(city)) {
                        // The city value is used as an image path: only the text before the first
                        // "|" is appended to the image base URL, e.g. "a.jpg|b.jpg" loads base +
                        // "a.jpg".
                        String[] split = city.split("\\|");
                        if (null != split && split.length > 0) {
                            city = split[0];
                        }
                        String urlImage = ApiConstants.imageBaseUrl + city;
                        Glide.with(ShopListHome.this).load(urlImage).apply(noPicOptions).into(shopImage);
                    } else {
                        shopImage.setImageResource(R.drawable.pic_loading_nopic);
                    }
                    TextView shopName = (TextView) item.findViewById(R.id.tv_shop_name);
                    shopName.setText(Html.fromHtml(shop.getName()));
                    TextView shopTag = (TextView) item.findViewById(R.id.tv_tag);
                    String summary = shop.getSummary();
                    // The tag line shows the summary if present, else the first comma-separated
                    // part of the link, and stays invisible but keeps its space when both are
                    // blank.
                    shopTag.setVisibility(View.INVISIBLE);
                    if (AppUtils.isNotBlank(summary)) {
                        shopTag.setText(summary);
                        shopTag.setVisibility(View.VISIBLE);
                    } else {
                        String link = shop.getLink();
                        if (AppUtils.isNotBlank(link)) {
                            String[] split = link.split(",");
                            if (null != split && split.length > 0) {
                                shopTag.setText(split[0]);
                                shopTag.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    ImageView star1 = (ImageView) item.findViewById(R.id.img_star1);
                    ImageView star2 = (ImageView) item.findViewById(R.id.img_star2);
                    ImageView star3 = (ImageView) item.findViewById(R.id.img_star3);
                    ImageView star4 = (ImageView) item.findViewById(R.id.img_star4);
                    ImageView star5 = (ImageView) item.findViewById(R.id.img_star5);
                    // MapPoi fields carry shop data under other names: area holds the star rating
                    // text, imageUrl the area name, key the shop id and code the category id,
                    // matching how ShopPageCallback fills them.
                    String rating = shop.getArea();
                    AppUtils.setStarRatingString(new ImageView[]{star1, star2, star3, star4, star5}, rating);
                    TextView luntanCount = (TextView) item.findViewById(R.id.tv_area);
                    luntanCount.setText(shop.getImageUrl());
                    LinearLayout contentLayout = (LinearLayout) item.findViewById(R.id.ll_content);
                    contentLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ShopListHome.this, ShopDetailAct.class);
                            intent.putExtra("sid", shop.getKey());
                            intent.putExtra("catid", shop.getCode());
                            startActivity(intent);
                        }
                    });
                    shangquanLayout.addView(item);
                }
                View moreItem = View.inflate(ShopListHome.this, R.layout.include_shop_list_home_biguang_item_more, null);
                moreItem.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openListTag("biguangbang");
                    }
                });
                shangquanLayout.addView(moreItem);
            }
        }
    }

    /**
     * Receives the ranked list of shop ids; every failure path clears the loader flag and forwards
     * code 0, 2 or 5 to listHandler.
     */
    public class ShopListCallback implements ResultCallback {
        @Override
        public void handleTimeOut() {
            shopLoader.loading = false;
            listHandler.sendEmptyMessage(0);
        }

        @Override
        public void handleUnknowResult(String unknowResult) {
            shopLoader.loading = false;
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("json", unknowResult);
            msg.setData(bundle);
            msg.what = 2;
            listHandler.sendMessage(msg);
        }

        @Override
        public void handleErrorStr(String errorStr) {
            shopLoader.loading = false;
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", errorStr);
            msg.setData(bundle);
            msg.what = 5;
            listHandler.sendMessage(msg);
        }

        /**
         * Builds allShopInfos from the "res" array, then either falls back to topStr, shows an
         * empty list, or starts paging through showShopPage; a JSON error sends code 2.
         */
        @Override
        public void handleOkResult(JSONObject result) {
            try {

                allShopInfos.clear();

                if (!result.isNull("topstr")) {
                    topStr = result.getString("topstr");
                }
                int totalCount = 0;
                String resStr = result.getString("res");
                if (AppUtils.isNotBlank(resStr)) {
                    JSONArray array = new JSONArray(resStr);
                    totalCount = array.length();
                    // Sort "1" with more than 10 results splits the list into consecutive chunks
                    // and sorts each chunk by ScoredItem's natural order while keeping the chunk
                    // order. With 25 results chunks are ceil(25/10) = 3 long, giving ceil(25/3) =
                    // 9 chunks, the last holding one item.
                    if (orderBy.equals("1") && totalCount > 10) {
                        List<List<ScoredItem>> counts = new ArrayList<List<ScoredItem>>();
                        int pageSize;
                        if (totalCount % 10 == 0) {
                            pageSize = totalCount / 10;
                        } else {
                            pageSize = totalCount / 10 + 1;
                        }
                        // 总页数
                        int pageTotal;
                        // Number of chunks, rounded up so the remainder gets its own chunk; the
                        // loop below clamps the last chunk's end to totalCount.
                        if (totalCount % pageSize == 0) {
                            pageTotal = totalCount / pageSize;
                        } else {
                            pageTotal = totalCount / pageSize + 1;
                        }
                        // 页数从0开始
                        for (int i = 0; i < pageTotal; i++) {
                            ArrayList<ScoredItem> subCounts = new ArrayList<ScoredItem>();
                            int from = i * pageSize;
                            int to = (i + 1) * pageSize;

                            if (to > totalCount) {
                                to = totalCount;
                            }
                            for (int j = from; j < to; j++) {
                                ScoredItem s = new ScoredItem();
                                JSONObject subJson = (JSONObject) array.get(j);
                                s.setName(subJson.getString("sid"));
                                // Missing distance is stored as -1, which showShopPage treats as
                                // unknown; a blank score becomes 0.
                                if (!subJson.isNull("distance")) {
                                    s.setWeight(subJson.getInt("distance"));
                                } else {
                                    s.setWeight(-1);
                                }
                                if (!subJson.isNull("wilsonscore")) {
                                    String wilsonscore = subJson.getString("wilsonscore");
                                    if (AppUtils.isBlank(wilsonscore)) {
                                        s.setScore(0f);
                                    } else {
                                        s.setScore(Float.parseFloat(wilsonscore));
                                    }
                                }
                                subCounts.add(s);
                            }
                            if (AppUtils.isListNotEmpty(subCounts)) {
                                counts.add(subCounts);
                            }
                        }
                        if (AppUtils.isListNotEmpty(counts)) {
                            int countSize = counts.size();
                            for (int i = 0; i < countSize; i++) {
                                List<ScoredItem> tmp = counts.get(i);
                                // 进行排序
                                Collections.sort(tmp);
                                allShopInfos.addAll(tmp);
                            }
                        }
                    } else {
                        // Other sorts keep the server order and set no score.
                        for (int i = 0; i < totalCount; i++) {
                            ScoredItem s = new ScoredItem();
                            JSONObject subJson = (JSONObject) array.get(i);
                            s.setName(subJson.getString("sid"));
                            if (!subJson.isNull("distance")) {
                                s.setWeight(subJson.getInt("distance"));
                            } else {
                                s.setWeight(-1);
                            }
                            allShopInfos.add(s);
                        }
                    }
                }
                shopLoader.loading = false;
                // No results: if topStr is present, paging restarts on it; otherwise the empty
                // state is saved under tempParamsKey and the list is shown empty with the
                // end-of-data footer.
                if (totalCount == 0) {
                    if (AppUtils.isNotBlank(topStr)) {
                        pageIndex = 1;
                        shopIds = topStr;
                        topStr = "";
                        loadShops();
                        return;
                    } else {
                        preferences.putString(tempParamsKey, queryParams);
                        shopItems.clear();
                        allShops.clear();
                        shopItems.addAll(allShops);
                        hasMore = false;
                        if (!hasMore) {
                            loadMoreProgress.setVisibility(View.GONE);
                            loadMoreText.setText("没有更多数据了");
                            resetLoadState();
                        }
                        loadingLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        listView.setAdapter(shopAdapter);
                    }

                } else {
                    // Paging restarts at page 1 of the newly ranked list, filtered by the current
                    // distance range.
                    pageIndex = 1;
                    showShopPage(subAreaIndex);
                }

            } catch (JSONException e) {
                shopLoader.loading = false;
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("json", result.toString());
                msg.setData(bundle);
                msg.what = 2;
                listHandler.sendMessage(msg);
            }
        }
    }

    /**
     * On page 1 filters allShopInfos by the distance range at position, then takes the PAGE_SIZE
     * ids for pageIndex, joins them with commas into shopIds and requests them.
     */
    public void showShopPage(int position) {
        if (pageIndex == 1) {
            shopItems.clear();
            shopAdapter.notifyDataSetChanged(); // 更新列表
            shopAdapter.setLoading(false);
            listView.setAdapter(shopAdapter);
            allShops.clear();
            filteredShopInfos.clear();
            // Each range is {from, to}: both -1 keeps everything; to -1 keeps distances above from
            // and unknown ones (-1); otherwise it keeps from < distance <= to, so {1000, 3000}
            // keeps 2500 but drops 1000 and -1.
            int[] range = YellowPageData.distanceRanges[position];
            int from = range[0];
            int to = range[1];
            if (from == -1 && to == -1) {
                filteredShopInfos.addAll(allShopInfos);
            } else {
                int totalCount = allShopInfos.size();
                if (to == -1) {
                    for (int i = 0; i < totalCount; i++) {
                        ScoredItem s = allShopInfos.get(i);
                        float distance = s.getWeight();
                        if (distance > from || distance == -1) {
                            filteredShopInfos.add(s);
                        }
                    }
                } else {
                    for (int i = 0; i < totalCount; i++) {
                        ScoredItem s = allShopInfos.get(i);
                        float distance = s.getWeight();
                        if (distance > from && distance <= to) {
                            filteredShopInfos.add(s);
                        }
                    }
                }
            }
        }
        // No shop in range: the empty result is saved as the last loaded parameters and the list
        // shows the end-of-data footer.
        if (filteredShopInfos.size() == 0) {
            preferences.putString(tempParamsKey, queryParams);
            shopItems.clear();
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setText("没有更多数据了");
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            listView.setAdapter(shopAdapter);
            resetLoadState();
        } else {
            // The slice for pageIndex 2 is indexes 20 to 39; with 25 filtered shops it stops at
            // index 24, giving five ids.
            pageStart = (pageIndex - 1) * PAGE_SIZE;
            pageEnd = pageIndex * PAGE_SIZE;
            int totalCount = filteredShopInfos.size();
            shopIds = "";
            pageShopInfos.clear();
            for (int i = pageStart; i < pageEnd; i++) {
                if (i >= totalCount) {
                    break;
                }
                ScoredItem s = filteredShopInfos.get(i);
                if (i == pageStart) {
                    shopIds += s.getName();
                } else {
                    shopIds += "," + s.getName();
                }
                pageShopInfos.add(s);
            }
            // A page past the end yields no ids and ends paging instead of sending a request.
            if (AppUtils.isBlank(shopIds)) {
                loadMoreProgress.setVisibility(View.GONE);
                loadMoreText.setText("没有更多数据了");
                loadingLayout.setVisibility(View.GONE);
                hasMore = false;
            } else {
                loadShops();
            }
        }
    }

    /**
     * Turns a ranked id list into a featured-strip request: up to the first 20 ids are joined with
     * commas and passed to loadBiguangShops; an empty list, a JSON error or any failure outcome
     * does nothing.
     */
    public class NearbyCallback implements ResultCallback {
        @Override
        public void handleErrorStr(String errorStr) {
        }

        @Override
        public void handleOkResult(JSONObject result) {
            try {
                topShops.clear();
                String shopids = "";
                JSONArray array = new JSONArray(result.getString("res"));
                int totalCount = array.length();
                for (int i = 0; i < totalCount; i++) {
                    if (i >= 20) {
                        break;
                    }
                    ScoredItem s = new ScoredItem();
                    JSONObject subJson = (JSONObject) array.get(i);
                    s.setName(subJson.getString("sid"));
                    if (!subJson.isNull("distance")) {
                        s.setWeight(subJson.getInt("distance"));
                    } else {
                        s.setWeight(-1);
                    }
                    if (i == 0) {
                        shopids += s.getName();
                    } else {
                        shopids += "," + s.getName();
                    }
                    topShops.add(s);
                }
                if (totalCount != 0) {
                    loadBiguangShops(shopids);
                }
            } catch (JSONException e) {
            }
        }

        @Override
        public void handleUnknowResult(String unkonwResult) {
        }

        @Override
        public void handleTimeOut() {
        }
    }

    /**
     * Sums the measured heights of adapter items from index 2 up to but not including the last
     * one, each measured without size limits; a null adapter or fewer than four items gives 0.
     * With six items, items 2, 3 and 4 are counted.
     */
    public static int measureListViewHeight(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        if (null == mAdapter) {
            return 0;
        }
        // 跳过前两项和最后一项
        int startId = 2;
        int endId = mAdapter.getCount() - 1;
        int totalHeight = 0;
        for (int i = startId; i < endId; i++) {
            View listItem = mAdapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(ShopListHome.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * From here on, handlers and network callbacks see isDestroyed and drop their results.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * Pages over a shared list of views; with more than one view the count is effectively
     * unlimited so the pager can be swiped endlessly in both directions.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        public ArrayList<View> views;

        public BannerPagerAdapter(ArrayList<View> views) {
            super();
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size() > 1 ? Integer.MAX_VALUE : views.size();
        }

        /**
         * Maps any position onto a view by modulo, with a guard for negative remainders; as one
         * view serves many positions, it is detached from its previous parent before being added.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            position %= views.size();
            if (position < 0) {
                position = views.size() + position;
            }
            View view = views.get(position);
            ViewParent p = view.getParent();
            if (p != null) {
                ViewGroup parent = (ViewGroup) p;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * Views are left in the container here; instantiateItem moves them when their position
         * comes up again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Requests ad data only for logged-in users; HomeAdsCallback fills the banner and, for meishi,
     * the single ad image.
     */
    public void loadAds() {
        if (!isLoggedIn()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("controlAction", "dianpu/getAds");
        HttpHelper.postDefault(this, params, 15000, new HomeAdsCallback());
    }

    /**
     * Rebuilds ad state from the response; each outcome ends with dismissLoadingDialog unless the
     * screen is already destroyed.
     */
    public class HomeAdsCallback implements ResultCallback {
        @Override
        public void handleOkResult(JSONObject result) {
            if (isDestroyed) {
                return;
            }
            try {

                // Old pages, dots and ads are cleared first so setupBannerAds starts from empty
                // lists; dotViews is replaced, and the page listener reads the field, so it sees
                // the new list.
                bannerViews.clear();
                dotViews = new ArrayList<View>();
                adsItems.clear();
                dotContainer.removeAllViews();
                bannerAdapter.notifyDataSetChanged();
                JSONArray adsArr = null;
                // Meishi reads "ads" and the optional "meishi_banner" without failing if they are
                // missing; the other categories use getJSONArray, so a missing key throws into the
                // catch and leaves the banner as just cleared.
                if (type.equals(CATEGORY_MEISHI)) {
                    JSONObject meishiObj = null;
                    adsArr = result.optJSONArray("ads");
                    meishiObj = result.optJSONObject("meishi_banner");
                    if (null != meishiObj) {
                        String picUrl = meishiObj.optString("pic");
                        final String realPicUrl = AppUtils.identity(ShopListHome.this, picUrl);
                        final String url = meishiObj.optString("url");
                        if (AppUtils.isNotBlank(realPicUrl) && AppUtils.isNotBlank(url)) {
                            adsImage.setVisibility(View.VISIBLE);
                            Glide.with(ShopListHome.this).load(realPicUrl).apply(loadingOptions).into(adsImage);
                            adsImage.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String url1 = url;
                                    String action = "";
                                    String extra = "";
                                    String openUrl = "";
                                    // A URL containing "|" becomes action and extra with no URL,
                                    // as in openListTag; "a|b" opens with action "a" and extra
                                    // "b".
                                    int index = url1.indexOf("|");
                                    if (index != -1) {
                                        String[] split = url1.split("\\|", -1);
                                        action = split[0];
                                        extra = split[1];
                                    } else {
                                        openUrl = url1;
                                    }
                                    AppUtils.openAd(ShopListHome.this, action, extra, openUrl);
                                }

                            });
                        } else {
                            adsImage.setVisibility(View.GONE);
                        }
                    }
                } else if (type.equals(CATEGORY_YULE)) {
                    adsArr = result.getJSONArray("yule");
                } else if (type.equals(CATEGORY_GOUWU)) {
                    adsArr = result.getJSONArray("gouwu");
                } else if (type.equals(CATEGORY_LIREN)) {
                    adsArr = result.getJSONArray("liren");
                } else if (type.equals(CATEGORY_JIANSHEN)) {
                    adsArr = result.getJSONArray("jianshen");
                }
                if (null != adsArr && adsArr.length() > 0) {
                    int size = adsArr.length();
                    String action = "";
                    String extra = "";
                    for (int i = 0; i < size; i++) {
                        JSONObject ads = adsArr.getJSONObject(i);
                        String img = ads.optString("pic");
                        String imageUrl = AppUtils.identity(ShopListHome.this, img);
                        String url = ads.optString("url");
                        // Same split rule per ad; action and extra are reset for plain URLs so
                        // values from the previous ad do not carry over.
                        int index = url.indexOf("|");
                        if (index != -1) {
                            String[] split = url.split("\\|", -1);
                            action = split[0];
                            extra = split[1];
                            url = "";
                        } else {
                            action = "";
                            extra = "";
                        }
                        AdItem2 adItem = new AdItem2();
                        adItem.setImageUrl(imageUrl);
                        adItem.setUrl(url);
                        adItem.setExtra(extra);
                        adItem.setAction(action);
                        adsItems.add(adItem);
                    }

                }
                // The banner area is shown only when at least one ad was parsed.
                if (AppUtils.isListEmpty(adsItems)) {
                    topAdsLayout.setVisibility(View.GONE);
                } else {
                    topAdsLayout.setVisibility(View.VISIBLE);
                    setupBannerAds();
                }
            } catch (JSONException e) {
            }

            dismissLoadingDialog();
        }

        @Override
        public void handleErrorStr(String errorStr) {
            if (isDestroyed) {
                return;
            }
            dismissLoadingDialog();
        }

        @Override
        public void handleUnknowResult(String unkonwnResult) {
            if (isDestroyed) {
                return;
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

    }

    /**
     * Parses one page of shop details into MapPoi objects appended to allShops and reports code 4
     * to listHandler; error outcomes report 5 or 0 and clear isRequesting.
     */
    public class ShopPageCallback implements ResultCallback {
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
            listHandler.sendMessage(msg);
        }

        @Override
        public void handleOkResult(JSONObject result) {
            if (isDestroyed) {
                return;
            }
            try {

                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                JSONArray subArray = new JSONArray(result.getString("res"));
                int subIx = subArray.length();
                // Fewer than 8 shops in the reply marks the last page.
                if (subIx < 8) {
                    bundle.putString("ifHaveNextPage", "no");
                } else {
                    bundle.putString("ifHaveNextPage", "yes");
                }
                msg.setData(bundle);

                String longitude = preferences.getString("lastLocationLongitude");
                String latitude = preferences.getString("lastLocationLatitude");
                float locationLongitude = 0;
                float locationLatitude = 0;
                if (AppUtils.isNotBlank(longitude)) {
                    locationLongitude = Float.parseFloat(longitude);
                }
                if (AppUtils.isNotBlank(latitude)) {
                    locationLatitude = Float.parseFloat(latitude);
                }
                boolean isValid = false;
                // Distances are only computed when a stored location exists, i.e. at least one
                // stored coordinate is non-zero.
                if (locationLongitude != 0 || locationLatitude != 0) {
                    isValid = true;
                }

                for (int j = 0; j < subArray.length(); j++) {
                    JSONObject json = (JSONObject) subArray.get(j);
                    MapPoi item = new MapPoi();
                    // MapPoi setters store shop fields: city gets the thumbnail path, area the
                    // stars, logo the area id, imageUrl the area name, brief the price, code the
                    // category id and rating the review count.
                    item.setKey(json.getString("sid").trim());
                    item.setName(json.getString("name").trim());
                    item.setCity(json.getString("thumb").trim());
                    String stars = json.getString("stars");
                    // Blank, "0.00" and "0" star values are all stored as "0".
                    if (AppUtils.isBlank(stars) || stars.equals("0.00") || stars.equals("0")) {
                        stars = "0";
                    }
                    item.setArea(stars);
                    item.setLogo(json.getString("areaid").trim());
                    item.setImageUrl(json.getString("areaname"));
                    item.setScore(0);
                    item.setBrief(json.getString("price"));
                    String catid = json.getString("catid");
                    item.setCode(catid);
                    item.setAddressLine(FilterOptions2.getCategoryName(catid));
                    String reviews = json.getString("reviews");
                    if (AppUtils.isBlank(reviews)) {
                        reviews = "0";
                    }
                    item.setRating(reviews);
                    // Opening state: "0" stores the next opening time in shortDesc, "1" stores the
                    // hours in unit.
                    if (!json.isNull("isopen")) {
                        String isopen = json.getString("isopen");
                        if (AppUtils.isNotBlank(isopen)) {
                            item.setThumbnail(isopen);
                            if (isopen.equals("0")) {
                                item.setShortDesc(json.getString("nexttime"));
                            } else if (isopen.equals("1")) {
                                item.setUnit(json.getString("hours"));
                            }
                        }
                    }
                    item.setCount(json.getString("youzhi"));
                    item.setRate(json.getString("newopen"));
                    item.setSummary(json.getString("tag"));
                    if (isValid) {
                        String latitude2 = json.getString("latitude").trim();
                        String longitude2 = json.getString("longitude").trim();
                        Double plat = 0.0;
                        Double plong = 0.0;
                        if (AppUtils.isNotBlank(latitude2)) {
                            plat = Double.parseDouble(latitude2);
                        }
                        if (AppUtils.isNotBlank(longitude2)) {
                            plong = Double.parseDouble(longitude2);
                        }
                        // 计算距离
                        if (plat != 0 && plong != 0) {
                            // Distance in meters from the stored location; shops with a zero
                            // coordinate or without a stored location get -1.
                            float distance = AppUtils.calcDistanceMeters(locationLatitude, locationLongitude, plat, plong);
                            item.setWeight(distance);
                        } else {
                            item.setWeight(-1);
                        }
                    } else {
                        item.setWeight(-1);
                    }
                    allShops.add(item);
                }
                msg.what = 4;
                listHandler.sendMessage(msg);

            } catch (JSONException e) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("json", result.toString());
                msg.setData(bundle);
                msg.what = 2;
                listHandler.sendMessage(msg);
            }
            isRequesting = false;
        }

        @Override
        public void handleUnknowResult(String unkonwnResult) {
            if (isDestroyed) {
                return;
            }
            isRequesting = false;
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", unkonwnResult);
            msg.setData(bundle);
            msg.what = 5;
            listHandler.sendMessage(msg);
        }

        @Override
        public void handleTimeOut() {
            if (isDestroyed) {
                return;
            }
            isRequesting = false;
            listHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Passes the detach on to the top grid so it can release what it holds.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != topGridView) {
            topGridView.onDetachedFromWindow();
        }
    }

    /**
     * False when the stored country is "CN"; otherwise true when either stored coordinate parses
     * to a non-zero value. Latitude "0" with a blank longitude gives false.
     */
    public final boolean hasLocation() {
        String location = preferences.getString("locationCountry");
        if (location.equals("CN")) {
            return false;
        }
        String locationLatitude = preferences.getString("lastLocationLatitude");
        String locationLongitude = preferences.getString("lastLocationLongitude");
        float locationLatitude1 = 0;
        float locationLongitude1 = 0;
        if (AppUtils.isNotBlank(locationLongitude)) {
            locationLongitude1 = Float.parseFloat(locationLongitude);
        }
        if (AppUtils.isNotBlank(locationLatitude)) {
            locationLatitude1 = Float.parseFloat(locationLatitude);
        }
        return locationLongitude1 != 0 || locationLatitude1 != 0;
    }

    /**
     * Code "0" outside jianshen opens the all-categories screen for this type; other codes seed
     * FilterState with the category's main code and the code's index in that category's list, then
     * open ShopList.
     */
    public void openSubCategory(String pid, String sid) {
        if (pid.equals("0") && !type.equals(CATEGORY_JIANSHEN)) {
            if (type.equals(CATEGORY_MEISHI)) {
                startActivity(new Intent(this, HomeAll_New.class).putExtra("position", CATEGORY_MEISHI));
            } else if (type.equals(CATEGORY_YULE)) {
                startActivity(new Intent(this, HomeAll_New.class).putExtra("position", CATEGORY_YULE));
            } else if (type.equals(CATEGORY_GOUWU)) {
                startActivity(new Intent(this, HomeAll_New.class).putExtra("position", CATEGORY_GOUWU));
            }
        } else {
            FilterState.reset();
            if (type.equals(CATEGORY_MEISHI)) {
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[1];
                FilterState.sourceCode = pid;
                // indexOfString returns the first index holding the same value as entry 1, which
                // is 1 unless an earlier entry repeats it.
                FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[1]);
                FilterState.areaId = indexOfString(FilterOptions2.foodCategoryCodes, pid);
            } else if (type.equals(CATEGORY_YULE)) {
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
                FilterState.sourceCode = pid;
                FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[2]);
                FilterState.areaId = indexOfString(FilterOptions2.entertainmentCodes, pid);
            } else if (type.equals(CATEGORY_GOUWU)) {
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[3];
                FilterState.sourceCode = pid;
                FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[3]);
                FilterState.areaId = indexOfString(FilterOptions2.shoppingCodes, pid);
            } else if (type.equals(CATEGORY_LIREN)) {
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[4];
                FilterState.sourceCode = pid;
                FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[4]);
                FilterState.areaId = indexOfString(FilterOptions2.beautyCodes, pid);
            } else if (type.equals(CATEGORY_JIANSHEN)) {
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[5];
                FilterState.sourceCode = pid;
                FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[5]);
                FilterState.areaId = indexOfString(FilterOptions2.sportsCodes, pid);
            }
            // A code not found in the category's list leaves the index at -1, and nothing is
            // opened.
            if (FilterState.areaId == -1) {
                return;
            }
            Intent intent = new Intent(this, ShopList.class);
            startActivity(intent);
        }
    }

    /**
     * Restarts paging from page 1 with the current filters: clears the shown and accumulated shops
     * plus the id, topStr and listSid state, sets hasMore, and shows the loading footer before
     * loadShops.
     */
    public void reloadShopList() {
        if (null != shopAdapter) {
            shopItems.clear();
            shopAdapter.notifyDataSetChanged(); // 更新列表
            shopAdapter.setLoading(false);
            listView.setAdapter(shopAdapter);
        }
        pageIndex = 1;
        hasMore = true;
        allShops.clear();
        shopIds = "";
        topStr = "";
        noReviewsStr = "";
        listSid = "";
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText("努力加载中...");
        loadShops();
    }

    /**
     * Requests the ranked id list for the current filters through ShopListCallback, which then
     * pages through the ids; it does nothing while a request runs.
     */
    public void loadMoreShops() {
        if (!isLoggedIn()) {
            openLogin();
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setText(loadErrorText);
            resetLoadState();
            return;
        }
        noWifiLayout.setVisibility(View.GONE);

        int totalCount = allShops.size();
        if (!shopLoader.loading) {
            loadMoreProgress.setVisibility(View.VISIBLE);
            loadMoreText.setText(getResources().getString(R.string.loading_moredata));
            FilterState.statusCode = categoryId;
            FilterState.sourceCode = typeId;
            FilterState.versionCode = orderBy;
            FilterState.regionId = areaId;
            FilterState.regionName = "";
            shopLoader.loading = true;
            allShopInfos.clear();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("controlAction", "dianpu/list5.9.3");
            params.put("pid", categoryId);
            params.put("catid", typeId);
            params.put("orderby", orderBy);
            params.put("areaid", areaId);
            params.put("nearby", nearbyFlag);
            String longitude = preferences.getString("lastLocationLongitude");
            String latitude = preferences.getString("lastLocationLatitude");
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            params.put("longitude_top", longitude);
            params.put("latitude_top", latitude);
            // list_search is "1" as soon as any filter is set; each filter sends "" for "-1" and
            // its value otherwise.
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
            // Type "3" is sent as a time filter instead: list_type stays empty and, when no time
            // filter is chosen, list_time becomes "3". Time "-1" with type "3" sends list_time
            // "3", list_type "" and list_search "1".
            if (typeFilter.equals("-1")) {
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
            shopLoader.loading = true;
            HttpHelper.postDefault(ShopListHome.this, params, 0, new ShopListCallback());
        }
    }


    public final void resetLoadState() {
    }

}

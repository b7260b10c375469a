/*
 * Builds and drives a filterable, paged shop list for a host BaseFragment. The constructor
 * inflates the layout, wires the area, sort and filter buttons, applies query-string parameters
 * and requests the first page. Each button exists twice, once in the inline bar and once in a
 * pinned copy. Each of the three panel callbacks rebuilds requestKey from orderBy, areaId,
 * areaType, the four list filters and distance. It reloads through resetAndLoad only when that key
 * differs from lastRequestKey, which ShopListResultCallback records after a response.
 * requestShopList posts the current state with pageIndex, and the callback appends the page, skips
 * shop ids already in shopIdsSeen and sets hasMore from the page size.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.quarevex.FragmentShopAreaList_Shangou;
import com.quarevex.FragmentShopShaixuan_Shangou;
import com.quarevex.FragmentShopSortList_Shangou;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.selmevia.www.BaseFragment;
import com.selmevia.www.R;
import com.selmevia.www.ShangouList_Meishi;
import com.selmevia.www.ZhuantiAct;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.model.MapPoi;
import app.model.ProfileBean;

import app.util.PrefsStore;
import app.util.ToastUtil;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.HttpHelper;

import app.adapter.ShopSortAdapter;

import app.config2.YellowPageData;
import app.config2.FilterOptions2;

import callback.ResultCallback;

import image.ImageOptions;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangouList_view implements View.OnClickListener, FragmentShopAreaList_Shangou.OnAreaSelectedListener, FragmentShopSortList_Shangou.OnShangouSortSelectedListener, FragmentShopShaixuan_Shangou.FilterListener {
    /**
     * Parallel arrays of category codes and labels for the type bar, copied by buildTypeBar from
     * the FilterOptions2 tables for the current category. Index i of both arrays describes the
     * i-th child of each type row.
     */
    public String[] typeKeys;
    public String[] typeNames;
    /**
     * Two rows built from the same typeKeys. typeLayout holds icon items inside typeScroll, and
     * typeLayoutHide holds text items with an underline inside typeScrollHide. updateTypeHighlight
     * and scrollTypeBarTo walk both rows by the same index, so the rows must hold the same number
     * of children.
     */
    public LinearLayout typeLayout;
    public LinearLayout typeLayoutHide;
    public ImageOptions imageOptions;
    public HorizontalScrollView typeScroll;
    public HorizontalScrollView typeScrollHide;
    public RelativeLayout contentLayout;
    public NestedScrollView nestedScrollView;
    public LinearLayout loadingLayout;
    public LoadingImageView loadingView;
    public LinearLayout noDataLayout;
    public LinearLayout waitOpenLayout;
    public RecyclerView listView;
    public RecyclerView noDataList;
    /**
     * Built in the constructor by appending a page path to the "order" flash value. It stays empty
     * when that value is blank.
     */
    public String orderUrl;
    /**
     * requestKey is the filter snapshot for the request about to run. lastRequestKey is copied
     * from it only at the end of handleOkResult, so it stays null until the first response and no
     * key matches it before then.
     */
    public String lastRequestKey;
    public String requestKey;
    public SmartRefreshLayout refreshLayout;
    /**
     * refreshInterval is 180000 ms, three minutes. lastRequestTime records
     * System.currentTimeMillis() each time requestShopList actually starts a request.
     */
    public boolean loadEnabled;
    public long refreshInterval;
    public long lastRequestTime;
    /**
     * btnShowLayout is the inline button bar and showHideLayout the pinned copy. The pinned copy
     * starts INVISIBLE and is shown by toggleFilterTab in layoutMode "1" or by applyUrlParams when
     * showtopcat is "0".
     */
    public LinearLayout btnShowLayout;
    public LinearLayout showHideLayout;
    public ShopHomeMorePaixuBtn areaBtn;
    public ShopHomeMorePaixuBtn areaBtnHide;

    /**
     * Filled by createFragments in the fixed order area, sort, filter. Indexes 0, 1 and 2 line up
     * with checkBoxes and hideCheckBoxes, which is how each panel callback finds its own panel and
     * checkbox.
     */
    public FragmentShopAreaList_Shangou areaFragment;
    public Fragment[] fragments;
    /**
     * 41 dp in pixels. It is subtracted from the inline bar's Y position before each
     * adjustFilterBar call.
     */
    public int headerHeight;
    /**
     * True from the moment requestShopList posts until a result callback clears it. While it is
     * true, requestShopList only closes the load-more footer, and button and type taps are
     * ignored.
     */
    public boolean isRequesting;
    /**
     * Main paged list. The adapter holds this same ArrayList, so result handling only mutates it
     * and notifies.
     */
    public MyAdapter listAdapter;
    public ArrayList<MapPoi> listItems;

    /**
     * Last button passed to toggleFilterTab. Before the first tap it is null, which
     * toggleFilterTab treats as its open-fresh case.
     */
    public ShopHomeMorePaixuBtn currentBtn;
    public ShopHomeMorePaixuBtn filterBtn;
    public ShopHomeMorePaixuBtn filterBtnHide;
    public FragmentShopShaixuan_Shangou filterFragment;
    /**
     * Screen width in pixels, used by scrollTypeBarTo to centre the selected type item.
     */
    public int screenWidth;
    /**
     * 100 dp in pixels. A scroll step larger than this while the list is moving pauses Glide
     * requests.
     */
    public int scrollThreshold;
    /**
     * Starts false. The first page-1 or recommend response sets it true, and each later such
     * response calls adjustFilterBar instead. Tapping an item in the icon row sets it back to
     * false.
     */
    public boolean scrollPending;
    public int marginSmall;

    /**
     * For the four list filters, "-1" means unset. requestShopList sends an empty string for an
     * unset filter and sets list_search to "1" only when at least one of them is set.
     */
    public String category;
    public String areaType;
    public String areaName;
    public String areaId;
    public String typeId;
    public String typeFilter;
    public String timeFilter;
    public String priceFilter;
    public String openFilter;
    public String distance;
    public String keywords;
    public String discountFilter;
    public String orderBy;
    /**
     * Comma-delimited ids of shops already added since the last reset. It starts as "," so every
     * id is enclosed in commas. After ids 12 and 7 it reads ",12,7,", and a lookup for ",1," does
     * not match ",12,".
     */
    public String shopIdsSeen;
    /**
     * pageIndex starts at 1 and advances after each normal page. hasMore turns false when a page
     * held fewer than 20 raw entries.
     */
    public boolean hasMore;
    public int pageIndex;
    /**
     * For these three indexes, -1 means nothing chosen. onClick replaces -1 with 0 before marking
     * the panel list, so the first entry shows as selected.
     */
    public int sortIndex;
    public int areaIndex;
    public int distanceIndex;
    public int areaTab;
    public int typeIndex;
    /**
     * "1", the default, shows the type bar. "0", taken from the showtopcat parameter, hides both
     * type scrolls, shows the pinned bar, and restores the filter highlight whenever panels close.
     */
    public String layoutMode;
    /**
     * Starts at 0. In layoutMode "0" the highlight is turned back on only while it is 0.
     */
    public int topCatState;
    public boolean typeSelected;
    public boolean dataLoaded;

    /**
     * Checkboxes of the inline and pinned buttons, in area, sort, filter order. Panel code only
     * checks and unchecks the pinned set.
     */
    public CheckBox[] checkBoxes;
    public CheckBox[] hideCheckBoxes;
    public ShopHomeMorePaixuBtn sortBtn;
    public ShopHomeMorePaixuBtn sortBtnHide;
    public FragmentShopSortList_Shangou sortFragment;
    public MyAdapter normalAdapter;
    public ArrayList<MapPoi> normalItems;
    public TextView shadowView;
    /**
     * Set through setDestroyed. Once true, the scroll listener and ShopListResultCallback return
     * without touching any view.
     */
    public boolean destroyed = false;
    public View rootView;
    public boolean visibleFlag = true;
    /**
     * Used as the Context for inflation, resources, fonts and intents, and as the source of the
     * support FragmentManager for the panels.
     */
    public BaseFragment hostFragment;
    public PrefsStore prefs;
    public Typeface regularFont;
    public Typeface mediumFont;

    /**
     * Values of category. Only CATEGORY_FOOD selects the food tables and pid "1". Any other value
     * uses the shopping tables and pid "17".
     */
    public static final String CATEGORY_FOOD = "meishi";
    public static final String CATEGORY_SHOPPING = "gouwu";

    /**
     * Sets every field default before any view exists. After inflation the order matters:
     * initViews finds the views, initFilterButtons needs the buttons, and parseTypeConfig may
     * refresh the FilterOptions2 tables before applyUrlParams builds the type bar from them. Only
     * then are the first key and the first page request made.
     */
    public ShangouList_view(BaseFragment baseFragment, String urlParams) {
        this.orderUrl = "";
        this.typeSelected = false;
        this.typeIndex = 0;
        this.typeId = "0";
        this.hasMore = true;
        this.pageIndex = 1;
        this.isRequesting = false;
        this.orderBy = "1";
        this.areaId = "0";
        this.timeFilter = "-1";
        this.typeFilter = "-1";
        this.priceFilter = "-1";
        this.openFilter = "-1";
        this.distance = "";
        this.sortIndex = -1;
        this.areaIndex = -1;
        this.areaTab = -1;
        this.distanceIndex = 0;
        this.listItems = new ArrayList<>();
        this.normalItems = new ArrayList<>();
        this.areaType = "0";
        this.areaName = "区域";
        this.loadEnabled = true;
        // 180000 ms is three minutes.
        this.refreshInterval = 180000L;
        this.lastRequestTime = 0L;
        // Seeded with a single comma so each stored id is enclosed in commas, which the duplicate
        // check in handleOkResult relies on.
        this.shopIdsSeen = ",";
        this.category = CATEGORY_FOOD;
        this.screenWidth = 0;
        this.pendingLoad = false;
        this.keywords = "";
        this.scrollPending = false;
        this.discountFilter = "";
        this.layoutMode = "1";
        this.topCatState = 0;
        this.dataLoaded = false;
        this.drawingRect = null;
        // Fonts are loaded once here. Rows switch between them depending on whether a shop has a
        // rating.
        this.regularFont = ResourcesCompat.getFont(baseFragment, R.font.alibaba_puhuiti_regular);
        this.mediumFont = ResourcesCompat.getFont(baseFragment, R.font.alibaba_puhuiti_medium);

        this.hostFragment = baseFragment;
        this.prefs = new PrefsStore(baseFragment);
        this.typeSelected = false;
        this.dataLoaded = false;
        // Inflated with no parent. The host attaches it through getRootView.
        this.rootView = View.inflate(baseFragment, R.layout.act_shop_shangou_list_view, null);
        this.pendingLoad = false;
        this.prefs = new PrefsStore(baseFragment);
        this.marginSmall = DisplayUtils.dpToPx(baseFragment, 5.0f);
        // The same drawable serves as placeholder, error and fallback image for every shop
        // thumbnail.
        this.imageOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic).error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
        this.headerHeight = DisplayUtils.dpToPx(baseFragment, 41.0f);
        // Base of the order pages. Item clicks read the same flash value again to build shop page
        // URLs.
        String orderBase = AppUtils.getFlashValue(baseFragment, "order");
        if (AppUtils.isNotBlank(orderBase)) {
            this.orderUrl = orderBase + "m/my/orderList.html";
        }
        // scrollThreshold and scrollSlop bound the Glide pause and resume logic in the list's
        // scroll listener. For example, on a 3x screen they are 300 px and 3 px.
        this.scrollThreshold = DisplayUtils.dpToPx(baseFragment, 100.0f);
        this.scrollSlop = DisplayUtils.dpToPx(baseFragment, 1.0f);
        // Width of the default display in pixels, read once. A later rotation is not picked up.
        this.screenWidth = baseFragment.getWindowManager().getDefaultDisplay().getWidth();
        initViews();
        initFilterButtons();
        updateButtonTexts();
        initListeners();
        // Type configuration cached from an earlier TypeSortResultCallback. It is parsed before
        // applyUrlParams so that selectTypeById and buildTypeBar see the refreshed tables.
        String locationSortValue = this.prefs.getString("flashorderTypeSort");
        if (AppUtils.isNotBlank(locationSortValue)) {
            parseTypeConfig(locationSortValue);
        }
        applyUrlParams(urlParams);
        // Snapshot of the current filters, compared with the one of the last loaded page
        this.requestKey = this.orderBy + this.areaId + this.areaType + "&" + this.timeFilter + this.typeFilter + this.priceFilter + this.openFilter + "&" + this.distance;
        resetData();
        // pageIndex is 1 here, so the request shows the full loading view.
        requestShopList();
    }

    /**
     * Puts every area, sort and list filter back to its default, closes all panels and requests
     * page 1 at once, without comparing keys. Unlike resetAndLoad it leaves isRequesting
     * untouched. If a request is already running, requestShopList only closes the footer.
     */
    public void resetSelection() {
        this.pageIndex = 1;
        // Re-enables the footer after an earlier finishLoadMoreWithNoMoreData.
        this.refreshLayout.resetNoMoreData();
        this.hasMore = true;
        this.shopIdsSeen = ",";
        this.areaType = "0";
        this.areaId = "0";
        // 0 rather than -1, so the next area tap marks the district list.
        this.areaTab = 0;
        this.areaIndex = -1;
        this.distanceIndex = 0;
        this.distance = "";
        this.areaBtn.setText("全部商区");
        this.areaBtnHide.setText("全部商区");
        this.areaName = "所有地区";
        this.orderBy = "1";
        this.timeFilter = "-1";
        this.typeFilter = "-1";
        this.priceFilter = "-1";
        this.openFilter = "-1";
        this.sortIndex = -1;
        this.sortBtn.setText("智能排序");
        this.sortBtnHide.setText("智能排序");
        this.filterBtn.setHighlighted(false);
        this.filterBtnHide.setHighlighted(false);
        // Every panel is hidden. Checkboxes are cleared only for panels that were visible, because
        // isHidden reflects the committed state from before this transaction.
        FragmentTransaction beginTransaction = this.hostFragment.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < this.fragments.length; i++) {
            beginTransaction.hide(this.fragments[i]);
            if (!this.fragments[i].isHidden()) {
                beginTransaction.hide(this.fragments[i]);
                this.hideCheckBoxes[i].setChecked(false);
            }
        }
        beginTransaction.commit();
        setFilterLoading(false);
        setFilterHighlight(false);
        // Unlocks the host's scrolling, which toggleFilterTab locks while a panel is open.
        if (this.hostFragment instanceof ShangouList_Meishi) {
            ((ShangouList_Meishi) this.hostFragment).setScrollLocked(false);
        }
        // In layoutMode "0" the highlight is restored after the reset above cleared it.
        if (this.layoutMode.equals("0")) {
            setFilterHighlight(true);
        }
        // Rebuilt so the response to this request records the reset key as lastRequestKey.
        this.requestKey = this.orderBy + this.areaId + this.areaType + "&" + this.timeFilter + this.typeFilter + this.priceFilter + this.openFilter + "&" + this.distance;
        requestShopList();
    }

    /**
     * Handles three cases. With no panel opened before, it opens this one. Tapping the same button
     * again toggles its panel. Tapping another button closes all panels and opens this one.
     * panelShown records whether a panel ends up shown, and the host scroll stays locked for as
     * long as one is.
     */
    public void toggleFilterTab(ShopHomeMorePaixuBtn shopHomeMorePaixuBtn, CheckBox checkBox, Fragment fragment) {
        FragmentTransaction beginTransaction = this.hostFragment.getSupportFragmentManager().beginTransaction();
        // Read before any branch changes it, so the same-button case can flip the checkbox
        // relative to its old state.
        boolean isChecked = checkBox.isChecked();
        boolean panelShown = true;
        // Bar position minus header height. For example, a Y of 500 px with a 123 px header gives
        // 377.
        int floor = ((int) this.btnShowLayout.getY()) - this.headerHeight;
        if (this.currentBtn == null) {
            checkBox.setChecked(true);
            adjustFilterBar(floor, false);
            setFilterLoading(true);
            setFilterHighlight(true);
            beginTransaction.show(fragment);
        } else if (this.currentBtn == shopHomeMorePaixuBtn) {
            if (fragment.isHidden()) {
                adjustFilterBar(floor, false);
                setFilterLoading(true);
                setFilterHighlight(true);
                beginTransaction.show(fragment);
            } else {
                beginTransaction.hide(fragment);
                setFilterLoading(false);
                setFilterHighlight(false);
                panelShown = false;
            }
            // true ^ isChecked is !isChecked: the checkbox follows the panel's toggle.
            checkBox.setChecked(true ^ isChecked);
        } else {
            hideFragments(beginTransaction);
            adjustFilterBar(floor, false);
            setFilterHighlight(true);
            setFilterLoading(true);
            beginTransaction.show(fragment);
            checkBox.setChecked(true);
        }
        // Updated in all three branches, so the next tap is compared against this button.
        this.currentBtn = shopHomeMorePaixuBtn;
        beginTransaction.commit();
        // In layoutMode "1", the first time the pinned type scroll is still INVISIBLE, the pinned
        // bar and its shadow are revealed and the rows scroll to the current typeId.
        if (this.layoutMode.equals("1")) {
            if (this.typeScrollHide.getVisibility() == View.INVISIBLE) {
                this.showHideLayout.setVisibility(View.VISIBLE);
                this.shadowView.setVisibility(View.VISIBLE);
                scrollTypeBarTo(false, this.typeId);
                setFilterHighlight(false);
            }
        } else {
            // In layoutMode "0" the highlight is off while a panel is open and back on after
            // closing, but only while topCatState is 0.
            this.showHideLayout.getVisibility();
            if (panelShown) {
                setFilterHighlight(false);
            } else if (this.topCatState == 0) {
                setFilterHighlight(true);
            }
        }
        // Keeps the host from scrolling under an open panel. Closing the panel passes false.
        if (this.hostFragment instanceof ShangouList_Meishi) {
            ((ShangouList_Meishi) this.hostFragment).setScrollLocked(panelShown);
        }
    }

    /**
     * True only when the stored country is not "CN" and at least one stored coordinate parses to a
     * non-zero float. A blank coordinate counts as 0. For example, longitude "0" with a blank
     * latitude gives false, while longitude "114.1" gives true. A stored value that is not a
     * number makes Float.parseFloat throw NumberFormatException.
     */
    public final boolean hasLocation() {
        if (this.prefs.getString("locationCountry").equals("CN")) {
            return false;
        }
        String longitude = this.prefs.getString("lastLocationLongitude");
        String latitude = this.prefs.getString("lastLocationLatitude");
        float lng = AppUtils.isNotBlank(longitude) ? Float.parseFloat(longitude) : 0.0f;
        float lat = AppUtils.isNotBlank(latitude) ? Float.parseFloat(latitude) : 0.0f;
        return (lng == 0.0f && lat == 0.0f) ? false : true;
    }

    /**
     * Closes every open panel and unlocks host scrolling. Before createFragments has run,
     * fragments is null and nothing happens. Type taps call it first so no panel stays open over a
     * reload.
     */
    public void hideAllFilters() {
        FragmentTransaction beginTransaction;
        if (this.fragments != null) {
            beginTransaction = this.hostFragment.getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < this.fragments.length; i++) {
                beginTransaction.hide(this.fragments[i]);
                if (!this.fragments[i].isHidden()) {
                    beginTransaction.hide(this.fragments[i]);
                    this.hideCheckBoxes[i].setChecked(false);
                }
            }
            beginTransaction.commit();
            setFilterLoading(false);
            setFilterHighlight(false);
            if (this.layoutMode.equals("0") && this.topCatState == 0) {
                setFilterHighlight(true);
            }
            if (this.hostFragment instanceof ShangouList_Meishi) {
                ((ShangouList_Meishi) this.hostFragment).setScrollLocked(false);
            }
        }
    }

    /**
     * Clears the pinned checkboxes and adds a hide for each panel to the caller's transaction; the
     * caller commits it. Looping over checkBoxes.length relies on both checkbox arrays having the
     * same length.
     */
    public void hideFragments(FragmentTransaction beginTransaction) {
        for (int i = 0; i < this.checkBoxes.length; i++) {
            this.hideCheckBoxes[i].setChecked(false);
        }
        for (Fragment hide : this.fragments) {
            beginTransaction.hide(hide);
        }
    }

    /**
     * Linear search of YellowPageData.distanceValues. Returns the first matching index, or -1 when
     * the value is absent.
     */
    public int indexOfDistance(String distanceValue) {
        for (int i = 0; i < YellowPageData.distanceValues.length; i++) {
            if (YellowPageData.distanceValues[i].equals(distanceValue)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Looks typeCode up in the category's code table. Only on a match are typeIndex and typeId
     * set; otherwise both keep their values. For example, a table {"0", "5", "9"} and code "9"
     * give typeIndex 2.
     */
    public final void selectTypeById(String category, String typeCode) {
        String[] codes = category.equals(CATEGORY_FOOD) ? FilterOptions2.foodSubcategoryCodes : FilterOptions2.shoppingCodeAlt;
        for (int i = 0; i < codes.length; i++) {
            if (typeCode.equals(codes[i])) {
                this.typeIndex = i;
                this.typeId = typeCode;
                return;
            }
        }
    }

    /**
     * Looks every view up once and sets the starting visibility: the scroll view is shown, while
     * the loading, no-data and wait-open layouts and the refresh layout are gone. It attaches two
     * RecyclerViews. listView shows listItems through the "list" adapter, and noDataList shows
     * normalItems through the "normal" adapter.
     */
    public final void initViews() {
        this.contentLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_content);
        this.typeLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_type);
        this.typeScroll = (HorizontalScrollView) this.rootView.findViewById(R.id.hs_type);
        this.typeLayoutHide = (LinearLayout) this.rootView.findViewById(R.id.ll_type_hide);
        this.typeScrollHide = (HorizontalScrollView) this.rootView.findViewById(R.id.hs_type_hide);
        this.nestedScrollView = (NestedScrollView) this.rootView.findViewById(R.id.nestedScrollView);
        this.nestedScrollView.setVisibility(View.VISIBLE);
        this.loadingLayout = (LinearLayout) this.rootView.findViewById(R.id.include_loading);
        this.loadingLayout.setVisibility(View.GONE);
        this.noDataLayout = (LinearLayout) this.rootView.findViewById(R.id.include_no_data);
        this.noDataLayout.setVisibility(View.GONE);
        this.waitOpenLayout = (LinearLayout) this.rootView.findViewById(R.id.include_wait_open);
        this.waitOpenLayout.setVisibility(View.GONE);
        this.loadingView = (LoadingImageView) this.rootView.findViewById(R.id.img_loading);
        // Prepares the loading animation. requestShopList starts it and the result callbacks stop
        // it.
        this.loadingView.loadListAnimation();
        this.refreshLayout = (SmartRefreshLayout) this.rootView.findViewById(R.id.smartRefreshLayout);
        this.refreshLayout.setVisibility(View.GONE);
        // The adapter keeps a reference to listItems, not a copy, so later mutations of the field
        // show after a notify call.
        this.listAdapter = new MyAdapter("list");
        this.listAdapter.setItems(this.listItems);
        this.listView = (RecyclerView) this.rootView.findViewById(R.id.listview);
        this.normalAdapter = new MyAdapter("normal");
        this.normalAdapter.setItems(this.normalItems);
        this.noDataList = (RecyclerView) this.rootView.findViewById(R.id.listview_nodata);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.hostFragment, RecyclerView.VERTICAL, false);
        this.listView.setLayoutManager(linearLayoutManager);
        this.listView.setAdapter(this.listAdapter);
        // A second LayoutManager is needed because a LayoutManager can be attached to only one
        // RecyclerView.
        linearLayoutManager = new LinearLayoutManager(this.hostFragment, RecyclerView.VERTICAL, false);
        this.noDataList.setLayoutManager(linearLayoutManager);
        this.noDataList.setAdapter(this.normalAdapter);
        // Pull-to-refresh is disabled. The refresh listener only finishes the gesture if it is
        // ever triggered.
        this.refreshLayout.setEnableRefresh(false);
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                ShangouList_view.this.refreshLayout.finishRefresh();
            }
        });
        // Each load-more gesture requests the next page with the current pageIndex. The footer's
        // finish duration is then set to 0, so the footer closes without an animation delay.
        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                ShangouList_view.this.requestShopList();
            }
        });
        ((ClassicsFooter) this.refreshLayout.getRefreshFooter()).setFinishDuration(0);
        // Pauses Glide during fast scrolling and resumes it when the list settles. A step larger
        // than scrollThreshold while the list is not idle pauses loading. A step smaller than
        // scrollSlop, or the idle state, resumes it. Steps in between leave the current state
        // unchanged.
        this.listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (ShangouList_view.this.destroyed) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(ShangouList_view.this.hostFragment).resumeRequests();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (ShangouList_view.this.destroyed) {
                    return;
                }
                if (Math.abs(dy) > ShangouList_view.this.scrollThreshold && ShangouList_view.this.listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(ShangouList_view.this.hostFragment).pauseRequests();
                } else if (Math.abs(dy) < ShangouList_view.this.scrollSlop) {
                    Glide.with(ShangouList_view.this.hostFragment).resumeRequests();
                }
            }
        });
        this.btnShowLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_btn_show);
        this.areaBtn = (ShopHomeMorePaixuBtn) this.btnShowLayout.findViewById(R.id.btn_area);
        this.areaBtn.setOnClickListener(this);
        this.sortBtn = (ShopHomeMorePaixuBtn) this.btnShowLayout.findViewById(R.id.btn_sort);
        this.sortBtn.setOnClickListener(this);
        this.filterBtn = (ShopHomeMorePaixuBtn) this.btnShowLayout.findViewById(R.id.btn_shaixuan);
        this.filterBtn.setOnClickListener(this);
        this.showHideLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_btn_show_hide);
        this.showHideLayout.setOnClickListener(this);
        this.showHideLayout.setVisibility(View.INVISIBLE);
        this.areaBtnHide = (ShopHomeMorePaixuBtn) this.showHideLayout.findViewById(R.id.btn_area);
        this.areaBtnHide.setOnClickListener(this);
        this.sortBtnHide = (ShopHomeMorePaixuBtn) this.showHideLayout.findViewById(R.id.btn_sort);
        this.sortBtnHide.setOnClickListener(this);
        this.filterBtnHide = (ShopHomeMorePaixuBtn) this.showHideLayout.findViewById(R.id.btn_shaixuan);
        this.filterBtnHide.setOnClickListener(this);
        this.shadowView = (TextView) this.rootView.findViewById(R.id.tv_shadow);
        initTabs();
    }

    /**
     * dataLoaded becomes true only in handleOkResult, so this reloads page 1 until one response
     * has been handled.
     */
    public void refreshIfNotLoaded() {
        if (!this.dataLoaded) {
            resetData();
            requestShopList();
        }
    }

    public final void initTabs() { }

    public final void setFilterLoading(boolean s) { }

    public final void setFilterHighlight(boolean s) { }

    public void showToast(String message) {
        ToastUtil.showToast(hostFragment, message);
    }

    public void resetData() { }

    /**
     * True when NetworkUtils.checkNetwork returns a non-empty string. User actions and
     * requestShopList gate on this and show the login prompt when it is false.
     */
    public boolean isLoggedIn() {
        return !NetworkUtils.checkNetwork(hostFragment).equals("");
    }

    /**
     * Root inflated in the constructor. The host places it in its own layout.
     */
    public View getRootView() {
        return rootView;
    }

    public void initListeners() { }

    public final void adjustFilterBar(int i, boolean z) {
        this.typeScrollHide.getVisibility();
    }

    /**
     * Once true, the scroll listener and the result callbacks return before touching any view.
     */
    public void setDestroyed(boolean bln) {
        this.destroyed = bln;
    }

    public void showLoginPrompt() {
        ToastUtil.showLoginDialog(hostFragment);
    }

    public void showNoticeDialog() {
        ToastUtil.showNoticeDialog(hostFragment);
    }

    /**
     * Handles a pick from the area panel. selectedType "0" chooses a district by selectedAreaId.
     * Type "1" chooses a distance by index, and first requires a country other than "CN" and a
     * non-zero stored location. The fields are set, the area panel is closed, and labels change
     * and page 1 reloads only when the key differs from lastRequestKey. Any other selectedType
     * leaves the area fields as they were but still closes the panel.
     */
    @Override
    public void onAreaSelected(String selectedType, String selectedAreaId, int tabIndex, int index, String label) {
        if (selectedType.equals("1")) {
            if (this.prefs.getString("locationCountry").equals("CN")) {
                showToast("您所在的国家不支持");
                return;
            }
            String longitude = this.prefs.getString("lastLocationLongitude");
            String latitude = this.prefs.getString("lastLocationLatitude");
            float lng = AppUtils.isNotBlank(longitude) ? Float.parseFloat(longitude) : 0.0f;
            float lat = AppUtils.isNotBlank(latitude) ? Float.parseFloat(latitude) : 0.0f;
            if (lng == 0.0f && lat == 0.0f) {
                showToast("GPS定位失败，请检查手机是否开启后再次重试");
                return;
            }
        }
        // The fields change before the key comparison, so they keep the new pick even when the key
        // matches and nothing reloads.
        if (selectedType.equals("0")) {
            this.areaType = "0";
            this.areaId = selectedAreaId;
            this.distance = "";
        } else if (selectedType.equals("1")) {
            this.areaType = "1";
            this.areaId = "0";
            // index must be a valid index into YellowPageData.distanceValues.
            this.distance = YellowPageData.distanceValues[index];
        }
        this.requestKey = this.orderBy + this.areaId + this.areaType + "&" + this.timeFilter + this.typeFilter + this.priceFilter + this.openFilter + "&" + this.distance;
        // Area is panel 0, with pinned checkbox 0.
        hideFilterFragment(this.fragments[0]);
        this.hideCheckBoxes[0].setChecked(false);
        // Picking the same district again rebuilds an equal key, so the labels stay and nothing
        // reloads.
        if (!this.requestKey.equals(this.lastRequestKey)) {
            // areaTab is recorded only on a real change, so onClick reopens the panel on the tab
            // last applied.
            this.areaTab = tabIndex;
            if (selectedType.equals("0")) {
                this.areaType = "0";
                this.areaId = selectedAreaId;
                this.areaIndex = index;
                this.areaBtn.setText(label);
                this.areaBtnHide.setText(label);
                this.areaName = label;
                resetAndLoad();
                return;
            }
            if (this.prefs.getString("locationCountry").equals("CN")) {
                showToast("您所在的国家不支持");
                return;
            }
            String longitude = this.prefs.getString("lastLocationLongitude");
            String latitude = this.prefs.getString("lastLocationLatitude");
            float lng = AppUtils.isNotBlank(longitude) ? Float.parseFloat(longitude) : 0.0f;
            float lat = AppUtils.isNotBlank(latitude) ? Float.parseFloat(latitude) : 0.0f;
            if (lng == 0.0f && lat == 0.0f) {
                showToast("GPS定位失败，请检查手机是否开启后再次重试");
                return;
            }
            this.areaType = "1";
            this.areaId = "0";
            // A distance pick clears the district index and resets areaName to the all-areas
            // label, while the button shows the distance label.
            this.areaIndex = -1;
            this.distanceIndex = index;
            this.areaBtn.setText(label);
            this.areaBtnHide.setText(label);
            this.areaName = "所有地区";
            resetAndLoad();
        }
    }

    /**
     * Index 1 is the sort that needs a location. Without hasLocation it is rejected with the GPS
     * toast and the panel stays open. Any other pick updates orderBy and sortIndex and closes the
     * panel. The labels change and page 1 reloads only when the key differs from lastRequestKey.
     */
    @Override
    public void onSortSelected(String selectedOrderBy, String label, int index) {
        if (index != 1 || hasLocation()) {
            this.orderBy = selectedOrderBy;
            this.sortIndex = index;
            hideFilterFragment(this.fragments[1]);
            this.hideCheckBoxes[1].setChecked(false);
            this.requestKey = selectedOrderBy + this.areaId + this.areaType + "&" + this.timeFilter + this.typeFilter + this.priceFilter + this.openFilter + "&" + this.distance;
            if (!this.requestKey.equals(this.lastRequestKey)) {
                this.sortBtn.setText(label);
                this.sortBtnHide.setText(label);
                resetAndLoad();
                return;
            }
            return;
        }
        showToast("GPS定位失败，请检查手机是否开启后再次重试");
    }

    /**
     * Restyles the existing type items without rebuilding them. The item at typeIndex gets the
     * "_on" icon, a yellow bold title and a visible underline in the pinned row. Every other item
     * gets the "_off" icon, plain colours and a hidden underline. For example, food code "3"
     * selected gives the drawable name shop_diandan_meishi_3_on.
     */
    public final void updateTypeHighlight() {
        int i = 0;
        int childCount = this.typeLayout.getChildCount();
        String iconPrefix = this.category.equals(CATEGORY_FOOD) ? "shop_diandan_meishi_" : "shop_diandan_gouwu_";
        while (i < childCount) {
            View childAt = this.typeLayout.getChildAt(i);
            ImageView imageView = (ImageView) childAt.findViewById(R.id.img);
            TextView textView = (TextView) childAt.findViewById(R.id.tv_title);
            String typeKey = this.typeKeys[i];
            View pinnedChild = this.typeLayoutHide.getChildAt(i);
            TextView pinnedTitle = (TextView) pinnedChild.findViewById(R.id.tv_title);
            ImageView pinnedLine = (ImageView) pinnedChild.findViewById(R.id.img_line);
            StringBuilder stringBuilder;
            if (i == this.typeIndex) {
                stringBuilder = new StringBuilder();
                stringBuilder.append(iconPrefix);
                stringBuilder.append(typeKey);
                stringBuilder.append("_on");
                imageView.setBackgroundResource(getDrawableId(stringBuilder.toString()));
                textView.setTextColor(this.hostFragment.getResources().getColor(R.color.color_yellow));
                textView.getPaint().setFakeBoldText(true);
                pinnedTitle.setTextColor(this.hostFragment.getResources().getColor(R.color.color_yellow));
                pinnedTitle.getPaint().setFakeBoldText(true);
                pinnedLine.setVisibility(View.VISIBLE);
            } else {
                stringBuilder = new StringBuilder();
                stringBuilder.append(iconPrefix);
                stringBuilder.append(typeKey);
                stringBuilder.append("_off");
                imageView.setBackgroundResource(getDrawableId(stringBuilder.toString()));
                textView.setTextColor(-7566196);
                textView.getPaint().setFakeBoldText(false);
                pinnedTitle.setTextColor(this.hostFragment.getResources().getColor(R.color.text_color_black_202005));
                pinnedTitle.getPaint().setFakeBoldText(false);
                pinnedLine.setVisibility(View.INVISIBLE);
            }
            i++;
        }
    }

    /**
     * Reads a JSON object whose "1" array lists food types and whose "17" array lists shopping
     * types. Each entry is a two-element array of code and name, and shorter entries are skipped.
     * The surviving codes and names replace the static FilterOptions2 tables, which are shared by
     * every reader. An absent or empty array leaves that table unchanged. Any parse error is
     * printed and stops processing, so a failure in "17" keeps an already replaced food table.
     */
    public final void parseTypeConfig(String config) {
        if (AppUtils.isNotBlank(config)) {
            try {
                JSONObject typeConfig = new JSONObject(config);
                JSONArray foodTypes = typeConfig.optJSONArray("1");
                // A non-empty array whose entries all lack icons still replaces the tables, with
                // empty arrays.
                if (foodTypes != null && foodTypes.length() > 0) {
                    int length = foodTypes.length();
                    ArrayList<String> foodCodes = new ArrayList<>();
                    ArrayList<String> foodNames = new ArrayList<>();
                    for (int i2 = 0; i2 < length; i2++) {
                        JSONArray entry = foodTypes.getJSONArray(i2);
                        if (entry != null && entry.length() >= 2) {
                            String code = entry.getString(0);
                            String name = entry.getString(1);
                            // Only keep types that have an icon
                            if (getDrawableId("shop_diandan_meishi_" + code + "_on") != 0) {
                                foodCodes.add(code);
                                foodNames.add(name);
                            }
                        }
                    }
                    int size = foodCodes.size();
                    String[] codeArray = new String[size];
                    String[] nameArray = new String[size];
                    for (int i2 = 0; i2 < size; i2++) {
                        codeArray[i2] = foodCodes.get(i2);
                        nameArray[i2] = foodNames.get(i2);
                    }
                    // Codes and names are written together, so both tables keep the same length.
                    FilterOptions2.foodSubcategoryCodes = codeArray;
                    FilterOptions2.foodSubcategoryNames = nameArray;
                }
                JSONArray shoppingTypes = typeConfig.optJSONArray("17");
                if (shoppingTypes != null && shoppingTypes.length() > 0) {
                    int length = shoppingTypes.length();
                    ArrayList<String> shoppingCodes = new ArrayList<>();
                    ArrayList<String> shoppingNames = new ArrayList<>();
                    for (int i2 = 0; i2 < length; i2++) {
                        JSONArray entry = shoppingTypes.getJSONArray(i2);
                        if (entry != null && entry.length() >= 2) {
                            String code = entry.getString(0);
                            String name = entry.getString(1);
                            if (getDrawableId("shop_diandan_gouwu_" + code + "_on") != 0) {
                                shoppingCodes.add(code);
                                shoppingNames.add(name);
                            }
                        }
                    }
                    int size = shoppingCodes.size();
                    String[] codeArray = new String[size];
                    String[] nameArray = new String[size];
                    for (int i2 = 0; i2 < size; i2++) {
                        codeArray[i2] = shoppingCodes.get(i2);
                        nameArray[i2] = shoppingNames.get(i2);
                    }
                    FilterOptions2.shoppingCodeAlt = codeArray;
                    FilterOptions2.shoppingLabels = nameArray;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only in layoutMode "1". It picks the code and name tables for the category, empties
     * both rows and resets their scroll, then inflates one icon item per type into typeLayout and
     * one text item into typeLayoutHide. The item at typeIndex is styled as selected. Any
     * exception, such as typeNames being shorter than typeKeys, is printed and leaves the rows
     * partly built.
     */
    public void buildTypeBar(String category) {
        if (this.layoutMode.equals("1")) {
            String prefix;
            int typeCount;
            StringBuilder stringBuilder;
            try {
                if (category.equals(CATEGORY_FOOD)) {
                    this.typeKeys = FilterOptions2.foodSubcategoryCodes;
                    this.typeNames = FilterOptions2.foodSubcategoryNames;
                } else {
                    this.typeKeys = FilterOptions2.shoppingCodeAlt;
                    this.typeNames = FilterOptions2.shoppingLabels;
                }
                typeCount = this.typeKeys.length;
                this.typeLayout.removeAllViews();
                this.typeScroll.scrollTo(0, 0);
                if (category.equals(CATEGORY_FOOD)) {
                    prefix = "shop_diandan_meishi_";
                } else {
                    prefix = "shop_diandan_gouwu_";
                }
                for (int i = 0; i < typeCount; i++) {
                    final String typeKey = this.typeKeys[i];
                    View inflate = View.inflate(this.hostFragment, R.layout.shop_shangou_type_item_new, null);
                    ImageView imageView = (ImageView) inflate.findViewById(R.id.img);
                    TextView textView = (TextView) inflate.findViewById(R.id.tv_title);
                    textView.setText(this.typeNames[i]);
                    if (i == this.typeIndex) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(prefix);
                        stringBuilder.append(typeKey);
                        stringBuilder.append("_on");
                        imageView.setBackgroundResource(getDrawableId(stringBuilder.toString()));
                        textView.setTextColor(this.hostFragment.getResources().getColor(R.color.color_yellow));
                        textView.getPaint().setFakeBoldText(true);
                    } else {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(prefix);
                        stringBuilder.append(typeKey);
                        stringBuilder.append("_off");
                        imageView.setBackgroundResource(getDrawableId(stringBuilder.toString()));
                    }
                    // Each listener captures its own position and code, so a tap selects that item
                    // even after other items change.
                    final int position = i;
                    ((LinearLayout) inflate.findViewById(R.id.ll_root)).setOnClickListener(new View.OnClickListener() {
                        // Closes any panel first, then requires isLoggedIn. Taps are ignored while
                        // a request runs or on the item already selected. This icon-row tap also
                        // clears scrollPending, so the next page-1 response sets the flag again
                        // instead of calling adjustFilterBar.
                        @Override
                        public void onClick(View view) {
                            hideAllFilters();
                            if (!isLoggedIn()) {
                                showLoginPrompt();
                            } else if (!isRequesting && typeIndex != position) {
                                typeIndex = position;
                                typeId = typeKey;
                                updateTypeHighlight();
                                scrollPending = false;
                                scrollTypeBarTo(false, typeId);
                                resetAndLoad();
                            }
                        }
                    });
                    this.typeLayout.addView(inflate);
                }
                this.typeLayoutHide.removeAllViews();
                this.typeScrollHide.scrollTo(0, 0);
                for (int i = 0; i < typeCount; i++) {
                    final String typeKey = this.typeKeys[i];
                    View inflate2 = View.inflate(this.hostFragment, R.layout.shangou_shop_type_item, null);
                    ImageView imageView2 = (ImageView) inflate2.findViewById(R.id.img_line);
                    TextView textView2 = (TextView) inflate2.findViewById(R.id.tv_title);
                    String title = this.typeNames[i];
                    // Only the pinned row's first title is replaced by a fixed all-food or
                    // all-shopping label. The icon row keeps the server name.
                    if (i == 0) {
                        if (category.equals(CATEGORY_FOOD)) {
                            title = "全部美食";
                        } else if (category.equals(CATEGORY_SHOPPING)) {
                            title = "全部百货";
                        }
                    }
                    textView2.setText(title);
                    if (i == this.typeIndex) {
                        textView2.setTextColor(this.hostFragment.getResources().getColor(R.color.color_yellow));
                        textView2.getPaint().setFakeBoldText(true);
                        imageView2.setVisibility(View.VISIBLE);
                    } else {
                        imageView2.setVisibility(View.INVISIBLE);
                    }
                    final int position = i;
                    ((RelativeLayout) inflate2.findViewById(R.id.rl_root)).setOnClickListener(new View.OnClickListener() {
                        // Same steps as an icon-row tap, but scrollPending is left as it is.
                        @Override
                        public void onClick(View view) {
                            hideAllFilters();
                            if (!isLoggedIn()) {
                                showLoginPrompt();
                            } else if (!isRequesting && typeIndex != position) {
                                typeIndex = position;
                                typeId = typeKey;
                                updateTypeHighlight();
                                scrollTypeBarTo(false, typeId);
                                resetAndLoad();
                            }
                        }
                    });
                    this.typeLayoutHide.addView(inflate2);
                }
                // A selected item other than the first needs scrolling into view. New items report
                // a width of 0 until laid out, so the scroll is posted to give the layout pass
                // time before widths are summed.
                if (this.typeIndex != 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollTypeBarTo(true, typeId);
                        }
                    }, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves a drawable by name through Resources.getIdentifier, which returns 0 when no
     * drawable has that name. Any exception also yields 0. parseTypeConfig uses the 0 result to
     * drop types that have no icon.
     */
    public int getDrawableId(String name) {
        try {
            Context baseContext = this.hostFragment.getBaseContext();
            return this.hostFragment.getResources().getIdentifier(name, "drawable", baseContext.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Receives the four list filters from the filter panel, where "-1" means unset. They are
     * stored and panel 2 is closed. Page 1 reloads only when the rebuilt key differs from
     * lastRequestKey.
     */
    @Override
    public void applyFilter(String listTime, String listType, String listPrice, String listOpen) {
        this.timeFilter = listTime;
        this.typeFilter = listType;
        this.priceFilter = listPrice;
        this.openFilter = listOpen;
        hideFilterFragment(this.fragments[2]);
        this.hideCheckBoxes[2].setChecked(false);
        this.requestKey = this.orderBy + this.areaId + this.areaType + "&" + listTime + listType + listPrice + this.openFilter + "&" + this.distance;
        if (!this.requestKey.equals(this.lastRequestKey)) {
            resetAndLoad();
        }
    }

    /**
     * Hides one panel in its own transaction, then resets the highlight and unlocks host
     * scrolling. A null fragment skips only the transaction.
     */
    public final void hideFilterFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction beginTransaction = this.hostFragment.getSupportFragmentManager().beginTransaction();
            beginTransaction.hide(fragment);
            beginTransaction.commit();
        }
        setFilterLoading(false);
        setFilterHighlight(false);
        if (this.layoutMode.equals("0") && this.topCatState == 0) {
            setFilterHighlight(true);
        }
        if (this.hostFragment instanceof ShangouList_Meishi) {
            ((ShangouList_Meishi) this.hostFragment).setScrollLocked(false);
        }
    }

    /**
     * Sets the default labels on both button copies and collects their checkboxes in area, sort,
     * filter order, the same order as fragments.
     */
    public void initFilterButtons() {
        this.areaBtn.setText("全部商区");
        this.sortBtn.setText("智能排序");
        this.filterBtn.setText("筛选");
        this.areaBtnHide.setText("全部商区");
        this.sortBtnHide.setText("智能排序");
        this.filterBtnHide.setText("筛选");
        this.checkBoxes = new CheckBox[]{this.areaBtn.getCheckBtn(), this.sortBtn.getCheckBtn(), this.filterBtn.getCheckBtn()};
        this.hideCheckBoxes = new CheckBox[]{this.areaBtnHide.getCheckBtn(), this.sortBtnHide.getCheckBtn(), this.filterBtnHide.getCheckBtn()};
        this.areaBtn.setOnClickListener(this);
        this.sortBtn.setOnClickListener(this);
        this.filterBtn.setOnClickListener(this);
    }

    /**
     * Adds the three panels hidden to R.id.fragment_container in one transaction and stores them
     * in area, sort, filter order. Until this runs, fragments is null. hideAllFilters and
     * isFilterShowing check for that, while onClick, the panel callbacks and resetSelection index
     * fragments directly.
     */
    public void createFragments() {
        FragmentTransaction beginTransaction = this.hostFragment.getSupportFragmentManager().beginTransaction();
        this.areaFragment = new FragmentShopAreaList_Shangou();
        this.sortFragment = new FragmentShopSortList_Shangou();
        this.filterFragment = new FragmentShopShaixuan_Shangou();
        beginTransaction.add(R.id.fragment_container, this.areaFragment);
        beginTransaction.add(R.id.fragment_container, this.sortFragment);
        beginTransaction.add(R.id.fragment_container, this.filterFragment);
        beginTransaction.hide(this.areaFragment);
        beginTransaction.hide(this.sortFragment);
        beginTransaction.hide(this.filterFragment);
        this.fragments = new Fragment[]{this.areaFragment, this.sortFragment, this.filterFragment};
        beginTransaction.commit();
    }

    /**
     * Converts the view's drawing rect to screen coordinates and tests the point. Left and top are
     * replaced by the screen position, while right and bottom are shifted by it. For example, an
     * unscrolled 200x80 view at screen (40, 300) becomes (40,300)-(240,380), so the point (100,
     * 350) is inside. The Rect object is reused between calls.
     */
    public final boolean isTouchInView(View view, int x, int y) {
        if (this.drawingRect == null) {
            this.drawingRect = new Rect();
        }
        view.getDrawingRect(this.drawingRect);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = this.drawingRect;
        rect.left = location[0];
        rect.top = location[1];
        rect.right += location[0];
        rect.bottom += location[1];
        return rect.contains(x, y);
    }

    /**
     * Returns true only for an EditText when the event point is outside its window bounds or
     * exactly on an edge, since the comparisons are strict. For example, with a view at (0, 100)
     * sized 300x50, y 120 gives false and y 160 gives true. Null or any other view gives false.
     */
    public boolean shouldHideKeyboard(View view, MotionEvent event) {
        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = view.getHeight() + top;
            int right = view.getWidth() + left;
            return !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * True when any panel is not hidden. Before createFragments has run it returns false.
     */
    public boolean isFilterShowing() {
        if (this.fragments != null) {
            FragmentTransaction beginTransaction = this.hostFragment.getSupportFragmentManager().beginTransaction();
            boolean showing = false;
            for (int i = 0; i < this.fragments.length; i++) {
                if (!this.fragments[i].isHidden()) {
                    showing = true;
                }
            }
            beginTransaction.commit();
            return showing;
        }
        return false;
    }

    /**
     * Dispatches by view id. The inline and pinned buttons share ids, so both copies reach the
     * same branch, and each branch passes the inline button as the toggle key together with the
     * pinned checkbox. Every branch requires isLoggedIn and no running request. After the toggle,
     * the open panel is synced to the current state. A click on showHideLayout itself matches no
     * branch.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_area) {
            if (!isLoggedIn()) {
                showLoginPrompt();
                return;
            }
            if (this.isRequesting) {
                return;
            }
            toggleFilterTab(this.areaBtn, this.hideCheckBoxes[0], this.fragments[0]);
            // -1 becomes 0 so the first entry is marked when nothing was chosen yet.
            if (this.areaIndex == -1) {
                this.areaIndex = 0;
            }
            if (this.areaTab == -1) {
                this.areaTab = 0;
            }
            // Tab 0 marks the district at areaIndex, and tab 1 marks the distance at
            // distanceIndex. Any other tab leaves the list unmarked.
            int tab = this.areaTab;
            if (tab == 0) {
                this.areaFragment.subAdapter.setSelectedIndex(this.areaIndex);
                this.areaFragment.subAreaList.setSelection(this.areaIndex);
            } else if (tab == 1) {
                this.areaFragment.subAdapter.setSelectedIndex(this.distanceIndex);
                this.areaFragment.subAreaList.setSelection(this.distanceIndex);
            }
        } else if (id == R.id.btn_shaixuan) {
            if (!isLoggedIn()) {
                showLoginPrompt();
                return;
            }
            if (this.isRequesting) {
                return;
            }
            toggleFilterTab(this.filterBtn, this.hideCheckBoxes[2], this.fragments[2]);
            this.filterFragment.selectItems(this.timeFilter, this.typeFilter, this.priceFilter, this.openFilter);
        } else if (id == R.id.btn_sort) {
            if (!isLoggedIn()) {
                showLoginPrompt();
                return;
            }
            if (this.isRequesting) {
                return;
            }
            toggleFilterTab(this.sortBtn, this.hideCheckBoxes[1], this.fragments[1]);
            if (this.sortIndex == -1) {
                this.sortIndex = 0;
            }
            // The sort panel's adapter index is set directly, so notifyDataSetChanged is needed to
            // redraw the mark.
            ShopSortAdapter sortAdapter = this.sortFragment.areaAdapter;
            sortAdapter.selectedIndex = this.sortIndex;
            sortAdapter.notifyDataSetChanged();
            this.sortFragment.areaListView.setSelection(this.sortIndex);
        }
    }

    /**
     * Starts over from page 1 with the current filters. It resets paging, the footer, the seen ids
     * and isRequesting, then requests. Clearing isRequesting lets this request start even while an
     * earlier one is still pending.
     */
    public void resetAndLoad() {
        pageIndex = 1;
        this.refreshLayout.resetNoMoreData();
        this.hasMore = true;
        this.shopIdsSeen = ",";
        this.isRequesting = false;
        requestShopList();
    }

    /**
     * query is a query string of key=value pairs split on '&'. A pair without exactly one '=' is
     * skipped, so "flag" and "a=b=c" are ignored. When a key repeats, the last value wins. The
     * distance key is recognised but dropped.
     */
    public final void applyUrlParams(String query) {
        if (AppUtils.isNotBlank(query)) {
            String[] pairs = query.split("&");
            String pid = "";
            String areaParam = "";
            String catId = "";
            String orderParam = "";
            String listTime = "";
            String listType = "";
            String listPrice = "";
            String listOpen = "";
            String discount = "";
            String showTopCat = "";
            if (pairs != null && pairs.length > 0) {
                for (int i = 0; i < pairs.length; i++) {
                    // split("=") drops trailing empty strings, so "a=" yields one part and is
                    // skipped as well. For example, "pid=17&catid=5" gives pid "17" and catId "5".
                    String[] pair = pairs[i].split("=");
                    if (pair != null && pair.length == 2) {
                        String key = pair[0];
                        String value = pair[1];
                        if (key.equals("pid")) {
                            pid = value;
                        } else if (key.equals("areaid")) {
                            areaParam = value;
                        } else if (key.equals("catid")) {
                            catId = value;
                        } else if (key.equals("orderby")) {
                            orderParam = value;
                        } else if (!key.equals("distance")) {
                            if (key.equals("list_time")) {
                                listTime = value;
                            } else if (key.equals("list_type")) {
                                listType = value;
                            } else if (key.equals("list_pirce")) {
                                // list_pirce is the same parameter name that requestShopList
                                // sends.
                                listPrice = value;
                            } else if (key.equals("list_open")) {
                                listOpen = value;
                            } else if (key.equals("discount")) {
                                discount = value;
                            } else if (key.equals("showtopcat")) {
                                showTopCat = value;
                            }
                        }
                    }
                }
            }
            // pid "17" selects shopping and any other non-blank pid selects food. catid is looked
            // up in that category's table. The type bar is built only when pid is present, so a
            // catid without a pid leaves typeIndex unchanged.
            if (AppUtils.isNotBlank(pid)) {
                if (pid.equals("17")) {
                    this.category = CATEGORY_SHOPPING;
                    if (AppUtils.isNotBlank(catId)) {
                        selectTypeById(this.category, catId);
                    }
                } else {
                    this.category = CATEGORY_FOOD;
                    if (AppUtils.isNotBlank(catId)) {
                        selectTypeById(this.category, catId);
                    }
                }
                buildTypeBar(this.category);
            }
            // areaid is applied only when FilterOptions2.findCodeIndex finds it. Then the district
            // tab is selected and its label taken from districtNamesEn at that index.
            if (AppUtils.isNotBlank(areaParam)) {
                int findCodeIndex = FilterOptions2.findCodeIndex(areaParam);
                if (findCodeIndex != -1) {
                    this.areaType = "0";
                    this.areaId = areaParam;
                    this.areaTab = 0;
                    this.areaIndex = findCodeIndex;
                    this.distanceIndex = 0;
                    this.distance = "";
                    this.areaName = FilterOptions2.districtNamesEn[findCodeIndex];
                    this.areaBtn.setText(this.areaName);
                    this.areaBtnHide.setText(this.areaName);
                }
            }
            // A sort found at index 1 needs a location. Without hasLocation it is dropped with no
            // toast, and orderBy keeps its default.
            if (AppUtils.isNotBlank(orderParam)) {
                int findSortIndex = FilterOptions2.findSortIndex(orderParam);
                if (findSortIndex != -1) {
                    if (findSortIndex == 1) {
                        if (hasLocation()) {
                            this.orderBy = orderParam;
                            this.sortIndex = findSortIndex;
                            this.sortBtn.setText(FilterOptions2.sortOptions[findSortIndex]);
                            this.sortBtnHide.setText(FilterOptions2.sortOptions[findSortIndex]);
                        }
                    } else {
                        this.orderBy = orderParam;
                        this.sortIndex = findSortIndex;
                        this.sortBtn.setText(FilterOptions2.sortOptions[findSortIndex]);
                        this.sortBtnHide.setText(FilterOptions2.sortOptions[findSortIndex]);
                    }
                }
            }
            // The list filters are copied as given, without checking them against the filter
            // panel's options.
            if (AppUtils.isNotBlank(listType)) {
                this.typeFilter = listType;
            }
            if (AppUtils.isNotBlank(listTime)) {
                this.timeFilter = listTime;
            }
            if (AppUtils.isNotBlank(listOpen)) {
                this.openFilter = listOpen;
            }
            if (AppUtils.isNotBlank(listPrice)) {
                this.priceFilter = listPrice;
            }
            if (AppUtils.isNotBlank(discount)) {
                this.discountFilter = discount;
            }
            // Any non-blank showtopcat becomes layoutMode, but only "0" hides the type scrolls and
            // shows the pinned bar. buildTypeBar has already run above under the earlier
            // layoutMode.
            if (AppUtils.isNotBlank(showTopCat)) {
                this.layoutMode = showTopCat;
                if (showTopCat.equals("0")) {
                    this.typeScroll.setVisibility(View.GONE);
                    this.typeScrollHide.setVisibility(View.GONE);
                    this.showHideLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Copies the labels for the current area and sort choices onto both button copies. District
     * labels come from districtNamesEn by areaIndex, and distance labels from
     * YellowPageData.distanceLabels by distanceIndex. In the constructor it runs while areaType is
     * "0" and both indexes are -1, so there it changes nothing.
     */
    public void updateButtonTexts() {
        String[] strArr;
        if (this.areaType.equals("0") && this.areaIndex != -1) {
            strArr = FilterOptions2.districtNamesEn;
            this.areaBtn.setText(strArr[this.areaIndex]);
            this.areaBtnHide.setText(strArr[this.areaIndex]);
            this.areaName = strArr[this.areaIndex];
        } else if (this.areaType.equals("1") && this.distanceIndex != -1) {
            strArr = YellowPageData.distanceLabels;
            this.areaBtn.setText(strArr[this.distanceIndex]);
            this.areaBtnHide.setText(strArr[this.distanceIndex]);
            this.areaName = strArr[this.distanceIndex];
        }
        if (this.sortIndex != -1) {
            this.sortBtn.setText(FilterOptions2.sortOptions[this.sortIndex]);
            this.sortBtnHide.setText(FilterOptions2.sortOptions[this.sortIndex]);
        }
    }

    /**
     * With isLoggedIn, a URL containing "vppcomzhuanti" opens ZhuantiAct with it, any other
     * non-blank URL only shows a toast, and a blank URL does nothing. Without isLoggedIn the login
     * prompt is shown.
     */
    public final void openTopic(String url) {
        if (isLoggedIn()) {
            if (AppUtils.isNotBlank(url)) {
                if (url.contains("vppcomzhuanti")) {
                    this.hostFragment.startActivity(new Intent(this.hostFragment, ZhuantiAct.class).putExtra("url", url));
                } else {
                    showToast("列表页");
                }
            }
            return;
        }
        showLoginPrompt();
    }

    /**
     * Finds the index of typeKey, or 0 when it is absent. It sums item widths up to and including
     * that index in both rows, then scrolls each row so the item lands near the middle of the
     * screen. Both rows must already hold at least index+1 laid-out children.
     */
    public void scrollTypeBarTo(boolean delayed, String typeKey) {
        int length = this.typeKeys.length;
        int selected = 0;
        for (int i = 0; i < length; i++) {
            if (this.typeKeys[i].equals(typeKey)) {
                selected = i;
                break;
            }
        }
        int totalWidth = 0;
        int selectedWidth = 0;
        int totalWidthHide = 0;
        int selectedWidthHide = 0;
        for (int i = 0; i <= selected; i++) {
            int width = this.typeLayout.getChildAt(i).getWidth();
            totalWidth += width;
            if (i == selected) {
                selectedWidth = width;
            }
            int widthHide = this.typeLayoutHide.getChildAt(i).getWidth();
            totalWidthHide += widthHide;
            if (i == selected) {
                selectedWidthHide = widthHide;
            }
        }
        // Center the selected item on the screen
        int scrollX = (int) (totalWidth - (this.screenWidth + selectedWidth - DisplayUtils.dpToPx(this.hostFragment, 15.0f)) / 2.0f);
        // Items near the start give a negative offset, which is clamped so the row never scrolls
        // left of its origin.
        if (scrollX < 0) {
            scrollX = 0;
        }
        int scrollXHide = (int) (totalWidthHide - (this.screenWidth + selectedWidthHide - DisplayUtils.dpToPx(this.hostFragment, 15.0f)) / 2.0f);
        if (scrollXHide < 0) {
            scrollXHide = 0;
        }
        // delayed adds another 100 ms delay for callers that run right after the bar was rebuilt.
        if (delayed) {
            final int hideScrollX = scrollXHide;
            final int showScrollX = scrollX;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    typeScroll.smoothScrollTo(showScrollX, 0);
                    typeScrollHide.smoothScrollTo(hideScrollX, 0);
                }
            }, 100);
            return;
        }
        this.typeScroll.smoothScrollTo(scrollX, 0);
        this.typeScrollHide.smoothScrollTo(scrollXHide, 0);
    }

    /**
     * Does nothing without isLoggedIn, with no login prompt, or while a request runs. Otherwise it
     * starts over from page 1.
     */
    public void reloadList() {
        if (!isLoggedIn()) {
            return;
        }
        if (!this.isRequesting) {
            resetData();
            resetAndLoad();
        }
    }

    /**
     * Every page load goes through here. With hasMore false it only shows a toast and closes the
     * footer. Without isLoggedIn or while a request is running it closes the footer and returns.
     * Otherwise it builds the parameters from the current state, sets isRequesting and posts
     * through HttpHelper, and ShopListResultCallback receives the outcome.
     */
    public void requestShopList() {
        if (this.hasMore) {
            this.refreshLayout.setEnableLoadMore(true);
        } else {
            showToast("没有更多数据了");
            this.refreshLayout.finishLoadMore();
            return;
        }
        if (!isLoggedIn()) {
            showLoginPrompt();
            this.refreshLayout.finishLoadMore();
            return;
        }
        if (!this.isRequesting) {
            this.lastRequestTime = System.currentTimeMillis();
            // The filter buttons are highlighted whenever any list filter differs from "-1".
            if (this.timeFilter.equals("-1") && this.typeFilter.equals("-1") && this.priceFilter.equals("-1") && this.openFilter.equals("-1")) {
                this.filterBtn.setHighlighted(false);
                this.filterBtnHide.setHighlighted(false);
            } else {
                this.filterBtn.setHighlighted(true);
                this.filterBtnHide.setHighlighted(true);
            }
            // Only page 1 swaps the content area to the full loading view. Later pages rely on the
            // footer.
            if (this.pageIndex == 1) {
                this.nestedScrollView.setVisibility(View.VISIBLE);
                this.loadingLayout.setVisibility(View.VISIBLE);
                this.loadingView.startSpinning();
                this.noDataLayout.setVisibility(View.GONE);
                this.waitOpenLayout.setVisibility(View.GONE);
                this.refreshLayout.setVisibility(View.GONE);
            }

            HashMap hashMap = new HashMap();
            hashMap.put("controlAction", "dianpu" + "/orderShopList" + "5.8.6");
            hashMap.put("pageIndex", this.pageIndex + "");
            if (this.category.equals(CATEGORY_FOOD)) {
                hashMap.put("pid", "1");
            } else {
                hashMap.put("pid", "17");
            }
            // typeIndex must be a valid index into typeKeys, which only buildTypeBar fills. Until
            // then the category's own table, which selectTypeById also indexes, is used.
            String[] catKeys = this.typeKeys != null ? this.typeKeys : (this.category.equals(CATEGORY_FOOD) ? FilterOptions2.foodSubcategoryCodes : FilterOptions2.shoppingCodeAlt);
            hashMap.put("catid", catKeys[this.typeIndex]);
            hashMap.put("orderby", this.orderBy);
            hashMap.put("areaid", this.areaId);
            // list_search is "1" when at least one list filter is set, else empty.
            if (this.timeFilter.equals("-1") && this.typeFilter.equals("-1") && this.priceFilter.equals("-1") && this.openFilter.equals("-1")) {
                hashMap.put("list_search", "");
            } else {
                hashMap.put("list_search", "1");
            }
            // Each unset filter ("-1") is sent as an empty string rather than omitted.
            if (this.timeFilter.equals("-1")) {
                hashMap.put("list_time", "");
            } else {
                hashMap.put("list_time", this.timeFilter);
            }
            if (this.typeFilter.equals("-1")) {
                hashMap.put("list_type", "");
            } else {
                hashMap.put("list_type", this.typeFilter);
            }
            if (this.priceFilter.equals("-1")) {
                hashMap.put("list_pirce", "");
            } else {
                hashMap.put("list_pirce", this.priceFilter);
            }
            if (this.openFilter.equals("-1")) {
                hashMap.put("list_open", "");
            } else {
                hashMap.put("list_open", this.openFilter);
            }

            // discount is sent only when it equals "1".
            if (AppUtils.isNotBlank(this.discountFilter) && this.discountFilter.equals("1")) {
                hashMap.put("discount", this.discountFilter);
            }
            hashMap.put("keywords", this.keywords);
            String longitude = this.prefs.getString("lastLocationLongitude");
            String latitude2 = this.prefs.getString("lastLocationLatitude");
            // distance is non-blank only after a distance pick, so districts are sent without it.
            if (AppUtils.isNotBlank(this.distance)) {
                hashMap.put("distance", this.distance);
            }
            // Coordinates are sent only when hasLocation holds, using the raw stored strings.
            if (hasLocation()) {
                hashMap.put("longitude", longitude);
                hashMap.put("latitude", latitude2);
            }
            hashMap.put("flashorderfrom", "list");
            System.out.println("print info sendParams = " + hashMap.toString());
            // Set just before posting, so further load-more calls are turned away until a callback
            // clears it.
            this.isRequesting = true;
            BaseFragment baseFragment = this.hostFragment;
            HttpHelper.postDefault(baseFragment, hashMap, 0, new ShopListResultCallback());
        } else {
            this.refreshLayout.finishLoadMore();
        }
    }

    /**
     * RecyclerView adapter over a shared MapPoi list. This class creates two instances: "list" for
     * the paged shops and "normal" for recommended shops. Both draw shop rows and the footer the
     * same way.
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final String TYPE_LIST = "list";
        public static final String TYPE_NORMAL = "normal";
        public String adapterType;
        public ArrayList<MapPoi> items = new ArrayList<>();

        public MyAdapter(String str) {
            this.adapterType = str;
        }

        /**
         * Keeps the caller's list reference. The owner mutates that list and then notifies the
         * adapter.
         */
        public void setItems(ArrayList<MapPoi> arrayList) {
            this.items = arrayList;
        }

        /**
         * A null entry or one whose isVisible is true becomes view type 1, the footer; other
         * entries become type 0, a shop row. handleOkResult appends a MapPoi with setVisible(true)
         * as the end-of-list marker.
         */
        @Override
        public int getItemViewType(int i) {
            MapPoi mapPoi = this.items.get(i);
            return (mapPoi == null || mapPoi.isVisible()) ? 1 : 0;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view;
            // Type 0 inflates the shop row layout, and every other type the footer layout.
            if (i == 0) {
                view = LayoutInflater.from(ShangouList_view.this.hostFragment).inflate(R.layout.shop_shangou_item, viewGroup, false);
                return new ItemViewHolder(view);
            } else {
                view = LayoutInflater.from(ShangouList_view.this.hostFragment).inflate(R.layout.shangou_item_footer_new, viewGroup, false);
                return new FooterViewHolder(view);
            }
        }

        /**
         * Binds one shop. handleOkResult stores response fields through MapPoi setters used as
         * plain slots, and binding reads them back the same way. getCity holds thumb,
         * getDetailLink discount, getDistrict status, getShortDesc nexttime, getWebsite appoint
         * and getArea stars. getSummary holds othertag, getFeatures peisong_new, getImageUrl
         * areaname, getAddressLine the category name, getWeight distance, getMenus products and
         * getRate new_open.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                final MapPoi mapPoi = this.items.get(i);
                // Opens the shop page in ZhuantiAct. The URL is the "order" flash value +
                // "m/shop-" + key + ".html", for example key "42" gives base + "m/shop-42.html".
                // The URL is empty when the flash value is blank.
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String flashValue = AppUtils.getFlashValue(ShangouList_view.this.hostFragment, "order");
                        String shopUrl = "";
                        if (AppUtils.isNotBlank(flashValue)) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(flashValue);
                            stringBuilder.append("m/shop-");
                            stringBuilder.append(mapPoi.getKey());
                            stringBuilder.append(".html");
                            shopUrl = stringBuilder.toString();
                        }
                        ShangouList_view.this.hostFragment.startActivity(new Intent(ShangouList_view.this.hostFragment, ZhuantiAct.class).putExtra("url", shopUrl));
                    }
                });
                String city = mapPoi.getCity();
                Glide.with(ShangouList_view.this.hostFragment).load(city).apply(ShangouList_view.this.imageOptions).into(itemViewHolder.thumbImage);
                city = mapPoi.getDetailLink();
                // The discount line and its arrow show only when the discount text is non-blank.
                if (AppUtils.isNotBlank(city)) {
                    itemViewHolder.discountText.setVisibility(View.VISIBLE);
                    itemViewHolder.discountText.setText(city);
                    itemViewHolder.discountArrow.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.discountText.setVisibility(View.GONE);
                    itemViewHolder.discountArrow.setVisibility(View.GONE);
                }
                // The status block shows only with a non-blank status. Inside it, the next-time
                // and appointment lines each show only when their own text is non-blank.
                city = mapPoi.getDistrict();
                if (AppUtils.isNotBlank(city)) {
                    itemViewHolder.restLayout.setVisibility(View.VISIBLE);
                    itemViewHolder.statusText.setText(Html.fromHtml(city));
                    city = mapPoi.getShortDesc();
                    if (AppUtils.isNotBlank(city)) {
                        itemViewHolder.timeText.setText(Html.fromHtml(city));
                        itemViewHolder.timeText.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.timeText.setVisibility(View.GONE);
                    }
                    city = mapPoi.getWebsite();
                    if (AppUtils.isNotBlank(city)) {
                        itemViewHolder.appointText.setText(Html.fromHtml(city));
                        itemViewHolder.appointText.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.appointText.setVisibility(View.GONE);
                    }
                } else {
                    itemViewHolder.restLayout.setVisibility(View.GONE);
                }
                itemViewHolder.titleText.setText(Html.fromHtml(mapPoi.getName()));
                String area = mapPoi.getArea();
                // A blank rating becomes "0", which the next check turns into the no-rating label.
                if (AppUtils.isBlank(area)) {
                    area = "0";
                }
                itemViewHolder.scoreText.setText(area);
                float parseFloat = Float.valueOf(area).floatValue();

                // A rating of 0 hides the star and shows the no-rating text in the regular font.
                // Otherwise the star drawable follows bands: below 0.5 star1, below 3 star2, below
                // 4 star3, below 4.5 star4, else star5. For example, 3.7 gives star3 and 4.5 gives
                // star5.
                if (parseFloat == 0.0f) {
                    itemViewHolder.starImage.setVisibility(View.GONE);
                    itemViewHolder.scoreText.setText("暂无评分");
                    itemViewHolder.scoreText.setTextColor(-7566196);
                    itemViewHolder.scoreText.setTypeface(regularFont);
                } else {
                    itemViewHolder.starImage.setVisibility(View.VISIBLE);
                    itemViewHolder.scoreText.setTypeface(mediumFont);
                    if (parseFloat < 0.5d) {
                        itemViewHolder.starImage.setBackgroundResource(R.drawable.star1);
                        itemViewHolder.scoreText.setTextColor(-1381654);
                    } else if (parseFloat < 3.0f) {
                        itemViewHolder.starImage.setBackgroundResource(R.drawable.star2);
                        itemViewHolder.scoreText.setTextColor(-72793);
                    } else if (parseFloat < 4.0f) {
                        itemViewHolder.starImage.setBackgroundResource(R.drawable.star3);
                        itemViewHolder.scoreText.setTextColor(-215005);
                    } else if (parseFloat < 4.5d) {
                        itemViewHolder.starImage.setBackgroundResource(R.drawable.star4);
                        itemViewHolder.scoreText.setTextColor(-163805);
                    } else if (((double) parseFloat) >= 4.5d) {
                        itemViewHolder.starImage.setBackgroundResource(R.drawable.star5);
                        itemViewHolder.scoreText.setTextColor(-2543311);
                    }
                }

                city = mapPoi.getSummary();
                if (AppUtils.isNotBlank(city)) {
                    itemViewHolder.tagText.setVisibility(View.VISIBLE);
                    itemViewHolder.tagText.setText(Html.fromHtml(city));
                } else {
                    itemViewHolder.tagText.setVisibility(View.GONE);
                }
                ArrayList<String> features = mapPoi.getFeatures();
                // Cleared first because holders are recycled. Without clearing, tags from an
                // earlier shop would remain.
                itemViewHolder.tagFlow.removeAllViews();
                if (AppUtils.isListNotEmpty(features)) {
                    for (int i2 = 0; i2 < features.size(); i2++) {
                        TextView tagView = (TextView) View.inflate(ShangouList_view.this.hostFragment, R.layout.shangou_list_meishi_peisong_item, null).findViewById(R.id.tv_peisong);
                        tagView.setText(features.get(i2));
                        itemViewHolder.tagFlow.addView(tagView);
                    }
                }

                itemViewHolder.areaText.setText(mapPoi.getImageUrl());
                itemViewHolder.typeText.setText(mapPoi.getAddressLine());
                float weight = mapPoi.getWeight();
                // A weight of -1 (no distance in the response) or 1,000,000 and above hides the
                // distance. Under 1000 it shows whole metres, for example 850 gives "850m". From
                // 1000 up it shows kilometres with "#.0", so 1234 gives "1.2km" and 1000 gives
                // "1.0km".
                if (weight == -1.0f || weight >= 1000000.0f) {
                    itemViewHolder.distanceText.setVisibility(View.GONE);
                } else {
                    String format;
                    DecimalFormat decimalFormat = new DecimalFormat("#.0");
                    float f = weight / 1000.0f;
                    if (f < 1.0f) {
                        format = (int) weight + "m";
                    } else {
                        format = decimalFormat.format(f) + "km";
                    }
                    itemViewHolder.distanceText.setText(format);
                    itemViewHolder.distanceText.setVisibility(View.VISIBLE);
                }
                ArrayList<ProfileBean> menus = mapPoi.getMenus();
                // The product strip is hidden when menus is null or empty. Otherwise it is rebuilt
                // from scratch, for the same recycling reason as the tags.
                if (AppUtils.isListEmpty(menus)) {
                    itemViewHolder.productLayout.setVisibility(View.GONE);
                } else {
                    itemViewHolder.productLayout.setVisibility(View.VISIBLE);
                    itemViewHolder.productListLayout.removeAllViews();
                    for (int i3 = 0; i3 < menus.size(); i3++) {
                        final ProfileBean profileBean = menus.get(i3);
                        View inflate2 = View.inflate(ShangouList_view.this.hostFragment, R.layout.shop_shangou_product_item_new, null);
                        // ProfileBean setters are used as plain slots here. getNickname holds
                        // price, getAvatarUrl discount_txt, getEmail original_price, getBio the
                        // product name and getLocation the product URL.
                        city = profileBean.getNickname();
                        TextView textView = (TextView) inflate2.findViewById(R.id.tv_price);
                        if (AppUtils.isBlank(city)) {
                            textView.setVisibility(View.GONE);
                        } else {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(city);
                        }
                        city = profileBean.getAvatarUrl();
                        TextView textView2 = (TextView) inflate2.findViewById(R.id.tv_discount);
                        if (AppUtils.isBlank(city)) {
                            textView2.setVisibility(View.GONE);
                        } else {
                            textView2.setVisibility(View.VISIBLE);
                            textView2.setText(city);
                        }
                        city = profileBean.getEmail();
                        TextView textView3 = (TextView) inflate2.findViewById(R.id.tv_price_origin);
                        if (AppUtils.isBlank(city)) {
                            textView3.setVisibility(View.GONE);
                        } else {
                            textView3.setVisibility(View.VISIBLE);
                            textView3.setText(city);
                            // The original price is struck through.
                            textView3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        String bio = profileBean.getBio();
                        TextView textView4 = (TextView) inflate2.findViewById(R.id.tv_name);
                        if (AppUtils.isBlank(bio)) {
                            textView4.setVisibility(View.GONE);
                        } else {
                            textView4.setVisibility(View.VISIBLE);
                            textView4.setText(Html.fromHtml(bio));
                        }
                        final String location = profileBean.getLocation();
                        // A product tap opens the product's own URL when it is non-blank, else the
                        // shop page built the same way as a row tap.
                        inflate2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AppUtils.isNotBlank(location)) {
                                    ShangouList_view.this.hostFragment.startActivity(new Intent(ShangouList_view.this.hostFragment, ZhuantiAct.class).putExtra("url", location));
                                    return;
                                }
                                Intent intent = new Intent(ShangouList_view.this.hostFragment, ZhuantiAct.class);
                                String flashValue = AppUtils.getFlashValue(ShangouList_view.this.hostFragment, "order");
                                String shopUrl = "";
                                if (AppUtils.isNotBlank(flashValue)) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append(flashValue);
                                    stringBuilder.append("m/shop-");
                                    stringBuilder.append(mapPoi.getKey());
                                    stringBuilder.append(".html");
                                    shopUrl = stringBuilder.toString();
                                }
                                intent.putExtra("url", shopUrl);
                                ShangouList_view.this.hostFragment.startActivity(intent);
                            }
                        });
                        itemViewHolder.productListLayout.addView(inflate2);
                    }
                }
                // The new badge shows only when new_open is exactly "1".
                city = mapPoi.getRate();
                if (AppUtils.isNotBlank(city) && city.equals("1")) {
                    itemViewHolder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.newBadge.setVisibility(View.GONE);
                }
            } else {
                // The footer has nothing to bind.
                boolean z = viewHolder instanceof FooterViewHolder;
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
    }

    /**
     * Plain holder for the end-of-list footer layout.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(@NonNull View view) {
            super(view);
        }
    }

    /**
     * Caches every view of a shop row so binding does no lookups. The tag flow is limited to a
     * single line.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView areaText;
        public RelativeLayout restLayout;
        public LinearLayout restContent;
        public TextView appointText;
        public TextView distanceText;
        public LinearLayout productLayout;
        public LinearLayout productListLayout;
        public TextView extraLabel;
        public ImageView discountArrow;
        public TextView discountText;
        public View itemView;
        public TextView newBadge;
        public TextView scoreText;
        public ImageView starImage;
        public TextView statusText;
        public FlowLayoutViewCenter_New tagFlow;
        public TextView tagText;
        public ImageView thumbImage;
        public TextView timeText;
        public TextView titleText;
        public TextView typeText;

        public ItemViewHolder(@NonNull View view) {
            super(view);
            this.itemView = view;
            this.thumbImage = (ImageView) view.findViewById(R.id.img);
            this.titleText = (TextView) view.findViewById(R.id.tv_title);
            this.areaText = (TextView) view.findViewById(R.id.tv_area);
            this.typeText = (TextView) view.findViewById(R.id.tv_type);
            this.distanceText = (TextView) view.findViewById(R.id.tv_distance);
            this.discountText = (TextView) view.findViewById(R.id.tv_discount_2);
            this.discountArrow = (ImageView) view.findViewById(R.id.img_discount_sanjiao);
            this.starImage = (ImageView) view.findViewById(R.id.img_star);
            this.scoreText = (TextView) view.findViewById(R.id.tv_star);
            this.tagText = (TextView) view.findViewById(R.id.tv_tag);
            this.timeText = (TextView) view.findViewById(R.id.tv_time);
            this.productLayout = (LinearLayout) view.findViewById(R.id.ll_product);
            this.productListLayout = (LinearLayout) view.findViewById(R.id.ll_product_list);
            this.newBadge = (TextView) view.findViewById(R.id.tv_xin);
            this.restLayout = (RelativeLayout) view.findViewById(R.id.rl_xiuxi);
            this.restContent = (LinearLayout) view.findViewById(R.id.rl_xiuxi_content);
            this.statusText = (TextView) view.findViewById(R.id.tv_status);
            this.appointText = (TextView) view.findViewById(R.id.tv_yuyue);
            this.tagFlow = (FlowLayoutViewCenter_New) view.findViewById(R.id.flow_tag);
            this.tagFlow.setMaxLine(1);
        }
    }

    /**
     * Advances a ViewPager every 5 s on the looper of the thread that created it. MSG_START
     * schedules the first tick. Each MSG_AUTO_SCROLL moves one page forward only when 5000 ms have
     * passed since the last MSG_UPDATE_TIME, then schedules the next tick. MSG_STOP cancels the
     * pending tick, and MSG_UPDATE_TIME records arg1 as the current page together with the current
     * time.
     */
    public class BannerHandler extends Handler {
        public static final long SCROLL_INTERVAL = 5000L;
        public static final int MSG_AUTO_SCROLL = 1;
        public static final int MSG_STOP = 2;
        public static final int MSG_START = 3;
        public static final int MSG_UPDATE_TIME = 4;
        public int currentPage;
        public long lastTouchTime;
        public ViewPager viewPager;
        /**
         * Holds the owning view weakly, so queued messages do not keep it reachable. Messages do
         * nothing once it is gone.
         */
        public WeakReference<ShangouList_view> hostRef;

        public BannerHandler(WeakReference<ShangouList_view> weakReference) {
            this.currentPage = 0;
            this.lastTouchTime = 0;
            this.hostRef = weakReference;
        }

        /**
         * Returns to page 0 and drops every queued message of the four kinds.
         */
        public void resetBanner() {
            this.currentPage = 0;
            this.lastTouchTime = 0;
            removeMessages(MSG_AUTO_SCROLL);
            removeMessages(MSG_STOP);
            removeMessages(MSG_START);
            removeMessages(MSG_UPDATE_TIME);
        }

        /**
         * Removing any pending tick before sending a new one keeps at most one MSG_AUTO_SCROLL
         * queued.
         */
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (((ShangouList_view) this.hostRef.get()) != null) {
                switch (message.what) {
                    case MSG_STOP:
                        if (hasMessages(MSG_AUTO_SCROLL)) {
                            removeMessages(MSG_AUTO_SCROLL);
                            return;
                        }
                        return;
                    case MSG_AUTO_SCROLL:
                        // With lastTouchTime at 0, every tick advances. After an update at time t,
                        // a tick at t+3 s is skipped and the one at t+8 s advances.
                        if (System.currentTimeMillis() - this.lastTouchTime >= 5000) {
                            this.currentPage++;
                            if (this.viewPager != null) {
                                // currentPage only increases. BannerPagerAdapter wraps it with a
                                // modulo, and its count is Integer.MAX_VALUE when there is more
                                // than one image.
                                this.viewPager.setCurrentItem(this.currentPage);
                            }
                        }
                        if (hasMessages(MSG_AUTO_SCROLL)) {
                            removeMessages(MSG_AUTO_SCROLL);
                        }
                        sendEmptyMessageDelayed(MSG_AUTO_SCROLL, SCROLL_INTERVAL);
                        return;
                    case MSG_START:
                        if (hasMessages(MSG_AUTO_SCROLL)) {
                            removeMessages(MSG_AUTO_SCROLL);
                        }
                        sendEmptyMessageDelayed(MSG_AUTO_SCROLL, SCROLL_INTERVAL);
                        return;
                    case MSG_UPDATE_TIME:
                        this.currentPage = message.arg1;
                        this.lastTouchTime = System.currentTimeMillis();
                        return;
                    default:
                        return;
                }
            }
        }

        public void setViewPager(ViewPager viewPager) {
            this.viewPager = viewPager;
        }
    }

    /**
     * Pager over a fixed list of ImageViews that wraps around. With two or more images, getCount
     * reports Integer.MAX_VALUE and positions map by modulo, so with 3 images position 7 shows
     * image 1. With one image the count is 1, and with none it is 0.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        public ArrayList<ImageView> images;

        public BannerPagerAdapter(ArrayList<ImageView> arrayList) {
            this.images = arrayList;
        }

        @Override
        public int getCount() {
            return this.images.size() > 1 ? Integer.MAX_VALUE : this.images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            // The negative branch maps a negative position back into range, for example -1 with 3
            // images gives 2.
            i %= this.images.size();
            if (i < 0) {
                i += this.images.size();
            }
            ImageView imageView = this.images.get(i);
            // The same ImageView serves every position that maps to it, so it is detached from its
            // previous parent before being added again.
            ViewParent parent = imageView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(imageView);
            }
            viewGroup.addView(imageView);
            return imageView;
        }

        /**
         * Nothing is removed here. The next instantiateItem for the same image detaches and moves
         * it.
         */
        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        }
    }

    /**
     * scrollSlop is 1 dp in pixels, the step size below which scrolling resumes Glide.
     */
    public int scrollSlop;
    public boolean pendingLoad;
    /**
     * Created on first use and reused by every isTouchInView call.
     */
    public Rect drawingRect;

    /**
     * Receives the outcome of requestShopList. The three failure handlers do the same cleanup:
     * clear isRequesting, close the footer, hide the loading view and show a toast. They leave
     * pageIndex, hasMore and lastRequestKey unchanged, so the same page can be requested again.
     */
    public class ShopListResultCallback implements ResultCallback {

        @Override
        public void handleTimeOut() {
            if (!destroyed) {
                isRequesting = false;
                refreshLayout.finishLoadMore();
                loadingLayout.setVisibility(View.GONE);
                loadingView.stopSpinning();
                showToast("请求超时，请检查网络后重试");
            }
        }

        @Override
        public void handleErrorStr(String str) {
            if (!destroyed) {
                isRequesting = false;
                refreshLayout.finishLoadMore();
                loadingLayout.setVisibility(View.GONE);
                loadingView.stopSpinning();
                showToast(str);
            }
        }

        @Override
        public void handleUnknowResult(String str) {
            if (!destroyed) {
                isRequesting = false;
                refreshLayout.finishLoadMore();
                loadingLayout.setVisibility(View.GONE);
                loadingView.stopSpinning();
                showToast(str);
            }
        }

        /**
         * Handles three outcomes. waitopen "1" shows the wait-open screen. recommend "1" shows the
         * parsed shops in the secondary list. Otherwise the shops are paged into listItems. After
         * any of them it clears isRequesting, sets dataLoaded and hides the loading view. A
         * missing required key makes getString throw, and the catch performs the failure cleanup
         * with a toast of the exception text.
         */
        @Override
        @SuppressLint("SimpleDateFormat")
        public void handleOkResult(JSONObject jSONObject) {
            try {
                if (destroyed) {
                    return;
                }
                // Checked first. On the wait-open screen, "res" and "recommend" are not read at
                // all.
                String waitOpen = jSONObject.optString("waitopen");
                if (AppUtils.isNotBlank(waitOpen) && waitOpen.equals("1")) {
                    refreshLayout.setVisibility(View.GONE);
                    nestedScrollView.setVisibility(View.VISIBLE);
                    waitOpenLayout.setVisibility(View.VISIBLE);
                    refreshLayout.finishLoadMore();
                } else {
                    String recommend = jSONObject.getString("recommend");
                    ArrayList<MapPoi> pageItems = new ArrayList<>();
                    int length = 0;
                    // "res" is first read as text. A non-empty JSON array's text is never blank,
                    // and an empty array is caught by the length check below.
                    if (AppUtils.isNotBlank(jSONObject.getString("res"))) {
                        JSONArray jSONArray = jSONObject.getJSONArray("res");
                        if (jSONArray != null && jSONArray.length() > 0) {
                            // length counts every raw entry, including duplicates skipped later,
                            // and hasMore is decided from it. For example, 20 entries of which 3
                            // were already seen add 17 shops and keep hasMore true.
                            length = jSONArray.length();
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject shop = jSONArray.getJSONObject(i);
                                String shopId = shop.getString("sid");
                                String thumb = shop.getString("thumb");
                                String isOpen = shop.getString("isopen");
                                String stars = shop.getString("stars");
                                if (AppUtils.isBlank(stars)) {
                                    stars = "0";
                                }
                                String name = shop.getString("name");
                                String discount = shop.optString("discount");
                                String status = shop.optString("status");
                                String shopAreaName = shop.getString("areaname");
                                String catId = shop.getString("catid");
                                String categoryName = FilterOptions2.getCategoryName(catId);
                                // A blank distance becomes -1, which binding hides. Otherwise
                                // getInt must find a number.
                                int distanceValue = AppUtils.isBlank(shop.optString("distance")) ? -1 : shop.getInt("distance");
                                String otherTag = shop.optString("othertag");
                                String nextTime = shop.optString("nexttime");
                                String appoint = shop.optString("appoint");
                                String newOpen = shop.optString("new_open");
                                ArrayList<ProfileBean> menus;
                                JSONArray productArray;
                                // Products are read only when the value is a non-empty array.
                                // Otherwise menus stays null and the product strip is hidden.
                                if (AppUtils.isNotBlank(shop.optString("products"))
                                        && (productArray = shop.optJSONArray("products")) != null
                                        && productArray.length() > 0) {
                                    menus = new ArrayList<>();
                                    for (int i2 = 0; i2 < productArray.length(); i2++) {
                                        JSONObject product = productArray.getJSONObject(i2);
                                        String productName = product.optString("name");
                                        String price = product.optString("price");
                                        String originalPrice = product.optString("original_price");
                                        String discountText = product.optString("discount_txt");
                                        String productUrl = product.optString("url");
                                        ProfileBean profileBean = new ProfileBean();
                                        profileBean.setBio(productName);
                                        profileBean.setNickname(price);
                                        profileBean.setEmail(originalPrice);
                                        profileBean.setAvatarUrl(discountText);
                                        profileBean.setLocation(productUrl);
                                        menus.add(profileBean);
                                    }
                                } else {
                                    menus = null;
                                }
                                // A missing or empty peisong_new leaves the tags null, which
                                // binding treats as no tags.
                                JSONArray deliveryArray = shop.optJSONArray("peisong_new");
                                ArrayList<String> deliveryTags;
                                if (deliveryArray == null || deliveryArray.length() <= 0) {
                                    deliveryTags = null;
                                } else {
                                    deliveryTags = new ArrayList<>();
                                    for (int i2 = 0; i2 < deliveryArray.length(); i2++) {
                                        deliveryTags.add(deliveryArray.getString(i2));
                                    }
                                }
                                MapPoi shopPoi = new MapPoi();
                                shopPoi.setKey(shopId);
                                shopPoi.setCity(thumb);
                                shopPoi.setThumbnail(isOpen);
                                shopPoi.setName(name);
                                shopPoi.setArea(stars);
                                shopPoi.setFeatures(deliveryTags);
                                shopPoi.setDistrict(status);
                                shopPoi.setDetailLink(discount);
                                shopPoi.setImageUrl(shopAreaName);
                                shopPoi.setCode(catId);
                                shopPoi.setAddressLine(categoryName);
                                shopPoi.setWeight(distanceValue);
                                shopPoi.setSummary(otherTag);
                                shopPoi.setShortDesc(nextTime);
                                shopPoi.setMenus(menus);
                                shopPoi.setRate(newOpen);
                                shopPoi.setWebsite(appoint);
                                // Skip shops already shown on an earlier page
                                if (!shopIdsSeen.contains("," + shopId + ",")) {
                                    shopIdsSeen += shopId + ",";
                                    pageItems.add(shopPoi);
                                }
                            }
                        }
                    }
                    // The footer is closed before branching, so both the recommend and normal
                    // paths start from a finished state.
                    refreshLayout.finishLoadMore();
                    // In recommend mode normalItems is replaced wholesale and the main list is
                    // hidden. pageIndex and hasMore stay as they were.
                    if (AppUtils.isNotBlank(recommend) && recommend.equals("1")) {
                        refreshLayout.setVisibility(View.GONE);
                        nestedScrollView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        normalItems.clear();
                        normalItems.addAll(pageItems);
                        normalAdapter.notifyDataSetChanged();
                        // The first such response only sets the flag. Later responses call
                        // adjustFilterBar with the bar position.
                        if (scrollPending) {
                            adjustFilterBar((int) btnShowLayout.getY() - headerHeight, true);
                        } else {
                            scrollPending = true;
                        }
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        nestedScrollView.setVisibility(View.GONE);
                        // 20 is the page size assumed here: a page with fewer raw entries is the
                        // last one.
                        if (length < 20) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        // Page 1 replaces the list. When it is also the last page, the footer
                        // marker is added and load-more is turned off. The list then jumps to the
                        // top.
                        if (pageIndex == 1) {
                            listItems.clear();
                            listItems.addAll(pageItems);
                            if (!hasMore) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                refreshLayout.setEnableLoadMore(false);
                                MapPoi mapPoi = new MapPoi();
                                mapPoi.setVisible(true);
                                listItems.add(mapPoi);
                            }
                            listAdapter.notifyDataSetChanged();
                            listView.stopScroll();
                            listView.scrollToPosition(0);
                            if (scrollPending) {
                                adjustFilterBar((int) btnShowLayout.getY() - headerHeight, true);
                            } else {
                                scrollPending = true;
                            }
                        } else {
                            // Later pages are appended. The insertion count includes the footer
                            // marker when present. For example, 40 existing items plus 12 new ones
                            // on the last page insert at 40 with count 13.
                            int start = listItems.size();
                            int count = pageItems.size();
                            listItems.addAll(pageItems);
                            if (!hasMore) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                refreshLayout.setEnableLoadMore(false);
                                MapPoi mapPoi = new MapPoi();
                                mapPoi.setVisible(true);
                                listItems.add(mapPoi);
                                count++;
                            }
                            listAdapter.notifyItemRangeInserted(start, count);
                        }
                        // Advances only on this normal path, so a recommend or wait-open response
                        // requests the same page again.
                        pageIndex++;
                    }
                }
                // Clearing this here, after the list is updated, lets the next load-more start.
                isRequesting = false;
                dataLoaded = true;
                if (!hasMore) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                // This runs on every path that reaches the end of the try block, including the
                // wait-open screen. After it runs, a filter choice that rebuilds the same key does
                // not reload.
                lastRequestKey = requestKey;
                loadingLayout.setVisibility(View.GONE);
                loadingView.stopSpinning();
            } catch (Exception e) {
                e.printStackTrace();
                if (destroyed) {
                    return;
                }
                isRequesting = false;
                refreshLayout.finishLoadMore();
                loadingLayout.setVisibility(View.GONE);
                loadingView.stopSpinning();
                showToast(e.toString());
            }
        }
    }

    /**
     * Handles a response that carries the flashorderTypeSort configuration. The three failure
     * handlers take no action.
     */
    public class TypeSortResultCallback implements ResultCallback {

        @Override
        public void handleTimeOut() {
            if (!destroyed) {

            }
        }

        @Override
        public void handleErrorStr(String str) {
            if (!destroyed) {

            }
        }

        @Override
        public void handleUnknowResult(String str) {
            if (!destroyed) {

            }
        }

        /**
         * Any exception here is swallowed, so a bad configuration leaves the current tables and
         * type bar in place.
         */
        @Override
        public void handleOkResult(JSONObject jSONObject) {
            if (!destroyed) {
                try {
                    String optString = jSONObject.optString("flashorderTypeSort");

                    // An unchanged string skips the work. A new one is parsed into the
                    // FilterOptions2 tables, the type bar is rebuilt for the current category, and
                    // the string is stored for the constructor to read next time.
                    if (prefs.getString("flashorderTypeSort").equals(optString)) {
                        System.out.println("print info is equal");
                    } else {
                        parseTypeConfig(optString);
                        buildTypeBar(category);
                        System.out.println("print info is equal no");

                        prefs.putString("flashorderTypeSort", optString);
                    }
                } catch (Exception ex) {

                }
            }
        }
    }
}

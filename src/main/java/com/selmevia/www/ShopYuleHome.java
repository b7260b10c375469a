/*
 * Shows a scrollable list of entertainment shops under a header with rotating banner ads, category
 * entries and promo images, plus four filter menus (type, sort, area, extra filters) that reload
 * the list. Filter choices live in fields seeded from the static FilterState and are joined into
 * the requestParams key. A reload runs only when that key differs from the last loaded key saved
 * in prefs under "tempParams_shop_yule". loadPage passes the filters, loadedItems and the
 * ListMessageHandler to ShopListLoader2, and messages reaching that handler copy loadedItems into
 * the adapter's items and advance pageNo. A second path posts a shop-id request whose
 * NearbyIdsCallback ranks the ids and filters them by distance in applyPriceFilter before calling
 * loadPage, while AdsCallback and BannerHandler build and cycle the banner.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.config.MyApplication;
import com.quarevex.FragmentShopAreaList_New;
import com.quarevex.FragmentShopShaixuan_New;
import com.quarevex.FragmentShopSortList_New;
import com.quarevex.FragmentShopTypeList_Meishi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.view.InfosPerYpAreaButton_NoBottomLine_new;
import com.view.LoadingImageView;
import com.view.MyGridView;

import app.adapter.ShopListAdapter3;
import app.adapter.YuleGridAdapter;
import callback.ResultCallback;
import app.config2.ApiConstants;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;
import app.common.FilterState;
import app.listener.ImageLoadListener;
import listener.InfiniteScrollListener;
import app.captcha.ShopListLoader2;
import model.ActivityHelper;
import app.model.AdItem2;
import app.model.MapPoi;
import app.model.ScoredItem;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopYuleHome extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, FragmentShopTypeList_Meishi.MeishiTypeSelectListener, FragmentShopSortList_New.OnSortSelectedListener, FragmentShopAreaList_New.OnAreaSelectedListener,
        FragmentShopShaixuan_New.FilterListener {
    public ProgressBar progressBar;
    /**
     * Besides being a label, this text acts as state: the footer click handler retries only when
     * it holds exactly loadFailText, and the handler sets it to the loading, end-of-data or
     * failure text.
     */
    public TextView footerText;
    public TextView refreshText;
    public LoadingImageView loadingImage;
    /**
     * Page length used by applyPriceFilter to slice filteredItems: page n covers indices (n-1)*20
     * up to n*20. updateFooterHeight also treats a list of 20 or more items as filling the screen.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * These filter fields start from the static FilterState values, so the screen opens with
     * whatever filter state was last written there, whether by this screen or by openCategory and
     * other callers.
     */
    public String parentId = FilterState.statusCode;
    public String catId = FilterState.sourceCode;

    public String orderBy = FilterState.versionCode;
    public String areaId = FilterState.regionId;
    public String sidFilter = FilterState.regionName;
    /**
     * priceIndex and subPriceIndex hold the selected main category and sub-category positions in
     * the type menu, and refreshFilterLabels uses them as FilterOptions2 indices. A value of -1
     * means nothing has been chosen yet.
     */
    public int priceIndex = FilterState.levelId;
    public int subPriceIndex = FilterState.areaId;
    /**
     * Row chosen in the sort menu. It stays -1 until chosen and is then used as an index into
     * FilterOptions2.sortOptions and as the highlighted row of the sort panel.
     */
    public int sortCode = FilterState.orderId;
    /**
     * areaCode is the district row used while nearbyFlag is "0". nearbyMode picks the left column
     * of the area panel: 0 selects districts and 1 selects distance ranges.
     */
    public int areaCode = FilterState.districtId;
    public int nearbyMode = FilterState.streetId;
    public String areaName = FilterState.regionLabel;
    /**
     * Footer text shown after a failed load. The footer click handler compares against this exact
     * string to decide whether a tap should retry.
     */
    public String loadFailText = "数据获取失败，点击刷新";
    /**
     * Row in the YellowPageData distance tables while nearbyFlag is "1". NearbyIdsCallback passes
     * it to applyPriceFilter to choose the distance range.
     */
    public int subAreaIndex = 0;
    /**
     * Sent as the "nearby" parameter and placed in the key. "0" filters by the district in areaId,
     * and "1" filters by distance from the saved location with areaId forced to "0".
     */
    public String nearbyFlag = "0";
    /**
     * True when the launching intent carried "isHaveArea". initData then loads with the area taken
     * from the intent instead of switching to nearby mode from the saved location.
     */
    public boolean nearbyLaunch = false;
    /**
     * 1-based page requested next. The message handler increments it after each page is shown, and
     * reloadWithFilters and NearbyIdsCallback reset it to 1.
     */
    public int pageNo = FilterState.pageIndex;
    /**
     * loadPage returns without doing anything while this is false, so every path that restarts
     * loading must set it back to true first, as reloadWithFilters does.
     */
    public boolean hasMore = FilterState.hasMore;
    public Handler handler;
    /**
     * Comma-joined ids of the current page built by applyPriceFilter, or the fallback topStr when
     * the id request returned no ids.
     */
    public String listIds = "";
    /**
     * Rows shown by listAdapter. The message handler replaces its contents with loadedItems
     * instead of appending, and reloads clear it so the list empties at once.
     */
    public ArrayList<MapPoi> items = new ArrayList<>();
    public ListView listView;
    public View footerView;
    public RelativeLayout footerParent;
    public PrefsStore prefs;
    public boolean pendingReload = false;
    public boolean fromPush = false;
    public ShopListLoader2 presenter;
    /**
     * Accumulated shops. It is passed by reference to ShopListLoader2.setParams, and
     * ShopPageCallback appends to it, so each refresh copies this list into items.
     */
    public List<MapPoi> loadedItems = new ArrayList<>();
    public DisplayImageOptions thumbImageOptions;
    public DisplayImageOptions bannerImageOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
    public RelativeLayout failTipsLayout;
    /**
     * Cleared by every ShopPageCallback outcome and reset to false in onCreate.
     */
    public boolean loadingMore = false;
    public RelativeLayout mapButton;
    public Random random = new Random();
    /**
     * Set in onDestroy. Network callbacks and delayed runnables check it before touching views, so
     * replies that arrive after the screen closes are dropped.
     */
    public boolean destroyed = false;
    public RelativeLayout addButton;
    public MyApplication app;
    /**
     * Static handle to the live screen. It is assigned in onCreate and cleared in onDestroy only
     * if it still refers to this object, so an older instance being destroyed cannot clear a newer
     * one.
     */
    public static ShopYuleHome instance;

    public View headerView;

    public InfosPerYpAreaButton_NoBottomLine_new typeButton;
    public InfosPerYpAreaButton_NoBottomLine_new sortButton;
    public InfosPerYpAreaButton_NoBottomLine_new areaButton;
    public InfosPerYpAreaButton_NoBottomLine_new filterButton;
    /**
     * ListScrollListener uses these as the first and last visible positions whose thumbnails were
     * last reloaded, not as menu indices. A value of -1 means no range is remembered.
     */
    public int typeIndex = -1;
    public int sortIndex = -1;

    public InfosPerYpAreaButton_NoBottomLine_new headerButton1;
    public InfosPerYpAreaButton_NoBottomLine_new headerButton2;
    public InfosPerYpAreaButton_NoBottomLine_new headerButton3;
    /**
     * The sticky-bar button whose panel was toggled last. toggleFilterFragment uses it to tell a
     * second tap on the same menu apart from switching to another menu.
     */
    public InfosPerYpAreaButton_NoBottomLine_new selectedButton;
    public InfosPerYpAreaButton_NoBottomLine_new filterHeaderButton;

    public LinearLayout searchLayout;
    public RelativeLayout leftButton;
    /**
     * Sticky copy of the four menu buttons. It becomes visible once the list scrolls past its
     * banner header, so the filters stay reachable.
     */
    public LinearLayout hideButtonsLayout;
    public LinearLayout noWifiLayout;
    public LinearLayout loadingLayout2;
    public ImageView shopHuodongImage;
    /**
     * Check boxes of the sticky buttons, in the same order as fragments: type, sort, area, filter.
     * Code indexes both arrays with one shared index.
     */
    public CheckBox[] checkBoxes;
    public CheckBox[] headerCheckBoxes;
    public int headerOffset = 0;

    public ShopListAdapter3 listAdapter;
    public boolean useDefaultArea = false;

    public MyGridView categoryGrid;
    public MyGridView topGrid;

    //菜单选择变量
    public FragmentShopTypeList_Meishi typeFragment;
    public FragmentShopAreaList_New areaFragment;
    public FragmentShopSortList_New sortFragment;
    public FragmentShopShaixuan_New filterFragment;

    /**
     * Panels in the order type, sort, area, filter, matching checkBoxes. This array order, not the
     * order the panels were added to the container, is what every index into it relies on.
     */
    public Fragment[] fragments;

    //banner广告相关
    public RelativeLayout bannerLayout;
    public ViewPager bannerPager;
    /**
     * Page views shown by BannerAdapter. The adapter holds this same list instance, so clearing or
     * filling it changes the pager once notifyDataSetChanged runs.
     */
    public List<View> bannerViews = new ArrayList<>();
    public LinearLayout dotsLayout;
    /**
     * One indicator per real ad. It can be shorter than bannerItems, because setupBanner appends
     * copies when there are exactly two ads.
     */
    public List<View> dotViews = new ArrayList<>();
    public BannerAdapter bannerAdapter;
    public List<AdItem2> bannerItems = new ArrayList<>();
    /**
     * Holds the screen through a WeakReference and drives automatic banner paging.
     */
    public BannerHandler bannerHandler = new BannerHandler(new WeakReference<>(this));
    /**
     * Time of the last banner page change. BannerHandler writes it on MSG_PAGE_SELECTED, so
     * automatic paging waits after a manual swipe.
     */
    public long lastSwitchTime = 0L;

    //头部入口广告
    public LinearLayout huodongLayout;
    public ImageView zhuantiImage;
    public ImageView daRenImage;
    public ImageView remenImage;
    public DisplayImageOptions entryImageOptions;
    /**
     * Click targets of the three promo images. loadEntryImages fills them from the cached index
     * JSON, and onClick passes them to openEntry.
     */
    public String topAdUrl;
    public String daRenUrl;
    public String remenUrl;
    public RelativeLayout zhuantiLayout;
    public RelativeLayout darenLayout;
    public RelativeLayout remenLayout;
    public TextView spaceText;
    public final String zhuantiTag = "zhuanti_tuijian";
    public final String daRenTag = "daren_tandian";
    public final String remenTag = "remen_xindian";

    //ShopList 相关
    public String requestParams;
    /**
     * Fallback id list returned by the shop-id request. It is used once, when that request returns
     * no ids.
     */
    public String topStr = "";
    /**
     * Extra filter values from the filter panel. "-1" means unset; requests send it as an empty
     * parameter, and the key keeps the literal "-1".
     */
    public String listTimeParam = "-1";
    public String listTypeParam = "-1";
    public String listPriceParam = "-1";
    public String listOpenParam = "-1";
    public String listServiceParam = "-1";

    /**
     * allItems holds every ranked id from NearbyIdsCallback, filteredItems the subset inside the
     * chosen distance range, and pageItems the slice for the current page.
     */
    public ArrayList<ScoredItem> allItems = new ArrayList<>();
    public ArrayList<ScoredItem> pageItems = new ArrayList<>();
    public ArrayList<ScoredItem> filteredItems = new ArrayList<>();

    public String noReviews = "";
    /**
     * Distance value sent to the loader while nearbyFlag is "1", otherwise empty. It is also the
     * last part of the key.
     */
    public String areaParam = "";
    /**
     * Separate page counter. It is overwritten from the message bundle's "otherPageIndex" (0 when
     * absent) and then incremented after each page is shown.
     */
    public int pageIndex = 1;
    public int pageStart = 0;
    public int pageEnd = 0;
    public View recommend;

    /**
     * Screen size in pixels, taken from the default display. It is used to size the banner, the
     * promo row and the footer.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Taken from the first page's "list_sid" and kept until reloadWithFilters clears it.
     */
    public String listSid = "";
    /**
     * Set when an empty id response falls back to topStr, and cleared on reload.
     */
    public boolean needsRetry = false;
    /**
     * Makes the first page skip the scroll-to-filters step, so the header stays in view at launch.
     * Every later page-1 result scrolls.
     */
    public boolean firstShow = true;

    /**
     * Removes this screen from the app's activity list before finishing and plays the
     * slide-to-the-right exit animation.
     */
    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(ShopYuleHome.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * When the screen was opened from a push ("isPush") and it is the only tracked activity,
     * TabHostAct is started with CLEAR_TOP before finishing, so the user lands on the main tabs
     * instead of leaving the app.
     */
    public final void exitToHome() {
        if (fromPush && MyApplication.activityStack.size() <= 1) {
            Intent intent = new Intent(this, TabHostAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Sums the measured heights of the shop rows. Once headers and a footer are added,
     * ListView.getAdapter returns the wrapping adapter that counts them, so positions 0 and 1 (the
     * two headers) and the last position (the footer) are skipped. With 5 shops the count is 8 and
     * positions 2 to 6 are measured.
     */
    public static int measureListHeight(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if(adapter == null) {
            return 0;
        } else {
            int height = 0;

            for(int i = 2; i < adapter.getCount()-1; ++i) {
                View item = adapter.getView(i, null, list);
                // Both specs are 0, which is UNSPECIFIED with size 0, so each row reports its
                // natural height without a width limit.
                item.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                height += item.getMeasuredHeight();
            }

            return height;
        }
    }

    /**
     * Opens, closes or switches filter panels in one transaction. With no earlier button the panel
     * is shown. With the same button it flips between shown and hidden, and its box is inverted.
     * With a different button all panels are hidden and all boxes cleared before the new panel is
     * shown.
     */
    public void toggleFilterFragment(View view, InfosPerYpAreaButton_NoBottomLine_new menuButton, CheckBox box,
                             Fragment fragment) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        boolean checked = box.isChecked();
        boolean shown;
        if(this.selectedButton == null) {
            box.setChecked(true);
            transaction.show(fragment);
            shown = true;
        } else if(this.selectedButton == menuButton) {
            if(fragment.isHidden()) {
                transaction.show(fragment);
                shown = true;
            } else {
                transaction.hide(fragment);
                shown = false;
            }

            box.setChecked(!checked);
        } else {
            this.resetFilters(transaction);
            transaction.show(fragment);
            box.setChecked(true);
            shown = true;
        }

        // Callers always pass a sticky-bar button here, even when a header button was tapped, so
        // selectedButton only ever refers to sticky buttons.
        this.selectedButton = (InfosPerYpAreaButton_NoBottomLine_new) view;
        // Each time the extra-filter panel is shown, it is told the current parentId.
        if(shown && fragment == this.filterFragment) {
            this.filterFragment.applyServiceVisibility(this.parentId);
        }

        transaction.commit();
    }

    /**
     * Returns false when the saved country is "CN". Otherwise it returns true when either saved
     * coordinate parses to a non-zero value. Blank coordinates count as 0, so with nothing saved
     * the result is false.
     */
    public final boolean hasValidLocation() {
        if(this.prefs.getString("locationCountry").equals("CN")) {
            return false;
        } else {
            String longitudeText = this.prefs.getString("lastLocationLongitude");
            String latitudeText = this.prefs.getString("lastLocationLatitude");
            float longitude = 0.0F;
            float latitude = 0.0F;
            if(AppUtils.isNotBlank(longitudeText)) {
                longitude = Float.parseFloat(longitudeText);
            }

            if(AppUtils.isNotBlank(latitudeText)) {
                latitude = Float.parseFloat(latitudeText);
            }

            return longitude != 0.0F || latitude != 0.0F;
        }
    }

    /**
     * Hides every panel and unchecks the boxes of those that were visible.
     */
    public void hideAllFragments() {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

        for(int i = 0; i < this.fragments.length; ++i) {
            transaction.hide(this.fragments[i]);
            // The hide above is only queued, so isHidden still reports the state from before this
            // transaction and identifies the panels that were open.
            if(!this.fragments[i].isHidden()) {
                transaction.hide(this.fragments[i]);
                this.checkBoxes[i].setChecked(false);
            }
        }

        transaction.commit();
    }

    /**
     * Clears all four boxes and queues hiding every panel in the caller's transaction. The caller
     * shows the new panel and commits.
     */
    public void resetFilters(FragmentTransaction transaction) {
        for (int i = 0; i < checkBoxes.length; ++i) {
            checkBoxes[i].setChecked(false);
        }
        for (int i = 0; i < fragments.length; ++i) {
            transaction.hide(fragments[i]);
        }
    }

    /**
     * Binds the activity views, builds the list footer and the two header views, and wires the
     * click targets. It reads screenWidth and prefs, so onCreate must set both before calling it.
     */
    public void initViews() {
        hideButtonsLayout = (LinearLayout)findViewById(R.id.ll_btn_hide);
        hideButtonsLayout.setVisibility(View.GONE);

        leftButton = (RelativeLayout)findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);

        searchLayout = (LinearLayout)findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(this);

        mapButton = (RelativeLayout)findViewById(R.id.btn_map);
        mapButton.setOnClickListener(this);

        noWifiLayout = (LinearLayout)findViewById(R.id.include_nowifi);
        loadingLayout2 = (LinearLayout)findViewById(R.id.include_loading);

        refreshText = (TextView)findViewById(R.id.tv_refresh);
        refreshText.setOnClickListener(this);

        loadingImage = (LoadingImageView)findViewById(R.id.img_loading);
        loadingImage.loadListAnimation();

        listView = (ListView)findViewById(R.id.infos_list_view);

        // The footer is later added with isSelectable false, so it never produces item clicks.
        footerView = View.inflate(this, R.layout.listview_footer, null);
        progressBar = (ProgressBar)footerView.findViewById(R.id.getmore_progressbar);
        footerText = (TextView)footerView.findViewById(R.id.getmore_textview);
        footerParent = (RelativeLayout)footerView.findViewById(R.id.rl_foot_parent);

        failTipsLayout = (RelativeLayout)footerView.findViewById(R.id.rl_fail_tips);
        // A footer tap retries only when the footer shows the failure text, so taps while loading
        // or at the end of the data do nothing.
        failTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = footerText.getText().toString();
                if(AppUtils.isNotBlank(text) && text.equals(loadFailText)) {
                    loadPage();
                }
            }
        });

        // InfiniteScrollListener forwards scroll events to ListScrollListener, which handles
        // bottom paging, the sticky bar and deferred thumbnail loading.
        listView.setOnScrollListener(new InfiniteScrollListener(new ListScrollListener()));
        listView.addFooterView(footerView, null, false);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(this);
        headerView = View.inflate(this, R.layout.shop_yule_home_header, null);
        // Second header holding the in-list filter buttons. As adapter position 1, it is the row
        // the list scrolls to when a header button is tapped.
        recommend = View.inflate(this, R.layout.shop_meishi_home_header_2, null);
        bannerPager = (ViewPager)headerView.findViewById(R.id.imgScrollView);
        // The pager inside the header is made non-focusable, so it does not take focus as a header
        // row.
        bannerPager.setFocusable(false);
        dotsLayout = (LinearLayout)headerView.findViewById(R.id.ll_dot);
        bannerLayout = (RelativeLayout)headerView.findViewById(R.id.rl_imgScrollView);
        // Hidden until setupBanner has at least one ad.
        bannerLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams)bannerLayout.getLayoutParams();
        // The banner keeps a 750:240 ratio. On a screen 1080 px wide the height is 1080*240/750 =
        // 345.6, truncated to 345 px.
        bannerParams.height = (int)(screenWidth * 240 / 750.0F);
        bannerLayout.setLayoutParams(bannerParams);

        topGrid = (MyGridView)headerView.findViewById(R.id.gridview_top);
        // A ColorDrawable of 0 is fully transparent, which removes the grid's pressed highlight.
        topGrid.setSelector(new ColorDrawable(0));
        YuleGridAdapter gridAdapter = new YuleGridAdapter(this);
        topGrid.setAdapter(gridAdapter);

        //头部四个大图分类入口
        LinearLayout[] bigEntries = new LinearLayout[]{(LinearLayout)headerView.findViewById(R.id.ll_big_1), (LinearLayout)headerView.findViewById(R.id.ll_big_2), (LinearLayout)headerView.findViewById(R.id.ll_big_3), (LinearLayout)headerView.findViewById(R.id.ll_big_4)};

        // Each of the four big entries gets its icon from FilterOptions2.entertainmentBigIcons and
        // opens the category at the same index in the code and name arrays. The loop index is
        // copied to a final variable so each listener keeps its own index.
        for(int j = 0; j < 4; ++j) {
            ((ImageView)bigEntries[j].findViewById(R.id.img)).setBackgroundResource(FilterOptions2.entertainmentBigIcons[j]);
            final int position = j;
            bigEntries[j].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String code = FilterOptions2.entertainmentShortCodes[position];
                    String title = FilterOptions2.entertainmentShortNames[position];
                    openCategory(code, title);
                }
            });
        }

        huodongLayout = (LinearLayout)headerView.findViewById(R.id.ll_yule_huodong);
        zhuantiLayout = (RelativeLayout)headerView.findViewById(R.id.rl_zhuanti_tuijian);
        zhuantiLayout.setOnClickListener(this);
        darenLayout = (RelativeLayout)headerView.findViewById(R.id.rl_daren_tandian);
        darenLayout.setOnClickListener(this);
        remenLayout = (RelativeLayout)headerView.findViewById(R.id.rl_remen_xindian);
        remenLayout.setOnClickListener(this);
        spaceText = (TextView)headerView.findViewById(R.id.tv_space);
        zhuantiImage = (ImageView)headerView.findViewById(R.id.img_zhuanti_tuijian);
        daRenImage = (ImageView)headerView.findViewById(R.id.img_daren_tandian);
        remenImage = (ImageView)headerView.findViewById(R.id.img_remen_xindian);
        // Runs before the header is attached, so the promo row is sized and filled from cached
        // data while the header is built.
        loadEntryImages();

        // Header order matters: headerView becomes position 0 and recommend position 1.
        // onItemClick, measureListHeight, onScrolled and the scroll-to-filters code all assume
        // these two positions.
        listView.addHeaderView(headerView);
        listView.addHeaderView(recommend);

        addButton = (RelativeLayout)findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        shopHuodongImage = (ImageView)findViewById(R.id.shop_huodong);
        shopHuodongImage.setOnClickListener(this);
    }

    /**
     * Requests banner ads with a 15 s timeout, and AdsCallback builds the banner from the reply.
     * Nothing is requested when isLoggedIn is false.
     */
    public void loadAds() {
        if(!isLoggedIn()) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("controlAction", "dianpu/getAds");
        HttpHelper.postDefault(this, params, 15000, new AdsCallback());
    }

    /**
     * Linear search using equals, returning the first matching index or -1. A null value never
     * matches, so it gives -1.
     */
    public int indexOfString(String[] values, String value) {
        int length = values.length;

        for (int i = 0; i < length; ++i) {
            if(values[i].equals(value)) {
                return i;
            }
        }

        return -1;
    }

    //按距离区间过滤商家
    public void applyPriceFilter(int index) {
        // On the first page, rebuilds filteredItems from allItems using the range
        // YellowPageData.distanceRanges[index]. Later pages reuse the filtered list. Clearing
        // items and re-setting the adapter empties the visible list before new results arrive.
        if(pageNo == 1) {
            items.clear();
            listAdapter.notifyDataSetChanged();
            listAdapter.setImageLoadingDisabled(false);
            listView.setAdapter(listAdapter);
            loadedItems.clear();
            filteredItems.clear();

            int [] rangePx = YellowPageData.distanceRanges[index];
            int minRange = rangePx[0];
            int maxRange = rangePx[1];
            int tempSize;
            // A bound of -1 means open. {-1,-1} keeps everything. {500,-1} keeps distances above
            // 500 and also unknown distance -1. {0,1000} keeps 0 < d <= 1000, so shops with
            // unknown distance are dropped.
            if(minRange == -1 && maxRange == -1) {
                //无需过滤
                filteredItems.addAll(allItems);
            } else if (maxRange == -1) {
                //只有下限，未知距离(-1)也保留
                tempSize = allItems.size();
                for ( int j = 0; j < tempSize; ++j) {
                    ScoredItem item = allItems.get(j);
                    float distance = item.getWeight();
                    if(distance > minRange || distance == -1) {
                        filteredItems.add(item);
                    }
                }
            } else {
                tempSize = allItems.size();
                for ( int j = 0; j < tempSize; ++j) {
                    ScoredItem item = allItems.get(j);
                    float distance = item.getWeight();
                    if(distance > minRange && distance <= maxRange) {
                        filteredItems.add(item);
                    }
                }
            }
        }

        // When no shop falls in the range, the key is saved as loaded so the same filters are not
        // requested again, and the footer shows the end-of-data text.
        if(filteredItems.size() == 0) {
            prefs.putString("tempParams_shop_yule", requestParams);
            items.clear();
            progressBar.setVisibility(View.GONE);
            footerText.setText("没有更多数据了");
            loadingLayout2.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(listAdapter);
            updateFooterHeight();
        } else {
            // Slices one page. pageNo 2 gives indices 20 to 39; with 35 filtered shops it takes 20
            // through 34, and listIds becomes their names joined by commas, with no comma before
            // the first.
            pageStart = (pageNo - 1) * PAGE_SIZE;
            pageEnd = pageNo * PAGE_SIZE;
            int pageCount = filteredItems.size();
            listIds = "";
            pageItems.clear();

            for (int i = pageStart; i < pageEnd && i < pageCount; ++i) {
                ScoredItem item = filteredItems.get(i);

                if(i == pageStart) {
                    listIds = listIds + item.getName();
                } else {
                    listIds = listIds + "," + item.getName();
                }

                pageItems.add(item);
            }

            // Blank listIds means pageStart is past the end of filteredItems, so paging stops
            // without a request.
            if(AppUtils.isBlank(listIds)) {
                progressBar.setVisibility(View.GONE);
                footerText.setText("没有更多数据了");
                loadingLayout2.setVisibility(View.GONE);
                hasMore = false;
            } else {
                loadPage();
            }
        }
    }

    /**
     * Back first closes any open filter panel, and only when none was open does it leave the
     * screen. fragments stays null until initFragments runs, and then this step is skipped.
     */
    public void handleBack() {
        boolean closedFragment = false;
        if(fragments != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            for (int i = 0; i < fragments.length; ++i) {
                transaction.hide(fragments[i]);
                // isHidden still reflects the state before this uncommitted transaction, so
                // closedFragment is true only if a panel was actually visible.
                if (!fragments[i].isHidden()) {
                    transaction.hide(fragments[i]);
                    checkBoxes[i].setChecked(false);
                    closedFragment = true;
                }
            }
            transaction.commit();
        }

        if(!closedFragment) {
            exitToHome();
        }
    }

    /**
     * Creates the handler and adapter before the first load, because loadPage hands the handler to
     * the loader. The first request depends on how the screen was opened: an area from the intent,
     * nearby mode when a location is saved, or the default area.
     */
    public void initData() {
        loadAds();
        handler = new ListMessageHandler();
        items = new ArrayList<MapPoi>();
        listAdapter = new ShopListAdapter3(this, items, "dianpu_meishi_home_list");
        listView.setAdapter(listAdapter);
        loadedItems = new ArrayList<MapPoi>();

        if(nearbyLaunch) {
            // Key format: parentId, catId, orderBy, areaId and nearbyFlag, then "&", the five
            // extra filters, then "&" and areaParam. Fields inside a group are joined with no
            // separator.
            requestParams = parentId + catId + orderBy + areaId + nearbyFlag + "&" + listTimeParam + listTypeParam + listPriceParam + listOpenParam + listServiceParam + "&" + areaParam;
            this.loadPage();
        } else {
            // With a usable saved location, the list starts in nearby mode at distance row 0 with
            // areaParam "0", and both area buttons show the nearby label.
            if(hasValidLocation()) {
                areaId = "0";
                nearbyMode = 1;
                nearbyFlag = "1";
                areaCode = -1;
                subAreaIndex = 0;
                sidFilter = "";
                listAdapter.enabled = true;
                areaButton.setText("附近");
                headerButton3.setText("附近");
                areaName = "所有地区";
                areaParam = "0";
                requestParams = parentId + catId + orderBy + areaId + nearbyFlag + "&" + listTimeParam + listTypeParam + listPriceParam + listOpenParam + listServiceParam + "&" + areaParam;
                loadPage();
            } else {
                areaParam = "";
                requestParams = parentId + catId + orderBy + areaId + nearbyFlag + "&" + listTimeParam + listTypeParam + listPriceParam + listOpenParam + listServiceParam + "&" + areaParam;
                loadPage();
            }
        }
    }

    /**
     * Binds the sticky-bar and in-list button sets, collects their check boxes in panel order and
     * installs the click handlers. It needs recommend from initViews.
     */
    public void initButtons() {
        typeButton = (InfosPerYpAreaButton_NoBottomLine_new)findViewById(R.id.btn1);
        sortButton = (InfosPerYpAreaButton_NoBottomLine_new)findViewById(R.id.btn2);
        areaButton = (InfosPerYpAreaButton_NoBottomLine_new)findViewById(R.id.btn3);
        filterButton = (InfosPerYpAreaButton_NoBottomLine_new)findViewById(R.id.btn_shaixuan);
        typeButton.setText("全部娱乐");
        sortButton.setText("智能排序");
        areaButton.setText("全部商区");
        sortButton.setRightLineGone();
        filterButton.setText("筛选");

        CheckBox typeBox = typeButton.getCheckBtn();
        CheckBox sortBox = sortButton.getCheckBtn();
        CheckBox areaBox = areaButton.getCheckBtn();
        CheckBox filterBox = filterButton.getCheckBtn();


        checkBoxes = new CheckBox[]{
                typeBox, sortBox, areaBox, filterBox
        };

        headerButton1 = (InfosPerYpAreaButton_NoBottomLine_new)recommend.findViewById(R.id.btn1_header);
        headerButton2 = (InfosPerYpAreaButton_NoBottomLine_new)recommend.findViewById(R.id.btn2_header);
        headerButton3 = (InfosPerYpAreaButton_NoBottomLine_new)recommend.findViewById(R.id.btn3_header);
        filterHeaderButton = (InfosPerYpAreaButton_NoBottomLine_new)recommend.findViewById(R.id.btn_shaixuan_header);
        headerButton1.setText("全部娱乐");
        headerButton2.setText("智能排序");
        headerButton3.setText("全部商区");
        filterHeaderButton.setText("筛选");
        headerButton2.setRightLineGone();
        CheckBox headerTypeBox = headerButton1.getCheckBtn();
        CheckBox headerSortBox = headerButton2.getCheckBtn();
        CheckBox headerAreaBox = headerButton3.getCheckBtn();
        CheckBox headerFilterBox = filterHeaderButton.getCheckBtn();

        headerCheckBoxes = new CheckBox[]{
                headerTypeBox, headerSortBox, headerAreaBox, headerFilterBox
        };

        InfosPerYpAreaButton_NoBottomLine_new[] headerButtons = new InfosPerYpAreaButton_NoBottomLine_new[]{headerButton1, headerButton2, headerButton3, filterHeaderButton};

        // Header buttons do nothing while a load is running. Otherwise the list scrolls so the
        // filter header is at the top. After 101 ms, just past the 100 ms scroll, setSelection
        // fixes that position and the matching panel is toggled through the sticky button.
        for (int i = 0; i < 4; ++i) {
            headerButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View clicked) {
                    if(!isLoggedIn()) {
                        openLogin();
                    } else if(presenter.loading) {
                        ;
                    } else {
                        listView.smoothScrollToPositionFromTop(1, 0, 100);
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(destroyed) {
                                    return;
                                } else {
                                    listView.setSelection(1);
                                    hideButtonsLayout.setVisibility(View.VISIBLE);
                                    switch(clicked.getId()) {
                                        case R.id.btn1_header:
                                            toggleFilterFragment(typeButton, typeButton, checkBoxes[0], fragments[0]);
                                            // -1 means nothing chosen. It becomes 0 so the type
                                            // list highlights its first row instead of an invalid
                                            // position.
                                            if(priceIndex == -1) {
                                                priceIndex = 0;
                                            }

                                            if(subPriceIndex == -1) {
                                                subPriceIndex = 0;
                                            }

                                            typeFragment.typeAdapter.selectedPosition = subPriceIndex;
                                            typeFragment.typeAdapter.notifyDataSetChanged();
                                            typeFragment.typeList.setSelection(subPriceIndex);
                                            break;
                                        case R.id.btn2_header:
                                            toggleFilterFragment(sortButton, sortButton, checkBoxes[1], fragments[1]);
                                            if(sortCode == -1) {
                                                sortCode = 0;
                                            }

                                            // sortCode also serves as the highlighted row index in
                                            // the sort panel.
                                            sortFragment.areaAdapter.selectedPosition = sortCode;
                                            sortFragment.areaAdapter.notifyDataSetChanged();
                                            sortFragment.areaListView.setSelection(sortCode);
                                            break;
                                        case R.id.btn3_header:
                                            toggleFilterFragment(areaButton, areaButton, checkBoxes[2], fragments[2]);
                                            if(areaCode == -1) {
                                                areaCode = 0;
                                            }

                                            if(nearbyMode == -1) {
                                                nearbyMode = 0;
                                            }

                                            // nearbyMode picks the left column. The right column
                                            // is then positioned with areaCode for districts (0)
                                            // or with subAreaIndex for distances (1).
                                            areaFragment.areaAdapter.selectPosition(nearbyMode, true);
                                            if(nearbyMode == 0) {
                                                areaFragment.subAdapter.setSelectedPosition(areaCode);
                                                areaFragment.subAreaList.setSelection(areaCode);
                                            } else if(nearbyMode == 1) {
                                                areaFragment.subAdapter.setSelectedPosition(subAreaIndex);
                                                areaFragment.subAreaList.setSelection(subAreaIndex);
                                            }
                                            break;
                                        case R.id.btn_shaixuan_header:
                                            toggleFilterFragment(filterButton, filterButton, checkBoxes[3], fragments[3]);
                                            // Re-checks the panel's options with the extra-filter
                                            // values currently in effect.
                                            filterFragment.selectValues(listTimeParam, listTypeParam, listPriceParam, listOpenParam, listServiceParam);
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            }
                        }, 101L);
                    }
                }
            });
        }

        InfosPerYpAreaButton_NoBottomLine_new[] menuButtons = new InfosPerYpAreaButton_NoBottomLine_new[]{typeButton, sortButton, areaButton, filterButton};

        // Sticky-bar buttons follow the same path as the header buttons without the scroll step,
        // and pass the clicked view itself.
        for (int i = 0; i < 4; ++i) {
            menuButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!isLoggedIn()) {
                        openLogin();
                    } else if(presenter.loading) {
                        ;
                    } else {
                        hideButtonsLayout.setVisibility(View.VISIBLE);
                        switch(view.getId()) {
                            case R.id.btn1:
                                toggleFilterFragment(view, typeButton, checkBoxes[0], fragments[0]);
                                if(priceIndex == -1) {
                                    priceIndex = 0;
                                }

                                if(subPriceIndex == -1) {
                                    subPriceIndex = 0;
                                }

                                typeFragment.typeAdapter.selectedPosition = subPriceIndex;
                                typeFragment.typeAdapter.notifyDataSetChanged();
                                typeFragment.typeList.setSelection(subPriceIndex);
                                break;
                            case R.id.btn2:
                                toggleFilterFragment(view, sortButton, checkBoxes[1], fragments[1]);
                                if(sortCode == -1) {
                                    sortCode = 0;
                                }

                                sortFragment.areaAdapter.selectedPosition = sortCode;
                                sortFragment.areaAdapter.notifyDataSetChanged();
                                sortFragment.areaListView.setSelection(sortCode);
                                break;
                            case R.id.btn3:
                                toggleFilterFragment(view, areaButton, checkBoxes[2], fragments[2]);
                                if(areaCode == -1) {
                                    areaCode = 0;
                                }

                                if(nearbyMode == -1) {
                                    nearbyMode = 0;
                                }

                                areaFragment.areaAdapter.selectPosition(nearbyMode, true);
                                if(nearbyMode == 0) {
                                    areaFragment.subAdapter.setSelectedPosition(areaCode);
                                    areaFragment.subAreaList.setSelection(areaCode);
                                } else if(nearbyMode == 1) {
                                    areaFragment.subAdapter.setSelectedPosition(subAreaIndex);
                                    areaFragment.subAreaList.setSelection(subAreaIndex);
                                }
                                break;
                            case R.id.btn_shaixuan:
                                toggleFilterFragment(view, filterButton, checkBoxes[3], fragments[3]);
                                filterFragment.selectValues(listTimeParam, listTypeParam, listPriceParam, listOpenParam, listServiceParam);
                                break;
                            default:
                                break;
                        }

                    }
                }
            });
        }

    }

    /**
     * Adds all four panels to one container, hidden, and limits the type panel to the "yule"
     * category.
     */
    public void initFragments() {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        typeFragment = new FragmentShopTypeList_Meishi();
        typeFragment.setCategory("yule");
        areaFragment = new FragmentShopAreaList_New();
        sortFragment = new FragmentShopSortList_New();
        filterFragment = new FragmentShopShaixuan_New();
        transaction.add(R.id.fragment_container, typeFragment);
        transaction.add(R.id.fragment_container, areaFragment);
        transaction.add(R.id.fragment_container, sortFragment);
        transaction.add(R.id.fragment_container, filterFragment);
        transaction.hide(areaFragment);
        transaction.hide(typeFragment);
        transaction.hide(sortFragment);
        transaction.hide(filterFragment);
        // Index order here must match checkBoxes (type, sort, area, filter), even though the area
        // panel was added before the sort panel.
        fragments = new Fragment[]{typeFragment, sortFragment, areaFragment, filterFragment};
        transaction.commit();
    }

    /**
     * Applies an area choice. A nearby choice (nearby "1") and any choice while orderBy is "2"
     * need a usable location, checked against the saved country and coordinates, and a failure
     * passes a message to navigateTo. The list reloads only when the new key differs from the last
     * loaded one.
     */
    @Override
    public void onAreaSelected(String nearby, String aid, int mode, int position, String label) {
        // When a district is chosen under orderBy "2", the area panel is closed before the
        // location check, so an early return does not leave it open.
        if(nearby.equals("1") || orderBy.equals("2")) {
            if(nearby.equals("0")) {
                FragmentTransaction closing = getSupportFragmentManager().beginTransaction();
                closing.hide(fragments[2]);
                closing.commit();
                checkBoxes[2].setChecked(false);
            }
            if(prefs.getString("locationCountry").equals("CN")) {
                navigateTo("您所在的国家不支持");
                return;
            }

            String longitudeText = prefs.getString("lastLocationLongitude");
            String latitudeText = prefs.getString("lastLocationLatitude");
            float longitude = AppUtils.isNotBlank(longitudeText) ? Float.parseFloat(longitudeText) : 0.0F;
            float latitude = AppUtils.isNotBlank(latitudeText) ? Float.parseFloat(latitudeText) : 0.0F;
            if(longitude == 0.0F && latitude == 0.0F) {
                navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
                return;
            }
        }

        // For nearby "1", areaParam comes from YellowPageData.distanceValues at the chosen row and
        // areaId is forced to "0".
        if(nearby.equals("0")) {
            nearbyFlag = "0";
            areaId = aid;
            areaParam = "";
        } else if(nearby.equals("1")) {
            nearbyFlag = "1";
            areaId = "0";
            areaParam = YellowPageData.distanceValues[position];
        }

        requestParams = parentId + catId + orderBy + areaId + nearbyFlag + "&" + listTimeParam + listTypeParam + listPriceParam + listOpenParam + listServiceParam + "&" + areaParam;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[2]);
        transaction.commit();
        checkBoxes[2].setChecked(false);
        // Each branch below changes only the in-list header label. onScrolled copies it onto the
        // sticky button, and each branch sets listAdapter.enabled before reloading.
        if(!requestParams.equals(prefs.getString("tempParams_shop_yule"))) {
            nearbyMode = mode;
            if(nearby.equals("0")) {
                // A plain district choice stores the district row in areaCode, which the area
                // panel and refreshFilterLabels use later.
                if(!orderBy.equals("2")) {
                    nearbyFlag = "0";
                    areaId = aid;
                    areaCode = position;
                    sidFilter = "";
                    listAdapter.enabled = true;
                    headerButton3.setText(label);
                    areaName = label;
                    reloadWithFilters();
                } else {
                    if(prefs.getString("locationCountry").equals("CN")) {
                        navigateTo("您所在的国家不支持");
                        return;
                    }

                    String longitudeText = prefs.getString("lastLocationLongitude");
                    String latitudeText = prefs.getString("lastLocationLatitude");
                    float longitude = AppUtils.isNotBlank(longitudeText) ? Float.parseFloat(longitudeText) : 0.0F;
                    float latitude = AppUtils.isNotBlank(latitudeText) ? Float.parseFloat(latitudeText) : 0.0F;
                    if(longitude == 0.0F && latitude == 0.0F) {
                        navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
                        return;
                    }

                    // A district chosen while orderBy is "2" checks the location again, resets the
                    // distance row, and sets areaName to the all-regions label instead of the
                    // district.
                    subAreaIndex = 0;
                    sidFilter = "";
                    listAdapter.enabled = true;
                    headerButton3.setText(label);
                    areaName = "所有地区";
                    reloadWithFilters();
                }
            } else {
                if(prefs.getString("locationCountry").equals("CN")) {
                    navigateTo("您所在的国家不支持");
                    return;
                }

                String longitudeText = prefs.getString("lastLocationLongitude");
                String latitudeText = prefs.getString("lastLocationLatitude");
                float longitude = AppUtils.isNotBlank(longitudeText) ? Float.parseFloat(longitudeText) : 0.0F;
                float latitude = AppUtils.isNotBlank(latitudeText) ? Float.parseFloat(latitudeText) : 0.0F;
                if(longitude == 0.0F && latitude == 0.0F) {
                    navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
                    return;
                }

                // A distance choice stores the row in subAreaIndex, which NearbyIdsCallback later
                // passes to applyPriceFilter, and clears areaCode to -1.
                nearbyFlag = "1";
                areaId = "0";
                areaCode = -1;
                subAreaIndex = position;
                sidFilter = "";
                listAdapter.enabled = true;
                headerButton3.setText(label);
                areaName = "所有地区";
                reloadWithFilters();
            }
        }
    }

    //设置banner广告
    @SuppressLint({"NewApi"})
    public final void setupBanner() {
        // Builds one indicator dot per ad, then one page view per ad, and starts automatic paging.
        // AdsCallback clears bannerViews, dotViews, bannerItems and dotsLayout before calling
        // this, so each call starts from empty lists.
        int dotsCount = bannerItems.size();

        for (int i = 0; i < dotsCount; ++i) {
            ImageView dotView = new ImageView(this);
            float density = getResources().getDisplayMetrics().density;
            // 6dp is rounded to pixels. At density 3, 6*3+0.5 = 18.5, which truncates to 18 px.
            // The margins convert 4dp the same way.
            int dotSize = (int)(6.0F * density + 0.5F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            int margin = (int)(density * 4.0F + 0.5F);
            params.setMargins(margin, 0, margin, 0);
            dotView.setLayoutParams(params);
            dotView.setBackgroundResource(R.drawable.point_meishi_transparent);
            dotsLayout.addView(dotView);
            dotViews.add(dotView);
        }

        // With exactly two ads, copies of both are appended so the pager has four distinct views.
        // BannerAdapter reuses views by index, and with only two views the pages on both sides of
        // the current one would need the same view at once.
        if(dotViews.size() == 2) {
            AdItem2 first = bannerItems.get(0);
            AdItem2 firstCopy = new AdItem2();
            firstCopy.setImageUrl(first.getImageUrl());
            firstCopy.setUrl(first.getUrl());
            firstCopy.setId(first.getId());
            firstCopy.setType(first.getType());
            bannerItems.add(firstCopy);
            AdItem2 second = bannerItems.get(1);
            AdItem2 secondCopy = new AdItem2();
            secondCopy.setImageUrl(second.getImageUrl());
            secondCopy.setUrl(second.getUrl());
            secondCopy.setId(second.getId());
            secondCopy.setType(second.getType());
            bannerItems.add(secondCopy);
        }

        if(bannerItems.size() > 0) {
            int count = bannerItems.size();
            DisplayUtils.dpToPx(this, 8.0F);

            for (int i = 0; i < count; ++i) {
                View itemView = View.inflate(this, R.layout.qiandao_ads_item, null);
                ImageView adImage = (ImageView)itemView.findViewById(R.id.img_jinli);
                // Layer type 1 is View.LAYER_TYPE_SOFTWARE.
                adImage.setLayerType(1, null);
                AdItem2 ad = bannerItems.get(i);
                String imageUrl = ad.getImageUrl();
                final String url = ad.getUrl();
                final String id = ad.getId();
                final String type = ad.getType();
                if(AppUtils.isNotBlank(imageUrl)) {
                    imageLoader.displayImage(imageUrl, adImage, bannerImageOptions, imageLoadingListener);
                }

                // Each page opens its own ad through AppUtils.openAd, using the type, id and url
                // captured above.
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.openAd(ShopYuleHome.this, type, id, url);
                    }
                });
                bannerViews.add(itemView);
            }

            bannerLayout.setVisibility(View.VISIBLE);
            bannerPager.setAdapter(bannerAdapter);
            // State 0 is idle: automatic paging is rescheduled after 5 s. State 1 is dragging: the
            // pending automatic step is cancelled so it does not move the pager under the finger.
            bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    switch(state) {
                        case 0:
                            bannerHandler.sendEmptyMessageDelayed(BannerHandler.MSG_AUTO_SCROLL, 5000L);
                            break;
                        case 1:
                            bannerHandler.sendEmptyMessage(BannerHandler.MSG_PAUSE);
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Reports the page to BannerHandler, so its counter follows manual swipes and
                    // lastSwitchTime delays the next automatic step.
                    bannerHandler.sendMessage(Message.obtain(bannerHandler, BannerHandler.MSG_PAGE_SELECTED, position, 0));
                    // Maps the unbounded pager position onto a dot. With 3 ads, position 3001
                    // gives dot 1. With two real ads there are four pages but two dots, and
                    // position % 2 gives 0 for the first ad and its copy and 1 for the second.
                    int dotIndex = position % dotViews.size();
                    if(dotViews.size() == 2) {
                        if(dotIndex != 0 && 2 != dotIndex) {
                            dotViews.get(1).setBackgroundResource(R.drawable.point_meishi_white);
                            dotViews.get(0).setBackgroundResource(R.drawable.point_meishi_transparent);
                        } else {
                            dotViews.get(0).setBackgroundResource(R.drawable.point_meishi_white);
                            dotViews.get(1).setBackgroundResource(R.drawable.point_meishi_transparent);
                        }
                    } else {
                        for(int i = 0; i < dotViews.size(); ++i) {
                            if(i == dotIndex) {
                                dotViews.get(dotIndex).setBackgroundResource(R.drawable.point_meishi_white);
                            } else {
                                dotViews.get(i).setBackgroundResource(R.drawable.point_meishi_transparent);
                            }
                        }
                    }

                }
            });
            // A single ad has a one-page adapter, so it starts at page 0 with no dots. Otherwise
            // the pager starts at dots*1000, a multiple of the view count far from 0, so the first
            // ad shows and the user can swipe back many pages.
            if(dotViews.size() == 1) {
                bannerPager.setCurrentItem(0);
                dotsLayout.setVisibility(View.GONE);
            } else {
                bannerPager.setCurrentItem(dotViews.size() * 1000);
                dotsLayout.setVisibility(View.VISIBLE);
            }

            // The first automatic step comes after 5 s, and BannerHandler then repeats every 3 s.
            bannerHandler.sendEmptyMessageDelayed(BannerHandler.MSG_AUTO_SCROLL, 5000L);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Applies a type choice. FilterState is reset and refilled from this screen's fields, and the
     * type panel is hidden. The list reloads only when the resulting key differs from the last
     * loaded one.
     */
    @Override
    public void onTypeSelected(String pid, String catid, int level, int subLevel, String label) {
        FilterState.reset();
        parentId = pid;
        catId = catid;
        FilterState.levelId = level;
        FilterState.areaId = subLevel;
        priceIndex = level;
        subPriceIndex = subLevel;
        sidFilter = "";
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[0]);
        // commitAllowingStateLoss lets the hide go through even after the activity state has been
        // saved.
        transaction.commitAllowingStateLoss();
        checkBoxes[0].setChecked(false);
        requestParams = parentId + catId + orderBy + areaId + nearbyFlag + "&" + listTimeParam + listTypeParam + listPriceParam + listOpenParam + listServiceParam + "&" + areaParam;
        if(!requestParams.equals(prefs.getString("tempParams_shop_yule"))) {
            FilterState.statusCode = parentId;
            FilterState.sourceCode = catId;
            FilterState.levelId = priceIndex;
            FilterState.areaId = subPriceIndex;
            FilterState.versionCode = orderBy;
            FilterState.regionName = "";
            listAdapter.enabled = true;
            headerButton1.setText(label);
            reloadWithFilters();
        }
    }

    /**
     * Fills the three promo images from the cached "dianpuindex" JSON, where the first element's
     * "yule" string holds an array of {pic, url} entries. The row stays hidden unless that array
     * has entries, and an exception is printed and stops further filling.
     */
    public final void loadEntryImages() {
        String indexJson = prefs.getString("dianpuindex");
        huodongLayout.setVisibility(View.GONE);

        try {
            JSONArray array;
            String yuleJson = "";
            if(AppUtils.isNotBlank(indexJson)) {
                array = new JSONArray(indexJson);
                if(array.length() > 0) {
                    yuleJson = array.getJSONObject(0).getString("yule");
                }
            }

            if(AppUtils.isNotBlank(yuleJson)) {
                array = new JSONArray(yuleJson);
                if(array.length() > 0) {
                    // With three entries, each image takes a third of the width left after 54dp of
                    // spacing, at a 321:186 ratio. On a 1080 px screen at density 3: (1080-162)/3
                    // = 306, times 186/321 gives 177 px.
                    if(array.length() == 3) {
                        int height = (int)((float)(this.screenWidth - DisplayUtils.dpToPx(this, 54.0F)) / 3.0F * 186.0F / 321.0F);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.huodongLayout.getLayoutParams();
                        params.height = height;
                        this.huodongLayout.setLayoutParams(params);
                    } else if(array.length() == 2) {
                        int height = (int)((float)(this.screenWidth - DisplayUtils.dpToPx(this, 45.0F)) / 2.0F * 62.0F / 165.0F);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.huodongLayout.getLayoutParams();
                        params.height = height;
                        this.huodongLayout.setLayoutParams(params);
                        this.remenLayout.setVisibility(View.GONE);
                        this.spaceText.setVisibility(View.GONE);
                    }

                    this.huodongLayout.setVisibility(View.VISIBLE);

                    // Entries map to slots by index, and any entry past the third is ignored.
                    for(int i = 0; i < array.length(); ++i) {
                        JSONObject entry = array.getJSONObject(i);
                        String picUrl = AppUtils.identity(this, entry.getString("pic"));
                        String url = entry.getString("url");
                        if(i == 0) {
                            this.imageLoader.displayImage(picUrl, this.zhuantiImage, this.entryImageOptions, this.imageLoadingListener);
                            this.topAdUrl = url;
                        } else if(i == 1) {
                            this.imageLoader.displayImage(picUrl, this.daRenImage, this.entryImageOptions, this.imageLoadingListener);
                            this.daRenUrl = url;
                        } else if(i == 2) {
                            this.imageLoader.displayImage(picUrl, this.remenImage, this.entryImageOptions, this.imageLoadingListener);
                            this.remenUrl = url;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies a sort choice. Position 1 needs a usable saved location and is refused without one.
     * The key is built from the new order, and the list reloads only when the key changed.
     */
    @Override
    public void onSortSelected(String order, String label, int position) {
        if(position == 1 && !hasValidLocation()) {
            navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
            return;
        }

        FilterState.reset();
        orderBy = order;
        FilterState.orderId = position;
        sortCode = position;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[1]);
        transaction.commit();
        checkBoxes[1].setChecked(false);
        requestParams = parentId + catId + order + areaId + nearbyFlag + "&" + listTimeParam + listTypeParam + listPriceParam + listOpenParam + listServiceParam + "&" + areaParam;
        if(!requestParams.equals(prefs.getString("tempParams_shop_yule"))) {
            FilterState.statusCode = parentId;
            FilterState.versionCode = order;
            FilterState.regionName = "";
            listAdapter.enabled = true;
            headerButton2.setText(label);
            reloadWithFilters();
        }
    }

    /**
     * Sizes the footer so short lists still fill the screen. With 20 or more items it is a fixed
     * 50dp; otherwise it takes the space left below the measured rows, never less than 50dp.
     * onReachBottom only pages when the footer is exactly 50dp, so a stretched footer also stops
     * automatic paging.
     */
    public final void updateFooterHeight() {
        if(!AppUtils.isListEmpty(this.items) && this.items.size() >= 20) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.footerParent.getLayoutParams();
            params.height = DisplayUtils.dpToPx(this, 50.0F);
            this.footerParent.setLayoutParams(params);
        } else {
            int listHeight = measureListHeight(this.listView);
            int extra = DisplayUtils.dpToPx(this, 60.0F);
            // Available height is the screen height minus 92.5dp, minus MyApplication.launchCount,
            // plus 60dp. For a 1920 px screen at density 3 that is about 1920-278+180 = 1822 px
            // minus launchCount, so 600 px of rows leaves about 1222 px minus launchCount for the
            // footer.
            int available = this.screenHeight - DisplayUtils.dpToPx(this, 92.5F) - MyApplication.launchCount + extra;
            if(listHeight > available) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.footerParent.getLayoutParams();
                params.height = DisplayUtils.dpToPx(this, 50.0F);
                this.footerParent.setLayoutParams(params);
            } else {
                int height = available - listHeight;
                int minHeight = DisplayUtils.dpToPx(this, 50.0F);
                if(height < minHeight) {
                    height = minHeight;
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.footerParent.getLayoutParams();
                params.height = height;
                this.footerParent.setLayoutParams(params);
            }
        }

    }

    /**
     * Stores the five extra filters and hides the panel. The list reloads only when the key built
     * from the new values changed.
     */
    @Override
    public void onFilterChanged(String time, String type, String price, String open, String service) {
        listTimeParam = time;
        listTypeParam = type;
        listPriceParam = price;
        listOpenParam = open;
        listServiceParam = service;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[3]);
        transaction.commitAllowingStateLoss();

        // Both filter buttons show the active style unless every value is "-1".
        if(time.equals("-1") && type.equals("-1") && price.equals("-1") && listOpenParam.equals("-1") && service.equals("-1")) {
            filterButton.applyCheckedStyle(false);
            filterHeaderButton.applyCheckedStyle(false);
        } else {
            filterButton.applyCheckedStyle(true);
            filterHeaderButton.applyCheckedStyle(true);
        }

        checkBoxes[3].setChecked(false);
        requestParams = parentId + catId + orderBy + areaId + nearbyFlag + "&" + time + type + price + listOpenParam + service + "&" + areaParam;
        if(!requestParams.equals(prefs.getString("tempParams_shop_yule"))) {
            listAdapter.enabled = true;
            reloadWithFilters();
        }
    }

    /**
     * Restarts paging from page 1. It clears the shown items and cached id state, sets hasMore so
     * loadPage will run, shows the loading footer and requests the first page.
     */
    public void reloadWithFilters() {
        if(listAdapter != null) {
            items.clear();
            listAdapter.notifyDataSetChanged();
            listAdapter.setImageLoadingDisabled(false);
            // Re-setting the adapter also returns the list to its top row.
            listView.setAdapter(listAdapter);
        }

        pageNo = 1;
        pageIndex = 1;
        hasMore = true;
        loadedItems.clear();
        listIds = "";
        topStr = "";
        noReviews = "";
        listSid = "";
        needsRetry = false;
        progressBar.setVisibility(View.VISIBLE);
        footerText.setText("努力加载中...");
        loadPage();
    }

    /**
     * Restores button labels from the indices seeded by FilterState. The category label comes from
     * FilterOptions2, where sub-category 0 means the main category name. The area label comes from
     * the district or distance tables depending on nearbyFlag, and the sort label is set once
     * sortCode is chosen.
     */
    public void refreshFilterLabels() {
        if(priceIndex == -1 && subPriceIndex == -1) {
            typeButton.setText("全部娱乐");
            headerButton1.setText("全部娱乐");
        } else {
            String label;
            if(subPriceIndex == 0) {
                label = FilterOptions2.mainCategories[priceIndex];
            } else {
                label = FilterOptions2.nameGroups[priceIndex][subPriceIndex];
            }
            typeButton.setText(label);
            headerButton1.setText(label);
        }

        if(nearbyFlag.equals("0")) {
            if(areaCode != -1) {
                areaButton.setText(FilterOptions2.districtNamesEn[areaCode]);
                headerButton3.setText(FilterOptions2.districtNamesEn[areaCode]);
                areaName = FilterOptions2.districtNamesEn[areaCode];
            }
        } else if(nearbyFlag.equals("1") && subAreaIndex != -1) {
            areaButton.setText(YellowPageData.distanceLabels[subAreaIndex]);
            headerButton3.setText(YellowPageData.distanceLabels[subAreaIndex]);
            areaName = YellowPageData.distanceLabels[subAreaIndex];
        }

        if(sortCode != -1) {
            sortButton.setText(FilterOptions2.sortOptions[sortCode]);
            headerButton2.setText(FilterOptions2.sortOptions[sortCode]);
        }

    }

    /**
     * Category "0" opens HomeAll_New at the "yule" position. Any other code is written into the
     * static FilterState before ShopList starts: the third main category, its index, and the index
     * of cat in entertainmentCodes. An unknown cat gives -1, and nothing opens.
     */
    public void openCategory(String cat, String title) {
        if(cat.equals("0")) {
            startActivity((new Intent(this, HomeAll_New.class)).putExtra("position", "yule"));
        } else {
            FilterState.reset();
            FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
            FilterState.sourceCode = cat;
            FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[2]);
            FilterState.areaId = indexOfString(FilterOptions2.entertainmentCodes, cat);
            if(FilterState.areaId == -1) {
                return;
            }

            startActivity(new Intent(this, ShopList.class));
        }

    }

    /**
     * Handles a promo click. A numeric entry sets FilterState to the third main category and opens
     * ShopSpecialList, with a tag for "3" and "4" and no tag for other numbers. An entry of the
     * form type|id goes to AppUtils.openAd with an empty url; anything else is passed as the url
     * with empty type and id.
     */
    public final void openEntry(String entry) {
        if(!isLoggedIn()) {
            openLogin();
        } else {
            if(entry == null) {
                return;
            }
            // matches() needs the whole string to fit the pattern, so "12" qualifies but "12a"
            // does not.
            if(Pattern.compile("^[0-9]*").matcher(entry).matches()) {
                FilterState.reset();
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
                FilterState.levelId = 2;
                FilterState.areaId = 0;
                Intent intent = new Intent(this, ShopSpecialList.class);
                if(entry.equals("3")) {
                    intent.putExtra("tag", "yule_daren_tandian");
                } else if(entry.equals("4")) {
                    intent.putExtra("tag", "yule_remen_xindian");
                }

                startActivity(intent);
            } else {
                String type = "";
                String id = "";
                int separator = entry.indexOf("|");
                if(separator != -1) {
                    // The -1 limit keeps trailing empty parts, so "a|" still yields two elements
                    // and parts[1] is empty.
                    String[] parts = entry.split("\\|", -1);
                    type = parts[0];
                    id = parts[1];
                    entry = "";
                }

                AppUtils.openAd(this, type, id, entry);
            }
        }

    }

    /**
     * Starts the shop-id request used for ranked, distance-filtered listing. It copies the current
     * filters into FilterState, clears allItems, maps each "-1" filter to an empty parameter and
     * posts with NearbyIdsCallback. presenter.loading blocks a second call until the callback
     * clears it.
     */
    public void loadMoreData() {
        if(!this.isLoggedIn()) {
            this.openLogin();
            this.progressBar.setVisibility(View.GONE);
            this.footerText.setText(this.loadFailText);
            this.updateFooterHeight();
        } else {
            this.noWifiLayout.setVisibility(View.GONE);
            if(!this.presenter.loading) {
                this.loadedItems.size();
                this.progressBar.setVisibility(View.VISIBLE);
                this.footerText.setText(this.getResources().getString(R.string.loading_moredata));
                FilterState.statusCode = this.parentId;
                FilterState.sourceCode = this.catId;
                FilterState.versionCode = this.orderBy;
                FilterState.regionId = this.areaId;
                FilterState.regionName = "";
                this.presenter.loading = true;
                this.allItems.clear();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("controlAction", "dianpu/list5.9.3");
                params.put("pid", this.parentId);
                params.put("catid", this.catId);
                params.put("orderby", this.orderBy);
                params.put("areaid", this.areaId);
                params.put("nearby", this.nearbyFlag);
                String longitude = this.prefs.getString("lastLocationLongitude");
                String latitude = this.prefs.getString("lastLocationLatitude");
                params.put("longitude", longitude);
                params.put("latitude", latitude);
                params.put("longitude_top", longitude);
                params.put("latitude_top", latitude);
                // list_search is "1" whenever any extra filter is set.
                if(this.listTimeParam.equals("-1") && this.listTypeParam.equals("-1") && this.listPriceParam.equals("-1") && this.listOpenParam.equals("-1") && this.listServiceParam.equals("-1")) {
                    params.put("list_search", "");
                } else {
                    params.put("list_search", "1");
                }

                if(this.listTimeParam.equals("-1")) {
                    params.put("list_time", "");
                } else {
                    params.put("list_time", this.listTimeParam);
                }

                if(this.listTypeParam.equals("-1")) {
                    params.put("list_type", "");
                } else if(this.listTypeParam.equals("3")) {
                    params.put("list_type", "");
                    if(this.listTimeParam.equals("-1")) {
                        params.put("list_time", "3");
                    }
                } else {
                    params.put("list_type", this.listTypeParam);
                }

                if(this.listPriceParam.equals("-1")) {
                    params.put("list_pirce", "");
                } else {
                    params.put("list_pirce", this.listPriceParam);
                }

                if(this.listOpenParam.equals("-1")) {
                    params.put("list_open", "");
                } else {
                    params.put("list_open", this.listOpenParam);
                }

                if(this.listServiceParam.equals("-1")) {
                    params.put("list_service", "");
                } else {
                    params.put("list_service", this.listServiceParam);
                }

                this.presenter.loading = true;
                // Uses a timeout argument of 0, unlike the 15 s banner request.
                HttpHelper.postDefault(this, params, 0, new NearbyIdsCallback());
            }
        }
    }

    /**
     * Requests the next page through ShopListLoader2. When not logged in, it shows the failure
     * footer and asks for login. Otherwise it returns when hasMore is false or a load is running;
     * else it copies the filters into FilterState, passes loadedItems, the handler, pageNo as text
     * and every filter to setParams, and calls loadShops.
     */
    public final void loadPage() {
        if(!this.isLoggedIn()) {
            this.openLogin();
            this.progressBar.setVisibility(View.GONE);
            this.footerText.setText(this.loadFailText);
            this.updateFooterHeight();
        } else {
            this.noWifiLayout.setVisibility(View.GONE);
            if(!this.hasMore) {
                return;
            }

            if(!this.presenter.loading) {
                this.loadedItems.size();
                this.progressBar.setVisibility(View.VISIBLE);
                this.footerText.setText(this.getResources().getString(R.string.loading_moredata));
                String pid = this.parentId;
                FilterState.statusCode = pid;
                String catid = this.catId;
                FilterState.sourceCode = catid;
                String order = this.orderBy;
                FilterState.versionCode = order;
                String aid = this.areaId;
                FilterState.regionId = aid;
                FilterState.regionName = "";
                ShopListLoader2 loader = this.presenter;
                loader.loading = true;
                loader.setParams(this.loadedItems, this.handler, pid, catid, aid, order, "" + this.pageNo, this.nearbyFlag, this.listTimeParam, this.listTypeParam, this.listPriceParam, this.listOpenParam, this.listServiceParam, this.areaParam);
                this.presenter.loadShops();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()) {
            case R.id.btn_left:
                //退出界面
                exitToHome();
                break;
            case R.id.btn_map:
                //进入谷歌地图
                intent = new Intent();
                intent.setClass(this, MyGoogleMapShop.class);
                // The map screen always gets the third main category code and the current catId as
                // "sid".
                intent.putExtra("pid", FilterOptions2.mainCategoryCodes[2]);
                intent.putExtra("sid", catId);
                startActivity(intent);
                break;
            case R.id.ll_search:
                //进入搜索
                intent = new Intent();
                intent.setClass(this, SearchAct.class);
                intent.putExtra("tab", "店铺");
                startActivity(intent);
                break;
            case R.id.rl_daren_tandian:
                openEntry(daRenUrl);
                break;
            case R.id.rl_remen_xindian:
                openEntry(remenUrl);
                break;
            case R.id.rl_zhuanti_tuijian:
                openEntry(topAdUrl);
                break;
            // The activity screen requires login first.
            case R.id.shop_huodong:
                if(!isLoggedIn()) {
                    openLogin();
                    return;
                }
                startActivity(new Intent(this, ShopHuodongAct.class));
                break;
            case R.id.tv_refresh:
                loadPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance returns right after super and builds none of the screen.
        if (savedInstanceState != null) {
            return;
        }

        // Server URLs are set up when no user token is stored yet.
        if(ApiConstants.userToken.equals("")) {
            AppUtils.initServerUrls(this);
        }

        setContentView(R.layout.act_shop_meishi_home);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper helper = new ActivityHelper();
        helper.attach(this);
        setImmersionBarConfig(helper);
        instance = this;
        // Screen size must be known before initViews, which sizes the banner from it.
        Display display = this.getWindowManager().getDefaultDisplay();
        this.screenWidth = display.getWidth();
        this.screenHeight = display.getHeight();
        this.loadingMore = false;
        this.destroyed = false;
        this.presenter = new ShopListLoader2(this);
        Intent intent = this.getIntent();
        this.fromPush = intent.getBooleanExtra("isPush", false);
        this.nearbyLaunch = intent.getBooleanExtra("isHaveArea", false);
        // Opened with a preset area: nearby "0" selects district aid with subAreaLock as its
        // district row. Any other value selects distance mode, with subAreaLock as the distance
        // row and that row's value as areaParam.
        if(this.nearbyLaunch) {
            this.nearbyFlag = intent.getStringExtra("nearby");
            int subAreaLock = intent.getIntExtra("subAreaLock", 0);
            if(this.nearbyFlag.equals("0")) {
                this.nearbyMode = 0;
                this.areaId = intent.getStringExtra("aid");
                this.areaCode = subAreaLock;
                this.subAreaIndex = 0;
                this.areaParam = "";
            } else {
                this.nearbyMode = 1;
                this.areaId = "0";
                this.areaCode = -1;
                this.subAreaIndex = subAreaLock;
                this.areaParam = YellowPageData.distanceValues[subAreaLock];
            }
        }

        this.app = MyApplication.getInstance();
        this.app.addActivity(this);
        // prefs must exist before initViews, because loadEntryImages reads the cached index JSON.
        this.prefs = new PrefsStore(this);
        this.headerOffset = -DisplayUtils.dpToPx(this, 150.0F);
        // Banner images show a placeholder while loading, for an empty URL and on failure. All
        // three option sets cache on disk only and decode in RGB_565.
        this.bannerImageOptions = (new DisplayImageOptions.Builder()).showImageOnLoading(R.drawable.pic_loading_3).showImageForEmptyUri(R.drawable.pic_loading_3).showImageOnFail(R.drawable.pic_loading_3).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.entryImageOptions = (new DisplayImageOptions.Builder()).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.thumbImageOptions = (new DisplayImageOptions.Builder()).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.bannerAdapter = new BannerAdapter((ArrayList<View>)this.bannerViews);
        // Clearing the last loaded key makes sure the first load is never skipped as a repeat of
        // identical filters.
        this.prefs.putString("tempParams_shop_yule", "");
        // Order matters: initViews inflates recommend used by initButtons, and initButtons binds
        // the buttons initData relabels. Panels must exist before any menu click or refresh.
        this.initViews();
        this.initButtons();
        this.initFragments();
        this.refreshFilterLabels();
        this.initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks and posted runnables check destroyed, and pending banner messages are removed
        // so automatic paging stops.
        this.destroyed = true;
        this.bannerHandler.removeCallbacksAndMessages(null);
        if(instance == this) {
            instance = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(this.topGrid != null) {
            this.topGrid.onDetachedFromWindow();
        }

        if(this.categoryGrid != null) {
            this.categoryGrid.onDetachedFromWindow();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the two header rows, so taps on the headers give a negative index and are
        // ignored. The footer was added unselectable, so it never reaches here.
        int index = position - 2;
        if(index >= 0) {
            MapPoi shop = this.items.get(index);
            Intent intent = new Intent(this, ShopDetailAct.class);
            intent.putExtra("sid", shop.getKey());
            intent.putExtra("catid", shop.getCode());
            this.startActivity(intent);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to handleBack and never reaches super, so an open panel is closed before any
        // exit.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.handleBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics session tracking, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    //广告轮播内部类
    public class BannerHandler extends Handler {
        /**
         * Message codes: automatic step, pause, resume, and page-selected with the page position
         * in arg1.
         */
        public static final int MSG_AUTO_SCROLL = 1;
        public static final int MSG_PAUSE = 2;
        public static final int MSG_RESUME = 3;
        public static final int MSG_PAGE_SELECTED = 4;
        /**
         * Both the minimum quiet time before an automatic step and the interval between steps.
         */
        public static final long SCROLL_DELAY = 3000L;
        /**
         * Follows the pager position. MSG_PAGE_SELECTED keeps it equal to the shown page, so
         * automatic steps continue from there.
         */
        public int currentPage = 0;
        public WeakReference<ShopYuleHome> homeRef;

        public BannerHandler(WeakReference<ShopYuleHome> homeRef) {
            this.homeRef = homeRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The screen may already be gone, and a cleared reference drops the message.
            ShopYuleHome home = this.homeRef.get();
            if(home == null) {
                return;
            }
            switch (msg.what) {
                case MSG_AUTO_SCROLL:
                    // An automatic step advances only if at least 3 s have passed since the last
                    // page change, so a recent manual swipe defers it. Either way, pending
                    // duplicates are removed and exactly one follow-up is scheduled.
                    if (System.currentTimeMillis() - lastSwitchTime >= SCROLL_DELAY) {
                        ++currentPage;
                        home.bannerPager.setCurrentItem(currentPage);
                    }
                    if (home.bannerHandler.hasMessages(MSG_AUTO_SCROLL)) {
                        home.bannerHandler.removeMessages(MSG_AUTO_SCROLL);
                    }
                    home.bannerHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, SCROLL_DELAY);
                    break;
                // Pause drops the pending step. The idle state in the page listener schedules a
                // new one.
                case MSG_PAUSE:
                    if (home.bannerHandler.hasMessages(MSG_AUTO_SCROLL)) {
                        home.bannerHandler.removeMessages(MSG_AUTO_SCROLL);
                    }
                    break;
                // Resume restarts the 3 s cycle without leaving duplicate steps queued.
                case MSG_RESUME:
                    if (home.bannerHandler.hasMessages(MSG_AUTO_SCROLL)) {
                        home.bannerHandler.removeMessages(MSG_AUTO_SCROLL);
                    }
                    home.bannerHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, SCROLL_DELAY);
                    break;
                // setCurrentItem on a new page also triggers onPageSelected, so automatic steps
                // refresh lastSwitchTime as well.
                case MSG_PAGE_SELECTED:
                    currentPage = msg.arg1;
                    lastSwitchTime = System.currentTimeMillis();
                    break;
                default:
                    break;
            }
        }
    }

    //广告内部类
    public class BannerAdapter extends PagerAdapter
    {
        /**
         * Shares the screen's bannerViews list, so changes there appear once notifyDataSetChanged
         * runs.
         */
        public ArrayList<View> views;

        public BannerAdapter(ArrayList<View> arrayList) {
            this.views = arrayList;
        }

        @Override
        public int getCount() {
            // With zero or one view the real count is returned, so a single ad does not scroll.
            // With more, Integer.MAX_VALUE lets the pager keep moving while the pages repeat.
            if(this.views.size() <= 1) {
                return this.views.size();
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            // Wraps the position onto the view list; with 4 views, position 2001 maps to view 1.
            // The view is detached from any previous parent before being added, because a view can
            // have only one parent.
            int index = position % this.views.size();
            if (index < 0) {
                index = index + this.views.size();
            }

            View view = this.views.get(index);
            ViewParent parent = view.getParent();
            if(parent != null) {
                ((ViewGroup)parent).removeView(view);
            }

            viewGroup.addView(view);
            return view;
        }

        /**
         * Nothing is removed here. A page's view stays attached until instantiateItem moves it to
         * a new position.
         */
        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        }
    }

    //商家id列表获取回调
    public class NearbyIdsCallback implements ResultCallback {

        /**
         * Parses the ranked shop ids. Each entry gives sid, distance (-1 when null) and, in the
         * grouped branch, wilsonscore. The result then falls back to topStr, ends the list, or
         * goes through applyPriceFilter for paging.
         */
        @Override
        public void handleOkResult(JSONObject result) {
            try {
                allItems.clear();
                if(!result.isNull("topstr")) {
                    topStr = result.getString("topstr");
                }

                int length;
                if(AppUtils.isNotBlank(result.getString("res"))) {
                    JSONArray array = new JSONArray(result.getString("res"));
                    length = array.length();
                    // With orderBy "1" and more than 10 entries, the list is cut into consecutive
                    // groups of about a tenth of its length. Each group is sorted by ScoredItem's
                    // own ordering, so the server order holds between groups and is refined within
                    // each group.
                    if(orderBy.equals("1") && length > 10) {
                        // 分组后在各组内排序
                        List groups = new ArrayList<>();
                        int groupSize;
                        // Group size and count: 25 entries give size 3 and 9 groups (eight of 3,
                        // one of 1). 30 entries give size 3 and 10 groups. 11 entries give size 2
                        // and 6 groups.
                        if(length % 10 == 0) {
                            groupSize = length / 10;
                        } else {
                            groupSize = length / 10 + 1;
                        }

                        int groupCount = length % groupSize == 0 ? length / groupSize : length / groupSize + 1;

                        int group = 0;
                        while (group < groupCount) {
                            ArrayList groupItems = new ArrayList<>();
                            int start = group * groupSize;
                            group++;
                            int end = group * groupSize;
                            if (end > length) {
                                end = length;
                            }

                            for(; start < end; ++start) {
                                ScoredItem item = new ScoredItem();
                                JSONObject object = (JSONObject)array.get(start);
                                item.setName(object.getString("sid"));
                                if(!object.isNull("distance")) {
                                    item.setWeight(object.getInt("distance"));
                                } else {
                                    item.setWeight(-1.0F);
                                }

                                if(!object.isNull("wilsonscore")) {
                                    String score = object.getString("wilsonscore");
                                    // A blank score counts as 0, and a null score leaves the
                                    // item's default.
                                    item.setScore(AppUtils.isBlank(score) ? 0.0F : Float.parseFloat(score));
                                }

                                groupItems.add(item);
                            }

                            if(AppUtils.isListNotEmpty(groupItems)) {
                                groups.add(groupItems);
                            }
                        }

                        if(AppUtils.isListNotEmpty(groups)) {
                            int size = groups.size();

                            for(int i = 0; i < size; ++i) {
                                List groupItems = (List)groups.get(i);
                                Collections.sort(groupItems);
                                allItems.addAll(groupItems);
                            }
                        }
                    } else {
                        for(int i = 0; i < length; ++i) {
                            ScoredItem item = new ScoredItem();
                            JSONObject object = (JSONObject)array.get(i);
                            item.setName(object.getString("sid"));
                            if(!object.isNull("distance")) {
                                item.setWeight(object.getInt("distance"));
                            } else {
                                item.setWeight(-1.0F);
                            }

                            allItems.add(item);
                        }
                    }
                } else {
                    length = 0;
                }
                presenter.loading = false;
                // With no ids, a non-blank fallback topStr becomes listIds and page 1 is loaded
                // with needsRetry set. Otherwise the empty list is shown and the key is saved, so
                // the same filters are not requested again.
                if(length == 0) {
                    if(AppUtils.isNotBlank(topStr)) {
                        pageNo = 1;
                        listIds = topStr;
                        topStr = "";
                        needsRetry = true;
                        loadPage();
                    } else {
                        prefs.putString("tempParams_shop_yule", requestParams);
                        items.clear();
                        loadedItems.clear();
                        items.addAll(loadedItems);
                        hasMore = false;
                        if(!hasMore) {
                            progressBar.setVisibility(View.GONE);
                            footerText.setText("没有更多数据了");
                            updateFooterHeight();
                        }

                        loadingLayout2.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setAdapter(listAdapter);
                    }
                } else {
                    // When ids were found, paging restarts at 1 and the distance range at
                    // subAreaIndex filters them.
                    pageNo = 1;
                    applyPriceFilter(subAreaIndex);
                }
            } catch (JSONException e) {
                presenter.loading = false;
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("json", result.toString());
                message.setData(bundle);
                message.what = 2;
                handler.sendMessage(message);
            }

        }

        /**
         * Unexpected text takes the same failure path as malformed JSON. Error strings use message
         * 5, which also shows the text in a toast, and a timeout sends message 0.
         */
        @Override
        public void handleUnknowResult(String text) {
            presenter.loading = false;
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("json", text);
            message.setData(bundle);
            message.what = 2;
            handler.sendMessage(message);
        }

        @Override
        public void handleErrorStr(String error) {
            presenter.loading = false;
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", error);
            message.setData(bundle);
            message.what = 5;
            handler.sendMessage(message);
        }

        @Override
        public void handleTimeOut() {
            presenter.loading = false;
            handler.sendEmptyMessage(0);
        }
    }

    //后续加载回调类
    public class ShopPageCallback implements ResultCallback {

        /**
         * Each failure clears loadingMore and reports through the handler: a timeout as 0, and an
         * error or unknown text as 5 with the text shown in a toast.
         */
        @Override
        public void handleTimeOut() {
            if(destroyed) {
                return;
            }
            loadingMore = false;
            handler.sendEmptyMessage(0);
        }

        @Override
        public void handleErrorStr(String error) {
            if(destroyed) {
                return;
            }
            loadingMore = false;
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", error);
            message.setData(bundle);
            message.what = 5;
            handler.sendMessage(message);
        }

        @Override
        public void handleUnknowResult(String text) {
            if(destroyed) {
                return;
            }
            loadingMore = false;
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", text);
            message.setData(bundle);
            message.what = 5;
            handler.sendMessage(message);
        }

        /**
         * Appends the returned shops to loadedItems and sends message 4. Fewer than 8 entries
         * marks the last page.
         */
        @Override
        public void handleOkResult(JSONObject result) {
            if(destroyed) {
                return;
            }
            try {
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                JSONArray array = new JSONArray(result.getString("res"));
                if(array.length() < 8) {
                    bundle.putString("ifHaveNextPage", "no");
                } else {
                    bundle.putString("ifHaveNextPage", "yes");
                }

                message.setData(bundle);
                // The saved user location decides whether distances are computed. With both
                // coordinates 0 or blank, every shop gets distance -1.
                String longitudeText = prefs.getString("lastLocationLongitude");
                String latitudeText = prefs.getString("lastLocationLatitude");
                float longitude = 0.0F;
                float latitude = 0.0F;
                if(AppUtils.isNotBlank(longitudeText)) {
                    longitude = Float.parseFloat(longitudeText);
                }

                if(AppUtils.isNotBlank(latitudeText)) {
                    latitude = Float.parseFloat(latitudeText);
                }

                boolean hasLocation = !(longitude == 0.0F && latitude == 0.0F);

                for(int i = 0; i < array.length(); ++i) {
                    JSONObject object = (JSONObject)array.get(i);
                    MapPoi shop = new MapPoi();
                    shop.setKey(object.getString("sid").trim());
                    shop.setName(object.getString("name").trim());
                    // The thumbnail path is stored through setCity. ListScrollListener reads it
                    // back with getCity when it reloads thumbnails.
                    shop.setCity(object.getString("thumb").trim());
                    String stars = object.getString("stars");
                    // Blank, "0.00" and "0" star values are all stored as "0".
                    if(AppUtils.isBlank(stars) || stars.equals("0.00") || stars.equals("0")) {
                        stars = "0";
                    }

                    shop.setArea(stars);
                    shop.setLogo(object.getString("areaid").trim());
                    shop.setImageUrl(object.getString("areaname"));
                    shop.setScore(0);
                    shop.setBrief(object.getString("price"));
                    String catid = object.getString("catid");
                    shop.setCode(catid);
                    shop.setAddressLine(FilterOptions2.getCategoryName(catid));
                    String reviews = object.getString("reviews");
                    if(AppUtils.isBlank(reviews)) {
                        reviews = "0";
                    }

                    shop.setRating(reviews);
                    // isopen "0" stores the next opening time, and "1" stores the opening hours.
                    // The raw flag goes to setThumbnail.
                    if(!object.isNull("isopen")) {
                        String isOpen = object.getString("isopen");
                        if(AppUtils.isNotBlank(isOpen)) {
                            shop.setThumbnail(isOpen);
                            if(isOpen.equals("0")) {
                                shop.setShortDesc(object.getString("nexttime"));
                            } else if(isOpen.equals("1")) {
                                shop.setUnit(object.getString("hours"));
                            }
                        }
                    }

                    shop.setCount(object.getString("youzhi"));
                    shop.setRate(object.getString("newopen"));
                    shop.setSummary(object.getString("tag"));
                    if(hasLocation) {
                        String shopLatitudeText = object.getString("latitude").trim();
                        String shopLongitudeText = object.getString("longitude").trim();
                        double shopLatitude = 0.0D;
                        double shopLongitude = 0.0D;
                        if(AppUtils.isNotBlank(shopLatitudeText)) {
                            shopLatitude = Double.parseDouble(shopLatitudeText);
                        }

                        if(AppUtils.isNotBlank(shopLongitudeText)) {
                            shopLongitude = Double.parseDouble(shopLongitudeText);
                        }

                        // A shop with either coordinate 0 is treated as unlocated and gets -1.
                        if(shopLatitude != 0.0D && shopLongitude != 0.0D) {
                            shop.setWeight(AppUtils.calcDistanceMeters(latitude, longitude, shopLatitude, shopLongitude));
                        } else {
                            shop.setWeight(-1.0F);
                        }
                    } else {
                        shop.setWeight(-1.0F);
                    }

                    loadedItems.add(shop);
                }

                message.what = 4;
                handler.sendMessage(message);
            } catch (JSONException e) {
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("json", result.toString());
                message.setData(bundle);
                message.what = 2;
                handler.sendMessage(message);
            }

            // Reached after both success and parse failure.
            loadingMore = false;
        }
    }

    //刷新设配器类
    @SuppressLint("HandlerLeak")
    public class ListMessageHandler extends Handler {

        /**
         * Runs on the main thread, where initData creates it. Codes: 0 timeout, 1 loaded page, 2
         * parse failure, 4 page from ShopPageCallback, 5 error text.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data;
            switch(msg.what) {
                case 0:
                    progressBar.setVisibility(View.GONE);
                    footerText.setText(loadFailText);
                    updateFooterHeight();
                    break;
                case 1:
                    // A loaded page makes the current key the last loaded one, so selecting the
                    // same filters again does not reload.
                    prefs.putString("tempParams_shop_yule", requestParams);
                    // When the message carries no next-page flag, the value saved in prefs by an
                    // earlier page decides hasMore.
                    if(msg.getData().getString("ifHaveNextPage") != null) {
                        if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                            prefs.putString("ifHaveNextPage", "0");
                            hasMore = false;
                        } else {
                            prefs.putString("ifHaveNextPage", "1");
                            hasMore = true;
                        }
                    } else {
                        String savedNextPage = prefs.getString("ifHaveNextPage");
                        if(AppUtils.isNotBlank(savedNextPage) && savedNextPage.equals("1")) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    }

                    data = msg.getData();
                    topStr = data.getString("topstr");
                    noReviews = data.getString("noreviews");
                    pageIndex = data.getInt("otherPageIndex");
                    // listSid is taken only from the first page after a reload.
                    if(AppUtils.isBlank(listSid)) {
                        listSid = data.getString("list_sid");
                    }

                    // items is replaced with the full contents of loadedItems instead of appending
                    // the new page.
                    items.clear();
                    items.addAll(loadedItems);
                    loadingLayout2.setVisibility(View.GONE);
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The 1 ms post runs the view update after this message returns.
                            // pageNo is still unchanged during the page-1 check below.
                            if(destroyed) {
                                return;
                            }
                            listView.setVisibility(View.VISIBLE);
                            if(!hasMore) {
                                progressBar.setVisibility(View.GONE);
                                footerText.setText("没有更多数据了");
                            }

                            listAdapter.notifyDataSetChanged();
                            listView.setAdapter(listAdapter);
                            // A page-1 result after a filter change scrolls so the filter header
                            // is at the top. The very first page leaves the list at its top.
                            if(pageNo == 1) {
                                if(firstShow) {
                                    firstShow = false;
                                } else {
                                    listView.smoothScrollToPositionFromTop(1, 0, 100);
                                    listView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(destroyed) {
                                                return;
                                            }
                                            listView.setSelection(1);
                                        }
                                    }, 101L);
                                }
                            }

                            // Both counters advance after the adapter refresh, ready for the next
                            // loadPage.
                            ++pageNo;
                            ++pageIndex;
                        }
                    }, 1L);
                    // Runs before the posted refresh, with items already replaced.
                    updateFooterHeight();
                    break;
                case 2:
                    progressBar.setVisibility(View.GONE);
                    footerText.setText(loadFailText);
                    updateFooterHeight();
                    break;
                case 4:
                    // Unlike case 1, this path neither saves the key nor re-sets the adapter, so
                    // notifyDataSetChanged keeps the scroll position.
                    if(msg.getData().getString("ifHaveNextPage").equals("no")) {
                        hasMore = false;
                        progressBar.setVisibility(View.GONE);
                        footerText.setText("没有更多数据了");
                    }

                    data = msg.getData();
                    topStr = data.getString("topstr");
                    noReviews = data.getString("noreviews");
                    pageIndex = data.getInt("otherPageIndex");
                    if(AppUtils.isBlank(listSid)) {
                        listSid = data.getString("list_sid");
                    }

                    items.clear();
                    items.addAll(loadedItems);
                    loadingLayout2.setVisibility(View.GONE);
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(destroyed) {
                                return;
                            }
                            listView.setVisibility(View.VISIBLE);
                            listAdapter.notifyDataSetChanged();
                            if (pageNo == 1) {
                                if(firstShow) {
                                    firstShow = false;
                                } else {
                                    listView.smoothScrollToPositionFromTop(1, 0, 100);
                                    listView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(destroyed) {
                                                return;
                                            }

                                            listView.setSelection(1);
                                        }
                                    }, 101L);
                                }
                            }

                            ++pageNo;
                            ++pageIndex;
                        }
                    }, 1L);
                    updateFooterHeight();
                    break;
                // The error text is shown in a toast and the footer switches to the tap-to-retry
                // text.
                case 5:
                    loadingLayout2.setVisibility(View.GONE);
                    ToastUtil.show(ShopYuleHome.this, msg.getData().getString("errorStr"));
                    progressBar.setVisibility(View.GONE);
                    footerText.setText(loadFailText);
                    updateFooterHeight();
                    break;
                default:
                    break;
            }

        }
    }

    //滚动监听类
    public class ListScrollListener implements InfiniteScrollListener.ScrollCallback {

        /**
         * During a fling the adapter skips image loads. On the next scroll callback, loading is
         * turned back on and the visible range's thumbnails are requested once; nothing is
         * repeated when the range equals the one handled last time.
         */
        @Override
        public void onScroll(int first, int last) {
            if(listAdapter.imageLoadingDisabled) {
                listAdapter.setImageLoadingDisabled(false);
                if(first != typeIndex || last != sortIndex) {
                    // Starts one row before first, clamped at 0, and stops at last or the end of
                    // items. Thumbnail views are found by their position tag.
                    int position = first - 1;
                    if(position < 0) {
                        position = 0;
                    }

                    if(listAdapter != null) {
                        for(; position < last && position < items.size(); ++position) {
                            String thumb = items.get(position).getCity();
                            ImageView thumbView = (ImageView) listView.findViewWithTag(position);
                            if(thumbView != null) {
                                if(AppUtils.isNotBlank(thumb)) {
                                    // The thumbnail URL is ApiConstants.deviceId followed by the
                                    // stored path. A blank path passes null, so the adapter's
                                    // display options decide what shows.
                                    String thumbUrl = ApiConstants.deviceId + thumb;
                                    listAdapter.imageLoader.displayImage(thumbUrl, thumbView, listAdapter.listOptions, listAdapter.imageLoadingListener);
                                } else {
                                    listAdapter.imageLoader.displayImage(null, thumbView, listAdapter.listOptions, listAdapter.imageLoadingListener);
                                }
                            }
                        }

                        typeIndex = first;
                        sortIndex = last;
                    }
                }
            } else {
                // Outside deferred loading the remembered range is reset, so the next deferred
                // pass always runs.
                typeIndex = -1;
                sortIndex = -1;
            }
        }

        @Override
        public void onScrollStateChanged(int state) {
        }

        @Override
        public void onReachBottom(boolean reached) {
            // Pages only when the footer is at its 50dp minimum, which updateFooterHeight sets
            // when the rows fill the screen, and no load is running.
            if(reached && footerParent.getHeight() == DisplayUtils.dpToPx(ShopYuleHome.this, 50.0F) && !presenter.loading) {
                loadPage();
            }
        }

        @Override
        public void onScrolled() {
            // Once position 0, the banner header, has scrolled off, the sticky bar shows and
            // copies the labels of the in-list buttons, which the selection callbacks update.
            if(listView.getFirstVisiblePosition() >= 1) {
                hideButtonsLayout.setVisibility(View.VISIBLE);
                typeButton.setText(headerButton1.getText());
                sortButton.setText(headerButton2.getText());
                areaButton.setText(headerButton3.getText());
            } else {
                hideButtonsLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onFlingChanged(boolean disabled) {
            // The fling state switches deferred image loading in the adapter on and off.
            listAdapter.setImageLoadingDisabled(disabled);
        }

        @Override
        public void onScrollStarted() {
            // Any scroll start clears listAdapter.enabled, and filter changes set it back to true.
            listAdapter.enabled = false;
        }
    }

    //广告回调类
    public class AdsCallback implements ResultCallback {

        /**
         * Rebuilds the banner from the "yule" array of the ad response, clearing old views, dots
         * and items first and making dotViews a new list. A url of the form type|id becomes an ad
         * with that type and id and an empty url; other urls keep type and id empty.
         */
        @Override
        public void handleOkResult(JSONObject result) {
            if(destroyed) {
                return;
            }
            try {
                bannerViews.clear();
                dotViews = new ArrayList<>();
                bannerItems.clear();
                dotsLayout.removeAllViews();
                // Notifying right after clearing keeps the pager's count in step with the emptied
                // view list.
                bannerAdapter.notifyDataSetChanged();
                if(AppUtils.isNotBlank(result.getString("yule"))) {
                    JSONArray array = result.getJSONArray("yule");
                    if(array != null && array.length() > 0) {
                        int length = array.length();

                        for(int i = 0; i < length; ++i) {
                            JSONObject object = array.getJSONObject(i);
                            String pic = object.optString("pic");
                            String picUrl = AppUtils.identity(ShopYuleHome.this, pic);
                            String url = object.optString("url");
                            String id = "";
                            String type;
                            int separator = url.indexOf("|");
                            if(separator != -1) {
                                String[] parts = url.split("\\|", -1);
                                type = parts[0];
                                id = parts[1];
                                url = "";
                            } else {
                                type = "";
                            }

                            AdItem2 ad = new AdItem2();
                            ad.setImageUrl(picUrl);
                            ad.setUrl(url);
                            ad.setId(id);
                            ad.setType(type);
                            bannerItems.add(ad);
                        }
                    }
                }

                // With no ads the banner stays hidden; otherwise setupBanner fills it.
                if(AppUtils.isListEmpty(bannerItems)) {
                    bannerLayout.setVisibility(View.GONE);
                } else {
                    bannerLayout.setVisibility(View.VISIBLE);
                    setupBanner();
                }
            } catch (JSONException e) {
            }

            // The loading dialog is dismissed on every outcome unless the screen is already
            // destroyed.
            dismissLoadingDialog();
        }

        @Override
        public void handleErrorStr(String error) {
            if(destroyed) {
                return;
            }
            dismissLoadingDialog();
        }

        @Override
        public void handleUnknowResult(String text) {
            if(destroyed) {
                return;
            }
            dismissLoadingDialog();
        }

        @Override
        public void handleTimeOut() {
            if(destroyed) {
                return;
            }
            dismissLoadingDialog();
        }
    }
}

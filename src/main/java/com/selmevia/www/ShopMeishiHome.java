/*
 * Drives a food shop list screen: two list header rows hold an ad carousel, an icon grid, up to
 * five promo tiles and four filter tabs (category, sort, area, filter), and a floating bar repeats
 * those tabs. Each tab toggles one of four panels in one container. A choice in a panel updates
 * the filter fields and rebuilds listParams, and calls reloadList unless the result equals the
 * stored "tempParams_shop_meishi". loadNextPage hands the filters, newItems and listHandler to
 * listLoader; ListHandler then copies newItems into items and advances pageNumber.
 * listLoader.loading guards against overlapping loads, destroyed stops late callbacks, and
 * onCreate's init calls must keep their order.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import androidx.fragment.app.FragmentManager;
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

import model.ActivityHelper;
import app.model.AdItem2;
import app.model.MapPoi;
import app.model.ScoredItem;
import app.captcha.ShopListLoader2;
import app.adapter.MeishiTopGridAdapter;
import app.adapter.ShopListAdapter3;
import app.common.FilterState;
import app.config2.ApiConstants;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;
import app.listener.ImageLoadListener;
import listener.InfiniteScrollListener;
import callback.ResultCallback;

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

/**
 * 美食首页（带轮播图、分类、排序、距离、筛选）
 */
public class ShopMeishiHome extends BaseFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        FragmentShopTypeList_Meishi.MeishiTypeSelectListener,
        FragmentShopSortList_New.OnSortSelectedListener, FragmentShopAreaList_New.OnAreaSelectedListener, FragmentShopShaixuan_New.FilterListener {
    /**
     * Page size for the local slices in applyFilter and for the short-list test in
     * updateFooterHeight; page 3, for example, covers filteredItems indices 40 to 59.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Static handle to the screen, assigned in onCreate on each creation.
     */
    public static ShopMeishiHome instance;
    /**
     * Created anew in loadFirstPage and handed to listLoader through setParams; the callbacks
     * below post to it with what codes 0, 1, 2, 4 and 5.
     */
    public Handler listHandler;
    public ListView listView;
    public ShopListAdapter3 adapter;
    /**
     * Rows the adapter shows. loadFirstPage hands this list to the adapter, and afterwards it is
     * only cleared and refilled in place, never reassigned.
     */
    public ArrayList<MapPoi> items = new ArrayList<>();
    /**
     * Buffer of every row loaded so far. listLoader receives it in setParams and ListPageCallback
     * appends to it, then ListHandler replaces items with its whole content. reloadList and
     * loadFirstPage empty it, so a new query starts from zero rows.
     */
    public List<MapPoi> newItems = new ArrayList<>();
    public LinearLayout hideBar;
    public InfosPerYpAreaButton_NoBottomLine_new tabFood, tabSort, tabArea, tabFilter;
    public InfosPerYpAreaButton_NoBottomLine_new stickyTabFood, stickyTabSort, stickyTabArea, stickyTabFilter;
    /**
     * Check boxes of the sticky-header tabs; the tab handlers pass only checkBoxes to switchTab,
     * so these are not toggled there.
     */
    public CheckBox[] stickyCheckBoxes;
    public FragmentShopTypeList_Meishi typeFragment;
    public FragmentShopAreaList_New areaFragment;
    public FragmentShopSortList_New sortFragment;
    public FragmentShopShaixuan_New filterFragment;
    /**
     * Its public loading flag is the one in-flight marker: tab taps, loadNextPage,
     * loadMoreFromServer and onReachBottom all check it, and ListCallback clears it on every
     * outcome.
     */
    public ShopListLoader2 listLoader;
    /**
     * 当前页码
     */
    public int pageNumber = FilterState.pageIndex;
    public RelativeLayout btnMap, btnAdd;
    public LinearLayout noWifiLayout, loadingLayout;
    public TextView refreshText;
    public TextView footerText;
    public ProgressBar footerProgress;
    public boolean isIndex = false;
    public MyApplication app;
    public PrefsStore storage;
    public InfosPerYpAreaButton_NoBottomLine_new selectedTab;  // 当前点中的哪个tab

    public Random random = new Random();
    public View footerView;
    /**
     * Concatenation of pid, catId, orderBy, areaId, nearby, the five filters and subAreaKey, with
     * two "&" separators. For example, pid "1", catId "0", orderBy "0", areaId "0", nearby "0",
     * all filters "-1" and an empty subAreaKey give "10000&-1-1-1-1-1&". It is stored under
     * "tempParams_shop_meishi" once a list loads, and an equal value later skips the reload.
     */
    public String listParams;// 请求列表时的参数
    /**
     * Floating-tab check boxes in the order category, sort, area, filter, matching the order of
     * fragments so that index i pairs a box with its panel.
     */
    public CheckBox[] checkBoxes;
    /**
     * Panels in the order type, sort, area, filter. The handlers address them by index (1 sort, 2
     * area, 3 filter), so this order must match checkBoxes.
     */
    public Fragment[] fragments;

    public LoadingImageView loadingImage;
    public ImageView fiveImage, bichibangImage, remenXindianImage, renqiCantingImage, teseBangdanImage;
    public RelativeLayout fiveLayout, renqiCantingLayout;
    public RelativeLayout teseBangdanLayout;// 特色榜单
    public RelativeLayout bichibangLayout, remenXindianLayout;
    public LinearLayout dotsLayout;
    public MyGridView gridTop; // 图标区

    /**
     * 是否来自push
     */
    public boolean isFromPush = false;
    public boolean loadingFlag = false;
    /**
     * Lets the first page-1 result appear without scrolling; later page-1 results scroll the list
     * so the sticky tab row sits at the top.
     */
    public boolean firstLoad = true;// 是否第一次加载
    /**
     * Holds this screen only through a WeakReference; handleMessage returns when that reference is
     * cleared or destroyed is set.
     */
    public CarouselHandler carouselHandler = new CarouselHandler(new WeakReference<ShopMeishiHome>(this));
    /**
     * Pages of the carousel. onCreate wraps this same list in carouselAdapter, which is why
     * AdsCallback clears it rather than assigning a new list.
     */
    public List<View> carouselViews = new ArrayList<>();
    /**
     * One indicator dot per ad as received. setupCarousel turns two ads into four pages but keeps
     * two dots, and onPageSelected maps pages onto dots with position % dotViews.size().
     */
    public List<View> dotViews = new ArrayList<>();
    public CarouselAdapter carouselAdapter;
    public RelativeLayout carouselLayout;
    public ViewPager viewPager;
    public DisplayImageOptions carouselOptions;
    public DisplayImageOptions thumbOptions;
    public DisplayImageOptions huodongOptions;
    public RelativeLayout failTips;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageListener = new ImageLoadListener();
    /**
     * These start from the static FilterState fields, so the previous selection carries into a new
     * instance; loadNextPage writes them back before each load.
     */
    public String pid = FilterState.statusCode, catId = FilterState.sourceCode, orderBy = FilterState.versionCode,
            areaId = FilterState.regionId, regionName = FilterState.regionName;
    /**
     * -1 means nothing chosen; the tab handlers turn -1 into 0 before highlighting a panel row.
     */
    public int typeIndex = FilterState.levelId, typeSubIndex = FilterState.areaId;
    public int sortIndex = FilterState.orderId;
    public int areaIndex = FilterState.districtId;// 大范围区域index
    /**
     * Picks the area panel's left column: 0 lists districts and uses areaIndex, 1 lists distances
     * and uses subAreaIndex.
     */
    public int areaSubIndex = FilterState.streetId;
    public RelativeLayout addButton;
    public RelativeLayout backButton;
    public LinearLayout searchLayout;
    public View headerView;
    public String adUrl5;
    public LinearLayout huodongBar;
    public ImageView huodongImage;
    public RelativeLayout huodongLayout;
    public LinearLayout closeHuodong;
    public String huodongUrl = "";
    /**
     * Row of the distance choice; ListCallback passes it to applyFilter as the row of
     * YellowPageData.distanceRanges.
     */
    public int subAreaIndex = 0;
    public String areaName = FilterState.regionLabel;// 大范围区域的名字
    /**
     * "0" means district mode, with areaId set and no distance key. "1" means distance mode, with
     * areaId "0" and a distance key in subAreaKey.
     */
    public String nearby = "0";
    public String teseBangdanUrl;
    public String bichibangUrl;
    public String remenXindianUrl;
    public String renqiCantingUrl;
    /**
     * The footer shows this text on failure, and the footer tap handler retries only while this
     * exact text is shown.
     */
    public String loadErrorText = "数据获取失败，点击刷新";
    /**
     * Read from the "isHaveArea" extra; when true, loadFirstPage keeps the area passed in instead
     * of switching to nearby mode.
     */
    public boolean hasAreaExtra = false;// 是否有区域的限制
    /**
     * Comma-joined ids of the current page slice built in applyFilter, or topStr when the server
     * list came back empty.
     */
    public String listIds = "";// 请求列表的ids
    /**
     * allItems holds every id and distance from ListCallback, filteredItems the subset inside the
     * chosen distance range, and pageItems the current page of that subset.
     */
    public ArrayList<ScoredItem> allItems = new ArrayList<>();
    public ArrayList<ScoredItem> pageItems = new ArrayList<>();
    public ArrayList<ScoredItem> filteredItems = new ArrayList<>();
    /**
     * 置顶商铺
     */
    public String topStr = "";
    /**
     * 没有评论的商铺
     */
    public String noReviewsText = "";
    /**
     * 当前页起始索引
     */
    public int pageStart = 0;
    /**
     * 当前页结束索引
     */
    public int pageEnd = 0;
    /**
     * Pixel size of the default display. onCreate reads it before initViews, which sizes the
     * carousel and the promo bar from the width.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Set in onCreate to minus 150 dp, converted to pixels.
     */
    public int scrollOffset = 0;
    /**
     * loadNextPage does nothing while this is false; reloadList sets it true, and ListHandler
     * updates it from each result.
     */
    public boolean canLoadMore = FilterState.hasMore;
    /**
     * "-1" in any filter means unset. loadMoreFromServer sends an empty value for it, and
     * onFilterChanged shows the filter tab unchecked only when all five are "-1".
     */
    public String timeFilter = "-1", typeFilter = "-1", priceFilter = "-1", openFilter = "-1", serviceFilter = "-1";
    /**
     * Filled from the first result that carries "list_sid" and kept for later pages until
     * reloadList clears it.
     */
    public String listSid = "";

    /**
     * Sums the natural heights of the shop rows. With header and footer views present, getAdapter
     * returns a wrapper whose positions include the two header rows and the footer, so the loop
     * starts at 2 and stops before the last position. For example, two headers, five shops and a
     * footer give a count of 8, and rows 2 to 6 are measured. No adapter gives 0, and each row
     * view is built fresh with a null convertView.
     */
    public static int measureListHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        int h = 0, sP = 2/* listView中使用了headview导致显示条目错乱，所以使用此变量来调整 */;
        for (int i = sP; i < listAdapter.getCount() - 1/* listView中使用了footerview导致显示条目增长，所以使用此变量来调整 */; i++) {
            // 获取listView的每一个item
            View listItem = listAdapter.getView(i, null, listView);
            // 测量item
            int n = View.MeasureSpec.UNSPECIFIED;
            // UNSPECIFIED on both axes measures each row at its own preferred size, not
            // constrained by the list's width.
            listItem.measure(n, n);
            // 统计所有item的高度
            h += listItem.getMeasuredHeight();
        }
        return h;
    }

    /**
     * When the screen was opened from a push and is the only activity on the stack, it starts
     * TabHostAct with FLAG_ACTIVITY_CLEAR_TOP before finishing, so closing leaves a screen behind
     * it.
     */
    public final void exitPage() {
        if (isFromPush && MyApplication.activityStack.size() <= 1) {
            Intent intent = new Intent(this, TabHostAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * @param v            当前点击的tab
     * @param view_TextTab tab文本控件
     * @param view_BtnTab  tab选中框控件
     * @param view_tab     对应显示的fragment
     */
    public void switchTab(View v, InfosPerYpAreaButton_NoBottomLine_new view_TextTab, CheckBox view_BtnTab, Fragment view_tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The checked state is read before any change so the toggle case can invert it. Three
        // cases follow. The first tap ever shows the panel, since initFragments left all four
        // hidden. A tap on the selected tab toggles its panel. A tap on another tab hides every
        // panel, clears every box and shows the new one.
        boolean isChecked = view_BtnTab.isChecked();
        if (selectedTab == null) { // 第一次点击，直接显示
            view_BtnTab.setChecked(true);
            transaction.show(view_tab);

        } else if (selectedTab == view_TextTab) {
            // isHidden reflects the state before this transaction, since commit only schedules the
            // change.
            if (view_tab.isHidden()) {
                transaction.show(view_tab);
            } else {
                transaction.hide(view_tab);
            }
            view_BtnTab.setChecked(!isChecked);

        } else {
            hideAllFragmentsInTransaction(transaction);
            transaction.show(view_tab);
            view_BtnTab.setChecked(true);
        }
        // Sticky-tab handlers pass the floating tab here, so a tap on either copy of a tab counts
        // as the same tab on the next call.
        selectedTab = (InfosPerYpAreaButton_NoBottomLine_new) v;
        transaction.commit();
    }

    /**
     * 判断是否有可用的定位（国内不支持，经纬度不全为0）
     */
    public final boolean isLocationAvailable() {
        // A stored country of "CN" answers false at once. Otherwise blank coordinates count as 0,
        // so longitude "0" with an empty latitude also answers false. A stored coordinate that is
        // not a number makes Float.parseFloat throw NumberFormatException.
        String country = storage.get("locationCountry");
        if (country.equals("CN")) return false;// 不支持国内定位

        String longitudeStr = storage.get("lastLocationLongitude");
        String latitudeStr = storage.get("lastLocationLatitude");
        float longitude = AppUtils.isNotBlank(longitudeStr) ? Float.parseFloat(longitudeStr) : 0f;
        float latitude = AppUtils.isNotBlank(latitudeStr) ? Float.parseFloat(latitudeStr) : 0f;
        return longitude != 0 || latitude != 0;
    }

    /**
     * 隐藏全部Fragment
     */
    public void hideAllFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tran = fragmentManager.beginTransaction();
        // Every panel is hidden, but only the boxes of panels that were visible before this commit
        // are cleared, since isHidden still reports the state before the transaction.
        for (int i = 0; i < fragments.length; i++) {
            tran.hide(fragments[i]);
            if (!fragments[i].isHidden()) {
                tran.hide(fragments[i]);
                checkBoxes[i].setChecked(false);
            }
        }
        tran.commit();
    }

    /**
     * 在一笔事务中隐藏全部Fragment
     */
    public void hideAllFragmentsInTransaction(FragmentTransaction tran) {
        // 清除所有的checkbox标记
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i].setChecked(false);
        }

        // Nothing is committed here; switchTab adds its show step to the same transaction and
        // commits once.
        for (int i = 0; i < fragments.length; i++) {
            tran.hide(fragments[i]);
        }
    }

    /**
     * Finds and wires the views. It must run after onCreate sets screenWidth, storage and
     * thumbOptions, because the carousel height and loadTopBanners use them. It must also run
     * before initTabs, which reads stickyHeaderView. The header rows and the footer are added
     * here, before loadFirstPage sets the adapter.
     */
    public void initViews() {
        hideBar = (LinearLayout) findViewById(R.id.ll_btn_hide);
        // The floating tab bar starts hidden; ListScrollListener.onScrolled and tab taps show it.
        hideBar.setVisibility(View.GONE);
        backButton = (RelativeLayout) findViewById(R.id.btn_left);
        backButton.setOnClickListener(this);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(this);

        btnMap = (RelativeLayout) findViewById(R.id.btn_map);
        btnMap.setOnClickListener(this);

        noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        refreshText.setOnClickListener(this);
        loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
        loadingImage.loadListAnimation();

        {// listView
            listView = (ListView) findViewById(R.id.infos_list_view);
            footerView = View.inflate(this, R.layout.listview_footer, null);
            footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
            footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
            footerParent = (RelativeLayout) footerView.findViewById(R.id.rl_foot_parent);
            failTips = (RelativeLayout) footerView.findViewById(R.id.rl_fail_tips);
            // Retries only when the footer shows loadErrorText; a tap while it reads the loading
            // text or the no-more-data text does nothing.
            failTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String curText = footerText.getText().toString();
                    if (AppUtils.isNotBlank(curText) && curText.equals(loadErrorText)) {
                        loadNextPage();
                    }
                }
            });

            // 滚动监听：分页加载与图片懒加载
            listView.setOnScrollListener(new InfiniteScrollListener(new ListScrollListener()));
            // Added with isSelectable false, so taps on the footer do not reach onItemClick.
            listView.addFooterView(footerView, null, false);
            listView.setVisibility(View.VISIBLE);
            listView.setOnItemClickListener(this);
        }

        // The two header layouts become list positions 0 and 1. That is why onItemClick subtracts
        // 2, measureListHeight starts at 2 and the scroll calls target position 1.
        headerView = View.inflate(this, R.layout.shop_meishi_home_header, null);
        stickyHeaderView = View.inflate(this, R.layout.shop_meishi_home_header_2, null);
        viewPager = (ViewPager) headerView.findViewById(R.id.imgScrollView);
        viewPager.setFocusable(false); // 使ViewPager没有焦点，不会和父控件竞争焦点
        dotsLayout = (LinearLayout) headerView.findViewById(R.id.ll_dot);
        carouselLayout = (RelativeLayout) headerView.findViewById(R.id.rl_imgScrollView);
        // Stays hidden until AdsCallback finds at least one ad.
        carouselLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams cvP = (LinearLayout.LayoutParams) carouselLayout.getLayoutParams();
        // Height is 240/750 of the screen width; a 1080 px wide screen gives 345 px after
        // truncation.
        cvP.height = (int) (240 * screenWidth / 750f);
        carouselLayout.setLayoutParams(cvP);

        {// 图标
            gridTop = (MyGridView) headerView.findViewById(R.id.gridview_top);
            gridTop.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉点中控件的背景图片
            MeishiTopGridAdapter adapter = new MeishiTopGridAdapter(this);
            gridTop.setAdapter(adapter);
        }
        // 5张活动图片
        huodongBar = (LinearLayout) headerView.findViewById(R.id.ll_food_huodong);
        bichibangLayout = (RelativeLayout) headerView.findViewById(R.id.rl_bichibang);// 必吃榜
        bichibangLayout.setOnClickListener(this);
        remenXindianLayout = (RelativeLayout) headerView.findViewById(R.id.rl_remen_xindian);// 热门新店
        remenXindianLayout.setOnClickListener(this);
        renqiCantingLayout = (RelativeLayout) headerView.findViewById(R.id.rl_renqi_canting);// 人气餐厅
        renqiCantingLayout.setOnClickListener(this);
        teseBangdanLayout = (RelativeLayout) headerView.findViewById(R.id.rl_tese_bangdan);// 特色榜单
        teseBangdanLayout.setOnClickListener(this);
        bichibangImage = (ImageView) headerView.findViewById(R.id.img_bichibang);// 必吃榜
        remenXindianImage = (ImageView) headerView.findViewById(R.id.img_remen_xindian);// 热门新店
        renqiCantingImage = (ImageView) headerView.findViewById(R.id.img_renqi_canting);// 人气餐厅
        teseBangdanImage = (ImageView) headerView.findViewById(R.id.img_tese_bangdan);// 特色榜单
        fiveLayout = (RelativeLayout) headerView.findViewById(R.id.rl_5);
        fiveLayout.setOnClickListener(this);
        fiveImage = (ImageView) headerView.findViewById(R.id.img_5);
        // Needs huodongBar and the five image views found just above.
        loadTopBanners();
        // Order matters: the main header must be added first so the tab row lands at position 1.
        listView.addHeaderView(headerView);
        listView.addHeaderView(stickyHeaderView);

        addButton = (RelativeLayout) findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        {// 活动
            huodongImage = (ImageView) findViewById(R.id.shop_huodong);
            huodongImage.setOnClickListener(this);
            huodongLayout = (RelativeLayout) findViewById(R.id.rl_shop_huodong);
            closeHuodong = (LinearLayout) findViewById(R.id.ll_close_shop_huodong);
            closeHuodong.setOnClickListener(this);
        }
    }

    public View stickyHeaderView;
    public RelativeLayout footerParent;
    /**
     * Ads parsed by AdsCallback; setupCarousel may append copies to this list.
     */
    public List<AdItem2> adItems = new ArrayList<>();

    /**
     * 广告
     **/
    public void loadAds() {
        // Without a login no request is made, so the carousel stays hidden. Otherwise
        // "dianpu/getAds" is posted with a 15000 timeout argument, and AdsCallback handles every
        // outcome.
        if (!isLoggedIn()) return;

        HashMap<String, String> params = new HashMap<>();
        params.put("controlAction", "dianpu/getAds");

        HttpHelper.postDefault(this, params, 15000, new AdsCallback());
    }

    /**
     * Linear search that returns the first equal index, or -1 when the string is absent; a null
     * array entry makes equals throw NullPointerException.
     */
    public int indexOfString(String[] strings, String string) {
        int n = strings.length;
        for (int i = 0; i < n; i++) {
            if (strings[i].equals(string)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns allItems into the current page. On page 1 it rebuilds filteredItems from the distance
     * range in YellowPageData.distanceRanges[i]. On later pages it keeps the earlier filtered list
     * and only takes the next slice. The slice's ids become listIds and pageItems, and a non-empty
     * slice starts loadNextPage.
     */
    public void applyFilter(int i) {
        if (pageNumber == 1) {
            {// 距离重新过滤显示
                // The old rows are cleared and the adapter set again, so the list does not show
                // stale shops while the new page loads.
                items.clear();
                adapter.notifyDataSetChanged();
                adapter.setImageLoadingDisabled(false);
                listView.setAdapter(adapter);
                newItems.clear();
                filteredItems.clear();
                int min = YellowPageData.distanceRanges[i][0];
                int max = YellowPageData.distanceRanges[i][1];
                // Both bounds at -1 mean no distance limit, so every id is kept.
                if (min == -1 && max == -1) {
                    filteredItems.addAll(allItems);
                } else {
                    int total = allItems.size();
                    // Open-ended range: weights above min are kept, and so are -1 weights, which
                    // carry no distance. With min 3000, weights of 5000 and -1 are kept and a
                    // weight of 2000 is dropped.
                    if (max == -1) {
                        for (int j = 0; j < total; j++) {
                            ScoredItem item = allItems.get(j);
                            float w = item.getWeight();
                            if (w <= min && w != -1) {
                                continue;
                            }
                            filteredItems.add(item);
                        }
                    } else {
                        // Range (min, max]: with min 500 and max 1000, weights of 800 and 1000 are
                        // kept, while 500, 1200 and -1 are dropped.
                        for (int j = 0; j < total; j++) {
                            ScoredItem item = allItems.get(j);
                            float w = item.getWeight();
                            if (w <= min || w > max) {
                                continue;
                            }
                            filteredItems.add(item);
                        }
                    }
                }
            }
        }
        int tSize = filteredItems.size();
        // No shop passes the filter. The parameters are stored as loaded so the same choice is not
        // requested again, and the footer shows no more data.
        if (tSize == 0) {
            storage.put("tempParams_shop_meishi", listParams);
            items.clear();
            footerProgress.setVisibility(View.GONE);
            footerText.setText("没有更多数据了");
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            updateFooterHeight();
        } else {
            // Page 1 covers indices 0 to 19 and page 2 covers 20 to 39. The j < len test stops at
            // a last partial page, so 45 items give indices 40 to 44 on page 3.
            pageStart = (pageNumber - 1) * PAGE_SIZE;
            pageEnd = pageNumber * PAGE_SIZE;
            int len = filteredItems.size();
            listIds = "";
            pageItems.clear();
            for (int j = pageStart; j < pageEnd && j < len; j++) {
                ScoredItem info = filteredItems.get(j);
                if (j == pageStart) {
                    // getName holds the sid that ListCallback stored, so listIds reads like
                    // "sid1,sid2,sid3".
                    listIds += info.getName();
                } else {
                    listIds += ("," + info.getName());
                }
                pageItems.add(info);
            }
            // A blank list means pageStart is past the end of filteredItems, so paging stops here.
            if (AppUtils.isBlank(listIds)) {
                footerProgress.setVisibility(View.GONE);
                footerText.setText("没有更多数据了");
                loadingLayout.setVisibility(View.GONE);
                canLoadMore = false;
            } else {
                loadNextPage();
            }
        }
    }

    /**
     * The back key first closes any open panel and clears its box; it leaves the screen only when
     * no panel was visible. isHidden is read before commit, so it reports which panels were open.
     * Before initFragments, fragments is null and back exits directly.
     */
    public void handleBack() {
        boolean shown = false;
        if (fragments != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                transaction.hide(fragments[i]);
                if (!fragments[i].isHidden()) {
                    transaction.hide(fragments[i]);
                    checkBoxes[i].setChecked(false);
                    shown = true;
                }
            }
            transaction.commit();
        }
        if (!shown) {
            exitPage();
        }
    }

    /**
     * 加载列表数据
     */
    public void loadFirstPage() {
        // Ads are requested first. A fresh handler, items list, adapter and newItems are created.
        // Then one of three modes builds listParams before loadNextPage: an area passed by intent,
        // nearby mode when isLocationAvailable, or the stored district with an empty subAreaKey.
        loadAds();

        listHandler = new ListHandler();
        items = new ArrayList<>();
        adapter = new ShopListAdapter3(this, items, "dianpu_meishi_home_list");
        listView.setAdapter(adapter);
        newItems = new ArrayList<>();
        if (hasAreaExtra) {
            listParams = pid + catId + orderBy + areaId + nearby + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + subAreaKey;
            loadNextPage();

        } else if (isLocationAvailable()) {
            // Nearby mode sets no district (areaId "0", areaIndex -1), selects the distance column
            // (areaSubIndex 1) and its first row, and uses subAreaKey "0". The tab labels it sets
            // need initTabs to have run.
            areaId = "0";
            areaSubIndex = 1;
            nearby = "1";
            areaIndex = -1;
            subAreaIndex = 0;
            regionName = "";
            adapter.enabled = true;

            stickyTabArea.setText("附近");
            tabArea.setText("附近");
            areaName = "所有地区";
            subAreaKey = "0";

            listParams = pid + catId + orderBy + areaId + nearby + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + subAreaKey;
            loadNextPage();

        } else {
            // District mode keeps areaId as loaded from FilterState and sends no distance key.
            subAreaKey = "";

            listParams = pid + catId + orderBy + areaId + nearby + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + subAreaKey;

            loadNextPage();
        }
    }

    /**
     * 初始化标签控件
     */
    public void initTabs() {
        {// 第一个tab
            // Both tab sets get the same labels; the floating bar's tabs later copy their text
            // from the sticky ones in onScrolled.
            tabFood = (InfosPerYpAreaButton_NoBottomLine_new) findViewById(R.id.btn1);
            tabSort = (InfosPerYpAreaButton_NoBottomLine_new) findViewById(R.id.btn2);
            tabArea = (InfosPerYpAreaButton_NoBottomLine_new) findViewById(R.id.btn3);
            tabFilter = (InfosPerYpAreaButton_NoBottomLine_new) findViewById(R.id.btn_shaixuan);

            tabFood.setText("美食");
            tabSort.setText("智能排序");
            tabArea.setText("全部商区");
            tabFilter.setText("筛选");

            tabSort.setRightLineGone();
            // 点击后有对勾的控件
            CheckBox btn1 = tabFood.getCheckBtn();
            CheckBox btn2 = tabSort.getCheckBtn();
            CheckBox btn3 = tabArea.getCheckBtn();
            CheckBox btn4 = tabFilter.getCheckBtn();
            // The order category, sort, area, filter matches fragments in initFragments.
            checkBoxes = new CheckBox[]{btn1, btn2, btn3, btn4};
        }
        {// 固定头部的tab
            stickyTabFood = (InfosPerYpAreaButton_NoBottomLine_new) stickyHeaderView.findViewById(R.id.btn1_header);
            stickyTabSort = (InfosPerYpAreaButton_NoBottomLine_new) stickyHeaderView.findViewById(R.id.btn2_header);
            stickyTabArea = (InfosPerYpAreaButton_NoBottomLine_new) stickyHeaderView.findViewById(R.id.btn3_header);
            stickyTabFilter = (InfosPerYpAreaButton_NoBottomLine_new) stickyHeaderView.findViewById(R.id.btn_shaixuan_header);

            stickyTabFood.setText("美食");
            stickyTabSort.setText("智能排序");
            stickyTabArea.setText("全部商区");
            stickyTabFilter.setText("筛选");

            stickyTabSort.setRightLineGone();
            // 点击后有对勾的控件
            CheckBox btn1 = stickyTabFood.getCheckBtn();
            CheckBox btn2 = stickyTabSort.getCheckBtn();
            CheckBox btn3 = stickyTabArea.getCheckBtn();
            CheckBox btn4 = stickyTabFilter.getCheckBtn();
            stickyCheckBoxes = new CheckBox[]{btn1, btn2, btn3, btn4};
        }
        // 点中监听
        InfosPerYpAreaButton_NoBottomLine_new[] checkTabs = new InfosPerYpAreaButton_NoBottomLine_new[]{stickyTabFood, stickyTabSort, stickyTabArea, stickyTabFilter};
        // A sticky-tab tap first scrolls the tab row (position 1) to the top over 100 ms. After
        // 101 ms it pins the row with setSelection(1), shows the floating bar and opens the panel
        // as if the matching floating tab had been tapped.
        for (InfosPerYpAreaButton_NoBottomLine_new btn : checkTabs) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Without a login, the login screen opens instead of the panel.
                    if (!isLoggedIn()) {
                        openLogin();
                        return;
                    }
                    // Taps are ignored while listLoader.loading is set.
                    if (listLoader.loading) return;

                    listView.smoothScrollToPositionFromTop(1, 0, 100);

                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed runnable can run after onDestroy, so it checks destroyed
                            // first.
                            if (destroyed) return;

                            listView.setSelection(1);
                            hideBar.setVisibility(View.VISIBLE);
                            switch (v.getId()) {
                                case R.id.btn1_header:
                                    // The floating tab is passed as the clicked view, so
                                    // selectedTab refers to the same object for both copies of a
                                    // tab.
                                    switchTab(tabFood, tabFood, checkBoxes[0], fragments[0]);

                                    // -1 is turned into 0 in the fields themselves; then the panel
                                    // highlights and scrolls to the typeSubIndex row.
                                    if (typeIndex == -1) typeIndex = 0;
                                    if (typeSubIndex == -1) typeSubIndex = 0;
                                    typeFragment.typeAdapter.selectedPosition = typeSubIndex;
                                    typeFragment.typeAdapter.notifyDataSetChanged();
                                    typeFragment.typeList.setSelection(typeSubIndex);
                                    break;
                                case R.id.btn2_header:
                                    switchTab(tabSort, tabSort, checkBoxes[1], fragments[1]);
                                    if (sortIndex == -1) sortIndex = 0;
                                    sortFragment.areaAdapter.selectedPosition = sortIndex;
                                    sortFragment.areaAdapter.notifyDataSetChanged();
                                    sortFragment.areaListView.setSelection(sortIndex);
                                    break;
                                case R.id.btn3_header:
                                    switchTab(tabArea, tabArea, checkBoxes[2], fragments[2]);

                                    // The left column is picked from areaSubIndex. The right list
                                    // then highlights areaIndex for districts (0) or subAreaIndex
                                    // for distances (1).
                                    if (areaIndex == -1) areaIndex = 0;
                                    if (areaSubIndex == -1) areaSubIndex = 0;
                                    areaFragment.areaAdapter.selectPosition(areaSubIndex, true);
                                    if (areaSubIndex == 0) {
                                        areaFragment.subAdapter.setSelectedPosition(areaIndex);
                                        areaFragment.subAreaList.setSelection(areaIndex);
                                    } else if (areaSubIndex == 1) {
                                        areaFragment.subAdapter.setSelectedPosition(subAreaIndex);
                                        areaFragment.subAreaList.setSelection(subAreaIndex);
                                    }
                                    break;
                                case R.id.btn_shaixuan_header:
                                    switchTab(tabFilter, tabFilter, checkBoxes[3], fragments[3]);
                                    // The filter panel is given the five current values so it
                                    // shows the active choices.
                                    filterFragment.selectValues(timeFilter, typeFilter, priceFilter, openFilter, serviceFilter);
                                    break;
                            }
                        }
                    }, 101);
                }
            });
        }

        // Floating-tab taps run the same panel logic without scrolling the list.
        InfosPerYpAreaButton_NoBottomLine_new[] tabs = new InfosPerYpAreaButton_NoBottomLine_new[]{tabFood, tabSort, tabArea, tabFilter};
        for (InfosPerYpAreaButton_NoBottomLine_new btn : tabs) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isLoggedIn()) {
                        openLogin();
                        return;
                    }
                    if (listLoader.loading) return;
                    hideBar.setVisibility(View.VISIBLE);
                    switch (v.getId()) {
                        case R.id.btn1:
                            switchTab(v, tabFood, checkBoxes[0], fragments[0]);
                            if (typeIndex == -1) typeIndex = 0;
                            if (typeSubIndex == -1) typeSubIndex = 0;
                            typeFragment.typeAdapter.selectedPosition = typeSubIndex;
                            typeFragment.typeAdapter.notifyDataSetChanged();
                            typeFragment.typeList.setSelection(typeSubIndex);
                            break;
                        case R.id.btn2:
                            switchTab(v, tabSort, checkBoxes[1], fragments[1]);
                            if (sortIndex == -1) sortIndex = 0;
                            sortFragment.areaAdapter.selectedPosition = sortIndex;
                            sortFragment.areaAdapter.notifyDataSetChanged();
                            sortFragment.areaListView.setSelection(sortIndex);
                            break;
                        case R.id.btn3:
                            switchTab(v, tabArea, checkBoxes[2], fragments[2]);
                            if (areaIndex == -1) areaIndex = 0;
                            if (areaSubIndex == -1) areaSubIndex = 0;
                            areaFragment.areaAdapter.selectPosition(areaSubIndex, true);
                            if (areaSubIndex == 0) {
                                areaFragment.subAdapter.setSelectedPosition(areaIndex);
                                areaFragment.subAreaList.setSelection(areaIndex);
                            } else if (areaSubIndex == 1) {
                                areaFragment.subAdapter.setSelectedPosition(subAreaIndex);
                                areaFragment.subAreaList.setSelection(subAreaIndex);
                            }
                            break;
                        case R.id.btn_shaixuan:
                            switchTab(v, tabFilter, checkBoxes[3], fragments[3]);
                            filterFragment.selectValues(timeFilter, typeFilter, priceFilter, openFilter, serviceFilter);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 加载5张广告图片
     **/
    public final void loadTopBanners() {
        // The stored "dianpuindex" text must be a JSON array whose first object has a "meishi"
        // string. That string is itself a JSON array of objects with "pic" and "url". Elements 0
        // to 4 fill the five tiles in a fixed order, and further elements are ignored.
        String dIndexStr = storage.get("dianpuindex");
        // The bar is hidden first and shown only when the "meishi" array has at least one entry.
        huodongBar.setVisibility(View.GONE);
        try {
            if (AppUtils.isNotBlank(dIndexStr)) {// 5张图顶部显示，每个大图宽高比为321:450
                // 活动的5张线上图
                String meishi = "";
                JSONArray jsonArray0 = new JSONArray(dIndexStr);
                if (jsonArray0.length() > 0) {
                    JSONObject jsonObject = jsonArray0.getJSONObject(0);
                    meishi = jsonObject.getString("meishi");
                }
                if (AppUtils.isNotBlank(meishi)) {
                    // Tile height is a third of the width left after 52 dp, scaled by 450/321. A
                    // 1080 px screen at density 3 gives (1080 - 156) / 3 = 308 px, times 450/321 =
                    // 431 px.
                    int barHeight = (int) ((screenWidth - DisplayUtils.dpToPx(this, 52)) / 3f * 450f / 321);
                    LinearLayout.LayoutParams hP = (LinearLayout.LayoutParams) huodongBar.getLayoutParams();
                    hP.height = barHeight;
                    huodongBar.setLayoutParams(hP);
                    JSONArray jsonArray = new JSONArray(meishi);
                    if (jsonArray.length() > 0) {// 有资源
                        huodongBar.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String pic = jsonObject.getString("pic");
                            pic = AppUtils.identity(this, pic);
                            String url = jsonObject.getString("url");
                            if (i == 0) {
                                imageLoader.displayImage(pic, bichibangImage, thumbOptions, imageListener);
                                bichibangUrl = url;
                            } else if (i == 1) {
                                imageLoader.displayImage(pic, remenXindianImage, thumbOptions, imageListener);
                                remenXindianUrl = url;
                            } else if (i == 2) {
                                imageLoader.displayImage(pic, renqiCantingImage, thumbOptions, imageListener);
                                renqiCantingUrl = url;
                            } else if (i == 3) {
                                imageLoader.displayImage(pic, teseBangdanImage, thumbOptions, imageListener);
                                teseBangdanUrl = url;
                            } else if (i == 4) {
                                imageLoader.displayImage(pic, fiveImage, thumbOptions, imageListener);
                                adUrl5 = url;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any parse failure or missing key lands here. If it happens after the bar was made
            // visible, tiles already filled keep their images and later tiles keep null urls, on
            // which openSpecialList does nothing.
            e.printStackTrace();
        }
    }

    /**
     * 初始化Fragment
     */
    public void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        typeFragment = new FragmentShopTypeList_Meishi();
        areaFragment = new FragmentShopAreaList_New();
        sortFragment = new FragmentShopSortList_New();
        filterFragment = new FragmentShopShaixuan_New();

        // All four panels share fragment_container and are hidden in the same transaction, so one
        // becomes visible only through a later show.
        transaction.add(R.id.fragment_container, typeFragment);
        transaction.add(R.id.fragment_container, areaFragment);
        transaction.add(R.id.fragment_container, sortFragment);
        transaction.add(R.id.fragment_container, filterFragment);

        transaction.hide(areaFragment);
        transaction.hide(typeFragment);
        transaction.hide(sortFragment);
        transaction.hide(filterFragment);

        // The index order here differs from the add order: sort is 1 and area is 2. This matches
        // checkBoxes and the fragments[1] and fragments[2] used by onSortSelected and
        // onAreaSelected.
        fragments = new Fragment[]{typeFragment, sortFragment, areaFragment, filterFragment};
        transaction.commit();
    }

    /**
     * Builds dots and pages from adItems, which AdsCallback has just cleared and refilled. Each
     * dot is 6 dp square with 4 dp side margins, rounded with + 0.5; at density 3 that is 18 px
     * and 12 px.
     */
    @SuppressLint("NewApi")
    public final void setupCarousel() {
        int cvNum = adItems.size();
        for (int i = 0; i < cvNum; i++) {
            ImageView dot = new ImageView(this);
            float scale = getResources().getDisplayMetrics().density;
            int wh = (int) (6 * scale + 0.5f);
            int lrM = (int) (4 * scale + 0.5f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
            params.setMargins(lrM, 0, lrM, 0);
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.point_meishi_transparent);
            dotsLayout.addView(dot);
            dotViews.add(dot);
        }

        // With exactly two ads, both are copied, giving four pages but still two dots. Pager
        // positions next to each other then map to different views when taken modulo the page
        // count.
        if (dotViews.size() == 2) {
            AdItem2 item2 = adItems.get(0);
            AdItem2 item3 = new AdItem2();
            item3.setImageUrl(item2.getImageUrl());
            item3.setUrl(item2.getUrl());
            item3.setParam(item2.getParam());
            item3.setType(item2.getType());
            adItems.add(item3);

            AdItem2 item4 = adItems.get(1);
            AdItem2 item5 = new AdItem2();
            item5.setImageUrl(item4.getImageUrl());
            item5.setUrl(item4.getUrl());
            item5.setParam(item4.getParam());
            item5.setType(item4.getType());
            adItems.add(item5);
        }

        if (adItems.size() > 0) {
            int adSize = adItems.size();
            int mRL = DisplayUtils.dpToPx(this, 8);
            for (int i = 0; i < adSize; i++) {
                View adView = View.inflate(this, R.layout.qiandao_ads_item, null);
                ImageView adImage = (ImageView) adView.findViewById(R.id.img_jinli);
                adImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                AdItem2 adItem = adItems.get(i);
                String pic = adItem.getImageUrl();
                final String url = adItem.getUrl();
                final String param = adItem.getParam();
                final String type = adItem.getType();

                // A blank picture URL skips loading, but the page still gets its click handler.
                if (AppUtils.isNotBlank(pic)) {
                    imageLoader.displayImage(pic, adImage, carouselOptions, imageListener);
                }
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // type, param and url come from this ad and are captured per page;
                        // AdsCallback leaves url empty whenever it split out a type and a param.
                        AppUtils.openAd(ShopMeishiHome.this, type, param, url);
                    }
                });

                carouselViews.add(adView);
            }

            carouselLayout.setVisibility(View.VISIBLE);
            viewPager.setAdapter(carouselAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Records the page the user reached and the time, so the next automatic step
                    // continues from here and waits SCROLL_INTERVAL_MS after it.
                    carouselHandler.sendMessage(Message.obtain(carouselHandler, CarouselHandler.SET_POSITION, position, 0));

                    // With two dots and four pages, position 2001 gives mod 1 and lights the
                    // second dot, and position 2002 gives mod 0 and lights the first.
                    int mod = position % dotViews.size();
                    if (dotViews.size() == 2) {
                        if (mod == 0 || 2 == mod) {
                            dotViews.get(0).setBackgroundResource(R.drawable.point_meishi_white);
                            dotViews.get(1).setBackgroundResource(R.drawable.point_meishi_transparent);
                        } else {
                            dotViews.get(1).setBackgroundResource(R.drawable.point_meishi_white);
                            dotViews.get(0).setBackgroundResource(R.drawable.point_meishi_transparent);
                        }
                    } else {
                        // Lights the dot at mod and clears the rest; with three ads, position 3001
                        // lights the second dot.
                        for (int i = 0; i < dotViews.size(); i++) {
                            if (i == mod) {
                                dotViews.get(mod).setBackgroundResource(R.drawable.point_meishi_white);
                            } else {
                                dotViews.get(i).setBackgroundResource(R.drawable.point_meishi_transparent);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            // Dragging cancels the pending automatic step.
                            carouselHandler.sendEmptyMessage(CarouselHandler.MSG_PAUSE);
                            break;

                        case ViewPager.SCROLL_STATE_IDLE:
                            // Once the drag settles, the next automatic step is queued after 5000
                            // ms; MSG_SCROLL removes any duplicate still queued before it
                            // reschedules.
                            carouselHandler.sendEmptyMessageDelayed(CarouselHandler.MSG_SCROLL, 5000L);
                            break;

                        default:
                            break;
                    }
                }

            });

            // A single ad makes getCount return 1, so the pager cannot be swiped and the dot row
            // is hidden.
            if (dotViews.size() == 1) {
                viewPager.setCurrentItem(0);
                dotsLayout.setVisibility(View.GONE);
            } else {
                // Starting at dotViews.size() * 1000 leaves room to swipe left in the pager. It
                // also lands on view 0, since that position is a multiple of the page count: two
                // ads give 2000, and 2000 % 4 is 0.
                viewPager.setCurrentItem(dotViews.size() * 1000);
                dotsLayout.setVisibility(View.VISIBLE);
            }
            // The first automatic step comes after 5000 ms; later steps follow every
            // SCROLL_INTERVAL_MS.
            carouselHandler.sendEmptyMessageDelayed(CarouselHandler.MSG_SCROLL, 5000L);
        } else {
            carouselLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the footer. For an empty or short list (fewer than PAGE_SIZE rows), the footer fills
     * the space left below the rows, but is never less than 50 dp; otherwise it is 50 dp.
     * onReachBottom loads more only when the footer is exactly 50 dp, so a stretched footer stops
     * loading from the bottom.
     */
    public final void updateFooterHeight() {
        if (AppUtils.isListEmpty(items) || items.size() < PAGE_SIZE) {
            int i = measureListHeight(listView);
            int j = DisplayUtils.dpToPx(this, 60);
            // Available height is the screen height minus 92.5 dp, minus
            // MyApplication.launchCount, plus 60 dp. At density 2 on a 1920 px screen with
            // launchCount 50, this is 1920 - 185 - 50 + 120 = 1805. Rows totalling 900 px leave a
            // 905 px footer; rows of 1760 px leave 45 px, which is raised to 100 px (50 dp).
            int w = screenHeight - DisplayUtils.dpToPx(this, 92.5f) - MyApplication.launchCount + j;
            if (i > w) {
                LinearLayout.LayoutParams fP = (LinearLayout.LayoutParams) footerParent.getLayoutParams();
                fP.height = DisplayUtils.dpToPx(this, 50);
                footerParent.setLayoutParams(fP);
            } else {
                int remain = w - i;
                int nr = remain < DisplayUtils.dpToPx(this, 50) ? DisplayUtils.dpToPx(this, 50) : remain;
                LinearLayout.LayoutParams fP = (LinearLayout.LayoutParams) footerParent.getLayoutParams();
                fP.height = nr;
                footerParent.setLayoutParams(fP);
            }
        } else {
            LinearLayout.LayoutParams fP = (LinearLayout.LayoutParams) footerParent.getLayoutParams();
            fP.height = DisplayUtils.dpToPx(this, 50);
            footerParent.setLayoutParams(fP);
        }
    }

    @Override
    public void finish() {
        // Removes this screen from the application's activity list before finishing, and plays the
        // reverse of the slide used in onCreate.
        MyApplication.getInstance().removeActivity(ShopMeishiHome.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * 选择了区域分栏中的条目
     */
    @Override
    public void onAreaSelected(String nearby,
                               String aid,
                               int subAreaLock,
                               int itemIndex,
                               String name) {
        // Distance choices, and district choices while orderBy is "2", need a country other than
        // "CN" and a stored location. Otherwise navigateTo is called with a message and nothing
        // changes; a refused district choice still closes the panel.
        if (nearby.equals("1") || orderBy.equals("2")) {
            if (nearby.equals("0")) {
                FragmentTransaction closing = getSupportFragmentManager().beginTransaction();
                closing.hide(fragments[2]);
                closing.commit();
                checkBoxes[2].setChecked(false);
            }
            String country = storage.get("locationCountry");
            if (country.equals("CN")) {
                navigateTo("您所在的国家不支持");
                return;
            }

            String longitudeStr = storage.get("lastLocationLongitude");
            String latitudeStr = storage.get("lastLocationLatitude");
            float longitude = AppUtils.isNotBlank(longitudeStr) ? Float.parseFloat(longitudeStr) : 0f;
            float latitude = AppUtils.isNotBlank(latitudeStr) ? Float.parseFloat(latitudeStr) : 0f;
            if (longitude == 0 && latitude == 0) {
                navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
                return;
            }
        }

        // The parameter nearby shadows the field, so this.nearby is the one written. A district
        // choice takes aid and clears subAreaKey; a distance choice uses itemIndex as the index
        // into YellowPageData.distanceValues. These writes happen before the duplicate check, so
        // they stay even when no reload follows.
        if (nearby.equals("0")) {
            this.nearby = "0";
            areaId = aid;
            subAreaKey = "";

        } else if (nearby.equals("1")) {
            this.nearby = "1";
            areaId = "0";
            subAreaKey = YellowPageData.distanceValues[itemIndex];
        }
        // Rebuilt from the updated fields; equality with the stored value means this area is what
        // the list already shows.
        listParams = pid + catId + orderBy + areaId + this.nearby + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + subAreaKey;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragments[2]);
        transaction.commit();
        checkBoxes[2].setChecked(false);
        // The panel is already closed at this point, so an unchanged choice only closes it.
        if (listParams.equals(storage.get("tempParams_shop_meishi"))) {// list参数相同不再执行加载列表操作
            return;
        }

        // subAreaLock becomes the selected left column of the area panel: 0 for districts, 1 for
        // distances.
        areaSubIndex = subAreaLock;
        String all = "所有地区";
        if (nearby.equals("0")) {
            // District with a sort other than "2": records the district index. Only the sticky tab
            // label is set here, and onScrolled copies it to the floating tab.
            if (!orderBy.equals("2")) {
                this.nearby = "0";
                areaId = aid;
                areaIndex = itemIndex;
                regionName = "";
                adapter.enabled = true;

                stickyTabArea.setText(name);
                areaName = name;

                reloadList();

            } else {
                // District while sorting by "2": the location checks run again, then the list
                // reloads with the chosen district. areaName becomes "所有地区" even though the tab
                // shows the district name.
                String country = storage.get("locationCountry");

                if (country.equals("CN")) {
                    navigateTo("您所在的国家不支持");
                    return;
                }

                String longitudeStr = storage.get("lastLocationLongitude");
                String latitudeStr = storage.get("lastLocationLatitude");
                float longitude = AppUtils.isNotBlank(longitudeStr) ? Float.parseFloat(longitudeStr) : 0f;
                float latitude = AppUtils.isNotBlank(latitudeStr) ? Float.parseFloat(latitudeStr) : 0f;
                if (longitude == 0 && latitude == 0) {
                    navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
                    return;
                }

                subAreaIndex = 0;
                regionName = "";
                adapter.enabled = true;

                stickyTabArea.setText(name);
                areaName = all;

                reloadList();
            }
        } else {
            // Distance choice: the district is cleared, and itemIndex is kept as subAreaIndex,
            // which ListCallback later passes to applyFilter to pick the distance range.
            String country = storage.get("locationCountry");

            if (country.equals("CN")) {
                navigateTo("您所在的国家不支持");
                return;
            }

            String longitudeStr = storage.get("lastLocationLongitude");
            String latitudeStr = storage.get("lastLocationLatitude");
            float longitude = AppUtils.isNotBlank(longitudeStr) ? Float.parseFloat(longitudeStr) : 0f;
            float latitude = AppUtils.isNotBlank(latitudeStr) ? Float.parseFloat(latitudeStr) : 0f;
            if (longitude == 0 && latitude == 0) {
                navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
                return;
            }

            this.nearby = "1";
            areaId = "0";
            areaIndex = -1;
            subAreaIndex = itemIndex;
            regionName = "";
            adapter.enabled = true;

            stickyTabArea.setText(name);
            areaName = all;

            reloadList();
        }
    }

    /**
     * 参数变化时刷新列表
     */
    public void reloadList() {
        // Clears the shown rows and resets the list position through setAdapter; adapter is null
        // only before loadFirstPage has run.
        if (adapter != null) {
            items.clear();
            adapter.notifyDataSetChanged();
            adapter.setImageLoadingDisabled(false);
            listView.setAdapter(adapter);
        }
        // pageNumber is one-based; ListHandler raises it after each result is shown, and
        // ListCallback also resets it to 1.
        pageNumber = 1;
        // canLoadMore must be true here because loadNextPage returns early otherwise; if a load is
        // already running, loadNextPage still does nothing.
        canLoadMore = true;
        newItems.clear();
        listIds = "";
        topStr = "";
        noReviewsText = "";
        listSid = "";
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText("努力加载中...");
        loadNextPage();
    }

    /**
     * 点击了美食分类栏
     */
    @Override
    public void onTypeSelected(String pid,//  一级的id
                               String catid,// 二级的id
                               int typeIndex, // pid的索引
                               int typeSubIndex, // catid的索引
                               String name) {// 分类名字
        // FilterState is reset before the new category is written into it, even when the choice
        // turns out unchanged and no reload follows.
        FilterState.reset();
        this.pid = pid;
        this.catId = catid;
        FilterState.levelId = typeIndex;
        FilterState.areaId = typeSubIndex;
        this.typeIndex = typeIndex;
        this.typeSubIndex = typeSubIndex;
        regionName = "";

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragments[0]);
        // commitAllowingStateLoss does not throw when the screen's state has already been saved,
        // so the panel can close at any time.
        transaction.commitAllowingStateLoss();
        checkBoxes[0].setChecked(false);
        listParams = pid + catId + orderBy + areaId + nearby + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + subAreaKey;
        if (listParams.equals(storage.get("tempParams_shop_meishi"))) {
            return;
        }

        // The selection fields are written back to FilterState only for a changed choice.
        FilterState.statusCode = pid;
        FilterState.sourceCode = catId;
        FilterState.levelId = this.typeIndex;
        FilterState.areaId = this.typeSubIndex;
        FilterState.versionCode = orderBy;
        FilterState.regionName = "";

        // Every selection that reloads sets adapter.enabled to true, and onScrollStarted sets it
        // to false again.
        adapter.enabled = true;

        // Only the sticky label is set; onScrolled copies it to the floating tab.
        stickyTabFood.setText(name);
        reloadList();
    }

    /**
     * Sets the tab labels from the indices restored from FilterState. A typeSubIndex of 0 uses
     * FilterOptions2.mainCategories[typeIndex]; any other value uses
     * nameGroups[typeIndex][typeSubIndex]. The area label comes from districtNamesEn in district
     * mode or distanceLabels in distance mode, and the sort label from sortOptions. loadFirstPage
     * runs afterwards and may replace the area label with nearby mode.
     */
    public void restoreTabTexts() {
        if (typeIndex == -1 && typeSubIndex == -1) {
            tabFood.setText("美食");
            stickyTabFood.setText("美食");
        } else {
            String text = "";
            if (typeSubIndex == 0) {
                text = FilterOptions2.mainCategories[typeIndex];
            } else {
                text = FilterOptions2.nameGroups[typeIndex][typeSubIndex];
            }
            tabFood.setText(text);
            stickyTabFood.setText(text);
        }

        if (nearby.equals("0")) {
            if (areaIndex != -1) {
                tabArea.setText(FilterOptions2.districtNamesEn[areaIndex]);
                stickyTabArea.setText(FilterOptions2.districtNamesEn[areaIndex]);
                areaName = FilterOptions2.districtNamesEn[areaIndex];
            }
        } else if (nearby.equals("1")) {
            if (subAreaIndex != -1) {
                tabArea.setText(YellowPageData.distanceLabels[subAreaIndex]);
                stickyTabArea.setText(YellowPageData.distanceLabels[subAreaIndex]);
                areaName = YellowPageData.distanceLabels[subAreaIndex];
            }
        }

        if (sortIndex != -1) {
            tabSort.setText(FilterOptions2.sortOptions[sortIndex]);
            stickyTabSort.setText(FilterOptions2.sortOptions[sortIndex]);
        }
    }

    @Override
    public void onSortSelected(String sortType,// 排序id
                               String name,
                               int sortIndex) {
        // The sort at index 1 needs a usable location; without one, a message appears and the
        // panel stays open with nothing changed.
        if (sortIndex == 1) {
            if (!isLocationAvailable()) {
                navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
                return;
            }
        }

        // From here on the new sort is kept even if the list turns out unchanged; FilterState is
        // reset first.
        FilterState.reset();
        orderBy = sortType;
        FilterState.orderId = sortIndex;
        this.sortIndex = sortIndex;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragments[1]);
        transaction.commit();
        checkBoxes[1].setChecked(false);

        // sortType equals orderBy at this point, so the string has the same layout as listParams
        // elsewhere.
        listParams = pid + catId + sortType + areaId + nearby + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + subAreaKey;
        if (listParams.equals(storage.get("tempParams_shop_meishi"))) {
            return;
        }

        FilterState.statusCode = pid;
        FilterState.versionCode = sortType;
        FilterState.regionName = "";

        adapter.enabled = true;

        stickyTabSort.setText(name);
        reloadList();
    }

    /**
     * Opens a promo tile's target. Without a login the login screen opens; a null target, from a
     * tile loadTopBanners never filled, does nothing. A target made only of digits opens
     * ShopSpecialList with it as "tag". Text with "|" is split into type and param, so "a|b|c"
     * gives "a" and "b". Any other text goes to AppUtils.openAd as the url.
     */
    public final void openSpecialList(String source) {
        if (isLoggedIn()) {
            if (source == null) return;
            // matches() needs the whole string to fit the pattern, so "12" qualifies and "12a"
            // does not.
            if (Pattern.compile("^[0-9]*").matcher(source).matches()) {
                FilterState.reset();
                Intent specialIntent = new Intent(this, ShopSpecialList.class);
                specialIntent.putExtra("tag", source);
                startActivity(specialIntent);
            } else {
                int i = source.indexOf("|");
                String type = "";
                String param = "";
                String url = "";
                if (i != -1) {
                    // The -1 limit keeps empty parts, so "a|" still yields an empty param instead
                    // of a one-element array.
                    String[] t = source.split("\\|", -1);
                    type = t[0];
                    param = t[1];
                } else {
                    url = source;
                }
                AppUtils.openAd(this, type, param, url);
            }
        } else {
            openLogin();
        }
    }

    /**
     * Stores the five filter values, closes the panel, and marks both filter tabs checked when any
     * value differs from "-1"; openFilter already holds op, so either may be read.
     */
    @Override
    public void onFilterChanged(String ts, String tt, String pp, String op, String sp) {
        timeFilter = ts;
        typeFilter = tt;
        priceFilter = pp;
        openFilter = op;
        serviceFilter = sp;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragments[3]);
        transaction.commitAllowingStateLoss();
        if (ts.equals("-1") && tt.equals("-1") && pp.equals("-1") && openFilter.equals("-1") && sp.equals("-1")) {
            tabFilter.applyCheckedStyle(false);
            stickyTabFilter.applyCheckedStyle(false);
        } else {
            tabFilter.applyCheckedStyle(true);
            stickyTabFilter.applyCheckedStyle(true);
        }
        checkBoxes[3].setChecked(false);

        // Built from the new values, so an unchanged filter set matches the stored parameters and
        // returns before any reload.
        listParams = pid + catId + orderBy + areaId + nearby + "&" + ts + tt + pp + openFilter + sp + "&" + subAreaKey;
        if (listParams.equals(storage.get("tempParams_shop_meishi"))) {
            return;
        }
        adapter.enabled = true;

        reloadList();
    }

    /**
     * Category "0" opens HomeAll_New with position "meishi". Any other id sets FilterState to the
     * second main category code and this id, then opens ShopList. levelId is the first index
     * holding that code, which is 1 unless an earlier entry repeats it. areaId is -1 when catId is
     * not in foodCategoryCodes.
     */
    public void openCategory(String catId, String name) {
        if (catId.equals("0")) {
            startActivity(new Intent(this, HomeAll_New.class).putExtra("position", "meishi"));
        } else {
            FilterState.reset();
            FilterState.statusCode = FilterOptions2.mainCategoryCodes[1];
            FilterState.sourceCode = catId;
            FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[1]);
            FilterState.areaId = indexOfString(FilterOptions2.foodCategoryCodes, catId);
            Intent i = new Intent(this, ShopList.class);
            startActivity(i);
        }
    }

    // 列表判断图片是否在当前可见视图
    public int savedFirstVisible = -1;
    /**
     * Together with savedFirstVisible, the last window passed to setItemsVisiblity; -1 forces the
     * next reload.
     */
    public int savedVisibleCount = -1;

    /**
     * @param index 可见列表第一个视图的position
     */
    private void setItemsVisiblity(int index, int last) {
        // Reloads thumbnails after a fling ends. Item indices run from index - 1 (never below 0)
        // up to, but excluding, the smaller of last and items.size(); index 5, last 8 and 30 items
        // give 4 to 7. Each view is looked up by an Integer tag equal to the item index, and rows
        // not attached at the moment are skipped.
        int ss = index-1>=0 ? index-1 : 0;
        if (adapter != null) {
            int end = last < items.size() ? last : items.size();
            for (int i = ss; i < end; i++) {

                // getCity holds the "thumb" path from the list response; the full address is
                // ApiConstants.deviceId followed by it.
                String imgPic = items.get(i).getCity();
                // 获取当前可见区域内的指定position的view
                ImageView v = (ImageView) listView.findViewWithTag(i);
                if (v != null) {
                    if (AppUtils.isNotBlank(imgPic)) {
                        String imgUrl = ApiConstants.deviceId + imgPic;
                        adapter.imageLoader.displayImage(imgUrl, v, adapter.listOptions, adapter.imageLoadingListener);
                    } else {
                        // A blank path still calls displayImage with null, so the loader treats it
                        // as an empty URI and replaces the old picture.
                        adapter.imageLoader.displayImage(null, v, adapter.listOptions, adapter.imageLoadingListener);
                    }
                }
            }
            savedFirstVisible = index;
            savedVisibleCount = last;
        }
    }

    /**
     * Requests the full list of ids and distances for the current filters through
     * "dianpu/list5.9.3"; ListCallback then filters it by distance and pages it locally. allItems
     * is cleared before the request. The coordinates are sent twice, under longitude and latitude
     * and under their _top variants.
     */
    public void loadMoreFromServer() {
        if (!isLoggedIn()) {
            openLogin();
            footerProgress.setVisibility(View.GONE);
            footerText.setText(loadErrorText);
            updateFooterHeight();
            return;
        }

        noWifiLayout.setVisibility(View.GONE);
        if (!listLoader.loading) {
            int cNum = newItems.size();
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText(getResources().getString(R.string.loading_moredata));

            FilterState.statusCode = pid;
            FilterState.sourceCode = catId;
            FilterState.versionCode = orderBy;
            FilterState.regionId = areaId;
            FilterState.regionName = "";

            listLoader.loading = true;
            allItems.clear();

            HashMap<String, String> params = new HashMap<>();
            params.put("controlAction", "dianpu/list5.9.3");
            params.put("pid", pid);
            params.put("catid", catId);
            params.put("orderby", orderBy);
            params.put("areaid", areaId);
            params.put("nearby", nearby);

            String strLongitude = storage.get("lastLocationLongitude");
            String strLatitude = storage.get("lastLocationLatitude");
            params.put("longitude", strLongitude);
            params.put("latitude", strLatitude);
            params.put("longitude_top", strLongitude);
            params.put("latitude_top", strLatitude);
            // list_search is "1" when any filter is set, and each unset ("-1") filter is sent as
            // an empty value.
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
                params.put("list_type", "");
            } else if (typeFilter.equals("3")) {
                // typeFilter "3" is sent as list_time "3" with an empty list_type, unless a time
                // filter is already set, in which case the time filter is kept.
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
            HttpHelper.postDefault(this, params, 0, new ListCallback());
        }
    }

    /**
     * 加载数据到next page
     */
    public final void loadNextPage() {
        // Without a login, the footer shows loadErrorText, which lets a tap on it retry later.
        if (!isLoggedIn()) {
            openLogin();
            footerProgress.setVisibility(View.GONE);
            footerText.setText(loadErrorText);
            updateFooterHeight();
            return;
        }

        noWifiLayout.setVisibility(View.GONE);
        // Once paging has stopped, nothing is requested and the footer keeps its text.
        if (!canLoadMore) {
            return;
        }

        if (!listLoader.loading) {
            int i = newItems.size();
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText(getResources().getString(R.string.loading_moredata));
            // The current selections are copied to FilterState so the next instance of the screen
            // starts from them.
            String pid = this.pid, catId = this.catId, orderBy = this.orderBy, subArea = this.nearby;
            FilterState.statusCode = pid;
            FilterState.sourceCode = catId;
            FilterState.versionCode = orderBy;
            FilterState.regionId = areaId;
            FilterState.regionName = "";

            // loading is set before the loader starts. It has to be cleared afterwards, or every
            // later loadNextPage call is skipped.
            listLoader.loading = true;
            // newItems and listHandler are handed over so results can be appended and reported;
            // pageNumber is passed as text.
            listLoader.setParams(newItems, listHandler,
                    pid, catId, areaId,
                    orderBy, pageNumber + "",
                    subArea, timeFilter,
                    typeFilter, priceFilter,
                    openFilter, serviceFilter,
                    subAreaKey);
            listLoader.loadShops();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_search:
                intent = new Intent();
                intent.setClass(this, SearchAct.class);
                intent.putExtra("tab", "店铺");
                startActivity(intent);
                break;
            case R.id.btn_left:
                exitPage();
                break;
            // Retries the current page after a failure.
            case R.id.tv_refresh:// 刷新
                loadNextPage();
                break;
            // The map gets the second main category code as pid and the current catId as sid.
            case R.id.btn_map:// 地图
                intent = new Intent();
                intent.setClass(this, MyGoogleMapShop.class);
                intent.putExtra("pid", FilterOptions2.mainCategoryCodes[1]);
                intent.putExtra("sid", catId);
                startActivity(intent);
                break;
            case R.id.shop_huodong: // 活动点击
                if (!isLoggedIn()) {
                    openLogin();
                    return;
                }
                // A blank huodongUrl opens ShopHuodongAct; otherwise the url taken from the stored
                // "shop_huodong" JSON in onResume opens.
                if (AppUtils.isBlank(huodongUrl)) {
                    startActivity(new Intent(this, ShopHuodongAct.class));
                } else {
                    AppUtils.openUrl(this, huodongUrl);
                }
                break;
            // The stored close flag keeps the banner hidden on later onResume calls.
            case R.id.ll_close_shop_huodong: // 关闭shop列表活动
                huodongLayout.setVisibility(View.GONE);
                storage.put("shop_huodong_close", "1");
                break;
            case R.id.rl_5:
                openSpecialList(adUrl5);
                break;
            case R.id.rl_bichibang:
                openSpecialList(bichibangUrl);
                break;
            case R.id.rl_remen_xindian:
                openSpecialList(remenXindianUrl);
                break;
            case R.id.rl_renqi_canting:
                openSpecialList(renqiCantingUrl);
                break;
            case R.id.rl_tese_bangdan:
                openSpecialList(teseBangdanUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Time of the last page selection; MSG_SCROLL advances only when at least SCROLL_INTERVAL_MS
     * has passed since then.
     */
    public long lastTouchTime = 0;

    /**
     * 轮播图handler
     */
    public class CarouselHandler extends Handler {
        // 自动轮播间隔:3s
        public static final long SCROLL_INTERVAL_MS = 3000;
        // 消息what：轮播
        public static final int MSG_SCROLL = 1;
        public static final int MSG_PAUSE = 2;
        public static final int MSG_RESUME = 3;
        // 设置当前图片索引position
        public static final int SET_POSITION = 4;

        public WeakReference<ShopMeishiHome> activityRef;

        /**
         * Pager position of the page shown, set from onPageSelected; MSG_SCROLL moves to position
         * + 1.
         */
        public int position = 0;

        public CarouselHandler(WeakReference<ShopMeishiHome> activityWeak) {
            this.activityRef = activityWeak;
        }

        /**
         * As an inner class, this handler reads destroyed and lastTouchTime of the enclosing
         * screen directly, while the views are reached through activityRef. MSG_SCROLL steps one
         * page and queues itself again, MSG_PAUSE drops the queued step, MSG_RESUME queues it
         * again, and SET_POSITION records the page and the time.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShopMeishiHome activity = activityRef.get();
            // Stops once the screen is collected or destroyed; no step is queued again, so the
            // loop ends there.
            if (activity == null || destroyed) return;

            switch (msg.what) {
                case MSG_SCROLL:
                    // For example, a swipe at time t sets lastTouchTime; a step arriving at t +
                    // 2000 only queues the next one, and the step at t + 5000 advances.
                    if (System.currentTimeMillis() - lastTouchTime >= SCROLL_INTERVAL_MS)
                        activity.viewPager.setCurrentItem(++position);

                    // Removing queued steps before queueing a new one leaves exactly one pending
                    // MSG_SCROLL after each run, even if the idle state had queued an extra one.
                    if (activity.carouselHandler.hasMessages(MSG_SCROLL)) {
                        activity.carouselHandler.removeMessages(MSG_SCROLL);
                    }
                    activity.carouselHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_INTERVAL_MS);
                    break;

                case MSG_PAUSE:
                    if (activity.carouselHandler.hasMessages(MSG_SCROLL)) {
                        activity.carouselHandler.removeMessages(MSG_SCROLL);
                    }
                    break;

                case MSG_RESUME:
                    if (activity.carouselHandler.hasMessages(MSG_SCROLL)) {
                        activity.carouselHandler.removeMessages(MSG_SCROLL);
                    }
                    activity.carouselHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_INTERVAL_MS);
                    break;

                case SET_POSITION:
                    position = msg.arg1;
                    lastTouchTime = System.currentTimeMillis();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Endless pager over a fixed list of views. With two or more views, getCount is
     * Integer.MAX_VALUE and positions map to views modulo the list size; with one view or none,
     * the real count is used. Because destroyItem removes nothing, a view may still sit in the
     * container when it is needed again, so instantiateItem detaches it from its current parent
     * before adding it.
     */
    public class CarouselAdapter extends PagerAdapter {
        public ArrayList<View> views;

        public CarouselAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            if (views.size() <= 1)
                return views.size();
            else
                return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int index = (position % views.size());
            // Keeps the index inside 0..size-1 in case a negative position arrives.
            if (index < 0) {
                index = index + views.size();
            }
            View parentView = views.get(index);
            ViewParent vp = parentView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(parentView);
            }
            container.addView(parentView);
            return parentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int arg1, Object arg2) {
        }
    }

    /**
     * Parses a page of shops from "res" into MapPoi rows appended to newItems, then posts what 4
     * with "ifHaveNextPage". The fields go into the setters as named: "thumb" into setCity,
     * "stars" into setArea, "catid" into setCode, and its category name into setAddressLine. A
     * JSON error posts what 2 with the raw response instead.
     */
    public class ListPageCallback implements ResultCallback {
        @Override
        public void handleOkResult(JSONObject json) {
            if (destroyed) return;

            try {
                Message msg = Message.obtain();
                Bundle data = new Bundle();

                JSONArray jsonArray = new JSONArray(json.getString("res"));
                // Fewer than 8 rows marks the last page, so a response with 7 rows ends paging.
                if (jsonArray.length() < 8) {
                    data.putString("ifHaveNextPage", "no");
                } else {
                    data.putString("ifHaveNextPage", "yes");
                }
                msg.setData(data);
                String longitudeStr = storage.get("lastLocationLongitude");
                String latitudeStr = storage.get("lastLocationLatitude");

                float longitude = AppUtils.isNotBlank(longitudeStr) ? Float.parseFloat(longitudeStr) : 0f;
                float latitude = AppUtils.isNotBlank(latitudeStr) ? Float.parseFloat(latitudeStr) : 0f;
                boolean isLocated = longitude != 0 || latitude != 0;

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    MapPoi info = new MapPoi();
                    info.setKey(jsonObject.getString("sid").trim());
                    info.setName(jsonObject.getString("name").trim());
                    info.setCity(jsonObject.getString("thumb").trim());
                    String ss = jsonObject.getString("stars");
                    // Blank, "0.00" and "0" ratings all become "0".
                    if (AppUtils.isBlank(ss) || ss.equals("0.00") || ss.equals("0")) {
                        ss = "0";
                    }
                    info.setArea(ss);
                    info.setLogo(jsonObject.getString("areaid").trim());
                    info.setImageUrl(jsonObject.getString("areaname"));
                    info.setScore(0);
                    info.setBrief(jsonObject.getString("price"));
                    String cid = jsonObject.getString("catid");
                    info.setCode(cid);
                    String catName = FilterOptions2.getCategoryName(cid);
                    info.setAddressLine(catName);
                    String per = jsonObject.getString("reviews");
                    if (AppUtils.isBlank(per)) per = "0";
                    info.setRating(per);
                    // isopen "0" adds "nexttime" and "1" adds "hours"; a null or blank isopen adds
                    // neither.
                    if (!jsonObject.isNull("isopen")) {
                        String isopen = jsonObject.getString("isopen");
                        if (AppUtils.isNotBlank(isopen)) {
                            info.setThumbnail(isopen);
                            if (isopen.equals("0")) {
                                info.setShortDesc(jsonObject.getString("nexttime"));
                            } else if (isopen.equals("1")) {
                                info.setUnit(jsonObject.getString("hours"));
                            }
                        }
                    }
                    info.setCount(jsonObject.getString("youzhi"));
                    info.setRate(jsonObject.getString("newopen"));
                    info.setSummary(jsonObject.getString("tag"));
                    // Distance is set only when the device has a stored location and the shop has
                    // both coordinates non-zero. Otherwise the weight is -1, which applyFilter
                    // keeps only in open-ended ranges.
                    if (isLocated) {
                        String shopLatitudeStr = jsonObject.getString("latitude").trim();
                        String shopLongitudeStr = jsonObject.getString("longitude").trim();
                        Double shopLatitude = 0.0, shopLongitude = 0.0;
                        if (AppUtils.isNotBlank(shopLatitudeStr)) {
                            shopLatitude = Double.parseDouble(shopLatitudeStr);
                        }
                        if (AppUtils.isNotBlank(shopLongitudeStr)) {
                            shopLongitude = Double.parseDouble(shopLongitudeStr);
                        }
                        if (shopLatitude != 0 && shopLongitude != 0) {
                            info.setWeight(AppUtils.calcDistanceMeters(latitude, longitude, shopLatitude, shopLongitude));
                        } else {
                            info.setWeight(-1f);
                        }
                    } else {
                        info.setWeight(-1f);
                    }
                    newItems.add(info);
                }
                msg.what = 4;
                listHandler.sendMessage(msg);

            } catch (JSONException e) {
                Message message = Message.obtain();
                Bundle data = new Bundle();
                data.putString("json", json.toString());
                message.setData(data);
                message.what = 2;// json解析异常
                listHandler.sendMessage(message);
            }
            // loadingFlag is cleared after both success and parse failure.
            loadingFlag = false;
        }

        @Override
        public void handleTimeOut() {
            if (destroyed) return;
            loadingFlag = false;
            listHandler.sendEmptyMessage(0);
        }

        @Override
        public void handleErrorStr(String json) {
            if (destroyed) return;

            loadingFlag = false;
            // 组装请求api信息
            Message message = Message.obtain();
            Bundle data = new Bundle();
            data.putString("errorStr", json);
            message.setData(data);
            message.what = 5;
            listHandler.sendMessage(message);
        }

        @Override
        public void handleUnknowResult(String unknownStr) {
            if (destroyed) return;

            loadingFlag = false;
            Message message = Message.obtain();
            Bundle data = new Bundle();
            data.putString("errorStr", unknownStr);
            message.setData(data);
            message.what = 5;
            listHandler.sendMessage(message);
        }
    }

    /**
     * Applies load results on the thread that created it, and loadFirstPage creates it during
     * onCreate. what 0 is a timeout, 1 a result that also records the loaded parameters, 2 a parse
     * failure, 4 a page from ListPageCallback, and 5 a server message shown as a toast. Failures
     * leave loadErrorText in the footer, which makes the footer tappable for a retry.
     */
    @SuppressLint("HandlerLeak")
    public class ListHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 超时
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(loadErrorText);
                    updateFooterHeight();
                    break;
                case 1:
                    // Marks these parameters as loaded, so the same selection is skipped later.
                    storage.put("tempParams_shop_meishi", listParams);

                    // When the message has no such flag, the value stored by the previous result
                    // decides, with "1" meaning more pages.
                    if (msg.getData().getString("ifHaveNextPage") != null) {
                        if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                            storage.put("ifHaveNextPage", "0");
                            canLoadMore = false;
                        } else {
                            storage.put("ifHaveNextPage", "1");
                            canLoadMore = true;
                        }
                    } else {
                        String ifHaveNextPageString = storage.get("ifHaveNextPage");
                        if (AppUtils.isNotBlank(ifHaveNextPageString) && ifHaveNextPageString.equals("1")) {
                            canLoadMore = true;
                        } else {
                            canLoadMore = false;
                        }
                    }

                    Bundle data = msg.getData();
                    topStr = data.getString("topstr");
                    noReviewsText = data.getString("noreviews");
                    if (AppUtils.isBlank(listSid)) {
                        listSid = data.getString("list_sid");
                    }

                    // items takes every row loaded so far, not just the new page, since newItems
                    // accumulates.
                    items.clear();
                    items.addAll(newItems);

                    loadingLayout.setVisibility(View.GONE);
                    // The display refresh and the pageNumber increment are posted to run 1 ms
                    // later, after updateFooterHeight below has already run on the refilled items.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (destroyed) return;

                            listView.setVisibility(View.VISIBLE);
                            if (!canLoadMore) {
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText("没有更多数据了");
                            }
                            adapter.notifyDataSetChanged();
                            listView.setAdapter(adapter);
                            // A reload of page 1 after the first load scrolls the tab row back to
                            // the top and pins it there after 101 ms.
                            if (pageNumber == 1) {
                                if (firstLoad) {
                                    firstLoad = false;
                                } else {
                                    listView.smoothScrollToPositionFromTop(1, 0, 100);
                                    listView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (destroyed) return;
                                            listView.setSelection(1);
                                        }
                                    }, 101);
                                }
                            }

                            pageNumber++;
                        }
                    }, 1);
                    updateFooterHeight();
                    break;
                case 2:// json解析异常
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(loadErrorText);
                    updateFooterHeight();
                    break;
                case 4:
                    // Unlike what 1, this case neither stores the parameters nor sets the adapter
                    // again; it only refreshes the rows.
                    if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                        canLoadMore = false;
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText("没有更多数据了");
                    }

                    Bundle data2 = msg.getData();
                    topStr = data2.getString("topstr");
                    noReviewsText = data2.getString("noreviews");
                    if (AppUtils.isBlank(listSid)) {
                        listSid = data2.getString("list_sid");
                    }

                    items.clear();
                    items.addAll(newItems);

                    loadingLayout.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (destroyed) return;

                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            if (pageNumber == 1) {
                                if (firstLoad) {
                                    firstLoad = false;
                                } else {
                                    listView.smoothScrollToPositionFromTop(1, 0, 100);
                                    listView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (destroyed) return;

                                            listView.setSelection(1);
                                        }
                                    }, 101);
                                }
                            }
                            pageNumber++;
                        }
                    }, 1);
                    updateFooterHeight();
                    break;
                case 5:
                    loadingLayout.setVisibility(View.GONE);
                    // Shows the server's text as a toast and leaves the retry text in the footer.
                    ToastUtil.show(ShopMeishiHome.this, msg.getData().getString("errorStr"));
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(loadErrorText);
                    updateFooterHeight();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance returns right after super.onCreate, so none of the layout or field
        // setup below runs for it.
        if (savedInstanceState != null) {
            return;
        }
        // Server URLs are set up when no user token is held yet.
        if (ApiConstants.userToken.equals("")) {
            AppUtils.initServerUrls(this);
        }
        setContentView(R.layout.act_shop_meishi_home);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper helper = new ActivityHelper();
        helper.setImmersionBarConfig(this);
        setActivityHelper(helper);
        instance = this;
        // Display.getWidth and getHeight give the full display size in pixels, used by initViews
        // and updateFooterHeight.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        loadingFlag = false;
        destroyed = false;
        listLoader = new ShopListLoader2(this);
        {// 判断是否有区域的限制
            // An "isHaveArea" intent fixes the starting area. A "nearby" value of "0" selects
            // district "aid" at index "subAreaLock"; any other value selects distance row
            // "subAreaLock" and its key from YellowPageData.distanceValues.
            Intent intent = getIntent();
            isFromPush = intent.getBooleanExtra("isPush", false);
            hasAreaExtra = intent.getBooleanExtra("isHaveArea", false);
            if (hasAreaExtra) {
                nearby = intent.getStringExtra("nearby");
                int areaLock = intent.getIntExtra("subAreaLock", 0);

                if (nearby.equals("0")) {
                    areaSubIndex = 0;
                    areaId = intent.getStringExtra("aid");
                    areaIndex = areaLock;
                    subAreaIndex = 0;
                    subAreaKey = "";
                } else {
                    areaSubIndex = 1;
                    areaId = "0";
                    areaIndex = -1;
                    subAreaIndex = areaLock;
                    subAreaKey = YellowPageData.distanceValues[areaLock];
                }
            }
        }

        app = MyApplication.getInstance();
        app.addActivity(this);
        storage = new PrefsStore(this);

        scrollOffset = -DisplayUtils.dpToPx(this, 150);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder = builder.showImageOnLoading(R.drawable.pic_loading_3)
                .showImageForEmptyUri(R.drawable.pic_loading_3)
                .showImageOnFail(R.drawable.pic_loading_3)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565);
        // carouselOptions shows pic_loading_3 while loading, for empty URIs and on failure;
        // thumbOptions and huodongOptions show no placeholder. All three skip the memory cache,
        // use the disk cache, apply EXIF orientation and decode to RGB_565, which takes two bytes
        // per pixel.
        carouselOptions = builder.build();
        thumbOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        huodongOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Wraps carouselViews itself, so when that list is refilled the pager sees the change
        // after notifyDataSetChanged.
        carouselAdapter = new CarouselAdapter((ArrayList<View>) carouselViews);

        // Clearing the stored parameters means the first panel choice is never mistaken for one
        // loaded on an earlier visit.
        storage.put("tempParams_shop_meishi", "");
        // Order matters: initViews creates the sticky header that initTabs reads, initFragments
        // builds the panels that the tab handlers use, restoreTabTexts needs the tabs, and
        // loadFirstPage needs all of them.
        initViews();
        initTabs();
        initFragments();
        restoreTabTexts();
        loadFirstPage();
    }

    /**
     * Set in onDestroy; callbacks, the carousel handler and posted runnables check it before
     * touching views.
     */
    public boolean destroyed = false;
    public boolean pendingFlag = false;
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passes the detach on to gridTop when the grid exists.
        if (null != gridTop) {
            gridTop.onDetachedFromWindow();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView,
                            View view,
                            int position,
                            long id) {
        // Positions 0 and 1 are the header rows, so list position 2 is items[0]; taps on a header
        // give a negative index and are ignored.
        int pos = position - 2;
        if (pos >= 0) {
            MapPoi item = items.get(pos);
            Intent intent = new Intent(this, ShopDetailAct.class);
            intent.putExtra("sid", item.getKey());
            intent.putExtra("catid", item.getCode());
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to handleBack, which closes an open panel before it would leave the screen;
        // false is returned after that.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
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

        // Returns early when savedState is non-null, leaving the banner as it was.
        if (savedState != null) {
            return;
        }
        // The banner comes from the stored "shop_huodong" JSON with "pic" and "url". It shows only
        // when pic is non-blank and the close flag is not "1", and a parse error hides it.
        String huodong = storage.get("shop_huodong");
        if (AppUtils.isNotBlank(huodong)) {
            String isClose = storage.get("shop_huodong_close");
            if (isClose.equals("1")) {
                huodongLayout.setVisibility(View.GONE);
            } else {
                try {
                    JSONObject object = new JSONObject(huodong);
                    String imageUrl = object.getString("pic");
                    huodongUrl = object.getString("url");
                    if (AppUtils.isNotBlank(imageUrl)) {
                        huodongLayout.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(imageUrl, huodongImage, huodongOptions, imageListener);
                    }
                } catch (Exception e) {
                    huodongLayout.setVisibility(View.GONE);
                }
            }
        } else {
            huodongLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Receives scroll events from InfiniteScrollListener and ties them to image loading, paging
     * and the floating tab bar.
     */
    public class ListScrollListener implements InfiniteScrollListener.ScrollCallback {

        @Override
        public void onScroll(int firstVisibleItem, int visibleItemCount) {
            // After a fling, image loading is switched back on and the thumbnails reloaded once
            // per new window. While loading is on, the saved window is reset to -1, so the reload
            // after the next fling is not skipped.
            if (adapter.imageLoadingDisabled) {
                adapter.setImageLoadingDisabled(false);
                if (firstVisibleItem != savedFirstVisible || visibleItemCount != savedVisibleCount) {
                    setItemsVisiblity(firstVisibleItem, visibleItemCount);
                }
            } else {
                savedFirstVisible = -1;
                savedVisibleCount = -1;
            }
        }

        @Override
        public void onReachBottom(boolean visible) {
            if (visible) {
                // Loads only when the footer is exactly 50 dp; updateFooterHeight stretches it for
                // short lists, which blocks this path.
                if (footerParent.getHeight() == DisplayUtils.dpToPx(ShopMeishiHome.this, 50)) {
                    if (!listLoader.loading) {
                        loadNextPage();
                    }
                }
            }
        }

        @Override
        public void onFlingChanged(boolean busy) {
            // Image loading pauses while the list is flinging.
            adapter.setImageLoadingDisabled(busy);
        }

        @Override
        public void onScrollStarted() {
            // adapter.enabled goes false when a scroll starts; panel selections that reload set it
            // back to true.
            adapter.enabled = false;
        }

        @Override
        public void onScrollStateChanged(int scrollState) {
        }

        @Override
        public void onScrolled() {
            // Position 1 or more means the main header is off screen. The floating bar then takes
            // its place and copies the category, sort and area labels from the sticky row.
            if (listView.getFirstVisiblePosition() >= 1) {
                hideBar.setVisibility(View.VISIBLE);

                tabFood.setText(stickyTabFood.getText());
                tabSort.setText(stickyTabSort.getText());
                tabArea.setText(stickyTabArea.getText());
            } else {
                hideBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Distance key sent with list requests and appended last to listParams. It holds a
     * YellowPageData.distanceValues entry in distance mode, "0" in the nearby mode chosen by
     * loadFirstPage, and is empty in district mode.
     */
    public String subAreaKey = "";

    /**
     * Rebuilds the carousel from the "ads" response. carouselViews is cleared in place because
     * carouselAdapter holds it, while dotViews gets a new list, and the pager is notified before
     * parsing. An ad "url" of the form "type|param" is split and its url blanked, so "a|b" gives
     * type "a" and param "b"; other urls are kept as they are. A JSON error leaves the cleared
     * state, and every outcome dismisses the loading dialog.
     */
    public class AdsCallback implements ResultCallback {
        @Override
        public void handleOkResult(JSONObject json) {
            if (destroyed) return;
            try {
                carouselViews.clear();
                dotViews = new ArrayList<>();
                adItems.clear();
                dotsLayout.removeAllViews();
                carouselAdapter.notifyDataSetChanged();

                String ads = json.getString("ads");
                if (AppUtils.isNotBlank(ads)) {// 有广告数据时解析广告
                    JSONArray jsonArray = json.getJSONArray("ads");
                    if (jsonArray != null && jsonArray.length() > 0) {// 有广告
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String pic = jsonObject.optString("pic");
                            pic = AppUtils.identity(ShopMeishiHome.this, pic);

                            String url = jsonObject.optString("url");
                            String type = "";
                            String params = "";
                            int index = url.indexOf("|");
                            if (index != -1) {
                                String[] tempString = url.split("\\|", -1);
                                type = tempString[0];
                                params = tempString[1];
                                url = "";
                            }
                            AdItem2 item2 = new AdItem2();
                            item2.setImageUrl(pic);
                            item2.setUrl(url);
                            item2.setParam(params);
                            item2.setType(type);
                            adItems.add(item2);
                        }
                    }
                }
                // With no ads the carousel is hidden; otherwise setupCarousel builds the dots and
                // pages from adItems.
                if (AppUtils.isListEmpty(adItems)) {
                    carouselLayout.setVisibility(View.GONE);
                } else {
                    carouselLayout.setVisibility(View.VISIBLE);
                    setupCarousel();
                }

            } catch (JSONException e) {
            }
            dismissLoadingDialog();
        }

        @Override
        public void handleUnknowResult(String unknownStr) {
            if (destroyed) return;
            dismissLoadingDialog();
        }

        @Override
        public void handleErrorStr(String json) {
            if (destroyed) return;
            dismissLoadingDialog();
        }

        @Override
        public void handleTimeOut() {
            if (destroyed) return;
            dismissLoadingDialog();
        }
    }

    /**
     * Handles the full list from loadMoreFromServer: each "res" entry becomes a ScoredItem with
     * the sid as name and "distance" as weight, or -1 when that is null. listLoader.loading is
     * cleared on every outcome before any follow-up load, since loadNextPage skips while it is
     * set. Parse errors post what 2, server errors what 5, and a timeout posts what 0 to
     * listHandler.
     */
    public class ListCallback implements ResultCallback {

        @Override
        public void handleOkResult(JSONObject json) {
            try {
                int len = 0;// 请求的数据长度
                allItems.clear();
                if (!json.isNull("topstr")) {
                    topStr = json.getString("topstr");
                }
                if (AppUtils.isNotBlank(json.getString("res"))) {
                    JSONArray jsonArray = new JSONArray(json.getString("res"));
                    len = jsonArray.length();
                    // With sort "1" and more than 10 rows, the rows are cut into about ten
                    // consecutive groups, and each group is sorted by ScoredItem's own ordering,
                    // so the server order holds between groups. For 25 rows the group size is 3
                    // and there are 9 groups, the last holding one row; 100 rows give 10 groups of
                    // 10.
                    if (orderBy.equals("1") && len > 10) {// 数据分组，组内排序
                        List<List<ScoredItem>> coll = new ArrayList<>();
                        int g = len % 10 == 0 ? len / 10 : len / 10 + 1;// 每组的元素个数
                        int gg = len % g == 0 ? len / g : len / g + 1;// 组数

                        for (int i = 0; i < gg; i++) {
                            List<ScoredItem> c = new ArrayList<>();
                            int start = i * g;
                            // end is clamped to len for the last, shorter group.
                            int end = (i + 1) * g > len ? len : (i + 1) * g;
                            for (int j = start; j < end; j++) {

                                ScoredItem info = new ScoredItem();
                                JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                                info.setName(jsonObject.getString("sid"));

                                if (!jsonObject.isNull("distance")) {
                                    info.setWeight(jsonObject.getInt("distance"));
                                } else {
                                    info.setWeight(-1f);
                                }
                                // wilsonscore is read only in this grouped branch, so only here
                                // does a ScoredItem get a score.
                                if (!jsonObject.isNull("wilsonscore")) {
                                    String wilsonscore = jsonObject.getString("wilsonscore");
                                    info.setScore(AppUtils.isBlank(wilsonscore) ? 0f : Float.parseFloat(wilsonscore));
                                }
                                c.add(info);
                            }
                            if (AppUtils.isListNotEmpty(c)) {
                                coll.add(c);
                            }

                        }

                        if (AppUtils.isListNotEmpty(coll)) {
                            int t = coll.size();
                            for (int i = 0; i < t; i++) {
                                List<ScoredItem> c = coll.get(i);
                                Collections.sort(c);
                                allItems.addAll(c);
                            }
                        }
                    } else {
                        // Other sorts, or 10 rows or fewer, keep the server order.
                        for (int i = 0; i < len; i++) {
                            ScoredItem info = new ScoredItem();
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            info.setName(jsonObject.getString("sid"));

                            if (!jsonObject.isNull("distance")) {
                                info.setWeight(jsonObject.getInt("distance"));
                            } else {
                                info.setWeight(-1f);
                            }
                            allItems.add(info);
                        }
                    }
                }

                listLoader.loading = false;
                if (len == 0) {
                    // An empty list with top shops restarts at page 1 with the top ids as listIds;
                    // topStr is cleared so this path runs only once.
                    if (AppUtils.isNotBlank(topStr)) {// 存在置顶商铺
                        pageNumber = 1;
                        listIds = topStr;
                        topStr = "";
                        loadNextPage();
                    } else {// 没有数据
                        // A truly empty result stores the parameters as loaded, empties both row
                        // lists and stops paging.
                        storage.put("tempParams_shop_meishi", listParams);
                        items.clear();
                        newItems.clear();
                        items.addAll(newItems);
                        canLoadMore = false;
                        if (!canLoadMore) {
                            footerProgress.setVisibility(View.GONE);
                            footerText.setText("没有更多数据了");
                            updateFooterHeight();
                        }
                        loadingLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setAdapter(adapter);
                    }
                } else {
                    // When rows were found, paging restarts and the list is filtered by the
                    // current distance row.
                    pageNumber = 1;
                    applyFilter(subAreaIndex);
                }

            } catch (JSONException e) {
                listLoader.loading = false;
                // json解析异常,组装请求api信息
                Message message = Message.obtain();
                Bundle data = new Bundle();
                data.putString("json", json.toString());
                message.setData(data);
                message.what = 2;// json解析异常
                listHandler.sendMessage(message);
            }
        }

        @Override
        public void handleUnknowResult(String unknownStr) {
            listLoader.loading = false;
            // 组装请求api信息
            Message message = Message.obtain();
            Bundle data = new Bundle();
            data.putString("json", unknownStr);
            message.setData(data);
            message.what = 2;
            listHandler.sendMessage(message);
        }

        @Override
        public void handleErrorStr(String json) {
            listLoader.loading = false;
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("errorStr", json);
            msg.setData(data);
            msg.what = 5;
            listHandler.sendMessage(msg);
        }

        @Override
        public void handleTimeOut() {
            listLoader.loading = false;
            listHandler.sendEmptyMessage(0);
        }
    }

}

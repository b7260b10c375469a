package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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

import cn.davidsu.library.HorizontalDragMoreView;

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

import app.adapter.ShopClassListAdapter;
import app.adapter.ShopListAdapter3;
import app.adapter.ShoppingTopNewGridAdapter;
import app.common.FilterState;
import app.config2.ApiConstants;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;
import app.listener.ImageLoadListener;
import listener.InfiniteScrollListener;
import app.captcha.BiguangShopLoader;
import app.captcha.ShopListLoader2;
import model.ActivityHelper;
import app.model.AdItem2;
import app.model.MapPoi;
import app.model.ScoredItem;
import callback.ResultCallback;
import cn.davidsu.library.OnMoreClickListener;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;
import app.shop.ShopMoreFooter;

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
 * Implements the listener interfaces of the four tab fragments, so each fragment hands its choice
 * back here. Every handler hides its own fragment, unchecks its box in checkBoxes and reloads only
 * when the rebuilt paramsKey differs from the stored one.
 */
public class ShopShoppingHome extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        FragmentShopTypeList_Meishi.MeishiTypeSelectListener, FragmentShopSortList_New.OnSortSelectedListener,
        FragmentShopAreaList_New.OnAreaSelectedListener, FragmentShopShaixuan_New.FilterListener {
    /**
     * Set to the newest instance in onCreate; nothing in this class clears it.
     */
    public static ShopShoppingHome instance;
    /**
     * Twenty rows per page, the same count that showPage uses to slice filteredShops and that
     * adjustFooter uses to decide whether the list is long enough for a plain 50 dp footer.
     */
    public static final int PAGE_SIZE = 20;
    public InfosPerYpAreaButton_NoBottomLine_new sortBtnHeader;
    public InfosPerYpAreaButton_NoBottomLine_new filterBtn;
    public InfosPerYpAreaButton_NoBottomLine_new areaBtnHeader;
    public InfosPerYpAreaButton_NoBottomLine_new filterBtnHeader;
    public PrefsStore settings;
    public CheckBox[] headerCheckBoxes;
    public FragmentShopShaixuan_New filterFragment;
    /**
     * Ordered type, sort, area, filter, so index i pairs with checkBoxes[i]. The handlers hide
     * tabFragments[0] to [3] by these fixed positions, so the order built in initFragments must
     * not change.
     */
    public Fragment[] tabFragments;
    /**
     * Links for the three activity images, filled by initActivityImages from entries 0, 1 and 2 of
     * the stored list and passed to openActivityLink on click.
     */
    public String biguangUrl;
    public FragmentShopTypeList_Meishi typeFragment;
    public String remenUrl;
    public FragmentShopAreaList_New areaFragment;
    public String renqiUrl;
    public FragmentShopSortList_New sortFragment;
    public MyGridView topGridView;
    public View headerView;
    public View headerView2;
    public RelativeLayout addBtn;
    /**
     * Concatenation of every list filter. For example, pid "3", catid "0", orderBy "1", areaId
     * "0", nearby "1", the five list filters at "-1" and distance "500" give
     * "30101&-1-1-1-1-1&500". The key is stored under "tempParams_shop_gouwu" once a load
     * finishes, and a later selection that yields the same key skips the reload.
     */
    public String paramsKey;
    public AdPagerAdapter adPagerAdapter;
    public ViewPager adPager;
    public RelativeLayout adLayout;
    public LinearLayout dotLayout;
    public RelativeLayout btnLeft;
    public RelativeLayout footerParent;
    public LinearLayout searchLayout;
    public RelativeLayout failTips;
    public RelativeLayout mapBtn;
    public DisplayImageOptions imageOptions;
    public LinearLayout floatingTabBar;
    public LinearLayout noWifiLayout;
    public DisplayImageOptions activityImageOptions;
    public LinearLayout loadingLayout;
    public ImageView huodongImage;
    public TextView refreshText;
    public DisplayImageOptions bannerImageOptions;
    public LoadingImageView loadingImage;
    public LinearLayout activityLayout;
    public MyApplication app;
    public RelativeLayout biguangLayout;
    public LinearLayout shangquanLayout;
    public TextView footerText;
    public ImageView biguangImage;
    public LinearLayout showAllLayout;
    public ListView listView;
    public ImageView renqiImage;
    public LinearLayout shangquanContainer;
    public ImageView remenImage;
    public ShopListLoader2 shopListLoader;
    public HorizontalDragMoreView dragMoreView;
    public InfosPerYpAreaButton_NoBottomLine_new typeBtn;
    public ShopListAdapter3 adapter;
    public InfosPerYpAreaButton_NoBottomLine_new sortBtn;
    /**
     * Receives list results by message code: 0 after a timeout, 2 for an unparsable reply, 5 with
     * an error text, and 1 or 4 to copy fetchedList into the rows.
     */
    public Handler listHandler;
    public InfosPerYpAreaButton_NoBottomLine_new areaBtn;
    /**
     * Passed to BiguangShopLoader; codes 1 and 4 both redraw the horizontal shop strip.
     */
    public Handler biguangHandler;
    /**
     * The floating-bar button whose tab was last toggled, or null before any. toggleTab compares
     * against it to decide between opening, closing and switching tabs.
     */
    public InfosPerYpAreaButton_NoBottomLine_new selectedBtn;
    public View footerView;
    /**
     * Check boxes of the floating tab bar, indexed like tabFragments; a checked box marks its tab
     * fragment as open.
     */
    public CheckBox[] checkBoxes;
    public ProgressBar footerProgress;
    public InfosPerYpAreaButton_NoBottomLine_new typeBtnHeader;
    /**
     * Rows shown by the adapter, which receives this list in initData; later code refills it with
     * clear and addAll rather than assigning a new list.
     */
    public ArrayList<MapPoi> shopList = new ArrayList<>();
    /**
     * Receives shops from ShopListLoader2 (passed in loadShopList) and from
     * ShopDetailListCallback, and is then copied into shopList by ListHandler.
     */
    public List<MapPoi> fetchedList = new ArrayList<>();
    public List<MapPoi> biguangShopList = new ArrayList<>();
    /**
     * The next page number to request, starting from FilterState. refresh and ShopListCallback set
     * it to 1, and ListHandler increments it after each delivered page.
     */
    public int page = FilterState.pageIndex;
    /**
     * While this is false, loadShopList returns at once, so refresh must set it back to true
     * before loading.
     */
    public boolean hasNextPage = FilterState.hasMore;
    /**
     * The visible row range whose images onScroll last loaded; -1 means none, so the next settled
     * scroll loads images again.
     */
    public int lastFirstVisible = -1;
    public int lastLastVisible = -1;
    public boolean refreshing = false;
    public boolean isPush = false;
    public boolean requesting = false;
    public Random random = new Random();
    public boolean isDestroyed = false;
    public int headerOffset = 0;
    public boolean scrolled = false;
    /**
     * Built with a WeakReference to this screen, which handleMessage reads; onDestroy drops all of
     * its messages.
     */
    public AutoScrollHandler autoScrollHandler = new AutoScrollHandler(new WeakReference<>(this));
    public List<View> adViews = new ArrayList<>();
    public List<View> dotViews = new ArrayList<>();
    public List<AdItem2> adItems = new ArrayList<>();
    /**
     * Time of the last ad page change in milliseconds. AutoScrollHandler sets it on
     * MSG_PAGE_CHANGED and compares it with the clock before each automatic advance.
     */
    public long lastPageChangeTime = 0L;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
    /**
     * These selections start from the static FilterState values, so a screen opened after another
     * screen changed FilterState starts with those selections.
     */
    public String pid = FilterState.statusCode;
    public String catid = FilterState.sourceCode;
    public String orderBy = FilterState.versionCode;
    public String areaId = FilterState.regionId;
    public String subAreaId = FilterState.regionName;
    /**
     * Indexes into the option tables that initTabTexts uses; -1 means no selection and is turned
     * into 0 before a tab list is highlighted.
     */
    public int typeIndex = FilterState.levelId;
    public int subTypeIndex = FilterState.areaId;
    public int sortIndex = FilterState.orderId;
    public int areaIndex = FilterState.districtId;
    public int areaTabIndex = FilterState.streetId;
    public String areaName = FilterState.regionLabel;
    /**
     * Footer text shown after any failed load; the footer's fail area reloads only while the
     * footer shows exactly this text.
     */
    public String failText = "\u6570\u636e\u83b7\u53d6\u5931\u8d25\uff0c\u70b9\u51fb\u5237\u65b0";
    /**
     * Position in the distance option tables (YellowPageData.distanceValues, distanceLabels and
     * distanceRanges) chosen in the nearby list of the area tab. showPage filters by
     * distanceRanges at this index.
     */
    public int nearbyIndex = 0;
    /**
     * "1" lists shops near the stored location and "0" lists them by areaId; the value is sent to
     * the server and is part of paramsKey.
     */
    public String nearby = "0";
    /**
     * True when the intent carries "isHaveArea"; initData then keeps the area from the intent
     * instead of switching to the nearby list.
     */
    public boolean isHaveArea = false;
    /**
     * Comma-separated sids of the current page, built by showPage. ShopListCallback sets it to
     * topStr when the ranked list comes back empty.
     */
    public String sidList = "";
    /**
     * Ids and distances from the last ranked reply, in display order. showPage filters them by
     * distance into filteredShops and copies the current page slice into pageShops.
     */
    public ArrayList<ScoredItem> scoredShops = new ArrayList<>();
    public ArrayList<ScoredItem> pageShops = new ArrayList<>();
    public ArrayList<ScoredItem> filteredShops = new ArrayList<>();
    public String topStr = "";
    public String noReviews = "";
    /**
     * Page counter kept next to page: ListHandler sets it from the reply's "otherPageIndex" and
     * increments it together with page.
     */
    public int otherPageIndex = 1;
    public int pageStart = 0;
    public int pageEnd = 0;
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Makes the first delivered page skip the scroll back to the tab row; first pages after a
     * later refresh do scroll there.
     */
    public boolean firstLoad = true;
    public final String biguangTag;
    public final String renqiTag;
    public final String remenTag;
    public ArrayList<ScoredItem> biguangScoredShops;
    public String listTime;
    public String listType;
    public String listPrice;
    public String listOpen;
    public String listService;
    public String listSid;
    /**
     * Set when the ranked reply was empty and topStr was used as sidList instead.
     */
    public boolean usingTopStr;
    /**
     * Empty when listing by area, otherwise an entry of YellowPageData.distanceValues ("0" after
     * initData switches to nearby). It ends paramsKey and is passed to ShopListLoader2.
     */
    public String distance;

    /**
     * A value of "-1" in each of the five list filters means no choice; onFilterChanged and
     * requestShopList test for this value. listSid starts empty, so ListHandler takes the first
     * "list_sid" it receives.
     */
    public ShopShoppingHome() {
        biguangTag = "biguangbang";
        renqiTag = "renqi_haodian";
        remenTag = "remen_xindian";
        biguangScoredShops = new ArrayList<>();
        listTime = "-1";
        listType = "-1";
        listPrice = "-1";
        listOpen = "-1";
        listService = "-1";
        listSid = "";
        usingTopStr = false;
        distance = "";
    }

    // Height of the list items, skipping the two header views and the footer
    public static int getListHeight(ListView listView) {
        // Builds a fresh row view through the adapter for each position and measures it with an
        // unspecified size, so the cost grows with the row count. Positions start at 2 to pass the
        // two headers and stop one short of the count to leave out the footer; a count of 13
        // measures positions 2 to 11. With no adapter the height is 0.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        int height = 0;
        for (int position = 2; position < listAdapter.getCount() - 1; position++) {
            View item = listAdapter.getView(position, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            height += item.getMeasuredHeight();
        }
        return height;
    }

    /**
     * When the screen came from a push and it is the only tracked activity, TabHostAct is started
     * before finishing, so finishing this screen still leaves TabHostAct open.
     */
    public final void goBack() {
        if (isPush && MyApplication.activityList.size() <= 1) {
            Intent intent = new Intent(this, TabHostAct.class);
            intent.setFlags(67108864);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Handles three cases. With no tab selected yet, the fragment is shown and its box checked.
     * Pressing the selected tab again flips the fragment between shown and hidden and flips the
     * box. Pressing another tab hides every tab through resetTabs and shows this one. The filter
     * fragment gets applyServiceVisibility with the current pid whenever it ends up shown. The
     * change is committed once at the end, so isHidden still reports the state from before this
     * call.
     */
    public void toggleTab(View view, InfosPerYpAreaButton_NoBottomLine_new button, CheckBox box, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        boolean checked = box.isChecked();
        InfosPerYpAreaButton_NoBottomLine_new selected = this.selectedBtn;
        int shown = 1;
        if (selected == null) {
            box.setChecked(true);
            transaction.show(fragment);
        } else if (selected == button) {
            if (fragment.isHidden()) {
                transaction.show(fragment);
                shown = 1;
            } else {
                transaction.hide(fragment);
                shown = 0;
            }
            box.setChecked(!checked);
        } else {
            resetTabs(transaction);
            transaction.show(fragment);
            box.setChecked(true);
        }
        // Stores view, not button. Header-row clicks pass the floating button as view, so both
        // rows compare against the same object the next time.
        this.selectedBtn = (InfosPerYpAreaButton_NoBottomLine_new) view;
        if (shown != 0) {
            FragmentShopShaixuan_New filter = filterFragment;
            if (fragment == filter) {
                filter.applyServiceVisibility(pid);
            }
        }
        transaction.commit();
    }

    /**
     * Returns false for the stored country "CN". Otherwise it returns true when either stored
     * coordinate parses to a nonzero value; empty strings count as 0, so having no stored location
     * gives false. onAreaSelected repeats this test inline.
     */
    public final boolean hasLocation() {
        if (settings.getString("locationCountry").equals("CN")) {
            return false;
        }
        String longitude = settings.getString("lastLocationLongitude");
        String latitude = settings.getString("lastLocationLatitude");
        float lng = AppUtils.isNotEmpty(longitude) ? Float.parseFloat(longitude) : 0.0F;
        float lat = AppUtils.isNotEmpty(latitude) ? Float.parseFloat(latitude) : 0.0F;
        return lng != 0.0F || lat != 0.0F;
    }

    /**
     * isHidden is read before the commit, so a box is unchecked only for a fragment that was
     * visible when the call began.
     */
    public void hideAllTabs() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        int index = 0;
        while (true) {
            Fragment[] fragments = tabFragments;
            if (index >= fragments.length) {
                break;
            }
            transaction.hide(fragments[index]);
            if (!tabFragments[index].isHidden()) {
                transaction.hide(tabFragments[index]);
                checkBoxes[index].setChecked(false);
            }
            index++;
        }
        transaction.commit();
    }

    /**
     * Unchecks all four boxes and adds a hide for every tab fragment to the caller's transaction;
     * the caller must commit it.
     */
    public void resetTabs(FragmentTransaction transaction) {
        int fragmentIndex = 0;
        int boxIndex = 0;
        while (true) {
            CheckBox[] boxes = this.checkBoxes;
            if (boxIndex >= boxes.length) {
                break;
            }
            boxes[boxIndex].setChecked(false);
            boxIndex++;
        }
        while (true) {
            Fragment[] fragments = tabFragments;
            if (fragmentIndex >= fragments.length) {
                return;
            }
            transaction.hide(fragments[fragmentIndex]);
            fragmentIndex++;
        }
    }

    /**
     * Finds the screen's views and wires their clicks, relying on screenWidth and settings, which
     * onCreate sets before calling it. Both headers and the footer are added here, before initData
     * gives the list its adapter. As a result, list position 0 is headerView, position 1 is
     * headerView2 with the tab row, and shop rows start at position 2.
     */
    public void initViews() {
        (floatingTabBar = (LinearLayout) findViewById(R.id.ll_btn_hide)).setVisibility(View.GONE);
        (btnLeft = (RelativeLayout) findViewById(R.id.btn_left)).setOnClickListener(this);
        (searchLayout = (LinearLayout) findViewById(R.id.ll_search)).setOnClickListener(this);
        (mapBtn = (RelativeLayout) findViewById(R.id.btn_map)).setOnClickListener(this);
        noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
        (refreshText = (TextView) findViewById(R.id.tv_refresh)).setOnClickListener(this);
        (loadingImage = (LoadingImageView) findViewById(R.id.img_loading)).loadListAnimation();
        listView = (ListView) findViewById(R.id.infos_list_view);
        footerProgress = (ProgressBar) (footerView = View.inflate(this, R.layout.listview_footer, null))
                .findViewById(R.id.getmore_progressbar);
        footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
        footerParent = (RelativeLayout) footerView.findViewById(R.id.rl_foot_parent);
        (failTips = (RelativeLayout) footerView.findViewById(R.id.rl_fail_tips)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the fail area retries loadShopList only while the footer shows
                // failText, so clicks during loading or after the last page do nothing.
                String text = footerText.getText().toString();
                if (AppUtils.isNotEmpty(text) && text.equals(failText)) {
                    loadShopList();
                }
            }
        });
        listView.setOnScrollListener(new InfiniteScrollListener(new ListScrollCallback()));
        // The footer is added as not selectable, so onItemClick never receives it.
        listView.addFooterView(footerView, null, false);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(this);
        headerView = View.inflate(this, R.layout.shop_shopping_home_header, null);
        headerView2 = View.inflate(this, R.layout.shop_meishi_home_header_2, null);
        (adPager = (ViewPager) headerView.findViewById(R.id.imgScrollView)).setFocusable(false);
        dotLayout = (LinearLayout) headerView.findViewById(R.id.ll_dot);
        (adLayout = (RelativeLayout) headerView.findViewById(R.id.rl_imgScrollView)).setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adLayout.getLayoutParams();
        // The ad area keeps a 750 by 240 ratio to the screen width: a width of 1080 gives 1080 *
        // 240 / 750.0 = 345.6, cut to 345 pixels.
        layoutParams.height = (int) (screenWidth * 240 / 750.0F);
        adLayout.setLayoutParams(layoutParams);
        (topGridView = (MyGridView) headerView.findViewById(R.id.gridview_top)).setSelector(new ColorDrawable(0));
        ShoppingTopNewGridAdapter gridAdapter = new ShoppingTopNewGridAdapter(this);
        topGridView.setAdapter(gridAdapter);
        activityLayout = (LinearLayout) headerView.findViewById(R.id.ll_shopping_huodong);
        (biguangLayout = (RelativeLayout) headerView.findViewById(R.id.rl_biguangbang)).setOnClickListener(this);
        biguangImage = (ImageView) headerView.findViewById(R.id.img_biguangbang);
        (renqiImage = (ImageView) headerView.findViewById(R.id.img_renqi_haodian)).setOnClickListener(this);
        (remenImage = (ImageView) headerView.findViewById(R.id.img_remen_xindian)).setOnClickListener(this);
        // Must come after the three activity images are found above, because it loads images into
        // them and sets their links.
        initActivityImages();
        (shangquanLayout = (LinearLayout) headerView.findViewById(R.id.ll_biguang_shangquan)).setVisibility(View.GONE);
        (showAllLayout = (LinearLayout) headerView.findViewById(R.id.ll_show_all)).setOnClickListener(this);
        shangquanContainer = (LinearLayout) headerView.findViewById(R.id.ll_shangquan);
        listView.addHeaderView(headerView);
        listView.addHeaderView(headerView2);
        (addBtn = (RelativeLayout) findViewById(R.id.btn_add)).setOnClickListener(this);
        (huodongImage = (ImageView) findViewById(R.id.shop_huodong)).setOnClickListener(this);
        (dragMoreView = (HorizontalDragMoreView) headerView.findViewById(R.id.hdm_shangquan)).setLoadMoreView(new ShopMoreFooter()).setLoadMoreCallBack(new OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                // Dragging past the end of the shop strip returns it to its start and opens the
                // link "biguangbang". That link is not all digits and has no "|", so
                // openActivityLink passes it to AppUtils.openLink as a plain link with an empty
                // type and id.
                dragMoreView.scrollBackToOrigin();
                openActivityLink("biguangbang");
            }
        });
    }

    /**
     * Ads are requested only for a logged-in user, with a 15000 ms timeout; AdsCallback builds the
     * pager from the reply.
     */
    public void loadAds() {
        if (!isLoggedIn()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("controlAction", "dianpu/getAds");
        HttpHelper.post(this, params, 15000, new AdsCallback());
    }

    public int indexOf(String[] values, String value) {
        int length = values.length;
        for (int index = 0; index < length; index++) {
            if (values[index].equals(value)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * With a location, posts a request with fixed category values and the stored coordinates;
     * BiguangCallback then passes up to 20 returned sids to loadBiguangShops. Without a location,
     * the strip is loaded at once with an empty sid list.
     */
    public final void loadBiguang() {
        if (hasLocation()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("controlAction", "dianpu/biguang");
            params.put("pid", "17");
            params.put("catid", "65");
            params.put("orderby", "1");
            params.put("areaid", "0");
            params.put("nearby", "1");
            String longitude = settings.getString("lastLocationLongitude");
            String latitude = settings.getString("lastLocationLatitude");
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            HttpHelper.post(this, params, 0, new BiguangCallback());
        } else {
            loadBiguangShops("");
        }
    }

    /**
     * nearbyValue "0" picks an area id and "1" picks a distance option by index. nearby, areaId
     * and distance are changed before the key comparison, so they keep the new values even when
     * the key matches and no reload follows. For example, choosing distance option 1 gives nearby
     * "1", areaId "0" and distance distanceValues[1].
     */
    @Override
    public void onAreaSelected(String nearbyValue, String selectedAreaId, int tabIndex, int index, String name) {
        // Choosing nearby, or an area while orderBy is "2", needs a location, checked the same way
        // as hasLocation; on failure a toast is shown and nothing changes, though a refused area
        // choice still closes the area tab.
        if (nearbyValue.equals("1") || orderBy.equals("2")) {
            if (nearbyValue.equals("0")) {
                FragmentTransaction closing = getSupportFragmentManager().beginTransaction();
                closing.hide(tabFragments[2]);
                closing.commit();
                checkBoxes[2].setChecked(false);
            }
            if (settings.getString("locationCountry").equals("CN")) {
                navigateTo("\u60a8\u6240\u5728\u7684\u56fd\u5bb6\u4e0d\u652f\u6301");
                return;
            }
            String longitude = settings.getString("lastLocationLongitude");
            String latitude = settings.getString("lastLocationLatitude");
            float lng = AppUtils.isNotEmpty(longitude) ? Float.parseFloat(longitude) : 0.0F;
            float lat = AppUtils.isNotEmpty(latitude) ? Float.parseFloat(latitude) : 0.0F;
            if (lng == 0.0F && lat == 0.0F) {
                navigateTo("GPS\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u5f00\u542f\u540e\u518d\u6b21\u91cd\u8bd5");
                return;
            }
        }
        if (nearbyValue.equals("0")) {
            nearby = "0";
            areaId = selectedAreaId;
            distance = "";
        } else if (nearbyValue.equals("1")) {
            nearby = "1";
            areaId = "0";
            distance = YellowPageData.distanceValues[index];
        }
        // The key is rebuilt from the updated fields and compared with the stored one; the area
        // tab is hidden in either case.
        paramsKey = pid + catid + orderBy + areaId + nearby + "&" + listTime + listType + listPrice + listOpen + listService + "&" + distance;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(tabFragments[2]);
        transaction.commit();
        checkBoxes[2].setChecked(false);
        if (!paramsKey.equals(settings.getString("tempParams_shop_gouwu"))) {
            areaTabIndex = tabIndex;
            if (nearbyValue.equals("0")) {
                // orderBy "2" needs a location even for an area choice, so the location test is
                // repeated here. In this branch areaIndex is not updated, and areaName gets a
                // fixed label instead of the chosen name.
                if (!orderBy.equals("2")) {
                    nearby = "0";
                    areaId = selectedAreaId;
                    areaIndex = index;
                    subAreaId = "";
                    adapter.enabled = true;
                    areaBtnHeader.setText(name);
                    areaName = name;
                    refresh();
                } else {
                    if (settings.getString("locationCountry").equals("CN")) {
                        navigateTo("\u60a8\u6240\u5728\u7684\u56fd\u5bb6\u4e0d\u652f\u6301");
                        return;
                    }
                    String longitude = settings.getString("lastLocationLongitude");
                    String latitude = settings.getString("lastLocationLatitude");
                    float lng = AppUtils.isNotEmpty(longitude) ? Float.parseFloat(longitude) : 0.0F;
                    float lat = AppUtils.isNotEmpty(latitude) ? Float.parseFloat(latitude) : 0.0F;
                    if (lng == 0.0F && lat == 0.0F) {
                        navigateTo("GPS\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u5f00\u542f\u540e\u518d\u6b21\u91cd\u8bd5");
                        return;
                    }
                    nearbyIndex = 0;
                    subAreaId = "";
                    adapter.enabled = true;
                    areaBtnHeader.setText(name);
                    areaName = "\u6240\u6709\u5730\u533a";
                    refresh();
                }
            } else {
                // Distance choice: areaIndex becomes -1 and nearbyIndex records the option, so
                // initTabTexts and the tab highlight use the distance list.
                if (settings.getString("locationCountry").equals("CN")) {
                    navigateTo("\u60a8\u6240\u5728\u7684\u56fd\u5bb6\u4e0d\u652f\u6301");
                    return;
                }
                String longitude = settings.getString("lastLocationLongitude");
                String latitude = settings.getString("lastLocationLatitude");
                float lng = AppUtils.isNotEmpty(longitude) ? Float.parseFloat(longitude) : 0.0F;
                float lat = AppUtils.isNotEmpty(latitude) ? Float.parseFloat(latitude) : 0.0F;
                if (lng == 0.0F && lat == 0.0F) {
                    navigateTo("GPS\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u5f00\u542f\u540e\u518d\u6b21\u91cd\u8bd5");
                    return;
                }
                nearby = "1";
                areaId = "0";
                areaIndex = -1;
                nearbyIndex = index;
                subAreaId = "";
                adapter.enabled = true;
                areaBtnHeader.setText(name);
                areaName = "\u6240\u6709\u5730\u533a";
                refresh();
            }
        }
    }

    /**
     * Loads the shop strip with fixed category and sort values and the given sids, filling
     * biguangShopList and reporting to biguangHandler. That handler must already exist; initData
     * creates it before calling loadBiguang.
     */
    public final void loadBiguangShops(String sids) {
        BiguangShopLoader loader = new BiguangShopLoader(this);
        loader.setParams(biguangShopList, biguangHandler, "17", "65", "0", "1", "1", "0", sids, this.biguangScoredShops, "", "", 1, "");
        loader.loadBiguangShops();
    }

    /**
     * FilterState.reset runs first and the chosen indexes are written back right after, so the
     * other FilterState fields return to their reset values whether or not the list reloads.
     */
    @Override
    public void onTypeSelected(String selectedPid, String selectedCatid, int selectedTypeIndex, int selectedSubTypeIndex, String name) {
        FilterState.reset();
        pid = selectedPid;
        catid = selectedCatid;
        FilterState.levelId = selectedTypeIndex;
        FilterState.areaId = selectedSubTypeIndex;
        typeIndex = selectedTypeIndex;
        subTypeIndex = selectedSubTypeIndex;
        subAreaId = "";
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(tabFragments[0]);
        // Uses commitAllowingStateLoss, as onFilterChanged does, so the hide still goes through if
        // the callback arrives after the activity state was saved.
        transaction.commitAllowingStateLoss();
        checkBoxes[0].setChecked(false);
        // Only a changed key copies the selection into FilterState and reloads; the header label
        // then takes the chosen name.
        if (!(paramsKey = pid + catid + orderBy + areaId + nearby + "&" + listTime + listType + listPrice + listOpen + listService + "&" + distance)
                .equals(settings.getString("tempParams_shop_gouwu"))) {
            FilterState.statusCode = pid;
            FilterState.sourceCode = catid;
            FilterState.levelId = typeIndex;
            FilterState.areaId = subTypeIndex;
            FilterState.versionCode = orderBy;
            FilterState.regionName = "";
            adapter.enabled = true;
            typeBtnHeader.setText(name);
            refresh();
        }
    }

    // Filters the scored shops by the distance range and loads the current page of them
    public void showPage(int rangeIndex) {
        // On page 1, filteredShops is rebuilt from scoredShops using the range at
        // YellowPageData.distanceRanges[rangeIndex]. A range of {-1,-1} keeps every shop. A max of
        // -1 keeps shops farther than min or with the unknown distance -1. Any other range keeps
        // min < distance <= max and drops unknown distances. For example, {500,1000} keeps 800 and
        // 1000 but drops 500 and -1. Later pages reuse the list built for page 1.
        if (page == 1) {
            shopList.clear();
            adapter.notifyDataSetChanged();
            adapter.setImageLoadingDisabled(false);
            listView.setAdapter(adapter);
            fetchedList.clear();
            filteredShops.clear();
            int[] range = YellowPageData.distanceRanges[rangeIndex];
            int min = range[0];
            int max = range[1];
            if (min == -1 && max == -1) {
                filteredShops.addAll(scoredShops);
            } else {
                int size = scoredShops.size();
                if (max == -1) {
                    for (int index = 0; index < size; index++) {
                        ScoredItem item = scoredShops.get(index);
                        float itemDistance = item.getDistance();
                        if (itemDistance > min || itemDistance == -1.0F) {
                            filteredShops.add(item);
                        }
                    }
                } else {
                    for (int index = 0; index < size; index++) {
                        ScoredItem item = scoredShops.get(index);
                        float itemDistance = item.getDistance();
                        if (itemDistance > min && itemDistance <= max) {
                            filteredShops.add(item);
                        }
                    }
                }
            }
        }
        // With nothing left after filtering, the key is stored as loaded and the footer gets the
        // fixed text also shown when hasNextPage is false, so picking the same filters again does
        // not reload.
        if (filteredShops.size() == 0) {
            settings.putString("tempParams_shop_gouwu", paramsKey);
            shopList.clear();
            footerProgress.setVisibility(View.GONE);
            footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            adjustFooter();
        } else {
            // The page covers indexes (page - 1) * 20 up to page * 20, cut at the list size. With
            // 45 shops, page 2 covers 20 to 39 and page 3 covers 40 to 44, and sidList joins those
            // sids with commas before loadShopList runs.
            int currentPage = page;
            this.pageStart = (currentPage - 1) * 20;
            pageEnd = currentPage * 20;
            int size = filteredShops.size();
            sidList = "";
            pageShops.clear();
            for (int index = this.pageStart; index < pageEnd && index < size; index++) {
                ScoredItem item = filteredShops.get(index);
                if (index == this.pageStart) {
                    sidList = sidList + item.getSid();
                } else {
                    sidList = sidList + "," + item.getSid();
                }
                pageShops.add(item);
            }
            // An empty sidList means the page starts past the last shop, for example page 4 of 45,
            // so paging stops here without a request.
            if (AppUtils.isEmpty(sidList)) {
                footerProgress.setVisibility(View.GONE);
                footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                loadingLayout.setVisibility(View.GONE);
                hasNextPage = false;
            } else {
                loadShopList();
            }
        }
    }

    /**
     * Sort option 1 needs a location. The test runs before FilterState.reset, so a refusal leaves
     * all state unchanged.
     */
    @Override
    public void onSortSelected(String selectedOrderBy, String name, int selectedSortIndex) {
        if (selectedSortIndex == 1 && !hasLocation()) {
            navigateTo("GPS\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u5f00\u542f\u540e\u518d\u6b21\u91cd\u8bd5");
            return;
        }
        FilterState.reset();
        orderBy = selectedOrderBy;
        FilterState.orderId = selectedSortIndex;
        sortIndex = selectedSortIndex;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(tabFragments[1]);
        transaction.commit();
        checkBoxes[1].setChecked(false);
        // The key uses selectedOrderBy, which was already copied into orderBy above, so it matches
        // the key the other handlers build.
        if (!(paramsKey = pid + catid + selectedOrderBy + areaId + nearby + "&" + listTime + listType + listPrice + listOpen + listService + "&" + distance)
                .equals(settings.getString("tempParams_shop_gouwu"))) {
            FilterState.statusCode = pid;
            FilterState.versionCode = selectedOrderBy;
            FilterState.regionName = "";
            adapter.enabled = true;
            sortBtnHeader.setText(name);
            refresh();
        }
    }

    /**
     * The five values are stored before the key is compared, so they stay set even when no reload
     * follows, and filterFragment.selectValues shows them the next time the tab opens.
     */
    @Override
    public void onFilterChanged(String time, String type, String price, String open, String service) {
        this.listTime = time;
        listType = type;
        this.listPrice = price;
        this.listOpen = open;
        this.listService = service;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(tabFragments[3]);
        transaction.commitAllowingStateLoss();
        // Both filter buttons, floating and in the header, show the checked style whenever any of
        // the five values is not "-1".
        if (time.equals("-1") && type.equals("-1") && price.equals("-1") && this.listOpen.equals("-1") && service.equals("-1")) {
            filterBtn.applyCheckedStyle(false);
            filterBtnHeader.applyCheckedStyle(false);
        } else {
            filterBtn.applyCheckedStyle(true);
            filterBtnHeader.applyCheckedStyle(true);
        }
        checkBoxes[3].setChecked(false);
        if (!(paramsKey = pid + catid + orderBy + areaId + nearby + "&" + time + type + price + this.listOpen + service + "&" + distance)
                .equals(settings.getString("tempParams_shop_gouwu"))) {
            adapter.enabled = true;
            refresh();
        }
    }

    // Closes an open tab if there is one, otherwise leaves the page
    public void handleBack() {
        // isHidden is read before the commit, so closed becomes 1 only when some tab was visible
        // at the moment back was pressed; then only the tabs close and goBack is skipped.
        Fragment[] fragments = tabFragments;
        int closed = 0;
        if (fragments != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            int index = 0;
            closed = 0;
            while (true) {
                Fragment[] tabs = tabFragments;
                if (index >= tabs.length) {
                    break;
                }
                transaction.hide(tabs[index]);
                if (!tabFragments[index].isHidden()) {
                    transaction.hide(tabFragments[index]);
                    checkBoxes[index].setChecked(false);
                    closed = 1;
                }
                index++;
            }
            transaction.commit();
        }
        if (closed != 0) {
            return;
        }
        goBack();
    }

    /**
     * Ads and the shop strip are requested before the list, and biguangHandler and listHandler are
     * created before the loads that post to them. A fresh shopList is given to a new adapter.
     */
    public void initData() {
        loadAds();
        biguangHandler = new BiguangHandler();
        loadBiguang();
        listHandler = new ListHandler();
        shopList = new ArrayList<>();
        ShopListAdapter3 listAdapter = adapter = new ShopListAdapter3(this, shopList, "dianpu_meishi_home_list");
        listView.setAdapter(listAdapter);
        fetchedList = new ArrayList<>();
        // An area from the intent is kept. Otherwise, a known location switches the area tab to
        // the first distance option with distance "0". With neither, distance stays empty and the
        // default filters load.
        if (isHaveArea) {
            paramsKey = pid + catid + orderBy + areaId + nearby + "&" + listTime + listType + listPrice + listOpen + listService + "&" + distance;
            loadShopList();
        } else if (hasLocation()) {
            areaId = "0";
            areaTabIndex = 1;
            nearby = "1";
            areaIndex = -1;
            nearbyIndex = 0;
            subAreaId = "";
            adapter.enabled = true;
            areaBtn.setText("\u9644\u8fd1");
            areaBtnHeader.setText("\u9644\u8fd1");
            areaName = "\u6240\u6709\u5730\u533a";
            distance = "0";
            paramsKey = pid + catid + orderBy + areaId + nearby + "&" + listTime + listType + listPrice + listOpen + listService + "&" + distance;
            loadShopList();
        } else {
            distance = "";
            paramsKey = pid + catid + orderBy + areaId + nearby + "&" + listTime + listType + listPrice + listOpen + listService + "&" + distance;
            loadShopList();
        }
    }

    /**
     * Shows at most eight shops. The line view is visible only on the item at index 7 or on the
     * last item, so with three shops only the third shows it. getCity is used as the image path,
     * taking the part before the first "|".
     */
    public final void showBiguangShops() {
        if (AppUtils.hasItems(biguangShopList)) {
            shangquanLayout.setVisibility(View.VISIBLE);
            shangquanContainer.removeAllViews();
            for (int index = 0; index < biguangShopList.size() && index < 8; index++) {
                MapPoi shop = biguangShopList.get(index);
                View item = View.inflate(this, R.layout.include_shop_biguang_shangquan_item_new, null);
                TextView lineView = (TextView) item.findViewById(R.id.tv_line);
                if (index != 7 && index != biguangShopList.size() - 1) {
                    lineView.setVisibility(View.GONE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }
                ImageView shopImage = (ImageView) item.findViewById(R.id.img_shop);
                String thumb = shop.getCity();
                if (AppUtils.isNotEmpty(thumb)) {
                    String[] parts = thumb.split("\\|");
                    if (parts != null && parts.length > 0) {
                        thumb = parts[0];
                    }
                    String imageUrl = ApiConstants.imageBaseUrl + thumb;
                    imageLoader.displayImage(imageUrl, shopImage, imageOptions, imageLoadingListener);
                } else {
                    imageLoader.displayImage(null, shopImage, imageOptions, imageLoadingListener);
                }
                ((TextView) item.findViewById(R.id.tv_shop_name)).setText(Html.fromHtml(shop.getName()));
                TextView tagView = (TextView) item.findViewById(R.id.tv_tag);
                String tag = shop.getSummary();
                // The tag starts INVISIBLE, which keeps its space. It then shows the summary, or,
                // when that is empty, the first comma-separated entry of getLink.
                tagView.setVisibility(View.INVISIBLE);
                if (AppUtils.isNotEmpty(tag)) {
                    tagView.setText(tag);
                    tagView.setVisibility(View.VISIBLE);
                } else {
                    String tags = shop.getLink();
                    if (AppUtils.isNotEmpty(tags)) {
                        String[] parts = tags.split(",");
                        if (parts != null && parts.length > 0) {
                            tagView.setText(parts[0]);
                            tagView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                ImageView star1 = (ImageView) item.findViewById(R.id.img_star1);
                ImageView star2 = (ImageView) item.findViewById(R.id.img_star2);
                ImageView star3 = (ImageView) item.findViewById(R.id.img_star3);
                ImageView star4 = (ImageView) item.findViewById(R.id.img_star4);
                ImageView star5 = (ImageView) item.findViewById(R.id.img_star5);
                String stars = shop.getArea();
                AppUtils.showStars(new ImageView[]{star1, star2, star3, star4, star5}, stars);
                ((TextView) item.findViewById(R.id.tv_area)).setText(shop.getImageUrl());
                ((LinearLayout) item.findViewById(R.id.ll_content)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the shop with its key as "sid" and its code as "catid", the same
                        // extras onItemClick sends.
                        Intent intent = new Intent(ShopShoppingHome.this, ShopDetailAct.class);
                        intent.putExtra("sid", shop.getKey());
                        intent.putExtra("catid", shop.getCode());
                        ShopShoppingHome.this.startActivity(intent);
                    }
                });
                shangquanContainer.addView(item);
            }
        }
    }

    /**
     * Removes this class from the application's activity list and plays the slide animation
     * opposite to the one in onCreate.
     */
    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(ShopShoppingHome.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Sets up the floating row (btn1, btn2, btn3, btn_shaixuan) and the header row inside
     * headerView2, gives both rows the same starting labels and links each button to its tab.
     * initTabTexts later replaces the labels from the stored selections.
     */
    public void initTabs() {
        typeBtn = (InfosPerYpAreaButton_NoBottomLine_new) findViewById(R.id.btn1);
        sortBtn = (InfosPerYpAreaButton_NoBottomLine_new) findViewById(R.id.btn2);
        areaBtn = (InfosPerYpAreaButton_NoBottomLine_new) findViewById(R.id.btn3);
        filterBtn = (InfosPerYpAreaButton_NoBottomLine_new) findViewById(R.id.btn_shaixuan);
        typeBtn.setText("\u5168\u90e8\u5a31\u4e50");
        sortBtn.setText("\u667a\u80fd\u6392\u5e8f");
        areaBtn.setText("\u5168\u90e8\u5546\u533a");
        sortBtn.setRightLineGone();
        filterBtn.setText("\u7b5b\u9009");
        CheckBox typeBox = typeBtn.getCheckBtn();
        CheckBox sortBox = sortBtn.getCheckBtn();
        CheckBox areaBox = areaBtn.getCheckBtn();
        CheckBox filterBox = filterBtn.getCheckBtn();
        CheckBox[] boxes = new CheckBox[4];
        int index = 0;
        boxes[0] = typeBox;
        boxes[1] = sortBox;
        boxes[2] = areaBox;
        boxes[3] = filterBox;
        checkBoxes = boxes;
        typeBtnHeader = (InfosPerYpAreaButton_NoBottomLine_new) headerView2.findViewById(R.id.btn1_header);
        sortBtnHeader = (InfosPerYpAreaButton_NoBottomLine_new) headerView2.findViewById(R.id.btn2_header);
        areaBtnHeader = (InfosPerYpAreaButton_NoBottomLine_new) headerView2.findViewById(R.id.btn3_header);
        filterBtnHeader = (InfosPerYpAreaButton_NoBottomLine_new) headerView2.findViewById(R.id.btn_shaixuan_header);
        typeBtnHeader.setText("\u5168\u90e8\u5a31\u4e50");
        sortBtnHeader.setText("\u667a\u80fd\u6392\u5e8f");
        areaBtnHeader.setText("\u5168\u90e8\u5546\u533a");
        filterBtnHeader.setText("\u7b5b\u9009");
        sortBtnHeader.setRightLineGone();
        headerCheckBoxes = new CheckBox[]{typeBtnHeader.getCheckBtn(), sortBtnHeader.getCheckBtn(), areaBtnHeader.getCheckBtn(), filterBtnHeader.getCheckBtn()};
        InfosPerYpAreaButton_NoBottomLine_new[] headerButtons = {typeBtnHeader, sortBtnHeader, areaBtnHeader, filterBtnHeader};
        for (int headerIndex = 0; headerIndex < 4; headerIndex++) {
            headerButtons[headerIndex].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // Clicks need a logged-in user and are ignored while the list is loading, so a
                    // tab choice cannot start a second load during one.
                    if (!ShopShoppingHome.this.isLoggedIn()) {
                        ShopShoppingHome.this.openLogin();
                        return;
                    }
                    if (shopListLoader.loading) {
                        return;
                    }
                    // scroll the header tabs to the top, then open the tab on the floating bar
                    listView.smoothScrollToPositionFromTop(1, 0, 100);
                    // 101 ms after the 100 ms scroll starts, setSelection(1) pins headerView2 at
                    // the top, the floating bar appears and the matching floating-bar tab is
                    // toggled. If the screen was destroyed in the meantime, nothing happens.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed) {
                                return;
                            }
                            listView.setSelection(1);
                            floatingTabBar.setVisibility(View.VISIBLE);
                            switch (clicked.getId()) {
                                case R.id.btn1_header:
                                    {
                                        ShopShoppingHome home = ShopShoppingHome.this;
                                        // Passes the floating button as both view and button, so
                                        // selectedBtn records the same object a floating-bar click
                                        // would.
                                        home.toggleTab(home.typeBtn, ShopShoppingHome.this.typeBtn,
                                                ShopShoppingHome.this.checkBoxes[0],
                                                ShopShoppingHome.this.tabFragments[0]);
                                        ShopShoppingHome current = ShopShoppingHome.this;
                                        // Indexes of -1 become 0 before highlighting, so the type
                                        // list opens on its first entry when nothing is chosen;
                                        // the highlight and scroll both use subTypeIndex.
                                        if (current.typeIndex == -1) {
                                            current.typeIndex = 0;
                                        }
                                        if (current.subTypeIndex == -1) {
                                            current.subTypeIndex = 0;
                                        }
                                        ShopClassListAdapter typeAdapter = current.typeFragment.typeAdapter;
                                        ShopShoppingHome owner = ShopShoppingHome.this;
                                        typeAdapter.selectedPosition = owner.subTypeIndex;
                                        owner.typeFragment.typeAdapter.notifyDataSetChanged();
                                        ShopShoppingHome.this.typeFragment.typeList
                                                .setSelection(ShopShoppingHome.this.subTypeIndex);
                                        break;
                                    }
                                case R.id.btn2_header:
                                    {
                                        ShopShoppingHome home = ShopShoppingHome.this;
                                        home.toggleTab(home.sortBtn, ShopShoppingHome.this.sortBtn,
                                                ShopShoppingHome.this.checkBoxes[1],
                                                ShopShoppingHome.this.tabFragments[1]);
                                        // Sort list highlight, with -1 shown as the first option.
                                        if (sortIndex == -1) {
                                            sortIndex = 0;
                                        }
                                        sortFragment.areaAdapter.selectedPosition = sortIndex;
                                        sortFragment.areaAdapter.notifyDataSetChanged();
                                        sortFragment.areaListView.setSelection(sortIndex);
                                        break;
                                    }
                                case R.id.btn3_header:
                                    {
                                        ShopShoppingHome home = ShopShoppingHome.this;
                                        home.toggleTab(home.areaBtn, ShopShoppingHome.this.areaBtn,
                                                ShopShoppingHome.this.checkBoxes[2],
                                                ShopShoppingHome.this.tabFragments[2]);
                                        ShopShoppingHome current = ShopShoppingHome.this;
                                        // The area fragment first selects its tab (areaTabIndex: 0
                                        // for areas, 1 for distances), then highlights areaIndex
                                        // or nearbyIndex in the sub list. Any other tab value
                                        // leaves the sub list as it is.
                                        if (current.areaIndex == -1) {
                                            current.areaIndex = 0;
                                        }
                                        if (current.areaTabIndex == -1) {
                                            current.areaTabIndex = 0;
                                        }
                                        current.areaFragment.areaAdapter.selectPosition(ShopShoppingHome.this.areaTabIndex, true);
                                        ShopShoppingHome owner = ShopShoppingHome.this;
                                        int tab = owner.areaTabIndex;
                                        if (tab == 0) {
                                            owner.areaFragment.subAdapter.setSelectedPosition(ShopShoppingHome.this.areaIndex);
                                            ShopShoppingHome.this.areaFragment.subAreaList
                                                    .setSelection(ShopShoppingHome.this.areaIndex);
                                            break;
                                        }
                                        if (tab == 1) {
                                            owner.areaFragment.subAdapter.setSelectedPosition(ShopShoppingHome.this.nearbyIndex);
                                            ShopShoppingHome.this.areaFragment.subAreaList
                                                    .setSelection(ShopShoppingHome.this.nearbyIndex);
                                        }
                                        break;
                                    }
                                case R.id.btn_shaixuan_header:
                                    {
                                        ShopShoppingHome home = ShopShoppingHome.this;
                                        home.toggleTab(home.filterBtn, ShopShoppingHome.this.filterBtn,
                                                ShopShoppingHome.this.checkBoxes[3],
                                                ShopShoppingHome.this.tabFragments[3]);
                                        // The filter tab opens with the five current list filters
                                        // selected.
                                        filterFragment.selectValues(listTime, listType, listPrice, listOpen, listService);
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                    }, 101L);
                }
            });
        }
        InfosPerYpAreaButton_NoBottomLine_new[] floatingButtons = {typeBtn, sortBtn, areaBtn, filterBtn};
        for (; index < 4; index++) {
            // Floating-bar clicks do the same as header clicks, but without scrolling the list
            // first; index continues from 0 as set above.
            floatingButtons[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ShopShoppingHome.this.isLoggedIn()) {
                        ShopShoppingHome.this.openLogin();
                        return;
                    }
                    if (shopListLoader.loading) {
                        return;
                    }
                    floatingTabBar.setVisibility(View.VISIBLE);
                    switch (view.getId()) {
                        case R.id.btn1:
                            {
                                ShopShoppingHome home = ShopShoppingHome.this;
                                home.toggleTab(view, home.typeBtn, ShopShoppingHome.this.checkBoxes[0],
                                        ShopShoppingHome.this.tabFragments[0]);
                                ShopShoppingHome current = ShopShoppingHome.this;
                                if (current.typeIndex == -1) {
                                    current.typeIndex = 0;
                                }
                                if (current.subTypeIndex == -1) {
                                    current.subTypeIndex = 0;
                                }
                                ShopClassListAdapter typeAdapter = current.typeFragment.typeAdapter;
                                ShopShoppingHome owner = ShopShoppingHome.this;
                                typeAdapter.selectedPosition = owner.subTypeIndex;
                                owner.typeFragment.typeAdapter.notifyDataSetChanged();
                                ShopShoppingHome.this.typeFragment.typeList.setSelection(ShopShoppingHome.this.subTypeIndex);
                                break;
                            }
                        case R.id.btn2:
                            {
                                ShopShoppingHome home = ShopShoppingHome.this;
                                home.toggleTab(view, home.sortBtn, ShopShoppingHome.this.checkBoxes[1],
                                        ShopShoppingHome.this.tabFragments[1]);
                                if (sortIndex == -1) {
                                    sortIndex = 0;
                                }
                                sortFragment.areaAdapter.selectedPosition = sortIndex;
                                sortFragment.areaAdapter.notifyDataSetChanged();
                                sortFragment.areaListView.setSelection(sortIndex);
                                break;
                            }
                        case R.id.btn3:
                            {
                                ShopShoppingHome home = ShopShoppingHome.this;
                                home.toggleTab(view, home.areaBtn, ShopShoppingHome.this.checkBoxes[2],
                                        ShopShoppingHome.this.tabFragments[2]);
                                ShopShoppingHome current = ShopShoppingHome.this;
                                if (current.areaIndex == -1) {
                                    current.areaIndex = 0;
                                }
                                if (current.areaTabIndex == -1) {
                                    current.areaTabIndex = 0;
                                }
                                current.areaFragment.areaAdapter.selectPosition(ShopShoppingHome.this.areaTabIndex, true);
                                ShopShoppingHome owner = ShopShoppingHome.this;
                                int tab = owner.areaTabIndex;
                                if (tab == 0) {
                                    owner.areaFragment.subAdapter.setSelectedPosition(ShopShoppingHome.this.areaIndex);
                                    ShopShoppingHome.this.areaFragment.subAreaList.setSelection(ShopShoppingHome.this.areaIndex);
                                    break;
                                }
                                if (tab == 1) {
                                    owner.areaFragment.subAdapter.setSelectedPosition(ShopShoppingHome.this.nearbyIndex);
                                    ShopShoppingHome.this.areaFragment.subAreaList.setSelection(ShopShoppingHome.this.nearbyIndex);
                                }
                                break;
                            }
                        case R.id.btn_shaixuan:
                            {
                                ShopShoppingHome home = ShopShoppingHome.this;
                                home.toggleTab(view, home.filterBtn, ShopShoppingHome.this.checkBoxes[3],
                                        ShopShoppingHome.this.tabFragments[3]);
                                filterFragment.selectValues(listTime, listType, listPrice, listOpen, listService);
                                break;
                            }
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * All four fragments go into the same container and start hidden, and toggleTab shows one at a
     * time. They are added in the order type, area, sort, filter, but tabFragments keeps type,
     * sort, area, filter to match the button and box indexes.
     */
    public void initFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        (typeFragment = new FragmentShopTypeList_Meishi()).setCategory("gouwu");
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
        tabFragments = new Fragment[]{typeFragment, sortFragment, areaFragment, filterFragment};
        transaction.commit();
    }

    /**
     * Adds one dot per fetched ad, 6 dp wide with 4 dp side margins, rounded by adding 0.5: at
     * density 3 a dot is 18 pixels and each margin 12. With exactly two ads, copies of both are
     * appended, giving four pages over two dots. The pager starts at item dotViews.size() * 1000,
     * which is 2000 with two dots; 2000 % 4 is 0, so the first ad shows with the first dot lit.
     */
    @SuppressLint("NewApi")
    public final void showAds() {
        int size = adItems.size();
        for (int index = 0; index < size; index++) {
            ImageView dot = new ImageView(this);
            float density = getResources().getDisplayMetrics().density;
            int dotSize = (int) (6.0F * density + 0.5F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            int margin = (int) (density * 4.0F + 0.5F);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.point_meishi_transparent);
            dotLayout.addView(dot);
            dotViews.add(dot);
        }
        // with two ads the pages are doubled so the endless pager can scroll both ways
        if (dotViews.size() == 2) {
            AdItem2 first = adItems.get(0);
            AdItem2 firstCopy = new AdItem2();
            firstCopy.setPic(first.getPic());
            firstCopy.setUrl(first.getUrl());
            firstCopy.setLinkId(first.getLinkId());
            firstCopy.setLinkType(first.getLinkType());
            adItems.add(firstCopy);
            AdItem2 second = adItems.get(1);
            AdItem2 secondCopy = new AdItem2();
            secondCopy.setPic(second.getPic());
            secondCopy.setUrl(second.getUrl());
            secondCopy.setLinkId(second.getLinkId());
            secondCopy.setLinkType(second.getLinkType());
            adItems.add(secondCopy);
        }
        if (adItems.size() > 0) {
            int count = adItems.size();
            DisplayUtils.dp2px(this, 8.0F);
            for (int index = 0; index < count; index++) {
                View page = View.inflate(this, R.layout.qiandao_ads_item, null);
                ImageView adImage = (ImageView) page.findViewById(R.id.img_jinli);
                adImage.setLayerType(1, null);
                AdItem2 item = adItems.get(index);
                String pic = item.getPic();
                String url = item.getUrl();
                String linkId = item.getLinkId();
                String linkType = item.getLinkType();
                if (AppUtils.isNotEmpty(pic)) {
                    imageLoader.displayImage(pic, adImage, imageOptions, imageLoadingListener);
                }
                // Each page's click opens that page's own link type, id and url through
                // AppUtils.openLink.
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.openLink(ShopShoppingHome.this, linkType, linkId, url);
                    }
                });
                adViews.add(page);
            }
            adLayout.setVisibility(View.VISIBLE);
            // The adapter is set only after adViews is filled, so the pager reads the final page
            // count.
            adPager.setAdapter(adPagerAdapter);
            adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // State 1 posts MSG_PAUSE, which cancels the queued advance. State 0 posts
                    // MSG_NEXT after 5 seconds. Any other state does nothing.
                    if (state != 0) {
                        if (state == 1) {
                            autoScrollHandler.sendEmptyMessage(AutoScrollHandler.MSG_PAUSE);
                        }
                    } else {
                        autoScrollHandler.sendEmptyMessageDelayed(AutoScrollHandler.MSG_NEXT, 5000L);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    int dotIndex = 0;
                    // MSG_PAGE_CHANGED records the page and the time, so the next automatic step
                    // starts from the page the user left and waits at least 3 seconds.
                    autoScrollHandler.sendMessage(Message.obtain(autoScrollHandler, AutoScrollHandler.MSG_PAGE_CHANGED, position, 0));
                    // The lit dot is the position modulo the dot count. With two dots over four
                    // pages, the pages alternate between the first and second ad, so odd positions
                    // light the second dot and even positions the first.
                    int selected = position % dotViews.size();
                    if (dotViews.size() == 2) {
                        if (selected != 0 && 2 != selected) {
                            dotViews.get(1).setBackgroundResource(R.drawable.point_meishi_white);
                            dotViews.get(0).setBackgroundResource(R.drawable.point_meishi_transparent);
                        } else {
                            dotViews.get(0).setBackgroundResource(R.drawable.point_meishi_white);
                            dotViews.get(1).setBackgroundResource(R.drawable.point_meishi_transparent);
                        }
                    } else {
                        for (; dotIndex < dotViews.size(); dotIndex++) {
                            if (dotIndex == selected) {
                                dotViews.get(selected).setBackgroundResource(R.drawable.point_meishi_white);
                            } else {
                                dotViews.get(dotIndex).setBackgroundResource(R.drawable.point_meishi_transparent);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            });
            // With a single ad the pager count is 1, so it sits at item 0 and the dots are hidden.
            if (dotViews.size() == 1) {
                adPager.setCurrentItem(0);
                dotLayout.setVisibility(View.GONE);
            } else {
                adPager.setCurrentItem(dotViews.size() * 1000);
                dotLayout.setVisibility(View.VISIBLE);
            }
            autoScrollHandler.sendEmptyMessageDelayed(AutoScrollHandler.MSG_NEXT, 5000L);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored JSON array "dianpuindex"; the "gouwu" field of its first entry is itself
     * JSON array text. The image row height keeps a 501 by 450 ratio for half of the width minus
     * 43 dp: at width 1080 with 129 pixels for 43 dp, (1080 - 129) / 2 * 450 / 501 gives 427.
     * Entries 0, 1 and 2 fill the three images and their links, and later entries are ignored. Any
     * parse error is printed and ends the method, leaving the row hidden unless it was already
     * shown.
     */
    public final void initActivityImages() {
        String indexJson = settings.getString("dianpuindex");
        activityLayout.setVisibility(View.GONE);
        try {
            boolean hasIndex = AppUtils.isNotEmpty(indexJson);
            int index = 0;
            JSONArray array;
            String gouwu;
            if (hasIndex && (array = new JSONArray(indexJson)).length() > 0) {
                gouwu = array.getJSONObject(0).getString("gouwu");
            } else {
                gouwu = "";
            }
            if (AppUtils.isNotEmpty(gouwu)) {
                int height = (int) ((screenWidth - DisplayUtils.dp2px(this, 43.0F)) / 2.0F * 450.0F / 501.0F);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activityLayout.getLayoutParams();
                layoutParams.height = height;
                activityLayout.setLayoutParams(layoutParams);
                JSONArray items = new JSONArray(gouwu);
                if (items.length() > 0) {
                    activityLayout.setVisibility(View.VISIBLE);
                    for (; index < items.length(); index++) {
                        JSONObject jsonObject = items.getJSONObject(index);
                        String pic = AppUtils.getImageUrl(this, jsonObject.getString("pic"));
                        String url = jsonObject.getString("url");
                        if (index == 0) {
                            imageLoader.displayImage(pic, biguangImage, activityImageOptions, imageLoadingListener);
                            biguangUrl = url;
                        } else if (index == 1) {
                            imageLoader.displayImage(pic, remenImage, activityImageOptions, imageLoadingListener);
                            remenUrl = url;
                        } else if (index == 2) {
                            imageLoader.displayImage(pic, renqiImage, activityImageOptions, imageLoadingListener);
                            renqiUrl = url;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stretches the footer so a short list still fills the screen
    public final void adjustFooter() {
        // With 20 or more rows, the footer is 50 dp. Otherwise the rows are measured and the
        // footer takes the space left: available = screenHeight - 92.5 dp - statusBarHeight + 60
        // dp, and the footer is available minus the rows, but at least 50 dp. For example,
        // available 1800 with rows of 900 gives a 900 pixel footer, while rows of 1760 leave 40,
        // which is raised to 50 dp. onReachBottom loads more only when the footer is exactly 50
        // dp, so a stretched footer also stops paging.
        if (!AppUtils.isEmptyList(shopList) && shopList.size() >= 20) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footerParent.getLayoutParams();
            layoutParams.height = DisplayUtils.dp2px(this, 50.0F);
            footerParent.setLayoutParams(layoutParams);
        } else {
            int listHeight = getListHeight(listView);
            int extraHeight = DisplayUtils.dp2px(this, 60.0F);
            int available = screenHeight - DisplayUtils.dp2px(this, 92.5F) - MyApplication.statusBarHeight + extraHeight;
            if (listHeight > available) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footerParent.getLayoutParams();
                layoutParams.height = DisplayUtils.dp2px(this, 50.0F);
                footerParent.setLayoutParams(layoutParams);
            } else {
                int rest = available - listHeight;
                int minHeight = DisplayUtils.dp2px(this, 50.0F);
                int height = rest < minHeight ? minHeight : rest;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footerParent.getLayoutParams();
                layoutParams.height = height;
                footerParent.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Empties the adapter's rows and resets all paging state. It sets hasNextPage so loadShopList
     * does not return early, shows the loading text and starts the load from page 1.
     */
    public void refresh() {
        if (adapter != null) {
            shopList.clear();
            adapter.notifyDataSetChanged();
            adapter.setImageLoadingDisabled(false);
            listView.setAdapter(adapter);
        }
        page = 1;
        otherPageIndex = 1;
        hasNextPage = true;
        fetchedList.clear();
        sidList = "";
        topStr = "";
        noReviews = "";
        listSid = "";
        usingTopStr = false;
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText("\u52aa\u529b\u52a0\u8f7d\u4e2d...");
        loadShopList();
    }

    /**
     * Both type indexes at -1 give the default label. A sub index of 0 takes the main category
     * name; any other takes nameGroups[type][sub]. The area label comes from districtNamesEn when
     * nearby is "0" and from distanceLabels when it is "1", and is skipped while its index is -1.
     * The sort label comes from sortOptions.
     */
    public void initTabTexts() {
        int type = typeIndex;
        if (type == -1 && subTypeIndex == -1) {
            typeBtn.setText("\u5168\u90e8\u5a31\u4e50");
            typeBtnHeader.setText("\u5168\u90e8\u5a31\u4e50");
        } else {
            int subType = subTypeIndex;
            String typeName;
            if (subType == 0) {
                typeName = FilterOptions2.mainCategories[type];
            } else {
                typeName = FilterOptions2.nameGroups[type][subType];
            }
            typeBtn.setText(typeName);
            typeBtnHeader.setText(typeName);
        }
        if (nearby.equals("0")) {
            int area = areaIndex;
            if (area != -1) {
                InfosPerYpAreaButton_NoBottomLine_new button = this.areaBtn;
                String[] areaNames = FilterOptions2.districtNamesEn;
                button.setText(areaNames[area]);
                areaBtnHeader.setText(areaNames[areaIndex]);
                areaName = areaNames[areaIndex];
            }
        } else if (nearby.equals("1")) {
            int nearbyPosition = nearbyIndex;
            if (nearbyPosition != -1) {
                InfosPerYpAreaButton_NoBottomLine_new button = this.areaBtn;
                String[] nearbyNames = YellowPageData.distanceLabels;
                button.setText(nearbyNames[nearbyPosition]);
                areaBtnHeader.setText(nearbyNames[nearbyIndex]);
                areaName = nearbyNames[nearbyIndex];
            }
        }
        int sort = sortIndex;
        if (sort != -1) {
            InfosPerYpAreaButton_NoBottomLine_new button = this.sortBtn;
            String[] sortNames = FilterOptions2.sortOptions;
            button.setText(sortNames[sort]);
            sortBtnHeader.setText(sortNames[sortIndex]);
        }
    }

    /**
     * "0" opens HomeAll_New. Any other id resets FilterState, selects the code at index 3 of
     * mainCategoryCodes (levelId is the first index holding that code) and looks the id up in
     * shoppingCodes. An id not found there returns with FilterState already reset and no screen
     * opened.
     */
    public void openCategory(String categoryId, String name) {
        if (categoryId.equals("0")) {
            startActivity(new Intent(this, HomeAll_New.class).putExtra("position", "gouwu"));
        } else {
            FilterState.reset();
            String[] pids = FilterOptions2.mainCategoryCodes;
            FilterState.statusCode = pids[3];
            FilterState.sourceCode = categoryId;
            FilterState.levelId = indexOf(pids, pids[3]);
            if ((FilterState.areaId = indexOf(FilterOptions2.shoppingCodes, categoryId)) == -1) {
                return;
            }
            startActivity(new Intent(this, ShopList.class));
        }
    }

    // A numeric link opens a special shop list, otherwise it is "type|id" or a url
    public final void openActivityLink(String link) {
        // After the login check, a null link returns. The pattern used with matches() needs the
        // whole link to be digits and also accepts "", so an empty link opens ShopSpecialList
        // without a tag. "5" and "6" add their tags; other numbers add none. Otherwise "type|id"
        // is split with limit -1: "2|88" gives type "2", id "88" and an empty url, and "2|" gives
        // an empty id. Text after a second "|" is dropped. A link without "|" is passed as the url
        // with an empty type and id.
        if (!isLoggedIn()) {
            openLogin();
            return;
        }
        if (link == null) {
            return;
        }
        if (Pattern.compile("^[0-9]*").matcher(link).matches()) {
            FilterState.reset();
            FilterState.statusCode = FilterOptions2.mainCategoryCodes[3];
            FilterState.levelId = 3;
            FilterState.areaId = 0;
            Intent intent = new Intent(this, ShopSpecialList.class);
            if (link.equals("5")) {
                intent.putExtra("tag", "shopping_remen_xindian");
            } else if (link.equals("6")) {
                intent.putExtra("tag", "shopping_renqi_haodian");
            }
            startActivity(intent);
        } else {
            int separator = link.indexOf("|");
            String linkType = "";
            String linkId;
            if (separator != -1) {
                String[] parts = link.split("\\|", -1);
                linkType = parts[0];
                linkId = parts[1];
                link = "";
            } else {
                linkId = "";
            }
            AppUtils.openLink(this, linkType, linkId, link);
        }
    }

    /**
     * The map screen gets mainCategoryCodes[3] as "pid" and the current catid as "sid". tv_refresh
     * calls loadShopList directly, so it continues from the current page rather than restarting at
     * page 1.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                goBack();
                break;
            case R.id.btn_map:
                {
                    Intent intent = new Intent();
                    intent.setClass(this, MyGoogleMapShop.class);
                    intent.putExtra("pid", FilterOptions2.mainCategoryCodes[3]);
                    intent.putExtra("sid", catid);
                    startActivity(intent);
                    break;
                }
            case R.id.img_remen_xindian:
                openActivityLink(remenUrl);
                break;
            case R.id.img_renqi_haodian:
                openActivityLink(renqiUrl);
                break;
            case R.id.ll_search:
                {
                    Intent intent = new Intent();
                    intent.setClass(this, SearchAct.class);
                    intent.putExtra("tab", "\u5e97\u94fa");
                    startActivity(intent);
                    break;
                }
            case R.id.ll_show_all:
                if (!isLoggedIn()) {
                    openLogin();
                    return;
                }
                startActivity(new Intent(this, ShopBiguangBang.class));
                break;
            case R.id.rl_biguangbang:
                openActivityLink(biguangUrl);
                break;
            case R.id.shop_huodong:
                if (!isLoggedIn()) {
                    openLogin();
                    return;
                }
                startActivity(new Intent(this, ShopHuodongAct.class));
                break;
            case R.id.tv_refresh:
                loadShopList();
                break;
            default:
                break;
        }
    }

    /**
     * When restoring from saved state, the method returns right after super.onCreate, so none of
     * the setup below runs. settings must exist before initViews, which reads it through
     * initActivityImages.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            return;
        }
        if (ApiConstants.deviceId.equals("")) {
            AppUtils.initDeviceId(this);
        }
        setContentView(R.layout.act_shop_meishi_home);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper helper = new ActivityHelper();
        helper.attach(this);
        setActivityHelper(helper);
        instance = this;
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        screenWidth = defaultDisplay.getWidth();
        screenHeight = defaultDisplay.getHeight();
        requesting = false;
        isDestroyed = false;
        shopListLoader = new ShopListLoader2(this);
        Intent intent = getIntent();
        isPush = intent.getBooleanExtra("isPush", false);
        // With "isHaveArea", a "nearby" value of "0" takes the area id from "aid" and uses
        // "subAreaLock" as areaIndex. Any other value lists by distance, with "subAreaLock" as the
        // distance option; 2, for example, gives distanceValues[2].
        if (isHaveArea = intent.getBooleanExtra("isHaveArea", false)) {
            nearby = intent.getStringExtra("nearby");
            int subAreaLock = intent.getIntExtra("subAreaLock", 0);
            if (nearby.equals("0")) {
                areaTabIndex = 0;
                areaId = intent.getStringExtra("aid");
                areaIndex = subAreaLock;
                nearbyIndex = 0;
                distance = "";
            } else {
                areaTabIndex = 1;
                areaId = "0";
                areaIndex = -1;
                nearbyIndex = subAreaLock;
                distance = YellowPageData.distanceValues[subAreaLock];
            }
        }
        (app = MyApplication.getInstance()).addActivity(this);
        settings = new PrefsStore(this);
        headerOffset = -DisplayUtils.dp2px(this, 150.0F);
        // imageOptions shows a placeholder while loading, for an empty url and on failure; the
        // activity and banner options have none. All three cache on disk only and decode as
        // RGB_565.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading_3).showImageForEmptyUri(R.drawable.pic_loading_3)
                .showImageOnFail(R.drawable.pic_loading_3).cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true);
        ImageScaleType scaleType = ImageScaleType.IN_SAMPLE_INT;
        imageOptions = builder.imageScaleType(scaleType).displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        activityImageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(scaleType).displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
        bannerImageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(scaleType).displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The adapter keeps the adViews list it is given, so AdsCallback and showAds change its
        // pages by editing that list and calling notifyDataSetChanged.
        adPagerAdapter = new AdPagerAdapter((ArrayList<View>) adViews);
        // Emptying the stored key means the first selection never matches it, since every built
        // key contains "&".
        settings.putString("tempParams_shop_gouwu", "");
        initViews();
        initTabs();
        initFragments();
        initTabTexts();
        initData();
    }

    @Override
    public void onDestroy() {
        // isDestroyed stops the delayed list runnables and the ad and detail callbacks from
        // touching views. Removing all messages ends the ad loop, which otherwise reposts itself.
        super.onDestroy();
        isDestroyed = true;
        autoScrollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MyGridView gridView = topGridView;
        if (gridView != null) {
            gridView.onDetachedFromWindow();
        }
    }

    /**
     * Opens the tapped shop with its key and code; taps on the two header rows give a negative
     * index and are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list has two header views
        int index = position - 2;
        if (index >= 0) {
            MapPoi shop = shopList.get(index);
            Intent intent = new Intent(this, ShopDetailAct.class);
            intent.putExtra("sid", shop.getKey());
            intent.putExtra("catid", shop.getCode());
            startActivity(intent);
        }
    }

    /**
     * Back always goes to handleBack. super.onKeyDown is not called for it, so the default back
     * handling is not started here; other keys keep the default.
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
     * The analytics session pause and resume are paired with this activity's own lifecycle calls.
     */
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
     * Posts the "dianpu/list5.9.3" request directly when no load is running. Its reply goes to
     * ShopListCallback, which ranks the ids and pages them through showPage.
     */
    public void requestShopList() {
        if (!isLoggedIn()) {
            openLogin();
            footerProgress.setVisibility(View.GONE);
            footerText.setText(failText);
            adjustFooter();
            return;
        }
        noWifiLayout.setVisibility(View.GONE);
        if (!shopListLoader.loading) {
            fetchedList.size();
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText(getResources().getString(R.string.loading_moredata));
            FilterState.statusCode = pid;
            FilterState.sourceCode = catid;
            FilterState.versionCode = orderBy;
            FilterState.regionId = areaId;
            FilterState.regionName = "";
            shopListLoader.loading = true;
            scoredShops.clear();
            HashMap<String, String> params = new HashMap<>();
            params.put("controlAction", "dianpu/list5.9.3");
            params.put("pid", pid);
            params.put("catid", catid);
            params.put("orderby", orderBy);
            params.put("areaid", areaId);
            params.put("nearby", nearby);
            String longitude = settings.getString("lastLocationLongitude");
            String latitude = settings.getString("lastLocationLatitude");
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            params.put("longitude_top", longitude);
            params.put("latitude_top", latitude);
            // Each list filter at "-1" is sent as an empty string, and "list_search" is "1" when
            // any filter is set.
            if (listTime.equals("-1") && listType.equals("-1") && listPrice.equals("-1") && listOpen.equals("-1") && listService.equals("-1")) {
                params.put("list_search", "");
            } else {
                params.put("list_search", "1");
            }
            if (listTime.equals("-1")) {
                params.put("list_time", "");
            } else {
                params.put("list_time", listTime);
            }
            if (listType.equals("-1")) {
                // A type of "3" is sent as an empty type plus a time of "3", unless a time filter
                // is already chosen: type "3" with time "-1" sends list_type "" and list_time "3".
                params.put("list_type", "");
            } else if (listType.equals("3")) {
                params.put("list_type", "");
                if (listTime.equals("-1")) {
                    params.put("list_time", "3");
                }
            } else {
                params.put("list_type", listType);
            }
            if (listPrice.equals("-1")) {
                params.put("list_pirce", "");
            } else {
                params.put("list_pirce", listPrice);
            }
            if (listOpen.equals("-1")) {
                params.put("list_open", "");
            } else {
                params.put("list_open", listOpen);
            }
            if (listService.equals("-1")) {
                params.put("list_service", "");
            } else {
                params.put("list_service", listService);
            }
            shopListLoader.loading = true;
            HttpHelper.post(this, params, 0, new ShopListCallback());
        }
    }

    /**
     * Without a logged-in user, it opens login, shows failText and returns. It also returns when
     * hasNextPage is false or a load is running. Otherwise it copies the filters into FilterState
     * and asks ShopListLoader2 for the current page, with results collected in fetchedList and
     * posted to listHandler.
     */
    public final void loadShopList() {
        if (!isLoggedIn()) {
            openLogin();
            footerProgress.setVisibility(View.GONE);
            footerText.setText(failText);
            adjustFooter();
            return;
        }
        noWifiLayout.setVisibility(View.GONE);
        if (!hasNextPage) {
            return;
        }
        if (!this.shopListLoader.loading) {
            fetchedList.size();
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText(getResources().getString(R.string.loading_moredata));
            String pidValue = FilterState.statusCode = pid;
            String catidValue = FilterState.sourceCode = catid;
            String orderByValue = FilterState.versionCode = orderBy;
            String areaIdValue = FilterState.regionId = areaId;
            FilterState.regionName = "";
            ShopListLoader2 loader = this.shopListLoader;
            loader.loading = true;
            loader.setParams(fetchedList, listHandler, pidValue, catidValue, areaIdValue, orderByValue, "" + page, nearby, listTime, listType, listPrice, listOpen, listService, distance);
            this.shopListLoader.loadShops();
        }
    }

    // Turns the ad pager automatically unless the user changed the page recently
    public class AutoScrollHandler extends Handler {
        /**
         * MSG_NEXT advances, MSG_PAUSE cancels the queued advance, MSG_RESUME restarts it, and
         * MSG_PAGE_CHANGED carries the new page in arg1.
         */
        public static final int MSG_NEXT = 1;
        public static final int MSG_PAUSE = 2;
        public static final int MSG_RESUME = 3;
        public static final int MSG_PAGE_CHANGED = 4;
        /**
         * Both the delay between automatic advances and the quiet time after a page change are
         * 3000 ms. The first advance after showAds, or after a drag ends, waits 5000 ms.
         */
        public static final long DELAY = 3000L;
        /**
         * The pager item last reported in MSG_PAGE_CHANGED; MSG_NEXT moves to the item after it.
         */
        public int currentItem = 0;
        public WeakReference<ShopShoppingHome> homeRef;

        public AutoScrollHandler(WeakReference<ShopShoppingHome> ref) {
            homeRef = ref;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // When the reference is empty, the message is dropped and no new one is posted, which
            // ends the loop.
            ShopShoppingHome home = homeRef.get();
            if (home == null) {
                return;
            }
            int what = message.what;
            if (what != MSG_NEXT) {
                if (what != MSG_PAUSE) {
                    if (what != MSG_RESUME) {
                        if (what == MSG_PAGE_CHANGED) {
                            currentItem = message.arg1;
                            ShopShoppingHome.this.lastPageChangeTime = System.currentTimeMillis();
                        }
                    } else {
                        // MSG_RESUME drops any queued advance and restarts the loop with a 3 second
                        // delay.
                        if (home.autoScrollHandler.hasMessages(MSG_NEXT)) {
                            home.autoScrollHandler.removeMessages(MSG_NEXT);
                        }
                        home.autoScrollHandler.sendEmptyMessageDelayed(MSG_NEXT, DELAY);
                    }
                } else if (home.autoScrollHandler.hasMessages(MSG_NEXT)) {
                    home.autoScrollHandler.removeMessages(MSG_NEXT);
                }
            } else {
                // An advance happens only when no page change occurred in the last 3 seconds.
                // Either way the message is posted again, so the loop keeps running until the
                // screen is destroyed.
                if (System.currentTimeMillis() - ShopShoppingHome.this.lastPageChangeTime >= 3000L) {
                    // For example, a swipe at 10.0 s sets lastPageChangeTime. A MSG_NEXT at 11.0 s
                    // only reposts, and the one at 14.0 s advances from the swiped page.
                    int next = ++currentItem;
                    home.adPager.setCurrentItem(next);
                }
                // Removing any queued MSG_NEXT before posting keeps at most one advance pending,
                // even when onPageScrollStateChanged posts more.
                if (home.autoScrollHandler.hasMessages(MSG_NEXT)) {
                    home.autoScrollHandler.removeMessages(MSG_NEXT);
                }
                home.autoScrollHandler.sendEmptyMessageDelayed(MSG_NEXT, DELAY);
            }
        }
    }

    /**
     * Pages repeat without end: with more than one view the count is Integer.MAX_VALUE, and each
     * position maps to the position modulo the view count.
     */
    public class AdPagerAdapter extends PagerAdapter {
        public ArrayList<View> views;

        public AdPagerAdapter(ArrayList<View> pages) {
            views = pages;
        }

        @Override
        public int getCount() {
            if (views.size() <= 1) {
                return views.size();
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup group, int position) {
            // Negative remainders are moved into range. With only two views, the pages on both
            // sides of the current one would be the same View, so showAds doubles two ads to four
            // views to make the neighbours different objects.
            int index = position % views.size();
            int pageIndex = index < 0 ? index + views.size() : index;
            View view = views.get(pageIndex);
            ViewParent parent = view.getParent();
            // A view still attached at another position is detached first, since a View can have
            // only one parent. destroyItem leaves views in place, and this reuse handles them.
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
            group.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup group, int position, Object object) {}

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so identity is the match.
            return view == object;
        }
    }

    /**
     * Connects list scrolling to image loading, paging and the floating tab bar through
     * InfiniteScrollListener.
     */
    public class ListScrollCallback implements InfiniteScrollListener.ScrollCallback {
        // Loads the images of the visible rows once scrolling has settled
        @Override
        public void onScroll(int first, int last) {
            // Runs only while adapter.imageLoadingDisabled is set, and does nothing when the visible range
            // is the same as last time.
            if (adapter.imageLoadingDisabled) {
                // Image loading is turned back on first. Then each row from first - 1 through last
                // - 1 is matched in shopList, and its views are found by tag: the thumb by the row
                // index and up to six photos by "index_1" to "index_6". A photo list
                // "a.jpg|x@@b.jpg" loads a.jpg and b.jpg into the first two photo views. Photos
                // load only when all six tagged views are found.
                adapter.setImageLoadingDisabled(false);
                if (first != lastFirstVisible || last != lastLastVisible) {
                    int position = first - 1;
                    if (position < 0) {
                        position = 0;
                    }
                    if (adapter != null) {
                        for (; position < last && position < shopList.size(); position++) {
                            MapPoi shop = shopList.get(position);
                            String thumb = shop.getCity();
                            ImageView thumbView = (ImageView) listView.findViewWithTag(position);
                            if (thumbView != null) {
                                if (AppUtils.isNotEmpty(thumb)) {
                                    String imageUrl = ApiConstants.imageBaseUrl + thumb;
                                    adapter.imageLoader
                                            .displayImage(imageUrl, thumbView, adapter.listOptions,
                                            adapter.imageLoadingListener);
                                } else {
                                    adapter.imageLoader
                                            .displayImage(null, thumbView, adapter.listOptions,
                                            adapter.imageLoadingListener);
                                }
                            }
                            String photos = shop.getLogoPics();
                            if (AppUtils.isNotEmpty(photos)) {
                                String[] photoItems = photos.split("@@");
                                if (photoItems != null && photoItems.length > 0) {
                                    ImageView photo1 = (ImageView) listView.findViewWithTag(position + "_1");
                                    ImageView photo2 = (ImageView) listView.findViewWithTag(position + "_2");
                                    ImageView photo3 = (ImageView) listView.findViewWithTag(position + "_3");
                                    ImageView photo4 = (ImageView) listView.findViewWithTag(position + "_4");
                                    ImageView photo5 = (ImageView) listView.findViewWithTag(position + "_5");
                                    ImageView photo6 = (ImageView) listView.findViewWithTag(position + "_6");
                                    if (photo1 != null && photo2 != null && photo3 != null && photo4 != null
                                            && photo5 != null && photo6 != null) {
                                        ImageView[] photoViews = {photo1, photo2, photo3, photo4, photo5, photo6};
                                        int length = photoItems.length;
                                        for (int photoIndex = 0; photoIndex < length && photoIndex < 6; photoIndex++) {
                                            String photoItem = photoItems[photoIndex];
                                            if (AppUtils.isNotEmpty(photoItem)) {
                                                String[] parts = photoItem.split("\\|");
                                                if (parts != null && parts.length > 0) {
                                                    String photoPath = parts[0];
                                                    if (AppUtils.isNotEmpty(photoPath)) {
                                                        String photoUrl = ApiConstants.imageBaseUrl + photoPath;
                                                        adapter.imageLoader
                                                                .displayImage(photoUrl, photoViews[photoIndex],
                                                                adapter.thumbOptions,
                                                                adapter.imageLoadingListener);
                                                    } else {
                                                        adapter.imageLoader
                                                                .displayImage(null, photoViews[photoIndex],
                                                                adapter.thumbOptions,
                                                                adapter.imageLoadingListener);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Remembers the range, so a repeat call with the same range skips the
                        // work.
                        lastFirstVisible = first;
                        lastLastVisible = last;
                    }
                }
            } else {
                // While loading is allowed the range is forgotten, so the next settled scroll
                // loads the visible rows again.
                lastFirstVisible = -1;
                lastLastVisible = -1;
            }
        }

        @Override
        public void onReachBottom(boolean atBottom) {
            // Loads the next page at the bottom only when the footer is exactly 50 dp (see
            // adjustFooter) and no load is running.
            if (atBottom && footerParent.getHeight() == DisplayUtils.dp2px(ShopShoppingHome.this, 50.0F)
                    && !shopListLoader.loading) {
                loadShopList();
            }
        }

        // Shows the floating tab bar once the header tabs scroll out of view
        @Override
        public void onScrolled() {
            // Position 1 at the top means headerView has scrolled away. The floating bar then
            // copies the type, sort and area labels from the header row; the filter button's text
            // is not copied.
            if (listView.getFirstVisiblePosition() >= 1) {
                floatingTabBar.setVisibility(View.VISIBLE);
                typeBtn.setText(typeBtnHeader.getText());
                sortBtn.setText(sortBtnHeader.getText());
                areaBtn.setText(areaBtnHeader.getText());
            } else {
                floatingTabBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollStateChanged(int state) {}

        @Override
        public void onFlingChanged(boolean busy) {
            // Image loading is paused while the list is busy; onScroll loads the skipped images
            // once it settles.
            adapter.setImageLoadingDisabled(busy);
        }

        /**
         * Each selection handler, and initData, sets adapter.enabled back to true before
         * reloading.
         */
        @Override
        public void onScrollStarted() {
            // After the user scrolls, adapter.enabled is cleared.
            adapter.enabled = false;
        }
    }

    /**
     * Every outcome dismisses the loading dialog, unless the screen is destroyed.
     */
    public class AdsCallback implements ResultCallback {
        @Override
        public void handleErrorStr(String error) {
            if (isDestroyed) {
                return;
            }
            ShopShoppingHome.this.dismissLoadingDialog();
        }

        @Override
        public void handleOkResult(JSONObject object) {
            if (isDestroyed) {
                return;
            }
            // The old pages, dots and items are dropped and the adapter is notified before
            // parsing, so a failed parse leaves the pager empty. An ad "url" of the form "type|id"
            // becomes a type and an id with an empty url; any other url is kept with an empty type
            // and id. A JSONException, such as one from a missing "gouwu" key, skips straight to
            // dismissing the dialog.
            try {
                adViews.clear();
                dotViews = new ArrayList<>();
                adItems.clear();
                ShopShoppingHome.this.dotLayout.removeAllViews();
                ShopShoppingHome.this.adPagerAdapter.notifyDataSetChanged();
                if (AppUtils.isNotEmpty(object.getString("gouwu"))) {
                    JSONArray jsonArray = object.getJSONArray("gouwu");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int length = jsonArray.length();
                        for (int index = 0; index < length; index++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(index);
                            String picPath = jsonObject.optString("pic");
                            String pic = AppUtils.getImageUrl(ShopShoppingHome.this, picPath);
                            String url = jsonObject.optString("url");
                            int separator = url.indexOf("|");
                            String linkId = "";
                            String linkType;
                            if (separator != -1) {
                                String[] parts = url.split("\\|", -1);
                                linkType = parts[0];
                                linkId = parts[1];
                                url = "";
                            } else {
                                linkType = "";
                            }
                            AdItem2 item = new AdItem2();
                            item.setPic(pic);
                            item.setUrl(url);
                            item.setLinkId(linkId);
                            item.setLinkType(linkType);
                            adItems.add(item);
                        }
                    }
                }
                // The ad area is shown only when at least one ad was parsed.
                if (AppUtils.isEmptyList(adItems)) {
                    ShopShoppingHome.this.adLayout.setVisibility(View.GONE);
                } else {
                    ShopShoppingHome.this.adLayout.setVisibility(View.VISIBLE);
                    showAds();
                }
            } catch (JSONException e) {}
            ShopShoppingHome.this.dismissLoadingDialog();
        }

        @Override
        public void handleTimeOut() {
            if (isDestroyed) {
                return;
            }
            ShopShoppingHome.this.dismissLoadingDialog();
        }

        @Override
        public void handleUnknowResult(String result) {
            if (isDestroyed) {
                return;
            }
            ShopShoppingHome.this.dismissLoadingDialog();
        }
    }

    /**
     * Codes 1 and 4 both redraw the strip from biguangShopList; other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    public class BiguangHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            if (what != 1) {
                if (what == 4) {
                    showBiguangShops();
                }
            } else {
                showBiguangShops();
            }
        }
    }

    /**
     * Codes 0 and 2 put failText in the footer. Code 5 also hides the loading view and shows the
     * "errorStr" text as a toast.
     */
    @SuppressLint("HandlerLeak")
    public class ListHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            if (what != 0) {
                if (what != 1) {
                    if (what != 2) {
                        if (what != 4) {
                            if (what == 5) {
                                ShopShoppingHome.this.loadingLayout.setVisibility(View.GONE);
                                ToastUtil.show(ShopShoppingHome.this, message.getData().getString("errorStr"));
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(failText);
                                adjustFooter();
                            }
                        } else {
                            // Code 4 delivers a further page: "no" in "ifHaveNextPage" stops
                            // paging. The reply's topstr, noreviews and otherPageIndex are kept,
                            // listSid only while it is still empty, and fetchedList replaces the
                            // rows.
                            if (message.getData().getString("ifHaveNextPage").equals("no")) {
                                hasNextPage = false;
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                            }
                            Bundle data = message.getData();
                            topStr = data.getString("topstr");
                            noReviews = data.getString("noreviews");
                            otherPageIndex = data.getInt("otherPageIndex");
                            if (AppUtils.isEmpty(listSid)) {
                                listSid = data.getString("list_sid");
                            }
                            shopList.clear();
                            shopList.addAll(ShopShoppingHome.this.fetchedList);
                            ShopShoppingHome.this.loadingLayout.setVisibility(View.GONE);
                            // The view updates and the page increment run 1 ms later on a new
                            // Handler, so adjustFooter below runs first, with the new rows already
                            // in shopList. On page 1, any load after the first scrolls the list
                            // back to the tab row.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isDestroyed) {
                                        return;
                                    }
                                    listView.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                    if (page == 1) {
                                        if (firstLoad) {
                                            firstLoad = false;
                                        } else {
                                            listView.smoothScrollToPositionFromTop(1, 0, 100);
                                            listView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (isDestroyed) {
                                                        return;
                                                    }
                                                    listView.setSelection(1);
                                                }
                                            }, 101L);
                                        }
                                    }
                                    page++;
                                    otherPageIndex++;
                                }
                            }, 1L);
                            adjustFooter();
                        }
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText(failText);
                        adjustFooter();
                    }
                } else {
                    ShopShoppingHome home = ShopShoppingHome.this;
                    // Code 1 stores the current key as loaded and saves "ifHaveNextPage" as "0" or
                    // "1". When the message lacks that entry, the saved value decides, and
                    // anything but "1" stops paging. Unlike code 4, it also sets the adapter on
                    // the list again.
                    home.settings.putString("tempParams_shop_gouwu", home.paramsKey);
                    if (message.getData().getString("ifHaveNextPage") != null) {
                        if (message.getData().getString("ifHaveNextPage").equals("no")) {
                            ShopShoppingHome.this.settings.putString("ifHaveNextPage", "0");
                            hasNextPage = false;
                        } else {
                            ShopShoppingHome.this.settings.putString("ifHaveNextPage", "1");
                            hasNextPage = true;
                        }
                    } else {
                        String savedNextPage = ShopShoppingHome.this.settings.getString("ifHaveNextPage");
                        if (AppUtils.isNotEmpty(savedNextPage) && savedNextPage.equals("1")) {
                            hasNextPage = true;
                        } else {
                            hasNextPage = false;
                        }
                    }
                    Bundle data = message.getData();
                    topStr = data.getString("topstr");
                    noReviews = data.getString("noreviews");
                    otherPageIndex = data.getInt("otherPageIndex");
                    if (AppUtils.isEmpty(listSid)) {
                        listSid = data.getString("list_sid");
                    }
                    shopList.clear();
                    shopList.addAll(ShopShoppingHome.this.fetchedList);
                    ShopShoppingHome.this.loadingLayout.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed) {
                                return;
                            }
                            listView.setVisibility(View.VISIBLE);
                            if (!hasNextPage) {
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                            }
                            adapter.notifyDataSetChanged();
                            listView.setAdapter(adapter);
                            if (page == 1) {
                                if (firstLoad) {
                                    firstLoad = false;
                                } else {
                                    listView.smoothScrollToPositionFromTop(1, 0, 100);
                                    listView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isDestroyed) {
                                                return;
                                            }
                                            listView.setSelection(1);
                                        }
                                    }, 101L);
                                }
                            }
                            page++;
                            otherPageIndex++;
                        }
                    }, 1L);
                    adjustFooter();
                }
            } else {
                footerProgress.setVisibility(View.GONE);
                footerText.setText(failText);
                adjustFooter();
            }
        }
    }

    /**
     * Fills the ranking for the shop strip from the location request and hands its sids to
     * loadBiguangShops. Errors, timeouts and unknown replies are ignored, leaving the strip as it
     * was.
     */
    public class BiguangCallback implements ResultCallback {
        @Override
        public void handleOkResult(JSONObject object) {
            // Clears the old ranking, reads up to 20 entries of "res" (distance -1 when absent)
            // and joins their sids with commas, such as "11,12,13". The strip loads only when the
            // array was not empty.
            try {
                biguangScoredShops.clear();
                String sids = "";
                JSONArray array = new JSONArray(object.getString("res"));
                int length = array.length();
                for (int index = 0; index < length && index < 20; index++) {
                    ScoredItem item = new ScoredItem();
                    JSONObject shopJson = (JSONObject) array.get(index);
                    item.setSid(shopJson.getString("sid"));
                    if (!shopJson.isNull("distance")) {
                        item.setDistance(shopJson.getInt("distance"));
                    } else {
                        item.setDistance(-1.0F);
                    }
                    if (index == 0) {
                        sids = sids + item.getSid();
                    } else {
                        sids = sids + "," + item.getSid();
                    }
                    biguangScoredShops.add(item);
                }
                if (length != 0) {
                    loadBiguangShops(sids);
                }
            } catch (JSONException e) {}
        }

        @Override
        public void handleErrorStr(String error) {}

        @Override
        public void handleTimeOut() {}

        @Override
        public void handleUnknowResult(String result) {}
    }

    public class ShopListCallback implements ResultCallback {
        @Override
        public void handleErrorStr(String error) {
            // Clears the loading flag before posting code 5, so a new load can start.
            shopListLoader.loading = false;
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", error);
            message.setData(bundle);
            message.what = 5;
            listHandler.sendMessage(message);
        }

        /**
         * After scoredShops is cleared, the reply's topstr is kept when present. The ranking is
         * then built and either paged through showPage or, when empty, replaced by topStr.
         */
        @Override
        public void handleOkResult(JSONObject object) {
            try {
                scoredShops.clear();
                if (!object.isNull("topstr")) {
                    topStr = object.getString("topstr");
                }
                int length;
                if (AppUtils.isNotEmpty(object.getString("res"))) {
                    JSONArray array = new JSONArray(object.getString("res"));
                    length = array.length();
                    // sorted by distance: split into about ten groups and sort each group by score
                    if (orderBy.equals("1") && length > 10) {
                        // The group size is length / 10 rounded up, and the group count follows
                        // from it. For example, 25 entries give size 3 and 9 groups (0-2 through
                        // 21-23, then 24 alone), 100 give 10 groups of 10, and 11 give size 2 and
                        // 6 groups. Each group is sorted with Collections.sort using ScoredItem's
                        // own ordering and then appended, so the order between groups is kept.
                        // Only this branch reads "wilsonscore", treating an empty value as 0.
                        List groups = new ArrayList<>();
                        int groupSize;
                        if (length % 10 == 0) {
                            groupSize = length / 10;
                        } else {
                            groupSize = length / 10 + 1;
                        }
                        int groupCount = length % groupSize == 0 ? length / groupSize : length / groupSize + 1;
                        int groupIndex = 0;
                        while (groupIndex < groupCount) {
                            ArrayList group = new ArrayList<>();
                            int start = groupIndex * groupSize;
                            groupIndex++;
                            int end = groupIndex * groupSize;
                            if (end > length) {
                                end = length;
                            }
                            for (; start < end; start++) {
                                ScoredItem item = new ScoredItem();
                                JSONObject shopJson = (JSONObject) array.get(start);
                                item.setSid(shopJson.getString("sid"));
                                if (!shopJson.isNull("distance")) {
                                    item.setDistance(shopJson.getInt("distance"));
                                } else {
                                    item.setDistance(-1.0F);
                                }
                                if (!shopJson.isNull("wilsonscore")) {
                                    String score = shopJson.getString("wilsonscore");
                                    item.setScore(AppUtils.isEmpty(score) ? 0.0F : Float.parseFloat(score));
                                }
                                group.add(item);
                            }
                            if (AppUtils.hasItems(group)) {
                                groups.add(group);
                            }
                        }
                        if (AppUtils.hasItems(groups)) {
                            int size = groups.size();
                            for (int index = 0; index < size; index++) {
                                List group = (List) groups.get(index);
                                Collections.sort(group);
                                scoredShops.addAll(group);
                            }
                        }
                    } else {
                        // Other sort orders, or 10 entries or fewer, keep the server's order.
                        for (int index = 0; index < length; index++) {
                            ScoredItem item = new ScoredItem();
                            JSONObject shopJson = (JSONObject) array.get(index);
                            item.setSid(shopJson.getString("sid"));
                            if (!shopJson.isNull("distance")) {
                                item.setDistance(shopJson.getInt("distance"));
                            } else {
                                item.setDistance(-1.0F);
                            }
                            scoredShops.add(item);
                        }
                    }
                } else {
                    length = 0;
                }
                // The flag is cleared before the follow-up calls, since loadShopList, reached
                // directly or through showPage, does nothing while it is set.
                shopListLoader.loading = false;
                if (length == 0) {
                    // With an empty ranking and a topStr, sidList takes topStr, topStr is emptied,
                    // usingTopStr is set, and loadShopList runs from page 1. Without a topStr, the
                    // query is stored as loaded, the rows are cleared and paging stops.
                    if (AppUtils.isNotEmpty(topStr)) {
                        page = 1;
                        ShopShoppingHome home = ShopShoppingHome.this;
                        home.sidList = home.topStr;
                        topStr = "";
                        usingTopStr = true;
                        loadShopList();
                    } else {
                        ShopShoppingHome home = ShopShoppingHome.this;
                        home.settings.putString("tempParams_shop_gouwu", home.paramsKey);
                        shopList.clear();
                        ShopShoppingHome.this.fetchedList.clear();
                        shopList.addAll(ShopShoppingHome.this.fetchedList);
                        hasNextPage = false;
                        if (!hasNextPage) {
                            footerProgress.setVisibility(View.GONE);
                            footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                            adjustFooter();
                            if (page == 1) {
                                if (firstLoad) {
                                    firstLoad = false;
                                } else {
                                    listView.smoothScrollToPositionFromTop(1, 0, 100);
                                    listView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isDestroyed) {
                                                return;
                                            }
                                            listView.setSelection(1);
                                        }
                                    }, 101L);
                                }
                            }
                        }
                        ShopShoppingHome.this.loadingLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setAdapter(adapter);
                    }
                } else {
                    // A non-empty ranking restarts paging at 1, and showPage filters it by the
                    // current distance option.
                    page = 1;
                    ShopShoppingHome home = ShopShoppingHome.this;
                    home.showPage(home.nearbyIndex);
                }
            } catch (JSONException e) {
                // A malformed reply becomes code 2 with the raw JSON, which ListHandler shows as
                // failText.
                shopListLoader.loading = false;
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("json", object.toString());
                message.setData(bundle);
                message.what = 2;
                listHandler.sendMessage(message);
            }
        }

        @Override
        public void handleTimeOut() {
            // Timeouts post code 0 and unknown replies code 2; both end with failText in the
            // footer.
            shopListLoader.loading = false;
            listHandler.sendEmptyMessage(0);
        }

        @Override
        public void handleUnknowResult(String result) {
            shopListLoader.loading = false;
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("json", result);
            message.setData(bundle);
            message.what = 2;
            listHandler.sendMessage(message);
        }
    }

    /**
     * Parses a page of full shop rows into fetchedList and posts code 4; fewer than 8 rows mark
     * "ifHaveNextPage" as "no". Every outcome except a destroyed screen clears requesting. Errors
     * and unknown replies post code 5 with their text, and a parse failure posts code 2.
     */
    public class ShopDetailListCallback implements ResultCallback {
        @Override
        public void handleErrorStr(String error) {
            if (isDestroyed) {
                return;
            }
            requesting = false;
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", error);
            message.setData(bundle);
            message.what = 5;
            listHandler.sendMessage(message);
        }

        @Override
        public void handleOkResult(JSONObject object) {
            if (isDestroyed) {
                return;
            }
            try {
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                JSONArray array = new JSONArray(object.getString("res"));
                if (array.length() < 8) {
                    bundle.putString("ifHaveNextPage", "no");
                } else {
                    bundle.putString("ifHaveNextPage", "yes");
                }
                message.setData(bundle);
                String longitude = ShopShoppingHome.this.settings.getString("lastLocationLongitude");
                String latitude = ShopShoppingHome.this.settings.getString("lastLocationLatitude");
                float lng;
                if (AppUtils.isNotEmpty(longitude)) {
                    lng = Float.parseFloat(longitude);
                } else {
                    lng = 0.0F;
                }
                float lat;
                if (AppUtils.isNotEmpty(latitude)) {
                    lat = Float.parseFloat(latitude);
                } else {
                    lat = 0.0F;
                }
                // located is 1 when either stored coordinate is nonzero; only then is a shop's
                // distance computed.
                int located = lng == 0.0F && lat == 0.0F ? 0 : 1;
                for (int index = 0; index < array.length(); index++) {
                    JSONObject shopJson = (JSONObject) array.get(index);
                    MapPoi shop = new MapPoi();
                    // Fields used here: key is the sid, city the thumb path, area the stars, logo
                    // the area id, imageUrl the area name, brief the price, code the catid,
                    // addressLine the category name, rating the reviews and summary the tag.
                    // showBiguangShops and ListScrollCallback read the same getters.
                    shop.setKey(shopJson.getString("sid").trim());
                    shop.setName(shopJson.getString("name").trim());
                    shop.setCity(shopJson.getString("thumb").trim());
                    String stars = shopJson.getString("stars");
                    // Empty, "0.00" and "0" stars all become "0".
                    if (AppUtils.isEmpty(stars) || stars.equals("0.00") || stars.equals("0")) {
                        stars = "0";
                    }
                    shop.setArea(stars);
                    shop.setLogo(shopJson.getString("areaid").trim());
                    shop.setImageUrl(shopJson.getString("areaname"));
                    shop.setScore(0);
                    shop.setBrief(shopJson.getString("price"));
                    String shopCatid = shopJson.getString("catid");
                    shop.setCode(shopCatid);
                    shop.setAddressLine(FilterOptions2.getCategoryName(shopCatid));
                    String reviews = shopJson.getString("reviews");
                    if (AppUtils.isEmpty(reviews)) {
                        reviews = "0";
                    }
                    shop.setRating(reviews);
                    // An "isopen" of "0" stores "nexttime" in shortDesc, and "1" stores "hours" in
                    // unit; the flag itself goes into thumbnail.
                    if (!shopJson.isNull("isopen")) {
                        String isOpen = shopJson.getString("isopen");
                        if (AppUtils.isNotEmpty(isOpen)) {
                            shop.setThumbnail(isOpen);
                            if (isOpen.equals("0")) {
                                shop.setShortDesc(shopJson.getString("nexttime"));
                            } else if (isOpen.equals("1")) {
                                shop.setUnit(shopJson.getString("hours"));
                            }
                        }
                    }
                    shop.setCount(shopJson.getString("youzhi"));
                    shop.setRate(shopJson.getString("newopen"));
                    shop.setSummary(shopJson.getString("tag"));
                    if (located != 0) {
                        String shopLatitude = shopJson.getString("latitude").trim();
                        String shopLongitude = shopJson.getString("longitude").trim();
                        Double shopLat = 0.0;
                        Double shopLng = 0.0;
                        if (AppUtils.isNotEmpty(shopLatitude)) {
                            shopLat = Double.parseDouble(shopLatitude);
                        }
                        if (AppUtils.isNotEmpty(shopLongitude)) {
                            shopLng = Double.parseDouble(shopLongitude);
                        }
                        // A shop with either coordinate 0 or empty gets weight -1, as every shop
                        // does when the user is not located. Otherwise AppUtils.getDistance
                        // between the user and the shop gives the weight.
                        if (shopLat.doubleValue() != 0.0 && shopLng.doubleValue() != 0.0) {
                            shop.setWeight(AppUtils.getDistance(lat, lng, shopLat, shopLng));
                        } else {
                            shop.setWeight(-1.0F);
                        }
                    } else {
                        shop.setWeight(-1.0F);
                    }
                    ShopShoppingHome.this.fetchedList.add(shop);
                }
                message.what = 4;
                listHandler.sendMessage(message);
            } catch (JSONException e) {
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("json", object.toString());
                message.setData(bundle);
                message.what = 2;
                listHandler.sendMessage(message);
            }
            requesting = false;
        }

        @Override
        public void handleTimeOut() {
            if (isDestroyed) {
                return;
            }
            requesting = false;
            listHandler.sendEmptyMessage(0);
        }

        @Override
        public void handleUnknowResult(String result) {
            if (isDestroyed) {
                return;
            }
            requesting = false;
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", result);
            message.setData(bundle);
            message.what = 5;
            listHandler.sendMessage(message);
        }
    }
}

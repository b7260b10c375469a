/*
 * Builds a storefront home screen: a collapsing header holding a banner carousel, five category
 * shortcuts, a hot-search row, a flash-sale block with a live countdown, freight and coupon images
 * and a horizontal strip of activity cards, above four tab pages held in a ViewPager. onCreate
 * loads fonts, preferences, Glide options and the screen size, then initToolbar finds and sizes
 * every view and leaves each data section hidden. parseHomeData takes one JSON string, fills each
 * section in turn and shows the tab row. The isLoadingHomeData flag gates that parse, and
 * pull-to-refresh re-arms it. Two Handlers drive the one-second countdown and the five-second
 * banner auto-scroll, and app-bar offset callbacks fade the title bar and switch refresh on and
 * off.
 */
package com.selmevia.www;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.adapter.SearchViewPagerAdapter;
import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.view.FlowLayoutViewCenter_New;
import com.view.ShangouRefreshHeader;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.image.RoundedCornersTransform;

import app.model.BannerItem;
import app.model.CategoryGroup;
import app.model.CategoryItem;
import app.model.ProductItem;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.PrefsStore;

import app.shop.ShangouHomeList;

import app.config2.FilterOptions2;

import appbar.AppBarOffsetListener;

import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the order button and the search bar registered in initToolbar.
 * The static instance field exposes the live activity between onCreate and onDestroy.
 */
public class ShopShangou extends BaseActivity implements View.OnClickListener {
    public static final String TAB_FOOD = "meishi";
    public static final String TAB_SHOPPING = "gouwu";
    /**
     * Set from the default display in onCreate before initToolbar runs. Every proportional size
     * (banner, flash sale, coupons, banner cards) is derived from it, so they would all be zero if
     * initToolbar ran first.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    public LinearLayout typeLayout;
    public RelativeLayout searchHead;
    public LinearLayout searchBg;
    public LinearLayout headWhite;
    public RelativeLayout rightButton;
    public RelativeLayout headLayout;
    /**
     * Five fixed category slots looked up in initToolbar. bindCategories indexes them 0 to 4 and
     * never checks the length.
     */
    public LinearLayout[] categoryItems;
    public ImageView firstLogo;
    public ImageView secondLogo;
    public ImageView firstIcon = null;
    public TextView firstTitle = null;
    public LinearLayout headTransparent;
    public LinearLayout clearHead;
    public RelativeLayout bannerContainer;
    public ViewPager bannerPager;
    public LinearLayout dotLayout;
    /**
     * Index i of tabLayouts, tabViews and fragmentList always refers to the same tab. initToolbar
     * fills all three with exactly four entries, and parseHomeData and updateTabStyle loop over 0
     * to 3 on that basis.
     */
    public LinearLayout[] tabLayouts;
    public TextView[] tabTitleViews;
    public ViewPager tabPager;
    public List<View> tabViews;
    public SmartRefreshLayout refreshLayout;
    public HorizontalScrollView typeScroll;
    public AppBarLayout appBarLayout;
    public LinearLayout hotSearchLayout;
    public FlowLayoutViewCenter_New hotSearchFlow;
    public LinearLayout miaoshaLayout;
    public LinearLayout yunfeiQuanLayout;
    public LinearLayout quanLayout;
    public HorizontalScrollView productScroll;
    public LinearLayout productListLayout;
    /**
     * One quarter of the flash-sale content width after a 2dp gap. The countdown container and
     * each product card use it, so they line up as equal columns.
     */
    public int miaoshaItemWidth;
    public int miaoshaItemHeight;
    public LinearLayout miaoshaTimeLayout;
    public RelativeLayout miaoshaTimeContainer;
    public LinearLayout miaoshaItemContainer;
    /**
     * Mirrors the ViewPager's selected page. TabPageChangeListener writes it, initToolbar clamps
     * it to a valid index, and the header click handlers compare against it to ignore taps on the
     * tab already showing.
     */
    public int currentTab = 0;
    public String defaultTabId = "0";
    public ImageView yunfeiImage;
    public ImageView quanImage;
    public Typeface regularFont;
    public Typeface mediumFont;
    public PrefsStore prefs;
    /**
     * Cleared on the first onResume. Nothing in this class reads it afterwards.
     */
    public boolean isFirstResume = true;
    public long backgroundTime = 0L;
    public RelativeLayout searchRl;
    /**
     * Gate for parseHomeData, which drops its input unless this is true. onCreate and
     * pull-to-refresh set it, and only a parse that reaches the end clears it, so a payload that
     * throws partway leaves the gate open and a later payload is still accepted.
     */
    public boolean isLoadingHomeData = true;
    /**
     * The same list object is handed to BannerPagerAdapter in onCreate. Clearing or appending here
     * changes the adapter's pages directly, which is why parseHomeData calls notifyDataSetChanged
     * right after clearing it.
     */
    public List<View> viewList = new ArrayList<>();
    /**
     * Indicator dots, one per real banner and only when there are two or more. parseHomeData
     * replaces the list with a new one, and the banner page listener reads its size to map pages
     * to dots.
     */
    public List<View> dotViews = new ArrayList<>();
    /**
     * Parsed banners for the carousel. initBanner may append copies to it, so its size can exceed
     * the number of dots.
     */
    public List<BannerItem> bannerItemList = new ArrayList<>();
    public BannerPagerAdapter adapter;
    /**
     * Created lazily and reused by isPointInView, so each call overwrites the result of the
     * previous one.
     */
    public Rect mRect = null;
    public Toolbar toolbar;
    public CollapsingToolbarLayout collapsingToolbar;
    /**
     * Seconds left on the flash-sale countdown. parseHomeData sets it from the payload and the
     * handler below decrements it once per tick.
     */
    public long countDownSeconds;
    public TextView[] miaoshaTimeViews;
    public ImageView miaoshaBg;

    public boolean destroy = false;
    public String orderUrl = "";
    /**
     * Set while an autoLogin request started by the order button is in flight, so repeated taps
     * are ignored until the callback clears it.
     */
    public boolean isLogin = true;
    public boolean onRequest = false;
    /**
     * Its default string matches TAB_FOOD.
     */
    public String pageType = "meishi";
    public String keyWord = "";
    public String searchUrl = "";
    /**
     * True after onPause. onResume clears it only when hostActivity is null, because it returns
     * early otherwise.
     */
    public boolean isBackgroundStatus = false;
    public ArrayList<CategoryItem> iconNames = new ArrayList<>();
    public List<ShangouHomeList> fragmentList = new ArrayList<>();
    public static ShopShangou instance;
    /**
     * When non-null, onResume skips the status-bar update and onDestroy skips pausing the tab
     * lists.
     */
    public Activity hostActivity;
    public RequestOptions glideOptions;
    public RequestOptions placeholderOptions;
    /**
     * Last absolute app-bar offset the offset listener acted on. It starts at -1, which matches no
     * real offset, so the first callback is never treated as a repeat.
     */
    public int offsetOld = -1;
    /**
     * Nothing in this class assigns it, so it stays false and the third skip clause in the offset
     * listener depends only on the size of the jump.
     */
    public boolean offsetBool = false;
    /**
     * Title-bar opacity from 0 to 1, computed in updateTitleAlpha and passed to TabHostAct both
     * there and on resume.
     */
    public float headAlpha;

    /**
     * Marks that alpha was already reset for the fully expanded position, so repeated zero offsets
     * do not redraw the title bar.
     */
    public boolean isExpanded = false;

    /**
     * Message code for the countdown tick handled by the handler below.
     */
    private static final int GET_TEXT_DATA_SUCCESS = 0;//计时

    /**
     * Height of the banner area, set in initToolbar to 350/375 of the screen width. The offset
     * listener uses it to decide when the header is fully covered.
     */
    public int head_height = 0;

    /**
     * Holds the activity only through a WeakReference and checks it on each message.
     */
    public AutoScrollHandler autoScrollHandler = new AutoScrollHandler(new WeakReference<ShopShangou>(this));
    /**
     * getTabItems reads groups from it by position.
     */
    public ArrayList<CategoryGroup> tabRsList = new ArrayList<>();
    public LinearLayout firstTabLayout;
    public LinearLayout pagerContainer;
    public TextView firstTabTitle;
    public TextView firstTabDesc;
    /**
     * Each tick decrements the countdown, redraws it and posts the next tick one second later, so
     * the chain runs until destroy is set or parseHomeData removes the pending message.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroy) {
                return;
            }
            switch (msg.what) {
                case GET_TEXT_DATA_SUCCESS://计时器
                    // Reaching zero wraps to a full day. For example 1 becomes 0, which is reset
                    // to 86400 and shown as 00:00:00 because updateCountdown drops whole days.
                    countDownSeconds--;
                    if (countDownSeconds <= 0) {
                        countDownSeconds = 24 * 3600;
                    }
                    updateCountdown(miaoshaTimeViews, countDownSeconds);
                    //每一次发送延迟1秒钟的消息
                    handler.sendEmptyMessageDelayed(GET_TEXT_DATA_SUCCESS, 1000);
                    break;
            }
        }
    };

    /**
     * A stored country of "CN" always reports no location, whatever the coordinates. Otherwise it
     * reports a location only when at least one stored coordinate parses to a non-zero value. A
     * non-numeric stored value makes Float.parseFloat throw NumberFormatException, which is not
     * caught here.
     */
    public final boolean checkHasLocation() {
        //判断是否有定位信息
        String country = prefs.get("locationCountry");
        if (country.equals("CN")) return false;

        String longitudeStr = prefs.get("lastLocationLongitude");
        String latitudeStr = prefs.get("lastLocationLatitude");
        float longitude = 0;
        float latitude = 0;
        if (AppUtils.isNotBlank(longitudeStr)) {
            longitude = Float.parseFloat(longitudeStr);
        }
        if (AppUtils.isNotBlank(latitudeStr)) {
            latitude = Float.parseFloat(latitudeStr);
        }

        // Both coordinates exactly zero count as no location, including a blank string for both.
        if (longitude == 0 && latitude == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Needs setContentView and screenWidth to be done first, since it looks up views and derives
     * every size from the width. Within the method, categoryItems must be filled before
     * bindCategories(true), and typeLayout must be set before the first app-bar callback reads it.
     */
    public final void initToolbar() {
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collaps_head);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        headTransparent = (LinearLayout) findViewById(R.id.head_transparent);
        rightButton = (RelativeLayout) headTransparent.findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        searchHead = (RelativeLayout) findViewById(R.id.ll_search_head);
        searchHead.setOnClickListener(this);
        searchBg = findViewById(R.id.ll_search_bg);
        // The search background and white header both start fully transparent. updateTitleAlpha
        // fades them in as the header collapses.
        searchBg.setAlpha(0);
        headWhite = (LinearLayout) findViewById(R.id.head_white);
        headWhite.setVisibility(View.VISIBLE);
        headWhite.setAlpha(0);
        ImageView img_logo = (ImageView) headWhite.findViewById(R.id.img_logo);
        img_logo.setBackgroundResource(R.drawable.shangou_home_logo);
        TextView tv_logo = (TextView) headWhite.findViewById(R.id.tv_logo);
        tv_logo.setTextColor(getResources().getColor(R.color.text_color_black_202005));
        ImageView img_dingdan = (ImageView) headWhite.findViewById(R.id.img_dingdan);
        img_dingdan.setBackgroundResource(R.drawable.shangou_home_dingdan);
        TextView tv_dingdan = (TextView) headWhite.findViewById(R.id.tv_dingdan);
        tv_dingdan.setTextColor(getResources().getColor(R.color.text_color_black_202005));
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        // onOffset drives the title fade and reports full collapse to TabHostAct. onStateChanged
        // toggles pull-to-refresh and the header background.
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {
            @Override
            public void onOffset(AppBarLayout appBarLayout, int offset) {
                int typeLayoutToolbarHeight = (int) typeLayout.getY();//底部定位距离顶部高度
                // The tab row stays INVISIBLE until parseHomeData succeeds, so no scroll work
                // happens before the first successful parse.
                boolean v = (typeLayout.getVisibility() == View.VISIBLE);
                if (v) {
                    // Distance the header must scroll before the banner area is fully covered.
                    // Example: banner 1008 px with the toolbar at y 0 gives 1008.
                    int offsetScrollHeiget = (int) (head_height - toolbar.getY());//吸顶需要滑动的高度

                    int offset2 = Math.abs(offset);

                    // Full collapsible range. TabHostAct is told true only once the offset reaches
                    // it, and false for every smaller offset.
                    int offsetMax = collapsingToolbar.getHeight() - toolbar.getHeight();

                    if (Math.abs(offset) >= offsetMax) {
                        if (TabHostAct.instance != null) {
                            TabHostAct.instance.updateShopTab(true);
                        }
                    } else {
                        if (TabHostAct.instance != null) {
                            TabHostAct.instance.updateShopTab(false);
                        }
                    }

                    //如果滑动同一位置就return
                    if ((offsetOld != 0 && offset2 == offsetOld) ||
                            ((offset2 >= offsetScrollHeiget && offsetOld == offsetScrollHeiget) ||
                                    (offset2 < offsetScrollHeiget && !offsetBool && Math.abs(offset2 - offsetOld) > 5 && offsetOld != 0))) {
                        // Reached when the skip test matches: the offset equals the last one, or
                        // it sits at or past the threshold that was already recorded, or it jumped
                        // more than 5 px while below the threshold. Below the threshold the offset
                        // is still recorded, and a zero offset resets alpha to 0 and marks the
                        // header expanded before returning.
                        if (offset2 < offsetScrollHeiget) {
                            offsetOld = offset2;
                            if (offset == 0) {
                                updateTitleAlpha(offsetScrollHeiget, offset2);
                                isExpanded = true;
                            }
                        }
                        return;
                    } else {
                        // Records the offset so the next callback with the same value takes the
                        // skip path.
                        offsetOld = offset2;
                    }

                    //刷新
                    if (offsetScrollHeiget < 0) offsetScrollHeiget = 100;
                    // The threshold was forced to 100 when negative, which keeps
                    // updateTitleAlpha's divisor positive. Larger offsets are clamped so alpha
                    // never exceeds 1. Example: threshold 1008 with offset 1200 clamps to 1008,
                    // which gives alpha 1.0.
                    if (offset2 > offsetScrollHeiget) {
                        offset2 = offsetScrollHeiget;
                        offsetOld = offset2;
                    }
                    // Alpha goes to 0 only on the first zero offset after a collapse. Any non-zero
                    // offset recomputes alpha and clears the expanded mark.
                    if (offset2 == 0 && !isExpanded) {
                        //展开
                        updateTitleAlpha(offsetScrollHeiget, offset2);
                        isExpanded = true;
                    } else if (offset2 != 0) {
                        //吸顶
                        updateTitleAlpha(offsetScrollHeiget, offset2);
                        isExpanded = false;
                    }
                }
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, CollapseState state) {
                // Pull-to-refresh is enabled only when the header is fully expanded. Collapsed and
                // partly scrolled states disable it.
                if (state == CollapseState.EXPANDED) {
                    refreshLayout.setEnableRefresh(true);

                    setSearchLight(false);
                    headLayout.setBackgroundColor(0x00ffffff);
                } else if (state == CollapseState.COLLAPSED) {
                    //吸顶
                    refreshLayout.setEnableRefresh(false);

                    setSearchLight(true);
                    // The gradient background is used only when collapsed. Expanded and
                    // intermediate states set a fully transparent white.
                    headLayout.setBackgroundResource(R.drawable.shop_shangou_home_bg_gradient);
                } else {
                    refreshLayout.setEnableRefresh(false);

                    setSearchLight(false);
                    headLayout.setBackgroundColor(0x00ffffff);
                }
            }
        });

        // The drag callback lets the AppBarLayout be dragged directly. If the bar has not been
        // laid out yet, installing the callback waits for the first global layout pass.
        if (ViewCompat.isLaidOut(appBarLayout)) {
            setDragCallback5(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return true;
                }
            });
        } else {
            final ViewTreeObserver vto = appBarLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the callback is installed once rather
                    // than on every later layout pass.
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setDragCallback5(new AppBarLayout.Behavior.DragCallback() {
                        @Override
                        public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                            return true;
                        }
                    });
                }
            });
        }

        MakeToolBarColor(false);
        setSearchLight(false);

        typeScroll = (HorizontalScrollView) findViewById(R.id.hs_type);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
        // Only pull-down refresh is used. Loading more is left to the tab lists.
        refreshLayout.setEnableLoadMore(false);
        final ShangouRefreshHeader refreshHeader = new ShangouRefreshHeader(this);
        refreshLayout.setRefreshHeader(refreshHeader);

        // 设置下拉刷新监听器
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                System.out.println("print info refresh.setOnRefreshListener onRefresh");
                // The refresh header is closed at once, so the reload below runs without the
                // refresh indicator.
                refreshLayout.finishRefresh(0);
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                // Re-arms the parse gate so the next home payload is applied again.
                isLoadingHomeData = true;

                reloadFirstTab();
            }
        });

        // The banner container's height is set to 350/375 of the screen width and stored as
        // head_height. Example: 1080 px wide gives 1008 px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (bannerContainer = (RelativeLayout) findViewById(R.id.rl_imgScrollView)).getLayoutParams();
        layoutParams.height = head_height = (int) (screenWidth * 350 / 375.0f);
        bannerContainer.setLayoutParams(layoutParams);
        bannerPager = (ViewPager) findViewById(R.id.imgScrollView);
        bannerPager.setFocusable(false);
        dotLayout = (LinearLayout) findViewById(R.id.ll_dot);

        // The banner and dots stay hidden until parseHomeData finds at least one banner.
        bannerPager.setVisibility(View.GONE);
        dotLayout.setVisibility(View.GONE);

        clearHead = (LinearLayout) findViewById(R.id.ll_clear_head);
        clearHead.setVisibility(View.GONE);
        clearHead.setOnClickListener(this);

        categoryItems = new LinearLayout[5];
        categoryItems[0] = (LinearLayout) findViewById(R.id.item_1);
        categoryItems[1] = (LinearLayout) findViewById(R.id.item_2);
        categoryItems[2] = (LinearLayout) findViewById(R.id.item_3);
        categoryItems[3] = (LinearLayout) findViewById(R.id.item_4);
        categoryItems[4] = (LinearLayout) findViewById(R.id.item_5);
        // Shows the default category names before any data arrives.
        bindCategories(true);
        typeLayout  = findViewById(R.id.ll_type);
        // INVISIBLE rather than GONE keeps the row laid out, so the offset listener and
        // onPageSelected can read a meaningful getY() from it.
        typeLayout.setVisibility(View.INVISIBLE);
        tabLayouts = new LinearLayout[4];
        tabLayouts[0] = typeLayout.findViewById(R.id.ll_type_1);
        tabLayouts[1] = typeLayout.findViewById(R.id.ll_type_2);
        tabLayouts[2] = typeLayout.findViewById(R.id.ll_type_3);
        tabLayouts[3] = typeLayout.findViewById(R.id.ll_type_4);

        tabPager = (ViewPager) findViewById(R.id.viewpager);
        tabPager.setVisibility(View.GONE);
        tabViews = new ArrayList<View>();
        int tabCount = 4;
        // Each list is created with an empty argument. Its root view goes to the pager adapter and
        // the object itself to fragmentList, at the same index.
        for (int i = 0; i < tabCount; i++) {
            ShangouHomeList list = new ShangouHomeList(this, "");
            tabViews.add(list.getRootView());
            this.fragmentList.add(list);
        }
        SearchViewPagerAdapter adapter = new SearchViewPagerAdapter();
        adapter.setViews(tabViews);
        tabPager.setAdapter(adapter);
        // A limit equal to the tab count keeps all four pages attached, so switching tabs does not
        // recreate their views.
        tabPager.setOffscreenPageLimit(tabCount);
        tabPager.setOnPageChangeListener(new TabPageChangeListener());
        // Clamps a stale index so the get below stays in range.
        if (currentTab >= fragmentList.size()) {
            currentTab = 0;
        }
        fragmentList.get(currentTab).loadIfNeeded();
        updateTabStyle(currentTab);

        hotSearchFlow = (FlowLayoutViewCenter_New) findViewById(R.id.fl_hot_search);
        hotSearchFlow.setMaxLine(1);
        hotSearchLayout = (LinearLayout) findViewById(R.id.ll_hot_search);
        hotSearchLayout.setVisibility(View.GONE);
        // Posted so it runs after layout, when toolbar.getHeight() is known. The hot-search row is
        // placed 4dp above the bottom of the toolbar.
        typeLayout.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hotSearchLayout.getLayoutParams();
                int topMargin = (toolbar.getHeight() - DisplayUtils.dpToPx(ShopShangou.this, 4));
                layoutParams.setMargins(0, topMargin, 0, 0);
                hotSearchLayout.setLayoutParams(layoutParams);
            }
        });

        miaoshaLayout = (LinearLayout) findViewById(R.id.ll_miaosha);
        miaoshaLayout.setVisibility(View.GONE);
        miaoshaPanel = (LinearLayout) findViewById(R.id.ll_miaosha_1);
        miaoshaTimeLayout = (LinearLayout) miaoshaPanel.findViewById(R.id.ll_time);
        miaoshaTimeViews = new TextView[3];
        miaoshaTimeViews[0] = miaoshaTimeLayout.findViewById(R.id.tv_time_hour);
        miaoshaTimeViews[1] = miaoshaTimeLayout.findViewById(R.id.tv_time_minute);
        miaoshaTimeViews[2] = miaoshaTimeLayout.findViewById(R.id.tv_time_second);
        miaoshaBg = (ImageView) miaoshaPanel.findViewById(R.id.img_miaosha_bg);
        //设置秒杀数据
        int itemWidth = screenWidth - DisplayUtils.dpToPx(this, 15 * 2);//容器总宽度
        int miaoshaHeight = (int) (itemWidth * 116 / 345.00f);
        miaoshaMargin = (int) (miaoshaHeight * 35 / 116.00f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) miaoshaTimeLayout.getLayoutParams();
        params.setMargins(0, miaoshaMargin, 0, 0);
        View layoutView = miaoshaPanel.findViewById(R.id.rf_root);
        layoutView.getLayoutParams().height = miaoshaHeight;
        int w_space = DisplayUtils.dpToPx(this, 2);
        // Example: (990 − 6) / 4 = 246 px per column. The countdown container takes one column and
        // each product card takes another.
        miaoshaItemWidth = (int) ((itemWidth - w_space) / 4.00f);
        miaoshaItemHeight = miaoshaHeight;
        miaoshaTimeContainer = (RelativeLayout) miaoshaPanel.findViewById(R.id.rl_miaosha_time);
        miaoshaTimeContainer.getLayoutParams().width = miaoshaItemWidth;
        miaoshaItemContainer = (LinearLayout) miaoshaPanel.findViewById(R.id.ll_miaosha_item);
        // Removes whatever the layout file placed here, so only parsed or placeholder cards
        // appear.
        miaoshaItemContainer.removeAllViews();

        yunfeiQuanLayout = (LinearLayout) findViewById(R.id.ll_yunfei_quan);
        yunfeiImage = (ImageView) findViewById(R.id.img_yunfei);
        // The freight image keeps a 42/345 ratio and the coupon row below keeps 75/345. Example:
        // 990 px wide gives 120 px and 215 px.
        int yunfeiHeight = (int) (itemWidth * 42 / 345.00f);
        yunfeiImage.getLayoutParams().height = yunfeiHeight;

        quanLayout = (LinearLayout) findViewById(R.id.ll_quan);
        int quanHeight = (int) ((screenWidth - DisplayUtils.dpToPx(this, 15 * 2)) * 75 / 345.00f);
        quanLayout.getLayoutParams().height = quanHeight;
        quanImage = (ImageView) findViewById(R.id.img_quan_1);
        yunfeiQuanLayout.setVisibility(View.GONE);
        productScroll = (HorizontalScrollView) findViewById(R.id.hs_product);
        productListLayout = (LinearLayout) findViewById(R.id.ll_product_list);
        productScroll.setVisibility(View.GONE);
    }

    /**
     * Resolves a drawable by name in this package. getIdentifier returns 0 when no such resource
     * exists, and the catch also returns 0, so 0 always means not found. parseDiandanConfig relies
     * on that.
     */
    public int getDrawableId(String name) {
        try {
            Context ctx = getBaseContext();
            int resId = getResources().getIdentifier(name, "drawable", ctx.getPackageName());
            return resId;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the items of the group at the given position. An empty or too-short tabRsList, or a
     * negative index (whose ArrayList.get throws and is caught), yields a new empty list instead
     * of null.
     */
    public ArrayList<ProductItem> getTabItems(int index) {
        ArrayList<ProductItem> result = new ArrayList<ProductItem>();
        try {
            if (AppUtils.isListNotEmpty(tabRsList)) {
                if (index < tabRsList.size()) {
                    result = tabRsList.get(index).getItems();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unregisters from the application's activity list before finishing, then plays the exit
     * animation that mirrors the entrance animation from onCreate.
     */
    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(ShopShangou.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Message-driven banner auto-scroll. MSG_AUTO_SCROLL advances one page and reposts itself
     * every 5 seconds. MSG_PAUSE_SCROLL cancels the pending advance. MSG_USER_SCROLL records the
     * selected page and when it happened. Messages that arrive after the activity is collected are
     * ignored.
     */
    public class AutoScrollHandler extends Handler {
        public static final int MSG_AUTO_SCROLL = 1;
        public static final int MSG_PAUSE_SCROLL = 2;
        public static final int MSG_RESUME_SCROLL = 3;
        public static final int MSG_USER_SCROLL = 4;

        public static final long AUTO_SCROLL_DELAY = 5000L;

        public WeakReference<ShopShangou> activityRef;
        /**
         * Kept in step with the pager through MSG_USER_SCROLL, so an auto advance continues from
         * the page the user left it on.
         */
        public int currentPosition = 0;
        public ViewPager viewPager;
        public long lastUserScrollTime = 0L;

        public AutoScrollHandler(WeakReference<ShopShangou> activityRef) {
            this.activityRef = activityRef;
        }

        /**
         * Clears the position and every pending message. onDestroy calls it so no tick fires
         * against a finished screen.
         */
        public void reset() {
            this.currentPosition = 0;
            lastUserScrollTime = 0;
            removeMessages(MSG_AUTO_SCROLL);
            removeMessages(MSG_PAUSE_SCROLL);
            removeMessages(MSG_RESUME_SCROLL);
            removeMessages(MSG_USER_SCROLL);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShopShangou activity = activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                case MSG_RESUME_SCROLL:
                    if (hasMessages(MSG_AUTO_SCROLL)) {
                        removeMessages(MSG_AUTO_SCROLL);
                    }

                    // Any queued advance is dropped first, so the restart delay is always a full 5
                    // seconds.
                    sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY);
                    break;

                case MSG_PAUSE_SCROLL:
                    if (hasMessages(MSG_AUTO_SCROLL)) removeMessages(MSG_AUTO_SCROLL);
                    break;

                case MSG_AUTO_SCROLL:
                    long currentTime = System.currentTimeMillis();
                    // Advances only if no page change was recorded in the last 5 seconds, and the
                    // tick is reposted either way. Example: a page change at t=10s and a tick at
                    // t=12s skips, and the next tick at t=17s advances.
                    if (currentTime - lastUserScrollTime >= AUTO_SCROLL_DELAY) {
                        currentPosition++;
                        if (viewPager != null) {
                            viewPager.setCurrentItem(currentPosition);
                        }
                    }
                    // The pager's IDLE callback also posts MSG_AUTO_SCROLL. Removing queued copies
                    // before reposting keeps a single tick chain.
                    if (hasMessages(MSG_AUTO_SCROLL)) {
                        removeMessages(MSG_AUTO_SCROLL);
                    }
                    // Ensures next auto-scroll happens after 5s
                    sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY);
                    break;
                case MSG_USER_SCROLL:
                    currentPosition = msg.arg1;
                    lastUserScrollTime = System.currentTimeMillis();
                    break;
            }
        }

        public void setViewPager(ViewPager viewPager) {
            this.viewPager = viewPager;
        }
    }

    /**
     * Loops the banners without end. With two or more views it reports Integer.MAX_VALUE pages and
     * maps each position back onto the view list by remainder.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        public ArrayList<View> views;

        public BannerPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // With zero or one view the count is the real size, so a single banner does not
            // scroll.
            if (views.size() <= 1) {
                return views.size();
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Example: position 3001 with 4 views maps to view 1. The negative check keeps the
            // index in range if a negative position is ever passed.
            int imgPos = position % views.size();
            if (imgPos < 0) {
                imgPos += views.size();
            }
            View view = views.get(imgPos);
            // The same View objects serve many positions, and addView throws if a view already has
            // a parent, so the view is detached from any previous container first.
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

    }

    /**
     * With true, the five slots get built-in default titles and their click listeners are removed.
     * With false, slots are filled from iconNames only when it holds at least five entries.
     * Entries past the fifth are ignored, and with fewer than five the slots keep what they showed
     * before.
     */
    public final void bindCategories(boolean isXToClassify) {
        if (isXToClassify) {
            String[] nameArray = new String[]{"美食自提", "百货零售", "美妆丽人", "生鲜配送", "奶茶甜品"};
            for (int j = 0; j < 5; j++) {
                LinearLayout item = categoryItems[j];
                TextView tvTitle = (TextView) item.findViewById(R.id.tv_title);
                tvTitle.setText(nameArray[j]);
                ImageView imgIcon =(ImageView) item.findViewById(R.id.img_icon);
                Glide.with(ShopShangou.this).load("").into(imgIcon);
                item.setOnClickListener(null);
            }
        } else {
            boolean isShow = AppUtils.isListNotEmpty(iconNames);
            if (isShow && iconNames.size() >= 5) {
                for (int i = 0; i < 5; i++) {
                    CategoryItem categoryItem2 = iconNames.get(i);
                    LinearLayout item = categoryItems[i];
                    TextView tvTitle = (TextView) item.findViewById(R.id.tv_title);
                    tvTitle.setText(categoryItem2.getTitle());
                    ImageView imgIcon =(ImageView) item.findViewById(R.id.img_icon);
                    String imgIconUrl = categoryItem2.getImg();
                    if (AppUtils.isNotBlank(imgIconUrl)) {
                        Glide.with(ShopShangou.this).load(imgIconUrl).into(imgIcon);
                    }
                    final String url2 = categoryItem2.getUrl();
                    final String title2 = categoryItem2.getTitle();
                    // A listener is attached only for a non-blank URL. Otherwise the slot keeps
                    // whatever listener it already had.
                    if (AppUtils.isNotBlank(url2)) {

                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPage(title2, url2);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Root of the flash-sale block. initToolbar finds the countdown row, background image and
     * product container inside it.
     */
    public LinearLayout miaoshaPanel;

    /**
     * Top margin of the countdown row, 35/116 of the flash-sale height.
     */
    public int miaoshaMargin = 0;

    /**
     * Restyles all four tab headers. The selected one gets an orange title in the medium font and
     * a white description on a yellow background, and the rest get grey text with no background.
     * An index outside 0 to 3 leaves every header unselected.
     */
    public final void updateTabStyle(int selectedIndex) {
        for (int i = 0; i < 4; i++) {
            LinearLayout root = tabLayouts[i];
            TextView tvTitle = (TextView) root.findViewById(R.id.tv_title);
            TextView tvDesc = (TextView) root.findViewById(R.id.tv_desc);
            if (i == selectedIndex) {
                tvTitle.setTextColor(0xfffd8023);
                tvTitle.setTypeface(mediumFont);
                tvDesc.setTextColor(0xffffffff);
                tvDesc.setBackgroundResource(R.drawable.bg_btn_yellow_9);
            } else {
                tvTitle.setTextColor(0xff333333);
                tvTitle.setTypeface(regularFont);
                tvDesc.setTextColor(0xff8c8c8c);
                tvDesc.setBackgroundResource(0);
            }
        }
    }

    /**
     * Runs for both swipes and header taps, because taps go through tabPager.setCurrentItem.
     */
    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            currentTab = position;
            updateTabStyle(currentTab);
            // The newly selected list loads on first selection. reloadFirstTab and parseHomeData
            // clear its loaded flag to force a reload here.
            fragmentList.get(position).loadIfNeeded();

            // Target offset so the tab row sits just under the toolbar: the row's y position plus
            // tabScrollY minus the toolbar height.
            int scrollY = (int) typeLayout.getY() + tabScrollY - toolbar.getHeight();
            scrollTabToPosition(scrollY, false);

            ShangouHomeList shangouHomeList = fragmentList.get(currentTab);
            shangouHomeList.scrollToTopIfNeeded();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public void onRefreshDone(boolean success, String message) {
    }

    /**
     * Fills every section from one home JSON object, in order: banners, hot search, category
     * icons, flash sale, freight and coupon images, activity cards, then tab headers. Only the
     * last step clears the gate, so an exception in any section skips the remaining sections and
     * leaves the gate open for another attempt.
     */
    public void parseHomeData(String json) {
        if (!isLoadingHomeData) {
            return;
        }
        try {
            if (AppUtils.isBlank(json)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(json);

            //滚动轮播
            //清空
            viewList.clear();
            // The banner state is emptied and the adapter notified before parsing, so a payload
            // without banners leaves no stale pages.
            dotViews = new ArrayList<>();
            bannerItemList.clear();
            dotLayout.removeAllViews();
            adapter.notifyDataSetChanged();
            // optJSONArray returns null when bannerAds is a non-empty value that is not an array,
            // and the null check below then skips it.
            if (AppUtils.isNotBlank(jsonObject.optString("bannerAds"))) {
                JSONArray jsonArray2 = jsonObject.optJSONArray("bannerAds");
                if (jsonArray2 != null && jsonArray2.length() > 0) {
                    int size = jsonArray2.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject item = jsonArray2.getJSONObject(i);
                        String pic = AppUtils.identity(this, item.optString("pic"));
                        String url1 = item.optString("url1");
                        String url2 = item.optString("url2");
                        String url3 = item.optString("url3");
                        String url4 = item.optString("url4");
                        BannerItem bannerItem = new BannerItem();
                        bannerItem.setPic(pic);
                        bannerItem.setUrl1(url1);
                        bannerItem.setUrl2(url2);
                        bannerItem.setUrl3(url3);
                        bannerItem.setUrl4(url4);
                        bannerItemList.add(bannerItem);
                    }
                }
            }
            // Shows the carousel only when at least one banner parsed. initBanner builds the pages
            // and dots.
            if (AppUtils.isListEmpty(bannerItemList)) {
                bannerPager.setVisibility(View.GONE);
                dotLayout.setVisibility(View.GONE);
            } else {
                bannerPager.setVisibility(View.VISIBLE);
                dotLayout.setVisibility(View.VISIBLE);
                //滚动轮播
                initBanner();
            }

            // A missing or empty hot_search array hides the row. Otherwise the row is rebuilt from
            // scratch with one tag per entry.
            JSONArray hotSearchItems = jsonObject.optJSONArray("hot_search");
            if (hotSearchItems != null && hotSearchItems.length() > 0) {
                hotSearchLayout.setVisibility(View.VISIBLE);
                hotSearchFlow.removeAllViews();
                for (int i = 0; i < hotSearchItems.length(); i++) {
                    JSONObject item = hotSearchItems.getJSONObject(i);
                    String title = item.optString("title");
                    final String url = item.optString("url");
                    View view = View.inflate(this, R.layout.shop_shangou_hot_search_item, null);
                    TextView textView = (TextView) view.findViewById(R.id.tv_title);
                    textView.setText(title);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtils.isNotBlank(url)) {
                                String url2 = "";
                                String title = "";
                                String link = url;
                                // A URL containing "|" is split so that the part before it goes as
                                // the target, the part after it as the title, and the link is
                                // cleared. Example: "page|Sale" gives openAd(ctx, "page", "Sale",
                                // ""). Without a bar the call is openAd(ctx, "", "", url).
                                int index = url.indexOf("|");
                                if (index != -1) {
                                    String[] urlSplit = url.split("\\|", -1);
                                    url2 = urlSplit[0];
                                    title = urlSplit[1];
                                    link = "";
                                }
                                AppUtils.openAd(ShopShangou.this, url2, title, link);
                            }
                        }
                    });
                    hotSearchFlow.addView(view);
                }
            } else {
                hotSearchLayout.setVisibility(View.GONE);
            }

            // Despite the name, flashordericon feeds the five category shortcuts. A blank key
            // restores the default names, while a present key always takes the false path of
            // bindCategories, which changes nothing if fewer than five icons arrived.
            String flashIcon = jsonObject.optString("flashordericon");
            iconNames.clear();//清空
            if (AppUtils.isNotBlank(flashIcon)) {
                JSONArray miaoshaItems = jsonObject.optJSONArray("flashordericon");
                if (miaoshaItems != null && miaoshaItems.length() > 0) {
                    iconNames = new ArrayList<>();
                    for (int i = 0; i < miaoshaItems.length(); i++) {
                        JSONObject item = miaoshaItems.getJSONObject(i);
                        // getString throws JSONException when img, title or url is missing, which
                        // ends the whole parse at this point.
                        String img = AppUtils.identity(this, item.getString("img"));
                        String title = item.getString("title");
                        String url = item.getString("url");
                        CategoryItem categoryItem = new CategoryItem();
                        categoryItem.setTitle(title);
                        categoryItem.setImg(img);
                        categoryItem.setUrl(url);
                        iconNames.add(categoryItem);
                    }
                }

                bindCategories(false);
            } else {
                bindCategories(true);
            }

            // Any running countdown chain is stopped before a new one may start, so exactly one
            // tick is ever pending.
            handler.removeMessages(GET_TEXT_DATA_SUCCESS);
            String miaoshaStr = jsonObject.optString("miaosha");
            if (AppUtils.isNotBlank(miaoshaStr)) {
                JSONObject miaoshaObj = jsonObject.optJSONObject("miaosha");
                if (miaoshaObj != null) {
                    miaoshaLayout.setVisibility(View.VISIBLE);
                    String img1 = miaoshaObj.optString("img1");
                    String img2 = miaoshaObj.optString("img2");
                    // stime is read in seconds and drawn at once, and the first tick follows one
                    // second later.
                    countDownSeconds = miaoshaObj.optLong("stime");
                    updateCountdown(miaoshaTimeViews, countDownSeconds);
                    handler.sendEmptyMessageDelayed(GET_TEXT_DATA_SUCCESS, 1000);
                    Glide.with(ShopShangou.this).load(img1).apply(glideOptions).into(miaoshaBg);
                    miaoshaItemContainer.removeAllViews();
                    JSONArray miaoshaItems = miaoshaObj.optJSONArray("productList");
                    if (miaoshaItems != null && miaoshaItems.length() > 0) {
                        for (int j = 0; j < miaoshaItems.length(); j++) {
                            JSONObject miaoshaItem = miaoshaItems.getJSONObject(j);
                            View itemView = View.inflate(this, R.layout.shop_shangou_miaosha_product_item, null);
                            // Card sizes follow the placeholder layout. Example with a 246 px
                            // column at density 3: image 246 − 60 = 186, price band 186·20/65 =
                            // 57, content 186 + 28.5 = 214.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(miaoshaItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                            itemView.setLayoutParams(layoutParams);
                            int imgHeight = miaoshaItemWidth - DisplayUtils.dpToPx(this, 10 * 2);
                            int mPrice = (int) (imgHeight * 20 / 65.00f);
                            View rl_content = itemView.findViewById(R.id.rl_content);
                            rl_content.getLayoutParams().height = (int) (imgHeight + (float) mPrice / 2.00f);
                            View rf_img = itemView.findViewById(R.id.rf_img);
                            rf_img.getLayoutParams().height = imgHeight;
                            View rl_price = itemView.findViewById(R.id.rl_price);
                            rl_price.getLayoutParams().height = mPrice;
                            String img3 = miaoshaItem.optString("img");
                            ImageView img = (ImageView) itemView.findViewById(R.id.img);
                            Glide.with(ShopShangou.this).load(img3).apply(glideOptions).into(img);

                            ImageView img_bg = (ImageView) itemView.findViewById(R.id.img_bg);
                            // The same img2 background is drawn behind every product card.
                            Glide.with(ShopShangou.this).load(img2).apply(glideOptions).into(img_bg);

                            String price = miaoshaItem.optString("price");
                            ((TextView) itemView.findViewById(R.id.tv_price)).setText(price);
                            String original_price = miaoshaItem.optString("original_price");
                            TextView priceOriginTxt = (TextView) itemView.findViewById(R.id.tv_price_origin);
                            // A blank original price is made INVISIBLE rather than GONE, so every
                            // card keeps the same height. Otherwise the price is shown struck
                            // through.
                            if (AppUtils.isBlank(original_price)) {
                                priceOriginTxt.setVisibility(View.INVISIBLE);
                            } else {
                                priceOriginTxt.setText(original_price);
                                priceOriginTxt.setVisibility(View.VISIBLE);
                                priceOriginTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            final String pageUrl = miaoshaItem.optString("url");
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtils.isNotBlank(pageUrl)) {
                                        startActivity(new Intent(ShopShangou.this, ZhuantiAct.class).putExtra("url", pageUrl));
                                    }
                                }
                            });
                            miaoshaItemContainer.addView(itemView);
                            // A 1dp divider follows every card except the one at index 2, matching
                            // the three-card placeholder layout.
                            if (j != 2) {
                                TextView divider = new TextView(this);
                                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(this, 1), LinearLayout.LayoutParams.MATCH_PARENT);
                                divider.setLayoutParams(dividerParams);
                                divider.setBackgroundColor(0xfff2f2f2);
                                miaoshaItemContainer.addView(divider);
                            }
                        }

                    }
                } else {
                    miaoshaLayout.setVisibility(View.GONE);
                }
            } else {
                miaoshaLayout.setVisibility(View.GONE);
            }

            // A blank mianfeiBanner hides the freight image, and the visibility check further down
            // depends on that result.
            String yunfeiImg = jsonObject.optString("mianfeiBanner");
            if (AppUtils.isBlank(yunfeiImg)) {
                yunfeiImage.setVisibility(View.GONE);
            } else {
                yunfeiImage.setVisibility(View.VISIBLE);
                Glide.with(this).load(yunfeiImg).apply(placeholderOptions).into(yunfeiImage);
            }

            // The coupon row is shown when the object exists, then hidden again if its image is
            // blank. The click listener is attached in both cases and uses the same bar-split rule
            // as the hot-search tags.
            JSONObject quanObj = jsonObject.optJSONObject("youhuiArrNew");
            if (quanObj != null) {
                quanLayout.setVisibility(View.VISIBLE);
                String quanImg = quanObj.optString("img");
                final String quanImgUrl = quanObj.optString("url");
                if (AppUtils.isBlank(quanImg)) {
                    quanLayout.setVisibility(View.GONE);
                } else {
                    Glide.with(this).load(quanImg).apply(glideOptions).into(quanImage);
                }
                quanImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isNotBlank(quanImgUrl)) {
                            String url = "";
                            String title = "";
                            String link = quanImgUrl;
                            int index = quanImgUrl.indexOf("|");
                            if (index != -1) {
                                String[] urlSplit = quanImgUrl.split("\\|", -1);
                                url = urlSplit[0];
                                title = urlSplit[1];
                                link = "";
                            }
                            AppUtils.openAd(ShopShangou.this, url, title, link);
                        }
                    }
                });
            } else {
                quanLayout.setVisibility(View.GONE);
            }
            // The shared wrapper is hidden only when neither the freight image nor the coupon row
            // ended up visible.
            if (yunfeiImage.getVisibility() != View.VISIBLE &&
                    quanLayout.getVisibility() != View.VISIBLE) {
                yunfeiQuanLayout.setVisibility(View.GONE);
            } else {
                yunfeiQuanLayout.setVisibility(View.VISIBLE);
            }

            // Each actArr entry becomes one card with a background and up to two products. A 5dp
            // spacer follows each card and a 15dp spacer follows the last, which leaves end
            // padding in the scroll strip.
            JSONArray actItems = jsonObject.optJSONArray("actArr");
            if (actItems != null && actItems.length() > 0) {
                productListLayout.removeAllViews();
                productScroll.setVisibility(View.VISIBLE);
                for (int k = 0; k < actItems.length(); k++) {
                    JSONObject actJson = actItems.getJSONObject(k);
                    final String bgimg = actJson.optString("bgimg");
                    final String actUrl = actJson.optString("url");
                    View llRoot = View.inflate(this, R.layout.shop_shangou_home_product_item_new, null);
                    ImageView imgBg = (ImageView) llRoot.findViewById(R.id.img_bg);
                    Glide.with(ShopShangou.this).load(bgimg).into(imgBg);
                    LinearLayout item1 = (LinearLayout) llRoot.findViewById(R.id.ll_item_1);
                    item1.setVisibility(View.INVISIBLE);
                    LinearLayout item2 = (LinearLayout) llRoot.findViewById(R.id.ll_item_2);
                    item2.setVisibility(View.INVISIBLE);
                    LinearLayout[] itemViews = new LinearLayout[]{item1, item2};
                    JSONArray productArray = actJson.optJSONArray("productList");
                    if (productArray != null && productArray.length() > 0) {
                        for (int i2 = 0; i2 < productArray.length(); i2++) {
                            // Products beyond the second are ignored, because the card has only
                            // two slots.
                            if (i2 >= 2) break;
                            JSONObject productJson = productArray.getJSONObject(i2);
                            String img2 = productJson.optString("img");
                            // price2 holds original_price and goes to the struck-through view,
                            // while marketPrice2 holds price and goes to the main price view.
                            String price2 = productJson.optString("original_price");
                            String marketPrice2 = productJson.optString("price");
                            final String url2 = productJson.optString("url");
                            LinearLayout item = itemViews[i2];
                            item.setVisibility(View.VISIBLE);
                            ImageView imgLogo = (ImageView) item.findViewById(R.id.img_logo);
                            Glide.with(ShopShangou.this).load(img2).apply(glideOptions).into(imgLogo);
                            ((TextView) item.findViewById(R.id.tv_price)).setText(marketPrice2);
                            TextView priceOriginTxt = (TextView) item.findViewById(R.id.tv_price_origin);
                            if (AppUtils.isNotBlank(price2)) {
                                priceOriginTxt.setVisibility(View.VISIBLE);
                                priceOriginTxt.setText(price2);
                                priceOriginTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                priceOriginTxt.setVisibility(View.GONE);
                            }
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtils.isNotBlank(url2)) {
                                        startActivity(new Intent(ShopShangou.this, ZhuantiAct.class).putExtra("url", url2));
                                    }
                                }
                            });
                        }
                    }
                    // A tap on the card outside the product slots uses the card's own URL with the
                    // bar-split rule.
                    llRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtils.isNotBlank(actUrl)) {
                                String url = "";
                                String title = "";
                                String link = actUrl;
                                int index = actUrl.indexOf("|");
                                if (index != -1) {
                                    String[] urlSplit = actUrl.split("\\|", -1);
                                    url = urlSplit[0];
                                    title = urlSplit[1];
                                    link = "";
                                }
                                AppUtils.openAd(ShopShangou.this, url, title, link);
                            }
                        }
                    });
                    productListLayout.addView(llRoot);
                    TextView textView = new TextView(this);
                    if (k != actItems.length() - 1) {
                        textView.setWidth(DisplayUtils.dpToPx(this, 5));
                    } else {
                        textView.setWidth(DisplayUtils.dpToPx(this, 15));
                    }
                    productListLayout.addView(textView);
                }
            } else {
                productScroll.setVisibility(View.GONE);
            }
            // This local categoryItems is the tabRs array and hides the field of the same name.
            // Headers beyond the number of entries are made INVISIBLE, so the row keeps four equal
            // slots.
            JSONArray categoryItems = jsonObject.optJSONArray("tabRs");
            int count2 = categoryItems != null ? categoryItems.length() : 0;
            for (int i=0; i< 4; i++) {
                LinearLayout layoutItem = tabLayouts[i];
                if (i < count2) {
                    JSONObject jsonObject2 = categoryItems.getJSONObject(i);
                    String tabType=jsonObject2.optString("tabtype");
                    ShangouHomeList shangouHomeList = fragmentList.get(i);
                    shangouHomeList.setTabType(tabType);
                    if (tabType.equals("2")) {
                        shangouHomeList.setExcludeIds("");
                    } else if (tabType.equals("3")) {
                        shangouHomeList.setExcludeIds("");
                    } else {
                        shangouHomeList.setExcludeIds("");
                    }
                    // Tabs 1 to 3 are marked unloaded so they fetch again on their next selection.
                    // Tab 0 is left alone, and reloadFirstTab resets it on refresh.
                    if (i != 0) {
                        shangouHomeList.loaded = false;
                    }
                    String title = jsonObject2.optString("tab_name");
                    String tabNotice = jsonObject2.optString("tab_notice");
                    layoutItem.setVisibility(View.VISIBLE);
                    TextView tvTitle = (TextView) layoutItem.findViewById(R.id.tv_title);
                    TextView desc = (TextView) layoutItem.findViewById(R.id.tv_desc);
                    tvTitle.setText(title);
                    desc.setText(tabNotice);
                    final int currentIndex = i;
                    // A header tap switches pages without animation and does nothing when its tab
                    // is already selected.
                    layoutItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (currentIndex != currentTab) {
                                tabPager.setCurrentItem(currentIndex, false);
                            }
                        }
                    });
                } else {
                    layoutItem.setVisibility(View.INVISIBLE);
                }
            }

            // tabScrollY is reset, then the tab row and pager become visible, which also enables
            // the offset listener's work.
            tabScrollY = 0;//重置滑动状态
            typeLayout.setVisibility(View.VISIBLE);

            tabPager.setVisibility(View.VISIBLE);
            isLoadingHomeData = false;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
    /**
     * Fills the container with three empty flash-sale cards sized exactly like parsed ones, with
     * dividers between them, and makes it visible.
     */
    public final void fillMiaoshaPlaceholders(LinearLayout container) {
        container.removeAllViews();
        for (int index = 0; index < 3; index++) {
            View itemView = View.inflate(this, R.layout.shop_shangou_miaosha_product_item, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(miaoshaItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            itemView.setLayoutParams(layoutParams);
            int imageHeight = miaoshaItemWidth - DisplayUtils.dpToPx(this, 10 * 2);
            int priceHeight = (int) (imageHeight * 20 / 65.00f);
            View content = itemView.findViewById(R.id.rl_content);
            content.getLayoutParams().height = (int) (imageHeight + (float) priceHeight / 2.00f);
            View imageLayout = itemView.findViewById(R.id.rf_img);
            imageLayout.getLayoutParams().height = imageHeight;
            View priceLayout = itemView.findViewById(R.id.rl_price);
            priceLayout.getLayoutParams().height = priceHeight;
            container.addView(itemView);
            if (index != 2) {
                TextView divider = new TextView(this);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(this, 1), LinearLayout.LayoutParams.MATCH_PARENT);
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(0xfff2f2f2);
                container.addView(divider);
            }
        }
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the activity strip with four blank cards and the same 5dp and 15dp spacers that
     * parseHomeData uses, and makes the strip visible.
     */
    public final void fillProductPlaceholders() {
        productListLayout.removeAllViews();
        productScroll.setVisibility(View.VISIBLE);
        for (int index = 0; index < 4; index++) {
            View itemView = View.inflate(this, R.layout.shop_shangou_home_product_item_new, null);
            productListLayout.addView(itemView);
            TextView spacer = new TextView(this);
            if (index != 3) {
                spacer.setWidth(DisplayUtils.dpToPx(this, 5));
            } else {
                spacer.setWidth(DisplayUtils.dpToPx(this, 15));
            }
            productListLayout.addView(spacer);
        }
    }

    /**
     * 初始化轮播
     */
    public final void initBanner() {
        // Dots are made only when there are two or more banners, each 6dp square with 2.5dp side
        // margins, rounded to pixels. Example at density 3: 18.5 becomes 18 px for size and 8 px
        // for each margin.
        int bannerSize = bannerItemList.size();
        if (bannerSize > 1) {
            for (int i = 0; i < bannerSize; i++) {
                ImageView dot = new ImageView(this);
                float f = getResources().getDisplayMetrics().density;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ((f * 6) + 0.5f), (int) ((f * 6) + 0.5f));
                params.setMargins((int) (f * 2.5D + 0.5D), 0, (int) (f * 2.5D + 0.5D), 0);
                dot.setLayoutParams(params);
                dot.setBackgroundResource(R.drawable.bg_home_point_selected_no);
                dotLayout.addView(dot);
                dotViews.add(dot);
            }
        }

        // With exactly two banners, copies of both are appended, giving four pages but still two
        // dots. With only two Views, the pages on both sides of the current one would map to the
        // same View, which the adapter can attach to only one place.
        if (dotViews.size() == 2) {
            BannerItem item = bannerItemList.get(0);
            BannerItem bannerItem = new BannerItem();
            bannerItem.setPic(item.getPic());
            bannerItem.setUrl1(item.getUrl1());
            bannerItem.setUrl2(item.getUrl2());
            bannerItem.setUrl3(item.getUrl3());
            bannerItem.setUrl4(item.getUrl4());
            bannerItemList.add(bannerItem);
            BannerItem item2 = bannerItemList.get(1);
            BannerItem bannerItem2 = new BannerItem();
            bannerItem2.setPic(item2.getPic());
            bannerItem2.setUrl1(item2.getUrl1());
            bannerItem2.setUrl2(item2.getUrl2());
            bannerItem2.setUrl3(item2.getUrl3());
            bannerItem2.setUrl4(item2.getUrl4());
            bannerItemList.add(bannerItem2);
        }

        if (bannerItemList.size() > 0) {
            int bannerSize2 = bannerItemList.size();
            // Each small tile is one third of the screen width, at a 165/125 height ratio.
            // Example: 1080 px gives 360 px wide and 475 px tall.
            int rootWidth =  (int) (screenWidth / 3.00f);
            int itemHeight2 = (int) (rootWidth * 165 / 125.00f);
            for (int i = 0; i < bannerSize2; i++) {
                View itemView = View.inflate(this, R.layout.shangou_home_head_product_item, null);
                BannerItem item = bannerItemList.get(i);
                String image = item.getPic();
                final String url1 = item.getUrl1();
                String url2 = item.getUrl2();
                String url3 = item.getUrl3();
                String url4 = item.getUrl4();
                ImageView bgImage = (ImageView) itemView.findViewById(R.id.img_bg);
                if (AppUtils.isNotBlank(image)) {
                    Glide.with(ShopShangou.this).load(image).into(bgImage);
                }
                LinearLayout productContainer = itemView.findViewById(R.id.ll_product);
                productContainer.removeAllViews();
                // url2, url3 and url4 belong to the three small tiles in order. url1 belongs to
                // the card as a whole.
                final String[] itemUrls = new String[]{url2, url3, url4};
                for (int j = 0; j < 3; j++) {
                    View itemView2 = View.inflate(this, R.layout.shangou_home_head_product_item_small_white, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    itemView2.setLayoutParams(layoutParams);
                    LinearLayout llRoot = (LinearLayout) itemView2.findViewById(R.id.ll_root);
                    llRoot.getLayoutParams().height = itemHeight2;
                    final int index = j;
                    llRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String itemUrl = itemUrls[index];
                            if (AppUtils.isNotBlank(itemUrl)) {
                                String url3 = "";
                                String title = "";
                                int index3 = itemUrl.indexOf("|");
                                if (index3 != -1) {
                                    String[] urlSplit = itemUrl.split("\\|", -1);
                                    url3 = urlSplit[0];
                                    title = urlSplit[1];
                                    itemUrl = "";
                                }
                                AppUtils.openAd(ShopShangou.this, url3, title, itemUrl);
                            }
                        }
                    });
                    productContainer.addView(itemView2);
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isNotBlank(url1)) {
                            String url3 = "";
                            String title = "";
                            String link = url1;
                            int index3 = url1.indexOf("|");
                            if (index3 != -1) {
                                String[] urlSplit = url1.split("\\|", -1);
                                url3 = urlSplit[0];
                                title = urlSplit[1];
                                link = "";
                            }
                            AppUtils.openAd(ShopShangou.this, url3, title, link);
                        }
                    }
                });
                viewList.add(itemView);
            }
            bannerPager.setVisibility(View.VISIBLE);
            dotLayout.setVisibility(View.VISIBLE);
            // The adapter is set only after viewList holds every page, so the pager's first layout
            // already sees the full count.
            bannerPager.setAdapter(adapter);
            bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {
                    // Every page selection, including the auto-scroll's own advances, is reported
                    // as a user scroll, which restarts the 5-second idle window.
                    autoScrollHandler.sendMessage(Message.obtain(autoScrollHandler, AutoScrollHandler.MSG_USER_SCROLL, position, 0));
                    // Maps the pager position onto a dot. Example: 3 dots and position 3001 select
                    // dot 1.
                    int item_num = position % dotViews.size();
                    if (dotViews.size() == 2) {
                        if (item_num == 0 || 2 == item_num) {
                            dotViews.get(0).setBackgroundResource(R.drawable.bg_home_point_selected);
                            dotViews.get(1).setBackgroundResource(R.drawable.bg_home_point_selected_no);
                        } else {
                            dotViews.get(1).setBackgroundResource(R.drawable.bg_home_point_selected);
                            dotViews.get(0).setBackgroundResource(R.drawable.bg_home_point_selected_no);
                        }
                    } else {
                        for (int j = 0; j < dotViews.size(); j++) {
                            if (j == item_num) {
                                dotViews.get(item_num).setBackgroundResource(R.drawable.bg_home_point_selected);
                            } else {
                                dotViews.get(j).setBackgroundResource(R.drawable.bg_home_point_selected_no);
                            }
                        }
                    }
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        // Dragging cancels the pending advance, and returning to idle posts a new
                        // one after 5 seconds.
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            autoScrollHandler.sendEmptyMessage(AutoScrollHandler.MSG_PAUSE_SCROLL);
                            break;

                        case ViewPager.SCROLL_STATE_IDLE:
                            autoScrollHandler.sendEmptyMessageDelayed(AutoScrollHandler.MSG_AUTO_SCROLL, AutoScrollHandler.AUTO_SCROLL_DELAY);
                            break;
                    }
                }
            });
            if (dotViews.size() == 1) {
                bannerPager.setCurrentItem(0);
            } else {
                // Starting at dots × 1000 leaves room to swipe backwards, and the position maps to
                // the first banner. Example: 3 dots start at 3000, and 3000 % 3 = 0.
                bannerPager.setCurrentItem(dotViews.size() * 1000);
            }
            // Starts the auto-scroll chain, which then repeats every 5 seconds.
            autoScrollHandler.sendEmptyMessageDelayed(AutoScrollHandler.MSG_AUTO_SCROLL, AutoScrollHandler.AUTO_SCROLL_DELAY);
        } else {
            bannerPager.setVisibility(View.GONE);
            dotLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when isLoggedIn() is false, apart from showing the tip. A URL containing
     * redirectlist=1 opens the list screen with the title, and any other URL goes through openUrl.
     */
    public final void openPage(String title, String url) {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }

        if (AppUtils.isNotBlank(url)) {
            if (url.contains("redirectlist=1")) {
                //跳转到列表
                startActivity(new Intent(this, ShangouList.class).putExtra("title", title).putExtra("url", url));
            } else {
                openUrl(url);
            }
        }
    }

    /**
     * Uses the bar-split rule: "a|b" calls openAd(this, "a", "b", ""), and a URL without a bar
     * calls openAd(this, "", "", url).
     */
    public final void openUrl(String url) {
        if (AppUtils.isNotBlank(url)) {
            String url2 = "";
            String title = "";
            int index = url.indexOf("|");
            if (index != -1) {
                String[] urlSplit = url.split("\\|", -1);
                url2 = urlSplit[0];
                title = urlSplit[1];
                url = "";
            }
            AppUtils.openAd(this, url2, title, url);
        }
    }

    public final void MakeToolBarColor(boolean isLight) {
    }

    public final void setSearchLight(boolean isLight) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore from saved state it returns right after super.onCreate, so no layout, field
        // or handler is set up on that path.
        if (savedInstanceState != null) {
            //重启状态
            return;
        }
        regularFont = ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_regular);
        mediumFont = ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_medium);

        // Published before initToolbar, so code that reads instance sees this activity from here
        // until onDestroy.
        instance = this;

        app = MyApplication.getInstance();
        app.addActivity(this);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        setContentView(R.layout.act_shop_shangou);

        ImmersionBar.with(this).titleBar(R.id.toolbar).init();

        isLoadingHomeData = true;

        isBackgroundStatus = false;

        prefs = new PrefsStore(this);

        String statusBarHeightTmp = prefs.get("statusHeightPx");
        if (AppUtils.isNotBlank(statusBarHeightTmp)) {
            statusBarHeight = Integer.parseInt(statusBarHeightTmp);
            statusBarHeight = DisplayUtils.dpToPx(this, statusBarHeight);
        }

        // glideOptions shows the no-picture drawable while loading, on error and for a null
        // source. placeholderOptions does the same with another drawable and is used for the
        // freight image.
        glideOptions = new RequestOptions()
                .placeholder(R.drawable.pic_loading_nopic)
                .error(R.drawable.pic_loading_nopic)
                .fallback(R.drawable.pic_loading_nopic);

        RoundedCornersTransform transformRounded = new RoundedCornersTransform(DisplayUtils.dpToPx(this, 4));

        placeholderOptions = new RequestOptions()
                .placeholder(R.drawable.pic_loading_3)
                .error(R.drawable.pic_loading_3)
                .fallback(R.drawable.pic_loading_3);

        // Both URLs stay empty when the flash value is blank, and the order button and search bar
        // then show the failure toast.
        String order = AppUtils.getFlashValue(this, "order");
        if (AppUtils.isNotBlank(order)) {
            orderUrl = order + "m/my/orderList.html";
            searchUrl = order + "m/indexSearch.html";
        }

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // The adapter wraps viewList itself. The cast works because the field is created as an
        // ArrayList.
        adapter = new BannerPagerAdapter((ArrayList<View>) viewList);

        initToolbar();

        // Called after initToolbar, because bannerPager is looked up there.
        autoScrollHandler.setViewPager(bannerPager);

        initListeners();

        initExtras();

        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The destroy flag stops the countdown handler and the autoLogin callback from touching
        // the finished screen.
        destroy = true;
        instance = null;
        autoScrollHandler.reset();
        if (hostActivity != null) {
            return;
        }
        for (int i = 0; i < fragmentList.size(); i++) {
            fragmentList.get(i).setPaused(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through goBack and returns false, so the default back handling does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // isBackgroundStatus is true from onPause until the next onResume that reaches its final
        // line.
        MobclickAgent.onPause(this);
        isBackgroundStatus = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (hostActivity != null) {
            return;
        }
        if (TabHostAct.instance != null) {
            // The status bar is restored with the current header alpha, so returning to this
            // screen keeps its faded state.
            TabHostAct.instance.updateStatusBar(this, "tab_shop_shangou", headAlpha);
        }
        if (isFirstResume) {
            isFirstResume = false;
        }
        isBackgroundStatus = false;
    }

    /**
     * Expects the app bar's CoordinatorLayout behavior to be an AppBarLayout.Behavior and casts it
     * without checking.
     */
    public final void setDragCallback5(AppBarLayout.Behavior.DragCallback dragCallback) {
        CoordinatorLayout.LayoutParams params5 = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior5 = (AppBarLayout.Behavior) params5.getBehavior();
        behavior5.setDragCallback(dragCallback);
    }

    /**
     * Splits the seconds into hours within the day, minutes and seconds, each padded to two
     * digits. Example: 90061 gives 01, 01, 01, because the whole day is dropped. Negative values
     * leave the views unchanged. timeViews must hold three views.
     */
    public final void updateCountdown(TextView[] timeViews, long totalSeconds) {
        if (totalSeconds >= 0) {
            int hour = (int) ((totalSeconds % (24 * 3600)) / 3600);
            int minute =(int) ((totalSeconds % 3600) / 60);
            int second = (int) (totalSeconds % 60);
            String hourStr = "" + hour;
            if (hour < 10) {
                hourStr = "0" + hour;
            }
            timeViews[0].setText(hourStr);
            String minuteStr = "" + minute;
            if (minute < 10) {
                minuteStr = "0" + minute;
            }
            timeViews[1].setText(minuteStr);
            String secondStr = "" + second;
            if (second < 10) {
                secondStr = "0" + second;
            }
            timeViews[2].setText(secondStr);
        }
    }

    public final void updateTitleAlpha(int height, int scrollHeight) {
        // Alpha is the fraction of the threshold already scrolled. Example: 504 of 1008 gives 0.5,
        // and 255 × 0.5 = 127 becomes the alpha byte of the toolbar colour.
        float alpha = 1.0F * scrollHeight / height;
        headAlpha = alpha;
        headWhite.setAlpha(alpha);
        searchBg.setAlpha(headAlpha);

        // The converted string is padded to two characters, and a blank result becomes "00", so
        // the colour string always has the #AAffffff form that Color.parseColor needs.
        String alphaStr = AppUtils.toHexString((int)  (255 * headAlpha));
        if (AppUtils.isBlank(alphaStr)) {
            alphaStr = "00";
        } else if (alphaStr.length() == 1) {
            alphaStr = "0" + alphaStr;
        }
        String color1 = "#" + alphaStr + "ffffff";
        toolbar.setBackgroundColor(Color.parseColor(color1));

        if (TabHostAct.instance != null) {
            TabHostAct.instance.updateStatusBar(this, "tab_shop_shangou", headAlpha);
        }
    }

    public void goBack() {
        finish();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                //订单
                if (AppUtils.isBlank(orderUrl)) {
                    showToast("请求失败");
                    return;
                }
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                if (onRequest) {
                    return;
                }
                if (prefs.get("uid").equals("") || prefs.get("loginautokey").equals("")) {
                    startActivity(new Intent(this, LoginAct.class));
                } else {
                    onRequest = true;
                    AppUtils.autoLogin(this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (destroy) return;
                            // The callback codes are 0 and 3 for an error text, 1 for a timeout
                            // and 2 for success, which opens the order page. Every code clears
                            // onRequest so the button works again.
                            switch (msg.what) {
                                case 0:
                                    showToast(msg.getData().getString("errorStr"));
                                    onRequest = false;
                                    break;
                                case 1:
                                    showToast("请求超时，请检查网络后重试");
                                    onRequest = false;
                                    break;
                                case 2:
                                    onRequest = false;
                                    if (destroy) return;
                                    startActivity(new Intent(ShopShangou.this, ZhuantiAct.class).putExtra("url", orderUrl));
                                    break;
                                case 3:
                                    showToast(msg.getData().getString("errorStr"));
                                    onRequest = false;
                                    break;
                            }

                        }
                    });
                }
                break;
            case R.id.edit_search_head:
            case R.id.ll_search_head:
                // Search needs the search URL and a login, and opens it in the web page screen.
                if (AppUtils.isBlank(searchUrl)) {
                    showToast("请求失败");
                    return;
                }
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                startActivity(new Intent(this, ZhuantiAct.class).putExtra("url", searchUrl));
                break;
        }

    }

    public void initData() {
    }

    public void initListeners() {
    }

    public int statusBarHeight = 0;

    /**
     * Clears the first list's tab type and loaded flag. If tab 0 is showing its first page loads
     * directly. Otherwise switching the pager to 0 runs onPageSelected, whose loadIfNeeded now
     * sees the list as unloaded.
     */
    public void reloadFirstTab() {
        try {
            ShangouHomeList list = fragmentList.get(0);
            list.setTabType("");
            list.loaded = false;
            if (currentTab == 0) {
                fragmentList.get(currentTab).loadFirstPage();
            } else {
                tabPager.setCurrentItem(0, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands the app bar by setting its offset to 0, then stops and rewinds every visible tab
     * list to its first item. It does nothing when the bar is already fully expanded or the
     * behavior is of another type.
     */
    public void resetScroll() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarBehavior = (AppBarLayout.Behavior) behavior;
            int currentOffset = appBarBehavior.getTopAndBottomOffset();

            // 如果当前 offset 不为 0，说明未完全展开，需要展开
            if (currentOffset != 0) {
                appBarBehavior.setTopAndBottomOffset(0);
                for (int i = 0; i < fragmentList.size(); i++) {
                    ShangouHomeList list = fragmentList.get(i);
                    if (list.recyclerView.getVisibility() == View.VISIBLE) {
                        list.recyclerView.recyclerView.stopScroll();
                        list.recyclerView.recyclerView.scrollToPosition(0);
                    }
                }
            }
        }
    }

    /**
     * Moves the view's drawing rectangle to its screen position and tests the point. Example: a
     * 200×100 rect at screen position (50, 300) becomes (50, 300, 250, 400), so (60, 310) is
     * inside.
     */
    public final boolean isPointInView(View v, int x, int y) {
        if (mRect == null) {
            mRect = new Rect();
        }
        v.getDrawingRect(mRect);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        mRect.left = location[0];
        mRect.top = location[1];
        mRect.right = mRect.right + location[0];
        mRect.bottom = mRect.bottom + location[1];
        return mRect.contains(x, y);
    }

    /**
     * Null and non-EditText views always give false. For an EditText the bounds are strict, so a
     * touch exactly on an edge counts as outside.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域
                return false;
            } else {
                // 点击的不是输入框区域
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the arrays under keys "1" and "17" as [code, name] pairs. A pair is kept only when a
     * matching "_on" drawable exists, e.g. code 5 needs shop_diandan_meishi_5_on. The kept pairs
     * replace the static arrays in FilterOptions2. A missing key leaves its arrays as they were,
     * and a malformed element ends the parse.
     */
    public final void parseDiandanConfig(String json) {
        if (AppUtils.isNotBlank(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray foodArray = jsonObject.optJSONArray("1");
                if (foodArray != null && foodArray.length() > 0) {
                    //本地有对应的icon时才显示
                    int foodLen = foodArray.length();
                    ArrayList<String> foodCodeDynamic = new ArrayList<>();
                    ArrayList<String> foodNameDynamic = new ArrayList<>();
                    for (int i = 0; i < foodLen; i++) {
                        JSONArray foodSingleArray = foodArray.getJSONArray(i);
                        // Pairs with fewer than two elements are skipped. Elements past the second
                        // are ignored.
                        if (foodSingleArray != null && foodSingleArray.length() >= 2) {
                            String code = foodSingleArray.getString(0);
                            String name = foodSingleArray.getString(1);
                            String mode = "_on";
                            int iconId = getDrawableId("shop_diandan_meishi_" + code + mode);
                            if (iconId != 0) {
                                foodCodeDynamic.add(code);
                                foodNameDynamic.add(name);
                            }
                        }
                    }
                    // Code and name arrays are built from lists filled together, so index j in one
                    // always matches index j in the other.
                    String[] codeArray = new String[foodCodeDynamic.size()];
                    String[] nameArray = new String[foodNameDynamic.size()];
                    for (int j = 0; j < codeArray.length; j++) {
                        codeArray[j] = foodCodeDynamic.get(j);
                        nameArray[j] = foodNameDynamic.get(j);
                    }
                    FilterOptions2.foodSubcategoryCodes = codeArray;
                    FilterOptions2.foodSubcategoryNames = nameArray;
                }
                // The "17" group follows the same rules with the shop_diandan_gouwu_ prefix and
                // fills the shopping arrays.
                JSONArray gouwuArray = jsonObject.optJSONArray("17");
                if (gouwuArray != null && gouwuArray.length() > 0) {
                    int gouwuLen = gouwuArray.length();
                    ArrayList<String> foodCodeDynamic = new ArrayList<>();
                    ArrayList<String> foodNameDynamic = new ArrayList<>();
                    for (int i = 0; i < gouwuLen; i++) {
                        JSONArray gouwuSingleArray = gouwuArray.getJSONArray(i);
                        if (gouwuSingleArray != null && gouwuSingleArray.length() >= 2) {
                            String code = gouwuSingleArray.getString(0);
                            String name = gouwuSingleArray.getString(1);
                            String mode = "_on";
                            int iconId = getDrawableId("shop_diandan_gouwu_" + code + mode);
                            if (iconId != 0) {
                                foodCodeDynamic.add(code);
                                foodNameDynamic.add(name);
                            }
                        }
                    }
                    String[] codeArray = new String[foodCodeDynamic.size()];
                    String[] nameArray = new String[foodNameDynamic.size()];
                    for (int j = 0; j < codeArray.length; j++) {
                        codeArray[j] = foodCodeDynamic.get(j);
                        nameArray[j] = foodNameDynamic.get(j);
                    }
                    FilterOptions2.shoppingCodeAlt = codeArray;
                    FilterOptions2.shoppingLabels = nameArray;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void initExtras() {
    }

    /**
     * Added to the tab row's y position in onPageSelected and reset to 0 by each successful home
     * parse.
     */
    public int tabScrollY = 0;
    public final void scrollTabToPosition(int y, boolean immediate) {
    }
}

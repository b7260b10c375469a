/*
 * Builds a screen with two tab rows, each tied to a pager. Seven top tabs switch a pager of
 * hot-shop pages, and four bottom tabs switch a pager of review lists. A hidden sort fragment can
 * be shown over the reviews to reorder the current review tab; while it is open, dragging the app
 * bar is locked. The top and bottom tab indexes and the per-tab sort choices are shared by the
 * click handlers, the page listeners and the sort callback. `onCreate` must run `initViews` before
 * `addSortFragment`, and pages load their data only when they are first selected.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.common.FilterState;
import app.config2.FilterOptions2;
import model.ActivityHelper;
import app.shop.HotShopsHolder;

import com.adapter.CommonViewPagerAdapter;
import com.config.MyApplication;
import com.quarevex.FragmentShopSort_ShopMore;
import com.google.android.material.appbar.AppBarLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.NoScrollViewPager;
import com.view.ShopHomeMorePaixuBtn;
import com.view.ShopMorePingjiaListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back button, sort button and go row, and receives sort picks
 * from the sort fragment.
 */
public class ShopHomeMore extends BaseFragment implements View.OnClickListener, FragmentShopSort_ShopMore.OnShopMoreSortSelectedListener {

    public RelativeLayout leftButton;
    public NoScrollViewPager topViewPager;
    /**
     * Sized to match the seven top tab ids; `refreshTopTabs` loops a fixed 7 times, so adding a
     * tab means changing both places.
     */
    public RelativeLayout[] topTabLayouts = new RelativeLayout[7];
    public ShopHomeMorePaixuBtn sortButton;
    public ViewPager reviewViewPager;

    public int topSelectedIndex = 0;
    public List<View> topPageViews;
    /**
     * One holder per top page, in the same order as `topPageViews` and the type codes, so a pager
     * position indexes straight into this list.
     */
    public List<HotShopsHolder> topPageHelpers = new ArrayList<>();
    public AppBarLayout appBarLayout;

    public int bottomSelectedIndex = 0;
    public List<View> reviewPageViews;
    /**
     * Review list objects in pager order, indexed by `bottomSelectedIndex` in `onClick`,
     * `onSortSelected` and the page listener.
     */
    public List<ShopMorePingjiaListView> reviewPageList = new ArrayList<>();

    /**
     * Sized to match the four bottom tab ids and the fixed loop in `refreshBottomTabs`.
     */
    public RelativeLayout[] bottomTabLayouts = new RelativeLayout[4];
    public LinearLayout goLayout;

    // selected sort index per review tab
    public int[] sortSelections = {0, 0, 0, 0};
    /**
     * Created and hidden by `addSortFragment`; the bottom tab clicks and the sort button read it,
     * so it must exist before the user can tap.
     */
    public FragmentShopSort_ShopMore sortFragment;

    /**
     * Records the last requested lock state at once, even when the actual drag callback is applied
     * later, after layout.
     */
    public boolean dragLocked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore, the rest of setup is skipped, so the views, lists and sort fragment stay
        // unset.
        if (savedInstanceState != null) {
            return;
        }

        // 添加activity
        app = MyApplication.getInstance();
        app.addActivity(this);
        // Slide-in transition; `finish` plays the reverse pair.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        setContentView(R.layout.act_shop_home_more);

        ActivityHelper ah = new ActivityHelper();
        ah.setActivity(this);
        ah.setHeaderViewId(R.id.ll_header);
        // Header view id is passed so the immersion bar setup can adjust that header.
        setImmersionBarConfig(ah);

        // The bottom tab listeners set up here use `sortFragment`, which is only assigned in the
        // next call; this works because they fire only on a later tap.
        initViews();
        addSortFragment();
    }

    public final void initViews() {
        leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);

        appBarLayout = findViewById(R.id.appBarLayout);

        goLayout = (LinearLayout) findViewById(R.id.ll_go);
        goLayout.setOnClickListener(this);


        // 顶部分类TabView
        int[] topTabIds = {R.id.shop_type_1, R.id.shop_type_2, R.id.shop_type_3, R.id.shop_type_4, R.id.shop_type_5, R.id.shop_type_6, R.id.shop_type_7};
        String[] tabNames = {"美食", "娱乐", "购物", "丽人", "健身", "景点", "设施"};
        // One code per tab, passed by index to the page holder; the order must stay in step with
        // `tabNames` and `topTabIds`.
        final String[] typeCodes = {"1", "16", "17", "130", "142", "99", "18"};
        for (int i = 0; i < tabNames.length; i++) {
            RelativeLayout layout = (RelativeLayout) findViewById(topTabIds[i]);
            topTabLayouts[i] = layout;
            TextView tvTitle = layout.findViewById(R.id.tv_title);
            tvTitle.setText(tabNames[i]);

            final int position = i;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current tab does nothing. Otherwise the jump is made without
                    // animation, and the page listener then updates the index, the tab colors and
                    // the loading.
                    if (topSelectedIndex != position) {
                        topViewPager.setCurrentItem(position, false);
                    }
                }
            });
        }
        // 初始化顶部TabView颜色;
        topSelectedIndex = 0;
        // Safe to call before the pager exists, because it only touches the tab layouts collected
        // above.
        refreshTopTabs(topSelectedIndex);
        // 顶部viewpager的view集合
        topViewPager = (NoScrollViewPager) findViewById(R.id.viewpager_top);
        topPageViews = new ArrayList<>();
        for (int i = 0; i < tabNames.length; i++) {
            HotShopsHolder pageHelper = new HotShopsHolder(this, typeCodes[i]);
            topPageViews.add(pageHelper.getRootView());
            topPageHelpers.add(pageHelper);
        }

        CommonViewPagerAdapter topAdapter = new CommonViewPagerAdapter();
        topAdapter.setPages(topPageViews);
        topViewPager.setAdapter(topAdapter);
        topViewPager.addOnPageChangeListener(new TopPageChangeListener());
        // Keeps the index inside the holder list before the `get` below.
        if (topSelectedIndex >= topPageHelpers.size()) {
            topSelectedIndex = 0;
        }
        // Only the first page is loaded here; the others wait until `onPageSelected` reaches them.
        topPageHelpers.get(topSelectedIndex).loadIfNeeded();

        // 底部评论分类TabView
        int[] bottomTabIds = {R.id.shop_type_other_1, R.id.shop_type_other_2, R.id.shop_type_other_3, R.id.shop_type_other_4};
        String[] otherTabNames = {"吃什么", "玩什么", "逛哪儿", "都在试"};
        final String[] otherTypeCodes = {"1", "2", "3", "4"};
        for (int i = 0; i < otherTabNames.length; i++) {
            RelativeLayout layout = (RelativeLayout) findViewById(bottomTabIds[i]);
            bottomTabLayouts[i] = layout;
            TextView tvTitle = layout.findViewById(R.id.tv_title);
            tvTitle.setText(otherTabNames[i]);

            final int position = i;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomSelectedIndex != position) {
                        reviewViewPager.setCurrentItem(position, false);
                    }
                    // Switching review tabs also closes an open sort panel, since each sort choice
                    // belongs to one tab.
                    if (sortFragment.isVisible()) {
                        showSortPanel(false);
                    }
                }
            });
        }
        // 初始化底部TabView颜色;
        bottomSelectedIndex = 0;
        refreshBottomTabs(bottomSelectedIndex);
        // 评论viewpager
        reviewViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With four pages and a limit of 4 on each side, every review page stays attached, so a
        // list keeps its state when the user leaves its tab.
        reviewViewPager.setOffscreenPageLimit(4);
        // 评论viewpager的view集合
        reviewPageViews = new ArrayList<>();
        for (int i = 0; i < otherTabNames.length; i++) {
            ShopMorePingjiaListView listview = new ShopMorePingjiaListView(this, otherTypeCodes[i]);
            reviewPageViews.add(listview.getRootView());
            reviewPageList.add(listview);
        }

        CommonViewPagerAdapter adapter = new CommonViewPagerAdapter();
        adapter.setPages(reviewPageViews);
        reviewViewPager.setAdapter(adapter);
        reviewViewPager.setOnPageChangeListener(new ReviewPageChangeListener());
        if (bottomSelectedIndex >= reviewPageList.size()) {
            bottomSelectedIndex = 0;
        }
        // Loads the first review tab now; the rest load on selection.
        reviewPageList.get(bottomSelectedIndex).loadIfNeeded();

        sortButton = (ShopHomeMorePaixuBtn) findViewById(R.id.btn_paixu);
        sortButton.setOnClickListener(this);


    }

    public class TopPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs both for taps, through `setCurrentItem`, and for any other page change, so the
            // index, tab colors and lazy loading stay in one place.
            topSelectedIndex = position;
            refreshTopTabs(topSelectedIndex);
            HotShopsHolder holder = topPageHelpers.get(position);
            holder.loadIfNeeded();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public class ReviewPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Keeps `bottomSelectedIndex` in step with the pager, because sort choices and the
            // sort button are keyed by it.
            bottomSelectedIndex = position;
            refreshBottomTabs(bottomSelectedIndex);
            ShopMorePingjiaListView listView = reviewPageList.get(position);
            listView.loadIfNeeded();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * Marks tab `index` with the selected text color and a visible underline, and gives every
     * other tab the plain color with an INVISIBLE line so the layout keeps its space. For example,
     * index 2 highlights the third tab only; an index outside 0–6 highlights none.
     */
    public final void refreshTopTabs(int index) {
        for (int i = 0; i < 7; i++) {
            RelativeLayout layout = topTabLayouts[i];
            TextView tvTitle = layout.findViewById(R.id.tv_title);
            ImageView ivLine = layout.findViewById(R.id.img_line);
            if (i == index) {
                tvTitle.setTextColor(-163805);
                ivLine.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setTextColor(-13421773);
                ivLine.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same scheme as `refreshTopTabs` for the four review tabs.
     */
    public final void refreshBottomTabs(int index) {
        for (int i = 0; i < 4; i++) {
            RelativeLayout layout = bottomTabLayouts[i];
            TextView tvTitle = layout.findViewById(R.id.tv_title);
            ImageView ivLine = layout.findViewById(R.id.img_line);
            if (i == index) {
                tvTitle.setTextColor(-163805);
                ivLine.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setTextColor(-13421773);
                ivLine.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Adds and hides the fragment in one transaction, so it starts out hidden. The commit runs
     * asynchronously, so `isHidden` and `isVisible` reflect it only after the transaction has
     * executed.
     */
    public void addSortFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        sortFragment = new FragmentShopSort_ShopMore();
        ft.add(R.id.fragment_container, sortFragment);
        ft.hide(sortFragment);
        ft.commit();
    }

    /**
     * A repeated request with the same value returns early. When the app bar has not been laid out
     * yet, the change waits for the next global layout; that listener removes itself, so it runs
     * once.
     */
    public final void setAppBarDragLocked(boolean lock) {
        if (lock == dragLocked) {
            return;
        }
        if (lock) {
            dragLocked = true;
            if (ViewCompat.isLaidOut(appBarLayout)) {
                // A callback that always refuses stops the user dragging the app bar directly
                // while the sort panel covers the content.
                setDragCallback3(new AppBarLayout.Behavior.DragCallback() {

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
                        setDragCallback3(new AppBarLayout.Behavior.DragCallback() {

                            @Override
                            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                                return false;
                            }
                        });
                    }
                });
            }

        } else {
            dragLocked = false;
            if (ViewCompat.isLaidOut(appBarLayout)) {
                // Passing null drops the override, so the behavior's default drag handling
                // returns.
                setDragCallback3(null);
            } else {
                appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setDragCallback3(null);
                    }
                });
            }


        }
    }


    /**
     * Reaches the `AppBarLayout.Behavior` through the CoordinatorLayout layout params. The casts
     * require the app bar to sit directly in a CoordinatorLayout with that behavior type.
     */
    public final void setDragCallback3(AppBarLayout.Behavior.DragCallback callback) {
        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout
                .getLayoutParams();

        final AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params
                .getBehavior();
        behavior.setDragCallback(callback);

    }

    //排序列表item点击回调
    @Override
    public void onSortSelected(String order, String orderTag, int index) {
        // A logged-out user is sent to login and the panel stays open.
        if (!isLoggedIn()) {
            openLogin();
            return;
        }
        // 隐藏排序界面
        hideSortPanel();
        // Picking the entry that is already selected only closes the panel. For example, if tab 1
        // has stored 0 and index 2 is picked, `sortSelections[1]` becomes 2 and only page 1
        // receives the new order.
        if (index != sortSelections[bottomSelectedIndex]) {
            sortSelections[bottomSelectedIndex] = index;
            ShopMorePingjiaListView listView = reviewPageList.get(bottomSelectedIndex);
            listView.setOrder(order);
        }
    }

    /**
     * Showing the panel checks the sort button and locks app bar dragging; hiding does the
     * reverse, so the three stay in step.
     */
    public void showSortPanel(boolean show) {
        if (show) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(sortFragment);
            ft.commit();
            sortButton.setCheck(true);
            setAppBarDragLocked(true);
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(sortFragment);
            ft.commit();
            sortButton.setCheck(false);
            setAppBarDragLocked(false);
        }
    }

    public void hideSortPanel() {
        showSortPanel(false);
    }

    @Override
    public void finish() {
        // Removes the registration made in `onCreate`; the reverse slide runs after
        // `super.finish`.
        MyApplication.getInstance().removeActivity(ShopHomeMore.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On a restored instance the page lists were never built, so the detach loop is skipped.
        if (savedState != null) {
            return;
        }
        // Flags every top and review page as detached once the screen is destroyed.
        for (int i = 0; i < topPageHelpers.size(); i++) {
            HotShopsHolder holder = topPageHelpers.get(i);
            holder.setDetached(true);
        }
        for (int i = 0; i < reviewPageList.size(); i++) {
            ShopMorePingjiaListView listView = reviewPageList.get(i);
            listView.setDetached(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so that its share and login flows receive
        // them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_paixu:
                if (!isLoggedIn()) {
                    openLogin();
                    return;
                }
                // Ignores taps while the current review tab is still loading, so the order is not
                // changed mid-request.
                ShopMorePingjiaListView pageView = reviewPageList.get(bottomSelectedIndex);
                if (pageView == null) {
                    return;
                }
                if (pageView.loading) {
                    return;
                }
                // Collapses the app bar at once, without animation, before toggling the panel, so
                // the panel opens over a collapsed header.
                appBarLayout.setExpanded(false, false);
                // The same button both opens and closes the panel.
                if (sortFragment.isHidden()) {
                    showSortPanel(true);
                } else {
                    showSortPanel(false);
                }
                // Runs on open and on close. It restores the current tab's stored choice in the
                // list and scrolls to it, because the single sort fragment is shared by all four
                // tabs.
                sortFragment.sortAdapter.selectedPosition = sortSelections[bottomSelectedIndex];
                sortFragment.sortAdapter.notifyDataSetChanged();
                sortFragment.sortListView.setSelection(sortSelections[bottomSelectedIndex]);

                break;

            case R.id.ll_go:
                // Clears the shared filter state, then sets the status, source, level and area
                // defaults that `ShopList` reads before it opens.
                FilterState.reset();
                FilterState.statusCode = "0";
                FilterState.sourceCode = "0";
                FilterState.levelId = FilterOptions2.findMainCategoryIndex("0");
                FilterState.areaId = 0;

                startActivity(new Intent(this, ShopList.class));
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics session tracking; `onPause` ends it.
        MobclickAgent.onResume(this);
        if (savedState != null) {
            return;
        }
        // Closes any loading dialog left open, except on a restored instance.
        dismissLoadingDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

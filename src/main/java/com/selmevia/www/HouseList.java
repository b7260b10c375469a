/*
 * Shows a paged list of house records that can be narrowed by three filters (area, sale status,
 * total price), each chosen from a hidden fragment panel below the list header. onCreate builds
 * the views, filter buttons and panels, then initData starts the first load: HouseListLoader fills
 * moreHouses and reports to ResultHandler, which copies moreHouses into the adapter's houses list
 * and advances page. Reaching the end of the list calls loadHouses for the next page, while a
 * filter pick calls refreshList, which resets paging and reloads. The static
 * HouseListLoader.loading flag blocks a second request, and a refresh asked for while one runs is
 * deferred through pendingRefreshes.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.config.MyApplication;
import com.quarevex.FragmentHouseAreaList;
import com.quarevex.FragmentHousePriceList;
import com.quarevex.FragmentHouseStatusList;
import com.umeng.analytics.MobclickAgent;
import com.view.InfosPerYpAreaButton;
import com.view.LoadingImageView;

import app.adapter.HouseListAdapter;
import app.captcha.HouseListLoader;
import app.config2.ApiConstants;
import app.config2.FilterOptions;
import app.dialog.DimDialog;
import app.model.ContactRecord;
import util.AppUtils;
import app.util.ToastUtil;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.StatusBarDialog;

import restore.ActivityRestoreHelper;
import listener.EndlessScrollListener;

import java.util.ArrayList;

/**
 * Takes clicks, row clicks and the three panels' pick callbacks, so each panel reports its choice
 * straight back to this screen.
 */
public class HouseList extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, FragmentHouseAreaList.AreaPickListener, FragmentHouseStatusList.StatusPickListener, FragmentHousePriceList.PricePickListener {

    // UI -----------------------
    public ListView listView;
    public View headerView;
    public View footerView;
    public ProgressBar footerProgress;
    public TextView footerText;

    public LinearLayout noWifiLayout;
    public RelativeLayout btnLeft;
    public RelativeLayout btnPost;
    public TextView titleView;
    public TextView lineView;

    public LinearLayout loadingLayout;
    public LoadingImageView loadingImage;
    public TextView refreshText;

    public InfosPerYpAreaButton areaButton, statusButton, priceButton;
    public CheckBox[] checkBoxes;
    public Fragment[] fragments;
    public FrameLayout fragmentContainer;

    // data -----------------------
    public HouseListLoader loader;
    /**
     * Receives loader results; it is created in initData, so loadHouses must not run before
     * initData.
     */
    public Handler handler;
    public HouseListAdapter adapter;
    /**
     * Rows the adapter shows; ResultHandler replaces its whole content with moreHouses on each
     * result, and refreshList empties it.
     */
    public ArrayList<ContactRecord> houses;
    /**
     * List passed to HouseListLoader; while it is empty, loadHouses shows the full-screen spinner
     * instead of relying on the footer.
     */
    public ArrayList<ContactRecord> moreHouses;
    public LinearLayout searchLayout;

    public PrefsStore prefs;
    public MyApplication app;

    public HouseList() {
        this.fromPush = false;
        this.message = new Message();
    }

    /**
     * Set to the newest instance in onCreate.
     */
    public static HouseList current;
    /**
     * The three filter codes start as "0", so queryParams starts as "000".
     */
    public String areaParam = "0";
    public String statusParam = "0";
    public String priceParam = "0";

    public static final int PAGE_SIZE = 30;
    public LinearLayout arrowUpLayout;
    /**
     * -1 in both means no visible range has been redrawn since the last reset in onScroll.
     */
    public int firstVisible = -1;
    public int lastVisible = -1;
    /**
     * Last filter button clicked, null until the first click; showFilter compares it with the
     * clicked button to show, toggle or switch panels.
     */
    public InfosPerYpAreaButton selectedButton;
    public FragmentHouseAreaList areaFragment;
    public FragmentHouseStatusList statusFragment;
    public FragmentHousePriceList priceFragment;

    public String keyword = "";
    /**
     * Page number sent with the next request, starting at 1; it advances only after a result has
     * been shown.
     */
    public int page = 1;
    public boolean hasMore = true;
    /**
     * Concatenated filter codes, compared with the stored "tempParams_house" to skip reloading an
     * unchanged filter.
     */
    public String queryParams;

    /**
     * -1 means nothing chosen; otherwise the row in the panel and the index into the FilterOptions
     * label arrays.
     */
    public int areaIndex = -1;
    public int statusIndex = -1;
    public int priceIndex = -1;

    public boolean ready = false;
    public boolean fromPush;
    public Message message;
    public TextView loadingText;
    public DimDialog loadingDialog;
    public String areaLabel = "区域";
    public int pendingLoads = 0;
    /**
     * Only tested for > 0 and reset to 0, so several picks during one request lead to a single
     * reload.
     */
    public int pendingRefreshes = 0;


    /**
     * 处理网络请求结果
     */
    @SuppressLint("HandlerLeak")
    public class ResultHandler extends Handler {
        /**
         * Codes: 0 network failure, 1 page shown with the adapter re-attached, 2 no data, 4 page
         * shown by notify only, 5 error text; other codes only end the deferred-refresh check.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A filter was picked while this request was in flight: its result belongs to the
            // old filter, so it is dropped and the list is loaded again for the current one.
            if (pendingRefreshes > 0) {
                pendingRefreshes = 0;
                // refreshList returns early while this static flag is set, so it must be cleared
                // first or the reload would be deferred again.
                HouseListLoader.loading = false;
                refreshList();
                return;
            }
            switch (msg.what) {
                case 0:
                    loadingLayout.setVisibility(View.GONE);
                    loadingImage.stopSpinning();
                    listView.setVisibility(View.GONE);
                    noWifiLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showNetworkError(HouseList.this);
                    break;
                case 1:
                    // Records the filter combination that produced the data shown, so a later pick
                    // of the same combination does no request.
                    prefs.put("tempParams_house", queryParams);
                    // "no" clears hasMore and stores "0"; any other value sets it and stores "1";
                    // with no value the stored flag from an earlier page decides.
                    if (msg.getData().getString("ifHaveNextPage") != null) {
                        if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                            prefs.put("ifHaveNextPage", "0");
                            hasMore = false;
                        } else {
                            prefs.put("ifHaveNextPage", "1");
                            hasMore = true;
                        }
                    } else {
                        String hasNext = prefs.get("ifHaveNextPage");
                        if (AppUtils.isNotBlank(hasNext) && hasNext.equals("1")) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    }
                    // moreHouses holds what the loader delivered, and the shown list is rebuilt
                    // from it rather than appended to.
                    houses.clear();
                    houses.addAll(moreHouses);
                    loadingLayout.setVisibility(View.GONE);
                    // The list update runs 1 ms later on a new Handler; page advances only when
                    // that runnable runs.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            if (hasMore == false) {
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText("没有更多数据了");
                            }
                            adapter.notifyDataSetChanged();
                            // Until the first code 1 result, no adapter is attached, because
                            // initData only creates it; this is where the first attach happens.
                            listView.setAdapter(adapter);
                            page++;
                        }
                    }, 1L);
                    break;
                case 2:
                    // No rows: the footer shows the end state and openHome is called.
                    hasMore = false;
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText("没有更多数据了");
                    loadingLayout.setVisibility(View.GONE);
                    openHome();
                    break;
                case 4:
                    // Unlike case 1, this reads the flag without a null check and never sets
                    // hasMore to true or writes prefs.
                    if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                        hasMore = false;
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText("没有更多数据了");
                    }
                    houses.clear();
                    houses.addAll(moreHouses);
                    loadingLayout.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            page++;
                        }
                    }, 1L);
                    break;
                case 5:
                    // Hides the spinner and hands the message's errorStr to ToastUtil.navigateTo.
                    loadingLayout.setVisibility(View.GONE);
                    ToastUtil.navigateTo(HouseList.this, msg.getData().getString("errorStr"));
                    break;
            }
        }
    }

    // 列表滚动回调：按需加载可见图片、上拉加载更多
    public class InfiniteScrollCallback implements EndlessScrollListener.ScrollCallback {
        /**
         * When the adapter's loading flag is set (a paused fling), clears it and redisplays images
         * for rows from one before the first visible item up to, not including, lastVisibleItem,
         * found by their index tag; an unchanged range is skipped.
         */
        @Override
        public void onScroll(int firstVisibleItem, int lastVisibleItem) {
            //判断当前是否滚动
            if (adapter.loading) {
                //通知当前所有还未显示的可视部分图片
                adapter.setLoading(false);
                if (firstVisibleItem == firstVisible && lastVisibleItem == lastVisible) {
                    return;
                }
                // With firstVisibleItem 0, start would be -1 and is clamped to 0, so rows 0 to
                // lastVisibleItem - 1 are redrawn.
                int start = firstVisibleItem - 1;
                if (start < 0) {
                    start = 0;
                }
                if (adapter != null) {
                    for (int i = start; i < lastVisibleItem; i++) {
                        if (i < houses.size()) {
                            // getLastName supplies the image URL; a blank value passes null to
                            // displayImage.
                            String url = houses.get(i).getLastName();
                            ImageView imgView = (ImageView) listView.findViewWithTag(i);
                            if (imgView != null) {
                                if (AppUtils.isNotBlank(url)) {
                                    adapter.imageLoader.displayImage(url, imgView, adapter.displayOptions, adapter.imageListener);
                                } else {
                                    adapter.imageLoader.displayImage(null, imgView, adapter.displayOptions, adapter.imageListener);
                                }
                            }
                        }
                    }
                    firstVisible = firstVisibleItem;
                    lastVisible = lastVisibleItem;
                }
            } else {
                // Forgets the last range so the next paused fling redraws even if the rows are the
                // same.
                firstVisible = -1;
                lastVisible = -1;
            }
        }

        @Override
        public void onScrollStateChanged(int state) {
            if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                //如果listview滚动超过9个item，就会出现一个向上小箭头
                int fv = listView.getFirstVisiblePosition();
                // When scrolling stops with position 9 or later first on screen, the back-to-top
                // arrow shows; at 8 or less it is hidden.
                if (fv >= 9) {
                    arrowUpLayout.setVisibility(View.VISIBLE);
                } else {
                    arrowUpLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReachBottom(boolean isReachedEnd) {
            // Asks for the next page only at the end and when no request is running; loadHouses
            // also stops once hasMore is false.
            if (isReachedEnd && !HouseListLoader.loading) {
                loadHouses();
            }
        }

        @Override
        public void onFlingChanged(boolean isPaused) {
            // Sets the flag that onScroll tests before redrawing visible images.
            adapter.setLoading(isPaused);
        }

        @Override
        public void onScrollStarted() {
            // The adapter stays disabled after a scroll starts until a filter pick sets it back to
            // true.
            adapter.enabled = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                closeList();
                break;
            case R.id.ll_search:
                Intent houseSearchPage = new Intent();
                houseSearchPage.setClass(HouseList.this, SearchAct.class);
                startActivity(houseSearchPage);
                break;
            case R.id.btn1:
                showFilter(v, areaButton, checkBoxes[0], fragments[0]);
                if (areaIndex == -1) {
                    areaIndex = 0;
                }
                // The panel's list and adapter must exist, which needs initFragments' transaction
                // to have been run.
                areaFragment.adapter.setSelectedIndex(areaIndex);
                areaFragment.adapter.notifyDataSetChanged();
                areaFragment.listView.setSelection(areaIndex);
                break;
            case R.id.btn2:
                showFilter(v, statusButton, checkBoxes[1], fragments[1]);
                if (statusIndex == -1) {
                    statusIndex = 0;
                }
                statusFragment.adapter.selectedIndex = statusIndex;
                statusFragment.adapter.notifyDataSetChanged();
                statusFragment.listView.setSelection(statusIndex);
                break;
            case R.id.btn3:
                showFilter(v, priceButton, checkBoxes[2], fragments[2]);
                if (priceIndex == -1) {
                    priceIndex = 0;
                }
                priceFragment.adapter.selectedIndex = priceIndex;
                priceFragment.adapter.notifyDataSetChanged();
                priceFragment.listView.setSelection(priceIndex);
                break;
            // Retry after a failed load or when the network check fails: same page and filters.
            case R.id.tv_refresh:
                loadHouses();
                break;
            case R.id.include_arrow_up:
                // Jumping to the top only applies while the list is shown; the arrow hides at once
                // instead of waiting for a scroll event.
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setSelection(0);
                    arrowUpLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * When opened with the "isPush" extra and the activity stack holds at most one activity,
     * starts TabHostAct before finishing.
     */
    public final void closeList() {
        if (fromPush && MyApplication.activityStack.size() <= 1) {
            Intent mainIntent = new Intent(this, TabHostAct.class);
            mainIntent.setFlags(67108864);
            HouseList.this.startActivity(mainIntent);
        }
        HouseList.this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore, ActivityRestoreHelper handles the instance and the method returns before any
        // view, list or handler is set up here.
        if (savedInstanceState != null) {
            ActivityRestoreHelper.restore(this);
            return;
        }
        // Server URLs are set up only when ApiConstants.userToken is empty.
        if (ApiConstants.userToken.equals("")) {
            AppUtils.initServerUrls(this);
        }
        this.ready = false;
        setContentView(R.layout.act_house_list);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        initStatusBar(true, "#ffffff");
        current = this;
        MyApplication.getInstance().addActivity(this);
        prefs = new PrefsStore(this);
        // Clears the stored filter combination so the first pick always differs from it until a
        // result stores "000".
        prefs.put("tempParams_house", "");
        fromPush = getIntent().getBooleanExtra("isPush", false);
        // Order matters: filter buttons live in the header built by initViews, labels need the
        // buttons, and initData loads only once views and panels exist.
        initViews();
        initFilterButtons();
        initFragments();
        updateFilterLabels();
        initData();
    }

    /**
     * Finds the screen's views, wires clicks, and adds the header and footer to the list.
     */
    public void initViews() {
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        btnPost = (RelativeLayout) findViewById(R.id.btn_post);
        btnPost.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("温哥华楼花");
        noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        refreshText.setOnClickListener(this);
        loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
        loadingImage.loadListAnimation();

        listView = (ListView) findViewById(R.id.infos_list_view);

        footerView = View.inflate(this, R.layout.listview_footer, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
        footerText = (TextView) footerView.findViewById(R.id.getmore_textview);

        headerView = View.inflate(this, R.layout.include_house_list_header, null);
        // Header and footer are added here, before any setAdapter call, which older ListView
        // versions require; both are not selectable.
        listView.addHeaderView(headerView, null, false);

        searchLayout = (LinearLayout) headerView.findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(this);

        app = MyApplication.getInstance();
        // 上拉加载更多
        listView.setOnScrollListener(new EndlessScrollListener(new InfiniteScrollCallback()));
        listView.addFooterView(footerView, null, false);

        listView.setOnItemClickListener(this);
        lineView = (TextView) findViewById(R.id.tv_line);
        lineView.setVisibility(View.GONE);
        arrowUpLayout = (LinearLayout) findViewById(R.id.include_arrow_up);
        arrowUpLayout.setVisibility(View.GONE);
        arrowUpLayout.setOnClickListener(this);

        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
    }

    /**
     * Buttons come from the header, so initViews must run first; checkBoxes keep the order area,
     * status, price.
     */
    public void initFilterButtons() {
        areaButton = (InfosPerYpAreaButton) headerView.findViewById(R.id.btn1);
        statusButton = (InfosPerYpAreaButton) headerView.findViewById(R.id.btn2);
        priceButton = (InfosPerYpAreaButton) headerView.findViewById(R.id.btn3);

        areaButton.setText("区域");
        statusButton.setText("售卖状态");
        priceButton.setText("总价");
        priceButton.setRightLineGone();
        checkBoxes = new CheckBox[]{areaButton.getCheckBtn(), statusButton.getCheckBtn(), priceButton.getCheckBtn()};

        areaButton.setOnClickListener(this);
        statusButton.setOnClickListener(this);
        priceButton.setOnClickListener(this);
    }

    /**
     * Adds all three panels to one container and hides them; commit runs later, so their views
     * exist only after the transaction executes.
     */
    public void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        areaFragment = new FragmentHouseAreaList();
        statusFragment = new FragmentHouseStatusList();
        priceFragment = new FragmentHousePriceList();

        fragmentTransaction.add(R.id.fragment_container, areaFragment);
        fragmentTransaction.add(R.id.fragment_container, statusFragment);
        fragmentTransaction.add(R.id.fragment_container, priceFragment);
        fragmentTransaction.hide(areaFragment);
        fragmentTransaction.hide(statusFragment);
        fragmentTransaction.hide(priceFragment);
        fragments = new Fragment[]{areaFragment, statusFragment, priceFragment};
        fragmentTransaction.commit();
    }

    /**
     * houses goes to the adapter and moreHouses to each loader, then the first page is requested
     * with codes "000".
     */
    public void initData() {
        handler = new ResultHandler();
        houses = new ArrayList<>();
        adapter = new HouseListAdapter(this, houses);
        moreHouses = new ArrayList<>();
        queryParams = areaParam + statusParam + priceParam;
        loadHouses();
    }

    // ========== 筛选逻辑 ==========

    public void showFilter(View v, InfosPerYpAreaButton yb, CheckBox cb, Fragment f) {
        // Places the panel container just below the header; getTop is negative once the header
        // scrolls up, so the panel follows it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
        lp.setMargins(0, headerView.getHeight() + headerView.getTop(), 0, 0);
        fragmentContainer.setLayoutParams(lp);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        boolean isChecked = cb.isChecked();
        // First click ever: show this panel and check its box.
        if (selectedButton == null) {
            cb.setChecked(true);
            ft.show(f);
        } else if (selectedButton == yb) {
            if (f.isHidden()) {
                ft.show(f);
            } else {
                ft.hide(f);
            }
            cb.setChecked(!isChecked);
        } else {
            hideFilters(ft);
            ft.show(f);
            cb.setChecked(true);
        }
        // Stores the clicked view itself, cast to the button type.
        selectedButton = (InfosPerYpAreaButton) v;
        ft.commit();
    }

    /**
     * Hides all panels in one transaction and unchecks boxes of panels that were showing.
     */
    public void hideAllFilters() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            ft.hide(fragments[i]);
            // isHidden still reports the state before this transaction commits, so it tells which
            // panels were open.
            if (!fragments[i].isHidden()) {
                ft.hide(fragments[i]);
                checkBoxes[i].setChecked(false);
            }
        }
        ft.commit();
    }

    /**
     * Adds hides to the caller's transaction without committing it; the caller commits.
     */
    public void hideFilters(FragmentTransaction ft) {
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i].setChecked(false);
        }
        for (int i = 0; i < fragments.length; i++) {
            ft.hide(fragments[i]);
        }
    }

    /**
     * Closes the area panel, stores the code and row, and reloads only if the combination changed.
     */
    @Override
    public void onAreaPicked(String code, String name, int index) {
        areaParam = code;
        areaIndex = index;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(fragments[0]);
        // commitAllowingStateLoss does not throw if the state was already saved.
        ft.commitAllowingStateLoss();
        checkBoxes[0].setChecked(false);
        queryParams = areaParam + statusParam + priceParam;
        // Example: with "000" stored, picking area code "3" makes "300", so the label changes and
        // the list reloads; picking "0" again does nothing.
        if (!queryParams.equals(prefs.get("tempParams_house"))) {
            adapter.enabled = true;
            areaButton.setText(name);
            refreshList();
        }
    }

    @Override
    public void onStatusPicked(String code, String label, int index) {
        statusParam = code;
        statusIndex = index;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(fragments[1]);
        ft.commitAllowingStateLoss();
        checkBoxes[1].setChecked(false);
        queryParams = areaParam + statusParam + priceParam;
        if (!queryParams.equals(prefs.get("tempParams_house"))) {
            adapter.enabled = true;
            statusButton.setText(label);
            refreshList();
        }
    }

    @Override
    public void onPricePicked(String code, String label, int index) {
        priceParam = code;
        priceIndex = index;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(fragments[2]);
        ft.commitAllowingStateLoss();
        checkBoxes[2].setChecked(false);
        queryParams = areaParam + statusParam + priceParam;
        if (!queryParams.equals(prefs.get("tempParams_house"))) {
            adapter.enabled = true;
            priceButton.setText(label);
            refreshList();
        }
    }

    /**
     * -1 shows the default caption; any other index reads the FilterOptions label arrays.
     */
    public void updateFilterLabels() {
        if (areaIndex == -1) {
            areaButton.setText("区域");
        } else {
            areaButton.setText(FilterOptions.CITY_LABELS[areaIndex]);
        }
        if (statusIndex == -1) {
            statusButton.setText("售卖状态");
        } else {
            statusButton.setText(FilterOptions.STATUS_LABELS[statusIndex]);
        }
        if (priceIndex == -1) {
            priceButton.setText("总价");
        } else {
            priceButton.setText(FilterOptions.PRICE_LABELS[priceIndex]);
        }
    }

    // ========== 数据加载 ==========

    public final void loadHouses() {
        // isLoggedIn is true when NetworkUtils.checkNetwork gives a non-empty string; otherwise
        // the list is hidden, openLogin runs and the no-network layout shows.
        if (!isLoggedIn()) {
            listView.setVisibility(View.GONE);
            openLogin();
            noWifiLayout.setVisibility(View.VISIBLE);
        } else {
            noWifiLayout.setVisibility(View.GONE);
            // Returns silently once the last page has been reached.
            if (!hasMore) {
                return;
            }
            // The static flag lets one request run at a time; a second call while it is set does
            // nothing.
            if (!HouseListLoader.loading) {
                if (moreHouses.size() == 0) {
                    listView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingImage.startSpinning();
                }
                HouseListLoader.loading = true;
                // Page goes as a string; the loader writes into moreHouses and answers through
                // handler.
                loader = new HouseListLoader(this, moreHouses, handler, areaParam, statusParam, priceParam, "" + page);
                loader.loadHouses();
            }
        }
    }

    /**
     * Starts over for the current filters: empties both lists, resets page to 1 and hasMore to
     * true, restores the footer, and loads.
     */
    public void refreshList() {
        // A request still in flight answers for the old filter; the reload runs once it returns.
        if (HouseListLoader.loading) {
            pendingRefreshes++;
            return;
        }
        // Re-attaching the emptied adapter shows the empty list and moves it back to the top.
        if (adapter != null) {
            houses.clear();
            adapter.notifyDataSetChanged();
            adapter.setLoading(false);
            listView.setAdapter(adapter);
        }
        page = 1;
        hasMore = true;
        moreHouses.clear();
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText("努力加载中...");
        arrowUpLayout.setVisibility(View.GONE);
        loadHouses();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row is position 0, so house index is position - 1: a click at position 1
        // opens houses[0], whose getFirstName is the id sent.
        ContactRecord house = houses.get(position - 1);
        Intent intent = new Intent(this, HouseDetailAct.class);
        intent.putExtra("houseid", house.getFirstName());
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For back, super.onKeyDown is not called, so handleBack alone decides whether panels
        // close or the screen does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back first closes any open filter panel and stays; only with no panel open does it close the
     * screen.
     */
    public void handleBack() {
        if (fragments != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            boolean hasVisible = false;
            for (int i = 0; i < fragments.length; i++) {
                ft.hide(fragments[i]);
                if (!fragments[i].isHidden()) {
                    ft.hide(fragments[i]);
                    checkBoxes[i].setChecked(false);
                    hasVisible = true;
                }
            }
            ft.commit();
            if (hasVisible) {
                return;
            }
        }
        closeList();
    }

    @Override
    public void finish() {
        // Removes this screen from the app's activity registry before finishing, then plays the
        // reverse slide.
        MyApplication.getInstance().removeActivity(HouseList.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * With is19, StatusBarDialog styles the system bar; otherwise the layout's own bar view is
     * coloured, shown and given a height of MyApplication.launchCount pixels when that is
     * positive. "default" means white.
     */
    @Override
    public void initStatusBar(boolean is19, String color) {
        if (is19) {
            StatusBarDialog dialog = new StatusBarDialog(this);
            dialog.setLightStatusIcons(true);
            dialog.setTranslucent(false);
            if (color.equals("default")) {
                dialog.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                dialog.setBackgroundColor(Color.parseColor(color));
            }
        } else {
            LinearLayout statusBar = (LinearLayout) findViewById(R.id.base_statusbar);
            if (color.equals("default")) {
                statusBar.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                statusBar.setBackgroundColor(Color.parseColor(color));
            }
            statusBar.setVisibility(View.VISIBLE);
            if (MyApplication.launchCount > 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.launchCount);
                statusBar.setLayoutParams(params);
            }
        }
    }

    @Override
    public void openHome() {
        ToastUtil.openHome(this);
    }

    @Override
    public boolean isLoggedIn() {
        // Returns true whenever the network check gives any non-empty string.
        return !NetworkUtils.checkNetwork(this).equals("");
    }

    @Override
    public void openLogin() {
        ToastUtil.openLoginPage(this);
    }

    @Override
    public void navigateTo(String message) {
        ToastUtil.navigateTo(this, message);
    }

    /**
     * Builds the dialog on first use with dim 0.6, then sets the text and shows it; dismissing
     * sets it to null, so the next call builds a new one.
     */
    @Override
    public void showLoadingDialog(String text) {
        if (loadingDialog == null) {
            loadingDialog = new DimDialog(this, R.style.dialog_loading);
            loadingDialog.setContentViewWithDim(R.layout.dialog_loading, 0.6f);
            loadingText = (TextView) loadingDialog.findViewById(R.id.loading_textview);
        }
        if (loadingText != null) {
            loadingText.setText(text);
        }
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

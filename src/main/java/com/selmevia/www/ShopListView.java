/*
 * Shows a paged list of shops that loads one page at a time as the user scrolls down. The
 * constructor inflates the layout and runs initViews and then initAdapter; reset or refreshOnShow
 * starts the first load. loadData copies the filter fields into the static FilterState and passes
 * newShops and the handler to ShopListLoader2. The loader replies with ShopListHandler messages,
 * which copy newShops into shops, update hasNext and the page counters, and switch between the
 * no-network, loading and list layouts. The loader's loading flag is shared state that stops a
 * second request from starting while one is running.
 */
package com.selmevia.www;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.captcha.ShopListLoader2;
import app.common.FilterState;
import app.dialog.DimDialog;
import app.model.MapPoi;
import util.AppUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import com.adapter.ShopItemAdapter_new;
import com.config.MyApplication;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;

public class ShopListView implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int PAGE_SIZE = 20;

    /**
     * These filter fields are copied from the static FilterState once, when the object is built;
     * loadData later writes them back into FilterState.
     */
    public String sortKey = FilterState.statusCode;
    public String sortOrder = FilterState.sourceCode;
    public String filterType = FilterState.versionCode;
    public String cityCode = FilterState.regionId;
    public String regionCode = FilterState.regionName;
    public int pageNumber = FilterState.pageIndex;
    public boolean hasNext = FilterState.hasMore;
    public int categoryId = FilterState.levelId;
    public int subCategoryId = FilterState.areaId;
    public int brandId = FilterState.orderId;
    public int ageFilter = FilterState.districtId;
    public int priceFilter = FilterState.streetId;
    public String keywordText = FilterState.regionLabel;
    public RecyclerView listView;
    public View footerView;
    public ShopItemAdapter_new adapter;
    public Handler handler;
    public boolean dialogShown = false;
    public int pageCount = 0;
    /**
     * Passed unchanged to the loader with every page request.
     */
    public String sinceId = "0";

    public View rootView;
    public Message message = new Message();
    public ProgressBar footerProgress;
    public TextView footerText;

    public int currentOffset = 0;
    public int totalCount = 0;
    public DimDialog loadingDialog;
    public TextView loadingText;
    public MyApplication app;
    public SmartRefreshLayout refreshLayout;
    public String topText = "";
    public String noReviewsText = "";
    public int otherPageIndex = 1;
    public boolean isLoadingMore = false;
    public BaseActivity activity;
    /**
     * These "-1" defaults and keywordFilter are passed to the loader as they are on every request.
     */
    public String cityFilter = "-1";
    public String typeFilter = "-1";
    public String regionFilter = "-1";
    public String sortFilter = "-1";
    public String statusFilter = "-1";
    /**
     * Filled from the first response that carries "list_sid" and kept until reset clears it.
     */
    public String listSid = "";
    public boolean listSidLoaded = false;
    public String keywordFilter = "";
    public PrefsStore cacheStore;
    public LinearLayout noWifiLayout;
    public LinearLayout loadingLayout;
    public TextView refreshButton;
    /**
     * Becomes true once a message 1 has been handled, so refreshOnShow does not reset a list that
     * has already loaded.
     */
    public boolean pendingLoad = false;
    public ShopListLoader2 dataLoader;
    /**
     * shops backs the adapter; newShops is the buffer the loader fills, and it is copied into
     * shops on messages 1 and 4.
     */
    public ArrayList<MapPoi> shops;
    public ArrayList<MapPoi> newShops;
    public String tempParams;

    /**
     * The retry button on the no-network layout calls loadData again without resetting the page
     * counters.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_refresh:
                loadData();
                break;
        }
    }

    /**
     * The order matters: initViews needs rootView, and reset later uses views from initViews and
     * lists from initAdapter. No request is sent here. The "tempParams_shop" entry is cleared to
     * an empty string before any load.
     */
    public ShopListView(BaseActivity parent) {
        this.activity = parent;

        dataLoader = new ShopListLoader2(parent);
        rootView = View.inflate(activity, R.layout.shop_list_view, null);
        cacheStore = new PrefsStore(activity);
        cacheStore.putString("tempParams_shop","");
        isLoadingMore = false;
        initViews();
        initAdapter();

    }

    /**
     * The adapter wraps the shops list itself, so changing shops and then calling
     * notifyDataSetChanged updates the screen.
     */
    public void initAdapter() {
        handler = new ShopListHandler();
        shops = new ArrayList<>();
        adapter = new ShopItemAdapter_new(activity, shops, "dianpu_list");
        newShops = new ArrayList<>();
    }

    /**
     * Clears both lists and all server-provided text, and puts the page counters back to 1. This
     * lets loadData treat the next request as a first page, which turns load-more back on. Setting
     * the adapter again also returns the list to its top.
     */
    public void reset() {
        if (adapter != null) {
            shops.clear();
            adapter.notifyDataSetChanged();
            adapter.setLoading(false);
            listView.setAdapter(adapter);
        }
        pageNumber = 1;
        otherPageIndex = 1;
        hasNext = true;
        newShops.clear();
        topText = "";
        noReviewsText = "";
        listSid = "";
        listSidLoaded = false;
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText("努力加载中...");
        loadData();
    }

    /**
     * The dialog is built on the first call and reused; dismissLoading sets it to null, so the
     * next call builds a new one.
     */
    public void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = new DimDialog(activity, R.style.dialog_loading);
            loadingDialog.setContentViewWithDim(R.layout.dialog_loading, 0.6f);
            loadingText = (TextView) loadingDialog.findViewById(R.id.loading_textview);
        }
        if (loadingText != null) {
            loadingText.setText(text);
        }
        loadingDialog.show();
    }

    /**
     * Steps run in order: a network check, then the end-of-list check, then the busy check. Each
     * early return still calls finishLoadMore, so the footer spinner never stays on.
     */
    public final void loadData() {
        if (!hasCityCode()) {
            refreshLayout.setVisibility(View.GONE);
            showNoNetwork();
            noWifiLayout.setVisibility(View.VISIBLE);
            refreshLayout.finishLoadMore();
            return;
        }
        noWifiLayout.setVisibility(View.GONE);
        // After a page reports no next page, scrolling only stops the spinner and sends no
        // request.
        if (!hasNext) {
            refreshLayout.finishLoadMore();
            return;
        }
        // On page 1, load-more is turned back on and the no-more-data state set by a previous list
        // is cleared.
        if (pageNumber == 1) {
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.resetNoMoreData();
        }
        // Skips the request while the loader is busy, so a second scroll cannot send a duplicate
        // page request.
        if (!dataLoader.loading) {

            // An empty buffer means nothing is on screen yet, so the full-screen loading layout
            // replaces the list.
            if (newShops.size() == 0) {
                refreshLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            // Publish the current filters globally before querying
            FilterState.statusCode = sortKey;

            FilterState.sourceCode = sortOrder;

            FilterState.versionCode = filterType;

            FilterState.regionId = cityCode;

            // The region name is always cleared before a query, whatever regionCode holds.
            FilterState.regionName = "";

            String currentSortKey = FilterState.statusCode;
            String currentSortOrder = FilterState.sourceCode;
            String currentCityId = FilterState.regionId;
            String currentFilterType = FilterState.versionCode;
            dataLoader.loading = true;
            // The page number is sent as text, for example "1" for the first page after reset.
            dataLoader.setParams(newShops, handler, currentSortKey, currentSortOrder, currentCityId, currentFilterType, pageNumber + "", sinceId, cityFilter, typeFilter, regionFilter, sortFilter, statusFilter, keywordFilter);
            dataLoader.loadShops();
        }
    }

    /**
     * position indexes shops directly; the item's key is sent as "sid" and its code as "catid" to
     * ShopDetailAct.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MapPoi selectedItem = shops.get(position);
        Intent intent = new Intent(activity, ShopDetailAct.class);
        intent.putExtra("sid", selectedItem.getKey());
        intent.putExtra("catid", selectedItem.getCode());
        activity.startActivity(intent);
    }

    /**
     * Returns false if the stored country is "CN", or if both stored coordinates are blank or
     * zero. For example, lng "" and lat "" both become 0f and give false, while lng "116.4" gives
     * true. Text that is not a number makes Float.parseFloat throw NumberFormatException.
     */
    public final boolean isLocationValid() {
        String country = cacheStore.getString("locationCountry");
        if (country.equals("CN")) {
            return false;
        }
        String lng = cacheStore.getString("lastLocationLongitude");
        String lat = cacheStore.getString("lastLocationLatitude");
        float lngFloat = AppUtils.isNotBlank(lng) ? Float.parseFloat(lng) : 0f;
        float latFloat = AppUtils.isNotBlank(lat) ? Float.parseFloat(lat) : 0f;
        if (lngFloat == 0.0f && latFloat == 0.0f) {
            return false;
        } else {
            return true;
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Pull-to-refresh is turned off, so more data only comes from load-more at the bottom. The
     * list stays hidden until the first page arrives.
     */
    public void initViews() {
        noWifiLayout = (LinearLayout) rootView.findViewById(R.id.include_nowifi);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.include_loading);
        refreshButton = (TextView) rootView.findViewById(R.id.tv_refresh);
        refreshButton.setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smartRefreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setVisibility(View.GONE);
        // The loader's busy flag is checked here as well, so a load-more gesture during a request
        // only leaves the footer spinning until the handler finishes it.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (!dataLoader.loading) {
                    loadData();
                }
            }
        });
        ClassicsFooter footer = (ClassicsFooter) refreshLayout.getRefreshFooter();
        // A finish duration of 0 hides the footer as soon as finishLoadMore is called.
        footer.setFinishDuration(0);
        listView = (RecyclerView) rootView.findViewById(R.id.infos_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(linearLayoutManager);
        // footerProgress and footerText come from this separately inflated footer layout; reset
        // and the handler change them.
        footerView = View.inflate(activity, R.layout.listview_footer, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
        footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
        app = MyApplication.getInstance();
    }

    /**
     * FilterState is reset before the list, so the next load uses the default filters. Once a page
     * has loaded, pendingLoad blocks this call.
     */
    public void refreshOnShow() {
        if (!pendingLoad) {
            FilterState.reset();
            reset();
        }
    }

    /**
     * Returns true when NetworkUtils reports any network type, that is, a non-empty string; it
     * does not look at any city value.
     */
    public boolean hasCityCode() {
        String networkType = NetworkUtils.checkNetwork(activity);
        if (networkType.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void showNoNetwork() {
        ToastUtil.showNoNetwork(activity);
    }

    /**
     * Only shows a "no more data" toast; no view is hidden here.
     */
    public void hideFooter() {
        ToastUtil.showNoMoreData(activity);
    }

    public void showToast(String text) {
        ToastUtil.showToast(activity, text);
    }

    // Message codes: 0 network failure, 1 list loaded and adapter attached,
    // 2 no data, 4 list refreshed, 5 error text in "errorStr"
    @SuppressLint("HandlerLeak")
    public class ShopListHandler extends Handler {
        /**
         * This runs on the thread that created the handler, so the view changes below happen on
         * that thread.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The request failed, so the list is hidden and the retry layout is shown in its
                // place.
                case 0:
                    loadingLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    noWifiLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showNetworkError(activity);
                    refreshLayout.finishLoadMore();
                    break;
                case 1:
                    // The request parameters are saved only after a successful load.
                    cacheStore.putString("tempParams_shop", tempParams);
                    // A missing "ifHaveNextPage" or any value other than "no" keeps paging on.
                    if (msg.getData().getString("ifHaveNextPage") != null) {
                        if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                            hasNext = false;
                        } else {
                            hasNext = true;
                        }
                    } else {
                        hasNext = true;
                    }
                    Bundle data = msg.getData();
                    topText = data.getString("topstr");
                    noReviewsText = data.getString("noreviews");
                    // Bundle.getInt returns 0 when the key is absent, and the posted runnable then
                    // raises it to 1.
                    otherPageIndex = data.getInt("otherPageIndex");
                    if (AppUtils.isBlank(listSid)) {
                        listSid = data.getString("list_sid");
                    }
                    // shops is replaced with the whole buffer, not added to, so it always shows
                    // exactly what newShops holds.
                    shops.clear();
                    shops.addAll(newShops);
                    loadingLayout.setVisibility(View.GONE);
                    pendingLoad = true;
                    // The 1 ms post runs the view updates on a later pass of the message loop,
                    // after the loading layout has been hidden.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            refreshLayout.setVisibility(View.VISIBLE);
                            if (!hasNext) {
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText("没有更多数据了");
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                refreshLayout.setEnableLoadMore(false);
                                // On the last page a visible MapPoi is added at the end of the
                                // list as the end-of-list row, and load-more is turned off.
                                MapPoi addMessage = new MapPoi();
                                addMessage.setVisible(true);
                                shops.add(addMessage);
                            }
                            refreshLayout.finishLoadMore();
                            adapter.notifyDataSetChanged();
                            // Setting the adapter again returns the list to its top; message 4
                            // skips this and keeps the scroll position.
                            listView.setAdapter(adapter);
                            // The page counters go up only after the page is shown; for example,
                            // page 1 sets pageNumber to 2 for the next loadData.
                            pageNumber++;
                            otherPageIndex++;
                        }
                    }, 1);
                    break;
                // No data came back, so paging stops and a toast tells the user the list has
                // ended.
                case 2:
                    hasNext = false;
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText("没有更多数据了");
                    loadingLayout.setVisibility(View.GONE);
                    hideFooter();
                    refreshLayout.finishLoadMore();
                    break;
                // Same as message 1, except that it keeps the current adapter, does not save
                // tempParams and leaves pendingLoad unchanged.
                case 4:
                    if (msg.getData().getString("ifHaveNextPage") != null) {
                        if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                            hasNext = false;
                        } else {
                            hasNext = true;
                        }
                    } else {
                        hasNext = true;
                    }
                    Bundle bundle = msg.getData();
                    topText = bundle.getString("topstr");
                    noReviewsText = bundle.getString("noreviews");
                    otherPageIndex = bundle.getInt("otherPageIndex");
                    if (AppUtils.isBlank(listSid)) {
                        listSid = bundle.getString("list_sid");
                    }
                    shops.clear();
                    shops.addAll(newShops);
                    loadingLayout.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!hasNext) {
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText("没有更多数据了");
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                refreshLayout.setEnableLoadMore(false);
                                MapPoi addMessage = new MapPoi();
                                addMessage.setVisible(true);
                                shops.add(addMessage);
                            }
                            refreshLayout.setVisibility(View.VISIBLE);
                            refreshLayout.finishLoadMore();
                            adapter.notifyDataSetChanged();
                            pageNumber++;
                            otherPageIndex++;
                        }
                    }, 1);
                    break;
                // The error text sent by the loader under "errorStr" is shown as a toast, and the
                // list keeps what it already had.
                case 5:
                    loadingLayout.setVisibility(View.GONE);
                    String errorMessage = msg.getData().getString("errorStr");
                    ToastUtil.showToast(activity, errorMessage);
                    refreshLayout.finishLoadMore();
                    break;
            }
        }
    }
}

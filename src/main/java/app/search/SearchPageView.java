/*
 * Runs one search result page for a single category, picked by the category string given at
 * construction, and shows the results in a ListView with loading, no-network and no-data panels.
 * submitSearch resets the page state and calls loadData, which starts that category's search task
 * with a buffer list and the current handler. The task's replies arrive as messages at
 * ResultHandler, which copies the buffer into the list the adapter shows and advances pageIndex.
 * ScrollListener asks for the next page when the list reaches its bottom, and pauses or resumes
 * image loading during flings. Busy flags are static fields on the task classes, so pages that use
 * the same task class share them.
 */
package app.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmevia.www.AdDetailAct;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.ForumDetail;
import com.selmevia.www.InfoDetail;
import com.selmevia.www.R;
import com.selmevia.www.ShopDetailAct;
import com.selmevia.www.ZhuantiAct;
import com.view.LoadingImageView;

import app.adapter.ForumSearchAdapter;
import app.adapter.InfoListAdapter3;
import app.adapter.ListingAdapter2;
import app.adapter.ShopListAdapter2;
import app.common.FilterState;
import app.config2.ApiConstants;
import listener.EndlessScrollListener;
import app.model.AdItem3;
import app.model.ContactItem;
import app.model.ItemDetail;
import app.model.MapPoi;
import app.model.NamePair;
import app.captcha.ForumSearchTask;
import app.captcha.InfoSearchTask;
import app.captcha.NewsSearchTask;
import app.captcha.ShopOrderListTask;
import app.captcha.ShopSearchTask;
import util.AppUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import java.util.ArrayList;

/**
 * Listens for clicks only on views registered with it; category is set in the constructor and no
 * method here changes it.
 */
public class SearchPageView implements View.OnClickListener {
    public BaseActivity activity;
    public ListingAdapter2 adAdapter;
    /**
     * Each buffer and list pair works the same way: the search task is handed the buffer to fill,
     * and the handler copies the buffer into the list, which is the one the adapter and item
     * clicks read.
     */
    public ArrayList<AdItem3> adBuffer;
    public ArrayList<AdItem3> adList;
    public InfoListAdapter3 infoAdapter;
    public ArrayList<ItemDetail> infoBuffer;
    public ArrayList<ItemDetail> infoList;
    public String keyword;
    /**
     * Next page to request; starts at 1, is reset to 1 by submitSearch and goes up by one each
     * time the handler applies a reply with code 1 or 4.
     */
    public int pageIndex;
    public View rootView;
    public LinearLayout searchListLayout;
    public ShopListAdapter2 shopAdapter;
    public String category;
    public ForumSearchAdapter forumAdapter;
    public ArrayList<ContactItem> forumBuffer = new ArrayList<>();
    public ArrayList<ContactItem> forumList = new ArrayList<>();
    public NewsSearchTask infoLoader;
    /**
     * Replaced on each new keyword; a task keeps the handler that was current when it started, so
     * ResultHandler can spot stale replies by comparing itself to this field.
     */
    public Handler handler;
    public PrefsStore historyStore;
    public View footerView;
    public LinearLayout loadingLayout;
    public LoadingImageView loadingImage;
    public LinearLayout noWifiLayout;
    public TextView refreshButton;
    public LinearLayout noDataLayout;
    public TextView noDataText;
    /**
     * Starts from the shared FilterState.hasMore value; loadData requests nothing while this is
     * false, and submitSearch sets it to true.
     */
    public boolean canLoadMore = FilterState.hasMore;
    public ProgressBar loadMoreProgress;
    public TextView loadMoreText;
    /**
     * True after a code 1 reply that had results, false after one that had none.
     */
    public boolean dataLoaded = false;
    public InfoSearchTask yellowLoader;
    public ShopSearchTask shopLoader;
    /**
     * Filled from the reply fields noyp and noperson, and handed to the next InfoSearchTask.
     */
    public String noYpMessage;
    public String noPersonMessage;
    public ForumSearchTask forumLoader;
    public ShopOrderListTask flashLoader;
    public ListView listView;
    /**
     * Window from the last image refresh in onScroll; -1 means nothing is recorded, so the next
     * resume after a pause always refreshes.
     */
    public int lastFirstVisible = -1;
    public int lastVisibleCount = -1;
    public ArrayList<MapPoi> shopBuffer = new ArrayList<>();
    public ArrayList<MapPoi> shopList = new ArrayList<>();

    /**
     * Builds the view tree and wires the listeners but sends no request; the first request comes
     * from submitSearch or the refresh button.
     */
    public SearchPageView(BaseActivity activity, String category) {
        this.activity = activity;
        this.category = category;
        // An empty keyword lets submitSearch accept any first non-blank keyword, because it only
        // skips a keyword equal to the current one.
        keyword = "";
        pageIndex = 1;
        adList = new ArrayList<>();
        adBuffer = new ArrayList<>();
        infoList = new ArrayList<>();
        infoBuffer = new ArrayList<>();
        // Initialize the Handler and other helpers.
        handler = new ResultHandler();
        // Preference store that keeps the last ifHaveNextPage answer as 0 or 1; the handler falls
        // back to it when a reply lacks that field.
        historyStore = new PrefsStore(activity);

        // Inflate the pager item.
        rootView = View.inflate(activity, R.layout.search_view_pager_item, null);
        // Get the search list layout.
        searchListLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_list);
        // The result area stays hidden until submitSearch accepts a keyword.
        searchListLayout.setVisibility(View.GONE);

        // Get the ListView.
        listView = (ListView) rootView.findViewById(R.id.listview);
        // A color of 0 is fully transparent, so tapped rows show no selector highlight.
        listView.setSelector(new ColorDrawable(0));
        // Set item click listener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the displayed list of this page's category, not its buffer; the
                // footer is added as not selectable, so tapping it does not reach this listener.
                if (category.equals("资讯")) {
                    ItemDetail info = infoList.get(position);
                    String infoUrl = info.getUrl();
                    Intent intent = new Intent();
                    intent.setClass(activity, InfoDetail.class);
                    // The item's URL is sent under the key infoId; the category name and id are
                    // added only when the item has an account pair, with the pair's value as the
                    // name and its key as the id.
                    intent.putExtra("infoId", infoUrl);
                    NamePair catInfo = info.getAccount();
                    if (catInfo != null) {
                        String catName = catInfo.getValue();
                        String catId = catInfo.getKey();
                        intent.putExtra("catName", catName);
                        intent.putExtra("catId", catId);
                    }
                    activity.startActivity(intent);
                } else if (category.equals("个人") || category.equals("黄页")) {
                    AdItem3 ad = adList.get(position);
                    Intent intent = new Intent(activity, AdDetailAct.class);
                    intent.putExtra("adId", ad.getAdId());
                    intent.putExtra("position", position);
                    activity.startActivity(intent);
                } else if (category.equals("店铺")) {
                    MapPoi shop = shopList.get(position);
                    Intent intent = new Intent(activity, ShopDetailAct.class);
                    intent.putExtra("sid", shop.getKey());
                    intent.putExtra("catid", shop.getCode());
                    activity.startActivity(intent);
                } else if (category.equals("闪购")) {
                    MapPoi shop = shopList.get(position);
                    // The page URL is the order flash value followed by m/shop-<key>.html; for
                    // example, a base of B and a key of 7 give Bm/shop-7.html. When that value is
                    // blank, the screen opens with an empty url.
                    String orderUrl = AppUtils.getFlashValue(activity, "order");
                    String urlStr = "";
                    if (AppUtils.isNotBlank(orderUrl)) {
                        urlStr = orderUrl + "m/shop-" + shop.getKey() + ".html";
                    }
                    Intent intent = new Intent(activity, ZhuantiAct.class);
                    intent.putExtra("url", urlStr);
                    activity.startActivity(intent);
                } else if (category.equals("论坛")) {
                    ContactItem forum = forumList.get(position);
                    Intent intent = new Intent(activity, ForumDetail.class);
                    // The tid extra comes from the item's getKind value.
                    intent.putExtra("tid", forum.getKind());
                    activity.startActivity(intent);
                }
            }
        });

        // "Load more" footer.
        footerView = View.inflate(activity, R.layout.listview_footer, null);
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
        loadMoreText = (TextView) footerView.findViewById(R.id.getmore_textview);
        // Add a scroll listener that taps into list item loading.
        listView.setOnScrollListener(new EndlessScrollListener(new ScrollListener()));
        // Added as not selectable; the footer stays attached for the page's lifetime, and its text
        // and progress bar show whether more pages exist.
        listView.addFooterView(footerView, null, false);

        // No network layout.
        noWifiLayout = (LinearLayout) rootView.findViewById(R.id.include_nowifi);
        refreshButton = (TextView) rootView.findViewById(R.id.tv_refresh);
        refreshButton.setOnClickListener(this);
        // Loading layout.
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.include_loading);
        loadingImage = (LoadingImageView) rootView.findViewById(R.id.img_loading);
        loadingImage.loadListAnimation();
        // No data layout.
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.include_nodata);
        noDataText = (TextView) rootView.findViewById(R.id.tv_nodata_msg);
        // Fixed no-data text; the handler shows noDataLayout when a code 1 reply leaves the buffer
        // empty.
        noDataText.setText("暂无数据");
        noDataLayout.setVisibility(View.GONE);
        // onEmptyData has an empty body in this class, so this call changes nothing unless a
        // subclass overrides it.
        onEmptyData();
    }

    /**
     * Static accessors take the page as an argument; each setter returns the value it stored, so
     * it can be used inside an expression.
     */
    public static int getLastFirstVisible(SearchPageView page) {
        return page.lastFirstVisible;
    }

    public static int setLastFirstVisible(SearchPageView page, int lastFirstVisible) {
        page.lastFirstVisible = lastFirstVisible;
        return lastFirstVisible;
    }

    public static int getLastVisibleCount(SearchPageView page) {
        return page.lastVisibleCount;
    }

    public static int setLastVisibleCount(SearchPageView page, int lastVisibleCount) {
        page.lastVisibleCount = lastVisibleCount;
        return lastVisibleCount;
    }

    /**
     * Called whenever a reply leaves the page with no items; it does nothing in this class.
     */
    public void onEmptyData() {
    }

    @SuppressLint({"HandlerLeak"})
    public class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply to a search that a newer keyword has replaced is dropped.
            if (this != SearchPageView.this.handler) {
                return;
            }
            // Code 0 shows the no-network panel, 1 applies a page and may create the adapter, 2
            // closes paging, 4 applies a page to an existing adapter, 5 shows the errorStr text;
            // other codes are ignored.
            switch (msg.what) {
                case 0:
                    // The spinner stops, and the no-network panel with its refresh button takes
                    // the list's place.
                    loadingLayout.setVisibility(View.GONE);
                    loadingImage.stopSpinning();
                    listView.setVisibility(View.GONE);
                    noWifiLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showNetworkError(activity);
                    break;
                case 1:
                    // Update the next-page flag.
                    if (msg.getData().getString("ifHaveNextPage") != null) {
                        if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                            historyStore.putString("ifHaveNextPage", "0");
                            canLoadMore = false;
                        } else {
                            historyStore.putString("ifHaveNextPage", "1");
                            canLoadMore = true;
                        }
                    } else {
                        String value = historyStore.getString("ifHaveNextPage");
                        if (!AppUtils.isNotBlank(value) || !value.equals("1")) {
                            canLoadMore = false;
                        } else {
                            canLoadMore = true;
                        }
                    }
                    loadingLayout.setVisibility(View.GONE);
                    if (!canLoadMore) {
                        loadMoreProgress.setVisibility(View.GONE);
                        loadMoreText.setText("没有更多数据了");
                    }
                    // Each empty-result branch returns before the delayed update, so the shown
                    // list is not touched and pageIndex does not advance; only the loading panel
                    // has been hidden.
                    if (category.equals("个人") || category.equals("黄页")) {
                        noYpMessage = msg.getData().getString("noyp");
                        noPersonMessage = msg.getData().getString("noperson");
                        if (adBuffer.size() == 0) {
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            onEmptyData();
                            dataLoaded = false;
                            return;
                        } else {
                            dataLoaded = true;
                        }
                    } else if (category.equals("资讯")) {
                        if (infoBuffer.size() == 0) {
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            onEmptyData();
                            dataLoaded = false;
                            return;
                        } else {
                            dataLoaded = true;
                        }
                    } else if (category.equals("店铺") || category.equals("闪购")) {
                        if (shopBuffer.size() == 0) {
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            onEmptyData();
                            dataLoaded = false;
                            return;
                        } else {
                            dataLoaded = true;
                        }
                    } else if (category.equals("论坛")) {
                        if (forumBuffer.size() == 0) {
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            onEmptyData();
                            dataLoaded = false;
                            return;
                        } else {
                            dataLoaded = true;
                        }
                    }
                    // The copy and adapter work is posted on a new Handler for the current thread,
                    // to run 1 ms later, rather than run inside handleMessage.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            if (category.equals("个人") || category.equals("黄页")) {
                                // The shown list is cleared and refilled from the buffer, so it
                                // ends up holding exactly the buffer's items.
                                adList.clear();
                                adList.addAll(adBuffer);
                            } else if (category.equals("资讯")) {
                                infoList.clear();
                                infoList.addAll(infoBuffer);
                            } else if (category.equals("店铺") || category.equals("闪购")) {
                                shopList.clear();
                                shopList.addAll(shopBuffer);
                            } else if (category.equals("论坛")) {
                                forumList.clear();
                                forumList.addAll(forumBuffer);
                            }
                            // Check the category and set the adapter/UI.
                            if (category.equals("个人") || category.equals("黄页")) {
                                // Adapters are created once, on the first reply with results, and
                                // bound to the list object; the lists are cleared and refilled in
                                // place and never reassigned, so the adapter always sees the
                                // current data.
                                if (adAdapter == null) {
                                    adAdapter = new ListingAdapter2(activity, adList);
                                    listView.setAdapter(adAdapter);
                                }
                            } else if (category.equals("资讯")) {
                                if (infoAdapter == null) {
                                    infoAdapter = new InfoListAdapter3(activity, infoList, "info_search");
                                    listView.setAdapter(infoAdapter);
                                }
                            } else if (category.equals("店铺") || category.equals("闪购")) {
                                if (shopAdapter == null) {
                                    // 店铺 and 闪购 share shopList and one ShopListAdapter2, which is
                                    // told which one it serves by the layout name string.
                                    if (category.equals("店铺")) {
                                        shopAdapter = new ShopListAdapter2(activity, shopList, "dianpu_search_list");
                                    } else {
                                        shopAdapter = new ShopListAdapter2(activity, shopList, "dianpu_search_list_shangou");
                                    }
                                    listView.setAdapter(shopAdapter);
                                }
                            } else if (category.equals("论坛")) {
                                if (forumAdapter == null) {
                                    forumAdapter = new ForumSearchAdapter(activity, forumList);
                                    listView.setAdapter(forumAdapter);
                                }
                            }
                            if (category.equals("个人") || category.equals("黄页")) {
                                adAdapter.notifyDataSetChanged();
                            } else if (category.equals("资讯")) {
                                infoAdapter.notifyDataSetChanged();
                            } else if (category.equals("店铺") || category.equals("闪购")) {
                                shopAdapter.notifyDataSetChanged();
                            } else if (category.equals("论坛")) {
                                forumAdapter.notifyDataSetChanged();
                            }
                            // Advances only after the data is applied; for example, the first
                            // reply for page 1 leaves pageIndex at 2, the page the next loadData
                            // asks for.
                            pageIndex += 1;
                        }
                    }, 1);
                    break;
                case 2:
                    // Closes paging for this keyword until submitSearch sets canLoadMore again; if
                    // the buffer is empty, the list is also hidden, but the no-data panel is not
                    // shown.
                    canLoadMore = false;
                    loadMoreProgress.setVisibility(View.GONE);
                    loadMoreText.setText("没有更多数据了");
                    loadingLayout.setVisibility(View.GONE);
                    dismissLoading();
                    if (category.equals("个人") || category.equals("黄页")) {
                        if (adBuffer.size() == 0) {
                            listView.setVisibility(View.GONE);
                            dismissLoading();
                            onEmptyData();
                        }
                    } else if (category.equals("资讯")) {
                        if (infoBuffer.size() == 0) {
                            listView.setVisibility(View.GONE);
                            dismissLoading();
                            onEmptyData();
                        }
                    } else if (category.equals("店铺") || category.equals("闪购")) {
                        if (shopBuffer.size() == 0) {
                            listView.setVisibility(View.GONE);
                            dismissLoading();
                            onEmptyData();
                        }
                    } else if (category.equals("论坛")) {
                        if (forumBuffer.size() == 0) {
                            listView.setVisibility(View.GONE);
                            dismissLoading();
                            onEmptyData();
                        }
                    }
                    break;
                case 4:
                    // Expects the reply to carry ifHaveNextPage; unlike code 1, it neither stores
                    // the flag nor turns paging back on.
                    if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                        canLoadMore = false;
                        loadMoreProgress.setVisibility(View.GONE);
                        loadMoreText.setText("没有更多数据了");
                    }
                    loadingLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // The category's adapter must already exist here, and only the code 1 path
                    // creates it; the list is updated right away, without the delay used by code
                    // 1.
                    if (category.equals("个人") || category.equals("黄页")) {
                        noYpMessage = msg.getData().getString("noyp");
                        noPersonMessage = msg.getData().getString("noperson");
                        adList.clear();
                        adList.addAll(adBuffer);
                    } else if (category.equals("资讯")) {
                        infoList.clear();
                        infoList.addAll(infoBuffer);
                    } else if (category.equals("店铺") || category.equals("闪购")) {
                        shopList.clear();
                        shopList.addAll(shopBuffer);
                    } else if (category.equals("论坛")) {
                        forumList.clear();
                        forumList.addAll(forumBuffer);
                    }
                    if (category.equals("个人") || category.equals("黄页")) {
                        adAdapter.notifyDataSetChanged();
                    } else if (category.equals("资讯")) {
                        infoAdapter.notifyDataSetChanged();
                    } else if (category.equals("店铺") || category.equals("闪购")) {
                        shopAdapter.notifyDataSetChanged();
                    } else if (category.equals("论坛")) {
                        forumAdapter.notifyDataSetChanged();
                    }
                    pageIndex += 1;
                    break;
                case 5:
                    loadingLayout.setVisibility(View.GONE);
                    // Shows the reply's errorStr text as a toast and leaves the list and the other
                    // panels as they are.
                    ToastUtil.showToast(activity, msg.getData().getString("errorStr"));
                    break;
            }
        }
    }

    public class ScrollListener implements EndlessScrollListener.ScrollCallback {
        ScrollListener() {
        }

        @Override
        public void onReachBottom(boolean loadMore) {
            // Each category checks its own task's static busy flag, so reaching the bottom while a
            // page is in flight starts nothing; loadData repeats this check and also needs
            // canLoadMore.
            if (loadMore) {
                // Load more items.
                if (category.equals("个人") || category.equals("黄页")) {
                    if (!InfoSearchTask.loading) {
                        loadData(keyword, pageIndex);
                    }
                } else if (category.equals("资讯")) {
                    if (!NewsSearchTask.loading) {
                        loadData(keyword, pageIndex);
                    }
                } else if (category.equals("店铺")) {
                    if (!ShopSearchTask.loading) {
                        loadData(keyword, pageIndex);
                    }
                } else if (category.equals("闪购")) {
                    if (!ShopOrderListTask.loading) {
                        loadData(keyword, pageIndex);
                    }
                } else if (category.equals("论坛")) {
                    if (!ForumSearchTask.loading) {
                        loadData(keyword, pageIndex);
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(int totalItemCount) {

        }

        @Override
        public void onScrollStarted() {

        }

        @Override
        public void onFlingChanged(boolean trackingIsTouch) {
            // Image loading is paused while trackingIsTouch is true, for the ad adapter and for
            // the 店铺 shop adapter only; the other categories are not affected.
            if (!category.equals("资讯")) {
                if (category.equals("个人") || category.equals("黄页")) {
                    adAdapter.setLoadingPaused(trackingIsTouch);
                } else if (category.equals("店铺")) {
                    shopAdapter.setImagesDisabled(trackingIsTouch);
                }
            }
        }

        @Override
        public void onScroll(int firstVisibleItem, int visibleItemCount) {
            if (!category.equals("资讯")) {
                if (category.equals("个人") || category.equals("黄页")) {
                    // On the first scroll event after a pause, the pause flag is cleared and
                    // images are requested again for the rows on screen.
                    if (adAdapter.loadingPaused) {
                        adAdapter.setLoadingPaused(false);
                        // The refresh runs only when the first position or the visible count
                        // changed since the last one, so the same window is not reloaded twice.
                        if (firstVisibleItem != getLastFirstVisible(SearchPageView.this)
                                || visibleItemCount != getLastVisibleCount(SearchPageView.this)) {
                            // The loop starts one row above the first visible row, clamped at 0,
                            // and stops below visibleItemCount and the list size; with
                            // firstVisibleItem 3 and visibleItemCount 5 it visits 2, 3 and 4.
                            int start2 = firstVisibleItem - 1;
                            if (start2 < 0) {
                                start2 = 0;
                            }
                            if (adAdapter != null) {
                                for (int count = start2; count < visibleItemCount && count < adList.size(); count++) {
                                    String adImageUrl = adList.get(count).getImageUrl();
                                    // Rows are found by a tag equal to their position; a position
                                    // with no laid-out row returns null and is skipped.
                                    ImageView imageView = (ImageView) listView.findViewWithTag(count);
                                    if (imageView != null) {
                                        if (AppUtils.isNotBlank(adImageUrl)) {
                                            // Stored image paths get ApiConstants.userAvatarUrl in
                                            // front; a blank path passes null to displayImage with
                                            // the same options and listener.
                                            String fullImageUrl = ApiConstants.userAvatarUrl + adImageUrl;
                                            adAdapter.imageLoader.displayImage(fullImageUrl, imageView,
                                                    adAdapter.displayOptions, adAdapter.loadingListener);
                                        } else {
                                            adAdapter.imageLoader.displayImage(null, imageView,
                                                    adAdapter.displayOptions, adAdapter.loadingListener);
                                        }
                                    }
                                }
                                setLastFirstVisible(SearchPageView.this, firstVisibleItem);
                                setLastVisibleCount(SearchPageView.this, visibleItemCount);
                            }
                        }
                    } else {
                        // While not paused, the stored window is reset to -1, so the next resume
                        // always refreshes.
                        setLastFirstVisible(SearchPageView.this, -1);
                        setLastVisibleCount(SearchPageView.this, -1);
                    }
                } else if (category.equals("店铺")) {
                    // Same refresh as the ad branch, using shopList and shopAdapter, with the
                    // image path from getCity and ApiConstants.deviceId in front.
                    if (shopAdapter.imagesDisabled) {
                        shopAdapter.setImagesDisabled(false);
                        if (firstVisibleItem != getLastFirstVisible(SearchPageView.this)
                                || visibleItemCount != getLastVisibleCount(SearchPageView.this)) {
                            int start3 = firstVisibleItem - 1;
                            if (start3 < 0) {
                                start3 = 0;
                            }
                            if (shopAdapter != null) {
                                for (int count2 = start3; count2 < visibleItemCount && count2 < shopList.size(); count2++) {
                                    String imageUrl = shopList.get(count2).getCity();
                                    ImageView imageView2 = (ImageView) listView.findViewWithTag(count2);
                                    if (imageView2 != null) {
                                        if (AppUtils.isNotBlank(imageUrl)) {
                                            String fullImageUrl2 = ApiConstants.deviceId + imageUrl;
                                            shopAdapter.imageLoader.displayImage(fullImageUrl2, imageView2,
                                                    shopAdapter.displayOptions, shopAdapter.loadingListener);
                                        } else {
                                            shopAdapter.imageLoader.displayImage((String) null, imageView2,
                                                    shopAdapter.displayOptions, shopAdapter.loadingListener);
                                        }
                                    }
                                }
                                setLastFirstVisible(SearchPageView.this, firstVisibleItem);
                                setLastVisibleCount(SearchPageView.this, visibleItemCount);
                            }
                        }
                    } else {
                        setLastFirstVisible(SearchPageView.this, -1);
                        setLastVisibleCount(SearchPageView.this, -1);
                    }
                }
            }
        }
    }

    /**
     * Starts one request only if the network is up, paging is open and the category's task is
     * idle; the page sent is always the pageIndex field's value.
     */
    public void loadData(String keyword2, int pageIndex2) {
        // With no network, the no-network panel replaces the list and nothing is requested, so the
        // busy flags stay as they were.
        if (!isNetworkAvailable()) {
            listView.setVisibility(View.GONE);
            showNoNetworkTip();
            noWifiLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        // The list is shown here and hidden again below only when the buffer is empty, so a first
        // page gets the full-screen spinner while later pages rely on the footer.
        listView.setVisibility(View.VISIBLE);
        noWifiLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (canLoadMore) {
            // Check the category before loading data.
            if (category.equals("个人") || category.equals("黄页")) {
                if (!InfoSearchTask.loading) {
                    if (adBuffer.size() == 0) {
                        listView.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingImage.startSpinning();
                    }
                    // The keyword is also written to the shared static FilterState.regionName
                    // before each request.
                    FilterState.regionName = keyword2;
                    // The busy flag is set before the request starts; it is static, so 个人 and 黄页
                    // pages share one flag and a running request on either blocks the other.
                    InfoSearchTask.loading = true;
                    if (!category.equals("个人")) {
                        category.equals("黄页");
                    }
                    // The task gets this page's buffer, the current handler and the no-result
                    // texts from the previous reply; the page number is sent as a decimal string,
                    // such as "2".
                    yellowLoader = new InfoSearchTask(activity, adBuffer, handler, "" + pageIndex, keyword2, noYpMessage, noPersonMessage);
                    yellowLoader.requestInfoSearch();
                }
            } else if (category.equals("资讯")) {
                if (!NewsSearchTask.loading) {
                    if (infoBuffer.size() == 0) {
                        listView.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingImage.startSpinning();
                    }
                    FilterState.regionName = keyword2;
                    NewsSearchTask.loading = true;
                    infoLoader = new NewsSearchTask(activity, infoBuffer, handler, "" + pageIndex, keyword2);
                    infoLoader.requestNewsSearch();
                }
            } else if (category.equals("店铺")) {
                if (!ShopSearchTask.loading) {
                    if (shopBuffer.size() == 0) {
                        listView.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingImage.startSpinning();
                    }
                    FilterState.regionName = keyword2;
                    ShopSearchTask.loading = true;
                    shopLoader = new ShopSearchTask(activity, shopBuffer, handler, "" + pageIndex, keyword2);
                    shopLoader.requestShopSearch();
                }
            } else if (category.equals("闪购")) {
                if (!ShopOrderListTask.loading) {
                    if (shopBuffer.size() == 0) {
                        listView.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingImage.startSpinning();
                    }
                    FilterState.regionName = keyword2;
                    ShopOrderListTask.loading = true;
                    flashLoader = new ShopOrderListTask(activity, shopBuffer, handler, "" + pageIndex, keyword2);
                    flashLoader.requestShopOrders();
                }
            } else if (category.equals("论坛")) {
                if (!ForumSearchTask.loading) {
                    if (forumBuffer.size() == 0) {
                        listView.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingImage.startSpinning();
                    }
                    FilterState.regionName = keyword2;
                    ForumSearchTask.loading = true;
                    forumLoader = new ForumSearchTask(activity, forumBuffer, handler, "" + pageIndex, keyword2);
                    forumLoader.requestForumSearch();
                }
            }
        }
    }

    /**
     * Same static accessor pattern as above, for the paging flag, the footer views, the category,
     * the two no-result texts and the no-data panel.
     */
    public static boolean getCanLoadMore(SearchPageView page) {
        return page.canLoadMore;
    }

    public static boolean setCanLoadMore(SearchPageView page, boolean canLoadMore2) {
        page.canLoadMore = canLoadMore2;
        return canLoadMore2;
    }

    public static ProgressBar getLoadMoreProgress(SearchPageView page) {
        return page.loadMoreProgress;
    }

    public static TextView getLoadMoreText(SearchPageView page) {
        return page.loadMoreText;
    }

    public static String getCategory(SearchPageView page) {
        return page.category;
    }

    public static String setNoYpMessage(SearchPageView page, String string) {
        page.noYpMessage = string;
        return string;
    }

    public static String setNoPersonMessage(SearchPageView page, String string) {
        page.noPersonMessage = string;
        return string;
    }

    public static LinearLayout getNoDataLayout(SearchPageView page) {
        return page.noDataLayout;
    }

    /**
     * Instance form of the two static no-result text setters.
     */
    public void setNoResultMessages(String noYp, String noPerson) {
        noYpMessage = noYp;
        noPersonMessage = noPerson;
    }

    /**
     * Skips blank keywords and the keyword already shown; otherwise it resets to page 1 with
     * paging open, drops the old results and requests page 1.
     */
    public void submitSearch(String keyword2) {
        if (AppUtils.isNotBlank(keyword2) && !keyword2.equals(keyword)) {
            searchListLayout.setVisibility(View.VISIBLE);
            keyword = keyword2;
            pageIndex = 1;
            canLoadMore = true;
            // A request still running for the old keyword reports to the old handler and fills
            // the old buffer, so it neither holds back nor fills this search.
            handler = new ResultHandler();
            // Check the category before changing data.
            if (category.equals("个人") || category.equals("黄页")) {
                // The list is cleared and the buffer replaced, so the old results cannot come back
                // through the next copy.
                adBuffer = new ArrayList<>();
                adList.clear();
                // Clearing the static busy flag lets loadData start the new request even while an
                // older request of the same task is still running.
                InfoSearchTask.loading = false;
                if (adAdapter != null) {
                    // Setting the same adapter again makes the ListView rebuild its rows from the
                    // emptied list.
                    listView.setAdapter(adAdapter);
                }
            } else if (category.equals("资讯")) {
                infoBuffer = new ArrayList<>();
                infoList.clear();
                NewsSearchTask.loading = false;
                if (infoAdapter != null) {
                    listView.setAdapter(infoAdapter);
                }
            } else if (category.equals("店铺") || category.equals("闪购")) {
                shopBuffer = new ArrayList<>();
                shopList.clear();
                if (category.equals("店铺")) {
                    ShopSearchTask.loading = false;
                } else {
                    ShopOrderListTask.loading = false;
                }
                if (shopAdapter != null) {
                    listView.setAdapter(shopAdapter);
                }
            } else if (category.equals("论坛")) {
                forumBuffer = new ArrayList<>();
                forumList.clear();
                ForumSearchTask.loading = false;
                if (forumAdapter != null) {
                    listView.setAdapter(forumAdapter);
                }
            }
            // The footer returns to its loading state, replacing any no-more-data text left from
            // the previous keyword.
            loadMoreProgress.setVisibility(View.VISIBLE);
            loadMoreText.setText("努力加载中...");
            // Load data.
            loadData(keyword2, pageIndex);
        }
    }

    public void showToast(String str) {
        ToastUtil.showToast(this.activity, str);
    }

    public boolean isNetworkAvailable() {
        // An empty string from checkNetwork counts as no connection; any other value counts as
        // connected.
        return !NetworkUtils.checkNetwork(this.activity).equals("");
    }

    public View getRootView() {
        return this.rootView;
    }

    public void showNoNetworkTip() {
        ToastUtil.showNoNetwork(activity);
    }

    public void dismissLoading() {
        ToastUtil.dismissLoading(this.activity);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clears the stored history by writing an empty search_history entry.
        if (id == R.id.ll_clear_history) {
            historyStore.putString("search_history", "");
        } else if (id == R.id.tv_refresh) {
            if (!isNetworkAvailable()) {
                showNoNetworkTip();
                return;
            } else {
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreText.setText("努力加载中...");
                loadData(keyword, pageIndex);
                return;
            }
        }
    }
}

/*
 * Shows a paged, staggered list of priced food offers fetched through the "dianpu/findfoods"
 * action, with loading, empty and list views swapped as results arrive. The constructor inflates
 * the layout and wires load-more and scroll callbacks. refresh() resets paging and calls
 * loadPage(), which builds request parameters from the filter fields and posts them with a
 * ResultHandler. ResultHandler parses the response into DetailBean items, toggles the views and
 * hands the items to ShopAdapter, which binds each one through an ItemHolder. The loading, page
 * and hasMore fields are shared between these steps, and when the host activity is a TuangouHome
 * its shadow view and home data are driven from here too.
 */
package app.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.atech.staggedrv.StaggedAdapter;
import com.atech.staggedrv.StaggerdRecyclerView;
import com.bumptech.glide.Glide;
import com.henley.shadowlayout.ShadowLayout;
import com.selmevia.www.R;
import com.selmevia.www.TuangouHome;
import com.selmevia.www.ZhuantiAct;
import com.view.FlowLayoutViewCenter_New;
import com.view.RoundAngleFrameLayout;

import app.base.BaseListItem;
import appbar.AppBarOffsetListener;
import app.config2.FilterOptions2;
import app.image.CircleTransform;
import app.model.DetailBean;
import callback.ResultCallback;
import image.ImageOptions;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;
import com.atech.staggedrv.RefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeShopTuangouListView2 {

    public Activity activity;
    public PrefsStore prefs;
    /**
     * Pixel thresholds (150 dp and 1 dp converted in the constructor) that the scroll listener
     * compares against the per-event vertical delta to pause or resume Glide image requests.
     */
    public int fastScrollThreshold;
    public int slowScrollThreshold;
    public ImageOptions options;
    public ImageOptions options2;
    public Random rand;
    /**
     * Sent as the "keywords" parameter on every request; the empty string means no keyword filter.
     */
    public String keywords;
    public View rootView;
    public LinearLayout loadingView;
    public LinearLayout emptyView;
    public StaggerdRecyclerView recyclerView;
    public ShopAdapter<DetailBean> shopAdapter;
    /**
     * Filter values sent with each request; for time, type, open and price the string "-1" means
     * unset and is sent as an empty parameter, while categoryId is sent as "pid" and defaults to
     * "1".
     */
    public String categoryId;
    public String sortOrder;
    public String areaId;
    public String timeFilter;
    public String typeFilter;
    public String openFilter;
    public String priceFilter;
    public String distance;
    public int areaSelection;
    public int sortSelection;
    public int filterSelection;
    /**
     * Cleared by ResultHandler when a page comes back empty; while false, loadPage only shows a
     * toast, and only refresh() sets it back to true.
     */
    public boolean hasMore;
    /**
     * 1-based number of the next page to request; reset to 1 by refresh() and advanced by one
     * after each successfully applied response.
     */
    public int page;
    /**
     * Set just before a request is posted and cleared by every ResultHandler path; while true,
     * refresh() and loadPage() do nothing, so at most one request is in flight.
     */
    public boolean loading;
    public HashMap<String,String> extraParams;
    /**
     * Becomes true after the first successful response is parsed; loadIfNotInitialized uses it to
     * fetch only once.
     */
    public boolean initialized;
    /**
     * Height in pixels given to every item's cover frame in bindView, computed once in the
     * constructor from the screen width.
     */
    public int itemHeight;
    public ArrayList<DetailBean> items;
    /**
     * Number of positions left over after the last gap in fillSpanPositions, carried into the next
     * page so the spacing continues across page boundaries; refresh() resets it to 0.
     */
    public int rowOffset;
    /**
     * While true, the scroll listener leaves Glide alone and handleOkResult drops the response
     * without touching the views.
     */
    public boolean paused;
    public int listOffset;
    public int dpSpacing;

    public HomeShopTuangouListView2(Activity activity) {
        categoryId = "1";
        hasMore = true;
        page = 1;
        loading = false;
        extraParams = new HashMap();
        initialized = false;
        itemHeight = 0;
        items = new ArrayList();
        rowOffset = 0;
        paused = false;
        sortOrder = "1";
        areaId = "0";
        timeFilter = "-1";
        typeFilter = "-1";
        openFilter = "-1";
        priceFilter = "-1";
        distance = "";
        areaSelection = -1;
        sortSelection = -1;
        filterSelection = -1;
        listOffset = 0;
        dpSpacing = 0;
        keywords = "";
        this.activity = activity;
        prefs = new PrefsStore(activity);
        fastScrollThreshold = DisplayUtils.dpToPx(activity, 150f);
        slowScrollThreshold = DisplayUtils.dpToPx(activity, 1f);
        rand = new Random();
        // Cover images use a fixed placeholder for loading, error and null URLs; avatars are
        // circle-cropped with a default avatar drawable in the same three cases.
        options = new ImageOptions().placeholder(R.drawable.pic_loading_nopic).error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
        options2 = ImageOptions.bitmapTransform(new CircleTransform()).placeholder(R.drawable.tab_mine_avatar_default).error(R.drawable.tab_mine_avatar_default).fallback(R.drawable.tab_mine_avatar_default);
        rootView = View.inflate(activity, R.layout.home_shop_list_view_2022, null);
        // Half of the screen width minus 35 dp; for example, a 1080 px wide screen where dpToPx
        // returns 105 for 35 dp gives (1080 - 105) / 2 = 487.5, truncated to 487.
        int halfWidth = (int) ((float) (activity.getWindowManager().getDefaultDisplay().getWidth() - DisplayUtils.dpToPx(activity, 35f)) / 2.0F);
        this.itemHeight = halfWidth;
        // Scales itemHeight by 30/170; with itemHeight 487 this gives 487 * 30 / 170 = 85.9,
        // truncated to 85.
        this.dpSpacing = (int) ((float) (halfWidth * 30) / 170.0F);
        this.loadingView = (LinearLayout) this.rootView.findViewById(R.id.ll_loading);
        // Initial state shows only the loading view; ResultHandler reveals either the list or the
        // empty view after the first page arrives.
        this.loadingView.setVisibility(View.VISIBLE);
        this.emptyView = (LinearLayout) this.rootView.findViewById(R.id.ll_no_data);
        this.emptyView.setVisibility(View.GONE);
        this.recyclerView = (StaggerdRecyclerView) this.rootView.findViewById(R.id.str);
        this.recyclerView.setVisibility(View.GONE);
        this.shopAdapter = new ShopAdapter(activity);
        // The layout must contain ll_loading, ll_no_data and str; the adapter is linked here so
        // load-more callbacks can reach loadPage.
        this.recyclerView.link(this.shopAdapter, 2);
        this.recyclerView.enableRefresh(false);
        // Only onLoadMore fetches data, by requesting the next page; onRefresh is a no-op, and
        // full reloads go through refresh().
        this.recyclerView.addCallbackListener(new RefreshListener() {
            @Override
            public void onLoadMore() {
                HomeShopTuangouListView2.this.loadPage();
            }

            @Override
            public void onRefresh() {
            }
        });
        // Throttles image loading while the list moves: Glide requests pause on fast flings and
        // resume when scrolling nearly stops or becomes idle.
        this.recyclerView.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                if (!HomeShopTuangouListView2.this.paused) {
                    // State 0 is RecyclerView.SCROLL_STATE_IDLE, so requests resume whenever
                    // scrolling ends.
                    if (newState == 0) {
                        Glide.with(HomeShopTuangouListView2.this.activity).resumeRequests();
                    }

                }
            }

            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (!HomeShopTuangouListView2.this.paused) {
                    // Pauses only when one scroll step exceeds the fast threshold and the list is
                    // still moving; for example, a 600 px step with a threshold of 450 px pauses
                    // requests.
                    if (Math.abs(dy) > HomeShopTuangouListView2.this.fastScrollThreshold && HomeShopTuangouListView2.this.recyclerView.recyclerView.getScrollState() != 0) {
                        Glide.with(HomeShopTuangouListView2.this.activity).pauseRequests();
                    } else {
                        // Steps smaller than the 1 dp threshold count as stopped and resume
                        // requests even before the idle state is reported.
                        if (Math.abs(dy) < HomeShopTuangouListView2.this.slowScrollThreshold) {
                            Glide.with(HomeShopTuangouListView2.this.activity).resumeRequests();
                        }

                    }
                }
            }
        });
        // Lets items draw into the list's padding area instead of being clipped at it.
        this.recyclerView.recyclerView.setClipToPadding(false);
    }

    public final void setUserVisible(boolean visible) {
    }

    //设置 keywords
    public void setKeywords(String keywords) {
        this.keywords = keywords;
        // The new keywords are stored even if refresh() skips because a request is in flight; they
        // are then sent with the next request that loadPage builds.
        this.refresh();
    }

    public void setPaused(boolean paused) {
        // Only toggles the flag; it affects the scroll listener and how the next OK response is
        // handled, and starts no reload.
        this.paused = paused;
    }

    /**
     * Restarts the list from page 1: it clears the no-more-data footer, resets hasMore, page and
     * rowOffset, shows only the loading view and requests the first page. It does nothing when
     * isLoggedIn() is false or a request is already pending.
     */
    public void refresh() {
        if (isLoggedIn()) {
            if (!this.loading) {
                // Must run before loading again, because ResultHandler puts the footer into its
                // no-more-data state once a page comes back empty.
                this.recyclerView.smartRefreshLayout.resetNoMoreData();
                this.hasMore = true;
                this.page = 1;
                this.rowOffset = 0;
                this.recyclerView.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.VISIBLE);
                this.emptyView.setVisibility(View.GONE);
                // The host's shadow view is hidden during the reload; handleOkResult decides its
                // visibility again from the collapse state.
                if (this.activity instanceof TuangouHome) {
                    ((TuangouHome) this.activity).shadowView.setVisibility(View.GONE);
                }

                this.loadPage();
            }
        }
    }

    /**
     * Requests page number `page` with the current filters. The checks run in order: no more data
     * shows a toast, a false isLoggedIn() shows the login prompt, and a pending request makes the
     * call a no-op.
     */
    public void loadPage() {
        if (!this.hasMore) {
            this.showToast("没有更多数据了");
        } else if (!this.isLoggedIn()) {
            this.showLogin();
        } else {
            if (!this.loading) {
                new HashMap<String, String>();
                HashMap params = new HashMap();
                params.put("page", "" + this.page);
                params.put("pid", this.categoryId);
                params.put("catid", "0");
                params.put("orderby", this.sortOrder);
                params.put("areaid", this.areaId);
                // "list_search" is "1" as soon as any of the four filters is set; for example,
                // timeFilter "2" with the rest "-1" sends list_search "1", list_time "2" and empty
                // list_type, list_pirce and list_open.
                if (!this.timeFilter.equals("-1") || !this.typeFilter.equals("-1") || !this.priceFilter.equals("-1") || !this.openFilter.equals("-1")) {
                    params.put("list_search", "1");
                } else {
                    params.put("list_search", "");
                }

                // Each unset ("-1") filter is still sent, as an empty string, so the request
                // always carries the same set of keys.
                if (this.timeFilter.equals("-1")) {
                    params.put("list_time", "");
                } else {
                    params.put("list_time", this.timeFilter);
                }

                if (this.typeFilter.equals("-1")) {
                    params.put("list_type", "");
                } else {
                    params.put("list_type", this.typeFilter);
                }

                if (this.priceFilter.equals("-1")) {
                    params.put("list_pirce", "");
                } else {
                    params.put("list_pirce", this.priceFilter);
                }

                if (this.openFilter.equals("-1")) {
                    params.put("list_open", "");
                } else {
                    params.put("list_open", this.openFilter);
                }

                params.put("keywords", this.keywords);
                // Coordinates are read from the stored last location; they are attached only when
                // isLocationAvailable() accepts them.
                String longitude = prefs.getString("lastLocationLongitude");
                String latitude = prefs.getString("lastLocationLatitude");
                // distance is added only when non-blank; the default "" leaves the key out
                // entirely.
                if (AppUtils.isNotBlank(this.distance)) {
                    params.put("distance", this.distance);
                }

                if (this.isLocationAvailable()) {
                    params.put("longitude", longitude);
                    params.put("latitude", latitude);
                }

                params.put("controlAction", "dianpu/findfoods");
                // Set before posting so a second load-more event arriving before the response
                // cannot send a duplicate request for the same page.
                this.loading = true;
                // The handler runs on completion and advances page only after a successful
                // response, so a failed page is requested again on the next load.
                HttpHelper.postDefault(this.activity, params, 0, new HomeShopTuangouListView2.ResultHandler());
            }

        }
    }

    /**
     * Decides whether coordinates go into the request: false when the stored country is "CN",
     * otherwise true if either stored coordinate parses to a non-zero value.
     */
    public final boolean isLocationAvailable() {
        String country = prefs.getString("locationCountry");
        if (country.equals("CN")) {
            return false;
        } else {
            String longitudeText = prefs.getString("lastLocationLongitude");
            String latitudeText = prefs.getString("lastLocationLatitude");
            float longitude = 0.0F;
            float latitude = 0.0F;
            // Blank text leaves the value at 0; text that is not a number makes Float.parseFloat
            // throw NumberFormatException out of this method.
            if (AppUtils.isNotBlank(longitudeText)) {
                longitude = Float.parseFloat(longitudeText);
            }

            if (AppUtils.isNotBlank(latitudeText)) {
                latitude = Float.parseFloat(latitudeText);
            }

            // For example, longitude "0" and latitude "22.3" give true; both blank or both "0"
            // give false.
            return longitude != 0.0F || latitude != 0.0F;
        }
    }

    /**
     * Used to fetch lazily the first time the list is shown; after a successful response it does
     * nothing.
     */
    public void loadIfNotInitialized() {
        if (!this.initialized) {
            this.refresh();
        }

    }

    /**
     * The arguments are positional and typeFilter comes before timeFilter; all eight fields are
     * replaced, then the list reloads from page 1 unless a request is pending.
     */
    public void setFilters(String categoryId, String sortOrder, String areaId, String typeFilter, String timeFilter, String openFilter, String priceFilter, String distance) {
        this.categoryId = categoryId;
        this.sortOrder = sortOrder;
        this.areaId = areaId;
        this.typeFilter = typeFilter;
        this.timeFilter = timeFilter;
        this.openFilter = openFilter;
        this.priceFilter = priceFilter;
        this.distance = distance;
        this.refresh();
    }

    public void setCategory(String categoryId) {
        this.categoryId = categoryId;
        this.refresh();
    }

    public View getRootView() {
        return this.rootView;
    }

    public void showToast(String message) {
        ToastUtil.show(this.activity, message);
    }

    public void showLogin() {
        ToastUtil.showLogin(this.activity);
    }

    /**
     * Returns true when NetworkUtils.checkNetwork returns a non-empty string for this activity.
     */
    public boolean isLoggedIn() {
        return !NetworkUtils.checkNetwork(this.activity).equals("");
    }

    /**
     * Only while the adapter holds no items, and only for spanIndex 0 with count at least 4, it
     * records count - 4 in rowOffset and returns 4; for example, count 10 returns 4 and leaves
     * rowOffset 6. Every other case returns -1.
     */
    public final int pickLeadingSpan(int count, int spanIndex) {
        int size = this.shopAdapter.datas.size();
        int result = -1;
        if (size == 0) {
            if (spanIndex == 0 && count >= 4) {
                int remaining = count - 4;
                int span = 4;
                this.rowOffset = remaining;
                return span;
            }

            this.rand.nextInt(2);
        }

        return result;
    }

    // Collects positions spaced 6 or 7 apart up to total and keeps the remainder for the next page
    public final void fillSpanPositions(int total, ArrayList<Integer> positions) {
        int step;
        int position;
        // First page: with total 20 it adds 4, then steps of 6 or 7 while they fit, for example 4,
        // 10, 17; the next step of 6 would reach 23 > 20, so rowOffset becomes 20 - 17 = 3. A
        // total below 4 adds nothing and leaves rowOffset unchanged.
        if (this.shopAdapter.datas.size() == 0) {
            if (total >= 4) {
                positions.add(4);
                // Each step is 6 or 7, chosen at random by nextInt(2), which returns 0 or 1.
                step = this.rand.nextInt(2);
                step += 6;
                position = 4;

                while (step + position <= total) {
                    position += step;
                    positions.add(position);
                    step = this.rand.nextInt(2);
                    step += 6;
                }

                this.rowOffset = total - position;
            }

        } else {
            // Later pages start from -rowOffset so the first gap counts the positions left over
            // from the previous page; with rowOffset 3 and total 20, steps 6, 7, 6 give positions
            // 3, 10, 16, and rowOffset becomes 4.
            step = this.rand.nextInt(2);
            step += 6;
            position = -this.rowOffset;

            while (step + position <= total) {
                position += step;
                positions.add(position);
                step = this.rand.nextInt(2);
                step += 6;
            }

            this.rowOffset = total - position;
        }
    }

    /**
     * Looks up the code in FilterOptions2.mainCategoryCodes and returns the entry at the same
     * index of FilterOptions2.mainCategories; the two arrays are used as parallel lists, and an
     * unknown code yields "".
     */
    public final String areaNameFor(String code) {
        for (int index = 0; index < FilterOptions2.mainCategoryCodes.length; ++index) {
            if (code.equals(FilterOptions2.mainCategoryCodes[index])) {
                return FilterOptions2.mainCategories[index];
            }
        }

        return "";
    }

    /**
     * Static accessors used by ResultHandler, ShopAdapter and ItemHolder code to read and write
     * this instance's state.
     */
    public static boolean isPaused(HomeShopTuangouListView2 ime) {
        return ime.paused;
    }

    public static Activity getActivity(HomeShopTuangouListView2 ime) {
        return ime.activity;
    }

    public static ImageOptions getAvatarOptions(HomeShopTuangouListView2 ime) {
        return ime.options2;
    }

    public static boolean setInitialized(HomeShopTuangouListView2 ime, boolean initialized) {
        ime.initialized = initialized;
        return initialized;
    }

    public static boolean isHasMore(HomeShopTuangouListView2 ime) {
        return ime.hasMore;
    }

    public static boolean setHasMore(HomeShopTuangouListView2 ime, boolean hasMore) {
        ime.hasMore = hasMore;
        return hasMore;
    }

    public static int getPage(HomeShopTuangouListView2 view) {
        return view.page;
    }

    /**
     * Post-increment: returns the old value, so with page 1 it returns 1 and leaves page at 2.
     */
    public static int nextPage(HomeShopTuangouListView2 view) {
        return view.page++;
    }

    public static int getFastScrollThreshold(HomeShopTuangouListView2 view) {
        return view.fastScrollThreshold;
    }

    public static LinearLayout getLoadingView(HomeShopTuangouListView2 view) {
        return view.loadingView;
    }

    public static LinearLayout getEmptyView(HomeShopTuangouListView2 view) {
        return view.emptyView;
    }

    public static int getSlowScrollThreshold(HomeShopTuangouListView2 view) {
        return view.slowScrollThreshold;
    }

    public static int getItemHeight(HomeShopTuangouListView2 view) {
        return view.itemHeight;
    }

    public static ImageOptions getPlaceholderOptions(HomeShopTuangouListView2 view) {
        return view.options;
    }

    /**
     * Handles one findfoods response. Every path clears loading.
     */
    public class ResultHandler implements ResultCallback {
        public ResultHandler() {
        }

        @Override
        public void handleErrorStr(String message) {
            HomeShopTuangouListView2.this.loading = false;
            System.out.println("print info HomeShopTuangouListView handleErrorStr");
            if (HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this) instanceof TuangouHome) {
                ((TuangouHome) HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this)).showLoadResult(false, message);
            }

        }

        @Override
        @SuppressLint("SimpleDateFormat")
        public void handleOkResult(JSONObject response) {
            try {
                System.out.println("print info HomeShopTuangouListView handleOkResult");
                // A response arriving while paused is discarded without advancing page, so that
                // page is fetched again later.
                if (HomeShopTuangouListView2.isPaused(HomeShopTuangouListView2.this)) {
                    HomeShopTuangouListView2.this.loading = false;
                    return;
                }

                JSONArray array = null;
                // Items are parsed only when "res" is non-blank text and holds a non-empty JSON
                // array; anything else yields an empty list, which ends paging below.
                String resText = response.optString("res");
                ArrayList list = new ArrayList();
                if (AppUtils.isNotBlank(resText)) {
                    array = response.optJSONArray("res");
                    if (array != null && array.length() > 0) {
                        for (int index = 0; index < array.length(); ++index) {
                            // id, name, oprice, price, shop_name, cover and logo use getString and
                            // are required: a missing key throws JSONException, and the catch
                            // block drops the whole page. The remaining fields use optString and
                            // fall back to "".
                            JSONObject itemJson = array.getJSONObject(index);
                            String id = itemJson.getString("id");
                            String name = itemJson.getString("name");
                            String diffPrice = itemJson.optString("diff_price");
                            String discount = itemJson.optString("discount");
                            String originalPrice = itemJson.getString("oprice");
                            String price = itemJson.getString("price");
                            String shopName = itemJson.getString("shop_name");
                            String cover = itemJson.getString("cover");
                            cover = AppUtils.identity(HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this), cover);
                            String logo = itemJson.getString("logo");
                            logo = AppUtils.identity(HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this), logo);
                            String url = itemJson.optString("url");
                            String hotIcon = itemJson.optString("hot_icon");
                            String pickupIcon = itemJson.optString("ziti_icon");
                            // The JSON values are stored under setters whose names differ from
                            // their content, for example the name goes into setImageUrl and the
                            // URL into setRating; bindView reads them back through the matching
                            // getters, so the two must change together.
                            DetailBean bean = new DetailBean();
                            bean.setSummary(id);
                            bean.setImageUrl(name);
                            bean.setPhone(diffPrice);
                            bean.setFax(discount);
                            bean.setAddress(originalPrice);
                            bean.setWebsite(price);
                            bean.setHours(shopName);
                            bean.setOwner(cover);
                            bean.setName(logo);
                            bean.setRating(url);
                            bean.setUpdatedAt(hotIcon);
                            bean.setZone(pickupIcon);
                            list.add(bean);
                        }
                    }
                }

                // Runs only after the whole array parsed, so a parse failure leaves initialized
                // and hasMore as they were.
                HomeShopTuangouListView2.setInitialized(HomeShopTuangouListView2.this, true);
                // An empty page marks the end; the no-more-data footer is set after the try block.
                if (list.size() == 0) {
                    HomeShopTuangouListView2.setHasMore(HomeShopTuangouListView2.this, false);
                } else {
                    HomeShopTuangouListView2.setHasMore(HomeShopTuangouListView2.this, true);
                }

                // On the first page the loading view is replaced by either the empty view or the
                // list.
                if (HomeShopTuangouListView2.getPage(HomeShopTuangouListView2.this) == 1) {
                    HomeShopTuangouListView2.getLoadingView(HomeShopTuangouListView2.this).setVisibility(View.GONE);
                    if (list.size() == 0) {
                        HomeShopTuangouListView2.getEmptyView(HomeShopTuangouListView2.this).setVisibility(View.VISIBLE);
                        HomeShopTuangouListView2.this.recyclerView.setVisibility(View.GONE);
                        if (HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this) instanceof TuangouHome) {
                            ((TuangouHome) HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this)).shadowView.setVisibility(View.GONE);
                        }
                    } else {
                        HomeShopTuangouListView2.getEmptyView(HomeShopTuangouListView2.this).setVisibility(View.GONE);
                        HomeShopTuangouListView2.this.recyclerView.setVisibility(View.VISIBLE);
                        if (HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this) instanceof TuangouHome) {
                            TuangouHome home = (TuangouHome) HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this);
                            // The shadow is shown only when the host's app bar is collapsed.
                            if (home.offsetState == AppBarOffsetListener.CollapseState.COLLAPSED) {
                                home.shadowView.setVisibility(View.VISIBLE);
                            } else {
                                home.shadowView.setVisibility(View.GONE);
                            }
                        }
                    }

                    if (HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this) instanceof TuangouHome) {
                        // The first page also delivers the category ("catearr") and banner arrays
                        // to the host; array is reused here for the banners.
                        JSONArray categories = response.optJSONArray("catearr");
                        array = response.optJSONArray("banner");
                        ((TuangouHome) HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this)).loadHomeData(categories, array);
                        ((TuangouHome) HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this)).showLoadResult(true, "");
                    }
                }

                // Page 1 replaces the adapter data and jumps to the top; later pages stop any
                // fling and append their items.
                if (HomeShopTuangouListView2.getPage(HomeShopTuangouListView2.this) == 1) {
                    HomeShopTuangouListView2.this.shopAdapter.refresh(list);
                    HomeShopTuangouListView2.this.recyclerView.recyclerView.stopScroll();
                    HomeShopTuangouListView2.this.recyclerView.recyclerView.scrollToPosition(0);
                } else {
                    HomeShopTuangouListView2.this.recyclerView.recyclerView.stopScroll();
                    HomeShopTuangouListView2.this.shopAdapter.loadMore(list);
                }

                // Advances page only after the data has been applied, so the next load-more asks
                // for the following page.
                HomeShopTuangouListView2.nextPage(HomeShopTuangouListView2.this);
            } catch (Exception e) {
                // A parse or view error keeps the current list and page and reports the exception
                // text to the host.
                e.printStackTrace();
                if (HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this) instanceof TuangouHome) {
                    ((TuangouHome) HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this)).showLoadResult(false, e.toString());
                }
            }

            // Cleared after both the success and the exception path so further loads are not
            // blocked.
            HomeShopTuangouListView2.this.loading = false;
            // Once an empty page has arrived, the load-more footer enters its no-more-data state
            // until refresh() resets it.
            if (!HomeShopTuangouListView2.isHasMore(HomeShopTuangouListView2.this)) {
                HomeShopTuangouListView2.this.recyclerView.smartRefreshLayout.finishLoadMoreWithNoMoreData();
            }

        }

        @Override
        public void handleTimeOut() {
            HomeShopTuangouListView2.this.loading = false;
            System.out.println("print info HomeShopTuangouListView handleTimeOut");
            if (HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this) instanceof TuangouHome) {
                ((TuangouHome) HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this)).showLoadResult(false, "请求超时，请检查网络后重试");
            }

        }

        @Override
        public void handleUnknowResult(String message) {
            HomeShopTuangouListView2.this.loading = false;
            System.out.println("print info HomeShopTuangouListView handleUnknowResult");
            if (HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this) instanceof TuangouHome) {
                ((TuangouHome) HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this)).showLoadResult(false, message);
            }

        }
    }

    /**
     * Binds DetailBean items into the staggered grid; the type parameter is declared as
     * BaseListItem, but bindView casts every element to DetailBean, so only DetailBean items may
     * be added.
     */
    public class ShopAdapter<T extends BaseListItem> extends StaggedAdapter<T> {
        public ShopAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder addViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout; viewType is ignored.
            View view = LayoutInflater.from(HomeShopTuangouListView2.this.activity).inflate(R.layout.home_shop_tuangou_item_meishi_new, parent, false);
            return new HomeShopTuangouListView2.ItemHolder(view);
        }

        @Override
        public void bindView(RecyclerView.ViewHolder viewHolder, int position) {
            HomeShopTuangouListView2.ItemHolder holder = (HomeShopTuangouListView2.ItemHolder) viewHolder;
            final DetailBean bean = (DetailBean) this.datas.get(position);
            // Forces the cover frame to itemHeight so all covers have one height regardless of
            // image size.
            HomeShopTuangouListView2.ItemHolder.getCoverFrame(holder).getLayoutParams().height = HomeShopTuangouListView2.getItemHeight(HomeShopTuangouListView2.this);
            String cover = bean.getOwner();
            Glide.with(HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this)).load(cover).apply(HomeShopTuangouListView2.getPlaceholderOptions(HomeShopTuangouListView2.this)).into(HomeShopTuangouListView2.ItemHolder.getCoverView(holder));
            String hotIcon = bean.getUpdatedAt();
            // Every optional view is explicitly shown or hidden on each bind, because recycled
            // holders would otherwise keep the previous item's state.
            if (AppUtils.isNotBlank(hotIcon)) {
                HomeShopTuangouListView2.ItemHolder.getTagView(holder).setVisibility(View.VISIBLE);
                Glide.with(HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this)).load(hotIcon).into(HomeShopTuangouListView2.ItemHolder.getTagView(holder));
            } else {
                HomeShopTuangouListView2.ItemHolder.getTagView(holder).setVisibility(View.GONE);
            }

            String pickupIcon = bean.getZone();
            if (AppUtils.isNotBlank(pickupIcon)) {
                HomeShopTuangouListView2.ItemHolder.getTagView2(holder).setVisibility(View.VISIBLE);
                Glide.with(HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this)).load(pickupIcon).into(HomeShopTuangouListView2.ItemHolder.getTagView2(holder));
            } else {
                HomeShopTuangouListView2.ItemHolder.getTagView2(holder).setVisibility(View.GONE);
            }

            String title = bean.getImageUrl();
            // The title and shop name may contain HTML markup, rendered with Html.fromHtml.
            HomeShopTuangouListView2.ItemHolder.getTitleView(holder).setText(Html.fromHtml(title));
            String logo = bean.getName();
            // A blank logo hides the avatar instead of showing the default avatar image.
            if (AppUtils.isBlank(logo)) {
                HomeShopTuangouListView2.ItemHolder.getAvatarView(holder).setVisibility(View.GONE);
            } else {
                HomeShopTuangouListView2.ItemHolder.getAvatarView(holder).setVisibility(View.VISIBLE);
                Glide.with(HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this)).load(logo).apply(HomeShopTuangouListView2.getAvatarOptions(HomeShopTuangouListView2.this)).into(HomeShopTuangouListView2.ItemHolder.getAvatarView(holder));
            }

            String shopName = bean.getHours();
            if (AppUtils.isNotBlank(shopName)) {
                HomeShopTuangouListView2.ItemHolder.getUsernameView(holder).setText(Html.fromHtml(shopName));
            } else {
                HomeShopTuangouListView2.ItemHolder.getUsernameView(holder).setText("");
            }

            // Both flows are emptied first because holders are reused; new child views are
            // inflated on every bind.
            HomeShopTuangouListView2.ItemHolder.getDiscountFlow(holder).removeAllViews();
            String discount = bean.getFax();
            View discountItem = View.inflate(HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this), R.layout.include_shop_shangou_item_discount, (ViewGroup) null);
            TextView discountText = (TextView) discountItem.findViewById(R.id.tv_discount);
            // The discount and saving chips are added only when their text is non-blank; the flow
            // is hidden when neither was added.
            if (AppUtils.isNotBlank(discount)) {
                discountText.setVisibility(View.VISIBLE);
                discountText.setText(discount);
                HomeShopTuangouListView2.ItemHolder.getDiscountFlow(holder).addView(discountItem);
            } else {
                discountText.setVisibility(View.GONE);
            }

            String diffPrice = bean.getPhone();
            View savingItem = View.inflate(HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this), R.layout.include_shop_shangou_item_price_lisheng_new, (ViewGroup) null);
            TextView savingText = (TextView) savingItem.findViewById(R.id.tv_price_sheng);
            if (AppUtils.isNotBlank(diffPrice)) {
                savingText.setVisibility(View.VISIBLE);
                savingText.setText(diffPrice);
                HomeShopTuangouListView2.ItemHolder.getDiscountFlow(holder).addView(savingItem);
            } else {
                savingText.setVisibility(View.GONE);
            }

            if (HomeShopTuangouListView2.ItemHolder.getDiscountFlow(holder).getChildCount() > 0) {
                HomeShopTuangouListView2.ItemHolder.getDiscountFlow(holder).setVisibility(View.VISIBLE);
            } else {
                HomeShopTuangouListView2.ItemHolder.getDiscountFlow(holder).setVisibility(View.GONE);
            }

            // The price chip is always added to the price flow; the original-price chip is added
            // only in its visible branch.
            HomeShopTuangouListView2.ItemHolder.getPriceFlow(holder).removeAllViews();
            String price = bean.getWebsite();
            String originalPrice = bean.getAddress();
            View priceItem = View.inflate(HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this), R.layout.include_shop_shangou_item_price, (ViewGroup) null);
            TextView priceText = (TextView) priceItem.findViewById(R.id.tv_price);
            // Prefixes "$" when the value has none; for example "12.50" becomes "$12.50". A blank
            // price stays blank, and no span is applied to it.
            if (AppUtils.isNotBlank(price) && price.indexOf("$") == -1) {
                price = "$" + price;
            }

            if (AppUtils.isNotBlank(originalPrice) && originalPrice.indexOf("$") == -1) {
                originalPrice = "$" + originalPrice;
            }

            // Sets the "$" and everything from the first "." to 14 dp; for "$12.50" that is index
            // 0 and indices 3 to 6, leaving "12" at the layout's own size.
            int dollarIndex = price.indexOf("$");
            if (dollarIndex != -1) {
                SpannableString spannable = new SpannableString(price);
                AbsoluteSizeSpan dollarSpan = new AbsoluteSizeSpan(14, true);
                spannable.setSpan(dollarSpan, dollarIndex, dollarIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int dotIndex = price.indexOf(".");
                if (dotIndex != -1) {
                    AbsoluteSizeSpan decimalSpan = new AbsoluteSizeSpan(14, true);
                    spannable.setSpan(decimalSpan, dotIndex, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                priceText.setText(spannable);
            }

            HomeShopTuangouListView2.ItemHolder.getPriceFlow(holder).addView(priceItem);
            View originItem = View.inflate(HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this), R.layout.include_shop_shangou_item_price_origin, (ViewGroup) null);
            TextView originText = (TextView) originItem.findViewById(R.id.tv_price_origin);
            // The original price is shown only when it is non-blank and not equal to "0".
            if (AppUtils.isNotBlank(originalPrice) && !originalPrice.equals("0")) {
                originText.setVisibility(View.VISIBLE);
                originText.setText(originalPrice);
                // The original price is drawn struck through.
                originText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                HomeShopTuangouListView2.ItemHolder.getPriceFlow(holder).addView(originItem);
            } else {
                originText.setVisibility(View.GONE);
            }

            // A tap opens ZhuantiAct with the item's "url" value, which the bean holds through
            // setRating and getRating.
            HomeShopTuangouListView2.ItemHolder.getItemView(holder).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this).startActivity((new Intent(HomeShopTuangouListView2.getActivity(HomeShopTuangouListView2.this), ZhuantiAct.class)).putExtra("url", bean.getRating()));
                }
            });
        }
    }

    /**
     * Looks up all child views once per inflated row; static getters expose them to the adapter.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public RoundAngleFrameLayout coverFrame;
        public ImageView coverView;
        public ImageView tagView;
        public ImageView tagView2;
        public TextView titleView;
        public ImageView avatarView;
        public TextView usernameView;
        public FlowLayoutViewCenter_New discountFlow;
        public FlowLayoutViewCenter_New priceFlow;
        public ShadowLayout shadowLayout;

        public ItemHolder(@NonNull View view) {
            super(view);
            this.itemView = view;
            this.shadowLayout = (ShadowLayout) view.findViewById(R.id.shadow_view);
            this.coverView = (ImageView) view.findViewById(R.id.img);
            this.tagView = (ImageView) view.findViewById(R.id.img_tag);
            // The hot tag starts hidden; bindView shows it only when the item has an icon URL.
            this.tagView.setVisibility(View.GONE);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.avatarView = (ImageView) view.findViewById(R.id.img_avatar);
            this.usernameView = (TextView) view.findViewById(R.id.tv_username);
            this.coverFrame = (RoundAngleFrameLayout) view.findViewById(R.id.rf_img);
            this.priceFlow = (FlowLayoutViewCenter_New) view.findViewById(R.id.flow_price);
            // Both flows are limited to a single line of chips.
            this.priceFlow.setMaxLine(1);
            this.discountFlow = (FlowLayoutViewCenter_New) view.findViewById(R.id.flow_discount);
            this.discountFlow.setMaxLine(1);
            this.tagView2 = (ImageView) view.findViewById(R.id.img_tag_2);
        }

        public static TextView getTitleView(ItemHolder holder) {
            return holder.titleView;
        }

        public static ImageView getAvatarView(ItemHolder holder) {
            return holder.avatarView;
        }

        public static TextView getUsernameView(ItemHolder holder) {
            return holder.usernameView;
        }

        public static FlowLayoutViewCenter_New getDiscountFlow(ItemHolder holder) {
            return holder.discountFlow;
        }

        public static FlowLayoutViewCenter_New getPriceFlow(ItemHolder holder) {
            return holder.priceFlow;
        }

        public static View getItemView(ItemHolder holder) {
            return holder.itemView;
        }

        public static RoundAngleFrameLayout getCoverFrame(ItemHolder holder) {
            return holder.coverFrame;
        }

        public static ImageView getCoverView(ItemHolder holder) {
            return holder.coverView;
        }

        public static ImageView getTagView(ItemHolder holder) {
            return holder.tagView;
        }

        public static ImageView getTagView2(ItemHolder holder) {
            return holder.tagView2;
        }
    }
}

/*
 * Builds a two-column staggered product feed for one tab. The constructor inflates the layout,
 * links the adapter and pauses Glide image loading during fast scrolls. loadFirstPage and loadMore
 * post requestParams through HttpHelper. ShangouDataCallback parses the "tablist" array into
 * ShopItem objects and skips ids already in seenIds or excludeIds. It then replaces the list on
 * page 1 or appends on later pages, and advances page. The loading flag blocks overlapping
 * requests and each callback handler clears it; while paused, responses and scroll events are
 * ignored.
 */
package app.shop;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.atech.staggedrv.StaggedAdapter;
import com.atech.staggedrv.StaggerdRecyclerView;
import com.bumptech.glide.Glide;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;
import com.selmevia.www.ShopShangou;
import com.selmevia.www.ZhuantiAct;
import com.view.FlowLayoutViewCenter_New;

import app.config2.FilterOptions2;
import app.image.CircleTransform;
import app.model.RankedItem;
import model.ShopItem;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;

import com.atech.staggedrv.RefreshListener;
import app.base.BaseListItem;
import callback.ResultCallback;
import image.ImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 瀑布流聚合容器
 */
public class ShangouHomeList {

    public BaseActivity activity;
    /**
     * Rebuilt by loadFirstPage; loadMore reuses this map and overwrites only page and tabtype, so
     * the controlAction set on the first load carries over to later pages.
     */
    public HashMap<String, String> requestParams = new HashMap<>();
    public String tabType = "";

    /** 瀑布流组件 */
    public StaggerdRecyclerView recyclerView;
    /**
     * Shown until the first successful response, then swapped for the list.
     */
    public LinearLayout loadingView;
    public ShangouAdapter<ShopItem> adapter;
    /**
     * Set false when a response carries an empty tablist; loadMore then shows a toast instead of
     * requesting.
     */
    public boolean hasMore = true;
    /**
     * One-based number of the next page to request, incremented only after a response is parsed
     * without error.
     */
    public int page = 1;
    /**
     * True while a request is in flight; loadFirstPage and loadMore return early while it is set.
     */
    public boolean loading = false;

    /**
     * Per-frame scroll deltas in pixels: above fastScrollDistance image requests pause, below
     * slowScrollDistance they resume, and in between nothing changes.
     */
    public int fastScrollDistance;
    public int slowScrollDistance;
    /**
     * Picks each ad gap of 6 or 7 items in computeAdPositions.
     */
    public Random random;

    public ImageOptions imageOptions;
    /**
     * Circle-cropped options with the default avatar drawable for every fallback case.
     */
    public ImageOptions avatarOptions;

    public View rootView;
    /**
     * Card cover height shared by every bind, set in the constructor.
     */
    public int itemHeight = 0;
    public int headerHeight;
    public int footerHeight;

    /** 是否已加载过数据 */
    public boolean loaded = false;

    /**
     * Ads waiting to be placed; insertAds takes them from the front and removes each one it
     * inserts, so no ad is placed twice.
     */
    public ArrayList<RankedItem> adList = new ArrayList<RankedItem>();
    /**
     * Number of items after the last ad slot of the previous page, so ad spacing continues across
     * page boundaries.
     */
    public int adOffset = 0;
    /**
     * While true, scroll callbacks leave Glide alone and responses are dropped without advancing
     * page.
     */
    public boolean paused = false;

    /**
     * Ids are wrapped in commas so a lookup of ",id," matches whole ids only, e.g. ",12,34,"
     * contains ",34," but not ",3,". Reset by loadFirstPage.
     */
    public String seenIds = ",";
    /**
     * Same comma-wrapped format as seenIds, but loadFirstPage does not reset it.
     */
    public String excludeIds = ",";

    /**
     * Set by requestScrollToTop and consumed by scrollToTopIfNeeded once the list is visible.
     */
    public boolean scrollToTopPending = false;

    public ShangouHomeList(BaseActivity act, String tabType) {
        this.activity = act;
        this.tabType = tabType;

        fastScrollDistance = DisplayUtils.dpToPx(act, 150f);
        slowScrollDistance = DisplayUtils.dpToPx(act, 1f);
        random = new Random();

        imageOptions = new ImageOptions()
                .placeholder(R.drawable.pic_loading_nopic)
                .error(R.drawable.pic_loading_nopic)
                .fallback(R.drawable.pic_loading_nopic);

        avatarOptions = ImageOptions.withTransform(new CircleTransform())
                .placeholder(R.drawable.tab_mine_avatar_default)
                .error(R.drawable.tab_mine_avatar_default)
                .fallback(R.drawable.tab_mine_avatar_default);

        rootView = View.inflate(act, R.layout.shangou_home_list_view_new, null);

        // Two columns share the screen width minus a 35dp inset. For example, a 1080 px wide
        // display with a 105 px inset gives (1080 - 105) / 2 = 487 px after truncation.
        itemHeight = (int) ((activity.getWindowManager().getDefaultDisplay().getWidth() - DisplayUtils.dpToPx(activity, 35f)) / 2f);

        headerHeight = DisplayUtils.dpToPx(act, 62f);
        footerHeight = DisplayUtils.dpToPx(act, 40f);

        loadingView = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        loadingView.setVisibility(View.VISIBLE);

        recyclerView = rootView.findViewById(R.id.str);
        // The list stays hidden until the first response arrives, so the loading view is the only
        // content shown at first.
        recyclerView.setVisibility(View.GONE);

        adapter = new ShangouAdapter<>(act);

        recyclerView.link(adapter, 2);
        // Pull-to-refresh is off, so onRefresh below is empty and only the load-more callback does
        // work.
        recyclerView.enableRefresh(false);

        recyclerView.addCallbackListener(new RefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Fired by the staggered view when the user reaches the bottom; paging guards live
                // in loadMore.
                loadMore();
            }
        });
        
        recyclerView.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (paused) {
                    return;
                }
                // Pauses image loading only while the view is still moving and a single frame
                // moved more than the fast threshold, which is typical of a fling.
                if (Math.abs(dy) > fastScrollDistance && ShangouHomeList.this.recyclerView.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(activity).pauseRequests();
                } else if (Math.abs(dy) < slowScrollDistance) {
                    Glide.with(activity).resumeRequests();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (paused) {
                    return;
                }
                // Idle always resumes, so requests paused during a fling are never left paused
                // after the list stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(activity).resumeRequests();
                }
            }
        });

        // Lets items draw into the padding area rather than being cut off at it.
        recyclerView.recyclerView.setClipToPadding(false);
    }

    // 自定义适配器内部类 ↓↓↓
    public class ShangouAdapter<T extends BaseListItem> extends StaggedAdapter<T> {

        public ShangouAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public RecyclerView.ViewHolder addViewHolder(ViewGroup parent, int viewType) {
            // Each card is inflated against the parent without attaching, so the staggered layout
            // receives proper layout params.
            View view = LayoutInflater.from(activity).inflate(R.layout.shangou_home_list_item, parent, false);
            ShangouViewHolder holder = new ShangouViewHolder(view);
            return holder;
        }

        @Override
        public void bindView(RecyclerView.ViewHolder holder, int position) {
            ShangouViewHolder viewHolder = (ShangouViewHolder) holder;
            // The cast relies on the callback feeding only ShopItem objects into the adapter.
            final ShopItem item = (ShopItem) datas.get(position);

            //图片
            ShangouViewHolder.getImageContainer(viewHolder).getLayoutParams().height = itemHeight;

            // The container height is forced to itemHeight before the cover loads, so every card
            // reserves the same image height whatever the picture size.
            String url = item.getCover();
            Glide.with(activity).load(url).apply(imageOptions).into(ShangouViewHolder.getCoverImage(viewHolder));

            //标签
            String tag = item.getOrderIcon();
            // Visibility is set in both branches because recycled holders keep the tag state of
            // the previous item.
            if (AppUtils.isBlank(tag))
                ShangouViewHolder.getTagImage(viewHolder).setVisibility(View.GONE);
            else {
                ShangouViewHolder.getTagImage(viewHolder).setVisibility(View.VISIBLE);
                Glide.with(activity).load(tag).into(ShangouViewHolder.getTagImage(viewHolder));
            }

            //标题
            String title = item.getName();
            // Titles are rendered as HTML, so markup in the name shows as formatting.
            ShangouViewHolder.getTitleText(viewHolder).setText(Html.fromHtml(title));

            //折扣
            ShangouViewHolder.getDiscountFlow(viewHolder).removeAllViews();
            // Both flows are cleared first because a recycled holder still holds the chips of its
            // previous item.
            String discount = item.getDiscount();//优惠
            // A fresh chip is inflated on every bind and added to the flow only when the text is
            // non-blank.
            View discountView = View.inflate(activity, R.layout.include_shop_shangou_item_discount, null);
            TextView tv_discount = (TextView) discountView.findViewById(R.id.tv_discount);
            if (AppUtils.isNotBlank(discount)) {
                tv_discount.setVisibility(View.VISIBLE);
                tv_discount.setText(discount);
                ShangouViewHolder.getDiscountFlow(viewHolder).addView(discountView);
            } else
                tv_discount.setVisibility(View.GONE);

            // The second chip follows the same pattern as the discount chip.
            String lsprice = item.getDiffPrice();//立省
            View lishengView = View.inflate(activity, R.layout.include_shop_shangou_item_price_lisheng_new, null);
            TextView tv_price_lisheng_sheng = (TextView) lishengView.findViewById(R.id.tv_price_sheng);
            if (AppUtils.isNotBlank(lsprice)) {
                tv_price_lisheng_sheng.setVisibility(View.VISIBLE);
                tv_price_lisheng_sheng.setText(lsprice);
                ShangouViewHolder.getDiscountFlow(viewHolder).addView(lishengView);
            } else {
                tv_price_lisheng_sheng.setVisibility(View.GONE);
            }

            // The flow is hidden when neither chip was added, so an empty row takes no space.
            if (ShangouViewHolder.getDiscountFlow(viewHolder).getChildCount() > 0)
                ShangouViewHolder.getDiscountFlow(viewHolder).setVisibility(View.VISIBLE);
            else
                ShangouViewHolder.getDiscountFlow(viewHolder).setVisibility(View.GONE);

            //价格
            ShangouViewHolder.getPriceFlow(viewHolder).removeAllViews();
            // The price gets a "$" prefix only when it has none and is non-blank. For example,
            // "12.50" becomes "$12.50". The "$" (index 0 to 1) and ".50" (index 3 to 6) are then
            // set to 14sp, while "12" keeps the TextView's own size. A blank price leaves the
            // view's layout text unchanged.
            String price = item.getPrice();
            String originPrice = item.getOriginPrice();

            View priceView = View.inflate(activity, R.layout.include_shop_shangou_item_price, null);
            TextView tv_price = (TextView) priceView.findViewById(R.id.tv_price);

            if (AppUtils.isNotBlank(price)) {
                if (price.indexOf("$") == -1)
                    price = "$" + price;
            }
            int priceStart = price.indexOf("$");
            if (priceStart != -1) {
                SpannableString sb = new SpannableString(price);
                int priceStart0 = price.indexOf("$");
                // Only the currency sign is resized here; the decimal part is sized below when a
                // "." exists.
                sb.setSpan(new AbsoluteSizeSpan(14, true), priceStart0, priceStart0 + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                int pos = price.indexOf(".");
                if (pos != -1) {
                    sb.setSpan(new AbsoluteSizeSpan(14, true), pos, price.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                tv_price.setText(sb);
            }
            // The current-price view is added even when the price is blank, so the row always
            // holds it.
            ShangouViewHolder.getPriceFlow(viewHolder).addView(priceView);

            View originPriceView = View.inflate(activity, R.layout.include_shop_shangou_item_price_origin, null);
            TextView tv_price_origin = (TextView) originPriceView.findViewById(R.id.tv_price_origin);

            // The original price is shown only when non-blank and not exactly "0", struck through.
            // A value such as "0.00" would still show.
            if (AppUtils.isNotBlank(originPrice) && !originPrice.equals("0")) {
                if (originPrice.indexOf("$") == -1)
                    originPrice = "$" + originPrice;
                tv_price_origin.setVisibility(View.VISIBLE);
                tv_price_origin.setText(originPrice);
                tv_price_origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                ShangouViewHolder.getPriceFlow(viewHolder).addView(originPriceView);
            } else {
                tv_price_origin.setVisibility(View.GONE);
            }

            //点击
            final String url_ = item.getUrl();
            // Tapping opens ZhuantiAct with the item url as the "url" extra; a blank url makes the
            // tap do nothing.
            ShangouViewHolder.getItemView(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.isNotBlank(url_)) {
                        activity.startActivity(new Intent(activity, ZhuantiAct.class).putExtra("url", url_));
                    }
                }
            });
        }

    }

    /**
     * Holds the card views looked up once per inflated item, and exposes them through static
     * getters that take the holder. Both flow layouts are limited by setMaxLine(1) when the holder
     * is built.
     */
    public class ShangouViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public RelativeLayout imageContainer;
        public ImageView coverImage;//图片
        public TextView titleText;//标题
        public ImageView tagImage;//标签
        public FlowLayoutViewCenter_New priceFlow;//价格
        public FlowLayoutViewCenter_New discountFlow;//优惠、立省
        public TextView priceText;
        public TextView originPriceText;
        public TextView discountText;

        public ShangouViewHolder(@NonNull View v) {
            super(v);
            itemView = v;
            coverImage = (ImageView) itemView.findViewById(R.id.img);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            tagImage = (ImageView) itemView.findViewById(R.id.img_tag);
            imageContainer = (RelativeLayout) itemView.findViewById(R.id.rl_img);
            priceFlow = (FlowLayoutViewCenter_New) itemView.findViewById(R.id.flow_price);
            priceFlow.setMaxLine(1);
            discountFlow = (FlowLayoutViewCenter_New) itemView.findViewById(R.id.flow_discount);
            discountFlow.setMaxLine(1);
        }

        public static View getItemView(ShangouViewHolder viewHolder) {
            return viewHolder.itemView;
        }

        public static FlowLayoutViewCenter_New getPriceFlow(ShangouViewHolder viewHolder) {
            return viewHolder.priceFlow;
        }

        public static FlowLayoutViewCenter_New getDiscountFlow(ShangouViewHolder viewHolder) {
            return viewHolder.discountFlow;
        }

        public static ImageView getCoverImage(ShangouViewHolder viewHolder) {
            return viewHolder.coverImage;
        }

        public static RelativeLayout getImageContainer(ShangouViewHolder viewHolder) {
            return viewHolder.imageContainer;
        }

        public static ImageView getTagImage(ShangouViewHolder viewHolder) {
            return viewHolder.tagImage;
        }

        public static TextView getTitleText(ShangouViewHolder viewHolder) {
            return viewHolder.titleText;
        }
    }
    // 自定义适配器内部类 ↑↑↑

    public class ShangouDataCallback implements ResultCallback {

        /**
         * Parses one page of results and updates the list. A JSONException from a missing required
         * key aborts the whole page: no items are added and page is not advanced, but the catch
         * still lets loading be cleared.
         */
        @SuppressLint("SimpleDateFormat")
        @Override
        public void handleOkResult(JSONObject jsonObject) {
            try {
                // A response that arrives while paused is dropped, so the same page number is
                // requested again later.
                if (paused) {
                    loading = false;
                    return;
                }
                // Only the first page forwards the whole response to the ShopShangou activity for
                // its own parsing.
                if (page == 1) {
                    if(activity instanceof ShopShangou){
                        ((ShopShangou) activity).parseHomeData(jsonObject.toString());
                    } else if(activity instanceof ShopShangou){
                        ((ShopShangou) activity).parseHomeData(jsonObject.toString());
                    }
                }

                // A missing "tablist" yields null from optJSONArray and is treated like an empty
                // page.
                JSONArray list = jsonObject.optJSONArray("tablist");
                ArrayList<ShopItem> dataList = new ArrayList<>();
                int pageCount = 0;
                if (list != null && list.length() > 0) {
                    pageCount = list.length();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject shopObj = list.getJSONObject(i);
                        String name = shopObj.getString("name");
                        String cover = shopObj.getString("cover");
                        String discount = shopObj.getString("discount");
                        String price = shopObj.getString("price");//现价
                        String originPrice = shopObj.getString("original_price");
                        String url = shopObj.getString("url");
                        String idkey = shopObj.getString("idkey");
                        // The optional fields use optString, so missing keys become empty strings
                        // instead of throwing.
                        String order_icon = shopObj.optString("order_icon");
                        String diff_price = shopObj.optString("diff_price");//立省

                        ShopItem item = new ShopItem();
                        item.setName(name);
                        item.setCover(cover);
                        item.setDiscount(discount);
                        item.setPrice(price);
                        item.setOriginPrice(originPrice);
                        item.setUrl(url);
                        item.setIdKey(idkey);
                        item.setOrderIcon(order_icon);
                        item.setDiffPrice(diff_price);

                        // skip items already shown or explicitly excluded
                        if (seenIds.contains("," + idkey + ",") || excludeIds.contains("," + idkey + ",")) {
                            continue;
                        }
                        seenIds += idkey + ",";
                        dataList.add(item);
                    }
                }

                loaded = true;
                // hasMore depends on the raw item count before filtering, so a page whose items
                // were all skipped still allows another load.
                if (pageCount == 0) {
                    hasMore = false;
                } else
                    hasMore = true;

                // Only the first successful response swaps the loading view for the list.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // Page 1 replaces the data and jumps to the top; later pages stop any fling and
                // then append.
                if (page == 1) {
                    adapter.refresh(dataList);
                    recyclerView.recyclerView.stopScroll();
                    recyclerView.recyclerView.scrollToPosition(0);
                } else {
                    recyclerView.recyclerView.stopScroll();
                    adapter.loadMore(dataList);
                }
                page++;

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared after the try so an exception cannot leave loading stuck true and block
            // every later request.
            loading = false;
            if (!hasMore) {
                // Puts the footer into its no-more-data state; loadFirstPage undoes this with
                // resetNoMoreData.
                recyclerView.smartRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        @Override
        public void handleErrorStr(String error) {
            // Failures only clear the flag; page and hasMore stay the same, so the next loadMore
            // retries the same page.
            loading = false;
        }

        @Override
        public void handleTimeOut() {
            loading = false;
        }

        @Override
        public void handleUnknowResult(String result) {
            loading = false;
        }
    }


    /**
     * Starts a fresh listing. It does nothing when the user is not logged in or a request is
     * already running.
     */
    public void loadFirstPage() {
        if (!activity.isLoggedIn()) {
            return;
        }
        if (loading) {
            return;
        }

        // Re-enables load-more after an earlier finishLoadMoreWithNoMoreData call.
        recyclerView.smartRefreshLayout.resetNoMoreData();
        hasMore = true;
        page = 1;
        adOffset = 0;
        // Clearing seenIds lets previously shown items appear again in the new listing; excludeIds
        // is kept.
        seenIds = ",";
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // A new map drops parameters left over from earlier requests.
        requestParams = new HashMap<>();
        requestParams.put("controlAction", "dianpu/flashorderMall");
        requestParams.put("page", page + "");
        requestParams.put("tabtype", tabType);
        System.out.println("print info tabtype = " + tabType);
        loading = true;
        HttpHelper.postDefault(activity, requestParams, 0, new ShangouDataCallback());
    }

    /**
     * loaded is set only after a response is parsed, so a failed first load is retried on the next
     * call.
     */
    public void loadIfNeeded() {
        if (!loaded) {
            loadFirstPage();
        }
    }

    /**
     * Checks run in order: no more data shows a toast, then a logged-out user gets the no-network
     * tip, then an in-flight request returns silently.
     */
    public void loadMore() {
        if (!hasMore) {
            activity.showToast("没有更多数据了");
            return;
        }

        if (!activity.isLoggedIn()) {
            activity.showNoNetworkTip();
            return;
        }
        if (loading) {
            return;
        }

        requestParams.put("page", page + "");
        requestParams.put("tabtype", tabType);
        loading = true;
        HttpHelper.postDefault(activity, requestParams, 0, new ShangouDataCallback());
    }

    public View getRootView() {
        return rootView;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public final void onLoadStateChanged(boolean loading) {
    }

    /**
     * If the list is still hidden, the request stays pending until a later call finds it visible.
     */
    public void scrollToTopIfNeeded() {
        if (recyclerView.getVisibility() == View.VISIBLE && scrollToTopPending) {
            recyclerView.recyclerView.scrollToPosition(0);
            scrollToTopPending = false;
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void requestScrollToTop() {
        scrollToTopPending = true;
    }

    /**
     * Expects the comma-wrapped format, e.g. ",7,9,", because lookups test ",id,".
     */
    public void setExcludeIds(String excludeIds) {
        this.excludeIds = excludeIds;
    }

    /**
     * Returns a slot only for an empty list with adStride 0 and at least 4 items. The first slot
     * is 4, and adOffset holds the remainder; for example, pagePosition 10 sets adOffset 6. Every
     * other case returns -1.
     */
    public final int getAdPosition(int pagePosition, int adStride) {

        int listItemCount = adapter.datas.size();
        if (listItemCount == 0) {
            if (adStride == 0 && pagePosition >= 4) {
                adOffset = pagePosition - 4;
                return 4;
            }
            random.nextInt(2);
        }
        return -1;
    }

    // first ad after 4 items on an empty list, then one every 6 or 7 items
    public final void computeAdPositions(int pageItemCount, ArrayList<Integer> positions) {
        // Positions index the page before any insertion. Example on an empty list with 20 items
        // and gaps 6 then 7: the positions are 4, 10 and 17, and adOffset becomes 3. On the next
        // page, base starts at -3, so a gap of 6 gives position 3.
        int listItemCount = adapter.datas.size();
        if (listItemCount == 0) {
            // An empty list with fewer than 4 items gets no positions, and adOffset is left
            // unchanged.
            if (pageItemCount >= 4) {

                positions.add(4);
                int base = 4;
                int v = random.nextInt(2) + 6;
                while (base + v <= pageItemCount) {
                    positions.add(base + v);
                    base += v;
                    v = random.nextInt(2) + 6;
                }
                adOffset = pageItemCount - base;
            }
        } else {
            int v = random.nextInt(2) + 6;
            int base = 0 - adOffset;
            while (base + v <= pageItemCount) {
                positions.add(base + v);
                base += v;
                v = random.nextInt(2) + 6;
            }
            adOffset = pageItemCount - base;
        }
    }

    public final void insertAds(ArrayList<RankedItem> items) {
        try {
            // Does nothing when either there are no ads or the page is empty.
            if (!AppUtils.isListNotEmpty(adList) || !AppUtils.isListNotEmpty(items)) {
                return;
            }
            ArrayList<Integer> pos = new ArrayList<>();
            computeAdPositions(items.size(), pos);
            int addCount = 0;
            // Each slot is shifted by the number of ads already inserted, because every insertion
            // pushes later items right. For example, positions 4 and 10 become inserts at 4 and
            // 11. The loop stops once adList is empty.
            for (int i = 0; i < pos.size() && adList.size() > 0; ++i) {
                int adPos = pos.get(i) + addCount;
                // A slot equal to the current size appends the ad at the end.
                if (adPos <= items.size()) {
                    RankedItem ad = adList.get(0);
                    items.add(adPos, ad);
                    adList.remove(ad);
                    addCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up key in mainCategoryCodes and returns the entry at the same index of mainCategories,
     * or "" if there is no match. A null key throws NullPointerException.
     */
    public final String mapSortKey(String key) {
        for (int i = 0; i < FilterOptions2.mainCategoryCodes.length; ++i) {
            if (key.equals(FilterOptions2.mainCategoryCodes[i])) {
                return FilterOptions2.mainCategories[i];
            }
        }
        return "";
    }
}

/*
 * Shows a two-column staggered feed of shop entries, fetched page by page from the server, with ad
 * cards from the same reply spliced in. refresh resets paging and posts the first request.
 * loadMore reuses the same request map with the next page number. ShopListResponseHandler parses
 * each reply; on page 1 it also refills the pending ad list. It then calls insertAds to place ads
 * and hands the merged list to ShopAdapter. The loading flag keeps one request in flight at a
 * time, and page, hasMore and adOffset carry state from one page to the next.
 */
package app.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Display;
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
import com.bumptech.glide.request.RequestOptions;
import com.henley.shadowlayout.ShadowLayout;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;
import com.selmevia.www.ShopPingjiaDetail_New;

import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.FilterOptions2;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import app.base.BaseListItem;
import com.atech.staggedrv.RefreshListener;
import app.model.RankedItem;
import callback.ResultCallback;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns the inflated root view; callers add getView() to their layout and call ensureLoaded or
 * refresh to fill it.
 */
public class ShopListView {

    public View rootView;
    public StaggerdRecyclerView recyclerView;
    public LinearLayout loadingView;
    public ShopAdapter<RankedItem> adapter;

    public BaseActivity activity;
    /**
     * Width in pixels given to every card, set once in the constructor; image heights are scaled
     * against it so each card keeps its picture's aspect ratio.
     */
    public int columnWidth = 0;
    // 等待插入列表的广告
    public ArrayList<RankedItem> items = new ArrayList<>();
    /**
     * Per-step scroll distances in pixels: a step larger than flingThreshold pauses image loading,
     * one smaller than idleThreshold resumes it.
     */
    public int flingThreshold;
    public int idleThreshold;

    /**
     * Draws the gap of 6 or 7 entries between ad slots.
     */
    public Random random;
    public RequestOptions loadingOptions;    //加载图片的配置项
    public RequestOptions avatarOptions;    //加载图片的配置项

    /**
     * Sent unchanged as the pid request parameter on every page.
     */
    public String pid;

    /**
     * Set through setDetached; while true, scroll events and successful replies are ignored.
     */
    public boolean detached;

    public ShopListView(BaseActivity activity, String pid) {
        detached = false;
        this.activity = activity;
        this.pid = pid;
        flingThreshold = DisplayUtils.dpToPx(this.activity, 150f);
        idleThreshold = DisplayUtils.dpToPx(this.activity, 1f);

        random = new Random();

        loadingOptions = new RequestOptions()
                .placeholder(R.drawable.pic_loading_nopic)
                .error(R.drawable.pic_loading_nopic)
                .fallback(R.drawable.pic_loading_nopic);

        avatarOptions = RequestOptions.bitmapTransform(new CircleCrop())
                .placeholder(R.drawable.tab_mine_avatar_default)
                .error(R.drawable.tab_mine_avatar_default)
                .fallback(R.drawable.tab_mine_avatar_default);

        this.rootView = View.inflate(this.activity, R.layout.home_shop_list_view, null);

        // 使用固定列宽计算
        Display defaultDisplay = this.activity.getWindowManager().getDefaultDisplay();
        // Two columns share the display width less 34dp of margins; for example, if 34dp is 102 px
        // on a 1080 px display, each column gets (1080 - 102) / 2 = 489 px.
        columnWidth = (int) ((defaultDisplay.getWidth() - DisplayUtils.dpToPx(this.activity, 34f)) / 2f);

        loadingView = (LinearLayout) this.rootView.findViewById(R.id.ll_loading);
        // Starts with the loading view shown and the list hidden; the first successful reply swaps
        // them.
        loadingView.setVisibility(View.VISIBLE);

        recyclerView = (StaggerdRecyclerView) this.rootView.findViewById(R.id.str);
        recyclerView.setVisibility(View.GONE);

        adapter = new ShopAdapter<>(this.activity);
        recyclerView.link(adapter, 2);       //设置瀑布流，参数为列数
        // Pull-to-refresh is off, so onRefresh stays empty and only the load-more callback drives
        // paging.
        recyclerView.enableRefresh(false);
        recyclerView.addCallbackListener(new RefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // Glide.with(activity) returns the manager for the whole activity, so pausing here holds
        // back every image load started through it until a resume.
        recyclerView.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (detached) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 滚动停了。
                    Glide.with(activity).resumeRequests();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (detached) {
                    return;
                }

                final int absDy = Math.abs(dy);
                // A step over flingThreshold while still scrolling pauses requests. A nearly still
                // step, or reaching the idle state, resumes them.
                if (absDy > flingThreshold && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(activity).pauseRequests();
                } else if (absDy < idleThreshold) {
                    Glide.with(activity).resumeRequests();
                }
            }
        });
        RecyclerView rv = recyclerView.recyclerView;
        int top = DisplayUtils.dpToPx(activity, 10f);
        // Top padding of 10dp with clipping off leaves a gap above the first row that scrolls away
        // with the content.
        rv.setPadding(0, top, 0, 0);
        rv.setClipToPadding(false);
    }

    public final void onVisibilityChanged(boolean isVisible) {
    }

    /**
     * 插入广告位信息
     */
    public final void insertAds(ArrayList<RankedItem> items) {
        // Moves pending ads from the front of this.items into the page list at the slots from
        // computeAdSlots, so each ad is used once and any left over waits for a later page. Slots
        // count positions in the page as it arrived, so each insert is shifted by the ads already
        // added: slots 4, 10, 17 on 20 entries become inserts at 4, 11 and 19. Nothing happens,
        // and adOffset does not move, when either list is empty; slots beyond the pending ads are
        // skipped.
        try {
            if (AppUtils.isListNotEmpty(this.items) && AppUtils.isListNotEmpty(items)) {
                ArrayList<Integer> nums = new ArrayList<>();
                computeAdSlots(items.size(), nums);
                int adInserted = 0;
                for (int i = 0; i < nums.size(); i++) {
                    if (this.items.size() > 0) {
                        int insertPos = nums.get(i) + adInserted;
                        if (insertPos <= items.size()) {
                            RankedItem ad = this.items.get(0);
                            items.add(insertPos, ad);
                            this.items.remove(ad);
                            adInserted++;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void refresh() {
        // Starts over from page 1, but only when logged in and with no request pending. It clears
        // the no-more-data footer state and resets adOffset. It builds a new requestParams map
        // that loadMore later reuses. loading is cleared by whichever handler callback answers.
        if (!activity.isLoggedIn()) {
            return;
        }
        if (loading) {
            return;
        }

        recyclerView.smartRefreshLayout.resetNoMoreData();
        hasMore = true;
        page = 1;
        adOffset = 0;
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        requestParams = new HashMap<>();
        requestParams.put("controlAction", "public/appindexdp");
        requestParams.put("page", page + "");
        requestParams.put("pid", pid);
        loading = true;
        HttpHelper.postDefault(activity, requestParams, 0, new ShopListResponseHandler());
    }
    /**
     * Paging state shared by refresh, loadMore and the response handler; page is the next page to
     * request and only rises after a reply parses without error.
     */
    public boolean hasMore = true;
    public int page = 1;
    public boolean loading = false;
    public HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Becomes true after the first successful reply, so ensureLoaded fetches only once.
     */
    public boolean loaded = false;


    /**
     * 加载更多数据。会检查当前是否已经在加载
     */
    public void loadMore() {
        // requestParams must already hold controlAction and pid from refresh; only its page entry
        // is replaced here. With hasMore false a toast is shown instead of a request, and a
        // logged-out user gets the no-network tip.
        if (!hasMore) {
            activity.showToast("没有更多数据了");
            return;
        }

        if (!activity.isLoggedIn()) {
            activity.showNoNetworkTip();
            return;
        }

        if (!loading) {
            requestParams.put("page", page + "");
            loading = true;
            HttpHelper.postDefault(activity, requestParams, 0, new ShopListResponseHandler());
        }

    }

    /**
     * Triggers refresh until a reply has set loaded; after that it does nothing.
     */
    public void ensureLoaded() {
        if (!loaded) {
            refresh();
        }
    }

    /**
     * Receives the reply for both refresh and loadMore; which branch it takes depends on page when
     * the reply arrives. Each error callback only clears loading, so the same page can be
     * requested again.
     */
    public class ShopListResponseHandler implements ResultCallback {
        @Override
        @SuppressLint("SimpleDateFormat")
        public void handleOkResult(JSONObject json) {
            try {
                if (detached) {
                    return;
                }
                JSONArray jsArray;
                // getString on a missing res key throws; the exception is caught below and the
                // whole page is dropped with page unchanged.
                String r = json.getString("res");
                ArrayList<RankedItem> items = new ArrayList<>();
                if (AppUtils.isNotBlank(r)) {
                    jsArray = json.getJSONArray("res");
                    if (jsArray != null && jsArray.length() > 0) {
                        for (int i = 0; i < jsArray.length(); i++) {
                            JSONObject j = jsArray.getJSONObject(i);
                            String sid = j.getString("sid");
                            String rid = j.getString("rid");
                            String content = j.getString("content");
                            String username = j.getString("username");
                            String avatar1 = j.getString("avatar");
                            avatar1 = avatar1 + "?" + AppConstants.CURRENT_SHARE_TITLE;
                            avatar1 = AppUtils.identity(activity, avatar1);
                            String pidCode = j.getString("pid");
                            String pidName = lookupKey(pidCode);

                            String thumb = j.getString("thumb");
                            int picw = j.getInt("picw");
                            int pich = j.getInt("pich");

                            // Fields go into RankedItem setters whose names do not match: username
                            // via setImageUrl (shown as the user name), the avatar via setSummary,
                            // the pid code via setDate, thumb via setLink, and rid via
                            // setHeadline, which the click handler sends to the detail screen.
                            RankedItem info = new RankedItem();
                            info.setCode(sid);
                            info.setSubtitle(content);
                            info.setImageUrl(username);
                            info.setSummary(avatar1);
                            info.setDate(pidCode);
                            info.setSource(pidName);
                            info.setLink(thumb);
                            info.setHeadline(rid);

                            // Scales the height to the column width, keeping the aspect ratio:
                            // picw 600, pich 800 and column 489 give 800 * 489 / 600 = 652. A picw
                            // of 0 leaves the raw pich as the height.
                            if (picw != 0) {
                                pich = (int) ((float) (pich * columnWidth) / picw);
                            }
                            info.setWidth(columnWidth);
                            info.setHeight(pich);
                            // false marks a shop entry and ads are marked true; bindView and the
                            // click handler branch on this flag.
                            info.setSelected(false);

                            items.add(info);
                        }
                    }
                }

                loaded = true;
                // A page shorter than 14 entries is taken as the last one.
                if (items.size() < 14) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }

                // refresh shows the loading view again, so this swap happens on the first reply
                // after each refresh.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // 如果是第一页，就把当前数据清空延后 加载广告位。
                if (page == 1) {
                    // Page 1 drops leftover pending ads and refills them from this reply's ads
                    // array, so ads arrive once per refresh and spread over later pages until used
                    // up.
                    ShopListView.this.items.clear();

                    String jsonAds = json.getString("ads");
                    if (AppUtils.isNotBlank(jsonAds)) {
                        JSONArray jsonAdArray = json.getJSONArray("ads");

                        // Fallback ad height when picw is 0 or missing: 1.4 times the column, so
                        // 489 gives 684.
                        int adHeight = (int) ((double) columnWidth * 1.4);
                        if (jsonAdArray != null && jsonAdArray.length() > 0) {
                            for (int i = 0; i < jsonAdArray.length(); i++) {
                                JSONObject j = jsonAdArray.getJSONObject(i);
                                String title = j.getString("title");
                                String url = j.getString("name");
                                String pic = j.getString("pic");
                                pic = AppUtils.identity(activity, pic);

                                String target = j.getString("url");

                                // optString and optInt allow a missing avatar or size, while
                                // title, name, pic and url are required and a missing one drops
                                // the whole page.
                                String avatar = j.optString("avatar");
                                avatar = AppUtils.identity(activity, avatar);

                                RankedItem info = new RankedItem();
                                info.setSelected(true);
                                info.setSubtitle(title);
                                info.setImageUrl(url);
                                info.setLink(pic);
                                info.setSource("广告");
                                // The tag holds the click target, which the click handler splits
                                // on the bar character into type and address.
                                info.setTag(target);
                                info.setSummary(avatar);

                                int picw = j.optInt("picw");
                                int pich = j.optInt("pich");


                                info.setWidth(columnWidth);
                                if (picw != 0) {
                                    info.setHeight((int) ((float) (pich * columnWidth) / picw));
                                } else {
                                    info.setHeight(adHeight);
                                }

                                ShopListView.this.items.add(info);
                            }
                        }
                    }
                }

                // 将广告信息插入
                insertAds(items);

                // insertAds has already run before page++, so computeAdSlots saw the page being
                // handled. Page 1 replaces the adapter data and jumps to the top; later pages
                // append.
                if (page == 1) {
                    adapter.refresh(items);
                    recyclerView.recyclerView.stopScroll();
                    recyclerView.recyclerView.scrollToPosition(0);
                } else {
                    adapter.loadMore(items);
                }
                page++;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Also reached after a caught exception, so a parse failure does not leave loading
            // set; with no more data the footer switches to its no-more-data state.
            loading = false;
            if (!hasMore) {
                recyclerView.smartRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        @Override
        public void handleErrorStr(String errorStr) {
            loading = false;
        }

        @Override
        public void handleUnknowResult(String result) {
            loading = false;
        }

        @Override
        public void handleTimeOut() {
            loading = false;
        }
    }

    // 插入广告
    public int adOffset = 0;

    /**
     * Returns 4 only when the adapter holds no data, adsize is 0 and objsize is at least 4,
     * leaving adOffset as the count after that slot (10 entries give 6); every other case returns
     * -1.
     */
    public final int findAdPosition(int objsize, int adsize) {
        if (adapter.datas.size() == 0) {
            if (adsize == 0 && objsize >= 4) {
                adOffset = objsize - 4;
                return 4;
            }
            random.nextInt(2);
        }
        return -1;
    }

    // 计算本页广告的插入位置，并记下最后一个位置之后剩余的条数
    public final void computeAdSlots(int size, ArrayList<Integer> adslots) {
        // On the first page (page 1) the first ad goes at position 4, or no ads at all
        // if there are fewer than 4 items. After that, a slot follows every 6 or 7 items. adOffset
        // keeps the count of items after the last slot. On later pages nextpos starts at
        // -adOffset, so the spacing carries across the page break. Example: 20 items with gaps 6
        // and 7 give slots 4, 10, 17 and adOffset 3. A next page of 20 with gaps 6, 7, 6 gives
        // slots 3, 10, 16 and adOffset 4.
        int nextpos = 0;
        if (page == 1) {
            // With fewer than 4 entries on page 1 no slot is made and adOffset keeps its previous
            // value.
            if (size < 4) {
                return;
            }

            nextpos = 4;
            adslots.add(nextpos);

        } else {
            nextpos = -adOffset;
        }

        int rdm = random.nextInt(2) + 6;
        // A slot may fall exactly on size, after the last entry: with size 20, nextpos 14 and a
        // gap of 6 it adds slot 20 and adOffset becomes 0, and insertAds then appends the ad at
        // the end.
        while (nextpos + rdm <= size) {
            nextpos += rdm;
            adslots.add(nextpos);
            rdm = random.nextInt(2) + 6;
        }

        adOffset = (size - nextpos);
    }

    public View getView() {
        return rootView;
    }

    /**
     * Binds rows from the datas list held by StaggedAdapter and casts each one to RankedItem, so
     * only RankedItem lists should be given to it.
     */
    public class ShopAdapter<T extends BaseListItem> extends StaggedAdapter<T> {

        public ShopAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder addViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.home_shop_item, parent, false);
            ShopItemHolder holder = new ShopItemHolder(itemView);
            return holder;
        }

        @Override
        public void bindView(final RecyclerView.ViewHolder holder, int position) {
            ShopItemHolder FriendHolder = (ShopItemHolder) holder;

            final RankedItem item = (RankedItem) datas.get(position);

            // Sizes the cover from the item's precomputed width and height before the image
            // arrives, so the staggered grid places the card at its final height.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) FriendHolder.coverImage.getLayoutParams();
            layoutParams.height = item.getHeight();
            layoutParams.width = item.getWidth();
            FriendHolder.coverImage.setLayoutParams(layoutParams);

            if (item.getSelected()) {
                Glide.with(activity)
                        .load(item.getCoverPath())
                        .apply(loadingOptions)
                        .into(FriendHolder.coverImage);
            } else {
                // Shop covers are prefixed with ApiConstants.deviceId; ad covers load as given.
                String pic = ApiConstants.deviceId + item.getCoverPath();
                Glide.with(activity)
                        .load(pic)
                        .apply(loadingOptions)
                        .into(FriendHolder.coverImage);
            }
            String source = item.getSource();
            // For shop entries the source is the category name from lookupKey, empty for an
            // unmatched code, which hides the label.
            if (AppUtils.isNotBlank(source)) {
                FriendHolder.pidText.setText(source);
                FriendHolder.pidText.setVisibility(View.VISIBLE);
            } else {
                FriendHolder.pidText.setVisibility(View.GONE);
            }

            String subtitle = item.getSubtitle();
            // The subtitle is parsed as HTML, so markup in content or ad titles shows formatted.
            FriendHolder.titleText.setText(Html.fromHtml(subtitle));

            String summary = item.getSummary();
            if (AppUtils.isBlank(summary)) {
                FriendHolder.avatarImage.setVisibility(View.GONE);
            } else {
                FriendHolder.avatarImage.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(summary)
                        .apply(avatarOptions)
                        .into(FriendHolder.avatarImage);
            }
            FriendHolder.usernameText.setText(item.getImageUrl());

            // A new listener is set on each bind, so a recycled holder opens the item it currently
            // shows.
            FriendHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getSelected()) {
                        // 跳转广告
                        String tag = item.getTag();
                        String type = "";
                        String url = "";
                        // A tag containing a bar is split into type and address, and the raw tag
                        // is then emptied; for example a|b gives type a, url b and tag empty. A
                        // tag without a bar goes to openAd whole with empty type and address.
                        if (tag.indexOf("|") != -1) {
                            String[] tags = tag.split("\\|", -1);
                            type = tags[0];
                            url = tags[1];

                            tag = "";
                        }

                        AppUtils.openAd(activity, type, url, tag);
                        return;
                    }

                    // Shop entries open the detail screen with rid, stored in headline.
                    activity.startActivity(new Intent(activity, ShopPingjiaDetail_New.class).putExtra("rid", item.getHeadline()));
                }
            });
            return;
        }
    }

    // 列表项的viewHolder
    public class ShopItemHolder extends RecyclerView.ViewHolder {

        public ShadowLayout shadowLayout;
        public ImageView coverImage;
        public TextView pidText;
        public TextView titleText;
        public ImageView avatarImage;
        public TextView usernameText;
        public View rootView;

        /**
         * Looks up the card's views once per holder so bindView reuses them on every rebind.
         */
        public ShopItemHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            shadowLayout = (ShadowLayout) itemView.findViewById(R.id.shadow_view);
            coverImage = (ImageView) itemView.findViewById(R.id.img);
            pidText = (TextView) itemView.findViewById(R.id.tv_pid);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            avatarImage = (ImageView) itemView.findViewById(R.id.img_avatar);
            usernameText = (TextView) itemView.findViewById(R.id.tv_username);
        }
    }

    /**
     * Scans mainCategoryCodes and returns the name at the same index in mainCategories, so the two
     * arrays are read as parallel; an unmatched code gives an empty string.
     */
    public final String lookupKey(String key) {
        int l = FilterOptions2.mainCategoryCodes.length;
        for (int i = 0; i < l; i++) {
            String c = FilterOptions2.mainCategoryCodes[i];
            if (key.equals(c)) {
                return FilterOptions2.mainCategories[i];
            }
        }
        return "";
    }

    /**
     * While true, the scroll listener stops pausing and resuming Glide and successful replies are
     * discarded.
     */
    public void setDetached(boolean detached) {
        this.detached = detached;
    }

}

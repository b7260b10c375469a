/*
 * Shows a two-column staggered list of deal items inside whichever host Activity creates it, and
 * fetches the rows page by page from a server call. applyFilter, changeCategory and setKeywords
 * store new filter values and call refresh, which resets paging and calls loadData; loadData packs
 * the stored filters into a request map and posts it, and ListCallback parses the reply into
 * DetailBean rows that replace or extend the adapter contents. The shared flags loading, hasMore,
 * page and dataLoaded coordinate these calls: loading blocks overlapping requests, page advances
 * only after a reply parses, and hasMore stops paging once a reply has no rows. GoodsAdapter and
 * GoodsViewHolder render each DetailBean, with image sizes fixed from the column width computed in
 * the constructor, and several steps branch on whether the host is TabHome, TuangouHome or
 * TuangouSearch.
 */
package app.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.henley.shadowlayout.ShadowLayout;
import com.selmevia.www.R;
import com.selmevia.www.TabHome;
import com.selmevia.www.TuangouHome;
import com.selmevia.www.TuangouSearch;
import com.selmevia.www.ZhuantiAct;
import com.view.FlowLayoutViewCenter_New;
import com.view.RoundAngleFrameLayout;

import app.model.DetailBean;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.ToastUtil;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.image.CircleTransform;
import image.ImageOptions;
import app.config2.FilterOptions2;
import app.base.BaseListItem;
import com.atech.staggedrv.RefreshListener;
import callback.ResultCallback;
import appbar.AppBarOffsetListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeShopTuangouListView {

    public Activity activity;
    public View rootView;
    public LinearLayout loadingLayout;
    public LinearLayout emptyLayout;
    public StaggerdRecyclerView recyclerView;
    public GoodsAdapter<DetailBean> adapter;

    /**
     * The value "-1" is handled specially: with it and a host other than TuangouSearch, refresh
     * scrolls to the top and an empty reply attaches footerView.
     */
    public String pid = "-1";
    /**
     * Set false by ListCallback when a reply holds zero rows, after which loadData only shows a
     * toast; refresh sets it back to true.
     */
    public boolean hasMore = true;
    /**
     * 1-based page number sent with each request; page 1 replaces the adapter contents and later
     * pages append. It is incremented only when a reply parses without an exception.
     */
    public int page = 1;
    /**
     * True from the moment a request is posted until a ListCallback method clears it; refresh and
     * loadData both return early while it is set.
     */
    public boolean loading = false;
    public HashMap<String, String> extraParams = new HashMap<>();
    /**
     * Set true by the first reply that parses, even one with zero rows, so refreshIfNeeded then
     * stops triggering reloads.
     */
    public boolean dataLoaded = false;

    /**
     * 每列宽度
     */
    public int columnWidth = 0;

    public ArrayList<DetailBean> goods = new ArrayList<>();

    public ImageOptions imageOptions;
    public ImageOptions avatarOptions;

    public View footerView;
    public PrefsStore prefStore;

    /**
     * For listTime, listType, listPrice and listOpen, "-1" means no filter and loadData sends an
     * empty string instead; orderBy and areaId are sent unchanged.
     */
    public String orderBy = "1";
    public String areaId = "0";
    public String listTime = "-1";
    public String listType = "-1";
    public String listPrice = "-1";
    public String listOpen = "-1";
    public String distance = "";
    public int lastSelectedPosition = -1;
    public int selectedPosition = -1;
    public int pendingPosition = -1;
    public int selectedCount = 0;

    /**
     * item上标签的高度
     */
    public int tagHeight = 0;

    /**
     * While true, the scroll listener ignores events and ListCallback drops replies without
     * touching the views.
     */
    public boolean detached = false;

    /**
     * 滚动速度阈值
     */
    public int fastScrollThreshold;
    /**
     * 1dp in pixels; any scroll step smaller than this resumes image requests.
     */
    public int slowScrollThreshold;

    /**
     * 搜索关键词
     */
    public String keywords = "";

    /**
     * 图片区域高度
     */
    public int imageHeight = 0;

    /**
     * Order matters here: rootView must be inflated before the findViewById calls, and the pixel
     * sizes must be computed before the adapter binds any item.
     */
    public HomeShopTuangouListView(Activity activity) {
        this.activity = activity;
        this.prefStore = new PrefsStore(activity);

        fastScrollThreshold = DisplayUtils.dpToPx(activity, 150.0F);
        slowScrollThreshold = DisplayUtils.dpToPx(activity, 1.0F);

        random = new Random();

        imageOptions = new ImageOptions()
                .placeholder(R.drawable.pic_loading_nopic) //设置加载过程中的图片
                .error(R.drawable.pic_loading_nopic)  //设置加载失败后的图片
                .fallback(R.drawable.pic_loading_nopic);

        avatarOptions = ImageOptions.withTransform(new CircleTransform())
                .placeholder(R.drawable.tab_mine_avatar_default) //设置加载过程中的图片
                .error(R.drawable.tab_mine_avatar_default)            //设置加载失败后的图片
                .fallback(R.drawable.tab_mine_avatar_default);

        rootView = View.inflate(activity, R.layout.home_shop_list_view_2022, null);

        // Splits the screen width minus 35dp between two columns; for example a 1080px screen
        // where 35dp is 105px gives (1080 - 105) / 2 = 487px per column.
        columnWidth = (int) ((((float) activity.getWindowManager().getDefaultDisplay().getWidth()) - DisplayUtils.dpToPx(activity, 35.0F)) / 2F);
        // Continuing the example, if 10dp is 30px the image area is 487 + 30 = 517px tall.
        imageHeight = columnWidth + DisplayUtils.dpToPx(activity, 10.0F);
        // Keeps the tag at a 30:150 height-to-width ratio of the column less 20dp; with 20dp as
        // 60px, (487 - 60) * 30 / 150 = 85.4, truncated to 85px.
        tagHeight = (int) (((float) (columnWidth - DisplayUtils.dpToPx(activity, 20.0F))) * 30 / 150);

        loadingLayout = rootView.findViewById(R.id.ll_loading);
        loadingLayout.setVisibility(View.VISIBLE);

        emptyLayout = rootView.findViewById(R.id.ll_no_data);
        emptyLayout.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.str);
        recyclerView.setVisibility(View.GONE);

        adapter = new GoodsAdapter(activity);
        recyclerView.link(adapter, 2);

        // ListCallback attaches footerView only after an empty reply with pid "-1"; for a host
        // other than TabHome or TuangouHome it gets no text change and no click listener.
        footerView = View.inflate(activity, R.layout.tuangou_list_footer, null);
        TextView tvText = footerView.findViewById(R.id.tv_text);
        if (activity instanceof TabHome){
            tvText.setText("更多团购优惠");
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, TuangouHome.class));
                }
            });
        }else if (activity instanceof TuangouHome){
            tvText.setText("去看看美食团购");
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TuangouHome tuangouHome = (TuangouHome) activity;
                    tuangouHome.resetToDefaultType();
                }
            });
        }


        // Pull-to-refresh is disabled, so the load-more callback is the only thing here that
        // triggers loadData from scrolling.
        recyclerView.enableRefresh(false);
        recyclerView.addCallbackListener(new RefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadData();

            }
        });


        // Pauses Glide requests during fast flings and resumes them on idle or near-still scroll
        // steps.
        recyclerView.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * @param newState 当前滚动状态
             */
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (detached)
                    return;

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(activity).resumeRequests();
                }
            }

            /**
             * @param dx 水平滚动距离
             * @param dy 垂直滚动距离
             */
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (detached)
                    return;

                // Example with 150dp as 450px and 1dp as 3px: a step of dy 500 while still
                // scrolling pauses requests, a step of dy 2 resumes them, and a step of dy 100
                // leaves them as they are.
                if (Math.abs(dy) > fastScrollThreshold && HomeShopTuangouListView.this.recyclerView.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(activity).pauseRequests();
                } else if (Math.abs(dy) < slowScrollThreshold) {
                    Glide.with(activity).resumeRequests();
                }
            }
        });
        // Lets items draw into the list's padding area instead of being cut off at it.
        recyclerView.recyclerView.setClipToPadding(false);

    }

    public View getRootView() {
        return rootView;
    }

    /**
     * While detached is true, replies that arrive are dropped, though ListCallback still clears
     * loading so later requests can run.
     */
    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    /**
     * All eight values are overwritten before refresh; if refresh returns early (no token or a
     * request in flight), the new values still stay stored and go out with the next loadData.
     */
    public void applyFilter(String pid, String orderBy, String areaId, String listType, String listTime,String listOpen,String listPrice,String distance) {
        this.pid = pid;
        this.orderBy = orderBy;
        this.areaId = areaId;
        this.listType = listType;
        this.listTime = listTime;
        this.listOpen = listOpen;
        this.listPrice = listPrice;
        this.distance = distance;

        refresh();
    }


    /**
     * Replaces only pid; the other filters and the keywords keep their current values.
     */
    public void changeCategory(String catId) {
        this.pid = catId;
        refresh();
    }

    /**
     * Keywords are sent as-is in every request, including an empty string.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
        refresh();
    }


    /**
     * Lets a host call this repeatedly and fetch only until one reply has parsed.
     */
    public void refreshIfNeeded() {
        if (dataLoaded)  //如果已经成功加载过数据就不刷新
            return;
        refresh();
    }

    //重置列表状态后从第一页重新请求数据
    public void refresh() {

        // Returns silently here, whereas loadData shows the login dialog in the same case.
        if (!hasToken()) {
            return;
        }

        // A refresh requested while a page is in flight is dropped, not queued.
        if (loading) {
            return;
        }

        // Undoes the no-more-data state and footer that ListCallback sets after an empty reply, so
        // paging can start again.
        recyclerView.smartRefreshLayout.setEnableLoadMore(true);
        recyclerView.smartRefreshLayout.resetNoMoreData();
        recyclerView.removeFooterView();

        hasMore = true;
        page = 1;

        // Both branches relink the adapter; only the pid "-1" case outside TuangouSearch also
        // scrolls to the top.
        if (pid.equals("-1") && !(activity instanceof TuangouSearch)){
            recyclerView.link(adapter, 2);
            recyclerView.scrollToTop();
        }else{
            recyclerView.link(adapter, 2);
        }

        spanOffset = 0;

        // Shows only the loading view until ListCallback decides between the list and the empty
        // view for page 1.
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        if (activity instanceof TuangouHome)
            ((TuangouHome) activity).shadowView.setVisibility(View.GONE);

        loadData();
    }

    /**
     * Reached from refresh with page 1 and from the load-more callback with later pages; builds
     * the request from the current field values and posts it.
     */
    public void loadData() {

        //没有更多数据了 停止加载
        if (!hasMore) {
            // Every load-more after an empty reply shows this toast again, since hasMore stays
            // false until refresh.
            showToast("没有更多数据了");
            return;
        }

        // Checked after hasMore, so with no more pages the toast shows instead of the login
        // dialog.
        if (!hasToken()) {
            showLoginDialog();
            return;
        }

        if (loading) {
            return;
        }

        if (page == 1) {
            if (activity instanceof TuangouSearch) {
                ((TuangouSearch) activity).showScrollContent();
            }
        }

        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> cache = new HashMap<>();

        // Every request value is sent as a string.
        cache.put("page", "" + page);
        cache.put("pid", pid);
        cache.put("catid", "0");

        cache.put("orderby", orderBy);
        cache.put("areaid", areaId);

        // list_search is "1" as soon as any of these four filters is set; for example listTime
        // "-1" with listType "3" still gives "1". distance does not affect it.
        if(listTime.equals("-1") && listType.equals("-1") && listPrice.equals("-1") && listOpen.equals("-1")){
            cache.put("list_search", "");
        }else{
            cache.put("list_search", "1");
        }

        if(listTime.equals("-1")){
            cache.put("list_time", "");
        }else{
            cache.put("list_time", listTime);
        }

        if(listType.equals("-1")){
            cache.put("list_type", "");
        }else{
            cache.put("list_type", listType);
        }

        if(listPrice.equals("-1")){
            cache.put("list_pirce", "");
        }else{
            cache.put("list_pirce", listPrice);
        }

        if(listOpen.equals("-1")){
            cache.put("list_open", "");
        }else{
            cache.put("list_open", listOpen);
        }

        cache.put("keywords", keywords);

        // The stored coordinates are sent only when hasValidLocation approves them.
        String lastLon = prefStore.getString("lastLocationLongitude");
        String lastLat = prefStore.getString("lastLocationLatitude");

        // distance is omitted entirely when blank, unlike the four list filters, which are sent
        // empty.
        if(AppUtils.isNotBlank(distance)){
            cache.put("distance", distance);
        }

        if(hasValidLocation()) {
            cache.put("longitude", lastLon);
            cache.put("latitude", lastLat);
        }

        // Selects the server action for this list request.
        cache.put("controlAction", "dianpu/get_tuan_list");




        // Set just before posting; each of the four ResultCallback methods clears it.
        loading = true;
        HttpHelper.postDefault(activity, cache, 0, new ListCallback());
    }

    /**
     * Returns false when the stored country is "CN" or when both stored coordinates are blank or
     * parse to 0; for example lon "" and lat "" give false, while lon "12.5" and lat "" give true.
     */
    public final boolean hasValidLocation() {
        boolean isCN = prefStore.getString("locationCountry").equals("CN");

        if (isCN)
            return false;

        String lastLon = prefStore.getString("lastLocationLongitude");
        String lastLat = prefStore.getString("lastLocationLatitude");

        float flon = 0;
        if (AppUtils.isNotBlank(lastLon))
            flon = Float.parseFloat(lastLon);
        float flat = 0;
        if (AppUtils.isNotBlank(lastLat))
            flat = Float.parseFloat(lastLat);

        if (flon == 0 && flat == 0)
            return false;

        return true;
    }

    /**
     * Receives the result of each posted page request; every outcome resets loading so loadData
     * can run again.
     */
    public class ListCallback implements ResultCallback {

        @SuppressLint("SimpleDateFormat")
        @Override
        public void handleOkResult(JSONObject result) {
            try {
                System.out.println("print info HomeShopTuangouListView handleOkResult");
                // This returns from inside the try, so loading is reset here before returning.
                if (detached) {
                    loading = false;
                    return;
                }

                // Checks that "list" is present and not blank before reading it as an array.
                String listInfo = result.optString("list");

                ArrayList<DetailBean> latestGoods = new ArrayList<>();
                // These two values are read once per reply and copied into every row's bean.
                String bggo = result.optString("bggo");
                String yhtg = result.optString("yhtg");
                result.optString("count");

                if (AppUtils.isNotBlank(listInfo)) {

                    JSONArray dataArr = result.optJSONArray("list");

                    if (dataArr != null && dataArr.length() > 0) {
                        for (int i = 0; i < dataArr.length(); i++) {

                            // getString throws when any required key is missing, so one bad row
                            // sends the whole page to the catch: the rows collected so far are
                            // discarded and page does not advance.
                            JSONObject jsonObj = dataArr.getJSONObject(i);
                            String fid = jsonObj.getString("id"); //商品id
                            String fname = jsonObj.getString("name");
                            String diff_price = jsonObj.optString("diff_price");
                            String discount = jsonObj.optString("discount");
                            String oprice = jsonObj.getString("oprice"); //原价
                            String price = jsonObj.getString("price"); //现价
                            String shop_name = jsonObj.getString("shop_name");
                            String fcover = jsonObj.getString("cover"); //图片
                            String coverUrl = AppUtils.identity(activity, fcover);
                            String fshop_logo = jsonObj.getString("logo"); //图标
                            String logoUrl = AppUtils.identity(activity, fshop_logo);
                            String pid_name = jsonObj.getString("pid_name");
                            String url = jsonObj.optString("url");
                            String virtua_sold_num = jsonObj.optString("virtua_sold_num");

                            // The bean's setters are reused for unrelated data, and bindView reads
                            // each value back through the matching getter; for example the item
                            // name goes in via setImageUrl and is shown as the title via
                            // getImageUrl.
                            DetailBean bean = new DetailBean();
                            bean.setSummary(fid);//保存商品id
                            bean.setImageUrl(fname); //title
                            bean.setPhone(diff_price); //价格右边的文字
                            bean.setFax(discount);// 上面标签
                            bean.setAddress(oprice);   // 原价
                            bean.setWebsite(price);   // 现价
                            bean.setHours(shop_name); // 店铺名
                            bean.setOwner(coverUrl); //图
                            bean.setName(logoUrl); //头像
                            bean.setCategory(pid_name); //分类
                            bean.setEmail(bggo);
                            bean.setRating(url);
                            bean.setLevel(yhtg);
                            bean.setCity(virtua_sold_num); //已售

                            latestGoods.add(bean);
                        }
                    }
                }

                dataLoaded = true;
                // An empty reply ends paging; only with pid "-1" outside TuangouSearch is
                // load-more also disabled and footerView shown.
                if (latestGoods.size() == 0) {
                    hasMore = false;

                    if (pid.equals("-1") && !(activity instanceof TuangouSearch)) {
                        recyclerView.smartRefreshLayout.finishLoadMoreWithNoMoreData();
                        recyclerView.smartRefreshLayout.setEnableLoadMore(false);
                        recyclerView.setFooterView(footerView);
                    }
                } else {
                    hasMore = true;
                }

                // View switching happens only for the first page; later pages leave the loading
                // and empty views as they are.
                if (page == 1) {
                    loadingLayout.setVisibility(View.GONE);
                    if (latestGoods.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        if (activity instanceof TuangouHome) {
                            ((TuangouHome) activity).shadowView.setVisibility(View.GONE);
                        }
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        if (activity instanceof TuangouHome) {
                            TuangouHome tuangouHome = (TuangouHome) activity;
                            // The shadow view is shown only when the host's app bar is collapsed.
                            if (tuangouHome.offsetState == AppBarOffsetListener.CollapseState.COLLAPSED)
                                tuangouHome.shadowView.setVisibility(View.VISIBLE);
                            else
                                tuangouHome.shadowView.setVisibility(View.GONE);
                        }
                    }

                    // On page 1 a TuangouHome host also receives the catearr and banner arrays
                    // from the same reply.
                    if (activity instanceof TuangouHome) {
                        JSONArray catearr = result.optJSONArray("catearr");
                        JSONArray banner = result.optJSONArray("banner");
                        ((TuangouHome) activity).loadHomeData(catearr, banner);
                        ((TuangouHome) activity).showLoadResult(true, "");
                    } else if (activity instanceof TuangouSearch) {
                        ((TuangouSearch) activity).onLoadFinished(true, "", latestGoods.size());
                    }


                }

                // Page 1 replaces the adapter contents and jumps to position 0; later pages stop
                // any fling before appending.
                if (page == 1) {
                    adapter.refresh(latestGoods);
                    recyclerView.notifyPageLoaded(latestGoods.size());
                    recyclerView.recyclerView.stopScroll();
                    recyclerView.recyclerView.scrollToPosition(0);
                } else {
                    recyclerView.recyclerView.stopScroll();
                    adapter.loadMore(latestGoods);
                    recyclerView.notifyPageLoaded(latestGoods.size());
                }

                // Advanced only after a successful parse, so a failed page is requested again on
                // the next load-more.
                page++;

            } catch (Exception e) {
                // The catch does not return, so loading is still cleared below; hasMore keeps its
                // previous value.
                e.printStackTrace();
                if (activity instanceof TuangouHome)
                    ((TuangouHome) activity).showLoadResult(false, e.toString());
                else if (activity instanceof TuangouSearch)
                    ((TuangouSearch) activity).onLoadFinished(false, e.toString(), 0);
            }
            loading = false;

            // Runs after every handled reply, so the list's no-more-data state is reapplied
            // whenever hasMore is false.
            if (!hasMore) {
                recyclerView.smartRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        @Override
        public void handleTimeOut() {
            loading = false;

            System.out.println("print info HomeShopTuangouListView handleTimeOut");
            if (activity instanceof TuangouHome)
                ((TuangouHome) activity).showLoadResult(false, "\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
        }

        @Override
        public void handleErrorStr(String errorStr) {
            loading = false;
            System.out.println("print info HomeShopTuangouListView handleErrorStr");
            if (activity instanceof TuangouHome)
                ((TuangouHome) activity).showLoadResult(false, errorStr);
        }

        @Override
        public void handleUnknowResult(String unknowResultStr) {
            loading = false;
            System.out.println("print info HomeShopTuangouListView handleUnknowResult");
            if (activity instanceof TuangouHome)
                ((TuangouHome) activity).showLoadResult(false, unknowResultStr);
        }
    }

    // 加载状态变化时不做处理
    public final void onLoadStateChanged(boolean success) {
    }

    /**
     * Binds the rows held in the base class's datas list, which ListCallback fills through refresh
     * and loadMore.
     */
    public class GoodsAdapter<T extends BaseListItem> extends StaggedAdapter<T> {

        public GoodsAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder addViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching so the RecyclerView can add the item
            // itself.
            View itemView = LayoutInflater.from(activity).inflate(R.layout.home_shop_tuangou_item_new, parent, false);
            return new GoodsViewHolder(itemView);
        }

        @Override
        public void bindView(RecyclerView.ViewHolder holder, int position) {

            final GoodsViewHolder vh = (GoodsViewHolder) holder;

            // The cast requires every row to be a DetailBean, whatever T is declared as.
            final DetailBean entity = (DetailBean) this.datas.get(position);

            // Sizes come from the constructor's column math and are set again on each bind because
            // holders are reused.
            vh.getImageFrame().getLayoutParams().height = columnWidth;
            vh.getImageLayout().getLayoutParams().height = imageHeight;

            // 图  url
            String imgUrl = entity.getOwner();
            Glide.with(activity).load(imgUrl).apply(imageOptions).into(vh.getImage());

            // 分类 category
            String pidStr = entity.getCategory();
            // Each optional view is shown or hidden on every bind so a reused holder does not keep
            // the previous row's state.
            if (AppUtils.isNotBlank(pidStr)) {
                vh.getPidText().setText(pidStr);
                vh.getPidText().setVisibility(View.VISIBLE);
            } else {
                vh.getPidText().setVisibility(View.GONE);
            }

            // 上面标签 Fax
            String discount = entity.getFax();
            String levelUrl = entity.getEmail(); //标签背景图

            // The tag shows only when both the discount text and the reply-wide background URL
            // (stored via setEmail) are present.
            if (AppUtils.isNotBlank(discount) && AppUtils.isNotBlank(levelUrl)) {
                vh.getDiscountLayout().setVisibility(View.VISIBLE);
                vh.getDiscountLayout().getLayoutParams().height = tagHeight;
                //标签背景
                Glide.with(activity).load(levelUrl).into(vh.getDiscountBackground());
                if (AppUtils.isNotBlank(entity.getLevel())) {
                    Glide.with(activity).load(entity.getLevel()).into(vh.getYouhuiImage());
                    vh.getYouhuiImage().setVisibility(View.VISIBLE);
                } else {
                    vh.getYouhuiImage().setVisibility(View.GONE);
                }
                // Discount, title and shop name pass through Html.fromHtml, so markup in them is
                // rendered rather than shown literally.
                vh.getDiscountText().setText(Html.fromHtml(discount));
            } else {
                vh.getDiscountLayout().setVisibility(View.GONE);
                vh.getYouhuiImage().setVisibility(View.GONE);
            }

            // title
            String titleStr = entity.getImageUrl();
            vh.getTitleText().setText(Html.fromHtml(titleStr));

            // 已售
            String city = entity.getCity();
            if (AppUtils.isNotBlank(city)) {
                vh.getSellNumText().setVisibility(View.VISIBLE);
                vh.getSellNumText().setText("已售: " + city);
            } else {
                vh.getSellNumText().setVisibility(View.GONE);
            }

            //头像  logo
            String username = entity.getName(); //头像地址
            // getName holds the shop logo URL set in ListCallback; a blank URL hides the avatar.
            if (AppUtils.isBlank(username)) {
                vh.getAvatarImage().setVisibility(View.GONE);
            } else {
                vh.getAvatarImage().setVisibility(View.VISIBLE);
                Glide.with(activity).load(username).apply(avatarOptions).into(vh.getAvatarImage());
            }

            // getHours holds the shop name, not a URL.
            String logoUrl = entity.getHours(); //用户名
            if (AppUtils.isNotBlank(logoUrl)) {
                vh.getUsernameText().setText(Html.fromHtml(logoUrl));
            } else {
                vh.getUsernameText().setText("");
            }

            // 现价 + 原价
            String price = entity.getWebsite();
            String priceTxt = entity.getAddress();
            String priceSheng = entity.getPhone();

            // The price row is cleared and rebuilt on each bind: the current-price view is always
            // added, and the original-price and difference views are added only when non-blank.
            vh.getPriceFlow().removeAllViews();
            View priceView = View.inflate(activity, R.layout.include_shop_tuangou_item_price, null);
            TextView priceNew = priceView.findViewById(R.id.tv_price);
            // Adds a dollar sign when missing; for example "12.50" becomes "$12.50", while "$9"
            // stays as it is.
            if (AppUtils.isNotBlank(price) && price.indexOf("$") == -1) {
                price = "$" + price;
            }
            if (AppUtils.isNotBlank(priceTxt) && priceTxt.indexOf("$") == -1) {
                priceTxt = "$" + priceTxt;
            }

            // A blank price stays blank and has no "$", so no text is set and the freshly inflated
            // view keeps its layout default.
            int dollarIndex = price.indexOf("$");
            if (dollarIndex != -1) {
                SpannableString ss = new SpannableString(price);
                // For "$12.50" the "$" at index 0 and ".50" from index 3 are drawn at 16dp, while
                // "12" keeps the layout's text size.
                ss.setSpan(new AbsoluteSizeSpan(16, true), dollarIndex, dollarIndex + "$".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int dotIndex = price.indexOf(".");
                if (dotIndex != -1) {
                    ss.setSpan(new AbsoluteSizeSpan(16, true), dotIndex, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                priceNew.setText(ss);
            }

            vh.getPriceFlow().addView(priceView);

            View priceOriginView = View.inflate(activity, R.layout.include_shop_tuangou_item_price_origin, null);
            TextView priceOrigin = priceOriginView.findViewById(R.id.tv_price_origin);
            if (AppUtils.isNotBlank(priceTxt) && !priceTxt.equals("0")) {
                priceOrigin.setVisibility(View.VISIBLE);
                priceOrigin.setText(priceTxt);
                // Strikes through the original price so it reads as the former price next to the
                // current one.
                priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                vh.getPriceFlow().addView(priceOriginView);
            } else {
                priceOrigin.setVisibility(View.GONE);
            }

            View priceShengView = View.inflate(activity, R.layout.include_shop_tuangou_item_price_lisheng, null);
            TextView priceShengTv = priceShengView.findViewById(R.id.tv_price_sheng);
            if (AppUtils.isNotBlank(priceSheng)) {
                priceShengTv.setVisibility(View.VISIBLE);
                priceShengTv.setText(priceSheng);
                vh.getPriceFlow().addView(priceShengView);
            } else {
                priceShengTv.setVisibility(View.GONE);
            }


            //大盒子跳转后台链接
            vh.getCardView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, ZhuantiAct.class).putExtra("url", entity.getRating()));
                }
            });

        }
    }

    /**
     * Carried from one fillSpanPositions call to the next; refresh resets it to 0.
     */
    public int spanOffset = 0;

    public Random random;

    /**
     * Only when the adapter is empty, position is 0 and i is at least 4 does this return 4 and set
     * spanOffset to i - 4; for example i = 10 gives spanOffset 6. Every other case returns -1.
     */
    private int computeLeadingGap(int i, int position) {
        int itemCount = adapter.datas.size();
        int gap = 4;
        if (itemCount == 0) {   //首次加载
            if (position == 0 && i >= gap) {
                spanOffset =  i - gap;
                return gap;
            }
            random.nextInt(2);
        }
        return -1;
    }

    /**
     * 按6~7的随机间隔把位置记录到leadingItemPositions，并更新spanOffset
     */
    public final void fillSpanPositions(int i, ArrayList<Integer> leadingItemPositions) {
        int step;
        int start;
        int item = adapter.datas.size();
        // With existing rows, counting starts at -spanOffset so spacing continues from the
        // previous call; for example spanOffset 3 and i = 10 with steps 6 then 7 records 3 and 10,
        // stops at 16 > 10, and leaves spanOffset 0.
        if (item != 0){
            step =  6 + random.nextInt(2);
            start = -spanOffset;
            while (start + step <= i) {
                start = start + step;
                leadingItemPositions.add(start);
                step = 6 + random.nextInt(2);
            }
            spanOffset = i - start;

        }else if (i < 4)
            return;
        else{
            // With no rows yet, position 4 is always recorded first; for example i = 20 with steps
            // 6, 7, 6 records 4, 10, 17, stops at 23 > 20, and leaves spanOffset 3. When i is
            // below 4 nothing is recorded and spanOffset is unchanged.
            step = 6 + random.nextInt(2);
            start = 4;
            leadingItemPositions.add(start);
            while (start + step <= i) {
                start = start + step;
                leadingItemPositions.add(start);
                step = 6 + random.nextInt(2);
            }
            spanOffset = i - start;
        }
    }

    /**
     * 在FilterOptions2.mainCategoryCodes中查找key，返回同一位置的FilterOptions2.values，找不到时返回空串
     */
    public final String findOptionValue(String key) {
        // Returns the entry of FilterOptions2.mainCategories at the first index whose code equals
        // key; a null key throws NullPointerException at key.equals.
        for (int i = 0; i < FilterOptions2.mainCategoryCodes.length; i++) {
            if (key.equals(FilterOptions2.mainCategoryCodes[i])) {
                return FilterOptions2.mainCategories[i];
            }
        }
        return "";
    }

    /**
     * Looks up all child views once per inflated item so bindView can reach them without repeated
     * searches.
     */
    public class GoodsViewHolder extends RecyclerView.ViewHolder {

        public View cardView;
        public ShadowLayout shadowLayout;
        public RoundAngleFrameLayout imageFrame;
        public RelativeLayout imageLayout;
        public ImageView image;
        public TextView pidText;
        public TextView titleText;
        public ImageView avatarImage;
        public TextView usernameText;
        public FlowLayoutViewCenter_New priceFlow;

        public RelativeLayout discountLayout;
        public ImageView discountBackground;
        public ImageView youhuiImage;
        public TextView discountText;

        public TextView sellNumText;

        public GoodsViewHolder(@NonNull View itemView) {
            super(itemView);

            // The whole item view serves as the clickable card.
            cardView = itemView;
            shadowLayout = itemView.findViewById(R.id.shadow_view);
            image = itemView.findViewById(R.id.img);
            pidText = itemView.findViewById(R.id.tv_pid);
            titleText = itemView.findViewById(R.id.tv_title);
            avatarImage = itemView.findViewById(R.id.img_avatar);
            usernameText = itemView.findViewById(R.id.tv_username);
            discountLayout = itemView.findViewById(R.id.rl_discount);
            discountBackground = itemView.findViewById(R.id.img_discount_bg);
            discountText = itemView.findViewById(R.id.tv_discount);
            imageFrame = itemView.findViewById(R.id.rf_img);
            priceFlow = itemView.findViewById(R.id.flow_price);
            priceFlow.setMaxLine(1);
            imageLayout = itemView.findViewById(R.id.rl_img);
            youhuiImage = itemView.findViewById(R.id.img_youhui);
            sellNumText = itemView.findViewById(R.id.tv_sell_num);
        }

        public ImageView getImage() {
            return image;
        }

        public TextView getPidText() {
            return pidText;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public ImageView getAvatarImage() {
            return avatarImage;
        }

        public TextView getUsernameText() {
            return usernameText;
        }

        public RelativeLayout getDiscountLayout() {
            return discountLayout;
        }

        public ImageView getDiscountBackground() {
            return discountBackground;
        }

        public ImageView getYouhuiImage() {
            return youhuiImage;
        }

        public TextView getDiscountText() {
            return discountText;
        }

        public RoundAngleFrameLayout getImageFrame() {
            return imageFrame;
        }

        public RelativeLayout getImageLayout() {
            return imageLayout;
        }

        public FlowLayoutViewCenter_New getPriceFlow() {
            return priceFlow;
        }

        public TextView getSellNumText() {
            return sellNumText;
        }

        public View getCardView() {
            return cardView;
        }
    }

    /**
     * Returns true whenever NetworkUtils.checkNetwork gives a non-empty string; refresh and
     * loadData both refuse to request without it.
     */
    public boolean hasToken() {
        String signToken = NetworkUtils.checkNetwork(activity);
        if (signToken.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called by loadData when no token is available.
     */
    public void showLoginDialog() {
        ToastUtil.showLoginDialog(activity);
    }

    /**
     * Used by loadData to report that no further pages remain.
     */
    public void showToast(String message) {
        ToastUtil.showToast(activity, message);
    }

}

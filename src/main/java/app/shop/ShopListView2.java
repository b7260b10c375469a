/*
 * Loads a list of shop posts from the server and shows them ten at a time in a two-column
 * staggered RecyclerView, with server-supplied ads mixed in. reload requests page 1, whose
 * response carries every post plus the ads. Each later loadNextPage sends only the ids of the next
 * ten posts and gets back their image sizes. ShopListCallback turns each response into RankedItem
 * objects, scales their heights to the shared column width, cuts the current page out of items,
 * splices due ads into it and hands it to ShopAdapter. The page counter, the loading flag and
 * hasMore are shared by these steps and decide which requests may start.
 */
package app.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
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
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;
import com.selmevia.www.ShopPingjiaDetail_New;

import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.FilterOptions2;
import app.image.CircleTransform;
import app.model.RankedItem;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;

import com.atech.staggedrv.RefreshListener;
import app.base.BaseListItem;
import callback.ResultCallback;
import image.ImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopListView2 {
    private Random random;

    private View rootView;
    private LinearLayout loadingView;
    public StaggerdRecyclerView recyclerView;
    ShopAdapter<RankedItem> adapter;

    /**
     * Scroll distances in pixels per scroll event, set from 150dp and 1dp in the constructor; the
     * scroll listener uses them to pause Glide during fast flings and resume it when scrolling
     * nearly stops.
     */
    private int fastScrollThreshold;
    private int slowScrollThreshold;

    private BaseActivity activity;
    /**
     * loading is true from sending a request until any callback returns, so reload and
     * loadNextPage never overlap; hasMore turns false once the shown pages cover all of items.
     */
    private boolean loading=false,hasMore=true;
    /**
     * Page to request next, starting at 1 and raised only after a response has been shown, so page
     * P covers indices (P-1)*10 to P*10-1 of items.
     */
    private int page=1;
    /**
     * Kept between calls: reload replaces the map, and loadNextPage adds page, action and rids to
     * that same map, so the controlAction set by reload is sent again.
     */
    private HashMap<String,String> requestParams = new HashMap<>();
    private String filter;
    private boolean initialized=false;
    /**
     * Pixel width of one column; every image, post or ad, is scaled to it.
     */
    private int columnWidth=0;
    /**
     * Ads from the page-1 response that are not shown yet, kept sorted so insertPendingAds can
     * stop at the first one that is not due.
     */
    private ArrayList<RankedItem> pendingItems=new ArrayList<>();
    /**
     * Carry used by fillAdPositions and findAdPosition: how many items follow the last chosen ad
     * position in the batch.
     */
    private int spanOffset=0;
    private int itemOffset=0;
    private ImageOptions imageOptions;
    private ImageOptions avatarOptions;

    private boolean destroyed=false;
    /**
     * Every post from the page-1 response in server order; pages are slices of this list, and ads
     * are never added to it.
     */
    ArrayList<RankedItem> items=new ArrayList<>();
    String rids="";

    /**
     * Restarts at page 1 by clearing posts, showing the loading view in place of the list and
     * sending a fresh request. A call made while not logged in or while a request is pending is
     * dropped, not queued.
     */
    public void reload(){
        if (!activity.isLoggedIn()){
            return;
        }
        if (loading){
            return;
        }
        // Clears the no-more-data state set when the previous list ended, so load-more works
        // again.
        recyclerView.smartRefreshLayout.resetNoMoreData();
        hasMore=true;
        page=1;
        spanOffset=0;
        items.clear();
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        requestParams = new HashMap<>();
        requestParams.put("controlAction","public/appindexdp5.9");
        requestParams.put("page",""+page);
        loading=true;
        HttpHelper.postDefault(activity,requestParams,0,new ShopListCallback());
    }


    /**
     * Starts the first load only until a response has been handled; initialized is set even when
     * that response held no posts.
     */
    public void loadIfNeeded(){
        if (!initialized){
            reload();
        }
    }
    public ShopListView2(BaseActivity activity){
        this.activity = activity;
        fastScrollThreshold= DisplayUtils.dpToPx(activity,150.0F);
        slowScrollThreshold=DisplayUtils.dpToPx(activity,1.0F);

        random = new Random();

        imageOptions=new ImageOptions()
                .placeholder(R.drawable.pic_loading_nopic)
                .error(R.drawable.pic_loading_nopic)
                .fallback(R.drawable.pic_loading_nopic)
        ;

        avatarOptions=ImageOptions.withTransform(new CircleTransform())
                .placeholder(R.drawable.tab_mine_avatar_default)
                .error(R.drawable.tab_mine_avatar_default)
                .fallback(R.drawable.tab_mine_avatar_default)
        ;
        rootView = View.inflate(activity, R.layout.home_shop_list_view_2022,null);

        int columnCount=2;
        int margin = DisplayUtils.dpToPx(activity,34.0F);
        // Example: a 1080-pixel-wide screen at density 3 gives a margin of 102, so columnWidth =
        // (1080 - 102) / 2 = 489.
        columnWidth = (int) ((activity.getWindowManager().getDefaultDisplay().getWidth()-margin)/2f);

        loadingView=rootView.findViewById(R.id.ll_loading);
        loadingView.setVisibility(View.VISIBLE);
        recyclerView = rootView.findViewById(R.id.str);
        recyclerView.setVisibility(View.GONE);


        adapter=new ShopAdapter<RankedItem>(activity);
        this.recyclerView.link(adapter,columnCount);


        // Pull-to-refresh is off, which is why onRefresh below is empty; only load-more at the
        // bottom drives paging.
        recyclerView.enableRefresh(false);


        recyclerView.addCallbackListener(new RefreshListener() {
            @Override
            public void onLoadMore() {
                // Reaching the bottom asks for the image sizes of the next ten posts.
                loadNextPage();
            }


            @Override
            public void onRefresh() {

            }
        });


        recyclerView.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (destroyed) return;
                switch (newState) {
                    case 0:
                        //没有滑动 静止
                        Glide.with(activity).resumeRequests();
                        break;
                    case 1:
                        //手指在屏幕上 拖动
                        break;
                    case 2:
                        //手指拖动了一段距离后已经离开了屏幕 在加速运动
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (destroyed) return;
                // Example at density 3: a scroll event of more than 450 pixels while not idle
                // pauses image loading, one under 3 pixels resumes it, and anything between leaves
                // it as it is.
                if (Math.abs(dy) > fastScrollThreshold && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(activity).pauseRequests();
                } else if (Math.abs(dy) < slowScrollThreshold) {
                    Glide.with(activity).resumeRequests();
                }
            }
        });
        // Lets items draw into the list's padding area instead of being clipped at it.
        recyclerView.recyclerView.setClipToPadding(false);
    }

    private void onVisibilityChanged(boolean hidden){

    }

    /**
     * Returns 4 and sets spanOffset to total - 4 only when the adapter is empty, spanIndex is 0
     * and total is at least 4; every other case returns -1.
     */
    private int findAdPosition(int total,int spanIndex){
        // 初始位置是从0开始 而不是从1开始
        int positon=-1;
        if (adapter.datas.size()==0){
            if (spanIndex==0 && total>=4){
                positon=4;
                spanOffset=total-positon;
            }else{
                random.nextInt(2);
            }
        }
        return positon;
    }


    /**
     * 根据现有的数量 找出广告的位置 第一次从4开始 之后每隔6或7个出现一个
     */
    private void fillAdPositions(int total, ArrayList<Integer> result){
        int positon=-1;
        if (adapter.datas.size()==0){
            //第一次 取4的位置
            if (total>=4){
                result.add(4);
                positon=4;
                // Example: total 20 on the first call adds 4, then with steps of 6 and 7 adds 10
                // and 17; the next step would pass 20, so spanOffset becomes 3.
                int step=random.nextInt(2)+6;
                while(positon+step<=total){
                    positon+=step;
                    result.add(positon);
                    step=random.nextInt(2)+6;
                }
                spanOffset=total-positon;
            }
        }else{
            // 接着上一次剩下的数量继续
            positon=-spanOffset;
            int step=random.nextInt(2)+6;
            while(positon+step<=total){
                positon+=step;
                result.add(positon);
                step=random.nextInt(2)+6;
            }

            spanOffset=total-positon;
        }
    }


    /**
     * Inserts every due ad into the page slice i. An ad's score is its 1-based position in the
     * whole list, and it is due once score is at most page*10 and at most the number of posts. Any
     * exception is printed and ends the loop; ads inserted so far stay in the slice and the rest
     * stay pending.
     */
    private void insertPendingAds(ArrayList<RankedItem> i){
        try{
            if (AppUtils.isListNotEmpty(pendingItems) && AppUtils.isListNotEmpty(i)){
                int counter=0;
                while(pendingItems.size()>0){
                    RankedItem ad = pendingItems.get(0);
                    if (ad.getScore()>page*10){
                        break;
                    }
                    if (ad.getScore()>items.size()){
                        break;
                    }

                    //升序 可以确定现位置页=减去前面页已插入+前面页已插入
                    int start = ad.getScore()-(page-1)*10-1;
                    start=start<0?0:start;
                    i.add(start+counter,ad);
                    pendingItems.remove(ad);
                    counter++;
                }
            }
        }catch(Exception e){
            e.printStackTrace();

        }
    }


    /**
     * Looks key up in the parallel arrays mainCategoryCodes and mainCategories and returns the
     * matching name; an unknown key gives "", which bindView treats as no label.
     */
    private String mapKey(String key){
        for(int index=0;index<FilterOptions2.mainCategoryCodes.length;index++){
            if (key.equals(FilterOptions2.mainCategoryCodes[index])){
                return FilterOptions2.mainCategories[index];
            }
        }
        return "";
    }

    /**
     * Asks for the image sizes of the next ten posts, whose data already came with page 1. Stops
     * with a toast when hasMore is false, shows the no-network tip when not logged in, and drops
     * the call while a request is pending.
     */
    public void loadNextPage(){
        if (!hasMore){
            activity.showToast("没有更多数据了");
            return;
        }
        if (!activity.isLoggedIn()){
            activity.showNoNetworkTip();
            return;
        }
        if (loading){
            return;
        }
        requestParams.put("page",""+page);
        requestParams.put("action","get_thumb_size");
        rids="";
        // Joins the headline (rid) of each post in the slice with commas, then strips the last
        // comma; with 25 posts on page 2 this covers indices 10 to 19.
        for(int index=(page-1)*10 ;index<page*10 && index<items.size();index++){
            String rid = items.get(index).getHeadline();
            rids+=rid+",";
        }
        if (AppUtils.isNotBlank(rids)){
            rids=rids.substring(0,rids.length()-1);
        }
        requestParams.put("rids",rids);
        loading=true;
        HttpHelper.postDefault(activity,requestParams,0,new ShopListCallback());
    }

    /**
     * Every callback clears loading; only handleOkResult changes the list.
     */
    public class ShopListCallback implements ResultCallback{

        @Override
        public void handleUnknowResult(String unknownStr) {
            loading=false;
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        public void handleOkResult(JSONObject jsonObject) {
            try{
                if (destroyed) return;
                JSONArray resArray;
                JSONObject data;

                // res is read as a string first so an empty value skips parsing; it holds an array
                // of posts on page 1 and an object keyed by rid on later pages.
                String res = jsonObject.getString("res");
                ArrayList<RankedItem> tmp=new ArrayList<>();

                if (AppUtils.isNotBlank(res)){

                    if (page==1){
                        resArray = jsonObject.getJSONArray("res");
                        if (resArray!=null && resArray.length()>0){
                            for(int index=0;index<resArray.length();index++){
                                data = resArray.getJSONObject(index);
                                String sid = data.getString("sid");
                                String rid = data.getString("rid");
                                String content = data.getString("content");
                                String username = data.getString("username");
                                String avatar = data.getString("avatar")+"?"+AppConstants.CURRENT_SHARE_TITLE;
                                avatar = AppUtils.identity(activity,avatar);
                                String pid = data.getString("pid");
                                String categoryName = mapKey(pid);
                                String thumb = data.getString("thumb");
                                int picw = data.optInt("picw");
                                int pich = data.optInt("pich");


                                // Post fields map as: sid to code, content to subtitle, username
                                // to imageUrl, avatar to summary, pid to date, category name to
                                // source, thumb to link and rid to headline; selected false marks
                                // a post.
                                RankedItem item = new RankedItem();
                                item.setCode(sid);
                                item.setSubtitle(content);
                                item.setImageUrl(username);
                                item.setSummary(avatar);
                                item.setDate(pid);
                                item.setSource(categoryName);
                                item.setLink(thumb);
                                item.setHeadline(rid);

                                // Height keeps the aspect ratio at column width: picw 600 and pich
                                // 900 with columnWidth 489 gives 900 * 489 / 600 = 733. With picw
                                // 0 the raw pich is kept.
                                if (picw!=0){
                                    pich = (int) (pich*columnWidth/(float) picw);
                                }

                                item.setWidth(columnWidth);
                                item.setHeight(pich);
                                item.setSelected(false);
                                items.add(item);
                            }
                        }
                    }else{
                        data = jsonObject.getJSONObject("res");

                        // Only posts in the current slice are looked up; a rid missing from res
                        // keeps the size it got on page 1.
                        for(int index=(page-1)*10;index<page*10 && index<items.size();index++){
                            RankedItem tmpItem = items.get(index);
                            JSONObject tmpObj = data.optJSONObject(tmpItem.getHeadline());
                            if (tmpObj!=null){
                                int picw = tmpObj.optInt("picw");
                                int pich = tmpObj.optInt("pich");
                                if (picw!=0){
                                    pich = (int) (pich*columnWidth/(float) picw);
                                }

                                tmpItem.setWidth(columnWidth);
                                tmpItem.setHeight(pich);
                            }
                        }

                    }


                }
                initialized=true;

                // Example with 25 posts: pages 1 and 2 leave hasMore true (10 and 20 are under
                // 25), and page 3 sets it false because 30 >= 25.
                if (page*10>=items.size()){
                    hasMore=false;
                }else{
                    hasMore=true;
                }
                // Copies this page's slice so ads can be inserted without changing items.
                for(int index=(page-1)*10;index<page*10 && index<items.size();index++){
                    RankedItem tmpItem = items.get(index);
                    tmp.add(tmpItem);
                }



                JSONArray ads;
                // On the first response after a reload, swaps the loading view for the list.
                if (loadingView.getVisibility()==View.VISIBLE){
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Ads are parsed only on page 1; clearing first keeps ads from a previous reload
                // out of the new list.
                if (page==1){
                    pendingItems.clear();
                    if (AppUtils.isNotBlank(jsonObject.getString("ads"))){
                        ads= jsonObject.getJSONArray("ads");
                        // Fallback height for ads without picw: 1.4 * 489 = 684.6, stored as 684.
                        double rowHeight = 1.4*columnWidth;
                        if (ads!=null && ads.length()>0){
                            for(int index=0;index<ads.length();index++){
                                data = ads.getJSONObject(index);
                                String title = data.getString("title");
                                String desc = data.getString("name");
                                String pic = data.getString("pic");
                                pic = AppUtils.identity(activity,pic);
                                String url = data.getString("url");
                                String avatar_url = data.optString("avatar");
                                avatar_url = AppUtils.identity(activity,avatar_url);
                                int scoreI = data.optInt("ordernum");

                                // An ad is marked by selected true, the "广告" source, its url in
                                // tag and ordernum as score, which insertPendingAds reads as its
                                // list position.
                                RankedItem item = new RankedItem();
                                item.setSelected(true);
                                item.setSubtitle(title);
                                item.setImageUrl(desc);
                                item.setLink(pic);
                                item.setSource("广告");
                                item.setTag(url);
                                item.setSummary(avatar_url);
                                item.setScore(scoreI);
                                int picw = data.optInt("picw");
                                int pich = data.optInt("pich");
                                item.setWidth(columnWidth);
                                if (picw!=0){
                                    pich = (int) (pich*columnWidth/(float) picw);
                                    item.setHeight(pich);
                                }else {
                                    item.setHeight((int) rowHeight);
                                }
                                pendingItems.add(item);
                            }

                            // Sorted with RankedItem's own ordering; insertPendingAds needs the
                            // earliest ad first, since it stops at the first ad that is not due.
                            Collections.sort(pendingItems);
                        }
                    }
                }

                insertPendingAds(tmp);
                // Page 1 replaces the adapter contents and jumps to the top; later pages are
                // appended after any fling is stopped.
                if (page == 1){
                    adapter.refresh(tmp);

                    recyclerView.recyclerView.stopScroll();
                    recyclerView.recyclerView.scrollToPosition(0);
                }else{
                    recyclerView.recyclerView.stopScroll();
                    adapter.loadMore(tmp);
                }

                // Reached only if nothing above threw, so after an exception page stays the same
                // and the next load-more asks for that page again.
                page++;
            }catch(Exception ex){
                ex.printStackTrace();
            }
            // Cleared after the catch, so a failed parse still lets new requests start.
            loading=false;
            if (!hasMore){
                recyclerView.smartRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        @Override
        public void handleErrorStr(String errorStr) {
            loading=false;
        }

        @Override
        public void handleTimeOut() {
            loading=false;
        }
    }


    /**
     * Builds one card per RankedItem from home_shop_item and binds posts and ads to it, telling
     * them apart by getSelected.
     */
    public class ShopAdapter<T extends BaseListItem> extends StaggedAdapter<T>{

        public ShopAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder addViewHolder(ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(activity).inflate(R.layout.home_shop_item,viewGroup,false);

            return new ShopViewHolder(rootView);
        }

        @Override
        public void bindView(RecyclerView.ViewHolder viewHolder, int position) {
            ShopViewHolder mViewHolder = (ShopViewHolder) viewHolder;
            RankedItem item = (RankedItem) this.datas.get(position);

            // Sizing the image view from the stored width and height gives each staggered cell its
            // final height before the image has loaded.
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mViewHolder.image.getLayoutParams();
            layoutParams.height=item.getHeight();
            layoutParams.width=item.getWidth();
            mViewHolder.image.setLayoutParams(layoutParams);

            // Ad links are loaded as given; post links are loaded with ApiConstants.deviceId
            // prefixed.
            if (item.getSelected()){
                Glide.with(activity).load(item.getLink()).apply(imageOptions).into(mViewHolder.image);
            }else{
                String link = ApiConstants.deviceId+item.getLink();
                Glide.with(activity).load(link).apply(imageOptions).into(mViewHolder.image);
            }
            String categoryName = item.getSource();
            if (AppUtils.isNotBlank(categoryName)){
                mViewHolder.pidView.setText(categoryName);
                mViewHolder.pidView.setVisibility(View.VISIBLE);
            }else{
                mViewHolder.pidView.setVisibility(View.GONE);
            }
            String title = item.getSubtitle();
            // Titles may hold HTML markup, so they are parsed before display.
            mViewHolder.titleView.setText(Html.fromHtml(title));
            String avatar = item.getSummary();
            // A blank avatar hides the avatar view; ads without an avatar field come here.
            if (AppUtils.isBlank(avatar)){
                mViewHolder.avatarView.setVisibility(View.GONE);
            }else{
                mViewHolder.avatarView.setVisibility(View.VISIBLE);
                Glide.with(activity).load(avatar).apply(avatarOptions).into(mViewHolder.avatarView);
            }

            mViewHolder.usernameView2.setText(item.getImageUrl());
            // usernameView is the item's root view, so the whole card takes the click.
            mViewHolder.usernameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getSelected()){
                        // 广告链接格式为 类型|值，否则整体作为链接
                        String tag = item.getTag();
                        int targetPidIndex=tag.indexOf("|");
                        String targetType="";
                        String targetValue="";
                        if (targetPidIndex!=-1){
                            // The -1 limit keeps an empty value after the bar; "a|b|c" gives type
                            // "a" and value "b", and the rest is ignored.
                            String[] a = tag.split("\\|", -1);
                            targetType=a[0];
                            targetValue=a[1];
                            tag="";
                        }
                        AppUtils.openAd(activity,targetType,targetValue,tag);
                    }else{
                        // A post opens its detail screen, passing its rid as the "rid" extra.
                        activity.startActivity(
                                new Intent(activity, ShopPingjiaDetail_New.class)
                                        .putExtra("rid",item.getHeadline())
                        );
                    }
                }
            });
        }
    }

    /**
     * Caches the card's child views once per holder so bindView does no lookups.
     */
    public class ShopViewHolder extends RecyclerView.ViewHolder{
        private View usernameView;
        private ShadowLayout shadowView;
        private ImageView image;
        private TextView pidView;
        private TextView titleView;
        private ImageView avatarView;
        private TextView usernameView2;
        public ShopViewHolder(@NonNull View itemView) {
            super(itemView);

            this.usernameView=itemView;
            this.shadowView=itemView.findViewById(R.id.shadow_view);
            this.image=itemView.findViewById(R.id.img);
            this.pidView=itemView.findViewById(R.id.tv_pid);
            this.titleView=itemView.findViewById(R.id.tv_title);
            this.avatarView=itemView.findViewById(R.id.img_avatar);
            this.usernameView2=itemView.findViewById(R.id.tv_username);
        }
    }

    /**
     * The inflated layout built in the constructor, for the host to add to its own layout.
     */
    public View getRootView() {
        return rootView;
    }
    /**
     * Once true, the scroll listener and handleOkResult return at once, so no Glide calls or list
     * updates follow.
     */
    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }


}

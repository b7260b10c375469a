/*
 * Shows a paged, pull-to-refresh list of forum threads with ad rows mixed in, for one forum id or,
 * when the id is "0", with each row's forum name looked up from its own fid. The constructor
 * inflates the layout and calls setup, which builds the image options, binds the views and
 * listeners, and then creates the shared thread list, its ForumListAdapter and a ResultHandler.
 * Paging goes through requestPage (first load, the retry button, reaching the list bottom), and
 * pull-to-refresh goes through refreshThreads. Both post the same kind of request, and their
 * callbacks parse ads and thread rows into newThreads, splice ads in with insertAds and send a
 * message code to ResultHandler. ResultHandler copies newThreads into threads, updates visibility
 * and the footer, and advances page. The loading flag keeps requests from overlapping, and
 * destroyed makes callbacks that arrive after destroy do nothing.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.ForumDetail;
import com.selmevia.www.R;

import app.adapter.ForumListAdapter;
import app.common.FilterState;
import app.config2.AppConstants;
import app.config2.FaceTable;
import app.config2.ForumQuotaManager;
import app.model.AdItem;
import app.model.ContactItem;
import app.model.NamedCount;
import app.model.TaggedMessage;
import callback.ResultCallback;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the retry button and for list rows, and holds all request and
 * paging state; the inner listener and callback classes reach that state mostly through the static
 * accessors further down.
 */
public class ForumDigestView implements View.OnClickListener, AdapterView.OnItemClickListener {
    public ImageLoader imageLoader;
    public SimpleDateFormat dateFormat;
    /**
     * Ads parsed from the most recent response. insertAds draws from this list in turn, using
     * adIndex as the cursor.
     */
    public List<AdItem> ads;
    /**
     * Every parsed ad is also appended here. Nothing in this class clears it, so it grows across
     * loads and is handed to ForumQuotaManager.selectAds together with ads.
     */
    public List<AdItem> adPool;
    public Random random;
    public Handler handler;
    public BaseActivity activity;
    /**
     * The exact list instance given to the adapter in initAdapter. After that it is only changed
     * in place with clear and addAll, so the adapter keeps seeing it.
     */
    public ArrayList<ContactItem> threads;
    /**
     * Staging list filled by the callbacks off the UI path; ResultHandler copies it into threads.
     * Page loads append to it, while a refresh clears it first.
     */
    public List<ContactItem> newThreads;
    public LinearLayout noWifiLayout;
    public LinearLayout loadingLayout;
    public TextView refreshButton;
    public LoadingImageView loadingImage;
    public PullToRefreshListView listView;
    public ForumListAdapter adapter;
    public View rootView;
    public View footerView;
    public TextView footerText;
    public ProgressBar footerProgress;
    /**
     * Becomes true once bindAdapter has attached the adapter; pull-to-refresh is ignored until
     * then.
     */
    public boolean adapterBound;
    public PrefsStore session;
    /**
     * True while a request from requestPage or refreshThreads is outstanding. Every callback
     * outcome that is not cut short by destroyed sets it back to false.
     */
    public boolean loading;
    /**
     * Makes lazyLoad act only on its first call.
     */
    public boolean initialized;
    /**
     * Number of the next page to ask for. It is seeded from FilterState, forced to 1 by a
     * successful refresh, and incremented only in ResultHandler after a result is shown.
     */
    public int page;
    public int pendingPage;
    public int pendingIndex;
    /**
     * Cleared when a response holds fewer than 40 rows or a message 2 arrives; requestPage then
     * sends nothing more until a refresh sets it back to true.
     */
    public boolean hasNextPage;
    /**
     * Count of rows after the last ad slot of the previous batch, so ad spacing carries on across
     * pages; computeAdPositions reads and updates it.
     */
    public int adOffset;
    /**
     * Index in ads of the next ad to insert; it wraps back to 0 after the last one and is reset to
     * 0 by refreshThreads.
     */
    public int adIndex;
    public DisplayImageOptions imageOptions;
    /**
     * Set by destroy; every callback checks it first and returns without touching views or sending
     * messages.
     */
    public boolean destroyed;
    public String forumId;
    /**
     * "1" when forumId is "0", otherwise "0"; it is sent as the type field and picks the fidfield
     * and typefield values.
     */
    public String typeFlag;
    public String digestFlag;
    public String forumName;
    /**
     * Static reference to the most recently set-up view; setup sets it and destroy clears it.
     */
    public static ForumDigestView instance;

    public View getRootView() {
        return rootView;
    }

    /**
     * Only fields are set before setup runs, and setup needs rootView, so the inflate has to come
     * before the setup call.
     */
    public ForumDigestView(BaseActivity ctx, String f, String name, String digest) {
        threads = new ArrayList<ContactItem>();
        newThreads = new ArrayList<>();
        // Page and more-pages state start from the shared FilterState values, not from 1, so
        // lazyLoad may begin on a later page.
        page = FilterState.pageIndex;
        hasNextPage = FilterState.hasMore;
        pendingPage = -1;
        pendingIndex = -1;
        loading = false;
        adapterBound = false;
        destroyed = false;
        forumId = "";
        typeFlag = "";
        digestFlag = "";
        forumName = "";
        initialized = false;
        imageLoader = ImageLoader.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        ads = new ArrayList<AdItem>();
        adPool = new ArrayList<AdItem>();
        random = new Random();
        adOffset = 0;
        adIndex = 0;
        activity = ctx;
        destroyed = false;
        forumId = f;
        // For forum "0" forumName stays "", and the callbacks then fill each row's forum name from
        // ForumQuotaManager.forumNameById using the row's own fid.
        if (forumId.equals("0")) {
            typeFlag = "1";
        } else {
            typeFlag = "0";
            forumName = name;
        }
        digestFlag = digest;
        int layoutId = R.layout.act_forum_digest_view_pager_list;
        rootView = View.inflate(ctx, layoutId, null);
        setup();
    }

    /**
     * Returns min(maxExclusive, count) distinct values in [0, maxExclusive). The values come out
     * in HashSet iteration order, not in draw order. For example, maxExclusive 3 and count 5 give
     * a 3-element array holding 0, 1 and 2 in some order. maxExclusive 0 gives an empty array, and
     * a negative maxExclusive makes the array size negative, which throws.
     */
    public final int[] randomSample(int maxExclusive, int count) {
        int resultCap = (maxExclusive < count) ? maxExclusive : count;
        int[] samples = new int[resultCap];
        HashSet<Integer> picked = new HashSet<Integer>();
        Random rnd = new Random();
        // Duplicates are absorbed by the set, so the loop keeps drawing until enough distinct
        // values exist. It ends because resultCap never exceeds the number of possible values.
        while (picked.size() < resultCap) {
            int val = rnd.nextInt(maxExclusive);
            picked.add(val);
        }
        Iterator<Integer> iter = picked.iterator();
        int idx = 0;
        while (iter.hasNext()) {
            samples[idx++] = iter.next();
        }
        return samples;
    }

    /**
     * The order matters. The date format and image options must exist before any callback formats
     * dates or the adapter shows images. bindViews needs rootView from the constructor.
     * initAdapter comes last, so handler and adapter are null until setup returns, and the
     * listeners registered in bindViews must not fire before then.
     */
    public final void setup() {
        // The yyyy-MM-dd format is passed through AppUtils.withVancouverTimeZone, and the
        // callbacks use the result to format ad post times.
        dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
        instance = this;
        loading = false;
        destroyed = false;
        session = new PrefsStore(activity);
        DisplayImageOptions.Builder optBuilder = new DisplayImageOptions.Builder();
        optBuilder.showImageOnLoading(R.drawable.tab_mine_avatar_default);
        optBuilder.showImageForEmptyUri(R.drawable.tab_mine_avatar_default);
        optBuilder.showImageOnFail(R.drawable.tab_mine_avatar_default);
        // Images are kept on disk but not in memory, decoded with in-sample scaling and RGB_565 (2
        // bytes per pixel instead of 4), trading quality for a smaller footprint in a long list.
        optBuilder.cacheInMemory(false);
        optBuilder.cacheOnDisk(true);
        optBuilder.considerExifParams(true);
        optBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        // Corner radius of 4dp, converted to pixels for the current screen density.
        optBuilder.displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(activity, 4)));
        optBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = optBuilder.build();
        // Ad display counts are loaded before any request is sent, so ForumQuotaManager.adCounts
        // is ready when the callbacks read it.
        ForumQuotaManager.loadAdCounts(activity);
        bindViews();
        initAdapter();
    }

    /**
     * Replaces the lists made in the constructor. The adapter gets the new threads instance, so
     * from here on threads must only be mutated in place.
     */
    public void initAdapter() {
        handler = new ResultHandler();
        threads = new ArrayList<ContactItem>();
        newThreads = new ArrayList<ContactItem>();
        adapter = new ForumListAdapter(activity, threads, "");
    }

    /**
     * Called by the page-1 branch of PageLoadCallback after ads are parsed. The flag it sets is
     * what allows pull-to-refresh.
     */
    public void bindAdapter() {
        listView.setAdapter(adapter);
        adapterBound = true;
    }

    /**
     * Only flags the view; it does not cancel requests. The callbacks check destroyed when a
     * response arrives.
     */
    public void destroy() {
        destroyed = true;
        instance = null;
    }

    /**
     * Pull-to-refresh path. It always asks for page 1 and must always end with onRefreshComplete,
     * either here or in RefreshCallback, or the pull header stays visible.
     */
    public void refreshThreads() {
        if (!activity.isLoggedIn()) {
            listView.setVisibility(View.GONE);
            activity.showNoNetworkTip();
            noWifiLayout.setVisibility(View.VISIBLE);
            listView.onRefreshComplete();
            return;
        }
        noWifiLayout.setVisibility(View.GONE);
        // A request is already running, so this only ends the pull animation; the running
        // request's callback will update the list.
        if (loading) {
            listView.onRefreshComplete();
            return;
        }
        // Ads and the round-robin cursor are reset so the new response's ads are inserted starting
        // from the first one.
        ads.clear();
        loading = true;
        adIndex = 0;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "1");
        params.put("fid", forumId);
        params.put("type", typeFlag);
        params.put("digest", digestFlag);
        params.put("controlAction", "forum/forumdisplaydigest5.7");
        // Sends "0" while IS_FIRST_LAUNCH_FLAG is still true and "1" after a successful response
        // has set it to false.
        String firstLaunchFlag = AppConstants.IS_FIRST_LAUNCH_FLAG ? "0" : "1";
        params.put("first", firstLaunchFlag);
        params.put("first_time", AppConstants.CURRENT_SHARE_TEXT);
        params.put("sessionid", session.getString("userSessionID"));
        // For type "1" (forum "0") fidfield and typefield take the fixed values 48 and 99.
        // Otherwise both carry forumId.
        if (typeFlag.equals("1")) {
            params.put("fidfield", "48");
            params.put("typefield", "99");
        } else {
            params.put("fidfield", forumId);
            params.put("typefield", forumId);
        }
        RefreshCallback callback = new RefreshCallback();
        HttpHelper.postDefault(activity, params, 15000, callback);
    }

    /**
     * Runs its body once per instance. On page 1 it goes through reload to show the loading
     * spinner; on a later page it calls requestPage directly.
     */
    public void lazyLoad() {
        if (initialized) {
            return;
        }
        initialized = true;
        if (page == 1) {
            reload();
        } else {
            requestPage();
        }
    }

    /**
     * Checks run in this order: login, more pages, then an in-flight request. Unlike
     * refreshThreads it never calls onRefreshComplete, because it is not driven by the pull
     * gesture.
     */
    public final void requestPage() {
        if (!activity.isLoggedIn()) {
            listView.setVisibility(View.GONE);
            activity.showNoNetworkTip();
            noWifiLayout.setVisibility(View.VISIBLE);
            return;
        }
        noWifiLayout.setVisibility(View.GONE);
        if (!hasNextPage) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fid", forumId);
        params.put("type", typeFlag);
        params.put("digest", digestFlag);
        // The current page is sent as is. It is only incremented after ResultHandler shows the
        // result, and the loading flag stops a second request for the same page in the meantime.
        params.put("page", "" + page);
        params.put("controlAction", "forum/forumdisplaydigest5.7");
        String firstLaunchFlag = AppConstants.IS_FIRST_LAUNCH_FLAG ? "0" : "1";
        params.put("first", firstLaunchFlag);
        params.put("first_time", AppConstants.CURRENT_SHARE_TEXT);
        params.put("sessionid", session.getString("userSessionID"));
        if (typeFlag.equals("1")) {
            params.put("fidfield", "48");
            params.put("typefield", "99");
        } else {
            params.put("fidfield", forumId);
            params.put("typefield", forumId);
        }
        PageLoadCallback callback = new PageLoadCallback();
        HttpHelper.postDefault(activity, params, 15000, callback);
    }

    @Override
    public void onClick(View v) {
        // The retry button in the no-network layout runs the same path as the first load.
        if (v.getId() == R.id.tv_refresh) {
            reload();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
        // List positions are one ahead of threads indexes, so position 0 is ignored and position 3
        // opens threads.get(2). The footer was added as non-selectable, so it does not reach this
        // method.
        int realIdx = index - 1;
        if (realIdx < 0) {
            return;
        }
        ContactItem row = threads.get(realIdx);
        Intent intent;
        // Rows whose score is "1" go to AppUtils.openAd with their subtitle, kind and zone. All
        // other rows open ForumDetail with the kind value as the "tid" extra.
        if (row.getScore().equals("1")) {
            String uid = row.getSubtitle();
            String topicId = row.getKind();
            String forumIdVal = row.getZone();
            AppUtils.openAd(activity, forumIdVal, topicId, uid);
        } else {
            String topicId = row.getKind();
            intent = new Intent(activity, ForumDetail.class);
            intent.putExtra("tid", topicId);
            activity.startActivity(intent);
        }
    }

    /**
     * Mutates threadList in place. Slots come from computeAdPositions as indexes into the original
     * batch, and offset counts the ads already inserted, so each later slot moves one row down.
     * For a first batch of 12 rows the slots are 4 and 9, giving inserts at index 4 and then 9 + 1
     * = 10, a final size of 14 and adOffset 3. pageNo is not read.
     */
    public void insertAds(List<ContactItem> threadList, int pageNo) {
        try {
            // With no ads or no rows nothing happens, and computeAdPositions is not called, so
            // adOffset keeps its value.
            if (AppUtils.isListNotEmpty(ads) && AppUtils.isListNotEmpty(threadList)) {
                ArrayList<Integer> positions = new ArrayList<Integer>();
                computeAdPositions(threadList.size(), positions);
                int offset = 0;
                int posIdx = 0;
                while (posIdx < positions.size() && ads.size() > 0) {
                    int insertAt = offset + positions.get(posIdx);
                    if (insertAt > threadList.size()) {
                        posIdx++;
                        continue;
                    }
                    ContactItem contactItem = new ContactItem();
                    // adIndex cycles through ads, so with 2 ads and 3 slots the ads used are the
                    // first, the second, then the first again.
                    AdItem adItem = ads.get(adIndex);
                    contactItem.setAdFlag("1");
                    ArrayList<String> images = new ArrayList<String>();
                    String imgField = adItem.getImage();
                    if (AppUtils.isNotBlank(imgField)) {
                        // The image field may hold several URLs separated by '|', and each becomes
                        // one image of the ad row.
                        String[] parts = imgField.split("\\|");
                        for (String part : parts) {
                            images.add(part);
                        }
                    }
                    contactItem.setImages(images);
                    contactItem.setSubject(adItem.getTitle());
                    contactItem.setAuthor(adItem.getName());
                    contactItem.setLinkType(adItem.getLinkType());
                    threadList.add(insertAt, contactItem);
                    contactItem.setLinkId(adItem.getLinkId());
                    contactItem.setTid(adItem.getId());
                    contactItem.setAvatar(adItem.getHeaderPic());
                    contactItem.setDateline(adItem.getTime());
                    contactItem.setDescription(adItem.getContent());
                    posIdx++;
                    offset++;
                    adIndex++;
                    if (adIndex >= ads.size()) {
                        adIndex = 0;
                    }
                }
            } else {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The shared Random that the callbacks use to pick between an ad's two pictures.
     */
    public static Random getRandom(ForumDigestView instance) {
        return instance.random;
    }

    /**
     * Finds the views inside rootView and wires the listeners. The refresh and load listeners read
     * adapter and handler, which initAdapter creates after this method returns.
     */
    public void bindViews() {
        noWifiLayout = (LinearLayout) rootView.findViewById(R.id.include_nowifi);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.include_loading);
        refreshButton = (TextView) rootView.findViewById(R.id.tv_refresh);
        refreshButton.setOnClickListener(this);
        loadingImage = (LoadingImageView) rootView.findViewById(R.id.img_loading);
        loadingImage.loadListAnimation();
        listView = (PullToRefreshListView) rootView.findViewById(R.id.infos_list_view);
        int footerId = R.layout.listview_footer;
        footerView = View.inflate(activity, footerId, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
        footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
        // Scroll events trigger the next page request when the bottom is reached and control image
        // loading during flings.
        listView.setOnLoadListener(new ScrollLoadListener());
        listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before the first page-1 response has bound the adapter, a pull only ends its own
                // animation and sends no request.
                if (!isAdapterBound(ForumDigestView.this)) {
                    PullToRefreshListView refreshMsgView = getListView(ForumDigestView.this);
                    refreshMsgView.onRefreshComplete();
                    return;
                }
                refreshThreads();
            }
        });
        // Added with isSelectable false, so the footer shows progress and the end-of-list text but
        // produces no item clicks.
        listView.addFooterView(footerView, null, false);
        listView.setOnItemClickListener(this);
    }

    // Ad slots come every five rows; on the first page the first slot is row four.
    public final void computeAdPositions(int totalSize, ArrayList<Integer> out) {
        // A batch counts as the first one only while threads is empty. During a pull-to-refresh
        // threads still holds the old rows until ResultHandler replaces them, so a refresh takes
        // the later-page branch.
        boolean isFirstPage = threads.size() == 0;
        if (!isFirstPage) {
            // The first slot here is 5 - adOffset. For example, adOffset 3 and 12 rows give slots
            // 2, 7 and 12, and adOffset becomes 12 - (17 - 5) = 0. If no slot fits, adOffset grows
            // by the batch size: adOffset 3 with 1 row gives 1 - (2 - 5) = 4.
            int counter = -adOffset + 5;
            while (counter <= totalSize) {
                out.add(counter);
                counter = counter + 5;
            }
            adOffset = totalSize - (counter - 5);
        } else if (totalSize >= 4) {
            out.add(4);
            int counter2 = 4 + 5;
            while (counter2 <= totalSize) {
                out.add(counter2);
                counter2 = counter2 + 5;
            }
            adOffset = totalSize - (counter2 - 5);
        }
    }

    /**
     * When no pages remain it only shows the existing list. Otherwise it hides the list behind the
     * spinner, which ResultHandler hides again for every message code it handles.
     */
    public final void reload() {
        if (!activity.isLoggedIn()) {
            listView.setVisibility(View.GONE);
            activity.showNoNetworkTip();
            noWifiLayout.setVisibility(View.VISIBLE);
            return;
        }
        noWifiLayout.setVisibility(View.GONE);
        if (!hasNextPage) {
            listView.setVisibility(View.VISIBLE);
            return;
        }
        listView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.startSpinning();
        if (!adapterBound) {
            requestPage();
        } else {
            requestPage();
        }
    }

    @SuppressLint("HandlerLeak")
    public class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Timeout: the list is replaced by the no-network layout and a timeout toast is
                // shown; page and threads stay as they were.
                case 0:
                    loadingLayout.setVisibility(View.GONE);
                    loadingImage.stopSpinning();
                    listView.setVisibility(View.GONE);
                    noWifiLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showTimeout(activity);
                    break;
                case 1:
                    // "no" means the last response held fewer than 40 rows, so paging stops and
                    // the footer swaps its spinner for the end-of-list text.
                    if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                        hasNextPage = false;
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                    }
                    // threads is refilled in place from newThreads, the list the adapter holds.
                    // After a refresh that is only the new page; after paging it is every page
                    // loaded so far.
                    threads.clear();
                    threads.addAll(newThreads);
                    loadingLayout.setVisibility(View.GONE);
                    // The list is shown and page advanced on a later pass of the message loop.
                    // After a refresh has set page to 1, this makes the next scroll request ask
                    // for page 2.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            // Unlike case 4, this case also sets the adapter on the list again.
                            listView.setAdapter(adapter);
                            page++;
                        }
                    }, 1L);
                    break;
                case 2:
                    // Failure also ends paging, so scrolling stops requesting until a refresh sets
                    // hasNextPage back to true.
                    hasNextPage = false;
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                    loadingLayout.setVisibility(View.GONE);
                    activity.showNetworkErrorTip();
                    break;
                case 4:
                    if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                        hasNextPage = false;
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                    }
                    threads.clear();
                    threads.addAll(newThreads);
                    loadingLayout.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            page++;
                        }
                    }, 1L);
                    break;
                case 5:
                    // Hides the spinner and shows the server's error text. List visibility is left
                    // as it is, so on a first load the list stays hidden.
                    loadingLayout.setVisibility(View.GONE);
                    String errMsg = msg.getData().getString("errorStr");
                    ToastUtil.showMessage(activity, errMsg);
                    break;
            }
        }
    }

    /**
     * Parses the "ads" array in the img/title/name/url/time/content/headerpic/id shape and keeps
     * only ads still under their display limit, then calls ForumQuotaManager.selectAds and
     * bindAdapter. It reports failures through codes 2 and 5, and a timeout through code 0.
     */
    public class AdsCallback implements ResultCallback {
        @Override
        public void handleErrorStr(String errorStr) {
            if (destroyed) {
                return;
            }
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", errorStr);
            msg.setData(bundle);
            msg.what = 5;
            handler.sendMessage(msg);
        }

        @Override
        public void handleOkResult(JSONObject json) {
            if (destroyed) {
                return;
            }
            try {
                JSONArray adsArray = json.getJSONArray("ads");
                int count = adsArray.length();
                ads.clear();
                int quotaSize = ForumQuotaManager.adCounts.size();
                int idx = 0;
                while (idx < count) {
                    JSONObject adJson = adsArray.getJSONObject(idx);
                    String imgPath = adJson.getString("img");
                    String img = AppUtils.identity(activity, imgPath);
                    String title = adJson.getString("title");
                    String contentType = adJson.getString("name");
                    String linkField = adJson.getString("url");
                    String uid = "";
                    String topicId = "";
                    // A url containing '|' is a link pair: the part before the bar goes to
                    // linkType and the part after goes to linkId, and the plain url is cleared.
                    // The -1 limit keeps empty parts, so "a|" yields "a" and "".
                    if (linkField.indexOf("|") != -1) {
                        String[] linkParts = linkField.split("\\|", -1);
                        uid = linkParts[0];
                        topicId = linkParts[1];
                        linkField = "";
                    }
                    boolean allowed = true;
                    AdItem item = new AdItem();
                    item.setImage(img);
                    item.setTitle(title);
                    item.setName(contentType);
                    item.setUrl(linkField);
                    item.setExtra("");
                    item.setNote("");
                    item.setLinkId(topicId);
                    item.setLinkType(uid);
                    String rawTime = adJson.getString("time");
                    String content = adJson.getString("content");
                    String headerPicture = adJson.getString("headerpic");
                    String headerUrl = AppUtils.identity(activity, headerPicture);
                    // Times longer than 10 characters are cut to their first 10, so "2020-01-02
                    // 10:30" becomes "2020-01-02".
                    if (AppUtils.isNotBlank(rawTime)) {
                        if (rawTime.length() > 10) {
                            rawTime = rawTime.substring(0, 10);
                        }
                    }
                    item.setTime(rawTime);
                    item.setContent(content);
                    item.setHeaderPic(headerUrl);
                    String adId = adJson.getString("id");
                    item.setId(adId);
                    // An ad already shown three times or more is skipped.
                    int qi = 0;
                    // An id missing from adCounts keeps allowed as true. A match with count 2 is
                    // allowed, and one with count 3 is skipped.
                    while (qi < quotaSize) {
                        NamedCount quotaInfo = ForumQuotaManager.adCounts.get(qi);
                        int displayedCount = quotaInfo.getCount();
                        String targetId = quotaInfo.getName();
                        if (adId.equals(targetId)) {
                            if (displayedCount < 3) {
                                allowed = true;
                            } else {
                                allowed = false;
                            }
                            break;
                        }
                        qi++;
                    }
                    if (allowed) {
                        ads.add(item);
                        adPool.add(item);
                    }
                    idx++;
                }
                if (AppUtils.isListNotEmpty(ads)) {
                    ForumQuotaManager.selectAds(activity, forumId, ads, adPool);
                }
                // Runs even when every ad was filtered out, so pull-to-refresh is enabled either
                // way.
                bindAdapter();
            } catch (JSONException jsonEx) {
                // A missing key anywhere in the ads array makes the whole reply a code 2 failure.
                if (destroyed) {
                    return;
                }
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("json", json.toString());
                msg.setData(bundle);
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void handleTimeOut() {
            if (destroyed) {
                return;
            }
            handler.sendEmptyMessage(0);
        }

        @Override
        public void handleUnknowResult(String result) {
            if (destroyed) {
                return;
            }
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("json", result);
            msg.setData(bundle);
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * Static accessors the inner classes use to read and write the outer instance's fields; each
     * one only reads or assigns the named field.
     */
    public static SimpleDateFormat getDateFormat(ForumDigestView instance) {
        return instance.dateFormat;
    }

    public static List getAdPool(ForumDigestView instance) {
        return instance.adPool;
    }

    public static String getForumName(ForumDigestView instance) {
        return instance.forumName;
    }

    public static String getForumId(ForumDigestView instance) {
        return instance.forumId;
    }

    public static ProgressBar getFooterProgress(ForumDigestView instance) {
        return instance.footerProgress;
    }

    public static TextView getFooterText(ForumDigestView instance) {
        return instance.footerText;
    }

    public static ArrayList getThreads(ForumDigestView instance) {
        return instance.threads;
    }

    public static boolean isLoading(ForumDigestView instance) {
        return instance.loading;
    }

    /**
     * Returns the value that was passed in, not the previous state.
     */
    public static boolean setLoading(ForumDigestView instance, boolean loading) {
        instance.loading = loading;
        return loading;
    }

    public static void triggerRequestPage(ForumDigestView instance) {
        instance.requestPage();
    }

    public static ForumListAdapter getAdapter(ForumDigestView instance) {
        return instance.adapter;
    }

    public static boolean isDestroyed(ForumDigestView instance) {
        return instance.destroyed;
    }

    public static Handler getHandler(ForumDigestView instance) {
        return instance.handler;
    }

    /**
     * Connects PullToRefreshListView's scroll events to paging and to the adapter's image loading.
     */
    public class ScrollLoadListener implements PullToRefreshListView.OnLoadListener {
        @Override
        public void onBottomReached(boolean reached) {
            // requestPage repeats the loading check and also checks hasNextPage, so reaching the
            // bottom after the last page sends nothing.
            if (!reached) {
                return;
            }
            if (isLoading(ForumDigestView.this)) {
                return;
            }
            triggerRequestPage(ForumDigestView.this);
        }

        @Override
        public void onFlingSpeed(boolean speed) {
            // The fling flag is passed on as the adapter's loading state.
            ForumListAdapter adapter = getAdapter(ForumDigestView.this);
            adapter.setLoading(speed);
        }

        @Override
        public void onRangeChanged(int first, int count) {
        }

        @Override
        public void onScroll(AbsListView view, int first, int visible, int total) {
        }

        @Override
        public void onScrollStarted() {
            ForumListAdapter adapter = getAdapter(ForumDigestView.this);
            // Image loading in the adapter is switched off when a scroll starts; this listener
            // never switches it back on.
            adapter.imageEnabled = false;
        }

        @Override
        public void onScrollState(int state) {
        }
    }

    /**
     * Handles requestPage replies. Every outcome that is not cut short by destroyed clears
     * loading, and all UI work is passed to ResultHandler as a message.
     */
    public class PageLoadCallback implements ResultCallback {
        @Override
        public void handleErrorStr(String errorStr) {
            if (isDestroyed(ForumDigestView.this)) {
                return;
            }
            setLoading(ForumDigestView.this, false);
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", errorStr);
            msg.setData(bundle);
            msg.what = 5;
            Handler handler = getHandler(ForumDigestView.this);
            handler.sendMessage(msg);
        }

        @Override
        public void handleOkResult(JSONObject json) {
            if (isDestroyed(ForumDigestView.this)) {
                return;
            }
            try {
                // Ads are read only from the page-1 reply. Later pages reuse the ads already held,
                // continuing from adIndex.
                int pageNum = getPage(ForumDigestView.this);
                if (pageNum == 1) {
                    JSONArray adsArray = json.getJSONArray("ads");
                    int count = adsArray.length();
                    List<AdItem> adList = getAds(ForumDigestView.this);
                    adList.clear();
                    int quotaSize = ForumQuotaManager.adCounts.size();
                    int idx = 0;
                    while (idx < count) {
                        JSONObject adJson = adsArray.getJSONObject(idx);
                        // Each ad carries a big picture and a three-picture image, and either can
                        // be blank.
                        String imgPath = adJson.getString("bigpic");
                        String bigImg = AppUtils.identity(activity, imgPath);
                        String threePicPath = adJson.getString("threepic");
                        String threeImg = AppUtils.identity(activity, threePicPath);
                        String chosenImg = "";
                        // With both pictures present one is picked at random.
                        if (AppUtils.isNotBlank(bigImg)) {
                            if (AppUtils.isNotBlank(threeImg)) {
                                Random rnd = getRandom(ForumDigestView.this);
                                int mode = rnd.nextInt(2);
                                if (mode == 0) {
                                    chosenImg = bigImg;
                                } else {
                                    chosenImg = threeImg;
                                }
                            } else {
                                chosenImg = bigImg;
                            }
                        } else {
                            chosenImg = threeImg;
                        }
                        // The chosen URL goes through AppUtils.identity a second time after each
                        // source was already passed through it once.
                        chosenImg = AppUtils.identity(activity, chosenImg);
                        String title = adJson.getString("title");
                        String category = adJson.getString("name");
                        String linkField = adJson.getString("url");
                        String linkType = "";
                        String linkId = "";
                        // Same '|' link-pair rule as the other parsers: the part before the bar
                        // becomes linkType, the part after becomes linkId, and url is cleared.
                        if (linkField.indexOf("|") != -1) {
                            String[] linkParts = linkField.split("\\|", -1);
                            linkType = linkParts[0];
                            linkId = linkParts[1];
                            linkField = "";
                        }
                        AdItem item = new AdItem();
                        item.setImage(chosenImg);
                        item.setTitle(title);
                        item.setName(category);
                        item.setUrl(linkField);
                        item.setExtra("");
                        item.setNote("");
                        item.setLinkId(linkId);
                        item.setLinkType(linkType);
                        String rawTime = adJson.getString("posttime");
                        String dateStr = "";
                        if (AppUtils.isNotBlank(rawTime)) {
                            // posttime is Unix seconds, multiplied by 1000 for SimpleDateFormat.
                            // For example, 86400 becomes 86400000 ms, one day after the epoch,
                            // formatted as yyyy-MM-dd in the zone set in setup.
                            long seconds = Long.parseLong(rawTime);
                            long millis = seconds * 1000L;
                            SimpleDateFormat fmt = getDateFormat(ForumDigestView.this);
                            dateStr = fmt.format(Long.valueOf(millis));
                        }
                        String avatarPicture = adJson.getString("headerpic");
                        String avatar = AppUtils.identity(activity, avatarPicture);
                        item.setTime(dateStr);
                        item.setContent("");
                        item.setHeaderPic(avatar);
                        String adId = adJson.getString("id");
                        item.setId(adId);
                        List<AdItem> list = getAds(ForumDigestView.this);
                        list.add(item);
                        List<AdItem> destinationPool = getAdPool(ForumDigestView.this);
                        destinationPool.add(item);
                        idx++;
                    }
                    // Binding the adapter here is what enables pull-to-refresh. It only happens on
                    // a page-1 reply.
                    bindAdapter();
                }
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("ifHaveNextPage", "yes");
                msg.setData(bundle);
                // After the first good reply, later requests send "first" as "1".
                AppConstants.IS_FIRST_LAUNCH_FLAG = false;
                JSONArray resArray = json.getJSONArray("res");
                String resText = resArray.toString();
                if (AppUtils.isListNotEmpty(newThreads)) {
                    newThreads.size();
                }
                ArrayList<ContactItem> resultList = new ArrayList<ContactItem>();
                if (!AppUtils.isNotBlank(resText)) {
                    bundle.putString("ifHaveNextPage", "no");
                } else {
                    resArray = new JSONArray(resText);
                    int rowCount = resArray.length();
                    // A full page is 40 rows. A reply with 39 rows marks this as the last page,
                    // while one with 40 keeps paging on.
                    if (rowCount < 40) {
                        bundle.putString("ifHaveNextPage", "no");
                    }
                    int rowIdx = 0;
                    while (rowIdx < resArray.length()) {
                        JSONObject threadJson = resArray.getJSONObject(rowIdx);
                        String tid = threadJson.getString("tid");
                        String authorId = threadJson.getString("authorid");
                        String authorName = threadJson.getString("author");
                        String timeStamp = threadJson.getString("dateline");
                        String theForumName = getForumName(ForumDigestView.this);
                        // An empty forumName (forum "0") makes each row use the name looked up
                        // from its own fid.
                        if (getForumName(ForumDigestView.this).equals("")) {
                            theForumName = ForumQuotaManager.forumNameById(threadJson.getString("fid"));
                        }
                        String replyCount = threadJson.getString("replies");
                        // Blank reply, recommend, views, group and type counts all fall back to
                        // "0" so the adapter always gets a number-like string.
                        if (AppUtils.isBlank(replyCount)) {
                            replyCount = "0";
                        }
                        String digestVal = threadJson.getString("digest");
                        String displayVal = threadJson.getString("displayorder");
                        String weekVal = threadJson.getString("weeknew");
                        String highlightVal = threadJson.getString("highlight");
                        String title = threadJson.getString("subject");
                        String desc = "";
                        // isNull is true both for a missing key and for JSON null, so description
                        // is optional and defaults to "".
                        if (!threadJson.isNull("description")) {
                            desc = threadJson.getString("description");
                        }
                        ContactItem item = new ContactItem();
                        // When present and not blank, attachs must be an array of objects with an
                        // "attachment" key, or a JSONException turns the whole reply into code 2.
                        // Images are set only if at least one was found.
                        if (!threadJson.isNull("attachs")) {
                            String attachField = threadJson.getString("attachs");
                            if (AppUtils.isNotBlank(attachField)) {
                                JSONArray attachArray = threadJson.getJSONArray("attachs");
                                ArrayList<String> attachList = new ArrayList<String>();
                                int aidx = 0;
                                while (aidx < attachArray.length()) {
                                    JSONObject attachJson = attachArray.getJSONObject(aidx);
                                    String attachPath = attachJson.getString("attachment");
                                    attachList.add(attachPath);
                                    aidx++;
                                }
                                if (attachList.size() > 0) {
                                    item.setImages(attachList);
                                }
                            }
                        }
                        item.setTid(tid);
                        item.setAuthorId(authorId);
                        item.setAuthor(authorName);
                        item.setDateline(timeStamp);
                        item.setForumName(theForumName);
                        item.setReplies(replyCount);
                        item.setDigest(digestVal);
                        item.setDisplayOrder(displayVal);
                        item.setWeekNew(weekVal);
                        item.setHighlight(highlightVal);
                        item.setSubject(title);
                        // The emoticon-rendered text is set only when convertEmoticons found a
                        // tag. Otherwise only the plain description is stored.
                        if (AppUtils.isNotBlank(desc)) {
                            CharSequence emoticonText = convertEmoticons(desc);
                            item.setDescriptionText(emoticonText);
                        }
                        item.setDescription(desc);
                        String recommendVal = threadJson.getString("recommend");
                        if (AppUtils.isBlank(recommendVal)) {
                            recommendVal = "0";
                        }
                        String viewsVal = threadJson.getString("views");
                        if (AppUtils.isBlank(viewsVal)) {
                            viewsVal = "0";
                        }
                        item.setRecommend(recommendVal);
                        item.setViews(viewsVal);
                        String groupId = threadJson.getString("groupid");
                        if (AppUtils.isBlank(groupId)) {
                            groupId = "0";
                        }
                        item.setGroupId(groupId);
                        String typeIdVal = threadJson.getString("typeid");
                        if (AppUtils.isBlank(typeIdVal)) {
                            typeIdVal = "0";
                        }
                        item.setTypeId(typeIdVal);
                        String forumIdVal = getForumId(ForumDigestView.this);
                        // The type label is looked up from the view's forumId and the row's type
                        // id, not from the row's own fid.
                        String typeTitle = AppUtils.getTypeTitle(forumIdVal, typeIdVal);
                        item.setTypeName(typeTitle);
                        String avatarPicture = threadJson.getString("avatar");
                        String avatarParam = AppConstants.CURRENT_SHARE_TITLE;
                        // The avatar URL gets "?" plus AppConstants.CURRENT_SHARE_TITLE appended
                        // before it is passed through AppUtils.identity.
                        String avatarUrl = avatarPicture + "?" + avatarParam;
                        String avatar = AppUtils.identity(activity, avatarUrl);
                        item.setAvatar(avatar);
                        resultList.add(item);
                        rowIdx++;
                    }
                    // Ads are spliced into this batch alone before it joins newThreads, so slot
                    // numbers count only this page's rows, continued by adOffset.
                    int pnum = getPage(ForumDigestView.this);
                    insertAds(resultList, pnum);
                    if (resultList.size() > 0) {
                        newThreads.addAll(resultList);
                    }
                }
                // Code 4 is sent even when the reply had no rows; ResultHandler then re-copies the
                // unchanged newThreads.
                msg.what = 4;
                Handler handler = getHandler(ForumDigestView.this);
                handler.sendMessage(msg);
            } catch (JSONException exc) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("json", json.toString());
                msg.setData(bundle);
                msg.what = 2;
                Handler handler = getHandler(ForumDigestView.this);
                handler.sendMessage(msg);
            }
            // Runs after both the success and the failure path, and only after the message has
            // been queued.
            setLoading(ForumDigestView.this, false);
        }

        @Override
        public void handleTimeOut() {
            if (isDestroyed(ForumDigestView.this)) {
                return;
            }
            setLoading(ForumDigestView.this, false);
            Handler handler = getHandler(ForumDigestView.this);
            handler.sendEmptyMessage(0);
        }

        @Override
        public void handleUnknowResult(String errorStr) {
            if (isDestroyed(ForumDigestView.this)) {
                return;
            }
            setLoading(ForumDigestView.this, false);
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", errorStr);
            msg.setData(bundle);
            msg.what = 5;
            Handler handler = getHandler(ForumDigestView.this);
            handler.sendMessage(msg);
        }
    }

    public static boolean isAdapterBound(ForumDigestView instance) {
        return instance.adapterBound;
    }

    public static PullToRefreshListView getListView(ForumDigestView instance) {
        return instance.listView;
    }

    /**
     * Handles refresh replies. It mirrors PageLoadCallback but ends the pull animation in every
     * outcome, always parses ads because a refresh always fetches page 1, and replaces rather than
     * appends rows. It does not call bindAdapter.
     */
    public class RefreshCallback implements ResultCallback {
        @Override
        public void handleErrorStr(String errorStr) {
            if (isDestroyed(ForumDigestView.this)) {
                return;
            }
            PullToRefreshListView listView = getListView(ForumDigestView.this);
            listView.onRefreshComplete();
            setLoading(ForumDigestView.this, false);
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", errorStr);
            msg.setData(bundle);
            msg.what = 5;
            Handler handler = getHandler(ForumDigestView.this);
            handler.sendMessage(msg);
        }

        @Override
        public void handleOkResult(JSONObject json) {
            if (isDestroyed(ForumDigestView.this)) {
                return;
            }
            // A refresh starts paging over: more pages are assumed again and page is 1 until
            // ResultHandler advances it to 2.
            hasNextPage = true;
            setPage(ForumDigestView.this, 1);
            try {
                JSONArray adsArray = json.getJSONArray("ads");
                int count = adsArray.length();
                List<AdItem> adList = getAds(ForumDigestView.this);
                // The ads were already cleared in refreshThreads; clearing again here drops
                // anything added between the request and the reply.
                adList.clear();
                int quotaSize = ForumQuotaManager.adCounts.size();
                int idx = 0;
                while (idx < count) {
                    JSONObject adJson = adsArray.getJSONObject(idx);
                    String imgPath = adJson.getString("bigpic");
                    String bigImg = AppUtils.identity(activity, imgPath);
                    String threePicPath = adJson.getString("threepic");
                    String threeImg = AppUtils.identity(activity, threePicPath);
                    String chosenImg = "";
                    // With both pictures present one is picked at random.
                    if (AppUtils.isNotBlank(bigImg)) {
                        if (AppUtils.isNotBlank(threeImg)) {
                            Random rnd = getRandom(ForumDigestView.this);
                            int mode = rnd.nextInt(2);
                            if (mode == 0) {
                                chosenImg = bigImg;
                            } else {
                                chosenImg = threeImg;
                            }
                        } else {
                            chosenImg = bigImg;
                        }
                    } else {
                        chosenImg = threeImg;
                    }
                    chosenImg = AppUtils.identity(activity, chosenImg);
                    String title = adJson.getString("title");
                    String category = adJson.getString("name");
                    String linkField = adJson.getString("url");
                    String linkType = "";
                    String linkId = "";
                    int pipePos = linkField.indexOf("|");
                    if (pipePos != -1) {
                        String[] linkParts = linkField.split("\\|", -1);
                        linkType = linkParts[0];
                        linkId = linkParts[1];
                        String temp = "";
                        linkField = temp;
                    }
                    AdItem item = new AdItem();
                    item.setImage(chosenImg);
                    item.setTitle(title);
                    item.setName(category);
                    item.setUrl(linkField);
                    item.setExtra("");
                    item.setNote("");
                    item.setLinkId(linkId);
                    item.setLinkType(linkType);
                    String rawTime = adJson.getString("posttime");
                    String dateStr = "";
                    if (AppUtils.isNotBlank(rawTime)) {
                        long seconds = Long.parseLong(rawTime);
                        long millis = seconds * 1000L;
                        SimpleDateFormat fmt = getDateFormat(ForumDigestView.this);
                        dateStr = fmt.format(Long.valueOf(millis));
                    }
                    String avatarPicture = adJson.getString("headerpic");
                    String avatar = AppUtils.identity(activity, avatarPicture);
                    item.setTime(dateStr);
                    item.setContent("");
                    item.setHeaderPic(avatar);
                    String adId = adJson.getString("id");
                    item.setId(adId);
                    List<AdItem> list = getAds(ForumDigestView.this);
                    list.add(item);
                    List<AdItem> pool = getAdPool(ForumDigestView.this);
                    pool.add(item);
                    idx++;
                }
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("ifHaveNextPage", "yes");
                msg.setData(bundle);
                AppConstants.IS_FIRST_LAUNCH_FLAG = false;
                JSONArray resArray = json.getJSONArray("res");
                String resText = resArray.toString();
                // Clearing first means ResultHandler will show only this reply's rows, dropping
                // pages loaded before the refresh.
                newThreads.clear();
                ArrayList<ContactItem> resultList = new ArrayList<ContactItem>();
                if (!AppUtils.isNotBlank(resText)) {
                    bundle.putString("ifHaveNextPage", "no");
                } else {
                    int rowIdx = 0;
                    resArray = new JSONArray(resText);
                    int rowCount = resArray.length();
                    if (rowCount < 40) {
                        bundle.putString("ifHaveNextPage", "no");
                    }
                    while (rowIdx < resArray.length()) {
                        JSONObject threadJson = resArray.getJSONObject(rowIdx);
                        String tid = threadJson.getString("tid");
                        String authorId = threadJson.getString("authorid");
                        String authorName = threadJson.getString("author");
                        String timeStamp = threadJson.getString("dateline");
                        String theForumName = getForumName(ForumDigestView.this);
                        if (getForumName(ForumDigestView.this).equals("")) {
                            theForumName = ForumQuotaManager.forumNameById(threadJson.getString("fid"));
                        }
                        String replyCount = threadJson.getString("replies");
                        if (AppUtils.isBlank(replyCount)) {
                            replyCount = "0";
                        }
                        String digestVal = threadJson.getString("digest");
                        String displayVal = threadJson.getString("displayorder");
                        String weekVal = threadJson.getString("weeknew");
                        String highlightVal = threadJson.getString("highlight");
                        String title = threadJson.getString("subject");
                        String desc = "";
                        if (!threadJson.isNull("description")) {
                            desc = threadJson.getString("description");
                        }
                        ContactItem item = new ContactItem();
                        if (!threadJson.isNull("attachs")) {
                            String attachField = threadJson.getString("attachs");
                            if (AppUtils.isNotBlank(attachField)) {
                                JSONArray attachArray = threadJson.getJSONArray("attachs");
                                ArrayList<String> attachList = new ArrayList<String>();
                                int aidx = 0;
                                while (aidx < attachArray.length()) {
                                    JSONObject attachJson = attachArray.getJSONObject(aidx);
                                    String attachPath = attachJson.getString("attachment");
                                    attachList.add(attachPath);
                                    aidx++;
                                }
                                if (attachList.size() > 0) {
                                    item.setImages(attachList);
                                }
                            }
                        }
                        item.setTid(tid);
                        item.setAuthorId(authorId);
                        item.setAuthor(authorName);
                        item.setDateline(timeStamp);
                        item.setForumName(theForumName);
                        item.setReplies(replyCount);
                        item.setDigest(digestVal);
                        item.setDisplayOrder(displayVal);
                        item.setWeekNew(weekVal);
                        item.setHighlight(highlightVal);
                        item.setSubject(title);
                        if (AppUtils.isNotBlank(desc)) {
                            CharSequence emoticonText = convertEmoticons(desc);
                            item.setDescriptionText(emoticonText);
                        }
                        item.setDescription(desc);
                        String recommendVal = threadJson.getString("recommend");
                        if (AppUtils.isBlank(recommendVal)) {
                            recommendVal = "0";
                        }
                        String viewsVal = threadJson.getString("views");
                        if (AppUtils.isBlank(viewsVal)) {
                            viewsVal = "0";
                        }
                        item.setRecommend(recommendVal);
                        item.setViews(viewsVal);
                        String groupId = threadJson.getString("groupid");
                        if (AppUtils.isBlank(groupId)) {
                            groupId = "0";
                        }
                        item.setGroupId(groupId);
                        String typeIdVal = threadJson.getString("typeid");
                        if (AppUtils.isBlank(typeIdVal)) {
                            typeIdVal = "0";
                        }
                        item.setTypeId(typeIdVal);
                        String forumIdVal = getForumId(ForumDigestView.this);
                        String typeTitle = AppUtils.getTypeTitle(forumIdVal, typeIdVal);
                        item.setTypeName(typeTitle);
                        String avatarPicture = threadJson.getString("avatar");
                        String avatarParam = AppConstants.CURRENT_SHARE_TITLE;
                        String avatarUrl = avatarPicture + "?" + avatarParam;
                        String avatar = AppUtils.identity(activity, avatarUrl);
                        item.setAvatar(avatar);
                        resultList.add(item);
                        rowIdx++;
                    }
                    int pageNum = getPage(ForumDigestView.this);
                    insertAds(resultList, pageNum);
                    if (resultList.size() > 0) {
                        newThreads.addAll(resultList);
                    }
                }
                // The pull header is closed before the message is queued, in both the success and
                // the failure path.
                PullToRefreshListView listView = getListView(ForumDigestView.this);
                listView.onRefreshComplete();
                msg.what = 4;
                Handler handler = getHandler(ForumDigestView.this);
                handler.sendMessage(msg);
            } catch (JSONException exc) {
                PullToRefreshListView listView = getListView(ForumDigestView.this);
                listView.onRefreshComplete();
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("json", json.toString());
                msg.setData(bundle);
                msg.what = 2;
                Handler handler = getHandler(ForumDigestView.this);
                handler.sendMessage(msg);
            }
            setLoading(ForumDigestView.this, false);
        }

        @Override
        public void handleTimeOut() {
            if (isDestroyed(ForumDigestView.this)) {
                return;
            }
            PullToRefreshListView listView = getListView(ForumDigestView.this);
            listView.onRefreshComplete();
            setLoading(ForumDigestView.this, false);
            Handler handler = getHandler(ForumDigestView.this);
            handler.sendEmptyMessage(0);
        }

        @Override
        public void handleUnknowResult(String errorStr) {
            if (isDestroyed(ForumDigestView.this)) {
                return;
            }
            PullToRefreshListView listView = getListView(ForumDigestView.this);
            listView.onRefreshComplete();
            setLoading(ForumDigestView.this, false);
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", errorStr);
            msg.setData(bundle);
            msg.what = 5;
            Handler handler = getHandler(ForumDigestView.this);
            handler.sendMessage(msg);
        }
    }

    public static boolean setHasNextPage(ForumDigestView instance, boolean page) {
        instance.hasNextPage = page;
        return page;
    }

    public static int getPage(ForumDigestView instance) {
        return instance.page;
    }

    public static int setPage(ForumDigestView instance, int page) {
        instance.page = page;
        return page;
    }

    public static int getAndIncrementPage(ForumDigestView instance) {
        return instance.page++;
    }

    // Replaces emoticon codes with inline images; returns null when none were found.
    public CharSequence convertEmoticons(String text) {
        boolean replaced = false;
        if (AppUtils.isNotBlank(text)) {
            int rows = FaceTable.allFaceSets.length;
            int r = 0;
            while (r < rows) {
                int cols = FaceTable.allFaceSets[r].length;
                int c = 0;
                while (c < cols) {
                    TaggedMessage entry = FaceTable.allFaceSets[r][c];
                    String tag = entry.getTitle();
                    int pos = text.indexOf(tag);
                    if (pos != -1) {
                        int img = entry.getSize();
                        String replacement = "<img src='" + img + "'/>";
                        text = text.replace(tag, replacement);
                        replaced = true;
                    }
                    c++;
                }
                r++;
            }
        }
        // Only when a tag was found does the text go through Html.fromHtml, so any other HTML in
        // it is interpreted only in that case.
        CharSequence result = null;
        if (replaced) {
            Html.ImageGetter getter = new EmojiAngelGetter(activity);
            result = Html.fromHtml(text, getter, null);
        }
        return result;
    }

    public static List getAds(ForumDigestView instance) {
        return instance.ads;
    }

    /**
     * Turns the numeric src of each emoticon img tag into a drawable sized for inline text.
     */
    private static class EmojiAngelGetter implements Html.ImageGetter {
        private BaseActivity activity;

        EmojiAngelGetter(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public Drawable getDrawable(String source) {
            int resId;
            try {
                // A non-numeric src yields null, which Html.fromHtml treats as an image without a
                // drawable.
                resId = Integer.parseInt(source);
            } catch (NumberFormatException e) {
                return null;
            }
            Drawable drawable = activity.getResources().getDrawable(resId);
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            float dp = 20;
            float px = DisplayUtils.dpToPx(activity, dp);
            // Scale to a 20dp height, keeping the aspect ratio.
            if (h != (int) px) {
                float ratio = (float) h;
                float scale = px / ratio;
                w = (int) ((float) w * scale);
                h = (int) px;
            }
            drawable.setBounds(0, 0, w, h);
            return drawable;
        }
    }
}

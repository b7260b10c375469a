package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.view.LoadingImageView;
import com.view.NoScrollListView;
import com.view.PullToRefreshListView;
import com.view.ShapedImageView;

import model.ActivityHelper;
import app.model.AdItem;
import app.model.ContactItem;
import app.model.NamedCount;
import app.model.NodeGroups;
import app.model.QuintetRecord;
import app.model.TaggedMessage;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;

import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.FaceTable;
import app.config2.ForumQuotaManager;

import app.common.FilterState;

import app.adapter.ForumHeaderAdapter;
import app.adapter.ForumListAdapter;

import app.popup.ForumHomeMorePopup;
import app.popup.ForumMsgPopup;
import app.popup.ForumSortPopup;

import image.ImageOptions;
import app.listener.ImageLoadListener;
import callback.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forum thread list screen. List positions 0 and 1 are treated as header rows, so position 2 is
 * threads index 0. Thread rows are mixed with ad rows, which are marked by score "1". Paging,
 * pull-to-refresh and header data arrive through ResultCallback classes that post to handler, and
 * every callback returns early once finished is set.
 */
public class ForumList extends BaseActivity implements View.OnClickListener,
                AdapterView.OnItemClickListener {
    /**
     * Set in onCreate and cleared in finish(), so it is null once this screen is finishing.
     */
    public static ForumList instance;
    public MyApplication app13;
    public PrefsStore preferences;
    public View headerView, footerView;
    public RelativeLayout btnLeft; // 返回
    public PullToRefreshListView listView;
    public ProgressBar progressBar; // 刷新的progressBar
    public TextView getMoreText; // 刷新的文字内容
    public LinearLayout noWifiLayout, loadingLayout;// 无网络,加载布局
    public TextView refreshText; // 再次获取加载
    public LoadingImageView loadingImage;

    public TextView tvPaiXu, tvKanTie, bottomPaiXu, bottomKanTie;
    public ImageView bottomKanTieIcon, bottomPaiXuIcon;
    /**
     * Parallel arrays: tabNames[i] is the view-filter label and orderValues[i] the digest value
     * sent by openDigestList. Index 0 opens nothing.
     */
    public static final String[] tabNames = new String[]{"看帖", "精华帖", "高亮帖"};
    public static final String[] orderValues = new String[]{"3", "1", "2"};
    /**
     * Parallel arrays: orderLabels[i] is shown in both sort bars and orderCodes[i] is sent as
     * "orderby".
     */
    public static final String[] orderLabels = new String[]{"发布时间排序", "回复时间排序"};
    public static final String[] orderCodes = new String[]{"1", "2"};
    public ImageView kanTieIcon, paixuIcon;
    /**
     * Next page to request. A successful refresh sets it to 1, and the handler increments it after
     * each successful list message, so callbacks still see the page they asked for.
     */
    public int pageNum = FilterState.pageIndex;
    public String fid = "", forumName = "";
    /**
     * The default "2" pairs with orderLabels[1], which matches the sort text set in initViews.
     */
    public String orderBy = "2", orderLabel = orderLabels[1];
    /**
     * refreshing means more pages may be fetched. It turns false when a response has fewer than 40
     * rows or fails to parse, and a successful pull-to-refresh sets it true again. requesting
     * allows one list request at a time. ready turns true once bindAdapters has attached the
     * header and adapter. finished turns true in finish() and makes late callbacks return early.
     */
    public boolean refreshing = FilterState.hasMore, requesting, ready, finished;
    /**
     * Taken from the page-1 response and sent back with every later page. Page-1 requests send
     * them empty.
     */
    public String mypostnum = "";
    public String mytid = "";
    /**
     * The adapter's list. The handler replaces its contents in place, and the field is not
     * reassigned after initData, so it stays the instance the adapter was built with.
     */
    public ArrayList<ContactItem> threads = new ArrayList<>();
    /**
     * Rows parsed so far across all pages, ad rows included. Message 4 copies it into threads. A
     * refresh clears it, and paging appends to it.
     */
    public List<ContactItem> newThreads = new ArrayList<ContactItem>();
    public ForumListAdapter listAdapter;
    /**
     * Interval between gift-center tip swaps, also used to reschedule while paused.
     */
    public static final long TIP_DELAY_MS = 3000L;
    public ShapedImageView banzhuAvatar;
    public TextView banzhuName, tieziCount, jinghuaCount;
    public NoScrollListView gonggaoList, fuwuList, fenbanList;
    public TextView fenbanLine;
    public ImageView chouhongbaoIcon; // 抽红包图标2018

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // Replaced before any response is parsed, because ad dates are formatted with it.
        dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
        // Server URLs are set up when no user token is held yet, before any request below is
        // built.
        if (ApiConstants.userToken.equals("")) {
            AppUtils.initServerUrls(this);
        }
        setContentView(R.layout.act_forum_list);
        // Activity进入和退出的动画效果
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        // 修改状态栏样式
        ActivityHelper test = new ActivityHelper();
        test.setup(this);
        initImmersionBar(test);
        instance = this;
        requesting = false;
        finished = false;
        // Read by exitToTabHost to decide whether leaving this screen starts the tab host.
        isPush = getIntent().getBooleanExtra("isPush", false);
        app13 = MyApplication.getInstance();
        app13.addActivity(this);
        preferences = new PrefsStore(this);
        // 头像图片设置
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.tab_mine_avatar_default)
                .showImageForEmptyUri(R.drawable.tab_mine_avatar_default)
                .showImageOnFail(R.drawable.tab_mine_avatar_default)
                .cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(
                        DisplayUtils.dpToPx(this, 4)))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The same picture is used for the loading, error and null-model cases of the Glide top
        // ad.
        imageOptions = new ImageOptions()
                .placeholder(R.drawable.pic_loading_3)
                .error(R.drawable.pic_loading_3)
                .fallback(R.drawable.pic_loading_3);
        // The intent must carry "fid": initViews calls fid.equals(...), and the value is sent with
        // every list request.
        fid = getIntent().getStringExtra("fid");
        // 弹出框
        moreMenu = new ForumHomeMorePopup(this, "forum_list");
        noticeCounter = new ForumMsgPopup(this, "forum_list");
        ForumQuotaManager.loadAdCounts(this);
        // Order matters here. initViews reads fid, LotteryCallback writes tips index 1 so both
        // tips must already exist, and initData creates handler before the first request goes out.
        initViews();
        // tips[0] is the gift-center label and tips[1] the lottery count text, which
        // LotteryCallback overwrites with tips.set(1, ...).
        tips.add("Gift center");
        tips.add("0次抽奖机会");
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (savedState != null)
            return;
        paused = false;
        // Background notification check: no loading dialog, no popup and no login redirect.
        fetchNotifications(true);
        // Returns at once until bindAdapters sets ready. On first load, bindAdapters calls it
        // again.
        checkLotteryStatus();
//        获取抽红包的开关：1-开启，0-关闭
        if (preferences.getString("key_choujiang_2018").equals("1")){
            chouhongbaoIcon.setVisibility(View.VISIBLE);
            chouhongbaoIcon.setOnClickListener(this);
        } else {
            chouhongbaoIcon.setVisibility(View.GONE);
        }
//        是否是新年发帖：0-否，1-是
        if (preferences.getString("chouhongbao_year").equals("1")){
            giftCenterLayout.setVisibility(View.VISIBLE);
            postLayout.setVisibility(View.GONE);
        } else {
            giftCenterLayout.setVisibility(View.GONE);
            postLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // While paused, tipHandler keeps rescheduling but does not advance or animate.
        paused = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gonggaoList != null) {
            gonggaoList.onDetachedFromWindow();
        }
        if (fuwuList != null) {
            fuwuList.onDetachedFromWindow();
        }
        if (fenbanList != null) {
            fenbanList.onDetachedFromWindow();
        }
    }

    public List<AdItem> ads = new ArrayList<AdItem>();
    public List<AdItem> allAds = new ArrayList<AdItem>();
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
    public ForumHeaderAdapter gonggaoAdapter;
    public ForumHeaderAdapter fuwuAdapter;
    public ForumHeaderAdapter fenbanAdapter;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    public Random random = new Random();
    public Handler handler;
    /**
     * Every list callback reports here. 4: a page was parsed, and "ifHaveNextPage" says whether
     * paging continues. 2: parse failure, paging stops. 5: server error text from "errorStr" is
     * shown as a toast. 0: timeout, the no-network layout is shown. Case 1 behaves like 4 but
     * re-attaches the adapter.
     */
    @SuppressLint("HandlerLeak")
    public class ForumMessageHandler extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 4: // GET请求回调成功
                // 是否还有下一页
                if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                    refreshing = false; // 停止刷新
                    progressBar.setVisibility(View.GONE);
                    getMoreText.setText("没有更多数据了");
                }
                tvPaiXu.setText(orderLabel);
                bottomPaiXu.setText(orderLabel);
                // 解析完数据后，清空list之前的数据，用新的数据list加载适配器
                threads.clear();
                threads.addAll(newThreads);

                loadingLayout.setVisibility(View.GONE);
                Handler mHandler = new Handler();
                // Runs on a later pass of the main loop. pageNum is advanced only here, after the
                // adapter has been notified, so pageNum == 1 still means the first page was just
                // shown.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setVisibility(View.VISIBLE);
                        listAdapter.notifyDataSetChanged();
                        // After a first page, when the pinned sort bar is showing, this puts the
                        // first thread (position 2) just below it, offset by the header sort bar's
                        // height.
                        if (pageNum == 1) {
                            if (paixuHideLayout.getVisibility() == View.VISIBLE) {
                                listView.setSelectionFromTop(2, paixuLayout.getHeight());
                            }
                        }
                        pageNum++;
                    }
                }, 1);
                break;
            case 1:
                // 是否还有下一页
                if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                    refreshing = false; // 停止刷新
                    progressBar.setVisibility(View.GONE);
                    getMoreText.setText("没有更多数据了");
                }
                tvPaiXu.setText(orderLabel);
                bottomPaiXu.setText(orderLabel);
                // 解析完数据后，清空list之前的数据，用新的数据list加载适配器
                threads.clear();
                threads.addAll(newThreads);

                loadingLayout.setVisibility(View.GONE);
                Handler mHandler1 = new Handler();
                mHandler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setVisibility(View.VISIBLE);
                        listAdapter.notifyDataSetChanged();
                        // Setting the adapter again returns the list to its top, unlike case 4.
                        listView.setAdapter(listAdapter);
                        pageNum++;
                    }
                }, 1);
                break;
            case 2:
                // Parse failures also end paging. The "json" extra is not read here.
                refreshing = false; // 停止刷新
                progressBar.setVisibility(View.GONE);
                getMoreText.setText("没有更多数据了");
                loadingLayout.setVisibility(View.GONE);
                showNetworkErrorTip();
                tvPaiXu.setText(orderLabel);
                bottomPaiXu.setText(orderLabel);
                break;
            case 5:
                loadingLayout.setVisibility(View.GONE);
                String str = msg.getData().getString("errorStr");
                ToastUtil.showText(ForumList.this, str);
                break;
            // Timeout: the list is hidden and the no-network layout shown. Tapping tv_refresh then
            // calls reloadData.
            case 0:
                loadingLayout.setVisibility(View.GONE);
                loadingImage.stopSpinning();
                listView.setVisibility(View.GONE);
                noWifiLayout.setVisibility(View.VISIBLE);
                ToastUtil.showNetworkError(ForumList.this);
                break;
            }
        }
    };

    public void initViews() {
        // 返回
        btnLeft = findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        // 搜索
        btnSearch = findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
        // 发布
        btnPublish = findViewById(R.id.btn_publish);
        btnPublish.setOnClickListener(this);
        titleText = findViewById(R.id.tv_title);
        titleText.setText("");
//        判断新年版发帖
        postLayout = findViewById(R.id.ll_post);
        postLayout.setOnClickListener(this);
        // 无连接
        noWifiLayout = findViewById(R.id.include_nowifi);
        // 加载中
        loadingLayout = findViewById(R.id.include_loading);
        refreshText = findViewById(R.id.tv_refresh);
        refreshText.setOnClickListener(this);
        loadingImage = findViewById(R.id.img_loading);
        loadingImage.loadListAnimation();
        // 加载列表
        listView = findViewById(R.id.infos_list_view);
        // 增加FootView
        footerView = View.inflate(this, R.layout.listview_footer, null);
        progressBar = footerView.findViewById(R.id.getmore_progressbar);
        getMoreText = footerView.findViewById(R.id.getmore_textview);
        // 加载更多
        listView.setOnLoadListener(new ScrollLoadListener());
        // 刷新
        listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before bindAdapters has run there is no header or adapter to refresh, so the
                // pull gesture is simply closed.
                if (!ready) {
                    listView.onRefreshComplete();
                    return;
                }
                loadFirstPage();
            }
        });
        listView.addFooterView(footerView, null, false);
        listView.setOnItemClickListener(this);
        // inflate header
        headerView = View.inflate(this, R.layout.forum_list_header, null);
        adsLayout = headerView.findViewById(R.id.ll_ads);
        adsImage = headerView.findViewById(R.id.img_ads);
        adsImage.setOnClickListener(this);
        adsLayout.setVisibility(View.GONE);
        banzhuAvatar = headerView.findViewById(R.id.img_banzhu_avatar);
        // Needs fid to be set. The forum name is also stored as the hint of each parsed thread.
        forumName = ForumQuotaManager.forumNameById(fid);
        titleText.setText(forumName);
        banzhuName = headerView.findViewById(R.id.tv_banzhu_name);
        tieziCount = headerView.findViewById(R.id.tv_tiezi_count);
        jinghuaCount = headerView.findViewById(R.id.tv_jinghua_count);
        ((TextView) headerView.findViewById(R.id.tv_banzhu)).setOnClickListener(this);
        shanghuLayout = headerView.findViewById(R.id.rl_shanghu);
        shanghuLayout.setOnClickListener(this);
        haotieLayout = headerView.findViewById(R.id.rl_haotie);
        haotieLayout.setOnClickListener(this);
        gonggaoList = headerView.findViewById(R.id.listview_gonggao);
        // Transparent selectors, so header rows show no pressed highlight.
        gonggaoList.setSelector(new ColorDrawable(0));
        fuwuList = headerView.findViewById(R.id.listview_fuwu);
        fuwuList.setSelector(new ColorDrawable(0));
        fenbanList = headerView.findViewById(R.id.listview_fenban);
        fenbanList.setSelector(new ColorDrawable(0));
        fenbanLine = headerView.findViewById(R.id.tv_line_fenban);
        // The header sort bar and the pinned copy (paixuHideLayout) share view ids. Each is
        // therefore looked up under its own parent, and both get the same listeners and labels.
        tvKanTie = headerView.findViewById(R.id.textview_paixu_kantie);
        tvPaiXu = headerView.findViewById(R.id.textview_paixu_paixu);
        kanTieIcon = headerView.findViewById(R.id.imageview_paixu_kantie_icon);
        paixuIcon = headerView.findViewById(R.id.imageview_paixu_paixu_icon);
        tvKanTie.setOnClickListener(this);
        tvPaiXu.setOnClickListener(this);
        kanTieIcon.setOnClickListener(this);
        paixuIcon.setOnClickListener(this);
        // Matches the default orderBy "2", which is orderLabels[1].
        tvPaiXu.setText("回复时间排序");
        paixuHideLayout = findViewById(R.id.ll_paixu_hide);
        bottomKanTie = paixuHideLayout.findViewById(R.id.textview_paixu_kantie);
        bottomPaiXu = paixuHideLayout.findViewById(R.id.textview_paixu_paixu);
        bottomKanTieIcon = paixuHideLayout.findViewById(R.id.imageview_paixu_kantie_icon);
        bottomPaiXuIcon = paixuHideLayout.findViewById(R.id.imageview_paixu_paixu_icon);
        bottomKanTie.setOnClickListener(this);
        bottomPaiXu.setOnClickListener(this);
        bottomKanTieIcon.setOnClickListener(this);
        bottomPaiXuIcon.setOnClickListener(this);
        bottomPaiXu.setText("回复时间排序");
        paixuLayout = headerView.findViewById(R.id.ll_paixu);
        // 版块19不显示排序栏
        if (fid.equals("19")) {
            paixuLayout.setVisibility(View.GONE);
            paixuHideLayout.setVisibility(View.GONE);
        }
        // 弹出框
        btnMore = findViewById(R.id.btn_more);
        btnMore.setOnClickListener(this);
        tvLine = findViewById(R.id.tv_line);
        btnMsg = findViewById(R.id.btn_msg);
        btnMsg.setOnClickListener(this);
        tvNewMsg = findViewById(R.id.tv_new_msg);
        tvNewMsg.setVisibility(View.GONE);
//      抽红包图标2018
        chouhongbaoIcon = findViewById(R.id.chouhongbao_2018);
//        敬请期待
        tvGiftCenterNoChoujiang = headerView.findViewById(R.id.tv_gift_center_no_choujiang);
        tvGiftCenterNoChoujiang.setVisibility(View.VISIBLE);
//        LinearLayout不带抽奖机会
        giftCenterChoujiangLayout = headerView.findViewById(R.id.ll_gift_center_choujiang);
        giftCenterChoujiangLayout.setVisibility(View.GONE);
//        礼品中心文字
        tvGiftCenter = headerView.findViewById(R.id.tv_gift_center);
//        抽奖次数LinearLayout
        choujiangNumLayout = headerView.findViewById(R.id.ll_choujiang_num);
//        抽奖次数内容
        choujiangNumText = headerView.findViewById(R.id.tv_choujiang_num);
//        判断新年版发帖
        giftCenterLayout = findViewById(R.id.ll_gift_center_choujiang_forum_list);
        giftCenterLayout.setOnClickListener(this);
    }

    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Paging response. Page 1 also fills the header from "resfield" and rebuilds ads. Every page
     * adds thread rows, inserts ads and posts message 4. Any missing key raises JSONException and
     * becomes message 2.
     */
    public class ForumInfoCallback implements ResultCallback {
        @SuppressWarnings("deprecation")
        @Override
        public void handleOkResult(JSONObject jsonObject) {
            // finish() may have run while the request was in flight, and views must not be touched
            // then.
            if (finished) {
                return;
            }
            try {
                if (pageNum == 1) {
                    JSONObject resfield = jsonObject.getJSONObject("resfield");
                    final String bz = resfield.getString("name");
                    banzhuName.setText(bz);
                    String tStr = resfield.getString("threads");
                    // This local int shadows the threads field only inside this block. Blank
                    // counts show as 0.
                    int threads = 0;
                    if (AppUtils.isNotBlank(tStr))
                        threads = Integer.parseInt(tStr);
                    tieziCount.setText(threads + "");
                    String dStr = resfield.getString("digest");
                    int hights = 0;
                    if (AppUtils.isNotBlank(dStr))
                        hights = Integer.parseInt(dStr);
                    final String icon = resfield.getString("icon");
                    final String photo = AppUtils.identity(ForumList.this, icon);
                    if (AppUtils.isNotBlank(photo)) {
                        imageLoader.displayImage(photo, banzhuAvatar, displayOptions,
                            imageLoadingListener);
                    } else {
                        imageLoader.displayImage(null, banzhuAvatar, displayOptions,
                            imageLoadingListener);
                    }
                    jinghuaCount.setText(hights + "");
                    JSONObject forumTop = resfield.getJSONObject("forum_top");
                    // fenban_arr is a JSON array carried as a string and parsed separately. Only
                    // entries whose fid equals this forum's fid are kept.
                    String fenban = forumTop.getString("fenban_arr");
                    if (AppUtils.isNotBlank(fenban)) {
                        JSONArray fArr = new JSONArray(fenban);
                        if (fArr.length() > 0) {
                            ArrayList<QuintetRecord> gradeVos = new ArrayList<QuintetRecord>();
                            for (int i = 0; i < fArr.length(); i++) {
                                JSONObject object = fArr.getJSONObject(i);
                                String tId = object.getString("tid");
                                String fId = object.getString("fid");
                                String subject = object.getString("subject");
                                if (fId.equals(fid)) {
                                    QuintetRecord studentsBean = new QuintetRecord();
                                    studentsBean.setTid(tId);
                                    studentsBean.setFid(fId);
                                    studentsBean.setSubject(subject);
                                    gradeVos.add(studentsBean);
                                }
                            }
                            if (AppUtils.isListNotEmpty(gradeVos)) {
                                fenbanData = new NodeGroups();
                                // With more than two matches, two random distinct entries form the
                                // preview, and the full list starts with those two followed by the
                                // rest in their original order. For example, [a,b,c,d,e] with
                                // indices {3,1} gives preview [d,b] and all [d,b,a,c,e]. Two or
                                // fewer matches go to the preview only, and the full list stays
                                // unset.
                                if (gradeVos.size() > 2) {
                                    int[] index = AppUtils.randomDistinctInts(gradeVos.size(), 2);
                                    ArrayList<QuintetRecord> k1 = new ArrayList<QuintetRecord>();
                                    ArrayList<QuintetRecord> k2 = new ArrayList<QuintetRecord>();
                                    QuintetRecord g1 = gradeVos.get(index[0]);
                                    QuintetRecord g2 = gradeVos.get(index[1]);
                                    k1.add(g1);
                                    k1.add(g2);
                                    k2.add(g1);
                                    k2.add(g2);
                                    // Entries are removed by object, not index, so the indices
                                    // picked above stay valid.
                                    gradeVos.remove(g1);
                                    gradeVos.remove(g2);
                                    for (int i = 0; i < gradeVos.size(); i++) {
                                        k2.add(gradeVos.get(i));
                                    }
                                    fenbanData.setPreviewItems(k1);
                                    fenbanData.setAllItems(k2);
                                } else {
                                    fenbanData.setPreviewItems(gradeVos);
                                }
                                hasFenbanAds = true;
                            }
                        }
                    }

                    JSONArray adsArray = jsonObject.getJSONArray("ads");
                    int adSize = adsArray.length();
                    // ads is rebuilt from page 1, while allAds keeps growing.
                    ads.clear();
                    ForumQuotaManager.adCounts.size();
                    for (int i = 0; i < adSize; i++) {
                        JSONObject obj = adsArray.getJSONObject(i);
                        String bigPic = obj.getString("bigpic");
                        bigPic = AppUtils.identity(ForumList.this, bigPic);
                        String threePic = obj.getString("threepic");
                        threePic = AppUtils.identity(ForumList.this, threePic);
//                        三图广告或大图广告随机显示
                        if (AppUtils.isNotBlank(bigPic)
                                && AppUtils.isNotBlank(threePic)) {
                            int randomType = random.nextInt(2);
                            if (randomType != 0) {
                                bigPic = threePic;
                            }
                        } else if (!AppUtils.isNotBlank(bigPic)) {
                            bigPic = threePic;
                        }
                        String adImg = AppUtils.identity(ForumList.this, bigPic);
                        String title = obj.getString("title");
                        String name = obj.getString("name");
                        String url = obj.getString("url");
                        String type = "";
                        String id = "";
                        // A url of the form "type|id" is an in-app link: type and id are kept and
                        // url is cleared. For example, "a|42" gives type "a", id "42" and url "".
                        // The pipe is escaped because split takes a regular expression.
                        if (url.indexOf("|") != -1) {
                            String[] strArr = url.split("\\|", -1);
                            type = strArr[0];
                            id = strArr[1];
                            url = "";
                        }
                        AdItem ad = new AdItem();
                        ad.setImage(adImg);
                        ad.setTitle(title);
                        ad.setName(name);
                        ad.setUrl(url);
                        ad.setLabel("");
                        ad.setTag("");
                        ad.setLinkId(id);
                        ad.setLinkType(type);
                        String timeTmp = obj.getString("posttime");
                        String time = "";
                        if (AppUtils.isNotBlank(timeTmp)) {
                            // Converts seconds to milliseconds before formatting as yyyy-MM-dd;
                            // for example, "1500000000" becomes 1500000000000.
                            final long t = Long.parseLong(timeTmp) * 1000;
                            time = dateFormat.format(t);
                        }
                        final String icon2 = obj.getString("headerpic");
                        final String photo2 = AppUtils.identity(ForumList.this, icon2);
                        ad.setTime(time);
                        ad.setHeaderPic(photo2);
                        final String adId = obj.getString("id");
                        ad.setId(adId);
                        ads.add(ad);
                        allAds.add(ad);
                    }

                    JSONObject topAds = jsonObject.optJSONObject("top_ads");
                    topAdUrl = "";
                    String topAdsPic = "";
                    if (topAds != null) {
                        topAdsPic = topAds.optString("pic");
                        topAdsPic = AppUtils.identity(ForumList.this, topAdsPic);
                        topAdUrl = topAds.optString("url");
                    }
                    if (AppUtils.isNotBlank(topAdsPic)) {
                        adsLayout.setVisibility(View.VISIBLE);
                        Glide
                                .with(ForumList.this)
                                .load(topAdsPic)
                                .apply(imageOptions)
                                .into(adsImage);
                    } else {
                        adsLayout.setVisibility(View.GONE);
                    }

                    bindAdapters();
                }

                // Starts as "yes" and is downgraded to "no" below when the page is short or
                // absent.
                Message message = Message.obtain();
                Bundle data = new Bundle();
                data.putString("ifHaveNextPage", "yes");
                message.setData(data);
                // 记录新的缓存此刻
                AppConstants.CURRENT_SHARE_TEXT = jsonObject
                    .getString("first_time");
                // From here on, requests send first=1 together with this response's first_time.
                AppConstants.IS_FIRST_LAUNCH_FLAG = false;
                // The array is serialized and reparsed. A present but empty array gives "[]",
                // which is not blank, so it still reaches the parse branch and, with 0 < 40 rows,
                // reports no next page. A missing "res" throws and ends in message 2.
                String resJson = jsonObject.getJSONArray("res").toString();
                // mypostnum and mytid come from the first page only and are sent back with later
                // pages.
                if (pageNum == 1) {
                    mypostnum = jsonObject.getString("mypostnum");
                    mytid = jsonObject.getString("mytid");
                }
                if (AppUtils.isListNotEmpty(newThreads)) {
                    final int size = newThreads.size();
                }
                // This local list shadows the threads field and holds only this page.
                // computeAdPositions still reads the field to tell a first page from a later one.
                List<ContactItem> threads = new ArrayList<>();
                if (AppUtils.isNotBlank(resJson)) {
                    JSONArray array = new JSONArray(resJson);
                    // 40 rows is a full page; fewer means this is the last one.
                    if (array.length() < 40) {
                        data.putString("ifHaveNextPage", "no");
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String tid = object.getString("tid"); // 帖子ID
                        String authorid = object.getString("authorid"); // 用户ID
                        String author = object.getString("author"); // 昵称
                        String dateline = object.getString("dateline"); // 发表时间
                        String hint = forumName; // 版块名
                        String replies = object.getString("replies"); // 回复数
                        if (AppUtils.isBlank(replies)) {
                            replies = "0";
                        }
                        String address = object.getString("digest"); // 是否精华
                        String region = object.getString("displayorder"); // 是否置顶
                        String level = object.getString("weeknew"); // 上周发帖
                        String rank = object.getString("highlight"); // 是否置亮
                        String note = object.getString("subject"); // 帖子标题
                        String originalText = "";
                        // org.json's getString returns the text "null" for a JSON null, so null
                        // descriptions are left as "".
                        if (!object.isNull("description"))
                            originalText = object.getString("description"); // 帖子概括
                        ContactItem pojo = new ContactItem();
                        // Images come from each attachment's "attachment" field. items stays unset
                        // when the array is empty.
                        if (!object.isNull("attachs")) {
                            String imgTmp = object.getString("attachs");
                            if (AppUtils.isNotBlank(imgTmp)) {
                                JSONArray array2 = object.getJSONArray("attachs");
                                ArrayList<String> imgs = new ArrayList<String>();
                                for (int m = 0; m < array2.length(); m++) {
                                    JSONObject object2 = array2.getJSONObject(m);
                                    imgs.add(object2.getString("attachment"));
                                }
                                if (imgs.size() > 0)
                                    pojo.setItems(imgs);
                            }
                        }
                        pojo.setKind(tid);
                        pojo.setDetail(authorid);
                        pojo.setExtra(author);
                        pojo.setFooter(dateline);
                        pojo.setHint(hint);
                        pojo.setPhone(replies);
                        pojo.setAddress(address);
                        pojo.setRegion(region);
                        pojo.setLevel(level);
                        pojo.setRank(rank);
                        pojo.setNote(note);
                        if (AppUtils.isNotBlank(originalText)) {
                            // buildEmojiText returns null when no face code matched, so summary
                            // then holds null. origin always keeps the raw text.
                            CharSequence str = buildEmojiText(originalText);
                            pojo.setSummary(str);
                        }
                        pojo.setOrigin(originalText);
                        String status = object.getString("recommend");
                        if (AppUtils.isBlank(status))
                            status = "0";
                        String tagLine = object.getString("views");
                        if (AppUtils.isBlank(tagLine))
                            tagLine = "0";
                        pojo.setStatus(status);
                        pojo.setTagline(tagLine);
                        String url = object.getString("groupid");
                        if (AppUtils.isBlank(url))
                            url = "0";
                        pojo.setUrl(url);
                        // typeid stays raw in version, while warning gets the name mapped for this
                        // fid.
                        String category = object.getString("typeid");
                        if (AppUtils.isBlank(category))
                            category = "0";
                        pojo.setVersion(category);
                        category = AppUtils.mapCategoryName(fid, category);
                        pojo.setWarning(category);
                        String iconTmp = object.getString("avatar");
                        // The avatar URL gets "?" plus AppConstants.CURRENT_SHARE_TITLE as a query
                        // suffix, so the string changes whenever that value does.
                        iconTmp = iconTmp + "?" + AppConstants.CURRENT_SHARE_TITLE;
                        String icon = AppUtils.identity(ForumList.this, iconTmp);
                        pojo.setSourceName(icon);
                        threads.add(pojo);
                    }
                    // Ads are inserted before the page is appended, so ad rows become part of
                    // newThreads.
                    insertAdsIntoThreads(threads, pageNum);
                    if (threads.size() > 0) {
                        newThreads.addAll(threads);
                    }
                } else {
                    data.putString("ifHaveNextPage", "no");
                }
                message.what = 4;
                handler.sendMessage(message);
            } catch (JSONException e) {
                Message message = Message.obtain();
                Bundle data = new Bundle();
                data.putString("json", jsonObject.toString());
                message.setData(data);
                message.what = 2; // GET请求回调失败
                handler.sendMessage(message);
            }
            // Cleared after the message is queued, on both success and parse failure, so the next
            // page can be requested.
            requesting = false;
        }

        @Override
        public void handleUnknowResult(String unknownStr) {
            if (finished) {
                return;
            }
            // Cleared before posting, so a later scroll can retry.
            requesting = false;
            Message message = Message.obtain();
            Bundle data = new Bundle();
            data.putString("errorStr", unknownStr);
            message.setData(data);
            message.what = 5;
            handler.sendMessage(message);
        }

        @Override
        public void handleErrorStr(String errorStr) {
            if (finished) {
                return;
            }
            requesting = false;
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("errorStr", errorStr);
            msg.setData(data);
            msg.what = 5;
            handler.sendMessage(msg);
        }

        @Override
        public void handleTimeOut() {
            if (finished) {
                return;
            }
            requesting = false;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Alternate header and ads parser for a response whose forum data sits under "res" and whose
     * ads carry a single "img" and a "time" string. It fills the header and ads only: no thread
     * rows, no change to requesting, and no message 4.
     */
    public class ForumInfoFallbackCallback implements ResultCallback {
        @SuppressWarnings("deprecation")
        @Override
        public void handleOkResult(JSONObject jsonObject) {
            if (finished) {
                return;
            }
            try {
                JSONObject res = jsonObject.getJSONObject("res");
                final String bz = res.getString("name");
                banzhuName.setText(bz);
                String tStr = res.getString("threads");
                int threads = 0;
                if (AppUtils.isNotBlank(tStr))
                    threads = Integer.parseInt(tStr);
                tieziCount.setText(threads + "");
                String dStr = res.getString("digest");
                int hights = 0;
                if (AppUtils.isNotBlank(dStr))
                    hights = Integer.parseInt(dStr);
                final String icon = res.getString("icon");
                final String photo = AppUtils.identity(ForumList.this, icon);
                if (AppUtils.isNotBlank(photo)) {
                    imageLoader.displayImage(photo, banzhuAvatar, displayOptions,
                        imageLoadingListener);
                } else {
                    imageLoader.displayImage(null, banzhuAvatar, displayOptions,
                        imageLoadingListener);
                }
                jinghuaCount.setText(hights + "");

                JSONObject forumTop = res.getJSONObject("forum_top");
                String fenban = forumTop.getString("fenban_arr");
                if (AppUtils.isNotBlank(fenban)) {
                    JSONArray fArr = new JSONArray(fenban);
                    if (fArr.length() > 0) {
                        ArrayList<QuintetRecord> gradeVos = new ArrayList<QuintetRecord>();
                        for (int i = 0; i < fArr.length(); i++) {
                            JSONObject object = fArr.getJSONObject(i);
                            String tId = object.getString("tid");
                            String fId = object.getString("fid");
                            String subject = object.getString("subject");
                            if (fId.equals(fid)) {
                                QuintetRecord studentsBean = new QuintetRecord();
                                studentsBean.setTid(tId);
                                studentsBean.setFid(fId);
                                studentsBean.setSubject(subject);
                                gradeVos.add(studentsBean);
                            }
                        }
                        if (AppUtils.isListNotEmpty(gradeVos)) {
                            fenbanData = new NodeGroups();
                            if (gradeVos.size() > 2) {
                                int[] index = AppUtils.randomDistinctInts(gradeVos.size(), 2);
                                ArrayList<QuintetRecord> k1 = new ArrayList<QuintetRecord>();
                                ArrayList<QuintetRecord> k2 = new ArrayList<QuintetRecord>();
                                QuintetRecord g1 = gradeVos.get(index[0]);
                                QuintetRecord g2 = gradeVos.get(index[1]);
                                k1.add(g1);
                                k1.add(g2);
                                k2.add(g1);
                                k2.add(g2);
                                gradeVos.remove(g1);
                                gradeVos.remove(g2);
                                for (int i = 0; i < gradeVos.size(); i++) {
                                    k2.add(gradeVos.get(i));
                                }
                                fenbanData.setPreviewItems(k1);
                                fenbanData.setAllItems(k2);
                            } else {
                                fenbanData.setPreviewItems(gradeVos);
                            }
                            hasFenbanAds = true;
                        }
                    }
                }

                JSONArray adsArray = jsonObject.getJSONArray("ads");
                int adSize = adsArray.length();
                ads.clear();
                // Read once; each ad is checked against this many entries.
                final int adCountsSize = ForumQuotaManager.adCounts.size();
                for (int i = 0; i < adSize; i++) {
                    JSONObject obj = adsArray.getJSONObject(i);
                    String img = obj.getString("img");
                    img = AppUtils.identity(ForumList.this, img);
                    String title = obj.getString("title");
                    String name = obj.getString("name");
                    String url = obj.getString("url");
                    String type = "";
                    String id = "";
                    if (url.indexOf("|") != -1) {
                        String[] strArr = url.split("\\|", -1);
                        type = strArr[0];
                        id = strArr[1];
                        url = "";
                    }
                    AdItem ad = new AdItem();
                    ad.setImage(img);
                    ad.setTitle(title);
                    ad.setName(name);
                    ad.setUrl(url);
                    ad.setLabel("");
                    ad.setTag("");
                    ad.setLinkId(id);
                    ad.setLinkType(type);
                    String time = obj.getString("time");
                    String content = obj.getString("content");
                    String icon2 = obj.getString("headerpic");
                    icon2 = AppUtils.identity(ForumList.this, icon2);
                    // When the string is longer than 10 characters, only the first 10 are kept,
                    // the length of yyyy-MM-dd. Shorter strings stay as they are.
                    if (AppUtils.isNotBlank(time) && time.length() > 10)
                        time = time.substring(0, 10);
                    ad.setTime(time);
                    ad.setContent(content);
                    ad.setHeaderPic(icon2);
                    String adId = obj.getString("id");
                    ad.setId(adId);
                    // 同一广告已展示3次及以上则不再加入
                    boolean valid = true;
                    // The first entry with a matching id decides: a count of 3 or more drops the
                    // ad, a lower count keeps it. Ads with no entry are kept.
                    for (int k = 0; k < adCountsSize; k++) {
                        NamedCount adCount = ForumQuotaManager.adCounts.get(k);
                        int count = adCount.getCount();
                        String cName = adCount.getName();
                        if (adId.equals(cName)) {
                            if (count >= 3) {
                                valid = false;
                            }
                            break;
                        }
                    }
                    if (valid) {
                        ads.add(ad);
                        allAds.add(ad);
                    }
                }
                // 广告数据
                if (AppUtils.isListNotEmpty(ads)) {
                    ForumQuotaManager.selectAds(ForumList.this, fid, ads, allAds);
                }
                bindAdapters();
            } catch (JSONException e) {
                if (finished) {
                    return;
                }
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putString("json", jsonObject.toString());
                msg.setData(data);
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void handleErrorStr(String errorStr) {
            if (finished) {
                return;
            }
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("errorStr", errorStr);
            msg.setData(data);
            msg.what = 5;
            handler.sendMessage(msg);
        }

        @Override
        public void handleUnknowResult(String unknownStr) {
            if (finished) {
                return;
            }
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("json", unknownStr);
            msg.setData(data);
            msg.what = 2;
            handler.sendMessage(msg);
        }

        @Override
        public void handleTimeOut() {
            if (finished) {
                return;
            }
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Page-1 response for pull-to-refresh and sort changes. On success it resets paging, replaces
     * ads and newThreads, closes the pull header and posts message 4. Every failure path also
     * closes the pull header.
     */
    public class ForumThreadCallback implements ResultCallback {

        @Override
        public void handleOkResult(JSONObject jsonObject) {
            if (finished) {
                return;
            }
            // Set before parsing so insertAdsIntoThreads and message 4 treat this as page 1.
            // Message 4 then moves pageNum to 2.
            refreshing = true;
            pageNum = 1;
            try {
                JSONArray adsArray = jsonObject.getJSONArray("ads");
                int adSize = adsArray.length();
                ads.clear();
                for (int i = 0; i < adSize; i++) {
                    JSONObject obj = adsArray.getJSONObject(i);
                    String bigPic = obj.getString("bigpic");
                    bigPic = AppUtils.identity(ForumList.this, bigPic);
                    String threePic = obj.getString("threepic");
                    threePic = AppUtils.identity(ForumList.this, threePic);
//                        三图广告或大图广告随机显示
                    if (AppUtils.isNotBlank(bigPic)
                            && AppUtils.isNotBlank(threePic)) {
                        int randomType = random.nextInt(2);
                        if (randomType != 0) {
                            bigPic = threePic;
                        }
                    } else if (!AppUtils.isNotBlank(bigPic)) {
                        bigPic = threePic;
                    }
                    String adImg = AppUtils.identity(ForumList.this, bigPic);
                    String title = obj.getString("title");
                    String name = obj.getString("name");
                    String url = obj.getString("url");
                    String type = "";
                    String id = "";
                    if (url.indexOf("|") != -1) {
                        String[] strArr = url.split("\\|", -1);
                        type = strArr[0];
                        id = strArr[1];
                        url = "";
                    }
                    AdItem ad = new AdItem();
                    ad.setImage(adImg);
                    ad.setTitle(title);
                    ad.setName(name);
                    ad.setUrl(url);
                    ad.setLabel("");
                    ad.setTag("");
                    ad.setLinkId(id);
                    ad.setLinkType(type);
                    String timeTmp = obj.getString("posttime");
                    String time = "";
                    if (AppUtils.isNotBlank(timeTmp)) {
                        final long t = Long.parseLong(timeTmp) * 1000;
                        time = dateFormat.format(t);
                    }
                    final String icon2 = obj.getString("headerpic");
                    final String photo2 = AppUtils.identity(ForumList.this, icon2);
                    ad.setTime(time);
                    ad.setContent("");
                    ad.setHeaderPic(photo2);
                    final String adId = obj.getString("id");
                    ad.setId(adId);
                    ads.add(ad);
                    allAds.add(ad);
                }

                Message message = Message.obtain();
                Bundle data = new Bundle();
                data.putString("ifHaveNextPage", "yes");
                message.setData(data);
                // 记录新的缓存此刻
                AppConstants.CURRENT_SHARE_TEXT = jsonObject
                        .getString("first_time");
                AppConstants.IS_FIRST_LAUNCH_FLAG = false;
                mypostnum = jsonObject.getString("mypostnum");
                mytid = jsonObject.getString("mytid");
                String resJson = jsonObject.getJSONArray("res").toString();
                // 清空旧的tid数组
                newThreads.clear();
                List<ContactItem> threads = new ArrayList<>();
                if (AppUtils.isNotBlank(resJson)) {
                    JSONArray array = new JSONArray(resJson);
                    if (array.length() < 40) {
                        data.putString("ifHaveNextPage", "no");
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String tid = object.getString("tid"); // 帖子ID
                        String authorid = object.getString("authorid"); // 用户ID
                        String author = object.getString("author"); // 昵称
                        String dateline = object.getString("dateline"); // 发表时间
                        String hint = forumName; // 版块名
                        String replies = object.getString("replies"); // 回复数
                        if (AppUtils.isBlank(replies)) {
                            replies = "0";
                        }
                        String address = object.getString("digest"); // 是否精华
                        String region = object.getString("displayorder"); // 是否置顶
                        String level = object.getString("weeknew"); // 上周发帖
                        String rank = object.getString("highlight"); // 是否置亮
                        String note = object.getString("subject"); // 帖子标题
                        String originalText = "";
                        if (!object.isNull("description"))
                            originalText = object.getString("description"); // 帖子概括
                        ContactItem pojo = new ContactItem();
                        if (!object.isNull("attachs")) {
                            String imgTmp = object.getString("attachs");
                            if (AppUtils.isNotBlank(imgTmp)) {
                                JSONArray array2 = object.getJSONArray("attachs");
                                ArrayList<String> mImages = new ArrayList<String>();
                                for (int m = 0; m < array2.length(); m++) {
                                    JSONObject object2 = array2.getJSONObject(m);
                                    mImages.add(object2.getString("attachment"));
                                }
                                if (mImages.size() > 0)
                                    pojo.setItems(mImages);
                            }
                        }
                        pojo.setKind(tid);
                        pojo.setDetail(authorid);
                        pojo.setExtra(author);
                        pojo.setFooter(dateline);
                        pojo.setHint(hint);
                        pojo.setPhone(replies);
                        pojo.setAddress(address);
                        pojo.setRegion(region);
                        pojo.setLevel(level);
                        pojo.setRank(rank);
                        pojo.setNote(note);
                        if (AppUtils.isNotBlank(originalText)) {
                            CharSequence str = buildEmojiText(originalText);
                            pojo.setSummary(str);
                        }
                        pojo.setOrigin(originalText);
                        String status = object.getString("recommend");
                        if (AppUtils.isBlank(status))
                            status = "0";
                        String tagLine = object.getString("views");
                        if (AppUtils.isBlank(tagLine))
                            tagLine = "0";
                        pojo.setStatus(status);
                        pojo.setTagline(tagLine);
                        String url = object.getString("groupid");
                        if (AppUtils.isBlank(url))
                            url = "0";
                        pojo.setUrl(url);
                        String category = object.getString("typeid");
                        if (AppUtils.isBlank(category))
                            category = "0";
                        pojo.setVersion(category);
                        category = AppUtils.mapCategoryName(fid, category);
                        pojo.setWarning(category);
                        String iconTmp = object.getString("avatar");
                        iconTmp = iconTmp + "?" + AppConstants.CURRENT_SHARE_TITLE;
                        String icon = AppUtils.identity(ForumList.this, iconTmp);
                        pojo.setSourceName(icon);
                        threads.add(pojo);
                    }
                    insertAdsIntoThreads(threads, pageNum);
                    if (threads.size() > 0) {
                        newThreads.addAll(threads);
                    }
                } else {
                    data.putString("ifHaveNextPage", "no");
                }
                // Closed before the message is posted, on both success and failure.
                listView.onRefreshComplete();
                message.what = 4;
                handler.sendMessage(message);
            } catch (JSONException e) {
                listView.onRefreshComplete();
                Message message = Message.obtain();
                Bundle data = new Bundle();
                data.putString("json", jsonObject.toString());
                message.setData(data);
                message.what = 2; // GET请求回调失败
                handler.sendMessage(message);
            }
            requesting = false;
        }

        @Override
        public void handleErrorStr(String errorStr) {
            if (finished) {
                return;
            }
            listView.onRefreshComplete();
            requesting = false;
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("errorStr", errorStr);
            msg.setData(data);
            msg.what = 5;
            handler.sendMessage(msg);
        }

        @Override
        public void handleTimeOut() {
            if (finished) {
                return;
            }
            listView.onRefreshComplete();
            requesting = false;
            handler.sendEmptyMessage(0);
        }

        @Override
        public void handleUnknowResult(String unknownStr) {
            if (finished) {
                return;
            }
            listView.onRefreshComplete();
            requesting = false;
            Message message = Message.obtain();
            Bundle data = new Bundle();
            data.putString("errorStr", unknownStr);
            message.setData(data);
            message.what = 5; // GET请求回调失败
            handler.sendMessage(message);
        }
    }

    // 加载更多
    public class ScrollLoadListener implements
            PullToRefreshListView.OnLoadListener {

        @Override
        public void onBottomReached(boolean autoLoadedOnBottom) {
            // Only auto-triggered bottom events load, and only while no list request is in flight.
            // loadMorePage also checks refreshing.
            if (autoLoadedOnBottom && !requesting) {
                loadMorePage();
            }
        }

        @Override
        public void onScrollState(int scrollState) {
        }

        @Override
        public void onRangeChanged(int first, int last) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (!fid.equals("19")) {
                // headerView.getTop() goes negative as the header scrolls up, so Y is the scrolled
                // distance. While Y is less than the sort bar's top inside the header and a header
                // row is still first visible, the inline bar shows and the pinned copy is hidden.
                // Otherwise the pinned copy is shown.
                int paixuLayoutTop = headerView.getTop();
                int paixuTop = paixuLayout.getTop();
                final int Y = Math.abs(paixuLayoutTop);
                if (Y < paixuTop
                        && firstVisibleItem < 2) {
                    // Visibility is written only when it changes, because this runs on every
                    // scroll callback.
                    if (paixuHideLayout.getVisibility() == View.VISIBLE)
                        paixuHideLayout.setVisibility(View.GONE);
                } else {
                    if (paixuHideLayout.getVisibility() == View.GONE)
                        paixuHideLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFlingSpeed(boolean isVertical) {
            listAdapter.setLoading(isVertical);
        }

        @Override
        public void onScrollStarted() {
            listAdapter.imageEnabled = false;
        }
    }

    @Override
    public void finish() {
        // Set before super.finish(), so any callback or handler that runs afterwards returns early
        // instead of touching views.
        finished = true;
        instance = null;
        MyApplication.getInstance().removeActivity(com.selmevia.www.ForumList.class);
        super.finish();
        // The exit transition mirrors the enter pair in onCreate and must follow finish() to take
        // effect.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    public void initData() { // 初始化listView数据
        // 实例化handler
        handler = new ForumMessageHandler();
        threads = new ArrayList<>();
        newThreads = new ArrayList<ContactItem>();
        // The adapter is given the threads instance, which must remain the one the handler fills.
        listAdapter = new ForumListAdapter(this, threads, "");
        // The first load goes through loadMorePage with pageNum from FilterState, using
        // ForumInfoCallback, which also builds the header on page 1.
        reloadData();
    }

    public NodeGroups fuwuData;
    public NodeGroups gonggaoData;
    /**
     * Rows left after the last ad slot of the previous page. The next page's slots are shifted by
     * this amount, so the ad spacing continues across pages.
     */
    public int adsCursor = 0;
    /**
     * Next ad in ads to insert. It wraps to 0, and loadFirstPage resets it when it clears ads.
     */
    public int adIndex = 0;
    public boolean hasGonggaoAds = false;
    public boolean hasFuwuAds = false;
    public boolean hasFenbanAds = false;
    public ImageOptions imageOptions;
    /**
     * Attaches the header lists that have data, adds the header and the adapter, then sets ready,
     * which unblocks pull-to-refresh and checkLotteryStatus. Called on every first-page response.
     */
    public void bindAdapters() {
        if (gonggaoData != null) {
            gonggaoAdapter = new ForumHeaderAdapter(ForumList.this,
                    "gonggao", gonggaoData, "forum_list");
            gonggaoList.setAdapter(gonggaoAdapter);
        }
        if (fuwuData != null) {
            fuwuAdapter = new ForumHeaderAdapter(ForumList.this, "fuwu",
                    fuwuData, "forum_list");
            fuwuList.setAdapter(fuwuAdapter);
        }
        if (fenbanData != null) {
            fenbanAdapter = new ForumHeaderAdapter(ForumList.this, "fenban",
                    fenbanData, "forum_list");
            fenbanList.setAdapter(fenbanAdapter);
        }
        // fenbanLine shows when any of the three header sections has data.
        if (hasGonggaoAds || hasFuwuAds || hasFenbanAds) {
            fenbanLine.setVisibility(View.VISIBLE);
        } else {
            fenbanLine.setVisibility(View.GONE);
        }
        listView.addHeaderView(headerView); // 添加头布局
        listView.setVisibility(View.VISIBLE); // list显示
        listView.setAdapter(listAdapter);
        ready = true;
        loadingLayout.setVisibility(View.GONE);
        loadingImage.stopSpinning();
        // The first lottery check happens here, since earlier calls returned while ready was
        // false.
        checkLotteryStatus();
    }
    // 获取可以插入帖子的索引数组，然后计算出帖子的整型下标数组
    public final void computeAdPositions(int threadsCount,
                                    ArrayList<Integer> rowIndex) {
        int count = 0;
        int pos;
        // threads here is the field, not the page being processed.
        if (threads.size() == 0 || pageNum == 1) {
            if (threadsCount >= 4) {
                rowIndex.add(4);
                pos = 4;
                while (pos + 5 <= threadsCount) {
                    rowIndex.add(pos + 5);
                    count++;
                    pos = 4 + count * 5;
                }
                adsCursor = threadsCount - pos;
            }
        } else {
            pos = 0 - adsCursor + count * 5;
            while (pos + 5 <= threadsCount) {
                rowIndex.add(pos + 5);
                count++;
                pos = 0 - adsCursor + count * 5;
            }
            adsCursor = threadsCount - pos;
        }
    }

    /**
     * Inserts ad rows into the given page list in place. Each insertion shifts later rows by one,
     * hence offset. Ads are used round robin through adIndex, which carries over between pages.
     * Does nothing when there are no ads or no rows. Any exception is caught, and the page keeps
     * whatever was inserted up to that point.
     */
    public void insertAdsIntoThreads(List<ContactItem> threads,
                                      int pageIndex) {
        try {
            if (!AppUtils.isListNotEmpty(ads)) {
                return;
            }
            if (!AppUtils.isListNotEmpty(threads)) {
                return;
            }
            ArrayList<Integer> rowIndex = new ArrayList<>();
            computeAdPositions(threads.size(), rowIndex);
            int offset = 0;
            for (int i = 0; i < rowIndex.size(); i++) {
                if (ads.size() == 0) {
                    break;
                }
                int pos = rowIndex.get(i) + offset;
                // A slot equal to the size appends; a slot beyond it is skipped.
                if (pos > threads.size()) {
                    continue;
                }
                ContactItem p = new ContactItem();
                AdItem ad = ads.get(adIndex);
                // Score "1" marks an ad row, which onItemClick relies on.
                p.setScore("1");
                ArrayList<String> mImages = new ArrayList<>();
                final String bigPic = ad.getImage();
                if (AppUtils.isNotBlank(bigPic)) {
                    // The image value may list several URLs joined by "|".
                    final String[] imgs = bigPic.split("\\|");
                    for (String img : imgs) {
                        mImages.add(img);
                    }
                }
                p.setItems(mImages);
                p.setNote(ad.getTitle());
                p.setExtra(ad.getName());
                p.setSubtitle(ad.getUrl());
                // On ad rows, kind holds the link id, zone the link type, and subtitle the plain
                // url.
                p.setKind(ad.getLinkId());
                p.setZone(ad.getLinkType());
                p.setSourceName(ad.getHeaderPic());
                p.setFooter(ad.getTime());
                p.setOrigin(ad.getContent());

                // 追加进
                threads.add(pos, p);
                offset++;
                adIndex++;
                // 广告位查找完毕
                if (adIndex >= ads.size()) {
                    adIndex = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public CharSequence buildEmojiText(String rawText) {
        boolean hybrid = false;
        if (AppUtils.isNotBlank(rawText)) {
            rawText = TextUtils.htmlEncode(rawText);
            final int count = FaceTable.allFaceSets.length;
            // Table order decides the result: String.replace swaps every occurrence, and an
            // earlier title contained in a later one is replaced first.
            for (int j = 0; j < count; j++) {
                final int len = FaceTable.allFaceSets[j].length;
                for (int k = 0; k < len; k++) {
                    final TaggedMessage chatFace = FaceTable.allFaceSets[j][k];
                    final String title = TextUtils.htmlEncode(chatFace.getTitle());
                    if (rawText.indexOf(title) != -1) {
                        rawText = rawText.replace(title, "<img src='"
                                + chatFace.getSize() + "'/>");
                        hybrid = true;
                    }
                }
            }
        }
        if (hybrid) {
            //fromHtml()表情专用
            Spanned result = Html.fromHtml(rawText, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    if (AppUtils.isBlank(source))
                        source = String.valueOf(0);
                    Drawable drawable;
                    // 1.获取source的资源id
                    int imageId = Integer.parseInt(source);
                    // 2.获取drawable,这个就是你要用的表情，然后就可以按照自己的方式去处理了
                    drawable = getResources().getDrawable(imageId);
                    // 3.设置drawable的大小
                    int dw = drawable.getIntrinsicWidth();
                    int dh = drawable.getIntrinsicHeight();
                    // Height is scaled to 20 dp and width kept in proportion. With maxH 60 px, a
                    // 48×32 drawable becomes 90×60. maxH is a float, so the ratio is not cut to an
                    // integer.
                    final float maxH = DisplayUtils.dpToPx(ForumList.this, 20);
                    if (dh != maxH) {
                        dw = (int) (dw * (maxH / dh));
                        dh = (int) maxH;
                    }
                    drawable.setBounds(0, 0, dw, dh);
                    return drawable;
                }
            }, null);
            return result;
        }
        return null;
    }

    public boolean isPush = false;
    public List<String> tips = new ArrayList<>();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // handleBack finishes the activity itself, and super is not called for the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void handleBack() {
        exitToTabHost();
    }

    /**
     * When opened from a push and this is the only activity on the app's stack, TabHostAct is
     * started first, so leaving this screen lands on the tab host.
     */
    public final void exitToTabHost() {
        if (isPush && MyApplication.activityStack.size() <= 1) {
            Intent intent = new Intent(this, TabHostAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Without a stored uid and loginautokey, LoginAct opens. Otherwise isLoggedIn() must hold (on
     * failure the no-network tip shows) and ForumQuotaManager.canPostThread must pass.
     * lotteryRequesting is the in-flight flag shared by the autoLogin calls from the publish and
     * message buttons, and any reply clears it.
     */
    public void openPublishPage() {
        if (preferences.getString("uid").equals("")
                || preferences.getString("loginautokey").equals("")) {
            startActivity(new Intent(this, LoginAct.class));
        } else {
            if (!isLoggedIn()) {
                showNoNetworkTip();
                return;
            }
            if (!ForumQuotaManager.canPostThread(this)) {
                return;
            }
            if (lotteryRequesting) {
                return;
            }
            lotteryRequesting = true;
            AppUtils.autoLogin(this, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    lotteryRequesting = false;
                    // autoLogin reply codes as handled here: 2 success, 3 and 0 error text in
                    // "errorStr", 1 timeout.
                    switch (msg.what) {
                        case 2: {
                            openPostForum();
                            break;
                        }
                        case 3: {
                            String str = msg.getData().getString("errorStr");
                            showToast(str);
                            break;
                        }
                        case 1:{
                            showToast("请求超时，请检查网络后重试");
                            break;
                        }
                        case 0:{
                            String str = msg.getData().getString("errorStr");
                            showToast(str);
                            break;
                        }
                    }
                }
            });
        }
    }

    public final void openPostForum() {
        Intent intent = new Intent();
        intent.putExtra("fid", fid);
        intent.setClass(ForumList.this, PostForumAct.class);
        startActivity(intent);
    }

    /**
     * Requests page 1 with ForumThreadCallback after resetting the ad pool and adIndex. Every
     * early exit closes the pull header so it does not stay open.
     */
    public void loadFirstPage() {
        if (!isLoggedIn()) {
            listView.setVisibility(View.GONE);
            showNoNetworkTip();
            noWifiLayout.setVisibility(View.VISIBLE);
            listView.onRefreshComplete();
            return;
        }
        noWifiLayout.setVisibility(View.GONE);
        if (!ready) {
            listView.onRefreshComplete();
            return;
        }
        if (!requesting) {
            requesting = true;
            // Cleared so ForumThreadCallback builds the pool from this response alone, and adIndex
            // restarts to match.
            ads.clear();
            fetchNotifications(true);
            adIndex = 0;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("fid", fid);
            params.put("page", "1");
            params.put("mypostnum", "");
            params.put("mytid", "");
            params.put("orderby", orderBy);
            params.put("controlAction", "forum/forumdisplay5.7");
            // "0" only until the first successful list response clears the flag.
            params.put("first", (AppConstants.IS_FIRST_LAUNCH_FLAG ? "0" : "1"));
            params.put("first_time", AppConstants.CURRENT_SHARE_TEXT);
            params.put("sessionid", preferences.getString("userSessionID"));
            params.put("fidfield", fid);
            params.put("typefield", fid);
            // 15 s timeout; a timeout arrives as message 0.
            HttpHelper.postDefault(ForumList.this, params, 15000,
                    new ForumThreadCallback());
        } else {
            listView.onRefreshComplete();
        }
    }

    /**
     * Initial load and tv_refresh retry: hides the list behind the loading layout, then requests
     * pageNum via loadMorePage. bindAdapters or a handler message hides the loading layout again.
     */
    public final void reloadData() {
        if (!isLoggedIn()) {
            listView.setVisibility(View.GONE);
            showNoNetworkTip();
            noWifiLayout.setVisibility(View.VISIBLE);
            return;
        }
        noWifiLayout.setVisibility(View.GONE);
        if (!refreshing) {
            listView.setVisibility(View.VISIBLE);
            return;
        }
        listView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.startSpinning();
        if (!ready) {
            loadMorePage();
        } else {
            loadMorePage();
        }
    }

    /**
     * Requests pageNum with ForumInfoCallback. Skipped when refreshing is false or a list request
     * is already in flight.
     */
    public final void loadMorePage() {
        if (!isLoggedIn()) {
            listView.setVisibility(View.GONE);
            showNoNetworkTip();
            noWifiLayout.setVisibility(View.VISIBLE);
            return;
        }
        noWifiLayout.setVisibility(View.GONE);
        if (!refreshing) {
            return;
        }
        if (!requesting) {
            requesting = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("fid", fid);
            params.put("page", pageNum + "");
            // For page 1, values kept from an earlier first page are dropped and sent empty.
            if (pageNum == 1) {
                mytid = "";
                mypostnum = "";
            }
            params.put("mypostnum", mypostnum);
            params.put("mytid", mytid);
            params.put("orderby", orderBy);
            params.put("fidfield", fid);
            params.put("typefield", fid);
            params.put("controlAction", "forum/forumdisplay5.7");
            params.put("first", (AppConstants.IS_FIRST_LAUNCH_FLAG ? "0" : "1"));
            params.put("first_time", AppConstants.CURRENT_SHARE_TEXT);
            params.put("sessionid", preferences.getString("userSessionID"));
            HttpHelper.postDefault(ForumList.this, params, 15000,
                    new ForumInfoCallback());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left: // 返回
            exitToTabHost();
            break;
        case R.id.tv_refresh:
            reloadData();
            break;
        case R.id.btn_publish: // 发布帖子
        case R.id.ll_post:
        case R.id.ll_gift_center_choujiang_forum_list:
            // 未登录时进入登录界面，否则检查网络后发帖
            openPublishPage();
            break;
        case R.id.img_ads:
            // Same "type|id" form as ad urls: an in-app link clears url, otherwise the plain url
            // is opened.
            if (AppUtils.isNotBlank(topAdUrl)) {
                String url = topAdUrl;
                String type = "", id = "";
                if (url.indexOf("|") != -1) {
                    String[] strArr = url.split("\\|", -1);
                    type = strArr[0];
                    id = strArr[1];
                    url = "";
                }
                AppUtils.openAd(ForumList.this, type, id, url);
            }
            break;
        case R.id.textview_paixu_kantie:
        case R.id.imageview_paixu_kantie_icon:
            showKanTieSortMenu();
            break;
        case R.id.textview_paixu_paixu:
        case R.id.imageview_paixu_paixu_icon:
            showPaiXuSortMenu();
            break;
        case R.id.tv_banzhu:
            Intent banzhuListIntent = new Intent(this, BanzhuList.class);
            banzhuListIntent.putExtra("fid", fid);
            startActivity(banzhuListIntent);
            break;
        case R.id.rl_shanghu: { // 商户
            Intent hotShanghuIntent = new Intent(ForumList.this, HotShanghu.class);
            startActivity(hotShanghuIntent);
            break;
            }
        case R.id.rl_haotie: { // 好贴
                // A positive lotteryCount, set by LotteryCallback, opens ForumGiftCenter in
                // lottery mode; otherwise the plain gift center opens.
                if (lotteryCount > 0) {
//                    抽奖
                    Intent intentLotteryMine = new Intent(this, ForumGiftCenter.class).putExtra("type", "抽奖");
                    startActivity(intentLotteryMine);
                } else {
//                    礼品中心
                    Intent intentGiftCenter = new Intent(this, ForumGiftCenter.class);
                    startActivity(intentGiftCenter);
                }
                break;
            }
        case R.id.btn_more: //下拉框
            moreMenu.toggle(tvLine);
            break;
        case R.id.btn_msg: //消息
            // isLoggedIn() is checked here before the stored credentials, the reverse of
            // openPublishPage.
            if (!isLoggedIn()) {
                showNoNetworkTip();
                return;
            }
            if (lotteryRequesting) {
                return;
            }
            if (preferences.getString("uid").equals("")
                    || preferences.getString("loginautokey").equals("")) {
                startActivity(new Intent(this, LoginAct.class));
            } else {
                lotteryRequesting = true;
                AppUtils.autoLogin(this, new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (finished) {
                            return;
                        }
                        switch (msg.what) {
                            case 2: {
                                lotteryRequesting = false;
                                if (finished) {
                                    return;
                                }
                                AppUtils.openMessages(ForumList.this);
                                break;
                            }
                            case 3: {
                                String str = msg.getData().getString("errorStr");
                                showToast(str);
                                lotteryRequesting = false;
                                break;
                            }
                            case 1:{
                                showToast("请求超时，请检查网络后重试");
                                lotteryRequesting = false;
                                break;
                            }
                            case 0:{
                                String str = msg.getData().getString("errorStr");
                                showToast(str);
                                lotteryRequesting = false;
                                break;
                            }
                        }
                    }
                });
            }
            break;
//        抽奖图标2018
        case R.id.chouhongbao_2018:
            Intent intentChoujiang2018 = new Intent();
            intentChoujiang2018.setClass(ForumList.this, JinliAct.class);
            startActivity(intentChoujiang2018);
            break;
        default:
            break;
        }
    }

    public RelativeLayout btnMore, btnMsg;
    public TextView tvLine, tvNewMsg;
    public ForumHomeMorePopup moreMenu;
    public ForumMsgPopup noticeCounter;

    public int lastPageIndex = -1;
    public int pendingIndex = -1;
    public boolean lotteryRequesting = false;

    public boolean lotteryLoading = false;
    /**
     * Runs only after bindAdapters, when no lottery request is pending and isLoggedIn() holds.
     * Without stored credentials it resets the gift-center area to its no-lottery state and stops
     * the tip loop. With credentials it logs in silently and then asks for the lottery count.
     */
    public final void checkLotteryStatus() {
        if (!ready) {
            return;
        }
        if (lotteryLoading) {
            return;
        }
        if (!isLoggedIn()) {
            return;
        }
        if (preferences.getString("uid").equals("")
                || preferences.getString("loginautokey").equals("")) {
            tvGiftCenterNoChoujiang.setVisibility(View.VISIBLE);
            giftCenterChoujiangLayout.setVisibility(View.GONE);
            tipHandler.removeMessages(0);
            tipIndex = 0;
            tvGiftCenter.clearAnimation();
            choujiangNumLayout.clearAnimation();
            choujiangNumLayout.setVisibility(View.GONE);
            return;
        } else {
            AppUtils.autoLogin(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (finished)
                        return;
                    switch (msg.what) {
                        case 2: {
                            if (finished) {
                                return;
                            }
                            requestLotteryInfo();
                            break;
                        }
                    }
                }
            }, false);
        }
    }

    public void requestLotteryInfo() {
        if (!isLoggedIn()) {
            return;
        }
        // Cleared by every LotteryCallback result unless the screen has finished.
        lotteryLoading = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", preferences.getString("uid"));
        params.put("controlAction", "forum/getlottery");
        HttpHelper
                .postDefault(ForumList.this, params,
                        15000, new LotteryCallback());
    }

    public class LotteryCallback implements ResultCallback {
        @Override
        public void handleOkResult(JSONObject jsonObject) {
            if (finished) {
                return;
            }
            try {
                String num = jsonObject.getString("num");
                if (AppUtils.isBlank(num)) {
                    num = "0";
                }
                int num2 = Integer.parseInt(num);
                // Counts above 99 show as "99+", while lotteryCount keeps the real number for the
                // haotie click.
                if (num2 > 99) {
                    num = "99+";
                }
                lotteryCount = num2;
                // Requires tips to hold two entries, which onCreate adds.
                tips.set(1, num);
                resetGiftCenterTip();
            } catch (JSONException e) {
            }
            lotteryLoading = false;
        }

        @Override
        public void handleErrorStr(String errorStr) {
            if (finished) {
                return;
            }
            lotteryLoading = false;
        }

        @Override
        public void handleUnknowResult(String unknownStr) {
            if (finished) {
                return;
            }
            lotteryLoading = false;
        }

        @Override
        public void handleTimeOut() {
            if (finished) {
                return;
            }
            lotteryLoading = false;
        }
    }

    /**
     * Switches to the lottery view and restarts the tip loop from index 0. Pending messages are
     * removed first so only one loop runs.
     */
    public void resetGiftCenterTip() {
        tvGiftCenterNoChoujiang.setVisibility(View.GONE);
        giftCenterChoujiangLayout.setVisibility(View.VISIBLE);
        // reset
        tipHandler.removeMessages(0);
        tipIndex = 0;
        tvGiftCenter.clearAnimation();
        choujiangNumLayout.clearAnimation();
        choujiangNumLayout.setVisibility(View.GONE);
        String tipText = tips.get(1);
        choujiangNumText.setText(tipText);
        // The first message moves tipIndex to 1, so the first swap takes out the gift-center text
        // and brings in the count.
        tipHandler.sendEmptyMessage(0);
        choujiangNumLayout.setVisibility(View.GONE);
    }

    public boolean paused = false;
    /**
     * Tip loop: each message 0 advances tipIndex, wrapping at tips.size(), and animates;
     * playTipAnimation schedules the next one. While paused it only reschedules. The loop stops
     * once finished is set or its messages are removed.
     */
    public Handler tipHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (finished) {
                return;
            }
            switch (msg.what) {
                case 0: // 循环播放Tip
                    if (paused) {
                        tipHandler.sendEmptyMessageDelayed(0, TIP_DELAY_MS);
                        return;
                    }
                    tipIndex++;
                    if (tipIndex >= tips.size()) {
                        tipIndex = 0;
                    }
                    playTipAnimation();
                    break;
                case 1:
                    break;
            }
        }
    };
    public int tipIndex = 0;
    public Animation outAnimation;
    /**
     * With tipIndex 1 the gift-center text slides out and the count slides in; with 0 it is the
     * reverse. fillAfter keeps each view at its end state between swaps.
     */
    public void playTipAnimation() {
        if (AppUtils.isListNotEmpty(tips)) {
            // The next swap is queued before animating, which keeps the loop alive. 3000 equals
            // TIP_DELAY_MS.
            tipHandler.sendEmptyMessageDelayed(0, 3000);
            outAnimation = AnimationUtils.loadAnimation(this, R.anim.out_from_top);
            if (tipIndex == 1) {
                tvGiftCenter.startAnimation(outAnimation);
            } else {
                choujiangNumLayout.startAnimation(outAnimation);
            }
            outAnimation.setFillAfter(true);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom);
            if (tipIndex == 1) {
                choujiangNumLayout.startAnimation(inAnimation);
                if (choujiangNumLayout.getVisibility() == View.GONE) {
                    choujiangNumLayout.setVisibility(View.VISIBLE);
                }
            } else {
                tvGiftCenter.startAnimation(inAnimation);
                if (tvGiftCenter.getVisibility() == View.GONE) {
                    tvGiftCenter.setVisibility(View.VISIBLE);
                }
            }
            inAnimation.setFillAfter(true);
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }
    }

    public RelativeLayout btnSearch, btnPublish;
//    判断新年版发帖
    public LinearLayout postLayout;
    public LinearLayout adsLayout;
    public ImageView adsImage;
    public String topAdUrl = "";

    public LinearLayout shanghuLayout, haotieLayout;
    public int lotteryCount = 0;
    public TextView tvGiftCenter, tvGiftCenterNoChoujiang, choujiangNumText;
    public LinearLayout giftCenterChoujiangLayout, paixuHideLayout, choujiangNumLayout;
//    新年版领取的抽奖礼物入口
    public LinearLayout giftCenterLayout;
    public TextView titleText;
    public LinearLayout paixuLayout;

    /**
     * autolock true is the silent mode, with no loading dialog. The server is asked only when
     * AppUtils.shouldRefreshForumNoti allows it; otherwise the JSON that handleNoticeCounts cached
     * in "forum_noti_num_str" is reused.
     */
    public void fetchNoticeCounts(boolean autolock) {
        if (!autolock) {
        	showLoading2("获取消息...");
        }
        boolean shouldRefresh = AppUtils.shouldRefreshForumNoti(this);
        if (shouldRefresh) {
            notiLoading = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("controlAction", "forum/noreadmessage");
            params.put("sessionid", preferences.getString("userSessionID"));
            HttpHelper
                    .postDefault(this, params,
                    		30000, new ResultCallbackListener(this,
                                            autolock));
        } else {
        	String result = preferences.getString("forum_noti_num_str");
        	try {
    			JSONObject json = new JSONObject(result);
    			// Cached counts are not written back again (saveToCache false).
    			handleNoticeCounts(json, false, autolock);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
        }
    }

    public NodeGroups fenbanData;
    /**
     * Returns min(count, origin) distinct values in [0, origin); for example, origin 5 and count 2
     * give two different indices below 5. The order follows HashSet iteration, not draw order.
     * With origin 0 it returns an empty array.
     */
    public final int[] randomDistinctInts(int origin, int count) {
        if (origin < count) {
            count = origin;
        }
        int[] randomarray = new int[count];
        Set<Integer> set = new HashSet<Integer>();
        Random random = new Random();
        while (set.size() < count) {
            set.add(random.nextInt(origin));
        }
        Iterator<Integer> iterator = set.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            randomarray[i] = (int) iterator.next();
            i++;
        }
        return randomarray;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions 0 and 1 are header rows, so position 2 is threads index 0.
        int i = position - 2;
        if (i >= 0) {
            ContactItem info = threads.get(i);
            // Despite the local names, zone holds the link type and kind the link id, so openAd
            // gets type then id, the same order as the top-ad click.
            if (info.getScore().equals("1")) {
                String url = info.getSubtitle();
                String type = info.getKind();
                String id2 = info.getZone();
                AppUtils.openAd(ForumList.this, id2, type, url);
            } else {
                String tid = info.getKind();
                Intent intent = new Intent(this, ForumDetail.class);
                intent.putExtra("tid", tid);
                startActivity(intent);
            }
        }
    }

    public boolean notiRequesting = false;
    public boolean notiLoading = false;

    /**
     * Shows the sum of the three counts on the badge, capped at "99+"; for example, pm 50, notice
     * 40 and system 20 give 110 and "99+". Blank fields count as 0, and if a key is missing, that
     * field and the later ones stay "0". saveToCache stores the raw JSON and the current time in
     * ms. Without autoLock the popup opens.
     */
    public final void handleNoticeCounts(JSONObject notiObject, final boolean saveToCache, boolean autoLock) {
        if (finished) {
            return;
        }
        dismissLoading();
        // Once set, fetchNotifications(false) only shows the popup instead of fetching again.
        notiRequesting = true;
        String pm = "0", notice = "0", sysMsgCount = "0";
        try {
            pm = notiObject.getString("pm");
            if (AppUtils.isBlank(pm)) {
                pm = "0";
            }
            notice = notiObject.getString("notice");
            if (AppUtils.isBlank(notice)) {
                notice = "0";
            }
            sysMsgCount = notiObject.getString("system"); // 系统通知
            if (AppUtils.isBlank(sysMsgCount)) {
                sysMsgCount = "0";
            }
            if (saveToCache) { // 缓存设置
                preferences.putString("forum_noti_num_str",
                	notiObject.toString());
                preferences.putString("last_time_forum_noti_num",
                (System.currentTimeMillis() + ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Integer.parseInt(pm) > 0 || Integer.parseInt(notice) > 0
                || Integer.parseInt(sysMsgCount) > 0) {
            int countsTip = Integer.parseInt(pm) + Integer.parseInt(notice)
                    + Integer.parseInt(sysMsgCount);
            if (countsTip > 99) {
                tvNewMsg.setText("99+");
            } else {
                tvNewMsg.setText(countsTip + "");
            }
            tvNewMsg.setVisibility(View.VISIBLE);
        } else {
            tvNewMsg.setVisibility(View.GONE);
        }

        noticeCounter.setCounts(pm, notice);
        if (!autoLock) {
            // pop弹出
            noticeCounter.toggle(tvLine);
        }
        notiLoading = false;
    }

    /**
     * autoLock true is the background mode: no tips, no login redirect, and it is skipped while a
     * notification fetch is running. With no session id it logs in first and fetches on success.
     * handleNoticeCounts or the login reply clears notiLoading.
     */
    public final void fetchNotifications(boolean autoLock) {
        if (!isLoggedIn()) {
            if (!autoLock) {
                showNoNetworkTip();
            }
            return;
        }
        if (autoLock && notiLoading) {
            return;
        }
        if (preferences.getString("uid").equals("")
                || preferences.getString("loginautokey").equals("")) {
            if (!autoLock)
                startActivity(new Intent(this, LoginAct.class));
        } else {
            if (notiRequesting && !autoLock) {
                noticeCounter.toggle(tvLine);
                return;
            }
            String sessionID = preferences.getString("userSessionID");
            notiLoading = true;
            if (!sessionID.equals("")) {
                fetchNoticeCounts(autoLock);
            } else {
                if (autoLock) {
                    AppUtils.autoLogin(this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            notiLoading = false;
                            if (finished) {
                                return;
                            }
                            switch (msg.what) {
                                case 2: {
                                    fetchNoticeCounts(autoLock);
                                    break;
                                }
                            }
                        }
                    }, false);
                } else {
                    AppUtils.autoLogin(this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            notiLoading = false;
                            if (finished) {
                                return;
                            }
                            switch (msg.what) {
                                case 2: {
                                    fetchNoticeCounts(autoLock);
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    public void showKanTieSortMenu() {
        ForumSortPopup sortMenu = new ForumSortPopup(ForumList.this, tabNames, "kantie_bankuai");
        sortMenu.toggle(tvKanTie);
    }

    /**
     * Index 0 is the current plain view and opens nothing. Indices 1 and 2 open the digest pager
     * with orderValues "1" or "2".
     */
    public void openDigestList(int index) {
        if (index == 0) {
            return;
        }
        Intent intent = new Intent(this, ForumDigestViewPager.class);
        intent.putExtra("fid", fid);
        intent.putExtra("digest", orderValues[index]);
        startActivity(intent);
    }

    /**
     * Index 0 or 1; for example, 0 sends orderby "1" with the label "发布时间排序". The new label
     * reaches the sort bars when the handler's next message runs. loadFirstPage sends nothing
     * while a list request is in flight.
     */
    public void changeSortOrder(int index) {
        orderBy = orderCodes[index];
        orderLabel = orderLabels[index];
        showToast("正在排序...");
        loadFirstPage();
    }

    public void showPaiXuSortMenu() {
        ForumSortPopup sortMenu = new ForumSortPopup(ForumList.this, orderLabels, "paixu_bankuai");
        sortMenu.toggle(tvPaiXu);
    }

    public final void openGiftCenter() {
        startActivity(new Intent(this, ForumGiftCenter.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

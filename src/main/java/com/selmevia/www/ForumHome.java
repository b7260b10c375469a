package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.adapter.InfoViewPagerAdapter;
import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.view.ForumHomeView;
import com.view.LoadingImageView;
import com.view.NoScrollListView;

import app.adapter.ForumHeaderAdapter;
import app.adapter.ForumListAdapter;
import app.config2.ApiConstants;
import app.config2.ForumQuotaManager;
import app.dialog.ActivityPromoDialog;
import app.dialog.GiftCenterGuideDialog;
import model.ActivityHelper;
import app.model.ContactItem;
import app.model.NodeGroups;
import callback.ResultCallback;
import paging.PageConfig;
import app.popup.ForumHomeMorePopup;
import app.popup.ForumMsgPopup;
import app.shop.ForumSectionPage;
import util.AppUtils;
import util.DensityUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumHome extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @SuppressLint("HandlerLeak")
    public class ThreadListHandler extends Handler {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadingLayout.setVisibility(View.GONE);
                    loadingImage.stopSpinning();
                    threadListView.setVisibility(View.GONE);
                    noWifiLayout.setVisibility(View.VISIBLE);

                    ToastUtil.showNetworkError(ForumHome.this);
                    return;
                case 1:
                    Bundle d = msg.getData();
                    String ifHaveNextPage = d.getString("ifHaveNextPage");

                    if (ifHaveNextPage.equals("no")) {
                        hasNextPage = false;
                        loadMoreProgress.setVisibility(View.GONE);
                        loadMoreText.setText("没有更多数据了");
                    }

                    threads.clear();
                    threads.addAll(pendingThreads);

                    loadingLayout.setVisibility(View.GONE);

                    new Handler().postDelayed(new Runnable() {

                        public void run() {

                            threadListView.setVisibility(View.VISIBLE);

                            threadAdapter.notifyDataSetChanged();
                            threadListView.setAdapter(threadAdapter);
                            page++;
                        }
                    }, 1);
                    return;
                case 2:
                    hasNextPage = false;
                    loadMoreProgress.setVisibility(View.GONE);
                    loadMoreText.setText("没有更多数据了");

                    loadingLayout.setVisibility(View.GONE);
                    showNetworkErrorTip();
                    return;
                case 4:
                    Bundle d4 = msg.getData();
                    String ifHaveNextPage2 = d4.getString("ifHaveNextPage");

                    if (ifHaveNextPage2.equals("no")) {
                        hasNextPage = false;
                        loadMoreProgress.setVisibility(View.GONE);
                        loadMoreText.setText("没有更多数据了");
                    }


                    threads.clear();
                    threads.addAll(pendingThreads);

                    loadingLayout.setVisibility(View.GONE);

                    new Handler().postDelayed(new Runnable() {


                        public void run() {
                            threadListView.setVisibility(View.VISIBLE);
                            threadAdapter.notifyDataSetChanged();
                            page++;
                        }
                    }, 1);
                    return;

                case 5:
                    loadingLayout.setVisibility(View.GONE);

                    Bundle d5 = msg.getData();
                    String errorStr = d5.getString("errorStr");

                    ToastUtil.showMessage(ForumHome.this, errorStr);
                case 3:
                default:
                    return;
            }
        }
    }

    public class ThreadListCallback implements ResultCallback {

        public void handleOkResult(JSONObject resultObj) {
            if (ForumHome.this.destroyed)
                return;

            try {
                Message msg = Message.obtain();

                Bundle bb = new Bundle();
                bb.putString("ifHaveNextPage", "yes");
                msg.setData(bb);

                String resStr = resultObj.getJSONObject("res").getString("forum_threadlist");

                if (AppUtils.isNotBlank(resStr)) {
                    JSONArray threadItems = new JSONArray(resStr);
                    if (threadItems.length() < 40) {
                        bb.putString("ifHaveNextPage", "no");
                    }

                    for (int i = 0; i < threadItems.length(); i++) {
                        JSONObject itemObj = threadItems.getJSONObject(i);
                        String tid = itemObj.getString("tid");
                        String userId = itemObj.getString("authorid");
                        String userName = itemObj.getString("author");
                        String createTime = itemObj.getString("dateline");
                        String size = ForumQuotaManager.forumNameById(itemObj.getString("fid"));
                        String commentNum = itemObj.getString("replies");

                        if (AppUtils.isBlank(commentNum)) {
                            commentNum = "0";
                        }
                        String digest = itemObj.getString("digest");
                        String displayorder = itemObj.getString("displayorder");

                        String weeknew = "0";
                        if (!itemObj.isNull("weeknew")) {
                            weeknew = "1";
                        }

                        String highlight = "0";
                        if (!itemObj.isNull("highlight")) {
                            highlight = "1";
                        }

                        String threadTitle = itemObj.getString("subject");
                        String description = "";
                        if (!itemObj.isNull("description")) {
                            description = itemObj.getString("description");
                        }

                        ContactItem thisItem = new ContactItem();

                        if (!itemObj.isNull("attachs")) {
                            JSONArray attachJSONArray = itemObj.getJSONArray("attachs");
                            ArrayList<String> images = new ArrayList();
                            for (int j = 0; j < attachJSONArray.length(); j++) {
                                images.add(attachJSONArray.getJSONObject(j).getString("attachment"));
                            }
                            if (images.size() > 0) {
                                thisItem.setItems(images);
                            }
                        }

                        thisItem.setKind(tid);
                        thisItem.setDetail(userId);
                        thisItem.setExtra(userName);
                        thisItem.setFooter(createTime);
                        thisItem.setHint(size);
                        thisItem.setPhone(commentNum);
                        thisItem.setAddress(digest);
                        thisItem.setRegion(displayorder);
                        thisItem.setLevel(weeknew);
                        thisItem.setHighlight(highlight);
                        thisItem.setNote(threadTitle);
                        thisItem.setOrigin(description);

                        pendingThreads.add(thisItem);
                    }
                } else {
                    bb.putString("ifHaveNextPage", "no");
                }

                msg.what = 4;
                ForumHome.this.handler.sendMessage(msg);
            } catch (JSONException e) {
                Message m = Message.obtain();

                Bundle bb = new Bundle();
                bb.putString("json", resultObj.toString());

                m.setData(bb);
                m.what = 2;
                ForumHome.this.handler.sendMessage(m);
            }
            ForumHome.this.requestingList = false;
        }

        public void handleUnknowResult(String errorStr) {
            if (ForumHome.this.destroyed)
                return;

            ForumHome.this.requestingList = false;

            Message m = Message.obtain();

            Bundle bb = new Bundle();
            bb.putString("errorStr", errorStr);

            m.setData(bb);
            m.what = 5;
            ForumHome.this.handler.sendMessage(m);
        }

        public void handleErrorStr(String errorStr) {
            if (ForumHome.this.destroyed)
                return;

            ForumHome.this.requestingList = false;

            Message m = Message.obtain();

            Bundle bb = new Bundle();
            bb.putString("errorStr", errorStr);

            m.setData(bb);
            m.what = 5;
            ForumHome.this.handler.sendMessage(m);
        }

        public void handleTimeOut() {
            if (ForumHome.this.destroyed)
                return;

            ForumHome.this.requestingList = false;

            ForumHome.this.handler.sendEmptyMessage(0);
        }
    }

    public static final String TAB_NEW_POST = "新帖";
    public static final String TAB_HOT_POST = "热帖";
    public static final String TAB_BOARD = "版块";
    public static ForumHome currentInstance;
    public static String SELF_FROM = "self";
    public static ForumHomeView newPostsPage;
    public static ForumHomeView hotPostsPage;
    public String currentTab = "新帖";
    public MyApplication app;
    public PrefsStore prefs;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public RelativeLayout backButton;
    public RelativeLayout searchButton;
    public RelativeLayout publishButton;
    public RelativeLayout moreButton;
    public LinearLayout postLayout;
    public NoScrollListView noticeList;
    public NoScrollListView serviceList;
    public LinearLayout merchantLayout;
    public TextView titleView;
    public TextView anchorView;
    public RelativeLayout messageButton;
    public TextView newMsgBadge;
    public LinearLayout noWifiLayout;
    public LinearLayout loadingLayout;
    public TextView refreshText;
    public ListView threadListView;
    public LoadingImageView loadingImage;
    public View footerView;
    public ProgressBar loadMoreProgress;
    public TextView loadMoreText;
    public TextView newTab;
    public TextView hotTab;
    public TextView sectionTab;
    public TextView newTabLine;
    public TextView hotTabLine;
    public TextView sectionTabLine;
    public DisplayImageOptions avatarOptions;
    public LinearLayout giftCenterLayout;
    public ImageView redEnvelopeView;
    public String fromSource = "";
    public ArrayList<View> pageViews = new ArrayList();
    public ViewPager viewPager;
    public ForumSectionPage sectionPage;
    public View headerView;
    public TextView pageIndicator;
    public ForumHeaderAdapter sectionAdapter;
    public ForumHeaderAdapter boardAdapter;
    public NodeGroups noticeAdapter;
    public NodeGroups serviceAdapter;
    public ForumHomeMorePopup moreMenu;
    public ForumMsgPopup tipHelper;
    public boolean showMore;
    public boolean headerLoaded = false;
    public boolean sectionLoaded = false;
    public boolean hasNextPage = PageConfig.hasMore;
    public int page = PageConfig.firstPage;
    public int currentIndex = -1;
    public int previousIndex = -1;
    public ForumListAdapter threadAdapter;
    public ArrayList<ContactItem> threads = new ArrayList();
    public List<ContactItem> pendingThreads = new ArrayList();
    public Handler handler;
    public boolean requesting = false;
    public boolean fromPush;
    public boolean requestingList = false;
    public boolean listRefreshing = false;
    public boolean listLoaded = false;
    public boolean destroyed = false;
    public String defaultCount = "";
    public boolean noticeShown;
    public boolean loadingNotice;
    public boolean firstResume = true;
    public boolean pendingDialog;
    public GiftCenterGuideDialog guideDialog;

    public final void leavePage() {
        if (this.fromPush && MyApplication.activityStack.size() <= 1) {
            Intent intent = new Intent(this, TabHostAct.class);
            intent.setFlags(67108864);
            startActivity(intent);
        }

        if (newPostsPage != null && prefs != null) {
            String thisOrderBy = newPostsPage.getOrderBy();
            prefs.putString("key_bbs_xintie_order_default", thisOrderBy);
        }
        finish();
    }

    public void initViews() {
        this.backButton = ((RelativeLayout) findViewById(R.id.btn_left));
        this.backButton.setOnClickListener(this);

        this.searchButton = ((RelativeLayout) findViewById(R.id.btn_search));
        this.searchButton.setOnClickListener(this);

        this.publishButton = ((RelativeLayout) findViewById(R.id.btn_publish));
        this.publishButton.setOnClickListener(this);

        this.moreButton = ((RelativeLayout) findViewById(R.id.btn_more));
        this.moreButton.setOnClickListener(this);

        this.titleView = ((TextView) findViewById(R.id.tv_title));
        this.titleView.setText("");

        this.anchorView = ((TextView) findViewById(R.id.tv_line));

        this.postLayout = ((LinearLayout) findViewById(R.id.ll_post));
        this.postLayout.setOnClickListener(this);

        this.noWifiLayout = ((LinearLayout) findViewById(R.id.include_nowifi));
        this.loadingLayout = ((LinearLayout) findViewById(R.id.include_loading));

        this.refreshText = ((TextView) findViewById(R.id.tv_refresh));
        this.refreshText.setOnClickListener(this);
        this.loadingImage = ((LoadingImageView) findViewById(R.id.img_loading));
        this.loadingImage.loadListAnimation();

        this.threadListView = ((ListView) findViewById(R.id.infos_list_view));

        this.footerView = View.inflate(this, R.layout.listview_footer, null);
        this.loadMoreProgress = ((ProgressBar) this.footerView.findViewById(R.id.getmore_progressbar));
        this.loadMoreText = ((TextView) this.footerView.findViewById(R.id.getmore_textview));

        this.threadListView.addFooterView(this.footerView, null, false);
        this.threadListView.setOnItemClickListener(this);

        //版块头部
        this.headerView = View.inflate(this, R.layout.forum_home_header, null);
        this.titleView.setText("论坛");
        this.merchantLayout = ((LinearLayout) headerView.findViewById(R.id.rl_shanghu));
        this.merchantLayout.setOnClickListener(this);


        this.noticeList = ((NoScrollListView) headerView.findViewById(R.id.listview_gonggao));
        this.noticeList.setSelector(new ColorDrawable(0));

        this.serviceList = ((NoScrollListView) headerView.findViewById(R.id.listview_fuwu));
        this.serviceList.setSelector(new ColorDrawable(0));

        this.pageIndicator = ((TextView) headerView.findViewById(R.id.tv_line_fenban));

        this.newTab = ((TextView) findViewById(R.id.tv_xintie));
        this.newTab.setOnClickListener(this);

        this.hotTab = ((TextView) findViewById(R.id.tv_retie));
        this.hotTab.setOnClickListener(this);

        this.sectionTab = ((TextView) findViewById(R.id.tv_bankuai));
        this.sectionTab.setOnClickListener(this);

        this.newTabLine = ((TextView) findViewById(R.id.tv_line_xintie));
        this.hotTabLine = ((TextView) findViewById(R.id.tv_line_retie));
        this.sectionTabLine = ((TextView) findViewById(R.id.tv_line_bankuai));

        updateTabs(this.currentTab);

        // 内容区域ViewPager
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageViews = new ArrayList<>();

        // 新帖页面
        newPostsPage = new ForumHomeView(this, TAB_NEW_POST);
        pageViews.add(newPostsPage.getRootView());

        // 热帖页面
        hotPostsPage = new ForumHomeView(this, TAB_HOT_POST);
        pageViews.add(hotPostsPage.getRootView());

        // 版块页面
        sectionPage = new ForumSectionPage(this);
        pageViews.add(sectionPage.getRootView());

        // 适配器
        InfoViewPagerAdapter adapter = new InfoViewPagerAdapter();
        adapter.setViews(pageViews);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int position) {
                if (position == 0) {
                    currentTab = TAB_NEW_POST;
                    newPostsPage.ensureLoaded();
                } else if (position == 1) {
                    currentTab = TAB_HOT_POST;
                    hotPostsPage.ensureLoaded();
                } else if (position == 2) {
                    currentTab = TAB_BOARD;
                    sectionPage.lazyLoad();
                }
                updateTabs(currentTab);
            }
        });

        if (currentTab.equals("热帖")) {
            viewPager.setCurrentItem(1, false);
        } else {
            newPostsPage.ensureLoaded();
        }

        //消息
        this.messageButton = ((RelativeLayout) findViewById(R.id.btn_msg));
        this.messageButton.setOnClickListener(this);
        this.newMsgBadge = ((TextView) findViewById(R.id.tv_new_msg));
        this.newMsgBadge.setVisibility(View.GONE);

        this.giftCenterLayout = (LinearLayout) findViewById(R.id.ll_gift_center_choujiang);
        this.giftCenterLayout.setOnClickListener(this);

        this.redEnvelopeView = (ImageView) findViewById(R.id.chouhongbao_2018);
    }

    public final void showAd() {
        String forumAdStr = prefs.getString("bbs_index_ads");
        if (AppUtils.isNotBlank(forumAdStr)) {
            try {
                JSONObject forumAdObj = new JSONObject(forumAdStr);
                String id = forumAdObj.getString("id");
                String localForumId = prefs.getString("forum_huodong_id");
                if (AppUtils.isNotBlank(id) && (AppUtils.isBlank(localForumId) || !id.equals(localForumId))) {
                    prefs.putString("forum_huodong_id", id);
                    new ActivityPromoDialog(this).show(forumAdObj.getString("pic"), forumAdObj.getString("url"));
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    public void loadNoticeCount(final boolean silentRefresh) {
        if (!silentRefresh) {
            String text = "获取消息...";
            showLoading2(text);
        }

        if (!AppUtils.shouldRefreshForumNoti(this)) {
            String cachedNoti = prefs.getString("forum_noti_num_str");
            try {
                applyNoticeCount(new JSONObject(cachedNoti), false, silentRefresh);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            this.loadingNotice = true;
            HashMap<String, String> noticeParams = new HashMap<>();
            noticeParams.put("controlAction", "forum/noreadmessage");
            noticeParams.put("sessionid", this.prefs.getString("userSessionID"));
            HttpHelper.postDefault(this, noticeParams, 30000, new ForumHome$NoticeCountCallback(this, silentRefresh));
        }
    }

    public void checkLoginAndLoad(final boolean isOnResume) {
        if (!isNetworkAvailable()) {
            if (!isOnResume) {
                showNoNetworkTip();
            }
            return;
        }
        if (isOnResume && this.loadingNotice) {
            return;
        }
        if (this.prefs.getString("uid").equals("") || this.prefs.getString("loginautokey").equals("")) {
            if (!isOnResume)
                startActivity(new Intent(this, LoginAct.class));
            return;
        }
        if (this.noticeShown && !isOnResume) {
            this.tipHelper.toggle(this.anchorView);
            return;
        }

        final String userSessionID = this.prefs.getString("userSessionID");
        this.loadingNotice = true;

        if (!userSessionID.equals("")) {
            loadNoticeCount(isOnResume);
        } else if (isOnResume) {
            AppUtils.autoLogin(ForumHome.this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    loadingNotice = false;
                    if (ForumHome.this.destroyed) {
                        return;
                    }
                    if (msg.what == 2) {
                        loadNoticeCount(isOnResume);
                    }
                }
            }, false);
        } else {
            AppUtils.autoLogin(ForumHome.this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    loadingNotice = false;
                    if (ForumHome.this.destroyed) {
                        return;
                    }
                    if (msg.what == 2) {
                        loadNoticeCount(isOnResume);
                    }
                }
            });
        }
    }

    public void initData() {
        this.handler = new ThreadListHandler();

        this.threads = new ArrayList();
        this.pendingThreads = new ArrayList();
        this.threadAdapter = new ForumListAdapter(this, this.threads, "");

        checkLoginAndLoad(true);
    }

    public final void updateTabs(String thisTab) {
        if (thisTab.equals(TAB_NEW_POST)) {
            this.newTab.setTextColor(Color.BLACK);
            this.hotTab.setTextColor(Color.rgb(117, 117, 117));
            this.sectionTab.setTextColor(Color.rgb(117, 117, 117));

            this.newTabLine.setVisibility(View.VISIBLE);
            this.hotTabLine.setVisibility(View.INVISIBLE);
            this.sectionTabLine.setVisibility(View.INVISIBLE);
        } else if (thisTab.equals(TAB_HOT_POST)) {
            this.newTab.setTextColor(Color.rgb(117, 117, 117));
            this.hotTab.setTextColor(Color.BLACK);
            this.sectionTab.setTextColor(Color.rgb(117, 117, 117));

            this.newTabLine.setVisibility(View.INVISIBLE);
            this.hotTabLine.setVisibility(View.VISIBLE);
            this.sectionTabLine.setVisibility(View.INVISIBLE);
        } else if (thisTab.equals(TAB_BOARD)) {
            this.newTab.setTextColor(Color.rgb(117, 117, 117));
            this.hotTab.setTextColor(Color.rgb(117, 117, 117));
            this.sectionTab.setTextColor(Color.BLACK);

            this.newTabLine.setVisibility(View.INVISIBLE);
            this.hotTabLine.setVisibility(View.INVISIBLE);
            this.sectionTabLine.setVisibility(View.VISIBLE);
        }
    }

    public final void applyNoticeCount(JSONObject noti, boolean storeCache, boolean silentRefresh) {
        if (this.destroyed) {
            return;
        }

        dismissLoading();
        this.noticeShown = true;
        String pm = "0";
        String notice = "0";
        String system = "0";

        try {
            pm = noti.getString("pm");

            if (AppUtils.isBlank(pm)) {
                pm = "0";
            }

            notice = noti.getString("notice");

            if (AppUtils.isBlank(notice)) {
                notice = "0";
            }

            system = noti.getString("system");

            if (AppUtils.isBlank(system)) {
                system = "0";
            }

            if (storeCache) {
                this.prefs.putString("forum_noti_num_str", noti.toString());
                this.prefs.putString("last_time_forum_noti_num", System.currentTimeMillis() + "");
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        if (Integer.parseInt(pm) > 0 || Integer.parseInt(notice) > 0 || Integer.parseInt(system) > 0) {
            int totalNewNum = Integer.parseInt(pm) + Integer.parseInt(notice) + Integer.parseInt(system);
            if (totalNewNum <= 99)
                this.newMsgBadge.setText(totalNewNum + "");
            else {
                this.newMsgBadge.setText("99+");
            }
            this.newMsgBadge.setVisibility(View.VISIBLE);
        } else {
            this.newMsgBadge.setVisibility(View.GONE);
        }
        this.tipHelper.setCounts(pm, notice);
        if (!silentRefresh) {
            this.tipHelper.toggle(this.anchorView);
        }
        this.loadingNotice = false;
    }

    public void openPublish() {
        if (!this.prefs.getString("uid").equals("") && !this.prefs.getString("loginautokey").equals("")) {
            if (!isNetworkAvailable()) {
                showNoNetworkTip();
                return;
            }

            if (!ForumQuotaManager.canPostThread(this)) {
                return;
            }

            if (this.requesting) {
                return;
            }

            this.requesting = true;

            AppUtils.autoLogin(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    requesting = false;

                    switch (msg.what) {
                        case 0:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        case 1:
                            showToast("请求超时，请检查网络后重试");
                            break;
                        case 2:
                            openPost();
                            break;
                        case 3:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                    }

                }
            });
        } else {
            startActivity(new Intent(this, LoginAct.class));
        }
    }

    public final void openPost() {
        Intent intent = new Intent();
        intent.setClass(this, PostForumAct.class);
        startActivity(intent);
    }

    public void finish() {
        MyApplication.getInstance().removeActivity(ForumHome.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    public void onClick(View v) {
        Intent openPageIntent;

        switch (v.getId()) {
            case R.id.tv_bankuai:
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.chouhongbao_2018:
                openPageIntent = new Intent();
                openPageIntent.setClass(this, JinliAct.class);
                startActivity(openPageIntent);
                break;
            case R.id.ll_gift_center_choujiang:
                this.prefs.getString("key_choujiang_2018");
                openPublish();
                break;
            case R.id.ll_post:
            case R.id.btn_publish:
                openPublish();
                break;
            case R.id.tv_xintie:
                if (!currentTab.equals(TAB_NEW_POST)) {
                    viewPager.setCurrentItem(0, false);
                }
                break;
            case R.id.tv_retie:
                if (!currentTab.equals(TAB_HOT_POST)) {
                    viewPager.setCurrentItem(1, false);
                }
                break;
            case R.id.btn_left:
                leavePage();
                break;
            case R.id.btn_msg:
                if (!isNetworkAvailable()) {
                    showNoNetworkTip();
                    return;
                }
                if (this.requesting) {
                    return;
                }

                if (this.prefs.getString("uid").equals("") || this.prefs.getString("loginautokey").equals("")) {
                    startActivity(new Intent(this, LoginAct.class));

                    return;
                }
                this.requesting = true;

                AppUtils.autoLogin(this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        if (ForumHome.this.destroyed)
                            return;

                        switch (msg.what) {
                            case 0:
                                showToast(msg.getData().getString("errorStr"));
                                requesting = false;
                                break;
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                requesting = false;
                                break;
                            case 2:
                                requesting = false;
                                if (ForumHome.this.destroyed)
                                    return;
                                AppUtils.openMessages(ForumHome.this);
                                break;
                            case 3:
                                showToast(msg.getData().getString("errorStr"));
                                requesting = false;
                        }
                    }
                });
                break;
            case R.id.rl_shanghu:
                openPageIntent = new Intent(this, HotShanghu.class);
                startActivity(openPageIntent);
                break;
            case R.id.btn_more:
                this.moreMenu.toggle(this.anchorView);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            return;
        }

        if (ApiConstants.userToken.equals("")) {
            AppUtils.initServerUrls(this);
        }

        setContentView(R.layout.act_forum_home);

        this.fromSource = getIntent().getStringExtra("from");
        this.currentTab = getIntent().getStringExtra("type");
        if (AppUtils.isBlank(this.currentTab)) {
            this.currentTab = "新帖";
        }
        if ((AppUtils.isNotBlank(this.fromSource)) && (this.fromSource.equals(SELF_FROM))) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        }

        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.bind(this);
        activityHelper.setHeaderId(R.id.rl_header);
        initImmersionBar(activityHelper);

        currentInstance = this;
        this.requestingList = false;
        this.destroyed = false;
        this.fromPush = getIntent().getBooleanExtra("isPush", false);

        this.app = MyApplication.getInstance();
        this.app.addActivity(this);

        this.prefs = new PrefsStore(this);

        this.avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.tab_mine_avatar_default).showImageForEmptyUri(R.drawable.tab_mine_avatar_default).showImageOnFail(R.drawable.tab_mine_avatar_default).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new RoundedBitmapDisplayer(DensityUtils.dpToPx(this, 4.0F))).bitmapConfig(Bitmap.Config.RGB_565).build();

        this.defaultCount = "0";

        this.moreMenu = new ForumHomeMorePopup(this, "forum_home");
        this.tipHelper = new ForumMsgPopup(this, "forum_home");

        initViews();
        initData();

        if (AppUtils.isBlank(this.prefs.getString("show_gift_center_guide"))) {
            if (isNetworkAvailable()) {
                if (this.prefs.getString("uid").equals("") || this.prefs.getString("loginautokey").equals("")) {
                    showAd();
                } else {
                    this.guideDialog = new GiftCenterGuideDialog(this);
                    this.prefs.putString("show_gift_center_guide", "1");
                }
            }
        } else {
            showAd();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.savedState != null) {
            return;
        }
        if (newPostsPage != null) {
            newPostsPage.setDetached(true);
        }
        if (hotPostsPage != null) {
            hotPostsPage.setDetached(true);
        }
        this.destroyed = true;
        currentInstance = null;
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (this.noticeList != null) {
            this.noticeList.onDetachedFromWindow();
        }
        if (this.serviceList != null)
            this.serviceList.onDetachedFromWindow();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String tid;

        tid = null;

        if (position >= 0) {
            tid = this.threads.get(position).getKind();
            Intent intent = new Intent(this, ForumDetail.class);
            intent.putExtra("tid", tid);
            startActivity(intent);
        }
    }

    public void handleBack() {
        leavePage();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (this.savedState != null) {
            return;
        }
        if (newPostsPage != null) {
            newPostsPage.setPaused(true);
        }
        if (hotPostsPage != null) {
            hotPostsPage.setPaused(true);
        }
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (this.savedState != null) {
            return;
        }
        if (newPostsPage != null) {
            newPostsPage.setPaused(false);
        }
        if (hotPostsPage != null) {
            hotPostsPage.setPaused(false);
        }

        checkLoginAndLoad(true);
        if (this.firstResume) {
            this.firstResume = false;
        } else if ((this.guideDialog == null) || (!this.guideDialog.getDialog().isShowing())) {
            showAd();
        }

        if (this.prefs.getString("key_choujiang_2018").equals("1")) {
            this.redEnvelopeView.setVisibility(View.VISIBLE);
            this.redEnvelopeView.setOnClickListener(this);
        } else {
            this.redEnvelopeView.setVisibility(View.GONE);
        }

        if (this.prefs.getString("chouhongbao_year").equals("1")) {
            this.giftCenterLayout.setVisibility(View.VISIBLE);
            this.postLayout.setVisibility(View.GONE);
        } else {
            this.giftCenterLayout.setVisibility(View.GONE);
            this.postLayout.setVisibility(View.VISIBLE);
        }
    }
}

package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.view.LoadingImageView;
import com.view.SwipeMenuListView.SwipeMenuListView;

import app.dialog.ConfirmDialog;

import app.model.MessageRef;
import app.model.TwelveSlotRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.PrefsStore;
import app.util.ToastUtil;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.NotificationListAdapter;

import app.popup.MsgMorePopup;

import app.config2.AppConstants;
import app.config2.ApiConstants;

import listener.EndlessScrollListener;
import callback.ResultCallback;

/**
 * 我的消息
 */
public class MyMsg_New extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static MyMsg_New instance;

    public int unreadCount = 0;
    public ArrayList<TwelveSlotRecord> shownMessages = new ArrayList<TwelveSlotRecord>();// 显示的消息
    public List<TwelveSlotRecord> fetchedMessages = new ArrayList<TwelveSlotRecord>();
    public boolean loadedOnce = false;
    public Handler uiHandler;
    public boolean destroyed = false;
    public NotificationListAdapter adapter;
    public View footerView;
    public ProgressBar footerProgress; // 底部加载数据进度条
    public Button firstPageButton; // 底部第一页按钮
    public RelativeLayout leftButton;
    public TextView titleText;
    public RelativeLayout rightButton;
    public TextView rightText;
    public int pageIndex = 1; // 默认第一页
    public boolean hasNextPage = true; // 默认有下一页
    public boolean requesting = false; // 是否正在请求中
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public LinearLayout headLayout;
    public LinearLayout loginLayout;
    public LinearLayout noLoginLayout;
    public TextView loginText;
    public LinearLayout noWifiLayout;
    public LinearLayout loadingLayout;
    public TextView refreshText;
    public TextView footerText;
    public LoadingImageView loadingImage;
    public SwipeMenuListView listView;
    public View headerView;
    public RelativeLayout msgLayout;
    public RelativeLayout notificationLayout;
    public ImageView msgArrow;
    public ImageView notificationArrow;
    public TextView msgBadge;
    public TextView notificationBadge;
    public TextView bottomLine;
    public MyApplication appInstance;
    public boolean fetchingUnread = false; // 防止 repeat fetch
    public boolean openingMsgList = false; // 防止快速重复点击
    public boolean fromPush = false; // 从 推送 打开
    public PrefsStore prefs;
    public boolean deleting = false;
    public MsgMorePopup popupMenu;
    public MessageRef selectedItem;
    public boolean clearing = false;
    public boolean skipNextResume = true;
    public boolean checkingLogin = false;
    public long lastLoadTime = 0;
    public final long cacheIntervalMs = 60 * 1000;
    public boolean footerAdded = false;
    public boolean immersionInited = false;
    public String lastPmCount = "0";
    public String lastNoticeCount = "0";
    public String lastSystemCount = "0";
    public String seenIds = ",";

    @SuppressLint("HandlerLeak")
    public class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadingLayout.setVisibility(View.GONE);
                    loadingImage.stopSpinning();
                    listView.setVisibility(View.GONE);
                    noWifiLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showNoNetwork(MyMsg_New.this);
                    break;
                case 1:
                    // 翻页，最新消息
                    if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                        hasNextPage = false;
                        // 显示没有更多消息了
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText("没有更多消息了");
                    }
                    // 刷新 Adapter
                    shownMessages.clear();
                    shownMessages.addAll(fetchedMessages);
                    loadingLayout.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            listView.setAdapter(adapter);
                            if (pageIndex == 1) {
                                listView.setSelection(0);
                            }
                            pageIndex++;
                        }
                    }, 1);
                    break;
                case 2:
                    // 数据请求失败
                    hasNextPage = false;
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText("没有更多消息了");
                    loadingLayout.setVisibility(View.GONE);
                    showNetworkErrorTip();
                    break;
                case 4:
                    // 数据返回后对翻页的处理
                    Integer nored = msg.getData().getInt("nored");
                    if (pageIndex == 1 && nored > 0) {
                        // 第一页，且 ”底部有未读消息“，显示第一页按钮
                        firstPageButton.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.GONE);
                        footerText.setVisibility(View.GONE);
                    } else {
                        firstPageButton.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.VISIBLE);
                        footerText.setVisibility(View.VISIBLE);
                        if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                            hasNextPage = false;
                            // 无下一页，显示没有更多消息了
                            footerProgress.setVisibility(View.GONE);
                            footerText.setText("没有更多消息了");
                        }
                    }
                    if (pageIndex == 1) {
                        if (fetchedMessages.size() == 0) {
                            rightButton.setVisibility(View.INVISIBLE);
                        } else {
                            rightButton.setVisibility(View.VISIBLE);
                        }
                    }
                    shownMessages.clear();
                    shownMessages.addAll(fetchedMessages);
                    loadingLayout.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            if (pageIndex == 1) {
                                listView.setSelection(0);
                            }
                            pageIndex++;
                        }
                    }, 1);
                    break;
                case 5:
                    loadingLayout.setVisibility(View.GONE);
                    String errorStr = msg.getData().getString("errorStr");
                    ToastUtil.show(MyMsg_New.this, errorStr);
                    break;

                default:
                    break;
            }
        }
    }

    public final void loadFirstPage() {
        resetState();
        lastLoadTime = System.currentTimeMillis();
        noLoginLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);

        if (!immersionInited) {
            immersionInited = true;
            ImmersionBar.with(MyMsg_New.this).titleBar(R.id.ll_head).init();
        }

        if (footerAdded) {
            footerAdded = false;
            listView.addFooterView(footerView, null, false);
        }

        if (!isLoggedIn()) {
            listView.setVisibility(View.GONE);
            showNoNetworkTip();
            noWifiLayout.setVisibility(View.VISIBLE);
            return;
        }
        noWifiLayout.setVisibility(View.GONE);
        if (!hasNextPage) {
            return;
        }

        listView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.startSpinning();
        requesting = true;

        AppUtils.autoLogin(MyMsg_New.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (destroyed) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        if (destroyed) {
                            return;
                        }
                        requesting = false;
                        Message message = Message.obtain();
                        Bundle b = new Bundle();
                        b.putString("errorStr", msg.getData().getString("errorStr"));
                        message.setData(b);
                        message.what = 5;
                        uiHandler.sendMessage(message);
                        break;
                    case 1:
                        if (destroyed) {
                            return;
                        }
                        requesting = false;
                        uiHandler.sendEmptyMessage(0);
                        break;
                    case 2:
                        if (destroyed) {
                            return;
                        }
                        requesting = false;
                        loadNextPage();
                        break;
                    case 3:
                        if (destroyed) {
                            return;
                        }
                        requesting = false;
                        Message messagee = Message.obtain();
                        Bundle bb = new Bundle();
                        bb.putString("errorStr", msg.getData().getString("errorStr"));
                        messagee.setData(bb);
                        messagee.what = 5;
                        uiHandler.sendMessage(messagee);
                        break;
                    default:
                        break;
                }

            }
        }, false);
    }

    public final void resetState() {
        checkingLogin = false;
        pageIndex = 1;
        hasNextPage = true;
        requesting = false;
        shownMessages.clear();
        fetchedMessages.clear();
        lastLoadTime = 0;
        unreadCount = 0;
        seenIds = ",";
    }

    public final void loadNextPage() {
        if (!isLoggedIn()) {
            listView.setVisibility(View.GONE);
            showNoNetworkTip();
            noWifiLayout.setVisibility(View.VISIBLE);
            return;
        }
        noWifiLayout.setVisibility(View.GONE);

        if (!hasNextPage) {
            return;
        }
        if (!requesting) {
            lastLoadTime = System.currentTimeMillis();
            requesting = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("controlAction", "forum/notice5.9");
            params.put("page", pageIndex + "");
            params.put("nored", unreadCount + ""); // 第一页时为 0，翻页时，保持一致；
            params.put("sessionid", prefs.get("userSessionID"));
            System.out.println("print info nored = " + unreadCount + ", pageIndex = " + pageIndex);
            requesting = true;
            HttpHelper.postDefault(MyMsg_New.this, params, 0, new MessagePageCallback());
        }
    }

    public void initViews() {

        headLayout = (LinearLayout) findViewById(R.id.ll_head);
        noLoginLayout = (LinearLayout) findViewById(R.id.include_no_login);
        loginText = (TextView) findViewById(R.id.ll_to_login);
        loginText.setOnClickListener(this);
        loginLayout = (LinearLayout) findViewById(R.id.ll_login);

        leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("我的消息");

        rightButton = (RelativeLayout) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.INVISIBLE); // 初始隐藏，有消息时再显示
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setText("管理");
        noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        refreshText.setOnClickListener(this);
        loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
        loadingImage.loadListAnimation();
        listView = (SwipeMenuListView) findViewById(R.id.infos_list_view);
        // footer
        footerView = View.inflate(this, R.layout.listview_footer_mymsg, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
        footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
        firstPageButton = (Button) footerView.findViewById(R.id.getmore_textview_firstpage);
        firstPageButton.setOnClickListener(this);
        listView.setOnScrollListener(new EndlessScrollListener(new ImageScrollListener()));
        listView.addFooterView(footerView, null, false);
        listView.setOnItemClickListener(this);
        bottomLine = (TextView) findViewById(R.id.tv_line_bottom);
        bottomLine.setVisibility(View.GONE);

        headerView = View.inflate(this, R.layout.my_msg_header, null);
        listView.addHeaderView(headerView);
        msgLayout = (RelativeLayout) headerView.findViewById(R.id.rl_msg);
        msgLayout.setOnClickListener(this);
        msgBadge = (TextView) headerView.findViewById(R.id.tv_msg);
        msgBadge.setText("");
        msgBadge.setVisibility(View.GONE);
        notificationLayout = (RelativeLayout) headerView.findViewById(R.id.rl_notification);
        notificationLayout.setOnClickListener(this);
        notificationBadge = (TextView) headerView.findViewById(R.id.tv_notification);
        notificationBadge.setText("");
        notificationBadge.setVisibility(View.GONE);
        msgArrow = (ImageView) headerView.findViewById(R.id.img_sanjiao_msg);
        notificationArrow = (ImageView) headerView.findViewById(R.id.img_sanjiao_notification);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        timeFormat = AppUtils.withVancouverTimeZone(timeFormat);
        if (ApiConstants.userToken.equals("")) {
            AppUtils.initServerUrls(MyMsg_New.this);
        }

        setContentView(R.layout.act_my_msg_new);
        // 添加切入动画,从右向左
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        instance = this;
        requesting = false;
        destroyed = false;

        fromPush = getIntent().getBooleanExtra("isPush", false);

        appInstance = MyApplication.getInstance();
        appInstance.addActivity(MyMsg_New.this);
        prefs = new PrefsStore(MyMsg_New.this);

        initViews();

        uiHandler = new MessageHandler();
        shownMessages = new ArrayList<>();
        fetchedMessages = new ArrayList<>();
        adapter = new NotificationListAdapter(MyMsg_New.this, shownMessages);
        popupMenu = new MsgMorePopup(this);
        loadData();
    }

    public class ImageScrollListener implements EndlessScrollListener.ScrollCallback {

        @Override
        public void onScroll(int firstVisibleItem, int lastVisibleItem) {
            if (adapter.imagesPaused) {
                adapter.setImagesPaused(false);

                int min = firstVisibleItem - 1 < 0 ? 0 : firstVisibleItem - 1;
                if (adapter != null) {
                    for (int i = min; i < lastVisibleItem; i++) {
                        if (i >= shownMessages.size()) {
                            break;
                        }
                        TwelveSlotRecord neh = shownMessages.get(i);
                        ImageView headImg = (ImageView) listView.findViewWithTag(i + "avatar");
                        if (headImg != null) {
                            String image = neh.getNinth();
                            adapter.imageLoader.displayImage(image, headImg, adapter.avatarOptions, adapter.loadingListener);
                        }
                        String pic = neh.getSeventh();
                        if (AppUtils.isNotBlank(pic)) {
                            // 帖子有图时显示缩略图
                            ImageView thumbImg = (ImageView) listView.findViewWithTag(i + "subimg");
                            if (thumbImg != null) {
                                String cropImgUrl = ApiConstants.channelId + pic;
                                adapter.imageLoader.displayImage(cropImgUrl, thumbImg, adapter.subImageOptions, adapter.loadingListener);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(int state) {
        }

        @Override
        public void onReachBottom(boolean isToEnd) {
            // 加载更多数据
            if (isToEnd && !requesting) {
                loadNextPage();
            }
        }

        @Override
        public void onFlingChanged(boolean flinging) {
            adapter.setImagesPaused(flinging);
        }

        @Override
        public void onScrollStarted() {
            adapter.loadImages = false;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_refresh:
                // 加载数据
                if (pageIndex == 1) {
                    loadFirstPage();
                } else {
                    loadNextPage();
                }
                break;
            case R.id.getmore_textview_firstpage:
                // 加载下一页数据
                loadNextPage();
                break;
            case R.id.rl_msg: // 消息
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                if (openingMsgList) {
                    return;
                }
                if (prefs.get("uid").equals("") || prefs.get("loginautokey").equals("")) {
                    startActivity(new Intent(MyMsg_New.this, LoginAct.class));
                    break;
                }
                openingMsgList = true;
                AppUtils.autoLogin(MyMsg_New.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg1) {
                        super.handleMessage(msg1);
                        if (destroyed) {
                            return;
                        }
                        switch (msg1.what) {
                            case 0:
                                showToast(msg1.getData().getString("errorStr"));
                                openingMsgList = false;
                                break;
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                openingMsgList = false;
                                break;
                            case 2:
                                openingMsgList = false;
                                if (destroyed) {
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setClass(MyMsg_New.this, MyMsgList.class);
                                startActivity(intent);
                                break;
                            case 3:
                                showToast(msg1.getData().getString("errorStr"));
                                openingMsgList = false;
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.rl_notification: // 通知
                if (!isLoggedIn()) {
                    showNoNetworkTip();
                    return;
                }
                if (openingMsgList) {
                    return;
                }
                if (prefs.get("uid").equals("") || prefs.get("loginautokey").equals("")) {
                    startActivity(new Intent(MyMsg_New.this, LoginAct.class));
                    break;
                }
                openingMsgList = true;
                AppUtils.autoLogin(MyMsg_New.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg1) {
                        super.handleMessage(msg1);
                        if (destroyed) {
                            return;
                        }
                        switch (msg1.what) {
                            case 0:
                                showToast(msg1.getData().getString("errorStr"));
                                openingMsgList = false;
                                break;
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                openingMsgList = false;
                                break;
                            case 2:
                                openingMsgList = false;
                                if (destroyed) {
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setClass(MyMsg_New.this, MySystemMsgList.class);
                                startActivity(intent);
                                break;
                            case 3:
                                showToast(msg1.getData().getString("errorStr"));
                                openingMsgList = false;
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.ll_to_login:
                startActivity(new Intent(MyMsg_New.this, LoginAct.class));
                break;
            case R.id.btn_left:
                backToHome();
                break;
            case R.id.btn_right:
                if (requesting) {
                    return;
                }
                if (clearing) {
                    return;
                }
                popupMenu.toggleAt(headLayout);
                break;
            default:
                break;
        }

    }

    public final void backToHome() {
        if (fromPush && MyApplication.activityStack.size() <= 1) {
            Intent intent = new Intent(MyMsg_New.this, TabHostAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    public final void openGiftCenter() {
        Intent intent = new Intent(MyMsg_New.this, ForumGiftCenter.class);
        startActivity(intent);
    }

    public final void subtractNoticeCount(int amount) {
        String noticeJson = prefs.get("forum_noti_num_str");
        if (!AppUtils.isNotBlank(noticeJson)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(noticeJson);
            String countStr = jsonObject.getString("notice");
            int subtracted = Integer.parseInt(AppUtils.isBlank(countStr) ? "0" : countStr);
            if (subtracted > 0) {
                if (amount == -1) {
                    subtracted = 0;
                    lastNoticeCount = "0";
                } else {
                    subtracted = subtracted - amount;
                    if (subtracted < 0) {
                        subtracted = 0;
                    }
                    lastNoticeCount = subtracted + "";
                }
            }

            jsonObject.put("notice", String.valueOf(subtracted));
            prefs.put("forum_noti_num_str", jsonObject.toString());
            if (TabHostAct.instance != null) {
                TabHostAct.instance.updateBadge(jsonObject, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showClearDialog(final String type) {
        String title = type.equals("1") ? "清空评论" : "全部设为已读";
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(title);
        if (type.equals("1")) {
            confirmDialog.setDescription("评论通知会被清空，但评论不会丢失");
        } else {
            confirmDialog.setDescription("是否标记所有消息为已读？");
        }
        confirmDialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                clearing = false;
            }
        });
        confirmDialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                clearing = false;
                clearNotice(type);
            }
        });
        confirmDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                clearing = false;
            }
        });
        clearing = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        int i = index - 1;
        if (i >= 0) {
            final TwelveSlotRecord tem = shownMessages.get(i);
            String mytid = tem.getFourth();
            String pid = tem.getSixth();
            String travelFlag = tem.getFlag();
            String eleven = tem.getEleventh();

            if (AppUtils.isNotBlank(eleven) && eleven.equals("1")) {
                tem.setEleventh("0");
                adapter.notifyDataSetChanged();
                subtractNoticeCount(1);

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("controlAction", "forum/noticeClear");
                params.put("sessionid", prefs.get("userSessionID"));
                params.put("id", tem.getTenth());
                HttpHelper.postDefault(MyMsg_New.this, params, 0, new ResultCallback() {
                    @Override
                    public void handleUnknowResult(String errorStr) {
                    }

                    @Override
                    public void handleTimeOut() {
                    }

                    @Override
                    public void handleOkResult(JSONObject jsonObj) {
                        System.out.println("print info 设为已读 jsonObj = " + jsonObj.toString());
                    }

                    @Override
                    public void handleErrorStr(String errorStr) {
                    }
                });
            }

            if (AppUtils.isNotBlank(travelFlag) && travelFlag.equals("1")) {
                String typeStr = tem.getFifth();
                if (AppUtils.isNotBlank(typeStr)  && typeStr.indexOf("参与抽奖") != -1) {
                    Intent intent = new Intent(MyMsg_New.this, ForumGiftCenter.class).putExtra("type", "抽奖");
                    startActivity(intent);
                    return;

                }
                Intent intent = new Intent(MyMsg_New.this, ForumGiftCenter.class);
                startActivity(intent);
                return;
            }

            if (AppUtils.isBlank(mytid)) {
                mytid = "0";
            }
            if (!mytid.equals("0")) {
                Intent intent = new Intent(MyMsg_New.this, ForumDetail.class);
                intent.putExtra("tid", mytid);
                intent.putExtra("pid", pid);
                intent.putExtra("isNotice", "1");
                startActivity(intent);
            }
        }

    }

    public void onBackKey() {
        backToHome();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKey();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (savedState != null) {
            return;
        }

        if (TabHostAct.instance != null) {
            TabHostAct.instance.updateStatusBar(MyMsg_New.this, "tab_msg", 0f);
        }

        if (!immersionInited) {
            immersionInited = true;
            ImmersionBar.with(MyMsg_New.this).titleBar(R.id.ll_head).init();
        }

        if (skipNextResume) {
            skipNextResume = false;
            return;
        }

        loadData();
    }

    public void loadData() {
        if (prefs.get("uid").equals("") || prefs.get("loginautokey").equals("")) {
            resetState();
            noLoginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            return;
        }

        checkingLogin = true;
        boolean countChanged = hasCountsChanged();

        if (System.currentTimeMillis() - lastLoadTime < cacheIntervalMs && !countChanged) {
            fetchUnreadCount(true);
            return;
        }

        loadFirstPage();
    }

    // 通知未读数
    public void fetchUnreadCount(final boolean silent) {
        if (requesting) {
            return;
        }
        if (fetchingUnread) {
            return;
        }
        if (!silent) {
            showLoading2("获取消息...");
        }
        fetchingUnread = true;
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("controlAction", "forum/noreadmessage");
        map.put("sessionid", prefs.get("userSessionID"));
        HttpHelper.postDefault(MyMsg_New.this, map, 30 * 1000, new UnreadCountCallback(this, silent));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        instance = null;
    }

    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(MyMsg_New.class);
        super.finish();
        // 添加切出动画，从左向右
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    public void showList() {
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        loadingLayout.setVisibility(View.GONE);
        loadingImage.stopSpinning();
    }

    public final boolean hasCountsChanged() {
        String noticeJson = prefs.get("forum_noti_num_str");
        try {
            JSONObject jsonObject = new JSONObject(noticeJson);
            String pm = jsonObject.getString("pm");
            if (AppUtils.isBlank(pm)) {
                pm = "0";
            }
            String notice = jsonObject.getString("notice");
            if (AppUtils.isBlank(notice)) {
                notice = "0";
            }
            String system = jsonObject.getString("system");
            if (AppUtils.isBlank(system)) {
                system = "0";
            }

            return !pm.equals(lastPmCount) || !notice.equals(lastNoticeCount) || !system.equals(lastSystemCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public class ClearNoticeCallback implements ResultCallback {
        public String clearType;

        public ClearNoticeCallback(String clearType) {
            this.clearType = clearType;
        }

        @Override
        public void handleErrorStr(String errorStr) {
            clearing = false;
            if (errorStr.equals("forceRelogin")) {
                prefs.put("loginautokey", "");
                prefs.put("uid", "");
                prefs.put("user_name", "");
                prefs.put("userSessionID", "");
                startActivity(new Intent(MyMsg_New.this, LoginAct.class));
            } else if (errorStr.equals("forceloginauto")) {
                prefs.put("userSessionID", "");
                clearing = true;
                AppUtils.autoLogin(MyMsg_New.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        clearing = false;
                        switch (msg.what) {
                            case 0:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                break;
                            case 2:
                                clearNotice(clearType);
                                break;
                            case 3:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                showToast(errorStr);
            }
        }

        @Override
        public void handleOkResult(JSONObject jsonObj) {
            clearing = false;
            String msg = "设置成功";
            if (clearType.equals("1")) {
                rightButton.setVisibility(View.INVISIBLE);
                shownMessages.clear();
                adapter.notifyDataSetChanged();
                hasNextPage = false;
                footerProgress.setVisibility(View.GONE);
                footerText.setText("没有更多消息了");
                firstPageButton.setVisibility(View.GONE);
                footerText.setVisibility(View.VISIBLE);
                msg = "评论通知已清空";
            } else {
                for (int i = 0; i < shownMessages.size(); i++) {
                    shownMessages.get(i).setEleventh("0");
                }
                adapter.notifyDataSetChanged();
            }
            subtractNoticeCount(-1);
            showToast(msg);
        }

        @Override
        public void handleUnknowResult(String errorStr) {
            clearing = false;
            showToast(errorStr);
        }

        @Override
        public void handleTimeOut() {
            showToast("请求超时，请检查网络后再试");
            clearing = false;
        }

    }

    public void clearNotice(final String clearType) {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        if (clearing) {
            return;
        }
        clearing = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("controlAction", "forum/noticeClear");
        params.put("sessionid", prefs.get("userSessionID"));
        params.put("type", clearType);
        HttpHelper.postDefault(MyMsg_New.this, params, 0, new ClearNoticeCallback(clearType));
    }

    public void deleteSystemMsg(MessageRef msg, int position) {
        if (deleting) {
            return;
        }
        deleting = true;
        showLoading2("删除中...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("controlAction", "forum/delsystem");
        params.put("id", msg.getId());
        params.put("type", msg.getType());
        params.put("sessionid", prefs.get("userSessionID"));
        HttpHelper.postDefault(MyMsg_New.this, params, 0, new DeleteMsgCallback(this, position, msg));

    }

    public class MessagePageCallback implements ResultCallback {

        @Override
        public void handleErrorStr(String errorStr) {
            if (destroyed) {
                return;
            }
            requesting = false;
            System.out.println("print info errorStr = " + errorStr);
            if (errorStr.equals("forceRelogin")) {
                prefs.put("loginautokey", "");
                prefs.put("uid", "");
                prefs.put("user_name", "");
                prefs.put("userSessionID", "");
                startActivity(new Intent(MyMsg_New.this, LoginAct.class));
            } else if (errorStr.equals("forceloginauto")) {
                prefs.put("userSessionID", "");
                AppUtils.autoLogin(MyMsg_New.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (destroyed) {
                            return;
                        }
                        super.handleMessage(msg);
                        if (msg.what == 2) {
                            System.out.println("print info getSessionid 成功");
                            loadNextPage();
                        }
                    }
                }, false);
            } else {
                Message message = Message.obtain();
                Bundle b = new Bundle();
                b.putString("errorStr", errorStr);
                message.setData(b);
                message.what = 5;
                uiHandler.sendMessage(message);
                if (pageIndex == 1) {
                    lastLoadTime = 0;
                }

            }
        }

        @Override
        public void handleOkResult(JSONObject jsonObj) {
            if (destroyed) {
                return;
            }
            try {
                if (pageIndex == 1) {
                    String pmCountStr = jsonObj.getString("pm");

                    if (AppUtils.isBlank(pmCountStr)) {
                        pmCountStr = "0";
                    }

                    lastPmCount = pmCountStr;
                    int pmCount = Integer.parseInt(pmCountStr);
                    if (pmCount > 99) {
                        pmCountStr = "99+";
                    }
                    String noticeCountStr = jsonObj.getString("notice");

                    if (AppUtils.isBlank(noticeCountStr)) {
                        noticeCountStr = "0";
                    }

                    lastNoticeCount = noticeCountStr;
                    Integer.parseInt(noticeCountStr);

                    String systemCountStr = jsonObj.getString("system");

                    if (AppUtils.isBlank(systemCountStr)) {
                        systemCountStr = "0";
                    }
                    lastSystemCount = systemCountStr;
                    int systemCOunt = Integer.parseInt(systemCountStr);
                    if (systemCOunt > 99) {
                        systemCountStr = "99+";
                    }

                    try {
                        JSONObject sendObject = new JSONObject();
                        sendObject.put("system", jsonObj.optString("system"));
                        sendObject.put("notice", jsonObj.optString("notice"));
                        sendObject.put("pm", jsonObj.optString("pm"));

                        if (TabHostAct.instance != null) {
                            TabHostAct.instance.updateBadge(sendObject, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // 显示消息和通知的未读数
                    if (AppUtils.isNotBlank(pmCountStr)
                            && !pmCountStr.equals("0")) {
                        msgArrow.setVisibility(View.GONE);
                        msgBadge.setText(pmCountStr);
                        msgBadge.setVisibility(View.VISIBLE);
                        // 根据位数设置badge的 宽度，保持badge 成圆形
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) msgBadge
                                .getLayoutParams();
                        if (pmCountStr.equals("99+")) {
                            lp.width = DisplayUtils.dpToPx(MyMsg_New.this, 26.0F);
                            msgBadge.setLayoutParams(lp);
                        } else {
                            lp.width = DisplayUtils.dpToPx(MyMsg_New.this, 22.0F);
                            msgBadge.setLayoutParams(lp);
                        }
                    } else {
                        msgBadge.setVisibility(View.GONE);
                        msgArrow.setVisibility(View.VISIBLE);
                    }
                    if (AppUtils.isNotBlank(systemCountStr)
                            && !systemCountStr.equals("0")) {
                        notificationArrow.setVisibility(View.GONE);
                        notificationBadge.setText(systemCountStr);
                        notificationBadge.setVisibility(View.VISIBLE);
                        // 根据位数设置badge的 宽度，保持badge 成圆形
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) notificationBadge
                                .getLayoutParams();
                        if (systemCountStr.equals("99+")) {
                            lp.width = DisplayUtils.dpToPx(MyMsg_New.this, 26.0F);
                            notificationBadge.setLayoutParams(lp);
                        } else {
                            lp.width = DisplayUtils.dpToPx(MyMsg_New.this, 22.0F);
                            notificationBadge.setLayoutParams(lp);
                        }
                    } else {
                        notificationBadge.setVisibility(View.GONE);
                        notificationArrow.setVisibility(View.VISIBLE);
                    }
                    showList();
                }
                Message message = Message.obtain();
                Bundle b = new Bundle();
                b.putString("ifHaveNextPage", "yes");

                JSONArray jArray = null;
                int size = 0;
                if (!jsonObj.isNull("res") && !jsonObj.getString("res").equals("")
                        && !jsonObj.get("res").equals("null")) {
                    // 只在第一页时将返回的 nored 赋给 unreadCount
                    if (pageIndex == 1) {
                        unreadCount = Integer.parseInt(jsonObj.getString("nored"));
                    }
                    jArray = jsonObj.getJSONArray("res");
                    size = jArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject eo = (JSONObject) jArray.get(i);
                        String isHideStr = eo.getString("ishow");
                        if (AppUtils.isNotBlank(isHideStr) && isHideStr.equals("1")) {
                            TwelveSlotRecord neh = new TwelveSlotRecord();
                            neh.setSecond(eo.getString("author"));
                            neh.setFourth(eo.getString("tid"));
                            neh.setThird(eo.getString("dateline"));
                            String fromIdTypeStr = eo.getString("from_idtype");
                            if (AppUtils.isNotBlank(fromIdTypeStr) && fromIdTypeStr.equals("0")) {
                                neh.setFifth(eo.getString("note"));
                            } else {
                                neh.setFifth(eo.getString("subject"));
                            }
                            neh.setFirst(eo.getString("authorid"));
                            neh.setSixth(eo.getString("pid"));

                            neh.setFlag(eo.getString("gift"));

                            String thumbStr = eo.getString("thumb");
                            if (AppUtils.isNotBlank(thumbStr)) {
                                neh.setSeventh(thumbStr);
                            }
                            neh.setEighth(eo.getString("rsubject"));
                            String icoServer = eo.getString("avatar");
                            icoServer += "?" + AppConstants.CURRENT_SHARE_TITLE;
                            neh.setNinth(AppUtils.identity(MyMsg_New.this, icoServer));
                            String id = eo.getString("id");
                            String newStr = eo.optString("new");
                            if (AppUtils.isBlank(newStr)) {
                                newStr = "0";
                            }
                            neh.setTenth(id);
                            neh.setEleventh(newStr);
                            // 按 id 去重
                            if (!seenIds.contains("," + id + ",")) {
                                seenIds = seenIds + id + ",";
                                fetchedMessages.add(neh);
                            }
                        }
                    }
                }
                b.putInt("nored", unreadCount);
                if (size < 30) {
                    b.putString("ifHaveNextPage", "no");
                }
                message.what = 4;
                message.setData(b);
                uiHandler.sendMessage(message);

            } catch (JSONException e) {
                Message message = Message.obtain();
                Bundle b = new Bundle();
                b.putString("json", jsonObj.toString());
                message.setData(b);
                message.what = 2;
                uiHandler.sendMessage(message);
            }

            requesting = false;
            lastLoadTime = System.currentTimeMillis();
        }

        @Override
        public void handleUnknowResult(String errorStr) {
            if (destroyed) {
                return;
            }
            requesting = false;
            Message message = Message.obtain();
            Bundle b = new Bundle();
            b.putString("errorStr", errorStr);
            message.setData(b);
            message.what = 5;
            uiHandler.sendMessage(message);
            if (pageIndex == 1) {
                lastLoadTime = 0;
            }
        }

        @Override
        public void handleTimeOut() {
            if (destroyed) {
                return;
            }
            requesting = false;
            uiHandler.sendEmptyMessage(0);
            if (pageIndex == 1) {
                lastLoadTime = 0;
            }

        }
    }

}

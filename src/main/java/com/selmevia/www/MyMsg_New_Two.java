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

import model.ActivityHelper;
import app.model.MessageRef;
import app.model.TwelveSlotRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.NotificationListAdapter;

import app.popup.MsgMorePopup;

import app.config2.ApiConstants;
import app.config2.AppConstants;

import listener.EndlessScrollListener;

import callback.ResultCallback;

public class MyMsg_New_Two
extends BaseActivity
implements View.OnClickListener,
AdapterView.OnItemClickListener {
    public static MyMsg_New_Two instance;
    public MyApplication application;
    public View footerView;
    public Handler handler;
    public LoadingImageView loadingImage;
    public LinearLayout loadingLayout;
    public SwipeMenuListView listView;
    public ProgressBar footerProgress;
    public TextView footerText;
    public Button firstPageButton;
    public RelativeLayout leftButton;
    public TextView titleText;
    public RelativeLayout rightButton;
    public TextView rightText;
    public LinearLayout noWifiLayout;
    public PrefsStore store;
    public LinearLayout noLoginLayout;
    public TextView loginButton;
    public int unreadCount = 0;
    public NotificationListAdapter adapter;
    public ArrayList<TwelveSlotRecord> records = new ArrayList<TwelveSlotRecord>();
    public List<TwelveSlotRecord> pendingRecords = new ArrayList<TwelveSlotRecord>();
    public View headerView;
    public RelativeLayout msgLayout;
    public TextView msgCountText;
    public ImageView msgArrow;
    public RelativeLayout notificationLayout;
    public TextView notificationCountText;
    public ImageView notificationArrow;
    public TextView bottomLine;
    public int currentPage = 1;
    public boolean hasMorePages = true;
    public boolean isLoading = false;
    public boolean isDestroyed = false;
    public SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    public LinearLayout loginLayout;
    public boolean headerAdded = false;
    public boolean footerAdded;
    public MessageRef mClickMsgEntity;
    public String idList = ",";
    public MsgMorePopup popupMenu;
    public LinearLayout headLayout;
    public boolean isShowCount = false;
    public boolean isFromTab = false;
    public boolean isLoaded = false;
    public long lastRequestTime = 0L;
    public final long CACHE_DURATION = 60000L;
    public boolean isCheckLogin = false;
    public boolean isDeleting = false;
    public boolean isClearing = false;
    public TextView refreshButton;
    public boolean isFirstEnter = true;
    public boolean isRequestingUnreadCount = false;

    public final void handleBack() {
        if (this.isFromTab && MyApplication.activityStack.size() <= 1) {
            Intent intent = new Intent(this, TabHostAct.class);
            intent.setFlags(67108864);
            this.startActivity(intent);
        }
        this.finish();
    }

    public void goBack() {
        this.handleBack();
    }

    public final void openGiftCenter() {
        this.startActivity(new Intent(this, ForumGiftCenter.class));
    }

    public void finish() {
        MyApplication.getInstance().removeActivity(MyMsg_New_Two.class);
        super.finish();
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        this.sdf = AppUtils.withVancouverTimeZone(this.sdf);
        if (ApiConstants.userToken.equals("")) {
            AppUtils.initServerUrls(this);
        }
        this.setContentView(R.layout.act_my_msg_new);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper helper = new ActivityHelper();
        helper.attach(this);
        this.initImmersionBar(helper);
        instance = this;
        this.isLoading = false;
        this.isDestroyed = false;
        Intent intent = this.getIntent();
        this.isFromTab = intent.getBooleanExtra("isPush", false);
        this.application = MyApplication.getInstance();
        this.application.addActivity(this);
        this.store = new PrefsStore(this);
        if (MyMsg_New.instance != null) {
            MyMsg_New.instance.lastLoadTime = 0L;
        }
        this.initViews();
        this.handler = new ListHandler();
        this.records = new ArrayList<TwelveSlotRecord>();
        this.pendingRecords = new ArrayList<TwelveSlotRecord>();
        this.adapter = new NotificationListAdapter(this, this.records);
        this.popupMenu = new MsgMorePopup(this);
        this.checkLoginAndLoad();
    }

    public final void resetData() {
        this.isCheckLogin = false;
        this.currentPage = 1;
        this.hasMorePages = true;
        this.isLoading = false;
        this.records.clear();
        this.pendingRecords.clear();
        this.lastRequestTime = 0L;
        this.unreadCount = 0;
        this.idList = ",";
    }

    public void checkLoginAndLoad() {
        if (this.store.getString("uid").equals("") || this.store.getString("loginautokey").equals("")) {
            this.resetData();
            this.noLoginLayout.setVisibility(View.VISIBLE);
            this.loginLayout.setVisibility(View.GONE);
        } else {
            this.isCheckLogin = true;
            long timeSinceLastRequest = System.currentTimeMillis() - this.lastRequestTime;
            // within a minute of the last load only the unread counts are refreshed
            if (timeSinceLastRequest < 60000L) {
                this.fetchUnreadCount(true);
            } else {
                this.reloadData();
            }
        }
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (this.savedState != null) {
            return;
        }
        if (this.isFirstEnter) {
            this.isFirstEnter = false;
        } else {
            this.checkLoginAndLoad();
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initViews() {
        this.headLayout = (LinearLayout)this.findViewById(R.id.ll_head);
        this.noLoginLayout = (LinearLayout)this.findViewById(R.id.include_no_login);
        this.loginButton = (TextView)this.findViewById(R.id.ll_to_login);
        this.loginButton.setOnClickListener(this);
        this.loginLayout = (LinearLayout)this.findViewById(R.id.ll_login);
        this.leftButton = (RelativeLayout)this.findViewById(R.id.btn_left);
        this.leftButton.setOnClickListener(this);
        this.leftButton.setVisibility(View.VISIBLE);
        this.titleText = (TextView)this.findViewById(R.id.tv_title);
        this.titleText.setText("\u6211\u7684\u6d88\u606f");
        this.rightButton = (RelativeLayout)this.findViewById(R.id.btn_right);
        this.rightButton.setOnClickListener(this);
        this.rightButton.setVisibility(View.INVISIBLE);
        this.rightText = (TextView)this.findViewById(R.id.tv_right);
        this.rightText.setText("\u7ba1\u7406");
        this.noWifiLayout = (LinearLayout)this.findViewById(R.id.include_nowifi);
        this.loadingLayout = (LinearLayout)this.findViewById(R.id.include_loading);
        this.refreshButton = (TextView)this.findViewById(R.id.tv_refresh);
        this.refreshButton.setOnClickListener(this);
        this.loadingImage = (LoadingImageView)this.findViewById(R.id.img_loading);
        this.loadingImage.loadListAnimation();
        this.listView = (SwipeMenuListView)this.findViewById(R.id.infos_list_view);
        this.footerView = View.inflate(this, R.layout.listview_footer_mymsg, null);
        this.footerProgress = (ProgressBar)this.footerView.findViewById(R.id.getmore_progressbar);
        this.footerText = (TextView)this.footerView.findViewById(R.id.getmore_textview);
        this.firstPageButton = (Button)this.footerView.findViewById(R.id.getmore_textview_firstpage);
        this.firstPageButton.setOnClickListener(this);
        this.listView.setOnScrollListener(new EndlessScrollListener(new ScrollImageLoader()));
        this.listView.addFooterView(this.footerView, null, false);
        this.listView.setOnItemClickListener(this);
        this.bottomLine = (TextView)this.findViewById(R.id.tv_line_bottom);
        this.bottomLine.setVisibility(View.GONE);
        this.headerView = View.inflate(this, R.layout.my_msg_header, null);
        this.listView.addHeaderView(this.headerView);
        this.msgLayout = (RelativeLayout)this.headerView.findViewById(R.id.rl_msg);
        this.msgLayout.setOnClickListener(this);
        this.msgCountText = (TextView)this.headerView.findViewById(R.id.tv_msg);
        this.msgCountText.setText("");
        this.msgCountText.setVisibility(View.GONE);
        this.notificationLayout = (RelativeLayout)this.headerView.findViewById(R.id.rl_notification);
        this.notificationLayout.setOnClickListener(this);
        this.notificationCountText = (TextView)this.headerView.findViewById(R.id.tv_notification);
        this.notificationCountText.setText("");
        this.notificationCountText.setVisibility(View.GONE);
        this.msgArrow = (ImageView)this.headerView.findViewById(R.id.img_sanjiao_msg);
        this.notificationArrow = (ImageView)this.headerView.findViewById(R.id.img_sanjiao_notification);
    }

    public void onDestroy() {
        super.onDestroy();
        this.isDestroyed = true;
        MyMsg_New_Two.instance = null;
    }

    public void showList() {
        this.listView.setVisibility(View.VISIBLE);
        this.listView.setAdapter(this.adapter);
        this.loadingLayout.setVisibility(View.GONE);
        this.loadingImage.stopSpinning();
    }

    public final void reloadData() {
        this.resetData();
        this.lastRequestTime = System.currentTimeMillis();
        this.noLoginLayout.setVisibility(View.GONE);
        this.loginLayout.setVisibility(View.VISIBLE);
        if (!this.headerAdded) {
            this.headerAdded = true;
            ImmersionBar.with(this).titleBar(R.id.ll_head).init();
        }
        if (this.footerAdded) {
            this.footerAdded = false;
            this.listView.addFooterView(this.footerView, null, false);
        }
        if (!this.isLoggedIn()) {
            this.listView.setVisibility(View.GONE);
            this.showNetworkErrorTip();
            this.noWifiLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.noWifiLayout.setVisibility(View.GONE);
        if (!this.hasMorePages) {
            return;
        }
        this.listView.setVisibility(View.GONE);
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.loadingImage.startSpinning();
        this.isLoading = true;
        AppUtils.autoLogin(this, new Handler(){

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (MyMsg_New_Two.this.isDestroyed) {
                    return;
                }
                switch (msg.what) {
                    case 0: {
                        if (MyMsg_New_Two.this.isDestroyed) return;
                        MyMsg_New_Two.this.isLoading = false;
                        Message errorMessage = Message.obtain();
                        Bundle errorBundle = new Bundle();
                        errorBundle.putString("errorStr", msg.getData().getString("errorStr"));
                        errorMessage.setData(errorBundle);
                        errorMessage.what = 5;
                        MyMsg_New_Two.this.handler.sendMessage(errorMessage);
                        return;
                    }
                    case 1: {
                        if (MyMsg_New_Two.this.isDestroyed) return;
                        MyMsg_New_Two.this.isLoading = false;
                        MyMsg_New_Two.this.handler.sendEmptyMessage(0);
                        return;
                    }
                    case 2: {
                        if (MyMsg_New_Two.this.isDestroyed) return;
                        MyMsg_New_Two.this.isLoading = false;
                        MyMsg_New_Two.this.loadMoreData();
                        return;
                    }
                    case 3: {
                        if (MyMsg_New_Two.this.isDestroyed) return;
                        MyMsg_New_Two.this.isLoading = false;
                        Message errorMessage = Message.obtain();
                        Bundle errorBundle = new Bundle();
                        errorBundle.putString("errorStr", msg.getData().getString("errorStr"));
                        errorMessage.setData(errorBundle);
                        errorMessage.what = 5;
                        MyMsg_New_Two.this.handler.sendMessage(errorMessage);
                        return;
                    }
                }
            }
        }, false);
    }

    public final void loadMoreData() {
        if (!this.isLoggedIn()) {
            this.listView.setVisibility(View.GONE);
            this.showNetworkErrorTip();
            this.noWifiLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.noWifiLayout.setVisibility(View.GONE);
        if (!this.hasMorePages) {
            return;
        }
        if (!this.isLoading) {
            this.lastRequestTime = System.currentTimeMillis();
            this.isLoading = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("controlAction", "forum/notice5.9");
            params.put("page", "" + this.currentPage);
            params.put("nored", "" + this.unreadCount);
            params.put("sessionid", this.store.getString("userSessionID"));
            this.isLoading = true;
            HttpHelper.postDefault(this, params, 0, new NoticeListCallback());
        }
    }

    public void fetchUnreadCount(boolean quiet) {
        if (this.isLoading) {
            return;
        }
        if (this.isRequestingUnreadCount) {
            return;
        }
        if (!quiet) {
            this.showLoading2("\u83b7\u53d6\u6d88\u606f...");
        }
        this.isRequestingUnreadCount = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("controlAction", "forum/noreadmessage");
        params.put("sessionid", this.store.getString("userSessionID"));
        HttpHelper.postDefault(this, params, 30000, new MyMsg_New_Two$UnreadCountCallback(this, quiet));
    }

    public void clearNotices(String type) {
        if (!this.isLoggedIn()) {
            this.showNetworkErrorTip();
            return;
        }
        if (this.isClearing) {
            return;
        }
        this.isClearing = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("controlAction", "forum/noticeClear");
        params.put("sessionid", this.store.getString("userSessionID"));
        params.put("type", type);
        HttpHelper.postDefault(this, params, 0, new ClearNoticeCallback(type));
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_left: {
                this.handleBack();
                break;
            }
            case R.id.btn_right: {
                if (this.isLoading) return;
                if (this.isClearing) return;
                this.popupMenu.toggleAt(this.headLayout);
                break;
            }
            case R.id.tv_refresh: {
                if (this.currentPage == 1) {
                    this.reloadData();
                    break;
                }
                this.loadMoreData();
                break;
            }
            case R.id.getmore_textview_firstpage: {
                this.loadMoreData();
                break;
            }
            case R.id.ll_to_login: {
                Intent intent = new Intent(this, LoginAct.class);
                this.startActivity(intent);
                break;
            }
            case R.id.rl_msg: {
                if (!this.isLoggedIn()) {
                    this.showNetworkErrorTip();
                    return;
                }
                if (this.isLoaded) return;
                if (this.store.getString("uid").equals("") || this.store.getString("loginautokey").equals("")) {
                    Intent intent = new Intent(this, LoginAct.class);
                    this.startActivity(intent);
                    return;
                }
                this.isLoaded = true;
                AppUtils.autoLogin(this, new Handler(){

                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (MyMsg_New_Two.this.isDestroyed) {
                            return;
                        }
                        switch (msg.what) {
                            default: {
                                return;
                            }
                            case 0: {
                                MyMsg_New_Two.this.showToast(msg.getData().getString("errorStr"));
                                MyMsg_New_Two.this.isLoaded = false;
                                return;
                            }
                            case 1: {
                                MyMsg_New_Two.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                                MyMsg_New_Two.this.isLoaded = false;
                                return;
                            }
                            case 3: {
                                MyMsg_New_Two.this.showToast(msg.getData().getString("errorStr"));
                                MyMsg_New_Two.this.isLoaded = false;
                                return;
                            }
                            case 2: 
                        }
                        MyMsg_New_Two.this.isLoaded = false;
                        if (MyMsg_New_Two.this.isDestroyed == true) return;
                        Intent intent = new Intent();
                        intent.setClass(MyMsg_New_Two.this, MyMsgList.class);
                        MyMsg_New_Two.this.startActivity(intent);
                    }
                });
                break;
            }
            case R.id.rl_notification: {
                if (!this.isLoggedIn()) {
                    this.showNetworkErrorTip();
                    return;
                }
                if (this.isLoaded) return;
                if (this.store.getString("uid").equals("") || this.store.getString("loginautokey").equals("")) {
                    Intent intent = new Intent(this, LoginAct.class);
                    this.startActivity(intent);
                    return;
                }
                this.isLoaded = true;
                AppUtils.autoLogin(this, new Handler(){

                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (MyMsg_New_Two.this.isDestroyed) {
                            return;
                        }
                        switch (msg.what) {
                            default: {
                                return;
                            }
                            case 0: {
                                MyMsg_New_Two.this.showToast(msg.getData().getString("errorStr"));
                                MyMsg_New_Two.this.isLoaded = false;
                                return;
                            }
                            case 1: {
                                MyMsg_New_Two.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                                MyMsg_New_Two.this.isLoaded = false;
                                return;
                            }
                            case 3: {
                                MyMsg_New_Two.this.showToast(msg.getData().getString("errorStr"));
                                MyMsg_New_Two.this.isLoaded = false;
                                return;
                            }
                            case 2: 
                        }
                        MyMsg_New_Two.this.isLoaded = false;
                        if (MyMsg_New_Two.this.isDestroyed == true) return;
                        Intent intent = new Intent();
                        intent.setClass(MyMsg_New_Two.this, MySystemMsgList.class);
                        MyMsg_New_Two.this.startActivity(intent);
                    }
                });
            }
        }
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position 0 is the list header
        int headerCount = position - 1;
        if (headerCount >= 0) {
            TwelveSlotRecord rec = this.records.get(headerCount);
            String tid = rec.getFourth();
            String pid = rec.getSixth();
            String isGift = rec.getFlag();
            String eleventh = rec.getEleventh();
            if (AppUtils.isNotBlank(eleventh) && eleventh.equals("1")) {
                rec.setEleventh("0");
                this.adapter.notifyDataSetChanged();
                if (MyMsg_New.instance != null) {
                    MyMsg_New.instance.lastLoadTime = 0L;
                }
                this.store.putString("forum_noti_num_str", "");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("controlAction", "forum/noticeClear");
                params.put("sessionid", this.store.getString("userSessionID"));
                params.put("id", rec.getTenth());
                HttpHelper.postDefault(this, params, 0, new ResultCallback(){

                    public void handleOkResult(JSONObject jsonObj) {
                        System.out.println("print info \u8bbe\u4e3a\u5df2\u8bfb jsonObj = " + jsonObj.toString());
                    }

                    public void handleErrorStr(String errorStr) {
                    }

                    public void handleTimeOut() {
                    }

                    public void handleUnknowResult(String result) {
                    }
                });
            }
            if (AppUtils.isNotBlank(isGift) && isGift.equals("1")) {
                String subject = rec.getFifth();
                if (AppUtils.isNotBlank(subject) && subject.indexOf("\u53c2\u4e0e\u62bd\u5956") != -1) {
                    this.startActivity(new Intent(this, ForumGiftCenter.class).putExtra("type", "\u62bd\u5956"));
                } else {
                    this.startActivity(new Intent(this, ForumGiftCenter.class));
                }
            } else {
                if (AppUtils.isBlank(tid)) {
                    tid = "0";
                }
                if (!tid.equals("0")) {
                    Intent detailIntent = new Intent(this, ForumDetail.class);
                    detailIntent.putExtra("tid", tid);
                    detailIntent.putExtra("pid", pid);
                    detailIntent.putExtra("isNotice", "1");
                    this.startActivity(detailIntent);
                }
            }
        }
    }

    public void showClearDialog(String type) {
        String title = type.equals("1") ? "\u6e05\u7a7a\u8bc4\u8bba" : "\u5168\u90e8\u8bbe\u4e3a\u5df2\u8bfb";
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(title);
        if (type.equals("1")) {
            dialog.setDescription("\u8bc4\u8bba\u901a\u77e5\u4f1a\u88ab\u6e05\u7a7a\uff0c\u4f46\u8bc4\u8bba\u4e0d\u4f1a\u4e22\u5931");
        } else {
            dialog.setDescription("\u662f\u5426\u6807\u8bb0\u6240\u6709\u6d88\u606f\u4e3a\u5df2\u8bfb\uff1f");
        }
        dialog.setNegativeButton("\u53d6\u6d88").setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                dialog.dismiss();
                MyMsg_New_Two.this.isClearing = false;
            }
        });
        dialog.setPositiveButton("\u786e\u5b9a").setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                dialog.dismiss();
                MyMsg_New_Two.this.isClearing = false;
                MyMsg_New_Two.this.clearNotices(type);
            }
        });
        dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener(){

            public void onCancel(DialogInterface dialog) {
                MyMsg_New_Two.this.isClearing = false;
            }
        });
        this.isClearing = true;
    }

    public void deleteMessage(MessageRef msg, int position) {
        if (this.isDeleting) {
            return;
        }
        this.isDeleting = true;
        this.showLoading2("\u5220\u9664\u4e2d...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("controlAction", "forum/delsystem");
        params.put("id", msg.getId());
        params.put("type", msg.getType());
        params.put("sessionid", this.store.getString("userSessionID"));
        HttpHelper.postDefault(this, params, 0, new MyMsg_New_Two$DeleteNoticeCallback(this, position, msg));
    }

    public class ClearNoticeCallback
    implements ResultCallback {
        public String action;

        public ClearNoticeCallback(String action) {
            this.action = action;
        }

        public void handleOkResult(JSONObject jsonObj) {
            MyMsg_New_Two.this.isClearing = false;
            String msg = "";
            if (this.action.equals("1")) {
                MyMsg_New_Two.this.rightButton.setVisibility(View.INVISIBLE);
                MyMsg_New_Two.this.records.clear();
                MyMsg_New_Two.this.adapter.notifyDataSetChanged();
                MyMsg_New_Two.this.hasMorePages = false;
                MyMsg_New_Two.this.footerProgress.setVisibility(View.GONE);
                MyMsg_New_Two.this.footerText.setText("\u6ca1\u6709\u66f4\u591a\u6d88\u606f\u4e86");
                MyMsg_New_Two.this.firstPageButton.setVisibility(View.GONE);
                MyMsg_New_Two.this.footerText.setVisibility(View.VISIBLE);
                msg = "\u8bc4\u8bba\u901a\u77e5\u5df2\u6e05\u7a7a";
                if (MyMsg_New.instance != null) {
                    MyMsg_New.instance.lastLoadTime = 0L;
                }
            } else {
                for (int i = 0; i < MyMsg_New_Two.this.records.size(); ++i) {
                    TwelveSlotRecord rec = MyMsg_New_Two.this.records.get(i);
                    rec.setEleventh("0");
                }
                MyMsg_New_Two.this.adapter.notifyDataSetChanged();
                msg = "\u8bbe\u7f6e\u6210\u529f";
                if (MyMsg_New.instance != null) {
                    MyMsg_New.instance.lastLoadTime = 0L;
                }
            }
            MyMsg_New_Two.this.store.putString("forum_noti_num_str", "");
            MyMsg_New_Two.this.showToast(msg);
        }

        public void handleErrorStr(String errorStr) {
            MyMsg_New_Two.this.isClearing = false;
            if (errorStr.equals("forceRelogin")) {
                MyMsg_New_Two.this.store.putString("loginautokey", "");
                MyMsg_New_Two.this.store.putString("uid", "");
                MyMsg_New_Two.this.store.putString("user_name", "");
                MyMsg_New_Two.this.store.putString("userSessionID", "");
                MyMsg_New_Two.this.startActivity(new Intent(MyMsg_New_Two.this, LoginAct.class));
                MyMsg_New_Two.this.finish();
            } else if (errorStr.equals("forceloginauto")) {
                MyMsg_New_Two.this.store.putString("userSessionID", "");
                MyMsg_New_Two.this.isClearing = true;
                AppUtils.autoLogin(MyMsg_New_Two.this, new Handler(){

                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        MyMsg_New_Two.this.isClearing = false;
                        switch (msg.what) {
                            default: {
                                return;
                            }
                            case 0: {
                                MyMsg_New_Two.this.showToast(msg.getData().getString("errorStr"));
                                return;
                            }
                            case 1: {
                                MyMsg_New_Two.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                                return;
                            }
                            case 3: {
                                MyMsg_New_Two.this.showToast(msg.getData().getString("errorStr"));
                                return;
                            }
                            case 2: 
                        }
                        MyMsg_New_Two.this.clearNotices(action);
                    }
                });
            } else {
                MyMsg_New_Two.this.showToast(errorStr);
            }
        }

        public void handleTimeOut() {
            MyMsg_New_Two.this.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5");
            MyMsg_New_Two.this.isClearing = false;
        }

        public void handleUnknowResult(String errorMsg) {
            MyMsg_New_Two.this.isClearing = false;
            MyMsg_New_Two.this.showToast(errorMsg);
        }

    }

    public class NoticeListCallback
    implements ResultCallback {

        public void handleOkResult(JSONObject jsonObj) {
            int originalLength;
            if (MyMsg_New_Two.this.isDestroyed) {
                return;
            }
            try {
                if (MyMsg_New_Two.this.currentPage == 1) {
                    String pmCount = jsonObj.getString("pm");
                    if (AppUtils.isBlank(pmCount)) {
                        pmCount = "0";
                    }
                    if (Integer.parseInt(pmCount) > 99) {
                        pmCount = "99+";
                    }
                    String systemCount = jsonObj.getString("system");
                    if (AppUtils.isBlank(systemCount)) {
                        systemCount = "0";
                    }
                    if (Integer.parseInt(systemCount) > 99) {
                        systemCount = "99+";
                    }
                    try {
                        JSONObject badgeObj = new JSONObject();
                        badgeObj.put("system", jsonObj.optString("system"));
                        badgeObj.put("notice", jsonObj.optString("notice"));
                        badgeObj.put("pm", jsonObj.optString("pm"));
                        if (TabHostAct.instance != null) {
                            TabHostAct.instance.updateBadge(badgeObj, true);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (AppUtils.isNotBlank(pmCount) && !pmCount.equals("0")) {
                        MyMsg_New_Two.this.msgArrow.setVisibility(View.GONE);
                        MyMsg_New_Two.this.msgCountText.setText(pmCount);
                        MyMsg_New_Two.this.msgCountText.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)MyMsg_New_Two.this.msgCountText.getLayoutParams();
                        if (pmCount.equals("99+")) {
                            params.width = DisplayUtils.dpToPx(MyMsg_New_Two.this, 26.0f);
                            MyMsg_New_Two.this.msgCountText.setLayoutParams(params);
                        } else {
                            params.width = DisplayUtils.dpToPx(MyMsg_New_Two.this, 22.0f);
                            MyMsg_New_Two.this.msgCountText.setLayoutParams(params);
                        }
                    } else {
                        MyMsg_New_Two.this.msgCountText.setVisibility(View.GONE);
                        MyMsg_New_Two.this.msgArrow.setVisibility(View.VISIBLE);
                    }
                    if (AppUtils.isNotBlank(systemCount) && !systemCount.equals("0")) {
                        MyMsg_New_Two.this.notificationArrow.setVisibility(View.GONE);
                        MyMsg_New_Two.this.notificationCountText.setText(systemCount);
                        MyMsg_New_Two.this.notificationCountText.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)MyMsg_New_Two.this.notificationCountText.getLayoutParams();
                        if (systemCount.equals("99+")) {
                            params.width = DisplayUtils.dpToPx(MyMsg_New_Two.this, 26.0f);
                            MyMsg_New_Two.this.notificationCountText.setLayoutParams(params);
                        } else {
                            params.width = DisplayUtils.dpToPx(MyMsg_New_Two.this, 22.0f);
                            MyMsg_New_Two.this.notificationCountText.setLayoutParams(params);
                        }
                    } else {
                        MyMsg_New_Two.this.notificationCountText.setVisibility(View.GONE);
                        MyMsg_New_Two.this.notificationArrow.setVisibility(View.VISIBLE);
                    }
                    MyMsg_New_Two.this.showList();
                }
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("ifHaveNextPage", "yes");
                if (jsonObj.isNull("res") || jsonObj.getString("res").equals("") || jsonObj.get("res").equals("null")) {
                    originalLength = 0;
                } else {
                    if (MyMsg_New_Two.this.currentPage == 1) {
                        MyMsg_New_Two.this.unreadCount = Integer.parseInt(jsonObj.getString("nored"));
                    }
                    JSONArray array = jsonObj.getJSONArray("res");
                    originalLength = array.length();
                    for (int i = 0; i < originalLength; ++i) {
                        JSONObject item = (JSONObject)array.get(i);
                        String isShow = item.getString("ishow");
                        if (AppUtils.isNotBlank(isShow) && isShow.equals("1")) {
                            TwelveSlotRecord rec = new TwelveSlotRecord();
                            rec.setSecond(item.getString("author"));
                            rec.setFourth(item.getString("tid"));
                            rec.setThird(item.getString("dateline"));
                            String from_idtype = item.getString("from_idtype");
                            if (AppUtils.isNotBlank(from_idtype) && from_idtype.equals("0")) {
                                rec.setFifth(item.getString("note"));
                            } else {
                                rec.setFifth(item.getString("subject"));
                            }
                            rec.setFirst(item.getString("authorid"));
                            rec.setSixth(item.getString("pid"));
                            rec.setFlag(item.getString("gift"));
                            String thumb = item.getString("thumb");
                            if (AppUtils.isNotBlank(thumb)) {
                                rec.setSeventh(thumb);
                            }
                            rec.setEighth(item.getString("rsubject"));
                            String avatarUrl = item.getString("avatar") + "?" + AppConstants.CURRENT_SHARE_TITLE;
                            avatarUrl = AppUtils.identity(MyMsg_New_Two.this, avatarUrl);
                            rec.setNinth(avatarUrl);
                            String n_id = item.getString("id");
                            String isNew = item.optString("new");
                            if (AppUtils.isBlank(isNew)) {
                                isNew = "0";
                            }
                            rec.setTenth(n_id);
                            rec.setEleventh(isNew);
                            // skip notices already in the list
                            if (!MyMsg_New_Two.this.idList.contains("," + n_id + ",")) {
                                MyMsg_New_Two.this.idList = MyMsg_New_Two.this.idList + n_id + ",";
                                MyMsg_New_Two.this.pendingRecords.add(rec);
                            }
                        }
                    }
                }
                bundle.putInt("nored", MyMsg_New_Two.this.unreadCount);
                // a page shorter than 30 entries is the last one
                if (originalLength < 30) {
                    bundle.putString("ifHaveNextPage", "no");
                }
                message.what = 4;
                message.setData(bundle);
                MyMsg_New_Two.this.handler.sendMessage(message);
            }
            catch (JSONException e) {
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("json", jsonObj.toString());
                message.setData(bundle);
                message.what = 2;
                MyMsg_New_Two.this.handler.sendMessage(message);
            }
            MyMsg_New_Two.this.isLoading = false;
            MyMsg_New_Two.this.lastRequestTime = System.currentTimeMillis();
        }

        public void handleErrorStr(String errorStr) {
            if (MyMsg_New_Two.this.isDestroyed) {
                return;
            }
            MyMsg_New_Two.this.isLoading = false;
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", errorStr);
            message.setData(bundle);
            message.what = 5;
            MyMsg_New_Two.this.handler.sendMessage(message);
            if (MyMsg_New_Two.this.currentPage == 1) {
                MyMsg_New_Two.this.lastRequestTime = 0L;
            }
        }

        public void handleUnknowResult(String errorMsg) {
            if (MyMsg_New_Two.this.isDestroyed) {
                return;
            }
            MyMsg_New_Two.this.isLoading = false;
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", errorMsg);
            message.setData(bundle);
            message.what = 5;
            MyMsg_New_Two.this.handler.sendMessage(message);
            if (MyMsg_New_Two.this.currentPage == 1) {
                MyMsg_New_Two.this.lastRequestTime = 0L;
            }
        }

        public void handleTimeOut() {
            if (MyMsg_New_Two.this.isDestroyed) {
                return;
            }
            MyMsg_New_Two.this.isLoading = false;
            MyMsg_New_Two.this.handler.sendEmptyMessage(0);
            if (MyMsg_New_Two.this.currentPage == 1) {
                MyMsg_New_Two.this.lastRequestTime = 0L;
            }
        }
    }

    @SuppressLint(value={"HandlerLeak"})
    public class ListHandler
    extends Handler {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default: {
                    return;
                }
                case 5: {
                    MyMsg_New_Two.this.loadingLayout.setVisibility(View.GONE);
                    ToastUtil.showMessage(MyMsg_New_Two.this, msg.getData().getString("errorStr"));
                    return;
                }
                case 0: {
                    MyMsg_New_Two.this.loadingLayout.setVisibility(View.GONE);
                    MyMsg_New_Two.this.loadingImage.stopSpinning();
                    MyMsg_New_Two.this.listView.setVisibility(View.GONE);
                    MyMsg_New_Two.this.noWifiLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showNetworkError(MyMsg_New_Two.this);
                    return;
                }
                case 2: {
                    MyMsg_New_Two.this.hasMorePages = false;
                    MyMsg_New_Two.this.footerProgress.setVisibility(View.GONE);
                    MyMsg_New_Two.this.footerText.setText("\u6ca1\u6709\u66f4\u591a\u6d88\u606f\u4e86");
                    MyMsg_New_Two.this.loadingLayout.setVisibility(View.GONE);
                    MyMsg_New_Two.this.showNetworkErrorTip();
                    return;
                }
                case 1: {
                    if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                        MyMsg_New_Two.this.hasMorePages = false;
                        MyMsg_New_Two.this.footerProgress.setVisibility(View.GONE);
                        MyMsg_New_Two.this.footerText.setText("\u6ca1\u6709\u66f4\u591a\u6d88\u606f\u4e86");
                    }
                    MyMsg_New_Two.this.records.clear();
                    MyMsg_New_Two.this.records.addAll(MyMsg_New_Two.this.pendingRecords);
                    MyMsg_New_Two.this.loadingLayout.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable(){

                        public void run() {
                            MyMsg_New_Two.this.listView.setVisibility(View.VISIBLE);
                            MyMsg_New_Two.this.adapter.notifyDataSetChanged();
                            MyMsg_New_Two.this.listView.setAdapter(MyMsg_New_Two.this.adapter);
                            if (MyMsg_New_Two.this.currentPage == 1) {
                                MyMsg_New_Two.this.listView.setSelection(0);
                            }
                            ++MyMsg_New_Two.this.currentPage;
                        }
                    }, 1L);
                    return;
                }
                case 4: 
            }
            Integer nored = msg.getData().getInt("nored");
            if (MyMsg_New_Two.this.currentPage == 1 && nored > 0) {
                MyMsg_New_Two.this.firstPageButton.setVisibility(View.VISIBLE);
                MyMsg_New_Two.this.footerProgress.setVisibility(View.GONE);
                MyMsg_New_Two.this.footerText.setVisibility(View.GONE);
            } else {
                MyMsg_New_Two.this.firstPageButton.setVisibility(View.GONE);
                MyMsg_New_Two.this.footerProgress.setVisibility(View.VISIBLE);
                MyMsg_New_Two.this.footerText.setVisibility(View.VISIBLE);
                if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                    MyMsg_New_Two.this.hasMorePages = false;
                    MyMsg_New_Two.this.footerProgress.setVisibility(View.GONE);
                    MyMsg_New_Two.this.footerText.setText("\u6ca1\u6709\u66f4\u591a\u6d88\u606f\u4e86");
                }
            }
            if (MyMsg_New_Two.this.currentPage == 1) {
                if (MyMsg_New_Two.this.pendingRecords.size() == 0) {
                    MyMsg_New_Two.this.rightButton.setVisibility(View.INVISIBLE);
                } else {
                    MyMsg_New_Two.this.rightButton.setVisibility(View.VISIBLE);
                }
            }
            MyMsg_New_Two.this.records.clear();
            MyMsg_New_Two.this.records.addAll(MyMsg_New_Two.this.pendingRecords);
            MyMsg_New_Two.this.loadingLayout.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable(){

                public void run() {
                    MyMsg_New_Two.this.listView.setVisibility(View.VISIBLE);
                    MyMsg_New_Two.this.adapter.notifyDataSetChanged();
                    if (MyMsg_New_Two.this.currentPage == 1) {
                        MyMsg_New_Two.this.listView.setSelection(0);
                    }
                    ++MyMsg_New_Two.this.currentPage;
                }
            }, 1L);
        }

    }

    public class ScrollImageLoader
    implements EndlessScrollListener.ScrollCallback {

        public void onReachBottom(boolean isScrolling) {
            if (isScrolling && !MyMsg_New_Two.this.isLoading) {
                MyMsg_New_Two.this.loadMoreData();
            }
        }

        public void onFlingChanged(boolean isPaused) {
            MyMsg_New_Two.this.adapter.setImagesPaused(isPaused);
        }

        public void onScrollStarted() {
            MyMsg_New_Two.this.adapter.loadImages = false;
        }

        public void onScroll(int firstVisibleItem, int visibleItemCount) {
            if (MyMsg_New_Two.this.adapter.imagesPaused) {
                MyMsg_New_Two.this.adapter.setImagesPaused(false);
                int firstVisibleItemCurrent = firstVisibleItem - 1;
                if (firstVisibleItemCurrent < 0) {
                    firstVisibleItemCurrent = 0;
                }
                if (MyMsg_New_Two.this.adapter != null) {
                    for (int i = firstVisibleItemCurrent; i < visibleItemCount && i < MyMsg_New_Two.this.records.size(); ++i) {
                        TwelveSlotRecord rec = MyMsg_New_Two.this.records.get(i);
                        ImageView headImg = (ImageView)MyMsg_New_Two.this.listView.findViewWithTag(i + "avatar");
                        if (headImg != null) {
                            String headUrl = rec.getNinth();
                            MyMsg_New_Two.this.adapter.imageLoader.displayImage(headUrl, headImg, MyMsg_New_Two.this.adapter.avatarOptions, MyMsg_New_Two.this.adapter.loadingListener);
                        }
                        String subUrl = rec.getSeventh();
                        if (!AppUtils.isNotBlank(subUrl)) continue;
                        ImageView subImg = (ImageView)MyMsg_New_Two.this.listView.findViewWithTag(i + "subimg");
                        if (subImg == null) continue;
                        String imgUrl = ApiConstants.channelId + subUrl;
                        MyMsg_New_Two.this.adapter.imageLoader.displayImage(imgUrl, subImg, MyMsg_New_Two.this.adapter.subImageOptions, MyMsg_New_Two.this.adapter.loadingListener);
                    }
                }
            }
        }

        public void onScrollStateChanged(int scrollState) {
        }
    }

}

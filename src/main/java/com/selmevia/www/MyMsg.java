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
import com.umeng.analytics.MobclickAgent;
import com.view.LoadingImageView;
import com.view.SwipeMenuListView.SwipeMenuListView;

import app.adapter.NotificationListAdapter;
import app.common.FilterState;
import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.dialog.ConfirmDialog;
import model.ActivityHelper;
import app.model.MessageRef;
import app.model.TwelveSlotRecord;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listener.EndlessScrollListener;
import callback.ResultCallback;

public class MyMsg extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public PrefsStore prefs;
	public Handler handler;
    public MyApplication app30;
    public RelativeLayout rightButton;
    public RelativeLayout leftButton;
    public TextView titleText;
    public TextView rightText;
    public SwipeMenuListView listView;
    public ArrayList<TwelveSlotRecord> items=new ArrayList<TwelveSlotRecord>();
    public NotificationListAdapter adapter;
    public List<TwelveSlotRecord> newItems = new ArrayList<TwelveSlotRecord>();
    public View footerView;
    public ProgressBar footerProgress;
    public TextView footerText;
    public Button firstPageButton;
    public TextView bottomLine;
    public TextView refreshText;
    public LinearLayout noWifiLayout;
    public LinearLayout loadingLayout;
    public LoadingImageView loadingImage;
    public TextView msgCount;
    public TextView notifyCount;
    public ImageView msgArrow;
    public ImageView notifyArrow;
    public View headerView;
    public RelativeLayout msgRow;
    public RelativeLayout notifyRow;
    public boolean loginChecking = false;
    public int noReadCount = 0;
    public boolean fromPush = false;
    public boolean initialized = false;
    public boolean requesting = false;
    public boolean loaded = false;
    public static MyMsg instance;
    public boolean closed = false;
    public boolean fetching = false;
	public boolean deleting = false;
	public MessageRef pendingItem;
	public int page = FilterState.pageIndex;
	public boolean canLoadMore = FilterState.hasMore;
	public boolean clearing = false;
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @SuppressLint("HandlerLeak")
	public class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    loadingLayout.setVisibility(View.GONE);
                    loadingImage.stopSpinning();
                    listView.setVisibility(View.GONE);
                    noWifiLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showNoNetwork(MyMsg.this);
                    break;
                case 1:   	
                	if(msg.getData().getString("ifHaveNextPage").equals("no")){
                		canLoadMore = false;
            			footerProgress.setVisibility(View.GONE);
            			footerText.setText("没有更多数据了");
                	}

    				items.clear();
    				items.addAll(newItems);
					loadingLayout.setVisibility(View.GONE);
    				new Handler().postDelayed(new Runnable() {
            	         public void run() {
                				listView.setVisibility(View.VISIBLE);
        						adapter.notifyDataSetChanged();
        						listView.setAdapter(adapter);
        						page++;
            	         }
                    }, 1);
                	break;
                case 2:
                	canLoadMore = false;
        			footerProgress.setVisibility(View.GONE);
        			footerText.setText("没有更多数据了");
					loadingLayout.setVisibility(View.GONE);
                	showNetworkErrorTip();
                	break;
                case 4:
                	Integer rightButtonNum = msg.getData().getInt("nored");
                	if(page==1 && rightButtonNum>0){
                		firstPageButton.setVisibility(View.VISIBLE);
                		footerProgress.setVisibility(View.GONE);
                    	footerText.setVisibility(View.GONE);
                    }else{
                    	firstPageButton.setVisibility(View.GONE);
                    	footerProgress.setVisibility(View.VISIBLE);
                    	footerText.setVisibility(View.VISIBLE);
                        if(msg.getData().getString("ifHaveNextPage").equals("no")){
                    		canLoadMore = false;
                			footerProgress.setVisibility(View.GONE);
                			footerText.setText("没有更多数据了");
                			if(page==1){
                				listView.removeFooterView(footerView);
                				bottomLine.setVisibility(View.VISIBLE);
                			}
                    	}
                    }

                	if(page==1){
						if(newItems.size()==0){
							rightButton.setVisibility(View.INVISIBLE);
						}else{
							rightButton.setVisibility(View.VISIBLE);
						}
					}

                	items.clear();
    				items.addAll(newItems);
    				loadingLayout.setVisibility(View.GONE);
    				new Handler().postDelayed(new Runnable() {
            	         public void run() {
                				listView.setVisibility(View.VISIBLE);
        						adapter.notifyDataSetChanged();
        						page++;
            	         }
                    }, 1);
                    break;
                case 5:
                    loadingLayout.setVisibility(View.GONE);
                    ToastUtil.showToast(MyMsg.this, msg.getData().getString("errorStr"));
                    break;
                default:
                    break;
            }
        }
    }

    public class NoticeCallback implements ResultCallback {
        @Override
        public void handleErrorStr(String errorStr) {
            if (isClosed(MyMsg.this)) return;
            MyMsg.setRequesting(MyMsg.this, false);
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", errorStr);
            msg.setData(bundle);
            msg.what = 5;
            getHandler(MyMsg.this).sendMessage(msg);
        }

        @Override
        public void handleOkResult(JSONObject json) {
            if (isClosed(MyMsg.this)) return;
            try {
                if(page==1&&!isHeaderShown(MyMsg.this)){
                    String pmStr = json.getString("pm");
                    if (AppUtils.isBlank(pmStr)) pmStr = "0";
                    if(Integer.parseInt(pmStr)>99)pmStr="99+";
            		String systemStr = json.getString("system");
                    if (AppUtils.isBlank(systemStr)) systemStr = "0";
                    if(Integer.parseInt(systemStr)>99)systemStr="99+";

                    prefs.put("forum_noti_num_str", "");
                    prefs.put("last_time_forum_noti_num", "");

                    if(AppUtils.isNotBlank(pmStr)&&!pmStr.equals("0")){
                    	msgArrow.setVisibility(View.GONE);
                    	msgCount.setText(pmStr);
                    	msgCount.setVisibility(View.VISIBLE);
                    	LinearLayout.LayoutParams msgCountParams = (LinearLayout.LayoutParams) msgCount.getLayoutParams();
                    	if(pmStr.equals("99+")){
                			msgCountParams.width = DisplayUtils.dpToPx(MyMsg.this, 26.0F);
                    		msgCount.setLayoutParams(msgCountParams);
                    	}else{
                			msgCountParams.width = DisplayUtils.dpToPx(MyMsg.this, 22.0F);
                    		msgCount.setLayoutParams(msgCountParams);
                    	}
                    }else{
                    	msgCount.setVisibility(View.GONE);
                    	msgArrow.setVisibility(View.VISIBLE);
                    }
                    
                    if(AppUtils.isNotBlank(systemStr)&&!systemStr.equals("0")){
                    	notifyArrow.setVisibility(View.GONE);
                    	notifyCount.setText(systemStr);
                    	notifyCount.setVisibility(View.VISIBLE);
                    	LinearLayout.LayoutParams notifyCountParams = (LinearLayout.LayoutParams) notifyCount.getLayoutParams();
                    	if(systemStr.equals("99+")){
                    		notifyCountParams.width = DisplayUtils.dpToPx(MyMsg.this, 26.0F);
                        	notifyCount.setLayoutParams(notifyCountParams);
                    	}else{
                    		notifyCountParams.width = DisplayUtils.dpToPx(MyMsg.this, 22.0F);
                        	notifyCount.setLayoutParams(notifyCountParams);
                    	}
                    }else{
                    	notifyCount.setVisibility(View.GONE);
                    	notifyArrow.setVisibility(View.VISIBLE);
                    }
                    showNoticeList();
                }
                
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("ifHaveNextPage", "yes");
                int listCount = 0;
                if (!json.isNull("res") && !json.getString("res").equals("") && !json.get("res").equals("null")) {
                	MyMsg.setNoReadCount(MyMsg.this, Integer.parseInt(json.getString("nored")));
                	JSONArray itemArray = json.getJSONArray("res");
                	listCount = itemArray.length();
					for(int i=0;i<listCount;i++){
						JSONObject item = (JSONObject) itemArray.get(i);
						String ishow = item.getString("ishow");
						if (AppUtils.isNotBlank(ishow) && ishow.equals("1")){
							TwelveSlotRecord itemObj = new TwelveSlotRecord();
							itemObj.setSecond(item.getString("author"));
							itemObj.setFourth(item.getString("tid"));
							itemObj.setThird(item.getString("dateline"));
							String fromIdType = item.getString("from_idtype");
							if (AppUtils.isNotBlank(fromIdType) && fromIdType.equals("0")){
								itemObj.setFifth(item.getString("note"));
							}else{
								itemObj.setFifth(item.getString("subject"));
							}
							itemObj.setFirst(item.getString("authorid"));
							itemObj.setSixth(item.getString("pid"));
							itemObj.setFlag(item.getString("gift"));
							String thumb = item.getString("thumb");
							if (AppUtils.isNotBlank(thumb)){
								itemObj.setSeventh(thumb);
							}
							itemObj.setEighth(item.getString("rsubject"));
							String itemAvatar = item.getString("avatar");
							itemAvatar += "?" + AppConstants.CURRENT_SHARE_TITLE;
							itemAvatar = AppUtils.identity(MyMsg.this, itemAvatar);
							itemObj.setNinth(itemAvatar);
							newItems.add(itemObj);
						} 
					}
                }

				bundle.putInt("nored", getNoReadCount(MyMsg.this));
                if(listCount<30){
                	bundle.putString("ifHaveNextPage", "no");
                }
                msg.what = 4;
                msg.setData(bundle);
                getHandler(MyMsg.this).sendMessage(msg);
            } catch (JSONException e) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("json", json.toString());
                msg.setData(bundle);
                msg.what = 2;
                MyMsg.getHandler(MyMsg.this).sendMessage(msg);
            }
            MyMsg.setRequesting(MyMsg.this, false);
        }

        @Override
        public void handleTimeOut() {
            if (isClosed(MyMsg.this)) return;
            MyMsg.setRequesting(MyMsg.this, false);
            getHandler(MyMsg.this).sendEmptyMessage(0);
        }

        @Override
        public void handleUnknowResult(String unknownStr) {
            if (isClosed(MyMsg.this)) return;
            MyMsg.setRequesting(MyMsg.this, false);
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr", unknownStr);
            msg.setData(bundle);
            msg.what = 5;
            getHandler(MyMsg.this).sendMessage(msg);
        }
    }

    public class ClearCallback implements ResultCallback {
        @Override
        public void handleErrorStr(String str) {
        	MyMsg.setClearing(MyMsg.this, false);
            if (str.equals("forceRelogin")) {
                prefs.put("loginautokey", "");
                prefs.put("uid", "");
                prefs.put("user_name", "");
                prefs.put("userSessionID", "");
                Intent i = new Intent(MyMsg.this, LoginAct.class);
                startActivity(i);
                finish();
            } else if (str.equals("forceloginauto")) {
            	prefs.put("userSessionID", "");
            	MyMsg.setClearing(MyMsg.this, true);
            	AppUtils.autoLogin(MyMsg.this, new Handler() {
			        	@Override
			        	public void handleMessage(Message msg) {
			        		super.handleMessage(msg);
			        		MyMsg.setClearing(MyMsg.this, false);
			        		switch (msg.what) {
			        			case 1:
			        				showToast("请求超时，请检查网络后重试");
			        				break;
			        			case 2:
			        				clearComments();
			        				break;
			        			case 3:
			        				String errorStr = msg.getData().getString("errorStr");
			        				showToast(errorStr);
			        				break;
			        			case 0:
			        				showToast(msg.getData().getString("errorStr"));
				        		default:
				        			break;
			        		}
			        	}
			        });
            } else {
                showToast(str);
            }
        }

        @Override
        public void handleOkResult(JSONObject json) {
        	MyMsg.setClearing(MyMsg.this, false);
        	rightButton.setVisibility(View.INVISIBLE);
			items.clear();
			listView.removeFooterView(footerView);
			adapter.notifyDataSetChanged();
			canLoadMore = false;
			showToast("评论已清空");
        }

        @Override
        public void handleTimeOut() {
        	showToast("请求超时，请检查网络后再试");
        	MyMsg.setClearing(MyMsg.this, false);
        }

        @Override
        public void handleUnknowResult(String unknownStr) {
        	MyMsg.setClearing(MyMsg.this, false);
            showToast(unknownStr);
        }
    }

    public class CountCallback implements ResultCallback {
        @Override
        public void handleErrorStr(String errorStr) {
            if (isClosed(MyMsg.this)) return;
            if (errorStr.equals("forceRelogin")) {
                prefs.put("loginautokey", "");
                prefs.put("uid", "");
                prefs.put("user_name", "");
                prefs.put("userSessionID", "");
                Intent i = new Intent(MyMsg.this, LoginAct.class);
                startActivity(i);
            } else if (errorStr.equals("forceloginauto")) {
                prefs.put("userSessionID", "");
                AppUtils.autoLogin(MyMsg.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isClosed(MyMsg.this)) return;
                        super.handleMessage(msg);
                        if (msg.what == 2) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("controlAction", "forum/noreadmessage");
                            params.put("sessionid", prefs.get("userSessionID"));
    						HttpHelper.postDefault(MyMsg.this, params, 15000, new CountCallback());
                        }
                    }
                }, false);
            } else {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("errorStr", errorStr);
                msg.setData(bundle);
                msg.what = 5;
                MyMsg.getHandler(MyMsg.this).sendMessage(msg);
            }
        }

        @Override
        public void handleOkResult(JSONObject json) {
            if (isClosed(MyMsg.this)) return;
            try {
            	String msgStr = json.getString("pm");
                if (AppUtils.isBlank(msgStr)) msgStr = "0";
                if(Integer.parseInt(msgStr)>99)msgStr="99+";
                String systemStr = json.getString("system");
                if (AppUtils.isBlank(systemStr)) systemStr = "0";
                if(Integer.parseInt(systemStr)>99)systemStr="99+";

                prefs.put("forum_noti_num_str", "");
                prefs.put("last_time_forum_noti_num", "");

                if(AppUtils.isNotBlank(msgStr)&&!msgStr.equals("0")){
                	msgArrow.setVisibility(View.GONE);
                	msgCount.setText(msgStr);
                	msgCount.setVisibility(View.VISIBLE);
                	LinearLayout.LayoutParams msgCountParams = (LinearLayout.LayoutParams) msgCount.getLayoutParams();
                	if(msgStr.equals("99+")){
            			msgCountParams.width = DisplayUtils.dpToPx(MyMsg.this, 26.0F);
                		msgCount.setLayoutParams(msgCountParams);
                	}else{
            			msgCountParams.width = DisplayUtils.dpToPx(MyMsg.this, 22.0F);
                		msgCount.setLayoutParams(msgCountParams);
                	}
                }else{
                	msgCount.setVisibility(View.GONE);
                	msgArrow.setVisibility(View.VISIBLE);
                }
                
                if(AppUtils.isNotBlank(systemStr)&&!systemStr.equals("0")){
                	notifyArrow.setVisibility(View.GONE);
                	notifyCount.setText(systemStr);
                	notifyCount.setVisibility(View.VISIBLE);
                	LinearLayout.LayoutParams notifyCountParams = (LinearLayout.LayoutParams) notifyCount.getLayoutParams();
                	if(systemStr.equals("99+")){
                		notifyCountParams.width = DisplayUtils.dpToPx(MyMsg.this, 26.0F);
                    	notifyCount.setLayoutParams(notifyCountParams);
                	}else{
                		notifyCountParams.width = DisplayUtils.dpToPx(MyMsg.this, 22.0F);
                    	notifyCount.setLayoutParams(notifyCountParams);
                	}
                }else{
                	notifyCount.setVisibility(View.GONE);
                	notifyArrow.setVisibility(View.VISIBLE);
                }
				showNoticeList();
            } catch (JSONException e) {
                if (isClosed(MyMsg.this)) return;
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("json", json.toString());
                msg.setData(bundle);
                msg.what = 2;
                MyMsg.getHandler(MyMsg.this).sendMessage(msg);
            }
        }

        @Override
        public void handleTimeOut() {
            if (isClosed(MyMsg.this)) return;
            getHandler(MyMsg.this).sendEmptyMessage(0);
        }

        @Override
        public void handleUnknowResult(String unknownStr) {
            if (isClosed(MyMsg.this)) return;
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("json", unknownStr);
            msg.setData(bundle);
            msg.what = 2;
            MyMsg.getHandler(MyMsg.this).sendMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            return;

        timeFormat = AppUtils.withVancouverTimeZone(timeFormat);

        if (ApiConstants.userToken.equals("")) {
        	AppUtils.initServerUrls(this);
        }
        setContentView(R.layout.act_my_msg);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper helper = new ActivityHelper();
        helper.attach(this);
        initImmersionBar(helper);

        instance = this;

        requesting = false;
        closed = false;

        fromPush = getIntent().getBooleanExtra("isPush", false);
		app30 = MyApplication.getInstance();
		app30.addActivity(this);
        prefs = new PrefsStore(this);

        bindViews();
        initData();
    }

    public void clearComments(){
    	if(!isLoggedIn()){
			showNoNetworkTip();
        	return;
        }

        if(!clearing){
			clearing = true;
			HashMap<String, String> params = new HashMap<>();
            params.put("controlAction", "forum/noticeClear");
            params.put("sessionid", prefs.get("userSessionID"));
			HttpHelper.postDefault(MyMsg.this, params, 0, new ClearCallback());
        }
    }
    public void deleteMessage(MessageRef item, int position){
    	if(deleting){
    		return;
    	}

    	deleting = true;
    	showLoading2("删除中...");
		HashMap<String, String> params = new HashMap<>();
        params.put("controlAction", "forum/delsystem");
        params.put("id", item.getId());
        params.put("type", item.getType());
        params.put("sessionid", prefs.get("userSessionID"));
		HttpHelper.postDefault(MyMsg.this, params, 0, new DeleteCallback(MyMsg.this, position, item));
    }

	public void bindViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("我的消息");

		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.INVISIBLE);
		
		rightText = (TextView) findViewById(R.id.tv_right);
		rightText.setText("清空");
		
		noWifiLayout = (LinearLayout)findViewById(R.id.include_nowifi);

		loadingLayout = (LinearLayout)findViewById(R.id.include_loading);

		refreshText = (TextView) findViewById(R.id.tv_refresh);
		refreshText.setOnClickListener(this);

		loadingImage = (LoadingImageView)findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();

		// 全部列表
		listView = (SwipeMenuListView)findViewById(R.id.infos_list_view);

		footerView = View.inflate(this,
				R.layout.listview_footer_mymsg, null);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView
				.findViewById(R.id.getmore_textview);
		firstPageButton = (Button) footerView
				.findViewById(R.id.getmore_textview_firstpage);
		firstPageButton.setOnClickListener(this);

		EndlessScrollListener scrollListener = new EndlessScrollListener(new FooterScrollCallback());
        listView.setOnScrollListener(scrollListener);
		listView.addFooterView(footerView, null, false);

        listView.setOnItemClickListener(MyMsg.this);

		bottomLine = (TextView)findViewById(R.id.tv_line_bottom);
		bottomLine.setVisibility(View.GONE);

		headerView = View.inflate(this, R.layout.my_msg_header, null);
		msgRow = (RelativeLayout)headerView.findViewById(R.id.rl_msg);
		msgRow.setOnClickListener(this);
		msgCount = (TextView)headerView.findViewById(R.id.tv_msg);
		msgCount.setText("");
		msgCount.setVisibility(View.GONE);
		
		notifyRow = (RelativeLayout)headerView.findViewById(R.id.rl_notification);
		notifyRow.setOnClickListener(this);
		notifyCount = (TextView)headerView.findViewById(R.id.tv_notification);
		notifyCount.setText("");
		notifyCount.setVisibility(View.GONE);
		
		msgArrow = (ImageView)headerView.findViewById(R.id.img_sanjiao_msg);
		notifyArrow = (ImageView)headerView.findViewById(R.id.img_sanjiao_notification);
	}

    public final void checkLoginAndRefresh() {
        if (isLoggedIn()) {
            noWifiLayout.setVisibility(View.GONE);
            if (!canLoadMore) {
                return;
            }
            listView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.startSpinning();
            if (!isHeaderShown(MyMsg.this)) {
                loadNotices();
            } else {
                loadNotices();
            }
        } else {
            listView.setVisibility(View.GONE);
            showNoNetworkTip();
            noWifiLayout.setVisibility(View.VISIBLE);
        }
    }

	public void fetchUnread(final boolean silent) {
		if (!isHeaderShown(this)) {
			return;
		}

		if (fetching) {
			return;
		}

		if(!silent){
			showLoading2("获取消息...");
		}
		fetching = true;
		HashMap<String, String> params = new HashMap<>();
        params.put("controlAction", "forum/noreadmessage");
        params.put("sessionid", prefs.get("userSessionID"));
		HttpHelper.postDefault(this, params, 30000, new NoReadCallback(MyMsg.this, silent));
	}

	public void initData() {
	    handler = new MsgHandler();
        items = new ArrayList<>();
        newItems = new ArrayList<>();

        //适配器 开始
        adapter = new NotificationListAdapter(this, items);
        //适配器 结束

        checkLoginAndRefresh();
	}
    
    public void showNoticeList() {
    	listView.addHeaderView(headerView);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        loaded = true;
        loadingLayout.setVisibility(View.GONE);
        loadingImage.stopSpinning();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			{
				onBackKey();
			}
			break;
		case R.id.btn_right:
			{
				if(requesting){
					return;
				}

				if(clearing){
					return;
				}
				
				final ConfirmDialog dialog = new ConfirmDialog(MyMsg.this);
				dialog.setMessage("清空评论");
				dialog.setDescription("评论通知会被清空，但评论不会丢失");
				dialog.setNegativeButton("取消")
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							MyMsg.setClearing(MyMsg.this, false);
						}
					});
				dialog.setPositiveButton("确定")
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							MyMsg.setClearing(MyMsg.this, false);
							clearComments();
						}
					});
				dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						MyMsg.setClearing(MyMsg.this, false);
					}
				});
				clearing = true;
			}
			break;
		case R.id.tv_refresh:
			checkLoginAndRefresh();
			break;
		case R.id.getmore_textview_firstpage:
			loadNotices();
			break;
		case R.id.rl_msg:
			if(!isLoggedIn()){
				showNoNetworkTip();
            	return;
            }

			if(loginChecking) return;
			if(prefs.get("uid").equals("") || prefs.get("loginautokey").equals("")){
                Intent intent = new Intent(this, LoginAct.class);
                startActivity(intent);
            }else{
            	loginChecking = true;
            	AppUtils.autoLogin(this, new Handler() {
		        	@Override
		        	public void handleMessage(Message msg) {
		        		super.handleMessage(msg);

		        		if (isClosed(MyMsg.this)) return;
		        		
		        		switch (msg.what) {
		        			case 0:
		        				String errorStr = msg.getData().getString("errorStr");
		        				showToast(errorStr);
		        				MyMsg.setLoginChecking(MyMsg.this, false);
		        				break;
		        			case 1:
		        				showToast("请求超时，请检查网络后重试");
		        				MyMsg.setLoginChecking(MyMsg.this, false);
		        				break;
		        			case 2:
		        				MyMsg.setLoginChecking(MyMsg.this, false);
		        				if (isClosed(MyMsg.this)) return;
				  				Intent intentMsg = new Intent();
				  			 	intentMsg.setClass(MyMsg.this, MyMsgList.class);
				  			 	startActivity(intentMsg);
		        				break;
		        			case 3:
		        				errorStr = msg.getData().getString("errorStr");
		        				showToast(errorStr);
		        				MyMsg.setLoginChecking(MyMsg.this, false);
		        				break;
		        			default:
		        				break;
		        		}
		        	}
		        });
			}
			break;
		case R.id.rl_notification:
			if(!isLoggedIn()){
				showNoNetworkTip();
            	return;
            }

			if(loginChecking) return;
			if(prefs.get("uid").equals("") || prefs.get("loginautokey").equals("")){
	        	Intent intent = new Intent(this, LoginAct.class);
	        	startActivity(intent);
	    	}else{
	    		loginChecking = true;
            	AppUtils.autoLogin(this, new Handler() {
		        	@Override
		        	public void handleMessage(Message msg) {
		        		super.handleMessage(msg);

		        		if (isClosed(MyMsg.this)) return;
		        		
		        		switch (msg.what) {
		        			case 0:
		        				String errorStr = msg.getData().getString("errorStr");
		        				showToast(errorStr);
		        				MyMsg.setLoginChecking(MyMsg.this, false);
		        				break;
		        			case 1:
		        				showToast("请求超时，请检查网络后重试");
		        				MyMsg.setLoginChecking(MyMsg.this, false);
		        				break;
		        			case 2:
		        				MyMsg.setLoginChecking(MyMsg.this, false);
		        				if (isClosed(MyMsg.this)) return;
				                Intent intent = new Intent();
				                intent.setClass(MyMsg.this, MySystemMsgList.class);
				                startActivity(intent);
		        				break;
		        			case 3:
		        				errorStr = msg.getData().getString("errorStr");
		        				showToast(errorStr);
		        				MyMsg.setLoginChecking(MyMsg.this, false);
		        				break;
		        			default:
		        				break;
		        		}
		        	}
		        });
	    	}
            
            break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has a header row, so item indexes are shifted by one
		int index = position - 1;
		if (index >= 0) {
			TwelveSlotRecord item = items.get(index);
			String tid = item.getFourth();
			String pid = item.getSixth();
			String gift = item.getFlag();
			if (AppUtils.isNotBlank(gift) && gift.equals("1")) {
				String content = item.getFifth();
				if (AppUtils.isNotBlank(content) && content.indexOf("参与抽奖") != -1) {
					startActivity(new Intent(this, ForumGiftCenter.class).putExtra("type", "抽奖"));
				} else {
					startActivity(new Intent(this, ForumGiftCenter.class));
				}
			} else {
				if (AppUtils.isBlank(tid)) {
					tid = "0";
				}
				if (!tid.equals("0")) {
					Intent intent = new Intent(this, ForumDetail.class);
					intent.putExtra("tid", tid);
					intent.putExtra("pid", pid);
					intent.putExtra("isNotice", "1");
					startActivity(intent);
				}
			}
		}
	}
	
	public final void onBackKey(){
		if(fromPush && MyApplication.activityStack.size()<=1){
			Intent homeIntent = new Intent(MyMsg.this, TabHostAct.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			MyMsg.this.finish();
		}else{
			MyMsg.this.finish();
		}
	}

	public void goBack() {
		onBackKey();
	}

	public final void openGiftCenter() {
		startActivity(new Intent(this, ForumGiftCenter.class));
	}
	
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(MyMsg.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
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
		
		if (savedState != null)
			return;

		MyMsg.this.fetchUnread(true);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    closed = true;
	    instance = null;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
	
	public class FooterScrollCallback implements EndlessScrollListener.ScrollCallback {

        @Override
        public void onScroll(int firstVisibleItem, int visibleItemCount) {
            if (adapter.imagesPaused) {
                adapter.setImagesPaused(false);
                int startIndex = firstVisibleItem - 1;
                if (startIndex < 0) startIndex = 0;
                if (adapter != null) {
                    for (int i = startIndex; i < visibleItemCount && i < items.size(); i++) {
                    	TwelveSlotRecord item = items.get(i);
						ImageView avatar = (ImageView) listView.findViewWithTag(i + "avatar");
						if (avatar != null) {
							String avatarUrl = item.getNinth();
							adapter.imageLoader.displayImage(avatarUrl, avatar, adapter.avatarOptions, adapter.loadingListener);
						}
						
						String smallImgUrl = item.getSeventh();
						if (AppUtils.isNotBlank(smallImgUrl)) {
							ImageView smallImg = (ImageView) listView.findViewWithTag(i + "subimg");
							if (smallImg != null) {
								smallImgUrl = ApiConstants.channelId + smallImgUrl;
								adapter.imageLoader.displayImage(smallImgUrl, smallImg, adapter.subImageOptions, adapter.loadingListener);
							}
						}
                    }
                }
            }
        }
        
        @Override
        public void onReachBottom(boolean scrollUp){
            if (scrollUp && !isRequesting(MyMsg.this)) {
            	reloadNotices(MyMsg.this);
            }
        }

        @Override
        public void onScrollStateChanged(int scrollState) { }

        @Override
        public void onFlingChanged(boolean paused) {
            adapter.setImagesPaused(paused);
        }

        @Override
        public void onScrollStarted() {
            adapter.loadImages = false;
        }
    }

    public final void loadNotices() {
        if (!isLoggedIn()) {
            listView.setVisibility(View.GONE);
            showNoNetworkTip();
            noWifiLayout.setVisibility(View.VISIBLE);
            return;
        }
        noWifiLayout.setVisibility(View.GONE);
        if (!canLoadMore) {
            return;
        }

        if (!requesting) {
            requesting = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("controlAction", "forum/notice5.9");
            params.put("page", page + "");
            params.put("nored", noReadCount + "");
            params.put("sessionid", prefs.get("userSessionID"));
            requesting = true;
            HttpHelper.postDefault(MyMsg.this, params, 0, new NoticeCallback());
        }
    }

    public static ProgressBar getFooterProgress(MyMsg activity) {
        return activity.footerProgress;
    }

    public static TextView getFooterText(MyMsg activity) {
        return activity.footerText;
    }

    public static Button getFirstPageButton(MyMsg activity) {
        return activity.firstPageButton;
    }

    public static View getFooterView(MyMsg activity) {
        return activity.footerView;
    }

    public static TextView getBottomLine(MyMsg activity) {
        return activity.bottomLine;
    }

    public static RelativeLayout getRightButton(MyMsg activity) {
        return activity.rightButton;
    }

    public static boolean setLoginChecking(MyMsg activity, boolean loginChecking) {
        return activity.loginChecking = loginChecking;
    }

    public static boolean setClearing(MyMsg activity, boolean clearing) {
        return activity.clearing = clearing;
    }

    public static boolean setFetching(MyMsg activity, boolean fetching) {
        return activity.fetching = fetching;
    }

    public static NotificationListAdapter getAdapter(MyMsg activity) {
        return activity.adapter;
    }

    public static boolean setDeleting(MyMsg activity, boolean deleting) {
        return activity.deleting = deleting;
    }

    public static ArrayList getItems(MyMsg activity) {
        return activity.items;
    }

    public static SwipeMenuListView getListView(MyMsg activity) {
        return activity.listView;
    }

    public static boolean isClosed(MyMsg activity) {
        return activity.closed;
    }

    public static int setNoReadCount(MyMsg activity, int noReadCount) {
        return activity.noReadCount = noReadCount;
    }

    public static Handler getHandler(MyMsg activity) {
        return activity.handler;
    }

    public static int getNoReadCount(MyMsg activity) {
        return activity.noReadCount;
    }

    public static int getPage(MyMsg activity) {
        return activity.page;
    }

    public static int incrementPage(MyMsg activity) {
        return activity.page++;
    }

    public static boolean isHeaderShown(MyMsg activity) {
        return activity.loaded;
    }

    public static boolean isRequesting(MyMsg activity) {
        return activity.requesting;
    }

    public static boolean setRequesting(MyMsg activity, boolean requesting) {
        return activity.requesting = requesting;
    }

    public static void reloadNotices(MyMsg activity) {
        activity.loadNotices();
    }

    public static boolean setCanLoadMore(MyMsg activity, boolean canLoadMore) {
        return activity.canLoadMore = canLoadMore;
    }
}

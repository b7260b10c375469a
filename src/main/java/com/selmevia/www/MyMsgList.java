/*
 * Shows the signed-in user's private-message conversations as a paged, swipeable list. onCreate
 * checks login, builds the views, then posts a "forum/pmlist" request. MsgListCallback parses each
 * page's "res" array into SixSlotRecord rows. The first page attaches the adapter and footer, and
 * later pages, fetched by loadMore when the scroll listener reports the bottom, are appended. Each
 * row's swipe menu offers reply or delete. Delete posts "forum/pmdelete", and DeleteCallback
 * removes the row by its position. The shared flags page, hasMore, loading and deleting keep
 * requests in order, and the record slots hold first=new flag, second=lastauthor, third=posttime,
 * fourth=message, fifth=touid and sixth=avatar URL.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.view.SwipeMenuListView.SwipeMenuListView;

import app.adapter.MsgListAdapter;
import app.config2.AppConstants;
import model.ActivityHelper;
import app.model.SixSlotRecord;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;

import listener.EndlessScrollListener;
import app.listener.ImageLoadListener;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipemenu.SwipeMenu;
import swipemenu.SwipeMenuCreator;
import swipemenu.SwipeMenuItem;

/**
 * Activity that acts as its own click listener for the title-bar buttons and its own item-click
 * listener for the conversation rows.
 */
public class MyMsgList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public RelativeLayout leftButton, rightButton;
    public TextView rightText, titleText, noDataText;
    public MsgListAdapter adapter;
    public SwipeMenuListView listView;
    /**
     * The adapter is built on this same list object, so responses and deletes change it in place
     * with clear, addAll and remove rather than assigning a new list.
     */
    public ArrayList<SixSlotRecord> messages = new ArrayList<>();
    /**
     * Holds the rows parsed from one response before they are merged into messages; loadMore
     * clears it before each request.
     */
    public ArrayList<SixSlotRecord> pendingMessages = new ArrayList<>();
    /**
     * Built by loadMessages and reused by loadMore, which overwrites only page and sessionid, so
     * controlAction carries over from the first request.
     */
    public HashMap<String, String> requestParams = new HashMap<>();
    public View footerView;
    public TextView footerText;
    public ProgressBar footerProgress;
    public LinearLayout noDataLayout;
    public PrefsStore prefs;
    /**
     * Holds "yes" or "no". It becomes "no" once a page returns fewer than 15 rows, and after that
     * loadMore stops at its first check.
     */
    public String hasMore = "yes";
    /**
     * Selects the first-response branch in MsgListCallback, which attaches the footer and adapter;
     * it is cleared after that branch runs.
     */
    public boolean firstLoad = true;
    /**
     * One-based page number sent with each list request; it goes up only after a response that
     * leaves hasMore at "yes".
     */
    public int page = 1;
    /**
     * True while a list request or an auto-login is in flight, so onReachBottom does not start a
     * second request.
     */
    public boolean loading = false;
    /**
     * True while a delete or its auto-login retry is pending; deleteMessage returns at once while
     * it is set.
     */
    public boolean deleting = false;
    /**
     * Set in onDestroy so that RefreshCallback can ignore responses that arrive after the activity
     * is gone.
     */
    public boolean destroyed = false;
    public DisplayImageOptions imageOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a restore from saved state the method returns right after super, so no layout or
        // request is set up on that path.
        if (savedInstanceState != null) {
            return;
        }
        // Without a login the activity shows a tip and finishes before any layout is inflated.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            finish();
            return;
        }
        setContentView(R.layout.act_my_msg_list);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper helper = new ActivityHelper();
        helper.attach(this);
        setActivityHelper(helper);
        // Registers with the application's activity list; finish removes it again.
        MyApplication.getInstance().addActivity(this);
        prefs = new PrefsStore(this);

        // The default avatar covers the loading, empty-URL and failed cases. RGB_565 uses 2 bytes
        // per pixel against 4 for ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.tab_mine_avatar_default)         // 缺省显示的图像
            .showImageForEmptyUri(R.drawable.tab_mine_avatar_default)   // url爲空時顯示的图像
            .showImageOnFail(R.drawable.tab_mine_avatar_default)    // 下载失败时显示的图像
                .cacheInMemory(false)  // 是否內存中缓存图片
                .cacheOnDisk(true)  //是否SD卡中缓存图片
                .considerExifParams(true)  // 例如判断是否处于横向、翻转等  默认false
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)  // 缩放类型
                .displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(this, 2.0F))) // 设置圆角等效果
                .bitmapConfig(Bitmap.Config.RGB_565) // 图片解析类型，32位和16位的差别主要是  32位色的图片能够提供全透明和半透明效果
                .build();

        // initViews must run first, because loadMessages writes titleText and the callback needs
        // listView, the footer and the no-data views.
        initViews();
        initData();
    }

    public void initViews() {
        leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightButton = (RelativeLayout) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        // The right button opens PostMsg to compose a new message.
        rightButton.setVisibility(View.VISIBLE);
        rightText= (TextView) findViewById(R.id.tv_right);
        rightText.setText("发信");
        titleText = (TextView) findViewById(R.id.tv_title);
        listView = (SwipeMenuListView) findViewById(R.id.mine_listview);
        // The footer is only inflated here; it is attached to the list on the first response, and
        // only while more pages remain.
        footerView = View.inflate(this, R.layout.listview_footer, null);
        footerProgress= (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
        footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
        // EndlessScrollListener passes its scroll events to MsgScrollListener, which drives paging
        // and avatar reloading.
        listView.setOnScrollListener(new EndlessScrollListener(new MsgScrollListener()));
        // A fully transparent selector, so pressed rows show no highlight.
        listView.setSelector(new ColorDrawable(0x00000000));
        listView.setOnItemClickListener(this);
        // The list stays hidden until the first page decides between showing the rows and showing
        // the no-data panel.
        listView.setVisibility(View.GONE);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Adds two 90dp items in order: an orange reply item and a red delete item. The order
            // fixes the index seen in onMenuItemClick, where 0 means reply and 1 means delete.
            @Override
            public void create(SwipeMenu menu) {
                // create "reply" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x9C,
                        0x00)));
                // set item width
                openItem.setWidth(DisplayUtils.dpToPx(MyMsgList.this, 90.0F));
                // set item title
                openItem.setTitle("回复");
                // set item title fontsize
                openItem.setTitleSize(16);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x3A,
                        0x31)));
                // set item width
                deleteItem.setWidth(DisplayUtils.dpToPx(MyMsgList.this, 90.0F));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position is used directly as an index into messages, and the index picks
                // which adapter action handles that record.
                switch (index) {
                    case 0:
                        // reply
                        adapter.openDetail(messages.get(position));

                        break;
                    case 1:
                        // delete
                        adapter.confirmDelete(messages.get(position), position);

                        break;
                }
                return false;
            }
        });

        // The no-data panel stays hidden until the first page comes back empty or the last row is
        // deleted.
        noDataLayout = (LinearLayout) findViewById(R.id.include_nodata);
        noDataText = (TextView) findViewById(R.id.tv_nodata_msg);
        noDataText.setText("暂无站内信");
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * The progress dialog shown here is dismissed by every outcome of MsgListCallback.
     */
    public final void initData() {
        showProgressDialog();
        loadMessages();
    }

    /**
     * Creates fresh lists, a new adapter and a new request map, then posts the list request for
     * the current page; page is not reset here.
     */
    public void loadMessages() {
        resetList();
        titleText.setText("私信");
        messages = new ArrayList<>();
        pendingMessages = new ArrayList<>();

        // The adapter holds the new messages list but is not set on the list view until the first
        // response arrives.
        adapter = new MsgListAdapter(this, messages);

        requestParams = new HashMap<>();
        requestParams.put("controlAction", "forum/pmlist");
        requestParams.put("page", "" + page);
        requestParams.put("sessionid", prefs.get("userSessionID"));

        // loading is raised before the post so that scrolling cannot queue a second request while
        // this one is pending.
        loading = true;
        HttpHelper.postDefault(this, requestParams, 0, new MsgListCallback());

    }

    public final void resetList() {
        // no list state to reset
    }

    /**
     * When hasMore is "no", the method only shows the end-of-list text in the footer and sends no
     * request.
     */
    public void loadMore() {
        if (hasMore.equals("no")) {
            footerProgress.setVisibility(View.GONE);
            footerText.setText("没有更多消息了");
            return;
        }
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }

        // handleOkResult appends all of pendingMessages, so clearing it here keeps the previous
        // page from being added twice.
        pendingMessages.clear();

        requestParams.put("page", "" + page);
        requestParams.put("sessionid", prefs.get("userSessionID"));

        loading = true;
        HttpHelper.postDefault(this, requestParams, 0, new MsgListCallback());

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Opens the conversation with this row's partner.
        if (position >= 0) {

            SixSlotRecord msg = messages.get(position);
            // A new flag of "1" is set to "0" only on this device, and the row is redrawn as read
            // before the detail screen opens.
            String isRead = msg.getFirst();
            if (AppUtils.isNotBlank(isRead) && isRead.equals("1")) {
                msg.setFirst("0");
                adapter.notifyDataSetChanged();
            }

            Intent intent = new Intent();
            intent.setClass(this, MsgDetail.class);

            // MsgDetail gets the partner id from the fifth slot and the last author's name from
            // the second slot.
            intent.putExtra("touid", msg.getFifth());
            intent.putExtra("username", msg.getSecond());

            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        // Removes the activity from the application registry, then plays the reverse of the
        // opening animation.
        MyApplication.getInstance().removeActivity(MyMsgList.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }


    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;

            case R.id.btn_right:
                startActivity(new Intent(this, PostMsg.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * Handles the responses to the first list request and to every later page request.
     */
    public class MsgListCallback implements ResultCallback {

        @SuppressLint("SimpleDateFormat")
        @Override
        public void handleOkResult(JSONObject result) {
            int resSize = 0;
            try {
                // A missing or null "res", an empty string or the text "null" counts as an empty
                // page. resSize then stays 0, so hasMore becomes "no".
                if (result.isNull("res") || result.getString("res").equals("") || result.get("res").equals("null")) {
                } else {
                    JSONArray resArray = result.getJSONArray("res");
                    resSize = resArray.length();
                    for (int i = 0; i < resSize; i++) {
                        JSONObject resItem = (JSONObject) resArray.get(i);
                        SixSlotRecord message = new SixSlotRecord();
                        message.setFifth(resItem.getString("touid"));
                        message.setSecond(resItem.getString("lastauthor"));
                        message.setFourth(resItem.getString("message"));
                        message.setThird(resItem.getString("posttime"));
                        message.setFirst(resItem.getString("new"));
                        // The avatar URL is the server's avatar value plus "?" and a constant,
                        // passed through AppUtils.identity and kept in the sixth slot for the
                        // image loader.
                        final String avatarUrl = resItem.getString("avatar") + "?" + AppConstants.CURRENT_SHARE_TITLE;
                        message.setSixth(AppUtils.identity(MyMsgList.this, avatarUrl));
                        pendingMessages.add(message);
                    }
                }
                // 15 is the full-page size. For example, 15 rows keep hasMore at "yes", while 9
                // rows set it to "no". A JSONException skips this check but keeps any rows parsed
                // before the failing item.
                if (resSize < 15) {
                    hasMore = "no";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dismissProgressDialog();
            if (firstLoad) {
                // The footer is added as not selectable, so taps on it never reach onItemClick.
                listView.addFooterView(footerView, null, false);
                if (hasMore.equals("no")) {
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText("没有更多消息了");
                } else {
                    footerProgress.setVisibility(View.VISIBLE);
                    footerText.setText("努力加载中...");
                    rightButton.setVisibility(View.VISIBLE);
                    // Advances to the next page only when more are expected. For example, a full
                    // first page at page 1 makes the next loadMore request page 2.
                    page++;
                }

                if (hasMore.equals("no")) {
                    listView.removeFooterView(footerView);
                }

                // The rows are copied into the list the adapter already holds, rather than
                // replacing it.
                messages.clear();
                messages.addAll(pendingMessages);
                if (messages.size() > 0) {
                    // show the list on a later pass of the message loop
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                        }
                    }, 1L);
                } else {
                    // An empty first page shows the no-data panel instead of the list.
                    noDataLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

                listView.setAdapter(adapter);
                firstLoad = false;
            } else {
                // A later page only updates the footer or the page counter and then appends its
                // rows to the existing adapter data.
                if (hasMore.equals("no")) {
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText("没有更多消息了");
                } else {
                    page++;
                }

                messages.addAll(pendingMessages);
                adapter.notifyDataSetChanged();
            }
            // Parse errors are caught above, so loading is always cleared when a response is
            // handled.
            loading = false;
        }

        @Override
        public void handleErrorStr(String errorStr) {
            loading = false;
            dismissProgressDialog();
            // forceRelogin clears the four stored login keys, opens LoginAct and closes this list.
            if (errorStr.equals("forceRelogin")) {
                prefs.put("loginautokey", "");
                prefs.put("uid", "");
                prefs.put("user_name", "");
                prefs.put("userSessionID", "");

                startActivity(new Intent(MyMsgList.this, LoginAct.class));
                finish();
            } else {
                // forceloginauto drops the session and runs an auto-login. Result 2 retries
                // through loadMore, which reads the new session from prefs. Results 0 and 3 show
                // the error text from the message bundle, and result 1 shows a timeout message.
                if (errorStr.equals("forceloginauto")) {
                    prefs.put("userSessionID", "");
                    // loading stays true during the auto-login, so scrolling to the bottom cannot
                    // send a request with the cleared session.
                    loading = true;
                    AppUtils.autoLogin(MyMsgList.this, new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            loading = false;
                            switch (msg.what) {
                                case 0:
                                    Bundle b0 = msg.getData();
                                    String errorStr = b0.getString("errorStr");
                                    showToast(errorStr);
                                    break;
                                case 1:
                                    showToast("请求超时，请检查网络后重试");
                                    break;
                                case 2:
                                    loadMore();
                                    break;
                                case 3:
                                    Bundle b3 = msg.getData();
                                    String errorStr3 = b3.getString("errorStr");
                                    showToast(errorStr3);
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
        }

        @Override
        public void handleUnknowResult(String errorStr) {
            loading = false;
            dismissProgressDialog();
            showToast(errorStr);
        }

        @Override
        public void handleTimeOut() {
            loading = false;
            dismissProgressDialog();
            showToast("请求超时，请检查网络后重试");
        }

    }

    /**
     * Every handler returns early once the activity is destroyed; a success reloads the whole list
     * through loadMessages.
     */
    public class RefreshCallback implements ResultCallback {

        @Override
        public void handleOkResult(JSONObject result) {
            if (destroyed)
                return;

            loadMessages();


        }

        @Override
        public void handleErrorStr(String errorStr) {
            if (destroyed)
                return;

            dismissProgressDialog();
            showToast(errorStr);
        }

        @Override
        public void handleUnknowResult(String errorStr) {
            if (destroyed)
                return;

            dismissProgressDialog();
            showToast(errorStr);
        }

        @Override
        public void handleTimeOut() {
            if (destroyed)
                return;

            dismissLoading();
            showToast("请求超时，请检查网络后再试");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Links scroll events to paging and to the adapter's avatar and enabled flags.
     */
    public class MsgScrollListener implements EndlessScrollListener.ScrollCallback {
        @Override
        public void onScroll(int firstVisible, int lastVisible) {

            // After a fling hid the avatars, they are switched back on and reloaded for the
            // visible range. The start index is firstVisible minus 1, clamped at 0, and the range
            // is bounded by lastVisible and the list size. For example, firstVisible 5 and
            // lastVisible 12 reload indexes 4 to 11.
            if (adapter.avatarHidden) {
                // restore avatar images
                adapter.setAvatarHidden(false);
                int index = (firstVisible - 1) < 0 ? 0 : firstVisible - 1;
                if (adapter != null) {
                    for (; index < lastVisible && index < messages.size(); index++) {
                        SixSlotRecord tmp = messages.get(index);

                        // Each avatar view is found by the tag made of the index followed by
                        // "avatar", for example "4avatar". Rows without such a view are skipped.
                        ImageView ivIcon = (ImageView) listView.findViewWithTag(
                                index + "avatar");
                        if (ivIcon != null) {
                            String tmpStr = tmp.getSixth();
                            adapter.imageLoader.displayImage(
                                    tmpStr, ivIcon, adapter.displayOptions, adapter.imageLoadingListener);
                        }
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(int scrollState) {
            // blank on purpose
        }

        @Override
        public void onReachBottom(boolean reachedTheEnd) {
            // Loads the next page only at the true end of the list with no request in flight.
            if (reachedTheEnd && !loading) {
                loadMore();
            }
        }

        @Override
        public void onFlingChanged(boolean isIdle) {
            // The adapter's avatarHidden flag follows the isIdle value reported by the listener.
            adapter.setAvatarHidden(isIdle);
        }

        @Override
        public void onScrollStarted() {
            // adapter.enabled is turned off when scrolling starts; a successful delete turns it
            // back on.
            adapter.enabled = false;
        }

    }

    /**
     * Keeps the list, row position and partner id, so that a retry after auto-login can send the
     * same delete again.
     */
    public class DeleteCallback implements ResultCallback {
        public final String touid;
        public final int position;
        public final MyMsgList list;

        public DeleteCallback(MyMsgList list, int position, String touid) {
            super();
            this.list = list;
            this.position = position;
            this.touid = touid;
        }

        @Override
        public void handleOkResult(JSONObject result) {
            list.dismissLoading();
            // Every outcome clears deleting, so a later delete is not blocked.
            deleting = false;
            showToast("删除成功");
            adapter.enabled = true;
            // Removes the row at the position captured when the delete began. For example,
            // deleting row 3 removes messages.get(3).
            messages.remove(position);
            adapter.notifyDataSetChanged();
            // Removing the last row switches the screen to the no-data panel.
            if (messages.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        public void handleUnknowResult(String errorStr) {
            list.dismissLoading();
            deleting = false;
            showToast(errorStr);
        }

        @Override
        public void handleTimeOut() {
            list.dismissLoading();
            deleting = false;
            showToast("请求超时，请检查网络后再试");
        }

        @Override
        public void handleErrorStr(String errorStr) {
            list.dismissLoading();
            deleting = false;
            if (errorStr.equals("forceRelogin")) {
                prefs.put("loginautokey", "");
                prefs.put("uid", "");
                prefs.put("user_name", "");
                prefs.put("userSessionID", "");

                startActivity(new Intent(list, LoginAct.class));
                finish();
            } else {
                // deleting is set again for the duration of the auto-login, so no second delete
                // can start in the meantime.
                if (errorStr.equals("forceloginauto")) {
                    deleting = true;
                    prefs.put("userSessionID", "");
                    AppUtils.autoLogin(list,
                            new DeleteHandler(this));
                } else {
                    showToast(errorStr);
                }
            }
        }

        /**
         * Receives the auto-login result codes 0 to 3 and either reports an error or repeats the
         * delete.
         */
        public class DeleteHandler extends Handler {
            public final DeleteCallback callback;

            public DeleteHandler(DeleteCallback c) {
                this.callback = c;
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        deleting = false;
                        Bundle b0 = msg.getData();
                        String errorStr = b0.getString("errorStr");
                        showToast(errorStr);
                        break;
                    case 1:
                        deleting = false;
                        showToast("请求超时，请检查网络后重试");
                        break;
                    case 2:
                        // deleting must be cleared before calling deleteMessage, which would
                        // otherwise return at once without sending the request.
                        deleting = false;
                        callback.list.deleteMessage(callback.touid, callback.position);
                        break;
                    case 3:
                        deleting = false;
                        Bundle b3 = msg.getData();
                        String errorStr3 = b3.getString("errorStr");
                        showToast(errorStr3);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Ignores the call while a delete is pending, shows a loading message, and builds its own
     * parameter map so the list request's map is left unchanged.
     */
    public void deleteMessage(String touid, int position) {
        if (deleting) {
            return;
        }
        deleting = true;
        showLoading2("删除中...");

        HashMap<String, String> params = new HashMap<>();
        params.put("controlAction", "forum/pmdelete");
        params.put("touid", touid);
        params.put("sessionid", prefs.get("userSessionID"));

        // The callback carries the position and touid so that success can remove the right row and
        // a re-login can repeat the request.
        HttpHelper.postDefault(this, params, 0, new DeleteCallback(this, position, touid));

    }
}

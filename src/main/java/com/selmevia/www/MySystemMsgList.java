/*
 * onCreate builds the views and swipe menu, shows a progress dialog and calls loadMessages.
 * NoticeListCallback parses each response into pendingMessages and moves it into messages,
 * attaching the adapter on the first result. NoticeScrollListener calls loadMore at the bottom
 * only after that first result and while no load is pending. Every callback first checks
 * destroyed, which onDestroy sets, and returns without touching views once the screen is gone.
 * hasMore is only ever set to "no", so one short page ends paging for the screen's life.
 */
package com.selmevia.www;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.SwipeMenuListView.SwipeMenuListView;

import app.adapter.SystemMsgListAdapter;
import app.model.MessageRef;
import model.ActivityHelper;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;

import listener.EndlessScrollListener;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipemenu.SwipeMenu;
import swipemenu.SwipeMenuCreator;
import swipemenu.SwipeMenuItem;

/**
 * System notice list (forum/systemnotice), loaded page by page like the private message list.
 * A tap opens the notice in SystemMsgDetail and shows it as read; a row swipes open to Delete,
 * which SystemMsgListAdapter confirms before deleteMessage sends forum/delsystem. The loading flag
 * keeps a page load from starting while another is pending, and the deleting flag allows only one
 * delete at a time.
 */
public class MySystemMsgList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public RelativeLayout leftButton, rightButton;
    public TextView titleText, noDataText;
    public SystemMsgListAdapter adapter;
    public SwipeMenuListView listView;
    /**
     * The list the adapter shows; loadMessages replaces it along with the adapter, and later pages
     * are appended to it.
     */
    public ArrayList<MessageRef> messages = new ArrayList<>();
    /**
     * Rows parsed from the response being handled, merged into messages by NoticeListCallback.
     */
    public ArrayList<MessageRef> pendingMessages = new ArrayList<>();
    /**
     * Built in loadMessages and reused by loadMore, with page and sessionid overwritten.
     */
    public HashMap<String, String> requestParams = new HashMap<>();
    public View footerView;
    public TextView footerText;
    public ProgressBar footerProgress;
    public LinearLayout noDataLayout;
    public PrefsStore prefs;
    public String hasMore = "yes";
    public boolean firstLoad = true;
    /**
     * Next page to request; it advances only after a full page, so a retried request asks for the
     * same page.
     */
    public int page = 1;
    public boolean loading = false;
    /**
     * Set by deleteMessage and cleared in each DeleteCallback outcome, so a second delete is
     * ignored while one is pending.
     */
    public boolean deleting = false;
    /**
     * Set in onDestroy; every network callback returns at once when it is true.
     */
    public boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            return;
        }
        // Without a login there is nothing to list, so the screen closes before any layout or
        // request is set up.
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
        MyApplication.getInstance().addActivity(this);
        prefs = new PrefsStore(this);

        initViews();
        // The dialog is dismissed by whichever NoticeListCallback method handles the reply.
        showProgressDialog();
        loadMessages();
    }

    public void initViews() {
        leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightButton = (RelativeLayout) findViewById(R.id.btn_right);
        rightButton.setVisibility(View.INVISIBLE);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("系统通知");
        listView = (SwipeMenuListView) findViewById(R.id.mine_listview);
        footerView = View.inflate(this, R.layout.listview_footer, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
        footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
        // Paging is driven by onReachBottom of NoticeScrollListener.
        listView.setOnScrollListener(new EndlessScrollListener(new NoticeScrollListener()));
        listView.setSelector(new ColorDrawable(0x00000000));
        listView.setOnItemClickListener(this);
        // Stays hidden until the first page arrives. Then it is shown, or the no-data layout
        // replaces it.
        listView.setVisibility(View.GONE);

        // Every row gets one red Delete item 90 dp wide, so menu index 0 is always Delete.
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x3A, 0x31)));
                deleteItem.setWidth(DisplayUtils.dpToPx(MySystemMsgList.this, 90.0F));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                if (index == 0) {
                    // position here indexes messages directly; the adapter asks for confirmation
                    // before deleteMessage runs.
                    adapter.confirmDelete(messages.get(position), position);
                }
                return false;
            }
        });

        noDataLayout = (LinearLayout) findViewById(R.id.include_nodata);
        noDataText = (TextView) findViewById(R.id.tv_nodata_msg);
        noDataText.setText("暂无系统通知");
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds both lists and the adapter, then requests the current value of page.
     */
    public void loadMessages() {
        messages = new ArrayList<>();
        pendingMessages = new ArrayList<>();
        // The adapter holds the new messages list, which the first result fills in place; it is
        // attached to the list view only then.
        adapter = new SystemMsgListAdapter(this, messages);

        requestParams = new HashMap<>();
        requestParams.put("controlAction", "forum/systemnotice");
        // page is not reset here; on a first-load retry it is still 1, because it advances only
        // after a full page.
        requestParams.put("page", "" + page);
        requestParams.put("sessionid", prefs.get("userSessionID"));

        loading = true;
        HttpHelper.postDefault(this, requestParams, 0, new NoticeListCallback());
    }

    /**
     * Reuses requestParams from loadMessages; only page and the session id are refreshed.
     */
    public void loadMore() {
        if (hasMore.equals("no")) {
            footerProgress.setVisibility(View.GONE);
            footerText.setText("没有更多通知了");
            return;
        }
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        // Cleared so only this page's rows are appended.
        pendingMessages.clear();
        requestParams.put("page", "" + page);
        // The session id is read again on each call, so one saved by auto login is used.
        requestParams.put("sessionid", prefs.get("userSessionID"));

        loading = true;
        HttpHelper.postDefault(this, requestParams, 0, new NoticeListCallback());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The footer was added as not selectable, so position indexes messages.
        if (position < 0 || position >= messages.size()) {
            return;
        }
        MessageRef msg = messages.get(position);
        Intent intent = new Intent(this, SystemMsgDetail.class);
        intent.putExtra("id", msg.getId());
        intent.putExtra("status", msg.getStatus());
        intent.putExtra("type", msg.getType());
        startActivity(intent);
        // The detail screen reports the notice as viewed, so the row is shown read at once.
        if ("0".equals(msg.getStatus())) {
            msg.setStatus("1");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Drops this screen from MyApplication's activity list before closing, then plays the
        // reverse slide animation.
        MyApplication.getInstance().removeActivity(MySystemMsgList.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    public class NoticeListCallback implements ResultCallback {

        @Override
        public void handleOkResult(JSONObject result) {
            if (destroyed) {
                return;
            }
            // Stays 0 when res is null, empty or the text "null", and that marks the end of the
            // list.
            int resSize = 0;
            try {
                if (!result.isNull("res") && !result.getString("res").equals("") && !result.get("res").equals("null")) {
                    JSONArray resArray = result.getJSONArray("res");
                    resSize = resArray.length();
                    for (int i = 0; i < resSize; i++) {
                        JSONObject resItem = resArray.getJSONObject(i);
                        MessageRef message = new MessageRef();
                        // Each notice maps id, type, note as content, status, and dateline as
                        // time.
                        message.setId(resItem.getString("id"));
                        message.setType(resItem.getString("type"));
                        message.setContent(resItem.getString("note"));
                        message.setStatus(resItem.getString("status"));
                        message.setTime(resItem.getString("dateline"));
                        pendingMessages.add(message);
                    }
                }
                // A page shorter than 15 rows is the last.
                if (resSize < 15) {
                    hasMore = "no";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dismissProgressDialog();
            if (firstLoad) {
                // The footer is added as not selectable. When the first page is already the last
                // it is removed again, so a short list shows no footer.
                listView.addFooterView(footerView, null, false);
                if (hasMore.equals("no")) {
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText("没有更多通知了");
                    listView.removeFooterView(footerView);
                } else {
                    footerProgress.setVisibility(View.VISIBLE);
                    footerText.setText("努力加载中...");
                    page++;
                }
                // Cleared and refilled in place because the adapter already holds this same list.
                messages.clear();
                messages.addAll(pendingMessages);
                if (messages.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                // Attached on the first result whether or not there are rows; firstLoad is then
                // cleared so the scroll listener may page.
                listView.setAdapter(adapter);
                firstLoad = false;
            } else {
                // Later pages keep the footer; on the last one it shows the end text and page
                // stops advancing.
                if (hasMore.equals("no")) {
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText("没有更多通知了");
                } else {
                    page++;
                }
                messages.addAll(pendingMessages);
                adapter.notifyDataSetChanged();
            }
            loading = false;
        }

        @Override
        public void handleErrorStr(String errorStr) {
            if (destroyed) {
                return;
            }
            loading = false;
            dismissProgressDialog();
            // "forceRelogin" wipes the stored login key, uid, user name and session id, then opens
            // LoginAct.
            if (errorStr.equals("forceRelogin")) {
                prefs.put("loginautokey", "");
                prefs.put("uid", "");
                prefs.put("user_name", "");
                prefs.put("userSessionID", "");
                startActivity(new Intent(MySystemMsgList.this, LoginAct.class));
                finish();
            } else if (errorStr.equals("forceloginauto")) {
                prefs.put("userSessionID", "");
                // Held true during auto login so scrolling to the bottom cannot start another
                // page load.
                loading = true;
                AppUtils.autoLogin(MySystemMsgList.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Cleared for every auto-login outcome, because loadMessages and loadMore
                        // set it again themselves.
                        loading = false;
                        switch (msg.what) {
                            case 0:
                            case 3:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                break;
                            case 2:
                                // After a new session, a failed first load reruns loadMessages,
                                // which rebuilds lists and an adapter that nothing has attached
                                // yet; otherwise loadMore requests the same page again. No
                                // progress dialog is shown for the retry.
                                if (firstLoad) {
                                    loadMessages();
                                } else {
                                    loadMore();
                                }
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
        public void handleUnknowResult(String errorStr) {
            if (destroyed) {
                return;
            }
            loading = false;
            dismissProgressDialog();
            showToast(errorStr);
        }

        @Override
        public void handleTimeOut() {
            if (destroyed) {
                return;
            }
            loading = false;
            dismissProgressDialog();
            showToast("请求超时，请检查网络后重试");
        }
    }

    public class NoticeScrollListener implements EndlessScrollListener.ScrollCallback {
        @Override
        public void onScroll(int firstVisible, int lastVisible) {
        }

        @Override
        public void onScrollStateChanged(int scrollState) {
        }

        @Override
        public void onReachBottom(boolean reachedTheEnd) {
            // firstLoad keeps scrolling from paging before the first result has set up the footer
            // and adapter.
            if (reachedTheEnd && !loading && !firstLoad) {
                loadMore();
            }
        }

        @Override
        public void onFlingChanged(boolean isIdle) {
        }

        @Override
        public void onScrollStarted() {
        }
    }

    /**
     * Does nothing while another delete is pending. The flag is cleared in every DeleteCallback
     * branch.
     */
    public void deleteMessage(MessageRef message, int position) {
        if (deleting) {
            return;
        }
        deleting = true;
        showLoading2("删除中...");

        HashMap<String, String> params = new HashMap<>();
        params.put("controlAction", "forum/delsystem");
        params.put("id", message.getId());
        // The notice's type is sent with its id.
        params.put("type", message.getType());
        params.put("sessionid", prefs.get("userSessionID"));

        HttpHelper.postDefault(this, params, 0, new DeleteCallback(message, position));
    }

    /**
     * Keeps the notice and its position so the same delete can be sent again after auto login.
     */
    public class DeleteCallback implements ResultCallback {
        public final MessageRef message;
        public final int position;

        public DeleteCallback(MessageRef message, int position) {
            this.message = message;
            this.position = position;
        }

        @Override
        public void handleOkResult(JSONObject result) {
            if (destroyed) {
                return;
            }
            // Matches the showLoading2 call in deleteMessage.
            dismissLoading();
            deleting = false;
            showToast("删除成功");
            // Removes the row at the position captured when the swipe menu was used; removing the
            // last row swaps in the no-data layout.
            messages.remove(position);
            adapter.notifyDataSetChanged();
            if (messages.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        public void handleUnknowResult(String errorStr) {
            if (destroyed) {
                return;
            }
            dismissLoading();
            deleting = false;
            showToast(errorStr);
        }

        @Override
        public void handleTimeOut() {
            if (destroyed) {
                return;
            }
            dismissLoading();
            deleting = false;
            showToast("请求超时，请检查网络后再试");
        }

        @Override
        public void handleErrorStr(String errorStr) {
            if (destroyed) {
                return;
            }
            dismissLoading();
            deleting = false;
            // Same logout path as the list callback: stored login data cleared, LoginAct opened,
            // screen closed.
            if (errorStr.equals("forceRelogin")) {
                prefs.put("loginautokey", "");
                prefs.put("uid", "");
                prefs.put("user_name", "");
                prefs.put("userSessionID", "");
                startActivity(new Intent(MySystemMsgList.this, LoginAct.class));
                finish();
            } else if (errorStr.equals("forceloginauto")) {
                // Kept true while auto login runs so deleteMessage returns early for other rows.
                deleting = true;
                prefs.put("userSessionID", "");
                AppUtils.autoLogin(MySystemMsgList.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Cleared before the retry, or deleteMessage's guard would drop it.
                        deleting = false;
                        switch (msg.what) {
                            case 0:
                            case 3:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                break;
                            case 2:
                                // The same notice and position go through deleteMessage again with
                                // the new session.
                                deleteMessage(message, position);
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
}

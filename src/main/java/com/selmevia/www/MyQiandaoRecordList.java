/*
 * Shows the current user's paged record list, fetched with controlAction "qiandao/jifen_log".
 * onCreate builds the views and sends the first request. RequestCallback parses each response into
 * pendingRecords, then either binds the adapter (first page) or appends to records (later pages).
 * ScrollCallback asks for the next page when the list bottom shows and no request is in flight.
 * The shared fields firstLoad, pageIndex, hasMore and loading connect these paths: pageIndex
 * advances only after a full page, hasMore turns "no" after a short one, and loading blocks
 * scroll-triggered requests.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import app.model.TextRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import listener.EndlessScrollListener;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.SignInRecordAdapter;

public class MyQiandaoRecordList extends BaseActivity implements View.OnClickListener {
    public RelativeLayout leftButton;
    public RelativeLayout rightButton;
    public TextView rightText;
    public TextView titleText;
    public View footerView;
    public ProgressBar footerProgress;
    public TextView footerText;
    public LinearLayout noDataLayout;
    public TextView noDataText;
    public ListView listView;
    /**
     * True until the first successful response; handleOkResult uses it to choose between binding
     * the adapter and appending to the list.
     */
    public boolean firstLoad = true;
    /**
     * Page number sent as "pageIndex". It starts at 1 and grows only after a response that leaves
     * hasMore at "yes", so it names the next page to fetch.
     */
    public int pageIndex = 1;
    /**
     * Set just before each request and cleared in every callback path; onReachBottom skips
     * requests while it is true, so only one request runs at a time.
     */
    public boolean loading = false;
    public boolean retryPending = false;
    /**
     * The list the adapter displays. After requestFirstPage replaces it, the code only changes it
     * in place, so the adapter keeps seeing the same instance.
     */
    public ArrayList<TextRecord> records = new ArrayList<>();
    /**
     * Holds one response's parsed entries before they are copied into records.
     */
    public ArrayList<TextRecord> pendingRecords = new ArrayList<>();
    /**
     * Built in requestFirstPage and reused by requestNextPage, which overwrites only pageIndex and
     * sessionid.
     */
    public HashMap<String, String> requestParams = new HashMap<>();
    public SignInRecordAdapter adapter;
    public PrefsStore prefs;
    // "yes" while further pages may exist, "no" after the last one
    public String hasMore = "yes";
    public boolean destroyed = false;
    /**
     * Replaced in onCreate by the result of AppUtils.withVancouverTimeZone, before any response is
     * formatted.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is restored from saved state, it returns right after super.onCreate,
        // so no layout, views or request are set up.
        if (savedInstanceState != null) return;
        // Without a login, it shows the tip and finishes before setContentView, so nothing below
        // runs.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            finish();
            return;
        }
        setContentView(R.layout.act_my_qiandao_record_list);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        initImmersionBar(activityHelper);
        // Registered here and removed again in finish.
        MyApplication.getInstance().addActivity(this);
        prefs = new PrefsStore(this);
        dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
        // initViews must run first, because requestFirstPage writes titleText and the callbacks
        // use the list and footer views.
        initViews();
        initData();
    }

    public void initViews() {
        this.leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        this.leftButton.setOnClickListener(this);
        this.rightButton = (RelativeLayout) findViewById(R.id.btn_right);
        this.rightButton.setVisibility(View.INVISIBLE);
        this.rightText = (TextView) findViewById(R.id.tv_right);
        this.rightText.setText("");
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.listView = (ListView) findViewById(R.id.mine_listview);
        // The footer is only inflated here; it is added to the list on the first successful
        // response.
        this.footerView = View.inflate(this, R.layout.listview_footer, null);
        this.footerProgress = (ProgressBar) this.footerView.findViewById(R.id.getmore_progressbar);
        this.footerText = (TextView) this.footerView.findViewById(R.id.getmore_textview);
        // The listener forwards bottom-reached, fling and scroll-start events to ScrollCallback.
        this.listView.setOnScrollListener(new EndlessScrollListener(new ScrollCallback()));
        this.listView.setSelector(new ColorDrawable(0));
        // The list and the empty view stay hidden until the first response decides which one to
        // show.
        this.listView.setVisibility(View.GONE);
        this.noDataLayout = (LinearLayout) findViewById(R.id.include_nodata);
        this.noDataText = (TextView) findViewById(R.id.tv_nodata_msg);
        this.noDataText.setText("\u6682\u65e0\u8bb0\u5f55");
        this.noDataLayout.setVisibility(View.GONE);
    }

    public final void initData() {
        // Every RequestCallback outcome dismisses this dialog.
        showProgressDialog();
        requestFirstPage();
    }

    public void requestFirstPage() {
        this.titleText.setText("\u91d1\u5e01\u79ef\u5206\u8bb0\u5f55");
        // Fresh lists and a new adapter bound to the new records instance.
        this.records = new ArrayList<>();
        this.pendingRecords = new ArrayList<>();
        this.adapter = new SignInRecordAdapter(this, this.records);
        this.requestParams = new HashMap<>();
        // controlAction is set only here; later pages reuse the same map.
        this.requestParams.put("controlAction", "qiandao/jifen_log");
        this.requestParams.put("pageIndex", this.pageIndex + "");
        this.requestParams.put("sessionid", this.prefs.getString("userSessionID"));
        // Set before posting, so a scroll to the bottom during the first request triggers nothing.
        this.loading = true;
        HttpHelper.postDefault(this, this.requestParams, 0, new RequestCallback());
    }

    public void requestNextPage() {
        // Once the last page has arrived, this only updates the footer and sends no request.
        if (this.hasMore.equals("no")) {
            this.footerProgress.setVisibility(View.GONE);
            this.footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
        } else if (!isLoggedIn()) {
            showNoNetworkTip();
        } else {
            // Clears the staging list so the previous page's entries are not appended a second
            // time.
            this.pendingRecords.clear();
            this.requestParams.put("pageIndex", this.pageIndex + "");
            this.requestParams.put("sessionid", this.prefs.getString("userSessionID"));
            this.loading = true;
            HttpHelper.postDefault(this, this.requestParams, 0, new RequestCallback());
        }
    }

    @Override
    public void finish() {
        // Unregisters before finishing; the animation pair is the reverse of the one used in
        // onCreate.
        MyApplication.getInstance().removeActivity(MyQiandaoRecordList.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the activity as destroyed once the system tears it down.
        this.destroyed = true;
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
    }

    public class RequestCallback implements ResultCallback {
        public RequestCallback() {
        }

        @Override
        public void handleErrorStr(String errorStr) {
            // Each failure path clears loading and dismisses the dialog, so the next bottom reach
            // can try again.
            loading = false;
            dismissProgressDialog();
            if (errorStr.equals("forceRelogin")) {
                // forceRelogin wipes the stored login keys and the session, opens LoginAct and
                // closes this screen.
                prefs.putString("loginautokey", "");
                prefs.putString("uid", "");
                prefs.putString("user_name", "");
                prefs.putString("userSessionID", "");
                startActivity(new Intent(MyQiandaoRecordList.this, LoginAct.class));
                finish();
            } else if (errorStr.equals("forceloginauto")) {
                prefs.putString("userSessionID", "");
                // loading is raised again to block scroll requests while autoLogin runs; the
                // handler clears it whatever the outcome.
                loading = true;
                AppUtils.autoLogin(MyQiandaoRecordList.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        loading = false;
                        switch (msg.what) {
                            case 0:
                                MyQiandaoRecordList.this.showToast(msg.getData().getString("errorStr"));
                                break;
                            case 1:
                                MyQiandaoRecordList.this.showToast("请求超时，请检查网络后重试");
                                break;
                            case 2:
                                // A successful auto-login retries through requestNextPage with the
                                // current pageIndex. If the first request was the one that failed,
                                // firstLoad is still true and pageIndex still 1, so the retried
                                // response takes the first-load branch.
                                requestNextPage();
                                break;
                            case 3:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                        }
                    }
                });
            } else {
                showToast(errorStr);
            }
        }

        @Override
        @SuppressLint({"SimpleDateFormat"})
        public void handleOkResult(JSONObject jsonObject) {
            int size = 0;
            try {
                int i;
                // A missing list, an empty string or the text "null" all count as zero entries.
                if (jsonObject.isNull("list") || jsonObject.getString("list").equals("") || jsonObject.get("list").equals("null")) {
                    size = 0;
                } else {
                    JSONArray articles = jsonObject.getJSONArray("list");
                    size = articles.length();
                    for (i = 0; i < size; i++) {
                        JSONObject article = (JSONObject) articles.get(i);
                        TextRecord record = new TextRecord();
                        // "time" is in seconds and is scaled to milliseconds before formatting;
                        // for example, 1 becomes 1000.
                        String createTime = dateFormat.format(Long.valueOf(article.getLong("time") * 1000));
                        String addFen = article.getString("add_fen");
                        String cutFen = article.getString("cut_fen");
                        // Blank add or cut values are shown as "0", not left empty.
                        if (AppUtils.isBlank(addFen)) {
                            addFen = "0";
                        }
                        if (AppUtils.isBlank(cutFen)) {
                            cutFen = "0";
                        }
                        String note = article.getString("mark");
                        record.setHeading(createTime);
                        record.setText(addFen);
                        record.setCaption(cutFen);
                        record.setFootnote(note);
                        pendingRecords.add(record);
                    }
                }
                // fewer than 30 entries means there is no further page
                if (size < 30) {
                    hasMore = "no";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dismissProgressDialog();
            if (firstLoad) {
                // Added once, on the first response, as a non-selectable footer.
                listView.addFooterView(footerView, null, false);
                if (hasMore.equals("no")) {
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                } else {
                    footerProgress.setVisibility(View.VISIBLE);
                    footerText.setText("\u52aa\u529b\u52a0\u8f7d\u4e2d...");
                    rightButton.setVisibility(View.VISIBLE);
                    // Advanced only when another page is expected, so a short first page leaves
                    // pageIndex at 1.
                    pageIndex++;
                }
                // clear and addAll keep the same list instance that the adapter was built with.
                records.clear();
                records.addAll(pendingRecords);
                if (records.size() > 0) {
                    // The list is shown from a posted Runnable with a 1 ms delay rather than
                    // immediately.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                        }
                    }, 1);
                } else {
                    // An empty first page shows the no-data layout instead of the list.
                    noDataLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                listView.setAdapter(adapter);
                firstLoad = false;
            } else {
                if (hasMore.equals("no")) {
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                } else {
                    pageIndex++;
                }
                // Later pages are appended, and the adapter is told the data changed.
                records.addAll(pendingRecords);
                adapter.notifyDataSetChanged();
            }
            // Cleared last, after the list is updated, so a scroll event can't start the next page
            // early.
            loading = false;
        }

        @Override
        public void handleTimeOut() {
            loading = false;
            dismissProgressDialog();
            showToast("请求超时，请检查网络后重试");
        }

        @Override
        public void handleUnknowResult(String errorStr) {
            loading = false;
            dismissProgressDialog();
            showToast(errorStr);
        }
    }

    public class ScrollCallback implements EndlessScrollListener.ScrollCallback {
        public ScrollCallback() {
        }

        @Override
        public void onScrollStateChanged(int scrollState) {
        }

        @Override
        public void onScroll(int firstVisibleItem, int visibleItemCount) {
        }

        @Override
        public void onReachBottom(boolean visible) {
            // Loads only when the bottom is visible and no request is in flight.
            if (visible && !MyQiandaoRecordList.this.loading) {
                requestNextPage();
            }
        }

        @Override
        public void onFlingChanged(boolean loading) {
            // Passes the listener's fling flag straight to the adapter's highlight switch.
            adapter.setHighlightEnabled(loading);
        }

        @Override
        public void onScrollStarted() {
            // Any scroll start turns off the adapter's showBadge flag.
            adapter.showBadge = false;
        }
    }
}

/*
 * A one-to-one chat screen between the user fromUid and the peer toUid. It loads history from the
 * server a page at a time, with older pages added above the current list. It also turns socket
 * events into new bubbles, read marks and the peer's online state. Sent messages are added to the
 * list right away and tagged with an id. A later send error is matched back to its bubble through
 * that id. Callbacks share the chatItems list and the loading, hasMore, page and destroyed flags,
 * and they stop once destroyed is set.
 */
package com.selmevia.www;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.ChatItemAdapter;
import com.config.MyApplication;
import com.entitynew.ChatContentItem;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import callback.ResultCallback;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import model.ActivityHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.ApiClient;

import keyboard.KeyboardHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import socket.SocketManager;

import socketdata.ResponseBody;

import socketerror.SendResponse;

public class TestSocketChat extends BaseActivity {

    /**
     * Set in onDestroy; socket and network callbacks check it and return early, because they can
     * still fire after the views are gone.
     */
    public boolean destroyed = false;

    /**
     * True while a history request is in flight; it blocks a second request until a callback
     * clears it.
     */
    public boolean loading = false;

    /**
     * Cleared once the server returns a page shorter than pageSize; while false, loadChatRecords
     * only shows a toast.
     */
    public boolean hasMore = true;

    /**
     * One-based page number sent with each history request; it goes up by one only after a page is
     * handled without an error.
     */
    public int page = 1;

    /**
     * Uid of the local user. Messages with this sender are shown on the right side.
     */
    public String fromUid = "";

    /**
     * Uid of the chat peer. Socket events with any other uid are ignored.
     */
    public String toUid = "";

    public int pageSize = 15;

    /**
     * Id of the first entry in the most recently loaded page. It goes back to the server with the
     * next request.
     */
    public String lastPageFirstId = "";

    public ChatItemAdapter chatAdapter;

    /**
     * Held oldest-first: history pages are put in at index 0, and live messages are appended at
     * the end.
     */
    public ArrayList<ChatContentItem> chatItems = new ArrayList<ChatContentItem>();
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    public TextView nickNameView;


    public String currentUser;

    public String username;//聊天对方的名字

    public String chatToken;//聊天列表的chatToken

    public EditText msgEdit;

    public String token = "";

    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public PrefsStore prefs;

    /**
     * "1" means the peer is online and any other value means offline. It starts from the launching
     * intent and changes on "state" socket events.
     */
    public String onlineState = "0";

    /**
     * Static reference to the activity, set in onResume and cleared in onDestroy.
     */
    public static TestSocketChat instance;

    /**
     * Appends a bubble, redraws the whole list and scrolls to the newest entry.
     */
    public void addChatItem(ChatContentItem item){
        chatItems.add(item);
        chatAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(chatItems.size()-1);
    }

    /**
     * Takes a raw socket payload and acts on its "type" field: "msg" adds a bubble, "read" marks
     * sent bubbles as read, and "state" updates the peer's presence. Any other type, or a blank
     * type, is ignored.
     */
    public void  onSocketMessage(String json){

        try {
            if(destroyed){
                return;
            }

            // A payload that is not valid JSON throws here and is logged by the outer catch.
            JSONObject dataObj = new JSONObject(json);

            String type = dataObj.optString("type");
            if(!AppUtils.isNotBlank(type)){
                return;
            }
            if(type.equals("msg")){
                JSONObject msgData = dataObj.optJSONObject("data");
                if(msgData != null){
                    String msg = msgData.optString("msg");
                    String fromUid = msgData.optString("fromUid");
                    String toUid = msgData.optString("toUid");
                    // The local fromUid and toUid hide the fields of the same name, so the fields
                    // are read through this. Peer→me is an incoming message. Me→peer is this
                    // user's own message sent back by the socket. Messages between any other pair
                    // are dropped.
                    if (fromUid.equals(this.toUid) && toUid.equals(this.fromUid)){
                        ChatContentItem item = new ChatContentItem();
                        item.setMsg(msg);
                        item.setFromUid(fromUid);
                        item.setToUid(toUid);
                        item.setLeft(true);
                        addChatItem(item);
                        //socket readMsg
                        try {
                            // After an incoming message has been shown, the peer is told it was
                            // read with a {"command":"read","toUid":peer} frame, but only while
                            // logged in.
                            if(!isLoggedIn()){
                                return;
                            }
                            JSONObject obj = new JSONObject();
                            obj.put("command","read");
                            obj.put("toUid",this.toUid);
                            String bodyStr = obj.toString();
                            SocketManager.getInstance().send(bodyStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if(fromUid.equals(this.fromUid) && toUid.equals(this.toUid)){
                        // Own message sent back by the socket, shown on the right. This adds
                        // another bubble next to the one the send button already added.
                        ChatContentItem item = new ChatContentItem();
                        item.setMsg(msg);
                        item.setFromUid(fromUid);
                        item.setToUid(toUid);
                        item.setLeft(false);
                        addChatItem(item);
                    }

                }

            }else if(type.equals("read")){
                // Here "data" holds the uid of the user who read the messages, not an object.
                String from = dataObj.optString("data");
                if(AppUtils.isNotBlank(from)){
                    markMessagesRead(from);
                }
            }else if(type.equals("state")){
                // Presence events for other users are skipped. The label is only redrawn when the
                // value actually changes.
                String uid = dataObj.optString("uid");
                String online = dataObj.optString("online");
                if(!uid.equals(toUid)){
                    return;
                }
                if(!online.equals(onlineState)){
                    onlineState = online;
                    updateOnlineStatus();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a send error from the socket layer. The error body carries the JSON that was sent,
     * and its "id" is the millisecond timestamp given to the bubble when it was sent. Only the
     * first bubble with that id is marked as failed. A missing body, blank data or unmatched id
     * changes nothing.
     */
    public void onSendDataError(SendResponse sendResponse){//这里是其他意外异常的回调
        if(destroyed){
            return;
        }
        System.out.println("print info onSendDataError errorResponse = " + sendResponse);
        try{
            if(sendResponse != null){
                ResponseBody errorResponse = sendResponse.getBody();
                if(errorResponse != null){//id是发送时根据时间生成的数字，用来找到对应的消息
                    if(AppUtils.isNotBlank((String) errorResponse.getData())){
                        String msgJson = (String)errorResponse.getData();
                        JSONObject sendObj = new JSONObject(msgJson);
                        String curId = sendObj.optString("id");
                        System.out.println("print info onSendDataError id= " + curId);
                        if(AppUtils.isNotBlank(curId)){
                            // Linear search from the oldest entry; the break stops at the first
                            // match.
                            for(int i=0;i<chatItems.size();i++){
                                ChatContentItem chatItem = chatItems.get(i);
                                String itemId = chatItem.getId();
                                if(curId.equals(itemId)){
                                    chatItem.setSendSuccess(false);
                                    chatAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Writes "currentUser-username:status" into the title view. Only an onlineState of "1" gives
     * the online text.
     */
    public final void updateOnlineStatus(){
        String onlineText = "";
        if(AppUtils.isNotBlank(onlineState) && onlineState.equals("1")){
            onlineText = "在线";
        }else {
            onlineText = "离线";
        }
        nickNameView.setText(currentUser + "-" + username + ":" + onlineText);
    }


    /**
     * Takes the activity out of the application's activity registry before finishing, then plays
     * the slide animation that mirrors the one used on open.
     */
    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(TestSocketChat.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Reads the chat parties and tokens from the intent, wires the views, loads the first history
     * page and shows a toast with the socket's connection state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // All setup below runs only on a fresh start; when a saved state is passed in, the method
        // returns before any view or field is set up.
        if (savedInstanceState != null) {
            return;
        }
        app = MyApplication.getInstance();
        app.addActivity(TestSocketChat.this);
        setContentView(R.layout.activity_test_socket_chat);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper h = new ActivityHelper();
        h.attach(this);
        initImmersionBar(h);
        prefs = new PrefsStore(this);
        // fromUid, toUid, token, chatToken and online are all expected as string extras. No
        // default is applied if an extra is absent.
        Intent Intent = getIntent();
        currentUser = Intent.getStringExtra("currentuser");
        username = Intent.getStringExtra("username");
        chatToken = Intent.getStringExtra("chattoken");
        fromUid = Intent.getStringExtra("fromuid");
        toUid = Intent.getStringExtra("touid");
        token = Intent.getStringExtra("token");
        onlineState = Intent.getStringExtra("online");
        System.out.println("print info username = " + username
                + ",currentuser = " + currentUser + ", fromuid = " + fromUid + ", touid = " + toUid
                + ", online = " + onlineState);


        // When the soft keyboard opens, the list jumps to the newest message so it stays visible
        // above the keyboard. The size check avoids scrolling to index -1 on an empty list.
        KeyboardHelper.setKeyboardListener(this, new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShow(int height) {
                System.out.println("print info keyBoardShow height = " + height);
                if(chatItems.size() > 0){
                    recyclerView.scrollToPosition(chatItems.size()-1);
                }
            }

            @Override
            public void onKeyboardHide(int height) {
                System.out.println("print info keyBoardHide height = " + height);
            }
        });

        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nickNameView = (TextView) findViewById(R.id.tv_nikeName);
        updateOnlineStatus();

        // Pull-down is used only to load older history; load-more at the bottom is turned off.
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener(){
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                if(destroyed){
                    return;
                }
                // The header is closed at once and does not wait for the request; the new rows
                // arrive later through ChatRecordsCallback.
                refreshLayout.finishRefresh(0);
                if (!isLoggedIn()){
                    showNoNetworkTip();
                    return;
                }
                if(loading){
                    return;
                }
                refreshRecords();//加载更多记录
            }
        });

        refreshLayout.setHeaderMaxDragRate(1.0f);

        // The adapter keeps the same chatItems list, so later changes to that list only need a
        // notify call to show up.
        recyclerView = (RecyclerView) findViewById(R.id.listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new ChatItemAdapter(this,chatItems,chatToken);
        recyclerView.setAdapter(chatAdapter);

        msgEdit = (EditText) findViewById(R.id.edit_chatMsg);
        (( TextView) findViewById(R.id.tv_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send flow: check login and empty input, build the message JSON, send it on the
                // socket, then add a local bubble and clear the input.
                if (!isLoggedIn()){
                    showNoNetworkTip();
                    return;
                }
                String msg = msgEdit.getText().toString();
                if(TextUtils.isEmpty(msg)){
                    TestSocketChat.this.showToast("输入不能为空");
                    return;
                }
                JSONObject chatParams = new JSONObject();
                String chatToken = TestSocketChat.this.chatToken;
                // The same millisecond value is used as the message id and is formatted as the
                // time, which lets onSendDataError find this bubble again. Two sends in the same
                // millisecond would share one id.
                long now = System.currentTimeMillis();
                String curDate = dateFormat.format(now);
                String originKey = "" + now;
                try {
                    chatParams.put("chatToken",chatToken);
                    chatParams.put("msg",msg);
                    chatParams.put("id",originKey);
                    chatParams.put("fromUid",fromUid);
                    chatParams.put("toUid",toUid);
                    chatParams.put("time",curDate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String bodyStr = chatParams.toString();
                // The message is sent whether or not the socket is connected. Delivery failures
                // come back through onSendDataError.
                SocketManager.getInstance().send(bodyStr);



                // The local bubble has no left flag set, and it is added without waiting for the
                // server.
                ChatContentItem item = new ChatContentItem();
                item.setFromUid(fromUid);
                item.setToUid(toUid);
                item.setMsg(msg);
                item.setId(originKey);
                item.setTime(curDate);
                addChatItem(item);
                msgEdit.setText("");
            }
        });


        ((TextView) findViewById(R.id.tv_disconnect)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocketManager.getInstance().disconnect();
            }
        });

        ((TextView) findViewById(R.id.tv_reconnect)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocketManager.getInstance().reconnect();
            }
        });

        // The first page loads when the screen opens. Later pages are loaded by pull-to-refresh.
        loadChatRecords();

        if(!SocketManager.getInstance().isConnected()){
            showToast("is not connect");
        }else {
            showToast("is connect 123");
        }

    }

    /**
     * Setting destroyed stops pending callbacks from touching views; clearing instance drops the
     * static reference.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        destroyed = true;
        instance = null;
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The static instance is set on every resume, so it points to the activity in the foreground.
     */
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
        instance = this;
    }

    /**
     * Called from pull-to-refresh; each call loads the next older page.
     */
    public void refreshRecords(){
        loadChatRecords();
    }

    /**
     * Checks run in order: no more data, not logged in, request already running. Only when all
     * pass is page, pagesize, toUid and lastPageFirstId posted, with token added to the query
     * string.
     */
    public void loadChatRecords(){
        if(!hasMore){
            showToast("没有更多数据了");
            return;
        }
        if (!isLoggedIn()){
            showNoNetworkTip();
            return;
        }
        if(loading){
            return;
        }
        Map<String, Object> originParams = new HashMap<String, Object>();

        Map<String, String> params = new HashMap<String, String>();
        String sendToken = token;
        params.put("page", ""+page);
        params.put("toUid", toUid);
        params.put("pagesize",""+pageSize);
        params.put("lastPageFirstId",lastPageFirstId);

        // Set before the request is sent, so every ChatRecordsCallback path must clear it or later
        // loads stay blocked.
        loading = true;
        System.out.println("print info sendParams = " + params.toString());
        ApiClient.request(this,"https://api.example:7557/?action=getChatRecords&token=" + sendToken,
                params,0,new ChatRecordsCallback());

    }

    /**
     * Handles the history response. Each path returns at once if the activity is gone, and
     * otherwise clears loading, except during an auto-login retry.
     */
    public class ChatRecordsCallback implements ResultCallback {
        @Override
        public void handleTimeOut() {

            // Timeout: releases the loading lock and asks the user to check the network.
            if(destroyed){
                return;
            }
            loading = false;
            TestSocketChat.this.showToast("请求超时，请检查网络后重试");
        }

        /**
         * Parses "list" into items in server order and puts the whole page in front of the
         * existing items. A failed parse or missing key ends in the catch, which releases the lock
         * and shows the exception text.
         */
        @Override
        @SuppressLint("SimpleDateFormat")
        public void handleOkResult(JSONObject jsonObj) {
            try {
                System.out.println("print info jsonObj = " + jsonObj.toString());
                if(destroyed){
                    return;
                }
                int curPageListSize = 0;
                ArrayList<ChatContentItem> curPageChatItems = new ArrayList<ChatContentItem>();
                // getString throws if "list" is absent, so a response without it goes to the catch
                // instead of counting as an empty page.
                if(AppUtils.isNotBlank(jsonObj.getString("list"))){
                    JSONArray listArray = jsonObj.getJSONArray("list");
                    if(listArray != null && listArray.length() > 0){
                        curPageListSize = listArray.length();
                        for(int i = 0; i < listArray.length(); i++){
                            JSONObject jObj =  listArray.getJSONObject(i);
                            String msg = jObj.optString("msg");
                            String fromUid = jObj.optString("fromUid");
                            String toUid = jObj.optString("toUid");
                            String id = jObj.optString("id");
                            String read = jObj.optString("read");
                            // Sides are taken from the sender: anything not sent by fromUid goes
                            // on the left.
                            boolean isLeft = !fromUid.equals(TestSocketChat.this.fromUid);// fromUid送出的消息放在右边展示

                            ChatContentItem curItem = new ChatContentItem();
                            curItem.setMsg(msg);
                            curItem.setFromUid(fromUid);
                            curItem.setToUid(toUid);
                            curItem.setLeft(isLeft);
                            curItem.setRead(read);
                            // Only the id of the first entry in this page is kept for the next
                            // request. Other ids are not stored on the items.
                            if(i == 0){
                                lastPageFirstId = id;
                            }
                            curPageChatItems.add(curItem);
                        }
                    }
                }

                // A full page means more may exist. With pageSize 15, a page of 15 keeps hasMore
                // true, and a page of 9 or an empty list sets it false.
                if(curPageListSize < pageSize){
                    hasMore = false;
                }else {
                    hasMore = true;
                }
                // Inserting at index 0 keeps the list oldest-first, because each new page is older
                // than everything already shown.
                chatItems.addAll(0,curPageChatItems);
                // On the first page the list scrolls to the newest entry. On later pages it
                // scrolls to the last row just added, so the view stays near where it was. For
                // example, after 15 rows are added it scrolls to index 14.
                if(page == 1){
                    chatAdapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(chatItems.size()-1);
                }else {
                    chatAdapter.notifyItemRangeInserted(0, curPageChatItems.size());
                    recyclerView.scrollToPosition(curPageChatItems.size()-1);
                }

                // The page number only goes up after a successful parse, so a failed page is asked
                // for again on the next pull.
                page++;
                loading = false;

            } catch (Exception e) {
                e.printStackTrace();
                // Errors here come from parsing; they release the loading lock so the user can
                // pull again.
                if(destroyed){
                    return;
                }
                loading = false;
                TestSocketChat.this.showToast(e.toString());
            }
        }

        /**
         * Two server codes need special handling: "forceRelogin" clears the stored login and opens
         * the login screen, and "forceloginauto" signs in again automatically. Any other error
         * string is shown as a toast.
         */
        @Override
        public void handleErrorStr(String errorStr) {
            if(destroyed){
                return;
            }
            loading = false;
            // Blanking these preferences signs the user out before the login screen opens and this
            // chat closes.
            if(errorStr.equals("forceRelogin")){
                prefs.putString("loginautokey","");
                prefs.putString("uid","");
                prefs.putString("user_name","");
                prefs.putString("userSessionID","");
                Intent intent = new Intent(TestSocketChat.this, LoginAct.class);
                TestSocketChat.this.startActivity(intent);//重新登陆
                finish();
                return;
            }else if(errorStr.equals("forceloginauto")){
                // loading stays true while auto-login runs, so pulls are blocked until the handler
                // below reports back.
                loading = true;
                prefs.putString("userSessionID","");
                AppUtils.autoLogin(TestSocketChat.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Result codes from auto-login: 0 failure, 1 timeout, 2 success, 3 another
                        // error with a message. Each case clears loading first, so the retry in
                        // case 2 is not blocked by its own lock.
                        switch (msg.what) {
                            case 0://失败
                                loading = false;
                                Bundle data = msg.getData();
                                String errorStr = data.getString("errorStr");
                                TestSocketChat.this.showToast(errorStr);
                                break;
                            case 1://超时
                                loading = false;
                                TestSocketChat.this.showToast("请求超时，请检查网络后重试");
                                break;
                            case 2://成功
                                loading = false;
                                // After a successful auto-login the same page is requested again,
                                // because page did not change on the failed attempt.
                                loadChatRecords();
                                break;
                            case 3:
                                loading = false;
                                Bundle data1 = msg.getData();
                                String errorStr1 = data1.getString("errorStr");
                                TestSocketChat.this.showToast(errorStr1);
                                break;
                            default:
                                break;
                        }
                    }
                });
                return;
            }
            TestSocketChat.this.showToast(errorStr);
        }

        /**
         * An unrecognised response releases the lock and shows the raw message.
         */
        @Override
        public void handleUnknowResult(String responseMsg) {
            if(destroyed){
                return;
            }
            loading = false;
            TestSocketChat.this.showToast(responseMsg);

        }
    }

    /**
     * Marks as read every bubble that this user sent to fromOrderIn and that was not already read.
     * The adapter is redrawn only if at least one bubble changed.
     */
    public final void markMessagesRead(String fromOrderIn){
        if(!AppUtils.isNotEmpty(chatItems)){
            return;
        }
        boolean isMarked = false;
        for(int i=0;i<chatItems.size();i++){
            ChatContentItem chatItem = chatItems.get(i);
            // These local names are swapped against the getters: itemToUid holds the sender, and
            // itemFromUid holds the recipient.
            String itemToUid = chatItem.getFromUid();
            String itemFromUid = chatItem.getToUid();
            String itemRead = chatItem.getRead();
            // Skips items whose read value is set to anything other than "0". Blank and "0" both
            // count as unread.
            if(!AppUtils.isBlank(itemRead) && !itemRead.equals("0")){
                continue;
            }
            if(itemToUid.equals(fromUid) && itemFromUid.equals(fromOrderIn)){
                isMarked = true;
                chatItem.setRead("1");
            }

        }
        // When nothing matched, the full redraw is skipped.
        if(isMarked){
            chatAdapter.notifyDataSetChanged();
        }

    }
}

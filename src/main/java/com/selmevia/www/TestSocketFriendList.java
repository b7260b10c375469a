/*
 * Shows the chat friend list for the user chosen on the login screen and keeps it current from
 * socket events. onCreate reads the uid, name, position and token from the intent, then fills
 * friendItems through an HTTP request handled by FriendListCallback. If the server returns no
 * list, it builds a fixed list of the other two test users instead. The socket listener,
 * registered in onCreate and removed in onDestroy, passes every event on to the open chat screen.
 * Its own handling then reorders the list on new messages and updates online flags on state
 * events. The static instance field lets other screens reach the screen that is currently shown.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.ChatFriendItemAdapter;
import com.config.MyApplication;
import com.entitynew.ChatContentItem;
import com.entitynew.ChatFriendItem;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import socket.DensityUtils;
import socket.SocketManager;
import socket.TabPage;

import socketdata.ResponseBody;

import callback.ResultCallback;

import socketerror.SendResponse;

public class TestSocketFriendList extends BaseActivity {


    /**
     * Set in onDestroy. Each HTTP callback checks it first, so a reply that arrives after the
     * screen is gone does not touch views, show toasts or start activities.
     */
    public boolean destroyed = false;
    //本地存储
    public PrefsStore ps;
    //传过来的位置
    public int position = 0;
    public String username = "";

    public static String[] tokenSetZero = {
        "HLIMskq:-:2zoQ7biAproh45BJb-!!5EmvlvK2uZv9H8adQWFBS:-:2AwgdhmqKmE8fTfGM3ieRurpiR5qFWI2W9zCthl4KRIlXqZdOenaqYt5uqABQw",
        "HrJXsk3ugTIQ7biAproh45BJb-!!5EmvlvK2uZv9H8adQXFBS:-:2AwgdhmqKmE8fTfGYC7IELi8iUw6FWVoXt-!!C4Ul7fBVwUqtWNOiN:-:Igg6vYBQw"
    };

    public static String[] tokenSetOne = {
        "T7cP4EO4jDwQ7biAproh45BJb-!!5HmvlvK2uZv9H8adQVFBS:-:2AwgdhmqKmE8fTfGYi6SR7640UhuRjNqD9rA4UovLRchU6AJNrzb-!!Ikk6-!!oBQw",
        "SOAM5ku6i2kQ7biAproh45BJb-!!5HmvlvK2uZv9H8adQXFBS:-:2AwgdhmqKmE8fTfGMHqTEejq0BU4FmY-!!XI-!!As096J0ItWPAKOOiIoo53vfEBQw"
    };

    public static String[] tokenSetTwo = {
        "S:-:cK5x29gWgQ7biAproh45BJb-!!5GmvlvK2uZv9H8adQVFBS:-:2AwgdhmqKmE8fTfGZCicE:-:jq3RlvQmM6DtzHsR0tJkkgXatfZLyP:-:9gluPABQw",
        "HLxfsR2-!!iz4Q7biAproh45BJb-!!5GmvlvK2uZv9H8adQWFBS:-:2AwgdhmqKmE8fTfGZy2eEbjq3h47FGI6Xt6UtR0tKxcjU6cMOeyPq4917vUBQw"
    };

    /**
     * Indexed by position, which is 0 to 2. Each inner array holds the two chat tokens used by the
     * offline fallback list, in the order the other users are added to it.
     */
    public static String[][] tokenSets = {tokenSetZero, tokenSetOne, tokenSetTwo};

    //当前用户的id(由前页面传过来)
    public String currentUid = "";
    //好友的名称
    public ArrayList<String> friendNames;
    //好友的用户Id
    public ArrayList<String> friendUids;
    /**
     * Assigned only in the fallback branch of FriendListCallback.handleOkResult, from
     * tokenSets[position].
     */
    public String[] chatTokens;

    //关联RecyclerView
    public RecyclerView friendListView;
    //数据适配
    public ChatFriendItemAdapter adapter;
    //所有用户的数据集合
    public ArrayList<ChatFriendItem> friendItems = new ArrayList<ChatFriendItem>();
    /**
     * Set in onCreate and again in onResume, and cleared in onDestroy.
     */
    public static TestSocketFriendList instance;

    //传过来的token
    public String token = "";


    // Socket
    public DensityUtils listener = new TabPage() {

        // Passes the raw text to the chat screen, if one is open, before parsing, so that screen
        // gets it even when the text is not valid JSON. A "msg" event builds a ChatContentItem
        // from the nested "data" object. A "state" event reads uid and online from the top level.
        // Other types are ignored, and a parse error is only printed.
        @Override
        public <T> void onMessage(String info, T request) {
            try {
                //收到的消息内容
                if (TestSocketChat.instance != null) {
                    TestSocketChat.instance.onSocketMessage(info);
                }
                JSONObject jb = new JSONObject(info);
                String type = jb.optString("type");
                if (AppUtils.isNotBlank(type)) {
                    if (type.equals("msg")) {
                        JSONObject jData = jb.optJSONObject("data");
                        if (jData != null) {
                            String lastmsg = jData.optString("msg");
                            String fromUid = jData.optString("fromUid");
                            String toUid = jData.optString("toUid");
                            String time = jData.optString("createTimeStr");
                            ChatContentItem msg = new ChatContentItem();
                            msg.setMsg(lastmsg);
                            msg.setFromUid(fromUid);
                            msg.setToUid(toUid);
                            msg.setTime(time);
                            handleIncomingMessage(msg);
                        }
                    } else if (type.equals("state")) {
                        String uid = jb.optString("uid");
                        String online = jb.optString("online");
                        updateOnlineState(uid, online);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("print info onMessage TestSocketFriendList message = " + info);


        }

        @Override
        public <T> void onBinaryMessage(ByteBuffer buffer, T request) {
            //二进制消息不处理


        }

        @Override
        public void onSendDataError(SendResponse errorResponse) {
            //请求出错 获得的内容
            System.out.println("print info onSendDataError errorResponse = " + errorResponse);
            if (TestSocketChat.instance != null) {
                TestSocketChat.instance.onSendDataError(errorResponse);
            }
            // Released only after the chat screen has been given the error, so it can still read
            // it.
            errorResponse.release();

        }

        @Override
        public void onConnectFailed(Throwable e) {
            //连接失败的错误提示
            System.out.println("print info onConnectFailed e = " + e);
        }

        @Override
        public void onDisconnect() {
            //连接断开
            System.out.println("print info onDisconnect TestSocketFriendList");
        }

        @Override
        public void onConnected() {
            //连接成功的提示
            System.out.println("print info onConnected");
        }

        // Handles the server's echo of a message that was sent. The data is cast to String, and
        // any other type throws into the catch below. Only an echo with a non-blank id whose
        // fromUid is this screen's user is used. Its time comes from "time", not "createTimeStr".
        // It then goes through handleIncomingMessage, so the sender's own list also moves the
        // conversation to the top.
        @Override
        public void onSendSuccess(ResponseBody response) {
            //发送成功 回调
            System.out.println("print info onSendSuccess request = " + response);
            if (response != null) {
                try {
                    if (AppUtils.isNotBlank((String) response.getData())) {
                        String rrString = (String) response.getData();
                        JSONObject jb = new JSONObject(rrString);
                        String id = jb.optString("id");
                        String fromUid = jb.optString("fromUid");
                        String toUid = jb.optString("toUid");

                        if (AppUtils.isNotBlank(id) && AppUtils.isNotBlank(fromUid)) {
                            if (fromUid.equals(getCurrentUid(TestSocketFriendList.this))) {
                                String lastmsg = jb.optString("msg");
                                String time = jb.optString("time");
                                ChatContentItem msg = new ChatContentItem();
                                msg.setMsg(lastmsg);
                                msg.setFromUid(fromUid);
                                msg.setToUid(toUid);
                                msg.setTime(time);
                                handleIncomingMessage(msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    };

    ///////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////生命周期////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation from saved state, nothing below runs: no layout, instance, listener or
        // friend loading is set up.
        if (savedInstanceState != null) {
            return;
        }
        // 记录当前实例
        instance = this;

        ///////////////////////////////////
        app = MyApplication.getInstance();
        app.addActivity(this);
        setContentView(R.layout.activity_test_socket_friend_list);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        //初始沉浸式
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        initImmersionBar(activityHelper);
        ///////////////////////////////////
        ps = new PrefsStore(TestSocketFriendList.this);

        //获取前页面传过来的内容
        Intent intent = getIntent();
        // A missing position defaults to 0. Missing string extras stay null, and the label would
        // then read "用户null".
        position = intent.getIntExtra("position", 0);
        currentUid = intent.getStringExtra("uid");
        username = intent.getStringExtra("username");
        token = intent.getStringExtra("token");
        System.out.println("print info position = " + position + ", uid = " + currentUid + ", username = " + username);

        //找出组件
        TextView tv_current_username = findViewById(R.id.tv_current_username);
        //显示当前的用户名称
        tv_current_username.setText("用户" + username);
        friendListView = findViewById(R.id.listview);
        friendListView.setLayoutManager(new LinearLayoutManager(this));

        //从服务器上获取对话列表
        loadFriendList();

        //绑定socket连接监听事件
        SocketManager.getInstance().addListener(listener);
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
        // Set again on resume, so coming back to this screen makes it the target for static
        // callers once more.
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyed = true;
        instance = null;
        // When savedState is set, this returns before the socket listener is removed, so the
        // listener stays registered.
        if (savedState != null) return;
        //解除socket连接监听事件
        SocketManager.getInstance().removeListener(listener);

    }


    @Override
    public void finish() {
        // Deregisters from the application's activity list before the activity finishes, and then
        // plays the reverse of the entry animation.
        MyApplication.getInstance().removeActivity(TestSocketFriendList.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////各种需要处理的内容////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////
    public boolean isLoadingFriends = false;

    /**
     * 从服务器加载 好友信息
     */
    public final void loadFriendList() {
        // With no network, a notice is shown and the list stays as it was.
        if (!isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        // Returns while isLoadingFriends is true. Within this file it is set true only by the
        // auto-login branch of handleErrorStr and by setLoading.
        if (isLoadingFriends) return;

        Map<String, String> vs = new HashMap<String, String>();

        String engineIdString = "https://chat.example:7557/?action=chatList" + "&token=" + token;

        Map<String, File> filsMap = new HashMap<String, File>();


        // The request sends an empty form map. The token travels in the query string, and the
        // reply goes to FriendListCallback.
        HttpHelper.postToUrl(TestSocketFriendList.this, engineIdString, vs, 0, new FriendListCallback());
    }

    /**
     * 加载 好友信息 回调
     */
    public class FriendListCallback implements ResultCallback {

        @Override
        @SuppressLint("SimpleDateFormat")
        public void handleOkResult(JSONObject jsonObj) {

            try {
                System.out.println("print info jsonObj = " + jsonObj.toString());
                // Checked before friendItems is cleared, so a closed screen keeps its last list.
                if (destroyed) return;
                //清空原有的集合
                friendItems.clear();
                //获取成功后 获取节点
                JSONArray list = jsonObj.optJSONArray("list");
                //如果服务器上的聊天记录不为空，则显示服务器上的记录
                //否则 则显示离线的数据
                if (list != null && list.length() > 0) {

                    //循环将每一项数据添加到集合中
                    for (int i = 0; i < list.length(); i++) {

                        // optString returns an empty string for a missing field. A missing lastMsg
                        // leaves the friend's message null.
                        JSONObject item = list.getJSONObject(i);
                        if (item != null) {
                            String uid = item.optString("uid");
                            String nickname = item.optString("nickname");
                            String token = item.optString("chatToken");
                            String online = item.optString("online");
                            ChatContentItem msg = null;
                            JSONObject lastMsg = item.optJSONObject("lastMsg");
                            if (lastMsg != null) {
                                msg = new ChatContentItem();
                                String id = lastMsg.optString("id");
                                String lastmsg = lastMsg.optString("msg");
                                String fromUid = lastMsg.optString("fromUid");
                                String toUid = lastMsg.optString("toUid");
                                String read = lastMsg.optString("read");
                                String time = lastMsg.optString("createTimeStr");
                                msg.setId(id);
                                msg.setMsg(lastmsg);
                                msg.setFromUid(fromUid);
                                msg.setToUid(toUid);
                                msg.setTime(time);
                                msg.setRead(read);
                            }

                            ChatFriendItem cfi = new ChatFriendItem();
                            cfi.setUid(uid);
                            cfi.setNickname(nickname);
                            cfi.setChatToken(token);
                            cfi.setOnline(online);
                            cfi.setMsg(msg);

                            friendItems.add(cfi);
                        }
                    }
                    //将列表和数据建立联系
                    adapter = new ChatFriendItemAdapter(TestSocketFriendList.this, friendItems, currentUid, username, token);
                    friendListView.setAdapter(adapter);
                } else {
                    //如果服务器上的没有聊天记录，则显示离线的内容
                    friendNames = new ArrayList<String>();
                    friendUids = new ArrayList<String>();
                    // Lists the two test users other than the current one. For example, with
                    // position 1, i = 0 adds user "a" with id "1", i = 1 is skipped, and i = 2
                    // adds user "c" with id "3".
                    chatTokens = tokenSets[position];
                    for (int i = 0; i < 3; i++) {
                        ChatFriendItem cfi = new ChatFriendItem();
                        //判断去除自己
                        if (i != position) {

                            friendNames.add("用户" + TestSocketUserLogin.userNames[i]);
                            friendUids.add(TestSocketUserLogin.userIds[i]);

                            cfi.setNickname("用户" + TestSocketUserLogin.userNames[i]);
                            cfi.setUid(TestSocketUserLogin.userIds[i]);
                            // friendItems was cleared above, so its size is 0 for the first friend
                            // added and 1 for the second. With position 1, user "a" gets
                            // tokenSets[1][0] and user "c" gets tokenSets[1][1].
                            cfi.setChatToken(chatTokens[friendItems.size()]);

                            friendItems.add(cfi);
                        }

                    }
                    adapter = new ChatFriendItemAdapter(TestSocketFriendList.this, friendItems, currentUid, username, token);
                    friendListView.setAdapter(adapter);
                }


                // Reached only after a list was shown. Failures reset the flag in the catch block
                // below instead.
                isLoadingFriends = false;

            } catch (Exception e) {
                e.printStackTrace();
                // An exception after the screen closed is only printed, with no toast.
                if (destroyed) return;
                isLoadingFriends = false;
                showToast(e.toString());
            }

        }

        @Override
        public void handleUnknowResult(String result) {
            if (destroyed) return;
            isLoadingFriends = false;
            showToast(result);
        }

        @Override
        public void handleErrorStr(String errorStr) {
            if (destroyed) return;
            isLoadingFriends = false;

            // Clears the stored login fields and goes back to LoginAct.
            if (errorStr.equals("forceRelogin")) {
                ps.put("loginautokey", "");
                ps.put("uid", "");
                ps.put("user_name", "");
                ps.put("userSessionID", "");

                Intent intent = new Intent(TestSocketFriendList.this, LoginAct.class);
                startActivity(intent);
                finish();
            } else if (errorStr.equals("forceloginauto")) {
                // The flag stays true during auto-login, so loadFriendList returns at once until
                // the handler resets it. A what value outside 0 to 3 leaves it true.
                isLoadingFriends = true;
                ps.put("userSessionID", "");
                AppUtils.autoLogin(TestSocketFriendList.this, new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        // Code 2 means the auto-login succeeded, so the list is reloaded. Codes 0
                        // and 3 show the errorStr from the message data, and code 1 shows the
                        // timeout text.
                        switch (msg.what) {
                            case 2:
                                isLoadingFriends = false;
                                reloadFriends(TestSocketFriendList.this);
                                break;
                            case 0:
                                isLoadingFriends = false;
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            case 1:
                                isLoadingFriends = false;
                                showToast("请求超时，请检查网络后重试");
                                break;
                            case 3:
                                isLoadingFriends = false;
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
        public void handleTimeOut() {
            if (destroyed) return;
            isLoadingFriends = false;
            showToast("请求超时，请检查网络后重试");
        }

    }

    /**
     * 处理新增加的对话信息
     * @param msg
     */
    public void handleIncomingMessage(ChatContentItem msg) {
        // Ignores messages in which the current user is neither sender nor receiver. Otherwise it
        // finds the first friend whose uid matches either side, stores the message as that
        // friend's latest, and moves the friend to the front.
        try {
            //获取发送消息客户端的id
            String fromUid = msg.getFromUid();
            //获取接收到消息客户端的id
            String toUid = msg.getToUid();
            //判断所有客户端Id是否包括当前客户端
            if (fromUid.equals(currentUid) || toUid.equals(currentUid)) {
                //查看当面信息集合是否有数据
                //如果有则更新信息
                boolean find = false;
                if (AppUtils.isListNotEmpty(friendItems)) {
                    for (int i = 0; i < friendItems.size(); i++) {
                        ChatFriendItem ci = friendItems.get(i);
                        //获取客户端的id
                        String uid = ci.getUid();
                        //如果信息客户端id和收到对话的客户端id相同，则更新对话数据
                        if (uid.equals(fromUid) || uid.equals(toUid)) {
                            ci.setMsg(msg);
                            // Moves the friend to the front. For example, a message from the
                            // friend at index 2 leaves [B, C, A] as [A, B, C]. An item already at
                            // index 0 stays where it is.
                            if (i != 0) {
                                friendItems.remove(ci);
                                friendItems.add(0, ci);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            find = true;
                            break;
                        }
                    }
                }
                //如果没找到，重新加载一次好友列表
                if (!find) {
                    loadFriendList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Changes only the first friend whose uid matches and whose stored state differs, and redraws
     * the list only then. An equal state or an unknown uid leaves the list untouched.
     */
    public final void updateOnlineState(String friendUid, String onlineState) {
        if (AppUtils.isListNotEmpty(friendItems)) {
            for (int i = 0; i < friendItems.size(); i++) {
                ChatFriendItem item = friendItems.get(i);
                if (item != null) {
                    String uid = item.getUid();
                    String online = item.getOnline();
                    if (friendUid.equals(uid) && !onlineState.equals(online)) {
                        item.setOnline(onlineState);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * These static helpers each read or write one field of the given instance. The setters return
     * the value they just stored.
     */
    public static void reloadFriends(TestSocketFriendList rod) {
        rod.loadFriendList();
    }

    public static ArrayList getFriendItems(TestSocketFriendList rod) {
        return rod.friendItems;
    }

    public static ChatFriendItemAdapter getAdapter(TestSocketFriendList rod) {
        return rod.adapter;
    }

    public static ChatFriendItemAdapter setFriendAdapter(TestSocketFriendList rod, ChatFriendItemAdapter adapter) {
        rod.adapter = adapter;
        return rod.adapter;
    }

    public static String getUsername(TestSocketFriendList rod) {
        return rod.username;
    }

    public static String getToken(TestSocketFriendList rod) {
        return rod.token;
    }

    public static RecyclerView getListView(TestSocketFriendList rod) {
        return rod.friendListView;
    }

    public static void applyOnlineState(TestSocketFriendList rod, String friendUid, String onlineState) {
        rod.updateOnlineState(friendUid, onlineState);
    }

    public static String getCurrentUid(TestSocketFriendList rod) {
        return rod.currentUid;
    }

    public static ArrayList getFriendNames(TestSocketFriendList rod) {
        return rod.friendNames;
    }

    public static ArrayList setFriendNames(TestSocketFriendList rod, ArrayList friendNames) {
        rod.friendNames = friendNames;
        return rod.friendNames;
    }

    public static ArrayList getFriendUids(TestSocketFriendList rod) {
        return rod.friendUids;
    }

    public static ArrayList setFriendUids(TestSocketFriendList rod, ArrayList friendUids) {
        rod.friendUids = friendUids;
        return rod.friendUids;
    }

    public static String[] getChatTokens(TestSocketFriendList rod) {
        return rod.chatTokens;
    }

    public static String[] setChatTokens(TestSocketFriendList rod, String[] chatTokens) {
        rod.chatTokens = chatTokens;
        return rod.chatTokens;
    }

    public static int getPosition(TestSocketFriendList rod) {
        return rod.position;
    }

    public static boolean setLoading(TestSocketFriendList rod, boolean isLoading) {
        rod.isLoadingFriends = isLoading;
        return rod.isLoadingFriends;
    }

    public static PrefsStore getSessionStore(TestSocketFriendList rod) {
        return rod.ps;
    }

}

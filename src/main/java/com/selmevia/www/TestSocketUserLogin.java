/*
 * Login screen with one button per test user. Each button index selects the matching entries of
 * userIds, userNames and loginKeys. A click points the shared socket at a URL built from that
 * user's key, then opens TestSocketFriendList with the same index as position. That index is also
 * used there to pick tokenSets, so the three arrays and the button list must stay the same length.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import util.AppUtils;

import socket.ApiConfig;
import socket.SocketConfig;
import socket.SocketManager;

public class TestSocketUserLogin extends BaseActivity {

    public boolean destroyed = false;

    /**
     * Parallel arrays: entry i of each belongs to the same test user and to the i-th login button.
     */
    public static String[] userIds = {"1", "2", "3"};
    public static String[] userNames = {"a", "b", "c"};
    public static String[] loginKeys = {"S70K5ki52G1a", "Er0Itx7tgGhZ", "G7ENukK6jzxY"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        ///////////////////////////////////
        app = MyApplication.getInstance();
        app.addActivity(this);
        setContentView(R.layout.activity_test_socket_user_login);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        //初始沉浸式
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        initImmersionBar(activityHelper);
        ///////////////////////////////////

        int[] ids = new int[]{R.id.login_btn_a, R.id.login_btn_b, R.id.login_btn_c};
        for (int i = 0; i < ids.length; i++) {
            // Copies the loop index into a new local for each pass, so each click listener
            // captures its own button's index.
            int position = i;
            Button bt = findViewById(ids[i]);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //判断socket是否为空
                    ApiConfig manager = SocketManager.getInstance();
                    // With an existing connection the old session is dropped and the config is
                    // pointed at the new user's URL, then reconnect() opens it. Only
                    // without a manager is a new connection built.
                    if (manager != null) {
                        //先断开原有的socket连接
                        manager.disconnect();
                        SocketConfig socketConfig = SocketManager.getInstance().newConfig();
                        String socketUrl = AppUtils.buildWebSocketUrl(TestSocketUserLogin.this, loginKeys[position]);
                        socketConfig.setUrl(socketUrl);
                        SocketManager.getInstance().setConfig(socketConfig);
                        SocketManager.getInstance().reconnect();
                    } else {
                        // With no manager, a fresh connection is built from this user's key.
                        connectSocket(loginKeys[position]);
                    }
                    //跳到好友列表页面
                    Intent intent = new Intent(TestSocketUserLogin.this, TestSocketFriendList.class);
                    intent.putExtra("uid", userIds[position]);
                    intent.putExtra("username", userNames[position]);
                    intent.putExtra("position", position);
                    intent.putExtra("token", loginKeys[position]);
                    startActivity(intent);
                }
            });
        }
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        //当前页面标记给销毁
        destroyed = true;

        // When savedState is set, the shared connection is left open. Otherwise leaving this
        // screen disconnects the socket for every screen that uses it.
        if (savedState != null) return;
        ApiConfig manager = SocketManager.getInstance();
        if (manager != null) {
            manager.disconnect();
        }
    }

    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(TestSocketUserLogin.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Builds a config with a 5000 timeout, 3 retries and automatic reconnect, then connects and
     * binds this activity. After that it passes the activity to SocketManager.release.
     */
    public final void connectSocket(String token) {
        SocketConfig config = new SocketConfig();
        String socketUrl = AppUtils.buildWebSocketUrl(TestSocketUserLogin.this, token);

        config.setUrl(socketUrl);

        config.setTimeout(5000);
        config.setRetryCount(3);
        config.setAutoReconnect(true);

        ApiConfig connection = SocketManager.createConnection(config);

        connection.connect();
        connection.bind(TestSocketUserLogin.this);

        SocketManager.release(TestSocketUserLogin.this);
    }

    /**
     * Static wrapper that runs connectSocket on the given instance.
     */
    public static void openSocket(TestSocketUserLogin login, String token) {
        login.connectSocket(token);
    }


}

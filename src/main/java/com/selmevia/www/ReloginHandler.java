package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class ReloginHandler extends Handler {
    public final NoReadCallback callback;

    @Override
    public void handleMessage(Message msg) {
        if (MyMsg.isClosed(callback.msg)) return;
        super.handleMessage(msg);
        if (msg.what == 2) {
            callback.msg.fetchUnread(callback.silent);
        }
    }

    public ReloginHandler(NoReadCallback callback) {
        this.callback = callback;
    }
}

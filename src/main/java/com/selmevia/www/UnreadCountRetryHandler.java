package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class UnreadCountRetryHandler extends Handler {
    public final UnreadCountCallback callback;

    public UnreadCountRetryHandler(UnreadCountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback.activity.destroyed) return;

        super.handleMessage(msg);
        if (msg.what == 2) {
            callback.activity.fetchUnreadCount(callback.silent);
        }
    }
}

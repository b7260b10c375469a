package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class MyMsg_New_Two$UnreadCountCallback$UnreadRetryHandler
extends Handler {
    public final MyMsg_New_Two$UnreadCountCallback callback;

    @Override
    public void handleMessage(Message msg) {
        if (this.callback.outer.isDestroyed) {
            return;
        }
        super.handleMessage(msg);
        if (msg.what == 2) {
            this.callback.outer.fetchUnreadCount(this.callback.quiet);
        }
    }

    public MyMsg_New_Two$UnreadCountCallback$UnreadRetryHandler(MyMsg_New_Two$UnreadCountCallback callback) {
        this.callback = callback;
    }
}

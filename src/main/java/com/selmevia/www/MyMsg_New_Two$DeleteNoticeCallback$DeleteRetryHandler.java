package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class MyMsg_New_Two$DeleteNoticeCallback$DeleteRetryHandler
extends Handler {
    public final MyMsg_New_Two$DeleteNoticeCallback callback;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            default: {
                return;
            }
            case 0: {
                this.callback.outer.isDeleting = false;
                this.callback.outer.showToast(msg.getData().getString("errorStr"));
                return;
            }
            case 1: {
                this.callback.outer.isDeleting = false;
                this.callback.outer.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                return;
            }
            case 3: {
                this.callback.outer.isDeleting = false;
                this.callback.outer.showToast(msg.getData().getString("errorStr"));
                return;
            }
            case 2: 
        }
        this.callback.outer.isDeleting = false;
        this.callback.outer.deleteMessage(this.callback.msg, this.callback.position);
    }

    public MyMsg_New_Two$DeleteNoticeCallback$DeleteRetryHandler(MyMsg_New_Two$DeleteNoticeCallback callback) {
        this.callback = callback;
    }
}

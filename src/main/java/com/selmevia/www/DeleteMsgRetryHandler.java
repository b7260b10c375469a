package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class DeleteMsgRetryHandler extends Handler {
    public final DeleteMsgCallback callback;

    public DeleteMsgRetryHandler(DeleteMsgCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                callback.activity.deleting = false;
                callback.activity.showToast(msg.getData().getString("errorStr"));
                break;
            case 1:
                callback.activity.deleting = false;
                callback.activity.showToast("请求超时，请检查网络后重试");
                break;
            case 2:
                callback.activity.deleting = false;
                callback.activity.deleteSystemMsg(callback.msg, callback.position);
                break;
            case 3:
                callback.activity.deleting = false;
                callback.activity.showToast(msg.getData().getString("errorStr"));
                break;
            default:
                break;
        }
    }
}

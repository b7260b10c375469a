package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class DeleteRetryHandler extends Handler {
    public final DeleteCallback callback;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                MyMsg.setDeleting(callback.msg, false);
                callback.msg.showToast("请求超时，请检查网络后重试");
                break;
            case 2:
                MyMsg.setDeleting(callback.msg, false);
                callback.msg.deleteMessage(callback.message, callback.position);
                break;
            case 3:
                MyMsg.setDeleting(callback.msg, false);
                String errorStr = msg.getData().getString("errorStr");
                callback.msg.showToast(errorStr);
                break;
            case 0:
                MyMsg.setDeleting(callback.msg, false);
                callback.msg.showToast(msg.getData().getString("errorStr"));
            default:
                break;
        }
    }

    public DeleteRetryHandler(DeleteCallback callback) {
        this.callback = callback;
    }
}

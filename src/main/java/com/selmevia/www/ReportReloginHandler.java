/*
 * Takes the result of a login refresh made for reporting a picture on a
 * VideoFullScreenActivity_Shop page and ends that request in every case. Message 2 sends the
 * report again with the same map, 1 shows a timeout, and 0 and 3 show the errorStr from the
 * message data.
 */
package com.selmevia.www;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ReportReloginHandler extends Handler {
    public final ReportCallback callback;

    public ReportReloginHandler(ReportCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The flag is cleared before the switch, so every code ends the request, including one
        // that no case matches.
        VideoFullScreenActivity_Shop.setRequesting(callback.shop, false);
        int what = msg.what;
        Bundle data = msg.getData();
        switch (what) {
            case 0:
                String errorInfoStr = data.getString("errorStr");
                callback.shop.showToast(errorInfoStr);
                break;
            case 2:
                callback.shop.reportPicture(callback.map);
                break;
            case 1:
                callback.shop.showToast("请求超时，请检查网络后重试");
                break;
            case 3:
                String errorStr = data.getString("errorStr");
                callback.shop.showToast(errorStr);
                break;
        }
    }
}

/*
 * Receives the auto-login result for a favorite-add retry and clears favoriteRequesting first,
 * because toggleFavorite returns early while that flag is set. Codes 0 and 3 show the message's
 * "errorStr", code 1 shows a timeout, and code 2 calls toggleFavorite again for the same record.
 */
package com.view;

import android.os.Handler;
import android.os.Message;

public class FavoriteAddHandler extends Handler {
    public final FavoriteAddCallback callback;

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        callback.outer.favoriteRequesting = false;
        switch (message.what) {
            case 0:
                callback.outer.activity.navigateTo(message.getData().getString("errorStr"));
                break;
            case 1:
                callback.outer.activity.navigateTo("请求超时，请检查网络后重试");
                break;
            case 2:
                callback.outer.toggleFavorite(callback.item);
                break;
            case 3:
                callback.outer.activity.navigateTo(message.getData().getString("errorStr"));
                break;
        }
    }

    public FavoriteAddHandler(FavoriteAddCallback callback2) {
        callback = callback2;
    }
}

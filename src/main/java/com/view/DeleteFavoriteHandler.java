/*
 * Receives the auto-login result started by DeleteFavoriteCallback and clears the owner's
 * isDeleting flag first, since deleteFavoriteItem returns early while it is set. what 2 retries
 * the delete for the stored position; 0 and 3 toast the supplied errorStr, and 1 toasts a timeout
 * message.
 */
package com.view;

import android.os.Handler;
import android.os.Message;

public class DeleteFavoriteHandler extends Handler {
    public final DeleteFavoriteCallback callback;

    public DeleteFavoriteHandler(DeleteFavoriteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        callback.owner.isDeleting = false;
        switch (msg.what) {
            case 0:
                callback.owner.activity.showToast(msg.getData().getString("errorStr"));
                break;
            case 1:
                callback.owner.activity.showToast("请求超时，请检查网络后重试");
                break;
            case 2:
                callback.owner.deleteFavoriteItem(callback.position);
                break;
            case 3:
                callback.owner.activity.showToast(msg.getData().getString("errorStr"));
                break;
        }
    }
}

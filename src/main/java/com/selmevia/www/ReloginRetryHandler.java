/*
 * Receives the result of the automatic login started by ForumDeleteCallback, then either shows why
 * it failed or retries deleteForum with the callback's forumId and position.
 */
package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class ReloginRetryHandler extends Handler {
    public final ForumDeleteCallback callback;

    public ReloginRetryHandler(ForumDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // All four codes clear the busy flag first. Codes 0 and 3 toast the errorStr from the
        // message bundle, 1 toasts a timeout message, and only 2 retries the delete.
        switch (msg.what) {
            case 0:
                MyPostList.setBusy(this.callback.postList, false);
                this.callback.postList.showToast(msg.getData().getString("errorStr"));
                break;
            case 1:
                MyPostList.setBusy(this.callback.postList, false);
                this.callback.postList.showToast("请求超时，请检查网络后重试");
                break;
            case 2:
                MyPostList.setBusy(this.callback.postList, false);
                this.callback.postList.deleteForum(this.callback.forumId, this.callback.position);
                break;
            case 3:
                MyPostList.setBusy(this.callback.postList, false);
                this.callback.postList.showToast(msg.getData().getString("errorStr"));
        }

    }
}

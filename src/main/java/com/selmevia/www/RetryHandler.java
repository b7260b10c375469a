/*
 * Carries an auto-login reply back into a ForumList notice-count fetch, keeping the original
 * request's silent flag.
 */
package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

/**
 * 自动登录完成后的回调：页面未结束且 what == 2 时重新请求。
 */
public class RetryHandler extends Handler {
    private final ResultCallbackListener listener;

    public RetryHandler(ResultCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Checked before super.handleMessage, so a finished page ignores the message entirely.
        if (listener.getForumList().finished) {
            return;
        }
        super.handleMessage(msg);
        if (msg.what == 2) {
            ForumList fl = listener.getForumList();
            fl.fetchNoticeCounts(listener.isSilent());
        }
    }
}

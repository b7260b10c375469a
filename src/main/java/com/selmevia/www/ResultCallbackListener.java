/*
 * Routes the result of a ForumList notice-count request back into that ForumList. Success goes to
 * handleNoticeCounts. Each failure clears notiLoading, returns if the page has finished, and
 * otherwise hides the loading view.
 */
package com.selmevia.www;

import android.content.Intent;

import util.AppUtils;

import callback.ResultCallback;

import org.json.JSONObject;

/**
 * ForumList 请求结果的回调；静默调用时（silent==true）出错、超时和未知结果不再 toast。
 */
public class ResultCallbackListener implements ResultCallback {
    private final ForumList forumList;
    private final boolean silent;

    public ResultCallbackListener(ForumList forumList, boolean silent) {
        this.forumList = forumList;
        this.silent = silent;
    }

    ForumList getForumList() { return forumList; }
    boolean isSilent() { return silent; }

    @Override
    public void handleOkResult(JSONObject obj) {
        forumList.handleNoticeCounts(obj, true, silent);
    }

    @Override
    public void handleErrorStr(String errorStr) {
        // notiLoading is reset before the finished check, so it is cleared even when the page has
        // already finished.
        forumList.notiLoading = false;
        if (forumList.finished) return;
        forumList.hideLoading();
        // forceRelogin wipes the four stored login fields and opens LoginAct. forceloginauto wipes
        // only userSessionID and auto-logs in, and RetryHandler then repeats the request with the
        // same silent flag.
        if (errorStr.equals("forceRelogin")) {
            forumList.preferences.putString("loginautokey", "");
            forumList.preferences.putString("uid", "");
            forumList.preferences.putString("user_name", "");
            forumList.preferences.putString("userSessionID", "");
            forumList.startActivity(new Intent(forumList, LoginAct.class));
        } else if (errorStr.equals("forceloginauto")) {
            forumList.preferences.putString("userSessionID", "");
            AppUtils.autoLogin(forumList, new RetryHandler(this), false);
        } else {
            if (!silent) forumList.showToast(errorStr);
        }
    }

    @Override
    public void handleTimeOut() {
        forumList.notiLoading = false;
        if (forumList.finished) return;
        if (!silent) forumList.showToast("请求超时，请稍后再试");
        forumList.hideLoading();
    }

    @Override
    public void handleUnknowResult(String errStr) {
        forumList.notiLoading = false;
        if (forumList.finished) return;
        if (!silent) forumList.showToast(errStr);
        forumList.hideLoading();
    }
}

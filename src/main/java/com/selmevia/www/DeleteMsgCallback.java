package com.selmevia.www;

import android.content.Intent;

import app.model.MessageRef;

import util.AppUtils;

import callback.ResultCallback;

import org.json.JSONObject;

public class DeleteMsgCallback implements ResultCallback {
    public final MyMsg_New activity;
    public final int position;
    public final MessageRef msg;

    public DeleteMsgCallback(MyMsg_New activity, int position, MessageRef msg) {
        this.activity = activity;
        this.position = position;
        this.msg = msg;
    }

    @Override
    public void handleUnknowResult(String errorStr) {
        activity.dismissLoading();
        activity.deleting = false;
        activity.showToast(errorStr);
    }

    @Override
    public void handleTimeOut() {
        activity.dismissLoading();
        activity.deleting = false;
        activity.showToast("请求超时，请检查网络后再试");
    }

    @Override
    public void handleOkResult(JSONObject jsonObj) {
        activity.dismissLoading();
        activity.deleting = false;
        activity.showToast("删除成功");
        activity.fetchedMessages.remove(position);
        activity.shownMessages.remove(position);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void handleErrorStr(String errorStr) {
        activity.dismissLoading();
        activity.deleting = false;
        if (errorStr.equals("forceRelogin")) {
            activity.prefs.put("loginautokey", "");
            activity.prefs.put("uid", "");
            activity.prefs.put("user_name", "");
            activity.prefs.put("userSessionID", "");
            activity.startActivity(new Intent(activity, LoginAct.class));
            activity.finish();
        } else if (errorStr.equals("forceloginauto")) {
            activity.deleting = true;
            activity.prefs.put("userSessionID", "");
            AppUtils.autoLogin(activity, new DeleteMsgRetryHandler(this));
        } else {
            activity.showToast(errorStr);
        }
    }
}

package com.selmevia.www;

import android.content.Intent;

import app.model.MessageRef;

import util.AppUtils;

import org.json.JSONObject;

import callback.ResultCallback;

public class MyMsg_New_Two$DeleteNoticeCallback
implements ResultCallback {
    public final MyMsg_New_Two outer;
    public final int position;
    public final MessageRef msg;

    public MyMsg_New_Two$DeleteNoticeCallback(MyMsg_New_Two two, int position, MessageRef msg) {
        this.outer = two;
        this.position = position;
        this.msg = msg;
    }

    public void handleOkResult(JSONObject jsonObj) {
        outer.dismissLoading();
        outer.isDeleting = false;
        outer.showToast("\u5220\u9664\u6210\u529f");
        outer.pendingRecords.remove(position);
        outer.records.remove(position);
        outer.adapter.notifyDataSetChanged();
    }

    public void handleErrorStr(String errorStr) {
        outer.dismissLoading();
        outer.isDeleting = false;
        if (errorStr.equals("forceRelogin")) {
            outer.store.putString("loginautokey", "");
            outer.store.putString("uid", "");
            outer.store.putString("user_name", "");
            outer.store.putString("userSessionID", "");
            outer.startActivity(new Intent(outer, LoginAct.class));
            outer.finish();
        } else if (errorStr.equals("forceloginauto")) {
            outer.isDeleting = true;
            outer.store.putString("userSessionID", "");
            AppUtils.autoLogin(outer, new MyMsg_New_Two$DeleteNoticeCallback$DeleteRetryHandler(this));
        } else {
            outer.showToast(errorStr);
        }
    }

    public void handleUnknowResult(String errorMsg) {
        outer.dismissLoading();
        outer.isDeleting = false;
        outer.showToast(errorMsg);
    }

    public void handleTimeOut() {
        outer.dismissLoading();
        outer.isDeleting = false;
        outer.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5");
    }

}

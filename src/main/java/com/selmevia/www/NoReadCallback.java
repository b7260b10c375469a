package com.selmevia.www;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import util.AppUtils;
import app.util.DisplayUtils;

import org.json.JSONObject;

import callback.ResultCallback;

public class NoReadCallback implements ResultCallback {
    public final MyMsg msg;
    public final boolean silent;

    @Override
    public void handleErrorStr(String errorStr) {
        MyMsg.setFetching(msg, false);
        if (MyMsg.isClosed(msg)) return;
        msg.dismissLoading();
        if (errorStr.equals("forceRelogin")) {
            msg.prefs.put("loginautokey", "");
            msg.prefs.put("uid", "");
            msg.prefs.put("user_name", "");
            msg.prefs.put("userSessionID", "");
            Intent i = new Intent(msg, LoginAct.class);
            msg.startActivity(i);
        } else if (errorStr.equals("forceloginauto")) {
            msg.prefs.put("userSessionID", "");
            AppUtils.autoLogin(msg, new ReloginHandler(NoReadCallback.this), false);
        } else {
            if (!silent) {
                msg.showToast(errorStr);
            }
        }
    }

    @Override
    public void handleOkResult(JSONObject json) {
        if (MyMsg.isClosed(msg)) return;
        msg.dismissLoading();
        String systemStr = "0";
        String msgStr = "0";
        try {
            msgStr = json.getString("pm");
            if (AppUtils.isBlank(msgStr)) msgStr = "0";
            if(Integer.parseInt(msgStr)>99)msgStr="99+";

            systemStr = json.getString("system");
            if (AppUtils.isBlank(systemStr)) systemStr = "0";
            if(Integer.parseInt(systemStr)>99)systemStr="99+";

            msg.prefs.put("forum_noti_num_str", "");
            msg.prefs.put("last_time_forum_noti_num", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(AppUtils.isNotBlank(msgStr)&&!msgStr.equals("0")){
            msg.msgArrow.setVisibility(View.GONE);
            msg.msgCount.setText(msgStr);
            msg.msgCount.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams msgCountParams = (LinearLayout.LayoutParams) msg.msgCount.getLayoutParams();
            if(msgStr.equals("99+")){
                msgCountParams.width = DisplayUtils.dpToPx(msg, 26.0F);
                msg.msgCount.setLayoutParams(msgCountParams);
            }else{
                msgCountParams.width = DisplayUtils.dpToPx(msg, 22.0F);
                msg.msgCount.setLayoutParams(msgCountParams);
            }
        }else{
            msg.msgCount.setVisibility(View.GONE);
            msg.msgArrow.setVisibility(View.VISIBLE);
        }

        if(AppUtils.isNotBlank(systemStr)&&!systemStr.equals("0")){
            msg.notifyArrow.setVisibility(View.GONE);
            msg.notifyCount.setText(systemStr);
            msg.notifyCount.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams notifyCountParams = (LinearLayout.LayoutParams) msg.notifyCount.getLayoutParams();
            if(systemStr.equals("99+")){
                notifyCountParams.width = DisplayUtils.dpToPx(msg, 26.0F);
                msg.notifyCount.setLayoutParams(notifyCountParams);
            }else{
                notifyCountParams.width = DisplayUtils.dpToPx(msg, 22.0F);
                msg.notifyCount.setLayoutParams(notifyCountParams);
            }
        }else{
            msg.notifyCount.setVisibility(View.GONE);
            msg.notifyArrow.setVisibility(View.VISIBLE);
        }
        MyMsg.setFetching(msg, false);
    }

    @Override
    public void handleTimeOut() {
        MyMsg.setFetching(msg, false);
        if (MyMsg.isClosed(msg)) return;
        if (!silent) {
            msg.showToast("请求超时，请稍后再试");
        }
        msg.dismissLoading();
    }

    @Override
    public void handleUnknowResult(String unknownStr) {
        MyMsg.setFetching(msg, false);
        if (MyMsg.isClosed(msg)) return;
        if (!silent) {
            msg.showToast(unknownStr);
        }
        msg.dismissLoading();
    }

    public NoReadCallback(MyMsg msg, boolean silent) {
        this.msg = msg;
        this.silent = silent;
    }
}

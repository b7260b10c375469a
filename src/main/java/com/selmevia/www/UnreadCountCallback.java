package com.selmevia.www;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import util.AppUtils;
import app.util.DisplayUtils;

import callback.ResultCallback;

import org.json.JSONObject;

public class UnreadCountCallback implements ResultCallback {
    public final MyMsg_New activity;
    public final boolean silent;

    public UnreadCountCallback(MyMsg_New activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
    }

    @Override
    public void handleErrorStr(String errorStr) {
        activity.fetchingUnread = false;
        if (activity.destroyed) return;

        activity.dismissLoading();
        if (errorStr.equals("forceRelogin")) {
            activity.prefs.put("loginautokey", "");
            activity.prefs.put("uid", "");
            activity.prefs.put("user_name", "");
            activity.prefs.put("userSessionID", "");
            activity.startActivity(new Intent(activity, LoginAct.class));
        } else if (errorStr.equals("forceloginauto")) {
            activity.prefs.put("userSessionID", "");
            AppUtils.autoLogin(activity, new UnreadCountRetryHandler(this), false);
        } else if (!silent) {
            activity.showToast(errorStr);
        }
    }

    @Override
    public void handleOkResult(JSONObject jsonObj) {
        if (activity.destroyed) return;

        activity.dismissLoading();
        String pmCountStr = "0";
        String systemCountStr = "0";
        try {
            pmCountStr = jsonObj.getString("pm");
            if (AppUtils.isBlank(pmCountStr)) {
                pmCountStr = "0";
            }
            int pmCount = Integer.parseInt(pmCountStr);
            if (pmCount > 99) {
                pmCountStr = "99+";
            }

            systemCountStr = jsonObj.getString("system");
            if (AppUtils.isBlank(systemCountStr)) {
                systemCountStr = "0";
            }
            int systemCOunt = Integer.parseInt(systemCountStr);
            if (systemCOunt > 99) {
                systemCountStr = "99+";
            }

            if (TabHostAct.instance != null) {
                TabHostAct.instance.updateBadge(jsonObj, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppUtils.isNotBlank(pmCountStr) && !pmCountStr.equals("0")) {
            activity.msgArrow.setVisibility(View.GONE);
            activity.msgBadge.setText(pmCountStr);
            activity.msgBadge.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) activity.msgBadge.getLayoutParams();
            if (pmCountStr.equals("99+")) {
                lp.width = DisplayUtils.dpToPx(activity, 26.0F);
                activity.msgBadge.setLayoutParams(lp);
            } else {
                lp.width = DisplayUtils.dpToPx(activity, 22.0F);
                activity.msgBadge.setLayoutParams(lp);
            }
        } else {
            activity.msgBadge.setVisibility(View.GONE);
            activity.msgArrow.setVisibility(View.VISIBLE);
        }

        if (AppUtils.isNotBlank(systemCountStr) && !systemCountStr.equals("0")) {
            activity.notificationArrow.setVisibility(View.GONE);
            activity.notificationBadge.setText(systemCountStr);
            activity.notificationBadge.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) activity.notificationBadge.getLayoutParams();
            if (systemCountStr.equals("99+")) {
                lp.width = DisplayUtils.dpToPx(activity, 26.0F);
                activity.notificationBadge.setLayoutParams(lp);
            } else {
                lp.width = DisplayUtils.dpToPx(activity, 22.0F);
                activity.notificationBadge.setLayoutParams(lp);
            }
        } else {
            activity.notificationBadge.setVisibility(View.GONE);
            activity.notificationArrow.setVisibility(View.VISIBLE);
        }
        activity.fetchingUnread = false;
        if (activity.hasCountsChanged()) {
            activity.loadFirstPage();
        }
    }

    @Override
    public void handleUnknowResult(String errorStr) {
        activity.fetchingUnread = false;
        if (activity.destroyed) return;

        if (!silent) {
            activity.showToast(errorStr);
        }
        activity.dismissLoading();
    }

    @Override
    public void handleTimeOut() {
        activity.fetchingUnread = false;
        if (activity.destroyed) return;

        if (!silent) {
            activity.showToast("请求超时，请稍后再试");
        }
        activity.dismissLoading();
    }
}

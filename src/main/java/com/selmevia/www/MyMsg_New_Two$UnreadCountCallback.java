package com.selmevia.www;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import util.AppUtils;
import app.util.DisplayUtils;

import org.json.JSONObject;

import callback.ResultCallback;

public class MyMsg_New_Two$UnreadCountCallback
implements ResultCallback {
    public final MyMsg_New_Two outer;
    public final boolean quiet;

    public MyMsg_New_Two$UnreadCountCallback(MyMsg_New_Two two, boolean quiet) {
        this.outer = two;
        this.quiet = quiet;
    }

    public void handleOkResult(JSONObject jsonObj) {
        if (outer.isDestroyed) {
            return;
        }
        outer.dismissLoading();
        // on a parse failure the counts keep the values read so far
        String msgCountStr = "0";
        String noticeCountStr = "0";
        try {
            noticeCountStr = jsonObj.getString("pm");
            if (AppUtils.isBlank(noticeCountStr)) {
                noticeCountStr = "0";
            }
            if (Integer.parseInt(noticeCountStr) > 99) {
                noticeCountStr = "99+";
            }
            msgCountStr = jsonObj.getString("system");
            if (AppUtils.isBlank(msgCountStr)) {
                msgCountStr = "0";
            }
            if (Integer.parseInt(msgCountStr) > 99) {
                msgCountStr = "99+";
            }
            if (TabHostAct.instance != null) {
                TabHostAct.instance.updateBadge(jsonObj, true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (AppUtils.isNotBlank(noticeCountStr) && !noticeCountStr.equals("0")) {
            outer.msgArrow.setVisibility(View.GONE);
            outer.msgCountText.setText(noticeCountStr);
            outer.msgCountText.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)outer.msgCountText.getLayoutParams();
            if (noticeCountStr.equals("99+")) {
                params.width = DisplayUtils.dpToPx(outer, 26.0f);
                outer.msgCountText.setLayoutParams(params);
            } else {
                params.width = DisplayUtils.dpToPx(outer, 22.0f);
                outer.msgCountText.setLayoutParams(params);
            }
        } else {
            outer.msgCountText.setVisibility(View.GONE);
            outer.msgArrow.setVisibility(View.VISIBLE);
        }
        if (AppUtils.isNotBlank(msgCountStr) && !msgCountStr.equals("0")) {
            outer.notificationArrow.setVisibility(View.GONE);
            outer.notificationCountText.setText(msgCountStr);
            outer.notificationCountText.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)outer.notificationCountText.getLayoutParams();
            if (msgCountStr.equals("99+")) {
                params.width = DisplayUtils.dpToPx(outer, 26.0f);
                outer.notificationCountText.setLayoutParams(params);
            } else {
                params.width = DisplayUtils.dpToPx(outer, 22.0f);
                outer.notificationCountText.setLayoutParams(params);
            }
        } else {
            outer.notificationCountText.setVisibility(View.GONE);
            outer.notificationArrow.setVisibility(View.VISIBLE);
        }
        outer.isRequestingUnreadCount = false;
    }

    public void handleErrorStr(String errorStr) {
        outer.isRequestingUnreadCount = false;
        if (outer.isDestroyed) {
            return;
        }
        outer.dismissLoading();
        if (errorStr.equals("forceRelogin")) {
            outer.store.putString("loginautokey", "");
            outer.store.putString("uid", "");
            outer.store.putString("user_name", "");
            outer.store.putString("userSessionID", "");
            outer.startActivity(new Intent(outer, LoginAct.class));
        } else if (errorStr.equals("forceloginauto")) {
            outer.store.putString("userSessionID", "");
            AppUtils.autoLogin(outer, new MyMsg_New_Two$UnreadCountCallback$UnreadRetryHandler(this), false);
        } else if (!this.quiet) {
            outer.showToast(errorStr);
        }
    }

    public void handleUnknowResult(String errorMsg) {
        outer.isRequestingUnreadCount = false;
        if (outer.isDestroyed) {
            return;
        }
        if (!this.quiet) {
            outer.showToast(errorMsg);
        }
        outer.dismissLoading();
    }

    public void handleTimeOut() {
        outer.isRequestingUnreadCount = false;
        if (outer.isDestroyed) {
            return;
        }
        if (!this.quiet) {
            outer.showToast("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }
        outer.dismissLoading();
    }

}

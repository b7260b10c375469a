/*
 * Turns the outcome of the picture report posted by VideoFullScreenActivity_Shop.reportPicture
 * into toasts or login flows on that activity. Each handler clears the activity's isRequesting
 * flag through setRequesting so another report can start. The "forceloginauto" case sets the flag
 * back to true and runs AppUtils.autoLogin with a ReportReloginHandler built from this callback,
 * so the flag stays set when this method returns.
 */
package com.selmevia.www;

import android.content.Intent;

import java.util.HashMap;

import util.AppUtils;

import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCallback implements ResultCallback {
    public final VideoFullScreenActivity_Shop shop;
    public final HashMap map;

    public ReportCallback(VideoFullScreenActivity_Shop shop, HashMap map) {
        this.shop = shop;
        this.map = map;
    }

    @Override
    public void handleTimeOut() {
        shop.showToast("请求超时，请检查网络后再试");
        VideoFullScreenActivity_Shop.setRequesting(shop, false);
    }

    @Override
    public void handleOkResult(JSONObject json) {
        VideoFullScreenActivity_Shop.setRequesting(shop, false);
        try {
            // The server's message comes from the "str" key; if it is missing, getString throws
            // and the exception text is shown instead.
            final String result = json.getString("str");
            shop.showToast(result);
        } catch (JSONException e) {
            e.printStackTrace();
            shop.showToast(e.toString());
        }
    }

    @Override
    public void handleUnknowResult(String error) {
        shop.showToast(error);
        VideoFullScreenActivity_Shop.setRequesting(shop, false);
    }

    @Override
    public void handleErrorStr(String error) {
        VideoFullScreenActivity_Shop.setRequesting(shop, false);
        // forceRelogin blanks all four stored login values, so LoginAct opens with no saved
        // credentials.
        if (error.equals("forceRelogin")) {
            VideoFullScreenActivity_Shop.getUserPrefs(shop).putString("loginautokey", "");
            VideoFullScreenActivity_Shop.getUserPrefs(shop).putString("uid", "");
            VideoFullScreenActivity_Shop.getUserPrefs(shop).putString("user_name", "");
            VideoFullScreenActivity_Shop.getUserPrefs(shop).putString("userSessionID", "");
            Intent intentLongin = new Intent(shop, LoginAct.class);
            shop.startActivity(intentLongin);
        } else if (error.equals("forceloginauto")) {
            VideoFullScreenActivity_Shop.getUserPrefs(shop).putString("userSessionID", "");
            VideoFullScreenActivity_Shop.setRequesting(shop, true);
            AppUtils.autoLogin(shop, new ReportReloginHandler(this));
        } else {
            shop.showToast(error);
        }
    }
}

/*
 * Handles the server reply to an add-favorite request made from the review list. Every outcome
 * clears the list's favoriteRequesting flag so that the next favorite tap can go through. On
 * success it marks the record as favorited, swaps the tapped icon, adds the shop to the local
 * "shoucang_shop" list and shows a message. A "forceRelogin" error wipes the stored login keys and
 * opens the login screen. A "forceloginauto" error clears only the session and runs auto-login
 * with a FavoriteAddHandler, which retries the toggle.
 */
package com.view;

import android.content.Intent;

import com.selmevia.www.LoginAct;
import com.selmevia.www.R;

import app.model.ItemRecord;

import util.AppUtils;

import callback.ResultCallback;

import org.json.JSONObject;

public class FavoriteAddCallback implements ResultCallback {
    public final ShopMorePingjiaListView outer;
    public final ItemRecord item;

    @Override
    public void handleUnknowResult(String unknownStr) {
        outer.activity.navigateTo(unknownStr);
        outer.favoriteRequesting = false;
    }

    @Override
    public void handleTimeOut() {
        outer.activity.navigateTo("请求超时，请检查网络后再试");
        outer.favoriteRequesting = false;
    }

    @Override
    public void handleErrorStr(String errorStr) {
        outer.favoriteRequesting = false;
        if (errorStr.equals("forceRelogin")) {
            // 强制重新登陆
            outer.prefs.putString("loginautokey", "");
            outer.prefs.putString("uid", "");
            outer.prefs.putString("user_name", "");
            outer.prefs.putString("userSessionID", "");
            outer.activity.startActivity(new Intent(outer.activity, LoginAct.class));
        } else if (errorStr.equals("forceloginauto")) {
            // 需要自动登陆
            outer.prefs.putString("userSessionID", "");
            // The flag is raised again so that taps are ignored until FavoriteAddHandler clears it
            // after auto-login.
            outer.favoriteRequesting = true;
            AppUtils.autoLogin(outer.activity, new FavoriteAddHandler(this));
        } else {
            outer.activity.navigateTo(errorStr);
        }
    }

    @Override
    public void handleOkResult(JSONObject jsonObject) {
        outer.favoriteRequesting = false;
        item.setLocked(true);
        // currentFavIcon holds the icon of the row tapped last, and stays null if no row was
        // tapped.
        if (outer.currentFavIcon != null) {
            outer.currentFavIcon.setBackgroundResource(R.drawable.shop_rendidp_shoucang_yes);
        }
        AppUtils.updateListEntry(outer.activity, "shoucang_shop", item.getAnchorX(), "add");
        outer.activity.navigateTo("收藏成功");
    }

    public FavoriteAddCallback(ShopMorePingjiaListView outer2, ItemRecord item2) {
        outer = outer2;
        item = item2;
    }
}

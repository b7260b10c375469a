/*
 * Handles the reply to a request to mark a shop as a favorite. Success sets the shop's level to 1,
 * swaps the icon to the favorited drawable, adds the shop key to the stored shoucang_shop list and
 * shows a message. A forceRelogin error wipes the stored login fields and opens LoginAct;
 * forceloginauto empties the session and starts an auto-login whose handler retries; other errors
 * and timeouts only show a message.
 */
package com.selmevia.www;

import android.content.Intent;
import android.widget.ImageView;

import app.model.MapPoi;
import callback.ResultCallback;

import util.AppUtils;

import org.json.JSONObject;

public class ShopSpecialList$FavoriteCallback implements ResultCallback {
  public final ShopSpecialList owner;
  public final MapPoi shop;
  public final ImageView icon;

  public ShopSpecialList$FavoriteCallback(ShopSpecialList owner, MapPoi shop, ImageView icon) {
    this.owner = owner;
    this.shop = shop;
    this.icon = icon;
  }

  @Override
  public void handleOkResult(JSONObject result) {
    ShopSpecialList.setRequesting(this.owner, false);
    this.shop.setLevel(1);
    this.icon.setBackgroundResource(R.drawable.shop_special_list_shoucang_yes);
    AppUtils.updateListEntry(this.owner, "shoucang_shop", this.shop.getKey(), "add");
    this.owner.navigateTo("收藏成功");
  }

  @Override
  public void handleErrorStr(String errorStr) {
    ShopSpecialList.setRequesting(this.owner, false);
    if (errorStr.equals("forceRelogin")) {
      this.owner.prefs.putString("loginautokey", "");
      this.owner.prefs.putString("uid", "");
      this.owner.prefs.putString("user_name", "");
      this.owner.prefs.putString("userSessionID", "");
      this.owner.startActivity(new Intent(this.owner, LoginAct.class));
    } else if (errorStr.equals("forceloginauto")) {
      this.owner.prefs.putString("userSessionID", "");
      // Raised again after the reset at the top so no new request starts while auto-login runs;
      // FavoriteRetryHandler lowers it.
      ShopSpecialList.setRequesting(this.owner, true);
      AppUtils.autoLogin(this.owner, new ShopSpecialList$FavoriteCallback$FavoriteRetryHandler(this));
    } else {
      this.owner.navigateTo(errorStr);
    }
  }

  @Override
  public void handleTimeOut() {
    this.owner.navigateTo("请求超时，请检查网络后再试");
    ShopSpecialList.setRequesting(this.owner, false);
  }

  @Override
  public void handleUnknowResult(String errorStr) {
    this.owner.navigateTo(errorStr);
    ShopSpecialList.setRequesting(this.owner, false);
  }
}

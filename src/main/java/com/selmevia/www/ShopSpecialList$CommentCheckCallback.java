/*
 * Handles the reply to the check made before opening the review screen for a shop. A reply with a
 * non-null save field shows an already-reviewed message; otherwise it starts PostPingjia with the
 * shop's key, its main category code and empty draft data. Errors either clear the stored login
 * and open LoginAct, or start an auto-login whose handler retries. Each path ends with the
 * comment-request flag cleared, except auto-login, which sets it again until its handler runs.
 */
package com.selmevia.www;

import android.content.Intent;

import app.config2.FilterOptions2;
import app.model.MapPoi;
import app.model.ProfileRecord;
import callback.ResultCallback;

import java.util.ArrayList;

import util.AppUtils;

import org.json.JSONObject;

public class ShopSpecialList$CommentCheckCallback implements ResultCallback {
  public final ShopSpecialList owner;
  public final MapPoi shop;

  public ShopSpecialList$CommentCheckCallback(ShopSpecialList owner, MapPoi shop) {
    this.owner = owner;
    this.shop = shop;
  }

  @Override
  public void handleOkResult(JSONObject result) {
    if (!result.isNull("save")) {
      this.owner.navigateTo("您已经点评过！");
    } else {
      Intent intent = new Intent();
      intent.setClass(this.owner, PostPingjia.class);
      intent.putExtra("sid", this.shop.getKey());

      // findCategoryPosition returns null when the code matches no category; otherwise element 0
      // indexes mainCategoryCodes.
      int[] indexes = FilterOptions2.findCategoryPosition(this.shop.getCode());
      if (indexes == null)
        this.owner.navigateTo("未找到此分类");
      else {
        intent.putExtra("pid", FilterOptions2.mainCategoryCodes[indexes[0]]);
        intent.putExtra("shopName", this.shop.getName());
        intent.putExtra("publishBean", new ProfileRecord());
        intent.putExtra("picList", new ArrayList());
        intent.putExtra("from", "shop_other");
        this.owner.startActivity(intent);
      }
    }
    ShopSpecialList.setCommentRequesting(this.owner, false);
  }

  @Override
  public void handleErrorStr(String errorStr) {
    ShopSpecialList.setCommentRequesting(this.owner, false);
    // errorStr must not be null, as equals is called on it.
    if (errorStr.equals("forceRelogin")) {
      this.owner.prefs.putString("loginautokey", "");
      this.owner.prefs.putString("uid", "");
      this.owner.prefs.putString("user_name", "");
      this.owner.prefs.putString("userSessionID", "");
      this.owner.startActivity(new Intent(this.owner, LoginAct.class));
    } else if (errorStr.equals("forceloginauto")) {
      this.owner.prefs.putString("userSessionID", "");
      // Set again after the reset above so the request stays blocked until
      // CommentCheckRetryHandler clears it.
      ShopSpecialList.setCommentRequesting(this.owner, true);
      AppUtils.autoLogin(this.owner, new ShopSpecialList$CommentCheckCallback$CommentCheckRetryHandler(this));
    } else {
      this.owner.navigateTo(errorStr);
    }
  }

  @Override
  public void handleTimeOut() {
    this.owner.navigateTo("请求超时，请检查网络后再试");
    ShopSpecialList.setCommentRequesting(this.owner, false);
  }

  @Override
  public void handleUnknowResult(String errorStr) {
    this.owner.navigateTo(errorStr);
    ShopSpecialList.setCommentRequesting(this.owner, false);
  }
}

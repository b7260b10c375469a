/*
 * Handles the reply to refreshing one posted item in MyPostList, identified by infoId and row
 * position. Success either shows a toast or opens a payment dialog, then copies the server's new
 * update time into the list item and rebuilds that item's cache. Errors hide the loading indicator
 * and clear the busy flag, then show a message, force a fresh login, or log in automatically and
 * retry through RetryLoadHandler.
 */
package com.selmevia.www;

import android.content.Intent;

import app.dialog.PayDialog;

import app.model.AdItem3;

import util.AppUtils;

import callback.ResultCallback;

import org.json.JSONObject;

public class RefreshTimeCallback implements ResultCallback {
   public final String infoId;
   public final int position;
   public final MyPostList postList;

   public RefreshTimeCallback(MyPostList postList, int position, String infoId) {
      this.postList = postList;
      this.position = position;
      this.infoId = infoId;
   }

   @Override
   public void handleErrorStr(String error) {
      MyPostList.setBusy(this.postList, false);
      this.postList.dismissLoading();
      if(error.equals("forceRelogin")) {
         MyPostList.getPrefs(this.postList).putString("loginautokey", "");
         MyPostList.getPrefs(this.postList).putString("uid", "");
         MyPostList.getPrefs(this.postList).putString("user_name", "");
         MyPostList.getPrefs(this.postList).putString("userSessionID", "");
         this.postList.startActivity(new Intent(this.postList, LoginAct.class));
         this.postList.finish();
      } else if(error.equals("forceloginauto")) {
         MyPostList.setBusy(this.postList, true);
         MyPostList.getPrefs(this.postList).putString("userSessionID", "");
         AppUtils.autoLogin(this.postList, new RetryLoadHandler(this));
      } else {
         this.postList.showToast(error);
      }

   }

   @Override
   public void handleOkResult(JSONObject result) {
      this.postList.dismissLoading();
      // The item is looked up by position, so the list must not have changed since the request was
      // sent.
      AdItem3 item = (AdItem3) MyPostList.getInfoList(this.postList).get(this.position);
      String payOption = result.optString("pay_option");
      // A blank pay_option only shows the success toast. Any other value opens PayDialog with it
      // and the item's title, secondary tag and ad id.
      if(AppUtils.isBlank(payOption)) {
         this.postList.showToast("刷新成功");
      } else {
         new PayDialog(this.postList, payOption, item.getTitle(), item.getSecondaryTag(), item.getAdId());
      }

      MyPostList.setBusy(this.postList, false);
      String updateTime = result.optString("updatetime");
      // optString yields an empty string for a missing key, and in that case the old date is kept.
      // Otherwise, for example, "120" is stored as 120000. A non-numeric value makes parseLong
      // throw.
      if(!updateTime.equals("")) {
         // server sends seconds, item stores milliseconds
         item.setDate(1000L * Long.parseLong(updateTime));
         MyPostList.getListAdapter(this.postList).notifyDataSetChanged();
      }

      AppUtils.createInfoCache(this.postList, item.getAdId());
   }

   @Override
   public void handleTimeOut() {
      MyPostList.setBusy(this.postList, false);
      this.postList.dismissLoading();
      this.postList.showToast("请求超时，请检查网络后再试");
   }

   @Override
   public void handleUnknowResult(String result) {
      MyPostList.setBusy(this.postList, false);
      this.postList.dismissLoading();
      this.postList.showToast(result);
   }
}

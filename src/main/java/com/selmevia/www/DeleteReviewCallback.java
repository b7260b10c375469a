/*
 * Receives the outcome of a request to delete one review shown in a MyPostList screen, using the
 * rid and sid it was built with and the row position. Every outcome first hides the loading
 * indicator and clears the screen's busy flag. A success then drops the row locally and posts a
 * follow-up request to the server. A session error either clears the stored login and opens the
 * login screen, or runs an automatic login whose ReauthHandler repeats the delete.
 */
package com.selmevia.www;

import android.content.Intent;
import android.view.View;

import app.config2.ApiConstants;

import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;

import java.util.HashMap;

import callback.ResultCallback;

import org.json.JSONObject;

public class DeleteReviewCallback implements ResultCallback {
   public final String extraInfo;
   public final String rid;
   public final String sid;
   /**
    * Index into the screen's review list. It must still point at the same row when the reply
    * arrives, because success removes by this index.
    */
   public final int position;
   public final MyPostList postList;

   public DeleteReviewCallback(MyPostList postList, int position, String rid, String sid, String extraInfo) {
      this.postList = postList;
      this.position = position;
      this.rid = rid;
      this.sid = sid;
      this.extraInfo = extraInfo;
   }

   @Override
   public void handleErrorStr(String error) {
      this.postList.dismissLoading();
      MyPostList.setBusy(this.postList, false);
      if(error.equals("forceRelogin")) {
         MyPostList.getPrefs(this.postList).putString("loginautokey", "");
         MyPostList.getPrefs(this.postList).putString("uid", "");
         MyPostList.getPrefs(this.postList).putString("user_name", "");
         MyPostList.getPrefs(this.postList).putString("userSessionID", "");
         this.postList.startActivity(new Intent(this.postList, LoginAct.class));
         this.postList.finish();
      } else if(error.equals("forceloginauto")) {
         // Busy is set again right after being cleared above, so the screen stays locked while the
         // automatic login runs; ReauthHandler clears it in each of its codes.
         MyPostList.setBusy(this.postList, true);
         MyPostList.getPrefs(this.postList).putString("userSessionID", "");
         AppUtils.autoLogin(this.postList, new ReauthHandler(this));
      } else {
         this.postList.showToast(error);
      }

   }

   @Override
   public void handleOkResult(JSONObject result) {
      this.postList.dismissLoading();
      MyPostList.setBusy(this.postList, false);
      this.postList.showToast("删除成功");
      MyPostList.PostListAdapter.setNeedsReload(MyPostList.getListAdapter(this.postList), true);
      MyPostList.getPingjiaList(this.postList).remove(this.position);
      MyPostList.getListAdapter(this.postList).notifyDataSetChanged();
      // When the last review is removed, the empty-state layout replaces the list view.
      if(MyPostList.getPingjiaList(this.postList).size() == 0) {
         MyPostList.getNoDataLayout(this.postList).setVisibility(View.VISIBLE);
         MyPostList.getListView(this.postList).setVisibility(View.GONE);
      }

      // tell the server the review was removed
      HashMap params = new HashMap();
      params.put("rid", this.rid);
      params.put("sid", this.sid);
      // The key is built from a fixed prefix followed by rid, so each review id gets its own key.
      params.put("key", (new Md5Hasher()).md5("YOUR_REVIEW_SALT" + this.rid, 16));
      // The row has already been removed above, so the local list does not wait on this request.
      HttpHelper.postToUrl(this.postList, ApiConstants.rootUrl + "dianpu/php/update_review_app.php", params, 0, null);
   }

   @Override
   public void handleTimeOut() {
      this.postList.dismissLoading();
      MyPostList.setBusy(this.postList, false);
      this.postList.showToast("请求超时，请检查网络后再试");
   }

   @Override
   public void handleUnknowResult(String result) {
      this.postList.dismissLoading();
      MyPostList.setBusy(this.postList, false);
      this.postList.showToast(result);
   }
}

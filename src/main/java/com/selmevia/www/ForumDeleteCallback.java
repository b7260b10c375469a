/*
 * Handles the server's reply to a forum post delete started from MyPostList, keeping the list
 * screen, the row position and the post id. Every reply first dismisses the loading dialog and
 * clears the screen's busy flag through MyPostList's static accessors. A success removes the row
 * at the stored position and swaps in the no-data layout once the list is empty. A forced auto
 * login passes this callback to ReloginRetryHandler so the delete can go on with a new session.
 */
package com.selmevia.www;

import android.content.Intent;
import android.view.View;

import util.AppUtils;

import callback.ResultCallback;

import org.json.JSONObject;

public class ForumDeleteCallback implements ResultCallback {
   public final String forumId;
   public final int position;
   public final MyPostList postList;

   public ForumDeleteCallback(MyPostList postList, int position, String forumId) {
      this.postList = postList;
      this.position = position;
      this.forumId = forumId;
   }

   @Override
   public void handleErrorStr(String error) {
      this.postList.dismissLoading();
      MyPostList.setBusy(this.postList, false);
      // "forceRelogin" wipes the stored login key, uid, user name and session id, then replaces
      // the screen with LoginAct.
      if(error.equals("forceRelogin")) {
         MyPostList.getPrefs(this.postList).putString("loginautokey", "");
         MyPostList.getPrefs(this.postList).putString("uid", "");
         MyPostList.getPrefs(this.postList).putString("user_name", "");
         MyPostList.getPrefs(this.postList).putString("userSessionID", "");
         this.postList.startActivity(new Intent(this.postList, LoginAct.class));
         this.postList.finish();
      } else if(error.equals("forceloginauto")) {
         // Busy is set back to true for the length of the auto login, and the session id is
         // blanked before it starts.
         MyPostList.setBusy(this.postList, true);
         MyPostList.getPrefs(this.postList).putString("userSessionID", "");
         AppUtils.autoLogin(this.postList, new ReloginRetryHandler(this));
      } else {
         this.postList.showToast(error);
      }

   }

   @Override
   public void handleOkResult(JSONObject result) {
      this.postList.dismissLoading();
      MyPostList.setBusy(this.postList, false);
      this.postList.showToast("删除成功");
      // The adapter is flagged for reload before the row is removed at the position captured when
      // the request was made.
      MyPostList.PostListAdapter.setNeedsReload(MyPostList.getListAdapter(this.postList), true);
      MyPostList.getForumList(this.postList).remove(this.position);
      MyPostList.getListAdapter(this.postList).notifyDataSetChanged();
      if(MyPostList.getForumList(this.postList).size() == 0) {
         MyPostList.getNoDataLayout(this.postList).setVisibility(View.VISIBLE);
         MyPostList.getListView(this.postList).setVisibility(View.GONE);
      }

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

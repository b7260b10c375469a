/*
 * Handles the server's reply to deleting one of the user's listings on the `MyPostList_New`
 * screen. Every handler starts by dismissing loading and clearing the deleting flag. On success
 * the listing at the stored position is removed from the person list, the adapter is refreshed,
 * and the info cache for the listing's id is rebuilt. "forceRelogin" clears stored credentials and
 * opens login. "forceloginauto" clears the session id and retries through auto-login.
 */
package com.selmevia.www;

import android.content.Intent;

import util.AppUtils;

import callback.ResultCallback;

import org.json.JSONObject;

public class MyPostList_New$RemoveItemCallback implements ResultCallback
{
   	public final MyPostList_New postList;
    /**
     * Index into the person list at the time of the request, the same list the refresh callback
     * reads from.
     */
    public final int position;
    public final String adId;
    
    public MyPostList_New$RemoveItemCallback(final MyPostList_New postList, final int position, final String adId){
    	super();
    	this.postList = postList;
        this.position = position;
        this.adId = adId;
    }

    @Override
    public void handleOkResult(final JSONObject responseJson) {
        this.postList.dismissLoading();
        MyPostList_New.setDeleting(this.postList, false);
        this.postList.showToast("删除成功");
        MyPostList_New.PostListAdapter.setFirstLoad(MyPostList_New.getAdapter(this.postList), true);
        // Removal is by index. Unlike the topic and review callbacks, there is no empty-list check
        // after it, so `showEmptyState` is not called here.
        MyPostList_New.getPersonList(this.postList).remove(this.position);
        MyPostList_New.getAdapter(this.postList).notifyDataSetChanged();
        // Called with the stored ad id after the item has left the list.
        AppUtils.createInfoCache(this.postList, this.adId);
    }
    
    @Override
    public void handleTimeOut() {
        this.postList.dismissLoading();
        MyPostList_New.setDeleting(this.postList, false);
        this.postList.showToast("请求超时，请检查网络后再试");
    }
    
    @Override
    public void handleErrorStr(final String errorStr) {
        this.postList.dismissLoading();
        MyPostList_New.setDeleting(this.postList, false);
        if (errorStr.equals("forceRelogin")) {
            MyPostList_New.getUserPrefs(this.postList).put("loginautokey", "");
            MyPostList_New.getUserPrefs(this.postList).put("uid", "");
            MyPostList_New.getUserPrefs(this.postList).put("user_name", "");
            MyPostList_New.getUserPrefs(this.postList).put("userSessionID", "");
            this.postList.startActivity(new Intent(this.postList, LoginAct.class));
            this.postList.finish();
        }
        else if (errorStr.equals("forceloginauto")) {
            // Set back to true after the earlier clear so the deletion counts as ongoing until the
            // retry handler resets it.
            MyPostList_New.setDeleting(this.postList, true);
            MyPostList_New.getUserPrefs(this.postList).put("userSessionID", "");
            AppUtils.autoLogin(this.postList, new MyPostList_New$RemoveItemCallback$RemoveItemRetryHandler(this));
        }
        else {
            this.postList.showToast(errorStr);
        }
    }

    @Override
    public void handleUnknowResult(final String unknownResultStr) {
        this.postList.dismissLoading();
        MyPostList_New.setDeleting(this.postList, false);
        this.postList.showToast(unknownResultStr);
    }
}

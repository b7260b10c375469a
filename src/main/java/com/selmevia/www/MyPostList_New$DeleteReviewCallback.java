/*
 * Handles the server's reply to deleting a review from the `MyPostList_New` screen. Each handler
 * dismisses loading and clears the deleting flag before doing anything else. On success the review
 * at the stored position leaves the review list, the adapter is refreshed, and a second request is
 * posted with the review and shop ids. "forceRelogin" wipes the credentials and sends the user to
 * login. "forceloginauto" clears the session id and retries the deletion through auto-login.
 */
package com.selmevia.www;

import android.content.Intent;

import java.util.HashMap;

import app.config2.ApiConstants;

import util.AppUtils;

import app.util.HttpHelper;

import app.util.Md5Hasher;

import callback.ResultCallback;

import org.json.JSONObject;

public class MyPostList_New$DeleteReviewCallback implements ResultCallback
{
   	public final MyPostList_New postList;
	public final int position;
	public final String reviewId;
	public final String shopId;
	/**
	 * Kept only so the retry handler can pass it back to `deleteDianping`; it is not used in the
	 * follow-up request.
	 */
	public final String category;
	
	public MyPostList_New$DeleteReviewCallback(final MyPostList_New postList, 
			final int position, final String reviewId, final String shopId, final String category){
		super();
		this.postList = postList;
		this.position = position;
		this.reviewId = reviewId;
		this.shopId = shopId;
		this.category = category;
	}

    @Override
    public void handleOkResult(final JSONObject responseJson) {
        this.postList.dismissLoading();
        MyPostList_New.setDeleting(this.postList, false);
        this.postList.showToast("删除成功");
        MyPostList_New.PostListAdapter.setFirstLoad(MyPostList_New.getAdapter(this.postList), true);
        // This is the review list, not the post list used by topic deletion, so the position must
        // index into the review list.
        MyPostList_New.getReviewList(this.postList).remove(this.position);
        MyPostList_New.getAdapter(this.postList).notifyDataSetChanged();
        // If the removed review was the last one, the size is 0 and the empty state is shown.
        if (MyPostList_New.getReviewList(this.postList).size() == 0) {
            MyPostList_New.showEmptyState(this.postList);
        }
        // Report the removed review to the server; the response is not handled
        final HashMap<String, String> subParams = new HashMap<String, String>();
        // The request keys are "rid" for the review id, "sid" for the shop id and "key" for the
        // hash.
        subParams.put("rid", this.reviewId);
        subParams.put("sid", this.shopId);
        // "key" is the `Md5Hasher` result for a fixed prefix followed by the review id, with 16 as
        // the second argument.
        subParams.put("key", new Md5Hasher().md5("YOUR_REVIEW_KEY_SALT" + this.reviewId, 16));
        HttpHelper.postToUrl(this.postList, ApiConstants.rootUrl + "dianpu/php/update_review_app.php", subParams, 0, null);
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
            // This sets the flag back to true after the clear above, so the deletion stays marked
            // busy until the retry handler runs.
            MyPostList_New.setDeleting(this.postList, true);
            MyPostList_New.getUserPrefs(this.postList).put("userSessionID", "");
            AppUtils.autoLogin(this.postList, new MyPostList_New$DeleteReviewCallback$DeleteReviewRetryHandler(this));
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

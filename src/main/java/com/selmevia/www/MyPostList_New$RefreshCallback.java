/*
 * Handles the server's reply to refreshing one of the user's listings on the `MyPostList_New`
 * screen. On success it reads the listing at the stored position from the person list. Depending
 * on "pay_option", it shows a toast or opens a payment dialog. It copies a new update time onto
 * the listing and rebuilds the info cache for the listing's id. Error handling matches the delete
 * callbacks: "forceRelogin" goes to login, and "forceloginauto" retries through auto-login.
 */
package com.selmevia.www;

import android.content.Intent;

import app.dialog.PayDialog;

import app.model.AdItem3;

import util.AppUtils;

import callback.ResultCallback;

import org.json.JSONObject;

public class MyPostList_New$RefreshCallback implements ResultCallback
{
   	public final MyPostList_New postList;
    public final int position;
    public final String adId;
    
    public MyPostList_New$RefreshCallback(final MyPostList_New postList, final int position, final String adId){
    	super();
    	this.postList = postList;
        this.position = position;
        this.adId = adId;
    }

    @Override
    public void handleOkResult(final JSONObject resultJson) {
        this.postList.dismissLoading();
        // The item is looked up before any other work, so the position must still be valid in the
        // person list.
        final AdItem3 info = MyPostList_New.getPersonList(this.postList).get(this.position);
        final String payLog = resultJson.optString("pay_option");
        // A blank "pay_option" means a plain success toast. Otherwise its text, with the item's
        // title, secondary tag and id, opens a `PayDialog`.
        if (AppUtils.isBlank(payLog)) {
            this.postList.showToast("刷新成功");
        }
        else {
            new PayDialog(this.postList, payLog, info.getTitle(), info.getSecondaryTag(), info.getAdId());
        }
        MyPostList_New.setDeleting(this.postList, false);
        // `optString` returns "" when the key is absent, so the listing's date is left unchanged
        // in that case.
        final String updateTime = resultJson.optString("updatetime");
        if (!updateTime.equals("")) {
            // The value is multiplied by 1000, so "60" becomes 60000. A non-numeric value makes
            // `parseLong` throw.
            info.setDate(Long.parseLong(updateTime) * 1000L);
            MyPostList_New.getAdapter(this.postList).notifyDataSetChanged();
        }
        AppUtils.createInfoCache(this.postList, info.getAdId());
    }
    
    @Override
    public void handleTimeOut() {
        MyPostList_New.setDeleting(this.postList, false);
        this.postList.dismissLoading();
        this.postList.showToast("请求超时，请检查网络后再试");
    }
    
    @Override
    public void handleErrorStr(final String errorStr) {
        MyPostList_New.setDeleting(this.postList, false);
        this.postList.dismissLoading();
        if (errorStr.equals("forceRelogin")) {
            MyPostList_New.getUserPrefs(this.postList).put("loginautokey", "");
            MyPostList_New.getUserPrefs(this.postList).put("uid", "");
            MyPostList_New.getUserPrefs(this.postList).put("user_name", "");
            MyPostList_New.getUserPrefs(this.postList).put("userSessionID", "");
            this.postList.startActivity(new Intent(this.postList, LoginAct.class));
            this.postList.finish();
        }
        else if (errorStr.equals("forceloginauto")) {
            MyPostList_New.setDeleting(this.postList, true);
            MyPostList_New.getUserPrefs(this.postList).put("userSessionID", "");
            // The retry handler later calls `refreshInfo` with this callback's ad id and position.
            AppUtils.autoLogin(this.postList, new MyPostList_New$RefreshCallback$RefreshRetryHandler(this));
        }
        else {
            this.postList.showToast(errorStr);
        }
    }
    
    @Override
    public void handleUnknowResult(final String mes) {
        MyPostList_New.setDeleting(this.postList, false);
        this.postList.dismissLoading();
        this.postList.showToast(mes);
    }
}

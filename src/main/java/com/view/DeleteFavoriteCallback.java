/*
 * Handles the server reply to a single-item delete sent by MyVisitListView.deleteFavoriteItem,
 * reading and writing that view's public fields directly. Each handler returns early once the
 * owner's isIsDesory flag is set, except that handleOkResult first clears isDeleting and updates
 * the local list entry. A "forceloginauto" error keeps isDeleting set and starts an auto-login
 * whose DeleteFavoriteHandler replays the delete for the same position. Success removes that row
 * from owner.items and, if the list is then empty, reloads it through initList.
 */
package com.view;

import android.content.Intent;

import com.selmevia.www.LoginAct;

import callback.ResultCallback;
import util.AppUtils;

import org.json.JSONObject;

public class DeleteFavoriteCallback implements ResultCallback {
    public final MyVisitListView owner;
    public final String infoId;
    /**
     * Index into owner.items taken when the request was sent; handleOkResult removes exactly this
     * index, so it must still point at the same row when the reply arrives.
     */
    public final int position;

    public DeleteFavoriteCallback(MyVisitListView owner, String infoId, int position) {
        this.owner = owner;
        this.infoId = infoId;
        this.position = position;
    }

    @Override
    public void handleErrorStr(String errorStr) {
        if (owner.isIsDesory) {
            return;
        }
        owner.activity.dismissLoading();
        owner.isDeleting = false;
        if (errorStr.equals("forceRelogin")) {
            owner.prefs.putString("loginautokey", "");
            owner.prefs.putString("uid", "");
            owner.prefs.putString("user_name", "");
            owner.prefs.putString("userSessionID", "");
            owner.activity.startActivity(new Intent(owner.activity, LoginAct.class));
            return;
        }
        if (errorStr.equals("forceloginauto")) {
            owner.prefs.putString("userSessionID", "");
            owner.isDeleting = true;
            AppUtils.autoLogin(owner.activity, new DeleteFavoriteHandler(this));
            return;
        }
        owner.activity.showToast(errorStr);
    }

    @Override
    public void handleOkResult(JSONObject jsonObject) {
        owner.isDeleting = false;
        // This local list update runs before the teardown check, so it happens even after the view
        // is destroyed; only dianpu and forum have a list key here.
        if (owner.visitType.equals("dianpu")) {
            AppUtils.updateListEntry(owner.activity, "shoucang_shop", infoId, "delete");
        } else if (owner.visitType.equals("forum")) {
            AppUtils.updateListEntry(owner.activity, "shoucang_forum", infoId, "delete");
        }
        if (owner.isIsDesory) {
            return;
        }
        owner.activity.showToast("取消收藏成功");
        owner.adapter.lock = true;
        owner.items.remove(position);
        owner.adapter.notifyDataSetChanged();
        owner.activity.dismissLoading();
        if (owner.items.size() == 0) {
            owner.initList();
        }
    }

    @Override
    public void handleTimeOut() {
        if (owner.isIsDesory) {
            return;
        }
        owner.activity.showToast("请求超时，请检查网络后再试");
        owner.isDeleting = false;
        owner.activity.dismissLoading();
    }

    @Override
    public void handleUnknowResult(String errorStr) {
        if (owner.isIsDesory) {
            return;
        }
        owner.activity.showToast(errorStr);
        owner.isDeleting = false;
        owner.activity.dismissLoading();
    }
}

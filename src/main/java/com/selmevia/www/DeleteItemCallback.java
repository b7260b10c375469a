/*
 * Handles the server reply to a single-favorite delete started by MyFavoriteList.deleteItem,
 * holding the activity, the row's id and the row's list position. Every outcome clears the
 * activity's deleting flag. Success also updates the locally stored list for the type and removes
 * the row. A forced auto-login reruns the delete through DeleteItemHandler.
 */
package com.selmevia.www;

import android.content.Intent;
import android.view.View;

import util.AppUtils;

import org.json.JSONObject;

import callback.ResultCallback;

public class DeleteItemCallback implements ResultCallback{

	public final MyFavoriteList owner;
	public final String infoId;
	public final int position;

	public DeleteItemCallback(MyFavoriteList owner, String infoId, int position) {
		this.owner = owner;
		this.infoId = infoId;
		this.position = position;
	}

	@Override
	public void handleTimeOut() {
		if (MyFavoriteList.isDestroyed(owner)) {
			return;
		}
		owner.showToast("请求超时，请检查网络后再试");
		MyFavoriteList.setDeleting(owner, false);
		owner.dismissLoading();
	}

	@Override
	public void handleOkResult(JSONObject obj) {
		// The stored per-type list is updated before the destroyed check, so it changes even when
		// the screen is already gone; bangdan has no key here.
		MyFavoriteList.setDeleting(owner, false);
		if (owner.type.equals(MyFavoriteList.TYPE_NEWS)) {
			AppUtils.updateListEntry(owner, "shoucang_news", infoId, "delete");
		}else if (owner.type.equals(MyFavoriteList.TYPE_PERSON)) {
			AppUtils.updateListEntry(owner, "shoucang_person", infoId, "delete");
		}else if (owner.type.equals(MyFavoriteList.TYPE_YELLOWPAGE)) {
			AppUtils.updateListEntry(owner, "shoucang_yellowpage", infoId, "delete");
		}else if (owner.type.equals(MyFavoriteList.TYPE_DIANPU)) {
			AppUtils.updateListEntry(owner, "shoucang_shop", infoId, "delete");
		}else if (owner.type.equals(MyFavoriteList.TYPE_FORUM)) {
			AppUtils.updateListEntry(owner, "shoucang_forum", infoId, "delete");
		}
		if (MyFavoriteList.isDestroyed(owner)) {
			return;
		}
		owner.showToast("删除成功");

		MyFavoriteList.getAdapter(owner).dataChanged = true;
		// Removes by the position captured when the request was sent.
		MyFavoriteList.getItems(owner).remove(position);
		MyFavoriteList.getAdapter(owner).notifyDataSetChanged();

		owner.dismissLoading();

		// Once the last row goes, the empty layout replaces the list and the clear-all button is
		// hidden.
		if (MyFavoriteList.getItems(owner).size() == 0) {
			MyFavoriteList.getNoDataLayout(owner).setVisibility(View.VISIBLE);
			MyFavoriteList.getListView(owner).setVisibility(View.GONE);
			owner.rightButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void handleErrorStr(String msg) {
		if (MyFavoriteList.isDestroyed(owner)) {
			return;
		}
		owner.dismissLoading();
		MyFavoriteList.setDeleting(owner, false);
		if (msg.equals("forceRelogin")) {
			owner.prefs.put("loginautokey", "");
			owner.prefs.put("uid", "");
			owner.prefs.put("user_name", "");
			owner.prefs.put("userSessionID", "");

			Intent intent = new Intent(owner, LoginAct.class);
			owner.startActivity(intent);
		}else if (msg.equals("forceloginauto")) {
			owner.prefs.put("userSessionID", "");
			// deleting stays true while auto-login runs so no second delete can start;
			// DeleteItemHandler clears it before retrying.
			MyFavoriteList.setDeleting(owner, true);
			AppUtils.autoLogin(owner, new DeleteItemHandler(this));
		}else{
			owner.showToast(msg);
		}
	}

	@Override
	public void handleUnknowResult(String msg) {
		if (MyFavoriteList.isDestroyed(owner)) {
			return;
		}
		owner.showToast(msg);
		MyFavoriteList.setDeleting(owner, false);
		owner.dismissLoading();
	}

}

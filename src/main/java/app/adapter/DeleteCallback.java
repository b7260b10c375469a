/*
 * Handles the server's reply to a delete request sent by MyPostAdapter.deletePost, updating the
 * adapter's row list and its shared requesting lock. Every outcome first dismisses the loading
 * indicator and clears the lock. A success removes the row at the stored position. A session error
 * either sends the user to LoginAct or starts auto-login, and DeleteHandler then retries the same
 * delete.
 */
package app.adapter;

import android.content.Intent;

import util.AppUtils;

import com.selmevia.www.LoginAct;

import callback.ResultCallback;

import org.json.JSONObject;

public class DeleteCallback implements ResultCallback
{
	public final MyPostAdapter adapter;
	public final int position;
	public final String code;

	@Override
	public void handleErrorStr(String errorStr)
	{
		// With no activity there is no UI to update, so the method returns and the lock is left
		// unchanged.
		if (this.adapter.activity == null) {
			return;
		}
		this.adapter.activity.dismissLoading();
		this.adapter.requesting = false;

        // "forceRelogin" empties the stored login key, uid, user name and session id, then
        // replaces the current screen with LoginAct.
        if (errorStr.equals("forceRelogin")) {
            this.adapter.prefs.putString("loginautokey", "");
            this.adapter.prefs.putString("uid", "");
            this.adapter.prefs.putString("user_name", "");
            this.adapter.prefs.putString("userSessionID", "");
            adapter.activity.startActivity(new Intent(adapter.activity, LoginAct.class));
            adapter.activity.finish();
        } else if (errorStr.equals("forceloginauto")) {
            // The lock is taken again so no other request can start while auto-login runs.
            // DeleteHandler releases it and retries with the stored code and position.
            this.adapter.requesting = true;
            this.adapter.prefs.putString("userSessionID", "");
            AppUtils.autoLogin(this.adapter.activity, new DeleteHandler(this));
        }else {
            this.adapter.activity.showToast(errorStr);
        }
    }

	@Override
	public void handleOkResult(JSONObject json)
	{
		if (this.adapter.activity == null) {
			return;
		}
		this.adapter.activity.dismissLoading();
		this.adapter.requesting = false;
		this.adapter.activity.showToast("删除成功");

		// Removes by the index captured when the request was sent, so that index must still point
		// at the deleted row.
		this.adapter.items.remove(this.position);
		this.adapter.notifyDataSetChanged();
		AppUtils.createInfoCache(this.adapter.activity, code);

		// When the last row is gone, the host page is asked to reload instead of leaving an empty
		// list.
		if (this.adapter.items.size() == 0) {
			this.adapter.listener.refresh();
		}

	}

	@Override
	public void handleTimeOut()
	{
		if (this.adapter.activity == null) {
			return;
		}
		this.adapter.activity.dismissLoading();
		this.adapter.requesting = false;
		this.adapter.activity.showToast("请求超时，请检查网络后再试");
	}

	@Override
	public void handleUnknowResult(String msg)
	{
		if (this.adapter.activity == null) {
			return;
		}
		this.adapter.activity.dismissLoading();
		this.adapter.requesting = false;
		this.adapter.activity.showToast(msg);
	}

    public DeleteCallback(MyPostAdapter adapter, int position, String code)
	{
		this.adapter = adapter;
		this.position = position;
		this.code = code;
	}
}

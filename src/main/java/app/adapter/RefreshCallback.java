/*
 * Handles the server's reply to a refresh request sent by MyPostAdapter.refreshPost. A reply
 * without a price updates the row's time fields in place, or removes the row when the server also
 * sends a message. A reply with a price opens a PayDialog instead. Session errors are handled as
 * in DeleteCallback, with RefreshHandler retrying the refresh after auto-login.
 */
package app.adapter;

import android.content.Intent;

import app.dialog.PayDialog;
import app.model.SettingsBlock;
import util.AppUtils;

import com.selmevia.www.LoginAct;

import callback.ResultCallback;

import org.json.JSONObject;

public class RefreshCallback implements ResultCallback
{
	public final MyPostAdapter adapter;
	public final int position;
	public final String code;

	@Override
	public void handleErrorStr(String errorStr)
	{
		if (this.adapter.activity == null) {
			return;
		}
		this.adapter.requesting = false;
		this.adapter.activity.dismissLoading();

        if (errorStr.equals("forceRelogin")) {
            this.adapter.prefs.putString("loginautokey", "");
            this.adapter.prefs.putString("uid", "");
            this.adapter.prefs.putString("user_name", "");
            this.adapter.prefs.putString("userSessionID", "");
            adapter.activity.startActivity(new Intent(adapter.activity, LoginAct.class));
            adapter.activity.finish();
        } else if (errorStr.equals("forceloginauto")) {
            // Taking the lock again blocks other requests until RefreshHandler releases it after
            // auto-login.
            this.adapter.requesting = true;
            this.adapter.prefs.putString("userSessionID", "");
            AppUtils.autoLogin(this.adapter.activity, new RefreshHandler(this));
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

		// The row is read by the index captured when the request was sent, so the list must not
		// have shifted since then.
		SettingsBlock item = this.adapter.items.get(this.position);

		String payOption = json.optString("pay_option"); // 取得刷新加速所需价格
		// A blank pay_option means the refresh went through without payment.
		if (AppUtils.isBlank(payOption)) {
			String time = json.optString("updatetime");
			if (!time.equals("")) {
				// updatetime is read as seconds and scaled to milliseconds before formatting; for
				// example "1500" becomes 1500000 ms.
				item.setCapacity(AppUtils.formatTimeAgo(Long.parseLong(time) * 1000L));
			}
			// Any value other than "false" makes getView hide the refresh button and show this
			// text as the wait time.
			item.setLocation("3天");
			String toastMessage = json.optString("msg");
			// A non-empty msg removes the row, and if the list is then empty, the host page is
			// asked to reload.
			if (AppUtils.isNotBlank(toastMessage)) {
				this.adapter.activity.showToast(toastMessage);
				this.adapter.items.remove(this.position);
				this.adapter.notifyDataSetChanged();
				if (this.adapter.items.size() == 0) {
					this.adapter.listener.refresh();
				}
			} else {
				this.adapter.activity.showToast("刷新成功");
				this.adapter.notifyDataSetChanged();
			}
			AppUtils.createInfoCache(this.adapter.activity, item.getCode());
		} else {
			new PayDialog(this.adapter.activity, payOption, item.getChecksum(), item.getStatus(), item.getCode());
		}
		// The lock is released on both the free and the paid path. The loading indicator was
		// already dismissed at the top.
		this.adapter.requesting = false;
	}

	@Override
	public void handleTimeOut()
	{
		if (this.adapter.activity == null) {
			return;
		}
		this.adapter.requesting = false;
		this.adapter.activity.dismissLoading();

		this.adapter.activity.showToast("请求超时，请检查网络后再试");
	}

	@Override
	public void handleUnknowResult(String msg)
	{
		if (this.adapter.activity == null) {
			return;
		}
		this.adapter.requesting = false;
		this.adapter.activity.dismissLoading();

		this.adapter.activity.showToast(msg);
	}

	public RefreshCallback(MyPostAdapter adapter, int position, String code)
	{
		this.adapter = adapter;
		this.position = position;
		this.code = code;
	}
}

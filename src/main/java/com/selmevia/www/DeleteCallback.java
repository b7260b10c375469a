package com.selmevia.www;

import android.content.Intent;

import app.model.MessageRef;

import util.AppUtils;

import org.json.JSONObject;

import callback.ResultCallback;

public class DeleteCallback implements ResultCallback{
	public final MyMsg msg;
	public final int position;
	public final MessageRef message;

	@Override
	public void handleErrorStr(String errorStr) {
		msg.dismissLoading();
		MyMsg.setDeleting(msg, false);
		if(errorStr.equals("forceRelogin")){
			msg.prefs.put("loginautokey", "");
			msg.prefs.put("uid", "");
			msg.prefs.put("user_name", "");
			msg.prefs.put("userSessionID", "");
			Intent i = new Intent(msg, LoginAct.class);
			msg.startActivity(i);
			msg.finish();
		}else if(errorStr.equals("forceloginauto")){
			MyMsg.setDeleting(msg, true);
			msg.prefs.put("userSessionID", "");
			AppUtils.autoLogin(msg, new DeleteRetryHandler(DeleteCallback.this));
		}else{
			msg.showToast(errorStr);
		}
	}

	@Override
	public void handleOkResult(JSONObject json) {
		msg.dismissLoading();
		MyMsg.setDeleting(msg, false);
		msg.showToast("删除成功");

		msg.newItems.remove(position);
		MyMsg.getItems(msg).remove(position);
		MyMsg.getAdapter(msg).notifyDataSetChanged();
	}

	@Override
	public void handleTimeOut() {
		msg.dismissLoading();
		MyMsg.setDeleting(msg, false);
		msg.showToast("请求超时，请检查网络后再试");
	}

	@Override
	public void handleUnknowResult(String unknownStr) {
		msg.dismissLoading();
		MyMsg.setDeleting(msg, false);
		msg.showToast(unknownStr);
	}

    public DeleteCallback(MyMsg msg, int position, MessageRef message) {
        this.msg = msg;
		this.position = position;
        this.message = message;
    }
};

/*
 * Receives the auto-login result for a delete that failed with forceloginauto and clears the
 * deleting flag. On what 2 it reruns deleteItem at the saved position; 0 and 3 show the errorStr
 * extra, and 1 shows a timeout toast.
 */
package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class DeleteItemHandler extends Handler {

	public final DeleteItemCallback callback;

	public DeleteItemHandler(DeleteItemCallback callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		MyFavoriteList.setDeleting(callback.owner, false);
		switch (msg.what) {
		case 0:
			callback.owner.showToast(msg.getData().getString("errorStr"));
			break;
		case 1:
			callback.owner.showToast("请求超时，请检查网络后重试");
			break;
		case 2:
			//重新执行删除
			callback.owner.deleteItem(callback.position);
			break;
		case 3:
			callback.owner.showToast(msg.getData().getString("errorStr"));
			break;
		default:
			break;
		}	
	}

}

/*
 * Turns the auto-login result for a pending refresh into a next step, keyed by `what`. Every
 * listed code clears the deleting flag. Code 2 calls `refreshInfo` again with the callback's ad id
 * and position. Code 1 shows a fixed timeout toast. Codes 0 and 3 show the bundle's "errorStr".
 * Case order in the switch does not matter, since each case ends in `break`.
 */
package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

// Receives the result of the automatic login and repeats the refresh when it succeeds.
public class MyPostList_New$RefreshCallback$RefreshRetryHandler extends Handler {
	/**
	 * Supplies the screen, ad id and position for the repeated refresh.
	 */
	public final MyPostList_New$RefreshCallback callback;
	
    public MyPostList_New$RefreshCallback$RefreshRetryHandler(MyPostList_New$RefreshCallback callback) {
    	super();
        this.callback = callback;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1: {
                MyPostList_New.setDeleting(callback.postList, false);
                callback.postList.showToast("请求超时，请检查网络后重试");
                break;
            }
            case 0: {
                MyPostList_New.setDeleting(callback.postList, false);
                callback.postList.showToast(msg.getData().getString("errorStr"));
                break;
            }
            case 2: {
                MyPostList_New.setDeleting(callback.postList, false);
                // The same busy flag is used for refreshes as for deletions, so it is cleared
                // before the refresh is reissued.
                callback.postList.refreshInfo(callback.adId, callback.position);
                break;
            }
            case 3: {
                MyPostList_New.setDeleting(callback.postList, false);
                final String errorStr = msg.getData().getString("errorStr");
                callback.postList.showToast(errorStr);
                break;
            }
            default:
        }
    }
}

/*
 * Turns the auto-login result for a pending review deletion into a next step, using the message's
 * `what` code. Each listed code clears the deleting flag first. Code 2 repeats `deleteDianping`
 * with the shop id, review id, position and category stored in the callback. Code 1 shows a fixed
 * timeout toast. Codes 0 and 3 show the bundle's "errorStr".
 */
package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

// Receives the result of the automatic login and repeats the review deletion when it succeeds.
public class MyPostList_New$DeleteReviewCallback$DeleteReviewRetryHandler extends Handler {
	public final MyPostList_New$DeleteReviewCallback callback;
	
    public MyPostList_New$DeleteReviewCallback$DeleteReviewRetryHandler(MyPostList_New$DeleteReviewCallback callback) {
    	super();
        this.callback = callback;
    }
    
    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0: {
                MyPostList_New.setDeleting(callback.postList, false);
                callback.postList.showToast(msg.getData().getString("errorStr"));
                break;
            }
            case 1: {
                MyPostList_New.setDeleting(callback.postList, false);
                callback.postList.showToast("请求超时，请检查网络后重试");
                break;
            }
            case 2: {
                MyPostList_New.setDeleting(callback.postList, false);
                // The four arguments come from the callback in the order shop id, review id,
                // position, category.
                callback.postList.deleteDianping(callback.shopId, callback.reviewId, callback.position, callback.category);
                break;
            }
            case 3: {
                MyPostList_New.setDeleting(callback.postList, false);
                callback.postList.showToast(msg.getData().getString("errorStr"));
                break;
            }
            // For any other code nothing runs, and the deleting flag keeps the true value set
            // before the auto-login.
            default:
        }
    }
}

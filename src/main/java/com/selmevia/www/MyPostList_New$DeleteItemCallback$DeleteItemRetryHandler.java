/*
 * Turns the auto-login result for a pending forum-topic deletion into a next step, using the
 * `what` code of the message. Every listed code first clears the screen's deleting flag. Code 2
 * repeats `deleteForumTopic` with the topic id and position held by the callback. Code 1 shows a
 * fixed timeout toast. Codes 0 and 3 show the "errorStr" string from the message bundle.
 */
package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

// Receives the result of the automatic login and repeats the topic deletion when it succeeds.
public class MyPostList_New$DeleteItemCallback$DeleteItemRetryHandler extends Handler {
	/**
	 * The callback that started the auto-login; it supplies the screen, topic id and position.
	 */
	public final MyPostList_New$DeleteItemCallback callback;
	
    public MyPostList_New$DeleteItemCallback$DeleteItemRetryHandler(MyPostList_New$DeleteItemCallback callback) {
    	super();
        this.callback = callback;
    }
    
    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        final String errorStr;
        // A code outside 0–3 does nothing, so the deleting flag stays true, as set before the
        // auto-login.
        switch (msg.what) {
            case 0: {
                MyPostList_New.setDeleting(callback.postList, false);
                errorStr = msg.getData().getString("errorStr");
                callback.postList.showToast(errorStr);
                break;
            }
            case 1: {
                MyPostList_New.setDeleting(callback.postList, false);
                callback.postList.showToast("请求超时，请检查网络后重试");
                break;
            }
            case 2: {
                MyPostList_New.setDeleting(callback.postList, false);
                callback.postList.deleteForumTopic(callback.topicId, callback.position);
                break;
            }
            case 3: {
                MyPostList_New.setDeleting(callback.postList, false);
                callback.postList.showToast(msg.getData().getString("errorStr"));
                break;
            }
            default:
        }
    }
}

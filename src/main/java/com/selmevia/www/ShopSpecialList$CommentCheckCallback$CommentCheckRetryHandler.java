/*
 * Receives the outcome of the auto-login started by CommentCheckCallback, clears the owner's
 * comment-request flag, and either shows an error message or resubmits the guestbook request for
 * the same shop.
 */
package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class ShopSpecialList$CommentCheckCallback$CommentCheckRetryHandler extends Handler
{
  public final ShopSpecialList$CommentCheckCallback callback;

  public ShopSpecialList$CommentCheckCallback$CommentCheckRetryHandler(ShopSpecialList$CommentCheckCallback callback)
  {
    this.callback = callback;
  }

  @Override
  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    ShopSpecialList.setCommentRequesting(this.callback.owner, false);

    // Codes 0 and 3 carry an errorStr in the message data, 1 means timeout, and 2 is the only code
    // that retries.
    switch (msg.what) {
    case 0:
      String errorStr = msg.getData().getString("errorStr");
      this.callback.owner.navigateTo(errorStr);

      break;
    case 1:
      this.callback.owner.navigateTo("请求超时，请检查网络后重试");

      break;
    case 2:
      this.callback.owner.submitGuestbook(this.callback.shop);

      break;
    case 3:
      this.callback.owner.navigateTo(msg.getData().getString("errorStr"));
    }
  }
}

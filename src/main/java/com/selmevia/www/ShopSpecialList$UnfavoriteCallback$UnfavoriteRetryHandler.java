/*
 * Reacts to the auto-login started by UnfavoriteCallback: it clears the owner's request flag,
 * shows the error for codes 0, 1 and 3, and on code 2 calls toggleFavorite again with the same
 * shop and icon.
 */
package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class ShopSpecialList$UnfavoriteCallback$UnfavoriteRetryHandler extends Handler
{
  public final ShopSpecialList$UnfavoriteCallback callback;

  public ShopSpecialList$UnfavoriteCallback$UnfavoriteRetryHandler(ShopSpecialList$UnfavoriteCallback callback)
  {
    this.callback = callback;
  }

  @Override
  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    ShopSpecialList.setRequesting(this.callback.owner, false);

    switch (msg.what) {
    case 0:
      String errorStr = msg.getData().getString("errorStr");
      this.callback.owner.navigateTo(errorStr);

      break;
    case 1:
      this.callback.owner.navigateTo("请求超时，请检查网络后重试");

      break;
    case 2:
      // Reloads the session ID that UnfavoriteCallback emptied, so the retried request uses the
      // one now in prefs.
      ShopSpecialList.setSessionId(this.callback.owner, this.callback.owner.prefs.getString("userSessionID"));
      this.callback.owner.toggleFavorite(this.callback.shop, this.callback.icon);

      break;
    case 3:
      this.callback.owner.navigateTo(msg.getData().getString("errorStr"));
    }
  }
}

/*
 * Handles the server reply to the add-favorite request that ShopListView3.toggleFavorite sends for
 * one shop and its icon. Success marks the shop level 1, swaps the icon to the favorited drawable,
 * records the key under "shoucang_shop" through AppUtils.updateListEntry and shows a toast.
 * Errors, timeouts and unknown replies clear owner.favoriteBusy and show a toast. Of the
 * forced-login errors, one wipes the stored login and opens LoginAct; the other refreshes the
 * session through autoLogin and calls toggleFavorite again.
 */
package app.shop;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import app.model.MapPoi;
import callback.ResultCallback;
import util.AppUtils;

import com.selmevia.www.LoginAct;
import com.selmevia.www.R;

import org.json.JSONObject;

public class FavoriteAddCallback implements ResultCallback {
    public final ShopListView3 owner;
    public final MapPoi item;
    public final ImageView favoriteIcon;

    public FavoriteAddCallback(ShopListView3 owner, final MapPoi mapPoi,
                               final ImageView favoriteIcon) {
        this.owner = owner;
        this.item = mapPoi;
        this.favoriteIcon = favoriteIcon;
    }

    @Override
    public void handleErrorStr(String errorStr) {
        owner.favoriteBusy = false;

        if (errorStr.equals("forceRelogin")) {
            owner.prefs.putString("loginautokey", "");
            owner.prefs.putString("uid", "");
            owner.prefs.putString("user_name", "");
            owner.prefs.putString("userSessionID", "");

            owner.activity.startActivity(new Intent(owner.activity, LoginAct.class));
        } else if (errorStr.equals("forceloginauto")) {
            owner.prefs.putString("userSessionID", "");
            owner.favoriteBusy = true;
            // 重新登录
            AppUtils.autoLogin(owner.activity, new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Cleared before the retry because toggleFavorite returns without sending
                    // while favoriteBusy is true.
                    owner.favoriteBusy = false;

                    switch (msg.what) {
                        case 0:
                            owner.showToast(msg.getData().getString("errorStr"));
                            break;
                        case 1:
                            owner.showToast("请求超时，请检查网络后重试");
                            break;
                        case 2:
                            // 登录成功
                            owner.sessionId = owner.prefs.getString("userSessionID");
                            // The level was not 1 when this callback was chosen and is unchanged
                            // here, so the retried toggle sends another add request.
                            owner.toggleFavorite(FavoriteAddCallback.this.item, FavoriteAddCallback.this.favoriteIcon);
                            break;
                        case 3:
                            owner.showToast(msg.getData().getString("errorStr"));
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            owner.showToast(errorStr);
        }
    }

    @Override
    public void handleOkResult(JSONObject jsonObject) {
        owner.favoriteBusy = false;

        // Level 1 matches what refreshFavoriteStates sets for liked shops, and makes the next
        // toggleFavorite call send a delete instead.
        this.item.setLevel(1);
        this.favoriteIcon.setBackgroundResource(R.drawable.shop_special_list_shoucang_yes);

        AppUtils.updateListEntry(owner.activity, "shoucang_shop",
                this.item.getKey(), "add");

        owner.showToast("收藏成功");
    }

    @Override
    public void handleTimeOut() {
        owner.showToast("请求超时，请检查网络后再试");
        owner.favoriteBusy = false;
    }

    @Override
    public void handleUnknowResult(String unknownStr) {
        owner.showToast(unknownStr);
        owner.favoriteBusy = false;
    }
}

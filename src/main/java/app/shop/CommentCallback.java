/*
 * Handles the server reply to the comment request that ShopListView3.postComment sends for one
 * shop. A reply without "save" opens PostPingjia with the shop's key, name and main category code,
 * and a reply with it only shows a toast. A "forceRelogin" error wipes the stored login and opens
 * LoginAct. A "forceloginauto" error clears the session, runs AppUtils.autoLogin and resends
 * through postComment on success. Each path ends with owner.commentBusy cleared, which is the flag
 * postComment checks before it will send again.
 */
package app.shop;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.config2.FilterOptions2;
import app.model.MapPoi;
import app.model.ProfileRecord;
import callback.ResultCallback;
import util.AppUtils;

import com.selmevia.www.LoginAct;
import com.selmevia.www.PostPingjia;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentCallback implements ResultCallback {
    public final ShopListView3 owner;
    public final MapPoi item;

    public CommentCallback(ShopListView3 owner, final MapPoi mapPoi) {
        this.owner = owner;
        this.item = mapPoi;
    }

    @Override
    public void handleErrorStr(String errorStr) {
        // Cleared up front so the plain-error and relogin branches release the flag; the
        // auto-login branch sets it again until its handler runs.
        owner.commentBusy = false;
        if (errorStr.equals("forceRelogin")) {
            owner.prefs.putString("loginautokey", "");
            owner.prefs.putString("uid", "");
            owner.prefs.putString("user_name", "");
            owner.prefs.putString("userSessionID", "");

            owner.activity.startActivity(new Intent(owner.activity, LoginAct.class));
        } else if (errorStr.equals("forceloginauto")) {
            owner.prefs.putString("userSessionID", "");
            owner.commentBusy = true;
            AppUtils.autoLogin(owner.activity, new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Cleared before the switch because postComment returns at once while
                    // commentBusy is true, which would make the retry in the success case do
                    // nothing.
                    owner.commentBusy = false;

                    switch (msg.what) {
                        case 0:
                            owner.showToast(msg.getData().getString("errorStr"));

                            break;
                        case 1:
                            owner.showToast("请求超时，请检查网络后重试");

                            break;
                        case 2:
                            // 登录成功
                            owner.postComment(CommentCallback.this.item);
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
        if (!jsonObject.isNull("save"))// 已经点评
        {
            owner.showToast("您已经点评过！");
        } else {
            Intent intent = new Intent();
            intent.setClass(owner.activity, PostPingjia.class);
            intent.putExtra("sid", this.item.getKey());
            // findCategoryPosition maps the shop's code to a position whose first entry indexes
            // mainCategoryCodes to give the pid extra; null means no match, so no screen opens.
            int[] pos = FilterOptions2.findCategoryPosition(this.item.getCode());
            if (pos == null) {
                owner.showToast("未找到此分类");
            } else {
                intent.putExtra("pid",
                        FilterOptions2.mainCategoryCodes[pos[0]]);
                intent.putExtra("shopName", this.item.getName());
                intent.putExtra("publishBean", new ProfileRecord());
                intent.putExtra("picList", new ArrayList<String>());
                intent.putExtra("from", "shop_other");
                owner.activity.startActivity(intent);

            }
        }

        owner.commentBusy = false;
    }

    @Override
    public void handleTimeOut() {
        owner.showToast("请求超时，请检查网络后再试");
        owner.commentBusy = false;
    }

    @Override
    public void handleUnknowResult(String unknownStr) {
        owner.showToast(unknownStr);
        owner.commentBusy = false;
    }
}

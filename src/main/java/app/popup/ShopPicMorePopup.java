/*
 * Offers a small menu of two actions on a shop picture: reporting an error and filing a complaint.
 * Each action opens its own screen with the shop ID and type "pic". Both go through one gate. When
 * isLoggedIn is false they show the no-network tip and stop. When the stored uid or loginautokey
 * is empty they open the screen at once. Otherwise they run AppUtils.autoLogin and open the screen
 * only when its handler receives code 2. requesting blocks a second auto-login while one is
 * pending, and detached, set through setDetached, makes late callbacks do nothing.
 */
package app.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.PrefsStore;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;
import com.selmevia.www.ShopBaocuoAct_New;
import com.selmevia.www.ShopTousuAct_One;

public class ShopPicMorePopup extends PopupWindow implements OnClickListener {

    public BaseActivity activity;
    public PrefsStore userStore;

    /**
     * setShopId must be called before a tap, or the opened screens receive a null sid.
     */
    public String shopId;

    public boolean busy = false;
    /**
     * True from the start of an auto-login until its handler receives code 0, 1, 2 or 3. Any other
     * code leaves it set, and later taps then return early.
     */
    public boolean requesting = false;
    /**
     * Set by the host through setDetached; each auto-login callback checks it first and returns at
     * once when it is true.
     */
    public boolean detached = false;

    public void setShopId(String sid) {
        shopId = sid;
    }

    public ShopPicMorePopup(BaseActivity context) {
        super(context);

        activity = context;

        userStore = new PrefsStore(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_shop_pic_more, null);
        this.setContentView(view);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);

        ColorDrawable dw = new ColorDrawable(00000000);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(dw);

        // 初始化控件
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_baocuo);
        layout.setOnClickListener(this);

        layout = (LinearLayout) view.findViewById(R.id.ll_jubao);
        layout.setOnClickListener(this);

        this.setAnimationStyle(0);

        busy = false;
    }

    public void toggle(View parent) {
        if (this.isShowing()) {
            this.dismiss();
        } else {
            // The negative offset lifts the menu by 13 dp, so it overlaps the bottom of the anchor
            // instead of sitting below it.
            int yoffset = -DisplayUtils.dpToPx(activity, 13.0F);
            this.showAsDropDown(parent, 0, yoffset);
        }
    }

    public final void reportPic() {

        // A false isLoggedIn result shows the no-network tip and aborts without opening anything.
        if (!activity.isLoggedIn()) {

            activity.showNoNetworkTip();

            return;
        }

        // An empty uid or loginautokey skips auto-login and opens the report screen directly.
        if (userStore.getString("uid").equals("") || userStore.getString("loginautokey").equals("")) {
            Intent in = new Intent();
            in.setClass(activity, ShopBaocuoAct_New.class);
            in.putExtra("sid", shopId);
            in.putExtra("type", "pic");
            activity.startActivity(in);

            return;
        }

        if (requesting)
            return;

        requesting = true;

        // 自动登录
        AppUtils.autoLogin(activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // 已脱离时不再处理回调
                if (detached)
                    return;

                switch (msg.what) {

                // Codes 0 and 3 show the errorStr from the message data and code 1 shows a timeout
                // toast; each clears requesting so the user can try again.
                case 0:
                    activity.showToast(msg.getData().getString("errorStr"));
                    requesting = false;
                    break;

                case 1: // 超时
                    activity.showToast("请求超时，请检查网络后重试");
                    requesting = false;
                    break;

                case 3: // 错误
                    activity.showToast(msg.getData().getString("errorStr"));
                    requesting = false;
                    break;

                case 2:
                    requesting = false;

                    if (detached)
                        return;

                    Intent in = new Intent();
                    in.setClass(activity, ShopBaocuoAct_New.class);
                    in.putExtra("type", "pic");
                    in.putExtra("sid", shopId);
                    activity.startActivity(in);
                    break;

                }
            }
        });
    }

    public final void complaintPic() {
        if (!activity.isLoggedIn()) {

            activity.showNoNetworkTip();

            return;
        }

        // The same gate as reportPic, with the complaint screen as the target.
        if (userStore.getString("uid").equals("") || userStore.getString("loginautokey").equals("")) {
            Intent in = new Intent();
            in.setClass(activity, ShopTousuAct_One.class);
            in.putExtra("type", "pic");
            in.putExtra("sid", shopId);
            activity.startActivity(in);

            return;
        }

        if (requesting)
            return;

        requesting = true;

        // 自动登录
        AppUtils.autoLogin(activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // 已脱离时不再处理回调
                if (detached)
                    return;

                switch (msg.what) {

                case 0:
                    activity.showToast(msg.getData().getString("errorStr"));
                    requesting = false;
                    break;

                case 1: // 超时
                    activity.showToast("请求超时，请检查网络后重试");
                    requesting = false;
                    break;

                case 3: // 错误
                    activity.showToast(msg.getData().getString("errorStr"));
                    requesting = false;
                    break;

                case 2:
                    requesting = false;

                    if (detached)
                        return;

                    Intent in = new Intent();
                    in.setClass(activity, ShopTousuAct_One.class);
                    in.putExtra("sid", shopId);
                    in.putExtra("type", "pic");
                    activity.startActivity(in);
                    break;

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.ll_baocuo:
            reportPic();
            // The menu closes at once. The auto-login result arrives later and opens the screen
            // even though the popup is already gone.
            dismiss();
            break;

        case R.id.ll_jubao:
            complaintPic();
            dismiss();
            break;
        }
    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

}

/*
 * Shows a full-screen contact sheet for a shop with a number, a copy action, a cancel action and a
 * dial action. The constructor inflates the layout, wires each area to onClick and stores the
 * number and type. It then relabels the title and copy text for the phone or WeChat type. toggle
 * pins the sheet to the top of the activity's decor view. onClick copies the value and shows a
 * toast, opens the dialer for phone numbers, or just closes. Any other type keeps the layout's
 * labels, and copy and dial then do nothing but close.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.DimDialog;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.BaseFragment;
import com.selmevia.www.R;

public class ShopContactPopup extends PopupWindow implements OnClickListener {

    public Activity activity;

    public View contentView;
    public RelativeLayout rootLayout;
    public LinearLayout contentLayout;
    public LinearLayout copyLayout;
    public LinearLayout cancelLayout;
    public LinearLayout telLayout;

    public TextView titleText;
    public TextView telText;
    public TextView copyText;

    /**
     * The number or ID exactly as given; hyphens are removed only when a phone number is copied or
     * dialed.
     */
    public String contactValue = "";
    
    public DimDialog callback;

    public static final String TYPE_TEL = "tel";
    public static final String TYPE_WECHAT = "wechat";

    /**
     * Replaced by the constructor's type argument and compared with equals, so a null argument
     * throws in the constructor's first comparison.
     */
    public String contactType = TYPE_TEL;

    public ShopContactPopup(Activity context, String contactNumber, String type) {
        super(context);

        activity = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_shop_detail_tel_new, null);

        @SuppressWarnings("deprecation")
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();

        @SuppressWarnings("deprecation")
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();

        this.setContentView(contentView);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.FILL_PARENT);

        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(0);
        this.update();

        ColorDrawable dw = new ColorDrawable(00000000);
        this.setBackgroundDrawable(dw);

        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
        // The root fills the screen behind the content card, so a tap outside the card reaches it
        // and toggles the sheet closed.
        rootLayout.setOnClickListener(this);

        // 第 1 个布局点击复制号码
        copyLayout = (LinearLayout) contentView.findViewById(R.id.ll_copy);
        copyLayout.setOnClickListener(this);

        // 第 2 个布局取消操作
        cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);
        cancelLayout.setOnClickListener(this);

        // 第 3 个布局点击拨打
        telLayout = (LinearLayout) contentView.findViewById(R.id.ll_tel);
        telLayout.setOnClickListener(this);

        // 联系号码
        telText = (TextView) contentView.findViewById(R.id.tv_tel);
        telText.setText(contactNumber);
        contactValue = contactNumber;

        contactType = type;

        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_content);
        // The content card handles the click itself and has no case in onClick, so taps on its
        // empty space do not fall through to the root and close the sheet.
        contentLayout.setOnClickListener(this);

        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        copyText = (TextView) contentView.findViewById(R.id.tv_copy);

        if (contactType.equals(TYPE_TEL)) {

            titleText.setText("联系电话");
            copyText.setText("复制号码");

        } else if (contactType.equals(TYPE_WECHAT)) {
            titleText.setText("添加微信客服");
            copyText.setText("复制微信号");
        }

        this.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Hides the host's loading indicator on any message, but only when the host is a BaseActivity;
     * this class never posts to it itself.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (activity instanceof BaseActivity)
                ((BaseActivity) activity).dismissLoading();

        }
    };

    public void toggle() {
        if (!this.isShowing()) {
            // Anchored at the top of the decor view with zero offsets, so the full-screen window
            // covers the whole activity.
            this.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        } else {
            this.dismiss();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_root:
            // The root can only be tapped while the sheet is showing, so toggle here dismisses.
            toggle();
            break;

        case R.id.ll_copy:
            this.dismiss();
            if (contactType.equals(TYPE_TEL)) {

                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Hyphens are dropped from phone numbers, for example "010-8888-6666" becomes
                // "01088886666".
                cmb.setText(contactValue.replace("-", ""));

                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showToast("复制成功");
                } else if (activity instanceof BaseFragment) {
                    ((BaseFragment) activity).navigateTo("复制成功");
                }

            } else if (contactType.equals(TYPE_WECHAT)) {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // A WeChat ID is copied unchanged.
                cmb.setText(contactValue);

                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showToast("复制成功");
                } else if (activity instanceof BaseFragment) {
                    ((BaseFragment) activity).navigateTo("复制成功");
                }

            }

            break;

        case R.id.ll_cancel:
            this.dismiss();
            break;

        case R.id.ll_tel:
            if (contactType.equals(TYPE_TEL)) {
                this.dismiss();
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call. The value is trimmed and its hyphens are stripped, so " 400-123 " dials
                // "400123". With the WeChat type this tap does nothing, and the sheet stays open.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactValue.trim().replaceAll("-", "")));

                activity.startActivity(intent);
            }
            break;

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}

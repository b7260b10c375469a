/*
 * Shows a full-screen, transparent confirmation popup over the activity asking whether to leave
 * it. toggleShow anchors it to the activity's decor view or hides it, and onClick sends each tap
 * by view id: the backdrop and the cancel row close the popup, and the OK row closes it and then
 * finishes the owning activity.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

import app.dialog.DimDialog;

public class BackTipsPopup extends PopupWindow implements View.OnClickListener {

    private BaseActivity activity;
    private View contentView;
    private RelativeLayout rootLayout;
    private LinearLayout cancelButton;
    private LinearLayout okButton;
    private LinearLayout contentLayout;

    public DimDialog host;

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (activity instanceof BaseActivity)
                activity.dismissLoading();
        }
    };
    public BackTipsPopup(BaseActivity activity) {
        super(activity);

        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_shop_baocuo_back_tips, null);
        int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Animation style 0 turns off the window's enter and exit animation, so the popup appears
        // and disappears at once. The transparent ColorDrawable set below gives the window a
        // non-null background, which lets it react to outside touches and the back key while the
        // layout's own backdrop stays visible.
        this.setAnimationStyle(0);
        this.update();
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0x0000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 初始化视图
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
        // The root layout fills the whole screen, so any tap on the backdrop arrives here as
        // rl_root and closes the popup.
        rootLayout.setOnClickListener(this);
        cancelButton = (LinearLayout)contentView.findViewById(R.id.ll_cancel);
        cancelButton.setOnClickListener(this);
        okButton = (LinearLayout)contentView.findViewById(R.id.ll_ok);
        okButton.setOnClickListener(this);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_content);
        // The content block gets the same listener only so that taps inside it are consumed by
        // this clickable view; it falls to the default case and so does not reach the root and
        // close the dialog.
        contentLayout.setOnClickListener(this);


        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


    }

    /**
     * Anchored at the top of the decor view with zero offsets, so the MATCH_PARENT window covers
     * the whole activity; a second call while showing hides it instead.
     */
    public void toggleShow() {
        if (!this.isShowing()) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);

        } else {
            this.dismiss();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The popup is always showing when its own view is tapped, so toggleShow takes its
            // dismiss branch here.
            case R.id.rl_root:
                toggleShow();
                break;
            case R.id.ll_cancel:
                dismiss();
                break;
            // The popup is removed before finish() so its window does not outlive the activity it
            // is attached to.
            case R.id.ll_ok:
                dismiss();
                activity.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


}

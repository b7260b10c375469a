/*
 * Shows a full-screen contact panel whose content slides in from the bottom and out to the top
 * while the root layout fades, with a dial action, a copy-to-clipboard action and close controls.
 * onCreate runs on the first show(). It inflates the layout and assigns contentLayout and
 * rootLayout, which toggle and dismiss then animate. toggle and dismiss share the canToggle flag:
 * each clears it on entry, and a Handler sets it back 300 ms later, so taps that arrive
 * mid-animation are dropped. The window is removed only when the hide animation ends, through the
 * superclass dismiss.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;
import app.util.ToastUtil;

import com.selmevia.www.R;

public class ContactDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    /**
     * Guard shared by toggle and dismiss; it is false for the 300 ms after either one starts, and
     * during that time both calls do nothing.
     */
    public boolean canToggle = true;
    public LinearLayout contentLayout;
    public LinearLayout rootLayout;

    public ContactDialog(Activity context) {
        super(context, R.style.dialog_show_img);
        activity = context;
    }

    public ContactDialog(Activity context, int theme) {
        super(context, theme);
        activity = context;
    }

    /**
     * Starts the hide animations and leaves the actual removal to the animation's end callback, so
     * removal depends on contentLayout having been set by onCreate. Dialog.cancel also ends up
     * here, because cancel finishes by calling dismiss.
     */
    @Override
    public void dismiss() {
        if (canToggle) {
            canToggle = false;
            Animation hideAnim = null;
            if (contentLayout != null) {
                hideAnim = AnimationUtils.loadAnimation(activity, R.anim.out_from_top_home_post);
                // Keeps the content at its end position after the slide-out, so it does not snap
                // back before the window is removed.
                hideAnim.setFillAfter(true);
                contentLayout.startAnimation(hideAnim);
                Animation fadeAnim = AnimationUtils.loadAnimation(activity, R.anim.alpha_hide_share);
                rootLayout.startAnimation(fadeAnim);
            }

            if (hideAnim != null) {
                try {
                    // The listener is attached right after startAnimation on the same thread,
                    // before any frame is drawn, so onAnimationEnd is still delivered.
                    hideAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (contentLayout != null) {
                                contentLayout.clearAnimation();
                                // The qualified super call bypasses this class's dismiss override,
                                // which would restart the animation and, with canToggle false, do
                                // nothing.
                                ContactDialog.super.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
            // Re-arms the guard after 300 ms on the looper of the calling thread, whenever the
            // animation itself actually ends.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    canToggle = true;
                }
            }, 300);
        }
    }

    public void toggle() {
        if (!isShowing()) {
            if (canToggle) {
                canToggle = false;
                // show() must come first, because on the first show it runs onCreate, which
                // assigns contentLayout and rootLayout used just below.
                show();
                Animation hideAnim = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom_home_post);
                contentLayout.startAnimation(hideAnim);

                Animation fadeAnim = AnimationUtils.loadAnimation(activity, R.anim.alpha_show_share);
                rootLayout.startAnimation(fadeAnim);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        canToggle = true;
                    }
                }, 300);
            }
        } else {
            // The dialog is already visible, so toggling hides it; dismiss applies its own
            // canToggle check.
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // rootLayout fills the whole window, so taps that land on it close the dialog.
        if (id == R.id.ll_root) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_person_ads_tips);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A zero dim amount with FLAG_DIM_BEHIND set means the window does not darken the activity
        // behind it; any backdrop effect comes from rootLayout's fade animations.
        lp.dimAmount = 0;
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.getWindowManager().getDefaultDisplay();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   // 宽度为屏幕的100%
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        setCancelable(true);
        // Outside touches and Back cancel the dialog, and cancel routes through the animated
        // dismiss.
        setCanceledOnTouchOutside(true);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        rootLayout.setOnClickListener(this);

        LinearLayout llTel = (LinearLayout) findViewById(R.id.ll_tel);
        llTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first so the panel animates away while the dialer opens.
                ContactDialog.this.dismiss();
                String telString = AppUtils.getContactInfo(activity,"c_tel");
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telString));
                activity.startActivity(intent);
            }
        });

        LinearLayout llWechat = (LinearLayout) findViewById(R.id.ll_wechat);
        llWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactDialog.this.dismiss();
                String text = AppUtils.getContactInfo(activity,"c_wx");
                // Uses the older android.text.ClipboardManager, whose setText stores plain text.
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                //将文本内容放到系统剪贴板里。
                cmb.setText(text);
                ToastUtil.show(activity,"微信账号复制成功");

            }
        });

        TextView closeTextView = (TextView) findViewById(R.id.tv_close);
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

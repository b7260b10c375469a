/*
 * Shows a full-screen sign-in result dialog with an HTML description and two exits: one that
 * closes it and one that closes it and opens ForumGiftCenter. The constructor shows the dialog,
 * makes it non-cancelable, sizes the window, fills the text and wires both buttons, so nothing
 * else needs calling.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.PrefsStore;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.ForumGiftCenter;
import com.selmevia.www.R;

public class SignInTips2022Dialog {
    public AlertDialog dialog;
    public PrefsStore prefs;
    public BaseActivity activity;

    public SignInTips2022Dialog(BaseActivity activity, String desc) {
        prefs = new PrefsStore(activity);
        this.activity = activity;
        dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        dialog.show();
        dialog.setContentView(R.layout.dialog_qiandao_tips_2022);
        // Non-cancelable, so back presses and outside taps do not close it; only the two buttons
        // or dismiss() do.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getWindowManager().getDefaultDisplay();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(0);

        TextView descView = window.findViewById(R.id.tv_desc);
        // desc is parsed as HTML, so its tags render as formatting rather than as text.
        descView.setText(Html.fromHtml(desc));

        TextView giftCenterBtn = window.findViewById(R.id.tv_gift_center);
        giftCenterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before starting the next screen so the dialog is not left over the
                // activity when the user comes back.
                dialog.dismiss();
                // 跳转礼品中心
                Intent intent = new Intent(activity, ForumGiftCenter.class);
                activity.startActivity(intent);
            }
        });

        TextView okBtn = window.findViewById(R.id.tv_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

/*
 * Shows a full-screen sign-in guide overlay as soon as it is built; tapping the close row or
 * calling dismiss() closes it. The constructor sets content after showing, stretches the window
 * over the whole screen with dimming and no animations, and hands the window to ImmersionBar for
 * status and navigation bar styling.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.selmevia.www.R;

public class SignInGuideDialog {
    public AlertDialog dialog;

    public SignInGuideDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        dialog.show();
        dialog.setContentView(R.layout.dialog_qiandao_guide);
        Window window = dialog.getWindow();
        LinearLayout closeBtn = (LinearLayout) window.findViewById(R.id.ll_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        WindowManager.LayoutParams lp = window.getAttributes();
        // Dimming plus MATCH_PARENT width and height make the guide cover the entire screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getWindowManager().getDefaultDisplay();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(0);

        LinearLayout headerLayout = (LinearLayout) window.findViewById(R.id.ll_header);
        // titleBar keeps the header clear of the status bar.
        ImmersionBar.with(activity, dialog)
                .titleBar(headerLayout)
                .navigationBarColor("#ffffff")
                .navigationBarDarkIcon(true)
                .init();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

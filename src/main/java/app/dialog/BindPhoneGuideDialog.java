/*
 * Shows a full-screen guide overlay as soon as it is constructed, and closes it from its close row
 * or from dismiss(). The constructor shows the dialog before setting its content, stretches the
 * window over the screen with dimming and no animation, then hands it to ImmersionBar for bar
 * styling; callers keep the instance only to reach the dialog or dismiss it.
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

public class BindPhoneGuideDialog {
    public AlertDialog dialog;

    public BindPhoneGuideDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        dialog.show();
        // Content is set after show() so the custom layout replaces what AlertDialog installs when
        // first shown; the findViewById calls below depend on it.
        dialog.setContentView(R.layout.dialog_binding_phone_guide);
        Window window = dialog.getWindow();
        LinearLayout closeBtn = (LinearLayout) window.findViewById(R.id.ll_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        WindowManager.LayoutParams lp = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getWindowManager().getDefaultDisplay();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(0);

        LinearLayout headerLayout = (LinearLayout) window.findViewById(R.id.ll_header);
        // titleBar lets the header row clear the status bar, and the navigation bar is made white
        // with dark icons to match the full-screen layout.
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

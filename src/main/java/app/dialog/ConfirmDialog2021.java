/*
 * Same two-button confirmation dialog as ConfirmDialog, built on the dialog_cancelornot_2021
 * layout and without the alias button methods or a re-show method. It is visible once constructed;
 * callers set message, description and labels through setters that return the views so they can
 * attach their own click handlers. The description row is hidden until given non-blank text.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import util.AppUtils;
import com.selmevia.www.R;

public class ConfirmDialog2021 {
    public AlertDialog dialog;

    public ConfirmDialog2021(Context context) {
        dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();

        // Showing first lets setContentView replace the default AlertDialog content; the setters
        // find their views in that layout.
        dialog.show();
        dialog.setContentView(R.layout.dialog_cancelornot_2021);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.getWindowManager().getDefaultDisplay();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView description = (TextView) dialog.getWindow().findViewById(R.id.desc);
        // Hidden by default so a dialog with no description leaves no gap.
        description.setVisibility(View.GONE);
    }

    public Button setNegativeButton(String btnLabel) {
        Button btn = (Button) dialog.getWindow().findViewById(R.id.negative_btn);
        btn.setText(btnLabel);
        return btn;
    }

    public Button setPositiveButton(String btnLabel) {
        Button btn = (Button) dialog.getWindow().findViewById(R.id.positive_btn);
        btn.setText(btnLabel);
        return btn;
    }

    public TextView setDescription(String descriptionLabel) {
        TextView description = (TextView) dialog.getWindow().findViewById(R.id.desc);
        description.setText(descriptionLabel);
        // Blank labels hide the row again, so this can also clear a description set earlier.
        if (AppUtils.isBlank(descriptionLabel)) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
        }
        return description;
    }

    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void disableBackKey() {
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only back-key events with repeat count zero are consumed; returning false
                    // elsewhere keeps normal key handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The message text is set as given; unlike the description, the message view's visibility is
     * never changed.
     */
    public TextView setMessage(String msg) {
        TextView msgView = (TextView) dialog.getWindow().findViewById(R.id.msg);
        msgView.setText(msg);
        return msgView;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

/*
 * Confirmation dialog on the dialog_cancelornot_20 layout whose description can carry styled text
 * as well as plain text. It is shown by the constructor, and callers fill message, description and
 * button labels through setters that return the views so they can attach their own handlers.
 * setRichDescription and setDescription write the same view, so whichever runs last decides its
 * text and visibility.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import util.AppUtils;
import com.selmevia.www.R;

public class RichConfirmDialog {
    public AlertDialog dialog;

    public RichConfirmDialog(Context context) {
        dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();

        // The layout is set after show() so it replaces AlertDialog's own content; the window
        // lookups below and in the setters rely on that.
        dialog.show();
        dialog.setContentView(R.layout.dialog_cancelornot_20);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.getWindowManager().getDefaultDisplay();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView description = (TextView) dialog.getWindow().findViewById(R.id.desc);
        description.setVisibility(View.GONE);
    }

    public Button setNegativeButton(String btnLabel) {
        Button btn = (Button) dialog.getWindow().findViewById(R.id.negative_btn);
        btn.setText(btnLabel);
        return btn;
    }

    public Button setPositiveButton(String btnLabel) {
        // Label only; the caller attaches the click handler to the returned button.
        Button btn = (Button) dialog.getWindow().findViewById(R.id.positive_btn);
        btn.setText(btnLabel);
        return btn;
    }

    /**
     * A null spannable only hides the view and leaves whatever text it held; a non-null one, even
     * an empty one, makes it visible.
     */
    public TextView setRichDescription(SpannableString spannable) {
        TextView description = (TextView) dialog.getWindow().findViewById(R.id.desc);
        if (spannable != null) {
            description.setText(spannable);
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }
        return description;
    }

    public TextView setDescription(String descriptionLabel) {
        TextView description = (TextView) dialog.getWindow().findViewById(R.id.desc);
        description.setText(descriptionLabel);
        // Plain text uses AppUtils.isBlank rather than a null check to decide whether the row is
        // hidden.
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
                    // Consumes back presses with repeat count zero so the back key cannot close
                    // the dialog; everything else keeps default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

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

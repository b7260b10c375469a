/*
 * Builds a two-button confirmation dialog that is already on screen when the constructor returns,
 * then lets callers fill in its message, optional description and button labels. Each setter looks
 * its view up in the dialog window and returns it, so the caller attaches click handlers itself;
 * this class sets none on the buttons. The description starts hidden and appears only when given
 * non-blank text. Back-key and cancel behaviour are opt-in through setCancelable and
 * disableBackKey.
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

public class ConfirmDialog {
    public AlertDialog dialog;

    public ConfirmDialog(Context context) {
        dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();

        // show() runs before setContentView so the custom layout replaces the content AlertDialog
        // installs on first show; the window lookups in every setter depend on it.
        dialog.show();
        dialog.setContentView(R.layout.dialog_cancelornot_new);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.getWindowManager().getDefaultDisplay();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full screen width, with height following the layout's content.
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
        Button btn = (Button) dialog.getWindow().findViewById(R.id.positive_btn);
        btn.setText(btnLabel);
        return btn;
    }

    // The left (cancel) and right (confirm) buttons under the other names some screens use.

    public Button setLeftButton(String btnLabel) {
        return setNegativeButton(btnLabel);
    }

    public Button setRightButton(String btnLabel) {
        return setPositiveButton(btnLabel);
    }

    /**
     * Despite the name, this and getConfirmButton also overwrite the button's label, not only
     * return the button.
     */
    public Button getCancelButton(String btnLabel) {
        return setNegativeButton(btnLabel);
    }

    public Button getConfirmButton(String btnLabel) {
        return setPositiveButton(btnLabel);
    }

    public TextView setDescription(String descriptionLabel) {
        TextView description = (TextView) dialog.getWindow().findViewById(R.id.desc);
        description.setText(descriptionLabel);
        // Blank text hides the row so no empty gap takes space; a later call with non-blank text
        // shows it again.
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
                    // Back presses with repeat count zero are consumed so the dialog stays open;
                    // held-key repeats and all other keys return false and get the default
                    // handling.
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

    /**
     * The constructor shows the dialog already; this shows it again if it was dismissed.
     */
    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}

/*
 * Shows a dialog from the dialog_cancelornot_new_2 layout with a title, a message and two buttons
 * whose labels the caller sets. Each setter looks its view up on the dialog window and returns it,
 * so click listeners can be added afterwards. The dialog is visible as soon as the constructor
 * finishes. Cancelability and Back-key blocking are optional calls that work on the same
 * AlertDialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selmevia.www.R;

public class SimpleMessageDialog
{
    public AlertDialog mDialog;

    public SimpleMessageDialog(Context context)
    {
        // No style is passed, so the context's default alert dialog theme applies.
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.show();
        mDialog.setContentView(R.layout.dialog_cancelornot_new_2);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes(); // 获取窗口属性
        Display display = window.getWindowManager().getDefaultDisplay(); // 获取屏幕分辨率
        // The width is the display's pixel width from Display.getWidth, and the height keeps the
        // window's existing value.
        params.width = display.getWidth();
        window.setAttributes(params); // 设置窗口属性
    }

    public Button setNegativeButtonText(String text)
    {
        Button btn_neg = (Button) mDialog.getWindow().findViewById(R.id.negative_btn);
        btn_neg.setText(text);

        return btn_neg;
    }

    public Button setPositiveButtonText(String text)
    {
        Button btn_pos = (Button) mDialog.getWindow().findViewById(R.id.positive_btn);
        btn_pos.setText(text);

        return btn_pos;
    }

    public void setCancelable(boolean opt)
    {
        if ( mDialog != null )
            mDialog.setCancelable(opt);
    }

    public void blockBackKey()
    {
        if ( mDialog != null )
        {
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // A Back press with repeat count 0 is consumed, so Back cannot close the
                    // dialog. All other keys fall through to the default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    public TextView setMessageText(String text)
    {
        TextView msgView = (TextView) mDialog.getWindow().findViewById(R.id.tv_msg);
        // Only the text changes. Visibility stays as the layout defines it, so an empty string
        // leaves an empty message view in place.
        msgView.setText(text);

        return msgView;
    }
    public TextView setTitleText(String text)
    {
        // The title lives in tv_title and, like the message, gets no visibility handling.
        TextView msgView = (TextView) mDialog.getWindow().findViewById(R.id.tv_title);
        msgView.setText(text);

        return msgView;
    }

    public void dismiss()
    {
        mDialog.dismiss();
    }

    public AlertDialog getDialog()
    {
        return mDialog;
    }
}

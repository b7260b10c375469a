/*
 * Creates and shows a full-width confirm dialog from the dialog_cancelornot_202109 layout. It
 * exposes setters for the message, the description and the two button labels. The dialog is
 * already on screen when the constructor returns, and all view lookups go through its window after
 * setContentView. The description view starts hidden; setDescriptionSpanned and setDescriptionText
 * turn it on or off depending on their input. The button setters return the buttons so click
 * handling can be attached to them, while Back-key blocking and cancelability are optional extra
 * calls.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import util.AppUtils;
import com.selmevia.www.R;

public class CancelOrNotDialog
{
    public AlertDialog mDialog;

    public CancelOrNotDialog(Context context)
    {
        mDialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
        // The dialog must be shown before setContentView; otherwise AlertDialog's own content,
        // installed during creation, would overwrite the custom layout.
        mDialog.show();
        mDialog.setContentView(R.layout.dialog_cancelornot_202109);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        Display display = window.getWindowManager().getDefaultDisplay();
        // The window fills the screen width, and its height wraps to the content.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView descView = (TextView) mDialog.getWindow().findViewById(R.id.desc);
        // The description starts hidden so that a dialog with only a message shows no empty row.
        descView.setVisibility(View.GONE);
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

    public TextView setDescriptionSpanned(SpannableString descSpanned)
    {
        TextView descView = (TextView) mDialog.getWindow().findViewById(R.id.desc);

        // null hides the row without clearing it, so earlier text stays in the view but is
        // invisible.
        if ( descSpanned != null )
        {
            descView.setText(descSpanned);
            descView.setVisibility(View.VISIBLE);
        }
        else
            descView.setVisibility(View.GONE);

        return descView;
    }

    public TextView setDescriptionText(String text)
    {
        TextView descView = (TextView) mDialog.getWindow().findViewById(R.id.desc);
        descView.setText(text);
        // For example, "" or any value AppUtils.isBlank accepts sets that text and then hides the
        // view. Any other string is shown.
        if ( AppUtils.isBlank(text) )
            descView.setVisibility(View.GONE);
        else
            descView.setVisibility(View.VISIBLE);

        return descView;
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
                    // This consumes the Back key with repeat count 0, so the dialog cannot be
                    // closed with Back. Every other key returns false and is handled normally.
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
        // R.id.msg holds the main message. Unlike the description, it gets no visibility change
        // here.
        TextView descView = (TextView) mDialog.getWindow().findViewById(R.id.msg);
        descView.setText(text);

        return descView;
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

/*
 * Builds a full-width confirmation dialog from the dialog_cancelornot_202112 layout and shows it
 * at once. The caller then fills in a message, an optional description and two button labels. The
 * constructor shows the dialog before setting the content view, so every later findViewById on the
 * window looks into the custom layout. Each setter returns the view it looked up, so click
 * listeners or styling can be added to it. The description starts hidden and becomes visible only
 * through one of the two description setters. Back-key blocking and cancelability are separate,
 * opt-in calls.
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

public class CancelOrNotAltDialog
{
    public AlertDialog mDialog;

    public CancelOrNotAltDialog(Context context)
    {
        mDialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
        // show() comes before setContentView because AlertDialog installs its own content while it
        // is being created. A custom layout set before show() would be replaced by that content.
        mDialog.show();
        mDialog.setContentView(R.layout.dialog_cancelornot_202112);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        Display display = window.getWindowManager().getDefaultDisplay();
        // Width spans the screen and height wraps the layout, so the dialog is only as tall as its
        // message, description and buttons.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView descView = (TextView) mDialog.getWindow().findViewById(R.id.desc);
        // The description is hidden by default, so a caller that never sets one sees only the
        // message and the buttons.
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

        // A null argument hides the row and leaves the old text in place. The old text is still in
        // the view but is not shown.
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
        // The text is set before visibility is decided. A blank value, as judged by
        // AppUtils.isBlank, therefore replaces the old text and also hides the row.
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
                    // Only Back events with repeat count 0 are consumed. Returning true stops the
                    // dialog's default Back handling, so Back neither cancels nor dismisses,
                    // whatever setCancelable says. Other keys return false and keep their default
                    // behaviour.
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
        // The message goes to R.id.msg, a different view from the description. No visibility logic
        // is applied to it; it keeps whatever the layout sets.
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

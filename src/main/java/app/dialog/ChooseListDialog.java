/*
 * Shows a full-screen, centered list dialog from the dialog_choose layout, with a settable title
 * and close label. The caller supplies the list's adapter and item handling through getListView.
 * The dialog is already visible when the constructor returns; show() displays it again after a
 * dismiss.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.selmevia.www.R;

public class ChooseListDialog
{
    public AlertDialog mDialog;

    public ChooseListDialog(Context context)
    {
        mDialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
        mDialog.show();
        mDialog.setContentView(R.layout.dialog_choose);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Both dimensions are MATCH_PARENT, so the layout covers the whole window. Center gravity
        // matters only if the window ends up smaller than the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER ;
        window.setAttributes(params);

    }

    public TextView setCloseText(String text)
    {
        // Only the label is set here; no click listener is attached to the close view in this
        // class.
        TextView btn_neg = (TextView) mDialog.getWindow().findViewById(R.id.tv_close);
        btn_neg.setText(text);

        return btn_neg;
    }

    public void dismiss()
    {
        mDialog.dismiss();
    }

    public AlertDialog getDialog()
    {
        return mDialog;
    }

    public ListView getListView()
    {
        // The list is looked up on each call rather than cached.
        return (ListView) mDialog.getWindow().findViewById(R.id.listview);
    }

    public void setTitleText(String text)
    {
        TextView titleView = (TextView) mDialog.getWindow().findViewById(R.id.tv_title);
        titleView.setText(text);
    }

    public void show()
    {
        mDialog.show();
    }

}

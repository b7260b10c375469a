/*
 * Shows a full-screen, dimmed dialog with an HTML message, two views that only dismiss it, and a
 * row that leads to ForumGiftCenter. When that row is tapped, onClick first calls isLoggedIn,
 * which is true when NetworkUtils.checkNetwork returns a non-empty string. If it is false,
 * ToastUtil.openLoginPage is called and the dialog stays open. The activity is kept so these
 * handlers can start screens and show toasts.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.NetworkUtils;
import app.util.ToastUtil;
import com.selmevia.www.ForumGiftCenter;
import com.selmevia.www.R;

public class ShareSuccessDialog implements View.OnClickListener
{
    public AlertDialog mDialog;
    public TextView messageView, giftLabel ;
    public LinearLayout giftCenterRow ;
    public Activity activity ;

    public ShareSuccessDialog(Activity activity, String message)
    {
        this.activity = activity ;
        mDialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        mDialog.show();
        mDialog.setContentView(R.layout.dialog_share_success_jinbi);

        Window window = mDialog.getWindow();

        //close button / ok button
        LinearLayout btnCancel = window.findViewById(R.id.ll_close);
        // The close row and the back text below both only dismiss; neither starts another screen.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final TextView btnBack = (TextView) window.findViewById(R.id.tv_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //size
        WindowManager.LayoutParams params = window.getAttributes();
        // FLAG_DIM_BEHIND darkens what is behind the window. MATCH_PARENT in both directions then
        // lets the layout cover the whole screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Display display = window.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // A value of 0 drops the window animations, so the dialog appears and vanishes without a
        // transition.
        window.setWindowAnimations(0);

        //message
        messageView = window.findViewById(R.id.tv_msg);
        // The message is parsed as HTML, so markup in it is rendered. Literal angle brackets or
        // ampersands have to be escaped by the caller.
        messageView.setText(Html.fromHtml(message));

        //gift center redirect button
        giftCenterRow = window.findViewById(R.id.ll_gift_center);
        giftCenterRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ll_gift_center:
                if ( !isLoggedIn() )
                {
                    openLogin();
                }
                else
                {
                    // The dialog is dismissed before the new screen starts, so it is not still
                    // showing when the user returns to this activity.
                    dismiss();
                    activity.startActivity(new Intent(activity, ForumGiftCenter.class));
                }
                break;
            default:
                break;
        }

    }

    public void openLink(String link)
    {
        // Shows the link as a toast; no navigation happens.
        ToastUtil.showToast(activity, link);
    }

    public void dismiss()
    {
        mDialog.dismiss();
    }

    public AlertDialog getDialog()
    {
        return mDialog;
    }

    public boolean isLoggedIn()
    {
        // The login check depends only on whether checkNetwork returns an empty string. Any
        // non-empty result counts as logged in.
        if ( !NetworkUtils.checkNetwork(activity).equals("") )
            return true;
        else
            return false;
    }

    public void openLogin()
    {
        ToastUtil.openLoginPage(activity);
    }
}

/*
 * Shows a full-screen, dimmed overlay with no window animation. It places one image at pixel
 * margins given by the caller and sizes a second image from the screen width. A tap anywhere on
 * the root view dismisses the overlay. ImmersionBar is set up last, after the dialog is showing
 * and its content is set: it stops the content from fitting system windows and gives the
 * navigation bar a white background with dark icons.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.selmevia.www.R;

public class ShangouGuideDialog
{
    public AlertDialog mDialog;

    public ShangouGuideDialog(Activity activity, final int leftMargin, int topMargin)
    {
        mDialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        mDialog.show();
        mDialog.setContentView(R.layout.dialog_shangou_guide);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Display display = window.getWindowManager().getDefaultDisplay();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // A value of 0 removes the open and close animations, so the overlay appears and
        // disappears at once.
        window.setWindowAnimations(0);

        //image
        ImageView imgView = (ImageView) window.findViewById(R.id.img);
        RelativeLayout.LayoutParams paramsImgTop = (RelativeLayout.LayoutParams) imgView.getLayoutParams() ;
        // The margins change the image's RelativeLayout params in place. The left and top values
        // offset the image from the parent's top-left corner; right and bottom are zero.
        paramsImgTop.setMargins(leftMargin, topMargin, 0, 0);

        //image 2
        int width2 = display.getWidth() ;
        // The height keeps a 1125:750 width-to-height ratio. For example, a 1080-pixel-wide
        // display gives (int)(750 * 1080 / 1125f) = 720.
        int height2 = (int)(750 * width2/1125.f) ;
        ImageView imgView2 = (ImageView) window.findViewById(R.id.img_2);
        RelativeLayout.LayoutParams paramsImgView2 = (RelativeLayout.LayoutParams) imgView2.getLayoutParams() ;
        paramsImgView2.height = height2 ;

        //root
        RelativeLayout rlRoot = window.findViewById(R.id.rl_root);
        // The root fills the window, so a tap on any point that no child consumes closes the
        // overlay.
        rlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //status bar
        ImmersionBar.with(activity, mDialog)
                .fitsSystemWindows(false)
                .navigationBarColor("#ffffff") //导航栏颜色
                .navigationBarDarkIcon(true)
                .init();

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

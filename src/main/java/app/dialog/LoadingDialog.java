/*
 * Wraps an AlertDialog that is shown as soon as it is built, with a transparent loading layout
 * sized to its content. Callers can then swap in another layout at a fraction of the screen width,
 * look up views in it, and show or dismiss it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selmevia.www.R;

public class LoadingDialog {
    
    public AlertDialog dialog;
    
    public LoadingDialog(Context context, int widthPercent){
        dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
        // The dialog is shown first so that setContentView replaces the content AlertDialog
        // creates on its first show.
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading_transparent);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.getWindowManager().getDefaultDisplay();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window takes no focus and lets touches outside it pass through, so the screen
        // beneath stays usable while loading shows.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        window.setAttributes(lp);
    }
    
    public AlertDialog getDialog(){
        return dialog;
    }

    /**
     * Replaces the content with the given layout, as wide as widthPercent of the screen (0.6f is
     * 60 %).
     */
    public void setContentLayout(int layoutId, float widthPercent) {
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // On a screen 1080 pixels wide, widthPercent 0.6f gives 648 pixels.
        lp.width = (int) (window.getContext().getResources().getDisplayMetrics().widthPixels * widthPercent);
        window.setAttributes(lp);
    }

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }

    public void show() {
        // Calling show while the dialog is already visible does nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

/*
 * Dialog subclass whose setContentViewWithDim sets a layout and then how strongly the screen
 * behind it is dimmed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

public class DimDialog extends Dialog {

    public DimDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    public void setContentViewWithDim(int layoutResId, float dimAmount){
        setContentView(layoutResId);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // dimAmount runs from 0 (no dimming) to 1 (fully dark), and FLAG_DIM_BEHIND must be set
        // for it to take effect.
        lp.dimAmount = dimAmount;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}

/*
 * Shows a full-screen, dimmed dialog with a close control and a pay control. Paying closes the
 * dialog and finishes the open ad-detail and modify-entry screens, depending on which activity
 * opened it. It then opens a web view at a payment page built from the domain and xianzhuContent.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmevia.www.AdDetailAct;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.ModifyEntryActivity;
import com.selmevia.www.PersonWebviewAct;
import com.selmevia.www.R;

import util.AppUtils;

public class PayDialog {
    
    public AlertDialog dialog;
    public BaseActivity activity;
    
    public PayDialog(final BaseActivity activity, String amount, String userName, String telephone, final String xianzhuContent){
        this.activity = activity;
        dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        // The dialog is shown before setContentView so that the custom layout replaces
        // AlertDialog's own content and the lookups below find its views.
        dialog.show();
        dialog.setContentView(R.layout.dialog_pay_tips);
        final Window window = dialog.getWindow();
        LinearLayout closeLayout = (LinearLayout)window.findViewById(R.id.ll_close);
        closeLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        TextView payView = (TextView)window.findViewById(R.id.tv_pay);
        payView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
                // From AdDetailAct, only that screen's static instance is finished; from
                // ModifyEntryActivity, both static instances are. Each is null-checked because it
                // may not be open.
                if(activity instanceof AdDetailAct){
                    if(AdDetailAct.current != null){
                        AdDetailAct.current.finish();
                    }
                }else if(activity instanceof ModifyEntryActivity){                    
                    if(ModifyEntryActivity.currentInstance != null){
                        ModifyEntryActivity.currentInstance.finish();
                    }
                    if(AdDetailAct.current != null){
                        AdDetailAct.current.finish();
                    }
                }
                String domain =AppUtils.getDomain(activity, "c"); 
                // The domain is joined without adding a separator, so it must end with "/" to
                // yield a path of the form domain + "m/payment/<content>.html".
                String url = domain+"m/payment/"+xianzhuContent+".html";        
                activity.startActivity(new Intent(activity, PersonWebviewAct.class).putExtra("url", url));
            }
        });
        
        WindowManager.LayoutParams lp = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getWindowManager().getDefaultDisplay();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(0);
    }
    
    public void dismiss(){
        dialog.dismiss();
    }
    
    public AlertDialog getDialog(){
        return dialog;
    }
}

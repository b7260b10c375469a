/*
 * Offers a full-screen transparent popup with save and cancel options for an image. Call
 * setImageInfo before the save option is used, because the save request sends the stored URL and
 * name, which start as empty strings. Saving passes the permission helper, activity, URL and name
 * to AppUtils.submitRequest and closes the popup. Cancel or a tap on the background only closes
 * it.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.dialog.DimDialog;
import app.permission.PermissionHelper;
import util.AppUtils;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

@SuppressLint("NewApi")
public class QrSavePopup extends PopupWindow implements OnClickListener{  
	private BaseActivity activity;  
    private View rootView;
    private RelativeLayout rootLayout;
    private LinearLayout saveLayout;
    private LinearLayout cancelLayout;
    /**
     * Empty until setImageInfo is called; the save click sends whatever is stored at that moment.
     */
    private String imageUrl = "";
    private String imageName = "";
    
    /**
     * Passed unchanged to AppUtils.submitRequest on save.
     */
    private PermissionHelper imageBean;
	@SuppressWarnings("deprecation")
	public QrSavePopup(BaseActivity activity, PermissionHelper imageBean) {  
        super(activity);  
        this.activity = activity;  
        this.imageBean = imageBean;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.popupwindow_save_erweima, null);
		
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();  
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();  
        this.setContentView(rootView);  
        this.setWidth(LayoutParams.MATCH_PARENT);  
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);  
        this.setOutsideTouchable(true);  
        this.setAnimationStyle(0);
        this.update();
        
        // Octal zero, a fully transparent colour.
        ColorDrawable dw = new ColorDrawable(0000);
        this.setBackgroundDrawable(dw);   
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root);
 
		rootLayout.setOnClickListener(this);
		saveLayout = (LinearLayout) rootView.findViewById(R.id.ll_save);
		saveLayout.setOnClickListener(this);
		cancelLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancel);
		cancelLayout.setOnClickListener(this);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	/**
	 * Can be called again to point the same popup at another image, because the values are read
	 * only when save is tapped.
	 */
	public void setImageInfo(String imageUrl, String imageName) {
		this.imageUrl = imageUrl;
		this.imageName = imageName;
	}
	
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * When hidden, the popup is shown over the whole decor view from the top; otherwise it closes.
	 */
	public void toggle() {
		if(!isShowing()) {
			this.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    	} else {
    		dismiss();
    	}
	}
	
	private DimDialog dimDialog;
	private Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		if(activity instanceof BaseActivity) {
    			activity.dismissLoading();
    		}
    	}
    };

	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cancel:
			dismiss();
			break;
		// The request is handed off first and the popup closes straight away; nothing here waits
		// for the outcome of submitRequest.
		case R.id.ll_save:
			AppUtils.submitRequest(imageBean, activity, imageUrl, imageName);
			dismiss();
			break;
		// Background taps arrive only while the popup is showing, so toggle() closes it.
		case R.id.rl_root:
			toggle();
			break;
		}
	}
}

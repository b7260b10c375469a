/*
 * Covers the whole activity window with a transparent popup that shows a title, two option buttons
 * and a cancel row. The owner fills in the title and button labels through the getters and
 * attaches its own listeners to the button layouts; this class only handles closing. Tapping
 * cancel or the area outside the content closes the popup, and taps on the content itself are
 * consumed.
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
import android.widget.TextView;

import app.dialog.DimDialog;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

public class CommonTipsPopup extends PopupWindow implements OnClickListener{  
	private BaseActivity activity;  
    private View rootView;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout; 
    private TextView titleText;
    private LinearLayout btn1Layout;
    private TextView btn1Text;
    private LinearLayout btn2Layout;
    private TextView btn2Text;
    private LinearLayout cancelLayout;
    private TextView cancelText;
    
	@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
	public CommonTipsPopup(BaseActivity activity) {  
        super(activity);  
        this.activity = activity;  
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.popupwindow_common_tips, null);
		
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();  
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();  
        this.setContentView(rootView);  
        this.setWidth(LayoutParams.MATCH_PARENT);  
        // Full width and height, so the transparent root receives taps anywhere outside the
        // content box.
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);  
        this.setOutsideTouchable(true);  
        this.setAnimationStyle(0);
        this.update();
        
        // Octal zero, which gives a fully transparent background.
        ColorDrawable dw = new ColorDrawable(0000);
        this.setBackgroundDrawable(dw);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root);
		rootLayout.setOnClickListener(this);
		titleText = (TextView) rootView.findViewById(R.id.tv_title);
		btn1Layout = (LinearLayout) rootView.findViewById(R.id.ll_btn_1);
		btn1Text = (TextView) rootView.findViewById(R.id.tv_btn_1);
		btn2Layout = (LinearLayout) rootView.findViewById(R.id.ll_btn_2);
		btn2Text = (TextView) rootView.findViewById(R.id.tv_btn_2);
		cancelLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancel);
		cancelLayout.setOnClickListener(this);
		cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);
		cancelText.setText("取消");
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        // Registered only so that taps on the content stop here. onClick has no case for it, so
        // they neither reach the root nor close the popup.
        contentLayout.setOnClickListener(this);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	/**
	 * No listener is set on either button layout here; the caller attaches one to react to each
	 * option.
	 */
	public LinearLayout getBtn1Layout() {
		return btn1Layout;
	}

	public LinearLayout getBtn2Layout() {
		return btn2Layout;
	}

	public TextView getTitleText() {
		return titleText;
	}
	
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * Shown at the top of the decor view with zero offset, which with MATCH_PARENT size fills the
	 * window; a call while showing closes it instead.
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
		// Root taps come only from outside the content box, and since the popup is showing,
		// toggle() dismisses it.
		case R.id.rl_root:
			toggle();
			break;
		}
	}
	
	/**
	 * The caller sets the option label text through this method and getBtn2Text.
	 */
	public TextView getBtn1Text() {
		return btn1Text;
	}

	public TextView getBtn2Text() {
		return btn2Text;
	}
}

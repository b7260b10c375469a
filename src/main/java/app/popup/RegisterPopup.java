/*
 * Shows a full-screen, transparent popup that offers two ways to register, by phone or by
 * username, plus a cancel row. The constructor inflates the layout and routes every row tap to
 * onClick. onClick starts PhoneRegistFirst or RegisterAct, passing the binding flag as the
 * "isBinding" extra, and then closes the popup. toggle shows or hides the popup over the
 * activity's decor view. If a highlight layout and image were given through setHighlight, they
 * turn gray while the popup is showing and go back to yellow in dismiss.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.dialog.DimDialog;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.PhoneRegistFirst;
import com.selmevia.www.R;
import com.selmevia.www.RegisterAct;

public class RegisterPopup extends PopupWindow implements OnClickListener {
	
	/**
	 * The host activity supplies the inflater and the window the popup is placed over, and it is
	 * what starts the registration screens.
	 */
	public BaseActivity activity;	
	public View contentView;	
	public RelativeLayout rootLayout;
	public LinearLayout phoneLayout;
	public LinearLayout usernameLayout;
	public LinearLayout cancelLayout;		
	
	public DimDialog dimDialog;
	
	//收到消息时交由activity处理
	public Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The field's type is BaseActivity, so this check fails only when activity is null.
			// Any message, whatever it holds, just hides the loading indicator.
			if(activity instanceof BaseActivity){
				activity.hideLoading();
			}
		}
		
	};
	
	/**
	 * Passed unchanged to whichever registration screen is opened.
	 */
	public boolean binding;
	
	public RegisterPopup(BaseActivity activity, boolean isBinding) {
		super(activity);
		
		this.activity = activity;
		this.binding = isBinding;
		
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		contentView = inflater.inflate(R.layout.popupwindow_regist, null);
		
		int popupHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		int popupWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		
		this.setContentView(contentView);
		// Both sizes fill the parent and the background is transparent, so the rl_root backdrop
		// covers the whole window and can catch taps outside the menu rows.
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(0);  
		// 刷新状态  
        this.update();  
		
		// Alpha is zero, so the window background is invisible and only the inflated layout is
		// drawn.
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		//设置弹出窗体的背景  
		this.setBackgroundDrawable(dw);  
		
		rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
		rootLayout.setOnClickListener(this);
		
		phoneLayout = (LinearLayout) contentView.findViewById(R.id.ll_phone);
		phoneLayout.setOnClickListener(this);
		
		usernameLayout = (LinearLayout) contentView.findViewById(R.id.ll_username);
		usernameLayout.setOnClickListener(this);
		
		cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);
		cancelLayout.setOnClickListener(this);
		
		//解决pop-window挡住软键盘的输入问题
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
	}
	
	/**
	 * Optional caller views that are restyled on show and dismiss; if they are null, no restyling
	 * happens.
	 */
	public LinearLayout highlightLayout;
	public ImageView highlightImage;
	public int index = 0;
	
	/**
	 * Must be called before toggle for the gray styling to be applied when the popup opens.
	 */
	public void setHighlight(int index, LinearLayout layout, ImageView iv){
		this.index = index;
		this.highlightLayout = layout;
		this.highlightImage = iv;
	}
	
	public void toggle(){
		if(!this.isShowing()){
			
			// Anchored to the decor view at the top with no offset; because the popup is
			// full-size, it covers the whole activity window.
			this.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
			if(highlightLayout != null){
				highlightLayout.setBackgroundResource(R.drawable.bg_border_gray);
			}
			if(highlightImage != null){
				highlightImage.setBackgroundResource(R.drawable.person_yellowpage_dian_gray);
			}
		}else{
			this.dismiss();
		}
	}
	
	@Override
	public void dismiss() {
		// The yellow styling is restored before super.dismiss. Any exception during restyling is
		// ignored, so the window still closes.
		try {
			if(highlightLayout != null){
				highlightLayout.setBackgroundResource(R.drawable.bg_border_yellow);
			}
			if(highlightImage != null){
				highlightImage.setBackgroundResource(R.drawable.person_yellowpage_dian_yellow);
			}
		} catch (Exception e) {
			
		}
		super.dismiss();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The backdrop can only be tapped while the popup is showing, so toggle takes its dismiss
		// branch.
		case R.id.rl_root:
			toggle();
			break;
		case R.id.ll_phone:
			Intent phoneIntent = new Intent();
			phoneIntent.setClass(activity, PhoneRegistFirst.class);
			phoneIntent.putExtra("isBinding", binding);
			
			activity.startActivity(phoneIntent);
			
			// Closing through dismiss also restores the highlight styling after the new screen has
			// been launched.
			this.dismiss();
			break;
		case R.id.ll_username:
			Intent usernameIntent = new Intent();
			usernameIntent.setClass(activity, RegisterAct.class);
			usernameIntent.putExtra("isBinding", binding);
			
			activity.startActivity(usernameIntent);
			
			this.dismiss();
			break;
		case R.id.ll_cancel:
			this.dismiss();
			break;
		}
	}
}

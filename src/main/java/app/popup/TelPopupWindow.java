/*
 * Shows a full-screen transparent overlay with a phone number that the user can dial, copy to the
 * clipboard or dismiss. The constructor stores the number and shows it in tv_tel. It registers
 * this object on the backdrop, the content panel and the three action rows. toggle anchors the
 * overlay at the top of the activity's decor view. The copy and dial actions both strip hyphens
 * from the number before use.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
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

public class TelPopupWindow extends PopupWindow implements OnClickListener{

	public BaseActivity activity;
	public View contentView;
	public RelativeLayout rootLayout;
	public LinearLayout contentItem;
	public TextView telText;
	public LinearLayout telItem;
	public LinearLayout copyItem;
	public LinearLayout cancelItem;
	public String tel = "";
	public DimDialog shopInfo;
	
	/**
	 * Any message received, whatever its content, hides the activity's loading indicator. The
	 * handler is bound to the looper of the thread that creates the popup.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// instanceof is false only when activity is null, since the field is already typed
			// BaseActivity.
			if(getActivity(TelPopupWindow.this) instanceof BaseActivity){
				getActivity(TelPopupWindow.this).dismissLoading();
			}
		}
	};

	public TelPopupWindow(BaseActivity activity, String tel) {
		
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		//引入窗口配置文件   
		contentView = inflater.inflate(R.layout.popupwindow_shop_detail_tel, null);   
		
		int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();  //屏幕高度
		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();  //屏幕宽度
		//设置PopupWindow的View   
		this.setContentView(contentView);
		//设置PopupWindow弹出窗体的宽   
		this.setWidth(LayoutParams.MATCH_PARENT);
		//设置PopupWindow弹出窗体的高   
		this.setHeight(LayoutParams.MATCH_PARENT);   
		//设置PopupWindow弹出窗体可点击   
		this.setFocusable(true);   
		this.setOutsideTouchable(true);   
		//设置popWindow的显示和消失动画   
		this.setAnimationStyle(0);   
		//刷新状态   
		this.update();
		//实例化一个ColorDrawable颜色为透明   
		ColorDrawable dw = new ColorDrawable(0);   
		//点back键和其他的地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作   
		this.setBackgroundDrawable(dw);   
	
		
		rootLayout = (RelativeLayout)contentView.findViewById(R.id.rl_root);  
		rootLayout.setOnClickListener(this);
		//copy
		copyItem = (LinearLayout)contentView.findViewById(R.id.ll_copy);
		copyItem.setOnClickListener(this);
		//cancel
		cancelItem = (LinearLayout)contentView.findViewById(R.id.ll_cancel);
		cancelItem.setOnClickListener(this);
		//tel
		telItem = (LinearLayout)contentView.findViewById(R.id.ll_tel);
		telItem.setOnClickListener(this);
		telText = (TextView)contentView.findViewById(R.id.tv_tel);
		telText.setText(tel);
		this.tel = tel;
		//content
		contentItem = (LinearLayout)contentView.findViewById(R.id.ll_content);
		// Giving the content panel a listener makes it consume its own taps, so they do not fall
		// through to rl_root and close the overlay; onClick has no branch for it.
		contentItem.setOnClickListener(this);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	/**  
	   * 显示或隐藏弹窗  
	   */  
	public void toggle() {
		if (!isShowing()) {
			
			showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
		} else {
			
			dismiss();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_root:
			// Reached only while the overlay is showing, so toggle closes it.
			toggle();
			break;
		case R.id.ll_copy:
			dismiss();
			ClipboardManager c =(ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// For example, "123-4567" is copied as "1234567".
			c.setText(tel.replaceAll("-", ""));  
			activity.showToast("复制成功");
			break;
		case R.id.ll_cancel:
			dismiss();
			break;
		case R.id.ll_tel:
			dismiss();
			// ACTION_DIAL only fills the dialer with the number and leaves placing the call to the
			// user. The number is trimmed and its hyphens removed first.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel.trim().replaceAll("-", "")));
			activity.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public static BaseActivity getActivity(TelPopupWindow popup) {
		return popup.activity;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
}

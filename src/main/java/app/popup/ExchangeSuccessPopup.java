/*
 * Shows a full-screen popup with a transparent background after an exchange, built from one
 * inflated layout whose clickable views all report to onClick. toggle pins the popup to the top of
 * the activity's decor view, or dismisses it if it is already showing. The confirm text view
 * closes the popup and then opens ForumGiftCenter. The cancel view and a tap on the root layout
 * just close it.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.DimDialog;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.ForumGiftCenter;
import com.selmevia.www.R;

public class ExchangeSuccessPopup extends PopupWindow implements View.OnClickListener
{
	
	public BaseActivity activity;
	public View contentView;
	
	
	public RelativeLayout rootLayout;
	public LinearLayout contentLayout;
	public DimDialog callback;
	
	public ExchangeSuccessPopup( BaseActivity activity) 
	{
		super(activity);
		this.activity=activity;
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_shop_detail_duihuan_success, null);
		
		  int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		  int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		  
		  // 设置弹出窗体的View
		this.setContentView(contentView);
		  // 设置弹出窗体的宽
		  this.setWidth(-1);
		  // 设置弹出窗体的高
		  this.setHeight(-1);
		  // 设置弹出窗体可点击
		  this.setFocusable(true);
		  // The width and height of -1 set above are MATCH_PARENT, so the popup fills the window
		  // it is shown over.
		  this.setOutsideTouchable(true);
		   // 刷新状态
		  this.setAnimationStyle(0);
		  this.update();
		  
		  // 实例化一个ColorDrawable颜色为透明
		  ColorDrawable dw = new ColorDrawable(0);
		  // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
		  this.setBackgroundDrawable(dw);
		  	  
		  rootLayout=(RelativeLayout) contentView.findViewById(R.id.rl_root);
		  
		  rootLayout.setOnClickListener(this);
		  
		  contentLayout=(LinearLayout) contentView.findViewById(R.id.ll_content);
		  // contentLayout gets the listener but has no case in onClick, so taps on it fall through
		  // to default and do nothing.
		  contentLayout.setOnClickListener(this);
		  
		  ((TextView)contentView.findViewById(R.id.tv_duihuan)).setOnClickListener(this);
		  ((TextView)contentView.findViewById(R.id.tv_cancel)).setOnClickListener(this);
		  
		  setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	public void toggle() {
		if (!isShowing()) {			
			// Gravity.TOP with offsets 0,0 puts the full-size popup flush with the top of the
			// decor view.
			showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP,0,0);
		} else {
			dismiss();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The root can only be clicked while the popup is showing, so toggle here always takes its
		// dismiss branch.
		case R.id.rl_root:
			toggle();
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		case R.id.tv_duihuan:
			// The popup is closed before navigating, so returning to this activity shows it
			// without the popup.
			dismiss();
			activity.startActivity(new Intent(activity, ForumGiftCenter.class).putExtra("type", "卡券包"));
			break;

		default:
			break;
		}
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
}

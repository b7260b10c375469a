/*
 * Shows a full-screen sheet with a phone number and lets the user start a dial or close it. The
 * constructor stores the number, shows it in tv_tel and registers this class for the backdrop, the
 * content, the number row and the cancel row. Tapping the number row closes the sheet and opens
 * the system dialer through ACTION_DIAL, with the number trimmed and its dashes removed. The
 * backdrop and the cancel row just close it. The handler hides the activity's loading indicator on
 * any message.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

import app.dialog.DimDialog;

public class TelPopup extends PopupWindow implements View.OnClickListener {
	
	public View contentView;
	public BaseActivity activity;
	public RelativeLayout rootLayout;
	public LinearLayout cancelLayout;
	public LinearLayout contentLayout;
	public TextView titleText;
	public TextView telText;
	public LinearLayout telLayout;
    public DimDialog resultCallback;

	/**
	 * Keeps the number as given; it is cleaned up when the user taps to dial, not here.
	 */
	public String phone="";
	
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(activity instanceof BaseActivity) activity.dismissLoading();
		}
	};

	public TelPopup(BaseActivity context, String phone) {
		super(context);
		this.activity = context;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
				R.layout.popupwindow_zhuanti_act_tel, null);
		@SuppressWarnings("deprecation")
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		@SuppressWarnings("deprecation")
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽,高
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(0);
		this.update();

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		rootLayout=(RelativeLayout) contentView.findViewById(R.id.rl_root);
		rootLayout.setOnClickListener(this);
		
		cancelLayout=(LinearLayout) contentView.findViewById(R.id.ll_cancel);
		cancelLayout.setOnClickListener(this);
		
		telLayout=(LinearLayout) contentView.findViewById(R.id.ll_tel);
		telLayout.setOnClickListener(this);
		telText=(TextView) contentView.findViewById(R.id.tv_tel);
		telText.setText(phone);
		this.phone=phone;
		
		contentLayout=(LinearLayout) contentView.findViewById(R.id.ll_content);
		// Registered with no matching case, so taps on the content area do not reach the close
		// handlers.
		contentLayout.setOnClickListener(this);
		
		titleText=(TextView) contentView.findViewById(R.id.tv_title);
		titleText.setText("联系电话");
		
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  

	}
	
	public void toggle() {
		if(!this.isShowing()) {			
			// Anchored at the top of the decor view; the match-parent size makes the sheet cover
			// the window.
			this.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
		} else {
			dismiss();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_cancel:
			dismiss();
			break;
		case R.id.rl_root:
			// toggle closes the sheet here, because the backdrop can be tapped only while it is
			// showing.
			toggle();
			break;
		case R.id.ll_tel:
			dismiss();
			intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + this.phone.trim().replaceAll("-", "")));
			activity.startActivity(intent);
			break;	
			
		default:
			break;
		}
	}

	public void dismiss() {
		super.dismiss();
	}
	
	
}

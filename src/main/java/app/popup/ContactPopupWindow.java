/*
 * Builds a full-screen popup with a transparent background that offers up to three contact actions
 * for a shop, plus cancel: copy wechatId to the clipboard, open the dialer with phoneNumber, or
 * open url in AdWebviewAct. The constructor inflates the layout and makes this object the click
 * listener for every row. It also hides each action row whose value is blank, and hides the phone
 * row when the number is "-". togglePopup shows the window or dismisses it. onClick dispatches by
 * view id, and each action dismisses the popup before it acts.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.AdWebviewAct;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

import app.dialog.DimDialog;
import util.AppUtils;

public class ContactPopupWindow extends PopupWindow implements
		View.OnClickListener {
	public DimDialog callback;
	public String phoneNumber = "";
	public String url;
	public String wechatId;
	
	/** 隐藏等待框 */
	public Handler dismissHandler = new Handler() {
		// Hides the activity's loading indicator whatever the message's what value is.
		public void handleMessage(Message msg) {
			if (activity instanceof BaseActivity) {
				activity.dismissLoading();
			}
		};
	};
	
	// 各控件
	public View contentView;
	public BaseActivity activity;
	public RelativeLayout rootLayout;
	public LinearLayout contentLayout;
	public LinearLayout urlLayout;
	public TextView titleView;
	public TextView copyView;
	public LinearLayout wechatLayout;
	public LinearLayout telLayout;
	public LinearLayout cancelLayout;
	public TextView telView;

	/**
	 * shopName becomes the title, while phoneNumber, url and wechatId are kept for onClick and
	 * decide which rows are visible.
	 */
	public ContactPopupWindow(BaseActivity activity, String phoneNumber, String url, String wechatId, String shopName) {
		super(activity);
		this.activity = activity;
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_shop_detail_ding, null);
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Together with setFocusable, this lets a touch outside the content close the window; the
		// non-null background drawable set below is what makes outside touches and back presses
		// dismiss it on older Android versions.
		this.setOutsideTouchable(true);
		// 刷新状态
		this.setAnimationStyle(0);
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x0000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		rootLayout = (RelativeLayout)contentView.findViewById(R.id.rl_root);
		// The root fills the screen, so a tap on the area around the content reaches onClick and
		// closes the popup through togglePopup.
		rootLayout.setOnClickListener(this);
		wechatLayout = (LinearLayout)contentView.findViewById(R.id.ll_wechat);
		wechatLayout.setOnClickListener(this);
		if (AppUtils.isNotBlank(wechatId)) {
			wechatLayout.setVisibility(View.VISIBLE);
		} else {
			wechatLayout.setVisibility(View.GONE);
		}
		((TextView)contentView.findViewById(R.id.tv_wechat)).setText("复制微信号：" + wechatId);
		cancelLayout = (LinearLayout)contentView.findViewById(R.id.ll_cancel);
		cancelLayout.setOnClickListener(this);
		telLayout = (LinearLayout)contentView.findViewById(R.id.ll_tel);
		telLayout.setOnClickListener(this);
		telView = (TextView)contentView.findViewById(R.id.tv_tel);
		telView.setText("拨打电话：" + phoneNumber);
		this.phoneNumber = phoneNumber;
		// A phone value of exactly "-" counts as absent: "-" hides the row, while "0571-123" keeps
		// it.
		if (AppUtils.isNotBlank(this.phoneNumber) && !this.phoneNumber.equals("-")) {
			telLayout.setVisibility(View.VISIBLE);
		} else {
			telLayout.setVisibility(View.GONE);
		}
		this.url = url;
		this.wechatId = wechatId;
		contentLayout = (LinearLayout)contentView.findViewById(R.id.ll_content);
		// Making contentLayout a listener consumes taps on the panel itself, so they don't fall
		// through to rl_root and close the popup; its id has no case in onClick.
		contentLayout.setOnClickListener(this);
		
		titleView = (TextView)contentView.findViewById(R.id.tv_title);
		copyView = (TextView)contentView.findViewById(R.id.tv_copy);
		titleView.setText(shopName);
		urlLayout = (LinearLayout)contentView.findViewById(R.id.ll_url);
		urlLayout.setOnClickListener(this);
		if (AppUtils.isNotBlank(url)) {
			urlLayout.setVisibility(View.VISIBLE);
		} else {
			urlLayout.setVisibility(View.GONE);
		}
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public void togglePopup() {
		if (!this.isShowing()) { 
			// Anchored to the decor view at Gravity.TOP with zero offsets; because width and
			// height are MATCH_PARENT, the window covers the whole activity.
			this.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
		} else {
			this.dismiss();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_root:
				togglePopup();
				break;
			case R.id.ll_wechat:
				this.dismiss();
				ClipboardManager cm = (ClipboardManager) ((activity.getSystemService(Context.CLIPBOARD_SERVICE)));
				cm.setText(wechatId);
				activity.showToast("复制成功");
				break;
			case R.id.ll_cancel:
				this.dismiss();
				break;
			case R.id.ll_tel:
				this.dismiss();
				// Outer spaces and every dash are stripped, so " 0571-8888 " becomes tel:05718888;
				// ACTION_DIAL only opens the dialer prefilled and does not place the call.
				Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber.trim().replaceAll("-", "")));
			    activity.startActivity(intent);
				break;
			case R.id.ll_url:
				this.dismiss();
		        // Reuses the intent variable declared in the ll_tel case, which works because all
		        // switch cases share one scope.
		        intent = new Intent();
				intent.setClass(activity, AdWebviewAct.class);
				Bundle b = new Bundle();
				b.putString("url", url);
				// AdWebviewAct receives url and the string "0" under isShowShare as String extras.
				b.putString("isShowShare", "0");
				intent.putExtras(b);
				activity.startActivity(intent);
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

/*
 * Drops a small report/block menu below an anchor view and routes each choice to the hosting
 * ZiliaoDetail screen. The constructor inflates the menu, labels the report entry and registers
 * this class as the click listener for both entries. toggle opens it as a drop-down shifted by
 * xOffset, or closes it when it is already open. A tap on either entry closes the menu first and
 * then calls the matching method on the activity.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;
import com.selmevia.www.ZiliaoDetail;

public class MoreMenuPopup extends PopupWindow implements View.OnClickListener {
	public View contentView;
	public BaseActivity activity;
	public LinearLayout reportLayout;
	public TextView reportText;
	public LinearLayout blockLayout;
	public LinearLayout anchorLayout;
	
	/**
	 * Screen width in pixels, read through the deprecated Display API and used only to derive
	 * xOffset.
	 */
	public int screenWidth = 0;
	public int xOffset = 0;
	
	/**
	 * The activity is kept for the click handler, which casts it to ZiliaoDetail, so taps work
	 * only when the popup is created by that screen.
	 */
	public MoreMenuPopup(BaseActivity context) {
		super(context);
		this.activity = context;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_ziliao_detail_more, null);
		@SuppressWarnings("deprecation")
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		@SuppressWarnings("deprecation")
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽高
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(0);
		
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		xOffset = screenWidth - getWidth();
		
		reportLayout = (LinearLayout) contentView.findViewById(R.id.jubao);
		reportLayout.setOnClickListener(this);
		reportText = (TextView) contentView.findViewById(R.id.tv_jubao);
		reportText.setText("举报");
		
		blockLayout = (LinearLayout) contentView.findViewById(R.id.pingbi);
		blockLayout.setOnClickListener(this);
	}

	public void toggle(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent, xOffset, 0);
		} else {
			dismiss();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Dismissing before the switch closes the menu even for ids it does not handle.
		dismiss();
		switch (view.getId()) {
		case R.id.jubao:
			((ZiliaoDetail) activity).showReportSuccess();
			break;
		case R.id.pingbi:
			((ZiliaoDetail) activity).showBlockConfirm();
			break;
		default:
			break;
		}
	}
}

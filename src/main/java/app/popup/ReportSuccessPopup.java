/*
 * Shows a centred, full-screen confirmation with a reason text that setReason fills in, and closes
 * when the backdrop or the cancel text is tapped. The constructor inflates the layout and
 * registers this class for the root, the inner content and the cancel view. toggle opens it over
 * the activity's decor view, or closes it when it is already open.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

import app.util.PrefsStore;

public class ReportSuccessPopup extends PopupWindow implements View.OnClickListener {
	public BaseActivity activity;
	public TextView reasonText;
	public String reason = "";
	public PrefsStore sessionHelper;
	
	public ReportSuccessPopup(BaseActivity context) {
		super(context);
		this.activity = context;
		sessionHelper=new PrefsStore(activity);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popupwindow_news_jubao_success, null);
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(0);
		
		LinearLayout rootLayout = (LinearLayout) contentView.findViewById(R.id.ll_root);
		rootLayout.setOnClickListener(this);
		LinearLayout contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_content);
		// The content block gets a listener that matches no case, so taps inside it are absorbed
		// and do not close the popup.
		contentLayout.setOnClickListener(this);
		
		TextView cancelText = (TextView) contentView.findViewById(R.id.tv_cancel);
		cancelText.setOnClickListener(this);
		
		reasonText = (TextView) contentView.findViewById(R.id.tv_yuanyin);
		
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  

	}
	
	/**
	 * Writes to reasonText, which the constructor sets up; the value is also kept in reason.
	 */
	public void setReason(String reason) {
		this.reason = reason;
		reasonText.setText(reason);
	}
	
	public void toggle() {
		if(isShowing()) {
			dismiss();
		} else {
			showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_root:
        // Root and cancel share one branch, and both simply close the popup.
        case R.id.tv_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	public void dismiss() {
		super.dismiss();
	}
	
}

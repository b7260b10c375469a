/*
 * Shows a full-screen dialog after a product review is submitted. The content block and both
 * buttons are scaled from a fixed 375:443 width-to-height layout to the screen width. The
 * constructor shows the dialog, wires the close area, sizes the views and registers this object as
 * the listener for both buttons. onClick forwards to the host only when the host is a
 * ShopPingjiaSuccess.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;
import com.selmevia.www.ShopPingjiaSuccess;

/**
 * 商品评价成功弹框
 */
@SuppressLint("NewApi")
public class ShopReviewSuccessDialog2 implements OnClickListener {
	public AlertDialog dialog;
	public BaseActivity activity;

	public TextView reviewButton;// 完善评价按钮
	public TextView giftCenterButton;// 去礼品中心按钮

	@SuppressWarnings("deprecation")
	public ShopReviewSuccessDialog2(BaseActivity activity) {
		this.activity = activity;
		dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
		dialog.show();
		dialog.setContentView(R.layout.dialog_shop_pingjia_jinbi_2023);
		final Window window = dialog.getWindow();
		//关闭按钮
		LinearLayout llClose = (LinearLayout) window.findViewById(R.id.ll_close);
		llClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LayoutParams lp = window.getAttributes();
		window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
		lp.width = LayoutParams.MATCH_PARENT;// 对话框占屏幕宽度
		lp.height = LayoutParams.MATCH_PARENT;// 对话框占屏幕高度
		window.setAttributes(lp);
		window.setWindowAnimations(0);

		Display d = activity.getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
		// This is the screen width in pixels. All of the sizes below are derived from it.
		int dialogWidth = d.getWidth();// 屏幕宽度
		// The height keeps the 375:443 ratio. On a 1080-pixel-wide screen it comes to (int)(1080 *
		// 443 / 375.0f) = 1275.
		int dialogHeight = (int) (dialogWidth * 443 / 375.0f);

		RelativeLayout rlAll = (RelativeLayout) window.findViewById(R.id.rl_content);
		// The height is written directly into the content block's existing layout params.
		rlAll.getLayoutParams().height = dialogHeight;

		reviewButton = (TextView) window.findViewById(R.id.tv_wanshan_dianping);
		if (reviewButton != null) {
			reviewButton.setOnClickListener(this);
		}
		// Review button: with width 1080 and height 1275, it sits (int)(1275*62/443.0f) = 178
		// pixels above the bottom and is 558 pixels wide by 115 high.
		int btnLeftMarginBottom = (int) (dialogHeight * 62 / 443.0f);
		int btnLeftWidth = (int) (dialogWidth * 194 / 375.0f);
		int btnLeftHeghit = (int) (dialogHeight * 40 / 443.0f);
		android.widget.RelativeLayout.LayoutParams params1 = (android.widget.RelativeLayout.LayoutParams) reviewButton.getLayoutParams();
		params1.setMargins(0, 0, 0, btnLeftMarginBottom);
		params1.width = btnLeftWidth;
		params1.height = btnLeftHeghit;

		giftCenterButton = (TextView) window.findViewById(R.id.tv_gift_center);
		giftCenterButton.setOnClickListener(this);

		// Gift-center button, on the same 1080 by 1275 example: an 86-pixel bottom margin, 282
		// pixels wide and 80 high.
		int btnRightMarginBottom = (int) (dialogHeight * 30 / 443.0f);
		int btnRightWidth = (int) (dialogWidth * 98 / 375.0f);
		int btnRightHeghit = (int) (dialogHeight * 28 / 443.0f);
		android.widget.RelativeLayout.LayoutParams params2 = (android.widget.RelativeLayout.LayoutParams) giftCenterButton.getLayoutParams();
		params2.setMargins(0, 0, 0, btnRightMarginBottom);
		params2.width = btnRightWidth;
		params2.height = btnRightHeghit;

	}

	public void dismiss() {
		dialog.dismiss();
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// A host of any other type gets no action. Neither branch dismisses the dialog.
		switch (v.getId()) {
		case R.id.tv_gift_center:
			if (activity instanceof ShopPingjiaSuccess) {
				((ShopPingjiaSuccess) activity).openGiftCenter();
			}
			break;
		case R.id.tv_wanshan_dianping:
			if (activity instanceof ShopPingjiaSuccess) {
				((ShopPingjiaSuccess) activity).openEditReview();
			}
			break;
		default:
			break;
		}

	}
}

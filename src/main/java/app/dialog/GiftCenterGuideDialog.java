/*
 * Builds, shows and lays out a full-screen guide dialog over the given activity, all inside the
 * constructor, using the custom dialog style. The close area calls dismiss(), which hides the
 * shown dialog. The layout is attached after show(), and then the window is stretched to fill the
 * screen, dims what lies behind it and plays no window animation.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.selmevia.www.R;

public class GiftCenterGuideDialog {
	public AlertDialog dialog;

	@SuppressWarnings("deprecation")
	public GiftCenterGuideDialog(final Activity activity) {
		dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
		dialog.show();
		// The layout is set after show() because an AlertDialog installs its own layout when it is
		// first shown, and that would replace a layout set earlier.
		dialog.setContentView(R.layout.dialog_gift_center_guide);
		final Window window = dialog.getWindow();
		LinearLayout llClose = (LinearLayout) window.findViewById(R.id.ll_close);
		llClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LayoutParams lp = window.getAttributes();
		window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
		Display d = window.getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
		lp.width = LayoutParams.MATCH_PARENT;// 对话框占屏幕宽度
		lp.height = LayoutParams.MATCH_PARENT; // 对话框占屏幕高度
		window.setAttributes(lp);
		// Passing 0 removes the enter and exit animation, so the guide appears and disappears at
		// once.
		window.setWindowAnimations(0);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public AlertDialog getDialog() {
		return dialog;
	}
}

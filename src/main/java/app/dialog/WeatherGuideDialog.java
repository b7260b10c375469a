/*
 * Shows a guide dialog sized to the display, using the default dialog theme and an explicit dim
 * level. The close area dismisses it. The menu button opens the TianqiYubao screen and then
 * dismisses the dialog. All wiring happens in the constructor, after show() and the layout have
 * been set.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.selmevia.www.R;
import com.selmevia.www.TianqiYubao;

public class WeatherGuideDialog {
	public AlertDialog dialog;
	public LinearLayout menuButton;

	@SuppressWarnings("deprecation")
	public WeatherGuideDialog(final Context context) {
		// No custom style is passed here, unlike the other dialogs in this package.
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(R.layout.dialog_tianqi_yubao_guide);
		Window window = dialog.getWindow();
		LinearLayout llClose = (LinearLayout) window.findViewById(R.id.ll_close);
		llClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		menuButton = (LinearLayout) window.findViewById(R.id.btn_menu);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is started first and the guide is dismissed right after.
				context.startActivity(new Intent(context, TianqiYubao.class));
				dismiss();
			}
		});
		LayoutParams lp = window.getAttributes();
		// The 0.6 dim level only takes effect because FLAG_DIM_BEHIND is added on the next line.
		lp.dimAmount = 0.6f;
		window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
		Display d = window.getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
		// The window size is taken from the display's pixel width and height at this moment,
		// rather than from MATCH_PARENT.
		lp.width = d.getWidth();// 对话框占屏幕宽度
		lp.height = d.getHeight(); // 对话框占屏幕高度
		window.setAttributes(lp);
		window.setWindowAnimations(0);

	}

	public void dismiss() {
		dialog.dismiss();
	}

	public AlertDialog getDialog() {
		return dialog;
	}
}

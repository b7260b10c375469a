/*
 * Shows a full-width message dialog whose height fits its content, with one positive button. The
 * constructor shows the dialog. setMessage and setPositiveText fill the shown views and return
 * them, so callers can attach click handlers. This class adds no click action of its own.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.selmevia.www.R;

/**
 * 提示框
 */
public class TipsDialog {
	public AlertDialog dialog;

	public TipsDialog(Context context) {
		dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
		dialog.show();

		dialog.setContentView(R.layout.dialog_tips);
		final Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
		lp.width = LayoutParams.MATCH_PARENT;// 对话框占屏幕宽度
		// The height wraps the content, so the dialog only spans the screen horizontally.
		lp.height = LayoutParams.WRAP_CONTENT; // 对话框占屏幕高度
		window.setAttributes(lp);
	}

	/**
	 * The button is looked up in the shown window on each call, so this works only after the
	 * constructor has shown the dialog.
	 */
	public Button setPositiveText(String message) {
		Window window = dialog.getWindow();
		Button positiveButton = (Button) window.findViewById(R.id.positive_btn);
		positiveButton.setText(message);
		return positiveButton;
	}

	public TextView setMessage(String msg) {
		Window window = dialog.getWindow();
		TextView msgTv = (TextView) window.findViewById(R.id.msg);
		msgTv.setText(msg);
		return msgTv;
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public AlertDialog getDialog() {
		return dialog;
	}
}

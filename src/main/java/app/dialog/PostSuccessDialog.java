/*
 * Shows a full-width success tip after posting or replying. The message and icon are set after the
 * dialog is constructed. The constructor shows the dialog, attaches its layout and sizes the
 * window. setTipsText and setTipsImage look up their views in the shown window each time they are
 * called.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevia.www.R;

/**
 * 发帖、回帖成功提示框
 */
@SuppressLint("NewApi")
public class PostSuccessDialog {
	public AlertDialog dialog;

	@SuppressWarnings("deprecation")
	public PostSuccessDialog(Context context) {
		dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
		dialog.show();
		
		dialog.setContentView(R.layout.dialog_forum_post_or_replay_ok);
		final Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		// A dim amount of 0 leaves the screen behind the tip undimmed.
		lp.dimAmount = 0f;
		Display d = window.getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
		lp.width = LayoutParams.MATCH_PARENT;// 对话框占屏幕宽度
		// The height wraps the content, so only the width spans the screen.
		lp.height = LayoutParams.WRAP_CONTENT; // 对话框占屏幕高度
		window.setAttributes(lp);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setTipsText(String msg) {
		Window window = dialog.getWindow();
		TextView messageTextView = (TextView) window.findViewById(R.id.tips_textview);
		// The message is parsed as HTML, so tags in msg format the text instead of showing
		// literally.
		messageTextView.setText(Html.fromHtml(msg));
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setTipsImage(int drawableId) {
		Window window = dialog.getWindow();
		ImageView messageImageView = (ImageView) window.findViewById(R.id.tips_imageview);
		messageImageView.setImageResource(drawableId);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public AlertDialog getDialog() {
		return dialog;
	}
}

/*
 * Shows a full-screen popup after a reply. The coin row is hidden from the start, and the
 * background image is chosen by updateBackground. The constructor shows the dialog and caches its
 * views. Callers fetch the close and go buttons through the getters and attach their own handlers.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;
import com.selmevia.www.R;

/**
 * 回帖获得金币、抽奖机会弹框
 */
public class ReplySuccessDialog {
	public AlertDialog dialog;

	public LinearLayout goldLayout;
	public TextView goldNumText;
	public LinearLayout lotteryLayout;
	public ImageView background;

	public ReplySuccessDialog(Context context) {
		dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
		dialog.show();
		dialog.setContentView(R.layout.dialog_forum_reply_ok_choujiang);
		final Window window = dialog.getWindow();
		goldNumText = (TextView) window.findViewById(R.id.tv_jinbi_num);
		goldLayout = (LinearLayout) window.findViewById(R.id.ll_jinbi_choujiang);
		lotteryLayout = (LinearLayout) window.findViewById(R.id.ll_choujiang);
		// The coin row starts hidden, and no method in this class makes it visible again.
		goldLayout.setVisibility(View.GONE);
		background = (ImageView) window.findViewById(R.id.choujiang_bg);

		LayoutParams lp = window.getAttributes();
		window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
		Display d = window.getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
		lp.width = LayoutParams.MATCH_PARENT;// 对话框占屏幕宽度
		lp.height = LayoutParams.MATCH_PARENT;// 对话框占屏幕高度
		window.setAttributes(lp);
		window.setWindowAnimations(0);
	}

	/**
	 * A blank value counts as "0". For example, null or "0" selects getchance and "2" selects
	 * jinbi_chance. The match is on exact text, so "00" counts as non-zero.
	 */
	public void updateBackground(String coinChance) {
		if (AppUtils.isBlank(coinChance)) {
			coinChance = "0";
		}
		if (coinChance.equals("0")) {
			background.setBackgroundResource(R.drawable.getchance);
		} else {
			background.setBackgroundResource(R.drawable.jinbi_chance);
		}
	}

	/**
	 * Both button getters search the shown window on every call.
	 */
	public ImageView getCloseButton() {
		Window window = dialog.getWindow();
		ImageView closeButton = (ImageView) window.findViewById(R.id.positive_btn_close_choujiang);
		return closeButton;
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	public ImageView getGoButton() {
		Window window = dialog.getWindow();
		ImageView goButton = (ImageView) window.findViewById(R.id.positive_btn_go_choujiang);
		return goButton;
	}
}

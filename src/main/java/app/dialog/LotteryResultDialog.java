/*
 * Shows a full-screen result dialog with up to two counts, gold coins and lottery chances. Each
 * count sits in its own block, with a divider between the blocks. The constructor shows the dialog
 * and caches the block and text views, and setResult then decides which blocks are visible. The
 * close and go buttons are looked up each time their getters are called, and callers attach their
 * own click handlers to them.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;
import com.selmevia.www.R;

public class LotteryResultDialog {
	public AlertDialog dialog;
	public RelativeLayout goldLayout;
	public TextView goldNumText;
	public TextView divider;
	public RelativeLayout lotteryLayout;
	public TextView lotteryNumText;

	public LotteryResultDialog(Context context) {
		dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
		dialog.show();

		// As in the other dialogs here, the layout is set after show() so the AlertDialog's own
		// layout does not replace it.
		dialog.setContentView(R.layout.dialog_forum_post_ok_choujiang_2020);
		final Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
		lp.width = LayoutParams.MATCH_PARENT;// 对话框占屏幕宽度
		lp.height = LayoutParams.MATCH_PARENT;// 对话框占屏幕高度
		window.setAttributes(lp);
		window.setWindowAnimations(0);
		
		goldLayout = (RelativeLayout) window.findViewById(R.id.rl_jinbi);
		goldNumText = (TextView) window.findViewById(R.id.tv_jinbi_num);
		divider = (TextView) window.findViewById(R.id.tv_line);
		lotteryLayout = (RelativeLayout) window.findViewById(R.id.rl_choujiang);
		lotteryNumText = (TextView) window.findViewById(R.id.tv_choujiang_num);
	}

	/**
	 * Counts are compared as text, and a blank value is treated as "0". For example,
	 * setResult("5", null) shows the gold block with 5 and hides both the lottery block and the
	 * divider.
	 */
	public void setResult(String goldNum, String lotteryNum) {
		if(AppUtils.isBlank(goldNum)){
			goldNum = "0";
		}
		if(AppUtils.isBlank(lotteryNum)){
			lotteryNum = "0";
		}
		// The divider only makes sense between two visible blocks, so it is removed as soon as
		// either count is "0". This method never makes it visible again.
		if(goldNum.equals("0") || lotteryNum.equals("0")){
			divider.setVisibility(View.GONE);
		}
		if(goldNum.equals("0")){
			goldLayout.setVisibility(View.GONE);
		}else{
			goldLayout.setVisibility(View.VISIBLE);
			goldNumText.setText(goldNum);
		}
		if(lotteryNum.equals("0")){
			lotteryLayout.setVisibility(View.GONE);
		}else{
			lotteryLayout.setVisibility(View.VISIBLE);
			lotteryNumText.setText(lotteryNum);
		}
	}

	/**
	 * The button is looked up in the shown window on every call, and the caller decides what a
	 * click does.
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

	/**
	 * Like the close button, this is found on each call and has no click action set here.
	 */
	public ImageView getGoButton() {
		Window window = dialog.getWindow();
		ImageView goButton = (ImageView) window.findViewById(R.id.positive_btn_go_choujiang);
		return goButton;
	}
}

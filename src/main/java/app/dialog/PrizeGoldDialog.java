/*
 * Shows a full-screen reward dialog for coins and lottery chances. Its icon, text and confirm
 * action are all chosen from the values passed to showPrize. The constructor shows the dialog,
 * caches the views and makes cancel dismiss it. showPrize must then be called to fill it in. The
 * confirm button dismisses the dialog and opens ForumGiftCenter through the kept context, adding a
 * type extra when chances were won.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import util.AppUtils;
import com.selmevia.www.ForumGiftCenter;
import com.selmevia.www.R;

@SuppressLint("NewApi")
public class PrizeGoldDialog {
	public AlertDialog dialog;
	public TextView cancelButton;
	public TextView confirmButton;
	public TextView tipsText1;
	public TextView tipsText2;
	public ImageView icon;

	public Context context;

	@SuppressWarnings("deprecation")
	public PrizeGoldDialog(Context context) {
		this.context = context;

		dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
		dialog.show();

		dialog.setContentView(R.layout.dialog_forum_choujiang_jinbi);
		final Window window = dialog.getWindow();
		icon = (ImageView) window.findViewById(R.id.img_type);
		tipsText1 = (TextView) window.findViewById(R.id.tv_tips_1);
		tipsText2 = (TextView) window.findViewById(R.id.tv_tips_2);
		confirmButton = (TextView) window.findViewById(R.id.tv_ok);
		cancelButton = (TextView) window.findViewById(R.id.tv_cancel);
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		LayoutParams lp = window.getAttributes();
		window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
		Display d = window.getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setWindowAnimations(0);
	}
	
	/**
	 * @param type
	 *            类型："2" 时显示年度图标
	 * @param coin_chance
	 *            抽奖机会
	 * @param coin
	 *            金币
	 */
	public void showPrize(String type, String coin_chance, String coin) {
		String text_tips_1, text_tips_2;

		// Blank inputs are replaced so the equals checks below never see null: type becomes "1",
		// and the counts become "0".
		if (AppUtils.isBlank(type)) {
			type = "1";
		}
		if (AppUtils.isBlank(coin_chance)) {
			coin_chance = "0";
		}
		if (AppUtils.isBlank(coin)) {
			coin = "0";
		}
		
		// Type "2" picks the yearly pair of icons and any other type picks the normal pair. Within
		// each pair, a chance count other than "0" picks the lottery image and "0" picks the coin
		// image.
		if (type.equals("2")) {
			if (!coin_chance.equals("0")) {
				icon.setImageResource(R.drawable.dialog_forum_choujiang_year);
			} else {
				icon.setImageResource(R.drawable.dialog_forum_jinbi_year);
			}
		} else {
			if (!coin_chance.equals("0")) {
				icon.setImageResource(R.drawable.dialog_forum_choujiang_normal);
			} else {
				icon.setImageResource(R.drawable.dialog_forum_jinbi_normal);
			}
		}
		
		// Chances take priority for the confirm action. With any chance count other than "0",
		// confirm leads to the lottery page even when coins were also won. The coin wording is
		// only added when coin is not "0".
		if (!coin_chance.equals("0")) {
			if(!coin.equals("0")){
				text_tips_1 = "恭喜获得" + coin_chance + "次抽奖机会和" + coin + "枚金币！";
				text_tips_2 = "您已获得" + coin_chance + "次抽奖机会和" + coin + "枚金币，继续发帖、回帖还可获得更多哦！";
			}else{
				text_tips_1 = "恭喜获得" + coin_chance + "次抽奖机会！";
				text_tips_2 = "您已获得" + coin_chance + "次抽奖机会，继续发帖、回帖还可获得更多哦！";
			}
			confirmButton.setText("去抽奖");
			// Each call sets a new listener that replaces the earlier one, so the last showPrize
			// call decides where confirm leads.
			confirmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					context.startActivity(new Intent(context, ForumGiftCenter.class).putExtra("type", "抽奖"));
				}
			});
		} else {
			// This branch runs even when coin is "0". For example, all-blank input shows a
			// zero-coin message with the gift-center button.
			text_tips_1 = "恭喜获得" + coin + "枚金币！";
			text_tips_2 = "您已获得" + coin + "枚金币，继续发帖、回帖还可获得更多哦！";
			confirmButton.setText("去礼品中心");
			confirmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					context.startActivity(new Intent(context, ForumGiftCenter.class));
				}
			});
		}
		
		// The counts in the second line are coloured using the first match of the count followed
		// by its unit. With chance "3" and coin "10", the spans cover "3次" and "10枚". With chance
		// "0", "0次" never appears in the text, so indexOf returns -1 and no span is added for it.
		SpannableString spannableString = new SpannableString(text_tips_2);
		int start;
		start = text_tips_2.indexOf(coin_chance + "次");
		if(start != -1){
			spannableString.setSpan(new ForegroundColorSpan(0xfffd8023), start, start + (coin_chance + "次").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		start = text_tips_2.indexOf(coin + "枚");
		if(start != -1){
			spannableString.setSpan(new ForegroundColorSpan(0xfffd8023), start, start + (coin + "枚").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		tipsText1.setText(text_tips_1);
		tipsText2.setText(spannableString);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public AlertDialog getDialog() {
		return dialog;
	}
}

/*
 * Shows a full-screen, transparent popup telling the user that coins or points are short for an
 * exchange. It shows the coin and point amounts, and a type code picks which icon appears. The
 * constructor inflates the layout, makes this class the click listener of its views and fills in
 * the texts. toggle() then either shows the popup at the top of the activity's decor view or
 * dismisses it. Each handled click in onClick toggles first, which hides the popup, and two of the
 * buttons then start another activity.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.JinbiAndJifen;
import com.selmevia.www.R;
import com.selmevia.www.ZhuantiAct;

import app.dialog.DimDialog;
import app.config2.ApiConstants;

/**
 * 打来弹出兑换金币积分的popwindow
 */
public class ExchangeHintPopup extends PopupWindow implements View.OnClickListener {
	public BaseActivity activity;
	public View contentView;
	public RelativeLayout rootLayout;
	public LinearLayout contentLayout;
	public DimDialog dialog;
	public String tip;
	public int coinAmount, pointAmount;

	/**
	 * type "1" shows the coin icon and type "2" the points icon; any other value keeps the
	 * layout's default visibilities and tip text. coin and point are only written into the two
	 * amount texts and are never stored in the coinAmount and pointAmount fields.
	 */
	public ExchangeHintPopup(final BaseActivity act, String type, int coin, int point) {
		super(act);
		this.activity = act;
		LayoutInflater mLayoutInflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mLayoutInflater.inflate(
				R.layout.popupwindow_shop_detail_duihuan_no_jinbi, null);
		int mScreenHeight = act.getWindowManager().getDefaultDisplay().getHeight();
		int mScreenWidth = act.getWindowManager().getDefaultDisplay().getWidth();

		// setting
		setContentView(contentView);// 设置副级视图
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置宽
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置高
		setFocusable(true);// 设置焦点
		setOutsideTouchable(true);
		setAnimationStyle(0);
		this.update();
		// A fully transparent background lets the MATCH_PARENT window cover the screen while the
		// activity stays visible behind it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
		rootLayout.setOnClickListener(this);
		contentLayout = contentView.findViewById(R.id.ll_content);
		// The content panel has its own listener, and onClick has no case for ll_content, so taps
		// on the panel are consumed there instead of reaching rl_root and closing the popup.
		contentLayout.setOnClickListener(this);

		TextView tv = contentView.findViewById(R.id.tv_zhuanqu);
		tv.setOnClickListener(this);

		tv = (TextView) contentView.findViewById(R.id.tv_xiangqing);
		tv.setOnClickListener(this);

		LinearLayout llv = contentView.findViewById(R.id.ll_close);
		llv.setOnClickListener(this);

		tv = (TextView) contentView.findViewById(R.id.tv_jinbi);
		// Appending an empty string turns the int into text, because setText(int) would treat the
		// number as a string resource id.
		tv.setText(coin + "");
		tv = (TextView) contentView.findViewById(R.id.tv_jifen);
		tv.setText(point + "");

		TextView tipTv = (TextView) contentView.findViewById(R.id.tv_tips);
		ImageView jinbiImg = contentView.findViewById(R.id.img_jinbi);
		ImageView jifenImg = contentView.findViewById(R.id.img_jifen);
		if (type.equals("1")) { // 金币不足
			jinbiImg.setVisibility(View.VISIBLE);
			jifenImg.setVisibility(View.GONE);
			tipTv.setText("对不起，您的金币不足");
		} else if (type.equals("2")) { // 积分不足
			jinbiImg.setVisibility(View.GONE);
			jifenImg.setVisibility(View.VISIBLE);
			tipTv.setText("对不起，您的金币积分不足");
		}

		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public void toggle() {
		if (!this.isShowing()) {
			// Gravity.TOP with zero offsets, together with the MATCH_PARENT size, makes the popup
			// fill the whole window.
			this.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
		} else {
			dismiss();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// A click can only arrive while the popup is showing, so toggle() in each case dismisses
		// it before any navigation starts.
		switch (v.getId()) {
			case R.id.rl_root:
				toggle();
				break;
			case R.id.tv_zhuanqu:
				toggle();
				Intent i = new Intent(activity, ZhuantiAct.class)
						.putExtra("url", ApiConstants.appUrl + "/static/jinbi_jifen/index.php");
				activity.startActivity(i);
				break;
			case R.id.tv_xiangqing:
				toggle();
				Intent ii = new Intent(activity, JinbiAndJifen.class);
				activity.startActivity(ii);
				break;
			case R.id.ll_close:
				toggle();
				break;
		}
	}


	@Override
	public void dismiss() {
		super.dismiss();
	}
}

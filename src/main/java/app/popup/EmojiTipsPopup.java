/*
 * Full-screen transparent popup that shows a fixed notice with part of its text tinted, plus a
 * checkbox row whose state is saved through PrefsStore. The constructor inflates the layout and
 * routes the clickable views to the single onClick. That handler dismisses on the cancel text or
 * the root area and flips the checkbox on the choose row. toggle shows the window centered over
 * the given view's window, or hides it if it is already showing.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.PrefsStore;
import com.selmevia.www.R;

public class EmojiTipsPopup extends PopupWindow implements OnClickListener {

	public PrefsStore settings;

	public ImageView checkImage;
	/**
	 * Starts false on every construction, whatever value was saved earlier; onClick flips it
	 * together with the icon and the stored value, so the three stay in step.
	 */
	public boolean checked = false;
	public Context context;

	public EmojiTipsPopup(Context context) {
		super(context);
		this.context = context;
		settings = new PrefsStore(context);
		LayoutInflater lif = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = lif.inflate(R.layout.popupwindow_person_and_yp_tips, null);
		this.setContentView(layout);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0));
		LinearLayout ll_root = (LinearLayout) layout.findViewById(R.id.ll_root);
		ll_root.setOnClickListener(this);

		TextView tv_tips = (TextView) layout.findViewById(R.id.tv_tips);

		SpannableString ss = new SpannableString(
				"\u6211\u4eec\u7684\u7f16\u8f91\u5668\u4e0d\u652f\u6301\u4efb\u4f55emoji\u6216\u8005\u8868\u60c5\u7b26\u53f7\u3002\u4e3a\u4e86\u786e\u4fdd\u60a8\u6240\u7f16\u5199\u7684\u5e7f\u544a\u4fe1\u606f\u80fd\u591f\u88ab\u6b63\u786e\u5c55\u51fa\uff0c\u8bf7\u4e0d\u8981\u5728\u60a8\u6240\u7f16\u5199\u7684\u5185\u5bb9\u4e2d\u6dfb\u52a0\u4efb\u4f55\u8868\u60c5\u7b26\u53f7\uff01");
		ForegroundColorSpan fcsWhite = new ForegroundColorSpan(0xfffd8023);
		// Tints characters 6 through 22 (the end index is exclusive); the offsets are fixed
		// numbers, so any edit to the message text means rechecking them.
		ss.setSpan(fcsWhite, 6, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_tips.setText(ss);

		LinearLayout ll_choose = (LinearLayout) layout
				.findViewById(R.id.ll_choose);
		ll_choose.setOnClickListener(this);
		checked = false;
		checkImage = (ImageView) layout.findViewById(R.id.img_choose);
		checkImage.setBackgroundResource(R.drawable.info_tips_select_no);

		TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);

		LinearLayout ll_content = (LinearLayout) layout
				.findViewById(R.id.ll_content);
		// Registered as a click target but matched by no case in onClick, so taps on it do
		// nothing.
		ll_content.setOnClickListener(this);

		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Shared by all call sites: a second call while showing closes the popup instead of showing it
	 * twice.
	 */
	public void toggle(View v) {
		if (isShowing()) {
			this.dismiss();
		} else {
			this.showAtLocation(v, Gravity.CENTER, 0, 0);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dismiss();
			break;
		case R.id.ll_root:
			dismiss();
			break;
		case R.id.ll_choose:
			if (checked) {//复选框已被打√，点击时清除
				checked = false;
				checkImage.setBackgroundResource(R.drawable.info_tips_select_no);
				// Stored as the strings "0" and "1" under person_emoji_tips, so whoever reads that
				// key has to compare strings, not booleans.
				settings.save("person_emoji_tips", "0");

			} else {
				checked = true;
				checkImage.setBackgroundResource(R.drawable.info_tips_select_yes);
				settings.save("person_emoji_tips", "1");
			}
			break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}

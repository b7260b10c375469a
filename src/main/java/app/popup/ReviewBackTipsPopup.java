/*
 * A full-window confirmation overlay shown from the top of the activity's decor view. toggle shows
 * or hides it. The backdrop and the cancel button close it. The confirm button closes it and
 * finishes the activity when that activity is a PostPingjia. The handler hides the activity's
 * loading indicator whenever it receives a message.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.dialog.DimDialog;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.PostPingjia;
import com.selmevia.www.R;

/**
 * 弹出确认按钮
 */
public class ReviewBackTipsPopup extends PopupWindow implements OnClickListener {
	public View contentView;
	public LinearLayout okButton;
	public LinearLayout cancelButton;
	public RelativeLayout rootLayout;
	public LinearLayout contentLayout;
	public BaseActivity activity;

	public ReviewBackTipsPopup(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
				R.layout.popupwindow_shop_pingjia_back_tips, null);
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();

		setContentView(contentView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(0);
		update();
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		this.rootLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_root);
		this.rootLayout.setOnClickListener(this);
		this.okButton = (LinearLayout) contentView.findViewById(R.id.ll_ok);
		this.okButton.setOnClickListener(this);
		this.cancelButton = (LinearLayout) contentView
				.findViewById(R.id.ll_cancel);
		this.cancelButton.setOnClickListener(this);
		this.contentLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_content);
		// The content panel takes clicks but matches no case in onClick, so taps inside the panel
		// are consumed instead of reaching the backdrop and closing the overlay.
		this.contentLayout.setOnClickListener(this);

		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * The decor view only supplies the window token. Gravity.TOP with no offset and MATCH_PARENT
	 * size makes the overlay cover the whole window.
	 */
	public void toggle() {
		if (!isShowing()) {
			showAtLocation(this.activity.getWindow().getDecorView(),
					Gravity.TOP, 0, 0);
		} else {
			dismiss();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_root:
			// The backdrop is only clickable while the overlay is showing, so this toggle always
			// dismisses.
			this.toggle();
			break;
		case R.id.ll_cancel:
			this.dismiss();
			break;
		case R.id.ll_ok:
			this.dismiss();
			// The overlay closes before the activity finishes. For any other activity type,
			// confirm only closes the overlay.
			if (this.activity instanceof PostPingjia) {
				this.activity.finish();
			} else if (this.activity instanceof PostPingjia) {
				this.activity.finish();
			}
			break;
		}
	}

	public static BaseActivity getActivity(ReviewBackTipsPopup popup) {
		return popup.activity;
	}

	@Override
	public void dismiss() {
		super.dismiss();

	}

	public DimDialog confirmDialog;
	/**
	 * Created without a Looper argument, the handler binds to the looper of the constructing
	 * thread. Every message, whatever its what value, triggers dismissLoading.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (ReviewBackTipsPopup.this.activity instanceof BaseActivity) {
				ReviewBackTipsPopup.this.activity.dismissLoading();
			}
		}
	};

}

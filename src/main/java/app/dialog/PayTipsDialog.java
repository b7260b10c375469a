/*
 * Shows a full-screen payment tips dialog that cannot be cancelled, with its text taken from a
 * JSON string. It hands the pay action back to whichever of three host activities opened it. The
 * constructor shows the dialog, wires the pay view to this object's onClick and fills the text
 * through loadTips. returnToActivity dismisses the dialog and calls the pay entry point of the
 * host activity.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;
import com.selmevia.www.PostPerInfosActivity;
import com.selmevia.www.PostPersonIntroActivity;
import com.selmevia.www.PostYpPicIntroActivity;
import com.selmevia.www.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付提示框
 */
public class PayTipsDialog implements OnClickListener {

	public AlertDialog dialog;

	public Context context;
	public String tipsJson;
	public LinearLayout tipsLayout;

	/**
	 * The pay action only does something when context is one of the three activity types checked
	 * in returnToActivity.
	 */
	public PayTipsDialog(Context context, String tipsJson) {
		this.context = context;
		this.tipsJson = tipsJson;

		dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
		dialog.show();
		dialog.setContentView(R.layout.popupwindow_post_per_yp_pay_tips);

		final Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
		// Only the pay view is registered with this listener here.
		TextView pay = (TextView) dialog.findViewById(R.id.tv_pay);
		pay.setOnClickListener(this);

		Display d = window.getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
		lp.width = LayoutParams.MATCH_PARENT;// 对话框占屏幕宽度
		lp.height = LayoutParams.MATCH_PARENT;// 对话框占屏幕高度
		window.setAttributes(lp);
		window.setWindowAnimations(0);

		// Neither the back key nor an outside touch closes the dialog, so it closes only through
		// code that dismisses it, such as the pay path.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		loadTips();
	}

	// 加载付费提示
	@SuppressWarnings("deprecation")
	public final void loadTips() {
		// A blank string leaves whatever text the layout already has.
		if (AppUtils.isNotBlank(tipsJson)) {
			try {
				// Expected shape: "tip" and "tip1" hold HTML strings, and "title" holds an array
				// of objects with "title" and "content". Missing keys give empty text through
				// optString. A parse error is printed and stops the filling at the point where it
				// occurred.
				JSONObject jsonObject = new JSONObject(tipsJson);

				TextView tips1 = (TextView) dialog.findViewById(R.id.tv_tips1);
				tips1.setText(Html.fromHtml(jsonObject.optString("tip")));

				TextView tips2 = (TextView) dialog.findViewById(R.id.tv_tips2);
				tips2.setText(Html.fromHtml(jsonObject.optString("tip1")));

				LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.ll_tips_array);
				JSONArray title = jsonObject.optJSONArray("title");
				if (title != null && title.length() > 0) {
					for (int i = 0; i < title.length(); i++) {
						// One row is inflated per array element and appended in order. For
						// example, [{"title":"T","content":"C"}] adds exactly one row. Calling
						// loadTips again appends the rows a second time.
						View view = View.inflate(context, R.layout.post_per_yp_pay_tips_item, null);
						TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
						TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
						JSONObject titleObject = title.getJSONObject(i);
						tv_title.setText(Html.fromHtml(titleObject.optString("title")));
						tv_content.setText(Html.fromHtml(titleObject.optString("content")));
						linearLayout.addView(view);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The dialog is dismissed before the host's pay method is called. Any other context type does
	 * nothing and leaves the dialog open.
	 */
	public final void returnToActivity() {
		if (context instanceof PostPerInfosActivity) {
			if (dialog != null) {
				dialog.dismiss();
			}
			((PostPerInfosActivity) context).openPayPage();
		} else if (context instanceof PostPersonIntroActivity) {
			if (dialog != null) {
				dialog.dismiss();
			}
			((PostPersonIntroActivity) context).openPayPage();
		} else if (context instanceof PostYpPicIntroActivity) {
			if (dialog != null) {
				dialog.dismiss();
			}
			((PostYpPicIntroActivity) context).startPayActivity();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.tv_pay:
			returnToActivity();
			break;
		default:
			break;
		}
	}
}

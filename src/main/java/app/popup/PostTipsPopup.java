/*
 * Full-screen confirmation popup that shows a caller-supplied message rendered as HTML and offers
 * post and cancel actions. Post goes through confirmPost, which closes the window and then calls
 * the submit method of whichever of three posting activities the popup was built with; cancel only
 * closes it.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmevia.www.PostPerInfosActivity;
import com.selmevia.www.PostPersonIntroActivity;
import com.selmevia.www.PostYpPicIntroActivity;
import com.selmevia.www.R;

public class PostTipsPopup extends PopupWindow implements OnClickListener {

	public Context context;
	public TextView messageView, postButton, cancelButton;

	public PostTipsPopup(Context context, String message) {
		super(context);
		this.context = context;
		LayoutInflater lif = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = lif.inflate(R.layout.popupwindow_post_per_yp_tips, null);
		this.setContentView(layout);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// Taps outside the content do not close this popup, so the two buttons are the explicit
		// way out.
		this.setOutsideTouchable(false);
		this.setBackgroundDrawable(new ColorDrawable(0));
		messageView = (TextView) layout.findViewById(R.id.tv_msg);
		// The message is parsed as HTML, so tags in it become formatting and literal angle
		// brackets have to be escaped by the caller.
		messageView.setText(Html.fromHtml(message));

		postButton = (TextView) layout.findViewById(R.id.tv_post);
		postButton.setOnClickListener(this);
		cancelButton = (TextView) layout.findViewById(R.id.tv_cancel);
		cancelButton.setOnClickListener(this);

	}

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
		case R.id.tv_post:
			confirmPost();
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses before calling into the activity so the window is already gone when submission
	 * starts. If the context is none of the three activity types, nothing happens and the popup
	 * stays open. The boolean arguments are fixed per activity.
	 */
	public final void confirmPost() {
		if (context instanceof PostPerInfosActivity) {
			dismiss();
			((PostPerInfosActivity) context).submitPost(false, true);
		} else if (context instanceof PostPersonIntroActivity) {
			dismiss();
			((PostPersonIntroActivity) context).submitPublish(true);
		} else if (context instanceof PostYpPicIntroActivity) {
			dismiss();
			((PostYpPicIntroActivity) context).submitInfo(true);
		}
	}
	
}

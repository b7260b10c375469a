/*
 * Offers a choice at the bottom of the screen and starts one of two password-recovery screens.
 * show() builds the dialog and wires the three rows to this object. onClick then starts the chosen
 * screen, or none for cancel, and closes the dialog in every case. The dialog field is null until
 * show() runs, so dismiss() checks it first.
 */
package app.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.selmevia.www.EmailFindPwdFirst;
import com.selmevia.www.PhoneFindPwdFirst;
import com.selmevia.www.R;

/**
 * Asks how the password is to be found again: by phone (PhoneFindPwdFirst) or by e-mail
 * (EmailFindPwdFirst). Shown at the bottom of the screen, full width; cancel just closes it.
 */
public class FindPasswordDialog implements OnClickListener {
	public Activity activity;
	public AlertDialog dialog;

	public FindPasswordDialog(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
		// setContentView has to come after show(), because the AlertDialog fills its window with
		// its own content when shown and would replace a layout set earlier.
		dialog.show();
		dialog.setContentView(R.layout.dialog_find_password);
		Window window = dialog.getWindow();
		// The attributes are changed on a local copy and only take effect when written back by
		// setAttributes below.
		LayoutParams lp = window.getAttributes();
		window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
		window.setGravity(Gravity.BOTTOM);
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		LinearLayout phoneLayout = (LinearLayout) window.findViewById(R.id.ll_phone);
		phoneLayout.setOnClickListener(this);
		LinearLayout emailLayout = (LinearLayout) window.findViewById(R.id.ll_email);
		emailLayout.setOnClickListener(this);
		LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.ll_cancel);
		cancelLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_phone) {
			activity.startActivity(new Intent(activity, PhoneFindPwdFirst.class));
		} else if (id == R.id.ll_email) {
			activity.startActivity(new Intent(activity, EmailFindPwdFirst.class));
		}
		// Runs for all three rows, so cancel needs no branch of its own.
		dismiss();
	}

	public void dismiss() {
		// Guards a call made before show(), when no dialog exists yet.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}

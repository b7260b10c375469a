/*
 * Wraps an AlertDialog whose content is the input-info layout. The constructor shows it at once,
 * and the setters then fill the two buttons and the input field. Each setter returns its view so
 * that callers can attach listeners or read the entered text.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.selmevia.www.R;

public class InputInfoDialog {

	public AlertDialog dialog;

	public InputInfoDialog(Context context) {
		this.dialog = new AlertDialog.Builder(context).create();
		EditText et = new EditText(context);
		// AlertDialog blocks the soft keyboard unless its set view can take text input. This
		// placeholder EditText lets the field in the layout that replaces it open the keyboard.
		this.dialog.setView(et);
		this.dialog.show();
		this.dialog.setContentView(R.layout.dialog_input_info);
	}

	public Button setNegativeButtonText(String button_text) {
		Button negative_btn = (Button) this.dialog.getWindow().findViewById(R.id.negative_btn);
		negative_btn.setText(button_text);
		return negative_btn;
	}

	public Button setPositiveButtonText(String button_text) {
		Button positive_btn = (Button) this.dialog.getWindow().findViewById(R.id.positive_btn);
		positive_btn.setText(button_text);
		return positive_btn;
	}

	public EditText setInputHint(String input_hint) {
		EditText input_info = (EditText) this.dialog.getWindow().findViewById(R.id.input_info);
		input_info.setHint(input_hint);
		return input_info;
	}

	public EditText setInputText(String text) {
		EditText input_info = (EditText) this.dialog.getWindow().findViewById(R.id.input_info);
		input_info.setText(text);
		return input_info;
	}

	public void dismissDialog() {
		this.dialog.dismiss();
	}

	public AlertDialog getDialog() {
		return this.dialog;
	}

}

// Stand-in for TimePickerBuilder of Bigkoo's Android-PickerView, which no registry here serves;
// the tree imports it as builder. (and pickerbuilder.) TimePickerBuilder. It collects the options
// of a time picker; build() makes the picker (pickerview.LoadingDialog, the tree's name for the
// library's TimePickerView).
package builder;

import android.content.Context;

import listener.OnTimeChangedListener;
import listener.OnTimeSelectListener;
import pickerview.LoadingDialog;

public class TimePickerBuilder {
	public final Context context;
	public final OnTimeSelectListener selectListener;
	public OnTimeChangedListener changedListener;
	/** Which wheels show: year, month, day, hours, minutes, seconds. */
	public boolean[] type = {true, true, true, false, false, false};
	public int submitColor = 0xFF057DFF;
	public int cancelColor = 0xFF057DFF;
	public boolean dialogMode;

	public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
		this.context = context;
		this.selectListener = listener;
	}

	public TimePickerBuilder setTimeChangedListener(OnTimeChangedListener listener) {
		changedListener = listener;
		return this;
	}

	public TimePickerBuilder setType(boolean[] type) {
		this.type = type;
		return this;
	}

	public TimePickerBuilder setSubmitColor(int color) {
		submitColor = color;
		return this;
	}

	public TimePickerBuilder setCancelColor(int color) {
		cancelColor = color;
		return this;
	}

	/** True: the picker shows in a dialog; false: over the bottom of the activity. */
	public TimePickerBuilder setDialogMode(boolean dialogMode) {
		this.dialogMode = dialogMode;
		return this;
	}

	public LoadingDialog build() {
		return new LoadingDialog(this);
	}
}

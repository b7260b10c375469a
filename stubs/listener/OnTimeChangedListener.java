// Stand-in for the wheel-change callback of Bigkoo's Android-PickerView, which no registry here
// serves; the tree imports it as listener. (and pickerlistener.) OnTimeChangedListener.
package listener;

import java.util.Date;

public interface OnTimeChangedListener {
	/** A wheel turned; date is what the wheels show now. */
	void onTimeChanged(Date date);
}

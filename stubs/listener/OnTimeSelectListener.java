// Stand-in for OnTimeSelectListener of Bigkoo's Android-PickerView, which no registry here serves;
// the tree imports it as listener. (and pickerlistener.) OnTimeSelectListener.
package listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
	/** The user confirmed date; v is the view the picker was shown for. */
	void onTimeSelect(Date date, View v);
}

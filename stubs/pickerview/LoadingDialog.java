// Stand-in for TimePickerView of Bigkoo's Android-PickerView, which no registry here serves; the
// tree names it pickerview.LoadingDialog (and widget.LoadingDialog in one file). A bar with
// cancel and confirm above wheels for the fields setType chose (year, month, day, hour, minute,
// second); confirming tells the OnTimeSelectListener, turning a wheel tells the
// OnTimeChangedListener. In dialog mode it shows in a dialog, else over the activity's bottom.
package pickerview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

import builder.TimePickerBuilder;

public class LoadingDialog {
	private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
			Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
	private final TimePickerBuilder options;
	private final Context context;
	private final FrameLayout root;
	private final LinearLayout contentContainer;
	private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
	private final Calendar calendar = Calendar.getInstance();
	private Dialog dialog;
	private View clickView;

	public LoadingDialog(TimePickerBuilder options) {
		this.options = options;
		this.context = options.context;
		root = new FrameLayout(context);
		contentContainer = new LinearLayout(context);
		contentContainer.setOrientation(LinearLayout.VERTICAL);
		contentContainer.setBackgroundColor(Color.WHITE);
		contentContainer.setClickable(true);
		root.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		LinearLayout bar = new LinearLayout(context);
		bar.addView(button("Cancel", options.cancelColor, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}));
		bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
		bar.addView(button("OK", options.submitColor, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				options.selectListener.onTimeSelect(calendar.getTime(), clickView);
				dismiss();
			}
		}));
		contentContainer.addView(bar);

		LinearLayout wheelRow = new LinearLayout(context);
		wheelRow.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < FIELDS.length; i++) {
			final int field = FIELDS[i];
			NumberPicker wheel = new NumberPicker(context);
			wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					calendar.set(field, field == Calendar.MONTH ? newVal - 1 : newVal);
					refreshWheels();
					if (options.changedListener != null) {
						options.changedListener.onTimeChanged(calendar.getTime());
					}
				}
			});
			wheel.setVisibility(i < options.type.length && options.type[i] ? View.VISIBLE : View.GONE);
			wheels[i] = wheel;
			wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		contentContainer.addView(wheelRow);
		refreshWheels();

		if (options.dialogMode) {
			dialog = new Dialog(context);
			dialog.setContentView(root);
		} else {
			root.setBackgroundColor(0x60000000);
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	private TextView button(String text, int color, View.OnClickListener onClick) {
		TextView button = new TextView(context);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
		button.setPadding(pad, pad, pad, pad);
		button.setText(text);
		button.setTextColor(color);
		button.setOnClickListener(onClick);
		return button;
	}

	/** Sets each wheel's range (the days follow the month) and value from the calendar. */
	private void refreshWheels() {
		int[][] ranges = {{1900, 2100}, {1, 12}, {1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)},
				{0, 23}, {0, 59}, {0, 59}};
		for (int i = 0; i < FIELDS.length; i++) {
			NumberPicker wheel = wheels[i];
			wheel.setMinValue(ranges[i][0]);
			wheel.setMaxValue(ranges[i][1]);
			int value = calendar.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0);
			wheel.setValue(Math.max(ranges[i][0], Math.min(ranges[i][1], value)));
		}
	}

	/** The dialog the picker shows in, or null when it is not in dialog mode. */
	public Dialog getDialog() {
		return dialog;
	}

	/** The panel with the bar and the wheels (inside a FrameLayout). */
	public ViewGroup getContentContainer() {
		return contentContainer;
	}

	public void setDate(Calendar date) {
		calendar.setTimeInMillis(date.getTimeInMillis());
		refreshWheels();
	}

	/** Shows the picker; v is handed back to onTimeSelect. */
	public void show(View v) {
		clickView = v;
		if (dialog != null) {
			dialog.show();
		} else if (root.getParent() == null && context instanceof Activity) {
			ViewGroup decor = ((Activity) context).findViewById(android.R.id.content);
			decor.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		} else if (root.getParent() != null) {
			((ViewGroup) root.getParent()).removeView(root);
		}
	}
}

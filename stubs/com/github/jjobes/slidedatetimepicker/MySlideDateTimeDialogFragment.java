// Stand-in for the slide date-time picker dialog fragment of jjobes' SlideDateTimePicker (in the
// modified form the tree's SlideDateTimeDialog shows), which no registry serves. It shows a date
// picker above a time picker and reports the chosen moment, or the cancel, to the
// SlideDateTimeListener.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class MySlideDateTimeDialogFragment extends DialogFragment {
	private SlideDateTimeListener listener;
	private Date initialDate;
	private Date minDate;
	private Date maxDate;
	private boolean is24HourSpecified;
	private boolean is24HourTime;
	private int theme;
	private int indicatorColor;

	public static MySlideDateTimeDialogFragment newInstance(SlideDateTimeListener listener, Date initialDate,
			Date minDate, Date maxDate, boolean is24HourSpecified, boolean is24HourTime, int theme,
			int indicatorColor, boolean isCancelable) {
		MySlideDateTimeDialogFragment fragment = new MySlideDateTimeDialogFragment();
		fragment.listener = listener;
		fragment.initialDate = initialDate;
		fragment.minDate = minDate;
		fragment.maxDate = maxDate;
		fragment.is24HourSpecified = is24HourSpecified;
		fragment.is24HourTime = is24HourTime;
		fragment.theme = theme;
		fragment.indicatorColor = indicatorColor;
		fragment.setCancelable(isCancelable);
		return fragment;
	}

	/**
	 * Unlike the library, which slides between a date page and a time page under tabs, this stub
	 * stacks a stock DatePicker over a TimePicker in one AlertDialog, so there is no tab indicator
	 * to colour.
	 */
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar calendar = Calendar.getInstance();
		if (initialDate != null) {
			calendar.setTime(initialDate);
		}
		LinearLayout content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(getActivity());
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		if (minDate != null) {
			datePicker.setMinDate(minDate.getTime());
		}
		if (maxDate != null) {
			datePicker.setMaxDate(maxDate.getTime());
		}
		final TimePicker timePicker = new TimePicker(getActivity());
		timePicker.setIs24HourView(is24HourSpecified ? is24HourTime : DateFormat.is24HourFormat(getActivity()));
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		content.addView(datePicker);
		content.addView(timePicker);

		// The library's own light and dark dialog styles become the platform's device-default
		// alert themes here.
		int dialogTheme = theme == SlideDateTimeDialog.THEME_DARK
				? android.R.style.Theme_DeviceDefault_Dialog_Alert
				: android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
		AlertDialog dialog = new AlertDialog.Builder(getActivity(), dialogTheme)
				.setView(content)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						Calendar picked = Calendar.getInstance();
						picked.clear();
						picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getHour(), timePicker.getMinute());
						if (listener != null) {
							listener.onDateTimeSet(picked.getTime());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.onCancel();
						}
					}
				})
				.create();
		if (indicatorColor != 0) {
			// The indicator colour marks the chosen values: here the two buttons take it.
			final int color = indicatorColor;
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface d) {
					((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
					((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
				}
			});
		}
		return dialog;
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		super.onCancel(dialog);
		// A fragment the system re-created after a restart has no listener to tell.
		if (listener != null) {
			listener.onCancel();
		}
	}
}

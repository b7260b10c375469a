package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for texts with clickable links (privacy notes, disclaimers) on which a long press
 * does nothing: no selection and no context menu. Taps still reach the links.
 */
public class TextViewNotLongClick extends TextView {

	public TextViewNotLongClick(Context context) {
		super(context);
		setLongClickable(false);
	}

	public TextViewNotLongClick(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLongClickable(false);
	}

	public TextViewNotLongClick(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLongClickable(false);
	}

	/**
	 * Takes the long press and does nothing with it.
	 */
	@Override
	public boolean performLongClick() {
		return true;
	}
}

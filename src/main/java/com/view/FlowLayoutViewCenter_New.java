package com.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name the newer list and posting layouts use for FlowLayoutViewCenter; it lays out the same
 * way.
 */
public class FlowLayoutViewCenter_New extends FlowLayoutViewCenter {

	public FlowLayoutViewCenter_New(Context context) {
		super(context);
	}

	public FlowLayoutViewCenter_New(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayoutViewCenter_New(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The flow layout of the news channel tabs (InfoIndexPage): a FlowLayoutView whose children added
 * in code (addView(view, width, height)) get MarginLayoutParams, which FlowLayoutView reads when
 * it measures and places them.
 */
public class FlowLayoutView_infoView extends FlowLayoutView {

	public FlowLayoutView_infoView(Context context) {
		super(context);
	}

	public FlowLayoutView_infoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayoutView_infoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}

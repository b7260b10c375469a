package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * A FlowLayoutView whose children are centred vertically in their row, so tags and prices of
 * different heights line up. Children added in code without layout params get wrap_content
 * MarginLayoutParams.
 */
public class FlowLayoutViewCenter extends FlowLayoutView {

	public FlowLayoutViewCenter(Context context) {
		super(context);
	}

	public FlowLayoutViewCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayoutViewCenter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Splits the children into rows as FlowLayoutView does, then places each one in the
		// middle of its row's height.
		super.onLayout(changed, l, t, r, b);
		int top = 0;
		for (int i = 0; i < rows.size(); i++) {
			List<View> row = rows.get(i);
			int rowHeight = rowHeights.get(i);
			for (View child : row) {
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
				int tc = top + (rowHeight - childHeight) / 2 + lp.topMargin;
				child.layout(child.getLeft(), tc, child.getRight(), tc + child.getMeasuredHeight());
			}
			top += rowHeight;
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}

/*
 * Works like CollapsibleTextView with a five-line limit, but only taps on the toggle bar switch
 * views, and the toggle is a text label instead of an icon. setDesc fixes the starting state from
 * the ItemRecord's enabled flag and requests layout. onLayout makes one pass per setDesc or toggle
 * tap, posting ExpandRunnable when the text is longer than five lines. A separate line view shows
 * only when the text is short enough to need no toggle.
 */
package com.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmevia.www.R;

import app.model.ItemRecord;

public class CollapsibleTextView_New extends LinearLayout implements View.OnClickListener {
	public static final int collapsedLines = 5;
	public static final int stateUnknown = 0;
	public static final int stateExpanded = 1;
	public static final int stateCollapsed = 2;

	public Context context;

	public int state;
	public boolean measured;
	public LinearLayout toggleLayout;
	public TextView contentText, toggleText, lineView;
	public String label, content;
	public ItemRecord expandListener;

	public CollapsibleTextView_New(Context context) {
		super(context);
		
		this.context = context;
	}

	/**
	 * Only this constructor inflates the layout and binds the child views that setDesc and
	 * onLayout use.
	 */
	public CollapsibleTextView_New(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;

		View view = LinearLayout.inflate(context, R.layout.collapsible_textview_new, null);
		view.setPadding(0, -1, 0, 0);
		addView(view);

		contentText = (TextView) view.findViewById(R.id.tv_desc);
		toggleLayout = (LinearLayout) view.findViewById(R.id.ll_toggle);
		toggleLayout.setOnClickListener(this);
		toggleText = (TextView) findViewById(R.id.tv_toggle);
		lineView = (TextView) findViewById(R.id.tv_line);
		lineView.setVisibility(View.VISIBLE);

		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// The root view also has this listener, but taps outside the toggle bar are ignored here.
		if(v.getId()==R.id.ll_toggle){
			measured = false;
			requestLayout();
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!measured) {
			measured = true;

			if (contentText.getLineCount() <= collapsedLines) {
				state = stateUnknown;
				toggleLayout.setVisibility(View.GONE);
				toggleText.setVisibility(View.GONE);
				// Raising the cap to collapsedLines + 1 shows a text of at most five lines whole.
				contentText.setMaxLines(collapsedLines + 1);
				lineView.setVisibility(View.VISIBLE);
			} else {
				
				post(new ExpandRunnable(
						));
			}
		}
	}

	public class ExpandRunnable implements Runnable{

		@Override
		public void run() {
			lineView.setVisibility(View.GONE);
			toggleText.setVisibility(View.VISIBLE);
			// The label names the action offered: "全文" while collapsed to five lines, "收起" while
			// showing everything. state flips so the next tap does the opposite.
			if (state == stateCollapsed) {
				contentText.setMaxLines(collapsedLines);
				toggleLayout.setVisibility(View.VISIBLE);
				toggleText.setText("全文");
				state = stateExpanded;
				expandListener.setEnabled(false);
			} else if (state == stateExpanded) {
				contentText.setMaxLines(Integer.MAX_VALUE);
				toggleLayout.setVisibility(View.VISIBLE);
				toggleText.setText("收起");
				state = stateCollapsed;
				expandListener.setEnabled(true);

			}
		}
		
	}

	public final void setDesc(CharSequence text, TextView.BufferType type, ItemRecord listener) {
		contentText.setText(Html.fromHtml(text.toString()), type);
		measured = false;
		expandListener = listener;

		if (!expandListener.getEnabled()) {
			state = stateCollapsed;
		} else {
			state = stateExpanded;
		}
		requestLayout();
	}

}

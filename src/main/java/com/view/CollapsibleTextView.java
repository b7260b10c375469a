/*
 * Shows HTML-formatted text and, when it runs past eight lines, switches between an eight-line
 * view and the full text on each click. setDesc sets the text, picks the starting state from the
 * ItemRecord's enabled flag and requests layout. onLayout then does one toggle pass, and each
 * click clears measured to run another. The enabled flag is updated on each pass, so it carries
 * whether the text is expanded across later setDesc calls.
 */
package com.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmevia.www.R;

import app.model.ItemRecord;

public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
	public static final int collapsedLines = 8;
	public static final int stateUnknown = 0;
	public static final int stateExpanded = 1;
	public static final int stateCollapsed = 2;

	/**
	 * Holds the display the next pass will apply: stateCollapsed leads to eight lines and
	 * stateExpanded to the full text, and each pass flips it.
	 */
	public int state;
	/**
	 * Guards onLayout so a pass runs once per setDesc or click; the setMaxLines calls cause
	 * another layout that must not toggle again.
	 */
	public boolean measured;
	public LinearLayout toggleLayout;
	public ImageView toggleIcon;
	public TextView contentText;
    public String label, content;
	public ItemRecord expandListener;

	public CollapsibleTextView(Context context) {
		this(context, null);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = LinearLayout.inflate(context, R.layout.collapsible_textview, this);
		view.setPadding(0, -1, 0, 0);
		contentText = (TextView) view.findViewById(R.id.tv_desc);
		toggleLayout = (LinearLayout) view.findViewById(R.id.ll_toggle);
		toggleIcon = (ImageView) findViewById(R.id.img_toggle);
		
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		measured = false;
		requestLayout();
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!measured) {
			measured = true;

			if (contentText.getLineCount() <= collapsedLines) {
				state = stateUnknown;
				toggleLayout.setVisibility(View.GONE);
				toggleIcon.setVisibility(View.GONE);
				contentText.setMaxLines(collapsedLines+1);
			} else {
				// Posted to run after the current layout pass; expandListener must already be set
				// by setDesc.
				post(new Runnable() {
					@Override
					public void run() {
						if (state == stateCollapsed) {
							contentText.setMaxLines(collapsedLines);
							toggleLayout.setVisibility(View.VISIBLE);
							toggleIcon.setBackgroundResource(R.drawable.tab_home_fuwu_btn_down);
							state = stateExpanded;
							expandListener.setEnabled(false);
						} else if (state == stateExpanded) {
							contentText.setMaxLines(Integer.MAX_VALUE);
							toggleLayout.setVisibility(View.VISIBLE);
							toggleIcon.setBackgroundResource(R.drawable.tab_home_fuwu_btn_up);
							state = stateCollapsed;
							expandListener.setEnabled(true);
						}
					}
				});
			}
		}
	}

	public final void setDesc(CharSequence text, TextView.BufferType type, ItemRecord listener) {
		contentText.setText(Html.fromHtml(text.toString()), type);
		measured = false;
		expandListener = listener;

		if(!expandListener.getEnabled()){
			state = stateCollapsed;
		}else{
			state = stateExpanded;
		}
		requestLayout();
	}

}

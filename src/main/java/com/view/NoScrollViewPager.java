package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that a finger cannot swipe: pages change only from code (setCurrentItem), e.g. when
 * a tab above it is tapped. Touches go to the page's own children.
 */
public class NoScrollViewPager extends ViewPager
{

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A drag on the pager itself never turns the page.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Touches are left to the children of the current page.
		return false;
	}
}

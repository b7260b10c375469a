/*
 * A ScrollView that passes each scroll change to one optional ScrollListener and answers position
 * questions based on its last child.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView
{
	public ScrollListener	scrollListener;

	public MyScrollView( Context context )
	{
		super( context );
	}

	public MyScrollView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public MyScrollView( Context context , AttributeSet attrs , int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
	}

	@Override
	public void onScrollChanged( int l, int t, int oldl, int oldt )
	{
		super.onScrollChanged( l, t, oldl, oldt );
		if ( scrollListener != null )
		{
			scrollListener.onScrollChanged( l, t, oldl, oldt );
		}
	}

	public void setOnScrollListener( ScrollListener scrollListener )
	{
		this.scrollListener = scrollListener;
	}

	public boolean isLastItemHidden( View lastItem )
	{
		// Needs at least one child. Example: child bottom 2000, padding 0, height 800 and a 100 px
		// lastItem give 1100, so this returns true once scrolled past 1100.
		return getScrollY() > (getChildAt( getChildCount() - 1 ).getBottom() + getPaddingBottom() - getHeight() - lastItem.getHeight());
	}

	public boolean isAtBottom()
	{
		// Needs exact equality with the maximum scroll; with bottom 2000, padding 0 and height 800
		// it matches only at scrollY 1200.
		return getScrollY() == (getChildAt( getChildCount() - 1 ).getBottom() + getPaddingBottom() - getHeight());
	}

	public boolean isAtTop()
	{
		return getScrollY() <= 0;
	}

	public interface ScrollListener
	{
		public void onScrollChanged( int l, int t, int oldl, int oldt );
	}
}

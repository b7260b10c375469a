/*
 * A ViewPager that can be locked: setViewTouchMode(true) starts a fake drag and sets touchLocked,
 * which stops touch interception and arrow-key paging; passing false ends the drag and unlocks it.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager
{
	
	public boolean touchLocked = false;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean arrowScroll( int direction )
	{
		if(touchLocked)
			return false;
		
		// Only left and right arrow moves reach ViewPager; any other direction returns false.
		switch ( direction )
		{
		case FOCUS_LEFT:

			break;
		case FOCUS_RIGHT:

			break;
		default:
			return false;
		}
		return super.arrowScroll( direction );
	}
	
	
    @Override
   public boolean onTouchEvent( MotionEvent event )
   {
        // Any exception from the parent's touch handling is swallowed, and the event is reported
        // as not handled.
        try
        {
             return super.onTouchEvent( event );
        } catch ( Exception e )
        {
        }
        return false;
   }
	
	public void setViewTouchMode(boolean viewTouchMode)
	{
		if(viewTouchMode && !isFakeDragging())
			beginFakeDrag();
		else if(!viewTouchMode && isFakeDragging())
			endFakeDrag();
		
		touchLocked = viewTouchMode;
	}

	@Override
	public boolean onInterceptTouchEvent( MotionEvent ev )
	{
		if ( touchLocked )
			return false;
		return super.onInterceptTouchEvent( ev );
	}
}

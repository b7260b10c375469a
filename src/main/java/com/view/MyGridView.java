/*
 * A GridView that measures tall enough to show all its rows, and ignores exceptions thrown while
 * it is detached from the window.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView
{

	public MyGridView( Context context )
	{
		super( context );
	}
	
	public MyGridView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}


	public MyGridView( Context context , AttributeSet attrs , int defStyle )
	{
		super( context, attrs, defStyle );
	}

	@Override
	public void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		// Integer.MAX_VALUE >> 2 still fits the spec's size bits, and an AT_MOST spec with it
		// makes GridView add up every row instead of using a bounded height.
		int expandSpec = MeasureSpec.makeMeasureSpec( 
			Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST );
		super.onMeasure( widthMeasureSpec, expandSpec );
	}
	
	public void onDetachedFromWindow()
	{
		try
		{
			super.onDetachedFromWindow();
		}catch ( Exception e )
		{
			
		}
	}

}

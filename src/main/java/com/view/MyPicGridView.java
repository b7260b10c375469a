/*
 * A GridView whose measuring flag tells whether a measure pass has run and no layout pass has
 * followed it yet.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyPicGridView extends GridView
{
	public boolean measuring = false;

	public MyPicGridView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public MyPicGridView( Context context )
	{
		super( context );
	}

	public MyPicGridView( Context context , AttributeSet attrs , int defStyle )
	{
		super( context, attrs, defStyle );
	}

	@Override
	public void onLayout( boolean changed, int left, int top, int right, int bottom )
	{
		// The flag is cleared before the parent's layout runs, so code called during that layout,
		// such as the adapter's getView, already sees false.
		measuring = false;
		super.onLayout( changed, left, top, right, bottom );
	}

	@Override
	public void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		measuring = true;
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
	}
}

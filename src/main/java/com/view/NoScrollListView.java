package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that shows all its rows at full height and does not scroll itself, for lists inside
 * a ScrollView or a list header (notices, services, related infos, payment options).
 */
public class NoScrollListView extends ListView
{

	public NoScrollListView( Context context )
	{
		super( context );
	}

	public NoScrollListView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public NoScrollListView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	@Override
	public void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		// With AT_MOST and the largest size MeasureSpec holds, every row is measured.
		int expandSpec = MeasureSpec.makeMeasureSpec(
			Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST );
		super.onMeasure( widthMeasureSpec, expandSpec );
	}

	/**
	 * Public so the pages holding the list can detach it when they are detached themselves; any
	 * exception raised while detaching is dropped.
	 */
	@Override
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

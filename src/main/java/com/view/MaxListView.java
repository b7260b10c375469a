/*
 * A ListView whose height can be capped: once setListViewHeight is given zero or more, onMeasure
 * replaces the parent's height spec with AT_MOST that many pixels.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MaxListView extends ListView
{
	public int listViewHeight = -1;
	
	public MaxListView( Context context )
	{
		super( context );
	}
	
	public MaxListView( Context context , AttributeSet attrs , int defStyle )
	{
		super( context, attrs, defStyle );
	}
	
	public MaxListView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	@Override
	public void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		//对高度进行设置   
		int expandSpec = heightMeasureSpec;
		// The default -1 keeps the parent's spec until a height is set.
		if ( listViewHeight > -1 )
		{
			// Example: listViewHeight 400 lets the list measure up to 400 px, and shorter when its
			// rows need less.
			expandSpec = MeasureSpec
					.makeMeasureSpec( listViewHeight, MeasureSpec.AT_MOST );
		}
		super.onMeasure( widthMeasureSpec, expandSpec );
	}
	
	public int getListViewHeight()
	{
		return listViewHeight;
	}
	
	public void setListViewHeight( int listViewHeight )
	{
		this.listViewHeight = listViewHeight;
	}
}

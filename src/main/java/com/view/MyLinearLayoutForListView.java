/*
 * Lays out every row of a BaseAdapter once as plain children of a LinearLayout, with no scrolling
 * or view recycling, and reports taps to an optional ItemClickListener.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class MyLinearLayoutForListView extends LinearLayout
{

	public BaseAdapter		adapter;
	public ItemClickListener	itemClickListener;
	
	public interface ItemClickListener
	{
		public void onItemClick( View view, Object obj, int pos );
	}
	
	public MyLinearLayoutForListView( Context context )
	{
		super( context );
	}
	
	public MyLinearLayoutForListView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	/**
	 * The old children are cleared before new ones are built; later data changes appear only after
	 * setAdapter or populateViews runs again.
	 */
	public void setAdapter( BaseAdapter adapter1 )
	{
		adapter = adapter1;
		this.removeAllViews();
		populateViews();
	}
	
	public final void populateViews()
	{
        if (adapter == null) {
            return;
        }
		for ( int i = 0; i < adapter.getCount(); i++ )
		{
			final int position = i;
			// No convert view or parent is passed, so the adapter gets no view to reuse and no
			// parent to size against.
			View view = adapter.getView( position, null, null );
			final Object item = adapter.getItem( position );

			view.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// The listener is read at click time, so one set after setAdapter still gets
					// the taps.
					if ( itemClickListener != null )
					{
						itemClickListener.onItemClick( v, item, position );
					}
				}
			} );
			this.addView( view );
		}
	}
	
	public void setOnItemClickListener( ItemClickListener l )
	{
		this.itemClickListener = l;
	}

}

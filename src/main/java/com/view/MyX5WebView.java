/*
 * An X5WebView that, after the parent has handled each scroll change, passes it on to one optional
 * X5ScrollListener set through setOnScrollListener.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;

import com.view.x5WebView.X5WebView;

public class MyX5WebView extends X5WebView
{
	public X5ScrollListener	scrollListener;
	
	public interface X5ScrollListener
	{
		public void onScrollChanged( int l, int t, int oldl, int oldt );
	}
	
	public MyX5WebView( Context context )
	{
		super( context );
	}
	
	public MyX5WebView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	@Override
	public void onScrollChanged( final int l, final int t, final int oldl, final int oldt )
	{
		super.onScrollChanged( l, t, oldl, oldt );
		if ( scrollListener != null )
		{
			scrollListener.onScrollChanged( l, t, oldl, oldt );
		}
	}
	
	/**
	 * Only one listener is held; a new call replaces the old one, and null stops the forwarding.
	 */
	public void setOnScrollListener( X5ScrollListener scrollListener )
	{
		this.scrollListener = scrollListener;
	}
	
}

/*
 * A HorizontalScrollView whose four standard constructors go straight to the parent, with no
 * behavior added.
 */
package com.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.annotation.RequiresApi;

public class MyHorizontalScrollView extends HorizontalScrollView
{
	
	public MyHorizontalScrollView( Context context )
	{
		super( context );
	}
	
	public MyHorizontalScrollView( Context context , AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	/**
	 * The four-argument parent constructor exists only from API 21, hence the RequiresApi mark;
	 * code for older devices must use the other constructors.
	 */
	@RequiresApi( api = Build.VERSION_CODES.LOLLIPOP )
    public MyHorizontalScrollView( Context context , AttributeSet attrs , int defStyleAttr , int defStyleRes )
	{
		super( context, attrs, defStyleAttr, defStyleRes );
	}
	
	public MyHorizontalScrollView( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
	}

}

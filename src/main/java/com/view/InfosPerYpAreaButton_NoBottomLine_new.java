/*
 * Draws one dropdown tab: a RelativeLayout that inflates a CheckBox with a right-side line, hides
 * the line, and puts a small arrow at the CheckBox's right. The text is bold and yellow_color_new
 * while checked, or while the checked field is true; otherwise it is regular weight in 0xff333333.
 * applyCheckedStyle sets that field and the style at once, and onCheckedChanged keeps the style
 * consistent with it.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.R;

import app.util.DisplayUtils;

public class InfosPerYpAreaButton_NoBottomLine_new extends RelativeLayout implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * 文本
	 */
	public CheckBox		checkBox;
	
	/**
	 * 顶层
	 */
	public View			contentView;
	
	/**
	 * 上下文
	 */
	public Context		context;
	
	/**
	 * 右侧竖线
	 */
	public TextView		rightLine;
	
	/**
	 * 之前是否为选中状态
	 */
	public boolean		checked	= false;
	
	/**
	 * Both constructors inflate the same layout with no parent, wire it up through initViews, then
	 * add it as a child of this layout.
	 */
	public InfosPerYpAreaButton_NoBottomLine_new( Context context )
	{
		super( context );
		this.context = context;
		contentView = LayoutInflater.from( context ).inflate( R.layout.widget_dropdown_btn_shop_nobottomline_new, null );
		initViews( context );
		addView( contentView );
	}
	
	/**
	 * 初始化View
	 * 
	 * @param context
	 */
	public void initViews( Context context )
	{
		// contentView must already be inflated. Each constructor inflates it before calling this.
		checkBox = (CheckBox) contentView.findViewById( R.id.check_btn );
		rightLine = (TextView) contentView.findViewById( R.id.right_line );
		rightLine.setVisibility( View.GONE );
		checkBox.setOnCheckedChangeListener( this );
		// dpToPx turns 9 by 6 dp into pixels for this screen; the bounds must be set first because
		// setCompoundDrawables draws each drawable at the bounds it already has.
		int dp_9 = DisplayUtils.dpToPx( context, 9.0F );
		int dp_6 = DisplayUtils.dpToPx( context, 6.0F );
		Drawable drawable = getResources().getDrawable( R.drawable.shop_type_arrow_change );
		drawable.setBounds( 0, 0, dp_9, dp_6 );
		checkBox.setCompoundDrawables( null, null, drawable, null );
	}
	
	/**
	 * Stores the style as the remembered state in checked, so a later uncheck keeps the
	 * highlighted look while it is true.
	 */
	public void applyCheckedStyle( boolean applyChecked )
	{
		checked = applyChecked;
		if ( applyChecked )
		{
			checkBox.getPaint().setFakeBoldText( true );
			checkBox.setTextColor( context.getResources().getColor( R.color.yellow_color_new ) );
		}else
		{
			checkBox.getPaint().setFakeBoldText( false );
			checkBox.setTextColor( 0xff333333 );
		}
	}
	
	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
	{
		if ( isChecked )
		{
			checkBox.getPaint().setFakeBoldText( true );
			checkBox.setTextColor( context.getResources().getColor( R.color.yellow_color_new ) );
		}else
		{
			// Unchecking drops the highlight only when applyCheckedStyle last set false; for
			// example, after applyCheckedStyle(true) an uncheck leaves the text bold and yellow.
			if ( checked )
			{
				checkBox.getPaint().setFakeBoldText( true );
				checkBox.setTextColor( context.getResources().getColor( R.color.yellow_color_new ) );
			}else
			{
				checkBox.getPaint().setFakeBoldText( false );
				checkBox.setTextColor( 0xff333333 );
			}
		}
	}
	
	@SuppressLint( "InflateParams" )
	public InfosPerYpAreaButton_NoBottomLine_new( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		this.context = context;
		contentView = LayoutInflater.from( context ).inflate( R.layout.widget_dropdown_btn_shop_nobottomline_new, null );
		initViews( context );
		addView( contentView );
	}
	
	public CheckBox getCheckBtn()
	{
		return checkBox;
	}
	
	public String getText()
	{
		return checkBox.getText().toString();
	}
	
	@Override
	public void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
	}
	
	/**
	 * Returning true for every event keeps touches from reaching the inner CheckBox; they go to
	 * this layout's own onTouchEvent instead.
	 */
	@Override
	public boolean onInterceptTouchEvent( MotionEvent ev )
	{
		return true;
	}
	
	@Override
	public void onLayout( boolean changed, int l, int t, int r, int b )
	{
		super.onLayout( changed, l, t, r, b );
	}
	
	public void setRightLineGone()
	{
		rightLine.setVisibility( View.GONE );
	}
	
	public void setText( String name )
	{
		checkBox.setText( name );
	}
}

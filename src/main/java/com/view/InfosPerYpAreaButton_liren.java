/*
 * Draws one dropdown tab with a CheckBox and a 9 by 6 dp arrow at its right, and marks the
 * selected state with two loaded fonts instead of fake bold. applyCheckedStyle stores its argument
 * in checked and sets both color and font: yellow_color_new with the medium face, or 0xff333333
 * with the regular face. onCheckedChanged sets only the medium face when checked and leaves the
 * color as it was. On uncheck it picks the color from checked and always returns to the regular
 * face. Every touch is intercepted by the layout.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.selmevia.www.R;

import app.util.DisplayUtils;

public class InfosPerYpAreaButton_liren extends RelativeLayout implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * 文本
	 */
	public CheckBox checkBox;
	
	/**
	 * 顶层
	 */
	public View contentView;
	
	/**
	 * 上下文
	 */
	public Context context;
	
	/**
	 * 之前是否为选中状态
	 */
	public boolean checked = false;
	
	/**
	 * Both typefaces are set in the constructors.
	 */
	public Typeface				regularTypeface;				// R.font.alibaba_puhuiti_regular
	public Typeface				mediumTypeface;					// R.font.alibaba_puhuiti_medium
	
	/**
	 * The fonts are loaded before inflation and initViews, so both exist before any style call
	 * uses them.
	 */
	public InfosPerYpAreaButton_liren( Context context )
	{
		super( context );
		this.context = context;
		regularTypeface = ResourcesCompat.getFont( context, R.font.alibaba_puhuiti_regular );
		mediumTypeface = ResourcesCompat.getFont( context, R.font.alibaba_puhuiti_medium );
		contentView = LayoutInflater.from( context ).inflate( R.layout.widget_dropdown_btn_shop_liren, null );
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
		// contentView must already be inflated. Both constructors inflate it before
		// calling this.
		checkBox = (CheckBox) contentView.findViewById( R.id.check_btn );
		checkBox.setOnCheckedChangeListener( this );
		int dp_9 = DisplayUtils.dpToPx( context, 9.0F );
		int dp_6 = DisplayUtils.dpToPx( context, 6.0F );
		// The bounds must be set first because setCompoundDrawables draws a drawable at the bounds
		// it already has; here they are 9 by 6 dp converted to pixels.
		Drawable drawable = getResources().getDrawable( R.drawable.shop_type_arrow_change_2021 );
		drawable.setBounds( 0, 0, dp_9, dp_6 );
		checkBox.setCompoundDrawables( null, null, drawable, null );
	}
	
	public void applyCheckedStyle( boolean applyChecked )
	{
		checked = applyChecked;
		if ( applyChecked )
		{
			checkBox.setTextColor( context.getResources().getColor( R.color.yellow_color_new ) );
			checkBox.setTypeface( mediumTypeface );
		}else
		{
			checkBox.setTextColor( 0xff333333 );
			checkBox.setTypeface( regularTypeface );
		}
	}
	
	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
	{
		// Example: after applyCheckedStyle(false) and a check, the text turns medium but keeps
		// 0xff333333, because only the typeface changes on this branch.
		if ( isChecked )
		{
			checkBox.setTypeface( mediumTypeface );
		}else
		{
			// An uncheck keeps the yellow color while checked is true, yet the font still returns
			// to regular.
			if ( checked )
			{
				checkBox.setTextColor( context.getResources().getColor( R.color.yellow_color_new ) );
			}else
			{
				checkBox.setTextColor( 0xff333333 );
			}
			checkBox.setTypeface( regularTypeface );
		}
	}
	
	@SuppressLint( "InflateParams" )
	public InfosPerYpAreaButton_liren( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		this.context = context;
		regularTypeface = ResourcesCompat.getFont( context, R.font.alibaba_puhuiti_regular );
		mediumTypeface = ResourcesCompat.getFont( context, R.font.alibaba_puhuiti_medium );
		contentView = LayoutInflater.from( context ).inflate( R.layout.widget_dropdown_btn_shop_liren, null );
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
	 * Touches stop at this layout and never reach the CheckBox.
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
	
	public void setText( String name )
	{
		checkBox.setText( name );
	}
	
}

/*
 * Builds a dropdown tab around a CheckBox with a right divider and a small triangle, from a layout
 * without a bottom line. Styling comes from two places. setHighlighted sets either bold with
 * yellow_color_new or normal weight with 0xFF666666, based on the highlight alone. The CheckBox
 * listener makes checked text bold yellow and lets unchecked text follow the stored highlight. The
 * triangle stays hidden in both listener branches, and this container intercepts touches, so state
 * is set from code.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.R;

import app.util.DisplayUtils;

public class InfosPerYpAreaButton_NoBottomLine extends RelativeLayout implements CompoundButton.OnCheckedChangeListener{
	public  Context context;
	public View rootView;
	public CheckBox checkBox;
	public TextView rightLine;
	public ImageView bottomTriangle;
	public boolean highlighted=false;

	 public InfosPerYpAreaButton_NoBottomLine(Context context) {
	        super(context);
	        this.context = context;
	        rootView = LayoutInflater.from(context).inflate(R.layout.widget_dropdown_btn_shop_nobottomline, null);
	        initView(context);
	        this.addView(rootView);
	    }

	    public void initView(Context context) {
	    	checkBox=(CheckBox) rootView.findViewById(R.id.check_btn);
			rightLine=(TextView) rootView.findViewById(R.id.right_line);
			// The divider is hidden from the start, and setRightLineGone repeats the same call for
			// any code that shows it again.
			rightLine.setVisibility(View.GONE);
	    	bottomTriangle=(ImageView) rootView.findViewById(R.id.bottom_triangle);
	    	checkBox.setOnCheckedChangeListener(this);

	    	// setCompoundDrawables keeps the drawable's current bounds, so 9 by 6 dp is set first.
	    	int w=DisplayUtils.dpToPx(context, 9);
	    	int h=DisplayUtils.dpToPx(context, 6);
	    	Drawable dbtLeft = getResources().getDrawable(R.drawable.shop_type_arrow_change);
	    	dbtLeft.setBounds(0, 0, w, h);
	    	checkBox.setCompoundDrawables(null, null, dbtLeft, null);
	    }


	    public void setHighlighted(boolean highlighted){
	    	this.highlighted=highlighted;
	    	// Applies the look without checking the checked state, and a later check change
	    	// reapplies the checked look.
	    	if(highlighted){
				checkBox.getPaint().setFakeBoldText(true);
	    		checkBox.setTextColor(context.getResources().getColor(R.color.yellow_color_new));
	    	}else{
				checkBox.getPaint().setFakeBoldText(false);
	    		checkBox.setTextColor(0xFF666666);
	    	}
	  	}

	    @Override  
		public void onDraw(Canvas canvas) {  
		  super.onDraw(canvas);  
		 }  

		@Override
	    public boolean onInterceptTouchEvent(MotionEvent event) {
	      return true;
	    }

	    @Override  
	    public void onLayout(boolean changed, int l, int t, int r, int b) {  
	      super.onLayout(changed, l, t, r, b);  
	    }

	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	// Example: a checked box, or an unchecked box that is highlighted, gives bold
	    	// yellow_color_new, and an unchecked box that is not highlighted gives normal weight
	    	// in 0xFF666666.
	    	if(isChecked){
	    		// INVISIBLE keeps the triangle's space so the text does not move.
	    		bottomTriangle.setVisibility(View.INVISIBLE);
	    		checkBox.getPaint().setFakeBoldText(true);
	    		checkBox.setTextColor(context.getResources().getColor(R.color.yellow_color_new));
	    	}else{
	    		bottomTriangle.setVisibility(View.INVISIBLE);
	    		if(highlighted){
					checkBox.getPaint().setFakeBoldText(true);
		    		checkBox.setTextColor(context.getResources().getColor(R.color.yellow_color_new));
		    	}else{
					checkBox.getPaint().setFakeBoldText(false);
		    		checkBox.setTextColor(0xFF666666);
		    	}
	    	}
	    }


	    @SuppressLint("InflateParams") public InfosPerYpAreaButton_NoBottomLine(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.context = context;

	        LayoutInflater layoutInflater = LayoutInflater.from(context);
	        rootView =  layoutInflater.inflate(R.layout.widget_dropdown_btn_shop_nobottomline, null);
	        initView(context);
	        this.addView(rootView);
	    }

	    /**
	     * Callers set or read the checked state through this, and setting it drives
	     * onCheckedChanged.
	     */
	    public  CheckBox getCheckBtn(){
	    	return checkBox;
	    }

	/**
	 * Returns the label as a String.
	 */
	public String getText() {
		return checkBox.getText().toString();
	}

	    public void setRightLineGone(){
	    	rightLine.setVisibility(View.GONE);
	    }

	    public void setText(String text) {
	        checkBox.setText(text);
	    }
}

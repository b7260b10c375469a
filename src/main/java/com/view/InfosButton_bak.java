/*
 * Builds a dropdown-style button around a CheckBox inflated from a layout, with a small arrow
 * drawn at its right. The CheckBox's own listener restyles the text whenever its checked state
 * changes: bold and yellow when checked, normal weight and dark gray when not. This container
 * intercepts all touches, so the checked state is changed from code, for example through
 * getCheckBtn().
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

import com.selmevia.www.R;

import app.util.DisplayUtils;

public class InfosButton_bak extends RelativeLayout implements CompoundButton.OnCheckedChangeListener{
	public Context context;
	public View rootView;
	public CheckBox checkBox;
	public boolean highlighted=false;
	
	 public InfosButton_bak(Context context) {
	        super(context);
	        this.context = context;
	        rootView = LayoutInflater.from(context).inflate(R.layout.widget_dropdown_btn_new, null);
	        initView(context);
	        this.addView(rootView);
	    }

	    public void initView(Context context) {
	    	// Needs rootView inflated first, as done in each constructor.
	    	checkBox=(CheckBox) rootView.findViewById(R.id.check_btn);
	    	checkBox.setOnCheckedChangeListener(this);
	    	
			checkBox.getPaint().setFakeBoldText(false);
	    	// setCompoundDrawables uses the drawable's current bounds as they are, so the arrow is
	    	// sized explicitly to 8 by 5 dp, converted to pixels.
	    	int w=DisplayUtils.dpToPx(context, 8);
	    	int h=DisplayUtils.dpToPx(context, 5);
	    	Drawable dbtLeft = getResources().getDrawable(R.drawable.person_list_sanjiao_down);  
	    	dbtLeft.setBounds(0, 0, w, h);  
	    	checkBox.setCompoundDrawables(null, null, dbtLeft, null); 
	    }


	    public void setHighlighted(boolean highlighted){
	    	// Only records the flag. Nothing visual changes here, and the checked-state listener
	    	// does not read it.
	    	this.highlighted=highlighted;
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
	    	// Fake bold is a paint setting, so it thickens the strokes of the current font instead
	    	// of switching to a bold typeface.
	    	if(isChecked){
				checkBox.getPaint().setFakeBoldText(true);
	    		checkBox.setTextColor(context.getResources().getColor(R.color.color_yellow));
	    	}else{
				checkBox.getPaint().setFakeBoldText(false);
	    		checkBox.setTextColor(0xFF333333);
	    	}
	    }
	    
	    public void setText(String text) {
	        checkBox.setText(text);
	    }

	    @SuppressLint("InflateParams") public InfosButton_bak(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.context = context;

	        LayoutInflater layoutInflater = LayoutInflater.from(context);
	        rootView =  layoutInflater.inflate(R.layout.widget_dropdown_btn_new, null);
	        initView(context);
	        this.addView(rootView);
	    }
	    
	    /**
	     * Callers use the returned CheckBox to set or read the checked state, and setting it
	     * triggers onCheckedChanged.
	     */
	    public  CheckBox getCheckBtn(){
	    	return checkBox;
	    }
}

/*
 * Builds a dropdown tab around a CheckBox, with a bottom line, a right-hand divider and a small
 * triangle under the text, all inflated from one layout. The CheckBox's listener marks the
 * selection. When checked, the bottom line takes a fixed accent color parsed from a hex string and
 * the triangle appears. When unchecked, the line returns to the gray resource color and the
 * triangle is hidden. This container intercepts all touches, so the check state is set from code
 * through getCheckBtn().
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

public class InfosPerYpAreaButton extends RelativeLayout implements CompoundButton.OnCheckedChangeListener{
	public  Context context;
	public View rootView;
	public CheckBox checkBox;
	public TextView bottomLine,rightLine;
	public ImageView bottomTriangle;
	 
	 public InfosPerYpAreaButton(Context context) {
	        super(context);
	        this.context = context;
	        rootView = LayoutInflater.from(context).inflate(R.layout.widget_dropdown_btn, null);
	        initView(context);
	        this.addView(rootView);
	    }

	    public void initView(Context context) {
	    	checkBox=(CheckBox) rootView.findViewById(R.id.check_btn);
	    	bottomLine=(TextView) rootView.findViewById(R.id.bottom_line);
	    	rightLine=(TextView) rootView.findViewById(R.id.right_line);
	    	bottomTriangle=(ImageView) rootView.findViewById(R.id.bottom_triangle);
	    	checkBox.setOnCheckedChangeListener(this);
	    	
	    	// The arrow gets explicit 7 by 4 dp bounds because setCompoundDrawables uses the
	    	// drawable's bounds as they are.
	    	int w=DisplayUtils.dpToPx(context, 7);
	    	int h=DisplayUtils.dpToPx(context, 4);
	    	Drawable dbtLeft = getResources().getDrawable(R.drawable.info_type_arrow_change);  
	    	dbtLeft.setBounds(0, 0, w, h);  
	    	checkBox.setCompoundDrawables(null, null, dbtLeft, null); 
	    }


	    @Override  
		public void onDraw(Canvas canvas) {  
		  super.onDraw(canvas);  
		 }  
	    
	    @Override
	    public boolean onInterceptTouchEvent(MotionEvent event) {
	      // Swallowing every event stops taps from reaching the CheckBox directly.
	      return true;
	    }
	    
	    @Override  
	    public void onLayout(boolean changed, int l, int t, int r, int b) {  
	      super.onLayout(changed, l, t, r, b);  
	    }

	    @Override  
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	if(isChecked){
	    		bottomLine.setBackgroundColor(Color.parseColor("#F16521"));
	    		bottomTriangle.setVisibility(View.VISIBLE);
	    	}else{
	    		bottomLine.setBackgroundColor(context.getResources().getColor(R.color.line_color_gray));
	    		// INVISIBLE rather than GONE keeps the triangle's space, so toggling does not
	    		// shift the layout.
	    		bottomTriangle.setVisibility(View.INVISIBLE);
	    	}
	    }
	    
	    public void setText(String text) {
	        checkBox.setText(text);
	    }

	    @SuppressLint("InflateParams") public InfosPerYpAreaButton(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.context = context;

	        LayoutInflater layoutInflater = LayoutInflater.from(context);
	        rootView =  layoutInflater.inflate(R.layout.widget_dropdown_btn, null);
	        initView(context);
	        this.addView(rootView);
	    }
	    
	    public  CheckBox getCheckBtn(){
	    	return checkBox;
	    }
	    
	    /**
	     * GONE also gives up the divider's space, so neighboring content can use it.
	     */
	    public void setRightLineGone(){
	    	rightLine.setVisibility(View.GONE);
	    }
}

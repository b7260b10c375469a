/*
 * Builds a dropdown tab around a CheckBox, with a bottom line, a right divider and a small
 * triangle inflated from one layout. The text look comes from two sources. setHighlighted applies
 * either bold with the new-yellow color or normal weight with 0xFF666666, based on the highlight
 * alone. The CheckBox listener applies bold yellow when checked and the highlight-dependent look
 * when unchecked. Both listener branches leave the bottom line gray and the triangle hidden, and
 * this container intercepts all touches.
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

public class InfosPerYpAreaButton_New extends RelativeLayout implements CompoundButton.OnCheckedChangeListener{
	public  Context context;
	public View rootView;
	public CheckBox checkBox;
	public TextView bottomLine,rightLine;
	public ImageView bottomTriangle;
	public boolean highlighted=false;
	 
	 public InfosPerYpAreaButton_New(Context context) {
	        super(context);
	        this.context = context;
	        rootView = LayoutInflater.from(context).inflate(R.layout.widget_dropdown_btn_shop, null);
	        initView(context);
	        this.addView(rootView);
	    }

	    public void initView(Context context) {
	    	checkBox=(CheckBox) rootView.findViewById(R.id.check_btn);
	    	bottomLine=(TextView) rootView.findViewById(R.id.bottom_line);
	    	rightLine=(TextView) rootView.findViewById(R.id.right_line);
			// The divider starts hidden, and setRightLineGone hides it again after any code has
			// made it visible.
			rightLine.setVisibility(View.GONE);
	    	bottomTriangle=(ImageView) rootView.findViewById(R.id.bottom_triangle);
	    	checkBox.setOnCheckedChangeListener(this);
	    	
	    	// Bounds of 9 by 6 dp are set explicitly because setCompoundDrawables uses the
	    	// drawable's current bounds.
	    	int w=DisplayUtils.dpToPx(context, 9);
	    	int h=DisplayUtils.dpToPx(context, 6);
	    	Drawable dbtLeft = getResources().getDrawable(R.drawable.shop_type_arrow_change);
	    	dbtLeft.setBounds(0, 0, w, h);  
	    	checkBox.setCompoundDrawables(null, null, dbtLeft, null); 
	    }


	    public void setHighlighted(boolean highlighted){
	    	this.highlighted=highlighted;
	    	// The look is set from the highlight alone, and the next check change reapplies the
	    	// look for its own checked state.
	    	if(highlighted){
				// Fake bold is a paint flag, so it thickens the current font instead of loading a
				// bold one.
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
	      // Every touch stops here, so the CheckBox is checked from code through getCheckBtn().
	      return true;
	    }

	    @Override  
	    public void onLayout(boolean changed, int l, int t, int r, int b) {  
	      super.onLayout(changed, l, t, r, b);  
	    }

	    @Override  
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	// Example: a checked box gives bold yellow_color_new, an unchecked highlighted box
	    	// gives the same, and an unchecked box that is not highlighted gives normal weight in
	    	// 0xFF666666.
	    	if(isChecked){
	    		bottomLine.setBackgroundColor(context.getResources().getColor(R.color.line_color_gray));
	    		bottomTriangle.setVisibility(View.INVISIBLE);
	    		checkBox.getPaint().setFakeBoldText(true);
	    		checkBox.setTextColor(context.getResources().getColor(R.color.yellow_color_new));
	    	}else{
	    		bottomLine.setBackgroundColor(context.getResources().getColor(R.color.line_color_gray));
	    		// INVISIBLE keeps the triangle's space, so the layout does not shift.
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
	    
	    public void setText(String text) {
	        checkBox.setText(text);
	    }

	    @SuppressLint("InflateParams") public InfosPerYpAreaButton_New(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.context = context;

	        LayoutInflater layoutInflater = LayoutInflater.from(context);
	        rootView =  layoutInflater.inflate(R.layout.widget_dropdown_btn_shop, null);
	        initView(context);
	        this.addView(rootView);
	    }
	    
	    public  CheckBox getCheckBtn(){
	    	return checkBox;
	    }
	    
	    public void setRightLineGone(){
	    	rightLine.setVisibility(View.GONE);
	    }
}

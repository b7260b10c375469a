/*
 * Builds a dropdown tab around a CheckBox from its own layout, with a sized arrow at the right and
 * two loaded fonts for weight changes. Two inputs shape the text. setHighlighted sets the color
 * and weight directly. The CheckBox listener switches the weight when the box is checked and, when
 * it is unchecked, restores the color that matches the stored highlight. This container intercepts
 * touches, so checking happens from code through getCheckBtn().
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

public class InfosPerYpAreaButton_2021 extends RelativeLayout implements CompoundButton.OnCheckedChangeListener{
	public  Context context;
	public View rootView;
	public CheckBox checkBox;
	public boolean highlighted=false;

	public Typeface regularTypeface,mediumTypeface;

	 public InfosPerYpAreaButton_2021(Context context) {
	        super(context);
	        this.context = context;
			// The fonts are loaded before inflation and initView, so they exist before any
			// listener or setter can use them.
			regularTypeface = ResourcesCompat.getFont(context, R.font.alibaba_puhuiti_regular);
			mediumTypeface = ResourcesCompat.getFont(context,R.font.alibaba_puhuiti_medium);
	        rootView = LayoutInflater.from(context).inflate(R.layout.widget_dropdown_btn_shop_liren, null);
	        initView(context);
	        this.addView(rootView);
	    }

	    public void initView(Context context) {

	    	checkBox=(CheckBox) rootView.findViewById(R.id.check_btn);
	    	checkBox.setOnCheckedChangeListener(this);

	    	// Bounds of 9 by 6 dp are set by hand because setCompoundDrawables keeps the
	    	// drawable's own bounds.
	    	int w= DisplayUtils.dpToPx(context, 9);
	    	int h=DisplayUtils.dpToPx(context, 6);
	    	Drawable dbtLeft = getResources().getDrawable(R.drawable.shop_type_arrow_change_2021);
	    	dbtLeft.setBounds(0, 0, w, h);
	    	checkBox.setCompoundDrawables(null, null, dbtLeft, null);
	    }

	    public void setHighlighted(boolean highlighted){
	    	this.highlighted=highlighted;
			// Example: setHighlighted(true) gives the new-yellow color with medium weight, and
			// setHighlighted(false) gives 0xFF333333 with regular weight, whatever the checked
			// state is.
			if(highlighted){
				checkBox.setTextColor(context.getResources().getColor(R.color.yellow_color_new));
				checkBox.setTypeface(mediumTypeface);
			}else{
				checkBox.setTextColor(0xFF333333);
				checkBox.setTypeface(regularTypeface);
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
	    	if(isChecked){
	    		// Checking changes only the weight, and the color stays whatever setHighlighted or
	    		// the last uncheck left it.
	    		checkBox.setTypeface(mediumTypeface);
	    	}else{
	    		// On uncheck the color is rebuilt from the highlighted flag, so a highlighted tab
	    		// stays yellow after it is unchecked.
	    		if(highlighted){
					checkBox.setTextColor(context.getResources().getColor(R.color.yellow_color_new));
				}else{
					checkBox.setTextColor(0xFF333333);
				}
				checkBox.setTypeface(regularTypeface);
	    	}
	    }

	    public void setText(String text) {
	        checkBox.setText(text);
	    }

	    @SuppressLint("InflateParams") public InfosPerYpAreaButton_2021(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.context = context;

			regularTypeface = ResourcesCompat.getFont(context, R.font.alibaba_puhuiti_regular);
			mediumTypeface = ResourcesCompat.getFont(context,R.font.alibaba_puhuiti_medium);

	        LayoutInflater layoutInflater = LayoutInflater.from(context);
	        rootView =  layoutInflater.inflate(R.layout.widget_dropdown_btn_shop_liren, null);
	        initView(context);
	        this.addView(rootView);
	    }
	    
	    public  CheckBox getCheckBtn(){
	    	return checkBox;
	    }

	/**
	 * Returns the CheckBox label as a String, the counterpart of setText.
	 */
	public String getText() {
		return checkBox.getText().toString();
	}
}

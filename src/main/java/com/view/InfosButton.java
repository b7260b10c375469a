/*
 * Builds a dropdown-style tab from an inflated layout holding a title and a small arrow, and its
 * look is set by two independent flags. highlighted chooses the title color (the yellow resource
 * or a fixed dark gray) and the arrow drawable. checked chooses medium or regular weight and
 * rotates the arrow with an animation that stays at its end position. Each setter reads the other
 * flag so the combined look stays consistent, and this container swallows every touch, so its
 * child views never react on their own.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.selmevia.www.R;

public class InfosButton extends RelativeLayout {

	 public  Context context;
	 public View rootView;
	 public TextView titleView;
	 public ImageView arrowView;
	 /**
	  * Both flags start false, which matches the regular typeface and plain arrow that initView
	  * sets.
	  */
	 public boolean highlighted=false;
	 public boolean checked=false;
	 public Typeface regularTypeface,mediumTypeface;
	 
	 @SuppressLint("InflateParams") public InfosButton(Context context) {
	        super(context);
	        this.context = context;
	        // Inflating with a null parent drops the XML root's layout params, so addView gives
	        // the child this container's default wrap-content params.
	        rootView = LayoutInflater.from(context).inflate(R.layout.widget_dropdown_btn_new, null);
	        initView(context);
	        this.addView(rootView);
	    }

	    /**
	     * Needs rootView already inflated, which each constructor does first.
	     */
	    public void initView(Context context) {
	    	titleView=(TextView) rootView.findViewById(R.id.tv_title);

			// Both fonts are loaded once here and reused by every later state change.
			regularTypeface = ResourcesCompat.getFont(context,R.font.alibaba_puhuiti_regular);
			mediumTypeface = ResourcesCompat.getFont(context,R.font.alibaba_puhuiti_medium);
	    	titleView.setTypeface(regularTypeface);
			arrowView=(ImageView) rootView.findViewById(R.id.img_sanjiao);
			arrowView.setBackgroundResource(R.drawable.person_list_sanjiao_down);
	    }


	    /**
	     * The typeface keeps following the checked state when the highlight changes. The arrow
	     * drawable switches to the yellow or the plain variant.
	     */
	    public void setHighlighted(boolean highlighted){
	    	this.highlighted=highlighted;
	    	if(highlighted){
	    		titleView.setTypeface(checked ? mediumTypeface : regularTypeface);
	    		titleView.setTextColor(context.getResources().getColor(R.color.color_yellow));
				arrowView.setBackgroundResource(R.drawable.person_list_sanjiao_down_yellow);
				titleView.postInvalidate();
	    	}else{
				titleView.setTypeface(checked ? mediumTypeface : regularTypeface);
				titleView.setTextColor(0xFF333333);
				arrowView.setBackgroundResource(R.drawable.person_list_sanjiao_down);
				titleView.postInvalidate();
			}
	    }

	    public boolean isChecked(){
	    	return checked;
	    }
	    
	    
	    public void setChecked(boolean checked){
	    	// Setting the current value again does nothing, so the rotation animation is not
	    	// replayed.
	    	if(checked != this.checked){
		    	if(checked){
		            Animation ani = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_person_list_checkd);
		            // Fill-after keeps the arrow at the animation's final rotation instead of
		            // letting it snap back when the animation ends.
		            ani.setFillAfter(true);
		            arrowView.startAnimation(ani);
		            if(highlighted){
		        		titleView.setTypeface(mediumTypeface);
						titleView.setTextColor(context.getResources().getColor(R.color.color_yellow));
		        	}else{
						titleView.setTypeface(mediumTypeface);
		            	titleView.setTextColor(0xFF333333);
		        	}
		            titleView.postInvalidate();


		    		
		        }else{
		        	Animation ani = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_person_list_checkd_no);
		            ani.setFillAfter(true);
		            arrowView.startAnimation(ani);
		            if(highlighted){
		        		titleView.setTypeface(regularTypeface);
		            	titleView.setTextColor(context.getResources().getColor(R.color.color_yellow));
		        	}else{
						titleView.setTypeface(regularTypeface);
		            	titleView.setTextColor(0xFF333333);
		        	}
		            titleView.postInvalidate();
		            
		    		
		        }
		    	// The flag is stored after the visuals are updated, still inside the change check,
		    	// so a repeated call stays a no-op.
		    	this.checked = checked;
	    	}
	    }

	    @SuppressLint("InflateParams") public InfosButton(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.context = context;

	        LayoutInflater layoutInflater = LayoutInflater.from(context);
	        rootView =  layoutInflater.inflate(R.layout.widget_dropdown_btn_new, null);
	        initView(context);
	        this.addView(rootView);
	    }

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			// Returning true for every event sends all taps to this layout's own handlers, so the
			// title and arrow never receive touches.
			return true; // 拦截 item 事件
		}
		public void setText(String text) {
	        titleView.setText(text);
	    }

	    
}

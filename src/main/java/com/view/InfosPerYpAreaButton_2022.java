/*
 * Builds a dropdown tab around a CheckBox from its own layout, with a sized arrow and two loaded
 * fonts. When the CheckBox is checked, it shows a shadow view on the hosting screen if the context
 * is one of two map activities, and it switches to medium weight and the yellow resource color.
 * Unchecking hides that shadow and restores regular weight and the color that matches the stored
 * highlight flag. setHighlighted changes the color and keeps the weight tied to the checked state.
 * This container intercepts all touches.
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

import com.selmevia.www.MyGoogleMapShop;
import com.selmevia.www.MyGoogleMapShop_Shangou;
import com.selmevia.www.R;

import app.util.DisplayUtils;

public class InfosPerYpAreaButton_2022 extends RelativeLayout implements CompoundButton.OnCheckedChangeListener{
	public  Context context;
	public View rootView;
	public CheckBox checkBox;
	public boolean highlighted=false;

	public Typeface regularTypeface,mediumTypeface;

	public InfosPerYpAreaButton_2022(Context context) {
		// Delegates with null attributes so both constructors share one setup path.
		this(context, null);
	}

	public void initView(Context context) {

		checkBox=(CheckBox) rootView.findViewById(R.id.check_btn);
		checkBox.setOnCheckedChangeListener(this);

		int w= DisplayUtils.dpToPx(context, 10);
		int h=DisplayUtils.dpToPx(context, 6);
		Drawable dbtLeft = getResources().getDrawable(R.drawable.shop_type_arrow_change_2022);
		dbtLeft.setBounds(0, 0, w, h);
		checkBox.setCompoundDrawables(null, null, dbtLeft, null);
	}

	public void setHighlighted(boolean highlighted){
		this.highlighted=highlighted;
		if(highlighted){
			checkBox.setTextColor(context.getResources().getColor(R.color.yellow_color_new));
		}else{
			checkBox.setTextColor(0xFF333333);
		}
		// Weight keeps following the checked state.
		checkBox.setTypeface(checkBox.isChecked() ? mediumTypeface : regularTypeface);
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
			// The instanceof checks match only when the context passed in is the activity itself.
			// Any other context, such as a wrapper, skips the shadow step.
			if(context instanceof MyGoogleMapShop){
				((MyGoogleMapShop) context).shadowView.setVisibility(View.VISIBLE);
			}else if(context instanceof MyGoogleMapShop_Shangou){
				((MyGoogleMapShop_Shangou) context).shadowLayout.setVisibility(View.VISIBLE);
			}
			checkBox.setTypeface(mediumTypeface);
			// A checked box uses color_yellow, while a highlighted but unchecked box uses
			// yellow_color_new.
			checkBox.setTextColor(context.getResources().getColor(R.color.color_yellow));
		}else{
			if(context instanceof MyGoogleMapShop){
				((MyGoogleMapShop) context).shadowView.setVisibility(View.GONE);
			}else if(context instanceof MyGoogleMapShop_Shangou){
				((MyGoogleMapShop_Shangou) context).shadowLayout.setVisibility(View.GONE);
			}
			// Example: unchecking a highlighted tab gives yellow_color_new with regular weight,
			// and unchecking one that is not highlighted gives 0xFF333333.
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

	@SuppressLint("InflateParams") public InfosPerYpAreaButton_2022(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// The fonts are loaded before inflation so they exist before any listener or setter needs
		// them.
		regularTypeface = ResourcesCompat.getFont(context, R.font.alibaba_puhuiti_regular);
		mediumTypeface = ResourcesCompat.getFont(context,R.font.alibaba_puhuiti_medium);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		rootView =  layoutInflater.inflate(R.layout.widget_dropdown_btn_shop_2022, null);
		initView(context);
		this.addView(rootView);
	}

	/**
	 * Exposes the CheckBox so callers can set the checked state, which runs onCheckedChanged.
	 */
	public  CheckBox getCheckBtn(){
		return checkBox;
	}

	public String getText() {
		return checkBox.getText().toString();
	}
}

package com.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The area/sort/filter dropdown button of the shop, flash-sale and group-buy lists: the
 * InfosPerYpAreaButton_2021 dropdown, plus setActive (a filter is in force: the text is
 * highlighted) and setCheck (the panel under the button is open).
 */
public class ShopHomeMorePaixuBtn extends InfosPerYpAreaButton_2021 {

	public ShopHomeMorePaixuBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActive(boolean active) {
		setHighlighted(active);
	}

	public void setCheck(boolean checked) {
		checkBox.setChecked(checked);
	}
}

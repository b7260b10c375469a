/*
 * Removes a dish chip when it is clicked. It drops the select listener's holder from the
 * activity's dish list and detaches the given row from the flow layout, but leaves the add
 * button's opacity unchanged.
 */
package com.selmevia.www;

import android.view.View;
import android.view.View.OnClickListener;

public class ItemDeleteListener implements OnClickListener {

	public final ItemSelectListener selectListener;
	public final View row;

	public ItemDeleteListener(ItemSelectListener selectListener, View row) {
		this.selectListener = selectListener;
		this.row = row;
	}

	@Override
	public void onClick(View v) {
		selectListener.activity.dishes.remove(selectListener.holder);
		selectListener.activity.flowLayout.removeView(row);
	}

}

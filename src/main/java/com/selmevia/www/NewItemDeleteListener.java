/*
 * Removes a dish chip when it is clicked. It drops the holder from the activity's dish list,
 * detaches the row from the flow layout, and then refreshes the add button so its dimming follows
 * what is still selected.
 */
package com.selmevia.www;

import android.view.View;
import android.view.View.OnClickListener;

public class NewItemDeleteListener implements OnClickListener {

    public final NewItemSelectListener selectListener;
    public final View row;

    public NewItemDeleteListener(NewItemSelectListener selectListener, View row) {
        this.selectListener = selectListener;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        selectListener.activity.dishes.remove(selectListener.holder);
        selectListener.activity.flowLayout.removeView(row);
        selectListener.activity.updateAddButton();
    }

}

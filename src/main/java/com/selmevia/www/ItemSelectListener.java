/*
 * Toggles a dish chip between selected and unselected when its row is tapped. The shared
 * StatusHolder's detail flag ("1" for selected, anything else for unselected) is kept in step with
 * the row's background, its text color and its delete icon. Before selecting, it asks the activity
 * whether the 20-item cap allows another selection. Whichever way the tap goes, the activity's add
 * button is refreshed afterwards.
 */
package com.selmevia.www;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.StatusHolder;

import util.AppUtils;

public class ItemSelectListener implements OnClickListener {

	public final ShopTuijianCaiAct_Add activity;
	public final StatusHolder holder;

	public ItemSelectListener(ShopTuijianCaiAct_Add activity, StatusHolder holder) {
		this.activity = activity;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		String status = holder.getDetail();
		final TextView tv_cai = (TextView) v.findViewById(R.id.tv_cai);
		final LinearLayout ll_delete = (LinearLayout) v.findViewById(R.id.ll_delete);
		final ImageView img_delete = (ImageView) v.findViewById(R.id.img_delete);
		if (AppUtils.isNotBlank(status) && status.equals("1")) {
			holder.setDetail("0");
			v.setBackgroundResource(R.drawable.bg_border_eaeaea_19);
			tv_cai.setTextColor(0xff8c8c8c);
            img_delete.setVisibility(View.GONE);
			ll_delete.setOnClickListener(null);
		} else {
			// When the cap is already reached, canSelectMore shows a toast and returns false, so
			// the row stays unselected.
			if (activity.canSelectMore()) {
				holder.setDetail("1");
				v.setBackgroundResource(R.drawable.bg_shop_tuijiancai_item_selected);
				tv_cai.setTextColor(0xfffd8023);
                // Only holders marked active get a visible delete control. That control is wired
                // to ItemDeleteListener with this row, so a tap on it removes exactly this view.
                if (holder.getActive()) {
                    img_delete.setVisibility(View.VISIBLE);
                    ll_delete.setOnClickListener(new ItemDeleteListener(this, v));
                } else {
                    img_delete.setVisibility(View.GONE);
                    ll_delete.setOnClickListener(null);
                }
			}
		}
		activity.updateAddButton();
	}

}

/*
 * Toggles a dish chip added by name between selected and unselected, keeping the holder's detail
 * flag in step with the row's look. A blank value or any value other than "1" counts as
 * unselected, so tapping such a row tries to select it, and that succeeds only if the activity's
 * 20-item cap allows. It behaves like ItemSelectListener except that its delete control uses
 * NewItemDeleteListener, which also refreshes the add button. The add button's opacity is updated
 * after every tap.
 */
package com.selmevia.www;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.StatusHolder;

import util.AppUtils;

public class NewItemSelectListener implements OnClickListener {

    public final ShopTuijianCaiAct_Add activity;
    public final StatusHolder holder;

    public NewItemSelectListener(ShopTuijianCaiAct_Add activity, StatusHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String status = holder.getDetail();
        final TextView tv_cai = (TextView) v.findViewById(R.id.tv_cai);
        final LinearLayout ll_delete = (LinearLayout) v.findViewById(R.id.ll_delete);
        final ImageView img_delete = (ImageView) v.findViewById(R.id.img_delete);
        // A blank or non-"1" flag falls through to the select branch.
        if (AppUtils.isNotBlank(status) && status.equals("1")) {
            holder.setDetail("0");
            v.setBackgroundResource(R.drawable.bg_border_eaeaea_19);
            tv_cai.setTextColor(0xff8c8c8c);
            img_delete.setVisibility(View.GONE);
            ll_delete.setOnClickListener(null);
        } else {
            if (activity.canSelectMore()) {
                holder.setDetail("1");
                v.setBackgroundResource(R.drawable.bg_shop_tuijiancai_item_selected);
                tv_cai.setTextColor(0xfffd8023);
                if (holder.getActive()) {
                    img_delete.setVisibility(View.VISIBLE);
                    // The row is passed in so the delete listener removes this view and no other.
                    ll_delete.setOnClickListener(new NewItemDeleteListener(this, v));
                } else {
                    img_delete.setVisibility(View.GONE);
                    ll_delete.setOnClickListener(null);
                }
            }
        }
        activity.updateAddButton();
    }

}

/*
 * Click handler that closes the given CancelOrNotDialog and runs AppUtils.autoLogin with a
 * ReviewDeleteHandler, which calls deleteComment for the held record once login reports success.
 */
package com.selmevia.www;

import android.view.View;

import app.dialog.CancelOrNotDialog;
import app.model.ItemRecord;
import util.AppUtils;

public class ReviewDeleteListener implements View.OnClickListener
{
	public final ShopDetailAct activity;
	public final CancelOrNotDialog dialog;
	public final ItemRecord record;

	public void onClick(View v)
	{
		this.dialog.dismiss();
		AppUtils.autoLogin(this.activity, new ReviewDeleteHandler(this));
	}

	public ReviewDeleteListener(ShopDetailAct activity, CancelOrNotDialog dialog, ItemRecord record)
	{
		this.activity = activity;
		this.dialog = dialog;
		this.record = record;
	}
}

/*
 * Shows a confirmation screen after paying for an ad. The subject and category from the intent are
 * displayed, together with a note that the ad awaits review and a contact number. onCreate reads
 * the extras, sets up the views and then fills them in that order, because showInfo needs both the
 * views and the fields. Tapping the number opens TelNumPopup to dial it.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import util.AppUtils;
import app.util.PrefsStore;

import app.popup.TelNumPopup;

public class NormalPaySuccessActivity extends BaseActivity implements
		OnClickListener {

	public String subject;
	public String infoId;
	public String category;
	public String telNumber = "";

	public RelativeLayout leftButton;
	public RelativeLayout rightButton;
	public TextView titleText;
	public TextView adTitleText;
	public TextView infoClassText;
	public TextView telText;
	public PrefsStore payHelper;

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(
				NormalPaySuccessActivity.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_normal_pay_success);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		MyApplication.getInstance().addActivity(this);
		payHelper = new PrefsStore(this);
		readIntent();
		initViews();
		showInfo();
	}

	public void readIntent() {
		Intent intent = getIntent();
		subject = intent.getStringExtra("subject");
		infoId = intent.getStringExtra("infoid");
		category = intent.getStringExtra("category");
	}

	public void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setVisibility(View.INVISIBLE);

		titleText = (TextView) findViewById(R.id.tv_title);
		infoClassText = (TextView) findViewById(R.id.tv_info_class);
		adTitleText = (TextView) findViewById(R.id.ad_title);

		telText = findViewById(R.id.tv_tel);
		telText.setOnClickListener(this);
		// The contact number is read through AppUtils.getContactInfo with the key "tel" and
		// appended to the review notice.
		telNumber = AppUtils.getContactInfo(this, "tel");
		telText.setText("请稍等！广告待管理员审核后方可显示，如有疑问请联系： " + telNumber);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_left) {
			finish();
		} else if (id == R.id.tv_tel) {
			// Hyphens are removed before dialing, so "12-34-56" becomes "123456"; the popup is
			// anchored to the title view.
			new TelNumPopup(this, telNumber.replaceAll("-", ""), "dial", "")
					.toggle(titleText);
		}
	}

	public void showInfo() {
		titleText.setText("付款信息");
		infoClassText.setText(category);
		// The subject may contain HTML, so it goes through toSpanned rather than being set as
		// plain text.
		adTitleText.setText(toSpanned(subject));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Wraps Html.fromHtml so the subject's markup is shown as styled text.
	 */
	public Spanned toSpanned(String text) {
		return Html.fromHtml(text);
	}

}

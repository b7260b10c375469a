/*
 * Screen for paying in person, showing the phone number, email, contact name and address read
 * through AppUtils.getContactInfo. Tapping the email row opens a chooser to compose a mail to that
 * address. Tapping the phone row opens a TelNumPopup with the dashes removed. The OK text and the
 * left button both close the screen.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import util.AppUtils;

import app.popup.TelNumPopup;

/**
 *现金支付 
 */
public class CashPayAct extends BaseActivity implements View.OnClickListener{
	public RelativeLayout btnLeft;
	public RelativeLayout btnRight;
	public TextView tvTitle;
	public TextView tvOk;
	public LinearLayout llTel;
	public LinearLayout llEmail;
	public TextView tvContactTel;
	//电话号码
	public String telNumber = "";
	
	public TextView tvContactEmail;
	//邮箱
	public String email = "";
	
	//联系人及地址
	public TextView tvContactName;
	public TextView tvAddress;
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(CashPayAct.class);
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_left:
		// The OK text and the back button both just close the screen.
		case R.id.tv_ok:
			this.finish();
			break;
		case R.id.ll_email:
			// EXTRA_EMAIL expects a String array of recipients, even for a single address.
			String[] mailto = { email };
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
			// The message/rfc822 type steers the chooser toward mail apps.
			sendIntent.setType("message/rfc822");
			Intent i = Intent.createChooser(sendIntent, "选择");
			startActivity(i);
			break;
		case R.id.ll_tel:
			String tel = telNumber.replaceAll("-", "");
			TelNumPopup telNumPopup = new TelNumPopup(this, tel, "dial", "");
			// The popup is anchored on the title view.
			telNumPopup.toggle(tvTitle);
			break;
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null){
			return;
		}
		setContentView(R.layout.act_cash_pay);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper applicationActivityHelper = new ActivityHelper();
		applicationActivityHelper.attach(this);
		initImmersionBar(applicationActivityHelper);
		// app is a field of BaseActivity; registering here pairs with removeActivity in finish.
		app = MyApplication.getInstance();
		app.addActivity(this);
		initViews();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public final void initViews() {
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("当面支付");
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(this);
		llTel = (LinearLayout) findViewById(R.id.ll_tel);
		llTel.setOnClickListener(this);
		llEmail = (LinearLayout) findViewById(R.id.ll_email);
		llEmail.setOnClickListener(this);
		tvContactTel = (TextView) findViewById(R.id.contact_tel);
		// Each detail comes from getContactInfo under its own key: "tel", "adsemail", "name" and
		// "address1".
		telNumber = AppUtils.getContactInfo(this, "tel");
		tvContactTel.setText(telNumber.replaceAll("-", " - "));
		email = AppUtils.getContactInfo(this, "adsemail");
		tvContactEmail = (TextView) findViewById(R.id.contact_email);
		tvContactEmail.setText(email);
		//联系人及地址
		tvContactName = (TextView) findViewById(R.id.tv_lianxi_ren);
		String contactInfo = AppUtils.getContactInfo(this, "name");
		tvContactName.setText(contactInfo);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		String contactInfo2 = AppUtils.getContactInfo(this, "address1");
		tvAddress.setText(contactInfo2);
	}
}

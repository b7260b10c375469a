/*
 * Shows a confirmation screen after a payment. It reads the order details from the launching
 * Intent, fills the labels and offers two ways out. onCreate runs readIntent before initViews and
 * showOrderInfo, because showOrderInfo writes the fields that readIntent sets into the views that
 * initViews finds. The ad link closes this screen and opens AdDetailAct for the same infoid, and
 * the phone label opens a dial popup. The screen adds itself to MyApplication on create and
 * removes itself in finish.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import util.AppUtils;
import app.util.PrefsStore;

import app.popup.TelNumPopup;

public class AliPaySuccessActivity extends BaseActivity implements View.OnClickListener {

	public PrefsStore prefs;
	
	public RelativeLayout btnLeft, btnRight;
	public TextView tvTitle, tvOrderNumber, tvInfoClass, tvAdTitle, tvPayPrice, tvAdUrl, tvTel;

	public String subject, infoId, category, payPrice, payMonth;
	public String aliOrderSum;
	/**
	 * Set in initViews from AppUtils.getContactInfo. onClick strips every '-' before handing it to
	 * the dial popup, so a value "12-34" becomes "1234".
	 */
	public String telNumber = "";
	
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(AliPaySuccessActivity.class);
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.ad_url:
				finish();
				Intent intent = new Intent(this, AdDetailAct.class);
				intent.putExtra("adId", infoId);
				intent.putExtra("isToList", true);
				startActivity(intent);
				break;
			case R.id.tv_tel:
				TelNumPopup telNumPopup = new TelNumPopup(this, telNumber.replaceAll("-", ""),"dial","");
				telNumPopup.toggle(tvTitle);
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a restored instance BaseActivity.onCreate has already run its restore step, and this
		// screen returns without building a layout.
		if (savedInstanceState != null) return;
		setContentView(R.layout.act_ali_pay_success);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper ah = new ActivityHelper();
		ah.setActivity(this);
		initImmersionBar(ah);
		MyApplication.getInstance().addActivity(this);
		prefs = new PrefsStore(this);
		readIntent();
		initViews();
		showOrderInfo();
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 以下自定义方法 
	 */
		
	public void initViews() {
		
		btnLeft = (RelativeLayout)findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout)findViewById(R.id.btn_right);
		btnRight.setVisibility(View.INVISIBLE);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvOrderNumber = (TextView)findViewById(R.id.tv_order_number);
		tvInfoClass = (TextView)findViewById(R.id.tv_info_class);
		tvAdTitle = (TextView)findViewById(R.id.ad_title);
		tvPayPrice = (TextView)findViewById(R.id.tv_pay_price);
		tvAdUrl = (TextView)findViewById(R.id.ad_url);
		tvAdUrl.setOnClickListener(this);
		tvTel = (TextView)findViewById(R.id.tv_tel);
		tvTel.setOnClickListener(this);
		telNumber = AppUtils.getContactInfo(this, "tel");
		tvTel.setText("请稍等！广告待管理员审核后方可显示，如有疑问请联系： "+telNumber);
	}
	
	public void readIntent() {
		Intent intent = getIntent();
		subject = intent.getStringExtra("subject");
		infoId = intent.getStringExtra("infoid");
		// Without an infoid the screen closes. finish() only schedules the close, so onCreate
		// still goes on to initViews and showOrderInfo, and the other extras stay null.
		if (infoId == null) {
			finish();
		} else {
			aliOrderSum = intent.getStringExtra("aliOrderSum");
			category = intent.getStringExtra("category");
			payPrice = intent.getStringExtra("payprice");
			payMonth = intent.getStringExtra("paymonth");
		}
	}
	
	public void showOrderInfo() {
		tvTitle.setText("付款信息");
		// The empty-string prefix makes a null order number show as the text "null" rather than
		// passing null to setText.
		tvOrderNumber.setText("" + aliOrderSum);
		tvInfoClass.setText(category);
		tvAdTitle.setText(toHtml(subject));
		// For example, payprice "50" and paymonth "3" give "$50(含GST) / 3个月".
		tvPayPrice.setText("$"+payPrice+"(含GST) / " + payMonth + "个月");
	}
	
	/**
	 * The subject may carry HTML markup, and fromHtml turns it into styled text for the ad title
	 * label.
	 */
	public Spanned toHtml(String subject) {
		return Html.fromHtml(subject);
	}
	
}

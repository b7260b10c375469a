/*
 * Shows the payment confirmation screen. onCreate reads the ad title, password, ad id and tip
 * message from the launching intent, looks up the views, then fills them, and that order is
 * required because showResult uses both the fields and the views. The back button just closes the
 * screen. Tapping the ad link closes it and opens AdDetailAct for the same ad.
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

import app.util.PrefsStore;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener{
	
	public PrefsStore helper;
	public RelativeLayout backLayout,rightLayout;
	public TextView titleView,tipTitleView,tipContentView,adTitleView,adUrlView,adPasswordView;
	
	public String tipMsg,title,password,adId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On re-creation from saved state nothing below runs, so no layout is set and no fields
		// are filled.
		if(savedInstanceState != null){
			return;
		}
		setContentView(R.layout.act_pay_success);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper barConfig = new ActivityHelper();
		barConfig.attach(this);
		initImmersionBar(barConfig);
		MyApplication.getInstance().addActivity(this);
		
		helper = new PrefsStore(this);
	
		// Must run before showResult, which reads these fields; the extras come from
		// PaypalPay.paySuccess in the ad flow.
		readIntentExtras();
		initViews();
		showResult();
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

	public void initViews() {
		backLayout = (RelativeLayout)findViewById(R.id.btn_left);
		backLayout.setOnClickListener(this);
		
		rightLayout = (RelativeLayout)findViewById(R.id.btn_right);
		rightLayout.setVisibility(View.INVISIBLE);
		
		titleView = (TextView)findViewById(R.id.tv_title);
		tipTitleView = (TextView)findViewById(R.id.tip_title);
		tipContentView = (TextView)findViewById(R.id.tip_content);
		adTitleView = (TextView)findViewById(R.id.ad_title);
		adUrlView = (TextView)findViewById(R.id.ad_url);
		adUrlView.setOnClickListener(this);
		adPasswordView = (TextView)findViewById(R.id.ad_password);
	}
	
	public void readIntentExtras(){
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		password = intent.getStringExtra("password");
		adId = intent.getStringExtra("adId");
		tipMsg = intent.getStringExtra("tipMsg");
	}
	
	/**
	 * Needs initViews to have run first, or the view fields are still null.
	 */
	public void showResult(){
		titleView.setText("支付成功");
		// tipMsg is HTML from the payment page and is shown as styled text.
		tipContentView.setText(parseHtml(tipMsg));
		// Html.fromHtml is concatenated with strings, so the markup is reduced to plain text. For
		// example, title "<b>Flat</b>" and adId "42" show "Flat" followed by the fixed label and
		// 42 in parentheses.
		adTitleView.setText(Html.fromHtml(title) + "(信息编码：" + adId + ")");
		adPasswordView.setText(password);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Removes this screen from the app's activity registry by class before the normal finish.
		MyApplication.getInstance().removeActivity(PaySuccessActivity.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
			
		case R.id.ad_url:
			// Closes this screen first so going back from the detail page does not return here.
			// The isToList extra is passed on to AdDetailAct.
			finish();
			Intent adIntent = new Intent(PaySuccessActivity.this,AdDetailAct.class);
			adIntent.putExtra("adId", adId);
			adIntent.putExtra("isToList", true);
			startActivity(adIntent);
			break;
		}
	}

	
	public Spanned parseHtml(String content){
		return Html.fromHtml(content);
	}
	
}

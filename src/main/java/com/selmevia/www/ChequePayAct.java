/*
 * Shows how to pay by cheque or postal money order. The price, a reference id and the source come
 * from the intent extras, and the payee, address and GST text come from AppUtils.getContactInfo.
 * When the source is blank it defaults to "from_ad", which selects the advert wording for the
 * reference-number line. The OK text and the left button both close the screen.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import util.AppUtils;

/**
 *支票支付
 */
public class ChequePayAct extends BaseActivity implements View.OnClickListener{
	public RelativeLayout btnLeft;
	public RelativeLayout btnRight;
	public TextView tvTitle;
	//支付价格
	public String price = "";
	//信息编号
	public String infoId = "";
	public TextView tvTitleTip;
	public TextView tvInfoNumber;
	public TextView tvOk;
	public TextView tvTitleTip2;
	
	public TextView tvPayee;
	
	public TextView tvAddress;
	
	/**
	 * Only "from_ad" and "from_dianpu" change the reference line; any other value leaves its
	 * layout text unchanged.
	 */
	public String from = "";
	
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(ChequePayAct.class);
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_left:
		// Both controls only close the screen; nothing is submitted.
		case R.id.tv_ok:
			this.finish();
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null){
			return;
		}
		setContentView(R.layout.act_cheque_pay);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper applicationActivityHelper = new ActivityHelper();
		applicationActivityHelper.attach(this);
		initImmersionBar(applicationActivityHelper);
		app = MyApplication.getInstance();
		app.addActivity(this);
		Intent intent = getIntent();
		// A missing price or infoId extra comes back null, and string concatenation then writes it
		// as the text "null".
		price = intent.getStringExtra("price");
		infoId = intent.getStringExtra("infoId");
		from = intent.getStringExtra("from");
		// A blank source falls back to "from_ad", so the advert wording is the default.
		if(AppUtils.isBlank(from)) {
			from = "from_ad";
		}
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
		tvTitle.setText("支票或邮政汇单");;
		tvTitleTip = (TextView) findViewById(R.id.cheque_title_tip);
		// With price "50" the tip ends "您需要支付$50加元+5%GST"; the 5% GST is text only and is not
		// added to the price.
		tvTitleTip.setText("如果您选择支票(Check)或邮政汇款(money order)方式付费，您需要支付$" + price + "加元+5%GST");
		tvInfoNumber = (TextView) findViewById(R.id.tv_info_number);
		if(from.equals("from_ad")) {
			tvInfoNumber.setText("请在支票上注明您的广告编号：" + infoId);
		}else if(from.equals("from_dianpu")) {
			tvInfoNumber.setText("请在支票上注明您的店铺编号：" + infoId);
		}
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(this);

		tvTitleTip2 = (TextView) findViewById(R.id.cheque_title_tip2);
		tvPayee = (TextView) findViewById(R.id.tv_shoukuan_ren);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		
		String GST = AppUtils.getContactInfo(this, "GST");
		// The "GST" contact value is shown after the prefix "我们的".
		tvTitleTip2.setText("我们的" + GST);
		
		String Company = AppUtils.getContactInfo(this, "Company");
		tvPayee.setText(Company);
		
		String address = AppUtils.getContactInfo(this, "address");
		tvAddress.setText(address);
	}
}

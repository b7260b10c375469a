/*
 * Payment-success screen that shows the price and month count passed in the intent, and copies a
 * fixed web address to the clipboard when its row or text is tapped. onCreate registers the screen
 * with MyApplication, builds the views, then reads both extras and fills the two labels. finish
 * removes the screen from the registry and plays the reverse slide animation.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import app.util.PrefsStore;

public class ShopPaySuccessAct extends BaseFragment implements View.OnClickListener {

	public static ShopPaySuccessAct instance;
	public RelativeLayout leftButton, rightButton;
	public TextView rightText;
	public MyApplication app48;
	
	public PrefsStore newsRequest;
	public boolean destroyed = false,pending = false;
	public LinearLayout urlLayout;
	public TextView urlText;
	public TextView priceText,monthText;
	public String price = "";
	public String month = "";

	public final void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		
		rightText = (TextView) findViewById(R.id.tv_right);
		rightText.setText("");
		
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("\u652f\u4ed8\u6210\u529f");
		
		urlLayout = (LinearLayout) findViewById(R.id.ll_url);
		urlLayout.setOnClickListener(this);
		
		urlText = (TextView) findViewById(R.id.tv_url);
		urlText.setOnClickListener(this);
		
		priceText = (TextView) findViewById(R.id.tv_price);
		monthText = (TextView) findViewById(R.id.tv_month);
	}

	/**
	 * Must run after initViews and after the extras are read; a missing extra is null, and string
	 * concatenation prints it as the text "null".
	 */
	public final void showPayInfo() {
		rightButton.setVisibility(View.INVISIBLE);
		priceText.setText("\uff08"+price+"\u52a0\u5143\uff09");
		monthText.setText("\uff08"+month+"\u4e2a\u6708\uff09");
	}

	@Override
	public void finish() {
		// Unregisters the screen before finishing; the reverse slide animation is set after
		// super.finish so that it applies to this exit.
		MyApplication.getInstance().removeActivity(ShopPaySuccessAct.class);
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.ll_url:
		case R.id.tv_url:
			ClipboardManager cmb = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
			// The row and its text view share this case, so tapping either one copies the same
			// fixed address, then navigateTo is called with a short message.
			cmb.setText("https://dp.classifieds.example/vip");
			navigateTo("\u590d\u5236\u6210\u529f");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// recreated from saved state: skip setup
			return;
		}
		// The static instance is set before layout and cleared again in onDestroy.
		ShopPaySuccessAct.instance = this;
		setContentView(R.layout.act_shop_pay_success);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		setImmersionBarConfig(helper);

		
		
		app48=MyApplication.getInstance();
		app48.addActivity(this);
		newsRequest = new PrefsStore(this);
		
		// Views are built before the extras are read because showPayInfo writes into priceText and
		// monthText.
		initViews();
		
		Intent intent = getIntent();
		price = intent.getStringExtra("price");
		month = intent.getStringExtra("month");
		
		showPayInfo();
	}
	
	  @Override
		public void onDestroy() {
			super.onDestroy();
			destroyed = true;
			// Clearing the static reference stops other code from reaching this screen once it is
			// destroyed.
			ShopPaySuccessAct.instance = null;
		}
	  
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the analytics session, matching the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

/*
 * Shows a thank-you screen after a shop error report or complaint and closes on any of its three
 * buttons. onCreate reads the "from" extra, defaulting to FROM_SHOP_BAOCUO, and initView picks the
 * two tip texts from it. Each call to finish unregisters the screen from the application's list
 * and plays the reverse slide animation.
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
import app.util.PrefsStore;

public class ShopBaocuoSuccess extends BaseActivity implements View.OnClickListener{

	public RelativeLayout btnLeft;
	public RelativeLayout btnRight;
	public TextView titleView;
	public TextView backView;
	public TextView tipsView1;
	public TextView tipsView2;
	public static final String FROM_SHOP_BAOCUO = "shop_baocuo";
	public static final String FROM_SHOP_TOUSU = "shop_tousu";
	
	
	public String from = FROM_SHOP_BAOCUO;
	
	public PrefsStore userInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a restored instance no layout is set and initView does not run.
		if(savedInstanceState!=null){
			return;
		}
		setContentView(R.layout.act_shop_baocuo_success);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper mactivityHelper = new ActivityHelper();
		mactivityHelper.attach(this);
		initImmersionBar(mactivityHelper);
		
		MyApplication.getInstance().addActivity(this);
		
		userInfo = new PrefsStore(this);
		
		Intent mintent = getIntent();
		from = mintent.getStringExtra("from");
		// A missing or blank extra is treated as a shop error report.
		if(AppUtils.isBlank(from)){
			from = FROM_SHOP_BAOCUO;
		}
		
		initView();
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

	@Override
	public void finish(){
		MyApplication.getInstance().removeActivity(ShopBaocuoSuccess.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.btn_left){
			finish();
		}else if(id==R.id.btn_right){
			finish();
		}else if(id==R.id.tv_back){
			finish();
		}
	}

	public final void initView(){
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		// The left button is hidden, so the right button and tv_back are the visible ways to
		// close; all three just call finish().
		btnLeft.setVisibility(View.INVISIBLE);
		
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		// The title is cleared to an empty string.
		titleView.setText("");
		
		backView = (TextView) findViewById(R.id.tv_back);
		backView.setOnClickListener(this);
		
		tipsView1 = (TextView) findViewById(R.id.tv_tips_1);
		tipsView2 = (TextView) findViewById(R.id.tv_tips_2);
		// Only the two FROM_ constants set text; any other value leaves whatever tip text the
		// layout defines.
		if(from.equals(FROM_SHOP_BAOCUO)){
			tipsView1.setText("感谢您的提交");
			tipsView2.setText("您的反馈已经收到，我们将尽快核实与更正!");
		}else if(from.equals(FROM_SHOP_TOUSU)){
			tipsView1.setText("感谢您的投诉");
			tipsView2.setText("您的反馈已经收到，我们将尽快核实与处理!");
		}
	}
	
}

/*
 * Confirmation screen opened by ShopBaocuoAct_New after a report is accepted. The "from" extra
 * picks the back-button label and the thank-you message, and a blank value counts as a shop error
 * report. Shop sources label the button "return to shop", and every other value gets a plain
 * "return". The back button, like btn_left and btn_right, only calls finish, which unregisters the
 * screen and plays the reverse slide animation.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import util.AppUtils;
import app.util.PrefsStore;

public class ShopBaocuoSuccess_New extends BaseActivity implements View.OnClickListener{

	public TextView backView;
	public TextView tipsView;

	public static final String FROM_SHOP_BAOCUO = "shop_baocuo";
	public static final String FROM_SHOP_TOUSU = "shop_tousu";
	public static final String FROM_PIC_BAOCUO = "pic_baocuo";
	public static final String FROM_PIC_TOUSU = "pic_tousu";
	
	
	public String from = FROM_SHOP_BAOCUO;
	
	public PrefsStore userInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance skips the layout and initView entirely.
		if(savedInstanceState!=null){
			return;
		}
		setContentView(R.layout.act_shop_baocuo_success_new);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);
		
		MyApplication.getInstance().addActivity(this);
		
		userInfo = new PrefsStore(this);
		
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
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
		MyApplication.getInstance().removeActivity(ShopBaocuoSuccess_New.class);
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
		
		backView = (TextView) findViewById(R.id.tv_back);
		backView.setOnClickListener(this);
		// For example, FROM_PIC_BAOCUO gets the plain label, while both shop constants get the
		// shop label.
		if(from.equals(FROM_SHOP_BAOCUO)||from.equals(FROM_SHOP_TOUSU)){
			backView.setText("返回商家");
		}else{
			backView.setText("返回");
		}
		
		tipsView = (TextView) findViewById(R.id.tv_tips_2);
		// Picture reports and both complaint sources share the "verify and handle" wording. A
		// value that matches none of the four constants leaves the layout's own text in tv_tips_2.
		if(from.equals(FROM_SHOP_BAOCUO)){
			tipsView.setText("感谢您的反馈，\n我们将尽快核实与更正！");
		}else if(from.equals(FROM_SHOP_TOUSU)||from.equals(FROM_PIC_BAOCUO)||from.equals(FROM_PIC_TOUSU)){
			tipsView.setText("感谢您的反馈，\n我们将尽快核实与处理！");
		}
	}
	
}

/*
 * Shows a help-and-feedback screen whose two rows open MyFeedBack and MyHelp, while the title
 * bar's back button closes it. onCreate sets the layout, registers the activity with MyApplication
 * and wires the listeners through initViews; finish() unregisters it again, so the two stay
 * paired.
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

public class AboutHelp extends BaseActivity implements View.OnClickListener{
	public RelativeLayout backButton;
	public TextView titleView;
	public RelativeLayout rightButton;
	public RelativeLayout feedbackLayout;
	public RelativeLayout helpLayout;
	@Override
	public void finish() {
		// Unregisters before finishing so the application's activity list no longer holds this
		// screen; the exit animation mirrors the enter animation set in onCreate.
		MyApplication.getInstance().removeActivity(AboutHelp.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.rl_feedback:
			intent = new Intent(this, MyFeedBack.class);
			startActivity(intent);
			break;
		case R.id.rl_help:
			intent = new Intent(this, MyHelp.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation from saved state the method stops here, so no layout is set and the view
		// fields stay null.
		if(savedInstanceState != null) return;
		
		setContentView(R.layout.act_about_help);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		
		MyApplication.getInstance().addActivity(this);
		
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
	
	//初始化界面，添加自己所需要的事件监听器
	public final void initViews(){
		backButton = (RelativeLayout)findViewById(R.id.btn_left);
		backButton.setOnClickListener(this);
		rightButton = (RelativeLayout)findViewById(R.id.btn_right);
		// The shared title bar's right button has no use here; INVISIBLE hides it but keeps its
		// space in the layout.
		rightButton.setVisibility(View.INVISIBLE);
		titleView =  (TextView)findViewById(R.id.tv_title);
		titleView.setText("帮助/反馈");
		
		feedbackLayout = (RelativeLayout)findViewById(R.id.rl_feedback);
		feedbackLayout.setOnClickListener(this);
		helpLayout = (RelativeLayout)findViewById(R.id.rl_help);
		helpLayout.setOnClickListener(this);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	
	}

	
}

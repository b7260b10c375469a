/*
 * Shows a screen for the catId passed in the launching intent. The header title comes from
 * AppUtils.getCategoryTitle, and an InfoClassPage built for the same id has its root view added to
 * the content container before lazyLoad is called. Header buttons either finish the screen or open
 * SearchAct. Opening and closing use mirrored slide animations.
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

import app.shop.InfoClassPage;

import util.AppUtils;

public class InfoClass extends BaseActivity implements View.OnClickListener {

	public LinearLayout rightButton;
	public RelativeLayout leftButton;
	public TextView titleView;
	public LinearLayout contentView;
	public InfoClassPage contentLoader;
	public String catId = "";
	public String title = "";

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(InfoClass.class);
		super.finish();
		// Called after super.finish so the exit uses the reverse of the slide set in onCreate.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent();
			intent.setClass(this, SearchAct.class);
			// SearchAct receives a fixed tab label under the key tab.
			intent.putExtra("tab", "资讯");
		    startActivity(intent);	
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation from saved state the method returns before setting the layout, so no views
		// or contentLoader exist; onDestroy checks for null to cover this case.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_info_class);

		ActivityHelper ac = new ActivityHelper();
		ac.setActivity(this);
		ac.setHeaderViewId(R.id.ll_header);
		initImmersionBar(ac);

		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		catId = getIntent().getStringExtra("catId");
		// title must be set before initViews runs, because initViews writes it into the header.
		title = AppUtils.getCategoryTitle(catId);
		initViews();
		
		contentLoader = new InfoClassPage(this,catId);
		// contentView is assigned inside initViews, so this line must follow that call.
		contentView.addView(contentLoader.getRootView());
		contentLoader.lazyLoad();
	}

	@Override
	public void onDestroy() {
		if(contentLoader!=null){
			// Tells the page the screen is being destroyed before the base teardown runs.
			contentLoader.setStopped(true);
		}
		super.onDestroy();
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
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (LinearLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title_head);
		titleView.setText(title);
		contentView = (LinearLayout) findViewById(R.id.ll_view);
	}
}

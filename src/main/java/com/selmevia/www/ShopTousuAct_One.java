/*
 * Shows a fixed list of reasons for a shop complaint or a picture report and passes the chosen one
 * to ShopTousuAct_Two. onCreate reads "sid" and "type" from the launching intent, and type falls
 * back to "shop" when blank. initViews then sets the title from type, and loadReasons fills the
 * list with labels coded "1" upward. Tapping a row starts ShopTousuAct_Two with that code and the
 * sid. The static instance field lets ShopTousuAct_Two close this screen after a successful
 * submission.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.ComplaintTypeAdapter;
import model.ActivityHelper;
import app.model.StatusRecord;
import util.AppUtils;
import app.util.PrefsStore;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShopTousuAct_One extends BaseActivity implements View.OnClickListener {

	public ListView listView;
	public ComplaintTypeAdapter adapter;
	public RelativeLayout leftButton, rightButton;
	public TextView titleView;
	public TextView tipsView;
	public PrefsStore prefs;
	public String sid = "";
	public boolean initialized = false;
	public boolean pendingLoad = true;
	public ArrayList<StatusRecord> reasons = new ArrayList<StatusRecord>();
	public String selectedSort = "";
	public static final String TYPE_SHOP = "shop";
	public static final String TYPE_PIC = "pic";
	public String type = TYPE_SHOP;
	/**
	 * Set in onCreate and onResume and cleared in onDestroy; ShopTousuAct_Two reads it to finish
	 * this screen after its request succeeds, so it can be null at that moment.
	 */
	public static ShopTousuAct_One instance = null;
	
	@Override
	public void finish() {
		// Drops this screen from the application's activity list before closing; calling
		// overridePendingTransition after super.finish plays the reverse of the entry slide.
		MyApplication.getInstance().removeActivity(ShopTousuAct_One.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreation from saved state returns here, so layout, extras and list setup only run on
		// a fresh start.
		if (savedInstanceState != null) return;
		instance = this;
		setContentView(R.layout.act_shop_tousu_one);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);

		app = MyApplication.getInstance();
		app.addActivity(this);

		Intent intent = getIntent();
		this.sid = intent.getStringExtra("sid");
		// The title and both branches of loadReasons key off this value; anything other than
		// "shop", "pic" included, gets the report wording and reason list.
		this.type = intent.getStringExtra("type");
		if(AppUtils.isBlank(type)){
			type = TYPE_SHOP;
		}
		this.initialized = false;
		pendingLoad = true;
		prefs = new PrefsStore(this);
		initViews();
		loadReasons();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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
		if (savedState != null) return;
		instance = this;
	}

	@SuppressLint("ClickableViewAccessibility")
	public final void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		// The right header button is hidden, and onClick has no branch for its id.
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		if(this.type.equals(TYPE_SHOP)){
			titleView.setText("选择投诉原因");
		}else{
			titleView.setText("选择举报原因");
		}
		
		listView = (ListView) findViewById(R.id.listview_tousu);
	}
	
	public final void goBack() {
		finish();
	}

	/**
	 * Builds one StatusRecord per fixed label, with the label as owner and its 1-based position as
	 * code. In the shop list the third label, "人身威胁/骚扰", gets code "3". Records are appended to
	 * reasons, which both the adapter and the click handler index by position.
	 */
	public final void loadReasons() {
		if(this.type.equals(TYPE_SHOP)){
			String[] queryArray = {"违规炒作","虚假广告","人身威胁/骚扰","内容抄袭","食品/质量/安全问题","其他原因"};
			for (int i = 0; i < queryArray.length; i++) {
				StatusRecord sr = new StatusRecord();
				sr.setOwner(queryArray[i]);
				sr.setCode(""+(i+1));
				reasons.add(sr);
			}
			adapter = new ComplaintTypeAdapter(ShopTousuAct_One.this, reasons);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view,
								int position, long id) {
							// The tapped position maps straight to its code because reasons was
							// filled in the order the adapter shows it.
							String sort = reasons.get(position).getCode();
							Intent intent = new Intent();
							intent.setClass(ShopTousuAct_One.this,
									ShopTousuAct_Two.class);
							intent.putExtra("sort", sort);
							// No "type" extra is sent in this branch, so ShopTousuAct_Two falls
							// back to "shop" itself.
							intent.putExtra("sid", sid);
							startActivity(intent);
						}
					});
		}else{
			String[] queryArray = {"违法信息","假冒品牌","疑似欺诈","人身攻击","泄露隐私","垃圾广告","其他原因"};
			for (int i = 0; i < queryArray.length; i++) {
				StatusRecord sr = new StatusRecord();
				sr.setOwner(queryArray[i]);
				sr.setCode(""+(i+1));
				reasons.add(sr);
			}
			adapter = new ComplaintTypeAdapter(ShopTousuAct_One.this, reasons);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view,
								int position, long id) {
							String sort = reasons.get(position).getCode();
							Intent intent = new Intent();
							intent.setClass(ShopTousuAct_One.this,ShopTousuAct_Two.class);
							intent.putExtra("sort", sort);
							intent.putExtra("sid", sid);
							// type is forwarded here, so the second screen uses the picture
							// wording and sends request type "3".
							intent.putExtra("type", type);
							startActivity(intent);
						}
					});
		}
		
	}

}

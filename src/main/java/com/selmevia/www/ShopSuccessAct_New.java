/*
 * Shows the result screen after a shop request and offers to copy a redemption code or continue to
 * payment. onCreate reads shopName, shopId, pay_option and duihuanma from the intent, binds the
 * views and shows the logged-in or logged-out tips. Tapping the continue row parses pay_option
 * into a Bundle and calls AppUtils.autoLogin with a Handler. Only a reply with what 2 finishes
 * this screen and opens PostNeedPayActivity_Shop with the names and the Bundle. isRequesting
 * blocks overlapping logins, and isDestroy makes late Handler replies do nothing.
 */
package com.selmevia.www;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import app.util.PrefsStore;

import util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopSuccessAct_New extends BaseFragment implements View.OnClickListener {
	
	//返回
	public RelativeLayout btnLeft;
	public RelativeLayout btnRight;
	public TextView tvRight;
	//登录提示
	public LinearLayout loginTips;
	//未登录提示
	public RelativeLayout noLoginTips;
	public LinearLayout llGuanliyuan;
	//复制兑换码
	public LinearLayout llDuihuanma;
	//兑换码
	public TextView tvDuihuanma;
	
	public PrefsStore userPrefs;//返回的uid 和 loginautokey 保存
	public MyApplication app52;    //基础集合
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it points at this screen only while it is
	 * alive.
	 */
	public static ShopSuccessAct_New instance;
	
	/**
	 * Read by the autoLogin Handler so that replies arriving after onDestroy do nothing.
	 */
	public boolean isDestroy = false;//判断界面是否销毁
	
	//是否正在请求
	public boolean isRequesting = false;
	
	//商户名字
	public String shopName = "";
	//商户id
	public String shopId = "";
	//可用套餐
	public String payOption = "";	
	//兑换码
	public String duihuanma = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a restore, onCreate returns before setContentView, so no view, pref or extra field is
		// set up on that path.
		if (null != savedInstanceState) {
			return;
		}
		instance = this;
		setContentView(R.layout.act_shop_success_new);
 		overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);

         ActivityHelper ac=new ActivityHelper();

         ac.attach(this);
		setImmersionBarConfig(ac);

		app52 = MyApplication.getInstance();
		app52.addActivity(this);
		userPrefs = new PrefsStore(this);

		Intent intent = getIntent();

		shopName = intent.getStringExtra("shopName");
		// Each extra that AppUtils.isBlank rejects becomes an empty string, so later checks and
		// setText see a plain string.
		if(AppUtils.isBlank(shopName))shopName = "";
		shopId = intent.getStringExtra("shopId");
		if(AppUtils.isBlank(shopId))shopId = "";
		payOption = intent.getStringExtra("pay_option");
		if(AppUtils.isBlank(payOption))payOption = "";
		duihuanma = intent.getStringExtra("duihuanma");
		if(AppUtils.isBlank(duihuanma))duihuanma = "";

		System.out.println("print info shopName = " + shopName + ", shopId = " + shopId+", pay_option = "+payOption+", duihuanma = "+duihuanma);
		
		// initViews puts duihuanma into its TextView, so the extras must be read first, and
		// hideRightButton needs btnRight, which initViews assigns.
		initViews();
		hideRightButton();
		
		// 判断用户是否登录
		if (userPrefs.getString("uid").equals("") || userPrefs.getString("loginautokey").equals("")) 
		{
			//没有登录
			loginTips.setVisibility(View.GONE);
			noLoginTips.setVisibility(View.VISIBLE);
		} 
		else 
		{
			loginTips.setVisibility(View.VISIBLE);
			noLoginTips.setVisibility(View.GONE);
		}
		
	}

	public final void initViews(){
		btnLeft = (RelativeLayout)findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout)findViewById(R.id.btn_right);
		btnRight.setOnClickListener(this);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvRight.setText("");
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("等待审核");
		
		//已登录
		loginTips = (LinearLayout) findViewById(R.id.login_tips);
		//未登录
		noLoginTips = (RelativeLayout) findViewById(R.id.no_login_tips);
		llGuanliyuan = (LinearLayout) findViewById(R.id.ll_guanliyuan);
		llGuanliyuan.setOnClickListener(this);
		//复制兑换吗
		llDuihuanma = (LinearLayout) findViewById(R.id.ll_duihuanma);
		llDuihuanma.setOnClickListener(this);
		//兑换码
		tvDuihuanma = (TextView) findViewById(R.id.tv_duihuanma);
		tvDuihuanma.setText(duihuanma);
	}
	
	@Override
	public void finish() {
		// Removes this class from the app's activity list before finishing, then plays the reverse
		// of the entry animation.
		MyApplication.getInstance().removeActivity(ShopSuccessAct_New.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_left:
			finish();
			break;
			
		case R.id.ll_duihuanma://复制消费码
			// Copies only a non-blank code, through the android.text ClipboardManager.
			if(AppUtils.isNotBlank(duihuanma))
			{
				//复制兑换码
				ClipboardManager c = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
				c.setText(duihuanma);
				navigateTo("复制成功");
			}
			break;
			
		case R.id.ll_guanliyuan://继续下单
			if(!isLoggedIn()){
				openLogin();
				return;
			}
			// Ignores taps while an autoLogin started here has not answered yet.
			if( isRequesting ) return;		
			
			try {
				// The literal text "null" counts as having no pay options, so the message in the
				// else branch is shown.
				if( AppUtils.isNotBlank(payOption) && !payOption.equals("null"))
				{
					if(userPrefs.getString("uid").equals("")||userPrefs.getString("loginautokey").equals("")){
						startActivity( new Intent(this,LoginAct.class) );
					}else{
						
						JSONArray ds = new JSONArray(payOption);
						
						Bundle myBundle = new Bundle();
						
						// Each JSON element i becomes key "payOption"+i holding price, month, an
						// empty slot, payprice and serviceprice, so two elements give payOption0
						// and payOption1; a missing key throws into the catch below.
						for(int i = 0; i < ds.length(); i++)
						{						
							// price, month, "", payprice, serviceprice
							JSONObject thisJsonobject = ds.getJSONObject(i);
							String[] thisarray = { thisJsonobject.getString("price"), thisJsonobject.getString("month"),
									"", thisJsonobject.getString("payprice"), thisJsonobject.getString("serviceprice")};
							myBundle.putStringArray("payOption"+i, thisarray);
						}
						
						// 验证当前登录状态
						isRequesting = true;
						AppUtils.autoLogin(this, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);

								if( isDestroy ) return;
								
								switch(msg.what)
								{
								
									// what 1 is a timeout, 2 is a confirmed login, 3 and 0 carry
									// an errorStr; all four branches reset isRequesting.
									case 1:
										navigateTo("请求超时，请检查网络后重试");
										isRequesting = false;
										break;
									case 2:
										isRequesting = false;
										
										if( isDestroy ) return;
										
										// Closes this screen before opening the payment screen,
										// which receives the parsed options as payBundle.
										finish();
										
										Intent intent = new Intent();
										intent.setClass(ShopSuccessAct_New.this,PostNeedPayActivity_Shop.class);
										intent.putExtra("shopName" , shopName);
										intent.putExtra("shopId" , shopId);
										intent.putExtra("payBundle", myBundle);							
										startActivity(intent);	
										
										break;
									case 3:
										navigateTo(msg.getData().getString("errorStr"));
										isRequesting = false;
										break;
									case 0:
										navigateTo(msg.getData().getString("errorStr"));
										isRequesting = false;
										break;
								}
							}
						});
					}	
				}else{
					
					navigateTo("无支付价格");
				}
			}catch( Exception e) {
				// Any parse or lookup failure reaches the user as the exception text.
				navigateTo(e.toString());
			}
			
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		instance = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume so MobclickAgent can time this screen.
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	//隐藏右侧按钮
	public final void hideRightButton()
	{
		btnRight.setVisibility(View.INVISIBLE);
	}
	
}

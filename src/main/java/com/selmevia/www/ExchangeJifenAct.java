/*
 * Lets a logged-in user turn points into coins at 100 points per coin. onCreate builds the views
 * and title, then loginAuto refreshes the session through AppUtils.autoLogin, and on success
 * loadTotalJifen fetches the point balance into totalJifen. The next-step button checks the typed
 * amount against that balance and the multiple-of-100 rule before a confirmation dialog whose
 * positive button calls exchangeJifen. Both network calls follow the same pattern: the destroyed
 * flag stops response callbacks after onDestroy, and a busy flag (requesting or exchanging) blocks
 * duplicate requests. On session errors, the callbacks either clear the stored credentials or run
 * a fresh auto-login and retry.
 */
package com.selmevia.www;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.dialog.ConfirmDialog;

import model.ActivityHelper;

import java.util.HashMap;
import java.util.Map;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.ApiClient;

import org.json.JSONObject;

import callback.ResultCallback;

public class ExchangeJifenAct extends BaseActivity implements OnClickListener{
	/**
	 * Set in onDestroy; each response callback and the loginAuto handler return at once when it is
	 * true, so no views or prefs are touched on a dead activity.
	 */
	private boolean destroyed = false;
	private RelativeLayout leftLayout,rightLayout;
	private TextView titleText = null,rightText=null;
	private String tempValue,inputNums;
	private MyApplication app7 = null;
	/**
	 * Assigned in onCreate and cleared in onDestroy, so it is null whenever no created instance of
	 * this screen is alive.
	 */
	public static ExchangeJifenAct instance = null;
	
	private PrefsStore prefs = null;
	
	private Button nextButton = null;
	private EditText jifenEdit = null;
	private TextView totalJifenText = null,tipsText = null;
	
	private boolean initialized = true;
	private boolean exchanging = false;
	/**
	 * Balance as the string the server returned. Because it starts at "0", the balance check in
	 * onClick rejects every positive amount until loadTotalJifen succeeds.
	 */
	private String totalJifen = "0";
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When the activity is restored from saved state, it returns right after super.onCreate,
		// so no layout, listeners or login run in that case.
		if(savedInstanceState!=null)
		{
			return;
		}
		
		setContentView(R.layout.act_exchange_jifen);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper activityUtils = new ActivityHelper();
		activityUtils.setup(this);
		initImmersionBar(activityUtils);
		
		initialized = true;
		//当前activity添加到app控制
		this.app7 = MyApplication.getInstance();
		// Registered here and removed by class in finish().
		this.app7.addActivity(this);
		
		//获取设置信息
		this.prefs = new PrefsStore(ExchangeJifenAct.this);
		//赋值当前activity
		instance = ExchangeJifenAct.this;
		
		//初始化视图
		this.initViews();
		
		// initTitle uses titleText and rightText, which initViews assigns, so it must run after
		// it.
		this.initTitle();
		
		//开始自动登录
		this.loginAuto();
	}
	
	public void onResume() {
		super.onResume();
		
		// MobclickAgent.onResume pairs with onPause below so the analytics agent can time each
		// visit to this screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		this.destroyed = true;
		instance = null;
	}
	
	/**
	 * Guards loadTotalJifen against overlapping requests. Each TotalJifenCallback path clears it
	 * unless the screen is already destroyed.
	 */
	private boolean requesting = false;
	public void loadTotalJifen()
	{
		if(!this.isLoggedIn())
		{
			this.showNoNetworkTip();
			return;
		}
		if(this.requesting == true)
		{
			return;
		}
		this.requesting = true;
		this.showLoading2("加载中...");
		Map<String,String> params = new HashMap<String,String>();
		params.put("controlAction", "public/get_jinbi_jifen");
		params.put("sessionid", this.prefs.getString("userSessionID"));
		// The balance request uses a 15-second timeout, and its outcome arrives in
		// TotalJifenCallback.
		ApiClient.postDefault(this, params, 15000, new TotalJifenCallback());
	}
	/**
	 * 获取金币积分总数
	 *
	 */
	class TotalJifenCallback implements ResultCallback
	{
		@Override
		public void handleErrorStr(String errorStr) {
			if(destroyed)
			{
				return ;
			}
			requesting = false;
			dismissLoading();
			
			// Wipes the stored login keys, which leaves uid and loginautokey empty so a later
			// loginAuto goes straight to LoginAct. This screen itself is not finished.
			if(errorStr.equals("forceRelogin"))
			{
				prefs.putString("loginautokey", "");
				prefs.putString("uid", "");
				prefs.putString("user_name", "");
				prefs.putString("userSessionID", "");
				startActivity(new Intent(ExchangeJifenAct.this,LoginAct.class));
			}else if(errorStr.equals("forceloginauto"))
			{
				prefs.putString("userSessionID", "");
				AppUtils.autoLogin(ExchangeJifenAct.this, new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							case 2:
								loadTotalJifen();
								break;
							case 1:
								showToast("请求超时，请检查网络后重试");
								break;
							case 0:
							case 3:
								showToast(msg.getData().getString("errorStr"));
								break;
						}
					}
				});
			}else
			{
				showToast(errorStr);
			}
		}

		@Override
		public void handleOkResult(JSONObject resultObject) {
			if(destroyed)
			{
				return ;
			}
			try {
				// getString throws if the key is missing; the empty catch then leaves the balance
				// and its text unchanged, while the flag and loading view below are still reset.
				totalJifen = resultObject.getString("jifen_nums");
				totalJifenText.setText(""+totalJifen);
			} catch (Exception e) {
				
			}
			
			requesting = false;
			dismissLoading();
		}

		@Override
		public void handleTimeOut() {
			if(destroyed)
			{
				return ;
			}
			requesting = false;
			showToast("请求超时，请检查网络后重试");
			dismissLoading();
		}

		@Override
		public void handleUnknowResult(String errorStr) {
			if(destroyed)
			{
				return ;
			}
			requesting = false;
			showToast(errorStr);
			dismissLoading();
		}
	}
	
	/**
	 * Keeps loginAuto from starting a second auto-login while one is pending.
	 */
	private boolean autoLoginRunning = false;
	/**
	 * 自动登录
	 */
	private void loginAuto()
	{
		if(this.isLoggedIn()==false)
		{
			this.showNoNetworkTip();
			this.finish();
			return ;
		}
		if(this.autoLoginRunning==true)
		{
			return ;
		}
		// If either uid or loginautokey is empty, no auto-login is attempted: LoginAct opens and
		// this screen closes.
		if(this.prefs.getString("uid").equals("")==true||this.prefs.getString("loginautokey").equals("")==true)
		{
			Intent i = new Intent(this,LoginAct.class);
			this.startActivity(i);
			this.finish();
		}else
		{
			this.autoLoginRunning = true;
			this.showLoading2("加载中...");
			// The Handler is built on the thread running onCreate, so handleMessage runs there.
			// What 2 leads to the balance load, 1 shows the timeout toast, and 0 or 3 show the
			// errorStr carried in the message bundle.
			AppUtils.autoLogin(ExchangeJifenAct.this, new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(destroyed)
					{
						return;
					}
					dismissLoading();
					switch (msg.what) {
						case 2:
							autoLoginRunning = false;
							if(destroyed)
							{
								return;
							}
							loadTotalJifen();
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							autoLoginRunning = false;
							break;
						case 0:
						case 3:
							showToast(msg.getData().getString("errorStr"));
							autoLoginRunning = false;
							break;
					}
				}
			},false);
		}
	}
	
	private void exchangeJifen()
	{
		if(this.isLoggedIn()==false)
		{
			this.showNoNetworkTip();
			return;
		}
		
		if(this.exchanging == true)
		{
			return;
		}
		// Set before the dialog can fire again; cleared by each ExchangeResultCallback path unless
		// the screen is destroyed.
		this.exchanging = true;
		this.showLoading2("兑换中...");
		Map<String,String> params = new HashMap<String,String>();
		params.put("controlAction", "qiandao/duihuan");
		params.put("sessionid", this.prefs.getString("userSessionID"));
		// inputNums is the trimmed text already validated in onClick, such as "300". This call
		// uses a 30-second timeout.
		params.put("nums", this.inputNums);
		ApiClient.postDefault(this, params, 30000, new ExchangeResultCallback());
	}
	/**
	 * 兑换操作结果回调类
	 *
	 */
	class ExchangeResultCallback implements ResultCallback
	{
		@Override
		public void handleErrorStr(String errorStr) {
			if(destroyed)
			{
				return ;
			}
			exchanging = false;
			dismissLoading();
			
			if(errorStr.equals("forceRelogin"))
			{
				prefs.putString("loginautokey", "");
				prefs.putString("uid", "");
				prefs.putString("user_name", "");
				prefs.putString("userSessionID", "");
				startActivity(new Intent(ExchangeJifenAct.this,LoginAct.class));
			}else if(errorStr.equals("forceloginauto"))
			{
				// After a fresh auto-login with what 2, exchangeJifen is called again with the
				// same inputNums.
				prefs.putString("userSessionID", "");
				AppUtils.autoLogin(ExchangeJifenAct.this, new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							case 2:
								exchangeJifen();
								break;
							case 1:
								showToast("请求超时，请检查网络后重试");
								break;
							case 0:
							case 3:
								showToast(msg.getData().getString("errorStr"));
								break;
						}
					}
				});
			}else
			{
				showToast(errorStr);
			}
		}

		@Override
		public void handleOkResult(JSONObject resultObject) {
			if(destroyed)
			{
				return ;
			}
			
			exchanging = false;
			dismissLoading();
			
			showToast("兑换成功");
			
			// Passes the same amount string to the sign-in screen and the coin/points screen, but
			// only to those that are still alive.
			if(QianDaoAct.instance!=null)
			{
				QianDaoAct.instance.subtractJifen(inputNums);
			}
			if(JinbiAndJifen.instance!=null)
			{
				JinbiAndJifen.instance.exchangeJifenToJinbi(inputNums);
			}
			
			// This screen is closed before the record list opens, so it does not sit on the back
			// stack behind that list.
			finish();
			
			Intent myInent = new Intent();
			myInent.setClass(ExchangeJifenAct.this,
					MyQiandaoRecordList.class);
			startActivity(myInent);
		}

		@Override
		public void handleTimeOut() {
			if(destroyed)
			{
				return ;
			}
			exchanging = false;
			showToast("请求超时，请检查网络后重试");
			dismissLoading();
		}

		@Override
		public void handleUnknowResult(String errorStr) {
			if(destroyed)
			{
				return ;
			}
			exchanging = false;
			showToast(errorStr);
			dismissLoading();
		}
		
	}
	
	private void initTitle()
	{
		this.titleText.setText("兑换金币");
		this.titleText.setVisibility(View.VISIBLE);

		// Clears the right-side label; initViews has already made its container invisible.
		this.rightText.setText("");
	}
	
	/**
	 * 交互结束
	 */
	public void finish() {
		MyApplication.getInstance().removeActivity(ExchangeJifenAct.class);
		super.finish();
		// Plays the reverse of the slide used when opening in onCreate.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	public void onClick(View view) {
		switch(view.getId())
		{
			case R.id.btn_left:
			{
				this.finish();
				break;
			}
			case R.id.btn_next_step://下一步
				if(isLoggedIn()==false)
				{
					showNoNetworkTip();
					return ;
				}
				if(exchanging==true)
				{
					return ;
				}
				// Kept in the inputNums field because exchangeJifen and the success callback read
				// it later.
				this.inputNums = this.jifenEdit.getText().toString().trim();
				if(inputNums.equals("")==true)
				{
					showToast("请输入金币积分数量");
					this.jifenEdit.requestFocus();
					return ;
				}
				if(AppUtils.isBlank(inputNums))
				{
					inputNums = "0";
				}
				int jifen;
				try {
					// Text that is not a whole number, or that exceeds the int range (for example
					// "12a"), gets the same toast as the multiple-of-100 rule.
					jifen = Integer.parseInt(inputNums);
				} catch (NumberFormatException e) {
					showToast("请输入100的整数倍");
					return ;
				}
				// Example: 250 gives a remainder of 50 and is rejected; 0 fails the positive
				// check; 300 passes.
				if((jifen%100)!=0||jifen<=0)
				{
					showToast("请输入100的整数倍");
					return ;
				}
				// Example: with a balance of "500", an input of 600 shows the insufficient-points
				// toast.
				if(jifen>Integer.parseInt(totalJifen))
				{
					showToast("金币积分不足");
					return ;
				}
				
				// Hides the soft keyboard before the confirmation dialog so the keyboard does not
				// cover it.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		        if (imm.isActive() ) {  
		            imm.hideSoftInputFromWindow(this.jifenEdit.getWindowToken() , 0);  
		        }  
				final ConfirmDialog dialog = new ConfirmDialog(this);
				// Not cancelable, so only the two buttons close it.
				dialog.getDialog().setCancelable(false);
				// Integer division is exact here because the amount is a multiple of 100, e.g. 300
				// becomes 3 coins.
				dialog.setMessage("您将消耗"+this.inputNums+"金币积分，兑换成"+jifen/100+"金币，是否兑换？");
				dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
					
				});
				dialog.setPositiveButton("兑换").setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// exchangeJifen repeats the login and exchanging checks, so a second tap
						// cannot send twice.
						exchangeJifen();
					}
				});
				break;
		}
	}
	
	private void initViews()
	{
		this.leftLayout = (RelativeLayout)findViewById(R.id.btn_left);
		this.leftLayout.setOnClickListener(this);
		this.rightLayout = (RelativeLayout)findViewById(R.id.btn_right);
		this.rightLayout.setOnClickListener(this);
		this.rightLayout.setVisibility(View.INVISIBLE);
		this.rightText = (TextView)findViewById(R.id.tv_right);
		this.titleText = (TextView)findViewById(R.id.tv_title);
		
		this.nextButton = (Button)findViewById(R.id.btn_next_step);
		this.nextButton.setOnClickListener(this);
		this.jifenEdit = (EditText)findViewById(R.id.edit_jifen);
		// Live preview of the coin value, shown for any number, including amounts that onClick
		// will later reject.
		this.jifenEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String number = ExchangeJifenAct.this.jifenEdit.getText().toString().trim();
				if(AppUtils.isNotBlank(number))
				{
					int t;
					try {
						// Unparseable text clears the hint rather than showing an error.
						t = Integer.parseInt(number);
					} catch (NumberFormatException e) {
						tipsText.setText("");
						return;
					}
					// For example, 300 shows "=3金币", while 250 goes through formatFloat with 2.5.
					if((t%100)==0)
					{
						tipsText.setText("="+t/100+"金币");
					}else
					{
						tipsText.setText("="+AppUtils.formatFloat((float)t/100f)+"金币");
					}
				}else
				{
					tipsText.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
					
			}

			@Override
			public void afterTextChanged(Editable s) {
						
			}
		});
		
		this.totalJifenText = (TextView)findViewById(R.id.tv_total_jifen);
		// Shows the initial "0" until loadTotalJifen replaces it.
		this.totalJifenText.setText(""+this.totalJifen);
		this.tipsText = (TextView)findViewById(R.id.tv_tips);
		this.tipsText.setText("");
	}
}

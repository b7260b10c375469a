/*
 * An activity screen where a logged-in user enters a whole number, checks it against a balance
 * loaded from the server, confirms it in a dialog and posts an exchange request. onCreate builds
 * the views and calls ensureLoggedIn, which auto-logins with the stored uid and key; on success it
 * calls fetchJinbiJifen to load the balance into totalJinbi. The next-step button validates the
 * input and opens a confirm dialog whose positive button calls submitExchange. The flags
 * loadingJifen, loadingJinbi and exchanging block overlapping requests and are cleared in the
 * callbacks. The destroyed flag makes those callbacks return early once onDestroy has run.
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

import app.util.PrefsStore;
import util.AppUtils;
import app.util.HttpHelper;

import callback.ResultCallback;

import org.json.JSONObject;

public class ExchangeJifenAct_Jifen extends BaseActivity implements View.OnClickListener {
	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy.
	 */
	public static ExchangeJifenAct_Jifen current = null;
	public Button btnNextStep;
	public EditText editJifen;
	public String inputNums;
	public String extraText;
	public RelativeLayout btnLeft;
	public RelativeLayout btnRight;
	public TextView tvRight, tvTitle;
	public MyApplication aapplication;
	public PrefsStore prefs;
	public boolean destroyed = false;
	public boolean initialized = true;
	public boolean exchanging = false;
	public TextView tvTotalJifen, tvTips;
	/**
	 * Balance string from the server's "jinbi_nums" field; it starts at "0", so the click check
	 * rejects every positive amount until the fetch succeeds.
	 */
	public String totalJinbi = "0";

	public boolean loadingJifen = false;

	public boolean loadingJinbi = false;

	/**
	 * 刷新金币
	 */
	public void fetchJinbiJifen() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		// Drops repeat calls while a balance request is in flight; JifenRefreshCallback clears the
		// flag.
		if (loadingJinbi) {
			return;
		}
		loadingJinbi = true;
		showLoading2("加载中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "public/get_jinbi_jifen");
		params.put("sessionid", prefs.getString("userSessionID"));
		HttpHelper.postDefault(ExchangeJifenAct_Jifen.this, params, 15000,
				new JifenRefreshCallback());
	}

	public final void ensureLoggedIn() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		if (loadingJifen) {
			return;
		}
		String uid = prefs.getString("uid");
		String autoKey = prefs.getString("loginautokey");
		// Auto-login needs both stored values; if either is empty the user is sent to LoginAct and
		// this screen closes.
		if (!uid.equals("") && !autoKey.equals("")) {
			loadingJifen = true;
			showLoading2("加载中...");
			AppUtils.autoLogin(ExchangeJifenAct_Jifen.this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The Handler can fire after the screen is gone, so it does nothing once
					// onDestroy has run.
					if (destroyed) {
						return;
					}
					dismissLoading();
					// 0 and 3: error, 1: timeout, 2: logged in
					switch (msg.what) {
					case 0:
						showToast(msg.getData().getString("errorStr"));
						loadingJifen = false;
						break;
					case 1:
						showToast("请求超时，请检查网络后重试");
						loadingJifen = false;
						break;
					case 2:
						loadingJifen = false;
						if (destroyed) {
							return;
						}
						fetchJinbiJifen();

						break;
					case 3:
						showToast(msg.getData().getString("errorStr"));
						loadingJifen = false;
						break;
					}
				}
			}, false);
		} else {
			startActivity(new Intent(ExchangeJifenAct_Jifen.this,
					LoginAct.class));
			finish();
		}
	}

	public final void showTitle() {
		tvTitle.setText("兑换金币积分");
		tvTitle.setVisibility(View.VISIBLE);
		tvRight.setText("");
	}

	public void finish() {
		// Unregisters from the application's activity list and plays the reverse of the enter
		// animation used in onCreate.
		MyApplication.getInstance().removeActivity(ExchangeJifenAct_Jifen.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_next_step:
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			if (exchanging) {
				return;
			}
			// The trimmed text is kept in inputNums because submitExchange and the success
			// callback read this field later, not the EditText.
			inputNums = editJifen.getText().toString().trim();
			if (inputNums.equals("")) {
				showToast("请输入金币数量");
				editJifen.requestFocus();
				return;
			}
			if(AppUtils.isBlank(inputNums)){
				inputNums = "0";
			}
			int numsInt;
			try {
				// Non-numeric text, or a value beyond int range such as "9999999999", lands in the
				// catch and shows the insufficient-balance toast.
				numsInt = Integer.parseInt(inputNums);
			} catch (NumberFormatException e) {
				showToast("金币不足");
				return;
			}
			// Zero and negative numbers are refused, so only amounts of 1 or more reach the
			// balance check.
			if (numsInt <= 0) {
				showToast("请输入1的整数倍");
				return;
			}
			// Compared against the last loaded balance: with totalJinbi "50", an input of 60 is
			// refused and 50 passes.
			if (numsInt > Integer.parseInt(totalJinbi)) {
				showToast("金币不足");
				return;
			}
			// 强制隐藏输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(editJifen.getWindowToken(), 0);
			}
			final ConfirmDialog dialog = new ConfirmDialog(ExchangeJifenAct_Jifen.this);
			// Not cancelable, so only the two buttons can close it and the exchange starts only
			// from the positive one.
			dialog.getDialog().setCancelable(false);
			// The dialog shows the exchanged amount as the input times 100; for example, an input
			// of 3 is shown as 300.
			dialog.setMessage("您将消耗" + inputNums + "金币，兑换成" + numsInt*100 + "金币积分，是否兑换？");
			dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}

			});
			dialog.setPositiveButton("兑换").setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Dismisses first, then posts; submitExchange re-checks login and the
					// exchanging flag.
					submitExchange();
				}
			});
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_exchange_jinbi_to_jifen);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper ah = new ActivityHelper();
		ah.attach(this);
		initImmersionBar(ah);
		initialized = true;
		aapplication = MyApplication.getInstance();
		aapplication.addActivity(this);
		prefs = new PrefsStore(this);
		// Published before the views load, so other code can reach this instance while it is
		// alive.
		current = this;
		initViews();
		showTitle();
		// Runs last because its callbacks write to tvTotalJifen, which initViews must assign
		// first.
		ensureLoggedIn();
	}

	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		current = null;
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public class ExchangeResultCallback implements ResultCallback {
		@Override
		public void handleUnknowResult(String result) {
			if (destroyed) {
				return;
			}
			// Clearing the flag lets the user submit again after a failed or unknown response.
			exchanging = false;
			showToast(result);
			dismissLoading();
		}

		@Override
		public void handleTimeOut() {
			if (destroyed) {
				return;
			}
			exchanging = false;
			showToast("请求超时，请检查网络后重试");
			dismissLoading();
		}

		@Override
		public void handleOkResult(JSONObject json) {
			if (destroyed) {
				return;
			}
			exchanging = false;
			dismissLoading();
			showToast("兑换成功");
			// Other open screens are updated through their static instances with the same string
			// amount that was sent.
			if(QianDaoAct.instance != null) {
				QianDaoAct.instance.addJifen(inputNums);
			}
			if(JinbiAndJifen.instance != null) {
				JinbiAndJifen.instance.exchangeJinbiToJifen(inputNums);
			}
			// This screen closes first, then the record list opens, so pressing back skips the
			// exchange form.
			finish();

			Intent intent = new Intent();
			intent.setClass(ExchangeJifenAct_Jifen.this,
                MyQiandaoRecordList.class);
			startActivity(intent);
		}

		@Override
		public void handleErrorStr(String errorStr) {
			if (destroyed) {
				return;
			}
			exchanging = false;
			dismissLoading();
			// 处理errorStr
			if (errorStr.equals("forceRelogin")) {
				prefs.putString("loginautokey", "");
				prefs.putString("uid", "");
				prefs.putString("user_name", "");
				prefs.putString("userSessionID", "");
				Intent intent = new Intent(ExchangeJifenAct_Jifen.this, LoginAct.class);
				startActivity(intent);
			} else if (errorStr.equals("forceloginauto")) {
				// "forceloginauto" clears only the session, then auto-logs in; on a what of 2 it
				// resubmits, which works because exchanging was already reset above.
				prefs.putString("userSessionID", "");
				AppUtils.autoLogin(ExchangeJifenAct_Jifen.this,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 0:
									showToast(msg.getData().getString("errorStr"));
									break;
								case 1:
									showToast("请求超时，请检查网络后重试");
									break;
								case 2:
									submitExchange();
									break;
								case 3:
									showToast(msg.getData().getString("errorStr"));
									break;
								}
							}
						});
			} else {
				showToast(errorStr);
			}
		}
	};

	public final void submitExchange() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (exchanging) {
			return;
		}
		// The flag is set before the request is posted, so a second tap during the request returns
		// early.
		exchanging = true;
		showLoading2("兑换中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "qiandao/duihuanjifen");
		params.put("sessionid", prefs.getString("userSessionID"));
		// The amount is sent as the trimmed text, not the parsed int.
		params.put("nums", inputNums);
		HttpHelper.postDefault(ExchangeJifenAct_Jifen.this, params, 30000,
				new ExchangeResultCallback());
	}

	public final void initViews() {
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnRight.setOnClickListener(this);
		btnRight.setVisibility(View.INVISIBLE);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnNextStep = (Button) findViewById(R.id.btn_next_step);
		btnNextStep.setOnClickListener(this);

		editJifen = (EditText) findViewById(R.id.edit_jifen);
		editJifen.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field rather than the callback's CharSequence; either way the text is
				// the same after the edit.
				String text = editJifen.getText().toString().trim();
				if (AppUtils.isNotBlank(text)) {
					int textvalue;
					try {
						// Text that does not parse as an int clears the hint; "12" shows "=1200"
						// followed by the unit text.
						textvalue = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						tvTips.setText("");
						return;
					}
					tvTips.setText("=" + (textvalue * 100) + "金币积分");
				} else {
					tvTips.setText("");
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

		tvTotalJifen = (TextView) findViewById(R.id.tv_total_jifen);
		// Shows the initial "0" until JifenRefreshCallback replaces it.
		tvTotalJifen.setText(totalJinbi + "");
		tvTips = (TextView) findViewById(R.id.tv_tips);
		tvTips.setText("");
	}

	public class JifenRefreshCallback implements ResultCallback {
		@Override
		public void handleErrorStr(String errorStr) {
			if (destroyed) {
				return;
			}
			loadingJinbi = false;
			dismissLoading();
			// Same session-recovery rules as the exchange callback, but a successful auto-login
			// reloads the balance instead.
			if (errorStr.equals("forceRelogin")) {
				prefs.putString("loginautokey", "");
				prefs.putString("uid", "");
				prefs.putString("user_name", "");
				prefs.putString("userSessionID", "");
				startActivity(new Intent(ExchangeJifenAct_Jifen.this, LoginAct.class));
			} else if (errorStr.equals("forceloginauto")) {
				prefs.putString("userSessionID", "");
				AppUtils.autoLogin(ExchangeJifenAct_Jifen.this,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 0:
									showToast(msg.getData()
											.getString("errorStr"));
									break;
								case 1:
									showToast("请求超时，请检查网络后重试");
									break;
								case 2:
									fetchJinbiJifen();
									break;
								case 3:
									showToast(msg.getData()
											.getString("errorStr"));
									break;
								}
							}
						});
			} else {
				showToast(errorStr);
			}
		}

		@Override
		public void handleOkResult(JSONObject json) {
			if (destroyed) {
				return;
			}
			// A missing or unreadable "jinbi_nums" is ignored and the old balance stays; the flag
			// and loading view are still cleared afterwards.
			try {
				totalJinbi =json.getString("jinbi_nums");
				tvTotalJifen.setText(totalJinbi+"");
			} catch (Exception e) {
			}
			loadingJinbi = false;
			dismissLoading();
		}

		@Override
		public void handleTimeOut() {
			if (destroyed) {
				return;
			}
			loadingJinbi = false;
			showToast("请求超时，请检查网络后重试");
			dismissLoading();
		}

		@Override
		public void handleUnknowResult(String result) {
			if (destroyed) {
				return;
			}
			loadingJinbi = false;
			showToast(result);
			dismissLoading();
		}
	}
}

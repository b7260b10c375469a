/*
 * A two-way converter screen between Canadian dollars and yuan. On creation it builds the views
 * and then takes the CAD:CNY rate from the preferences cache, a network request, or both.
 * applyRates parses the rate JSON, stores the forward rate and its rounded reciprocal in the rates
 * map, and reveals the content. Focus sets the direction of conversion: onFocusChange attaches the
 * TextWatcher of the field that gains focus and removes it from the field that loses focus, and
 * that watcher writes the converted amount into the other field. The flags requesting, usingCache
 * and destroyed are shared between requestRates, the callbacks and applyRates.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.popup.CurrencyPickerPopup;
import app.util.ApiClient;
import util.AppUtils;
import app.util.PrefsStore;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import callback.ResultCallback;

import org.json.JSONObject;

/**
 * Adds itself to MyApplication's activity list in onCreate and removes itself in finish.
 */
public class HuilvJisuanqiAct extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

	public ScrollView scrollView;
	public ImageView  flagImage1, flagImage2,swapButton;
	public TextView   codeText1, codeText2,nameText1, nameText2, rateText, updateTimeText,hint1,hint2,hint3;
	public EditText   amountEdit1, amountEdit2;
	public LinearLayout  row1, row2;
	public RelativeLayout priceBox1,priceBox2, btnBack;
	public TextView rateLabel1,rateLabel2;
	public MyApplication     app22;

	public PrefsStore cache;
	/**
	 * refreshCurrencyViews finds these by equals() against currencyNames, so a value with no match
	 * leaves that row's views unchanged.
	 */
	public String currencyFrom = "\u52A0\u5E01";
	public String currencyTo = "\u4EBA\u6C11\u5E01";
	/**
	 * 0 selects the first row and 1 the second; any other value makes onCurrencyPicked do nothing.
	 */
	public int selectedSide = 0;
	public CurrencyPickerPopup currencyAdapter;
	public TextView selectedLabel1,selectedLabel2;

	/**
	 * Set in onCreate and cleared in onDestroy, so callers must expect null.
	 */
	public static HuilvJisuanqiAct instance;

	public static final String CAD_NAME = "加币";
	public static final String CNY_NAME = "人民币";
	public static final String USD_NAME = "美元";
	/**
	 * The names, codes and flags arrays are parallel: index i of each describes the same currency,
	 * and refreshCurrencyViews relies on this.
	 */
	public String[] currencyNames = { CAD_NAME, CNY_NAME, USD_NAME };
	public String[] currencyCodes = { "CAD", "CNY", "USD" };
	public int[] currencyFlags = { R.drawable.huilv_cad_logo, R.drawable.huilv_cn_logo, R.drawable.huilv_usd_logo };
	/**
	 * 3 * 60 * 1000 = 180000 ms. A cached rate saved less than this long ago is shown without a
	 * new request.
	 */
	public static final int REFRESH_INTERVAL_MS = 3 * 60 * 1000;
	/**
	 * Set in onDestroy. The callbacks and applyRates return early when it is set, so they stop
	 * updating this screen's views.
	 */
	public boolean destroyed = false;
	public TextWatcher cadWatcher,cnyWatcher;
	public InputMethodManager inputMethodManager;
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(HuilvJisuanqiAct.class);
		super.finish();
		// Plays the reverse of the transition used in onCreate.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		// Only moves focus and does nothing if neither field has it. The focus change then runs
		// onFocusChange, which clears the newly focused field.
		case R.id.img_change:  //切换两个输入框的焦点
			if(amountEdit1.hasFocus()){
				amountEdit2.requestFocus();
				inputMethodManager.showSoftInput(amountEdit2, InputMethodManager.SHOW_IMPLICIT);
			}else if(amountEdit2.hasFocus()){
				amountEdit1.requestFocus();
				inputMethodManager.showSoftInput(amountEdit1, InputMethodManager.SHOW_IMPLICIT);
			}
			break;
		case R.id.rl_price_1:
			amountEdit1.requestFocus();
			inputMethodManager.showSoftInput(amountEdit1, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.rl_price_2:
			amountEdit2.requestFocus();
			inputMethodManager.showSoftInput(amountEdit2, InputMethodManager.SHOW_IMPLICIT);
			break;
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_huilv_jisuanqi);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		initStatusBar(true,"#ffffff");
		app22 = MyApplication.getInstance();
		app22.addActivity(this);
		cache = new PrefsStore(this);
		instance=this;
		currencyAdapter = new CurrencyPickerPopup(this, currencyNames);
		// Must run before loadInitialRates, which formats the saved update time with this
		// formatter.
		dateFormat=AppUtils.withVancouverTimeZone(dateFormat);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
		// Must follow initViews, because loading writes updateTimeText and applyRates shows
		// scrollView.
		loadInitialRates();
	}

	public final void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// Stays hidden until applyRates succeeds.
		scrollView.setVisibility(View.GONE);
		btnBack = (RelativeLayout) findViewById(R.id.btn_left);
		btnBack.setOnClickListener(this);
		flagImage1 = (ImageView) findViewById(R.id.img_1);
		flagImage2 = (ImageView) findViewById(R.id.img_2);
		codeText1 = (TextView) findViewById(R.id.tv_cn_1);
		codeText2 = (TextView) findViewById(R.id.tv_cn_2);
		nameText1 = (TextView) findViewById(R.id.tv_us_1);
		nameText2 = (TextView) findViewById(R.id.tv_us_2);
		row1 = (LinearLayout) findViewById(R.id.ll_1);
		row2 = (LinearLayout) findViewById(R.id.ll_2);
		amountEdit1 = (EditText) findViewById(R.id.edit_price_1);
		// No watcher is attached yet, so this default value does not trigger a conversion.
		amountEdit1.setText("100");
		amountEdit1.setSelection(2);
		amountEdit1.setOnFocusChangeListener(this);
		hint1=(TextView) findViewById(R.id.tv_edit_price_hint_1);
		hint1.setVisibility(View.VISIBLE);
		amountEdit2 = (EditText) findViewById(R.id.edit_price_2);
		amountEdit2.setOnFocusChangeListener(this);
		hint2=(TextView) findViewById(R.id.tv_edit_price_hint_2);
		hint2.setVisibility(View.VISIBLE);
		hint3=(TextView) findViewById(R.id.tv_edit_price_hint_3);
		hint3.setVisibility(View.VISIBLE);
		swapButton = (ImageView) findViewById(R.id.img_change);
		swapButton.setOnClickListener(this);
		rateText = (TextView) findViewById(R.id.tv_huilv);
		updateTimeText = (TextView) findViewById(R.id.tv_update_time);

		// 加币文本框改变的时候
		cadWatcher=new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Blank input shows all hints again and clears the CNY field. Text that Double
				// cannot parse, such as ".", returns early and leaves the CNY field as it was.
				String text=s.toString().trim();
				if(AppUtils.isBlank(text)){
					hint2.setVisibility(View.VISIBLE);
					hint1.setVisibility(View.VISIBLE);
					hint3.setVisibility(View.VISIBLE);
					amountEdit2.setText("");
				}else{
					hint1.setVisibility(View.GONE);
				double amount1;
				try {
					amount1 = Double.parseDouble(text);
				} catch (NumberFormatException e) {
					return;
				}
				// For example, with a stored rate of 5.1234, typing 100 gives 512.34, which is
				// written as "512.34".
				double amount2 = roundTo4(amount1 * rates.get("CAD:CNY"));
				amountEdit2.setText(amount2 + "");
				hint2.setVisibility(View.GONE);
				hint3.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		//人民币文本框改变的时候
		cnyWatcher=new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mirrors cadWatcher. The rate used here is the reciprocal already rounded in
				// applyRates, so a round trip drifts: 512.34 * 0.1952 = 100.008768, which rounds
				// to 100.0088, not 100.
				String text=s.toString().trim();
				if(AppUtils.isBlank(text)){
					hint2.setVisibility(View.VISIBLE);
					hint1.setVisibility(View.VISIBLE);
					hint3.setVisibility(View.VISIBLE);
					amountEdit1.setText("");
				}else{
					hint2.setVisibility(View.GONE);
				double amount1;
				try {
					amount1 = Double.parseDouble(text);
				} catch (NumberFormatException e) {
					return;
				}
				double amount2 = roundTo4(amount1 * rates.get("CNY:CAD"));
				// amountEdit1 lost focus before this field gained it, so cadWatcher is detached
				// and this write does not convert back.
				amountEdit1.setText(amount2 + "");
				hint1.setVisibility(View.GONE);
				hint3.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		//左边价格框
		priceBox1 = (RelativeLayout) findViewById(R.id.rl_price_1);
		//右边价格框
		priceBox2 = (RelativeLayout) findViewById(R.id.rl_price_2);
		priceBox1.setOnClickListener(this);
		priceBox2.setOnClickListener(this);
		// The first row starts as the selected one, which matches the CAD-to-CNY label shown
		// below.
		selectedLabel1 = (TextView) findViewById(R.id.tv_choose_line_1);
		selectedLabel1.setVisibility(View.VISIBLE);
		selectedLabel2 = (TextView) findViewById(R.id.tv_choose_line_2);
		selectedLabel2.setVisibility(View.GONE);
		rateLabel1 = (TextView) findViewById(R.id.tv_huilv_1);
		rateLabel2 = (TextView) findViewById(R.id.tv_huilv_2);
		rateLabel1.setVisibility(View.INVISIBLE);
		rateLabel2.setVisibility(View.VISIBLE);
	}

	// --- 汇率数据 ---
	public boolean usingCache = false;
	/**
	 * Keeps at most one request in flight. Each failure callback and applyRates clear it again.
	 */
	public boolean requesting = false;
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	/**
	 * Holds the keys "CAD:CNY" and "CNY:CAD". It stays empty until applyRates succeeds once.
	 */
	public HashMap<String, Double> rates = new HashMap<String, Double>();
	public double cachedRate = 0;
	/**
	 * Stays 0 when no time is stored, so the freshness check in loadInitialRates fails and a
	 * request is made.
	 */
	public long lastUpdateMillis = 0;



	// --- 加载汇率 ---
	private void loadInitialRates() {
		String cached = cache.getString("huilv_data");
		String timeStr = cache.getString("huilv_data_last_time");
		if (AppUtils.isNotBlank(timeStr)) {
			// The stored value is written by applyRates as a millisecond count.
			lastUpdateMillis = Long.parseLong(timeStr);
		}

		if (AppUtils.isNotBlank(cached)) {
			usingCache = true;
			// Passing false parses the cached JSON without rewriting the cache, so the stored time
			// stays that of the last network success.
			applyRates(cached, false);
			// Saved at T and opened at T+120000: 120000 <= 180000, so no request is made. At
			// T+200000 the cached rates stay on screen while a refresh runs.
			boolean stillValid = (System.currentTimeMillis() - lastUpdateMillis) <= REFRESH_INTERVAL_MS;
			if (stillValid) {
				String timeText = dateFormat.format(lastUpdateMillis);
				updateTimeText.setText("(更新时间:" + timeText + ")");
			} else {
				updateTimeText.setText("(更新中...)");
				requestRates();
			}
		} else {
			usingCache = false;
			requestRates();
		}
	}

	/** 请求汇率，同一时间只发一个请求 */
	public void requestRates() {
		// Returns without a request when isLoggedIn() is false. With no cache, the content then
		// stays hidden.
		if(!isLoggedIn()) return;

		if (requesting) return;
		// The loading dialog appears only when nothing cached is on screen.
		if(!usingCache){
			showImageLoadingDialog();
		}
		requesting = true;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "public/huilv");

		// Results arrive in RateCallback, which runs on this screen's fields.
		ApiClient.postDefault(this, params, 30000, new RateCallback());
	}

	/**
	 * The failure handlers follow one rule. With cached data, they put back the last saved update
	 * time in place of the updating text. Without it, they dismiss the dialog, pass the message to
	 * navigateTo and close the screen.
	 */
	public class RateCallback implements ResultCallback {

		@Override
		public void handleErrorStr(String result) {
			if (destroyed) return;
			requesting = false;
			if (usingCache) {
				String timeText = dateFormat.format(lastUpdateMillis);
				updateTimeText.setText("(更新时间:" + timeText + ")");
			} else {
				dismissImageLoadingDialog();
				navigateTo(result);
				finish();
			}
		}

		@Override
		public void handleTimeOut() {
			if (destroyed) return;
			requesting = false;
			if (usingCache) {
				String timeText = dateFormat.format(lastUpdateMillis);
				updateTimeText.setText("(更新时间:" + timeText + ")");
			} else {
				dismissImageLoadingDialog();
				navigateTo("请求超时，请稍后再试");
				finish();
			}
		}

		@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
		@Override
		public void handleOkResult(JSONObject object) {
			// applyRates does the destroyed check and clears requesting on this path.
			applyRates(object.toString(), true);
		}

		@Override
		public void handleUnknowResult(String result) {
			if (destroyed) return;
			requesting = false;
			if (usingCache) {
				String timeText = dateFormat.format(lastUpdateMillis);
				updateTimeText.setText("(更新时间:" + timeText + ")");
			} else {
				dismissImageLoadingDialog();
				navigateTo(result);
				finish();
			}
		}

	}

	/**
	 * Expects a numeric "CAD:CNY" key. A missing key or bad JSON goes to the catch block, and so
	 * does a rate of 0: 1.0 / 0 is Infinity, which new BigDecimal rejects, after the forward rate
	 * of 0 is already stored.
	 */
	public final void applyRates(String json, boolean updateTimestamp) {
		if (destroyed) return;
		try {
			JSONObject obj = new JSONObject(json);
			double rate = obj.getDouble("CAD:CNY");
			rates.put("CAD:CNY", rate);
			double reverseRate = roundTo4(1.0 / rate);
			rates.put("CNY:CAD", reverseRate);
			// Only network results rewrite the cache and its timestamp.
			if (updateTimestamp) {
				//缓存
				cache.putString("huilv_data", json);
				cache.putString("huilv_data_last_time", System.currentTimeMillis()+"");
				Date now = new Date();
				String time=dateFormat.format(now);
				updateTimeText.setText("(更新时间:"+time+")");
			}
			updateRateLabels();
			dismissImageLoadingDialog();
			scrollView.setVisibility(View.VISIBLE);
			// Gaining focus here runs onFocusChange, which attaches cadWatcher and clears this
			// field.
			if (!amountEdit1.hasFocus() && !amountEdit2.hasFocus()) {
				amountEdit1.requestFocus();
			}
		} catch (Exception e) {
			if (destroyed) return;
			if (usingCache) {
				String timeText = dateFormat.format(lastUpdateMillis);
				updateTimeText.setText("(更新时间:" + timeText + ")");
			} else {
				e.printStackTrace();
				dismissImageLoadingDialog();
				navigateTo(e.toString());
				finish();
			}
		}
		requesting = false;
	}

	// --- 币种选择 ---

	public void onCurrencyPicked(int index) {
		// index must be within the bounds of currencyNames.
		if (selectedSide == 0) {
			currencyFrom = currencyNames[index];
			refreshCurrencyViews(0);
		} else if (selectedSide == 1) {
			currencyTo = currencyNames[index];
			refreshCurrencyViews(1);
		}
	}

	public void refreshCurrencyViews(int side) {
		int len = currencyNames.length;
		if (side == 0) {
			for (int i = 0; i < len; i++) {
				if (currencyNames[i].equals(currencyFrom)) {
					flagImage1.setBackgroundResource(currencyFlags[i]);
					codeText1.setText(currencyNames[i]);
					nameText1.setText(currencyCodes[i]);
				}
			}
		} else if (side == 1) {
			for (int i = 0; i < len; i++) {
				if (currencyNames[i].equals(currencyTo)) {
					flagImage2.setBackgroundResource(currencyFlags[i]);
					codeText2.setText(currencyNames[i]);
					nameText2.setText(currencyCodes[i]);
				}
			}
		}
		updateRateLabels();
	}

	/** 更新两侧小字汇率标注 */
	public final void updateRateLabels() {
		// Shows the rate for the direction of the focused field and does nothing if neither field
		// has focus. Before any rate is loaded, rates.get returns null and the label reads "null".
		if(amountEdit1.hasFocus()){
			rateLabel1.setVisibility(View.INVISIBLE);
			rateLabel2.setVisibility(View.VISIBLE);
			rateLabel2.setText("1CAD = " + rates.get("CAD:CNY") + "CNY");
			rateText.setText("1"+ CAD_NAME + " = " + rates.get("CAD:CNY") + CNY_NAME);
		}else if(amountEdit2.hasFocus()){
			rateLabel1.setVisibility(View.VISIBLE);
			rateLabel2.setVisibility(View.INVISIBLE);
			rateLabel1.setText("1CNY = " + rates.get("CNY:CAD") + "CAD");
			rateText.setText("1"+ CNY_NAME + " = " + rates.get("CNY:CAD") + CAD_NAME);
		}
	}

	/**
	 * new BigDecimal(d) uses the exact binary value of d before HALF_UP rounding to 4 places, for
	 * example 0.195183 becomes 0.1952. NaN and infinite values throw NumberFormatException.
	 */
	public static double roundTo4(double d) {
		BigDecimal bd = new BigDecimal(d);
		return bd.setScale(4, RoundingMode.HALF_UP).doubleValue();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		instance=null;
	}
	@Override
	public synchronized void onFocusChange(View v, boolean hasFocus) {
		if(v.getId() == R.id.edit_price_1){
			if(hasFocus){
				amountEdit1.setTextColor(0xFF323232);
				amountEdit1.getPaint().setFakeBoldText(false);
				amountEdit2.setTextColor(getResources().getColor(R.color.tabhost_yellow));
				amountEdit2.getPaint().setFakeBoldText(true);
				amountEdit1.addTextChangedListener(cadWatcher);
				amountEdit1.setText("");
				priceBox1.setBackgroundColor(0xFFF9F9F9);
				priceBox2.setBackgroundColor(0xFFFFFFFF);
				selectedLabel1.setVisibility(View.VISIBLE);
				selectedLabel2.setVisibility(View.GONE);
				rateLabel1.setVisibility(View.INVISIBLE);
				rateLabel2.setVisibility(View.VISIBLE);
				rateLabel2.setText("1CAD = " + rates.get("CAD:CNY") + "CNY");
				updateRateLabels();
			}else{
				amountEdit1.removeTextChangedListener(cadWatcher);
			}
		}else if(v.getId() == R.id.edit_price_2){
			if(hasFocus){
				amountEdit1.setTextColor(getResources().getColor(R.color.tabhost_yellow));
				amountEdit1.getPaint().setFakeBoldText(true);
				amountEdit2.setTextColor(0xFF323232);
				amountEdit2.getPaint().setFakeBoldText(false);
				amountEdit2.addTextChangedListener(cnyWatcher);
				amountEdit2.setText("");
				priceBox2.setBackgroundColor(0xFFF9F9F9);
				priceBox1.setBackgroundColor(0xFFFFFFFF);
				selectedLabel1.setVisibility(View.GONE);
				selectedLabel2.setVisibility(View.VISIBLE);
				rateLabel1.setVisibility(View.VISIBLE);
				rateLabel2.setVisibility(View.INVISIBLE);
				rateLabel1.setText("1CNY = " + rates.get("CNY:CAD") + "CAD");
				updateRateLabels();
			}else{
				amountEdit2.removeTextChangedListener(cnyWatcher);
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume to mark the end of this screen's analytics session.
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

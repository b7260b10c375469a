/*
 * Runs a three-row currency converter for CAD, CNY and USD, where typing an amount in one row
 * fills in the other two. On creation it shows cached rates from PrefsStore and only asks the
 * server for new ones when the cache is missing or older than REFRESH_INTERVAL_MS. applyRates
 * turns the two base rates in a payload into six directed entries in the rates map, and the
 * watchers, focus handler and rate labels all read that map. Only the focused amount field carries
 * its TextWatcher, so when one watcher writes into the other two fields, that does not trigger
 * their watchers. Failed requests fall back to the cached update time, or close the screen if no
 * cache exists.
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

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.popup.CurrencyPickerPopup;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import org.json.JSONObject;

public class HuilvJisuanqiAct_New extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {
	
	// UI controls
	public EditText price1;
	public EditText price2;
	public ScrollView resultScroll;
	public RelativeLayout backButton;
	public ImageView flag1;
	public TextView fromName;
	public TextView fromCode;
	public ImageView flag2;
	public TextView toName;
	public TextView toCode;
	public TextView updateTimeText;
	public TextView rateText;
	public LinearLayout layout1;
	public LinearLayout layout2;
	public TextView rateLine1;
	public TextView rateLine2;
	public TextView hint1;
	public TextView hint2;
	public TextView hint3;
	public EditText price3;
	/**
	 * Each watcher is attached to its field only while that field has focus; onFocusChange adds
	 * and removes it.
	 */
	public TextWatcher watcher1;
	public TextWatcher watcher2;
	public TextWatcher watcher3;
	public RelativeLayout row1;
	public RelativeLayout row2;
	public RelativeLayout row3;
	public TextView chooseLine1;
	public TextView chooseLine2;
	public TextView chooseLine3;
	public TextView rateLine3; // 第三行汇率

	public MyApplication app23;
	// 加币货币名称常量
	public static final String CURRENCY_NAME_CAD = "加币";
	// 美元、人民币货币名称常量
	public static final String CURRENCY_NAME_USD = "美元";
	public static final String CURRENCY_NAME_CNY = "人民币";
	/**
	 * Set in onDestroy and checked by the response handlers and applyRates, so that a late network
	 * callback returns without touching views.
	 */
	public boolean destroyed = false;

	/**
	 * Holds a display name, not a code; updateCurrencyDisplay and refreshDisplay find the matching
	 * code by its index in currencyNames.
	 */
	public String fromCurrency = CURRENCY_NAME_CAD;
	public String toCurrency = CURRENCY_NAME_CNY;
	public InputMethodManager inputMethodManager;
    // 0表示点击第一行弹出货币选择框，1表示2
	public int pickerSlot = 0;
    // 货币数组
	public String[] currencyNames = new String[] { CURRENCY_NAME_CAD, CURRENCY_NAME_CNY, CURRENCY_NAME_USD };
    // 货币编码数组
	public String[] currencyCodes = new String[] { "CAD", "CNY", "USD" };
    // 货币logo数组
	public int[] currencyFlags = new int[] { R.drawable.huilv_cad_logo, R.drawable.huilv_cn_logo, R.drawable.huilv_usd_logo };
	public PrefsStore cacheStore;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static HuilvJisuanqiAct_New currentInstance;
	/**
	 * 3 × 60000 = 180000 ms, so a cache older than three minutes triggers a refresh.
	 */
	public static final int REFRESH_INTERVAL_MS = 3 * 60000;

	/**
	 * Decides whether the loading dialog is shown, and whether a failed request keeps the screen
	 * open with the cached time or closes it.
	 */
	public boolean hasCache = false;
	/**
	 * Stops fetchRates from starting a second request while one is pending; the failure handlers
	 * and the end of applyRates reset it.
	 */
	public boolean requesting = false;
	/**
	 * onCreate replaces this instance with the result of AppUtils.withVancouverTimeZone, so shown
	 * times use that zone.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	/**
	 * Keys are "FROM:TO" currency codes; after a successful applyRates it holds six entries, one
	 * for each ordered pair of the three codes.
	 */
	public HashMap<String, Double> rates = new HashMap<String, Double>();
	public CurrencyPickerPopup currencyAdapter;
	public double currentRate = 0d;
	/**
	 * Epoch milliseconds of the last saved fetch, or 0 when no time is cached, so the age check in
	 * onCreate always triggers a fetch.
	 */
	public long lastUpdateMillis = 0L;

	/**
	 * Removes the screen from the application's activity list before finishing, then plays the
	 * slide-back animation.
	 */
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(HuilvJisuanqiAct_New.class);
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When re-created from saved state, every step below is skipped, including setContentView
		// and view binding.
		if(savedInstanceState != null){
			return;
		}
		this.setContentView(R.layout.act_huilv_jisuanqi_new);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		initStatusBar(true, "#ffffff");

		app23 = MyApplication.getInstance();
		app23.addActivity(this);
		cacheStore = new PrefsStore(this);
		currentInstance = this;
		currencyAdapter = new CurrencyPickerPopup(this, currencyNames);
		// Must run before any time is formatted, because onCreate and the handlers all use this
		// formatter.
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		bindViews();

		String cached = cacheStore.getString("huilv_data");
		String lastTime = cacheStore.getString("huilv_data_last_time");
		if (AppUtils.isNotBlank(lastTime)) {
			// The timestamp is stored as the decimal text of System.currentTimeMillis(), as
			// written by applyRates.
			lastUpdateMillis = Long.parseLong(lastTime);
		}

		if (AppUtils.isNotBlank(cached)) {
			hasCache = true;
			// saveCache is false so the cached timestamp is not rewritten and the update time is
			// not set to now; the branch below sets the label instead.
			applyRates(cached, false);
			// Example: a cache written 200000 ms ago exceeds 180000, so the label reads "(更新中...)"
			// until a response replaces it; at 100000 ms the cached time is shown and no request
			// is made.
			long diff = System.currentTimeMillis() - lastUpdateMillis;
			if(diff > REFRESH_INTERVAL_MS){
				updateTimeText.setText("(更新中...)");
				fetchRates();
			} else {
				// 如果时间比较近，直接显示缓存的时间
				String updateTime = dateFormat.format(lastUpdateMillis);
				updateTimeText.setText("(更新时间:" + updateTime + ")");
			}
		} else {
			hasCache = false;
			// Without a cache, fetchRates shows the loading dialog and the result scroll stays
			// hidden until applyRates succeeds.
			fetchRates();
		}
	}
	/**
	 * Binds the views and builds the three watchers; the result area starts hidden, and row 1
	 * starts marked as selected.
	 */
	public final void bindViews() {
		resultScroll = (ScrollView) this.findViewById(R.id.scrollview);
		resultScroll.setVisibility(View.GONE);
		backButton = (RelativeLayout) this.findViewById(R.id.btn_left);
		backButton.setOnClickListener(this);

		flag1 = (ImageView) this.findViewById(R.id.img_1);
		flag2 = (ImageView) this.findViewById(R.id.img_2);

		fromName = (TextView) this.findViewById(R.id.tv_cn_1);
		toName = (TextView) this.findViewById(R.id.tv_cn_2);
		fromCode = (TextView) this.findViewById(R.id.tv_us_1);
		toCode = (TextView) this.findViewById(R.id.tv_us_2);

		layout1 = (LinearLayout) this.findViewById(R.id.ll_1);
		layout2 = (LinearLayout) this.findViewById(R.id.ll_2);

		price1 = (EditText) this.findViewById(R.id.edit_price_1);
		price1.setOnFocusChangeListener(this);
		hint1 = (TextView) this.findViewById(R.id.tv_edit_price_hint_1);
		hint1.setVisibility(View.VISIBLE);
		price2 = (EditText) this.findViewById(R.id.edit_price_2);
		price2.setOnFocusChangeListener(this);
		hint2 = (TextView) this.findViewById(R.id.tv_edit_price_hint_2);
		hint2.setVisibility(View.VISIBLE);
		price3 = (EditText) this.findViewById(R.id.edit_price_3);
		price3.setOnFocusChangeListener(this);
		hint3 = (TextView) this.findViewById(R.id.tv_edit_price_hint_3);
		hint3.setVisibility(View.VISIBLE);

		rateText = (TextView) this.findViewById(R.id.tv_huilv);
		updateTimeText = (TextView) this.findViewById(R.id.tv_update_time);


		/**
		 * 第一行金额改变
		 * 1.如果第一行输入框是空，其他行显示hint，计算结果清空
		 * 2.否则按汇率换算第二、第三行金额，并隐藏hint
		 */
		watcher1 = new TextWatcher() {
			// Example: with CAD:CNY at 5.2 and CAD:USD at 0.7324, typing "10" writes 52.0 into
			// price2 and 7.324 into price3. If the text does not parse (for example a lone "."),
			// the method returns and leaves the other rows unchanged.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if( AppUtils.isBlank(s.toString().trim()) ){
					hint1.setVisibility(View.VISIBLE);
					hint2.setVisibility(View.VISIBLE); // 显示hint
					hint3.setVisibility(View.VISIBLE); // 显示hint
					// Clearing the other fields does not cascade, because their watchers are
					// detached while this field has focus.
					price2.setText(""); // 清空计算结果
					price3.setText(""); // 清空计算结果
				} else {
					hint1.setVisibility(View.GONE);
					// 送进来的第一项金额
					String num = s.toString().trim();
					//加元转人民币汇率
					double cnCadRate = rates.get("CAD:CNY");
					Double num1;
					try {
						num1 = Double.parseDouble(num);
					} catch (NumberFormatException e) {
						return;
					}
					// 计算结果
					double num2 = round4(num1 * cnCadRate);

					//加元转美元汇率
					double usCadRate = rates.get("CAD:USD");
					//计算结果
					double num3 = round4(num1 * usCadRate);

					// Concatenating with "" uses Double.toString, so whole results show a trailing
					// ".0", such as "52.0".
					price2.setText(""+num2); // 显示计算结果
					price3.setText(""+num3); // 第三个输入框

					hint2.setVisibility(View.GONE); // 隐藏hint
					hint3.setVisibility(View.GONE); // 隐藏hint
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

		/**
		 * 第二行金额改变
		 * 1.如果第二行输入框是空，其他行显示hint，计算结果清空
		 * 2.否则按汇率换算第一、第三行金额，并隐藏hint
		 */
		watcher2 = new TextWatcher() {
			// Converts CNY to the other two currencies. It uses CNY:CAD and CNY:USD, which
			// applyRates already rounded to four places, so the result is rounded twice. Example:
			// CNY:CAD at 0.1923 and an input of 100 give 19.23.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if( AppUtils.isBlank(s.toString().trim()) ){
					hint2.setVisibility(View.VISIBLE);
					hint1.setVisibility(View.VISIBLE); // 显示hint
					hint3.setVisibility(View.VISIBLE); // 显示hint
					price1.setText(""); // 清空计算结果
					price3.setText(""); // 清空计算结果
				} else {
					hint2.setVisibility(View.GONE);
					String num = s.toString().trim(); // 送进来的第二项金额

					//人民币转加元汇率
					double cadCnyRate = rates.get("CNY:CAD");
					Double num1;
					try {
						num1 = Double.parseDouble(num);
					} catch (NumberFormatException e) {
						return;
					}
					// 计算结果
					double num2 = round4(num1 * cadCnyRate);

					//人民币转美元汇率
					double usCnyRate = rates.get("CNY:USD");
					//计算结果
					double num3 = round4(num1 * usCnyRate);

					price1.setText(""+num2); // 显示计算结果
					price3.setText(""+num3);

					hint1.setVisibility(View.GONE); // 隐藏hint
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

		/**
		 * 第三行金额改变
		 * 1.如果第三行输入框是空，其他行显示hint，计算结果清空
		 * 2.否则按汇率换算第一、第二行金额，并隐藏hint
		 */
		watcher3 = new TextWatcher() {
			// Converts USD to CAD and CNY using USD:CAD and USD:CNY. Example: USD:CAD at 1.3654
			// and an input of 2 give 2.7308 in price1.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if( AppUtils.isBlank(s.toString().trim()) ){
					hint3.setVisibility(View.VISIBLE);
					hint1.setVisibility(View.VISIBLE); // 显示hint
					hint2.setVisibility(View.VISIBLE); // 显示hint
					price1.setText(""); // 清空计算结果
					price2.setText(""); // 清空计算结果
				} else {
					hint3.setVisibility(View.GONE);

					// 送进来的第三项金额
					String num = s.toString().trim();
					//美元转加元汇率
					double cadCnyRate = rates.get("USD:CAD");
					Double num1;
					try {
						num1 = Double.parseDouble(num);
					} catch (NumberFormatException e) {
						return;
					}
					// 计算结果
					double num2 = round4(num1 * cadCnyRate);

					//美元转人名币汇率
					double usCnyRate = rates.get("USD:CNY");
					//计算结果
					double num3 = round4(num1 * usCnyRate);

					price1.setText(""+num2); // 显示计算结果
					price2.setText(""+num3); // 第二个输入框

					hint1.setVisibility(View.GONE); // 隐藏hint
					hint2.setVisibility(View.GONE); // 隐藏hint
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

		
		// 每行的点击事件、选中标志以及各行汇率
		row1 = (RelativeLayout) this.findViewById(R.id.rl_price_1);
		row2 = (RelativeLayout) this.findViewById(R.id.rl_price_2);
		row3 = (RelativeLayout) this.findViewById(R.id.rl_price_3);
		// A row tap only moves focus to that row's field; onFocusChange then restyles the rows and
		// swaps the watcher.
		row1.setOnClickListener(this);
		row2.setOnClickListener(this);
		row3.setOnClickListener(this);
		
		chooseLine1 = (TextView) this.findViewById(R.id.tv_choose_line_1);
		chooseLine1.setVisibility(View.VISIBLE);
		chooseLine2 = (TextView) this.findViewById(R.id.tv_choose_line_2);
		chooseLine2.setVisibility(View.GONE);
		chooseLine3 = (TextView) this.findViewById(R.id.tv_choose_line_3);
		chooseLine3.setVisibility(View.GONE);
		
		rateLine1 =  (TextView) this.findViewById(R.id.tv_huilv_1);
		rateLine2 =  (TextView) this.findViewById(R.id.tv_huilv_2);
		rateLine3 =  (TextView) this.findViewById(R.id.tv_huilv_3);
		
		// Starts in the same state that onFocusChange sets for row 1, with the other two rows
		// showing rates from CAD.
		rateLine1.setVisibility(View.INVISIBLE); // 如果第一行输入框有焦点时，第一行货币肯定ojbk，不需要汇率
		rateLine2.setVisibility(View.VISIBLE);
		rateLine3.setVisibility(View.VISIBLE);
	}

	// 保留四位小数，四舍五入
	public static double round4(double value) {
		return new BigDecimal(value).setScale(4, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Returns with no request when not logged in or while a request is pending; otherwise posts
	 * "public/huilv" with a 30000 ms timeout, and RateResponseHandler receives the result.
	 */
	public void fetchRates() {
		if(isLoggedIn() == false)
			return;
		if(requesting)
			return;
        // 没有有效的缓存数据时显示加载框
		if(!hasCache)
			showImageLoadingDialog();
		requesting = true;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "public/huilv");
		HttpHelper.postDefault(this, params, 30000,new RateResponseHandler());
	}

	/**
	 * The three failure callbacks share one rule: with a cache, show the cached update time and
	 * stay open; without one, close the loading dialog, pass the message to navigateTo and finish.
	 */
	public class RateResponseHandler implements ResultCallback {

		@Override
		public void handleErrorStr(String errorStr) {
			// Returning before requesting is reset is harmless, because the screen is already
			// destroyed.
			if(destroyed)
				return;
			requesting = false;
			if(hasCache){
				String updateTime = dateFormat.format(lastUpdateMillis);
				updateTimeText.setText("(更新时间:" + updateTime + ")");
			} else {
				dismissImageLoadingDialog();
				navigateTo(errorStr);
				finish();
			}
		}

		@Override
		public void handleTimeOut() {
			if(destroyed)
				return;
			requesting = false;
			if(hasCache){
				String updateTime = dateFormat.format(lastUpdateMillis);
				updateTimeText.setText("(更新时间:" + updateTime + ")");
			} else {
				dismissImageLoadingDialog();
				navigateTo("请求超时，请稍后再试");
				finish();
			}
		}

		@Override
		public void handleUnknowResult(String unknownStr) {
			if(destroyed)
				return;
			requesting = false;
			if(hasCache){
				String updateTime = dateFormat.format(lastUpdateMillis);
				updateTimeText.setText("(更新时间:" + updateTime + ")");
			} else {
				dismissImageLoadingDialog();
				navigateTo(unknownStr);
				finish();
			}
		}

		/**
		 * The whole response object is both parsed and cached, so the two base rates must be
		 * top-level keys. The destroyed check happens inside applyRates.
		 */
		@Override
		@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
		public void handleOkResult(JSONObject resultJson) {
			String payload = resultJson.toString();
			applyRates(payload, true);
		}

	}

	/**
	 * Only CAD:CNY and USD:CNY come from the payload; the other four are derived from those
	 * unrounded values. Example: 5.2 and 7.1 give CNY:CAD 0.1923, CNY:USD 0.1408, CAD:USD 5.2/7.1
	 * = 0.7324 and USD:CAD 7.1/5.2 = 1.3654.
	 */
	public final void applyRates(String payload, boolean saveCache) {
		if(destroyed)
			return;
		try {
			JSONObject dataObject = new JSONObject(payload);
			double cadCny = dataObject.getDouble("CAD:CNY");
			double usdCny = dataObject.getDouble("USD:CNY");
			rates.put("CAD:CNY", cadCny);
			rates.put("USD:CNY", usdCny);
			double cnyCad = round4(1d / cadCny);
			double cnyUsd = round4(1d / usdCny);
			rates.put("CNY:CAD", cnyCad);
			rates.put("CNY:USD", cnyUsd);
			double cadUsd = round4(cadCny / usdCny);
			double usdCad = round4(usdCny / cadCny);
			rates.put("CAD:USD", cadUsd);
			rates.put("USD:CAD", usdCad);

			// Only server data rewrites the cache and its timestamp; replaying the cache in
			// onCreate leaves both unchanged.
			if(saveCache){
				cacheStore.putString("huilv_data", payload);
				cacheStore.putString("huilv_data_last_time", ""+System.currentTimeMillis());
				Date date = new Date();
				String resultDateStr = dateFormat.format(date);
				updateTimeText.setText("(更新时间:" + resultDateStr + ")");
			}
			// Updates the rate labels for the current focus before the result area is made
			// visible.
			refreshDisplay();
			dismissImageLoadingDialog();
			resultScroll.setVisibility(View.VISIBLE);
			// If price1 gains focus here, onFocusChange attaches watcher1, clears the field and
			// fills the rate lines.
			price1.requestFocus(); // 第一行请求焦点
		} catch (Exception e) {
			// A payload missing either base key, or any other failure above, ends here and uses
			// the same fallback as the network failures.
			if(destroyed)
				return;
			if(hasCache){
				String updateTime = dateFormat.format(lastUpdateMillis);
				updateTimeText.setText("(更新时间:" + updateTime + ")");
			} else {
				e.printStackTrace();
				dismissImageLoadingDialog();
				navigateTo(e.toString());
				finish();
			}
		}
		// Reached after both success and parse failure, unless one of the destroyed checks has
		// already returned.
		requesting = false;
	}

	/**
	 * position indexes currencyNames; pickerSlot 0 updates the "from" side and 1 the "to" side,
	 * and any other value changes nothing.
	 */
	public void onCurrencyPicked(int position) {
		if (pickerSlot == 0) {
			fromCurrency = currencyNames[position];
			updateCurrencyDisplay(0);
		} else if (pickerSlot == 1) {
			toCurrency = currencyNames[position];
			updateCurrencyDisplay(1);
		}
	}

	/**
	 * Finds the chosen name by linear search, shows its flag, name and code, then recomputes the
	 * headline rate.
	 */
	public void updateCurrencyDisplay(int pickerslot) {
		int currencyCount = currencyNames.length;
		if (pickerslot == 0) {
			for(int i = 0; i < currencyCount; i++){
				if(currencyNames[i].equals(fromCurrency)){
					flag1.setBackgroundResource(currencyFlags[i]);
					fromName.setText(currencyNames[i]);
					fromCode.setText(currencyCodes[i]);
				}
			}
		} else if (pickerslot == 1) {
			for(int i = 0; i < currencyCount; i++){
				if(currencyNames[i].equals(toCurrency)){
					flag2.setBackgroundResource(currencyFlags[i]);
					toName.setText(currencyNames[i]);
					toCode.setText(currencyCodes[i]);
				}
			}
		}
		refreshDisplay();
	}

	/**
	 * Maps both names to codes and looks up "FROM:TO" in rates. Example: 加币 to 人民币 reads "CAD:CNY"
	 * and shows "1加币 = 5.2人民币". Equal currencies show a rate of 1.0 without a lookup.
	 */
	public final void refreshDisplay() {
		int currencyCount = currencyCodes.length;
		if(fromCurrency.equals(toCurrency)){
			currentRate = 1d;
		} else {
			String fromCode = "";
			String toCode = "";
			for (int i = 0; i < currencyCount; i++) {
				if (fromCurrency.equals(currencyNames[i])) {
					fromCode = currencyCodes[i];
				}
				if (toCurrency.equals(currencyNames[i])) {
					toCode = currencyCodes[i];
				}
			}
			currentRate = rates.get(fromCode + ":" + toCode);
		}
		String huilvStr = "1"+fromCurrency+" = "+currentRate+toCurrency;
		rateText.setText(huilvStr);

		// 根据焦点处理第一行到第三行汇率是否显示，以及显示内容
		refreshRateLinesByFocus();
	}

	/**
	 * Tapping a row focuses its field and asks the input method to show the keyboard; the focus
	 * change does the rest.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.rl_price_1:
			price1.requestFocus();
			inputMethodManager.showSoftInput(price1, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.rl_price_2:
			price2.requestFocus();
			inputMethodManager.showSoftInput(price2, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.rl_price_3:
			price3.requestFocus();
			inputMethodManager.showSoftInput(price3, InputMethodManager.SHOW_IMPLICIT);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public synchronized void onFocusChange(View view, boolean hasFocus) {
		if(view.getId() == R.id.edit_price_1){
			if(!hasFocus){ // 失去焦点
				price1.removeTextChangedListener(watcher1);
			} else { // 获得焦点
				// 重置颜色+字体
				price1.setTextColor(0xff323232);
				price1.getPaint().setFakeBoldText(false);
				price2.setTextColor(getResources().getColor(R.color.tabhost_yellow));
				price2.getPaint().setFakeBoldText(true);
				price3.setTextColor(getResources().getColor(R.color.tabhost_yellow));
				price3.getPaint().setFakeBoldText(true);
				
				price1.addTextChangedListener(watcher1);
				// Entering a row always clears it, so earlier results are discarded whenever the
				// user switches rows.
				price1.setText("");
				
				// 背景色
				row1.setBackgroundColor(0xfff9f9f9);
				row2.setBackgroundColor(0xffffffff);
				row3.setBackgroundColor(0xffffffff);
				
				//设置显示哪一行选中色
				chooseLine1.setVisibility(View.VISIBLE);
				chooseLine2.setVisibility(View.GONE);
				chooseLine3.setVisibility(View.GONE);

				// 显示汇率(第一行不需要显示汇率)
				rateLine1.setVisibility(View.INVISIBLE);
				rateLine2.setVisibility(View.VISIBLE);
				rateLine3.setVisibility(View.VISIBLE);
				
				// 设置汇率值
				//加元转人名币汇率
				Double cnCadRate = rates.get("CAD:CNY");
				String text = "1CAD = "+String.valueOf(cnCadRate)+"CNY";
				rateLine2.setText(text);
				// 加元转美元汇率
				Double usCadRate = rates.get("CAD:USD");
				String usText = "1CAD = "+String.valueOf(usCadRate)+"USD";
				rateLine3.setText(usText);
			}
		} else if(view.getId() == R.id.edit_price_2) {
			if(!hasFocus){ // 失去焦点
				// The values already in price2 stay on screen; only the listener is removed.
				price2.removeTextChangedListener(watcher2);
			} else { // 获得焦点
				// 重置颜色+字体
				price1.setTextColor(getResources().getColor(R.color.tabhost_yellow));
				price1.getPaint().setFakeBoldText(true);
				price2.setTextColor(0xff323232);
				price2.getPaint().setFakeBoldText(false);
				price3.setTextColor(getResources().getColor(R.color.tabhost_yellow));
				price3.getPaint().setFakeBoldText(true);
				
				price2.addTextChangedListener(watcher2);
				price2.setText("");
				
				// 背景色
				row2.setBackgroundColor(0xfff9f9f9);
				row1.setBackgroundColor(0xffffffff);
				row3.setBackgroundColor(0xffffffff);
				
				//设置显示哪一行选中色
				chooseLine2.setVisibility(View.VISIBLE);
				chooseLine1.setVisibility(View.GONE);
				chooseLine3.setVisibility(View.GONE);

				// 显示汇率(第二行不需要显示汇率)
				rateLine2.setVisibility(View.INVISIBLE);
				rateLine1.setVisibility(View.VISIBLE);
				rateLine3.setVisibility(View.VISIBLE);
				
				// 设置汇率值
				//人名币转加元汇率
				Double cadCnyRate = rates.get("CNY:CAD");
				String text = "1CNY = "+String.valueOf(cadCnyRate)+"CAD";
				rateLine1.setText(text);

				//人名币转美元
				Double usCnyRate = rates.get("CNY:USD");
				String usText = "1CNY = "+String.valueOf(usCnyRate)+"USD";
				rateLine3.setText(usText);
			}
		} else if(view.getId() == R.id.edit_price_3) {
			if(!hasFocus){ // 失去焦点
				// As in the other rows, detaching here keeps watcher1 or watcher2 from feeding
				// back into this field.
				price3.removeTextChangedListener(watcher3);
			} else { // 获得焦点
				// 重置颜色+字体
				price1.setTextColor(getResources().getColor(R.color.tabhost_yellow));
				price1.getPaint().setFakeBoldText(true);
				price2.setTextColor(getResources().getColor(R.color.tabhost_yellow));
				price2.getPaint().setFakeBoldText(true);
				price3.setTextColor(0xff323232);
				price3.getPaint().setFakeBoldText(false);
				
				price3.addTextChangedListener(watcher3);
				price3.setText("");
				
				// 背景色
				row3.setBackgroundColor(0xfff9f9f9);
				row1.setBackgroundColor(0xffffffff);
				row2.setBackgroundColor(0xffffffff);
				
				//设置显示哪一行选中色
				chooseLine3.setVisibility(View.VISIBLE);
				chooseLine1.setVisibility(View.GONE);
				chooseLine2.setVisibility(View.GONE);

				// 显示汇率(第三行不需要显示汇率)
				rateLine3.setVisibility(View.INVISIBLE);
				rateLine1.setVisibility(View.VISIBLE);
				rateLine2.setVisibility(View.VISIBLE);

				// 设置汇率值
				//美元转加元汇率
				Double cadCnyRate = rates.get("USD:CAD");
				String text = "1USD = "+String.valueOf(cadCnyRate)+"CAD";
				rateLine1.setText(text);

				//美元转人名币
				Double usCnyRate = rates.get("USD:CNY");
				String usText = "1USD = "+String.valueOf(usCnyRate)+"CNY";
				rateLine2.setText(usText);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to the analytics agent, paired with the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Marks the screen destroyed so pending callbacks return early, and clears the static
	 * instance.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		currentInstance = null;
	}

	/**
	 * Sets the same labels and visibility as the focus-gain branches of onFocusChange, without
	 * clearing fields or moving watchers. If none of the three fields has focus, nothing is
	 * changed.
	 */
	private void refreshRateLinesByFocus() {
		if (price1.hasFocus()) {
			rateLine1.setVisibility(View.INVISIBLE);
			rateLine2.setVisibility(View.VISIBLE);
			rateLine3.setVisibility(View.VISIBLE);
			rateLine2.setText("1CAD = " + String.valueOf(rates.get("CAD:CNY")) + "CNY");
			rateLine3.setText("1CAD = " + String.valueOf(rates.get("CAD:USD")) + "USD");
		} else if (price2.hasFocus()) {
			rateLine2.setVisibility(View.INVISIBLE);
			rateLine1.setVisibility(View.VISIBLE);
			rateLine3.setVisibility(View.VISIBLE);
			rateLine1.setText("1CNY = " + String.valueOf(rates.get("CNY:CAD")) + "CAD");
			rateLine3.setText("1CNY = " + String.valueOf(rates.get("CNY:USD")) + "USD");
		} else if (price3.hasFocus()) {
			rateLine3.setVisibility(View.INVISIBLE);
			rateLine1.setVisibility(View.VISIBLE);
			rateLine2.setVisibility(View.VISIBLE);
			rateLine1.setText("1USD = " + String.valueOf(rates.get("USD:CAD")) + "CAD");
			rateLine2.setText("1USD = " + String.valueOf(rates.get("USD:CNY")) + "CNY");
		}
	}
}

/*
 * Runs a currency converter screen that multiplies an entered amount by an exchange rate between
 * Canadian dollars and yuan. onCreate restores the last rate JSON saved in PrefsStore through
 * applyRateJson, then calls fetchRates, whose RateResponseHandler feeds the server reply back into
 * applyRateJson, which saves it. applyRateJson fills the rates map, and updateRateDisplay picks
 * the rate for the fromCurrency/toCurrency pair into currentRate, which the amount field's watcher
 * and the swap button reuse. The shared flags requesting, usingCachedRates and destroyed block
 * overlapping requests, decide whether a failure keeps the cached screen or closes it, and stop
 * view updates after onDestroy.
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
import app.util.ApiClient;
import util.AppUtils;
import app.util.PrefsStore;

import callback.ResultCallback;

import org.json.JSONObject;

public class HuilvJisuanqiAct_new_new extends BaseFragment implements View.OnClickListener {

	public static final String CNY_LABEL = "人民币";
	public static final String CAD_LABEL = "加币";
	public static final String USD_LABEL = "美元";
	public static final int DEFAULT_SIDE = 0;

	public static HuilvJisuanqiAct_new_new currentInstance;

	public boolean destroyed = false;

	public MyApplication app25;
	public InputMethodManager inputMethodManager;
	public CurrencyPickerPopup currencyAdapter;
	public PrefsStore localStore;

	public String fromCurrency = CAD_LABEL; // 默认加币
	public String toCurrency = CNY_LABEL; // 默认人民币
	
	public RelativeLayout backButton;
	public LinearLayout row1;
	public ImageView flagView1;
	public TextView nameText1,codeText1;
	public LinearLayout priceRow;
	public EditText priceInput;
	public TextView priceHint;
	public TextView convertedPrice;
	public ImageView swapButton;
	public TextView rateText, rateText1, rateText2;
	public TextView updateTimeText;
	public LinearLayout row2;
	public ImageView flagView2;
	public TextView nameText2,codeText2;
	public ScrollView scrollView;
	
	/**
	 * Chooses which row updateFirstCurrency changes: 0 sets fromCurrency, 1 sets toCurrency, and
	 * any other value changes nothing.
	 */
	public int selectedSide = DEFAULT_SIDE;

	/**
	 * Parallel arrays: the same index gives a currency's display name, its code and its flag
	 * drawable, and refreshCurrencySide and updateRateDisplay match by name to find that index.
	 */
	public String[] currencyNames = { CAD_LABEL, CNY_LABEL, USD_LABEL };
	public String[] currencyCodes = { "CAD", "CNY", "USD" };
	public int[] flagResIds = { R.drawable.huilv_cad_logo, R.drawable.huilv_cn_logo, R.drawable.huilv_usd_logo };

	/**
	 * Keys are "FROM:TO" code pairs such as "CAD:CNY", filled only by applyRateJson.
	 */
	public HashMap<String, Double> rates = new HashMap<>();
	public double currentRate = 0.0;
	/**
	 * Epoch milliseconds read from the stored huilv_data_last_time, shown as the update time when
	 * a fetch fails while cached rates are on screen.
	 */
	public long lastUpdateTime = 0L;
	public boolean requesting = false;
	/**
	 * True when onCreate found stored rate JSON; then no loading dialog is shown and fetch
	 * failures keep the screen open, otherwise failures close it.
	 */
	public boolean usingCachedRates = false;
	/**
	 * Replaced in onCreate by the result of AppUtils.withVancouverTimeZone, and that formatter is
	 * used for every displayed time.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

	//初始化视图
	public final void initViews() {
		
		scrollView = findViewById(R.id.scrollview);
		scrollView.setVisibility(View.GONE);
		
		backButton = findViewById(R.id.btn_left);
		backButton.setOnClickListener(this);

		// 第一行 origin currency
		flagView1 = findViewById(R.id.img_1);
		nameText1 = findViewById(R.id.tv_cn_1);
		codeText1 = findViewById(R.id.tv_us_1);
		priceRow = findViewById(R.id.ll_price_1);
		priceRow.setOnClickListener(this);
		row1 = findViewById(R.id.ll_1);		

		// 中间数量输入和计算
		priceInput = findViewById(R.id.edit_price_1);
		// The default amount; setSelection(3) puts the cursor after its three characters. It is
		// set before the watcher is attached, so it triggers no conversion while convertedPrice is
		// still unassigned.
		priceInput.setText("100");
		priceInput.setSelection(3);
		priceInput.setOnClickListener(this);
		priceHint = findViewById(R.id.tv_edit_price_hint);
		priceHint.setVisibility(View.GONE);
		priceInput.addTextChangedListener(new TextWatcher() {

			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputes on every edit: blank input shows the hint and 0, otherwise the amount
				// times currentRate rounded to four places, e.g. "100" with a rate of 5.0 shows
				// 500.0; text that does not parse, like ".", also shows 0.
				String price = s.toString().trim();
				if (AppUtils.isBlank(price)) {
					priceHint.setVisibility(View.VISIBLE);
					convertedPrice.setText("0");
				} else {
					// 计算的结果是输入金额乘以汇率
					priceHint.setVisibility(View.GONE);
					try {
						double val = roundTo4(Double.parseDouble(price) * currentRate);
						convertedPrice.setText("" + val);
					} catch (NumberFormatException e) {
						convertedPrice.setText("0");
					}
				}
			}

		
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		convertedPrice = findViewById(R.id.tv_price_2);
		swapButton = (ImageView) findViewById(R.id.img_change);
		swapButton.setOnClickListener(this);

		// 汇率与更新时间
		rateText = findViewById(R.id.tv_huilv);
		rateText1 = findViewById(R.id.tv_huilv_1);
		rateText2 = findViewById(R.id.tv_huilv_2);
		updateTimeText = findViewById(R.id.tv_update_time);

		// 第二行 destination currency
		row2 = findViewById(R.id.ll_2);
		flagView2 = findViewById(R.id.img_2);
		nameText2 = findViewById(R.id.tv_cn_2);
		codeText2 = findViewById(R.id.tv_us_2);

		
	}

	/**
	 * Rounds half up to four decimals, e.g. 1/3 gives 0.3333; new BigDecimal(double) starts from
	 * the exact binary value of the double.
	 */
	public static double roundTo4(double value) {
		return new BigDecimal(value).setScale(4, RoundingMode.HALF_UP).doubleValue();
	}

	/*恢复汇率数据
	 * JSONObject format: {"CAD:CNY":...}
	 * 
	 **/
	public final void applyRateJson(String json, boolean fromNetwork) {
		
		// Only CAD:CNY is read from the JSON; CNY:CAD is its rounded inverse, e.g. 5.0 gives 0.2.
		// A network reply (fromNetwork true) is also saved with the current time and stamps the
		// update text, while restored cache leaves the time text to onCreate.
		if(destroyed) {//销毁状态
			return;
		}
		
		try {

			JSONObject jsonObj = new JSONObject(json);

			double cadCny = jsonObj.getDouble("CAD:CNY");
			rates.put("CAD:CNY", cadCny);
			double cnyCad = roundTo4(1.0 / cadCny);
			rates.put("CNY:CAD", cnyCad);

			if (fromNetwork) {
				localStore.put("huilv_data", json);
				localStore.put("huilv_data_last_time", System.currentTimeMillis() + "");

				Date now = new Date();
				String timeStr = dateFormat.format(now);
				updateTimeText.setText("(更新时间:" + timeStr + ")");
			}

			updateRateDisplay();
			dismissImageLoadingDialog();

			scrollView.setVisibility(View.VISIBLE);
			priceInput.requestFocus();

		} catch (Exception e) {
			
			if(destroyed) {//销毁状态
				return;
			}
				
			// A parse failure with cached rates on screen keeps the screen and shows the stored
			// update time; without them the error text goes to navigateTo and the screen closes.
			if (usingCachedRates) { // 解析失败但已有缓存
				String timeStr = dateFormat.format(lastUpdateTime);				
				updateTimeText.setText("(更新时间:" + timeStr + ")");
			} else {
				e.printStackTrace();
				dismissImageLoadingDialog();
				navigateTo(e.toString());
				
				this.finish();
			}
		}

		// Reached after both success and a handled failure, so fetchRates can start a new request.
		requesting = false;// 请求结束
	}

	// 设置当前所选一侧的币种
	public void updateFirstCurrency(int index) {
		// The index must lie within currencyNames.
		if (selectedSide == 0) {
			fromCurrency = currencyNames[index];
			refreshCurrencySide(0);
		} else if (selectedSide == 1) {
			toCurrency = currencyNames[index];
			refreshCurrencySide(1);
		}
	}

	/**
	 * 刷新一侧的币种显示
	 * 
	 * @param side 0 or 1
	 */
	public void refreshCurrencySide(int side) {
		// Finds the entry whose name equals that side's currency and copies its flag, name and
		// code into that row; an unmatched name leaves the row as it was. Always ends by
		// recomputing the rate display.
		int size = currencyNames.length;
		if (side == 0) {

			for (int i = 0; i < size; i++) {
				if (currencyNames[i].equals(fromCurrency)) {
					flagView1.setBackgroundResource(flagResIds[i]);
					nameText1.setText(currencyNames[i]);
					codeText1.setText(currencyCodes[i]);
				}
			}
		} else if (side == 1) {
			for (int i = 0; i < size; i++) {
				if (currencyNames[i].equals(toCurrency)) {
					flagView2.setBackgroundResource(flagResIds[i]);
					nameText2.setText(currencyNames[i]);
					codeText2.setText(currencyCodes[i]);
				}
			}
		}

		updateRateDisplay();
	}

	/**
	 * 更新汇率显示
	 */	
	public final void updateRateDisplay() {
		
		int size = currencyCodes.length;
		// The same currency on both sides gives a rate of 1 without a map lookup. Otherwise names
		// are mapped to codes, e.g. 加币 and 人民币 give the key "CAD:CNY".
		if (fromCurrency.equals(toCurrency)) {
			currentRate = 1;			
		} else {
			String code1 = "";
			String code2 = "";

			for (int i = 0; i < size; i++) {
				if (fromCurrency.equals(currencyNames[i])) {
					code1 = currencyCodes[i];
				}
				if (toCurrency.equals(currencyNames[i])) {
					code2 = currencyCodes[i];
				}
			}

			String key = code1 + ":" + code2;
			currentRate = rates.get(key);
		}

		String result = "1" + fromCurrency + " = " + currentRate + toCurrency;
		rateText.setText(result);

		// 根据加币的时候进行切换
		if (fromCurrency.equals(CAD_LABEL)) {
			result = "1CNY = " + rates.get("CNY:CAD") + "CAD";
			rateText1.setText(result);

			result = "1CAD = " + currentRate + "CNY";
			rateText2.setText(result);
		} else {
			result = "1CAD = " + rates.get("CAD:CNY") + "CNY";
			rateText1.setText(result);

			result = "1CNY = " + currentRate + "CAD";
			rateText2.setText(result);
		}

		//转换的兑换金额
		String amount = priceInput.getText().toString().trim();
		if (AppUtils.isNotBlank(amount)) {
			try {
				double val = roundTo4(Double.parseDouble(amount) * currentRate);
				convertedPrice.setText("" + val);
			} catch (NumberFormatException e) {
				convertedPrice.setText("0");
			}
		} else {
			convertedPrice.setText("0");
		}
	}

	// 网络资源获取汇率数据
	public void fetchRates() {
		
		// Nothing is sent unless logged in. requesting is set before the post and cleared by
		// applyRateJson or the error handlers, so a second call sends nothing while one is
		// pending.
		if(!isLoggedIn()) {
			return;
		}
		
		if (requesting) {
			return;
		}
		
		// The loading dialog appears only when no cached rates are displayed, so a background
		// refresh does not block the screen.
		if(!usingCachedRates) {
			showImageLoadingDialog();
		}		
		
		requesting = true;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "public/huilv");
		ApiClient.postDefault(this, params, 30000, new RateResponseHandler());
	}

	
	/**
	 * Routes the reply for fetchRates. Success goes through applyRateJson with fromNetwork true so
	 * it is saved. The three failure callbacks follow one rule: keep the screen and show the
	 * stored time if cached rates are shown, else report the message through navigateTo and
	 * finish.
	 */
	public class RateResponseHandler implements ResultCallback {

		@Override
		@SuppressLint({"SimpleDateFormat", "SetJavaScriptEnabled"})
		public void handleOkResult(org.json.JSONObject json) {	
			applyRateJson(json.toString(), true);
		}
		
		@Override
		public void handleErrorStr(String errorStr) {
			// A reply arriving after onDestroy touches no views.
			if(destroyed) {
				return ;
			}
			
			requesting = false;//重置请求
						
			if(usingCachedRates){ // 如果本地有获取到数据。只停留不关闭
				
				String timeStr = dateFormat.format(lastUpdateTime);				
				updateTimeText.setText("(更新时间:" + timeStr + ")");
				
			}else{
				dismissImageLoadingDialog();//关闭加载提示
				navigateTo(errorStr);
				finish();
			}
			
		}

		
		@Override
		public void handleTimeOut() {
			if(destroyed) {
				return ;
			}
			
			requesting = false;//重置请求
			
			if(usingCachedRates){ // 如果本地有获取到数据。只停留不关闭
				
				String  timeStr = dateFormat.format(lastUpdateTime);
				updateTimeText.setText("(更新时间:" + timeStr + ")");
			}else{
				dismissImageLoadingDialog();//关闭加载提示
				navigateTo("请求超时，请稍后再试");
				finish();
			}
		}
		

		@Override
		public void handleUnknowResult(String unKnowStr) {
			
			if(destroyed) {
				return ;
			}
			
			requesting = false;//重置请求
			
			if(usingCachedRates){ // 如果本地有获取到数据。只停留不关闭
				
				String timeStr = dateFormat.format(lastUpdateTime);
				updateTimeText.setText("(更新时间:" + timeStr + ")");
				
			}else{
				dismissImageLoadingDialog();//关闭加载提示
				navigateTo(unKnowStr);
				finish();
			}

		}

	}

	@Override
	public void finish() {
		// Unregisters from MyApplication's activity list, which onCreate joined, then plays a
		// slide-out animation that mirrors the one in onCreate.
		MyApplication.getInstance().removeActivity(HuilvJisuanqiAct_new_new.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.ll_price_1://输入框获取焦点
			priceInput.requestFocus();
			// Flag 1 is InputMethodManager.SHOW_IMPLICIT; the cursor is then moved to the end of
			// the text.
			inputMethodManager.showSoftInput(priceInput, 1);
			String price = priceInput.getText().toString().trim();
			if (AppUtils.isNotBlank(price)) {
				priceInput.setSelection(price.length());//光标移到末尾
			}
			break;
		case R.id.edit_price_1:// 点击输入框时光标移到末尾
			String price1 = priceInput.getText().toString().trim();
			if (AppUtils.isNotBlank(price1)) {
				priceInput.setSelection(price1.length());
			}
			break;
		case R.id.img_change:
			// Swaps the two currencies, then redraws both rows; each refresh recomputes the rate,
			// and by then both names are already swapped.
			String temp = fromCurrency;
			fromCurrency = toCurrency;
			toCurrency = temp;
			refreshCurrencySide(0);
			refreshCurrencySide(1);
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When restored from saved state it returns right after super, with no layout, views or
		// fetch set up.
		if(savedInstanceState!=null){
			return ;
		}
		
		setContentView(R.layout.act_huilv_jisuanqi_new_new);
		
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		initStatusBar(true, "#ffffff");
		
		// 开启activity生命销毁管理
		app25 = MyApplication.getInstance();
		app25.addActivity(this);

		localStore = new PrefsStore(this);
		currentInstance = this;
		currencyAdapter = new CurrencyPickerPopup(this, currencyNames);

		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();

		String localData = localStore.get("huilv_data");
		String localTimeStr = localStore.get("huilv_data_last_time");

		// The stored time is parsed only if present; otherwise lastUpdateTime stays 0.
		if (AppUtils.isNotBlank(localTimeStr)) {
			lastUpdateTime = Long.parseLong(localTimeStr);
		}

		if (AppUtils.isNotBlank(localData)) {
			
			usingCachedRates = true;
			
			// restore local data if available
			applyRateJson(localData, false);
			
			// Any stored time earlier than now triggers a network refresh while the cached rates
			// stay visible; the else branch only shows the stored time.
			if (System.currentTimeMillis() - lastUpdateTime
					> 0) {// 如果当前时间 - 上次更新时间  >0 则用网络资源更新
				
				updateTimeText.setText("(更新中...)");
				fetchRates();
				
			} else {
				
				String timeStr = dateFormat.format(lastUpdateTime);
				updateTimeText.setText("(更新时间:" + timeStr + ")");
			}
			
		} else {			
			// Without cache, the first fetch shows the loading dialog, and a failure closes the
			// screen.
			usingCachedRates = false;			
			fetchRates();
		}
		
	}
	
	
	@Override
	public void onDestroy(){
		
		super.onDestroy();
		// Set after super so late network callbacks and applyRateJson return without touching
		// views; the static currentInstance is cleared as well.
		destroyed = true;
		
		currentInstance = null;//摧毁后的静态变量为空
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics agent records time spent on this
		// screen.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}

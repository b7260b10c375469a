/*
 * Converts an amount typed by the user between Canadian dollars, yuan and US dollars. onCreate
 * first loads the last saved rate JSON from PrefsStore through parseRates, then usually asks the
 * server for fresh rates; HuilvRateCallback hands a good reply back to parseRates, which saves it.
 * parseRates turns the two yuan-based rates into all six ordered pairs in the rates map. Picking a
 * side, choosing a currency or swapping sides goes through updateSide to updateRate, which sets
 * nowRate and re-runs showConverted on the current input. The flags hasCahche, requesting and
 * destroyed decide how the async callbacks react to failures and to a closed screen.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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

import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import app.popup.CurrencyPickerPopup;

import callback.ResultCallback;

import org.json.JSONObject;

/**
 * Screen with a left and a right currency; the left amount is typed and the right one is computed.
 */
public class HuilvJisuanqiAct_bak extends BaseFragment implements View.OnClickListener {

  public ScrollView scrollView;
  public MyApplication app24;

  public boolean destroyed = false;

  public RelativeLayout btnLeft; //返回
  public ImageView img_1, img_2, img_Change; //左边币种logo，右边币种logo，更改图标
  public TextView tv_cn_1, tv_cn_2, tv_us_1, tv_us_2; //币种名称及代码
  public LinearLayout ll_1, ll_2;
  public EditText priceInput;
  public TextView priceHintView, updateTimeView, convertedPriceView, rateView; //编辑框的hint，更新时间，换算结果，当前汇率
  /**
   * Current left and right currencies, stored as the display labels from monies rather than as
   * short codes.
   */
  public String nowType1 = CURRENCY_CAD;
  public String nowType2 = CURRENCY_CNY;

  /**
   * Set by the ll_1 and ll_2 clicks before the picker opens, so that onCurrencySelected knows
   * which side to change.
   */
  public int selectedSide = 0; // 0表示左边，1表示右边
  /**
   * The three arrays are parallel: index i gives the label, the code used in rate keys, and the
   * logo for one currency.
   */
  public String[] monies = {CURRENCY_CAD, CURRENCY_CNY, CURRENCY_USD};
  public String[] moniesShort = {"CAD", "CNY", "USD"};
  public int[] moniesImgIds = {R.drawable.huilv_cad_logo, R.drawable.huilv_cn_logo, R.drawable.huilv_usd_logo};

  /**
   * True once saved rates exist; failures then keep the old data on screen instead of closing it.
   */
  public boolean hasCahche = false;
  /**
   * Blocks a second request while one is in flight; parseRates and every failure handler clear it.
   */
  public boolean requesting = false;
  public PrefsStore preferenceStore;


  public SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

  /**
   * Keys are "FROM:TO" built from moniesShort, such as "CAD:USD"; parseRates fills all six pairs.
   */
  public HashMap<String, Double> rates = new HashMap<String, Double>();
  public double nowRate = 0;
  public static final int DEFAULT_INDEX = 0;
  public CurrencyPickerPopup currencySelector;
  /**
   * Saved time of the last good fetch in epoch milliseconds; it stays 0 when none was saved.
   */
  public long ttl = 0;

  public static final String CURRENCY_CAD = "加币";
  public static final String CURRENCY_CNY = "人民币";
  public static final String CURRENCY_USD = "美元";

  /**
   * Points at the live screen from onCreate until onDestroy.
   */
  public static HuilvJisuanqiAct_bak currentInstance;

  /**
   * 保留4位小数
   */
  public static double getRates(double d) {
    // BigDecimal(double) keeps the exact binary value, so HALF_UP rounds that value; for example
    // 0.192307... becomes 0.1923.
    BigDecimal b = new BigDecimal(d);
    return b.setScale(4, RoundingMode.HALF_UP).doubleValue();
  }

  public final void initViews() {
    scrollView = (ScrollView) findViewById(R.id.scrollview);
    // Hidden until parseRates succeeds, so no converter is shown before there are rates.
    scrollView.setVisibility(View.GONE);

    btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
    btnLeft.setOnClickListener(this);
    img_1 = (ImageView) findViewById(R.id.img_1);
    img_2 = (ImageView) findViewById(R.id.img_2);
    tv_cn_1 = (TextView) findViewById(R.id.tv_cn_1);
    tv_cn_2 = (TextView) findViewById(R.id.tv_cn_2);
    tv_us_1 = (TextView) findViewById(R.id.tv_us_1);
    tv_us_2 = (TextView) findViewById(R.id.tv_us_2);

    ll_1 = (LinearLayout) findViewById(R.id.ll_1);
    ll_2 = (LinearLayout) findViewById(R.id.ll_2);
    ll_1.setOnClickListener(this);
    ll_2.setOnClickListener(this);

    priceInput = (EditText) findViewById(R.id.edit_price_1);
    priceHintView = (TextView) findViewById(R.id.tv_edit_price_hint);
    priceHintView.setVisibility(View.VISIBLE);
    priceInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        String num = s.toString().trim();
        // Clearing the field shows the hint again and empties the result; any other text is
        // converted at once.
        if (AppUtils.isBlank(num)) { //空的情况
          priceHintView.setVisibility(View.VISIBLE);
          convertedPriceView.setText("");
        } else {
          priceHintView.setVisibility(View.GONE);
          showConverted(num);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    convertedPriceView = (TextView) findViewById(R.id.tv_price_2);
    img_Change = (ImageView) findViewById(R.id.img_change);
    img_Change.setOnClickListener(this);

    rateView = (TextView) findViewById(R.id.tv_huilv);
    updateTimeView = (TextView) findViewById(R.id.tv_update_time);
  }

  /**
   * 请求最新汇率
   */
  public void requestRates() {
    // Does nothing when not logged in or when a request is already running.
    if (!this.isLoggedIn()) return;
    if (requesting) return;
    // The blocking dialog is shown only on a first load; with saved rates the refresh runs behind
    // the page.
    if (!hasCahche) {
      this.showImageLoadingDialog();
    }
    requesting = true;
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("controlAction", "public/huilv");
    // Timeout of 30 * 1000 ms, that is 30 seconds.
    HttpHelper.postDefault(this, params, 30 * 1000, new HuilvRateCallback());
  }

  /**
   * Receives the rate request result; the three failure handlers behave alike.
   */
  public class HuilvRateCallback implements ResultCallback {

    @Override
    public void handleErrorStr(String result) {
      // Once the screen is destroyed, the result is dropped and the views are left untouched.
      if (destroyed) return;
      requesting = false;
      // With saved rates, only the update line changes back from "(更新中...)" to the saved fetch
      // time; without them, the message is passed to navigateTo and the screen closes.
      if (hasCahche) {
        String ts = sdf.format(ttl);
        updateTimeView.setText("(更新时间:" + ts + ")");
      } else {
        dismissLoadingDialog();
        navigateTo(result);
        finish();
      }
    }

    @Override
    public void handleUnknowResult(String result) {
      if (destroyed) return;
      requesting = false;
      if (hasCahche) {
        String ts = sdf.format(ttl);
        updateTimeView.setText("(更新时间:" + ts + ")");
      } else {
        dismissLoadingDialog();
        navigateTo(result);
        finish();
      }
    }

    @Override
    public void handleTimeOut() {
      if (destroyed) return;
      requesting = false;
      if (hasCahche) {
        String ts = sdf.format(ttl);
        updateTimeView.setText("(更新时间:" + ts + ")");
      } else {
        dismissLoadingDialog();
        navigateTo("请求超时，请稍后再试");
        finish();
      }
    }

    @Override
    @SuppressLint({"SimpleDateFormat", "SetJavaScriptEnabled"})
    public void handleOkResult(final JSONObject object) {
      // Passes the reply on as text with save set, so a good reply is also stored for the next
      // launch.
      parseRates(object.toString(), true);
    }
  }

  /**
   * Parses the rate JSON. save is true for a server reply and false when the JSON comes from
   * storage, so the stored time and text are left alone on a reload.
   */
  public final void parseRates(String resultStr, boolean save) {
    if (destroyed) return;
    try {
      JSONObject object = new JSONObject(resultStr);
      // Only the two yuan rates come from the JSON; if either is missing, getDouble throws and the
      // catch below runs.
      double cad_cny = object.getDouble("CAD:CNY");
      double usd_cny = object.getDouble("USD:CNY");
      rates.put("CAD:CNY", cad_cny);
      rates.put("USD:CNY", usd_cny);

      // Inverse and cross rates are derived and rounded to 4 places; with CAD:CNY 5.2 and USD:CNY
      // 7.0 you get CNY:CAD 0.1923, CAD:USD 0.7429 (5.2/7.0) and USD:CAD 1.3462.
      double cny_cad = getRates(1d / cad_cny);
      double cny_usd = getRates(1d / usd_cny);
      rates.put("CNY:CAD", cny_cad);
      rates.put("CNY:USD", cny_usd);

      double cad_usd = getRates(cad_cny / usd_cny);
      double usd_cad = getRates(usd_cny / cad_cny);
      rates.put("CAD:USD", cad_usd);
      rates.put("USD:CAD", usd_cad);
      if (save) {
        preferenceStore.putString("huilv_data", resultStr);
        preferenceStore.putString("huilv_data_last_time", "" + System.currentTimeMillis());

        Date date = new Date();
        String dateStr = sdf.format(date);
        updateTimeView.setText("(更新时间:" + dateStr + ")");
      }
      // Refreshes nowRate and the shown result with the new map before the page is made visible.
      updateRate();
      dismissLoadingDialog();
      scrollView.setVisibility(View.VISIBLE);
      priceInput.requestFocus();
    } catch (Exception e) {
      if (destroyed) return;
      if (hasCahche) {
        String ts = sdf.format(ttl);
        updateTimeView.setText("(更新时间:" + ts + ")");
      } else {
        e.printStackTrace();
        dismissLoadingDialog();
        navigateTo(e.toString());
        finish();
      }
    }
    // Runs after both the success and the error path, so a finished request always unblocks
    // requestRates unless the screen was destroyed.
    requesting = false;
  }

  /**
   * position indexes monies, so the picker list must follow the same order.
   */
  public void onCurrencySelected(int position) {
    if (selectedSide == 0) {
      nowType1 = monies[position];
      updateSide(0);
    } else if (selectedSide == 1) {
      nowType2 = monies[position];
      updateSide(1);
    }
  }

  public void updateSide(int index) {
    final int l = monies.length;
    if (index == 0) {
      // Finds the entry whose label matches the chosen currency and shows its logo, label and
      // code.
      for (int i = 0; i < l; i++) {
        if (monies[i].equals(nowType1)) {
          img_1.setBackgroundResource(moniesImgIds[i]);
          tv_cn_1.setText(monies[i]);
          tv_us_1.setText(moniesShort[i]);
        }
      }
    } else if (index == 1) {
      for (int i = 0; i < l; i++) {
        if (monies[i].equals(nowType2)) {
          img_2.setBackgroundResource(moniesImgIds[i]);
          tv_cn_2.setText(monies[i]);
          tv_us_2.setText(moniesShort[i]);
        }
      }
    }
    updateRate();
  }

  public final void updateRate() {
    final int l = moniesShort.length;
    double rate;
    // Identical currencies give rate 1 with no map lookup, since the map has no "X:X" keys.
    if (nowType1.equals(nowType2)) {
      rate = 1;
    } else {
      String money1 = "";
      String money2 = "";
      // Maps both labels to their short codes to build the key; for example, CAD and USD give
      // "CAD:USD".
      for (int i = 0; i < l; i++) {
        if (nowType1.equals(monies[i])) {
          money1 = moniesShort[i];
        }
        if (nowType2.equals(monies[i])) {
          money2 = moniesShort[i];
        }
      }
      rate = rates.get((money1 + ":" + money2));
    }
    nowRate = rate;
    String rateStr = "1" + nowType1 + " = " + rate + nowType2;
    rateView.setText(rateStr);
    // Recomputes the result for the text already typed, so a new rate is applied without typing
    // again.
    String num = priceInput.getText().toString().trim();
    if (AppUtils.isNotBlank(num)) {
      showConverted(num);
    } else {
      convertedPriceView.setText("");
    }
  }

  /** Shows num at nowRate; a number that does not parse clears the result. */
  private void showConverted(String num) {
    double temp;
    try {
      // With a rate of 5.2, input "2" gives 10.4, which is then rounded to 4 places.
      temp = Double.parseDouble(num) * nowRate;
    } catch (NumberFormatException e) {
      convertedPriceView.setText("");
      return;
    }
    double p = getRates(temp);
    convertedPriceView.setText("" + p);
  }

  @Override
  public void finish() {
    // Removes this screen from the app's activity list before closing, then plays the reverse
    // slide animation.
    MyApplication.getInstance().removeActivity(HuilvJisuanqiAct_bak.class);
    super.finish();
    overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_left:
        finish();
        break;
      case R.id.img_change:
        // Swaps the two currencies and redraws both sides; updateRate then runs once per side.
        String temp = nowType1;
        nowType1 = nowType2;
        nowType2 = temp;
        updateSide(0);
        updateSide(1);
        break;
      case R.id.ll_1:
        selectedSide = 0;
        // The popup opens over the page with the current currency of the clicked side selected.
        currencySelector.toggleCenter(btnLeft);
        currencySelector.setSelected(nowType1);
        break;
      case R.id.ll_2:
        selectedSide = 1;
        currencySelector.toggleCenter(btnLeft);
        currencySelector.setSelected(nowType2);
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When the screen is recreated with saved state, none of the setup below runs.
    if (savedInstanceState != null) {
      return;
    }
    setContentView(R.layout.act_huilv_jisuanqi_bak);
    overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    initStatusBar(true, "#ffffff");
    app24 = MyApplication.getInstance();
    app24.addActivity(this);

    preferenceStore = new PrefsStore(this);
    currentInstance = this;
    currencySelector = new CurrencyPickerPopup(this, monies);
    // Replaces the formatter with the one that AppUtils.withVancouverTimeZone returns, so the
    // update times are shown through it.
    sdf = AppUtils.withVancouverTimeZone(sdf);

    initViews();
    String data = preferenceStore.getString("huilv_data");
    String time = preferenceStore.getString("huilv_data_last_time");
    if (AppUtils.isNotBlank(time)) ttl = Long.parseLong(time);
    if (AppUtils.isNotBlank(data)) {
      hasCahche = true;
      parseRates(data, false);
      // A refresh is skipped only when the saved time is equal to or later than the current clock;
      // with no saved time, ttl is 0 and a refresh always runs.
      long s = System.currentTimeMillis() - ttl;
      if (s > 0) {
        updateTimeView.setText("(更新中...)");
        requestRates();
      } else {
        String dateStr = sdf.format(ttl);
        updateTimeView.setText("(更新时间:" + dateStr + ")");
      }
    } else {
      // Without saved rates, the loading dialog is shown and any failure closes the screen.
      hasCahche = false;
      requestRates();
    }
  }

  // DESTROY
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Marks the screen as gone so callbacks that arrive late return early.
    destroyed = true;
    currentInstance = null;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Reports pause and resume to the MobclickAgent analytics library.
    MobclickAgent.onPause(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

}

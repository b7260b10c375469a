/*
 * Runs the payment screen for a paid plan: the user picks one of the price options passed in
 * through the intent's "payBundle", picks one of six payment methods, ticks the disclaimer and
 * presses Next. readPayBundle turns the bundle into payOptions and the display arrays that
 * PayMoneyAdapter and PayTypeAdapter render, and the row listeners store the choice in
 * moneySelected, payTypeSelected and payType. On Next, Alipay and WeChat request a provider order
 * directly, while card, PayPal, cheque and cash first post a savePayment request through
 * SavePaymentTask. Failures, unknown replies and timeouts reach resultHandler as messages 0, 2 and
 * -1; savePayment and Alipay order successes arrive as message 1, which routes by payType to the
 * Stripe, PayPal, cheque or cash screens or to the Alipay SDK, whose outcome returns through
 * alipayHandler. Requests raise requesting when they start and lower it in every callback, and
 * Next ignores presses while it is set.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.config.MyApplication;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.selmevia.www.wxapi.WXPayEntryActivity;
import com.view.NoScrollListView;
import com.view.TextViewNotLongClick;

import app.config2.ApiConstants;
import app.config2.AppConstants;
import callback.ResultCallback;
import app.model.PayResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import app.util.AppInfo;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNeedPayActivity_VIP extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
    View.OnClickListener {

  /**
   * Preference store; requestPaypalOrder reads "appVersion_big" and "uid" from it for the PayPal
   * query string.
   */
  public PrefsStore                  prefs;
  /**
   * Set to the running screen in onCreate and cleared in onDestroy, so it is null before creation
   * and after destruction.
   */
  public static PostNeedPayActivity_VIP instance;
  /**
   * Label of the chosen price row; Next treats the empty string as meaning no price has been
   * chosen yet.
   */
  public String                      selectedMoney    = "";
  /**
   * Display text built by readPayBundle, one slot per bundle key; slot j holds option j's text,
   * and the last slot is overwritten with the bundle's "recommendStr".
   */
  public String[]                    moneyLabels;
  /**
   * Same layout as moneyLabels but built from option[4]; shown in place of moneyLabels while VISA
   * or PAYPAL is the chosen method.
   */
  public String[]                    moneyTotals;
  public String[]                    moneyMonths;
  /**
   * One icon per pay-type row; the order must match payTypeNames, because PayTypeAdapter indexes
   * both arrays with the same row position.
   */
  public int[]                       payTypeIcons     = new int[] {
      R.drawable.pay_type_stripe, R.drawable.pay_type_paypal,
      R.drawable.pay_type_cheque, R.drawable.pay_type_cash, R.drawable.pay_type_ali,
      R.drawable.pay_type_weixin };

  /**
   * Row labels set in readPayBundle; each must equal a PayType label exactly, because the pay-type
   * row listener maps the tapped text back through PayType.fromLabel.
   */
  public String[]                    payTypeNames;
  /**
   * Chosen payment method; null until a row is tapped, and Next refuses to continue while it is
   * null.
   */
  public PayType                     payType;
  /**
   * Row positions of the ticked pay type and price option; -1 means nothing chosen and matches no
   * row, so every tick starts unselected. moneySelected also indexes payOptions in every request
   * and success screen.
   */
  public int                         payTypeSelected  = -1;
  public int                         moneySelected    = -1;

  /**
   * In-flight guard: set when a request starts and cleared in each of its callbacks, so a second
   * Next press during a request is ignored.
   */
  public boolean                     requesting       = false;
  /**
   * Form fields for the savePayment request; built fresh on each accepted Next press and set back
   * to null by resultHandler after every message it handles.
   */
  public HashMap<String, String>     postParams;

  public NoScrollListView            moneyList;
  public NoScrollListView            payTypeList;

  public LinearLayout                paymethodLayout;
  public LinearLayout                submitLayout;
  public LinearLayout                shenmingLayout;

  // 页面头部
  public RelativeLayout              btnLeft;
  public RelativeLayout              btnRight;
  public TextView                    titleView;

  // 页面尾部
  public ImageView                   disclaimerCheck;
  public TextViewNotLongClick        disclaimerText;
  public Button                      nextButton;

  public PayMoneyAdapter             moneyAdapter;
  public PayTypeAdapter              payTypeAdapter;

  /**
   * Raw option arrays from the bundle in key order payOption0, payOption1 and so on. Index 0 is
   * sent as the price, 1 is the month count, 3 and 4 feed the two price labels, and 3 is also the
   * amount given to Stripe and to the success screen.
   */
  public ArrayList<String[]>         payOptions;

  public String                      lastOrderSum     = "";
  public boolean                     payRetried       = false;

  public String                      lastPayInfo      = "";

  /**** 支付宝 ***/
  public static final int            SDK_PAY_FLAG     = 1;
  /**
   * Receives the Alipay SDK result on the main thread, since payV2 runs on a worker thread.
   * PayResult parses the raw map, and any status other than "9000" only shows a failure toast and
   * leaves the user on this screen.
   */
  public Handler                     alipayHandler    = new Handler() {
                                                          public void handleMessage(Message msg) {
                                                            switch (msg.what) {
                                                              case SDK_PAY_FLAG:
                                                                @SuppressWarnings("unchecked")
                                                                PayResult payResult =
                                                                new PayResult((Map<String, String>) msg.obj);
                                                                payResult.parseResult();
                                                                String resultInfo = payResult.getResultStatus();
                                                                // 判断resultStatus 为9000则代表支付成功
                                                                if (TextUtils.equals(resultInfo, "9000")) {
                                                                  finishToSuccess(PostNeedPayActivity_VIP.this);
                                                                } else {
                                                                  showToast("支付失败");
                                                                }
                                                              default:
                                                                break;
                                                            }
                                                          };
                                                        };
  /**
   * Order string taken from "infostr" in the Alipay order reply and passed unchanged to
   * PayTask.payV2; reset to "" when AppUtils.isEmpty reports it empty.
   */
  public String                      alipayInfo       = "";
  /**
   * Order amount from the server's "ordersum", forwarded to the success screen under
   * "aliOrderSum".
   */
  public String                      orderSum         = "";
  /**
   * WeChat API handle created and registered in onCreate; requestWeixinOrder checks its supported
   * API level and sends the PayReq through it.
   */
  public IWXAPI                      wxApi;
  /**
   * Disclaimer tick state; toggled by the disclaimer row and by two of the sentence's clickable
   * ranges, and Next requires it to be true.
   */
  public boolean                     agreed           = false;

  /**
   * Main-thread sink for request callbacks. Whatever the message, it first dismisses the loading
   * dialog and at the end clears postParams. Messages 0 and 2 show the text stored in the message
   * bundle, -1 shows a timeout toast, and 1 continues the chosen payment flow; message 1 reads
   * payOptions.get(moneySelected), so moneySelected must still point at a valid option when it
   * arrives.
   */
  @SuppressLint("HandlerLeak")
  public Handler                     resultHandler    = new Handler() {
                                                        @Override
                                                        public void handleMessage(android.os.Message msg) {
                                                          dismissLoading();
                                                          switch (msg.what) {
                                                            // 获取信息出错
                                                            case 0:
                                                              // Every message 0 sent in this class puts "errorStr"
                                                              // into its bundle, and every message 2 puts
                                                              // "unknowResult", so these lookups find their key.
                                                              Bundle data = msg.getData();
                                                              String errorStr = data.get("errorStr").toString();
                                                              showToast(errorStr);
                                                              break;
                                                            // 获取信息成功
                                                            case 1:
                                                              // For VISA, CHEQUE and CASH a savePayment request
                                                              // has succeeded and the matching screen opens;
                                                              // PAYPAL starts a second request for a checkout URL;
                                                              // ALIPAYS arrives from requestAlipayOrder after
                                                              // alipayInfo was filled. WEIXINPAYS never reaches
                                                              // this switch, because its success path posts no
                                                              // message 1.
                                                              switch (payType) {
                                                                case VISA:
                                                                  Intent stripe_intent =
                                                                  new Intent(PostNeedPayActivity_VIP.this,
                                                                      StripePay.class);
                                                                  // Stripe receives option[3] as the amount and
                                                                  // option[1] as the month count, while the cheque
                                                                  // screen below receives option[0] instead.
                                                                  stripe_intent.putExtra("amount", payOptions
                                                                      .get(moneySelected)[3]);
                                                                  stripe_intent.putExtra("month", payOptions
                                                                      .get(moneySelected)[1]);
                                                                  startActivity(stripe_intent);
                                                                  break;
                                                                case PAYPAL:
                                                                  launchPaypal(PostNeedPayActivity_VIP.this);
                                                                  break;
                                                                case CHEQUE:
                                                                  Intent cheque_intent =
                                                                  new Intent(PostNeedPayActivity_VIP.this,
                                                                      ChequePayAct.class);
                                                                  cheque_intent.putExtra("price",
                                                                      payOptions.get(moneySelected)[0]);
                                                                  startActivity(cheque_intent);
                                                                  break;
                                                                case CASH:
                                                                  Intent cash_intent =
                                                                  new Intent(PostNeedPayActivity_VIP.this,
                                                                      CashPayAct.class);
                                                                  startActivity(cash_intent);
                                                                  break;

                                                                case ALIPAYS:
                                                                  // PayTask.payV2 blocks until the Alipay flow ends,
                                                                  // so it runs on its own thread; the result map goes
                                                                  // back to alipayHandler as SDK_PAY_FLAG, and
                                                                  // requesting is cleared once more after the SDK
                                                                  // returns.
                                                                  Runnable payRunnable = new Runnable() {

                                                                    @Override
                                                                    public void run() {
                                                                      PayTask alipay =
                                                                      new PayTask(PostNeedPayActivity_VIP.this);
                                                                      Map<String, String> result =
                                                                      alipay.payV2(alipayInfo, true);

                                                                      Log.i("msp", result.toString());

                                                                      Message msg = new Message();
                                                                      msg.what = SDK_PAY_FLAG;
                                                                      msg.obj = result;
                                                                      alipayHandler.sendMessage(msg);

                                                                      requesting = false;
                                                                    }
                                                                  };

                                                                  Thread payThread = new Thread(payRunnable);
                                                                  payThread.start();
                                                                  break;
                                                                default:
                                                                  break;
                                                              }
                                                              break;
                                                            // 未知
                                                            case 2:
                                                              Bundle bundle = msg.getData();
                                                              String unknowResult = bundle.get("unknowResult").toString();
                                                              showToast(unknowResult);
                                                              break;

                                                            // 请求超时
                                                            case -1:
                                                              showToast("请求超时，请检查网络后再试");
                                                              break;

                                                          }

                                                          // Cleared after every message, so the next Next
                                                          // press always builds a new parameter map.
                                                          postParams = null;
                                                        };
                                                      };

  /**
   * Static accessors over this screen's fields that take the instance explicitly; each setter
   * returns the value it stores, and the listeners and adapters below read and write selection
   * state through them.
   */
  public static String getAlipayInfo(PostNeedPayActivity_VIP vip) {
    return vip.alipayInfo;
  }

  public static String setAlipayInfo(PostNeedPayActivity_VIP vip, String arg1) {
    vip.alipayInfo = arg1;
    return vip.alipayInfo;
  }

  /**
   * Starts the PayPal order request; resultHandler calls it once savePayment succeeds with PAYPAL
   * chosen.
   */
  public static void launchPaypal(PostNeedPayActivity_VIP vip) {
    vip.requestPaypalOrder();
  }

  public static Handler getResultHandler(PostNeedPayActivity_VIP vip) {
    return vip.resultHandler;
  }

  public static HashMap setPostParams(PostNeedPayActivity_VIP vip, HashMap arg1) {
    vip.postParams = arg1;
    return vip.postParams;
  }

  public static HashMap getPostParams(PostNeedPayActivity_VIP vip) {
    return vip.postParams;
  }

  public static String setSelectedMoney(PostNeedPayActivity_VIP vip, String arg1) {
    vip.selectedMoney = arg1;
    return vip.selectedMoney;
  }

  public static String setOrderSum(PostNeedPayActivity_VIP postNeedPayActivity_VIP, String string) {
    postNeedPayActivity_VIP.orderSum = string;
    return string;
  }

  public static IWXAPI getWxApi(PostNeedPayActivity_VIP vip) {
    return vip.wxApi;
  }

  public static String[] getMoneyLabels(PostNeedPayActivity_VIP vip) {
    return vip.moneyLabels;
  }

  public static int getMoneySelected(PostNeedPayActivity_VIP vip) {
    return vip.moneySelected;
  }

  public static int setMoneySelected(PostNeedPayActivity_VIP vip, int arg1) {
    vip.moneySelected = arg1;
    return arg1;
  }

  public static PayMoneyAdapter getMoneyAdapter(PostNeedPayActivity_VIP vip) {
    return vip.moneyAdapter;
  }

  public static String[] getPayTypeNames(PostNeedPayActivity_VIP vip) {
    return vip.payTypeNames;
  }

  public static int getPayTypeSelected(PostNeedPayActivity_VIP vip) {
    return vip.payTypeSelected;
  }

  public static int setPayTypeSelected(PostNeedPayActivity_VIP vip, int arg1) {
    vip.payTypeSelected = arg1;
    return arg1;
  }

  public static PayType setPayType(PostNeedPayActivity_VIP vip, PayType arg1) {
    vip.payType = arg1;
    return vip.payType;
  }

  public static PayType getPayType(PostNeedPayActivity_VIP vip) {
    return vip.payType;
  }

  public static PayTypeAdapter getPayTypeAdapter(PostNeedPayActivity_VIP vip) {
    return vip.payTypeAdapter;
  }

  public static ImageView getDisclaimerCheck(PostNeedPayActivity_VIP vip) {
    return vip.disclaimerCheck;
  }

  public static ArrayList getPayOptions(PostNeedPayActivity_VIP vip) {
    return vip.payOptions;
  }

  public static boolean setRequesting(PostNeedPayActivity_VIP vip, boolean requesting) {
    vip.requesting = requesting;
    return requesting;
  }

  /**
   * Opens the success screen; alipayHandler calls it when Alipay reports status "9000".
   */
  public static void finishToSuccess(PostNeedPayActivity_VIP vip) {
    vip.showAliPaySuccess();
  }

  public static Handler getAlipayHandler(PostNeedPayActivity_VIP vip) {
    return vip.alipayHandler;
  }

  /**
   * Clearing instance keeps the static field from pointing at a destroyed screen.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    instance = null;
  }

  /**
   * Results from screens started here are ignored.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When re-created from saved state, the method returns right after super.onCreate, so no
    // layout, pay options, views or listeners are set up in that pass.
    if (savedInstanceState != null) {
      return;
    }
    setContentView(R.layout.act_post_need_pay_vip);

    overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    initStatusBar(true, "#ffffff");

    // Registers the screen in the app-wide activity list; finish removes it again.
    MyApplication.getInstance().addActivity(this);

    instance = this;
    prefs = new PrefsStore(this);

    // Starts with no request in flight, so the first Next press is accepted.
    requesting = false;

    // 微信
    wxApi = WXAPIFactory.createWXAPI(PostNeedPayActivity_VIP.this,
        "YOUR_WECHAT_APP_ID");
    wxApi.registerApp("YOUR_WECHAT_APP_ID");

    // readPayBundle must run before bindViews because the adapters are built from the arrays it
    // fills, and bindViews before setListeners and setupAgreementText because those attach to the
    // views it looks up.
    readPayBundle();
    bindViews();
    setListeners();
    setupAgreementText();
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * Removes this class from the app's activity list before finishing, then plays the reverse of
   * the entry animation set in onCreate.
   */
  @Override
  public void finish() {
    MyApplication.getInstance().removeActivity(PostNeedPayActivity_VIP.class);
    super.finish();
    overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
  }

  /**
   * Finishes this screen and opens AliPaySuccessActivity with the server order sum and option[3]
   * and option[1] of the chosen row; moneySelected must point at a valid option.
   */
  public void showPaySuccessPage() {
    finish();
    Intent mIntent = new Intent(PostNeedPayActivity_VIP.this, AliPaySuccessActivity.class);
    mIntent.putExtra("aliOrderSum", orderSum); // 订单金额
    mIntent.putExtra("payprice", payOptions.get(moneySelected)[3]); // 总共金额
    mIntent.putExtra("paymonth", payOptions.get(moneySelected)[1]); // 几个月
    startActivity(mIntent);
  }

  /*************************************************
   * 支付宝支付
   **************************************************/
  // 请求支付所需要的信息
  public final void requestAlipayOrder() {
    // Raises requesting and shows a non-cancelable loading dialog, which resultHandler dismisses
    // when any callback reports back.
    requesting = true;

    showLoading2("操作中...");
    setLoadingKeyListener();
    setLoadingCancelable(false);

    // option[0] goes as payprice and option[1] as paymonth, with device "alipay_app" and
    // orderAction "c", to the pay endpoint under rootUrl.
    HashMap<String, String> postParam = new HashMap<String, String>();
    postParam.put("payprice", payOptions.get(moneySelected)[0]);
    postParam.put("paymonth", payOptions.get(moneySelected)[1]);
    postParam.put("device", "alipay_app");
    postParam.put("orderAction", "c");
    String url_alipay_orders = ApiConstants.rootUrl + "pay/index.php";

    HttpHelper.postToUrl(PostNeedPayActivity_VIP.this,
        url_alipay_orders, postParam, 0, new ResultCallback() {

          @Override
          public void handleOkResult(JSONObject json) {
            // The reply must carry both "infostr" and "ordersum"; a missing key throws
            // JSONException, which the catch below turns into message 0 with the exception text
            // instead of starting the SDK.
            try {
              alipayInfo = json.getString("infostr");
              if (AppUtils.isEmpty(alipayInfo)) {
                alipayInfo = "";
              }
              // 订单金额
              orderSum = json.getString("ordersum");

              // Message 1 while payType is ALIPAYS makes resultHandler launch the Alipay SDK
              // thread with the alipayInfo stored above.
              Message msg = Message.obtain();
              msg.obj = json;
              msg.what = 1;
              resultHandler.sendMessage(msg); // 成功
            } catch (Exception e) {
              Message msg = Message.obtain();
              Bundle data = new Bundle();
              data.putString("errorStr", e.toString());
              msg.setData(data);
              msg.what = 0;
              resultHandler.sendMessage(msg);
            }
            // The flag comes down on both the success and the exception path.
            requesting = false;
          }

          @Override
          public void handleErrorStr(String errorStr) {
            requesting = false;

            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("errorStr", errorStr);
            msg.setData(data);
            msg.what = 0;
            resultHandler.sendMessage(msg); // 失败
          }

          @Override
          public void handleUnknowResult(String result) {
            requesting = false;

            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("unknowResult", result);
            msg.setData(data);
            msg.what = 2;
            resultHandler.sendMessage(msg);
          }

          @Override
          public void handleTimeOut() {
            requesting = false;

            resultHandler.sendEmptyMessage(-1); // 请求超时
          }
        });
  }

  /**
   * 支付成功后，显示支付成功界面
   */
  public final void showAliPaySuccess() {
    // finish only schedules teardown, so the fields read below are still set when the intent is
    // built.
    finish();
    Intent mIntent = new Intent(PostNeedPayActivity_VIP.this, AliPaySuccessActivity.class);
    mIntent.putExtra("aliOrderSum", orderSum); // 订单金额
    mIntent.putExtra("payprice", payOptions.get(moneySelected)[3]); // 总共金额
    mIntent.putExtra("paymonth", payOptions.get(moneySelected)[1]); // 几个月
    startActivity(mIntent);
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Maps a RadioGroup change by group id: the money group stores the button text as
    // selectedMoney and the checked view id as moneySelected, and the pay-type group maps the text
    // to a PayType, which is null when the text matches no label.
    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
    String str = radioButton.getText().toString().trim();
    int groupID = group.getId();
    switch (groupID) {
      case R.id.money_group:
        setSelectedMoney(this, str);
        setMoneySelected(this, checkedId);
        break;
      case R.id.radiogroup:
        payType = PayType.fromLabel(str);
        break;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // 返回
      case R.id.btn_left:
        finish();
        break;
      // Tapping the whole disclaimer row flips agreed and swaps the tick image, the same toggle
      // the sentence's clickable ranges perform.
      case R.id.ll_shenming:
        if (agreed) {
          agreed = false;
          disclaimerCheck.setBackgroundResource(R.drawable.pay_choose_no);
        } else {
          agreed = true;
          disclaimerCheck.setBackgroundResource(R.drawable.pay_choose_yes);
        }
        break;
      // 下一步
      case R.id.next_btn:
        // Checks run in a fixed order so the user is told about the first missing choice: price,
        // then method, then disclaimer. Login and an in-flight request are checked after them and
        // return without a toast here.
        if (selectedMoney.equals("")) {
          showToast("您忘记选择支付价格了！");
          return;
        }
        if (payType == null) {
          showToast("您忘记选择支付方式了！");
          return;
        }
        if (!agreed) {
          showToast("请您仔细阅读示例信息网免责声明后请勾选！");
          return;
        }

        if (!isLoggedIn()) {
          return;
        }
        if (requesting) {
          return;
        }
        // Only card, PayPal, cheque and cash go through savePayment; the paymode string tells the
        // server which one, and the loading dialog shown below is dismissed by resultHandler.
        postParams = new HashMap<String, String>();
        postParams.put("controlAction", "infos/savePayment");

        postParams.put("payoption", payOptions.get(moneySelected)[0]); // 选择的价格

        switch (payType) {
          case VISA:
            postParams.put("paymode", "cc");
            break;
          case PAYPAL:
            postParams.put("paymode", "paypal");
            break;
          case CHEQUE:
            postParams.put("paymode", "cheque");
            break;
          case CASH:
            postParams.put("paymode", "cash");
            break;
          // Alipay and WeChat skip savePayment and request a provider order directly; each of
          // those methods shows its own loading dialog.
          case ALIPAYS:
            requestAlipayOrder();
            return;
          case WEIXINPAYS:
            requestWeixinOrder();
            return;
        }
        showLoading2("操作中...");
        new SavePaymentTask().execute();
        break;
    }
  }

  /**
   * Posts postParams through HttpHelper.postDefault and turns the four callback outcomes into
   * resultHandler messages 0, 1, 2 and -1, lowering requesting in each. On message 1,
   * resultHandler continues with the method held in payType.
   */
  public class SavePaymentTask {
    public void execute() {
      requesting = true;
      HttpHelper.postDefault(PostNeedPayActivity_VIP.this,
          postParams, 0, new ResultCallback() {
            @Override
            public void handleErrorStr(String errorStr) {
              requesting = false;

              Message msg = Message.obtain();
              Bundle data = new Bundle();
              data.putString("errorStr", errorStr);
              msg.setData(data);
              msg.what = 0;
              resultHandler.sendMessage(msg); // 失败
            }

            @Override
            public void handleOkResult(JSONObject json) {
              requesting = false;

              Message msg = Message.obtain();
              msg.obj = json;
              msg.what = 1;
              resultHandler.sendMessage(msg); // 成功
            }

            @Override
            public void handleUnknowResult(String result) {
              requesting = false;

              Message msg = Message.obtain();
              Bundle data = new Bundle();
              data.putString("unknowResult", result);
              msg.setData(data);
              msg.what = 2;
              resultHandler.sendMessage(msg);
            }

            @Override
            public void handleTimeOut() {
              requesting = false;

              resultHandler.sendEmptyMessage(-1); // 请求超时
            }
          });
    }
  }

  public void bindViews() {
    btnLeft = (RelativeLayout) this.findViewById(R.id.btn_left);
    btnLeft.setOnClickListener(this); // 返回
    btnRight = (RelativeLayout) this.findViewById(R.id.btn_right);
    btnRight.setVisibility(View.INVISIBLE);
    titleView = (TextView) this.findViewById(R.id.tv_title);

    // 选择购买价格
    moneyList = (NoScrollListView) this.findViewById(R.id.money_group);
    // The literal 00000000 is octal zero, so the selector is a fully transparent color and tapped
    // rows show no highlight; the per-row tick images show the selection instead.
    ColorDrawable sage = new ColorDrawable(00000000);
    moneyList.setSelector(sage);
    // Argument order is labels, months, totals, so inside the adapter prices holds the regular
    // labels and feePrices the option[4] totals.
    moneyAdapter = new PayMoneyAdapter(this, moneyLabels, moneyMonths, moneyTotals);
    moneyList.setAdapter(moneyAdapter);

    // 免责声明
    disclaimerCheck = (ImageView) this.findViewById(R.id.disclaimer_check);
    disclaimerText = (TextViewNotLongClick) this.findViewById(R.id.disclaimer_text);

    // 支付方式
    payTypeList = (NoScrollListView) this.findViewById(R.id.radiogroup);
    ColorDrawable sage1 = new ColorDrawable(00000000);
    payTypeList.setSelector(sage1);
    payTypeAdapter = new PayTypeAdapter(PostNeedPayActivity_VIP.this, payTypeNames, payTypeIcons);
    payTypeList.setAdapter(payTypeAdapter);

    // 下一步
    nextButton = (Button) this.findViewById(R.id.next_btn);

    paymethodLayout = (LinearLayout) this.findViewById(R.id.paymethod_radiogroup);
    submitLayout = (LinearLayout) this.findViewById(R.id.ll_submit);
    shenmingLayout = (LinearLayout) this.findViewById(R.id.ll_shenming);
    shenmingLayout.setOnClickListener(this);
  }

  /**
   * Renders one row per price option with a tick on moneySelected, the month text and a price
   * text. VISA and PAYPAL show feePrices, and any other method or no method shows prices; this is
   * why the pay-type listener refreshes this adapter too.
   */
  public class PayMoneyAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Context        context;
    public String[]       prices;
    public String[]       months;
    public String[]       feePrices;

    public PayMoneyAdapter(Context context, String[] prices, String[] months, String[] feePrices) {
      this.context = context;
      inflater = (LayoutInflater) this.context.
          getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.prices = prices;
      this.months = months;
      this.feePrices = feePrices;
    }

    @Override
    public int getCount() {
      // The arrays have one slot more than there are options, and the last slot holds the
      // recommendation text, so it is left out of the list. Example: a bundle with three payOption
      // arrays plus "recommendStr" has size 4, giving arrays of length 4 and three rows.
      return prices.length - 1;
    }

    @Override
    public Object getItem(int i) {
      return i;
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

      // Recycled rows are reused as they are; the tick, price, month and badge are all set again
      // on each call, so a reused row never keeps another option's state.
      if (view == null) {
        view = inflater.inflate(R.layout.post_need_pay_money_item, null);
      }

      ImageView status = (ImageView) view.findViewById(R.id.img_status);
      if (i == getMoneySelected(PostNeedPayActivity_VIP.this)) {
        status.setBackgroundResource(R.drawable.pay_choose_yes);
      } else {
        status.setBackgroundResource(R.drawable.pay_choose_no);
      }

      String priceLabel;
      if (payType != null) {
        if (payType == PayType.VISA || payType == PayType.PAYPAL) {
          priceLabel = feePrices[i];
        } else {
          priceLabel = prices[i];
        }
      } else {
        priceLabel = prices[i];
      }
      TextView price = (TextView) view.findViewById(R.id.tv_price);
      price.setText(priceLabel);

      String monthLabel = months[i];
      TextView month = (TextView) view.findViewById(R.id.tv_month);
      month.setText(monthLabel);

      LinearLayout recommendLayout = (LinearLayout) view.findViewById(R.id.ll_recommend);
      // The badge goes on the last visible row: with arrays of length 4 it shows on row 2. Both
      // branches set the same dark gray month color.
      if (i == prices.length - 2) {
        recommendLayout.setVisibility(View.VISIBLE);
        month.setTextColor(Color.DKGRAY);
      } else {
        recommendLayout.setVisibility(View.GONE);
        month.setTextColor(Color.DKGRAY);
      }
      return view;
    }

  }

  /**
   * Renders one row per payment method from the parallel titles and icons arrays, ticking the row
   * equal to payTypeSelected.
   */
  public class PayTypeAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Context        context;
    public String[]       titles;
    public int[]          icons;

    public PayTypeAdapter(Context context, String[] titles, int[] icons) {
      this.context = context;
      inflater = (LayoutInflater) this.context.
          getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.titles = titles;
      this.icons = icons;
    }

    @Override
    public int getCount() {
      return titles.length;
    }

    @Override
    public Object getItem(int i) {
      return i;
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

      if (view == null) {
        view = inflater.inflate(R.layout.post_need_pay_type_item, null);
      }

      ImageView status = (ImageView) view.findViewById(R.id.img_status);
      if (i == getPayTypeSelected(PostNeedPayActivity_VIP.this)) {
        status.setBackgroundResource(R.drawable.pay_choose_yes);
      } else {
        status.setBackgroundResource(R.drawable.pay_choose_no);
      }

      int icon = icons[i];
      ImageView typeImg = (ImageView) view.findViewById(R.id.img_type);
      typeImg.setBackgroundResource(icon);

      String label = titles[i];
      TextView typeName = (TextView) view.findViewById(R.id.tv_type);
      // Rows 0 and 1 color the '+' and the five characters after it yellow and the rest gray. For
      // the PayPal label '+' sits at index 7, so 7 to 13 covers "+3%服务费" and 13 to the end is
      // gray; for the card label the yellow span ends at 12, the full length, leaving an empty
      // gray span. A label without '+', or with fewer than five characters after it, makes setSpan
      // throw.
      if (i == 0 || i == 1) {
        // 设置字符串
        SpannableString ss = new SpannableString(label);
        // 设置文本高亮
        int plusIndex = label.indexOf("+");
        ss.setSpan(
            new ForegroundColorSpan(getResources().getColor(R.color.tabhost_yellow)),
            plusIndex,
            plusIndex + 6,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int color = 0xffa3a3a3;
        ss.setSpan(new ForegroundColorSpan(color), plusIndex + 6, label.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        typeName.setText(ss);
      } else {
        typeName.setText(label);
      }
      return view;
    }

  }

  /**
   * Converts an HTML string into styled text with the single-argument Html.fromHtml.
   */
  public Spanned toHtml(String html) {
    Spanned spanned = null;
    spanned = Html.fromHtml(html);
    return spanned;
  }

  /**
   * Returns min(total, reqCount) distinct values from 0 to total-1 by drawing random numbers into
   * a set until it is big enough, so repeated draws are absorbed; the result follows the set's
   * iteration order. With total 0 the array is empty and no draw happens, because the loop
   * condition is false from the start; a negative total makes the array allocation throw.
   */
  public final int[] pickRandomIndices(int total, int reqCount) {

    int[] indices = null;

    if (total < reqCount) {
      reqCount = total;
    }

    indices = new int[reqCount];

    Set<Integer> generated = new HashSet<Integer>();
    Random rn = new Random();
    while (generated.size() < reqCount) {
      int next = rn.nextInt(total);
      // As we're adding to a set, this will automatically do a containment check
      generated.add(next);
    }

    // The set holds exactly reqCount values when the loop ends, so cnt never runs past the array.
    int cnt = 0;
    Iterator<Integer> it = generated.iterator();
    while (it.hasNext()) {
      int data = it.next();
      indices[cnt] = data;
      cnt++;
    }

    return indices;
  }

  /**
   * 生成订单号
   * 
   * 订单号根据 yyyyMMddHHmmss + 4位随机数
   */
  public String generateOrderNumber() {
    // Appends four distinct decimal digits from pickRandomIndices to the 14-digit local timestamp,
    // giving 18 characters; draws of 3, 7, 0 and 5 add "3705". Because the digits are distinct, a
    // suffix such as "1123" never occurs.
    String orderNumber = null;
    String dateFormat = "yyyyMMddHHmmss";
    java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(dateFormat);
    orderNumber = format.format(new Date());
    int randomCount = 4;
    int[] randoms = pickRandomIndices(10, randomCount);
    if (randoms != null && randoms.length > 0) {
      for (int i = 0; i < randoms.length; i++) {
        orderNumber += randoms[i];
      }
    }
    System.out.println("print info orderNumber = " + orderNumber);
    return orderNumber;
  }

  /**
   * Reads the "payBundle" extra. For each option j the display arrays get "$" + option[3] + "
   * (含GST) / ", "$" + option[4] + " (含GST) / " and option[1] + "个月"; an option whose [1], [3] and
   * [4] are "12", "99" and "102" gives "$99 (含GST) / ", "$102 (含GST) / " and "12个月". When the
   * extra is absent, payOptions and the three arrays stay null; payTypeNames is set in every case.
   */
  public void readPayBundle() {
    Intent intent = this.getIntent();
    Bundle bundle = intent.getBundleExtra("payBundle");

    if (bundle != null) {
      payOptions = new ArrayList<String[]>();
      // The bound counts every key in the bundle, including recommendStr, so the loop tries more
      // payOption keys than there are options; a key that is not present returns null and is
      // skipped.
      for (int i = 0; i < bundle.size(); i++) {
        String[] payOption = bundle.getStringArray("payOption" + i);
        if (payOption != null) {
          payOptions.add(payOption);
        }
      }
      // Sized by the key count rather than by payOptions.size(), which leaves spare slots at the
      // end; moneyLabels' last slot takes recommendStr, and the spare slots of the other two
      // arrays stay null.
      moneyLabels = new String[bundle.size()];
      moneyTotals = new String[bundle.size()];
      moneyMonths = new String[bundle.size()];
      for (int j = 0; j < payOptions.size(); j++) {
        String[] option = payOptions.get(j);
        String label = "$" + option[3] + " (含GST) / ";
        String total = "$" + option[4] + " (含GST) / ";
        String month = option[1] + "个月";
        moneyLabels[j] = label;
        moneyTotals[j] = total;
        moneyMonths[j] = month;
      }
      moneyLabels[bundle.size() - 1] = bundle.getString("recommendStr");
    }
    // This order fixes the row positions: it must line up with payTypeIcons, rows 0 and 1 are the
    // ones PayTypeAdapter highlights, and each string must equal the matching PayType label.
    payTypeNames = new String[] {
        "信用卡付款 +3%服务费",
        "PayPal +3%服务费 (暂不支持信用卡付款)",
        "支票或邮政汇单",
        "当面支付 (现金)",
        "支付宝",
        "微信" };
  }

  public void setListeners() {
    moneyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Stores the row's label, which Next only tests for emptiness, and its position, which
        // indexes payOptions; the refresh moves the tick to this row.
        String label = getMoneyLabels(PostNeedPayActivity_VIP.this)[position];
        setSelectedMoney(PostNeedPayActivity_VIP.this, label);

        setMoneySelected(PostNeedPayActivity_VIP.this, position);
        getMoneyAdapter(PostNeedPayActivity_VIP.this).notifyDataSetChanged();
      }
    });
    payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Maps the row text back to a PayType by exact label match; both adapters are refreshed
        // because the price column switches to the fee totals for VISA and PAYPAL.
        String nameSelected = getPayTypeNames(PostNeedPayActivity_VIP.this)[position];

        setPayTypeSelected(PostNeedPayActivity_VIP.this, position);
        setPayType(PostNeedPayActivity_VIP.this, PayType.fromLabel(nameSelected));

        getPayTypeAdapter(PostNeedPayActivity_VIP.this).notifyDataSetChanged();
        getMoneyAdapter(PostNeedPayActivity_VIP.this).notifyDataSetChanged();
      }
    });
    nextButton.setOnClickListener(this);
  }

  /**
   * Sets the title, closes three earlier screens through app.finishActivitiesOfClass, and turns
   * the disclaimer sentence into clickable ranges.
   */
  public void setupAgreementText() {
    titleView.setText("付款信息");

    app.finishActivitiesOfClass(PostYpInfosActivity.class);
    app.finishActivitiesOfClass(PostPerInfosActivity.class);
    app.finishActivitiesOfClass(PostYpPicIntroActivity.class);

    String disclaimerStr = "我已阅读过免责声明，并同意一旦付费将不予退款。";
    SpannableString disclaimerSpanStr = new SpannableString(disclaimerStr);
    ClickableSpan chack = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        if (agreed) {
          agreed = false;
          getDisclaimerCheck(PostNeedPayActivity_VIP.this)
              .setBackgroundResource(R.drawable.pay_choose_no);
        } else {
          agreed = true;
          getDisclaimerCheck(PostNeedPayActivity_VIP.this)
              .setBackgroundResource(R.drawable.pay_choose_yes);
        }
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        // Overrides without calling super, so this range gets neither the link color nor an
        // underline and reads as plain text.
        ds.setUnderlineText(false);
      }
    };
    ClickableSpan disclaimer = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.POLICY_PAGE_URL));
        PostNeedPayActivity_VIP.this.startActivity(intent);
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        // Blue and underlined so this range reads as a link.
        ds.setColor(0xff40b4ed);
        ds.setUnderlineText(true);
      }
    };
    ClickableSpan memo = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        if (agreed) {
          agreed = false;
          getDisclaimerCheck(PostNeedPayActivity_VIP.this)
              .setBackgroundResource(R.drawable.pay_choose_no);
        } else {
          agreed = true;
          getDisclaimerCheck(PostNeedPayActivity_VIP.this)
              .setBackgroundResource(R.drawable.pay_choose_yes);
        }
      }

      // Left empty, so the ClickableSpan default of link color and underline is not applied and
      // this range keeps the plain look.
      @Override
      public void updateDrawState(TextPaint ds) {

      }
    };
    // Offsets into the 23-character sentence: 0 to 5 "我已阅读过" toggles the tick, 5 to 9 "免责声明" opens
    // POLICY_PAGE_URL in a viewer, and 10 to 23 toggles the tick again; the comma at 9 is not
    // clickable. Any change to the sentence means moving these offsets.
    disclaimerSpanStr.setSpan(chack, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    disclaimerSpanStr.setSpan(disclaimer, 5, 5 + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    disclaimerSpanStr.setSpan(memo, 10, 10 + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    disclaimerText.setText(disclaimerSpanStr);
    // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
    disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /*************************************************
   * 微信支付
   **************************************************/
  // 请求支付所需要的信息
  public final void requestWeixinOrder() {
    // Stops with a toast when the installed WeChat reports an API level below the threshold,
    // before any flag or dialog is set.
    int wxSdkVersion = wxApi.getWXAppSupportAPI();
    // 微信支付所需的最低 SDK 版本
    boolean supportAPI = wxSdkVersion >= 570425345;

    if (!supportAPI) {
      showToast("微信版本不支持支付");
      return;
    }

    requesting = true;

    showLoading2("操作中...");
    setLoadingKeyListener();
    setLoadingCancelable(false);

    // Same order parameters as the Alipay request, except that device carries the package name.
    HashMap<String, String> postParam = new HashMap<String, String>();
    postParam.put("payprice", payOptions.get(moneySelected)[0]);
    postParam.put("paymonth", payOptions.get(moneySelected)[1]);
    postParam.put("device", "com.selmevia.www");
    postParam.put("orderAction", "c");
    String url_wx_orders = ApiConstants.rootUrl + "pay/index.php";

    HttpHelper.postToUrl(PostNeedPayActivity_VIP.this,
        url_wx_orders, postParam, 0, new ResultCallback() {

          @Override
          public void handleOkResult(JSONObject json) {
            // Here the reply's "infostr" is a JSON object whose seven fields fill the PayReq, and
            // sendReq hands the request to WeChat; this success path posts nothing to
            // resultHandler. A missing field throws JSONException and is reported as message 0,
            // after WXPayEntryActivity.source has already been set.
            PayReq request = null;
            try {
              WXPayEntryActivity.source = "from_ad";
              JSONObject json_infostr = json.getJSONObject("infostr");
              setOrderSum(PostNeedPayActivity_VIP.this, json.getString("ordersum"));

              request = new PayReq();
              request.appId = json_infostr.getString("appId");
              request.partnerId = json_infostr.getString("partnerId");
              request.prepayId = json_infostr.getString("prepayId");
              request.nonceStr = json_infostr.getString("nonceStr");
              request.timeStamp = json_infostr.getString("timeStamp");
              request.packageValue = json_infostr.getString("packageValue");
              request.sign = json_infostr.getString("sign");
              request.extData = "app data";
              getWxApi(PostNeedPayActivity_VIP.this).sendReq(request);

            } catch (Exception e) {
              Message msg = Message.obtain();
              Bundle data = new Bundle();
              data.putString("errorStr", e.toString());
              msg.setData(data);
              msg.what = 0;
              resultHandler.sendMessage(msg);
            }
            requesting = false;
          }

          @Override
          public void handleErrorStr(String errorStr) {
            requesting = false;

            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("errorStr", errorStr);
            msg.setData(data);
            msg.what = 0;
            resultHandler.sendMessage(msg); // 失败
          }

          @Override
          public void handleUnknowResult(String result) {
            requesting = false;

            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("unknowResult", result);
            msg.setData(data);
            msg.what = 2;
            resultHandler.sendMessage(msg);
          }

          @Override
          public void handleTimeOut() {
            requesting = false;

            resultHandler.sendEmptyMessage(-1); // 请求超时
          }
        });
  }

  /*************************************************
   * Paypal支付
   **************************************************/
  // 请求支付所需要的信息
  public final void requestPaypalOrder() {
    // Second step for PayPal, reached from resultHandler after savePayment succeeded; it asks the
    // PayPal endpoint for a checkout URL and opens it in PaypalPay.
    requesting = true;

    showLoading2("操作中...");
    setLoadingKeyListener();
    setLoadingCancelable(false);

    HashMap<String, String> postParam = new HashMap<String, String>();

    // bigV comes from stored preferences and build from AppInfo; both go into the query string
    // with the uid.
    String bigV = prefs.getString("appVersion_big");
    AppInfo appInfo = new AppInfo();
    String build = appInfo.getBuildNumber(this);
    // All order data travels in the query string and postParam stays empty. The month count (index
    // 1) is sent as paymonth, and appendUserParams then adds the user parameters.
    String url_paypal_orders = ApiConstants.phpApiUrl + "pay/paypal/index.php?paymonth="
        + payOptions.get(moneySelected)[1] +
        "&os=android&bigV=" + bigV + "&build=" + build + "&orderaction=" + "c&uid="
        + prefs.getString("uid");
    url_paypal_orders = AppUtils.appendUserParams(url_paypal_orders);

    HttpHelper.postToUrl(PostNeedPayActivity_VIP.this, url_paypal_orders,
        postParam, 0, new ResultCallback() {

          @Override
          public void handleOkResult(JSONObject json) {
            // A reply without "url" is reported through message 0. The loading dialog is dismissed
            // on both paths.
            requesting = false;
            try {
              String url = json.getString("url");
              Intent intent = new Intent(PostNeedPayActivity_VIP.this, PaypalPay.class);
              intent.putExtra("url", url);
              startActivity(intent);
            } catch (JSONException e) {
              e.printStackTrace();
              Message msg = Message.obtain();
              Bundle data = new Bundle();
              data.putString("errorStr", e.toString());
              msg.setData(data);
              msg.what = 0;
              resultHandler.sendMessage(msg);
            }
            // Called directly here because this success path does not go through resultHandler,
            // which is the only other place that dismisses the dialog for this request.
            PostNeedPayActivity_VIP.this.dismissLoading();
          }

          @Override
          public void handleErrorStr(String errorStr) {
            requesting = false;

            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("errorStr", errorStr);
            msg.setData(data);
            msg.what = 0;
            resultHandler.sendMessage(msg); // 失败
          }

          @Override
          public void handleUnknowResult(String result) {
            requesting = false;

            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("unknowResult", result);
            msg.setData(data);
            msg.what = 2;
            resultHandler.sendMessage(msg);
          }

          @Override
          public void handleTimeOut() {
            requesting = false;

            resultHandler.sendEmptyMessage(-1); // 请求超时
          }
        });
  }

  public void hideLoadingDialog() {
    dismissLoading();
  }

  /**
   * Payment methods keyed by the exact row labels. fromLabel is a linear search that returns null
   * for unmatched text, which Next treats as no method chosen; allTypes returns a new array in
   * declaration order.
   */
  public enum PayType {
    VISA("信用卡付款 +3%服务费"),
    PAYPAL("PayPal +3%服务费 (暂不支持信用卡付款)"),
    CHEQUE("支票或邮政汇单"),
    CASH("当面支付 (现金)"),
    ALIPAYS("支付宝"),
    WEIXINPAYS("微信");

    public static PayType fromLabel(String paymentName) {
      for (PayType type : PayType.values()) {
    	  if (type.getLabel().equals(paymentName)) {
    		  return type;
    	  }
      }
      return null;
    }

    public static PayType[] allTypes() {
      return new PayType[] { VISA, PAYPAL, CHEQUE, CASH, ALIPAYS, WEIXINPAYS };
    }

    private PayType(String label) {
      this.label = label;
    }

    public String label;

    public String getLabel() {
      return label;
    }
  }
}

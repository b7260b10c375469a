/*
 * Runs the payment step for an ad that has already been posted. The screen lists price options
 * taken from the intent's payBundle and six payment methods, and the user must pick both and tick
 * the disclaimer before the next button proceeds. Card, PayPal, cheque and cash first save the
 * chosen pay mode to the server through PaymentSubmitter, while Alipay and WeChat ask
 * pay/index.php for an order instead. Every network outcome is posted as a message to
 * resultHandler. It closes the loading dialog and, on success, opens the page for the chosen
 * method or starts the Alipay SDK on a worker thread that reports back through mHandler.
 * selectedMoneyIndex, selectedType, loading and paymentParams are state shared by the click
 * handler, the callbacks and both handlers.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import model.ActivityHelper;
import app.model.PayResult;
import app.util.AppInfo;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNeedPayActivity
  extends BaseActivity
  implements RadioGroup.OnCheckedChangeListener, View.OnClickListener
{
  /**
   * Message code used only on mHandler. It equals RESULT_PAY_SAVED numerically, which does not
   * matter because the two codes go to different handlers.
   */
  public static final int PAY_RESULT_WHAT = 1;
  /**
   * Static reference set in onCreate and again in onResume, and cleared in onDestroy, so it is
   * null once the screen is destroyed.
   */
  public static PostNeedPayActivity instance = null;
  public String adId;
  /**
   * Order string returned by pay/index.php for Alipay and passed unchanged to PayTask.payV2. It is
   * reset to empty when the server sends a blank value.
   */
  public String aliOrderInfo = "";
  public String category;
  public boolean fromAdDetail = false;
  public boolean isAdd = false;
  public LinearLayout mPaymethodRadioGroup;
  
  /**
   * Created in onCreate; requestPaypalUrl reads appVersion_big and uid from it.
   */
  public PrefsStore prefs;

  /**
   * True while a server request or the Alipay call is in progress. onClick breaks out before
   * building paymentParams while it is set, so repeated taps on next do not start another request.
   */
  public boolean loading = false;
  
  public MoneyAdapter moneyAdapter;
  
  /**
   * Icons in the same order as payTypeNames and the PayType constants. PayTypeAdapter indexes both
   * arrays by row position, so all three must keep the same length and order.
   */
  public int[] payTypeIcons = { R.drawable.pay_type_stripe, R.drawable.pay_type_paypal, R.drawable.pay_type_cheque, R.drawable.pay_type_cash, R.drawable.pay_type_ali, R.drawable.pay_type_weixin };
  
  public PayTypeAdapter typeAdapter;
  public String pendingTip = "";
  public String password;
  /**
   * Built in readIntentExtras. Each label must equal a PayType label exactly, because fromLabel
   * matches by string equality.
   */
  public String[] payTypeNames;
  /**
   * One display string per pay option plus one extra slot at the end. The last slot of prices
   * holds the recommendation text instead of a price, and MoneyAdapter leaves that slot out.
   */
  public String[] prices;
  /**
   * Prices built from option field 4. MoneyAdapter shows them in place of prices when the card or
   * PayPal method is picked.
   */
  public String[] altPrices;
  public String[] months;
  public boolean ready = false;
  public String note = "";
  public boolean showPassword = true;
  /**
   * Created while the activity is constructed on the main thread, so the Alipay result, which
   * arrives on a worker thread, is handled where UI calls are allowed.
   */
  public Handler mHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      // PAY_RESULT_WHAT is the message sent by the Alipay thread. Only result status "9000"
      // opens the success page, and any other status shows the failure toast.
      if (msg.what == PAY_RESULT_WHAT)
      {
        PayResult payResult = new PayResult((Map)msg.obj);
        payResult.parse();
        String status = payResult.getResultStatus();
        if (TextUtils.equals(status, "9000")) 
        {
          openSuccessPage();
        } else {
      	  showToast("支付失败");
        }
      }
    }
  };
  public String subject;
  /**
   * Empty until a price is chosen. initViews sets it to the default row, and the next button
   * refuses to continue while it is empty.
   */
  public String selectedPrice = ""; 
  /**
   * Null until a method row is tapped; the next button checks it before building the request.
   */
  public PayType selectedType; 
  /**
   * Form fields for the savePayment request. The map is built on each next click and set back to
   * null after resultHandler handles any message.
   */
  public HashMap<String,String> paymentParams;
  public TextView titleView;
  public TextView tipTitleView;
  public TextView tipContentView;
  public TextView adTitleView;
  public TextView adUrlView;
  public TextView adPasswordView;
  public TextView payTipsView;
  public TextView payContentView;
  public RelativeLayout leftButton;
  public RelativeLayout rightButton;
  public NoScrollListView moneyList;  //选择价格列表
  public ImageView disclaimerCheck; //免责声明选框
  public TextViewNotLongClick disclaimerText; //免责声明提示文本
  public NoScrollListView payTypeList; //选择支付方式列表
  public Button nextButton;
  public LinearLayout submitLayout;
  public LinearLayout passwordHelpLayout;
  public LinearLayout tipsLayout;
  public TextView tipsView;
  public TextView adClassView;
  public LinearLayout closeTipsLayout;
  public LinearLayout disclaimerLayout;
  
  /**
   * -1 means no method row is marked. PayTypeAdapter compares it with each position to draw the
   * check mark.
   */
  public int selectedTypeIndex = -1; 
  /**
   * Index into payOptions of the chosen price. initViews replaces the -1 with the last real option
   * before any click can happen.
   */
  public int selectedMoneyIndex = -1;
  /**
   * Raw option arrays from the payBundle extra. Field 0 is sent as the option or price id, field 1
   * is the month count, field 3 the price and field 4 the alternate price.
   */
  public ArrayList<String[]> payOptions;
  
  public void jumpToSuccess()
  {
    openSuccessPage();
  }
  
  /**
   * Closes this screen and opens AliPaySuccessActivity with orderSum from the last order request
   * and the chosen option's price and months. finish() only schedules the close, so startActivity
   * still works after it. Reads payOptions at selectedMoneyIndex, so a valid selection is
   * required.
   */
  public final void openSuccessPage() 
  {
	finish();
    Intent intent = new Intent(PostNeedPayActivity.this, AliPaySuccessActivity.class);
    intent.putExtra("aliOrderSum", orderSum);
    intent.putExtra("infoid",adId);
    intent.putExtra("payprice",payOptions.get(selectedMoneyIndex)[3]);
    intent.putExtra("paymonth",payOptions.get(selectedMoneyIndex)[1]);
    intent.putExtra("subject", subject);
    intent.putExtra("category", category);
    startActivity(intent);
  }

  /**
   * Toggled by the disclaimer row and by two of the disclaimer text spans; the next button
   * requires it to be true.
   */
  public boolean agreedDisclaimer = false;
  /**
   * Result codes for resultHandler. Timeouts are sent as PLUGIN_NOT_INSTALLED, server error
   * strings as RESULT_UNKNOWN, a saved payment or created order as RESULT_PAY_SAVED, and
   * unrecognised responses as RESULT_UNKNOW_RESULT.
   */
  private static final int PLUGIN_NOT_INSTALLED = -1;
  private static final int RESULT_UNKNOWN = 0;
  private static final int RESULT_PAY_SAVED = 1;
  private static final int RESULT_UNKNOW_RESULT= 2;

  @SuppressLint("HandlerLeak")
  public Handler resultHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
    	
      dismissLoading();
      
      switch (msg.what)
      {
    	  case PLUGIN_NOT_INSTALLED:
    		  showToast("请求超时，请检查网络后再试");
    		  break;
    	  case RESULT_UNKNOWN:
    		  showToast(msg.getData().get("errorStr").toString());
    		  break;
    	  case RESULT_PAY_SAVED:
    		  // Card opens StripePay with price field 3, and PayPal first asks the server for a
    		  // checkout URL. Cheque passes price field 0, and cash opens its page with no extras.
    		  switch (selectedType)
    		  {
    		  	case VISA: 
    		  		Intent stripeIntent = new Intent(PostNeedPayActivity.this,StripePay.class);
    		  		stripeIntent.putExtra("amount", payOptions.get(selectedMoneyIndex)[3]);
    		  		stripeIntent.putExtra("infoid", adId);
    		  		stripeIntent.putExtra("month", payOptions.get(selectedMoneyIndex)[1]);
    		    	stripeIntent.putExtra("title", subject);
    		    	stripeIntent.putExtra("password", password);
    		  		startActivity(stripeIntent);
    		  		break;
    		  	case PAYPAL: 
    		  		requestPaypalUrl();
    		  		break;
    		  	case CHEQUE:
    		  		Intent chequeIntent = new Intent(PostNeedPayActivity.this,ChequePayAct.class);
    		  		chequeIntent.putExtra("price", payOptions.get(selectedMoneyIndex)[0]);
    		  		chequeIntent.putExtra("infoId", adId);
    		  		
    		  		startActivity(chequeIntent); 
    		  		break;
    		  	case CASH:
    		  		Intent cashIntent = new Intent(PostNeedPayActivity.this, CashPayAct.class);
    		  		PostNeedPayActivity.this.startActivity(cashIntent);
    		  		break;
    		  	case ALIPAYS:
    		  		// payV2 blocks until the Alipay flow ends, so it runs on its own thread. The
    		  		// result map goes back to mHandler, which handles it on the main thread.
    		  		Runnable payRunnable = new Runnable() {
    		  		    @Override
    		  		    public void run() {
    		  		        PayTask alipay = new PayTask(PostNeedPayActivity.this);
    		  		        Map<String, String> result = alipay.payV2(aliOrderInfo, true);
    		  		        Log.i("msp", result.toString());

    		  		        Message msg = new Message();
    		  		        msg.what = PAY_RESULT_WHAT;
    		  		        msg.obj = result;
    		  		        mHandler.sendMessage(msg);
    		  		        // loading is cleared only after the result message has been queued.
    		  		        loading = false;
    		  		    }
    		  		};
    		  		Thread payThread = new Thread(payRunnable);
    		  		payThread.start();
    		  		break;
    		  		
    		  	default:
    		  		break;
    		  }
    		  break;
    	  case RESULT_UNKNOW_RESULT:
    		  showToast(msg.getData().get("unknowResult").toString());
    		  break;
      }
      // Cleared after every message, so each next click builds a fresh parameter map.
      paymentParams = null;
    }
  };
  public String orderSum = "";

  public String recommendText = "";

  public IWXAPI wxApi;

  /**
   * Asks pay/index.php to create an Alipay order for the chosen option. A successful reply stores
   * infostr and ordersum and posts RESULT_PAY_SAVED, which starts the SDK payment. A missing key
   * throws a JSONException, which is reported as RESULT_UNKNOWN instead. Every callback clears
   * loading.
   */
  public final void requestAliOrder()
  {
	  loading = true;
		showLoading2("操作中...");
		setLoadingKeyListener();
		// The dialog cannot be cancelled by the user, so it stays until resultHandler closes it.
		setLoadingCancelable(false);

		HashMap map = new HashMap();

		map.put("infoid", adId);
		map.put("payprice",payOptions.get(selectedMoneyIndex)[0]);
		map.put("paymonth",payOptions.get(selectedMoneyIndex)[1]);
	    // The device value is the only field that differs from the order request in
	    // requestWeixinOrder.
	    map.put("device","alipay_app");
		map.put("orderAction","c");

		HttpHelper.postToUrl(this, ApiConstants.rootUrl+ "pay/index.php",map, 0, new ResultCallback() {

			@Override
			public void handleErrorStr(String errorStr) {
				loading = false;
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				data.putString("errorStr", errorStr);
				msg.setData(data);
				msg.what = RESULT_UNKNOWN;
				resultHandler.sendMessage(msg);
			}

			@Override
			public void handleOkResult(JSONObject jsonObject) 
			{
				try 
				{
					aliOrderInfo = jsonObject.getString("infostr");
					System.out.println("print info aliOrderInfo = " + aliOrderInfo);
					if(AppUtils.isBlank(aliOrderInfo))
					{
						aliOrderInfo = "";
					}
					orderSum = jsonObject.getString("ordersum");
					
					Message msg = Message.obtain();
					msg.obj = jsonObject;
					msg.what = RESULT_PAY_SAVED;
					resultHandler.sendMessage(msg);
					
				}
				catch (Exception ex) {
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putString("errorStr", ex.toString());
					msg.setData(data);
					msg.what = RESULT_UNKNOWN;
					resultHandler.sendMessage(msg);
				}
				
				loading = false;
				
			}

			@Override
			public void handleTimeOut() {
				loading = false;
				
				resultHandler.sendEmptyMessage(PLUGIN_NOT_INSTALLED);
			}

			@Override
			public void handleUnknowResult(String unkonwResult) {

				loading = false;

				Message msg = Message.obtain();
				Bundle data = new Bundle();
				data.putString("unknowResult", unkonwResult);
				msg.setData(data);
				msg.what = RESULT_UNKNOW_RESULT;
				resultHandler.sendMessage(msg);
			}
		});
  
  }
  
  /**
   * Called from resultHandler after savePayment succeeds for PayPal. All order data goes into the
   * query string, so the posted map is empty. The title is URL-encoded because it is free text,
   * while the other values are added as they are. The returned url is opened in PaypalPay.
   */
  public final void requestPaypalUrl()
  {
	  loading = true;
	  
	  	showLoading2("操作中...");
		setLoadingKeyListener();
		setLoadingCancelable(false);

		HashMap map = new HashMap();
	  
	  // App version from prefs and build from AppInfo are sent along with the order fields.
	  String version = prefs.getString("appVersion_big");
		AppInfo ai = new AppInfo();

		String build = ai.getBuild(this);
		
		String url = AppUtils.appendUserParams(ApiConstants.phpApiUrl + "pay/paypal/index.php?id="+
														adId+"&payprice="+payOptions.get(selectedMoneyIndex)[3]+
														"&paymonth="+payOptions.get(selectedMoneyIndex)[1]+
														"&os=android"+"&bigV="+version+
														"&build="+build+"&orderaction=c&uid="+
														prefs.getString("uid")+"&"+"title="+
														URLEncoder.encode(subject));
		
		HttpHelper.postToUrl(this, url,map, 0, new ResultCallback() {

			@Override
			public void handleErrorStr(String errorStr) {
				loading = false;
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				data.putString("errorStr", errorStr);
				msg.setData(data);
				msg.what = RESULT_UNKNOWN;
				resultHandler.sendMessage(msg);
			}

			@Override
			public void handleOkResult(JSONObject jsonObject) 
			{
				// The success path does not go through resultHandler, so it closes the loading
				// dialog itself. A response without "url" is reported through RESULT_UNKNOWN, and
				// the dialog still closes.
				loading = false;
				// A reply without "url" makes getString throw, and the catch reports it as
				// RESULT_UNKNOWN.
				try {
					String url = jsonObject.getString("url");
					
					Intent intent = new Intent(PostNeedPayActivity.this,PaypalPay.class);
					intent.putExtra("url", url);
					intent.putExtra("adId", adId);
					intent.putExtra("title", subject);
					intent.putExtra("password", password);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putString("errorStr", e.toString());
					msg.setData(data);
					msg.what = RESULT_UNKNOWN;
					resultHandler.sendMessage(msg);
				}
				dismissLoading();
			}

			@Override
			public void handleTimeOut() {
				loading = false;
				
				resultHandler.sendEmptyMessage(PLUGIN_NOT_INSTALLED);
			}

			@Override
			public void handleUnknowResult(String unkonwResult) {

				loading = false;

				Message msg = Message.obtain();
				Bundle data = new Bundle();
				data.putString("unknowResult", unkonwResult);
				msg.setData(data);
				msg.what = RESULT_UNKNOW_RESULT;
				resultHandler.sendMessage(msg);
			}
		});

  }
  
  /**
   * Checks the installed WeChat API level first and returns before any loading state is set if it
   * is too low. Otherwise it requests an order from pay/index.php and builds a PayReq from the
   * infostr object. The request goes to WeChat through wxApi, and this success path posts nothing
   * to resultHandler.
   */
  public final void requestWeixinOrder()
  {
		IWXAPI api = wxApi;
	 
		//判断当前版本是否支持向微信发送请求
		boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
	 
		if(!isPaySupported){
			showToast("微信版本不支持支付");
			return;
		}
	 
	  loading = true;
	  
	  	showLoading2("操作中...");
		setLoadingKeyListener();
		setLoadingCancelable(false);

		HashMap map = new HashMap();

		map.put("infoid", adId);
		map.put("payprice",payOptions.get(selectedMoneyIndex)[0]);
		map.put("paymonth",payOptions.get(selectedMoneyIndex)[1]);
	    map.put("device","com.selmevia.www");
		map.put("orderAction","c");

		HttpHelper.postToUrl(this, ApiConstants.rootUrl+ "pay/index.php",map, 0, new ResultCallback() {

			@Override
			public void handleErrorStr(String errorStr) {
				loading = false;
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				data.putString("errorStr", errorStr);
				msg.setData(data);
				msg.what = RESULT_UNKNOWN;
				resultHandler.sendMessage(msg);
			}

			@Override
			public void handleOkResult(JSONObject jsonObject) 
			{
				try 
				{
					
					// Static field on WXPayEntryActivity, set before the request is sent.
					WXPayEntryActivity.source = "from_ad";
					
					// On this path infostr is read as a JSON object, while the Alipay path reads
					// it as a string.
					JSONObject json = jsonObject.getJSONObject("infostr");
					
					orderSum = jsonObject.getString("ordersum");
					PayReq req = new PayReq();
					req.appId			= json.getString("appId");
					req.partnerId		= json.getString("partnerId");
					req.prepayId		= json.getString("prepayId");
					req.nonceStr		= json.getString("nonceStr");
					req.timeStamp		= json.getString("timeStamp");
					req.packageValue	= json.getString("packageValue");
					req.sign			= json.getString("sign");
					req.extData			= "app data";
					wxApi.sendReq(req);
					
				}
				catch (Exception ex) {
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putString("errorStr", ex.toString());
					msg.setData(data);
					msg.what = RESULT_UNKNOWN;
					resultHandler.sendMessage(msg);
				}
				
				loading = false;

			}

			@Override
			public void handleTimeOut() {

				loading = false;
				
				resultHandler.sendEmptyMessage(PLUGIN_NOT_INSTALLED);
				
			}

			@Override
			public void handleUnknowResult(String unkonwResult) {

				loading = false;

				Message msg = Message.obtain();
				Bundle data = new Bundle();
				data.putString("unknowResult", unkonwResult);
				msg.setData(data);
				msg.what = RESULT_UNKNOW_RESULT;
				resultHandler.sendMessage(msg);
			}
		});

  }
  
  /**
   * Returns count distinct integers from 0 to range-1, drawn at random. count is first cut down to
   * range, because asking for more distinct values than exist would loop forever. Values are
   * collected in a HashSet, so duplicates are redrawn and the output follows the set's iteration
   * order. Example: genRandom(10, 4) gives four different digits, and genRandom(3, 5) gives 0, 1
   * and 2 in some order.
   */
  public final int[] genRandom(int range,int count)
  {
     if(range < count)
     {
    	 count = range;
     }
     
     int[] numbers = new int[count];
     
     Set<Integer> set = new HashSet<Integer>();  
     Random random = new Random();   
     while(set.size()<count){   
         set.add(random.nextInt(range));   
     }   
     int i = 0;
     for(Iterator<Integer> it = set.iterator();it.hasNext();)
     {
    	 numbers[i] = it.next();
    	 i++;
     }
     
     return  numbers;
     
  }
  
  /**
   * Builds an order number from the current time as yyyyMMddHHmmss (14 digits) followed by four
   * distinct random digits, 18 characters in all. Each value appends as a single character because
   * genRandom(10, 4) only returns 0 to 9.
   */
  public String createOrderNumber ()
  {
	  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	  String str = sdf.format(new Date());
	  
	  int[] ranNumbers = genRandom(10,4);
	  
	  if(ranNumbers != null && ranNumbers.length > 0)
	  {
		  for(int i=0;i < ranNumbers.length;i++)
		  {
			  str += ranNumbers[i];
		  }
	  }
	  
	  System.out.println("print info orderNumber = " + str);
	return str;
	  
  }
  
  /**
   * Removes this class from the app's activity list before closing, then plays a slide-out that
   * mirrors the slide-in from onCreate. openSuccessPage and the left button both close through
   * here.
   */
  @Override
  public void finish()
  {
    MyApplication.getInstance().removeActivity(PostNeedPayActivity.class);
    super.finish();
    overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
  }
  
  /**
   * Needs readIntentExtras to run first, because it reads showPassword, prices, months, altPrices,
   * payTypeNames and tips.
   */
  public void initViews()
  {
    leftButton = (RelativeLayout)findViewById(R.id.btn_left);
    leftButton.setOnClickListener(this);
    rightButton = (RelativeLayout)findViewById(R.id.btn_right);
    rightButton.setVisibility(View.INVISIBLE);
    titleView = (TextView)findViewById(R.id.tv_title);
    
    
    tipTitleView = (TextView)findViewById(R.id.tip_title);
    tipContentView = (TextView)findViewById(R.id.tip_content);
    
    adTitleView = (TextView)findViewById(R.id.ad_title);
    adUrlView = (TextView)findViewById(R.id.ad_url);
    adPasswordView = (TextView)findViewById(R.id.ad_password);
    
    LinearLayout pwdLayout = (LinearLayout)findViewById(R.id.ll_pwd_parent);
    
    if(showPassword)
    {
    	pwdLayout.setVisibility(View.VISIBLE);
    }
    else 
    {
    	pwdLayout.setVisibility(View.GONE);
    }
    
    payTipsView = (TextView)findViewById(R.id.pay_tips);
    payContentView = (TextView)findViewById(R.id.pay_content);
    
    moneyList = (NoScrollListView)findViewById(R.id.money_group);
    moneyList.setSelector(new ColorDrawable(0));
    // Preselects the last real price option. With prices of length 4 (three options plus the
    // recommendation slot) the index is 2, the same row where MoneyAdapter draws its
    // recommendation badge.
    selectedPrice = prices[(selectedMoneyIndex = (prices.length - 2))];
    moneyAdapter = new MoneyAdapter(this, prices , months , altPrices);
    moneyList.setAdapter(moneyAdapter);
    
    disclaimerCheck = (ImageView)findViewById(R.id.disclaimer_check);
    disclaimerText = (TextViewNotLongClick)findViewById(R.id.disclaimer_text);
    
    payTypeList = (NoScrollListView)findViewById(R.id.radiogroup);
    payTypeList.setSelector(new ColorDrawable(0));
    typeAdapter = new PayTypeAdapter(this, payTypeNames, payTypeIcons );
    payTypeList.setAdapter(typeAdapter);
    
    nextButton = (Button)findViewById(R.id.next_btn);
    
    mPaymethodRadioGroup = (LinearLayout)findViewById(R.id.paymethod_radiogroup);
    
    submitLayout = (LinearLayout)findViewById(R.id.ll_submit);
    
    passwordHelpLayout = (LinearLayout)findViewById(R.id.ll_password_help);
    passwordHelpLayout.setOnClickListener(this);

    tipsLayout = (LinearLayout)findViewById(R.id.ll_tips);
    tipsView = (TextView)findViewById(R.id.tv_tips);
    
    // The tips panel is shown only when the intent carried non-blank tips text.
    if(AppUtils.isNotBlank(tips))
    {
    	tipsLayout.setVisibility(View.VISIBLE);
    	tipsView.setText(tips);
    }
    else 
    {
    	tipsLayout.setVisibility(View.GONE);
	}
        
    closeTipsLayout = (LinearLayout)findViewById(R.id.ll_close_tips);
    closeTipsLayout.setOnClickListener(this);
    
    adClassView = (TextView)findViewById(R.id.ad_class);
    
    disclaimerLayout = (LinearLayout)findViewById(R.id.ll_shenming);
    disclaimerLayout.setOnClickListener(this);
    
  }
  
  public String tips = "";
  
  /**
   * Copies the launch extras into fields, builds the display arrays, and clears the post image
   * folder.
   */
  public void readIntentExtras()
  {
    Intent intent = getIntent();
    tips = intent.getStringExtra("tips");
    fromAdDetail = intent.getBooleanExtra("isFromAdDetail", false);
    subject = intent.getStringExtra("title");
    category = intent.getStringExtra("category");
    password = intent.getStringExtra("password");
    adId = intent.getStringExtra("adId");
    isAdd = intent.getBooleanExtra("isAdd", false);
    
    showPassword = intent.getBooleanExtra("showPwd", true);
    
    Bundle options = intent.getBundleExtra("payBundle");
    
    if(options != null)
    {
    	payOptions = new ArrayList<String[]>();
        
        
        // Loops over options.size(), which counts every key in the bundle, including recommendStr,
        // and keeps only the payOption keys that exist. With payOption0 to payOption2 plus
        // recommendStr, the loop runs 4 times and collects 3 options.
        for(int i=0;i<options.size();i++)
        {
          String[] option = options.getStringArray("payOption" + i);
          if(option != null)
        	  payOptions.add(option);
          		
        }
        
        // The arrays take the bundle size. In that example they have 4 slots: slots 0 to 2 get
        // option text and slot 3 is left for the recommendation.
        prices = new String[options.size()];
        altPrices = new String[options.size()];
        months = new String[options.size()];
        
        for(int i=0; i < payOptions.size();i++)
        {
        	// Example: an option with field 3 = 30 and field 1 = 6 gives the price text "$30
        	// (含GST) / " and the month text "6个月".
        	prices[i] = ("$" + payOptions.get(i)[3] + " (含GST) / ");
        	altPrices[i] = ("$" + payOptions.get(i)[4] + " (含GST) / ");
        	months[i] = (payOptions.get(i)[1] + "个月");
        }
        
        // The last slot of prices is overwritten with the recommendation text. MoneyAdapter stops
        // one row before it, and fillContent shows it below the list.
        prices[options.size() - 1] = options.getString("recommendStr");
        recommendText = options.getString("recommendStr");
    }
    
    // The order must match payTypeIcons and the PayType labels.
    payTypeNames = new String[] {"信用卡付款 +3%服务费","PayPal +3%服务费 (暂不支持信用卡付款)","支票或邮政汇单","当面支付 (现金)","支付宝","微信"};
    // When external storage is mounted, deletes every file in the post image folder and the
    // MediaStore rows whose path starts with that folder. A failure of the MediaStore delete is
    // ignored.
    if (Environment.getExternalStorageState().equals("mounted")) {
      String str = AppConstants.POST_IMAGE_DIR;
      File file = new File(str);
      if (file.exists()) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
          files[i].delete();
        }
        try {
          String where = MediaStore.Images.Media.DATA + " LIKE '" + str + "%'";
          getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, null);
        } catch (Exception e) {}
      }
    }
  }
  
  public void setListeners()
  {
    moneyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> adapterView, View view,
                              int position, long id)
      {
    	  selectedPrice = prices[position];
    	  selectedMoneyIndex = position;
    	  
    	  moneyAdapter.notifyDataSetChanged();
      }
    });
    
    payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> adapterView, View view,
                              int position, long id)
      {
    	  // The row label is mapped back to PayType by its text, so the index and the enum only
    	  // line up while payTypeNames matches the enum labels. moneyAdapter is refreshed too,
    	  // because the shown prices switch to altPrices for card and PayPal.
    	  String label = payTypeNames[position]; 
    	  selectedTypeIndex = position;
    	  selectedType = PayType.fromLabel(label);
    	  typeAdapter.notifyDataSetChanged();
    	  moneyAdapter.notifyDataSetChanged();
      }
    });
    
    nextButton.setOnClickListener(this);
    adUrlView.setOnClickListener(this);
  }
  
  /**
   * Parses the string as HTML, so tags in the text become styling.
   */
  public Spanned toSpanned(String str)
  {
    return Html.fromHtml(str);
  }
  
  /**
   * Fills the views from the intent data and closes the earlier posting screens through app. Needs
   * initViews to run first.
   */
  public void fillContent()
  {
	titleView.setText("付款信息");
	
	app.finishActivitiesOfClass(PostYpInfosActivity.class);
	app.finishActivitiesOfClass(PostPerInfosActivity.class);
	app.finishActivitiesOfClass(PostYpPicIntroActivity.class);
	
    tipTitleView.setText(toSpanned("广告已上传，付费后即可刊登"));
    adClassView.setText(category);
    String str = "";
    
    // A single space counts as no recommendation.
    if(AppUtils.isNotBlank(recommendText) && !recommendText.equals(" "))
    	str+=recommendText;

    tipContentView.setText(toSpanned(str));
    adTitleView.setText(Html.fromHtml(subject));
    adPasswordView.setText(password);
    payTipsView.setText("该广告所属分类 - " + category + " - 的收费标准为：");
    
    // The summary line under the list is hidden when the recommendation slot is empty or the text
    // "null". Otherwise it is shown with a leading asterisk.
    if(prices[prices.length -1].equals("") || prices[prices.length -1].equals("null"))
    {
    	payContentView.setVisibility(View.GONE);
    }
    else
    {
    	payContentView.setText(TextUtils.concat("*", toSpanned(prices[prices.length -1])));
    }
    
    // The disclaimer sentence is split into spans by character index. Indexes 0 to 8 and 13 to 42
    // toggle agreement, 8 to 12 opens the disclaimer page, and index 12 has no span. These indexes
    // must be updated if the sentence changes.
    SpannableString disclaimerSpannable = new SpannableString(
                "我已经仔细查看过免责声明，我同意如果付费后因自行删除或者因违反规定被删除，将不予退款");
    // 创建一个 clickSpan
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {

                        if(agreedDisclaimer)
                        {
                          agreedDisclaimer = false;
                          disclaimerCheck.setBackgroundResource(R.drawable.pay_choose_no);
                        }
                        else{
                          agreedDisclaimer = true;
                          disclaimerCheck.setBackgroundResource(R.drawable.pay_choose_yes);
                        }

                }

                @Override
                public void updateDrawState(TextPaint tp) {
                        // Removes the default link underline so this part reads as plain text.
                        tp.setUnderlineText(false);
                }
            };
    disclaimerSpannable.setSpan(clickSpan, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    
    ClickableSpan clickSpanDisclaimer = new ClickableSpan() {
        @Override
        public void onClick(View view) {
                Uri uri = Uri.parse(AppConstants.DISCLAIMER_URL);  
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
                PostNeedPayActivity.this.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
                // Only this span is drawn as a blue, underlined link.
                tp.setColor(0xff40b4ed);
                tp.setUnderlineText(true);

        }
    };
    disclaimerSpannable.setSpan(clickSpanDisclaimer, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    
    ClickableSpan clickSpan1 = new ClickableSpan() {
        @Override
        public void onClick(View view) {

                if(agreedDisclaimer)
                {
                  agreedDisclaimer = false;
                  disclaimerCheck.setBackgroundResource(R.drawable.pay_choose_no);
                }
                else{
                  agreedDisclaimer = true;
                  disclaimerCheck.setBackgroundResource(R.drawable.pay_choose_yes);
                }
        }

        @Override
        public void updateDrawState(TextPaint tp) {
        }
    };
    disclaimerSpannable.setSpan(clickSpan1, 13, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    disclaimerText.setText(disclaimerSpannable);
    // LinkMovementMethod is needed for the ClickableSpans to receive taps.
    disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
    
  }
  
  /**
   * RadioGroup callback that maps a checked button to the selection. For the price group, the
   * trimmed text becomes selectedPrice. For the method group, the text is matched against PayType
   * labels, so text that equals no label leaves selectedType null.
   */
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
	    // Find which radio button is selected
	java.lang.String label = ((RadioButton)group.findViewById(checkedId)).getText().toString().trim();
	      
	switch (group.getId()){
	case R.id.money_group:
	   selectedPrice = label; 
	   selectedMoneyIndex = checkedId;
	   break;
	case R.id.radiogroup:
	    selectedType = PayType.fromLabel(label);
	    break;
	}
  }
  
  public void dismissDialog()
  {
	  dismissLoading();
  }
  

  /**
   * On a recreate with saved state, it returns right after super.onCreate, with no layout and no
   * field setup. Otherwise the order matters: prefs and wxApi exist before any click,
   * readIntentExtras fills the arrays initViews needs, and setListeners and fillContent use the
   * views that initViews found.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
	  
    super.onCreate(savedInstanceState); 
    if (savedInstanceState != null)
    {
        return;
    }
    setContentView(R.layout.act_post_need_pay);
    overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

    ActivityHelper helper = new ActivityHelper();
    helper.attach(this);
    initImmersionBar(helper);

    MyApplication.getInstance().addActivity(this);
    instance = this;
    prefs = new PrefsStore(this);

    loading = false;
    
    // The WeChat API object is created and registered under the same app id before
    // requestWeixinOrder can use it.
    wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	wxApi.registerApp("YOUR_WECHAT_APP_ID");
	        
    readIntentExtras();
    initViews();
    setListeners();
    fillContent();
    
    if(isAdd)
    	handleAddMode();
  }
  
  public final void handleAddMode() {
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    instance = null;
  }
  
  /**
   * Pause and resume are reported to the Umeng analytics agent so it can track time on this page.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
    
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
    // Sets instance again, since onDestroy clears it.
    instance = this;
    
  }
  
  
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.next_btn:
    	// Checks run in a fixed order: price, method, disclaimer, login, then the loading flag.
    	// The first failure stops the click, so a toast names only the first missing step.
    	if(selectedPrice.equals(""))
    	{
  		   showToast("您忘记选择支付价格了！");
  		   break;
    	}
    		
    	if(selectedType == null)
    	{
    	   	showToast("您忘记选择支付方式了！");
    	   	break;
    	}
    	
    	if(!agreedDisclaimer)
        {
            showToast("请您仔细阅读示例网免责声明后请勾选！");
            break;
        }
        
        if(!isLoggedIn())
        	break;
        
        if(loading)
        	break;
        
        // Card, PayPal, cheque and cash are first saved through infos/savePayment with a paymode,
        // and resultHandler opens the method's page only after the save succeeds. Alipay and
        // WeChat skip this save and create their order directly.
        paymentParams = new HashMap();
       
        paymentParams.put("controlAction", "infos/savePayment");
        paymentParams.put("infoid", adId); 
        paymentParams.put("payoption", payOptions.get(selectedMoneyIndex)[0]);
        
        switch(selectedType)
        {
        	case VISA: paymentParams.put("paymode","cc");break;
        	case PAYPAL: paymentParams.put("paymode", "paypal");break;
        	case CHEQUE: paymentParams.put("paymode", "cheque");break;
        	case CASH: paymentParams.put("paymode", "cash");break;
        	case ALIPAYS:
        		requestAliOrder();
        		return;
        	case WEIXINPAYS:
        		requestWeixinOrder();
        		return;
        	default: break;
        	
        }
        
        // The dialog shown here is closed by resultHandler when PaymentSubmitter reports back.
        showLoading2("操作中...");
        new PaymentSubmitter().submitPayment();
       
       break;
      
      case R.id.ll_password_help:
    	  
    	  if(!isLoggedIn())
          {
          	showNoNetworkTip();
          	return;
          }
    	  
    	  Intent intent = new Intent();  
    	  intent.setClass(this, WebviewAct.class);
    	  Bundle bundle = new Bundle();  
    	  bundle.putString("title", "帮助中心");
    	  bundle.putString("url", AppConstants.HELP_PAGE_URL);
    	  intent.putExtras(bundle);  
    	  startActivity(intent);
    	  
    	  break;
    	  
      case R.id.ll_close_tips:
    	  
    	  tipsLayout.setVisibility(View.GONE);
    	  
    	  break;
    	  
      case R.id.ad_url:
    	  
    	  // When opened from the ad detail page, this screen just closes instead of starting
    	  // another AdDetailAct.
    	  if(fromAdDetail)
    	  {
    		  this.finish();
    	  }
    	  else 
    	  {
    		  Intent intentAd = new Intent(this, AdDetailAct.class);
    		  intentAd.putExtra("adId", adId);
    		  intentAd.putExtra("isToList", false);
    		  startActivity(intentAd);
   	  	  }
    	  
    	  
    	  break;
    	  
      case R.id.ll_shenming:

    	  if(agreedDisclaimer)
    	  {
    		  agreedDisclaimer = false;
    		  disclaimerCheck.setBackgroundResource(R.drawable.pay_choose_no);
    	  }
    	  else{
    		  agreedDisclaimer = true;
    		  disclaimerCheck.setBackgroundResource(R.drawable.pay_choose_yes);
    	  }
    	  
    	  break;
    	  
      case R.id.btn_left:
          finish();
        break;
    }
  }
  
  /**
   * Lists one row per real price option, with getCount leaving out the extra last slot of prices.
   * It reads selectedMoneyIndex and selectedType from the activity, so it must be refreshed after
   * either one changes.
   */
  public class MoneyAdapter extends BaseAdapter {
	  public Context context;
	  public String[] prices; 
	  public String[] months; 
	  public String[] altPrices; 
	  public LayoutInflater inflater;
	 
	  public MoneyAdapter(Context context, String[] prices , String[] months , String[] altPrices) {
	   this.context = context;
	   inflater = (LayoutInflater)context.getSystemService
	     (Context.LAYOUT_INFLATER_SERVICE);
	   this.prices = prices;
	   this.months = months;
	   this.altPrices = altPrices;
	  }
	 
	  @Override
	  public int getCount() {
	   // Example: prices of length 4 gives 3 rows.
	   return prices.length - 1;
	  }
	 
	  @Override
	  public Object getItem(int position) {
	   return position;
	  }
	 
	  @Override
	  public long getItemId(int position) {
	   return position;
	  }
	 
	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
	   View view = convertView;
	   // Rows are recycled, so every branch below sets the check mark, text and badge explicitly.
	   if (view == null) {
	    view = (View)inflater.inflate(R.layout.post_need_pay_money_item, null);
	   }
	 
	   ImageView imgStatus = (ImageView)view.findViewById(R.id.img_status);
	   
	   if(position == selectedMoneyIndex)
		   imgStatus.setBackgroundResource(R.drawable.pay_choose_yes);
       else 
    	   imgStatus.setBackgroundResource(R.drawable.pay_choose_no);
	   
	   String price = "";
	   
	   // Card and PayPal show the alternate price from option field 4.
	   if(selectedType != null && (selectedType == PayType.VISA || selectedType == PayType.PAYPAL))
	   {
		   price = altPrices[position];
	   }
	   else 
	   {
		   price = prices[position];
	   }
	   TextView priceText = (TextView)view.findViewById(R.id.tv_price);
	   priceText.setText(price);
	   
	   String month = "";
	   month = months[position];
	   TextView monthText = (TextView)view.findViewById(R.id.tv_month);
	   monthText.setText(month); 
	   
	   LinearLayout llRec = (LinearLayout)view.findViewById(R.id.ll_recommend);
	   
	   // The recommendation badge goes on the last row, the same index that initViews preselects.
	   if(position == (prices.length -2)){
		   llRec.setVisibility(View.VISIBLE);
		   monthText.setTextColor(Color.DKGRAY);
	   }
	   else
	   {
		   llRec.setVisibility(View.GONE);
		   monthText.setTextColor(Color.DKGRAY);
   	   }
	 
	   return view;
	  }
	 }
  
  
  /**
   * One row per label, with the icon at the same index; the check mark follows selectedTypeIndex.
   */
  public class PayTypeAdapter extends BaseAdapter {
	  public Context context;
	  public String[] labels; 
	  public int[] icons; 
	  public LayoutInflater inflater;
	 
	  public PayTypeAdapter(Context context, String[] labels, int[] icons) {
	   this.context = context;
	   inflater = (LayoutInflater)context.getSystemService
	     (Context.LAYOUT_INFLATER_SERVICE);
	   this.labels = labels;
	   this.icons = icons;
	  }
	 
	  @Override
	  public int getCount() {
	   return labels.length;
	  }
	 
	  @Override
	  public Object getItem(int position) {
	   return position;
	  }
	 
	  @Override
	  public long getItemId(int position) {
	   return position;
	  }
	 
	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
	   View view = convertView;
	   if (view == null) {
	    view = (View)inflater.inflate(R.layout.post_need_pay_type_item, null);
	   }
	 
	   ImageView imgStatus = (ImageView)view.findViewById(R.id.img_status);
	   
	   if(position == selectedTypeIndex)
		   imgStatus.setBackgroundResource(R.drawable.pay_choose_yes);
       else 
    	   imgStatus.setBackgroundResource(R.drawable.pay_choose_no);
	   
	   int icon = icons[position];
	   
	   ImageView img = (ImageView)view.findViewById(R.id.img_type);
	   img.setBackgroundResource(icon);
	   
	   String info = labels[position];
	   TextView text = (TextView)view.findViewById(R.id.tv_type);
	   // Rows 0 and 1 carry a fee note that starts at "+". The six characters from "+" are
	   // coloured yellow and the rest grey. In row 1 the plus sits at index 7, so 7 to 13 is
	   // yellow and 13 to the end is grey. In row 0 the yellow part reaches the end of the label.
	   if(position == 0 || position == 1)
	   {
		   
		   SpannableString info_ss = new SpannableString(info);
		   	int index = info.indexOf("+");
		   	info_ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tabhost_yellow)), index, index + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		   	info_ss.setSpan(new ForegroundColorSpan(0xffa3a3a3), index + 6, info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		   text.setText(info_ss);
	   }
	   else 
	   {
		   text.setText(info);
	   }
	 
	   return view;
	  }
	 }
  
  /**
   * Payment methods whose labels are the same strings as payTypeNames, in the same order.
   * fromLabel is how a tapped row's text becomes a method.
   */
  public enum PayType 
  {
	  VISA("信用卡付款 +3%服务费"),PAYPAL("PayPal +3%服务费 (暂不支持信用卡付款)"),
	  
	  CHEQUE("支票或邮政汇单"),CASH("当面支付 (现金)"),
	  
	  ALIPAYS("支付宝"),WEIXINPAYS("微信")
	 
	  ;
	 
	  public String label;  // 保存枚举值对应的显示名称
	  private PayType(String label) {
	   this.label = label;
	  }
	 
	  public String getLabel() {
	   return label;
	  }
	 
	  // 根据显示名称返回对应枚举的实例，找不到时返回null
	  public static PayType fromLabel(String label) {
	   for (PayType c : values()) {
	    if (c.getLabel().equals(label)) {
	     return c;
	    }
	   }
	  
	   return null;
	  }
	 
	  /**
	   * Returns a new array in declaration order, the same order as values().
	   */
	  public static PayType[] allTypes() {
		   return new PayType[]{VISA, PAYPAL, CHEQUE,CASH,ALIPAYS,WEIXINPAYS
		   };
		  }
	 }
  
  /**
   * Sends paymentParams through HttpHelper.postDefault, so onClick must build the map first. Each
   * outcome clears loading and becomes a resultHandler message. Success carries the JSON as
   * msg.obj and leads to the page for selectedType.
   */
  public class PaymentSubmitter
  {
	  public void submitPayment()
	  {
		  loading = true;
		  
		  HttpHelper.postDefault(PostNeedPayActivity.this, paymentParams , 0 , new ResultCallback()
		    {
		      public void handleErrorStr(String errorStr)
		      {
		    	  loading = false;
		    	  
		    	  Message msg = Message.obtain();
				  Bundle data = new Bundle();
				  data.putString("errorStr", errorStr);
				  msg.setData(data);
				  msg.what = RESULT_UNKNOWN;
				  resultHandler.sendMessage(msg);
		      }

		      public void handleOkResult(JSONObject jsonObject)
		      {
		    	loading = false;
		    	
		    	Message msg = Message.obtain();
		    	msg.obj = jsonObject;
		    	msg.what = RESULT_PAY_SAVED;
				resultHandler.sendMessage(msg);
		      }
		      
		      public void handleTimeOut()
		      {
		    	  loading = false;
		    	  
		    	  resultHandler.sendEmptyMessage(PLUGIN_NOT_INSTALLED);
		      }
		      
		      public void handleUnknowResult(String unknownStr)
		      {
		    	  
		    	  loading = false;

				  Message msg = Message.obtain();
				  Bundle data = new Bundle();
				  data.putString("unknowResult", unknownStr);
				  msg.setData(data);
				  msg.what = RESULT_UNKNOW_RESULT;
				  resultHandler.sendMessage(msg);
		      }
		    });
	  }
  }



	/**
	 * The override has an empty body, so results from activities started here are not processed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
}

/*
 * Runs the checkout screen for claiming a shop. It reads the price plans passed in through the
 * launching Intent and shows them in a price grid and a payment-method grid, and it requires the
 * disclaimer to be ticked before paying. The next button checks the choices. Card, PayPal, cheque
 * and cash then post what=1 to payHandler, while Alipay and WeChat first ask the server for an
 * order. Network callbacks reach the UI only by posting to payHandler, using 1 to continue paying,
 * 0 for an error string, -1 for a timeout and 2 for an unrecognised reply. The grids, the button
 * and these callbacks share the paying flag, selectedMoneyIndex and selectedPayType.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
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
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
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
import com.view.MyGridView;
import com.view.TextViewNotLongClick;

import model.ActivityHelper;
import app.model.PayResult;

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

import app.util.AppInfo;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import app.config2.AppConstants;
import app.config2.ApiConstants;

import app.adapter.VipPrivilegeAdapter;

import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布信息选择支付方式：支付宝、微信、Paypal、支票...
 */
public class PostNeedPayActivity_Shop extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Built in readIntentData, one per price plan, from element 3 of each option: "$" + value + "
	 * (含GST) / ".
	 */
	public String[] priceLabels;
	/**
	 * Same as priceLabels but built from element 4. The price grid shows these instead when VISA
	 * or PAYPAL is selected.
	 */
	public String[] priceLabelsWithGst;
	/**
	 * Points at the live activity from onCreate or onResume until onDestroy clears it.
	 */
	public static PostNeedPayActivity_Shop instance;

	public RelativeLayout l_btnLeft;
	public RelativeLayout l_btnRight;
	public TextView titletv;

	public LinearLayout ll_payMethod;

	public MyGridView moneyMethod;
	public PayMoneyAdapter moneyapAdapter;
	/**
	 * Month labels such as "6个月", built from element 1 of each option and appended to the price
	 * text in each grid cell.
	 */
	public String[] monthLabels;

	public MyGridView gridview_tequan;

	public MyGridView gv_payChoice;

	/**
	 * Kept in the same order as payTypeNames and PayType, so one grid position refers to the same
	 * method in all three.
	 */
	public int[] payTypeIcons = new int[] {
		R.drawable.pay_type_stripe,		// Visa
		R.drawable.pay_type_paypal,		// PayPal
		R.drawable.pay_type_cheque,		// Cheque
		R.drawable.pay_type_cash,		// Cash
		R.drawable.pay_type_ali,		// 支付宝
		R.drawable.pay_type_weixin		// 微信
	};
	public PayTypeAdapter payTypeAdapter;
	public String[] payTypeNames;
	/**
	 * Grid position of the chosen payment method. -1 means none is chosen, so no cell is
	 * highlighted.
	 */
	public int selectedPayTypeIndex = -1;
	/**
	 * Index into payOptions and the label arrays. initViews presets it to the second-to-last plan.
	 */
	public int selectedMoneyIndex = -1;

	public LinearLayout ll_submit;

	public TextView tv_shop_name;

	public ImageView img_head_sanjiao;

	public LinearLayout ll_shenming;
	public ImageView img_shenming;

	public TextViewNotLongClick tv_shenming;

	public String shopName;
	public String shopId;
	/**
	 * Each entry is the String[] stored under "payOption"+i in the payBundle extra. Element 0 is
	 * the price sent to Alipay, WeChat and cheque, element 1 the month count, and elements 3 and 4
	 * the two displayed prices.
	 */
	public ArrayList<String[]> payOptions;
	/**
	 * Filled from the "ordersum" field of the Alipay or WeChat order reply.
	 */
	public String orderSum = "";

	public Button btn_next;

	public PayType selectedPayType;

	public IWXAPI wxApi;

	/**
	 * Each constant's label must match the payTypeNames string at the same position character for
	 * character, because the grid maps a clicked string back to a constant through fromLabel.
	 */
	public enum PayType {
		VISA("信用卡付款 +3%服务费"),
		PAYPAL("PayPal +3%服务费\n(暂不支持信用卡付款)"),
		CHEQUE("支票或邮政汇单"),
		CASH("当面支付 (现金)"),
		ALIPAYS("支付宝"),
		WEIXINPAYS("微信");

		public String label;

		private PayType(String label) {
			this.label = label;
		}

		/**
		 * Exact string match over values(). Any other text returns null, and the next button then
		 * reports that no method was chosen.
		 */
		public static PayType fromLabel(String label) {
			for (PayType pt : values()) {
				if (pt.getLabel().equals(label)) {
					return pt;
				}
			}

			return null;
		}

		public static PayType[] allTypes() {
			return new PayType[] { VISA, PAYPAL, CHEQUE, CASH, ALIPAYS, WEIXINPAYS };
		}

		public String getLabel() {
			return label;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/**
	 * Turns a RadioGroup check into a selection: the money group stores the button text as
	 * selectedPrice, and the radiogroup maps the text to a PayType.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton rb = (RadioButton) group.findViewById(checkedId);
		String choice = rb.getText().toString().trim();
		switch (group.getId()) {
		case R.id.money_group:
			selectedPrice = choice;
			selectedMoneyIndex = checkedId;
			break;
		case R.id.radiogroup:
			selectedPayType = PayType.fromLabel(choice);
			break;
		}
	}

	/**
	 * Empty means no price chosen. initViews presets it, so the first next-button check normally
	 * passes.
	 */
	public String selectedPrice = "";
	public PrefsStore ps;



	/**
	 * Grid adapter for the price plans. getItem returns the position itself, since clicks are
	 * resolved by index.
	 */
	public class PayMoneyAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public String[] options;
		public Context ctx;
		public String[] months;
		public String[] price_group;

		public PayMoneyAdapter(Context ctx, String[] options, String[] months, String[] price_group) {
			this.ctx = ctx;
			inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.options = options;
			this.months = months;
			this.price_group = price_group;

		}

		@Override
		public int getCount() {
			return options.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are recycled, so every branch resets both backgrounds and the recommend badge
		 * rather than relying on the inflated state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.post_need_pay_money_item_shop, null);
			}

			RelativeLayout ll_background=(RelativeLayout) convertView.findViewById(R.id.ll_background);
			ImageView img_status=(ImageView) convertView.findViewById(R.id.img_status);
			if (position == selectedMoneyIndex) {
				img_status.setBackgroundResource(R.drawable.shop_renling_item_choose);
				ll_background.setBackgroundResource(R.drawable.bg_border_shop_renling_item_choose);
			} else {
				img_status.setBackgroundResource(R.drawable.shop_renling_item_choose_no);
				ll_background.setBackgroundResource(R.drawable.bg_border_shop_renling_item_choose_no);
			}
			TextView price = (TextView) convertView.findViewById(R.id.tv_price);
			//显示金额
			if(selectedPayType!=null&&(selectedPayType==PayType.VISA||selectedPayType==PayType.PAYPAL)){
				price.setText(price_group[position]);
			}else{
				price.setText(options[position]);
			}

			//月份
			String monthstr = months[position];
			TextView tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			// The month text is appended to the same TextView as the price, e.g. "$99 (含GST) / " +
			// "6个月".
			price.append(monthstr);

			LinearLayout ll_recommend = (LinearLayout) convertView.findViewById(R.id.ll_recommend);
			// Only the last plan shows the recommend badge.
			if (position == options.length - 1){
				ll_recommend.setVisibility(View.VISIBLE);
			}else {
				ll_recommend.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Grid adapter for the payment methods. Highlighting follows selectedPayTypeIndex, which the
	 * item-click listener updates before calling notifyDataSetChanged.
	 */
	public class PayTypeAdapter extends BaseAdapter {

		public LayoutInflater inflater;
		public String[] options;
		public int[] payTypeIcons;
		public Context ctx;
		public PayTypeAdapter(Context ctx, String[] options, int[] payTypeIcons) {
			this.ctx = ctx;
			inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.options = options;
			this.payTypeIcons = payTypeIcons;
		}

		@Override
		public int getCount() {
			return options.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.post_need_pay_type_item_shop, null);
			}
			RelativeLayout ll_background=(RelativeLayout) convertView.findViewById(R.id.ll_background);
			ImageView img_status=(ImageView) convertView.findViewById(R.id.img_status);
			if(position==selectedPayTypeIndex){
				ll_background.setBackgroundResource(R.drawable.bg_border_shop_renling_item_choose);
				img_status.setBackgroundResource(R.drawable.shop_renling_item_choose);
			}else{
				ll_background.setBackgroundResource(R.drawable.bg_border_shop_renling_item_choose_no);
				img_status.setBackgroundResource(R.drawable.shop_renling_item_choose_no);
			}

			String option = options[position];
			TextView tv_type=(TextView) convertView.findViewById(R.id.tv_type);
			// Only the first two labels contain the six-character fee suffix "+3%服务费".
			if(position==0||position==1){
				SpannableString styledText = new SpannableString(option);
				int indexStart=option.indexOf("+");
				// For "信用卡付款 +3%服务费" the "+" is at 6, so 6–12 turns orange at 12sp and the grey
				// span from 12 to 12 is empty. For the PayPal label the "+" is at 7, so 7–13 is
				// orange and 13 to the end (the bracketed note) is grey at 11sp.
				styledText.setSpan(new ForegroundColorSpan(0xFFFF470A), indexStart, indexStart+6 , SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText.setSpan(new AbsoluteSizeSpan(12, true), indexStart, indexStart+6 , SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText.setSpan(new ForegroundColorSpan(0xFFA2A1A1), indexStart+6, option.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText.setSpan(new AbsoluteSizeSpan(11, true), indexStart+6, option.length() , SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_type.setText(styledText);
			}else{
				tv_type.setText(option);
			}

			return convertView;
		}
	}



	/**
	 * Returns up to pickCount distinct values from [0, indexCount). pickCount is capped at
	 * indexCount, so with indexCount 0 the result is an empty array and the loop never calls
	 * nextInt.
	 */
	public final int[]  pickRandomIndexes(int indexCount, int pickCount) {
		if(indexCount < pickCount) pickCount = indexCount;
		int[] pickedIndexes = new int[pickCount];
		Set setOfInt = new HashSet();
		Random rand = new Random();
		// Duplicates are absorbed by the set, so this keeps drawing until enough distinct values
		// exist. The result order is the set's iteration order, not the draw order.
		while(setOfInt.size() < pickCount){
			int randNum = rand.nextInt(indexCount);
			setOfInt.add(randNum);
		}

		int i = 0;
		Iterator it = setOfInt.iterator();
		while(it.hasNext()){
			int idx = (int)it.next();
			pickedIndexes[i++] = idx;
		}

		return pickedIndexes;
	}

	/**
	 * A 14-character timestamp followed by four distinct random digits, 18 characters in all.
	 */
	public String generateOrderNumber(){
		String orderNumber = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		orderNumber = df.format(date);
		int[] randomIndexes = pickRandomIndexes(10, 4);
		if(randomIndexes != null && randomIndexes.length > 0){
			for(int i=0; i<randomIndexes.length; i++){
				orderNumber += randomIndexes[i];
			}
		}
		System.out.println("print info orderNumber = "+orderNumber);
		return orderNumber;

	}

	/**
	 * Click handler for the back button, the help row, the disclaimer row and the next button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_left:
			finish();
			break;
		case R.id.ll_password_help:
			if (!isNetworkAvailable()) {
				showNoNetworkTip();
				return;
			}
			Intent helpIntent = new Intent();
			helpIntent.setClass(this, WebviewAct.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("title", "帮助中心");
			bundle2.putString("url", AppConstants.HELP_PAGE_URL);
			helpIntent.putExtras(bundle2);
			startActivity(helpIntent);
			break;
		case R.id.ll_shenming:
			// Same toggle as the two disclaimer text spans, so the row and its text stay in step
			// with the checkbox image.
			if (agreedDisclaimer) {
				agreedDisclaimer = false;
				img_shenming.setBackgroundResource(R.drawable.shop_renling_xieyi_choose_no);
			} else {
				agreedDisclaimer = true;
				img_shenming.setBackgroundResource(R.drawable.shop_renling_xieyi_choose);
			}
			break;
		case R.id.next_btn:{
			// Checks run in order: price, method, disclaimer, network, then the paying flag, so a
			// second tap during a request does nothing.
			if (selectedPrice.equals("")) {
				showToast("您忘记选择支付价格了！");
				return;
			}
			if (selectedPayType == null) {
				showToast("您忘记选择支付方式了！");
				return;
			}

			if (!agreedDisclaimer) {
				showToast("请您仔细阅读示例生活网免责声明后请勾选！");
				return;
			}
			if (!isNetworkAvailable()) {
				return;
			}
			if (paying) {
				return;
			}
			// Card, PayPal, cheque and cash go straight to payHandler with what=1, which
			// dispatches again on selectedPayType. Alipay and WeChat must fetch a server order
			// first.
			switch (selectedPayType) {
				case VISA:
					payHandler.sendEmptyMessage(1);
					return;
				case PAYPAL:
					payHandler.sendEmptyMessage(1);
					return;
				case CHEQUE:
					payHandler.sendEmptyMessage(1);
					return;
				case CASH:
					payHandler.sendEmptyMessage(1);
					return;
				case ALIPAYS:
					requestAlipayOrder();
					return;
				case WEIXINPAYS:
					startWeixinPay();
					return;
				default:
					break;
			}
			break;
		}
		default:
			break;
		}
	}




	/**
	 * Toggled by the disclaimer row and by two of the three text spans. Payment is refused while
	 * it is false.
	 */
	public boolean agreedDisclaimer = false;
	/**
	 * Read by ShopInfoLoader and set to null after every message payHandler handles.
	 */
	public HashMap<String, String> requestParams = null;
	/**
	 * Alipay order string from the server. payHandler's ALIPAYS branch hands it to PayTask.
	 */
	public String payInfo = "";
	public static final int PAY_SUCCESS_WHAT = 1;

	/**
	 * Receives the PayTask result map from the background payment thread. what=1 only means a
	 * result arrived; success is decided by the status inside it.
	 */
	public Handler alipayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAY_SUCCESS_WHAT:
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					finishToPaySuccess();
				} else {
					showToast("支付失败");
				}
				break;
			}
		}
	};
	
	/**
	 * First step of Alipay: posts the shop id, price (element 0) and months (element 1) of the
	 * chosen plan. A good reply stores payInfo and posts what=1, so payHandler then starts
	 * PayTask.
	 */
	public final void requestAlipayOrder() {
		paying = true;
		showLoading2("操作中...");
		setLoadingKeyListener();
		setLoadingCancelable(false);
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("infoid", shopId);
		// Needs selectedMoneyIndex within payOptions. The initViews default guarantees this as
		// long as there are at least two plans.
		requestParams.put("payprice", payOptions.get(selectedMoneyIndex)[0]);
		requestParams.put("paymonth", payOptions.get(selectedMoneyIndex)[1]);
		requestParams.put("device", "alipay_app");
		requestParams.put("orderAction", "dianpu");
		requestParams.put("uid", ps.getString("uid"));
		
		HttpHelper.postToUrl(this, ApiConstants.rootUrl+"pay/index.php", requestParams, 0, new ResultCallback() {
			@Override
			public void handleErrorStr(String errorStr) {
				paying = false;
				Message msy = Message.obtain();
				Bundle data = new Bundle();
				data.putString("errorStr", errorStr);
				msy.setData(data);
				msy.what = 0;
				payHandler.sendMessage(msy);
			}

			@Override
			public void handleOkResult(JSONObject response) {
				try {
					// A missing "infostr" or "ordersum" throws, and the catch reports it as
					// what=0.
					payInfo = response.getString("infostr");
					if(AppUtils.isBlank(payInfo)){
						payInfo = "";
					}
					orderSum = response.getString("ordersum");
					Message msg = Message.obtain();
					msg.obj = response;
					msg.what = 1;
					payHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg2 = Message.obtain();
					Bundle data = new Bundle();
					data.putString("errorStr", e.toString());
					msg2.setData(data);
					msg2.what = 0;
					payHandler.sendMessage(msg2);
				}
				paying = false;
			}

			@Override
			public void handleTimeOut() {
				paying = false;
				payHandler.sendEmptyMessage(-1);
			}

			@Override
			public void handleUnknowResult(String text) {
				paying = false;
				Message msygg = Message.obtain();
				Bundle data = new Bundle();
				data.putString("unknowResult", text);
				msygg.setData(data);
				msygg.what = 2;
				payHandler.sendMessage(msygg);
			}
		});
	}



	/**
	 * WeChat checks the installed app's supported API level first. When it is too low it returns
	 * before setting paying or showing the loading dialog.
	 */
	public final void startWeixinPay() {
		IWXAPI api = wxApi;
		int wxSdkVersion = api.getWXAppSupportAPI();
		boolean isPaySupported = (wxSdkVersion >= 0x22000001);
		if (!isPaySupported) {
			showToast("微信版本不支持支付");
			return;
		}

		// Same request body as the Alipay order except for the device value, which selects a
		// WeChat order on the server.
		paying = true;
		showLoading2("操作中...");
		setLoadingKeyListener();
		setLoadingCancelable(false);
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("infoid", shopId);
		requestParams.put("payprice", payOptions.get(selectedMoneyIndex)[0]);
		requestParams.put("paymonth", payOptions.get(selectedMoneyIndex)[1]);
		requestParams.put("device", "com.selmevia.www");
		requestParams.put("orderAction", "dianpu");
		requestParams.put("uid", ps.getString("uid"));

		HttpHelper.postToUrl(this, ApiConstants.rootUrl+"pay/index.php", requestParams, 0, new ResultCallback() {
			@Override
			public void handleErrorStr(String errorStr) {
				paying = false;
				Message msy = Message.obtain();
				Bundle data = new Bundle();
				data.putString("errorStr", errorStr);
				msy.setData(data);
				msy.what = 0;
				payHandler.sendMessage(msy);
			}

			@Override
			public void handleOkResult(JSONObject response) {
				try {
					// Tells WXPayEntryActivity that the payment it receives came from the shop
					// flow.
					WXPayEntryActivity.source="from_dianpu";
					// Here "infostr" is a JSON object holding the PayReq fields, not a string as
					// in the Alipay reply.
					JSONObject jsonObject = response.getJSONObject("infostr");
					orderSum = response.getString("ordersum");

					PayReq req = new PayReq();
					req.appId = jsonObject.getString("appId");
					req.partnerId = jsonObject.getString("partnerId");
					req.prepayId = jsonObject.getString("prepayId");
					req.nonceStr = jsonObject.getString("nonceStr");
					req.timeStamp = jsonObject.getString("timeStamp");
					req.packageValue = jsonObject.getString("packageValue");
					req.sign = jsonObject.getString("sign");
					req.extData = "app data"; // optional
					// Hands the request to the WeChat app. Its outcome reaches WXPayEntryActivity,
					// not this class, and nothing is posted to payHandler on this path.
					wxApi.sendReq(req);
				} catch (Exception e) {
					Message msg2 = Message.obtain();
					Bundle data = new Bundle();
					data.putString("errorStr", e.toString());
					msg2.setData(data);
					msg2.what = 0;
					payHandler.sendMessage(msg2);
				}
				paying = false;
			}

			@Override
			public void handleTimeOut() {
				paying = false;
				payHandler.sendEmptyMessage(-1);
			}

			@Override
			public void handleUnknowResult(String text) {
				paying = false;
				Message msygg = Message.obtain();
				Bundle data = new Bundle();
				data.putString("unknowResult", text);
				msygg.setData(data);
				msygg.what = 2;
				payHandler.sendMessage(msygg);
			}
		});
	}


	public String ibaId = "";


	/**
	 * Set when a request or payment starts and cleared in every callback, so the next button
	 * ignores taps in between.
	 */
	public boolean paying = false;


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Set again on resume so the static reference points at this activity after it returns to
		// the foreground.
		instance = this;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		// Removes the activity from the application's list before finishing. The slide animation
		// runs after super.finish so it applies to this exit.
		MyApplication.getInstance().removeActivity(PostNeedPayActivity_Shop.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation from saved state the method returns before any layout, listener or field
		// setup.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_post_need_pay_shop);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);

		initImmersionBar(helper);

		MyApplication.getInstance().addActivity(this);
		instance = this;

		ps = new PrefsStore(this);
		paying = false;

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// Order matters: initViews reads the arrays and shopName filled by readIntentData,
		// setListeners needs the views, and setAgreementText writes to titletv and tv_shenming.
		readIntentData();
		initViews();
		setListeners();
		setAgreementText();
	}



	/**
	 * Reached from payHandler's PAYPAL branch after the loading dialog was dismissed there, so it
	 * shows the dialog again. The server reply carries the PayPal page URL, which PaypalPay then
	 * opens.
	 */
	public final void startPaypalPay() {
		paying = true;
		showLoading2("操作中...");
		setLoadingKeyListener();
		setLoadingCancelable(false);
		HashMap<String, String> requestParams = new HashMap<String, String>();

		String bigVest = ps.getString("appVersion_big");
		String buildNumber = new AppInfo().getBuildNumber(this);


		String ordertitle = shopName;
        // The price sent is element 3 of the plan, while the amount passed on to PaypalPay is
        // element 4. The title is URL-encoded with the platform default charset.
        String url = ApiConstants.phpApiUrl + "pay/paypal/index.php?id=" + shopId + "&payprice=" + payOptions.get(selectedMoneyIndex)[3]
				+ "&paymonth=" + payOptions.get(selectedMoneyIndex)[1] +"&os=android" + "&bigV=" + bigVest
				+ "&build=" + buildNumber + "&orderaction=dianpu&uid=" + ps.getString("uid") + "&title=" + URLEncoder.encode(ordertitle);
		url = AppUtils.appendUserParams(url);
		HttpHelper.postToUrl(this, url, requestParams, 0, new ResultCallback() {
			@Override
			public void handleErrorStr(String errorStr) {
				paying = false;
				Message msy = Message.obtain();
				Bundle data = new Bundle();
				data.putString("errorStr", errorStr);
				msy.setData(data);
				msy.what = 0;
				payHandler.sendMessage(msy);
			}

			@Override
			public void handleOkResult(JSONObject response) {
				// The success path dismisses the loading dialog itself because it does not go
				// through payHandler. A JSONException is reported through payHandler as what=0.
				paying = false;
				try {
					String paypalUrl = response.getString("url");
					Intent intent = new Intent(PostNeedPayActivity_Shop.this, PaypalPay.class);
					intent.putExtra("url", paypalUrl);
					intent.putExtra("adId", shopId);
					intent.putExtra("title", shopName);

					String price_new=payOptions.get(selectedMoneyIndex)[4];
					String month=payOptions.get(selectedMoneyIndex)[1];//购买月数

					intent.putExtra("amount", price_new);
					intent.putExtra("month", month);
					intent.putExtra("from","from_dianpu");

					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg2 = Message.obtain();
					Bundle data = new Bundle();
					data.putString("errorStr", e.toString());
					msg2.setData(data);
					msg2.what = 0;
					payHandler.sendMessage(msg2);
				}
				dismissLoading();
			}

			@Override
			public void handleTimeOut() {
				paying = false;
				payHandler.sendEmptyMessage(-1);
			}

			@Override
			public void handleUnknowResult(String text) {
				paying = false;
				Message msygg = Message.obtain();
				Bundle data = new Bundle();
				data.putString("unknowResult", text);
				msygg.setData(data);
				msygg.what = 2;
				payHandler.sendMessage(msygg);
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void initViews() {
		l_btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		l_btnLeft.setOnClickListener(this);
		l_btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		l_btnRight.setVisibility(View.INVISIBLE);
		titletv = (TextView) findViewById(R.id.tv_title);

		// 发布模式区域
		moneyMethod = (MyGridView) findViewById(R.id.money_group);
		moneyMethod.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Preselects the second-to-last plan. With three plans it selects index 1 and its label.
		// This needs priceLabels from a payBundle with at least two plans.
		selectedMoneyIndex = priceLabels.length - 2;
		selectedPrice = priceLabels[selectedMoneyIndex];
		// The adapter gets both label arrays and picks one per cell from selectedPayType.
		moneyapAdapter = new PayMoneyAdapter(this, priceLabels, monthLabels, priceLabelsWithGst);
		moneyMethod.setAdapter(moneyapAdapter);

		img_shenming = (ImageView) findViewById(R.id.disclaimer_check);
		tv_shenming = (TextViewNotLongClick) findViewById(R.id.disclaimer_text);

		// 支付类型区域
		gv_payChoice = (MyGridView) findViewById(R.id.radiogroup);
		gv_payChoice.setSelector(new ColorDrawable(Color.TRANSPARENT));
		payTypeAdapter = new PayTypeAdapter(this, payTypeNames, payTypeIcons);
		gv_payChoice.setAdapter(payTypeAdapter);

		btn_next = (Button) findViewById(R.id.next_btn);

		ll_payMethod = (LinearLayout) findViewById(R.id.paymethod_radiogroup);

		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);

		ll_shenming = (LinearLayout) findViewById(R.id.ll_shenming);
		ll_shenming.setOnClickListener(this);

		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_shop_name.setText(Html.fromHtml("商家名称："+shopName));

		//设置小三角高度
		img_head_sanjiao = (ImageView) findViewById(R.id.img_head_sanjiao);
		Display display = getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
		int screenWidth = display.getWidth();
		LinearLayout.LayoutParams img_head_sanjiao_params = (LinearLayout.LayoutParams) img_head_sanjiao
				.getLayoutParams();
		// Sizes the triangle at 18/750 of the screen width: a 1080px screen gives 1080*18/750f =
		// 25.92, truncated to 25px.
		img_head_sanjiao_params.height = (int) (screenWidth * 18 / 750f);
		img_head_sanjiao.setLayoutParams(img_head_sanjiao_params);

		gridview_tequan = (MyGridView) findViewById(R.id.gridview_tequan);
		gridview_tequan.setSelector(new ColorDrawable(Color.TRANSPARENT));
		VipPrivilegeAdapter vipPrivilegeAdapter = new VipPrivilegeAdapter(PostNeedPayActivity_Shop.this);
		gridview_tequan.setAdapter(vipPrivilegeAdapter);
	}

	/**
	 * Unpacks the Intent extras into the plan arrays and method names, then clears the post image
	 * folder.
	 */
	public void readIntentData() {
		Intent intent = getIntent();
		shopName = intent.getStringExtra("shopName");
		shopId = intent.getStringExtra("shopId");

		Bundle payBundle = intent.getBundleExtra("payBundle");
		if(payBundle != null){
			payOptions = new ArrayList<String[]>();
			String[] payOption = null;
			// Reads keys "payOption0" up to "payOption"+(size-1) and skips missing ones. The label
			// arrays keep the bundle size, but only the first payOptions.size() slots are filled.
			for(int i=0; i<payBundle.size(); i++){
				payOption = payBundle.getStringArray("payOption"+i);
				if(payOption != null) payOptions.add(payOption);
			}
			priceLabels = new String[payBundle.size()];
			priceLabelsWithGst = new String[payBundle.size()];
			monthLabels = new String[payBundle.size()];
			for(int i=0; i<payOptions.size(); i++){
				payOption = payOptions.get(i);
				// With element 1 "6", element 3 "99" and element 4 "102", the labels become "$99
				// (含GST) / ", "$102 (含GST) / " and "6个月".
				priceLabels[i] = "$" + payOption[3] + " (含GST)" + " / ";
				priceLabelsWithGst[i] = "$" + payOption[4] + " (含GST)" + " / ";
				monthLabels[i] = payOption[1] + "个月";
			}
		}

		// 支付类型
		payTypeNames = new String[] {
				"信用卡付款 +3%服务费",
				"PayPal +3%服务费\n(暂不支持信用卡付款)",
				"支票或邮政汇单",
				"当面支付 (现金)",
				"支付宝",
				"微信"
		};

		// 清空图片目录
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Only runs when external storage is mounted. It deletes the folder's files and then
			// their MediaStore image rows.
			File sd = new File(AppConstants.POST_IMAGE_DIR);

			if (sd.exists()) {
				// 删除目录中的文件
				File[] files = sd.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					files[i].delete();
				}

				// 再删除这些文件在系统内部媒体文件数据库中的记录
				try {
					ContentResolver cr = getContentResolver();
					// Matches every image row whose path starts with the folder path, through a
					// SQL LIKE prefix. Failures are ignored.
					String selection = MediaStore.Images.Media.DATA + " LIKE '" + AppConstants.POST_IMAGE_DIR + "%'";
					String[] selectionArgs = null;
					cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Span over the first eight characters of the agreement. It toggles the disclaimer like the
	 * checkbox row, and not calling super leaves it without the default link colour.
	 */
	class MyBgClickableSpan extends ClickableSpan {
		@Override
		public void onClick(View view) {
			if (agreedDisclaimer) {
				agreedDisclaimer = false;
				img_shenming.setBackgroundResource(R.drawable.shop_renling_xieyi_choose_no);
			} else {
				agreedDisclaimer = true;
				img_shenming.setBackgroundResource(R.drawable.shop_renling_xieyi_choose);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Span over "免责声明" (characters 8–12). It opens the policy page in an external viewer and is
	 * drawn blue and underlined.
	 */
	class MyLinkClickableSpan extends ClickableSpan {
		@Override
		public void onClick(View view) {
			Uri uri = Uri.parse(AppConstants.POLICY_PAGE_URL);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(0xFF40B4ED);
			ds.setUnderlineText(true);
		}
	}

	/**
	 * Span over characters 13–42. It also toggles the disclaimer.
	 */
	class MyContentClickableSpan extends ClickableSpan {
		@Override
		public void onClick(View view) {
			if (agreedDisclaimer) {
				agreedDisclaimer = false;
				img_shenming.setBackgroundResource(R.drawable.shop_renling_xieyi_choose_no);
			} else {
				agreedDisclaimer = true;
				img_shenming.setBackgroundResource(R.drawable.shop_renling_xieyi_choose);
			}
		}

		/**
		 * ClickableSpan's default drawing sets link colour and underline. Overriding without super
		 * keeps this text in the TextView's normal style.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			// 保持原样式
		}
	}

	public void setAgreementText(){
		titletv.setText("认领商家");

		String content = "我已经仔细查看过免责声明，我同意如果付费后因自行删除或者因违反规定被删除，将不予退款";

		SpannableString styledText = new SpannableString(content);
		// The three spans cover 0–8, 8–12 and 13–42 of the 42-character text. The comma at 12
		// stays plain.
		styledText.setSpan(new MyBgClickableSpan(), 0, 8, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new MyLinkClickableSpan(), 8, 12, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new MyContentClickableSpan(), 13, 42, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv_shenming.setText(styledText);
		// 这一句必须写。否则点击不了
		tv_shenming.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Finishes this screen and opens ShopPaySuccessAct with the chosen plan's element 3 price and
	 * element 1 months. startActivity still works here because finish does not destroy the
	 * activity at once.
	 */
	public void openPaySuccess(){
		finish();
		Intent intent = new Intent();
		intent.setClass(this, ShopPaySuccessAct.class);

		intent.putExtra("price", payOptions.get(selectedMoneyIndex)[3]);
		intent.putExtra("month", payOptions.get(selectedMoneyIndex)[1]);
		startActivity(intent);
	}

	/**
	 * Does the same as openPaySuccess. The Alipay handler calls it when the result status is
	 * success.
	 */
	public final void finishToPaySuccess() {
		finish();
		Intent intent = new Intent();
		intent.setClass(this, ShopPaySuccessAct.class);

		intent.putExtra("price", payOptions.get(selectedMoneyIndex)[3]);
		intent.putExtra("month", payOptions.get(selectedMoneyIndex)[1]);
		startActivity(intent);
	}

	public void setListeners() {
		moneyMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String choice = priceLabels[position];
				selectedPrice = choice;
				// Stores the plan position and label, then redraws so the highlight moves.
				selectedMoneyIndex = position;
				moneyapAdapter .notifyDataSetChanged();
			}

		});

		gv_payChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String choice = payTypeNames[position];
				selectedPayTypeIndex = position;
				PayType payType = PayType.fromLabel(choice);
				selectedPayType = payType;
				payTypeAdapter.notifyDataSetChanged();
				// The price grid is also redrawn because its label set depends on the selected
				// method.
				moneyapAdapter.notifyDataSetChanged();
			}

		});

		btn_next.setOnClickListener(this);
	}

	public final void doNothing() {
	}

	public Spanned toHtml(String s) {
		return Html.fromHtml(s);
	}

	public void hideLoadingDialog() {
		dismissLoading();
	}


	/**
	 * Main-thread receiver for every network callback and for the direct what=1 posts from the
	 * next button.
	 */
	@SuppressLint("HandlerLeak")
	public Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first for every message, so each outcome closes the loading dialog a
			// request opened.
			dismissLoading();

			switch(msg.what){
				case 1:
					Intent intent;
					// A what=1 with no method chosen would fail here. The next button only posts
					// after checking selectedPayType.
					switch (selectedPayType) {
					case VISA:
						// Stripe gets element 3 as "amount" and element 4 as "amount2", with the
						// shop id, months and title.
						String price_new = payOptions.get(selectedMoneyIndex)[3];

						Intent stripeIntent = new Intent(PostNeedPayActivity_Shop.this, StripePay.class);
						stripeIntent.putExtra("amount", price_new);
						stripeIntent.putExtra("infoid", shopId);
						stripeIntent.putExtra("month", payOptions.get(selectedMoneyIndex)[1]);
						stripeIntent.putExtra("title", shopName);
						stripeIntent.putExtra("from","from_dianpu");//来自店铺支付

						stripeIntent.putExtra("amount2", payOptions.get(selectedMoneyIndex)[4]);

						startActivity(stripeIntent);
						break;
					case PAYPAL:
						startPaypalPay();
						break;
					case CHEQUE:
						intent = new Intent(PostNeedPayActivity_Shop.this,ChequePayAct.class);
						// The cheque screen gets element 0, the same price sent in Alipay and
						// WeChat orders.
						intent.putExtra("price", payOptions.get(selectedMoneyIndex)[0]);
						intent.putExtra("infoId", shopId);
						intent.putExtra("from","from_dianpu");//来自店铺支付
						startActivity(intent);
						break;
					case CASH:
						intent = new Intent(PostNeedPayActivity_Shop.this,CashPayAct.class);
						startActivity(intent);
						break;
					case ALIPAYS:
						// PayTask.payV2 blocks, so it runs on a new thread and passes the result
						// map back through alipayHandler.
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								PayTask alipay = new PayTask(PostNeedPayActivity_Shop.this);
								Map<String, String> result = alipay.payV2(payInfo, true);
								Log.i("msp", result.toString());

								Message msg = new Message();
								msg.what = PAY_SUCCESS_WHAT;
								msg.obj = result;
								alipayHandler.sendMessage(msg);

								// Cleared only after payV2 returns, so the next button stays
								// ignored while the Alipay UI is open.
								paying = false;
							}
						};

						Thread payThread = new Thread(payRunnable);
						payThread.start();
						break;
					default:
						break;
					}
					break;

				case 0:
					// The error text is stored under "errorStr" in the message Bundle by each
					// callback that sends what=0.
					String errorStr = msg.getData().get("errorStr").toString();
					showToast(errorStr);
					break;

				case -1:
					showToast("请求超时，请检查网络后再试");
					break;

				case 2:
					showToast(msg.getData().get("unknowResult").toString());
					break;

				default:
					break;
			}

			// Runs after every message, so a later ShopInfoLoader call needs requestParams set
			// again.
			requestParams = null;
		}
	};

	/**
	 * Posts the requestParams field with HttpHelper.postDefault. It uses the same
	 * callback-to-payHandler pattern, so a good reply leads to payHandler dispatching on
	 * selectedPayType.
	 */
	public class ShopInfoLoader {

		public void loadShopInfo() {
			paying = true;
			HttpHelper.postDefault(PostNeedPayActivity_Shop.this, requestParams,
					0, new ResultCallback() {

						@Override
						public void handleOkResult(JSONObject response) {
							paying = false;
							Message msg = Message.obtain();
							msg.obj = response;
							msg.what = 1;
							payHandler.sendMessage(msg);
						}

						@Override
						public void handleErrorStr(String errorStr) {
							paying = false;
							Message msg2 = Message.obtain();
							Bundle data = new Bundle();
							data.putString("errorStr", errorStr);
							msg2.setData(data);
							msg2.what = 0;
							payHandler.sendMessage(msg2);
						}

						@Override
						public void handleTimeOut() {
							paying = false;
							payHandler.sendEmptyMessage(-1);
						}

						@Override
						public void handleUnknowResult(String text) {
							paying = false;
							Message msygg = Message.obtain();
							Bundle data = new Bundle();
							data.putString("unknowResult", text);
							msygg.setData(data);
							msygg.what = 2;
							payHandler.sendMessage(msygg);
						}
					});
		}

	}

}

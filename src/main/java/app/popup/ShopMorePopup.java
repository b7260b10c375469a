/*
 * Shows a wrap-content drop-down menu for a shop page with add-shop, report, complaint,
 * pay-options and back-to-home items. Every tap first closes the menu, then onClick routes it to
 * one action method. Each shop action checks activity.isLoggedIn and reads uid and loginautokey
 * from PrefsStore. When both values are present, it calls AppUtils.autoLogin with a Handler whose
 * message code selects an error toast, a timeout toast or navigation. The requesting flag blocks
 * another autoLogin until a reply arrives, and cancelled, set through setCancelled, makes late
 * replies do nothing. setPayInfo must supply the shop name, status and pay JSON before
 * openPayOptions can get past its checks.
 */
package app.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.model.PlaceInfo;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.PrefsStore;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.LoginAct;
import com.selmevia.www.PostNeedPayActivity_Shop;
import com.selmevia.www.PostShopActivity;
import com.selmevia.www.R;
import com.selmevia.www.ShopBaocuoAct;
import com.selmevia.www.ShopTousuAct;
import com.selmevia.www.TabHostAct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopMorePopup extends PopupWindow implements View.OnClickListener
{
	public BaseActivity activity;
	/**
	 * The shop id is passed to the report and complaint screens as "sid" and to the pay screen as
	 * "shopId".
	 */
	public String shopId;

	public View contentView;
	
	public LinearLayout addShopLayout;
	public LinearLayout reportLayout;
	public LinearLayout homeLayout;
	public LinearLayout complaintLayout;
	
	public LinearLayout payOptionsLayout;
	
	public LinearLayout container;
	
	public PrefsStore prefs;
	
	public int screenWidth=0;
	public int screenHeight=0;
	/**
	 * The horizontal offset for showAsDropDown is fixed once, in the constructor, from the screen
	 * width.
	 */
	public int xOffset=0;
	
	/**
	 * Stays true from an autoLogin call until its Handler receives code 0, 1, 2 or 3. While it is
	 * true, the four autoLogin-based actions return at once once they reach their check.
	 */
	public boolean requesting=false;
	/**
	 * Each Handler checks this flag first and drops the reply when it is set, leaving requesting
	 * unchanged.
	 */
	public boolean cancelled=false;
	
	/**
	 * Filled by setPayInfo. openPayOptions continues only when the status is exactly "0".
	 */
	public String status="";
	/**
	 * A JSON array of pay options from setPayInfo; a blank string or the literal "null" means
	 * there are none.
	 */
	public String payOptionsJson="";
	public String shopName="";
	
	public ShopMorePopup( BaseActivity activity,String shopId) 
	{
		super(activity);
		this.activity=activity;
		this.shopId=shopId;
		prefs=new PrefsStore(activity);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_shop_detail_more, null);
		
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		  
		  // 设置弹出窗体的View
		this.setContentView(contentView);
		  // 设置弹出窗体的宽
		  this.setWidth(-2);
		  // 设置弹出窗体的高
		  this.setHeight(-2);
		  // 设置弹出窗体可点击
		  this.setFocusable(true);
		  this.setOutsideTouchable(true);
		  // 刷新状态
		  this.update();
		  
		  // 实例化一个ColorDrawable颜色为透明
		  ColorDrawable dw = new ColorDrawable(0);
		  // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
		  this.setBackgroundDrawable(dw);
		  
		  this.setAnimationStyle(0);
		  
		  
		  Display display =activity.getWindowManager().getDefaultDisplay(); 
		  screenWidth=display.getWidth();
		  screenHeight=display.getHeight();
		  
		  // getWidth() returns the -2 (WRAP_CONTENT) set above, not a measured size, so xOffset is
		  // screenWidth + 2. On a 1080-pixel-wide screen that gives 1082, shifting the menu right
		  // of the anchor by about the screen width.
		  xOffset=screenWidth-getWidth();
		  
		  addShopLayout=(LinearLayout) contentView.findViewById(R.id.ll_add_shop);
		  addShopLayout.setOnClickListener(this);
		  
		  reportLayout=(LinearLayout) contentView.findViewById(R.id.ll_baocuo_shop);
		  reportLayout.setOnClickListener(this);
		  
		  complaintLayout=(LinearLayout) contentView.findViewById(R.id.ll_tousu_shop);
		  complaintLayout.setOnClickListener(this);

		  homeLayout=(LinearLayout) contentView.findViewById(R.id.ll_to_home);
		  homeLayout.setOnClickListener(this);

		  payOptionsLayout=(LinearLayout) contentView.findViewById(R.id.ll_shop_renling);
		  payOptionsLayout.setOnClickListener(this);

	}
	public void toggle(View ll_more) {
		if (!isShowing()) {
			
			// The -12 dp value is converted to pixels, so the menu starts 12 dp above the anchor's
			// bottom edge and overlaps it slightly.
			int dp=DisplayUtils.dpToPx(activity, -12);
			showAsDropDown(ll_more, xOffset,dp);
		} else {
			dismiss();
		}
	}


	@Override
	public void onClick(View v) {
		// Dismissing before the switch means every tap hides the menu before its action runs,
		// including taps on unhandled ids.
		dismiss();
		switch (v.getId()) {
		case R.id.ll_add_shop://加入页面
			addShop();
			break;
		case R.id.ll_shop_renling:
			openPayOptions();
			break;
		case R.id.ll_baocuo_shop://报错页面
			reportShop();
			
			break;
		case R.id.ll_tousu_shop:
			complaintShop();
			break;
		case R.id.ll_to_home:
			// CLEAR_TOP finishes any activities above an existing TabHostAct in the task, so it
			// returns to the top.
			activity.startActivity(new Intent(activity, TabHostAct.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		default:
			break;
		}
	}
	/**
	 * Checks run in order: activity.isLoggedIn, status, requesting, pay JSON, then the stored uid
	 * and key. Only when all pass is the JSON turned into a Bundle and autoLogin called.
	 */
	public final void openPayOptions()
	{
		if (!activity.isLoggedIn())
		{
			activity.showNoNetworkTip();
			return;
		}
		// Continues only when status equals "0". A blank status shows a fixed wait message, and
		// any other value is shown as the toast text itself; for example, status "1" shows "1" and
		// returns.
		if (!AppUtils.isNotBlank(status) || !status.equals("0"))
		{
			if (AppUtils.isNotBlank(status))
			{
				activity.showToast(status);
			}
			else
			{
				activity.showToast("请稍后");
			}
			return;
		}
		// A reply from an earlier autoLogin is still pending, so this tap is ignored.
		if (requesting)
		{
			return;
		}
		try
		{
		if (!AppUtils.isNotBlank(payOptionsJson) || payOptionsJson.equals("null"))
		{
			activity.showToast("无支付价格");
			return;
		}
		String uid = prefs.getString("uid");
		String loginautokey = prefs.getString("loginautokey");
		// Without a stored uid and key the user is sent to LoginAct instead of the pay screen. The
		// other three actions open their target screen directly in this case.
		if (uid.equals("") || loginautokey.equals(""))
		{//未登录
			Intent intent =new Intent(activity,LoginAct.class);
			activity.startActivity(intent);
			return;
		}
		// Each array element becomes one Bundle entry keyed payOption0, payOption1 and so on,
		// holding {price, month, "", payprice, serviceprice}. For example,
		// [{"price":"30","month":"3","payprice":"28","serviceprice":"2"}] yields payOption0 =
		// {"30","3","","28","2"}. A missing key or malformed JSON throws JSONException, which is
		// caught below.
		JSONArray payArray=new JSONArray(payOptionsJson);
		final Bundle payBundle=new Bundle();
		for (int i = 0; i < payArray.length(); i++)
		{
			JSONObject payingObject=payArray.getJSONObject(i);
			String payOption[]={payingObject.getString("price"),payingObject.getString("month"),"",payingObject.getString("payprice"),payingObject.getString("serviceprice")};
			payBundle.putStringArray("payOption"+i, payOption);
		}
		// The flag is set only after parsing succeeds, so bad JSON never leaves it stuck at true.
		requesting = true;
		AppUtils.autoLogin(activity, new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (cancelled)
				{
					return;
				}
				switch (msg.what)
				{
				// Codes 0 and 3 carry an errorStr in the message data, code 1 is a timeout, and
				// code 2 leads to the pay screen.
				case 0:
					Bundle dtBundle = msg.getData();
					String errorStr = dtBundle.getString("errorStr");
					activity.showToast(errorStr);
					requesting = false;
					break;
				case 1:
					activity.showToast("请求超时，请检查网络后重试");
					requesting = false;
					break;
				case 2:
					requesting = false;
					if (cancelled)
					{
						return;
					}
					Intent intent = new Intent();
					intent.setClass(activity, PostNeedPayActivity_Shop.class);
					intent.putExtra("shopName", shopName);
					intent.putExtra("shopId", shopId);
					// payBundle comes from the enclosing method into this Handler, which is why it
					// is declared final.
					intent.putExtra("payBundle", payBundle);
					activity.startActivity(intent);
					break;
				case 3:
					Bundle dtBundle3 = msg.getData();
					String errorStr3 = dtBundle3.getString("errorStr");
					activity.showToast(errorStr3);
					requesting = false;
					break;

				}
			}
		});
		}
		catch (Exception e)
		{
			// Parse errors appear as a toast of the exception text, and requesting stays false.
			activity.showToast(e.toString());
		}
	}
	/**
	 * Unlike openPayOptions, a missing uid or key opens PostShopActivity straight away with an
	 * unpublished PlaceInfo and an empty picture list. When both are present, the same screen
	 * opens only after autoLogin replies with code 2.
	 */
	public final void addShop()
	{
		if (!activity.isLoggedIn())
		{
			activity.showNoNetworkTip();
			return;
		}
		String uid = prefs.getString("uid");
		String loginautokey = prefs.getString("loginautokey");
		if (uid.equals("") || loginautokey.equals(""))
		{//未登录
			Intent intent =new Intent();
			intent.setClass(activity, PostShopActivity.class);
			PlaceInfo bean =new PlaceInfo();
			bean.setPublished(false);
			intent.putExtra("publishBean", bean);
			intent.putExtra("picList", new ArrayList());
			activity.startActivity(intent);
			return;
		}
		// This check comes after the no-uid branch, so that branch opens the screen even while
		// another autoLogin is pending.
		if (requesting)
		{
			return;
		}
		requesting = true;
		AppUtils.autoLogin(activity, new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (cancelled)
				{
					return;
				}
				switch (msg.what)
				{
				case 0:
					Bundle dtBundle = msg.getData();
					String errorStr = dtBundle.getString("errorStr");
					activity.showToast(errorStr);
					requesting = false;
					break;
				case 1:
					activity.showToast("请求超时，请检查网络后重试");
					requesting = false;
					break;
				case 2:
					requesting = false;
					if (cancelled)
					{
						return;
					}
					Intent intent = new Intent();
					intent.setClass(activity, PostShopActivity.class);
					PlaceInfo bean =new PlaceInfo();
					bean.setPublished(false);
					intent.putExtra("publishBean", bean);
					intent.putExtra("picList", new ArrayList());
					activity.startActivity(intent);
					break;
				case 3:
					Bundle dtBundle3 = msg.getData();
					String errorStr3 = dtBundle3.getString("errorStr");
					activity.showToast(errorStr3);
					requesting = false;
					break;

				}
			}
		});
	
		
	
	}
	/**
	 * Follows the same flow as addShop but opens ShopBaocuoAct with the shop id under "sid". The
	 * screen opens directly when no uid or key is stored, otherwise after autoLogin replies with
	 * code 2.
	 */
	public final void reportShop()
	{
		if (!activity.isLoggedIn())
		{
			activity.showNoNetworkTip();
			return;
		}
		String uid = prefs.getString("uid");
		String loginautokey = prefs.getString("loginautokey");
		if (uid.equals("") || loginautokey.equals(""))
		{//未登录
			Intent intent =new Intent();
			intent.setClass(activity, ShopBaocuoAct.class);
			intent.putExtra("sid", shopId);
			activity.startActivity(intent);
			return;
		}
		if (requesting)
		{
			return;
		}
		requesting = true;
		AppUtils.autoLogin(activity, new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (cancelled)
				{
					return;
				}
				switch (msg.what)
				{
				case 0:
					Bundle dtBundle = msg.getData();
					String errorStr = dtBundle.getString("errorStr");
					activity.showToast(errorStr);
					requesting = false;
					break;
				case 1:
					activity.showToast("请求超时，请检查网络后重试");
					requesting = false;
					break;
				case 2:
					requesting = false;
					if (cancelled)
					{
						return;
					}
					Intent intent = new Intent();
					intent.setClass(activity, ShopBaocuoAct.class);
					intent.putExtra("sid", shopId);
					activity.startActivity(intent);
					break;
				case 3:
					Bundle dtBundle3 = msg.getData();
					String errorStr3 = dtBundle3.getString("errorStr");
					activity.showToast(errorStr3);
					requesting = false;
					break;

				}
			}
		});
	
		
	
	}
	/**
	 * Mirrors reportShop but opens ShopTousuAct. All four actions share the requesting flag, so a
	 * pending report also blocks a complaint, and the reverse.
	 */
	public final void complaintShop()
	{
		if (!activity.isLoggedIn())
		{
			activity.showNoNetworkTip();
			return;
		}
		String uid = prefs.getString("uid");
		String loginautokey = prefs.getString("loginautokey");
		if (uid.equals("") || loginautokey.equals(""))
		{//未登录
			Intent intent =new Intent();
			intent.setClass(activity, ShopTousuAct.class);
			intent.putExtra("sid", shopId);
			activity.startActivity(intent);
			return;
		}
		if (requesting)
		{
			return;
		}
		requesting = true;
		AppUtils.autoLogin(activity, new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (cancelled)
				{
					return;
				}
				switch (msg.what)
				{
				case 0:
					Bundle dtBundle = msg.getData();
					String errorStr = dtBundle.getString("errorStr");
					activity.showToast(errorStr);
					requesting = false;
					break;
				case 1:
					activity.showToast("请求超时，请检查网络后重试");
					requesting = false;
					break;
				case 2:
					requesting = false;
					if (cancelled)
					{
						return;
					}
					Intent intent = new Intent();
					intent.setClass(activity, ShopTousuAct.class);
					intent.putExtra("sid", shopId);
					activity.startActivity(intent);
					break;
				case 3:
					Bundle dtBundle3 = msg.getData();
					String errorStr3 = dtBundle3.getString("errorStr");
					activity.showToast(errorStr3);
					requesting = false;
					break;

				}
			}
		});
	
		
	
	}

	/**
	 * Once this is set to true, Handler replies that arrive afterwards do nothing and never clear
	 * requesting.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	/**
	 * Supplies what openPayOptions needs: shopName is forwarded to the pay screen, status gates
	 * the flow, and payOptions is the JSON array parsed into payOption entries. Until this is
	 * called, status is empty and openPayOptions returns at the status check.
	 */
	public void setPayInfo(String shopName,String status, String payOptions)
	{
		this.shopName=shopName;
		this.status = status;
		this.payOptionsJson = payOptions;
	}

}

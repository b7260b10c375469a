/*
 * Shows the screen that follows a shop picture upload and offers two next steps: closing the
 * screen (first refreshing the shop detail screen's pictures when it was opened from there) or
 * starting a review. onCreate reads the shop id, product id, shop name and source page from the
 * launching Intent, and initViews routes the title-bar buttons and both text actions to onClick. A
 * review goes through startComment, which opens LoginAct or BindingSkipAct, or runs
 * AppUtils.autoLogin and then saveComment; saveComment posts to the server and on success opens
 * PostPingjia. The loginPending and posting flags ignore repeated taps while a request runs, and
 * destroyed stops late callbacks from acting after onDestroy.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import app.model.ProfileRecord;

import java.util.ArrayList;
import java.util.HashMap;

import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import org.json.JSONObject;

public class ShopPostPicSuccess extends BaseActivity implements View.OnClickListener{
	
	public RelativeLayout leftButton,rightButton;
	public TextView titleView,commentView,shopPicView;
	public PrefsStore prefs;
	/**
	 * Accepted values of the "from" extra; any other non-blank value makes the picture action in
	 * onClick do nothing.
	 */
	public static final String FROM_SHOP_DETAIL ="shop_detail";
	public static final String FROM_SHOP_PIC_LIST ="shop_pic_list";
	public String fromPage = FROM_SHOP_DETAIL;
	public String shopName = "",productId = "";
	public boolean loading = false;
	public String shopId;
	/**
	 * Set in onDestroy and read through isActivityDestroyed by the Handler callbacks, because
	 * autoLogin replies can arrive after the activity is gone.
	 */
	public boolean destroyed = false;
	/**
	 * loginPending guards the autoLogin started by startComment, and posting guards the save
	 * request and its forced re-login; both only make new taps return early and are cleared by the
	 * callbacks.
	 */
	public boolean loginPending = false;
	public boolean posting = false;
	
	@Override
	public void finish() {
		// The activity is removed from the app-wide list first, and the transition is set after
		// super.finish() so it applies to this exit, sliding the opposite way from the entry
		// animation in onCreate.
		MyApplication.getInstance().removeActivity(ShopPostPicSuccess.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
			
		// Closes the screen like the left button, though initViews leaves this button invisible.
		case R.id.btn_right:
			finish();
			break;
			
		case R.id.tv_pingjia:
			startComment();
			break;

		case R.id.tv_shop_pic:	//我也上传
			
			// From the detail screen, the still-open ShopDetailAct reloads its pictures before
			// this screen closes; from the picture list, closing alone returns there.
			if (fromPage.equals(FROM_SHOP_DETAIL)) {
				//调用详情页刷新上传图片
				if (ShopDetailAct.instance != null) {
					ShopDetailAct.instance.refreshPics();
				}
				finish();
				
			}
			else if (fromPage.equals(FROM_SHOP_PIC_LIST)) {
				finish();
			}
			break;
		}	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restored from saved state, the method returns before the layout, prefs, extras and
		// views are set up.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_shop_pic_success);
		   overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
		   ActivityHelper helper = new ActivityHelper();
		   helper.attach(this);
		   initImmersionBar(helper);
		   MyApplication.getInstance().addActivity(this);
		   prefs = new PrefsStore(this);
		   
		   Intent i = getIntent();
		   fromPage = i.getStringExtra("from");
		   // A value that AppUtils.isBlank rejects falls back to the detail-screen flow.
		   if (AppUtils.isBlank(fromPage)) {
			fromPage =FROM_SHOP_DETAIL;
		}
		   // Absent extras make these fields null and replace the "" defaults; saveComment posts
		   // shopId as "sid".
		   shopName = i.getStringExtra("shopName");
		   shopId = i.getStringExtra("sid");
		   productId = i.getStringExtra("pid");
		 
		   initViews();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Umeng analytics session tracking, paired with the call in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public final void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		leftButton.setVisibility(RelativeLayout.VISIBLE);
		
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		// The button ends up INVISIBLE but still has its click listener.
		rightButton.setVisibility(RelativeLayout.VISIBLE);
		rightButton.setVisibility(RelativeLayout.INVISIBLE);
		rightButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("");

		commentView = (TextView) findViewById(R.id.tv_pingjia);
		commentView.setOnClickListener(this);
		
		shopPicView = (TextView) findViewById(R.id.tv_shop_pic);
		shopPicView.setOnClickListener(this);
	}
	
	/** 发表点评 */
	public void startComment(){
		// When isLoggedIn() is false, only the network tip is shown and no login or request
		// starts.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		
		/** 登录线程 ****************/
		if (loginPending) {
			return;
		}
		/** 发布点评 */
		if (posting) {
			return;
		}
		
		//未登录 跳转到登录界面
		if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")) {
			Intent intent = new Intent(this,LoginAct.class);
			startActivity(intent);
		} else if (!prefs.getString("logintype").equals("")) {
			Intent intent = new Intent();
			intent.setClass(this, BindingSkipAct.class);
			startActivity(intent);
		}
		else{
			// Set before the call, so a second tap during autoLogin returns at the loginPending
			// check.
			loginPending = true;
			AppUtils.autoLogin(this, new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Replies after onDestroy are dropped without touching the UI.
					if (isActivityDestroyed(ShopPostPicSuccess.this)) {
						return;
					}
					switch (msg.what) {
					// Cases 0 and 3 show the errorStr from the message data, case 1 shows a
					// timeout text, and only case 2 goes on to saveComment; each case clears
					// loginPending so the user can tap again.
					case 0:
					{
						showToast(msg.getData().getString("errorStr"));
						setLoginPending(ShopPostPicSuccess.this, false);
					}
					break;
					case 1:
					{
						showToast("请求超时，请检查网络后重试");
						setLoginPending(ShopPostPicSuccess.this, false);
					}
						break;
					case 2:{
						setLoginPending(ShopPostPicSuccess.this, false);
						if (isActivityDestroyed(ShopPostPicSuccess.this)) {
					return;
					}
						saveComment();
						break;
					}
					case 3:
					{
						showToast(msg.getData().getString("errorStr"));
						setLoginPending(ShopPostPicSuccess.this, false);
					}
						break;
						
					}
				}
				
			});
				
		}
	}
	//提交点评
		public void saveComment(){
			// Same guards as startComment, so a retry from a callback also stops on a second
			// concurrent call.
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			if (posting) {
				return;
			}
			// Stays true until one of the four ResultCallback methods resets it.
			posting = true;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sid", shopId);
			// Read from prefs at call time, so a retry after autoLogin posts whatever session id
			// is stored by then.
			params.put("sessionid", prefs.getString("userSessionID"));
			params.put("type", "1");
			params.put("controlAction", "dianpu/saveGuestbook5.8.6");
			HttpHelper.postDefault(this, params, 0, new ResultCallback() {
				
				@Override
				public void handleUnknowResult(String response) {
					showToast(response);
					setPosting(ShopPostPicSuccess.this, false);
				}
				
				@Override
				public void handleTimeOut() {
					showToast("请求超时，请检查网络后再试");
					setPosting(ShopPostPicSuccess.this, false);
				}
				
				@Override
				public void handleOkResult(JSONObject obj) {
					// A missing or JSON-null "save" field opens PostPingjia for this shop with an
					// empty ProfileRecord and picture list, then closes the open ShopPicList and
					// this screen; any other value only shows a toast.
					if (obj.isNull("save")) {
						Intent intent = new Intent();
						intent.setClass(ShopPostPicSuccess.this, PostPingjia.class);
						intent.putExtra("sid", getShopId(ShopPostPicSuccess.this));
						intent.putExtra("pid", getProductId(ShopPostPicSuccess.this));
						intent.putExtra("shopName", getShopName(ShopPostPicSuccess.this));
						intent.putExtra("publishBean", new ProfileRecord());
						intent.putExtra("picList", new ArrayList<String>());
						intent.putExtra("from", FROM_SHOP_DETAIL);
						startActivity(intent);
						if (ShopPicList.instance != null) {
							ShopPicList.instance.finish();
						}
						finish();
					}
					else{
						showToast("您已经点评过！");
					}
					setPosting(ShopPostPicSuccess.this, false);
					
				}
				
				@Override
				public void handleErrorStr(String errorStr) {
					setPosting(ShopPostPicSuccess.this, false);
					// forceRelogin clears the stored login keys and session, so the next
					// startComment would also go to LoginAct.
					if (errorStr.equals("forceRelogin")) {
						prefs.putString("loginautokey", "");
						prefs.putString("uid", "");
						prefs.putString("user_name", "");
						prefs.putString("userSessionID", "");
						Intent intent = new Intent(ShopPostPicSuccess.this, LoginAct.class);
						startActivity(intent);
					}
					else if (errorStr.equals("forceloginauto")) {
						// The session is cleared and posting set back to true, so taps stay
						// ignored during autoLogin; the handler clears posting before calling
						// saveComment again, which would otherwise return at its posting check.
						prefs.putString("userSessionID", "");
						setPosting(ShopPostPicSuccess.this, true);
						AppUtils.autoLogin(ShopPostPicSuccess.this, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								setPosting(ShopPostPicSuccess.this, false);
								if (isActivityDestroyed(ShopPostPicSuccess.this)) {
									return;
								}
								switch (msg.what) {
								case 0:
								{
									showToast(msg.getData().getString("errorStr"));
								}
								break;
								case 1:
								{
									showToast("请求超时，请检查网络后重试");
								}
									break;
								case 2:{
									saveComment();
									break;
								}
								case 3:
								{
									showToast(msg.getData().getString("errorStr"));
								}
									break;
									
								}
							}
							
						});
					}
					else{
						showToast(errorStr);
					}
				}
			});
		}
		
		/**
		 * Static helpers that let the anonymous callbacks read and set this instance's fields
		 * through an explicit reference.
		 */
		public static boolean isActivityDestroyed(ShopPostPicSuccess success){
			return success.destroyed;
		}
		public static boolean setLoginPending(ShopPostPicSuccess success, boolean pending){
			success.loginPending = pending;
			return pending;
		}
		public static boolean setPosting(ShopPostPicSuccess success, boolean posting){
			success.posting = posting;
			return posting;
		}
		public static String getShopId(ShopPostPicSuccess success){
			return success.shopId;
		}
		public static String getProductId(ShopPostPicSuccess success){
			return success.productId;
		}
		public static String getShopName(ShopPostPicSuccess success){
			return success.shopName;
		}
}

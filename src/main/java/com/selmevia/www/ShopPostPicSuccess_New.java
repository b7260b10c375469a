/*
 * Shows the screen that follows a shop picture upload, with one action that closes it (first
 * refreshing the shop detail screen's pictures when opened from there) and one that starts a
 * review. onCreate takes the shop id, product id, shop name and source page from the Intent, and
 * initViews connects the two text views to onClick. startComment sends the user to LoginAct or
 * BindingSkipAct, or runs AppUtils.autoLogin and then saveComment, which posts to the server and
 * opens PostPingjia when no review exists yet. loginPending and posting make repeated taps return
 * early while a request runs, and destroyed keeps late callbacks from acting after onDestroy.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

/**
 * 页面描述：展示拍照成功界面
 */
public class ShopPostPicSuccess_New extends BaseActivity implements View.OnClickListener{

	public TextView commentView,shopPicView;
	public PrefsStore prefs;
	/**
	 * Accepted values of the "from" extra; any other non-blank value makes the picture action do
	 * nothing.
	 */
	public static final String FROM_SHOP_DETAIL ="shop_detail";
	public static final String FROM_SHOP_PIC_LIST ="shop_pic_list";
	public String fromPage = FROM_SHOP_DETAIL;
	public String shopName = "",productId = "";
	public boolean loading = false;
	public String shopId;
	/**
	 * Set in onDestroy and checked by the Handler callbacks through isActivityDestroyed, because
	 * replies can arrive after the activity is gone.
	 */
	public boolean destroyed = false;
	/**
	 * Tap guards: loginPending for the autoLogin from startComment, posting for the save request
	 * and its forced re-login.
	 */
	public boolean loginPending = false;
	public boolean posting = false;

	@Override
	public void finish() {
		// Deregistered before finishing; the exit transition must follow super.finish() to apply,
		// and it reverses the entry animation from onCreate.
		MyApplication.getInstance().removeActivity(ShopPostPicSuccess_New.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_pingjia:
				startComment();
				break;
			case R.id.tv_shop_pic:
				// From the detail screen, ShopDetailAct reloads its pictures before this screen
				// closes; from the picture list, closing alone returns there.
				if (fromPage.equals(FROM_SHOP_DETAIL)) {//调用详情页刷新上传图片
					if (ShopDetailAct.instance != null) {
						ShopDetailAct.instance.refreshPics();}
					finish();
				} else if (fromPage.equals(FROM_SHOP_PIC_LIST)) {
					finish();
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restored from saved state, nothing after super.onCreate runs, so the layout, prefs,
		// extras and views stay unset.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_shop_pic_success_new);
		overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		MyApplication.getInstance().addActivity(this);
		prefs = new PrefsStore(this);

		Intent i = getIntent();
		fromPage = i.getStringExtra("from");
		// A value that AppUtils.isBlank rejects falls back to the detail-screen flow.
		if (AppUtils.isBlank(fromPage)) fromPage =FROM_SHOP_DETAIL;

		// Absent extras make these fields null; shopId is sent as "sid" by saveComment.
		shopName = i.getStringExtra("shopName");
		shopId = i.getStringExtra("sid");
		productId = i.getStringExtra("pid");

		initViews();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Umeng analytics session tracking, paired with onResume.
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
		commentView = (TextView) findViewById(R.id.tv_pingjia);
		commentView.setOnClickListener(this);

		shopPicView = (TextView) findViewById(R.id.tv_shop_pic);
		shopPicView.setOnClickListener(this);
	}

	/** 发表点评 */
	public void startComment(){
		// When isLoggedIn() is false, only the network tip is shown.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		/** 登录线程 ****************/
		if (loginPending) {return;}
		/** 发布点评 */
		if (posting) {return;}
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
			// Set before autoLogin so a second tap returns at the loginPending check.
			loginPending = true;
			AppUtils.autoLogin(this, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (isActivityDestroyed(ShopPostPicSuccess_New.this)) {return;}
					// Cases 0 and 3 show the message's errorStr, case 1 shows a timeout text, and
					// only case 2 continues to saveComment; each case clears loginPending so a
					// later tap can retry.
					switch (msg.what) {
						case 0:
						{
							showToast(msg.getData().getString("errorStr"));
							setLoginPending(ShopPostPicSuccess_New.this, false);
						}
						break;
						case 1:
						{
							showToast("请求超时，请检查网络后重试");
							setLoginPending(ShopPostPicSuccess_New.this, false);
						}
					    break;
						case 2:{
							setLoginPending(ShopPostPicSuccess_New.this, false);
							if (isActivityDestroyed(ShopPostPicSuccess_New.this)) {return;}
							saveComment();
							break;}
						case 3:
						{
							showToast(msg.getData().getString("errorStr"));
							setLoginPending(ShopPostPicSuccess_New.this, false);
						}
						break;
					}
				}
			});

		}
	}

	//提交点评
	public void saveComment(){
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		// Also stops a retry from the forced re-login path while a post is still running.
		if (posting) {return;}
		// Reset by whichever of the four ResultCallback methods runs.
		posting = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", shopId);
		// Read at call time, so a retry after autoLogin uses the session id stored by then.
		params.put("sessionid", prefs.getString("userSessionID"));
		params.put("type", "1");
		params.put("controlAction", "dianpu/saveGuestbook5.8.6");
		HttpHelper.postDefault(this, params, 0, new ResultCallback() {

			@Override
			public void handleUnknowResult(String response) {
				showToast(response);
				setPosting(ShopPostPicSuccess_New.this, false);
			}

			@Override
			public void handleTimeOut() {
				showToast("请求超时，请检查网络后再试");
				setPosting(ShopPostPicSuccess_New.this, false);
			}

			@Override
			public void handleOkResult(JSONObject obj) {
				// A missing or JSON-null "save" field opens PostPingjia with an empty
				// ProfileRecord and picture list and closes the open ShopPicList and this screen;
				// otherwise a toast is shown.
				if (obj.isNull("save")) {
					Intent intent = new Intent();
					intent.setClass(ShopPostPicSuccess_New.this, PostPingjia.class);
					intent.putExtra("sid", getShopId(ShopPostPicSuccess_New.this));
					intent.putExtra("pid", getProductId(ShopPostPicSuccess_New.this));
					intent.putExtra("shopName", getShopName(ShopPostPicSuccess_New.this));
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
				setPosting(ShopPostPicSuccess_New.this, false);
			}

			@Override
			public void handleErrorStr(String errorStr) {
				setPosting(ShopPostPicSuccess_New.this, false);
				// Clears the stored login keys and session, so the next startComment also goes to
				// LoginAct.
				if (errorStr.equals("forceRelogin")) {
					prefs.putString("loginautokey", "");
					prefs.putString("uid", "");
					prefs.putString("user_name", "");
					prefs.putString("userSessionID", "");
					Intent intent = new Intent(ShopPostPicSuccess_New.this, LoginAct.class);
					startActivity(intent);
				}
				else if (errorStr.equals("forceloginauto")) {
					// posting is set true again to ignore taps during autoLogin; the handler
					// clears it before saveComment, which would otherwise return at its posting
					// check.
					prefs.putString("userSessionID", "");
					setPosting(ShopPostPicSuccess_New.this, true);
					AppUtils.autoLogin(ShopPostPicSuccess_New.this, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							setPosting(ShopPostPicSuccess_New.this, false);
							if (isActivityDestroyed(ShopPostPicSuccess_New.this)) {return;}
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
				else{showToast(errorStr);}
			}
		});
	}

	/**
	 * Static helpers that let the anonymous callbacks reach this instance's fields by explicit
	 * reference.
	 */
	public static boolean isActivityDestroyed(ShopPostPicSuccess_New success){
		return success.destroyed;
	}
	public static boolean setLoginPending(ShopPostPicSuccess_New success, boolean pending){
		success.loginPending = pending;
		return pending;
	}
	public static boolean setPosting(ShopPostPicSuccess_New success, boolean posting){
		success.posting = posting;
		return posting;
	}
	public static String getShopId(ShopPostPicSuccess_New success){
		return success.shopId;
	}
	public static String getProductId(ShopPostPicSuccess_New success){
		return success.productId;
	}
	public static String getShopName(ShopPostPicSuccess_New success){
		return success.shopName;
	}
}

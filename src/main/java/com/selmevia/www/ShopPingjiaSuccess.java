/*
 * Shows the screen that follows a posted shop review. onCreate reads the shop, review and share
 * data from the launching intent, builds the views and, when isLoggedIn allows, posts a request
 * for more shops to review; ReviewShopCallback turns the reply into a clickable list. A separate
 * chain, startReview then submitGuestbook then SaveGuestbookCallback, runs an auto-login, checks
 * whether the shop was already reviewed and then opens the posting screen. The loginPending and
 * submitting flags block duplicate requests, and the destroyed flag set in onDestroy turns late
 * callbacks into no-ops.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.MyLinearLayoutForListView;

import app.dialog.ShopReviewSuccessDialog;
import app.dialog.ShopReviewSuccessDialog2;

import model.ActivityHelper;
import app.model.ContactInfo;
import app.model.ProfileRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.ShopReviewAdapter;

import app.popup.SharePopup5;

import app.config2.FilterOptions2;

import callback.ResultCallback;

public class ShopPingjiaSuccess extends BaseActivity implements View.OnClickListener {
	/**
	 * A "from" extra equal to this makes the shop-detail button close this screen instead of
	 * opening another detail page; a null or blank extra becomes SOURCE_OTHER.
	 */
	public static final String SOURCE_DETAIL = "shop_detail";
	public static final String SOURCE_OTHER = "shop_other";
	public RelativeLayout leftButton;
	public RelativeLayout rightButton;
	public TextView titleView;
	public String shopId;
	public TextView shareButton;

	public SharePopup5 shareDialog;
	public TextView shopDetailButton;
	public ShopReviewAdapter adapter;
	public ArrayList<ContactInfo> shopList = new ArrayList<>();
	public MyLinearLayoutForListView shopListView;
	public LinearLayout shopListLayout;

	public String fromPage = SOURCE_OTHER;
	public PrefsStore prefs;
	/**
	 * Set once the popup is built, so later taps reuse the same SharePopup5 and only toggle it.
	 */
	public boolean shareRequested = false;
	public String shareTitle = "";
	public String shareContent = "";
	public String shareUrl = "";
	public String sharePic = "";

	public String reviewId = "";
	public String categoryId = "";
	/**
	 * Read from "isRemoteData"; when true, onCreate shows no coin dialog.
	 */
	public boolean remoteData = false;
	/**
	 * Set in onDestroy; network and login callbacks check it first so replies arriving after the
	 * screen is gone touch no views.
	 */
	public boolean destroyed = false;
	public ShopReviewSuccessDialog loadingDialog9;
	/**
	 * True while the auto-login started by startReview is outstanding; each result code of its
	 * handler clears it.
	 */
	public boolean loginPending = false;
	/**
	 * True from the moment submitGuestbook posts until SaveGuestbookCallback or the relogin
	 * handler reports back, so a second submit returns early.
	 */
	public boolean submitting = false;
	/**
	 * Turns order times into day strings; onCreate replaces it with the copy returned by
	 * AppUtils.withVancouverTimeZone.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Builds the popup lazily from the share fields filled in onCreate, so it must not run before
	 * onCreate. Later calls only toggle it, anchored to the right title button.
	 */
	public final void showShareDialog() {
		if (!shareRequested) {
			shareRequested = true;
			shareDialog = new SharePopup5(this, shareTitle, shareContent, shareUrl, sharePic, shopId);
			shareDialog.setIds(reviewId, prefs.getString("uid"));
		}
		shareDialog.toggle(rightButton);
	}

	/**
	 * Keeps the shop list hidden until the request returns at least one shop. The call at the end
	 * reads prefs and shopId, so both must be set before this method runs.
	 */
	public final void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		shareButton = (TextView) findViewById(R.id.tv_share);

		titleView.setText("");
		shareButton.setOnClickListener(this);
		shopDetailButton = (TextView) findViewById(R.id.tv_shop_detail);
		shopDetailButton.setOnClickListener(this);
		shopListView = (MyLinearLayoutForListView) findViewById(R.id.listview);
		shopListLayout = (LinearLayout) findViewById(R.id.ll_shop_list);
		shopListLayout.setVisibility(View.GONE);

		loadReviewShops();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated from saved state, the method stops here: no layout,
		// intent data or request is set up.
		if (savedInstanceState != null) {
			return;
		}
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		setContentView(R.layout.act_shop_pingjia_success);
		// 切出来的动画
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper helper = new ActivityHelper();
		helper.setup(this);
		initImmersionBar(helper);

		MyApplication.getInstance().addActivity(this);

		prefs = new PrefsStore(this);

		Intent intent = getIntent();

		fromPage = intent.getStringExtra("from");
		// Replacing null with the default keeps fromPage.equals in onClick from failing.
		if (AppUtils.isBlank(fromPage)) {
			fromPage = SOURCE_OTHER;
		}

		shareTitle = intent.getStringExtra("shareTitle");
		shareContent = intent.getStringExtra("shareContent");
		shopId = intent.getStringExtra("sid");

		shareUrl = "https://dp.reviews.example/item"+"-"+shopId+".html";
		sharePic = intent.getStringExtra("sharePic");
		remoteData = intent.getBooleanExtra("isRemoteData", false);

		reviewId = intent.getStringExtra("rid");
		categoryId = intent.getStringExtra("pid");

		// Must stay after prefs and shopId are assigned, because initViews starts loadReviewShops,
		// which reads both.
		initViews();

		int contentLength = intent.getIntExtra("contentLength", 0);
		int picLength = intent.getIntExtra("picLength", 0);
		boolean isHaveJinbi = intent.getBooleanExtra("isHaveJinbi",false);
		boolean isHaveChoujiang = intent.getBooleanExtra("isHaveChoujiang",false);
		boolean isHaveGifts = intent.getBooleanExtra("isHaveGifts",false);
		String str_zhong = intent.getStringExtra("str_zhong");
		String str_btn = intent.getStringExtra("str_btn");
		String year_huodong = intent.getStringExtra("year_huodong");
		// The coin dialog is created only when the review is not marked as remote data and the
		// intent sets "isHaveJinbi".
		if (!remoteData) {
			if(isHaveJinbi) {
				new ShopReviewSuccessDialog2(this);
			}
		}
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
		destroyed = true;
    }

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		if (savedState != null) {
			return;
		}
		dismissLoading();
	}

	/**
	 * Returns silently when isLoggedIn reports false. Otherwise it posts the "review_shop" action
	 * with the session and shop id and a 15000 ms timeout (1000 * 15); the reply goes to
	 * ReviewShopCallback.
	 */
	public final void loadReviewShops() {
		if(!isLoggedIn()) {
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("controlAction", "dianpu/" + "review_shop");
		params.put("sessionid", prefs.getString("userSessionID"));
		params.put("sid", shopId);
		HttpHelper.postDefault(ShopPingjiaSuccess.this, params, 1000 * 15, new ReviewShopCallback());
	}

	/**
	 * The three open methods follow one pattern. Each requires isLoggedIn, dismisses
	 * loadingDialog9 if one exists, closes this screen and opens ForumGiftCenter. They differ only
	 * in the "type" extra they pass.
	 */
	public void openGiftCenter() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (loadingDialog9 != null) {
			loadingDialog9.dismiss();
		}
		finish();
		Intent intent = new Intent(ShopPingjiaSuccess.this, ForumGiftCenter.class);
		startActivity(intent);
	}

	public void openLotteryCenter() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (loadingDialog9 != null) {
			loadingDialog9.dismiss();
		}
		finish();
		Intent intent = new Intent(ShopPingjiaSuccess.this, ForumGiftCenter.class);
		intent.putExtra("type", "抽奖");
		startActivity(intent);
	}

	public void openCouponCenter() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (loadingDialog9 != null) {
			loadingDialog9.dismiss();
		}
		finish();
		Intent intent = new Intent(ShopPingjiaSuccess.this, ForumGiftCenter.class);
		intent.putExtra("type", "卡券包");
		startActivity(intent);
	}

	// 点击事件在这里处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both title buttons simply close the screen.
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			finish();
			break;
		case R.id.tv_share:
			showShareDialog();
			break;
		case R.id.tv_shop_detail: {
			// When the screen was opened from the shop detail page, finishing returns to that page
			// instead of stacking a second one.
			if (fromPage.equals(SOURCE_DETAIL)) {
				finish();
				return;
			}
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			Intent intentCheckUse = new Intent(ShopPingjiaSuccess.this, ShopDetailAct.class);
			intentCheckUse.putExtra("sid", shopId);
			intentCheckUse.putExtra("catid", "0");
			startActivity(intentCheckUse);
		}
			break;
		default:
			break;
		}
	}

	// 关闭页面的处理
	@Override
	public void finish() {
		// Removes the screen from the application's activity registry before closing. The exit
		// animation override must follow super.finish to take effect.
		MyApplication.getInstance().removeActivity(ShopPingjiaSuccess.class);
		super.finish();
		// 覆盖该Activity关闭时的动画
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so that share flows started from the popup receive their
		// callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Parses "res", a JSON array held as a string, into ContactInfo rows. Setters are reused for
	 * other meanings: title holds sid, address holds name, contacter holds thumb, price holds the
	 * district name for areaid, content holds catid and intro holds its category name.
	 */
	public class ReviewShopCallback implements ResultCallback {
		@Override
		public void handleOkResult(JSONObject jObject) {
			if (destroyed) {
				return;
			}
			try {
				Message msg = Message.obtain();
				Bundle b = new Bundle();
				String resStrInfo = jObject.getString("res");
				if (AppUtils.isNotBlank(resStrInfo)) {
					// Clearing first means a repeated reply replaces the rows instead of appending
					// to them.
					shopList.clear();
					JSONArray jsonarray = new JSONArray(jObject.getString("res"));
					msg.setData(b);
					JSONObject jsonobj;
					if (jsonarray.length() > 0) {
						for (int i = 0; i < jsonarray.length(); i++) {
							jsonobj = (JSONObject) jsonarray.get(i);
							ContactInfo newsInfo = new ContactInfo();
							newsInfo.setTitle(jsonobj.getString("sid").trim());
							newsInfo.setAddress(jsonobj.getString("name").trim());
							newsInfo.setContacter(jsonobj.getString("thumb").trim());
							String areaId = jsonobj.getString("areaid").trim();
							newsInfo.setPrice(FilterOptions2.getDistrictName(areaId));
							String pid = jsonobj.getString("catid");
							newsInfo.setContent(pid);
							newsInfo.setIntro(FilterOptions2.getCategoryName(pid));

							String orderStr = jsonobj.getString("order");
							// Order fields are filled only when "order" is exactly "1". The
							// ordertime value is in seconds and is multiplied by 1000; for example
							// "86400" becomes 86400000 ms, formatted as yyyy-MM-dd into tel.
							// shop_id goes to email and order_no goes to qq.
							if (AppUtils.isNotBlank(orderStr) && orderStr.equals("1")) {
								newsInfo.setLanguage(orderStr); // language存在order字段
								String orderTimeStr = jsonobj.getString("ordertime");
								if (AppUtils.isNotBlank(orderTimeStr)) {
									long orderTime = Long.parseLong(orderTimeStr) * 1000;
									newsInfo.setTel(dateFormat.format(orderTime));

									newsInfo.setEmail(jsonobj.getString("shop_id"));
									newsInfo.setQq(jsonobj.getString("order_no"));
								}
							}
							shopList.add(newsInfo);
						}
					}
					// An empty array leaves the list layout hidden and sets no adapter.
					if (shopList.size() > 0) {
						shopListLayout.setVisibility(View.VISIBLE);
						adapter = new ShopReviewAdapter(ShopPingjiaSuccess.this, shopList);
						shopListView.setAdapter(adapter);
						shopListView.setOnItemClickListener(new MyLinearLayoutForListView.ItemClickListener() {
							@Override
							public void onItemClick(View view, Object sender, int position) {
								// Opens ShopDetailAct with the tapped row's sid and catid, then
								// closes this screen.
								ContactInfo contact = shopList.get(position);
								Intent intent = new Intent(ShopPingjiaSuccess.this, ShopDetailAct.class);
								intent.putExtra("sid", contact.getTitle());
								intent.putExtra("catid", contact.getContent());
								startActivity(intent);
								finish();
							}
						});
					}
				}

			} catch (Exception e) {
				// A missing key or a bad number aborts parsing and shows the exception text. Rows
				// added before the failure stay in shopList, but no adapter is set.
				showToast(e.toString());
			}
		}

		@Override
		public void handleErrorStr(String error) {
			if (destroyed) {
				return;
			}
		}

		@Override
		public void handleTimeOut() {
			if (destroyed) {
				return;
			}
		}

		@Override
		public void handleUnknowResult(String result) {
			if (destroyed) {
				return;
			}
		}
	}

	/**
	 * Receives the auto-login result after a "forceloginauto" error. Clearing submitting first is
	 * required, because submitGuestbook returns early while it is true; code 2 then retries with
	 * the same contact.
	 */
	private static class GuestbookReloginHandler extends Handler {

		private final SaveGuestbookCallback callback;

		public GuestbookReloginHandler(SaveGuestbookCallback callback) {
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			callback.activity.submitting = false;
			if (callback.activity.destroyed) {
				return;
			}
			switch (msg.what) {
			case 1:
				callback.activity.showToast("请求超时，请检查网络后重试");
				break;
			case 2:
				callback.activity.submitGuestbook(callback.contact);
				break;
			case 3:
				callback.activity.showToast(msg.getData().getString("errorStr"));
				break;
			case 0:
				callback.activity.showToast(msg.getData().getString("errorStr"));
				break;
			}
		}
	}

	private class SaveGuestbookCallback implements ResultCallback {
		private final ShopPingjiaSuccess activity;
		private final ContactInfo contact;

		public SaveGuestbookCallback(ShopPingjiaSuccess activity, ContactInfo contact) {
			this.activity = activity;
			this.contact = contact;
		}

		@Override
		public void handleOkResult(JSONObject jObject) {
			// A non-null "save" key means the user has already reviewed this shop. Otherwise the
			// main category code is looked up from the row's catid at index [0]; a null lookup
			// shows a toast and the screen stays open.
			if (!jObject.isNull("save")) {
				activity.showToast("您已经点评过！");
			} else {
				Intent intent = new Intent();
				intent.setClass(ShopPingjiaSuccess.this, PostPingjia.class);
				intent.putExtra("sid", contact.getTitle());
				int[] categoryPosition = FilterOptions2.findCategoryPosition(contact.getContent());
				if (categoryPosition == null) {
					activity.showToast("未找到此分类");
				} else {
					intent.putExtra("pid", FilterOptions2.mainCategoryCodes[categoryPosition[0]]);
					intent.putExtra("shopName", contact.getAddress());
					ProfileRecord md = new ProfileRecord();
					intent.putExtra("publishBean", md);
					ArrayList<Object> allModels = new ArrayList<>();
					intent.putExtra("picList", allModels);
					intent.putExtra("from", SOURCE_OTHER);
					startActivity(intent);
					finish();
				}
			}
			submitting = false;
		}

		@Override
		public void handleErrorStr(String error) {
			submitting = false;
			// "forceRelogin" clears the stored login keys and opens LoginAct. "forceloginauto"
			// clears only the session and re-runs auto-login, and its handler retries the submit.
			if (error.equals("forceRelogin")) {
				activity.prefs.putString("loginautokey", "");
				activity.prefs.putString("uid", "");
				activity.prefs.putString("user_name", "");
				activity.prefs.putString("userSessionID", "");
				Intent intent = new Intent(activity, LoginAct.class);
				activity.startActivity(intent);
			} else if (error.equals("forceloginauto")) {
				activity.prefs.putString("userSessionID", "");
				// Set again so that no other submit can start during the relogin;
				// GuestbookReloginHandler resets it.
				submitting = true;
				AppUtils.autoLogin(activity, new GuestbookReloginHandler(this));
			} else {
				activity.showToast(error);
			}
		}

		@Override
		public void handleTimeOut() {
			activity.showToast("请求超时，请检查网络后再试");
			submitting = false;
		}

		@Override
		public void handleUnknowResult(String result) {
			activity.showToast(result);
			submitting = false;
		}
	}

	// 点评或者修改评论的时候
	public void startReview(final ContactInfo contact) {
		// Gates are checked in this order: network, pending login, pending submit, missing uid or
		// autologin key (opens LoginAct), then a non-empty logintype (opens BindingSkipAct). Only
		// when all pass does auto-login run, and only its code 2 leads to submitGuestbook.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (loginPending) {
			return;
		}
		if (submitting) {
			return;
		}
		if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")) {
			Intent intent = new Intent(ShopPingjiaSuccess.this, LoginAct.class);
			startActivity(intent);
			return;
		}
		if (!prefs.getString("logintype").equals("")) {
			Intent intent = new Intent();
			intent.setClass(ShopPingjiaSuccess.this, BindingSkipAct.class);
			startActivity(intent);
			return;
		}
		loginPending = true;
		AppUtils.autoLogin(ShopPingjiaSuccess.this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (destroyed) {
					return;
				}
				switch (msg.what) {
				case 1:
					showToast("请求超时，请检查网络后重试");
					loginPending = false;
					break;
				case 2:
					loginPending = false;
					if (destroyed) {
						return;
					}
					submitGuestbook(contact);
					break;
				case 3:
					showToast(msg.getData().getString("errorStr"));
					loginPending = false;
					break;
				case 0:
					showToast(msg.getData().getString("errorStr"));
					loginPending = false;
					break;
				}
			}
		});
	}

	/**
	 * Posts the "saveGuestbook5.8.6" action with type "1" and the row's sid. This request passes 0
	 * as its timeout, while the list request passes 15000.
	 */
	public void submitGuestbook(final ContactInfo contact) {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (submitting) {
			return;
		}
		submitting = true;
		HashMap<String, String> params = new HashMap<>();
		params.put("sid", contact.getTitle());
		params.put("sessionid", prefs.getString("userSessionID"));
		params.put("type", "1");
		params.put("controlAction", "dianpu/" + "saveGuestbook5.8.6");
		HttpHelper.postDefault(ShopPingjiaSuccess.this, params, 0, new SaveGuestbookCallback(this, contact));
	}

	// 修改评论
	public void openEditReview() {
		// Closes this screen and opens the edit loader with the review, shop and category ids from
		// the launching intent; shareTitle is passed as the shop name.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (loadingDialog9 != null) {
			loadingDialog9.dismiss();
		}
		finish();

		// 获取评论的内容数据源
		Intent intent = new Intent(ShopPingjiaSuccess.this, LoadPingjiaEditDataActivity.class);
		intent.putExtra("rid", reviewId);
		intent.putExtra("sid", shopId);
		intent.putExtra("pid", categoryId);
		intent.putExtra("shopName", shareTitle);
		startActivity(intent);
	}
}

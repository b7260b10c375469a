/*
 * Shows a shop's reviews on two swipeable pages, a "jingxuan" list and an "all" list, each backed
 * by a ShopReviewList2 built with type "1" or "2". onCreate reads the intent extras, filling
 * defaults for blank values, then calls bindViews before initViewPager, since the pager setup uses
 * the views found there. Tab clicks and page swipes both update currentTab and restyle the tabs
 * through updateTabStyle. The review and add-recommend buttons first run an asynchronous
 * auto-login that reports back through Handler messages, guarded by the requesting and submitting
 * flags; a successful login for a review leads to checkReviewed, which asks the server whether the
 * user has already reviewed.
 */
package com.selmevia.www;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.adapter.SearchViewPagerAdapter;
import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import model.ActivityHelper;
import app.model.MapPoi;
import app.model.ProfileRecord;
import app.shop.ShopReviewList2;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShopPingjiaList extends BaseActivity implements View.OnClickListener {
	public static final String TAB_JINGXUAN = "jingxuan";
	public static final String TAB_ALL = "all";
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no live instance has been
	 * created.
	 */
	public static ShopPingjiaList instance;
	public RelativeLayout leftButton;
	public RelativeLayout pingjiaButton;

	public LinearLayout jingxuanTab;
	public TextView jingxuanText;
	public TextView jingxuanLine;

	public LinearLayout allTab;
	public TextView allText;
	public TextView allLine;

	public ViewPager viewPager;

	public List<View> pageViews;
	public ShopReviewList2 jingxuanList;
	public ShopReviewList2 allList;

	/**
	 * Holds either TAB_JINGXUAN or TAB_ALL; onClick and onPageSelected both write it so it matches
	 * the pager position.
	 */
	public String currentTab = TAB_JINGXUAN;
	public String shopId = "";
	public String productId = "";
	public String rid;
	public String shopName = "";

	public PrefsStore userPrefs;

	/**
	 * requesting blocks repeat taps while an auto-login from startReview or startAddRecommend is
	 * running, and submitting does the same for checkReviewed's request; destroyed lets late async
	 * callbacks return without touching a finished activity.
	 */
	public boolean requesting = false;
	public boolean submitting = false;
	public boolean destroyed = false;

	public String shareTitle = "";
	public String shareContent = "";
	public String shareUrl = "";
	public String sharePic = "";
	public MapPoi shopItem;
	public boolean haveJingxuan = false;
	public String reviewNum = "0";
	public String digestNum = "0";
	public String catId = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On restore this returns right after super.onCreate, so no layout, extras or pager are
		// set up in that case.
		if (savedInstanceState != null) {
			return;
		}
		// Without a login the activity finishes before any layout is inflated.
		if (!isLoggedIn()) {
			finish();
			showNoNetworkTip();
			return;
		}
		setContentView(R.layout.act_shop_pingjia_list);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper ah = new ActivityHelper();
		ah.attach(this);
		initImmersionBar(ah);

		MyApplication.getInstance().addActivity(this);
		instance = this;

		currentTab = TAB_JINGXUAN;

		Intent intent = getIntent();
		shopId = intent.getStringExtra("sid");
		productId = intent.getStringExtra("pid");
		rid = intent.getStringExtra("rid");
		// A blank rid becomes "-1" and a blank catid becomes "0"; both are passed unchanged to the
		// two ShopReviewList2 pages.
		if(AppUtils.isBlank(rid)){
			rid = "-1";
		}
		catId = intent.getStringExtra("catid");
		if (AppUtils.isBlank(catId)){
			catId = "0";
		}
		shopName = intent.getStringExtra("shopName");
		shareTitle = intent.getStringExtra("shareTitle");
		shareContent = intent.getStringExtra("shareContent");
		shareUrl = intent.getStringExtra("shareUrl");
		sharePic = intent.getStringExtra("sharePic");
		shopItem = (MapPoi) intent.getSerializableExtra("shopItem");
		haveJingxuan = intent.getBooleanExtra("haveJingxuan", false);
		// Blank or missing counts fall back to "0", so these fields are never left blank.
		reviewNum = intent.getStringExtra("review_num");
		if (AppUtils.isBlank(reviewNum))
			reviewNum = "0";
		digestNum = intent.getStringExtra("digest_num");
		if (AppUtils.isBlank(digestNum))
			digestNum = "0";
		
		userPrefs = new PrefsStore(this);

		bindViews();
		initViewPager();
	}

	/**
	 * Unregisters from the application's activity list and plays the reverse of the slide-in
	 * transition used in onCreate.
	 */
	public void finish() {
		MyApplication.getInstance().removeActivity(ShopPingjiaList.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so the share library can handle results of screens it
		// launched.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_pingjia: 
			startReview();
			break;
		case R.id.rl_add_tuijiancai:
		case R.id.ll_tuijian_cai_no: 
			startAddRecommend();
			break;
		case R.id.ll_jingxuan:
			// Acts only on a real tab change; setCurrentItem then also fires
			// PageChangeListener.onPageSelected, which loads that page's list.
			if (!currentTab.equals(TAB_JINGXUAN)) {
				currentTab = TAB_JINGXUAN;
				viewPager.setCurrentItem(0);
				updateTabStyle(currentTab);
			}
			break;
		case R.id.ll_all:
			if (!currentTab.equals(TAB_ALL)) {
				currentTab = TAB_ALL;
				viewPager.setCurrentItem(1);
				updateTabStyle(currentTab);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs an auto-login before reviewing: stored uid and loginautokey lead to autoLogin, except
	 * that a non-empty logintype opens BindingSkipAct instead, and missing credentials open
	 * LoginAct.
	 */
	public final void startReview() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (requesting) {
			return;
		}
		
		if (submitting) {
			return;
		}
		
		if(!userPrefs.getString("uid").equals("") && !userPrefs.getString("loginautokey").equals("")) {
			if (!userPrefs.getString("logintype").equals("")) {
				Intent intent  = new Intent();
				intent.setClass(ShopPingjiaList.this, BindingSkipAct.class);
				startActivity(intent);
				return;
			}
			// Set before the async call; every handled message code clears it, with codes 0 and 3
			// showing the bundle's "errorStr", 1 a timeout and 2 success.
			requesting = true;
			AppUtils.autoLogin(this, new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(destroyed){
						return;
					}
					Bundle b = null;
					switch (msg.what) {
					case 0:
						b = msg.getData();
						showToast(b.getString("errorStr"));
						requesting = false;
						break;
					case 1:
						showToast("请求超时，请检查网络后重试");
						requesting = false;
						break;
					case 2:
						requesting = false;
						if(destroyed){
							return;
						}
						// Success moves on to the server check in checkReviewed, which has its own
						// submitting guard.
						checkReviewed();
						break;
					case 3:
						b = msg.getData();
						showToast(b.getString("errorStr"));
						requesting = false;
						break;
					}
				}
			});
		} else {
			Intent intent = new Intent(ShopPingjiaList.this, LoginAct.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Same login flow as startReview but without the submitting check; on success it opens
	 * ShopTuijianCaiAct_Add with the shop id, product id and shop name.
	 */
	public final void startAddRecommend() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (requesting) {
			return;
		}
		if(!userPrefs.getString("uid").equals("") && !userPrefs.getString("loginautokey").equals("")) {
			if (!userPrefs.getString("logintype").equals("")) {
				Intent intent  = new Intent();
				intent.setClass(ShopPingjiaList.this, BindingSkipAct.class);
				startActivity(intent);
				return;
			}
			requesting = true;
			AppUtils.autoLogin(this, new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(destroyed){
						return;
					}
					Bundle b = null;
					switch (msg.what) {
					case 0:
						b = msg.getData();
						showToast(b.getString("errorStr"));
						requesting = false;
						break;
					case 1:
						showToast("请求超时，请检查网络后重试");
						requesting = false;
						break;
					case 2:
						requesting = false;
						if(destroyed){
							return;
						}
						Intent intent = new Intent();
						intent.putExtra("sid", shopId);
						intent.putExtra("pid", productId);
						intent.putExtra("shopName", shopName);
						intent.setClass(ShopPingjiaList.this, ShopTuijianCaiAct_Add.class);
						startActivity(intent);
						break;
					case 3:
						b = msg.getData();
						showToast(b.getString("errorStr"));
						requesting = false;
						break;
					}
				}
			});
		} else {
			Intent intent = new Intent(ShopPingjiaList.this, LoginAct.class);
			startActivity(intent);
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Skips dismissLoading when savedState is non-null.
		if(savedState != null){
			return;
		}
		dismissLoading();
		
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Finds the views and sets the click listeners.
	 */
	public final void bindViews() {
		leftButton = (RelativeLayout) this.findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		pingjiaButton = (RelativeLayout) this.findViewById(R.id.btn_pingjia);
		pingjiaButton.setOnClickListener(this);
		// The review button is forced visible whatever the layout declares.
		pingjiaButton.setVisibility(View.VISIBLE);
		jingxuanTab = (LinearLayout) findViewById(R.id.ll_jingxuan);
		jingxuanTab.setOnClickListener(this);
		jingxuanText = (TextView) findViewById(R.id.tv_jingxuan);
		jingxuanLine = (TextView) findViewById(R.id.tv_jingxuan_line);
		
		allTab = (LinearLayout) findViewById(R.id.ll_all);
		allTab.setOnClickListener(this);
		allText = (TextView) findViewById(R.id.tv_all);
		allLine = (TextView) findViewById(R.id.tv_all_line);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

	}
	
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		instance = null;
	}
	
	/**
	 * 判断是否已点评
	 */
	public void checkReviewed() {
		// Posts the shop id and session id with type "1"; a response whose "save" field is
		// non-null means the user has already reviewed, otherwise PostPingjia opens with an empty
		// ProfileRecord and picture list and this screen finishes.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}

		if (submitting) {
			return;
		}
		
		// Set before the request and cleared in each callback path, so a second call in flight
		// returns at the check above.
		submitting = true;
		HashMap<String, String> payload = new HashMap<String, String>();
		payload.put("sid", shopId);
		payload.put("sessionid", userPrefs.getString("userSessionID"));
		payload.put("type", "1");
		payload.put("controlAction", "dianpu/saveGuestbook5.8.6");

		HttpHelper.postDefault(this, payload, 0, new ResultCallback() {

			@Override
			public void handleOkResult(JSONObject response) {
				if (!response.isNull("save")) {
					showToast("您已经点评过！");
				} else {
					Intent intent = new Intent();
					intent.setClass(ShopPingjiaList.this,
							PostPingjia.class);
					intent.putExtra("sid", shopId);
					intent.putExtra("pid", productId);
					intent.putExtra("shopName", shopName);
					intent.putExtra("publishBean", new ProfileRecord());
					intent.putExtra("picList", new ArrayList<String>());
					intent.putExtra("from", "shop_detail");
					startActivity(intent);
					finish();
				}
				submitting = false;
			}
			
			@Override
			public void handleUnknowResult(String reason) {
				showToast(reason);
				submitting = false;
			}
			
			@Override
			public void handleTimeOut() {
				showToast("请求超时，请检查网络后再试");
				submitting = false;
			}
			
			@Override
			public void handleErrorStr(String errorStr) {
				submitting = false;
				// "forceRelogin" wipes the stored credentials and opens LoginAct; "forceloginauto"
				// clears only the session id, logs in again and, on success, calls checkReviewed
				// again so the request is re-sent with the fresh session.
				if (errorStr.equals("forceRelogin")) {
					userPrefs.putString("loginautokey", "");
					userPrefs.putString("uid", "");
					userPrefs.putString("user_name", "");
					userPrefs.putString("userSessionID", "");
					Intent intent = new Intent(ShopPingjiaList.this,
							LoginAct.class);
					startActivity(intent);
				} else if (errorStr.equals("forceloginauto")) {
					userPrefs.putString("userSessionID", "");
					// Re-set for the retry so taps during the auto-login are ignored; the handler
					// clears it first thing on any message.
					submitting = true;
					AppUtils.autoLogin(ShopPingjiaList.this, new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							submitting = false;
							if(destroyed){
								return;
							}
							Bundle b = null;
							switch (msg.what) {
							case 0:
								b = msg.getData();
								showToast(b.getString("errorStr"));
								break;
							case 1:
								showToast("请求超时，请检查网络后重试");
								break;
							case 2:
								checkReviewed();
								break;
							case 3:
								b = msg.getData();
								showToast(b.getString("errorStr"));
								break;
							}
						}
					});
				} else {
					showToast(errorStr);
				}
			}
		});
	}
	
	

	/**
	 * Loads the selected page's list and updates the tab style.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Position 0 maps to TAB_JINGXUAN and 1 to TAB_ALL, matching the page order built in
		 * initViewPager; any other position leaves currentTab unchanged.
		 */
		public void onPageSelected(int arg0) {
			if (arg0 == 0) {
				currentTab = TAB_JINGXUAN;
			} else if(arg0 == 1) {
				currentTab = TAB_ALL;
			}

			if (currentTab.equals(TAB_JINGXUAN)) {
				// loadIfEmpty lets each page fetch on its first selection instead of on every
				// swipe.
				jingxuanList.loadIfEmpty();
			} else if (currentTab.equals(TAB_ALL)) {
				allList.loadIfEmpty();
			}
			
			updateTabStyle(currentTab);
		}
	}

	/**
	 * Highlights the given tab.
	 *
	 * @param type "jingxuan" or "all"
	 */
	public final void updateTabStyle(String type) {
		Resources resources = getResources();
		int color = resources.getColor(R.color.yellow_color_new);
		if (type.equals(TAB_JINGXUAN)) {
			jingxuanText.setTextColor(color);
			allText.setTextColor(0xff999999);

			jingxuanLine.setVisibility(View.VISIBLE);
			allLine.setVisibility(View.INVISIBLE);
			
			jingxuanText.getPaint().setFakeBoldText(true);
			allText.getPaint().setFakeBoldText(false);
		} else if (type.equals(TAB_ALL)) {
			jingxuanText.setTextColor(0xff999999);
			allText.setTextColor(color);

			jingxuanLine.setVisibility(View.INVISIBLE);
			allLine.setVisibility(View.VISIBLE);
			jingxuanText.getPaint().setFakeBoldText(false);
			allText.getPaint().setFakeBoldText(true);
		}
	}

	/**
	 * Creates the two review pages and sets up the pager.
	 */
	public final void initViewPager() {
		// Styles the tabs before the pages exist so the highlight matches the default
		// TAB_JINGXUAN.
		updateTabStyle(currentTab);
		pageViews = new ArrayList<View>();

		// Page order fixes the index mapping: index 0 is the type "1" list and index 1 the type
		// "2" list.
		jingxuanList = new ShopReviewList2(this, shopId, productId, shopName, rid, "1", catId);
		pageViews.add(jingxuanList.getContentView());
				
		allList = new ShopReviewList2(this, shopId, productId, shopName, rid, "2", catId);
		pageViews.add(allList.getContentView());
		SearchViewPagerAdapter mSearchViewPagerAdapter = new SearchViewPagerAdapter();
		mSearchViewPagerAdapter.setViews(pageViews);
		viewPager.setAdapter(mSearchViewPagerAdapter);
		// The listener is attached before setCurrentItem below so the jump to page 1 triggers
		// onPageSelected.
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// The jingxuan page loads eagerly because the pager starts on it.
		jingxuanList.loadIfEmpty();
		// When there is no jingxuan content the pager jumps to the "all" page, whose listener
		// loads that list and restyles the tabs.
		if (!haveJingxuan) {
			viewPager.setCurrentItem(1);
		}
	}
}

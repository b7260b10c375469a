/*
 * Hosts a five-page gift center: a ViewPager of GiftCenterView pages (gift, lottery, exchange
 * record, my gifts, card vouchers) driven by a row of tab headers and a title. currentTab is the
 * state that header styling, header clicks and the resume refresh all read. It changes only in
 * onPageSelected, so every page switch, whether from a swipe, a header tap or a show*Page call,
 * restyles the headers and lets the new page load. onCreate must set fonts, the prefs store and
 * currentTab before initViews, which styles the headers and picks the first page from them. On
 * later resumes, a change in the stored session id reloads the pages.
 */
package com.selmevia.www;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.adapter.InfoViewPagerAdapter;
import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import model.ActivityHelper;
import util.AppUtils;
import app.util.PrefsStore;
import app.shop.GiftCenterView;
import app.popup.ForumHomeMorePopup;
import app.config2.ApiConstants;
import app.config2.ForumQuotaManager;

import java.util.ArrayList;

public class ForumGiftCenter extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Stops loadGiftData from starting a second auto-login while one is pending; it is set before
	 * the request and cleared on any reply message.
	 */
	public boolean loading = false;
	/**
	 * Points at the most recently created page and is cleared in onDestroy.
	 */
	public static ForumGiftCenter instance;
	/**
	 * True when the page was started with the isPush extra; closeWithTabCheck then opens
	 * TabHostAct if this is the only activity left.
	 */
	public boolean fromPush = false;
	public boolean destroyed = false;

	/**
	 * Tab keys are compared with equals throughout; the same values are passed to each
	 * GiftCenterView and to loadPage, and may arrive as the intent's type extra.
	 */
	public static final String TAB_GIFT = "礼品";
	public static final String TAB_LOTTERY = "抽奖";
	public static final String TAB_RECORD = "兑换记录";
	public static final String TAB_MY_GIFT = "我的礼品";
	public static final String TAB_KAQUAN = "卡券包";
	/**
	 * Key of the tab now showing; onCreate replaces it with the intent's type extra, or TAB_GIFT
	 * when that extra is blank.
	 */
	public String currentTab = TAB_GIFT;

	public RelativeLayout btnLeft;
	public RelativeLayout btnMore;
	public TextView tvTitle;
	public TextView tvLine;
	public ForumHomeMorePopup morePopup;

	public LinearLayout layoutGiftCenter;
	public TextView tvGiftCenter;
	public ImageView lineGiftCenter;

	public LinearLayout layoutLottery;
	public TextView tvLottery;
	public ImageView lineLottery;

	public LinearLayout layoutRecord;
	public TextView tvRecord;
	public ImageView lineRecord;

	public LinearLayout layoutMyGift;
	public TextView tvMyGift;
	public ImageView lineMyGift;

	public LinearLayout layoutMyGiftKaquan;
	public TextView tvMyGiftKaquan;
	public ImageView lineMyGiftKaquan;
	public Typeface typefaceRegular, typefaceMedium;
	public PrefsStore sessionStore;
	public MyApplication app11;

	public ViewPager viewPager;

	public GiftCenterView giftCenterFragment;
	public GiftCenterView lotteryFragment;
	public GiftCenterView recordFragment;
	public GiftCenterView myGiftFragment;
	public GiftCenterView kaquanFragment;

	/**
	 * Root views of the five pages in pager order: 0 gift, 1 lottery, 2 record, 3 my gifts, 4 card
	 * vouchers. Every hard-coded page index in this class relies on this order.
	 */
	public ArrayList<View> pageViews = new ArrayList<View>();

	/**
	 * Tab that was showing before the most recent page switch, used by selectPendingTab to step
	 * back; it stays empty until the first switch.
	 */
	public String pendingTab = "";

	/**
	 * The userSessionID last read from the prefs store; refreshOnResume reloads pages when the
	 * stored value differs, then updates this copy.
	 */
	public String sessionId = "";
	/**
	 * Cleared by the first onResume, which then returns without refreshing.
	 */
	public boolean firstResume = true;

	public void initViews() {
		btnLeft = findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);

		btnMore = findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);
		btnMore.setVisibility(View.INVISIBLE);

		tvTitle = findViewById(R.id.tv_title);
		tvTitle.setText("");

		tvLine = findViewById(R.id.tv_line);

		tvTitle.setText("礼品中心");

		layoutGiftCenter = findViewById(R.id.ll_gift_center);
		layoutGiftCenter.setOnClickListener(this);
		tvGiftCenter = findViewById(R.id.tv_gift_center);
		lineGiftCenter = findViewById(R.id.tv_line_gift_center);

		layoutLottery = findViewById(R.id.ll_choujiang);
		layoutLottery.setOnClickListener(this);
		tvLottery = findViewById(R.id.tv_choujiang);
		lineLottery = findViewById(R.id.tv_line_choujiang);

		layoutRecord = findViewById(R.id.ll_record);
		layoutRecord.setOnClickListener(this);
		tvRecord = findViewById(R.id.tv_record);
		lineRecord = findViewById(R.id.tv_line_record);

		layoutMyGift = findViewById(R.id.ll_my_gift);
		layoutMyGift.setOnClickListener(this);
		tvMyGift = findViewById(R.id.tv_my_gift);
		lineMyGift = findViewById(R.id.tv_line_my_gift);

		layoutMyGiftKaquan = findViewById(R.id.ll_my_gift_kaquan);
		layoutMyGiftKaquan.setOnClickListener(this);
		tvMyGiftKaquan = findViewById(R.id.tv_my_gift_kaquan);
		lineMyGiftKaquan = findViewById(R.id.tv_line_my_gift_kaquan);

		// Styles the headers before the pager exists, so the typefaces loaded in onCreate must
		// already be set.
		updateTabStyle(currentTab);

		viewPager = findViewById(R.id.viewpager);
		pageViews = new ArrayList<View>();

		// 礼品页
		giftCenterFragment = new GiftCenterView(this, TAB_GIFT);
		pageViews.add(giftCenterFragment.getRootView());

		// 抽奖页
		lotteryFragment = new GiftCenterView(this, TAB_LOTTERY);
		pageViews.add(lotteryFragment.getRootView());

		// 记录页
		recordFragment = new GiftCenterView(this, TAB_RECORD);
		pageViews.add(recordFragment.getRootView());

		// 我的礼品页
		myGiftFragment = new GiftCenterView(this, TAB_MY_GIFT);
		pageViews.add(myGiftFragment.getRootView());

		// 卡券页
		kaquanFragment = new GiftCenterView(this, TAB_KAQUAN);
		pageViews.add(kaquanFragment.getRootView());

		InfoViewPagerAdapter info_adapter = new InfoViewPagerAdapter();
		info_adapter.setViews(pageViews);
		viewPager.setAdapter(info_adapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// arg0 is the new page index. pendingTab takes the old tab before currentTab is
			// overwritten, and reloadIfNeeded lets the newly shown page load on demand. An index
			// outside 0 to 4 leaves currentTab as it was but still restyles.
			public void onPageSelected(int arg0) {
				pendingTab = currentTab;

				if (arg0 == 0) {
					currentTab = TAB_GIFT;
					giftCenterFragment.reloadIfNeeded();
				} else if (arg0 == 1) {
					currentTab = TAB_LOTTERY;
					lotteryFragment.reloadIfNeeded();
				} else if (arg0 == 2) {
					currentTab = TAB_RECORD;
					recordFragment.reloadIfNeeded();
				} else if (arg0 == 3) {
					currentTab = TAB_MY_GIFT;
					myGiftFragment.reloadIfNeeded();
				} else if (arg0 == 4) {
					currentTab = TAB_KAQUAN;
					kaquanFragment.reloadIfNeeded();
				}

				updateTabStyle(currentTab);
			}
		});

		// Page 0 is already current, so no page-selected event fires for it and the gift tab
		// reloads directly. The other tabs jump with setCurrentItem, which goes through
		// onPageSelected. A type matching none of the keys restyles no header and shows page 0
		// without loading it.
		if (currentTab.equals(TAB_GIFT)) {
			giftCenterFragment.reloadIfNeeded();
		} else if (currentTab.equals(TAB_LOTTERY)) {
			showLotteryPage();
		} else if (currentTab.equals(TAB_MY_GIFT)) {
			showMyGiftPage();
		} else if (currentTab.equals(TAB_KAQUAN)) {
			showKaquanPage();
		} else if (currentTab.equals(TAB_RECORD)) {
			showRecordPage();
		}
	}

	/**
	 * Highlights the header for type with the yellow color, a visible underline and the medium
	 * font. It grays the other four, hides their underlines, gives them the regular font and sets
	 * the title. A type matching no tab changes nothing.
	 */
	public final void updateTabStyle(String type) {
		if (type.equals(TAB_GIFT)) {
			tvGiftCenter
					.setTextColor(getResources().getColor(R.color.yellow_color_new));
			lineGiftCenter.setVisibility(View.VISIBLE);
			tvLottery.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineLottery.setVisibility(View.INVISIBLE);
			tvRecord.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineRecord.setVisibility(View.INVISIBLE);
			tvMyGift.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineMyGift.setVisibility(View.INVISIBLE);

			tvMyGiftKaquan.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineMyGiftKaquan.setVisibility(View.INVISIBLE);

			tvTitle.setText("礼品中心");
			tvGiftCenter.setTypeface(typefaceMedium);
			tvLottery.setTypeface(typefaceRegular);
			tvRecord.setTypeface(typefaceRegular);
			tvMyGift.setTypeface(typefaceRegular);
			tvMyGiftKaquan.setTypeface(typefaceRegular);
		} else if (type.equals(TAB_LOTTERY)) {
			tvGiftCenter.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineGiftCenter.setVisibility(View.INVISIBLE);
			tvLottery
					.setTextColor(getResources().getColor(R.color.yellow_color_new));
			lineLottery.setVisibility(View.VISIBLE);
			tvRecord.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineRecord.setVisibility(View.INVISIBLE);
			tvMyGift.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineMyGift.setVisibility(View.INVISIBLE);

			tvMyGiftKaquan.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineMyGiftKaquan.setVisibility(View.INVISIBLE);

			tvTitle.setText("抽奖");
			tvGiftCenter.setTypeface(typefaceRegular);
			tvLottery.setTypeface(typefaceMedium);
			tvRecord.setTypeface(typefaceRegular);
			tvMyGift.setTypeface(typefaceRegular);
			tvMyGiftKaquan.setTypeface(typefaceRegular);
		} else if (type.equals(TAB_RECORD)) {
			tvGiftCenter.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineGiftCenter.setVisibility(View.INVISIBLE);
			tvLottery.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineLottery.setVisibility(View.INVISIBLE);
			tvRecord.setTextColor(getResources().getColor(
					R.color.yellow_color_new));
			lineRecord.setVisibility(View.VISIBLE);
			tvMyGift.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineMyGift.setVisibility(View.INVISIBLE);
			tvMyGiftKaquan.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineMyGiftKaquan.setVisibility(View.INVISIBLE);

			tvTitle.setText("兑奖记录");
			tvGiftCenter.setTypeface(typefaceRegular);
			tvLottery.setTypeface(typefaceRegular);
			tvRecord.setTypeface(typefaceMedium);
			tvMyGift.setTypeface(typefaceRegular);
			tvMyGiftKaquan.setTypeface(typefaceRegular);
		} else if (type.equals(TAB_MY_GIFT)) {
			tvGiftCenter.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineGiftCenter.setVisibility(View.INVISIBLE);
			tvLottery.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineLottery.setVisibility(View.INVISIBLE);
			tvRecord.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineRecord.setVisibility(View.INVISIBLE);
			tvMyGift.setTextColor(getResources()
					.getColor(R.color.yellow_color_new));
			lineMyGift.setVisibility(View.VISIBLE);
			tvMyGiftKaquan.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineMyGiftKaquan.setVisibility(View.INVISIBLE);

			tvTitle.setText("我的礼品");
			tvGiftCenter.setTypeface(typefaceRegular);
			tvLottery.setTypeface(typefaceRegular);
			tvRecord.setTypeface(typefaceRegular);
			tvMyGift.setTypeface(typefaceMedium);
			tvMyGiftKaquan.setTypeface(typefaceRegular);
		} else if (type.equals(TAB_KAQUAN)) {
			tvGiftCenter.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineGiftCenter.setVisibility(View.INVISIBLE);
			tvLottery.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineLottery.setVisibility(View.INVISIBLE);
			tvRecord.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineRecord.setVisibility(View.INVISIBLE);
			tvMyGift.setTextColor(getResources().getColor(
					R.color.forum_gift_center_text_color_gray));
			lineMyGift.setVisibility(View.INVISIBLE);
			tvMyGiftKaquan.setTextColor(getResources().getColor(
					R.color.yellow_color_new));
			lineMyGiftKaquan.setVisibility(View.VISIBLE);

			tvTitle.setText("卡券包");
			tvGiftCenter.setTypeface(typefaceRegular);
			tvLottery.setTypeface(typefaceRegular);
			tvRecord.setTypeface(typefaceRegular);
			tvMyGift.setTypeface(typefaceRegular);
			tvMyGiftKaquan.setTypeface(typefaceMedium);
		}
	}

	/**
	 * Moves the pager back to the tab in pendingTab without animation. TAB_MY_GIFT maps to page 0,
	 * and TAB_KAQUAN or an empty value matches no branch and leaves the pager where it is.
	 */
	public final void selectPendingTab() {
		if (pendingTab.equals(TAB_MY_GIFT)) {
			viewPager.setCurrentItem(0, false);
		} else if (pendingTab.equals(TAB_GIFT)) {
			viewPager.setCurrentItem(0, false);
		} else if (pendingTab.equals(TAB_LOTTERY)) {
			viewPager.setCurrentItem(1, false);
		} else if (pendingTab.equals(TAB_RECORD)) {
			viewPager.setCurrentItem(2, false);
		}
	}

	/**
	 * Reloads the card voucher page; the null check covers calls made before initViews has built
	 * the pages.
	 */
	public void refreshKaquan() {
		if (kaquanFragment != null) {
			kaquanFragment.loadPage(TAB_KAQUAN);
		}
	}

	/**
	 * Runs on every resume after the first. On the my-gift or voucher tab: with a stored uid and
	 * loginautokey, all five pages reload only if userSessionID changed; without them,
	 * selectPendingTab leaves that tab. On the other tabs, a changed session reloads all five
	 * pages when logged in, or just gift, lottery and record when not. Example: sessionId is A
	 * from onCreate and the stored value is now B after a login, so the pages reload and sessionId
	 * becomes B; the next resume reloads nothing.
	 */
	public void refreshOnResume() {
		if (currentTab.equals(TAB_MY_GIFT) || currentTab.equals(TAB_KAQUAN)) {
			if (!sessionStore.getString("uid").equals("")
					&& !sessionStore.getString("loginautokey").equals("")) {
				if (!sessionStore.getString("userSessionID")
						.equals(sessionId)) {
					if (giftCenterFragment != null)
						giftCenterFragment.loadPage(TAB_GIFT);
					if (lotteryFragment != null)
						lotteryFragment.loadPage(TAB_LOTTERY);
					if (recordFragment != null)
						recordFragment.loadPage(TAB_RECORD);
					if (myGiftFragment != null)
						myGiftFragment.loadPage(TAB_MY_GIFT);
					if (kaquanFragment != null)
						kaquanFragment.loadPage(TAB_KAQUAN);
				}
			} else {
				selectPendingTab();
			}
		} else {
			if (!sessionStore.getString("userSessionID")
					.equals(sessionId)) {
				if (!sessionStore.getString("uid").equals("")
						&& !sessionStore.getString("loginautokey").equals("")) {
					if (giftCenterFragment != null)
						giftCenterFragment.loadPage(TAB_GIFT);
					if (lotteryFragment != null)
						lotteryFragment.loadPage(TAB_LOTTERY);
					if (recordFragment != null)
						recordFragment.loadPage(TAB_RECORD);
					if (myGiftFragment != null)
						myGiftFragment.loadPage(TAB_MY_GIFT);
					if (kaquanFragment != null)
						kaquanFragment.loadPage(TAB_KAQUAN);
				} else {
					if (giftCenterFragment != null)
						giftCenterFragment.loadPage(TAB_GIFT);
					if (lotteryFragment != null)
						lotteryFragment.loadPage(TAB_LOTTERY);
					if (recordFragment != null)
						recordFragment.loadPage(TAB_RECORD);
				}
			}
		}
		// Stored after every branch, so one session change triggers only one reload.
		sessionId = sessionStore.getString("userSessionID");
	}

	public void showLotteryPage() {
		viewPager.setCurrentItem(1, false);
	}

	public void showRecordPage() {
		viewPager.setCurrentItem(2, false);
	}

	/**
	 * A page that is already loaded is forced to reload after the switch. On a first visit the
	 * switch alone is enough, since onPageSelected calls reloadIfNeeded.
	 */
	public void showMyGiftPage() {
		if (myGiftFragment.loaded) {
			viewPager.setCurrentItem(3, false);
			myGiftFragment.loadPage(TAB_MY_GIFT);
		} else {
			viewPager.setCurrentItem(3, false);
		}
	}

	/**
	 * Same as showMyGiftPage, for the voucher page at index 4.
	 */
	public void showKaquanPage() {
		if (kaquanFragment.loaded) {
			viewPager.setCurrentItem(4, false);
			kaquanFragment.loadPage(TAB_KAQUAN);
		} else {
			viewPager.setCurrentItem(4, false);
		}
	}

	/**
	 * Each check stops the method, in this order: no stored uid or loginautokey opens LoginAct;
	 * isLoggedIn false shows the no-network tip; canPostThread false returns silently; a pending
	 * request returns. Only after all four pass does it auto-login and act on the reply.
	 */
	public void loadGiftData() {
		if (sessionStore.getString("uid").equals("")
				|| sessionStore.getString("loginautokey").equals("")) {
			this.startActivity(new Intent(this, LoginAct.class));
			return;
		}

		if (isLoggedIn() == false) {
			showNoNetworkTip();
			return;
		}

		if (ForumQuotaManager.canPostThread(this) == false) {
			return;
		}

		if (loading) {
			return;
		}

		loading = true;

		// The Handler is bound to the calling thread's looper. Reply codes: 2 opens PostForumAct,
		// 1 shows a timeout toast, and 0 and 3 toast the errorStr from the message bundle. loading
		// is reset for every code, including unlisted ones.
		AppUtils.autoLogin(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loading = false;
				switch (msg.what) {
				case 1:
					showToast("请求超时，请检查网络后重试");
					break;
				case 3:
					Bundle bundle = msg.getData();
					String errorStr = bundle.getString("errorStr");
					showToast(errorStr);
					break;
				case 2:
					startPostForum();
					break;
				case 0:
					Bundle bundle1 = msg.getData();
					String errorStr1 = bundle1.getString("errorStr");
					showToast(errorStr1);
					break;
				}
			}
		});
	}

	public final void startPostForum() {
		Intent intent = new Intent();
		intent.setClass(this, PostForumAct.class);
		startActivity(intent);
	}

	@Override
	public void finish() {
		// Drops this page from the application's activity list before finishing, then plays the
		// left-to-right exit animation.
		MyApplication.getInstance().removeActivity(ForumGiftCenter.class);
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to UMShareAPI so the share flows it started receive their
		// results.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Tapping the header of the tab already showing does nothing. Other headers only move the
		// pager, and onPageSelected then updates currentTab and the styling.
		switch (v.getId()) {
		case R.id.btn_left:
			closeWithTabCheck();
			break;
		case R.id.ll_gift_center: {
			if (!currentTab.equals(TAB_GIFT)) {
				viewPager.setCurrentItem(0, false);
			}
			break;
		}
		case R.id.ll_choujiang: {
			if (!currentTab.equals(TAB_LOTTERY)) {
				viewPager.setCurrentItem(1, false);
			}
			break;
		}
		case R.id.ll_record: {
			if (!currentTab.equals(TAB_RECORD)) {
				viewPager.setCurrentItem(2, false);
			}
			break;
		}
		case R.id.ll_my_gift: {
			if (!currentTab.equals(TAB_MY_GIFT)) {
				viewPager.setCurrentItem(3, false);
			}
			break;
		}
		case R.id.ll_my_gift_kaquan: {
			if (!currentTab.equals(TAB_KAQUAN)) {
				viewPager.setCurrentItem(4, false);
			}
			break;
		}
		case R.id.btn_more:
			// Opens or closes the more popup anchored at tvLine.
			morePopup.toggle(tvLine);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the page is recreated from saved state, onCreate stops right after super.onCreate,
		// so no layout, views or fields are set; onResume and onDestroy likewise skip their work
		// when the base class's savedState is non-null.
		if (savedInstanceState != null) {
			return;
		}

		// Server addresses are set up only when ApiConstants.userToken is empty.
		if (ApiConstants.userToken.equals("")) {
			AppUtils.initServerUrls(this);
		}

		// finish runs before setContentView, so the page closes without ever showing its layout.
		if (isLoggedIn() == false) {
			showNoNetworkTip();
			this.finish();
			return;
		}

		setContentView(R.layout.act_forum_gift_center);

		// 从Intent获取type参数
		Intent intent = getIntent();
		currentTab = intent.getStringExtra("type");
		if (AppUtils.isBlank(currentTab)) {
			currentTab = TAB_GIFT; // 默认显示礼品
		}

		pendingTab = "";

		// 重置 firstResume 标志
		firstResume = true;

		// Right-to-left enter animation, the mirror of the exit animation in finish.
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);

		instance = this;
		destroyed = false;
		fromPush = getIntent().getBooleanExtra("isPush", false);
		app11 = MyApplication.getInstance();
		app11.addActivity(this);
		sessionStore = new PrefsStore(this);
		sessionId = sessionStore.getString("userSessionID");

		// 初始化更多弹窗
		morePopup = new ForumHomeMorePopup(this, "forum_gift_center");

		// Fonts must be loaded before initViews, because its updateTabStyle call applies them.
		typefaceRegular = ResourcesCompat.getFont(this,
				R.font.alibaba_puhuiti_regular);
		typefaceMedium = ResourcesCompat.getFont(this,
				R.font.alibaba_puhuiti_medium);

		initViews();
		initData();
	}

	public void initData() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		// For a page restored from saved state, only instance is cleared. Otherwise each page view
		// is flagged as destroyed and the share SDK is released.
		if (savedState != null) {
			return;
		}
		if (giftCenterFragment != null) {
			giftCenterFragment.setDestroyed(true);
		}
		if (lotteryFragment != null) {
			lotteryFragment.setDestroyed(true);
		}
		if (recordFragment != null) {
			recordFragment.setDestroyed(true);
		}
		if (myGiftFragment != null) {
			myGiftFragment.setDestroyed(true);
		}
		if (kaquanFragment != null) {
			kaquanFragment.setDestroyed(true);
		}
		destroyed = true;

		UMShareAPI.get(this).release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here without calling super, so closing goes through closeWithTabCheck
		// and its push check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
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

		// The first resume follows onCreate, whose initViews already loaded the starting page, so
		// only later resumes refresh.
		if (firstResume) {
			firstResume = false;
			return;
		}

		refreshOnResume();
	}

	// 从推送进入且栈里只剩本页时，先打开 TabHostAct 再关闭本页
	public final void closeWithTabCheck() {
		// A stack size of 1 or less means nothing sits under this page. CLEAR_TOP closes any
		// activities above an existing TabHostAct in the task.
		if (fromPush && MyApplication.activityStack.size() <= 1) {
			Intent intent = new Intent(this, TabHostAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		this.finish();
	}

	public void onBack() {
		closeWithTabCheck();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
}

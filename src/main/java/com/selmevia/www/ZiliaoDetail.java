/*
 * Shows one user's profile and their paged post feed. onCreate checks login and a per-user block
 * setting, initView builds the header, footer and two title bars, and initList may auto-login
 * before the first loadDongtaiData call. Each request posts the page number, user id and dongtai
 * code to the forum/dongtai action. DongtaiCallback fills the header on page 1, turns rows into
 * LargeRecord objects in tempItems and messages ListHandler, which copies them into the adapter's
 * items and advances currentPage. ScrollListener asks for the next page at the list bottom, swaps
 * title bars by scroll depth and reloads images skipped during flings; flags such as
 * requestShumengHao, reporting and msgRequestPending keep one request of each kind in flight.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.view.LoadingImageView;

import model.ActivityHelper;
import app.model.LargeRecord;
import app.model.TaggedMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;

import listener.InfiniteScrollListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.shop.CircleBitmapDisplayer;

import app.adapter.ZiliaoAdapter;

import app.popup.MoreMenuPopup;

import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.FaceTable;
import app.config2.ForumQuotaManager;

import app.dialog.ConfirmDialog;

import callback.ResultCallback;

public class ZiliaoDetail extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	// ======================================================================
	// 核心常量
	// ======================================================================

	private static final int MSG_TYPE_HIDE_LOADING_TOAST = 0;
	/**
	 * Message codes passed from DongtaiCallback to ListHandler; NO_DATA differs from PRELOAD by
	 * also attaching the adapter to the list, while PRELOAD also clears the in-flight flag.
	 */
	private static final int MSG_TYPE_HIDE_LOADING_NO_DATA = 1;
	private static final int MSG_TYPE_PARSE_FAILED = 2;
	private static final int MSG_TYPE_HIDE_LOADING_PRELOAD = 4;
	private static final int MSG_TYPE_HIDE_LOADING_TOAST_FINISH = 5;

	private static final String KEY_ERROR_STRING = "errorStr";
	/**
	 * Carries "yes" or "no"; DongtaiCallback puts "yes" into every message it builds before any
	 * branch may overwrite it, so the handler can compare it without a null check.
	 */
	private static final String KEY_IF_HAVE_NEXT_PAGE = "ifHaveNextPage";
	/**
	 * Key under which AppUtils records blocked users; onCreate checks it and showBlockConfirm
	 * writes it, both paired with users_id.
	 */
	private static final String PAGE_KEY_ZILIAO = "pingbi_forum_ziliao";
	/**
	 * Rows per page: a non-empty page with fewer rows than this marks the end of the feed.
	 */
	private static final int FEED_PAGE_SIZE = 5;

	// ======================================================================
	// Views
	// ======================================================================

	public ListView content_listview; // 内容列表
	public Handler mHandler;
	/**
	 * Next page to request, starting at 1; ListHandler increments it only after a page's rows are
	 * shown, and only page 1 parses the header and closes the screen on errors.
	 */
	public int currentPage = 1;
	/**
	 * tempItems accumulates every parsed row across pages; after each page, items is cleared and
	 * refilled from it, and items is the list the adapter reads, so it must stay the object passed
	 * to the adapter in initList.
	 */
	public ArrayList<LargeRecord> items = new ArrayList<LargeRecord>();
	public List<LargeRecord> tempItems = new ArrayList<LargeRecord>();
	public ZiliaoAdapter adapter;
	public LoadingImageView loadingImage;
	public View footerView;
	public LinearLayout loadingLayout; // 加载中
	public LinearLayout noWifiLayout; // 没网络layout
	public TextView refreshBtn; // 刷新button
	public LinearLayout sendMsgLayout;
	/**
	 * Avatar URL parsed on page 1 and stored into every row's postcode, so rows and the post-fling
	 * reload can show it.
	 */
	public String avatar = "";
	/**
	 * Once false, loadDongtaiData returns at once; set when a page reports no next page, when page
	 * 1 has no rows, or when parsing fails.
	 */
	public boolean isCanLoadMore = true; // 是否可以继续加载更多数据
	public TextView getmore_textview;
	public ProgressBar getmore_progressbar;
	public LinearLayout nodata_layout;
	public View topView;
	public TextView nodata_msg_textview;
	public ImageView userHeadimgView;
	public TextView usernameView, levelTextView, huaticount_textview,
			weiwangcount_textview, fengyecount_textview;
	public ImageView topimageView;
	public TextView jinbicount_textview;
	public LinearLayout scrollTopLayout;
	/**
	 * Visible range whose images were last reloaded after a fling; -1 means none, so the next
	 * reload runs whatever the range.
	 */
	public int rangeStart = -1, rangeEnd = -1;
	public boolean fromPush = false;
	public LinearLayout jubaoLayout;

	public String users_id = "";
	public String username = "";
	// 动态
	public String dongtai = "";
	/**
	 * True while a feed request is in flight; loadDongtaiData starts a request only when it is
	 * false.
	 */
	public boolean requestShumengHao = false;
	public PrefsStore spUtil;

	// ======================================================================
	// 图片加载
	// ======================================================================

	public DisplayImageOptions avatarImageOpts, topImageOpts;

	// 图片加载对象
	public ImageLoader imageLoader = ImageLoader.getInstance();

	public RelativeLayout reportLayout;

	public TextView yellow_title_tv, whiteline;

	public LinearLayout yellowLayout;
	public RelativeLayout topInnerLayout;

	public Random random = new Random();
	/**
	 * Lets onResume skip the first resume, which directly follows onCreate.
	 */
	public boolean isFromOnCreate = true;
	public MyApplication mApp;
	/**
	 * Static handle to the current screen, set only after the block check passes and cleared in
	 * onDestroy.
	 */
	public static ZiliaoDetail instance = null;

	// ======================================================================
	// 生命周期
	// ======================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated activity returns here without setting a layout or loading anything.
		if (savedInstanceState != null) {
			return;
		}

		// When isLoggedIn is false, shows the tip and closes before any view is built.
		if (!this.isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		// An empty token triggers AppUtils.initServerUrls before any request is sent.
		if (ApiConstants.userToken.equals("")) {
			AppUtils.initServerUrls(this);
		}

		setContentView(R.layout.act_ziliao_detail);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		setActivityHelper(helper);

		requestShumengHao = false;
		isClosed = false;
		fromPush = this.getIntent().getBooleanExtra("isPush", false);
		mApp = MyApplication.getInstance();
		mApp.addActivity(this);
		spUtil = new PrefsStore(this);
		// Round avatar with a default placeholder for loading, empty and failed cases, cached on
		// disk but not in memory, decoded as RGB_565.
		avatarImageOpts = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tab_mine_avatar_default)
				.showImageForEmptyUri(R.drawable.tab_mine_avatar_default)
				.showImageOnFail(R.drawable.tab_mine_avatar_default)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new CircleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Background image drawn from the same avatar URL without the round shape, with a
		// placeholder only on failure.
		topImageOpts = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.tab_mine_avatar_default)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		users_id = this.getIntent().getStringExtra("uid");
		// A user blocked through showBlockConfirm stops here: instance, the menu, the views and
		// the feed all stay unset.
		if (AppUtils.isContentBlocked(this, PAGE_KEY_ZILIAO, users_id)) {
			return;
		}
		instance = this;
		moreMenuPW = new MoreMenuPopup(this);

		// 初始化控件
		initView();

		// 初始化ListView
		initList();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// savedState comes from the base class; when it is set, visibility is left unchanged.
		if (savedState != null) {
			return;
		}
		// The first resume comes straight from onCreate, where the load path sets the send bar;
		// later resumes re-check the stored login, since it may have changed on another screen.
		if (isFromOnCreate) {
			isFromOnCreate = false;
		} else {
			if (!spUtil.getString("uid").equals("")
					&& !spUtil.getString("loginautokey").equals("")) {
				// Viewing one's own profile hides the send bar and pins the scroll-to-top button
				// to the bottom of its parent.
				if (spUtil.getString("uid").equals(users_id)) {
					sendMsgLayout.setVisibility(View.GONE);
					((RelativeLayout.LayoutParams) scrollTopLayout.getLayoutParams())
							.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				} else {
					sendMsgLayout.setVisibility(View.VISIBLE);
				}
			} else {
				sendMsgLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isClosed = true;
		instance = null;
	}

	@Override
	public void finish() {
		// Removes this screen from the application's activity list before closing, and plays the
		// reverse of the slide used in onCreate.
		MyApplication.getInstance().removeActivity(ZiliaoDetail.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	public void goBack() {
		exitToHome();
	}

	public final void exitToHome() {
		// Only a screen opened from a push that is the sole entry in the activity list goes to
		// TabHostAct with CLEAR_TOP; otherwise it just closes.
		if (!fromPush || MyApplication.activityList.size() > 1) {
			finish();
			return;
		}
		Intent intent = new Intent(this, TabHostAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	// ======================================================================
	// ListView
	// ======================================================================

	/**
	 * 初始化ListView
	 */
	public void initList() {

		// Created on the main thread, so messages from DongtaiCallback are handled where views may
		// be changed.
		mHandler = new ListHandler();
		items = new ArrayList<LargeRecord>();
		tempItems = new ArrayList<LargeRecord>();
		adapter = new ZiliaoAdapter(ZiliaoDetail.this, items, "");
		// With stored credentials, the feed waits for auto-login: codes 0 and 3 show the returned
		// error, 1 a timeout, 2 loads the first page. msgRequestPending blocks the send-message
		// button until the login ends.
		if (!spUtil.getString("uid").equals("")
				&& !spUtil.getString("loginautokey").equals("")) {
			msgRequestPending = true;
			AppUtils.autoLogin(ZiliaoDetail.this, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					// Login may finish after the screen is destroyed; nothing is touched then.
					if (isClosed) {
						return;
					}

					Bundle data;
					switch (msg.what) {
					case 0:
						data = msg.getData();
						showToast(data.getString("errorStr"));
						msgRequestPending = false;
						break;
					case 1:
						showToast("请求超时，请检查网络后重试");
						msgRequestPending = false;
						break;
					case 2:
						// 自动登录操作完成
						msgRequestPending = false;
						if (isClosed) {
							return;
						}
						loadDongtaiData();
						break;

					case 3:
						showToast(msg.getData().getString("errorStr"));
						msgRequestPending = false;
						break;
					}
				}

			});
		} else {
			// With no stored login the send bar is shown and the feed loads straight away.
			sendMsgLayout.setVisibility(View.VISIBLE);
			loadDongtaiData();
		}

	}

	public boolean msgRequestPending = false;

	/**
	 * Receives scroll events from InfiniteScrollListener; onFlingChanged puts the adapter into
	 * noPicMode while flinging, and the next onScroll turns it off and loads images for rows drawn
	 * meanwhile.
	 */
	public class ScrollListener implements InfiniteScrollListener.ScrollCallback {

		@Override
		public void onScrollStarted() {
			adapter.enabled = false;
		}

		@Override
		public void onScroll(int firstVisibleItem, int lastVisibleItem) {
			// 首条数据为0，隐藏回到顶部按钮
			if (firstVisibleItem == 0) {
				scrollTopLayout.setVisibility(View.GONE);
			} else if (content_listview.getLastVisiblePosition() >= 6) {
				// getLastVisiblePosition counts the header row, so the button appears once list
				// position 6 or later is on screen.
				scrollTopLayout.setVisibility(View.VISIBLE);
			}
			// Runs once after a fling ends: noPicMode is reset first, and images are reloaded only
			// when the visible range differs from the one already filled.
			if (adapter.noPicMode) {
				adapter.setNoPicMode(false);
				if (firstVisibleItem != rangeStart
						|| lastVisibleItem != rangeEnd) {
					// List positions include the header at 0, so the item index is position minus
					// 1, clamped to 0. Example: firstVisibleItem 3 and lastVisibleItem 8 reload
					// items 2 to 7; the loop also stops at items.size().
					int start = firstVisibleItem - 1;

					start = start < 0 ? 0 : start;
					if (adapter != null) {
						for (int i = start; i < lastVisibleItem
								&& i < items.size(); i++) {
							LargeRecord record = items.get(i);

							// Row views are found by tags built from the item index; a row not
							// currently laid out gives null and is skipped.
							ImageView headPicImageView = (ImageView) content_listview
									.findViewWithTag(i + "avatar");
							if (headPicImageView != null) {
								// postcode holds the avatar URL stored by handleOkResult.
								String imageUrl = record.getPostcode();
								adapter.imageLoader.displayImage(imageUrl,
										headPicImageView,
										adapter.avatarOptions,
										adapter.imageListener);
							}

							ArrayList<String> attachs = record.getTagNames();
							// At most three attachments are shown. Example: 5 attachments count as
							// 3; 1 uses the single image view; 2 fills two of the three views and
							// hides the third.
							int allAttachsSize = 0;
							if (AppUtils.isListNotEmpty(attachs)) {
								allAttachsSize = attachs.size() > 3 ? 3 : attachs
										.size();
							}
							if (allAttachsSize > 0) {
								if (allAttachsSize == 1) {
									ImageView imageView = (ImageView) content_listview
											.findViewWithTag(i + "_1single");
									if (imageView != null) {
										imageView.setVisibility(View.VISIBLE);
										String url = attachs.get(0);
										if (AppUtils.isNotBlank(url)) {
											// Attachment names are prefixed with
											// ApiConstants.channelId; blank names get the
											// no-picture placeholder instead.
											String path = ApiConstants.channelId
													+ url;
											imageLoader.displayImage(
													path,
													imageView,
													adapter.imageOptions,
													adapter.imageListener);
										} else {
											imageView
													.setImageResource(R.drawable.pic_loading_nopic);
										}
									}
								} else {
									ImageView img_1 = (ImageView) content_listview
											.findViewWithTag(i + "_1");
									ImageView img_2 = (ImageView) content_listview
											.findViewWithTag(i + "_2");
									ImageView img_3 = (ImageView) content_listview
											.findViewWithTag(i + "_3");
									// All three views must exist, since the loop below indexes
									// them by position.
									if (img_1 != null && img_2 != null
											&& img_3 != null) {
										ImageView[] imageViews = { img_1,
												img_2, img_3 };

										for (int j = 0; j < allAttachsSize
												&& j < attachs.size(); j++) {
											imageViews[j]
													.setVisibility(View.VISIBLE);
											String url = attachs.get(j);
											if (AppUtils.isNotBlank(url)) {
												String path = ApiConstants.channelId
														+ url;
												imageLoader.displayImage(
														path,
														imageViews[j],
														adapter.imageOptions,
														adapter.imageListener);
											} else {
												imageViews[j]
														.setImageResource(R.drawable.pic_loading_nopic);
											}
										}
										// INVISIBLE rather than GONE keeps the empty slots taking
										// their space in the row.
										if (allAttachsSize < 3) {
											for (int j = allAttachsSize; j < 3; j++) {
												imageViews[j]
														.setVisibility(View.INVISIBLE);
											}
										}
									}
								}
							}
						}
						// Remembers the filled range so a repeat onScroll with the same range
						// skips the work.
						rangeStart = firstVisibleItem;
						rangeEnd = lastVisibleItem;
					}
				}
			} else {
				// Outside noPicMode the range is forgotten, so the reload after the next fling
				// runs whatever the range.
				rangeStart = -1;
				rangeEnd = -1;
			}

		}

		@Override
		public void onScrolled() {
			// Position 0 is the profile header once added; the white bar shows until its top has
			// moved 180dp up, then the yellow bar takes over. Example: a header top of -200dp
			// shows yellow, -100dp shows white. Any deeper first position shows yellow.
			if (content_listview.getFirstVisiblePosition() == 0) {
				View firstChildView = content_listview.getChildAt(0);
				if (firstChildView != null
						&& firstChildView.getTop() <= -DisplayUtils.dpToPx(
								ZiliaoDetail.this, 180.0F)) {
					whiteHeadLayout.setVisibility(View.GONE);
					yellowLayout.setVisibility(View.VISIBLE);
				} else {
					whiteHeadLayout.setVisibility(View.VISIBLE);
					yellowLayout.setVisibility(View.GONE);
				}
			} else {
				whiteHeadLayout.setVisibility(View.GONE);
				yellowLayout.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onReachBottom(boolean isAtTheListBottom) {
			// Requests the next page only when no request is running; loadDongtaiData also returns
			// when isCanLoadMore is false.
			if (isAtTheListBottom && !requestShumengHao) {
				loadDongtaiData();
			}
		}

		@Override
		public void onScrollStateChanged(int scrollState) {
		}

		@Override
		public void onFlingChanged(boolean busy) {
			// While flinging the adapter skips images; onScroll reloads them after the fling.
			adapter.setNoPicMode(busy);

		}
	}

	/**
	 * 当加载完成时，页面监听响应
	 * 
	 */
	@SuppressLint("HandlerLeak")
	public class ListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Server reported an error: on page 1 the screen closes, on later pages the loaded
			// rows stay.
			case MSG_TYPE_HIDE_LOADING_TOAST_FINISH:
				loadingLayout.setVisibility(View.GONE);
				ToastUtil.show(ZiliaoDetail.this, msg.getData().getString(
						KEY_ERROR_STRING));
				if (currentPage == 1) {
					finish();
				}
				break;
			// 请求超时
			case MSG_TYPE_HIDE_LOADING_TOAST:
				// Timeout: hides the list, shows the no-network layout with its refresh button,
				// and closes the screen if nothing was loaded yet.
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
				content_listview.setVisibility(View.GONE);
				noWifiLayout.setVisibility(View.VISIBLE);
				ToastUtil.showNetworkError(ZiliaoDetail.this);
				if (currentPage == 1) {
					finish();
				}
				break;
			case MSG_TYPE_HIDE_LOADING_NO_DATA:
				// A "no" flag ends paging, hides the footer spinner and sets the footer text from
				// the dongtai code.
				if (msg.getData().getString(KEY_IF_HAVE_NEXT_PAGE)
						.equals("no")) {
					isCanLoadMore = false;

					getmore_progressbar.setVisibility(View.GONE);

					refreshEmptyHint();
				}
				// tempItems already holds every earlier page, so refilling items from it gives the
				// adapter the whole feed.
				items.clear();
				items.addAll(tempItems);
				loadingLayout.setVisibility(View.GONE);
				// The list update runs 1ms later in its own message; unlike PRELOAD this case also
				// sets the adapter and leaves requestShumengHao set.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						content_listview.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
						content_listview.setAdapter(adapter);
						currentPage++;
					}
				}, 1);

				break;
			// 解析失败
			case MSG_TYPE_PARSE_FAILED:
				// Parse failure stops paging for good and shows the network error tip.
				isCanLoadMore = false;

				getmore_progressbar.setVisibility(View.GONE);
				refreshEmptyHint();
				loadingLayout.setVisibility(View.GONE);
				showNetworkErrorTip();
				break;
			// 刷新
			case MSG_TYPE_HIDE_LOADING_PRELOAD:
				if (msg.getData().getString(KEY_IF_HAVE_NEXT_PAGE)
						.equals("no")) {
					isCanLoadMore = false;

					getmore_progressbar.setVisibility(View.GONE);
					refreshEmptyHint();

				}
				// Same refill as above; the footer text is set before the rows are shown.
				items.clear();
				items.addAll(tempItems);
				loadingLayout.setVisibility(View.GONE);
				// currentPage and requestShumengHao change in the same runnable, so the next
				// request asks for the following page.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						content_listview.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
						currentPage++;
						requestShumengHao = false;
					}
				}, 1);
				break;
			default:
				break;
			}

		}

	}

	// ======================================================================
	// 网络请求
	// ======================================================================

	// 加载动态页
	public class DongtaiCallback implements ResultCallback {

		@Override
		public void handleTimeOut() {
			// Each callback checks isClosed first, so a response arriving after onDestroy changes
			// no views or flags.
			if (isClosed) {
				return;
			}

			// Clearing the flag lets the refresh button retry the same page.
			requestShumengHao = false;
			mHandler.sendEmptyMessage(MSG_TYPE_HIDE_LOADING_TOAST);
		}
		

		@Override
		public void handleUnknowResult(String json) {
			if (isClosed) {
				return;
			}

			// The raw response text becomes the toast message.
			requestShumengHao = false;
			Message msg = Message.obtain();
			Bundle data = new Bundle();
			data.putString(KEY_ERROR_STRING, json);
			msg.setData(data);
			msg.what = MSG_TYPE_HIDE_LOADING_TOAST_FINISH;
			mHandler.sendMessage(msg);
		}

		@Override
		public void handleOkResult(JSONObject result) {
			if (isClosed) {
				return;
			}

			// Every message starts with a "yes" next-page flag; later branches overwrite it with
			// "no".
			try {
				Message msg = Message.obtain();
				Bundle data;

				data = new Bundle();
				data.putString(KEY_IF_HAVE_NEXT_PAGE, "yes");
				msg.setData(data);
				// Page 1 carries the profile in a userinfo array; a blank value or an empty array
				// closes the screen, since the header cannot be drawn.
				if (currentPage == 1) {
					// 解析个人信息
					if (AppUtils.isBlank(result.getString("userinfo"))) {
						showToast("获取数据失败");
						finish();
						return;
					}

					JSONArray array = result.getJSONArray("userinfo");
					if (array != null && array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						avatar = obj.getString("avatar");
						// The avatar URL gets AppConstants.CURRENT_SHARE_TITLE as a query string
						// before AppUtils.identity processes it.
						avatar = avatar + "?" + AppConstants.CURRENT_SHARE_TITLE;
						avatar = AppUtils.identity(ZiliaoDetail.this, avatar);
						username = obj.getString("username");
						yellow_title_tv.setText(username);
						String huatie_str = obj.getString("threads");
						String weiwang = obj.getString("extcredits1");
						String fengyeb = obj.getString("extcredits2");
						String jinbi = obj.getString("extcredits3");

						// Blank counts show as "0".
						huatie_str = AppUtils.isBlank(huatie_str) ? "0"
								: huatie_str;
						weiwang = AppUtils.isBlank(weiwang) ? "0" : weiwang;
						fengyeb = AppUtils.isBlank(fengyeb) ? "0" : fengyeb;
						jinbi = AppUtils.isBlank(jinbi) ? "0" : jinbi;

						jinbicount_textview.setText(jinbi);
						String level = obj.getString("groupid");

						// dongtai is kept for refreshEmptyHint and the "4" check below, and is
						// sent back with every later page request.
						dongtai = obj.getString("dongtai");
						imageLoader.displayImage(avatar, userHeadimgView,
								avatarImageOpts, null);
						imageLoader.displayImage(avatar, topimageView,
								topImageOpts, null);
						usernameView.setText(username);
						huaticount_textview.setText(huatie_str);
						weiwangcount_textview.setText(weiwang);
						fengyecount_textview.setText(fengyeb);
						// Level 0 or blank hides the badge; otherwise it reads "LV" plus the
						// level, coloured by bands 1–5, 6–10, 11–13, 14–15, single colours for 16
						// to 19, and one for 20 and above. Example: "12" falls into the 11–13
						// band. Values below 1 keep the current background.
						if (!AppUtils.isBlank(level) && !level.equals("0")) {
							levelTextView.setVisibility(View.VISIBLE);
							levelTextView.setText("LV" + level);
							int levelInt = Integer.parseInt(level);
							if (levelInt >= 1 && levelInt <= 5) {
								levelTextView.setBackgroundColor(0xffffab21);
							} else if (levelInt >= 6 && levelInt <= 10) {
								levelTextView.setBackgroundColor(0xff8bb64c);
							} else if (levelInt >= 11 && levelInt <= 13) {
								levelTextView.setBackgroundColor(0xff53c0e1);
							} else if (levelInt >= 14 && levelInt <= 15) {
								levelTextView.setBackgroundColor(0xfff29c9f);
							} else if (levelInt == 16) {
								levelTextView.setBackgroundColor(0xff007f36);
							} else if (levelInt == 17) {
								levelTextView.setBackgroundColor(0xff9788c9);
							} else if (levelInt == 18) {
								levelTextView.setBackgroundColor(0xffebde00);
							} else if (levelInt == 19) {
								levelTextView.setBackgroundColor(0xff0169b3);
							} else if (levelInt >= 20) {
								levelTextView.setBackgroundColor(0xffe60012);
							}

						} else {
							levelTextView.setVisibility(View.GONE);
						}

						// The header is added before setAdapter, which older ListView versions
						// require, and then sits at list position 0.
						content_listview.addHeaderView(topView);
						content_listview.setVisibility(View.VISIBLE);
						content_listview.setAdapter(adapter);
						loadingLayout.setVisibility(View.GONE);
						loadingImage.stopSpinning();
						// Own profile: no send bar, and the scroll-to-top button moves to the
						// bottom.
						if(spUtil.getString("uid").equals(users_id)){
							sendMsgLayout.setVisibility(View.GONE);
							((RelativeLayout.LayoutParams) scrollTopLayout.getLayoutParams())
							.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						}else{
							sendMsgLayout.setVisibility(View.VISIBLE);											
						}
					} else {
						showToast("获取数据失败");
						finish();
						return;
					}
				}

				// res is either a row array or a blank or "0" value meaning no rows can be shown.
				String res = result.getString("res");
				if (AppUtils.isBlank(res) || res.equals("0")) {
					// On page 1 the footer is removed and a message replaces the feed; no handler
					// message is sent, so currentPage stays 1 and paging stops.
					if (currentPage == 1) {
						content_listview.removeFooterView(footerView);
						nodata_layout.setVisibility(View.VISIBLE);
						nodata_msg_textview.setText("当前用户不允许展示动态");
						isCanLoadMore = false;
						requestShumengHao = false;
						return;
					} else {
						// Later pages end paging through the normal PRELOAD path, which re-shows
						// the existing rows.
						data.putString(KEY_IF_HAVE_NEXT_PAGE, "no");
						msg.what = MSG_TYPE_HIDE_LOADING_PRELOAD;
						mHandler.sendMessage(msg);
					}
				} else {
					JSONArray array = result.getJSONArray("res");
					
					if ((array == null || array.length() == 0)) {
						if (currentPage == 1) {
							content_listview.removeFooterView(footerView);
							nodata_layout.setVisibility(View.VISIBLE);
							nodata_msg_textview.setText("无动态");
							isCanLoadMore = false;
							requestShumengHao = false;
							return;
						} else {
							data.putString(KEY_IF_HAVE_NEXT_PAGE, "no");
							msg.what = MSG_TYPE_HIDE_LOADING_PRELOAD;
							mHandler.sendMessage(msg);
						}
					} else {
						// Code "4" ends paging after the first non-empty page; otherwise a page
						// shorter than FEED_PAGE_SIZE does. Example: 3 rows send "no"; 5 rows send
						// "yes", and the next request may return an empty page.
						if (AppUtils.isNotBlank(dongtai) && dongtai.equals("4")) {
							data.putString(KEY_IF_HAVE_NEXT_PAGE, "no");
						} else {
							if (array.length() < FEED_PAGE_SIZE) {
								data.putString(KEY_IF_HAVE_NEXT_PAGE, "no");
							}
						}
						for (int i = 0; i < array.length(); i++) {

							JSONObject jsonObject = array.getJSONObject(i);
							String tid = jsonObject.getString("tid");
							// Every row gets users_id and, below, the profile avatar rather than
							// per-row values.
							String uid = users_id;
							String from = jsonObject.getString("author");
							String time = jsonObject.getString("dateline");
							String liuyans = jsonObject.getString("replies");
							liuyans = AppUtils.isBlank(liuyans) ? "0" : liuyans;
							String title = jsonObject.getString("subject");
							String category_id = jsonObject.getString("fid");

							String forumName = ForumQuotaManager
									.forumNameById(category_id);
							String message = "";
							// description may be absent or null; message then stays empty and no
							// body is built.
							if (!jsonObject.isNull("description")) {
								message = jsonObject.getString("description");
							}
							LargeRecord largeRecorde = new LargeRecord();

							// attachs is read only when present and non-blank; each element's
							// attachment field is collected, and an empty array leaves the record
							// without tag names.
							if (!jsonObject.isNull("attachs")
									&& AppUtils.isNotBlank(jsonObject
											.getString("attachs"))) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("attachs");
								ArrayList<String> attachList = new ArrayList<String>();
								for (int j = 0; j < jsonArray.length(); j++) {
									String aattahc = jsonArray.getJSONObject(j)
											.getString("attachment");
									attachList.add(aattahc);
								}
								if (attachList.size() > 0) {
									largeRecorde.setTagNames(attachList);
								}
							}
							// Mapping read by ZiliaoAdapter and onItemClick: region holds tid,
							// street the uid, givenName the author, familyName the dateline,
							// mobile the reply count, fax the subject, serial the forum id, city
							// the forum name, postcode the avatar.
							largeRecorde.setRegion(tid);
							largeRecorde.setStreet(uid);
							largeRecorde.setGivenName(from);
							largeRecorde.setFamilyName(time);
							largeRecorde.setMobile(liuyans);
							largeRecorde.setFax(title);
							largeRecorde.setSerial(category_id);
							largeRecorde.setCity(forumName);
							largeRecorde.setPostcode(avatar);
							// body gets buildRichText's result, which is null when no emoticon
							// matched; website keeps the raw text either way.
							if (AppUtils.isNotBlank(message)) {
								CharSequence spannable = buildRichText(message);
								largeRecorde.setBody(spannable);
							}
							largeRecorde.setWebsite(message);

							String recommendAdd = jsonObject
									.getString("recommend");
							// Blank recommend counts become "0".
							recommendAdd = AppUtils.isBlank(recommendAdd) ? "0"
									: recommendAdd;
							largeRecorde.setComment(recommendAdd);
							// Rows reach the adapter only when ListHandler copies tempItems into
							// items.
							tempItems.add(largeRecorde);

						}
						msg.what = MSG_TYPE_HIDE_LOADING_PRELOAD;
						mHandler.sendMessage(msg);
					}
				}
			} catch (JSONException e) {
				// A missing or mistyped field sends PARSE_FAILED with the raw JSON and clears the
				// in-flight flag; rows parsed before the failure stay in tempItems.
				Message message = Message.obtain();
				Bundle data = new Bundle();
				data.putString("json", result.toString());
				message.setData(data);
				message.what = MSG_TYPE_PARSE_FAILED;
				mHandler.sendMessage(message);
				requestShumengHao = false;
			}
			// On the normal path the single-request flag is cleared by the handler once the page
			// is counted: the layout pass that the new rows trigger runs before the handler's
			// message and would otherwise ask for the same page again.
		}

		@Override
		public void handleErrorStr(String errorStr) {
			if (isClosed) {
				return;
			}

			// Same error path as handleUnknowResult, with the error string as the toast text.
			requestShumengHao = false;
			Message msg = Message.obtain();
			Bundle data = new Bundle();
			data.putString(KEY_ERROR_STRING, errorStr);
			msg.setData(data);
			msg.what = MSG_TYPE_HIDE_LOADING_TOAST_FINISH;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Footer text after the last page, chosen by the dongtai code: "4" names a limit of the latest
	 * ten posts, "3" the latest three days, "2" the latest half year, anything else says there are
	 * no more posts.
	 */
	public final void refreshEmptyHint() {
		if (dongtai.equals("4")) {
			getmore_textview.setText("当前用户仅展示最近十条动态");
		} else if (dongtai.equals("3")) {
			getmore_textview.setText("当前用户仅展示最近三天动态");
		} else if (dongtai.equals("2")) {
			getmore_textview.setText("当前用户仅展示最近半年动态");
		} else {
			getmore_textview.setText("当前用户没有更多动态了");
		}
	}

	/**
	 * Set in onDestroy; the feed and login callbacks check it before touching views.
	 */
	public boolean isClosed = false;

	/**
	 * Loads the next page; called from initList, the refresh button and onReachBottom.
	 */
	public final void loadDongtaiData() {
		if (!this.isLoggedIn()) {
			this.showNoNetworkTip();
			return;
		}

		noWifiLayout.setVisibility(View.GONE);

		// noWifiLayout is hidden first, even when paging has already ended.
		if (!isCanLoadMore) {
			return;
		}
		// One request at a time; the flag is cleared by the callback's error and empty-first-page
		// paths, or by ListHandler's PRELOAD runnable.
		if (!requestShumengHao) {
			requestShumengHao = true;
			// The full-screen spinner appears only while nothing has been loaded yet.
			if (tempItems.size() == 0) {

				content_listview.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				loadingImage.startSpinning();
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("page", currentPage + "");
			params.put("uid", users_id);
			params.put("controlAction", "forum/dongtai");
			// The first request sends an empty dongtai; the code received on page 1 goes with
			// every later page.
			if (currentPage == 1) {
				dongtai = "";
			}
			params.put("dongtai", dongtai);
			params.put("sessionid", spUtil.getString("userSessionID"));
			// 15 second timeout; results arrive in a new DongtaiCallback.
			HttpHelper.postDefault(this, params, 15 * 1000,
					new DongtaiCallback());
		}

	}

	/**
	 * True while the report dialog is open or a report request, or its re-login, is running.
	 */
	public boolean reporting = false;

	public final void submitReport() {
		// Returns while a report is pending, so the confirm button resets reporting before calling
		// this.
		if (reporting) {
			return;
		}
		reporting = true;
		showLoading2("举报中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "forum/userjubao");
		params.put("userid", users_id);
		params.put("sessionid", spUtil.getString("userSessionID"));
		// Each callback first dismisses the loading dialog and resets reporting.
		HttpHelper.postDefault(this, params, 0, new ResultCallback() {

			@Override
			public void handleTimeOut() {
				dismissLoading();
				reporting = false;
				showToast("请求超时，请检查网络后再试");
			}

			@Override
			public void handleUnknowResult(String json) {
				dismissLoading();
				reporting = false;
				showToast(json);
			}

			@Override
			public void handleOkResult(JSONObject result) {
				dismissLoading();
				reporting = false;
				showToast("举报成功");
			}

			@Override
			public void handleErrorStr(String errorStr) {
				dismissLoading();
				reporting = false;
				// forceRelogin clears the stored login and opens LoginAct; forceloginauto clears
				// only the session id and retries the report after auto-login.
				if (errorStr.equals("forceRelogin")) {
					spUtil.putString("loginautokey", "");
					spUtil.putString("uid", "");
					spUtil.putString("user_name", "");
					spUtil.putString("userSessionID", "");
					startActivity(new Intent(ZiliaoDetail.this, LoginAct.class));
					finish();
				} else if (errorStr.equals("forceloginauto")) {
					// reporting stays true during auto-login so further taps are ignored; code 2
					// resets it first because submitReport returns early while it is set.
					reporting = true;
					spUtil.putString("userSessionID", "");
					AppUtils.autoLogin(ZiliaoDetail.this, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 0:
								reporting = false;
								showToast(msg.getData().getString("errorStr"));
								break;
							case 1:
								reporting = false;
								showToast("请求超时，请检查网络后重试");
								break;
							case 2:
								// 自动登录操作完成
								reporting = false;
								submitReport();
								break;
							case 3:
								reporting = false;
								showToast(msg.getData().getString("errorStr"));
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

	// ======================================================================
	// 控件初始化
	// ======================================================================

	public MoreMenuPopup moreMenuPW;
	public LinearLayout whiteHeadLayout;

	public void initView() {

		// 没网络
		noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi);
		// 刷新button
		refreshBtn = (TextView) findViewById(R.id.tv_refresh);
		// 加载中
		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
		refreshBtn.setOnClickListener(this);
		loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();

		// ListView
		content_listview = (ListView) findViewById(R.id.listview);
		footerView = View.inflate(this, R.layout.listview_footer_ziliaodetail,
				null);
		getmore_progressbar = (ProgressBar) footerView
				.findViewById(R.id.getmore_progressbar);
		getmore_textview = (TextView) footerView
				.findViewById(R.id.getmore_textview);
		// Footer added as not selectable, so taps on it do not reach onItemClick.
		content_listview.addFooterView(footerView, null, false);
		content_listview.setOnItemClickListener(this);

		// 无数据
		nodata_layout = (LinearLayout) findViewById(R.id.ll_nodata);
		nodata_layout.setVisibility(View.GONE);
		nodata_msg_textview = (TextView) findViewById(R.id.tv_nodata_msg);
		nodata_msg_textview.setText("暂无动态");

		// 头部布局
		topView = View.inflate(this, R.layout.inc_ziliao_header, null);
		userHeadimgView = (ImageView) topView.findViewById(R.id.img_avatar);
		usernameView = (TextView) topView.findViewById(R.id.tv_username);
		usernameView.setText("");
		levelTextView = (TextView) topView.findViewById(R.id.tv_level);
		huaticount_textview = (TextView) topView.findViewById(R.id.tv_huati_num);
		weiwangcount_textview = (TextView) topView
				.findViewById(R.id.tv_weiwang_num);
		fengyecount_textview = (TextView) topView
				.findViewById(R.id.tv_fengyebi_num);
		topimageView = (ImageView) topView.findViewById(R.id.img_bg);
		jinbicount_textview = (TextView) topView.findViewById(R.id.tv_jinbi_num);
		jubaoLayout = (LinearLayout) topView.findViewById(R.id.ll_jubao);
		jubaoLayout.setOnClickListener(this);

		// 发消息框
		sendMsgLayout = (LinearLayout) this.findViewById(R.id.ll_send_msg);
		sendMsgLayout.setOnClickListener(this);
		sendMsgLayout.setVisibility(View.GONE);

		// 回顶部按钮
		scrollTopLayout = (LinearLayout) findViewById(R.id.ll_arrow_up);
		scrollTopLayout.setVisibility(View.GONE);
		scrollTopLayout.setOnClickListener(this);

		whiteHeadLayout = (LinearLayout) findViewById(R.id.ll_head_white);
		yellowLayout = (LinearLayout) findViewById(R.id.ll_head_yellow);
		// The scrolled title bar gets its white background in code.
		yellowLayout.setBackgroundColor(0xffffffff);

		// 头部左边返回键
		RelativeLayout yellow_topback_btn = (RelativeLayout) whiteHeadLayout
				.findViewById(R.id.btn_left);
		RelativeLayout yellow_left_btn = (RelativeLayout) yellowLayout
				.findViewById(R.id.btn_left);
		yellow_topback_btn.setOnClickListener(this);
		yellow_left_btn.setOnClickListener(this);
		// 头部右边一组按钮
		RelativeLayout whiteright_rl = (RelativeLayout) whiteHeadLayout
				.findViewById(R.id.btn_right);
		RelativeLayout yellow_right_btn = (RelativeLayout) yellowLayout
				.findViewById(R.id.btn_right);
		whiteright_rl.setOnClickListener(this);
		yellow_right_btn.setOnClickListener(this);

		ImageView leftImageView = (ImageView) whiteHeadLayout
				.findViewById(R.id.img_back);
		leftImageView.setBackgroundResource(R.drawable.zhuanti_back_icon_white);
		ImageView rightImageView = (ImageView) whiteHeadLayout
				.findViewById(R.id.img_more);
		rightImageView.setBackgroundResource(R.drawable.icon_more_white);
		// whiteline anchors the more-menu popup for both bars.
		whiteline = (TextView) whiteHeadLayout.findViewById(R.id.tv_line);
		whiteline.setVisibility(View.INVISIBLE);
		RelativeLayout rightBgLayout = (RelativeLayout) whiteHeadLayout
				.findViewById(R.id.rl_right_bg);
		rightBgLayout.setBackgroundResource(R.drawable.bg_yellow_circle_new);

		// 头部标题
		yellow_title_tv = (TextView) yellowLayout.findViewById(R.id.tv_title);
		yellow_title_tv.setText("");

		// InfiniteScrollListener forwards list scroll events to ScrollListener.
		content_listview.setOnScrollListener(new InfiniteScrollListener(
				new ScrollListener()));
	}

	// ======================================================================
	// onClick
	// ======================================================================

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ll_back and btn_left share the back path through goBack.
		case R.id.ll_back:
		case R.id.btn_left:
			goBack();
			break;
		case R.id.tv_refresh:
			loadDongtaiData();
			break;
		case R.id.btn_right:
			moreMenuPW.toggle(whiteline);
			break;
		case R.id.ll_arrow_up:
			content_listview.setSelection(0);
			scrollTopLayout.setVisibility(View.GONE);
			break;

		case R.id.ll_jubao:
			// reporting is set once the dialog is built, so a second tap while it is open does
			// nothing; the confirm button, cancel button and dialog cancel each reset it.
			if (!this.isLoggedIn()) {
				this.showNoNetworkTip();
				return;
			}
			if (reporting) {
				return;
			}

			final ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage("是否举报该用户？");
			dialog.setPositiveButton("确定").setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Reset before submitReport, which would otherwise return at its own
							// reporting check.
							reporting = false;
							submitReport();
						}
					});
			dialog.setNegativeButton("取消").setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							reporting = false;
						}
					});
			dialog.getDialog().setOnCancelListener(
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							reporting = false;

						}
					});
			reporting = true;
			break;

		case R.id.ll_send_msg:
			if (!this.isLoggedIn()) {
				this.showNoNetworkTip();
				return;
			}
			// Ignored while an auto-login started by initList or an earlier tap is still running.
			if (msgRequestPending) {
				return;
			}
			// Without stored credentials opens LoginAct; otherwise refreshes the session first and
			// opens PostMsg with the profile user's name on success.
			if (spUtil.getString("uid").equals("")
					|| spUtil.getString("loginautokey").equals("")) {
				startActivity(new Intent(this, LoginAct.class));
			} else {
						msgRequestPending = true;
						AppUtils.autoLogin(ZiliaoDetail.this, new Handler() {

							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);

								if (isClosed) {
									return;
								}

								Bundle data;
								switch (msg.what) {
								case 0:
									data = msg.getData();
									showToast(data.getString("errorStr"));
									msgRequestPending = false;
									break;
								case 1:
									showToast("请求超时，请检查网络后重试");
									msgRequestPending = false;
									break;
								case 2:
									// 自动登录操作完成
									msgRequestPending = false;
									if (isClosed) {
										return;
									}
									Intent intent = new Intent();
									intent.setClass(ZiliaoDetail.this,
											PostMsg.class);
									intent.putExtra("username", username);
									startActivity(intent);
									break;

								case 3:
									showToast(msg.getData().getString("errorStr"));
									msgRequestPending = false;
									break;
								}
							}

						});
					}

			break;
		default:
			break;

		}
	}

	// ======================================================================
	// 点击跳转详情页
	// ======================================================================

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header, so row n of items sits at list position n + 1; header taps are
		// ignored.
		int positionTemp = position - 1;
		if (positionTemp >= 0) {
			String tid = items.get(positionTemp).getRegion();
			Intent intent = new Intent(this, ForumDetail.class);
			intent.putExtra("tid", tid);
			startActivity(intent);
		}

	}

	/**
	 * Turns emoticon codes into inline images: each FaceTable entry whose title occurs in the text
	 * is replaced by an img tag whose src is the entry's size value, read back as a drawable
	 * resource id. Returns null when the text is blank or no title occurs.
	 */
	public CharSequence buildRichText(String strBefore) {
		String strAfter = strBefore;
		boolean hasFace = false;

		if (AppUtils.isNotBlank(strBefore)) {
			for (int i = 0; i < FaceTable.allFaceSets.length; i++) {
				for (int j = 0; j < FaceTable.allFaceSets[i].length; j++) {
					TaggedMessage faceMessage = FaceTable.allFaceSets[i][j];
					String faceCh = faceMessage.getTitle();
					// replace swaps every occurrence of the title at once.
					if (strAfter.indexOf(faceCh) != -1) {
						strAfter = strAfter.replace(faceCh, "<img src='"
								+ faceMessage.getSize() + "'/>");
						hasFace = true;
					}
				}
			}
		}

		if (hasFace) {
			return Html.fromHtml(strAfter, new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable;
					try {
						// A src that does not parse as a number yields a null drawable.
						drawable = getResources().getDrawable(Integer.parseInt(source));
					} catch (NumberFormatException e) {
						return null;
					}
					int width = drawable.getIntrinsicWidth();
					int height = drawable.getIntrinsicHeight();
					float targetHeight = 20.0F;
					targetHeight = DisplayUtils.dpToPx(ZiliaoDetail.this,
							targetHeight);
					// Scales to 20dp height keeping the aspect ratio. Example: a 40x40 drawable at
					// 3 pixels per dp targets 60px and becomes 60x60; at 2 pixels per dp it
					// already measures 40px and stays unchanged.
					if (height != targetHeight) {
						width = (int) (width * (targetHeight / height));
						height = (int) targetHeight;
					}
					drawable.setBounds(0, 0, width, height);
					return drawable;
				}
			}, null);
		}

		return null;
	}

	// ======================================================================
	// 按键监听
	// ======================================================================

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs goBack and is not passed to super, so the default back handling does
		// not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the success toast only when isLoggedIn is true.
	 */
	public void showReportSuccess() {
		if (!this.isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		showToast("举报成功");
	}

	/**
	 * Builds a confirm dialog whose confirm button records users_id under PAGE_KEY_ZILIAO, the key
	 * onCreate checks before loading this profile.
	 */
	public void showBlockConfirm() {
		final ConfirmDialog dialog = new ConfirmDialog(
				this);
		dialog.setMessage("是否需要永久屏蔽该内容？");
		dialog.setNegativeButton("取消").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setPositiveButton("确定").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						AppUtils.blockContent(ZiliaoDetail.this, PAGE_KEY_ZILIAO,
								users_id);
					}
				});
	}
}

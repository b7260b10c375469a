/*
 * Drives one tab of the forum home page: it inflates the list layout and a header, fetches thread
 * pages through the forum/forumdisplay5.7 action, and turns each JSON response into ContactItem
 * rows, with ad rows spliced in after the fourth thread and every five threads after that.
 * Requests go out through HttpHelper.postDefault. The result callbacks parse the response, fill
 * allThreads or the pendingThreads buffer, then post a numbered message to ThreadListHandler,
 * which copies allThreads into the adapter's threads list and advances page. The first page also
 * builds the header: announcement lists, a looping image banner timed by BannerHandler, a top ad
 * image, and a gift strip whose two labels swap on a timer once a lottery count arrives. Shared
 * flags such as loading, canLoad, headerLoaded, paused and detached gate the entry points, and
 * detached makes late network callbacks and timer ticks return without touching views.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.ForumDetail;
import com.selmevia.www.ForumDigestViewPager;
import com.selmevia.www.ForumGiftCenter;
import com.selmevia.www.ForumHome;
import com.selmevia.www.HotShanghu;
import com.selmevia.www.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import app.adapter.ForumHeaderAdapter;
import app.adapter.ForumListAdapter;
import app.common.FilterState;
import app.config2.AppConstants;
import app.config2.FaceTable;
import app.config2.ForumQuotaManager;
import image.ImageOptions;
import app.listener.ImageLoadListener;
import app.model.AdItem;
import app.model.ContactItem;
import app.model.NamedCount;
import app.model.NodeGroups;
import app.model.QuintetRecord;
import callback.ResultCallback;
import app.popup.ForumSortPopup;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumHomeView implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Holds the most recently constructed instance; every constructor call overwrites it.
	 */
	public static ForumHomeView instance;
	/**
	 * Interval in ms between gift-label swaps, used both for the next rotation tick and for the
	 * re-check while paused.
	 */
	public static final long ROTATE_DELAY = 3000L;
	/** 排序类型 */
	public String orderBy = "3";
	public BaseActivity activity;
	public View rootView;
	public LinearLayout noWifiLayout;
	public LinearLayout loadingLayout;
	public TextView refreshText;
	public LoadingImageView loadingImage;
	public PullToRefreshListView threadListView;
	public View headerView;
	public LinearLayout adsLayout;
	public ImageView adsImage;
	public LinearLayout hotShanghuLayout;
	public NoScrollListView gonggaoList, fuwuList;
	public TextView separatorText;
	public RelativeLayout bannerContainer;
	public ViewPager bannerPager;
	public LinearLayout dotLayout;
	public TextView bannerDescText;
	public TextView filterText;
	public TextView sortText;
	public ImageView filterIcon;
	public ImageView sortIcon;
	public LinearLayout sortLayout;
	/**
	 * Second copy of the sort bar, placed in rootView outside the list. onScroll shows it once the
	 * in-header sortLayout has scrolled away, so both copies get the same click handlers and the
	 * handler writes sortLabel to both.
	 */
	public LinearLayout hiddenSortLayout;
	public TextView hiddenFilterText;
	public TextView hiddenSortText;
	public ImageView hiddenFilterIcon;
	public ImageView hiddenSortIcon;
	public View footerView;
	public ProgressBar loadMoreProgress;
	public TextView loadMoreText;
	public LinearLayout giftLayout;
	public TextView noChoujiangText;
	public LinearLayout choujiangLayout;
	public TextView giftCenterText;
	public LinearLayout choujiangNumLayout;
	public TextView choujiangNumText;
	public BannerPagerAdapter bannerAdapter;
	/**
	 * Rows the adapter renders. This is the list given to ForumListAdapter in the constructor;
	 * after that it is only cleared and refilled from allThreads, never reassigned.
	 */
	public ArrayList<ContactItem> threads = new ArrayList<ContactItem>();
	/**
	 * FILTER_LABELS and DIGEST_VALUES are parallel by index, as are SORT_LABELS and SORT_VALUES;
	 * SORT_VALUES[0] is "3", the default orderBy.
	 */
	public static final String[] FILTER_LABELS = { "看帖", "精华帖", "高亮帖" };
	public static final String[] DIGEST_VALUES = { "0", "1", "2" };
	public static final String[] SORT_LABELS = { "智能排序", "发布时间排序", "回复时间排序" };
	public static final String[] SORT_VALUES = { "3", "1", "2" };
	/**
	 * Built from the gonggao_arr and quanban_arr lists of a header response; while one is still
	 * null, showHeader leaves the matching header list without an adapter.
	 */
	public NodeGroups gonggaoTopics;
	public NodeGroups fuwuTopics;
	/**
	 * All rows, threads plus ad rows, loaded since the last refresh. ThreadListCallback clears it,
	 * HomeDataCallback and loadNextPage append to it, and messages 1 and 4 mirror it into threads.
	 */
	public List<ContactItem> allThreads = new ArrayList<ContactItem>();
	/**
	 * 新帖 rows parsed from a page-2-or-later response that did not fit into the shown 40-row batch;
	 * loadNextPage hands them out 40 at a time without a request.
	 */
	public List<ContactItem> pendingThreads = new ArrayList<ContactItem>();
	public Handler mainHandler;
	public ForumListAdapter threadAdapter;
	public ForumHeaderAdapter gonggaoAdapter;
	public ForumHeaderAdapter fuwuAdapter;
	public String fid = "";
	public boolean hasGonggao = false;
	public boolean hasQuanban = false;
	public boolean hasCustomBlock = false;
	/**
	 * Values returned as mypostnum and mytid by a first-page response and sent with every later
	 * page request; loadNextPage blanks them when it asks for page 1.
	 */
	public String myPostNum = "";
	public String myTid = "";
	public String sortLabel = SORT_LABELS[0];
	/**
	 * firstLoadDone makes ensureLoaded a one-shot.
	 */
	public boolean firstLoadDone = false;
	public boolean dirty = false;
	public ImageOptions loadingOptions;
	public ImageOptions noPicOptions;
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
	public PrefsStore prefs;
	public Animation currentAnimation;
	/**
	 * headerAds are the ads spliced into the thread list, taken round-robin by adIndex. allAds
	 * receives every accepted ad as well and is only appended to in this class; HeaderDataCallback
	 * hands it to ForumQuotaManager.selectAds.
	 */
	public List<AdItem> headerAds = new ArrayList<AdItem>();
	public List<AdItem> allAds = new ArrayList<AdItem>();
	public Random random = new Random();
	public BannerHandler bannerHandler = null;
	/**
	 * Time of the last banner page selection, written by MSG_TOUCH; auto-scroll waits until
	 * SCROLL_DELAY has passed since it.
	 */
	public long lastBannerTouchTime = 0;
	/**
	 * One indicator per original topPics entry. Its size, not the pager's page count, is the
	 * modulus that maps a pager position back to a dot and a title.
	 */
	public List<View> dotViews;
	public List<View> bannerViews = new ArrayList<View>();
	/**
	 * Banner source list, cleared and refilled by each header response; setupBanner appends two
	 * copies to it when it holds exactly two entries.
	 */
	public List<AdItem> topPics = new ArrayList<AdItem>();
	/**
	 * Set by setPaused. While true, the banner and label timers keep ticking but skip advancing.
	 */
	public boolean paused = false;
	public int labelIndex = 0;
	/**
	 * Index 0 is the fixed gift-center caption, index 1 the lottery count text that
	 * LotteryCallback overwrites; labelIndex picks which of the two is showing.
	 */
	public List<String> giftLabels = new ArrayList<String>();
	/**
	 * Message 0 drives the label rotation. It advances labelIndex, wrapping to 0 at the end of
	 * giftLabels, and animateLabels queues the next tick, so one chain runs until
	 * removeMessages(0) or detached stops it.
	 */
	public Handler labelHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (detached) {
				return;
			}
			switch (msg.what) {
			case 0:
				if (!paused) {
					labelIndex++;
					if (labelIndex >= giftLabels.size()) {
						labelIndex = 0;
					}
					animateLabels();
				} else {
					// While paused, only re-arm the timer and leave labelIndex alone, so rotation
					// resumes from the same label.
					labelHandler.sendEmptyMessageDelayed(0, ROTATE_DELAY);
				}
				break;
			}
		}
	};
	/**
	 * lotteryRunning blocks overlapping lottery requests. lotteryCount is the last parsed count
	 * and decides whether the gift strip opens the lottery tab.
	 */
	public boolean lotteryRunning = false;
	public int lotteryCount = 0;
	public String hongbaoImageUrl = "";
	/**
	 * Formats ad post times; the constructor replaces it with whatever
	 * AppUtils.withVancouverTimeZone returns for it.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Order matters here: forumType must be set before initViews, which reads it to hide the sort
	 * bars for 热帖, and bannerHandler exists before any header response can call setupBanner.
	 * threads is recreated before the adapter is built, so the adapter gets the same list the
	 * handler later refills.
	 */
	public ForumHomeView(BaseActivity activity, String type) {
		this.activity = activity;
		instance = this;
		this.dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		this.bannerHandler = new BannerHandler(new WeakReference<ForumHomeView>(this));
		this.prefs = new PrefsStore(activity);
		this.dirty = false;
		this.forumType = type;
		this.firstLoadDone = false;
		this.rootView = View.inflate(activity, R.layout.forum_viewpager_item, null);
		initViews();
		this.mainHandler = new ThreadListHandler();
		this.threads = new ArrayList<ContactItem>();
		this.allThreads = new ArrayList<ContactItem>();
		this.threadAdapter = new ForumListAdapter(activity, threads, "");
		this.loadingOptions = new ImageOptions()//
				.placeholder(R.drawable.pic_loading_3)//
				.error(R.drawable.pic_loading_3)//
				.fallback(R.drawable.pic_loading_3);
		this.noPicOptions = new ImageOptions()//
				.placeholder(R.drawable.info_detail_nopic_big)//
				.error(R.drawable.info_detail_nopic_big)//
				.fallback(R.drawable.info_detail_nopic_big);
		// Loads the ad display counts before any request goes out; HeaderDataCallback reads
		// ForumQuotaManager.adCounts to drop ads.
		ForumQuotaManager.loadAdCounts(activity);
		// Seeds the two rotation labels; index 1 is a placeholder until LotteryCallback writes the
		// real count.
		giftLabels.add("Gift center");
		giftLabels.add("0次抽奖机会");
	}

	/**
	 * Looks up every view once and routes clicks to this object's onClick. The list footer holds
	 * the load-more progress bar and text, which messages 1 and 4 switch to the no-more-data
	 * state.
	 */
	public final void initViews() {
		noWifiLayout = (LinearLayout) rootView.findViewById(R.id.include_nowifi);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.include_loading);
		refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
		refreshText.setOnClickListener(this);
		loadingImage = (LoadingImageView) rootView.findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();
		threadListView = (PullToRefreshListView) rootView.findViewById(R.id.infos_list_view);
		footerView = View.inflate(activity, R.layout.listview_footer, null);
		loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		loadMoreText = (TextView) footerView.findViewById(R.id.getmore_textview);
		threadListView.setOnLoadListener(new ListScrollListener());
		// Pull-to-refresh reloads only after showHeader has run; before that the gesture only
		// closes the refresh indicator.
		threadListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!headerLoaded) {
					threadListView.onRefreshComplete();
				} else {
					loadThreads();
				}
			}
		});
		// The footer is added as not selectable, so it is not treated as a row.
		threadListView.addFooterView(footerView, null, false);
		threadListView.setOnItemClickListener(this);
		headerView = View.inflate(activity, R.layout.forum_home_header, null);
		adsLayout = (LinearLayout) headerView.findViewById(R.id.ll_ads);
		adsImage = (ImageView) headerView.findViewById(R.id.img_ads);
		adsImage.setOnClickListener(this);
		adsLayout.setVisibility(View.GONE);
		hotShanghuLayout = (LinearLayout) headerView.findViewById(R.id.rl_shanghu);
		hotShanghuLayout.setOnClickListener(this);
		giftLayout = (LinearLayout) headerView.findViewById(R.id.rl_haotie);
		giftLayout.setOnClickListener(this);
		gonggaoList = (NoScrollListView) headerView.findViewById(R.id.listview_gonggao);
		// A transparent selector removes the pressed highlight from both header lists.
		gonggaoList.setSelector(new ColorDrawable(0));
		fuwuList = (NoScrollListView) headerView.findViewById(R.id.listview_fuwu);
		fuwuList.setSelector(new ColorDrawable(0));
		separatorText = (TextView) headerView.findViewById(R.id.tv_line_fenban);
		bannerContainer = (RelativeLayout) headerView.findViewById(R.id.rl_imgScrollView);
		bannerPager = (ViewPager) headerView.findViewById(R.id.imgScrollView);
		dotLayout = (LinearLayout) headerView.findViewById(R.id.ll_dot);
		bannerDescText = (TextView) headerView.findViewById(R.id.tv_desc);
		filterText = (TextView) headerView.findViewById(R.id.textview_paixu_kantie);
		sortText = (TextView) headerView.findViewById(R.id.textview_paixu_paixu);
		filterIcon = (ImageView) headerView.findViewById(R.id.imageview_paixu_kantie_icon);
		sortIcon = (ImageView) headerView.findViewById(R.id.imageview_paixu_paixu_icon);
		filterText.setOnClickListener(this);
		sortText.setOnClickListener(this);
		filterIcon.setOnClickListener(this);
		sortIcon.setOnClickListener(this);
		sortText.setText(sortLabel);
		// The sticky bar holds its own copies of the filter and sort controls, looked up inside
		// hiddenSortLayout so the ids do not resolve to the in-header copies.
		hiddenSortLayout = (LinearLayout) rootView.findViewById(R.id.ll_paixu_hide);
		hiddenFilterText = (TextView) hiddenSortLayout.findViewById(R.id.textview_paixu_kantie);
		hiddenSortText = (TextView) hiddenSortLayout.findViewById(R.id.textview_paixu_paixu);
		hiddenFilterIcon = (ImageView) hiddenSortLayout.findViewById(R.id.imageview_paixu_kantie_icon);
		hiddenSortIcon = (ImageView) hiddenSortLayout.findViewById(R.id.imageview_paixu_paixu_icon);
		hiddenFilterText.setOnClickListener(this);
		hiddenSortText.setOnClickListener(this);
		hiddenFilterIcon.setOnClickListener(this);
		hiddenSortIcon.setOnClickListener(this);
		hiddenSortText.setText(sortLabel);
		sortLayout = (LinearLayout) headerView.findViewById(R.id.ll_paixu);
		// 热帖 tabs hide both sort bars. onScroll only toggles the sticky bar for 新帖, so here it
		// stays hidden.
		if (forumType.equals("热帖")) {
			sortLayout.setVisibility(View.GONE);
			hiddenSortLayout.setVisibility(View.GONE);
		}
		// Runs after both sort labels were already set. A saved order changes sortLabel and
		// orderBy here, but the visible labels only catch up when ThreadListHandler handles
		// message 1, 2 or 4.
		loadSortPreference();
		noChoujiangText = (TextView) headerView.findViewById(R.id.tv_gift_center_no_choujiang);
		// The gift strip starts in the no-lottery state; startLabelRotation swaps it to the
		// lottery layout.
		noChoujiangText.setVisibility(View.VISIBLE);
		choujiangLayout = (LinearLayout) headerView.findViewById(R.id.ll_gift_center_choujiang);
		choujiangLayout.setVisibility(View.GONE);
		giftCenterText = (TextView) headerView.findViewById(R.id.tv_gift_center);
		choujiangNumLayout = (LinearLayout) headerView.findViewById(R.id.ll_choujiang_num);
		choujiangNumText = (TextView) headerView.findViewById(R.id.tv_choujiang_num);
	}

	/**
	 * Fetches a top ad image with a 15 s timeout. A non-blank img shows the ad block and hides the
	 * separator line; a blank one does the reverse. Errors, timeouts and unknown results leave the
	 * header unchanged.
	 */
	public final void loadHongbaoImage() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "public/get_2020_hb_bbsimg");
		HttpHelper.postDefault(activity, params, 15000, new ResultCallback() {
			@Override
			public void handleErrorStr(String errorStr) {
			}

			@Override
			public void handleTimeOut() {
			}

			@Override
			public void handleOkResult(JSONObject json) {
				try {
					hongbaoImageUrl = json.getString("img");
					// The url is kept in hongbaoImageUrl; the click on adsImage reads adsUrl, not
					// this field.
					if (AppUtils.isNotBlank(hongbaoImageUrl)) {
						adsLayout.setVisibility(View.VISIBLE);
						separatorText.setVisibility(View.GONE);
						Glide.with(activity).load(hongbaoImageUrl).apply(loadingOptions).into(adsImage);
					} else {
						adsLayout.setVisibility(View.GONE);
						separatorText.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void handleUnknowResult(String retString) {
			}
		});
	}

	/** 分页 */
	public int page = FilterState.pageIndex;
	/**
	 * page is the next page number to request: ThreadListCallback sets it to 1, and the deferred
	 * runnable in messages 1 and 4 increments it after each display. canLoad turns false when a
	 * response or a local batch signals no next page, which stops loadNextPage and refreshData;
	 * only ThreadListCallback sets it true again.
	 */
	public boolean canLoad = FilterState.hasMore;
	public boolean loading = false;
	/**
	 * Set by showHeader; gates pull-to-refresh and checkLottery.
	 */
	public boolean headerLoaded = false;
	public String forumType;
	public boolean headerRequesting = false;
	/**
	 * Checked first by every callback and timer handler here; while true they return without
	 * touching views.
	 */
	public boolean detached = false;
	/**
	 * Number of rows placed after the last ad slot of the previous batch; computeAdPositions
	 * starts the next batch at -adOffset so the five-row spacing carries across pages.
	 */
	public int adOffset = 0;
	public int adIndex = 0;

	/**
	 * Splices ad rows into threadList at the slots from computeAdPositions. Each slot refers to
	 * the list before any insertion, so inserted is added to move it past the ads already placed.
	 * Ads come round-robin from headerAds via adIndex and wrap at the end. Example: 40 rows on an
	 * empty displayed list give slots 4, 9, …, 39, inserted at 4, 10, 16, …, 46, leaving 48 rows
	 * with five threads between ads.
	 */
	public void insertAds(List<ContactItem> threadList, int page) {
		try {
			if (AppUtils.isListNotEmpty(headerAds) && AppUtils.isListNotEmpty(threadList)) {
				ArrayList<Integer> adIndexes = new ArrayList<Integer>();
				computeAdPositions(threadList.size(), adIndexes);
				for (int i = 0, inserted = 0; i < adIndexes.size() && headerAds.size() > 0; i++) {
					int pos = adIndexes.get(i) + inserted;
					if (pos <= threadList.size()) {
						// An ad row is marked by score "1", which onItemClick uses to open the ad
						// instead of a thread. The ad's url goes into subtitle, link id into kind
						// and link type into zone, the three values onItemClick reads back.
						ContactItem threadItem = new ContactItem();
						AdItem ad = headerAds.get(adIndex);
						threadItem.setScore("1");
						ArrayList<String> imageList = new ArrayList<String>();
						String imageGroup = ad.getImage();
						if (AppUtils.isNotBlank(imageGroup)) {
							// The ad image string may hold several URLs separated by "|"; each one
							// becomes an entry of the row's image list.
							String[] parts = imageGroup.split("\\|");
							for (String part : parts) {
								imageList.add(part);
							}
						}
						threadItem.setItems(imageList);
						threadItem.setNote(ad.getTitle());
						threadItem.setExtra(ad.getName());
						threadItem.setSubtitle(ad.getUrl());
						threadItem.setKind(ad.getLinkId());
						threadItem.setZone(ad.getLinkType());
						threadItem.setSourceName(ad.getHeaderPic());
						threadItem.setFooter(ad.getDate());
						threadItem.setOrigin(ad.getContent());
						threadList.add(pos, threadItem);
						inserted++;
						adIndex++;
						if (adIndex >= headerAds.size()) {
							adIndex = 0;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while splicing is printed, and the list keeps the ad rows added before
			// it.
			e.printStackTrace();
		}
	}

	/**
	 * Fills out with slot indices, five apart, for a batch of count rows. On an empty displayed
	 * list the first slot is 4 and needs count >= 4. Otherwise slots continue from the previous
	 * batch, starting at 5 - adOffset. adOffset then becomes the rows left after the last slot.
	 * Example: adOffset 1 and count 40 start i at -1, give slots 4, 9, …, 39, and set adOffset to
	 * 1 again; adOffset 1 and count 2 give no slot and set adOffset to 3.
	 */
	public final void computeAdPositions(int count, ArrayList<Integer> out) {
		if (threads.size() != 0) {
			int i = -adOffset;
			while (i + 5 <= count) {
				out.add(i + 5);
				i += 5;
			}
			adOffset = count - i;
			return;
		}
		// Fresh list: with fewer than 4 rows no slot is added and adOffset keeps its old value.
		if (count >= 4) {
			out.add(4);
			int j = 4;
			while (j + 5 <= count) {
				out.add(j + 5);
				j += 5;
			}
			adOffset = count - j;
		}
	}

	/**
	 * Refreshes the lottery count only after the header is shown, while no lottery request is
	 * running and the network check passes. With a stored uid and loginautokey it runs
	 * AppUtils.autoLogin and requests the count when the handler gets message 2. Without them it
	 * puts the gift strip back in the no-lottery state and stops the label timer.
	 */
	public final void checkLottery() {
		if (!headerLoaded) {
			return;
		}
		if (lotteryRunning) {
			return;
		}
		if (!isLoggedIn()) {
			return;
		}
		if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("")) {
			// The handler is created on the calling thread, so requestLottery runs there. detached
			// is checked because the login result can arrive after the view was detached.
			AppUtils.autoLogin(activity, new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					if (detached) {
						return;
					}
					switch (msg.what) {
					case 2:
						if (detached) {
							return;
						}
						requestLottery();
						break;
					}
				}
			}, false);
		} else {
			noChoujiangText.setVisibility(View.VISIBLE);
			choujiangLayout.setVisibility(View.GONE);
			labelHandler.removeMessages(0);
			labelIndex = 0;
			giftCenterText.clearAnimation();
			choujiangNumLayout.clearAnimation();
			choujiangNumLayout.setVisibility(View.GONE);
		}
	}

	public String adsUrl = "";

	public void requestLottery() {
		if (!isLoggedIn()) {
			return;
		}
		// Set before posting so checkLottery skips while the request is out; LotteryCallback
		// clears it when a result arrives while attached.
		lotteryRunning = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", prefs.get("uid"));
		params.put("controlAction", "forum/getlottery");
		HttpHelper.postDefault(activity, params, 15000, new LotteryCallback());
	}

	public final void refreshData() {
		// With no network the error layout is shown. When canLoad is false (last page reached),
		// the list is shown again and nothing is loaded.
		if (!isLoggedIn()) {
			threadListView.setVisibility(View.GONE);
			showLoginDialog();
			noWifiLayout.setVisibility(View.VISIBLE);
			return;
		}
		noWifiLayout.setVisibility(View.GONE);
		if (!canLoad) {
			threadListView.setVisibility(View.VISIBLE);
			return;
		}
		// The list is hidden and the spinner shown while the next page loads; ThreadListHandler
		// hides the spinner again on every outcome except message 1.
		threadListView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingImage.startSpinning();
		if (!headerLoaded) {
			prefs.get("chouhongbao_year");
			loadNextPage();
		} else {
			loadNextPage();
		}
	}

	/**
	 * Returns count distinct random values in [0, range). They are drawn into a HashSet until
	 * enough are collected, so the result follows the set's iteration order, not the draw order.
	 * count is capped at range so the loop can finish. Example: range 10 and count 3 give three
	 * distinct values from 0 to 9; range 0 gives an empty array without drawing.
	 */
	public final int[] randomIndices(int range, int count) {
		if (range < count) {
			count = range;
		}
		int[] result = new int[count];
		Set<Integer> set = new HashSet<Integer>();
		Random rand = new Random();
		while (set.size() < count) {
			set.add(rand.nextInt(range));
		}
		int i = 0;
		for (Integer val : set) {
			result[i] = val;
			i++;
		}
		return result;
	}

	/**
	 * Maps the saved order "3", "1" or "2" to orderBy and the matching SORT_LABELS entry; a blank
	 * or any other value keeps the current defaults.
	 */
	public void loadSortPreference() {
		String saved = prefs.get("key_bbs_xintie_order_default");
		if (AppUtils.isNotBlank(saved)) {
			if (saved.equals("3")) {
				orderBy = "3";
				sortLabel = SORT_LABELS[0];
			} else if (saved.equals("1")) {
				orderBy = "1";
				sortLabel = SORT_LABELS[1];
			} else if (saved.equals("2")) {
				orderBy = "2";
				sortLabel = SORT_LABELS[2];
			}
		}
	}

	/**
	 * Attaches the header adapters, adds headerView to the list and then sets the thread adapter.
	 * Setting headerLoaded here unlocks pull-to-refresh and lets checkLottery go on. Each call
	 * adds headerView to the list again.
	 */
	public void showHeader() {
		if (gonggaoTopics != null) {
			gonggaoAdapter = new ForumHeaderAdapter(activity, "gonggao", gonggaoTopics, "forum_home");
			gonggaoList.setAdapter(gonggaoAdapter);
		}
		if (fuwuTopics != null) {
			fuwuAdapter = new ForumHeaderAdapter(activity, "fuwu", fuwuTopics, "forum_home");
			fuwuList.setAdapter(fuwuAdapter);
		}
		// The separator shows whenever any of the three header flags is true.
		if (hasGonggao || hasQuanban || hasCustomBlock) {
			separatorText.setVisibility(View.VISIBLE);
		} else {
			separatorText.setVisibility(View.GONE);
		}
		// The header view is added before setAdapter, an order that older ListView versions
		// require.
		threadListView.addHeaderView(headerView);
		threadListView.setVisibility(View.VISIBLE);
		threadListView.setAdapter(threadAdapter);
		headerLoaded = true;
		loadingLayout.setVisibility(View.GONE);
		loadingImage.stopSpinning();
		checkLottery();
	}

	/**
	 * Rebuilds the banner from topPics: one dot and one page view per entry, and a pager that
	 * loops by reporting Integer.MAX_VALUE pages and mapping each position back with a modulus.
	 * Dots are 5 dp square with 3 dp side margins, rounded by adding 0.5; at density 2.0 that is
	 * 10 px with 6 px margins. With no entries the banner container is hidden.
	 */
	public final void setupBanner() {
		bannerViews.clear();
		dotViews = new ArrayList<View>();
		dotLayout.removeAllViews();
		// ads is the topPics list itself, so the copies appended below stay in topPics.
		List<AdItem> ads = topPics;
		for (int i = 0; i < ads.size(); i++) {
			ImageView dot = new ImageView(activity);
			float scale = activity.getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (5.0f * scale + 0.5f), (int) (5.0f * scale + 0.5f));
			params.setMargins((int) (3.0f * scale + 0.5f), 0, (int) (3.0f * scale + 0.5f), 0);
			dot.setLayoutParams(params);
			dot.setBackgroundResource(R.drawable.point_yellow);
			dotLayout.addView(dot);
			dotViews.add(dot);
		}
		// With exactly two pictures the pager would need one view on both sides of the current
		// page, since ViewPager keeps a neighbour alive on each side and a view can sit in only
		// one parent. Appending copies of both gives four distinct views, while dotViews stays at
		// two.
		if (dotViews.size() == 2) {
			AdItem src = ads.get(0);
			AdItem copy = new AdItem();
			copy.setTitle(src.getTitle());
			copy.setImage(src.getImage());
			copy.setUrl(src.getUrl());
			copy.setLinkType(src.getLinkType());
			copy.setLinkId(src.getLinkId());
			ads.add(copy);
			AdItem src2 = ads.get(1);
			AdItem copy2 = new AdItem();
			copy2.setTitle(src2.getTitle());
			copy2.setImage(src2.getImage());
			copy2.setUrl(src2.getUrl());
			copy2.setLinkType(src2.getLinkType());
			copy2.setLinkId(src2.getLinkId());
			ads.add(copy2);
		}
		if (ads.size() > 0) {
			int count = ads.size();
			for (int i = 0; i < count; i++) {
				View item = View.inflate(activity, R.layout.info_index_ad_head_item, null);
				ImageView img = (ImageView) item.findViewById(R.id.img);
				img.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				AdItem ad = ads.get(i);
				final String imgUrl = ad.getImage();
				if (AppUtils.isNotBlank(imgUrl)) {
					Glide.with(activity).load(imgUrl).apply(noPicOptions).into(img);
				}
				ad.getLinkId();
				// The click reads url, link id and link type from the ad at click time and passes
				// them to AppUtils.openAd in type, id, tid order.
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tid = ad.getUrl();
						String id = ad.getLinkId();
						String type = ad.getLinkType();
						AppUtils.openAd(activity, type, id, tid);
					}
				});
				bannerViews.add(item);
			}
			bannerContainer.setVisibility(View.VISIBLE);
			bannerAdapter = new BannerPagerAdapter((ArrayList<View>) bannerViews);
			bannerPager.setAdapter(bannerAdapter);
			// Dragging cancels the pending auto-scroll tick and settling re-arms it, so the banner
			// does not advance while the user drags.
			bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
					switch (state) {
					case ViewPager.SCROLL_STATE_DRAGGING:
						bannerHandler.sendEmptyMessage(BannerHandler.MSG_PAUSE);
						break;
					case ViewPager.SCROLL_STATE_IDLE:
						bannerHandler.sendEmptyMessageDelayed(BannerHandler.MSG_AUTO_SCROLL, BannerHandler.SCROLL_DELAY);
						break;
					default:
						break;
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// Every selection, swiped or auto-advanced, is reported as MSG_TOUCH, which
					// records the page and the time; the next auto tick advances only once
					// SCROLL_DELAY has passed since then.
					bannerHandler.sendMessage(Message.obtain(bannerHandler, BannerHandler.MSG_TOUCH, position, 0));
					// Maps the virtual position back to a dot. With two dots and four pages,
					// position % 2 is 0 for the first picture and its copy and 1 for the second
					// and its copy, so the dot branch and the title lookup use the original
					// entries.
					int realPos = position % dotViews.size();
					if (dotViews.size() == 2) {
						if (realPos == 0 || 2 == realPos) {
							dotViews.get(0).setBackgroundResource(R.drawable.point_yellow);
							dotViews.get(1).setBackgroundResource(R.drawable.point_white);
						} else {
							dotViews.get(1).setBackgroundResource(R.drawable.point_yellow);
							dotViews.get(0).setBackgroundResource(R.drawable.point_white);
						}
					} else {
						for (int i = 0; i < dotViews.size(); i++) {
							if (i == realPos) {
								dotViews.get(realPos).setBackgroundResource(R.drawable.point_yellow);
							} else {
								dotViews.get(i).setBackgroundResource(R.drawable.point_white);
							}
						}
					}
					String desc = ads.get(realPos).getTitle();
					bannerDescText.setText(Html.fromHtml(desc));
				}
			});
			// A single picture gets a one-page pager and starts at 0. Otherwise the pager starts
			// at count * 1000, a multiple of count that maps to view 0 and leaves room to swipe
			// backwards; four pages start at position 4000.
			if (count == 1) {
				bannerHandler.currentPage = 0;
				bannerPager.setCurrentItem(0);
			} else {
				int virtualMax = count * 1000;
				bannerHandler.currentPage = virtualMax;
				bannerPager.setCurrentItem(virtualMax);
			}
			// Each setupBanner call posts one tick. The handler removes pending ticks before
			// re-posting, so repeated calls still leave a single chain.
			bannerHandler.sendEmptyMessageDelayed(BannerHandler.MSG_AUTO_SCROLL, BannerHandler.SCROLL_DELAY);
		} else {
			bannerContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches the gift strip to the lottery layout and restarts the rotation from a clean state:
	 * pending ticks are removed, animations cleared and labelIndex reset to 0.
	 */
	public void startLabelRotation() {
		noChoujiangText.setVisibility(View.GONE);
		choujiangLayout.setVisibility(View.VISIBLE);
		labelHandler.removeMessages(0);
		labelIndex = 0;
		giftCenterText.clearAnimation();
		choujiangNumLayout.clearAnimation();
		choujiangNumLayout.setVisibility(View.GONE);
		String label = giftLabels.get(1);
		choujiangNumText.setText(label);
		// The immediate message 0 moves labelIndex to 1, so the count layout slides in and the
		// caption slides out right away.
		labelHandler.sendEmptyMessage(0);
		choujiangNumLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_ads: {
			// adsUrl comes from top_ads.url. A value containing "|" is split the way ad links are:
			// the first part goes to openAd as the type, the second as the id, and the url is
			// cleared. Without "|" the whole value is passed as the url with an empty type and id.
			String adUrl = adsUrl;
			if (AppUtils.isNotBlank(adUrl)) {
				String title = "";
				String id;
				if (adUrl.indexOf("|") != -1) {
					// Limit -1 keeps an empty trailing part, so "x|" still yields a parts[1].
					String[] parts = adUrl.split("\\|", -1);
					title = parts[0];
					id = parts[1];
					adUrl = "";
				} else {
					id = "";
				}
				AppUtils.openAd(activity, title, id, adUrl);
			}
			break;
		}
		case R.id.textview_paixu_kantie:
		case R.id.imageview_paixu_kantie_icon:
			showFilterMenu();
			break;
		case R.id.textview_paixu_paixu:
		case R.id.imageview_paixu_paixu_icon:
			showSortMenu();
			break;
		case R.id.tv_refresh:
			refreshData();
			break;
		case R.id.rl_haotie:
			// A positive lottery count opens the gift center with the lottery tab extra; zero
			// opens it without an extra.
			if (lotteryCount > 0) {
				activity.startActivity(new Intent(activity, ForumGiftCenter.class).putExtra("type", "抽奖"));
			} else {
				activity.startActivity(new Intent(activity, ForumGiftCenter.class));
			}
			break;
		case R.id.rl_shanghu:
			activity.startActivity(new Intent(activity, HotShanghu.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The code treats list positions 0 and 1 as header rows, so the index into threads is
		// position - 2. Rows with score "1" are ad rows from insertAds and open through
		// AppUtils.openAd; other rows open ForumDetail with kind as the tid.
		position -= 2;
		if (position >= 0) {
			ContactItem item = threads.get(position);
			if (item.getScore().equals("1")) {
				String tid = item.getSubtitle();
				String id2 = item.getKind();
				String type = item.getZone();
				AppUtils.openAd(activity, type, id2, tid);
			} else {
				String tid = item.getKind();
				Intent intent = new Intent(activity, ForumDetail.class);
				intent.putExtra("tid", tid);
				activity.startActivity(intent);
			}
		}
	}

	/** 显示筛选菜单（看帖/精华/高亮） */
	public void showFilterMenu() {
		new ForumSortPopup(activity, FILTER_LABELS, "kantie_xintie").toggle(filterText);
	}

	/** 打开精华/高亮帖子列表 */
	public void openDigestList(int index) {
		// Index 0 is the plain view and opens nothing; 1 and 2 open the digest pager with fid "0"
		// and the DIGEST_VALUES entry at that index.
		if (index == 0)
			return;
		Intent intent = new Intent(activity, ForumDigestViewPager.class);
		intent.putExtra("fid", "0");
		intent.putExtra("digest", DIGEST_VALUES[index]);
		activity.startActivity(intent);
	}

	/** 设置排序方式并重新加载 */
	public void setSortOrder(int index) {
		// index must be 0 to 2; it picks both the value sent as orderby and the label the handler
		// later writes to both sort bars. Example: index 1 gives orderBy "1" and the label
		// SORT_LABELS[1].
		orderBy = SORT_VALUES[index];
		sortLabel = SORT_LABELS[index];
		showToast("正在排序...");
		loadThreads();
	}

	/** 显示排序菜单 */
	public void showSortMenu() {
		new ForumSortPopup(activity, SORT_LABELS, "paixu_xintie").toggle(sortText);
	}

	/** 重新加载第一页帖子 */
	public void loadThreads() {
		// Without network it shows the error layout and also ends the pull gesture.
		if (!isLoggedIn()) {
			threadListView.setVisibility(View.GONE);
			showLoginDialog();
			noWifiLayout.setVisibility(View.VISIBLE);
			threadListView.onRefreshComplete();
			return;
		}
		noWifiLayout.setVisibility(View.GONE);
		// A refresh while a request is loading only ends the pull gesture. Otherwise adIndex,
		// headerAds and pendingThreads are reset, because ThreadListCallback rebuilds the ads and
		// rows from the page-1 response.
		if (!loading) {
			loading = true;
			adIndex = 0;
			headerAds.clear();
			pendingThreads.clear();
			BaseActivity current = activity;
			// Marks a list refresh on the host only when the host is a ForumHome and
			// ForumHome.currentInstance is set.
			if (current instanceof ForumHome && ForumHome.currentInstance != null) {
				((ForumHome) current).listRefreshing = true;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("fid", fid);
			params.put("page", "1");
			params.put("mypostnum", "");
			params.put("mytid", "");
			params.put("orderby", orderBy);
			params.put("controlAction", "forum/forumdisplay5.7");
			String type;
			// Tab type: 热帖 sends "2", 新帖 and any other tab send "1"; typefield is sent only for
			// those two tabs.
			if (forumType.equals("新帖")) {
				type = "1";
			} else if (forumType.equals("热帖")) {
				type = "2";
			} else {
				type = "1";
			}
			params.put("type", type);
			// first is "0" while AppConstants.IS_FIRST_LAUNCH_FLAG is true. A successful list
			// response clears the flag and stores first_time, which later requests send back.
			params.put("first", AppConstants.IS_FIRST_LAUNCH_FLAG ? "0" : "1");
			params.put("first_time", AppConstants.CURRENT_SHARE_TEXT);
			params.put("sessionid", prefs.get("userSessionID"));
			params.put("fidfield", "48");
			if (forumType.equals("新帖")) {
				params.put("typefield", "99");
			} else if (forumType.equals("热帖")) {
				params.put("typefield", "88");
			}
			HttpHelper.postDefault(activity, params, 30000, new ThreadListCallback());
		} else {
			threadListView.onRefreshComplete();
		}
	}

	/**
	 * Runs on the looper of the thread that built this view and applies the result of each
	 * callback to the views.
	 */
	@SuppressLint({ "HandlerLeak" })
	public class ThreadListHandler extends Handler {
		/**
		 * 主线程Handler：用户处理HTTP请求回调之后的UI操作
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 0 timeout, 5 error with errorStr, 2 header failure, 4 rows ready, 1
			// rows ready plus an adapter reset. The error cases swap to the error layout only when
			// allThreads is empty, so a failed load-more keeps the rows on screen.
			switch (msg.what) {
			case 0:
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
				threadListView.setVisibility(View.GONE);
				noWifiLayout.setVisibility(View.VISIBLE);
				ToastUtil.showTimeout(activity);
				break;
			// Sent by HeaderDataCallback; the json extra it carries is not read here, only the
			// empty check and the sort labels run.
			case 2:
				if (allThreads.size() <= 0) {
					loadingLayout.setVisibility(View.GONE);
					loadingImage.stopSpinning();
					threadListView.setVisibility(View.GONE);
					noWifiLayout.setVisibility(View.VISIBLE);
				}
				sortText.setText(sortLabel);
				hiddenSortText.setText(sortLabel);
				break;
			case 4:
				Bundle data4 = msg.getData();
				String ifHaveNextPage4 = data4.getString("ifHaveNextPage");
				// ifHaveNextPage "no" ends paging: canLoad turns false and the footer shows the
				// no-more-data text instead of the progress bar.
				if (ifHaveNextPage4.equals("no")) {
					canLoad = false;
					loadMoreProgress.setVisibility(View.GONE);
					loadMoreText.setText("没有更多数据了");
				}
				sortText.setText(sortLabel);
				hiddenSortText.setText(sortLabel);
				// Refills threads in place from allThreads, which already holds every loaded page
				// plus its ad rows.
				threads.clear();
				threads.addAll(allThreads);
				loadingLayout.setVisibility(View.GONE);
				// The update runs from a 1 ms delayed post, so visibility, notify and page++
				// happen after this message returns; page moves on only once the rows are shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						threadListView.setVisibility(View.VISIBLE);
						threadAdapter.notifyDataSetChanged();
						// On the first page with the sticky bar showing, position 2, the first
						// thread row, is placed sortLayout's height below the top, so it starts
						// under the sticky bar.
						if (page == 1 && hiddenSortLayout.getVisibility() == View.VISIBLE) {
							threadListView.setSelectionFromTop(2, sortLayout.getHeight());
						}
						page++;
					}
				}, 1L);
				break;
			case 5:
				if (allThreads.size() <= 0) {
					loadingLayout.setVisibility(View.GONE);
					loadingImage.stopSpinning();
					threadListView.setVisibility(View.GONE);
					noWifiLayout.setVisibility(View.VISIBLE);
				}
				Bundle errorData = msg.getData();
				String errorStr = errorData.getString("errorStr");
				ToastUtil.show(activity, errorStr);
				break;
			case 1:
				Bundle data = msg.getData();
				String ifHaveNextPage = data.getString("ifHaveNextPage");
				// Same end-of-paging check as message 4.
				if (ifHaveNextPage.equals("no")) {
					canLoad = false;
					loadMoreProgress.setVisibility(View.GONE);
					loadMoreText.setText("没有更多数据了");
				}
				sortText.setText(sortLabel);
				hiddenSortText.setText(sortLabel);
				threads.clear();
				threads.addAll(allThreads);
				loadingLayout.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						threadListView.setVisibility(View.VISIBLE);
						threadAdapter.notifyDataSetChanged();
						// Unlike message 4, this sets the adapter again, which also returns the
						// list to its top.
						threadListView.setAdapter(threadAdapter);
						page++;
					}
				}, 1L);
				break;
			}
		}
	}

	/**
	 * Handles the page-1 reload from loadThreads. Every failure ends the pull gesture, clears
	 * loading and posts message 0 or 5; success replaces allThreads with the new first page and
	 * posts message 4.
	 */
	public class ThreadListCallback implements ResultCallback {
		@Override
		public void handleTimeOut() {
			if (detached) {
				return;
			}
			threadListView.onRefreshComplete();
			loading = false;
			mainHandler.sendEmptyMessage(0);
		}

		@Override
		public void handleUnknowResult(String retString) {
			if (detached) {
				return;
			}
			threadListView.onRefreshComplete();
			loading = false;
			Message message = Message.obtain();
			Bundle data = new Bundle();
			data.putString("errorStr", retString);
			message.setData(data);
			message.what = 5;
			mainHandler.sendMessage(message);
		}

		@Override
		public void handleErrorStr(String errorStr) {
			if (detached) {
				return;
			}
			threadListView.onRefreshComplete();
			loading = false;
			Message message = Message.obtain();
			Bundle data = new Bundle();
			data.putString("errorStr", errorStr);
			message.setData(data);
			message.what = 5;
			mainHandler.sendMessage(message);
		}

		@Override
		public void handleOkResult(JSONObject json) {
			if (detached) {
				return;
			}
			// A fresh page 1 reopens paging: canLoad true and page 1, so the message-4 runnable
			// moves page to 2.
			canLoad = true;
			page = 1;
			try {
				JSONArray adArray = json.getJSONArray("ads");
				int adCount = adArray.length();
				headerAds.clear();
				for (int i = 0; i < adCount; i++) {
					JSONObject adObj = adArray.getJSONObject(i);
					String imagePrimary = adObj.getString("bigpic");
					imagePrimary = AppUtils.identity(activity, imagePrimary);
					String imageSecondary = adObj.getString("threepic");
					imageSecondary = AppUtils.identity(activity, imageSecondary);
					// Image choice: when both bigpic and threepic are non-blank one is picked at
					// random with equal odds, when bigpic is blank threepic is used, and otherwise
					// bigpic stays.
					if (AppUtils.isNotBlank(imagePrimary) && AppUtils.isNotBlank(imageSecondary) ? random.nextInt(2) != 0 : !AppUtils.isNotBlank(imagePrimary)) {
						imagePrimary = imageSecondary;
					}
					imagePrimary = AppUtils.identity(activity, imagePrimary);
					String title = adObj.getString("title");
					String zoneId = adObj.getString("name");
					String linkUrl = adObj.getString("url");
					String linkType = "";
					String linkId = "";
					// A url containing "|" is a link: the first part becomes the link type, the
					// second the link id, and the url itself is cleared.
					if (linkUrl.indexOf("|") != -1) {
						String[] parts = linkUrl.split("\\|", -1);
						linkType = parts[0];
						linkId = parts[1];
						linkUrl = "";
					}
					AdItem ad = new AdItem();
					ad.setImage(imagePrimary);
					ad.setTitle(title);
					ad.setName(zoneId);
					ad.setUrl(linkUrl);
					ad.setLabel("");
					ad.setRemark("");
					ad.setLinkId(linkId);
					ad.setLinkType(linkType);
					String dateStr = "";
					String postTime = adObj.getString("posttime");
					if (AppUtils.isNotBlank(postTime)) {
						// posttime is in seconds; times 1000 gives the milliseconds
						// SimpleDateFormat.format takes, so 86400 becomes 86400000.
						long ts = Long.parseLong(postTime) * 1000L;
						dateStr = dateFormat.format(Long.valueOf(ts));
					}
					String authorAvatar = adObj.getString("headerpic");
					authorAvatar = AppUtils.identity(activity, authorAvatar);
					ad.setDate(dateStr);
					ad.setContent("");
					ad.setHeaderPic(authorAvatar);
					ad.setId(adObj.getString("id"));
					headerAds.add(ad);
					allAds.add(ad);
				}
				Message message = Message.obtain();
				Bundle data = new Bundle();
				data.putString("ifHaveNextPage", "yes");
				message.setData(data);
				// first_time from the server is stored and sent back by later requests, and the
				// first-launch flag is cleared.
				String firstTime = json.getString("first_time");
				AppConstants.CURRENT_SHARE_TEXT = firstTime;
				AppConstants.IS_FIRST_LAUNCH_FLAG = false;
				// Kept for the later page requests that loadNextPage sends.
				myPostNum = json.getString("mypostnum");
				myTid = json.getString("mytid");
				JSONArray resArray = json.getJSONArray("res");
				String resArrayStr = resArray.toString();
				// allThreads is cleared only here, after the ads parsed, so a JSON failure in the
				// ads leaves the old rows on screen.
				allThreads.clear();
				if (AppUtils.isNotBlank(resArrayStr)) {
					JSONArray threadArray = new JSONArray(resArrayStr);
					List<ContactItem> threadItems = new ArrayList<ContactItem>();
					// Fewer than 40 rows marks the last page; 40 is the page size both callbacks
					// and loadNextPage compare against.
					if (threadArray.length() < 40) {
						data.putString("ifHaveNextPage", "no");
					}
					for (int i = 0; i < threadArray.length(); i++) {
						JSONObject tObj = threadArray.getJSONObject(i);
						String tid = tObj.getString("tid");
						String authorid = tObj.getString("authorid");
						String author = tObj.getString("author");
						String dateline = tObj.getString("dateline");
						String fid = tObj.getString("fid");
						String forumName = ForumQuotaManager.forumNameById(fid);
						// Blank counts and ids below default to "0" before they are stored.
						String replies = tObj.getString("replies");
						if (AppUtils.isBlank(replies)) {
							replies = "0";
						}
						String digest = tObj.getString("digest");
						String displayorder = tObj.getString("displayorder");
						String weeknew = tObj.getString("weeknew");
						String highlight = tObj.getString("highlight");
						String subject = tObj.getString("subject");
						String description = "";
						if (!tObj.isNull("description")) {
							description = tObj.getString("description");
						}
						// ContactItem fields carry the thread data: kind is the tid onItemClick
						// opens, note the subject, footer the dateline, phone the reply count,
						// status the recommend count and tagline the view count.
						ContactItem thread = new ContactItem();
						try {
							boolean attachNull = tObj.isNull("attachs");
							if (!attachNull && AppUtils.isNotBlank(tObj.getString("attachs"))) {
								JSONArray attachArray = tObj.getJSONArray("attachs");
								ArrayList<String> attachList = new ArrayList<String>();
								for (int j = 0; j < attachArray.length(); j++) {
									JSONObject attachObj = attachArray.getJSONObject(j);
									String attachment = attachObj.getString("attachment");
									attachList.add(attachment);
								}
								if (attachList.size() > 0) {
									thread.setItems(attachList);
								}
							}
							thread.setKind(tid);
							thread.setDetail(authorid);
							thread.setExtra(author);
							thread.setFooter(dateline);
							thread.setHint(forumName);
							thread.setPhone(replies);
							thread.setAddress(digest);
							thread.setRegion(displayorder);
							thread.setLevel(weeknew);
							thread.setHighlight(highlight);
							thread.setNote(subject);
							// summary gets the description with face codes turned into images.
							// convertEmoticons returns null when no code is present, so setSummary
							// then receives null while origin keeps the raw text.
							if (AppUtils.isNotBlank(description)) {
								thread.setSummary(convertEmoticons(description));
							}
							thread.setOrigin(description);
							String recommend = tObj.getString("recommend");
							if (AppUtils.isBlank(recommend)) {
								recommend = "0";
							}
							String views = tObj.getString("views");
							if (AppUtils.isBlank(views)) {
								views = "0";
							}
							thread.setStatus(recommend);
							thread.setTagline(views);
							String groupid = tObj.getString("groupid");
							if (AppUtils.isBlank(groupid)) {
								groupid = "0";
							}
							thread.setUrl(groupid);
							String typeid = tObj.getString("typeid");
							if (AppUtils.isBlank(typeid)) {
								typeid = "0";
							}
							thread.setVersion(typeid);
							thread.setWarning(AppUtils.mapCategoryName(fid, typeid));
							// The avatar URL gets "?" plus AppConstants.CURRENT_SHARE_TITLE
							// appended before AppUtils.identity.
							String avatar = tObj.getString("avatar") + "?" + AppConstants.CURRENT_SHARE_TITLE;
							avatar = AppUtils.identity(activity, avatar);
							thread.setSourceName(avatar);
							threadItems.add(thread);
						} catch (JSONException e) {
							threadListView.onRefreshComplete();
							loading = false;
							Message errorMsg = Message.obtain();
							Bundle errorData = new Bundle();
							errorData.putString("errorStr", json.toString());
							errorMsg.setData(errorData);
							errorMsg.what = 5;
							mainHandler.sendMessage(errorMsg);
							return;
						}
					}
					// Ads go in before the rows join allThreads. On a refresh threads still holds
					// the old rows at this point, so computeAdPositions takes its continuing
					// branch.
					insertAds(threadItems, page);
					if (threadItems.size() > 0) {
						allThreads.addAll(threadItems);
					}
				} else {
					data.putString("ifHaveNextPage", "no");
				}
				threadListView.onRefreshComplete();
				message.what = 4;
				mainHandler.sendMessage(message);
			} catch (JSONException e2) {
				threadListView.onRefreshComplete();
				loading = false;
				Message failMsg = Message.obtain();
				Bundle failData = new Bundle();
				failData.putString("errorStr", json.toString());
				failMsg.setData(failData);
				failMsg.what = 5;
				mainHandler.sendMessage(failMsg);
			}
			// loading is cleared on every path that reaches this line, including after a failure
			// message.
			loading = false;
		}
	}

	public class ListScrollListener implements PullToRefreshListView.OnLoadListener {
		@Override
		public void onBottomReached(boolean isBottom) {
			// Reaching the bottom asks for the next page unless a request is out; loadNextPage
			// itself stops when canLoad is false.
			if (isBottom) {
				if (!loading) {
					loadNextPage();
				}
			}
		}

		@Override
		public void onScrollStarted() {
			// Image loading in the adapter is switched off when a scroll starts.
			threadAdapter.imageEnabled = false;
		}

		/**
		 * 主页面-贴子-快速滚动监听器
		 */
		@Override
		public void onFlingSpeed(boolean isFaster) {
			// Forwards the fast-fling state to the adapter.
			threadAdapter.setLoading(isFaster);
		}

		@Override
		public void onScrollState(int scrollState) {
		}

		@Override
		public void onRangeChanged(int first, int total) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Only 新帖 uses the sticky sort bar. It stays hidden while the in-header sort row is
			// still on screen: the header has moved up less than the row's offset inside it and is
			// among the first two positions. Example: a sort row at 300 px inside the header with
			// the header top at -120 keeps it hidden; at -320 it shows.
			if (forumType.equals("新帖")) {
				int headerTop = headerView.getTop();
				int sortTop = sortLayout.getTop();
				if ((Math.abs(headerTop) < sortTop) && (firstVisibleItem < 2)) {
					if (hiddenSortLayout.getVisibility() == View.VISIBLE) {
						hiddenSortLayout.setVisibility(View.GONE);
					}
				} else {
					if (hiddenSortLayout.getVisibility() == View.GONE) {
						hiddenSortLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	public class LotteryCallback implements ResultCallback {
		@Override
		public void handleErrorStr(String errorStr) {
			if (detached) {
				return;
			}
			lotteryRunning = false;
		}

		@Override
		public void handleTimeOut() {
			if (detached) {
				return;
			}
			lotteryRunning = false;
		}

		@Override
		public void handleUnknowResult(String retString) {
			if (detached) {
				return;
			}
			lotteryRunning = false;
		}

		@Override
		public void handleOkResult(JSONObject json) {
			if (detached) {
				return;
			}
			try {
				// A blank num counts as 0. Counts above 99 display as "99+" while lotteryCount
				// keeps the full value, so 150 stores 150 and shows "99+".
				String num = json.getString("num");
				if (AppUtils.isBlank(num)) {
					num = "0";
				}
				int count = Integer.parseInt(num);
				String display;
				if (count > 99) {
					display = "99+";
				} else {
					display = num;
				}
				lotteryCount = count;
				giftLabels.set(1, display);
				// Label 1 is written before startLabelRotation, so the new count is the text that
				// slides in first.
				startLabelRotation();
			} catch (JSONException e) {
				// ignored
			}
			lotteryRunning = false;
		}
	}

	/**
	 * Replaces every face code from FaceTable.allFaceSets with an img tag whose src is the
	 * drawable resource id, then renders the text with Html.fromHtml. The ImageGetter parses the
	 * id back and scales each drawable to 20 dp high, keeping its aspect ratio. Returns null when
	 * no code occurs, so plain text never goes through the HTML parser.
	 */
	public CharSequence convertEmoticons(String content) {
		boolean hasEmoticon = false;
		if (AppUtils.isNotBlank(content)) {
			int setCount = FaceTable.allFaceSets.length;
			for (int s = 0; s < setCount; s++) {
				int faceCount = FaceTable.allFaceSets[s].length;
				for (int f = 0; f < faceCount; f++) {
					hasEmoticon = hasEmoticon || (content.indexOf(FaceTable.allFaceSets[s][f].getCode()) != -1);
					if (content.indexOf(FaceTable.allFaceSets[s][f].getCode()) != -1) {
						// replace swaps every occurrence of this code at once.
						content = content.replace(FaceTable.allFaceSets[s][f].getCode(), "<img src='" + FaceTable.allFaceSets[s][f].getDrawableId() + "'/>");
					}
				}
			}
		}
		if (hasEmoticon) {
			Spanned span = Html.fromHtml(content, new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String id) {
					Drawable d;
					try {
						// A src that is not a number yields no image.
						d = activity.getResources().getDrawable(Integer.parseInt(id));
					} catch (NumberFormatException e) {
						return null;
					}
					int w = d.getIntrinsicWidth();
					int h = d.getIntrinsicHeight();
					// scale to 20dp height
					final int scaledH = 20;
					// If dpToPx gives 60 px, a 40×40 drawable gets scale 1.5 and bounds 60×60.
					float density = DisplayUtils.dpToPx(activity, scaledH);
					float scale = density / h;
					if (h != density) {
						h = (int) density;
						w = (int) (w * scale);
					}
					d.setBounds(0, 0, w, h);
					return d;
				}
			}, null);
			return span;
		}
		return null;
	}

	/** 设置暂停状态，恢复时检查抽奖次数 */
	public void setPaused(boolean isPaused) {
		// The banner and label timers read paused and skip advancing while it is true; resuming
		// also refreshes the lottery count.
		this.paused = isPaused;
		if (!isPaused) {
			checkLottery();
		}
	}

	/** 首次加载列表数据 */
	public void ensureLoaded() {
		if (firstLoadDone) {
			return;
		}
		// firstLoadDone is set before the load starts, so a failed first load is not retried by
		// later calls.
		firstLoadDone = true;
		refreshData();
	}

	/**
	 * Requests page number page, or for 新帖 past page 1 serves the next 40 rows from pendingThreads
	 * without a request. Without network it shows the error layout; with canLoad false or a
	 * request in flight it does nothing.
	 */
	public final void loadNextPage() {
		if (!isLoggedIn()) {
			threadListView.setVisibility(View.GONE);
			showLoginDialog();
			noWifiLayout.setVisibility(View.VISIBLE);
			return;
		}
		noWifiLayout.setVisibility(View.GONE);
		if (!canLoad) {
			return;
		}
		if (!loading) {
			boolean needLoad = true;
			// Local path: it posts message 4 directly and marks the end when fewer than 40 rows
			// were buffered. Example: 55 buffered rows give 40 now with "yes" and 15 next time
			// with "no".
			if ((forumType.equals("新帖")) && (page >= 2) && (pendingThreads.size() > 0)) {
				if (AppUtils.isListNotEmpty(allThreads)) {
					allThreads.size();
				}
				Message message = Message.obtain();
				Bundle data = new Bundle();
				data.putString("ifHaveNextPage", "yes");
				message.setData(data);
				if (pendingThreads.size() < 40) {
					data.putString("ifHaveNextPage", "no");
				}
				List<ContactItem> batch = new ArrayList<ContactItem>();
				for (int i = 0; (i < 40) && (pendingThreads.size() > 0); i++) {
					batch.add(pendingThreads.get(0));
					pendingThreads.remove(0);
				}
				insertAds(batch, page);
				if (batch.size() > 0) {
					allThreads.addAll(batch);
				}
				message.what = 4;
				mainHandler.sendMessage(message);
				needLoad = false;
			}
			if (needLoad) {
				loading = true;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("fid", fid);
				params.put("page", "" + page);
				// A page-1 request starts a new sequence, so the stored mypostnum and mytid are
				// blanked.
				if (page == 1) {
					myTid = "";
					myPostNum = "";
				}
				params.put("fidfield", "48");
				if (forumType.equals("新帖")) {
					params.put("typefield", "99");
				} else if (forumType.equals("热帖")) {
					params.put("typefield", "88");
				}
				params.put("mypostnum", myPostNum);
				params.put("mytid", myTid);
				params.put("orderby", orderBy);
				params.put("controlAction", "forum/forumdisplay5.7");
				String type;
				if (forumType.equals("新帖")) {
					type = "1";
				} else if (forumType.equals("热帖")) {
					type = "2";
				} else {
					type = "1";
				}
				params.put("type", type);
				boolean first = AppConstants.IS_FIRST_LAUNCH_FLAG;
				params.put("first", first ? "0" : "1");
				params.put("first_time", AppConstants.CURRENT_SHARE_TEXT);
				params.put("sessionid", prefs.get("userSessionID"));
				HttpHelper.postDefault(activity, params, 30000, new HomeDataCallback());
			}
		}
	}

	/**
	 * Handles the first load and every load-more. On page 1 it first builds the header from
	 * resfield.forum_top, ads, top_pic and top_ads, then calls setupBanner and showHeader. Rows
	 * are appended to allThreads, not replacing them, and message 4 shows them.
	 */
	public class HomeDataCallback implements ResultCallback {
		@Override
		public void handleErrorStr(String errorStr) {
			if (detached) {
				return;
			}
			loading = false;
			Message message = Message.obtain();
			Bundle data = new Bundle();
			data.putString("errorStr", errorStr);
			message.setData(data);
			message.what = 5;
			mainHandler.sendMessage(message);
		}

		@Override
		public void handleOkResult(JSONObject json) {
			if (detached) {
				return;
			}
			try {
				if (page == 1) {
					JSONObject resfield = json.getJSONObject("resfield");
					JSONObject forumTop = resfield.getJSONObject("forum_top");
					String gonggaoJson = forumTop.getString("gonggao_arr");
					if (AppUtils.isNotBlank(gonggaoJson)) {
						JSONArray gonggaoArray = new JSONArray(gonggaoJson);
						if (gonggaoArray.length() > 0) {
							ArrayList<QuintetRecord> items = new ArrayList<QuintetRecord>();
							for (int i = 0; i < gonggaoArray.length(); i++) {
								JSONObject item = gonggaoArray.getJSONObject(i);
								String tid = item.getString("tid");
								String subject = item.getString("subject");
								QuintetRecord rec = new QuintetRecord();
								rec.setFourth(subject);
								rec.setThird(tid);
								items.add(rec);
							}
							if (AppUtils.isListNotEmpty(items)) {
								gonggaoTopics = new NodeGroups();
								// More than two items: two random picks lead both groups; primary
								// holds just those two, secondary holds them followed by the rest
								// in original order. Example with five items and picks 3 and 0:
								// primary [3, 0], secondary [3, 0, 1, 2, 4]. Two or fewer items go
								// to primary only.
								if (items.size() > 2) {
									int[] indices = AppUtils.randomDistinctInts(items.size(), 2);
									ArrayList<QuintetRecord> primary = new ArrayList<QuintetRecord>();
									ArrayList<QuintetRecord> secondary = new ArrayList<QuintetRecord>();
									QuintetRecord a = items.get(indices[0]);
									QuintetRecord b = items.get(indices[1]);
									primary.add(a);
									primary.add(b);
									secondary.add(a);
									secondary.add(b);
									// remove(Object) removes by equals, not by index, so removing
									// a first does not shift b.
									items.remove(a);
									items.remove(b);
									for (int i = 0; i < items.size(); i++) {
										secondary.add(items.get(i));
									}
									gonggaoTopics.setPrimaryNodes(primary);
									gonggaoTopics.setSecondaryNodes(secondary);
								} else {
									gonggaoTopics.setPrimaryNodes(items);
								}
								hasGonggao = true;
							}
						}
					}
					String quanbanJson = forumTop.getString("quanban_arr");
					if (AppUtils.isNotBlank(quanbanJson)) {
						JSONArray quanbanArray = new JSONArray(quanbanJson);
						if (quanbanArray.length() > 0) {
							ArrayList<QuintetRecord> items = new ArrayList<QuintetRecord>();
							for (int i = 0; i < quanbanArray.length(); i++) {
								JSONObject item = quanbanArray.getJSONObject(i);
								String tid = item.getString("tid");
								String fid = item.getString("fid");
								String subject = item.getString("subject");
								QuintetRecord rec = new QuintetRecord();
								rec.setThird(tid);
								rec.setSecond(fid);
								rec.setFourth(subject);
								items.add(rec);
							}
							if (AppUtils.isListNotEmpty(items)) {
								fuwuTopics = new NodeGroups();
								if (items.size() > 2) {
									int[] indices = AppUtils.randomDistinctInts(items.size(), 2);
									ArrayList<QuintetRecord> primary = new ArrayList<QuintetRecord>();
									ArrayList<QuintetRecord> secondary = new ArrayList<QuintetRecord>();
									QuintetRecord a = items.get(indices[0]);
									QuintetRecord b = items.get(indices[1]);
									primary.add(a);
									primary.add(b);
									secondary.add(a);
									secondary.add(b);
									items.remove(a);
									items.remove(b);
									for (int i = 0; i < items.size(); i++) {
										secondary.add(items.get(i));
									}
									fuwuTopics.setPrimaryNodes(primary);
									fuwuTopics.setSecondaryNodes(secondary);
								} else {
									fuwuTopics.setPrimaryNodes(items);
								}
							}
							hasQuanban = true;
						}
					}
					JSONArray adsArray = json.getJSONArray("ads");
					int adCount = adsArray.length();
					headerAds.clear();
					for (int i = 0; i < adCount; i++) {
						JSONObject adObj = adsArray.getJSONObject(i);
						String imagePrimary = adObj.getString("bigpic");
						imagePrimary = AppUtils.identity(activity, imagePrimary);
						String imageSecondary = adObj.getString("threepic");
						imageSecondary = AppUtils.identity(activity, imageSecondary);
						if (AppUtils.isNotBlank(imagePrimary) && AppUtils.isNotBlank(imageSecondary)) {
							if (random.nextInt(2) != 0) {
								imagePrimary = imageSecondary;
							}
						} else if (!AppUtils.isNotBlank(imagePrimary)) {
							imagePrimary = imageSecondary;
						}
						imagePrimary = AppUtils.identity(activity, imagePrimary);
						String title = adObj.getString("title");
						String zoneId = adObj.getString("name");
						String actionUrl = adObj.getString("url");
						String actionType = "";
						String actionId = "";
						if (actionUrl.indexOf("|") != -1) {
							String[] parts = actionUrl.split("\\|", -1);
							actionType = parts[0];
							actionId = parts[1];
							actionUrl = "";
						}
						AdItem ad = new AdItem();
						ad.setImage(imagePrimary);
						ad.setTitle(title);
						ad.setName(zoneId);
						ad.setUrl(actionUrl);
						ad.setLabel("");
						ad.setRemark("");
						ad.setLinkId(actionId);
						ad.setLinkType(actionType);
						String dateStr = "";
						String postTime = adObj.getString("posttime");
						if (AppUtils.isNotBlank(postTime)) {
							long ts = Long.parseLong(postTime) * 1000L;
							dateStr = dateFormat.format(Long.valueOf(ts));
						}
						String headerPic = adObj.getString("headerpic");
						headerPic = AppUtils.identity(activity, headerPic);
						ad.setDate(dateStr);
						ad.setContent("");
						ad.setHeaderPic(headerPic);
						ad.setId(adObj.getString("id"));
						headerAds.add(ad);
						allAds.add(ad);
					}
					JSONArray topPicArray = json.getJSONArray("top_pic");
					int topPicCount = topPicArray.length();
					topPics.clear();
					for (int i = 0; i < topPicCount; i++) {
						JSONObject picObj = topPicArray.getJSONObject(i);
						String imageUrl = picObj.getString("bigpic");
						imageUrl = AppUtils.identity(activity, imageUrl);
						String title = picObj.getString("title");
						String zoneId = picObj.getString("name");
						String actionUrl = picObj.getString("url");
						String actionType = "";
						String actionText = "";
						if (actionUrl.indexOf("|") != -1) {
							String[] parts = actionUrl.split("\\|", -1);
							actionType = parts[0];
							actionText = parts[1];
							actionUrl = "";
						}
						AdItem pic = new AdItem();
						pic.setImage(imageUrl);
						pic.setTitle(title);
						pic.setName(zoneId);
						pic.setUrl(actionUrl);
						pic.setLabel("");
						pic.setRemark("");
						pic.setLinkId(actionText);
						pic.setLinkType(actionType);
						topPics.add(pic);
					}
					setupBanner();
					// top_ads uses opt methods, so a missing object only hides the ad block
					// instead of failing the whole response like the get calls above.
					JSONObject topAdsObj = json.optJSONObject("top_ads");
					String hongbaoImg = "";
					adsUrl = "";
					if (topAdsObj != null) {
						String imgUrl = topAdsObj.optString("pic");
						hongbaoImg = AppUtils.identity(activity, imgUrl);
						adsUrl = topAdsObj.optString("url");
					}
					if (AppUtils.isNotBlank(hongbaoImg)) {
						adsLayout.setVisibility(View.VISIBLE);
						Glide.with(activity).load(hongbaoImg).apply(loadingOptions).into(adsImage);
					} else {
						adsLayout.setVisibility(View.GONE);
					}
					// showHeader runs after the banner and ad block are ready and before the rows
					// below are parsed.
					showHeader();
				}
				int i = 0;
				if (AppUtils.isListNotEmpty(allThreads)) {
					allThreads.size();
				}
				Message message = Message.obtain();
				Bundle data = new Bundle();
				data.putString("ifHaveNextPage", "yes");
				message.setData(data);
				String firstTime = json.getString("first_time");
				AppConstants.CURRENT_SHARE_TEXT = firstTime;
				AppConstants.IS_FIRST_LAUNCH_FLAG = false;
				if (page == 1) {
					myPostNum = json.getString("mypostnum");
					myTid = json.getString("mytid");
				}
				JSONArray resArray = json.getJSONArray("res");
				String resArrayStr = resArray.toString();
				// The buffer is dropped before parsing, so rows left from an earlier response are
				// replaced, not merged.
				pendingThreads.clear();
				if (AppUtils.isNotBlank(resArrayStr)) {
					JSONArray threadArray = new JSONArray(resArrayStr);
					if (threadArray.length() < 40) {
						data.putString("ifHaveNextPage", "no");
					}
					List<ContactItem> batch = new ArrayList<ContactItem>();
					// For 新帖 past page 1 every parsed row goes to pendingThreads and only the
					// first 40 are shown now; loadNextPage serves the rest.
					if ((forumType.equals("新帖")) && (page >= 2)) {
						for (int j = 0; j < threadArray.length(); j++) {
							JSONObject tObj = threadArray.getJSONObject(j);
							String tid = tObj.getString("tid");
							String authorid = tObj.getString("authorid");
							String author = tObj.getString("author");
							String dateline = tObj.getString("dateline");
							String fid = tObj.getString("fid");
							String forumName = ForumQuotaManager.forumNameById(fid);
							String replies = tObj.getString("replies");
							if (AppUtils.isBlank(replies)) {
								replies = "0";
							}
							String digest = tObj.getString("digest");
							String displayorder = tObj.getString("displayorder");
							String weeknew = tObj.getString("weeknew");
							String highlight = tObj.getString("highlight");
							String subject = tObj.getString("subject");
							String description = "";
							if (!tObj.isNull("description")) {
								description = tObj.getString("description");
							}
							ContactItem thread = new ContactItem();
							try {
								boolean attachNull = tObj.isNull("attachs");
								if (!attachNull && AppUtils.isNotBlank(tObj.getString("attachs"))) {
									JSONArray attachArray = tObj.getJSONArray("attachs");
									ArrayList<String> attachList = new ArrayList<String>();
									for (int k = 0; k < attachArray.length(); k++) {
										JSONObject attachObj = attachArray.getJSONObject(k);
										String attachment = attachObj.getString("attachment");
										attachList.add(attachment);
									}
									if (attachList.size() > 0) {
										thread.setItems(attachList);
									}
								}
								thread.setKind(tid);
								thread.setDetail(authorid);
								thread.setExtra(author);
								thread.setFooter(dateline);
								thread.setHint(forumName);
								thread.setPhone(replies);
								thread.setAddress(digest);
								thread.setRegion(displayorder);
								thread.setLevel(weeknew);
								thread.setHighlight(highlight);
								thread.setNote(subject);
								if (AppUtils.isNotBlank(description)) {
									thread.setSummary(convertEmoticons(description));
								}
								thread.setOrigin(description);
								String recommend = tObj.getString("recommend");
								if (AppUtils.isBlank(recommend)) {
									recommend = "0";
								}
								String views = tObj.getString("views");
								if (AppUtils.isBlank(views)) {
									views = "0";
								}
								thread.setStatus(recommend);
								thread.setTagline(views);
								String groupid = tObj.getString("groupid");
								if (AppUtils.isBlank(groupid)) {
									groupid = "0";
								}
								thread.setUrl(groupid);
								String typeid = tObj.getString("typeid");
								if (AppUtils.isBlank(typeid)) {
									typeid = "0";
								}
								thread.setVersion(typeid);
								thread.setWarning(AppUtils.mapCategoryName(fid, typeid));
								String avatar = tObj.getString("avatar") + "?" + AppConstants.CURRENT_SHARE_TITLE;
								avatar = AppUtils.identity(activity, avatar);
								thread.setSourceName(avatar);
								pendingThreads.add(thread);
							} catch (JSONException e) {
								loading = false;
								Message errorMsg = Message.obtain();
								Bundle errorData = new Bundle();
								errorData.putString("errorStr", json.toString());
								errorMsg.setData(errorData);
								errorMsg.what = 5;
								mainHandler.sendMessage(errorMsg);
								return;
							}
						}
						i = 0;
						while (i < 40 && pendingThreads.size() > 0) {
							batch.add(pendingThreads.get(0));
							pendingThreads.remove(0);
							i++;
						}
					} else {
						for (int j = 0; j < threadArray.length(); j++) {
							JSONObject tObj = threadArray.getJSONObject(j);
							String tid = tObj.getString("tid");
							String authorid = tObj.getString("authorid");
							String author = tObj.getString("author");
							String dateline = tObj.getString("dateline");
							String fid = tObj.getString("fid");
							String forumName = ForumQuotaManager.forumNameById(fid);
							String replies = tObj.getString("replies");
							if (AppUtils.isBlank(replies)) {
								replies = "0";
							}
							String digest = tObj.getString("digest");
							String displayorder = tObj.getString("displayorder");
							String weeknew = tObj.getString("weeknew");
							String highlight = tObj.getString("highlight");
							String subject = tObj.getString("subject");
							String description = "";
							if (!tObj.isNull("description")) {
								description = tObj.getString("description");
							}
							ContactItem thread = new ContactItem();
							try {
								boolean attachNull = tObj.isNull("attachs");
								if (!attachNull && AppUtils.isNotBlank(tObj.getString("attachs"))) {
									JSONArray attachArray = tObj.getJSONArray("attachs");
									ArrayList<String> attachList = new ArrayList<String>();
									for (int k = 0; k < attachArray.length(); k++) {
										JSONObject attachObj = attachArray.getJSONObject(k);
										String attachment = attachObj.getString("attachment");
										attachList.add(attachment);
									}
									if (attachList.size() > 0) {
										thread.setItems(attachList);
									}
								}
								thread.setKind(tid);
								thread.setDetail(authorid);
								thread.setExtra(author);
								thread.setFooter(dateline);
								thread.setHint(forumName);
								thread.setPhone(replies);
								thread.setAddress(digest);
								thread.setRegion(displayorder);
								thread.setLevel(weeknew);
								thread.setHighlight(highlight);
								thread.setNote(subject);
								if (AppUtils.isNotBlank(description)) {
									thread.setSummary(convertEmoticons(description));
								}
								thread.setOrigin(description);
								String recommend = tObj.getString("recommend");
								if (AppUtils.isBlank(recommend)) {
									recommend = "0";
								}
								String views = tObj.getString("views");
								if (AppUtils.isBlank(views)) {
									views = "0";
								}
								thread.setStatus(recommend);
								thread.setTagline(views);
								String groupid = tObj.getString("groupid");
								if (AppUtils.isBlank(groupid)) {
									groupid = "0";
								}
								thread.setUrl(groupid);
								String typeid = tObj.getString("typeid");
								if (AppUtils.isBlank(typeid)) {
									typeid = "0";
								}
								thread.setVersion(typeid);
								thread.setWarning(AppUtils.mapCategoryName(fid, typeid));
								String avatar = tObj.getString("avatar") + "?" + AppConstants.CURRENT_SHARE_TITLE;
								avatar = AppUtils.identity(activity, avatar);
								thread.setSourceName(avatar);
								batch.add(thread);
							} catch (JSONException e) {
								loading = false;
								Message errorMsg = Message.obtain();
								Bundle errorData = new Bundle();
								errorData.putString("errorStr", json.toString());
								errorMsg.setData(errorData);
								errorMsg.what = 5;
								mainHandler.sendMessage(errorMsg);
								return;
							}
						}
					}
					// Ads are spliced into the batch only, so slots continue from adOffset across
					// pages.
					insertAds(batch, page);
					if (batch.size() > 0) {
						allThreads.addAll(batch);
					}
				} else {
					data.putString("ifHaveNextPage", "no");
				}
				message.what = 4;
				mainHandler.sendMessage(message);
			} catch (JSONException e) {
				loading = false;
				Message failMsg = Message.obtain();
				Bundle failData = new Bundle();
				failData.putString("errorStr", json.toString());
				failMsg.setData(failData);
				failMsg.what = 5;
				mainHandler.sendMessage(failMsg);
			}
			loading = false;
		}

		@Override
		public void handleTimeOut() {
			if (detached) {
				return;
			}
			loading = false;
			mainHandler.sendEmptyMessage(0);
		}

		@Override
		public void handleUnknowResult(String retString) {
			if (detached) {
				return;
			}
			loading = false;
			Message message = Message.obtain();
			Bundle data = new Bundle();
			data.putString("errorStr", retString);
			message.setData(data);
			message.what = 5;
			mainHandler.sendMessage(message);
		}
	}

	/**
	 * Builds the header from a different response layout: forum_top sits under res, images come
	 * from img, and ads carry time and content. It caches the whole response under forum_header,
	 * drops ads already shown three or more times, and lets ForumQuotaManager.selectAds pick by
	 * tab. Failures clear headerRequesting and post message 0, 2 or 5.
	 */
	public class HeaderDataCallback implements ResultCallback {
		@Override
		public void handleErrorStr(String errorStr) {
			if (detached) {
				return;
			}
			headerRequesting = false;
			Message message = Message.obtain();
			Bundle data = new Bundle();
			data.putString("errorStr", errorStr);
			message.setData(data);
			message.what = 5;
			mainHandler.sendMessage(message);
		}

		@Override
		public void handleTimeOut() {
			if (detached) {
				return;
			}
			headerRequesting = false;
			mainHandler.sendEmptyMessage(0);
		}

		@Override
		public void handleUnknowResult(String retString) {
			if (detached) {
				return;
			}
			headerRequesting = false;
			Message message = Message.obtain();
			Bundle data = new Bundle();
			data.putString("json", retString);
			message.setData(data);
			message.what = 2;
			mainHandler.sendMessage(message);
		}

		@Override
		public void handleOkResult(JSONObject json) {
			if (detached) {
				return;
			}
			try {
				JSONObject resfield = json.getJSONObject("res");
				JSONObject forumTop = resfield.getJSONObject("forum_top");
				String gonggaoJson = forumTop.getString("gonggao_arr");
				if (AppUtils.isNotBlank(gonggaoJson)) {
					JSONArray gonggaoArray = new JSONArray(gonggaoJson);
					if (gonggaoArray.length() > 0) {
						ArrayList<QuintetRecord> items = new ArrayList<QuintetRecord>();
						for (int i = 0; i < gonggaoArray.length(); i++) {
							JSONObject item = gonggaoArray.getJSONObject(i);
							String tid = item.getString("tid");
							String subject = item.getString("subject");
							QuintetRecord rec = new QuintetRecord();
							rec.setFourth(subject);
							rec.setThird(tid);
							items.add(rec);
						}
						if (AppUtils.isListNotEmpty(items)) {
							gonggaoTopics = new NodeGroups();
							if (items.size() > 2) {
								int[] indices = AppUtils.randomDistinctInts(items.size(), 2);
								ArrayList<QuintetRecord> primary = new ArrayList<QuintetRecord>();
								ArrayList<QuintetRecord> secondary = new ArrayList<QuintetRecord>();
								QuintetRecord a = items.get(indices[0]);
								QuintetRecord b = items.get(indices[1]);
								primary.add(a);
								primary.add(b);
								secondary.add(a);
								secondary.add(b);
								items.remove(a);
								items.remove(b);
								for (int i = 0; i < items.size(); i++) {
									secondary.add(items.get(i));
								}
								gonggaoTopics.setPrimaryNodes(primary);
								gonggaoTopics.setSecondaryNodes(secondary);
							} else {
								gonggaoTopics.setPrimaryNodes(items);
							}
							hasGonggao = true;
						}
					}
				}
				String quanbanJson = forumTop.getString("quanban_arr");
				if (AppUtils.isNotBlank(quanbanJson)) {
					JSONArray quanbanArray = new JSONArray(quanbanJson);
					if (quanbanArray.length() > 0) {
						ArrayList<QuintetRecord> items = new ArrayList<QuintetRecord>();
						for (int i = 0; i < quanbanArray.length(); i++) {
							JSONObject item = quanbanArray.getJSONObject(i);
							String tid = item.getString("tid");
							String fid = item.getString("fid");
							String subject = item.getString("subject");
							QuintetRecord rec = new QuintetRecord();
							rec.setThird(tid);
							rec.setSecond(fid);
							rec.setFourth(subject);
							items.add(rec);
						}
						if (AppUtils.isListNotEmpty(items)) {
							fuwuTopics = new NodeGroups();
							if (items.size() > 2) {
								int[] indices = AppUtils.randomDistinctInts(items.size(), 2);
								ArrayList<QuintetRecord> primary = new ArrayList<QuintetRecord>();
								ArrayList<QuintetRecord> secondary = new ArrayList<QuintetRecord>();
								QuintetRecord a = items.get(indices[0]);
								QuintetRecord b = items.get(indices[1]);
								primary.add(a);
								primary.add(b);
								secondary.add(a);
								secondary.add(b);
								items.remove(a);
								items.remove(b);
								for (int i = 0; i < items.size(); i++) {
									secondary.add(items.get(i));
								}
								fuwuTopics.setPrimaryNodes(primary);
								fuwuTopics.setSecondaryNodes(secondary);
							} else {
								fuwuTopics.setPrimaryNodes(items);
							}
						}
						hasQuanban = true;
					}
				}
				// The raw response is stored before the ads are parsed, so it is cached even when
				// a later key is missing.
				prefs.put("forum_header", json.toString());
				JSONArray adsArray = json.getJSONArray("ads");
				int adCount = adsArray.length();
				headerAds.clear();
				int quotaCount = ForumQuotaManager.adCounts.size();
				for (int i = 0; i < adCount; i++) {
					JSONObject adObj = adsArray.getJSONObject(i);
					String imageUrl = adObj.getString("img");
					imageUrl = AppUtils.identity(activity, imageUrl);
					String title = adObj.getString("title");
					String zoneId = adObj.getString("name");
					String actionUrl = adObj.getString("url");
					String actionText = "";
					String actionType = "";
					// The local names are swapped compared with HomeDataCallback, but the outcome
					// matches: the first part ends up as link type and the second as link id.
					if (actionUrl.indexOf("|") != -1) {
						String[] parts = actionUrl.split("\\|", -1);
						actionText = parts[0];
						actionType = parts[1];
						actionUrl = "";
					}
					AdItem ad = new AdItem();
					ad.setImage(imageUrl);
					ad.setTitle(title);
					ad.setName(zoneId);
					ad.setUrl(actionUrl);
					ad.setLabel("");
					ad.setRemark("");
					ad.setLinkId(actionType);
					ad.setLinkType(actionText);
					String postTime = adObj.getString("time");
					String content = adObj.getString("content");
					String headerPic = adObj.getString("headerpic");
					headerPic = AppUtils.identity(activity, headerPic);
					// A longer time string keeps only its first 10 characters, so a 19-character
					// value is cut to 10.
					if (AppUtils.isNotBlank(postTime) && postTime.length() > 10) {
						postTime = postTime.substring(0, 10);
					}
					ad.setDate(postTime);
					ad.setContent(content);
					ad.setHeaderPic(headerPic);
					String id = adObj.getString("id");
					ad.setId(id);
					// 已展示3次及以上的广告不再显示
					boolean show = true;
					// The first adCounts entry whose name equals the ad id decides; an id with no
					// entry is always shown.
					for (int j = 0; j < quotaCount; j++) {
						NamedCount entry = ForumQuotaManager.adCounts.get(j);
						int count = entry.getCount();
						if (id.equals(entry.getName())) {
							if (count >= 3) {
								show = false;
							}
							break;
						}
					}
					if (show) {
						headerAds.add(ad);
						allAds.add(ad);
					}
				}
				if (AppUtils.isListNotEmpty(headerAds)) {
					// Tab choice here matches by suffix, unlike the equals checks elsewhere; other
					// tabs skip selectAds.
					if (forumType.endsWith("新帖")) {
						ForumQuotaManager.selectAds(activity, "x", headerAds, allAds);
					} else if (forumType.endsWith("热帖")) {
						ForumQuotaManager.selectAds(activity, "r", headerAds, allAds);
					}
				}
				JSONArray topPicArray = json.getJSONArray("top_pic");
				int topPicCount = topPicArray.length();
				topPics.clear();
				for (int i = 0; i < topPicCount; i++) {
					JSONObject picObj = topPicArray.getJSONObject(i);
					String imageUrl = picObj.getString("img");
					imageUrl = AppUtils.identity(activity, imageUrl);
					String title = picObj.getString("title");
					String zoneId = picObj.getString("name");
					String actionUrl = picObj.getString("url");
					String actionText = "";
					String actionType = "";
					if (actionUrl.indexOf("|") != -1) {
						String[] parts = actionUrl.split("\\|", -1);
						actionText = parts[0];
						actionType = parts[1];
						actionUrl = "";
					}
					AdItem pic = new AdItem();
					pic.setImage(imageUrl);
					pic.setTitle(title);
					pic.setName(zoneId);
					pic.setUrl(actionUrl);
					pic.setLabel("");
					pic.setRemark("");
					pic.setLinkId(actionType);
					pic.setLinkType(actionText);
					topPics.add(pic);
				}
				setupBanner();
				// headerRequesting is cleared before showHeader runs.
				headerRequesting = false;
				showHeader();
			} catch (JSONException e) {
				if (detached) {
					return;
				}
				headerRequesting = false;
				Message message = Message.obtain();
				Bundle data = new Bundle();
				data.putString("json", json.toString());
				message.setData(data);
				message.what = 2;
				mainHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Runs the banner auto-scroll. MSG_AUTO_SCROLL advances currentPage when not paused and at
	 * least SCROLL_DELAY after the last selection, and always re-arms itself; MSG_PAUSE cancels
	 * the pending tick, MSG_RESUME re-arms it, and MSG_TOUCH records the selected page and time.
	 * Every message is ignored once the owner is gone or detached.
	 */
	public class BannerHandler extends Handler {
		public static final int MSG_AUTO_SCROLL = 1;
		public static final int MSG_PAUSE = 2;
		public static final int MSG_RESUME = 3;
		public static final int MSG_TOUCH = 4;
		public static final long SCROLL_DELAY = 3000L;
		public int currentPage = 0;
		public WeakReference<ForumHomeView> owner;

		public BannerHandler(WeakReference<ForumHomeView> owner) {
			this.owner = owner;
		}

		/**
		 * Returns to page 0 and drops every queued banner message, which stops the auto-scroll
		 * chain until a new tick is sent.
		 */
		public void reset() {
			currentPage = 0;
			ForumHomeView.this.lastBannerTouchTime = 0L;
			removeMessages(MSG_AUTO_SCROLL);
			removeMessages(MSG_PAUSE);
			removeMessages(MSG_RESUME);
			removeMessages(MSG_TOUCH);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ForumHomeView ref = owner.get();
			if (ref == null || ForumHomeView.this.detached) {
				return;
			}
			switch (msg.what) {
			case MSG_AUTO_SCROLL:
				if (!ForumHomeView.this.paused) {
					if (System.currentTimeMillis() - ForumHomeView.this.lastBannerTouchTime >= SCROLL_DELAY) {
						currentPage++;
						// currentPage counts up from the start position set in setupBanner; with
						// Integer.MAX_VALUE pages there is room for many ticks.
						ref.bannerPager.setCurrentItem(currentPage);
					}
				}
				// Removing before re-posting folds duplicate ticks into one chain.
				if (ref.bannerHandler.hasMessages(MSG_AUTO_SCROLL)) {
					ref.bannerHandler.removeMessages(MSG_AUTO_SCROLL);
				}
				ref.bannerHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, SCROLL_DELAY);
				break;
			case MSG_PAUSE:
				if (ref.bannerHandler.hasMessages(MSG_AUTO_SCROLL)) {
					ref.bannerHandler.removeMessages(MSG_AUTO_SCROLL);
				}
				break;
			case MSG_RESUME:
				if (ref.bannerHandler.hasMessages(MSG_AUTO_SCROLL)) {
					ref.bannerHandler.removeMessages(MSG_AUTO_SCROLL);
				}
				ref.bannerHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, SCROLL_DELAY);
				break;
			case MSG_TOUCH:
				currentPage = msg.arg1;
				ForumHomeView.this.lastBannerTouchTime = System.currentTimeMillis();
				break;
			}
		}
	}

	/**
	 * Presents the page views as an endless strip. destroyItem leaves views attached; instead
	 * instantiateItem detaches a view from any previous parent before adding it, since the same
	 * few views serve every position.
	 */
	public class BannerPagerAdapter extends PagerAdapter {
		public ArrayList<View> views;

		public BannerPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			// Zero or one view gives a plain pager with that many pages; more views report
			// Integer.MAX_VALUE so swiping never reaches an end.
			if (views.size() <= 1) {
				return views.size();
			}
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int idx = position % views.size();
			// Java's % keeps the sign of the dividend, so a negative position is shifted back into
			// range.
			if (idx < 0) {
				idx += views.size();
			}
			View view = views.get(idx);
			ViewParent parent = view.getParent();
			if (parent != null) {
				ViewGroup parentGroup = (ViewGroup) parent;
				parentGroup.removeView(view);
			}
			container.addView(view);
			return view;
		}
	}

	/**
	 * Returns true when NetworkUtils.checkNetwork reports a non-empty value; no login state is
	 * read.
	 */
	public boolean isLoggedIn() {
		String network = NetworkUtils.checkNetwork(activity);
		return !network.equals("");
	}

	/**
	 * Every callback and timer handler here returns early while detached is true, so responses
	 * that arrive later leave the views alone.
	 */
	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	/**
	 * Shows the no-network toast; no dialog is opened.
	 */
	public void showLoginDialog() {
		ToastUtil.showNoNetwork(activity);
	}

	public void showNotice() {
		ToastUtil.showNotice(activity);
	}

	public void showToast(String msg) {
		ToastUtil.show(activity, msg);
	}

	public final void openGiftCenter() {
		activity.startActivity(new Intent(activity, ForumGiftCenter.class));
	}

	public String getOrderBy() {
		return orderBy;
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Queues the next tick first, then slides out the current label and slides in the other one:
	 * at labelIndex 1 the caption leaves and the count layout enters, at 0 the reverse.
	 * setFillAfter keeps each view at its final animated position, and the listeners are empty.
	 */
	public void animateLabels() {
		if (AppUtils.isListNotEmpty(giftLabels)) {
			labelHandler.sendEmptyMessageDelayed(0, ROTATE_DELAY);
			Animation outAnim = AnimationUtils.loadAnimation(activity, R.anim.out_from_top);
			currentAnimation = outAnim;
			if (labelIndex == 1) {
				giftCenterText.startAnimation(currentAnimation);
			} else {
				choujiangNumLayout.startAnimation(currentAnimation);
			}
			currentAnimation.setFillAfter(true);
			currentAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			Animation inAnim = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom);
			if (labelIndex == 1) {
				choujiangNumLayout.startAnimation(inAnim);
				// The count layout starts GONE, so the first time it slides in it is made visible.
				if (choujiangNumLayout.getVisibility() == View.GONE) {
					choujiangNumLayout.setVisibility(View.VISIBLE);
				}
			} else {
				giftCenterText.startAnimation(inAnim);
				if (giftCenterText.getVisibility() == View.GONE) {
					giftCenterText.setVisibility(View.VISIBLE);
				}
			}
			inAnim.setFillAfter(true);
			inAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		}
	}
}

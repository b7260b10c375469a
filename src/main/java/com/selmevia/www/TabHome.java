/*
 * Builds and runs the app's home tab. It has a collapsing header with weather, check-in and gift
 * buttons, two endless ad banners, rotating hot-search hints, and horizontal strips of shuffled
 * life-service items, news and forum posts. Below these sits a two-page pager of shop lists.
 * onCreate sets up image options and views through initViews, renders any home JSON cached in
 * prefs, then requests fresh data; parseHomeData fills the shared ad, hint, news and forum lists
 * and then calls the builders that turn them into views. Weather follows a similar
 * cache-then-request path through loadCachedWeather and renderWeather. Two BannerHandler instances
 * and the search handler run timed message loops that stop once the onDestroy flag is set.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import callback.ResultCallback;

import cn.davidsu.library.HorizontalDragMoreView;

import com.adapter.SearchViewPagerAdapter;
import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.entitynew.HomeYpItem;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.view.HomeRefreshHeader;
import com.view.MyGridView;

import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.ForumQuotaManager;

import app.dialog.AdPopupDialog;

import cn.davidsu.library.OnMoreClickListener;

import app.adapter.HomeTabAdapter;

import app.shop.CircleBitmapDisplayer;
import app.shop.CommonHeadView;
import app.shop.HomeShopTuangouListView;
import app.shop.ShopListView2;
import app.shop.YpMoreItem;

import app.listener.ImageLoadListener;

import app.model.AdItem2;
import app.model.TaggedList;

import image.ImageOptions;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.image.RoundedCornersTransform;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabHome extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate only when no saved state is passed, and cleared in onDestroy.
	 */
	public static TabHome instance;
	/**
	 * Delay in milliseconds (10 s) between two search-hint rotations; used both when the hints are
	 * set up and on each rotation tick.
	 */
	public static final long AUTO_SEARCH_TIME_INTERVAL = 10000L;

	public MyApplication app;
	public PrefsStore prefs;
	/**
	 * Lifecycle flags read by callbacks and handlers: onPause keeps the hint rotation from
	 * animating, and onDestroy makes every callback that checks it return without touching views.
	 */
	public boolean onPause = false;
	public boolean onDestroy = false;

	public Toolbar toolbar;
	public AppBarLayout appBarLayout;
	public AppBarLayout.Behavior behavior;
	public SmartRefreshLayout refreshLayout;

	public RelativeLayout head_transparent;
	public LinearLayout btn_tianqi;
	public LinearLayout ll_tianqi_icon;
	public ImageView img_tianqi_icon;
	public TextView tv_tianqi_temp;
	public LinearLayout ll_tianqi_loading;
	public LinearLayout btn_qiandao;
	public LinearLayout btn_gift_center;

	public RelativeLayout head_white;
	public LinearLayout btn_tianqi_2;
	public LinearLayout ll_tianqi_icon_2;
	public ImageView img_tianqi_icon_2;
	public TextView tv_tianqi_temp_2;
	public LinearLayout ll_tianqi_loading_2;
	public LinearLayout btn_qiandao_2;
	public ImageView img_qiandao_icon_2;
	public TextView tv_qiandao_2;
	public LinearLayout btn_gift_center_2;
	public ImageView img_gift_icon_2;
	public TextView tv_gift_2;

	public MyGridView gridview_top;
	public MyGridView gridview_top_small;

	public LinearLayout ll_yp_head;
	public CommonHeadView chv_yp;
	public HorizontalDragMoreView hdm_yp;
	public LinearLayout ll_yp;

	public LinearLayout ll_news_root;
	public LinearLayout ll_news_head;
	public CommonHeadView newsModule;
	public HorizontalDragMoreView hdm_news;
	public LinearLayout ll_news;
	public HorizontalScrollView hs_news;
	public ArrayList<JSONObject> arrNews = new ArrayList<JSONObject>();

	public LinearLayout ll_forum_root;
	public LinearLayout ll_forum_head;
	public CommonHeadView forumModule;
	public HorizontalDragMoreView hdm_forum;
	public LinearLayout ll_forum;
	public HorizontalScrollView hs_forum;
	public ArrayList<JSONObject> arrForum = new ArrayList<JSONObject>();

	public ViewPager categoryPager;
	public List<View> categoryViews;
	public ShopListView2 reviewPanel;
	public HomeShopTuangouListView groupBuyPanel;
	/**
	 * The two category tab headers, filled in initViews in the same order as categoryViews: index
	 * 0 is the group-buy page and index 1 the review page.
	 */
	public RelativeLayout[] rl_tabs = new RelativeLayout[2];
	/**
	 * Index of the visible category page. CategoryPageListener keeps it in step, and refreshAll
	 * uses it to pick which panel to reload.
	 */
	public int currentTabIndex = 0;

	public RelativeLayout rl_shop_huodong;
	public LinearLayout ll_close_shop_huodong;
	public ImageView shop_huodong;
	/**
	 * Campaign link read from prefs in onResume; a "title|url" value is split and the field
	 * cleared when the image is clicked.
	 */
	public String shop_huodong_url = "";

	public ImageLoader imagerLoader = ImageLoader.getInstance();
	public ImageLoadingListener icl = new ImageLoadListener();
	public DisplayImageOptions options;
	public DisplayImageOptions options_gridview;
	public DisplayImageOptions options_head;
	public DisplayImageOptions options_shop_huodong;
	public ImageOptions glide_options;

	public RelativeLayout rl_imgScrollView;
	public ViewPager viewpager;
	public LinearLayout ll_dot;
	public BannerPagerAdapter bannerPagerAdapter;
	/**
	 * imageViews is the same list object the top adapter wraps, so clearing or filling it changes
	 * what the pager shows; dots holds one indicator per original ad, but only when there are at
	 * least two ads.
	 */
	public List<ImageView> imageViews = new ArrayList<ImageView>();
	public List<View> dots = new ArrayList<View>();
	public List<AdItem2> ads_image = new ArrayList<AdItem2>();
	/**
	 * Each banner has its own handler; the weak reference lets handleMessage drop messages once
	 * the activity is gone or flagged destroyed.
	 */
	public BannerHandler mHandler = new BannerHandler(new WeakReference<TabHome>(this));

	public RelativeLayout rl_imgScrollView_2;
	public ViewPager viewpager_2;
	public LinearLayout ll_dot_2;
	public BannerPagerAdapter bannerPagerAdapter2;
	public List<ImageView> imageViews_2 = new ArrayList<ImageView>();
	public List<View> dots_2 = new ArrayList<View>();
	public List<AdItem2> ads_image_2 = new ArrayList<AdItem2>();
	public BannerHandler mHandler_2 = new BannerHandler(new WeakReference<TabHome>(this));

	/**
	 * True from the start of requestHomeData until parseHomeData finishes or the request fails, so
	 * loadHomeData skips overlapping loads.
	 */
	public boolean homePageLoading = false;
	public int screenWidth = 0;
	/**
	 * weatherRequesting blocks a second request while one is in flight. weatherRequestCount counts
	 * every request and is never reset; retryWeather relies on that.
	 */
	public boolean weatherRequesting = false;
	public int weatherRequestCount = 0;

	/**
	 * Header fade fraction, from 0 (transparent header) to 1 (white header opaque).
	 * updateToolbarAlpha computes it, and onResume passes it to TabHostAct.
	 */
	public float state;
	public LinearLayout ll_search_bg;
	public TextView tv_search_1;
	public TextView tv_search_2;
	public TextView tv_search_desc;
	public RelativeLayout rl_search_anim;
	public Animation searchOutAnim;
	/**
	 * pointIndex indexes strPoints for the hint being shown. searchHot_json keeps the raw
	 * "searchhot" value so it can be passed on to ShopHome.
	 */
	public int pointIndex = 0;
	public List<String> strPoints = new ArrayList<String>();
	public String searchHot_json = "";

	// rotates the search hints while the page is visible
	public Handler mSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after onDestroy are dropped, which ends the rotation chain.
			if(onDestroy) return;
			// Message 0 advances the hint index and wraps to 0 past the end, so with 3 hints it
			// cycles 1, 2, 0. While paused it only re-posts itself, so the rotation picks up again
			// after resume instead of stopping. animateSearchHint schedules the next tick itself
			// when there are at least two hints.
			if (msg.what == 0) {
				if(!onPause) {
					pointIndex++;
					if(pointIndex >= strPoints.size()){
						pointIndex = 0;
					}
					animateSearchHint();
				}else{
					mSearchHandler.sendEmptyMessageDelayed(0, AUTO_SEARCH_TIME_INTERVAL);
				}
			}
		}
	};

	/**
	 * toolbarHeight is captured after the first layout. lastToolbarOffset is -1 until the first
	 * offset callback; together with tabBackgroundUpdated it lets the offset listener skip
	 * redundant fades.
	 */
	public int toolbarHeight = 0;
	public Random random;
	public int lastToolbarOffset = -1;
	/**
	 * True only while the most recent dispatched touch event is a move; see dispatchTouchEvent.
	 */
	public boolean touchMoving = false;
	public boolean tabBackgroundUpdated = false;
	/**
	 * Guards autoLogin so further check-in taps are ignored while a login call is pending.
	 * checkLoginState also sets it at startup.
	 */
	public boolean qiandaoRequesting = false;

	/**
	 * Order matters here: image options and adapters are created first, screenWidth before
	 * initViews, and initViews before the banner handlers get their pagers. The cached data is
	 * rendered before the network load starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated with saved state, nothing below runs: no views are bound,
		// no data is loaded and instance is left unchanged.
		if(savedInstanceState != null) {
			return;
		}
		instance = this;

		random = new Random();
		app = MyApplication.getInstance();
		app.addActivity(this);
		setContentView(R.layout.act_tab_home_2022);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ImmersionBar.with(this)
				.titleBar(R.id.toolbar)
				.init();

		prefs = new PrefsStore(this);

		// The four loader option sets differ in placeholder and displayer. Banners and news use
		// the detail placeholder, grid images the small one, avatars are drawn as circles with a
		// default avatar, and the campaign image has no placeholder. All of them skip the memory
		// cache, keep a disk cache and decode to RGB_565, which uses two bytes per pixel instead
		// of four.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.pic_loading_nopic_detail)
		.showImageOnFail(R.drawable.pic_loading_nopic_detail)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new SimpleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		options_gridview = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.pic_loading_nopic)
		.showImageOnFail(R.drawable.pic_loading_nopic)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new SimpleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		options_head = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.tab_mine_avatar_default)
		.showImageOnFail(R.drawable.tab_mine_avatar_default)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new CircleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		options_shop_huodong = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new SimpleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// Glide options for the middle banner: corners rounded by 4 dp, with a loading
		// placeholder.
		glide_options = ImageOptions.withTransform(new RoundedCornersTransform(DisplayUtils.dpToPx(TabHome.this, 4f)))
				.placeholder(R.drawable.pic_loading_3);

		// The adapters wrap the live lists rather than copies. The casts hold because both fields
		// are created as ArrayList.
		bannerPagerAdapter = new BannerPagerAdapter((ArrayList<ImageView>) imageViews);
		bannerPagerAdapter2 = new BannerPagerAdapter((ArrayList<ImageView>) imageViews_2);

		// Must be set before initViews, which sizes both banners from it.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

		initViews();

		// Runs after initViews, because viewpager and viewpager_2 are only found there.
		mHandler.setPager(viewpager);
		mHandler_2.setPager(viewpager_2);

		// home popup ad
		gridview_top.post(new Runnable() {
			@Override
			public void run() {
				// Posted to the grid so the popup check runs after onCreate returns. The same "1"
				// goes to AppUtils and to the dialog. A JSON without a pic or url key throws, and
				// the exception is only logged.
				if (onDestroy) {
					return;
				}
				try {
					String homeDialogAdJson = AppUtils.getHomeDialogAd(TabHome.this, "1");
					if (AppUtils.isNotBlank(homeDialogAdJson)) {
						JSONObject adObj = new JSONObject(homeDialogAdJson);
						AdPopupDialog dlg = new AdPopupDialog(TabHome.this, "1");
						dlg.showAd(adObj.getString("pic"), adObj.getString("url"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Cached home JSON is rendered first, with isSave false, so the page fills before the
		// network answer arrives and the same data is not written back.
		String homeDatas = prefs.getString("home_data");
		if(AppUtils.isNotBlank(homeDatas)) {
			try {
				JSONObject obj = new JSONObject(homeDatas);
				parseHomeData(obj, false);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		loadHomeData();

		checkLoginState();
		logSampleJson();
	}

	/**
	 * Sets the flags every pending callback checks, then stops the news and forum section headers
	 * and marks the review panel destroyed so their own work can stop.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		onDestroy = true;
		instance = null;
		// The panel shutdown below runs only when savedState is null.
		if(savedState != null)
			return;
		if(newsModule != null)
			newsModule.setPaused(true);
		if(forumModule != null)
			forumModule.setPaused(true);
		if(reviewPanel != null)
			reviewPanel.setDestroyed(true);
	}

	/**
	 * MobclickAgent receives the pause for analytics. The flag makes the hint handler keep
	 * re-posting without animating.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		onPause = true;
	}

	/**
	 * Refreshes whatever the tab shows each time it comes back: status bar style, weather (cached
	 * or refetched) and the campaign image.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(savedState != null)
			return;
		onPause = false;

		if(TabHostAct.instance != null) {
			// Reapplies the status bar style for the current header fade each time the tab
			// returns.
			TabHostAct.instance.updateStatusBar(this, "tab_home", state);
		}

		loadCachedWeather();

		// The campaign image shows only when a cached "shop_huodong" JSON has a non-blank pic and
		// the close flag is not "1". The close button writes that flag and nothing here clears it,
		// so a closed image stays hidden. A parse failure hides the image.
		String shopHuodong = prefs.getString("shop_huodong");
		if(AppUtils.isNotBlank(shopHuodong)) {
			if(prefs.getString("shop_huodong_close").equals("1")) {
				rl_shop_huodong.setVisibility(View.GONE);
			}else{
				try{
					JSONObject obj = new JSONObject(shopHuodong);
					String pic = obj.getString("pic");
					shop_huodong_url = obj.getString("url");
					if(AppUtils.isNotBlank(pic)){
						rl_shop_huodong.setVisibility(View.VISIBLE);
						imagerLoader.displayImage(pic, shop_huodong, options_shop_huodong, icl);
					}
				}catch(Exception e) {
					rl_shop_huodong.setVisibility(View.GONE);
				}
			}
		}else{
			rl_shop_huodong.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear scan that returns the first index whose element equals key, or -1; for {"a","b","a"}
	 * and "a" it returns 0.
	 */
	public int indexOfString(String[] array, String key) {
		for (int i = 0, len = array.length; i < len; i++) {
			String item = array[i];
			if (item.equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Looks up a drawable by name at runtime. getIdentifier returns 0 for an unknown name, so an
	 * unrecognised icon code falls back to the default weather drawable, as does any exception.
	 */
	public int getWeatherIconResId(String iconCode) {
		try {
			Context context = getBaseContext();
			int resId = getResources().getIdentifier(iconCode, "drawable", context.getPackageName());
			return resId != 0 ? resId : R.drawable.tianqi_w44;
		}catch(Exception e) {
			return R.drawable.tianqi_w44;
		}
	}

	/**
	 * Routes the weather response: success renders and caches it, and each kind of failure clears
	 * the in-flight flag and asks retryWeather for another try. The failure paths return early
	 * once the activity is destroyed.
	 */
	public class WeatherCallback implements ResultCallback
	{
		@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
		@Override
		public void handleOkResult(JSONObject jsonObj) {
			// renderWeather checks onDestroy itself and clears weatherRequesting when it is done.
			renderWeather(jsonObj.toString(), true);
		}

		@Override
		public void handleErrorStr(String errorStr) {
			if(onDestroy) return;
			weatherRequesting = false;
			retryWeather();
		}

		@Override
		public void handleUnknowResult(String unknowResult) {
			if(onDestroy) return;
			weatherRequesting = false;
			retryWeather();
		}

		@Override
		public void handleTimeOut() {
			if(onDestroy) return;
			weatherRequesting = false;
			retryWeather();
		}
	}

	/**
	 * Does nothing while another weather request is in flight or when isLoggedIn() is false.
	 */
	public void requestWeather() {
		if(!isLoggedIn()) return;
		// a request is already running
		if(weatherRequesting)
			return;
		// The counter rises before sending, so retryWeather can tell whether this was the first
		// attempt.
		weatherRequestCount++;
		weatherRequesting = true;
		HashMap<String, String> params = new HashMap<>();
		params.put("controlAction", "public/weather");
		// Times out after 15000 ms, which leads to handleTimeOut and a possible retry.
		HttpHelper.postDefault(this, params, 15000, new WeatherCallback());
	}

	/**
	 * Retries only while exactly one request has been made in this activity's life, so the first
	 * failed request gets one more try. After that, a failure waits for the next
	 * loadCachedWeather, run from onResume.
	 */
	public void retryWeather() {
		if (weatherRequestCount == 1) {
			requestWeather();
		}
	}

	/**
	 * Only records whether the current event is a move; the event is always passed on unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			touchMoving = true;
		}else {
			touchMoving = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Removes this activity from the app's activity list and plays the reverse slide of the
	 * transition set in onCreate.
	 */
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(TabHome.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * Shows cached weather at once, then requests fresh data when the cache is missing or older
	 * than 15 minutes (15 * 60 * 1000 = 900000 ms). A cache saved 20 minutes ago triggers a
	 * request; one saved 5 minutes ago does not. With no saved time, last stays 0, so any cached
	 * data counts as stale.
	 */
	public final void loadCachedWeather() {
		String tianqiData = prefs.getString("tianqi_data");
		String lastTime = prefs.getString("tianqi_data_last_time");
		long last = 0L;
		if(AppUtils.isNotBlank(lastTime)) {
			last = Long.parseLong(lastTime);
		}
		if(AppUtils.isNotBlank(tianqiData)) {
			renderWeather(tianqiData, false);
			long now = System.currentTimeMillis();
			long interval = now - last;
			if(interval > 15 * 60 * 1000) {
				requestWeather();
			}
		}else {
			requestWeather();
		}
	}

	/**
	 * Runs a silent auto-login when uid and loginautokey are stored. Any result clears
	 * qiandaoRequesting; result code 2 goes on to the daily group fetch.
	 */
	public final void checkLoginState() {
		if(!isLoggedIn()) {
			return;
		}
		if(!prefs.getString("uid").equals("") && !prefs.getString("loginautokey").equals("")){
			qiandaoRequesting = true;
			AppUtils.autoLogin(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(onDestroy) return;
					qiandaoRequesting = false;
					if(msg.what == 2) {
						if(onDestroy) return;
						TabHome.this.fetchGroupListIfNeeded();
					}
				}
			}, false);
		}
	}

	/**
	 * Sends the group request at most once per calendar day, and only when uid and loginautokey
	 * are stored.
	 */
	public final void fetchGroupListIfNeeded() {
		if(!isLoggedIn()) {
			return;
		}

		if(!prefs.getString("uid").equals("") && !prefs.getString("loginautokey").equals("")){
			// request at most once per day
			String forumGetGroupRef = prefs.getString("get_group_time");
			// Both the saved time and now are formatted as yyyy-MM-dd in the time zone that helper
			// applies; if the dates match, the call is skipped.
			if(AppUtils.isNotBlank(forumGetGroupRef)) {
				SimpleDateFormat sFormat = AppUtils.withVancouverTimeZone(new SimpleDateFormat("yyyy-MM-dd"));
				String str1 = sFormat.format(Long.parseLong(forumGetGroupRef));
				if(sFormat.format(new Date()).equals(str1)) {
					return;
				}
			}
			// The time is stored before sending, so a failed request still counts for that day.
			prefs.putString("get_group_time", "" + System.currentTimeMillis());
			HashMap<String, String> params = new HashMap<>();
			params.put("sessionid", prefs.getString("userSessionID"));
			params.put("controlAction", "forum/getgroup");
			// Results are only printed to standard output; nothing on screen changes.
			HttpHelper.postDefault(this, params, 0, new ResultCallback() {
				@Override
				public void handleOkResult(JSONObject jsonObj) {
					System.out.println("print info getgroup1 jsonObj = " + jsonObj.toString());
				}

				@Override
				public void handleErrorStr(String errorStr) {
					System.out.println("print info getgroup1 errorStr = " + errorStr);
				}

				@Override
				public void handleUnknowResult(String unknowResult) {
					System.out.println("print info getgroup1 httpResultStr = " + unknowResult);
				}

				@Override
				public void handleTimeOut() {
					System.out.println("print info timeout");
				}
			});
		}
	}

	/**
	 * Gives the tab at index the accent text color and a visible underline. The other tab gets the
	 * plain color and an INVISIBLE line, which keeps its space so the titles do not shift. An
	 * index outside 0..1 leaves both tabs unselected.
	 */
	public final void selectCategoryTab(int index) {
		for(int i = 0; i < 2; ++i) {
			RelativeLayout rl_tab = rl_tabs[i];
			TextView tv_title = (TextView) rl_tab.findViewById(R.id.tv_title);
			ImageView img_line = (ImageView) rl_tab.findViewById(R.id.img_line);
			if (i == index) {
				tv_title.setTextColor(0xFFFD8023);
				img_line.setVisibility(View.VISIBLE);
			}
			else {
				tv_title.setTextColor(0xFF333333);
				img_line.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Entry point for startup and pull-to-refresh. Every early return calls finishRefresh so the
	 * refresh header does not stay open.
	 */
	public final void loadHomeData() {
		if(!isLoggedIn()) {
			this.showNoNetworkTip();
			refreshLayout.finishRefresh();
			return;
		}
		// A load is already running; its own callbacks close the refresh header.
		if(homePageLoading) {
			refreshLayout.finishRefresh();
			return;
		}
		// Page content and section counts are requested in parallel; only the content request sets
		// homePageLoading.
		requestHomeData();
		requestHomeCount();
	}

	/**
	 * Posts the index request. On success the header closes and the response is parsed; on failure
	 * homePageLoading is cleared here, since parseHomeData, which normally clears it, never runs.
	 */
	public final void requestHomeData() {
		if(!isLoggedIn()) {
			refreshLayout.finishRefresh();
			return;
		}
		homePageLoading = true;
		HashMap<String, String> params = new HashMap<>();
		params.put("controlAction", "public/appindex");
		HttpHelper.postDefault(this, params, 0, new ResultCallback() {
			@Override
			public void handleOkResult(final JSONObject jsonObj) {
				if(onDestroy) return;
				// The header starts closing first, and parsing waits 500 ms. parseHomeData with
				// isSave true then caches the response and clears homePageLoading.
				refreshLayout.finishRefresh();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						parseHomeData(jsonObj, true);
					}
				}, 500);
			}

			@Override
			public void handleErrorStr(String errorStr) {
				homePageLoading  = false;
				refreshLayout.finishRefresh();
			}

			@Override
			public void handleUnknowResult(String unknowResult) {
				refreshLayout.finishRefresh();
				homePageLoading  = false;
			}

			@Override
			public void handleTimeOut() {
				refreshLayout.finishRefresh();
				homePageLoading  = false;
			}
		});
	}

	/**
	 * Fetches the counts shown in the news and forum section headers. Failure callbacks do
	 * nothing, leaving the headers as they were.
	 */
	public final void requestHomeCount() {
		if(!isLoggedIn()) {
			return;
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("controlAction", "public/appindexnum");
		HttpHelper.postDefault(this, params, 0, new ResultCallback() {

			@Override
			public void handleErrorStr(String errorStr) {

			}

			@Override
			public void handleOkResult(JSONObject jsonObj) {
				try {
					if(onDestroy) return;
					// "res" is read as a string first, so an empty value is rejected before
					// getJSONObject. A missing key throws and is only logged.
					if(AppUtils.isNotBlank(jsonObj.getString("res"))) {
						JSONObject obj = jsonObj.getJSONObject("res");
						String forum = obj.getString("forum");
						String news = obj.getString("news");
						newsModule.refresh(news);
						forumModule.refresh(forum);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void handleUnknowResult(String unknowResult) {

			}

			@Override
			public void handleTimeOut() {

			}
		});
	}

	/**
	 * Rebuilds the forum strip from arrForum and resets its scroll to the start. isInit or an
	 * empty list gives two loading placeholders plus a "more" cell; otherwise there is one cell
	 * per post, then the "more" cell. If any post fails to parse (a missing key, non-numeric
	 * views), the catch removes every cell, including those already added.
	 */
	public final void renderForumList(boolean isInit) {
		ll_forum.removeAllViews();
		hs_forum.scrollTo(0, 0);

		if(isInit || arrForum.size() == 0) {
			for (int i = 0; i < 2; i++) {
				View cell = View.inflate(TabHome.this, R.layout.home_forum_loading_item, null);
				ll_forum.addView(cell);
			}

			View cell = View.inflate(TabHome.this, R.layout.include_home_forum_item_more, null);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(TabHome.this, ForumHome.class));
				}
			});
			ll_forum.addView(cell);
		}else{
			try {
				for (int i = 0; i < arrForum.size(); i++) {
					JSONObject obj = arrForum.get(i);
					View cell = View.inflate(this, R.layout.home_forum_item, null);
					LinearLayout ll_title_1 = cell.findViewById(R.id.ll_title_1);
					TextView tv_title_1 = cell.findViewById(R.id.tv_title_1);
					ImageView img_hot_1 = cell.findViewById(R.id.img_hot_1);
					LinearLayout ll_title_2 = cell.findViewById(R.id.ll_title_2);
					TextView tv_title_2 = cell.findViewById(R.id.tv_title_2);
					ImageView img_hot_2 = cell.findViewById(R.id.img_hot_2);
					TextView tv_space = cell.findViewById(R.id.tv_space);
					String subject = obj.getString("subject");
					if(AppUtils.isBlank(subject)) {
						ll_title_1.setVisibility(View.INVISIBLE);
						ll_title_2.setVisibility(View.INVISIBLE);
					}else{
						// the title wraps onto a second line; hot threads reserve room for the hot icon
						ll_title_1.setVisibility(View.VISIBLE);
						int maxWidth = DisplayUtils.dpToPx(this, 255f);
						int hotWidth = DisplayUtils.dpToPx(this, 19f);
						String viewCount = obj.getString("views");
						if(AppUtils.isBlank(viewCount)) {
							viewCount = "0";
						}
						boolean isHot = Integer.parseInt(viewCount) > 4000;
						int fitCount = AppUtils.getFitCharCount(tv_title_1.getPaint(), subject, maxWidth);
						if(fitCount == subject.length()) {
							if(isHot) {
								if(AppUtils.getFitCharCount(tv_title_1.getPaint(), subject, maxWidth - hotWidth) == subject.length()) {
									tv_title_1.setText(Html.fromHtml(subject));
									img_hot_1.setVisibility(View.VISIBLE);
									ll_title_2.setVisibility(View.INVISIBLE);
								}else{
									tv_title_1.setText(Html.fromHtml(subject));
									img_hot_1.setVisibility(View.GONE);
									ll_title_2.setVisibility(View.VISIBLE);
									tv_title_2.setVisibility(View.GONE);
									tv_space.setVisibility(View.GONE);
									img_hot_2.setVisibility(View.VISIBLE);
								}
							}else{
								tv_title_1.setText(Html.fromHtml(subject));
								img_hot_1.setVisibility(View.GONE);
								ll_title_2.setVisibility(View.INVISIBLE);
							}
						}else{
							String rest = subject.substring(fitCount);
							tv_title_1.setText(Html.fromHtml(subject.substring(0, fitCount)));
							img_hot_1.setVisibility(View.GONE);
							ll_title_2.setVisibility(View.VISIBLE);
							if(isHot) {
								TextPaint paint = tv_title_2.getPaint();
								int restWidth = maxWidth - hotWidth;
								if(AppUtils.getFitCharCount(paint, rest, restWidth) == rest.length()) {
									tv_title_2.setText(Html.fromHtml(rest));
									tv_space.setVisibility(View.VISIBLE);
									img_hot_2.setVisibility(View.VISIBLE);
								}else{
									img_hot_2.setVisibility(View.VISIBLE);
									tv_space.setVisibility(View.VISIBLE);
									Paint ellipsisPaint = tv_title_2.getPaint();
									tv_title_2.setText(Html.fromHtml(rest.substring(0,
											AppUtils.getFitCharCount(ellipsisPaint, rest, restWidth - (int) ellipsisPaint.measureText("..."))) + "..."));
								}
							}else{
								img_hot_2.setVisibility(View.GONE);
								tv_space.setVisibility(View.GONE);
								tv_title_2.setText(Html.fromHtml(rest));
							}
						}
					}

					ImageView img_avatar = cell.findViewById(R.id.img_avatar);
					// The avatar URL gets "?" plus AppConstants.CURRENT_SHARE_TITLE and passes
					// through AppUtils.identity. A blank result goes to the loader as null, so
					// options_head shows the default avatar.
					String avatar = obj.getString("avatar") + "?" + AppConstants.CURRENT_SHARE_TITLE;
					String avatarUrl = AppUtils.identity(this, avatar);
					if(AppUtils.isNotBlank(avatarUrl)) {
						imagerLoader.displayImage(avatarUrl, img_avatar, options_head, icl);
					}else {
						imagerLoader.displayImage(null, img_avatar, options_head, icl);
					}
					TextView tv_user_name = cell.findViewById(R.id.tv_user_name);
					tv_user_name.setText(obj.getString("username"));
					TextView tv_time = cell.findViewById(R.id.tv_time);
					// dateline is in seconds; multiplying by 1000 gives the milliseconds
					// formatTime takes.
					tv_time.setText(AppUtils.formatTime(obj.getLong("dateline") * 1000L));

					ImageView[] imgs = {cell.findViewById(R.id.img1), cell.findViewById(R.id.img2), cell.findViewById(R.id.img3)};
					ArrayList<String> pics = new ArrayList<String>();
					// getString on the attachs array returns its JSON text, so this only checks
					// that the field is not blank before reading it as an array. Non-blank
					// attachment paths are collected in order.
					if(AppUtils.isNotBlank(obj.getString("attachs"))) {
						JSONArray attachs = obj.getJSONArray("attachs");
						if(attachs != null && attachs.length() > 0) {
							for(int j = 0; j < attachs.length(); j++) {
								JSONObject attach = attachs.getJSONObject(j);
								if(attach != null) {
									String attachment = attach.getString("attachment");
									if(AppUtils.isNotBlank(attachment)) {
										pics.add(attachment);
									}
								}
							}
						}
					}
					// At most three images are shown, each with forumAttachHost prefixed, and
					// unused slots are hidden. With five attachments the first three show; with
					// one, img2 and img3 are GONE.
					for(int j = 0; j < pics.size() && j < 3; j++) {
						imgs[j].setVisibility(View.VISIBLE);
						String picUrl = ApiConstants.forumAttachHost + pics.get(j);
						imagerLoader.displayImage(picUrl, imgs[j], options_gridview, icl);
					}
					if(pics.size() < 3) {
						for(int j = pics.size(); j < 3; j++) {
							imgs[j].setVisibility(View.GONE);
						}
					}

					TextView tv_type = cell.findViewById(R.id.tv_type);
					tv_type.setText(ForumQuotaManager.getForumName(obj.getString("fid")));

					String viewnum = obj.getString("views");
					LinearLayout ll_views = cell.findViewById(R.id.ll_views);
					TextView tv_views = cell.findViewById(R.id.tv_views);
					// Each counter row shows only when its value is non-blank and not "0", so a
					// zero count takes no space.
					if(!AppUtils.isBlank(viewnum) && !viewnum.equals("0")){
						ll_views.setVisibility(View.VISIBLE);
						tv_views.setText(viewnum);
					}else{
						ll_views.setVisibility(View.GONE);
					}
					String replies = obj.getString("replies");
					LinearLayout ll_pinglun = cell.findViewById(R.id.ll_pinglun);
					TextView tv_pinglun = cell.findViewById(R.id.tv_pinglun);
					if(!AppUtils.isBlank(replies) && !replies.equals("0")){
						ll_pinglun.setVisibility(View.VISIBLE);
						tv_pinglun.setText(replies);
					}else{
						ll_pinglun.setVisibility(View.GONE);
					}
					String recommend = obj.getString("recommend");
					LinearLayout ll_like = cell.findViewById(R.id.ll_like);
					TextView tv_like = cell.findViewById(R.id.tv_like);
					if(!AppUtils.isBlank(recommend) && !recommend.equals("0")){
						ll_like.setVisibility(View.VISIBLE);
						tv_like.setText(recommend);
					}else{
						ll_like.setVisibility(View.GONE);
					}
					final String tid = obj.getString("tid");
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(TabHome.this, ForumDetail.class);
							i.putExtra("tid", tid);
							startActivity(i);
						}
					});
					ll_forum.addView(cell);
				}
				View cell = View.inflate(TabHome.this, R.layout.include_home_forum_item_more, null);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(TabHome.this, ForumHome.class));
					}
				});
				ll_forum.addView(cell);
			} catch (Exception e) {
				e.printStackTrace();
				ll_forum.removeAllViews();
			}
		}
	}

	/**
	 * Replaces all home content from one response. Ad, dot and image lists are cleared and both
	 * banner handlers reset first, and the adapters are set again so the pagers drop views from
	 * the previous data. A parse exception stops collecting, but the builders below still run on
	 * whatever was gathered. Only when isSave is true is the response written to "home_data".
	 */
	public final void parseHomeData(JSONObject jsonObj, boolean isSave) {
		if(onDestroy) return;
		try {
			ads_image.clear();
			imageViews.clear();
			dots.clear();
			ll_dot.removeAllViews();
			mHandler.resetBanner();
			ads_image_2.clear();
			imageViews_2.clear();
			dots_2.clear();
			ll_dot_2.removeAllViews();
			mHandler_2.resetBanner();
			viewpager.setAdapter(bannerPagerAdapter);
			viewpager_2.setAdapter(bannerPagerAdapter2);

			if(AppUtils.isNotBlank(jsonObj.optString("ads"))) {
				JSONArray ads = jsonObj.optJSONArray("ads");
				if(ads != null) {
					for(int i = 0; i < ads.length(); ++i) {
						JSONObject obj = ads.getJSONObject(i);

						String aid = obj.optString("id");
						String pic = AppUtils.identity(TabHome.this, obj.optString("pic"));
						String pic2 = AppUtils.identity(TabHome.this, obj.optString("pic2"));
						String string = obj.optString("url");
						// "type|value" links carry no plain url
						int an = string.indexOf("|");
						String linkValue = "";
						String linkType;
						// split with limit -1 keeps trailing empties, so "x|" gives type "x" and
						// value "". The url is cleared, so openAd receives only the type and
						// value. With a second "|", the value keeps only the part before it.
						if(an != -1) {
							String[] pair = string.split("\\|", -1);
							linkType = pair[0];
							linkValue = pair[1];
							string = "";
						}else {
							linkType = "";
						}

						// type 1 = top banner, others = middle banner
						String tag = obj.optString("type");
						AdItem2 item = new AdItem2();
						// Top-banner items use pic2 when it is not blank; middle-banner items
						// always use pic.
						if(AppUtils.isNotBlank(tag) && tag.equals("1")) {
							if(AppUtils.isBlank(pic2)) {
								item.setPic(pic);
							}else {
								item.setPic(pic2);
							}
						}else {
							item.setPic(pic);
						}
						item.setUrl(string);
						item.setLinkValue(linkValue);
						item.setLinkType(linkType);
						item.setId(aid);
						if(AppUtils.isNotBlank(tag) && tag.equals("1")) {
							ads_image.add(item);
						}else {
							ads_image_2.add(item);
						}
					}
				}
			}

			strPoints.clear();
			mSearchHandler.removeMessages(0);
			// hot search words
			searchHot_json = jsonObj.optString("searchhot");
			if(AppUtils.isNotBlank(searchHot_json)) {
				// Each entry is itself an array. Only its third element (index 2) is used as hint
				// text, and entries with fewer than three elements are skipped.
				JSONArray lsearch = jsonObj.optJSONArray("searchhot");
				if(lsearch != null) {
					for(int i = 0; i < lsearch.length(); ++i) {
						JSONArray larr = lsearch.getJSONArray(i);
						if(larr != null && larr.length()>=3) {
							strPoints.add(larr.getString(2));
						}
					}
				}
			}

			arrNews.clear();
			ArrayList<JSONObject> newsList = new ArrayList<JSONObject>();
			if(AppUtils.isNotBlank(jsonObj.optString("news"))) {
				JSONArray news = jsonObj.optJSONArray("news");
				if(news != null) {
					for(int i = 0; i < news.length(); ++i) {
						JSONObject obj = news.getJSONObject(i);
						if(obj != null) {
							newsList.add(obj);
						}
					}
				}
			}

			// shuffle the news
			if(AppUtils.isListNotEmpty(newsList)){
				// Each pass takes a random element from what remains and removes it, so every item
				// appears once in random order. For [A,B,C], drawing index 1 then 0 then 0 gives
				// B, A, C.
				int newsCount = newsList.size();
				for(int k = 0; k < newsCount; k++){
					int rnd = random.nextInt(newsList.size());
					arrNews.add(newsList.get(rnd));
					newsList.remove(rnd);
				}
			}

			// Forum posts keep the server's order.
			arrForum.clear();
			if(AppUtils.isNotBlank(jsonObj.optString("forum"))) {
				JSONArray forums = jsonObj.optJSONArray("forum");
				if(forums != null) {
					for(int i = 0; i < forums.length(); ++i) {
						JSONObject obj = forums.getJSONObject(i);
						if(obj != null) {
							arrForum.add(obj);
						}
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		// Views are built only after all lists are filled. Message 0 was removed above, so
		// updateSearchHints starts a single fresh rotation chain.
		buildTopBanners();
		updateSearchHints();

		this.renderNewsList(false);

		this.renderForumList(false);

		homePageLoading  = false;
		if(isSave) {
			prefs.putString("home_data", jsonObj.toString());
		}
	}

	/**
	 * Works like renderForumList but with three loading placeholders. Each news cell shows a
	 * thumbnail with newsImageHost prefixed, the subject rendered as HTML, and views and likes
	 * when they are not zero. A click opens InfoDetail with the itemid. A parse error clears the
	 * whole strip.
	 */
	public final void renderNewsList(boolean isInit) {
		ll_news.removeAllViews();
		hs_news.scrollTo(0, 0);

		if(isInit || arrNews.size() == 0) {
			for (int i = 0; i < 3; i++) {
				View cell = View.inflate(TabHome.this, R.layout.home_news_loading_item, null);
				ll_news.addView(cell);
			}

			View cell = View.inflate(TabHome.this, R.layout.include_home_news_item_more, null);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(TabHome.this, InfoIndex.class));
				}
			});
			ll_news.addView(cell);
		}else{
			try {
				for (int i = 0; i < arrNews.size(); i++) {
					JSONObject obj = arrNews.get(i);
					final View cell = View.inflate(this, R.layout.home_news_item, null);
					ImageView img = cell.findViewById(R.id.img);
					String thumbpic = obj.getString("thumbpic");

					if(AppUtils.isNotBlank(thumbpic)) {
						String reviewpic = ApiConstants.newsImageHost + thumbpic;
						imagerLoader.displayImage(reviewpic, img, options_gridview, icl);
					}else {
						// A null URI makes the loader show the empty-URI drawable from options.
						imagerLoader.displayImage(null, img, options, icl);
					}
					String title = obj.getString("subject");
					TextView tv_title = cell.findViewById(R.id.tv_title);
					tv_title.setText(Html.fromHtml(title));
					String viewnum = obj.getString("viewnum");
					LinearLayout ll_views  =
							cell.findViewById(R.id.ll_views);
					TextView tv_views = cell.findViewById(R.id.tv_views);
					if(!AppUtils.isBlank(viewnum) && !viewnum.equals("0")){
						ll_views.setVisibility(View.VISIBLE);
						tv_views.setText(viewnum); // 浏览数
					}else{
						ll_views.setVisibility(View.GONE);
					}
					String good = obj.getString("good");
					LinearLayout ll_like = cell.findViewById(R.id.ll_like);
					TextView tv_like = cell.findViewById(R.id.tv_like);
					if(!AppUtils.isBlank(good) && !good.equals("0")){
						ll_like.setVisibility(View.VISIBLE);
						tv_like.setText(good);
					}else{
						ll_like.setVisibility(View.GONE);
					}
					final String itemid = obj.getString("itemid");
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(TabHome.this, InfoDetail.class);
							i.putExtra("infoId", itemid);
							startActivity(i);
						}
					});
					ll_news.addView(cell);
				}
				View cell = View.inflate(TabHome.this, R.layout.include_home_news_item_more, null);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(TabHome.this, InfoIndex.class));
					}
				});
				ll_news.addView(cell);
			} catch (Exception e) {
				e.printStackTrace();
				ll_news.removeAllViews();
			}
		}
	}

	/**
	 * Builds both banners in two parallel passes. Dots are made only when there are at least two
	 * ads, so for a single ad dots.size() is 0. Top images load through Universal Image Loader,
	 * middle ones through Glide with rounded corners. A click reports the ad when isLoggedIn() is
	 * true, then always opens it through AppUtils.openAd.
	 */
	public final void buildTopBanners() {
		// top banner
		int imgCount = ads_image.size();
		if (imgCount > 1) {
			for (int i = 0; i < imgCount; i++) {
				ImageView dot = new ImageView(TabHome.this);
				float density = this.getResources().getDisplayMetrics().density;
				// Converts dp to px with rounding: at density 3 the dot is 3*6+0.5 = 18.5, so 18
				// px, and each side margin is 3*2.5+0.5 = 8 px.
				int dotSize = (int) (density * 6.0f + 0.5f);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
				int margin = (int) (density * 2.5 + 0.5);
				params.setMargins(margin, 0, margin, 0);
				dot.setLayoutParams(params);
				dot.setBackgroundResource(R.drawable.bg_home_point_selected_no);
				ll_dot.addView(dot);
				dots.add(dot);
			}
		}
		// with only two ads the pager repeats them so the loop scrolls smoothly
		if (dots.size() == 2) {
			// Copies are made, giving [A, B, A', B'] and four views. The adapter detaches a view
			// from its old parent before adding it, and the pager keeps the pages on both sides of
			// the current one, which with only two views would be the same view. Dots still match,
			// because position mod 2 points at each copy's original.
			AdItem2 clone = ads_image.get(0);
			AdItem2 copy = new AdItem2();
			copy.setPic(clone.getPic());
			copy.setUrl(clone.getUrl());
			copy.setLinkValue(clone.getLinkValue());
			copy.setLinkType(clone.getLinkType());
			copy.setId(clone.getId());
			ads_image.add(copy);
			AdItem2 clone2 = ads_image.get(1);
			AdItem2 copy2 = new AdItem2();
			copy2.setPic(clone2.getPic());
			copy2.setUrl(clone2.getUrl());
			copy2.setLinkValue(clone2.getLinkValue());
			copy2.setLinkType(clone2.getLinkType());
			copy2.setId(clone2.getId());
			ads_image.add(copy2);
		}
		if (ads_image.size() > 0) {
			int size = ads_image.size();
			for (int i = 0; i < size; i++) {
				ImageView tmpView = new ImageView(TabHome.this);
				tmpView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				AdItem2 item = ads_image.get(i);
				String url = item.getPic();
				final String string = item.getUrl();
				final String linkValue = item.getLinkValue();
				final String linkType = item.getLinkType();
				final String aid = item.getId();

				if(AppUtils.isNotBlank(url)) {
					imagerLoader.displayImage(url, tmpView, options, icl);
				}
				tmpView.setScaleType(ImageView.ScaleType.FIT_XY);
				tmpView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isLoggedIn()) {
							AppUtils.reportAdClick(TabHome.this, aid, "1");
						}
						AppUtils.openAd(TabHome.this, linkType, linkValue, string);
					}
				});
				imageViews.add(tmpView);
			}
			rl_imgScrollView.setVisibility(View.VISIBLE);
			viewpager.setAdapter(bannerPagerAdapter);
			viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
					if (state == ViewPager.SCROLL_STATE_IDLE) {
						// Going idle after a drag re-arms auto-scroll; starting a drag cancels the
						// pending step.
						mHandler.sendEmptyMessageDelayed(BannerHandler.MSG_AUTO_SCROLL, BannerHandler.AUTO_SCROLL_DELAY_MS);
					}else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
						mHandler.sendEmptyMessage(BannerHandler.MSG_PAUSE_SCROLL);
					}
				}

				@Override
				public void onPageSelected(int defaultPoint) {
					// Every selection, whether manual or automatic, sends the new position to the
					// handler, so the next auto step continues from it and waits a full delay.
					mHandler.sendMessage(Message.obtain(mHandler, BannerHandler.MSG_TOUCH_POSITION, defaultPoint, 0));
					// Maps the position to a dot: with three ads, position 3001 gives dot 1. With
					// two dots there are four views, and position 2001 gives 1, the second dot.
					defaultPoint = defaultPoint % dots.size();
					if(dots.size() == 2) {
						if( defaultPoint == 0 || 2 == defaultPoint) {
							dots.get(0).setBackgroundResource(R.drawable.bg_home_point_selected);
							dots.get(1).setBackgroundResource(R.drawable.bg_home_point_selected_no);
						}else {
							dots.get(1).setBackgroundResource(R.drawable.bg_home_point_selected);
							dots.get(0).setBackgroundResource(R.drawable.bg_home_point_selected_no);
						}
					}else {
						for(int i = 0; i < dots.size(); i++) {
							if (i == defaultPoint) {
								dots.get(defaultPoint).setBackgroundResource(R.drawable.bg_home_point_selected);
							} else {
								dots.get(i).setBackgroundResource(R.drawable.bg_home_point_selected_no);
							}
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
			});
			// Starting at dots.size() * 1000 leaves room to swipe backwards and lands on the first
			// ad, because it is a multiple of the view count: 3 ads give 3000, and 2 ads (4 views)
			// give 2000. For a single ad dots is empty, so the item is 0 either way.
			if(dots.size() == 1) {
				viewpager.setCurrentItem(0);
			}else {
				viewpager.setCurrentItem(dots.size() * 1000);
			}
			// The first automatic step comes 5 s after the build.
			mHandler.sendEmptyMessageDelayed(BannerHandler.MSG_AUTO_SCROLL, BannerHandler.AUTO_SCROLL_DELAY_MS);
		}
		// middle banner
		int imgCount2 = ads_image_2.size();
		if (imgCount2 > 1) {
			for (int i = 0; i < imgCount2; i++) {
				ImageView dot_2 = new ImageView(TabHome.this);
				float density = this.getResources().getDisplayMetrics().density;
				int dotSize = (int) (density * 6.0f + 0.5f);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
				int margin = (int) (density * 2.5 + 0.5);
				params.setMargins(margin, 0, margin, 0);
				dot_2.setLayoutParams(params);
				dot_2.setBackgroundResource(R.drawable.bg_home_point_selected_no);
				ll_dot_2.addView(dot_2);
				dots_2.add(dot_2);
			}
		}
		if (dots_2.size() == 2) {
			AdItem2 clone_2 = ads_image_2.get(0);
			AdItem2 adItem1 = new AdItem2();
			adItem1.setPic(clone_2.getPic());
			adItem1.setUrl(clone_2.getUrl());
			adItem1.setLinkValue(clone_2.getLinkValue());
			adItem1.setLinkType(clone_2.getLinkType());
			adItem1.setId(clone_2.getId());
			ads_image_2.add(adItem1);

			AdItem2 clone_2_2 = ads_image_2.get(1);
			AdItem2 adItem2 = new AdItem2();
			adItem2.setPic(clone_2_2.getPic());
			adItem2.setUrl(clone_2_2.getUrl());
			adItem2.setLinkValue(clone_2_2.getLinkValue());
			adItem2.setLinkType(clone_2_2.getLinkType());
			adItem2.setId(clone_2_2.getId());
			ads_image_2.add(adItem2);
		}
		if (ads_image_2.size() > 0) {
			int size2 = ads_image_2.size();
			for (int i = 0; i < size2; i++) {
				ImageView tmpView = new ImageView(TabHome.this);
				tmpView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				AdItem2 item = ads_image_2.get(i);
				String url = item.getPic();
				final String string = item.getUrl();
				final String linkValue = item.getLinkValue();
				final String linkType = item.getLinkType();
				final String aid = item.getId();

				if(AppUtils.isNotBlank(url)) {
					// Glide loads the image with 4 dp rounded corners and the loading placeholder.
					Glide.with(this).load(url).apply(glide_options).into(tmpView);
				}
				tmpView.setScaleType(ImageView.ScaleType.FIT_XY);
				tmpView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isLoggedIn()) {
							AppUtils.reportAdClick(TabHome.this, aid, "1");
						}
						AppUtils.openAd(TabHome.this, linkType, linkValue, string);
					}
				});
				imageViews_2.add(tmpView);
			}
			rl_imgScrollView_2.setVisibility(View.VISIBLE);
			viewpager_2.setAdapter(bannerPagerAdapter2);
			viewpager_2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
					if (state == ViewPager.SCROLL_STATE_IDLE) {
						mHandler_2.sendEmptyMessageDelayed(BannerHandler.MSG_AUTO_SCROLL, BannerHandler.AUTO_SCROLL_DELAY_MS);
					}else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
						mHandler_2.sendEmptyMessage(BannerHandler.MSG_PAUSE_SCROLL);
					}
				}

				@Override
				public void onPageSelected(int defaultPoint) {
					mHandler_2.sendMessage(Message.obtain(mHandler_2, BannerHandler.MSG_TOUCH_POSITION, defaultPoint, 0));
					defaultPoint = defaultPoint % dots_2.size();
					if(dots_2.size() == 2) {
						if( defaultPoint == 0 || 2 == defaultPoint) {
							dots_2.get(0).setBackgroundResource(R.drawable.bg_home_point_selected);
							dots_2.get(1).setBackgroundResource(R.drawable.bg_home_point_selected_no);
						}else {
							dots_2.get(1).setBackgroundResource(R.drawable.bg_home_point_selected);
							dots_2.get(0).setBackgroundResource(R.drawable.bg_home_point_selected_no);
						}
					}else {
						for(int i = 0; i < dots_2.size(); i++) {
							if (i == defaultPoint) {
								dots_2.get(defaultPoint).setBackgroundResource(R.drawable.bg_home_point_selected);
							} else {
								dots_2.get(i).setBackgroundResource(R.drawable.bg_home_point_selected_no);
							}
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
			});
			if(dots_2.size() == 1) {
				viewpager_2.setCurrentItem(0);
			}else {
				viewpager_2.setCurrentItem(dots_2.size() * 1000);
			}
			mHandler_2.sendEmptyMessageDelayed(BannerHandler.MSG_AUTO_SCROLL, BannerHandler.AUTO_SCROLL_DELAY_MS);
		}else {
			// The middle container is hidden when there are no middle ads; the top container is
			// only ever made visible here.
			rl_imgScrollView_2.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles clicks for both header copies, which share view ids, plus the search bar and the
	 * campaign views.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.btn_tianqi:
				Intent tianqi_intent = new Intent(this, TianqiYubao.class);
				startActivity(tianqi_intent);
				break;
			case R.id.btn_qiandao: //签到
				if(!isLoggedIn()) {
					showNoNetworkTip();
					return;
				}
				// Without a stored uid or loginautokey the user goes to login. Otherwise an
				// auto-login runs first, and only result 2 opens the task page in ZhuantiAct.
				// Results 0 and 3 show the returned error string, and result 1 shows a timeout
				// message.
				if(prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("") ){
					Intent i = new Intent(this, LoginAct.class);
					startActivity(i);
				}else{
					if(qiandaoRequesting) return;
					qiandaoRequesting = true;
					AppUtils.autoLogin(this, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							qiandaoRequesting = false;
							if(onDestroy) return;
							switch (msg.what)
							{
								case 0:
									Bundle b = msg.getData();
									String errorStr = b.getString("errorStr");
									showToast(errorStr);
									break;
								case 1:
									showToast("请求超时，请检查网络后重试");
									break;
								case 2:
									String url = AppUtils.getVppDomain(TabHome.this, "my") + "m/task.html";
									Intent i = new Intent(TabHome.this, ZhuantiAct.class);
									i.putExtra("url", url);
									startActivity(i);
									break;
								case 3:
									Bundle b1 = msg.getData();
									String errorStr2 = b1.getString("errorStr");
									showToast(errorStr2);
									break;
							}
						}
					});
				}
				break;
			case R.id.btn_gift_center:
				if(!isLoggedIn()) {
					showNoNetworkTip();
					return;
				}
				Intent giftCenter = new Intent(this, ForumGiftCenter.class);
				startActivity(giftCenter);
				break;
			case R.id.ll_search_bg:
				Intent ll_search_bg = new Intent();
				ll_search_bg.setClass(TabHome.this, SearchAct.class);
				// The search screen opens on its "所有" tab.
				ll_search_bg.putExtra("tab", "所有");
				startActivity(ll_search_bg);
				break;
			case R.id.ll_close_shop_huodong:
				rl_shop_huodong.setVisibility(View.GONE);
				// The close is saved, so onResume keeps the image hidden from then on.
				prefs.putString("shop_huodong_close", "1");
				break;
			case R.id.shop_huodong:
				if (!isLoggedIn()) {
					showNoNetworkTip();
					return;
				}
				// A blank link opens the campaign list. A "title|url" link is split into openAd's
				// first two arguments and the field is cleared, so a second click before the next
				// onResume takes the blank-link branch. A link without "|" goes to openAd as its
				// third argument, with an empty title and url1.
				if(AppUtils.isBlank(shop_huodong_url)) {
					startActivity(new Intent(this, ShopHuodongAct.class));
				}else{
					String title = "";
					String url1 = "";
					if(shop_huodong_url.indexOf("|") != -1) {
						String[] strs = shop_huodong_url.split("\\|", -1);
						title = strs[0];
						url1 = strs[1];
						shop_huodong_url = "";
					}
					AppUtils.openAd(this, title, url1, shop_huodong_url);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Binds every view and wires the listeners; screenWidth must already be set. It also builds
	 * the life-service strip, placeholder news and forum strips and the two-page category pager,
	 * then selects tab 0 and asks the group-buy panel to load.
	 */
	public final void initViews() {
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setRefreshHeader(new HomeRefreshHeader(this));
		// Pull-to-refresh only triggers refreshAll. Load-more is off, and the header drag is
		// limited by a rate of 1.2.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout layout) {
				if(onDestroy)
					return;
				refreshAll();
			}
		});
		refreshLayout.setHeaderMaxDragRate(1.2f);

		rl_imgScrollView = (RelativeLayout) findViewById(R.id.rl_imgScrollView);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_imgScrollView.getLayoutParams();
		// The top banner keeps a 1125:555 ratio of the screen width: at 1080 px, 1080*555/1125 =
		// 532.8, so 532 px.
		final int height = (int) (screenWidth * 555 / 1125f);
		params.height = height;
		rl_imgScrollView.setLayoutParams(params);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Read after layout; until then toolbarHeight is 0.
		toolbar.post(new Runnable() {
			@Override
			public void run() {
				toolbarHeight = toolbar.getHeight();
			}
		});

		appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
		CoordinatorLayout.LayoutParams layoutParams =
				(CoordinatorLayout.LayoutParams)appBarLayout.getLayoutParams();
		behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();

		appBarLayout.addOnOffsetChangedListener( new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
				// total is the scroll distance over which the white header fades in, banner height
				// minus toolbar height; for example 532 − 150 = 382 px. TabHostAct receives every
				// raw offset.
				int total = height - toolbar.getHeight();
				int offset = Math.abs(verticalOffset);

				if(TabHostAct.instance != null) {
					TabHostAct.instance.updateHomeTab(offset);
				}

				// Pull-to-refresh is allowed only when the app bar is fully expanded.
				if(offset == 0) {
					refreshLayout.setEnableRefresh(true);
				} else{
					refreshLayout.setEnableRefresh(false);
				}

				// fade the white header in while the banner collapses; skip repeated or jittering offsets
				if (lastToolbarOffset != 0 && offset == lastToolbarOffset
						|| (offset < total || lastToolbarOffset == total) && (offset >= total || !touchMoving
						&& Math.abs(offset - lastToolbarOffset) > 5 && lastToolbarOffset != 0)) {
					// The skip branch is taken for a repeat of a nonzero offset. It is also taken
					// when the offset is below total, or the last one was already clamped to
					// total, and either the offset has reached total or it jumped more than 5 px
					// from a nonzero last offset while no move is in progress. Here only offsets
					// below total are recorded, and a return to 0 still makes the header fully
					// transparent.
					if (offset < total) {
						lastToolbarOffset = offset;
						if (offset == 0) {
							updateToolbarAlpha(total, offset);
							tabBackgroundUpdated = true;
						}
					}
				}else{
					// Otherwise the fade is applied. A negative total, where the toolbar is taller
					// than the banner, becomes 100. Offsets past total are clamped so the alpha
					// stays at most 1. Offset 0 fades only once, until a nonzero offset clears
					// tabBackgroundUpdated. Offset 191 of 382 gives alpha 0.5.
					lastToolbarOffset = offset;
					if(total < 0) {
						total = 100;
					}
					if(offset > total) {
						lastToolbarOffset = total;
						offset = total;
					}
					if(offset == 0 && !tabBackgroundUpdated) {
						updateToolbarAlpha(total, offset);
						tabBackgroundUpdated = true;
					}else if(offset != 0) {
						updateToolbarAlpha(total, offset);
						tabBackgroundUpdated = false;
					}
				}
			}
		});

		viewpager = (ViewPager) findViewById(R.id.imgScrollView);
		viewpager.setFocusable(false);
		ll_dot = (LinearLayout) findViewById(R.id.ll_dot);

		rl_imgScrollView_2 = (RelativeLayout) findViewById(R.id.rl_imgScrollView_2);
		LinearLayout.LayoutParams ll_params = (LinearLayout.LayoutParams) rl_imgScrollView_2.getLayoutParams();
		// The middle banner uses a 1035:300 ratio of the width minus 30 dp: at 1080 px and density
		// 3, (1080 − 90) * 300 / 1035 = 286.9, so 286 px.
		int targetHeight2 = (int) ((screenWidth - DisplayUtils.dpToPx(this, 30f)) * 300 / 1035F);
		ll_params.height = targetHeight2;
		rl_imgScrollView_2.setLayoutParams(ll_params);

		viewpager_2 = (ViewPager) findViewById(R.id.imgScrollView_2);
		viewpager_2.setFocusable(false);
		ll_dot_2 = (LinearLayout) findViewById(R.id.ll_dot_2);

		// There are two copies of the header: the transparent one over the banner, and the white
		// one stacked on it at alpha 0. Both show the weather loading view until renderWeather
		// runs.
		head_transparent = findViewById(R.id.head_transparent);
		btn_tianqi = head_transparent.findViewById(R.id.btn_tianqi);
		btn_tianqi.setOnClickListener(this);

		ll_tianqi_icon = head_transparent.findViewById(R.id.ll_tianqi_icon);
		ll_tianqi_icon.setVisibility(View.GONE);

		img_tianqi_icon = head_transparent.findViewById(R.id.img_tianqi_icon);
		tv_tianqi_temp = head_transparent.findViewById(R.id.tv_tianqi_temp);
		tv_tianqi_temp.setVisibility(View.GONE);
		ll_tianqi_loading = head_transparent.findViewById(R.id.ll_tianqi_loading);
		ll_tianqi_loading.setVisibility(View.VISIBLE);

		btn_qiandao = head_transparent.findViewById(R.id.btn_qiandao);
		btn_qiandao.setOnClickListener(this);
		btn_gift_center = head_transparent.findViewById(R.id.btn_gift_center);
		btn_gift_center.setOnClickListener(this);

		head_white = findViewById(R.id.head_white);
		head_white.setVisibility(View.VISIBLE);
		head_white.setAlpha(0);
		btn_tianqi_2 = head_white.findViewById(R.id.btn_tianqi);
		btn_tianqi_2.setOnClickListener(this);

		ll_tianqi_icon_2 = head_white.findViewById(R.id.ll_tianqi_icon);
		ll_tianqi_icon_2.setVisibility(View.GONE);
		img_tianqi_icon_2 = head_white.findViewById(R.id.img_tianqi_icon);
		tv_tianqi_temp_2 = head_white.findViewById(R.id.tv_tianqi_temp);
		tv_tianqi_temp_2.setVisibility(View.GONE);
		// Restyles the white header: dark temperature text, and the accent color for the check-in
		// and gift icons and labels.
		tv_tianqi_temp_2.setTextColor(0xff333333);
		ll_tianqi_loading_2 = head_white.findViewById(R.id.ll_tianqi_loading);
		ll_tianqi_loading_2.setVisibility(View.VISIBLE);
		btn_qiandao_2 = head_white.findViewById(R.id.btn_qiandao);
		btn_qiandao_2.setOnClickListener(this);
		img_qiandao_icon_2 = head_white.findViewById(R.id.img_qiandao);
		img_qiandao_icon_2.setBackgroundResource(R.drawable.new_tab_home_navi_qiandao_yp);
		tv_qiandao_2 = head_white.findViewById(R.id.tv_qiandao);
		tv_qiandao_2.setTextColor(0xfffd8023);

		btn_gift_center_2 = head_white.findViewById(R.id.btn_gift_center);
		btn_gift_center_2.setOnClickListener(this);
		img_gift_icon_2 = head_white.findViewById(R.id.img_gift_center);
		img_gift_icon_2.setBackgroundResource(R.drawable.new_tab_home_navi_gift_yp);
		tv_gift_2 = head_white.findViewById(R.id.tv_gift_center);
		tv_gift_2.setTextColor(0xfffd8023);

		ll_search_bg = (LinearLayout) findViewById(R.id.ll_search_bg);
		// The search bar starts invisible; updateToolbarAlpha fades it in together with the white
		// header.
		ll_search_bg.setAlpha(0);
		ll_search_bg.setOnClickListener(this);

		tv_search_1 = (TextView) findViewById(R.id.tv_search_1);
		tv_search_2 = (TextView) findViewById(R.id.tv_search_2);
		tv_search_desc = (TextView) findViewById(R.id.tv_search_desc);
		tv_search_desc.setText("请输入搜索关键词");
		rl_search_anim = (RelativeLayout) findViewById(R.id.rl_search_anim);
		rl_search_anim.setVisibility(View.GONE);

		// category icons
		gridview_top = (MyGridView) findViewById(R.id.gridview_top);
		gridview_top.setSelector(new ColorDrawable(0));
		HomeTabAdapter adapter = new HomeTabAdapter(this, "big_new");
		gridview_top.setAdapter(adapter);
		gridview_top.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Fixed mapping from grid position to screen. Positions 0 to 3 open PersonHome
				// with a type extra, and a position not listed does nothing.
				if (position == 0) {
					startActivity(new Intent(TabHome.this, PersonHome.class).putExtra("type", "house"));
				}else if(position == 2){
					startActivity(new Intent(TabHome.this, PersonHome.class).putExtra("type", "ershou"));
				}else if(position == 1){
					startActivity(new Intent(TabHome.this, PersonHome.class).putExtra("type", "job"));
				}else if(position == 3){
					startActivity(new Intent(TabHome.this, PersonHome.class).putExtra("type", "car"));
				}
				else if(position == 4){
					startActivity(new Intent(TabHome.this, LifeServiceAct.class));
				}
				else if(position == 5){
					startActivity(new Intent(TabHome.this, InfoIndex.class));
				}
				else if(position == 7){
					Intent i = new Intent(TabHome.this, ShopHome.class);
					i.putExtra("searchhot", searchHot_json);
					startActivity(i);
				}
				else if(position == 8){
					startActivity(new Intent(TabHome.this, ShangouList_Meishi.class));
				}
				else if(position == 6){
					startActivity(new Intent(TabHome.this, ForumHome.class));
				}
				else if(position == 9){
					startActivity(new Intent(TabHome.this, HomeAll_New.class));
				}
			}
		});

		gridview_top_small = (MyGridView) findViewById(R.id.gridview_top_small);
		gridview_top_small.setSelector(new ColorDrawable(0));
		HomeTabAdapter adapter2 = new HomeTabAdapter(this, "small_new");
		gridview_top_small.setAdapter(adapter2);
		gridview_top_small.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// links is indexed by position, and its first entry is unused because position 0
				// opens TuangouHome.
				String[] links = new String[]{
						"",
						"https://order.shop.example/m/shop-24714.html?catid=4005&fromapp=1&app=sitezhuanti",
						"https://order.shop.example/m/shop-24714.html?fromapp=1&app=sitezhuanti",
						"https://order.shop.example/m/shop-24412.html?fromapp=1&app=sitezhuanti",
						"https://order.shop.example/m/shop-25128.html?fromapp=1&app=sitezhuanti",
				};

				// Positions 1 to 4 open links[1] to links[4]; a position above 4 would be out of
				// range for this array.
				if(position == 0) {
					startActivity(new Intent(TabHome.this, TuangouHome.class));
				}else{
					AppUtils.openUrl(TabHome.this, links[position]);
				}
			}
		});

		//生活服务
		ll_yp_head = (LinearLayout) findViewById(R.id.ll_yp_head);
		chv_yp = new CommonHeadView(TabHome.this, "yp");

		ll_yp_head.addView(chv_yp.getRootView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		hdm_yp = (HorizontalDragMoreView) findViewById(R.id.hdm_yp);
		// Dragging past the end opens the full list, and the strip scrolls back after 1 s so it is
		// at rest when the user returns. The news and forum strips below follow the same pattern.
		hdm_yp.setLoadMoreView(new YpMoreItem("yp")).setLoadMoreCallBack(new OnMoreClickListener() {
			@Override
			public void onMoreClick() {
				startActivity(new Intent(TabHome.this, LifeServiceAct.class));
				hdm_yp.postDelayed(new Runnable()
				{
					@Override
					public void run() {
						hdm_yp.scrollBackToOrigin();
					}
				}, 1000);
			}
		});

		ll_yp = (LinearLayout) findViewById(R.id.ll_yp);
		renderYpItems();

		ll_news_root = findViewById(R.id.ll_news_root);

		ll_news_head = (LinearLayout) findViewById(R.id.ll_news_head);
		newsModule = new CommonHeadView(TabHome.this, "news");

		ll_news_head.addView(newsModule.getRootView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		hdm_news = (HorizontalDragMoreView) findViewById(R.id.hdm_news);
		hdm_news.setLoadMoreView(new YpMoreItem("news")).setLoadMoreCallBack(new OnMoreClickListener() {
			@Override
			public void onMoreClick() {
				startActivity(new Intent(TabHome.this, InfoIndex.class));
				hdm_news.postDelayed(new Runnable()
				{
					@Override
					public void run() {
						hdm_news.scrollBackToOrigin();
					}
				}, 1000);
			}
		});

		ll_news = (LinearLayout) findViewById(R.id.ll_news);
		hs_news = (HorizontalScrollView) findViewById(R.id.hs_news);
		// Placeholders stay until parseHomeData provides real items.
		renderNewsList(true);

		ll_forum_root = findViewById(R.id.ll_forum_root);
		ll_forum_head = findViewById(R.id.ll_forum_head);

		forumModule = new CommonHeadView(TabHome.this, "forum");

		ll_forum_head.addView(forumModule.getRootView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		hdm_forum = (HorizontalDragMoreView) findViewById(R.id.hdm_forum);
		hdm_forum.setLoadMoreView(new YpMoreItem("forum")).setLoadMoreCallBack(new OnMoreClickListener() {
			@Override
			public void onMoreClick() {
				startActivity(new Intent(TabHome.this, ForumHome.class));
				hdm_forum.postDelayed(new Runnable()
				{
					@Override
					public void run() {
						hdm_forum.scrollBackToOrigin();
					}
				}, 1000);
			}
		});
		ll_forum = (LinearLayout) findViewById(R.id.ll_forum);
		hs_forum = (HorizontalScrollView)findViewById(R.id.hs_forum);
		renderForumList(true);

		int ids[] = {R.id.shop_type_tuangou, R.id.shop_type_dianping};
		String tabs_2[] = {"团购推荐", "点评推荐"};

		for(int i = 0; i < 2; ++i) {
			final RelativeLayout rl_tab = (RelativeLayout) findViewById(ids[i]);
			rl_tabs[i] = rl_tab;
			TextView tv_title = (TextView) rl_tab.findViewById(R.id.tv_title);
			tv_title.setText(tabs_2[i]);
			final int tabIndex = i;

			// A tab click moves the pager without animation. The page listener, not the click,
			// updates currentTabIndex and the highlight.
			rl_tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(currentTabIndex != tabIndex) {
						categoryPager.setCurrentItem(tabIndex, false);
					}
				}
			});
		}
		categoryPager = (ViewPager) findViewById(R.id.viewpager);

		categoryViews = new ArrayList<View>();
		groupBuyPanel = new HomeShopTuangouListView(this);
		categoryViews.add(groupBuyPanel.getRootView());

		reviewPanel = new ShopListView2(this);
		categoryViews.add(reviewPanel.getRootView());

		SearchViewPagerAdapter viewPageAdapter = new SearchViewPagerAdapter();
		viewPageAdapter.setViews(categoryViews);
		categoryPager.setAdapter(viewPageAdapter);
		categoryPager.setOnPageChangeListener(new CategoryPageListener());
		// The initial tab state and the first group-buy load are set here directly.
		currentTabIndex = 0;
		selectCategoryTab(0);
		groupBuyPanel.refreshIfNeeded();

		// Campaign views are bound last; onResume decides whether they are visible.
		rl_shop_huodong = (RelativeLayout) findViewById(R.id.rl_shop_huodong);
		shop_huodong = (ImageView) findViewById(R.id.shop_huodong);
		shop_huodong.setOnClickListener(this);
		ll_close_shop_huodong = (LinearLayout) findViewById(R.id.ll_close_shop_huodong);
		ll_close_shop_huodong.setOnClickListener(this);
	}

	/**
	 * Restarts the hint display. Index 0 goes in the first view; with at least two hints, the next
	 * one waits in the second view and the first rotation tick is sent 10 s later. With no hints,
	 * the rotation area hides and the prompt text comes back. Pending message 0 must be removed
	 * before calling this, as parseHomeData does, or two rotation chains would run.
	 */
	public void updateSearchHints() {
		pointIndex = 0;
		tv_search_1.clearAnimation();
		tv_search_2.clearAnimation();
		tv_search_2.setVisibility(View.GONE);

		if(AppUtils.isListNotEmpty(strPoints)) {
			tv_search_desc.setText("大家正在搜:");
			rl_search_anim.setVisibility(View.VISIBLE);
			String first = strPoints.get(pointIndex);
			CharSequence cs = Html.fromHtml(first);
			tv_search_1.setText(cs);

			if(strPoints.size() > 1) {
				// the next hint waits in the second text view
				int next = pointIndex + 1;
				if(next >= strPoints.size()){
					next = 0;
				}
				String second = strPoints.get(next);
				cs = Html.fromHtml(second);
				tv_search_2.setText(cs);
				mSearchHandler.sendEmptyMessageDelayed(0, AUTO_SEARCH_TIME_INTERVAL);
			}

			// The second view stays hidden until the first animation shows it.
			tv_search_2.setVisibility(View.GONE);
		}else{
			tv_search_desc.setText("请输入搜索关键词");
			rl_search_anim.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the fade to the white header, the search bar and the toolbar background, then passes
	 * state to TabHostAct for the status bar.
	 */
	public final void updateToolbarAlpha(int total, int offset) {
		state = offset * 1.0f / total;

		head_white.setAlpha(state);
		ll_search_bg.setAlpha(state);

		// The alpha byte in hex, padded to two digits, makes a white color "#AAffffff". State 0.02
		// gives 5, a single digit padded to "05".
		String hex = AppUtils.toHexString((int)(state * 255));
		hex = AppUtils.isBlank(hex) ? "00" : (hex.length() == 1 ? "0" + hex : hex);
		String color = "#" + hex + "ffffff";

		toolbar.setBackgroundColor(Color.parseColor(color));
		if(TabHostAct.instance != null) {
			TabHostAct.instance.updateStatusBar(this, "tab_home", state);
		}
	}

	/**
	 * Parses resultCondition.data.condition and shows the temperature with ℃ and the icon in both
	 * headers; the transparent header uses the "_white" drawable. Only fresh responses (isNew) are
	 * cached, with the current time, for loadCachedWeather's 15-minute check. A response without
	 * those keys leaves the loading views showing.
	 */
	public final void renderWeather(String weatherData, boolean isNew) {
		if(onDestroy) return;

		try {
			JSONObject obj = new JSONObject(weatherData);
			JSONObject data = obj.getJSONObject("resultCondition")
					.getJSONObject("data")
					.getJSONObject("condition");
			String tianqi_temp = data.getString("temp") + "℃";
			String weatherCode = data.getString("icon");

			// white icon for the transparent header, colored icon for the white header
			int weatherHprfWhite = getWeatherIconResId("tianqi_hp_w" + weatherCode + "_white");
			int weatherHprf = getWeatherIconResId("tianqi_hp_w" + weatherCode);

			ll_tianqi_loading.setVisibility(View.GONE);
			ll_tianqi_icon.setVisibility(View.VISIBLE);

			tv_tianqi_temp.setVisibility(View.VISIBLE);
			img_tianqi_icon.setBackgroundResource(weatherHprfWhite);
			tv_tianqi_temp.setText(tianqi_temp);

			ll_tianqi_loading_2.setVisibility(View.GONE);
			ll_tianqi_icon_2.setVisibility(View.VISIBLE);
			tv_tianqi_temp_2.setVisibility(View.VISIBLE);
			img_tianqi_icon_2.setBackgroundResource(weatherHprf);
			tv_tianqi_temp_2.setText(tianqi_temp);

			if(isNew) {
				prefs.putString("tianqi_data", weatherData);
				prefs.putString("tianqi_data_last_time", System.currentTimeMillis() + "");
			}
		}catch (Exception e){
			// Except after destroy, weatherRequesting is cleared below even when parsing fails, so
			// later requests are not blocked.
			if(onDestroy) return;
		}
		weatherRequesting = false;
	}

	/**
	 * Builds the life-service strip from three parallel arrays where index i describes one item;
	 * the loop reads 10 entries from each. Items are shuffled like the news list, and the strip is
	 * rebuilt on every pull-to-refresh.
	 */
	public final void renderYpItems() {
		int[] ids = {
				R.drawable.tab_home_jiazheng,
				R.drawable.tab_home_zhuangxiu,
				R.drawable.tab_home_banyunwuliu,
				R.drawable.tab_home_cheliangchux,
				R.drawable.tab_home_liuxueyim,
				R.drawable.tab_home_jiaoyupeixun,
				R.drawable.tab_home_shangwufuwu,
				R.drawable.tab_home_shangwufuwu,
				R.drawable.tab_home_jiangkanshenghuo,
				R.drawable.tab_home_lierenyimei,
		};

		String[] strImgTitle = {
				"生活家政",
				"装修维护",
				"搬运物流",
				"车辆出行",
				"移民留学",
				"教育培训",
				"地产服务",
				"商务服务",
				"健康生活",
				"丽人医美",
		};

		String[] strImgDetail = {
				"短租/清洁/保姆/婚庆",
				"电工/装修/维护/除虫",
				"搬家/代购/仓储/物流",
				"接送/租车/考牌/保养",
				"签证/入籍/公私院校",
				"雅思/托福/私教/兴趣",
				"按揭/经纪/物业/保险",
				"理财/律师/设计/编程",
				"健身/看诊/推拿/按摩",
				"医美/脱毛/纹身/美发",
		};

		ArrayList<HomeYpItem> datas = new ArrayList<HomeYpItem>();
		for(int i = 0; i < 10; i++){
			HomeYpItem item = new HomeYpItem();
			item.setTitle(strImgTitle[i]);
			item.setDrawableId(ids[i]);
			item.setDetail(strImgDetail[i]);
			item.setPosition(i);
			datas.add(item);
		}

		// shuffle the items
		ArrayList<HomeYpItem> arrDatas1 = new ArrayList<HomeYpItem>();
		if(AppUtils.isListNotEmpty(datas)){
			int ypItemsCount = datas.size();
			for(int k = 0; k < ypItemsCount; k++){
				int ypDatasCount = datas.size();
				int rnd = random.nextInt(ypDatasCount);
				HomeYpItem adItem = datas.get(rnd);
				arrDatas1.add(adItem);
				datas.remove(rnd);
			}
		}

		ll_yp.removeAllViews();
		for(int i = 0; i < arrDatas1.size(); i++){
			View cell = View.inflate(this, R.layout.home_yp_item_new, null);
			TextView tv_title = cell.findViewById(R.id.tv_title);
			HomeYpItem item = arrDatas1.get(i);
			tv_title.setText(item.getTitle());
			TextView tv_title_2 = cell.findViewById(R.id.tv_title_2);
			tv_title_2.setText(item.getDetail());
			ImageView img = cell.findViewById(R.id.img);
			img.setBackgroundResource(item.getDrawableId());
			// Each item keeps its index from before the shuffle, so LifeServiceAct receives the
			// same "position" for a service wherever it sits on screen.
			final int finalPosition = item.getPosition();
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(TabHome.this, LifeServiceAct.class);
					i.putExtra("position", finalPosition);
					startActivity(i);
				}
			});
			ll_yp.addView(cell);
		}

		// A "more" cell always ends the strip and opens LifeServiceAct with no position extra.
		View view = View.inflate(this, R.layout.include_home_yp_item_more, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.setClass(TabHome.this, LifeServiceAct.class);
				startActivity(i);
			}
		});
		ll_yp.addView(view);
	}

	/**
	 * Pull-to-refresh action: reshuffles the life-service items, reloads home data (whose paths
	 * close the refresh header) and refreshes only the visible shop panel, group-buy through
	 * refresh() and reviews through reload(). Exceptions are only logged.
	 */
	public final void refreshAll() {
		if(!isLoggedIn()) {
			showNoNetworkTip();
			refreshLayout.finishRefresh();
			return;
		}
		try {
			renderYpItems();
			loadHomeData();
			if(currentTabIndex == 0) {
				groupBuyPanel.refresh();
			}else{
				reviewPanel.reload();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fully expands the app bar whenever it is collapsed at all, and scrolls whichever shop list
	 * is visible to its first item. Does nothing when the bar is already expanded or the behavior
	 * is not an AppBarLayout.Behavior.
	 */
	public void resetAppBarOffset() {
		CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)appBarLayout.getLayoutParams();
		if (lp.getBehavior() instanceof AppBarLayout.Behavior) {
			AppBarLayout.Behavior behavior1 = (AppBarLayout.Behavior) lp.getBehavior();
			if (behavior1.getTopAndBottomOffset() != 0) {
				behavior1.setTopAndBottomOffset(0);
				if (reviewPanel.recyclerView.getVisibility() == View.VISIBLE) {
					reviewPanel.recyclerView.recyclerView.stopScroll();
					reviewPanel.recyclerView.recyclerView.scrollToPosition(0);
				}
				if (groupBuyPanel.recyclerView.getVisibility() == View.VISIBLE) {
					groupBuyPanel.recyclerView.recyclerView.stopScroll();
					groupBuyPanel.recyclerView.recyclerView.scrollToPosition(0);
				}
			}
		}
	}

	/**
	 * Called after pointIndex advances: the previous hint slides out upward while the current one
	 * slides in. With hints [a,b,c] and pointIndex 2, b leaves and c enters; with pointIndex 0, j
	 * wraps to the last index, so c leaves and a enters.
	 */
	public void animateSearchHint() {
		if (AppUtils.isListNotEmpty(strPoints)) {
			// the first view shows the previous hint, the second the current one
			int j = pointIndex - 1;
			if (j < 0) {
				j = strPoints.size() - 1;
			}
			CharSequence cs = Html.fromHtml(strPoints.get(j));
			tv_search_1.setText(cs);

			if (strPoints.size() > 1) {
				CharSequence cs1 = Html.fromHtml(strPoints.get(pointIndex));
				tv_search_2.setText(cs1);
				// The next tick is scheduled only when there are at least two hints, so a single
				// hint never rotates.
				mSearchHandler.sendEmptyMessageDelayed(0, AUTO_SEARCH_TIME_INTERVAL);
			}
			searchOutAnim = AnimationUtils.loadAnimation(TabHome.this, R.anim.out_from_top);
			tv_search_1.startAnimation(searchOutAnim);
			// fillAfter keeps each view where its animation ends.
			searchOutAnim.setFillAfter(true);
			searchOutAnim.setAnimationListener(new Animation.AnimationListener() {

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

			Animation zoomInAnimation = AnimationUtils.loadAnimation(TabHome.this, R.anim.in_from_bottom);
			tv_search_2.startAnimation(zoomInAnimation);
			if (tv_search_2.getVisibility() == View.GONE) {
				tv_search_2.setVisibility(View.VISIBLE);
			}
			zoomInAnimation.setFillAfter(true);
			zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {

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

	/**
	 * Serializes a one-element list of TaggedList (title "123", items ["456"]) with Gson and
	 * prints it to standard output.
	 */
	public final void logSampleJson() {
		List<TaggedList> test = new ArrayList<TaggedList>();
		TaggedList a = new TaggedList();

		a.setTitle("123");
		List<String> strs = new ArrayList<String>();
		strs.add("456");
		a.setItems(strs);
		test.add(a);

		Gson gson = new Gson();
		System.out.println("print info testData = " + gson.toJson(test));
	}

	/**
	 * Drives one banner's auto-scroll as a message chain that re-posts itself. AUTO_SCROLL
	 * advances only when 5 s have passed since the last page change, then re-posts itself. PAUSE
	 * cancels the pending tick, RESUME restarts it, and TOUCH_POSITION records the selected page
	 * and the time. The page listeners send TOUCH_POSITION on every selection, so currentPage
	 * follows manual swipes.
	 */
	public class BannerHandler extends Handler {
		public static final int MSG_AUTO_SCROLL = 1;
		public static final int MSG_PAUSE_SCROLL = 2;
		public static final int MSG_RESUME_SCROLL = 3;
		public static final int MSG_TOUCH_POSITION = 4;
		public static final long AUTO_SCROLL_DELAY_MS = 5000L;

		public ViewPager pager;
		public int currentPage = 0;
		public long lastTouchTime = 0L;
		public WeakReference<TabHome> activityRef;

		public BannerHandler(WeakReference<TabHome> activityRef) {
			this.activityRef = activityRef;
		}

		/**
		 * Called before new ads are shown, so pending ticks and old positions from the previous
		 * data cannot move the new pager.
		 */
		public void resetBanner() {
			currentPage = 0;
			lastTouchTime = 0L;
			removeMessages(MSG_AUTO_SCROLL);
			removeMessages(MSG_PAUSE_SCROLL);
			removeMessages(MSG_RESUME_SCROLL);
			removeMessages(MSG_TOUCH_POSITION);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages are dropped once the activity is collected or flagged destroyed, which also
			// ends the chain.
			if(activityRef.get() == null || activityRef.get().onDestroy) return;
			switch(msg.what) {
				case MSG_AUTO_SCROLL:
					// only advance when the user has not touched the banner recently
					if(System.currentTimeMillis() - lastTouchTime >= AUTO_SCROLL_DELAY_MS) {
						// currentPage counts up through the pager's large position space; the
						// adapter maps it back with a modulo.
						currentPage = currentPage + 1;
						if(pager != null) {
							pager.setCurrentItem(currentPage);
						}
					}

					// Any other pending tick is removed before re-posting, so the chain keeps a
					// single pending AUTO_SCROLL even after the idle listener adds one.
					if(hasMessages(MSG_AUTO_SCROLL)) {
						removeMessages(MSG_AUTO_SCROLL);
					}
					sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY_MS);
					break;
				case MSG_PAUSE_SCROLL:
					if(hasMessages(MSG_AUTO_SCROLL)) {
						removeMessages(MSG_AUTO_SCROLL);
					}
					break;
				case MSG_RESUME_SCROLL:
					if(hasMessages(MSG_AUTO_SCROLL)) {
						removeMessages(MSG_AUTO_SCROLL);
					}
					sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY_MS);
					break;
				case MSG_TOUCH_POSITION:
					currentPage = msg.arg1;
					lastTouchTime = System.currentTimeMillis();
					break;
			}
		}

		public void setPager(ViewPager pager) {
			this.pager = pager;
		}
	}

	/**
	 * Endless pager over a shared view list: with at least two views it reports Integer.MAX_VALUE
	 * pages and maps position p to view p mod size. With 0 or 1 views the real count is used, so a
	 * single ad does not scroll.
	 */
	public class BannerPagerAdapter extends PagerAdapter {
		public ArrayList<ImageView> items;

		public BannerPagerAdapter(ArrayList<ImageView> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size() <= 1 ? items.size() : Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// With 4 views, position 2001 gives view 1. The check maps a negative remainder back
			// into range.
			int index = position % items.size();
			if(index < 0) {
				index = index + items.size();
			}
			ImageView view = items.get(index);
			// A view can have only one parent, so it is detached from wherever it was shown before
			// being added here.
			ViewParent vp = view.getParent();
			if(vp != null) {
				ViewGroup vg = (ViewGroup) vp;
				vg.removeView(view);
			}
			container.addView(view);
			return view;
		}

		/**
		 * Views are left in place here; they move only when instantiateItem reuses them.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is identified by its ImageView itself.
			return arg0 == arg1;
		}
	}

	/**
	 * Keeps currentTabIndex and the tab highlight in step with swipes and tab clicks, and loads
	 * the newly shown panel: group-buy through refreshIfNeeded, reviews through loadIfNeeded.
	 */
	public class CategoryPageListener implements ViewPager.OnPageChangeListener {

		public CategoryPageListener() {
		}

		@Override
		public void onPageSelected(int page) {
			currentTabIndex = page;
			selectCategoryTab(currentTabIndex);
			if(currentTabIndex == 0) {
				groupBuyPanel.refreshIfNeeded();
			}else{
				reviewPanel.loadIfNeeded();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
	}
}

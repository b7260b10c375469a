/*
 * Shows a house detail screen: it finds its many views, sets up an embedded map web view, and
 * offers share and back actions. onCreate stops early on restored state, or when isLoggedIn is
 * false. Otherwise it builds image display options, reads the push flag and the scroll threshold,
 * and calls initViews. Scrolling past statusBarHeight shows an up-arrow that returns to the top.
 * The hardware back key and the back button both go through goBack. The destroyed flag, set in
 * onDestroy, makes every HouseDetailResultHandler callback return before touching the UI.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.MyScrollView;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.WebViewManager;

import app.popup.SharePopupWindow;

import callback.ResultCallback;

import app.listener.ImageLoadListener;

import org.json.JSONObject;

public class HouseDetailAct_bak extends BaseActivity implements
		View.OnClickListener {

	public boolean initialized = false;

	public Context appContext;

	public RelativeLayout leftButtonLayout, shareLayout, moreLayout,
			statusLayout;

	public ImageView favoriteImage;

	public RelativeLayout imageScrollLayout;

	public ViewPager imageViewPager;

	public LinearLayout dotLayout;

	public MyScrollView scrollView;
	public LinearLayout scrollContent;

	public LinearLayout arrowUpLayout;

	public TextView houseNameText;

	public TextView statusText;

	public RelativeLayout addressLayout;

	public TextView addressText;

	public RelativeLayout priceLayout;

	public TextView priceText;

	public RelativeLayout kaipanLayout;

	public TextView kaipanText;

	public LinearLayout otherHouseLayout;

	public ImageLoader imageLoader = ImageLoader.getInstance();

	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();

	public DisplayImageOptions picDisplayOptions;

	public DisplayImageOptions displayOptions;

	public ImageView otherHouseImage;

	public TextView otherHouseName;

	public TextView otherHouseStatus;

	public TextView otherHouseArea;

	public TextView otherHouseType;

	public TextView otherHousePrice;

	public RelativeLayout structureLayout;

	public TextView structureText;

	public RelativeLayout floorHeightLayout;

	public TextView floorHeightText;

	public RelativeLayout scaleLayout;

	public TextView scaleText;

	public RelativeLayout layoutTypeLayout;

	public TextView layoutTypeText;

	public RelativeLayout developerLayout;

	public TextView developerText;

	public RelativeLayout websiteLayout;

	public TextView websiteText;

	public RelativeLayout designerLayout;

	public TextView designerText;

	public RelativeLayout interiorDesignLayout;

	public TextView interiorDesignText;

	public LinearLayout layoutPicRoot;

	public LinearLayout layoutPicContainer;

	public TextView showAllLayoutPicsText;

	public LinearLayout nearbyAddressLayout;

	public TextView addressNearText;

	public LinearLayout mapLayout;

	public WebView mapWebView;

	public LinearLayout picRootLayout;

	public LinearLayout picLayout;

	public TextView showAllPicText;

	public PrefsStore dataHelper;

	/**
	 * Makes share() build the popup only once, on the first tap.
	 */
	public boolean shareInitialized = false;

	/**
	 * The four share strings start empty. Their values at the first share() call are the ones
	 * handed to the popup; reassigning these fields later does not change what an existing popup
	 * received.
	 */
	public String shareTitle = "";

	public String shareContent = "";

	public String shareUrl = "";

	public String shareImage = "";

	public String extraText;

	/**
	 * Both loading flags are reset to false in onCreate before the layout is inflated.
	 */
	public boolean isDataLoading = false;

	public boolean isNetworkDone = false;

	/**
	 * Read from the "isPush" intent extra, defaulting to false. goBack uses it to decide whether
	 * to reopen the main tab screen.
	 */
	public boolean fromPush = false;

	/**
	 * This is the scroll offset, in pixels, at which the up-arrow appears. It is filled in
	 * onCreate before initViews installs the scroll listener that reads it.
	 */
	public int statusBarHeight = 0;

	/**
	 * Set in onDestroy so that late network callbacks skip dialog and toast work on a dead
	 * activity.
	 */
	public boolean destroyed = false;

	public SharePopupWindow shareHelper;

	@Override
	public void finish() {
		// The class is unregistered from the application's activity list before finishing, and the
		// reverse slide animation is then played.
		MyApplication.getInstance().removeActivity(HouseDetailAct_bak.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result intents are forwarded to the sharing library so it can complete a share flow that
		// went through another app.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			goBack();

			break;
		case R.id.btn_share:
			share();
			break;
		case R.id.include_arrow_up:
			// The scroll only happens while the scroll view is visible. The arrow is hidden right
			// away, because scrollTo(0, 0) brings the offset below the listener's threshold
			// anyway.
			if (scrollView.getVisibility() == View.VISIBLE) {
				scrollView.scrollTo(0, 0);
				arrowUpLayout.setVisibility(View.GONE);
			}

			break;
		case R.id.tv_show_all_pic:
			startActivity(new Intent(this, HouseDetailAllPic.class));
			break;
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation nothing is inflated and no fields are set, so scrollView and the other
		// views stay null.
		if (savedInstanceState != null) {
			return;
		}

		// A user who is not logged in gets the tip and the screen closes before any layout work is
		// done.
		if (!this.isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}

		// The state flags are reset here so they hold for a fresh launch even if the instance
		// reached onCreate with other values.
		destroyed = false;
		isDataLoading = false;
		isNetworkDone = false;

		setContentView(R.layout.act_house_detail_bak);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		dataHelper = new PrefsStore(this);

		MyApplication.getInstance().addActivity(this);

		// Images are cached on disk but not in memory and decoded as RGB_565, which uses two bytes
		// per pixel instead of four. For example, a 1000×1000 image takes about 2 MB rather than 4
		// MB.
		picDisplayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading_nopic)
				.showImageForEmptyUri(R.drawable.pic_loading_nopic)
				.showImageOnFail(R.drawable.pic_loading_nopic)
				.cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		this.picDisplayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.info_detail_nopic_big)
				.showImageForEmptyUri(R.drawable.info_detail_nopic_big)
				.showImageOnFail(R.drawable.info_detail_nopic_big)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		fromPush = this.getIntent().getBooleanExtra("isPush", false);
		// Stored before initViews so the scroll listener compares offsets against a value that is
		// already set.
		statusBarHeight = AppUtils.getDoubleDisplayHeight(this);
		initViews();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag is set before the map view is torn down, so pending callbacks see the activity
		// as gone.
		destroyed = true;
		if (mapWebView != null) {
			// Loading is stopped before destroy, and the field is nulled so later code cannot
			// reach a destroyed view.
			mapWebView.stopLoading();
			mapWebView.destroy();
			mapWebView = null;
		}
		UMShareAPI.get(this).release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through goBack, which may reopen the main screen. It returns
		// false without calling super, so the base class's key handling does not run for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();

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

		// savedState comes from the base class. When it is set, the status bar and loading steps
		// are skipped, matching onCreate's early return.
		if (savedState != null) {
			return;
		}

		initStatusBar(true, "#ffffff");
		dismissLoading();
	}

	public final void share() {
		// The popup is created lazily. appContext is also only assigned here, on the first share.
		if (!shareInitialized) {
			shareInitialized = true;
			appContext = getApplicationContext();

			this.shareHelper = new SharePopupWindow(this, this.shareTitle,
					this.shareContent, this.shareUrl, this.shareImage);
		}

		// Each tap toggles the same popup, anchored to the back button's layout.
		this.shareHelper.togglePopup(leftButtonLayout);
	}

	public final void goBack() {
		// The size check runs before finish(), while this activity is still in the stack added in
		// onCreate. A size of 1 therefore means no other screen sits under it.
		if (fromPush && MyApplication.activityStack.size() <= 1) {
			// 从推送打开且没有其他界面时，回到主界面
			Intent intent = new Intent(HouseDetailAct_bak.this, TabHostAct.class);
			// CLEAR_TOP clears any activities above an existing instance of the main screen
			// instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		finish();
	}

	@SuppressLint("NewApi")
	public final void initViews() {

		scrollContent = (LinearLayout) findViewById(R.id.ll_scrollview);

		scrollView = (MyScrollView) findViewById(R.id.scrollview);
		// Example: with statusBarHeight 200, a scroll to t = 250 shows the arrow and a scroll back
		// to t = 150 hides it. Only the vertical offset t is checked.
		scrollView.setOnScrollListener(new MyScrollView.ScrollListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				if (t >= statusBarHeight) {
					arrowUpLayout.setVisibility(View.VISIBLE);
				} else {
					arrowUpLayout.setVisibility(View.GONE);
				}
			}
		});

		leftButtonLayout = (RelativeLayout) findViewById(R.id.btn_left);
		// Several layouts get this activity as their click listener. Ids with no case in onClick,
		// such as btn_more, rl_address, rl_wangzhi and ll_other_house, produce no action.
		leftButtonLayout.setOnClickListener(this);

		shareLayout = (RelativeLayout) findViewById(R.id.btn_share);
		shareLayout.setOnClickListener(this);
		moreLayout = (RelativeLayout) findViewById(R.id.btn_more);
		moreLayout.setOnClickListener(this);
		favoriteImage = (ImageView) findViewById(R.id.img_shoucang);

		imageScrollLayout = (RelativeLayout) findViewById(R.id.rl_img_scrollview);
		imageViewPager = (ViewPager) findViewById(R.id.imgScrollView);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);

		houseNameText = (TextView) findViewById(R.id.tv_house_name);
		statusLayout = (RelativeLayout) findViewById(R.id.rl_status);
		statusText = (TextView) findViewById(R.id.tv_status);

		addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
		addressLayout.setOnClickListener(this);

		addressText = (TextView) findViewById(R.id.tv_address);

		priceLayout = (RelativeLayout) findViewById(R.id.rl_price);
		priceText = (TextView) findViewById(R.id.tv_price);
		kaipanLayout = (RelativeLayout) findViewById(R.id.rl_kaipan);
		kaipanText = (TextView) findViewById(R.id.tv_kaipan);

		otherHouseLayout = (LinearLayout) findViewById(R.id.ll_other_house);
		otherHouseLayout.setOnClickListener(this);
		otherHouseImage = (ImageView) findViewById(R.id.img_other_house);
		otherHouseName = (TextView) findViewById(R.id.tv_other_house_name);
		otherHouseStatus = (TextView) findViewById(R.id.tv_other_house_status);
		otherHouseArea = (TextView) findViewById(R.id.tv_other_house_area);
		otherHouseType = (TextView) findViewById(R.id.tv_other_house_huxing);
		otherHousePrice = (TextView) findViewById(R.id.tv_other_house_price);

		structureLayout = (RelativeLayout) findViewById(R.id.rl_jiegou);
		structureText = (TextView) findViewById(R.id.tv_jiegou);

		floorHeightLayout = (RelativeLayout) findViewById(R.id.rl_lougao);
		floorHeightText = (TextView) findViewById(R.id.tv_lougao);

		scaleLayout = (RelativeLayout) findViewById(R.id.rl_guimo);
		scaleText = (TextView) findViewById(R.id.tv_guimo);

		layoutTypeLayout = (RelativeLayout) findViewById(R.id.rl_huxing);
		layoutTypeText = (TextView) findViewById(R.id.tv_huxing);
		developerLayout = (RelativeLayout) findViewById(R.id.rl_kaifashang);
		developerText = (TextView) findViewById(R.id.tv_kaifashang);

		websiteLayout = (RelativeLayout) findViewById(R.id.rl_wangzhi);
		websiteLayout.setOnClickListener(this);
		websiteText = (TextView) findViewById(R.id.tv_wangzhi);
		designerLayout = (RelativeLayout) findViewById(R.id.rl_shejishi);
		designerText = (TextView) findViewById(R.id.tv_shejishi);
		interiorDesignLayout = (RelativeLayout) findViewById(R.id.rl_shinei_sheji);
		interiorDesignText = (TextView) findViewById(R.id.tv_shinei_sheji);

		// 户型图片区域
		layoutPicRoot = (LinearLayout) findViewById(R.id.ll_huxing_pic_root);
		layoutPicContainer = (LinearLayout) findViewById(R.id.ll_huxing_pic);
		showAllLayoutPicsText = (TextView) findViewById(R.id.tv_show_all_huxing_pic);
		showAllLayoutPicsText.setOnClickListener(this);

		nearbyAddressLayout = (LinearLayout) findViewById(R.id.ll_address_near);

		// 小区地图区域
		mapLayout = (LinearLayout) findViewById(R.id.ll_map);
		mapWebView = (WebView) findViewById(R.id.webview_map);

		WebSettings webSettings = mapWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");

		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		// 隐藏缩放按钮
		webSettings.setDisplayZoomControls(false);

		// 设置缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(true);

		// A fixed 100 percent text zoom keeps the map page's text size independent of the system
		// font scale.
		webSettings.setTextZoom(100);

		// Keeps the map from taking focus inside the scroll view.
		mapWebView.setFocusable(false);

		mapWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// SSL errors are handed entirely to WebViewManager.cancelSsl along with this
				// activity, the view and the handler.
				WebViewManager.cancelSsl(HouseDetailAct_bak.this, view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded in the same web view. Returning true tells the view
				// that the URL has been handled.
				view.loadUrl(url);

				return true;
			}
		});

		picRootLayout = (LinearLayout) findViewById(R.id.ll_pic_root);
		picLayout = (LinearLayout) findViewById(R.id.ll_pic);
		showAllPicText = (TextView) findViewById(R.id.tv_show_all_pic);
		showAllPicText.setOnClickListener(this);

		arrowUpLayout = (LinearLayout) findViewById(R.id.include_arrow_up);
		// The arrow starts hidden and only appears through the scroll listener once the offset
		// reaches the threshold.
		arrowUpLayout.setVisibility(View.GONE);
		arrowUpLayout.setOnClickListener(this);

	}

	/**
	 * Receives the result of a network request. Every callback first checks destroyed, so nothing
	 * is shown after the activity is gone.
	 */
	public class HouseDetailResultHandler implements ResultCallback {
		@Override
		public void handleErrorStr(String errMsg) {
			// The error, timeout and unknown-result callbacks share one pattern: close the
			// progress dialog, then show a toast.
			if (destroyed)
				return;

			dismissProgressDialog();
			showToast(errMsg);
		}

		@Override
		public void handleTimeOut() {
			if (destroyed)
				return;

			dismissProgressDialog();
			// Unlike the other error paths, a timeout shows this fixed message instead of a
			// server-supplied one.
			showToast("请求超时，请稍后再试");
		}

		@Override
		public void handleUnknowResult(String errMsg) {
			if (destroyed)
				return;

			dismissProgressDialog();
			showToast(errMsg);
		}

		@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
		@Override
		public void handleOkResult(JSONObject jsonObject) {
			// A successful result does nothing beyond the destroyed check.
			if (destroyed)
				return;

		}
	}

}

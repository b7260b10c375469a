/*
 * Shows one shop news article fetched by id. onCreate checks login, builds the views, then posts
 * the id with action dianpu/getNewsdianpu, and DetailCallback binds the reply. The reply fills the
 * cover, title, source, an HTML body in a WebView and, when a shop is attached, a shop card with
 * stars, reviews, price, area, categories and distance. The scroll view stays hidden until a reply
 * is bound, and every failure path shows a toast and finishes. originalUrl, shopId and catId are
 * written by the callback and read later by onClick.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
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

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.MyScrollView;

import model.ActivityHelper;

import java.text.DecimalFormat;
import java.util.HashMap;

import util.AppUtils;
import app.util.PrefsStore;
import app.util.WebViewManager;
import app.util.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.ApiConstants;
import app.config2.FilterOptions2;

import app.listener.ImageLoadListener;
import callback.ResultCallback;

public class ShopNewsDetail extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and onResume and cleared in onDestroy, so it is null once this screen is
	 * torn down.
	 */
	public static ShopNewsDetail instance;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
	public DisplayImageOptions displayOptions;
	/**
	 * Every DetailCallback method returns at once when this is true, so a reply arriving after
	 * onDestroy never touches released views.
	 */
	public boolean destroyed; // Activity是否已销毁
	public PrefsStore preferences;
	public Context context;
	/**
	 * Makes initContext run its body once; later calls return before reassigning context.
	 */
	public boolean contextReady = false;

	public ImageView ImageCover;
	public TextView tvTitle, tvShopName;
	public LinearLayout llFrom;
	public TextView tvFrom;
	public LinearLayout llContent;
	public WebView wvContent;
	public LinearLayout llDianpu;
	public ImageView imgShop;
	public TextView tvName;
	public ImageView img_star1;
	public ImageView img_star2;
	public ImageView img_star3;
	public ImageView img_star4;
	public ImageView img_star5;
	public LinearLayout llNums;
	public TextView tvNums;
	public TextView tvPrice;
	public TextView tvArea;
	public TextView tvType;
	public TextView tvDistance;
	public LinearLayout llToShop;
	public LinearLayout llYuanwen;
	/**
	 * Taken from the shop's sid in the reply; stays null when the reply has no shop, and then the
	 * to-shop click does nothing.
	 */
	public String shopId;
	public MyScrollView scrollView; // 可滑动的ScrollView
	public RelativeLayout btnLeft;
	public String newsId = "";
	public String shopName = "";
	public String shareTitle = "";
	public String shareText = "";
	public String shareImageUrl = "";
	public String shareLink = "";
	public boolean shareOk = true;
	/**
	 * Flips to true on the first SSL error, so only that first error is passed to
	 * WebViewManager.cancelSsl and later ones are cancelled directly.
	 */
	public boolean sslErrorHandle = false;
	/**
	 * Filled only when the reply has a non-blank newsfrom; otherwise the original-link click shows
	 * a toast instead.
	 */
	public String originalUrl = "";
	/**
	 * First id of the shop's '@'-separated category list, passed to ShopDetailAct as catid; stays
	 * "0" if the reply has no shop or no categories.
	 */
	public String catId = "0";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			goBack();
			break;
		case R.id.ll_yuanwen:
			if (AppUtils.isBlank(originalUrl))
				showToast("无原文链接");
			else
				AppUtils.openUrl(this, originalUrl);
			break;
		case R.id.ll_to_shop:
			if (AppUtils.isNotBlank(shopId)) {
				Intent intent = new Intent(this, ShopDetailAct.class);
				intent.putExtra("sid", shopId);
				intent.putExtra("catid", catId);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated from saved state it returns here, before any layout,
		// views or request are set up.
		if (savedInstanceState != null)
			return;
		// Without a login it shows a tip and finishes before inflating the layout or sending any
		// request.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			ShopNewsDetail.this.finish();
			return;
		}

		instance = this;
		destroyed = false;
		setContentView(R.layout.act_shop_news_detail);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);
		preferences = new PrefsStore(this);
		MyApplication.getInstance().addActivity(this);
		// One placeholder covers loading, empty URL and failure; images are cached on disk only,
		// and RGB_565 uses two bytes per pixel to keep large covers cheap.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading_nopic_detail)
				.showImageForEmptyUri(R.drawable.pic_loading_nopic_detail)
				.showImageOnFail(R.drawable.pic_loading_nopic_detail)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		Intent intent = getIntent();
		newsId = intent.getStringExtra("id");
		shopName = intent.getStringExtra("shopName");
		// Views must exist before the request goes out, because the callback writes to them
		// directly.
		initViews();
		showProgressDialog();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", newsId);
		params.put("controlAction", "dianpu/getNewsdianpu");
		// 30 * 1000 is a 30-second timeout; when it expires, handleTimeOut shows a toast and
		// closes the screen.
		HttpHelper.postDefault(this, params, 30 * 1000, new DetailCallback());
	}

	public final void initContext() {
		if (contextReady)
			return;
		contextReady = true;
		context = getApplicationContext();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is sent to goBack, which finishes the activity and runs the reverse slide in
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		UMShareAPI.get(this).release();
		instance = null;
		// When the inherited savedState is set, the WebView teardown below is skipped.
		if (savedState != null)
			return;
		if (wvContent != null) {
			wvContent.destroyDrawingCache();
			wvContent.removeAllViews();
			wvContent.destroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the share API so a share screen started from here can report
		// back.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	public final void initViews() {
		scrollView = (MyScrollView) findViewById(R.id.scrollview);
		scrollView.setVisibility(View.GONE);

		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		ImageCover = (ImageView) findViewById(R.id.img);
		// The cover keeps a 340:160 shape at full screen width, e.g. w = 1080 gives a height of
		// (int)(1080 * 160 / 340.0) = 508.
		int w = getWindowManager().getDefaultDisplay().getWidth() - 0;
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ImageCover
				.getLayoutParams();
		param.height = (int) (w * 160 / 340.0f);
		ImageCover.setLayoutParams(param);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvShopName = (TextView) findViewById(R.id.tv_shop_name);

		llFrom = (LinearLayout) findViewById(R.id.ll_from);
		tvFrom = (TextView) findViewById(R.id.tv_from);

		llContent = (LinearLayout) findViewById(R.id.desc_webview);
		// The WebView is built in code and added to the desc_webview container, so its settings
		// and client are all set here.
		wvContent = new WebView(this);
		wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 5.0以上开启混合模式加载
			wvContent
					.getSettings()
					.setMixedContentMode(
							WebSettings.LOAD_NORMAL);
		}
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
		wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		wvContent.getSettings().setTextZoom(100);
		wvContent.setFocusable(false);
		wvContent.setWebViewClient(new WebViewClient() {
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// The first SSL error goes to WebViewManager.cancelSsl with the handler; every
				// later one is cancelled here without that call.
				if (!sslErrorHandle) {
					sslErrorHandle = true;
					WebViewManager.cancelSsl(ShopNewsDetail.this, view, handler, error);
				} else {
					handler.cancel();
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any link tapped in the article body is handed to AppUtils.openUrl, and returning
				// true stops the WebView from navigating itself.
				AppUtils.openUrl(ShopNewsDetail.this, url);
				return true;
			}
		});
		llContent.addView(wvContent);
		llYuanwen = (LinearLayout) findViewById(R.id.ll_yuanwen);
		llYuanwen.setOnClickListener(this);
		
		llDianpu = (LinearLayout) findViewById(R.id.ll_dianpu);
		llDianpu.setVisibility(View.GONE);
		imgShop = (ImageView) findViewById(R.id.img_shop);
		tvName = (TextView) findViewById(R.id.tv_name);
		img_star1 = (ImageView) findViewById(R.id.img_star1);
		img_star2 = (ImageView) findViewById(R.id.img_star2);
		img_star3 = (ImageView) findViewById(R.id.img_star3);
		img_star4 = (ImageView) findViewById(R.id.img_star4);
		img_star5 = (ImageView) findViewById(R.id.img_star5);
		llNums = (LinearLayout) findViewById(R.id.ll_nums);
		tvNums = (TextView) findViewById(R.id.tv_nums);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvArea = (TextView) findViewById(R.id.tv_area);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		llToShop = (LinearLayout) findViewById(R.id.ll_to_shop);
		llToShop.setOnClickListener(this);
	}

	/**
	 * Renders the whole scroll content, not just the visible part: the height is the sum of all
	 * child heights and the width is the scroll view's width.
	 */
	public Bitmap captureScrollView() {
		int h = 0;
		Bitmap bitmap = null;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
		}
		bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		return bitmap;
	}

	public class DetailCallback implements ResultCallback {
		@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
		@Override
		public void handleOkResult(JSONObject obs) {
			// After the destroyed check, each getString below throws JSONException when its key is
			// missing, which sends the whole bind to the catch branch.
			if (destroyed)
				return;
			try {
				String thumb = obs.getString("thumb");
				if (AppUtils.isNotBlank(thumb)) {
					ImageCover.setVisibility(View.VISIBLE);
					String BIG_IMG_URL = ApiConstants.IMAGE_BASE_URL + thumb;
					imageLoader.displayImage(BIG_IMG_URL, ImageCover,
							displayOptions, imageLoadingListener);
				} else {
					ImageCover.setVisibility(View.GONE);
				}
				String title = obs.getString("title");
				tvTitle.setText(Html.fromHtml(title));
				tvShopName.setText(Html.fromHtml(shopName));
				String from = obs.getString("newsfrom");
				if (AppUtils.isNotBlank(from)) {
					llFrom.setVisibility(View.VISIBLE);
					tvFrom.setText(Html.fromHtml(from));
					originalUrl = obs.getString("url");
				} else {
					llFrom.setVisibility(View.GONE);
				}
				String content = obs.getString("content");
				// The body is shown as HTML, so plain newlines are turned into br tags to keep the
				// line breaks.
				content = content.replaceAll("\n", "<br />");
				String data = "<!doctype html><html><head>"
						+ "<meta charset='utf-8'>" + "<title>shop.example</title>"
						+ "<style type='text/css'>"
						+ "body {padding:0px;margin:0px;} img{max-width:100%;text-align: center;} "
						+ "#contentBox {font-size:16px;table-include_arrow_up:fixed;word-break:break-all;overflow:hidden;}"
						+ "</style>" + "</head>" + "<body>" + "<div id='contentBox'>"
						+ content + "</div>" + "</body>" + "</html>";
				// The page is wrapped with CSS that limits images to the column width, and it
				// loads with an about:blank base URL.
				wvContent.loadDataWithBaseURL("about:blank", data, "text/html",
						"utf-8", null);
				String shopInfo = obs.getString("dianpu");
				// Checked as a string first so a missing or blank shop hides nothing and skips the
				// whole card; only then is it read as an object.
				if (AppUtils.isNotBlank(shopInfo)) {
					llDianpu.setVisibility(View.VISIBLE);
					JSONObject dianpuObs = obs.getJSONObject("dianpu");
					String thumb2 = dianpuObs.getString("thumb");
					if (AppUtils.isNotBlank(thumb2)) {
						String THUMB_IMG_URL = ApiConstants.IMAGE_BASE_URL + thumb2;
						imageLoader.displayImage(THUMB_IMG_URL, imgShop,
								displayOptions, imageLoadingListener);
					} else
						imageLoader.displayImage(null, imgShop, displayOptions,
								imageLoadingListener);
					tvName.setText(Html.fromHtml(shopName));
					String stars = dianpuObs.getString("stars");
					// Blank, "0.00" and "0" all become "0" before the half-star helper fills the
					// five star images.
					if (AppUtils.isBlank(stars) || stars.equals("0.00")
							|| stars.equals("0"))
						stars = "0";
					AppUtils.setStarRatingHalf(new ImageView[] { img_star1,
							img_star2, img_star3, img_star4, img_star5 }, stars);

					String reviews = dianpuObs.getString("reviews");
					if (AppUtils.isBlank(reviews))
						reviews = "0";
					// A count of "0" (blank counts as "0") hides the reviews row rather than
					// showing zero.
					if (reviews.equals("0")) {
						llNums.setVisibility(View.GONE);
					} else {
						llNums.setVisibility(View.VISIBLE);
						tvNums.setText(reviews);
					}
					String priceStr = dianpuObs.getString("price");
					// Price shows as "$<price>/人" only when it is non-blank and not "0"; otherwise
					// the label is hidden.
					if (AppUtils.isNotBlank(priceStr) && !priceStr.equals("0")) {
						tvPrice.setText("$" + priceStr + "/" + "人");
						tvPrice.setVisibility(View.VISIBLE);
					} else {
						tvPrice.setVisibility(View.GONE);
					}
					String areaName = dianpuObs.getString("areaname");
					tvArea.setText(areaName);
					String catid = dianpuObs.getString("catid");
					String catName = "";
					if (AppUtils.isNotBlank(catid)) {
						// Category ids are '@'-separated and each is mapped to a name, e.g. "3@7"
						// sets catId to "3" and catName to name(3) + "," + name(7).
						String[] splatCatId = catid.split("@");
						for (int i = 0; i < splatCatId.length; i++) {
							if (i == 0)
								catId = splatCatId[i];
							String name = FilterOptions2.getCategoryName(splatCatId[i]);
							if (i != splatCatId.length - 1)
								catName = catName + name + ",";
							else
								catName = catName + name;
						}
					}
					tvType.setText(catName);

					// The stored last location is used; 0,0 stands for no saved location, and then
					// the distance label stays hidden.
					String longitude_s = preferences.getString("lastLocationLongitude");
					String latitude_s = preferences.getString("lastLocationLatitude");
					float longitude = 0;
					float latitude = 0;
					if (AppUtils.isNotBlank(longitude_s)) {
						longitude = Float.parseFloat(longitude_s);
					}
					if (AppUtils.isNotBlank(latitude_s)) {
						latitude = Float.parseFloat(latitude_s);
					}
					boolean canCalc = !(longitude == 0 && latitude == 0);
					if (canCalc) {
						float distance;
						String shopLatitudeStr = dianpuObs.getString("latitude")
								.trim();
						String shopLongitudeStr = dianpuObs.getString("longitude")
								.trim();
						Double shopLatitude = 0.0d;
						Double shopLongitude = 0.0d;
						if (AppUtils.isNotBlank(shopLatitudeStr))
							shopLatitude = Double.parseDouble(shopLatitudeStr);
						if (AppUtils.isNotBlank(shopLongitudeStr))
							shopLongitude = Double.parseDouble(shopLongitudeStr);
						// A shop coordinate of 0 gives the sentinel -1, which hides the distance
						// label below.
						if (shopLatitude != 0 && shopLongitude != 0)
							distance = AppUtils.calcDistanceMeters(latitude,
									longitude, shopLatitude, shopLongitude);
						else
							distance = -1;
						if (distance == -1) {
							tvDistance.setVisibility(View.GONE);
						} else {
							DecimalFormat df = new DecimalFormat("#.0");
							float distanceKm = distance / 1000;
							String distanceStr;
							// Under 1 km shows whole metres, else kilometres to one decimal, e.g.
							// 850.7 gives "850m" and 2345 gives 2.345 km, shown as "2.3km".
							if (distanceKm < 1) {
								distanceStr = (int) distance + "m";
							} else
								distanceStr = df.format(distanceKm) + "km";
							tvDistance.setText(distanceStr);
							tvDistance.setVisibility(View.VISIBLE);
						}
					} else {
						tvDistance.setVisibility(View.GONE);
					}
					shopId = dianpuObs.getString("sid");
				}
				dismissProgressDialog();
				// The content is shown only after every field above is bound without an exception.
				scrollView.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				// Any JSON failure, including a missing key, shows the exception text and closes
				// the screen, unless the activity is already destroyed.
				if (destroyed)
					return;
				e.printStackTrace();
				dismissProgressDialog();
				showToast(e.toString());
				ShopNewsDetail.this.finish();
			}
		}

		@Override
		public void handleUnknowResult(String msg) {
			if (destroyed)
				return;
			dismissProgressDialog();
			showToast(msg);
			ShopNewsDetail.this.finish();
		}

		@Override
		public void handleErrorStr(String errorStr) {
			// A server error string is shown as a toast before the screen closes.
			if (destroyed)
				return;
			dismissProgressDialog();
			showToast(errorStr);
			ShopNewsDetail.this.finish();
		}

		@Override
		public void handleTimeOut() {
			if (destroyed)
				return;
			dismissProgressDialog();
			showToast("请求超时，请稍后再试");
			ShopNewsDetail.this.finish();
		}
	}

	public final void goBack() {
		// Routed through finish, so the activity list update and the reverse slide happen here as
		// well.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Skips restoring the static instance when the inherited savedState is set.
		if (savedState != null)
			return;
		instance = this;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		// Removes this screen from the app's activity list before finishing, then plays the slide
		// back to the right.
		MyApplication.getInstance().removeActivity(ShopNewsDetail.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

}

/*
 * Shows a brand-story detail screen for one item whose id comes from the launching Intent, and
 * lets the user add or remove its shop from their favourites. onCreate builds the views and posts
 * the detail request; ShopDetailCallback fills the header, renders the HTML body in a WebView and,
 * when a shop block is present, sets shopId and starts the product request handled by
 * RecommendCallback. The favourite flow runs toggleFavorite, then AppUtils.autoLogin, then
 * requestFavoriteChange. It shares the requesting and isShouCang flags across these steps and
 * keeps a local "shoucang_shop" list in step with the server. The isFinish flag stops late network
 * callbacks from touching the views after the activity is destroyed.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.MyScrollView;

import model.ActivityHelper;

import java.util.HashMap;
import java.util.Random;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.WebViewManager;
import app.util.HttpHelper;

import image.ImageOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.ApiConstants;
import app.config2.FilterOptions2;

import app.listener.ImageLoadListener;
import callback.ResultCallback;

public class ShopPinpaiGushiDetail extends BaseActivity implements OnClickListener {
	/**
	 * Preference store holding the login fields (uid, loginautokey, user_name, userSessionID) that
	 * the favourite flow reads and, on a forced relogin, clears.
	 */
	public PrefsStore uc;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener animateFirstListener = new ImageLoadListener();

	public MyScrollView scrollView;
	public LinearLayout contentLayout;
	public LinearLayout infoLayout;

	/**
	 * Static handle to the live screen: set in onCreate and onResume, cleared in onDestroy.
	 */
	public static ShopPinpaiGushiDetail instance;
	public RelativeLayout leftButton;
	public ImageView shopBanner;
	public TextView shopNameView;
	public LinearLayout liangdianLayout;
	public TextView liangdianText;
	public ImageView liangdianImage;
	public LinearLayout webContainer;
	public WebView webView;
	public LinearLayout shopLayout;
	public ImageView shopImage;
	public TextView productNameView;
	public ImageView star1;
	public ImageView star2;
	public ImageView star3;
	public ImageView star4;
	public ImageView star5;
	public TextView areaView;
	public TextView typeView;
	public LinearLayout favoriteLayout;
	public ImageView favoriteIcon;
	public TextView discountLine;
	public RelativeLayout giftLayout;
	public ImageView giftImage;
	public TextView giftName;
	public TextView priceView;
	public TextView originalPriceView;
	/**
	 * Shop id from the "dianpu" block of the detail response; it stays null until that block
	 * arrives, and the shop click, gift click and favourite calls all depend on it.
	 */
	public String shopId;

	/**
	 * Set in onDestroy; every delayed task and network callback checks it first so nothing writes
	 * to views of a destroyed screen.
	 */
	public boolean isFinish;
	public boolean isInit = false;
	public Context context;
	public String shopName = "";
	public String shopSubName = "";
	public String shopType = "";
	public String shopContent = "";
	public boolean canPush = true;

	public String id = "";
	public String shopNameStr = "";
	public String liangdianStr = "";
	/**
	 * Category id passed to ShopDetailAct; stays "0" unless the shop's catid string supplies a
	 * first segment.
	 */
	public String catId = "0";
	public ImageView avatarImage;
	public TextView titleView;
	/**
	 * Glide options for the large banner; defaultIO below is used for the small shop, avatar and
	 * gift images.
	 */
	public ImageOptions detailIO;
	public ImageOptions defaultIO;

	/**
	 * SSL 错误只处理一次
	 */
	public boolean sslErrorFlag = false;

	/**
	 * requesting 防止快速连续点击
	 */
	public boolean requesting = false;
	/**
	 * Local favourite state for the current shop; it decides whether requestFavoriteChange calls
	 * the delete or the add endpoint.
	 */
	public boolean isShouCang = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation from saved state, all setup and the request are skipped; onResume and
		// onDestroy check savedState for the same case.
		if (savedInstanceState != null) {
			return;
		}
		if (!isNetworkAvailable()) {
			// 无网络时提示并关闭
			showNoNetworkTip();
			finish();
			return;
		}
		// Registered only after the network check, so a screen that finishes at once is never
		// published as instance.
		instance = this;
		isFinish = false;
		setContentView(R.layout.act_shop_pinpai_gushi_detail_new);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		// The header view rl_head is handed to the immersion-bar setup with the helper disabled.
		ActivityHelper helper = new ActivityHelper();
		helper.setActivity(this);
		helper.setHeadViewId(R.id.rl_head);
		helper.setEnabled(false);
		initImmersionBar(helper);

		uc = new PrefsStore(this);

		MyApplication.getInstance().addActivity(this);

		detailIO = new ImageOptions().placeholder(R.drawable.pic_loading_nopic_detail)
				.error(R.drawable.pic_loading_nopic_detail)
				.fallback(R.drawable.pic_loading_nopic_detail);
		defaultIO = new ImageOptions().placeholder(R.drawable.pic_loading_nopic)
				.error(R.drawable.pic_loading_nopic)
				.fallback(R.drawable.pic_loading_nopic);

		Intent intent = getIntent();
		// Extras may be absent, leaving these fields null; shopNameStr and liangdianStr are later
		// rendered as HTML.
		id = intent.getStringExtra("id");
		shopNameStr = intent.getStringExtra("shopName");
		liangdianStr = intent.getStringExtra("liangdian");
		// Views must exist before the request is posted, because ShopDetailCallback writes
		// straight into them.
		initViews();
		// The progress dialog appears after 500 ms, unless the activity has already been destroyed
		// or the detail has already been shown by then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinish || scrollView.getVisibility() == View.VISIBLE) {
					return;
				}
				showProgressDialog();
			}
		}, 500);

		// The detail request sends the item id with the dianpu/getNewsdianpu action and a timeout
		// argument of 30000.
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("id", id);
		postData.put("controlAction", "dianpu/getNewsdianpu");
		HttpHelper.postDefault(this, postData, 30000,
				new ShopDetailCallback());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 标识页面已销毁
		isFinish = true;
		UMShareAPI.get(this).release();
		instance = null;
		// With a saved state the WebView was never created in onCreate, so its teardown is
		// skipped.
		if (savedState != null) {
			return;
		}
		if (webView != null) {
			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();
		}
	}

	/**
	 * 获取初始化context
	 */
	public final void setInit() {
		// Caches the application context the first time only; later calls leave context unchanged.
		if (!isInit) {
			isInit = true;
			context = this.getApplicationContext();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through closeActivity so the custom finish() animation and the
		// activity-list removal run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void initViews() {

		scrollView = (MyScrollView) findViewById(R.id.scrollview);
		// Kept hidden until the detail arrives; the delayed progress task in onCreate uses this
		// visibility to see whether loading is already done.
		scrollView.setVisibility(View.GONE);

		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		shopBanner = (ImageView) findViewById(R.id.img);
		avatarImage = (ImageView) findViewById(R.id.img_avatar);
		avatarImage.setVisibility(View.GONE);
		// Banner height keeps a 340:160 ratio to screen width, e.g. 1080 px wide gives 1080 * 160
		// / 340 = 508 px.
		int topWidth = getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) shopBanner
				.getLayoutParams();
		params1.height = (int) (topWidth * 160 / 340f);
		shopBanner.setLayoutParams(params1);

		titleView = (TextView) findViewById(R.id.tv_title);
		shopNameView = (TextView) findViewById(R.id.tv_shop_name);
		liangdianLayout = (LinearLayout) findViewById(R.id.ll_liangdian);
		liangdianImage = (ImageView) findViewById(R.id.img_liangdian);
		liangdianImage
				.setBackgroundResource(R.drawable.shop_yule_pinpai_liangidan);
		liangdianText = (TextView) findViewById(R.id.tv_liangdian);

		webContainer = (LinearLayout) findViewById(R.id.desc_webview);
		// The WebView is built in code and later placed inside the desc_webview container.
		webView = new WebView(this);

		// 不使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= 21) {
            // 支持http和https混合模式
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
		// 启用JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		// 支持插件
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Text zoom is fixed at 100 percent, so the 16px font set in the generated HTML is not
		// scaled further by the WebView.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setTextZoom(100);

		// Not focusable, so the embedded page does not take focus inside the surrounding scroll
		// view.
		webView.setFocusable(false);
		webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler sslErrorHandler, SslError error) {
                // Only the first SSL error seen by this screen goes to WebViewManager.cancelSsl.
                // The flag is never reset, so later errors are cancelled.
                if (!sslErrorFlag) {
                    sslErrorFlag = true;
                    WebViewManager.cancelSsl(ShopPinpaiGushiDetail.this, view,
                            sslErrorHandler, error);
                } else {
                    sslErrorHandler.cancel();
                }
            }

			// Every link tapped in the body is handed to AppUtils.openUrl; returning true keeps
			// the WebView from loading it itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppUtils.openUrl(ShopPinpaiGushiDetail.this, url);
				return true;
			}
		});
		webContainer.addView(webView);

		shopLayout = (LinearLayout) findViewById(R.id.ll_shop);
		// The shop card stays hidden unless the detail response carries a non-blank "dianpu"
		// block.
		shopLayout.setVisibility(View.GONE);
		shopLayout.setOnClickListener(this);
		shopImage = (ImageView) findViewById(R.id.img_shop);

		productNameView = (TextView) findViewById(R.id.tv_name);
		star1 = (ImageView) findViewById(R.id.img_star1);
		star2 = (ImageView) findViewById(R.id.img_star2);
		star3 = (ImageView) findViewById(R.id.img_star3);
		star4 = (ImageView) findViewById(R.id.img_star4);
		star5 = (ImageView) findViewById(R.id.img_star5);
		areaView = (TextView) findViewById(R.id.tv_area);
		typeView = (TextView) findViewById(R.id.tv_type);

		favoriteLayout = (LinearLayout) findViewById(R.id.ll_shoucang);
		favoriteLayout.setOnClickListener(this);
		favoriteIcon = (ImageView) findViewById(R.id.img_shoucang);

		discountLine = (TextView) findViewById(R.id.tv_youhui_line);
		giftLayout = (RelativeLayout) findViewById(R.id.rl_gift);
		giftLayout.setOnClickListener(this);
		// Discount line and gift card appear only after RecommendCallback finds at least one
		// product.
		discountLine.setVisibility(View.GONE);
		giftLayout.setVisibility(View.GONE);

		giftImage = (ImageView) findViewById(R.id.img_gift);
		giftName = (TextView) findViewById(R.id.tv_gift_name);
		priceView = (TextView) findViewById(R.id.tv_price);
		originalPriceView = (TextView) findViewById(R.id.tv_price_origin);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			closeActivity();
			break;
		case R.id.ll_shop:

			// Before the detail response sets shopId, tapping the shop card does nothing.
			if (AppUtils.isNotBlank(shopId)) {
				Intent shopDetailIntent = new Intent(this, ShopDetailAct.class);
				shopDetailIntent.putExtra("sid", shopId);
				shopDetailIntent.putExtra("catid", catId);
				startActivity(shopDetailIntent);
			}
			break;
		case R.id.ll_shoucang:
			toggleFavorite();
			break;
		case R.id.rl_gift:
			// The gift link is built only when both parts exist, e.g. shopId "42" gives flashURL +
			// "m/shop-42.html"; otherwise springURL stays empty and nothing opens.
			String springURL = "";
			String flashURL = AppUtils.getFlashValue(this, "order");

			if (AppUtils.isNotBlank(flashURL) && AppUtils.isNotBlank(shopId)) {
				springURL = flashURL + "m/shop-" + shopId + ".html";
			}

			if (AppUtils.isNotBlank(springURL)) {
				Intent zhuantiIntent = new Intent(this, ZhuantiAct.class);
				zhuantiIntent.putExtra("url", springURL);
				startActivity(zhuantiIntent);
			}
			break;

		}
	}

	/**
	 * 加载店铺相关产品
	 */
	public final void loadShopProducts() {

		// Without a network the whole screen closes, not only the product section.
		if (!isNetworkAvailable()) {
			showNoNetworkTip();
			finish();
			return;
		}
		HashMap<String, String> postData = new HashMap<String, String>();
		// shopId is assigned by ShopDetailCallback just before it calls this method.
		postData.put("sid", shopId);
		postData.put("controlAction", "dianpu/getOrderPro");
		HttpHelper.postDefault(this, postData, 30000,
				new RecommendCallback());
	}

	/**
	 * Handles the product response; only a successful result changes the UI, so on error, timeout
	 * or an unknown result the gift card simply stays hidden.
	 */
	public class RecommendCallback implements ResultCallback {

		@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
		@Override
		public void handleOkResult(JSONObject object) {
			if (isFinish) {
				return;
			}
			try {

				// "res" is read as a string first to test for emptiness; a missing key throws
				// JSONException, which is caught below.
				String msg = object.getString("res");
				if (AppUtils.isNotBlank(msg)) {
					JSONArray array = object.getJSONArray("res");
					if (array != null && array.length() > 0) {
						int size = array.length();
						// Shows one product picked at random, e.g. with 3 items nextInt(3) returns
						// 0, 1 or 2.
						Random random = new Random();
						int index = random.nextInt(size);
						JSONObject jsonObject = array.getJSONObject(index);
						String id = jsonObject.getString("id");
						String namestr = jsonObject.getString("name");
						String thumb = jsonObject.optString("cover");
						// The cover URL goes through AppUtils.identity before Glide loads it.
						thumb = AppUtils.identity(ShopPinpaiGushiDetail.this,
								thumb);
						String original_price = jsonObject
								.getString("original_price");
						String price = jsonObject.getString("price");
						Glide.with(ShopPinpaiGushiDetail.this).load(thumb)
								.apply(defaultIO).into(giftImage);
						giftName.setText(Html.fromHtml(namestr));
						if (AppUtils.isNotBlank(price)) {
							priceView.setVisibility(View.VISIBLE);

							// A price starting with "$" gets its first character drawn at 14dp,
							// e.g. "$99" shows a small "$" before "99"; price is non-blank here,
							// so substring(0, 1) is in range.
							if (price.substring(0, 1).equals("$")) {
								SpannableString msp = new SpannableString(price);
								msp.setSpan(new AbsoluteSizeSpan(14, true), 0,
										1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

								priceView.setText(msp);
							} else {
								priceView.setText(price);
							}
						} else {
							priceView.setVisibility(View.GONE);
						}

						if (AppUtils.isBlank(original_price)) {
							originalPriceView.setVisibility(View.GONE);
						} else {
							originalPriceView.setVisibility(View.VISIBLE);
							originalPriceView.setText(original_price);
							// A non-blank original price is drawn with strike-through next to the
							// current price.
							originalPriceView.getPaint().setFlags(
									Paint.STRIKE_THRU_TEXT_FLAG);
						}
						discountLine.setVisibility(View.VISIBLE);
						giftLayout.setVisibility(View.VISIBLE);
					}

				}

			} catch (JSONException e) {
				if (isFinish) {
					return;
				}
				e.printStackTrace();
			}
		}

		@Override
		public void handleErrorStr(String errorStr) {
		}

		@Override
		public void handleTimeOut() {
		}

		@Override
		public void handleUnknowResult(String errorStr) {
		}

	}

	/**
	 * Handles the detail response; a JSON failure, error string, timeout or unknown result shows a
	 * toast and closes the screen.
	 */
	public class ShopDetailCallback implements ResultCallback {

		@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
		@Override
		public void handleOkResult(JSONObject object) {
			if (isFinish) {
				return;
			}
			try {

				String thumb = object.getString("thumb");
				if (AppUtils.isNotBlank(thumb)) {
					// Relative image paths are prefixed with ApiConstants.deviceId before loading;
					// a blank thumb gets the bundled placeholder instead.
					thumb = ApiConstants.deviceId + thumb;
					Glide.with(ShopPinpaiGushiDetail.this).load(thumb)
							.apply(detailIO).into(shopBanner);
				} else {
					int shopBannerDefaultResId = R.drawable.pic_loading_nopic_detail_new;
					shopBanner.setImageResource(shopBannerDefaultResId);
				}

				String titleStr = object.getString("title");

				titleView.setText(Html.fromHtml(titleStr));
				// The shop name and highlight text come from the Intent extras, not from this
				// response.
				shopNameView.setText(Html.fromHtml(shopNameStr));
				if (AppUtils.isNotBlank(liangdianStr)) {
					liangdianLayout.setVisibility(View.VISIBLE);
					liangdianText.setText(Html.fromHtml(liangdianStr));
				} else {
					liangdianLayout.setVisibility(View.GONE);
				}

				String content = object
						.getString("content");
				// Newlines become <br /> so plain-text line breaks survive HTML rendering.
				content = content.replaceAll("\n", "<br />");
				// Wraps the body in a full page whose style removes body padding, limits images to
				// the container width and sets a 16px font.
				content = "<!doctype html><html><head><meta charset='utf-8'><title>portal.example</title><style type='text/css'>body  {padding:0px;margin:0px;} img{max-width:100%;text-align: center;} #contentBox {font-size:16px;table-include_arrow_up:fixed;word-break:break-all;overflow:hidden;} </style></head><body><div id='contentBox'>"
						+ content + "</div></body></html>";

				// Loaded with an about:blank base URL, so relative links inside the content have
				// no server base.
				webView.loadDataWithBaseURL("about:blank", content,
						"text/html", "utf-8", null);

				// "dianpu" is tested as a string first; a blank value skips the whole shop block,
				// leaving shopId null and the product request unsent.
				String shopStr = object.getString("dianpu");
				if (AppUtils.isNotBlank(shopStr)) {
					shopLayout.setVisibility(View.VISIBLE);
					JSONObject shopJson = object.getJSONObject("dianpu");
					String shopThumb = shopJson.getString("thumb");
					if (AppUtils.isNotBlank(shopThumb)) {
						String fullthumb = ApiConstants.deviceId
								+ shopThumb;
						Glide.with(ShopPinpaiGushiDetail.this)
								.load(fullthumb).apply(defaultIO).into(shopImage);
						Glide.with(ShopPinpaiGushiDetail.this)
								.load(fullthumb).apply(defaultIO).into(avatarImage);
						avatarImage.setVisibility(View.VISIBLE);
					} else {
						int shopBannerDefaultResId = R.drawable.pic_loading_nopic;
						shopImage.setImageResource(shopBannerDefaultResId);
						avatarImage.setVisibility(View.GONE);
					}

					productNameView.setText(Html.fromHtml(shopNameStr));

					// A blank, "0" or "0.00" rating is normalised to "0" before
					// AppUtils.setStarRatingHalf fills the five stars.
					String dou = shopJson.getString("stars");
					if (AppUtils.isBlank(dou) || dou.equals("0.00")
							|| dou.equals("0")) {
						dou = "0";
					}
					// Order matters: index 0 is the leftmost star.
					ImageView[] stars_arr = new ImageView[5];
					stars_arr[0] = star1;
					stars_arr[1] = star2;
					stars_arr[2] = star3;
					stars_arr[3] = star4;
					stars_arr[4] = star5;
					AppUtils.setStarRatingHalf(stars_arr, dou);
					areaView.setText(shopJson.getString("areaname"));
					// Categories are "@"-separated, e.g. "12@34" sets catId to "12" and shows the
					// two looked-up names joined as "A,B" with no trailing comma.
					String dianpuCat = shopJson.getString("catid");
					String dianpuCatName = "";
					if (AppUtils.isNotBlank(dianpuCat)) {
						String[] dianpuCatArray = dianpuCat.split("@");

						int dianpuCatArrayLength = dianpuCatArray.length;

						for (int i = 0; i < dianpuCatArrayLength; i++) {
							if (i == 0) {
								catId = dianpuCatArray[i];
							}
							String shopCatName = FilterOptions2
									.getCategoryName(dianpuCatArray[i]);
							if (i == (dianpuCatArrayLength - 1)) {
								dianpuCatName = dianpuCatName + shopCatName;
							} else {
								dianpuCatName = dianpuCatName + shopCatName + ",";
							}
						}
					}
					typeView.setText(dianpuCatName);
					// shopId must be set before the next two calls, since both the favourite
					// lookup and the product request read it.
					shopId = shopJson.getString("sid");
					updateFavoriteIcon();
					loadShopProducts();
				}
				// Showing the scroll view also stops the delayed progress dialog from appearing if
				// it has not fired yet.
				dismissProgressDialog();
				scrollView.setVisibility(View.VISIBLE);

			} catch (JSONException e) {
				if (isFinish) {
					return;
				}
				e.printStackTrace();
				dismissProgressDialog();
				showToast(e.toString());
				finish();
			}
		}

		@Override
		public void handleErrorStr(String errorStr) {
			if (isFinish) {
				return;
			}
			dismissProgressDialog();
			showToast(errorStr);
			finish();
		}

		@Override
		public void handleTimeOut() {
			if (isFinish) {
				return;
			}
			dismissProgressDialog();
			showToast("请求超时，请稍后再试");
			finish();
		}

		@Override
		public void handleUnknowResult(String errorStr) {
			if (isFinish) {
				return;
			}
			dismissProgressDialog();
			showToast(errorStr);
			finish();
		}
	}

	/**
	 * 在onResume中及店铺信息加载后调用，更新收藏图标
	 */
	public final void updateFavoriteIcon() {

		// Reads the locally stored "shoucang_shop" list, which the favourite callbacks update;
		// onResume may call this while shopId is still null.
		if (AppUtils.isLiked(this, "shoucang_shop", shopId)) {
			isShouCang = true;
			favoriteIcon
					.setBackgroundResource(R.drawable.shop_pinpaigushi_shoucang_yes);
		} else {
			isShouCang = false;
			favoriteIcon
					.setBackgroundResource(R.drawable.shop_pinpaigushi_shoucang_no);
		}
	}

	/**
	 * Renders the full scroll content to a bitmap: the child heights are summed, e.g. 800 + 1200
	 * gives 2000 px, and RGB_565 takes 2 bytes per pixel, so 1080 x 2000 needs about 4.3 MB.
	 */
	public Bitmap captureScreenshot() {
		// 截取滑动视图需先累加所有子视图的高度
		final int scrollViewHeight = scrollView.getChildCount();
		int h = 0;
		for (int i = 0; i < scrollViewHeight; i++) {
			h += scrollView.getChildAt(i).getHeight();
		}

		int scrollViewWidth = scrollView.getWidth();
		Bitmap bitmap = Bitmap
				.createBitmap(scrollViewWidth, h, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		return bitmap;

	}

	/**
	 * 请求收藏或者取消收藏事件
	 */
	public void requestFavoriteChange() {
		// Drops taps while a favourite request or auto-login is in flight; every callback path
		// below clears the flag.
		if (requesting) {
			return;
		}
		requesting = true;
		// The current local state picks the action: already favourited means delete, otherwise
		// add.
		if (isShouCang) {
			// 取消收藏
			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("sid", shopId);
			postData.put("sessionid", uc.get("userSessionID"));
			postData.put("controlAction", "dianpu/favoritesDelete");
			HttpHelper.postDefault(this, postData, 0,
					new ResultCallback() {
						@Override
						public void handleTimeOut() {
							showToast("请求超时，请检查网络后再试");
							requesting = false;
						}

						@Override
						public void handleOkResult(JSONObject jsonObject) {
							requesting = false;
							isShouCang = false;
							favoriteIcon
									.setBackgroundResource(R.drawable.shop_pinpaigushi_shoucang_no);
							// Keeps the local list in step so updateFavoriteIcon shows the same
							// state on the next resume.
							AppUtils.updateListEntry(
									ShopPinpaiGushiDetail.this,
									"shoucang_shop", shopId, "delete");
							showToast("取消收藏成功");
						}

						@Override
						public void handleErrorStr(String errorStr) {
							requesting = false;
							// "forceRelogin" clears all four stored login fields and opens the
							// login screen without retrying.
							if (errorStr.equals("forceRelogin")) {
								uc.put("loginautokey", "");
								uc.put("uid", "");
								uc.put("user_name", "");
								uc.put("userSessionID", "");
								Intent intent = new Intent(ShopPinpaiGushiDetail.this,
										LoginAct.class);
								startActivity(intent);
							} else if (errorStr.equals("forceloginauto")) {
								uc.put("userSessionID", "");
								requesting = true;
								AppUtils.autoLogin(ShopPinpaiGushiDetail.this, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										requesting = false;
										switch (msg.what) {
										case 0:
											showToast(msg.getData()
													.getString("errorStr"));
											break;
										case 1:
											showToast("请求超时，请检查网络后重试");
											break;
										case 2:
											requestFavoriteChange();
											break;
										case 3:
											showToast(msg.getData()
													.getString("errorStr"));
											break;
										default:
											break;
										}
									}
								});
							} else {
								showToast(errorStr);
							}
						}

						@Override
						public void handleUnknowResult(String errorStr) {
							showToast(errorStr);
							requesting = false;
						}
					});

		} else {
			// 收藏
			HashMap<String, String> postData = new HashMap<String, String>();
			// Unlike the delete call, the add request also sends the stored user name.
			postData.put("sid", shopId);
			postData.put("sessionid", uc.get("userSessionID"));
			postData.put("username", uc.get("user_name"));
			postData.put("controlAction", "dianpu/favoritesAdd");
			HttpHelper.postDefault(this, postData, 0,
					new ResultCallback() {
						@Override
						public void handleTimeOut() {
							showToast("请求超时，请检查网络后再试");
							requesting = false;
						}

						@Override
						public void handleOkResult(JSONObject jsonObject) {
							requesting = false;
							isShouCang = true;
							favoriteIcon
									.setBackgroundResource(R.drawable.shop_pinpaigushi_shoucang_yes);
							AppUtils.updateListEntry(
									ShopPinpaiGushiDetail.this,
									"shoucang_shop", shopId, "add");
							showToast("收藏成功");
						}

						@Override
						public void handleErrorStr(String errorStr) {
							requesting = false;
							if (errorStr.equals("forceRelogin")) {
								uc.put("loginautokey", "");
								uc.put("uid", "");
								uc.put("user_name", "");
								uc.put("userSessionID", "");
								Intent intent = new Intent(ShopPinpaiGushiDetail.this,
										LoginAct.class);
								startActivity(intent);
							} else if (errorStr.equals("forceloginauto")) {
								uc.put("userSessionID", "");
								requesting = true;
								AppUtils.autoLogin(ShopPinpaiGushiDetail.this, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										requesting = false;
										switch (msg.what) {
										case 0:
											showToast(msg.getData()
													.getString("errorStr"));
											break;
										case 1:
											showToast("请求超时，请检查网络后重试");
											break;
										case 2:
											requestFavoriteChange();
											break;
										case 3:
											showToast(msg.getData()
													.getString("errorStr"));
											break;
										default:
											break;
										}
									}
								});
							} else {
								showToast(errorStr);
							}
						}

						@Override
						public void handleUnknowResult(String errorStr) {
							showToast(errorStr);
							requesting = false;
						}
					});
		}
	}

	/**
	 * 收藏/取消收藏操作，未登录时跳转到登录页面
	 * 
	 */
	public void toggleFavorite() {

		// Order of checks: network, a request already in flight, stored login, and only then
		// auto-login followed by the actual change.
		if (!isNetworkAvailable()) {
			showNoNetworkTip();
			return;
		}
		if (requesting) {
			return;
		}
		// Missing uid or loginautokey sends the user to LoginAct; onResume then refreshes the icon
		// on return.
		if (uc.get("uid").equals("")
				|| uc.get("loginautokey").equals("")) {
			Intent intent = new Intent(this, LoginAct.class);
			startActivity(intent);
			return;
		}
		requesting = true;
		// Auto-login runs before each change; message 2 proceeds to requestFavoriteChange,
		// messages 0 and 3 show the returned error text, and 1 shows a timeout notice.
		AppUtils.autoLogin(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				requesting = false;
				switch (msg.what) {
				case 0:
					showToast(msg.getData().getString("errorStr"));
					break;
				case 1:
					showToast("请求超时，请检查网络后重试");
					break;
				case 2:
					requestFavoriteChange();
					break;
				case 3:
					showToast(msg.getData().getString("errorStr"));
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void finish() {
		// The screen is removed from the application's activity list before finishing, whichever
		// path closes it.
		MyApplication.getInstance().removeActivity(ShopPinpaiGushiDetail.class);
		super.finish();
		// The reverse slide matches the one set in onCreate.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (savedState != null) {
			return;
		}
		instance = this;
		// Refreshes the favourite icon on every resume, e.g. after returning from the login
		// screen.
		updateFavoriteIcon();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 统一处理关闭当前Activity
	 */
	public final void closeActivity() {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to UMShareAPI, which onDestroy later releases.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

}

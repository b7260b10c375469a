/*
 * One shop's page fills through a chain of loads. onCreate starts loadShopDetail; its
 * ShopDetailCallback fills every view and the shop fields that the open* methods later pass on as
 * extras, then starts loadReviews, whose answer showReviews draws. Actions that need a signed-in
 * user go through checkLoginThen, which refreshes the login with AppUtils.autoLogin and runs the
 * action only on message 2. Their requests use SessionCallback, whose onDone clears that request's
 * own busy flag and whose retry sends the request again after a forced login refresh. Every
 * network and login callback here except editComment's first checks destroyed, so an answer that
 * arrives after onDestroy touches no view.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.ApiConstants;
import app.config2.FilterOptions2;
import app.dialog.CancelOrNotDialog;
import app.image.CircleTransform;
import app.model.ItemRecord;
import app.model.MapPoi;
import app.model.ProfileRecord;
import app.popup.ExchangeHintPopup;
import app.popup.ExchangePopup;
import app.popup.ExchangeSuccessPopup;
import app.popup.ShopContactPopup;
import app.popup.ShopMorePopup2;
import app.popup.ShopReviewMenu;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import callback.ResultCallback;
import database.DbHelper;
import image.ImageOptions;
import model.ActivityHelper;
import util.AppUtils;

/**
 * Shop detail: the hub of one shop (extra "sid", and "catid"; "isPush" when opened from a push,
 * so that closing it returns to the main tabs). It loads the shop (dianpu/getOneView5.8) and its
 * latest reviews (dianpu/guestbookList5.2), and opens the shop's sub-pages: more info and hours
 * (ShopDetailMoreInfo), album (ShopPicList), news (ShopNewsList), recommended dishes
 * (ShopTuijianAct), check-ins and likes (ShopQianDaoOrZanList), all reviews (ShopPingjiaList_New)
 * and writing a review (PostPingjia). The more button opens ShopMorePopup2 (add shop, report wrong
 * info, complain, home, block); phone and WeChat open ShopContactPopup. The shop's gifts can be
 * exchanged for coins or points (ExchangePopup → public/exchange_gift). The signed-in user's own
 * reviews carry an edit/delete menu (ShopReviewMenu). Favourite (dianpu/favoritesAdd/Delete) and
 * like (dianpu/zan) are kept in the local lists shoucang_shop and zan_shop. Each visit is written
 * to the browsing history (browsing_history_dianpu).
 */
public class ShopDetailAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and onResume; onDestroy clears it only while it still points at this page,
	 * so a newer page's reference survives.
	 */
	public static ShopDetailAct instance = null;

	/** Reviews shown on this page; the rest are in ShopPingjiaList_New. */
	public static final int REVIEW_COUNT = 3;

	/**
	 * Created in onCreate; its uid, userSessionID, user_name and loginautokey strings go with the
	 * requests, and SessionCallback clears them on forceRelogin.
	 */
	public PrefsStore userPrefs;
	/**
	 * Never null after onCreate, because a missing sid extra becomes the empty string.
	 */
	public String shopId = "";
	/**
	 * Replaced by the first code of the server's catid once the shop loads.
	 */
	public String catId = "0";
	/**
	 * The shop's pid from the detail answer; it stays empty until that answer arrives, so a
	 * sub-page opened earlier gets an empty pid.
	 */
	public String productId = "";
	public String shopName = "";
	public String shopThumb = "";
	public String tel = "";
	public String wechat = "";
	public String renlingInfo = "";
	public String payOption = "";
	public String liangdian = "";
	public String cookbook = "";
	/**
	 * These counts stay strings as the server sends them, with "0" when a key is missing, and are
	 * shown or passed on as they are.
	 */
	public String reviewNum = "0";
	public String digestNum = "0";
	public String laiguoNum = "0";
	public String zanNum = "0";
	/**
	 * True when caidan is "1"; together with a non-blank cookbook it decides whether the
	 * recommended-dish row is shown.
	 */
	public boolean hasCaidan = false;
	public boolean fromPush = false;
	/**
	 * Set in onDestroy; the callbacks listed in the overview return at once while it is true.
	 */
	public boolean destroyed = false;
	/**
	 * True only after a detail answer was fully shown; onResume redraws from the fields only then,
	 * because before it they hold no shop.
	 */
	public boolean loaded = false;

	/** Set while a review is being deleted (or its login refreshed); the delete handlers clear it. */
	public boolean isDeleteRequesting = false;
	/**
	 * Each flag guards one kind of request: it is set before sending and cleared in that request's
	 * onDone, so repeated taps send nothing while it runs. exchangeRequesting is shared by the
	 * balance check and the exchange, so neither starts while the other runs. editRequesting is
	 * cleared by its login handler instead.
	 */
	public boolean favoriteRequesting = false;
	public boolean zanRequesting = false;
	public boolean postRequesting = false;
	public boolean exchangeRequesting = false;
	public boolean editRequesting = false;
	/**
	 * Mirrors the local shoucang_shop list through updateFavoriteIcon; requestFavoriteChange reads
	 * it to choose between adding and deleting.
	 */
	public boolean isShouCang = false;

	public RelativeLayout backButton, moreButton;
	public TextView titleView;
	public ScrollView scrollView;
	public ImageView shopImage;
	public TextView picNumText, shopNameText, subNameText, priceText, typeText;
	public ImageView[] stars = new ImageView[5];
	public TextView timeStatusText, timeText, addressText;
	public LinearLayout telLayout, wechatLayout, laiguoLayout, zanListLayout;
	public TextView laiguoText, zanNumText;
	public LinearLayout tuijianLayout, newsLayout, giftLayout, giftListLayout;
	public TextView tuijianText, liangdianText;
	public LinearLayout pingjiaListLayout;
	public TextView pingjiaNumText, pingjiaMoreText, uploadPicText, writePingjiaText;
	public LinearLayout favoriteLayout, zanLayout;
	public ImageView favoriteIcon, zanIcon;

	public ShopMorePopup2 moreMenu;
	public ImageOptions shopImageOptions;
	public ImageOptions avatarOptions;
	/**
	 * onCreate gives it the Vancouver time zone; it formats review post times.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Holds at most REVIEW_COUNT reviews from the first page of the list; showReviews always
	 * redraws from it.
	 */
	public ArrayList<ItemRecord> reviews = new ArrayList<ItemRecord>();

	/** The app's stored settings and session of this page (the review delete callbacks use it). */
	public static PrefsStore getShopCommentLoader(ShopDetailAct activity) {
		return activity.userPrefs;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored launch gets no views and no request; onResume and onDestroy check savedState.
		if (savedInstanceState != null) {
			return;
		}
		// When isLoggedIn is false, the no-network tip shows and the page closes before any view
		// exists.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		instance = this;
		setContentView(R.layout.act_shop_detail_new);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.setActivity(this);
		initImmersionBar(helper);
		MyApplication.getInstance().addActivity(this);
		userPrefs = new PrefsStore(this);
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);

		Intent intent = getIntent();
		shopId = intent.getStringExtra("sid");
		if (shopId == null) {
			shopId = "";
		}
		// A blank catid falls back to "0" until the shop's own catid arrives.
		catId = intent.getStringExtra("catid");
		if (AppUtils.isBlank(catId)) {
			catId = "0";
		}
		fromPush = intent.getBooleanExtra("isPush", false);

		// One placeholder covers loading, failure and a null URL; the loads pass null when the
		// image path is blank.
		shopImageOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic_detail)
				.error(R.drawable.pic_loading_nopic_detail)
				.fallback(R.drawable.pic_loading_nopic_detail);
		// Avatars are cropped to a circle and fall back to the default avatar.
		avatarOptions = ImageOptions.bitmapTransform(new CircleTransform())
				.placeholder(R.drawable.tab_mine_avatar_default)
				.error(R.drawable.tab_mine_avatar_default)
				.fallback(R.drawable.tab_mine_avatar_default);
		moreMenu = new ShopMorePopup2(this, shopId);
		initViews();
		// Every ShopDetailCallback outcome dismisses this dialog unless the page is already
		// destroyed.
		showProgressDialog();
		loadShopDetail();
	}

	public final void initViews() {
		backButton = (RelativeLayout) findViewById(R.id.btn_left);
		backButton.setOnClickListener(this);
		moreButton = (RelativeLayout) findViewById(R.id.btn_more);
		moreButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// The content stays hidden until a detail answer is fully shown, so its rows cannot be
		// tapped while their fields are still empty.
		scrollView.setVisibility(View.GONE);

		shopImage = (ImageView) findViewById(R.id.img_shop);
		shopImage.setOnClickListener(this);
		picNumText = (TextView) findViewById(R.id.tv_pic_num);
		shopNameText = (TextView) findViewById(R.id.tv_shop_name);
		subNameText = (TextView) findViewById(R.id.tv_shop_name_sub);
		stars[0] = (ImageView) findViewById(R.id.img_star1);
		stars[1] = (ImageView) findViewById(R.id.img_star2);
		stars[2] = (ImageView) findViewById(R.id.img_star3);
		stars[3] = (ImageView) findViewById(R.id.img_star4);
		stars[4] = (ImageView) findViewById(R.id.img_star5);
		priceText = (TextView) findViewById(R.id.tv_price);
		typeText = (TextView) findViewById(R.id.tv_type);
		findViewById(R.id.rl_time).setOnClickListener(this);
		timeStatusText = (TextView) findViewById(R.id.tv_time_status);
		timeText = (TextView) findViewById(R.id.tv_time);
		findViewById(R.id.rl_address).setOnClickListener(this);
		addressText = (TextView) findViewById(R.id.tv_address);

		telLayout = (LinearLayout) findViewById(R.id.ll_tel);
		telLayout.setOnClickListener(this);
		wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
		wechatLayout.setOnClickListener(this);
		laiguoLayout = (LinearLayout) findViewById(R.id.ll_laiguo);
		laiguoLayout.setOnClickListener(this);
		laiguoText = (TextView) findViewById(R.id.tv_laiguo_num);
		zanListLayout = (LinearLayout) findViewById(R.id.ll_zan_list);
		zanListLayout.setOnClickListener(this);
		zanNumText = (TextView) findViewById(R.id.tv_zan_num);

		tuijianLayout = (LinearLayout) findViewById(R.id.ll_tuijian);
		tuijianLayout.setOnClickListener(this);
		tuijianText = (TextView) findViewById(R.id.tv_tuijian);
		newsLayout = (LinearLayout) findViewById(R.id.ll_news);
		newsLayout.setOnClickListener(this);
		liangdianText = (TextView) findViewById(R.id.tv_liangdian);
		giftLayout = (LinearLayout) findViewById(R.id.ll_gift);
		giftListLayout = (LinearLayout) findViewById(R.id.ll_gift_list);

		pingjiaNumText = (TextView) findViewById(R.id.tv_pingjia_num);
		pingjiaListLayout = (LinearLayout) findViewById(R.id.ll_pingjia_list);
		pingjiaMoreText = (TextView) findViewById(R.id.tv_pingjia_more);
		pingjiaMoreText.setOnClickListener(this);
		uploadPicText = (TextView) findViewById(R.id.tv_upload_pic);
		uploadPicText.setOnClickListener(this);

		favoriteLayout = (LinearLayout) findViewById(R.id.ll_shoucang);
		favoriteLayout.setOnClickListener(this);
		favoriteIcon = (ImageView) findViewById(R.id.img_shoucang);
		zanLayout = (LinearLayout) findViewById(R.id.ll_zan);
		zanLayout.setOnClickListener(this);
		zanIcon = (ImageView) findViewById(R.id.img_zan);
		writePingjiaText = (TextView) findViewById(R.id.tv_write_pingjia);
		writePingjiaText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			closePage();
			break;
		case R.id.btn_more:
			// Name, renling and pay option arrive only with the detail answer, so they are handed
			// to the menu on each tap rather than when it is created.
			moreMenu.setPayInfo(shopName, renlingInfo, payOption);
			moreMenu.showAt(moreButton, DisplayUtils.dpToPx(this, -17.0F));
			break;
		case R.id.img_shop:
			openPics(ShopPicList.TAB_ALL);
			break;
		case R.id.rl_time:
			openMoreInfo(ShopDetailMoreInfo.TIME_TAB);
			break;
		case R.id.rl_address:
			openMoreInfo(ShopDetailMoreInfo.TOP_TAB);
			break;
		case R.id.ll_tel:
			// tel and wechat start empty, so the popup opens only for a value the answer supplied.
			if (AppUtils.isNotBlank(tel)) {
				new ShopContactPopup(this, tel, ShopContactPopup.TYPE_TEL).toggle();
			}
			break;
		case R.id.ll_wechat:
			if (AppUtils.isNotBlank(wechat)) {
				new ShopContactPopup(this, wechat, ShopContactPopup.TYPE_WECHAT).toggle();
			}
			break;
		case R.id.ll_laiguo:
			openQianDaoOrZanList(ShopQianDaoOrZanList.TYPE_LAIGUO, laiguoNum);
			break;
		case R.id.ll_zan_list:
			openQianDaoOrZanList(ShopQianDaoOrZanList.TYPE_ZAN, zanNum);
			break;
		case R.id.ll_tuijian:
			startActivity(new Intent(this, ShopTuijianAct.class).putExtra("sid", shopId)
					.putExtra("iscaidan", hasCaidan));
			break;
		case R.id.ll_news:
			startActivity(new Intent(this, ShopNewsList.class).putExtra("sid", shopId)
					.putExtra("shopName", shopName).putExtra("liangdian", liangdian)
					.putExtra("pid", productId));
			break;
		case R.id.tv_pingjia_more:
			openAllReviews();
			break;
		case R.id.tv_upload_pic:
			startActivity(new Intent(this, PostShopPicAct.class).putExtra("sid", shopId)
					.putExtra("picList", new ArrayList<String>()).putExtra("pid", productId)
					.putExtra("from", "shop_detail").putExtra("shopName", shopName));
			break;
		case R.id.ll_shoucang:
			// Favourite, like and writing a review each run only after checkLoginThen has
			// refreshed the login.
			checkLoginThen(new Runnable() {
				@Override
				public void run() {
					requestFavoriteChange();
				}
			});
			break;
		case R.id.ll_zan:
			checkLoginThen(new Runnable() {
				@Override
				public void run() {
					requestZan();
				}
			});
			break;
		case R.id.tv_write_pingjia:
			checkLoginThen(new Runnable() {
				@Override
				public void run() {
					checkAndPostPingjia();
				}
			});
			break;
		default:
			break;
		}
	}

	public final void openMoreInfo(String position) {
		Intent intent = new Intent(this, ShopDetailMoreInfo.class);
		intent.putExtra("sid", shopId);
		intent.putExtra("shopName", shopName);
		intent.putExtra("renling", renlingInfo);
		intent.putExtra("pay_option", payOption);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	public final void openPics(String tab) {
		Intent intent = new Intent(this, ShopPicList.class);
		intent.putExtra("sid", shopId);
		intent.putExtra("pid", productId);
		intent.putExtra("shopname", shopName);
		intent.putExtra("tab", tab);
		startActivity(intent);
	}

	public final void openQianDaoOrZanList(String from, String num) {
		startActivity(new Intent(this, ShopQianDaoOrZanList.class).putExtra("sid", shopId)
				.putExtra("from", from).putExtra("num", num));
	}

	public final void openAllReviews() {
		// The review list receives the shop as a MapPoi in the shopItem extra: name from shopName,
		// code from catId, city from shopThumb.
		MapPoi shopItem = new MapPoi();
		shopItem.setName(shopName);
		shopItem.setCode(catId);
		shopItem.setCity(shopThumb);
		Intent intent = new Intent(this, ShopPingjiaList_New.class);
		intent.putExtra("sid", shopId);
		intent.putExtra("pid", productId);
		intent.putExtra("catid", catId);
		intent.putExtra("shopName", shopName);
		intent.putExtra("cookbook", cookbook);
		intent.putExtra("shopItem", shopItem);
		// Any value other than exactly "0" counts as having featured reviews; for example, "3"
		// gives true.
		intent.putExtra("haveJingxuan", !"0".equals(digestNum));
		intent.putExtra("review_num", reviewNum);
		intent.putExtra("digest_num", digestNum);
		startActivity(intent);
	}

	/** ShopTuijianAct's menu button: the shop's menu pictures. */
	public void onImageClick() {
		openPics(ShopPicList.TAB_PRICE);
	}

	/** After pictures were uploaded from this page (ShopPostPicSuccess): loads the shop again. */
	public void refreshPics() {
		loadShopDetail();
	}

	public final void closePage() {
		// Opened from a push with nothing else open: the main tabs come up so the app stays open.
		if (fromPush && MyApplication.activityStack.size() <= 1) {
			Intent intent = new Intent(this, TabHostAct.class);
			// CLEAR_TOP reuses a TabHostAct already in the back stack and closes whatever is above
			// it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Also called by refreshPics. Each call redraws the whole page and, on success, loads the
	 * reviews again.
	 */
	public final void loadShopDetail() {
		if (!isLoggedIn()) {
			dismissProgressDialog();
			showNoNetworkTip();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "dianpu/getOneView5.8");
		params.put("sid", shopId);
		params.put("catid", catId);
		params.put("sessionid", userPrefs.getString("userSessionID"));
		HttpHelper.postDefault(this, params, 15000, new ShopDetailCallback());
	}

	public class ShopDetailCallback implements ResultCallback {

		@Override
		public void handleOkResult(JSONObject json) {
			if (destroyed) {
				return;
			}
			dismissProgressDialog();
			// A missing name or a bad gift entry throws and jumps to the catch. The page then
			// stays hidden, loaded stays false, and no history or reviews are written.
			try {
				shopName = json.getString("name");
				titleView.setText(Html.fromHtml(shopName));
				shopNameText.setText(Html.fromHtml(shopName));
				String subName = json.optString("subname");
				subNameText.setText(Html.fromHtml(subName));
				subNameText.setVisibility(AppUtils.isNotBlank(subName) ? View.VISIBLE : View.GONE);

				shopThumb = json.optString("thumb");
				// The thumb is a path that gets ApiConstants.deviceId prefixed to it; a blank path
				// loads null, which shows the fallback image.
				Glide.with(ShopDetailAct.this).load(AppUtils.isNotBlank(shopThumb) ? ApiConstants.deviceId + shopThumb : null)
						.apply(shopImageOptions).into(shopImage);
				picNumText.setText(json.optString("picnum", "0") + "张");

				String star = json.optString("stars");
				// A blank value or "0.00" becomes "0", so the star helper gets a plain zero.
				if (AppUtils.isBlank(star) || star.equals("0.00")) {
					star = "0";
				}
				AppUtils.setStarRatingHalf(stars, star);
				String price = json.optString("price");
				// A blank price or "0" hides the price line; any other value is shown after "$".
				if (AppUtils.isNotBlank(price) && !price.equals("0")) {
					priceText.setText("人均 $" + price);
					priceText.setVisibility(View.VISIBLE);
				} else {
					priceText.setVisibility(View.GONE);
				}

				// catid holds "@"-separated category codes; the first one is the shop's catid and
				// pid its main category (it sets the review's rating names).
				productId = json.optString("pid");
				String cats = json.optString("catid");
				String catNames = "";
				if (AppUtils.isNotBlank(cats)) {
					String[] codes = cats.split("@");
					catId = codes[0];
					// For example, catid "12@34" sets catId to "12" and shows the names of 12 and
					// 34 joined by a comma.
					for (int i = 0; i < codes.length; i++) {
						catNames += (i == 0 ? "" : ",") + FilterOptions2.getCategoryName(codes[i]);
					}
				}
				typeText.setText(catNames);

				// isopen "1" shows the open state with today's hours, "0" the closed state with
				// the next opening time, and any other value no state with the hours.
				String isOpen = json.optString("isopen");
				if (isOpen.equals("1")) {
					timeStatusText.setText("营业中");
					timeStatusText.setTextColor(0xFF1EB33A);
					timeText.setText(Html.fromHtml(json.optString("hours")));
				} else if (isOpen.equals("0")) {
					timeStatusText.setText("休息中");
					timeStatusText.setTextColor(0xFF333333);
					timeText.setText(Html.fromHtml(json.optString("nexttime")));
				} else {
					timeStatusText.setText("");
					timeText.setText(Html.fromHtml(json.optString("hours")));
				}
				// The area is added only when the address does not name it already, as the more-info page does.
				String adds = json.optString("adds"), areaName = json.optString("areaname");
				// An empty areaname is contained in every string, so in that case the address is
				// shown alone.
				addressText.setText(Html.fromHtml(adds.contains(areaName) ? adds : adds + " " + areaName));

				tel = json.optString("tel");
				telLayout.setVisibility(AppUtils.isNotBlank(tel) ? View.VISIBLE : View.GONE);
				wechat = json.optString("wechat");
				wechatLayout.setVisibility(AppUtils.isNotBlank(wechat) ? View.VISIBLE : View.GONE);
				renlingInfo = json.optString("renling");
				payOption = json.optString("pay_option");

				laiguoNum = json.optString("qiandao_num", "0");
				laiguoText.setText(laiguoNum + "人来过");
				zanNum = json.optString("zan_num", "0");
				zanNumText.setText(zanNum + "人赞过");

				cookbook = json.optString("cookbook");
				hasCaidan = json.optString("caidan").equals("1");
				// cookbook dishes are separated by "|" and are shown separated by two spaces.
				tuijianText.setText(cookbook.replace("|", "  "));
				tuijianLayout.setVisibility(AppUtils.isNotBlank(cookbook) || hasCaidan ? View.VISIBLE : View.GONE);
				liangdian = json.optString("liangdian");
				liangdianText.setText(Html.fromHtml(liangdian));
				newsLayout.setVisibility(AppUtils.isNotBlank(liangdian) ? View.VISIBLE : View.GONE);

				reviewNum = json.optString("review_num", "0");
				digestNum = json.optString("digest_num", "0");
				pingjiaNumText.setText("点评(" + reviewNum + ")");

				// Gifts come before the icons, the history and the reveal, so a JSON error among
				// the gifts leaves the page hidden.
				showGifts(json.optJSONArray("gift"));
				updateFavoriteIcon();
				updateZanIcon();
				saveBrowsing(catNames);
				scrollView.setVisibility(View.VISIBLE);
				loaded = true;
				// Reviews are requested only after the shop has been shown successfully.
				loadReviews();
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(e.toString());
			}
		}

		@Override
		public void handleErrorStr(String errorStr) {
			if (destroyed) {
				return;
			}
			dismissProgressDialog();
			showToast(errorStr);
		}

		@Override
		public void handleTimeOut() {
			if (destroyed) {
				return;
			}
			dismissProgressDialog();
			showToast("请求超时，请稍后再试");
		}

		@Override
		public void handleUnknowResult(String unknownStr) {
			if (destroyed) {
				return;
			}
			dismissProgressDialog();
			showToast(unknownStr);
		}
	}

	/** Writes this visit to the browsing history (newest first in MyVisitList). */
	public final void saveBrowsing(String catNames) {
		// If the database cannot be opened, the visit is simply not recorded.
		SQLiteDatabase database = DbHelper.openDatabase(this, 2);
		if (database != null) {
			String date = AppUtils.withVancouverTimeZone(new SimpleDateFormat("yyyy/MM/dd HH:mm"))
					.format(System.currentTimeMillis());
			// Deleting the shop's old row before inserting keeps one row per shop, carrying the
			// latest visit date.
			database.delete("browsing_history_dianpu", "sid=?", new String[]{shopId});
			ContentValues values = new ContentValues();
			values.put("sid", shopId);
			values.put("title", shopName);
			values.put("catid", catId);
			values.put("catname", catNames);
			values.put("date", date);
			database.insert("browsing_history_dianpu", null, values);
			database.close();
		}
	}

	public final void showGifts(JSONArray gifts) throws JSONException {
		// Old rows are removed first because a reload through refreshPics would otherwise add the
		// gifts again.
		giftListLayout.removeAllViews();
		if (gifts == null || gifts.length() == 0) {
			giftLayout.setVisibility(View.GONE);
			return;
		}
		giftLayout.setVisibility(View.VISIBLE);
		for (int i = 0; i < gifts.length(); i++) {
			JSONObject gift = gifts.getJSONObject(i);
			final String goodsId = gift.getString("id");
			final String goodsName = gift.getString("name");
			final String price = gift.getString("price");
			// Any paytype other than "jinbi" is paid in points; a missing one counts as coins, and
			// a missing saveprice becomes "兑换".
			final String payType = gift.optString("paytype", "jinbi");
			final String savePrice = gift.optString("saveprice", "兑换");
			View row = View.inflate(this, R.layout.shop_detail_gift_item_new, null);
			((TextView) row.findViewById(R.id.tv_gift_name)).setText(Html.fromHtml(goodsName));
			((TextView) row.findViewById(R.id.tv_price)).setText(price + (payType.equals("jinbi") ? "金币" : "金币积分"));
			String cover = gift.optString("cover");
			Glide.with(this).load(AppUtils.isNotBlank(cover) ? ApiConstants.deviceId + cover : null)
					.apply(shopImageOptions).into((ImageView) row.findViewById(R.id.img_gift));
			row.findViewById(R.id.tv_duihuan).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkLoginThen(new Runnable() {
						@Override
						public void run() {
							showExchange(savePrice, goodsId, goodsName, payType, price);
						}
					});
				}
			});
			giftListLayout.addView(row);
		}
	}

	/**
	 * Asks for the user's coins and points (public/get_jinbi_jifen): enough for the price opens
	 * the exchange popup, too few the popup that says which is short.
	 */
	public final void showExchange(final String savePrice, final String goodsId, final String goodsName,
			final String payType, final String price) {
		if (exchangeRequesting) {
			return;
		}
		exchangeRequesting = true;
		showLoading2("加载中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "public/get_jinbi_jifen");
		params.put("sessionid", userPrefs.getString("userSessionID"));
		HttpHelper.postDefault(this, params, 15000, new SessionCallback() {
			@Override
			public void onOk(JSONObject json) throws JSONException {
				// Missing balance keys throw JSONException; SessionCallback catches it and shows
				// it as a toast.
				int jinbi = json.getInt("jinbi_nums");
				int jifen = json.getInt("jifen_nums");
				// The price is parsed as a double and truncated, so "12.5" needs 12. A non-numeric
				// price throws, and SessionCallback's catch shows that error too.
				int need = (int) Double.parseDouble(price);
				// Hint popup "1" is for too few coins and "2" for too few points; the balance
				// check alone opens no exchange.
				if (payType.equals("jinbi") && jinbi < need) {
					new ExchangeHintPopup(ShopDetailAct.this, "1", jinbi, jifen).toggle();
				} else if (!payType.equals("jinbi") && jifen < need) {
					new ExchangeHintPopup(ShopDetailAct.this, "2", jinbi, jifen).toggle();
				} else {
					new ExchangePopup(ShopDetailAct.this, savePrice, goodsId, goodsName, payType, price, jinbi, jifen).toggle();
				}
			}

			@Override
			public void onDone() {
				exchangeRequesting = false;
			}

			@Override
			public void retry() {
				showExchange(savePrice, goodsId, goodsName, payType, price);
			}
		});
	}

	/** ExchangePopup's exchange button: spends the coins or points on the gift. */
	public void exchangeGift(final String goodsId, final String payType, final String price, final String address,
			final String goodsName) {
		if (exchangeRequesting) {
			return;
		}
		exchangeRequesting = true;
		showLoading2("兑换中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "public/exchange_gift");
		params.put("id", goodsId);
		params.put("paytype", payType);
		params.put("price", price);
		params.put("address", address);
		params.put("sid", shopId);
		params.put("sessionid", userPrefs.getString("userSessionID"));
		// A successful exchange only shows the success popup; the page and its balances are not
		// reloaded.
		HttpHelper.postDefault(this, params, 15000, new SessionCallback() {
			@Override
			public void onOk(JSONObject json) {
				System.out.println("print info exchanged " + goodsName);
				new ExchangeSuccessPopup(ShopDetailAct.this).toggle();
			}

			@Override
			public void onDone() {
				exchangeRequesting = false;
			}

			@Override
			public void retry() {
				exchangeGift(goodsId, payType, price, address, goodsName);
			}
		});
	}

	public final void loadReviews() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "dianpu/guestbookList5.2");
		params.put("pageIndex", "1");
		params.put("sid", shopId);
		params.put("type", "2");
		params.put("sessionid", userPrefs.getString("userSessionID"));
		HttpHelper.postDefault(this, params, 15000, new ResultCallback() {
			@Override
			public void handleOkResult(JSONObject json) {
				if (destroyed) {
					return;
				}
				// The list is emptied before parsing, so a failed parse shows only the reviews
				// read before the error.
				reviews.clear();
				JSONArray res = json.optJSONArray("res");
				try {
					// The loop stops at REVIEW_COUNT or at the end of res; a missing res leaves
					// the list empty.
					for (int i = 0; res != null && i < res.length() && i < REVIEW_COUNT; i++) {
						JSONObject review = res.getJSONObject(i);
						ItemRecord item = new ItemRecord();
						// The fields are stored as follows: FileRef holds rid, Bucket the author's
						// uid, CodeValue the username, Alias the content, AuthKey the star value,
						// EndTime the avatar, Watermark the date and LabelText the status.
						// showReviews, ShopReviewMenu and deleteComment read them back through the
						// matching getters.
						item.setFileRef(review.getString("rid"));
						item.setBucket(review.getString("uid"));
						item.setCodeValue(review.getString("username"));
						item.setAlias(review.getString("content"));
						item.setAuthKey(review.optString("best", "0"));
						item.setEndTime(AppUtils.identity(ShopDetailAct.this, review.optString("avatar")));
						// posttime is in seconds and the formatter takes milliseconds, hence the
						// multiplication by 1000.
						item.setWatermark(dateFormat.format(review.getLong("posttime") * 1000));
						item.setLabelText(review.optString("status"));
						reviews.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showReviews();
			}

			@Override
			public void handleErrorStr(String errorStr) {
				// An error redraws the list as it was before this request; a timeout or an unknown
				// answer leaves the shown rows as they are.
				if (!destroyed) {
					showReviews();
				}
			}

			@Override
			public void handleTimeOut() {
			}

			@Override
			public void handleUnknowResult(String unknownStr) {
			}
		});
	}

	public final void showReviews() {
		// Rows are rebuilt from reviews each time, including on every onResume after the page has
		// loaded.
		pingjiaListLayout.removeAllViews();
		String uid = userPrefs.getString("uid");
		for (final ItemRecord item : reviews) {
			View row = View.inflate(this, R.layout.shop_detail_pingjia_item_new, null);
			((TextView) row.findViewById(R.id.tv_username)).setText(item.getCodeValue());
			((TextView) row.findViewById(R.id.tv_content)).setText(Html.fromHtml(item.getAlias()));
			((TextView) row.findViewById(R.id.tv_time)).setText(item.getWatermark());
			AppUtils.setStarRatingHalf(new ImageView[]{(ImageView) row.findViewById(R.id.img_star1),
					(ImageView) row.findViewById(R.id.img_star2), (ImageView) row.findViewById(R.id.img_star3),
					(ImageView) row.findViewById(R.id.img_star4), (ImageView) row.findViewById(R.id.img_star5)},
					item.getAuthKey());
			Glide.with(this).load(item.getEndTime()).apply(avatarOptions)
					.into((ImageView) row.findViewById(R.id.img_avatar));
			final LinearLayout operateLayout = (LinearLayout) row.findViewById(R.id.ll_my_operate);
			// Only the signed-in user's own reviews get the edit/delete menu.
			if (AppUtils.isNotBlank(uid) && uid.equals(item.getBucket())) {
				operateLayout.setVisibility(View.VISIBLE);
				operateLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShopReviewMenu menu = new ShopReviewMenu(ShopDetailAct.this);
						menu.setItem(item);
						menu.toggle(operateLayout);
					}
				});
			} else {
				operateLayout.setVisibility(View.GONE);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ShopDetailAct.this, ShopPingjiaDetail_New.class)
							.putExtra("rid", item.getFileRef()).putExtra("catid", catId));
				}
			});
			pingjiaListLayout.addView(row);
		}
		pingjiaMoreText.setText(reviews.isEmpty() ? "暂无点评，写第一条点评" : "查看全部点评");
	}

	/** ShopReviewMenu's edit: after the login is refreshed, the review opens in its edit form. */
	@SuppressLint("HandlerLeak")
	public void editComment(final ItemRecord item) {
		// editRequesting is cleared whatever the login answer is, so a failed refresh does not
		// block the next edit.
		if (editRequesting) {
			return;
		}
		editRequesting = true;
		AppUtils.autoLogin(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				editRequesting = false;
				switch (msg.what) {
				case 2:
					Intent intent = new Intent(ShopDetailAct.this, LoadPingjiaEditDataActivity.class);
					intent.putExtra("rid", item.getFileRef());
					intent.putExtra("sid", shopId);
					intent.putExtra("pid", productId);
					intent.putExtra("shopName", shopName);
					startActivity(intent);
					break;
				case 1:
					showToast("请求超时，请检查网络后重试");
					break;
				case 0:
				case 3:
					showToast(msg.getData().getString("errorStr"));
					break;
				default:
					break;
				}
			}
		});
	}

	/** ShopReviewMenu's delete: asks first; ReviewDeleteListener refreshes the login and deletes. */
	public void showDeleteCommentDialog(ItemRecord item) {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		// No dialog is built while a delete is still running.
		if (isDeleteRequesting) {
			return;
		}
		final CancelOrNotDialog dialog = new CancelOrNotDialog(this);
		dialog.setMessageText("确认删除");
		dialog.setDescriptionText("是否确认删除此点评？点评一经删除，不可恢复，且已奖励的金币会被扣除。");
		// The confirm button gets the dialog and the review, so the listener can close the dialog
		// and delete that exact review.
		dialog.setPositiveButtonText("确认").setOnClickListener(new ReviewDeleteListener(this, dialog, item));
		dialog.setNegativeButtonText("返回").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** Deletes the review (dianpu/guestbookDelete); ReviewDeleteCallback handles the answer. */
	public void deleteComment(ItemRecord item) {
		if (isDeleteRequesting) {
			return;
		}
		// The delete handlers clear this flag; until they do, deleteComment and the dialog both
		// refuse.
		isDeleteRequesting = true;
		showLoading2("删除中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "dianpu/guestbookDelete");
		params.put("rid", item.getFileRef());
		params.put("sid", shopId);
		// The review's status from the list is sent back with the delete.
		params.put("status", item.getLabelText());
		params.put("sessionid", userPrefs.getString("userSessionID"));
		HttpHelper.postDefault(this, params, 0, new ReviewDeleteCallback(this, item));
	}

	/**
	 * Runs the action once the user is signed in: without a stored uid or auto-login key the login
	 * screen opens instead; otherwise the login is refreshed first (AppUtils.autoLogin).
	 */
	@SuppressLint("HandlerLeak")
	public final void checkLoginThen(final Runnable action) {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		// Both the uid and the auto-login key must be stored. If either is empty, the login screen
		// opens and the action is dropped rather than kept for later.
		if (userPrefs.getString("uid").equals("") || userPrefs.getString("loginautokey").equals("")) {
			startActivity(new Intent(this, LoginAct.class));
			return;
		}
		// Message 2 runs the action, 1 shows a timeout, and 0 and 3 show errorStr; any other code
		// does nothing.
		AppUtils.autoLogin(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (destroyed) {
					return;
				}
				switch (msg.what) {
				case 2:
					action.run();
					break;
				case 1:
					showToast("请求超时，请检查网络后重试");
					break;
				case 0:
				case 3:
					showToast(msg.getData().getString("errorStr"));
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * A ResultCallback for the signed-in requests of this page: "forceRelogin" clears the stored
	 * login and opens the login screen, "forceloginauto" refreshes the login and retries, other
	 * errors are shown. onDone runs once per answer, before onOk or the error handling.
	 */
	public abstract class SessionCallback implements ResultCallback {

		/**
		 * Exceptions thrown here are caught in handleOkResult and shown as a toast.
		 */
		public abstract void onOk(JSONObject json) throws JSONException;

		/**
		 * Clears the request's busy flag; runs on each outcome unless the page is destroyed.
		 */
		public abstract void onDone();

		/**
		 * Sends the same request again; it is used only after the forceloginauto refresh succeeds.
		 */
		public abstract void retry();

		@Override
		public void handleOkResult(JSONObject json) {
			if (destroyed) {
				return;
			}
			dismissLoading();
			// onDone runs before onOk, so the flag is already clear when onOk runs or throws.
			onDone();
			try {
				onOk(json);
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.toString());
			}
		}

		@Override
		public void handleErrorStr(String errorStr) {
			if (destroyed) {
				return;
			}
			dismissLoading();
			onDone();
			// forceRelogin wipes the stored login, session and name before the login screen opens,
			// so later checks send the user there.
			if (errorStr.equals("forceRelogin")) {
				userPrefs.putString("loginautokey", "");
				userPrefs.putString("uid", "");
				userPrefs.putString("user_name", "");
				userPrefs.putString("userSessionID", "");
				startActivity(new Intent(ShopDetailAct.this, LoginAct.class));
			} else if (errorStr.equals("forceloginauto")) {
				// Emptying the session first means the retried request carries only the session
				// that the refresh stores.
				userPrefs.putString("userSessionID", "");
				checkLoginThen(new Runnable() {
					@Override
					public void run() {
						retry();
					}
				});
			} else {
				showToast(errorStr);
			}
		}

		@Override
		public void handleTimeOut() {
			if (destroyed) {
				return;
			}
			dismissLoading();
			onDone();
			showToast("请求超时，请检查网络后再试");
		}

		@Override
		public void handleUnknowResult(String unknownStr) {
			if (destroyed) {
				return;
			}
			dismissLoading();
			onDone();
			showToast(unknownStr);
		}
	}

	public final void updateFavoriteIcon() {
		// Favourite state comes from the local list, not from the detail answer.
		isShouCang = AppUtils.isLiked(this, "shoucang_shop", shopId);
		favoriteIcon.setBackgroundResource(isShouCang ? R.drawable.shop_pinpaigushi_shoucang_yes
				: R.drawable.shop_pinpaigushi_shoucang_no);
	}

	public final void updateZanIcon() {
		zanIcon.setBackgroundResource(AppUtils.isLiked(this, "zan_shop", shopId) ? R.drawable.shop_footerbar_zan_yes_new
				: R.drawable.shop_footerbar_zan_new);
	}

	/** Adds or removes the shop from the user's favourites, as the icon shows. */
	public void requestFavoriteChange() {
		if (favoriteRequesting) {
			return;
		}
		favoriteRequesting = true;
		// Taken when the request is sent, so onOk updates the list in the direction of the request
		// that was actually sent.
		final boolean remove = isShouCang;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", shopId);
		params.put("sessionid", userPrefs.getString("userSessionID"));
		if (remove) {
			params.put("controlAction", "dianpu/favoritesDelete");
		} else {
			// Only the add request sends the user name.
			params.put("username", userPrefs.getString("user_name"));
			params.put("controlAction", "dianpu/favoritesAdd");
		}
		HttpHelper.postDefault(this, params, 0, new SessionCallback() {
			@Override
			public void onOk(JSONObject json) {
				AppUtils.updateListEntry(ShopDetailAct.this, "shoucang_shop", shopId, remove ? "delete" : "add");
				updateFavoriteIcon();
				showToast(remove ? "取消收藏成功" : "收藏成功");
			}

			@Override
			public void onDone() {
				favoriteRequesting = false;
			}

			@Override
			public void retry() {
				requestFavoriteChange();
			}
		});
	}

	/** Likes the shop once (dianpu/zan); a liked shop is kept in the local list zan_shop. */
	public void requestZan() {
		// This local check comes before the busy flag, so an already-liked shop sends no request
		// at all.
		if (AppUtils.isLiked(this, "zan_shop", shopId)) {
			showToast("您已经赞过了");
			return;
		}
		if (zanRequesting) {
			return;
		}
		zanRequesting = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "dianpu/zan");
		params.put("sid", shopId);
		params.put("sessionid", userPrefs.getString("userSessionID"));
		HttpHelper.postDefault(this, params, 0, new SessionCallback() {
			@Override
			public void onOk(JSONObject json) {
				AppUtils.updateListEntry(ShopDetailAct.this, "zan_shop", shopId, "add");
				updateZanIcon();
				// The server's new zan_num is used when it is present; otherwise the old count
				// stays.
				zanNum = json.optString("zan_num", zanNum);
				zanNumText.setText(zanNum + "人赞过");
				showToast("点赞成功");
			}

			@Override
			public void onDone() {
				zanRequesting = false;
			}

			@Override
			public void retry() {
				requestZan();
			}
		});
	}

	/**
	 * Write a review: the server says whether this user may review the shop (saveGuestbook5.8.6
	 * with type 1 only checks); a free "save" opens PostPingjia.
	 */
	public void checkAndPostPingjia() {
		if (postRequesting) {
			return;
		}
		postRequesting = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", shopId);
		params.put("sessionid", userPrefs.getString("userSessionID"));
		params.put("type", "1");
		params.put("controlAction", "dianpu/saveGuestbook5.8.6");
		HttpHelper.postDefault(this, params, 0, new SessionCallback() {
			@Override
			public void onOk(JSONObject json) {
				// A missing or null save means the user may still review; any other value blocks a
				// second review.
				if (json.isNull("save")) {
					Intent intent = new Intent(ShopDetailAct.this, PostPingjia.class);
					intent.putExtra("sid", shopId);
					intent.putExtra("pid", productId);
					intent.putExtra("shopName", shopName);
					intent.putExtra("publishBean", new ProfileRecord());
					intent.putExtra("picList", new ArrayList());
					intent.putExtra("from", "shop_detail");
					startActivity(intent);
				} else {
					showToast("您已经点评过！");
				}
			}

			@Override
			public void onDone() {
				postRequesting = false;
			}

			@Override
			public void retry() {
				checkAndPostPingjia();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closePage();
			// Back always goes through closePage, so a page opened from a push returns to the main
			// tabs.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A restored launch skipped all setup in onCreate and has no views, so nothing below may
		// run.
		if (savedState != null) {
			return;
		}
		instance = this;
		// Icons are reread from the local lists and the reviews are redrawn with the current uid,
		// so a sign-in or sign-out made elsewhere shows on return.
		if (loaded) {
			updateFavoriteIcon();
			updateZanIcon();
			showReviews();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		// The page is removed from the app's activity list before closing.
		MyApplication.getInstance().removeActivity(ShopDetailAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (instance == this) {
			instance = null;
		}
		if (moreMenu != null) {
			moreMenu.setFinished(true);
		}
		// The share API is released when the page is destroyed, and onActivityResult forwards
		// results to it for share flows.
		UMShareAPI.get(this).release();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}

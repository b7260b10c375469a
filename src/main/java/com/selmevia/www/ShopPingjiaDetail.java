/*
 * Shows the details of one shop review. It posts the shop, review and user ids from the launching
 * intent to the server. The response callback copies each JSON field into the shopInfo and
 * pingjiaInfo holders, then refreshData reads them back to fill the avatar, stars, tag chips,
 * text, image grid, address and a QR code for shareUrl. The destroyed flag stops late callbacks
 * from touching a finished page. A share popup and a full-content screenshot saver, which runs
 * behind a storage-permission request, round out the page.
 */
package com.selmevia.www;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.FlowLayoutViewCenter;
import com.view.MyGridView;
import com.view.MyScrollView;

import model.ActivityHelper;
import app.model.ItemRecord;
import app.model.MapPoi;

import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;

import app.adapter.ShopPicAdapter;
import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.FilterOptions2;
import app.popup.SharePopup4;
import app.shop.CircleBitmapDisplayer;

import app.util.BitmapUtils;
import app.listener.ImageLoadListener;
import callback.ResultCallback;
import app.permission.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopPingjiaDetail extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and onResume and cleared in onDestroy, so it is non-null only while a live
	 * page exists.
	 */
	public static ShopPingjiaDetail instance;

	/**
	 * Used by both the back key and the back button. The overridden finish also unregisters the
	 * page and plays the reverse slide animation.
	 */
	public final void closePage() {
		finish();
	}

	public FlowLayoutViewCenter tagFlow;
	public Context appContext;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
	public DisplayImageOptions shopImageOptions, avatarOptions;
	public String shopId, reviewId, userId;
	/**
	 * Set in onDestroy. Every network callback and the save-failure paths check it first, so a
	 * response that arrives after the page closes is ignored.
	 */
	public boolean destroyed;
	public boolean initialized = false, shareInitialized = false;
	// 文章分享
	public String shareTitle = "", shareContent = "", shareUrl = "",
			extra = "";
	public boolean autoLoad = true;
	public String sessionId = "";
	public boolean canShare = true;
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	// 时间
	public String timeText = "";
	public PrefsStore loginMgr;
	public SharePopup4 shareManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A system-restored instance returns right after super.onCreate, with no layout, no
		// request and no permissionHelper. That is why onRequestPermissionsResult checks
		// permissionHelper for null.
		if (savedInstanceState != null) {
		    // Activity was restored by system
		    return;
		}
		// When there is no login, the page closes before any field or view is set up.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}

		instance = this;
		initialized = false;
		destroyed = false;
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		setContentView(R.layout.act_shop_pingjia_detail);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);

		loginMgr = new PrefsStore(this);
		sessionId = loginMgr.getString("userSessionID");
		MyApplication.getInstance().addActivity(this);

		// Shop pictures cache on disk only and use one placeholder for the loading, empty and
		// failed states. RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888.
		shopImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading_nopic)
				.showImageForEmptyUri(R.drawable.pic_loading_nopic)
				.showImageOnFail(R.drawable.pic_loading_nopic)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Same policy as the shop options, but avatars use the default avatar drawable and are
		// drawn through CircleBitmapDisplayer.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tab_mine_avatar_default)
				.showImageForEmptyUri(R.drawable.tab_mine_avatar_default)
				.showImageOnFail(R.drawable.tab_mine_avatar_default)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new CircleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Any of these extras may be missing. The ids then go into the request as null, and a
		// blank shareUrl hides the QR block.
		Intent intent = getIntent();
		shopId = intent.getStringExtra("sid");
		reviewId = intent.getStringExtra("rid");
		userId = intent.getStringExtra("uid");
		shareUrl = intent.getStringExtra("shareUrl");
		initViews();
		// The dialog is dismissed either at the end of refreshData or in one of the callback's
		// failure branches.
		showProgressDialog();

		// 详细信息
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("uid", userId);
		data.put("sid", shopId);
		data.put("rid", reviewId);
		data.put("controlAction", "dianpu/gethuabao");
		// Waits up to 30000 ms. The callback then gets exactly one of the OK, error, unknown or
		// timeout handlers.
		HttpHelper.postDefault(this, data, 30000, new PingjiaDetailCallback());
		// From API 33 the gallery permission is READ_MEDIA_IMAGES; older systems ask for
		// WRITE_EXTERNAL_STORAGE. Request code 100 ties the system result back to this helper.
		if (Build.VERSION.SDK_INT >= 33) {
			permissionHelper = new PermissionHelper(this,
					new String[]{
							Manifest.permission.READ_MEDIA_IMAGES
					}, 100);
		} else {
			permissionHelper = new PermissionHelper(this,
					new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					}, 100);
		}

	}

	// 店铺推荐评价详细信息回调
	public class PingjiaDetailCallback implements ResultCallback {

		/**
		 * Every getString/getInt throws JSONException when its key is missing. The catch then
		 * closes the whole page, so the page shows either every field or none.
		 */
		@Override
		@SuppressLint({"SimpleDateFormat", "SetJavaScriptEnabled"})
		public void handleOkResult(JSONObject jsonObj) {
			if (destroyed)
				return;
			try {
				String pingjia = jsonObj.getString("num");
				// A blank count is stored as "0", which refreshData treats as "hide the counter
				// line".
				if (AppUtils.isBlank(pingjia)) {
					pingjiaNum = "0";
				} else {
					pingjiaNum = pingjia;
				}
				// 点评名称
				String shopName = jsonObj.getString("name");
				MapPoi info = shopInfo;
				// The holder setters do not match the data they carry. refreshData reads each
				// value back through the paired getter, so any change must keep both sides in
				// step.
				info.setName(shopName);
				// 点评图片
				String thumb = jsonObj.getString("thumb");
				// Stored as a relative path. refreshData prefixes ApiConstants.deviceId before
				// loading it.
				info.setCity(thumb);
				// 点评分类
				String catId = jsonObj.getString("catid");
				if (AppUtils.isNotBlank(catId)) {
					// Only the first id is mapped to a name. For example, "12@34" shows the name
					// for "12". A value of "@" splits to a zero-length array, so no category is
					// set.
					String[] catIds = catId.split("@");
					String classId = "";
					if (catIds.length > 0) {
						classId = FilterOptions2.getCategoryName(catIds[0]);
						shopInfo.setAddressLine(classId);
					}
				}

				// 标签词
				String tag = jsonObj.getString("tag");
				info.setSummary(tag);
				// 特殊标签
				String othertag = jsonObj.getString("othertag");
				info.setLink(othertag);
				// 金牌
				String youzhi = jsonObj.getString("youzhi");
				info.setCount(youzhi);
				// 热门
				String renqi = jsonObj.getString("renqi");
				info.setReviews(renqi);
				// 所在大区
				String areaname = jsonObj.getString("areaname");
				info.setImageUrl(areaname);
				// 价格
				String price = jsonObj.getString("price");
				info.setBrief(price);
				// 新鲜
				String newopen = jsonObj.getString("newopen");
				info.setRate(newopen);
				// 地址
				String address = jsonObj.getString("address");
				info.setSub(address);
				// 头像
				String avatar = jsonObj.getString("avatar");
				// The avatar URL gets "?" and AppConstants.CURRENT_SHARE_TITLE appended. The
				// AppUtils.identity result is what refreshData later loads.
				String avatarUrl = avatar + "?" + AppConstants.CURRENT_SHARE_TITLE;
				String avatarDir = AppUtils.identity(ShopPingjiaDetail.this,
						avatarUrl);
				ItemRecord record = pingjiaInfo;
				record.setEndTime(avatarDir);
				// 用户名
				String username = jsonObj.getString("username");
				record.setCodeValue(username);
				// star
				int best = jsonObj.getInt("best");
				// The star count is later passed to setStarRatingColor with the five star views.
				record.setGridSize(best);

				// 图片信息
				if (!jsonObj.isNull("pic")) {
					ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
					String picArray = jsonObj.getString("pic");
					if (AppUtils.isNotBlank(picArray)) {
						JSONArray jsonArray = jsonObj.getJSONArray("pic");
						if (jsonArray != null && jsonArray.length() > 0) {
							int hot_len = jsonArray.length();
							// At most 9 images are kept, so 12 entries give 9 maps. Each map fills
							// only smallpic, and the other keys are set to empty or "0" for
							// ShopPicAdapter.
							for (int k = 0; k < hot_len && k < 9; k++) {
								String smallPic = jsonArray.getString(k);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("miaoshu", "");
								map.put("pic", "");
								map.put("smallpic", smallPic);
								map.put("username", "");
								map.put("time", "");
								map.put("id", "");
								map.put("isjubao", "0");
								arrayList.add(map);
							}
						}
						record.setRowList(arrayList);
					}
					// The stored count is the number of kept images, and 0 when the pic string is
					// blank. refreshData uses it to decide whether to show the grid.
					record.setRetryCount(arrayList.size());
				}

				// 推荐菜
				String cookbook = jsonObj.getString("cookbook");
				record.setViewTag(cookbook);
				// 描述
				String content = jsonObj.getString("content");
				record.setAlias(content);
				// Reached only when every field above parsed, so the views are filled in one pass
				// from complete data.
				refreshData();
			} catch (JSONException e) {
				// The destroyed check repeats here because a closed page must not show a toast or
				// finish again.
				if (destroyed)
					return;
				e.printStackTrace();
				dismissProgressDialog();
				showToast(e.toString());
				finish();
			}
		}

		/**
		 * Each failure handler follows the same steps: ignore it if destroyed, drop the dialog,
		 * show the message, leave the page.
		 */
		@Override
		public void handleErrorStr(String result) {
			if (destroyed)
				return;
			dismissProgressDialog();
			showToast(result);
			finish();
		}

		@Override
		public void handleUnknowResult(String result) {
			if (destroyed)
				return;
			dismissProgressDialog();
			showToast(result);
			finish();
		}

		@Override
		public void handleTimeOut() {
			if (destroyed)
				return;
			dismissProgressDialog();
			// The timeout message is fixed rather than taken from the server.
			showToast("请求超时，请稍后再试");
			finish();
		}
	}

	// 标头信息
	public ImageView avatarImage, shopImage;
	public TextView usernameText, shopNameText, areaText, descText,
			pingjiaNumText;
	public TextView timeView;
	/**
	 * Holds exactly five views, filled in star order by initViews.
	 */
	public ImageView[] starViews;
	public LinearLayout contentLayout;
	public LinearLayout bottomLayout, shopNormalLayout;
	public LinearLayout recommendLayout;// 推荐菜
	public TextView recommendText;// 推荐菜
	public MyScrollView scrollView;// 滚动布局
	public MyGridView gridview;
	public LinearLayout addressLayout;// 地址
	public TextView addressText;// 地址

	public LinearLayout qrLayout;// 二维码布局
	public ImageView qrImage;// 二维码
	public RelativeLayout backButton;// 返回按钮
	public TextView shareText;// 分享文字
	public PermissionHelper permissionHelper;
	public String shareTitle2;

	// 初始化控件
	public final void initViews() {
		// The scroll content and the bottom bar start hidden and are only revealed at the end of
		// refreshData, so empty views never flash while loading.
		scrollView = findViewById(R.id.scrollview);
		scrollView.setVisibility(View.GONE);
		backButton = findViewById(R.id.btn_left);
		backButton.setOnClickListener(this);

		avatarImage = findViewById(R.id.img_avatar);
		usernameText = findViewById(R.id.tv_username);

		shopImage = findViewById(R.id.img_shop);
		shopImage.setOnClickListener(this);
		shopNameText = findViewById(R.id.tv_shop_name);
		areaText = findViewById(R.id.tv_area);
		shopNormalLayout = findViewById(R.id.ll_shop_normal);

		starViews = new ImageView[5];
		starViews[0] = findViewById(R.id.img_star1);
		starViews[1] = findViewById(R.id.img_star2);
		starViews[2] = findViewById(R.id.img_star3);
		starViews[3] = findViewById(R.id.img_star4);
		starViews[4] = findViewById(R.id.img_star5);

		descText = findViewById(R.id.tv_desc);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		bottomLayout.setVisibility(View.GONE);
		pingjiaNumText = findViewById(R.id.tv_pingjia_num);

		recommendLayout = findViewById(R.id.ll_tuijian);
		recommendText = findViewById(R.id.tv_tuijian);

		gridview = (MyGridView) findViewById(R.id.gridview_img);
		addressLayout = findViewById(R.id.ll_address);
		addressText = findViewById(R.id.tv_address);

		qrLayout = findViewById(R.id.ll_erweima);
		qrImage = findViewById(R.id.img_erweima);
		shareText = findViewById(R.id.tv_share);
		shareText.setOnClickListener(this);

		// 获取 flowLayout 控件
		tagFlow = (FlowLayoutViewCenter) findViewById(R.id.flow_tag);
		// Limits the tag chips to two rows.
		tagFlow.setMaxLine(2);
	}

	// 获取数据设置
	public final void refreshData() {
		String avatarUrl = pingjiaInfo.getEndTime();
		// A blank avatar shows the default drawable directly instead of calling the loader.
		if (AppUtils.isNotBlank(avatarUrl)) {
			imageLoader.displayImage(avatarUrl, avatarImage, avatarOptions,
					imageLoadingListener);
		} else {
			avatarImage.setImageResource(R.drawable.tab_mine_avatar_default);
		}

		usernameText.setText(pingjiaInfo.getCodeValue());

		// The counter line is shown only for a non-blank count other than "0".
		if (AppUtils.isNotBlank(pingjiaNum) && !pingjiaNum.equals("0")) {
			pingjiaNumText.setVisibility(View.VISIBLE);
			pingjiaNumText.setText("TA在大温点评已累计发布了" + pingjiaNum + "条点评");
		} else {
			pingjiaNumText.setVisibility(View.GONE);
		}

		AppUtils.setStarRatingColor(starViews, pingjiaInfo.getGridSize());

		String imageUrl = shopInfo.getCity();
		// When the path is blank, no load is started and the view keeps what the layout gives it.
		if (AppUtils.isNotBlank(imageUrl)) {
			imageUrl = ApiConstants.deviceId + imageUrl;
			imageLoader.displayImage(imageUrl, shopImage, shopImageOptions,
					imageLoadingListener);
		}
		// 店铺名称
		shopNameText.setText(Html.fromHtml(shopInfo.getName()));

		// Builds the summary from area, category and price, each followed by two spaces. For
		// example, "North", "Cafe" and "20" give "North  Cafe  $20/人". A price of "0" is left out.
		String shopAreas = shopInfo.getImageUrl();
		// 1.所在大区
		String shopMoney = shopAreas;
		if (AppUtils.isNotBlank(shopAreas))
			shopMoney = shopAreas + "  ";
		// 2.分类
		String address = shopInfo.getAddressLine();
		if (AppUtils.isNotBlank(address))
			shopMoney = shopMoney + address + "  ";
		// 3.价格
		String brief = shopInfo.getBrief();
		if (AppUtils.isNotBlank(brief) && !brief.equals("0"))
			shopMoney = shopMoney + "$" + brief + "/人";

		areaText.setText(shopMoney);

		String shopRenqi = shopInfo.getReviews();
		String youzhi = shopInfo.getCount();
		shopInfo.getRate();// 新鲜
		String tag = shopInfo.getSummary();
		String shopTehui = shopInfo.getLink();// 特会

		// Clearing first keeps chips from piling up if refreshData runs again.
		tagFlow.removeAllViews();
		// 热门
		if (AppUtils.isNotBlank(shopRenqi) && shopRenqi.equals("1")) {
			View view = View.inflate(this, R.layout.include_shop_item_tag_renqi_list, null);
			tagFlow.addView(view);
		} else if (AppUtils.isNotBlank(youzhi) && youzhi.equals("1")) {
			// 金牌
			View view = View.inflate(this, R.layout.include_shop_item_tag_youzhi_list, null);
			tagFlow.addView(view);
		}
		// 标签词
		if (AppUtils.isNotBlank(tag)) {
			View view = View.inflate(this, R.layout.include_shop_item_tag_normal, null);
			TextView tv = view.findViewById(R.id.tv_tag);
			tv.setText(tag);
			tagFlow.addView(view);
		}
		// 特会
		if (AppUtils.isNotBlank(shopTehui)) {
			// Each comma-separated piece gets its own chip, so "A,B" adds two.
			String[] tehuis = shopTehui.split(",");
			if (tehuis!=null){
				for (String tehui : tehuis) {
					View view = View.inflate(this, R.layout.include_shop_item_tag_special, null);
					TextView tv = view.findViewById(R.id.tv_tag);
					tv.setText("" + tehui);
					tagFlow.addView(view);
				}
			}
		}

		// The flow is hidden when no chip was added at all.
		if (tagFlow.getChildCount() != 0){
			tagFlow.setVisibility(View.VISIBLE);
		}else {
			tagFlow.setVisibility(View.GONE);
		}


		String content = pingjiaInfo.getAlias();
		if (AppUtils.isNotBlank(content)) {
			// Newlines become <br /> so that Html.fromHtml keeps the line breaks.
			content = content.replaceAll("\n", "<br />");
		}
		descText.setText(Html.fromHtml(content));

		String cookbook = pingjiaInfo.getViewTag();
		if (AppUtils.isNotBlank(cookbook)) {
			recommendLayout.setVisibility(View.VISIBLE);
			// Pipe separators become two spaces, and the ends are trimmed. For example,
			// "Soup|Rice|" becomes "Soup  Rice".
			recommendText.setText(cookbook.replaceAll("\\|", "  ").trim());
		} else {
			recommendLayout.setVisibility(View.GONE);
		}

		int retryCount = pingjiaInfo.getRetryCount();
		ArrayList<HashMap<String, String>> rowList = pingjiaInfo.getRowList();

		// With fewer than 3 rows, the count is capped at the row count. A null or empty list
		// forces 0, which hides the grid. The adapter always receives the full row list.
		if (AppUtils.isListNotEmpty(rowList)) {
			if (rowList.size() < 3) {
				int rowSize = rowList.size();
				if (rowSize < retryCount) {
					retryCount = rowSize;
				}
			}
		} else {
			retryCount = 0;
		}
		if (retryCount == 0) {
			gridview.setVisibility(View.GONE);
		} else {
			gridview.setVisibility(View.VISIBLE);
			ShopPicAdapter adapter = new ShopPicAdapter(this, rowList, "dianpu_pingjia");
			gridview.setAdapter(adapter);
		}

		String address2 = shopInfo.getSub();
		if (AppUtils.isBlank(address2)) {
			addressLayout.setVisibility(View.GONE);
		} else {
			addressLayout.setVisibility(View.VISIBLE);

			String provinceName = shopInfo.getImageUrl();
			// 地址中不含大区时补上大区，忽略大小写
			if (!address2.toLowerCase().contains(provinceName.toLowerCase())) {
				address2 = address2 + ", " + provinceName;
			}
			addressText.setText(Html.fromHtml(address2));
		}

		// 扫一扫
		if (AppUtils.isNotBlank(shareUrl)) {
			qrLayout.setVisibility(View.VISIBLE);
			// 加载自定义图片
			Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			// Encodes shareUrl into a 200x200 QR bitmap with the launcher icon as its logo.
			Bitmap bitmap = BitmapUtils.createQrCode(shareUrl, 200,
					200, logo);
			qrImage.setImageBitmap(bitmap);

		} else {
			qrLayout.setVisibility(View.GONE);
		}
		// All views are filled by this point, so the dialog goes away and the content is revealed
		// together.
		dismissProgressDialog();
		scrollView.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Holders written by the response callback and read by refreshData. They start empty, so
	 * nothing reads them before the response.
	 */
	public String pingjiaNum = "0";
	public MapPoi shopInfo = new MapPoi();
	public ItemRecord pingjiaInfo = new ItemRecord();

	// 全屏保存
	public final void saveScreenshot() {
		// Runs from the permission-granted callback. getPictureFileInfo supplies the directory in
		// [0] and the file name in [1]. After a save, a media-scan broadcast for directory plus
		// name makes the picture visible to gallery apps.
		Bitmap screenshotBitmap = captureScreen();
		if (screenshotBitmap == null) {
			showToast("保存失败");
			return;
		}
		// 保存截屏的Bitmap
		String[] pictureInfo = AppUtils.getPictureFileInfo();
		if (pictureInfo != null) {
			if (AppUtils.saveBitmapToGallery(this, screenshotBitmap,
					pictureInfo[0], pictureInfo[1])) {
				// 保存成功
				if (MyApplication.getInstance() != null) {

					ToastUtil.show(MyApplication.getInstance()
							.getApplicationContext(), "图片已保存至" + pictureInfo[0]);
					// 通知刷新
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(new File(pictureInfo[0] + pictureInfo[1])));
					app.sendBroadcast(intent);
				}
			} else {
				// The failure toasts are skipped once the page is destroyed.
				if (destroyed)
					return;
				// 保存失败
				showToast("保存失败");
			}
		} else {
			if (destroyed)
				return;
			showToast("保存失败");
		}
	}

	// 全屏截图
	public Bitmap captureScreen() {
		Bitmap bitmap = null;
		int h = 0;
		// The heights of all children are summed, so the bitmap covers the whole scrollable
		// content, not only the visible part. This needs a laid-out view, because createBitmap
		// rejects a zero width or height.
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
		}
		bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
				Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		return bitmap;
	}

	/** 保存方法 */
	public final boolean saveBitmap(Bitmap b, String path) {

		// Any existing file at the path is deleted, then the bitmap is written as JPEG at quality
		// 90. The stream is closed in finally, and any exception returns false.
		try {
			File targetFile = new File(path);
			if (targetFile.exists()) {
				targetFile.delete();
			}
			FileOutputStream fout = new FileOutputStream(targetFile);
			try {
				b.compress(Bitmap.CompressFormat.JPEG, 90, fout);
				fout.flush();
			} finally {
				fout.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 初始化分享弹窗
	public final void showShare() {
		// The popup is built once on first use. Later taps only toggle it, anchored to the back
		// button.
		if (shareInitialized == false) {
			shareInitialized = true;
			appContext = getApplicationContext();
			shareManager = new SharePopup4(this);
		}

		shareManager.toggle(backButton);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Releases share resources held for this activity, after destroyed is set, which cuts off
		// pending callbacks.
		UMShareAPI.get(this).release();
		instance = null;
	}

	public static String getSaveDir() {
		String path = null;
		// Returns null when external storage is not mounted. Otherwise it creates
		// AppConstants.DOWNLOAD_DIR if needed and returns it.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			path = AppConstants.DOWNLOAD_DIR;
			File f = new File(path);
			if (!f.exists())
				f.mkdirs();

		}
		return path;
	}

	@Override
	public void finish() {
		// Unregisters the page before finishing, and plays the mirror of the animation used in
		// onCreate.
		MyApplication.getInstance().removeActivity(ShopPingjiaDetail.class);
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so analytics sees the page's visible time.
		MobclickAgent.onResume(this);

		if (savedState != null) return;
		instance = this;
		dismissLoading();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by closePage and reported as not consumed, so other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closePage();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void requestStoragePermission() {
		// Only two outcomes do work: a full grant saves the screenshot, and a permanent denial
		// opens the settings dialog. Other outcomes do nothing.
		PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
			@Override
			public void onPermissionGranted() {
				saveScreenshot();
			}
			@Override
			public void onPermissionDenied() {

			}
			// 部分权限被授予时回调
			@Override
			public void onIndividualPermissionGranted(String[] grantedPermission) {

			}
			//有权限被永久拒绝时回调
			@Override
			public void onPermissionDeniedBySystem(List<String> deniedPermission) {
				permissionHelper.showPermissionSettingDialog(ShopPingjiaDetail.this,deniedPermission);
			}
		};
		permissionHelper.requestPermissions(permissionCallback);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionHelper != null){
			// Forwards results to the helper, which stays null when onCreate returned early.
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes activity results to the share SDK so it can finish a share flow started from the
		// popup.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Only the back button and the share text are matched. Other views that register this
		// listener, such as shopImage, fall through with no action.
		int id = v.getId();

		// 关闭当前 Activity 页面
		if (id == R.id.btn_left) {
			closePage();

		} else if (id == R.id.tv_share) {// 分享
			showShare();

		}
	}
}

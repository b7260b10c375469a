/*
 * Screen where a user adds a description to each picture of a shop review and then submits the
 * review. onCreate reads the review (publishBean), its pictures (picItems) and ids from the
 * intent, builds the views, and inflates one row per picture; typing in a row writes the text back
 * into that picture's record. Tapping publish checks the stored login, then submitReview posts all
 * review fields and pictures, and ReviewSubmitCallback handles the reply. The submitting flag is
 * shared by onClick, submitReview and every callback, and blocks repeat submits while a request or
 * auto-login is still pending.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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

import app.dialog.ImageDialog;

import model.ActivityHelper;
import app.model.SerialRecord;
import app.model.ProfileRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.BitmapUtils;
import app.util.Md5Hasher;

import org.json.JSONObject;

import app.config2.ApiConstants;

import app.listener.ImageLoadListener;
import callback.ResultCallback;

public class PostShopPingjiaPicIntroActivity extends BaseActivity implements View.OnClickListener{

	public RelativeLayout leftButton;
	public RelativeLayout rightButton;
	public TextView titleView;
	public TextView publishView;
	public LinearLayout picListLayout;
	public CheckBox anonymousCheckBox;
	public TextView editImgTitleView;

	public String shopName;
	public PrefsStore userPrefs;
	public String shopSid;
	public String productId;
	public ProfileRecord publishBean;
	public ArrayList<SerialRecord> picItems;
	public String tmpText = "";
	/**
	 * True from the start of a submit until a callback path resets it; while it is set, onClick
	 * and submitReview return at once.
	 */
	public boolean submitting = false;
	public int pendingCount;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions displayOptions;
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
	
	/**
	 * The caller must supply the publishBean and picItemList extras, because initViews,
	 * showPicList and submitReview use them without null checks. Blank from, orderno and shopid
	 * values are replaced with defaults, so the request parameters built later never carry null
	 * for them.
	 */
	public void readIntentExtras() {
		Intent intent = getIntent();
		shopSid = intent.getStringExtra("sid");
		productId = intent.getStringExtra("pid");
		shopName = intent.getStringExtra("shopName");
		publishBean = (ProfileRecord) intent.getSerializableExtra("publishBean");
		picItems = (ArrayList<SerialRecord>)intent.getSerializableExtra("picItemList");
		fromPage = intent.getStringExtra("from");
		if(AppUtils.isBlank(fromPage)){fromPage = "shop_other";}
		orderNo = intent.getStringExtra("orderno");
		if(AppUtils.isBlank(orderNo)){orderNo = "";}
		shopId = intent.getStringExtra("shopid");
		if(AppUtils.isBlank(shopId)){shopId = "";}
		System.out.println("print info shoppic order_no = " + orderNo + ", shop_id = " + shopId) ;
	}
	
	/**
	 * Context forwarded to the request and to the success screen; readIntentExtras overwrites
	 * these with intent values or the same defaults.
	 */
	public String fromPage = "shop_other";
	public String orderNo = "";
	public String shopId = "";

	@Override
	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	public void bindPublishClick() {
		publishView.setOnClickListener(this);
	}

	public boolean enabled = true;

	/**
	 * Joins every picture's toCompactString, drops the last three characters of the joined text
	 * (only when it is non-blank), then posts the review. A verified publishBean means an existing
	 * review is edited: its rid comes from getAvatarUrl and the edit action is used; otherwise the
	 * save action creates a new review.
	 */
	public final void submitReview() {
		if (submitting) {
			return;
		}
		// Set before the request is built, so a second tap while the post is in flight does
		// nothing.
		submitting = true;
		String picStr = "";
		for (int i = 0; i < picItems.size(); i++) {
			picStr += picItems.get(i).toCompactString();
		}
		if (AppUtils.isNotBlank(picStr)) {
			picStr = picStr.substring(0, picStr.length() - 3);
		}
		HashMap<String, String> params = new HashMap<String, String>();// 参数
		if (publishBean.getVerified()) {
			params.put("rid", publishBean.getAvatarUrl());
			params.put("controlAction", "dianpu/guestbookEditSave");
		} else {
			params.put("controlAction", "dianpu/saveGuestbook5.8.6");
		}
		params.put("sessionid", userPrefs.getString("userSessionID"));
		params.put("sid", shopSid);
		params.put("username", userPrefs.getString("user_name"));
		params.put("best", publishBean.getEmail());
		params.put("sort1", publishBean.getPhone());
		params.put("sort2", publishBean.getAddress());
		params.put("sort3", publishBean.getCity());
		params.put("pid", productId);
		params.put("price", publishBean.getWebsite());
		params.put("title", shopName);
		params.put("content", publishBean.getCountry());
		params.put("cookbook", publishBean.getZipCode());
		params.put("pics", picStr);
		// havepic is always "1" even with no pictures; in that case pics is empty and pictures is
		// "0".
		params.put("havepic", "1");
		params.put("pictures", "" + picItems.size());
		params.put("order_no", orderNo);
		params.put("shop_id", shopId);
		HttpHelper.postDefault(this, params, 0,new ReviewSubmitCallback());
	}

	public class ReviewSubmitCallback implements ResultCallback {

		@Override
		public void handleErrorStr(final String errorStr) {
			// Cleared first so that every error path, including the plain toast, allows another
			// attempt.
			submitting = false;
			// forceRelogin wipes all stored credentials and sends the user to LoginAct, closing
			// this screen. forceloginauto clears only the session id and sets submitting again, so
			// taps stay blocked until the auto-login handler reports back.
			if (errorStr.equals("forceRelogin")) {
				userPrefs.putString("loginautokey", "");
				userPrefs.putString("uid", "");
				userPrefs.putString("user_name", "");
				userPrefs.putString("userSessionID", "");
				startActivity(new Intent(PostShopPingjiaPicIntroActivity.this,LoginAct.class));
				PostShopPingjiaPicIntroActivity.this.finish();
			} else if (errorStr.equals("forceloginauto")) {
				userPrefs.putString("userSessionID", "");
				submitting = true;
				AppUtils.autoLogin(PostShopPingjiaPicIntroActivity.this, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						submitting = false;
						// Codes 0 and 3 show the error text from the message, 1 is a timeout, and
						// 2 resubmits, which reads the new session id from prefs.
						switch (msg.what) {
						case 0:
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:// 自动登录成功后重新提交
							submitReview();
							break;
						case 3:
							showToast(msg.getData().getString("errorStr"));
							break;
						}
					}
				});
			}else {
				showToast(errorStr);
			}
		}
		
		@Override
		public void handleOkResult(JSONObject json) {
			submitting = false;
			rightButton.setVisibility(View.INVISIBLE);
			try {
				String rid = json.getString("rid");
				// The value is discarded; the call only makes a missing "str" key fail the whole
				// success path.
				json.getString("str");
				String is_jinbi = json.isNull("is_jinbi")?"0":json.getString("is_jinbi");
				boolean isHaveJinbi = AppUtils.isNotBlank(is_jinbi) && !is_jinbi.equals("0");
				String is_choujiang = json.isNull("is_choujiang") ? "0" : json.getString("is_choujiang");
				boolean isHaveChoujiang = AppUtils.isNotBlank(is_choujiang) && !is_choujiang.equals("0");
				String is_gifts = json.isNull("is_gifts") ? "0" : json.getString("is_gifts");
				boolean isHaveGifts = AppUtils.isNotBlank(is_gifts) && is_gifts.equals("1");
				String str_zhong = json.isNull("str_zhong") ? "" : json.getString("str_zhong");
				// The button text comes from the key str_bnt and is forwarded as str_btn.
				String str_btn = json.isNull("str_bnt") ? "" : json.getString("str_bnt");
				String year_huodong = json.optString("year_huodong");
				submitting = false;
				rightButton.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(PostShopPingjiaPicIntroActivity.this,ShopPingjiaSuccess.class);
				intent.putExtra("shareTitle", shopName);
				String shareContent = publishBean.getCountry();
				// The share text is the first 30 characters of the review content; a 45-character
				// review shares characters 0 to 29.
				if(shareContent.length() > 30){
					shareContent = shareContent.substring(0, 30);
				}
				intent.putExtra("shareContent", shareContent);
				intent.putExtra("sid", shopSid);
				// pic must exist, but its value is replaced by sharepic; optString yields an empty
				// string when sharepic is absent.
				String shareImg = json.getString("pic");
				shareImg = json.optString("sharepic");
				if(AppUtils.isBlank(shareImg)){shareImg = "";}
				intent.putExtra("sharePic", shareImg);
				intent.putExtra("contentLength", publishBean.getCountry().length());
				intent.putExtra("picLength", picItems.size());
				intent.putExtra("rid", rid);
				intent.putExtra("pid", productId);
				intent.putExtra("from", fromPage);
				intent.putExtra("isRemoteData", publishBean.getVerified());
				intent.putExtra("isHaveJinbi", isHaveJinbi);
				intent.putExtra("isHaveChoujiang", isHaveChoujiang);
				intent.putExtra("isHaveGifts", isHaveGifts);
				intent.putExtra("str_zhong", str_zhong);
				intent.putExtra("str_btn", str_btn);
				intent.putExtra("year_huodong", year_huodong);
				intent.putExtra("is_jinbi", is_jinbi);
				intent.putExtra("is_choujiang", is_choujiang);
				startActivity(intent);
				// Once the success screen is started, the app-level registry closes the shop
				// detail screen for this sid.
				MyApplication.getInstance().finishShopDetail(shopSid);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("rid", rid);
				params.put("sid", shopSid);
				// New reviews also send uid and username; edits send only rid, sid and key.
				if(!publishBean.getVerified()){
					params.put("uid", userPrefs.getString("uid"));
					params.put("username", userPrefs.getString("user_name"));
				}
				// The key is Md5Hasher's digest of the constant prefix joined with rid. The
				// follow-up post has a null callback, so its outcome does not affect this screen.
				String md5Str = new Md5Hasher().md5("REVIEW_KEY_SALT" + rid, 16);
				params.put("key", md5Str);
				HttpHelper.postToUrl(PostShopPingjiaPicIntroActivity.this,ApiConstants.rootUrl + "dianpu/php/update_review_app.php",params, 0, null);
				// Closes this screen and, when one exists, the PostPingjia screen as well.
				PostShopPingjiaPicIntroActivity.this.finish();
				if(PostPingjia.instance != null){
					PostPingjia.instance.finish();
				}
				if(PostPingjia.instance != null){
					PostPingjia.instance.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.toString());
				submitting = false;
			}
		}
		@Override
		public void handleUnknowResult(String unknowResult) {
			submitting = false;
			showToast(unknowResult);
		}
		@Override
		public void handleTimeOut() {
			showToast("请求超时，请检查网络后再试");
			submitting = false;
		}
	}

	/**
	 * Same error handling as ReviewSubmitCallback, but every path also hides the loading
	 * indicator, forceRelogin does not close this screen, and success only hides the indicator.
	 */
	public class PublishCallback implements ResultCallback {

		@Override
		public void handleErrorStr(String errorStr) {
			submitting = false;
			dismissLoading();
			if(errorStr.equals("forceRelogin")){
				userPrefs.putString("loginautokey", "");
				userPrefs.putString("uid", "");
				userPrefs.putString("user_name", "");
				userPrefs.putString("userSessionID", "");
				startActivity(new Intent(PostShopPingjiaPicIntroActivity.this,LoginAct.class));
			}else if(errorStr.equals("forceloginauto")){
				submitting = true;
				userPrefs.putString("userSessionID","");
				AppUtils.autoLogin(PostShopPingjiaPicIntroActivity.this, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						submitting = false;
						switch (msg.what) {
						case 0:
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:// 自动登录成功后重新提交
							submitReview();
							break;
						case 3:
							showToast(msg.getData().getString("errorStr"));
							break;
						}
					}
				});
			}else{
				showToast(errorStr);
				System.out.println("errorStr = " + errorStr);
			}
		}

		@Override
		public void handleTimeOut() {
			submitting = false;
			dismissLoading();
			showToast("发布超时，请稍后再试");
		}
		
		@Override
		public void handleUnknowResult(String unknowResult) {
			submitting = false;
			dismissLoading();
			showToast("unknowResult--"+unknowResult);
		}
		@Override
		public void handleOkResult(JSONObject json) {
			// 成功信息
			dismissLoading();
		}
	}

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(PostShopPingjiaPicIntroActivity.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * Opens the picture in an ImageDialog. It decodes the local file first and falls back to
	 * loading the URL when decoding returns null.
	 */
	public class PicPreviewClickListener implements View.OnClickListener{
		public String imageUrl;
		public String imagePath;
		public PicPreviewClickListener(String _imageLocalPath, String _imageUrl) {
			this.imageUrl = _imageUrl;
			this.imagePath = _imageLocalPath;
		}
		@Override
		public void onClick(View v) {
			final ImageDialog _imageDialog = new ImageDialog(PostShopPingjiaPicIntroActivity.this, R.style.dialog_show_img);
			_imageDialog.show();
			Bitmap bitmap = BitmapUtils.decodeScaledFromFile(imagePath, PostShopPingjiaPicIntroActivity.this);
			if(bitmap != null){
				_imageDialog.setImage(bitmap);
				_imageDialog.setImageVisibility(View.VISIBLE);
			}else{
				_imageDialog.loadImage(imageUrl);
			}
		}
		
	}
	
	/**
	 * Adds one row per picture to picListLayout. index is captured per row, so each watcher writes
	 * its trimmed text only into its own record, which submitReview later serializes.
	 */
	public void addPicItems(final ArrayList<SerialRecord> _picItems) {
		for (int i = 0; i < _picItems.size(); i++) {
			final int index = i;
			View view = View.inflate(this, R.layout.list_shop_pingjia_edit_pic_item, null);
			ImageView imageView = view.findViewById(R.id.set_img);
			EditText desc_edit = view.findViewById(R.id.desc_edit);
			desc_edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					_picItems.get(index).setContent(s.toString().trim());
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// Lets a long description scroll inside the scrolling parent by stopping the
			// grandparent from intercepting moves. It returns false, so the EditText still handles
			// every touch.
			desc_edit.setOnTouchListener(new View.OnTouchListener() {
				public int lastLineCount;
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					//解决edittext和scrollow的滑动冲突问题
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastLineCount=((EditText)view).getLineCount();//记录初始行数
						break;
					case MotionEvent.ACTION_MOVE:
						if(lastLineCount>4) {//如果大于4行就有滚动事件
							//有滚动条时请求parent不拦截触屏事件
							view.getParent().getParent().requestDisallowInterceptTouchEvent(true);
						}
						break;
					}
					return false;
				}
			});
			
			//显示图片
			SerialRecord serialRecord = _picItems.get(i);
			// getNickname holds the local file path. If the file exists and decodes, it is shown
			// directly; otherwise ImageLoader fetches deviceId plus getRemark. The preview URL is
			// built separately from userAvatarUrl plus getRecordId.
			String localPath = serialRecord.getNickname();
			Bitmap bitmap = null;
			if(localPath != null && new File(localPath).exists()){
				bitmap = BitmapUtils.decodeScaledFromFile(localPath, this);
			}
			if(bitmap == null){//加载网络图片
				String remotePath = ApiConstants.deviceId + serialRecord.getRemark();
				imageLoader.displayImage(remotePath, imageView, displayOptions,imageLoadingListener);
			}else{
				imageView.setImageBitmap(bitmap);
			}
			imageView.setOnClickListener(new PicPreviewClickListener(serialRecord.getNickname(), ApiConstants.userAvatarUrl + serialRecord.getRecordId()));
			// Restores any existing description. setText triggers the watcher, which stores the
			// same text back trimmed.
			if (_picItems.get(i).getContent() != null) {
				desc_edit.setText(_picItems.get(i).getContent());
			}
			picListLayout.addView(view);
		}
	}

	/**
	 * With no pictures the heading is hidden and no rows are added.
	 */
	public void showPicList() {
		if (picItems.size() == 0) {
			editImgTitleView.setVisibility(View.GONE);
		} else {
			addPicItems(picItems);
		}
	}

	/**
	 * The title shows edit or add depending on whether publishBean is verified. The right button
	 * starts hidden.
	 */
	public void initViews() {
		leftButton = findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = findViewById(R.id.btn_right);
		rightButton.setVisibility(View.INVISIBLE);
		titleView = findViewById(R.id.tv_title);
		if (publishBean.getVerified()) {
			titleView.setText("修改点评");
		} else {
			titleView.setText("添加点评");
		}
		picListLayout = (LinearLayout) findViewById(R.id.edit_pic_list);
		editImgTitleView = (TextView) findViewById(R.id.edit_img_title);
		publishView = (TextView) findViewById(R.id.publish_edited);
	}

	@Override
	public void onClick(View v) {
		if (submitting) {
			return;
		}
		if (v.getId() == R.id.btn_left) {
			finish();
		} else {
			if (userPrefs.getString("uid").equals("")|| userPrefs.getString("loginautokey").equals("")) {
				Intent intent = new Intent(this, LoginAct.class);
				startActivity(intent);
			}else{
				if(!isLoggedIn()) {
					showNoNetworkTip();
				}else {
					submitReview();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated from saved state, it returns before setContentView, so no
		// layout is set and every view and data field stays null.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_post_shop_pingjia_edit_pic);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper guard = new ActivityHelper();
		guard.attach(this);
		initImmersionBar (guard);
		MyApplication.getInstance().addActivity(this);

		userPrefs = new PrefsStore(this);
		
		// Placeholder for loading, empty and failed images. Images are cached on disk only, not in
		// memory, and decoded as RGB_565.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading)// 设置图片在加载期间显示的图片
				.showImageForEmptyUri(R.drawable.pic_loading)// 图片Uri为空是显示的图片
				.showImageOnFail(R.drawable.pic_loading)
				.cacheInMemory(false)// 内存中缓存
				.cacheOnDisk(true)// SD卡（本地）缓存
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();// 构建完成
		
		// The order matters: initViews reads publishBean, and showPicList needs both the views
		// from initViews and picItems from the intent.
		this.readIntentExtras();
		this.initViews();
		this.bindPublishClick();
		this.showPicList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}

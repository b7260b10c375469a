/*
 * Lets the user add a text description to each picture of a shop review, then posts the review and
 * its pictures. readIntentExtras takes the review fields and picture records from the launching
 * intent, and addPicItemViews builds one row per record whose text field writes straight back into
 * that same SerialRecord. The publish button goes through onClick to submitComment, which builds
 * the request, and ReviewCallback handles the reply. submittingStatus is the shared flag that
 * blocks repeat taps and second submissions while a request or an auto-login is in flight. On
 * success the code opens ShopPingjiaSuccess, fires a follow-up post, and closes this screen and
 * any open PostPingjia.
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
import com.henley.shadowlayout.ShadowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import app.dialog.ImageDialog;

import model.ActivityHelper;
import app.model.ProfileRecord;
import app.model.SerialRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.AppUtils;
import app.util.BitmapUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;

import app.listener.ImageLoadListener;

import callback.ResultCallback;

import org.json.JSONObject;

import app.config2.ApiConstants;

public class PostShopPingjiaPicIntroActivity_New extends BaseActivity implements View.OnClickListener{
	public RelativeLayout backLayout;
	public RelativeLayout rightLayout;
	public TextView titleView;
	public ShadowLayout shadowLayout;
	public PrefsStore prefs;
	/**
	 * from starts as "shop_other", and readIntentExtras resets it to that value whenever the
	 * intent gives a blank one.
	 */
	public String shopName,productId,from = "shop_other",sid;
	public ProfileRecord publishBean;
	public LinearLayout picListLayout;
	public ArrayList<SerialRecord> picItemList;
	public DisplayImageOptions options; 
	public TextView publishButton;
	public String placeholder = "";
	public CheckBox checkBox;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener animateFirstListener = new ImageLoadListener();
	public int counter;
	public String shop_id="",order_no="";
	public boolean isEditable = true;
	/**
	 * Set true by submitComment and during auto-login, and cleared by each ReviewCallback path;
	 * while it is true, onClick ignores every tap, including the back button.
	 */
	public boolean submittingStatus = false;
	/**
	 * Must run before loadPicViews and submitComment, which read picItemList and publishBean
	 * directly. Only from, order_no and shop_id get defaults for blank values, so sid, pid and
	 * shopName may stay null.
	 */
	public void readIntentExtras(){
		Intent intent = getIntent();
		sid = intent.getStringExtra("sid");
		productId = intent.getStringExtra("pid");
		shopName = intent.getStringExtra("shopName");
		publishBean = (ProfileRecord)intent.getSerializableExtra("publishBean");
		picItemList = (ArrayList<SerialRecord>)intent.getSerializableExtra("picItemList");
		from = intent.getStringExtra("from");
		if(AppUtils.isBlank(from)){
			from = "shop_other";
		}
		order_no = intent.getStringExtra("orderno");
		if(AppUtils.isBlank(order_no)){
			order_no = "";
		}
		shop_id = intent.getStringExtra("shopid");
		if(AppUtils.isBlank(shop_id)){
			shop_id = "";
		}
		System.out.println("print info shoppic order_no = " + order_no + ", shop_id = " + shop_id);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			return;
		}
		setContentView(R.layout.act_post_shop_pingjia_edit_pic_new);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		MyApplication.getInstance().addActivity(this);
		prefs = new PrefsStore(this);
		// Images are cached on disk only, decoded with integer downsampling and stored as RGB_565,
		// which uses 2 bytes per pixel instead of 4 for ARGB_8888, to keep memory low with many
		// rows.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading)
				.showImageForEmptyUri(R.drawable.pic_loading)
				.showImageOnFail(R.drawable.pic_loading)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// readIntentExtras must run before loadPicViews, which needs picItemList, and initViews
		// must also run first, because it sets up picListLayout, the container the rows are added
		// to.
		readIntentExtras();
		initViews();
		bindPublishButton();
		loadPicViews();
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
	}
	public void loadPicViews(){
		if(picItemList.size() != 0){
			addPicItemViews(picItemList);
		}
	}
	@Override
	public void finish() {
		// The activity is removed from the application's list before super.finish, and the slide
		// animation is then reversed from the one used on entry.
		MyApplication.getInstance().removeActivity(PostShopPingjiaPicIntroActivity_New.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	@Override
	public void onClick(View v) {
		if(submittingStatus){
			return;
		}
		if(v.getId() == R.id.btn_left){
			finish();
		}else{
			// A missing uid or auto-login key sends the user to LoginAct. Otherwise the review is
			// submitted only when isLoggedIn returns true, and showNoNetworkTip is shown when it
			// returns false.
			if(prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")){
				Intent intent = new Intent(this,LoginAct.class);
				startActivity(intent);
			}else{
				boolean isSignin = isLoggedIn();
				if(isSignin){
					submitComment();
				}else{
					showNoNetworkTip();
				}
			}
		}
	}
	public final void submitComment(){
		// The flag is checked again here because the auto-login handler calls submitComment
		// without going through onClick.
		if(this.submittingStatus){
			return;
		}
		this.submittingStatus = true;
		String picStr = "";
		// The compact strings are joined in list order. The existing trim then cuts the last three
		// characters, so it relies on the last record's string ending with a three-character
		// separator.
		for(int i = 0;i < picItemList.size();i++){
			picStr+= picItemList.get(i).toCompactString();
		}
		// drop the trailing separator
		if(AppUtils.isNotBlank(picStr)){
			picStr = picStr.substring(0, picStr.length() - 3);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// A verified bean sends the edit action together with rid, taken from getAvatarUrl. Any
		// other bean sends the save action and no rid.
		if(publishBean.getVerified()){
			params.put("rid", publishBean.getAvatarUrl());
			params.put("controlAction", "dianpu/guestbookEditSave");
		}else{
			params.put("controlAction", "dianpu/saveGuestbook5.8.6");
		}
		params.put("sessionid", prefs.getString("userSessionID"));
		params.put("sid", sid);
		params.put("username", prefs.getString("user_name"));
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
		params.put("havepic", "1");
		// The count is the list size as text, so three pictures send "3", while havepic is always
		// "1".
		params.put("pictures", picItemList.size() + "");
		params.put("order_no", order_no);
		params.put("shop_id", shop_id);
		// The reply arrives in ReviewCallback, which is also the only place that clears
		// submittingStatus after this call.
		HttpHelper.postDefault(PostShopPingjiaPicIntroActivity_New.this, params, 0, new ReviewCallback());
	}
	public void initViews() {
		backLayout = (RelativeLayout)findViewById(R.id.btn_left);
		backLayout.setOnClickListener(this);
		rightLayout = (RelativeLayout)findViewById(R.id.btn_right);
		rightLayout.setVisibility(View.INVISIBLE);
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText("添加描述");
		picListLayout = (LinearLayout)findViewById(R.id.edit_pic_list);
		publishButton = (TextView)findViewById(R.id.publish_edited);
		shadowLayout = (ShadowLayout)findViewById(R.id.shadow_view);
		// The shadow radius is 15dp converted to pixels, so it looks the same on any screen
		// density.
		shadowLayout.setShadowRadius(DisplayUtils.dpToPx(this, 15.0F));
	}
	/**
	 * Appends one inflated row per record, in list order, to picListLayout. Each row holds the
	 * record's image, a description field bound to that record, and a click handler that opens a
	 * larger preview.
	 */
	public void addPicItemViews(final ArrayList<SerialRecord> list){
		String localPath;
		for(int i = 0;i < list.size();i++){
			Bitmap bitmap = null;
			View picItemView = View.inflate(this, R.layout.list_shop_pingjia_edit_pic_item_new, null);
			ImageView imageView = (ImageView)picItemView.findViewById(R.id.set_img);
			final EditText descEdit = (EditText)picItemView.findViewById(R.id.desc_edit);
			// Copying the index to a final local lets each watcher write into its own record
			// instead of into the loop variable.
			final int position = i;
			descEdit.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {  
					// Each keystroke stores the trimmed text into the record, so submitComment
					// reads the current descriptions from picItemList without touching the views.
					// The setText call further down also fires this watcher, because the watcher
					// is attached first.
					list.get(position).setContent(s.toString().trim());
				}  
			});
			// The line count is recorded when the finger goes down. If the text has more than 4
			// lines, a drag asks the grandparent view not to intercept, so the field scrolls
			// itself instead of the outer list. Returning false leaves normal EditText handling in
			// place.
			descEdit.setOnTouchListener(new View.OnTouchListener() {
				public int lineCount;
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lineCount = ((EditText)v).getLineCount();
						break;
					case MotionEvent.ACTION_MOVE:
						if (lineCount > 4) {
							v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
						}
						break;
					}
					return false;
				}
			});
			SerialRecord pic = list.get(i);
			localPath = pic.getNickname();
			// The local file is used only if the path is non-null and the file exists. If decoding
			// still returns null, the remote image is loaded instead.
			boolean isLocalPic = (localPath != null) && (new File(localPath).exists());
			if(isLocalPic){
				bitmap = BitmapUtils.decodeScaledFromFile(localPath, this);
			}
			if(bitmap == null){
				// The remote address is getRemark prefixed with ApiConstants.deviceId.
				imageLoader.displayImage(ApiConstants.deviceId + pic.getRemark(), imageView, options, this.animateFirstListener);
			}else{
				imageView.setImageBitmap(bitmap);
			}
			// The preview is given the local path plus a URL made of ApiConstants.userAvatarUrl
			// and getRecordId.
			imageView.setOnClickListener(new PicClickListener(pic.getNickname(),ApiConstants.userAvatarUrl + pic.getRecordId()));
			if(pic.getContent() != null){
				descEdit.setText(pic.getContent());
			}
			picListLayout.addView(picItemView);
		}
	}
	public class PicClickListener implements View.OnClickListener{
		public String fullUrl,localPath;
		public PicClickListener(String localPath,String fullUrl) {
			this.fullUrl = fullUrl;
			this.localPath = localPath;
		}
		@Override
		public void onClick(View v) {
			ImageDialog dialog = new ImageDialog(PostShopPingjiaPicIntroActivity_New.this,R.style.dialog_show_img);
			dialog.show();
			Bitmap bitmap = BitmapUtils.decodeScaledFromFile(localPath, PostShopPingjiaPicIntroActivity_New.this);
			if(bitmap == null){
				dialog.loadImage(fullUrl);
			}else{
				dialog.setImage(bitmap);
				dialog.setImageVisibility(View.VISIBLE);
			}
		}
	}
	public class PublishCallback implements ResultCallback{
		@Override
		public void handleOkResult(JSONObject json){
			dismissLoading();
		}
		@Override
		public void handleErrorStr(String errorStr) {
			submittingStatus = false;
			dismissLoading();
			if(errorStr.equals("forceRelogin")){
				prefs.putString("loginautokey", "");
				prefs.putString("uid", "");
				prefs.putString("user_name", "");
				prefs.putString("userSessionID", "");
				Intent intent = new Intent(PostShopPingjiaPicIntroActivity_New.this,LoginAct.class);
				startActivity(intent);
			}else if(errorStr.equals("forceloginauto")){
				submittingStatus = true;
				prefs.putString("userSessionID", "");
				AppUtils.autoLogin(PostShopPingjiaPicIntroActivity_New.this, new Handler(){

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						submittingStatus = false;
						switch (msg.what) {					
						case 0:
							Bundle bundle = msg.getData();
							showToast(bundle.getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							submitComment();
							break;
						case 3:
							Bundle b = msg.getData();
							showToast(b.getString("errorStr"));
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
			submittingStatus = false;
			dismissLoading();
			showToast("发布超时，请稍后再试");
		}
		@Override
		public void handleUnknowResult(String unknowResult) {
			submittingStatus = false;
			dismissLoading();
			showToast("unknowResult--" + unknowResult);
		}
	}
	/**
	 * Handles the reply to submitComment. Every path clears submittingStatus except the auto-login
	 * path, which keeps it true until the login handler runs.
	 */
	public class ReviewCallback implements ResultCallback{
		@Override
		public void handleErrorStr(String errorStr) {
			PostShopPingjiaPicIntroActivity_New.this.submittingStatus = false;
			// On a forced re-login, all four stored credentials are blanked before LoginAct opens,
			// so onClick will route there again until the user signs in, and this screen then
			// closes.
			if(errorStr.equals("forceRelogin")){
				prefs.putString("loginautokey", "");
				prefs.putString("uid", "");
				prefs.putString("user_name", "");
				prefs.putString("userSessionID", "");
				Intent intent = new Intent(PostShopPingjiaPicIntroActivity_New.this,LoginAct.class);
				startActivity(intent);
				PostShopPingjiaPicIntroActivity_New.this.finish();
			}else if(errorStr.equals("forceloginauto")){
				prefs.putString("userSessionID", "");
				submittingStatus = true;
				AppUtils.autoLogin(PostShopPingjiaPicIntroActivity_New.this, new Handler(){
					@Override
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						submittingStatus = false;
						switch (msg.what) {
						case 0:
							Bundle bundle = msg.getData();
							showToast(bundle.getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							submitComment();
							break;
						case 3:
							Bundle b = msg.getData();
							showToast(b.getString("errorStr"));
							break;
						}
					}
				});
			}else{
				showToast(errorStr);
			}

		} 
		@Override
		public void handleTimeOut() {
			showToast("请求超时，请检查网络后再试");
			PostShopPingjiaPicIntroActivity_New.this.submittingStatus = false;
		}
		@Override
		public void handleUnknowResult(String unknowResult) {
			PostShopPingjiaPicIntroActivity_New.this.submittingStatus = false;
			showToast(unknowResult);
		}
		@Override
		public void handleOkResult(JSONObject json) {
			PostShopPingjiaPicIntroActivity_New.this.submittingStatus = false;
			rightLayout.setVisibility(View.INVISIBLE);
			String rid,str="",is_jinbi,is_choujiang,is_gifts,str_zhong,str_bnt,year_huodong; 
			boolean isJifen,isChoujiang,isGifts;
			try {
				// rid, str and pic are read with getString, so if any of them is missing a
				// JSONException goes to the catch block, and neither navigation nor the follow-up
				// post happens.
				rid = json.getString("rid");
				str = json.getString("str");
				if(!json.isNull("is_jinbi")){
					is_jinbi = json.getString("is_jinbi");
				}else{
					is_jinbi = "0";
				}
				// A missing or "0" is_jinbi gives false, and "2" gives true. is_choujiang works
				// the same way, while is_gifts is true only for exactly "1".
				isJifen = AppUtils.isNotBlank(is_jinbi)&&!is_jinbi.equals("0")?true:false;
				if(!json.isNull("is_choujiang")){
					//是否有抽奖
					is_choujiang = json.getString("is_choujiang");
				}else{
					is_choujiang = "0";
				}
				isChoujiang = AppUtils.isNotBlank(is_choujiang) && !is_choujiang.equals("0");
				if(!json.isNull("is_gifts")){
					is_gifts = json.getString("is_gifts");
				}else{
					is_gifts = "0";
				}
				isGifts = AppUtils.isNotBlank(is_gifts) && is_gifts.equals("1");
				str_zhong = !json.isNull("str_zhong")?json.getString("str_zhong"):"";
				str_bnt = !json.isNull("str_bnt")?json.getString("str_bnt"):"";
				//年度活动
				year_huodong = json.optString("year_huodong");
				submittingStatus = false;
				PostShopPingjiaPicIntroActivity_New.this.rightLayout.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(PostShopPingjiaPicIntroActivity_New.this,ShopPingjiaSuccess.class);
				intent.putExtra("shareTitle", PostShopPingjiaPicIntroActivity_New.this.shopName);
				String content = PostShopPingjiaPicIntroActivity_New.this.publishBean.getCountry();
				// Only the share text is cut to 30 characters. A 45-character review shares its
				// first 30, but contentLength still reports 45.
				if(content.length() > 30){
					content = content.substring(0,30);
				}
				intent.putExtra("shareContent", content);
				intent.putExtra("sid", PostShopPingjiaPicIntroActivity_New.this.sid);
				String pic = json.getString("pic");
				String sharepic = json.optString("sharepic");
				intent.putExtra("sharePic", AppUtils.isBlank(sharepic)?"":sharepic);
				intent.putExtra("contentLength", PostShopPingjiaPicIntroActivity_New.this.publishBean.getCountry().length());
				intent.putExtra("picLength", PostShopPingjiaPicIntroActivity_New.this.picItemList.size());
				intent.putExtra("rid", rid);
				intent.putExtra("pid", PostShopPingjiaPicIntroActivity_New.this.productId);
				intent.putExtra("from", PostShopPingjiaPicIntroActivity_New.this.from);
				intent.putExtra("isRemoteData", PostShopPingjiaPicIntroActivity_New.this.publishBean.getVerified());
				intent.putExtra("isHaveJinbi", isJifen);
				intent.putExtra("isHaveChoujiang", isChoujiang);
				intent.putExtra("isHaveGifts", isGifts);
				intent.putExtra("str_zhong", str_zhong);
				intent.putExtra("str_btn", str_bnt);
				//年度活动
				intent.putExtra("year_huodong", year_huodong);
				intent.putExtra("is_jinbi", is_jinbi);
				intent.putExtra("is_choujiang", is_choujiang);
				startActivity(intent);
				MyApplication.getInstance().finishShopDetail(sid);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("rid", rid);
				params.put("sid", sid);
				// uid and username are added only for a bean that is not verified, which is the
				// same case that used the save action.
				if(!PostShopPingjiaPicIntroActivity_New.this.publishBean.getVerified()){
					params.put("uid", prefs.getString("uid"));
					params.put("username", prefs.getString("user_name"));
				}
				Md5Hasher md5Hasher = new Md5Hasher();
				// The key is the hash of a fixed prefix joined with rid. The follow-up post passes
				// a null callback, so its result is never checked.
				String key = md5Hasher.md5("vppdianpurv"+rid,16);
				params.put("key", key);
				HttpHelper.postToUrl(PostShopPingjiaPicIntroActivity_New.this, ApiConstants.rootUrl + "dianpu/php/update_review_app.php", params, 0, null);
				// This screen closes first, then the PostPingjia screen is closed through its
				// static instance, if one is set.
				PostShopPingjiaPicIntroActivity_New.this.finish();
				PostPingjia instance = PostPingjia.instance;
				if(instance!=null){
					instance.finish();
				}
			} catch (Exception e) {
				// Any exception, including a missing required key, clears the flag again and shows
				// the exception text as a toast, so the user can retry.
				e.printStackTrace();
				showToast(e.toString());
				submittingStatus = false;
			}
		}

	} 
	public void bindPublishButton(){
		publishButton.setOnClickListener(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

/*
 * Final step of posting a person listing: it reads a PublishInfo and a list of picture records
 * from the launching Intent, lets the user enter an intro of up to 150 characters and set a sort
 * number for each picture, then posts everything to the server. onCreate reads the intent, binds
 * views and listeners, then fills the intro and the picture rows. A publish click copies the intro
 * and the ordered picture string into the PublishInfo and calls submitPublish. PublishCallback
 * then shows a tips popup, opens the ad detail, verify or pay screen, or reports an error. The
 * submitting flag, shared by all these paths, makes onClick ignore taps while a request is in
 * flight.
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
import app.dialog.PayTipsDialog;

import model.ActivityHelper;
import app.model.PublishInfo;
import app.model.SerialRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import util.AppUtils;
import app.util.BitmapUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import app.listener.ImageLoadListener;
import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.popup.PostTipsPopup;

import app.config2.ApiConstants;

public class PostPersonIntroActivity extends BaseActivity implements
		View.OnClickListener {

	public RelativeLayout leftButton, rightButton;
	public TextView titleView, publishView, sizeTipView, picTitleView;
	public LinearLayout intro, picListLayout;
	public EditText introEdit;
	public String headTitle = "";
	public PublishInfo publishBean;
	public String category;
	/**
	 * Set true before each request and by the auto-login retry; the timeout, error, unknown-result
	 * and tips paths clear it.
	 */
	public boolean submitting = false;

	public ArrayList<SerialRecord> picItems;
	public String userId = "";

	public DisplayImageOptions displayOptions;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageListener = new ImageLoadListener();
	public PrefsStore userPrefs;
	/**
	 * Last flag passed to submitPublish, kept so the auto-login retry resends the same value.
	 */
	public boolean submitInfo = false;
	/**
	 * Server reply kept when the payment path is taken; openPayPage reads its "pay_option" array.
	 */
	public JSONObject payInfo;
	public String adId;
	/**
	 * Taken from the reply's "pwd" unless the PublishInfo already has an ad tag, then handed to
	 * the verify or pay screen.
	 */
	public String password = null;

	public String tips = "";
	/**
	 * Snapshot from onCreate of whether both uid and loginautokey were stored; onClick compares it
	 * with the current prefs to catch a logout that happened since.
	 */
	public boolean loggedIn = false;

	/**
	 * While true, addPicViews overwrites each record's sort index with its 1-based position and
	 * marks only the first picture as selected.
	 */
	public boolean autoNumber = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a restore from saved state onCreate returns right after super, so no layout, prefs or
		// views are set up.
		if (null != savedInstanceState) {
			return;
		}
		setContentView(R.layout.act_post_edit_person_intro);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);

		MyApplication.getInstance().addActivity(this);

		userPrefs = new PrefsStore(this);
		if (userPrefs.getString("uid").equals("")
				|| userPrefs.getString("loginautokey").equals("")) {
			loggedIn = false;
		} else {
			loggedIn = true;
		}

		// Thumbnails are cached on disk but not in memory and decoded as RGB_565 with in-sample
		// scaling to keep memory low; one loading drawable covers loading, empty URI and failure.
		displayOptions = (new DisplayImageOptions.Builder())
				.showImageOnLoading(R.drawable.pic_loading)
				.showImageForEmptyUri(R.drawable.pic_loading)
				.showImageOnFail(R.drawable.pic_loading).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Order matters: bindViews shows the headTitle read from the intent, and initIntroState
		// needs both the bound views and publishBean and picItems.
		readIntent();
		bindViews();
		bindListeners();
		initIntroState();

	}

	public void readIntent() {
		Intent it = getIntent();
		publishBean = (PublishInfo) it.getSerializableExtra("publishBean");
		category = it.getStringExtra("category");
		headTitle = it.getStringExtra("head_title");
		if (AppUtils.isBlank(headTitle))
			headTitle = "提示";
		if (getIntent().getStringExtra("userid") == null) {
			userId = "";
		} else {
			userId = getIntent().getStringExtra("userid");
		}
		// The launching intent must supply this list, since initIntroState reads its size.
		picItems = (ArrayList<SerialRecord>) it
				.getSerializableExtra("picItemList");

	}

	/**
	 * Builds fields from publishBean.toMap(), adds the session id only when uid, loginautokey and
	 * session id are all stored, and sends submitinfo as "1" or "0". Edits of a remote record go
	 * to the saveEdit action with the edit key and ad id; new records go to saveAdd. The loading
	 * dialog is made non-cancelable, then the post is sent with a 40000 ms timeout and answered by
	 * PublishCallback.
	 */
	public void submitPublish(boolean submitInfo) {
		this.submitInfo = submitInfo;
		HashMap<String, String> postData = publishBean.toMap();
		if (!userPrefs.getString("uid").equals("")
				&& !userPrefs.getString("loginautokey").equals("")
				&& !userPrefs.getString("userSessionID").equals("")) {
			postData.put("sessionid", userPrefs.getString("userSessionID"));
		}
		if (submitInfo) {
			postData.put("submitinfo", "1");
		} else {
			postData.put("submitinfo", "0");
		}
		if (publishBean.isRemoteDate()) {
			String editKey = publishBean.getEditKey();
			postData.put("editKey", editKey);
			postData.put("infoid", publishBean.getAdId());
			postData.put("controlAction", "infos/saveEdit5.6");
			showLoading2("修改中...");
		} else {
			postData.put("controlAction", "infos/saveAdd5.6");
			showLoading2("发布中...");
		}

		setLoadingCancelable(false);
		setLoadingKeyListener();
		submitting = true;
		HttpHelper.postDefault(this, postData, 40000, new PublishCallback());
	}

	public void bindViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		// INVISIBLE rather than GONE, so the hidden button still keeps its space in the header.
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(headTitle);
		picListLayout = (LinearLayout) findViewById(R.id.edit_pic_list);

		introEdit = (EditText) findViewById(R.id.ad_intro);
		publishView = (TextView) findViewById(R.id.publish_edited);
		sizeTipView = (TextView) findViewById(R.id.intro_size_tip);
		picListLayout = (LinearLayout) findViewById(R.id.edit_pic_list);
		picTitleView = (TextView) findViewById(R.id.edit_img_title);

		intro = (LinearLayout) findViewById(R.id.ll_intro);

	}

	public void bindListeners() {
		publishView.setOnClickListener(this);
		introEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text past 150 characters is deleted from index 150 to the end; that delete runs
				// this watcher again with length 150, which updates the counter. Pasting 160
				// characters shows the toast, removes 10, then shows a count of 150.
				if (s.length() > 150) {
					showToast("您输入的字数已超过150");
					s.delete(150, s.length());
				} else {
					sizeTipView.setText("最多150文字，当前" + s.length() + "文字");
				}
			}
		});
		// When the intro has more than 7 lines at touch-down, later move events ask the
		// grandparent not to intercept, so the box scrolls its own text instead of the outer
		// container; returning false keeps normal EditText handling.
		introEdit.setOnTouchListener(new View.OnTouchListener() {
			public int lineCount;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lineCount = ((EditText) v).getLineCount();
					break;
				case MotionEvent.ACTION_MOVE:
					if (lineCount > 7)
						v.getParent().getParent()
								.requestDisallowInterceptTouchEvent(true);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * The intro box is shown only when editing a remote record whose status is "1", prefilled
	 * unless the saved intro is empty or the literal "null"; otherwise it is hidden and onClick
	 * leaves the bean's intro unchanged. An empty picture list hides the picture title instead of
	 * building rows.
	 */
	public void initIntroState() {
		String status = publishBean.getStatus();
		if (publishBean.isRemoteDate() && AppUtils.isNotBlank(status)
				&& status.equals("1")) {
			intro.setVisibility(View.VISIBLE);
			String introStr = publishBean.getIntro();
			if (!introStr.equals("") && !introStr.equals("null")) {
				introEdit.setText(introStr);
			}
			sizeTipView.setText("最多150文字，当前" + introEdit.getText().length() + "文字");
		} else {
			intro.setVisibility(View.GONE);
		}

		if (picItems.size() == 0) {
			picTitleView.setVisibility(View.GONE);
		} else {
			addPicViews(picItems);
		}

	}

	/**
	 * Opens an image dialog for one picture, decoding the local file first and loading the remote
	 * URL only when that decode yields null.
	 */
	public class PreviewClickListener implements View.OnClickListener {
		public String localPath, imageUrl;

		public PreviewClickListener(String localPath, String url) {
			super();
			this.imageUrl = url;
			this.localPath = localPath;
		}

		@Override
		public void onClick(View v) {
			ImageDialog myDialog = new ImageDialog(PostPersonIntroActivity.this,
					R.style.dialog_show_img);
			myDialog.show();
			Bitmap bmp = BitmapUtils.decodeScaledFromFile(localPath,
					PostPersonIntroActivity.this);
			if (bmp == null) {
				myDialog.loadImage(imageUrl);
			} else {
				myDialog.setImage(bmp);
				myDialog.setImageVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Inflates one row per record with a number box and a thumbnail. Each row's watcher captures
	 * its index, so typing writes straight into items.get(index); an empty box counts as 0.
	 */
	public void addPicViews(ArrayList<SerialRecord> list) {
		for (int i = 0; i < list.size(); i++) {
			final int index = i;
			final ArrayList<SerialRecord> items = list;
			View inflate = View.inflate(this, R.layout.list_edit_pic_item_person, null);
			final ImageView imageView = (ImageView) inflate
					.findViewById(R.id.set_img);
			SerialRecord serialRecord = list.get(i);
			if (autoNumber) {
				serialRecord.setSortIndex(i + 1); // set pic number
				if (i == 0) {
					serialRecord.setSelected(true); // by default first pic had
													// selected
				} else {
					serialRecord.setSelected(false);
				}
			}

			EditText editText = (EditText) inflate.findViewById(R.id.order_edit);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String orderStr = s.toString().trim();
					if (AppUtils.isBlank(orderStr)) {
						orderStr = "0";
					}
					items.get(index).setSortIndex(Integer.parseInt(orderStr));
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			String numberStr = serialRecord.getSortIndex() + "";
			// setText fires the watcher just attached, writing the same number back into the
			// record; the cursor is then placed after the number.
			editText.setText(numberStr);
			editText.setSelection(numberStr.length());
			String avatar = serialRecord.getAvatar();
			Bitmap localBmp = null;
			// The thumbnail comes from the avatar path when that file exists and decodes;
			// otherwise it loads from the avatar base URL plus the record's remark.
			if (avatar != null) {
				File file = new File(avatar);
				if (file.exists()) {
					localBmp = BitmapUtils.decodeScaledFromFile(avatar, PostPersonIntroActivity.this);
				}
			}
			if (localBmp == null) {
				imageLoader.displayImage(ApiConstants.userAvatarUrl + serialRecord.getRemark(), imageView,
						displayOptions, imageListener);
			} else {
				imageView.setImageBitmap(localBmp);
			}
			// The preview's remote fallback uses the record id, not the remark used for the
			// thumbnail.
			imageView.setOnClickListener(new PreviewClickListener(serialRecord
					.getAvatar(), ApiConstants.userAvatarUrl
					+ serialRecord.getRecordId()));

			picListLayout.addView(inflate);
		}
	}

	/**
	 * Handles the four result paths of the publish request.
	 */
	public class PublishCallback implements ResultCallback {

		@Override
		public void handleTimeOut() {
			submitting = false;
			dismissLoading();
			showToast("发布超时，请稍后再试");
		}

		@Override
		public void handleOkResult(JSONObject json) {
			dismissLoading();
			try {
				String tipstr = json.optString("tipstr", "");
				// A non-blank tipstr ends the flow with a popup anchored at the title, and clears
				// submitting so the user can try again.
				if (AppUtils.isNotBlank(tipstr)) {
					new PostTipsPopup(PostPersonIntroActivity.this, tipstr)
							.toggle(titleView);
					submitting = false;
					return;
				}
				// A missing "isshow", "pwd", "infoid" or "pay_option" throws here or below and
				// ends in the catch, with loading already dismissed.
				int isshow = json.getInt("isshow");
				password = null;
				if (publishBean.getAdTag() == null) {
					password = json.getString("pwd");
				} else {
					password = publishBean.getAdTag();
				}
				adId = json.getString("infoid");
				AppUtils.createInfoCache(PostPersonIntroActivity.this, adId);
				if (!json.isNull("tips"))
					tips = json.getString("tips");

				// Three outcomes: an edit with isshow 0 and priority "1" closes this screen and
				// any open ad detail and info screens, then opens a fresh ad detail; an empty
				// pay_option or isshow 1 goes to the verify screen; anything else is the payment
				// case.
				if (publishBean.isRemoteDate() && isshow == 0
						&& publishBean.getPriority().equals("1")) {
					finish();
					AdDetailAct curAdDetail = AdDetailAct.current;
					if (curAdDetail != null)
						curAdDetail.finish();

					PostPerInfosActivity postInfos = PostPerInfosActivity.instance;
					if (postInfos != null)
						postInfos.finish();

					Intent intent = new Intent(PostPersonIntroActivity.this,
							AdDetailAct.class);
					intent.putExtra("adId", adId);
					startActivity(intent);
				} else if (json.getString("pay_option").equals("") || isshow == 1) {
					Intent it = new Intent(PostPersonIntroActivity.this,
							PostNeedVerifyActivity.class);
					it.putExtra("title", publishBean.getTitle());
					it.putExtra("adId", adId);
					it.putExtra("password", password);
					it.putExtra("head_title", headTitle);
					it.putExtra("userid", userId);
					if (publishBean.isRemoteDate()) {
						it.putExtra("isEdit", true);
					} else {
						it.putExtra("isAdd", true);
					}
					it.putExtra("isshow", isshow);
					it.putExtra("tips", tips);
					it.putExtra("shareTitle", publishBean.getTitle());
					String shareContent = publishBean.getIntro();
					// Share text is cut to its first 200 characters.
					if(shareContent.length() > 200){
						shareContent = shareContent.substring(0, 200);
					}
					it.putExtra("shareContent", shareContent);
					it.putExtra("shareUrl", "https://www.classifieds.example/c/" + adId + ".html");
					String sharePic = json.optString("sharepic", "");
					if(AppUtils.isBlank(sharePic)){
						sharePic = "";
					}
					it.putExtra("sharePic", sharePic);
					finish();
					startActivity(it);
				} else {
					payInfo = json;
					// A non-blank pay tip makes a PayTipsDialog with that text instead of opening
					// the pay page here.
					String ncovTip = json.optString("pay2019ncov");
					if (AppUtils.isNotBlank(ncovTip)){
						new PayTipsDialog(PostPersonIntroActivity.this, ncovTip);
					}else{
						openPayPage();
					}		
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		

		/**
		 * "forceRelogin" clears all four stored login values and opens login; "forceloginauto"
		 * clears only the session id and runs auto-login; any other string is shown as a toast.
		 */
		@Override
		public void handleErrorStr(String result) {
			submitting = false;
			dismissLoading();
			if (result.equals("forceRelogin")) {
				userPrefs.putString("loginautokey", "");
				userPrefs.putString("uid", "");
				userPrefs.putString("user_name", "");
				userPrefs.putString("userSessionID", "");
				Intent intLogin = new Intent(PostPersonIntroActivity.this, LoginAct.class);
				startActivity(intLogin);
			} else if (result.equals("forceloginauto")) {
				userPrefs.putString("userSessionID", "");
				// Kept true so taps stay blocked until the auto-login handler runs; that handler
				// clears it, then message 2 resubmits with the saved flag, 0 and 3 show the
				// returned errorStr, and 1 shows a timeout toast.
				submitting = true;
				AppUtils.autoLogin(PostPersonIntroActivity.this,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								submitting = false;
								switch (msg.what) {
								case 0:
								case 3:
									String errorStr = msg.getData().getString(
											"errorStr");
									showToast(errorStr);
									break;
								case 1:
									showToast("请求超时，请检查网络后重试");
									break;
								case 2:
									submitPublish(submitInfo);
									break;
								default:
									break;
								}
							}
						});
			} else {
				showToast(result);
			}
		}

		@Override
		public void handleUnknowResult(String result) {
			submitting = false;
			dismissLoading();
			showToast("unknowResult--" + result);
		}

	}

	/**
	 * The last pay_option element supplies only "recommendStr"; each earlier one becomes a
	 * five-string array of price, month, url, payprice and serviceprice under "payOption" plus its
	 * index. With three elements the bundle holds payOption0, payOption1 and recommendStr from
	 * element 2. Any exception is printed and no screen opens.
	 */
	public void openPayPage() {
		try {
			JSONArray payArr = payInfo.getJSONArray("pay_option");
			Bundle b = new Bundle();
			int m = 0;
			for (int i = 0; i < payArr.length(); i++) {
				m = i + 1;
				if (m == payArr.length()) {
					b.putString("recommendStr",
							payArr.getJSONObject(i).getString("str"));
				} else {
					JSONObject jsonObj = payArr.getJSONObject(i);
					String[] str = new String[5];
					str[0] = jsonObj.getString("price");
					str[1] = jsonObj.getString("month");
					str[2] = jsonObj.getString("url");
					str[3] = jsonObj.getString("payprice");
					str[4] = jsonObj.getString("serviceprice");
					b.putStringArray("payOption" + i, str);
				}
			}
			Intent it = new Intent(PostPersonIntroActivity.this,
					PostNeedPayActivity.class);
			it.putExtra("title", publishBean.getTitle());
			it.putExtra("category", category);
			it.putExtra("adId", adId);
			it.putExtra("password", password);
			it.putExtra("payBundle", b);
			it.putExtra("head_title", headTitle);
			it.putExtra("tips", tips);
			if (publishBean.isRemoteDate()) {
				it.putExtra("isEdit", true);
			} else {
				it.putExtra("isAdd", true);
			}
			finish();
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// Drops this class from the application's activity list before finishing, then plays the
		// reverse slide.
		MyApplication.getInstance().removeActivity(
				PostPersonIntroActivity.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		if (submitting) {
			return;
		}

		if (v.getId() == R.id.btn_left) {
			finish();
		} else {
			// 带登陆标识，但没有登陆信息，直接强制登陆后再发布
			if (loggedIn && (userPrefs.getString("uid").equals("")
					|| userPrefs.getString("loginautokey").equals(""))) {
				Intent intentLogin = new Intent(PostPersonIntroActivity.this,
						LoginAct.class);
				startActivity(intentLogin);
				return;
			}

			// When isLoggedIn() is false a no-network tip is shown and nothing is sent.
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}

			if (intro.getVisibility() == View.VISIBLE) {
				String infoIntro = introEdit.getText().toString().trim();
				publishBean.setIntro(infoIntro);
			}

			if (AppUtils.isListNotEmpty(picItems)) {
				// Pictures are sorted by SerialRecord's natural order, each toScoreEntry string is
				// appended, and the last three characters of the joined string are removed before
				// storing it.
				Collections.sort(picItems);
				String pics = "";
				for (int i = 0; i < picItems.size(); i++) {
					pics += picItems.get(i).toScoreEntry();
				}
				if (!pics.equals("")) {
					pics = pics.substring(0, pics.length() - 3);
				}
				publishBean.setPics(pics);
			}
			// Publishing from the button always sends submitinfo "0".
			submitPublish(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics pause and resume are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}

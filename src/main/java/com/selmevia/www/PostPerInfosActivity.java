/*
 * Runs the form for creating or editing a personal post. It reads a PublishInfo and a picture list
 * from the launching Intent. In edit mode it fills the form from that data; for a new post it
 * pre-fills contact fields from the user profile. Pictures live in picItems, which is kept ending
 * with a null placeholder. Picked or photographed images go in before that placeholder and are
 * compressed and uploaded one at a time, each upload callback starting the next record still in
 * state "0". A publish click writes the checked form values into publishBean. submitPost then
 * either hands the post to PostPersonIntroActivity or sends it, and PublishCallback routes the
 * reply to the login, payment, detail or review screens. Async callbacks check the isDestroyed
 * flag set in onDestroy before touching views.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.config.MyApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.solreTor.ImageGridActivity;
import com.umeng.analytics.MobclickAgent;
import com.view.MyGridView;
import com.view.ResizeRelativeLayout;

import app.dialog.ConfirmDialog;
import app.dialog.PayTipsDialog;

import model.ActivityHelper;
import app.model.SerialRecord;
import app.model.PublishInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import builder.TimePickerBuilder;

import util.AppUtils;
import app.util.DataLookup;
import app.util.HttpHelper;
import app.util.PicturePicker;
import app.util.PicUploader;
import app.util.PrefsStore;
import app.util.ToastUtil;

import listener.OnTimeChangedListener;
import listener.OnTimeSelectListener;

import pickerview.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.PlaceAutocompleteAdapter;
import app.adapter.PushImageAdapter;

import app.popup.AreaChooserPopup;
import app.popup.EmojiTipsPopup;
import app.popup.PostTipsPopup;

import app.config2.AppConstants;
import app.config2.YellowPageData;

import picker.PicSelection;

import callback.ResultCallback;

/**
 * Both publish buttons and the back button share onClick below; the connection-failure callback
 * only prints the error message.
 */
public class PostPerInfosActivity extends BaseFragment implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Message code sent to layoutChangeHandler when the root layout resizes; arg1 carries 1 when
	 * the layout got taller and 2 when it got shorter.
	 */
	public static final int MSG_RESIZE = 0x01;
	/**
	 * Value of what that the login-check handlers here wait for; the place-lookup handler in
	 * addressItemClickListener also treats it as its success code.
	 */
	public static final int MSG_LOGIN_SUCCESS = 0x02;
	public static final int FIRST = 0x01;
	public InputMethodManager inputMethodManager;
	/**
	 * Assigned the most recent instance in onCreate; nothing in this class resets it.
	 */
	public static PostPerInfosActivity instance;
	public PrefsStore userPrefs;
	/**
	 * Trimmed form values, refreshed from the inputs by validateInput and onClick. startTime and
	 * endTime are only assigned when the category id is "164", so for other categories they stay
	 * null, which is what the time checks in onClick test for.
	 */
	public String startTime, endTime, titleValue, contactValue, priceValue, addressValue, contentValue,
    phoneValue, emailValue, qqValue, wechatValue;
	public LinearLayout timeLayout;
	public String category;
	public PublishInfo publishBean;
	public ScrollView scrollView;
	public RelativeLayout backButton;
	public RelativeLayout rightButton;
	public TextView titleLabel;
	public TextView statusText;
	public TextView cityLabel;
	public LinearLayout locationLayout;
	public AutoCompleteTextView addressInput;
	public RelativeLayout webviewLayout;
	public LinearLayout webviewContainer;
	public WebView contentWebView;
	public EditText titleInput, contactInput, priceInput, contentInput, phoneInput, emailInput, qqInput, wechatInput;
	public Button publishButton;
	public LinearLayout startDateLayout, endDateLayout;
	public TextView startDateText, endDateText;
	public MyGridView picGridView;
	public LinearLayout bottomLayout, scrollPublishLayout;
	public Button scrollPublishButton;
	public String headTitle = "";
	/**
	 * Region id taken from YellowPageData's parallel arrays; "-1" means no region has been chosen,
	 * and onClick rejects the post in that case once initialized is true.
	 */
	public String categoryId = "-1";
	/**
	 * Picture records in display order, followed by a null placeholder as the last element. Record
	 * state "0" means waiting, "1" uploading, and "2" finished uploading.
	 */
	public ArrayList<SerialRecord> picItems;
    /**
     * Number of records in state "2"; only updatePicCountLabel recomputes it, and several checks
     * read it as the count of finished uploads.
     */
    public int picCount;
	public PushImageAdapter picAdapter;
	public PicturePicker picHelper;
	/**
	 * initialized becomes true at the start of initData. submitting makes onClick ignore clicks
	 * while a publish request or the auto-login retry is running.
	 */
	public boolean initialized, submitting = false;
	public String userId = "";
	public PicUploader uploader;
	public LayoutChangeHandler layoutChangeHandler = new LayoutChangeHandler();
	public boolean fromPush = false;
	public ArrayList<String> selectedPaths = new ArrayList<String>();
	public boolean isDestroyed = false;
	public GoogleApiClient googleApiClient;
	/**
	 * True when uid and loginautokey were both stored at onCreate; onClick uses it to detect a
	 * logout that happened while the form was open.
	 */
	public boolean wasLoggedIn = false;
	/**
	 * Remembers the submitInfo argument of the last submitPost call, so the auto-login retry in
	 * PublishCallback resends with the same value.
	 */
	public boolean submitInfoFlag = false;
	public String takenPhotoPath = "";

	/**
	 * 活动选择，发布时间选区
	 */
	public Calendar calendar = Calendar.getInstance(Locale.CHINA);
	public String apiKey = "";

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// Unregisters this class from the application before finishing, then plays the slide
		// animation opposite to the one set in onCreate.
		MyApplication.getInstance().unregisterActivityClass(PostPerInfosActivity.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	public Date startDate, endDate;
	/**
	 * initData calls picItems.size() and publishBean methods without null checks, so the picList
	 * and publishBean extras must be present. The uploader is created here because initData hands
	 * it to the picture adapter.
	 */
	public void loadIntentExtras() {
		Intent intent = PostPerInfosActivity.this.getIntent();
		category = intent.getStringExtra("category");
		publishBean = (PublishInfo) intent.getSerializableExtra("publishBean");
		picItems = (ArrayList<SerialRecord>) intent.getSerializableExtra("picList");
		uploader = new PicUploader(this);
		userId = intent.getStringExtra("userid");
	}

	/**
	 * Looks up the views and builds the helpers. This must run before bindListeners and initData,
	 * which use these fields without null checks.
	 */
	public void findViews() {
		scrollView = findViewById(R.id.scroll);
		backButton = this.findViewById(R.id.btn_left);
		backButton.setOnClickListener(this);
		rightButton = this.findViewById(R.id.btn_right);
		rightButton.setVisibility(View.INVISIBLE);
		titleLabel = findViewById(R.id.tv_title);
		cityLabel = (TextView) findViewById(R.id.tv_address);
		timeLayout = (LinearLayout) findViewById(R.id.ll_time);
		startDateLayout = (LinearLayout) findViewById(R.id.start_date_layout);
		endDateLayout = (LinearLayout) findViewById(R.id.end_date_layout);
		startDateText = (TextView) findViewById(R.id.start_date_edit);
		endDateText = (TextView) findViewById(R.id.end_date_edit);
		titleInput = (EditText) findViewById(R.id.title);
		contactInput = (EditText) findViewById(R.id.me);
		priceInput = (EditText) findViewById(R.id.price);
		addressInput = (AutoCompleteTextView) findViewById(R.id.address);
		addressInput.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.bg_google_map_search));
		addressInput.setDropDownAnchor(R.id.tv_anchor_address);
		addressInput.setDropDownVerticalOffset(0);
		// A threshold of 1 starts suggestions after the first typed character; applyPlaceSelection
		// raises it for a moment while it sets text.
		addressInput.setThreshold(1);
		addressInput.setOnItemClickListener(addressItemClickListener);
		// Autocomplete predictions are limited to addresses with country code "CA". placesClient
		// is still null here if Places setup failed in onCreate.
		FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder().setCountry("CA").setTypeFilter(TypeFilter.ADDRESS);
		placesAdapter = new PlaceAutocompleteAdapter(this, placesClient, null, builder, "post_person");
		addressInput.setAdapter(placesAdapter);
		contentInput = (EditText) findViewById(R.id.content);
		phoneInput = (EditText) findViewById(R.id.tel);
		emailInput = (EditText) findViewById(R.id.email);
		qqInput = (EditText) findViewById(R.id.qq);
		wechatInput = (EditText) findViewById(R.id.wechat);
		statusText = (TextView) findViewById(R.id.num_status);
		picHelper = new PicturePicker(this, "person");
		picGridView = (MyGridView) findViewById(R.id.push_pic_gridview);
		// A fully transparent selector removes the grid's default press highlight.
		picGridView.setSelector(new ColorDrawable(0));
		publishButton = (Button) findViewById(R.id.release_immediate);
		startDateLayout = (LinearLayout) findViewById(R.id.start_date_layout);
		endDateLayout = (LinearLayout) findViewById(R.id.end_date_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		ResizeRelativeLayout mResizeRelativeLayout = findViewById(R.id.scroll_root);
		mResizeRelativeLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// 1：布局变高（键盘收起），2：布局变矮（键盘弹出）
				int change = 1;
                // A smaller height is taken as the soft keyboard opening; an equal or larger
                // height counts as it closing.
                if (h < oldh) {
                	change = 2;
                }
                Message msg1 = new Message();
                msg1.what = MSG_RESIZE;
                msg1.arg1 = change;
                // The message is handled by LayoutChangeHandler, which swaps the fixed bottom
                // publish bar and the one inside the scroll view.
                getLayoutHandler(PostPerInfosActivity.this).sendMessage(msg1);
			}
		});
		scrollPublishLayout = (LinearLayout) findViewById(R.id.ll_publish_scrollview);
		scrollPublishLayout.setVisibility(View.GONE);
		scrollPublishButton = (Button) findViewById(R.id.release_immediate_scrollview);
		scrollPublishButton.setOnClickListener(this);
		locationLayout = (LinearLayout) findViewById(R.id.ll_location);
		locationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "from" extra tells MyGoogleMap which form opened it.
				Intent intent = new Intent(PostPerInfosActivity.this, MyGoogleMap.class);
				intent.putExtra("from", "post_person");
				startActivity(intent);
			}
		});
		// 商家分类广告简介-WebView
		webviewLayout = findViewById(R.id.content_webview_layout);
		webviewContainer = findViewById(R.id.content_webview);
		// The WebView is built in code and added to the container; onDestroy later destroys this
		// same instance.
		contentWebView = new WebView(this);
		contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不加载缓存内容
		// A fixed 100% text zoom stops the system font-size setting from scaling the HTML content.
		contentWebView.getSettings().setTextZoom(100);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentWebView.setLayoutParams(params);
		webviewContainer.addView(contentWebView);
	}

	/**
	 * Despite its name, returns true only when the form holds nothing worth keeping: no title,
	 * content, phone or email, no address or region after init, no times for category "164", and
	 * no finished upload. Otherwise it sets up the discard dialog and returns false. Callers exit
	 * only on true; the dialog's confirm button exits by itself.
	 */
	public final boolean validateInput() {
		// 只有类型164才需要时间
		if (publishBean.getCategoryId().equals("164")) {
			startTime = startDateText.getText().toString().trim();
			// The placeholder text in the date field counts as an empty value.
			if (startTime.equals("请填写")) {
				startTime = "";
			}
			endTime = endDateText.getText().toString().trim();
			if (endTime.equals("请填写")) {
				endTime = "";
			}
		}
		String addressTxt = addressInput.getText().toString().trim();
		if (addressTxt.equals("") && categoryId.equals("-1")) {
			addressValue = "";
		} else {
			// The separators ";#;" and "@#@" are stripped from the typed text before "@#@" and the
			// region id are appended, so the stored value splits cleanly later. For text "abc" and
			// region "7" the result is "abc@#@7".
			addressValue = Pattern.compile(";#;|@#@").matcher(addressTxt).replaceAll("") + "@#@" + categoryId;
		}
		titleValue = titleInput.getText().toString().trim();
		contactValue = contactInput.getText().toString().trim();
		priceValue = priceInput.getText().toString().trim();
		String sortId = publishBean.getSortFlag();
		// With sort flag "1" the content is shown read-only in the WebView, so contentValue keeps
		// the value initData loaded rather than the hidden EditText's text.
		if (! AppUtils.isNotBlank(sortId) || ! sortId.equals("1")) {
			contentValue = contentInput.getText().toString().trim();
		}
		phoneValue = phoneInput.getText().toString().trim();
		emailValue = emailInput.getText().toString().trim();
		qqValue = qqInput.getText().toString().trim();
		wechatValue = wechatInput.getText().toString().trim();

		boolean finished = true;
		if (AppUtils.isNotBlank(titleValue)
				|| AppUtils.isNotBlank(contentValue)
				|| AppUtils.isNotBlank(phoneValue)
				|| AppUtils.isNotBlank(emailValue)) {
			finished = false;
		}
		if (initialized && AppUtils.isNotBlank(addressValue)) {
			finished = false;
		}
		if (publishBean != null) {
			if (publishBean.getCategoryId().equals("164")) {
				if (AppUtils.isNotBlank(startTime) || AppUtils.isNotBlank(endTime)){
					finished = false;
				}
			}
		}
		// picCount counts only finished uploads, so a picture still uploading does not mark the
		// form as filled in.
		if (0 < picCount) {
			finished = false;
		}
		if (! finished) {
			showDiscardDialog();
		}
		return finished;
	}

	/**
	 * Cancel only dismisses the dialog. Confirm dismisses it and leaves through exitPage, so a
	 * post opened from a push is handled the same way as a plain back.
	 */
	public final void showDiscardDialog() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setMessage("您填写了一些数据，还未保存\n" +
				"是否取消发布？");
		confirmDialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				PostPerInfosActivity.closeActivity(PostPerInfosActivity.this);
			}
		});
	}

	public void bindListeners() {
		cityLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The region popup is anchored on the city label and is tagged "post_person".
				AreaChooserPopup popup = new AreaChooserPopup(PostPerInfosActivity.this, YellowPageData.areaNamesWithPrompt, "post_person", null);
				popup.toggle(getCityTextView(PostPerInfosActivity.this));
			}
		});
		// Each listener captures startDate or endDate as it is at this moment; values assigned to
		// those fields later do not reach it.
		startDateText.setOnClickListener(new DatePickerClickListener(startDate));
		endDateText.setOnClickListener(new DatePickerClickListener(endDate));
		publishButton.setOnClickListener(this);
		contentWebView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(PostPerInfosActivity.this, PostYpShowContentActivity.class);
					intent.putExtra("content", getPublishBean(PostPerInfosActivity.this).getContent());
					startActivity(intent);
				}
				return true;
			}
		});
		contentInput.setOnTouchListener(new View.OnTouchListener() {
			public int lastLineCount;
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					EditText editText = (EditText) v;
					lastLineCount = editText.getLineCount();
					break;
				case MotionEvent.ACTION_MOVE:
					if (lastLineCount > 15) {
						v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 城市选择后处理数据
	 */
	//个人发布所在城市选择
	public void selectCityByName(String city) {
		// Case-insensitive linear search of the region names. A match sets the label and takes the
		// id at the same index of the parallel id array; no match leaves both unchanged.
		int length = YellowPageData.areaNamesWithPrompt.length;
		for (int i = 0; i < length; i++) {
			if (city.equalsIgnoreCase(YellowPageData.areaNamesWithPrompt[i])) {
				cityLabel.setText(city);
				categoryId = YellowPageData.areaIdsWithPrompt[i];
				break;
			}
		}
	}

	public void initData() {
		// 注册图片删除广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("ImgDeleted");
		// The receiver recounts finished uploads whenever an "ImgDeleted" broadcast names this
		// class; onDestroy unregisters it.
		registerReceiver(finishReceiver, filter);
		publishBean.setNeedIntroType("0");
		initialized = true;
		picAdapter = new PushImageAdapter(this, picGridView, picItems, picHelper, uploader, publishBean.getInfoId(), "info");
		picGridView.setAdapter(picAdapter);
		// Both branches append the null placeholder at the end; on an empty list, index 0 is the
		// end.
		if (picItems.size() == 0) {
			picItems.add(0, null);
		} else {
			picItems.add(picItems.size(), null);
		}
		// The argument is not read; the label is rebuilt from the states of the records passed in
		// the picList extra.
		updatePicCountLabel(picItems.size());
		picAdapter.notifyDataSetChanged();

		if (publishBean != null && publishBean.isEdit()) {
			userId = this.getIntent().getStringExtra("userid");
			if (userId == null) {
				userId = "";
			}
			titleLabel.setText("编辑" + category);
			headTitle = "编辑" + category;
			publishButton.setText("保存修改");
			// Html.fromHtml turns markup or entities in the stored title back into display text.
			titleInput.setText(Html.fromHtml(publishBean.getTitle()));
			contactInput.setText(publishBean.getContact());
			// A stored price of "0" counts as no price and leaves the field empty.
			if (! publishBean.getPrice().equals("0")) {
				priceInput.setText(publishBean.getPrice());
			}
			// 地址显示调整
			addressValue = publishBean.getAddress();
			if (! addressValue.equals("")) {
				// Splits the "text@#@regionId" form that validateInput and onClick write. A region
				// of "-1" means none, and the default city label is kept.
				String[] temp = addressValue.split("@#@");
				if (temp != null) {
					if (temp.length == 1) {
						addressInput.setText(temp[0]);
					} else if (temp.length == 2) {
						addressInput.setText(temp[0]);
						if (! temp[1].equals("-1")) {
                            // The index found for the region id is used in both parallel arrays,
                            // so the label and categoryId stay matched.
                            int pos = DataLookup.indexOfLabel(temp[1]);
                            String text = YellowPageData.areaNamesWithPrompt[pos];
                            cityLabel.setText(text);
                            categoryId = YellowPageData.areaIdsWithPrompt[pos];
                        }
					}
				}
			}
			contentValue = publishBean.getContent();
			String sortId = publishBean.getSortFlag();
			if (AppUtils.isNotBlank(sortId) && sortId.equals("1")) {
				contentInput.setVisibility(View.GONE);
				webviewLayout.setVisibility(View.VISIBLE);
				// The content is wrapped in a minimal HTML page whose style limits images to 98%
				// width and breaks long words. The page is then loaded with a blank base URL and
				// no caching.
				String style = "<!doctype html><html><head><meta charset='utf-8'><title>classifieds.example</title><style type='text/css'>"
						+ "body {padding:0px;margin:0px}"
						+ "#contentBox {font-size:15px;table-include_arrow_up:fixed;word-break:break-all;overflow:hidden;}"
						+ "#contentBox img {width:98%;height:auto}"
						+ "</style></head><body><div id='contentBox'>" + publishBean.getContent() + "</div></body></html>";
				contentWebView.loadDataWithBaseURL("about:blank", style, "text/html", "utf-8", null);
			} else {
				contentInput.setVisibility(View.VISIBLE);
				contentInput.setText(publishBean.getContent());
			}
			phoneInput.setText(publishBean.getPhone());
			emailInput.setText(publishBean.getEmail());
			qqInput.setText(publishBean.getQq());
			wechatInput.setText(publishBean.getWechat());
			if (publishBean != null) {
				if (publishBean.getCategoryId().equals("164")) {
					timeLayout.setVisibility(View.VISIBLE);
					startDateLayout.setVisibility(View.VISIBLE);
					// The date and optional time are shown joined by a space; with no stored time,
					// only the date is shown.
					String startDateStr = publishBean.getStartDate();
					String startTimeStr = publishBean.getStartTime();
					if (AppUtils.isNotBlank(startTimeStr)) {
						startDateStr = startDateStr + " " + startTimeStr;
					}
					startDateText.setText(startDateStr);
					startDateText.setTextColor(getResources().getColor(R.color.post_person_text_color));

					endDateLayout.setVisibility(View.VISIBLE);
					String endDateStr = publishBean.getEndDate();
					String endTimeStr = publishBean.getEndTime();
					if (AppUtils.isNotBlank(endTimeStr)) {
						endDateStr = endDateStr + " " + endTimeStr;
					}
					endDateText.setText(endDateStr);
					endDateText.setTextColor(getResources().getColor(R.color.post_person_text_color));

					try {
						// For parsing, a missing time defaults to 00:00 so the text matches
						// dateFormat's pattern. A ParseException leaves startDate and endDate as
						// they were.
						String startDate = publishBean.getStartDate() + (AppUtils.isNotBlank(publishBean.getStartTime()) ? " " + publishBean.getStartTime() : " 00:00");
						String endDate = publishBean.getEndDate() + (AppUtils.isNotBlank(publishBean.getEndTime()) ? " " + publishBean.getEndTime() : " 00:00");
						this.startDate = dateFormat.parse(startDate);
						this.endDate = dateFormat.parse(endDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			titleLabel.setText("发布" + category);
			titleInput.requestFocus();

			// userId is filled only when both uid and loginautokey are stored.
			if (! userPrefs.get("uid").equals("") && ! userPrefs.get("loginautokey").equals("")) {
				userId = userPrefs.get("uid");
			} else {
				userId = "";
			}
			headTitle = "发布" + category;
			if (publishBean != null) {
				if (publishBean.getCategoryId().equals("164")) {
					timeLayout.setVisibility(View.VISIBLE);
					startDateLayout.setVisibility(View.VISIBLE);
					endDateLayout.setVisibility(View.VISIBLE);
				}
			}
			// For a new post, a valid session leads to a profile fetch that pre-fills the contact
			// fields.
			verifySession();
		}
	}

	/**
	 * Returns at once when isLoggedIn is false. Otherwise AppUtils.checkLogin reports back to a
	 * Handler made here on the main thread, and a MSG_LOGIN_SUCCESS reply triggers fetchProfile.
	 */
	public final void verifySession() {
		if (! isLoggedIn()) {
			return;
		}
		if ((! userPrefs.get("uid").equals("") && ! userPrefs.get("loginautokey").equals(""))) {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (isDestroyed(PostPerInfosActivity.this)) {
						return;
					}
					if (msg.what == MSG_LOGIN_SUCCESS) {//校验session成功
						if (isDestroyed(PostPerInfosActivity.this)) {
							return;
						}
						refreshProfile(PostPerInfosActivity.this);
					}
				}
			};
			AppUtils.checkLogin(PostPerInfosActivity.this, handler, false);
		}
	}

	/**
	 * Posts the stored session id with action "public/getprofile" and a 15-second timeout;
	 * ProfileCallback writes the reply into the form.
	 */
	public final void fetchProfile() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", userPrefs.get("userSessionID"));
		params.put("controlAction", "public/getprofile");
		HttpHelper.postDefault(PostPerInfosActivity.this, params, 15 * 1000, new ProfileCallback());
	}

	public void loadSelectedPictures() {
		contactInput.requestFocus();

		Handler handler = new Handler();
		// The import runs 200 ms later on the main thread and is skipped if the activity was
		// destroyed by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDestroyed(PostPerInfosActivity.this)) {
					return;
				}
				// Records how many paths came from the picker before they are used up below.
				PostPerInfosActivity.setPendingPicCount(PostPerInfosActivity.this,PicSelection.paths.size());
				PostPerInfosActivity.setHasPendingPic(PostPerInfosActivity.this,false);
				if (PicSelection.paths.size() > 0) {
					String path = "";
					for (int i = 0; i < PicSelection.paths.size(); i++) {
						path = PicSelection.paths.get(i);
						SerialRecord item = new SerialRecord();
						item.setNote(path);
						item.setLocalPath(path);
						item.setAvatar(path);
						// Inserting at size() - 1 keeps the null placeholder last.
						picItems.add(picItems.size() - 1, item);
					}
					SerialRecord waitProcessPic = null;
					SerialRecord item = null;
					// Only the first waiting record is started here; each upload callback starts
					// the next one, so uploads run one at a time.
					for (int i = 0; i < picItems.size(); i++) {
						item = picItems.get(i);
						if (null != item && item.getState().equals("0")) {
							item.setState("1");
							waitProcessPic = item;
							break;
						}
					}
					if (null != waitProcessPic) {
						getPicAdapter(PostPerInfosActivity.this).notifyDataSetChanged();
						uploadPicture(waitProcessPic, waitProcessPic.getLocalPath(), false);//需要上传图片
					}
				}
				// The static selection is cleared whether or not anything was added, so the same
				// paths are not imported twice.
				PicSelection.paths.clear();
				PicSelection.items.clear();
				PicSelection.count = 0;
			}
		}, 200);

	}

	/**
	 * Compares the broadcast's "activity" extra with this class's name, so deletions sent for
	 * other screens leave this count alone.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String cls = PostPerInfosActivity.this.getClass().getName();
			String activityClass = intent.getStringExtra("activity");
			if (activityClass.equals(cls)) {
				updatePicCountLabel(-1);
			}
		}
	};
	@SuppressLint("SimpleDateFormat")
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public final String formatDate(Date date) {
		// Builds a new formatter on every call, so it shares no state with dateFormat.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	public final void initTimePicker() {
		timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				// dateDisplay is the date field clicked last, set in
				// DatePickerClickListener.onClick; the picked value is written there in
				// dateFormat's pattern.
				if (getDateTextView(PostPerInfosActivity.this) != null) {
					getDateTextView(PostPerInfosActivity.this).setTextColor(getResources().getColor(R.color.post_person_text_color));
					getDateTextView(PostPerInfosActivity.this).setText(getDateFormat(PostPerInfosActivity.this).format(date));
				}
			}
		}).setTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(Date date) {
				Log.i("pvTime", "onTimeSelectChanged");
			}
		}).setType(new boolean[]{true, true, true, true, true, false}).setDialogMode(true).build();
		Dialog dialog = timePicker.getDialog();
		// If there is no dialog, the picker keeps its default layout.
		if (dialog != null) {
			// 选择器贴在屏幕底部显示
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			params.leftMargin = 0;
			params.rightMargin = 0;
			timePicker.getContentContainer().setLayoutParams(params);
			Window window = dialog.getWindow();
			if (window != null) {
				window.setWindowAnimations(R.style.picker_view_slide_anim);
				window.setGravity(Gravity.BOTTOM);
			}
		}
	}

	/**
	 * Opens the time picker for the clicked date field. The start value comes from the field's
	 * text, else from the last pick through this listener, else the captured date, else the
	 * current time.
	 */
	public class DatePickerClickListener implements View.OnClickListener {
		public Date initialDate;
		public DatePickerClickListener(Date date) {
			this.initialDate = date;
		}
		public Date selectedDate;
		public boolean firstPick = true;
		/**
		 * Callback for a DatePickerDialog: the first pick turns the text black, then the chosen
		 * day goes into dateDisplay, and the dialog held in datePicker is dismissed and cleared.
		 */
		public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
				if (firstPick) {
					firstPick = false;
					getDateTextView(PostPerInfosActivity.this).setTextColor(Color.BLACK);
				}
				// The deprecated Date constructor counts years from 1900, hence the subtraction;
				// hour and minute are zero.
				selectedDate = new Date(year - 1900, month, dayOfMonth);
				getDateTextView(PostPerInfosActivity.this).setText(getDateFormat(PostPerInfosActivity.this).format(selectedDate));
				getDatePicker(PostPerInfosActivity.this).dismiss();
				getDatePicker(PostPerInfosActivity.this).unregisterForContextMenu(picker);
				setDatePicker(PostPerInfosActivity.this, null);
			}
		};
		@Override
		public void onClick(View v) {
			try {
				// Remembers which field opened the picker, so onTimeSelect writes back into it.
				dateDisplay = (TextView) v;
				String dateStr = dateDisplay.getText().toString().trim();
				if (dateStr.equals("请填写")) {
					dateStr = "";
				}
				if (AppUtils.isNotBlank(dateStr)) {
					// A date-only text of 10 characters gets " 00:00" added so it fits
					// dateFormat's 16-character pattern.
					if (dateStr.length() == 10) {
						dateStr = dateStr + " 00:00";
					}
					selectedDate = dateFormat.parse(dateStr);
				}
				// If the field is blank, a date picked earlier through this listener is reused.
				// Only when there is none does it fall back to the captured date, and then to now.
				if (null == selectedDate) {
					if (null != initialDate) {
						selectedDate = initialDate;
					} else {
						selectedDate = new Date();
					}
				}
				calendar.setTime(selectedDate);
				timePicker.setDate(calendar);
				timePicker.show(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public TextView dateDisplay;
	public LoadingDialog timePicker;
	public QuietDatePickerDialog datePicker;
	public PlacesClient placesClient;
	// 禁用onStop刷新的日期选择器
	public class QuietDatePickerDialog extends DatePickerDialog {

		public QuietDatePickerDialog(Context context,
				int theme, OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onStop() {
		}
	}

	public String tipsText = "";
	public AdapterView.OnItemClickListener addressItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The keyboard is hidden before the place details are fetched for the chosen
			// suggestion.
			final InputMethodManager imm = PostPerInfosActivity.getInputMethodManager(PostPerInfosActivity.this);
			imm.hideSoftInputFromWindow(PostPerInfosActivity.getAddressInput(PostPerInfosActivity.this).getWindowToken(), 0);
			String placeId = placesAdapter.getItem(position).getPlaceId();
			// Only the address and its components are requested. AppUtils.resolveCityFromPlace
			// gets the Place and reports back through the handler below.
			List<Place.Field> placeFields = Arrays.asList(Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS);
			FetchPlaceRequest request = FetchPlaceRequest.newInstance(placeId, placeFields);
			// Only the success listener is attached; the typed text stays as it is until a place
			// arrives.
			placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
				@Override
				public void onSuccess(FetchPlaceResponse response) {
					if (isDestroyed(PostPerInfosActivity.this)) {
						return;
					}
					Place place = response.getPlace();
					if (null == place) {
						return;
					}
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (isDestroyed(PostPerInfosActivity.this)) {
								return;
							}
							super.handleMessage(msg);
							// The resolver reports a result with what equal to MSG_LOGIN_SUCCESS
							// and puts city, city id and address in the Bundle. A null city leaves
							// the form unchanged.
							if (msg.what == MSG_LOGIN_SUCCESS) {
								Bundle b = msg.getData();
								String chooseCity = b.getString("chooseCity");
								String chooseCityId = b.getString("chooseCityId");
								String address = b.getString("chooseAddress");
								if (null != chooseCity) {
									applyPlaceSelection(address, chooseCity, chooseCityId);
								}
							}
						}
					};
					AppUtils.resolveCityFromPlace(PostPerInfosActivity.this, handler, place);
				}
			});
		}
	};
	public JSONObject payResponse;
	public String adId;
	public String password = null;
	public void openPayPage() {
		try {
			JSONArray ja = payResponse.getJSONArray("pay_option");
			Bundle bundle = new Bundle();
			JSONObject json;
			// Every element but the last becomes a five-string array stored under "payOption" plus
			// its index; the last element only supplies the recommendation text. With three
			// elements, payOption0 and payOption1 hold options and element 2 gives recommendStr.
			for (int i = 0; i < ja.length(); i++) {
				if (i + 1 == ja.length()) {
					json = ja.getJSONObject(i) ;
					bundle.putString("recommendStr", json.getString("str"));
				} else {
					json = ja.getJSONObject(i);
					// Array positions: 0 price, 1 month, 2 url, 3 payprice, 4 serviceprice.
					String[] payStr = new String[5];
					payStr[0] = json.getString("price");
					payStr[1] = json.getString("month");
					payStr[2] = json.getString("url");
					payStr[3] = json.getString("payprice");
					payStr[4] = json.getString("serviceprice");
					bundle.putStringArray("payOption" + i, payStr);
				}
			}
			Intent intent = new Intent(PostPerInfosActivity.this, PostNeedPayActivity.class);
			intent.putExtra("title", titleValue);
			intent.putExtra("category", category);
			intent.putExtra("adId", adId);
			intent.putExtra("password", password);
			intent.putExtra("payBundle", bundle);
			intent.putExtra("head_title", headTitle);
			intent.putExtra("tips", tipsText);
			if (publishBean.isEdit()) {
				intent.putExtra("isEdit", true);
			} else {
				intent.putExtra("isAdd", true);
			}
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public class ProfileCallback implements ResultCallback {
		@Override
		public void handleErrorStr(String errorStr) {
			if (isDestroyed(PostPerInfosActivity.this)) {
				return;
			}
			// On "forceloginauto" the stored session id is cleared and the login check rerun; if
			// it succeeds, the profile is fetched once more.
			if (errorStr.equals("forceloginauto")) {
				PostPerInfosActivity.getUserPrefs(PostPerInfosActivity.this).put("userSessionID", "");
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == MSG_LOGIN_SUCCESS) {//校验session成功
							refreshProfile(PostPerInfosActivity.this);
						}
					}
				};
				AppUtils.checkLogin(PostPerInfosActivity.this, handler, false);
			}
		}

		/**
		 * Timeouts and unknown replies leave the form as it is.
		 */
		@Override
		public void handleTimeOut() {

		}

		@Override
		public void handleUnknowResult(String unknownStr) {

		}

		public JSONArray jsonCache;

		@Override
		public void handleOkResult(JSONObject jobj) {
			if (isDestroyed(PostPerInfosActivity.this)) {
				return;
			}
			try {
				// getString throws when a key is missing, so the fields after it are left
				// unfilled. Blank values never overwrite what a field already holds.
				String nickname = jobj.getString("nickname");
				if (AppUtils.isNotBlank(nickname)) {
					PostPerInfosActivity.getContactInput(PostPerInfosActivity.this).setText(nickname);
				}
				String email = jobj.getString("email");
				if (AppUtils.isNotBlank(email)) {
					PostPerInfosActivity.getEmailInput(PostPerInfosActivity.this).setText(email);
				}
				String mobile = jobj.getString("mobile");
				if (AppUtils.isNotBlank(mobile)) {
					PostPerInfosActivity.getPhoneInput(PostPerInfosActivity.this).setText(mobile);
				}
				String wechat = jobj.getString("wechat");
				if (AppUtils.isNotBlank(wechat)) {
					PostPerInfosActivity.getWechatInput(PostPerInfosActivity.this).setText(wechat);
				}
				String qq = jobj.getString("qq");
				if (AppUtils.isNotBlank(qq)) {
					PostPerInfosActivity.getQqInput(PostPerInfosActivity.this).setText(qq);
				}
				String city = jobj.getString("city");
				if (AppUtils.isNotBlank(city)) {
					// The profile city goes through the name lookup, so categoryId stays matched
					// to the label.
					PostPerInfosActivity.this.selectCityByName(city);
				}
				String address = jobj.getString("address");
				if (AppUtils.isNotBlank(address)) {
					PostPerInfosActivity.getAddressInput(PostPerInfosActivity.this).setText(address);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public int pendingPicCount = 0;
	public boolean hasPendingPic = false;
	public boolean picsLoaded = false;
	public String lastPicPath;
	public class PublishCallback implements ResultCallback {
		@Override
		public void handleErrorStr(String errorStr) {

			// Every error path first clears submitting and the loading dialog, so the form can be
			// submitted again.
			PostPerInfosActivity.setSubmitting(PostPerInfosActivity.this, false);
			dismissLoadingDialog();
			if (errorStr.equals("forceRelogin")) {
				{
						// On "forceRelogin" the stored login, user name and session are all
						// cleared, and the user is sent to LoginAct.
						PostPerInfosActivity.getUserPrefs(PostPerInfosActivity.this).put("loginautokey", "");
						PostPerInfosActivity.getUserPrefs(PostPerInfosActivity.this).put("uid", "");
						PostPerInfosActivity.getUserPrefs(PostPerInfosActivity.this).put("user_name", "");
						PostPerInfosActivity.getUserPrefs(PostPerInfosActivity.this).put("userSessionID", "");
						Intent intent = new Intent(PostPerInfosActivity.this, LoginAct.class);
						startActivity(intent);
						return;
				}
			}
			if (errorStr.equals("forceloginauto")) {
				{

						PostPerInfosActivity.getUserPrefs(PostPerInfosActivity.this).put("userSessionID", "");
						// submitting stays true while auto-login runs, so clicks are ignored; the
						// handler clears it for every outcome.
						PostPerInfosActivity.setSubmitting(PostPerInfosActivity.this, true);
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								setSubmitting(PostPerInfosActivity.this, false);
								// Codes from AppUtils.autoLogin: 0 and 3 carry an error text, 1 is
								// a timeout, and 2 means login succeeded and the post is sent
								// again.
								switch (msg.what) {

									case 0:
											Bundle b = msg.getData();
											String msg0 = b.getString("errorStr");
											navigateTo(msg0);
											break;

									case 1:
											navigateTo("请求超时，请检查网络后重试");
											break;

									case 2:
											// triggerCheck is false, so the no-picture prompt is
											// not shown again, and the first attempt's submitInfo
											// value is reused.
											submitPost(false, PostPerInfosActivity.isSubmitInfoFlag(PostPerInfosActivity.this));
											break;

									case 3:
											String msg3 = msg.getData().getString("errorStr");
											navigateTo(msg3);
											break;

								}

							}

						};
						AppUtils.autoLogin(PostPerInfosActivity.this, handler);
						return;
				}
			}

			// Any other error text is shown unchanged.
			navigateTo(errorStr);
		}

		@Override
		public void handleTimeOut() {
			PostPerInfosActivity.setSubmitting(PostPerInfosActivity.this, false);
			dismissLoadingDialog();
			navigateTo("发布超时，请稍后再试");
		}

		@Override
		public void handleUnknowResult(String unknownStr) {
			PostPerInfosActivity.setSubmitting(PostPerInfosActivity.this, false);
			dismissLoadingDialog();
			navigateTo("unknowResult--" + unknownStr);
		}

		@Override
		public void handleOkResult(JSONObject jobj) {
			dismissLoadingDialog();
			try {
				// A non-blank "tipstr" stops the flow with a popup and re-enables the form; no id
				// or password is read in that case.
				String tipsStr = jobj.optString("tipstr");
				if (AppUtils.isNotBlank(tipsStr)) {
					PostTipsPopup popup = new PostTipsPopup(PostPerInfosActivity.this, tipsStr);
					popup.toggle(titleLabel);
					setSubmitting(PostPerInfosActivity.this, false);
					return;
				}
				if (! PostPerInfosActivity.getPublishBean(PostPerInfosActivity.this).isEdit()) {
					AppUtils.markNewPost(PostPerInfosActivity.this);
				}
				// isshow, infoid, and pwd when the bean has no password are read with get methods.
				// A reply missing one of them throws JSONException, and no screen opens.
				int isshow = jobj.getInt("isshow");
				PostPerInfosActivity.setPassword(PostPerInfosActivity.this, null);
				// A post that already has a password keeps it; otherwise the server's "pwd" is
				// used.
				if (PostPerInfosActivity.getPublishBean(PostPerInfosActivity.this).getPassword() == null) {
					PostPerInfosActivity.setPassword(PostPerInfosActivity.this, jobj.getString("pwd"));
				} else {
					PostPerInfosActivity.setPassword(PostPerInfosActivity.this, PostPerInfosActivity.getPublishBean(PostPerInfosActivity.this).getPassword());
				}
				//广告ID
				PostPerInfosActivity.setAdId(PostPerInfosActivity.this, jobj.getString("infoid"));
				AppUtils.recordAdId(PostPerInfosActivity.this, PostPerInfosActivity.getAdId(PostPerInfosActivity.this));

				// 提示信息
				PostPerInfosActivity.setTipsText(PostPerInfosActivity.this, "");
				if (! jobj.isNull("tips")) {
					PostPerInfosActivity.setTipsText(PostPerInfosActivity.this, jobj.getString("tips"));
				}
				// There are three routes. An edit of a post with status "1" and isshow 0 goes
				// straight to the ad detail page. A non-empty pay_option with isshow other than 1
				// goes to payment. Everything else goes to the review page with share data.
				if (PostPerInfosActivity.getPublishBean(PostPerInfosActivity.this).isEdit() && isshow == 0
						&& PostPerInfosActivity.getPublishBean(PostPerInfosActivity.this).getStatus().equals("1")) {
					//编辑成功，直接跳到广告详情页
					PostPerInfosActivity.this.finish();
					// Any open detail page is closed first, so the new one replaces it.
					if (AdDetailAct.current != null) {
						AdDetailAct.current.finish();
					}
					Intent intent = new Intent(PostPerInfosActivity.this, AdDetailAct.class);
					intent.putExtra("adId", PostPerInfosActivity.getAdId(PostPerInfosActivity.this));
					startActivity(intent);
				} else if (! jobj.getString("pay_option").equals("") && isshow != 1) {
					//广告发布跳到付款页面
					PostPerInfosActivity.setPayResponse(PostPerInfosActivity.this, jobj);
					//有pay2019ncov时弹框提示，否则直接打开付款页面
					String pay2019ncov = jobj.optString("pay2019ncov");
					// When pay2019ncov is set, a PayTipsDialog is built with that text, and the
					// payment page is not opened here.
					if (AppUtils.isNotBlank(pay2019ncov)) {
						PayTipsDialog payTipsDialog = new PayTipsDialog(PostPerInfosActivity.this, pay2019ncov);
					} else {
						openPayPage();
					}
				} else {
					//跳转到审核页面
					Intent intent = new Intent(PostPerInfosActivity.this, PostNeedVerifyActivity.class);
					intent.putExtra("title", PostPerInfosActivity.getTitleText(PostPerInfosActivity.this));
					intent.putExtra("adId", PostPerInfosActivity.getAdId(PostPerInfosActivity.this));
					intent.putExtra("password", PostPerInfosActivity.getPassword(PostPerInfosActivity.this));
					intent.putExtra("head_title", PostPerInfosActivity.getHeadTitle(PostPerInfosActivity.this));
					intent.putExtra("userid", PostPerInfosActivity.getUserId(PostPerInfosActivity.this));
					if (PostPerInfosActivity.getPublishBean(PostPerInfosActivity.this).isEdit()) {
						intent.putExtra("isEdit", true);
					} else {
						intent.putExtra("isAdd", true);
					}
					intent.putExtra("isshow", isshow);
					// 提示信息
					intent.putExtra("tips", PostPerInfosActivity.getTipsText(PostPerInfosActivity.this));

					intent.putExtra("shareTitle", PostPerInfosActivity.getTitleText(PostPerInfosActivity.this));
					String shareContent = PostPerInfosActivity.getContentText(PostPerInfosActivity.this);
					// Share text is limited to 200 characters; a 250-character content sends its
					// first 200.
					if (shareContent.length() > 200) {
						shareContent = shareContent.substring(0, 200);
					}
					intent.putExtra("shareContent", shareContent);
					intent.putExtra("shareUrl", "https://www.classifieds.example/c/" + PostPerInfosActivity.getAdId(PostPerInfosActivity.this) + ".html");
					String sharePic = jobj.optString("sharepic");
					String sharePicDefault = "";
					if (AppUtils.isBlank(sharePic)) {
						sharePic = sharePicDefault;
					}
					intent.putExtra("sharePic", sharePic);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Goes up by one on every uploadPicture call and is put into the saved file name, so two
	 * pictures compressed within the same second get different names.
	 */
	public int uploadSeq = 0;

	/**
	 * Record and compressed file of the upload most recently started by uploadPicture.
	 */
	public SerialRecord currentPic = null;
	public String lastUploadPath = "";
	public class PicUploadCallback implements PicUploader.PicUploadListener {
		@Override
		public void onSuccess2(SerialRecord pictureItem, boolean waitProcess,
				String path) {

			if (isDestroyed(PostPerInfosActivity.this)) {
				return;
			}

			// path has the form "original&saved" that uploadPicture builds; a path without "&"
			// yields only the first part.
			String[] pathArray = path.split("&");
			String localPath = pathArray[0];
			String thumbPath = "";
			if (pathArray.length == 2) {
				thumbPath = pathArray[1];
			}

			for (int i = 0; i < picItems.size(); i++) {
				SerialRecord item = picItems.get(i);
				if (item != null) {
					// Records are matched by identity, not equals. If the record was removed from
					// picItems in the meantime, nothing happens and no further upload starts.
					if (item == pictureItem) {
						pictureItem.setState("2");
						// Starts the next record still in state "0", continuing the one-at-a-time
						// chain.
						for (int j = 0; j < picItems.size(); j++) {
							item = picItems.get(j);
							if (item != null && item.getState().equals("0")) {
								item.setState("1");
								uploadPicture(item, item.getLocalPath(), waitProcess);
								break;
							}
						}
						// The argument is not read; the count is recomputed from the states and
						// now includes this record.
						updatePicCountLabel(1);
						getPicAdapter(PostPerInfosActivity.this).notifyDataSetChanged();
						break;
					}
				}
			}
		}
		@Override
		public void onError(String string, SerialRecord pictureItem,
				boolean waitProcess, String path) {

			if (isDestroyed(PostPerInfosActivity.this)) {
				return;
			}

			String[] pathArray = path.split("&");
			String localPath = pathArray[0];
			String thumbPath = "";
			if (pathArray.length == 2) {
				thumbPath = pathArray[1];
			}
			for (int i = 0; i < picItems.size(); i++) {
				SerialRecord item = picItems.get(i);
				if (item != null) {
					if (item == pictureItem) {
						// A null message gets a generic upload-failed text; any other message is
						// shown as given.
						if (string == null) {
							navigateTo("图片上传失败，请稍后再试");
						} else {
							navigateTo(string);
						}
						// The failed record is removed, so it is neither counted nor sent with the
						// post. The chain then moves on to the next waiting record.
						picItems.remove(pictureItem);
						for (int j = 0; j < picItems.size(); j++) {
							item = picItems.get(j);
							if (item != null && item.getState().equals("0")) {
								item.setState("1");
								uploadPicture(item, item.getLocalPath(), waitProcess);
								break;
							}
						}
						getPicAdapter(PostPerInfosActivity.this).notifyDataSetChanged();
						break;
					}
				}
			}

		}
	}

	public synchronized void uploadPicture(SerialRecord item, String path,
			boolean waitProcess) {
		uploadSeq++;
		// A null path fails at once through onError, which drops the record and starts the next
		// one.
		if (path == null) {
			new PicUploadCallback().onError("获取图片失败", item, waitProcess, "");
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		// The name is the yyyyMMddHHmmss stamp, "_", uploadSeq and ".jpg". replaceLastPathSegment
		// then puts "_" after the last slash, so "dir/stamp_3.jpg" becomes "dir/_stamp_3.jpg".
		String nname = format.format(new Date(System.currentTimeMillis()));
		String savePath = PicturePicker.getSaveDir() + nname + "_"+uploadSeq+".jpg";
		savePath = replaceLastPathSegment(savePath, "/_");

		// The numeric argument is passed through to PicturePicker.compressAndSave; only its
		// boolean result is checked here.
		boolean isCompressed = PicturePicker.compressAndSave(path, savePath,
				3000.0F, false);
		if (isCompressed) {
			File pictureFile = new File(savePath);
			if (pictureFile.exists()) {

				// The thumbnail is made from the compressed copy, with "_small" after the last
				// slash. If that fails, the note keeps its earlier value.
				String thumbPath = replaceLastPathSegment(savePath, "/_small");
				if (PicturePicker.compressAndSave(savePath, thumbPath,
						100.0F, false)) {
					item.setNote(thumbPath);
				}

				item.setAvatar(savePath);

				currentPic = item;
				lastPicPath = path;

				lastUploadPath = savePath;

				// For picker uploads the original path is removed from the static selection;
				// camera uploads pass waitProcess true and leave it alone.
				if (! waitProcess) {
					if (PicSelection.paths.size() > 0) {
						PicSelection.paths.remove(path);
					}
				}
				// The uploader gets the record, a new callback, and both paths joined by "&",
				// which the callback splits again.
				uploader.uploadFile(publishBean.getUploadKey(), item, new PicUploadCallback(),
						waitProcess, path + "&" + savePath, "person_yellowpage");
				return;
			}
		}
		// Reached when compression fails or the compressed file does not exist.
		new PicUploadCallback().onError(null, item, waitProcess, path);
	}

	/**
	 * Replaces the last "/" with segment: "a/b/c.jpg" with "/_small" gives "a/b/_smallc.jpg". A
	 * path with no slash makes lastIndexOf return -1, and StringBuffer.replace throws
	 * StringIndexOutOfBoundsException.
	 */
	public String replaceLastPathSegment(String path, String segment) {
		StringBuffer sb = new StringBuffer();
		int lastSlash = path.lastIndexOf("/");
		sb.append(path);
		sb.replace(lastSlash, lastSlash + 1, segment);
		return sb.toString();
	}

	/**
	 * Linear scan of selectedPaths using equals; blank entries are skipped, so a blank picPath
	 * never matches.
	 */
	public boolean hasSelectedPath(String picPath) {
		String temp;
		int length = selectedPaths.size();
		for (int i = 0; i < length; i++) {
			temp = selectedPaths.get(i);
			if (AppUtils.isNotBlank(temp)) {
				if (temp.equals(picPath)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean fromCameraStart = false;
	public String lastPopName = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance returns right after super.onCreate and skips every step below,
		// including setContentView.
		if (savedInstanceState != null) {
			return;
		}
		MyApplication.getInstance().registerActivityClass(PostPerInfosActivity.class);
		// When external storage is mounted, files left in the post image directory are deleted and
		// their MediaStore rows removed. The "%" makes the LIKE match every _data path under that
		// directory, and delete failures are ignored.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String path = AppConstants.POST_IMAGE_DIR;
			File dir = new File(path);
			if (dir.exists()) {
				File[] files = dir.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					files[i].delete();
				}
				try {
					String query = "_data LIKE ?";
					this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, query, new String[]{path + "%"});
				} catch (Exception e) {
				}
			}
		}
		setContentView(R.layout.act_post_per_infos);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.bindActivity(PostPerInfosActivity.this);
		setImmersionBarConfig(helper);
		MyApplication.getInstance().addActivity(PostPerInfosActivity.this);
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		userPrefs = new PrefsStore(this);
		if ((! userPrefs.get("uid").equals("") && ! userPrefs.get("loginautokey").equals(""))) {
			wasLoggedIn = true;
		} else {
			wasLoggedIn = false;
		}
		PostPerInfosActivity.instance = this;
		fromPush = getIntent().getBooleanExtra("isPush", false);
		// 修改照片相关参数
		ImageGridActivity.clearOnConfirm = false;
		ImageGridActivity.maxSinglePick = 9;
		ImageGridActivity.maxTotalPick = 30;//最多发布30张图片
		try {
			// The Places key comes from the manifest meta-data. Any failure is logged and leaves
			// placesClient null.
			apiKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.google.android.geo.API_KEY");
			if (! Places.isInitialized()) {
				Places.initialize(getApplicationContext(), apiKey);
			}
			placesClient = Places.createClient(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Order matters. loadIntentExtras creates the uploader, findViews creates the views and
		// picHelper, and initData needs all of them for the picture adapter and for filling the
		// form in edit mode.
		loadIntentExtras();
		findViews();
		bindListeners();
		initData();
		initTimePicker();
		String flag = userPrefs.get("person_emoji_tips");
		// The emoji tips popup appears while the stored flag is blank or "0". Posting on
		// titleLabel runs it after the view is attached, when it can serve as the anchor.
		if (AppUtils.isBlank(flag) || flag.equals("0")) {
			titleLabel.post(new Runnable() {
				@Override
				public void run() {
					new EmojiTipsPopup(PostPerInfosActivity.this).toggle(titleLabel);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// While savedState is set, nothing below runs.
		if (savedState != null) {
			return;
		}
		// submitPost removes the placeholder before handing picItems to PostPersonIntroActivity.
		// Coming back here appends it again, so the list ends with null.
		if (picItems.size() == 0 || picItems.get(picItems.size() - 1) != null) {
			if (picItems.size() == 0) {
				picItems.add(0, null);
			} else {
				picItems.add(picItems.size(), null);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set first so that callbacks still pending stop touching views.
		isDestroyed = true;
		if (savedState != null) {
			return;
		}
		// Clears the static picker selection, which outlives this activity.
		clearPicSelection();
		// unregisterReceiver throws if the receiver is not registered, so the call is wrapped.
		try {
			if (finishReceiver != null) {
				unregisterReceiver(finishReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != contentWebView) {
			contentWebView.destroyDrawingCache();
			contentWebView.removeAllViews();
			contentWebView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same unsaved-data check as the back button and does not call
		// super, so the default back handling in super.onKeyDown is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (validateInput()) {
				exitPage();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Resets the static PicSelection state; the end of loadSelectedPictures does the same three
	 * resets.
	 */
	public void clearPicSelection() {
		PicSelection.paths.clear();
		PicSelection.items.clear();
		PicSelection.count = 0;
	}
	/**
	 * 已选图片的数量显示。
	 */

    public void updatePicCountLabel(int defaultNum) {
        // Recounts finished uploads and shows how many more of the 30 are allowed. With 3
        // finished, the text is "还可上传27张图片", and the span from index 4 up to "张" colors "27".
        picCount = 0;
        for (int i = 0; i < picItems.size(); i++) {
            SerialRecord item = picItems.get(i);
            if (null != item) {
                if (item.getState().equals("2")) {
                    picCount++;
                }
            }
        }
        final int maxSelection = 30;
        final int left = maxSelection - picCount;
        String totalStr = "还可上传" + (left) + "张图片";
        SpannableString msp = new SpannableString(totalStr);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tabhost_yellow)),
                4, totalStr.indexOf("张"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        statusText.setText(msp);
    }

	public void applyPlaceSelection(String address, String city, String cityId) {
		// Raising the threshold while setting text keeps the new address from opening another
		// suggestion list; it drops back to 1 afterwards, and the cursor goes to the end.
		addressInput.setThreshold(1000);
		addressInput.setText(address);
		addressInput.setSelection(address.length());
		addressInput.setThreshold(1);
		cityLabel.setText(city);
		PostPerInfosActivity.this.categoryId = cityId;
	}

	/**
	 * Opens MyCamera with type "person".
	 */
	public void openCamera() {
		Intent intent = new Intent(PostPerInfosActivity.this, MyCamera.class);
		intent.putExtra("type", "person");
		startActivity(intent);
	}

	/**
	 * flag indexes both region arrays. Index 0 shows the required-region message, yet its label
	 * and id are still applied.
	 */
	public void selectCategory(int flag) {
		if (flag == 0) {
			navigateTo("该分类区域必填");
		}
		cityLabel.setText(YellowPageData.areaNamesWithPrompt[flag]);
		categoryId = YellowPageData.areaIdsWithPrompt[flag];
	}

	/**
	 * A camera file is inserted before the placeholder in state "1" and uploaded at once with
	 * waitProcess true, so PicSelection is left untouched. A blank path only shows an error.
	 */
	public void addTakenPhoto(String filePath) {
		pendingPicCount = 1;
		if (AppUtils.isNotBlank(filePath)) {
			hasPendingPic = true;
			lastPicPath = filePath;
			takenPhotoPath = filePath;
			SerialRecord item = new SerialRecord();
			item.setLocalPath(filePath);
			item.setAvatar(filePath);
			item.setNote(filePath);
			item.setState("1");
			picItems.add(picItems.size() - 1, item);
			uploadPicture(item, item.getLocalPath(), true);
			picAdapter.notifyDataSetChanged();
		} else {
			navigateTo("拍照失败");
		}
	}

	public void submitPost(boolean triggerCheck, boolean submitInfo) {
		submitInfoFlag = submitInfo;
		final HashMap<String, String> params = publishBean.getParams();
		// The session id is sent only when uid, loginautokey and userSessionID are all stored.
		if (! userPrefs.get("uid").equals("") && ! userPrefs.get("loginautokey").equals("")
			&&	! userPrefs.get("userSessionID").equals("")) {
			params.put("sessionid", userPrefs.get("userSessionID"));
		}
		if (submitInfo) {
			params.put("submitinfo", "1");
		} else {
			params.put("submitinfo", "0");
		}
		// Confirmation is asked only when no upload has finished and the caller requests the
		// check; the auto-login resend passes false and skips it.
		if ((picCount <= 0) && triggerCheck) {
			// 没有图片时先确认是否继续发布
			final ConfirmDialog confirmDialog = new ConfirmDialog(this);
			confirmDialog.setMessage("\n您的广告还没有添加任何照片\n建议至少上传1张以提高广告效果\n点 Ok 继续发布，点 Cancel 返回修改\n");
			confirmDialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmDialog.dismiss();
				}
			});
			confirmDialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmDialog.dismiss();
					if (PostPerInfosActivity.getPublishBean(PostPerInfosActivity.this).isEdit()) {//编辑时判断
						String sortId = PostPerInfosActivity.getPublishBean(PostPerInfosActivity.this).getSortFlag();
						// In edit mode with sort flag "1", the post goes on to
						// PostPersonIntroActivity instead of being saved here.
						if (AppUtils.isNotBlank(sortId) && sortId.equals("1")) {
							// 商家分类广告，传回一些数据给PostPersonIntroActivity
							Intent intent = new Intent(PostPerInfosActivity.this, PostPersonIntroActivity.class);
							intent.putExtra("category", PostPerInfosActivity.getCategory(PostPerInfosActivity.this));
							intent.putExtra("publishBean", PostPerInfosActivity.getPublishBean(PostPerInfosActivity.this));
							intent.putExtra("head_title", PostPerInfosActivity.getHeadTitle(PostPerInfosActivity.this));
							intent.putExtra("userid", PostPerInfosActivity.getUserId(PostPerInfosActivity.this));
							// The trailing null placeholder is removed before the list is passed
							// on; onResume appends it again on return.
							if (picItems.size() > 0) {
								picItems.remove(picItems.size() - 1);
							}
							intent.putExtra("picItemList", picItems);
							startActivity(intent);
							return;
						} else {
							//编辑
							params.put("editKey", PostPerInfosActivity.getPublishBean(PostPerInfosActivity.this).getEditKey());
							params.put("infoid", PostPerInfosActivity.getPublishBean(PostPerInfosActivity.this).getInfoId());
							params.put("controlAction", "infos/saveEdit5.6");
							PostPerInfosActivity.this.showLoadingDialog("修改中...");
						}
					} else {//新增时判断
						// A non-blank limit prompt from AppUtils stops a new post before any
						// request is sent.
						String prompt = AppUtils.getPublishLimitPrompt(PostPerInfosActivity.this);
						if (AppUtils.isNotBlank(prompt)) {
							PostPerInfosActivity.this.navigateTo(prompt);
							return;
						}
						params.put("controlAction", "infos/saveAdd5.6");
						PostPerInfosActivity.this.showLoadingDialog("发布中...");
					}
					// The loading dialog cannot be cancelled, and submitting blocks onClick until
					// PublishCallback clears it.
					PostPerInfosActivity.this.setDialogCancelable(false);
					PostPerInfosActivity.this.setDialogBackKeyListener();
					PostPerInfosActivity.setSubmitting(PostPerInfosActivity.this, true);
					PostPerInfosActivity activity = PostPerInfosActivity.this;
					// Publish requests use a 40-second timeout.
					HttpHelper.postDefault(activity, params, 40 * 1000, activity.new PublishCallback());
				}
			});
		} else {
			// Without the prompt, an edit with finished uploads goes on to
			// PostPersonIntroActivity. A new post with finished uploads that passes the limit
			// check goes there too. Otherwise the post is saved here with saveEdit5.6 or
			// saveAdd5.6.
			if (publishBean.isEdit()) {//编辑时判断
				if (picCount > 0) {
					Intent intent = new Intent(this, PostPersonIntroActivity.class);
					intent.putExtra("category", category);
					intent.putExtra("publishBean", publishBean);
					intent.putExtra("head_title", headTitle);
					intent.putExtra("userid", userId);
					if (picItems.size() > 0) {
						picItems.remove(picItems.size() - 1);
					}
					intent.putExtra("picItemList", picItems);
					startActivity(intent);
					return;
				} else {
					//编辑
					params.put("editKey", publishBean.getEditKey());
					params.put("infoid", publishBean.getInfoId());
					params.put("controlAction", "infos/saveEdit5.6");
					showLoadingDialog("修改中...");
				}
			} else {//新增时判断
				String prompt = AppUtils.getPublishLimitPrompt(this);
				if (AppUtils.isNotBlank(prompt)) {
					navigateTo(prompt);
					return;
				}
				if (picCount > 0) {
					Intent intent = new Intent(this, PostPersonIntroActivity.class);
					intent.putExtra("category", category);
					intent.putExtra("publishBean", publishBean);
					intent.putExtra("head_title", headTitle);
					intent.putExtra("userid", userId);
					if (picItems.size() > 0) {
						picItems.remove(picItems.size() - 1);
					}
					intent.putExtra("picItemList", picItems);
					startActivity(intent);
					return;
				}
				params.put("controlAction", "infos/saveAdd5.6");
				showLoadingDialog("发布中...");
			}
			setDialogCancelable(false);
			setDialogBackKeyListener();
			submitting = true;
			HttpHelper.postDefault(PostPerInfosActivity.this, params, 40 * 1000, new PublishCallback());

		}
	}

	@Override
	public void onClick(View v) {
		// 保存时不接受新操作
		if (submitting) {
			return;
		}
		if (publishBean.getCategoryId().equals("164")) {
			startTime = startDateText.getText().toString().trim();
			if (startTime.equals("请填写")) {
				startTime = "";
			}
			endTime = endDateText.getText().toString().trim();
			if (endTime.equals("请填写")) {
				endTime = "";
			}
		}
		// regionStr stays null until initData has run, which turns off the region check below.
		String regionStr = null, addressTxt = addressInput.getText().toString().trim();
		if (initialized) {
			regionStr = categoryId;
		}
		// If neither address nor region is set, addressValue keeps what it held before, such as
		// the value loaded in edit mode.
		if (! addressTxt.equals("") || ! categoryId.equals("-1")) {
			addressValue = Pattern.compile(";#;|@#@").matcher(addressTxt).replaceAll("") + "@#@" + categoryId;
		}
		String picpath = "";
		// The loop stops before the last element, which must be the null placeholder. The joined
		// string then loses its last three characters.
		for (int i = 0; i < picItems.size() - 1; i++) {
			picpath = picpath + picItems.get(i).toSimpleString();
		}
		if (! picpath.equals("")) {
			picpath = picpath.substring(0, picpath.length() - 3);
		}
		System.out.println("picpath = " + picpath);
		titleValue = titleInput.getText().toString().trim();
		contactValue = contactInput.getText().toString().trim();
		priceValue = priceInput.getText().toString().trim();
		String sortId = publishBean.getSortFlag();
		if (! AppUtils.isNotBlank(sortId) || ! sortId.equals("1")) {
			contentValue = contentInput.getText().toString().trim();
		}
		phoneValue = phoneInput.getText().toString().trim();
		emailValue = emailInput.getText().toString().trim();
		qqValue = qqInput.getText().toString().trim();
		wechatValue = wechatInput.getText().toString().trim();
		if (v.getId() == R.id.btn_left) {
			if (validateInput()) {
				exitPage();
			}
			return;
		}
		// A user who was logged in when the form opened but whose uid or loginautokey has since
		// been cleared is sent to LoginAct.
		if (wasLoggedIn && (userPrefs.get("uid").equals("") || userPrefs.get("loginautokey").equals(""))) {
			startActivity(new Intent(this, LoginAct.class));
			return;
		}
		if (! isLoggedIn()) {
			openLogin();
			return;
		}
		// 有图片在上传时，需要等待图片上传完毕后发布
		if (PicUploader.uploading) {
			navigateTo("图片正在上传...");
			return;
		}
		boolean shouldWait = false;
		for (int i = 0; i < picItems.size(); i++) {
			SerialRecord item = picItems.get(i);
			if (item != null && ! item.getState().equals("2")) {
				shouldWait = true;
				break;
			}
		}
		if (shouldWait) {
			ToastUtil.show(PostPerInfosActivity.this, "图片正在上传...");
			return;
		}
		// Checks run in a fixed order, and the first failure shows its message and stops: title,
		// content, pictures, contact, price, address, region, times, phone or email, then formats.
		if (titleValue.equals(""))	{
			navigateTo("标题、补充说明、（电话或电子邮件）必须填写！");
			return;
		} else if (titleValue.length() < 3) {
			navigateTo("标题最低3个字符");
			return;
		}
		// Content of at least 10 characters is required only for new posts; edits skip this check.
		if (! publishBean.isEdit()) {
			if (contentValue.equals("")) {
				navigateTo("标题、补充说明、（电话或电子邮件）必须填写！");
				return;
			}
			if (contentValue.length() < 10) {
				navigateTo("补充说明最低10个字符");
				return;
			}
		}
		sortId = publishBean.getSortId();
		// Sort ids "213" and "44" also need at least one finished upload and, further down, a
		// non-blank address.
		if (AppUtils.isNotBlank(sortId) && (sortId.equals("213") || sortId.equals("44"))) {
			if (picCount <= 0) {
				navigateTo("请至少上传一张图片");
				return;
			}
		}
        //联系人
        if (AppUtils.isBlank(contactValue)) {
            navigateTo("请填写联系人");
            return;
        } else if (contactValue.length() > 50) {
            navigateTo("联系人最大长度50个字符");
            return;
        }
		//价格
		if (! priceValue.equals("") && ! Pattern.compile("^[0-9]+(\\.[0-9]{1,2})?$").matcher(priceValue).matches()) {
			// Price is optional. When given, it must be digits optionally followed by a dot
			// and one or two digits, e.g. 300 or 12.5.
			navigateTo("请填写正确的价格,最多只能有2位小数");
			return;
		}
		if (AppUtils.isNotBlank(sortId) && (sortId.equals("213") || sortId.equals("44"))) {
			if (AppUtils.isBlank(addressTxt)) {
				navigateTo("请填写地址");
				return;
			}
		}
		//区域
		if (null != regionStr && regionStr.equals("-1")) {
			navigateTo("该分类区域必选");
			return;
		}
		// 只有类型164才需要时间
		if (null != startTime && null != endTime) {
			if (startTime.equals("") || endTime.equals("")) {
                navigateTo("请填写活动开始和结束的时间。");
                return;
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date startDate = null, endDate = null;
                try {
                    startDate = formatter.parse(startTime);
                    endDate = formatter.parse(endTime);
                    if (endDate.before(startDate) || endDate.equals(startDate)) {
                        navigateTo("结束时间不能小于或等于开始的时间。");
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
		}
        //电话和邮箱
        if (phoneValue.equals("") && emailValue.equals("")) {
            navigateTo("电话或电子邮件必须填写一样!");
            return;
        }
        //电话
        if (! phoneValue.equals("")) {
            // Ten digits with optional dashes after the third and sixth: "123-456-7890" and
            // "1234567890" pass, "123 456 7890" fails.
            if (!Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$").matcher(phoneValue).matches()) {
                navigateTo("请输入正确的电话号码。");
                return;
            }
        }
        //邮箱
        if (! emailValue.equals("")) {
            if (! Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$").matcher(emailValue).matches()) {
                navigateTo("请输入正确的电子邮件!   如：admin@admin.com");
                return;
            }
        }
        //qq
        if (! qqValue.equals("")) {
            // A QQ number must be 4 to 11 digits without a leading zero: "10001" passes, "0123"
            // fails.
            if (! Pattern.compile("^[1-9][0-9]{3,10}$").matcher(qqValue).matches()) {
                navigateTo("请输入正确的QQ号码~");
                return;
            }
        }
		// A 16-character value is split into the 10-character date and the 5-character time after
		// the space; any other length is stored whole as the date with an empty time. The local
		// startTime and endTime below hide the fields of the same name.
		if (null != startTime && null != endTime) {
			if (AppUtils.isNotBlank(startTime)) {
				String startDate = startTime;
				String startTime = "";
				if (startDate.length() == 16) {
					startTime = startDate.substring(11);
					startDate = startDate.substring(0, 10);
				}
				publishBean.setStartDate(startDate);
				publishBean.setStartTime(startTime);
			} else {
				publishBean.setStartDate("");
				publishBean.setStartTime("");
			}
			if (AppUtils.isNotBlank(endTime)) {
				String endDate = endTime;
				String endTime = "";
				if (endDate.length() == 16) {
					endTime = endDate.substring(11);
					endDate = endDate.substring(0, 10);
				}
				publishBean.setEndDate(endDate);
				publishBean.setEndTime(endTime);
			} else {
				publishBean.setEndDate("");
				publishBean.setEndTime("");
			}
		}
		publishBean.setTitle(titleValue);
		publishBean.setContact(contactValue);
		publishBean.setPrice(priceValue);
		publishBean.setAddress(addressValue);
		publishBean.setContent(contentValue);
		publishBean.setPhone(phoneValue);
		publishBean.setEmail(emailValue);
		publishBean.setQq(qqValue);
		publishBean.setWechat(wechatValue);
		// submitPost then takes its request parameters from publishBean.getParams().
		publishBean.setPicPaths(picpath);
		// triggerCheck true lets submitPost ask before publishing without pictures.
		submitPost(true, false);
	}

	/**
	 * The static accessors below read or write fields of the given activity; the setters return
	 * the value they store.
	 */
	public static LayoutChangeHandler getLayoutHandler(PostPerInfosActivity activity) {
		return activity.layoutChangeHandler;
	}

	/**
	 * Swaps the fixed bottom bar and the publish button inside the scroll view. When the keyboard
	 * hides, the bottom bar shows; when it shows, the scroll-view button takes its place.
	 */
	public class LayoutChangeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			//键盘按下或收起，需要调整布局
			if (msg.what == MSG_RESIZE) {
				if (msg.arg1 == 1) {//键盘隐藏
					PostPerInfosActivity.getBottomLayout(PostPerInfosActivity.this).setVisibility(View.VISIBLE);
					PostPerInfosActivity.getScrollPublishLayout(PostPerInfosActivity.this).setVisibility(View.GONE);
				} else {//键盘显示
					PostPerInfosActivity.getBottomLayout(PostPerInfosActivity.this).setVisibility(View.GONE);
					PostPerInfosActivity.getScrollPublishLayout(PostPerInfosActivity.this).setVisibility(View.VISIBLE);
				}
			}
			super.handleMessage(msg);
		}
	}

	public static AutoCompleteTextView getAddressInput(PostPerInfosActivity activity) {
		return activity.addressInput;
	}

	public static String getHeadTitle(PostPerInfosActivity activity) {
		return activity.headTitle;
	}

	public static String getUserId(PostPerInfosActivity activity) {
		return activity.userId;
	}

	public static boolean setSubmitting(PostPerInfosActivity activity, boolean value) {
		activity.submitting = value;
		return value;
	}

	public static PrefsStore getUserPrefs(PostPerInfosActivity activity) {
		return activity.userPrefs;
	}

	public static boolean isSubmitInfoFlag(PostPerInfosActivity activity) {
		return activity.submitInfoFlag;
	}

	public static String getPassword(PostPerInfosActivity activity) {
		return activity.password;
	}

	public static String setPassword(PostPerInfosActivity activity, String value) {
		activity.password = value;
		return value;
	}

	public static String getAdId(PostPerInfosActivity activity) {
		return activity.adId;
	}

	public static String setAdId(PostPerInfosActivity activity, String value) {
		activity.adId = value;
		return value;
	}

	public static String getTipsText(PostPerInfosActivity activity) {
		return activity.tipsText;
	}

	public static String setTipsText(PostPerInfosActivity activity, String value) {
		activity.tipsText = value;
		return value;
	}

	public static String getTitleText(PostPerInfosActivity activity) {
		return activity.titleValue;
	}

	public static String getContentText(PostPerInfosActivity activity) {
		return activity.contentValue;
	}

	public static InputMethodManager getInputMethodManager(PostPerInfosActivity activity) {
		return activity.inputMethodManager;
	}

	public static JSONObject setPayResponse(PostPerInfosActivity activity, JSONObject value) {
		activity.payResponse = value;
		return value;
	}

	public static void refreshProfile(PostPerInfosActivity activity) {
		activity.fetchProfile();
	}

	public static EditText getContactInput(PostPerInfosActivity activity) {
		return activity.contactInput;
	}

	public static EditText getEmailInput(PostPerInfosActivity activity) {
		return activity.emailInput;
	}

	public static EditText getPhoneInput(PostPerInfosActivity activity) {
		return activity.phoneInput;
	}

	public static EditText getWechatInput(PostPerInfosActivity activity) {
		return activity.wechatInput;
	}

	public static EditText getQqInput(PostPerInfosActivity activity) {
		return activity.qqInput;
	}

	public static PushImageAdapter getPicAdapter(PostPerInfosActivity activity) {
		return activity.picAdapter;
	}

	public static TextView getDateTextView(PostPerInfosActivity activity) {
		return activity.dateDisplay;
	}

	public static TextView setDateTextView(PostPerInfosActivity activity, TextView value) {
		activity.dateDisplay = value;
		return value;
	}

	public static SimpleDateFormat getDateFormat(PostPerInfosActivity activity) {
		return activity.dateFormat;
	}

	public PlaceAutocompleteAdapter placesAdapter;

	public static PlaceAutocompleteAdapter getPlacesAdapter(PostPerInfosActivity activity) {
		return activity.placesAdapter;
	}

	public static Calendar getCalendar(PostPerInfosActivity activity) {
		return activity.calendar;
	}

	public static LoadingDialog getTimePicker(PostPerInfosActivity activity) {
		return activity.timePicker;
	}

	public static QuietDatePickerDialog getDatePicker(PostPerInfosActivity activity) {
		return activity.datePicker;
	}

	public static QuietDatePickerDialog setDatePicker(PostPerInfosActivity activity, QuietDatePickerDialog value) {
		activity.datePicker = value;
		return value;
	}

	public static int setPendingPicCount(PostPerInfosActivity activity, int value) {
		activity.pendingPicCount = value;
		return value;
	}

	public static boolean setHasPendingPic(PostPerInfosActivity activity, boolean value) {
		activity.hasPendingPic = value;
		return value;
	}

	public static LinearLayout getBottomLayout(PostPerInfosActivity activity) {
		return activity.bottomLayout;
	}

	public static LinearLayout getScrollPublishLayout(PostPerInfosActivity activity) {
		return activity.scrollPublishLayout;
	}

	/**
	 * Reads the flag set in onDestroy. This is a static method taking an activity, separate from
	 * Activity.isDestroyed().
	 */
	public static boolean isDestroyed(PostPerInfosActivity activity) {
		return activity.isDestroyed;
	}

	public static PlacesClient getPlacesClient(PostPerInfosActivity activity) {
		return activity.placesClient;
	}

	public static TextView getCityTextView(PostPerInfosActivity activity) {
		return activity.cityLabel;
	}

	public static PublishInfo getPublishBean(PostPerInfosActivity activity) {
		return activity.publishBean;
	}

	/**
	 * When the form came from a push and the application's activity list holds at most one entry,
	 * TabHostAct is started with FLAG_ACTIVITY_CLEAR_TOP before finishing.
	 */
	public final void exitPage() {
		// 检查返回事件
		if (fromPush && MyApplication.activityList.size() <= 1) {
			Intent intent = new Intent(this, TabHostAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Called by the discard dialog's confirm button.
	 */
	public static void closeActivity(PostPerInfosActivity activity) {
		activity.exitPage();
	}

	public static String getCategory(PostPerInfosActivity activity) {
		return activity.category;
	}

	/**
	 * Only prints the failure message; nothing else reacts to it.
	 */
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		System.out.println("print info connectionResult = " + connectionResult.getErrorMessage());
	}
}

/*
 * Collects a new shop listing (name, category, city, address and photos) and passes it on as a
 * PlaceInfo to PostShopActivity_Two. Photos sit in picList as SerialRecord entries whose state
 * strings "0", "1" and "2" drive a one-at-a-time upload chain: loadPendingPics or addCapturedPic
 * start one upload, and PicUploadCallback starts the next record still in "0". picList always ends
 * with a null placeholder, so loops stop at size()-1 and new records are inserted at size()-1.
 * Picking an address suggestion fetches the place through Google Places and fills the address and
 * city. onCreate must run readIntentExtras before initViews, and initViews before initAreaPicker
 * and registerPicReceiver, because each step uses objects the one before it creates.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.config.MyApplication;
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

import app.adapter.PicGridAdapter2;
import app.adapter.PlaceAutocompleteAdapter2;
import builder.TimePickerBuilder;
import app.config2.AppConstants;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;
import app.dialog.ConfirmDialog;
import listener.OnTimeChangedListener;
import listener.OnTimeSelectListener;
import model.ActivityHelper;
import app.model.ListRecord;
import app.model.PlaceInfo;
import app.model.SerialRecord;
import app.model.ShopTimeSlot;
import callback.ResultCallback;
import app.popup.ShopAreaChooserPopup;
import app.popup.ShopTypePopup2;
import picker.PicSelection;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PicUploader;
import app.util.PicturePicker;
import app.util.PrefsStore;
import app.util.ToastUtil;
import pickerview.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen whose views, upload queue and form values are public fields shared by its inner
 * callbacks and listeners. Every asynchronous callback checks destroyed before touching them.
 */
public class PostShopActivity extends BaseFragment implements OnClickListener {

	/**
	 * Static reference to the most recently created screen, assigned in onCreate.
	 */
	public static PostShopActivity instance;
	public static final int REQUEST_PICK = 1;
	public static final int REQUEST_CAMERA = 2;
	public static final int RESULT_OK_CODE = 1;
	public MyGridView picGrid;
	public PrefsStore userPrefs;
	public LoadingDialog timePicker;
	public ScrollView scrollView;
	public ShopTypePopup2 typePicker;
	public TextView typeText;
	public RelativeLayout typeLayout, btnLeft, btnRight;
	public RelativeLayout areaLayout;
	public TextView areaText;
	public TextView timeText;
	public EditText shopNameEdit;
	public AutoCompleteTextView addressEdit;
	public Button submitButton;
	public TextView tvTitle;
	public TextView tvRight;
	public PicGridAdapter2 picAdapter;
	public TextView numStatus;
	public String currentPath;
	public PlaceAutocompleteAdapter2 cityAdapter;
	public InputMethodManager inputMethodManager;
	public GoogleApiClient googleApiClient;
	/**
	 * "-1" or blank means no city has been chosen. validateForm rejects both values and canLeave
	 * ignores them.
	 */
	public String cityId = "-1";
	public LinearLayout noPicLayout;
	public LinearLayout scrollContent;

	/**
	 * Photo records followed by one trailing null placeholder, which registerPicReceiver appends.
	 * Index-based loops and inserts account for this extra last slot.
	 */
	public ArrayList<SerialRecord> picList;

	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	// 提交标识
	public boolean submitting = false;
	/**
	 * Set to 1 for a camera shot and to the gallery selection size in loadPendingPics.
	 */
	public int pendingPicCount = 0;
	public SerialRecord currentPic = null;
	public boolean picLoading = false;
	public String lastPicPath = "";
	public int picIndex = 0;
	public String addressInput;
	public String shopName;
	public boolean isPush = false;
	public String userId = "";
	public String lastSavedPath = "";

	/**
	 * List searched by containsPath; blank entries never match.
	 */
	public ArrayList<String> picPaths = new ArrayList<>();

	/**
	 * Set first in onDestroy. Places, login, upload and delayed callbacks return early once it is
	 * true, so late results never touch released views.
	 */
	public boolean destroyed = false;
	public PicturePicker picHelper;
	public PicUploader picUploader;
	/**
	 * Filled by updateCategoryText. Title holds the root category id, note its display name, items
	 * the selected labels and tags the selected ids.
	 */
	public ListRecord categoryInfo = new ListRecord();
	public PlacesClient placesClient;
	public String apiKey = "";
	public PlaceInfo publishBean;
	public LinearLayout addressLayout;
	public boolean loggedIn = false;
	public String picName = "";
	public String selectedCityName;
	/**
	 * Recomputed by updatePicCountText as the number of records in state "2". canLeave treats any
	 * positive value as unsaved input.
	 */
	public int picCount;
	public String pageTitle = "";

	/**
	 * Receives "ImgDeleted" broadcasts (registered in registerPicReceiver). It only reacts when
	 * the "activity" extra equals this class name; it then recounts uploaded photos and toggles
	 * the grid.
	 */
	public BroadcastReceiver picDeletedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actName = PostShopActivity.this.getClass().getName();
			String intentAct = intent.getStringExtra("activity");
			if (intentAct.equals(actName)) {
				updatePicCountText(-1);
				updateGridVisibility();
			}
		}
	};
	public boolean picReceiverRegistered;

	/**
	 * Handles a tap on an address suggestion. It hides the keyboard, fetches only the address and
	 * address-component fields for the chosen place id, and hands the Place to
	 * AppUtils.resolvePlaceAddress. That method's handler message with what 2 carries chooseCity,
	 * chooseCityId and chooseAddress in its Bundle.
	 */
	public AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			inputMethodManager.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);

			FetchPlaceRequest request = FetchPlaceRequest.newInstance(cityAdapter.getItem(position).getPlaceId(),
					Arrays.asList(Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS));
			placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
				@Override
				public void onSuccess(FetchPlaceResponse response) {
					if (destroyed) {
						return;
					}
					Place place = response.getPlace();
					if (place != null) {
						// The Handler is created on the thread running the Task success listener,
						// which by default is the main thread, so handleMessage may update views.
						AppUtils.resolvePlaceAddress(PostShopActivity.this, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (destroyed) {
									return;
								}
								super.handleMessage(msg);
								if (msg.what == 2) {
									Bundle data = msg.getData();
									String city = data.getString("chooseCity");
									String chosenCityId = data.getString("chooseCityId");
									String address = data.getString("chooseAddress");
									// A null city leaves the form unchanged, even if an address
									// was resolved.
									if (city != null) {
										setAddressAndCity(address, city, chosenCityId);
									}
								}
							}
						}, place);
					}
				}
			});
		}
	};

	// 数字输入限制：整数最多5位，小数最多1位
	public InputFilter decimalInputFilter = new InputFilter() {
		// Returning null accepts the edit and returning "" rejects it. A "." typed into an empty
		// field becomes "0.". A multi-character insert such as a paste is accepted only into an
		// empty field, with at most one dot, at most 5 integer digits and 1 decimal digit. For
		// example, "123.45" splits into ["123","45"] and is rejected because the decimal part has
		// 2 digits.
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (dest.length() == 0 && source.equals(".")) {
				return "0.";
			}
			String destText = dest.toString();
			String sourceText = source.toString();
			if (AppUtils.isNotBlank(sourceText) && sourceText.length() >= 2) {
				if (!AppUtils.isBlank(destText)) {
					return "";
				}
				String[] sourceParts = sourceText.split("\\.");
				if (sourceParts != null) {
					if (sourceParts.length > 2) {
						return "";
					}
					if (sourceParts.length == 1) {
						if (sourceParts[0].length() > 5) {
							return "";
						}
					} else if (sourceParts.length == 2 && (sourceParts[0].length() > 5 || sourceParts[1].length() > 1)) {
						return "";
					}
				}
			}
			// Checks for single keystrokes. With dest "12.3", typing at the end gives
			// dest.length()-dstart = 4-4 = 0 < 2, so it is refused. Typing at dstart 1 (before the
			// dot) gives 3, which is allowed while the integer part has fewer than 5 digits. split
			// drops trailing empty strings, so "12." yields ["12"] and falls to the else branch.
			String[] destParts = destText.split("\\.");
			if (destParts.length > 1) {
				String integerPart = destParts[0];
				if (destParts[1].length() >= 1 && dest.length() - dstart < 2) {
					return "";
				}
				if (dest.length() - dstart >= 2 && integerPart.length() >= 5) {
					return "";
				}
			} else if (destParts[0].length() >= 5 && !source.equals(".") && !destText.contains(".")) {
				return "";
			}
			return null;
		}
	};

	/**
	 * The clear button is visible only while the field has text. Clicking it focuses and empties
	 * the field, which fires onTextChanged and hides the button again.
	 */
	public final void bindClearButton(final EditText input, final LinearLayout clearButton) {
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!input.getText().toString().equals("")) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});
		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				input.requestFocus();
				input.setText("");
			}
		});
	}

	/**
	 * PicSelection's selection is static and shared with the picker screens. Resetting it here
	 * keeps a later picker session from starting with this screen's leftovers.
	 */
	public void clearPicCache() {
		// 清理PicSelection中的数据
		PicSelection.selectedPaths.clear();
		PicSelection.selectedItems.clear();
		PicSelection.selectedCount = 0;
	}

	/**
	 * Runs validateForm without alerts only to dim or undim the button. The button stays
	 * clickable, and onClick re-validates with alerts.
	 */
	public void updateSubmitState() {
		if (validateForm(false)) {
			submitButton.setAlpha(1.0f);
		} else {
			submitButton.setAlpha(0.5f);
		}
	}

	/**
	 * The count is rebuilt from scratch by counting records in state "2"; the argument does not
	 * change the result. With 3 uploaded the text reads "还可上传27张图片", and the span runs from index
	 * 4, just after the four-character prefix, up to "张", colouring "27".
	 */
	public void updatePicCountText(int remove) {
		picCount = 0;
		for (int i = 0; i < picList.size(); i++) {
			SerialRecord picBean = picList.get(i);
			if (picBean == null) {
				continue;
			}
			if (picBean.getState().equals("2")) {
				picCount++;
			}
		}

		// 显示图片数量
		String numText = "还可上传" + (30 - picCount) + "张图片";
		SpannableString span = new SpannableString(numText);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tabhost_yellow)), 4,
				numText.indexOf("张"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		numStatus.setText(span);
	}

	/**
	 * Replaces the last "/" in source with target. For example, "/a/b/x.jpg" with "/_small"
	 * becomes "/a/b/_smallx.jpg".
	 */
	public String replaceLastSegment(String source, String target) {
		StringBuffer sb = new StringBuffer();
		int lastIndex = source.lastIndexOf("/");
		sb.append(source);
		sb.replace(lastIndex, lastIndex + 1, target);
		return sb.toString();
	}

	public boolean containsPath(String path) {
		int size = picPaths.size();
		for (int i = 0; i < size; i++) {
			String p = picPaths.get(i);
			if (AppUtils.isNotBlank(p) && p.equals(path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Besides validating, this refreshes addressInput, shopName and picName as side effects. It
	 * checks, in order, the shop name, the category (root id and at least one item) and the city;
	 * the address is not required. With showAlert set, the first failure shows a message and
	 * scrolls to its field.
	 */
	public final boolean validateForm(boolean showAlert) {
		addressInput = addressEdit.getText().toString().trim();
		shopName = shopNameEdit.getText().toString().trim();

		picName = "";
		// Stops before the placeholder. A later selected record overwrites picName from an earlier
		// one, so the last selected record wins.
		for (int i = 0; i < picList.size() - 1; i++) {
			if (picList.get(i).isSelected()) {
				picName = picList.get(i).getRecordId();
				if (AppUtils.isNotBlank(picName)) {
					int flag = picName.lastIndexOf("/");
					if (flag != -1) {
						picName = picName.substring(flag + 1);
					}
				} else {
					picName = "";
				}
			}
		}

		// With no selected record, the fallback is the entry just before the placeholder, which is
		// the newest photo. size() >= 2 guarantees at least one real record.
		if (AppUtils.isBlank(picName) && picList.size() >= 2) {
			picName = picList.get(picList.size() - 2).getRecordId();
			if (AppUtils.isNotBlank(picName)) {
				int flag = picName.lastIndexOf("/");
				if (flag != -1) {
					picName = picName.substring(flag + 1);
				}
			} else {
				picName = "";
			}
		}

		if (AppUtils.isBlank(shopName)) {
			if (showAlert) {
				navigateTo("请填写商户名");
				shopNameEdit.requestFocus();
				scrollView.scrollTo(0, (int) shopNameEdit.getY());
			}
			return false;
		}

		if (AppUtils.isBlank(categoryInfo.getTitle()) || AppUtils.isListEmpty(categoryInfo.getItems())) {
			if (showAlert) {
				navigateTo("请选择分类");
				scrollView.scrollTo(0, (int) typeLayout.getY());
			}
			return false;
		}

		if (AppUtils.isBlank(cityId) || cityId.equals("-1")) {
			if (showAlert) {
				navigateTo("请选择城市");
				scrollView.scrollTo(0, (int) areaLayout.getY());
			}
			return false;
		}

		return true;
	}

	/**
	 * Drives the upload chain. Success marks the item "2"; failure removes it. Either way, the
	 * first record still in "0" is moved to "1" and uploaded, so only one upload runs at a time.
	 * paths is "original&compressed" as built in uploadPicture.
	 */
	public class PicUploadCallback implements PicUploader.PicUploadListener {

		@Override
		public void onSuccess2(SerialRecord item, boolean compress, String paths) {
			if (destroyed) {
				return;
			}

			String[] ss = paths.split("&");
			String originPath = ss[0];
			String bigPic = "";
			if (ss.length == 2) {
				bigPic = ss[1];
			}

			// Matches by identity (==), so only the exact record object that finished is updated.
			for (int i = 0; i < picList.size(); i++) {
				SerialRecord picBean3 = picList.get(i);
				if (picBean3 == null) {
					continue;
				}
				if (picBean3 == item) {
					item.setState("2");
					// 取出下一个，处理
					for (int j = 0; j < picList.size(); j++) {
						SerialRecord picBean2 = picList.get(j);
						if (picBean2 == null) {
							continue;
						}
						if (picBean2.getState().equals("0")) {
							picBean2.setState("1");
							// The next upload reuses the compress flag of the one that just
							// finished.
							uploadPicture(picBean2, picBean2.getNickname(), compress);
							break;
						}
					}
					updatePicCountText(1);
					picAdapter.notifyDataSetChanged();
					break;
				}
			}

			updateGridVisibility();
		}

		@Override
		public void onError(String errorStr, SerialRecord item, boolean compress, String paths) {
			if (destroyed) {
				return;
			}

			String[] ss = paths.split("&");
			String path = ss[0];
			String bigPic = "";
			if (ss.length == 2) {
				bigPic = ss[1];
			}

			for (int i = 0; i < picList.size(); i++) {
				SerialRecord picBean = picList.get(i);
				if (picBean == null) {
					continue;
				}
				if (picBean == item) {
					if (errorStr == null) {
						navigateTo("图片上传失败，请稍后再试");
					} else {
						navigateTo(errorStr);
					}
					// Removing the record shifts later indices, which is why the inner loop
					// rescans from index 0.
					picList.remove(item);
					// 取出下一个，处理
					for (int j = 0; j < picList.size(); j++) {
						SerialRecord picBean2 = picList.get(j);
						if (picBean2 == null) {
							continue;
						}
						if (picBean2.getState().equals("0")) {
							picBean2.setState("1");
							uploadPicture(picBean2, picBean2.getNickname(), compress);
							break;
						}
					}
					// Recount after removal, so the remaining-slots text grows back by one.
					updatePicCountText(1);
					picAdapter.notifyDataSetChanged();
					break;
				}
			}

			updateGridVisibility();
		}

	}

	/**
	 * Binds the views and wiring. It needs placesClient to be set beforehand, because the
	 * autocomplete adapter receives it here. Suggestions are limited to addresses in country "CA".
	 * The grid stays hidden and the empty-photo layout shown until updateGridVisibility sees a
	 * real record. The submit button starts dimmed until the form validates.
	 */
	public void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scroll);

		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.INVISIBLE);

		tvRight = ((TextView) findViewById(R.id.tv_right));
		tvRight.setText("发布");
		tvTitle = ((TextView) findViewById(R.id.tv_title));

		areaLayout = (RelativeLayout) findViewById(R.id.rl_area);

		// 店铺所在的城市
		areaText = ((TextView) findViewById(R.id.shop_area));

		shopNameEdit = (EditText) findViewById(R.id.shop_name);

		addressEdit = (AutoCompleteTextView) findViewById(R.id.edit_address);

		addressEdit.setDropDownBackgroundResource(R.drawable.bg_white);// 下拉列表的背景色

		addressEdit.setDropDownAnchor(R.id.rl_address_line);

		addressEdit.setDropDownVerticalOffset(0); // 设置dropdowm与view的距离

		// A threshold of 1 asks for suggestions from the first typed character; setAddressAndCity
		// depends on restoring this value.
		addressEdit.setThreshold(1);
		/* 监听 item 点击事件 */
		addressEdit.setOnItemClickListener(mAutocompleteClickListener);
		/* 设置查询条件 */
		FindAutocompletePredictionsRequest.Builder predictionsRequestBuilder = FindAutocompletePredictionsRequest.builder()
				.//
						setCountry("CA")
				.//
						setTypeFilter(TypeFilter.ADDRESS);
		cityAdapter = new PlaceAutocompleteAdapter2(this, placesClient, null, predictionsRequestBuilder, "post_shop_address");
		/* 与AutoCompleteTextView绑定 */
		addressEdit.setAdapter(cityAdapter);

		numStatus = (TextView) findViewById(R.id.num_status);

		picHelper = new PicturePicker(this, "shop_post_pic");

		noPicLayout = (LinearLayout) findViewById(R.id.ll_no_pic);
		noPicLayout.setOnClickListener(this);

		noPicLayout.setVisibility(View.VISIBLE);

		picGrid = (MyGridView) findViewById(R.id.push_pic_gridview);
		picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		picGrid.setVisibility(View.GONE);

		scrollContent = (LinearLayout) findViewById(R.id.ll_publish_scrollview);
		scrollContent.setVisibility(View.VISIBLE);
		submitButton = (Button) findViewById(R.id.release_immediate_scrollview);
		submitButton.setOnClickListener(this);
		submitButton.setAlpha(0.5f);

		typeLayout = (RelativeLayout) findViewById(R.id.rl_shop_type);
		typeText = (TextView) findViewById(R.id.shop_type);
		typeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens or closes the category popup anchored at typeText. Its result is expected
				// through updateCategoryText.
				typePicker.toggle(typeText);
			}
		});

		// Each edit of the name or address re-evaluates the submit button's dimming.
		addInputWatcher(shopNameEdit);
		addInputWatcher(addressEdit);

		addressLayout = (LinearLayout) findViewById(R.id.ll_address);
	}

	public final void addInputWatcher(EditText input) {
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSubmitState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void finish() {
		// Drops this screen from the application's activity registry before finishing. The
		// slide-out animation mirrors the slide-in set in onCreate.
		MyApplication.getInstance().removeActivity(PostShopActivity.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * Does nothing unless isLoggedIn() is true. With a stored uid and loginautokey it runs
	 * autoLogin, and only result what 2 goes on to load the profile.
	 */
	public final void checkLogin() {
		if (!isLoggedIn())
			return;
		if (!userPrefs.getString("uid").equals("")
				&& !userPrefs.getString("loginautokey").equals("")) {
			AppUtils.autoLogin(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (destroyed) {
						return;
					}
					switch (msg.what) {
					case 0:
						break;
					case 1:
						break;
					case 2:
						if (destroyed) {
							return;
						}
						requestProfile();
						break;
					}
				}
			}, false);
		}
	}

	/**
	 * Posts public/getprofile with the stored session id and a 15 s timeout. ProfileCallback uses
	 * the answer to prefill the form.
	 */
	public final void requestProfile() {
		HashMap<String, String> params = new HashMap<>();
		params.put("sessionid", userPrefs.getString("userSessionID"));
		params.put("controlAction", "public/getprofile");
		HttpHelper.postDefault(this, params, 15000,
				new ProfileCallback());
	}

	public class ProfileCallback implements ResultCallback {

		public JSONArray dataArray;

		@Override
		public void handleErrorStr(String errorStr) {
			if (destroyed) {
				return;
			}
			if (errorStr.equals("forceloginauto")) { // 自动登录失效，需要重新登录
				// The stale session id is cleared before auto-login. A successful re-login (what
				// 2) repeats requestProfile.
				userPrefs.putString("userSessionID", "");
				AppUtils.autoLogin(PostShopActivity.this, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 0:
							break;
						case 1:
							break;
						case 2:
							requestProfile();
							break;
						}
					}

				}, false);
			}
		}

		@Override
		public void handleOkResult(JSONObject jsonObject) {
			if (destroyed) {
				return;
			}
			String name = null;
			try {
				name = jsonObject.getString("nickname");
				if (AppUtils.isNotBlank(name)) {
					shopNameEdit.setText(name);
				}

				// The value is not kept; the call only makes the remaining fields depend on
				// "mobile" being present.
				jsonObject.getString("mobile");
				String city = jsonObject.getString("city");
				if (AppUtils.isNotBlank(city)) {
					selectCityByName(city);
				}

				String address = jsonObject.getString("address");
				if (AppUtils.isNotBlank(address)) {
					addressEdit.setText(address);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void handleTimeOut() {
		}

		@Override
		public void handleUnknowResult(String result) {
		}

	}

	/**
	 * Synchronized, and picIndex++ gives each call a distinct file name. The original is
	 * compressed with limit 800 into the save dir, its bounds are read into level and tier, a 100
	 * thumbnail is stored as note, and the compressed file becomes avatar before upload. A null
	 * path, failed compression or missing output goes to onError, which removes the record and
	 * continues the chain.
	 */
	public synchronized void uploadPicture(final SerialRecord droidSerialPicHelper, final String picPath,
			final boolean needCompress) {
		picIndex++;
		final String path = picPath;
		if (path == null) {
			new PicUploadCallback().onError("获取图片失败", droidSerialPicHelper, needCompress, "");
			return;
		}
		updateGridVisibility();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String formatDate = sdf.format(new Date(System.currentTimeMillis()));
		String compressedPicPath = PicturePicker.getSaveDir() + formatDate + "_" + picIndex + ".jpg";
		// Puts "_" after the last "/" of the generated name, so compressed files start with "_"
		// and thumbnails with "_small_".
		compressedPicPath = replaceLastSegment(compressedPicPath, "/_");
		// 先压缩图片，然后上传
		if (PicturePicker.compressAndSave(path, compressedPicPath, 800f, false)) {
			File compressedPic = new File(compressedPicPath);

			if (compressedPic.exists()) {
				// 拿到宽高
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Only the image bounds are decoded, without allocating the bitmap, so outWidth
				// and outHeight are cheap to read.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(compressedPicPath, options);
				droidSerialPicHelper.setLevel(options.outWidth);
				droidSerialPicHelper.setTier(options.outHeight);
				// 创建一个小图
				String smallPath = replaceLastSegment(compressedPicPath, "/_small");
				if (PicturePicker.compressAndSave(compressedPicPath, smallPath, 100f, false)) {
					droidSerialPicHelper.setNote(smallPath);
				}

				droidSerialPicHelper.setAvatar(compressedPicPath);
				currentPic = droidSerialPicHelper;
				currentPath = path;
				lastSavedPath = compressedPicPath;
				// For gallery picks (needCompress false) the original path leaves
				// PicSelection.selectedPaths; camera shots keep the selection as is.
				if (!needCompress) {
					if (PicSelection.selectedPaths.size() > 0)
						PicSelection.selectedPaths.remove(path);
				}
				// The joined string "original&compressed" is split on "&" by PicUploadCallback.
				picUploader.uploadFile("0", droidSerialPicHelper, new PicUploadCallback(), needCompress,
						path + "&" + compressedPicPath, "shop_post_pic");
				return;
			}
		}
		new PicUploadCallback().onError(null, droidSerialPicHelper, needCompress, path);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When recreated from saved state, the method returns right after super, so none of the
		// setup below runs on that path.
		if (savedInstanceState != null) {
			return;
		}
		// 清除发帖变量,清理文件缓存
		MyApplication.getInstance().finishActivitiesOfClass(PostShopActivity.class);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String dirPath = AppConstants.POST_IMAGE_DIR;
			File sd = new File(dirPath);
			if (sd.exists()) {
				File files[] = sd.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					files[i].delete();
				}
				try {
					// The LIKE pattern ends in "%" to match every media row under the directory;
					// any failure here is ignored.
					String where = MediaStore.Images.Media.DATA + " LIKE '" + dirPath + "%'";
					getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, null);
				} catch (Exception e) {
				}
			}
		}
		setContentView(R.layout.act_post_shop_new);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		setImmersionBarConfig(activityHelper);
		MyApplication.getInstance().addActivity(this);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		userPrefs = new PrefsStore(this);
		if (!userPrefs.getString("uid").equals("")
				&& !userPrefs.getString("loginautokey").equals(""))
			loggedIn = true;
		else
			loggedIn = false;

		instance = this;
		// Read by returnHome to decide whether to reopen the main tabs.
		isPush = getIntent().getBooleanExtra("isPush", false);
		// Static picker settings applied before any picker opens: at most 9 images per pick and in
		// total.
		ImageGridActivity.clearOnConfirm = false;
		ImageGridActivity.maxSinglePick = 9;
		ImageGridActivity.maxTotalPick = 9;
		/* Google Places 地址自动补全 */
		try {
			// The API key comes from the manifest meta-data. Places is initialized once per
			// process, and any exception leaves placesClient unset.
			apiKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("com.google.android.geo.API_KEY");
			if (!Places.isInitialized()) {
				Places.initialize(getApplicationContext(), apiKey);
			}
			placesClient = Places.createClient(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Order matters: readIntentExtras creates picList and picUploader, and initViews creates
		// the views that initAreaPicker and registerPicReceiver use.
		readIntentExtras();
		initViews();
		initAreaPicker();
		registerPicReceiver();

		initTimePicker();
		typePicker = new ShopTypePopup2(this);

		// Without stored credentials a dialog offers login; "直接发布" only dismisses it and leaves
		// the user on the form.
		if (userPrefs.getString("uid").equals("") || userPrefs.getString("loginautokey").equals("")) {
			// 弹框提示未登录
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage("您未登录，登录后提交有效店铺可获得5金币奖励，是否登录？");
            dialog.setNegativeButton("去登录")
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent i = new Intent(PostShopActivity.this,LoginAct.class);
                            startActivity(i);
                        }
                    });
            dialog.setPositiveButton("直接发布").setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                        }
                    });
		}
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

	/**
	 * destroyed is set before anything else, so callbacks still in flight bail out. Unregistering
	 * is wrapped in try because unregisterReceiver throws IllegalArgumentException for a receiver
	 * that is not registered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		clearPicCache();
		if (savedState != null) {
			return;
		}
		try {
			if (picDeletedReceiver != null)
				unregisterReceiver(picDeletedReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a new SimpleDateFormat on every call instead of sharing the dateFormat field.
	 */
	public final String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(date);
	}

	/**
	 * size() > 1 means at least one real record besides the trailing placeholder.
	 */
	public void updateGridVisibility() {
		if (picList.size() > 1) {
			picGrid.setVisibility(View.VISIBLE);
			noPicLayout.setVisibility(View.GONE);
		} else {
			picGrid.setVisibility(View.GONE);
			noPicLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A selected date is written to timeText in dateFormat's pattern, but only while timeText is
	 * non-null.
	 */
	public final void initTimePicker() {

		timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				if (timeText != null) {
					timeText.setTextColor(getResources().getColor(R.color.post_person_text_color));
					timeText.setText(dateFormat.format(date));
				}
			}

		}).setTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(Date date) {
				Log.i("pvTime", "onTimeSelectChanged");
			}
		}).setType(new boolean[]{true, true, true, true, true, false}).setDialogMode(true)
				.build();

		// In dialog mode the content is stretched to full width at the bottom of the window with a
		// slide animation.
		Dialog mDialog = timePicker.getDialog();
		if (mDialog != null) {

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

			params.leftMargin = 0;
			params.rightMargin = 0;
			timePicker.getContentContainer().setLayoutParams(params);

			Window dialogWindow = mDialog.getWindow();
			if (dialogWindow != null) {
				dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);// 修改动画样式
				dialogWindow.setGravity(Gravity.BOTTOM);// 改成Bottom,底部显示
			}
		}

	}

	/**
	 * Missing extras are replaced with a fresh unpublished PlaceInfo and an empty list;
	 * picUploader is created here because registerPicReceiver needs it.
	 */
	@SuppressWarnings("unchecked")
	public void readIntentExtras() {
		Intent intent = getIntent();
		publishBean = (PlaceInfo) intent.getSerializableExtra("publishBean");
		if (publishBean == null) {
			publishBean = new PlaceInfo();
			publishBean.setPublished(false);
		}
		picList = (ArrayList<SerialRecord>) intent.getSerializableExtra("picList");
		if (picList == null) {
			picList = new ArrayList<SerialRecord>();
		}
		picUploader = new PicUploader(this);
		userId = intent.getStringExtra("userid");
	}

	/**
	 * Any entered data counts as unsaved: an uploaded photo, name, category root, address or city.
	 * In that case it shows the discard dialog and returns false, so callers leave only on true.
	 * For example, a chosen city alone triggers the dialog.
	 */
	public final boolean canLeave() {
		boolean canLeave = true;
		String address = addressEdit.getText().toString().trim();
		shopName = shopNameEdit.getText().toString().trim();
		if (picCount > 0) {
			canLeave = false;
		}
		if (AppUtils.isNotBlank(shopName)) {
			canLeave = false;
		}
		if (AppUtils.isNotBlank(categoryInfo.getTitle())) {
			canLeave = false;
		}
		if (AppUtils.isNotBlank(address)) {
			canLeave = false;
		}
		if (AppUtils.isNotBlank(cityId) && !cityId.equals("-1")) {
			canLeave = false;
		}
		if (!canLeave) {
			showDiscardDialog();
		}
		return canLeave;
	}

	public void setAddressAndCity(String address, String cityName, String chosenCityId) {
		// 临时调高阈值，避免setText时弹出下拉提示
		addressEdit.setThreshold(1000);
		addressEdit.setText(address);
		// The cursor moves to the end, and the threshold goes back to 1 so typing brings
		// suggestions again. The city changes only when a real id (not blank, not "-1") arrived.
		addressEdit.setSelection(address.length());
		addressEdit.setThreshold(1);
		if (!AppUtils.isBlank(chosenCityId) && !chosenCityId.equals("-1")) {
			areaText.setText(cityName);
			cityId = chosenCityId;
			areaText.setTextColor(getResources().getColor(R.color.text_color_black_202005));
		}
		updateSubmitState();
	}

	/**
	 * "取消" keeps the form open; "确定" leaves through returnHome.
	 */
	public final void showDiscardDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("您填写了一些数据，还未保存\n是否取消发布？");
		dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				returnHome();
			}
		});
	}

	/**
	 * Builds the popup labels from index 1 onward of both name arrays, skipping their first entry.
	 * For example, cityNames[0] combines districtNamesCn[1] and districtNamesWithHint[1].
	 * setShopType adds 1 to a position to match this offset.
	 */
	public void initAreaPicker() {
		areaLayout.setOnClickListener(new OnClickListener() {

			/**
			 * 点击触发选择城市
			 */
			@Override
			public void onClick(View v) {
				String[] cityNames = new String[FilterOptions2.districtNamesWithHint.length - 1];
				for (int i = 0; i < cityNames.length; i++) {
					cityNames[i] = FilterOptions2.districtNamesCn[i + 1] + " "
							+ FilterOptions2.districtNamesWithHint[i + 1];
				}
				new ShopAreaChooserPopup(PostShopActivity.this, cityNames, "post_shop", null).toggle(areaText);
			}
		});
	}

	/**
	 * Case-insensitive match, and the first match wins. With no match, areaText and cityId keep
	 * their previous values.
	 */
	public void selectCityByName(String name) {
		int length = YellowPageData.areaNamesWithPrompt.length;
		for (int i = 0; i < length; ++i) {
			if (name.equalsIgnoreCase(YellowPageData.areaNamesWithPrompt[i])) {
				areaText.setText(name);
				cityId = YellowPageData.areaIdsWithPrompt[i];
				break;
			}
		}
	}

	/**
	 * Registers the delete receiver, binds the grid adapter to picList, and appends the null
	 * placeholder; both branches append at the end, since index 0 equals size() for an empty list.
	 * For a new listing it sets the title, focuses the name field and takes userId from stored
	 * credentials.
	 */
	public void registerPicReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("ImgDeleted");
		registerReceiver(picDeletedReceiver, filter);
		picReceiverRegistered = true;

		picAdapter = new PicGridAdapter2(this, picGrid, picList, picHelper, picUploader, "0", "post_dianpu_pic");
		picGrid.setAdapter(picAdapter);
		if (picList.size() == 0) {
			picList.add(0, null);
		} else {
			picList.add(picList.size(), null);
		}

		updatePicCountText(picList.size());

		picAdapter.notifyDataSetChanged();

		if (publishBean == null || !publishBean.isPublished()) {
			tvTitle.setText("添加商户");
			shopNameEdit.requestFocus();
			if (!userPrefs.getString("uid").equals("")
					&& !userPrefs.getString("loginautokey").equals(""))
				userId = userPrefs.getString("uid");
			else
				userId = "";
			pageTitle = "添加商户";
		}
	}

	@Override
	public void onClick(View v) {
		// All clicks are ignored while a submission is pending.
		if (submitting) {
			return;
		}

		String picpaths = "";
		picName = "";
		// Joins toSimpleString of every real record and picks picName with the same last-selected
		// rule as validateForm.
		for (int i = 0; i < picList.size() - 1; i++) {
			SerialRecord picBean = picList.get(i);
			picpaths = picpaths + picBean.toSimpleString();
			if (picBean.isSelected()) {
				picName = picList.get(i).getRecordId();
				if (AppUtils.isNotBlank(picName)) {
					int flag = picName.lastIndexOf("/");
					if (flag != -1) {
						picName = picName.substring(flag + 1);
					}
				} else {
					picName = "";
				}
			}
		}
		if (!picpaths.equals("")) {
			picpaths = picpaths.substring(0, picpaths.length() - 3);
		}

		System.out.println("picpath = " + picpaths);

		addressInput = addressEdit.getText().toString().trim();
		shopName = shopNameEdit.getText().toString().trim();

		switch (v.getId()) {
		case R.id.btn_left:
			if (canLeave()) {
				returnHome();
			}
			break;
		case R.id.ll_no_pic:
			picHelper.showPickerDialog();
			break;
		default:
			// loggedIn was captured in onCreate. If the stored credentials have since been
			// cleared, the login screen opens instead of submitting.
			if (loggedIn
					&& (userPrefs.getString("uid").equals("") || userPrefs.getString("loginautokey").equals(
							""))) {
				// 未登录
				Intent loginIntent = new Intent(this, LoginAct.class);
				startActivity(loginIntent);
				break;
			}

			if (!isLoggedIn()) {
				// 未登录
				openLogin();
				break;
			}

			// Blocked while the uploader reports activity or any real record has not reached state
			// "2".
			if(PicUploader.uploading){
				navigateTo("图片正在上传...");
				break;
			}
			
			// 检查图片
			boolean imgUploading = false;
			for (int i = 0; i < picList.size(); ++i) {
				SerialRecord pic = picList.get(i);
				if (pic == null)
					continue;
				if (!pic.getState().equals("2")) {
					imgUploading = true;
					break;
				}
			}
			if (imgUploading) {
				ToastUtil.show(this, "图片正在上传...");
				break;
			}

			// 校验数据提交
			if (!validateForm(true)) {
				break;
			}

			publishBean.setPics(picpaths);
			publishBean.setName(shopName);
			publishBean.setPid(categoryInfo.getTitle());
			String subId = "";
			ArrayList<String> ids = categoryInfo.getItems();
			// Joins the selected category labels with commas; for example, ["A","B"] becomes "A,B"
			// for setCatId.
			if (AppUtils.isListNotEmpty(ids)) {
				int size = ids.size();
				for (int i = 0; i < size; ++i) {
					if (i == 0) {
						subId = subId + ids.get(i);
					} else {
						subId = subId + "," + ids.get(i);
					}
				}
			}

			System.out.println("print info pid = " + categoryInfo.getTitle() + ", subId =" + subId);

			publishBean.setCatId(subId);

			publishBean.setAid(cityId);
			publishBean.setAddress(addressInput);
			publishBean.setThumb(picName);
			// The filled publishBean travels to the next step as an extra. This screen stays open
			// underneath it.
			Intent intent = new Intent(PostShopActivity.this, PostShopActivity_Two.class);
			intent.putExtra("publishBean", publishBean);
			startActivity(intent);

			break;
		}
	}

	/**
	 * The argument is not read. The bean's map is extended with user name, session and action and
	 * posted with a 40 s timeout under a non-cancelable loading dialog. submitting stays true
	 * until PublishCallback resets it.
	 */
	public final void submitShop(boolean simpleCheckOnly) {
		HashMap<String, String> params = publishBean.toMap();
		params.put("username", userPrefs.getString("user_name"));
		params.put("sessionid", userPrefs.getString("userSessionID"));
		params.put("controlAction", "dianpu/savedianpu5.8");
		showLoadingDialog("添加中...");
		setDialogCancelable(false);
		setDialogBackKeyListener();
		submitting = true;
		HttpHelper.postDefault(PostShopActivity.this, params,
				40000, new PublishCallback());
	}

	/**
	 * Every branch clears submitting and the loading dialog. "forceRelogin" wipes the stored
	 * credentials and opens login. "forceloginauto" clears only the session, logs in again, and on
	 * what 2 resubmits.
	 */
	public class PublishCallback implements ResultCallback {

		@Override
		public void handleErrorStr(String errorStr) {
			submitting = false;
			dismissLoadingDialog();
			if (errorStr.equals("forceRelogin")) {
				userPrefs.putString("loginautokey", "");
				userPrefs.putString("uid", "");
				userPrefs.putString("user_name", "");
				userPrefs.putString("userSessionID", "");
				Intent fl = new Intent(PostShopActivity.this, LoginAct.class);
				startActivity(fl);
			} else if (errorStr.equals("forceloginauto")) {
				userPrefs.putString("userSessionID", "");
				// Held true during re-login so clicks stay ignored until the handler resets it.
				submitting = true;
				AppUtils.reLogin(PostShopActivity.this, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						submitting = false;
						switch (msg.what) {
						case 0:
							String errorStr = msg.getData().getString("errorStr");
							navigateTo(errorStr);
							break;
						case 1:
							navigateTo("请求超时，请检查网络后重试");
							break;
						case 2:
							submitShop(false);
							break;
						case 3:
							errorStr = msg.getData().getString("errorStr");
							navigateTo(errorStr);
							break;
						}
					}

				});
			} else {
				// 错误提示
				navigateTo(errorStr);
			}
		}

		@Override
		public void handleOkResult(JSONObject jsonObject) {
			System.out.println("print info jsonObj = " + jsonObject.toString());
			dismissLoadingDialog();
			submitting = false;
			finish();
			try {
				String id = jsonObject.getString("id");
				String payOption = jsonObject.getString("pay_option");
				String duihuanma = jsonObject.getString("jinbikey");
				Intent intent = new Intent(PostShopActivity.this, ShopSuccessAct.class);
				intent.putExtra("shopName", shopName);
				intent.putExtra("shopId", id);
				intent.putExtra("pay_option", payOption);
				intent.putExtra("duihuanma", duihuanma);
				startActivity(intent);
			} catch (Exception e) {
				navigateTo(e.toString());
			}
		}

		@Override
		public void handleTimeOut() {
			submitting = false;
			dismissLoadingDialog();
			navigateTo("发布超时，请稍后再试");
		}

		@Override
		public void handleUnknowResult(String result) {
			submitting = false;
			dismissLoadingDialog();
			navigateTo("unknowResult--" + result);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public final void returnHome() { // 返回主界面判断
		// When opened from a push and this is the only activity in the stack, the main tabs are
		// started with CLEAR_TOP before finishing, so the task does not end empty.
		if (isPush && MyApplication.activityStack.size() <= 1) {
			Intent intent = new Intent(this, TabHostAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; the screen leaves only when canLeave finds nothing
		// entered.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canLeave()) {
				returnHome();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onListLoaded(ArrayList<ShopTimeSlot> arrayList) {

	}

	/**
	 * A "1" in selectedItemTags marks a chosen item, and the label and id arrays are read one
	 * index higher. For example, tags ["0","1","1"] pick indices 2 and 3. The displayed text is
	 * the root name, then " - " and the selected ids separated by spaces.
	 */
	public void updateCategoryText(String selectedRootId, String selectedRootCn,
			String[] allLabels, String[] allIds, String[] selectedItemTags) {
		categoryInfo.setTitle(selectedRootId);
		categoryInfo.setNote(selectedRootCn);

		int len = selectedItemTags != null ? selectedItemTags.length : 0;
		ArrayList<String> selectedLabels = new ArrayList<String>();
		ArrayList<String> selectedIds = new ArrayList<String>();
		for (int i = 0; i < len; ++i) {
			if (selectedItemTags[i].equals("1")) {
				int idx = i + 1;
				selectedLabels.add(allLabels[idx]);
				selectedIds.add(allIds[idx]);
			}
		}
		categoryInfo.setItems(selectedLabels);
		categoryInfo.setTags(selectedIds);

		String str = "";
		if (AppUtils.isNotBlank(selectedRootId)) {
			str += selectedRootCn;
			if (AppUtils.isListNotEmpty(selectedIds)) {
				str += " - ";
				int size = selectedIds.size();
				for (int i = 0; i < size; ++i) {
					if (i == 0) {
						str += selectedIds.get(i);
					} else {
						str += (" " + selectedIds.get(i));
					}
				}
			}
		}

		// A blank root id shows the grey prompt again; updateSubmitState then rejects the form
		// until a category is set.
		if (AppUtils.isBlank(str)) {
			typeText.setText("请选择分类");
			typeText.setTextColor(Color.parseColor("#ffb3b3b3"));
		} else {
			typeText.setText(str);
			typeText.setTextColor(getResources().getColor(R.color.text_color_black_202005));
		}
		updateSubmitState();
	}

	/**
	 * Sets the city label and cityId from FilterOptions2 at position + 1; for example, position 0
	 * reads index 1.
	 */
	public void setShopType ( int position ) {

		areaText.setText ( FilterOptions2.districtNamesWithHint[position + 1] );
		areaText.setTextColor ( getResources ().getColor ( R.color.text_color_black_202005 ) );

		this.cityId = FilterOptions2.districtCodesWithHint[position + 1];

		updateSubmitState ();

	}

	public void openCamera () {

		Intent intent = new Intent ( this, MyCamera.class );
		intent.putExtra ( "type", "shop_post_pic" );
		this.startActivity ( intent );

	}

	/**
	 * A blank path reports a camera failure. Otherwise a record already in state "1" is inserted
	 * before the placeholder and uploaded at once with compress true.
	 */
	public void addCapturedPic ( String localPath) {

		pendingPicCount = 1;
		if(AppUtils.isNotBlank(localPath)){
			picLoading = true;
			currentPath = localPath;
			lastPicPath = localPath;
			SerialRecord droidSerialPicHelper = new SerialRecord();
			droidSerialPicHelper.setNickname(localPath);
			droidSerialPicHelper.setAvatar(localPath);
			droidSerialPicHelper.setNote(localPath);
			droidSerialPicHelper.setState("1");

			picList.add(picList.size() - 1, droidSerialPicHelper);
			uploadPicture(droidSerialPicHelper, droidSerialPicHelper.getNickname(), true);

			picAdapter.notifyDataSetChanged();
		}else {
			navigateTo("拍照失败");
		}
	}

	/**
	 * After a 200 ms delay, each path in PicSelection.selectedPaths becomes a record before the
	 * placeholder, and the first record in state "0" starts the upload chain. The shared selection
	 * is then cleared so the same paths are not queued twice.
	 */
	public void loadPendingPics() {

		shopNameEdit.requestFocus();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				pendingPicCount = PicSelection.selectedPaths.size();
				picLoading = false;
				int size = PicSelection.selectedPaths.size();
				if (size > 0) {
					// 图片上传队列
					for (int i = 0; i < size; i++) {
						String localPath = PicSelection.selectedPaths.get(i);
						SerialRecord droidSerialPicHelper = new SerialRecord();
						droidSerialPicHelper.setNote(localPath);
						droidSerialPicHelper.setNickname(localPath);
						droidSerialPicHelper.setAvatar(localPath);
						picList.add(picList.size() - 1, droidSerialPicHelper);
					}
					// 取出第一个，处理
					SerialRecord droidSerialPicHelper = null;
					for (int j = 0; j < picList.size(); j++) {
						SerialRecord picBean = picList.get(j);
						if (picBean == null) {
							continue;
						}
						if (picBean.getState().equals("0")) {
							picBean.setState("1");
							droidSerialPicHelper = picBean;
							break;
						}
					}
					if (droidSerialPicHelper != null) {
						picAdapter.notifyDataSetChanged();
						uploadPicture(droidSerialPicHelper, droidSerialPicHelper.getNickname(), false);
					}
				}
				PicSelection.selectedPaths.clear();
				PicSelection.selectedItems.clear();
				PicSelection.selectedCount = 0;
			}
		}, 200);

	}

}

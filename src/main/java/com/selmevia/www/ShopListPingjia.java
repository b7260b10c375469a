/*
 * Runs a screen with two list modes around one search box: a pending list fetched with action
 * "dianpu/review_shop", and a paged keyword search fetched with "dianpu/search5.8". Text changes
 * in the box switch between the two lists. Tapping a search result runs autoLogin, then
 * submitPingjia, and PingjiaCallback either opens PostPingjia or reports that the shop was already
 * handled. Shared flags keep callbacks from overlapping or touching a destroyed screen: loading
 * covers search paging, submitting covers autoLogin, pingjiaInProgress covers submission, and
 * destroyed is set in onDestroy. Rows from both endpoints are packed into ContactInfo fields:
 * title holds sid, address holds name, contacter holds thumb, content holds catid, and email and
 * qq hold shop_id and order_no.
 */
package com.selmevia.www;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.view.LoadingImageView;

import app.adapter.ShopReviewAdapter;
import app.adapter.ShopReviewListAdapter;
import app.common.FilterState;
import app.config2.FilterOptions2;
import model.ActivityHelper;
import app.model.ContactInfo;
import app.model.PlaceInfo;
import app.model.ProfileRecord;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import database.VanPeopleDbHelper;

import listener.EndlessScrollListener;
import app.listener.ImageLoadListener;

import callback.ResultCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListPingjia extends BaseActivity implements View.OnClickListener {

	public RelativeLayout leftButton;
	public LinearLayout rightButton;
	public TextView titleText;

	public LinearLayout remenLayout;
	public LinearLayout clearLayout;
	public TextView cancelText;
	public EditText searchEdit;

	public LinearLayout loadingLayout;
	public LoadingImageView loadingImage;
	public ScrollView noDataView;
	public ListView remenListView;
	public TextView tipsText;
	public TextView emptyHintText;
	public ListView searchResultList;
	public View remenFooterView;
	public LinearLayout footerNoDataLayout;
	public ShopReviewAdapter searchAdapter;
	/**
	 * Rows of the pending list, filled by SearchResultCallback and shown through searchAdapter in
	 * remenListView; cleared and refilled on each successful fetch.
	 */
	public ArrayList<ContactInfo> searchResults = new ArrayList<ContactInfo>();
	/** 防止异步回调在 Activity 销毁后继续操作已被回收的视图 */
	public boolean destroyed = false;
	/** 是否正在自动登录（防止重复点击） */
	public boolean submitting = false;
	/** 是否正在请求点评（防止重复提交） */
	public boolean pingjiaInProgress = false;
	/**
	 * Comma-joined sids built by loadBrowsingHistory, for example "12,7"; empty when there is no
	 * history or the read fails.
	 */
	public String visitSids = "";

	/** 屏幕宽度 */
	public int screenWidth = 0;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	/** 图片显示配置选项 */
	public DisplayImageOptions imageOptions;

	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();

	/**
	 * Keyword of the last search started; every text change resets it to "", so Enter only counts
	 * as a repeat of a loaded search if the box has not been edited since.
	 */
	public String keyword = "";
	/** 虽然加载更多的网络请求非常快，但依然有出现短时间 loadMore() 被调用两次的可能 */
	public boolean loading = false;

	/** 待点评列表是否已加载 */
	public boolean searchDone = false;

	/**
	 * Paging state for loadSearchPage: page is the next index to request, and hasMore turns false
	 * once a page returns fewer than 20 rows; startSearch resets both.
	 */
	public boolean hasMore = true;
	public int page = 1;
	/** 当前关键字是否已加载成功 */
	public boolean keywordLoaded = false;


	/**
	 * Search results backing resultAdapter; the adapter holds this same list, so it is cleared and
	 * appended in place and then notified, never replaced.
	 */
	public ArrayList<ContactInfo> shopList = new ArrayList<ContactInfo>();
	/** "搜索结果"列表所用的适配器 */
	public ShopReviewListAdapter resultAdapter;
	public ProgressBar footerProgress;
	public TextView footerText;
	public RelativeLayout footerLoadingLayout;
	public View footerView;
	public SQLiteDatabase database;
	public PrefsStore prefs;
	public SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * Session id last seen; onResume compares it with the stored one to decide whether the pending
	 * list must be fetched again.
	 */
	public String sessionId = "";

	/**
	 * Skips the first onResume, because onCreate has already started loading the pending list.
	 */
	public boolean skipFirstResume = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance returns right after super, so no layout, prefs or views are set up
		// in that case.
		if (savedInstanceState != null) return;
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
		} else {
			// Reassigns the formatter from the helper, so order times in SearchResultCallback are
			// formatted in the zone that helper applies.
			dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
			setContentView(R.layout.act_shop_list_pingjia_2021);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			ActivityHelper activityHelper = new ActivityHelper();
			activityHelper.attach(this);
			initImmersionBar(activityHelper);
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			imageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false) // 默认为false，是否在内存中保存
					.cacheOnDisk(true) // 默认为false，是否在磁盘中保存
					.considerExifParams(true) // 默认为false，是否考虑 JPEG 图像 EXIF 参数（旋转、翻转）
					.imageScaleType( ImageScaleType.IN_SAMPLE_INT) // 设置缩放方式
					.displayer(new SimpleBitmapDisplayer())
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			// Registers the screen in the application's activity list; finish removes it again.
			MyApplication.getInstance().addActivity(this);
			prefs = new PrefsStore(this);
			sessionId = prefs.getString("userSessionID");
			initViews();
			// initViews must run first, because loadReviewedShops reads searchEdit,
			// searchResultList and noDataView to decide whether to show the spinner.
			loadReviewedShops();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Callbacks that arrive later check this flag and return before touching views.
		destroyed = true;
	}

	public final void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (LinearLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("待点评");
		clearLayout = (LinearLayout) findViewById(R.id.ll_clear);
		clearLayout.setVisibility(View.GONE);
		clearLayout.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.edit_search);
		setupSearchListeners();
		cancelText = (TextView) findViewById(R.id.tv_cancel);
		cancelText.setVisibility(View.GONE);
		cancelText.setOnClickListener(this);
		remenLayout = (LinearLayout) findViewById(R.id.ll_remen);
		remenLayout.setVisibility(View.GONE);
		tipsText = (TextView) findViewById(R.id.tv_tips);
		// Footer under the pending list; tapping it resets FilterState and opens ShopListHome with
		// type "meishi".
		remenFooterView = View.inflate(this, R.layout.daidianpig_list_footer, null);
		remenFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FilterState.reset();
				startActivity(new Intent(ShopListPingjia.this, ShopListHome.class)
						.putExtra("type", "meishi"));
			}
		});
		remenListView = (ListView) findViewById(R.id.listview_remen);
		remenListView.addFooterView(remenFooterView);
		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
		loadingLayout.setVisibility(View.GONE);
		loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
		// Prepares the spinner animation; startSpinning and stopSpinning are then called around
		// each request.
		loadingImage.loadListAnimation();
		noDataView = (ScrollView) findViewById(R.id.include_no_data);
		noDataView.setVisibility(View.GONE);
		TextView addShopBtn = (TextView) noDataView.findViewById(
				R.id.tv_add_shop);
		addShopBtn.setOnClickListener(this);
		searchResultList = (ListView) findViewById(R.id.listview_search_result);
		searchResultList.setVisibility(View.GONE);
		footerView = View.inflate(this,
				R.layout.listview_footer_home_daidianping, null);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
		footerLoadingLayout = (RelativeLayout) footerView
				.findViewById(R.id.rl_loading);
		footerNoDataLayout = (LinearLayout) footerView
				.findViewById(R.id.ll_nodata_foot);
		footerNoDataLayout.setVisibility(View.GONE);
		TextView footerAddShopBtn = (TextView) footerNoDataLayout
				.findViewById(R.id.tv_add_shop);
		footerAddShopBtn.setOnClickListener(this);
		searchResultList
				.setOnScrollListener(new EndlessScrollListener(
						new ScrollCallback()));
		// Added as not selectable, so clicks on the footer do not reach onItemClick, and item
		// positions map one-to-one onto shopList.
		searchResultList.addFooterView(footerView, null, false);
		resultAdapter = new ShopReviewListAdapter(this, shopList);
		searchResultList.setAdapter(resultAdapter);
		searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Only search results are wired to onShopClick here; the pending list has no item
				// listener in this class.
				onShopClick(shopList.get(position));
			}
		});
	}

	/**
	 * 搜索框交互：输入监听、清空按钮、输入法搜索键、焦点变化（展示取消）。
	 */
	public final void setupSearchListeners() {
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				String currentText = searchEdit.getText().toString();
				// Any edit invalidates the loaded keyword, so pressing Enter again after an edit
				// always starts a fresh search.
				keyword = "";
				// The clear button follows the raw text, but the mode switch below uses
				// isNotBlank; typing "  " shows the clear button while the pending branch still
				// runs.
				if (!currentText.equals("")) {
					clearLayout.setVisibility(View.VISIBLE);
				} else {
					clearLayout.setVisibility(View.GONE);
				}
				// Non-blank text hides every list and the spinner until the user submits with the
				// search key.
				if (AppUtils.isNotBlank(currentText)) {
					remenLayout.setVisibility(View.GONE);
					searchResultList.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
				} else {// 取消搜索后
					searchResultList.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					// Once the pending list has loaded it is shown again and scrolled to the top;
					// otherwise it is fetched again.
					if (searchDone) {
						remenLayout.setVisibility(View.VISIBLE);
						remenListView.setSelection(0);
					} else {
						loadReviewedShops();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// Accepts the keyboard search action or a hardware Enter; other actions
						// return false so the default handling runs.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							// A hardware Enter sends both down and up events; only the down event
							// goes on, and the up event is consumed so the search runs once.
							if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
								return true;
							}
							String keywords = searchEdit.getText().toString().trim();
							if (!isLoggedIn()) {
								showNoNetworkTip();
								return true;
							}
							if (AppUtils.isBlank(keywords)) {
								showToast("请输入商家名称");
								return true;
							}
							// Counts trimmed characters, so " a " is rejected and " ab " searches
							// for "ab".
							if (keywords.length() < 2) {
								showToast("最少输入2个有效字符");
								return true;
							}
							// When the same loaded keyword is submitted again, the search is not
							// repeated: the list scrolls to the top and the keyboard is hidden.
							if (keywords.equals(keyword) && keywordLoaded) {
								searchResultList.setSelection(0);
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								if (imm.isActive()) {
									imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
								}
							} else {
								startSearch(keywords);
							}
							return true;
						} else {
							return false;
						}
					}
				});
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Cancel appears on the first focus and is hidden again only by the cancel
				// handler.
				if (hasFocus && cancelText.getVisibility() == View.GONE) {
					cancelText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
			// Opens ZhuantiAct with a fixed page address passed as the "url" extra.
			case R.id.btn_right: {
				Intent intent = new Intent(ShopListPingjia.this, ZhuantiAct.class);
				String zhuantiUrl = "https://html.portal.example/act/jinbidesc/index.php";
				intent.putExtra("url", zhuantiUrl);
				startActivity(intent);
			}
			break;
			case R.id.ll_clear:
				// Clearing the text fires onTextChanged, which switches back to the pending list.
				searchEdit.setText("");
				break;
		case R.id.tv_cancel:// 取消搜索
			// Cancel is ignored while a search page is loading, so the running request's views are
			// not reset under it.
			if (loading) {
				return;
			}
			cancelText.setVisibility(View.GONE);
			searchEdit.setText("");
			searchEdit.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
			break;
		case R.id.tv_add_shop: {
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			// The submitting flag blocks a second tap while an autoLogin started here or in
			// onShopClick is still pending.
			if (submitting) return;
			// “没有搜到已有商家 -> 点击添加新商家”按钮
			if (prefs.getString("uid").equals("")
					|| prefs.getString("loginautokey").equals("")) {
				// Without a stored uid or autologin key, PostShopActivity opens at once with an
				// unpublished PlaceInfo and an empty picture list.
				Intent intent = new Intent();
				intent.setClass(this, PostShopActivity.class);
				PlaceInfo publishBean = new PlaceInfo();
				publishBean.setPublished(false);
				intent.putExtra("publishBean", publishBean);
				intent.putExtra("picList", new ArrayList<File>());
				startActivity(intent);
			} else {
				// Set before autoLogin; message codes 0 to 3 each clear it again.
				submitting = true;
				AppUtils.autoLogin(this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// The handler runs later on the main thread, so it must not start an
						// activity or show a toast after onDestroy.
						if (destroyed) return;
						switch (msg.what) {
							case 0: {
								showToast(msg.getData().getString("errorStr"));
								submitting = false;
								break;
							}
							case 1: {
								showToast("请求超时，请检查网络后重试");
								submitting = false;
								break;
							}
							case 2: {
								submitting = false;
								if (destroyed) return;
								sessionId = prefs.getString("userSessionID");
								Intent intent = new Intent();
								intent.setClass(ShopListPingjia.this, PostShopActivity.class);
								PlaceInfo publishBean = new PlaceInfo();
								publishBean.setPublished(false);
								intent.putExtra("publishBean", publishBean);
								intent.putExtra("picList", new ArrayList<File>());
								startActivity(intent);
								break;
							}
							case 3:
								showToast(msg.getData().getString("errorStr"));
								submitting = false;
								break;
							default:
								break;
						}
					}
				});
			}
		}
			break;
		default:
			break;
		}
	}


	public final void startSearch(String keywords) {
		// The loading check covers any search page request still in flight, including the first
		// page of an earlier keyword.
		if (loading) {
			showToast("请稍后...");
			return;
		}
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
		keyword = keywords;
		searchEdit.clearFocus();
		// Disabled until one of the four loadSearchPage callbacks enables it again, so the keyword
		// cannot change mid-request.
		searchEdit.setEnabled(false);
		// Resets paging before the first request: page 1, shopList emptied, hasMore true, and the
		// footer back in its loading state.
		page = 1;
		keywordLoaded = false;
		shopList.clear();
		hasMore = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("努力加载中...");
		footerLoadingLayout.setVisibility(View.VISIBLE);
		footerNoDataLayout.setVisibility(View.GONE);
		loadSearchPage();
	}

	/**
	 * 加载待点评商家列表（搜索框为空时显示）。
	 */
	public final void loadReviewedShops() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		String currentText = searchEdit.getText().toString().trim();
		// The full-screen spinner shows only when no search view is up and the box is blank, so a
		// background refresh does not cover search results.
		if (searchResultList.getVisibility() == View.GONE
				&& noDataView.getVisibility() == View.GONE
				&& AppUtils.isBlank(currentText)) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startSpinning();
		}
		// The session id is read fresh from prefs, not from the sessionId field, so a relogin that
		// just stored a new id is used.
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("controlAction", "dianpu/review_shop");
		requestParams.put("sessionid", prefs.getString("userSessionID"));
		HttpHelper.postDefault(ShopListPingjia.this, requestParams,
				15000, new SearchResultCallback());
	}

	/**
	 * 读取最近浏览的商家 sid，逗号分隔拼成 visitSids。
	 */
	public final void loadBrowsingHistory() {
		// Starts empty on every call, so an exception or an empty table leaves visitSids as "".
		visitSids = "";
		try {
			// Opens the local database with the helper's argument 2 and closes it in finally, even
			// when the query throws.
			database = VanPeopleDbHelper.openDatabase(this, 2);
			if (database != null) {
				Cursor cursor = database.rawQuery(
						"SELECT _id,sid FROM browsing_history_dianpu ORDER BY _id DESC",
						null);
				int columnCount = cursor.getColumnCount();
				// Rows come newest first because of ORDER BY _id DESC; for each row only the "sid"
				// column is appended, and blank sids are skipped.
				while (cursor.moveToNext()) {
					for (int i = 0; i < columnCount; i++) {
						String columnName = cursor.getColumnName(i);
						if (columnName.equals("sid")) {
							String sid = cursor.getString(cursor.getColumnIndex(columnName));
							if (AppUtils.isNotBlank(sid)) {
								visitSids += sid + ",";
							}
						}
					}
				}
				cursor.close();
			}

			if (AppUtils.isNotBlank(visitSids)) {
				// Drops the trailing comma: "12,7," becomes "12,7".
				visitSids = visitSids.substring(0, visitSids.length() - 1);
				System.out.println("print info visitSid = " + visitSids);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Reused by isPointInView so that each hit test does not allocate a new Rect.
	 */
	public Rect touchRect = null;

	public final boolean isPointInView(View view, int x, int y) {
		if (touchRect == null) {
			touchRect = new Rect();
		}
		// getDrawingRect gives bounds in the view's own coordinates; the next lines move them to
		// screen coordinates.
		view.getDrawingRect(touchRect);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// With no scroll offset, a view at screen (100, 200) that is 50 by 30 gives the rect (100,
		// 200, 150, 230).
		touchRect.left = location[0];
		touchRect.top = location[1];
		touchRect.right += location[0];
		touchRect.bottom += location[1];
		return touchRect.contains(x, y);
	}

	/**
	 * 判断触摸点是否在 EditText 之外。
	 */
	public boolean isTouchOutsideEdit(View view, MotionEvent event) {
		if (view != null && (view instanceof EditText)) {
			int[] location = {0, 0};
			// The bounds are window coordinates and are compared with event.getX and getY, so the
			// result holds only when the event's coordinates are also relative to the window.
			view.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside and
			// returns true.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	/**
	 * 商家点击：未登录直接跳登录；有 logintype 时跳转绑定页；否则走 autoLogin，成功后提交点评。
	 */
	public void onShopClick(final ContactInfo shopInfo) {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		// Either flag means an autoLogin or a submission from an earlier tap is still running, and
		// the tap is dropped.
		if (submitting) return;
		if (pingjiaInProgress) return;  // 防并发

		if (prefs.getString("uid").equals("")
				|| prefs.getString("loginautokey").equals("")) {
			// 如果用户未登录过，跳转到login
			Intent loginIntent = new Intent(ShopListPingjia.this, LoginAct.class);
			startActivity(loginIntent);
		} else {
			// A non-empty logintype sends the user to BindingSkipAct and returns without setting
			// submitting, so nothing is left blocked.
			if (!prefs.getString("logintype").equals("")) {
				Intent bindingIntent = new Intent();
				bindingIntent.setClass(this, BindingSkipAct.class);
				startActivity(bindingIntent);
				return;
			}
			// Cleared by each handled autoLogin result; on success submitPingjia runs with the
			// refreshed session.
			submitting = true;
			// 已登录：autoLogin → onSuccess → submitPingjia
			AppUtils.autoLogin(ShopListPingjia.this, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (destroyed) return;
					switch (msg.what) {
						// 用户自动登录出错
						case 0:
							showToast(msg.getData().getString("errorStr"));
							submitting = false;
							break;
						// 用户自动登录时网络请求超时
						case 1:
							showToast("请求超时，请检查网络后重试");
							submitting = false;
							break;
						// 用户自动登录成功
						case 2:
							submitting = false;
							if (destroyed) return;
							sessionId = prefs.getString("userSessionID");
							submitPingjia(shopInfo);
							break;
						// 重新登录出错
						case 3:
							showToast(msg.getData().getString("errorStr"));
							submitting = false;
							break;
					}
				}
			});
		}
	}

	/**
	 * 提交点评请求：controlAction=dianpu/saveGuestbook5.8.6，
	 * 由 PingjiaCallback 处理结果并打开 PostPingjia。
	 */
	public void submitPingjia(ContactInfo shopInfo) {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		// Guards against a second submission; the flag is cleared by each PingjiaCallback result,
		// except during the relogin path, where ReloginHandler clears it.
		if (pingjiaInProgress) return;
		pingjiaInProgress = true;
		
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// The title field carries the shop's sid, while qq and email carry order_no and shop_id;
		// these are set only for pending rows whose "order" is "1".
		requestParams.put("sid", shopInfo.getTitle());
		requestParams.put("sessionid", prefs.getString("userSessionID"));
		requestParams.put("type", "1");
		requestParams.put("order_no", shopInfo.getQq());
		requestParams.put("shop_id", shopInfo.getEmail());
		requestParams.put("controlAction", "dianpu/saveGuestbook5.8.6");
		HttpHelper.postDefault(ShopListPingjia.this, requestParams,
				0, new PingjiaCallback(this, shopInfo));
	}

	@Override
	public void finish() {
		// Removes the screen from the application's list before finishing, and plays the reverse
		// of the opening slide.
		MyApplication.getInstance().removeActivity(ShopListPingjia.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_from_right);
	}

	/**
	 * 加载搜索结果的下一页（controlAction=dianpu/search5.8）。
	 */
	public void loadSearchPage() {
		// The guard order matters: hasMore stops paging past the last page, and loading stops a
		// second request when scroll callbacks fire twice.
		if (!hasMore) {
			return;
		}
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		// 虽然加载更多的网络请求非常快，但依然有出现短时间 loadMore() 被调用两次的可能
		if (loading) {
			return;
		}
		// Only the first page covers the screen with the spinner and hides the no-data view; later
		// pages rely on the list footer.
		if (page == 1) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startSpinning();
			noDataView.setVisibility(View.GONE);
		}

		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("controlAction", "dianpu/search5.8");
		requestParams.put("keywords", keyword);
		requestParams.put("pageIndex", "" + page);

		// Set just before posting; each of the four callbacks clears it.
		loading = true;
		HttpHelper.postDefault(ShopListPingjia.this,
				requestParams,
				0, new ResultCallback() {
				@Override
				public void handleOkResult(JSONObject object) {
					loading = false;
					try {
						// optJSONArray returns null when "res" is missing or is not an array; that
						// counts as an empty page.
						JSONArray jsonArray = object.optJSONArray("res");
						int pageSize = 0;
						if (jsonArray != null) {// 如果此页有数据
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject loopObject = (JSONObject) jsonArray
										.get(i);
								String sid = loopObject.getString("sid").trim();
								String name = loopObject.getString("name")
										.trim();
								String path = loopObject.getString("thumb")
										.trim();
								String areaid = loopObject.getString("areaid")
										.trim();
								String catid = loopObject.getString("catid");
								ContactInfo itemInfo = new ContactInfo();
								itemInfo.setTitle(sid);
								itemInfo.setAddress(name);
								itemInfo.setContacter(path);
								itemInfo.setPrice(FilterOptions2.getDistrictName(areaid));
								itemInfo.setContent(catid);
								itemInfo.setIntro(FilterOptions2
										.getCategoryName(catid));
								shopList.add(itemInfo);
								pageSize++;
							}
						}
						// A full page of 20 rows keeps paging on; 7 rows, or none, marks the end
						// and switches the footer to its no-more state.
						if (pageSize < 20) {// 如果此页没有数据或不足20条，说明已经没更多数据了
							hasMore = false;
						}
						if (!hasMore) {
							footerProgress.setVisibility(View.GONE);
							footerText.setText("没有更多数据了");
							footerLoadingLayout.setVisibility(View.GONE);
							footerNoDataLayout.setVisibility(View.VISIBLE);
						}
						loadingLayout.setVisibility(View.GONE);
						loadingImage.stopSpinning();
						// On the first page, an empty result shows the no-data view, which has the
						// add-shop button; otherwise the list becomes visible.
						if (page == 1) {
							if (shopList.size() == 0) {// 检索结果为空
								noDataView.setVisibility(View.VISIBLE);
							} else {
								searchResultList.setVisibility(View.VISIBLE);
							}
						}
						resultAdapter.notifyDataSetChanged();
						if (page == 1) {// 如果是第一页
							searchResultList.setSelection(0);
						}
						// Advances only after a page parses completely; a JSONException keeps the
						// same page, but rows added before the error stay in shopList.
						page++;
						keywordLoaded = true;
					} catch (JSONException e) {
						loadingLayout.setVisibility(View.GONE);
						loadingImage.stopSpinning();
						showToast(e.toString());
					}
					// Runs after both the success and the parse-error paths, so the box is always
					// usable again.
					searchEdit.setEnabled(true);
				}

				@Override
				public void handleErrorStr(String errorStr) {
					loading = false;
					loadingLayout.setVisibility(View.GONE);
					loadingImage.stopSpinning();
					showToast(errorStr);
					searchEdit.setEnabled(true);
				}

				@Override
				public void handleTimeOut() {
					loading = false;
					loadingLayout.setVisibility(View.GONE);
					loadingImage.stopSpinning();
					showToast("请求超时，请检查网络后重试");
					searchEdit.setEnabled(true);
				}

				@Override
				public void handleUnknowResult(String errorStr) {
					loading = false;
					loadingLayout.setVisibility(View.GONE);
					loadingImage.stopSpinning();
					showToast(errorStr);
					searchEdit.setEnabled(true);
				}
			});
	}

	/**
	 * @Description 列表滚动监听回调，用于监听用户的滚动行为
	 */
	public class ScrollCallback implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onScrollStateChanged(int scrollState) {

		}

		@Override
		public void onScroll(int firstVisibleItem, int visibleItemCount) {

		}

		/**
		 * 滚动到列表底部时回调
		 * @param loadMore 是否加载下一页
		 */
		@Override
		public void onReachBottom(boolean loadMore) {
			// loadSearchPage checks loading again, along with hasMore and login.
			if (loadMore && !loading) {
				loadSearchPage();
			}
		}

		@Override
		public void onFlingChanged(boolean isPulling) {

		}

		@Override
		public void onScrollStarted() {

		}
	}

	public class SearchResultCallback implements ResultCallback {
		@Override
		public void handleOkResult(JSONObject object) {
			// Returns before any parsing when the screen is gone, so no late response touches
			// views.
			if (destroyed) return;
			try {
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				// A missing "res" throws and is shown as a toast; a blank "res" skips the update
				// and leaves searchDone false, so clearing the box fetches again.
				boolean success = AppUtils.isNotBlank(object.getString("res"));
				if (success) {
					searchResults.clear();
					JSONArray jsonArray = new JSONArray(object.getString("res"));
					msg.setData(data);
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject loopObject = (JSONObject) jsonArray
									.get(i);
							String sid = loopObject.getString("sid").trim();
							String name = loopObject.getString("name")
									.trim();
							String path = loopObject.getString("thumb")
									.trim();
							String areaid = loopObject.getString("areaid")
									.trim();
							String catid = loopObject.getString("catid");
							ContactInfo itemInfo = new ContactInfo();
							itemInfo.setTitle(sid);
							itemInfo.setAddress(name);
							itemInfo.setContacter(path);
							itemInfo.setPrice(FilterOptions2
									.getDistrictName(areaid));
							itemInfo.setContent(catid);
							itemInfo.setIntro(FilterOptions2
									.getCategoryName(catid));

							// Only the value "1" marks a row as having an order; then the order
							// time, shop_id and order_no are read, but only when ordertime is not
							// blank.
							String clickorder = loopObject.getString("order");

							if (AppUtils.isNotBlank(clickorder) && clickorder.equals("1")) {

								itemInfo.setLanguage(clickorder);
								String orderTimeStr = loopObject.getString("ordertime");
								if (AppUtils.isNotBlank(orderTimeStr)) {
									// The server sends seconds; multiplying by 1000 gives the
									// milliseconds that SimpleDateFormat expects, so "90" becomes
									// 90000.
									Long orderTimeLong = Long.parseLong(orderTimeStr) * 1000;
									String orderTime = dateFormat.format(orderTimeLong);
									itemInfo.setTel(orderTime);
									itemInfo.setEmail(loopObject.getString("shop_id"));
									itemInfo.setQq(loopObject.getString("order_no"));
								}
							}

							searchResults.add(itemInfo);
						}
					}

					// A new adapter is set on each non-empty fetch; an empty result leaves the
					// previous adapter, and the pending layout stays hidden.
					if (searchResults.size() > 0) {
						searchAdapter = new ShopReviewAdapter(ShopListPingjia.this, searchResults);
						remenListView.setAdapter(searchAdapter);
						String currentText = searchEdit.getText().toString().trim();
						// The same visibility test as loadReviewedShops, so the pending list never
						// replaces search results that appeared while this request was running.
						if (searchResultList.getVisibility() == View.GONE
								&& noDataView.getVisibility() == View.GONE
								&& AppUtils.isBlank(currentText)) {
							loadingLayout.setVisibility(View.GONE);
							remenLayout.setVisibility(View.VISIBLE);
						}
					}
					// Marks the pending list as loaded, so clearing the search box only shows it
					// again instead of fetching.
					searchDone = true;
				}
			} catch (Exception e) {
				showToast(e.toString());
			}
			if (searchAdapter != null) {
				searchAdapter.notifyDataSetChanged();
			}
			// Both requests share loadingLayout, so the spinner is left running while a search
			// page is still loading.
			if (!loading) {
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
			}
		}

		@Override
		public void handleErrorStr(String errorStr) {
			if (destroyed) return;
			dismissProgressDialog();
			if (!loading) {
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
			}
			// "forceRelogin" wipes the stored credentials, opens LoginAct and closes this screen.
			if (errorStr.equals("forceRelogin")) {
				// 清除登录信息并跳转到登录页
				prefs.putString("loginautokey", "");
				prefs.putString("uid", "");
				prefs.putString("user_name", "");
				prefs.putString("userSessionID", "");
				Intent loginIntent = new Intent(ShopListPingjia.this, LoginAct.class);
				startActivity(loginIntent);
				finish();
			} else if (errorStr.equals("forceloginauto")) {
				// "forceloginauto" clears only the session and runs autoLogin; on success the
				// pending list is fetched again with the new session.
				prefs.putString("userSessionID", "");
				AppUtils.autoLogin(ShopListPingjia.this, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							// 用户自动登录出错
							case 0:
								showToast(msg.getData().getString("errorStr"));
								break;
							// 用户自动登录时网络请求超时
							case 1:
								showToast("请求超时，请检查网络后重试");
								break;
							// 用户自动登录成功
							case 2:
								sessionId = prefs.getString("userSessionID");
								loadReviewedShops();
								break;
							// 重新登录出错
							case 3:
								showToast(msg.getData().getString("errorStr"));
								break;
						}
					}
				});
			} else {
				showToast(errorStr);
			}
		}

		@Override
		public void handleTimeOut() {
			if (destroyed) return;
			showToast("请求超时，请检查网络后再试");
			dismissProgressDialog();
			if (!loading) {
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
			}
		}

		@Override
		public void handleUnknowResult(String errorStr) {
			if (destroyed) return;
			showToast(errorStr);
			dismissProgressDialog();
			if (!loading) {
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// savedState is non-null only for a restored instance, which skipped setup in onCreate, so
		// the session check below must not run.
		if (savedState != null) return;
		if (skipFirstResume) { skipFirstResume = false; return; }
		String currentSession = prefs.getString("userSessionID");
		// A different stored session, such as one set by LoginAct, triggers a fresh pending-list
		// fetch; autoLogin successes here update sessionId first, so they do not.
		if (!currentSession.equals(sessionId)) {
			sessionId = currentSession;
			loadReviewedShops();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    /**
     * 自动登录完成后重新提交点评
     */
    public static class ReloginHandler extends Handler {
        /**
         * Holds the callback so that a successful relogin can submit the same shop again through
         * its activity.
         */
        private final PingjiaCallback callback;

        public ReloginHandler(PingjiaCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cleared before the switch because submitPingjia returns early while the flag is set;
            // without this, case 2 would never resend.
            callback.activity.pingjiaInProgress = false;
            switch (msg.what) {
                case 0:
                    callback.activity.showToast(msg.getData().getString("errorStr"));
                    break;
                case 1:
                    callback.activity.showToast("请求超时，请检查网络后重试");
                    break;
                case 2:
                    callback.activity.sessionId = callback.activity.prefs.getString("userSessionID");
                    callback.activity.submitPingjia(callback.shop);
                    break;
                case 3:
                    callback.activity.showToast(msg.getData().getString("errorStr"));
                    break;
            }
        }
    }

    /**
     * 点评请求回调：未点评过时启动 PostPingjia。
     */
    public static class PingjiaCallback implements ResultCallback {
        /**
         * Holds the activity and the tapped row for the whole request, so the result can open
         * PostPingjia or show a toast on that activity.
         */
        private final ShopListPingjia activity;
        private final ContactInfo shop;

        public PingjiaCallback(ShopListPingjia activity, ContactInfo shop) {
            this.activity = activity;
            this.shop = shop;
        }

        @Override
        public void handleOkResult(JSONObject object) {
            // isNull is true when "save" is missing or JSON null, which is the case that opens
            // PostPingjia; any other value shows the already-done toast.
            if (object.isNull("save")) {
                Intent intent = new Intent();
                intent.setClass(activity, PostPingjia.class);
                intent.putExtra("sid", shop.getTitle());
                // Looks up the row's catid; when no position is found, only a toast is shown, and
                // the first index picks the "pid" passed on.
                int[] position = FilterOptions2
                        .findCategoryPosition(shop.getContent());
                if (position == null) {
                    activity.showToast("未找到此分类");
                } else {
                    intent.putExtra("pid",
                            FilterOptions2.mainCategoryCodes[position[0]]);
                    intent.putExtra("shopName", shop.getAddress());
                    String orderNo = shop.getQq();
                    String shopid = shop.getEmail();
                    // Order number and shop id are passed only when present, which holds only for
                    // pending rows whose "order" is "1".
                    if (AppUtils.isNotBlank(orderNo)) {
                        intent.putExtra("orderno", orderNo);
                    }
                    if (AppUtils.isNotBlank(shopid)) {
                        intent.putExtra("shopid", shopid);
                    }
                    intent.putExtra("publishBean", new ProfileRecord());
                    intent.putExtra("picList", new ArrayList<File>());
                    intent.putExtra("from", "shop_other");
                    activity.startActivity(intent);
                }
            } else {
                activity.showToast("您已经点评过！");
            }
            // Cleared after both outcomes, so the next tap can submit again.
            activity.pingjiaInProgress = false;
        }

        @Override
        public void handleErrorStr(String errorStr) {
            // Cleared first so the other branches end unblocked; the relogin branch sets it again
            // below.
            activity.pingjiaInProgress = false;
            if (errorStr.equals("forceRelogin")) {
                activity.prefs.putString("loginautokey", "");
                activity.prefs.putString("uid", "");
                activity.prefs.putString("user_name", "");
                activity.prefs.putString("userSessionID", "");
                Intent loginIntent = new Intent(activity, LoginAct.class);
                activity.startActivity(loginIntent);
            } else if (errorStr.equals("forceloginauto")) {
                activity.prefs.putString("userSessionID", "");
                // Keeps taps blocked while autoLogin runs; ReloginHandler clears it on every
                // result code from 0 to 3 and resubmits on success.
                activity.pingjiaInProgress = true;
                AppUtils.autoLogin(activity, new ReloginHandler(this));
            } else {
                activity.showToast(errorStr);
            }
        }

        @Override
        public void handleTimeOut() {
            activity.showToast("请求超时，请检查网络后再试");
            activity.pingjiaInProgress = false;
        }

        @Override
        public void handleUnknowResult(String errorStr) {
            activity.showToast(errorStr);
            activity.pingjiaInProgress = false;
        }
    }

}

/*
 * Runs a screen where the user picks a shop to review. On creation it reads visited shop ids from
 * a local table and asks the server for a list of reviewable shops, which stays visible while the
 * search box is blank. Pressing search sends a paged keyword query whose results fill a second
 * list, and scrolling to its bottom loads the next page. Picking a shop from either list goes
 * through auto-login or a login screen, then submits a request whose answer either reports an
 * existing review or opens PostPingjia with the shop's details. The flags loading, submitting and
 * loginPending keep requests from overlapping, and destroyed stops late callbacks from touching
 * views.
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

import app.adapter.ShopReviewListAdapter;
import app.common.FilterState;
import app.config2.FilterOptions2;
import model.ActivityHelper;
import app.model.ContactInfo;
import app.model.PlaceInfo;
import app.model.ProfileRecord;
import util.AppUtils;
import app.util.PrefsStore;
import app.util.HttpHelper;

import database.DatabaseHelper;

import listener.EndlessScrollListener;
import app.listener.ImageLoadListener;
import callback.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both lists share loadingLayout as their full-screen spinner, so callbacks of the remen request
 * hide it only when no search page is loading.
 */
public class ShopListPingjia_Home extends BaseActivity implements View.OnClickListener {
	public EditText searchEdit;
	public TextView cancelText;
	public LinearLayout clearLayout;

	public LinearLayout remenLayout;
	public ListView remenListView;
	public TextView tipsText;
	public View remenFooter;
	public ShopReviewListAdapter remenAdapter;
	/**
	 * Cleared and refilled on each successful remen response with a non-blank res. Item clicks on
	 * remenListView index straight into it.
	 */
	public ArrayList<ContactInfo> remenShops = new ArrayList<ContactInfo>();

	public LinearLayout loadingLayout;
	public LoadingImageView loadingImage; // 动画
	public ScrollView noDataScroll; // 无数据
	public TextView emptyText; // 添加店铺

	public ListView searchResultList;
	public View searchFooter;
	public ProgressBar moreProgressBar; // 更多progressBar
	public TextView moreText; // 更多text
	public RelativeLayout loadingMoreLayout; // 底部动画
	public LinearLayout noDataFooter; // 无数据时footView
	public ShopReviewListAdapter searchAdapter;// 搜索适配器
	/**
	 * Pages are appended here; it is cleared only in startSearch, so a new keyword starts from an
	 * empty list.
	 */
	public ArrayList<ContactInfo> searchShops = new ArrayList<ContactInfo>();// 搜索数据
	public RelativeLayout leftButton;
	public TextView titleText;
	public PrefsStore preferences;
	public SQLiteDatabase database;
	public DisplayImageOptions imageOptions;
	/**
	 * Set in onDestroy; auto-login handlers and ReviewShopsCallback check it so they return
	 * instead of updating a destroyed screen.
	 */
	public boolean destroyed = false;
	/**
	 * True while an auto-login started from onShopSelected or the add-shop click is in flight;
	 * every handler case resets it, and both entry points return early while it is set.
	 */
	public boolean loginPending = false;
	/**
	 * Blocks a second review submit. SubmitReviewCallback resets it in every branch, except
	 * forceloginauto, which keeps it set until ReviewLoginRetryHandler runs.
	 */
	public boolean submitting = false;
	/**
	 * Comma-joined sid values, newest _id first; rows with sid "12" then "7" give "12,7".
	 */
	public String visitSids = "";
	public int screenWidth = 0;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageListener = new ImageLoadListener();
	/**
	 * Keyword of the shown results. Any text change clears it, so the repeat-search shortcut in
	 * onEditorAction works only while the text is unchanged since the last search.
	 */
	public String keyword = "";
	/**
	 * True only between loadSearchPage posting a request and one of its callbacks running.
	 */
	public boolean loading = false;
	/**
	 * Set once a remen response with a non-blank res has been parsed; after that, clearing the box
	 * shows the cached list instead of asking the server again.
	 */
	public boolean remenLoaded = false;
	/**
	 * Becomes false when a page returns fewer than 20 entries; startSearch sets it back to true.
	 */
	public boolean hasMore = true; // 是否还有更多
	public int pageIndex = 1; // 当前加载页数
	public boolean resultLoaded = false; // 是否已加载第一页结果
	/**
	 * Replaced in onCreate by the copy returned from AppUtils.withVancouverTimeZone; formats order
	 * times in remen entries.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Session id seen last; onResume compares it with the stored one to decide whether to reload
	 * the remen list.
	 */
	public String lastSession = "";
	/**
	 * Makes the first onResume after onCreate skip the session comparison, since onCreate has just
	 * loaded the list.
	 */
	public boolean firstResume = true;
	/**
	 * Created lazily and reused by isPointInView, so each call overwrites the previous result.
	 */
	public Rect viewRect = null;

	/**
	 * Must run after searchEdit is bound. The text watcher only switches views, the editor action
	 * starts a search, and focus reveals the cancel text.
	 */
	public final void bindSearchListeners() {
		searchEdit.addTextChangedListener(new TextWatcher() { // 搜索edit监听事件
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing never queries the server: non-blank text hides every panel, and blank
				// text brings back the remen list, or fetches it if it was never loaded.
				final String searchText = searchEdit.getText().toString();
				keyword = "";
				if (!searchText.equals("")) {
					clearLayout.setVisibility(View.VISIBLE); // 显示清空按钮
				} else {
					clearLayout.setVisibility(View.GONE);
				}
				if (AppUtils.isNotBlank(searchText)) {
					remenLayout.setVisibility(View.GONE);
					searchResultList.setVisibility(View.GONE);
					noDataScroll.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
				} else {
					searchResultList.setVisibility(View.GONE);
					noDataScroll.setVisibility(View.GONE);
					if (remenLoaded) {
						remenLayout.setVisibility(View.VISIBLE);
						remenListView.setSelection(0);
					} else {
						// Taken when the box is cleared before any remen response succeeded, so
						// clearing doubles as a retry.
						loadReviewedShops();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the keyboard's search action or a hardware Enter key; any other
				// action returns false and is left to the system.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {// 键盘搜索按键事件
					// A hardware Enter arrives as down and up events; only ACTION_DOWN goes on,
					// and the rest are consumed so one press searches once.
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
						return true;
					}
					final String searchText = searchEdit.getText().toString()
							.trim();
					if (!isLoggedIn()) {
						showNoNetworkTip();
						return true;
					}
					if (AppUtils.isBlank(searchText)) {
						showToast("请输入商家名称");
						return true;
					}
					// Counted after trim, so "a " becomes "a" with length 1 and is rejected.
					if (searchText.length() < 2) {
						showToast("最少输入2个有效字符");
						return true;
					}
					// Same keyword with a page already shown: only scroll to the top and close the
					// keyboard instead of querying again.
					if (searchText.equals(keyword) && resultLoaded) {
						searchResultList.setSelection(0);
						InputMethodManager iptMag = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						boolean isOpen = iptMag.isActive();
						if (isOpen) {
							iptMag.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
						}
						return true;
					}

					// 执行搜索
					startSearch(searchText);
					return true;
				}
				return false;
			}
		});
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Cancel hides this text again, so focus brings it back each time the box is
					// entered after a cancel.
					if (cancelText.getVisibility() == View.GONE) {
						cancelText.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Needs setContentView to have run. It binds both lists, their footers and the listeners; the
	 * search list gets its adapter here, while the remen adapter is created only when data
	 * arrives.
	 */
	public final void initViews() { // 初始化View组件
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("选择商家");

		clearLayout = (LinearLayout) findViewById(R.id.ll_clear);
		clearLayout.setVisibility(View.GONE);
		clearLayout.setOnClickListener(this); // 点击清除按钮
		searchEdit = (EditText) findViewById(R.id.edit_search);
		searchEdit.requestFocus(); // 获取焦点
		// The keyboard is requested once, about a second after setup, unless the activity is
		// already finishing. The timer is cancelled when the task runs.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() { // 弹出软键盘
			public void run() {
				timer.cancel();
				if (isFinishing()) {
					return;
				}
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchEdit, 0);
			}
		}, 998);
		bindSearchListeners();
		cancelText = (TextView) findViewById(R.id.tv_cancel);
		cancelText.setVisibility(View.VISIBLE);
		cancelText.setOnClickListener(this); // 点击取消按钮

		remenLayout = (LinearLayout) findViewById(R.id.ll_remen); // 推荐布局
		remenLayout.setVisibility(View.GONE);
		tipsText = (TextView) findViewById(R.id.tv_tips);
		remenFooter = View.inflate(ShopListPingjia_Home.this, R.layout.daidianpig_list_footer, null); // 推荐布局底部footerView
		// Clears the shared filter state before opening ShopListHome with type "meishi", so that
		// screen starts unfiltered.
		remenFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清空筛选
				FilterState.reset();
				startActivity(new Intent(ShopListPingjia_Home.this, ShopListHome.class).putExtra("type", "meishi"));
			}
		});
		remenListView = (ListView) findViewById(R.id.listview_remen); // 推荐列表
		remenListView.addFooterView(remenFooter);

		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);// 显示动画布局
		loadingLayout.setVisibility(View.GONE);
		loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();

		noDataScroll = (ScrollView) findViewById(R.id.include_no_data); // 显示无数据布局
		noDataScroll.setVisibility(View.GONE);
		((TextView) noDataScroll.findViewById(R.id.tv_add_shop)).setOnClickListener(this); // 无数据布局中的添加商家
		searchResultList = (ListView) findViewById(R.id.listview_search_result); // 搜索结果
		searchResultList.setVisibility(View.GONE);
		searchFooter = View.inflate(this, R.layout.listview_footer_home_daidianping, null); // footerview 点击更多
		moreProgressBar = (ProgressBar) searchFooter.findViewById(R.id.getmore_progressbar); // progressBar动画
		moreText = (TextView) searchFooter.findViewById(R.id.getmore_textview);
		loadingMoreLayout = (RelativeLayout) searchFooter.findViewById(R.id.rl_loading);
		noDataFooter = (LinearLayout) searchFooter.findViewById(R.id.ll_nodata_foot); // 无数据时显示
		noDataFooter.setVisibility(View.GONE);
		((TextView) noDataFooter.findViewById(R.id.tv_add_shop)).setOnClickListener(this);

		// EndlessScrollListener reports reaching the bottom to LoadMoreListener; whether a page is
		// really requested is decided by loadSearchPage's own checks.
		searchResultList.setOnScrollListener(new EndlessScrollListener( // 滚动监听事件
				new LoadMoreListener())); // 是否加载更多
		// Added as not selectable, so taps on the footer reach only its own add-shop view, not the
		// item click listener.
		searchResultList.addFooterView(searchFooter, null, false);
		searchAdapter = new ShopReviewListAdapter(this, searchShops);
		searchResultList.setAdapter(searchAdapter);
		searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 搜索到商家

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// arg2 is the row position and indexes searchShops directly; the list has
						// no header views, so positions line up.
						onShopSelected(searchShops.get(arg2)); // 点击商家item
					}
				});
	}

	/**
	 * Checks loading first, so a new search cannot clear the list while a page request is
	 * outstanding. It resets paging state and footer text before asking for page 1.
	 */
	public final void startSearch(String searchText) {
		if (loading) {
			showToast("请稍后...");
			return;
		}
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		InputMethodManager iptMag = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = iptMag.isActive();
		if (isOpen) {
			iptMag.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
		keyword = searchText;
		searchEdit.clearFocus();
		// Disabled until a loadSearchPage callback re-enables it, so the keyword cannot change
		// mid-request.
		searchEdit.setEnabled(false);
		pageIndex = 1;
		resultLoaded = false;
		searchShops.clear();
		hasMore = true; // 重置加载状态
		moreProgressBar.setVisibility(View.VISIBLE);
		moreText.setText("努力加载中...");
		loadingMoreLayout.setVisibility(View.VISIBLE);
		noDataFooter.setVisibility(View.GONE);
		loadSearchPage();
	}

	/**
	 * 加载可点评的商家列表
	 */
	public final void loadReviewedShops() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		String searchStr = searchEdit.getText().toString().trim();
		if (searchResultList.getVisibility() == View.GONE && noDataScroll.getVisibility() == View.GONE
				&& AppUtils.isBlank(searchStr)) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startSpinning();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("controlAction", "dianpu/review_shop");
		parameters.put("sessionid", preferences.getString("userSessionID"));

		HttpHelper.postDefault(this, parameters, 15000, new ReviewShopsCallback());
	}

	/**
	 * Rebuilds visitSids from scratch on each call. Any exception is printed and leaves whatever
	 * was gathered so far, and the database is closed in finally even after a failure.
	 */
	public final void loadVisitHistory() {
		visitSids = "";
		try {
			database = DatabaseHelper.openDatabase(this, 2);
			if (database != null) {
				Cursor cursor = database.rawQuery("SELECT _id,sid FROM browsing_history_dianpu" + " ORDER BY _id DESC", null);
				int length = cursor.getColumnCount();
				while (cursor.moveToNext()) {
					// Walks every column and keeps only the one named sid; blank values are
					// skipped, so they add no empty entries between commas.
					for (int i = 0; i < length; i++) {
						String column_name = cursor.getColumnName(i);
						if (column_name.equals("sid")) {
							String value = cursor.getString(cursor.getColumnIndex(column_name));
							if (AppUtils.isNotBlank(value)) {
								visitSids += value + ",";
							}
						}
					}
				}
				cursor.close();
			}
			if (AppUtils.isNotBlank(visitSids)) {
				// Drops the trailing comma: "12,7," becomes "12,7". The blank check keeps
				// substring from running on an empty string.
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
	 * For a view that is not scrolled, the drawing rect is (0,0,width,height); its origin is moved
	 * to the screen position, so a 100-wide view at screen x 40 spans 40 to 140.
	 */
	public final boolean isPointInView(View view, int x, int y) {
		if (viewRect == null) {
			viewRect = new Rect();
		}
		view.getDrawingRect(viewRect);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		viewRect.left = location[0];
		viewRect.top = location[1];
		viewRect.right = viewRect.right + location[0];
		viewRect.bottom = viewRect.bottom + location[1];

		return viewRect.contains(x, y);
	}

	/**
	 * True only for an EditText when the point lies outside its window bounds; the comparisons are
	 * strict, so a touch exactly on an edge counts as outside.
	 */
	public boolean isTouchOutsideEdit(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			boolean touchInEdit = event.getX() > left && event.getX() < right && event.getY() > top
					&& event.getY() < bottom;
			if (touchInEdit) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	// ****************提交点评*****************
	public void submitReview(ContactInfo contact) {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (submitting) {
			return;
		}
		// Set before the request; SubmitReviewCallback clears it when the answer arrives.
		submitting = true;
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("sid", contact.getTitle());
		parameters.put("sessionid", preferences.getString("userSessionID"));
		parameters.put("type", "1");
		parameters.put("order_no", contact.getQq());
		parameters.put("shop_id", contact.getEmail());

		parameters.put("controlAction", "dianpu/saveGuestbook5.8.6");
		HttpHelper.postDefault(ShopListPingjia_Home.this, parameters, 0, new SubmitReviewCallback(ShopListPingjia_Home.this, contact));

	}

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(ShopListPingjia_Home.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * 加载下一页搜索结果；仅在还有更多数据且没有在加载时启动
	 */
	public void loadSearchPage() {
		if (!hasMore) {
			return;
		}
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (loading) {
			return;
		}
		if (pageIndex == 1) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startSpinning();
			noDataScroll.setVisibility(View.GONE);
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("controlAction", "dianpu/search5.8"); // 搜索接口
		parameters.put("keywords", keyword); // 搜索关键字
		parameters.put("pageIndex", pageIndex + ""); // 第几页

		// Set just before posting; each of the four callbacks sets it back to false first.
		loading = true;
		HttpHelper.postDefault(ShopListPingjia_Home.this, parameters, 0, new ResultCallback() {
			@Override
			public void handleOkResult(JSONObject jsonObject) {// 返回结果
				loading = false;
				try {
					// A missing res gives null, so length stays 0: hasMore turns false and, on
					// page 1, the empty layout appears.
					JSONArray arr = jsonObject.optJSONArray("res");
					int length = 0;
					if (arr != null) {
						length = arr.length();
						for (int i = 0; i < length; i++) {
							// getString throws JSONException when a key is missing; the catch
							// hides the spinner and shows the error, while entries parsed before
							// it stay in searchShops and pageIndex does not advance.
							JSONObject doc_obj = (JSONObject) arr.get(i);
							ContactInfo contact = new ContactInfo();
							contact.setTitle(doc_obj.getString("sid").trim());// 商户id
							contact.setAddress(doc_obj
									.getString("name").trim()); // name
							contact.setContacter(doc_obj
									.getString("thumb").trim()); // thumb
							String stars = doc_obj.getString("stars");
							contact.setPrice(FilterOptions2.getDistrictName(doc_obj
									.getString("areaid").trim())); // areaid
							String catid = doc_obj.getString("catid");
							contact.setContent(catid);
							contact.setIntro(FilterOptions2.getCategoryName(catid));
							searchShops.add(contact);
						}
					}
					// 20 is taken as the full page size: 45 matches arrive as 20, 20 and 5, and
					// the third page ends paging. With exactly 40, a third request returns 0
					// before the footer switches.
					if (length < 20) {
						hasMore = false;
					}
					if (!hasMore) {
						moreProgressBar.setVisibility(View.GONE);
						moreText.setText("没有更多数据了");
						loadingMoreLayout.setVisibility(View.GONE);
						noDataFooter.setVisibility(View.VISIBLE);
					}
					loadingLayout.setVisibility(View.GONE);
					loadingImage.stopSpinning();
					// Only the first page chooses between the empty layout and the list; later
					// pages just grow the list already shown.
					if (pageIndex == 1) {
						if (searchShops.size() == 0) {
							noDataScroll.setVisibility(View.VISIBLE);
						} else {
							searchResultList.setVisibility(View.VISIBLE);
						}
					}
					searchAdapter.notifyDataSetChanged();
					if (pageIndex == 1) {
						searchResultList.setSelection(0);
					}
					// Advanced only after a successful parse, so a failed page is asked for again
					// on the next scroll.
					pageIndex++; // 下一页
					resultLoaded = true;
				} catch (JSONException e) {
					loadingLayout.setVisibility(View.GONE);
					loadingImage.stopSpinning();
					showToast(e.toString());
				}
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
			public void handleErrorStr(String errorStr) {
				loading = false;
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
				showToast(errorStr);
				searchEdit.setEnabled(true);
			}

			@Override
			public void handleUnknowResult(String unknowStr) {
				loading = false;
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
				showToast(unknowStr);
				searchEdit.setEnabled(true);
			}
		});
	}

	@Override
	public void onClick(View v) { // 点击事件
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_left: // 返回
			finish();
			break;
		case R.id.ll_clear: // 清空
			// Clearing the text fires onTextChanged, which restores the remen list.
			searchEdit.setText("");
			break;
		case R.id.tv_cancel: // 取消
			// Cancel is ignored while a search page loads, so the box cannot be emptied under a
			// pending result.
			if (loading) {
				return;
			}
			cancelText.setVisibility(View.GONE);
			searchEdit.setText("");
			searchEdit.clearFocus();
			// 隐藏键盘
			InputMethodManager iptMag = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = iptMag.isActive();
			if (isOpen) {
				iptMag.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
			break;
		// With stored uid and loginautokey, it auto-logs in first and opens PostShopActivity on
		// success; otherwise it opens that screen directly. Either way it passes an unpublished
		// PlaceInfo and an empty picture list.
		case R.id.tv_add_shop: // 底部添加商家
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			if (loginPending) {
				return;
			}
			if (!preferences.getString("uid").equals("")
					&& !preferences.getString("loginautokey").equals("")) {
				loginPending = true;
				AppUtils.autoLogin(ShopListPingjia_Home.this, new Handler() {

							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								// The handler can run after the activity is destroyed; returning
								// here also leaves loginPending set, which no longer matters then.
								if (destroyed) {
									return;
								}
								switch (msg.what) {
								case 0: // 自动登录失败，提醒用户
									showToast(msg.getData().getString("errorStr"));
									loginPending = false;
									break;

								case 1: // 自动登录请求超时
									showToast("请求超时，请检查网络后重试");
									loginPending = false;
									break;

								case 2: // 登录成功
									loginPending = false;
									if (destroyed) {
										return;
									}
									lastSession = preferences.getString("userSessionID");
									Intent intent = new Intent();
									intent.setClass(ShopListPingjia_Home.this,
											PostShopActivity.class);
									PlaceInfo bean = new PlaceInfo();
									bean.setPublished(false);
									intent.putExtra("publishBean", bean);
									intent.putExtra("picList", new ArrayList<String>());
									startActivity(intent);
									break;

								case 3: // 显示错误信息
									showToast(msg.getData().getString("errorStr"));
									loginPending = false;
									break;
								}
							}
						});
			} else {
				intent = new Intent();
				intent.setClass(ShopListPingjia_Home.this, PostShopActivity.class);
				PlaceInfo bean = new PlaceInfo();
				bean.setPublished(false);
				intent.putExtra("publishBean", bean);
				intent.putExtra("picList", new ArrayList<String>());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	// ****************加载下一页*****************
	public class LoadMoreListener implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onReachBottom(boolean onScrollDown) {
			if (onScrollDown && !loading) { // 向下滑动且未在加载
				loadSearchPage(); // 加载下一页
			}
		}

		@Override
		public void onScroll(int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(int scrollState) {
		}

		@Override
		public void onFlingChanged(boolean loading) {
		}

		@Override
		public void onScrollStarted() {
		}
	}

	/**
	 * 选择了一个店铺，先自动登录即时的登录用户信息并更新可能的全局session id，然后提交点评
	 * 
	 * @param contact
	 */
	public void onShopSelected(ContactInfo contact) {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (loginPending) {
			return;
		}
		if (submitting) {
			return;
		}
		if (!preferences.getString("uid").equals("") && !preferences.getString("loginautokey").equals("")) {
			if (!preferences.getString("logintype").equals("")) {
				Intent bindIntent = new Intent();
				bindIntent.setClass(this, BindingSkipAct.class);
				startActivity(bindIntent);
				return;
			}
			loginPending = true;
			AppUtils.autoLogin(this, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (destroyed) {
						return;
					}
					switch (msg.what) {
					case 0: // 自动登录失败，提醒用户
						showToast(msg.getData().getString("errorStr"));
						loginPending = false;
						break;

					case 1: // 自动登录请求超时
						showToast("请求超时，请检查网络后重试");
						loginPending = false;
						break;

					case 2: // 登录成功
						loginPending = false;
						if (destroyed) {
							return;
						}
						// Recording the fresh session here keeps onResume from reloading the list
						// just because this login changed it.
						lastSession = preferences.getString("userSessionID");
						// 正式提交点评
						submitReview(contact);
						break;

					case 3: // 显示错误信息
						showToast(msg.getData().getString("errorStr"));
						loginPending = false;
						break;
					}
				}
			});
		} else {
			Intent in = new Intent(this, LoginAct.class);
			startActivity(in);
		}
	}

	/**
	 * Keeps the activity and the chosen shop so a forced auto-login can resubmit the same shop.
	 */
	private class SubmitReviewCallback implements ResultCallback {
		private final ShopListPingjia_Home activity;
		private final ContactInfo contact;

		private SubmitReviewCallback(ShopListPingjia_Home activity, ContactInfo contact) {
			this.activity = activity;
			this.contact = contact;
		}

		@Override
		public void handleErrorStr(String errorStr) {
			submitting = false; // 重置提交状态
			// forceRelogin wipes every stored credential, so the next selection goes to LoginAct
			// instead of auto-login.
			if (errorStr.equals("forceRelogin")) {// 需要直接重新登录
				preferences.putString("loginautokey", "");
				preferences.putString("uid", "");
				preferences.putString("user_name", "");
				preferences.putString("userSessionID", "");
				activity.startActivity(new Intent(activity, LoginAct.class));
			} else if (errorStr.equals("forceloginauto")) {// 需要自动登录后重新提交
				preferences.putString("userSessionID", "");
				// Set back to true right after the reset above, so no other submit starts while
				// auto-login runs; ReviewLoginRetryHandler clears it, and submitReview sets it
				// again for the retry.
				submitting = true;
				AppUtils.autoLogin(activity, new ReviewLoginRetryHandler(this));
			} else {
				showToast(errorStr);
			}
		}

		@Override
		public void handleOkResult(JSONObject jsonObject) {
			// A non-null save entry means the shop was already reviewed, and no review screen
			// opens.
			if (!jsonObject.isNull("save")) {
				showToast("您已经点评过！");
			} else {
				Intent postPingjiaIntent = new Intent();
				postPingjiaIntent.setClass(activity, PostPingjia.class);
				postPingjiaIntent.putExtra("sid", contact.getTitle()); // 商家id
				// Maps the stored catid to a position; element 0 selects the main category code
				// sent as pid. A null result stops here with only a toast.
				int[] index = FilterOptions2.findCategoryPosition(contact.getContent());
				if (index == null) {
					showToast("未找到此分类");// 商家分类
				} else {
					int categoryPosition = index[0];// 商家分类
					postPingjiaIntent.putExtra("pid", FilterOptions2.mainCategoryCodes[categoryPosition]);
					postPingjiaIntent.putExtra("shopName", contact.getAddress()); // 商家名称
					postPingjiaIntent.putExtra("publishBean", new ProfileRecord());
					postPingjiaIntent.putExtra("picList", new ArrayList<String>()); // 点评图片列表
					postPingjiaIntent.putExtra("from", "shop_other");
					String orderNo = contact.getQq();
					String shopId = contact.getEmail();
					if (AppUtils.isNotBlank(orderNo)) {
						postPingjiaIntent.putExtra("orderno", orderNo);
					}
					if (AppUtils.isNotBlank(shopId)) {
						postPingjiaIntent.putExtra("shopid", shopId);
					}
					activity.startActivity(postPingjiaIntent);
				}
			}
			submitting = false;
		}

		@Override
		public void handleTimeOut() {
			showToast("请求超时，请检查网络后再试");
			submitting = false;
		}

		@Override
		public void handleUnknowResult(String unknowStr) {
			showToast(unknowStr);
			submitting = false;
		}
	}

	/**
	 * Clears submitting on every message before acting; on case 2 it records the new session and
	 * calls submitReview again with the same shop.
	 */
	private class ReviewLoginRetryHandler extends Handler {
		private final SubmitReviewCallback callback;

		private ReviewLoginRetryHandler(SubmitReviewCallback callback) {
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			callback.activity.submitting = false; // 重置提交状态
			switch (msg.what) {
			case 0: // 自动登录失败，提醒用户
				callback.activity.showToast(msg.getData().getString("errorStr"));
				break;

			case 1: // 自动登录请求超时
				callback.activity.showToast("请求超时，请检查网络后重试");
				break;

			case 2: // 登录成功
				callback.activity.lastSession = callback.activity.preferences.getString("userSessionID");
				callback.activity.submitReview(callback.contact);
				break;

			case 3: // 显示错误信息
				callback.activity.showToast(msg.getData().getString("errorStr"));
				break;
			}
		}
	}

	/**
	 * Every handler returns at once after onDestroy. The spinner is hidden only when no search
	 * page is loading, because both features share it.
	 */
	public class ReviewShopsCallback implements ResultCallback {
		@Override
		public void handleErrorStr(String errorStr) {
			if (destroyed) {
				return;
			}
			dismissProgressDialog();
			if (!loading) {
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
			}
			if (errorStr.equals("forceRelogin")) {// 需要直接重新登录
				preferences.putString("loginautokey", "");
				preferences.putString("uid", "");
				preferences.putString("user_name", "");
				preferences.putString("userSessionID", "");
				startActivity(new Intent(ShopListPingjia_Home.this, LoginAct.class));
				// The screen closes after LoginAct is opened, so returning from login does not
				// come back here.
				finish();
			} else if (errorStr.equals("forceloginauto")) {// 需要自动登录后重新加载
				preferences.putString("userSessionID", "");
				// After a successful auto-login the list is requested again, with the new session
				// in the request parameters.
				AppUtils.autoLogin(ShopListPingjia_Home.this, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 0: // 自动登录失败，提醒用户
							showToast(msg.getData().getString("errorStr"));
							break;

						case 1: // 自动登录请求超时
							showToast("请求超时，请检查网络后重试");
							break;

						case 2: // 登录成功
							lastSession = preferences.getString("userSessionID");
							loadReviewedShops();
							break;

						case 3: // 显示错误信息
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
		public void handleOkResult(JSONObject jsonObject) {
			if (destroyed) {
				return;
			}

			try {
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				// getString throws when res is missing, which the catch turns into a toast; a
				// blank res leaves the old list and remenLoaded unchanged.
				String code = jsonObject.getString("res");
				if (AppUtils.isNotBlank(code)) {
					remenShops.clear();
					// 转化为数组获取
					JSONArray array = new JSONArray(jsonObject.getString("res"));
					msg.setData(data);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject doc_obj = (JSONObject) array.get(i);
							ContactInfo contact = new ContactInfo();
							contact.setTitle(doc_obj.getString("sid").trim());// 商户id
							contact.setAddress(doc_obj.getString("name").trim()); // name
							contact.setContacter(doc_obj.getString("thumb").trim()); // thumb
							contact.setPrice(FilterOptions2.getDistrictName(doc_obj
									.getString("areaid").trim())); // areaid
							String catid = doc_obj.getString("catid");
							contact.setContent(catid);
							contact.setIntro(FilterOptions2.getCategoryName(catid));
							String order = doc_obj.getString("order");
							// Only order "1" entries get the order fields; ordertime is in seconds
							// and is multiplied by 1000 for the formatter, so "90" becomes 90000
							// ms.
							if (AppUtils.isNotBlank(order) && order.equals("1")) {
								contact.setLanguage(order);
								String orderTime = doc_obj.getString("ordertime");
								if (AppUtils.isNotBlank(orderTime)) {
									Long timeMillions = Long.parseLong(orderTime) * 1000;
									contact.setTel(dateFormat.format(timeMillions));// 下单时间
									contact.setEmail(doc_obj.getString("shop_id"));// 用作传递shopid,为点评用
									contact.setQq(doc_obj.getString("order_no"));// 用作传递orderno,为点评用
								}
							}
							remenShops.add(contact);
						}
					}
					// An empty array still marks remenLoaded but keeps the layout hidden and the
					// old adapter in place, so clearing the box later shows an empty panel.
					if (remenShops.size() > 0) {
						remenAdapter = new ShopReviewListAdapter(ShopListPingjia_Home.this,
								remenShops);
						remenListView.setAdapter(remenAdapter);
						remenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 商家item事件

									@Override
									public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
										onShopSelected(remenShops.get(arg2)); // 点击商家item
									}
								});
						// The list is shown only if the user has not started a search meanwhile;
						// otherwise it stays hidden until the box is cleared.
						String searchStr = searchEdit.getText().toString()
								.trim();
						if (searchResultList.getVisibility() == View.GONE && noDataScroll.getVisibility() == View.GONE
								&& AppUtils.isBlank(searchStr)) {
							loadingLayout.setVisibility(View.GONE);
							remenLayout.setVisibility(View.VISIBLE);
						}
					}
					remenLoaded = true;
				}

			} catch (Exception e) {
				showToast(e.toString());
			}
			// Runs after the catch too, so entries added before a parse error are still shown.
			if (remenAdapter != null) {
				remenAdapter.notifyDataSetChanged();
			}
			if (!loading) {
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
			}
		}

		@Override
		public void handleTimeOut() {
			if (destroyed) {
				return;
			}
			showToast("请求超时，请检查网络后再试");
			dismissProgressDialog();
			if (!loading) {
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
			}
		}

		@Override
		public void handleUnknowResult(String unknowStr) {
			if (destroyed) {
				return;
			}
			showToast(unknowStr);
			dismissProgressDialog();
			if (!loading) {
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) { // 被系统回收
			return;
		}

		// Closes at once when isLoggedIn returns false, before any layout is set.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		setContentView(R.layout.act_shop_list_pingjia_home);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper ah = new ActivityHelper();
		ah.attach(this);
		initImmersionBar(ah);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
		MyApplication.getInstance().addActivity(ShopListPingjia_Home.this);
		preferences = new PrefsStore(this);

		lastSession = preferences.getString("userSessionID");
		initViews();
		loadVisitHistory();
		loadReviewedShops();
	}

	// ****************销毁时的操作*****************
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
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
		// While savedState is non-null the session check is skipped, matching the early return in
		// onCreate.
		if (savedState != null) { // 被系统回收
			return;
		}

		if (firstResume) {
			firstResume = false;
		} else {
			String thisSession = preferences.getString("userSessionID");
			// A changed session id, such as after logging in elsewhere, triggers a fresh remen
			// request; the search results are left untouched.
			if (!thisSession.equals(lastSession)) { // 登录用户变更，重新加载
				lastSession = thisSession;
				loadReviewedShops();
			}
		}
	}

}

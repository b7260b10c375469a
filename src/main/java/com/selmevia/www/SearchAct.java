/*
 * Drives a search screen with a text box limited to 20 characters, a panel of past and trending
 * queries, a type-ahead tips list, and a results panel of per-section counts. Typing feeds the
 * tips adapter's filter. Submitting by keyboard action, button, history tag or trending entry
 * validates the text and calls doSearch, which either hands the query to SearchList for a specific
 * tab or calls requestSearch, whose callback renders counts through showSearchResult. The fields
 * searching, lastSearchedKeyword, lastSearchTime and hasResults are shared between doSearch and
 * the request callbacks to block concurrent, repeated and too-frequent requests. Trending entries
 * are cached in preferences for five minutes, the tips list is built on a worker thread from
 * fetched script text, and several tap targets fill static FilterState values before starting list
 * screens.
 */
package com.selmevia.www;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.config.MyApplication;
import com.entitynew.SearchTipsItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.view.FlowLayoutView;
import com.view.LoadingImageView;

import model.ActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import util.AppUtils;
import util.DensityUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.FilterState;

import app.adapter.SearchTipsAdapter;

import app.config2.AppConstants;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;

/**
 * Keeps its views as public fields and exposes itself through the static instance so history tags
 * and trending entries can call back into it; onClick dispatches the four views registered with
 * this listener in initViews.
 */
public class SearchAct extends BaseActivity implements View.OnClickListener {

	/**
	 * 标签页名 - 所有
	 */
	public static final String tabAll = "所有";

	/**
	 * 标签页名 - 个人
	 */
	public static final String tabPerson = "个人";

	/**
	 * 标签页名 - 黄页
	 */
	public static final String tabYellowPage = "黄页";

	/**
	 * 标签页名 - 资讯
	 */
	public static final String tabNews = "资讯";

	/**
	 * 标签页名 - 店铺
	 */
	public static final String tabShop = "店铺";

	/**
	 * 标签页名 - 论坛
	 */
	public static final String tabForum = "论坛";

	/**
	 * 标签页名 - 闪购
	 */
	public static final String tabFlashOrder = "闪购";

	/**
	 * Set in onCreate to the screen being created; refreshHistoryView and the trending click
	 * handler route through it rather than through the enclosing this.
	 */
	public static SearchAct instance;

	/**搜索最大字数限制*/
	public static final int maxSearchLength = 20;

	/**搜索内容 */
	public EditText editSearch;

	/**清空搜索内容按钮 */
	public LinearLayout llClear;

	/**搜索按钮*/
	public RelativeLayout btnSearch;


	/**显示和隐藏动画容器-滚动条*/
	public ScrollView scrollView;

	/**显示和隐藏动画容器-加载显示容器*/
	public LinearLayout llLoading;

	/**等待加载动画 */
	public LoadingImageView loadingImage;

	/**返回按钮 */
	public RelativeLayout btnBack;

	/**搜索框下方tab */
	public String selectedTab = tabAll;

	/**搜索关键字*/
	public String keyword = "";

	/**最后一次搜索内容 */
	public String lastSearchedKeyword = "";

	/**第一次启动*/
	public boolean firstResume = true;

	/**是否在搜索 */
	public boolean searching = false;

	/**最后一次搜索时间 */
	public long lastSearchTime = 0;

	/**前一次搜索是否有结果返回 */
	public boolean hasResults = false;

	/**标记页面是否已销毁*/
	public boolean destroyed = false;

	/** 数字、标题区域*/
	public LinearLayout llNum,llShowResult;

	/**搜索结果*/
	public LinearLayout llResultNum;

	/**历史搜索相关*/
	public ScrollView historyScrollView;
	public FlowLayoutView historyFlow;
	public LinearLayout llClearHistory;
	/**
	 * Stored oldest first, so addSearchHistory appends new queries and trims index 0, while
	 * refreshHistoryView walks it backwards to show the newest first; persisted as a JSON string
	 * array under "search_history".
	 */
	public List<String> searchHistory = new ArrayList<String>();

	/**热门搜索相关*/
	public LinearLayout llHotSearch;
	public FlowLayoutView flowHotSearch;
	/**
	 * Each row holds the strings of one inner array from the trending response, read by position
	 * in showHotSearch as type, value, title and hot flag, so rows need at least four entries.
	 */
	public List<String[]> hotSearchItems = new ArrayList<String[]>();

	/**提示搜索相关*/
	public ListView tipsListView;
	/**
	 * Stays null until the worker thread in loadAutoData finishes; the text listener and the box
	 * click skip the tips list while it is null.
	 */
	public SearchTipsAdapter tipsAdapter;
	/**
	 * Filled by the loadAutoData worker from the fetched script text; keys of classInfoObj are
	 * looked up in searchKeywordsObj to give each tip its match words.
	 */
	public JSONObject classInfoObj,searchKeywordsObj;
	public PrefsStore preferences;

	/**
	 * 1000 * 60 * 5 = 300,000 ms; loadHotSearch reuses the stored response while the stored
	 * request time is at most this old.
	 */
	public static final long HOT_SEARCH_CACHE_TIME = 1000 * 60 * 5;// 热门搜索缓存时间,5分钟

	/**搜索提示类型*/
	public static final String typeSearch = "search";
	/**
	 * Type tags put on each SearchTipsItem by loadAutoData: entries with a blank or "0" fid get
	 * typeAds, the rest get typeYellowPage when isyp is "1" and typePerson otherwise.
	 */
	public static final String typePerson = "person";
	public static final String typeYellowPage = "yellowpage";
	public static final String typeAds = "ads";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedState comes from BaseActivity; when it is non-null the method returns before
		// setContentView and initViews, so every view field stays null, which is why onResume
		// checks it again before touching editSearch.
		if (savedState != null) {
			return;
		}

		setContentView(R.layout.act_search);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		MyApplication.getInstance().addActivity(this);
		firstResume = true;
		instance = this;
		// The "tab" extra picks the section; anything other than tabAll makes doSearch hand the
		// query straight to SearchList instead of running the combined request here.
		selectedTab = getIntent().getStringExtra("tab");
		if (AppUtils.isBlank(selectedTab)) {
			selectedTab = tabAll;
		}
		// Must be created before the history, the trending cache and the tips source are read
		// below.
		preferences = new PrefsStore(this);

		keyword = "";
		lastSearchedKeyword = "";
		searching = false;
		hasResults = false;
		destroyed = false;

		searchHistory.clear();
		//加载历史搜索纪录
		String json = preferences.getString("search_history");

		if (AppUtils.isNotBlank(json)) {
			// Replaces the list object wholesale with the decoded one; the clear-history button
			// stores an empty value, which fails isNotBlank, so the list stays empty.
			searchHistory = new Gson().fromJson(json, new TypeToken<List<String>>() {
			}.getType());
		}

		// Views must exist before refreshHistoryView, loadHotSearch and the searchKey branch
		// below, all of which touch them.
		initViews();

		/**如果传递了关键字,不弹出输入键盘*/
		String searchKey = getIntent().getStringExtra("searchKey");
		// With no searchKey extra the keyboard is raised after 998 ms on the Timer's own thread;
		// the task bails out if the screen is already finishing and cancels the Timer after its
		// single run so that thread ends.
		if (AppUtils.isBlank(searchKey)) {
			//弹出键盘
			final Timer t = new Timer();
			t.schedule(new TimerTask() {

				@Override
				public void run() {
					if (SearchAct.this.isFinishing()) {
						t.cancel();
						return;
					}
					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(editSearch, 0);
					t.cancel();
				}
			}, 998);
		}

		//加载历史记录
		refreshHistoryView();

		//加载热门搜索
		loadHotSearch();

		//是否根据输入关键字搜索, 有,进行搜索
		if (AppUtils.isNotBlank(searchKey)) {
			// Setting the text fires the TextWatcher, which opens the tips list if the adapter
			// exists; unlike the button and keyboard paths, this path checks only for blank text,
			// so a one-character searchKey is still searched.
			editSearch.setText(searchKey);
			keyword = editSearch.getText().toString();
			if (AppUtils.isBlank(keyword)) {
				showToast("请输入搜索关键字");
				return;
			}
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			doSearch();
		}
		// The stored value is handed to AppUtils.fetchUrlContent in loadAutoData; without it the
		// tips list never gets an adapter.
		String searchDataStr = preferences.getString("search_auto_data");
		if(AppUtils.isNotBlank(searchDataStr)){
			loadAutoData(searchDataStr);
		}

	}


	/**
	 * 关闭当前页面
	 */
	public void finish() {
		// Unregisters from the application's activity list; the reverse slide animation is applied
		// after super.finish so it replaces the default exit transition.
		MyApplication.getInstance().removeActivity(SearchAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * 初始化页面
	 */
	public final void initViews() {
		btnBack = (RelativeLayout) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		editSearch = (EditText) findViewById(R.id.edit_search);
		editSearch.setFocusable(true);
		editSearch.setFocusableInTouchMode(true);
		// The delayed showSoftInput in onCreate and the re-show in onResume both act on this
		// focused box.
		editSearch.requestFocus();
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: pasting 23 characters cuts the box to the first 20, puts the cursor at
				// the end and shows the limit toast; setText re-enters this method with the
				// 20-character text, and the outer call then carries on with the truncated string.
				String text = s.toString();
				if(text.length()>maxSearchLength){
					editSearch.setText(text.substring(0,maxSearchLength));
					text = text.substring(0,maxSearchLength);
					editSearch.setSelection(maxSearchLength);
					showToast("字数超过限制,最大字数为"+maxSearchLength);
				}
				updateClearButton(text);
				String enterStr = text.trim();
				String ss = editSearch.getText().toString().trim();
				// Emptying the box forgets lastSearchedKeyword, so re-entering the same query is
				// not short-circuited by doSearch; it also hides results and loading and brings
				// back the history panel.
				if (enterStr.equals("")) {
					lastSearchedKeyword = "";
					llLoading.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
					historyScrollView.setVisibility(View.VISIBLE);
					refreshHistoryView();
					tipsListView.setVisibility(View.GONE);
				}else{
					// A non-empty box refilters the tips with the current trimmed box text; before
					// loadAutoData has built the adapter nothing is shown.
					if(tipsAdapter!=null){
						tipsListView.setVisibility(View.VISIBLE);
						//设置过滤内容
						tipsAdapter.getFilter().filter(ss);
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
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 3 is EditorInfo.IME_ACTION_SEARCH; the checks match the search button in
				// onClick, and returning true consumes the action even when a check fails, while
				// other actions return false so default handling runs.
				if (actionId == 3) {//点击键盘搜索按钮
					keyword = editSearch.getText().toString().trim();

					if (AppUtils.isBlank(keyword)) {
						showToast("请输入搜索关键字");
						return true;
					}
					if (keyword.length() < 2) {
						showToast("最少输入2个有效字符");
						return true;
					}
					if (!isLoggedIn()) {
						showNoNetworkTip();
						return true;
					}
					tipsListView.setVisibility(View.GONE);
					doSearch();
					return true;
				}
				return false;
			}
		});

		editSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the box reopens a hidden tips list for text already entered, reattaching
				// the adapter and refiltering; an empty box or an already visible list is left
				// alone.
				if(tipsAdapter!=null){
					String enterStr = editSearch.getText().toString().trim();
					if(AppUtils.isNotBlank(enterStr)){
						if (tipsListView.getVisibility() == View.GONE) {
							tipsListView.setVisibility(View.VISIBLE);
							tipsListView.setAdapter(tipsAdapter);
							//设置过滤内容
							tipsAdapter.getFilter().filter(enterStr);
						}
					}
				}
			}
		});
		llClear = (LinearLayout) findViewById(R.id.ll_clear);
		// INVISIBLE rather than GONE keeps the clear button's space in the layout while
		// updateClearButton toggles it.
		llClear.setVisibility(View.INVISIBLE);
		llClear.setOnClickListener(this);

		btnSearch = (RelativeLayout) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollView.setVisibility(View.GONE);

		llLoading = (LinearLayout) findViewById(R.id.include_loading);
		llLoading.setVisibility(View.GONE);

		loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();

		llResultNum = (LinearLayout) findViewById(R.id.ll_result_num);
		llNum = (LinearLayout) findViewById(R.id.ll_num);
		llShowResult = (LinearLayout) findViewById(R.id.ll_show_result);

		historyScrollView = (ScrollView) findViewById(R.id.scrollview_history);
		// Startup state: the history panel shows, results and loading are hidden, and the history
		// tags, clear-history row and trending block stay hidden until refreshHistoryView or
		// parseHotSearch fill them.
		historyScrollView.setVisibility(View.VISIBLE);

		historyFlow = (FlowLayoutView) findViewById(R.id.flow_history);
		historyFlow.setVisibility(View.GONE);
		historyFlow.setMaxLine(2);

		llClearHistory = (LinearLayout) findViewById(R.id.ll_clear_history);
		llClearHistory.setVisibility(View.GONE);
		llClearHistory.setOnClickListener(this);

		llHotSearch = (LinearLayout) findViewById(R.id.ll_hot_search);
		llHotSearch.setVisibility(View.GONE);
		flowHotSearch = (FlowLayoutView) findViewById(R.id.flow_hot_search);

		tipsListView = (ListView) findViewById(R.id.listview_tips);
		tipsListView.setVisibility(View.GONE);

	}

	/**
	 * 加载热门搜索
	 */
	public final void loadHotSearch() {
		// The stored time is epoch milliseconds as text, written by parseHotSearch; a missing
		// value leaves 0, so the age check fails and a fresh request is made.
		String lastRequestTimeStr = preferences.getString("hot_search_last_time");
		long lastRequestTime = 0;
		if (AppUtils.isNotBlank(lastRequestTimeStr)) {
			lastRequestTime = Long.parseLong(lastRequestTimeStr);
		}
		String json = preferences.getString("hot_search");
		long currentTime = System.currentTimeMillis();
		//在缓存时间内,读取本地缓存
		if ((currentTime - lastRequestTime <= HOT_SEARCH_CACHE_TIME)
				&& AppUtils.isNotBlank(json)) {
			// Example: stored at 1,000,000 ms and now 1,250,000 ms gives an age of 250,000, which
			// is within 300,000, so the cached JSON is parsed with save false and the stored time
			// is not refreshed.
			parseHotSearch(json, false);
			return;
		}
		//未登录,退出不进行后续操作
		if (!isLoggedIn()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("controlAction", "public/searchhot");
		// Only a successful response is used; it is reparsed from its string form and saved with a
		// new timestamp, while unknown, error and timeout results are ignored and leave the
		// trending block hidden.
		HttpHelper.postDefault(SearchAct.this, map, 0,
				new ResultCallback() {

					@Override
					public void handleUnknowResult(String data) {

					}

					@Override
					public void handleOkResult(JSONObject object) {
						// The response can arrive after onDestroy; the flag keeps it from touching
						// views of a destroyed screen.
						if (destroyed) {
							return;
						}
						parseHotSearch(object.toString(), true);
					}

					@Override
					public void handleErrorStr(String errorMsg) {

					}

					@Override
					public void handleTimeOut() {

					}
				});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			// Same validation as the keyboard search action: blank text toasts, fewer than two
			// trimmed characters toasts, and the login check comes last before tips are hidden and
			// doSearch runs.
			case R.id.btn_search:
				keyword = editSearch.getText().toString().trim();

				if (AppUtils.isBlank(keyword)) {
					showToast("请输入搜索关键字");
					return;
				}
				if (keyword.length() < 2) {
					showToast("最少输入2个有效字符");
					return;
				}
				if (!isLoggedIn()) {
					showNoNetworkTip();
					return;
				}
				tipsListView.setVisibility(View.GONE);
				doSearch();
				break;

			case R.id.ll_clear:
				String custom = editSearch.getText().toString();

				// Clearing the box fires the TextWatcher, which also resets lastSearchedKeyword
				// and restores the history panel.
				if (!custom.equals("")) {
					keyword = "";
					editSearch.setText("");
					updateClearButton(keyword);
				}
				break;

			case R.id.ll_clear_history:
				// Empties memory, view and storage together; the stored empty value reads back as
				// no history in onCreate.
				searchHistory.clear();
				refreshHistoryView();
				preferences.putString("search_history", "");
				break;
		}
	}

	/**
	 * 更新清空输入框内容按钮显示状态
	 */
	public final void updateClearButton(String custom) {
		if (custom.equals("")) {
			llClear.setVisibility(View.INVISIBLE);
		} else {
			llClear.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 搜索前置判断
	 */
	public final void doSearch() {
		// Section tabs skip every guard below: SearchList is started with the tab and keyword, and
		// the query is recorded in history straight away.
		if (!selectedTab.equals(tabAll)) {
			Intent intent = new Intent();
			intent.setClass(this, SearchList.class);
			intent.putExtra("tab", selectedTab);
			intent.putExtra("searchKey", keyword);
			startActivity(intent);
			addSearchHistory(keyword);
			refreshHistoryView();
			return;
		}

		// searching is set in requestSearch and cleared by each callback or by the render, so only
		// one combined request runs at a time.
		if (searching) {
			showToast("请稍后...");
			return;
		}

		//隐藏键盘
		if(AppUtils.isNotBlank(keyword)){
			InputMethodManager imm = (InputMethodManager) SearchAct.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
			}
		}

		// Repeating the last completed query sends nothing; if that query returned zero hits the
		// network error tip is shown again, otherwise the results already on screen stay.
		if (lastSearchedKeyword.equals(keyword) && !AppUtils.isBlank(lastSearchedKeyword)) {
			if (!hasResults) {
				showNetworkErrorTip();
			}
			return;
		}

		// lastSearchTime is stamped only when showSearchResult finishes rendering, so failed
		// requests do not start the wait. Example: a render at 10,000 ms and a new query at 13,000
		// ms gives 3,000, below 5,000, and is refused.
		if ((System.currentTimeMillis() - lastSearchTime) < 5000) {
			showToast("搜索太频繁请稍后再试");
			return;
		}

		// History is written only after every guard passes, just before the request is sent.
		addSearchHistory(keyword);
		refreshHistoryView();
		requestSearch(keyword);
	}

	/**
	 * 请求搜索
	 */
	public final void requestSearch(final String keyword) {

		// Hiding history first matters: showSearchResult reveals the results panel only if history
		// is still hidden when the response arrives.
		if (historyScrollView.getVisibility() == View.VISIBLE) {
			historyScrollView.setVisibility(View.GONE);
		}

		searching = true;
		scrollView.setVisibility(View.GONE);
		llLoading.setVisibility(View.VISIBLE);
		loadingImage.startSpinning();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("controlAction", "public/search5.8");
		map.put("keywords", keyword);
		// Each non-success callback clears searching and stops the spinner so another search can
		// start; all of them return early once the screen is destroyed.
		HttpHelper.postDefault(SearchAct.this, map, 15000,
				new ResultCallback() {

					@Override
					public void handleUnknowResult(String data) {
						if (destroyed) {
							return;
						}
						searching = false;
						llLoading.setVisibility(View.GONE);
						loadingImage.stopSpinning();
						showToast(data);
					}

					@Override
					public void handleOkResult(JSONObject object) {
						if (destroyed) {
							return;
						}
						// An exception while rendering is handled like a network failure,
						// resetting the spinner and the searching flag.
						try {
							showSearchResult(keyword, object);
						} catch (Exception e) {
							searching = false;
							llLoading.setVisibility(View.GONE);
							loadingImage.stopSpinning();
							showNetworkErrorTip();
						}
					}

					@Override
					public void handleErrorStr(String errorMsg) {
						if (destroyed) {
							return;
						}
						searching = false;
						llLoading.setVisibility(View.GONE);
						loadingImage.stopSpinning();
						showToast(errorMsg);
					}

					@Override
					public void handleTimeOut() {
						if (destroyed) {
							return;
						}
						searching = false;
						llLoading.setVisibility(View.GONE);
						loadingImage.stopSpinning();
						showToast("请求超时，请稍后再试");
					}
				});
	}

	/**
	 * 显示搜索结果
	 */
	public final void showSearchResult(final String keyword, JSONObject object) {
		try {
			int totalNums = 0;
			// Old rows are removed and both sections hidden first; each becomes visible only if
			// its array is present and non-empty.
			llNum.removeAllViews();
			llShowResult.removeAllViews();
			llResultNum.setVisibility(View.GONE);
			llShowResult.setVisibility(View.GONE);
			// Each "res" row is read as [type, count, label]; rows with fewer than three entries
			// are skipped.
			JSONArray arr1 = object.optJSONArray("res");
			if ((arr1 != null) && (arr1.length() > 0)) {
				llResultNum.setVisibility(View.VISIBLE);
				for (int i = 0; i < arr1.length(); ++i) {
					JSONArray jsonArr1 = arr1.getJSONArray(i);
					if ((jsonArr1 != null) && (jsonArr1.length() >= 3)){
						View v1 = View.inflate(SearchAct.this, R.layout.include_search_num_item, null);
						TextView line = (TextView) v1.findViewById(R.id.tv_line);
						// The divider is hidden on the row at the last array index.
						if (i == arr1.length() - 1) {
							line.setVisibility(View.GONE);
						}
						final String type = jsonArr1.getString(0);

						String rawCount = jsonArr1.getString(1);
						// A blank count is treated as "0" so parseInt and the zero checks below
						// work; the parsed counts add up to totalNums, which decides hasResults.
						if (AppUtils.isBlank(rawCount)) {
							rawCount = "0";
						}
						final String countText = rawCount;
						int searchNum = Integer.parseInt(countText);
						totalNums += searchNum;

						String text = jsonArr1.getString(2);
						TextView tv_num = (TextView) v1.findViewById(R.id.tv_searchkey);
						// The label starts after the two characters "在 ", so both spans run from 2
						// to 2 + label length. Example: label "店铺" gives "在 店铺 中找到" with colour
						// and bold on indexes 2 to 4.
						String n1Str="在 "+text+" 中找到";
						SpannableString ns1=new SpannableString(n1Str);  
						ns1.setSpan(new ForegroundColorSpan(0xfffd8023),2,2+text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字体颜色
						ns1.setSpan(new StyleSpan(Typeface.BOLD),2,2+text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字体加粗
						tv_num.setText(ns1);

						TextView tv_num2 = (TextView) v1.findViewById(R.id.tv_num);
						String n1Str2=countText+" 条信息";
						tv_num2.setText(n1Str2);
						
						v1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (!isLoggedIn()) {
									showNoNetworkTip();
									return;
								}

								// A row with count "0" does nothing when tapped, except "dp",
								// which resets FilterState and opens ShopFavoriteList with the
								// keyword; a non-zero count opens SearchList on the matching tab
								// with the count as infoNums. Unknown types are ignored.
								if (type.equals("c")) {// 个人
									if (!countText.equals("0")) {
										Intent intent = new Intent();
										intent.setClass(SearchAct.this, SearchList.class);
										intent.putExtra("tab", tabPerson);
										intent.putExtra("searchKey", keyword);
										intent.putExtra("infoNums", Integer.parseInt(countText));
										startActivity(intent);
									}

								} else if (type.equals("news")) {// 资讯
									if (!countText.equals("0")) {
										Intent intent = new Intent();
										intent.setClass(SearchAct.this, SearchList.class);
										intent.putExtra("tab", tabNews);
										intent.putExtra("searchKey", keyword);
										intent.putExtra("infoNums", Integer.parseInt(countText));
										startActivity(intent);
									}

								} else if (type.equals("dp")) {// 店铺
									if (!countText.equals("0")) {
										Intent intent = new Intent();
										intent.setClass(SearchAct.this, SearchList.class);
										intent.putExtra("tab", tabShop);
										intent.putExtra("searchKey", keyword);
										intent.putExtra("infoNums", Integer.parseInt(countText));
										startActivity(intent);
									} else {//跳转我的收藏页面
										FilterState.reset();
										startActivity(new Intent(SearchAct.this,
												ShopFavoriteList.class).putExtra("searchKey",keyword));
									}

								} else if (type.equals("flashorder")) {// 闪购
									if (!countText.equals("0")) {
										Intent intent = new Intent();
										intent.setClass(SearchAct.this, SearchList.class);
										intent.putExtra("tab", tabFlashOrder);
										intent.putExtra("searchKey", keyword);
										intent.putExtra("infoNums", Integer.parseInt(countText));
										startActivity(intent);
									}

								} else if (type.equals("bbs")) {// 论坛
									if (!countText.equals("0")) {
										Intent intent = new Intent();
										intent.setClass(SearchAct.this, SearchList.class);
										intent.putExtra("tab", tabForum);
										intent.putExtra("searchKey", keyword);
										intent.putExtra("infoNums", Integer.parseInt(countText));
										startActivity(intent);
									}

								}
							}
						});
						llNum.addView(v1);
					}
				}
			}

			// Each "searchtip" row is read as [type, title]; tapping opens SearchList on the
			// matching tab for the same keyword, without infoNums.
			JSONArray arr2 = object.optJSONArray("searchtip");
			if ((arr2 != null) && (arr2.length() > 0)) {
				llShowResult.setVisibility(View.VISIBLE);

				for (int i = 0; i < arr2.length(); ++i) {
					JSONArray jsonArr2 = arr2.getJSONArray(i);
					if ((jsonArr2 != null) && (jsonArr2.length() >= 2)) {
						final String type = jsonArr2.getString(0);
						String text = jsonArr2.getString(1);
						View v2 = View.inflate(SearchAct.this, R.layout.include_search_num_item_2, null);

						TextView tv_title = (TextView) v2.findViewById(R.id.tv_title);
						tv_title.setText(text);

						v2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (!isLoggedIn()) {
									showNoNetworkTip();
									return;
								}
								if (type.equals("c")) {// 个人
									Intent intent = new Intent();
									intent.setClass(SearchAct.this, SearchList.class);
									intent.putExtra("tab", tabPerson);
									intent.putExtra("searchKey", keyword);
									startActivity(intent);
								} else if (type.equals("news")) {// 资讯
									Intent intent = new Intent();
									intent.setClass(SearchAct.this, SearchList.class);
									intent.putExtra("tab", tabNews);
									intent.putExtra("searchKey", keyword);
									startActivity(intent);
								} else if (type.equals("dp")) {// 店铺
									Intent intent = new Intent();
									intent.setClass(SearchAct.this, SearchList.class);
									intent.putExtra("tab", tabShop);
									intent.putExtra("searchKey", keyword);
									startActivity(intent);
								} else if (type.equals("flashorder")) {// 闪购
									Intent intent = new Intent();
									intent.setClass(SearchAct.this, SearchList.class);
									intent.putExtra("tab", tabFlashOrder);
									intent.putExtra("searchKey", keyword);
									startActivity(intent);
								} else if (type.equals("bbs")) {// 论坛
									Intent intent = new Intent();
									intent.setClass(SearchAct.this, SearchList.class);
									intent.putExtra("tab", tabForum);
									intent.putExtra("searchKey", keyword);
									startActivity(intent);
								}
							}
						});
						llShowResult.addView(v2);
					}
				}
			}

			llLoading.setVisibility(View.GONE);
			// If the user emptied the box while waiting, the TextWatcher has reshown history, and
			// the results stay hidden behind it.
			if (historyScrollView.getVisibility() == View.GONE) {
				scrollView.setVisibility(View.VISIBLE);
			}
			// hasResults lets doSearch tell a repeated zero-hit query from a repeated successful
			// one.
			if (totalNums == 0) {
				hasResults = false;
			} else {
				hasResults = true;
			}
			// These three are set here once rendering finished; on an exception the catch clears
			// searching.
			lastSearchTime = System.currentTimeMillis();
			searching = false;
			lastSearchedKeyword = keyword;
		} catch (Exception e) {
			e.printStackTrace();
			searching = false;
			llLoading.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			showNetworkErrorTip();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (savedState != null) {
			return;
		}
		// The first resume follows onCreate, whose timer already raises the keyboard; later
		// resumes, such as returning from a result list, re-show it only while the box has focus.
		if (firstResume) {
			firstResume = false;
		} else {
			if (editSearch.isFocused()) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(editSearch, 0);
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Checked by every network callback and by the tips worker so late results never touch
		// this screen's views.
		destroyed = true;
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 刷新搜索纪录
	 */
	public void refreshHistoryView() {
		// Rebuilds only while the history panel is visible; when it is hidden the tags are left as
		// they were until the box is cleared again.
		if (historyScrollView.getVisibility() == View.VISIBLE) {
			scrollView.setVisibility(View.GONE);
			historyFlow.removeAllViews();

			if (SearchAct.instance.searchHistory.size() > 0) {
				// Walks from the end so the newest query appears first; tapping a tag runs
				// setKeywordAndSearch on its text.
				for (int i = SearchAct.instance.searchHistory.size() - 1; i >= 0; --i) {
					final String s = SearchAct.instance.searchHistory.get(i);
					TextView tv = new TextView(this);
					tv.setText(s);
					tv.setPadding(DensityUtils.dpToPx(this, 16), DensityUtils.dpToPx(this, 8), DensityUtils.dpToPx(this, 16), DensityUtils.dpToPx(this, 8));
					tv.setTextColor(Color.parseColor("#333333"));
					tv.setBackgroundResource(R.drawable.bg_border_gray_4);
					float textSize = getResources().getDisplayMetrics().scaledDensity;
					tv.setTextSize(14);
					ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
							ViewGroup.MarginLayoutParams.WRAP_CONTENT,
							ViewGroup.MarginLayoutParams.WRAP_CONTENT);
					params.setMargins(DensityUtils.dpToPx(this, 0), DensityUtils.dpToPx(this, 5), DensityUtils.dpToPx(this, 5), DensityUtils.dpToPx(this, 0));
					tv.setLayoutParams(params);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SearchAct.instance.setKeywordAndSearch(s);
						}
					});
					historyFlow.addView(tv);
				}

				historyFlow.setVisibility(View.VISIBLE);
				llClearHistory.setVisibility(View.VISIBLE);
				historyFlow.invalidate();
			} else {
				historyFlow.setVisibility(View.GONE);
				llClearHistory.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 添加搜索纪录
	 */
	public final void addSearchHistory(String s) {
		// A repeated query is removed first and re-added at the end, moving it to newest. Example:
		// 20 stored entries with the query at index 5 drop to 19, skip the trim and grow back to
		// 20; a new query with 20 stored drops index 0 first.
		for (int i = 0; i < searchHistory.size(); ++i) {
			if (searchHistory.get(i).equals(s)) {
				searchHistory.remove(i);
				break;
			}
		}

		// 最多保存20条搜索纪录
		if (searchHistory.size() >= 20) {
			searchHistory.remove(0);
		}
		searchHistory.add(s);
		// The whole list is re-serialised and stored on every addition.
		String json = new Gson().toJson(searchHistory);
		preferences.putString("search_history", json);
	}

	/**
	 * 设置搜索内容并搜索
	 */
	public void setKeywordAndSearch(String s) {
		keyword = s;
		// Clearing lastSearchedKeyword makes doSearch send a tapped query even if it matches the
		// last one; the five-second wait still applies.
		lastSearchedKeyword = "";
		// setText fires the TextWatcher, which opens the tips list, so it is hidden again before
		// searching; here the login check precedes the length check and the text is not trimmed.
		editSearch.setText(s);
		editSearch.setSelection(keyword.length());
		updateClearButton(s);
		if (AppUtils.isBlank(s)) {
			return;
		}

		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}

		if (s.length() < 2) {
			showToast("最少输入2个有效字符");
			return;
		}
		tipsListView.setVisibility(View.GONE);
		doSearch();
	}

	/**
	 * 显示搜索热搜
	 */
	public final void showHotSearch() {
		flowHotSearch.removeAllViews();
		if (hotSearchItems.size() > 0) {
			for (int i = 0; i < hotSearchItems.size(); ++i) {
				final String[] data = hotSearchItems.get(i);
				// Row layout from parseHotSearch is [type, value, title, hot]; a hot value of "1"
				// shows the marker image.
				final String type = data[0];
				final String value = data[1];
				final String title = data[2];
				final String hot = data[3];
				View v = View.inflate(SearchAct.this, R.layout.search_hot_item, null);
				TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
				tv_title.setText(title);
				ImageView img_hot = (ImageView) v.findViewById(R.id.img_biaoji);
				if (hot.equals("1")) {
					img_hot.setVisibility(View.VISIBLE);
				} else {
					img_hot.setVisibility(View.GONE);
				}

				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
						ViewGroup.MarginLayoutParams.WRAP_CONTENT,
						ViewGroup.MarginLayoutParams.WRAP_CONTENT);
				params.setMargins(DensityUtils.dpToPx(this, 0), DensityUtils.dpToPx(this, 0), DensityUtils.dpToPx(this, 0), DensityUtils.dpToPx(this, 0));
				v.setLayoutParams(params);
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// value carries the target: an id for the detail screens, a query for
						// "search", an "a&b" pair for the list types, or a URL.
						if (type.equals("info")) {
							Intent intent = new Intent();
							intent.setClass(SearchAct.this, InfoDetail.class);
							intent.putExtra("infoId", value);
							startActivity(intent);

						} else if (type.equals("c")) {
							Intent intent = new Intent(SearchAct.this, AdDetailAct.class);
							intent.putExtra("adId", value);
							startActivity(intent);

						} else if (type.equals("forum")) {
							Intent intent = new Intent(SearchAct.this, ForumDetail.class);
							intent.putExtra("tid", value);
							startActivity(intent);

						} else if (type.equals("shop")) {
							Intent intent = new Intent(SearchAct.this, ShopDetailAct.class);
							intent.putExtra("sid", value);
							intent.putExtra("catid", "0");
							startActivity(intent);

						} else if (type.equals("search")) {

							SearchAct.instance.setKeywordAndSearch(title);

						} else if (type.equals("c_yp_list")) {// 点击打开黄页二级页面
							// value is split on "&" into category and subcategory ids, each
							// staying "0" when fewer than two parts exist; unresolved ids still
							// open the list, with empty names.
							String typeId = "0";
							String subTypeId = "0";
							String[] g = value.split("&");
							if (g != null && g.length >= 2) {
								typeId = g[0];
								subTypeId = g[1];
							}

							// The first argument "1" selects the yellow-page tables in
							// resolveSearchParams; the person branch below passes "0".
							String[] searchResult = resolveSearchParams("1", typeId, subTypeId);
							String typeName = "";
							String subTypeName = "";
							if (searchResult != null) {
								typeName = searchResult[0];
								subTypeName = searchResult[1];
							}
							openTabResult("tab_yellow_page", typeId, typeName, subTypeId, subTypeName);

						} else if (type.equals("c_person_list")) {// 点击打开个人二级页面
							String typeId = "0";
							String subTypeId = "0";
							String[] g = value.split("&");
							if (g != null && g.length >= 2) {
								typeId = g[0];
								subTypeId = g[1];
							}

							String[] searchResult = resolveSearchParams("0", typeId, subTypeId);
							String typeName = "";
							String subTypeName = "";
							if (searchResult != null) {
								typeName = searchResult[0];
								subTypeName = searchResult[1];
							}
							openTabResult("tab_person", typeId, typeName, subTypeId, subTypeName);

						} else if (type.equals("shop_list")) {// 打开店铺分类或全部店铺
							// Here the pair is a category id and a second code; a second code of
							// "0" picks the main category index with areaId 0, otherwise
							// findCategoryPosition supplies [levelId, areaId], falling back to 0
							// and 0 when it returns null.
							String typeId = "0";
							String typeName = "0";
							String[] g = value.split("&");
							if (g != null && g.length >= 2) {
								typeId = g[0];
								typeName = g[1];
							}

							// FilterState is static, so it is reset first and then filled before
							// ShopList starts.
							FilterState.reset();// 重置过滤条件
							FilterState.statusCode = typeId;
							FilterState.sourceCode = typeName;
							if (typeName.equals("0")) {
								FilterState.levelId = FilterOptions2.findMainCategoryIndex(typeId);
								FilterState.areaId = 0;
							} else {
								int[] indexs = FilterOptions2.findCategoryPosition(typeName);
								if(indexs!=null){
									FilterState.levelId = indexs[0];
									FilterState.areaId = indexs[1];
								}else{
									FilterState.levelId = 0;
									FilterState.areaId = 0;
								}
							}

							startActivity(new Intent(SearchAct.this, ShopList.class));

						} else if (type.equals("url")) {// 跳转到指定url
							AppUtils.openUrl(SearchAct.this, value);
						}
					}
				});
				flowHotSearch.addView(v);
			}

			flowHotSearch.invalidate();

		} else {
			flowHotSearch.setVisibility(View.GONE);
		}
	}


	/**
	 * 解析热门搜索数据
	 */
	public final void parseHotSearch(String json, boolean save) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray arr = null;
			// getString throws when "res" is missing, which lands in the empty catch and leaves
			// items and visibility unchanged; a blank "res" likewise keeps the previous list.
			if (AppUtils.isNotBlank(jsonObj.getString("res"))) {
				arr = jsonObj.getJSONArray("res");
			}

			if (arr != null && arr.length() > 0) {
				int num = arr.length();
				// The list is cleared only when a non-empty array arrived, then filled with one
				// String[] per inner array, in response order.
				hotSearchItems.clear();
				for (int i = 0; i < num; ++i) {
					JSONArray subArr = arr.getJSONArray(i);
					int subNum = subArr.length();
					String[] data = new String[subNum];
					for (int j = 0; j < subNum; ++j) {
						data[j] = subArr.getString(j);
					}
					hotSearchItems.add(data);
				}
			}
			if (AppUtils.isListNotEmpty(hotSearchItems)) {
				// The block is shown only while the history panel is visible; during results it
				// stays as it was.
				if (historyScrollView.getVisibility() == View.VISIBLE) {
					llHotSearch.setVisibility(View.VISIBLE);
					showHotSearch();
				}
			} else {
				llHotSearch.setVisibility(View.GONE);
			}

			// Only fresh network responses are stored, with the current time, which restarts the
			// five-minute cache window.
			if (save) {
				preferences.putString("hot_search", json);
				preferences.putString("hot_search_last_time",
						System.currentTimeMillis() + "");
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 根据类目id查找类目名和子类目名, 找不到时返回null
	 */
	public final String[] resolveSearchParams(String type, String typeId, String subTypeId) {
		// Null arguments become empty strings so equals never throws and simply matches nothing.
		if (type == null) {
			type = "";
		}
		if (typeId == null) {
			typeId = "";
		}
		if (subTypeId == null) {
			subTypeId = "";
		}
		String typeName = "";
		String subTypeName = "";
		boolean typeFound = false;
		boolean subTypeFound = false;
		// For "0", typeId is matched against the first five mainCategoryIds, each choosing its own
		// id and name sub-tables; entry 4 with a single subcategory takes its only name whatever
		// subTypeId is.
		if (type.equals("0")) {// 个人
			String[] subIds = null;
			String[] subNames = null;
			if (typeId.equals(YellowPageData.mainCategoryIds[0])) {
				typeName = YellowPageData.mainCategoryNames[0];
				typeFound = true;
				subIds = YellowPageData.goodsCategoryIds;
				subNames = YellowPageData.goodsCategoryNames;
			} else if (typeId.equals(YellowPageData.mainCategoryIds[1])) {
				typeName = YellowPageData.mainCategoryNames[1];
				typeFound = true;
				subIds = YellowPageData.houseCategoryIds;
				subNames = YellowPageData.houseCategoryNames;
			} else if (typeId.equals(YellowPageData.mainCategoryIds[2])) {
				typeName = YellowPageData.mainCategoryNames[2];
				typeFound = true;
				subIds = YellowPageData.jobCategoryIds;
				subNames = YellowPageData.jobCategoryNames;
			} else if (typeId.equals(YellowPageData.mainCategoryIds[3])) {
				typeName = YellowPageData.mainCategoryNames[3];
				typeFound = true;
				subIds = YellowPageData.miscCategoryIds;
				subNames = YellowPageData.miscCategoryNames;
			} else if (typeId.equals(YellowPageData.mainCategoryIds[4])) {
				typeName = YellowPageData.mainCategoryNames[4];
				typeFound = true;
				// 只有一个子类目时直接取该子类目
				if (YellowPageData.lectureCategoryIds.length == 1) {
					subTypeName = YellowPageData.lectureCategoryNames[0];
					subTypeFound = true;
				} else {
					subIds = YellowPageData.lectureCategoryIds;
					subNames = YellowPageData.lectureCategoryNames;
				}
			}
			// subIds and subNames are parallel arrays; the first id equal to subTypeId gives the
			// name.
			if (subIds != null) {
				for (int i = 0; i < subIds.length; i++) {
					if (subTypeId.equals(subIds[i])) {
						subTypeName = subNames[i];
						subTypeFound = true;
						break;
					}
				}
			}
		} else if (type.equals("1")) {// 黄页
			// For "1", serviceIds, serviceCategoryNames and the two subcategory group arrays are
			// indexed in parallel; the category counts as found even when no sub id matches.
			for (int i = 0; i < YellowPageData.serviceIds.length; i++) {
				if (typeId.equals(YellowPageData.serviceIds[i])) {
					typeName = YellowPageData.serviceCategoryNames[i];
					String[] subIds = YellowPageData.subcategoryIdGroups[i];
					String[] subNames = YellowPageData.subcategoryNameGroups[i];
					for (int j = 0; j < subIds.length; j++) {
						if (subTypeId.equals(subIds[j])) {
							subTypeName = subNames[j];
							subTypeFound = true;
							break;
						}
					}
					typeFound = true;
					break;
				}
			}
		}
		// Both levels must match; a known category with an unknown subcategory returns null, and
		// callers then pass empty names.
		return typeFound && subTypeFound ? new String[]{typeName, subTypeName} : null;
	}

	/**
	 * 定位到对应的栏目结果集
	 */
	public void openTabResult(String tabKey, String tab1Id, String tab1Name, String tab2Id,
							  String tab2Name) {
		//黄页
		if (tabKey.equals("tab_yellow_page")) {
			FilterState.reset();// 重置
			FilterState.categoryId = tab1Id;
			FilterState.categoryName = tab2Id;
			// sortField is the category's position in serviceIds, or -1 when absent.
			FilterState.sortField = indexOfString(YellowPageData.serviceIds, tab1Id);
			// A tab2Id of "0", or a tab1Id absent from serviceIds, means a level-1 category.
			// Otherwise cityId holds the position of tab2Id in that category's subgroup.
			if (tab2Id.equals("0") || FilterState.sortField < 0) {// 1级类目
				FilterState.cityId = 0;
			} else {// 2级类目
				String[] subIds = YellowPageData.subcategoryIdGroups[FilterState.sortField];
				int index = indexOfString(subIds, tab2Id);
				FilterState.cityId = index;
			}
			// cityId 0 also covers a subcategory found at position 0, which gets an empty keyword.
			// Example: tab2Id at position 3 gives cityId 3 and keyword tab2Name.
			if (FilterState.cityId == 0) {// 1级类目
				FilterState.typeName = tab1Name;
				FilterState.keyword = "";
			} else {// 2级类目
				FilterState.typeName = tab1Name;
				FilterState.keyword = tab2Name;

			}

			// Only tab1Id "139" takes this extra branch; with IS_PUSH_ENABLED_FLAG false it stops
			// on a stored country of "CN" or when both stored coordinates are missing or zero, and
			// otherwise opens EighteenActivity.
			if (tab1Id.equals("139")) {
				if ((!AppConstants.IS_PUSH_ENABLED_FLAG)) {
					String isChinese = preferences.getString("locationCountry");
					if (isChinese.equals("CN")) { // 是中国
						ToastUtil.show(SearchAct.this, "您所在区域由于法律原因，无法显示该内容");
						return;
					}
					String lngStr = preferences.getString("lastLocationLongitude");
					String latStr = preferences.getString("lastLocationLatitude");
					float latF = 0f;
					float lngF = 0f;
					if (AppUtils.isNotBlank(lngStr)) {
						lngF = Float.parseFloat(lngStr);
					}
					if (AppUtils.isNotBlank(latStr)) {
						latF = Float.parseFloat(latStr);
					}
					if (lngF == 0f && latF == 0f) {
						ToastUtil.show(SearchAct.this, "定位失败");
						return;
					}
					Intent intent = new Intent(SearchAct.this, EighteenActivity.class);
					intent.putExtra("from", "tab_yellow_page");
					intent.putExtra("parentFrom", "");
					intent.putExtra("isPush", false);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(SearchAct.this, YellowpageList.class);
					intent.putExtra("from", "tab_yellow_page");
					intent.putExtra("isPush", false);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(SearchAct.this, YellowpageList.class);
				intent.putExtra("from", "tab_yellow_page");
				intent.putExtra("isPush", false);
				startActivity(intent);
			}
		} else {// 个人
			FilterState.reset();// 重置
			FilterState.categoryId = tab1Id;
			FilterState.categoryName = tab2Id;
			// tab1Id must be a decimal integer or valueOf throws; each listed id sets a minPrice
			// code and the subcategory's index in its id table as maxPrice, -1 when absent, while
			// other ids keep the values from reset.
			switch (Integer.valueOf(tab1Id)) {
				case 1: {
					FilterState.minPrice = 2;
					FilterState.maxPrice = indexOfString(YellowPageData.houseCategoryIds, tab2Id);
					break;
				}
				case 4: {
					FilterState.minPrice = 1;
					FilterState.maxPrice = indexOfString(YellowPageData.goodsCategoryIds, tab2Id);
					break;
				}
				case 60: {
					FilterState.minPrice = 3;
					FilterState.maxPrice = indexOfString(YellowPageData.jobCategoryIds, tab2Id);
					break;
				}
				case 164: {
					FilterState.minPrice = 5;
					FilterState.maxPrice = 0;
					break;
				}
				case 100: {
					FilterState.minPrice = 4;
					FilterState.maxPrice = indexOfString(YellowPageData.miscCategoryIds, tab2Id);
					break;
				}
			}

			FilterState.typeName = tab1Name;
			// A subcategory name containing "全部" means the whole category, so the category name
			// becomes the keyword; an empty tab2Name, as from an unresolved lookup, becomes an
			// empty keyword.
			if (tab2Name.indexOf("全部") != -1) {// 全部子类目
				FilterState.keyword = tab1Name;

			} else {
				FilterState.keyword = tab2Name;

			}

			Intent intent = new Intent();
			intent.setClass(SearchAct.this, PersonList.class);
			intent.putExtra("from", "tab_home");
			intent.putExtra("isPush", false);
			startActivity(intent);
		}
	}

	/**
	 * 获取该字符串在组中第一次出现的索引
	 *
	 * @param strs 待匹配的集合
	 * @param str  目标字符串
	 */
	public int indexOfString(String[] strs, String str) {
		// Linear scan returning the first equal position or -1; strs and its elements must be
		// non-null since each element's equals is called.
		int len = strs.length;
		for (int i = 0; i < len; i++) {
			if (strs[i].equals(str)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 获取搜索提示
	 */
	public void loadAutoData(final String searchData){
		// Runs on a new thread around the fetchUrlContent call; any failure, including a missing
		// key, is printed and leaves tipsAdapter as it was.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(destroyed){
						return;
					}
					String s = AppUtils.fetchUrlContent(searchData);
					if(AppUtils.isNotBlank(s)){
						// The fetched text is script assignments rewritten into one JSON object.
						// Example: "var classInfoObj = {A}; var searchKeywordsObj = {B};" has
						// index1 4, so the first 18 characters become {"classInfoObj":, the second
						// assignment becomes ,"searchKeywordsObj":, a closing brace is appended
						// and every ";" is removed, giving {"classInfoObj": {A}
						// ,"searchKeywordsObj": {B}}.
						int index1=s.indexOf("classInfoObj =");
						if(index1!=-1){
							s=s.replace(s.substring(0, index1+14), "{\"classInfoObj\":");
						}
						int index2=s.indexOf("var searchKeywordsObj =");
						if(index2!=-1){
							s=s.replace("var searchKeywordsObj =", ",\"searchKeywordsObj\":");
						}
						if(AppUtils.isNotBlank(s)){
							s+="}";
							s=s.replace(";", "");
						}

						if(AppUtils.isNotBlank(s)){
							JSONObject obj=new JSONObject(s);
							// getJSONObject throws when either key is missing, so both assignments
							// must be present for any tips to appear.
							classInfoObj=obj.getJSONObject("classInfoObj");
							searchKeywordsObj=obj.getJSONObject("searchKeywordsObj");
							if(classInfoObj!=null){
								ArrayList<SearchTipsItem> itemsTemp = new ArrayList<>();
								JSONObject objTemp=null;
								String key=null;
								// Every key of classInfoObj becomes one tip whose id is that key.
								for(Iterator iter = classInfoObj.keys(); iter.hasNext();){
									key=iter.next().toString();
									objTemp=classInfoObj.getJSONObject(key);
									SearchTipsItem item=new SearchTipsItem();
									item.setId(key);
									String fid=objTemp.optString("fid");
									// A blank or "0" fid marks an ad tip linking to app_url, or to
									// url when app_url is blank; otherwise fid and sortid become
									// the tip's pid and sid.
									if(AppUtils.isBlank(fid) || fid.equals("0")){//广告
										item.setTitle(objTemp.optString("title"));
										String adUrl=objTemp.optString("app_url");
										if(AppUtils.isBlank(adUrl)){
											adUrl=objTemp.optString("url");
										}
										item.setUrl(adUrl);
										item.setType(typeAds);
									}else{
										item.setPid(fid);
										item.setSid(objTemp.optString("sortid"));
										item.setTitle(objTemp.optString("title"));
										String isyp=objTemp.optString("isyp");
										if(AppUtils.isNotBlank(isyp) && isyp.equals("1")){
											item.setType(typeYellowPage);
										}else{
											item.setType(typePerson);
										}
									}
									// The strings under the same key in searchKeywordsObj become
									// the tip's match words, empty when the key has none.
									List<String> pinyiAhanzi=new ArrayList<>();
									if(searchKeywordsObj!=null){
										JSONArray arr= searchKeywordsObj.optJSONArray(key);
										if(arr!=null && arr.length()>0){
											for(int j=0;j<arr.length();j++){
												pinyiAhanzi.add(arr.getString(j));
											}

										}
									}
									item.setPinyiAhanzi(pinyiAhanzi);

									itemsTemp.add(item);
								}

								// The adapter is built on the worker and published through the
								// field; only attaching it to the list runs on the UI thread,
								// after a destroyed check.
								tipsAdapter = new SearchTipsAdapter(SearchAct.this, itemsTemp);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(destroyed){
											return;
										}
										tipsListView.setAdapter(tipsAdapter);
									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

}

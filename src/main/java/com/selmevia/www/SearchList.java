/*
 * Shows search results for a single category chosen by the launching intent. onCreate reads the
 * "tab", "searchKey", "infoNums", "from", "noyp" and "noperson" extras and defaults the blank
 * ones. It then runs initViews, initTabViewPager and search in that order: initTabViewPager needs
 * the views found by initViews, and search needs the page that initTabViewPager builds. Only the
 * SearchPageView matching lastTabName is created, and searchCurrentTab picks its target from the
 * same tab name. The static instance points at the live activity and is cleared on destroy.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import model.ActivityHelper;
import app.search.SearchPageView;
import util.AppUtils;
import app.util.PrefsStore;

import com.adapter.SearchViewPagerAdapter;
import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchList extends BaseActivity implements View.OnClickListener {

	/**
	 * Used for from when the "from" extra is blank.
	 */
	public static final String DEFAULT_FROM = "search";

	/**
	 * When from equals this value, initViews hides the tips row.
	 */
	public static final String GIFT_CENTER_FROM = "gift_center_kaquan";

	/**
	 * Pages handed to the pager adapter; initTabViewPager adds at most one.
	 */
	public List<View> views;
	/** 人员页面 */
	public SearchPageView searchAct1;
	/** 黄页页面 */
	public SearchPageView searchAct2;
	/** 资讯页面 */
	public SearchPageView searchAct3;
	/** 门店页面 */
	public SearchPageView searchAct4;
	/** 闪购页面 */
	public SearchPageView searchAct5;
	/** 论坛页面 */
	public SearchPageView searchAct6;

	public PrefsStore prefs;


	public TextView titleText;
	public TextView tipsText;
	public LinearLayout changeTypeLayout;
	public ViewPager viewPager;

	/**
	 * Replaced in onCreate by the "tab" extra; it selects both which page is built and which page
	 * receives the search.
	 */
	public String lastTabName = "个人";
	public String searchKey = "";
	/**
	 * Like noperson, set to "0" when blank and passed to setNoResultMessages only for the "个人"
	 * page.
	 */
	public String noyp;
	public String noperson;
	public RelativeLayout leftButton;

	/**
	 * Count shown in the tips text; 0 hides the tips row.
	 */
	public int infoNums = 0;

	/**
	 * Set to the running activity in onCreate and cleared in onDestroy.
	 */
	public static SearchList instance;
	public boolean fistResume = true;
	public String from = DEFAULT_FROM;

	@Override
	public void finish() {
		// Deregisters from the application's activity list before finishing; the transition plays
		// the reverse of the entry animation set in onCreate.
		MyApplication.getInstance().removeActivity(SearchList.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
			case R.id.ll_change_type:
				finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When recreated from saved state, the method returns before any layout or field setup, so
		// everything below runs only on a fresh launch.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_search_list);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);
		MyApplication.getInstance().addActivity(this);

		fistResume = true;
		// 初始化实例
		instance = this;
		Intent intent = getIntent();
		lastTabName = intent.getStringExtra("tab");
		searchKey = intent.getStringExtra("searchKey");
		infoNums = intent.getIntExtra("infoNums", 0);
		this.from = intent.getStringExtra("from");

		this.noyp = intent.getStringExtra("noyp");
		this.noperson = intent.getStringExtra("noperson");

		if (AppUtils.isBlank(this.noyp)) {
			this.noyp = "0";
		}

		if (AppUtils.isBlank(this.noperson)) {
			this.noperson = "0";
		}

		// Defaulting from here gives initViews a non-null receiver for from.equals.
		if (AppUtils.isBlank(this.from)) {
			this.from = DEFAULT_FROM;
		}

		prefs = new PrefsStore(this);

		// Order matters: initTabViewPager writes titleText and uses viewPager, and search reaches
		// the page built by initTabViewPager.
		initViews();
		initTabViewPager();
		search(searchKey);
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

	@Override
	public void onDestroy() {
		// Cleared only if it still refers to this activity, so a newer SearchList registered
		// meanwhile keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化界面元素
	 */
	public final void initViews()
	{
		// 返回
		leftButton = findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		// 标题
		titleText = findViewById(R.id.tv_title);

		// 搜索提示
		tipsText = findViewById(R.id.tv_tips);
		// Example: searchKey "abc" and infoNums 12 give 在"abc"下共12条搜索信息.
		tipsText.setText("在\"" + searchKey + "\"下共" + infoNums + "条搜索信息");

		// 切换搜索类别
		changeTypeLayout = findViewById(R.id.ll_change_type);
		changeTypeLayout.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_tips);

		// Example: from "search" with infoNums 5 shows the row; from GIFT_CENTER_FROM or infoNums
		// 0 hides it.
		if(from.equals(GIFT_CENTER_FROM) || infoNums == 0){
			layout.setVisibility(View.GONE);
		}else{
			layout.setVisibility(View.VISIBLE);
		}

	}

	public void search(String searchKey) {

		// The key is stored even when blank, but a blank key stops here without searching.
		this.searchKey = searchKey;

		if (AppUtils.isBlank(this.searchKey)) {
			return;
		}

		// When isLoggedIn is false, showNoNetworkTip runs instead of the search.
		if (isLoggedIn()) {
			searchCurrentTab();
		} else {
			showNoNetworkTip();
		}
	}

	public final void searchCurrentTab() {

		// Uses the same tab names as initTabViewPager, so the page called here is the one that was
		// created; a name matching none of them does nothing.
		if (lastTabName.equals("个人")) {
			searchAct1.submitSearch(searchKey);
		} else if (lastTabName.equals("黄页")) {
			searchAct2.submitSearch(searchKey);
		} else if (lastTabName.equals("资讯")) {
			searchAct3.submitSearch(searchKey);
		} else if (lastTabName.equals("店铺")) {
			searchAct4.submitSearch(searchKey);
		} else if (lastTabName.equals("闪购")) {
			searchAct5.submitSearch(searchKey);
		} else if (lastTabName.equals("论坛")) {
			searchAct6.submitSearch(searchKey);
		}
	}

	/**
	 * 初始化ViewPager
	 */
	public final void initTabViewPager() {
		// A tab name matching no branch leaves views empty and the title unchanged.
		views = new ArrayList<View>();
		if (lastTabName.equals("个人")) {
			searchAct1 = new SearchPageView(this, "个人");
			// Only the "个人" page receives the noyp and noperson values.
			searchAct1.setNoResultMessages(noyp, noperson);

			views.add(searchAct1.getRootView());
			titleText.setText("分类信息");
		} else if (lastTabName.equals("黄页")) {
			searchAct2 = new SearchPageView(this, "黄页");

			views.add(searchAct2.getRootView());
			titleText.setText("分类信息");
		} else if (lastTabName.equals("资讯")) {
			searchAct3 = new SearchPageView(this, "资讯");

			views.add(searchAct3.getRootView());
			titleText.setText("新闻资讯");
		} else if (lastTabName.equals("店铺")) {
			searchAct4 = new SearchPageView(this, "店铺");

			views.add(searchAct4.getRootView());
			titleText.setText("大温点评");
		} else if (lastTabName.equals("闪购")) {
			searchAct5 = new SearchPageView(this, "闪购");

			views.add(searchAct5.getRootView());
			titleText.setText("闪购商家");
		} else if (lastTabName.equals("论坛")) {
			searchAct6 = new SearchPageView(this, "论坛");

			views.add(searchAct6.getRootView());
			titleText.setText("社区论坛");
		}
		SearchViewPagerAdapter viewPagerAdapter = new SearchViewPagerAdapter();
		viewPagerAdapter.setViews(views);
		viewPager.setAdapter(viewPagerAdapter);

	}

}

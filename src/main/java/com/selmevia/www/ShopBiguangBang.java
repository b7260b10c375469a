/*
 * Shows a shop list screen with a banner image, a horizontal tab strip and a ViewPager holding one
 * ShopListView3 per tab id, all inside a HeaderViewPager. Tapping a tab moves the pager, and
 * PageChangeListener.onPageSelected then points the header at that page's list, loads it if empty,
 * restyles the strip and records currentPage. The first page is set up directly in initPagers.
 * onResume refreshes favourite states on all pages when the stored session ID has changed, and
 * onDestroy releases every page.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import model.ActivityHelper;
import app.shop.ShopListView3;
import app.util.PrefsStore;

import com.adapter.SearchViewPagerAdapter;
import com.config.MyApplication;
import com.lzy.widget.HeaderViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ShopBiguangBang extends BaseActivity implements View.OnClickListener {

	public LinearLayout backLayout;
	public LinearLayout typeContainer;
	public HorizontalScrollView typeScroll;
	public ImageView headerImage;
	public HeaderViewPager headerPager;
	public MyViewPager viewPager;
	public List<View> pageViews;
	public List<ShopListView3> pageContainers;

	public boolean isLoading = false;
	public boolean isDestroyed = false;
	/**
	 * tabTitles and tabIds are parallel: buildTypeTabs makes one tab per title, initPagers makes
	 * one page per id, and tab i selects page i, so both arrays must keep the same length and
	 * order.
	 */
	public String[] tabTitles = new String[] { "商圈总览", "服饰鞋包", "家居装饰", "数码产品",
			"珠宝饰品", "美妆护肤"};		// Tab显示的title
	public String[] tabIds = new String[] { "65", "52", "237", "61", "57", "53"};					// 每个tab分页对应的id
	public ArrayList<View> typeItemViews = new ArrayList<View>();
	public int screenWidth = 0;			//image和type用到了

	public int currentPage = 0;		//PageChangeListener里用到
	public PrefsStore preferenceStore;
	public String sessionId = "";		//onCreate和onResume用到了
	public boolean isFirstResume = true;	//onResume用到了


	/**
	 * Removes this screen from MyApplication's list and plays the reverse of the slide-in
	 * animation used in onCreate.
	 */
	public void finish() {
		MyApplication.getInstance().removeActivity(ShopBiguangBang.class);
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	};

	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static ShopBiguangBang instance = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restored from saved state, it returns before any layout, store or view is set up.
		if (savedInstanceState != null)
			return;

		// Without a login, the screen finishes at once and shows the no-network tip.
		if(!isLoggedIn()){
			finish();
			showNoNetworkTip();
			return;
		}

		setContentView(R.layout.act_shop_biguangbang);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		helper.setStatusBarColor("#000000");
		helper.setLightStatusBar(false);
		initImmersionBar(helper);

		MyApplication.getInstance().addActivity(this);

		instance = this;

		preferenceStore = new PrefsStore(this);
		sessionId = preferenceStore.getString("userSessionID");

		// Pixel width of the default display, used for the banner height and for centring the
		// selected tab.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		initViews();
		initPagers();
	}

	/**
	 * These static accessors take the activity explicitly; the tab click listener and
	 * onPageSelected go through them.
	 */
	public static int getCurrentPage(ShopBiguangBang act){return act.currentPage;}
	public static int setCurrentPage(ShopBiguangBang act,int page){
		act.currentPage = page;
		return page;
	}
	public void onDestroy() {
		super.onDestroy();

		instance = null;
		isDestroyed = true;

		if (savedState != null)
			return;

		// 销毁所有分页
		if (pageContainers != null) {
			int countPages = pageContainers.size();
			for (int i = 0; i < countPages; i++) {
				pageContainers.get(i).release();
			}
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (savedState != null)
			return;

		dismissLoading();

		// 首次访问，因为onCreate中已加载数据，无需重复加载
		if (isFirstResume){
			isFirstResume = false;
			return;
		}


		// 每次重新进界面，检查登录状态是否发生变化
		String newSuerSessionID = preferenceStore
				.getString("userSessionID");
		// 状态没变，无需刷新
		if (newSuerSessionID.equals(sessionId)){
			return;
		}

		// Only a changed session ID reaches this point. Favourite states are refreshed on all
		// pages, but the lists are not reloaded.
		sessionId = newSuerSessionID;

		if (pageContainers != null) {
			int countPages = pageContainers.size();
			for (int i = 0; i < countPages; i++) {
				pageContainers.get(i).refreshFavoriteStates();
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to UMShareAPI, so share flows started from this screen get their
		// callback.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}


	//初始化控件
	public final void initViews() {
		// 设置监听器
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		backLayout.setOnClickListener(this);

		// 大图Banner
		headerImage = (ImageView) findViewById(R.id.img);
		LinearLayout.LayoutParams layoutParms = (LinearLayout.LayoutParams) headerImage.getLayoutParams();
		// The banner keeps a 750:600 ratio to the screen width: on a 1080 px screen, the height is
		// 1080 * 600 / 750.0 = 864 px.
		layoutParms.height = (int) (screenWidth * 600 / 750.0);
		headerImage.setLayoutParams(layoutParms);

		// Tab控件
		typeScroll = (HorizontalScrollView) findViewById(R.id.hs_type);
		typeContainer = (LinearLayout) findViewById(R.id.ll_type);
		buildTypeTabs();// 创建Tab条目

		headerPager = (HeaderViewPager) findViewById(R.id.scrollableLayout);
		viewPager = (MyViewPager) findViewById(R.id.viewpager);

	}

	//创建Tab条目
	public final void buildTypeTabs() {
		// Rebuilds the strip from scratch. Only the first tab's underline starts visible; the
		// remaining styling comes from updateTabSelection.
		final int countTypes = tabTitles.length;
		typeContainer.removeAllViews();
		typeItemViews.clear();

		// 添加条目
		for (int i = 0; i < countTypes; i++) {

			View itemView = View.inflate(this, R.layout.include_shop_biguangbang_type_item, null);
			TextView title = (TextView) itemView.findViewById(R.id.tv_title);
			title.setText(tabTitles[i]);
			TextView line = (TextView) itemView.findViewById(R.id.tv_line);
			if (i == 0){
				line.setVisibility(View.VISIBLE);
			}else{
				line.setVisibility(View.GONE);
			}
			final int tabIndex = i;

			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A tap on the current tab does nothing. Otherwise the pager jumps without
					// animation, and onPageSelected does the rest.
					if(tabIndex == getCurrentPage(ShopBiguangBang.this)){
						return;
					}
					viewPager.setCurrentItem(tabIndex, false);

				}
			});

			typeContainer.addView(itemView);
			typeItemViews.add(itemView);
		}

	}

	//更新某个条目为当前Tab
	public final void updateTabSelection(final int tabIndex) {

		// The selected tab gets 16sp white fake-bold text and its underline. Every other tab goes
		// back to 14sp grey text with no underline.
		int countChild = typeItemViews.size();
		// 恢复各条目默认样式
		for (int i = 0; i < countChild; i++) {

			View itemView = typeItemViews.get(i);
			TextView titile = (TextView) itemView.findViewById(R.id.tv_title);
			TextView line = (TextView) itemView.findViewById(R.id.tv_line);

			if(i==tabIndex){
				titile.setTextSize(16);
				titile.setTextColor(0xffffffff);
				TextPaint tp = titile.getPaint();
				tp.setFakeBoldText(true);
				line.setVisibility(View.VISIBLE);

				// 滚动Tab条，使当前条目居中
				itemView.post(new Runnable() {
					public void run() {
						// This runs posted to the UI queue, so the widths are read after layout.
						// The loop sums the widths of tabs 0..tabIndex, which gives the selected
						// tab's right edge, and leaves tabWidth as that tab's own width.
						// Subtracting half of screenWidth + tabWidth puts the tab's centre
						// mid-screen. Example with 200 px tabs, index 3 and a 1080 px screen: 800
						// - 640 = 160.
						int totalPadding=0;
						int tabWidth=0;
						for (int i = 0; i <= tabIndex; i++) {
							View itemView = typeItemViews.get(i);
							tabWidth = itemView.getWidth();
							totalPadding+=tabWidth;
						}
						int padding = (int) (totalPadding - (screenWidth+tabWidth)/2.0f);
						typeScroll.smoothScrollTo(padding, 0);
					}
				});



			}else{
				titile.setTextSize(14);
				titile.setTextColor(0xffc7c7cc);
				TextPaint tp = titile.getPaint();
				tp.setFakeBoldText(false);
				line.setVisibility(View.GONE);
			}
		}
	}

	//创建分页
	public final void initPagers() {
		// Builds one ShopListView3 per tab id and gives their root views to the adapter in the
		// same order, so page i belongs to pageContainers entry i.
		pageViews = new ArrayList<View>();
		pageContainers = new ArrayList<ShopListView3>();

		// 创建分页
		int countContainers = tabIds.length;
		for (int i = 0; i < countContainers; i++) {
			ShopListView3 container = new ShopListView3(this,
					tabIds[i]);
			pageViews.add(container.getRootView());
			pageContainers.add(container);
		}
		// 设置页面适配器
		final SearchViewPagerAdapter adapter = new SearchViewPagerAdapter();
		adapter.setViews(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// 首次加载首个tab
		final ShopListView3 firstContainer = pageContainers
				.get(0);
		// The first page is loaded and selected by hand, because onPageSelected is not called for
		// the page the pager starts on.
		firstContainer.loadIfEmpty();
		updateTabSelection(0);
		headerPager.setCurrentScrollableContainer(firstContainer);


		//顶部滑动处理
		// 顶部视差滚动 标题头滚动回调
		headerPager.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
			public void onScroll(int arg1, int arg2) {
			}
		});

		// 顶部视差滚动 滚动方向回调
		headerPager.setOnScrollDirectListener(new HeaderViewPager.OnScrollDirectListener() {
			public void onScrollDirect(boolean bottomToTop) {
				viewPager.setViewTouchMode(!bottomToTop);
			}
		});
	}

	//分页事件监听
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Makes the new page the header's scrollable container, loads it if empty, restyles the
		 * strip, and stores the index that tab taps compare against.
		 */
		public void onPageSelected(int tabIndex) {
			ShopListView3 container = pageContainers
					.get(tabIndex);
			getHeaderPager(ShopBiguangBang.this).setCurrentScrollableContainer(container);
			container.loadIfEmpty();
			ShopBiguangBang.selectTab(ShopBiguangBang.this,tabIndex);
			setCurrentPage(ShopBiguangBang.this,tabIndex);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ll_back:
				this.finish();
				break;
			default:
				break;
		}
	}

	public static HeaderViewPager getHeaderPager(ShopBiguangBang act)
	{
		return act.headerPager;
	}

	public static void selectTab(ShopBiguangBang act,int page)
	{
		act.updateTabSelection(page);
	}

	public static ArrayList<View> getTypeItemViews(ShopBiguangBang act)
	{
		return act.typeItemViews;
	}

	public static int getScreenWidth(ShopBiguangBang act)
	{
		return act.screenWidth;
	}

	public static HorizontalScrollView getTypeScroll(ShopBiguangBang act)
	{
		return act.typeScroll;
	}
}

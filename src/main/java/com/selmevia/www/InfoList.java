/*
 * Shows one category's article lists as a row of horizontally scrolling tabs above a ViewPager,
 * with one NewsListView page per tab. onCreate reads the catId extra and uses typeOf to pick news
 * or arc. It then fills three parallel arrays (short labels, ids, full labels), either from the
 * channel group that contains the id (extractCatInfo) or from the default table for the type
 * (initCategoryData). buildPagerViews turns those arrays into tabs and pages that share one index.
 * selectTab keeps the highlighted tab, the tab-bar scroll, currentCatId and currentCategoryName in
 * step with the page shown.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.config2.ChannelTable;
import model.ActivityHelper;
import app.popup.NewsLikeReportPopup;
import app.popup.NewsOperatePopup;
import util.AppUtils;

import com.adapter.InfoViewPagerAdapter;
import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.LoadingImageView;
import com.view.NewsListView;

import java.util.ArrayList;
import java.util.List;

public class InfoList extends BaseActivity implements View.OnClickListener {
	public RelativeLayout btnLeft;
	public LinearLayout btnRight;
	public LinearLayout nowifiView, loadingView;
	public LoadingImageView loadingImgView;
	public TextView tvBtnRefresh;
	// 传过来的栏目ID
	public String currentCatId = "";
	public HorizontalScrollView tab_source_HScrollView;
	public LinearLayout tab_source_GridView;
	public ViewPager viewPager;
	public InfoViewPagerAdapter adapter;
	/**
	 * Parallel arrays, one entry per tab: dataLableShort holds the tab text and sets the tab
	 * count, dataIdFull holds the category id a tab's page lists and a click compares, and
	 * dataLableFull holds the name put in the title bar. The other two must be at least as long as
	 * dataLableShort.
	 */
	public String[] dataLableShort;
	public String[] dataIdFull;
	public String[] dataLableFull;
	public String currentCategoryName;
	public TextView titleView;
	public String title = "";

	public static final String ID_ROOT = "0";
	public static final String ID_UNSET = "-1";
	public static final String ID_EMPTY = "-2";
	public static final String ID_FALLBACK = "-3";
	public boolean isFirst = true;

	public static final int VISIBLE_COUNT = 5;
	public final int visibleTabCount = 5;
	/**
	 * Pixel width of one tab, set in buildPagerViews and reused by selectTab to turn a tab index
	 * into a scroll offset.
	 */
	public float tabItemWidth = 0;
	public int screenWidth = 0;
	/**
	 * Channel passed to every page: the first id of the matched group list, or the requested id
	 * itself when no group contains it.
	 */
	public String channelId = "";
	public String catType = "news";
	/**
	 * source_Views, viewList and fragmentList are refilled together in buildPagerViews and indexed
	 * by the same tab position as the data arrays.
	 */
	public List<View> source_Views = new ArrayList<View>();
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at the instance being
	 * destroyed, so an older screen's teardown does not clear a newer one.
	 */
	public static InfoList instance;
	public ArrayList<View> viewList = new ArrayList<View>();
	public ArrayList<NewsListView> fragmentList = new ArrayList<NewsListView>();
	/**
	 * Tab last highlighted by selectTab, given the unselected look again by the next call; null
	 * until a tab is highlighted.
	 */
	public View lastSelectedView = null;
	public NewsLikeReportPopup popupNewsWindow;
	public NewsOperatePopup popupOperateWindow;
	/**
	 * Checked by the delayed start-page runnable so it does nothing once the activity is gone.
	 */
	public boolean isDestoryed = false;// 页面销毁后为true

	public LinearLayout llNav;

	/**
	 * Unregisters from the application's activity list, then finishes. The exit animation must be
	 * set after super.finish(), because overridePendingTransition applies to the transition just
	 * started.
	 */
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(InfoList.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity returns right after super here, so none of the setup below runs for
		// it, including setContentView.
		if (savedInstanceState != null) {
			return;
		}
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.act_info_list);
		ActivityHelper ah = new ActivityHelper();
		ah.setActivity(this);
		ah.setHeaderViewId(R.id.ll_header);
		initImmersionBar(ah);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		instance = this;

		// 获取传递过来的栏目ID
		currentCatId = getIntent().getStringExtra("catId");
		// typeOf calls equals on the id, so the catId extra must be present; catType must be set
		// before initCategoryData, which branches on it.
		catType = typeOf(currentCatId);

		initView();
		// 不在频道分组中时按类型加载默认分类
		if (!extractCatInfo(currentCatId)) {
			// No channel group lists this id, so it becomes the channel itself and the tabs come
			// from the default table for its type.
			channelId = currentCatId;
			initCategoryData();
		}
		popupNewsWindow = new NewsLikeReportPopup(this, "info_list");
		popupOperateWindow = new NewsOperatePopup(this);
		// Needs the data arrays and both popups in place, so it runs only after the category
		// branch and popup creation.
		buildPagerViews();
		nowifiView.setVisibility(View.GONE);
	}

	/**
	 * 初始化控件
	 */
	public final void initView() {
		// Every lookup below needs setContentView to have run. The loading view starts visible,
		// while the no-network view and nav bar start hidden.
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);

		btnRight = (LinearLayout) findViewById(R.id.btn_right);
		btnRight.setOnClickListener(this);

		nowifiView = (LinearLayout) findViewById(R.id.include_nowifi);
		nowifiView.setVisibility(View.GONE);

		loadingView = (LinearLayout) findViewById(R.id.include_loading);
		loadingView.setVisibility(View.VISIBLE);

		loadingImgView = (LoadingImageView) findViewById(R.id.img_loading);
		loadingImgView.loadListAnimation();

		tvBtnRefresh = (TextView) findViewById(R.id.tv_refresh);
		tvBtnRefresh.setOnClickListener(this);

		app = MyApplication.getInstance();

		titleView = (TextView) findViewById(R.id.tv_title_head);
		titleView.setText("");

		llNav = (LinearLayout) findViewById(R.id.ll_nav);
		llNav.setVisibility(View.GONE);

		tab_source_HScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		tab_source_GridView = (LinearLayout) findViewById(R.id.hsv_content);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	/**
	 * Scans the id lists in ChannelTable.labelGroupsC for channels 0 to allChannelIds.length - 1
	 * and stops at the first list containing catId. The three arrays come first from that
	 * channel's A, C and B groups, then are replaced by a dedicated table when catId or the list's
	 * first id equals channel 0, 1, 3 or 10. The method records channelId, title and the channel
	 * index, then returns true. With no match nothing is changed and it returns false.
	 */
	public final boolean extractCatInfo(String catId) {
		int total = ChannelTable.allChannelIds.length;
		for (int channelIdx = 0; channelIdx < total; ++channelIdx) {
			for (String id : ChannelTable.labelGroupsC[channelIdx]) {
				// 找到子栏目ID并列出ID范围
				if (id.equals(catId)) {
					dataLableShort = ChannelTable.labelGroupsA[channelIdx];
					dataIdFull = ChannelTable.labelGroupsC[channelIdx];
					dataLableFull = ChannelTable.labelGroupsB[channelIdx];
					// Either test is enough: the requested id itself, or the first id of the list
					// it was found in, equal to the channel id; the branches are tried in order
					// and the first match wins.
					if (catId.equals(ChannelTable.allChannelIds[0])
							|| dataIdFull[0]
									.equals(ChannelTable.allChannelIds[0])) {
						dataLableShort = ChannelTable.visaLabelsShort;
						dataIdFull = ChannelTable.visaIdsFull;
						dataLableFull = ChannelTable.visaLabelsFull;
					} else if (catId.equals(ChannelTable.allChannelIds[1])
							|| dataIdFull[0]
									.equals(ChannelTable.allChannelIds[1])) {
						dataLableShort = ChannelTable.immigrationLabelsShort;
						dataIdFull = ChannelTable.immigrationIdsFull;
						dataLableFull = ChannelTable.immigrationLabelsFull;
					} else if (catId.equals(ChannelTable.allChannelIds[3])
							|| dataIdFull[0]
									.equals(ChannelTable.allChannelIds[3])) {
						dataLableShort = ChannelTable.educationLabelsShort;
						dataIdFull = ChannelTable.educationIdsFull;
						dataLableFull = ChannelTable.educationLabelsFull;
					} else if (catId.equals(ChannelTable.allChannelIds[10])
							|| dataIdFull[0]
									.equals(ChannelTable.allChannelIds[10])) {
						dataLableShort = ChannelTable.taxLabelsShort;
						dataIdFull = ChannelTable.taxIdsFull;
						dataLableFull = ChannelTable.taxLabelsFull;
					} else if (catId.equals(ChannelTable.allChannelIds[11])
							|| dataIdFull[0]
									.equals(ChannelTable.allChannelIds[11])
							|| catId.equals(ChannelTable.allChannelIds[8])
							|| dataIdFull[0]
									.equals(ChannelTable.allChannelIds[8])
							|| catId.equals(ChannelTable.allChannelIds[6])
							|| dataIdFull[0]
									.equals(ChannelTable.allChannelIds[6])) {

					}
					currentCategoryName = AppUtils.getCategoryName(catId);
					// Read after the replacement above, so channelId is the first id of the list
					// the tabs will actually show.
					channelId = dataIdFull[0];
					title = "频道分类";
					// Left at -1 when no group matches.
					currentCatIndex = channelIdx;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first id of the first row in ChannelTable.idGroups that contains id, or id
	 * itself when no row does. For a row {A, B, C}, asking for C or for A gives A. Rows are
	 * searched in table order, so an id in two rows resolves through the earlier one.
	 */
	public final String getCategoryTitle(String id) {
		// 找到id属于哪个分类下 再找到分类的title
		for (String[][] idGrp : ChannelTable.idGroups) {
			if (idGrp.length > 0) {
				for (int i = 0; i < idGrp.length; i++) {
					for (int j = 0; j < idGrp[i].length; j++) {
						if (idGrp[i][j].equals(id))
							return idGrp[i][0];
					}
				}
			}
		}
		return id;
	}

	/**
	 * Linear search of channelIdsNews: any listed id is "news", and every other id, even an
	 * unknown one, is "arc".
	 */
	public final String typeOf(String id) {
		for (String cid : ChannelTable.channelIdsNews) {
			if (id.equals(cid))
				return "news";
		}
		return "arc";
	}

	/**
	 * Loads the default tab list for catType. Only the two values typeOf produces are handled, and
	 * any other value leaves the arrays as they were. currentCategoryName is looked up for the
	 * requested id in both cases.
	 */
	public final void initCategoryData() {
		if (catType.equals("news")) {
			int length = ChannelTable.newsLabelsShort.length;
			// Entry 0 is dropped, so a table of 6 gives 5 tabs holding entries 1 to 5 at positions
			// 0 to 4. The length comes from newsLabelsShort alone, so the id and full-label tables
			// must be at least as long, and an empty table gives a negative array size.
			int count = length - 1;
			dataLableShort = new String[count];
			dataIdFull = new String[count];
			dataLableFull = new String[count];
			// 跳过第一个分类
			for (int i = 1; i < length; i++) {
				dataLableShort[i - 1] = ChannelTable.newsLabelsShort[i];
				dataIdFull[i - 1] = ChannelTable.channelIdsNews[i];
				dataLableFull[i - 1] = ChannelTable.newsLabelsFull[i];
			}
			title = "新闻分类";
		} else if (catType.equals("arc")) {
			// The arc tables are shared by reference, not copied.
			dataLableShort = ChannelTable.arcLabelsShort;
			dataIdFull = ChannelTable.channelIdsArc;
			dataLableFull = ChannelTable.arcLabelsFull;
			title = "频道分类";
		}
		currentCategoryName = AppUtils.getCategoryName(currentCatId);
	}

	/**
	 * Channel index found by extractCatInfo; -1 when the id is in no channel group.
	 */
	public int currentCatIndex = -1;

	@Override
	public void onPause() {
		super.onPause();
		// The analytics agent is told of each pause and resume of this activity.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Rebuilds the tabs and pages from scratch, so the old tab views are removed and all three
	 * view lists cleared before refilling. dataLableShort must already be set.
	 */
	@SuppressLint("NewApi")
	public void buildPagerViews() {
		tab_source_GridView.removeAllViews();
		int sourceCount = dataLableShort.length;
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// A tab is screenWidth / 5.5 wide, so five tabs and half of a sixth fit on screen. On a
		// 1080-pixel screen that is about 196.36, and each tab is added at the truncated 196.
		tabItemWidth = screenWidth / (float) (VISIBLE_COUNT + 0.5);
		source_Views.clear();
		viewList.clear();
		fragmentList.clear();
		adapter = new InfoViewPagerAdapter();

		for (int i = 0; i < sourceCount; i++) {
			View vi = View.inflate(this, R.layout.info_index_type_item, null);
			TextView tv = (TextView) vi.findViewById(R.id.tv_title);
			tv.setText(dataLableShort[i]);
			tab_source_GridView.addView(vi, (int) tabItemWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// 记录标签视图
			source_Views.add(vi);

			final int index = i;
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tab whose id is ID_ROOT leaves for InfoIndex, passing catType and clearing
					// activities above an existing InfoIndex. Any other tab that is not already
					// current switches pages without animation and leaves the highlighting to
					// onPageSelected.
					String catId = dataIdFull[index];
					String catName = dataLableFull[index];
					if (catId.equals(ID_ROOT)) {
						finish();
						Intent intent = new Intent();
						intent.setClass(InfoList.this, InfoIndex.class);
						intent.putExtra("type", catType);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (!currentCatId.equals(catId)) {
						viewPager.setCurrentItem(index, false);
					}
				}
			});
		}

		// The requested category's tab, else its group's tab, else the first one, is the start
		// page; it lists the requested category itself, and each other tab lists its own.
		int startIndex = -1;
		// First id of the row holding currentCatId, used as the second choice when that id has no
		// tab of its own.
		String groupHead = getCategoryTitle(currentCatId);
		// The startIndex < 0 test stops each scan at its first match, so the second scan runs only
		// when the first found nothing.
		for (int i = 0; i < sourceCount && startIndex < 0; i++)
			if (dataIdFull[i].equals(currentCatId)) startIndex = i;
		for (int i = 0; i < sourceCount && startIndex < 0; i++)
			if (dataIdFull[i].equals(groupHead)) startIndex = i;
		if (startIndex < 0) startIndex = 0;
		// Pages are added in tab order, so page i, fragmentList entry i and tab i stay aligned for
		// onPageSelected.
		for (int i = 0; i < sourceCount; i++) {
			boolean isStart = i == startIndex;
			NewsListView pageList = new NewsListView(this, channelId,
					isStart ? currentCatId : dataIdFull[i],
					isStart ? currentCategoryName : AppUtils.getCategoryName(dataIdFull[i]),
					"info_list", true);
			viewList.add(pageList.getView());
			fragmentList.add(pageList);
		}
		final int firstIndex = startIndex;

		adapter.setViews(viewList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Runs for swipes and tab clicks alike. It shows the full label in the title,
				// highlights the tab, scrolls to it at once and resumes that page's list.
				String catId = dataIdFull[index];
				String catName = dataLableFull[index];
				titleView.setText(catName);
				View v = source_Views.get(index);
				selectTab(false, v, index, catId, catName);
				fragmentList.get(index).onResume();
			}

			@Override
			public void onPageScrolled(int index, float weight, int offset) {
			}

			@Override
			public void onPageScrollStateChanged(int index) {
			}
		});

		// The title shows the requested category's name right away; the pager moves to the start
		// page only when the runnable below runs.
		final String catId = currentCatId;
		final String catName = AppUtils.getCategoryName(catId);
		titleView.setText(catName);
		// Posted 500 ms ahead on the current thread's looper; it returns early once onDestroy has
		// set isDestoryed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDestoryed)
					return;
				viewPager.setCurrentItem(firstIndex, false);
				// With a null view this call highlights no tab itself: it scrolls the tab bar
				// after its 100 ms delay, records the id and name, and sets lastSelectedView to
				// null.
				selectTab(true, null, firstIndex, catId, catName);
				// Resumes the start page's list directly instead of relying on a page-change
				// callback.
				fragmentList.get(firstIndex).onResume();
			}
		}, 500);
	}

	/**
	 * Centres the tab in the tab bar, clamped at 0: the scroll x is the tab's left edge,
	 * tabItemWidth × tabIndex, minus half the leftover width, (screenWidth − tabItemWidth) / 2.
	 * With 1080 pixels and a width of 196.36, tab 4 gives 785.45 − 441.82, truncated to 343, while
	 * tab 1 is negative and becomes 0. It then highlights v, gives the previous tab the unselected
	 * look and records the new id, name and view.
	 */
	public void selectTab(final boolean scroll, View v, int tabIndex,
			String catId, String catName) {
		int curX = (int) (tabItemWidth * tabIndex - (screenWidth - tabItemWidth) / 2);
		if (curX < 0)
			curX = 0;

		// With scroll true the scroll is posted 100 ms later; otherwise it starts at once.
		if (scroll) {
			final int x = curX;
			// 延迟滑动标签栏到选中位置
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					tab_source_HScrollView.smoothScrollTo(x, 0);
				}
			}, 100);
		} else {
			tab_source_HScrollView.smoothScrollTo(curX, 0);
		}
		if (v != null) {
			TextView tv = (TextView) v.findViewById(R.id.tv_title);
			RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl_bg);
			rl.setBackgroundResource(R.drawable.bg_info_type_selected);
			tv.setTextColor(getResources().getColor(R.color.info_type_text_blue));
		}
		// Runs after the new tab is highlighted and restores the unselected background and text
		// colour.
		if (lastSelectedView != null) {
			RelativeLayout rl = (RelativeLayout) lastSelectedView
					.findViewById(R.id.rl_bg);
			TextView tv = (TextView) lastSelectedView
					.findViewById(R.id.tv_title);
			rl.setBackgroundColor(getResources().getColor(
					R.color.info_type_bg_color));
			tv.setTextColor(0xFF393939);
		}
		// currentCatId tracks the shown tab; the tab click handler compares against it to skip
		// switching to the current page.
		currentCategoryName = catName;
		currentCatId = catId;
		lastSelectedView = v;
	}

	/**
	 * Fills popupNewsWindow with the item's id, title and types, then shows it at v. The popup
	 * exists only after onCreate.
	 */
	public void reportExposure(View v, String docid, String title,
			String fromType, String type) {
		popupNewsWindow.setInfo(docid, title, fromType, type);
		popupNewsWindow.showAt(v);
	}

	/**
	 * Hands adParam to popupOperateWindow and toggles it at v.
	 */
	public void reportAd(View v, String adParam) {
		popupOperateWindow.setInfoId(adParam);
		popupOperateWindow.toggle(v);
	}

	/**
	 * Flags each page destroyed before teardown. isDestoryed makes the pending start-page runnable
	 * return without touching views.
	 */
	@Override
	public void onDestroy() {
		int count = fragmentList.size();
		for (int i = 0; i < count; i++) {
			fragmentList.get(i).setDestroyed(true);
		}
		super.onDestroy();
		if (instance == this)
			instance = null;
		isDestoryed = true;
	}

	/**
	 * Handles the two header buttons registered in initView: the left one goes through the finish
	 * override above, and the right one opens SearchAct with the tab extra set.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// 点击back按钮 finish activity并播放窗口切换动画
		if (viewId == R.id.btn_left) {
			finish();
		} else if (viewId == R.id.btn_right) {
			//点击搜索按钮，进入搜索页
			Intent intent = new Intent();
			intent.setClass(InfoList.this, SearchAct.class);
			intent.putExtra("tab", "资讯");
			startActivity(intent);
		}
	}

	public void initData() {
	}
}

/*
 * Builds a category page: a row of tabs for a channel, with one NewsListView below it for the
 * selected tab. The constructor sets the type to "news" or "arc". matchCategory then finds the
 * ChannelTable group that contains catId and fills names, ids, types, parentId and matched; if no
 * group matches, initDefaultTabs falls back to a single tab. buildTabs runs on the first show or
 * loadOnce: it puts an "all" tab first, limits the row to 5 or 6 tabs with a final "more" tab that
 * opens InfoClass, and loads the first list. Tab clicks go to selectTab, which swaps the list, and
 * updateSelection moves the highlight. Visibility, pause and destroy state are passed on to the
 * lists in contentViews.
 */
package app.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.InfoClass;
import com.selmevia.www.R;
import com.view.FlowLayoutView_infoView;
import com.view.NewsListView;

import java.util.ArrayList;
import java.util.List;

import app.config2.ChannelTable;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

public class InfoIndexPage implements View.OnClickListener {
	/** The two values of the "news_show_type" setting: rows with one picture, or three pictures. */
	public static final String TYPE_LIST = "list";
	public static final String TYPE_MIX = "mix";

	public BaseActivity activity;
	public View rootView;
	public View navView;
	public LinearLayout navLayout, navParent, contentLayout;
	public FlowLayoutView_infoView flowLayout;

	public boolean active = true;

	public String catId = "";
	public String categoryName;
	public boolean matched = false;
	public String parentId = "";
	/**
	 * Parallel arrays in which index k describes tab k: label, category id, and the category name
	 * given to the list. buildTabs replaces them with the tabs actually shown.
	 */
	public String[] ids, names, types;
	public String type = "news";

	public float itemWidth = 0f;
	public int screenWidth = 0;

	public TextView shadowView;

	public View selectedView = null;

	public boolean visible = false;

	/**
	 * buildTabs declares its own local maxVisible of 5 or 6, which hides this field inside that
	 * method.
	 */
	public final int maxVisible = 5;

	public List<View> itemViews = new ArrayList<View>();

	public PrefsStore prefs;
	public String title = "";

	public int selectedIndex = -1;

	/**
	 * After buildTabs or selectTab it holds exactly one list, and the other methods resume or
	 * update the list at index 0.
	 */
	public ArrayList<NewsListView> contentViews = new ArrayList<NewsListView>();
	public boolean initialized = false;

	public int screenWidthDp = 0;

	public float paddingPx = 0;

	public int selectedTab = 0;

	public boolean touching = false;
	public boolean destroyed = false;

	public InfoIndexPage(BaseActivity activity, String catId) {
		this.activity = activity;
		paddingPx = DisplayUtils.dpToPx(activity,15);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts pixels to dp: a 720 px wide screen at density 2.0 gives 360 dp, which leads
		// buildTabs to show 6 tabs.
		screenWidthDp =  (int) (dm.widthPixels / dm.density);
		rootView = View.inflate(activity, R.layout.infoview_parent, null);
		initViews();
		this.catId = catId;
		initialized = false;
		// The type must be resolved before initDefaultTabs, which picks its title and arrays from
		// it.
		type = resolveType(this.catId);
		
		boolean findResult = matchCategory(this.catId);
		if(!findResult){			
			// When no group contains catId, the page's own id serves as the parent for the lists.
			parentId = catId;
			initDefaultTabs();
		
		}
		
	}

	/**
	 * navParent is looked up inside navView by navView's own id; findViewById checks the view
	 * itself first, so both fields refer to the same view. The nav row stays hidden until
	 * buildTabs decides.
	 */
	public final void initViews() {
		shadowView = (TextView) rootView.findViewById(R.id.tv_shadow);
		shadowView.setVisibility(View.GONE);
		navView = rootView.findViewById(R.id.ll_nav_parent);
		navParent = (LinearLayout) navView.findViewById(R.id.ll_nav_parent);
		navView.setVisibility(View.GONE);
		flowLayout = (FlowLayoutView_infoView) navView.findViewById(R.id.hsv_view);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_view);
	}

	/**
	 * Gives "news" when catId is in channelIdsNews or equals "474", and "arc" otherwise. For
	 * example, an id that is in neither gives "arc".
	 */
	public final String resolveType(String catId) {
		int len = ChannelTable.channelIdsNews.length;
		String result = "arc";
		for (int i = 0; i < len; i++) {
			if (catId.equals(ChannelTable.channelIdsNews[i])) {
				result = "news";
				break;
			} else {
				result = "arc";
			}
		}
		if (catId.equals("474")) {
			result = "news";
		}
		return result;
	}
	

	@Override
	public void onClick(View v) {

	}

	/**
	 * Clears the content area and adds a new list for tab index. The list gets parentId, the
	 * clicked tab's id as from, and types[index] as its category name. updateSelection then
	 * records that tab's id as this.catId, which later clicks compare against.
	 */
	public void selectTab(int index,String from) {

		contentLayout.removeAllViews();

		String catId = ids[index];
		String categoryName = types[index];

		updateSelection(false, itemViews.get(index), index, catId, categoryName);

		NewsListView newsListView = new NewsListView(activity, parentId, from,
				categoryName, "info_index",matched);

		contentViews.clear();
		contentViews.add(newsListView);
		contentLayout.addView(newsListView.getView());
		newsListView.onResume();
	}

	/**
	 * Creates single-entry arrays for catId with an empty label. Only the title differs between
	 * the "news" and "arc" types. With one entry, buildTabs hides the nav row.
	 */
	public final void initDefaultTabs() {
		categoryName = AppUtils.getCategoryName(catId);
		if (type.equals("news")) {
			names = new String[] { "" };
			ids = new String[] { catId };
			types = new String[] { categoryName };
			title = "新闻分类";
		} else if (type.equals("arc")) {
			names = new String[] { "" };
			ids = new String[] { catId };
			types = new String[] { categoryName };
			title = "频道分类";
		}

	}

	/**
	 * Scans each row i of labelGroupsC for catId. On the first hit it takes row i of labelGroupsA,
	 * C and B as names, ids and types, but swaps in the visa, immigration, education or tax arrays
	 * when catId or the row's first id equals allChannelIds[0], [1], [3] or [10]. The other
	 * branches keep the row arrays. parentId becomes the first id of the chosen arrays, and
	 * selectedIndex = i is later used by isSameGroup. The loop is bounded by allChannelIds.length,
	 * so labelGroupsC must have at least that many rows.
	 */
	public final boolean matchCategory(String catId) {
		int len = ChannelTable.allChannelIds.length;
		matched = false;
		for (int i = 0; i < len; i++) {
			String label[] = ChannelTable.labelGroupsC[i];
			for (String c : label) {
				if (c.equals(catId)) {
					matched = true;
					names = ChannelTable.labelGroupsA[i];
					ids = ChannelTable.labelGroupsC[i];
					types = ChannelTable.labelGroupsB[i];
					if (catId.equals(ChannelTable.allChannelIds[0])
							|| ids[0].equals(ChannelTable.allChannelIds[0])) {
						names = ChannelTable.visaLabelsShort;
						ids = ChannelTable.visaIdsFull;
						types = ChannelTable.visaLabelsFull;
					} else if (catId.equals(ChannelTable.allChannelIds[1])
							|| ids[0].equals(ChannelTable.allChannelIds[1])) {
						names = ChannelTable.immigrationLabelsShort;
						ids = ChannelTable.immigrationIdsFull;
						types = ChannelTable.immigrationLabelsFull;
					} else if (catId.equals(ChannelTable.allChannelIds[3])
							|| ids[0].equals(ChannelTable.allChannelIds[3])) {
						names = ChannelTable.educationLabelsShort;
						ids = ChannelTable.educationIdsFull;
						types = ChannelTable.educationLabelsFull;
					} else if (catId.equals(ChannelTable.allChannelIds[10])
							|| ids[0].equals(ChannelTable.allChannelIds[10])) {
						names = ChannelTable.taxLabelsShort;
						ids = ChannelTable.taxIdsFull;
						types = ChannelTable.taxLabelsFull;
					} else if (catId.equals(ChannelTable.allChannelIds[11])
							|| ids[0].equals(ChannelTable.allChannelIds[11])
							|| catId.equals(ChannelTable.allChannelIds[8])
							|| ids[0].equals(ChannelTable.allChannelIds[8])) {

					} else if (catId.equals(ChannelTable.allChannelIds[6])
							|| ids[0].equals(ChannelTable.allChannelIds[6])) {

					}
					categoryName = AppUtils.getCategoryName(catId);
					this.parentId = ids[0];

					title = "频道分类";
					selectedIndex = i;
					return true;
				}
			}
		}

		return false;

	}

	@SuppressLint("NewApi")
	public void buildTabs() {
		int maxVisible = 0;
		if(screenWidthDp<=320){
			maxVisible = 5;
		}else{
			maxVisible = 6;
		}
		flowLayout.removeAllViews();
		int len = names.length;
		Display display = activity.getWindowManager().getDefaultDisplay();
		this.screenWidth = display.getWidth();
		// Divides as integers before widening to float: 1080 px over 6 tabs gives 180.
		this.itemWidth = this.screenWidth / maxVisible;
		itemViews.clear();
		contentViews.clear();
		// Works on copies, so the static ChannelTable arrays that names, ids and types may point
		// to are never written; the fields get new arrays instead.
		String[] ids_1 = new String[ids.length];
		String[] names_1 = new String[names.length];
		String[] types_1 = new String[types.length];

		names_1[0] = "全部";
		ids_1[0] = "all";
		types_1[0] = "全部";
		// Example with 8 entries on a 360 dp screen (maxVisible 6): tabs 0–4 come from the copies,
		// with entry 0 relabelled as "all", and tab 5 is the "more" tab with id "-1". With a
		// single entry the arrays stay as they were.
		if (len > 1) {
			for (int i = 1; i < len; i++) {
				names_1[i] = names[i];
				ids_1[i] = ids[i];
				types_1[i] = types[i];
			}
			if (len > maxVisible) {
				names = new String[maxVisible];
				ids = new String[maxVisible];
				types = new String[maxVisible];
				for (int i = 0; i < maxVisible - 1; i++) {
					names[i] = names_1[i];
					ids[i] = ids_1[i];
					types[i] = types_1[i];
				}
				names[maxVisible - 1] = "更多";
				ids[maxVisible - 1] = "-1";
				types[maxVisible - 1] = "";
			} else {
				names = new String[len];
				ids = new String[len];
				types = new String[len];
				for (int i = 0; i < len; i++) {
					names[i] = names_1[i];
					ids[i] = ids_1[i];
					types[i] = types_1[i];
				}
			}
		}

		len = names.length;
		View selectedTab = null;
		for (int i = 0; i < len; i++) {
			String name = names[i];
			String catId = ids[i];
			String type = types[i];
			View view = View.inflate(activity,
					R.layout.info_index_type_item_small_new, null);
			TextView titleView = (TextView) view.findViewById(R.id.tv_title);
			titleView.setText(name);
			// Only the "all" tab is highlighted at build time. selectedTab stays null when there
			// is no such tab, as on single-tab pages.
			if (catId.equals("all")) {
				selectedTab = view;
				titleView.setTextColor(0xFFFD8023);
				 RelativeLayout rlBg = (RelativeLayout) view
				 .findViewById(R.id.rl_bg);
				 rlBg.setBackgroundResource(R.drawable.bg_news_type_selected_small_tuijian);
			}

			flowLayout.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			itemViews.add(view);
			final int index = i;
			// Reads ids and types at click time. Id "-1" opens InfoClass for parentId. A tab equal
			// to the current catId does nothing. Id "0" switches only when the current catId is
			// not parentId, and any other id switches.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String catId = ids[index];
					String type = types[index];
					if (!catId.equals("-1")) {
						if (InfoIndexPage.this.catId.equals(catId)) {
							;
						} else {
							if (catId.equals("0")
									&& !InfoIndexPage.this.catId.equals(
											parentId)) {
								selectTab(index,catId);
							} else if (!catId.equals("0")) {
								selectTab(index,catId);
							}
						}

					} else {
						activity.startActivity(new Intent(activity,
								InfoClass.class).putExtra("catId", parentId));
					}

				}
			});

		}

		// A lone tab hides the nav row and shows the shadow view in its place.
		if (names.length == 1) {
			navView.setVisibility(View.GONE);
			shadowView.setVisibility(View.VISIBLE);	
		} else {
			navView.setVisibility(View.VISIBLE);
			shadowView.setVisibility(View.GONE);
		}

		
		// Matched pages start on "all"; unmatched pages start on their own catId. Either way the
		// list's category name comes from the page's original catId.
		String currentCatId = this.matched ? "all" : this.catId;
		String currentCategoryName = AppUtils.getCategoryName(this.catId);
		// 加载信息内容页的第一个tab,全部
		NewsListView newsListView;
		if (this.matched) {
			newsListView = new NewsListView(activity,
					parentId, "all", currentCategoryName,
					"info_index",matched);
		} else {
			newsListView = new NewsListView(activity,
					parentId, this.catId, currentCategoryName,
					"info_index",matched);
		}
		// Only this first list gets the page as its listener.
		newsListView.setListener(this);
		contentViews.add(newsListView);
		contentLayout.addView(newsListView.getView());
		
		// Sets this.catId to currentCatId, so on matched pages it becomes "all" and clicking the
		// "all" tab again does nothing.
		updateSelection(true, selectedTab, 0, currentCatId, currentCategoryName);
		

		newsListView.onResume();

	}

	/**
	 * Takes the idGroups row picked by selectedIndex and returns true when one inner array has an
	 * entry equal to catIdPre and an entry equal to catIdCur. Because of the else-if, an entry
	 * that matches catIdPre is not also counted for catIdCur, so equal ids need two matching
	 * entries. It returns false when no group was matched (selectedIndex -1).
	 */
	public final boolean isSameGroup(String catIdPre, String catIdCur) {
		int len = ChannelTable.idGroups.length;
		if (selectedIndex >= 0 && selectedIndex < len) {
			String[][] ids = ChannelTable.idGroups[selectedIndex];
			len = ids.length;
			if (len > 0) {
				for (int i = 0; i < ids.length; i++) {
					String[] tmp = ids[i];
					boolean hasPre = false;
					boolean hasCur = false;
					for (int j = 0; j < tmp.length; j++) {
						String id = tmp[j];
						if (id.equals(catIdPre)) {
							hasPre = true;
						} else if (id.equals(catIdCur)) {
							hasCur = true;

						}
					}
					if (hasPre && hasCur) {
						return true;
					}
				}

			}
		}

		return false;
	}

	/**
	 * Colours currentView orange on the selected background and resets the previous view to grey.
	 * It then stores catId and categoryName in the page fields that tab clicks compare against. A
	 * null currentView only clears the old highlight.
	 */
	public void updateSelection(boolean init, View currentView, int index,
			String catId, String categoryName) {
		if (currentView != null) {
			TextView tv = (TextView) currentView.findViewById(R.id.tv_title);
			RelativeLayout rlLayout = (RelativeLayout) currentView
					.findViewById(R.id.rl_bg);
			rlLayout.setBackgroundResource(R.drawable.bg_news_type_selected_small_tuijian);
			tv.setTextColor(0xFFFD8023);
		}

		// The reset runs after the highlight and skips the view that was just highlighted.
		if (selectedView != null && selectedView != currentView) {
			TextView tv = (TextView) selectedView.findViewById(R.id.tv_title);
			RelativeLayout rlLayout = (RelativeLayout) selectedView
					.findViewById(R.id.rl_bg);
			rlLayout.setBackgroundResource(R.drawable.bg_news_type_selected_small);
			tv.setTextColor(0xFFA0A0A0);
		}

		this.categoryName = categoryName;
		this.catId = catId;
		selectedView = currentView;
	}

	/**
	 * Stores the flag and passes it to each list in contentViews.
	 */
	public void setContentVisible(boolean visible) {
		this.visible = visible;
		for (int i = 0; i < contentViews.size(); i++) {
			final int index = i;
			contentViews.get(index).setVisible(visible);
		}
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * The first call builds the tabs, which also resumes the first list. Later calls only resume
	 * the list at index 0.
	 */
	public void show() {
		if (!initialized) {
			initialized = true;
			buildTabs();
		} else {
			if (AppUtils.isListNotEmpty(contentViews)) {
				contentViews.get(0).onResume();
			}
		}
	}

	/**
	 * Builds the tabs the first time; later calls do nothing.
	 */
	public void loadOnce() {
		if (!initialized) {
			initialized = true;
			buildTabs();
		}
	}

	/**
	 * Set while the screen is paused; clearing it resumes the shown list, which then takes up a
	 * changed "news_show_type".
	 */
	public void setTouching(boolean touching) {
		this.touching = touching;
		if (!touching && AppUtils.isListNotEmpty(contentViews)) {
			contentViews.get(0).onResume();
		}
	}

	/**
	 * Passed on to the lists, which then leave their views alone when answers come late.
	 */
	public void setDestroyed(boolean destroyed) {
		this.destroyed = destroyed;
		for (int i = 0; i < contentViews.size(); i++) {
			contentViews.get(i).setDestroyed(destroyed);
		}
	}

	public void showToast(String message) {
		ToastUtil.showToast(activity, message);
	}

	/**
	 * NetworkUtils.checkNetwork returning an empty string is treated as having no connection.
	 */
	public boolean isNetworkConnected() {
		String net = NetworkUtils.checkNetwork(activity);
		if (net.equals("")) {
			return false;
		}
		return true;
	}

	public void showNoNetwork() {
		ToastUtil.showNoNetworkTip(activity);
	}

	public void hideNoNetwork() {
		ToastUtil.hideNoNetworkTip(activity);
	}

}

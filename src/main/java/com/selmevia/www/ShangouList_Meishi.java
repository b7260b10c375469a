/*
 * Builds and runs a shop listing screen: a collapsing app bar with an auto-looping banner,
 * category shortcuts, hot-search tags and coupon images sits above a two-page ViewPager whose
 * pages come from ShangouList_view and HomeShopTuangouListView2. onCreate reads the starting tab
 * from the intent, measures the screen, wires the views in initViews and then calls
 * requestShopIndex, whose response refills the banner, hot-search, category, coupon and tab-sort
 * sections. The app bar's offset listener drives the header fade, the toolbar color and the
 * status-bar font, and its collapse state toggles pull-to-refresh and the sticky header.
 * BannerPagerAdapter and LoopHandler share headViews and the banner pager to give an endless,
 * timer-driven carousel, and the destroyed flag plus LoopHandler.reset stop late callbacks after
 * onDestroy.
 */
package com.selmevia.www;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.adapter.SearchViewPagerAdapter;
import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.view.FlowLayoutViewCenter_New;
import com.view.ShangouList_view;
import com.view.ShangouRefreshHeader;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.image.RoundedCornersTransform;

import app.dialog.AdPopupDialog;

import app.model.BannerItem;
import app.model.CategoryGroup;
import app.model.CategoryItem;
import app.model.ProductItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import appbar.AppBarOffsetListener;

import callback.ResultCallback;

import image.ImageOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import app.shop.HomeShopTuangouListView2;

import app.config2.FilterOptions2;

/**
 * Acts as its own click listener for the header buttons; onClick dispatches on view id, so buttons
 * with the same id in the sticky and transparent headers share one handler.
 */
public class ShangouList_Meishi extends BaseFragment implements View.OnClickListener {
	private ViewPager bannerPager;//内容滑动
	LinearLayout dotsLayout;//指示点布局
	private RelativeLayout bannerContainer;
	private FrameLayout fragmentContainer;
	/**
	 * Top tab views and their copies in the sticky header; both arrays are indexed by page and
	 * updateTabSelection restyles them together, so they must have the same length.
	 */
	private RelativeLayout[] typeTabs;
	private RelativeLayout[] stickyTypeTabs;
	private LinearLayout[] itemLayouts;
	private ViewPager contentPager;
	private List<View> pageViews;
	public ShangouList_view listView;
	private HomeShopTuangouListView2 listFragment;
	private RelativeLayout transparentLeftButton;
	private RelativeLayout transparentRightButton;
	private LinearLayout clearHeadLayout;//清除head布局

	private LinearLayout typeLayout;
	private LinearLayout stickyTypeLayout;//吸顶
	private RelativeLayout searchHeadLayout;
	private LinearLayout stickyHead;
	private LinearLayout searchBgLayout;
	private NestedScrollView scrollView;
	private AppBarLayout appBarLayout;
	private HorizontalScrollView typeScroll;
	/**
	 * Mirrors whether a no-drag callback is installed on the app bar behavior; setDragLocked
	 * compares against it to skip repeated requests.
	 */
	private boolean dragLocked = false;
	private SmartRefreshLayout refreshLayout;

	private boolean destroyed = false;
	private ImageOptions imageOptions;
	private String orderUrl = "";

	//请求订单
	private boolean requesting = false;
	private PrefsStore preferences;

	private LinearLayout hotSearchLayout;
	private FlowLayoutViewCenter_New hotSearchFlow;
	private LinearLayout couponLayout;
	private ImageView couponImage1;
	private ImageView couponImage2;

	public ImageView selectedIcon = null;
	public TextView selectedLabel = null;

	public int screenWidth = 0;

	/**
	 * Page views for the banner; BannerPagerAdapter keeps this same list object, so it is cleared
	 * in place rather than replaced when new data arrives.
	 */
	private List<View> headViews = new ArrayList<View>();//head广告
	/**
	 * One indicator per real banner, built only when there are at least two; its size, not the
	 * size of bannerItems, is the modulus for the selected dot and for the starting page.
	 */
	private List<View> dotViews = new ArrayList<View>();// 圆点数组
	private List<BannerItem> bannerItems = new ArrayList<BannerItem>();
	private BannerPagerAdapter bannerAdapter;
	private LoopHandler loopHandler = new LoopHandler(new WeakReference<ShangouList_Meishi>(this));//轮播图处理
	private boolean paused = false;//界面暂停
	private ImageOptions placeholderOptions;
	public String pendingUrl = "";
	private ArrayList<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
	private ArrayList<CategoryGroup> categoryGroups = new ArrayList<CategoryGroup>();
	private String searchUrl = "";
	private boolean firstLoad = true;//首次加载标记

	private int pendingOffset = 0;
	private int statusBarHeight = 0;
	/**
	 * Last absolute app bar offset seen by the offset listener; it starts at -1 so the first
	 * callback cannot match the unchanged case, and it is clamped to headerHeight once the header
	 * is fully scrolled.
	 */
	private int lastOffset = -1;
	private boolean offsetLocked = false;
	/**
	 * Set when alpha has been applied at offset 0, so the offset listener does not repeat the
	 * zero-alpha update on every callback at the top.
	 */
	private boolean toolbarHidden = false;
	/**
	 * Height of the banner box in pixels, set once in initViews; it is the scroll distance over
	 * which the header fades in and the clamp for lastOffset.
	 */
	private int headerHeight = 0;
	/**
	 * Guards onWindowFocusChanged so fragment creation and the content margin run only on the
	 * first focus gain.
	 */
	private boolean layoutDone = false;

	private Toolbar toolbar;
	//tab type
	public static final String TAB_MEISHI = "meishi";
	public static final String TAB_CANTING = "canting";
	public static final String TAB_GOUWU = "gouwu";
	public static final String TAB_HAOCAI = "haocai";

	public int currentTab = 0;
	public String selectedId = "0";
	private boolean firstResume = true;
	public long lastTime = 0;
	public String tabName = TAB_MEISHI;
	private String initialTab = TAB_CANTING;//初始显示的tab
	/**
	 * Last fade fraction computed by updateHeaderAlpha; onResume hands it to TabHostAct so the
	 * status bar matches the scroll position after returning.
	 */
	private float headerAlpha;
	private Typeface regularFont;
	private Typeface mediumFont;
	private Rect touchRect = null;
	private LinearLayout whiteHead;
	private LinearLayout transparentHead;

	/**
	 * Set in onCreate and cleared in onDestroy, giving other code a static handle to the live
	 * screen; it is null before creation and after destruction.
	 */
	public static ShangouList_Meishi instance = null;

	/**
	 * Acts only while firstLoad is set: a blank response returns early and keeps the flag, any
	 * string that parses as a JSON object reveals the content pager and clears it, and a parse
	 * failure is caught and printed, also keeping the flag.
	 */
	public void showValidJson(String responseString) {
		if (firstLoad) {
			try {
				if (AppUtils.isBlank(responseString)) {
					return;
				}
				JSONObject jsonObject = new JSONObject(responseString);
				contentPager.setVisibility(View.VISIBLE);
				firstLoad = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns bannerItems into page views in headViews, adds the indicator dots, attaches the pager
	 * listener and starts the loop timer; requestShopIndex empties headViews, dotViews,
	 * bannerItems and the dot layout before calling it, so views are not doubled.
	 */
	private void buildBannerViews() {
		//放圆点
		int bannerSize = bannerItems.size();
		// Dots are made only for two or more banners, so a single banner shows no indicator and
		// dotViews stays empty.
		if (bannerSize > 1) {
			for (int i = 0; i < bannerSize; i++) {
				ImageView moreImageView = new ImageView(this);
				// Dot side is 6 dp rounded to pixels and the gap 2.5 dp on each side; at density 3
				// that is (int)18.5 = 18 px and (int)8.0 = 8 px.
				int padding = (int) (6 * getResources().getDisplayMetrics().density + 0.5f);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(padding, padding);
				int length = (int) (2.5 * getResources().getDisplayMetrics().density + 0.5f);
				layoutParams.setMargins(length, 0, length, 0);
				moreImageView.setLayoutParams(layoutParams);
				moreImageView.setBackgroundResource(R.drawable.bg_home_point_selected_no);
				dotsLayout.addView(moreImageView);
				dotViews.add(moreImageView);
			}
		}
		// With exactly two banners, copies of both are appended so the adapter cycles over four
		// views. ViewPager keeps the pages on each side of the current one alive, and with only
		// two reusable views the left and right neighbours would need the same View at once; four
		// keeps them distinct while the dots stay at two.
		if (dotViews.size() == 2) {
			BannerItem item = bannerItems.get(0);
			BannerItem bannerItem = new BannerItem();
			bannerItem.setPic(item.getPic());
			bannerItem.setUrl1(item.getUrl1());
			bannerItem.setUrl2(item.getUrl2());
			bannerItem.setUrl3(item.getUrl3());
			bannerItem.setUrl4(item.getUrl4());
			bannerItems.add(bannerItem);

			BannerItem item2 = bannerItems.get(1);
			BannerItem bannerItem2 = new BannerItem();
			bannerItem2.setPic(item2.getPic());
			bannerItem2.setUrl1(item2.getUrl1());
			bannerItem2.setUrl2(item2.getUrl2());
			bannerItem2.setUrl3(item2.getUrl3());
			bannerItem2.setUrl4(item2.getUrl4());
			bannerItems.add(bannerItem2);
		}

		if (bannerItems.size() > 0) {
			int count = bannerItems.size();
			// Each product tile is a third of the screen wide and 165/125 as tall; a 1080 px
			// screen gives 360 wide and (int)475.2 = 475 tall, applied to every small tile's root.
			int itemWidth = (int) (screenWidth / 3f);
			int itemHeight = (int) (itemWidth * 165 / 125f);

			for (int i = 0; i < count; i++) {
				View view = View.inflate(this, R.layout.shangou_home_head_product_item, null);
				BannerItem bannerItem = bannerItems.get(i);
				String bgPic = bannerItem.getPic();
				String url = bannerItem.getUrl1();
				String url2 = bannerItem.getUrl2();
				String url3 = bannerItem.getUrl3();
				String url4 = bannerItem.getUrl4();

				//广告图
				ImageView img_bg = (ImageView) view.findViewById(R.id.img_bg);
				if (AppUtils.isNotBlank(bgPic)) {
					Glide.with(this).load(bgPic).into(img_bg);
				}
				//商品
				LinearLayout ll_product = (LinearLayout) view.findViewById(R.id.ll_product);
				ll_product.removeAllViews();
				for (int j = 0; j < 3; j++) {
					View productView = View.inflate(this, R.layout.shangou_home_head_product_item_small_white, null);

					// Zero width with weight 1 splits the row evenly among the three tiles.
					productView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

					LinearLayout ll_root = (LinearLayout) productView.findViewById(R.id.ll_root);
					ViewGroup.LayoutParams layoutParams1 = ll_root.getLayoutParams();
					layoutParams1.height = itemHeight;

					final int finalJ = j;
					ll_root.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tile index j picks url2, url3 or url4; a value containing '|' is
							// split so the first part becomes value and the second bu, and the URL
							// passed on is emptied, the same rule as openUrl.
							String url = new String[]{url2, url3, url4}[finalJ];

							if (AppUtils.isNotBlank(url)) {
								String value = "";
								String bu = "";
								if (url.indexOf("|") != -1) {
									String[] split = url.split("\\|", -1);
									value = split[0];
									bu = split[1];
									url = "";
								}
								AppUtils.openAd(ShangouList_Meishi.this, value, bu, url);
							}
						}
					});
					ll_product.addView(productView);
				}

				// A click anywhere else on the banner page uses url1 with the same '|' split rule.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AppUtils.isNotBlank(url)) {
							String value = "";
							String bu = "";
							String realUrl = url;
							if (url.indexOf("|") != -1) {
								String[] split = url.split("\\|", -1);
								value = split[0];
								bu = split[1];
								realUrl = "";
							}
							AppUtils.openAd(ShangouList_Meishi.this, value, bu, realUrl);
						}
					}
				});

				headViews.add(view);
			}

			bannerPager.setVisibility(View.VISIBLE);
			dotsLayout.setVisibility(View.VISIBLE);
			// The adapter is attached after headViews is filled so it reports the right count;
			// with more than one view getCount returns Integer.MAX_VALUE.
			bannerPager.setAdapter(bannerAdapter);
			bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

				@Override
				public void onPageSelected(int position) {
					// Forwards the selected page to LoopHandler, which records it and the current
					// time, so the next timed advance continues from this page and waits a full
					// delay.
					loopHandler.sendMessage(Message.obtain(loopHandler, LoopHandler.MSG_SET_POSITION, position, 0));

					// The dot index is the page modulo the dot count. For two banners shown as
					// four views, pages 2000, 2001 and 2002 map to views 0, 1 and 2 and to dots 0,
					// 1 and 0, so a copy lights the dot of the banner it duplicates.
					int oldPosition = position % dotViews.size();
					if (dotViews.size() == 2) {
						if (oldPosition == 0 || 2 == oldPosition) {
							dotViews.get(0).setBackgroundResource(R.drawable.bg_home_point_selected);
							dotViews.get(1).setBackgroundResource(R.drawable.bg_home_point_selected_no);
						} else {
							dotViews.get(1).setBackgroundResource(R.drawable.bg_home_point_selected);
							dotViews.get(0).setBackgroundResource(R.drawable.bg_home_point_selected_no);
						}
					} else {
						for (int i = 0; i < dotViews.size(); i++) {

							if (i == oldPosition) {
								dotViews.get(oldPosition).setBackgroundResource(R.drawable.bg_home_point_selected);
							} else {
								dotViews.get(i).setBackgroundResource(R.drawable.bg_home_point_selected_no);
							}
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// Dragging cancels the pending advance, and settling back to idle schedules a
					// new one after the delay; an extra queued MSG_LOOP is dropped when the next
					// one is handled.
					switch (state) {
						case ViewPager.SCROLL_STATE_IDLE:
							loopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_LOOP, LoopHandler.LOOP_DELAY_MS);
							break;
						case ViewPager.SCROLL_STATE_DRAGGING:
							loopHandler.sendEmptyMessage(LoopHandler.MSG_PAUSE);
							break;
						default:
							break;
					}
				}
			});

			//设置当前指向第一张
			if (dotViews.size() == 1) {
				bannerPager.setCurrentItem(0);
			} else {
				// Starting at dotViews.size() * 1000 lands on view 0 (3 dots: 3000 % 3 = 0; 2 dots
				// over 4 views: 2000 % 4 = 0) and leaves room to swipe backward as well as
				// forward.
				bannerPager.setCurrentItem(dotViews.size() * 1000);
			}
			// Starts the timer chain; each MSG_LOOP reschedules itself until LoopHandler.reset
			// removes it.
			loopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_LOOP, LoopHandler.LOOP_DELAY_MS);
		} else {
			// An empty bannerItems hides both the pager and the dots.
			bannerPager.setVisibility(View.GONE);
			dotsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads two lists of [code, name] pairs from the tab-sort JSON, under keys "1" and "17", and
	 * publishes them to static FilterOptions2 arrays. A pair is kept only if a matching drawable
	 * exists: with [["a","A"],["b","B"]] and only shop_diandan_meishi_a_on present, codes become
	 * ["a"] and names ["A"].
	 */
	private void parseTabSettings(String responseString) {
		if (AppUtils.isNotBlank(responseString)) {
			try {
				JSONObject jsonObject = new JSONObject(responseString);

				// A missing or empty array leaves the previous FilterOptions2 values untouched; a
				// present array replaces them, with zero-length arrays if no code has a drawable.
				JSONArray jsonArray = jsonObject.optJSONArray("1");
				if (jsonArray != null && jsonArray.length() > 0) {
					int size = jsonArray.length();
					ArrayList<String> typeCodes = new ArrayList<>();
					ArrayList<String> typeNames = new ArrayList<>();

					for (int i = 0; i < size; i++) {
						// getJSONArray throws on an entry that is not an array, which aborts the
						// rest of the parse through the outer catch; arrays already published for
						// key "1" stay in place.
						JSONArray typeArray = jsonArray.getJSONArray(i);
						if (typeArray != null && typeArray.length() >= 2) {
							String typeCode = typeArray.getString(0);
							String typeName = typeArray.getString(1);

							String drawableName = "shop_diandan_meishi_" + typeCode + "_on";
							int drawableId = getDrawableId(drawableName);
							if (drawableId != 0) {
								typeCodes.add(typeCode);
								typeNames.add(typeName);
							}
						}
					}

					int validSize = typeCodes.size();
					// Codes and names are copied in the same loop, so index i in both arrays
					// refers to the same tab.
					String[] codes = new String[validSize];
					String[] names = new String[validSize];

					for (int i = 0; i < validSize; i++) {
						codes[i] = typeCodes.get(i);
						names[i] = typeNames.get(i);
					}

					FilterOptions2.foodSubcategoryCodes = codes;
					FilterOptions2.foodSubcategoryNames = names;

				}

				JSONArray gouArray = jsonObject.optJSONArray("17");
				if (gouArray != null && gouArray.length() > 0) {
					int size = gouArray.length();
					ArrayList<String> codeList = new ArrayList<>();
					ArrayList<String> nameList = new ArrayList<>();

					for (int i = 0; i < size; i++) {
						JSONArray array = gouArray.getJSONArray(i);
						if (array != null && array.length() >= 2) {
							String code = array.getString(0);
							String name = array.getString(1);

							int drawableId = getDrawableId("shop_diandan_gouwu_" + code + "_on");
							if (drawableId != 0) {
								codeList.add(code);
								nameList.add(name);
							}
						}
					}

					int count = codeList.size();
					String[] codes = new String[count];
					String[] names = new String[count];

					for (int i = 0; i < count; i++) {
						codes[i] = codeList.get(i);
						names[i] = nameList.get(i);
					}

					FilterOptions2.shoppingCodeAlt = codes;
					FilterOptions2.shoppingLabels = names;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void initStatusBar() {
	}

	/**
	 * 根据滚动偏移更新标题栏透明度
	 */
	private void updateHeaderAlpha(int range, int offset) {
		// Fraction of the header scrolled: offset 504 of range 1008 gives 0.5. The offset listener
		// passes at most the range, so for a positive range the fraction stays between 0 and 1.
		headerAlpha = offset * 1.0f / range;

		whiteHead.setAlpha(headerAlpha);
		searchBgLayout.setAlpha(headerAlpha);

		// The fraction scaled to 0-255 becomes the alpha byte of an #AARRGGBB white, so the
		// toolbar turns opaque white as the header collapses; a one-character result is
		// left-padded so the string keeps eight digits, and a blank one becomes 00.
		String value = AppUtils.toHexString((int) (headerAlpha * 255));
		if (AppUtils.isBlank(value)) {
			value = "00";
		} else {
			if (value.length() == 1) {
				value = "0" + value;
			}
		}
		String toolbarColor = "#" + value + "ffffff";
		toolbar.setBackgroundColor(Color.parseColor(toolbarColor));

		// Past halfway the background is mostly white, so the status-bar icons switch to dark.
		boolean darkFont = headerAlpha > 0.5;
		ImmersionBar.with(this) // 必须调用ImmersionBar().with()之后，此框架才能执行
				.navigationBarColor("#ffffff") //设置底部导航栏颜色
				.navigationBarDarkIcon(true) //设置底部导航栏图标颜色
				.statusBarDarkFont(darkFont)
				.init();
	}

	/**
	 * Builds the view's bounds in screen coordinates and tests a raw point against them; for an
	 * unscrolled 200x100 view at screen position (50, 300), the rect becomes (50, 300, 250, 400).
	 * touchRect is reused between calls.
	 */
	private boolean isPointInView(View view, int xPos, int yPos) {
		if (touchRect == null)
			touchRect = new Rect();
		view.getDrawingRect(touchRect);
		int[] location = new int[2];
		// 獲取view在整個屏幕中的位置
		view.getLocationOnScreen(location);
		// 把rect放到屏幕坐標系中
		touchRect.left = location[0];
		touchRect.top = location[1];
		touchRect.right = touchRect.right + location[0];
		touchRect.bottom = touchRect.bottom + location[1];
		return touchRect.contains(xPos, yPos);
	}

	/**
	 * Returns true only for an EditText when the event point lies outside the box at its window
	 * position; edges count as outside because the comparisons are strict, and null or any other
	 * view gives false.
	 */
	public boolean isOutsideEditText(View view, MotionEvent event) {
		if (view != null && (view instanceof EditText)) {
			int[] location = {0, 0};
			view.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top + view.getHeight(),
					right = left + view.getWidth();
			return !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		} else {

			return false;
		}
	}


	/**
	 * 刷新当前列表数据
	 */
	public void refreshListData() {
		// Reloads the page currentTab points at: the ShangouList_view for page 0, the
		// HomeShopTuangouListView2 otherwise; exceptions are printed and swallowed.
		try {
			if (currentTab == 0) {
				listView.reloadList();
			} else {
				listFragment.refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}


	/**
	 * Moves the app bar back to offset 0, its fully expanded position, by writing the behavior's
	 * offset directly; it does nothing if the behavior is not an AppBarLayout.Behavior or is
	 * already at 0.
	 */
	public void resetAppBarOffset() {
		//offset还原
		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
		CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
		if (behavior instanceof AppBarLayout.Behavior) {
			AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
			if (appBarLayoutBehavior.getTopAndBottomOffset() != 0) {
				appBarLayoutBehavior.setTopAndBottomOffset(0);
			}
		}
	}

	/**
	 * 设置AppBarLayout的滚动Behavior拖动监听
	 * <p>禁用AppBarLayout滚动有两种方式：</p>
	 * <ol>
	 * <li>设置setExpanded(false)方法，直接滚动到关闭的位置</li>
	 * <li>在主线程设置DragCallback.canDrag()方法，回调为false</li>
	 * </ol>
	 *
	 * @param dragCallback 拖动监听
	 */
	private void setAppBarDragCallback(AppBarLayout.Behavior.DragCallback dragCallback) {
		// Unlike resetAppBarOffset, the behavior is cast without a type check, so the app bar must
		// use AppBarLayout.Behavior. setDragLocked passes null here to clear the callback when
		// unlocking.
		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
		AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
		appBarLayoutBehavior.setDragCallback(dragCallback);
	}

	/**
	 * 以两位数显示倒计时的天、时、分、秒
	 */
	private void showCountdown(TextView[] views, long seconds) {
		// Negative seconds leave the views unchanged. 90061 seconds gives 1 day, the remaining
		// 3661 give 1 hour, 61 give 1 minute, and 1 second is left, shown as 01 01 01 01; views
		// needs at least four entries, and 100 or more days print all digits.
		if (seconds >= 0) {
			int days = (int) (seconds / 86400);
			int hours = (int) (seconds % 86400 / 3600);
			int minutes = (int) (seconds % 3600 / 60);
			int secs = (int) (seconds % 60);
			views[0].setText(days < 10 ? "0" + days : "" + days);
			views[1].setText(hours < 10 ? "0" + hours : "" + hours);
			views[2].setText(minutes < 10 ? "0" + minutes : "" + minutes);
			views[3].setText(secs < 10 ? "0" + secs : "" + secs);
		}
	}

	/**
	 * 打开链接，"值|参数"格式的链接拆开后打开
	 */
	private void openUrl(String url) {
		// a|b opens with value a, bu b and an empty URL; limit -1 keeps trailing empty parts, so
		// a| still yields two parts, and anything after a second '|' is ignored. A string without
		// '|' goes through as the URL with empty value and bu.
		if (AppUtils.isNotBlank(url)) {
			String value = "";
			String bu = "";
			if (url.indexOf("|") != -1) {
				String[] split = url.split("\\|", -1);
				value = split[0];
				bu = split[1];
				url = "";
			}
			AppUtils.openAd(this, value, bu, url);
		}
	}

	/**
	 * 初始化所有控件
	 */
	private void initViews() {
		// Finds and wires the views. It relies on screenWidth already being set, since the banner,
		// tile and coupon sizes derive from it, and it must run before loopHandler.setPager, which
		// needs bannerPager.
		scrollView = (NestedScrollView) findViewById(R.id.NestedScrollView);
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		//吸顶标题栏
		stickyHead = (LinearLayout) findViewById(R.id.head_xiding);
		// The sticky header starts hidden; onStateChanged shows it only when the app bar is fully
		// collapsed.
		stickyHead.setVisibility(View.GONE);
		stickyHead.setOnClickListener(this);
		((RelativeLayout) stickyHead.findViewById(R.id.btn_left)).setOnClickListener(this);
		((RelativeLayout) stickyHead.findViewById(R.id.btn_search)).setOnClickListener(this);

		//透明标题栏
		transparentHead = (LinearLayout) findViewById(R.id.head_transparent);
		transparentLeftButton = (RelativeLayout) transparentHead.findViewById(R.id.btn_left);
		transparentLeftButton.setOnClickListener(this);
		transparentRightButton = (RelativeLayout) transparentHead.findViewById(R.id.btn_right);
		transparentRightButton.setOnClickListener(this);

		((RelativeLayout) transparentHead.findViewById(R.id.btn_map)).setOnClickListener(this);

		searchHeadLayout = findViewById(R.id.ll_search_head);
		searchHeadLayout.setOnClickListener(this);
		searchBgLayout = (LinearLayout) findViewById(R.id.ll_search_bg);
		// The search background and the white header start fully transparent; updateHeaderAlpha
		// fades them in together with the toolbar.
		searchBgLayout.setAlpha(0);

		whiteHead = (LinearLayout) findViewById(R.id.head_white);
		whiteHead.setVisibility(View.VISIBLE);
		whiteHead.setAlpha(0);
		((ImageView) whiteHead.findViewById(R.id.img_map)).setBackgroundResource(R.drawable.shop_map_icon);
		((TextView) whiteHead.findViewById(R.id.tv_map)).setTextColor(getResources().getColor(R.color.text_color_black_202005));

		((ImageView) whiteHead.findViewById(R.id.img_left)).setBackgroundResource(R.drawable.shop_detail_back_normal);

		((ImageView) whiteHead.findViewById(R.id.img_logo)).setBackgroundResource(R.drawable.shangou_home_logo);
		((TextView) whiteHead.findViewById(R.id.tv_logo)).setTextColor(getResources().getColor(R.color.text_color_black_202005));

		((ImageView) whiteHead.findViewById(R.id.img_dingdan)).setBackgroundResource(R.drawable.shangou_home_dingdan);
		((TextView) whiteHead.findViewById(R.id.tv_dingdan)).setTextColor(getResources().getColor(R.color.text_color_black_202005));

		appBarLayout = findViewById(R.id.appBarLayout);

		// Converts the offset to a positive scroll distance and decides whether to recompute the
		// header fade; the last branch is where the fade normally moves, clamped at headerHeight.
		appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {
			@Override
			public void onOffset(AppBarLayout appBarLayout, int verticalOffset) {
				int headerHeight = ShangouList_Meishi.this.headerHeight;
				int newOffset = Math.abs(verticalOffset);

				// An unchanged offset is ignored, except that a recorded 0 is always re-evaluated
				// by the branches below.
				if (lastOffset != 0 && newOffset == lastOffset) {
					// 偏移未变化
				} else if ((newOffset < headerHeight || lastOffset == headerHeight) && (newOffset >= headerHeight || !offsetLocked && Math.abs(newOffset - lastOffset) > 5 && lastOffset != 0)) {
					if (newOffset < headerHeight) {
						lastOffset = newOffset;

						if (newOffset == 0) {
							updateHeaderAlpha(headerHeight, newOffset);
							toolbarHidden = true;
						}
					}
				} else {
					// Records and clamps: an offset past headerHeight is cut to it, so alpha tops
					// out at 1 and lastOffset equals headerHeight, after which further over-range
					// offsets take the previous branch and change nothing.
					lastOffset = newOffset;

					// Only the local copy is replaced; a negative height falls back to 100 for
					// this call.
					if (headerHeight < 0) headerHeight = 100;
					if (newOffset > headerHeight) {
						lastOffset = headerHeight;
						newOffset = headerHeight;
					}

					// At the top, alpha 0 is applied once and toolbarHidden blocks repeats; any
					// non-zero offset applies its fraction and clears the flag.
					if (newOffset == 0 && !toolbarHidden) {
						updateHeaderAlpha(headerHeight, newOffset);
						toolbarHidden = true;
					} else if (newOffset != 0) {
						updateHeaderAlpha(headerHeight, newOffset);
						toolbarHidden = false;
					}
				}
			}

			@Override
			public void onStateChanged(AppBarLayout appBarLayout, CollapseState state) {
				// Pull-to-refresh is enabled only when the app bar is fully expanded, so a pull
				// cannot start a refresh while the header is partly scrolled; the sticky header
				// shows only when fully collapsed.
				if (state == CollapseState.EXPANDED) {
					//展开状态
					refreshLayout.setEnableRefresh(true);
					stickyHead.setVisibility(View.GONE);
				} else if (state == CollapseState.COLLAPSED) {
					//缩小状态
					refreshLayout.setEnableRefresh(false);
					stickyHead.setVisibility(View.VISIBLE);
				} else {
					//中间状态
					refreshLayout.setEnableRefresh(false);
					stickyHead.setVisibility(View.GONE);
				}
			}
		});
		setTitleBarVisible(false);

		typeScroll = (HorizontalScrollView) findViewById(R.id.hs_type);

		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
		// Load-more is off; only pull-to-refresh is used.
		refreshLayout.setEnableLoadMore(false);

		//使用自定义的下拉布局
		ShangouRefreshHeader header = new ShangouRefreshHeader(this);
		refreshLayout.setRefreshHeader(header);

		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshlayout) {
				System.out.println("print info refresh.setOnRefreshListener onRefresh");
				// The refresh indicator closes at once. A logged-in user gets firstLoad reset, a
				// new index request and a reload of the current page; otherwise the login screen
				// opens.
				refreshLayout.finishRefresh(0);
				if (isLoggedIn()) {
					firstLoad = true;
					requestShopIndex();

					refreshListData();
				} else {
					openLogin();
				}
			}
		});

		bannerContainer = findViewById(R.id.rl_imgScrollView);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerContainer.getLayoutParams();
		// Banner box height is 350/375 of the screen width, e.g. 1080 px gives (int)1008.0 = 1008.
		headerHeight = (int) (screenWidth * 350 / 375f);
		params.height = headerHeight;// banner不用正方形
		bannerContainer.setLayoutParams(params);

		//轮播图
		bannerPager = (ViewPager) findViewById(R.id.imgScrollView);
		bannerPager.setFocusable(false);
		dotsLayout = (LinearLayout) findViewById(R.id.ll_dot);
		// The banner and dots stay hidden until requestShopIndex returns at least one banner.
		bannerPager.setVisibility(View.GONE);
		dotsLayout.setVisibility(View.GONE);

		clearHeadLayout = (LinearLayout) findViewById(R.id.ll_clear_head);
		clearHeadLayout.setVisibility(View.GONE);
		clearHeadLayout.setOnClickListener(this);

		// Exactly five category slots; fillCategoryItems relies on this count matching its five
		// default titles and needs at least five items from the server.
		itemLayouts = new LinearLayout[5];
		itemLayouts[0] = (LinearLayout) findViewById(R.id.item_1);
		itemLayouts[1] = (LinearLayout) findViewById(R.id.item_2);
		itemLayouts[2] = (LinearLayout) findViewById(R.id.item_3);
		itemLayouts[3] = (LinearLayout) findViewById(R.id.item_4);
		itemLayouts[4] = (LinearLayout) findViewById(R.id.item_5);

		// Default titles are shown until the index request supplies category icons.
		fillCategoryItems(true);

		//类型标题栏
		typeLayout = (LinearLayout) findViewById(R.id.ll_type);
		typeTabs = new RelativeLayout[]{typeLayout.findViewById(R.id.ll_type_1), typeLayout.findViewById(R.id.ll_type_2)};
		String[] titles = {"美食餐厅", "好菜自提"};
		for (int i = 0; i < typeTabs.length; i++) {
			RelativeLayout tabView = typeTabs[i];
			TextView titleView = (TextView) tabView.findViewById(R.id.tv_item_title);
			titleView.setText(titles[i]);

			final int finalI = i;
			// A tap only moves the content pager, without animation, when a different tab is
			// chosen; the resulting onPageSelected does the restyling and loading.
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (finalI != currentTab) {
						contentPager.setCurrentItem(finalI, false);
					}
				}
			});
		}

		//吸顶类型标题栏
		stickyTypeLayout = (LinearLayout) stickyHead.findViewById(R.id.ll_type);
		// The sticky header has its own copies of the same two tabs, with the same titles and
		// click behavior, so either bar can switch pages.
		stickyTypeTabs = new RelativeLayout[]{stickyTypeLayout.findViewById(R.id.ll_type_1), stickyTypeLayout.findViewById(R.id.ll_type_2)};

		for (int i = 0; i < stickyTypeTabs.length; i++) {
			RelativeLayout tabView = stickyTypeTabs[i];
			TextView titleView = (TextView) tabView.findViewById(R.id.tv_item_title);
			titleView.setText(titles[i]);

			final int finalI = i;
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (finalI != currentTab) {
						contentPager.setCurrentItem(finalI, false);
					}
				}
			});
		}

		//内容滑动ViewPager
		contentPager = (ViewPager) findViewById(R.id.viewpager);
		contentPager.setVisibility(View.VISIBLE);

		pageViews = new ArrayList<>();

		//tab_0
		listView = new ShangouList_view(this, "redirectlist=1&pid=1&areaid=&catid=&orderby=&distance=20&list_time=&list_type=&list_pirce=&list_open=&discount=&showtopcat=1");
		View view0 = listView.getRootView();
		pageViews.add(view0);

		//tab_1
		listFragment = new HomeShopTuangouListView2(this);
		View view1 = listFragment.getRootView();
		pageViews.add(view1);

		//给ViewPager添加内容
		SearchViewPagerAdapter contentAdapter = new SearchViewPagerAdapter();
		contentAdapter.setViews(pageViews);
		contentPager.setAdapter(contentAdapter);
		// An offscreen limit of 2 keeps both pages attached, so switching tabs does not tear down
		// either list.
		contentPager.setOffscreenPageLimit(2);
		contentPager.setOnPageChangeListener(new TabPageChangeListener());//页面切换监听

		// Starts on page 0 and styles the tabs to match; onCreate may then move to page 1.
		currentTab = 0;
		updateTabSelection(currentTab);

		hotSearchFlow = (FlowLayoutViewCenter_New) findViewById(R.id.fl_hot_search);
		hotSearchFlow.setMaxLine(1);
		hotSearchLayout = (LinearLayout) findViewById(R.id.ll_hot_search);
		hotSearchLayout.setVisibility(View.GONE);

		// Posted so it runs after layout, when toolbar.getHeight() is known; the hot-search row is
		// placed just under the toolbar, overlapping it by 4 dp.
		hotSearchLayout.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hotSearchLayout.getLayoutParams();
				layoutParams.setMargins(0, toolbar.getHeight() - DisplayUtils.dpToPx(ShangouList_Meishi.this,4), 0, 0);
				hotSearchLayout.setLayoutParams(layoutParams);
			}
		});

		DisplayUtils.dpToPx(this, 30);

		// Two coupon images share the width minus 23 dp and keep an 87:176 shape. On a 1080 px
		// screen where 23 dp is 69 px: (1080 - 69) / 2 = 505 wide and (int)(505 * 87 / 176) = 249
		// tall.
		int havePadding = screenWidth - DisplayUtils.dpToPx(this, 23);
		int itemWidth = (int) (havePadding / 2f);
		int itemHeight = (int) (itemWidth * 87 / 176f);

		couponLayout = (LinearLayout) findViewById(R.id.ll_quan);
		couponLayout.setVisibility(View.GONE);

		couponImage1 = (ImageView) findViewById(R.id.img_quan_1);
		couponImage2 = (ImageView) findViewById(R.id.img_quan_2);
		couponImage1.getLayoutParams().height = itemHeight;
		couponImage2.getLayoutParams().height = itemHeight;

		// Its top margin is set in onWindowFocusChanged, once real sizes are known.
		fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);

	}

	/**
	 * 禁用所有的滚动
	 *
	 * @param locked 禁用滚动
	 */
	public void setScrollLocked(boolean locked) {
		// Locking first collapses the app bar without animation, then blocks drags on it and turns
		// off nested scrolling of the scroll view, so neither gesture can move the bar; unlocking
		// restores both but does not expand the bar again.
		if (locked) {
			appBarLayout.setExpanded(false, false);
		}

		//取消自带滚动
		setDragLocked(locked);

		//取消NestScrollView的竖向滚动
		scrollView.setNestedScrollingEnabled(!locked);
	}

	/**
	 * 禁用AppBarLayout的拖动
	 *
	 * @param locked 禁用滚动
	 */
	private final void setDragLocked(boolean locked) {
		// Does nothing if the state is already as requested.
		if (locked == dragLocked) return;

		if (locked) {
			dragLocked = true;
			//是否已完成布局
			if (ViewCompat.isLaidOut(appBarLayout)) {
				setAppBarDragCallback(new AppBarLayout.Behavior.DragCallback() {
					@Override
					public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
						return false;
					}
				});
			} else {
				// Before the app bar is laid out, installing waits for the next global layout
				// pass; the listener removes itself first so it fires once. dragLocked is updated
				// at once, before the callback is in place.
				appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						setAppBarDragCallback(new AppBarLayout.Behavior.DragCallback() {
							@Override
							public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
								return false;
							}
						});
					}
				});
			}
		} else {
			dragLocked = false;
			if (ViewCompat.isLaidOut(appBarLayout)) {
				setAppBarDragCallback(null);
			} else {
				// Unlocking follows the same wait-for-layout path, clearing the callback instead.
				appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						setAppBarDragCallback(null);
					}
				});
			}
		}
	}

	/**
	 * 是否有国外的上次定位坐标
	 */
	private boolean hasLastLocation() {
		// Returns false when the stored country is CN; otherwise true if either stored coordinate
		// parses to a non-zero number. Blank values count as 0, so with both blank the result is
		// false, and a non-numeric value makes Float.parseFloat throw.
		if (preferences.getValue("locationCountry").equals("CN")) {
			return false;
		}
		String longitude = preferences.getValue("lastLocationLongitude");
		String latitude = preferences.getValue("lastLocationLatitude");
		float lng = AppUtils.isNotBlank(longitude) ? Float.parseFloat(longitude) : 0.0F;
		float lat = AppUtils.isNotBlank(latitude) ? Float.parseFloat(latitude) : 0.0F;
		return lng != 0.0F || lat != 0.0F;
	}

	/**
	 * 请求首页数据
	 */
	public void requestShopIndex() {
		// Does nothing when logged out; the pull-to-refresh handler sends logged-out users to
		// login instead.
		if (!isLoggedIn()) {
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "dianpu/orderShopIndex");

		HttpHelper.postDefault(this, params, 15000, new ResultCallback() {

			@Override
			public void handleOkResult(JSONObject json) {
				// Responses arriving after onDestroy are dropped, since destroyed is set there.
				if (destroyed) {
					return;
				}
				try {
					// headViews is cleared in place because bannerAdapter holds this same list;
					// dotViews may be replaced because its readers use the field each time. The
					// adapter is notified while empty, before buildBannerViews refills both.
					headViews.clear();
					dotViews = new ArrayList<View>();
					bannerItems.clear();
					dotsLayout.removeAllViews();
					bannerAdapter.notifyDataSetChanged();

					// Every section is parsed inside one try, so an exception in any section skips
					// all later ones, including the tab settings at the end.
					String ads = json.optString("bannerAds");
					if (AppUtils.isNotBlank(ads)) {
						JSONArray jsonArray = json.optJSONArray("bannerAds");
						if (jsonArray != null && jsonArray.length() > 0) {
							int adsCount = jsonArray.length();
							for (int i = 0; i < adsCount; i++) {
								JSONObject adsItem = jsonArray.getJSONObject(i);

								String bgPic = adsItem.optString("pic");
								bgPic = AppUtils.identity(ShangouList_Meishi.this, bgPic);

								String url1 = adsItem.optString("url1");
								String url2 = adsItem.optString("url2");
								String url3 = adsItem.optString("url3");
								String url4 = adsItem.optString("url4");

								BannerItem bannerItem = new BannerItem();
								bannerItem.setPic(bgPic);
								bannerItem.setUrl1(url1);
								bannerItem.setUrl2(url2);
								bannerItem.setUrl3(url3);
								bannerItem.setUrl4(url4);

								bannerItems.add(bannerItem);
							}
						}
					}

					// Only a non-empty list reaches buildBannerViews.
					if (AppUtils.isListEmpty(bannerItems)) {
						bannerPager.setVisibility(View.GONE);
						dotsLayout.setVisibility(View.GONE);
					} else {
						bannerPager.setVisibility(View.VISIBLE);
						dotsLayout.setVisibility(View.VISIBLE);
						buildBannerViews();
					}

					//热搜
					JSONArray jsonArray2 = json.optJSONArray("hot_search");
					// Hot-search tags are rebuilt from scratch on each response; each tag's url
					// uses the same '|' split rule as openUrl, and an empty or missing list hides
					// the row.
					if (jsonArray2 != null && jsonArray2.length() > 0) {
						hotSearchLayout.setVisibility(View.VISIBLE);
						hotSearchFlow.removeAllViews();

						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject jsonObject = jsonArray2.getJSONObject(i);
							String title = jsonObject.optString("title");
							String hotUrl = jsonObject.optString("url");

							View view = View.inflate(ShangouList_Meishi.this, R.layout.shop_shangou_hot_search_item, null);
							TextView titleView = (TextView) view.findViewById(R.id.tv_title);

							titleView.setText(title);

							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (AppUtils.isNotBlank(hotUrl)) {
										String value = "";
										String bu = "";
										String realUrl = hotUrl;
										if (hotUrl.indexOf("|") != -1) {
											String[] split = hotUrl.split("\\|", -1);
											value = split[0];
											bu = split[1];
											realUrl = "";
										}
										AppUtils.openAd(ShangouList_Meishi.this, value, bu, realUrl);
									}
								}
							});

							hotSearchFlow.addView(view);
						}

					} else {
						hotSearchLayout.setVisibility(View.GONE);
					}

					String iconString = json.optString("faxianicon");
					// Cleared before parsing so old entries cannot mix with new ones;
					// fillCategoryItems(false) then fills the five slots only if at least five
					// icons came back, and otherwise leaves the slots as they were.
					categoryItems.clear();
					if (AppUtils.isNotBlank(iconString)) {
						JSONArray iconArray = json.optJSONArray("faxianicon");
						if (iconArray != null && iconArray.length() > 0) {
							categoryItems = new ArrayList<>();
							for (int i = 0; i < iconArray.length(); i++) {
								JSONObject iconJson = iconArray.getJSONObject(i);

								// The whole handler runs in one try block. A missing "img",
								// "title" or "url" reads as an empty string, so the coupons and
								// tab settings below are still processed.
								String imgString = iconJson.optString("img");
								imgString = AppUtils.identity(ShangouList_Meishi.this, imgString);

								String title = iconJson.optString("title");
								String url = iconJson.optString("url");

								CategoryItem categoryItem = new CategoryItem();
								categoryItem.setTitle(title);
								categoryItem.setImg(imgString);
								categoryItem.setUrl(url);
								categoryItems.add(categoryItem);
							}
						}

						fillCategoryItems(false);
					} else {
						fillCategoryItems(true);
					}

					// Both coupon images are hidden before parsing so an image the response no
					// longer supplies does not linger; each entry shows its image only when img is
					// non-blank, and a single entry leaves the second slot invisible.
					couponImage1.setVisibility(View.INVISIBLE);
					couponImage2.setVisibility(View.INVISIBLE);

					final JSONArray listArr = json.optJSONArray("listArr");
					if (listArr != null && listArr.length() > 0) {
						couponLayout.setVisibility(View.VISIBLE);


						JSONObject jsonObject = listArr.getJSONObject(0);
						if (jsonObject != null) {
							String img = jsonObject.optString("img");
							final String url = jsonObject.optString("url");

							if (AppUtils.isBlank(img)) {
								couponImage1.setVisibility(View.INVISIBLE);
							} else {
								couponImage1.setVisibility(View.VISIBLE);
								Glide.with(ShangouList_Meishi.this).load(img).apply(imageOptions).into(couponImage1);
							}

							couponImage1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
										if (AppUtils.isNotBlank(url)) {
											String value = "";
											String bu = "";
											String realUrl = url;
											if (url.indexOf("|") != -1) {
												String[] split = url.split("\\|", -1);
												value = split[0];
												bu = split[1];
												realUrl = "";
											}
											AppUtils.openAd(ShangouList_Meishi.this, value, bu, realUrl);
										}
								}
							});
						}

						if (listArr.length() >= 2) {
							JSONObject jsonObject1 = listArr.getJSONObject(1);

							if (jsonObject1 != null) {
								String img = jsonObject1.optString("img");
								final String url = jsonObject1.optString("url");

								if (AppUtils.isBlank(img)) {
									couponImage2.setVisibility(View.INVISIBLE);
								} else {
									couponImage2.setVisibility(View.VISIBLE);
									Glide.with(ShangouList_Meishi.this).load(img).apply(imageOptions).into(couponImage2);
								}

								couponImage2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
											if (AppUtils.isNotBlank(url)) {
												String value = "";
												String bu = "";
												String realUrl = url;
												if (url.indexOf("|") != -1) {
													String[] split = url.split("\\|", -1);
													value = split[0];
													bu = split[1];
													realUrl = "";
												}
												AppUtils.openAd(ShangouList_Meishi.this, value, bu, realUrl);
											}
									}
								});
							}
						}

					} else {
						couponLayout.setVisibility(View.GONE);
					}

					// The tab-sort string is compared with the copy saved in preferences; only a
					// change reparses it, rebuilds listView's type bar for tabName and saves the
					// new string, so identical responses skip that work.
					String newString = json.optString("flashorderTypeSort");
					if (!preferences.getValue("flashorderTypeSort").equals(newString)) {
						parseTabSettings(newString);
						listView.buildTypeBar(tabName);

						System.out.println("print info is equal no");
						preferences.putValue("flashorderTypeSort", newString);
					} else {
						System.out.println("print info is equal");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			@Override
			public void handleErrorStr(String errorStr) {
				// Error, timeout and unknown results return without changes, so the page keeps
				// what it last showed.
				return;
			}

			@Override
			public void handleTimeOut() {
				return;
			}

			@Override
			public void handleUnknowResult(String errorStr) {
				return;
			}
		});

	}

	/**
	 * 处理返回键
	 */
	public void handleBack() {
		//如果有任何筛选Fragment显示，则关闭它
		if (listView != null && listView.isFilterShowing()) {
			// Back first closes an open filter on the list page; only when none is showing does it
			// finish the screen.
			listView.hideAllFilters();
		} else {
			finish();
		}
	}

	/**
	 * Looks a drawable up by name in this package; Resources.getIdentifier returns 0 when no such
	 * resource exists, and an exception also yields 0, which parseTabSettings uses to drop unknown
	 * codes.
	 */
	public int getDrawableId(String drawableName) {
		try {
			Context mContext = getBaseContext();
			int resId = getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
			return resId;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns the items of group currentIndex, or an empty list when there are no groups or the
	 * index is past the end; a negative index throws inside the try and also yields the empty
	 * list.
	 */
	public ArrayList<ProductItem> getCategoryList(int currentIndex) {
		ArrayList<ProductItem> items = new ArrayList<>();

		try {
			if (!AppUtils.isListNotEmpty(categoryGroups) || currentIndex >= categoryGroups.size()) {
				return items;
			}
			CategoryGroup categoryGroup = categoryGroups.get(currentIndex);
			items = categoryGroup.getItems();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}

	@Override
	public void onPause() {
		super.onPause();//友盟
		MobclickAgent.onPause(this);
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();//友盟
		MobclickAgent.onResume(this);

		// Returns early when savedState is set, the same guard onWindowFocusChanged and onDestroy
		// use before touching views.
		if (savedState != null) {
			return;
		}

		TabHostAct tabHostAct = TabHostAct.instance;
		if (tabHostAct != null) {
			// Passes the current header fade so the host's status bar matches the scroll position
			// on return.
			tabHostAct.updateStatusBar(this, "tab_shop_shangou", headerAlpha);
		}

		if (firstResume) {
			firstResume = false;
		}


		paused = false;

	}

	/**
	 * 填充分类区域
	 *
	 * @param isDefault 是否使用默认标题
	 */
	private void fillCategoryItems(boolean isDefault) {
		// The default array has five titles, one per itemLayouts slot; in default mode each icon
		// gets an empty URL through Glide and loses its click listener. In server mode fewer than
		// five items returns without changes, items past the fifth are ignored, and a slot whose
		// url is blank keeps whatever listener it had.
		String[] defaultTitles = {"美食自提", "百货零售", "美妆丽人", "生鲜配送", "奶茶甜品"};
		if (isDefault) {

			for (int i = 0; i < itemLayouts.length; i++) {
				LinearLayout categoryLayout = itemLayouts[i];
				String title = defaultTitles[i];
				TextView titleView = (TextView) categoryLayout.findViewById(R.id.tv_title);
				titleView.setText(title);

				ImageView imageView = (ImageView) categoryLayout.findViewById(R.id.img_icon);
				String url = "";
				Glide.with(this).load(url).into(imageView);

				categoryLayout.setOnClickListener(null);
			}
		} else {
			if(!AppUtils.isListNotEmpty(categoryItems) || categoryItems.size() < itemLayouts.length){
				return;
			}
			for (int i = 0; i < itemLayouts.length; i++) {
				CategoryItem categoryItem = categoryItems.get(i);
				LinearLayout categoryLayout = itemLayouts[i];
				TextView titleView = (TextView) categoryLayout.findViewById(R.id.tv_title);
				titleView.setText(categoryItem.getTitle());

				ImageView imageView = (ImageView) categoryLayout.findViewById(R.id.img_icon);
				String url = categoryItem.getImg();
				if (AppUtils.isNotBlank(url)) {
					Glide.with(this).load(url).into(imageView);
				}

				final String urlString = categoryItem.getUrl();
				final String title = categoryItem.getTitle();
				if (AppUtils.isNotBlank(urlString)) {
					categoryLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openTopic(title, urlString);
						}
					});
				}
			}
		}

	}

	private void openTopic(String title, String url) {
		// Requires login; URLs containing redirectlist=1 open the ShangouList screen with title
		// and url extras, and other non-blank URLs go through openUrl's split rule.
		if (!isLoggedIn()) {
			openLogin();
			return;
		}

		if (AppUtils.isNotBlank(url)) {
			if (url.contains("redirectlist=1")) {
				Intent intent = new Intent(this, ShangouList.class);
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				startActivity(intent);
			} else {
				openUrl(url);
			}
		}
	}

	/**
	 * 更新标题选中、反选状态
	 */
	private void updateTabSelection(int page) {
		// Restyles each top tab and its sticky twin together: the selected index gets the orange
		// color, medium font and a visible underline, the others grey, regular font and an
		// invisible underline that keeps its space.
		for (int i = 0; i < typeTabs.length; i++) {
			RelativeLayout tabView = typeTabs[i];
			RelativeLayout stickyTab = stickyTypeTabs[i];

			TextView titleView = (TextView) tabView.findViewById(R.id.tv_item_title);
			TextView lineView = (TextView) tabView.findViewById(R.id.tv_item_line);

			TextView stickyTitleView = (TextView) stickyTab.findViewById(R.id.tv_item_title);
			TextView stickyLineView = (TextView) stickyTab.findViewById(R.id.tv_item_line);

			if (i == page) {
				titleView.setTextColor(0xFFFD8023);
				titleView.setTypeface(mediumFont);
				lineView.setVisibility(View.VISIBLE);

				stickyTitleView.setTextColor(0xFFFD8023);
				stickyTitleView.setTypeface(mediumFont);
				stickyLineView.setVisibility(View.VISIBLE);
			} else {
				titleView.setTextColor(0xFF333333);
				titleView.setTypeface(regularFont);
				lineView.setVisibility(View.INVISIBLE);

				stickyTitleView.setTextColor(0xFF333333);
				stickyTitleView.setTypeface(regularFont);
				stickyLineView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void finish() {
		// Unregisters from the app's activity list before finishing; the transition override comes
		// right after super.finish, which is when Android applies it to the closing screen.
		MyApplication.getInstance().removeActivity(ShangouList_Meishi.class);

		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to handleBack and reported as not consumed; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// btn_left exists in both the sticky and transparent headers, so either one finishes
			// the screen.
			case R.id.btn_left:
				finish();
				break;
			case R.id.ll_search_head:
			case R.id.edit_search_head:
			case R.id.btn_search: {
				// searchUrl and orderUrl are set in onCreate only when the base value is
				// non-blank; otherwise these buttons just show the message.
				if (AppUtils.isBlank(searchUrl)) {
					navigateTo("请求失败");
					return;
				}
				if (isLoggedIn()) {
					startActivity(new Intent(this, ZhuantiAct.class).putExtra("url", searchUrl));
				} else {
					openLogin();
				}
			}
			break;
			case R.id.btn_right:
				if (AppUtils.isBlank(orderUrl)) {
					navigateTo("请求失败");
					return;
				}
				if (isLoggedIn()) {
					// requesting blocks a second auto-login while one is in flight; it is cleared
					// in each of the handled result codes 0 to 3.
					if (requesting) {
						return;
					}
					// Without a stored uid or auto-login key the login screen opens directly
					// instead of attempting auto-login.
					if (preferences.getValue("uid").equals("") || preferences.getValue("loginautokey").equals("")) {
						startActivity(new Intent(this, LoginAct.class));
					} else {
						requesting = true;
						AppUtils.autoLogin(ShangouList_Meishi.this, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);

								// The result may arrive after onDestroy; destroyed stops it from
								// starting a new screen.
								if (destroyed) {
									return;
								}

								String errorStr = "";
								switch (msg.what) {
									// Code 2 opens the order list page, 1 shows a timeout message,
									// and 0 and 3 show the errorStr carried in the message data.
									case 2:
										requesting = false;
										if (destroyed) {
											return;
										}
										startActivity(new Intent(ShangouList_Meishi.this, ZhuantiAct.class).putExtra("url", orderUrl));
										break;
									case 1://网络不好
										requesting = false;
										navigateTo("请求超时，请检查网络后重试");
										break;
									case 0:
									case 3:
										requesting = false;
										errorStr = msg.getData().getString("errorStr");
										navigateTo(errorStr);
										break;
									default:
										break;
								}
							}
						});
					}
				} else {
					openLogin();
				}
				break;
			case R.id.btn_map: {
				Intent intent = new Intent();
				intent.setClass(this, MyGoogleMapShop_Shangou.class);
				// The map screen gets the first retail type code as pid, so
				// FilterOptions2.retailTypeCodes must be non-empty.
				intent.putExtra("pid", FilterOptions2.retailTypeCodes[0]);
				intent.putExtra("sid", "0");
				intent.putExtra("isOrdering", true);
				startActivity(intent);
				break;
			}
		}

		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restored instance returns right after super.onCreate, leaving the content view, fields
		// and data unset.
		if (savedInstanceState != null) {
			return;
		}

		Intent intent = getIntent();
		initialTab = intent.getStringExtra("tab");
		// A missing or blank tab extra starts on TAB_CANTING; any other value starts on page 1.
		if (AppUtils.isBlank(initialTab)) {
			initialTab = TAB_CANTING;
		}
		regularFont = ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_regular);
		mediumFont = ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_medium);

		instance = this;
		//加入
		app = MyApplication.getInstance();
		app.addActivity(this);

		//设置入场出场方式
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		setContentView(R.layout.act_shop_shangou_meishi);

		ImmersionBar.with(this) // 必须调用ImmersionBar().with()之后，此框架才能执行
				.titleBar(R.id.toolbar) // 解决状态栏和布局重叠问题
				.init();

		firstLoad = true;
		paused = false;

		preferences = new PrefsStore(this);
		// The stored status-bar height is parsed as an integer and passed through dpToPx; a
		// non-numeric value throws from Integer.parseInt.
		String height = preferences.getValue("statusHeightPx");
		if (AppUtils.isNotBlank(height)) {
			statusBarHeight = Integer.parseInt(height);
			statusBarHeight = DisplayUtils.dpToPx(ShangouList_Meishi.this, statusBarHeight);
		}

		imageOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic).error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
		int size4 = DisplayUtils.dpToPx(this, 4);
		RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(size4);
		placeholderOptions = new ImageOptions().placeholder(R.drawable.pic_loading_3);

		// Both web URLs share the base value from AppUtils.getFlashValue; if it is blank they stay
		// empty and the search and order buttons show an error message instead.
		String order = AppUtils.getFlashValue(ShangouList_Meishi.this, "order");
		if (AppUtils.isNotBlank(order)) {
			orderUrl = order + "m/my/orderList.html";
			searchUrl = order + "m/indexSearch.html";
		}

		// screenWidth must be set before initViews, which sizes the banner, product tiles and
		// coupons from it.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		//初始化viewpager
		bannerAdapter = new BannerPagerAdapter((ArrayList<View>) headViews);

		initViews();
		// setPager must follow initViews, where bannerPager is created.
		loopHandler.setPager(bannerPager);

		// Page 0 is loaded here directly because the pager already sits on it and no page change
		// fires; moving to page 1 triggers onPageSelected, which loads that page.
		if (initialTab.equals(TAB_CANTING)) {
			currentTab = 0;
			listView.refreshIfNotLoaded();
		} else {
			currentTab = 1;
			contentPager.setCurrentItem(1);
		}
		initPageState();

		initSubViews();

		initStatusBar();

		//data
		requestShopIndex();

		try {
			// A cached popup ad for key 3, stored as JSON with pic and url, is shown if present; a
			// missing field throws and is caught, so no popup appears.
			String imgStrCache = AppUtils.getHomeDialogAd(this, "3");
			if (AppUtils.isNotBlank(imgStrCache)) {
				JSONObject dialogJson = new JSONObject(imgStrCache);
				AdPopupDialog adDialog = new AdPopupDialog(this, "3");
				adDialog.showAd(dialogJson.getString("pic"), dialogJson.getString("url"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initPageState() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// destroyed makes pending network and auto-login callbacks return early; reset drops
		// queued banner messages so the carousel stops.
		destroyed = true;
		instance = null;
		loopHandler.reset();

		if (savedState != null) {
			return;
		}

		//暂停
		listView.setDestroyed(true);
		listFragment.setPaused(true);
	}

	public void onLoginStateChanged(boolean isLogin, String source) {
	}

	public void initSubViews() {
	}

	private void setTitleBarVisible(boolean visible) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (savedState != null) {
			return;
		}

		// Runs once, on the first focus gain, when views have real sizes: the list fragments are
		// created and fragmentContainer is pushed below the toolbar height plus the list's content
		// offset plus 11 dp, e.g. 168 + 300 + 33 = 501 px at density 3.
		if (hasFocus && !layoutDone) {
			listView.createFragments();
			layoutDone = true;

			//计算真实位置，设置内容区上边距
			int realOffset = (int) (toolbar.getHeight() + listView.contentLayout.getY());

			int marginOffset = DisplayUtils.dpToPx(this, 11);
			realOffset += marginOffset;

			RelativeLayout.LayoutParams contentViewParams = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
			contentViewParams.setMargins(0, realOffset, 0, 0);
		}

		return;
	}

	/**
	 * 页面选择监听
	 */
	public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Fires for taps and swipes alike; keeps currentTab in step with the pager, restyles both
		 * tab bars and loads the newly shown page if needed. Leaving page 0 also closes any open
		 * filter on it.
		 */
		@Override
		public void onPageSelected(int position) {
			currentTab = position;

			updateTabSelection(currentTab);
			if (position == 0) {
				listView.refreshIfNotLoaded();
			} else {
				listFragment.loadIfNotInitialized();
				//取消所有筛选
				listView.hideAllFilters();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private void onTabChanged(int tab, boolean isScroll) {
	}

	/**
	 * banner适配器，控制无限左右滑动实现
	 */
	public class BannerPagerAdapter extends PagerAdapter {
		public ArrayList<View> items;

		public BannerPagerAdapter(ArrayList<View> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// Zero or one view gives the real count, so a single banner cannot be swiped.
			if (items.size() <= 1) {
				return items.size();
			} else {
				return Integer.MAX_VALUE;
			} //设置成最大，使用户看不到边界
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int newPosition = position % items.size(); //取余，可以得到要显示的position
			if (newPosition < 0) {
				newPosition = newPosition + items.size();
			} //java的取余是直接取/后的余数，有-现象
			View view = items.get(newPosition);
			// The same View objects serve every position and destroyItem leaves them attached, so
			// a view may still be in the container when requested again; it is detached from its
			// current parent before being added.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 不移除页面，同一组View在instantiateItem中复用
		}
	}

	/**
	 * Drives the banner auto-advance on the thread that created it: MSG_LOOP advances and
	 * reschedules itself, MSG_PAUSE cancels the pending advance, MSG_RESUME restarts the timer,
	 * and MSG_SET_POSITION records the page the pager settled on. The weak reference lets a queued
	 * message find the screen gone and do nothing.
	 */
	public class LoopHandler extends Handler {
		public static final int MSG_LOOP = 1; //开始滚动
		public static final int MSG_PAUSE = 2; //滚动暂停
		public static final int MSG_RESUME = 3; //滚动恢复
		public static final int MSG_SET_POSITION = 4; //滚动位置
		public static final long LOOP_DELAY_MS = 5000; //5秒滚动一次

		public WeakReference<ShangouList_Meishi> activityRef; //对外类的弱引用
		public int position = 0; //滚动位置
		public long lastTouchTime = 0; //最近一次页面切换的时间
		public ViewPager pager;

		public LoopHandler(WeakReference<ShangouList_Meishi> activityRef) {
			this.activityRef = activityRef;
		}

		/**
		 * Clears position and timing and removes every queued message type; onDestroy calls it so
		 * no advance fires afterwards.
		 */
		public void reset() {
			position = 0;
			lastTouchTime = 0;
			this.removeMessages(MSG_LOOP);
			this.removeMessages(MSG_PAUSE);
			this.removeMessages(MSG_RESUME);
			this.removeMessages(MSG_SET_POSITION);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShangouList_Meishi activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case MSG_LOOP:
					// Advances only when at least LOOP_DELAY_MS has passed since the last recorded
					// page selection, so a swipe 2 s before a tick skips that tick. In both cases
					// any other pending MSG_LOOP is removed and a single new one is scheduled, so
					// repeated schedule requests collapse into one chain.
					if ((System.currentTimeMillis() - lastTouchTime) >= LOOP_DELAY_MS) {
						position += 1;
						if (pager != null) {
							// position grows without wrapping; the adapter reduces it modulo the
							// view count.
							pager.setCurrentItem(position);
						}
					}
					if (hasMessages(MSG_LOOP)) {
						removeMessages(MSG_LOOP);
					}
					sendEmptyMessageDelayed(MSG_LOOP, LOOP_DELAY_MS);
					break;
				case MSG_PAUSE:
					if (hasMessages(MSG_LOOP)) {
						removeMessages(MSG_LOOP);
					}
					break;
				case MSG_RESUME:
					if (hasMessages(MSG_LOOP)) {
						removeMessages(MSG_LOOP);
					}
					sendEmptyMessageDelayed(MSG_LOOP, LOOP_DELAY_MS);
					break;
				case MSG_SET_POSITION:
					// arg1 carries the selected page from onPageSelected; recording the time
					// delays the next automatic advance.
					position = msg.arg1;
					lastTouchTime = System.currentTimeMillis();
					break;
			}
		}

		public void setPager(ViewPager pager) {
			this.pager = pager;
		}
	}
}

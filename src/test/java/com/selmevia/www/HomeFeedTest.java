/*
 * Checks the home tab of the main screen: the feed loaded at start, banners, shortcuts, the review
 * panel, the popup ad and the weather chip. home() launches the app through ProgramDriver to the
 * tab host, keeps that activity in top and returns its current child; shows() reads visible texts
 * from top's window. Tests seed or change records in the API store before home() so the first load
 * uses them, then click views and check what opened, what was requested and what was stored.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import util.AppUtils;

/** The home tab's feed from the stand-in, its banners, review panel, popup ad and weather chip. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

	private ProgramDriver driver;
	/**
	 * Set by home() and read by shows(), so shows() must only be called after home().
	 */
	private Activity top;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	private TabHome home() {
		top = driver.startToMainTabs(30000);
		return (TabHome) ((TabHostAct) top).activityManager.getCurrentActivity();
	}

	private boolean shows(String text) {
		return ProgramDriver.visibleTexts(top.getWindow().getDecorView()).contains(text);
	}

	/**
	 * Depth-first search over the view tree; returns the first WebView met, or null when none is
	 * found.
	 */
	static WebView webViewOf(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				WebView w = webViewOf(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	@Test
	public void homeShowsNewsForumHotWordsWeatherAndABannerOpensItsPage() throws Exception {
		TabHome home = home();
		// Waits up to 15 seconds for both the news headline and the weather temperature.
		driver.runUntil(15000, () -> shows("温哥华春季樱花季开幕") && home.tv_tianqi_temp.getVisibility() == View.VISIBLE);
		assertTrue(shows("温哥华春季樱花季开幕"));
		assertTrue(shows("列治文哪家早茶最好吃"));
		assertTrue(shows("大家正在搜:"));
		assertTrue(home.tv_tianqi_temp.getText().toString().endsWith("℃"));
		// Three banners give three indicator dots.
		assertEquals(3, home.dots.size());
		assertEquals(View.VISIBLE, home.rl_imgScrollView_2.getVisibility());

		home.imageViews.get(0).performClick();
		Activity page = driver.waitFor("AdWebviewAct", 5000);
		String url = shadowOf(webViewOf(page.getWindow().getDecorView())).getLastLoadedUrl();
		// The banner's page is loaded with the package name as its first parameter.
		assertTrue(url, url.startsWith("https://app.example/m/zhuanti/spring.html?packagename=com.selmevia.www"));
		// The click is counted in the store under key "301/1", once.
		driver.runUntil(3000, () -> driver.api.store.first("adClicks", "key", "301/1") != null);
		assertEquals(1, driver.api.store.first("adClicks", "key", "301/1").getInt("count"));
	}

	@Test
	public void postsOfTheLastDayAreCountedOnTheNewsAndForumHeads() throws Exception {
		long now = System.currentTimeMillis() / 1000L;
		// Seeds a news item 10 minutes old, a thread in board 2 one minute old, and a dynamic in
		// board 88 one minute old.
		driver.api.store.add("news", new JSONObject().put("itemid", "7100").put("type", "52").put("subject", "今日快讯").put("dateline", now - 600));
		driver.api.store.add("threads", new JSONObject().put("tid", "9100").put("fid", "2").put("subject", "今天的新帖").put("dateline", now - 60));
		driver.api.store.add("threads", new JSONObject().put("tid", "9101").put("fid", "88").put("subject", "个人动态").put("dateline", now - 60));
		TabHome home = home();
		driver.runUntil(15000, () -> home.newsModule.extraView.getText().length() > 0);
		assertEquals("过去24hr有1条新闻", home.newsModule.extraView.getText().toString());
		// Both heads count one: the dynamic in board 88 is not counted as a new thread.
		assertEquals("今日有1条新帖", home.forumModule.extraView.getText().toString());
	}

	@Test
	public void bannersOfTypeAndIdOpenTheirNativeScreens() {
		TabHome home = home();
		driver.runUntil(15000, () -> home.imageViews.size() == 3);
		home.imageViews.get(1).performClick();
		Activity forum = driver.waitFor("ForumDetail", 5000);
		// The second banner opens thread 9001's native page rather than a web page.
		assertEquals("9001", forum.getIntent().getStringExtra("tid"));
	}

	@Test
	public void shortcutsOpenTheirSections() throws Exception {
		// Changed before home() so the house list reads the altered ad.
		driver.api.store.first("infoListAds", "bigsortid", "1").put("url", "news|");
		TabHome home = home();
		// The first shortcut opens the person list with type "house".
		home.gridview_top.performItemClick(home.gridview_top.getChildAt(0), 0, 0);
		PersonHome houses = (PersonHome) driver.waitFor("PersonHome", 5000);
		assertEquals("house", houses.getIntent().getStringExtra("type"));
		// its top ad names a class without an id, which is no link
		driver.runUntil(8000, () -> houses.adsLayout.getVisibility() == View.VISIBLE);
		houses.adsLayout.performClick();
		assertEquals("无广告链接", ShadowToast.getTextOfLatestToast());
		// Shortcut 9 opens the page of all sections.
		home.gridview_top.performItemClick(home.gridview_top.getChildAt(9), 9, 9);
		Activity all = driver.waitFor("HomeAll_New", 5000);
		assertTrue(ProgramDriver.visibleTexts(all.getWindow().getDecorView()).contains("物品买卖"));
		home.gridview_top_small.performItemClick(home.gridview_top_small.getChildAt(0), 0, 0);
		assertEquals("TuangouHome", driver.waitFor("TuangouHome", 5000).getClass().getSimpleName());
	}

	@Test
	public void reviewTabListsReviewsWithTheServedAdAndOpensAReview() {
		TabHome home = home();
		home.rl_tabs[1].performClick();
		driver.runUntil(15000, () -> shows("新店开业八折"));
		List<String> texts = ProgramDriver.visibleTexts(home.reviewPanel.getRootView());
		// The ad label must come after at least one other text in the panel.
		assertTrue(texts.toString(), texts.indexOf("广告") > 0);
		// The panel's data comes from the review index request.
		assertTrue(driver.api.requests().contains("public/appindexdp5.9"));
		androidx.recyclerview.widget.RecyclerView list = home.reviewPanel.recyclerView.recyclerView;
		// Clicking the first row opens a review with a non-empty id.
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Activity review = driver.waitFor("ShopPingjiaDetail_New", 5000);
		assertTrue(review.getIntent().getStringExtra("rid").length() > 0);
	}

	@Test
	public void popupAdShowsInItsPeriodOnceAWhileAndAnExpiredOneNever() throws Exception {
		long now = System.currentTimeMillis() / 1000L;
		// Ad a1 is within its period with frequency 1; ad a2 ended a minute ago.
		JSONArray ads = new JSONArray()
				.put(new JSONObject().put("id", "a1").put("pic", "http://app.example/ads/pop-1.jpg").put("url", "3|9001")
						.put("start_time", now - 3600).put("end_time", now + 3600).put("frequency", 1))
				.put(new JSONObject().put("id", "a2").put("pic", "http://app.example/ads/pop-2.jpg").put("url", "3|9002")
						.put("start_time", now - 7200).put("end_time", now - 60).put("frequency", 0));
		// The ads are stored under key "1" in the start record before the app loads it.
		driver.api.store.object("start").put("app_alert_box", new JSONObject().put("1", ads).toString());
		TabHome home = home();
		driver.runUntil(3000, null);
		Dialog popup = driver.latestDialog();
		assertTrue(popup.isShowing());
		assertTrue(popup.findViewById(R.id.ll_close) != null);
		// shown: its next time is a day later, so it does not come again now; the expired one never
		assertEquals("", AppUtils.getHomeDialogAd(home, "1"));
		JSONArray stored = new JSONObject(new app.util.PrefsStore(home).get("home_dialog_ads")).getJSONArray("1");
		assertTrue(stored.getJSONObject(0).getLong("next_time") >= now + 86400);
	}

	@Test
	public void weatherFailingIsAskedOnceMoreAndTheChipKeepsLoading() {
		// An empty weather record makes the weather request fail.
		driver.api.store.load("{\"weather\": {}}");
		TabHome home = home();
		driver.runUntil(5000, null);
		// A failing weather request is asked exactly once more, and the chip stays in its loading
		// state.
		assertEquals(2, driver.api.requests().stream().filter("public/weather"::equals).count());
		assertEquals(View.VISIBLE, home.ll_tianqi_loading.getVisibility());
		assertEquals(View.GONE, home.tv_tianqi_temp.getVisibility());
	}
}

/*
 * Drives the news screens: channels from the home and news tabs, the article page `InfoDetail`,
 * and the page's calls into the app through its javascript bridge. Results are checked through the
 * WebView's last loaded URL, toasts, the clipboard, and the api store and request log. `find` and
 * `tap` are static view helpers that act on visible text as a user would. `article` opens an
 * article from the home tab and then makes the page's `setShareInfo` call, whose values the menu,
 * share and related-article tests depend on. Each test starts the main tabs itself, and some sign
 * in first through the driver.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** News by channel, an article's page, and what a reader does with it. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** The TextView under root showing the text, or null. */
	static TextView find(View root, String text) {
		// Matches the whole trimmed text of a shown TextView only, so partial matches and hidden
		// copies are skipped.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim()) && root.isShown()) {
			return (TextView) root;
		}
		// Searches depth first with children in index order; with duplicate texts, the first in
		// tree order is returned.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Taps what shows the text as a user would: its row in a list, or the nearest view that handles clicks. */
	static void tap(View root, String text) {
		View v = find(root, text);
		// Fails with the text as the message when no shown view carries it.
		assertNotNull(text, v);
		// Climbs from the text until a direct child of an `AdapterView` (a list row) or a view
		// with its own click listener, so a plain label inside a row reaches the row.
		while (!(v.getParent() instanceof AdapterView) && !v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		// Rows are clicked through `performItemClick` with their position and id, which is how the
		// list's item listener is reached.
		if (v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
	}

	private boolean shows(String text) {
		// Searches the whole window of the current activity.
		return find(driver.current().getWindow().getDecorView(), text) != null;
	}

	private String url(InfoDetail page) {
		// The last URL the page's WebView loaded, including the `javascript:` URLs the app sends
		// into the page.
		return shadowOf(page.webView).getLastLoadedUrl();
	}

	/** The article page from the home tab's news row, as the page calls the app once loaded. */
	private InfoDetail article(String subject) {
		// Reuses the current activity when there is one; otherwise starts the main tabs, waiting
		// up to 30 s.
		Activity tabs = driver.current() != null ? driver.current() : driver.startToMainTabs(30000);
		driver.runUntil(15000, () -> find(tabs.getWindow().getDecorView(), subject) != null);
		tap(tabs.getWindow().getDecorView(), subject);
		InfoDetail page = (InfoDetail) driver.waitFor("InfoDetail", 5000);
		// Makes the call the loaded page would make: its link is the one copied when sharing, and
		// its category "51" is the one a related article later opens with.
		pageBridge(page).setShareInfo(subject, "http://app.example/news/7002.jpg", "租房补贴", "51", "加国新闻",
				"http://info.site.example/m/7002.html");
		driver.runUntil(500, null);
		return page;
	}

	private static InfoDetail.JsInterface pageBridge(InfoDetail page) {
		// The bridge object registered on the WebView under the name "android".
		return (InfoDetail.JsInterface) shadowOf(page.webView).getJavascriptInterface("android");
	}

	private View menu(InfoDetail page) {
		// `popupButton` opens `operatePopup`, whose content holds the favourite, report and share
		// entries.
		page.popupButton.performClick();
		driver.runUntil(500, null);
		return page.operatePopup.getContentView();
	}

	private static View popup() {
		// The app's most recent popup window, for popups the activity exposes no field for.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private JSONObject favourite(String uid, String itemid) {
		// The favourite record for that user and item, or null.
		return driver.api.store.where("newsFavorites", "itemid", itemid).stream()
				.filter(f -> f.optString("uid").equals(uid)).findFirst().orElse(null);
	}

	private long count(String action) {
		// Counts how often that api action was requested.
		return driver.api.requests().stream().filter(action::equals).count();
	}

	@Test
	public void aChannelFromTheNewsMenuListsItsArticlesAndOneOpensAsThePageOfTheSite() {
		driver.startToMainTabs(30000);
		InfoDetail first = article("温哥华春季樱花季开幕");
		// The article loads from its site URL with the app's query parameters appended, among them
		// `os`, `country` and `itemid`.
		assertTrue(url(first), url(first).startsWith("http://info.site.example/m/7001.html?os=android&country="));
		assertTrue(url(first), url(first).contains("&itemid=7001&"));

		// The article's `btn_right` opens a popup whose `tv_news` entry leads to the news tab.
		first.findViewById(R.id.btn_right).performClick();
		popup().findViewById(R.id.tv_news).performClick();
		Activity news = driver.waitFor("TabNews", 5000);
		tap(news.getWindow().getDecorView(), "地产频道");
		InfoIndex index = (InfoIndex) driver.waitFor("InfoIndex", 5000);
		// The channel list opens with its category id in `catId`.
		assertEquals("75", index.getIntent().getStringExtra("catId"));
		driver.runUntil(8000, () -> shows("大温房价十一月环比微跌"));
		assertTrue(shows("本拿比铂金湾楼花开盘在即"));
		// The rent-subsidy article belongs to another channel and is not listed.
		assertFalse(shows("卑诗省公布新租房补贴"));

		tap(index.getWindow().getDecorView(), "本拿比铂金湾楼花开盘在即");
		InfoDetail page = (InfoDetail) driver.waitFor("InfoDetail", 5000);
		assertEquals("7201", page.getIntent().getStringExtra("infoId"));
		// An article opened from the channel carries both its item id and its category id in the
		// URL.
		assertTrue(url(page), url(page).contains("&itemid=7201&") && url(page).contains("&catid=155&"));
	}

	@Test
	public void aSignedInReaderFavouritesAnArticleAndRemovesItAndLikesItOnce() throws Exception {
		driver.startToMainTabs(30000);
		assertTrue(driver.signIn("demo", "demo123"));
		InfoDetail page = article("卑诗省公布新租房补贴");
		// The session id saved in prefs at sign-in is added to the page URL.
		String session = new app.util.PrefsStore(page).get("userSessionID");
		assertTrue(url(page), url(page).contains("&sessionid=" + session + "&"));

		// The favourite entry toggles: the first tap adds the record and the second removes it,
		// each confirmed by its toast.
		menu(page).findViewById(R.id.rl_shoucang).performClick();
		driver.runUntil(5000, () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(favourite("1", "7002"));
		menu(page).findViewById(R.id.rl_shoucang).performClick();
		driver.runUntil(5000, () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, favourite("1", "7002"));

		// A like arrives through the bridge as the page's button would send it; on success the app
		// calls `dianzan_ok` in the page, and the stored `good` count becomes 41.
		pageBridge(page).clickShare_dianzan();
		driver.runUntil(5000, () -> "点赞成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("javascript:dianzan_ok()", url(page));
		assertEquals("41", driver.api.store.first("news", "itemid", "7002").getString("good"));
		// A second like is refused in the app with a toast, and only one like request appears in
		// the log.
		pageBridge(page).clickShare_dianzan();
		driver.runUntil(1000, null);
		assertEquals("您已赞过!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("news/newsTipoffOrGood"));
	}

	@Test
	public void aReportNeedsAReasonAndIsSentOnceWithTheReasonsChosen() throws Exception {
		driver.startToMainTabs(30000);
		assertTrue(driver.signIn("demo", "demo123"));
		InfoDetail page = article("卑诗省公布新租房补贴");
		menu(page).findViewById(R.id.rl_jubao).performClick();
		View report = popup();
		report.findViewById(R.id.tv_jubao).performClick();
		// Submitting with no reason chosen is refused with a toast.
		assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
		report.findViewById(R.id.rl_yuanyin_1).performClick();
		report.findViewById(R.id.rl_yuanyin_3).performClick();
		report.findViewById(R.id.tv_jubao).performClick();
		// Waits until `newsReports` has a first entry; `isNull(0)` is true while the array is
		// empty.
		driver.runUntil(5000, () -> !driver.api.store.list("newsReports").isNull(0));
		JSONObject stored = driver.api.store.first("newsReports", "itemid", "7002");
		// The two chosen reasons are stored joined by "|", and the popup shows them joined by
		// commas.
		assertEquals("标题过于夸张|对封面反感", stored.getString("jubao"));
		assertEquals("1", stored.getString("uid"));
		assertTrue(find(popup(), "标题过于夸张,对封面反感") != null);

		menu(page).findViewById(R.id.rl_jubao).performClick();
		// Opening the report entry again is refused with a toast, and the log shows a single
		// report request.
		assertEquals("您已举报!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("news/newsreport"));
	}

	@Test
	public void sharingReachesTheShareSdkAndACopiedLinkIsToldToThePage() {
		driver.startToMainTabs(30000);
		assertTrue(driver.signIn("demo", "demo123"));
		InfoDetail page = article("卑诗省公布新租房补贴");
		// QQ is not installed here
		menu(page).findViewById(R.id.rl1).performClick();
		assertEquals("请安装QQ客户端", ShadowToast.getTextOfLatestToast());
		driver.runUntil(500, null);
		// `rl4` copies the link that `setShareInfo` supplied.
		menu(page).findViewById(R.id.rl4).performClick();
		ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://info.site.example/m/7002.html", clip.getText().toString());
		assertEquals("复制成功，可以发给你的好友了", ShadowToast.getTextOfLatestToast());
		String session = new app.util.PrefsStore(page).get("userSessionID");
		// After a copy, the app calls the page's `share_success` with "copylink" and ends the call
		// with the session id.
		assertTrue(url(page), url(page).startsWith("javascript:share_success('copylink','") && url(page).endsWith("','" + session + "')"));
	}

	@Test
	public void aGuestsFavouriteAsksForSignInAfterWhichThePageIsLoadedForTheReader() {
		driver.startToMainTabs(30000);
		InfoDetail page = article("卑诗省公布新租房补贴");
		menu(page).findViewById(R.id.rl_shoucang).performClick();
		// A guest's favourite opens `LoginAct` and stores nothing before sign-in.
		Activity login = driver.waitFor("LoginAct", 5000);
		assertEquals(null, favourite("", "7002"));
		((TextView) login.findViewById(R.id.user_name)).setText("demo");
		((TextView) login.findViewById(R.id.password)).setText("demo123");
		login.findViewById(R.id.login_btn).performClick();
		// After login, the app returns to the same article page.
		driver.runUntil(10000, () -> driver.current() == page);
		String session = new app.util.PrefsStore(page).get("userSessionID");
		assertFalse(session.isEmpty());
		// The page is then reloaded with the new session id in its URL.
		assertTrue(url(page), url(page).contains("&itemid=7002&") && url(page).contains("&sessionid=" + session + "&"));
	}

	@Test
	public void anExpiredSessionIsRenewedBeforeTheFavouriteIsKept() {
		driver.startToMainTabs(30000);
		assertTrue(driver.signIn("demo", "demo123"));
		InfoDetail page = article("卑诗省公布新租房补贴");
		// Drops the server session after sign-in, so the stored session id is stale when the
		// favourite is sent.
		driver.api.store.remove("sessions", "uid", "1");
		menu(page).findViewById(R.id.rl_shoucang).performClick();
		driver.runUntil(5000, () -> ShadowToast.showedToast("收藏成功"));
		assertNotNull(favourite("1", "7002"));
		// The favourite request is sent twice, with an automatic login between the failed first
		// try and the second.
		assertEquals(2, count("news/favoritesAdd"));
		assertTrue(driver.api.requests().contains("public/loginAuto"));
	}

	@Test
	public void aChannelsMoreTabListsItsSubCategoriesWithCountsAndOneOpensItsOwnList() {
		// The home tab's activity is the current one inside the tab host's activity manager.
		TabHome home = (TabHome) ((TabHostAct) driver.startToMainTabs(30000)).activityManager.getCurrentActivity();
		driver.runUntil(15000, () -> find(home.ll_news, "温哥华春季樱花季开幕") != null);
		// "查看更多" under the home news block opens `InfoIndex`.
		tap(home.ll_news, "查看更多");
		InfoIndex index = (InfoIndex) driver.waitFor("InfoIndex", 5000);
		driver.runUntil(1000, null);
		tap(index.getWindow().getDecorView(), "地产");
		driver.runUntil(5000, () -> shows("更多"));
		// "更多" under the 地产 tab opens `InfoClass` with that channel's sub-channels.
		tap(index.getWindow().getDecorView(), "更多");
		InfoClass channels = (InfoClass) driver.waitFor("InfoClass", 5000);
		driver.runUntil(5000, () -> shows("楼盘资讯"));
		// the loading cover, as opaque as the list, is gone once the channels are in
		assertEquals(View.GONE, channels.contentLoader.loadingLayout.getVisibility());
		java.util.List<String> texts = ProgramDriver.visibleTexts(channels.getWindow().getDecorView());
		// Each count is the text right after its channel's name; `lastIndexOf` skips an earlier
		// occurrence of 地产频道 in the window.
		assertEquals("3", texts.get(texts.lastIndexOf("地产频道") + 1));
		assertEquals("1", texts.get(texts.indexOf("楼盘资讯") + 1));
		assertEquals("0", texts.get(texts.indexOf("商业地产") + 1));

		tap(channels.getWindow().getDecorView(), "楼盘资讯");
		InfoList list = (InfoList) driver.waitFor("InfoList", 5000);
		// A sub-channel opens `InfoList` with its own id.
		assertEquals("155", list.getIntent().getStringExtra("catId"));
		driver.runUntil(5000, () -> shows("本拿比铂金湾楼花开盘在即"));
		assertFalse(shows("大温房价十一月环比微跌"));
		// another tab of the strip turns the pager to that category's own list
		tap(list.getWindow().getDecorView(), "市场");
		driver.runUntil(5000, () -> shows("大温房价十一月环比微跌"));
		// Tapping 市场 turns the pager to page index 3.
		assertEquals(3, list.viewPager.getCurrentItem());
	}

	@Test
	public void thePagesLinksOpenARelatedArticleItsChannelAndItsPictures() {
		driver.startToMainTabs(30000);
		InfoDetail page = article("卑诗省公布新租房补贴");
		// `clickRelation` passes the related item id last; the new page opens with category "51"
		// from the share info set in `article`.
		pageBridge(page).clickRelation("0", "", "7201");
		Activity related = driver.waitFor("InfoDetail", 5000);
		assertEquals("7201", related.getIntent().getStringExtra("infoId"));
		assertEquals("51", related.getIntent().getStringExtra("catId"));
		related.finish();
		driver.runUntil(500, null);

		// `setPicInfo` passes the pictures separated by "|"; clicking the second one opens full
		// screen at index 1.
		pageBridge(page).setPicInfo("http://app.example/news/7002.jpg|http://app.example/news/7002-2.jpg");
		pageBridge(page).clickPic("http://app.example/news/7002-2.jpg");
		Activity pictures = driver.waitFor("ViewPicsFullScreenActivity", 5000);
		assertEquals(1, pictures.getIntent().getIntExtra("index", -1));
		pictures.finish();
		driver.runUntil(500, null);

		// `clickShowMore` opens the channel list for the id it is given.
		pageBridge(page).clickShowMore("155");
		assertEquals("155", driver.waitFor("InfoList", 5000).getIntent().getStringExtra("catId"));
	}

	@Test
	public void notInterestedIsSentOnceFromThePagesCloseMenu() throws Exception {
		driver.startToMainTabs(30000);
		assertTrue(driver.signIn("demo", "demo123"));
		InfoDetail page = article("卑诗省公布新租房补贴");
		// The page calls `showClosePop` with the item id, which opens the close popup.
		pageBridge(page).showClosePop("7002");
		driver.runUntil(500, null);
		popup().findViewById(R.id.ll_bugan_xingqu).performClick();
		driver.runUntil(5000, () -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject stored = driver.api.store.first("newsReports", "itemid", "7002");
		// Not-interested is stored in `newsReports` with `type` "1".
		assertEquals("1", stored.getString("type"));
		pageBridge(page).showClosePop("7002");
		driver.runUntil(500, null);
		popup().findViewById(R.id.ll_bugan_xingqu).performClick();
		// A repeat submission is refused with a toast, and the log shows one report request.
		assertEquals("请勿重复提交!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("news/newsreport"));
	}

	@Test
	public void aChannelsRecommendedListPutsTheMostLikedFirstAndTheLocalListCarriesItsAd() {
		Activity tabs = driver.startToMainTabs(30000);
		// InfoClassPage's recommended row opens it so; the channel's page has no such row today
		tabs.startActivity(new android.content.Intent(tabs, InfoRecommend.class).putExtra("catId", "75"));
		Activity recommended = driver.waitFor("InfoRecommend", 5000);
		driver.runUntil(8000, () -> shows("五年定息房贷利率降至四厘"));
		java.util.List<String> texts = ProgramDriver.visibleTexts(recommended.getWindow().getDecorView());
		// Compares positions in the visible text list: the earlier an article's title appears, the
		// more liked it is.
		assertTrue(texts.toString(), texts.indexOf("大温房价十一月环比微跌") < texts.indexOf("本拿比铂金湾楼花开盘在即"));
		assertTrue(texts.toString(), texts.indexOf("本拿比铂金湾楼花开盘在即") < texts.indexOf("五年定息房贷利率降至四厘"));
		recommended.finish();

		// Opens `InfoIndex` for news channel 52 directly by intent.
		tabs.startActivity(new android.content.Intent(tabs, InfoIndex.class).putExtra("type", "news").putExtra("catId", "52"));
		InfoIndex index = (InfoIndex) driver.waitFor("InfoIndex", 5000);
		driver.runUntil(8000, () -> shows("温哥华春季樱花季开幕"));
		// The local list is the first content view of the first fragment.
		com.view.NewsListView local = index.fragmentList.get(0).contentViews.get(0);
		// the ad takes the fifth row, after four of the channel's articles
		assertEquals("1", local.newsList.get(4).getState());
		assertEquals("温哥华冬季美食节", local.newsList.get(4).getSummary());
		assertEquals("7007", local.newsList.get(5).getUrl());
		// List position 6 is `newsList` index 4, this offset taking two list rows to come before
		// the data.
		local.getListView().performItemClick(null, 4 + 2, 0);
		Activity ad = driver.waitFor("AdWebviewAct", 5000);
		// The ad opens `AdWebviewAct` with its own page URL.
		assertEquals("https://www.site.example/m/zhuanti/food.html", ad.getIntent().getStringExtra("url"));
	}
}

/*
 * Loads shop web screens and then calls their JavaScript bridge objects directly, as the page
 * would, checking which screen each call starts and which URL it loads. It also covers native
 * lists reached from the forum, search and special-list paths. The helpers texts, loaded and
 * bridge read the activity's window or its R.id.webview through Robolectric shadows. They
 * therefore need a WebView with that id and a bridge registered as "android". Many cases check
 * driver.api: its request log counts calls, and its store holds the rows the app writes. The tall
 * screen qualifier lets more list rows be laid out at once for the visible-text checks.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.config2.ApiConstants;
import util.AppUtils;

/**
 * Shop campaigns and rankings (web pages whose bridge the page calls), the exposure board,
 * the hot merchants, the top list and the special lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShopCampaignTest {

	/**
	 * A new driver is built in setUp and closed in tearDown, so each test starts signed out with
	 * fresh server state.
	 */
	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	static List<String> texts(Activity a) {
		// Collects visible texts from the whole decor view, so title bar and list texts end up in
		// one list.
		return ProgramDriver.visibleTexts(a.getWindow().getDecorView());
	}

	static String loaded(Activity a) {
		// Returns the last URL handed to the WebView. Tests compare it with startsWith because the
		// screens add query parameters such as "fromapp=1&os=android".
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** The object a screen's web page calls as window.android. */
	@SuppressWarnings("unchecked")
	static <T> T bridge(Activity a) {
		// The unchecked cast lets each test name the bridge class it expects; the wrong class
		// fails with ClassCastException at the caller.
		return (T) shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("android");
	}

	/** From the home tab's campaign promo to the campaign list page. */
	private ShopHuodongAct openCampaigns() {
		TabHostAct host = (TabHostAct) driver.startToMainTabs(30000);
		TabHome home = (TabHome) host.activityManager.getCurrentActivity();
		// Asserting the promo is visible first makes a missing promo fail here rather than as a
		// waitFor timeout.
		assertEquals(View.VISIBLE, home.rl_shop_huodong.getVisibility());
		home.shop_huodong.performClick();
		return (ShopHuodongAct) driver.waitFor("ShopHuodongAct", 5000);
	}

	@Test
	public void theHomeTabsCampaignPromoOpensTheCampaignsAndOneCampaign() {
		ShopHuodongAct campaigns = openCampaigns();
		// The campaign list URL is appUrl plus the page path, followed by the app parameters.
		assertTrue(loaded(campaigns).startsWith(ApiConstants.appUrl + "static/activity/dianpu_huodong/index.php?fromapp=1&os=android"));
		String one = "http://app.example/static/activity/huodong/view.php?id=7&app=vpphuodong";
		((ShopHuodongAct.JsBridge) bridge(campaigns)).skipurl(one);
		Activity detail = driver.waitFor("ShopHuodongDetailAct", 5000);
		// The detail URL keeps the bridge's own "?id=7" query and so gets the app parameters
		// joined with "&".
		assertTrue(loaded(detail).startsWith(one + "&fromapp=1&os=android"));
	}

	@Test
	public void aReviewAskedForOnACampaignPageNeedsSignInAndIsWrittenOnce() {
		ShopHuodongAct campaigns = openCampaigns();
		((ShopHuodongAct.JsBridge) bridge(campaigns)).showreview("1002", "0", "蜀香川菜馆");
		// No condition is given, because signed out the call leads to the sign-in screen instead
		// of the form.
		driver.runUntil(2000, null);
		assertEquals("LoginAct", driver.current().getClass().getSimpleName());
		driver.current().finish();
		// After sign-in, the same campaigns activity and its bridge are reused.
		assertTrue(driver.signIn("demo", "demo123"));
		// not reviewed yet: the review form opens for the shop
		((ShopHuodongAct.JsBridge) bridge(campaigns)).showreview("1002", "0", "蜀香川菜馆");
		Activity form = driver.waitFor("PostPingjia", 5000);
		// The shop id passed to the bridge reaches the form as the "sid" extra.
		assertEquals("1002", form.getIntent().getStringExtra("sid"));
		form.finish();
		// Resuming the campaigns screen is needed before its bridge is driven again.
		driver.resumeTop();
		// demo has reviewed 1001 already
		((ShopHuodongAct.JsBridge) bridge(campaigns)).showreview("1001", "0", "海港海鲜酒家");
		// Polls the latest toast; the assertion after it turns a timeout into a failure that shows
		// the actual text.
		driver.runUntil(5000, () -> "您已经点评过！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("您已经点评过！", ShadowToast.getTextOfLatestToast());
		// For a shop already reviewed, no form opens and the campaigns screen stays on top.
		assertEquals("ShopHuodongAct", driver.current().getClass().getSimpleName());
	}

	@Test
	public void aRankingLinkOpensTheRankingsAndTheFoodRankingItsVote() {
		Activity top = driver.startToMainTabs(30000);
		// openUrl picks the native screen from the URL's path; this path opens the rankings.
		AppUtils.openUrl(top, "http://app.example/static/activity/bangdan/index.php");
		ShopTeseBangdanAct rankings = (ShopTeseBangdanAct) driver.waitFor("ShopTeseBangdanAct", 5000);
		assertTrue(loaded(rankings).startsWith("http://app.example/static/activity/bangdan/index.php?fromapp=1&os=android"));
		((ShopTeseBangdanAct.JsBridge) bridge(rankings)).skipurl("http://app.example/static/activity/bangdan/view.php?id=3");
		Activity one = driver.waitFor("ShopTeseBangdanDetailAct", 5000);
		assertTrue(loaded(one).startsWith("http://app.example/static/activity/bangdan/view.php?id=3"));
		// a link to a partner's site opens in the plain web page, without the session
		((ShopTeseBangdanDetailAct.JsBridge) bridge(one)).skipurl("https://www.partner.example/promo.html");
		// A link to another host opens the plain web screen, and its "url" extra is the link
		// unchanged, with no app parameters added.
		Activity partner = driver.waitFor("AdWebviewAct", 5000);
		assertEquals("AdWebviewAct", partner.getClass().getSimpleName());
		assertEquals("https://www.partner.example/promo.html", partner.getIntent().getStringExtra("url"));
		partner.finish();
		// Both screens above the rankings are finished, so the next bridge call starts from the
		// rankings page.
		one.finish();
		((ShopTeseBangdanAct.JsBridge) bridge(rankings)).skipurl("http://app.example/static/activity/food_paihang/index.php");
		FoodPaihangAct food = (FoodPaihangAct) driver.waitFor("FoodPaihangAct", 5000);
		// The food ranking URL gets appUrl as its base and "fromapp=1" added.
		assertTrue(loaded(food).startsWith(ApiConstants.appUrl + "static/activity/food_paihang/index.php?fromapp=1"));
		((FoodPaihangAct.PaihangJsBridge) bridge(food)).toupiao("http://app.example/static/activity/food_paihang/vote.php?sid=1002");
		Activity vote = driver.waitFor("FoodToupiao", 5000);
		assertTrue(loaded(vote).startsWith("http://app.example/static/activity/food_paihang/vote.php?sid=1002"));
	}

	@Test
	public void theExposureBoardListsTheShopsWithAnExposure() {
		Activity top = driver.startToMainTabs(30000);
		AppUtils.openUrl(top, "http://app.example/m/biguangbang.html");
		Activity board = driver.waitFor("ShopBiguangBang", 5000);
		// runUntil returns whether the condition held within the time, and assertTrue turns a
		// timeout into a failure.
		assertTrue(driver.runUntil(10000, () -> texts(board).contains("Metropolis at Metrotown")));
		driver.runUntil(500, null);
		// The extra 500 ms gives any repeated load time to show up. Collections.frequency then
		// counts log entries equal to the board's path, which must be exactly one.
		assertEquals(1, java.util.Collections.frequency(driver.api.requests(), "dianpu/biguang"));
	}

	@Test
	public void theForumsHotMerchantsListTheirThreadsMostReadFirst() {
		Activity top = driver.startToMainTabs(30000);
		top.startActivity(new Intent(top, ForumHome.class));
		ForumHome forum = (ForumHome) driver.waitFor("ForumHome", 5000);
		forum.merchantLayout.performClick();
		HotShanghu merchants = (HotShanghu) driver.waitFor("HotShanghu", 5000);
		// Waits for the later thread's title, so both titles are laid out before their order is
		// compared.
		driver.runUntil(10000, () -> texts(merchants).contains("新菜上线：藤椒鸡和冒菜"));
		List<String> shown = texts(merchants);
		// A smaller index means the first title is shown above the second.
		assertTrue(shown.indexOf("本周龙虾特价，早茶点心全线九折") < shown.indexOf("新菜上线：藤椒鸡和冒菜"));
		assertFalse(shown.contains("大温各市垃圾回收日一览"));
		merchants.listView.performItemClick(merchants.listView.getChildAt(0), 0, 0);
		Activity thread = driver.waitFor("ForumDetail", 5000);
		// The first row's "tid" extra is "301", so that thread is the one listed first.
		assertEquals("301", thread.getIntent().getStringExtra("tid"));
	}

	@Test
	public void aShopSearchWithoutResultsShowsTheTopList() {
		TabHostAct host = (TabHostAct) driver.startToMainTabs(30000);
		host.activityManager.getCurrentActivity().findViewById(R.id.ll_search_bg).performClick();
		SearchAct search = (SearchAct) driver.waitFor("SearchAct", 5000);
		search.editSearch.setText("烤鸭");
		// Sends the keyboard's search action, which is what starts the search; setText alone does
		// not.
		search.editSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		driver.runUntil(10000, () -> texts(search).contains("在 大温点评 中找到"));
		// Taps the view showing the link text that opens the shop list for the query.
		ShangouTest.tap(search.getWindow().getDecorView(), "在 大温点评 中找到");
		Activity list = driver.waitFor("ShopFavoriteList", 5000);
		driver.runUntil(10000, () -> texts(list).contains("海港海鲜酒家"));
		// The list screen repeats the query in its header.
		assertTrue(texts(list).contains("搜索：烤鸭"));
	}

	@Test
	public void aSpecialListFavouritesAShopAndTakesItBack() throws Exception {
		assertTrue(driver.signIn("demo", "demo123"));
		Activity top = driver.current();
		// The "tag" extra selects which special list is loaded.
		top.startActivity(new Intent(top, ShopSpecialList.class).putExtra("tag", "shopping_renqi_haodian"));
		ShopSpecialList list = (ShopSpecialList) driver.waitFor("ShopSpecialList", 5000);
		driver.runUntil(10000, () -> texts(list).contains("Metropolis at Metrotown"));
		driver.runUntil(500, null);
		// the first page is asked for once: laying out the still empty list loads nothing more
		assertEquals(1, java.util.Collections.frequency(driver.api.requests(), "dianpu/listhuodong"));
		// findViewById on the list returns the first row's favourite button, which belongs to the
		// shop with sid "1010".
		list.listView.findViewById(R.id.ll_shoucang).performClick();
		driver.runUntil(5000, () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject kept = driver.api.store.first("shopFavorites", "sid", "1010");
		assertNotNull(kept);
		// The favourite is stored against the signed-in user's id, "1".
		assertEquals("1", kept.getString("uid"));
		list.listView.findViewById(R.id.ll_shoucang).performClick();
		// A second tap on the same button removes the favourite, so the wait ends once the store
		// has no row for "1010".
		driver.runUntil(5000, () -> driver.api.store.where("shopFavorites", "sid", "1010").isEmpty());
		assertTrue(driver.api.store.where("shopFavorites", "sid", "1010").isEmpty());

		// a shopping-home link other than 5 or 6 opens the list with no tag: every campaign shop
		top.startActivity(new Intent(top, ShopSpecialList.class));
		// The new screen is a second ShopSpecialList, and waiting by class name could match the
		// old one, so this waits for the top screen to change instead.
		driver.runUntil(5000, () -> driver.current() != list);
		Activity untagged = driver.current();
		driver.runUntil(10000, () -> texts(untagged).contains("Metropolis at Metrotown"));
		assertTrue(texts(untagged).contains("Metropolis at Metrotown"));
	}
}

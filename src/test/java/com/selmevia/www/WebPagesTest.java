/*
 * Exercises the app's web-page screens through the JavaScript interface each registers on its
 * WebView under the name "android", calling bridge methods directly instead of running page
 * script. Each test checks the URL the shadow WebView last loaded, the latest toast and the screen
 * the driver waits for next. Signing in through the driver changes what the pages receive, such as
 * the session id on the task page address and the login info an ad page gets.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import app.util.PrefsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The web pages (ZhuantiAct, AdWebviewAct, WebviewAct, ForceUrlWebviewAct) and their bridges. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/**
	 * Finds the WebView anywhere under the activity's decor view, using HomeFeedTest's helper.
	 */
	private static WebView web(Activity a) {
		return HomeFeedTest.webViewOf(a.getWindow().getDecorView());
	}

	private TabHome home() {
		return (TabHome) ((TabHostAct) driver.startToMainTabs(30000)).activityManager.getCurrentActivity();
	}

	@Test
	public void checkInOpensTheTaskPageSignedInAndThePageCallsTheApp() throws Exception {
		TabHome home = home();
		assertTrue(driver.signIn("demo", "demo123"));
		home.btn_qiandao.performClick();
		ZhuantiAct page = (ZhuantiAct) driver.waitFor("ZhuantiAct", 5000);
		String url = shadowOf(web(page)).getLastLoadedUrl();
		// The task address has a fixed prefix, and its sessionid must equal the userSessionID
		// saved in PrefsStore after sign-in.
		assertTrue(url, url.startsWith("http://my.site.example/m/task.html?fromapp=1&os=android&build=1"));
		assertTrue(url, url.contains("&sessionid=" + new PrefsStore(page).get("userSessionID")));

		// The bridge is read back from the shadow WebView, so its methods are called as the page's
		// script would call them.
		ZhuantiAct.JsBridge bridge = (ZhuantiAct.JsBridge) shadowOf(web(page)).getJavascriptInterface("android");
		bridge.showError("积分不足");
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		// WeChat is not installed here: the pay request stops at the app's version check
		bridge.makepay("{\"appId\":\"wx1\"}", "wechat_app");
		// With "wechat_app" as the channel, the request ends at the version check and shows this
		// toast.
		assertEquals("微信版本不支持支付", ShadowToast.getTextOfLatestToast());
		// a card payment: the page's order is handed to the card screen, and stays unpaid
		bridge.makepay("{\"amount\":\"25\",\"order_no\":\"Z1001\"}", "stripe");
		// The order shows up in payOrders only after the hand-off, so the test waits for it before
		// reading its status.
		assertTrue(driver.runUntil(3000, () -> !driver.api.store.where("payOrders", "id", "Z1001").isEmpty()));
		assertEquals("unpaid", driver.api.store.first("payOrders", "id", "Z1001").getString("status"));
		// Half a second later the latest toast is still the earlier one, so the card route raised
		// no toast of its own.
		driver.runUntil(500, null);
		assertEquals("微信版本不支持支付", ShadowToast.getTextOfLatestToast());
		bridge.toForumDetail("9001");
		assertEquals("9001", driver.waitFor("ForumDetail", 5000).getIntent().getStringExtra("tid"));
		bridge.closeWebview();
		// closeWebview finishes the page activity.
		assertTrue(page.isFinishing());
	}

	@Test
	public void linksAPageHandsOnOpenNativeScreensTheBrowserOrAnAdPage() throws Exception {
		// Setting the first home ad to a zhuanti address makes the banner tapped below open
		// ZhuantiAct.
		driver.api.store.all("homeAds").get(0).put("url", "http://www.site.example/m/zhuanti-12.html?app=vppcomzhuanti");
		TabHome home = home();
		// Waits until all three banners are built before tapping the first.
		driver.runUntil(15000, () -> home.imageViews.size() == 3);
		home.imageViews.get(0).performClick();
		ZhuantiAct page = (ZhuantiAct) driver.waitFor("ZhuantiAct", 5000);
		ZhuantiAct.JsBridge bridge = (ZhuantiAct.JsBridge) shadowOf(web(page)).getJavascriptInterface("android");

		// skipToWebview routes by address: an empty one shows "无广告链接", openbrowser=1 sends
		// ACTION_VIEW out to a browser, bangdan addresses open ShopTeseBangdanAct, apptuanindex
		// opens TuangouHome, and any other goes to AdWebviewAct with a query appended.
		bridge.skipToWebview("");
		assertEquals("无广告链接", ShadowToast.getTextOfLatestToast());
		bridge.skipToWebview("https://www.site.example/m/rules.html?openbrowser=1");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		bridge.skipToWebview("https://shop.site.example/m/bangdan-3.html");
		assertTrue(driver.waitFor("ShopTeseBangdanAct", 5000).getIntent().getStringExtra("url").contains("bangdan-3"));
		bridge.skipToWebview("https://shop.site.example/m/apptuanindex.html");
		assertEquals("TuangouHome", driver.waitFor("TuangouHome", 5000).getClass().getSimpleName());
		bridge.skipToWebview("https://news.example/2026/story.html");
		Activity ad = driver.waitFor("AdWebviewAct", 5000);
		assertTrue(shadowOf(web(ad)).getLastLoadedUrl().startsWith("https://news.example/2026/story.html?"));
	}

	@Test
	public void anAdPageLearnsWhoIsSignedInAndSendsToTheUpdatePage() throws Exception {
		home();
		Activity from = driver.current();
		from.startActivity(new Intent(from, AdWebviewAct.class).putExtra("url", "https://app.example/m/vote.html"));
		Activity ad = driver.waitFor("AdWebviewAct", 5000);
		AdWebviewAct.WebJsInterface bridge = (AdWebviewAct.WebJsInterface) shadowOf(web(ad)).getJavascriptInterface("android");
		bridge.getUserLoginedInfo();
		// Signed out, the page is answered with three empty single-quoted arguments.
		assertEquals("javascript:setUserLoginedInfo('','','')", shadowOf(web(ad)).getLastLoadedUrl());

		assertTrue(driver.signIn("demo", "demo123"));
		bridge.getUserLoginedInfo();
		driver.runUntil(3000, null);
		String session = new PrefsStore(ad).get("userSessionID");
		// Signed in, the answer carries the session id, uid "1" and user name "demo" in double
		// quotes.
		assertEquals("javascript:setUserLoginedInfo(\"" + session + "\",\"1\",\"demo\")", shadowOf(web(ad)).getLastLoadedUrl());
		// the page moves on to a partner's site, which is not told who is signed in
		shadowOf(web(ad)).getWebViewClient().onPageStarted(web(ad), "https://www.partner.example/promo.html", null);
		// After the page moves to another host, the same call gets the empty answer again.
		bridge.getUserLoginedInfo();
		driver.runUntil(3000, null);
		assertEquals("javascript:setUserLoginedInfo('','','')", shadowOf(web(ad)).getLastLoadedUrl());

		bridge.goToUpdate();
		UpdateAct update = (UpdateAct) driver.waitFor("UpdateAct", 5000);
		// With the stored release unchanged, the check finds nothing newer and the version label
		// reads "当前版本 1.0".
		driver.runUntil(5000, () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals("当前版本 1.0", update.versionView.getText().toString());

		// A release with build 2 is loaded; the update dialog's button then reads "立即更新/" followed
		// by updateSize and "M", here 19.0.
		driver.api.store.load("{\"appRelease\": {\"build\": 2, \"minBuild\": 1, \"version\": \"1.1\", \"updateSize\": \"19.0\","
				+ " \"updateWhat\": \"搜索更快\", \"updateApkPath\": \"http://app.example/download/SelmeVia.apk\"}}");
		update.checkButton.performClick();
		driver.runUntil(5000, () -> driver.latestDialog() != null && driver.latestDialog().findViewById(R.id.update_version) != null);
		android.widget.Button go = driver.latestDialog().findViewById(R.id.positive_btn);
		assertEquals("立即更新/19.0M", go.getText().toString());
	}

	@Test
	public void aSiteNoticeOpensItsPageInsteadOfTheHomeFeed() throws Exception {
		// The notice is stored before launch, so the program meets it during start-up.
		driver.api.store.load("{\"siteNotice\": {\"text\": \"系统维护中\", \"url\": \"https://app.example/m/notice-maintain.html\"}}");
		driver.launch();
		// Each round taps the positive button of any open dialog, so the notice prompt is
		// accepted, and stops once ForceUrlWebviewAct is current.
		driver.runUntil(30000, () -> {
			driver.tapInDialog("positive_btn");
			return driver.current() instanceof ForceUrlWebviewAct;
		});
		Activity notice = driver.current();
		String url = shadowOf(web(notice)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://app.example/m/notice-maintain.html?"));
	}

	@Test
	public void aPageWithoutAddressClosesAndThePointsPageOpensTheGiftCenter() {
		home();
		Activity from = driver.current();
		// A blank address makes ZhuantiAct show "页面错误!" and close, leaving TabHostAct current.
		from.startActivity(new Intent(from, ZhuantiAct.class).putExtra("url", " "));
		driver.runUntil(3000, null);
		assertEquals("页面错误!", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.current() instanceof TabHostAct);

		from.startActivity(new Intent(from, WebviewAct.class).putExtra("url", "https://my.site.example/m/jifen.html").putExtra("title", "积分"));
		Activity points = driver.waitFor("WebviewAct", 5000);
		((WebviewAct.JsBridge) shadowOf(web(points)).getJavascriptInterface("android")).goToGifts();
		// goToGifts on the points page's bridge opens ForumGiftCenter.
		assertEquals("ForumGiftCenter", driver.waitFor("ForumGiftCenter", 5000).getClass().getSimpleName());
	}
}

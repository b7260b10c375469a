/*
 * Exercises the gift centre and a shop's gifts under Robolectric through ProgramDriver and the
 * MineSteps helpers that sign in, tap and look up rows. The gift screens are web views replaced by
 * ShadowPostingWebView; assertPosted checks the page address and form each one posted, and the
 * tests call each page's "android" bridge in place of its script. One path runs from a shop's gift
 * button through a popup form to an order in the store, then to the card tab of the gift centre;
 * another is refused for lack of coins.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The gift centre's pages, a shop's gift bought with points, the card pack, the lottery count. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class GiftsTest {

	private ProgramDriver driver;
	private MineSteps steps;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
		// MineSteps shares the same driver.
		steps = new MineSteps(driver);
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/**
	 * The latest popup window shown by the application, or null before any is shown.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The signed-in user's shop page (as the shop lists open it) with its gifts shown. */
	private ShopDetailAct shop(String sid) {
		Activity top = driver.current();
		// Opens the shop from the activity on top with catid "0", then waits for its loaded flag
		// so its gift rows exist.
		top.startActivity(new Intent(top, ShopDetailAct.class).putExtra("sid", sid).putExtra("catid", "0"));
		ShopDetailAct shop = (ShopDetailAct) driver.waitFor("ShopDetailAct", 5000);
		driver.runUntil(5000, () -> shop.loaded);
		return shop;
	}

	private View gift(ShopDetailAct shop, String name) {
		return MineSteps.find(shop.giftListLayout, name);
	}

	@Test
	public void aShopGiftBoughtWithPointsWaitsInTheCardPackOfTheGiftCentre() {
		TabMine mine = (TabMine) steps.signedInTab("demo", "demo123", R.id.ll_tab_mine);
		ForumGiftCenter centre = (ForumGiftCenter) steps.tap(mine.findViewById(R.id.rl_gift_center), "ForumGiftCenter");
		// The gift centre's first page carries the stored session id in its form.
		assertPosted(centre.giftCenterFragment.webView, "index5.4.php", "&sessionid=" + new app.util.PrefsStore(centre).get("userSessionID") + "&");
		centre.finish();

		ShopDetailAct shop = shop("1001");
		View voucher = gift(shop, "10元代金券");
		// The voucher costs 100 points; the form shows the user's 12 coins and 150 points.
		assertEquals("100金币积分", MineSteps.text(voucher, R.id.tv_price));
		voucher.findViewById(R.id.tv_duihuan).performClick();
		driver.runUntil(5000, () -> popup() != null && popup().isShowing());
		View form = popup().getContentView();
		assertEquals("12/150", MineSteps.text(form, R.id.tv_jinbi) + "/" + MineSteps.text(form, R.id.tv_jifen));
		form.findViewById(R.id.tv_duihuan).performClick();
		// The form is done once the latest popup is no longer the form, i.e. the result popup
		// replaced it.
		driver.runUntil(5000, () -> popup() != null && popup().getContentView() != form);
		JSONObject order = driver.api.store.first("giftOrders", "gid", "301");
		// The order is stored for uid 1, paid in points, at 100, with status 0.
		assertEquals("1/jifen/100/0", order.optString("uid") + "/" + order.optString("paytype") + "/" + order.optString("price") + "/" + order.optString("status"));
		// Points fall from 150 to 150 - 100 = 50.
		assertEquals("50", driver.api.store.first("users", "uid", "1").optString("jifen"));

		// The result popup's button opens the gift centre on its card tab, which then posts its
		// page with ticket=1.
		popup().getContentView().findViewById(R.id.tv_duihuan).performClick();
		ForumGiftCenter pack = (ForumGiftCenter) driver.waitFor("ForumGiftCenter", 5000);
		assertEquals(ForumGiftCenter.TAB_KAQUAN, pack.currentTab);
		driver.runUntil(3000, () -> ((ShadowPostingWebView) Shadow.extract(pack.kaquanFragment.webView)).postedData != null);
		assertPosted(pack.kaquanFragment.webView, "my_gifts5.2.php", "&ticket=1&");
	}

	@Test
	public void aGiftDearerThanTheCoinsIsRefusedAndPointsToTheBalances() {
		assertTrue(driver.signIn("demo", "demo123"));
		ShopDetailAct shop = shop("1001");
		// This gift costs more coins than the user's 12, so a hint appears in place of the form.
		gift(shop, "招牌烧鹅半只").findViewById(R.id.tv_duihuan).performClick();
		driver.runUntil(5000, () -> popup() != null && popup().isShowing());
		View hint = popup().getContentView();
		assertEquals("对不起，您的金币不足", MineSteps.text(hint, R.id.tv_tips));
		// The hint's details link opens the balance screen, which still shows 12 coins and 150
		// points.
		hint.findViewById(R.id.tv_xiangqing).performClick();
		JinbiAndJifen balances = (JinbiAndJifen) driver.waitFor("JinbiAndJifen", 5000);
		driver.runUntil(5000, () -> !balances.loading);
		assertEquals("12/150", balances.jinbiText.getText() + "/" + balances.jifenText.getText());
		// No exchange request was sent and no order stored.
		assertFalse(driver.api.requests().contains("public/exchange_gift"));
		assertEquals(0, driver.api.store.all("giftOrders").size());
	}

	private static app.shop.GiftCenterView.JsBridge bridge(app.shop.GiftCenterView view) {
		return (app.shop.GiftCenterView.JsBridge) shadowOf(view.webView).getJavascriptInterface("android");
	}

	/** The page a gift screen posted: its address's end and its form. */
	private static String posted(android.webkit.WebView web) {
		ShadowPostingWebView page = Shadow.extract(web);
		// Cuts the posted address down to its part from "/forum/gift/" and appends the form plus a
		// closing "&". For example, a form "a=1&gid=301" at ".../forum/gift/exchange5.2.php" gives
		// "/forum/gift/exchange5.2.php?a=1&gid=301&", so "&gid=301&" matches the last field; the
		// first field follows "?" and cannot match a "&name=value&" search.
		return page.postedUrl.substring(page.postedUrl.indexOf("/forum/gift/")) + "?" + page.postedData + "&";
	}

	private static void assertPosted(android.webkit.WebView web, String page, String form) {
		// The posted string is the failure message, so a mismatch shows what was sent.
		assertTrue(posted(web), posted(web).startsWith("/forum/gift/" + page + "?") && posted(web).contains(form));
	}

	@Test
	public void theGiftCentresPagesOpenTheExchangeThePrizeClaimTheCouponAndTheLotteryOfTheirGift() {
		TabMine mine = (TabMine) steps.signedInTab("demo", "demo123", R.id.ll_tab_mine);
		ForumGiftCenter centre = (ForumGiftCenter) steps.tap(mine.findViewById(R.id.rl_gift_center), "ForumGiftCenter");
		// showExchange opens the exchange page for gift 301.
		bridge(centre.giftCenterFragment).showExchange("301");
		GiftCenterExchange exchange = (GiftCenterExchange) driver.waitFor("GiftCenterExchange", 5000);
		assertPosted(exchange.webView, "exchange5.2.php", "&gid=301&");
		((GiftCenterExchange.JsBridge) shadowOf(exchange.webView).getJavascriptInterface("android")).skipToMyGift();
		driver.runUntil(1000, () -> exchange.isDestroyed());
		assertEquals(ForumGiftCenter.TAB_MY_GIFT, centre.currentTab);
		assertPosted(centre.myGiftFragment.webView, "my_gifts5.2.php", "&username=demo&");

		// getShiWu asks for confirmation first; the positive button opens the claim page with the
		// gift and shop ids.
		bridge(centre.myGiftFragment).getShiWu("301", "s88", "请填写收货地址", "0");
		driver.tapInDialog("positive_btn");
		GiftCenterGetShiwu prize = (GiftCenterGetShiwu) driver.waitFor("GiftCenterGetShiwu", 5000);
		assertPosted(prize.webView, "receive5.2.php", "&gid=301&sid=s88&");
		prize.finish();
		driver.runUntil(500, null);

		// skipToKaQuan switches to the card tab, whose coupon call opens the coupon page with gift
		// and device ids.
		bridge(centre.myGiftFragment).skipToKaQuan();
		driver.runUntil(500, null);
		bridge(centre.kaquanFragment).skipToTicketuse("301", "d7");
		GiftCenterTicketuse coupon = (GiftCenterTicketuse) driver.waitFor("GiftCenterTicketuse", 5000);
		assertPosted(coupon.webView, "ticket_use.php", "&gid=301&devid=d7&");
		coupon.finish();
		driver.runUntil(500, null);

		// The lottery call switches to the lottery tab, whose rule call opens a page loaded by URL
		// rather than posted.
		bridge(centre.kaquanFragment).clickChouJiang();
		driver.runUntil(500, null);
		assertEquals(ForumGiftCenter.TAB_LOTTERY, centre.currentTab);
		assertPosted(centre.lotteryFragment.webView, "choujiang_dn.php", "&username=demo&");
		bridge(centre.lotteryFragment).showRule_choujiang2018();
		Choujiang2018 rules = (Choujiang2018) driver.waitFor("Choujiang2018", 5000);
		assertTrue(shadowOf(rules.webView).getLastLoadedUrl().contains("forum/m/gift/2020hb/choujiang_view.php?from=app"));
	}
}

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

/** J33: the gift centre's pages, a shop's gift bought with points, the card pack, the lottery count. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class GiftsTest {

	private ProgramDriver driver;
	private MineSteps steps;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
		steps = new MineSteps(driver);
	}

	@After
	public void tearDown() {
		driver.close();
	}

	private static ShadowPostingWebView page(app.shop.GiftCenterView view) {
		return Shadow.extract(view.webView);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The signed-in user's shop page (as the shop lists open it) with its gifts shown. */
	private ShopDetailAct shop(String sid) {
		Activity top = driver.current();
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
		ShadowPostingWebView gifts = page(centre.giftCenterFragment);
		assertTrue(gifts.postedUrl, gifts.postedUrl.endsWith("/forum/gift/index5.4.php"));
		assertTrue(gifts.postedData.contains("sessionid=" + new app.util.PrefsStore(centre).get("userSessionID")));
		centre.finish();

		ShopDetailAct shop = shop("1001");
		View voucher = gift(shop, "10元代金券");
		assertEquals("100金币积分", MineSteps.text(voucher, R.id.tv_price));
		voucher.findViewById(R.id.tv_duihuan).performClick();
		driver.runUntil(5000, () -> popup() != null && popup().isShowing());
		View form = popup().getContentView();
		assertEquals("12/150", MineSteps.text(form, R.id.tv_jinbi) + "/" + MineSteps.text(form, R.id.tv_jifen));
		form.findViewById(R.id.tv_duihuan).performClick();
		driver.runUntil(5000, () -> popup() != null && popup().getContentView() != form);
		JSONObject order = driver.api.store.first("giftOrders", "gid", "301");
		assertEquals("1/jifen/100/0", order.optString("uid") + "/" + order.optString("paytype") + "/" + order.optString("price") + "/" + order.optString("status"));
		assertEquals("50", driver.api.store.first("users", "uid", "1").optString("jifen"));

		popup().getContentView().findViewById(R.id.tv_duihuan).performClick();
		ForumGiftCenter pack = (ForumGiftCenter) driver.waitFor("ForumGiftCenter", 5000);
		assertEquals(ForumGiftCenter.TAB_KAQUAN, pack.currentTab);
		driver.runUntil(3000, () -> page(pack.kaquanFragment).postedData != null);
		assertTrue(page(pack.kaquanFragment).postedUrl.endsWith("/forum/gift/my_gifts5.2.php"));
		assertTrue(page(pack.kaquanFragment).postedData.endsWith("&ticket=1"));
	}

	@Test
	public void aGiftDearerThanTheCoinsIsRefusedAndPointsToTheBalances() {
		assertTrue(driver.signIn("demo", "demo123"));
		ShopDetailAct shop = shop("1001");
		gift(shop, "招牌烧鹅半只").findViewById(R.id.tv_duihuan).performClick();
		driver.runUntil(5000, () -> popup() != null && popup().isShowing());
		View hint = popup().getContentView();
		assertEquals("对不起，您的金币不足", MineSteps.text(hint, R.id.tv_tips));
		hint.findViewById(R.id.tv_xiangqing).performClick();
		JinbiAndJifen balances = (JinbiAndJifen) driver.waitFor("JinbiAndJifen", 5000);
		driver.runUntil(5000, () -> !balances.loading);
		assertEquals("12/150", balances.jinbiText.getText() + "/" + balances.jifenText.getText());
		assertFalse(driver.api.requests().contains("public/exchange_gift"));
		assertEquals(0, driver.api.store.all("giftOrders").size());
	}
}

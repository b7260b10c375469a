/*
 * Drives three pay screens on Robolectric through ProgramDriver and MineSteps: a claimed shop's
 * renewal, VIP, and a posted ad. The tests check toasts, which screen stays on top, and the rows
 * that driver.api.store records in payOrders. payOptions rebuilds the Bundle that pay screens
 * receive from a served JSON array, so the VIP and ad screens can be started directly with an
 * Intent. Order rows are often checked by joining several fields with slashes, so one comparison
 * covers them all.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * Paying for a shop listing, an ad or VIP. Every way of paying is tried: Alipay reaches the served
 * SDK, which has neither the Alipay app nor its gateway here; WeChat Pay finds no WeChat; PayPal
 * opens its checkout page, card, cheque and cash their screens. Nothing ends paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * The driver gives access to the running screens and to driver.api.store, whose rows the
	 * assertions read.
	 */
	private ProgramDriver driver;
	/**
	 * Built on the same driver, steps supplies the signedInTab, tap, row and toast helpers used
	 * below.
	 */
	private MineSteps steps;

	@Before
	public void setUp() throws Exception {
		// Each test builds its own driver here and closes it in tearDown, so orders made under one
		// driver are not counted by the next test.
		driver = new ProgramDriver();
		steps = new MineSteps(driver);
	}

	@After
	public void tearDown() {
		driver.close();
	}

	private List<JSONObject> orders(String id) {
		// Returns every payOrders row whose id equals the shop or ad id; an empty list means no
		// order was recorded for it.
		return driver.api.store.where("payOrders", "id", id);
	}

	/** Taps 下一步 and waits for the screen it opens. */
	private Activity next(Activity pay, String screen) {
		return steps.tap(pay.findViewById(R.id.next_btn), screen);
	}

	@Test
	public void renewingAClaimedShopByAlipayOrWechatIsTriedAndLeavesItUnpaid() throws Exception {
		// Signed in as demo, the path goes Mine tab, then my posts, then the claimed shops list,
		// then the shop's row, then its tv_xufei link, each tap waiting for the named screen.
		Activity mine = steps.signedInTab("demo", "demo123", R.id.ll_tab_mine);
		Activity posts = steps.tap(mine.findViewById(R.id.ll_my_publish), "MyPost_New");
		Activity claimed = steps.tap(posts.findViewById(R.id.rl_shop_renling), "MyPostList_New");
		View shop = steps.row(claimed.findViewById(R.id.post_listview), "海港海鲜酒家");
		PostNeedPayActivity_Shop pay = (PostNeedPayActivity_Shop) steps.tap(shop.findViewById(R.id.tv_xufei), "PostNeedPayActivity_Shop");
		// Position 4 of the choice grid; the order checked below shows this choice produced an
		// Alipay order at 199.00 for 12 months.
		pay.gv_payChoice.performItemClick(null, 4, 4);
		// Ticks the disclaimer, the same view the ad test clicks to clear the disclaimer refusal.
		pay.findViewById(R.id.ll_shenming).performClick();
		pay.btn_next.performClick();
		// the order is made, the Alipay SDK's PayTask answers 4000: no Alipay app and no gateway
		assertTrue(steps.toast("支付失败"));
		// A failed payment leaves the pay screen on top instead of moving on.
		assertSame(pay, driver.current());
		// The one order for shop 1001 was recorded before the SDK answered, and it stays unpaid.
		assertEquals(1, orders("1001").size());
		JSONObject order = orders("1001").get(0);
		assertEquals("dianpu/alipay/199.00/12/unpaid", order.getString("kind") + "/" + order.getString("way") + "/"
				+ order.getString("payprice") + "/" + order.getString("month") + "/" + order.getString("status"));

		// Position 5 switches to WeChat Pay; the disclaimer is still ticked, so 下一步 goes straight
		// to the WeChat check.
		pay.gv_payChoice.performItemClick(null, 5, 5);
		pay.btn_next.performClick();
		assertTrue(steps.toast("微信版本不支持支付"));
		// Still one order, so the WeChat refusal comes before any order is recorded.
		assertEquals(1, orders("1001").size());
		// The claimed shop's paidtime still reads this value after both attempts, so neither one
		// renewed it.
		assertEquals("1780000000", driver.api.store.first("claimedShops", "sid", "1001").getString("paidtime"));
	}

	/** Served pay options (sort 31's by default), as the screens that start a pay screen bundle them. */
	private Bundle payOptions() throws Exception {
		return payOptions(driver.api.store.object("infoConfig").getJSONObject("paidSorts").getJSONArray("31"));
	}

	/**
	 * Each array entry except the last becomes payOption0, payOption1 and so on, holding price,
	 * month, url, payprice and serviceprice in that order; the last entry only supplies
	 * recommendStr. For example, a four-entry array gives payOption0 to payOption2 plus
	 * recommendStr, four keys in all.
	 */
	private Bundle payOptions(JSONArray served) throws Exception {
		Bundle options = new Bundle();
		for (int i = 0; i < served.length() - 1; i++) {
			JSONObject o = served.getJSONObject(i);
			options.putStringArray("payOption" + i, new String[] {o.getString("price"), o.getString("month"), o.getString("url"),
					o.getString("payprice"), o.getString("serviceprice")});
		}
		// The array needs at least one entry; with exactly one, no options are put and only
		// recommendStr is set.
		options.putString("recommendStr", served.getJSONObject(served.length() - 1).getString("str"));
		return options;
	}

	@Test
	public void theVipScreenListsItsDurationsAndOrdersThePickedOneUnpaid() throws Exception {
		// lily is signed in, so the VIP orders carry her uid, checked as 2 below.
		assertTrue(driver.signIn("lily", "lily2026"));
		Activity top = driver.current();
		Bundle options = payOptions(driver.api.store.object("vipPrices").getJSONArray("pay_option"));
		// The screen is started directly with the options under payBundle, as an opener would pass
		// them.
		top.startActivity(new Intent(top, PostNeedPayActivity_VIP.class).putExtra("payBundle", options));
		PostNeedPayActivity_VIP vip = (PostNeedPayActivity_VIP) driver.waitFor("PostNeedPayActivity_VIP", 5000);
		// A short settle lets the price list fill before its adapter is counted.
		driver.runUntil(300, null);
		// There is one row per payOption key, which is the Bundle's size minus the recommendStr
		// key.
		assertEquals(options.size() - 1, vip.moneyList.getAdapter().getCount());
		// Rows show the month count followed by 个月, so the first option's month string (index 1)
		// must appear.
		assertTrue(ProgramDriver.visibleTexts(vip.moneyList).contains(options.getStringArray("payOption0")[1] + "个月"));
		// With nothing chosen, the price is checked first; once a price row is picked, the pay way
		// is checked next. Each refusal appears as a toast.
		vip.nextButton.performClick();
		assertEquals("您忘记选择支付价格了！", ShadowToast.getTextOfLatestToast());
		vip.moneyList.performItemClick(null, 1, 1);
		vip.nextButton.performClick();
		assertEquals("您忘记选择支付方式了！", ShadowToast.getTextOfLatestToast());

		// PayPal: the way is kept (infos/savePayment), then its order (paymonth) opens the checkout
		vip.payTypeList.performItemClick(null, 1, 1);
		vip.findViewById(R.id.ll_shenming).performClick();
		PaypalPay paypal = (PaypalPay) next(vip, "PaypalPay");
		List<JSONObject> orders = driver.api.store.where("payOrders", "kind", "vip");
		assertEquals(2, orders.size());
		String page = shadowOf((WebView) paypal.webView).getLastLoadedUrl();
		// The checkout address must contain the first vip order's ordersum; contains leaves the
		// host and any other parameters unchecked.
		assertTrue(page, page.contains("/pay/paypal/checkout.php?ordersum=" + orders.get(0).getString("ordersum")));
		for (JSONObject o : orders) {
			// Both rows carry lily's uid and the price from row 1 (200.00 for 12 months), and both
			// are still unpaid.
			assertEquals("2/200.00/12/unpaid", o.getString("uid") + "/" + o.getString("payprice") + "/" + o.getString("month") + "/" + o.getString("status"));
		}
	}

	@Test
	public void anAdPaymentNeedsAWayAndTheDisclaimerAndEveryOtherWayStaysUnpaid() throws Exception {
		assertTrue(driver.signIn("demo", "demo123"));
		// demo's yellow page waiting for payment, with its sort's options, as the intro screen
		// hands them on after the post (PostYpPicIntroActivity.startPayActivity)
		Bundle options = payOptions();
		Activity top = driver.current();
		// adId 5202 is the id the orders for this ad are looked up by below; password is empty and
		// isEdit is true.
		top.startActivity(new Intent(top, PostNeedPayActivity.class).putExtra("title", "列治文汽车维修保养").putExtra("category", "汽车维修")
				.putExtra("adId", "5202").putExtra("password", "").putExtra("payBundle", options).putExtra("isEdit", true));
		PostNeedPayActivity pay = (PostNeedPayActivity) driver.waitFor("PostNeedPayActivity", 5000);

		// A price is picked first, so the first refusal concerns the pay way.
		pay.moneyList.performItemClick(null, 0, 0);
		String[] refusals = {"您忘记选择支付方式了！", "请您仔细阅读示例网免责声明后请勾选！"};
		Runnable[] fixes = {() -> pay.payTypeList.performItemClick(null, 2, 2), () -> pay.findViewById(R.id.ll_shenming).performClick()};
		// Each pass presses 下一步, expects the next refusal, then applies the matching fix, so the
		// screen must check the way before the disclaimer. After the loop, way row 2 and the
		// disclaimer are both set.
		for (int i = 0; i < refusals.length; i++) {
			pay.nextButton.performClick();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			fixes[i].run();
		}
		// Refusals record nothing: 5202 has no order until both checks pass.
		assertEquals(0, orders("5202").size());

		// Way row 2 opens the cheque screen, whose text gives the fee and this ad's number.
		Activity cheque = next(pay, "ChequePayAct");
		List<String> texts = ProgramDriver.visibleTexts(cheque.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("如果您选择支票(Check)或邮政汇款(money order)方式付费，您需要支付$30加元+5%GST",
				"请在支票上注明您的广告编号：5202")));
		// After the cheque screen's tv_ok, the pause lets it settle before row 3 (cash) is chosen.
		cheque.findViewById(R.id.tv_ok).performClick();
		driver.runUntil(500, null);
		pay.payTypeList.performItemClick(null, 3, 3);
		// The cash screen only has to open; it is closed at once.
		next(pay, "CashPayAct").finish();
		driver.runUntil(500, null);
		pay.payTypeList.performItemClick(null, 1, 1);
		PaypalPay paypal = (PaypalPay) next(pay, "PaypalPay");
		String page = shadowOf((WebView) paypal.webView).getLastLoadedUrl();
		// As in the VIP test, the checkout address carries the ordersum of 5202's first recorded
		// order.
		assertTrue(page, page.contains("/pay/paypal/checkout.php?ordersum=" + orders("5202").get(0).getString("ordersum")));
		paypal.finish();
		driver.runUntil(500, null);
		// Row 0 opens no screen here: 下一步 is pressed directly and, two seconds later, the pay
		// screen is still on top.
		pay.payTypeList.performItemClick(null, 0, 0);
		pay.nextButton.performClick();
		driver.runUntil(2000, null);
		assertSame(pay, driver.current());

		// cheque, cash, PayPal (chosen, then its order), card: five orders, none paid
		assertEquals(5, orders("5202").size());
		for (JSONObject o : orders("5202")) {
			assertEquals("unpaid", o.getString("status"));
		}
		// optString gives an empty string when ispaid is absent, so this check holds whether the
		// flag is missing or holds anything other than 1.
		assertNotEquals("1", driver.api.store.first("infos", "id", "5202").optString("ispaid"));
	}
}

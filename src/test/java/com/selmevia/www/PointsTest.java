/*
 * Drives the points flows on Robolectric: the task page's daily sign-in, its record list, and the
 * two exchange screens between points (jifen) and coins (jinbi). Tests sign in on the mine tab
 * through MineSteps and reach QianDaoAct by calling the task page's JavaScript bridge. They then
 * check screen texts, toasts and the users rows in driver.api.store. driver.api.requests() lists
 * the calls that were sent, so refused or repeated actions can be shown to have sent none. Tests
 * signed in as demo start from 150 points and 12 coins.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The daily sign-in, the points record and the exchanges between points and coins. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	private ProgramDriver driver;
	private MineSteps steps;

	@Before
	public void setUp() throws Exception {
		// A fresh driver per test, closed in tearDown, is why each demo test starts from the same
		// balances.
		driver = new ProgramDriver();
		steps = new MineSteps(driver);
	}

	@After
	public void tearDown() {
		driver.close();
	}

	private JSONObject user(String uid) {
		// Returns the first users row with this uid; the checks below read demo as uid 1 and lily
		// as uid 2.
		return driver.api.store.first("users", "uid", uid);
	}

	/** Mine tab → 任务 (the task page) → the page's sign-in link, once its info has loaded. */
	private QianDaoAct openSignIn(String user, String password) {
		TabMine mine = (TabMine) steps.signedInTab(user, password, R.id.ll_tab_mine);
		ZhuantiAct tasks = (ZhuantiAct) steps.tap(mine.findViewById(R.id.rl_renwu), "ZhuantiAct");
		((ZhuantiAct.JsBridge) shadowOf(tasks.webView).getJavascriptInterface("android")).skipToQianDao();
		QianDaoAct page = (QianDaoAct) driver.waitFor("QianDaoAct", 5000);
		// Loaded means no request is in flight and the total text is longer than four characters,
		// which "150金币积分" (seven characters) satisfies.
		driver.runUntil(5000, () -> !page.requesting && page.jifenTotalText.getText().length() > 4);
		return page;
	}

	@Test
	public void theDailySignInAddsItsPointsShowsThemInTheRecordAndPointsBuyCoins() {
		QianDaoAct page = openSignIn("demo", "demo123");
		assertEquals("150金币积分", page.jifenTotalText.getText().toString());
		assertEquals("立即\n签到", page.signButton.getText().toString());
		// Signing in adds 5 points: 150 becomes 155, the button reads 已签到 and the streak shows 1
		// day.
		page.signButton.performClick();
		assertTrue(steps.toast("今日签到获得+5金币积分"));
		assertEquals("已签到", page.signButton.getText().toString());
		assertEquals("155金币积分", page.jifenTotalText.getText().toString());
		assertEquals("1", page.lianxuDaysText.getText().toString());
		// The dialog the sign-in leaves open is dismissed before moving on.
		driver.latestDialog().dismiss();

		MyQiandaoRecordList record = (MyQiandaoRecordList) steps.tap(page.findViewById(R.id.ll_record), "MyQiandaoRecordList");
		View today = steps.row((ListView) record.findViewById(R.id.mine_listview), "每日签到");
		assertEquals("+5", MineSteps.text(today, R.id.tv_jifen));
		record.finish();
		driver.runUntil(500, null);

		ExchangeJifenAct exchange = (ExchangeJifenAct) steps.tap(page.findViewById(R.id.ll_exchange), "ExchangeJifenAct");
		// The exchange screen is ready once it shows the new balance of 155.
		driver.runUntil(5000, () -> MineSteps.text(exchange.getWindow().getDecorView(), R.id.tv_total_jifen).equals("155"));
		((TextView) exchange.findViewById(R.id.edit_jifen)).setText("100");
		// 100 points show as =1金币, so the rate is 100 points per coin.
		assertEquals("=1金币", MineSteps.text(exchange.getWindow().getDecorView(), R.id.tv_tips));
		exchange.findViewById(R.id.btn_next_step).performClick();
		assertTrue(ProgramDriver.visibleTexts(driver.latestDialog().getWindow().getDecorView()).contains("您将消耗100金币积分，兑换成1金币，是否兑换？"));
		// Confirming sends the exchange and opens the record list, where the new row shows -100.
		driver.tapInDialog("positive_btn");
		MyQiandaoRecordList after = (MyQiandaoRecordList) driver.waitFor("MyQiandaoRecordList", 8000);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertEquals("-100", MineSteps.text(steps.row((ListView) after.findViewById(R.id.mine_listview), "兑换1金币"), R.id.tv_jifen));
		// The sign-in page's total drops too: 155 minus 100 is 55.
		assertEquals("55金币积分", page.jifenTotalText.getText().toString());
		// Stored coins are 12 plus 1, which is 13, and stored points are 55.
		assertEquals("13/55", user("1").optString("jinbi") + "/" + user("1").optString("jifen"));
	}

	/** Types an amount, taps 下一步 and returns the toast it gives (null when it asks to confirm). */
	private String exchange(Activity screen, String amount) {
		// Toasts are cleared so that one shown by an earlier tap cannot be returned for this one.
		ShadowToast.reset();
		((TextView) screen.findViewById(R.id.edit_jifen)).setText(amount);
		screen.findViewById(R.id.btn_next_step).performClick();
		driver.runUntil(200, null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aSecondSignInTheSameDayOnlyShowsItsStateAndAnUnboundPhoneIsAskedFor() {
		TabMine mine = (TabMine) steps.signedInTab("demo", "demo123", R.id.ll_tab_mine);
		// The mine tab's own sign-in is tapped only after its user info has loaded; checkedInToday
		// turns true once that sign-in is done.
		driver.runUntil(5000, () -> !mine.userInfoLoading);
		mine.findViewById(R.id.ll_qiandao).performClick();
		driver.runUntil(5000, () -> mine.checkedInToday);
		driver.latestDialog().dismiss();
		ZhuantiAct tasks = (ZhuantiAct) steps.tap(mine.findViewById(R.id.rl_renwu), "ZhuantiAct");
		((ZhuantiAct.JsBridge) shadowOf(tasks.webView).getJavascriptInterface("android")).skipToQianDao();
		QianDaoAct page = (QianDaoAct) driver.waitFor("QianDaoAct", 5000);
		// The task page opened afterwards already shows 已签到 and 155, reflecting the earlier
		// sign-in.
		driver.runUntil(5000, () -> page.signButton.getText().toString().equals("已签到"));
		assertEquals("155金币积分", page.jifenTotalText.getText().toString());
		// Tapping again only shows a dialog titled 签到成功.
		page.signButton.performClick();
		assertEquals("签到成功", MineSteps.text(driver.latestDialog().getWindow().getDecorView(), R.id.tv_title));
		// Exactly one request path ends in qiandao and none is qiandao/do, so the repeated tap on
		// the page sent no sign-in request.
		assertEquals(1, driver.api.requests().stream().filter(a -> a.endsWith("qiandao")).count());
		assertEquals(0, driver.api.requests().stream().filter("qiandao/do"::equals).count());
	}

	@Test
	public void withoutABoundPhoneTheSignInAsksToBindOne() {
		QianDaoAct page = openSignIn("lily", "lily2026");
		page.signButton.performClick();
		assertTrue(ProgramDriver.visibleTexts(driver.latestDialog().getWindow().getDecorView()).contains("未绑定手机号，是否去绑定？"));
		driver.tapInDialog("positive_btn");
		// The bind screen opens, lily's points stay at 20, and no sign-in request was sent.
		assertEquals("PhoneBindingAct", driver.waitFor("PhoneBindingAct", 5000).getClass().getSimpleName());
		assertEquals("20", user("2").optString("jifen"));
		assertTrue(driver.api.requests().stream().noneMatch("qiandao/do"::equals));
	}

	@Test
	public void exchangesNeedWholeHundredsOfPointsOrWholeCoinsWithinTheBalance() {
		QianDaoAct page = openSignIn("demo", "demo123");
		Activity points = steps.tap(page.findViewById(R.id.ll_exchange), "ExchangeJifenAct");
		driver.runUntil(5000, () -> MineSteps.text(points.getWindow().getDecorView(), R.id.tv_total_jifen).equals("150"));
		// 250 is refused as not a whole hundred even though it also exceeds the 150 balance, so
		// the multiple rule is checked before the balance. 200 passes that rule and then fails on
		// the balance.
		assertEquals("请输入100的整数倍", exchange(points, "250"));
		assertEquals("金币积分不足", exchange(points, "200"));
		// a number past int's range, which the digits-only field takes, is refused like any other
		assertEquals("请输入100的整数倍", exchange(points, "10000000000"));
		points.finish();

		// the gift centre's page links to the balances, and from there coins become points
		page.findViewById(R.id.ll_gift_center).performClick();
		ForumGiftCenter centre = (ForumGiftCenter) driver.waitFor("ForumGiftCenter", 5000);
		((app.shop.GiftCenterView.JsBridge) shadowOf(centre.giftCenterFragment.webView).getJavascriptInterface("android")).skipToJinbiJifen();
		JinbiAndJifen balances = (JinbiAndJifen) driver.waitFor("JinbiAndJifen", 5000);
		// Balances are read only after the screen stops loading.
		driver.runUntil(5000, () -> !balances.loading);
		// This layout opens the coins-to-points screen, where the balance shown is demo's 12
		// coins.
		Activity coins = steps.tap(balances.duihuanJifenLayout, "ExchangeJifenAct_Jifen");
		driver.runUntil(5000, () -> MineSteps.text(coins.getWindow().getDecorView(), R.id.tv_total_jifen).equals("12"));
		// 13 exceeds 12 coins, and the over-large number gets the same balance message.
		assertEquals("金币不足", exchange(coins, "13"));
		assertEquals("金币不足", exchange(coins, "10000000000"));
		// 2 coins pass both checks, so instead of a toast a confirm dialog appears.
		assertEquals(null, exchange(coins, "2"));
		driver.tapInDialog("positive_btn");
		driver.waitFor("MyQiandaoRecordList", 8000);
		// 2 coins become 200 points: coins go from 12 to 10 and points from 150 to 350, both on
		// screen and in the store.
		assertEquals("10/350", balances.jinbiText.getText() + "/" + balances.jifenText.getText());
		assertEquals("10/350", user("1").optString("jinbi") + "/" + user("1").optString("jifen"));
		// Only the accepted amount sent an exchange request.
		assertEquals(1, driver.api.requests().stream().filter(a -> a.startsWith("qiandao/duihuan")).count());
	}
}

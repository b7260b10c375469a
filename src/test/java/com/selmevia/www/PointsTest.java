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

/** J32: the daily sign-in, the points record and the exchanges between points and coins. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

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

	private JSONObject user(String uid) {
		return driver.api.store.first("users", "uid", uid);
	}

	/** Mine tab → 任务 (the task page) → the page's sign-in link, once its info has loaded. */
	private QianDaoAct openSignIn(String user, String password) {
		TabMine mine = (TabMine) steps.signedInTab(user, password, R.id.ll_tab_mine);
		ZhuantiAct tasks = (ZhuantiAct) steps.tap(mine.findViewById(R.id.rl_renwu), "ZhuantiAct");
		((ZhuantiAct.JsBridge) shadowOf(tasks.webView).getJavascriptInterface("android")).skipToQianDao();
		QianDaoAct page = (QianDaoAct) driver.waitFor("QianDaoAct", 5000);
		driver.runUntil(5000, () -> !page.requesting && page.jifenTotalText.getText().length() > 4);
		return page;
	}

	@Test
	public void theDailySignInAddsItsPointsShowsThemInTheRecordAndPointsBuyCoins() {
		QianDaoAct page = openSignIn("demo", "demo123");
		assertEquals("150金币积分", page.jifenTotalText.getText().toString());
		assertEquals("立即\n签到", page.signButton.getText().toString());
		page.signButton.performClick();
		assertTrue(steps.toast("今日签到获得+5金币积分"));
		assertEquals("已签到", page.signButton.getText().toString());
		assertEquals("155金币积分", page.jifenTotalText.getText().toString());
		assertEquals("1", page.lianxuDaysText.getText().toString());
		driver.latestDialog().dismiss();

		MyQiandaoRecordList record = (MyQiandaoRecordList) steps.tap(page.findViewById(R.id.ll_record), "MyQiandaoRecordList");
		View today = steps.row((ListView) record.findViewById(R.id.mine_listview), "每日签到");
		assertEquals("+5", MineSteps.text(today, R.id.tv_jifen));
		record.finish();
		driver.runUntil(500, null);

		ExchangeJifenAct exchange = (ExchangeJifenAct) steps.tap(page.findViewById(R.id.ll_exchange), "ExchangeJifenAct");
		driver.runUntil(5000, () -> MineSteps.text(exchange.getWindow().getDecorView(), R.id.tv_total_jifen).equals("155"));
		((TextView) exchange.findViewById(R.id.edit_jifen)).setText("100");
		assertEquals("=1金币", MineSteps.text(exchange.getWindow().getDecorView(), R.id.tv_tips));
		exchange.findViewById(R.id.btn_next_step).performClick();
		assertTrue(ProgramDriver.visibleTexts(driver.latestDialog().getWindow().getDecorView()).contains("您将消耗100金币积分，兑换成1金币，是否兑换？"));
		driver.tapInDialog("positive_btn");
		MyQiandaoRecordList after = (MyQiandaoRecordList) driver.waitFor("MyQiandaoRecordList", 8000);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertEquals("-100", MineSteps.text(steps.row((ListView) after.findViewById(R.id.mine_listview), "兑换1金币"), R.id.tv_jifen));
		assertEquals("55金币积分", page.jifenTotalText.getText().toString());
		assertEquals("13/55", user("1").optString("jinbi") + "/" + user("1").optString("jifen"));
	}
}

/*
 * Robolectric tests of the currency converter screens, each started from the main tabs. open waits
 * for the screen and then runs the loop for a second so the rates request can be answered. asked
 * counts requests to public/huilv, which shows whether the rates came from the server or from the
 * stored copy.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import app.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The currency converter. No screen of the app opens HuilvJisuanqiAct_New or its older
 * variants; the tests start them from the main tabs with the plain Intent their code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

	private ProgramDriver driver;
	private Activity tabs;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
		tabs = driver.startToMainTabs(30000);
	}

	@After
	public void tearDown() {
		driver.close();
	}

	private Activity open(Class<? extends Activity> screen) {
		tabs.startActivity(new Intent(tabs, screen));
		Activity a = driver.waitFor(screen.getSimpleName(), 5000);
		driver.runUntil(1000, null);
		return a;
	}

	private long asked() {
		return driver.api.requests().stream().filter("public/huilv"::equals).count();
	}

	@Test
	public void theConverterComputesTheOtherTwoCurrenciesFromTheServedRates() {
		HuilvJisuanqiAct_New converter = (HuilvJisuanqiAct_New) open(HuilvJisuanqiAct_New.class);
		assertEquals("1加币 = 5.2人民币", converter.rateText.getText().toString());
		converter.price1.setText("100");
		assertEquals("520.0", converter.price2.getText().toString());
		assertEquals("73.24", converter.price3.getText().toString());
		// a lone decimal point, which the amount field takes, leaves the results as they were
		converter.price1.setText(".");
		assertEquals("520.0", converter.price2.getText().toString());

		converter.row2.performClick();
		// Tapping the second row makes the CNY amount the typed one and clears the first field.
		assertEquals("", converter.price1.getText().toString());
		converter.price2.setText("1000");
		// 1000 / 5.2 = 192.307..., shown with one decimal as 192.3.
		assertEquals("192.3", converter.price1.getText().toString());
		assertEquals("140.8", converter.price3.getText().toString());
		// 1 / 5.2 rounded to four places gives 0.1923.
		assertEquals("1CNY = 0.1923CAD", converter.rateLine1.getText().toString());
	}

	@Test
	public void ratesAreKeptForThreeMinutesAndWithoutAnyRatesTheScreenCloses() throws Exception {
		open(HuilvJisuanqiAct_New.class).finish();
		HuilvJisuanqiAct_New cached = (HuilvJisuanqiAct_New) open(HuilvJisuanqiAct_New.class);
		// A second open within three minutes uses the stored rates, so the server is asked only
		// once.
		assertEquals(1, asked());
		assertTrue(cached.updateTimeText.getText().toString().startsWith("(更新时间:"));
		cached.finish();

		PrefsStore prefs = new PrefsStore(cached);
		// Moving the last fetch time four minutes back makes the stored rates stale, so the next
		// open asks again and shows the newly served 5.0.
		prefs.put("huilv_data_last_time", String.valueOf(System.currentTimeMillis() - 4 * 60 * 1000L));
		driver.api.store.load("{\"huilv\": {\"CAD:CNY\": 5.0, \"USD:CNY\": 7.0}}");
		HuilvJisuanqiAct_New stale = (HuilvJisuanqiAct_New) open(HuilvJisuanqiAct_New.class);
		driver.runUntil(3000, () -> "1加币 = 5.0人民币".equals(stale.rateText.getText().toString()));
		assertEquals(2, asked());
		stale.finish();

		// With no stored rates and no served ones, the screen shows a toast and closes, leaving
		// the main tabs on top.
		prefs.put("huilv_data", "");
		driver.api.store.load("{\"huilv\": {}}");
		tabs.startActivity(new Intent(tabs, HuilvJisuanqiAct_New.class));
		driver.runUntil(5000, () -> "暂无汇率数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("TabHostAct", driver.current().getClass().getSimpleName());
	}

	@Test
	public void theOlderTwoRowConverterSwapsWhichRowIsTyped() {
		HuilvJisuanqiAct converter = (HuilvJisuanqiAct) open(HuilvJisuanqiAct.class);
		converter.amountEdit1.setText("100");
		// 100 at 5.2 gives 520.0.
		assertEquals("520.0", converter.amountEdit2.getText().toString());
		converter.swapButton.performClick();
		// the CNY row converts back with the reverse rate rounded to four places, 0.1923
		converter.amountEdit2.setText("52");
		assertEquals("9.9996", converter.amountEdit1.getText().toString());
	}
}

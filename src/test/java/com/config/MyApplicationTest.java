/*
 * Robolectric test of MyApplication.finishShopDetail, which closes the ShopDetailAct pages of one
 * shop id. openShop starts a shop page from whatever screen is on top and waits for it. The test
 * opens shop 1001, then 1002, then 1001 again over the main tabs.
 */
package com.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.selmevia.www.ProgramDriver;
import com.selmevia.www.ShopDetailAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen stack's rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	private Activity openShop(String sid) {
		Activity top = driver.current();
		top.startActivity(new Intent(top, ShopDetailAct.class).putExtra("sid", sid).putExtra("catid", "0"));
		// Requiring a different top screen, and not just its class, matters when the top is
		// already a shop page, as for the second and third opens.
		driver.runUntil(5000, () -> driver.current() != top && driver.current() instanceof ShopDetailAct);
		return driver.current();
	}

	/** A review deleted (ShopReviewList) closes its shop's pages, opened however often, and no other shop's. */
	@Test
	public void finishShopDetailClosesOnlyThatShopsPages() {
		Activity tabs = driver.startToMainTabs(30000);
		Activity first = openShop("1001");
		Activity other = openShop("1002");
		Activity again = openShop("1001");
		MyApplication.getInstance().finishShopDetail("1001");
		driver.runUntil(500, null);
		assertTrue(first.isFinishing() && again.isFinishing());
		assertFalse(other.isFinishing() || tabs.isFinishing());
		// With both 1001 pages gone, the 1002 page is on top.
		assertEquals(other, driver.current());
	}
}

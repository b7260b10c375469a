/*
 * Checks the browse history the app keeps in its local database: pages are opened and closed as a
 * list row would open them, then the history screens are read and cleared. `view` and `viewAd`
 * create the history entries, and `tab` switches `MyVisitList_New` to one kind and waits for its
 * database read. `rows` counts a table through `DbHelper` directly, which shows what is stored
 * regardless of what a screen filters out. Each test gets a fresh `ProgramDriver` from `setUp`,
 * which `tearDown` closes.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.view.MyVisitListView;

import database.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The browse history kept on the device, listed from the Mine tab by kind and cleared. */
@RunWith(RobolectricTestRunner.class)
public class MyHistoryTest {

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

	/** Opens a page as a list row would, lets it load and closes it again; returns it. */
	private Activity view(Activity from, Class<?> screen, String key, String id) {
		// Every opened page gets `catid` "0" alongside its own id key, as these tests always pass
		// it.
		from.startActivity(new Intent(from, screen).putExtra(key, id).putExtra("catid", "0"));
		// Waits up to 8000 ms for an activity whose simple class name matches the screen.
		Activity page = driver.waitFor(screen.getSimpleName(), 8000);
		// Lets the page load for three seconds, long enough to record the visit, before it is
		// finished.
		driver.runUntil(3000, null);
		page.finish();
		driver.runUntil(500, null);
		return page;
	}

	/** An ad's page is a web page of the site: once shown it reports the ad to the app's bridge. */
	private void viewAd(Activity from, String id, String title, String sort) {
		// Opens the ad page through `view`, then calls `saveBrowsing` on the interface registered
		// as "android", the same call the page's own script would make.
		AdDetailAct ad = (AdDetailAct) view(from, AdDetailAct.class, "adId", id);
		((AdDetailAct.JsBridge) shadowOf(ad.webView).getJavascriptInterface("android")).saveBrowsing(title, sort, "1797100000", "0");
	}

	private MyVisitListView tab(MyVisitList_New history, int index) {
		history.tabLayouts[index].performClick();
		// `isLoadingDB` going false means the page's read from the local database has finished.
		driver.runUntil(5000, () -> !history.pageLists.get(index).isLoadingDB);
		return history.pageLists.get(index);
	}

	private int rows(String table) {
		// The database is closed in `finally`, so a failing query does not leave it open.
		SQLiteDatabase db = DbHelper.openDatabase(driver.current(), 2);
		try (Cursor c = db.rawQuery("SELECT _id FROM " + table, null)) {
			// `getCount` is every row in the table, including rows a screen leaves out.
			return c.getCount();
		} finally {
			db.close();
		}
	}

	@Test
	public void viewedShopsAreListedNewestFirstAndCleared() {
		Activity mine = steps.signedInTab("demo", "demo123", R.id.ll_tab_mine);
		// Shop 1003 is viewed before 1001, so newest-first order puts 1001's shop row first and
		// 1003's second.
		view(mine, ShopDetailAct.class, "sid", "1003");
		view(mine, ShopDetailAct.class, "sid", "1001");
		MyVisitList_New history = (MyVisitList_New) steps.tap(mine.findViewById(R.id.ll_my_scan), "MyVisitList_New");
		MyVisitListView shops = tab(history, 4);
		ListView list = shops.mineBS_shoucang_listview;
		assertNotNull(steps.row(list, "海港海鲜酒家"));
		// `getChildAt(1)` is the second visible row, which must be the earlier visit.
		assertTrue(ProgramDriver.visibleTexts(list.getChildAt(1)).contains("小肥羊火锅"));
		// `rightButton` is the clear button, shown while history exists.
		assertTrue(history.rightButton.isShown());
		// the older history screen (MyVisit, which nothing starts) lists them; its rows read the catname column
		history.startActivity(new Intent(history, MyVisit.class));
		Activity older = driver.waitFor("MyVisit", 5000);
		MyVisitList olderShops = (MyVisitList) steps.tap(older.findViewById(R.id.rl_dianpu), "MyVisitList");
		driver.runUntil(500, null);
		// Expects two items, the two shops viewed above.
		assertEquals(2, olderShops.items.size());
		assertTrue(ProgramDriver.visibleTexts(olderShops.listView).contains("小肥羊火锅"));
		olderShops.finish();
		older.finish();
		driver.runUntil(500, null);

		history.rightButton.performClick();
		// `tapInDialog` returns whether it pressed the dialog button, so the clear must have shown
		// a confirm dialog.
		assertTrue(driver.tapInDialog("positive_btn"));
		driver.runUntil(1000, null);
		assertTrue(shops.include_nodata.isShown());
		assertEquals("暂无浏览记录", shops.tv_nodata_msg.getText().toString());
		// Clearing empties the shops table itself, not just the screen.
		assertEquals(0, rows("browsing_history_dianpu"));
	}

	@Test
	public void anAdViewedThenDeletedIsLeftOutOfTheHistory() {
		Activity mine = steps.signedInTab("demo", "demo123", R.id.ll_tab_mine);
		viewAd(mine, "6001", "本拿比地铁站旁一房出租", "42");
		viewAd(mine, "6002", "出售九成新沙发", "52");
		// Deletes ad 6002 on the server after it was viewed.
		driver.api.store.remove("infos", "id", "6002");
		MyVisitList_New history = (MyVisitList_New) steps.tap(mine.findViewById(R.id.ll_my_scan), "MyVisitList_New");
		MyVisitListView ads = tab(history, 1);
		assertNotNull(steps.row(ads.mineBS_shoucang_listview, "本拿比地铁站旁一房出租"));
		// The screen lists one ad while the table still holds both rows: the deleted ad is left
		// out of the list but kept in the database.
		assertEquals(1, ads.items.size());
		assertEquals(2, rows("browsing_history_person_yellowpage"));
	}
}

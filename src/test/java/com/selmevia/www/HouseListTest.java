/*
 * Exercises the new-condo list and its detail screens through ProgramDriver under Robolectric.
 * Each test starts at the main tabs, opens HouseList with a plain Intent and waits for its first
 * page, then taps filter panels, rows and links as a user would. The helpers openList and pick end
 * with a short extra looper run, so views posted after a load are laid out before texts are read.
 * Listing names are compared through each house's getEmail value. A fresh driver per test, closed
 * afterwards, keeps screens and the request log apart between tests.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The new-condo listings. No screen of the app opens HouseList; the tests start it from the
 * main tabs with the plain Intent its code reads (its "isPush" extra unset).
 */
@RunWith(RobolectricTestRunner.class)
public class HouseListTest {

	/**
	 * Created in setUp and closed in tearDown; its api records the requests and holds the store
	 * that the assertions query.
	 */
	private ProgramDriver driver;
	/**
	 * The context that openList launches HouseList from, so the list sits above the tabs.
	 */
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

	private HouseList openList() {
		tabs.startActivity(new Intent(tabs, HouseList.class));
		HouseList list = (HouseList) driver.waitFor("HouseList", 5000);
		// Both conditions must hold, so no test reads an empty houses list or an invisible list.
		driver.runUntil(5000, () -> list.houses.size() > 0 && list.listView.getVisibility() == View.VISIBLE);
		// With no condition, this only lets the looper run for 300 ms so that layout posted after
		// the load can settle.
		driver.runUntil(300, null);
		return list;
	}

	private static List<String> texts(Activity a) {
		return ProgramDriver.visibleTexts(a.getWindow().getDecorView());
	}

	/** Opens a filter panel with its button and picks a row, as a user would. */
	private void pick(HouseList list, View button, ListView rows, int position) {
		button.performClick();
		driver.runUntil(300, null);
		// A null view with the position as id acts as a tap on that row of the open panel.
		rows.performItemClick(null, position, position);
		// Waits up to 3 seconds for the static HouseListLoader.loading flag to drop and the list
		// to show again; a pick that sends no request passes at once.
		driver.runUntil(3000, () -> !app.captcha.HouseListLoader.loading && list.listView.getVisibility() == View.VISIBLE);
		driver.runUntil(300, null);
	}

	private List<String> names(HouseList list) {
		List<String> names = new java.util.ArrayList<>();
		list.houses.forEach(h -> names.add(h.getEmail()));
		return names;
	}

	private Activity openListing(String name) {
		HouseList list = openList();
		NewsTest.tap(list.getWindow().getDecorView(), name);
		return driver.waitFor("HouseDetailAct", 5000);
	}

	@Test
	public void aFilteredListingOpensWithItsFactsPlansSchoolsAndTheAreasOtherListings() {
		HouseList list = openList();
		// Area row 1 leaves two listings; the status pick then leaves one, and the area button
		// still names the first choice, so the filters combine.
		pick(list, list.areaButton, list.areaFragment.listView, 1);
		assertEquals(List.of("铂金湾", "翠湖花园"), names(list));
		pick(list, list.statusButton, list.statusFragment.listView, 1);
		assertEquals(List.of("铂金湾"), names(list));
		assertEquals("本拿比", list.areaButton.getCheckBtn().getText().toString());

		NewsTest.tap(list.getWindow().getDecorView(), "铂金湾");
		HouseDetailAct detail = (HouseDetailAct) driver.waitFor("HouseDetailAct", 5000);
		driver.runUntil(5000, () -> detail.scrollView.getVisibility() == View.VISIBLE);
		List<String> shown = texts(detail);
		assertTrue(shown.toString(), shown.containsAll(List.of("共9张", "铂金湾", "在售", "$59.9万起", "主导户型（3）", "附近学区（4）", "翠湖花园")));
		// The first school's name is two texts after the schools header, and its distance is the
		// text after that.
		assertEquals("Brentwood Park Elementary", shown.get(shown.indexOf("附近学区（4）") + 2));
		assertEquals("0.9KM", shown.get(shown.indexOf("附近学区（4）") + 3));

		NewsTest.tap(detail.getWindow().getDecorView(), "翠湖花园");
		// The other listing in the same area opens a new detail screen that carries its id in the
		// houseid extra.
		assertEquals("21", driver.waitFor("HouseDetailAct", 5000).getIntent().getStringExtra("houseid"));
	}

	@Test
	public void aListingsPicturesSchoolsAndFactsOpenOnTheirOwnPages() {
		HouseDetailAct detail = (HouseDetailAct) openListing("铂金湾");
		driver.runUntil(5000, () -> detail.scrollView.getVisibility() == View.VISIBLE);

		detail.allHuxingPicText.performClick();
		HouseDetailAllPic pictures = (HouseDetailAllPic) driver.waitFor("HouseDetailAllPic", 5000);
		driver.runUntil(5000, () -> pictures.listView.getVisibility() == View.VISIBLE);
		List<String> groups = new java.util.ArrayList<>();
		pictures.groups.forEach(g -> groups.add(g.getTitle()));
		assertEquals(List.of("社区图片", "内部图片", "主导户型", "周边环境", "物业照片"), groups);
		assertEquals(9, pictures.picList.size());
		// opened at the floor plans: header, community and interior groups come first
		assertEquals(3, pictures.page);
		pictures.finish();
		driver.runUntil(300, null);

		detail.schoolMoreText.performClick();
		HouseDetailSchool schools = (HouseDetailSchool) driver.waitFor("HouseDetailSchool", 5000);
		driver.runUntil(5000, () -> texts(schools).contains("中学(2)"));
		NewsTest.tap(schools.getWindow().getDecorView(), "中学(2)");
		driver.runUntil(300, null);
		// The adapter holds one row besides the schools, so subtracting one leaves the two
		// secondary schools.
		assertEquals(2, schools.schoolListView.getAdapter().getCount() - 1);
		// Texts 6 to 9 are the first school's name, address, kind and distance, in that order.
		assertEquals(List.of("Alpha Secondary", "4600 Parker St,Burnaby", "公立 / IB / 中学", "1.6KM"), texts(schools).subList(6, 10));
		schools.finish();
		driver.runUntil(300, null);

		detail.developerMoreText.performClick();
		HouseMoreDetailAct more = (HouseMoreDetailAct) driver.waitFor("HouseMoreDetailAct", 5000);
		driver.runUntil(5000, () -> more.scrollView.getVisibility() == View.VISIBLE);
		List<String> facts = texts(more);
		// Each fact is read as the text that follows its label.
		assertEquals("2028年6月", facts.get(facts.indexOf("交房时间") + 1));
		assertEquals("38层", facts.get(facts.indexOf("楼层高度") + 1));
		more.developerUrlView.performClick();
		assertEquals("https://www.site.example/m/developer/jinshi.html", driver.waitFor("AdWebviewAct", 5000).getIntent().getStringExtra("url"));
	}

	@Test
	public void filtersWithoutListingsShowAnEmptyListAndAListingWithoutSchoolsHasNoSchoolPage() {
		HouseList list = openList();
		pick(list, list.areaButton, list.areaFragment.listView, 2);
		pick(list, list.priceButton, list.priceFragment.listView, 5);
		assertTrue(list.houses.isEmpty());
		assertEquals("没有更多数据了", list.footerText.getText().toString());
		// Counts the list requests so far, so that a repeated pick can be shown to add none.
		long asked = driver.api.requests().stream().filter("house/list"::equals).count();
		// the same pick again does not ask again
		pick(list, list.priceButton, list.priceFragment.listView, 5);
		assertEquals(asked, driver.api.requests().stream().filter("house/list"::equals).count());

		pick(list, list.priceButton, list.priceFragment.listView, 0);
		pick(list, list.areaButton, list.areaFragment.listView, 6);
		assertEquals(List.of("枫林雅居"), names(list));
		NewsTest.tap(list.getWindow().getDecorView(), "枫林雅居");
		HouseDetailAct detail = (HouseDetailAct) driver.waitFor("HouseDetailAct", 5000);
		driver.runUntil(5000, () -> detail.scrollView.getVisibility() == View.VISIBLE);
		// This listing has no nearby schools, so the whole section is hidden and its more link
		// never appears.
		assertEquals(View.GONE, detail.nearbySchoolLayout.getVisibility());
		assertFalse(texts(detail).contains("全部学区"));
		// the school page, opened as the detail's school link opens it, closes at once
		detail.startActivity(new Intent(detail, HouseDetailSchool.class).putExtra("houseid", "19"));
		driver.runUntil(5000, () -> "无附近学区".equals(ShadowToast.getTextOfLatestToast()));
		// The school page finished itself after the toast, which leaves the detail on top.
		assertEquals("HouseDetailAct", driver.current().getClass().getSimpleName());
	}
}

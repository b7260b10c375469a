/*
 * Reaches shop lists from the home tab's grid and checks which shops each list shows after
 * category, area, sort and filter picks, paging and network failure. List loads are counted by the
 * "dianpu/list5.9.3" entries in driver.api's request log. loaded waits for that count to grow
 * after a screen opens, and the location cases check that it stays the same when a pick is
 * refused. Location rules are set through PrefsStore keys for the last latitude, longitude and
 * country, written before the pick that reads them. While driver.api.downHosts holds a host,
 * requests to that host fail.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import app.util.PrefsStore;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Browse shops by category, area, sort and filter, and open a shop. */
@RunWith(RobolectricTestRunner.class)
public class ShopListsTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** Main tabs, then the home tab's shop icon. */
	private ShopHome openShopHome() {
		TabHostAct tabs = (TabHostAct) driver.startToMainTabs(30000);
		driver.runUntil(1500, null);
		// Position 7 of the home tab's top grid is the shop icon.
		tap(((TabHome) tabs.activityManager.getCurrentActivity()).gridview_top, 7);
		return (ShopHome) driver.waitFor("ShopHome", 5000);
	}

	/** ShopHome's "更多", then "查看全部商家": the generic shop list. */
	private ShopList openShopList() {
		tap(openShopHome().hot_grid_view_1, 9);
		driver.waitFor("ShopHomeMore", 5000).findViewById(R.id.ll_go).performClick();
		return (ShopList) loaded("ShopList");
	}

	private void tap(AdapterView<?> list, int position) {
		// Passes the child at that position and uses the position as its id too, as a tap on that
		// row would.
		list.performItemClick(list.getChildAt(position), position, position);
		// The pause lets the tap's screen or dropdown change take effect.
		driver.runUntil(300, null);
	}

	/** Waits for a list screen and for the answer of its list request. */
	private Activity loaded(String screen) {
		Activity a = driver.waitFor(screen, 5000);
		// The count is taken once the screen is found. The wait ends when one more list request is
		// logged, and the extra second lets the answer fill the list.
		int asked = lists();
		driver.runUntil(5000, () -> lists() > asked);
		driver.runUntil(1000, null);
		return a;
	}

	private int lists() {
		// Counts only log entries exactly equal to the list path.
		return (int) driver.api.requests().stream().filter("dianpu/list5.9.3"::equals).count();
	}

	private static List<String> texts(View v) {
		return ProgramDriver.visibleTexts(v);
	}

	@Test
	public void aCategoryHomeAndItsIconsListTheirShops() {
		tap(openShopHome().hot_grid_view_1, 0);// 美食
		ShopListHome meishi = (ShopListHome) loaded("ShopListHome");
		assertEquals("美食", meishi.titleView.getText().toString());
		List<String> shops = texts(meishi.listView);
		// The shown texts are the failure message, so a failing check prints what the list held.
		assertTrue(shops.toString(), shops.contains("海港海鲜酒家") && !shops.contains("星光KTV"));

		meishi.topGridView.getChildAt(1).performClick();// 火锅
		ShopList hotpot = (ShopList) loaded("ShopList");
		// The type button takes the name of the subcategory tapped on the category home.
		assertEquals("火锅", hotpot.typeButton.getText());
		assertEquals(List.of("小肥羊火锅"), names(hotpot));
		hotpot.typeButton.performClick();
		driver.runUntil(300, null);
		// Picks the third first-level category in the type dropdown, which fills the second-level
		// list tapped next.
		hotpot.typeListFragment.levelOneList.getChildAt(2).findViewById(R.id.list_item_textview2).performClick();// 休闲娱乐
		driver.runUntil(300, null);
		tap(hotpot.typeListFragment.levelTwoList, 2);// KTV
		driver.runUntil(3000, null);
		// Picking a subcategory from another parent changes the title to that parent.
		assertEquals("休闲娱乐", hotpot.titleView.getText().toString());
		assertEquals(List.of("星光KTV"), names(hotpot));
	}

	@Test
	public void beautyTheMoreShopsPageAndTheShopTabHaveTheirOwnScreens() {
		ShopHome home = openShopHome();
		home.typeTabs[1].performClick();// 商户推荐
		// Waits until the recommendation tab's list has filled before reading it.
		driver.runUntil(5000, () -> texts(home.shopTab.listView).contains("海港海鲜酒家"));
		List<String> recommended = texts(home.shopTab.listView);
		assertTrue(recommended.toString(), recommended.contains("海港海鲜酒家"));


		tap(home.hot_grid_view_1, 3);// 丽人
		ShopListHome_New liren = (ShopListHome_New) loaded("ShopListHome_New");
		List<String> shops = texts(liren.listView);
		assertTrue(shops.toString(), shops.contains("发艺坊") && shops.contains("悦颜医美") && !shops.contains("海港海鲜酒家"));
		// a sort that cannot load leaves the list empty, and the sort before it can be picked again
		driver.api.downHosts.add("app.example");
		// Only the first pick, sort 2, runs with the host down, because the loop clears downHosts
		// after it. Sort 0 then loads normally, so the final list must equal the one shown before.
		for (int sort : new int[] {2, 0}) {
			liren.sortButton.performClick();
			driver.runUntil(300, null);
			tap(liren.sortListFragment.listView, sort);
			driver.runUntil(3000, null);
			driver.api.downHosts.clear();
		}
		assertEquals(shops, texts(liren.listView));

		liren.finish();
		driver.runUntil(300, null);
		tap(home.hot_grid_view_1, 9);// 更多: the most reviewed shops of each category
		ShopHomeMore more = (ShopHomeMore) driver.waitFor("ShopHomeMore", 5000);
		driver.runUntil(3000, null);
		// The first tab's first entry is its most reviewed shop.
		assertEquals("海港海鲜酒家", texts(more.topPageHelpers.get(0).shopContainer).get(0));
		more.topTabLayouts[1].performClick();// 娱乐
		driver.runUntil(3000, null);
		View first = more.topPageHelpers.get(1).shopContainer.getChildAt(0);
		// A row shows the name, the review count, the area and the category, in that order.
		assertEquals(List.of("星光KTV", "55人在点评", "Richmond", "KTV"), texts(first));
		first.performClick();
		assertEquals("1007", driver.waitFor("ShopDetailAct", 5000).getIntent().getStringExtra("sid"));
	}

	/** The shops the list shows, in order (without the end-of-list row). */
	private static List<String> names(ShopList list) {
		List<String> names = new java.util.ArrayList<>();
		// Walks the shops in list order, so assertions check order as well as membership.
		for (app.model.MapPoi shop : list.shops) {
			if (!shop.isVisible()) {
				names.add(shop.getName());
			}
		}
		return names;
	}

	@Test
	public void sortAreaAndFilterChangeTheList() {
		ShopList list = openShopList();
		// The promoted shop comes first before any sort is picked.
		assertEquals("海港海鲜酒家", names(list).get(0));// promoted first
		list.areaButton.performClick();
		driver.runUntil(300, null);
		tap(list.areaListFragment.subAreaList, 5);// Richmond
		driver.runUntil(3000, null);
		assertEquals("Richmond", list.areaButton.getText());
		// After picking Richmond, only the two shops in that area remain.
		assertEquals(List.of("海港海鲜酒家", "一芳水果茶"), names(list));

		list.sortButton.performClick();
		driver.runUntil(300, null);
		tap(list.sortListFragment.listView, 6);// 人均最低
		driver.runUntil(3000, null);
		assertEquals("人均最低", list.sortButton.getText());
		// The lowest-price sort reverses the order of the two Richmond shops.
		assertEquals(List.of("一芳水果茶", "海港海鲜酒家"), names(list));

		list.filterButton.performClick();
		driver.runUntil(300, null);
		tap(list.filterFragment.serviceGrid, 0);// 优惠团购
		list.filterFragment.getView().findViewById(R.id.tv_queding).performClick();
		driver.runUntil(3000, null);
		// The service filter only applies once the confirm button is tapped.
		assertEquals(List.of("海港海鲜酒家"), names(list));
		assertEquals("海港海鲜酒家", texts(list.listView.getChildAt(0)).get(0));
	}

	@Test
	public void tappingAShopOpensItsPage() {
		tap(openShopHome().hot_grid_view_1, 0);// 美食
		ShopListHome meishi = (ShopListHome) loaded("ShopListHome");
		meishi.listView.getChildAt(0).performClick();
		Activity shop = driver.waitFor("ShopDetailAct", 5000);
		assertEquals("1001", shop.getIntent().getStringExtra("sid"));
		// The shop page gets "sid" and "catid" extras from the tapped row.
		assertEquals("14", shop.getIntent().getStringExtra("catid"));
		assertTrue(driver.runUntil(5000, () -> texts(shop.getWindow().getDecorView()).contains("海港海鲜酒家")));
	}

	@Test
	public void aFullPageAsksForTheNextOneAndTheLastEndsTheList() throws Exception {
		for (int i = 0; i < 20; i++) {
			// Adds 20 shops with sids "200" to "2019" on top of the 6 already in the store.
			driver.api.store.add("shops", new org.json.JSONObject().put("sid", "20" + i).put("pid", "1").put("catid", "5")
					.put("name", "面馆" + i).put("thumb", "").put("price", "12").put("reviews", 1).put("areaid", "3"));
		}
		ShopList list = openShopList();
		// 26 shops in all: the first page holds 20 and leaves more to load. The second page brings
		// the other 6, and a short page clears hasMore.
		assertEquals(20, list.allShops.size());
		assertTrue(list.hasMore);
		// autoLoadMore starts the next-page load as scrolling to the end would.
		list.refreshLayout.autoLoadMore();
		driver.runUntil(5000, () -> list.allShops.size() > 20);
		assertEquals(26, list.allShops.size());
		assertFalse(list.hasMore);
		// 27 entries, because shops holds the 26 shops plus the end-of-list row.
		assertEquals(27, list.shops.size());// with the end-of-list row
	}

	@Test
	public void aListThatCannotLoadSaysSoAndReloadsOnTap() {
		ShopHome home = openShopHome();
		driver.api.downHosts.add("app.example");
		tap(home.hot_grid_view_1, 9);
		driver.waitFor("ShopHomeMore", 5000).findViewById(R.id.ll_go).performClick();
		ShopList list = (ShopList) driver.waitFor("ShopList", 5000);
		// The no-network layout shows once the failed request has been handled.
		driver.runUntil(8000, () -> list.noWifiLayout.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, list.noWifiLayout.getVisibility());
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		driver.api.downHosts.clear();
		list.refreshText.performClick();
		// After the host is back, the refresh tap reloads the 6 stored shops.
		driver.runUntil(5000, () -> list.allShops.size() > 0);
		assertEquals(View.GONE, list.noWifiLayout.getVisibility());
		assertEquals(6, list.allShops.size());
	}

	@Test
	public void theNearestFirstSortNeedsALocationOutsideChina() {
		tap(openShopHome().hot_grid_view_1, 0);// 美食
		ShopListHome meishi = (ShopListHome) loaded("ShopListHome");
		meishi.sortButton.performClick();
		driver.runUntil(300, null);
		tap(meishi.sortListFragment.listView, 1);// 离我最近
		// With no saved location, the pick only shows a toast and the sort stays on the default.
		assertEquals("GPS定位失败，请检查手机是否开启后再次重试", ShadowToast.getTextOfLatestToast());
		assertEquals("智能排序", meishi.sortButton.getText());

		PrefsStore prefs = new PrefsStore(meishi);
		// Prefs written here are read by the screen on the next pick, so the same tap then
		// succeeds.
		prefs.put("lastLocationLatitude", "49.1830");// Richmond, at 一芳水果茶
		prefs.put("lastLocationLongitude", "-123.1343");
		tap(meishi.sortListFragment.listView, 1);
		driver.runUntil(3000, null);
		assertEquals("离我最近", meishi.sortButton.getText());
		// From this location the nearest-first order puts the Richmond tea shop first.
		assertEquals("一芳水果茶", meishi.shopItems.get(0).getName());
		assertEquals("海港海鲜酒家", meishi.shopItems.get(1).getName());

		prefs.put("locationCountry", "CN");
		int asked = lists();
		meishi.areaFilterButton.performClick();
		driver.runUntil(300, null);
		// The area pick is refused while the saved country is "CN".
		tap(meishi.areaListFragment.listView, 5);// Richmond
		assertEquals("您所在的国家不支持", ShadowToast.getTextOfLatestToast());
		// The unchanged count shows that the refused pick sent no list request.
		assertEquals(asked, lists());
	}

	@Test
	public void nearbyShopsNeedALocationOutsideChina() {
		ShopList list = openShopList();
		PrefsStore prefs = new PrefsStore(list);
		prefs.put("lastLocationLatitude", "49.1690");// Richmond, beside 海港海鲜酒家
		prefs.put("lastLocationLongitude", "-123.1370");
		prefs.put("locationCountry", "CN");
		list.areaButton.performClick();
		driver.runUntil(300, null);
		// Child 1 of the area list is the nearby tab, which fills the distance list.
		View nearbyTab = list.areaListFragment.areaList.getChildAt(1);
		nearbyTab.findViewById(R.id.list_item_textview2).performClick();
		driver.runUntil(300, null);
		int asked = lists();
		// Position 2 of the distance list is the 1000 m range.
		tap(list.areaListFragment.subAreaList, 2);// 1000米
		assertEquals("您所在的国家不支持", ShadowToast.getTextOfLatestToast());

		// Clearing the country and both coordinates makes the same pick fail as having no
		// location.
		prefs.put("locationCountry", "");
		prefs.put("lastLocationLatitude", "");
		prefs.put("lastLocationLongitude", "");
		tap(list.areaListFragment.subAreaList, 2);
		assertEquals("GPS定位失败，请检查手机是否开启后再次重试", ShadowToast.getTextOfLatestToast());
		assertEquals(asked, lists());

		prefs.put("lastLocationLatitude", "49.1690");
		prefs.put("lastLocationLongitude", "-123.1370");
		tap(list.areaListFragment.subAreaList, 2);
		driver.runUntil(3000, null);
		// With the location back, the pick is taken and the button shows the range.
		assertEquals("1000米", list.areaButton.getText());
		List<String> shops = texts(list.listView);
		// The nearby shop is listed with its distance from the saved point, 57 m.
		assertTrue(shops.toString(), shops.contains("海港海鲜酒家") && shops.contains("57m"));
		assertFalse(shops.contains("一芳水果茶"));// 1.6 km away
	}
}

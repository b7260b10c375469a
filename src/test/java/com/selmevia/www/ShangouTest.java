/*
 * Tests the screens reached from the shop tab and from the home tab's group-buy entry against
 * driver.api. It reads what the screens show through visibleTexts and taps by visible text. The
 * shop tab's ShopShangou shell is reached as the current activity of TabHostAct's embedded
 * activity manager. Filter panels are found among the support fragment manager's fragments by
 * class. The tall screen qualifier gives longer lists room to lay out more rows to read.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.quarevex.FragmentShopShaixuan_Shangou;
import com.quarevex.FragmentShopSortList_Shangou;

/** The shop tab's flash orders (闪购), the ordering shops' lists and the group buys (团购). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShangouTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	static List<String> texts(View v) {
		return ProgramDriver.visibleTexts(v);
	}

	static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Taps the text as a user would: the nearest view around it that takes clicks. */
	static void tap(View root, String text) {
		View v = find(root, text);
		// Climbs from the matched label to the first ancestor with a click listener; for example,
		// a shop name inside a list row taps the row.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	static View find(View v, String text) {
		// Only a shown TextView whose whole text equals the given one matches, so copies in hidden
		// tabs or fragments are skipped. The search is depth-first, and the first match in child
		// order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The main tabs, then the shop tab tapped: the flash mall with its home and first tab. */
	private ShopShangou openShopTab() {
		TabHostAct host = (TabHostAct) driver.startToMainTabs(30000);
		host.findViewById(R.id.ll_tab_shop).performClick();
		ShopShangou shop = (ShopShangou) host.activityManager.getCurrentActivity();
		// The wait is on the first fragment's own views, whose products arrive after the tab
		// opens.
		driver.runUntil(10000, () -> texts(shop.fragmentList.get(0).getRootView()).contains("招牌水煮鱼（两人份）"));
		return shop;
	}

	@Test
	public void shopTabShowsTheFlashMallAndATabListsItsOwnProducts() {
		ShopShangou shop = openShopTab();
		List<String> home = texts(shop);
		assertTrue(home.containsAll(List.of("美食自提", "团购优惠", "精选", "秒杀", "外卖")));
		// the flash-sale tab: only the products on sale, best sellers first
		shop.tabLayouts[3].performClick();
		// fragmentList index 3 belongs to the tab clicked just before.
		View sale = shop.fragmentList.get(3).getRootView();
		driver.runUntil(10000, () -> texts(sale).contains("杨枝甘露"));
		List<String> onSale = texts(sale);
		// indexOf finds first occurrences, so this checks that the best seller is listed before
		// the other dish.
		assertTrue(onSale.indexOf("杨枝甘露") < onSale.indexOf("招牌水煮鱼（两人份）"));
		assertFalse(onSale.contains("满杯百香果"));
	}

	@Test
	public void aCategoryIconOpensItsOrderingShopsAndAShopOpensItsOrderPage() {
		ShopShangou shop = openShopTab();
		// Icon 4 opens ShangouList for one category only, so a shop of another category is absent.
		shop.categoryItems[4].performClick();
		Activity list = driver.waitFor("ShangouList", 5000);
		driver.runUntil(10000, () -> texts(list).contains("一芳水果茶"));
		List<String> shown = texts(list);
		assertTrue(shown.containsAll(List.of("奶茶甜品", "第二杯半价", "仅限自提", "杨枝甘露")));
		assertFalse(shown.contains("蜀香川菜馆"));
		// ordering itself is the shop's web page
		tap(list.getWindow().getDecorView(), "一芳水果茶");
		Activity page = driver.waitFor("ZhuantiAct", 5000);
		// Tapping a shop opens ZhuantiAct with its order page as the url extra.
		assertEquals("http://order.shop.example/m/shop-1004.html", page.getIntent().getStringExtra("url"));
	}

	@Test
	public void theOrdersButtonAsksForSignInThenOpensTheOrderPage() {
		ShopShangou shop = openShopTab();
		shop.findViewById(R.id.btn_right).performClick();
		assertEquals("LoginAct", driver.waitFor("LoginAct", 5000).getClass().getSimpleName());
		// The login screen is closed so that the shop shell is on top again before driver.signIn.
		driver.current().finish();
		assertTrue(driver.signIn("demo", "demo123"));
		shop.findViewById(R.id.btn_right).performClick();
		Activity page = driver.waitFor("ZhuantiAct", 5000);
		assertEquals("http://order.shop.example/m/my/orderList.html", page.getIntent().getStringExtra("url"));
	}
	@Test
	public void foodIconListsTheOrderingRestaurantsAndTheDishesTab() {
		ShopShangou shop = openShopTab();
		shop.categoryItems[0].performClick();
		// Icon 0 opens the separate food list screen rather than ShangouList.
		ShangouList_Meishi food = (ShangouList_Meishi) driver.waitFor("ShangouList_Meishi", 5000);
		driver.runUntil(10000, () -> texts(food).contains("蜀香川菜馆"));
		assertTrue(texts(food).containsAll(List.of("一芳水果茶", "满$30免配送费", "好菜自提")));
		// the dishes tab (好菜), best sellers first
		food.findViewById(R.id.ll_type_2).performClick();
		driver.runUntil(10000, () -> texts(food).contains("羊肉串"));
		List<String> shown = texts(food);
		assertTrue(shown.indexOf("水煮鱼") < shown.indexOf("羊肉串"));
	}

	@Test
	public void groupBuysFromTheHomeTabAndTheirSearch() {
		TabHostAct host = (TabHostAct) driver.startToMainTabs(30000);
		TabHome home = (TabHome) host.activityManager.getCurrentActivity();
		// The first small grid item on the home tab opens the group-buy home.
		home.gridview_top_small.performItemClick(home.gridview_top_small.getChildAt(0), 0, 0);
		TuangouHome tuan = (TuangouHome) driver.waitFor("TuangouHome", 5000);
		driver.runUntil(10000, () -> texts(tuan).contains("早茶双人点心券"));
		assertTrue(texts(tuan).containsAll(List.of("推荐", "美食", "火锅双人餐", "KTV欢唱3小时（小包）")));
		// a category's tab: its shops' deals only
		tap(tuan.getWindow().getDecorView(), "休闲娱乐");
		// Waiting for the old deal to go as well as for the new one to appear makes sure the list
		// was replaced, not added to.
		driver.runUntil(10000, () -> !texts(tuan).contains("早茶双人点心券") && texts(tuan).contains("KTV欢唱通宵（大包）"));
		assertFalse(texts(tuan).contains("火锅双人餐"));
		tuan.searchEdit.setText("火锅");
		// Firing the editor's search action plays the keyboard's search key.
		tuan.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TuangouSearch search = (TuangouSearch) driver.waitFor("TuangouSearch", 5000);
		driver.runUntil(10000, () -> texts(search).contains("火锅双人餐"));
		assertFalse(texts(search).contains("早茶双人点心券"));
	}
	/** The shop tab's hot search 外卖: every restaurant taking flash orders. */
	private ShangouList openTakeAway() {
		ShopShangou shop = openShopTab();
		tap(shop.getWindow().getDecorView(), "外卖");
		ShangouList list = (ShangouList) driver.waitFor("ShangouList", 5000);
		driver.runUntil(10000, () -> texts(list).contains("蜀香川菜馆"));
		return list;
	}

	@Test
	public void aTypeWithoutOrderingShopsRecommendsTheCategorysOthers() {
		ShangouList list = openTakeAway();
		// This type has no ordering shops, so the list shows the recommendation line and other
		// shops of the category, but not 小肥羊火锅.
		tap(list.getWindow().getDecorView(), "火锅");
		driver.runUntil(10000, () -> texts(list).contains("暂无相关商家，为您推荐以下商家"));
		List<String> shown = texts(list);
		assertTrue(shown.containsAll(List.of("蜀香川菜馆", "一芳水果茶")));
		assertFalse(shown.contains("小肥羊火锅"));
	}

	/** The view of the filter panel of a list screen. */
	static View panel(androidx.fragment.app.FragmentActivity screen, Class<?> type) {
		// Returns the first fragment of the given type, or null when the panel has not been added,
		// so its button must be clicked first.
		for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		return null;
	}

	@Test
	public void theDineInFilterKeepsTheShopsWithSeats() {
		ShangouList list = openTakeAway();
		list.findViewById(R.id.btn_shaixuan).performClick();
		View filters = panel(list, FragmentShopShaixuan_Shangou.class);
		((android.widget.AdapterView<?>) filters.findViewById(R.id.gridview_type)).performItemClick(null, 0, 0);
		// Grid item 0 is picked with no view, and then the confirm button applies the filter.
		filters.findViewById(R.id.tv_queding).performClick();
		driver.runUntil(10000, () -> texts(list).contains("蜀香川菜馆") && !texts(list).contains("一芳水果茶"));
		List<String> shown = texts(list);
		assertTrue(shown.contains("蜀香川菜馆"));
		assertFalse(shown.contains("一芳水果茶"));
	}

	@Test
	public void nearestFirstNeedsTheDevicesLocation() {
		ShangouList list = openTakeAway();
		list.findViewById(R.id.btn_sort).performClick();
		ListView sorts = panel(list, FragmentShopSortList_Shangou.class).findViewById(R.id.area_list);
		// Sort position 1 is nearest first; with no stored location it is refused with the GPS
		// toast.
		sorts.performItemClick(null, 1, 1);
		assertEquals("GPS定位失败，请检查手机是否开启后再次重试", ShadowToast.getTextOfLatestToast());
		// the device's location, as the tab host stores it: next to 蜀香川菜馆 in Burnaby
		app.util.PrefsStore prefs = new app.util.PrefsStore(list);
		// Latitude and longitude are stored as strings under the keys the list reads.
		prefs.put("lastLocationLatitude", "49.2270");
		prefs.put("lastLocationLongitude", "-123.0010");
		sorts.performItemClick(null, 1, 1);
		// The first check rules out indexOf returning -1 for 蜀香川菜馆, which would also pass the
		// comparison.
		driver.runUntil(10000, () -> texts(list).indexOf("蜀香川菜馆") >= 0
				&& texts(list).indexOf("蜀香川菜馆") < texts(list).indexOf("一芳水果茶"));
		List<String> shown = texts(list);
		assertTrue(shown.indexOf("蜀香川菜馆") < shown.indexOf("一芳水果茶"));
		assertTrue(shown.contains("离我最近"));
	}

	@Test
	public void aGroupBuySearchNeedsTwoCharacters() {
		TabHostAct host = (TabHostAct) driver.startToMainTabs(30000);
		TabHome home = (TabHome) host.activityManager.getCurrentActivity();
		home.gridview_top_small.performItemClick(home.gridview_top_small.getChildAt(0), 0, 0);
		TuangouHome tuan = (TuangouHome) driver.waitFor("TuangouHome", 5000);
		driver.runUntil(10000, () -> texts(tuan).contains("早茶双人点心券"));
		tuan.searchEdit.setText("锅");
		tuan.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A second of running lets any navigation happen before checking that the screen stays.
		driver.runUntil(1000, null);
		assertEquals("最少输入2个有效字符", ShadowToast.getTextOfLatestToast());
		assertEquals("TuangouHome", driver.current().getClass().getSimpleName());
	}
}

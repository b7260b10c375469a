/*
 * Drives the favourites screens of a signed-in demo account under Robolectric and checks what they
 * show against the records in `driver.api.store`. Each test builds its own `ProgramDriver` in
 * `setUp` and closes it in `tearDown`. The usual path runs through two helpers: `openFavorites`
 * reaches the favourites screen from the Mine tab, and `tab` switches to one kind by index and
 * waits for its page to load before any rows are read. The last test takes the older two-level
 * favourites screens instead.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.view.MyFavoriteListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My favourites from the Mine tab: news, ads, services, threads, shops, rankings and reviews listed and removed. */
@RunWith(RobolectricTestRunner.class)
public class MyFavoritesTest {

	/**
	 * Runs the app and holds the api store and request log that the assertions read; a new one is
	 * made before each test.
	 */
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

	/**
	 * Signs in as demo on the Mine tab, then taps its favourites entry; the cast fails unless the
	 * tap lands on `MyFavoriteList_New`.
	 */
	private MyFavoriteList_New openFavorites() {
		Activity mine = steps.signedInTab("demo", "demo123", R.id.ll_tab_mine);
		return (MyFavoriteList_New) steps.tap(mine.findViewById(R.id.ll_my_favorite), "MyFavoriteList_New");
	}

	/** Shows a tab of the list and returns its page once loaded. */
	private MyFavoriteListView tab(MyFavoriteList_New favorites, int index) {
		// The same index picks the tab button in `tabLayouts` and the page in `favoriteViews`; the
		// tests use 0 for news, 1 for ads, 4 for shops and 5 for rankings.
		favorites.tabLayouts[index].performClick();
		MyFavoriteListView page = favorites.favoriteViews.get(index);
		// Waits up to 5000 ms until the page is neither loading nor showing its loading layout, so
		// rows read afterwards come from a finished load.
		driver.runUntil(5000, () -> !page.loading && page.loadingLayout.getVisibility() != android.view.View.VISIBLE);
		return page;
	}

	@Test
	public void favouritesAreListedByKindAndSeveralRemovedAtOnce() {
		MyFavoriteList_New favorites = openFavorites();
		MyFavoriteListView news = tab(favorites, 0);
		// Requires the seeded favourite row before `btn_right` switches the screen into selection
		// mode.
		steps.row(news.listView, "温哥华春季樱花季开幕");
		favorites.findViewById(R.id.btn_right).performClick();
		// In selection mode, tapping a row's `ll_root` selects it; this test selects two news
		// favourites.
		steps.row(news.listView, "温哥华春季樱花季开幕").findViewById(R.id.ll_root).performClick();
		steps.row(news.listView, "列治文夜市今夏回归").findViewById(R.id.ll_root).performClick();
		// `deleteText` asks for confirmation, and the positive button sends the removal of both
		// selected items.
		news.deleteText.performClick();
		driver.tapInDialog("positive_btn");
		assertTrue(steps.toast("删除成功"));
		// Expects no news favourite left for uid 1, so the two selected rows must be all the seed
		// holds for that user.
		assertTrue(driver.api.store.where("newsFavorites", "uid", "1").isEmpty());
		// The empty message appears only after the page reloads, hence the wait before reading
		// `noDataText`.
		driver.runUntil(5000, () -> news.noDataLayout.isShown());
		assertEquals("暂无收藏记录", news.noDataText.getText().toString());

		// The ads page is not in selection mode, so tapping a row opens the ad, with its id
		// carried in the `adId` extra.
		MyFavoriteListView ads = tab(favorites, 1);
		Activity ad = steps.tap(steps.row(ads.listView, "本拿比地铁站旁一房出租").findViewById(R.id.ll_root), "AdDetailAct");
		assertEquals("6001", ad.getIntent().getStringExtra("adId"));
	}

	@Test
	public void aShopFavouritedOnItsPageIsListedAndRemovedFromTheList() {
		Activity mine = steps.signedInTab("demo", "demo123", R.id.ll_tab_mine);
		Activity shop = driver.start(new Intent(mine, ShopDetailAct.class).putExtra("sid", "1003").putExtra("catid", "0"));
		// The favourite button exists and shows only once the shop page has loaded, so both
		// conditions are polled.
		driver.runUntil(5000, () -> shop.findViewById(R.id.ll_shoucang) != null && shop.findViewById(R.id.ll_shoucang).isShown());
		shop.findViewById(R.id.ll_shoucang).performClick();
		// The favourite is saved asynchronously, so the test waits on the store record rather than
		// on the UI.
		driver.runUntil(5000, () -> driver.api.store.first("shopFavorites", "sid", "1003") != null);
		shop.finish();
		// Gives the finishing shop page up to a second to close before the Mine activity is used
		// again.
		driver.runUntil(1000, null);

		MyFavoriteList_New favorites = (MyFavoriteList_New) steps.tap(mine.findViewById(R.id.ll_my_favorite), "MyFavoriteList_New");
		MyFavoriteListView shops = tab(favorites, 4);
		assertNotNull(steps.row(shops.listView, "小肥羊火锅"));
		favorites.findViewById(R.id.btn_right).performClick();
		shops.deleteText.performClick();
		// Delete with nothing chosen is refused with a toast before any confirm dialog appears.
		assertTrue(steps.toast("请选择需要删除的内容"));
		// `chooseLayout` makes the selection that lets the second delete reach the confirm dialog.
		shops.chooseLayout.performClick();
		shops.deleteText.performClick();
		driver.tapInDialog("positive_btn");
		assertTrue(steps.toast("删除成功"));
		assertNull(driver.api.store.first("shopFavorites", "sid", "1003"));
	}

	@Test
	public void aFavouriteAlreadyRemovedElsewhereIsReportedAndStaysListed() {
		MyFavoriteList_New favorites = openFavorites();
		MyFavoriteListView rankings = tab(favorites, 5);
		steps.row(rankings.listView, "列治文十大必吃早茶");
		// Removes the ranking favourite from the store after the row is listed, so the list shows
		// an item the server no longer has.
		driver.api.store.remove("themeFavorites", "id", "301");
		favorites.findViewById(R.id.btn_right).performClick();
		rankings.chooseLayout.performClick();
		rankings.deleteText.performClick();
		driver.tapInDialog("positive_btn");
		// The server's refusal comes back as a toast, and the row must still be listed afterwards.
		assertTrue(steps.toast("收藏不存在或已取消"));
		assertNotNull(MineSteps.find(rankings.listView, "列治文十大必吃早茶"));
	}

	@Test
	public void theOlderFavouritesScreenClearsAllRankingFavourites() {
		Activity mine = steps.signedInTab("demo", "demo123", R.id.ll_tab_mine);
		// `MyFavorite` is started directly by intent; `steps.after` waits for the screen it names.
		Activity kinds = steps.after(() -> mine.startActivity(new Intent(mine, MyFavorite.class)), "MyFavorite");
		Activity rankings = steps.tap(kinds.findViewById(R.id.rl_bangdan), "MyFavoriteList");
		assertNotNull(steps.row(rankings.findViewById(R.id.mine_listview), "列治文十大必吃早茶"));
		// On this older list, `btn_right` clears every ranking favourite after confirmation rather
		// than entering selection mode.
		rankings.findViewById(R.id.btn_right).performClick();
		driver.tapInDialog("positive_btn");
		driver.runUntil(5000, () -> driver.api.store.where("themeFavorites", "uid", "1").isEmpty());
		assertTrue(driver.api.store.where("themeFavorites", "uid", "1").isEmpty());
		// A uid 2 record survives, showing that the clear covers only the signed-in user's
		// favourites.
		assertEquals(1, driver.api.store.where("themeFavorites", "uid", "2").size());
	}
}

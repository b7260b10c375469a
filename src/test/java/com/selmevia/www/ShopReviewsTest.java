/*
 * Exercises a shop's review screens. It covers the featured and all tabs of the review list and a
 * review's detail page with like, report and favourite. It also covers the share-as-poster screen,
 * deleting one's own review from the shop page, and the review tabs of the shop home screen. Every
 * test signs in first, then checks both screen texts and the fake API store, whose seeded reviews,
 * users and favourites the assertions name by id. The helpers openShop, tap, row and texts come
 * from ShopDetailTest.
 */
package com.selmevia.www;

import static com.selmevia.www.ShopDetailTest.openShop;
import static com.selmevia.www.ShopDetailTest.row;
import static com.selmevia.www.ShopDetailTest.tap;
import static com.selmevia.www.ShopDetailTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A shop's reviews, featured and all; one review in full, liked, reported, its shop favourited. */
@RunWith(RobolectricTestRunner.class)
public class ShopReviewsTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void reviewsOfAShopAreReadLikedReportedAndTheShopFavourited() {
		assertTrue(driver.signIn("demo", "demo123"));
		ShopDetailAct shop = openShop(driver, "1001");
		ShopPingjiaList_New reviews = (ShopPingjiaList_New) tap(driver, shop.findViewById(R.id.tv_pingjia_more), "ShopPingjiaList_New");
		// The featured tab holds only review 8001. The all tab is waited on after its click until
		// it holds three records.
		assertEquals("8001", reviews.jingxuanFragment.reviews.get(0).getFileRef());
		assertEquals(1, reviews.jingxuanFragment.reviews.size());
		reviews.findViewById(R.id.ll_all).performClick();
		driver.runUntil(3000, () -> reviews.allFragment.reviews.size() == 3);
		ListView all = (ListView) reviews.allFragment.getScrollableView();
		List<String> writers = new ArrayList<>();
		// getCodeValue gives each record's writer name, and the list keeps the tab's order.
		reviews.allFragment.reviews.forEach(r -> writers.add(r.getCodeValue()));
		assertEquals(List.of("Kevin", "lily", "demo"), writers);

		// setSelection(1) scrolls the list before row() looks for the writer's row.
		all.setSelection(1);
		driver.runUntil(500, null);
		Activity detail = tap(driver, row(all, "lily"), "ShopPingjiaDetail_New");
		// The dish name arrives with the loaded detail, so it is the sign that the page is filled.
		driver.runUntil(3000, () -> texts(detail).contains("避风塘炒蟹"));
		assertTrue(texts(detail).containsAll(List.of("lily", "避风塘炒蟹很香，蟹肉饱满，就是价格偏高，两个人吃了一百多。",
				"口味: 4  环境: 4  服务: 4", "避风塘炒蟹", "海港海鲜酒家")));

		detail.findViewById(R.id.ll_zan).performClick();
		driver.runUntil(3000, () -> "点赞成功!".equals(ShadowToast.getTextOfLatestToast()));
		// After the like, the store holds 2 flowers for review 8004, the review opened here.
		assertEquals("2", driver.api.store.first("reviews", "rid", "8004").optString("flowers"));

		((ShopPingjiaDetail_New) detail).morePopup.getContentView().findViewById(R.id.ll_tousu_shop).performClick();
		// The report row of the detail's more popup shows its success toast within 500 ms, with no
		// dialog in between.
		driver.runUntil(500, null);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

		// The favourite button toggles. The first tap stores a favourite of shop 1001 for uid 1,
		// and the second removes that record, so first() returns null.
		detail.findViewById(R.id.ll_shoucang).performClick();
		driver.runUntil(3000, () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", driver.api.store.first("shopFavorites", "sid", "1001").optString("uid"));
		detail.findViewById(R.id.ll_shoucang).performClick();
		driver.runUntil(3000, () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, driver.api.store.first("shopFavorites", "sid", "1001"));
	}

	@Test
	public void aReviewIsSharedAsAPoster() {
		assertTrue(driver.signIn("demo", "demo123"));
		ShopDetailAct shop = openShop(driver, "1001");
		ShopPingjiaList_New reviews = (ShopPingjiaList_New) tap(driver, shop.findViewById(R.id.tv_pingjia_more), "ShopPingjiaList_New");
		ListView featured = (ListView) reviews.jingxuanFragment.getScrollableView();
		row(featured, "demo").findViewById(R.id.ll_share).performClick();
		// The share popup is the app's latest popup window. Its poster row opens
		// ShopPingjiaDetail, which is a different class from the _New detail page.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_huabao).performClick();
		Activity poster = driver.waitFor("ShopPingjiaDetail", 5000);
		driver.runUntil(3000, () -> texts(poster).contains("虾饺皇"));
		// The poster shows the writer, the shop, how many reviews the writer has posted and the
		// shop's address.
		assertTrue(texts(poster).containsAll(List.of("demo", "海港海鲜酒家", "TA在大温点评已累计发布了1条点评", "8011 Saba Rd, Richmond")));
	}

	@Test
	public void onlyTheWritersOwnReviewHasTheMenuAndDeletingItRemovesIt() {
		assertTrue(driver.signIn("demo", "demo123"));
		ShopDetailAct shop = openShop(driver, "1001");
		LinearLayout list = shop.pingjiaListLayout;
		// Only the third row, the signed-in user's own review, shows the own-actions menu. The
		// other two keep it GONE.
		assertEquals(List.of(View.GONE, View.GONE, View.VISIBLE), List.of(list.getChildAt(0).findViewById(R.id.ll_my_operate).getVisibility(),
				list.getChildAt(1).findViewById(R.id.ll_my_operate).getVisibility(), list.getChildAt(2).findViewById(R.id.ll_my_operate).getVisibility()));

		// Deleting goes through the popup and a confirm dialog, then finishes the shop page.
		// Review 8001 leaves the store and the shop's review count reads 127.
		list.getChildAt(2).findViewById(R.id.ll_my_operate).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.ll_delete).performClick();
		driver.runUntil(500, null);
		assertTrue(driver.tapInDialog("positive_btn"));
		driver.runUntil(5000, shop::isFinishing);
		assertEquals("点评已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(null, driver.api.store.first("reviews", "rid", "8001"));
		assertEquals(127, driver.api.store.first("shops", "sid", "1001").optInt("reviews"));
	}

	@Test
	public void theShopHomesReviewTabsListTheirCategorysReviewsAndFavouriteTheirShops() {
		assertTrue(driver.signIn("demo", "demo123"));
		Activity top = driver.current();
		// ShopHomeMore is started directly from the top activity rather than through a tab.
		top.startActivity(new Intent(top, ShopHomeMore.class));
		ShopHomeMore home = (ShopHomeMore) driver.waitFor("ShopHomeMore", 5000);
		// Page 0 of reviewPageList is the first category's list. Its records fill after the screen
		// opens, so the test waits for any to arrive.
		com.view.ShopMorePingjiaListView eat = home.reviewPageList.get(0);
		driver.runUntil(5000, () -> eat.records.size() > 0);
		List<String> rids = new ArrayList<>();
		eat.records.forEach(r -> rids.add(r.getFileRef()));
		assertEquals(List.of("8005", "8004", "8001", "8002"), rids);
		assertTrue(ProgramDriver.visibleTexts(eat.listView).containsAll(List.of("Kevin", "海港海鲜酒家")));

		eat.listView.getChildAt(0).findViewById(R.id.ll_shoucang).performClick();
		// getLocked on the record turns true once its shop is favourited. The wait tracks that
		// before the store is checked.
		driver.runUntil(3000, () -> eat.records.get(0).getLocked());
		assertEquals("1", driver.api.store.first("shopFavorites", "sid", "1001").optString("uid"));
	}
}

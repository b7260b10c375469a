/*
 * Opens a shop's detail screen for a given sid and walks its sub-screens, checking the texts each
 * one shows. It also covers the like and contact actions and the case of an unknown shop. The
 * helpers chain together: openShop starts the detail screen from whatever is on top, tap clicks
 * and waits for a named screen, and back finishes the top screen and resumes the one below. Tests
 * pair each tap with a back so the shop page is on top again before the next tap.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A shop's detail page and its sub-pages (more info, album, news, brand story, dishes, check-ins, likes). */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {

	/**
	 * A new driver is built in setUp and closed in tearDown, so store edits such as the opening
	 * hours do not leak into other tests.
	 */
	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** From the main tabs to a shop's page, as its callers open it (extras sid and catid). */
	static ShopDetailAct openShop(ProgramDriver driver, String sid) {
		// When a test has already signed in, the shop opens from the screen it is on; otherwise
		// the app is started to the main tabs first.
		Activity top = driver.current() != null ? driver.current() : driver.startToMainTabs(30000);
		top.startActivity(new Intent(top, ShopDetailAct.class).putExtra("sid", sid).putExtra("catid", "0"));
		ShopDetailAct shop = (ShopDetailAct) driver.waitFor("ShopDetailAct", 5000);
		// The request log only shows that the shop was asked for; the next 1.5 s gives the answer
		// time to fill the page.
		driver.runUntil(8000, () -> driver.api.requests().contains("dianpu/getOneView5.8"));
		driver.runUntil(1500, null);
		return shop;
	}

	/** Taps a view and waits for the screen it opens. */
	static Activity tap(ProgramDriver driver, View view, String screen) {
		view.performClick();
		Activity next = driver.waitFor(screen, 5000);
		// The pause lets the new screen's first load finish before its texts are read.
		driver.runUntil(1500, null);
		return next;
	}

	/** Closes the screen on top and returns to the one below it. */
	static Activity back(ProgramDriver driver) {
		driver.current().finish();
		// The short run lets the finish take effect, so resumeTop picks the screen below and not
		// the one being closed.
		driver.runUntil(300, null);
		return driver.resumeTop();
	}

	static List<String> texts(Activity a) {
		return ProgramDriver.visibleTexts(a.getWindow().getDecorView());
	}

	/** The row of a list that shows the text. */
	static View row(ListView list, String text) {
		// Only children that are laid out are scanned, so a row outside the visible part of the
		// list is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (ProgramDriver.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text + " in " + ProgramDriver.visibleTexts(list));
	}

	@Test
	public void shopPageOpensItsInfoAlbumNewsDishesAndCheckIns() throws Exception {
		// open around the clock, so that 营业中 does not hang on the hour the test runs at
		driver.api.store.first("shops", "sid", "1001").put("hours", "00:00-24:00");
		ShopDetailAct shop = openShop(driver, "1001");
		// The open badge, visit count, like count and review count must all appear on the page.
		assertTrue(texts(shop).containsAll(List.of("海港海鲜酒家", "营业中", "2人来过", "56人赞过", "点评(128)")));

		Activity info = tap(driver, shop.findViewById(R.id.rl_time), "ShopDetailMoreInfo");
		assertTrue(texts(info).containsAll(List.of("商家分类: 美食 - 粤菜/海鲜/早茶", "人均消费: $38/人", "支付方式: 现金、信用卡、微信支付")));
		back(driver);

		Activity album = tap(driver, shop.findViewById(R.id.img_shop), "ShopPicList");
		assertTrue(texts(album).containsAll(List.of("全部", "环境", "菜单", "菜品", "视频", "官方图片", "早茶点心单")));
		back(driver);

		ShopNewsList news = (ShopNewsList) tap(driver, shop.findViewById(R.id.ll_news), "ShopNewsList");
		assertTrue(texts(news).containsAll(List.of("品牌故事：三十年的海港味道", "冬季新菜：姜葱焗龙虾上市")));
		// The header view is the brand story entry, at position 0.
		news.listView.performItemClick(news.headerView, 0, 0);
		Activity story = driver.waitFor("ShopPinpaiGushiDetail", 5000);
		driver.runUntil(2000, () -> texts(story).contains("品牌故事：三十年的海港味道"));
		assertTrue(texts(story).containsAll(List.of("品牌故事：三十年的海港味道", "现点现蒸")));
		// a story that loaded before the progress dialog's delay keeps no dialog over it
		driver.runUntil(1000, null);
		// A null progressDialog means no dialog was ever created for this screen.
		assertNull(((BaseActivity) story).progressDialog);
		back(driver);
		// Two backs are needed: one closes the story and one closes the news list.
		back(driver);

		Activity dishes = tap(driver, shop.findViewById(R.id.ll_tuijian), "ShopTuijianAct");
		assertTrue(texts(dishes).containsAll(List.of("虾饺皇", "12人推荐", "XO酱炒萝卜糕")));
		back(driver);

		Activity checkIns = tap(driver, shop.findViewById(R.id.ll_laiguo), "ShopQianDaoOrZanList");
		assertTrue(texts(checkIns).containsAll(List.of("2人在此打卡过", "demo", "lily")));
	}

	@Test
	public void aNewsItemAPictureInFullAndNavigationWithoutGoogleMaps() {
		ShopDetailAct shop = openShop(driver, "1001");
		ShopNewsList news = (ShopNewsList) tap(driver, shop.findViewById(R.id.ll_news), "ShopNewsList");
		// News rows follow the header, so the tapped row is at position 1.
		news.listView.performItemClick(row(news.listView, "周一至周四早茶八折"), 1, 1);
		Activity item = driver.waitFor("ShopNewsDetail", 5000);
		driver.runUntil(2000, () -> texts(item).contains("查看商户"));
		assertTrue(texts(item).containsAll(List.of("周一至周四早茶八折", "海港海鲜酒家", "$38/人", "粤菜/海鲜/早茶")));
		back(driver);
		back(driver);

		ShopPicList album = (ShopPicList) tap(driver, shop.findViewById(R.id.img_shop), "ShopPicList");
		// The album's "all" page scrolls as a ListView, and the first row's first image opens the
		// full-screen view.
		ListView pictures = (ListView) album.allPage.getScrollableView();
		pictures.getChildAt(0).findViewById(R.id.img1).performClick();
		Activity full = driver.waitFor("ImageFullScreenActivity_Shop", 5000);
		driver.runUntil(1000, null);
		// The counter "1/5" shows the first of five pictures.
		assertTrue(texts(full).containsAll(List.of("早茶点心单", "1/5")));
		back(driver);
		back(driver);

		Activity info = tap(driver, shop.findViewById(R.id.rl_address), "ShopDetailMoreInfo");
		info.findViewById(R.id.ll_car).performClick();
		driver.runUntil(300, null);
		// No maps app is installed under Robolectric, so navigation only shows a toast.
		assertEquals("没有检测到谷歌地图", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSignedInLikeCountsOnceAndTheContactRowDialsTheShop() {
		assertTrue(driver.signIn("demo", "demo123"));
		ShopDetailAct shop = openShop(driver, "1001");
		shop.findViewById(R.id.ll_zan).performClick();
		driver.runUntil(5000, () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// The shown count rises from 56 to 57 after one like.
		assertEquals("57人赞过", shop.zanNumText.getText().toString());
		JSONObject like = driver.api.store.where("shopZans", "sid", "1001").get(0);
		assertEquals("demo", like.optString("username"));

		shop.findViewById(R.id.ll_zan).performClick();
		driver.runUntil(500, null);
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
		// The store holds two likes for shop 1001, the one that was already there plus the new
		// one; the repeated tap adds none.
		assertEquals(2, driver.api.store.where("shopZans", "sid", "1001").size());
		Activity likes = tap(driver, shop.findViewById(R.id.ll_zan_list), "ShopQianDaoOrZanList");
		assertTrue(texts(likes).containsAll(List.of("57人为它点赞过", "demo", "lily")));
		back(driver);

		shop.findViewById(R.id.ll_tel).performClick();
		driver.runUntil(500, null);
		// The latest popup is cast to the contact popup, so only a contact popup opened by the tel
		// row passes here.
		app.popup.ShopContactPopup popup = (app.popup.ShopContactPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.telLayout.performClick();
		// getNextStartedActivity takes the dial intent off the queue.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:6042310001", dial.getDataString());
	}

	@Test
	public void aSignedInUserRecommendsANewDish() {
		assertTrue(driver.signIn("demo", "demo123"));
		ShopDetailAct shop = openShop(driver, "1001");
		Activity reviews = tap(driver, shop.findViewById(R.id.tv_pingjia_more), "ShopPingjiaList_New");
		Activity dishes = tap(driver, reviews.findViewById(R.id.rl_add_tuijiancai), "ShopTuijianCaiAct_Add");
		assertTrue(texts(dishes).containsAll(List.of("虾饺皇", "避风塘炒蟹")));
		dishes.findViewById(R.id.btn_right).performClick();
		driver.runUntil(300, null);
		((android.widget.EditText) driver.latestDialog().findViewById(R.id.input_info)).setText("姜葱焗龙虾");
		// The dialog button is found by its resource name.
		driver.tapInDialog("positive_btn");
		dishes.findViewById(R.id.tv_add_cai).performClick();
		// The wait ends once the add-dish screen finishes itself after the submit.
		driver.runUntil(3000, dishes::isFinishing);
		assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
		JSONObject dish = driver.api.store.first("cookbooks", "title", "姜葱焗龙虾");
		// The new dish is stored under shop 1001 with one recommendation.
		assertEquals(List.of("1001", 1), List.of(dish.optString("sid"), dish.optInt("num")));
	}

	@Test
	public void anUnknownShopSaysSoAndShowsNothing() {
		ShopDetailAct shop = openShop(driver, "9999");
		assertEquals("该商家不存在或已被删除", ShadowToast.getTextOfLatestToast());
		// For an unknown sid, the scroll view stays gone and only the toast is shown.
		assertEquals(View.GONE, shop.scrollView.getVisibility());
	}
}

/*
 * Checks the user's own posts, reached through the Mine tab's 我的发布 screen, where `openMyPosts`
 * taps the row for one kind. Ads and services share `MyPostList_Person`, which holds one list
 * fragment per status tab; threads, reviews, shops and claimed shops use `MyPostList_New` with a
 * single `post_listview`. Each row action (refresh, delete, edit, pay) goes through a dialog or a
 * new screen, and its effect is checked in the api store or the request log. The last test walks
 * the older `MyPost` screens, which it starts by intent.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My posts from the Mine tab: ads, reviews, threads and shops listed, refreshed, edited, deleted, paid. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {

	private ProgramDriver driver;
	private MineSteps steps;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
		steps = new MineSteps(driver);
	}

	@After
	public void tearDown() throws Exception {
		driver.close();
	}

	/** Mine tab → 我的发布 → the given row's list, signed in as demo. */
	private Activity openMyPosts(int row, String screen) {
		Activity mine = steps.signedInTab("demo", "demo123", R.id.ll_tab_mine);
		Activity posts = steps.tap(mine.findViewById(R.id.ll_my_publish), "MyPost_New");
		// `row` is the id of the entry on `MyPost_New`, and `screen` is the simple class name the
		// tap must land on.
		return steps.tap(posts.findViewById(row), screen);
	}

	@Test
	public void personAdsAreListedByStatusRefreshedForFreeAndDeleted() throws Exception {
		MyPostList_Person list = (MyPostList_Person) openMyPosts(R.id.rl_person, "MyPostList_Person");
		// Fragment 0 is the first status tab, holding the shown ads; fragment 3, used below, holds
		// the closed ones.
		ListView all = list.pageFragments.get(0).listView;
		View shown = steps.row(all, "列治文两房一厅出租，近天车站");
		// The closed ad must not be listed in the first tab.
		assertNull(MineSteps.find(all, "北温山景公寓出租"));
		shown.findViewById(R.id.ll_refresh).performClick();
		driver.tapInDialog("positive_btn");
		assertTrue(steps.toast("刷新成功"));
		// A confirmed free refresh updates the ad's `refreshtime` on the server.
		assertTrue(driver.api.store.first("infos", "id", "5101").optLong("refreshtime") > 1797000000L);
		// After a refresh, the row shows a three-day wait until the next free one.
		assertEquals("距下次刷新: 3天", MineSteps.text(steps.row(all, "列治文两房一厅出租，近天车站"), R.id.tv_refresh_time));

		steps.row(all, "本拿比二手沙发转让").findViewById(R.id.ll_delete).performClick();
		driver.tapInDialog("positive_btn");
		assertTrue(steps.toast("删除成功"));
		assertNull(driver.api.store.first("infos", "id", "5102"));
		assertNull(MineSteps.find(all, "本拿比二手沙发转让"));

		// Switching to status tab 3 shows the closed ads with their "关闭中" label, without the shown
		// ad.
		list.tabLayouts[3].performClick();
		ListView closed = list.pageFragments.get(3).listView;
		assertTrue(ProgramDriver.visibleTexts(steps.row(closed, "温哥华市中心求租单间")).contains("关闭中"));
		assertNull(MineSteps.find(closed, "列治文两房一厅出租，近天车站"));
	}

	@Test
	public void anAdRefreshedWithinThreeDaysOffersThePaidRefreshAndUnpaidServicesThePaymentPage() throws Exception {
		MyPostList_Person list = (MyPostList_Person) openMyPosts(R.id.rl_person, "MyPostList_Person");
		View row = steps.row(list.pageFragments.get(0).listView, "列治文两房一厅出租，近天车站");
		// Moves `refreshtime` to one hour (3600 s) before now, inside the three-day wait, so the
		// next refresh must be paid.
		driver.api.store.first("infos", "id", "5101").put("refreshtime", System.currentTimeMillis() / 1000L - 3600);
		row.findViewById(R.id.ll_refresh).performClick();
		driver.tapInDialog("positive_btn");
		// The paid-refresh offer is a dialog with a `tv_pay` button, so `latestDialog` is polled
		// until that button exists.
		driver.runUntil(5000, () -> driver.latestDialog().findViewById(R.id.tv_pay) != null);
		Activity pay = steps.tap(driver.latestDialog().findViewById(R.id.tv_pay), "PersonWebviewAct");
		// The payment web page's URL ends with the ad's id, 5101.
		assertTrue(pay.getIntent().getStringExtra("url").endsWith("m/payment/5101.html"));

		driver.current().finish();
		list.finish();
		driver.runUntil(1000, null);
		// With the payment page and the ads list finished, the current screen is `MyPost_New`;
		// `rl_yellowpage` opens services in the same list class.
		MyPostList_Person services = (MyPostList_Person) steps.tap(driver.current().findViewById(R.id.rl_yellowpage), "MyPostList_Person");
		ListView all = services.pageFragments.get(0).listView;
		View paid = steps.row(all, "素里专业搬家服务");
		assertEquals("2027/12/28 到期", MineSteps.text(paid, R.id.tv_expire_time));
		// A paid service shows its expiry date and hides `ll_pay`.
		assertFalse(paid.findViewById(R.id.ll_pay).isShown());
		View unpaid = steps.row(all, "列治文汽车维修保养");
		// The unpaid service is labelled under review and offers `ll_pay`, which opens a payment
		// page for its own id.
		assertTrue(ProgramDriver.visibleTexts(unpaid).contains("审核中"));
		pay = steps.tap(unpaid.findViewById(R.id.ll_pay), "PersonWebviewAct");
		assertTrue(pay.getIntent().getStringExtra("url").endsWith("m/payment/5202.html"));
		// Opening payment does not change the stored `isshow`, which stays "0".
		assertEquals("0", driver.api.store.first("infos", "id", "5202").optString("isshow"));
	}

	@Test
	public void threadsAreDeletedAndEditedOnlyWhenPostedFromTheApp() throws Exception {
		// Sets thread 103's `ismobile` to "0" before the list loads, so it is listed as a thread
		// posted outside the app.
		driver.api.store.first("threads", "tid", "103").put("ismobile", "0");
		MyPostList_New list = (MyPostList_New) openMyPosts(R.id.rl_forum, "MyPostList_New");
		ListView lv = list.findViewById(R.id.post_listview);
		View desk = steps.row(lv, "出售九成新宜家书桌 Burnaby自取");
		// The row shows its forum's name next to the title.
		assertTrue(ProgramDriver.visibleTexts(desk).contains("跳蚤市场"));
		Activity edit = steps.tap(desk.findViewById(R.id.ll_edit), "PostForumAct");
		// Passes the editor's visible texts as the assertion message, so a failure shows what the
		// editor held.
		assertTrue(ProgramDriver.visibleTexts(edit.getWindow().getDecorView()).toString(),
				ProgramDriver.visibleTexts(edit.getWindow().getDecorView()).contains("出售九成新宜家书桌 Burnaby自取"));
		edit.finish();
		driver.runUntil(1000, null);
		// a thread with a picture opens in the editor with it (before the add-picture cell)
		PostForumAct withPicture = (PostForumAct) steps.tap(steps.row(lv, "列治文哪家早茶最好吃").findViewById(R.id.ll_edit), "PostForumAct");
		// The editor's first picture entry is the thread's own, with 9011 as the value from
		// `getScore`.
		assertEquals("9011", withPicture.pictures.get(0).getScore() + "");
		withPicture.finish();
		driver.runUntil(1000, null);

		steps.row(lv, "列治文No.3 Road新开的拉面店").findViewById(R.id.ll_edit).performClick();
		// Editing the non-app thread is refused with a toast, while deleting it below still works.
		assertTrue(steps.toast("该帖不支持手机端编辑"));
		steps.row(lv, "列治文No.3 Road新开的拉面店").findViewById(R.id.ll_delete).performClick();
		driver.tapInDialog("positive_btn");
		assertTrue(steps.toast("删除成功"));
		assertNull(driver.api.store.first("threads", "tid", "103"));
		assertNull(MineSteps.find(lv, "列治文No.3 Road新开的拉面店"));
	}

	@Test
	public void aReviewIsEditedOrDeletedFromItsShopAndTheShopPageIsToldOfIt() throws Exception {
		MyPostList_New list = (MyPostList_New) openMyPosts(R.id.rl_pingjia, "MyPostList_New");
		ListView lv = list.findViewById(R.id.post_listview);
		// A review row is found by its shop's name.
		View review = steps.row(lv, "海港海鲜酒家");
		// Editing opens `PostPingjia` prefilled with the review's text.
		Activity edit = steps.tap(review.findViewById(R.id.ll_edit), "PostPingjia");
		assertTrue(ProgramDriver.visibleTexts(edit.getWindow().getDecorView()).toString(),
				ProgramDriver.visibleTexts(edit.getWindow().getDecorView()).contains("早茶虾饺皮薄馅大，周末要排队，建议十点前到，服务员推车很快。"));
		edit.finish();
		driver.runUntil(1000, null);

		review.findViewById(R.id.ll_delete).performClick();
		driver.tapInDialog("positive_btn");
		assertTrue(steps.toast("删除成功"));
		assertNull(driver.api.store.first("reviews", "rid", "8001"));
		// After the delete, the app also calls the shop's review-update endpoint; the test waits
		// for that request to be logged.
		driver.runUntil(3000, () -> driver.api.requests().contains("dianpu/php/update_review_app.php"));
		// With its only review gone, the list shows its no-data layout and message.
		assertTrue(list.findViewById(R.id.include_nodata).isShown());
		assertEquals("暂无发布记录", MineSteps.text(list.findViewById(R.id.include_nodata), R.id.tv_nodata_msg));
	}

	@Test
	public void aClaimedShopIsRenewedOnThePaymentScreenWithTheServedPrices() throws Exception {
		MyPostList_New list = (MyPostList_New) openMyPosts(R.id.rl_shop_renling, "MyPostList_New");
		View shop = steps.row(list.findViewById(R.id.post_listview), "海港海鲜酒家");
		// The annual fee shown on the row comes from the prices the server sends.
		assertEquals("年费：$199", MineSteps.text(shop, R.id.tv_pay_data));
		list.findViewById(R.id.tv_fuzhi_url).performClick();
		android.content.ClipboardManager clip = (android.content.ClipboardManager) list.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		// `tv_fuzhi_url` copies the claim page's link to the clipboard.
		assertEquals("https://www.selmevia.com/m/dianpu/renling.html", clip.getText().toString());
		Activity pay = steps.tap(shop.findViewById(R.id.tv_xufei), "PostNeedPayActivity_Shop");
		// The renewal screen receives the shop id and, in `payBundle`, one string array per price
		// option.
		assertEquals("1001", pay.getIntent().getStringExtra("shopId"));
		android.os.Bundle options = pay.getIntent().getBundleExtra("payBundle");
		assertEquals("199.00", options.getStringArray("payOption0")[3]);
		// Reads fixed positions of the first two option arrays, matching the prices the server
		// served.
		assertEquals("6", options.getStringArray("payOption1")[1]);
	}

	@Test
	public void anExpiredSessionIsRenewedWithTheStoredKeyBeforeTheListLoads() throws Exception {
		Activity mine = steps.signedInTab("demo", "demo123", R.id.ll_tab_mine);
		// Drops uid 1's session on the server, so the session id stored on the device no longer
		// works.
		driver.api.store.remove("sessions", "uid", "1");
		Activity posts = steps.tap(mine.findViewById(R.id.ll_my_publish), "MyPost_New");
		MyPostList_New list = (MyPostList_New) steps.tap(posts.findViewById(R.id.rl_shop), "MyPostList_New");
		// The row shows "+50" only once the list has loaded successfully after the session was
		// renewed.
		assertTrue(ProgramDriver.visibleTexts(steps.row(list.findViewById(R.id.post_listview), "大统华超市")).contains("+50"));
		java.util.List<String> asked = driver.api.requests();
		// From the first list request on, ignoring image fetches, the log must read: the list
		// request, an automatic login, then the list request again.
		assertEquals(java.util.List.of("my/publish/shop", "public/loginAuto", "my/publish/shop"),
				asked.subList(asked.indexOf("my/publish/shop"), asked.size()).stream().filter(a -> !a.endsWith(".jpg")).collect(java.util.stream.Collectors.toList()));
	}

	@Test
	public void theOlderMyPostsScreenListsReviewsThreadsAndShops() throws Exception {
		Activity mine = steps.signedInTab("demo", "demo123", R.id.ll_tab_mine);
		// The older `MyPost` is started directly by intent; `steps.after` waits for it.
		Activity posts = steps.after(() -> mine.startActivity(new android.content.Intent(mine, MyPost.class)), "MyPost");
		Activity reviews = steps.tap(posts.findViewById(R.id.rl_pingjia), "MyPostList");
		// The older list labels each review with its review status.
		assertTrue(ProgramDriver.visibleTexts(steps.row(reviews.findViewById(R.id.post_listview), "海港海鲜酒家")).contains("已通过"));
		reviews.finish();
		driver.runUntil(500, null);
		Activity shops = steps.tap(posts.findViewById(R.id.rl_shop), "MyPostList");
		// A pending shop carries the "待审核" label on the older list.
		assertTrue(ProgramDriver.visibleTexts(steps.row(shops.findViewById(R.id.post_listview), "金边面包房")).contains("待审核"));
	}
}

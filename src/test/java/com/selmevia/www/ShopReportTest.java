/*
 * Files shop error reports and complaints from the shop page, the shop news page and a full-screen
 * album picture. It then checks the thank-you screens and the records in the fake API store.
 * fromMoreMenu opens the shop page's more popup, taps one of its rows and waits for the named
 * screen. fill types an email and text into a form and submits it. It serves every form here,
 * since all of them use the edit_email, edit_content and tv_submit ids. Each test starts from a
 * new ProgramDriver, which tearDown closes.
 */
package com.selmevia.www;

import static com.selmevia.www.ShopDetailTest.openShop;
import static com.selmevia.www.ShopDetailTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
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

/** Reporting wrong information of a shop and complaining about a shop, from the shop page's more menu. */
@RunWith(RobolectricTestRunner.class)
public class ShopReportTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** The shop page's more menu, one of its rows tapped. */
	static Activity fromMoreMenu(ProgramDriver driver, ShopDetailAct shop, int row, String screen) {
		// The more button is clicked first, so the popup is showing when its row is tapped.
		shop.findViewById(R.id.btn_more).performClick();
		shop.moreMenu.getContentView().findViewById(row).performClick();
		// Waits up to 5000 ms for the named screen, then lets it run 500 ms so its views are
		// filled before callers type into them.
		Activity next = driver.waitFor(screen, 5000);
		driver.runUntil(500, null);
		return next;
	}

	/**
	 * Sets both fields and submits in one go without waiting. Callers check the toast or waitFor
	 * the next screen themselves.
	 */
	static void fill(Activity form, String email, String content) {
		((EditText) form.findViewById(R.id.edit_email)).setText(email);
		((EditText) form.findViewById(R.id.edit_content)).setText(content);
		form.findViewById(R.id.tv_submit).performClick();
	}

	@Test
	public void wrongInformationIsReportedAndAComplaintFiled() {
		ShopDetailAct shop = openShop(driver, "1001");
		Activity report = fromMoreMenu(driver, shop, R.id.ll_baocuo_shop, "ShopBaocuoAct_New");
		fill(report, "demo@shaw.ca", "营业时间已改为 9:30-22:00");
		Activity thanks = driver.waitFor("ShopBaocuoSuccess_New", 5000);
		assertTrue(texts(thanks).contains("感谢您的反馈，\n我们将尽快核实与更正！"));
		// The report is keyed by the shop's sid and stored with type shop, the value this form
		// sends from the shop page.
		JSONObject stored = driver.api.store.first("shopErrorReports", "sid", "1001");
		assertEquals("营业时间已改为 9:30-22:00", stored.optString("content"));
		assertEquals("shop", stored.optString("type"));
		thanks.findViewById(R.id.tv_back).performClick();
		driver.runUntil(500, null);
		// resumeTop is called after going back, so the shop page is resumed before its more menu
		// is used again.
		driver.resumeTop();

		ShopTousuAct_One reasons = (ShopTousuAct_One) fromMoreMenu(driver, shop, R.id.ll_tousu_shop, "ShopTousuAct_One");
		ListView list = reasons.listView;
		// In these tests the stored sort comes out as the row position plus one. Row 1 here gives
		// 2, and row 2 in the picture test gives 3.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity complaint = driver.waitFor("ShopTousuAct_Two", 5000);
		fill(complaint, "demo@shaw.ca", "店内宣传的特价菜实际不供应");
		thanks = driver.waitFor("ShopBaocuoSuccess_New", 5000);
		assertEquals("返回商家", ((android.widget.TextView) thanks.findViewById(R.id.tv_back)).getText().toString());
		// The reasons screen must already be finishing once the complaint is submitted, so backing
		// out of the thanks screen cannot land on it.
		assertTrue(reasons.isFinishing());
		JSONObject filed = driver.api.store.first("shopComplaints", "sid", "1001");
		assertEquals("2", filed.optString("sort"));
		// A shop complaint is stored with type 2, while the picture complaint below uses type 3.
		assertEquals("2", filed.optString("type"));
		assertEquals("店内宣传的特价菜实际不供应", filed.optString("content"));
	}

	@Test
	public void theNewsPagesMoreMenuFilesAComplaintOnTheOlderForm() {
		ShopDetailAct shop = openShop(driver, "1001");
		ShopNewsList news = (ShopNewsList) ShopDetailTest.tap(driver, shop.findViewById(R.id.ll_news), "ShopNewsList");
		news.findViewById(R.id.btn_more).performClick();
		// The news page keeps its more popup in newsRequest. Its complaint row opens ShopTousuAct,
		// where the reason list and the text fields share one screen.
		news.newsRequest.getContentView().findViewById(R.id.ll_tousu_shop).performClick();
		ShopTousuAct form = (ShopTousuAct) driver.waitFor("ShopTousuAct", 5000);
		// Child 4 of the reason list leads to sort 5 in the stored complaint.
		form.reasonListView.getChildAt(4).performClick();
		fill(form, "demo@shaw.ca", "后厨卫生很差");
		Activity thanks = driver.waitFor("ShopBaocuoSuccess", 5000);
		// The exact simple name is asserted to tell this screen apart from ShopBaocuoSuccess_New,
		// which the newer forms use.
		assertEquals("ShopBaocuoSuccess", thanks.getClass().getSimpleName());
		JSONObject filed = driver.api.store.first("shopComplaints", "sid", "1001");
		assertEquals(List.of("5", "后厨卫生很差"), List.of(filed.optString("sort"), filed.optString("content")));
	}

	@Test
	public void aPictureOfTheAlbumIsComplainedAbout() {
		ShopDetailAct shop = openShop(driver, "1001");
		ShopPicList album = (ShopPicList) ShopDetailTest.tap(driver, shop.findViewById(R.id.img_shop), "ShopPicList");
		((ListView) album.allPage.getScrollableView()).getChildAt(0).findViewById(R.id.img1).performClick();
		Activity full = driver.waitFor("ImageFullScreenActivity_Shop", 5000);
		full.findViewById(R.id.ll_more).performClick();
		// The viewer's more popup is not held in a field here, so it is taken as the app's latest
		// popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_jubao).performClick();
		ShopTousuAct_One reasons = (ShopTousuAct_One) driver.waitFor("ShopTousuAct_One", 5000);
		driver.runUntil(300, null);
		assertTrue(texts(reasons).containsAll(List.of("选择举报原因", "疑似欺诈")));
		reasons.listView.performItemClick(reasons.listView.getChildAt(2), 2, 2);
		fill(driver.waitFor("ShopTousuAct_Two", 5000), "demo@shaw.ca", "这张图是别家店的菜单");
		Activity thanks = driver.waitFor("ShopBaocuoSuccess_New", 5000);
		assertTrue(texts(thanks).contains("感谢您的反馈，\n我们将尽快核实与处理！"));
		// The complaint is found under sid 9005 rather than the shop's 1001, since that is the sid
		// the picture complaint is filed with.
		JSONObject filed = driver.api.store.first("shopComplaints", "sid", "9005");
		assertEquals(List.of("3", "3"), List.of(filed.optString("type"), filed.optString("sort")));
	}

	@Test
	public void aReportWithoutAValidEmailOrTextIsRefused() {
		ShopDetailAct shop = openShop(driver, "1001");
		Activity report = fromMoreMenu(driver, shop, R.id.ll_baocuo_shop, "ShopBaocuoAct_New");
		// The checks run in order. An empty email is refused first, then an address such as
		// demo@mail, then content made only of spaces. Each refusal is just a toast.
		fill(report, "", "地址写错了");
		assertEquals("请填写电子邮箱", ShadowToast.getTextOfLatestToast());
		fill(report, "demo@mail", "地址写错了");
		assertEquals("请填写正确的电子邮箱!   如：admin@admin.com", ShadowToast.getTextOfLatestToast());
		fill(report, "demo@shaw.ca", "  ");
		assertEquals("请填写页面中出错的内容与正确信息", ShadowToast.getTextOfLatestToast());
		driver.runUntil(1000, null);
		// After a second of running, the form is still on top and no report was stored.
		assertEquals(report, driver.current());
		assertTrue(driver.api.store.all("shopErrorReports").isEmpty());
	}
}

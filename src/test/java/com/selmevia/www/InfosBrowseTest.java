package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.util.List;

import com.quarevex.FragmentAreaList_New;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Classified infos by category and area, an ad's page, contacting the poster, a report. */
@RunWith(RobolectricTestRunner.class)
public class InfosBrowseTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	static void tapItem(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** Taps the row of the list whose title is given, as a user taps it (two header rows come first). */
	static void tapRow(PersonList list, String title) {
		for (int i = 0; i < list.normalItems.size(); i++) {
			if (title.equals(list.normalItems.get(i).getTitle())) {
				list.listView.performItemClick(null, i + 2, i + 2);
				return;
			}
		}
		throw new AssertionError(title + " not in " + titles(list));
	}

	static List<String> titles(PersonList list) {
		List<String> out = new java.util.ArrayList<>();
		list.normalItems.forEach(a -> out.add(a.getTitle()));
		return out;
	}

	/** From the home tab's 房屋 icon through the house home's 租房/合租 to its list. */
	PersonList openRentals() {
		return openList(0, 0);
	}

	/** From the home tab's icon at the position through its home's category at the position to its list. */
	PersonList openList(int icon, int category) {
		TabHostAct tabs = (TabHostAct) driver.startToMainTabs(30000);
		TabHome home = (TabHome) tabs.activityManager.getCurrentActivity();
		tapItem(home.findViewById(R.id.gridview_top), icon);
		PersonHome personHome = (PersonHome) driver.waitFor("PersonHome", 5000);
		driver.runUntil(8000, () -> personHome.page > 1);
		tapItem(personHome.headContainer.findViewById(R.id.gridview), category);
		driver.runUntil(5000, () -> driver.current() instanceof PersonList || driver.current() instanceof JiaoyouActivity);
		if (driver.current() instanceof JiaoyouActivity) {
			// the job lists first show their warning, passed with 我已知晓，进入
			driver.current().findViewById(R.id.enter1).performClick();
		}
		PersonList list = (PersonList) driver.waitFor("PersonList", 5000);
		driver.runUntil(8000, () -> driver.api.requests().contains("infos/listPersion5.9.1") && !list.dataLoader.loading);
		driver.runUntil(500, null);
		return list;
	}

	@Test
	public void rentalsByAreaOpenAnAdWhosePosterCanBeCalledTextedFoundAndReported() throws Exception {
		PersonList list = openRentals();
		assertEquals(List.of("本拿比地铁站旁一房出租", "北温山景公寓出租", "列治文两房一厅出租，近天车站"), titles(list));
		// the area panel: Richmond
		list.tabButtons[2].performClick();
		((FragmentAreaList_New) list.tabFragments[2]).listView.performItemClick(null, 2, 2);
		driver.runUntil(8000, () -> titles(list).size() == 1 && list.listView.getVisibility() == View.VISIBLE);
		List<String> texts = ProgramDriver.visibleTexts(list.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("Richmond", "为您找到1个房源")));
		tapRow(list, "列治文两房一厅出租，近天车站");
		AdDetailAct ad = (AdDetailAct) driver.waitFor("AdDetailAct", 5000);
		assertTrue(shadowOf(ad.webView).getLastLoadedUrl(), shadowOf(ad.webView).getLastLoadedUrl().contains("m/5101.html?os=android"));
		// the page's phone link, its SMS button and its map link reach the phone's apps and the map screen
		shadowOf(ad.webView).getWebViewClient().shouldOverrideUrlLoading(ad.webView, "tel:604-555-0100");
		Intent dial = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:604-555-0100", dial.getDataString());
		AdDetailAct.JsBridge page = (AdDetailAct.JsBridge) shadowOf(ad.webView).getJavascriptInterface("android");
		page.sendMsg("6045550100", "您好，房子还在吗？");
		Intent sms = shadowOf(ad).getNextStartedActivity();
		assertEquals("smsto:6045550100", sms.getDataString());
		assertEquals("您好，房子还在吗？", sms.getStringExtra("sms_body"));
		page.skipToMap("No.3 Road, Richmond");
		AdMapActivity map = (AdMapActivity) driver.waitFor("AdMapActivity", 5000);
		assertTrue(shadowOf(map.webView).getLastLoadedUrl().contains("map/fullmap.php?fullScreen=yes&address=No.3+Road%2C+Richmond"));
		// a report of the ad (JuBaoAct, which no screen starts any more, opened as its extras say)
		map.finish();
		ad.startActivity(new Intent(ad, JuBaoAct.class).putExtra("adId", ad.adId));
		JuBaoAct report = (JuBaoAct) driver.waitFor("JuBaoAct", 5000);
		report.findViewById(R.id.ll_2).performClick();
		report.findViewById(R.id.tv_submit).performClick();
		driver.runUntil(5000, report::isFinishing);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = driver.api.store.first("infoReports", "infoid", "5101");
		assertEquals("2", stored.getString("type"));
	}
	@Test
	public void aJobCategoryListsItsAds() {
		// 求职招聘 → 餐饮行业 → 进入: the job lists draw their rows (short title) without a picture
		PersonList list = openList(1, 0);
		assertEquals(List.of("列治文餐馆招聘厨师和服务员"), titles(list));
		List<String> texts = ProgramDriver.visibleTexts(list.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("全职/兼职"));
	}

	@Test
	public void aReportNeedsAKindAndOtherNeedsItsReason() throws Exception {
		Activity top = driver.startToMainTabs(30000);
		top.startActivity(new Intent(top, JuBaoAct.class).putExtra("adId", "6001"));
		JuBaoAct report = (JuBaoAct) driver.waitFor("JuBaoAct", 5000);
		report.findViewById(R.id.tv_submit).performClick();
		assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
		report.findViewById(R.id.ll_4).performClick();
		report.findViewById(R.id.tv_submit).performClick();
		driver.runUntil(5000, () -> "请填写举报原因".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(driver.api.store.where("infoReports", "infoid", "6001").isEmpty());
		((android.widget.EditText) report.findViewById(R.id.edit_other)).setText("电话打不通，疑似虚假信息");
		report.findViewById(R.id.tv_submit).performClick();
		driver.runUntil(5000, report::isFinishing);
		assertEquals("电话打不通，疑似虚假信息", driver.api.store.first("infoReports", "infoid", "6001").getString("reason"));
	}
}

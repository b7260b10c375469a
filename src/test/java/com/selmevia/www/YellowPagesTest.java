package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import app.config2.AppConstants;
import app.util.PrefsStore;

import com.quarevex.FragmentYellowpageList_New;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The life services directory, a service's yellow pages, a listing's page. */
@RunWith(RobolectricTestRunner.class)
public class YellowPagesTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/**
	 * Titles come out in displayList order, so the assertions that use this list also check the
	 * order.
	 */
	static List<String> titles(YellowpageList list) {
		List<String> out = new ArrayList<>();
		list.displayList.forEach(a -> out.add(a.getTitle()));
		return out;
	}

	/** From the home tab's 生活服务 icon to the directory, then the row of a service (by its id). */
	YellowpageList openService(String serviceId) {
		TabHostAct tabs = (TabHostAct) driver.startToMainTabs(30000);
		TabHome home = (TabHome) tabs.activityManager.getCurrentActivity();
		// Index 4 is zero-based, so the fifth cell of gridview_top is tapped.
		InfosBrowseTest.tapItem(home.findViewById(R.id.gridview_top), 4);
		LifeServiceAct services = (LifeServiceAct) driver.waitFor("LifeServiceAct", 5000);
		// Gives the directory half a second of queued work before its items are read.
		driver.runUntil(500, null);
		FragmentYellowpageList_New directory = services.listFragment;
		for (int i = 0; i < directory.items.size(); i++) {
			// Only rows whose getRetryCount() is 2 and whose getName() equals the id are
			// candidates, and the first match is clicked. With no match nothing is clicked, and
			// the waitFor below has no new screen to find.
			if (directory.items.get(i).getRetryCount() == 2 && directory.items.get(i).getName().equals(serviceId)) {
				directory.listClass2.performItemClick(null, i, i);
				break;
			}
		}
		YellowpageList list = (YellowpageList) driver.waitFor("YellowpageList", 5000);
		// Waits up to 8 s for both the request and the end of loading. A check on the request
		// alone could pass before the answer has filled the list.
		driver.runUntil(8000, () -> driver.api.requests().contains("infos/listYp5.8") && !list.loader.loading);
		driver.runUntil(500, null);
		return list;
	}

	@Test
	public void movingServicesListTheirCompaniesAndOpenOne() {
		YellowpageList list = openService("96");
		assertEquals(List.of("顺心搬家公司 本地长途搬家", "素里专业搬家服务"), titles(list));
		List<String> texts = ProgramDriver.visibleTexts(list.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("搬家搬运", "推广", "顺心搬家")));
		// Clicks list-view position 2. The test expects this row to open the ad detail whose
		// WebView loads 6003's page with os=android.
		list.listView.performItemClick(null, 2, 2);
		AdDetailAct ad = (AdDetailAct) driver.waitFor("AdDetailAct", 5000);
		assertTrue(shadowOf(ad.webView).getLastLoadedUrl().contains("m/6003.html?os=android"));
	}

	/** The adult services (parent 139) open only past the 18+ page, never in China, never without a location. */
	@Test
	public void adultServicesAreGatedByCountryLocationAndThe18PlusPage() {
		YellowpageList list = openService("96");
		AppConstants.IS_PUSH_ENABLED_FLAG = false;
		// The gate reads the same preferences, so each put below changes the outcome of the next
		// call.
		PrefsStore prefs = new PrefsStore(list);
		prefs.put("locationCountry", "CN");
		// Three calls in this order: with country CN the content is refused; with CA but no stored
		// coordinates location fails; with Vancouver coordinates the 18+ page opens.
		list.onYellowpageSelected("139", "0", 0, 0, "成人");
		assertEquals("您所在区域由于法律原因，无法显示该内容", ShadowToast.getTextOfLatestToast());
		prefs.put("locationCountry", "CA");
		list.onYellowpageSelected("139", "0", 0, 0, "成人");
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		prefs.put("lastLocationLongitude", "-123.1207");
		prefs.put("lastLocationLatitude", "49.2827");
		list.onYellowpageSelected("139", "0", 0, 0, "成人");
		EighteenActivity gate = (EighteenActivity) driver.waitFor("EighteenActivity", 5000);
		// Records how many requests exist before the tap, so the wait below only looks at requests
		// made after it.
		int asked = driver.api.requests().size();
		gate.findViewById(R.id.enter1).performClick();
		driver.runUntil(5000, () -> driver.api.requests().subList(asked, driver.api.requests().size()).contains("infos/listYp5.8"));
		// Passing the gate closes it and leaves the listing switched to parent 139.
		assertTrue(gate.isFinishing());
		assertEquals("139", list.parentId);
	}
}

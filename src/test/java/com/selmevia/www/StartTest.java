/*
 * Runs the app from its launcher and checks the start-up sequence against the fake API. The ping,
 * the start config and the class list are requested in that order, and their results land in
 * ApiConstants, PrefsStore and YellowPageData. A second launch shows that the stored consent lets
 * start-up reach the main tabs with nothing tapped. A separate test takes both ping hosts down and
 * expects the start screen to toast and finish.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.config2.ApiConstants;
import app.config2.YellowPageData;
import app.util.PrefsStore;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** From the launcher through server discovery, consent and start-up config to the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
	public void launcherReachesTheHomeTabWithTheServedConfiguration() throws Exception {
		Activity top = driver.startToMainTabs(30000);
		assertEquals("TabHostAct", top.getClass().getSimpleName());
		assertEquals(TabHome.class, ((TabHostAct) top).activityManager.getCurrentActivity().getClass());
		List<String> asked = driver.api.requests();
		assertEquals(List.of("startPing.php", "public/start5.5", "public/getClass"), asked.subList(0, 3));
		// The assert shows userToken is set to a URL from the served configuration.
		assertEquals("http://app.example/app/v/1.php", ApiConstants.userToken);
		PrefsStore prefs = new PrefsStore(top);
		assertEquals("ca", prefs.get("server_country"));
		assertEquals("1", prefs.get("yinsi_xieyi_agree"));
		assertEquals("3", prefs.get("class_array_version"));
		// The stored class data must hold as many entries as the store's class array, so the whole
		// response was saved.
		assertEquals(driver.api.store.object("classes").optJSONArray("class").length(),
				new org.json.JSONObject(prefs.get("class_array_data")).getJSONArray("class").length());
		assertEquals("租房/合租", YellowPageData.houseCategoryNames[0]);

		// the consent is kept: a second launch reaches the main tabs with nothing tapped
		driver.launch();
		// driver.current() != top tells the new tab host apart from the one reached by the first
		// launch.
		assertTrue(driver.runUntil(30000, () -> driver.current() instanceof TabHostAct && driver.current() != top));
	}

	@Test
	public void whenBothPingServersFailTheStartSaysSoAndEnds() {
		driver.api.downHosts.add("api.primary-host.example");
		driver.api.downHosts.add("api.backup-host.example");
		Activity start = driver.launch();
		driver.runUntil(10000, start::isFinishing);
		assertTrue(start.isFinishing());
		assertEquals("服务器请求失败", ShadowToast.getTextOfLatestToast());
		// With both hosts down, exactly two ping requests are made, primary then backup, and
		// nothing else follows.
		assertEquals(List.of("down api.primary-host.example/startPing.php", "down api.backup-host.example/startPing.php"),
				driver.api.requests());
	}
}

/*
 * Drives the Mine tab inside the tab host. It checks the card, check-in, shortcut rows, cache
 * clearing and sign-out against screen state, preferences and the fake API store. openMineTab
 * clicks the Mine tab and takes the embedded TabMine from the host's activityManager.
 * signedInMineTab adds sign-in and waits until user info has loaded and the check-in row shows.
 * tap clicks a row and waits until a different activity of the named class is on top, so it also
 * works when the same screen is opened more than once in a test.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import app.config2.AppConstants;
import app.util.PrefsStore;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab: card, check-in, shortcuts and web pages, cache clearing, signing out. */
@RunWith(RobolectricTestRunner.class)
public class TabMineTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	private TabMine openMineTab() {
		TabHostAct tabs = (TabHostAct) driver.current();
		tabs.findViewById(R.id.ll_tab_mine).performClick();
		driver.runUntil(2000, null);
		// The tab's activity lives inside TabHostAct, and driver.current() returns the host, so
		// TabMine is taken from the host's manager.
		return (TabMine) tabs.activityManager.getCurrentActivity();
	}

	private TabMine signedInMineTab(String user, String password) {
		assertTrue(driver.signIn(user, password));
		TabMine mine = openMineTab();
		// Both conditions are needed: the check-in row is only read after user info has finished
		// loading.
		driver.runUntil(5000, () -> !mine.userInfoLoading && mine.checkinRow.isShown());
		return mine;
	}

	/** Taps a row of the tab and returns the screen it opened. */
	private Activity tap(TabMine mine, int row, String screen) {
		Activity before = driver.current();
		mine.findViewById(row).performClick();
		// Comparing with the screen that was on top before keeps the wait from returning the tab
		// host or an earlier page of the same class.
		driver.runUntil(5000, () -> driver.current() != before && driver.current().getClass().getSimpleName().equals(screen));
		return driver.current();
	}

	@Test
	public void theCheckInAddsPointsOncePerDayAndThenTheRowOpensTheTasks() {
		TabMine mine = signedInMineTab("demo", "demo123");
		assertEquals("每日签到", mine.checkinTipsText.getText().toString());
		mine.findViewById(R.id.ll_qiandao).performClick();
		// One check-in adds 5 points. The card and the store user both read 155 afterwards, and a
		// dialog reports the reward.
		driver.runUntil(5000, () -> mine.checkedInToday);
		assertEquals("金币积分: 155", mine.jifenText.getText().toString());
		assertTrue(mine.checkinTipsText.getText().toString().endsWith("日已签 - 查看所得金币"));
		assertTrue(ProgramDriver.visibleTexts(driver.latestDialog().getWindow().getDecorView()).contains("签到成功，获得5金币积分"));
		assertEquals("155", driver.api.store.first("users", "uid", "1").optString("jifen"));
		driver.latestDialog().dismiss();
		// Once checked in, the same row opens the tasks web page instead. The check-in request has
		// been sent exactly once.
		Activity tasks = tap(mine, R.id.ll_qiandao, "ZhuantiAct");
		assertTrue(tasks.getIntent().getStringExtra("url").endsWith("m/task.html"));
		assertEquals(1, driver.api.requests().stream().filter("my/user/qiandao"::equals).count());
	}

	@Test
	public void theCheckInWithoutABoundPhoneAsksToBindOne() {
		TabMine mine = signedInMineTab("lily", "lily2026");
		mine.findViewById(R.id.ll_qiandao).performClick();
		// This account has no bound phone, so check-in ends in a dialog instead of points. The
		// wait is for checkinInProgress to clear.
		driver.runUntil(5000, () -> !mine.checkinInProgress);
		assertTrue(ProgramDriver.visibleTexts(driver.latestDialog().getWindow().getDecorView()).contains("请先绑定手机号"));
		// Confirming opens the profile page on its phone setting, while checkedInToday stays false
		// and uid 2 keeps 20 points.
		driver.tapInDialog("positive_btn");
		Activity profile = driver.waitFor("ZhuantiAct", 5000);
		assertTrue(profile.getIntent().getStringExtra("url").endsWith("m/profile.html?openset=phone"));
		assertFalse(mine.checkedInToday);
		assertEquals("20", driver.api.store.first("users", "uid", "2").optString("jifen"));
	}

	@Test
	public void shortcutsOpenTheirScreensAndWebPagesAndAskVisitorsToSignIn() {
		// No sign-in here: the driver only goes through start-up, so the card is the visitor's.
		driver.startToMainTabs(30000);
		TabMine mine = openMineTab();
		List<String> card = ProgramDriver.visibleTexts(mine.getWindow().getDecorView());
		assertTrue(card.toString(), card.containsAll(List.of("未登录", "登录后享受更多服务", "金币: 0")));
		assertFalse(card.contains("退出登录"));
		// rows and pages are parallel arrays. Row i must open a web screen whose url ends with
		// pages[i].
		int[] rows = {R.id.ll_soft_setting, R.id.rl_about_us, R.id.rl_help, R.id.rl_hezuo};
		String[] pages = {"m/set.html", "m/join/about.html", "m/join/index.html", "m/join/together.html"};
		for (int i = 0; i < rows.length; i++) {
			Activity page = tap(mine, rows[i], "ZhuantiAct");
			assertTrue(page.getIntent().getStringExtra("url"), page.getIntent().getStringExtra("url").endsWith(pages[i]));
			// Each page is finished, so the next tap starts from the tab host again.
			page.finish();
		}
		tap(mine, R.id.ll_my_publish, "MyPost_New").finish();
		tap(mine, R.id.ll_my_scan, "MyVisitList_New").finish();
		// The favourites row and the user-info row both need sign-in, so a visitor lands on
		// LoginAct from each.
		Activity login = tap(mine, R.id.ll_my_favorite, "LoginAct");
		login.finish();
		tap(mine, R.id.rl_user_info_detail, "LoginAct");
	}

	@Test
	public void theSettingsPageClearsThePictureCaches() throws Exception {
		// External storage is marked mounted before the picture folders are used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One file goes in the picker's save dir and one in the image cache dir, and clearing must
		// delete both.
		File posted = new File(app.util.PicturePicker.getSaveDir(), "20260101120000_1.jpg");
		File cached = new File(AppConstants.IMAGE_CACHE_DIR, "shop.png");
		cached.getParentFile().mkdirs();
		assertTrue(posted.createNewFile() && cached.createNewFile());
		driver.startToMainTabs(30000);
		ZhuantiAct settings = (ZhuantiAct) tap(openMineTab(), R.id.ll_soft_setting, "ZhuantiAct");
		ZhuantiAct.JsBridge page = (ZhuantiAct.JsBridge) shadowOf(settings.webView).getJavascriptInterface("android");
		// The call goes straight through the settings page's JavaScript bridge rather than through
		// the web view.
		page.clearCache(); // the settings page's 清除缓存 button
		driver.runUntil(5000, () -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(posted.exists());
		assertFalse(cached.exists());
	}

	@Test
	public void signingOutAsksFirstThenEndsTheSessionAndShowsTheVisitorCard() {
		TabMine mine = signedInMineTab("demo", "demo123");
		// The session id is read before signing out, so its store record can be checked for
		// removal afterwards.
		String session = new PrefsStore(mine).get("userSessionID");
		mine.findViewById(R.id.ll_logout).performClick();
		assertTrue(ProgramDriver.visibleTexts(driver.latestDialog().getWindow().getDecorView()).contains("是否退出当前账号？"));
		// Declining the dialog keeps the user signed in, and the name stays on the card.
		driver.tapInDialog("negative_btn");
		assertEquals("demo", mine.userNameText.getText().toString());
		mine.findViewById(R.id.ll_logout).performClick();
		driver.tapInDialog("positive_btn");
		// Waits for both the loginout request and the removal of the session record from the
		// store.
		driver.runUntil(5000, () -> driver.api.requests().contains("public/loginout") && driver.api.store.first("sessions", "sessionid", session) == null);
		assertEquals("退出成功 ~", ShadowToast.getTextOfLatestToast());
		assertNull(driver.api.store.first("sessions", "sessionid", session));
		assertEquals("未登录", mine.userNameText.getText().toString());
		assertEquals("金币: 0", mine.jinbiText.getText().toString());
		// Signing out leaves the uid preference as an empty string.
		assertEquals("", new PrefsStore(mine).get("uid"));
		Activity login = tap(mine, R.id.rl_user_info_root, "LoginAct");
		// The login screen is told through the from extra that the Mine tab opened it.
		assertEquals("login_from_tab_mine", login.getIntent().getStringExtra("from"));
	}
}

/*
 * Sends PushSkipActivity intents carrying a push's extras and checks where it routes: to the named
 * screen with the extras passed on, or to a refusal toast with the main tabs left on top. Each
 * test starts from a driver already run to the main tabs. push() waits until the routing screen
 * has finished before the test looks at what came next.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A tapped push notification opens the screen its extras name (PushSkipActivity). */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
		// Every push lands on top of TabHostAct, which the refusal test later expects to still be
		// current.
		driver.startToMainTabs(30000);
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** The push's click intent as umeng hands it over: string extras, trimmed by the screen. */
	private Activity push(String... extras) {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.selmevia.www.PushSkipActivity");
		// Extras come in key/value pairs, and an odd trailing key is dropped; for example, three
		// strings put only the first pair.
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		Activity skip = driver.start(intent);
		// Accepted and refused pushes alike must finish the routing screen within 3 s, or the
		// assert fails.
		driver.runUntil(3000, skip::isFinishing);
		assertTrue(skip.isFinishing());
		return skip;
	}

	@Test
	public void aThreadPushOpensTheThread() {
		// The spaces around the target name check that the screen trims extras before matching
		// them.
		push("targetActivity", " ForumDetail ", "tid", "9001");
		Activity thread = driver.waitFor("ForumDetail", 5000);
		assertEquals("9001", thread.getIntent().getStringExtra("tid"));
		assertTrue(thread.getIntent().getBooleanExtra("isPush", false));
	}

	@Test
	public void aPageForTheSignedInUserOpensAfterTheAutoSignInAndForAnotherUserNot() {
		assertTrue(driver.signIn("demo", "demo123"));
		// With demo signed in, a page pushed for uid 2 is refused and nothing opens. The same push
		// for uid 1 opens, and its URL carries useruid=1.
		push("targetActivity", "AdWebviewAct", "uid", "2", "url", "https://app.example/m/notice.html");
		assertEquals("此用户已退出", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.current() instanceof TabHostAct);

		push("targetActivity", "AdWebviewAct", "uid", "1", "url", "https://app.example/m/notice.html");
		Activity page = driver.waitFor("AdWebviewAct", 5000);
		String url = shadowOf(HomeFeedTest.webViewOf(page.getWindow().getDecorView())).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://app.example/m/notice.html?"));
		assertTrue(url, url.contains("useruid=1"));
	}

	@Test
	public void pushesLackingWhatTheirScreenNeedsAreRefused() {
		// Each of these pushes names a known target but lacks its required extra, gives it blank,
		// or names no list; the last push has no target at all.
		push("targetActivity", "ForumDetail");
		assertEquals("无tid", ShadowToast.getTextOfLatestToast());
		push("targetActivity", "ShopDetailAct", "sid", "1001");
		assertEquals("无catid", ShadowToast.getTextOfLatestToast());
		push("targetActivity", "InfoDetail", "infoId", " ");
		assertEquals("无infoId", ShadowToast.getTextOfLatestToast());
		push("targetActivity", "PersonList", "parentId", "999", "subId", "0");
		assertEquals("无此分类列表", ShadowToast.getTextOfLatestToast());
		push("tid", "9001");
		assertEquals("无跳转的页面", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.current() instanceof TabHostAct);
	}
}

/*
 * Starts the app at its main tab host before each test and drives it with clicks and key events.
 * The tab buttons switch the screen that the host's activity manager reports as current. The
 * publish button shows a panel whose grid tiles open a web page or, when signed out, the sign-in
 * screen. The back key is checked in order: the first press hides the panel, and the second only
 * shows a press-again toast while the host keeps running.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main tabs' shell (TabHostAct) the home feed lives in: its tabs and the centre publish panel. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	private ProgramDriver driver;
	private TabHostAct tabs;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
		// Waits up to 30 s for the main tabs; the cast assumes the screen on top is the tab host.
		tabs = (TabHostAct) driver.startToMainTabs(30000);
	}

	@After
	public void tearDown() {
		driver.close();
	}

	private String tabScreen() {
		// Compares screens by simple class name, so assertions are plain strings such as
		// "TabMine".
		return tabs.activityManager.getCurrentActivity().getClass().getSimpleName();
	}

	@Test
	public void tabsShowTheirScreensAndThePanelOpensAPublishPage() {
		tabs.findViewById(R.id.ll_tab_shop).performClick();
		assertEquals("ShopShangou", tabScreen());
		tabs.findViewById(R.id.ll_tab_mine).performClick();
		assertEquals("TabMine", tabScreen());
		tabs.findViewById(R.id.ll_tab_home).performClick();
		assertEquals("TabHome", tabScreen());
		// Only the selected tab's view is visible; the others are gone.
		assertEquals(View.VISIBLE, tabs.tabViews.get(TabHostAct.TAB_HOME).getVisibility());
		assertEquals(View.GONE, tabs.tabViews.get(TabHostAct.TAB_MINE).getVisibility());

		tabs.publishButton.performClick();
		assertEquals(View.VISIBLE, tabs.postPanel.getVisibility());
		// Clicks the first tile, at position 0 with id 0.
		tabs.postGrid.performItemClick(tabs.postGrid.getChildAt(0), 0, 0);
		assertEquals("http://c.site.example/m/publish-1.html",
				driver.waitFor("PersonWebviewAct", 5000).getIntent().getStringExtra("url"));
		// Opening a page from a tile also clears the panel flag.
		assertFalse(tabs.postPanelShowing);
	}

	@Test
	public void signedOutForumTileAsksForSignInAndBackClosesThePanelThenAsksTwiceToLeave() {
		tabs.publishButton.performClick();
		// Position 6 is the seventh tile; while signed out it leads to the sign-in screen instead
		// of a page.
		tabs.postGrid.performItemClick(tabs.postGrid.getChildAt(6), 6, 6);
		driver.waitFor("LoginAct", 5000);
		assertEquals("LoginAct", driver.current().getClass().getSimpleName());
		driver.current().finish();
		// Once the sign-in screen is finished, resumeTop brings the tab host back to resumed, so
		// the publish button works again.
		driver.resumeTop();

		tabs.publishButton.performClick();
		// The same ACTION_DOWN event is sent twice. The first closes the panel, and only the
		// second reaches the exit hint.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tabs.dispatchKeyEvent(back);
		assertFalse(tabs.postPanelShowing);
		tabs.dispatchKeyEvent(back);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
		assertFalse(tabs.isFinishing());
	}
}

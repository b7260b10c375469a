/*
 * Checks the messages tab against the api store: unread badges, comment notices and their read
 * state, system notices, and private messages. Most tests start from `messagesTab`, which signs in
 * as demo, opens the tab and waits until its list is shown with no request in flight. `stateOf`
 * reads a notice's read or cleared state from the `noticeStates` records. The signed-out test
 * instead starts the tabs without signing in.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The messages tab: unread counts and badges, comment notices, system notices, private messages. */
@RunWith(RobolectricTestRunner.class)
public class MyMessagesTest {

	private ProgramDriver driver;
	private MineSteps steps;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
		steps = new MineSteps(driver);
	}

	@After
	public void tearDown() {
		driver.close();
	}

	private MyMsg_New messagesTab() {
		// `signedInTab` returns the activity of the tab picked by its id, here `ll_tab_msg`.
		MyMsg_New tab = (MyMsg_New) steps.signedInTab("demo", "demo123", R.id.ll_tab_msg);
		// Waits until the list is shown and `requesting` is false, meaning the first load has
		// finished.
		driver.runUntil(5000, () -> tab.listView.isShown() && !tab.requesting);
		return tab;
	}

	@Test
	public void theTabCountsWhatIsUnreadAndAReplyNoticeOpensTheReplyAsRead() {
		MyMsg_New tab = messagesTab();
		// The private-message and notification badges on this screen are checked separately from
		// the tab host's badge, which holds a larger total.
		assertEquals("1", tab.msgBadge.getText().toString());
		assertEquals("2", tab.notificationBadge.getText().toString());
		assertEquals("6", TabHostAct.instance.msgBadge.getText().toString());
		// The row found by the reply text must also show the replier's name and the quoted post.
		assertTrue(ProgramDriver.visibleTexts(steps.row(tab.listView, "已补充到一楼。")).containsAll(
				java.util.List.of("lily", "本拿比是周三收，谢谢整理！")));

		// `tapRow` runs inside `steps.after`, so the `ForumDetail` screen it opens is awaited and
		// returned.
		Activity thread = steps.after(() -> steps.tapRow(tab.listView, "已补充到一楼。"), "ForumDetail");
		// The notice carries both the thread id and the post id of the reply it opens.
		assertEquals("102", thread.getIntent().getStringExtra("tid"));
		assertEquals("2002", thread.getIntent().getStringExtra("pid"));
		// Opening the reply marks notice 2002 read on the server; the tab host badge then drops by
		// one, from 6 to 5.
		driver.runUntil(3000, () -> "read".equals(stateOf("2002")));
		assertEquals("5", TabHostAct.instance.msgBadge.getText().toString());
	}

	private String stateOf(String id) {
		org.json.JSONObject s = driver.api.store.first("noticeStates", "id", id);
		// Returns null when the notice has no state record.
		return s == null ? null : s.optString("state");
	}

	@Test
	public void commentNoticesAreAllMarkedReadOrCleared() {
		MyMsg_New tab = messagesTab();
		// `rightButton` opens `popupMenu`, which offers the mark-read and clear entries used here.
		tab.rightButton.performClick();
		tab.popupMenu.markReadLayout.performClick();
		driver.tapInDialog("positive_btn");
		assertTrue(steps.toast("设置成功"));
		assertEquals("read", stateOf("2003"));
		// Both notice ids, the plain one and the n-prefixed one, become read after a single
		// mark-read.
		assertEquals("read", stateOf("n501"));

		tab.rightButton.performClick();
		tab.popupMenu.clearLayout.performClick();
		driver.tapInDialog("positive_btn");
		assertTrue(steps.toast("评论通知已清空"));
		// Clearing stores the state "cleared" instead of deleting the record, and the list empties
		// down to its footer message.
		assertEquals("cleared", stateOf("2002"));
		assertTrue(tab.shownMessages.isEmpty());
		assertEquals("没有更多消息了", tab.footerText.getText().toString());
	}

	@Test
	public void aSystemNoticeIsReadInFullAndDeleted() {
		MyMsg_New tab = messagesTab();
		// `notificationLayout` opens the system notice list.
		MySystemMsgList list = (MySystemMsgList) steps.tap(tab.notificationLayout, "MySystemMsgList");
		Activity detail = steps.after(() -> steps.tapRow(list.listView, "论坛版规更新通知"), "SystemMsgDetail");
		// The detail shows the notice body through `loadDataWithBaseURL`; waiting for the shadow
		// to record that call means the body has arrived.
		driver.runUntil(5000, () -> shadowOf(((SystemMsgDetail) detail).webView).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(((SystemMsgDetail) detail).webView).getLastLoadDataWithBaseURL().data.contains("发帖须知"));
		// Opening the notice sets its stored status to "1".
		assertEquals("1", driver.api.store.first("systemNotices", "id", "602").optString("status"));
		detail.finish();
		driver.runUntil(1000, null);

		// `MineSteps.button` finds the "删除" button inside that row only.
		MineSteps.button(steps.row(list.listView, "欢迎加入，完善资料可获得金币"), "删除").performClick();
		driver.tapInDialog("positive_btn");
		// Waits first for the server record to go, then for the list to drop the row.
		driver.runUntil(5000, () -> driver.api.store.first("systemNotices", "id", "603") == null);
		driver.runUntil(2000, () -> MineSteps.find(list.listView, "欢迎加入，完善资料可获得金币") == null);
		assertNull(MineSteps.find(list.listView, "欢迎加入，完善资料可获得金币"));
	}

	@Test
	public void aConversationOpensAMessageIsSentAndTheConversationDeleted() {
		MyMsg_New tab = messagesTab();
		// `msgLayout` opens the conversation list.
		MyMsgList list = (MyMsgList) steps.tap(tab.msgLayout, "MyMsgList");
		assertTrue(ProgramDriver.visibleTexts(steps.row(list.listView, "lily")).contains("你好，沙发还在吗？"));
		Activity talk = steps.after(() -> steps.tapRow(list.listView, "lily"), "MsgDetail");
		// The conversation opens with the other user's uid in `touid`.
		assertEquals("2", talk.getIntent().getStringExtra("touid"));
		talk.finish();
		driver.runUntil(1000, null);

		Activity write = steps.tap(list.rightButton, "PostMsg");
		((EditText) write.findViewById(R.id.edit_username)).setText("lily");
		((EditText) write.findViewById(R.id.edit_content)).setText("还在的，周末可以来看。");
		// Sending from `PostMsg` ends on `MsgDetail`; `tap` waits for that screen.
		steps.tap(write.findViewById(R.id.tv_send), "MsgDetail");
		assertEquals("还在的，周末可以来看。", driver.api.store.first("pms", "fromuid", "1").optString("message"));
		// The current activity here is the `MsgDetail` that the send opened.
		driver.current().finish();
		driver.runUntil(1000, null);

		MineSteps.button(steps.row(list.listView, "lily"), "删除").performClick();
		driver.tapInDialog("positive_btn");
		driver.runUntil(5000, () -> MineSteps.find(list.listView, "lily") == null);
		// Deleting the conversation hides it for uid 1 only: `hidden_1` becomes "1", `hidden_2` is
		// untouched, and the record itself stays.
		assertEquals("1", driver.api.store.first("pms", "pmid", "701").optString("hidden_1"));
		assertEquals("", driver.api.store.first("pms", "pmid", "701").optString("hidden_2"));
	}

	@Test
	public void signedOutTheTabAsksForSignInAndLoadsNothing() {
		// No sign-in here; the tabs are started as a guest.
		TabHostAct tabs = (TabHostAct) driver.startToMainTabs(30000);
		tabs.findViewById(R.id.ll_tab_msg).performClick();
		driver.runUntil(2000, null);
		// The messages activity is taken from the tab host's activity manager, which holds the
		// activity of the shown tab.
		MyMsg_New tab = (MyMsg_New) tabs.activityManager.getCurrentActivity();
		assertTrue(tab.noLoginLayout.isShown());
		// No request path starting with "forum/" was made, so nothing was loaded for the guest.
		assertTrue(driver.api.requests().stream().noneMatch(a -> a.startsWith("forum/")));
		steps.tap(tab.loginText, "LoginAct");
	}
}

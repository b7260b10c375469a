package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A member's profile and dynamics from the forum, and a private message to the member. */
@RunWith(RobolectricTestRunner.class)
public class ZiliaoDetailTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	private List<String> texts(Activity a) {
		// Runs 300 ms of queued work first. Because this helper is also used inside runUntil
		// conditions, each poll advances the app as well as reading it.
		driver.runUntil(300, null);
		return ProgramDriver.visibleTexts(a.getWindow().getDecorView());
	}

	/** From the forum home's new threads, a tap on the first row's author (lily, the notice). */
	private ZiliaoDetail openAuthorFromTheForum() {
		TabHostAct tabs = (TabHostAct) driver.startToMainTabs(30000);
		driver.signIn("demo", "demo123");
		TabHome home = (TabHome) tabs.activityManager.getCurrentActivity();
		// The last child of ll_forum opens the forum home.
		home.ll_forum.getChildAt(home.ll_forum.getChildCount() - 1).performClick();
		driver.waitFor("ForumHome", 5000);
		// Waits until the static newPostsPage's page counter passes 1, then lets the list's views
		// settle.
		driver.runUntil(5000, () -> ForumHome.newPostsPage.page > 1);
		driver.runUntil(300, null);
		// findViewById returns the first tv_nickname in the list's view tree, which is the first
		// row's author.
		View author = ForumHome.newPostsPage.threadListView.findViewById(R.id.tv_nickname);
		assertEquals("lily", ((TextView) author).getText().toString());
		author.performClick();
		ZiliaoDetail profile = (ZiliaoDetail) driver.waitFor("ZiliaoDetail", 5000);
		driver.runUntil(5000, () -> texts(profile).contains("今天在基斯兰奴海滩看日落。"));
		return profile;
	}

	@Test
	public void theAuthorsProfileListsHerPostsAndTakesAPrivateMessage() throws Exception {
		// Must run before the profile opens, so the coin count asserted below is read from this
		// changed record.
		driver.api.store.first("users", "uid", "2").put("jinbi", "8");
		ZiliaoDetail profile = openAuthorFromTheForum();
		assertTrue(texts(profile).contains("lily"));
		// her coins and points as her record holds them
		assertEquals("8", profile.jinbicount_textview.getText().toString());
		assertEquals("20", profile.fengyecount_textview.getText().toString());
		// The post count comes from the store's threads with uid 2. Both the profile's count text
		// and its item list must equal it.
		int posts = driver.api.store.where("threads", "uid", "2").size();
		assertEquals(String.valueOf(posts), profile.huaticount_textview.getText().toString());
		assertEquals(posts, profile.items.size());
		assertTrue(profile.items.stream().anyMatch(i -> "高贵林两房公寓租金多少合理？".equals(i.getFax())));
		profile.findViewById(R.id.ll_send_msg).performClick();
		PostMsg form = (PostMsg) driver.waitFor("PostMsg", 5000);
		assertEquals("lily", ((EditText) form.findViewById(R.id.edit_username)).getText().toString());
		((EditText) form.findViewById(R.id.edit_content)).setText("你好，请问樱花在公园哪一段？");
		form.findViewById(R.id.tv_send).performClick();
		// A successful send opens the conversation with the recipient, uid 2, and the stored
		// message carries fromuid 1 and touid 2.
		Activity conversation = driver.waitFor("MsgDetail", 5000);
		assertEquals("发信成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", conversation.getIntent().getStringExtra("touid"));
		JSONObject pm = driver.api.store.first("pms", "message", "你好，请问樱花在公园哪一段？");
		assertEquals(List.of("1", "2"), List.of(pm.getString("fromuid"), pm.getString("touid")));
	}

	@Test
	public void aReportOfTheMemberIsFiledAfterTheConfirmation() throws Exception {
		ZiliaoDetail profile = openAuthorFromTheForum();
		profile.jubaoLayout.performClick();
		// Confirms the report dialog; the report is only filed after this tap.
		driver.tapInDialog("positive_btn");
		driver.runUntil(5000, () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		// The report record holds the reported member as userid and the reporter as uid.
		JSONObject report = driver.api.store.first("userReports", "userid", "2");
		assertEquals("1", report.getString("uid"));
	}

	@Test
	public void aMessageWithoutTextOrSentTooSoonIsRefused() {
		ZiliaoDetail profile = openAuthorFromTheForum();
		profile.findViewById(R.id.ll_send_msg).performClick();
		PostMsg form = (PostMsg) driver.waitFor("PostMsg", 5000);
		form.findViewById(R.id.tv_send).performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edit_username)).setText("");
		((EditText) form.findViewById(R.id.edit_content)).setText("你好");
		form.findViewById(R.id.tv_send).performClick();
		assertEquals("请填写收件人", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edit_username)).setText("nobody");
		form.findViewById(R.id.tv_send).performClick();
		driver.runUntil(5000, () -> "收件人不存在".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) form.findViewById(R.id.edit_username)).setText("lily");
		form.findViewById(R.id.tv_send).performClick();
		driver.waitFor("MsgDetail", 5000);
		// A second form is started directly for lily. Its send comes right after the first, so it
		// is refused as too fast, and only one message from uid 1 is stored.
		PostMsg again = (PostMsg) driver.start(new Intent(driver.current(), PostMsg.class).putExtra("username", "lily"));
		((EditText) again.findViewById(R.id.edit_content)).setText("再问一下");
		again.findViewById(R.id.tv_send).performClick();
		assertEquals("两次发送短消息太快，请稍后再发送", ShadowToast.getTextOfLatestToast());
		assertEquals(1, driver.api.store.where("pms", "fromuid", "1").size());
	}
}

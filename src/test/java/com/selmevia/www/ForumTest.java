/*
 * Drives the forum screens end to end under Robolectric through a ProgramDriver, which starts the
 * app, advances the main looper with runUntil and waitFor, signs users in and exposes an API whose
 * request log and record store the tests inspect. Each test reaches the forum from the home tab or
 * opens a screen by Intent from the activity on top. It then acts on views or on the thread page's
 * JavaScript bridge, and checks both what the screen shows (texts, toasts, dialogs) and the rows
 * the store holds. The thread page's web view is replaced by ShadowPostingWebView, which records
 * the address and form it posted.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** The forum from the home tab: boards, lists, a thread, posting, replying, dynamics, edits. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class ForumTest {

	/**
	 * Built anew for each test by setUp and closed by tearDown, so no test sees another's driver.
	 */
	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** The home tab's forum block ends in a "more" cell, which opens the forum home. */
	private ForumHome openForum() {
		// Up to 30 seconds for the launch; the tab host's current child activity is the home tab.
		TabHostAct tabs = (TabHostAct) driver.startToMainTabs(30000);
		TabHome home = (TabHome) tabs.activityManager.getCurrentActivity();
		// The forum block is filled from the response to the home index request, so the test waits
		// for that request and then 500 ms more for the cells to be added; clicking the last child
		// any earlier could hit a cell other than "more".
		driver.runUntil(5000, () -> driver.api.requests().contains("public/appindex"));
		driver.runUntil(500, null);
		home.ll_forum.getChildAt(home.ll_forum.getChildCount() - 1).performClick();
		ForumHome forum = (ForumHome) driver.waitFor("ForumHome", 5000);
		// newPostsPage is a static field; its page counter passing 1 is taken as the first page of
		// new threads having loaded.
		driver.runUntil(5000, () -> ForumHome.newPostsPage.page > 1);
		return forum;
	}

	/** Opens a screen as its callers do (an Intent from the screen on top) and waits for it. */
	private Activity open(Intent intent) {
		// The Intent is built on the Application context; setClassName re-targets it at the
		// current activity's package, and starting it from that activity puts the new screen on
		// top of the stack as a real caller would.
		driver.current().startActivity(intent.setClassName(driver.current(), intent.getComponent().getClassName()));
		return driver.waitFor(intent.getComponent().getShortClassName().replaceFirst(".*\\.", ""), 5000);
	}

	private Intent intent(Class<? extends Activity> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	private static ShadowPostingWebView web(ForumDetail detail) {
		// Works only because @Config installs ShadowPostingWebView; the extracted shadow holds
		// postedUrl and postedData for the thread page.
		return Shadow.extract(detail.mFaceBookView);
	}

	/** The thread page's script: what it tells the screen through the "android" bridge. */
	private static ForumDetail.JsBridge page(ForumDetail detail) {
		// The screen registers its bridge under the name "android"; the tests call its methods
		// directly in place of the page script.
		return (ForumDetail.JsBridge) web(detail).getJavascriptInterface("android");
	}

	private List<String> texts(Activity a) {
		// Lets pending posts and layouts run for 300 ms so the texts read include what just
		// arrived.
		driver.runUntil(300, null);
		return ProgramDriver.visibleTexts(a.getWindow().getDecorView());
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void boardsListTheirThreadsAndAThreadOpensItsPage() {
		ForumHome forum = openForum();
		assertTrue(texts(forum).contains("论坛发帖须知（请先阅读）"));
		forum.findViewById(R.id.tv_retie).performClick();
		// Switches to the hot tab and waits for its first rows.
		driver.runUntil(5000, () -> ForumHome.hotPostsPage.threads.size() > 0);
		int mostReplies = 0;
		// The hot list should lead with the most replied thread: the largest "replies" over every
		// stored thread is compared with the first row's getPhone field; a missing value counts as
		// "0" so parseInt never sees an empty string.
		for (JSONObject t : driver.api.store.all("threads")) {
			mostReplies = Math.max(mostReplies, Integer.parseInt(t.optString("replies", "0")));
		}
		assertEquals(String.valueOf(mostReplies), ForumHome.hotPostsPage.threads.get(0).getPhone());
		forum.findViewById(R.id.tv_bankuai).performClick();
		ListView boards = forum.sectionPage.listView;
		// More than four rows must be laid out so that getChildAt(1) and its fields exist.
		driver.runUntil(5000, () -> boards.getAdapter() != null && boards.getChildCount() > 4);
		assertEquals(View.GONE, forum.sectionPage.loadingLayout.getVisibility());
		View cityLife = boards.getChildAt(1);
		assertEquals("大温生活", ((TextView) cityLife.findViewById(R.id.tv_bankuai_name)).getText().toString());
		// The board's topic count must equal the number of stored threads with fid 2.
		assertEquals(String.valueOf(driver.api.store.where("threads", "fid", "2").size()),
				((TextView) cityLife.findViewById(R.id.tv_zhuti_num)).getText().toString());
		cityLife.performClick();
		ForumList list = (ForumList) driver.waitFor("ForumList", 5000);
		driver.runUntil(5000, () -> list.pageNum > 1);
		List<String> shown = texts(list);
		assertTrue(shown.contains("大温各市垃圾回收日一览"));
		// A thread from another board must not appear in this board's list.
		assertFalse(shown.contains("列治文No.3 Road新开的拉面店"));
		// Position 2 is clicked, and the assertion below expects it to open threads.get(0), the
		// list's first thread.
		list.listView.performItemClick(list.listView.getChildAt(2), 2, 0);
		ForumDetail detail = (ForumDetail) driver.waitFor("ForumDetail", 5000);
		// The thread page is fetched by POST; the trailing "&" keeps tid=10 from matching tid=105.
		assertTrue(web(detail).postedUrl.endsWith("/forum/viewthread.php"));
		assertTrue(web(detail).postedData.contains("tid=" + list.threads.get(0).getKind() + "&"));
	}

	@Test
	public void aThreadIsLikedOnceFavouritedAndReported() throws Exception {
		openForum();
		driver.signIn("demo", "demo123");
		ForumDetail detail = (ForumDetail) open(intent(ForumDetail.class).putExtra("tid", "105"));
		// Plays the page script reporting the thread's title and board, then a like count of 45.
		page(detail).saveBrowsing("今天斯坦利公园的樱花开了", "欢乐灌水", "");
		page(detail).recommend("45");
		driver.runUntil(300, null);
		detail.findViewById(R.id.rl_zan).performClick();
		driver.runUntil(5000, () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// One like raises the count from 45 to 46, both on screen and in the stored thread.
		assertEquals("46", ((TextView) detail.findViewById(R.id.tv_zan_num)).getText().toString());
		assertEquals("46", driver.api.store.first("threads", "tid", "105").getString("recommend"));
		// A second like is refused by a toast.
		detail.findViewById(R.id.rl_zan).performClick();
		driver.runUntil(3000, () -> "请不要重复点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请不要重复点赞", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.btn_more).performClick();
		// The more button shows mPopup; its favourite item stores a row for uid 1, the signed-in
		// user.
		detail.mPopup.getContentView().findViewById(R.id.shoucang).performClick();
		driver.runUntil(5000, () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("105", driver.api.store.first("forumFavorites", "uid", "1").getString("tid"));
		// The same popup stays in use for the report item.
		detail.mPopup.getContentView().findViewById(R.id.jubao).performClick();
		driver.runUntil(5000, () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("105", driver.api.store.first("forumReports", "uid", "1").getString("tid"));
	}

	@Test
	public void aPostedThreadOpensAndShowsInItsBoard() throws Exception {
		ForumHome forum = openForum();
		driver.signIn("lily", "lily2026");
		forum.findViewById(R.id.btn_publish).performClick();
		PostForumAct post = (PostForumAct) driver.waitFor("PostForumAct", 5000);
		// Posting from the forum home preselects this board, which the stored thread below records
		// as fid 48.
		assertEquals("欢乐灌水", post.themeNameText.getText().toString());
		post.titleEdit.setText("列治文周末农夫市集");
		post.contentEdit.setText("这周六列治文农夫市集开市，有本地蓝莓。");
		post.findViewById(R.id.btn_right).performClick();
		ForumDetail detail = (ForumDetail) driver.waitFor("ForumDetail", 5000);
		// The success dialog is read once the new thread's page has opened.
		assertEquals("发帖成功", text(driver.latestDialog(), R.id.tips_textview));
		JSONObject thread = driver.api.store.first("threads", "subject", "列治文周末农夫市集");
		// The thread belongs to fid 48 and uid 2, the signed-in user.
		assertEquals(List.of("48", "2", "这周六列治文农夫市集开市，有本地蓝莓。"),
				List.of(thread.getString("fid"), thread.getString("uid"), thread.getString("message")));
		// The screen that opens is the page of the thread just stored.
		assertTrue(web(detail).postedData.contains("tid=" + thread.getString("tid") + "&"));
		ForumList board = (ForumList) open(intent(ForumList.class).putExtra("fid", "48"));
		driver.runUntil(5000, () -> board.newThreads.size() > 0);
		// getNote of a board row holds the subject; the newest thread comes first.
		assertEquals("列治文周末农夫市集", board.newThreads.get(0).getNote());
	}

	@Test
	public void aReplyIsStoredWithItsThreadAndCountedOnThePage() throws Exception {
		openForum();
		driver.signIn("demo", "demo123");
		ForumDetail detail = (ForumDetail) open(intent(ForumDetail.class).putExtra("tid", "105"));
		// Plays the page script reporting one reply, shown as "1条评论".
		page(detail).setTitleANum("今天斯坦利公园的樱花开了", "1");
		driver.runUntil(300, null);
		assertTrue(texts(detail).contains("1条评论"));
		detail.findViewById(R.id.rl_pinglun).performClick();
		Dialog comment = driver.latestDialog();
		((EditText) comment.findViewById(R.id.input_info)).setText("樱花大道那边也开了");
		comment.findViewById(R.id.tv_send).performClick();
		// The reply is done once its request was made and the comment dialog has closed.
		driver.runUntil(5000, () -> driver.api.requests().contains("forum/postNewreply") && !comment.isShowing());
		JSONObject reply = driver.api.store.first("forumPosts", "message", "樱花大道那边也开了");
		// replypid "0" marks a reply to the thread itself rather than to another reply.
		assertEquals(List.of("105", "1", "0"), List.of(reply.getString("tid"), reply.getString("uid"), reply.getString("replypid")));
		// Storing the reply raises the thread's count from 1 to 2, and the page heading follows.
		assertEquals("2", driver.api.store.first("threads", "tid", "105").getString("replies"));
		assertEquals("回复成功", text(driver.latestDialog(), R.id.tips_textview));
		assertTrue(texts(detail).contains("2条评论"));
		// The screen hands the new reply to the page by loading a javascript: URL with the user's
		// uid, name, text, an empty field and the new pid.
		assertEquals("javascript:reply_success_new('1','demo','樱花大道那边也开了','','" + reply.getString("pid") + "')",
				web(detail).getLastLoadedUrl());
	}

	@Test
	public void aDynamicShowsOnItsAuthorsProfileButNotInTheForum() throws Exception {
		openForum();
		driver.signIn("lily", "lily2026");
		Activity choose = open(intent(ChoosePostTypeAct.class));
		// rl8 on the post type chooser leads to the dynamic composer.
		choose.findViewById(R.id.rl8).performClick();
		PostDongtaiAct post = (PostDongtaiAct) driver.waitFor("PostDongtaiAct", 5000);
		((EditText) post.findViewById(R.id.edit_content)).setText("周末去了格劳斯山");
		post.findViewById(R.id.btn_right).performClick();
		// The composer finishes itself after a successful post.
		driver.runUntil(5000, post::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject dynamic = driver.api.store.first("threads", "message", "周末去了格劳斯山");
		// A dynamic is stored as a thread in fid 88 with a fixed subject.
		assertEquals(List.of("88", "个人动态", "2"), List.of(dynamic.getString("fid"), dynamic.getString("subject"), dynamic.getString("uid")));
		Activity profile = open(intent(ZiliaoDetail.class).putExtra("uid", "2"));
		driver.runUntil(5000, () -> texts(profile).contains("周末去了格劳斯山"));
		assertTrue(texts(profile).contains("周末去了格劳斯山"));
		// Reloads the static new-threads page directly and lets its response arrive, then checks
		// that no row's tid (getKind) is the dynamic's.
		ForumHome.newPostsPage.loadThreads();
		driver.runUntil(3000, null);
		for (app.model.ContactItem row : ForumHome.newPostsPage.threads) {
			assertFalse(dynamic.getString("tid").equals(row.getKind()));
		}
	}

	@Test
	public void theAuthorEditsThreadAndReplyFromTheThreadPage() throws Exception {
		openForum();
		driver.signIn("lily", "lily2026");
		ForumDetail detail = (ForumDetail) open(intent(ForumDetail.class).putExtra("tid", "102"));
		// Plays the page script naming the thread's author as uid 2, the signed-in user.
		page(detail).setUserId("2");
		page(detail).editTiezi();
		PostForumAct edit = (PostForumAct) driver.waitFor("PostForumAct", 5000);
		// The editor opens filled with thread 102's title and board.
		assertEquals("大温各市垃圾回收日一览", edit.titleEdit.getText().toString());
		assertEquals("大温生活", edit.themeNameText.getText().toString());
		edit.contentEdit.setText("已更新：本拿比改为周四收。");
		edit.findViewById(R.id.btn_right).performClick();
		// Saving the edit opens the thread page again as a new activity.
		ForumDetail reopened = (ForumDetail) driver.waitFor("ForumDetail", 5000);
		assertEquals("帖子修改成功", text(driver.latestDialog(), R.id.tips_textview));
		assertEquals("已更新：本拿比改为周四收。", driver.api.store.first("threads", "tid", "102").getString("message"));
		// Reply 2002 is edited from the reopened page, whose editor shows the reply's current
		// text.
		page(reopened).editReply("2002");
		PostForumReplyAct replyEdit = (PostForumReplyAct) driver.waitFor("PostForumReplyAct", 5000);
		assertTrue(texts(replyEdit).contains("已补充到一楼。"));
		((EditText) replyEdit.findViewById(R.id.edit_content)).setText("已补充到一楼，谢谢提醒。");
		replyEdit.findViewById(R.id.btn_right).performClick();
		driver.waitFor("ForumDetail", 5000);
		assertEquals("回复修改成功", text(driver.latestDialog(), R.id.tips_textview));
		assertEquals("已补充到一楼，谢谢提醒。", driver.api.store.first("forumPosts", "pid", "2002").getString("message"));
	}

	@Test
	public void digestModeratorsAndRepliersHaveTheirLists() {
		ForumHome forum = openForum();
		// The filter opens a popup window; its row 1 leads to the digest pager.
		ForumHome.newPostsPage.filterText.performClick();
		ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		options.performItemClick(options.getChildAt(1), 1, 0);
		ForumDigestViewPager digest = (ForumDigestViewPager) driver.waitFor("ForumDigestViewPager", 5000);
		driver.runUntil(5000, () -> texts(digest).contains("今天斯坦利公园的樱花开了"));
		List<String> shown = texts(digest);
		assertTrue(shown.contains("大温各市垃圾回收日一览"));
		// The digest lists some threads but not every thread in the store.
		assertFalse(shown.contains("列治文No.3 Road新开的拉面店"));
		ForumList board = (ForumList) open(intent(ForumList.class).putExtra("fid", "2"));
		driver.runUntil(5000, () -> board.newThreads.size() > 0);
		// The board's moderator button lists its moderators, here including lily.
		board.findViewById(R.id.tv_banzhu).performClick();
		Activity moderators = driver.waitFor("BanzhuList", 5000);
		driver.runUntil(5000, () -> texts(moderators).contains("lily"));
		ForumDetail detail = (ForumDetail) open(intent(ForumDetail.class).putExtra("tid", "102"));
		page(detail).setUserId("2");
		// Lists the users who replied to thread 102: demo is there and lily is not.
		page(detail).allreplyuser();
		Activity repliers = driver.waitFor("ForumDetailAllReplayUser", 5000);
		driver.runUntil(5000, () -> texts(repliers).contains("demo"));
		assertFalse(texts(repliers).contains("lily"));
	}

	@Test
	public void theDynamicsSettingHidesTheFeedFromTheProfile() throws Exception {
		openForum();
		driver.signIn("lily", "lily2026");
		// the user leaves while the login asked for by a tap is on its way: no dialog follows
		app.util.PrefsStore prefs = new app.util.PrefsStore(driver.current());
		prefs.put("userSessionID", "");
		Activity left = open(intent(ForumSetting.class));
		left.findViewById(R.id.rl_dongtai_time).performClick();
		// The screen is finished before that login answers; settle then lets the queued work run.
		left.finish();
		driver.settle();
		// The login is over once a session id is stored again.
		driver.runUntil(5000, () -> !prefs.get("userSessionID").isEmpty());
		driver.runUntil(500, null);
		// Either no dialog was shown or the latest one is not the setting's choice dialog.
		assertTrue(driver.latestDialog() == null || driver.latestDialog().findViewById(R.id.ll_noshow) == null);
		Activity settings = open(intent(ForumSetting.class));
		settings.findViewById(R.id.rl_dongtai_time).performClick();
		// With a session in place the tap shows the choice dialog directly.
		driver.runUntil(3000, () -> driver.latestDialog() != null && driver.latestDialog().isShowing());
		// ll_noshow picks not showing the feed; positive_btn confirms.
		driver.tapInDialog("ll_noshow");
		driver.tapInDialog("positive_btn");
		driver.runUntil(5000, () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("不显示", ((TextView) settings.findViewById(R.id.tv_dongtai_time)).getText().toString());
		// The choice is stored on the user as dongtai "0".
		assertEquals("0", driver.api.store.first("users", "uid", "2").getString("dongtai"));
		Activity profile = open(intent(ZiliaoDetail.class).putExtra("uid", "2"));
		// The profile shows the hidden-feed notice and the user's name, but not the user's
		// dynamic.
		driver.runUntil(5000, () -> texts(profile).contains("当前用户不允许展示动态"));
		assertTrue(texts(profile).contains("lily"));
		assertFalse(texts(profile).contains("今天在基斯兰奴海滩看日落。"));
	}

	@Test
	public void emptyTextIsRefusedBeforeAnythingIsSent() {
		ForumHome forum = openForum();
		driver.signIn("demo", "demo123");
		forum.findViewById(R.id.btn_publish).performClick();
		PostForumAct post = (PostForumAct) driver.waitFor("PostForumAct", 5000);
		post.titleEdit.setText("只有标题");
		// A title with no content is refused by a toast.
		post.findViewById(R.id.btn_right).performClick();
		assertEquals("请填写你这一刻的想法", ShadowToast.getTextOfLatestToast());
		post.finish();
		ForumDetail detail = (ForumDetail) open(intent(ForumDetail.class).putExtra("tid", "103"));
		detail.findViewById(R.id.rl_pinglun).performClick();
		((EditText) driver.latestDialog().findViewById(R.id.input_info)).setText("   ");
		driver.latestDialog().findViewById(R.id.tv_send).performClick();
		assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
		// Gives any request the taps might have queued 500 ms to show before checking that neither
		// send was made.
		driver.runUntil(500, null);
		assertFalse(driver.api.requests().contains("forum/postThread"));
		assertFalse(driver.api.requests().contains("forum/postNewreply"));
	}

	@Test
	public void offlineTheWritingScreensCloseAtOnce() {
		driver.startToMainTabs(30000);
		// With no active network info the app sees itself offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (Class<? extends Activity> screen : List.of(PostForumAct.class, PostDongtaiAct.class)) {
			driver.current().startActivity(intent(screen));
			driver.runUntil(1000, null);
			// driver.started records launched screens in order; the last entry is the one just
			// started, which must already be destroyed.
			Activity post = driver.started.get(driver.started.size() - 1).get();
			assertEquals(screen, post.getClass());
			assertTrue(post.isDestroyed());
		}
	}

	@Test
	public void aThirdThreadWithinAnHourIsRefusedForOrdinaryMembers() throws Exception {
		// Adds a member with groupid 10, whom the test takes as ordinary.
		driver.api.store.add("users", new JSONObject().put("uid", "50").put("username", "mike").put("password", "mike2026")
				.put("avatar", "http://app.example/avatar/50.png").put("groupid", "10"));
		ForumHome forum = openForum();
		driver.signIn("mike", "mike2026");
		// Two threads are posted with content and no title; each new thread page is closed to
		// return to the forum home.
		for (String words : new String[] {"第一帖：求推荐本拿比牙医", "第二帖：求推荐列治文家庭医生"}) {
			forum.findViewById(R.id.btn_publish).performClick();
			PostForumAct post = (PostForumAct) driver.waitFor("PostForumAct", 5000);
			post.contentEdit.setText(words);
			post.findViewById(R.id.btn_right).performClick();
			driver.waitFor("ForumDetail", 5000).finish();
			driver.runUntil(300, null);
		}
		assertEquals(2, driver.api.store.where("threads", "uid", "50").size());
		// The third publish tap is refused by a toast before any composer opens, so the forum home
		// stays on top.
		forum.findViewById(R.id.btn_publish).performClick();
		driver.runUntil(1000, null);
		assertEquals("1个小时以内只能发2个主题帖", ShadowToast.getTextOfLatestToast());
		assertEquals(forum, driver.current());
	}

	@Test
	public void aDeletedThreadTakesNoMoreReplies() throws Exception {
		openForum();
		driver.signIn("demo", "demo123");
		ForumDetail detail = (ForumDetail) open(intent(ForumDetail.class).putExtra("tid", "104"));
		// Names uid 1, the signed-in user, as the author; deleteTiezi then asks for confirmation.
		page(detail).setUserId("1");
		page(detail).deleteTiezi();
		driver.runUntil(1000, null);
		driver.tapInDialog("positive_btn");
		driver.runUntil(5000, () -> driver.api.requests().contains("forum/deleteThread"));
		driver.runUntil(1000, null);
		// The thread is gone from the store once the delete request is answered.
		assertNull(driver.api.store.first("threads", "tid", "104"));
		// The thread page is opened again for the deleted tid, and a reply is tried from it.
		ForumDetail stale = (ForumDetail) open(intent(ForumDetail.class).putExtra("tid", "104"));
		stale.findViewById(R.id.rl_pinglun).performClick();
		((EditText) driver.latestDialog().findViewById(R.id.input_info)).setText("还在吗？");
		driver.latestDialog().findViewById(R.id.tv_send).performClick();
		driver.runUntil(5000, () -> "帖子不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("帖子不存在或已被删除", ShadowToast.getTextOfLatestToast());
		// The refused reply leaves no post stored for the thread.
		assertTrue(driver.api.store.where("forumPosts", "tid", "104").isEmpty());
	}
}

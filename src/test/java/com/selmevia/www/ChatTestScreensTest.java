/*
 * Robolectric tests of the websocket chat test screens. TestSocketUserLogin signs a test user in,
 * TestSocketFriendList shows that user's chats once the SocketManager connection is open, and
 * TestSocketChat sends and shows messages. A second user is played by Friend, a separate
 * WebSocketClient that queues every JSON frame it receives, so a test can check what the server
 * passed on. The fake server's store holds chat tokens, messages and hidden chats, which the tests
 * read to check the server side.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import socket.ApiConfig;
import socket.SocketManager;

/** The websocket chat test screens: a test user signs in, lists the chats, talks with another over the chat socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatTestScreensTest {

	private ProgramDriver driver;
	private MineSteps steps;
	/**
	 * Stays null unless a test connects the second user, which is why tearDown checks it first.
	 */
	private Friend friend;

	/** User b on another device: a chat socket client of its own, through the same proxy. */
	static final class Friend extends WebSocketClient {
		/**
		 * Frames arrive on the client's own thread and are taken on the test thread; the blocking
		 * queue hands them across.
		 */
		final LinkedBlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();

		Friend(String key) {
			// The key goes in the path of the socket address, and the client connects through the
			// same system proxy the app uses.
			super(URI.create("wss://ws.company.example:7557/" + key));
			ApiConfig.useSystemProxy(this);
		}

		JSONObject next(String type) throws Exception {
			// Frames of other types are dropped. Each poll waits up to eight seconds, so null
			// comes back only after eight quiet seconds.
			for (JSONObject f = frames.poll(8, TimeUnit.SECONDS); f != null; f = frames.poll(8, TimeUnit.SECONDS)) {
				if (f.optString("type").equals(type)) {
					return f;
				}
			}
			return null;
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String message) {
			try {
				frames.add(new JSONObject(message));
			} catch (Exception e) {
				// A frame that is not JSON fails on the client's thread.
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}

	@Before
	public void setUp() throws Exception {
		// a fresh app process has no chat connection yet (the static one outlives a test here)
		SocketManager.instance = null;
		driver = new ProgramDriver();
		steps = new MineSteps(driver);
	}

	@After
	public void tearDown() {
		if (friend != null) {
			friend.close();
		}
		if (SocketManager.getInstance() != null) {
			SocketManager.getInstance().disconnect();
		}
		driver.close();
	}

	/** The test sign-in screen → the chat list of the user of a sign-in button, once the socket is open. */
	private TestSocketFriendList chatsOf(int loginButton) {
		Activity top = driver.startToMainTabs(30000);
		Activity login = steps.after(() -> top.startActivity(new Intent(top, TestSocketUserLogin.class)), "TestSocketUserLogin");
		TestSocketFriendList list = (TestSocketFriendList) steps.tap(login.findViewById(loginButton), "TestSocketFriendList");
		// Waits for both an open socket and at least one list row, so callers can tap the first
		// row.
		driver.runUntil(8000, () -> SocketManager.getInstance().isConnected() && list.friendListView.getChildCount() > 0);
		return list;
	}

	private TestSocketChat openChat(TestSocketFriendList list) {
		TestSocketChat chat = (TestSocketChat) steps.tap(list.friendListView.getChildAt(0), "TestSocketChat");
		// The chat is ready once loading is over and its history holds at least one message.
		driver.runUntil(5000, () -> !chat.loading && chat.chatItems.size() > 0);
		return chat;
	}

	private void send(TestSocketChat chat, String text) {
		((EditText) chat.findViewById(R.id.edit_chatMsg)).setText(text);
		chat.findViewById(R.id.tv_send).performClick();
		// Running the loop for a second lets the send go out and the screen update.
		driver.runUntil(1000, null);
	}

	@Test
	public void userAChatsWithUserBOverTheSocket() throws Exception {
		TestSocketFriendList list = chatsOf(R.id.login_btn_a);
		// The first row shows user b as offline, with the chat's last message.
		assertTrue(ProgramDriver.visibleTexts(list.friendListView.getChildAt(0)).containsAll(java.util.List.of("用户b", "离线", "好啊，十点海港见。")));
		TestSocketChat chat = openChat(list);
		assertEquals("周末一起去列治文吃早茶？", chat.chatItems.get(0).getMsg());
		// isLeft marks a message from the other user, as the friend's message later in this test
		// also is.
		assertTrue(chat.chatItems.get(0).isLeft());

		friend = new Friend("Er0Itx7tgGhZ");
		assertTrue(friend.connectBlocking(8, TimeUnit.SECONDS));
		// The friend connecting turns the chat header to online.
		driver.runUntil(5000, () -> chat.nickNameView.getText().toString().endsWith("在线"));
		assertEquals("a-用户b:在线", chat.nickNameView.getText().toString());

		send(chat, "收到，明天见");
		JSONObject delivered = friend.next("msg");
		assertNotNull(delivered);
		assertEquals("收到，明天见", delivered.getJSONObject("data").getString("msg"));
		// The delivered frame names the signed-in user, uid 1, as its sender.
		assertEquals("1", delivered.getJSONObject("data").getString("fromUid"));

		// The friend sends with the token the store keeps under "2:1", from uid 2 to uid 1.
		friend.send(new JSONObject().put("chatToken", driver.api.store.object("chatTokens").getString("2:1"))
				.put("msg", "十点见").put("fromUid", "2").put("toUid", "1").toString());
		driver.runUntil(5000, () -> "十点见".equals(chat.chatItems.get(chat.chatItems.size() - 1).getMsg()));
		assertTrue(chat.chatItems.get(chat.chatItems.size() - 1).isLeft());
		// Showing the message makes the app send the friend a read frame, and the store marks the
		// message read.
		assertEquals("1", friend.next("read").getString("data"));
		assertEquals("1", driver.api.store.first("chatMessages", "msg", "十点见").getString("read"));
	}

	@Test
	public void aMessageSentWhileDisconnectedIsMarkedForRetryAndAnEmptyOneRefused() {
		TestSocketChat chat = openChat(chatsOf(R.id.login_btn_a));
		send(chat, "");
		// An empty message is refused with a toast before anything is sent.
		assertTrue(steps.toast("输入不能为空"));
		chat.findViewById(R.id.tv_disconnect).performClick();
		driver.runUntil(5000, () -> !SocketManager.getInstance().isConnected());
		send(chat, "在吗？");
		// Sent while disconnected, the message stays in the list but is marked as failed, and the
		// server never stores it.
		driver.runUntil(3000, () -> !chat.chatItems.get(chat.chatItems.size() - 1).isSendSuccess());
		assertFalse(chat.chatItems.get(chat.chatItems.size() - 1).isSendSuccess());
		assertTrue(driver.api.store.where("chatMessages", "msg", "在吗？").isEmpty());

		chat.findViewById(R.id.tv_reconnect).performClick();
		driver.runUntil(8000, () -> SocketManager.getInstance().isConnected());
		assertTrue(SocketManager.getInstance().isConnected());
	}

	@Test
	public void aUserWithoutChatsListsTheOtherTestUsersAndSeesThemComeOnline() throws Exception {
		TestSocketFriendList list = chatsOf(R.id.login_btn_c);
		// A user with no chats is shown the other two test users.
		assertEquals(2, list.friendItems.size());
		friend = new Friend("Er0Itx7tgGhZ");
		assertTrue(friend.connectBlocking(8, TimeUnit.SECONDS));
		// The second item is user b, whose online field turns to "1" when the friend connects.
		driver.runUntil(5000, () -> "1".equals(list.friendItems.get(1).getOnline()));
		assertEquals("用户b", list.friendItems.get(1).getNickname());
		assertEquals("1", list.friendItems.get(1).getOnline());
	}

	@Test
	public void aChatIsRemovedFromTheList() {
		TestSocketFriendList list = chatsOf(R.id.login_btn_a);
		RecyclerView rows = list.friendListView;
		rows.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		// Deleting asks for confirmation first; once it is confirmed, the store records the chat
		// with uid 2 as hidden.
		driver.tapInDialog("positive_btn");
		assertTrue(steps.toast("删除成功"));
		assertEquals(0, list.friendItems.size());
		assertNotNull(driver.api.store.first("chatHidden", "toUid", "2"));
	}
}

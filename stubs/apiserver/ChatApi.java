/*
 * Stand-in for the chat service of the websocket test screens (J41): the chat socket
 * (wss://ws.company.example:7557/<login key>, a Java-WebSocket WebSocketServer) and its HTTPS
 * list API (https://chat.example:7557/ and https://api.example:7557/, ?action=chatList,
 * getChatRecords, delChatMember), all on 127.0.0.1. The code's host names stay: the JVM's https
 * proxy (https.proxyHost/Port) names a small CONNECT proxy here that tunnels those hosts to the
 * two servers, as the HTTP proxy does for the web API. Both servers present the certificate of
 * seed/chat-tls.p12 (made with keytool for the three host names), which the JVM's default trust
 * store is extended with.
 *
 * Data: "chatUsers" (uid, nickname, key: the login key the socket url carries), "chatTokens"
 * (the chat token of each user for each friend, "uid:frienduid"), "chatMessages" (id, fromUid,
 * toUid, msg, time in seconds, read) and "chatHidden" (uid, toUid: friends removed from a list).
 * A sent message is checked (its sender is the socket's user, its token the pair's), kept and
 * handed to the friend's open sockets ({"type":"msg","data":{...}}); {"command":"read"} marks the
 * friend's messages read and tells the friend ({"type":"read","data":uid}); who comes and goes is
 * told to the others ({"type":"state","uid":..,"online":"1"/"0"}).
 */
package apiserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class ChatApi {

	static final char[] PASSWORD = "standin".toCharArray();
	static final int PORT = 7557;
	static final String SOCKET_HOST = "ws.company.example";
	static final String[] API_HOSTS = {"chat.example", "api.example"};

	/** The servers of the newest API stand-in; the ones before are stopped. */
	private static ChatApi current;
	private static SSLContext serverTls;

	final Store store;
	final ServerSocket proxy;
	HttpsServer https;
	ChatSocket socket;

	private ChatApi(Store store, ServerSocket proxy) {
		this.store = store;
		this.proxy = proxy;
	}

	static synchronized void register(ApiServer api) {
		try {
			if (serverTls == null) {
				serverTls = trustCertificate();
			}
			if (current != null) {
				current.stop();
			}
			current = new ChatApi(api.store, new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
			daemon(current::acceptTunnels);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(current.proxy.getLocalPort()));
		} catch (Exception e) {
			throw new IllegalStateException("chat stand-in: " + e, e);
		}
	}

	/**
	 * Loads the stand-in's key for its servers and adds its certificate to the JVM's default trust
	 * (a copy of the default trust store with it, named by javax.net.ssl.trustStore).
	 */
	static SSLContext trustCertificate() throws Exception {
		KeyStore key = KeyStore.getInstance("PKCS12");
		try (InputStream in = ChatApi.class.getResourceAsStream("seed/chat-tls.p12")) {
			key.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(key, PASSWORD);
		SSLContext server = SSLContext.getInstance("TLS");
		server.init(kmf.getKeyManagers(), null, null);

		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
		if (cacerts.isFile()) {
			try (InputStream in = new FileInputStream(cacerts)) {
				trust.load(in, null);
			}
		} else {
			trust.load(null, null);
		}
		Certificate cert = key.getCertificate("chat");
		trust.setCertificateEntry("chat-stand-in", cert);
		File file = File.createTempFile("chat-trust", ".p12");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			trust.store(out, PASSWORD);
		}
		System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
		System.setProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(client);
		return server;
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r, "chat-stand-in");
		t.setDaemon(true);
		t.start();
	}

	static ExecutorService daemonPool() {
		return Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "chat-stand-in");
			t.setDaemon(true);
			return t;
		});
	}

	synchronized void stop() {
		try {
			proxy.close();
			if (https != null) {
				https.stop(0);
			}
			if (socket != null) {
				socket.stop(100);
			}
		} catch (Exception e) {
			System.out.println("print info chat stand-in stop " + e);
		}
	}

	/** The local port a tunnel to host:port leads to, the servers started on first use; -1 if none. */
	synchronized int target(String host, int port) throws Exception {
		if (port != PORT) {
			return -1;
		}
		if (host.equals(SOCKET_HOST)) {
			if (socket == null) {
				socket = new ChatSocket();
				socket.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(serverTls, daemonPool()));
				daemon(socket);
				socket.started.await();
			}
			return socket.getPort();
		}
		for (String h : API_HOSTS) {
			if (h.equals(host)) {
				if (https == null) {
					https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
					https.setHttpsConfigurator(new HttpsConfigurator(serverTls));
					https.createContext("/", this::serveApi);
					https.setExecutor(daemonPool());
					https.start();
				}
				return https.getAddress().getPort();
			}
		}
		return -1;
	}

	/** The CONNECT proxy: "CONNECT host:port" opens a tunnel to the server standing in for it. */
	void acceptTunnels() {
		while (!proxy.isClosed()) {
			try {
				Socket in = proxy.accept();
				daemon(() -> tunnel(in));
			} catch (IOException e) {
				return;
			}
		}
	}

	void tunnel(Socket in) {
		try {
			InputStream from = in.getInputStream();
			String head = readHead(from);
			String[] request = head.split("\r\n")[0].split(" ");
			String[] hostPort = request.length > 1 ? request[1].split(":") : new String[0];
			int port = request[0].equals("CONNECT") && hostPort.length == 2 ? target(hostPort[0], Integer.parseInt(hostPort[1])) : -1;
			OutputStream to = in.getOutputStream();
			if (port < 0) {
				to.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				in.close();
				return;
			}
			Socket out = new Socket(InetAddress.getLoopbackAddress(), port);
			to.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			to.flush();
			daemon(() -> pipe(from, out));
			pipe(out.getInputStream(), in);
		} catch (Exception e) {
			try {
				in.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
	}

	static String readHead(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			head.append((char) c);
			if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
				break;
			}
		}
		return head.toString();
	}

	static void pipe(InputStream from, Socket to) {
		try {
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = from.read(buf)) > 0) {
				out.write(buf, 0, n);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			try {
				to.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
	}

	JSONObject user(String key) {
		return key.isEmpty() ? null : store.first("chatUsers", "key", key);
	}

	static String pair(String a, String b) {
		return a + ":" + b;
	}

	List<JSONObject> between(String a, String b) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : store.all("chatMessages")) {
			if ((m.optString("fromUid").equals(a) && m.optString("toUid").equals(b))
					|| (m.optString("fromUid").equals(b) && m.optString("toUid").equals(a))) {
				out.add(m);
			}
		}
		out.sort((x, y) -> Long.compare(x.optLong("id"), y.optLong("id")));
		return out;
	}

	static JSONObject row(JSONObject m) throws Exception {
		return new JSONObject().put("id", m.optString("id")).put("msg", m.optString("msg"))
				.put("fromUid", m.optString("fromUid")).put("toUid", m.optString("toUid"))
				.put("read", m.optString("read", "0"))
				.put("createTimeStr", MsgApi.time(m.optLong("time"), "MM-dd HH:mm"));
	}

	boolean hidden(String uid, String friend) {
		for (JSONObject h : store.where("chatHidden", "uid", uid)) {
			if (h.optString("toUid").equals(friend)) {
				return true;
			}
		}
		return false;
	}

	/** The HTTPS list API: the action and the login token in the query, the rest in the form. */
	void serveApi(com.sun.net.httpserver.HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			Map<String, String> params = new HashMap<String, String>();
			ApiServer.parseForm(exchange.getRequestURI().getRawQuery(), params);
			ApiServer.parseForm(new String(ApiServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
			answer = answer(params);
		} catch (Exception e) {
			answer = ApiServer.error(String.valueOf(e));
		}
		byte[] data = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}

	JSONObject answer(Map<String, String> params) throws Exception {
		String action = params.getOrDefault("action", "");
		JSONObject me = user(params.getOrDefault("token", ""));
		if (me == null) {
			return ApiServer.error("token无效，请重新登录");
		}
		String uid = me.optString("uid");
		String friend = params.getOrDefault("toUid", "");
		switch (action) {
			case "chatList": {
				JSONArray list = new JSONArray();
				for (JSONObject u : store.all("chatUsers")) {
					String other = u.optString("uid");
					List<JSONObject> talk = between(uid, other);
					if (other.equals(uid) || talk.isEmpty() || hidden(uid, other)) {
						continue;
					}
					list.put(new JSONObject().put("uid", other).put("nickname", u.optString("nickname"))
							.put("chatToken", store.object("chatTokens").optString(pair(uid, other)))
							.put("online", socket != null && socket.online(other) ? "1" : "0")
							.put("lastMsg", row(talk.get(talk.size() - 1))));
				}
				return ApiServer.ok().put("list", list);
			}
			case "getChatRecords": {
				List<JSONObject> talk = between(uid, friend);
				String before = params.getOrDefault("lastPageFirstId", "");
				List<JSONObject> older = new ArrayList<JSONObject>();
				for (JSONObject m : talk) {
					if (before.isEmpty() || m.optLong("id") < Long.parseLong(before)) {
						older.add(m);
					}
				}
				int size = Math.max(1, Integer.parseInt(params.getOrDefault("pagesize", "15")));
				JSONArray list = new JSONArray();
				for (JSONObject m : older.subList(Math.max(0, older.size() - size), older.size())) {
					list.put(row(m));
				}
				return ApiServer.ok().put("list", list);
			}
			case "delChatMember": {
				if (store.first("chatUsers", "uid", friend) == null) {
					return ApiServer.error("好友不存在");
				}
				if (!hidden(uid, friend)) {
					store.add("chatHidden", new JSONObject().put("uid", uid).put("toUid", friend));
				}
				return ApiServer.ok();
			}
			default:
				return ApiServer.error("unknown action " + action);
		}
	}

	/** The chat socket: one connection per signed-in test user, named by the url's login key. */
	final class ChatSocket extends WebSocketServer {
		final java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);

		ChatSocket() {
			super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		}

		boolean online(String uid) {
			for (WebSocket c : getConnections()) {
				JSONObject u = c.getAttachment();
				if (u != null && u.optString("uid").equals(uid)) {
					return true;
				}
			}
			return false;
		}

		void sendTo(String uid, JSONObject frame) {
			for (WebSocket c : getConnections()) {
				JSONObject u = c.getAttachment();
				if (u != null && u.optString("uid").equals(uid) && c.isOpen()) {
					c.send(frame.toString());
				}
			}
		}

		void tellOthers(WebSocket from, String uid, String online) {
			try {
				JSONObject state = new JSONObject().put("type", "state").put("uid", uid).put("online", online);
				for (WebSocket c : getConnections()) {
					if (c != from && c.isOpen()) {
						c.send(state.toString());
					}
				}
			} catch (Exception e) {
				System.out.println("print info chat stand-in state " + e);
			}
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			JSONObject u = user(handshake.getResourceDescriptor().replaceFirst("^/", ""));
			if (u == null) {
				conn.close(4001, "unknown login key");
				return;
			}
			conn.setAttachment(u);
			tellOthers(conn, u.optString("uid"), "1");
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			JSONObject u = conn.getAttachment();
			if (u != null && !online(u.optString("uid"))) {
				tellOthers(conn, u.optString("uid"), "0");
			}
		}

		@Override
		public void onMessage(WebSocket conn, String text) {
			JSONObject me = conn.getAttachment();
			try {
				JSONObject in = new JSONObject(text);
				String uid = me.optString("uid");
				String friend = in.optString("toUid");
				if (in.optString("command").equals("read")) {
					for (JSONObject m : between(uid, friend)) {
						if (m.optString("toUid").equals(uid)) {
							m.put("read", "1");
						}
					}
					sendTo(friend, new JSONObject().put("type", "read").put("data", uid));
					return;
				}
				if (!in.optString("fromUid").equals(uid) || store.first("chatUsers", "uid", friend) == null
						|| !in.optString("chatToken").equals(store.object("chatTokens").optString(pair(uid, friend)))
						|| in.optString("msg").trim().isEmpty()) {
					conn.send(new JSONObject().put("type", "error").put("data", in.optString("id")).toString());
					return;
				}
				JSONObject m = store.add("chatMessages", new JSONObject().put("id", store.newId()).put("fromUid", uid)
						.put("toUid", friend).put("msg", in.optString("msg")).put("time", Store.now()).put("read", "0"));
				synchronized (store) {
					JSONArray hiddenList = store.list("chatHidden");
					for (int i = hiddenList.length() - 1; i >= 0; i--) {
						JSONObject h = hiddenList.optJSONObject(i);
						if (h != null && pair(h.optString("uid"), h.optString("toUid")).matches(pair(uid, friend) + "|" + pair(friend, uid))) {
							hiddenList.remove(i);
						}
					}
				}
				sendTo(friend, new JSONObject().put("type", "msg").put("data", row(m)));
			} catch (Exception e) {
				conn.send("{\"type\":\"error\"}");
			}
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			System.out.println("print info chat stand-in socket error " + ex);
		}

		@Override
		public void onStart() {
			started.countDown();
		}
	}
}

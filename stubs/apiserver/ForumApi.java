/*
 * Part of the stand-in for the app's web API server: the forum (boards, thread lists, digest,
 * posting, replying, editing, favourites, likes, reports, moderators, repliers), the personal
 * dynamics and profile feed, the dynamics setting and private messages.
 *
 * Data: "forumBoards" (fid, name, description, pic, moderators: uids); the threads are the
 * "threads" collection the home tab and the search read too (tid, fid, subject, uid, username,
 * dateline in seconds, views, replies, recommend, attachs; the forum adds pid of the first post,
 * typeid, message, lastpost, digest, displayorder, highlight, weeknew), and seed/forum.json's
 * "forumThreads" join it at start; "forumPosts" (the replies: pid, tid, uid, username, message,
 * dateline, replypid, replyuid, attachs), "forumFavorites", "forumLikes", "forumReports",
 * "userReports" (uid + tid/pid/userid) and "pms" (pmid, fromuid, fromusername, touid,
 * tousername, message, dateline). A reply counts in its thread's replies; board counts are
 * counted from the stored records. A thread's displayorder 3 is a notice shown
 * on the forum home (gonggao), 2 a site-wide sticky (quanban), 1 a board sticky (fenban). Personal
 * dynamics are threads of board 88, listed only on their author's profile.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ForumApi {

	/** The board personal dynamics are posted to (PostDongtaiAct's fid). */
	static final String DYNAMIC_FID = "88";
	/** Rows of a thread list page; the app takes a shorter page as the last. */
	static final int THREAD_PAGE = 40;
	static final int MEMBER_PAGE = 20;
	static final int FEED_PAGE = 5;

	private ForumApi() {
	}

	/** A time in seconds as the thread lists show it. */
	static String shown(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	static int num(JSONObject o, String field) {
		try {
			return Integer.parseInt(o.optString(field, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static JSONObject board(Store store, String fid) {
		return store.first("forumBoards", "fid", fid);
	}

	/** A thread as the lists read it (ForumHomeView, ForumList, ForumDigestView, ZiliaoDetail). */
	static JSONObject row(Store store, JSONObject t) throws Exception {
		JSONObject author = store.first("users", "uid", t.optString("uid"));
		String message = t.optString("message");
		JSONArray attachs = t.optJSONArray("attachs");
		return new JSONObject()
				.put("tid", t.getString("tid"))
				.put("fid", t.optString("fid"))
				.put("typeid", t.optString("typeid", "0"))
				.put("authorid", t.optString("uid"))
				.put("author", t.optString("username"))
				.put("avatar", author == null ? t.optString("avatar") : author.optString("avatar"))
				.put("groupid", author == null ? "0" : author.optString("groupid", "0"))
				.put("dateline", shown(t.optLong("dateline")))
				.put("subject", t.optString("subject"))
				.put("description", message.length() > 100 ? message.substring(0, 100) : message)
				.put("replies", t.optString("replies", "0"))
				.put("views", t.optString("views", "0"))
				.put("recommend", t.optString("recommend", "0"))
				.put("digest", t.optString("digest", "0"))
				.put("displayorder", t.optString("displayorder", "0"))
				.put("highlight", t.optString("highlight", "0"))
				.put("weeknew", t.optString("weeknew", "0"))
				.put("attachs", attachs == null || attachs.length() == 0 ? JSONObject.NULL : attachs);
	}

	static JSONArray rows(Store store, List<JSONObject> threads, int page, int size) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray one = Store.page(threads, page, size);
		for (int i = 0; i < one.length(); i++) {
			out.put(row(store, one.getJSONObject(i)));
		}
		return out;
	}

	/** Threads of a board ("", "0" or an unknown board: every board), dynamics left out. */
	static List<JSONObject> threadsOf(Store store, String fid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		boolean all = board(store, fid) == null;
		for (JSONObject t : store.all("threads")) {
			String f = t.optString("fid");
			if (all ? !f.equals(DYNAMIC_FID) : f.equals(fid)) {
				out.add(t);
			}
		}
		return out;
	}

	/** The threads of one display order, as the JSON text forum_top carries. */
	static String top(Store store, List<JSONObject> threads, String displayorder) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject t : threads) {
			if (t.optString("displayorder").equals(displayorder)) {
				out.put(new JSONObject().put("tid", t.getString("tid")).put("fid", t.optString("fid"))
						.put("subject", t.optString("subject")));
			}
		}
		return out.toString();
	}

	static JSONObject owned(JSONObject record, JSONObject user) {
		return record != null && record.optString("uid").equals(user.optString("uid")) ? record : null;
	}

	/** "a|b" (new pictures) or "a@#@aid|b@#@aid" (an edit's kept and new pictures) as attachs. */
	static JSONArray attachs(Store store, String pics) throws Exception {
		JSONArray out = new JSONArray();
		for (String piece : pics.split("\\|")) {
			if (piece.trim().isEmpty()) {
				continue;
			}
			String[] p = piece.split("@#@");
			String url = p[0].startsWith("http") ? p[0] : "http://app.example/forum/attach/" + p[0];
			String aid = p.length > 1 && !p[1].equals("0") ? p[1] : store.newId();
			out.put(new JSONObject().put("aid", aid).put("attachment", url).put("small_attachment", url));
		}
		return out;
	}

	static JSONObject member(JSONObject user) throws Exception {
		return new JSONObject().put("uid", user.getString("uid")).put("username", user.optString("username"))
				.put("avatar", user.optString("avatar")).put("credits", user.optString("credits", "0"));
	}

	/** A new thread record of the user's, first post included. */
	static JSONObject thread(Store store, String tid, String fid, String typeid, JSONObject user, String subject,
			String message, String pics) throws Exception {
		long time = Store.now();
		return new JSONObject().put("tid", tid).put("pid", store.newId()).put("fid", fid)
				.put("typeid", typeid.isEmpty() ? "0" : typeid).put("uid", user.getString("uid"))
				.put("username", user.optString("username")).put("avatar", user.optString("avatar"))
				.put("subject", subject).put("message", message).put("dateline", time).put("lastpost", time)
				.put("views", "0").put("replies", "0").put("recommend", "0").put("digest", "0")
				.put("displayorder", "0").put("highlight", "0").put("weeknew", "0").put("attachs", attachs(store, pics));
	}

	static void register(final ApiServer api) {
		final Store store = api.store;
		// the forum's own seed threads join the threads the home tab and the search list
		for (JSONObject t : store.all("forumThreads")) {
			if (store.first("threads", "tid", t.optString("tid")) == null) {
				store.add("threads", t);
			}
		}

		// the boards
		api.route("forum/forumfield", r -> {
			JSONArray res = new JSONArray();
			for (JSONObject b : store.all("forumBoards")) {
				List<JSONObject> threads = threadsOf(store, b.getString("fid"));
				int posts = threads.size();
				for (JSONObject t : threads) {
					posts += num(t, "replies");
				}
				res.put(new JSONObject().put("fid", b.getString("fid")).put("name", b.optString("name"))
						.put("description", b.optString("description")).put("pic", b.optString("pic"))
						.put("threads", String.valueOf(threads.size())).put("posts", String.valueOf(posts)));
			}
			return ApiServer.ok().put("res", res);
		});

		// a board's (or every board's) threads: type 1 new, 2 hot; orderby 1 posted, 2 replied,
		// 3 stickies first then replied
		api.route("forum/forumdisplay5.7", r -> {
			String fid = r.get("fid");
			List<JSONObject> threads = threadsOf(store, fid);
			Comparator<JSONObject> order;
			if (r.get("type").equals("2")) {
				order = Comparator.comparingInt((JSONObject t) -> num(t, "replies"))
						.thenComparingInt(t -> num(t, "views")).reversed();
			} else if (r.get("orderby").equals("1")) {
				order = Comparator.comparingLong((JSONObject t) -> t.optLong("dateline")).reversed();
			} else if (r.get("orderby").equals("2")) {
				order = Comparator.comparingLong((JSONObject t) -> t.optLong("lastpost", t.optLong("dateline"))).reversed();
			} else {
				order = Comparator.comparingInt((JSONObject t) -> num(t, "displayorder"))
						.thenComparingLong(t -> t.optLong("lastpost", t.optLong("dateline"))).reversed();
			}
			threads.sort(order);
			JSONObject b = board(store, fid);
			int digest = 0;
			for (JSONObject t : threads) {
				digest += num(t, "digest") > 0 ? 1 : 0;
			}
			// the signed-in user's threads here: how many, and the newest
			JSONObject user = Accounts.user(store, r);
			String myTid = "";
			long myTime = -1;
			int myPosts = 0;
			for (JSONObject t : threads) {
				if (user != null && t.optString("uid").equals(user.optString("uid"))) {
					myPosts++;
					if (t.optLong("dateline") > myTime) {
						myTid = t.getString("tid");
						myTime = t.optLong("dateline");
					}
				}
			}
			JSONObject forumTop = new JSONObject()
					.put("gonggao_arr", top(store, threads, "3"))
					.put("quanban_arr", top(store, threads, "2"))
					.put("fenban_arr", top(store, threads, "1"));
			JSONObject resfield = new JSONObject()
					.put("name", b == null ? "全部" : b.optString("name"))
					.put("icon", b == null ? "" : b.optString("pic"))
					.put("threads", String.valueOf(threads.size()))
					.put("digest", String.valueOf(digest))
					.put("forum_top", forumTop);
			return ApiServer.ok()
					.put("resfield", resfield)
					.put("ads", new JSONArray())
					.put("top_pic", new JSONArray())
					.put("first_time", String.valueOf(Store.now()))
					.put("mypostnum", String.valueOf(myPosts))
					.put("mytid", myTid)
					.put("res", rows(store, threads, r.getInt("page", 1), THREAD_PAGE));
		});

		// digest ("1": digest threads) or highlighted ("2") threads of a board, newest reply first
		api.route("forum/forumdisplaydigest5.7", r -> {
			String field = r.get("digest").equals("2") ? "highlight" : "digest";
			List<JSONObject> threads = new ArrayList<JSONObject>();
			for (JSONObject t : threadsOf(store, r.get("fid"))) {
				if (num(t, field) > 0) {
					threads.add(t);
				}
			}
			threads.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("lastpost", t.optLong("dateline"))).reversed());
			return ApiServer.ok().put("ads", new JSONArray())
					.put("res", rows(store, threads, r.getInt("page", 1), THREAD_PAGE));
		});

		// a new thread
		api.route("forum/postThread", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			if (board(store, r.get("fid")) == null) {
				return ApiServer.error("版块不存在");
			}
			String message = r.get("message").trim();
			if (message.isEmpty()) {
				return ApiServer.error("内容不能为空");
			}
			// the title is optional in the app: a thread without one is titled by its first words
			String subject = r.get("subject").trim();
			if (subject.isEmpty()) {
				subject = message.length() > 20 ? message.substring(0, 20) : message;
			}
			String tid = store.newId();
			store.add("threads", thread(store, tid, r.get("fid"), r.get("typeid"), user, subject, message, r.get("pics")));
			return ApiServer.ok().put("tid", tid).put("display", "1")
					.put("tipstr", new JSONObject().put("str", "发帖成功"))
					.put("choujiang_chance", "0").put("year_chance", "0").put("alert_type", "");
		});

		// a thread's first post, for editing (the author only)
		api.route("forum/getoneEdit", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			JSONObject t = owned(store.first("threads", "tid", r.get("tid")), user);
			if (t == null) {
				return ApiServer.error("您无权编辑该帖");
			}
			return ApiServer.ok()
					.put("res", new JSONObject().put("subject", t.optString("subject")).put("message", t.optString("message"))
							.put("fid", t.optString("fid")).put("typeid", t.optString("typeid", "0")).put("pid", t.optString("pid")))
					.put("attachment", t.optJSONArray("attachs") == null ? new JSONArray() : t.getJSONArray("attachs"));
		});

		api.route("forum/saveEdit", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			JSONObject t = owned(store.first("threads", "tid", r.get("tid")), user);
			if (t == null) {
				return ApiServer.error("您无权编辑该帖");
			}
			if (board(store, r.get("fid")) == null) {
				return ApiServer.error("版块不存在");
			}
			if (r.get("message").trim().isEmpty()) {
				return ApiServer.error("内容不能为空");
			}
			if (!r.get("subject").trim().isEmpty()) {
				t.put("subject", r.get("subject").trim());
			}
			t.put("message", r.get("message").trim()).put("fid", r.get("fid")).put("typeid", r.get("typeid"))
					.put("attachs", attachs(store, r.get("pics")));
			return ApiServer.ok().put("tid", t.getString("tid")).put("display", "1");
		});

		// a reply to a thread (replypid/replyuid: the reply it answers, "0" for the thread)
		api.route("forum/postNewreply", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			JSONObject t = store.first("threads", "tid", r.get("tid"));
			if (t == null) {
				return ApiServer.error("帖子不存在或已被删除");
			}
			String message = r.get("message").trim();
			if (message.isEmpty()) {
				return ApiServer.error("内容不能为空");
			}
			String pid = store.newId();
			long time = Store.now();
			store.add("forumPosts", new JSONObject().put("pid", pid).put("tid", t.getString("tid"))
					.put("uid", user.getString("uid")).put("username", user.optString("username"))
					.put("message", message).put("dateline", time)
					.put("replypid", r.get("replypid").isEmpty() ? "0" : r.get("replypid"))
					.put("replyuid", r.get("replyuid").isEmpty() ? "0" : r.get("replyuid"))
					.put("attachs", attachs(store, r.get("pics"))));
			t.put("lastpost", time).put("replies", String.valueOf(num(t, "replies") + 1));
			return ApiServer.ok().put("pid", pid).put("type", "1")
					.put("lastposttime", String.valueOf(Store.now()))
					.put("tipstr", new JSONObject().put("str", "回复成功"))
					.put("choujiang_chance", "0").put("year_chance", "0").put("alert_type", "");
		});

		// a reply, for editing (its author only); reply_msg is the reply it answered
		api.route("forum/replyEdit5.6", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			JSONObject p = owned(store.first("forumPosts", "pid", r.get("pid")), user);
			if (p == null || !p.optString("tid").equals(r.get("tid"))) {
				return ApiServer.error("您无权编辑该回复");
			}
			JSONObject quoted = store.first("forumPosts", "pid", p.optString("replypid"));
			return ApiServer.ok()
					.put("res", new JSONObject().put("pid", p.getString("pid")).put("message", p.optString("message"))
							.put("reply_msg", quoted == null ? "" : quoted.optString("message")))
					.put("attachment", p.optJSONArray("attachs") == null ? new JSONArray() : p.getJSONArray("attachs"));
		});

		api.route("forum/saveEditReply5.6", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			JSONObject p = owned(store.first("forumPosts", "pid", r.get("pid")), user);
			if (p == null || !p.optString("tid").equals(r.get("tid"))) {
				return ApiServer.error("您无权编辑该回复");
			}
			if (r.get("message").trim().isEmpty()) {
				return ApiServer.error("内容不能为空");
			}
			p.put("message", r.get("message").trim()).put("attachs", attachs(store, r.get("pics")));
			return ApiServer.ok().put("tid", p.getString("tid")).put("display", "1");
		});

		api.route("forum/deleteThread", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			if (owned(store.first("threads", "tid", r.get("tid")), user) == null) {
				return ApiServer.error("您无权删除该帖");
			}
			store.remove("threads", "tid", r.get("tid"));
			store.remove("forumPosts", "tid", r.get("tid"));
			return ApiServer.ok();
		});

		api.route("forum/deleteReply", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			String pid = r.get("pid");
			if (owned(store.first("forumPosts", "pid", pid), user) == null) {
				return ApiServer.error("您无权删除该回复");
			}
			JSONObject t = store.first("threads", "tid", store.first("forumPosts", "pid", pid).optString("tid"));
			store.remove("forumPosts", "pid", pid);
			if (t != null) {
				t.put("replies", String.valueOf(Math.max(0, num(t, "replies") - 1)));
			}
			return ApiServer.ok();
		});

		// favourites of the signed-in user
		api.route("forum/favoritesAdd", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			JSONObject t = store.first("threads", "tid", r.get("tid"));
			if (t == null) {
				return ApiServer.error("帖子不存在或已被删除");
			}
			String key = user.getString("uid") + "/" + t.getString("tid");
			if (store.first("forumFavorites", "key", key) == null) {
				store.add("forumFavorites", new JSONObject().put("key", key).put("uid", user.getString("uid"))
						.put("tid", t.getString("tid")).put("subject", t.optString("subject")).put("dateline", Store.now()));
			}
			return ApiServer.ok();
		});

		api.route("forum/favoritesDelete", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			store.remove("forumFavorites", "key", user.getString("uid") + "/" + r.get("tid"));
			return ApiServer.ok();
		});

		// a like: once per user and thread
		api.route("forum/recommend", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			JSONObject t = store.first("threads", "tid", r.get("tid"));
			if (t == null) {
				return ApiServer.error("帖子不存在或已被删除");
			}
			String key = user.getString("uid") + "/" + t.getString("tid");
			if (store.first("forumLikes", "key", key) != null) {
				return ApiServer.error("您已经赞过该帖");
			}
			store.add("forumLikes", new JSONObject().put("key", key).put("uid", user.getString("uid")).put("tid", t.getString("tid")));
			t.put("recommend", String.valueOf(num(t, "recommend") + 1));
			return ApiServer.ok().put("recommend", t.getString("recommend"));
		});

		api.route("forum/postReport", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			if (store.first("threads", "tid", r.get("tid")) == null) {
				return ApiServer.error("帖子不存在或已被删除");
			}
			store.add("forumReports", new JSONObject().put("uid", user.getString("uid")).put("tid", r.get("tid"))
					.put("pid", r.get("pid")).put("dateline", Store.now()));
			return ApiServer.ok();
		});

		// a board's moderators
		api.route("forum/banzhu", r -> {
			JSONObject b = board(store, r.get("fid"));
			JSONArray res = new JSONArray();
			JSONArray uids = b == null ? null : b.optJSONArray("moderators");
			for (int i = 0; uids != null && i < uids.length(); i++) {
				JSONObject u = store.first("users", "uid", uids.getString(i));
				if (u != null) {
					res.put(member(u));
				}
			}
			return ApiServer.ok().put("res", res);
		});

		// everyone who replied to a thread, first reply first, the author left out
		api.route("forum/allreplyuser", r -> {
			List<JSONObject> posts = store.where("forumPosts", "tid", r.get("tid"));
			posts.sort(Comparator.comparingLong((JSONObject p) -> p.optLong("dateline")));
			Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
			for (JSONObject p : posts) {
				JSONObject u = store.first("users", "uid", p.optString("uid"));
				if (u != null && !u.optString("uid").equals(r.get("authorid"))) {
					users.put(u.getString("uid"), member(u));
				}
			}
			return ApiServer.ok().put("res", Store.page(new ArrayList<JSONObject>(users.values()), r.getInt("page", 1), MEMBER_PAGE));
		});

		// a personal dynamic: a thread of board 88
		api.route("forum/postdongtai", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			String message = r.get("message").trim();
			if (message.isEmpty()) {
				return ApiServer.error("内容不能为空");
			}
			String tid = store.newId();
			String subject = r.get("subject").trim().isEmpty() ? "个人动态" : r.get("subject").trim();
			store.add("threads", thread(store, tid, DYNAMIC_FID, "0", user, subject, message, r.get("pics")));
			return ApiServer.ok().put("tid", tid);
		});

		// who may see the user's dynamics: 0 nobody, 1 all, 2 the last half year, 3 the last three
		// days, 4 the last ten
		api.route("public/setdongtai", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			if (!r.get("type").matches("[0-4]")) {
				return ApiServer.error("参数错误");
			}
			user.put("dongtai", r.get("type"));
			return ApiServer.ok();
		});

		// a user's profile (page 1) and the threads and dynamics the user lets others see
		api.route("forum/dongtai", r -> {
			JSONObject u = store.first("users", "uid", r.get("uid"));
			if (u == null) {
				return ApiServer.error("用户不存在");
			}
			String dongtai = u.optString("dongtai", "4");
			List<JSONObject> mine = store.where("threads", "uid", u.getString("uid"));
			mine.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("dateline")).reversed());
			JSONObject answer = ApiServer.ok();
			if (r.getInt("page", 1) == 1) {
				answer.put("userinfo", new JSONArray().put(new JSONObject()
						.put("uid", u.getString("uid")).put("username", u.optString("username"))
						.put("avatar", u.optString("avatar")).put("groupid", u.optString("groupid", "0"))
						.put("threads", String.valueOf(mine.size()))
						// 威望 (no reputation is kept), 枫叶币 the points and 金币 the coins of the
						// user's record, as the Mine tab's answer gives them
						.put("extcredits1", "0")
						.put("extcredits2", u.optString("jifen", "0"))
						.put("extcredits3", u.optString("jinbi", "0"))
						.put("dongtai", dongtai)));
			}
			if (dongtai.equals("0")) {
				return answer.put("res", "0");
			}
			long days = dongtai.equals("2") ? 183 : dongtai.equals("3") ? 3 : -1;
			List<JSONObject> shown = new ArrayList<JSONObject>();
			for (JSONObject t : mine) {
				if (days < 0 || Store.now() - t.optLong("dateline") <= days * 86400) {
					shown.add(t);
				}
			}
			if (dongtai.equals("4")) {
				return answer.put("res", r.getInt("page", 1) == 1 ? rows(store, shown, 1, 10) : new JSONArray());
			}
			return answer.put("res", rows(store, shown, r.getInt("page", 1), FEED_PAGE));
		});

		api.route("forum/userjubao", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			if (store.first("users", "uid", r.get("userid")) == null) {
				return ApiServer.error("用户不存在");
			}
			store.add("userReports", new JSONObject().put("uid", user.getString("uid")).put("userid", r.get("userid"))
					.put("dateline", Store.now()));
			return ApiServer.ok();
		});

		// a private message to a user named by user name
		api.route("forum/pm", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("forceRelogin");
			}
			JSONObject to = store.first("users", "username", r.get("username").trim());
			if (to == null) {
				return ApiServer.error("收件人不存在");
			}
			if (to.getString("uid").equals(user.getString("uid"))) {
				return ApiServer.error("不能给自己发送短消息");
			}
			if (r.get("message").trim().isEmpty()) {
				return ApiServer.error("内容不能为空");
			}
			store.add("pms", new JSONObject().put("pmid", store.newId())
					.put("fromuid", user.getString("uid")).put("fromusername", user.optString("username"))
					.put("touid", to.getString("uid")).put("tousername", to.optString("username"))
					.put("message", r.get("message").trim()).put("dateline", Store.now()).put("isnew", "1"));
			return ApiServer.ok().put("uid", to.getString("uid"));
		});

		// the forum home's campaign picture (none unless the seed names one)
		api.route("public/get_2020_hb_bbsimg", r -> ApiServer.ok().put("img", store.object("forumHongbao").optString("img")));
	}
}

/*
 * Part of the stand-in for the app's web API server: the signed-in user's messages (J30).
 * Comment notices: the replies other users posted ("forumPosts" of ForumApi) in the user's threads
 * or to the user's posts, plus the seeded "notices" (gifts, likes: uid, authorid, author, tid,
 * pid, note or subject, rsubject, gift, dateline); what was read or cleared is kept in
 * "noticeStates" (uid, id, state "read"/"cleared"). System notices: "systemNotices" (id, uid,
 * type, note, message as HTML, status "0" unread / "1" read, dateline). Private messages: the
 * "pms" ForumApi's forum/pm stores (pmid, fromuid, touid, message, dateline, isnew), listed as
 * one conversation per other user; a conversation deleted by one side stays for the other. The
 * unread counts (pm, notice, system) are counted from these records.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class MsgApi {

	static final int NOTICE_PAGE = 30;
	static final int LIST_PAGE = 15;

	private MsgApi() {
	}

	static String time(long seconds, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("America/Vancouver"));
		return f.format(new Date(seconds * 1000L));
	}

	static String state(Store store, JSONObject user, String id) {
		for (JSONObject s : store.where("noticeStates", "uid", user.optString("uid"))) {
			if (s.optString("id").equals(id)) {
				return s.optString("state");
			}
		}
		return "";
	}

	static void setState(Store store, JSONObject user, String id, String state) throws Exception {
		for (JSONObject s : store.where("noticeStates", "uid", user.optString("uid"))) {
			if (s.optString("id").equals(id)) {
				if (!s.optString("state").equals("cleared")) {
					s.put("state", state);
				}
				return;
			}
		}
		store.add("noticeStates", new JSONObject().put("uid", user.optString("uid")).put("id", id).put("state", state));
	}

	/** The user's comment notices not cleared, newest first, as the notice list reads them. */
	static List<JSONObject> notices(Store store, JSONObject user) throws Exception {
		String uid = user.optString("uid");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : store.all("forumPosts")) {
			if (p.optString("uid").equals(uid)) {
				continue;
			}
			JSONObject t = store.first("threads", "tid", p.optString("tid"));
			JSONObject repliedTo = p.optString("replyuid").equals(uid) ? store.first("forumPosts", "pid", p.optString("replypid")) : null;
			if (repliedTo == null && (t == null || !t.optString("uid").equals(uid))) {
				continue;
			}
			JSONObject author = store.first("users", "uid", p.optString("uid"));
			out.add(new JSONObject()
					.put("id", p.optString("pid"))
					.put("authorid", p.optString("uid"))
					.put("author", p.optString("username"))
					.put("avatar", author == null ? "" : author.optString("avatar"))
					.put("tid", p.optString("tid"))
					.put("pid", p.optString("pid"))
					.put("from_idtype", "1")
					.put("subject", p.optString("message"))
					.put("note", "")
					.put("rsubject", repliedTo != null ? repliedTo.optString("message") : t.optString("subject"))
					.put("gift", "0")
					.put("thumb", "")
					.put("time", p.optLong("dateline")));
		}
		for (JSONObject n : store.where("notices", "uid", uid)) {
			JSONObject row = new JSONObject(n.toString());
			out.add(row.put("time", n.optLong("dateline")));
		}
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject n : MyPostsApi.newest(out, "time")) {
			String st = state(store, user, n.optString("id"));
			if (!st.equals("cleared")) {
				shown.add(n.put("ishow", "1").put("new", st.equals("read") ? "0" : "1")
						.put("dateline", time(n.optLong("time"), "MM-dd HH:mm")));
			}
		}
		return shown;
	}

	static int unreadNotices(Store store, JSONObject user) throws Exception {
		int n = 0;
		for (JSONObject o : notices(store, user)) {
			n += o.optString("new").equals("1") ? 1 : 0;
		}
		return n;
	}

	static int unreadSystem(Store store, JSONObject user) {
		int n = 0;
		for (JSONObject o : store.where("systemNotices", "uid", user.optString("uid"))) {
			n += o.optString("status").equals("0") ? 1 : 0;
		}
		return n;
	}

	static boolean visible(JSONObject pm, String uid) {
		return (pm.optString("fromuid").equals(uid) || pm.optString("touid").equals(uid)) && !pm.optString("hidden_" + uid).equals("1");
	}

	static int unreadPms(Store store, JSONObject user) {
		int n = 0;
		for (JSONObject pm : store.where("pms", "touid", user.optString("uid"))) {
			n += visible(pm, user.optString("uid")) && pm.optString("isnew").equals("1") ? 1 : 0;
		}
		return n;
	}

	static JSONObject counts(Store store, JSONObject user, JSONObject into) throws Exception {
		return into.put("pm", String.valueOf(unreadPms(store, user)))
				.put("notice", String.valueOf(unreadNotices(store, user)))
				.put("system", String.valueOf(unreadSystem(store, user)));
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		// the unread counts of the messages tab and its badge
		api.route("forum/noreadmessage", r -> {
			JSONObject user = Accounts.user(store, r);
			return user == null ? Accounts.noSession() : counts(store, user, ApiServer.ok());
		});

		// the comment notices, 30 a page; page 1 also carries the unread counts, nored the unread
		// ones beyond the first page
		api.route("forum/notice5.9", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			List<JSONObject> all = notices(store, user);
			int page = r.getInt("page", 1);
			int below = 0;
			for (int i = NOTICE_PAGE; i < all.size(); i++) {
				below += all.get(i).optString("new").equals("1") ? 1 : 0;
			}
			JSONObject answer = ApiServer.ok().put("res", Store.page(all, page, NOTICE_PAGE))
					.put("nored", page == 1 ? String.valueOf(below) : r.get("nored"));
			return counts(store, user, answer);
		});

		// a notice read (id), all read (type 2) or all cleared (type 1)
		api.route("forum/noticeClear", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			if (!r.get("id").isEmpty()) {
				setState(store, user, r.get("id"), "read");
				return ApiServer.ok();
			}
			if (!r.get("type").equals("1") && !r.get("type").equals("2")) {
				return ApiServer.error("参数错误");
			}
			for (JSONObject n : notices(store, user)) {
				setState(store, user, n.optString("id"), r.get("type").equals("1") ? "cleared" : "read");
			}
			return ApiServer.ok();
		});

		// the system notices, 15 a page
		api.route("forum/systemnotice", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject n : MyPostsApi.newest(store.where("systemNotices", "uid", user.optString("uid")), "dateline")) {
				rows.add(new JSONObject().put("id", n.optString("id")).put("type", n.optString("type"))
						.put("note", n.optString("note")).put("status", n.optString("status"))
						.put("dateline", time(n.optLong("dateline"), "yyyy-MM-dd HH:mm")));
			}
			return ApiServer.ok().put("res", Store.page(rows, r.getInt("page", 1), LIST_PAGE));
		});

		// one system notice's text; reading it marks it read
		api.route("forum/systemnoticeviews", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			for (JSONObject n : store.where("systemNotices", "uid", user.optString("uid"))) {
				if (n.optString("id").equals(r.get("id"))) {
					n.put("status", "1");
					return ApiServer.ok().put("message", n.optString("message", n.optString("note")));
				}
			}
			return ApiServer.error("通知不存在或已删除");
		});

		// delete a system notice
		api.route("forum/delsystem", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			synchronized (store) {
				JSONArray all = store.list("systemNotices");
				for (int i = 0; i < all.length(); i++) {
					JSONObject n = all.optJSONObject(i);
					if (n != null && n.optString("uid").equals(user.optString("uid")) && n.optString("id").equals(r.get("id"))) {
						all.remove(i);
						return ApiServer.ok();
					}
				}
			}
			return ApiServer.error("通知不存在或已删除");
		});

		// the private conversations, one per other user, newest first, 15 a page
		api.route("forum/pmlist", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			String uid = user.optString("uid");
			Map<String, JSONObject> last = new LinkedHashMap<String, JSONObject>();
			Map<String, Boolean> unread = new LinkedHashMap<String, Boolean>();
			for (JSONObject pm : MyPostsApi.newest(store.all("pms"), "dateline")) {
				if (!visible(pm, uid)) {
					continue;
				}
				String other = pm.optString("fromuid").equals(uid) ? pm.optString("touid") : pm.optString("fromuid");
				last.putIfAbsent(other, pm);
				if (pm.optString("touid").equals(uid) && pm.optString("isnew").equals("1")) {
					unread.put(other, true);
				}
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Map.Entry<String, JSONObject> e : last.entrySet()) {
				JSONObject other = store.first("users", "uid", e.getKey());
				rows.add(new JSONObject().put("touid", e.getKey())
						.put("lastauthor", other == null ? "" : other.optString("username"))
						.put("avatar", other == null ? "" : other.optString("avatar"))
						.put("message", e.getValue().optString("message"))
						.put("posttime", e.getValue().optString("dateline"))
						.put("new", unread.containsKey(e.getKey()) ? "1" : "0"));
			}
			return ApiServer.ok().put("res", Store.page(rows, r.getInt("page", 1), LIST_PAGE));
		});

		// delete the conversation with touid, for the user only
		api.route("forum/pmdelete", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			String uid = user.optString("uid");
			int n = 0;
			for (JSONObject pm : store.all("pms")) {
				if (visible(pm, uid) && (pm.optString("fromuid").equals(r.get("touid")) || pm.optString("touid").equals(r.get("touid")))) {
					pm.put("hidden_" + uid, "1");
					n++;
				}
			}
			return n == 0 ? ApiServer.error("对话不存在或已删除") : ApiServer.ok();
		});
	}
}

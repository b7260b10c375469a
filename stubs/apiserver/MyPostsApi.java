/*
 * Part of the stand-in for the app's web API server: the signed-in user's own posts (my posts,
 * J27), read from the collections the posting endpoints fill: person and yellow-page ads ("infos",
 * InfosApi), shop reviews ("reviews", ShopDetailApi, with their shop from "shops"), forum threads
 * ("threads", ForumApi, with their board from "forumBoards"); the shops a user published
 * ("publishedShops") and claimed ("claimedShops", with the renewal prices of "claimPrices") are
 * seeded in seed/mine.json. Every record carries the uid of its author. Lists go page by page
 * (20 rows) and by status tab; an ad is refreshed free once in three days (before that the paid
 * refresh is offered); a delete removes the record (an ad's favourites with it).
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

final class MyPostsApi {

	static final int PAGE = 20;
	static final long FREE_REFRESH_SECONDS = 3L * 24 * 3600;

	private MyPostsApi() {
	}

	/** The answer for a request without a valid session: the app opens a new one with its key. */

	/** The records of a collection written by the user, newest first, filtered by a rule. */
	static List<JSONObject> mine(Store store, String collection, JSONObject user, java.util.function.Predicate<JSONObject> keep) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : store.all(collection)) {
			if (user.optString("uid").equals(o.optString("uid")) && keep.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	/** "false" once a free refresh is due, else the time left ("2天", "5小时"). */
	static String nextRefresh(JSONObject info) {
		long last = info.optLong("refreshtime", info.optLong("posttime"));
		long left = last + FREE_REFRESH_SECONDS - Store.now();
		if (left <= 0) {
			return "false";
		}
		return left >= 24 * 3600 ? (left / (24 * 3600)) + "天" : Math.max(1, left / 3600) + "小时";
	}

	/** The person list's tabs: "" all, "1" shown, "2" in review, "3" closed. */
	static boolean personTab(String tab, JSONObject o) {
		String isshow = o.optString("isshow");
		switch (tab) {
			case "1":
				return isshow.equals("1");
			case "2":
				return isshow.equals("0");
			case "3":
				return !isshow.equals("0") && !isshow.equals("1");
			default:
				return true;
		}
	}

	/** The yellow-page list's tabs by the post's status: 1 shown, 2 in review, else closed. */
	static boolean ypTab(String tab, JSONObject o) {
		String status = o.optString("status");
		switch (tab) {
			case "1":
			case "2":
				return status.equals(tab);
			case "3":
				return !status.equals("1") && !status.equals("2");
			default:
				return true;
		}
	}

	static JSONObject personRow(JSONObject o) throws Exception {
		return new JSONObject()
				.put("id", o.getString("id"))
				.put("cover", o.optString("cover"))
				.put("isshow", o.optString("isshow"))
				.put("title", o.optString("title"))
				.put("intro", o.optString("intro"))
				.put("nextrefresh", o.optString("isshow").equals("1") ? nextRefresh(o) : "")
				.put("sortname_short", o.optString("sortname_short"))
				.put("posttime", o.optString("posttime"))
				.put("extendpayoption", o.optString("extendpayoption"))
				.put("extendexpiretime", o.optString("extendexpiretime"))
				.put("gerentop", o.optString("gerentop", "0"))
				.put("sharepic", o.optString("cover"));
	}

	static JSONObject ypRow(JSONObject o) throws Exception {
		return new JSONObject()
				.put("id", o.getString("id"))
				.put("cover", o.optString("cover"))
				.put("isshow", o.optString("isshow"))
				.put("title", o.optString("title"))
				.put("intro", o.optString("intro"))
				.put("nextrefresh", nextRefresh(o))
				.put("bigsortname_short", o.optString("bigsortname_short"))
				.put("lastupdate", o.optString("refreshtime", o.optString("posttime")))
				.put("status", o.optString("status"))
				.put("pay_option", o.optString("pay_option"))
				.put("expiretime", o.optString("expiretime", "false"))
				.put("ispaid", o.optString("ispaid", "0"))
				.put("sharepic", o.optString("cover"));
	}

	/** A review as the my-posts list reads it: small picture urls, the shop it is about. */
	static JSONObject reviewRow(Store store, JSONObject o, JSONObject user) throws Exception {
		JSONArray pics = new JSONArray();
		JSONArray own = o.optJSONArray("pics") == null ? new JSONArray() : o.getJSONArray("pics");
		for (int i = 0; i < own.length(); i++) {
			JSONObject pic = own.optJSONObject(i);
			pics.put(pic == null ? own.optString(i) : pic.optString("thumb", pic.optString("pic")));
		}
		JSONObject row = new JSONObject()
				.put("rid", o.optString("rid"))
				.put("content", o.optString("content"))
				.put("username", user.optString("username"))
				.put("avatar", user.optString("avatar"))
				.put("posttime", o.optLong("posttime", o.optLong("dateline")))
				.put("status", o.optString("status", "1"))
				.put("best", o.optInt("best"))
				.put("flowers", o.optString("flowers", "0"))
				.put("digest", o.optString("digest", "0"))
				.put("pics", pics);
		JSONObject shop = store.first("shops", "sid", o.optString("sid"));
		if (shop != null) {
			row.put("shop", new JSONObject()
					.put("sid", shop.optString("sid"))
					.put("name", shop.optString("name"))
					.put("thumb", shop.optString("thumb"))
					.put("area", shop.optString("areaname"))
					.put("catname", shop.optString("catname"))
					.put("catid", shop.optString("catid"))
					.put("address", shop.optString("adds"))
					.put("phone", shop.optString("tel"))
					.put("sharepic", shop.optString("cover")));
		}
		return row;
	}

	/** A thread as the my-posts list reads it: a pending one (displayorder -2) is not shown yet. */
	static JSONObject threadRow(Store store, JSONObject o, JSONObject user) throws Exception {
		JSONArray pics = new JSONArray();
		JSONArray attachs = o.optJSONArray("attachs") == null ? new JSONArray() : o.getJSONArray("attachs");
		for (int i = 0; i < attachs.length(); i++) {
			JSONObject a = attachs.optJSONObject(i);
			pics.put(a == null ? attachs.optString(i) : a.optString("attachment"));
		}
		JSONObject board = store.first("forumBoards", "fid", o.optString("fid"));
		JSONObject row = new JSONObject()
				.put("tid", o.optString("tid"))
				.put("subject", o.optString("subject"))
				.put("message", o.optString("message"))
				.put("publishtime", o.optLong("dateline"))
				.put("isshow", o.optString("isshow", o.optString("displayorder").equals("-2") ? "0" : "1"))
				.put("ismobile", o.optString("ismobile", "1"))
				.put("author", user.optString("username"))
				.put("avatar", user.optString("avatar"))
				.put("catname", board == null ? "" : board.optString("name"))
				.put("pics", pics)
				.put("sharepic", pics.length() > 0 ? pics.optString(0) : "");
		for (String counter : new String[] {"recommend", "views", "replies", "digest"}) {
			row.put(counter, o.optString(counter, "0"));
		}
		return row;
	}

	/** Newest first by a time field in seconds. */
	static List<JSONObject> newest(List<JSONObject> rows, String field) {
		rows.sort((x, y) -> Long.compare(y.optLong(field), x.optLong(field)));
		return rows;
	}

	/** One page of rows; "ifHaveNextPage" says whether rows are left after it. */
	static JSONObject list(List<JSONObject> rows, int page) throws Exception {
		return ApiServer.ok().put("res", Store.page(rows, page, PAGE)).put("ifHaveNextPage", rows.size() > page * PAGE ? "yes" : "no");
	}

	/** The page a list asks for: "page", or "pageIndex" in the older lists. */
	static int page(ApiServer.Request r) {
		return r.getInt("page", r.getInt("pageIndex", 1));
	}

	/** An ad as the older lists (MyPostList, infos/listMyPost) read it. */
	static JSONObject infoRow(JSONObject o) throws Exception {
		String isshow = o.optString("isshow");
		return new JSONObject()
				.put("infoid", o.optString("id"))
				.put("cover", o.optString("cover"))
				.put("title", o.optString("title"))
				.put("posttime", o.optLong("posttime"))
				.put("tel", o.optString("tel"))
				.put("email", o.optString("email"))
				.put("sortid", o.optString("sortid"))
				.put("intro", o.optString("intro"))
				.put("price", o.isNull("price") ? "" : o.optString("price"))
				.put("sharepic", o.optString("cover"))
				.put("isshow", isshow.equals("0") || isshow.equals("1") ? isshow : "-1")
				.put("expired", o.optString("expired", "0"));
	}

	static String md5Middle(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d)).substring(8, 24);
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		// person ads (MyPostList_Person's pages): page, status tab
		api.route("my/publish/getPersonList", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			String tab = r.get("status");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : newest(mine(store, "infos", user, o -> o.optString("isyp").equals("0") && personTab(tab, o)), "posttime")) {
				rows.add(personRow(o));
			}
			return list(rows, page(r));
		});

		// yellow-page (local service) ads
		api.route("my/publish/getYpList", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			String tab = r.get("status");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : newest(mine(store, "infos", user, o -> o.optString("isyp").equals("1") && ypTab(tab, o)), "posttime")) {
				rows.add(ypRow(o));
			}
			return list(rows, page(r));
		});

		// the free refresh of a shown ad, once every three days; before that the paid one
		api.route("my/publish/infosRefresh", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			List<JSONObject> found = mine(store, "infos", user, o -> o.optString("id").equals(r.get("infoid")));
			if (found.isEmpty()) {
				return ApiServer.error("信息不存在或已删除");
			}
			JSONObject info = found.get(0);
			boolean shown = info.optString("isyp").equals("1") ? info.optString("status").equals("1") : info.optString("isshow").equals("1");
			if (!shown) {
				return ApiServer.error("该信息未在展示中，无法刷新");
			}
			if (!nextRefresh(info).equals("false")) {
				return ApiServer.ok().put("pay_option", info.optString("refresh_price", "2.00"));
			}
			info.put("refreshtime", Store.now());
			return ApiServer.ok().put("updatetime", String.valueOf(Store.now()));
		});

		// delete one of the user's ads
		api.route("my/publish/del/infos", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			if (mine(store, "infos", user, o -> o.optString("id").equals(r.get("infoid"))).isEmpty()) {
				return ApiServer.error("信息不存在或已删除");
			}
			store.remove("infos", "id", r.get("infoid"));
			store.remove("infoFavorites", "infoid", r.get("infoid"));
			return ApiServer.ok();
		});

		// reviews (MyPostList_New, type shop_pingjia)
		api.route("my/publish/loadDianping", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : newest(mine(store, "reviews", user, o -> true), "posttime")) {
				rows.add(reviewRow(store, o, user));
			}
			return list(rows, page(r));
		});

		// forum threads (type forum)
		api.route("my/publish/loadTie", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : newest(mine(store, "threads", user, o -> true), "dateline")) {
				rows.add(threadRow(store, o, user));
			}
			return list(rows, page(r));
		});

		// shops the user published (type shop)
		api.route("my/publish/shop", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			return list(mine(store, "publishedShops", user, o -> true), page(r));
		});

		// shops the user claimed (type shop_renling), with the renewal prices and the claim page
		api.route("dianpu/myrenling", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			JSONObject conf = store.object("claimPrices");
			return list(mine(store, "claimedShops", user, o -> true), page(r))
					.put("pay_option", conf.optJSONArray("pay_option") == null ? "" : conf.getJSONArray("pay_option").toString())
					.put("url", conf.optString("url"));
		});

		// delete a thread of the user's
		api.route("my/publish/del/tie", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			if (mine(store, "threads", user, o -> o.optString("tid").equals(r.get("id"))).isEmpty()) {
				return ApiServer.error("帖子不存在或已删除");
			}
			store.remove("threads", "tid", r.get("id"));
			return ApiServer.ok();
		});

		// delete a review of the user's (rid of shop sid)
		api.route("my/publish/del/dianping", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			if (mine(store, "reviews", user, o -> o.optString("rid").equals(r.get("rid")) && o.optString("sid").equals(r.get("sid"))).isEmpty()) {
				return ApiServer.error("点评不存在或已删除");
			}
			store.remove("reviews", "rid", r.get("rid"));
			return ApiServer.ok();
		});

		// the older my-posts list (MyPostList): ads by isyp, reviews, threads and shops
		api.route("infos/listMyPost", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : newest(mine(store, "infos", user, o -> o.optString("isyp").equals(r.get("isyp").isEmpty() ? "0" : r.get("isyp"))), "posttime")) {
				rows.add(infoRow(o));
			}
			return list(rows, page(r));
		});

		api.route("dianpu/guestbookMyList", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : newest(mine(store, "reviews", user, o -> true), "posttime")) {
				JSONObject shop = store.first("shops", "sid", o.optString("sid"));
				rows.add(new JSONObject().put("rid", o.optString("rid")).put("sid", o.optString("sid"))
						.put("content", o.optString("content")).put("posttime", o.optLong("posttime"))
						.put("status", o.optString("status", "1")).put("best", o.optString("best"))
						.put("title", shop == null ? "" : shop.optString("name")).put("catid", shop == null ? "" : shop.optString("catid"))
						.put("thumb", shop == null ? "" : shop.optString("thumb")).put("aid", shop == null ? "" : shop.optString("areaid")));
			}
			return list(rows, page(r));
		});

		api.route("forum/listMyPost", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : newest(mine(store, "threads", user, o -> true), "dateline")) {
				rows.add(new JSONObject().put("tid", o.optString("tid")).put("subject", o.optString("subject"))
						.put("dateline", o.optLong("dateline")).put("ismobile", o.optString("ismobile", "1"))
						.put("displayorder", o.optString("displayorder", "0")));
			}
			return list(rows, page(r));
		});

		api.route("dianpu/mydianpu", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : newest(mine(store, "publishedShops", user, o -> true), "addtime")) {
				rows.add(new JSONObject().put("sid", o.optString("sid")).put("title", o.optString("name"))
						.put("posttime", o.optLong("addtime")).put("status", o.optString("status"))
						.put("thumb", o.optString("thumb")).put("renling", o.optString("renling")).put("jinbi", o.optString("jinbi")));
			}
			JSONObject conf = store.object("claimPrices");
			return list(rows, page(r)).put("pay_option", conf.optJSONArray("pay_option") == null ? "" : conf.getJSONArray("pay_option").toString());
		});

		// after a review is written or deleted the app tells the shop's page to update, signed with a key
		api.route("dianpu/php/update_review_app.php", r -> r.get("key").equals(md5Middle("YOUR_REVIEW_KEY_SALT" + r.get("rid")))
				|| r.get("key").equals(md5Middle("REVIEW_KEY_SALT" + r.get("rid"))) ? ApiServer.ok() : ApiServer.error("key error"));
	}
}

/*
 * Part of the stand-in for the app's web API server: the news (资讯) lists and what a reader does
 * with an article (J19). Articles are the "news" collection of seed/news.json (itemid, type = its
 * category id, pid = its channel id, subject, filepath (its pictures, comma-joined), newsfrom,
 * summary, good, viewnum, dateline in seconds; the home tab and search read the same records),
 * the channels' sub-categories are "newsCategories" {catid, pid}, the lists' ads "newsAds" {pid,
 * bigpic, title, name, url, banner "1" for the banner above the list}. A like or a tip-off is
 * kept in "newsActions" {uid, itemid, type 1/2}, a report in "newsReports" {uid, itemid, type,
 * jubao}, a favourite in "newsFavorites" {uid, itemid, create_time} (which my favourites list
 * reads too). The article itself is a web page of the site (m/ID.html), not an answer of this API.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class NewsApi {

	/** The news channels (本地, 加国, 环球, 体娱, 华人): "news" as a category asks for all of them. */
	static final List<String> NEWS_CHANNELS = Arrays.asList("52", "51", "50", "47", "403");
	static final int PAGE = 20;

	private NewsApi() {
	}

	/** The articles of a category: a channel gives its own and its sub-categories' articles. */
	static List<JSONObject> inCategory(Store store, String catid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject n : store.all("news")) {
			String type = n.optString("type"), pid = n.optString("pid", type);
			if (catid.equals("news") ? NEWS_CHANNELS.contains(pid) : catid.equals(type) || catid.equals(pid)) {
				out.add(n);
			}
		}
		return out;
	}

	/** A list row as NewsListView reads it. */
	static JSONObject row(JSONObject n) throws Exception {
		return new JSONObject().put("itemid", n.optString("itemid")).put("catid", n.optString("type"))
				.put("subject", n.optString("subject")).put("filepath", n.optString("filepath"))
				.put("newsfrom", n.optString("newsfrom")).put("dateline", n.optLong("dateline"));
	}

	/** One page of rows; the first page carries the channel's list ads and its banner. */
	static JSONObject list(Store store, ApiServer.Request r, List<JSONObject> items) throws Exception {
		int page = Math.max(1, r.getInt("page", 1));
		JSONArray res = new JSONArray();
		JSONArray shown = Store.page(items, page, PAGE);
		for (int i = 0; i < shown.length(); i++) {
			res.put(row(shown.getJSONObject(i)));
		}
		JSONObject answer = ApiServer.ok().put("res", res);
		if (page == 1) {
			String channel = r.get("pid").isEmpty() ? r.get("catid") : r.get("pid");
			JSONArray ads = new JSONArray();
			for (JSONObject ad : store.where("newsAds", "pid", channel)) {
				if (ad.optString("banner").equals("1")) {
					answer.put("adspic", new JSONObject().put("id", ad.optString("id")).put("pic", ad.optString("bigpic"))
							.put("url", ad.optString("url")));
				} else {
					ads.put(new JSONObject().put("bigpic", ad.optString("bigpic")).put("title", ad.optString("title"))
							.put("name", ad.optString("name")).put("url", ad.optString("url")));
				}
			}
			answer.put("ads", ads);
		}
		return answer;
	}

	static JSONObject article(Store store, String itemid) {
		return itemid.isEmpty() ? null : store.first("news", "itemid", itemid);
	}

	/** The first record of a collection whose uid and itemid are the given ones (and type, when not null). */
	static JSONObject byUser(Store store, String collection, String uid, String itemid, String type) {
		for (JSONObject o : store.where(collection, "itemid", itemid)) {
			if (o.optString("uid").equals(uid) && (type == null || o.optString("type").equals(type))) {
				return o;
			}
		}
		return null;
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		// a category's articles, newest first, 20 a page ("news": all the news channels)
		api.route("news/newsList5.9", r -> {
			List<JSONObject> items = HomeApi.newest(inCategory(store, r.get("catid")), "dateline", Integer.MAX_VALUE);
			return list(store, r, items);
		});

		// a channel's recommended articles: the most liked first
		api.route("news/newsRecommend5.9", r -> {
			List<JSONObject> items = inCategory(store, r.get("catid"));
			items.sort(Comparator.comparingInt((JSONObject n) -> n.optInt("good")).reversed()
					.thenComparing(Comparator.comparingLong((JSONObject n) -> n.optLong("dateline")).reversed()));
			return list(store, r, items);
		});

		// a channel and its sub-categories with how many articles each holds
		api.route("news/newsClass", r -> {
			String channel = r.get("catid");
			if (channel.isEmpty()) {
				return ApiServer.error("频道不存在");
			}
			JSONArray res = new JSONArray().put(new JSONObject().put("catid", channel)
					.put("count", String.valueOf(inCategory(store, channel).size())));
			for (JSONObject c : store.where("newsCategories", "pid", channel)) {
				int count = store.where("news", "type", c.optString("catid")).size();
				res.put(new JSONObject().put("catid", c.optString("catid")).put("count", String.valueOf(count)));
			}
			return ApiServer.ok().put("res", res);
		});

		// a like (type 1) or a tip-off (type 2) of an article; a signed-in reader's counts once
		api.route("news/newsTipoffOrGood", r -> {
			JSONObject n = article(store, r.get("infoid"));
			String type = r.get("type");
			if (n == null) {
				return ApiServer.error("该资讯不存在或已删除");
			}
			if (!type.equals("1") && !type.equals("2")) {
				return ApiServer.error("参数错误");
			}
			JSONObject user = Accounts.user(store, r);
			String uid = user == null ? "" : user.getString("uid");
			if (user != null && byUser(store, "newsActions", uid, n.getString("itemid"), type) != null) {
				return ApiServer.error(type.equals("1") ? "您已赞过!" : "您已举报!");
			}
			store.add("newsActions", new JSONObject().put("uid", uid).put("itemid", n.getString("itemid")).put("type", type)
					.put("dateline", Store.now()));
			if (type.equals("1")) {
				n.put("good", String.valueOf(n.optInt("good") + 1));
			}
			return ApiServer.ok().put("good", n.optString("good")).put("jinbi", "0");
		});

		// a report (type 2, with its reasons joined by "|") or "not interested" (type 1)
		api.route("news/newsreport", r -> {
			JSONObject n = article(store, r.get("infoid"));
			String type = r.get("type");
			if (n == null) {
				return ApiServer.error("该资讯不存在或已删除");
			}
			if (type.equals("2") && r.get("jubao").trim().isEmpty()) {
				return ApiServer.error("请选择举报原因");
			}
			JSONObject user = Accounts.user(store, r);
			String uid = user == null ? "" : user.getString("uid");
			if (user != null && byUser(store, "newsReports", uid, n.getString("itemid"), type) != null) {
				return ApiServer.error("请勿重复提交!");
			}
			store.add("newsReports", new JSONObject().put("uid", uid).put("itemid", n.getString("itemid")).put("type", type)
					.put("jubao", r.get("jubao")).put("dateline", Store.now()));
			return ApiServer.ok();
		});

		// the signed-in reader keeps an article
		api.route("news/favoritesAdd", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			JSONObject n = article(store, r.get("newsid"));
			if (n == null) {
				return ApiServer.error("该资讯不存在或已删除");
			}
			if (byUser(store, "newsFavorites", user.getString("uid"), n.getString("itemid"), null) != null) {
				return ApiServer.error("您已经收藏过了");
			}
			store.add("newsFavorites", new JSONObject().put("uid", user.getString("uid")).put("itemid", n.getString("itemid"))
					.put("create_time", Store.now()));
			return ApiServer.ok();
		});

		// one favourite removed (newsid), or all of the reader's (no newsid)
		api.route("news/favoritesDelete", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			String itemid = r.get("newsid");
			int removed = 0;
			synchronized (store) {
				JSONArray all = store.list("newsFavorites");
				for (int i = all.length() - 1; i >= 0; i--) {
					JSONObject f = all.optJSONObject(i);
					if (f != null && f.optString("uid").equals(user.getString("uid"))
							&& (itemid.isEmpty() || f.optString("itemid").equals(itemid))) {
						all.remove(i);
						removed++;
					}
				}
			}
			if (removed == 0 && !itemid.isEmpty()) {
				return ApiServer.error("您还没有收藏该资讯");
			}
			return ApiServer.ok();
		});

		// the reader's kept articles, newest first, 20 a page (pageIndex)
		api.route("news/favoritesList", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject f : HomeApi.newest(store.where("newsFavorites", "uid", user.getString("uid")), "create_time", Integer.MAX_VALUE)) {
				JSONObject n = article(store, f.optString("itemid"));
				if (n != null) {
					rows.add(new JSONObject().put("newsid", n.optString("itemid")).put("title", n.optString("subject"))
							.put("type", n.optString("type")).put("content", n.optString("summary"))
							.put("pic", n.optString("thumbpic")).put("sharepic", n.optString("thumbpic"))
							.put("create_time", f.optString("create_time")));
				}
			}
			int page = Math.max(1, r.getInt("pageIndex", 1));
			return ApiServer.ok().put("res", Store.page(rows, page, PAGE))
					.put("ifHaveNextPage", rows.size() > page * PAGE ? "yes" : "no");
		});
	}
}

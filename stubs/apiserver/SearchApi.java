/*
 * Part of the stand-in for the app's web API server: searching everything. The overall search
 * counts the matches of a keyword among the classified infos, news, shops, flash-order shops and
 * forum threads, and records the keyword, so that the hot-search list ranks the words searched
 * most; each kind then has its own paged list of matches. Records come from the collections
 * "threads" (dynamics left out) and "searchHot" (seed/home.json), "news" (seed/news.json),
 * "infos" (seed/infos.json) and "shops" (seed/shops.json).
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class SearchApi {

	private SearchApi() {
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		// hot searches: [type, value, title, hot], most searched first
		api.route("public/searchhot", r -> ApiServer.ok().put("res", hotRows(store, 10)));

		// how many matches each kind has: [type, count, label]
		api.route("public/search5.8", r -> {
			String kw = r.get("keywords").trim();
			if (kw.isEmpty()) {
				return ApiServer.error("请输入搜索关键字");
			}
			List<JSONObject> flash = new ArrayList<JSONObject>();
			for (JSONObject s : match(store.all("shops"), kw, "name")) {
				if ("1".equals(s.optString("ordering"))) {
					flash.add(s);
				}
			}
			int infos = match(InfosApi.shown(store, "0"), kw, "title").size() + match(InfosApi.shown(store, "1"), kw, "title").size();
			JSONArray res = new JSONArray()
					.put(row("c", infos, "分类信息"))
					.put(row("news", match(store.all("news"), kw, "subject").size(), "新闻资讯"))
					.put(row("dp", match(store.all("shops"), kw, "name").size(), "大温点评"))
					.put(row("flashorder", flash.size(), "闪购"))
					.put(row("bbs", match(HomeApi.forumThreads(store), kw, "subject").size(), "论坛"));
			count(store, kw);
			return ApiServer.ok().put("res", res);
		});

		// shown classified infos: person ads first, then yellow pages, 20 a page; noyp / nopersion say
		// that one of the two kinds has no match (the app hands them back with the next page)
		api.route("infos/listSearch", r -> {
			String kw = r.get("keywords").trim();
			List<JSONObject> person = match(InfosApi.shown(store, "0"), kw, "title"), yp = match(InfosApi.shown(store, "1"), kw, "title");
			List<JSONObject> all = new ArrayList<JSONObject>();
			if (!"1".equals(r.get("nopersion"))) {
				all.addAll(person);
			}
			if (!"1".equals(r.get("noyp"))) {
				all.addAll(yp);
			}
			return ApiServer.ok().put("res", Store.page(all, r.getInt("pageIndex", 1), 20))
					.put("noyp", yp.isEmpty() ? "1" : "0").put("nopersion", person.isEmpty() ? "1" : "0");
		});

		api.route("news/newsSearch", r -> ApiServer.ok().put("res",
				Store.page(HomeApi.newest(match(store.all("news"), r.get("keywords").trim(), "subject"), "dateline", Integer.MAX_VALUE),
						r.getInt("pageIndex", 1), 20)));

		api.route("dianpu/search5.8", r -> ApiServer.ok().put("res",
				Store.page(match(store.all("shops"), r.get("keywords").trim(), "name"), r.getInt("pageIndex", 1), 20)));

		api.route("forum/search", r -> {
			List<JSONObject> found = HomeApi.newest(match(HomeApi.forumThreads(store), r.get("keywords").trim(), "subject"), "dateline", Integer.MAX_VALUE);
			int page = r.getInt("pageIndex", 1);
			return ApiServer.ok().put("res", Store.page(found, page, 20)).put("ifHaveNextPage", page * 20 < found.size() ? "yes" : "no");
		});
	}

	/** The hot-search rows [type, value, title, hot], the most searched first. */
	static JSONArray hotRows(Store store, int max) {
		List<JSONObject> hot = new ArrayList<JSONObject>(store.all("searchHot"));
		hot.sort((a, b) -> Integer.compare(b.optInt("count"), a.optInt("count")));
		JSONArray rows = new JSONArray();
		for (int i = 0; i < hot.size() && i < max; i++) {
			JSONObject h = hot.get(i);
			rows.put(new JSONArray().put(h.optString("type")).put(h.optString("value")).put(h.optString("title")).put(h.optString("hot", "0")));
		}
		return rows;
	}

	/** A searched keyword counts once more towards the hot list. */
	static void count(Store store, String kw) throws Exception {
		JSONObject word = null;
		for (JSONObject h : store.where("searchHot", "type", "search")) {
			if (h.optString("value").equalsIgnoreCase(kw)) {
				word = h;
			}
		}
		if (word == null) {
			word = store.add("searchHot", new JSONObject().put("type", "search").put("value", kw).put("title", kw).put("hot", "0").put("count", 0));
		}
		word.put("count", word.optInt("count") + 1);
	}

	static JSONArray row(String type, int count, String label) {
		return new JSONArray().put(type).put(String.valueOf(count)).put(label);
	}

	static List<JSONObject> match(List<JSONObject> records, String kw, String field) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : records) {
			if (matches(kw, o.optString(field))) {
				found.add(o);
			}
		}
		return found;
	}

	/** Every word of the keyword occurs in one of the texts (case ignored). */
	static boolean matches(String kw, String... texts) {
		StringBuilder all = new StringBuilder();
		for (String t : texts) {
			all.append(t.toLowerCase(Locale.ROOT)).append('\n');
		}
		for (String w : kw.toLowerCase(Locale.ROOT).split("\\s+")) {
			if (!w.isEmpty() && all.indexOf(w) < 0) {
				return false;
			}
		}
		return true;
	}
}

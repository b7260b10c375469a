/*
 * Part of the stand-in for the app's web API server: the signed-in user's favourites (my
 * favourites, J28), read from the collections the favourite buttons fill and joined with the
 * records they name: ads ("infoFavorites" of InfosApi with "infos"), shops ("shopFavorites" of
 * ShopDetailApi with "shops"), threads ("forumFavorites" of ForumApi with "threads"), news
 * ("newsFavorites": uid, itemid, create_time, with "news" and its channel's name from
 * "newsChannels"), rankings ("themeFavorites": uid, id,
 * title, pic, url, create_time) and reviews ("reviewFavorites": uid, rid, create_time, with
 * "reviews"); the last three are seeded in seed/mine.json. Listed newest first, 20 a page; removed
 * one by one ("id") or several at once ("ids", comma-joined).
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

final class FavoritesApi {

	private FavoritesApi() {
	}

	/** A time in seconds as the lists show it (2026-12-01), in Vancouver's time. */
	static String day(long seconds) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(TimeZone.getTimeZone("America/Vancouver"));
		return f.format(new Date(seconds * 1000L));
	}

	/** The first record of any of the collections whose field equals the value. */
	static JSONObject find(Store store, String field, String value, String... collections) {
		for (String c : collections) {
			JSONObject o = store.first(c, field, value);
			if (o != null) {
				return o;
			}
		}
		return null;
	}

	static JSONObject newsRow(Store store, JSONObject news) throws Exception {
		return new JSONObject()
				.put("itemid", news.optString("itemid"))
				.put("subject", news.optString("subject"))
				.put("catname", store.object("newsChannels").optString(news.optString("type")))
				.put("cats", news.optString("type"))
				.put("cover", news.optString("thumbpic", news.optString("filepath").split(",")[0]));
	}

	static JSONObject infoRow(JSONObject info) throws Exception {
		JSONArray images = info.optJSONArray("images");
		String tag = info.optString("bigsortname_short", info.optString("sortname"));
		return new JSONObject()
				.put("id", info.optString("id"))
				.put("title", info.optString("title"))
				.put("cover", info.optString("cover"))
				.put("sortname_short", info.optString("sortname_short"))
				.put("tagids", tag.isEmpty() ? (Object) "" : new JSONArray().put(new JSONObject().put("name", tag)))
				.put("pic_n", String.valueOf(images == null ? 0 : images.length()))
				.put("city", new JSONArray().put(info.optString("areaid")).put(info.optString("area")))
				.put("price", info.isNull("price") || info.optString("price").isEmpty() ? JSONObject.NULL
						: new JSONObject().put("price", info.optString("price")).put("label", info.optString("pricelabel")))
				.put("plus1", info.optString("contacter"))
				.put("lang", info.optString("lang"));
	}

	static JSONObject shopRow(JSONObject shop) throws Exception {
		return new JSONObject()
				.put("sid", shop.optString("sid"))
				.put("name", shop.optString("name"))
				.put("catname", shop.optString("catname"))
				.put("catid", shop.optString("catid"))
				.put("thumb", shop.optString("thumb"))
				.put("stars", shop.optString("stars", "0"))
				.put("area", shop.optString("areaname"));
	}

	static JSONObject threadRow(Store store, JSONObject t) throws Exception {
		JSONObject row = MyPostsApi.threadRow(store, t, new JSONObject()
				.put("username", t.optString("username")).put("avatar", t.optString("avatar")));
		return row.put("id", t.optString("tid")).put("title", t.optString("subject")).put("username", t.optString("username"))
				.put("publishtime_format", day(t.optLong("dateline")));
	}

	static JSONObject reviewRow(Store store, JSONObject rv) throws Exception {
		JSONObject shop = store.first("shops", "sid", rv.optString("sid"));
		return new JSONObject()
				.put("rid", rv.optString("rid"))
				.put("content", rv.optString("content"))
				.put("username", rv.optString("username"))
				.put("avatar", rv.optString("avatar"))
				.put("posttime_format", day(rv.optLong("posttime", rv.optLong("dateline"))))
				.put("best", rv.optString("best"))
				.put("sort1", rv.optString("sort1"))
				.put("sort2", rv.optString("sort2"))
				.put("sort3", rv.optString("sort3"))
				.put("shop", shop == null ? JSONObject.NULL : new JSONObject().put("sid", shop.optString("sid")).put("pid", shop.optString("pid")));
	}

	/** The user's favourites of a collection, newest first by their time field. */
	static List<JSONObject> favorites(Store store, String collection, JSONObject user, String timeField) {
		return MyPostsApi.newest(store.where(collection, "uid", user.optString("uid")), timeField);
	}

	/** The ids a delete names: "ids" comma-joined, or one "id". */
	static List<String> ids(ApiServer.Request r) {
		String ids = r.get("ids").isEmpty() ? r.get("id") : r.get("ids");
		List<String> out = new ArrayList<String>();
		for (String id : Arrays.asList(ids.split(","))) {
			if (!id.trim().isEmpty()) {
				out.add(id.trim());
			}
		}
		return out;
	}

	/** Removes the user's favourites whose field is one of the ids; an error when none was there. */
	static JSONObject remove(Store store, ApiServer.Request r, String collection, String field) throws Exception {
		JSONObject user = Accounts.user(store, r);
		if (user == null) {
			return Accounts.noSession();
		}
		List<String> ids = ids(r);
		int removed = 0;
		synchronized (store) {
			JSONArray all = store.list(collection);
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject f = all.optJSONObject(i);
				if (f != null && f.optString("uid").equals(user.optString("uid")) && ids.contains(f.optString(field))) {
					all.remove(i);
					removed++;
				}
			}
		}
		if (removed == 0) {
			return ApiServer.error("收藏不存在或已取消");
		}
		return ApiServer.ok().put("count", removed);
	}

	interface RowMaker {
		JSONObject make(JSONObject favorite) throws Exception;
	}

	/** One page of the user's favourites of a collection, each made into a row (null: item gone). */
	static JSONObject page(Store store, ApiServer.Request r, String collection, String timeField, RowMaker maker) throws Exception {
		JSONObject user = Accounts.user(store, r);
		if (user == null) {
			return Accounts.noSession();
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject f : favorites(store, collection, user, timeField)) {
			JSONObject row = maker.make(f);
			if (row != null) {
				rows.add(row.put("collect_time_format", day(f.optLong(timeField))));
			}
		}
		return MyPostsApi.list(rows, r.getInt("page", 1));
	}

	/** A page of the older favourites list: "pageIndex", and whether another page follows. */
	static JSONObject older(Store store, ApiServer.Request r, String collection, String timeField, RowMaker maker) throws Exception {
		JSONObject user = Accounts.user(store, r);
		if (user == null) {
			return Accounts.noSession();
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject f : favorites(store, collection, user, timeField)) {
			JSONObject row = maker.make(f);
			if (row != null) {
				rows.add(row);
			}
		}
		return MyPostsApi.list(rows, MyPostsApi.page(r));
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		api.route("my/collect/news", r -> page(store, r, "newsFavorites", "create_time", f -> {
			JSONObject news = store.first("news", "itemid", f.optString("itemid"));
			return news == null ? null : newsRow(store, news).put("create_time", f.optString("create_time"));
		}));

		for (String kind : new String[] {"person", "yp"}) {
			String isyp = kind.equals("yp") ? "1" : "0";
			api.route("my/collect/" + kind, r -> page(store, r, "infoFavorites", "create_time", f -> {
				JSONObject info = store.first("infos", "id", f.optString("infoid"));
				return info == null || !info.optString("isyp").equals(isyp) ? null : infoRow(info);
			}));
		}

		api.route("my/collect/tie", r -> page(store, r, "forumFavorites", "dateline", f -> {
			JSONObject t = store.first("threads", "tid", f.optString("tid"));
			return t == null ? null : threadRow(store, t).put("dateline", f.optString("dateline"));
		}));

		api.route("my/collect/shop", r -> page(store, r, "shopFavorites", "addtime", f -> {
			JSONObject shop = store.first("shops", "sid", f.optString("sid"));
			return shop == null ? null : shopRow(shop);
		}));

		api.route("my/collect/theme", r -> page(store, r, "themeFavorites", "create_time", f -> new JSONObject()
				.put("id", f.optString("id")).put("title", f.optString("title")).put("pic", f.optString("pic")).put("url", f.optString("url")))
				.put("bangdan_index", store.object("themeIndex").optString("url")));

		api.route("my/collect/dp", r -> page(store, r, "reviewFavorites", "create_time", f -> {
			JSONObject rv = store.first("reviews", "rid", f.optString("rid"));
			return rv == null ? null : reviewRow(store, rv);
		}));

		// the older favourites list (MyFavoriteList): shops, threads and rankings, pageIndex
		api.route("dianpu/favoritesList5.3", r -> older(store, r, "shopFavorites", "addtime", f -> {
			JSONObject shop = store.first("shops", "sid", f.optString("sid"));
			return shop == null ? null : new JSONObject().put("sid", shop.optString("sid")).put("name", shop.optString("name"))
					.put("posttime", f.optString("addtime")).put("catid", shop.optString("catid")).put("thumb", shop.optString("thumb"))
					.put("stars", shop.optString("stars", "0")).put("aid", shop.optString("areaid")).put("adds", shop.optString("adds"))
					.put("phone", shop.optString("tel")).put("sharepic", shop.optString("cover"));
		}));

		api.route("forum/favoritesList", r -> older(store, r, "forumFavorites", "dateline", f -> {
			JSONObject t = store.first("threads", "tid", f.optString("tid"));
			return t == null ? null : new JSONObject().put("tid", t.optString("tid")).put("title", t.optString("subject"))
					.put("dateline", f.optString("dateline")).put("fid", t.optString("fid")).put("message", t.optString("message"))
					.put("pic", t.optJSONArray("attachs") == null || t.getJSONArray("attachs").length() == 0 ? (Object) "" : t.getJSONArray("attachs"))
					.put("sharepic", "");
		}));

		api.route("dianpu/mybangdanList", r -> older(store, r, "themeFavorites", "create_time", f -> new JSONObject()
				.put("id", f.optString("id")).put("title", f.optString("title")).put("posttime", f.optString("create_time"))
				.put("create_time", f.optString("create_time")).put("thumb", f.optString("pic")).put("url", f.optString("url"))));

		// a ranking favourite removed ("sid"), or all of them
		api.route("dianpu/bangdanDelete", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			if (!r.get("sid").isEmpty()) {
				return remove(store, new ApiServer.Request(r.host, r.path, java.util.Map.of("id", r.get("sid"), "sessionid", r.get("sessionid"))), "themeFavorites", "id");
			}
			List<String> all = new ArrayList<String>();
			for (JSONObject f : store.where("themeFavorites", "uid", user.optString("uid"))) {
				all.add(f.optString("id"));
			}
			return all.isEmpty() ? ApiServer.ok() : remove(store, new ApiServer.Request(r.host, r.path,
					java.util.Map.of("ids", String.join(",", all), "sessionid", r.get("sessionid"))), "themeFavorites", "id");
		});

		api.route("my/collect/del/news", r -> remove(store, r, "newsFavorites", "itemid"));
		api.route("my/collect/del/c", r -> remove(store, r, "infoFavorites", "infoid"));
		api.route("my/collect/del/shop", r -> remove(store, r, "shopFavorites", "sid"));
		api.route("my/collect/del/tie", r -> remove(store, r, "forumFavorites", "tid"));
		api.route("my/collect/del/theme", r -> remove(store, r, "themeFavorites", "id"));
		api.route("my/collect/del/dp", r -> remove(store, r, "reviewFavorites", "rid"));
	}
}

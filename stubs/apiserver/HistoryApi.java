/*
 * Part of the stand-in for the app's web API server: the browse history (J29). The app keeps the
 * ids of what was viewed on the device (its browsing_history_* tables) and asks for the rows of
 * up to 20 ids at a time ("ids", comma-joined, newest first); the answer keeps that order and
 * leaves out what no longer exists. News from "news", ads from "infos" (person or yellow page),
 * threads from "threads", shops from "shops".
 */
package apiserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class HistoryApi {

	private HistoryApi() {
	}

	interface Lookup {
		JSONObject row(String id) throws Exception;
	}

	static JSONObject rows(ApiServer.Request r, Lookup lookup) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String id : FavoritesApi.ids(r)) {
			JSONObject row = lookup.row(id);
			if (row != null) {
				rows.add(row);
			}
		}
		return ApiServer.ok().put("res", new org.json.JSONArray(rows));
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		api.route("my/history/news", r -> rows(r, id -> {
			JSONObject news = store.first("news", "itemid", id);
			return news == null ? null : FavoritesApi.newsRow(store, news).put("create_time_format", FavoritesApi.day(news.optLong("dateline")));
		}));

		for (String kind : new String[] {"person", "yp"}) {
			String isyp = kind.equals("yp") ? "1" : "0";
			api.route("my/history/" + kind, r -> rows(r, id -> {
				JSONObject info = store.first("infos", "id", id);
				return info == null || !info.optString("isyp").equals(isyp) ? null : FavoritesApi.infoRow(info);
			}));
		}

		api.route("my/history/tie", r -> rows(r, id -> {
			JSONObject t = store.first("threads", "tid", id);
			return t == null ? null : FavoritesApi.threadRow(store, t);
		}));

		api.route("my/history/shop", r -> rows(r, id -> {
			JSONObject shop = store.first("shops", "sid", id);
			return shop == null ? null : FavoritesApi.shopRow(shop);
		}));
	}
}

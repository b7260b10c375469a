/*
 * Part of the stand-in for the app's web API server: the start chain (server discovery,
 * start-up configuration, the category tree, start ad counts).
 */
package apiserver;

import org.json.JSONObject;

import java.util.Iterator;

final class StartApi {

	private StartApi() {
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		// the server discovery: which domain the app talks to from now on
		api.route("startPing.php", r -> copy(store.object("ping"), ApiServer.ok()));

		// start-up configuration; "getclas" is the version of the category tree
		api.route("public/start5.5", r -> copy(store.object("start"), ApiServer.ok()));

		api.route("public/getClass", r -> copy(store.object("classes"), ApiServer.ok()));

		// a start ad was shown or clicked (type): count it
		api.route("public/adCount", r -> {
			String key = r.get("adsid") + "/" + r.get("type");
			JSONObject ad = store.first("adCounts", "key", key);
			if (ad == null) {
				ad = store.add("adCounts", new JSONObject().put("key", key).put("count", 0));
			}
			ad.put("count", ad.getInt("count") + 1);
			return ApiServer.ok().put("count", ad.getInt("count"));
		});
	}

	static JSONObject copy(JSONObject from, JSONObject to) throws Exception {
		Iterator<String> keys = from.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			to.put(k, from.get(k));
		}
		return to;
	}
}

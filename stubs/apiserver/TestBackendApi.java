/*
 * Part of the stand-in for the app's web API server: the test backend the developer test screens
 * call (test.backend.example/magicstr): app.php gives the newest text record (title, text, its
 * HTML and page url), insert_update.php saves a record's title and text (a new one without id).
 * Records are the "magicStrings" collection (seed/home.json).
 */
package apiserver;

import org.json.JSONObject;

final class TestBackendApi {

	private TestBackendApi() {
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		api.route("magicstr/app.php", r -> {
			JSONObject m = HomeApi.newest(store.all("magicStrings"), "updated", 1).stream().findFirst().orElse(null);
			if (m == null) {
				return ApiServer.error("暂无内容");
			}
			String text = m.optString("in_textarea");
			return ApiServer.ok().put("id", m.optString("id")).put("title", m.optString("in_text")).put("textarea", text)
					.put("editor", text.replace("&", "&amp;").replace("<", "&lt;")).put("url", "http://test.backend.example/magicstr/view.php?id=" + m.optString("id"))
					.put("in_text", m.optString("in_text")).put("in_textarea", text);
		});

		api.route("magicstr/insert_update.php", r -> {
			if (r.get("in_text").trim().isEmpty()) {
				return ApiServer.error("标题不能为空");
			}
			JSONObject m = store.first("magicStrings", "id", r.get("id"));
			if (m == null) {
				m = store.add("magicStrings", new JSONObject().put("id", store.newId()));
			}
			m.put("in_text", r.get("in_text")).put("in_textarea", r.get("in_textarea")).put("updated", Store.now());
			return ApiServer.ok().put("id", m.getString("id"));
		});
	}
}

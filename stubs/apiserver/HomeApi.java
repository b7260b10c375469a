/*
 * Part of the stand-in for the app's web API server: the home tab (banners and hot words, the
 * news and forum rows with their 24-hour counts, the weather chip and forecast, the review
 * panel, ad clicks, the signed-in user's forum group) and the app's update check. Records come
 * from the collections of seed/home.json ("homeAds", "searchHot", "threads" (which the
 * forum adds its threads to), "reviewAds", "forumGroups", "weather", "appRelease"), a
 * "siteNotice" {text, url} when one is up, the news' "news" (seed/news.json) and the shops'
 * "shops" and "reviews" (seed/shops.json, seed/shopdetail.json). The group-buy panel's
 * dianpu/get_tuan_list is ShangouApi's.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class HomeApi {

	static final ZoneId VANCOUVER = ZoneId.of("America/Vancouver");

	private HomeApi() {
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		// the home page: top (type 1) and middle banners, hot search words, newest news and
		// threads; while a site notice is up (maintenance), its text and page instead
		api.route("public/appindex", r -> {
			JSONObject notice = store.object("siteNotice");
			if (!notice.optString("url").isEmpty()) {
				return ApiServer.error(notice.optString("text")).put("url", notice.getString("url"));
			}
			return ApiServer.ok()
					.put("ads", new JSONArray(store.all("homeAds")))
					.put("searchhot", SearchApi.hotRows(store, 10))
					.put("news", new JSONArray(newest(store.all("news"), "dateline", 6)))
					.put("forum", new JSONArray(newest(forumThreads(store), "dateline", 6)));
		});

		// how many news came in the last 24 hours and how many threads were posted today
		api.route("public/appindexnum", r -> {
			long now = Store.now();
			long today = LocalDate.now(VANCOUVER).atStartOfDay(VANCOUVER).toEpochSecond();
			int news = 0, forum = 0;
			for (JSONObject n : store.all("news")) {
				if (n.optLong("dateline") > now - 86400L) {
					news++;
				}
			}
			for (JSONObject t : forumThreads(store)) {
				if (t.optLong("dateline") >= today) {
					forum++;
				}
			}
			return ApiServer.ok().put("res", new JSONObject().put("news", String.valueOf(news)).put("forum", String.valueOf(forum)));
		});

		// the weather of the city: the day's pattern by date, day or night by the hour in Vancouver
		api.route("public/weather", r -> weather(store.object("weather"), ZonedDateTime.now(VANCOUVER)));

		// a banner was tapped: count it
		api.route("public/adclick", r -> {
			if (r.get("aid").isEmpty()) {
				return ApiServer.error("无广告id");
			}
			String key = r.get("aid") + "/" + r.get("type");
			JSONObject ad = store.first("adClicks", "key", key);
			if (ad == null) {
				ad = store.add("adClicks", new JSONObject().put("key", key).put("count", 0));
			}
			ad.put("count", ad.getInt("count") + 1);
			return ApiServer.ok().put("count", ad.getInt("count"));
		});

		// the signed-in user's forum group
		api.route("forum/getgroup", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.error("请先登录");
			}
			String groupid = user.optString("groupid", "10");
			JSONObject group = store.first("forumGroups", "groupid", groupid);
			return ApiServer.ok().put("groupid", groupid).put("extgroupids", user.optString("extgroupids"))
					.put("grouptitle", group == null ? "" : group.optString("grouptitle"));
		});

		// the home review panel: page 1 is every review with a picture (newest first, the shop's
		// main category as pid) with the panel's ads; a later page asks for the picture sizes of
		// the rids it shows
		api.route("public/appindexdp5.9", r -> {
			if (r.getInt("page", 1) <= 1) {
				JSONArray res = new JSONArray();
				for (JSONObject review : newest(store.all("reviews"), "dateline", Integer.MAX_VALUE)) {
					JSONObject shop = store.first("shops", "sid", review.optString("sid"));
					JSONObject pic = picture(review);
					if (shop != null && pic != null) {
						res.put(new JSONObject().put("rid", review.optString("rid")).put("sid", review.optString("sid"))
								.put("content", review.optString("content")).put("username", review.optString("username"))
								.put("avatar", review.optString("avatar")).put("pid", shop.optString("pid"))
								.put("thumb", pic.optString("pic")).put("picw", pic.optInt("w", 600)).put("pich", pic.optInt("h", 800)));
					}
				}
				return ApiServer.ok().put("res", res).put("ads", new JSONArray(store.all("reviewAds")));
			}
			JSONObject sizes = new JSONObject();
			for (String rid : r.get("rids").split(",")) {
				JSONObject review = store.first("reviews", "rid", rid.trim());
				JSONObject pic = review == null ? null : picture(review);
				if (pic != null) {
					sizes.put(review.getString("rid"), new JSONObject().put("picw", pic.optInt("w", 600)).put("pich", pic.optInt("h", 800)));
				}
			}
			if (sizes.length() == 0) {
				return ApiServer.error("没有更多数据了");
			}
			return ApiServer.ok().put("res", sizes);
		});

		// the update check: the request's build against the newest release; below its minBuild
		// the update is forced
		api.route("public/checkAppUpdate5.4.1", r -> {
			JSONObject release = store.object("appRelease");
			int build = r.getInt("build", 0), latest = release.optInt("build"), min = release.optInt("minBuild");
			String type = build >= latest ? "noneed" : build < min ? "force" : "recommend";
			JSONObject answer = ApiServer.ok().put("updateType", type);
			if (!type.equals("noneed")) {
				answer.put("newApp", new JSONObject(release.toString()).put("updateNewVersion", release.optString("version")));
			}
			return answer;
		});
	}

	/** The forum's threads, personal dynamics (board 88) left out. */
	static List<JSONObject> forumThreads(Store store) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : store.all("threads")) {
			if (!ForumApi.DYNAMIC_FID.equals(t.optString("fid"))) {
				out.add(t);
			}
		}
		return out;
	}

	/** A review's first picture as {pic, w, h}, or null when it has none. */
	static JSONObject picture(JSONObject review) throws Exception {
		JSONArray pics = review.optJSONArray("pics");
		if (pics == null || pics.length() == 0) {
			return null;
		}
		Object pic = pics.get(0);
		return pic instanceof JSONObject ? (JSONObject) pic : new JSONObject().put("pic", pic);
	}

	/** The records sorted by a time field, newest first, at most max of them. */
	static List<JSONObject> newest(List<JSONObject> records, String field, int max) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(records);
		sorted.sort(Comparator.comparingLong((JSONObject o) -> o.optLong(field)).reversed());
		return sorted.size() > max ? sorted.subList(0, max) : sorted;
	}

	/** The weather answer: the stored day patterns laid over the seven days from today. */
	static JSONObject weather(JSONObject w, ZonedDateTime now) throws Exception {
		JSONArray days = w.optJSONArray("days");
		if (days == null || days.length() == 0) {
			return ApiServer.error("暂无天气数据");
		}
		int first = now.getDayOfYear();
		JSONArray forecast = new JSONArray();
		for (int i = 0; i < 7; i++) {
			JSONObject d = new JSONObject(days.getJSONObject((first + i) % days.length()).toString());
			d.put("predictDate", now.toLocalDate().plusDays(i).toString());
			forecast.put(d);
		}
		JSONObject today = forecast.getJSONObject(0);
		boolean day = now.getHour() >= 6 && now.getHour() < 18;
		String icon = today.getString(day ? "conditionIdDay" : "conditionIdNight");
		JSONObject condition = new JSONObject()
				.put("temp", today.getString(day ? "tempDay" : "tempNight"))
				.put("condition", today.getString(day ? "conditionDay" : "conditionNight"))
				.put("conditionId", icon).put("icon", icon)
				.put("windDir", today.getString(day ? "windDirDay" : "windDirNight"))
				.put("windLevel", today.getString(day ? "windLevelDay" : "windLevelNight"))
				.put("humidity", today.optString("humidity")).put("tips", today.optString("tips")).put("uvi", today.optString("uvi"));
		// the life indexes of today
		JSONArray entries = new JSONArray();
		JSONArray life = w.optJSONArray("life");
		for (int j = 0; life != null && j < life.length(); j++) {
			JSONArray byDay = life.getJSONObject(j).getJSONArray("byDay");
			entries.put(new JSONObject().put("name", life.getJSONObject(j).getString("name"))
					.put("status", byDay.getString(first % byDay.length())));
		}
		JSONObject index = new JSONObject().put(now.toLocalDate().toString(), entries);
		return ApiServer.ok()
				.put("resultCondition", new JSONObject().put("data", new JSONObject().put("city", w.optString("city")).put("condition", condition)))
				.put("resultWeather", forecast)
				.put("resultLife", new JSONObject().put("data", new JSONObject().put("liveIndex", index)));
	}
}

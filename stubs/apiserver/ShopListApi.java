/*
 * Part of the stand-in for the app's web API server: the shop section's lists (the shop lists by
 * category, area, sort order and filter; the banner ads of the shop homes; the hot shops per
 * category; the exposure board; the content feed of the shop home). Every answer is computed from
 * the "shops" collection (seed/shops.json), which the shop detail reads too.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ShopListApi {

	/** Shops of one page of dianpu/list5.9.3 and dianpu/biguang; the loaders take fewer as the last page. */
	static final int PAGE_SIZE = 20;
	/** Reviews of one page of the content feed (public/appindexdp); fewer ends the feed. */
	static final int FEED_PAGE_SIZE = 14;
	static final ZoneId CITY_ZONE = ZoneId.of("America/Vancouver");

	private ShopListApi() {
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		// the shop list: main category (pid), sub category (catid, "0" all), district (areaid,
		// "0" all) or a radius around the user (nearby "1", distance in metres), the five
		// filters, the sort order; 20 a page (pageIndex from 1)
		api.route("dianpu/list5.9.3", r -> {
			double[] here = location(r);
			boolean nearby = "1".equals(r.get("nearby"));
			if ((nearby || "2".equals(r.get("orderby"))) && here == null) {
				return ApiServer.error("无法获取您的位置，请开启定位后重试");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject shop : store.all("shops")) {
				if (matches(shop, r, here, nearby)) {
					found.add(shop);
				}
			}
			sort(found, r.get("orderby"), here);
			JSONArray page = Store.page(found, Math.max(1, r.getInt("pageIndex", 1)), PAGE_SIZE);
			JSONArray res = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				res.put(row(page.getJSONObject(i), here));
			}
			return ApiServer.ok().put("res", res);
		});

		// the banner ads of the shop homes: one list per home ("ads" for the food home, which
		// also has one banner, "meishi_banner")
		api.route("dianpu/getAds", r -> {
			JSONObject answer = ApiServer.ok();
			String[] homes = {"meishi", "yule", "gouwu", "liren", "jianshen"};
			for (String home : homes) {
				JSONArray ads = new JSONArray();
				for (JSONObject ad : store.where("shopAds", "home", home)) {
					ads.put(new JSONObject().put("pic", ad.optString("pic")).put("url", ad.optString("url")));
				}
				answer.put(home.equals("meishi") ? "ads" : home, ads);
			}
			JSONObject banner = store.first("shopAds", "home", "meishi_banner");
			if (banner != null) {
				answer.put("meishi_banner", new JSONObject().put("pic", banner.optString("pic")).put("url", banner.optString("url")));
			}
			return answer;
		});

		// the most reviewed shops of one main category (ShopHomeMore's top tabs)
		api.route("dianpu/hotReviewedShopsByCat", r -> {
			List<JSONObject> found = store.where("shops", "pid", r.get("pid"));
			found.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("reviews")).reversed());
			JSONArray data = new JSONArray();
			for (int i = 0; i < found.size() && i < 10; i++) {
				JSONObject s = found.get(i);
				data.put(new JSONObject().put("sid", s.optString("sid")).put("name", s.optString("name"))
						.put("thumb", s.optString("thumb")).put("reviews", s.optString("reviews"))
						.put("area_name", s.optString("areaname")).put("star", s.optString("stars"))
						.put("sub_category", new JSONArray().put(new JSONObject().put("catid", s.optString("catid"))
								.put("name", s.optString("catname")))));
			}
			return ApiServer.ok().put("data", data);
		});

		// the exposure board: shops of a category that have an exposure text, most liked first
		api.route("dianpu/biguang", r -> {
			double[] here = location(r);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject shop : store.all("shops")) {
				if (!shop.optString("content").isEmpty() && matches(shop, r, here, false)) {
					found.add(shop);
				}
			}
			found.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("zan")).reversed());
			JSONArray page = Store.page(found, Math.max(1, r.getInt("pageIndex", 1)), PAGE_SIZE);
			JSONArray res = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				JSONObject s = page.getJSONObject(i);
				res.put(row(s, here).put("pic", s.optString("thumb")).put("address", s.optString("adds"))
						.put("phone", s.optString("tel")).put("content", s.optString("content"))
						.put("liangdian", s.optString("liangdian")).put("zan", s.optString("zan", "0"))
						.put("picnum", String.valueOf(s.optJSONArray("pics") == null ? 0 : s.optJSONArray("pics").length())));
			}
			return ApiServer.ok().put("res", res);
		});

		// the shop home's content feed: reviews with a picture, newest first, of one main
		// category (pid "0" all); the first page also carries the feed's ads
		api.route("public/appindexdp", r -> {
			String pid = r.get("pid");
			int page = Math.max(1, r.getInt("page", 1));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject review : store.all("reviews")) {
				JSONObject shop = store.first("shops", "sid", review.optString("sid"));
				JSONArray pics = review.optJSONArray("pics");
				if (shop != null && pics != null && pics.length() > 0
						&& (pid.isEmpty() || pid.equals("0") || pid.equals(shop.optString("pid")))) {
					found.add(review);
				}
			}
			found.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("dateline")).reversed());
			JSONArray reviews = Store.page(found, page, FEED_PAGE_SIZE);
			JSONArray res = new JSONArray();
			for (int i = 0; i < reviews.length(); i++) {
				JSONObject review = reviews.getJSONObject(i);
				JSONObject shop = store.first("shops", "sid", review.optString("sid"));
				Object pic = review.getJSONArray("pics").get(0);
				JSONObject picture = pic instanceof JSONObject ? (JSONObject) pic : new JSONObject().put("pic", pic);
				res.put(new JSONObject().put("rid", review.optString("rid")).put("sid", review.optString("sid"))
						.put("content", review.optString("content")).put("username", review.optString("username"))
						.put("avatar", review.optString("avatar")).put("pid", shop.optString("pid"))
						.put("thumb", picture.optString("pic")).put("picw", picture.optInt("w", 600))
						.put("pich", picture.optInt("h", 800)));
			}
			JSONArray ads = new JSONArray();
			if (page == 1) {
				for (JSONObject ad : store.all("shopFeedAds")) {
					ads.put(ad);
				}
			}
			return ApiServer.ok().put("res", res).put("ads", ads);
		});
	}

	/** The user's position the request gives (latitude, longitude), or null. */
	static double[] location(ApiServer.Request r) {
		try {
			double lat = Double.parseDouble(r.get("latitude"));
			double lng = Double.parseDouble(r.get("longitude"));
			return lat == 0 && lng == 0 ? null : new double[] {lat, lng};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Whether a shop passes the request's category, area and filter params. */
	static boolean matches(JSONObject shop, ApiServer.Request r, double[] here, boolean nearby) {
		String pid = r.get("pid");
		if (!pid.isEmpty() && !pid.equals("0") && !pid.equals(shop.optString("pid"))) {
			return false;
		}
		String catid = r.get("catid");
		if (!catid.isEmpty() && !catid.equals("0") && !catid.equals(shop.optString("catid"))) {
			return false;
		}
		if (nearby) {
			double radius = parse(r.get("distance"), 0);
			if (radius > 0 && distance(shop, here) > radius) {
				return false;
			}
		} else {
			String areaid = r.get("areaid");
			if (!areaid.isEmpty() && !areaid.equals("0") && !areaid.equals(shop.optString("areaid"))) {
				return false;
			}
		}
		// opened within 3 months, 6 months, a year ("1".."3"), or more than a year ago ("4")
		String time = r.get("list_time");
		if (!time.isEmpty()) {
			long months = ChronoUnit.MONTHS.between(LocalDate.parse(shop.optString("opendate", "2000-01-01")), LocalDate.now(CITY_ZONE));
			int[] limits = {0, 3, 6, 12};
			int t = Integer.parseInt(time);
			if (t >= 1 && t <= 3 ? months >= limits[t] : months < 12) {
				return false;
			}
		}
		// 1 优质, 2 人气, 4 连锁, 5 安心
		String[] typeFlags = {"", "youzhi", "renqi", "", "chain", "axdd"};
		String type = r.get("list_type");
		if (!type.isEmpty() && !"1".equals(shop.optString(typeFlags[Integer.parseInt(type)]))) {
			return false;
		}
		// average spend a person: $0-9, $10-19, $20-49, $50 and more
		String price = r.get("list_pirce");
		if (!price.isEmpty()) {
			double p = parse(shop.optString("price"), 0);
			double[][] ranges = {{}, {0, 10}, {10, 20}, {20, 50}, {50, Double.MAX_VALUE}};
			double[] range = ranges[Integer.parseInt(price)];
			if (p < range[0] || p >= range[1] || shop.optString("price").isEmpty()) {
				return false;
			}
		}
		// 1 open now, 2 open around the clock
		String open = r.get("list_open");
		if (open.equals("1") && !"1".equals(openState(shop).optString("isopen"))) {
			return false;
		}
		if (open.equals("2") && !isAllDay(shop.optString("hours"))) {
			return false;
		}
		// 1 self pick-up, 2 delivery, 6 flash order, 7 group buy
		String service = r.get("list_service");
		if (!service.isEmpty()) {
			String flag = service.equals("1") ? "ziti" : service.equals("2") ? "waimai" : service.equals("6") ? "ordering" : "tuan";
			if (!"1".equals(shop.optString(flag))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The sort orders of the shop lists: 1 promoted first, then by the lower bound of the rating's
	 * confidence; 2 nearest; 3 best rated; 4 most reviewed; 5 most viewed; 6/7 dearest/cheapest.
	 */
	static void sort(List<JSONObject> shops, String orderby, double[] here) {
		Comparator<JSONObject> order;
		switch (orderby) {
			case "2":
				order = Comparator.comparingDouble(s -> distance(s, here));
				break;
			case "3":
				order = Comparator.comparingDouble((JSONObject s) -> parse(s.optString("stars"), 0)).reversed();
				break;
			case "4":
				order = Comparator.comparingInt((JSONObject s) -> s.optInt("reviews")).reversed();
				break;
			case "5":
				order = Comparator.comparingInt((JSONObject s) -> s.optInt("views")).reversed();
				break;
			case "6":
				order = Comparator.comparingDouble((JSONObject s) -> parse(s.optString("price"), 0)).reversed();
				break;
			case "7":
				order = Comparator.comparingDouble(s -> parse(s.optString("price"), Double.MAX_VALUE));
				break;
			default:
				order = Comparator.comparingInt((JSONObject s) -> s.optInt("top")).reversed()
						.thenComparing(Comparator.comparingDouble(ShopListApi::wilsonScore).reversed());
				break;
		}
		shops.sort(order);
	}

	/** One shop as the list loaders read it. */
	static JSONObject row(JSONObject s, double[] here) throws Exception {
		JSONObject open = openState(s);
		double d = here == null ? -1 : distance(s, here);
		JSONObject row = new JSONObject()
				.put("sid", s.optString("sid")).put("name", s.optString("name")).put("thumb", s.optString("thumb"))
				.put("pics", s.has("pics") ? s.getJSONArray("pics") : new JSONArray())
				.put("stars", s.optString("stars", "0")).put("areaid", s.optString("areaid"))
				.put("areaname", s.optString("areaname")).put("top", s.optInt("top"))
				.put("price", s.optString("price")).put("catid", s.optString("catid"))
				.put("reviews", s.optString("reviews", "0")).put("isopen", open.getString("isopen"))
				.put("nexttime", open.getString("nexttime")).put("hours", s.optString("hours"))
				.put("latitude", s.optString("latitude")).put("longitude", s.optString("longitude"))
				.put("wilsonscore", String.format("%.4f", wilsonScore(s)))
				.put("distance", d < 0 ? "" : (Object) Integer.valueOf((int) Math.round(d)));
		String[] texts = {"youzhi", "renqi", "tag", "othertag", "bichibang", "axdd", "dingcan", "waimai", "cuxiao", "ordering"};
		for (String k : texts) {
			row.put(k, s.optString(k, k.contains("tag") ? "" : "0"));
		}
		row.put("newopen", isNew(s) ? "1" : "0").put("gid", s.optInt("gid"));
		if (s.has("products")) {
			row.put("products", s.getJSONArray("products"));
		}
		return row;
	}

	/**
	 * Whether the shop is open now at the city's time, and if not when it opens next ("今天 17:00"
	 * or "明天 10:00"), from its hours "HH:mm-HH:mm" (a closing time before the opening time runs
	 * past midnight; "00:00-24:00" is open around the clock). No hours: isopen "".
	 */
	public static JSONObject openState(JSONObject shop) {
		try {
			String hours = shop.optString("hours");
			JSONObject state = new JSONObject().put("isopen", "").put("nexttime", "");
			if (!hours.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d")) {
				return state;
			}
			if (isAllDay(hours)) {
				return state.put("isopen", "1");
			}
			LocalTime opens = LocalTime.parse(hours.substring(0, 5));
			LocalTime closes = LocalTime.parse(hours.substring(6).replace("24:00", "23:59"));
			LocalTime now = ZonedDateTime.now(CITY_ZONE).toLocalTime();
			boolean open = opens.isBefore(closes) ? !now.isBefore(opens) && now.isBefore(closes)
					: !now.isBefore(opens) || now.isBefore(closes);
			if (open) {
				return state.put("isopen", "1");
			}
			return state.put("isopen", "0").put("nexttime", (now.isBefore(opens) ? "今天 " : "明天 ") + hours.substring(0, 5));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean isAllDay(String hours) {
		return hours.equals("00:00-24:00");
	}

	/** Opened within the last three months. */
	static boolean isNew(JSONObject shop) {
		String opened = shop.optString("opendate");
		return !opened.isEmpty() && ChronoUnit.MONTHS.between(LocalDate.parse(opened), LocalDate.now(CITY_ZONE)) < 3;
	}

	/** Metres between the shop and a position (great-circle); far away when either is unknown. */
	static double distance(JSONObject shop, double[] here) {
		double lat = parse(shop.optString("latitude"), 0), lng = parse(shop.optString("longitude"), 0);
		if (here == null || (lat == 0 && lng == 0)) {
			return Double.MAX_VALUE;
		}
		double p1 = Math.toRadians(here[0]), p2 = Math.toRadians(lat);
		double dp = p2 - p1, dl = Math.toRadians(lng - here[1]);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Lower bound of the 95% Wilson interval of the rating (stars out of 5, reviews votes). */
	static double wilsonScore(JSONObject shop) {
		double n = shop.optInt("reviews");
		if (n == 0) {
			return 0;
		}
		double p = parse(shop.optString("stars"), 0) / 5, z = 1.96;
		return (p + z * z / (2 * n) - z * Math.sqrt((p * (1 - p) + z * z / (4 * n)) / n)) / (1 + z * z / n);
	}

	static double parse(String s, double fallback) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}

/*
 * Part of the stand-in for the app's web API server: the new-condo (楼花) listings (J38) and the
 * currency rates of the converter (J36). Listings are the "houses" of seed/house.json (id, name,
 * areaid (the infos' area codes), areaLocation, leixing, statusid (1 在售, 2 即将开盘, 3 售罄),
 * price (as shown) and priceMin (万 CAD, for the price bands), houseTagArr, houseLocation, lat/lng,
 * newTime, doneTime, huxing, jiegou, high, guimo, the developer's kaifashang* fields, coverpic and
 * images {type "1" floor plan, imgTag 1 community, 2 interior, 3 surroundings, 4 property, 0
 * other, sort, pic}); schools are "houseSchools" (schoolname, address, city, independent,
 * schooltype, schooltypeid 1 primary / 2 secondary / 3 university, public, lat/lng), listed for a
 * listing when within 3 km, nearest first. The rates are the "huilv" object: one CAD and one USD
 * in CNY.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class HouseApi {

	static final String[] STATUS_LABELS = {"", "在售", "即将开盘", "售罄"};
	/** Lower bounds of the price bands 1..5 (万 CAD); band n is [BANDS[n-1], BANDS[n]). */
	static final double[] BANDS = {0, 60, 100, 150, 200, Double.MAX_VALUE};
	static final int PAGE = 30;
	static final double SCHOOL_RADIUS_KM = 3.0;

	private HouseApi() {
	}

	static String status(JSONObject h) {
		int s = h.optInt("statusid");
		return s > 0 && s < STATUS_LABELS.length ? STATUS_LABELS[s] : "";
	}

	static boolean inBand(JSONObject h, String band) {
		int b;
		try {
			b = Integer.parseInt(band.trim());
		} catch (NumberFormatException e) {
			b = 0;
		}
		double p = h.optDouble("priceMin");
		return b <= 0 || b >= BANDS.length || (p >= BANDS[b - 1] && p < BANDS[b]);
	}

	/** Distance in km between two points (haversine). */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The schools within reach of a listing, nearest first, each with its distance ("distance", km to 0.1). */
	static List<JSONObject> schools(Store store, JSONObject h) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : store.all("houseSchools")) {
			double d = km(h.optDouble("lat"), h.optDouble("lng"), s.optDouble("lat"), s.optDouble("lng"));
			if (d <= SCHOOL_RADIUS_KM) {
				out.add(new JSONObject(s.toString()).put("distance", String.valueOf(Math.round(d * 10) / 10.0)));
			}
		}
		out.sort(Comparator.comparingDouble((JSONObject s) -> s.optDouble("distance")));
		return out;
	}

	/** The other listings of the same area. */
	static JSONArray others(Store store, JSONObject h) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : store.where("houses", "areaid", h.optString("areaid"))) {
			if (!o.optString("id").equals(h.optString("id"))) {
				out.put(new JSONObject().put("id", o.optString("id")).put("coverpic", o.optString("coverpic"))
						.put("name", o.optString("name")).put("status", status(o)).put("areaLocation", o.optString("areaLocation"))
						.put("huxing", o.optString("huxing")).put("price", o.optString("price")));
			}
		}
		return out;
	}

	static JSONArray images(JSONObject h, boolean floorPlans) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray all = h.optJSONArray("images");
		for (int i = 0; all != null && i < all.length(); i++) {
			if (!floorPlans || all.getJSONObject(i).optString("type").equals("1")) {
				out.put(floorPlans ? all.getJSONObject(i).optString("pic") : all.getJSONObject(i));
			}
		}
		return out;
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		// the listings of an area, a sales status and a price band ("0": any), 30 a page (pageIndex)
		api.route("house/list", r -> {
			String area = r.get("area"), status = r.get("status"), price = r.get("price");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject h : store.all("houses")) {
				if ((area.isEmpty() || area.equals("0") || area.equals(h.optString("areaid")))
						&& (status.isEmpty() || status.equals("0") || status.equals(h.optString("statusid")))
						&& (price.isEmpty() || inBand(h, price))) {
					found.add(h);
				}
			}
			JSONArray res = new JSONArray();
			JSONArray shown = Store.page(found, Math.max(1, r.getInt("pageIndex", 1)), PAGE);
			for (int i = 0; i < shown.length(); i++) {
				JSONObject h = shown.getJSONObject(i);
				res.put(new JSONObject().put("id", h.optString("id")).put("pic", h.optString("coverpic"))
						.put("name", h.optString("name")).put("areaLocation", h.optString("areaLocation"))
						.put("price", h.optString("price")).put("leixing", h.optString("leixing")).put("status", status(h))
						.put("houseTagArr", h.optJSONArray("houseTagArr") == null ? new JSONArray() : h.getJSONArray("houseTagArr")));
			}
			return ApiServer.ok().put("res", res);
		});

		// a listing's page: its facts, floor plans, nearby schools and the area's other listings
		api.route("house/getView", r -> {
			JSONObject h = store.first("houses", "id", r.get("id"));
			if (h == null) {
				return ApiServer.error("楼盘不存在或已下架");
			}
			JSONArray plans = images(h, true);
			JSONArray schools = new JSONArray();
			for (JSONObject s : schools(store, h)) {
				schools.put(new JSONObject().put("id", s.optString("id")).put("name", s.optString("schoolname"))
						.put("distance", s.optString("distance")));
			}
			JSONArray all = h.optJSONArray("images");
			return ApiServer.ok().put("coverpic", h.optString("coverpic"))
					.put("picnum", String.valueOf(all == null ? 0 : all.length())).put("name", h.optString("name"))
					.put("leixing", h.optString("leixing")).put("housestatus", status(h))
					.put("houseTag", h.optJSONArray("houseTagArr") == null ? new JSONArray() : h.getJSONArray("houseTagArr"))
					.put("price", h.optString("price")).put("newTime", h.optString("newTime"))
					.put("houseLocation", h.optString("houseLocation")).put("kaifashang", h.optString("kaifashang"))
					.put("kaifashangcon", h.optString("kaifashangcon")).put("kaifashangcon_cn", h.optString("kaifashangcon_cn"))
					.put("huxingimgnum", String.valueOf(plans.length())).put("huxingimg", plans)
					.put("lat", h.optString("lat")).put("lng", h.optString("lng"))
					.put("schoolStrArr", schools).put("houseArrOther", others(store, h));
		});

		// a listing's pictures
		api.route("house/viewimg", r -> {
			JSONObject h = store.first("houses", "id", r.get("id"));
			if (h == null) {
				return ApiServer.error("楼盘不存在或已下架");
			}
			return ApiServer.ok().put("res", images(h, false));
		});

		// the schools near a listing
		api.route("house/nbschool", r -> {
			JSONObject h = store.first("houses", "id", r.get("id"));
			if (h == null) {
				return ApiServer.error("楼盘不存在或已下架");
			}
			JSONArray res = new JSONArray();
			for (JSONObject s : schools(store, h)) {
				s.remove("lat");
				s.remove("lng");
				res.put(s);
			}
			return ApiServer.ok().put("res", res);
		});

		// all of a listing's facts
		api.route("house/viewmore", r -> {
			JSONObject h = store.first("houses", "id", r.get("id"));
			if (h == null) {
				return ApiServer.error("楼盘不存在或已下架");
			}
			JSONObject answer = ApiServer.ok();
			for (String f : new String[] {"name", "price", "newTime", "doneTime", "areaLocation", "houseLocation", "leixing", "jiegou",
					"high", "guimo", "huxing", "kaifashang", "kaifashangurl", "kaifashangcon"}) {
				answer.put(f, h.optString(f));
			}
			return answer.put("housestatus", status(h)).put("houseArrOther", others(store, h))
					.put("houseTag", h.optJSONArray("houseTagArr") == null ? new JSONArray() : h.getJSONArray("houseTagArr"));
		});

		// the rates of the converter: one CAD and one USD in CNY
		api.route("public/huilv", r -> {
			JSONObject rates = store.object("huilv");
			if (!rates.has("CAD:CNY") || !rates.has("USD:CNY")) {
				return ApiServer.error("暂无汇率数据");
			}
			return ApiServer.ok().put("CAD:CNY", rates.getDouble("CAD:CNY")).put("USD:CNY", rates.getDouble("USD:CNY"));
		});
	}
}

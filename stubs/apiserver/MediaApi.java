/*
 * Part of the stand-in for the app's web API server: shop pictures (J8) a user uploads from the
 * album's upload screen (dianpu/saveDianpuPic5.8). The pictures themselves were uploaded before
 * with dianpu/uploadPicSave (ShopDetailApi, collection "reviewUploads"); saving adds each to the
 * shop's album ("shopPics" of seed/shopdetail.json), so it shows in dianpu/shopPicturesList5.8
 * and in the shop page's picture count.
 * The server's proxy of Google's geocoding (app/static/php/map/googleapi.php, J13): the address
 * at a point, in the geocoding API's form, from the places of seed/media.json ("geoPlaces").
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class MediaApi {

	private MediaApi() {
	}

	/** How far from a known place a point may be and still get its address, in metres. */
	static final double GEOCODE_RADIUS = 1500;

	static void register(final ApiServer api) {
		final Store store = api.store;

		// reverse geocoding: the known place nearest to latitude/longitude, or ZERO_RESULTS when
		// none is within GEOCODE_RADIUS
		api.route("googleapi.php", r -> {
			double lat = Double.parseDouble(r.get("latitude").isEmpty() ? "0" : r.get("latitude"));
			double lng = Double.parseDouble(r.get("longitude").isEmpty() ? "0" : r.get("longitude"));
			JSONObject nearest = null;
			double best = GEOCODE_RADIUS;
			for (JSONObject p : store.all("geoPlaces")) {
				double d = metres(lat, lng, p.getDouble("lat"), p.getDouble("lng"));
				if (d <= best) {
					best = d;
					nearest = p;
				}
			}
			JSONArray results = new JSONArray();
			if (nearest != null) {
				results.put(geocodeResult(nearest));
			}
			return new JSONObject().put("results", results).put("status", nearest == null ? "ZERO_RESULTS" : "OK");
		});

		// pics: "picid@#@width@#@height@#@size@#@type@#@text;#;" per picture (the last one without
		// its ";#;"); type 1 环境, 2 菜品/项目/产品, 5 菜单/价目, 3 none chosen
		api.route("dianpu/saveDianpuPic5.8", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ShopDetailApi.noSession();
			}
			JSONObject shop = store.first("shops", "sid", r.get("sid"));
			if (shop == null) {
				return ApiServer.error("该商家不存在或已被删除");
			}
			List<JSONObject> saved = new ArrayList<JSONObject>();
			for (String entry : r.get("pics").split(";#;")) {
				if (entry.trim().isEmpty()) {
					continue;
				}
				String[] f = entry.split("@#@", -1);
				JSONObject upload = store.first("reviewUploads", "picid", f[0]);
				if (f.length < 5 || upload == null || !upload.optString("uid").equals(user.optString("uid"))) {
					return ApiServer.error("图片上传失败，请重新上传");
				}
				saved.add(new JSONObject().put("picid", f[0]).put("sid", shop.optString("sid")).put("type", f[4])
						.put("title", f.length > 5 ? f[5] : "").put("thumb", upload.optString("thumb"))
						.put("filename", upload.optString("pic")).put("addtime", String.valueOf(System.currentTimeMillis() / 1000))
						.put("uid", user.optString("uid")).put("username", user.optString("username")));
			}
			if (saved.isEmpty()) {
				return ApiServer.error("请先选择图片");
			}
			for (JSONObject p : saved) {
				store.add("shopPics", p);
			}
			return ApiServer.ok().put("num", String.valueOf(saved.size()));
		});
	}

	/** A place as one result of the geocoding API: its address parts and the whole address. */
	static JSONObject geocodeResult(JSONObject p) throws Exception {
		JSONArray parts = new JSONArray();
		parts.put(part(p.getString("number"), p.getString("number"), "street_number"));
		parts.put(part(p.getString("street"), p.getString("streetShort"), "route"));
		if (!p.getString("city").isEmpty()) {
			parts.put(part(p.getString("city"), p.getString("city"), "locality", "political"));
		}
		parts.put(part(p.getString("province"), p.getString("provinceShort"), "administrative_area_level_1", "political"));
		parts.put(part(p.getString("country"), p.getString("countryShort"), "country", "political"));
		parts.put(part(p.getString("postal"), p.getString("postal"), "postal_code"));
		String city = p.getString("city").isEmpty() ? "" : p.getString("city") + ", ";
		String formatted = p.getString("number") + " " + p.getString("streetShort") + ", " + city + p.getString("provinceShort")
				+ " " + p.getString("postal") + ", " + p.getString("country");
		return new JSONObject().put("formatted_address", formatted).put("address_components", parts)
				.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng"))));
	}

	static JSONObject part(String longName, String shortName, String... types) throws Exception {
		return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", new JSONArray(types));
	}

	/** The distance between two points on the earth, in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}

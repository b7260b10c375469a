/*
 * Part of the stand-in for the app's web API server: shop pictures (J8) a user uploads from the
 * album's upload screen (dianpu/saveDianpuPic5.8). The pictures themselves were uploaded before
 * with dianpu/uploadPicSave (ShopDetailApi, collection "reviewUploads"); saving adds each to the
 * shop's album ("shopPics" of seed/shopdetail.json), so it shows in dianpu/shopPicturesList5.8
 * and in the shop page's picture count.
 * The merchant's picture pages (app/static/dianpumanage/*.php, J8): a shop's merchant (a user
 * whose claim of the shop is checked, "claimedShops" of seed/mine.json) uploads pictures
 * (uploadPicSave.php, kept in "oaUploads"), saves them as the shop's pictures of a kind
 * (saveDianpuPic.php, "shopOaPics"), lists them (piclist.php) and deletes them (deletepic.php).
 * Saved ones are the shop's own pictures too ("pics" of its record), which the album shows as
 * its official pictures.
 * The shops on the map (dianpu/maplist5.9, J12): the shops of the category, area and filters,
 * nearest to the map's centre first; only flash-order shops for the flash-order map. The map
 * screens ask for it once Google's map is ready, which needs Google Play services.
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

	static final int OA_PAGE = 20;
	/** Where the merchant pages keep pictures; the app puts ApiConstants.dianpuManageUrl before the paths. */
	static final String OA_HOST = "http://app.example/app/static/dianpumanage/";

	/** Shops one map answer shows at most. */
	static final int MAP_SHOPS = 50;

	/** How far from a known place a point may be and still get its address, in metres. */
	static final double GEOCODE_RADIUS = 1500;

	static void register(final ApiServer api) {
		final Store store = api.store;

		api.route("dianpu/maplist5.9", r -> {
			double[] centre = ShopListApi.location(r);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject shop : store.all("shops")) {
				if (ShopListApi.matches(shop, r, centre, false) && (!r.get("ordering").equals("1") || shop.optString("ordering").equals("1"))) {
					found.add(shop);
				}
			}
			ShopListApi.sort(found, centre == null ? "1" : "2", centre);
			JSONArray res = new JSONArray();
			for (int i = 0; i < found.size() && i < MAP_SHOPS; i++) {
				JSONObject s = found.get(i);
				res.put(ShopListApi.row(s, centre).put("address", s.optString("adds")).put("phone", s.optString("tel"))
						.put("appoint", s.optString("appoint")).put("tuan", s.optString("tuan", "0"))
						.put("kabudache", s.optString("kabudache")).put("renqi", s.optString("renqi", "0")));
			}
			return ApiServer.ok().put("res", res.toString());
		});

		api.route("uploadPicSave.php", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			if (r.get("uploadedfile").isEmpty() || r.getInt("uploadedfile.size", 0) == 0) {
				return ApiServer.error("图片上传失败，请稍后再试");
			}
			String id = store.newId();
			store.add("oaUploads", new JSONObject().put("id", id).put("uid", user.optString("uid"))
					.put("pic", "upload/" + id + ".jpg").put("smallpic", "upload/" + id + "_s.jpg"));
			return ApiServer.ok().put("pic", id).put("size", r.getInt("uploadedfile.size", 0));
		});

		// pics: "id@#@width@#@height@#@size@#@kind;#;" per picture, the last without its ";#;"
		api.route("saveDianpuPic.php", r -> {
			JSONObject user = Accounts.user(store, r);
			JSONObject refused = merchantRefusal(store, user, r.get("sid"));
			if (refused != null) {
				return refused;
			}
			List<JSONObject> saved = new ArrayList<JSONObject>();
			for (String entry : r.get("pics").split(";#;")) {
				if (entry.trim().isEmpty()) {
					continue;
				}
				JSONObject upload = store.first("oaUploads", "id", entry.split("@#@")[0]);
				if (upload == null || !upload.optString("uid").equals(user.optString("uid"))) {
					return ApiServer.error("图片上传失败，请重新上传");
				}
				saved.add(new JSONObject().put("id", upload.getString("id")).put("sid", r.get("sid")).put("type", r.get("type"))
						.put("text", r.get("username")).put("time", String.valueOf(Store.now()))
						.put("pic", upload.getString("pic")).put("smallpic", upload.getString("smallpic")));
			}
			if (saved.isEmpty()) {
				return ApiServer.error("请先选择图片");
			}
			JSONObject shop = store.first("shops", "sid", r.get("sid"));
			if (shop.optJSONArray("pics") == null) {
				shop.put("pics", new JSONArray());
			}
			for (JSONObject p : saved) {
				store.add("shopOaPics", p);
				shop.getJSONArray("pics").put(OA_HOST + p.getString("pic"));
			}
			return ApiServer.ok();
		});

		// a shop's pictures of one kind, newest first, as "text@#@id@#@time@#@pic@#@smallpic"
		// joined by ";@;"
		api.route("piclist.php", r -> {
			JSONObject refused = merchantRefusal(store, Accounts.user(store, r), r.get("sid"));
			if (refused != null) {
				return refused;
			}
			List<JSONObject> pics = new ArrayList<JSONObject>();
			for (JSONObject p : store.where("shopOaPics", "sid", r.get("sid"))) {
				if (p.optString("type").equals(r.get("type"))) {
					pics.add(p);
				}
			}
			int page = r.getInt("pageIndex", 1);
			StringBuilder res = new StringBuilder();
			for (JSONObject p : Store.pageOf(pics, page, OA_PAGE)) {
				res.append(res.length() == 0 ? "" : ";@;").append(p.getString("text")).append("@#@").append(p.getString("id"))
						.append("@#@").append(p.getString("time")).append("@#@").append(p.getString("pic"))
						.append("@#@").append(p.getString("smallpic"));
			}
			return ApiServer.ok().put("res", res.toString()).put("ifHaveNextPage", page * OA_PAGE < pics.size() ? "yes" : "no");
		});

		api.route("deletepic.php", r -> {
			JSONObject pic = store.first("shopOaPics", "id", r.get("id"));
			if (pic == null) {
				return ApiServer.error("图片不存在或已删除");
			}
			JSONObject refused = merchantRefusal(store, Accounts.user(store, r), pic.getString("sid"));
			if (refused != null) {
				return refused;
			}
			store.remove("shopOaPics", "id", pic.getString("id"));
			JSONArray own = store.first("shops", "sid", pic.getString("sid")).optJSONArray("pics");
			for (int i = 0; own != null && i < own.length(); i++) {
				if (own.getString(i).equals(OA_HOST + pic.getString("pic"))) {
					own.remove(i);
					break;
				}
			}
			return ApiServer.ok();
		});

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
				return Accounts.noSession();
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
						.put("filename", upload.optString("pic")).put("addtime", String.valueOf(Store.now()))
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

	/** Why a user may not manage the shop's pictures (not signed in, not its merchant), or null. */
	static JSONObject merchantRefusal(Store store, JSONObject user, String sid) {
		if (user == null) {
			return Accounts.noSession();
		}
		if (store.first("shops", "sid", sid) == null) {
			return ApiServer.error("该商家不存在或已被删除");
		}
		for (JSONObject claim : store.where("claimedShops", "sid", sid)) {
			if (claim.optString("uid").equals(user.optString("uid")) && claim.optString("ischeck").equals("1")) {
				return null;
			}
		}
		return ApiServer.error("您没有管理该商家的权限");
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

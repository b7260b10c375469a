/*
 * Part of the stand-in for the app's web API server: one shop's detail and its sub-pages (more
 * info with hours, map and branches; album; news and brand story; recommended dishes; check-ins
 * and likes), its reviews (list, detail, like, report, write, edit, delete, the pictures a review
 * uploads, the shops left to review), the shop favourite, and the reports of wrong shop
 * information and complaints. Shops are ShopListApi's "shops" (seed/shops.json); the rest is in
 * seed/shopdetail.json: "shopDetails" (detail-only fields by sid), "shopPics", "shopVideos",
 * "shopNews", "cookbooks", "shopQiandao", "shopZans" and "reviews". What the app posts is kept in
 * "reviews", "shopZans", "shopFavorites", "reviewReports", "reviewUploads", "picReports",
 * "shopErrorReports" and "shopComplaints".
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

final class ShopDetailApi {

	static final int REVIEW_PAGE = 10;
	static final int LIST_PAGE = 20;
	static final Pattern EMAIL = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@(([a-zA-Z0-9\\-]+\\.)+)([a-zA-Z]{2,4})$");

	private ShopDetailApi() {
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		// the shop detail page: the shop with its counters (pictures, check-ins, likes, reviews,
		// featured reviews), the most recommended dishes and whether a menu picture exists
		api.route("dianpu/getOneView5.8", r -> {
			JSONObject s = store.first("shops", "sid", r.get("sid"));
			if (s == null) {
				return ApiServer.error("该商家不存在或已被删除");
			}
			JSONObject d = detail(store, s);
			JSONObject open = ShopListApi.openState(s);
			List<JSONObject> dishes = byCount(store.where("cookbooks", "sid", r.get("sid")));
			StringBuilder cookbook = new StringBuilder();
			for (int i = 0; i < dishes.size() && i < 5; i++) {
				cookbook.append(i == 0 ? "" : "|").append(dishes.get(i).optString("title"));
			}
			boolean caidan = false;
			for (JSONObject p : store.where("shopPics", "sid", r.get("sid"))) {
				caidan |= p.optString("type").equals("5");
			}
			return ApiServer.ok().put("sid", s.optString("sid")).put("name", s.optString("name"))
					.put("subname", s.optString("subname")).put("thumb", s.optString("thumb"))
					.put("picnum", String.valueOf(album(store, s, "").size() + official(s).length()))
					.put("stars", s.optString("stars", "0")).put("price", s.optString("price"))
					.put("catid", s.optString("catid")).put("pid", s.optString("pid"))
					.put("areaname", s.optString("areaname")).put("adds", s.optString("adds"))
					.put("tel", s.optString("tel")).put("wechat", d.optString("wechat"))
					.put("isopen", open.getString("isopen")).put("hours", s.optString("hours"))
					.put("nexttime", open.getString("nexttime")).put("renling", d.optString("renling"))
					.put("pay_option", d.optString("pay_option"))
					.put("qiandao_num", String.valueOf(store.where("shopQiandao", "sid", r.get("sid")).size()))
					.put("zan_num", s.optString("zan", "0")).put("cookbook", cookbook.toString())
					.put("caidan", caidan ? "1" : "0").put("liangdian", s.optString("liangdian"))
					.put("review_num", String.valueOf(s.optInt("reviews")))
					.put("digest_num", String.valueOf(reviews(store, r.get("sid"), true).size()))
					.put("gift", d.has("gift") ? d.getJSONArray("gift") : new JSONArray());
		});

		// more info: the shop's address, position, hours, category, price and payment ways, and
		// its branches (the shops of its group gid), 10 a page
		api.route("dianpu/dianpumore5.8", r -> {
			JSONObject s = store.first("shops", "sid", r.get("sid"));
			if (s == null) {
				return ApiServer.error("该商家不存在或已被删除");
			}
			int gid = s.optInt("gid");
			List<JSONObject> branches = new ArrayList<JSONObject>();
			for (JSONObject o : store.all("shops")) {
				if (gid != 0 && o.optInt("gid") == gid && !o.optString("sid").equals(s.optString("sid"))) {
					branches.add(o);
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject o : Store.pageOf(branches, r.getInt("pageIndex", 1), 10)) {
				JSONObject b = o, open = ShopListApi.openState(b);
				rows.put(new JSONObject().put("sid", b.optString("sid")).put("name", b.optString("name"))
						.put("thumb", b.optString("thumb")).put("stars", b.optString("stars", "0"))
						.put("areaid", b.optString("areaid")).put("areaname", b.optString("areaname"))
						.put("price", b.optString("price")).put("catid", b.optString("catid"))
						.put("isopen", open.getString("isopen")).put("nexttime", open.getString("nexttime"))
						.put("hours", b.optString("hours")).put("latitude", b.optString("latitude"))
						.put("longitude", b.optString("longitude")));
			}
			JSONObject d = detail(store, s), open = ShopListApi.openState(s);
			return ApiServer.ok().put("gid", String.valueOf(gid))
					.put("fendian", branches.isEmpty() ? "" : String.valueOf(branches.size()))
					.put("longitude", s.optString("longitude")).put("latitude", s.optString("latitude"))
					.put("name", s.optString("name")).put("subname", s.optString("subname"))
					.put("areaname", s.optString("areaname")).put("adds", s.optString("adds"))
					.put("catid", s.optString("catid")).put("pid", s.optString("pid"))
					.put("isopen", open.getString("isopen")).put("nexttime", open.getString("nexttime"))
					.put("ishours", open.getString("isopen").equals("1") ? "今天 " + s.optString("hours") : "")
					.put("hours", s.optString("hours")).put("price", s.optString("price"))
					.put("pay", d.has("pay") ? d.getJSONArray("pay") : new JSONArray()).put("arrayall", rows);
		});

		// the album: the users' pictures (of one user, cuid, if given) newest first, the shop's
		// own pictures as the quality ones, and its videos
		api.route("dianpu/shopPicturesList5.8", r -> {
			JSONObject s = store.first("shops", "sid", r.get("sid"));
			if (s == null) {
				return ApiServer.error("该商家不存在或已被删除");
			}
			JSONArray videos = new JSONArray(HomeApi.newest(store.where("shopVideos", "sid", r.get("sid")), "posttime", Integer.MAX_VALUE));
			return ApiServer.ok().put("res", new JSONArray(album(store, s, r.get("cuid"))))
					.put("youzhiarr", official(s)).put("video", videos).put("ifHaveNextPage", "no");
		});

		// the shop's news, the brand story (type 1) first, then newest first, 10 a page
		api.route("dianpu/newsdianpu", r -> {
			List<JSONObject> news = HomeApi.newest(store.where("shopNews", "sid", r.get("sid")), "posttime", Integer.MAX_VALUE);
			news.sort(Comparator.comparing((JSONObject n) -> !n.optString("type").equals("1")));
			JSONArray rows = new JSONArray();
			for (JSONObject o : Store.pageOf(news, r.getInt("pageIndex", 1), 10)) {
				JSONObject n = o;
				rows.put(new JSONObject().put("id", n.optString("id")).put("title", n.optString("title"))
						.put("type", n.optString("type")).put("thumb", n.optString("thumb")).put("posttime", n.optLong("posttime")));
			}
			return ApiServer.ok().put("res", rows).put("ifHaveNextPage", more(news.size(), r.getInt("pageIndex", 1), 10));
		});

		// one news item (or the brand story) with its shop
		api.route("dianpu/getNewsdianpu", r -> {
			JSONObject n = store.first("shopNews", "id", r.get("id"));
			if (n == null) {
				return ApiServer.error("该资讯不存在或已被删除");
			}
			JSONObject s = store.first("shops", "sid", n.optString("sid"));
			Object dianpu = s == null ? "" : new JSONObject().put("sid", s.optString("sid")).put("thumb", s.optString("thumb"))
					.put("stars", s.optString("stars", "0")).put("reviews", String.valueOf(s.optInt("reviews")))
					.put("price", s.optString("price")).put("areaname", s.optString("areaname"))
					.put("catid", s.optString("catid")).put("latitude", s.optString("latitude"))
					.put("longitude", s.optString("longitude"));
			return ApiServer.ok().put("thumb", n.optString("thumb")).put("title", n.optString("title"))
					.put("newsfrom", n.optString("newsfrom")).put("url", n.optString("url"))
					.put("content", n.optString("content")).put("dianpu", dianpu);
		});

		// the shop's flash-order products (the shop record's "products")
		api.route("dianpu/getOrderPro", r -> {
			JSONObject s = store.first("shops", "sid", r.get("sid"));
			return ApiServer.ok().put("res", s != null && s.has("products") ? s.getJSONArray("products") : new JSONArray());
		});

		// the shop's group buys (the "tuan" goods under its name)
		api.route("dianpu/dpviewtuan", r -> {
			JSONObject s = store.first("shops", "sid", r.get("sid"));
			JSONArray res = new JSONArray();
			for (JSONObject g : store.all("tuan")) {
				if (s != null && s.optString("name").equals(g.optString("shop_name"))) {
					res.put(new JSONObject().put("name", g.optString("name")).put("price", g.optString("price"))
							.put("url", g.optString("url")).put("pic", g.optString("cover")));
				}
			}
			return ApiServer.ok().put("res", res);
		});

		// the recommended dishes, most recommended first, 10 a page
		api.route("dianpu/cookbookList", r -> {
			List<JSONObject> dishes = byCount(store.where("cookbooks", "sid", r.get("sid")));
			JSONArray rows = new JSONArray();
			for (JSONObject o : Store.pageOf(dishes, r.getInt("pageIndex", 1), 10)) {
				JSONObject c = o;
				rows.put(new JSONObject().put("id", c.optString("id")).put("title", c.optString("title"))
						.put("thumb", c.optString("thumb")).put("bigthumb", c.optString("bigthumb"))
						.put("content", c.optInt("num") + "人推荐"));
			}
			return ApiServer.ok().put("res", rows).put("ifHaveNextPage", more(dishes.size(), r.getInt("pageIndex", 1), 10));
		});

		// the dishes a review or a recommendation can pick from, keyed by position
		api.route("dianpu/recommendCookbook", r -> {
			JSONObject s = store.first("shops", "sid", r.get("sid"));
			if (s == null) {
				return ApiServer.error("该商家不存在或已被删除");
			}
			JSONObject res = new JSONObject();
			List<JSONObject> dishes = byCount(store.where("cookbooks", "sid", r.get("sid")));
			for (int i = 0; i < dishes.size(); i++) {
				JSONObject c = dishes.get(i);
				res.put(String.valueOf(i), new JSONObject().put("id", c.optString("id")).put("title", c.optString("title"))
						.put("lid", c.optString("lid", "1")));
			}
			return ApiServer.ok().put("res", res.length() == 0 ? (Object) "" : res).put("ordering", s.optString("ordering", "0"));
		});

		// the user recommends dishes ("id##name##lid@#@..."; a new name adds the dish)
		api.route("dianpu/savecookbook", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			if (store.first("shops", "sid", r.get("sid")) == null) {
				return ApiServer.error("该商家不存在或已被删除");
			}
			if (r.get("cookbook").trim().isEmpty()) {
				return ApiServer.error("请选择推荐菜");
			}
			recommend(store, r.get("sid"), r.get("cookbook"), null);
			return ApiServer.ok().put("str", "推荐成功");
		});

		// check-ins and likes of the shop, newest first, 20 a page
		api.route("dianpu/qiandaoList5.2", r -> people(store, "shopQiandao", r));
		api.route("dianpu/zanlist", r -> people(store, "shopZans", r));

		// the user likes the shop, once
		api.route("dianpu/zan", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			JSONObject s = store.first("shops", "sid", r.get("sid"));
			if (s == null) {
				return ApiServer.error("该商家不存在或已被删除");
			}
			for (JSONObject z : store.where("shopZans", "sid", r.get("sid"))) {
				if (z.optString("uid").equals(user.optString("uid"))) {
					return ApiServer.error("您已经赞过了");
				}
			}
			store.add("shopZans", new JSONObject().put("id", store.newId()).put("sid", r.get("sid"))
					.put("uid", user.optString("uid")).put("username", user.optString("username"))
					.put("avatar", user.optString("avatar")).put("posttime", Store.now()));
			s.put("zan", String.valueOf(s.optInt("zan") + 1));
			return ApiServer.ok().put("zan_num", s.getString("zan"));
		});

		// the shop favourite of the user: added once, removed
		api.route("dianpu/favoritesAdd", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			JSONObject s = store.first("shops", "sid", r.get("sid"));
			if (s == null) {
				return ApiServer.error("该商家不存在或已被删除");
			}
			String key = user.optString("uid") + "/" + r.get("sid");
			if (store.first("shopFavorites", "key", key) == null) {
				store.add("shopFavorites", new JSONObject().put("key", key).put("uid", user.optString("uid")).put("sid", r.get("sid"))
						.put("username", user.optString("username")).put("name", s.optString("name"))
						.put("thumb", s.optString("thumb")).put("addtime", Store.now()));
			}
			return ApiServer.ok();
		});

		api.route("dianpu/favoritesDelete", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			if (store.remove("shopFavorites", "key", user.optString("uid") + "/" + r.get("sid")) == 0) {
				return ApiServer.error("您还没有收藏该商家");
			}
			return ApiServer.ok();
		});

		// the shop's reviews: type 1 the featured ones, type 2 all; newest first, 10 a page
		api.route("dianpu/guestbookList5.2", r -> {
			List<JSONObject> found = reviews(store, r.get("sid"), r.get("type").equals("1"));
			JSONArray rows = new JSONArray();
			for (JSONObject o : Store.pageOf(found, r.getInt("pageIndex", 1), REVIEW_PAGE)) {
				rows.put(listRow(o));
			}
			return ApiServer.ok().put("res", rows).put("ifHaveNextPage", more(found.size(), r.getInt("pageIndex", 1), REVIEW_PAGE));
		});

		// the reviews of the shop home's tabs (type 1 eat: 美食; 2 play: 休闲娱乐, 景点; 3 shop:
		// 购物; 4 try: 丽人, 运动健身, 公共设施) in the sort order of the shop lists (order 1 newest,
		// 2 nearest shop, 3 best rated, 4 most liked, 5 most viewed shop, 6/7 dearest/cheapest
		// shop), 10 a page
		api.route("dianpu/hotReviewsByType", r -> {
			List<String> pids = List.of(new String[][] {{"1"}, {"16", "99"}, {"17"}, {"130", "142", "18"}}[Math.max(0, Math.min(3, r.getInt("type", 1) - 1))]);
			double[] here = ShopListApi.location(r);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject rv : HomeApi.newest(store.all("reviews"), "posttime", Integer.MAX_VALUE)) {
				JSONObject s = store.first("shops", "sid", rv.optString("sid"));
				if (s != null && pids.contains(s.optString("pid"))) {
					found.add(rv);
				}
			}
			java.util.function.Function<JSONObject, JSONObject> shop = rv -> store.first("shops", "sid", rv.optString("sid"));
			switch (r.get("order")) {
				case "2":
					found.sort(Comparator.comparingDouble(rv -> ShopListApi.distance(shop.apply(rv), here)));
					break;
				case "3":
					found.sort(Comparator.comparingInt((JSONObject rv) -> rv.optInt("best")).reversed());
					break;
				case "4":
					found.sort(Comparator.comparingInt((JSONObject rv) -> rv.optInt("flowers")).reversed());
					break;
				case "5":
					found.sort(Comparator.comparingInt((JSONObject rv) -> shop.apply(rv).optInt("views")).reversed());
					break;
				case "6":
					found.sort(Comparator.comparingDouble((JSONObject rv) -> shop.apply(rv).optDouble("price", 0)).reversed());
					break;
				case "7":
					found.sort(Comparator.comparingDouble((JSONObject rv) -> shop.apply(rv).optDouble("price", 0)));
					break;
				default:
					break;
			}
			JSONArray rows = new JSONArray();
			for (JSONObject rv : Store.pageOf(found, r.getInt("page", 1), REVIEW_PAGE)) {
				JSONObject s = shop.apply(rv);
				rows.put(detailReview(rv).put("rid", rv.optString("rid")).put("sid", s.optString("sid")).put("name", s.optString("name"))
						.put("thumb", s.optString("thumb")).put("star", s.optString("stars", "0"))
						.put("area_name", s.optString("areaname")).put("sub_category", subCategory(s))
						.put("address", s.optString("adds")).put("phone", s.optString("tel")).put("sharepic", ""));
			}
			return ApiServer.ok().put("data", rows);
		});

		// one review with its shop and shops like it (same main category, best rated first)
		api.route("dianpu/reviewDetails", r -> {
			JSONObject rv = store.first("reviews", "rid", r.get("rid"));
			if (rv == null) {
				return ApiServer.error("该点评不存在或已被删除");
			}
			JSONObject s = store.first("shops", "sid", rv.optString("sid"));
			JSONObject data = new JSONObject().put("review", detailReview(rv));
			if (s == null) {
				return ApiServer.ok().put("data", data.put("shop", ""));
			}
			data.put("shop", new JSONObject().put("sid", s.optString("sid")).put("pid", s.optString("pid"))
					.put("thumb", s.optString("thumb")).put("name", s.optString("name")).put("address", s.optString("adds"))
					.put("phone", s.optString("tel")).put("sharepic", "").put("star", s.optString("stars", "0"))
					.put("area_name", s.optString("areaname")).put("sub_category", subCategory(s)));
			double[] here = ShopListApi.location(r);
			List<JSONObject> like = new ArrayList<JSONObject>();
			for (JSONObject o : store.all("shops")) {
				if (o.optString("pid").equals(s.optString("pid")) && !o.optString("sid").equals(s.optString("sid"))) {
					like.add(o);
				}
			}
			like.sort(Comparator.comparingDouble((JSONObject o) -> o.optDouble("stars", 0)).reversed());
			JSONArray recommend = new JSONArray();
			for (int i = 0; i < like.size() && i < 4; i++) {
				JSONObject o = like.get(i);
				double d = here == null ? -1 : ShopListApi.distance(o, here);
				recommend.put(new JSONObject().put("sid", o.optString("sid")).put("name", o.optString("name"))
						.put("thumb", o.optString("thumb")).put("stars", o.optString("stars", "0"))
						.put("area_name", o.optString("areaname")).put("price", o.optString("price"))
						.put("sub_category", subCategory(o))
						.put("distance", d < 0 || d == Double.MAX_VALUE ? "" : (Object) Integer.valueOf((int) Math.round(d))));
			}
			return ApiServer.ok().put("data", data.put("shop_recommend", recommend));
		});

		// the share poster of a review: the review with its shop's name, tags and address, and how
		// many reviews its writer has posted
		api.route("dianpu/gethuabao", r -> {
			JSONObject rv = store.first("reviews", "rid", r.get("rid"));
			JSONObject s = rv == null ? null : store.first("shops", "sid", rv.optString("sid"));
			if (s == null) {
				return ApiServer.error("该点评不存在或已被删除");
			}
			JSONArray thumbs = new JSONArray();
			JSONArray ps = rv.optJSONArray("pics") == null ? new JSONArray() : rv.getJSONArray("pics");
			for (int i = 0; i < ps.length(); i++) {
				thumbs.put(ps.getJSONObject(i).optString("thumb"));
			}
			return ApiServer.ok().put("num", String.valueOf(store.where("reviews", "uid", rv.optString("uid")).size())).put("name", s.optString("name"))
					.put("thumb", s.optString("thumb")).put("catid", s.optString("catid")).put("tag", s.optString("tag"))
					.put("othertag", s.optString("othertag")).put("youzhi", s.optString("youzhi", "0"))
					.put("renqi", s.optString("renqi", "0")).put("areaname", s.optString("areaname"))
					.put("price", s.optString("price")).put("newopen", ShopListApi.isNew(s) ? "1" : "0")
					.put("address", s.optString("adds")).put("avatar", rv.optString("avatar"))
					.put("username", rv.optString("username")).put("best", rv.optInt("best")).put("pic", thumbs)
					.put("cookbook", listRow(rv).getString("cookbook")).put("content", rv.optString("content"));
		});

		// like (type 1) or report (type 2) a review
		api.route("dianpu/guestbookTipoffOrGood", r -> {
			JSONObject rv = store.first("reviews", "rid", r.get("rid"));
			if (rv == null) {
				return ApiServer.error("该点评不存在或已被删除");
			}
			if (r.get("type").equals("1")) {
				rv.put("flowers", String.valueOf(rv.optInt("flowers") + 1));
				return ApiServer.ok().put("flowers", rv.getString("flowers"));
			}
			if (r.get("type").equals("2")) {
				store.add("reviewReports", new JSONObject().put("rid", r.get("rid")).put("sid", rv.optString("sid")).put("addtime", Store.now()));
				return ApiServer.ok();
			}
			return ApiServer.error("参数错误");
		});

		// report a picture of a shop or a review
		api.route("dianpu/jubaopic", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			if (r.get("picid").isEmpty()) {
				return ApiServer.error("图片不存在");
			}
			store.add("picReports", new JSONObject().put("picid", r.get("picid")).put("uid", user.optString("uid")).put("addtime", Store.now()));
			return ApiServer.ok().put("str", "举报成功，我们会尽快处理");
		});

		// type 1: may the user review the shop ("save" is set when a review of the user exists);
		// else the review is posted
		api.route("dianpu/saveGuestbook5.8.6", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			JSONObject s = store.first("shops", "sid", r.get("sid"));
			if (s == null) {
				return ApiServer.error("该商家不存在或已被删除");
			}
			JSONObject mine = null;
			for (JSONObject rv : store.where("reviews", "sid", r.get("sid"))) {
				mine = rv.optString("uid").equals(user.optString("uid")) ? rv : mine;
			}
			if (r.get("type").equals("1")) {
				return mine == null ? ApiServer.ok() : ApiServer.ok().put("save", "1").put("rid", mine.optString("rid"));
			}
			if (mine != null) {
				return ApiServer.error("您已经点评过！");
			}
			String bad = invalid(r);
			if (bad != null) {
				return ApiServer.error(bad);
			}
			JSONObject rv = new JSONObject().put("rid", store.newId()).put("sid", r.get("sid")).put("pid", s.optString("pid"))
					.put("uid", user.optString("uid")).put("username", user.optString("username"))
					.put("avatar", user.optString("avatar")).put("flowers", "0").put("digest", "0").put("status", "1")
					.put("posttime", Store.now()).put("dateline", Store.now());
			fill(store, rv, r, user);
			store.add("reviews", rv);
			s.put("stars", String.format(Locale.US, "%.1f", (s.optDouble("stars", 0) * s.optInt("reviews") + rv.getInt("best")) / (s.optInt("reviews") + 1)));
			s.put("reviews", s.optInt("reviews") + 1);
			return saved(store, rv, user, r);
		});

		// the user's review as the edit form reads it
		api.route("dianpu/guestbookEditGet", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			JSONObject rv = store.first("reviews", "rid", r.get("rid"));
			if (rv == null || !rv.optString("uid").equals(user.optString("uid"))) {
				return ApiServer.error("该点评不存在或已被删除");
			}
			StringBuilder dishes = new StringBuilder(), pics = new StringBuilder();
			JSONArray cb = rv.optJSONArray("cookbook") == null ? new JSONArray() : rv.getJSONArray("cookbook");
			for (int i = 0; i < cb.length(); i++) {
				dishes.append(i == 0 ? "" : "@#@").append(cb.getJSONObject(i).optString("id")).append("##").append(cb.getJSONObject(i).optString("title"));
			}
			JSONArray ps = rv.optJSONArray("pics") == null ? new JSONArray() : rv.getJSONArray("pics");
			for (int i = 0; i < ps.length(); i++) {
				JSONObject p = ps.getJSONObject(i);
				pics.append(i == 0 ? "" : "@").append(p.optString("comments")).append("|").append(p.optString("thumb"))
						.append("|").append(p.optString("picid")).append("|").append(p.optInt("score"));
			}
			return ApiServer.ok().put("best", rv.optString("best")).put("sort1", rv.optString("sort1"))
					.put("sort2", rv.optString("sort2")).put("sort3", rv.optString("sort3"))
					.put("content", rv.optString("content")).put("cookbook", dishes.toString())
					.put("price", rv.optString("price")).put("digest", rv.optString("digest", "0")).put("picarr", pics.toString());
		});

		// the user's review, changed
		api.route("dianpu/guestbookEditSave", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			JSONObject rv = store.first("reviews", "rid", r.get("rid"));
			if (rv == null || !rv.optString("uid").equals(user.optString("uid"))) {
				return ApiServer.error("该点评不存在或已被删除");
			}
			String bad = invalid(r);
			if (bad != null) {
				return ApiServer.error(bad);
			}
			JSONObject s = store.first("shops", "sid", rv.optString("sid"));
			int before = rv.optInt("best");
			fill(store, rv, r, user);
			if (s != null && s.optInt("reviews") > 0) {
				s.put("stars", String.format(Locale.US, "%.1f", s.optDouble("stars", 0) + (rv.getInt("best") - before) / (double) s.optInt("reviews")));
			}
			return saved(store, rv, user, r);
		});

		// the user deletes a review of theirs
		api.route("dianpu/guestbookDelete", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			JSONObject rv = store.first("reviews", "rid", r.get("rid"));
			if (rv == null) {
				return ApiServer.error("该点评不存在或已被删除");
			}
			if (!rv.optString("uid").equals(user.optString("uid"))) {
				return ApiServer.error("只能删除自己的点评");
			}
			store.remove("reviews", "rid", r.get("rid"));
			JSONObject s = store.first("shops", "sid", rv.optString("sid"));
			if (s != null && s.optInt("reviews") > 0) {
				int n = s.optInt("reviews") - 1;
				s.put("stars", n == 0 ? "0" : String.format(Locale.US, "%.1f", (s.optDouble("stars", 0) * (n + 1) - rv.optInt("best")) / n));
				s.put("reviews", n);
			}
			return ApiServer.ok();
		});

		// a picture of a review (or of a shop) uploaded before the post names it by picid
		api.route("dianpu/uploadPicSave", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			if (r.get("uploadedfile").isEmpty() || r.getInt("uploadedfile.size", 0) == 0) {
				return ApiServer.error("图片上传失败，请稍后再试");
			}
			String picid = store.newId();
			store.add("reviewUploads", new JSONObject().put("picid", picid).put("uid", user.optString("uid"))
					.put("pic", "http://app.example/upload/" + picid + ".jpg").put("thumb", "http://app.example/upload/" + picid + "_s.jpg")
					.put("size", r.getInt("uploadedfile.size", 0)));
			return ApiServer.ok().put("pic", picid).put("size", r.getInt("uploadedfile.size", 0));
		});

		// the shops the user has not reviewed yet (besides the one just reviewed), best rated first
		api.route("dianpu/review_shop", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			List<JSONObject> left = new ArrayList<JSONObject>();
			for (JSONObject s : store.all("shops")) {
				boolean reviewed = s.optString("sid").equals(r.get("sid"));
				for (JSONObject rv : store.where("reviews", "sid", s.optString("sid"))) {
					reviewed |= rv.optString("uid").equals(user.optString("uid"));
				}
				if (!reviewed) {
					left.add(s);
				}
			}
			left.sort(Comparator.comparingDouble((JSONObject s) -> s.optDouble("stars", 0)).reversed());
			JSONArray rows = new JSONArray();
			for (JSONObject o : Store.pageOf(left, r.getInt("pageIndex", 1), 10)) {
				JSONObject s = o;
				rows.put(new JSONObject().put("sid", s.optString("sid")).put("name", s.optString("name"))
						.put("thumb", s.optString("thumb")).put("areaid", s.optString("areaid"))
						.put("catid", s.optString("catid")).put("order", "0").put("ordertime", "")
						.put("shop_id", "").put("order_no", ""));
			}
			return ApiServer.ok().put("res", rows.length() == 0 ? (Object) "" : rows)
					.put("ifHaveNextPage", more(left.size(), r.getInt("pageIndex", 1), 10));
		});

		// wrong shop information (no type) or a wrong picture (type 1, sid is then the picture's id)
		api.route("dianpu/dianpubc", r -> {
			String bad = feedback(store, r, !r.get("type").isEmpty());
			if (bad != null) {
				return ApiServer.error(bad);
			}
			if (r.get("content").trim().isEmpty()) {
				return ApiServer.error(r.get("type").isEmpty() ? "请填写页面中出错的内容与正确信息" : "请填写图片出错的原因");
			}
			store.add("shopErrorReports", report(store, r).put("type", r.get("type").isEmpty() ? "shop" : "pic"));
			return ApiServer.ok();
		});

		// a complaint about a shop (type 2) or a picture (type 3, sid is then the picture's id),
		// with its reason sort
		api.route("dianpu/dianpujb", r -> {
			String bad = feedback(store, r, r.get("type").equals("3"));
			if (bad != null) {
				return ApiServer.error(bad);
			}
			if (!r.get("sort").matches("[1-7]")) {
				return ApiServer.error("请选择投诉原因");
			}
			if (r.get("content").trim().isEmpty()) {
				return ApiServer.error(r.get("type").equals("2") ? "请详细描述商户的具体违规行为，您的描述将作为处罚商户的依据"
						: "请详细描述图片的具体违规原因，您的描述将作为处罚用户的依据");
			}
			store.add("shopComplaints", report(store, r).put("type", r.get("type")).put("sort", r.get("sort")));
			return ApiServer.ok();
		});
	}

	/** "yes" when records lie beyond this page. */
	static String more(int total, int page, int size) {
		return page * size < total ? "yes" : "no";
	}

	/** The detail-only fields of a shop (an empty record if none). */
	static JSONObject detail(Store store, JSONObject shop) {
		JSONObject d = store.first("shopDetails", "sid", shop.optString("sid"));
		return d == null ? new JSONObject() : d;
	}

	/** Dishes, most recommended first. */
	static List<JSONObject> byCount(List<JSONObject> dishes) {
		dishes.sort(Comparator.comparingInt((JSONObject c) -> c.optInt("num")).reversed());
		return dishes;
	}

	/** The users' pictures of a shop (of one user if uid is given), newest first. */
	static List<JSONObject> album(Store store, JSONObject shop, String uid) {
		List<JSONObject> pics = new ArrayList<JSONObject>();
		for (JSONObject p : HomeApi.newest(store.where("shopPics", "sid", shop.optString("sid")), "addtime", Integer.MAX_VALUE)) {
			if (uid.isEmpty() || uid.equals(p.optString("uid"))) {
				pics.add(p);
			}
		}
		return pics;
	}

	/** The shop's own pictures ("pics" of its record) as album entries. */
	static JSONArray official(JSONObject shop) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray pics = shop.optJSONArray("pics");
		for (int i = 0; pics != null && i < pics.length(); i++) {
			out.put(new JSONObject().put("picid", shop.optString("sid") + "-" + (i + 1)).put("title", shop.optString("name"))
					.put("thumb", pics.getString(i)).put("filename", pics.getString(i)).put("type", "0")
					.put("addtime", "0").put("username", ""));
		}
		return out;
	}

	/** A shop's reviews (only the featured ones if asked), newest first. */
	static List<JSONObject> reviews(Store store, String sid, boolean digestOnly) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject rv : HomeApi.newest(store.where("reviews", "sid", sid), "posttime", Integer.MAX_VALUE)) {
			if (!digestOnly || rv.optString("digest").equals("1")) {
				found.add(rv);
			}
		}
		return found;
	}

	/** A review as the review lists read it: dishes "|"-joined, pictures in one string. */
	static JSONObject listRow(JSONObject rv) throws Exception {
		StringBuilder dishes = new StringBuilder(), pics = new StringBuilder();
		JSONArray cb = rv.optJSONArray("cookbook") == null ? new JSONArray() : rv.getJSONArray("cookbook");
		for (int i = 0; i < cb.length(); i++) {
			dishes.append(i == 0 ? "" : "|").append(cb.getJSONObject(i).optString("title"));
		}
		JSONArray ps = rv.optJSONArray("pics") == null ? new JSONArray() : rv.getJSONArray("pics");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject p = ps.getJSONObject(i);
			pics.append(i == 0 ? "" : ";@;").append(p.optString("comments")).append("@#@").append(p.optString("thumb"))
					.append("@#@").append(p.optString("pic")).append("@#@").append(p.optInt("w")).append("@#@")
					.append(p.optInt("h")).append("@#@").append(p.optString("picid"));
		}
		return new JSONObject().put("rid", rv.optString("rid")).put("uid", rv.optString("uid"))
				.put("username", rv.optString("username")).put("avatar", rv.optString("avatar"))
				.put("content", rv.optString("content")).put("posttime", rv.optLong("posttime"))
				.put("best", rv.optInt("best")).put("sort1", rv.optInt("sort1")).put("sort2", rv.optInt("sort2"))
				.put("sort3", rv.optInt("sort3")).put("price", rv.optString("price")).put("cookbook", dishes.toString())
				.put("flowers", rv.optString("flowers", "0")).put("pic", pics.toString())
				.put("digest", rv.optString("digest", "0")).put("status", rv.optString("status", "1"));
	}

	/** A review as the detail page reads it: dishes and pictures as arrays. */
	static JSONObject detailReview(JSONObject rv) throws Exception {
		JSONArray dishes = new JSONArray(), images = new JSONArray();
		JSONArray cb = rv.optJSONArray("cookbook") == null ? new JSONArray() : rv.getJSONArray("cookbook");
		for (int i = 0; i < cb.length(); i++) {
			dishes.put(cb.getJSONObject(i).optString("title"));
		}
		JSONArray ps = rv.optJSONArray("pics") == null ? new JSONArray() : rv.getJSONArray("pics");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject p = ps.getJSONObject(i);
			images.put(new JSONObject().put("comments", p.optString("comments")).put("thumb", p.optString("thumb"))
					.put("filename", p.optString("pic")).put("picid", p.optString("picid")));
		}
		return new JSONObject().put("avatar", rv.optString("avatar")).put("username", rv.optString("username"))
				.put("uid", rv.optString("uid")).put("posttime", rv.optLong("posttime")).put("digest", rv.optString("digest", "0"))
				.put("images", images).put("content", rv.optString("content")).put("best", rv.optInt("best"))
				.put("sort1", rv.optString("sort1")).put("sort2", rv.optString("sort2")).put("sort3", rv.optString("sort3"))
				.put("cookbook", dishes).put("flowers", rv.optString("flowers", "0"));
	}

	static JSONArray subCategory(JSONObject shop) throws Exception {
		return new JSONArray().put(new JSONObject().put("catid", shop.optString("catid").split("@")[0]).put("name", shop.optString("catname")));
	}

	/** Check-ins or likes of a shop, newest first. */
	static JSONObject people(Store store, String collection, ApiServer.Request r) throws Exception {
		List<JSONObject> found = HomeApi.newest(store.where(collection, "sid", r.get("sid")), "posttime", Integer.MAX_VALUE);
		JSONArray rows = new JSONArray();
		for (JSONObject o : Store.pageOf(found, r.getInt("pageIndex", 1), LIST_PAGE)) {
			JSONObject p = o;
			rows.put(new JSONObject().put("id", p.optString("id")).put("uid", p.optString("uid"))
					.put("username", p.optString("username")).put("avatar", p.optString("avatar")).put("posttime", p.optLong("posttime")));
		}
		return ApiServer.ok().put("res", rows).put("ifHaveNextPage", more(found.size(), r.getInt("pageIndex", 1), LIST_PAGE));
	}

	/** What a review post lacks, as the app's own check words it; null if it may be saved. */
	static String invalid(ApiServer.Request r) {
		if (!r.get("best").matches("[1-5]")) {
			return "请选择星级";
		}
		if (r.get("content").trim().length() < 20) {
			return "点评需要满20字才能提交";
		}
		return null;
	}

	/** Sets a review's stars, text, price, dishes and pictures from the post. */
	static void fill(Store store, JSONObject rv, ApiServer.Request r, JSONObject user) throws Exception {
		rv.put("best", Integer.parseInt(r.get("best"))).put("sort1", r.get("sort1")).put("sort2", r.get("sort2"))
				.put("sort3", r.get("sort3")).put("price", r.get("price")).put("content", r.get("content").trim());
		rv.put("cookbook", recommend(store, rv.optString("sid"), r.get("cookbook"), rv.optJSONArray("cookbook")));
		JSONArray pics = new JSONArray();
		for (String p : r.get("pics").split(";#;")) {
			String[] f = p.split("@#@", -1);
			JSONObject up = f[0].isEmpty() ? null : store.first("reviewUploads", "picid", f[0]);
			JSONObject old = null;
			JSONArray was = rv.optJSONArray("pics");
			for (int i = 0; was != null && i < was.length(); i++) {
				old = was.getJSONObject(i).optString("picid").equals(f[0]) ? was.getJSONObject(i) : old;
			}
			if (up != null && up.optString("uid").equals(user.optString("uid"))) {
				pics.put(new JSONObject().put("picid", f[0]).put("pic", up.optString("pic")).put("thumb", up.optString("thumb"))
						.put("w", f.length > 2 ? parse(f[2]) : 0).put("h", f.length > 3 ? parse(f[3]) : 0)
						.put("comments", f.length > 1 && !f[1].equals("null") ? f[1] : "").put("score", f.length > 5 ? parse(f[5]) : 0));
			} else if (old != null) {
				pics.put(old.put("comments", f.length > 1 && !f[1].equals("null") ? f[1] : old.optString("comments")));
			}
		}
		rv.put("pics", pics);
	}

	static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Recommends the dishes of "id##name##lid@#@...": a known dish (by id or name) counts one
	 * more, unless it is among those already counted (an edited review's dishes), and a new name
	 * becomes a dish of the shop. Returns them as {id, title}.
	 */
	static JSONArray recommend(Store store, String sid, String text, JSONArray counted) throws Exception {
		JSONArray picked = new JSONArray();
		for (String entry : text.split("@#@")) {
			String[] f = entry.split("##", -1);
			if (f.length < 2 || f[1].trim().isEmpty()) {
				continue;
			}
			JSONObject dish = null;
			for (JSONObject c : store.where("cookbooks", "sid", sid)) {
				dish = c.optString("id").equals(f[0]) || c.optString("title").equals(f[1].trim()) ? c : dish;
			}
			if (dish == null) {
				dish = store.add("cookbooks", new JSONObject().put("id", store.newId()).put("sid", sid).put("lid", "1")
						.put("title", f[1].trim()).put("thumb", "").put("bigthumb", "").put("num", 0));
			}
			boolean again = false;
			for (int i = 0; counted != null && i < counted.length(); i++) {
				again |= counted.getJSONObject(i).optString("id").equals(dish.optString("id"));
			}
			if (!again) {
				dish.put("num", dish.optInt("num") + 1);
			}
			picked.put(new JSONObject().put("id", dish.optString("id")).put("title", dish.optString("title")));
		}
		return picked;
	}

	/**
	 * The answer of a saved review: 30 characters (spaces not counted) and a picture earn the
	 * writer one coin, as the form's tip promises.
	 */
	static JSONObject saved(Store store, JSONObject rv, JSONObject user, ApiServer.Request r) throws Exception {
		JSONArray pics = rv.getJSONArray("pics");
		boolean coin = r.get("controlAction").equals("dianpu/saveGuestbook5.8.6")
				&& rv.getString("content").replaceAll("\\s", "").length() >= 30 && pics.length() > 0;
		if (coin) {
			user.put("jinbi", String.valueOf(user.optInt("jinbi") + 1));
		}
		String pic = pics.length() > 0 ? pics.getJSONObject(0).optString("pic") : "";
		return ApiServer.ok().put("rid", rv.getString("rid")).put("str", coin ? "点评成功，获得1金币" : "点评成功")
				.put("is_jinbi", coin ? "1" : "0").put("is_choujiang", "0").put("is_gifts", "0")
				.put("pic", pic).put("sharepic", pic);
	}

	/** What a report or complaint lacks (its shop or picture, e-mail); null if it may be kept. */
	static String feedback(Store store, ApiServer.Request r, boolean picture) throws Exception {
		if (picture ? !pictureExists(store, r.get("sid")) : store.first("shops", "sid", r.get("sid")) == null) {
			return picture ? "图片不存在或已被删除" : "该商家不存在或已被删除";
		}
		if (r.get("email").trim().isEmpty()) {
			return "请填写电子邮箱";
		}
		if (!EMAIL.matcher(r.get("email").trim()).matches()) {
			return "请填写正确的电子邮箱!   如：admin@admin.com";
		}
		return null;
	}

	/** A picture of a shop's album, of a shop's own ("sid-n") or of a review, by its id. */
	static boolean pictureExists(Store store, String picid) throws Exception {
		if (picid.isEmpty() || store.first("shopPics", "picid", picid) != null || store.first("reviewUploads", "picid", picid) != null) {
			return !picid.isEmpty();
		}
		JSONObject shop = store.first("shops", "sid", picid.replaceFirst("-\\d+$", ""));
		for (int i = 0; shop != null && i < official(shop).length(); i++) {
			if (official(shop).getJSONObject(i).optString("picid").equals(picid)) {
				return true;
			}
		}
		for (JSONObject rv : store.all("reviews")) {
			JSONArray ps = rv.optJSONArray("pics");
			for (int i = 0; ps != null && i < ps.length(); i++) {
				if (ps.getJSONObject(i).optString("picid").equals(picid)) {
					return true;
				}
			}
		}
		return false;
	}

	static JSONObject report(Store store, ApiServer.Request r) throws Exception {
		JSONObject user = Accounts.user(store, r);
		return new JSONObject().put("id", store.newId()).put("sid", r.get("sid")).put("uid", user == null ? "" : user.optString("uid"))
				.put("username", r.get("username")).put("email", r.get("email").trim()).put("content", r.get("content").trim())
				.put("addtime", Store.now());
	}
}

/*
 * Part of the stand-in for the app's web API server: the classified infos (person ads) and the
 * yellow pages (local services), J14-J16. Every ad is one record of the "infos" collection
 * (seed/infos.json): id, uid, isyp "0"/"1", bigsortid (1 house, 4 goods, 60 jobs, 100 other,
 * 164 events, 31 yellow pages), sortid (the sub category, or the service of a yellow page),
 * tagid (a service's sub category), areaid and area (the name), title, content, contacter, tel,
 * email, price and pricelabel, cover and images, isshow ("1" shown, "0" in review, else closed;
 * a yellow page also has status "1" shown, "2" in review or unpaid), top / gerentop (pinned at
 * the head of the category / of the sub category), posttime and refreshtime in seconds, pwd (the
 * four-digit management password a post gets) and editKey. The category lists page and filter
 * these; a post validates as the server does and adds a record; an edit, refresh or delete needs
 * the poster's session or the management password with a picture code. Reports go to
 * "infoReports", favourites to "infoFavorites" (uid, infoid, isyp, create_time); "infoConfig"
 * holds the paid categories' price options, the sort and area names and the car sorts,
 * "infoListAds" the list banners.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

final class InfosApi {

	static final int PAGE = 20;
	static final long FREE_REFRESH_SECONDS = 3L * 24 * 3600;
	private static final SecureRandom RANDOM = new SecureRandom();

	private InfosApi() {
	}

	static boolean any(String param) {
		return param.isEmpty() || param.equals("0") || param.equals("-1");
	}

	/** Shown ads of one kind, newest (last refreshed) first. */
	static List<JSONObject> shown(Store store, String isyp) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : store.all("infos")) {
			if (o.optString("isyp").equals(isyp) && o.optString("isshow").equals("1")) {
				out.add(o);
			}
		}
		out.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("refreshtime", o.optLong("posttime"))).reversed());
		return out;
	}

	static Object price(JSONObject o) throws Exception {
		String p = o.isNull("price") ? "" : o.optString("price");
		return p.isEmpty() || p.equals("0") ? JSONObject.NULL : new JSONObject().put("price", p).put("label", o.optString("pricelabel"));
	}

	static String language(JSONObject o) {
		String s = (o.optString("sc").equals("1") || o.optString("tc").equals("1") ? "中文 " : "") + (o.optString("en").equals("1") ? "English" : "");
		return s.trim();
	}

	/** One row of a list, with the names the list loaders read. */
	static JSONObject row(JSONObject o) throws Exception {
		JSONArray images = o.optJSONArray("images");
		return new JSONObject().put("id", o.getString("id")).put("isyp", o.optString("isyp"))
				.put("title", o.optString("title")).put("title1", o.optString("title1"))
				.put("cover", o.optString("cover")).put("pics", o.optString("cover"))
				.put("picnum", String.valueOf(images == null ? 0 : images.length()))
				.put("sortid", o.optString("sortid")).put("sortname", o.optString("sortname"))
				.put("areaid", o.optString("areaid")).put("area", o.optString("areaid"))
				.put("areaid_hy", o.optString("area")).put("community", o.optString("community"))
				.put("price", price(o)).put("plus1", o.optString("contacter")).put("language", language(o))
				.put("tags", o.optJSONArray("tags") == null ? new JSONArray() : o.getJSONArray("tags"))
				.put("packtags", o.optString("packtags")).put("topmark", o.optString("topmark"))
				.put("posttime", o.optLong("refreshtime", o.optLong("posttime")));
	}

	static JSONArray rows(List<JSONObject> records) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : records) {
			out.put(row(o));
		}
		return out;
	}

	/** The list banner of a page ("home", "person", "yp") and category, as the JSON text the lists read. */
	static String ads(Store store, String page, String sort) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject ad : store.where("infoListAds", "page", page)) {
			if (ad.optString("bigsortid").equals(sort)) {
				out.put(new JSONObject().put("pic", ad.optString("pic")).put("url", ad.optString("url")));
			}
		}
		return out.length() == 0 ? "" : out.toString();
	}

	/** The sub categories a main category of the home screens stands for ("car" is a few goods sorts). */
	static boolean inMain(Store store, String main, JSONObject o) {
		if (main.equals("car")) {
			JSONArray cars = store.object("infoConfig").optJSONArray("carSorts");
			for (int i = 0; cars != null && i < cars.length(); i++) {
				if (cars.optString(i).equals(o.optString("sortid"))) {
					return true;
				}
			}
			return false;
		}
		return any(main) || main.equals(o.optString("bigsortid"));
	}

	/** The answer of a person list: toplist (category heads), grtoplist (sub-category heads), res paged. */
	static JSONObject personList(Store store, String main, String sort, String area, int page) throws Exception {
		List<JSONObject> top = new ArrayList<JSONObject>(), grtop = new ArrayList<JSONObject>(), rest = new ArrayList<JSONObject>();
		for (JSONObject o : shown(store, "0")) {
			if (!inMain(store, main, o)) {
				continue;
			}
			if (o.optString("top").equals("1")) {
				top.add(o);
			} else if (!any(sort) && !sort.equals(o.optString("sortid")) || !any(area) && !area.equals(o.optString("areaid"))) {
				continue;
			} else if (o.optString("gerentop").equals("1")) {
				grtop.add(o);
			} else {
				rest.add(o);
			}
		}
		return ApiServer.ok().put("toplist", rows(top)).put("grtoplist", rows(grtop)).put("list_ads", new JSONArray())
				.put("res", rows(Store.pageOf(rest, page, PAGE))).put("totalCount", String.valueOf(rest.size()));
	}

	static JSONObject info(Store store, ApiServer.Request r) {
		return store.first("infos", "id", r.get("infoid").trim());
	}

	/**
	 * Who may change an ad: its poster by session (fromUserList), or anyone with its management
	 * password and a right picture code. Null when allowed, else the error answer.
	 */
	static JSONObject mayChange(Store store, ApiServer.Request r, JSONObject info) {
		if (info == null) {
			return ApiServer.error("信息不存在或已删除");
		}
		if (r.get("fromUserList").equals("1")) {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			return user.optString("uid").equals(info.optString("uid")) ? null : ApiServer.error("您无权操作此信息");
		}
		if (!Accounts.takeCaptcha(store, r)) {
			return ApiServer.error("验证码输入错误");
		}
		if (r.get("pwd").trim().isEmpty() || !r.get("pwd").trim().equals(info.optString("pwd"))) {
			return ApiServer.error("管理密码错误");
		}
		return null;
	}

	/** What a post must carry, as the server checks it; null when it may be saved. */
	static String check(ApiServer.Request r, boolean edit) {
		String title = r.get("title").trim();
		if (title.length() < 3) {
			return title.isEmpty() ? "标题不能为空" : "标题最低3个字符";
		}
		boolean yp = r.get("isyp").equals("1") || r.get("bigsortid").equals("31");
		if (!edit && !yp && r.get("content").trim().length() < 10) {
			return "补充说明最低10个字符";
		}
		if (r.get("sortid").trim().isEmpty()) {
			return "请选择分类";
		}
		if (r.get("tel").trim().isEmpty() && r.get("email").trim().isEmpty()) {
			return "电话或电子邮件必须填写一样!";
		}
		if (!r.get("tel").trim().isEmpty() && !r.get("tel").trim().matches("[0-9]{3}-?[0-9]{3}-?[0-9]{4}")) {
			return "请输入正确的电话号码。";
		}
		if (!r.get("price").trim().isEmpty() && !r.get("price").trim().matches("[0-9]+(\\.[0-9]{1,2})?")) {
			return "请填写正确的价格,最多只能有2位小数";
		}
		return null;
	}

	/** The uploaded pictures a post names ("picid@#@...;#;picid@#@..."), as image records. */
	static JSONArray images(Store store, String pics) throws Exception {
		JSONArray out = new JSONArray();
		for (String entry : pics.split(";#;")) {
			String picid = entry.split("@#@")[0].trim();
			JSONObject up = store.first("infoUploads", "picid", picid);
			if (up != null) {
				out.put(new JSONObject().put("picid", picid).put("pic", up.optString("pic")));
			}
		}
		return out;
	}

	/** Writes the posted fields into the record. */
	static void fill(Store store, JSONObject o, ApiServer.Request r) throws Exception {
		// an edit sends no text when it keeps the stored one (the yellow-page editor clears it)
		if (!(o.has("content") && r.get("content").trim().isEmpty())) {
			o.put("content", r.get("content").trim());
		}
		for (String f : new String[] {"title", "intro", "contacter", "tel", "tel2", "email", "qq", "wechat", "begindate",
				"enddate", "beginhour", "endhour", "blocktype"}) {
			o.put(f, r.get(f).trim());
		}
		// a person ad's address is "text@#@areaid"; a yellow page's addresses come as its blocktype
		String[] address = (r.get("address").isEmpty() ? r.get("blocktype") : r.get("address")).split(";#;");
		JSONArray addr = new JSONArray();
		for (String a : address) {
			if (!a.trim().isEmpty()) {
				addr.put(a.trim());
			}
		}
		o.put("address", addr);
		String areaid = addr.length() > 0 && addr.getString(0).contains("@#@") ? addr.getString(0).replaceFirst(".*@#@", "") : o.optString("areaid");
		o.put("areaid", areaid);
		JSONObject conf = store.object("infoConfig");
		o.put("area", conf.optJSONObject("areas") == null ? "" : conf.getJSONObject("areas").optString(areaid));
		String sort = r.get("sortid").isEmpty() ? o.optString("sortid") : r.get("sortid");
		JSONObject names = conf.optJSONObject(o.optString("isyp").equals("1") ? "ypSorts" : "sorts");
		String sortname = names == null ? "" : names.optString(sort);
		o.put("sortname", sortname).put("sortname_short", sortname).put("bigsortname_short", sortname);
		if (o.optString("intro").isEmpty()) {
			String text = o.optString("content");
			o.put("intro", text.length() > 60 ? text.substring(0, 60) : text);
		}
		o.put("price", r.get("price").trim());
		o.put("en", r.get("language_en")).put("sc", r.get("language_sc")).put("tc", r.get("language_tc"));
		JSONArray images = images(store, r.get("pics"));
		o.put("images", images);
		String cover = images.length() > 0 ? images.getJSONObject(0).getString("pic") : "";
		o.put("cover", cover).put("pics", cover);
	}

	static JSONArray payOptions(Store store, JSONObject info) {
		JSONObject paid = store.object("infoConfig").optJSONObject("paidSorts");
		if (paid == null) {
			return null;
		}
		JSONArray options = paid.optJSONArray(info.optString("isyp").equals("1") ? "31" : info.optString("sortid"));
		return options == null || info.optString("ispaid").equals("1") ? null : options;
	}

	/** The answer of a saved post: shown at once, in review, or waiting for payment. */
	static JSONObject saved(Store store, JSONObject info) throws Exception {
		JSONArray pay = payOptions(store, info);
		return ApiServer.ok().put("infoid", info.getString("id")).put("pwd", info.optString("pwd"))
				.put("isshow", Integer.parseInt(info.optString("isshow").equals("1") ? "1" : "0"))
				.put("pay_option", pay == null ? "" : pay).put("tips", info.optString("isshow").equals("1") ? "" : pay == null ? "您的信息将在审核通过后显示" : "付款后信息即可显示")
				.put("sharepic", info.optString("cover"));
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		// the category home (PersonHome): one main category ("car" for the car sorts), page by page
		api.route("public/listClass5.9", r -> personList(store, r.get("bigsortid"), "", "", r.getInt("pageIndex", 1))
				.put("ads", ads(store, "home", r.get("bigsortid"))));

		// a person list (PersonList): main category, sub category, area
		api.route("infos/listPersion5.9.1", r -> personList(store, r.get("bigsortid"), r.get("sortid"), r.get("areaid"), r.getInt("pageIndex", 1))
				.put("ads", ads(store, "person", r.get("sortid"))));

		// the yellow pages of a service (sortid), its sub category (tagid) and area; the shown
		// listings, promoted ones first
		api.route("infos/listYp5.8", r -> {
			List<JSONObject> promoted = new ArrayList<JSONObject>(), rest = new ArrayList<JSONObject>();
			for (JSONObject o : shown(store, "1")) {
				if ((any(r.get("sortid")) || r.get("sortid").equals(o.optString("sortid")))
						&& (any(r.get("tagid")) || r.get("tagid").equals(o.optString("tagid")))
						&& (any(r.get("areaid")) || r.get("areaid").equals(o.optString("areaid")))) {
					(o.optString("topmark").isEmpty() ? rest : promoted).add(o);
				}
			}
			promoted.addAll(rest);
			return ApiServer.ok().put("res", rows(Store.pageOf(promoted, r.getInt("pageIndex", 1), PAGE))).put("ads", ads(store, "yp", r.get("sortid")));
		});

		// one ad as its page shows it; an ad in review is seen by its poster only; views count
		api.route("infos/getoneView", r -> {
			JSONObject o = info(store, r);
			JSONObject user = Accounts.user(store, r);
			if (o == null || !o.optString("isshow").equals("1") && (user == null || !user.optString("uid").equals(o.optString("uid")))) {
				return ApiServer.error(o == null ? "信息不存在或已删除" : "该信息正在审核中");
			}
			o.put("views", o.optInt("views") + 1);
			JSONObject res = row(o).put("content", o.optString("content")).put("tel", o.optString("tel")).put("email", o.optString("email"))
					.put("wechat", o.optString("wechat")).put("images", o.optJSONArray("images")).put("views", o.optInt("views"))
					.put("uid", o.optString("uid"));
			res.put("isfavorite", user != null && !favorites(store, user, o.getString("id")).isEmpty() ? "1" : "0");
			return ApiServer.ok().put("res", res);
		});

		// a report: type 1-3, type 3 with its reason
		api.route("infos/jubao", r -> {
			JSONObject o = info(store, r);
			if (o == null) {
				return ApiServer.error("信息不存在或已删除");
			}
			String type = r.get("jubao_type");
			if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
				return ApiServer.error("请选择举报类型");
			}
			if (type.equals("3") && r.get("jubao_other_str").trim().isEmpty()) {
				return ApiServer.error("请填写举报原因");
			}
			JSONObject user = Accounts.user(store, r);
			store.add("infoReports", new JSONObject().put("id", store.newId()).put("infoid", o.getString("id")).put("type", type)
					.put("reason", r.get("jubao_other_str").trim()).put("uid", user == null ? "" : user.optString("uid")).put("dateline", Store.now()));
			return ApiServer.ok();
		});

		// favourites of the signed-in user: add one, list them by kind, delete one or all of a kind
		api.route("infos/favoritesAdd", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			JSONObject o = info(store, r);
			if (o == null) {
				return ApiServer.error("信息不存在或已删除");
			}
			if (!favorites(store, user, o.getString("id")).isEmpty()) {
				return ApiServer.error("您已经收藏过了");
			}
			store.add("infoFavorites", new JSONObject().put("uid", user.getString("uid")).put("infoid", o.getString("id"))
					.put("isyp", o.optString("isyp")).put("create_time", Store.now()));
			return ApiServer.ok();
		});

		api.route("infos/favoritesList", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject f : favorites(store, user, null)) {
				JSONObject o = store.first("infos", "id", f.optString("infoid"));
				if (o != null && f.optString("isyp").equals(r.get("isyp"))) {
					rows.add(new JSONObject().put("infoid", o.getString("id")).put("title", o.optString("title"))
							.put("create_time", f.optString("create_time")).put("sortid", o.optString("sortid")).put("cover", o.optString("cover"))
							.put("intro", o.optString("intro")).put("tel", o.optString("tel")).put("tel2", o.optString("tel2"))
							.put("email", o.optString("email")).put("price", o.isNull("price") ? "" : o.optString("price")).put("sharepic", o.optString("cover")));
				}
			}
			int page = r.getInt("pageIndex", 1);
			return ApiServer.ok().put("res", new JSONArray(Store.pageOf(rows, page, PAGE))).put("ifHaveNextPage", page * PAGE < rows.size() ? "yes" : "no");
		});

		api.route("infos/favoritesDelete", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			int removed = 0;
			synchronized (store) {
				JSONArray all = store.list("infoFavorites");
				for (int i = all.length() - 1; i >= 0; i--) {
					JSONObject f = all.optJSONObject(i);
					if (f != null && f.optString("uid").equals(user.optString("uid")) && (r.get("infoid").isEmpty()
							? f.optString("isyp").equals(r.get("isyp")) : f.optString("infoid").equals(r.get("infoid")))) {
						all.remove(i);
						removed++;
					}
				}
			}
			return removed == 0 ? ApiServer.error("收藏不存在") : ApiServer.ok();
		});

		// a picture of a post being written
		api.route("infos/uploadPicSave", r -> {
			if (r.get("uploadedfile").isEmpty() || r.getInt("uploadedfile.size", 0) == 0) {
				return ApiServer.error("图片上传失败，请稍后再试");
			}
			String picid = store.newId();
			store.add("infoUploads", new JSONObject().put("picid", picid).put("pic", "http://app.example/infos/upload/" + picid + ".jpg")
					.put("size", r.getInt("uploadedfile.size", 0)));
			return ApiServer.ok().put("pic", picid).put("size", r.getInt("uploadedfile.size", 0));
		});

		// a new ad; a signed-in poster's ad shows at once, a guest's waits for review, a paid
		// category's waits for payment; the answer carries the management password
		api.route("infos/saveAdd5.6", r -> {
			String problem = check(r, false);
			if (problem != null) {
				return ApiServer.error(problem);
			}
			JSONObject user = Accounts.user(store, r);
			boolean yp = r.get("isyp").equals("1") || r.get("bigsortid").equals("31");
			JSONObject o = new JSONObject().put("id", store.newId()).put("uid", user == null ? "" : user.getString("uid"))
					.put("username", user == null ? "" : user.optString("username")).put("isyp", yp ? "1" : "0")
					.put("bigsortid", yp ? "31" : r.get("bigsortid")).put("sortid", r.get("sortid")).put("tagid", r.get("tagid"))
					.put("posttime", Store.now()).put("refreshtime", Store.now()).put("views", 0).put("ispaid", "0").put("top", "0").put("gerentop", "0")
					.put("pwd", String.format("%04d", RANDOM.nextInt(10000))).put("editKey", UUID.randomUUID().toString().replace("-", ""));
			fill(store, o, r);
			boolean pay = payOptions(store, o) != null;
			String isshow = user != null && !pay ? "1" : "0";
			o.put("isshow", isshow).put("status", isshow.equals("1") ? "1" : "2");
			store.add("infos", o);
			return saved(store, o);
		});

		// an edit: by the poster's session, or by the key getoneEdit gave with the password
		api.route("infos/saveEdit5.6", r -> {
			JSONObject o = info(store, r);
			if (o == null) {
				return ApiServer.error("信息不存在或已删除");
			}
			if (r.get("editKey").isEmpty() || !r.get("editKey").equals(o.optString("editKey"))) {
				return ApiServer.error("编辑已过期，请重新进入编辑");
			}
			String problem = check(r, true);
			if (problem != null) {
				return ApiServer.error(problem);
			}
			fill(store, o, r);
			o.put("sortid", r.get("sortid").isEmpty() ? o.optString("sortid") : r.get("sortid"));
			return saved(store, o);
		});

		// an ad's fields for the edit forms; gives a new edit key
		api.route("infos/getoneEdit", r -> {
			JSONObject o = info(store, r);
			JSONObject refused = mayChange(store, r, o);
			if (refused != null) {
				return refused;
			}
			o.put("editKey", UUID.randomUUID().toString().replace("-", ""));
			JSONObject res = ApiServer.ok();
			for (String f : new String[] {"uid", "blocktype", "pwd", "isyp", "bigsortid", "sortid", "editKey", "title", "content", "intro",
					"begindate", "enddate", "tel", "tel2", "email", "qq", "wechat", "en", "sc", "tc", "ispaid", "gerentop"}) {
				res.put(f, o.optString(f));
			}
			res.put("plus1", o.optString("contacter")).put("price", o.isNull("price") ? "" : o.optString("price"));
			res.put("address", o.optJSONArray("address") == null || o.getJSONArray("address").length() == 0 ? "" : o.getJSONArray("address"));
			JSONArray images = o.optJSONArray("images") == null ? new JSONArray() : o.getJSONArray("images");
			StringBuilder pics = new StringBuilder(), ids = new StringBuilder();
			JSONArray ypPics = new JSONArray(), ypIds = new JSONArray();
			for (int i = 0; i < images.length(); i++) {
				JSONObject im = images.getJSONObject(i);
				pics.append(i > 0 ? "," : "").append(im.optString("pic"));
				ids.append(i > 0 ? "," : "").append(im.optString("picid"));
				ypPics.put(im.optString("pic") + "@#@" + im.optString("picid") + "@#@@#@" + (i == 0 ? "1" : "0") + "@#@" + i);
				ypIds.put(im.optString("picid"));
			}
			boolean yp = o.optString("isyp").equals("1");
			return res.put("pics", yp ? (Object) ypPics : pics.toString()).put("pics_middle", yp ? (Object) ypIds : ids.toString());
		});

		// a refresh brings the ad to the top of its list: free once in three days, else paid
		api.route("infos/refresh", r -> {
			JSONObject o = info(store, r);
			JSONObject refused = mayChange(store, r, o);
			if (refused != null) {
				return refused;
			}
			if (!o.optString("isshow").equals("1")) {
				return ApiServer.error("该信息未在展示中，无法刷新");
			}
			long last = o.optLong("refreshtime", o.optLong("posttime"));
			if (last + FREE_REFRESH_SECONDS > Store.now()) {
				return ApiServer.ok().put("pay_option", o.optString("refresh_price", "2.00")).put("updatetime", String.valueOf(last));
			}
			o.put("refreshtime", Store.now());
			return ApiServer.ok().put("updatetime", String.valueOf(Store.now()));
		});

		// a delete removes the ad and the favourites of it
		api.route("infos/delete", r -> {
			JSONObject o = info(store, r);
			JSONObject refused = mayChange(store, r, o);
			if (refused != null) {
				return refused;
			}
			store.remove("infos", "id", o.getString("id"));
			store.remove("infoFavorites", "infoid", o.getString("id"));
			return ApiServer.ok();
		});

		// the app asks the server to rebuild an ad's cached page after a change
		api.route("infos/createcache", r -> info(store, r) == null ? ApiServer.error("信息不存在或已删除") : ApiServer.ok());
	}

	/** The user's favourites, of one ad or (infoid null) all. */
	static List<JSONObject> favorites(Store store, JSONObject user, String infoid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject f : store.where("infoFavorites", "uid", user.optString("uid"))) {
			if (infoid == null || infoid.equals(f.optString("infoid"))) {
				out.add(f);
			}
		}
		return out;
	}
}

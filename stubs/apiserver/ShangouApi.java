/*
 * Part of the stand-in for the app's web API server: the flash orders (闪购: the flash mall home
 * and its product tabs, the order home, the list of shops that take orders), the group buys (团购)
 * and dishes (好菜), the shop campaigns (活动 lists), the top list of shops and the merchants'
 * forum threads.
 *
 * Data (seed/shangou.json): "flashHome" and "orderHome" (banners, hot searches, icons, coupons,
 * tabs, the order types), "flashProducts" (idkey, sid, tabtype, miaosha, sold ...), "orderShops"
 * (the flash-order side of a shop, by sid: delivery text, discount, tags, dine-in, products),
 * "tuanHome"/"tuans" (group-buy deals by sid), "foods" (dishes by sid), "campaigns" (sid, tag 1 new
 * shops / 2 popular shops, text), "merchants" (forum users who run a shop) and "merchantThreads"
 * (their threads, joined into the forum's "threads" at start). Every shop field comes from the
 * "shops" collection (seed/shops.json); a shop takes flash orders when its "ordering" is "1".
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ShangouApi {

	/** Products of one page of the flash mall's tabs; an empty page ends a tab. */
	static final int MALL_PAGE_SIZE = 10;
	/** Shops of one page of the flash-order list; fewer ends the list. */
	static final int SHOP_PAGE_SIZE = 20;
	/** Deals or dishes of one page; an empty page ends the list. */
	static final int DEAL_PAGE_SIZE = 10;
	static final String NO_LOCATION = "无法获取您的位置，请开启定位后重试";

	private ShangouApi() {
	}

	static void register(final ApiServer api) {
		final Store store = api.store;
		// the merchants' threads join the forum's threads
		for (JSONObject t : store.all("merchantThreads")) {
			if (store.first("threads", "tid", t.optString("tid")) == null) {
				store.add("threads", t);
			}
		}

		// the flash mall: the first page carries the home (banners, icons, flash sale, coupons,
		// activity cards, tabs); every page lists the products of one tab (tabtype "" all, "4"
		// the flash sale), best sellers first
		api.route("dianpu/flashorderMall", r -> {
			int page = Math.max(1, r.getInt("page", 1));
			String tabtype = r.get("tabtype");
			JSONObject answer = ApiServer.ok();
			List<JSONObject> products = products(store, tabtype);
			JSONArray tablist = new JSONArray();
			JSONArray one = Store.page(products, page, MALL_PAGE_SIZE);
			for (int i = 0; i < one.length(); i++) {
				JSONObject p = one.getJSONObject(i);
				tablist.put(new JSONObject().put("idkey", p.optString("idkey")).put("name", p.optString("name"))
						.put("cover", p.optString("cover")).put("price", p.optString("price"))
						.put("original_price", p.optString("original_price")).put("discount", p.optString("discount"))
						.put("diff_price", p.optString("diff_price")).put("order_icon", p.optString("order_icon"))
						.put("url", p.optString("url")));
			}
			answer.put("tablist", tablist);
			if (page == 1) {
				JSONObject home = store.object("flashHome");
				answer.put("bannerAds", home.optJSONArray("banners")).put("hot_search", home.optJSONArray("hot_search"))
						.put("flashordericon", home.optJSONArray("icons")).put("mianfeiBanner", home.optString("mianfeiBanner"))
						.put("youhuiArrNew", home.optJSONObject("youhui")).put("tabRs", home.optJSONArray("tabs"));
				JSONObject sale = home.optJSONObject("miaosha");
				List<JSONObject> onSale = products(store, "4");
				if (sale != null && !onSale.isEmpty()) {
					JSONArray items = new JSONArray();
					for (int i = 0; i < onSale.size() && i < 3; i++) {
						items.put(card(onSale.get(i)));
					}
					answer.put("miaosha", new JSONObject().put("img1", sale.optString("img1")).put("img2", sale.optString("img2"))
							.put("stime", secondsUntil(sale.optString("ends"))).put("productList", items));
				}
				JSONArray acts = new JSONArray();
				JSONArray homeActs = home.optJSONArray("acts");
				for (int i = 0; homeActs != null && i < homeActs.length(); i++) {
					JSONObject act = homeActs.getJSONObject(i);
					List<JSONObject> own = products(store, act.optString("tabtype"));
					JSONArray items = new JSONArray();
					for (int j = 0; j < own.size() && j < 2; j++) {
						items.put(card(own.get(j)));
					}
					acts.put(new JSONObject().put("bgimg", act.optString("bgimg")).put("url", act.optString("url"))
							.put("productList", items));
				}
				answer.put("actArr", acts);
			}
			return answer;
		});

		// the order home of the food and shopping flash orders; the type bars list a main
		// category's sub categories, those with the most shops taking orders first
		api.route("dianpu/orderShopIndex", r -> {
			JSONObject home = store.object("orderHome");
			JSONObject types = home.optJSONObject("types");
			JSONObject sorted = new JSONObject();
			for (String pid : new String[] {"1", "17"}) {
				JSONArray list = types == null ? null : types.optJSONArray(pid);
				List<JSONArray> rows = new ArrayList<JSONArray>();
				for (int i = 0; list != null && i < list.length(); i++) {
					rows.add(list.getJSONArray(i));
				}
				// "0" (all) stays first
				rows.sort(Comparator.comparingInt((JSONArray t) -> t.optString(0).equals("0") ? Integer.MAX_VALUE
						: orderingShops(store, pid, t.optString(0))).reversed());
				sorted.put(pid, new JSONArray(rows));
			}
			return ApiServer.ok().put("bannerAds", home.optJSONArray("banners")).put("hot_search", home.optJSONArray("hot_search"))
					.put("faxianicon", home.optJSONArray("icons")).put("listArr", home.optJSONArray("coupons"))
					.put("flashorderTypeSort", sorted.toString());
		});

		// the shops taking flash orders: main category (pid 1 food, 17 shopping) and sub
		// category (catid, "0" all), or a search by keywords; district or radius, the four
		// filters, discount only, seven sort orders; 20 a page (pageIndex from 1). When nothing
		// matches the first page answers the category's other shops as "recommend".
		api.route("dianpu/orderShopList5.8.6", r -> {
			double[] here = ShopListApi.location(r);
			if (("2".equals(r.get("orderby")) || !r.get("distance").isEmpty()) && here == null) {
				return ApiServer.error(NO_LOCATION);
			}
			int page = Math.max(1, r.getInt("pageIndex", 1));
			String keywords = r.get("keywords").trim();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject shop : orderingShops(store)) {
				JSONObject order = store.first("orderShops", "sid", shop.optString("sid"));
				if (inCategory(shop, r.get("pid"), r.get("catid")) && matches(shop, order, r, here)
						&& (keywords.isEmpty() || mentions(shop, order, keywords))
						&& (!"1".equals(r.get("discount")) || order != null && !order.optString("discount").isEmpty())) {
					found.add(shop);
				}
			}
			ShopListApi.sort(found, r.get("orderby"), here);
			boolean recommend = false;
			if (found.isEmpty() && page == 1) {
				recommend = true;
				for (JSONObject shop : orderingShops(store)) {
					if (inCategory(shop, r.get("pid"), "0")) {
						found.add(shop);
					}
				}
				ShopListApi.sort(found, "1", here);
			}
			JSONArray one = Store.page(found, recommend ? 1 : page, SHOP_PAGE_SIZE);
			JSONArray res = new JSONArray();
			for (int i = 0; i < one.length(); i++) {
				res.put(orderRow(store, one.getJSONObject(i), here));
			}
			return ApiServer.ok().put("waitopen", "0").put("recommend", recommend ? "1" : "0").put("res", res);
		});

		// the group buys: deals of the shops of a main category (pid "-1"/"0" all) or found by
		// keywords (deal or shop name), with the shops' district/radius and filters, the deal's
		// price band; the first page also names the categories and the banner
		api.route("dianpu/get_tuan_list", r -> {
			double[] here = ShopListApi.location(r);
			if (("2".equals(r.get("orderby")) || !r.get("distance").isEmpty()) && here == null) {
				return ApiServer.error(NO_LOCATION);
			}
			List<JSONObject> found = deals(store, "tuans", r, here);
			int page = Math.max(1, r.getInt("page", 1));
			JSONArray list = new JSONArray();
			JSONArray one = Store.page(found, page, DEAL_PAGE_SIZE);
			for (int i = 0; i < one.length(); i++) {
				list.put(dealRow(store, one.getJSONObject(i)));
			}
			JSONObject home = store.object("tuanHome");
			JSONObject answer = ApiServer.ok().put("list", list).put("count", String.valueOf(found.size()))
					.put("bggo", home.optString("bggo")).put("yhtg", home.optString("yhtg"));
			if (page == 1) {
				JSONArray catearr = new JSONArray().put(new JSONObject().put("name", "推荐").put("pid", "0"));
				Set<String> seen = new HashSet<String>();
				for (JSONObject deal : store.all("tuans")) {
					JSONObject shop = store.first("shops", "sid", deal.optString("sid"));
					if (shop != null && seen.add(shop.optString("pid"))) {
						catearr.put(new JSONObject().put("name", categoryName(shop.optString("pid"))).put("pid", shop.optString("pid")));
					}
				}
				answer.put("catearr", catearr).put("banner", home.optJSONArray("banners"));
			}
			return answer;
		});

		// the dishes (好菜) of the shops of a main category, as the group buys are found
		api.route("dianpu/findfoods", r -> {
			double[] here = ShopListApi.location(r);
			if (("2".equals(r.get("orderby")) || !r.get("distance").isEmpty()) && here == null) {
				return ApiServer.error(NO_LOCATION);
			}
			List<JSONObject> found = deals(store, "foods", r, here);
			JSONArray res = new JSONArray();
			JSONArray one = Store.page(found, Math.max(1, r.getInt("page", 1)), DEAL_PAGE_SIZE);
			for (int i = 0; i < one.length(); i++) {
				JSONObject dish = one.getJSONObject(i);
				res.put(dealRow(store, dish)
						.put("hot_icon", "1".equals(dish.optString("hot")) ? "http://app.example/flash/icon/hot.png" : "")
						.put("ziti_icon", "1".equals(dish.optString("ziti")) ? "http://app.example/flash/icon/ziti.png" : ""));
			}
			return ApiServer.ok().put("res", res);
		});

		// the campaign lists (tag 1 new shops, 2 popular shops, "0" all): asked without sidstr,
		// every matching shop's sid and distance (or one page of them with pageIndex); asked with
		// sidstr (comma-separated), those shops' rows in that order
		api.route("dianpu/listhuodong", r -> {
			double[] here = ShopListApi.location(r);
			JSONArray res = new JSONArray();
			String sidstr = r.get("sidstr").trim();
			if (!sidstr.isEmpty()) {
				for (String sid : sidstr.split(",")) {
					JSONObject shop = store.first("shops", "sid", sid.trim());
					JSONObject campaign = campaign(store, sid.trim(), r.get("tag"));
					if (shop != null && campaign != null) {
						res.put(campaignRow(shop, campaign, here));
					}
				}
				return ApiServer.ok().put("res", res).put("topstr", "").put("noreviews", "");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject shop : store.all("shops")) {
				if (campaign(store, shop.optString("sid"), r.get("tag")) != null
						&& ShopListApi.matches(shop, r, here, "1".equals(r.get("nearby")))) {
					found.add(shop);
				}
			}
			ShopListApi.sort(found, r.get("orderby"), here);
			List<JSONObject> shown = found;
			if (!r.get("pageIndex").isEmpty()) {
				shown = new ArrayList<JSONObject>();
				JSONArray one = Store.page(found, Math.max(1, r.getInt("pageIndex", 1)), SHOP_PAGE_SIZE);
				for (int i = 0; i < one.length(); i++) {
					shown.add(one.getJSONObject(i));
				}
			}
			for (JSONObject shop : shown) {
				res.put(campaignRow(shop, campaign(store, shop.optString("sid"), r.get("tag")), here));
			}
			return ApiServer.ok().put("res", res).put("topstr", "").put("noreviews", "");
		});

		// the top list: promoted shops first, then by the rating's confidence; 20 a page
		api.route("dianpu/toplist5.3", r -> {
			List<JSONObject> found = store.all("shops");
			ShopListApi.sort(found, "1", null);
			JSONArray res = new JSONArray();
			JSONArray one = Store.page(found, Math.max(1, r.getInt("pageIndex", 1)), SHOP_PAGE_SIZE);
			for (int i = 0; i < one.length(); i++) {
				res.put(ShopListApi.row(one.getJSONObject(i), null));
			}
			return ApiServer.ok().put("res", res);
		});

		// the hot merchants: threads of forum users who run a shop, most read first
		api.route("forum/forummerchant", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject t : store.all("threads")) {
				if (store.first("merchants", "uid", t.optString("uid")) != null) {
					found.add(t);
				}
			}
			found.sort(Comparator.comparingInt((JSONObject t) -> t.optInt("views") + 10 * t.optInt("replies")).reversed());
			JSONArray list = new JSONArray();
			for (JSONObject t : found) {
				list.put(ForumApi.row(store, t));
			}
			return ApiServer.ok().put("res", new JSONObject().put("forum_threadlist", list.toString()));
		});
	}

	/** The flash mall's products of a tab ("" all, "4" the flash sale) of shops taking orders, best sellers first. */
	static List<JSONObject> products(Store store, String tabtype) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : store.all("flashProducts")) {
			JSONObject shop = store.first("shops", "sid", p.optString("sid"));
			boolean inTab = tabtype.isEmpty() || (tabtype.equals("4") ? "1".equals(p.optString("miaosha"))
					: tabtype.equals(p.optString("tabtype")));
			if (shop != null && "1".equals(shop.optString("ordering")) && inTab) {
				out.add(p);
			}
		}
		out.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("sold")).reversed());
		return out;
	}

	/** A product as the home's small cards read it. */
	static JSONObject card(JSONObject p) throws Exception {
		return new JSONObject().put("img", p.optString("cover")).put("price", p.optString("price"))
				.put("original_price", p.optString("original_price")).put("url", p.optString("url"));
	}

	/** Seconds from now until the time of day "HH:mm" at the city's time (tomorrow's once passed). */
	static long secondsUntil(String hhmm) {
		ZonedDateTime now = ZonedDateTime.now(ShopListApi.CITY_ZONE);
		ZonedDateTime end = now.with(LocalTime.parse(hhmm));
		if (!end.isAfter(now)) {
			end = end.plusDays(1);
		}
		return Duration.between(now, end).getSeconds();
	}

	static List<JSONObject> orderingShops(Store store) {
		return store.where("shops", "ordering", "1");
	}

	static int orderingShops(Store store, String pid, String catid) {
		int n = 0;
		for (JSONObject shop : orderingShops(store)) {
			if (inCategory(shop, pid, catid)) {
				n++;
			}
		}
		return n;
	}

	/** Whether a shop is of the main category (blank: any) and the sub category ("0" or blank: any). */
	static boolean inCategory(JSONObject shop, String pid, String catid) {
		return (pid.isEmpty() || pid.equals("0") || pid.equals("-1") || pid.equals(shop.optString("pid")))
				&& (catid.isEmpty() || catid.equals("0") || catid.equals(shop.optString("catid")));
	}

	/**
	 * The flash-order filters (FragmentShopShaixuan_Shangou): district (areaid, "0" all) or a
	 * radius (distance, metres); open more than a year, less than a year, 6 or 3 months
	 * (list_time 1..4); dine-in, pick-up, delivery (list_type 1..3); a person's spend $0-9,
	 * $10-19, $20-49, $50 and more (list_pirce 1..4); open now, around the clock (list_open 1, 2).
	 */
	static boolean matches(JSONObject shop, JSONObject order, ApiServer.Request r, double[] here) {
		double radius = ShopListApi.parse(r.get("distance"), 0);
		if (radius > 0) {
			if (ShopListApi.distance(shop, here) > radius) {
				return false;
			}
		} else {
			String areaid = r.get("areaid");
			if (!areaid.isEmpty() && !areaid.equals("0") && !areaid.equals(shop.optString("areaid"))) {
				return false;
			}
		}
		String time = r.get("list_time");
		if (!time.isEmpty()) {
			long months = ChronoUnit.MONTHS.between(LocalDate.parse(shop.optString("opendate", "2000-01-01")),
					LocalDate.now(ShopListApi.CITY_ZONE));
			boolean ok = time.equals("1") ? months >= 12 : months < new int[] {0, 0, 12, 6, 3}[Integer.parseInt(time)];
			if (!ok) {
				return false;
			}
		}
		String type = r.get("list_type");
		if (!type.isEmpty()) {
			String flag = type.equals("1") ? (order == null ? "0" : order.optString("tangshi"))
					: shop.optString(type.equals("2") ? "ziti" : "waimai");
			if (!"1".equals(flag)) {
				return false;
			}
		}
		String price = r.get("list_pirce");
		if (!price.isEmpty() && !inBand(shop.optString("price"), price)) {
			return false;
		}
		String open = r.get("list_open");
		if (open.equals("1") && !"1".equals(ShopListApi.openState(shop).optString("isopen"))) {
			return false;
		}
		return !open.equals("2") || ShopListApi.isAllDay(shop.optString("hours"));
	}

	/** Whether a price ("25", "$25") is in the band 1 $0-9, 2 $10-19, 3 $20-49, 4 $50 and more. */
	static boolean inBand(String price, String band) {
		double p = ShopListApi.parse(price.replace("$", ""), -1);
		double[][] ranges = {{}, {0, 10}, {10, 20}, {20, 50}, {50, Double.MAX_VALUE}};
		double[] range = ranges[Integer.parseInt(band)];
		return p >= range[0] && p < range[1];
	}

	/** Whether the keywords are in the shop's name, tags or products. */
	static boolean mentions(JSONObject shop, JSONObject order, String keywords) {
		String text = shop.optString("name") + " " + shop.optString("othertag");
		if (order != null) {
			text += " " + order.optString("othertag") + " " + order.optString("products");
		}
		return text.toLowerCase().contains(keywords.toLowerCase());
	}

	/** A shop of the flash-order list: the shop list's row with its flash-order side. */
	static JSONObject orderRow(Store store, JSONObject shop, double[] here) throws Exception {
		JSONObject order = store.first("orderShops", "sid", shop.optString("sid"));
		JSONObject row = ShopListApi.row(shop, here);
		String price = shop.optString("price");
		row.put("price", price.isEmpty() ? "" : "$" + price).put("new_open", row.optString("newopen"));
		if (order != null) {
			JSONArray labels = new JSONArray();
			for (String label : order.optString("peisong").split("\\|")) {
				if (!label.isEmpty()) {
					labels.put(label);
				}
			}
			row.put("peisong", order.optString("peisong")).put("peisong_new", labels).put("discount", order.optString("discount"))
					.put("status", order.optString("status")).put("othertag", order.optString("othertag"))
					.put("appoint", order.optString("appoint")).put("products", order.optJSONArray("products"));
		}
		return row;
	}

	/** Deals or dishes of a collection whose shop passes the request's category, keywords and filters. */
	static List<JSONObject> deals(Store store, String collection, ApiServer.Request r, double[] here) {
		String keywords = r.get("keywords").trim().toLowerCase();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject deal : store.all(collection)) {
			JSONObject shop = store.first("shops", "sid", deal.optString("sid"));
			if (shop == null || !inCategory(shop, r.get("pid"), "0")) {
				continue;
			}
			if (!keywords.isEmpty() && !(deal.optString("name") + " " + shop.optString("name")).toLowerCase().contains(keywords)) {
				continue;
			}
			// the price band is the deal's price here
			String band = r.get("list_pirce");
			if (!band.isEmpty() && !inBand(deal.optString("price"), band)) {
				continue;
			}
			if (matchesWithoutPrice(shop, store.first("orderShops", "sid", shop.optString("sid")), r, here)) {
				found.add(deal);
			}
		}
		Comparator<JSONObject> order;
		switch (r.get("orderby")) {
			case "2":
				order = Comparator.comparingDouble(d -> ShopListApi.distance(store.first("shops", "sid", d.optString("sid")), here));
				break;
			case "3":
				order = Comparator.comparingDouble((JSONObject d) -> ShopListApi.parse(
						store.first("shops", "sid", d.optString("sid")).optString("stars"), 0)).reversed();
				break;
			case "5":
				order = Comparator.comparingInt((JSONObject d) -> store.first("shops", "sid", d.optString("sid")).optInt("views")).reversed();
				break;
			case "6":
				order = Comparator.comparingDouble((JSONObject d) -> ShopListApi.parse(d.optString("price"), 0)).reversed();
				break;
			case "7":
				order = Comparator.comparingDouble(d -> ShopListApi.parse(d.optString("price"), Double.MAX_VALUE));
				break;
			default:
				// 1 smart and 4 most popular: best sellers first
				order = Comparator.comparingInt((JSONObject d) -> d.optInt("sold")).reversed();
				break;
		}
		found.sort(order);
		return found;
	}

	static boolean matchesWithoutPrice(JSONObject shop, JSONObject order, ApiServer.Request r, double[] here) {
		java.util.Map<String, String> params = new java.util.HashMap<String, String>(r.params);
		params.remove("list_pirce");
		return matches(shop, order, new ApiServer.Request(r.host, r.path, params), here);
	}

	/** A deal or dish as the group-buy lists read it. */
	static JSONObject dealRow(Store store, JSONObject deal) throws Exception {
		JSONObject shop = store.first("shops", "sid", deal.optString("sid"));
		return new JSONObject().put("id", deal.optString("id")).put("name", deal.optString("name"))
				.put("diff_price", deal.optString("diff_price")).put("discount", deal.optString("discount"))
				.put("oprice", deal.optString("oprice")).put("price", deal.optString("price"))
				.put("shop_name", shop.optString("name")).put("cover", deal.optString("cover"))
				.put("logo", shop.optString("thumb")).put("pid_name", categoryName(shop.optString("pid")))
				.put("url", deal.optString("url")).put("virtua_sold_num", deal.optString("sold", "0"));
	}

	/** The main category's name, as FilterOptions2.mainCategories has it. */
	static String categoryName(String pid) {
		String[] codes = {"1", "16", "17", "130", "142", "99", "18"};
		String[] names = {"美食", "休闲娱乐", "购物", "丽人", "运动健身", "景点", "公共设施"};
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equals(pid)) {
				return names[i];
			}
		}
		return "";
	}

	/** The shop's campaign on the tag's list ("0" or blank: any list), or null. */
	static JSONObject campaign(Store store, String sid, String tag) {
		for (JSONObject c : store.where("campaigns", "sid", sid)) {
			if (tag.isEmpty() || tag.equals("0") || tag.equals(c.optString("tag"))) {
				return c;
			}
		}
		return null;
	}

	/** A campaign shop as ShopActivityLoader reads it. */
	static JSONObject campaignRow(JSONObject shop, JSONObject campaign, double[] here) throws Exception {
		return ShopListApi.row(shop, here).put("pic", shop.optString("thumb")).put("address", shop.optString("adds"))
				.put("phone", shop.optString("tel")).put("content", campaign.optString("content"))
				.put("liangdian", campaign.optString("liangdian")).put("sharepic", campaign.optString("sharepic"));
	}
}

/*
 * Part of the stand-in for the app's web API server: points (金币积分, the user's "jifen") and
 * coins (金币, "jinbi"), kept on the user's record in "users" as the Mine tab reads them (one set of
 * balances for every screen); the daily sign-in (qiandao/*, also the Mine tab's my/user/qiandao,
 * which ProfileApi hands to signIn), the points record ("pointsLog"), the exchanges between coins
 * and points, a shop's gifts bought with coins or points (public/exchange_gift, the gifts of
 * "shopDetails"; what was bought in "giftOrders"), the lottery chances ("lotteryNums" of the user)
 * and a share's extra chance; the new shops users send in (dianpu/savedianpu5.8: they wait for
 * review in MyPostsApi's "publishedShops"); and the payment orders of paid posts and shop
 * listings (infos/savePayment, pay/index.php, static/php/pay/paypal/index.php, kept in "payOrders"),
 * where a request that names no ad or shop is the signed-in user's VIP order (PostNeedPayActivity_VIP,
 * at the "vipPrices"), and the card payments of web pages' orders (pay/stripe/index.php). No order
 * is ever marked paid here: that needs the payment service's confirmation, which the stand-in
 * never gets, so the ad, shop or VIP stays unpaid.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.List;

final class PointsApi {

	/** Rows of one page of the points record; fewer ends the list. */
	static final int LOG_PAGE = 30;
	/** What the share key is signed with (SharePopup2, QianDaoSharePopup). */
	static final String SHARE_KEY_SALT = "YOUR_KEY_SALT";

	private PointsApi() {
	}

	static int balance(JSONObject user, String field) {
		return user.optInt(field, 0);
	}

	/** Adds (or with a negative amount takes) points and keeps the change in the points record. */
	static void changePoints(Store store, JSONObject user, int amount, String mark) throws Exception {
		user.put("jifen", String.valueOf(balance(user, "jifen") + amount));
		store.add("pointsLog", new JSONObject().put("uid", user.getString("uid")).put("time", Store.now())
				.put("add_fen", amount > 0 ? String.valueOf(amount) : "0")
				.put("cut_fen", amount < 0 ? String.valueOf(-amount) : "0").put("mark", mark));
	}

	/** Days signed in one after another up to today or yesterday; 0 once a day was missed. */
	static int streak(JSONObject user) {
		String last = user.optString("qiandao");
		LocalDate today = ProfileApi.today();
		if (last.equals(today.toString()) || last.equals(today.minusDays(1).toString())) {
			return user.optInt("lianxu", 1);
		}
		return 0;
	}

	/**
	 * The day's sign-in, once a day and with a bound phone: the points of the day of the week's
	 * run (rule "daysArr"), plus the bonus of a full week, month or year (rule "numsArr").
	 */
	static JSONObject signIn(Store store, JSONObject user) throws Exception {
		if (user.optString("phone").isEmpty()) {
			return ApiServer.error("请先绑定手机号");
		}
		LocalDate day = ProfileApi.today();
		if (user.optString("qiandao").equals(day.toString())) {
			return ApiServer.error("今天已签过!");
		}
		JSONObject rule = store.object("signInRule");
		int days = streak(user) + 1;
		int points = rule.getJSONArray("daysArr").getInt((days - 1) % 7);
		JSONArray bonus = rule.getJSONArray("numsArr");
		points += (days % 7 == 0 ? bonus.getInt(0) : 0) + (days % 30 == 0 ? bonus.getInt(1) : 0)
				+ (days % 365 == 0 ? bonus.getInt(2) : 0);
		user.put("qiandao", day.toString()).put("lianxu", days);
		changePoints(store, user, points, "每日签到");
		return ApiServer.ok().put("jifen_total", user.getString("jifen")).put("lianxu_days", days)
				.put("jifen_danri", String.valueOf(points))
				.put("time", day.getMonthValue() + "月" + day.getDayOfMonth())
				.put("tips", "签到成功，获得" + points + "金币积分");
	}

	/** A positive whole number of the request's "nums", or -1. */
	static int amount(ApiServer.Request r) {
		int n = r.getInt("nums", -1);
		return n > 0 ? n : -1;
	}

	/** The gift of a shop (its "gift" list in "shopDetails"), or null. */
	static JSONObject gift(Store store, String sid, String id) {
		JSONObject detail = store.first("shopDetails", "sid", sid);
		JSONArray gifts = detail == null ? null : detail.optJSONArray("gift");
		for (int i = 0; gifts != null && i < gifts.length(); i++) {
			if (gifts.optJSONObject(i).optString("id").equals(id)) {
				return gifts.optJSONObject(i);
			}
		}
		return null;
	}

	static String sha256(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : d) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** What an order pays for: the request's orderAction, or "vip" when it names no ad or shop. */
	static String kind(String id, String orderAction) {
		return id.isEmpty() ? "vip" : orderAction;
	}

	/** A VIP order asked for without a session. */
	static boolean signedOut(Store store, ApiServer.Request r, String kind) {
		return kind.equals("vip") && Accounts.user(store, r) == null;
	}

	/**
	 * The pay options of what an order pays for: a classified ad (orderAction "c", InfosApi's
	 * options of its sort), a shop listing (orderAction "dianpu", the claim prices) or the user's
	 * VIP membership ("vip", the VIP prices), or null.
	 */
	static JSONArray options(Store store, String orderAction, String id) {
		if (orderAction.equals("vip")) {
			return store.object("vipPrices").optJSONArray("pay_option");
		}
		if (orderAction.equals("dianpu")) {
			return store.first("shops", "sid", id) == null ? null : store.object("claimPrices").optJSONArray("pay_option");
		}
		JSONObject info = store.first("infos", "id", id);
		return info == null ? null : InfosApi.payOptions(store, info);
	}

	/** The option with the given value of the field ("price" or "payprice") and months, or null. */
	static JSONObject option(JSONArray options, String field, String value, String month) {
		for (int i = 0; options != null && i < options.length(); i++) {
			JSONObject o = options.optJSONObject(i);
			if (o.has("month") && o.optString(field).equals(value) && o.optString("month").equals(month)) {
				return o;
			}
		}
		return null;
	}

	/** A new unpaid order. */
	static JSONObject order(Store store, ApiServer.Request r, String kind, String id, JSONObject option, String way) throws Exception {
		String number = "SV" + Store.now() + store.newId();
		return store.add("payOrders", new JSONObject().put("ordersum", number).put("kind", kind).put("id", id)
				.put("uid", r.get("useruid")).put("price", option.optString("price")).put("payprice", option.optString("payprice"))
				.put("month", option.optString("month")).put("way", way).put("status", "unpaid").put("time", Store.now()));
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		// the sign-in page: points, days in a row, today's state, phone bound, banners, the rule
		api.route("qiandao/getInfo", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			JSONObject rule = store.object("signInRule");
			return ApiServer.ok().put("jifen_total", user.optString("jifen", "0")).put("lianxu_days", streak(user))
					.put("isqiandao", user.optString("qiandao").equals(ProfileApi.today().toString()) ? "1" : "0")
					.put("isbindPhone", user.optString("phone").isEmpty() ? "0" : "1")
					.put("ads", store.list("signInAds")).put("numsArr", rule.getJSONArray("numsArr"))
					.put("daysArr", rule.getJSONArray("daysArr"));
		});

		// the sign-in page's banners for visitors
		api.route("qiandao/getAds", r -> ApiServer.ok().put("ads", store.list("signInAds")));

		api.route("qiandao/do", r -> {
			JSONObject user = Accounts.user(store, r);
			return user == null ? Accounts.noSession() : signIn(store, user);
		});

		// the points record, newest first, 30 a page
		api.route("qiandao/jifen_log", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			return ApiServer.ok().put("list", Store.page(store.where("pointsLog", "uid", user.getString("uid")),
					Math.max(1, r.getInt("pageIndex", 1)), LOG_PAGE));
		});

		api.route("public/get_jinbi_jifen", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			return ApiServer.ok().put("jinbi_nums", balance(user, "jinbi")).put("jifen_nums", balance(user, "jifen"));
		});

		// points into coins: whole hundreds, 100 points a coin
		api.route("qiandao/duihuan", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			int nums = amount(r);
			if (nums < 0 || nums % 100 != 0) {
				return ApiServer.error("请输入100的整数倍");
			}
			if (nums > balance(user, "jifen")) {
				return ApiServer.error("金币积分不足");
			}
			user.put("jinbi", String.valueOf(balance(user, "jinbi") + nums / 100));
			changePoints(store, user, -nums, "兑换" + nums / 100 + "金币");
			return ApiServer.ok().put("jinbi_nums", balance(user, "jinbi")).put("jifen_nums", balance(user, "jifen"));
		});

		// coins into points: 100 points a coin
		api.route("qiandao/duihuanjifen", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			int nums = amount(r);
			if (nums < 0) {
				return ApiServer.error("请输入1的整数倍");
			}
			if (nums > balance(user, "jinbi")) {
				return ApiServer.error("金币不足");
			}
			user.put("jinbi", String.valueOf(balance(user, "jinbi") - nums));
			changePoints(store, user, nums * 100, nums + "金币兑换金币积分");
			return ApiServer.ok().put("jinbi_nums", balance(user, "jinbi")).put("jifen_nums", balance(user, "jifen"));
		});

		// a shop's gift bought with coins or points, at the gift's own price; it waits in the
		// buyer's card pack ("giftOrders", status "0": not used yet)
		api.route("public/exchange_gift", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			JSONObject gift = gift(store, r.get("sid"), r.get("id"));
			if (gift == null) {
				return ApiServer.error("礼品不存在或已下架");
			}
			if (gift.optInt("stock", 1) <= 0) {
				return ApiServer.error("礼品已兑完");
			}
			boolean coins = gift.optString("paytype", "jinbi").equals("jinbi");
			int price = (int) Double.parseDouble(gift.getString("price"));
			if (price > balance(user, coins ? "jinbi" : "jifen")) {
				return ApiServer.error(coins ? "金币不足" : "金币积分不足");
			}
			if (coins) {
				user.put("jinbi", String.valueOf(balance(user, "jinbi") - price));
			} else {
				changePoints(store, user, -price, "兑换礼品：" + gift.getString("name"));
			}
			if (gift.has("stock")) {
				gift.put("stock", gift.getInt("stock") - 1);
			}
			store.add("giftOrders", new JSONObject().put("oid", store.newId()).put("uid", user.getString("uid"))
					.put("sid", r.get("sid")).put("gid", gift.getString("id")).put("name", gift.getString("name"))
					.put("paytype", coins ? "jinbi" : "jifen").put("price", String.valueOf(price))
					.put("address", r.get("address")).put("time", Store.now()).put("status", "0"));
			return ApiServer.ok();
		});

		// the lottery chances left (the gift centre's badge)
		api.route("forum/getlottery", r -> {
			JSONObject user = store.first("users", "uid", r.get("uid"));
			return ApiServer.ok().put("num", user == null ? "0" : user.optString("lotteryNums", "0"));
		});

		// a share of the gift centre or the sign-in page: one more lottery chance a day
		ApiServer.Handler share = r -> {
			JSONObject user = store.first("users", "uid", r.get("uid"));
			if (user == null || !Accounts.md5(r.get("uid") + SHARE_KEY_SALT, 32).equals(r.get("key"))) {
				return ApiServer.error("非法请求");
			}
			String today = ProfileApi.today().toString();
			if (today.equals(user.optString("sharechance"))) {
				return ApiServer.ok().put("str", "分享成功，今天的分享抽奖机会已领取").put("refresh", "0");
			}
			user.put("sharechance", today).put("lotteryNums", String.valueOf(user.optInt("lotteryNums", 0) + 1));
			return ApiServer.ok().put("str", "分享成功，获得1次抽奖机会").put("refresh", "1");
		};
		api.route("forum/share_addchance", share);
		api.route("forum/share_newyear_addchance", share);

		// a new shop: checked as the form checks it, then kept for review ("publishedShops",
		// status "0": 待审核) in the user's published shops; a signed-in user gets 5 coins once it
		// passes, which the review (not the stand-in) decides
		api.route("dianpu/savedianpu5.8", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null && !r.get("sessionid").isEmpty()) {
				return Accounts.noSession();
			}
			if (r.get("name").trim().isEmpty()) {
				return ApiServer.error("请填写商户名");
			}
			if (r.get("pid").isEmpty() || r.get("catid").isEmpty()) {
				return ApiServer.error("请选择分类");
			}
			if (r.get("aid").isEmpty() || r.get("aid").equals("-1")) {
				return ApiServer.error("请选择城市");
			}
			if (!r.get("phone").isEmpty() && !r.get("phone").matches("[0-9]{3}-?[0-9]{3}-?[0-9]{4}")) {
				return ApiServer.error("请输入正确的电话号码。");
			}
			// the pictures: "picid@#@width@#@height@#@..." joined by ";#;", uploaded before
			// (dianpu/uploadPicSave keeps them in "reviewUploads"); the cover is one picid
			JSONArray pics = new JSONArray();
			for (String pic : r.get("pics").split(";#;")) {
				String[] f = pic.split("@#@");
				JSONObject upload = store.first("reviewUploads", "picid", f[0]);
				if (upload != null && f.length >= 3) {
					pics.put(new JSONObject().put("picid", f[0]).put("pic", upload.getString("pic")).put("w", f[1]).put("h", f[2]));
				}
			}
			JSONObject cover = store.first("reviewUploads", "picid", r.get("thumb"));
			JSONObject shop = new JSONObject().put("sid", store.newId()).put("uid", user == null ? "" : user.getString("uid"))
					.put("addtime", String.valueOf(Store.now())).put("status", "0").put("renling", "0").put("jinbi", "0")
					.put("thumb", cover == null ? "" : cover.getString("thumb")).put("pics", pics);
			for (String field : new String[] {"name", "subname", "pid", "catid", "aid", "adds", "price", "phone", "url",
					"hours", "infoid", "content"}) {
				shop.put(field, r.get(field).trim());
			}
			store.add("publishedShops", shop);
			return ApiServer.ok().put("id", shop.getString("sid")).put("pay_option", "").put("jinbikey", "");
		});

		// the chosen way of paying for an ad or VIP (card, PayPal, cheque, cash): kept as unpaid;
		// the ad shows once the payment arrives
		api.route("infos/savePayment", r -> {
			String kind = kind(r.get("infoid"), "c");
			if (signedOut(store, r, kind)) {
				return Accounts.noSession();
			}
			JSONObject info = store.first("infos", "id", r.get("infoid"));
			if (info == null && !kind.equals("vip")) {
				return ApiServer.error("信息不存在或已删除");
			}
			JSONArray options = options(store, kind, r.get("infoid"));
			if (options == null) {
				return ApiServer.error("该信息无需付费");
			}
			JSONObject option = null;
			for (int i = 0; i < options.length(); i++) {
				if (options.getJSONObject(i).optString("price").equals(r.get("payoption")) && options.getJSONObject(i).has("month")) {
					option = options.getJSONObject(i);
				}
			}
			if (option == null || !List.of("cc", "paypal", "cheque", "cash").contains(r.get("paymode"))) {
				return ApiServer.error("支付选项错误");
			}
			JSONObject o = order(store, r, kind, r.get("infoid"), option, r.get("paymode"));
			return ApiServer.ok().put("ordersum", o.getString("ordersum"));
		});

		// a card (Stripe) payment for a web page's order (ZhuantiAct's makepay): the order kept
		// unpaid, and the payment's client secret, which the card screen would confirm with Stripe
		api.route("pay/stripe/index.php", r -> {
			if (r.get("orderno").isEmpty() || !r.get("price").matches("[0-9]+(\\.[0-9]+)?")) {
				return ApiServer.error("支付选项错误");
			}
			JSONObject o = order(store, r, r.get("orderaction"), r.get("orderno"), new JSONObject().put("payprice", r.get("price")), "stripe");
			String number = o.getString("ordersum");
			return ApiServer.ok().put("ordersum", number).put("clientSecret", "pi_" + number + "_secret_" + sha256(number).substring(0, 24));
		});

		// an Alipay or WeChat Pay order for an ad (orderAction "c"), a shop listing ("dianpu") or
		// VIP: the order string the Alipay SDK takes, or the WeChat PayReq fields
		api.route("pay/index.php", r -> {
			String kind = kind(r.get("infoid"), r.get("orderAction"));
			if (signedOut(store, r, kind)) {
				return Accounts.noSession();
			}
			JSONObject option = option(options(store, kind, r.get("infoid")), "price", r.get("payprice"), r.get("paymonth"));
			if (option == null) {
				return ApiServer.error("支付选项错误");
			}
			boolean alipay = r.get("device").equals("alipay_app");
			JSONObject o = order(store, r, kind, r.get("infoid"), option, alipay ? "alipay" : "wechat");
			String number = o.getString("ordersum");
			if (alipay) {
				String content = "app_id=2021000000000000&biz_content=" + java.net.URLEncoder.encode(new JSONObject()
						.put("out_trade_no", number).put("total_amount", option.optString("payprice"))
						.put("subject", "SelmeVia " + option.optString("month") + "个月").put("product_code", "QUICK_MSECURITY_PAY")
						.toString(), StandardCharsets.UTF_8) + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
						+ Store.now() + "&version=1.0";
				return ApiServer.ok().put("ordersum", number).put("infostr", content + "&sign=" + sha256(content));
			}
			String nonce = sha256(number).substring(0, 32);
			return ApiServer.ok().put("ordersum", number).put("infostr", new JSONObject().put("appId", "YOUR_WECHAT_APP_ID")
					.put("partnerId", "1900000109").put("prepayId", "wx" + number).put("nonceStr", nonce)
					.put("timeStamp", String.valueOf(Store.now())).put("packageValue", "Sign=WXPay").put("sign", sha256(number + nonce)));
		});

		// a PayPal order: the checkout page PaypalPay opens (the page reports back once PayPal
		// has confirmed the payment); asked for under the app's PHP path (ApiConstants.phpApiUrl)
		// (a VIP order names its months alone)
		api.route("app/static/php/pay/paypal/index.php", r -> {
			String kind = kind(r.get("id"), r.get("orderaction"));
			boolean vip = kind.equals("vip");
			if (signedOut(store, r, kind)) {
				return Accounts.noSession();
			}
			JSONObject option = option(options(store, kind, r.get("id")), vip ? "month" : "payprice", r.get(vip ? "paymonth" : "payprice"), r.get("paymonth"));
			if (option == null) {
				return ApiServer.error("支付选项错误");
			}
			JSONObject o = order(store, r, kind, r.get("id"), option, "paypal");
			return ApiServer.ok().put("url", "http://" + r.host + "/pay/paypal/checkout.php?ordersum=" + o.getString("ordersum"));
		});
	}
}

/*
 * Part of the stand-in for the app's web API server: the signed-in user's own account: profile
 * (public/getprofile, saveprofile), avatar upload (public/saveEditAvatar), phone binding and the
 * binding list (public/bindphone, openLoginGetBindStatus, openLoginRemoveBind) and the Mine tab's
 * card and daily check-in (my/user/userinfo, my/user/qiandao). All read and write the user's
 * record in "users"; a request without a live session is answered "forceloginauto", on which the
 * app opens a new session with its stored key and asks again.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;

final class ProfileApi {

	/** The profile fields public/getprofile answers and public/saveprofile takes back. */
	static final String[] PROFILE_FIELDS = {"nickname", "gender", "birthyear", "birthmonth", "birthday", "email", "tel",
			"wechat", "qq", "city", "address", "identity", "graduateschool", "occupation", "company"};

	private ProfileApi() {
	}

	static LocalDate today() {
		return LocalDate.now(ZoneId.of("America/Vancouver"));
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		api.route("public/getprofile", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			JSONObject answer = ApiServer.ok();
			for (String field : PROFILE_FIELDS) {
				answer.put(field, user.optString(field));
			}
			return answer.put("mobile", user.optString("phone"));
		});

		api.route("public/saveprofile", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			String email = r.get("email").trim();
			JSONObject owner = email.isEmpty() ? null : store.first("users", "email", email);
			if (owner != null && owner != user) {
				return ApiServer.error("该邮箱已被使用");
			}
			for (String field : PROFILE_FIELDS) {
				user.put(field, r.get(field).trim());
			}
			return ApiServer.ok();
		});

		// the uploaded picture becomes the user's avatar, under a new address
		api.route("public/saveEditAvatar", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			if (r.getInt("uploadedfile.size", 0) <= 0) {
				return ApiServer.error("请选择头像图片");
			}
			String avatar = "http://app.example/avatar/" + user.getString("uid") + "_" + store.newId() + ".jpg";
			user.put("avatar", avatar);
			return ApiServer.ok().put("avatar", avatar);
		});

		// bind the phone the SMS code (sendtype 3) went to
		api.route("public/bindphone", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			String phone = r.get("phone").replace("-", "").trim();
			if (Accounts.userByPhone(store, phone) != null) {
				return ApiServer.error("该手机号已被绑定");
			}
			if (!Accounts.takeSmsCode(store, phone, "3", r.get("key"))) {
				return ApiServer.error("短信验证码错误");
			}
			user.put("phone", phone);
			if (!user.optBoolean("phoneRewarded")) {
				// "绑定手机号，送1金币": the first phone bound gives a coin
				user.put("jinbi", String.valueOf(user.optInt("jinbi", 0) + 1)).put("phoneRewarded", true);
			}
			return ApiServer.ok();
		});

		// which accounts are bound: the site's own (it has a password), QQ, WeChat, phone ("0": none)
		api.route("public/openLoginGetBindStatus", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			return ApiServer.ok()
					.put("guanfang", user.optString("password").isEmpty() ? "0" : "1")
					.put("qqkey", user.optString("qqkey"))
					.put("nickname_qq", user.optString("nickname_qq"))
					.put("weixinkey", user.optString("weixinkey"))
					.put("nickname_wechat", user.optString("nickname_wechat"))
					.put("phone", user.optString("phone").isEmpty() ? "0" : user.optString("phone"));
		});

		// unbind QQ, WeChat or the phone; one way to sign in must stay
		api.route("public/openLoginRemoveBind", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			String type = r.get("logintype");
			String field = type.equals("phonekey") ? "phone" : type;
			if (!field.equals("phone") && !field.equals("qqkey") && !field.equals("weixinkey")) {
				return ApiServer.error("不支持的绑定类型");
			}
			if (user.optString(field).isEmpty() || !user.optString(field).equals(r.get("openid"))) {
				return ApiServer.error("未绑定该账号");
			}
			int others = (user.optString("password").isEmpty() ? 0 : 1)
					+ (field.equals("qqkey") || user.optString("qqkey").isEmpty() ? 0 : 1)
					+ (field.equals("weixinkey") || user.optString("weixinkey").isEmpty() ? 0 : 1);
			if (!field.equals("phone") && others == 0) {
				return ApiServer.error("至少保留一个登录方式");
			}
			user.put(field, "");
			if (!field.equals("phone")) {
				user.put(field.equals("qqkey") ? "nickname_qq" : "nickname_wechat", "");
			}
			return ApiServer.ok();
		});

		// the Mine tab's card: level, coins, points, today's check-in, and its ad (also for visitors)
		api.route("my/user/userinfo", r -> {
			JSONArray ads = store.list("mineAds");
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ApiServer.ok().put("uid", "").put("ads", ads);
			}
			String last = user.optString("qiandao");
			JSONObject answer = ApiServer.ok().put("uid", user.getString("uid")).put("ads", ads)
					.put("level", user.optString("level", "1"))
					.put("jinbi", user.optString("jinbi", "0"))
					.put("jifen", user.optString("jifen", "0"))
					.put("lotteryNums", user.optString("lotteryNums", "0"))
					.put("isqiandao", last.equals(today().toString()) ? "1" : "0");
			if (!last.isEmpty()) {
				LocalDate day = LocalDate.parse(last);
				answer.put("time", day.getMonthValue() + "月" + day.getDayOfMonth());
			}
			return answer;
		});

		// the daily check-in: once a day, with a bound phone; gives points (PointsApi's sign-in,
		// the same as the sign-in page's)
		api.route("my/user/qiandao", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return Accounts.noSession();
			}
			return PointsApi.signIn(store, user);
		});
	}
}

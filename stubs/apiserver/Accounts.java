/*
 * Part of the stand-in for the app's web API server: accounts and sessions. Users are records of
 * the "users" collection (uid, username, password, phone, email, avatar, groupid ...); signing in
 * checks the stored password and opens a session, which later requests name by "sessionid";
 * "loginautokey" lets the app open a new session without the password (public/loginAuto).
 */
package apiserver;

import org.json.JSONObject;

import java.util.UUID;

public final class Accounts {

	private Accounts() {
	}

	/** The signed-in user of a request, or null. */
	public static JSONObject user(Store store, ApiServer.Request r) {
		JSONObject session = store.first("sessions", "sessionid", r.get("sessionid"));
		if (session == null || r.get("sessionid").isEmpty()) {
			return null;
		}
		return store.first("users", "uid", session.optString("uid"));
	}

	/** Opens a session for the user and returns its id. */
	public static String openSession(Store store, JSONObject user) throws Exception {
		String sessionid = UUID.randomUUID().toString().replace("-", "");
		store.add("sessions", new JSONObject().put("sessionid", sessionid).put("uid", user.getString("uid")));
		return sessionid;
	}

	/** The answer of a successful sign-in, as LoginAct reads it. */
	static JSONObject signedIn(Store store, JSONObject user) throws Exception {
		if (user.optString("loginautokey").isEmpty()) {
			user.put("loginautokey", UUID.randomUUID().toString().replace("-", ""));
		}
		return ApiServer.ok()
				.put("sessionid", openSession(store, user))
				.put("loginautokey", user.getString("loginautokey"))
				.put("uid", user.getString("uid"))
				.put("username", user.optString("username"))
				.put("avatar", user.optString("avatar"))
				.put("groupid", user.optString("groupid", "10"))
				.put("looknews", user.optString("looknews", "1"))
				.put("dongtai", user.optString("dongtai", "0"))
				.put("extgroupids", user.optString("extgroupids"))
				.put("isbindphone", user.optString("phone").isEmpty() ? "0" : "1");
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		// sign in by user name (or e-mail, or phone) and password
		api.route("public/login5.4", r -> {
			String name = r.get("username").trim();
			JSONObject user = store.first("users", "username", name);
			if (user == null) {
				user = store.first("users", "email", name);
			}
			if (user == null && !name.isEmpty()) {
				user = store.first("users", "phone", name);
			}
			if (user == null) {
				return ApiServer.error("用户名不存在");
			}
			if (!user.optString("password").equals(r.get("userpwd"))) {
				return ApiServer.error("密码错误");
			}
			return signedIn(store, user);
		});

		// a new session from the key a sign-in gave
		api.route("public/loginAuto", r -> {
			JSONObject user = store.first("users", "uid", r.get("uid"));
			if (user == null || r.get("loginautokey").isEmpty()
					|| !r.get("loginautokey").equals(user.optString("loginautokey"))) {
				return ApiServer.error("forceRelogin");
			}
			return ApiServer.ok().put("sessionid", openSession(store, user));
		});
	}
}

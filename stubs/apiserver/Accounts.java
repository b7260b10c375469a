/*
 * Part of the stand-in for the app's web API server: accounts and sessions. Users are records of
 * the "users" collection (uid, username, password, phone, email, avatar, groupid ...); signing in
 * checks the stored password and opens a session, which later requests name by "sessionid";
 * "loginautokey" lets the app open a new session without the password (public/loginAuto).
 * Also the codes the account screens ask for: picture codes (public/yzm, kept per session in
 * "captchas"), SMS codes (public/sendsms, kept per phone in "smscodes") and e-mail codes
 * (public/sendemail, in "emailcodes"); the app gets only their MD5 and the request that uses a
 * code is checked against the stored one. Registering, signing in by SMS code and resetting a
 * password answer from and write to the same users.
 */
package apiserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

public final class Accounts {

	/**
	 * What the app signs the phone number with ("key" of public/sendsms): SmsCodeDialog and
	 * SmsCodeDialog2 append different words to it, and both are taken.
	 */
	static final String[] PHONE_KEY_SALTS = {"YOUR_PHONE_KEY_SALT", "vppphone"};
	private static final SecureRandom RANDOM = new SecureRandom();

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

	/** The answer to a request that needs a session and has none: the app signs in again. */
	public static JSONObject noSession() {
		return ApiServer.error("forceloginauto");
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
				.put("dongtai", user.optString("dongtai", "4"))
				.put("extgroupids", user.optString("extgroupids"))
				.put("isbindphone", user.optString("phone").isEmpty() ? "0" : "1");
	}

	/** MD5 in lower-case hex; 16 gives the middle 16 characters, as the app's Md5Hasher does. */
	static String md5(String text, int size) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return size == 16 ? hex.substring(8, 24) : hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String randomCode(String alphabet, int length) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < length; i++) {
			code.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
		}
		return code.toString();
	}

	/** True when the request's "yzm" is the picture code last given to its session; a code serves once. */
	static boolean takeCaptcha(Store store, ApiServer.Request r) {
		JSONObject captcha = store.first("captchas", "sessionid", r.get("sessionid"));
		if (captcha == null || r.get("sessionid").isEmpty() || !captcha.optString("code").equalsIgnoreCase(r.get("yzm").trim())) {
			return false;
		}
		store.remove("captchas", "sessionid", r.get("sessionid"));
		return true;
	}

	/** True when the code is the last SMS code sent to the phone for that purpose; a code serves once. */
	static boolean takeSmsCode(Store store, String phone, String sendtype, String code) {
		for (JSONObject sms : store.where("smscodes", "phone", phone)) {
			if (sms.optString("sendtype").equals(sendtype)) {
				if (!code.isEmpty() && sms.optString("code").equals(code.trim())) {
					store.remove("smscodes", "phone", phone);
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/** The user a phone number belongs to, or null; "604-555-0100" and "6045550100" are one number. */
	static JSONObject userByPhone(Store store, String phone) {
		String digits = phone.replace("-", "").trim();
		return digits.isEmpty() ? null : store.first("users", "phone", digits);
	}

	/** Checks a new account's name and passwords; null when they may be used, else the error. */
	static String checkNewAccount(Store store, ApiServer.Request r) {
		String name = r.get("username").trim();
		if (name.isEmpty()) {
			return "请输入用户名";
		}
		if (name.matches("[0-9]*")) {
			return "用户名不允许纯数字";
		}
		if (store.first("users", "username", name) != null) {
			return "该用户名已经存在";
		}
		if (r.get("userpwd").length() < 5) {
			return "密码最低5个字符";
		}
		if (!r.get("userpwd").equals(r.get("re_userpwd"))) {
			return "2次密码填写不一致。";
		}
		return null;
	}

	static JSONObject newUser(Store store, ApiServer.Request r) throws Exception {
		String uid = store.newId();
		return store.add("users", new JSONObject().put("uid", uid).put("username", r.get("username").trim())
				.put("password", r.get("userpwd")).put("email", r.get("email").trim()).put("phone", "")
				.put("avatar", "").put("groupid", "10").put("nickname", r.get("username").trim())
				.put("jinbi", "0").put("jifen", "0").put("level", "1"));
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		// sign in by user name (or e-mail, or phone) and password; from the third wrong password
		// on, the app shows a picture code and the sign-in must carry it
		api.route("public/login5.4", r -> {
			String name = r.get("username").trim();
			JSONObject user = store.first("users", "username", name);
			if (user == null) {
				user = store.first("users", "email", name);
			}
			if (user == null) {
				user = userByPhone(store, name);
			}
			if (user == null) {
				return ApiServer.error("用户名不存在");
			}
			if (r.getInt("loginPwdErrorNums", 0) >= 3 && !takeCaptcha(store, r)) {
				return ApiServer.error("验证码输入错误");
			}
			if (!user.optString("password").equals(r.get("userpwd"))) {
				return ApiServer.error("登陆密码错误");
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

		// signing out ends the session
		api.route("public/loginout", r -> {
			store.remove("sessions", "sessionid", r.get("sessionid"));
			return ApiServer.ok();
		});

		// a picture code for the request's session (a new visitor session when it has none);
		// the app gets the code's MD5 and a picture path under static/img/yzm.png/
		api.route("public/yzm", r -> {
			String sessionid = r.get("sessionid");
			if (sessionid.isEmpty() || store.first("sessions", "sessionid", sessionid) == null) {
				sessionid = UUID.randomUUID().toString().replace("-", "");
				store.add("sessions", new JSONObject().put("sessionid", sessionid).put("uid", ""));
			}
			String code = randomCode("abcdefghjkmnpqrstuvwxyz23456789", 4);
			store.remove("captchas", "sessionid", sessionid);
			store.add("captchas", new JSONObject().put("sessionid", sessionid).put("code", code));
			return ApiServer.ok().put("sessionid", sessionid).put("key", md5(code, 32))
					.put("pic", store.newId() + ".png");
		});

		// an SMS code to a phone: sendtype 1 registers, 2 finds a password, 3 binds, 4 signs in
		api.route("public/sendsms", r -> {
			String phone = r.get("phone").replace("-", "").trim();
			if (phone.isEmpty()) {
				return ApiServer.error("手机号不能为空");
			}
			if (!md5(r.get("phone") + PHONE_KEY_SALTS[0], 16).equals(r.get("key"))
					&& !md5(r.get("phone") + PHONE_KEY_SALTS[1], 16).equals(r.get("key"))) {
				return ApiServer.error("非法请求");
			}
			if (!takeCaptcha(store, r)) {
				return ApiServer.error("验证码输入错误");
			}
			String sendtype = r.get("sendtype");
			JSONObject owner = userByPhone(store, phone);
			if ((sendtype.equals("1") || sendtype.equals("3")) && owner != null) {
				return ApiServer.error(sendtype.equals("1") ? "该手机号已注册" : "该手机号已被绑定");
			}
			if ((sendtype.equals("2") || sendtype.equals("4")) && owner == null) {
				return ApiServer.error("手机号不存在");
			}
			String code = randomCode("0123456789", 6);
			store.remove("smscodes", "phone", phone);
			store.add("smscodes", new JSONObject().put("phone", phone).put("sendtype", sendtype).put("code", code));
			return ApiServer.ok().put("sendTime", "60").put("key", md5(code, 16));
		});

		// sign in with the SMS code sent to the phone
		api.route("public/loginphone5.4", r -> {
			String phone = r.get("username").replace("-", "").trim();
			JSONObject user = userByPhone(store, phone);
			if (user == null) {
				return ApiServer.error("手机号不存在");
			}
			if (!takeSmsCode(store, phone, "4", r.get("key"))) {
				return ApiServer.error("短信验证码错误");
			}
			return signedIn(store, user);
		});

		// is a user name still free
		api.route("public/checkusername", r -> {
			String name = r.get("username").trim();
			if (name.isEmpty()) {
				return ApiServer.error("请输入用户名");
			}
			if (name.matches("[0-9]*")) {
				return ApiServer.error("用户名不允许纯数字");
			}
			if (store.first("users", "username", name) != null) {
				return ApiServer.error("该用户名已经存在");
			}
			return ApiServer.ok();
		});

		// register with the phone the SMS code went to; signed in at once
		api.route("public/regist_phone", r -> {
			String phone = r.get("phone").replace("-", "").trim();
			String problem = checkNewAccount(store, r);
			if (problem != null) {
				return ApiServer.error(problem);
			}
			if (userByPhone(store, phone) != null) {
				return ApiServer.error("该手机号已注册");
			}
			if (!takeSmsCode(store, phone, "1", r.get("key"))) {
				return ApiServer.error("短信验证码错误");
			}
			JSONObject user = newUser(store, r).put("phone", phone);
			return signedIn(store, user);
		});

		// register with a user name, e-mail and the picture code; signed in at once
		api.route("public/regist", r -> {
			String problem = checkNewAccount(store, r);
			if (problem != null) {
				return ApiServer.error(problem);
			}
			if (!r.get("email").trim().isEmpty() && store.first("users", "email", r.get("email").trim()) != null) {
				return ApiServer.error("该邮箱已被注册");
			}
			if (!takeCaptcha(store, r)) {
				return ApiServer.error("验证码输入错误");
			}
			return signedIn(store, newUser(store, r));
		});

		// an e-mail code to the address of an account, after the picture code
		api.route("public/sendemail", r -> {
			String email = r.get("email").trim();
			if (store.first("users", "email", email) == null) {
				return ApiServer.error("该邮箱未注册");
			}
			if (!takeCaptcha(store, r)) {
				return ApiServer.error("验证码输入错误");
			}
			String code = randomCode("0123456789", 6);
			store.remove("emailcodes", "email", email);
			store.add("emailcodes", new JSONObject().put("email", email).put("code", code));
			return ApiServer.ok().put("key", md5(code, 16));
		});

		// a new password, by the phone's SMS code or (type 1) by the e-mail code
		api.route("public/findpwd", r -> {
			if (r.get("userpwd").length() < 5) {
				return ApiServer.error("密码最低5个字符");
			}
			if (!r.get("userpwd").equals(r.get("re_userpwd"))) {
				return ApiServer.error("2次密码填写不一致。");
			}
			JSONObject user;
			if (r.get("type").equals("1")) {
				String email = r.get("email").trim();
				user = store.first("users", "email", email);
				JSONObject sent = store.first("emailcodes", "email", email);
				if (user == null || sent == null || !sent.optString("code").equals(r.get("key").trim())) {
					return ApiServer.error("邮件验证码错误");
				}
				store.remove("emailcodes", "email", email);
			} else {
				String phone = r.get("phone").replace("-", "").trim();
				user = userByPhone(store, phone);
				if (user == null) {
					return ApiServer.error("手机号不存在");
				}
				if (!takeSmsCode(store, phone, "2", r.get("key"))) {
					return ApiServer.error("短信验证码错误");
				}
			}
			user.put("password", r.get("userpwd"));
			return ApiServer.ok();
		});
	}
}

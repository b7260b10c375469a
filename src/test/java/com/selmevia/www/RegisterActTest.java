/*
 * Registers accounts through the screens opened from LoginAct's registration popup, reusing
 * LoginActTest's helpers for typing, the SMS dialog and reading the codes that driver.api issued.
 * Phone registration goes from PhoneRegistFirst (phone and SMS code) to PhoneRegistSecond (name
 * and passwords). User-name registration fills RegisterAct with a picture code and then takes the
 * offered phone binding. Success is checked in driver.api's users table and the saved prefs;
 * refusals are checked by the latest toast and by the requests never sent.
 */
package com.selmevia.www;

import static com.selmevia.www.LoginActTest.confirmSmsDialog;
import static com.selmevia.www.LoginActTest.openLoginFromMineTab;
import static com.selmevia.www.LoginActTest.pictureCode;
import static com.selmevia.www.LoginActTest.smsCode;
import static com.selmevia.www.LoginActTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import app.util.PrefsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registering by phone with an SMS code (PhoneRegistFirst/Second) or by user name (RegisterAct). */
@RunWith(RobolectricTestRunner.class)
public class RegisterActTest {

	/**
	 * The driver is not started in setUp; each test starts the program itself through
	 * openLoginFromMineTab.
	 */
	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** LoginAct's 注册 opens the popup; its row opens the registration screen. */
	private Activity openRegistration(int row, String screen) {
		Activity login = openLoginFromMineTab(driver);
		login.findViewById(R.id.btn_right).performClick();
		// The popup is taken from the application shadow as the latest one shown; row is ll_phone
		// or ll_username.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(row).performClick();
		return driver.waitFor(screen, 5000);
	}

	/** Leaving the user-name field sends its check; waits for the answer. */
	private void leaveUserName(Activity a, String name) {
		View nameField = a.findViewById(R.id.user_name);
		// The name field must hold focus before typing, so that moving focus to the password is a
		// focus loss that sends the check.
		nameField.requestFocus();
		type(a, R.id.user_name, name);
		// The request count is taken first, so the wait ends only on a new request and only once
		// the name field is enabled again.
		int asked = driver.api.requests().size();
		a.findViewById(R.id.password).requestFocus();
		driver.runUntil(5000, () -> driver.api.requests().size() > asked && nameField.isEnabled());
	}

	@Test
	public void phoneRegistrationWithTheSmsCodeCreatesTheAccountAndSignsIn() {
		Activity first = openRegistration(R.id.ll_phone, "PhoneRegistFirst");
		type(first, R.id.edit_tel, "7785550199");
		first.findViewById(R.id.btn_resend).performClick();
		// The SMS is sent through a confirmation dialog, which the helper accepts.
		confirmSmsDialog(driver, first);
		driver.runUntil(5000, () -> "短信已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		type(first, R.id.smsEdt, smsCode(driver, "7785550199"));
		first.findViewById(R.id.btn_next_step).performClick();
		Activity second = driver.waitFor("PhoneRegistSecond", 5000);
		leaveUserName(second, "maple2026");
		type(second, R.id.password, "maple99");
		type(second, R.id.confirm_pwd, "maple99");
		second.findViewById(R.id.register_btn).performClick();
		driver.runUntil(10000, second::isFinishing);
		assertEquals("恭喜，注册成功", ShadowToast.getTextOfLatestToast());
		// A finished registration closes the first step as well as the second.
		assertTrue(first.isFinishing());
		JSONObject user = driver.api.store.first("users", "username", "maple2026");
		assertEquals("7785550199", user.optString("phone"));
		assertEquals("maple99", user.optString("password"));
		PrefsStore prefs = new PrefsStore(second);
		assertEquals(user.optString("uid"), prefs.get("uid"));
		// Phone registration saves the new uid and marks the phone as bound.
		assertEquals("1", prefs.get("bind_phone"));
	}

	@Test
	public void phoneRegistrationRefusesARegisteredPhoneAWrongCodeAndATakenName() {
		Activity first = openRegistration(R.id.ll_phone, "PhoneRegistFirst");
		// Nine digits are refused on the spot, with no dialog or wait, while the ten-digit numbers
		// below pass this check.
		type(first, R.id.edit_tel, "604555010");
		first.findViewById(R.id.btn_resend).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(first, R.id.edit_tel, "6045550100");
		first.findViewById(R.id.btn_resend).performClick();
		confirmSmsDialog(driver, first);
		driver.runUntil(5000, () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		// The already registered number is refused before any code is stored for it.
		assertNull(driver.api.store.first("smscodes", "phone", "6045550100"));

		type(first, R.id.edit_tel, "7785550199");
		first.findViewById(R.id.btn_resend).performClick();
		confirmSmsDialog(driver, first);
		driver.runUntil(5000, () -> "短信已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		String code = smsCode(driver, "7785550199");
		// A wrong code that surely differs from the issued one: 111111 if the issued code is
		// 000000, otherwise 000000.
		type(first, R.id.smsEdt, code.equals("000000") ? "111111" : "000000");
		first.findViewById(R.id.btn_next_step).performClick();
		// This is read right after the click with no wait, so the wrong code is refused before any
		// next screen opens.
		assertEquals("短信验验证码输入错误", ShadowToast.getTextOfLatestToast());
		type(first, R.id.smsEdt, code);
		first.findViewById(R.id.btn_next_step).performClick();
		Activity second = driver.waitFor("PhoneRegistSecond", 5000);
		// lily already exists in driver.api's data, so the check answers that the name is taken
		// and shows the status icon.
		leaveUserName(second, "lily");
		assertEquals("该用户名已经存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, second.findViewById(R.id.img_user_name_status).getVisibility());
		type(second, R.id.password, "abc12");
		type(second, R.id.confirm_pwd, "abc12");
		second.findViewById(R.id.register_btn).performClick();
		driver.runUntil(2000, null);
		// With the name refused, the tap sends no registration within the 2 s run above, even
		// though the passwords match.
		assertFalse(driver.api.requests().contains("public/regist_phone"));
		assertFalse(second.isFinishing());
	}

	@Test
	public void userNameRegistrationWithThePictureCodeCreatesTheAccountAndThenBindsAPhoneForACoin() {
		Activity reg = openRegistration(R.id.ll_username, "RegisterAct");
		leaveUserName(reg, "robson88");
		type(reg, R.id.password, "robson88x");
		reg.findViewById(R.id.confirm_pwd).requestFocus();
		type(reg, R.id.confirm_pwd, "robson88x");
		type(reg, R.id.email, "robson@mail.test");
		// The picture code is read only after RegisterAct holds a captcha key and no captcha
		// request is still running, so it belongs to the image shown.
		driver.runUntil(5000, () -> ((RegisterAct) reg).captchaKey != null && !RegisterAct.captchaRequesting);
		type(reg, R.id.yzmEdt, pictureCode(driver, reg));
		reg.findViewById(R.id.register_btn).performClick();
		driver.runUntil(10000, () -> "恭喜，注册成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("恭喜，注册成功", ShadowToast.getTextOfLatestToast());
		JSONObject user = driver.api.store.first("users", "username", "robson88");
		assertEquals("robson@mail.test", user.optString("email"));
		assertEquals(user.optString("uid"), new PrefsStore(reg).get("uid"));
		// Success offers a dialog to bind a phone for one coin; its positive button opens
		// PhoneBindingAct and closes RegisterAct.
		assertTrue(ProgramDriver.visibleTexts(driver.latestDialog().getWindow().getDecorView()).contains("绑定手机号，送1金币"));
		driver.tapInDialog("positive_btn");
		Activity bind = driver.waitFor("PhoneBindingAct", 5000);
		assertTrue(reg.isFinishing());
		type(bind, R.id.edit_tel, "7785550199");
		bind.findViewById(R.id.btn_resend).performClick();
		confirmSmsDialog(driver, bind);
		driver.runUntil(5000, () -> "短信已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		type(bind, R.id.smsEdt, smsCode(driver, "7785550199"));
		bind.findViewById(R.id.btn_next_step).performClick();
		driver.runUntil(8000, bind::isFinishing);
		// user was fetched before binding, so these checks pass only if the store's row object is
		// the one the binding updates.
		assertEquals("7785550199", user.optString("phone"));
		assertEquals("1", user.optString("jinbi"));
	}

	@Test
	public void userNameRegistrationRefusesDigitsOnlyNamesWeakOrMismatchedPasswordsAndAWrongPictureCode() {
		Activity reg = openRegistration(R.id.ll_username, "RegisterAct");
		reg.findViewById(R.id.user_name).requestFocus();
		// A digits-only name is refused on the register tap, before any focus change has sent a
		// name check.
		type(reg, R.id.user_name, "123456");
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals("用户名不允许纯数字", ShadowToast.getTextOfLatestToast());
		leaveUserName(reg, "robson88");
		type(reg, R.id.email, "robson@mail.test");
		// Each row is password, confirmation, picture code and expected toast, and each breaks one
		// rule. For example, robson has no digit and ab1 is under five characters; the last row
		// has valid passwords but a wrong code.
		String[][] cases = {{"robson", "robson", "0000", "密码必须包含字母，数字"}, {"ab1", "ab1", "0000", "密码最低5个字符"},
				{"robson88x", "robson88y", "0000", "2次密码填写不一致。"}, {"robson88x", "robson88x", "0000", "验证码输入错误。"}};
		for (String[] c : cases) {
			type(reg, R.id.password, c[0]);
			type(reg, R.id.confirm_pwd, c[1]);
			type(reg, R.id.yzmEdt, c[2]);
			reg.findViewById(R.id.register_btn).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(driver.api.requests().contains("public/regist"));
		assertNull(driver.api.store.first("users", "username", "robson88"));
	}
}

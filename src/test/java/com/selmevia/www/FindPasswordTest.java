/*
 * Robolectric tests of the password reset flows reached from LoginAct's forgotten-password link,
 * using helpers from LoginActTest to type and to read the picture and SMS codes. The phone path
 * sends an SMS code after a confirm dialog and sets the new password on PhoneFindPwdSecond. The
 * e-mail path needs the picture code on EmailFindPwdFirst; the server then keeps an e-mailed code,
 * which EmailFindPwdSecond checks. The tests check toasts, which screens finish, and the passwords
 * kept in the fake server's store.
 */
package com.selmevia.www;

import static com.selmevia.www.LoginActTest.confirmSmsDialog;
import static com.selmevia.www.LoginActTest.openLoginFromMineTab;
import static com.selmevia.www.LoginActTest.pictureCode;
import static com.selmevia.www.LoginActTest.smsCode;
import static com.selmevia.www.LoginActTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password reset by the phone's SMS code or by an e-mailed code. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** LoginAct's 忘记密码 asks phone or e-mail; the row opens that screen. */
	private Activity openFindPassword(Activity login, String row, String screen) {
		login.findViewById(R.id.retrieve_password).performClick();
		driver.tapInDialog(row);
		// The dialog row picks the flow, and the screen it opens is returned once it starts.
		return driver.waitFor(screen, 5000);
	}

	/** On EmailFindPwdFirst: waits for the picture code, types it and the address, taps 下一步. */
	private void sendEmailCode(Activity first, String email) {
		// Waits until a picture code is loaded and no new one is being fetched, so the code that
		// pictureCode reads is the current one.
		driver.runUntil(5000, () -> ((EmailFindPwdFirst) first).captchaCode != null && !EmailFindPwdFirst.captchaBusy);
		type(first, R.id.edit_email, email);
		type(first, R.id.yzmEdt, pictureCode(driver, first));
		first.findViewById(R.id.btn_next_step).performClick();
	}

	@Test
	public void phoneSmsCodeResetsThePasswordAndTheNewOneSignsIn() {
		Activity first = openFindPassword(openLoginFromMineTab(driver), "ll_phone", "PhoneFindPwdFirst");
		type(first, R.id.edit_tel, "6045550100");
		first.findViewById(R.id.btn_resend).performClick();
		confirmSmsDialog(driver, first);
		// This toast confirms that the server accepted the number and sent the code.
		driver.runUntil(5000, () -> "短信已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// smsCode reads the code the fake server issued for that number.
		type(first, R.id.smsEdt, smsCode(driver, "6045550100"));
		first.findViewById(R.id.btn_next_step).performClick();
		Activity second = driver.waitFor("PhoneFindPwdSecond", 5000);
		type(second, R.id.password, "newpass7");
		type(second, R.id.confirm_pwd, "newpass7");
		second.findViewById(R.id.find_pwd_btn).performClick();
		// The second screen finishes only when the reset succeeds.
		driver.runUntil(10000, second::isFinishing);
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass7", driver.api.store.first("users", "uid", "1").optString("password"));
		// Signing in with the new password proves the store change is the one login uses.
		assertTrue(driver.signIn("demo", "newpass7"));
	}

	@Test
	public void emailCodeResetsThePassword() {
		Activity first = openFindPassword(openLoginFromMineTab(driver), "ll_email", "EmailFindPwdFirst");
		sendEmailCode(first, "lily@mail.test");
		Activity second = driver.waitFor("EmailFindPwdSecond", 5000);
		// The e-mailed code is read straight from the store's emailcodes table.
		type(second, R.id.email_yzm, driver.api.store.first("emailcodes", "email", "lily@mail.test").optString("code"));
		type(second, R.id.password, "spring26");
		type(second, R.id.confirm_pwd, "spring26");
		second.findViewById(R.id.find_pwd_btn).performClick();
		driver.runUntil(10000, second::isFinishing);
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		// A successful reset also closes the first e-mail screen.
		assertTrue(first.isFinishing());
		assertEquals("spring26", driver.api.store.first("users", "uid", "2").optString("password"));
	}

	@Test
	public void unknownPhonesAndAddressesAndWrongOrEmptyCodesAreRefused() {
		Activity login = openLoginFromMineTab(driver);
		Activity first = openFindPassword(login, "ll_phone", "PhoneFindPwdFirst");
		type(first, R.id.edit_tel, "7785550199");
		first.findViewById(R.id.btn_next_step).performClick();
		// An empty SMS code is refused on the device before any request is made.
		assertEquals("短信验证码不能为空", ShadowToast.getTextOfLatestToast());
		first.findViewById(R.id.btn_resend).performClick();
		confirmSmsDialog(driver, first);
		// The server refuses a number that no user has.
		driver.runUntil(5000, () -> "手机号不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("手机号不存在", ShadowToast.getTextOfLatestToast());
		// Leaves the phone screen and goes back to login, where the e-mail flow is opened next.
		first.findViewById(R.id.btn_left).performClick();

		Activity email = openFindPassword(login, "ll_email", "EmailFindPwdFirst");
		type(email, R.id.edit_email, "lily@mail");
		email.findViewById(R.id.btn_next_step).performClick();
		// An address without a full domain is refused on the device.
		assertEquals("请输入正确的电子邮箱!   如：admin@admin.com", ShadowToast.getTextOfLatestToast());
		sendEmailCode(email, "nobody@mail.test");
		driver.runUntil(5000, () -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该邮箱未注册", ShadowToast.getTextOfLatestToast());
		// Tapping the picture loads a new code before the second attempt.
		email.findViewById(R.id.codeimg).performClick();
		sendEmailCode(email, "lily@mail.test");
		Activity second = driver.waitFor("EmailFindPwdSecond", 5000);
		String code = driver.api.store.first("emailcodes", "email", "lily@mail.test").optString("code");
		// Chooses a code that is sure to differ from the stored one.
		type(second, R.id.email_yzm, code.equals("000000") ? "111111" : "000000");
		type(second, R.id.password, "spring26");
		type(second, R.id.confirm_pwd, "spring26");
		second.findViewById(R.id.find_pwd_btn).performClick();
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
		// The wrong code is caught on the device, so no reset request is sent and the stored
		// password stays as it was.
		assertFalse(driver.api.requests().contains("public/findpwd"));
		assertEquals("lily2026", driver.api.store.first("users", "uid", "2").optString("password"));
	}
}

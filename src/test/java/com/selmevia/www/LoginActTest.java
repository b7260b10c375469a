/*
 * Tests signing in from the Mine tab's card: the password route, refusals of empty fields and
 * wrong passwords, the SMS code route through SmsLoginAct, and the social sign-in buttons. Codes
 * that a user would read off a picture or a phone are looked up in driver.api.store. The picture
 * code is keyed by the session id the app keeps in PrefsStore, so these helpers only work after
 * the app has asked for that code. Success is judged by the toast, the screens finishing, the uid
 * saved in PrefsStore and the session recorded in the store.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import app.util.PrefsStore;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Signing in with the password, with an SMS code, and through QQ/WeChat (absent here). */
@RunWith(RobolectricTestRunner.class)
public class LoginActTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** From the Mine tab's card to LoginAct, as a visitor taps it. */
	static Activity openLoginFromMineTab(ProgramDriver driver) {
		TabHostAct tabs = (TabHostAct) driver.startToMainTabs(30000);
		// The Mine tab gets two seconds to show before its user card is looked up on the tab's
		// current activity.
		tabs.findViewById(R.id.ll_tab_mine).performClick();
		driver.runUntil(2000, null);
		tabs.activityManager.getCurrentActivity().findViewById(R.id.rl_user_info_root).performClick();
		return driver.waitFor("LoginAct", 5000);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The picture code the stand-in gave the app's session (the user reads it off the picture). */
	static String pictureCode(ProgramDriver driver, Activity a) {
		// The lookup goes through the session id saved under userSessionID, so it must follow a
		// picture request made in this session.
		String session = new PrefsStore(a).get("userSessionID");
		return driver.api.store.first("captchas", "sessionid", session).optString("code");
	}

	/** The last SMS code the stand-in sent to the phone (the user reads it off the phone). */
	static String smsCode(ProgramDriver driver, String phone) {
		// The code is found by phone number alone.
		return driver.api.store.first("smscodes", "phone", phone).optString("code");
	}

	/** Types the picture code into the SMS code dialog (either kind) a tap on 发送 opened, once shown, and confirms it. */
	static void confirmSmsDialog(ProgramDriver driver, Activity a) {
		// Typing too early would miss the code, so this waits until the dialog's static
		// captchaDisabled flag is false and a picture code is stored for the current session.
		driver.runUntil(5000, () -> !app.dialog.SmsCodeDialog.captchaDisabled
				&& driver.api.store.first("captchas", "sessionid", new PrefsStore(a).get("userSessionID")) != null);
		((EditText) driver.latestDialog().findViewById(R.id.yzmEdt)).setText(pictureCode(driver, a));
		driver.tapInDialog("positive_btn");
	}

	@Test
	public void passwordSignInFromTheMineTabShowsTheAccountOnItsCard() {
		Activity login = openLoginFromMineTab(driver);
		type(login, R.id.user_name, "demo");
		type(login, R.id.password, "demo123");
		login.findViewById(R.id.login_btn).performClick();
		// A successful sign-in finishes LoginAct; the 10 seconds cover the request and what
		// follows it.
		driver.runUntil(10000, login::isFinishing);
		assertEquals("恭喜，登录成功", ShadowToast.getTextOfLatestToast());
		// Resumes the top screen so the Mine tab redraws its card for the account before
		// TabMine.instance is read.
		driver.resumeTop();
		TabMine mine = TabMine.instance;
		driver.runUntil(3000, () -> mine.jinbiText.getText().toString().equals("金币: 12"));
		List<String> texts = ProgramDriver.visibleTexts(mine.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("demo", "Lv 3", "金币: 12", "金币积分: 150", "退出登录")));
		assertEquals("2", mine.giftCenterBadge.getText().toString());
		PrefsStore prefs = new PrefsStore(login);
		assertEquals("1", prefs.get("uid"));
		// The uid saved by the app and the uid of the session stored under its session id must
		// agree; both are 1 for this account.
		JSONObject session = driver.api.store.first("sessions", "sessionid", prefs.get("userSessionID"));
		assertEquals("1", session.optString("uid"));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefusedAndTheThirdWrongOneAsksForAPictureCode() {
		Activity login = openLoginFromMineTab(driver);
		type(login, R.id.user_name, "");
		login.findViewById(R.id.login_btn).performClick();
		// The empty-field checks send no request, so their toasts are read straight after the
		// click.
		assertEquals("用户名不能空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.user_name, "lily");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("密码不能空", ShadowToast.getTextOfLatestToast());
		View codeRow = login.findViewById(R.id.yzmLayout);
		// Three wrong passwords are sent in turn: the picture code row stays GONE after the first
		// and second, and it becomes VISIBLE after the third, for example VISIBLE when i is 3.
		for (int i = 1; i <= 3; i++) {
			type(login, R.id.password, "wrong" + i);
			// Counting the requests before the tap lets the wait below tell a new refusal apart
			// from the previous round's toast.
			int asked = driver.api.requests().size();
			login.findViewById(R.id.login_btn).performClick();
			driver.runUntil(5000, () -> driver.api.requests().size() > asked && "登陆密码错误".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("登陆密码错误", ShadowToast.getTextOfLatestToast());
			assertEquals(i < 3 ? View.GONE : View.VISIBLE, codeRow.getVisibility());
			// Clears the toast so the next round's wait cannot pass on this one.
			ShadowToast.reset();
		}
		assertFalse(login.isFinishing());
		driver.runUntil(5000, () -> driver.api.requests().contains("public/yzm"));
		type(login, R.id.password, "lily2026");
		type(login, R.id.yzmEdt, "0000");
		login.findViewById(R.id.login_btn).performClick();
		// The refusal is read with no wait, straight after the click.
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
		// The real picture code is read only after lastYzmMd5 is filled and captchaDisabled is
		// false.
		driver.runUntil(5000, () -> ((LoginAct) login).lastYzmMd5.length() > 0 && !LoginAct.captchaDisabled);
		type(login, R.id.yzmEdt, pictureCode(driver, login));
		login.findViewById(R.id.login_btn).performClick();
		driver.runUntil(10000, login::isFinishing);
		assertEquals("恭喜，登录成功", ShadowToast.getTextOfLatestToast());
		// This account's uid is 2, which separates it from the account in the first test.
		assertEquals("2", new PrefsStore(login).get("uid"));
	}

	@Test
	public void smsCodeSignInSendsACodeToTheBoundPhoneAndSignsInWithIt() {
		Activity login = openLoginFromMineTab(driver);
		login.findViewById(R.id.sms_login).performClick();
		Activity sms = driver.waitFor("SmsLoginAct", 5000);
		type(sms, R.id.edit_tel, "6045550100");
		sms.findViewById(R.id.btn_resend).performClick();
		confirmSmsDialog(driver, sms);
		driver.runUntil(5000, () -> "短信已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("短信已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		type(sms, R.id.smsEdt, smsCode(driver, "6045550100"));
		sms.findViewById(R.id.btn_next_step).performClick();
		// Both SmsLoginAct and the LoginAct below it must finish.
		driver.runUntil(10000, () -> sms.isFinishing() && login.isFinishing());
		assertEquals("恭喜，登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", new PrefsStore(sms).get("uid"));
		assertTrue(driver.api.requests().contains("public/loginphone5.4"));
	}

	@Test
	public void smsSignInOffersRegisteringAnUnknownPhoneAndRefusesAWrongCode() {
		Activity login = openLoginFromMineTab(driver);
		login.findViewById(R.id.sms_login).performClick();
		Activity sms = driver.waitFor("SmsLoginAct", 5000);
		sms.findViewById(R.id.btn_resend).performClick();
		// An empty phone number is refused before any dialog opens.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(sms, R.id.edit_tel, "7785550199");
		sms.findViewById(R.id.btn_resend).performClick();
		confirmSmsDialog(driver, sms);
		driver.runUntil(5000, () -> ProgramDriver.visibleTexts(driver.latestDialog().getWindow().getDecorView())
				.contains("该手机号未注册，是否前往注册？"));
		assertTrue(ProgramDriver.visibleTexts(driver.latestDialog().getWindow().getDecorView()).contains("去注册"));
		// Declining the registration offer leaves the SMS screen open for the next try.
		driver.tapInDialog("negative_btn");

		type(sms, R.id.edit_tel, "6045550100");
		sms.findViewById(R.id.btn_resend).performClick();
		confirmSmsDialog(driver, sms);
		driver.runUntil(5000, () -> "短信已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		String code = smsCode(driver, "6045550100");
		// Picks a code that surely differs from the one sent: 111111 if the sent code is 000000,
		// otherwise 000000.
		type(sms, R.id.smsEdt, code.equals("000000") ? "111111" : "000000");
		sms.findViewById(R.id.btn_next_step).performClick();
		assertEquals("短信验验证码输入错误", ShadowToast.getTextOfLatestToast());
		// A wrong code is refused without sending the phone sign-in request.
		assertFalse(driver.api.requests().contains("public/loginphone5.4"));
		assertFalse(sms.isFinishing());
	}

	@Test
	public void qqAndWechatSignInReachTheSharingSdkWhichSignsNobodyIn() throws Exception {
		Activity login = openLoginFromMineTab(driver);
		login.findViewById(R.id.login_btn_qq).performClick();
		assertEquals("请安装QQ客户端", ShadowToast.getTextOfLatestToast());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing a package under this name takes the second button past its install check, and
		// it then fails on the platform data.
		shadowOf(login.getPackageManager()).installPackage(wechat);
		login.findViewById(R.id.login_btn_wechat).performClick();
		driver.runUntil(3000, () -> "获取平台数据错误...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("获取平台数据错误...", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// Because the platform data fails, the open sign-in request is never sent.
		assertFalse(driver.api.requests().contains("public/openLoginDo5.7"));
	}
}

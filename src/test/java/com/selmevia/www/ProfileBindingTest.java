/*
 * Exercises the profile editor, the phone, QQ and WeChat binding screens reached from it or from
 * the settings page, and avatar upload from the Mine tab. Each test runs through ProgramDriver
 * against a seeded API server. The helpers chain: mineTabOf signs in and opens the Mine tab,
 * openProfile opens the editor from it, and openBindings opens the binding list and waits for its
 * content. Tests act by taps and typed text, then check the latest toast, the screen text, the
 * user record in driver.api.store and PrefsStore values. SMS steps reuse LoginActTest's helpers to
 * confirm the send dialog and read the issued code.
 */
package com.selmevia.www;

import static com.selmevia.www.LoginActTest.confirmSmsDialog;
import static com.selmevia.www.LoginActTest.smsCode;
import static com.selmevia.www.LoginActTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import app.util.PrefsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile editor, phone/QQ/WeChat binding from it, and a new avatar from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileBindingTest {

	/**
	 * A new driver per test, so a nickname, phone or avatar changed in one test is back to the
	 * seed in the next.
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

	/** Signs in, opens the Mine tab and returns it. */
	private TabMine mineTabOf(String user, String password) {
		assertTrue(driver.signIn(user, password));
		// After startToMainTabs and signIn, the tab host is the screen on top; the cast throws
		// otherwise.
		TabHostAct tabs = (TabHostAct) driver.current();
		tabs.findViewById(R.id.ll_tab_mine).performClick();
		driver.runUntil(2000, null);
		// Tab content is read from the tab host's activityManager rather than from current().
		return (TabMine) tabs.activityManager.getCurrentActivity();
	}

	/** Mine tab → 个人资料: the profile loads and the editor opens. */
	private EditMyInfo_New openProfile(String user, String password) {
		mineTabOf(user, password).findViewById(R.id.rl_user_info_detail).performClick();
		return (EditMyInfo_New) driver.waitFor("EditMyInfo_New", 8000);
	}

	/** The editor's phone row → the binding list, once its status has loaded. */
	private BindingAct_New openBindings(EditMyInfo_New editor) {
		editor.findViewById(R.id.rl_phone_num).performClick();
		BindingAct_New bindings = (BindingAct_New) driver.waitFor("BindingAct_New", 5000);
		// Statuses are read only once contentLayout shows, after the binding state has loaded.
		driver.runUntil(5000, () -> bindings.contentLayout.isShown());
		return bindings;
	}

	/**
	 * The text of a view by id; the cast throws if the view is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theProfileOpensReadOnlyAndSavesWhatIsEdited() {
		EditMyInfo_New editor = openProfile("demo", "demo123");
		assertEquals("Demo", text(editor, R.id.nickname));
		assertEquals("1990-06-15", text(editor, R.id.birthday));
		assertEquals("男", text(editor, R.id.gender));
		// The editor opens read-only with ll_over showing; the first btn_right tap turns on
		// editing and relabels the button 保存.
		assertTrue(editor.findViewById(R.id.ll_over).isShown());
		editor.findViewById(R.id.btn_right).performClick();
		assertEquals("保存", text(editor, R.id.tv_right));
		type(editor, R.id.nickname, "温哥华Demo");
		type(editor, R.id.qq, "12345678");
		type(editor, R.id.company, "枫叶科技");
		editor.findViewById(R.id.btn_right).performClick();
		// The second tap saves; the editor finishes once the server has accepted the edit.
		driver.runUntil(8000, editor::isFinishing);
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		JSONObject demo = driver.api.store.first("users", "uid", "1");
		assertEquals("温哥华Demo", demo.optString("nickname"));
		assertEquals("12345678", demo.optString("qq"));
		assertEquals("枫叶科技", demo.optString("company"));
		// birthyear matches the birthday 1990-06-15 that the profile showed.
		assertEquals("1990", demo.optString("birthyear"));
	}

	@Test
	public void aWrongEmailOrQqNumberIsNotSaved() {
		EditMyInfo_New editor = openProfile("demo", "demo123");
		editor.findViewById(R.id.btn_right).performClick();
		type(editor, R.id.email, "demo@mail");
		editor.findViewById(R.id.btn_right).performClick();
		// The toast is read right after the tap with no looper run, so this refusal needs no
		// server answer.
		assertEquals("请输入正确的电子邮件!   如：admin@admin.com", ShadowToast.getTextOfLatestToast());
		type(editor, R.id.email, "demo@mail.test");
		// The QQ value 0123 is refused in the same way.
		type(editor, R.id.qq, "0123");
		editor.findViewById(R.id.btn_right).performClick();
		assertEquals("请输入正确的QQ号码~", ShadowToast.getTextOfLatestToast());
		// With QQ cleared, only the email is left to fail, now on the server side, so the looper
		// must run until its toast shows.
		type(editor, R.id.qq, "");
		type(editor, R.id.email, "lily@mail.test");
		editor.findViewById(R.id.btn_right).performClick();
		driver.runUntil(5000, () -> "该邮箱已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该邮箱已被使用", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		// Neither refused save changed the stored email.
		assertEquals("demo@mail.test", driver.api.store.first("users", "uid", "1").optString("email"));
	}

	@Test
	public void aPhoneBoundWithItsSmsCodeShowsOnTheBindingList() {
		// The second seeded account starts with WeChat bound and no phone.
		BindingAct_New bindings = openBindings(openProfile("lily", "lily2026"));
		assertEquals("莉莉", text(bindings, R.id.status_wechat));
		assertEquals("去绑定", text(bindings, R.id.status_tel));
		bindings.findViewById(R.id.rl_tel).performClick();
		Activity bind = driver.waitFor("PhoneBindingAct_New", 5000);
		type(bind, R.id.edit_tel, "7785550199");
		bind.findViewById(R.id.btn_resend).performClick();
		confirmSmsDialog(driver, bind);
		driver.runUntil(5000, () -> "短信已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// smsCode reads the code the server issued for this number.
		type(bind, R.id.smsEdt, smsCode(driver, "7785550199"));
		bind.findViewById(R.id.btn_next_step).performClick();
		// Waits for both the binding screen to close and the list to show 尾号 with the last three
		// digits, here 199.
		driver.runUntil(8000, () -> bind.isFinishing() && text(bindings, R.id.status_tel).startsWith("尾号"));
		assertEquals("尾号199", text(bindings, R.id.status_tel));
		assertEquals("7785550199", driver.api.store.first("users", "uid", "2").optString("phone"));
		assertEquals("1", new PrefsStore(bind).get("bind_phone"));
	}

	@Test
	public void aPhoneOfAnotherAccountOrAWrongCodeIsRefusedAndQqWechatGoThroughTheSdk() {
		BindingAct_New bindings = openBindings(openProfile("lily", "lily2026"));
		bindings.findViewById(R.id.rl_qq).performClick();
		// Without a QQ client installed, the tap ends at this toast.
		assertEquals("请安装QQ客户端", ShadowToast.getTextOfLatestToast());
		bindings.findViewById(R.id.rl_wechat).performClick();
		// A bound WeChat row offers to unbind; confirming clears weixinkey on the server.
		assertTrue(ProgramDriver.visibleTexts(driver.latestDialog().getWindow().getDecorView()).toString().contains("解除绑定"));
		driver.tapInDialog("positive_btn");
		driver.runUntil(5000, () -> "去绑定".equals(text(bindings, R.id.status_wechat)));
		assertEquals("去绑定", text(bindings, R.id.status_wechat));
		assertEquals("", driver.api.store.first("users", "uid", "2").optString("weixinkey"));

		bindings.findViewById(R.id.rl_tel).performClick();
		Activity bind = driver.waitFor("PhoneBindingAct_New", 5000);
		// The number whose 尾号100 the first account shows in the last test is refused when the code
		// is requested.
		type(bind, R.id.edit_tel, "6045550100");
		bind.findViewById(R.id.btn_resend).performClick();
		confirmSmsDialog(driver, bind);
		driver.runUntil(5000, () -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该手机号已被绑定", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.edit_tel, "7785550199");
		bind.findViewById(R.id.btn_resend).performClick();
		confirmSmsDialog(driver, bind);
		driver.runUntil(5000, () -> "短信已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// Types whichever of 000000 and 111111 differs from the issued code, so the code is
		// certainly wrong.
		type(bind, R.id.smsEdt, smsCode(driver, "7785550199").equals("000000") ? "111111" : "000000");
		bind.findViewById(R.id.btn_next_step).performClick();
		// Read with no looper run after the tap, so this refusal needs no server answer.
		assertEquals("短信验验证码输入错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", driver.api.store.first("users", "uid", "2").optString("phone"));
	}

	@Test
	public void anAvatarPickedOnTheMineTabIsCroppedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TabMine mine = mineTabOf("demo", "demo123");
		mine.findViewById(R.id.img_avatar).performClick();
		AlertDialog choice = (AlertDialog) driver.latestDialog();
		// The avatar tap offers 拍照 and 相册; item 1 opens the album grid.
		assertEquals(List.of("拍照", "相册"), List.of(shadowOf(choice).getItems()));
		shadowOf(choice).clickOnItem(1);
		Activity album = driver.waitFor("ImageGridActivity", 5000);
		assertEquals("ImageGridActivity", album.getClass().getSimpleName());
		// The grid is closed, and the chosen picture is written as a 400x300 PNG and passed to
		// openCropper directly.
		album.finish();
		File picked = new File(app.util.PicturePicker.getSaveDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		mine.openCropper(picked.getPath()); // what the album grid does with the picture chosen
		// Kept to show that the upload replaced the stored avatar.
		String before = driver.api.store.first("users", "uid", "1").optString("avatar");
		MyCropAct crop = (MyCropAct) driver.waitFor("MyCropAct", 5000);
		driver.runUntil(1000, null);
		crop.findViewById(R.id.btn_right).performClick();
		// Waits until avatarUploading clears and the server has logged saveEditAvatar.
		driver.runUntil(8000, () -> !mine.avatarUploading && driver.api.requests().contains("public/saveEditAvatar"));
		String avatar = driver.api.store.first("users", "uid", "1").optString("avatar");
		assertNotEquals(before, avatar);
		// The new avatar URL is stored both on the server and under avatar_url in PrefsStore.
		assertEquals(avatar, new PrefsStore(mine).get("avatar_url"));
		assertTrue(crop.isFinishing());
	}

	@Test
	public void theSettingsPageOpensTheBindingListWhereTheBoundPhoneIsUnbound() {
		assertTrue(driver.signIn("demo", "demo123"));
		TabHostAct tabs = (TabHostAct) driver.current();
		tabs.findViewById(R.id.ll_tab_mine).performClick();
		driver.runUntil(2000, null);
		tabs.activityManager.getCurrentActivity().findViewById(R.id.ll_soft_setting).performClick();
		// Settings is a web view; its JavaScript bridge's skipToBindingPage is called directly, as
		// the page's script would.
		ZhuantiAct settings = (ZhuantiAct) driver.waitFor("ZhuantiAct", 5000);
		((ZhuantiAct.JsBridge) shadowOf(settings.webView).getJavascriptInterface("android")).skipToBindingPage();
		BindingAct bindings = (BindingAct) driver.waitFor("BindingAct", 5000);
		driver.runUntil(5000, () -> bindings.contentLayout.isShown());
		// The first seeded account's phone ends in 100.
		assertEquals("尾号100", text(bindings, R.id.status_tel));
		bindings.findViewById(R.id.rl_tel).performClick();
		assertTrue(ProgramDriver.visibleTexts(driver.latestDialog().getWindow().getDecorView()).contains("您是否要解除绑定？"));
		driver.tapInDialog("positive_btn");
		driver.runUntil(5000, () -> "未绑定".equals(text(bindings, R.id.status_tel)));
		assertEquals("未绑定", text(bindings, R.id.status_tel));
		assertEquals("", driver.api.store.first("users", "uid", "1").optString("phone"));
		// The local bind_phone flag drops to "0" with the unbind.
		assertEquals("0", new PrefsStore(bindings).get("bind_phone"));
	}
}

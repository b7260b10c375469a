/*
 * Drives posting a classified info on Robolectric, both through the publish panel's web tile and
 * through the native forms reached from ChoosePostTypeAct. Static helpers type into fields, pick
 * areas from the popup list and read visible texts. fill gives the goods form a valid set of
 * values, which the rule test then breaks one field at a time. Tests check the toast or the next
 * screen, then the infos rows in driver.api.store, and the request log where nothing should have
 * been sent. Guest ads are edited, refreshed or deleted through ModifyEntryActivity, using the
 * management password and a picture code read from the stored captchas.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import picker.PicSelection;

/** Posting a classified info, on the publish panel's web page and on the native forms. */
@RunWith(RobolectricTestRunner.class)
public class PostInfosTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh driver, closed in tearDown, so ads posted in one test are not in
		// the next test's store.
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** The native forms' entry (ChoosePostTypeAct, which no screen starts any more), a type, a sort. */
	Activity openForm(int typeRow, int sortRow, String form) {
		// Reuses whatever screen is on top, for example after signIn, and starts the main tabs
		// only when there is none.
		Activity top = driver.current() != null ? driver.current() : driver.startToMainTabs(30000);
		top.startActivity(new Intent(top, ChoosePostTypeAct.class));
		// typeRow is the view id of a type's row; sortRow is a position in the sort list that
		// opens next.
		driver.waitFor("ChoosePostTypeAct", 5000).findViewById(typeRow).performClick();
		ChoosePostSubTypeAct sorts = (ChoosePostSubTypeAct) driver.waitFor("ChoosePostSubTypeAct", 5000);
		sorts.listView.performItemClick(null, sortRow, sortRow);
		Activity opened = driver.waitFor(form, 8000);
		// The extra second lets the form finish setting up before any field is typed.
		driver.runUntil(1000, null);
		return opened;
	}

	/** Picks a row of the area chooser the tapped view opens. */
	static void pickArea(android.view.View opener, int position) {
		opener.performClick();
		// The chooser is the application's latest popup window; position counts rows of its
		// listview.
		ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		rows.performItemClick(null, position, position);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static List<String> texts(Activity a) {
		return ProgramDriver.visibleTexts(a.getWindow().getDecorView());
	}

	/** Fills the goods form as a user would; area row 3 is Vancouver. */
	static void fill(PostPerInfosActivity form, String title) {
		// Every value passes the form's rules: the title is over 3 characters, the content over
		// 10, the price has no decimals and the phone number is complete. The rule test relies on
		// this.
		type(form, R.id.title, title);
		type(form, R.id.content, "白色宜家书桌，九成新，温哥华东区自取。");
		type(form, R.id.me, "小周");
		type(form, R.id.price, "45");
		type(form, R.id.tel, "604-555-0188");
		pickArea(form.cityLabel, 3);
	}

	@Test
	public void thePublishPanelsServicesTileOpensTheWebPublishPage() {
		TabHostAct tabs = (TabHostAct) driver.startToMainTabs(30000);
		tabs.publishButton.performClick();
		driver.runUntil(1000, null);
		// Position 4 of the panel's grid opens a web page, publish-31, rather than a native form.
		tabs.postGrid.performItemClick(null, 4, 4);
		PersonWebviewAct page = (PersonWebviewAct) driver.waitFor("PersonWebviewAct", 5000);
		assertTrue(shadowOf(page.webView).getLastLoadedUrl().contains("m/publish-31.html"));
	}

	@Test
	public void aSignedInUsersAdWithAPictureShowsInItsCategory() throws Exception {
		assertTrue(driver.signIn("demo", "demo123"));
		// Type row rl1 with sort row 0 opens the goods form.
		PostPerInfosActivity form = (PostPerInfosActivity) openForm(R.id.rl1, 0, "PostPerInfosActivity");
		fill(form, "出售宜家书桌");
		// a picture chosen in the gallery, handed over as the picker screens do
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A real 400 by 300 JPEG, compressed at quality 90, is written to the cache so the form
		// has a file to load.
		File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "desk.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The path goes into the static PicSelection.paths list that loadSelectedPictures reads;
		// picCount reaching 1 shows the file was taken.
		PicSelection.paths.add(jpg.getPath());
		form.loadSelectedPictures();
		driver.runUntil(8000, () -> form.picCount == 1);
		form.publishButton.performClick();
		PostPersonIntroActivity intro = (PostPersonIntroActivity) driver.waitFor("PostPersonIntroActivity", 5000);
		type(intro, R.id.ad_intro, "可小刀，周末可看货。");
		intro.findViewById(R.id.publish_edited).performClick();
		Activity done = driver.waitFor("PostNeedVerifyActivity", 8000);
		JSONObject ad = driver.api.store.first("infos", "title", "出售宜家书桌");
		// A signed-in post is stored under demo's uid 1 and shown at once (isshow 1) with its one
		// picture, and the done screen shows its password.
		assertEquals("1", ad.getString("uid"));
		assertEquals("1", ad.getString("isshow"));
		assertEquals(1, ad.getJSONArray("images").length());
		assertTrue(texts(done).toString(), texts(done).containsAll(List.of("发布成功", ad.getString("pwd"))));
		// the goods home lists it first
		done.startActivity(new Intent(done, PersonHome.class).putExtra("type", "ershou"));
		PersonHome goods = (PersonHome) driver.waitFor("PersonHome", 5000);
		// The wait ends once page has moved past 1, after the first page of newInfos has loaded.
		driver.runUntil(8000, () -> goods.page > 1);
		assertEquals("出售宜家书桌", goods.newInfos.get(0).getTitle());
	}

	@Test
	public void theFormRefusesWhatItsRulesCheckAndPostsNothing() {
		PostPerInfosActivity form = (PostPerInfosActivity) openForm(R.id.rl1, 0, "PostPerInfosActivity");
		// Each case gives a field, a value and the expected toast. Examples: 书桌 is under 3
		// characters, 九成新 is under 10, 45.505 has three decimals, and 60455501 has only 8 digits.
		String[][] cases = {
				{"title", "", "标题、补充说明、（电话或电子邮件）必须填写！"},
				{"title", "书桌", "标题最低3个字符"},
				{"content", "九成新", "补充说明最低10个字符"},
				{"me", "", "请填写联系人"},
				{"price", "45.505", "请填写正确的价格,最多只能有2位小数"},
				{"area", "", "该分类区域必选"},
				{"tel", "60455501", "请输入正确的电话号码。"},
				{"email", "desk@", "请输入正确的电子邮件!   如：admin@admin.com"},
				{"tel+email", "", "电话或电子邮件必须填写一样!"}};
		for (String[] c : cases) {
			// Refilling a valid form before each case means the toast can only come from the one
			// field that case breaks.
			fill(form, "出售宜家书桌");
			// Area row 0 brings 该分类区域必选, so that row counts as no area.
			if (c[0].equals("area")) {
				pickArea(form.cityLabel, 0);
			} else if (c[0].equals("tel+email")) {
				type(form, R.id.tel, "");
				type(form, R.id.email, "");
			} else {
				// The case key is also the field's resource id name, which getIdentifier resolves.
				type(form, form.getResources().getIdentifier(c[0], "id", form.getPackageName()), c[1]);
			}
			form.publishButton.performClick();
			// c[0] is the failure message, so a failing assertion names its case.
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
		}
		// No case reached the save request.
		assertFalse(driver.api.requests().contains("infos/saveAdd5.6"));
	}

	@Test
	public void aGuestsAdWaitsForReviewAndIsEditedWithItsPassword() throws Exception {
		// Not signed in, so the post is a guest's and its dialog must be confirmed.
		PostPerInfosActivity form = (PostPerInfosActivity) openForm(R.id.rl1, 0, "PostPerInfosActivity");
		fill(form, "出售二手显示器");
		form.publishButton.performClick();
		driver.tapInDialog("positive_btn");
		Activity done = driver.waitFor("PostNeedVerifyActivity", 8000);
		JSONObject ad = driver.api.store.first("infos", "title", "出售二手显示器");
		// A guest's ad waits for review, so isshow is 0.
		assertEquals("0", ad.getString("isshow"));
		done.findViewById(R.id.modify_ad).performClick();
		ModifyEntryActivity modify = (ModifyEntryActivity) driver.waitFor("ModifyEntryActivity", 5000);
		// Picks a four-digit password that is sure to differ from the stored one.
		type(modify, R.id.pwd_edit, "0000".equals(ad.getString("pwd")) ? "1111" : "0000");
		// expectedYzmHash is set once the picture code has loaded.
		driver.runUntil(5000, () -> modify.expectedYzmHash != null);
		type(modify, R.id.yzmEdt, "zzzz");
		modify.findViewById(R.id.modify_btn).performClick();
		// A wrong code is refused at once, before the password is looked at.
		assertEquals("验证码输入错误。", ShadowToast.getTextOfLatestToast());
		// The first stored captcha row holds the code that is currently shown.
		type(modify, R.id.yzmEdt, driver.api.store.all("captchas").get(0).getString("code"));
		modify.findViewById(R.id.modify_btn).performClick();
		driver.runUntil(5000, () -> "管理密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("管理密码错误", ShadowToast.getTextOfLatestToast());
		// a wrong password spends the code: a new one is asked for on the next try
		String spent = modify.expectedYzmHash;
		// codeimg asks for a new code; the wait ends when its hash changes.
		modify.findViewById(R.id.codeimg).performClick();
		driver.runUntil(5000, () -> !spent.equals(modify.expectedYzmHash));
		type(modify, R.id.pwd_edit, ad.getString("pwd"));
		type(modify, R.id.yzmEdt, driver.api.store.all("captchas").get(0).getString("code"));
		modify.findViewById(R.id.modify_btn).performClick();
		PostPerInfosActivity edit = (PostPerInfosActivity) driver.waitFor("PostPerInfosActivity", 8000);
		// A new form instance opens in edit mode, showing the ad's title and 保存修改.
		assertTrue(edit != form && texts(edit).containsAll(List.of("出售二手显示器", "保存修改")));
		type(edit, R.id.price, "40");
		edit.publishButton.performClick();
		driver.tapInDialog("positive_btn");
		Activity saved = driver.waitFor("PostNeedVerifyActivity", 8000);
		// Waits until the stored ad reads price 40, then checks that the verify screen is a new
		// one too.
		driver.runUntil(5000, () -> ad.optString("price").equals("40"));
		assertTrue(saved != done && ad.getString("price").equals("40"));
	}

	/** ModifyEntryActivity's refresh and delete modes (opened with the extras it reads): password and picture code. */
	@Test
	public void theManagementPasswordRefreshesAndDeletesAnAd() throws Exception {
		Activity top = driver.startToMainTabs(30000);
		// Each mode lists the extra flag, the ad id, that ad's password and the expected toast.
		String[][] modes = {{"isRefresh", "5101", "4821", "刷新成功"}, {"isDelete", "5102", "3307", "删除成功"}};
		for (String[] m : modes) {
			top.startActivity(new Intent(top, ModifyEntryActivity.class).putExtra(m[0], true).putExtra("adId", m[1]));
			ModifyEntryActivity modify = (ModifyEntryActivity) driver.waitFor("ModifyEntryActivity", 5000);
			type(modify, R.id.pwd_edit, m[2]);
			driver.runUntil(5000, () -> modify.expectedYzmHash != null);
			type(modify, R.id.yzmEdt, driver.api.store.all("captchas").get(0).getString("code"));
			modify.findViewById(R.id.modify_btn).performClick();
			// Only delete asks for confirmation.
			if (m[0].equals("isDelete")) {
				assertTrue(driver.tapInDialog("positive_btn"));
			}
			// In both modes, success closes the screen.
			driver.runUntil(5000, modify::isFinishing);
			assertEquals(m[3], ShadowToast.getTextOfLatestToast());
		}
		// 5101's refresh time is now past a fixed point, and 5102 is gone from the store.
		assertTrue(driver.api.store.first("infos", "id", "5101").getLong("refreshtime") > 1795000000L);
		assertEquals(null, driver.api.store.first("infos", "id", "5102"));
	}

	@Test
	public void aYellowPageWithItsAddressWaitsForPayment() throws Exception {
		assertTrue(driver.signIn("demo", "demo123"));
		// Type row rl6 with sort row 1 opens the yellow-page form.
		PostYpInfosActivity form = (PostYpInfosActivity) openForm(R.id.rl6, 1, "PostYpInfosActivity");
		type(form, R.id.title, "安心搬家 大温本地搬运");
		type(form, R.id.me, "安心搬家");
		type(form, R.id.content, "本地搬家、家具拆装、钢琴搬运，周末照常服务。");
		type(form, R.id.tel, "604-555-0177");
		((CheckBox) form.findViewById(R.id.check_chinese)).setChecked(true);
		// Addresses are added on their own screen; the area comes from the chooser in the first
		// address row, at row 2.
		form.findViewById(R.id.address_layout_new).performClick();
		YpAddAddressAct addresses = (YpAddAddressAct) driver.waitFor("YpAddAddressAct", 5000);
		type(addresses, R.id.address, "8391 Alexandra Rd, Richmond");
		pickArea(addresses.addressLayout.getChildAt(0).findViewById(R.id.rl_area), 2);
		addresses.findViewById(R.id.tv_save_address).performClick();
		driver.runUntil(500, null);
		// release_immediate asks for confirmation before going on to the picture-and-intro step.
		form.findViewById(R.id.release_immediate).performClick();
		driver.tapInDialog("positive_btn");
		PostYpPicIntroActivity intro = (PostYpPicIntroActivity) driver.waitFor("PostYpPicIntroActivity", 5000);
		type(intro, R.id.ad_intro, "持牌保险，准时到达。");
		intro.findViewById(R.id.publish_edited).performClick();
		Activity pay = driver.waitFor("PostNeedPayActivity", 8000);
		// The pay screen says the ad is uploaded and shows its price of $30.00 including GST.
		assertTrue(texts(pay).toString(), texts(pay).containsAll(List.of("广告已上传，付费后即可刊登", "$30.00 (含GST) /")));
		JSONObject ad = driver.api.store.first("infos", "title", "安心搬家 大温本地搬运");
		// Sort, area, paid flag and status are checked in one string; ispaid 0 shows the ad is
		// stored unpaid.
		assertEquals("96/4/0/2", ad.getString("sortid") + "/" + ad.getString("areaid") + "/" + ad.getString("ispaid") + "/" + ad.getString("status"));
	}
}

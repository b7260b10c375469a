/*
 * Drives the shop-publishing flow through ProgramDriver, which signs in, opens screens and runs
 * the main looper while a seeded API server answers. Each test reaches the first form through
 * openForm and fills in name, category and city. It then continues on PostShopActivity_Two and the
 * hours screen ShopAddTimeAct. The full run checks the success screen, the record stored under
 * publishedShops and the shop's status on the Mine tab's list. The other test walks the validation
 * toasts in order and checks that no save request reached the server.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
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

/** A new shop sent in from the publish panel waits for review among the user's shops. */
@RunWith(RobolectricTestRunner.class)
public class PostShopTest {

	/**
	 * A new driver per test starts its own seeded server, so each test begins from the seed data.
	 */
	private ProgramDriver driver;
	private MineSteps steps;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
		steps = new MineSteps(driver);
	}

	@After
	public void tearDown() {
		// Stops the server that setUp's driver started.
		driver.close();
	}

	/** The publish panel's 大温新店 tile, as a signed-in user taps it. */
	private PostShopActivity openForm() {
		// signIn starts the program to the main tabs when nothing runs yet, so TabHostAct.instance
		// is set before it is read below.
		assertTrue(driver.signIn("demo", "demo123"));
		TabHostAct tabs = TabHostAct.instance;
		tabs.findViewById(R.id.rl_tab_post).performClick();
		driver.runUntil(1000, null);
		// Position 8 of the publish grid is the 大温新店 tile, and the id passed equals the position.
		tabs.postGrid.performItemClick(null, 8, 8);
		// If PostShopActivity is not on top within the wait, waitFor returns whatever screen is on
		// top and this cast throws.
		return (PostShopActivity) driver.waitFor("PostShopActivity", 5000);
	}

	/** Taps a row of the list in the popup window showing now. */
	private void pick(int listId, int position) {
		// Reads the newest popup the app created, so each call must follow the click that opened
		// the list it means to tap.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) popup.findViewById(listId)).performItemClick(null, position, position);
		// Lets the item click run before the next tap reads the popup again.
		driver.runUntil(300, null);
	}

	/** 美食 - 粤菜/海鲜/早茶 from the category chooser. */
	private void chooseFood(PostShopActivity form) {
		// The category chooser shows a first list, then a second one once a row is picked; its OK
		// button confirms the pair.
		form.typeLayout.performClick();
		pick(R.id.listview, 0);
		pick(R.id.listview_second, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_second_ok).performClick();
	}

	/**
	 * True only if the tap leaves exactly this text as the latest toast; resetting first keeps an
	 * older toast with the same text from passing.
	 */
	private boolean refused(View button, String toast) {
		ShadowToast.reset();
		button.performClick();
		driver.runUntil(300, null);
		return toast.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewShopWithAPictureAndItsHoursWaitsForReviewAmongTheUsersShops() throws Exception {
		PostShopActivity form = openForm();
		form.shopNameEdit.setText("老码头茶餐厅");
		chooseFood(form);
		// Row 0 of each list gives 美食 and 粤菜/海鲜/早茶, joined with " - ".
		assertEquals("美食 - 粤菜/海鲜/早茶", form.typeText.getText().toString());
		form.areaLayout.performClick();
		pick(R.id.listview, 4);
		assertEquals("Richmond", form.areaText.getText().toString());
		form.addressEdit.setText("8391 Alexandra Rd, Richmond");
		// a picture chosen in the gallery, handed over as the picker screens do
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			// A 400x300 JPEG, whose size the stored picture record must report as w and h below.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Leaves the path where the picker screens leave their choice; loadPendingPics then reads
		// it as on return from the gallery.
		picker.PicSelection.selectedPaths.add(jpg.getPath());
		form.loadPendingPics();
		// A condition wait of 8000 ms may take up to 24 s of wall time and ends as soon as one
		// picture is counted.
		driver.runUntil(8000, () -> form.picCount == 1);
		form.submitButton.performClick();

		PostShopActivity_Two two = (PostShopActivity_Two) driver.waitFor("PostShopActivity_Two", 5000);
		two.telEdit.setText("604-555-0188");
		// a "." typed first becomes "0."; with the 0 deleted, the lone "." is refused
		two.priceEdit.setText(".");
		two.priceEdit.getText().delete(0, 1);
		assertEquals(".", two.priceEdit.getText().toString());
		assertTrue(refused(two.releaseButton, "请填写正确价格，如：99999.5"));
		two.priceEdit.setText("25");
		two.shopTimeRow.performClick();
		ShopAddTimeAct hours = (ShopAddTimeAct) driver.waitFor("ShopAddTimeAct", 5000);
		// The hours screen starts with one time row holding the day toggles and time pickers.
		View row = hours.timeLayout.getChildAt(0);
		// tv_week_6 and tv_week_7 stay off, so the saved days are 周一 through 周五.
		for (int day : ShopAddTimeAct.weekDayIds) {
			if (day != R.id.tv_week_6 && day != R.id.tv_week_7) {
				row.findViewById(day).performClick();
			}
		}
		row.findViewById(R.id.tv_start_time).performClick();
		// Rows 22 and 43 of the time list give the 11:00 and 21:30 expected below.
		pick(R.id.listview, 22);
		row.findViewById(R.id.tv_end_time).performClick();
		pick(R.id.listview, 43);
		hours.tvSaveTime.performClick();
		driver.waitFor("PostShopActivity_Two", 5000);
		// Days join with 、 on screen but with a comma in the stored hours JSON.
		assertEquals("周一、周二、周三、周四、周五 11:00-21:30", two.shopTimeText.getText().toString());
		two.releaseButton.performClick();

		Activity done = driver.waitFor("ShopSuccessAct", 8000);
		List<String> texts = ProgramDriver.visibleTexts(done.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("提交成功", "商户信息已提交，审核通过后即可显示")));
		JSONObject shop = driver.api.store.first("publishedShops", "name", "老码头茶餐厅");
		// Six stored fields joined into one string so a mismatch shows them all at once.
		assertEquals("1/0/1/14/8/604-555-0188", shop.getString("uid") + "/" + shop.getString("status") + "/" + shop.getString("pid")
				+ "/" + shop.getString("catid") + "/" + shop.getString("aid") + "/" + shop.getString("phone"));
		JSONObject slot = new org.json.JSONArray(shop.getString("hours")).getJSONObject(0);
		assertEquals("周一,周二,周三,周四,周五 11:00-21:30", slot.getString("day") + " " + slot.getString("startTime") + "-" + slot.getString("endTime"));
		JSONObject pic = shop.getJSONArray("pics").getJSONObject(0);
		assertEquals("400x300", pic.getString("w") + "x" + pic.getString("h"));
		// The shop's thumb must match that of its picture's reviewUploads record, found by picid.
		assertEquals(shop.getString("thumb"), driver.api.store.first("reviewUploads", "picid", pic.getString("picid")).getString("thumb"));
		// The pending shop is stored only under publishedShops, not yet among shops.
		assertNull(driver.api.store.first("shops", "name", "老码头茶餐厅"));

		done.findViewById(R.id.tv_back).performClick();
		driver.runUntil(500, null);
		TabHostAct.instance.findViewById(R.id.ll_tab_mine).performClick();
		driver.runUntil(2000, null);
		Activity mine = TabHostAct.instance.activityManager.getCurrentActivity();
		// Mine → my posts → shop list, each screen opened by a tap.
		Activity posts = steps.tap(mine.findViewById(R.id.ll_my_publish), "MyPost_New");
		Activity shops = steps.tap(posts.findViewById(R.id.rl_shop), "MyPostList_New");
		View listed = steps.row(shops.findViewById(R.id.post_listview), "老码头茶餐厅");
		assertEquals("待审核", MineSteps.text(listed, R.id.tv_status));
	}

	@Test
	public void theFormsRefuseAShopWithoutNameCategoryCityOrWithAWrongPhoneOrHours() {
		PostShopActivity form = openForm();
		// Each refusal names the next missing field, in the order name, category, city.
		assertTrue(refused(form.submitButton, "请填写商户名"));
		form.shopNameEdit.setText("老码头茶餐厅");
		assertTrue(refused(form.submitButton, "请选择分类"));
		form.typeLayout.performClick();
		pick(R.id.listview, 0);
		// OK on the chooser is refused while no second-level row is picked.
		assertTrue(refused(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_second_ok), "请选择子分类"));
		pick(R.id.listview_second, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_second_ok).performClick();
		assertTrue(refused(form.submitButton, "请选择城市"));
		form.areaLayout.performClick();
		pick(R.id.listview, 4);
		form.submitButton.performClick();

		PostShopActivity_Two two = (PostShopActivity_Two) driver.waitFor("PostShopActivity_Two", 5000);
		// An eight-digit phone number is refused on the second page.
		two.telEdit.setText("60455501");
		assertTrue(refused(two.releaseButton, "请输入正确的电话号码。"));
		two.telEdit.setText("");
		two.shopTimeRow.performClick();
		ShopAddTimeAct hours = (ShopAddTimeAct) driver.waitFor("ShopAddTimeAct", 5000);
		View row = hours.timeLayout.getChildAt(0);
		row.findViewById(R.id.tv_start_time).performClick();
		// With a start time but no day, saving asks for a day first; once a day is set it still
		// asks for the hours.
		pick(R.id.listview, 18);
		assertTrue(refused(hours.tvSaveTime, "请选择营业日"));
		row.findViewById(R.id.tv_week_7).performClick();
		assertTrue(refused(hours.tvSaveTime, "请选择营业时间"));
		// The all-day option replaces the time pair, so the row saves as 周日 24小时营业.
		row.findViewById(R.id.tv_type_allday).performClick();
		hours.tvSaveTime.performClick();
		driver.waitFor("PostShopActivity_Two", 5000);
		assertEquals("周日 24小时营业", two.shopTimeText.getText().toString());
		// None of the refused taps sent the save request to the server.
		assertFalse(driver.api.requests().contains("dianpu/savedianpu5.8"));
	}
}

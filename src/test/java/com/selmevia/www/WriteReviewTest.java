/*
 * Walks a signed-in user through the shop review form PostPingjia, opened from a shop's page, from
 * the list of shops awaiting review or from the user's own review, and checks what lands in the
 * fake API store: the review row, the shop's review count, dish counts, uploaded pictures and the
 * user's coins. The static helpers take the driver as an argument. photoInGallery must run before
 * addPicture, since it writes the photo file, fills Gallery.files and registers Gallery as the
 * media store provider. The form's refusals are checked in the order it applies them: overall
 * stars, then taste, then text length.
 */
package com.selmevia.www;

import static com.selmevia.www.ShopDetailTest.openShop;
import static com.selmevia.www.ShopDetailTest.tap;
import static com.selmevia.www.ShopDetailTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.solreTor.ImageGridActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Writing a review of a shop (stars, text, price, dishes, photos) and editing it. */
@RunWith(RobolectricTestRunner.class)
public class WriteReviewTest {

	/**
	 * Well over the 20 characters the form requires, so it passes the length check.
	 */
	static final String TEXT = "锅底是招牌麻辣，羊肉切得很薄，涮十秒就好，服务员很勤快地加汤，下次还来。";

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** Signed in as demo, from the shop's page to its review form. */
	static PostPingjia openForm(ProgramDriver driver, String sid) {
		// Signs in as demo first; the form is returned only after its tag list has loaded, so
		// stars, text and dishes can be set at once.
		assertTrue(driver.signIn("demo", "demo123"));
		ShopDetailAct shop = openShop(driver, sid);
		PostPingjia form = (PostPingjia) tap(driver, shop.findViewById(R.id.tv_write_pingjia), "PostPingjia");
		driver.runUntil(3000, () -> form.tagList.size() > 0);
		return form;
	}

	/** Taps the stars (1-5) of the overall, taste, environment and service rows. */
	static void rate(PostPingjia form, int overall, int taste, int env, int service) {
		// Each star array is indexed from 0, so a rating of n taps index n - 1; rate(form, 5, 5,
		// 4, 4) taps 4, 4, 3 and 3. A rating of 0 or 6 throws ArrayIndexOutOfBoundsException.
		form.overallStarViews[overall - 1].performClick();
		form.tasteStarViews[taste - 1].performClick();
		form.envStarViews[env - 1].performClick();
		form.serviceStarViews[service - 1].performClick();
	}

	@Test
	public void aReviewWithStarsTextPriceAndADishIsPostedRewardedAndListed() throws Exception {
		PostPingjia form = openForm(driver, "1003");
		rate(form, 5, 5, 4, 4);
		((EditText) form.findViewById(R.id.edit_pingjia)).setText(TEXT);
		((EditText) form.findViewById(R.id.edit_price)).setText("45");
		// The second tag in the dishes flow is the one stored as "麻辣锅底" in the review's cookbook.
		form.recommendFlow.getChildAt(1).performClick();
		form.findViewById(R.id.submit).performClick();

		Activity done = driver.waitFor("ShopPingjiaSuccess", 8000);
		driver.runUntil(2000, null);
		assertEquals("ShopPingjiaSuccess", done.getClass().getSimpleName());
		// The posted review must keep the user name, overall stars, text, price and chosen dish.
		JSONObject review = driver.api.store.where("reviews", "sid", "1003").get(0);
		assertEquals("demo", review.optString("username"));
		assertEquals(5, review.optInt("best"));
		assertEquals(TEXT, review.optString("content"));
		assertEquals("45", review.optString("price"));
		assertEquals("麻辣锅底", review.getJSONArray("cookbook").getJSONObject(0).optString("title"));
		// Posting raises shop 1003's review count to 65, which the reopened shop page shows as
		// "点评(65)".
		assertEquals(65, driver.api.store.first("shops", "sid", "1003").optInt("reviews"));

		ShopDetailAct shop = openShop(driver, "1003");
		assertTrue(texts(shop).containsAll(List.of("点评(65)", "demo", TEXT)));
	}

	@Test
	public void aShopFromTheShopsToReviewIsReviewedWithItsOverallStarsOnly() throws Exception {
		assertTrue(driver.signIn("demo", "demo123"));
		Activity top = driver.current();
		top.startActivity(new Intent(top, ShopListPingjia.class));
		ShopListPingjia toReview = (ShopListPingjia) driver.waitFor("ShopListPingjia", 5000);
		driver.runUntil(3000, () -> toReview.remenListView.getChildCount() > 0);
		assertTrue(texts(toReview).containsAll(List.of("待点评", "斯坦利公园", "写点评")));
		PostPingjia form = (PostPingjia) tap(driver, toReview.remenListView.getChildAt(0).findViewById(R.id.tv_pingjia), "PostPingjia");
		// Opened from the list of shops to review, the form hides the taste, environment and
		// service rows.
		assertEquals(View.GONE, form.specialStarsLayout.getVisibility());
		form.overallStarViews[4].performClick();
		((EditText) form.findViewById(R.id.edit_pingjia)).setText("秋天的枫叶很美，海堤骑车一圈大概一个小时，停车位周末很难找。");
		form.findViewById(R.id.submit).performClick();
		driver.waitFor("ShopPingjiaSuccess", 8000);
		JSONObject review = driver.api.store.where("reviews", "sid", "1014").get(0);
		// Only the overall five stars were tapped, yet sort1 to sort3 are stored as "5", the same
		// as best.
		assertEquals(List.of(5, "5", "5", "5"), List.of(review.optInt("best"), review.optString("sort1"), review.optString("sort2"), review.optString("sort3")));
	}

	@Test
	public void theFormRefusesMissingStarsOrShortTextAndASecondReviewOfTheSameShop() {
		PostPingjia form = openForm(driver, "1003");
		// No stars gives "请选择星级"; overall stars alone give "请给商户的口味打分"; all stars with nine
		// characters of text give "点评需要满20字才能提交".
		form.findViewById(R.id.submit).performClick();
		driver.runUntil(300, null);
		assertEquals("请选择星级", ShadowToast.getTextOfLatestToast());
		form.overallStarViews[3].performClick();
		form.findViewById(R.id.submit).performClick();
		driver.runUntil(300, null);
		assertEquals("请给商户的口味打分", ShadowToast.getTextOfLatestToast());
		rate(form, 4, 4, 4, 4);
		((EditText) form.findViewById(R.id.edit_pingjia)).setText("羊肉新鲜，汤底好喝");
		form.findViewById(R.id.submit).performClick();
		driver.runUntil(300, null);
		assertEquals("点评需要满20字才能提交", ShadowToast.getTextOfLatestToast());
		// The count stays at 1, so none of the three refused submissions added a review.
		assertEquals(1, driver.api.store.where("reviews", "sid", "1003").size());
		form.finish();

		ShopDetailAct shop = openShop(driver, "1001");
		shop.findViewById(R.id.tv_write_pingjia).performClick();
		// demo has already reviewed shop 1001, so the write button only shows "您已经点评过！" and the
		// shop page stays current.
		driver.runUntil(3000, () -> "您已经点评过！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shop, driver.current());
	}

	@Test
	public void theWritersReviewOpensFilledInAndItsChangesAreSaved() throws Exception {
		assertTrue(driver.signIn("demo", "demo123"));
		ShopDetailAct shop = openShop(driver, "1001");
		// The third entry in the shop's review list is demo's own review, and its operate button
		// opens the menu with the edit entry.
		shop.pingjiaListLayout.getChildAt(2).findViewById(R.id.ll_my_operate).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.ll_edit).performClick();
		PostPingjia form = (PostPingjia) driver.waitFor("PostPingjia", 5000);
		driver.runUntil(1000, null);
		EditText text = form.findViewById(R.id.edit_pingjia);
		assertEquals("早茶虾饺皮薄馅大，周末要排队，建议十点前到，服务员推车很快。", text.getText().toString());
		assertEquals("35", ((EditText) form.findViewById(R.id.edit_price)).getText().toString());
		// The form opens filled with the saved text, price and the review's two pictures.
		assertEquals(2, form.picList.size());

		text.setText("早茶虾饺皮薄馅大，周末要排队，现在工作日十点前去也要等二十分钟。");
		form.overallStarViews[3].performClick();
		form.findViewById(R.id.submit).performClick();
		// With pictures attached, submitting goes through the picture caption screen, whose
		// publish button sends the edit.
		Activity pics = driver.waitFor("PostShopPingjiaPicIntroActivity_New", 5000);
		pics.findViewById(R.id.publish_edited).performClick();
		driver.waitFor("ShopPingjiaSuccess", 5000);
		JSONObject review = driver.api.store.first("reviews", "rid", "8001");
		assertEquals("早茶虾饺皮薄馅大，周末要排队，现在工作日十点前去也要等二十分钟。", review.optString("content"));
		assertEquals(4, review.optInt("best"));
		assertEquals("9101", review.getJSONArray("pics").getJSONObject(0).optString("picid"));
		// Review 8001 is changed in place through the edit request, with the new text and four
		// stars.
		assertTrue(driver.api.requests().contains("dianpu/guestbookEditSave"));
		// its dish, kept, is not counted a second time
		assertEquals("701", review.getJSONArray("cookbook").getJSONObject(0).optString("id"));
		// Dish 701 stays at 12 because the kept dish is not counted again.
		assertEquals(12, driver.api.store.first("cookbooks", "id", "701").optInt("num"));
	}

	/** The device's gallery: the media store answers with the pictures of the given files. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test and the provider instance Robolectric creates see the same list;
		 * photoInGallery clears it first.
		 */
		static final List<String> files = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			// Only the external images URI gets rows: a 1-based id, the file path, "1" and
			// "Camera", placed in the order of the caller's columns. The caller has to ask for
			// exactly four columns, or MatrixCursor rejects the row.
			for (int i = 0; uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && i < files.size(); i++) {
				c.addRow(new Object[] {String.valueOf(i + 1), files.get(i), "1", "Camera"});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a JPEG image.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are ignored; the picker only reads.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A photo in the gallery, and storage mounted and readable as on a phone. */
	static void photoInGallery() throws Exception {
		// Storage is reported as mounted, so the picker lists the gallery.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/hotpot.jpg");
		photo.getParentFile().mkdirs();
		// A solid 1200 by 900 picture saved as a quality-90 JPEG gives the upload a real file to
		// read.
		Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFCC4422);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Gallery.files.clear();
		Gallery.files.add(photo.getPath());
		// Registered under MediaStore.AUTHORITY, so media store queries reach Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// Granted up front, so neither the gallery nor the camera choice stops at a permission
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
	}

	/** Taps the form's add-picture tile and picks 拍照 (0) or 相册 (1) in the dialog it opens. */
	static void addPicture(ProgramDriver driver, PostPingjia form, int choice) {
		GridView grid = form.pushPicGridView;
		// The add-picture tile is the grid's last child; the 300 wait lets its choice dialog
		// appear before an item is clicked.
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.push_pic).performClick();
		driver.runUntil(300, null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
	}

	@Test
	public void aPhotoFromTheGalleryIsUploadedWithTheReviewAndEarnsACoin() throws Exception {
		photoInGallery();
		PostPingjia form = openForm(driver, "1003");
		addPicture(driver, form, 1);
		ImageGridActivity album = (ImageGridActivity) driver.waitFor("ImageGridActivity", 5000);
		driver.runUntil(3000, () -> album.imageAdapter != null);
		album.gridView.getChildAt(0).findViewById(R.id.rl_choose).performClick();
		album.findViewById(R.id.bt).performClick();
		// Waits until picList holds two entries and the first reports state "2"; its record id
		// must then equal the picid of the upload the fake API stored.
		driver.runUntil(5000, () -> form.picList.size() == 2 && "2".equals(form.picList.get(0).getState()));
		JSONObject upload = driver.api.store.all("reviewUploads").get(0);
		assertEquals(form.picList.get(0).getRecordId(), upload.optString("picid"));

		rate(form, 5, 5, 5, 4);
		((EditText) form.findViewById(R.id.edit_pingjia)).setText(TEXT);
		form.findViewById(R.id.submit).performClick();
		Activity pics = driver.waitFor("PostShopPingjiaPicIntroActivity_New", 5000);
		((EditText) pics.findViewById(R.id.desc_edit)).setText("招牌锅底");
		pics.findViewById(R.id.publish_edited).performClick();
		driver.waitFor("ShopPingjiaSuccess", 8000);
		driver.runUntil(1000, null);
		JSONObject picture = driver.api.store.where("reviews", "sid", "1003").get(0).getJSONArray("pics").getJSONObject(0);
		// The posted review keeps the uploaded picture and the caption typed on the caption
		// screen.
		assertEquals(upload.optString("pic"), picture.optString("pic"));
		assertEquals("招牌锅底", picture.optString("comments"));
		// The picture review leaves user 1 with 13 coins, and a dialog is still showing after the
		// success screen.
		assertEquals("13", driver.api.store.first("users", "uid", "1").optString("jinbi"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theCameraChoiceOpensTheCameraWhichHasNoCameraHere() throws Exception {
		photoInGallery();
		PostPingjia form = openForm(driver, "1003");
		addPicture(driver, form, 0);
		MyCamera camera = (MyCamera) driver.waitFor("MyCamera", 5000);
		// The camera is opened with the type "shop_pingjia_new"; Robolectric has no camera, so the
		// screen shows "No camera".
		assertEquals("shop_pingjia_new", camera.getIntent().getStringExtra("type"));
		assertTrue(texts(camera).contains("No camera"));
	}
}

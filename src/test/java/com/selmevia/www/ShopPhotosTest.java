/*
 * Drives the shop-photo screens end to end through a ProgramDriver and checks both what the
 * screens show and the records the fake API store keeps. Each test gets a fresh driver in setUp,
 * and tearDown closes it. openUpload and openAlbum form the shared path. They put a photo in the
 * gallery, sign in, and open shop 1001's album and then its upload screen. From there they tap the
 * grid's add tile, pick the dialog's second item and wait for the image grid's adapter. The tests
 * then choose pictures, post them, and assert on toasts, screen texts and store collections such
 * as reviewUploads and shopPics.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import com.solreTor.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user uploads pictures of a shop from its album. */
@RunWith(RobolectricTestRunner.class)
public class ShopPhotosTest {

	/**
	 * Every click, wait and store lookup in this class goes through this driver, so nothing here
	 * touches the app except through it.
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

	/** The shop's album, then its upload button (上传), as a signed-in user. */
	PostShopPicAct openUpload() throws Exception {
		// The gallery is seeded before anything opens, so the album grid reached later has a photo
		// in its first cell to choose.
		WriteReviewTest.photoInGallery();
		assertTrue(driver.signIn("demo", "demo123"));
		ShopDetailAct shop = ShopDetailTest.openShop(driver, "1001");
		// tap clicks the shop's header image and returns the screen named ShopPicList. The cast
		// fails at once if a different screen came up.
		ShopPicList album = (ShopPicList) ShopDetailTest.tap(driver, shop.findViewById(R.id.img_shop), "ShopPicList");
		album.findViewById(R.id.btn_right).performClick();
		// waitFor gives the upload screen up to 8000 ms. The short runUntil afterwards lets its
		// pending work run before the caller reads its grid.
		PostShopPicAct upload = (PostShopPicAct) driver.waitFor("PostShopPicAct", 8000);
		driver.runUntil(500, null);
		return upload;
	}

	/** The upload grid's add tile, then 相册 in the dialog it opens: the album grid. */
	ImageGridActivity openAlbum(PostShopPicAct upload) {
		GridView grid = upload.picGridView;
		// The add tile is the grid's last cell, so it is found by childCount - 1 rather than by a
		// fixed index.
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.push_pic).performClick();
		driver.runUntil(300, null);
		// clickOnItem(1) picks the second row of the chooser dialog. The album grid is only waited
		// for after this tap.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		ImageGridActivity album = (ImageGridActivity) driver.waitFor("ImageGridActivity", 5000);
		// The grid's adapter is set after the screen appears, so callers must not read gridView
		// children until imageAdapter is non-null. This waits up to 3000 ms for that.
		driver.runUntil(3000, () -> album.imageAdapter != null);
		return album;
	}

	@Test
	public void aPhotoFromTheGalleryIsDescribedAndShowsInTheShopsAlbum() throws Exception {
		PostShopPicAct upload = openUpload();
		ImageGridActivity album = openAlbum(upload);
		// Choosing cell 0 and pressing the confirm button hands the photo back to the upload
		// screen. selectedCount reaching 1 marks that hand-back.
		album.gridView.getChildAt(0).findViewById(R.id.rl_choose).performClick();
		album.findViewById(R.id.bt).performClick();
		driver.runUntil(8000, () -> upload.selectedCount == 1);
		// The first reviewUploads record holds the picid the server gave this photo. It is used
		// below to find the saved shopPics entry.
		JSONObject uploaded = driver.api.store.all("reviewUploads").get(0);

		upload.findViewById(R.id.ll_post).performClick();
		Activity intro = driver.waitFor("PostShopPicIntroActivity", 5000);
		driver.runUntil(500, null);
		assertTrue(MapsTest.texts(intro).containsAll(List.of("添加描述", "菜品", "环境", "菜单")));
		((EditText) intro.findViewById(R.id.desc_edit)).setText("门口");
		intro.findViewById(R.id.ll_type_2).performClick();// 环境
		intro.findViewById(R.id.submit).performClick();
		Activity done = driver.waitFor("ShopPostPicSuccess_New", 8000);
		assertTrue(MapsTest.texts(done).contains("图片上传成功"));
		// The picture is looked up by the picid from the upload step, so the described post must
		// refer to that same file. Tapping ll_type_2 is what led to the stored type 1.
		JSONObject picture = driver.api.store.first("shopPics", "picid", uploaded.getString("picid"));
		assertEquals(List.of("1001", "1", "门口", "demo"), List.of(picture.getString("sid"), picture.getString("type"),
				picture.getString("title"), picture.getString("username")));

		// 查看商家图片 returns to the album; opened again from the shop, it shows the picture
		done.findViewById(R.id.tv_shop_pic).performClick();
		driver.runUntil(500, null);
		// Going back from the album reaches the shop page. Opening the album again from there must
		// list the new description.
		ShopDetailTest.back(driver);
		ShopDetailAct shop = (ShopDetailAct) driver.current();
		ShopPicList again = (ShopPicList) ShopDetailTest.tap(driver, shop.findViewById(R.id.img_shop), "ShopPicList");
		assertTrue(MapsTest.texts(again).contains("门口"));
	}

	@Test
	public void aMerchantAddsAPictureToTheShopsOwnPicturesAndDeletesIt() throws Exception {
		// The merchant flow needs the same gallery photo as the user flow, but it opens its upload
		// screen through the merchant page rather than through openUpload.
		WriteReviewTest.photoInGallery();
		driver.api.store.first("users", "uid", "1").put("extgroupids", "48");// demo runs 海港海鲜酒家 (its claim is checked)
		assertTrue(driver.signIn("demo", "demo123"));
		TabHostAct tabs = (TabHostAct) driver.current();
		tabs.findViewById(R.id.ll_tab_mine).performClick();
		driver.runUntil(2000, null);
		// The Mine tab lives inside the tab host, so its rows are reached through the host's
		// activityManager rather than driver.current().
		tabs.activityManager.getCurrentActivity().findViewById(R.id.ll_mine_dianpuoa).performClick();
		MyDianpuOa oa = (MyDianpuOa) driver.waitFor("MyDianpuOa", 5000);
		// the merchant page's links to its native picture screens
		MyDianpuOa.JsBridge page = (MyDianpuOa.JsBridge) shadowOf(oa.webView).getJavascriptInterface("android");
		// This account does not manage shop 1003, so the picture list opens and then shows the
		// permission toast. back returns to the merchant page before the next bridge call.
		page.skipToPicList("1003", "1");
		driver.waitFor("ShopOaPicList", 5000);
		driver.runUntil(3000, () -> "您没有管理该商家的权限".equals(ShadowToast.getTextOfLatestToast()));
		ShopDetailTest.back(driver);

		page.skipToPostPic("1001", "1");
		// For shop 1001 the bridge opens the merchant upload screen. Its add tile, chooser dialog
		// and album grid are driven the same way as in openAlbum.
		PostShopOaPicAct upload = (PostShopOaPicAct) driver.waitFor("PostShopOaPicAct", 5000);
		GridView grid = (GridView) upload.findViewById(R.id.push_pic_gridview);
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.push_pic).performClick();
		driver.runUntil(300, null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		ImageGridActivity album = (ImageGridActivity) driver.waitFor("ImageGridActivity", 5000);
		driver.runUntil(3000, () -> album.imageAdapter != null);
		album.gridView.getChildAt(0).findViewById(R.id.rl_choose).performClick();
		album.findViewById(R.id.bt).performClick();
		// This screen counts uploads in uploadedCount. Its summary then reads one picture.
		driver.runUntil(8000, () -> upload.uploadedCount == 1);
		assertTrue(MapsTest.texts(upload).contains("1张"));
		upload.findViewById(R.id.ll_post).performClick();
		// Posting finishes the screen, so the toast and the shop's pics array are checked only
		// after isFinishing turns true.
		driver.runUntil(3000, upload::isFinishing);
		assertEquals("传图片成功", ShadowToast.getTextOfLatestToast());
		// JSONArray.toString escapes slashes as \/, so they are turned back before searching for
		// the upload path.
		String own = driver.api.store.first("shops", "sid", "1001").getJSONArray("pics").toString().replace("\\/", "/");
		assertTrue(own, own.contains("app/static/dianpumanage/upload/"));

		page.skipToPicList("1001", "1");
		ShopOaPicList list = (ShopOaPicList) driver.waitFor("ShopOaPicList", 5000);
		// The wait is for more than one row before reading texts. Element 3 of the texts must be
		// the uploader line, which starts with the user name and " | ".
		driver.runUntil(3000, () -> list.listView.getChildCount() > 1);
		assertTrue(MapsTest.texts(list).toString(), MapsTest.texts(list).get(3).startsWith("demo | "));
		// Deleting the first row and confirming must empty shopOaPics and also drop the
		// dianpumanage path from the shop's pics array, so both stores are checked.
		list.listView.getChildAt(0).findViewById(R.id.ll_delete_btn_1).performClick();
		driver.tapInDialog("positive_btn");
		driver.runUntil(3000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, driver.api.store.all("shopOaPics").size());
		assertFalse(driver.api.store.first("shops", "sid", "1001").getJSONArray("pics").toString().contains("dianpumanage"));
	}

	@Test
	public void nothingIsPostedWithoutAPictureNorMoreThanNineAtOnce() throws Exception {
		PostShopPicAct upload = openUpload();
		// Posting with nothing chosen only shows the choose-a-picture toast.
		upload.findViewById(R.id.ll_post).performClick();
		assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());

		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// Nine more JPEGs, shop2 to shop10, are written to the camera folder and added to the fake
		// gallery. Together with the seeded photo, that gives ten cells to try.
		for (int i = 2; i <= 10; i++) {
			File photo = new File(camera, "shop" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				// Each file is a small 60x40 bitmap compressed at JPEG quality 80.
				Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			WriteReviewTest.Gallery.files.add(photo.getPath());
		}
		ImageGridActivity album = openAlbum(upload);
		// Ten taps, 100 ms apart. The tenth is refused with the nine-picture limit toast, and
		// exactly nine stay selected.
		for (int i = 0; i < 10; i++) {
			album.gridView.getChildAt(i).findViewById(R.id.rl_choose).performClick();
			driver.runUntil(100, null);
		}
		assertEquals("单次只能选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(9, album.imageAdapter.selectedItems.size());
		// The save request must never reach the API, since nothing was posted.
		assertFalse(driver.api.requests().contains("dianpu/saveDianpuPic5.8"));
	}
}

package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import com.solreTor.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pictures picked for a web page's file input, viewed in full screen and saved. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

	private ProgramDriver driver;
	/** What the page's file input received, one entry per answer. */
	private final List<Uri[]> received = new ArrayList<>();
	private ZhuantiAct page;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
		// FileProvider keeps the storage roots it read first; each test has storage of its own
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** A web page whose file input is tapped: the picker's choices (拍照, 相册, 文件). */
	AlertDialog tapFileInput() throws Exception {
		WriteReviewTest.photoInGallery();
		Activity top = driver.startToMainTabs(30000);
		top.startActivity(new Intent(top, ZhuantiAct.class).putExtra("url", "http://m.site.example/m/upload.html"));
		page = (ZhuantiAct) driver.waitFor("ZhuantiAct", 5000);
		driver.runUntil(500, null);
		return tapFileInputAgain();
	}

	/** The page's file input tapped (again). */
	AlertDialog tapFileInputAgain() {
		ValueCallback<Uri[]> input = received::add;
		assertTrue(shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, input, null));
		driver.runUntil(300, null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The album grid the picker's 相册 opens, with the gallery's pictures. */
	ImageGridActivity openAlbum(AlertDialog choices) {
		shadowOf(choices).clickOnItem(1);
		ImageGridActivity album = (ImageGridActivity) driver.waitFor("ImageGridActivity", 5000);
		driver.runUntil(3000, () -> album.imageAdapter != null);
		return album;
	}

	/** As the system does when a screen started for a result closes: the page gets the result. */
	void returnResult(ImageGridActivity album) {
		shadowOf(page).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		driver.runUntil(500, null);
	}

	@Test
	public void aGalleryPictureChosenInFullScreenGoesToTheWebPagesFileInput() throws Exception {
		AlertDialog choices = tapFileInput();
		assertEquals(List.of("拍照", "相册", "文件"), List.of(shadowOf(choices).getItems()));
		ImageGridActivity album = openAlbum(choices);
		assertTrue(MapsTest.texts(album).contains("所有图片"));
		album.gridView.getChildAt(0).findViewById(com.airbnb.lottie.R.id.image).performClick();
		Activity full = driver.waitFor("ImageFullScreenChooseActivity_New", 5000);
		full.findViewById(R.id.rl_choose).performClick();
		assertTrue(MapsTest.texts(full).contains("完成(1)"));
		full.findViewById(R.id.tv_complete).performClick();
		assertTrue(album.isFinishing() && full.isFinishing());
		returnResult(album);
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/hotpot.jpg");
		assertEquals(Uri.fromFile(photo), received.get(0)[0]);
	}

	@Test
	public void theFileInputTakesOnePictureAndGetsNothingWhenThePickerIsLeft() throws Exception {
		AlertDialog choices = tapFileInput();
		ImageGridActivity album = openAlbum(choices);
		album.gridView.getChildAt(0).findViewById(com.airbnb.lottie.R.id.image).performClick();
		Activity full = driver.waitFor("ImageFullScreenChooseActivity_New", 5000);
		full.findViewById(R.id.tv_complete).performClick();
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		full.finish();
		driver.runUntil(300, null);

		// a single file input: a second picture is refused
		WriteReviewTest.Gallery.files.add(WriteReviewTest.Gallery.files.get(0));
		album.finish();
		driver.runUntil(300, null);
		album = openAlbum(tapFileInputAgain());
		album.gridView.getChildAt(0).findViewById(R.id.rl_choose).performClick();
		album.gridView.getChildAt(1).findViewById(R.id.rl_choose).performClick();
		driver.runUntil(100, null);
		assertEquals("单次只能选择1张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(1, album.imageAdapter.selectedItems.size());

		// the picker closed without a choice: the input is told there is none
		album.finish();
		driver.runUntil(300, null);
		tapFileInputAgain().cancel();
		driver.runUntil(300, null);
		assertNull(received.get(received.size() - 1));
	}

	@Test
	public void aThreadsPictureIsViewedInFullScreenAndSavedToTheGallery() throws Exception {
		Activity top = driver.startToMainTabs(30000);
		top.startActivity(new Intent(top, ForumDetail.class).putExtra("tid", "105"));
		ForumDetail thread = (ForumDetail) driver.waitFor("ForumDetail", 5000);
		driver.runUntil(500, null);
		// the thread page tells the screen its pictures, then a tap on the second one
		ForumDetail.JsBridge page = (ForumDetail.JsBridge) shadowOf(thread.mFaceBookView).getJavascriptInterface("android");
		page.setPicInfo("http://app.example/forum/attach/3011.jpg##11|http://app.example/forum/attach/3012.jpg##12");
		page.clickPic("http://app.example/forum/attach/3012.jpg", "12");
		ViewPicsFullScreenActivity full = (ViewPicsFullScreenActivity) driver.waitFor("ViewPicsFullScreenActivity", 5000);
		driver.runUntil(1000, null);
		assertEquals(1, full.viewPager.getCurrentItem());
		full.findViewById(R.id.ll_pre_img).performClick();
		assertEquals(0, full.viewPager.getCurrentItem());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		full.findViewById(R.id.ll_download).performClick();
		driver.runUntil(3000, () -> ShadowToast.getTextOfLatestToast().startsWith("图片已保存至"));
		assertEquals("图片已保存至Pictures/SelmeVia.com/", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(full.getContentResolver()).getInsertStatements().stream()
				.anyMatch(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
	}
}

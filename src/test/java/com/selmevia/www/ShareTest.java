/*
 * Drives a signed-in session to one review on the more-shops page and tries each share-sheet entry
 * in turn. The chat entry only shows a toast, the text-message entry starts an smsto intent with
 * the shop name and link, and copy-link fills the clipboard. The poster entry opens a detail
 * screen whose own sheet saves an image to the media store. The helpers work as a pair: row finds
 * a list child by its visible text, and share taps that child's share button and then an entry of
 * the newest popup window.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a review (WeChat, SMS, copy link) and saving its poster with the QR code. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * A new driver is built in setUp and closed in tearDown, so screens and server state do not
	 * carry over from one test to the next.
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

	/** The row of a list that shows the text. */
	static View row(ViewGroup list, String text) {
		// Only the children that are currently laid out are scanned, so a row scrolled out of view
		// is not found and the call fails, listing the texts it did see.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (ProgramDriver.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text + " in " + ProgramDriver.visibleTexts(list));
	}

	/** Taps the share button of the row and then an entry of the share sheet it opens. */
	static void share(View row, int entry) {
		row.findViewById(R.id.ll_share).performClick();
		// The sheet is taken to be the application's most recently shown popup, so this relies on
		// the button click opening it before the method returns.
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sheet.getContentView().findViewById(entry).performClick();
	}

	@Test
	public void aReviewIsSharedByTextMessageAndLinkAndItsPosterIsSaved() {
		assertTrue(driver.signIn("demo", "demo123"));
		Activity top = driver.current();
		top.startActivity(new Intent(top, ShopHomeMore.class));
		ShopHomeMore home = (ShopHomeMore) driver.waitFor("ShopHomeMore", 5000);
		com.view.ShopMorePingjiaListView eat = home.reviewPageList.get(0);
		// Waits until the first review tab has records, because row reads the laid-out list and
		// would fail on an empty one.
		driver.runUntil(5000, () -> eat.records.size() > 0);
		View review = row(eat.listView, "Kevin");

		share(review, R.id.rl_wechat);
		assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());

		share(review, R.id.rl_sms);
		// peek reads the started intent without taking it off the shadow's queue.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertEquals("海港海鲜酒家 https://dp.localshops.example/item-1001.html", sms.getStringExtra("sms_body"));
		// With no stop condition, this lets queued work run for 500 ms before the next tap, so the
		// next toast check reads a fresh toast.
		driver.runUntil(500, null);

		share(review, R.id.rl_copy_link);
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("https://dp.localshops.example/item-1001.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功，可以发给你的好友了", ShadowToast.getTextOfLatestToast());
		driver.runUntil(500, null);

		// the poster (生成画报) with the review and the QR code, saved to the gallery
		share(review, R.id.rl_huabao);
		Activity poster = driver.waitFor("ShopPingjiaDetail", 5000);
		driver.runUntil(3000, () -> MapsTest.texts(poster).contains("TA在大温点评已累计发布了1条点评"));
		// Storage is marked mounted and the image-read permission is granted before save is
		// tapped, so the save runs with both conditions in place.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		poster.findViewById(R.id.tv_share).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(List.of("取消", "微信", "朋友圈", "保存"), ProgramDriver.visibleTexts(sheet.getContentView()));
		sheet.getContentView().findViewById(R.id.rl_save).performClick();
		driver.runUntil(1000, null);
		assertEquals("图片已保存至Pictures/SelmeVia.com/", ShadowToast.getTextOfLatestToast());
		// The saved file is checked on the content resolver: at least one insert must target the
		// external images collection.
		assertTrue(shadowOf(poster.getContentResolver()).getInsertStatements().stream()
				.anyMatch(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
	}
}

/*
 * Drives the shell's developer test screens through a ProgramDriver: each test starts the program
 * at its main tabs, launches one screen by explicit intent and checks its labels, its toasts and
 * what reached the driver's fake API store. JUnit runs setUp before and tearDown after every test,
 * so each test builds its own driver and closes it.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The developer test screens of the shell (web page, edit, page opener, upload, picture). */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

	private ProgramDriver driver;
	/**
	 * The activity returned by startToMainTabs; open() launches every screen from it.
	 */
	private Activity from;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
		from = driver.startToMainTabs(30000);
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/**
	 * Starts the screen from the main-tabs activity, then waits for an activity whose class simple
	 * name matches, so callers can cast the result to the class they asked for.
	 */
	private Activity open(Class<? extends Activity> screen) {
		from.startActivity(new Intent(from, screen));
		return driver.waitFor(screen.getSimpleName(), 5000);
	}

	@Test
	public void theTestPageShowsTheNewestTextAndItsEditorSavesIt() throws Exception {
		TestWebviewAct page = (TestWebviewAct) open(TestWebviewAct.class);
		// The page fills its labels once its data has loaded; a non-null id marks that point, so
		// the labels are read only after it.
		driver.runUntil(5000, () -> page.id != null);
		assertEquals("标题:测试标题", page.titleView.getText().toString());
		assertEquals("内容:第一行\n第二行", page.contentView.getText().toString());

		page.editButton.performClick();
		TestWebviewActEdit edit = (TestWebviewActEdit) driver.waitFor("TestWebviewActEdit", 5000);
		assertEquals("测试标题", edit.titleEdit.getText().toString());
		// An empty title is refused with the toast "标题不能为空". The toast is read only after saving
		// turns false, once the save round has finished.
		edit.titleEdit.setText("");
		edit.saveButton.performClick();
		driver.runUntil(5000, () -> !edit.saving);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		edit.titleEdit.setText("改过的标题");
		edit.saveButton.performClick();
		driver.runUntil(5000, () -> !edit.saving);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The saved title must reach row id "1" of magicStrings as in_text, showing the edit
		// passed through the API and not just the screen.
		assertEquals("改过的标题", driver.api.store.first("magicStrings", "id", "1").getString("in_text"));
	}

	@Test
	public void thePageOpenerNeedsAnAddress() {
		Activity opener = open(TestZhuantiAct.class);
		TextView address = opener.findViewById(R.id.edit_title);
		// A blank address of spaces counts as missing and raises "请输入url".
		address.setText("  ");
		opener.findViewById(R.id.tv_save).performClick();
		assertEquals("请输入url", ShadowToast.getTextOfLatestToast());
		address.setText("https://c.site.example/m/publish-4/115.html");
		opener.findViewById(R.id.tv_save).performClick();
		// A real address opens PersonWebviewAct with the address unchanged in its url extra.
		Activity page = driver.waitFor("PersonWebviewAct", 5000);
		assertEquals("https://c.site.example/m/publish-4/115.html", page.getIntent().getStringExtra("url"));
	}

	@Test
	public void theUploadTestPostsItsFormAndCountsOnlyAnswersCarryingItsCodes() {
		Activity upload = open(TestUploadPic.class);
		// The form is posted on open; the count label is read only after that request is logged
		// and the label has text.
		driver.runUntil(5000, () -> driver.api.requests().contains("dianpu/uploadPicSave"));
		TextView total = upload.findViewById(R.id.tv_total_num);
		driver.runUntil(5000, () -> total.length() > 0);
		assertTrue(driver.api.requests().contains("dianpu/uploadPicSave"));
		// One counted answer and no failures.
		assertEquals("1", total.getText().toString());
		assertEquals("0", ((TextView) upload.findViewById(R.id.tv_fail_num)).getText().toString());
	}

	@Test
	public void thePictureTestShowsTheDecodedPicture() {
		Activity pic = open(TestBase64PicAct.class);
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) pic.findViewById(R.id.img)).getDrawable();
		assertEquals(85, shown.getBitmap().getWidth());
		assertEquals(30, shown.getBitmap().getHeight());
	}
}

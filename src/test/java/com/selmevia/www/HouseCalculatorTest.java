package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The house loan calculator, the app's bundled page in a web view. No screen of the app
 * opens HouseCalculator; the test starts it from the main tabs with the plain Intent its code
 * reads. The page computes in its own script, which the web view here does not run.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseCalculatorTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void theCalculatorLoadsTheBundledPageWithTheReadersParametersAndCloses() throws Exception {
		driver.startToMainTabs(30000);
		assertTrue(driver.signIn("demo", "demo123"));
		Activity tabs = driver.current();
		tabs.startActivity(new Intent(tabs, HouseCalculator.class));
		HouseCalculator calculator = (HouseCalculator) driver.waitFor("HouseCalculator", 5000);
		assertEquals("房贷计算器", calculator.titleText.getText().toString());

		String url = shadowOf(calculator.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/housecalculator/daikuan.html?packagename=com.selmevia.www&"));
		String session = new app.util.PrefsStore(calculator).get("userSessionID");
		assertTrue(url, url.contains("&sessionid=" + session + "&useruid=1&"));
		String page;
		try (InputStream in = calculator.getAssets().open("housecalculator/daikuan.html")) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page.contains("<title>房贷计算器</title>") && page.contains("function calculate()"));

		calculator.leftButton.performClick();
		assertTrue(calculator.isFinishing());
	}
}

/*
 * Checks the weather screen opened from the home tab's weather button: how it shows the served
 * forecast, its future-days list and share link, and how it caches the forecast in PrefsStore
 * under tianqi_data, with a timestamp under tianqi_data_last_time. Requests to "public/weather"
 * are counted from the driver's request log, so a test can tell whether opening the screen asked
 * the server again or used the cache.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import app.util.PrefsStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The weather forecast of the home tab's weather chip. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/**
	 * Reaches TabHome as the current activity of TabHostAct's activityManager, taps its weather
	 * button and waits for the weather screen.
	 */
	private TianqiYubao openWeather() {
		TabHome home = (TabHome) ((TabHostAct) driver.startToMainTabs(30000)).activityManager.getCurrentActivity();
		home.btn_tianqi.performClick();
		return (TianqiYubao) driver.waitFor("TianqiYubao", 5000);
	}

	/**
	 * Counts only "public/weather" entries; comparing the count before and after a step shows how
	 * many requests that step made.
	 */
	private long asked() {
		return driver.api.requests().stream().filter("public/weather"::equals).count();
	}

	@Test
	public void theForecastShowsTheServedWeatherAndItsDaysOpenInTheFutureList() throws Exception {
		TianqiYubao weather = openWeather();
		driver.runUntil(5000, () -> !weather.futureWeathers.isEmpty());
		// The screen's own cache is read back as the reference, so the checks follow whatever the
		// fake API served rather than fixed values.
		JSONObject served = new JSONObject(new PrefsStore(weather).get("tianqi_data"));
		JSONObject now = served.getJSONObject("resultCondition").getJSONObject("data").getJSONObject("condition");
		assertEquals(now.getString("condition"), weather.todayWeatherText.getText().toString());
		// The wind line joins direction, level, "级 湿度", humidity and "%"; for example windDir
		// "东风", windLevel "3" and humidity "60" read "东风3级 湿度60%".
		assertEquals(now.getString("windDir") + now.getString("windLevel") + "级 湿度" + now.getString("humidity") + "%",
				weather.todayWindText.getText().toString());
		// the current temperature is drawn in digit pictures, each told apart from the others
		java.util.Set<Integer> digits = new java.util.HashSet<>();
		for (int picture : weather.tempDrawables) {
			// Masking each channel of the top-left pixel with 0xF0 drops the low four bits, so
			// small encoding shifts do not split one colour; ten distinct results show that the
			// ten digit pictures differ.
			digits.add(javax.imageio.ImageIO.read(weather.getResources().openRawResource(picture)).getRGB(0, 0) & 0xF0F0F0);
		}
		assertEquals(10, digits.size());

		weather.findViewById(R.id.ll_future_temp).performClick();
		Activity future = driver.waitFor("TianqiFutureTemp", 5000);
		ListView days = future.findViewById(R.id.listview);
		JSONArray forecast = served.getJSONArray("resultWeather");
		assertEquals(forecast.length(), days.getAdapter().getCount());
		// Index 1 is tomorrow, matching the list's second row.
		JSONObject tomorrow = forecast.getJSONObject(1);
		String[] date = tomorrow.getString("predictDate").split("-");
		java.util.List<String> row = ProgramDriver.visibleTexts(days.getChildAt(1));
		// getValue() gives 1 for Monday through 7 for Sunday, so subtracting 1 indexes the seven
		// characters; a Wednesday gives 3, index 2, "星期三".
		String week = "星期" + "一二三四五六日".charAt(java.time.LocalDate.parse(tomorrow.getString("predictDate")).getDayOfWeek().getValue() - 1);
		assertEquals(java.util.Arrays.asList(week, date[1] + "/" + date[2], tomorrow.getString("conditionDay"),
				tomorrow.getString("tempDay") + "℃"), row.subList(0, 4));

		// shared as the weather page's link
		future.findViewById(R.id.btn_right).performClick();
		// The share menu is the application's latest popup window; its copy-link entry puts the
		// page's link on the clipboard.
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.rl_copy_link).performClick();
		android.content.ClipboardManager clip = (android.content.ClipboardManager) future.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals("https://www.news-portal.example/weather/mobile.php", clip.getText().toString());
	}

	@Test
	public void aFreshCacheIsShownWithoutAskingAFailedRefreshOffersARetryAndNoWeatherAtAllCloses() throws Exception {
		TianqiYubao weather = openWeather();
		driver.runUntil(5000, () -> !weather.futureWeathers.isEmpty());
		// Finishing the first screen makes the next tap create a new instance that has to load
		// from the cache.
		weather.finish();
		PrefsStore prefs = new PrefsStore(weather);
		TabHome home = (TabHome) ((TabHostAct) driver.current()).activityManager.getCurrentActivity();

		long before = asked();
		home.btn_tianqi.performClick();
		TianqiYubao cached = (TianqiYubao) driver.waitFor("TianqiYubao", 5000);
		// Passing no condition only lets time pass, giving a cached open the chance to send any
		// request before the count is compared.
		driver.runUntil(1000, null);
		assertEquals(before, asked());
		assertTrue(cached.updateTimeText.getText().toString().endsWith("更新"));
		cached.finish();

		// older than 15 minutes: asked again; the server fails, the cached weather stays
		prefs.put("tianqi_data_last_time", String.valueOf(System.currentTimeMillis() - 16 * 60 * 1000L));
		// The served weather is kept so it can be restored later; loading an empty weather object
		// makes the next refresh fail.
		JSONObject days = driver.api.store.object("weather");
		driver.api.store.load("{\"weather\": {}}");
		home.btn_tianqi.performClick();
		TianqiYubao stale = (TianqiYubao) driver.waitFor("TianqiYubao", 5000);
		// A failed refresh changes the update label to the retry text while the cached forecast
		// stays on screen.
		driver.runUntil(5000, () -> stale.updateTimeText.getText().toString().equals("更新失败，重试"));
		assertEquals(cached.todayWeatherText.getText().toString(), stale.todayWeatherText.getText().toString());
		// With the weather restored, tapping the label retries exactly once and shows "刚刚更新".
		driver.api.store.load(new JSONObject().put("weather", days).toString());
		before = asked();
		stale.updateTimeText.performClick();
		driver.runUntil(5000, () -> stale.updateTimeText.getText().toString().equals("刚刚更新"));
		assertEquals(before + 1, asked());
		stale.finish();

		// With the cache emptied and the server failing, there is nothing to show: the screen
		// raises "暂无天气数据" and closes, leaving TabHostAct current.
		prefs.put("tianqi_data", "");
		driver.api.store.load("{\"weather\": {}}");
		home.btn_tianqi.performClick();
		driver.runUntil(5000, () -> "暂无天气数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("TabHostAct", driver.current().getClass().getSimpleName());
	}
}

/*
 * Checks AppUtils rules that lists and detail screens use. These are relative-time labels, star
 * drawables for a rating, distance in metres, post-rate limits kept in PrefsStore, permanently
 * blocking an ad, and where ad and URL links lead. Each test gets a fresh ProgramDriver. Expected
 * times are built in the America/Vancouver zone, so day labels follow that zone's midnight.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import app.util.PrefsStore;

import com.selmevia.www.AdDetailAct;
import com.selmevia.www.ProgramDriver;
import com.selmevia.www.R;
import com.selmevia.www.ShopShangou;
import com.selmevia.www.TabHostAct;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules of AppUtils that the lists and detail screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	private static long at(ZonedDateTime t) {
		return t.toInstant().toEpochMilli();
	}

	@Test
	public void listTimesCountHoursTodayThenDaysThenShowTheDate() {
		// now is read once, while AppUtils reads the clock again. Each offset therefore keeps a
		// margin, such as two hours plus a minute for 2小时前, so the label cannot change between the
		// two readings.
		long now = System.currentTimeMillis(), minute = 60000, hour = 60 * minute;
		ZonedDateTime today = ZonedDateTime.now(ZoneId.of("America/Vancouver")).truncatedTo(ChronoUnit.DAYS);
		// Yesterday's label is checked at midnight, and the day counts at noon, so none of those
		// checks sits on a day boundary.
		ZonedDateTime noon = today.plusHours(12);
		// A time of 0 gives an empty label.
		assertEquals("", AppUtils.formatTimeAgo(0));
		assertEquals("刚刚", AppUtils.formatTimeAgo(now - 10 * minute));
		assertEquals("2小时前", AppUtils.formatTimeAgo(now - 2 * hour - minute));
		assertEquals("昨天", AppUtils.formatTimeAgo(at(today.minusDays(1))));
		assertEquals("前天", AppUtils.formatTimeAgo(at(noon.minusDays(2))));
		assertEquals("4天前", AppUtils.formatTimeAgo(at(noon.minusDays(4))));
		// Dates beyond the day range are shown as yyyy/MM/dd.
		assertEquals("2020/03/05", AppUtils.formatTimeAgo(at(ZonedDateTime.of(2020, 3, 5, 12, 0, 0, 0, today.getZone()))));
		// the short form: a minute at least, days for a month; the long form: seconds, months, years
		assertEquals("1分钟前", AppUtils.formatTimeAgoShort(now - 20000));
		assertEquals("5分钟前", AppUtils.formatTimeAgoShort(now - 5 * minute - 1000));
		assertEquals("20天前", AppUtils.formatTimeAgoShort(at(noon.minusDays(20))));
		// The long form counts months and years, for example 100 days giving 3月前 and 800 days 2年前.
		assertEquals("3月前", AppUtils.formatTimeAgoLong(at(noon.minusDays(100))));
		assertEquals("2年前", AppUtils.formatTimeAgoLong(at(noon.minusDays(800))));
	}

	/**
	 * Builds five ImageViews and applies setStarRatingHalf. It then reads back the resource each
	 * background was created from and strips the shop_pingjia_star_ prefix, leaving only the
	 * colour and half marks.
	 */
	private static List<String> stars(String rating) {
		Context c = RuntimeEnvironment.getApplication();
		ImageView[] views = new ImageView[5];
		for (int i = 0; i < 5; i++) {
			views[i] = new ImageView(c);
		}
		AppUtils.setStarRatingHalf(views, rating);
		List<String> names = new ArrayList<>();
		for (ImageView v : views) {
			int id = shadowOf(v.getBackground()).getCreatedFromResId();
			names.add(c.getResources().getResourceEntryName(id).replace("shop_pingjia_star_", ""));
		}
		return names;
	}

	@Test
	public void ratingsShowHalfStarsInTheColourOfTheirLevel() {
		// Colour follows the level: yellow up to 3, orange for 3.5 and 4, orange_2 for 4.5, red
		// for 5. A negative or empty rating gives five gray stars.
		assertEquals(List.of("yellow", "yellow", "yellow_half", "gray", "gray"), stars("2.5"));
		assertEquals(List.of("yellow", "yellow", "yellow", "gray", "gray"), stars("3"));
		assertEquals(List.of("orange", "orange", "orange", "orange_half", "gray"), stars("3.5"));
		assertEquals(List.of("orange", "orange", "orange", "orange", "gray"), stars("4.0"));
		assertEquals(List.of("orange_2", "orange_2", "orange_2", "orange_2", "orange_half_2"), stars("4.5"));
		assertEquals(List.of("red", "red", "red", "red", "red"), stars("5"));
		assertEquals(List.of("gray", "gray", "gray", "gray", "gray"), stars("-2"));
		assertEquals(List.of("gray", "gray", "gray", "gray", "gray"), stars(""));
		// shops are sorted by distance in metres: downtown Vancouver to Richmond centre
		assertEquals(12944, AppUtils.calcDistanceMeters(49.2827, -123.1207, 49.1666, -123.1336), 10);
	}

	@Test
	public void infoPostsAreLimitedToOneAMinuteAndTenAnHour() {
		Application app = RuntimeEnvironment.getApplication();
		PrefsStore prefs = new PrefsStore(app);
		// Backdates the last post's minute mark by 61 s, just past one minute, without waiting.
		Runnable minutePasses = () -> prefs.put("per_yp_post_time_minute", "" + (System.currentTimeMillis() - 61000));
		assertEquals("", AppUtils.getPostLimitMessage(app));
		AppUtils.recordPostAttempt(app);
		assertEquals("一分钟内只能发布一条信息", AppUtils.getPostLimitMessage(app));
		minutePasses.run();
		assertEquals("", AppUtils.getPostLimitMessage(app));
		// Nine more attempts make ten within the hour. Even once the minute has passed, the hourly
		// limit is then reported.
		for (int i = 0; i < 9; i++) {
			AppUtils.recordPostAttempt(app);
		}
		minutePasses.run();
		assertEquals("一小时内只能发布10条信息", AppUtils.getPostLimitMessage(app));
		// an hour after the first of them the count starts again
		prefs.put("per_yp_post_time_hour", "" + (System.currentTimeMillis() - 3601000));
		assertEquals("", AppUtils.getPostLimitMessage(app));
		AppUtils.recordPostAttempt(app);
		assertEquals("1", prefs.get("per_yp_post_count_hour"));
	}

	private AdDetailAct openAd(Activity from, String adId) {
		from.startActivity(new Intent(from, AdDetailAct.class).putExtra("adId", adId));
		// driver.started holds references to started activities, newest last. The wait ends when
		// the newest one is an AdDetailAct.
		driver.runUntil(5000, () -> driver.started.get(driver.started.size() - 1).get() instanceof AdDetailAct);
		return (AdDetailAct) driver.started.get(driver.started.size() - 1).get();
	}

	@Test
	public void aBlockedAdClosesAndStaysClosedWhileOthersOpen() {
		Activity tabs = driver.startToMainTabs(30000);
		AdDetailAct ad = openAd(tabs, "5101");
		ad.btnMoreShow.performClick();
		ad.moreMenu.getContentView().findViewById(R.id.pingbi).performClick();
		// tapInDialog returns true when it found and tapped the dialog's positive button.
		assertTrue(driver.tapInDialog("positive_btn"));
		assertEquals("您已永久屏蔽该内容，内容无法展示", ShadowToast.getTextOfLatestToast());
		assertTrue(ad.isFinishing());
		// Clears the toast, so the assertion after reopening proves the reopened ad showed its
		// own.
		ShadowToast.reset();
		// Reopening 5101 finishes at once, while 5102 stays open, so the block holds per ad id.
		assertTrue(openAd(tabs, "5101").isFinishing());
		assertEquals("您已永久屏蔽该内容，内容无法展示", ShadowToast.getTextOfLatestToast());
		assertFalse(openAd(tabs, "5102").isFinishing());
	}

	@Test
	public void adsWithoutLinkOpenTheirRecordAndOrderLinksTheShopOrTheShopTab() {
		TabHostAct tabs = (TabHostAct) driver.startToMainTabs(30000);
		Application app = RuntimeEnvironment.getApplication();
		// Type 4 with an id opens ShopDetailAct with sid, and type 3 passes the id as tid. Type 1
		// with no link only shows a toast.
		AppUtils.openAd(tabs, "4", "1001", "");
		Intent shop = shadowOf(app).getNextStartedActivity();
		assertTrue(shop.getComponent().getClassName().endsWith(".ShopDetailAct"));
		assertEquals("1001", shop.getStringExtra("sid"));
		AppUtils.openAd(tabs, "3", "102", null);
		assertEquals("102", shadowOf(app).getNextStartedActivity().getStringExtra("tid"));
		AppUtils.openAd(tabs, "1", "", "");
		assertEquals("无广告链接", ShadowToast.getTextOfLatestToast());
		// an order link opens the shop's order page on the flash-order site, without a shop the shop tab
		AppUtils.openAd(tabs, "1", "", "http://www.site.example/m/ad.html?orderSupport=yes&shopId=88");
		assertEquals("http://order.shop.example/m/shop-88.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		// Without a shopId, no activity is started; the main tabs switch to ShopShangou.
		AppUtils.openUrl(tabs, "http://www.site.example/m/ad.html?orderSupport=yes");
		driver.runUntil(500, null);
		assertTrue(tabs.activityManager.getCurrentActivity() instanceof ShopShangou);
		// redirectlist=1 opens ShangouList and passes the full URL unchanged.
		AppUtils.openUrl(tabs, "http://www.site.example/m/list.html?redirectlist=1&cat=2");
		Intent list = shadowOf(app).getNextStartedActivity();
		assertTrue(list.getComponent().getClassName().endsWith(".ShangouList"));
		assertEquals("http://www.site.example/m/list.html?redirectlist=1&cat=2", list.getStringExtra("url"));
	}
}

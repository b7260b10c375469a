/*
 * Tests the screens built around a Google map: the ad form's place picker MyGoogleMap, the Places
 * suggestions in the form's address field, the shop map and a shop's directions. Google Play
 * services are not present under Robolectric, so the maps show NO_PLAY_SERVICES and the assertions
 * look at the address texts, buttons and toasts around them. Device positions are fed in through
 * TabHostAct.saveLocation. Only the first test replaces the device geocoder with
 * ShadowDeviceGeocoder, whose static found list it sets before the app looks up a place.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.widget.ListView;

import java.util.List;
import java.util.Locale;

import app.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Shops on a Google map, and a place picked on the map or by Places autocomplete. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	/**
	 * The exact text the map screens show in place of the map; assertions match it among the
	 * visible texts.
	 */
	static final String NO_PLAY_SERVICES = "SelmeVia won't run without Google Play services, which are not supported by your device.";

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	static List<String> texts(Activity a) {
		return ProgramDriver.visibleTexts(a.getWindow().getDecorView());
	}

	/** The main tabs with the device's location at the point, stored as the location updates do. */
	TabHostAct tabsAt(double latitude, double longitude) {
		TabHostAct tabs = (TabHostAct) driver.startToMainTabs(30000);
		Location here = new Location("fused");
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// Callers that need the city then wait for locationCityId to change in PrefsStore.
		tabs.saveLocation(here);
		return tabs;
	}

	/** The person-ad form (goods), reached through the native publish chooser. */
	PostPerInfosActivity openAdForm(Activity from) {
		from.startActivity(new Intent(from, ChoosePostTypeAct.class));
		// The chooser's rl1 entry, then the first row of its sub-types, leads to the goods ad
		// form.
		driver.waitFor("ChoosePostTypeAct", 5000).findViewById(R.id.rl1).performClick();
		ChoosePostSubTypeAct sorts = (ChoosePostSubTypeAct) driver.waitFor("ChoosePostSubTypeAct", 5000);
		sorts.listView.performItemClick(null, 0, 0);
		PostPerInfosActivity form = (PostPerInfosActivity) driver.waitFor("PostPerInfosActivity", 8000);
		driver.runUntil(500, null);
		return form;
	}

	/** The form's map picker, once it has asked for the address of the stored location. */
	MyGoogleMap openPicker(PostPerInfosActivity form) {
		form.locationLayout.performClick();
		MyGoogleMap map = (MyGoogleMap) driver.waitFor("MyGoogleMap", 5000);
		// The progress bar hides once the picker's lookup ends, so tvAddress is not read in the
		// middle of it.
		driver.runUntil(3000, () -> map.progressBar.getVisibility() != android.view.View.VISIBLE);
		return map;
	}

	/** The device's geocoder: it names the city that the test gives for every place. */
	@Implements(Geocoder.class)
	public static class ShadowDeviceGeocoder {
		/**
		 * Volatile so that a lookup on another thread sees the list the test set; it starts empty.
		 */
		static volatile List<Address> found = List.of();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and maxResults and returns the same list every time.
			return found;
		}
	}

	static void deviceGeocoderFinds(String city) {
		// One address with the city as locality and country code CA.
		Address found = new Address(Locale.CANADA);
		found.setLocality(city);
		found.setCountryCode("CA");
		ShadowDeviceGeocoder.found = List.of(found);
	}

	@Test
	@Config(shadows = ShadowDeviceGeocoder.class)
	public void theMapPickerAndThePlacesAutocompleteFillTheAdFormsAddress() {
		deviceGeocoderFinds("Vancouver");
		TabHostAct tabs = tabsAt(49.2828, -123.1185);
		PrefsStore prefs = new PrefsStore(tabs);
		// The stored position resolves to city id 5 and takes its name from the geocoder shadow.
		driver.runUntil(2000, () -> "5".equals(prefs.get("locationCityId")));
		assertEquals("Vancouver", prefs.get("locationCity"));
		PostPerInfosActivity form = openAdForm(tabs);
		// the first opening asks the server's geocoder, the second takes the stored address and area
		for (int opening = 1; opening <= 2; opening++) {
			// Resetting to -1 before each opening shows that every submit sets 5 again.
			form.categoryId = "-1";
			MyGoogleMap map = openPicker(form);
			// the map needs Google Play services, absent here
			assertTrue(texts(map).containsAll(List.of("地图选点", NO_PLAY_SERVICES, "701 W Georgia St")));
			map.tvSubmit.performClick();
			driver.runUntil(1000, map::isDestroyed);
			assertEquals("701 W Georgia St", form.addressInput.getText().toString());
			assertEquals("Vancouver", form.cityLabel.getText().toString());
			// The message names the opening that failed.
			assertEquals("opening " + opening, "5", form.categoryId);
		}
		// after the device moves, the picker looks up the new place, not the old address
		deviceGeocoderFinds("Richmond");
		Location moved = new Location("fused");
		moved.setLatitude(49.1666);
		moved.setLongitude(-123.1366);
		tabs.saveLocation(moved);
		// The new position resolves to city id 4.
		driver.runUntil(2000, () -> "4".equals(prefs.get("locationCityId")));
		MyGoogleMap map = openPicker(form);
		assertEquals("6551 No. 3 Rd", map.tvAddress.getText().toString());
		map.finish();
		driver.runUntil(300, null);

		// typing in the address field suggests Places' addresses; one chosen fills address and city
		form.addressInput.setText("6551 no");
		// The suggestions are ready once the adapter's predictions list is no longer null.
		driver.runUntil(2000, () -> form.placesAdapter.predictions != null);
		assertEquals("6551 No. 3 Rd", form.placesAdapter.getItem(0).getPrimaryText(null).toString());
		// Calls the field's listener directly with position 0, the first suggestion.
		form.addressInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
		driver.runUntil(2000, () -> "Richmond".equals(form.cityLabel.getText().toString()));
		assertEquals("6551 No. 3 Rd", form.addressInput.getText().toString());
	}

	@Test
	public void thePickerRefusesAPlaceWithoutACanadianAddress() {
		// Each row holds a latitude, a longitude and the text the picker must show for them; in
		// every case the submit is refused with the same toast.
		String[][] places = {
				{"0", "0", "GPS定位失败，请检查手机是否开启后再次重试"},
				{"47.6206", "-122.3492", "非加拿大地址请重新选择"},
				{"49.5", "-123.5", "获取地址失败"}};
		// Without the geocoder shadow, the three cases rest on the app's own lookups.
		TabHostAct tabs = (TabHostAct) driver.startToMainTabs(30000);
		PostPerInfosActivity form = openAdForm(tabs);
		for (String[] p : places) {
			Location here = new Location("fused");
			here.setLatitude(Double.parseDouble(p[0]));
			here.setLongitude(Double.parseDouble(p[1]));
			tabs.saveLocation(here);
			MyGoogleMap map = openPicker(form);
			assertEquals(p[2], map.tvAddress.getText().toString());
			map.tvSubmit.performClick();
			// The row's expected text serves as the message, so a failure names the case.
			assertEquals(p[2], "请选择正确的地址", ShadowToast.getTextOfLatestToast());
			map.finish();
			driver.runUntil(300, null);
		}
		// None of the refused places reached the form.
		assertEquals("", form.addressInput.getText().toString());
	}

	@Test
	public void theShopMapOpensWithoutGooglePlayServicesAndItsFiltersSaySo() {
		TabHostAct tabs = tabsAt(49.2828, -123.1185);
		tabs.startActivity(new Intent(tabs, ShopHome.class));
		driver.waitFor("ShopHome", 5000).findViewById(R.id.btn_right).performClick();
		MyGoogleMapShop map = (MyGoogleMapShop) driver.waitFor("MyGoogleMapShop", 5000);
		driver.runUntil(1000, null);
		assertTrue(texts(map).containsAll(List.of("全部美食", "全部城市", "筛选", NO_PLAY_SERVICES)));
		map.findViewById(R.id.btn_area).performClick();
		driver.runUntil(300, null);
		ListView areas = map.areaFragment.areaList;
		assertTrue(ProgramDriver.visibleTexts(areas).containsAll(List.of("Vancouver", "Richmond")));
		// A tap on area row 3, passing its laid-out child, is refused with a toast because no map
		// loaded, and no shop map request is sent.
		areas.performItemClick(areas.getChildAt(3), 3, 3);
		assertEquals("地图未加载", ShadowToast.getTextOfLatestToast());
		assertFalse(driver.api.requests().contains("dianpu/maplist5.9"));
	}

	@Test
	public void aShopsDirectionsAreHandedToGoogleMapsExceptInChina() {
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		// The Maps package is installed with its ApplicationInfo so that the directions intent can
		// be aimed at it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
		ShopDetailAct shop = ShopDetailTest.openShop(driver, "1001");
		Activity info = ShopDetailTest.tap(driver, shop.findViewById(R.id.rl_address), "ShopDetailMoreInfo");
		info.findViewById(R.id.ll_gongjiao).performClick();
		Intent route = shadowOf(info).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", route.getPackage());
		// The shop address is sent with ",canada" appended and mode=transit for the transit row.
		assertEquals("google.navigation:q=8011 Saba Rd, Richmond,canada&mode=transit", route.getDataString());

		// With locationCountry set to CN, the car route shows a toast and starts no activity.
		new PrefsStore(info).put("locationCountry", "CN");
		info.findViewById(R.id.ll_car).performClick();
		assertEquals("您所在地区暂时无法使用导航功能", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(info).getNextStartedActivity());
	}
}

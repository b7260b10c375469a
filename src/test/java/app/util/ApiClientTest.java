/*
 * Robolectric tests of which ResultCallback method receives a server answer when a screen posts a
 * controlAction through HttpHelper. Each test routes actions on the driver's fake server, posts,
 * and then runs the driver's loop until the callback adds a line to answers or an expected screen
 * opens. The answer's status picks the method. A forceUpdate error instead opens ForceUpdateAct
 * and reaches no callback. An error that carries an address opens that page over the main tabs and
 * is still reported.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import apiserver.ApiServer;
import callback.ResultCallback;

import com.config.MyApplication;
import com.selmevia.www.ProgramDriver;
import com.selmevia.www.ShopDetailAct;
import com.selmevia.www.TabHostAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The answer convention every screen's request rests on: which ResultCallback method an answer reaches. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	private ProgramDriver driver;
	/**
	 * Each callback method adds one line here, prefixed by which method ran, so a test can compare
	 * one string against both the method and its argument.
	 */
	private final List<String> answers = new ArrayList<>();
	private final ResultCallback callback = new ResultCallback() {
		// Only the count field is recorded, so the ok route below, with count 3, reads back as "ok
		// 3".
		public void handleOkResult(JSONObject o) {
			answers.add("ok " + o.optString("count"));
		}

		public void handleErrorStr(String errorStr) {
			answers.add("error " + errorStr);
		}

		public void handleTimeOut() {
			answers.add("timeout");
		}

		public void handleUnknowResult(String s) {
			answers.add("unknown " + s);
		}
	};

	@Before
	public void setUp() throws Exception {
		// a new process opens no screens yet; the static stack outlives earlier tests of this JVM
		MyApplication.activityStack.clear();
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** Asks a controlAction (or, with a url, that address) as the screens do and waits for the answer. */
	private String ask(Context context, String action, String url) {
		// Counting before the post lets ask pick out its own answer even when earlier answers are
		// still in the list; it returns null if none arrives within eight seconds.
		int before = answers.size();
		post(context, action, url);
		driver.runUntil(8000, () -> answers.size() > before);
		return answers.size() > before ? answers.get(before) : null;
	}

	private void post(Context context, String action, String url) {
		HashMap<String, String> params = new HashMap<>();
		params.put("controlAction", action);
		if (url == null) {
			// request goes to the app's default endpoint and requestUrl to the given address; the
			// 0 argument is passed just as the screens pass it.
			HttpHelper.request(context, params, 0, callback);
		} else {
			HttpHelper.requestUrl(context, url, params, 0, callback);
		}
	}

	private long opened(String screen) {
		// Counts launched activities by simple class name, so a screen that opened twice counts 2.
		return driver.started.stream().filter(c -> c.get().getClass().getSimpleName().equals(screen)).count();
	}

	@Test
	public void eachAnswerReachesTheCallbackByItsStatus() {
		Context app = RuntimeEnvironment.getApplication();
		driver.api.route("t/ok", r -> ApiServer.ok().put("count", 3));
		driver.api.route("t/refused", r -> ApiServer.error("手机号已注册"));
		driver.api.route("t/odd", r -> new JSONObject().put("status", "pending"));
		assertEquals("ok 3", ask(app, "t/ok", null));
		assertEquals("error 手机号已注册", ask(app, "t/refused", null));
		// A status that is neither ok nor error reaches handleUnknowResult with the whole body as
		// text.
		assertEquals("unknown {\"status\":\"pending\"}", ask(app, "t/odd", null));
		// a body that is no JSON (here a picture) and an HTTP error status
		assertTrue(ask(app, "t/ok", "http://app.example/app/v/1.png").startsWith("unknown org.json.JSONException"));
		// With its host marked down the server answers with an HTTP error status, and the reason
		// phrase reaches handleUnknowResult.
		driver.api.downHosts.add("app.example");
		assertEquals("unknown Service Unavailable", ask(app, "t/ok", "http://app.example/app/v/1.php"));
	}

	@Test
	public void aForceUpdateOpensTheUpdateScreenOnceAndReachesNoCallback() {
		Activity tabs = driver.startToMainTabs(30000);
		driver.api.route("t/old", r -> ApiServer.error("forceUpdate"));
		post(tabs, "t/old", null);
		Activity update = driver.waitFor("ForceUpdateAct", 5000);
		assertEquals("ForceUpdateAct", update.getClass().getSimpleName());
		// The main tabs finish when the update screen opens.
		assertTrue(tabs.isFinishing());
		post(update, "t/old", null);
		// Waits until the server has seen both posts, so the second one really went out before the
		// checks.
		driver.runUntil(5000, () -> driver.api.requests().stream().filter("t/old"::equals).count() == 2);
		// Runs the loop another second so a late second launch would still be counted.
		driver.runUntil(1000, null);
		assertEquals(1, opened("ForceUpdateAct"));
		assertTrue(answers.isEmpty());
		update.finish(); // leaves the stack to the tests after this one
		driver.runUntil(300, null);
	}

	@Test
	public void anErrorWithAnAddressOpensItsPageOverTheMainTabsOnceAndStillReportsTheError() {
		Activity tabs = driver.startToMainTabs(30000);
		tabs.startActivity(new Intent(tabs, ShopDetailAct.class).putExtra("sid", "1001").putExtra("catid", "0"));
		Activity shop = driver.waitFor("ShopDetailAct", 5000);
		driver.api.route("t/notice", r -> ApiServer.error("系统维护").put("url", "https://app.example/m/notice.html"));
		assertEquals("error 系统维护", ask(shop, "t/notice", null));
		Activity page = driver.waitFor("ForceUrlWebviewAct", 5000);
		assertEquals("https://app.example/m/notice.html", page.getIntent().getStringExtra("url"));
		assertTrue(shop.isFinishing());
		// Only the screen that asked closes; the main tabs stay under the page.
		assertFalse(tabs.isFinishing());
		// The same error posted from the page itself is reported again but opens no second page.
		assertEquals("error 系统维护", ask(page, "t/notice", null));
		driver.runUntil(500, null);
		assertEquals(1, opened("ForceUrlWebviewAct"));
		page.finish();
		driver.runUntil(300, null);
		assertTrue(driver.current() instanceof TabHostAct);
	}

	@Test
	public void aServerThatHangsOrRefusesTheConnectionIsATimeOut() {
		Context app = RuntimeEnvironment.getApplication();
		OkHttpClient client = ApiClient.httpClient;
		// A one-second read timeout is shorter than the route's three-second sleep; the finally
		// block restores the shared static client for later tests.
		ApiClient.httpClient = client.newBuilder().readTimeout(1, TimeUnit.SECONDS).build();
		try {
			driver.api.route("t/slow", r -> {
				Thread.sleep(3000);
				return ApiServer.ok();
			});
			assertEquals("timeout", ask(app, "t/slow", null));
			// Once the server is stopped a refused connection is also reported as a time-out.
			driver.api.stop();
			assertEquals("timeout", ask(app, "t/ok", null));
		} finally {
			ApiClient.httpClient = client;
		}
	}
}

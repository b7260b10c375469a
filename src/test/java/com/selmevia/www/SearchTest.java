/*
 * Tests SearchAct, opened from the home tab's search bar, against driver.api. It covers the
 * per-kind counts the screen lays out in llNum, the hot-search counter in the store, and the
 * screen's own refusals and throttling. It also covers the SearchList, favourite-shop and detail
 * screens reached from a count. The tests read the screens' fields directly and count search
 * requests by their exact path.
 */
package com.selmevia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Searching everything from the home tab's search bar, and the lists of one kind. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private ProgramDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new ProgramDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	private SearchAct openSearch() {
		TabHostAct tabs = (TabHostAct) driver.startToMainTabs(30000);
		((TabHome) tabs.activityManager.getCurrentActivity()).ll_search_bg.performClick();
		SearchAct search = (SearchAct) driver.waitFor("SearchAct", 5000);
		// Waiting for the hot-search chips makes sure the screen's first load is done before a
		// test types.
		driver.runUntil(5000, () -> search.flowHotSearch.getChildCount() > 0);
		return search;
	}

	private static List<String> texts(Activity a) {
		return ProgramDriver.visibleTexts(a.getWindow().getDecorView());
	}

	private long searches() {
		return driver.api.requests().stream().filter("public/search5.8"::equals).count();
	}

	@Test
	public void aKeywordIsCountedPerKindAndItsNewsListOpens() throws Exception {
		SearchAct search = openSearch();
		assertTrue(texts(search).contains("租房"));
		search.editSearch.setText("樱花");
		search.btnSearch.performClick();
		// Five rows in llNum mean every kind has answered; across these tests row 0 is info, 1
		// news, 2 shops and 4 forum.
		driver.runUntil(10000, () -> search.llNum.getChildCount() == 5);
		List<String> rows = texts(search);
		// The count sits in the text right after its kind's label.
		assertEquals("1 条信息", rows.get(rows.indexOf("在 新闻资讯 中找到") + 1));
		assertEquals(1, driver.api.store.first("searchHot", "value", "樱花").getInt("count"));

		// a list left before its answer comes holds back no later list of its kind
		java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
		// The handler that route returns goes into a one-element array, assigned only after the
		// lambda is built. The lambda waits on the latch and then hands the request on to it.
		apiserver.ApiServer.Handler[] news = new apiserver.ApiServer.Handler[1];
		news[0] = driver.api.route("news/newsSearch", r -> {
			answer.await();
			return news[0].handle(r);
		});
		// The news list is opened, left with btn_left before its answer arrives, and opened again;
		// only then are both held requests released.
		search.llNum.getChildAt(1).performClick();
		driver.startPending();
		driver.current().findViewById(R.id.btn_left).performClick();
		search.llNum.getChildAt(1).performClick();
		driver.startPending();
		answer.countDown();
		Activity list = driver.waitFor("SearchList", 5000);
		// runUntil returns whether the condition came true, so the assert fails if the second list
		// never fills.
		assertTrue(driver.runUntil(10000, () -> texts(list).contains("温哥华春季樱花季开幕")));
		assertTrue(texts(list).contains("在\"樱花\"下共1条搜索信息"));
		ListView listView = list.findViewById(R.id.listview);
		listView.performItemClick(listView.getChildAt(0), 0, 0);
		// Tapping the first row opens news item 7001 in InfoDetail.
		assertEquals("7001", driver.waitFor("InfoDetail", 5000).getIntent().getStringExtra("infoId"));
	}

	@Test
	public void shortRepeatedOrTooFrequentSearchesAreRefused() {
		SearchAct search = openSearch();
		search.btnSearch.performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		search.editSearch.setText("樱");
		search.btnSearch.performClick();
		assertEquals("最少输入2个有效字符", ShadowToast.getTextOfLatestToast());
		// Both refusals happen on the screen, before any search request is sent.
		assertEquals(0, searches());

		// the clock stands still while the answer comes, as a user re-tapping within 5 s
		search.editSearch.setText("早茶");
		search.btnSearch.performClick();
		// The loop idles the main looper and waits in real time, up to 10 s, while searching is
		// set; Thread.yield gives the answering thread room.
		long end = System.nanoTime() + 10_000_000_000L;
		while (search.searching && System.nanoTime() < end) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.yield();
		}
		// Tapping the same keyword again sends nothing, and a new keyword right after is refused
		// as too frequent.
		search.btnSearch.performClick();
		assertEquals(1, searches());
		search.editSearch.setText("火锅");
		search.btnSearch.performClick();
		assertEquals("搜索太频繁请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(1, searches());

		// a kind without matches stays put, except shops: their empty count opens the favourite shops
		search.llNum.getChildAt(0).performClick();
		driver.runUntil(1000, null);
		assertEquals("SearchAct", driver.current().getClass().getSimpleName());
		search.llNum.getChildAt(2).performClick();
		assertEquals("早茶", driver.waitFor("ShopFavoriteList", 5000).getIntent().getStringExtra("searchKey"));
	}

	@Test
	public void theForumListMarksTheKeywordInTitlesAndOpensTheThread() {
		SearchAct search = openSearch();
		search.editSearch.setText("早茶");
		search.btnSearch.performClick();
		driver.runUntil(10000, () -> search.llNum.getChildCount() == 5);
		search.llNum.getChildAt(4).performClick();
		Activity list = driver.waitFor("SearchList", 5000);
		driver.runUntil(10000, () -> texts(list).contains("列治文哪家早茶最好吃"));
		ListView listView = list.findViewById(R.id.listview);
		// The first row's title must carry exactly one colour span, and that span must cover the
		// keyword.
		android.text.Spanned title = (android.text.Spanned) ((android.widget.TextView) listView.getChildAt(0).findViewById(R.id.tv_title)).getText();
		android.text.style.ForegroundColorSpan[] marks = title.getSpans(0, title.length(), android.text.style.ForegroundColorSpan.class);
		assertEquals(1, marks.length);
		assertEquals("早茶", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());
		listView.performItemClick(listView.getChildAt(0), 0, 0);
		assertEquals("9001", driver.waitFor("ForumDetail", 5000).getIntent().getStringExtra("tid"));
	}

	@Test
	public void infoSearchListsPersonAdsBeforeYellowPagesAndOpensAnAd() {
		SearchAct search = openSearch();
		search.editSearch.setText("出租");
		search.btnSearch.performClick();
		driver.runUntil(10000, () -> search.llNum.getChildCount() == 5);
		search.llNum.getChildAt(0).performClick();
		SearchList list = (SearchList) driver.waitFor("SearchList", 5000);
		// Waits for all five matching ads; each is recorded with yp in front if it is a yellow
		// page.
		driver.runUntil(10000, () -> list.searchAct1.adList.size() == 5);
		List<String> titles = new java.util.ArrayList<>();
		list.searchAct1.adList.forEach(ad -> titles.add((ad.getYellowPage() ? "yp " : "") + ad.getTitle()));
		// Only the last of the five is a yellow page.
		assertEquals(titles.toString(), "yp 安居装修 出租屋翻新", titles.get(4));
		assertTrue(titles.toString(), titles.subList(0, 4).stream().noneMatch(t -> t.startsWith("yp ")));
		ListView listView = list.findViewById(R.id.listview);
		listView.performItemClick(listView.getChildAt(0), 0, 0);
		// An ad row opens AdDetailAct with a non-empty adId.
		assertTrue(driver.waitFor("AdDetailAct", 5000).getIntent().getStringExtra("adId").length() > 0);
	}
}

/*
 * Drives the app's More-tab screens under Robolectric as a signed-in staff user and checks what
 * each screen fetches, lists and stores. Each test starts from Screens.freshProcess and ends with
 * Screens.settle. moreTab signs in, empties the stored news and opens the fourth tab, and tap or
 * openFromMore follow a list click to the screen it starts. News tests read results back through
 * the application's news database helper. Mobile office and intranet tests inspect the WebView
 * shadow and replay its requests through get, while the refresh test backdates the saved refresh
 * time with setLastRefresh.
 */
package com.pelnorex.rcCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;


import com.pelnorex.rcCommunicator.Helper.RcCloud_File_Helper;
import com.pelnorex.rcCommunicator.sql_helper.DataBaseSqlHelper;
import com.pelnorex.rcCommunicator.event_check_in.EventCheckInActivity;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.MainTab;
import com.pelnorex.rcCommunicator.navigation_more.FileExplorer.FileExplorerActivity;
import com.pelnorex.rcCommunicator.navigation_more.MoreNavigations_Activity;
import com.pelnorex.rcCommunicator.newProject.NewProject_Activity;
import com.pelnorex.rcCommunicator.news.NewsListForNotRcNews_Activity;
import com.pelnorex.rcCommunicator.news.NewsListForRcNews_Activity;
import com.pelnorex.rcCommunicator.news.News_EachNews_Activity;
import com.pelnorex.rcCommunicator.news.News_MainPage_Activity;
import com.pelnorex.rcCommunicator.photo_uploader.PostList_Activity;
import com.pelnorex.rcCommunicator.rc_object.NewsObj;
import com.pelnorex.rcCommunicator.rc_object.SimpleListItemObj;
import com.pelnorex.rcCommunicator.search_user.SearchUser_Activity;
import com.pelnorex.rcCommunicator.tools.Intranet_Activity;
import com.pelnorex.rcCommunicator.tools.MobileOffice_Activity;
import com.pelnorex.videoeditortest.PostVideoFormActivity;
import com.pelnorex.videoeditortest.uploadhistory.UploadHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.News;
import standin.Screens;
import standin.StandIn;

/** Company and outside news, the More tab, mobile office and intranet against the stand-in server, from the More tab of a signed-in staff user. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@After
	public void settle() {
		// JUnit runs this after every test, whether it passed or failed.
		Screens.settle();
	}

	@Before
	public void server() {
		// JUnit runs this before every test, so no test depends on screens or state left by an
		// earlier one.
		Screens.freshProcess();
	}

	/**
	 * The cast holds only when the manifest's application class is MainApplication; every database
	 * and token check below goes through it.
	 */
	static MainApplication app() { return (MainApplication) RuntimeEnvironment.getApplication(); }

	/** Signs rc.leesy in and opens MainTab's fourth tab. */
	static Activity moreTab() {
		AccountTest.bindThisDevice("rc.leesy");
		AccountTest.login("rc.leesy", "staff5678");
		// The device is bound before login, and the screen started within 5000 ms must be MainTab
		// or the cast throws.
		MainTab main = (MainTab) Screens.next(5000);
		// the app keeps its database at a fixed path outside Robolectric's sandbox: start from no stored news
		new DataBaseSqlHelper(app()).getDataBase().delete("News", null, null);
		// Called after the raw delete so the helper does not keep results read before the table
		// was emptied.
		app().getNewsDBHelper().updateAllCursor();
		// Index 3 is the fourth tab, and the assert fails at once if the tab order changes.
		Activity more = Screens.open(Screens.tabs(main).get(3));
		assertEquals(MoreNavigations_Activity.class, more.getClass());
		return more;
	}

	/** Taps row pos of the list and opens the screen it starts, its intent marshalled as the system does. */
	static Activity tap(ListView list, int pos) {
		// With a null view the list still calls its item listener, with both position and id set
		// to pos.
		list.performItemClick(null, pos, pos);
		Screens.idle();
		// This takes the oldest recorded startActivity intent without launching it, so the test
		// opens the screen itself.
		Intent i = shadowOf(app()).getNextStartedActivity();
		Parcel p = Parcel.obtain();
		// Writing to a Parcel and reading back from position 0 forces the extras through real
		// marshalling, so an extra that does not round-trip fails here as it would on a device.
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		// Without this class loader the NewsObj extra cannot be unparcelled.
		copy.setExtrasClassLoader(NewsObj.class.getClassLoader());
		// the list marks its item read after startActivity: the parcel holds the flag from before
		NewsObj news = copy.getParcelableExtra(RcEnum.INTENT_EXTRA_NEWS);
		// Rows that carry no news extra, and news missing from the database, skip the read-flag
		// copy.
		NewsObj stored = news == null ? null : app().getNewsDBHelper().findNewsByID(news.getNewsID());
		if (stored != null) news.setIsRead(stored.getIsRead());
		return Screens.open(copy);
	}

	static Activity openFromMore(int pos) {
		Activity more = moreTab();
		return tap(Screens.view(more, "simple_listview"), pos);
	}

	/**
	 * Items must be NewsObj or SimpleListItemObj; any other type throws ClassCastException in the
	 * cast.
	 */
	static List<String> titles(Adapter ad) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			out.add(o instanceof NewsObj ? ((NewsObj) o).getTitle() : ((SimpleListItemObj) o).getTitle());
		}
		return out;
	}

	static void setLastRefresh(long msAgo) {
		// The time msAgo before now is written in RcEnum.SAVE_FORMAT, and commit stores it
		// synchronously before the next screen is opened.
		app().getSharedPreferences("PREF_RCCOMM", Context.MODE_PRIVATE).edit().putString("PREF_NEWS_LAST_REFRESH_TIME",
				RcEnum.SAVE_FORMAT.format(new Date(new Date().getTime() - msAgo))).commit();
	}

	static String get(String url, Map<String, String> headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (headers != null) headers.forEach(c::setRequestProperty);
		// A non-200 status comes back as text such as "HTTP 401" rather than an exception, so a
		// failing content assert still shows the status.
		if (c.getResponseCode() != 200) return "HTTP " + c.getResponseCode();
		try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}

	static String read(File f) {
		// Any read failure, such as a file not yet written, gives null, so a waitFor comparing
		// against it keeps polling.
		try { return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8); } catch (Exception e) { return null; }
	}

	@Test
	public void moreTabItemsStartTheirScreensWithTheirExtras() {
		Activity more = moreTab();
		ListView list = Screens.view(more, "simple_listview");
		// The list position of each row must match this order: row i has to start screens.get(i).
		List<Class<?>> screens = Arrays.asList(News_MainPage_Activity.class, NewsListForNotRcNews_Activity.class,
				MobileOffice_Activity.class, Intranet_Activity.class, SearchUser_Activity.class, NewProject_Activity.class,
				EventCheckInActivity.class, FileExplorerActivity.class, PostList_Activity.class, PostVideoFormActivity.class,
				UploadHistoryActivity.class);
		assertEquals(screens.size(), list.getAdapter().getCount());
		for (int i = 0; i < screens.size(); i++) {
			list.performItemClick(null, i, i);
			Intent started = shadowOf(app()).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
			// Only row 1 is checked for the parent-level title extra, and only rows 9 and 10 for
			// the signed-in USERID.
			if (i == 1) assertEquals(more.getString(R.string.Title_NotRcNews_News), started.getStringExtra(RcEnum.INTENT_EXTRA_PARENT_LEVEL_TITLE));
			if (i >= 9) assertEquals("rc.leesy", started.getStringExtra("USERID"));
			// The loop that follows drains intents started by the opened screen, so the next
			// getNextStartedActivity sees the next row's intent.
			Activity screen = Screens.open(started);
			assertEquals(screens.get(i), screen.getClass());
			while (shadowOf(app()).getNextStartedActivity() != null) ;
		}
		assertEquals(more.getString(R.string.more_mobile_office), titles(list.getAdapter()).get(2));
	}

	@Test
	public void companyNewsIsFetchedListedMarkedReadAndDeleted() {
		Activity main = openFromMore(0);
		ListView parents = Screens.view(main, "simple_listview");
		// The parent categories are fetched in the background, so the wait allows up to 8000 ms
		// for all three.
		assertTrue(Screens.waitFor(() -> parents.getAdapter() != null && parents.getAdapter().getCount() == 3, 8000));
		assertEquals(Arrays.asList("公告", "培訓", "我的資訊"), titles(parents.getAdapter()));

		Activity list = tap(parents, 0);
		assertEquals(NewsListForRcNews_Activity.class, list.getClass());
		ListView rows = ((NewsListForRcNews_Activity) list).getListView();
		assertEquals(Arrays.asList("辦公室搬遷", "聖誕假期安排", "新任分區經理"), titles(rows.getAdapter()));
		Spinner spinner = Screens.view(list, "news_list_spinner");
		assertEquals(Arrays.asList("顯示全部", "人事", "行政"), Arrays.asList(spinner.getAdapter().getItem(0), spinner.getAdapter().getItem(1), spinner.getAdapter().getItem(2)));

		// Row 1 is N101, the second of three items, hence "2/3"; only the tapped item is marked
		// read and N100 stays unread.
		Activity page = tap(rows, 1);
		assertEquals(News_EachNews_Activity.class, page.getClass());
		assertEquals("聖誕假期安排", AccountTest.text(page, "News_Page_Title"));
		assertEquals("2/3", AccountTest.text(page, "News_Page_PageNo_TV"));
		assertTrue(app().getNewsDBHelper().findNewsByID("N101").getIsRead());
		assertFalse(app().getNewsDBHelper().findNewsByID("N100").getIsRead());

		// Spinner entry 2 filters the list down to two items; entry 0 shows everything again
		// before the delete.
		spinner.setSelection(2);
		Screens.idle();
		assertEquals(Arrays.asList("辦公室搬遷", "聖誕假期安排"), titles(rows.getAdapter()));
		spinner.setSelection(0);
		Screens.idle();
		((LinearLayout) Screens.view(list, "title_bar_right_layout")).getChildAt(1).performClick();
		// After the title-bar button is pressed, row 2's checkbox (N100) is ticked and confirm
		// removes it from both the database and the list.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.news_list_row_checkBox).performClick();
		Screens.click(list, "news_list_confirmBtn");
		assertNull(app().getNewsDBHelper().findNewsByID("N100"));
		assertEquals(Arrays.asList("辦公室搬遷", "聖誕假期安排"), titles(rows.getAdapter()));
	}

	@Test
	public void outsideNewsListsEachFeedItemOncePerCategory() {
		Activity news = openFromMore(1);
		ListView rows = ((NewsListForNotRcNews_Activity) news).getListView();
		String loaded = news.getString(R.string.MyBroadcastReceiver_GET_NOT_RC_NEWS_success);
		// The success toast marks the end of the feed load, and waiting for it avoids reading a
		// half-filled adapter.
		assertTrue(Screens.waitFor(() -> loaded.equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertEquals(Arrays.asList("新盤周末售出三百伙", "二手成交回升"), titles(rows.getAdapter()));
		Spinner spinner = Screens.view(news, "news_list_spinner");
		// The toast is cleared so the next wait matches the toast from the second load, not the
		// first.
		ShadowToast.reset();
		spinner.setSelection(2);
		assertTrue(Screens.waitFor(() -> loaded.equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertEquals(Arrays.asList("天文台發出寒冷天氣警告", "港鐵新線通車", "機場客運量創新高"), titles(rows.getAdapter()));

		// Row 1 of the second category opens its page with the feed's author, and the item link is
		// inside the HTML loaded into the WebView.
		Activity page = tap(rows, 1);
		assertEquals("港鐵新線通車", AccountTest.text(page, "News_Page_Title"));
		assertEquals("無綫新聞", AccountTest.text(page, "News_Page_Author"));
		assertTrue(shadowOf((WebView) Screens.view(page, "News_Page_Content")).getLastLoadDataWithBaseURL().data
				.contains("https://hk.news.yahoo.com/mtr-5.html"));
	}

	@Test
	public void mobileOfficeGetsATokenAndLoadsThePageWithItsHeaders() throws Exception {
		Activity office = openFromMore(2);
		WebView wv = Screens.view(office, "wv");
		// The token is fetched before the page loads, so this waits until the WebView has loaded a
		// URL.
		assertTrue(Screens.waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null, 8000));
		Map<String, String> headers = shadowOf(wv).getLastAdditionalHttpHeaders();
		assertEquals("http://apps.company.example:2101/mobile/", shadowOf(wv).getLastLoadedUrl());
		// The token in the X-Token header must name the signed-in user and equal the token the
		// application keeps.
		assertEquals("rc.leesy", News.tokenUser(headers.get("X-Token")));
		assertEquals(headers.get("X-Token"), app().getMobileOfficeToken());
		// Replaying the load with the same headers must return the user's own page.
		assertTrue(get(shadowOf(wv).getLastLoadedUrl(), headers).contains("李小儀"));
	}

	@Test
	public void mobileOfficeWithoutATokenShowsItsError() {
		Activity more = moreTab();
		// The password is changed on the server after login, so the token request made when the
		// screen opens fails.
		StandIn.user("rc.leesy").pw = "changed";
		Activity office = tap(Screens.view(more, "simple_listview"), 2);
		// On that failure the screen shows its error toast, loads no URL and stores no token.
		assertTrue(Screens.waitFor(() -> "未能登入RcCloud".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(shadowOf((WebView) Screens.view(office, "wv")).getLastLoadedUrl());
		assertNull(app().getMobileOfficeToken());
	}

	@Test
	public void intranetAnswersItsLoginAndDownloadsDocuments() throws Exception {
		Activity intranet = openFromMore(3);
		WebView wv = Screens.view(intranet, "wv");
		assertTrue(Screens.waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null, 8000));
		String home = shadowOf(wv).getLastLoadedUrl();
		assertEquals("http://apps.intranet.example:2118/", home);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		String[] login = new String[2];
		// The client's auth callback is called directly, with a handler that captures the user and
		// password it answers with.
		client.onReceivedHttpAuthRequest(wv, new HttpAuthHandler() {
			@Override public void proceed(String user, String pw) { login[0] = user; login[1] = pw; }
		}, "apps.intranet.example", "intranet");
		// The captured pair is joined as user:password and Base64-encoded in UTF-8, forming a
		// standard Basic header.
		String auth = "Basic " + Base64.getEncoder().encodeToString((login[0] + ":" + login[1]).getBytes(StandardCharsets.UTF_8));
		String page = get(home, Map.of("Authorization", auth));
		assertTrue(page, page.contains("李小儀"));

		for (String doc : new String[] {"leave-form.pdf", "price-list.pptx"}) {
			String url = "http://sps.intranet.example/docs/" + doc;
			assertTrue(page.contains(url));
			// Returning true keeps the WebView on the page, and the document must then appear in
			// RcCloud_File_Helper's directory with the same bytes the server serves.
			assertTrue(client.shouldOverrideUrlLoading(wv, url));
			File f = new File(RcCloud_File_Helper.getDirectory(), doc);
			String served = get(url, Map.of("Authorization", auth));
			assertTrue(doc, Screens.waitFor(() -> served.equals(read(f)), 8000));
		}
		// The home URL is still the last one loaded, so neither document link navigated the
		// WebView.
		assertEquals(home, shadowOf(wv).getLastLoadedUrl());
		// back on the home page: the first press only warns, a second one closes the page
		for (int press = 1; press <= 2; press++) {
			// Each press is a down and up pair, since the back handling reacts to the full key
			// event.
			intranet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			intranet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(press == 2, intranet.isFinishing());
		}
	}

	@Test // news refresh rules: every 2 hours; my information replaced, other items inserted only when new
	public void newsRefreshesAfterTwoHoursAndKeepsKnownItems() {
		Activity more = moreTab();
		ListView items = Screens.view(more, "simple_listview");
		// One hour is under the two-hour limit, so no fetch runs and the cleared table leaves the
		// list empty.
		setLastRefresh(3600_000L);
		Activity main = tap(items, 0);
		ListView parents = Screens.view(main, "simple_listview");
		// The condition is never true, so this only waits 1500 ms to give a late fetch time to
		// show.
		Screens.waitFor(() -> false, 1500);
		assertEquals(0, parents.getAdapter().getCount());

		// At three hours the limit has passed, and the fetch fills all three categories.
		setLastRefresh(3 * 3600_000L);
		main = tap(items, 0);
		ListView parents2 = Screens.view(main, "simple_listview");
		assertTrue(Screens.waitFor(() -> parents2.getAdapter().getCount() == 3, 8000));
		// Both items are marked read so the next refresh can show which read flags are kept.
		app().getNewsDBHelper().updateToReadByNewsID("N200");
		app().getNewsDBHelper().updateToReadByNewsID("M300");

		// The server now holds a changed N200, a changed M300 in my information, and a new N300 in
		// a fourth category.
		News.publish("*", "N200", "培訓", "課程", "新同事入職培訓（更新）", "");
		News.publish("rc.leesy", "M300", "我的資訊", "佣金", "十二月佣金已發放", "");
		News.publish("*", "N300", "活動", "周年晚宴", "周年晚宴報名", "<p>一月十日</p>");
		// Two hours plus one minute is just past the limit, so a fetch runs.
		setLastRefresh(2 * 3600_000L + 60_000L);
		main = tap(items, 0);
		ListView parents3 = Screens.view(main, "simple_listview");
		assertTrue(Screens.waitFor(() -> parents3.getAdapter().getCount() == 4, 8000));
		ArrayList<NewsObj> training = new ArrayList<>();
		app().getNewsDBHelper().getNewsByParentTitle(training, "培訓");
		// N200 is not new, so it keeps its old title and read flag, while M300 is replaced and
		// unread again and N300 is inserted.
		assertEquals(1, training.size());
		assertEquals("新同事入職培訓", training.get(0).getTitle());
		assertTrue(training.get(0).getIsRead());
		NewsObj mine = app().getNewsDBHelper().findNewsByID("M300");
		assertEquals("十二月佣金已發放", mine.getTitle());
		assertFalse(mine.getIsRead());
		assertNotNull(app().getNewsDBHelper().findNewsByID("N300"));
	}
}

/*
 * Tests TorrentListPage's sources and search against StubServer's switches. The sources are the
 * normal New Movies page, a site outage that falls back to another address and keeps its rows as a
 * cache, and a page cut off by one host and fetched again from another. The tests read pathlist to
 * see which address served the rows.
 */
package test.app.freee;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TorrentListPageTest extends AppTestBase {

	static TorrentListPage newMovies(HomePage home) {
		tapHeader(home, "New Movies");
		return next(home, TorrentListPage.class);
	}

	/**
	 * Fills the latest dialog's text field and presses its positive button, so a search prompt
	 * must be the latest dialog.
	 */
	static void search(String term) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(term);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void newMoviesListsTheSiteRowsWithTheirSizes() {
		TorrentListPage list = newMovies(home());

		List<String> rows = rows(list);
		// With one upload page, StubServer gives 12 rows, and only the mirror address is fetched.
		assertEquals(12, rows.size());
		assertEquals("The Wolf of Wall Street 2013 1080p BrRip x264 | Size :  2.4 GB, ", rows.get(0));
		assertEquals(asList("http://mirror.example/tpb/top/201"), list.pathlist);
	}

	@Test
	public void siteDownShowsNoticesAndTheFileHostListThenKeepsItAsCache() {
		StubServer.siteDown = true;
		HomePage home = home();
		TorrentListPage list = newMovies(home);

		// Site down: two toasts, a fetch from thepiratebay.se, and a different first row.
		assertTrue(ShadowToast.showedToast("PirateBay is currently down. Please try again after sometime."));
		assertTrue(ShadowToast.showedToast("If you are facing this issue for more than 1 day, Please Report."));
		assertTrue(list.pathlist.contains("https://thepiratebay.se/top/201"));
		List<String> rows = rows(list);
		assertEquals(12, rows.size());
		assertEquals("The Dark Knight 2008 1080p BrRip x264 | Size :  1.7 GB, ", rows.get(0));

		// Search is refused with a notice while the site is down.
		list.findViewById(R.id.textView2).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Search feature is not available for now Because PirateBay is currently down."));

		// mov.txt changes after the first load, yet a second New Movies shows the same rows, so
		// the first list was kept.
		StubServer.files.put("mov.txt", "Other|magnet:?xt=urn:btih:0|Size :  1 GB, |https://thepiratebay.se/torrent/99/Other\n");
		assertEquals(rows, rows(newMovies(home)));
	}

	@Test
	public void aPageThatBreaksOffIsFetchedAgainFromTheFixedHost() throws Exception {
		// cutHost breaks off pages from the mirror, so the page must fetch again from
		// thepiratebay.se.
		StubServer.cutHost = "mirror.example";
		HomePage home = home();
		ExecutorService worker = Executors.newSingleThreadExecutor();
		// A real worker thread is used for this test only, and startStandIns resets it; a hanging
		// fetch then fails the timeout instead of blocking the test.
		ShadowPausedAsyncTask.overrideExecutor(worker);
		TorrentListPage list = newMovies(home);
		worker.shutdown();
		assertTrue("the fetch never ends", worker.awaitTermination(20, TimeUnit.SECONDS));
		// Delivers the result the worker posted to the main thread.
		ShadowLooper.idleMainLooper();

		assertTrue(list.pathlist.contains("https://thepiratebay.se/top/201"));
		assertEquals(12, rows(list).size());
	}

	@Test
	public void aFullTopListBecomesTheCacheShownWhileTheSiteIsDown() {
		// Five upload pages give 60 rows; with the site then down, the cache shows all 60 again.
		StubServer.uploads = 5;
		HomePage home = home();
		assertEquals(60, rows(newMovies(home)).size());

		StubServer.siteDown = true;
		assertEquals(60, rows(newMovies(home)).size());
	}

	@Test
	public void searchListsOnlyTheRowsHoldingEveryWord() {
		HomePage home = home();
		tapHeader(home, "Search Movies");
		TorrentListPage list = next(home, TorrentListPage.class);

		search("dark knight");

		assertEquals("Search Result : dark knight", ((TextView) list.findViewById(R.id.textView1)).getText().toString());
		// Only rows whose title holds both "dark" and "knight" are listed, whatever their case.
		assertEquals(asList("The Dark Knight 2008 1080p BrRip x264 | Size :  1.7 GB, ",
				"The Dark Knight Rises 2012 1080p BrRip x264 | Size :  2.1 GB, "), rows(list));
	}

	@Test
	public void searchPromptRefusesAnEmptyTermAndTellsWhenNothingMatches() {
		HomePage home = home();
		tapHeader(home, "By Year");
		IMDBPage imdb = next(home, IMDBPage.class);
		imdb.findViewById(R.id.textView2).performClick();
		TorrentListPage list = next(imdb, TorrentListPage.class);
		// Reached from IMDBPage's textView2, which sets the search flag and reorders this page
		// forward; the page has reset the flag to "0" after opening its prompt.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, list.getIntent().getFlags());
		assertEquals("0", list.getSharedPreferences("test.app.freee", 0).getString("search", null));

		// A blank term is refused with a toast.
		search("  ");
		assertEquals("Enter Movie Name...", ShadowToast.getTextOfLatestToast());

		list.findViewById(R.id.textView2).performClick();
		search("no such film");
		assertEquals("Movie Not Found, Please Enter correct movie name.", ShadowToast.getTextOfLatestToast());
		// A search with no match leaves the list empty.
		assertEquals(0, rows(list).size());
	}

	@Test
	public void reportFromTheRateDialogMailsThePagesItFetched() {
		TorrentListPage list = newMovies(home());

		// On this page, the Rate menu's negative button sends the report, whose body starts with
		// "Menu" and the fetched address.
		shadowOf(list).clickMenuItem(R.id.menu_rate);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text.startsWith("Menu http://mirror.example/tpb/top/201"));
		assertTrue(text.contains("The Wolf of Wall Street 2013 1080p BrRip x264"));
		assertTrue(text.contains("V1.0___"));
	}
}

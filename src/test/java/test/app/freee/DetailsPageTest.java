/*
 * Checks DetailsPage, reached by tapping the first New Movies row. It covers the fields scraped
 * from StubServer's torrent page and the download dialog. That dialog hands the magnet link to an
 * installed client or, when none is found, offers a store page. choose and tapInstall press dialog
 * buttons and return whatever activity the press started, or null.
 */
package test.app.freee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class DetailsPageTest extends AppTestBase {

	static DetailsPage firstNewMovie() {
		TorrentListPage list = TorrentListPageTest.newMovies(home());
		tapRow(list, 0);
		return next(list, DetailsPage.class);
	}

	static String text(DetailsPage details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	@Test
	public void tappingARowShowsTheScrapedDetails() {
		DetailsPage details = firstNewMovie();

		assertEquals("The Wolf of Wall Street 2013 1080p BrRip x264", text(details, R.id.title));
		assertEquals("2.4 GB,  , 2014-03-03", text(details, R.id.sizedate));
		assertEquals("English , IMDB", text(details, R.id.imdblang).trim());
		// The range 0–100 spans the whole label, and the first span is the IMDb link.
		URLSpan[] imdb = ((Spanned) ((TextView) details.findViewById(R.id.imdblang)).getText()).getSpans(0, 100, URLSpan.class);
		assertEquals("http://www.imdb.com/title/tt0000006/", imdb[0].getURL());
		assertEquals("S: 2450", text(details, R.id.seed));
		assertEquals("L: 720", text(details, R.id.leech));
		assertTrue(text(details, R.id.text1).contains("The rise and fall of a stockbroker who lived a life of excess."));
		assertNotNull(((ImageView) details.findViewById(R.id.imageView1)).getDrawable());
	}

	/**
	 * Returns the activity the chosen item started, or null when it showed a not-found dialog
	 * instead.
	 */
	static Intent choose(DetailsPage details, int action) {
		details.findViewById(R.id.download).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		ShadowLooper.idleMainLooper();
		return shadowOf(details).getNextStartedActivity();
	}

	static Intent tapInstall(DetailsPage details) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(details).getNextStartedActivity();
	}

	@Test
	public void downloadAndPlayHandTheMagnetOnOrOfferTheStore() {
		DetailsPage details = firstNewMovie();
		String magnet = details.link;
		assertTrue(magnet.startsWith("magnet:?xt=urn:btih:"));
		// With checkActivities on, starting an intent that no installed activity takes throws, as
		// it would on a device.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Only the store is installed at first, so both actions fall back to a store page.
		install("com.android.vending", "market");

		assertEquals(null, choose(details, 0));
		assertEquals("Torrent Client not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("market://details?id=hu.tagsoft.ttorrent.lite", tapInstall(details).getDataString());
		assertEquals(null, choose(details, 1));
		assertEquals("Torrent Player not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("market://details?id=com.mobilityflow.tvp", tapInstall(details).getDataString());

		// With two magnet clients installed, download still names hu.tagsoft.ttorrent.lite as its
		// package.
		install("com.utorrent.client", "magnet");
		install("hu.tagsoft.ttorrent.lite", "magnet");
		Intent download = choose(details, 0);
		assertEquals("hu.tagsoft.ttorrent.lite", download.getPackage());
		assertEquals(magnet, download.getDataString());
		// Play names its own player package.
		install("com.mobilityflow.tvp", "magnet");
		Intent play = choose(details, 1);
		assertEquals("com.mobilityflow.tvp", play.getPackage());
		assertEquals(magnet, play.getDataString());
	}
}

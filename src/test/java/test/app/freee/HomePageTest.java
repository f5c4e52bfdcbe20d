/*
 * Drives HomePage and the pages it opens against StubServer. It checks the startup state (genre
 * children, stored site address, no update prompt), the update offer read from dfmhd2version.txt,
 * sharing, rating and error reports, and the Exit and Home controls on each page. mailOf unwraps
 * the mail a chooser carries. assertBroughtHomeToFront checks that a page finishes and then
 * reorders HomePage forward.
 */
package test.app.freee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class HomePageTest extends AppTestBase {

	/**
	 * The app sends mail through a chooser, whose EXTRA_INTENT is the mail itself.
	 */
	static Intent mailOf(Intent chooser) {
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void startShowsTheHeadersAndGenresAndStoresTheSiteAddress() {
		HomePage home = home();
		ExpandableListView list = home.findViewById(R.id.expandableListView1);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();

		assertEquals(9, adapter.getGroupCount());
		assertEquals("New Movies", adapter.getGroup(0));
		assertEquals("Exit", adapter.getGroup(8));
		// Group 2 holds 20 genres, the last being "Western"; group 3 has no list, so it has 0
		// children.
		tapHeader(home, "By Category");
		assertTrue(list.isGroupExpanded(2));
		assertEquals(20, adapter.getChildrenCount(2));
		assertEquals("Western", adapter.getChild(2, 19));
		assertEquals(0, adapter.getChildrenCount(3));
		// Startup stores the site address from StubServer under "url".
		assertEquals("http://mirror.example/tpb", home.getSharedPreferences("test.app.freee", 0).getString("url", null));
		// No update dialog appears while StubServer's version file is left at its default.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aNewerVersionIsOfferedUntilPostponed() {
		// Version code 2 is above the installed one, and the rest of the file becomes the note.
		StubServer.files.put("dfmhd2version.txt", "2\nNew movies every day.\n");
		HomePage home = home();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Update Available", shadowOf(update).getTitle());
		assertEquals("New movies every day.", shadowOf(update).getMessage());

		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=test.app.freee", shadowOf(home).getNextStartedActivity().getDataString());
		// Remind me later stores a time ahead; the next HomePage checks again but shows no dialog,
		// so the latest dialog is still this one.
		update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		home();
		assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shareAppSendsTheStoreLink() {
		HomePage home = home();
		tapHeader(home, "Share App");
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=test.app.freee"));
	}

	@Test
	public void rateAppOffersTheStoreFeedbackAndReport() {
		HomePage home = home();
		tapHeader(home, "Rate App");
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();

		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=test.app.freee", shadowOf(home).getNextStartedActivity().getDataString());
		rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Download HD Movies - Feedback V1.0",
				mailOf(shadowOf(home).getNextStartedActivity()).getStringExtra(Intent.EXTRA_SUBJECT));
		// The negative button opens the FAQ dialog instead of an intent.
		rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Loading...FAQs", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void reportErrorMailsTheSitePageAndTheVersion() {
		HomePage home = home();
		tapHeader(home, "Report Error");
		Dialog faq = ShadowDialog.getLatestDialog();
		// button1 of the FAQ dialog sends the report mail.
		faq.findViewById(R.id.button1).performClick();
		ShadowLooper.idleMainLooper();

		Intent mail = mailOf(shadowOf(home).getNextStartedActivity());
		assertEquals("Download HD Movies - Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The body starts with "Home" and an address, and holds a title from StubServer's pages
		// and the "V1.0___" tag.
		assertTrue(text.startsWith("Home http://proxy.example/pirateproxy.sx/top/207"));
		assertTrue(text.contains("The Wolf of Wall Street 2013 1080p BrRip x264"));
		assertTrue(text.contains("V1.0___"));
	}

	static void assertBroughtHomeToFront(android.app.Activity page) {
		assertTrue(page.isFinishing());
		Intent home = shadowOf(page).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
		// The flags must be exactly REORDER_TO_FRONT, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());
	}

	@Test
	public void exitBackMenusAndHomeLabels() {
		HomePage home = home();
		// Each exit path gets a fresh HomePage, since the previous one is already finishing.
		tapHeader(home, "Exit");
		assertTrue(home.isFinishing());
		home = home();
		home.onBackPressed();
		assertTrue(home.isFinishing());
		home = home();
		shadowOf(home).clickMenuItem(R.id.menu_exit);
		assertTrue(home.isFinishing());

		home = home();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		install("com.android.vending", "market");
		// With no magnet handler, the torrent menu shows a toast and opens the uTorrent store
		// page; once a handler is installed, it opens a bare "magnet:?" link.
		shadowOf(home).clickMenuItem(R.id.menu_torrent);
		assertEquals("No Default Torrent Application found, Opening Play Store...", ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=com.utorrent.client", shadowOf(home).getNextStartedActivity().getDataString());
		install("com.utorrent.client", "magnet");
		shadowOf(home).clickMenuItem(R.id.menu_torrent);
		assertEquals("magnet:?", shadowOf(home).getNextStartedActivity().getDataString());

		TorrentListPage list = TorrentListPageTest.newMovies(home);
		tapRow(list, 0);
		DetailsPage details = next(list, DetailsPage.class);
		shadowOf(details).clickMenuItem(R.id.menu_rate);
		assertEquals("market://details?id=test.app.freee", shadowOf(details).getNextStartedActivity().getDataString());
		shadowOf(details).clickMenuItem(R.id.menu_exit);
		assertBroughtHomeToFront(details);
		// The list page stays alive under the finished details page, so its rows can be tapped
		// again.
		tapRow(list, 0);
		details = next(list, DetailsPage.class);
		// On DetailsPage, textView3 only finishes the page, while textView2 and the Exit menu also
		// bring HomePage forward.
		details.findViewById(R.id.textView3).performClick();
		assertTrue(details.isFinishing());
		details.findViewById(R.id.textView2).performClick();
		assertBroughtHomeToFront(details);
		// On TorrentListPage, both the Exit menu and textView3 go home.
		shadowOf(list).clickMenuItem(R.id.menu_exit);
		assertBroughtHomeToFront(list);
		list.findViewById(R.id.textView3).performClick();
		assertBroughtHomeToFront(list);
	}
}

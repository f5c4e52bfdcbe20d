/*
 * Runs each Robolectric test with StubServer's switches reset and AsyncTasks executed inline. It
 * also offers helpers that drive the app like a user: tap a HomePage header, start the activity
 * the last one asked for, tap or read listView1 rows, and register a fake app for a URI scheme.
 * Robolectric only records a started intent, so a tap that opens a page must be followed by
 * next().
 */
package test.app.freee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Runs the app against the stand-in server, its background tasks finishing before the UI goes on. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Before
	public void startStandIns() throws Exception {
		// StubServer's switches are static and outlive a test, so every test starts from the
		// defaults set here.
		StubServer.start();
		StubServer.siteDown = false;
		StubServer.files.clear();
		StubServer.cutHost = null;
		StubServer.uploads = 1;
		// Runnable::run runs each AsyncTask's background step inside execute() on the test thread,
		// so its results exist before the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static HomePage home() {
		return Robolectric.buildActivity(HomePage.class).setup().get();
	}

	static void tapHeader(HomePage home, String header) {
		ExpandableListView list = home.findViewById(R.id.expandableListView1);
		// A header's index equals its flat position only while no group above it is expanded.
		list.performItemClick(null, home.listDataHeader.indexOf(header), 0);
		ShadowLooper.idleMainLooper();
	}

	/** Starts the activity that the last one asked for, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Passing the intent gives the new activity its extras through getIntent().
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static void tapRow(Activity page, int position) {
		ListView list = page.findViewById(R.id.listView1);
		// Call next() afterwards to start the page the tap asked for.
		list.performItemClick(null, position, 0);
	}

	/** The list's rows as shown: "title | second line", or the text of a one-line row. */
	static List<String> rows(Activity page) {
		ListView list = page.findViewById(R.id.listView1);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			// Only two-line rows have R.id.artist; other rows are read as a bare TextView.
			TextView second = row.findViewById(R.id.artist);
			rows.add(second == null ? ((TextView) row).getText().toString()
					: ((TextView) row.findViewById(R.id.title)).getText() + " | " + second.getText());
		}
		return rows;
	}

	/** Installs an app whose activity takes VIEW intents of this scheme. */
	static void install(String packageName, String scheme) {
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
	}
}

/*
 * Runs by hand rather than as an assertion: it starts StubServer and HomePage, then prints every
 * header with its children and the stored site address.
 */
package test.app.freee;

import android.content.SharedPreferences;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host: the stand-in server, then HomePage under Robolectric, as the
 * launcher would. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		StubServer.start();
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		SharedPreferences prefs = home.getSharedPreferences("test.app.freee", 0);
		// No inline executor is set here, so startup work runs on real threads; this polls for the
		// "url" preference up to 100 × 100 ms = 10 s.
		for (int wait = 0; wait < 100 && prefs.getString("url", null) == null; wait++) {
			Thread.sleep(100);
		}
		// Then runs the callbacks those tasks posted to the main thread.
		ShadowLooper.idleMainLooper();
		ExpandableListAdapter list = ((ExpandableListView) home.findViewById(R.id.expandableListView1)).getExpandableListAdapter();
		for (int group = 0; group < list.getGroupCount(); group++) {
			System.out.println(list.getGroup(group));
			for (int child = 0; child < list.getChildrenCount(group); child++) {
				System.out.println("    " + list.getChild(group, child));
			}
		}
		System.out.println("Site address (preference \"url\"): " + prefs.getString("url", null));
	}
}

/*
 * Follows the IMDb browsing paths from HomePage. A genre child opens IMDBPage with that genre's
 * movies, and a movie row opens TorrentListPage for "title year". By Year lists years, and a
 * tapped year opens its movies; the Top 250 header gives the chart.
 */
package test.app.freee;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

public class IMDBPageTest extends AppTestBase {

	@Test
	public void aGenreListsItsMoviesAndAMovieIsSearchedByTitleAndYear() {
		HomePage home = home();
		tapHeader(home, "By Category");
		ExpandableListView categories = home.findViewById(R.id.expandableListView1);
		// "By Category" is group 2, and "Sci-Fi" its child 15
		categories.performItemClick(null, 2 + 1 + 15, 0);
		IMDBPage sciFi = next(home, IMDBPage.class);
		// Rows read "title | year", in the order of StubServer's page.
		assertEquals(asList("Inception | 2010", "Gravity | 2013"), rows(sciFi));

		tapRow(sciFi, 0);
		TorrentListPage list = next(sciFi, TorrentListPage.class);
		assertEquals("Inception 2010", list.getIntent().getStringExtra("mname"));
		assertEquals(asList("Inception 2010 1080p BrRip x264 | Size :  1.6 GB, "), rows(list));
	}

	@Test
	public void byYearListsTheYearsThenAYearsMoviesAndTheTopChartGoesByRating() {
		HomePage home = home();
		tapHeader(home, "By Year");
		IMDBPage years = next(home, IMDBPage.class);
		List<String> rows = rows(years);
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), rows.get(0));
		assertEquals("1950", rows.get(rows.size() - 1));

		// Taps the row labelled "2013", wherever the current year places it.
		tapRow(years, rows.indexOf("2013"));
		IMDBPage year = next(years, IMDBPage.class);
		assertEquals(asList("Gravity | 2013", "Frozen | 2013", "The Wolf of Wall Street | 2013", "Rush | 2013"), rows(year));

		// HomePage is never finished here, so its headers can still be tapped.
		tapHeader(home, "IMDB Top 250");
		List<String> top = rows(next(home, IMDBPage.class));
		assertEquals(12, top.size());
		assertEquals("The Dark Knight | 2008", top.get(0));
	}
}

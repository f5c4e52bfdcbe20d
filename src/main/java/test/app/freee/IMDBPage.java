/*
 * Shows either a year picker or movies scraped from an IMDb chart or search page, chosen by the
 * "Genre" extra. onCreate picks the address and starts GetTask. Its background step fills namelist
 * and yearlist through getlist, and onPostExecute wraps them in a GridAdapter. The two lists are
 * parallel by index, and a row tap relies on this to send "title year" to TorrentListPage.
 */
package test.app.freee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists the movies of the IMDb page that the "Genre" extra names: a genre, a year or "IMDB Top
 * 250". "By Year" lists the years first, and a tapped year opens this page for that year.
 */
public class IMDBPage extends Activity {

	ListView listview;
	ProgressDialog mDialog;
	String genre;
	/**
	 * Titles parsed by getlist; entry i goes with entry i of yearlist when a chart or search is
	 * shown.
	 */
	final ArrayList<String> namelist=new ArrayList<String>();
	/**
	 * Holds the year rows, newest first, in By Year mode, and otherwise each parsed movie's year.
	 */
	final ArrayList<String> yearlist=new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.main);
	    genre = getIntent().getStringExtra("Genre");

		listview = (ListView)findViewById(R.id.listView1);
		TextView textview1=(TextView) findViewById(R.id.textView1);
		TextView textview2=(TextView) findViewById(R.id.textView2);
		TextView textview3=(TextView) findViewById(R.id.textView3);
		textview1.setText(genre);

		// The Genre extra must be present; without it this call throws.
		if (genre.equals("By Year"))
		{
			// Counts down from the device's current year to 1950 inclusive, so a current year Y
			// gives Y − 1949 rows.
			for (int year=Calendar.getInstance().get(Calendar.YEAR); year>=1950; year--)
			{
				yearlist.add(String.valueOf(year));
			}
			listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, yearlist));
			// No fetch runs in this mode, so the spinner is hidden here rather than by GetTask.
			ProgressBar spinner1 = (ProgressBar)findViewById(R.id.progressBar1);
			spinner1.setVisibility(View.GONE);
		}
		else if (genre.equals("IMDB Top 250"))
		{
			new GetTask().execute("http://www.imdb.com/chart/top");
		}
		else if (genre.matches("\\d{4}"))
		{
			new GetTask().execute("http://www.imdb.com/search/title?year="+genre+","+genre+"&title_type=feature");
		}
		else
		{
			// Lower-cased and percent-encoded; for example, "Sci-Fi" becomes "sci-fi", since
			// Uri.encode keeps letters, digits and hyphens.
			new GetTask().execute("http://www.imdb.com/search/title?genres="+Uri.encode(genre.toLowerCase())+"&title_type=feature");
		}

		textview3.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View arg0)
        	{
        	// Finishes this page and brings the running HomePage forward instead of stacking a new
        	// one.
        	IMDBPage.this.finish();
        	Intent openMainActivity= new Intent(IMDBPage.this, HomePage.class);
        	openMainActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(openMainActivity);
        	}
        });
		textview2.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View arg0)
        	{
        	// TorrentListPage.onResume opens its search prompt once for this flag.
        	SharedPreferences prefs = getSharedPreferences("test.app.freee", MODE_PRIVATE);
        	// commit() writes at once, so the flag is stored before TorrentListPage resumes and
        	// reads it.
        	prefs.edit().putString("search", "1").commit();
        	Intent openList= new Intent(IMDBPage.this, TorrentListPage.class);
        	openList.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(openList);
        	}
        });

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	Intent myIntent;
		    	if (genre.equals("By Year"))
		    	{
		    		myIntent=new Intent(IMDBPage.this,IMDBPage.class);
		    		myIntent.putExtra("Genre", yearlist.get(position));
		    	}
		    	else
		    	{
		    		myIntent=new Intent(IMDBPage.this,TorrentListPage.class);
		    		// The row position indexes both lists; for example, row 0 "Inception" with
		    		// "2010" sends "Inception 2010".
		    		myIntent.putExtra("mname", namelist.get(position)+" "+yearlist.get(position));
		    	}
		    	startActivity(myIntent);
		    }
		});
	}

	/**
	 * Takes each movie's title and year from the list page's title column.
	 */
	public void getlist(String url)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			BufferedReader buff = new BufferedReader(new InputStreamReader((InputStream) conn.getContent()), 8192);
			StringBuilder sb = new StringBuilder("");
			for (String line; (line = buff.readLine()) != null; )
			{
				sb.append(line);
			}
			// readLine drops the line breaks, so the markers below are searched in one unbroken
			// string.
			String Allline=sb.toString();
			String findStr="<td class=\"titleColumn\">";
			int lastIndex=Allline.indexOf(findStr);
			while (lastIndex != -1)
			{
				lastIndex += findStr.length();
				// The title is the text between the first "\">" after the cell marker and the next
				// "</a>".
				namelist.add(Allline.substring(Allline.indexOf("\">",lastIndex)+2, Allline.indexOf("</a>",lastIndex)));
				// The year runs from just after "secondaryInfo\">(" (16 characters, hence +16) up
				// to ")</span>"; for example, "secondaryInfo\">(2010)</span>" gives "2010".
				yearlist.add(Allline.substring(Allline.indexOf("secondaryInfo\">(",lastIndex)+16, Allline.indexOf(")</span>",lastIndex)));
				// Searching resumes past the current marker, so each cell is read once and the
				// loop ends when no marker is left.
				lastIndex=Allline.indexOf(findStr,lastIndex);
			}
			conn.disconnect();
		}
		catch(Exception e)
		{
			// Any failure is only logged; the lists keep the rows parsed before it, so the page
			// can show a partial or empty list.
			Log.d("error", e.toString()+" ");
		}
	}

	/**
	 * Runs getlist off the main thread and shows the result on it afterwards; because the task
	 * appends to the activity's lists, onCreate starts at most one.
	 */
	class GetTask extends AsyncTask<Object, Void, String> {

		Context context;
		ProgressBar spinner1 = (ProgressBar)findViewById(R.id.progressBar1);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(IMDBPage.this);
			mDialog.setMessage("Please Wait, Loading Movie List...");
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setCanceledOnTouchOutside(false);
			// Back may close the dialog, but nothing cancels the fetch, which still fills the
			// list.
			mDialog.setCancelable(true);
			mDialog.show();
			spinner1.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(Object... params)
		{
			getlist(params[0].toString());
			return null;
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			spinner1.setVisibility(View.GONE);
			String[] name = namelist.toArray(new String[namelist.size()]);
			String[] year = yearlist.toArray(new String[yearlist.size()]);
			ListAdapter adapter = new GridAdapter(name,year,IMDBPage.this);
			listview.setAdapter(adapter);
			// The dialog may already be gone if the user cancelled it.
			if (mDialog.isShowing())
		    	mDialog.dismiss();
		}
	}
}

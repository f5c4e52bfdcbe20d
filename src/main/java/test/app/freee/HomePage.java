/*
 * Builds the app's home screen: an expandable menu whose group and child taps open other screens,
 * share or rate the app, show a report dialog, or exit. In onCreate, two background tasks start
 * before the list is built: firsturl fetches one line of text into urlonline, and checkversion
 * runs an update check. firsturl also fills urlvalue, which the sendreport task later reads to
 * build the page it collects for an error report. A banner ad and an interstitial ad are loaded at
 * startup, and the interstitial is shown on Exit or back only if it has finished loading.
 */
package test.app.freee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.winsontan520.wversionmanager.library.WVersionManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomePage extends Activity {

	/**
	 * listDataHeader holds the group labels in display order, and listDataChild maps a label to
	 * its child rows; only "By Category" gets children.
	 */
	ExpandableListAdapter listAdapter;
	ExpandableListView expListView;
	List<String> listDataHeader;
	HashMap<String, List<String>> listDataChild;
	private SharedPreferences mPreferences;
	public static final String admob_id= "ca-app-pub-0000000000000000/0000000000";
	public static final String admob_id_interstial= "ca-app-pub-0000000000000000/1111111111";
	private AdView mAdView;
	InterstitialAd interstitialAd;
	/**
	 * urlonline is the line fetched by firsturl, and urlvalue is the value that firsturl read from
	 * preferences before possibly overwriting it. sendreport builds its address from urlvalue, so
	 * until firsturl has run urlvalue is null.
	 */
	String urlonline,urlvalue;
	/**
	 * Set in onCreate to "V" plus versionName; it stays null if the lookup fails, and
	 * concatenation then yields the text "null".
	 */
	String version = null;
 String htmlcode;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The screen is forced back to portrait whenever the configuration changes.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferences= getSharedPreferences(getPackageName(), MODE_PRIVATE);
		mPreferences.getBoolean("firstTime",true); 
		
		setContentView(R.layout.home);



		// These tasks run in the background, so their results are not ready when onCreate
		// continues; anything that reads urlvalue can run before it is set.
		firsturl fu= new firsturl();
		fu.execute();
		checkversion cv= new checkversion();
		cv.execute();


		
		
			// A failure while creating or attaching the banner is swallowed, so the rest of the
			// screen still builds without an ad.
			try
			{
					
				// Create an ad.
				mAdView = new AdView(this);
				mAdView.setAdUnitId(admob_id);
				mAdView.setAdSize(AdSize.BANNER);

				// Add the AdView to the view hierarchy.
				LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.addView(mAdView,params);

				// Create an ad request.
				AdRequest adRequest = new AdRequest.Builder()
				.build();

				// Start loading the ad in the background.
				mAdView.loadAd(adRequest);

			}
			catch(Exception e)
			{

			}


			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			
			// The interstitial is requested now so that a later Exit or back press can show it,
			// but only if loading has finished by then.
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(admob_id_interstial);
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			interstitialAd.loadAd(adRequest);
			
			

			// firstTime is written as false on every onCreate, not just on the first launch.
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("firstTime",false);
			editor.commit();



		
		try {
			
			version = "V"+getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		expListView = (ExpandableListView) findViewById(R.id.expandableListView1);
		expListView.setGroupIndicator(null);
		// prepareListData must run before the adapter is created, because the adapter receives
		// these two collections.
		prepareListData();
		listAdapter = new ExpandableListAdapter(HomePage.this, listDataHeader, listDataChild);
		expListView.setAdapter(listAdapter);

		// Taps are dispatched by comparing header text, so each string here must match
		// prepareListData exactly. "New Movies" and "Search Movies" match no branch and reach the
		// final else, which opens TorrentListPage. Returning false keeps the default expand and
		// collapse behaviour, which is what lets "By Category" open its genre rows.
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if(listDataHeader.get(groupPosition).equals("By Category"))
				{

				}
				else if(listDataHeader.get(groupPosition).equals("Rate App"))
				{
					rate();
				}
				else if(listDataHeader.get(groupPosition).equals("Exit"))
				{
					
					
					// If the ad is not loaded yet, the activity just finishes with no ad.
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
						
					}
					
					
					
					

					
				
					finish();
				}
				else if(listDataHeader.get(groupPosition).equals("Report Error"))
				{

					
					// The report dialog shows an FAQ page in a WebView. button1 starts a
					// sendreport task with the prefix "Home ", and button2 closes the dialog.
					final Dialog dialog = new Dialog(HomePage.this);
					LayoutInflater factory = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
					View vi=factory.inflate(R.layout.webviewinflater, null);
					dialog.setContentView(vi);
					dialog.setTitle("Loading...FAQs");
					dialog.setCancelable(true);
					WebView wv= (WebView) vi.findViewById(R.id.webView1);
					wv.loadUrl("https://files.example/tpb/faq.html");
					dialog.show();
					Button button1 = (Button) vi.findViewById(R.id.button1);
					Button button2 = (Button) vi.findViewById(R.id.button2);


					button1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							
							sendreport s= new sendreport();
							s.execute("Home ");
							
							
						}
					});

					button2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							dialog.cancel();
						}
					});

				}
				else if(listDataHeader.get(groupPosition).equals("By Year"))
				{

					// "By Year" and "IMDB Top 250" both open IMDBPage and pass the header text
					// itself as the "Genre" extra.
					Intent myIntent = new Intent(HomePage.this,IMDBPage.class);
					String header = listDataHeader.get(groupPosition);
					myIntent.putExtra("Genre", header);
					startActivity(myIntent);
				}
				else if(listDataHeader.get(groupPosition).equals("IMDB Top 250"))
				{

					Intent myIntent = new Intent(HomePage.this,IMDBPage.class);
					String header = listDataHeader.get(groupPosition);
					myIntent.putExtra("Genre", header);
					startActivity(myIntent);

				}
				else if(listDataHeader.get(groupPosition).equals("Share App"))
				{

					// Shares plain text that ends with a store link built from this app's package
					// name.
					Intent localIntent = new Intent("android.intent.action.SEND");
					localIntent.setType("text/plain");
					localIntent.putExtra("android.intent.extra.TEXT", 
							"App for Downloading Movies!  https://play.google.com/store/apps/details?id="+getPackageName());
					startActivity(localIntent);

				}
				
				else		
				{
					// Passes the tapped header as "seltype", for example "New Movies".
					Intent myIntent = new Intent(HomePage.this,TorrentListPage.class);
					String header = listDataHeader.get(groupPosition);
					myIntent.putExtra("seltype", header);
					startActivity(myIntent);
				}
				return false;
			}
		});

		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent myIntent = new Intent(HomePage.this,IMDBPage.class);
				// Only "By Category" has children, so the child is always a genre. For example,
				// group 2, child 0 gives "Action".
				String genre = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
				myIntent.putExtra("Genre", genre);
				startActivity(myIntent);
				return false;
			}
		});
	}

	/**
	 * Rebuilds both collections from scratch: nine headers and one list of twenty genres.
	 */
	private void prepareListData() {
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();
		// Adding header data
		listDataHeader.add("New Movies");
		listDataHeader.add("Search Movies");
		listDataHeader.add("By Category");
		listDataHeader.add("By Year");
		listDataHeader.add("IMDB Top 250");
		listDataHeader.add("Share App");
		listDataHeader.add("Rate App");
		listDataHeader.add("Report Error");
		listDataHeader.add("Exit");
		
		List<String> Genre = new ArrayList<String>();
		Genre.add("Action");
		Genre.add("Adventure");
		Genre.add("Animation");
		Genre.add("Biography");
		Genre.add("Comedy");
		Genre.add("Crime");
		Genre.add("Drama");
		Genre.add("Family");
		Genre.add("Fantasy");
		Genre.add("Film-Noir");
		Genre.add("History");
		Genre.add("Horror");
		Genre.add("Musical");
		Genre.add("Mystery");
		Genre.add("Romance");
		Genre.add("Sci-Fi");
		Genre.add("Sport");
		Genre.add("Thriller");
		Genre.add("War");
		Genre.add("Western");
		
		// Genres are the children of "By Category"
		listDataChild.put(listDataHeader.get(2), Genre);

	}

	/**
	 * Shows a three-button dialog: open the store page, send feedback mail, or open the same FAQ
	 * and report dialog used by the list.
	 */
	public void rate()
	{
		AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
		alert1.setTitle("Rate It");
		alert1.setMessage("Rate Application");
		alert1.setPositiveButton("I Like It!!!", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id="+getPackageName())));


			}
		});
		alert1.setNeutralButton("Needs Improvement", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent i1 = new Intent(Intent.ACTION_SEND);
				i1.setType("message/rfc822");
				i1.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@mail.example"});
				i1.putExtra(Intent.EXTRA_SUBJECT, "Download HD Movies - Feedback "+version);
				// If no app can take the mail chooser, the ActivityNotFoundException is caught and
				// a toast is shown instead.
				try {
					startActivity(Intent.createChooser(i1, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(HomePage.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}

			}
		});
		alert1.setNegativeButton("Report Error", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Same dialog and button wiring as the "Report Error" branch in onCreate.
				final Dialog dialog = new Dialog(HomePage.this);
				LayoutInflater factory = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
				View vi=factory.inflate(R.layout.webviewinflater, null);
				dialog.setContentView(vi);
				dialog.setTitle("Loading...FAQs");
				dialog.setCancelable(true);
				WebView wv= (WebView) vi.findViewById(R.id.webView1);
				wv.loadUrl("https://files.example/tpb/faq.html");
				dialog.show();
				Button button1 = (Button) vi.findViewById(R.id.button1);
				Button button2 = (Button) vi.findViewById(R.id.button2);


				button1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						
						sendreport s= new sendreport();
						s.execute("Home ");
						
						
					}
				});

				button2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.cancel();
					}
				});
			}
		});
		alert1.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.menu, menu);
		return true;
	}

	/**
	 * Called when an option menu item has been selected by the user
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.menu_torrent:
				handled = true;
				try
				{
					// A bare magnet URI is used only to reach whatever app handles magnet links.
					// Any failure leads to a toast and a store page for a torrent client.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("magnet:?"));
					startActivity(intent);
				}
				catch(Exception e)
				{
					Toast.makeText(getBaseContext(), "No Default Torrent Application found, Opening Play Store...", Toast.LENGTH_LONG).show();
							
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.utorrent.client")));
							
				}
				break;
			

		case R.id.menu_rate:
			handled = true;
			rate();
			break;
		// After onBackPressed, control falls into default, so handled comes from the superclass
		// result.
		case R.id.menu_exit:
			// falls through to the default handling
			onBackPressed();
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed runs first, then the interstitial is shown if loaded, and finish is
		// called again.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
		finish();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs the version manager's update check off the UI thread. It is given a version-text URL, a
	 * reminder timer of 10080 and an icon, and any exception is ignored, so a failed check has no
	 * visible effect.
	 */
	class checkversion extends AsyncTask<Object, Void, String> {

		ProgressDialog mDialog1;
		Context context;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Object... args) {

			try
			{
				WVersionManager versionManager = new WVersionManager(HomePage.this);

				versionManager.setVersionContentUrl("http://files.example/tpb/dfmhd2version.txt");
				versionManager.setReminderTimer(10080);
				versionManager.setIcon(getResources().getDrawable(R.drawable.update1));

				versionManager.checkVersion();
			}
			catch(Exception e)
			{

			}




			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}


	/**
	 * Reads the first line of a remote text file into urlonline, falling back to a fixed address
	 * on any error. It then compares that line with the stored "url" preference and writes it only
	 * when they differ. urlvalue keeps the old stored value, not the new one.
	 */
	class firsturl extends AsyncTask<Object, Void, String> {

		ProgressDialog mDialog1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Object... args) {



			try
			{
				URL url = new URL("https://files.example/tpb/firsturl_1.txt");


				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
				// If the file is empty, readLine gives null. equals then throws below, the
				// exception is caught, and nothing is stored.
				urlonline = in.readLine();
				in.close();
			}
			catch(Exception e)
			{
				urlonline="http://proxy.example/pirateproxy.sx";
			}


			try
			{
				SharedPreferences prefs = HomePage.this.getBaseContext().getSharedPreferences("test.app.freee", Context.MODE_PRIVATE);
				urlvalue = prefs.getString("url", "http://proxy.example/pirateproxy.sx");
				if( !(urlonline.equals(urlvalue)))
				{
					prefs.edit().putString("url",urlonline).commit();
				}
			}
			catch(Exception e)
			{

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}
	/**
	 * Shows a spinner, builds a report from a prefix, an address, up to 200 lines of that page,
	 * the app version and a separator line, and then opens a mail chooser with the report as body.
	 * onPostExecute closes the spinner.
	 */
	class sendreport extends AsyncTask<Object, Void, String> {

		ProgressDialog mDialog1;
		Context context;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog1 = new ProgressDialog(HomePage.this);
			mDialog1.setMessage("Collecting Error Log...");
			mDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog1.setCanceledOnTouchOutside(false);
			mDialog1.setCancelable(true);
			mDialog1.show();

		}

		@Override
		protected String doInBackground(Object... params) {
			
			

			try {
				// For example, with prefix "Home " the body starts with "Home " followed by
				// urlvalue and "/top/207".
				htmlcode=params[0]+urlvalue+"/top/207";

				URL page= new URL( urlvalue+"/top/207");

				HttpURLConnection conn1 = (HttpURLConnection) page.openConnection();
				// If the first connect throws, one more attempt is made. A second failure falls
				// through to the outer catch.
				try
				{
					conn1.connect();
				}
				catch(Exception e)
				{
					conn1.connect();
				}



				InputStreamReader in1 = new InputStreamReader((InputStream) conn1.getContent());


				BufferedReader buff1 = new BufferedReader(in1, 8192);
				String line = "-";
				// c counts readLine calls. On the 200th call the line is still appended, then line
				// is set to null to end the loop, so at most 200 lines are kept.
				int c=0;
				// collect at most 200 lines of the page
				while (line != null) {
					c++;
					line = buff1.readLine();
					if (line != null)
						htmlcode+= line +"\n";
					if(c==200)
					{
						line=null;
					}

				}
				buff1.close();
				conn1.disconnect();


			} catch (Exception e) {
				// A failure at any step appends the exception text between two <Exception>
				// markers, so a report is still sent.
				htmlcode+="<Exception>"+e+"<Exception>";
			}
			htmlcode+=version+"_____________________________________________\n";
			Intent i1 = new Intent(Intent.ACTION_SEND);
			i1.setType("message/rfc822");
			i1.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@mail.example"});
			i1.putExtra(Intent.EXTRA_SUBJECT, "Download HD Movies - Report");
			// Html.fromHtml parses the whole body as HTML, so markup in the fetched page becomes
			// formatted text rather than raw tags.
			i1.putExtra(Intent.EXTRA_TEXT   , Html.fromHtml(htmlcode));
			try {
				startActivity(Intent.createChooser(i1, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(HomePage.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The spinner may already be gone because it was made cancelable, so it is dismissed
			// only if still showing.
			if (mDialog1.isShowing())
			{
				mDialog1.dismiss();
			}


		}
	}

}

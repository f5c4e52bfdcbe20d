/*
 * Shows a list of torrent results for a movie name, a user search or a site's top list, scraped
 * from HTML pages whose base address comes from shared preferences. onCreate picks the first
 * request from the launching intent and starts GetTask. GetTask's background step runs getlist for
 * that URL and then getlist1 as a fallback, and both fill the shared name, magnet, size and page
 * lists. onPostExecute hands these lists to updatelist, which copies them into namelist1 and its
 * siblings (the lists the click handler reads) and caches them on external storage. Integer flags
 * shared between these steps decide fallbacks and messages, and a report task refetches the
 * recorded URLs and mails their first lines.
 */
package test.app.freee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class TorrentListPage extends Activity {

	ListView listview;
	String path;
	ProgressDialog mDialog;
	URL page;
	String mname,search;
	/**
	 * Integer flags used as booleans: searchflag becomes 1 after a user search; isdown 1 marks the
	 * site as unreachable after the fallback failed; updateflag 0 stops onPostExecute from
	 * refreshing the list; firstload 1 means no cached list could be read; pathflag 0 means
	 * getlist1 tried its fallback; searchflagnotfound 1 triggers the not-found toast.
	 */
	int pageIndex=1,searchflag=0,pathflag=1,temp,firstload=0,isdown=0,updateflag=1,searchflagnotfound=0,cutmoviename=0;
	WebView webview;
	String htmlcode="",sizeText;
	/**
	 * Connection and readers of the latest getlist fetch, held in fields and overwritten on each
	 * call.
	 */
	HttpURLConnection conn=null;
	InputStreamReader in=null;
	BufferedReader buff=null;
	String seltype;
	String searchstring;
	private AdView mAdView;
	ViewGroup adHome;
	/**
	 * Rows of the latest fetch, index-aligned so that entry i of each list belongs to the same
	 * torrent; getlist clears and refills them on the background thread.
	 */
	final ArrayList<String> namelist=new ArrayList<String>();
	final ArrayList<String> linklist=new ArrayList<String>();
	final ArrayList<String> sizelist=new ArrayList<String>();
	final ArrayList<String> openlist=new ArrayList<String>();
	/**
	 * Copies of the displayed rows, replaced by updatelist or filled from the cache in onCreate;
	 * the item click handler reads these by list position.
	 */
	ArrayList<String> namelist1=new ArrayList<String>();
	ArrayList<String> linklist1=new ArrayList<String>();
	ArrayList<String> sizelist1=new ArrayList<String>();
	ArrayList<String> openlist1=new ArrayList<String>();
	/**
	 * URLs passed to getlist, kept for error reports; getlist limits how many it keeps.
	 */
	ArrayList<String> pathlist=new ArrayList<String>();
	/**
	 * Set in onCreate to "V" plus the version name, left null if the lookup fails; appended to
	 * reports and to the feedback subject.
	 */
	String version=null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// Locks the screen to portrait whenever the configuration changes.
	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public void onResume() {
	super.onResume();
	SharedPreferences prefs = getSharedPreferences("test.app.freee", MODE_PRIVATE);
	// A "search" preference other than "0" asks for the search dialog once; it is reset to "0"
	// before search() so the next resume does not open it again.
	String temp = prefs.getString("search", "0");
	if (!temp.equals("0"))
	{
		prefs.edit().putString("search", "0").commit();
		search();
	}
		
}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.main);
	    Intent intent=getIntent();
	    // mname, when present, starts a direct search; otherwise seltype chooses between the
	    // search dialog and the top list.
	    mname = intent.getStringExtra("mname");
	    seltype = intent.getStringExtra("seltype");
	    
	    // Ad setup failures are swallowed so the list still loads.
	    try {
	    	mAdView = new AdView(this);
		    mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		    mAdView.setAdSize(AdSize.BANNER); 
		    LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		    	    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    layout.addView(mAdView,params);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    mAdView.loadAd(adRequest);
		   
	    } catch (Exception e1)
		{}
	    try
	    {
	     version="V"+getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
	    }catch (PackageManager.NameNotFoundException e1) {
	        e1.printStackTrace();
	    }
	    setTitle("HD Movies");
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		listview = (ListView)findViewById(R.id.listView1);
		TextView textview1=(TextView) findViewById(R.id.textView1);
		TextView textview2=(TextView) findViewById(R.id.textView2);
		TextView textview3=(TextView) findViewById(R.id.textView3);
		
		final SharedPreferences prefs = getSharedPreferences("test.app.freee", MODE_PRIVATE);
		// Base site address from preferences, with a default; request URLs and torrent page links
		// are built on it.
		String urlvalue= prefs.getString("url", "http://proxy.example/pirateproxy.sx");
		Log.i("url", urlvalue);
		path=urlvalue;		
		// A GetTask instance may be executed only once, so each branch below calls execute at most
		// once.
		GetTask g1 = new GetTask();
		if (mname!=null)
		{
			updateflag=1;
			// Search request for the whole trimmed movie name; Uri.encode escapes spaces and other
			// reserved characters.
			g1.execute(path+"/search/"+Uri.encode(mname.trim())+"/0/7/200");
			textview1.setText(mname);
		}
		else if (seltype!=null)
		{			
			if (seltype.equals("Search Movies"))
			{
				// The search dialog needs no fetch here, so the spinner is hidden at once.
				search();
				ProgressBar spinner1 = (ProgressBar)findViewById(R.id.progressBar1);
				spinner1.setVisibility(View.GONE);
				textview1.setText("Search Movies");	
			}
			else if (seltype.equals("New Movies"))
			{
				try
				{
				// Shows the cached list first. Each line of the cache file is
				// name|magnet|size|page, split on the pipe. A missing file or a line with fewer
				// than four fields throws, which sets firstload to 1 so getlist1 may later
				// download a remote copy.
				BufferedReader reader = new BufferedReader(new FileReader(new File(Environment.getExternalStorageDirectory() + "/dfmhd/mov.txt")),8192);
				for(String strLine; (strLine = reader.readLine()) != null; )  
				{
					String strsplit[]=strLine.split("\\|");
					namelist1.add(strsplit[0]);
					linklist1.add(strsplit[1]);
					sizelist1.add(strsplit[2]);
					openlist1.add(strsplit[3]);
				}
				reader.close();
				String[] array = new String[namelist1.size()];
				String[] name = namelist1.toArray(array);
				String[] array1 = new String[sizelist1.size()];
				String[] size = sizelist1.toArray(array1);
				ListAdapter adapter = new GridAdapter(name,size,this);	
				this.listview.setAdapter(adapter);
				firstload=0;
				}catch(Exception e1)
				{
					firstload=1;
				}
				// The fresh top-list fetch runs after the cached list is shown, and its result
				// replaces the adapter.
				g1.execute(path+"/top/201");
			}
		}
		
		// The third text view closes this page and brings the home activity forward instead of
		// starting a new one.
		textview3.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View arg0) 
        	{ 
        	TorrentListPage.this.finish();
        	Intent openMainActivity= new Intent(TorrentListPage.this, HomePage.class);
        	openMainActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(openMainActivity);
        	}
        });
		// The second text view opens the search dialog.
		textview2.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View arg0) 
        	{ 
        	updateflag=1;
     		search();
        	}
        });
		
		
		// Position indexes namelist1 and its siblings, which match the shown adapter; any
		// exception, such as a position past their end, is swallowed.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	try 
		    	{
		    		final Intent myIntent=new Intent(TorrentListPage.this,DetailsPage.class);
		    		myIntent.putExtra("name", namelist1.get(position));
		    		myIntent.putExtra("link", linklist1.get(position));
		    		myIntent.putExtra("size", sizelist1.get(position));
		    		myIntent.putExtra("open", openlist1.get(position));
		    		TorrentListPage.this.startActivity(myIntent);
		    	} 
		    	catch (Exception e) 
		    	{
		    	}
		    }
		});
	}
	/**
	 * Fallback run after getlist on the background thread. When the first fetch gave no rows and a
	 * network exists, it opens a remote text list, or a second address if the first fails. For
	 * each line of that list, while no rows have arrived, it retries getlist against a fixed site
	 * with a path rebuilt from mname, seltype or searchstring; the line contents themselves are
	 * not used. Afterwards it sets the flags that onPostExecute reads.
	 */
	public void getlist1()
	{
		searchflagnotfound=0;
	if (namelist.size()==0)
		
	{
		boolean network=isNetworkConnected();
		if (network)
		{
		Log.e("tpb",path);
		URL page = null;
		BufferedReader in = null;
		// pathflag 0 records that the fallback was attempted; without a network it keeps its
		// earlier value.
		pathflag=0;			
		try
		{
			 page = new URL("http://files.example/tpb/link7.txt");
			in = new BufferedReader(new InputStreamReader(page.openStream()),8192);
		}
		catch (Exception e) 
		{	
			try
			{
				Log.e("dropbox",page.toString());
				page = new URL("http://files.example/tpb/link1.txt");
				in = new BufferedReader(new InputStreamReader(page.openStream()),8192);									
			}
			catch (Exception e1) 
			{
				e1.printStackTrace();	
			}
		}
		// Only read when one of the two lists could be opened
		if (in != null)
		{
		try
		{	
					String strLine,pathtry="/top/201";
					while ((strLine = in.readLine()) != null)  
					{
					if (namelist.size()==0)
					{	
						path="https://thepiratebay.se";
					Log.e("tpb_try",path+"/top/201");
					if (mname!=null)
					{
						
						// Only the last three words are searched: "The Big Movie 2014 HD" gives
						// "Movie 2014 HD", encoded into the search path. Names of fewer than three
						// words are searched whole.
						String []strsplit=mname.split(" ");
						if (strsplit.length>=3)
						{
							pathtry="/search/"+Uri.encode(strsplit[strsplit.length-3]+" "+strsplit[strsplit.length-2]+" "+strsplit[strsplit.length-1])+"/0/7/200";
							Log.i("path",path+"/search/"+Uri.encode(strsplit[strsplit.length-3]+" "+strsplit[strsplit.length-2]+" "+strsplit[strsplit.length-1])+"/0/7/200");
						}
						else
						{
							pathtry="/search/"+Uri.encode(mname.trim())+"/0/7/200";
						}
					}
					else if (seltype!=null)
					{			
						if (seltype.equals("New Movies"))
						{
							pathtry="/top/201";
						}
					}
					// A user search overrides the path chosen above, reusing the already encoded
					// searchstring.
					if (searchflag==1)
					{
						pathtry="/search/"+searchstring+"/0/7/200";
					}
					getlist(path+pathtry);
					}
				}
					in.close();
		}
		catch (Exception e) 
		{
			 e.printStackTrace();
		}
		}
      
	}
	}
	else 
	{
		// When rows are already present, the fallback and the down check below are skipped.
		pathflag=1;
	}
	// The loading dialog is closed here as well as in onPostExecute; both check isShowing first.
	if (mDialog.isShowing())
    	mDialog.dismiss();
	// Still empty after the fallback with no user search: the site is treated as down, and the
	// list is not refreshed unless a remote copy is downloaded below.
	if (pathflag==0 && namelist.size()==0 && searchflag==0)
	{
		isdown=1;
		updateflag=0;
		// Only runs when no cache could be read in onCreate. It downloads a remote pipe-separated
		// list, writes each line to the cache file and fills the row lists, so updateflag 1 lets
		// onPostExecute show it. Any failure is swallowed and keeps the rows read so far.
		if (firstload==1)
		{
			updateflag=1;
			URL page = null;
			BufferedReader in = null;			
			try
			{
				 page = new URL("http://files.example/tpb/mov.txt");
				in = new BufferedReader(new InputStreamReader(page.openStream()),8192);
				String strLine;
				File f= new File(Environment.getExternalStorageDirectory() + "/dfmhd");
				f.mkdirs();
				
				BufferedWriter filewriter=new BufferedWriter(new FileWriter(new File(Environment.getExternalStorageDirectory() + "/dfmhd/mov.txt")),8192);
				while ((strLine = in.readLine()) != null)
				{
					filewriter.write(strLine+"\n");
					String strsplit1[]=strLine.split("\\|");
					namelist.add(strsplit1[0]);
					linklist.add(strsplit1[1]);
					sizelist.add(strsplit1[2]);
					openlist.add(strsplit1[3]);
				}
					filewriter.close();
					in.close();
			}
				catch (Exception e) 
				{}
			}
		}
		else if (namelist.size()==0 && searchflag==1)
		{
			searchflagnotfound=1;
		}
	}
	/**
	 * Fetches one page and scrapes result rows into the shared lists, clearing them first once the
	 * URL is built. Every network or parse error is logged and ends the call, keeping the rows
	 * added before it.
	 */
	public void getlist(String url)
	{
		// Records the URL for reports. New URLs are added only while the list holds at most four,
		// so it keeps at most five.
		if(!pathlist.contains(url) && pathlist.size()<=4)
			{
			pathlist.add(url);
			}
		try
		 {
		 page = new URL(url);
		 namelist.clear();
		 linklist.clear();
		 sizelist.clear();
		 openlist.clear();
		 Log.i("0html",page.getHost()+"");
			conn = (HttpURLConnection) page.openConnection();
			// A failed connect is tried once more; a second failure leaves through the outer
			// catch.
			try
			{
				conn.connect();
			}
			catch (Exception e) 
			{
				conn.connect();
			}
			in = new InputStreamReader((InputStream) conn.getContent());
			buff = new BufferedReader(in, 8192);
			String line = "-";
			// Lines are joined without separators, so the markers below are searched in one flat
			// string.
			StringBuilder sb = new StringBuilder("");
			// A read that fails partway fails the whole fetch, through the outer catch.
			while (line != null)
			{
				line = buff.readLine();
				sb.append(line);
			}
			String Allline=sb.toString();
			// Parse at most 100 result rows from the page
			final int count=100;
			int lastIndex=0;
			String findStr="<div class=\"detName\">"; 
			int count1 = 1;	
			// At most 100 rows are parsed per page, since count1 runs from 1 to 100.
			while(lastIndex != -1 && count1<=count)
			{
			    // Each row starts at the detName marker. The name, page link and magnet link are
			    // the text between fixed delimiters after it, each searched from lastIndex.
			    lastIndex =	Allline.indexOf(findStr,lastIndex);
			    if(lastIndex != -1)
			    {
					    lastIndex += findStr.length();
					    // The size text is the slice from "Size " up to "ULed by" after the row
					    // marker. If either is missing, substring throws and the outer catch ends
					    // the whole parse, keeping only the rows already added. Example: "Size
					    // 1.2&nbsp;GiB, " becomes "Size :  1.2 GB, ".
					    sizeText = Allline.substring(Allline.indexOf("Size ",lastIndex), Allline.indexOf("ULed by",lastIndex));
					    try
					    {
					    	sizeText=sizeText.replace("&nbsp;", " ");
					    	sizeText=sizeText.replace("iB", "B");
					    	sizeText=sizeText.replace("Size", "Size : ");
					    }
					    catch (Exception e) 
						{}
					    // The name is the text after the next quote-and-bracket up to the next
					    // </a>. The page link is the base path plus the /torrent/ path up to the
					    // class attribute. The magnet link runs from "magnet:?" to the title
					    // attribute.
					    namelist.add(Allline.substring(Allline.indexOf("\">",lastIndex)+2, Allline.indexOf("</a>",lastIndex)));
					    openlist.add(path+Allline.substring(Allline.indexOf("/torrent/",lastIndex), Allline.indexOf("\" class",lastIndex)));
					    linklist.add(Allline.substring(Allline.indexOf("magnet:?",lastIndex), Allline.indexOf("\" title=\"Download this torrent using magnet",lastIndex)));
					    sizelist.add(sizeText);
					    // Skips another marker length, so the next search starts past this row's
					    // marker.
					    lastIndex =	lastIndex+findStr.length();
				
				    count1=count1+1;
			    }
			    else
				Log.i("else", "not found detname");
			}
			conn.disconnect();
		}
	catch(Exception e)
	{
		Log.d("error", e.toString()+" ");
	}
		
	}
	/**
	 * Runs on the UI thread from onPostExecute. Copies the shared row lists, rewrites the cache
	 * when there are enough rows, and sets a new adapter built from names and sizes.
	 */
	public void updatelist(ArrayList<String> names,ArrayList<String> sizes)
	{		
		// From here on, the *1 lists are copies of the rows shown, so a later fetch, which clears
		// and refills the lists, doesn't change what a click reads.
		namelist1=new ArrayList<String>(namelist);
		linklist1=new ArrayList<String>(linklist);
		sizelist1=new ArrayList<String>(sizelist);
		openlist1=new ArrayList<String>(openlist);
		// Only lists of 50 or more rows overwrite the cache, so result pages under 50 rows leave
		// it as it is. Each line is written as name|magnet|size|page, the format onCreate reads
		// back.
		if (namelist.size()>=50)
		{
		try
		{
			File f= new File(Environment.getExternalStorageDirectory() + "/dfmhd");
			f.mkdirs();
			
			BufferedWriter filewriter=new BufferedWriter(new FileWriter(new File(Environment.getExternalStorageDirectory() + "/dfmhd/mov.txt")),8192);
			for (int i = 0; i  < namelist.size(); i++) 
			{
				filewriter.write(namelist.get(i)+"|"+linklist.get(i)+"|"+sizelist.get(i)+"|"+openlist.get(i)+"\n");
	        }
			filewriter.close();
		}
		catch (Exception e)
		{
			Log.e("File", e.toString());
		}	
		}
		// Adapter errors are swallowed, leaving the previous list on screen.
		try
		{
		    	String[] array = new String[namelist.size()];
				String[] name = namelist.toArray(array);
				String[] array1 = new String[sizelist.size()];
				String[] size = sizelist.toArray(array1);
				ListAdapter adapter = new GridAdapter(name,size,this);	
				this.listview.setAdapter(adapter);
			}catch(Exception e)
			{}
	}
	
	/**
	 * Loads one URL off the UI thread. The progress bar is looked up when the task is constructed,
	 * so the task must be created after setContentView; each instance runs once.
	 */
	class GetTask extends AsyncTask<Object, Void, String> {
		
		Context context;
		ProgressBar spinner1 = (ProgressBar)findViewById(R.id.progressBar1);
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared mDialog, which getlist1 and onPostExecute dismiss.
			mDialog = new ProgressDialog(TorrentListPage.this);
			mDialog.setMessage("Please Wait, Loading Movie List...");
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(true);
			mDialog.show();
			spinner1.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(Object... params) 
		{ 
			// getlist must run before getlist1, which checks whether it produced any rows.
			getlist(params[0].toString());
			getlist1();
			return null;
		}
		@Override
		protected void onPostExecute(String result) 
		{		    
			super.onPostExecute(result);	
			TextView textview1=(TextView) findViewById(R.id.textView1);
			TextView textview2=(TextView) findViewById(R.id.textView2);
			// Matches the title view's height to the search view's.
			textview1.setHeight(textview2.getHeight());
			spinner1.setVisibility(View.GONE);
			// isdown is never reset once set, so later loads show these toasts again.
			if (isdown==1)
			{
				Toast.makeText(getBaseContext(),"PirateBay is currently down. Please try again after sometime." , Toast.LENGTH_LONG).show();
				Toast.makeText(getBaseContext(),"If you are facing this issue for more than 1 day, Please Report." , Toast.LENGTH_LONG).show();
			}	
			// Refreshes the list only when updateflag allows it and a network exists.
			if (updateflag==1)
			{
				boolean network=isNetworkConnected();
				if (network)
				{
					updatelist(namelist,sizelist);
				}
			}	
			if (searchflagnotfound==1)
			{
				Toast.makeText(getBaseContext(),"Movie Not Found, Please Enter correct movie name." , Toast.LENGTH_LONG).show();
			}
			if (mDialog.isShowing())
		    	mDialog.dismiss();
			boolean network=isNetworkConnected();
			// Without a network an alert is shown; if the alert can't be built, a toast is shown
			// instead.
			if (!network)
			{
				try
				{
				AlertDialog.Builder builder1 = new AlertDialog.Builder(TorrentListPage.this);
				builder1.setMessage("Please Check your Internet Connection!!!");
				builder1.setCancelable(true);
				builder1.setPositiveButton(" Ok ",
					  new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int id) {
								 dialog.cancel();
								 }});
				AlertDialog alert11 = builder1.create();
				alert11.show();
				}catch(Exception e)
				{
					Toast.makeText(getBaseContext(),"Please Check your Internet Connection!!!" , Toast.LENGTH_LONG).show();
				}	
			}
			
		}
	}
	/**
	 * Reports true whenever an active network record exists, without checking whether it is
	 * connected.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		} else
			return true;
	}
	public void search()
	{
		// While isdown is 1, the dialog offers a report instead of a search; otherwise it asks for
		// a movie name and starts a GetTask for it.
		if (isdown==1)
		{
			AlertDialog.Builder builder1 = new AlertDialog.Builder(TorrentListPage.this);
			builder1.setMessage("Search feature is not available for now Because PirateBay is currently down. Please try again after sometime. (If you are facing this issue continuously for more than 1 day, Please Report..)");
			builder1.setCancelable(true);
			builder1.setPositiveButton(" Ok ",
				  new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int id) {
							 dialog.cancel();
							 }});
			// Report opens a dialog with a web view of the site's top page. Its first button sends
			// a report tagged "Search " and the second closes it.
			builder1.setNegativeButton("Report",
					  new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int id) {
						  		final Dialog dialog1 = new Dialog(TorrentListPage.this);
							    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							    final View vi=li.inflate(R.layout.webviewinflater, null);
							    dialog1.setContentView(vi);
							    dialog1.setTitle("Loading... Download site");
							    dialog1.setCancelable(true);
							    WebView wb= (WebView) vi.findViewById(R.id.webView1);
							    wb.loadUrl(path+"/top/201");
							    dialog1.show();
							    Button button1=(Button) vi.findViewById(R.id.button1);
							    Button button2 = (Button) vi.findViewById(R.id.button2);
							    button1.setOnClickListener(new View.OnClickListener() {                 
							    	   public void onClick(View arg0) {
							    		   sendreport s = new sendreport();
											s.execute("Search ");
							    	   }
							    });
							    button2.setOnClickListener(new View.OnClickListener() {                 
							    	   public void onClick(View arg0) {
							    		   dialog1.cancel();
							    	   }
							    });
								 dialog.cancel();
								 }});
			AlertDialog alert11 = builder1.create();
			alert11.show();
		}
		else
		{
		final EditText input = new EditText(this);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final AlertDialog alertd = alert.create();
		alert.setTitle("Search");
		alert.setMessage("Search Movies..");
		alert.setView(input);
		alert.setPositiveButton("Search", new DialogInterface.OnClickListener()
		{
				public void onClick(DialogInterface arg0, int arg1) 
				{
				// Blank input only shows a toast and starts no fetch.
				if (input.getText().toString().trim().length()==0)
				{
					Toast.makeText(getBaseContext(), "Enter Movie Name...", Toast.LENGTH_SHORT).show();
				}
				else
				{
				// searchflag is never reset in this class, so later fallbacks and not-found checks
				// treat every load as a search.
				searchflag=1;
				// Stored encoded because getlist1 reuses it in its fallback path.
				searchstring=Uri.encode(input.getText().toString().trim());
				GetTask g = new GetTask();
				g.execute(path+"/search/"+searchstring+"/0/7/200");
				TextView textview1=(TextView) findViewById(R.id.textView1);
				TextView textview2=(TextView) findViewById(R.id.textView2);
				textview1.setText("Search Result : "+input.getText().toString().trim());
				textview1.setHeight(textview2.getHeight());
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				arg0.cancel();
				if (alertd.isShowing())
					alertd.dismiss();
				}
			}
				});
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) 
				{
					arg0.cancel();
					if (alertd.isShowing())
						alertd.dismiss();
				}
				});
				alert.show();
		}
	}
	/**
	 * Offers three choices: open the store page for this package, mail feedback with the version
	 * in the subject, or send a report tagged "Menu".
	 */
	public void rate()
	{
		AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
		alert1.setTitle("Rate It");
		alert1.setMessage("Rate Application");
		alert1.setPositiveButton("I Like It!!!", new DialogInterface.OnClickListener()
		{
		public void onClick(DialogInterface arg0, int arg1) 
	    {
			TorrentListPage.this.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id="+TorrentListPage.this.getPackageName())));
	    }
		});
		alert1.setNeutralButton("Needs Improvement", new DialogInterface.OnClickListener()
		{
		public void onClick(DialogInterface arg0, int arg1) 
	    {
			Intent i = new Intent(Intent.ACTION_SEND);
		    i.setType("message/rfc822");
		    i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@app.example"});
		    i.putExtra(Intent.EXTRA_SUBJECT, "Download HD Movies - Feedback "+version);
		    try {
		        startActivity(Intent.createChooser(i, "Send mail..."));
		    } catch (android.content.ActivityNotFoundException ex) {
		        Toast.makeText(TorrentListPage.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		    }
	    }
		});
		alert1.setNegativeButton("Report Error", new DialogInterface.OnClickListener()
		{
		public void onClick(DialogInterface arg0, int arg1) 
	    {
			sendreport s = new sendreport();
			s.execute("Menu");
	    }
		});
		alert1.show();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.layout.menu,menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menu_torrent:
			try
        	{
        	// A bare magnet URI tests whether any app handles magnet links; if none does, a store
        	// page for a torrent app is opened.
        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("magnet:?")));
        	}catch(Exception e)
        	{
        	Toast.makeText(getBaseContext(),"No Default Torrent Application found, Opening Play Store..." , Toast.LENGTH_LONG).show();
        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.utorrent.client")));
        	}
			break;
		case R.id.menu_rate:
			rate();break;
		// Same exit as the third text view in onCreate.
		case R.id.menu_exit:
			TorrentListPage.this.finish();
        	Intent openMainActivity= new Intent(TorrentListPage.this, HomePage.class);
        	openMainActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	TorrentListPage.this.startActivity(openMainActivity);
            break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
		}
	/**
	 * Builds an error report. For each recorded URL it adds the URL, up to 200 lines of the page
	 * or the exception, and the version with a separator, then offers the text to a mail app.
	 */
	class sendreport extends AsyncTask<Object, Void, String> {		
		Context context;
		ProgressDialog mDialog1;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog1 = new ProgressDialog(TorrentListPage.this);
			mDialog1.setMessage("Collecting Error Log...");
			mDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog1.setCanceledOnTouchOutside(false);
			mDialog1.setCancelable(true);
			mDialog1.show();
		}
		@Override
		protected String doInBackground(Object... params)  
		{
			// Each report starts afresh from the caller's tag.
			htmlcode=params[0].toString();
			for (int j=0;j<pathlist.size();j++)
			{
				try			
				{
					
					URL page = new URL(pathlist.get(j));
					htmlcode+="<URL> "+page+" <URL>";
					HttpURLConnection conn = (HttpURLConnection) page.openConnection();
					try
					{
						conn.connect();
					}
					catch (Exception e) 
					{
						conn.connect();
					}
					InputStreamReader in = new InputStreamReader((InputStream) conn.getContent());
					BufferedReader buff = new BufferedReader(in, 8192);
					String line = "-";
					// c counts reads. After the 200th read, line is set to null to stop, so at
					// most 200 lines per page are kept.
					int c=0;
					// Collect at most 200 lines of each page
					while (line != null)
					{
						c=c+1;
						line = buff.readLine();
						if (line != null)
							htmlcode+=line+"\n";
						if (c==200)
							line=null;
					}
					buff.close();
					conn.disconnect();
				}catch(Exception e)
				{
					htmlcode+="<Exception>"+e+"<Exception>";
				}
				// Each URL block ends with the version and a separator line, whether or not the
				// fetch worked.
				htmlcode=htmlcode+version+"_____________________________________________\n";
			}
			 	Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@app.example"});
				i.putExtra(Intent.EXTRA_SUBJECT, "Download HD Movies - Report");
				// The collected text is parsed as HTML for the mail body, so page markup becomes
				// styled text.
				i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlcode));
				try {
				    startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
				    Toast.makeText(TorrentListPage.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			return null;
		}
		@Override
		protected void onPostExecute(String result) 
		{		    
			super.onPostExecute(result);	
			// Closes this task's own dialog, which is separate from the list loader's mDialog.
			if (mDialog1.isShowing())
				mDialog1.dismiss();
		}
	}
}

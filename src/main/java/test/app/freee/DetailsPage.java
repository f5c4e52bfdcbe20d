/*
 * Shows the details of one torrent listing: onCreate fills the title and size from the launching
 * intent, wires the buttons and starts GetTask1. GetTask1 runs getlist on a background thread to
 * scrape the details page into shared string fields and a bitmap. updatelist then copies those
 * fields into the views on the UI thread. The download button hands the magnet link to an
 * installed torrent app and offers a store install if none is found.
 */
package test.app.freee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The scraped strings below start empty, so updatelist can show partial results when the page
 * lacks a field.
 */
public class DetailsPage extends Activity {
	WebView webview;
	String title = "";
	int a = 1;
	int searchflag = 0;
	/**
	 * Set to 1 by getlist when the picture marker is seen; only then is an image download tried.
	 */
	int imageflag = 0;
	URL page;
	ProgressDialog mDialog;
	ViewGroup adHome;
	/**
	 * Accumulates the description as HTML, one line per source line joined with <BR>, for
	 * Html.fromHtml in updatelist.
	 */
	String Desc = "";
	String size = "";
	String path;
	String lang = "";
	String imdb = "";
	String date = "";
	int temp;
	String temp1;
	String seed = "";
	String leech = "";
	String image = "";
	HttpURLConnection conn = null;
	InputStreamReader in = null;
	String link;
	BufferedReader buff = null;
	LinearLayout adLinearLayout;
	private AdView mAdView;

	final ArrayList<String> namelist = new ArrayList<String>();
	final ArrayList<String> linklist = new ArrayList<String>();
	final ArrayList<String> sizelist = new ArrayList<String>();
	Bitmap bmp = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Forces portrait whenever a configuration change reaches this method, so the layout is
		// not rebuilt in landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.text);
		
		Intent intent = getIntent();
		title = intent.getStringExtra("name");
		size = intent.getStringExtra("size");
		link = intent.getStringExtra("link");
		path = intent.getStringExtra("open");
		Log.i("link", link);
		
		// Ad setup is wrapped so that any failure building or loading the banner leaves the rest
		// of the page working.
		try {
		    mAdView = new AdView(this);
		    mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		    mAdView.setAdSize(AdSize.BANNER);
		    LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.MATCH_PARENT,
		            LinearLayout.LayoutParams.WRAP_CONTENT);
		    layout.addView(mAdView,params);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    mAdView.loadAd(adRequest);
		} catch(Exception e) {
			
		}
		
		
		
		getSharedPreferences(
				"test.app.freee", Context.MODE_PRIVATE);
		
		TextView title1 =(TextView) findViewById(R.id.title);
		title1.setText(title);
		
		TextView textview1 = (TextView) findViewById(R.id.textView1);
		TextView textview2 = (TextView) findViewById(R.id.textView2);
		TextView textview3 = (TextView) findViewById(R.id.textView3);
		TextView download= (TextView) findViewById(R.id.download);
		
		
		textview1.setText(title);
		TextView sizedate =(TextView) findViewById(R.id.sizedate);
		// Drops the first eight characters of the size extra; a value shorter than eight
		// characters, or a missing one, throws here and aborts onCreate.
		sizedate.setText(size.substring(8));
		
		textview3.setOnClickListener(new View.OnClickListener() {
				  public void onClick(View v) {
					  finish();
					  }
		  });
		
		download.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  
				  // The index of each entry is the `which` value below: 0 downloads and 1 plays.
				  final CharSequence[] actions = new CharSequence[] { "Download Movie", "Play (BETA Version, May not work!!!)"};
				  AlertDialog.Builder builder = new AlertDialog.Builder(DetailsPage.this);
				  builder.setTitle("Choose Action");
				  builder.setItems(actions,new DialogInterface.OnClickListener(){

				      public void onClick(DialogInterface dialog, int which) {
				      if(which == 1)
				      {
				    	  // startActivity throws when no activity in the named package handles the
				    	  // link, which sends control to the install prompt.
				    	  try
				    	  {
				    		  	Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(link));
					            localIntent.setPackage("com.mobilityflow.tvp");
					            startActivity(localIntent);
				    	  }
				    	  catch(Exception e)
				    	  {
				    		  AlertDialog.Builder alert   = new AlertDialog.Builder(DetailsPage.this);
				          	   alert.setTitle("Torrent Player not Found");
				          	   alert.setMessage("Need Torrent Video Player to Stream Movies. Do you want to install it from Play Store? (It will take just 2 mins)");
				          	   alert.setPositiveButton("Install",new DialogInterface.OnClickListener() {
				          			public void onClick(DialogInterface dialog, int which)
				          			{
				          				startActivity(new Intent(
				                            "android.intent.action.VIEW",
				                            Uri.parse("market://details?id=com.mobilityflow.tvp")));
				          			}});
				          	   alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				          			public void onClick(DialogInterface dialog, int which) {;
				          	    }});
				          	    alert.show();

				    	  }
				    	  
				      }
				      else
				      {
				          // try the known torrent clients in turn
				          try
				          {
				        Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(link));
				        localIntent.setPackage("hu.tagsoft.ttorrent.lite");
				        startActivity(localIntent);
				        Toast.makeText(getBaseContext(), "Wait, You will be prompted to add movie to tTorrent Download List.", Toast.LENGTH_LONG).show();
				          }
				          catch(Exception e)
				          {
				              try
				              {
				            Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(link));
				            localIntent.setPackage("com.utorrent.client.pro");
				            startActivity(localIntent);
				            Toast.makeText(getBaseContext(), "Wait, You will be prompted to add movie to UTorrent Download List.", Toast.LENGTH_LONG).show();
				              }
				              catch(Exception e1)
				              {
				                  try
				                  {
				                Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(link));
				                localIntent.setPackage("com.utorrent.client");
				                startActivity(localIntent);
				                Toast.makeText(getBaseContext(), "Wait, You will be prompted to add movie to UTorrent Download List.", Toast.LENGTH_LONG).show();
				                  }
				                  catch(Exception e2)
				                  {
				                      try
				                      {
				                    Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(link));
				                    localIntent.setPackage("hu.tagsoft.ttorrent.pro");
				                    startActivity(localIntent);
				                    Toast.makeText(getBaseContext(), "Wait, You will be prompted to add movie to tTorrent Download List.", Toast.LENGTH_LONG).show();
				                      }
				                      catch(Exception e3)
				                      {
				                    	  
				                   	   // Reached only after all four packages failed; the install
				                   	   // button opens the store page for the first one tried.
				                   	   AlertDialog.Builder alert   = new AlertDialog.Builder(DetailsPage.this);
				                   	   alert.setTitle("Torrent Client not Found");
				                   	   alert.setMessage("Need Torrent Client to Download Movies. Do you want to install it from Play Store? (It will take just 2 mins)");
				                   	   alert.setPositiveButton("Install",new DialogInterface.OnClickListener() {
				                 			public void onClick(DialogInterface dialog, int which)
				                 			{
				                 				startActivity(new Intent(
				                                     "android.intent.action.VIEW",
				                                     Uri.parse("market://details?id=hu.tagsoft.ttorrent.lite")));
				                 			}});
				                   	   alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				                 			public void onClick(DialogInterface dialog, int which) {;
				                 	    }});
				                   	    alert.show();
				                      }
				                  }
				              }
				          }
				      }
				      }

				  });
				  builder.show();
				  
				   	}
				  });	
		
		textview2.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  finish();
					// REORDER_TO_FRONT brings an existing HomePage instance forward rather than
					// stacking a new one.
					Intent openMainActivity= new Intent(DetailsPage.this, HomePage.class);
					openMainActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    startActivity(openMainActivity); 
			  }
		});
		
		// The "open" extra is the page URL that getlist will fetch.
		GetTask1 g1 = new GetTask1();
		g1.execute(path);
		
	}

	
	/**
	 * Runs off the UI thread from GetTask1.doInBackground, so it only fills fields and must not
	 * touch views. Any exception ends the scan early, and whatever was parsed up to then is kept.
	 */
	public void getlist(String url) {
		try {
			page = new URL(url);
			namelist.clear();
			linklist.clear();
			sizelist.clear();
			Log.i("url-detail",url);
			conn = (HttpURLConnection) page.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try
			{
			// A failed connect is logged and retried once; a second failure goes to the outer
			// catch.
			conn.connect();
			} catch (Exception e1)
			{
			Log.e("Conn Error", e1.getMessage());
			conn.connect(); 
			}
			in = new InputStreamReader((InputStream) conn.getContent());
			buff = new BufferedReader(in,8192);
			
			// scrape the details page line by line
			String line;
			// The first line is consumed by this log call, so it is never matched against the
			// markers below.
			Log.i("html",buff.readLine()+"");
			while ((line = buff.readLine()) != null) {
				
				// For each label marker, the value sits on the following line, which is read and
				// stripped of "<dd>". The first branch instead keeps the matching line itself and
				// takes the next line as the language.
				if (line.contains("<dd><a href=\"http://www.imdb.com/title/")) {
					imdb = line;
					Log.i("imdb", imdb);
					lang = buff.readLine();
				} else if (line.contains("<dt>Spoken language(s):</dt>")) {
					line = buff.readLine() ;

					lang = line.replace("<dd>", "");

				} else if (line.contains("<div class=\"torpicture\">")) {
					line = buff.readLine();

					image = line.replace("<dd>", "");
					imageflag = 1;

				} else if (line.contains("<dt>Seeders:</dt>")) {
					line = buff.readLine();

					seed = line.replace("<dd>", "");

				} else if (line.contains("<dt>Leechers:</dt>")) {
					line = buff.readLine();
					
					leech = line.replace("<dd>", "");
					
				} else if (line.contains("<dt>Uploaded:</dt>")) {
					line = buff.readLine();
					
					date = line.replace("<dd>", "");
				}

				// This check sees the current line, which may already be the value line read by a
				// branch above. A one-line block is appended whole. Otherwise lines are appended
				// until one containing "</pre>" is read, and that closing line is not appended.
				if (line.contains("<pre>")) {
					
					if (line.contains("</pre>"))
					{
						Desc = Desc + line + "<BR>";
						
					}
					else
					{
						do
						{
							Desc = Desc + line + "<BR>";
							line = buff.readLine();
							
						} 
						while (!line.contains("</pre>"));
					}
					
				}
				
				
			}
			conn.disconnect();
		} catch (Exception e) {
			Log.d("error", e.toString());
			conn.disconnect();
		}
		try
		{
		if(imageflag==1)
		{
			bmp = getImage("http://" + image.substring(image.indexOf("//")+2,image.indexOf(".jpg")+4));
		}
		}catch (Exception e) {
			Log.d("imageerror", e.toString());
		}
	}
	
	/**
	 * Called on the UI thread after getlist finishes. Each field sits in its own try, so one
	 * malformed value leaves the others displayed.
	 */
	public void updatelist() 
	{
		try
		{
		TextView textview = (TextView) findViewById(R.id.text1);
		textview.setMovementMethod(LinkMovementMethod.getInstance());
		textview.setText(Html.fromHtml("<b>Description: </b><BR>" + Desc));
		} catch (Exception e) {
		}
		try
		{
		TextView textview1 = (TextView) findViewById(R.id.imdblang);
		textview1.setMovementMethod(LinkMovementMethod.getInstance());
		// Shows the language and the part of the first line before "Spoken"; if "Spoken" is
		// absent, indexOf gives -1 and the substring throws, leaving the view unchanged.
		textview1.setText(Html.fromHtml(lang.trim() + " , "
				+ imdb.substring(0, imdb.indexOf("Spoken")).trim()));
	} catch (Exception e) {
	}
		try
		{
		TextView seed1 = (TextView) findViewById(R.id.seed);
		// Trims six leading and five trailing characters from the scraped value; for
		// "xxxxxx42xxxxx" it shows "S: 42". Shorter strings throw and the label keeps its layout
		// text.
		seed1.setText("S: " + seed.substring(6,seed.length()-5));
	} catch (Exception e) {
	}
		try
		{
		TextView leech1 = (TextView) findViewById(R.id.leech);
		leech1.setText("L: " +leech.substring(6,leech.length()-5));
	} catch (Exception e) {
	}
		try
		{
		TextView sizedate = (TextView) findViewById(R.id.sizedate);
		// Appends the ten characters at positions 6 to 15 of the scraped date to the size text set
		// in onCreate.
		sizedate.setText(sizedate.getText() +" , " +  date.substring(6,16));
	} catch (Exception e) {
	}
		try
		{
		if(bmp!=null)
		{
			ImageView image = (ImageView) findViewById(R.id.imageView1);
			image.setImageBitmap(bmp);
		}
		
	}
	catch (Exception e) {
		Log.d("imageerror", e.toString());
	}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) { 
		case R.id.menu_torrent:
			try {
				// A bare magnet URI launches whichever app handles magnet links; with no handler
				// the store page opens instead.
				Intent i = new Intent("android.intent.action.VIEW", Uri.parse("magnet:?"));
				startActivity(i);
				
			} catch (Exception e) {
				Toast.makeText(getBaseContext(),
						"No Default Torrent Application found, Opening Play Store...",
						Toast.LENGTH_LONG).show();
				startActivity(new Intent(
	                     "android.intent.action.VIEW",
	                     Uri.parse("market://details?id=com.utorrent.client")));
			}
			break;
		case R.id.menu_exit:
			finish();
			Intent openMainActivity= new Intent(DetailsPage.this, HomePage.class);
			openMainActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    startActivity(openMainActivity); 
			break;
		 
		case R.id.menu_rate:
			
			startActivity(new Intent(
                     "android.intent.action.VIEW",
                     Uri.parse("market://details?id=" + this.getPackageName())));
			break;
		default:
			// Items not handled here go to the framework; the handled ones fall to return true.
			return super.onOptionsItemSelected(item);
		}
		
		return true;
		
		
	}
	
	 /**
	  * Returns null on any failure, and callers treat null as no image. BitmapFactory.decodeStream
	  * also gives null for data it cannot decode.
	  */
	 public Bitmap getImage(String path){
	        String urldisplay = path;
	        Bitmap bitmap = null;
	        try{
	            // Percent escapes in the path are decoded before the URL is built.
	            urldisplay =  Uri.decode(urldisplay);
	            InputStream in = new java.net.URL(urldisplay).openStream();
	             bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage()+path);
	        }
	        return bitmap;
	    }
	 
		//getting list
	    class GetTask1 extends AsyncTask<Object, Void, String> 
	    {
	    	Context context;
	    	
	    	@Override
	        protected void onPreExecute()
	        {
	            super.onPreExecute();
	            mDialog = new ProgressDialog(DetailsPage.this);
	            mDialog.setMessage("Loading...");
	            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            mDialog.setCanceledOnTouchOutside(true);
	            mDialog.setCancelable(true);
	            mDialog.show();
	        }
	    	
	    	
	        
	        protected String doInBackground(Object... params) {  
	        	
	        	// The result is always null; results travel through the activity's fields instead.
	        	getlist(params[0].toString());
	        	return null;
	        }        
	        // onPostExecute displays the results of the AsyncTask.
	        @Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            updatelist();
	            // Dismissal is guarded because the dialog may already be gone, for example if the
	            // user cancelled it by touching outside.
	            try
	            {
	            if(mDialog.isShowing())
	            {
	            mDialog.dismiss();
	            }
	            }
	            catch (Exception e) {
				}
	        }
	        
	    }
    
}

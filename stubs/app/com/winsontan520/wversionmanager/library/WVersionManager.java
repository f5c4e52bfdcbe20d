// Small working replacement of the version-check library, which no registry here serves: it reads
// the newest version code (first line) and a note (the rest) from a text file and, when that code
// is newer than the installed one, offers the update in a dialog or a reminder after some minutes.
package com.winsontan520.wversionmanager.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class WVersionManager {
	private static final String REMIND_AT = "wversionmanager_remind_at";
	private final Activity activity;
	private String versionContentUrl;
	private int reminderTimer;
	private Drawable icon;

	public WVersionManager(Activity activity) {
		this.activity = activity;
	}

	public void setVersionContentUrl(String versionContentUrl) {
		this.versionContentUrl = versionContentUrl;
	}

	/** Minutes before a postponed update is offered again. */
	public void setReminderTimer(int minutes) {
		reminderTimer = minutes;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void checkVersion() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				StringBuilder content = new StringBuilder();
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(new URL(versionContentUrl).openStream()));
					for (String line; (line = in.readLine()) != null; ) {
						content.append(line).append('\n');
					}
					in.close();
				} catch (Exception e) {
					return null;
				}
				return content.toString();
			}

			@Override
			protected void onPostExecute(String content) {
				if (content != null) {
					offerUpdate(content);
				}
			}
		}.execute();
	}

	private void offerUpdate(String content) {
		final SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
		// Reads plain text split at the first newline, whereas the library reads JSON with
		// version_code and content fields.
		String[] codeAndNote = content.split("\n", 2);
		try {
			int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			if (Integer.parseInt(codeAndNote[0].trim()) <= installed
					|| System.currentTimeMillis() < prefs.getLong(REMIND_AT, 0)) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(icon);
		builder.setTitle("New Update Available");
		builder.setMessage(codeAndNote.length > 1 ? codeAndNote[1].trim() : "");
		builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + activity.getPackageName())));
			}
		});
		// Only two buttons; the library's dialog also offers to ignore this version.
		builder.setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putLong(REMIND_AT, System.currentTimeMillis() + reminderTimer * 60000L).commit();
			}
		});
		builder.show();
	}
}

/*
 * Prepares the Cturlfsdk base class using a connection string built from a license key, with the
 * app's private files for storage and android.util.Log for logging. When waitForInitialization is
 * true, init runs synchronously in the constructor. Otherwise it runs on a new thread if a network
 * is connected, or after a connectivity broadcast reports a connection. The runnable checks and
 * then sets isInitialized. Instance field initializers run before the constructor body, so
 * runnable, persistentAccess and mLog are already set when the constructor uses them.
 */
package com.syviNia.parental;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivelor.sdk.CturlfException;
import com.mivelor.sdk.Cturlfsdk;
import com.mivelor.sdk.ILog;
import com.mivelor.sdk.IPersistentAccess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class CustomCturlfsdk extends Cturlfsdk {

	private Context ctx;
	private static final String ANDROID_NET_CONN_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	private static final String LICENSE_KEY = "YOUR_MIVELOR_LICENSE_KEY";
	/**
	 * Built once in the constructor; the background runnable reads it later.
	 */
	private String LICENSED_CONNECTION_STRING;
	/**
	 * Becomes true after an init attempt, including one inside runnable that threw and was caught.
	 */
	public boolean isInitialized;

	@SuppressWarnings("deprecation")
	public CustomCturlfsdk(Context ctx, boolean waitForInitialization) {
		this.ctx = ctx;
		
		// Read license from preferences if available
		SharedPreferences customSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		String licensekey=LICENSE_KEY;
		// A stored "comtouch_license" preference replaces the default key, and the key is trimmed
		// before being put into the connection string.
		if (customSharedPreferences.contains("comtouch_license"))
		{
			licensekey =  customSharedPreferences.getString("comtouch_license", LICENSE_KEY);
		}
		
		// Set license to conn string
		LICENSED_CONNECTION_STRING = "LicenseKey=" + licensekey.trim() + ";ServerAddress=webres%d.mcw.ctmail.com;WebSecCacheMaxEntries=100"; 

		try {

			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isConnected = false;
			if (activeNetwork != null) {
				isConnected = activeNetwork.isConnected();
			}
			// Runs init on the calling thread. If it throws, the catch blocks below leave
			// isInitialized false.
			if (waitForInitialization) {
				init(LICENSED_CONNECTION_STRING, persistentAccess, mLog);
				isInitialized = true;
			} else if (isConnected) {
				// Starts init on a new thread so that the constructor returns at once.
				new Thread(runnable).start();
			} else {
				IntentFilter filter = new IntentFilter();
				filter.addAction(ANDROID_NET_CONN_CONNECTIVITY_CHANGE);
				filter.setPriority(50);
				BroadcastReceiver br = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (intent.getAction().equalsIgnoreCase(
								ANDROID_NET_CONN_CONNECTIVITY_CHANGE)) {
							ConnectivityManager cm = (ConnectivityManager) context
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo activeNetwork = cm
									.getActiveNetworkInfo();
							// The receiver unregisters itself after the first broadcast that finds
							// a connection, so it starts the init thread only once.
							if (activeNetwork != null
									&& activeNetwork.isConnected()) {
								new Thread(runnable).start();
								CustomCturlfsdk.this.ctx.unregisterReceiver(this);
							}
						}
					}
				};

				ctx.registerReceiver(br, filter);
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (CturlfException e) {
			e.printStackTrace();
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Skips init when it has already run, for example when the constructor ran it
			// synchronously.
			if (!isInitialized) {
				try {
					init(LICENSED_CONNECTION_STRING, persistentAccess, mLog);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (CturlfException e) {
					e.printStackTrace();
				}
				isInitialized = true;
			}
		}
	};

	/**
	 * Maps each SDK data name to a file of the same name in the app's private files directory.
	 */
	private final IPersistentAccess persistentAccess = new IPersistentAccess() {
		@Override
		public boolean deleteData(String identName) {
			return ctx.deleteFile(identName);
		}

		@Override
		public Date lastModified(String identName) {
			File fs = ctx.getFileStreamPath(identName);
			// For a file that does not exist, File.lastModified returns 0, so this gives the epoch
			// rather than null.
			return fs != null ? new Date(fs.lastModified()) : null;
		}

		@Override
		public InputStream openInput(String identName) throws IOException {
			return ctx.openFileInput(identName);
		}

		@Override
		public OutputStream openOutput(String identName) throws IOException {
			// MODE_PRIVATE replaces any existing file with that name rather than appending to it.
			return ctx.openFileOutput(identName, Context.MODE_PRIVATE);
		}
	};

	/**
	 * Passes each log level straight to the matching android.util.Log method and returns its
	 * result.
	 */
	private final ILog mLog = new ILog() {

		@Override
		public int d(String tag, String msg) {
			return Log.d(tag, msg);
		}

		@Override
		public int e(String tag, String msg) {
			return Log.e(tag, msg);
		}

		@Override
		public int i(String tag, String msg) {
			return Log.i(tag, msg);
		}

		@Override
		public int v(String tag, String msg) {
			return Log.v(tag, msg);
		}

		@Override
		public int w(String tag, String msg) {
			return Log.w(tag, msg);
		}
	};


		
}

package com.syviNia.parentalcontrol.model;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Browser;
import android.text.TextUtils;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.GeneralFunctions;
import com.syviNia.license.EscanException;
import com.syviNia.parental.ParentalLoginActivity;
import com.syviNia.parental.WebsiteTypeList;
import com.syviNia.parental.escanParental;
import com.syviNia.parentalcontrol.events.MyAccessibilityService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The web filter of ParentalService. While registered it checks each address that
 * MyAccessibilityService reads from a browser:
 * - an address holding an entry of the allowed list (website_table) passes;
 * - an address holding an entry of the block list (block_website_table) is blocked;
 * - otherwise the category of the host (escanParental: cache, then the category service) is
 *   blocked when its status in category_table is on.
 * A blocked address is replaced in the browser by the block page: the blockerPage.html that
 * InitializingThread prepares in the .eScanWeb folder, with [URL], [CATEGORY] and [ALLOWLINK]
 * filled in and saved as blocked.html. Its link opens ParentalLoginActivity
 * (escanparental://allow?type=1&url=..&browser=..), which puts the host on the allowed list once
 * the secret code is given.
 */
public class UrlScanModel {

	public static final String ALLOW_SCHEME = "escanparental";
	public static final String ALLOW_HOST = "allow";
	private static final String WEB_FOLDER = "/.eScanWeb";
	private static final String BLOCKER_PAGE = "blockerPage.html";
	private static final String BLOCKED_PAGE = "blocked.html";
	/** type of the allow link that ParentalLoginActivity reads as WEBSITE */
	private static final String TYPE_WEBSITE = "1";

	private final Context context;
	private BroadcastReceiver receiver;

	public UrlScanModel(Context context) {
		this.context = context;
	}

	public void register() {
		if (receiver != null) {
			return;
		}
		Database db = new Database(context);
		db.open();
		db.clearUnusedCache();
		db.close();

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				String url = intent.getStringExtra(MyAccessibilityService.EXTRA_URL);
				String browser = intent.getStringExtra(MyAccessibilityService.EXTRA_BROWSER);
				if (url != null && browser != null) {
					new UrlCheckTask().execute(url, browser);
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(MyAccessibilityService.ACTION_URL_CHANGED));
	}

	public void unregister() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * params: address as the browser shows it, browser package. Gives {url, browser, type shown on
	 * the block page} for a blocked address, null for an allowed one.
	 */
	private class UrlCheckTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			String url = params[0];
			if (!url.contains("://")) {
				url = "http://" + url;
			}
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			if (host == null || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
				return null;
			}
			// the list entries are host names, maybe with a path: the query is not matched
			String address = host + (uri.getPath() == null ? "" : uri.getPath());

			Database db = new Database(context);
			db.open();
			try {
				if (db.checkWebsiteWildCard(address)) {
					return null;
				}
				if (db.checkBlockWebsiteWildCard(address)) {
					return new String[] { url, params[1], context.getString(R.string.block_list) };
				}
				int categoryId = classify(url);
				if (categoryId != Database.NOT_FOUND && db.checkCategoryId(categoryId)
						&& Boolean.TRUE.equals(db.getCategoryStatus(categoryId))) {
					return new String[] { url, params[1],
							WebsiteTypeList.setcategorylanguage(db.getCategoryName(categoryId), context) };
				}
				return null;
			} finally {
				db.close();
			}
		}

		@Override
		protected void onPostExecute(String[] blocked) {
			if (blocked != null) {
				showBlockPage(blocked[0], blocked[1], blocked[2]);
			}
		}
	}

	private int classify(String url) {
		String imei;
		try {
			imei = GeneralFunctions.getIMEI(context);
		} catch (SecurityException e) {
			imei = null;
		}
		escanParental parental = new escanParental(context, imei, GeneralFunctions.getMacId(context));
		try {
			return parental.classifyURL(url);
		} catch (EscanException e) {
			WriteLogToFile.write_general_log("UrlScanModel - category lookup failed " + e.getErrorCode(), context);
			return Database.NOT_FOUND;
		} finally {
			parental.close();
		}
	}

	private void showBlockPage(String url, String browser, String type) {
		WriteLogToFile.write_general_log("UrlScanModel - blocked " + url + " (" + type + ") in " + browser, context);
		File webFolder = new File(commonGlobalVariables.getDirectoryPath(context) + WEB_FOLDER);
		File page = new File(webFolder, BLOCKED_PAGE);
		String allowLink = new Uri.Builder().scheme(ALLOW_SCHEME).authority(ALLOW_HOST)
				.appendQueryParameter(ParentalLoginActivity.TYPE, TYPE_WEBSITE)
				.appendQueryParameter("url", url)
				.appendQueryParameter("browser", browser).build().toString();
		try {
			String html = readFile(new File(webFolder, BLOCKER_PAGE));
			html = html.replace("[URL]", TextUtils.htmlEncode(url))
					.replace("[CATEGORY]", TextUtils.htmlEncode(type))
					.replace("[ALLOWLINK]", TextUtils.htmlEncode(allowLink));
			OutputStream out = new FileOutputStream(page);
			try {
				out.write(html.getBytes("UTF-8"));
			} finally {
				out.close();
			}

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(page));
			intent.setPackage(browser);
			// the browser reuses its own tab for the page
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, browser);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (IOException e) {
			WriteLogToFile.write_general_log("UrlScanModel - no block page: " + e.getMessage(), context);
			goHome();
		} catch (ActivityNotFoundException e) {
			WriteLogToFile.write_general_log("UrlScanModel - browser gone: " + browser, context);
			goHome();
		}
	}

	/**
	 * Leaves the browser when the block page cannot be shown in it.
	 */
	private void goHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String readFile(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			StringBuffer buff = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				buff.append(line).append("\n");
			}
			return buff.toString();
		} finally {
			reader.close();
		}
	}
}

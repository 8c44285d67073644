package com.syviNia.parentalcontrol.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * The browsers whose address bar the web filter can read, each with the view id of its address
 * bar. A browser is supported when it is one of them and installed on the device.
 */
public class BrowserPersonality {

	private static final String[][] PERSONALITIES = {
			{ "com.android.browser", "com.android.browser:id/url" },
			{ "com.android.chrome", "com.android.chrome:id/url_bar" },
			{ "com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser:id/location_bar_edit_text" } };

	/** Installed supported browser -> view id of its address bar. */
	private final HashMap<String, String> urlBarIds = new HashMap<String, String>();

	public BrowserPersonality(Context context) {
		PackageManager pm = context.getPackageManager();
		for (String[] personality : PERSONALITIES) {
			try {
				pm.getPackageInfo(personality[0], 0);
				urlBarIds.put(personality[0], personality[1]);
			} catch (PackageManager.NameNotFoundException e) {
				// not installed: not supported
			}
		}
	}

	/**
	 * False for null and "" (no package known).
	 */
	public boolean isBrowserSupported(String packageName) {
		return packageName != null && urlBarIds.containsKey(packageName);
	}

	/**
	 * View id of the address bar of a supported browser, null for any other package.
	 */
	public String getUrlBarId(String packageName) {
		if (packageName == null) {
			return null;
		}
		return urlBarIds.get(packageName);
	}
}

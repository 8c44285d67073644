package com.syviNia.parentalcontrol.events;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.syviNia.common.WriteLogToFile;
import com.syviNia.parental.ApplicationList;
import com.syviNia.parental.BlockApplicationActivity;
import com.syviNia.parental.ParentalLoginActivity;
import com.syviNia.parental.ParentalService;
import com.syviNia.parental.UnistallProtectionLogin;
import com.syviNia.parentalcontrol.utils.BrowserPersonality;

import java.util.List;

/**
 * EventBus subscriber of ParentalService: decides for each app that comes to the foreground
 * whether it may be used.
 * - The package installer (uninstall) and, while the default pref "block_settings" is set, the
 *   settings ask for the secret code (UnistallProtectionLogin); the installer also gets
 *   ParentalService.onUnInstallation (the context is that service).
 * - In website mode (and both) a browser whose pages the web filter cannot read is blocked.
 * - In application mode (and both) an app is blocked unless the prefs file applicationPreference
 *   allows it; this app and the home screens are always allowed.
 * A blocked app gets BlockApplicationActivity (packageName, block_type 2). Once the screen was
 * started for an app, the app is not guarded again until another app than this one comes to the
 * foreground: coming back to it means the secret code let the user through (one-time access), since
 * leaving the screen any other way sends the user home.
 */
public class AppChangeEventListener {

	private static final String SETTINGS_PACKAGE = "com.android.settings";
	private static final String INSTALLER_PACKAGE = "packageinstaller";

	private final Context context;
	private final BrowserPersonality browserPersonality;
	/** The app for which a block or secret code screen was last started. */
	private String guardedPackage;

	public AppChangeEventListener(Context context) {
		this.context = context;
		this.browserPersonality = new BrowserPersonality(context);
	}

	public synchronized void onEvent(AppChangeEvent event) {
		String packageName = event.getPackageName();
		if (packageName == null || packageName.length() == 0 || packageName.equals(context.getPackageName())) {
			return;
		}
		if (packageName.equals(guardedPackage)) {
			return;
		}
		guardedPackage = null;

		SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
		if (packageName.endsWith(INSTALLER_PACKAGE)
				|| (packageName.equals(SETTINGS_PACKAGE) && defaultPref.getBoolean("block_settings", false))) {
			WriteLogToFile.write_general_log("AppChangeEventListener - secret code for " + packageName, context);
			if (packageName.endsWith(INSTALLER_PACKAGE)) {
				((ParentalService) context).onUnInstallation();
			}
			Intent intent = new Intent(context, UnistallProtectionLogin.class);
			intent.putExtra(ParentalService.PACKAGE_NAME, packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			guardedPackage = packageName;
			return;
		}

		int mode = defaultPref.getInt(ParentalService.MODE, ParentalService.NONE);
		boolean websiteMode = mode == ParentalService.WEBSITE || mode == ParentalService.BOTH;
		boolean applicationMode = mode == ParentalService.APPLICATION || mode == ParentalService.BOTH;
		if ((websiteMode && isBrowser(packageName) && !browserPersonality.isBrowserSupported(packageName))
				|| (applicationMode && !isAllowed(packageName))) {
			WriteLogToFile.write_general_log("AppChangeEventListener - block " + packageName, context);
			Intent intent = new Intent(context, BlockApplicationActivity.class);
			intent.putExtra(ParentalService.PACKAGE_NAME, packageName);
			intent.putExtra(ParentalLoginActivity.BLOCK_TYPE, ParentalLoginActivity.APPLICATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			guardedPackage = packageName;
		}
	}

	private boolean isAllowed(String packageName) {
		SharedPreferences applicationPref = context.getSharedPreferences(ApplicationList.APPLICATION_PREFERENCE,
				Context.MODE_PRIVATE);
		if (applicationPref.getBoolean(packageName, false)) {
			return true;
		}
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		return handles(home, packageName);
	}

	private boolean isBrowser(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.google.com"));
		return handles(intent, packageName);
	}

	private boolean handles(Intent intent, String packageName) {
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : infos) {
			if (info.activityInfo.packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}
}

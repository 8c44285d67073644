package com.syviNia.antiTheftCloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;

import com.syviNia.antiTheft.AntiTheftBroadcast;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.license.EscanEncoder;

import java.io.File;

public class AntiTheftFunctioning {
	private Context context;
	public static final String URI_CONTENT_CALENDAR_EVENTS = "content://com.android.calendar/calendars";
	ContentResolver contentResolver;


	public AntiTheftFunctioning(Context c) {
		context = c;
	}

	/**
	 * Deletes depth first, because File.delete() fails on a non-empty directory. The result covers
	 * only the final delete of path itself, so any child that could not be removed makes it false.
	 * A path that does not exist also returns false. A null listing, from an I/O error or a
	 * non-directory, skips straight to that final delete.
	 */
	public boolean deleteDirectory(File path) {

		WriteLogToFile.write_general_log(
				"AntiTheftFunctioning - inside delete directory", context);
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return (path.delete());
	}

	/**
	 * EnterAntiLost1 is enabled only for the HOME lookup and disabled again afterwards. The lookup
	 * must happen between the two calls, or it could never resolve to this app.
	 */
	private boolean isMyLauncherDefault() {

		final PackageManager pm = context.getPackageManager();
		// enable the component so that the home intent can resolve to it
		ComponentName cn = new ComponentName(context, EnterAntiLost1.class);
		pm.setComponentEnabledSetting(cn,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		// here, we request information for intent
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo info = context.getPackageManager().resolveActivity(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// disable component here
		pm.setComponentEnabledSetting(cn,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		// Now, that we have that information, we can check it..
		if (info == null
				|| info.activityInfo.packageName
						.equals("android")) {
			return false;
		} else {
			return info.activityInfo.packageName.equals(context
					.getPackageName());
		}
	}

	/**
	 * synchronized serializes locate requests on this instance. GPS is poked before MyLocation
	 * starts, and the caller gets getLocation's result.
	 */
	public synchronized boolean locate(MyLocation.LocationResult locationResult, int src) {
		WriteLogToFile.write_general_log(
				"AntiTheftFunctioning - Locate Function Called", context);
		turnGPSOn();
		MyLocation myLocation = new MyLocation();
		return myLocation.getLocation(context, locationResult, src);
	}

	public boolean onBlockMessage() {
		WriteLogToFile.write_general_log(
				"AntiTheftFunctioning - on Block Message ", context);
		// Blocking only goes ahead when this app already resolves as the default home. Otherwise
		// nothing is stored or launched and false is returned.
		if (isMyLauncherDefault()) {

			{

				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(context);
				Log.v("SMSBROADCAST", "in device boot3");
				SharedPreferences.Editor editor = pref.edit();
				// commit() writes synchronously, so is_blocked is saved before the activity
				// starts.
				editor.putBoolean("is_blocked", true);
				editor.commit();

				// ENABLING EnterAntiLost1 Compoent
				final PackageManager pm = context.getPackageManager();
				ComponentName cn = new ComponentName(context,
						EnterAntiLost1.class);
				// Enabled again here because isMyLauncherDefault() left the component disabled.
				pm.setComponentEnabledSetting(cn,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);

				Intent mintent = new Intent(context, EnterAntiLost1.class);
				mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mintent);
			}

			return true;
		} else {
			return false;
		}
	}

	public boolean onBlockMessageUsingDeviceAdmin() {
		WriteLogToFile
				.write_general_log(
						"AntiTheftFunctioning - on Block Message using device Admin",
						context);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		final DevicePolicyManager dpm = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The stored value is passed through EscanEncoder.androidDecode. When no value is stored,
		// the default "1234" is used instead.
		String password = EscanEncoder.androidDecode(prefs.getString("cn_dsa",
				"1234"));
		dpm.resetPassword(password,
				DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
		return true;
	}

	public boolean onUnBlockMessageUsingDeviceAdmin() {
		WriteLogToFile
				.write_general_log(
						"AntiTheftFunctioning - on unBlock Message using device Admin",
						context);

		final DevicePolicyManager dpm = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		 // A null password with no flags clears the screen lock set by the block call.
		 dpm.resetPassword(null, 0);
		return true;
	}

	/**
	 * Wipes call log, contacts, SMS, locked folders, accounts and calendars, in that order. It
	 * always returns true. Account and calendar failures are caught and never reach the caller.
	 */
	public boolean onWipeDataMessage() {
		WriteLogToFile.writeCommunicationLog(
				"AntiTheftFunctioning - on Wipe Data Message ", context);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		// wiping call logs
		context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null,
				null);

		// cancelling call log sync
		context.getContentResolver().cancelSync(CallLog.Calls.CONTENT_URI);

		
		// deleting contacts
		contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		while (cursor.moveToNext()) {
			String lookupKey = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			// Each contact is deleted through its lookup-key URI.
			Uri uri = Uri.withAppendedPath(
					ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
			contentResolver.delete(uri, null, null);
		}

		contentResolver = context.getContentResolver();

		// Clearing SMS
		final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
		Cursor c = context.getContentResolver().query(SMS_INBOX, null, null,
				null, null);
		while (c.moveToNext()) {
			try {
				// Delete the SMS
				String pid = c.getString(0); // Get id;
				String uri = "content://sms/" + pid;
				context.getContentResolver().delete(Uri.parse(uri), null, null);
			} catch (Exception e) {

			}
		}
		
		

		//folder lock tool
		Database db = new Database(context);
		db.open();
		Cursor cur = db.getFolderTableCursor();
		while (cur.moveToNext()) {
			int folder_column_index = cur
					.getColumnIndex("folder_path");
			int folder_id_column_index = cur
					.getColumnIndex("_id");

			String folderPath = cur.getString(folder_column_index);
			File folderLoca = new File(folderPath);
			// The table row is removed only when the folder delete reports success. Folders that
			// fail stay listed.
			if (deleteDirectory(folderLoca)) {
				// getting deleted file's id and deleting it from db table
				int folderId = cur.getInt(folder_id_column_index);
				db.deleteFolderTableItems(folderId);
			}
		}
		cur.close();
		db.close();
		// deleting the folder lock files and the data associated

		try {
			// removing accounts
			AccountManager am = AccountManager.get(context);
			Account[] accounts = am.getAccounts();

			if (accounts.length > 0) {

				// This defaults to true, so every account is removed unless the setting was
				// explicitly turned off.
				boolean removeAll = pref.getBoolean("ANTI_THEFT_WIPE_ALL",
						true);

				// if remove all in anti-theft settings is not selected
				if (!removeAll) {

					String Serverdomain = pref.getString("DOMAIN_ANTITHEFT",
							"");

					for (int i = 0; i < accounts.length; i++) {
						Account accountToRemove = accounts[i];

						String possibleEmail = accountToRemove.name;

						try {
							String regex = "\\@";
							String[] ss = new String[possibleEmail.split(regex).length];
							String[] splitedValue = possibleEmail.split(regex);

							if (splitedValue.length > 1) {

								String domain = splitedValue[1];

								if (Serverdomain.contains(domain)) {
									am.removeAccount(accountToRemove, null,
											null);
								}
								
						        WriteLogToFile.write_general_log("Removed-"+domain, context);
							} else {
								WriteLogToFile.write_general_log("Skip-"+possibleEmail, context);
							}
						} catch (Exception e) {
							e.printStackTrace();
							WriteLogToFile.write_general_log("exception", context);
						}
					}

				} else {
					for (int i = 0; i < accounts.length; i++) {

						am.removeAccount(accounts[i], null, null);
					}
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		try {
			AntiTheftBroadcast.deleteAllCalendar(context);
		} catch (Exception e) {
		}
		return true;
	}

	public void scream(Context context) {

		WriteLogToFile.write_general_log(
				"AntiTheftFunctioning - Scream Message ", context);

		// Updating scream on in shared preference
		SharedPreferences mpref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mpref.edit();
		// The flag is committed before ScreamActivity starts. REORDER_TO_FRONT brings an existing
		// instance forward instead of stacking another.
		editor.putBoolean("is_scream_enabled", true);
		editor.commit();

		// call screaming activity
		Intent intent = new Intent(context, ScreamActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	public void transferAccount(Context context) {

		WriteLogToFile.write_general_log(
				"AntiTheftFunctioning - Remove Dev Trf A/c Function Called",
				context);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		// Clears registration and block state, then disables EnterAntiLost1 so it no longer
		// resolves as home before the process is killed.
		editor.putBoolean("registered_on_server", false);
		editor.putBoolean("block_state", false);
		editor.commit();

		// DISABLING EnterAntiLost1 Compoent
		final PackageManager pm = context.getPackageManager();
		// the receiver component
		ComponentName cn = new ComponentName(context, EnterAntiLost1.class);
		// hide component (not visible from other app)
		Log.v("AntiTheft Remove", "Disable Componrnty");
		pm.setComponentEnabledSetting(cn,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		// Close application
		android.os.Process.killProcess(android.os.Process.myPid());
		closeApplication();

	}

	private void closeApplication() {

		WriteLogToFile.write_general_log(
				"AntiTheftFunctioning - Close App", context);
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startMain);
		context.getPackageManager();
		String packageName = context.getPackageName().toString();

		if (packageName != null) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.killBackgroundProcesses(packageName);
		}
	}

	private void turnGPSOn() {
		// force the gps and mobile tower if possible
		WriteLogToFile.write_general_log(
				"AntiTheftFunctioning - Turn GPS On", context);
		String provider = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		// The broadcast goes only when "gps" is missing from the allowed-providers list.
		if (!provider.contains("gps")) { // if gps is disabled
			final Intent poke = new Intent();
			poke.setClassName("com.android.settings",
					"com.android.settings.widget.SettingsAppWidgetProvider");
			poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			poke.setData(Uri.parse("3"));
			context.sendBroadcast(poke);
		}
	}

	private void turnWifiOn() {
		// force switching on wifi

		WriteLogToFile.write_general_log(
				"AntiTheftFunctioning - Turn Wifi on", context);

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);

	}
}

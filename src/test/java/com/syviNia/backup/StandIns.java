package com.syviNia.backup;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.syviNia.common.commonGlobalVariables;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import standin.DevicePhoneProvider;
import standin.ManagementServer;

import java.io.File;
import java.net.BindException;
import java.util.function.BooleanSupplier;

/** What the tests of backup, app store and content library start from. */
public final class StandIns {

	private StandIns() {
	}

	/**
	 * The management stand-in on a copy of stubs/data/management. Port 10443 is fixed in the app store and
	 * content library code; another test run on this machine may hold it for a while.
	 */
	public static ManagementServer management(File copy, int port) throws Exception {
		com.syviNia.communication.Enrolled.copyOfManagementData(copy);
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				return ManagementServer.start(port, copy);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** The prefs that a finished enrolment leaves, and a mounted storage card. */
	public static void enrolled(Context context, int port) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_string", "127.0.0.1")
				.putString("server_name", "127.0.0.1").putInt("server_port", port)
				.putString("user_mobile_number", "5550100").putString("user_email", "owner@mail.example")
				.putBoolean("is_cloud", false).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// made by the first start after enrolment (login/InitializingThread)
		new File(commonGlobalVariables.getDirectoryPath(context), "eScan").mkdirs();
	}

	/** The device's contacts, call log, SMS and calendars (the stand-in stubs/standin/DevicePhoneProvider). */
	public static void phoneData() {
		for (String authority : new String[] { ContactsContract.AUTHORITY, CallLog.AUTHORITY, "sms", "com.android.calendar" }) {
			Robolectric.setupContentProvider(DevicePhoneProvider.class, authority);
		}
	}

	/** Puts a message (type 1 received, 2 sent, 3 draft) into the device's SMS store. */
	public static Uri sms(Context context, int type, String address, String body, long date) {
		ContentValues values = new ContentValues();
		values.put("thread_id", 1);
		values.put("type", type);
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("read", 1);
		return context.getContentResolver().insert(Uri.parse("content://sms"), values);
	}

	/** Runs the main looper until the condition holds (background threads and real HTTP go on meanwhile). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		if (!com.syviNia.communication.Enrolled.waitFor(condition, 20000)) {
			throw new AssertionError("timed out");
		}
	}
}

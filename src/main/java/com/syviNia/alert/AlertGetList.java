package com.syviNia.alert;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Compliance lists. The policy's application list marks restricted apps with action "2";
 * SyncThread.setApplicationFromPolicy stores those in elert_table.
 */
public class AlertGetList {

	/** elert_type of an app the policy restricts. */
	public static final String TYPE_RESTRICTED_APP = "2";

	/**
	 * Installed packages that the policy restricts. An empty list means the device is compliant.
	 */
	public static List<PackageInfo> reSetList(Context context) {
		WriteLogToFile.write_general_log("AlertGetList - reSetList", context);
		Set<String> restricted = new HashSet<String>();
		Database db = new Database(context);
		db.open();
		Cursor cursor = db.getalertContent();
		try {
			int typeIndex = cursor.getColumnIndex(Database.ALERT_TYPE);
			int contentIndex = cursor.getColumnIndex(Database.ALERT_CONTENT);
			for (boolean flag = cursor.moveToFirst(); flag; flag = cursor.moveToNext()) {
				if (TYPE_RESTRICTED_APP.equals(cursor.getString(typeIndex))) {
					restricted.add(cursor.getString(contentIndex).trim());
				}
			}
		} finally {
			cursor.close();
			db.close();
		}

		List<PackageInfo> list = new ArrayList<PackageInfo>();
		if (restricted.isEmpty()) {
			return list;
		}
		String ownPackage = context.getPackageName();
		for (PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
			if (restricted.contains(pi.packageName) && !pi.packageName.equals(ownPackage)) {
				list.add(pi);
			}
		}
		return list;
	}

	/**
	 * The system apps of the device; the non-compliance event reports their package names.
	 */
	public static List<PackageInfo> SystemApplicationList(Context context) {
		WriteLogToFile.write_general_log("AlertGetList - SystemApplicationList", context);
		List<PackageInfo> list = new ArrayList<PackageInfo>();
		PackageManager pm = context.getPackageManager();
		for (PackageInfo pi : pm.getInstalledPackages(0)) {
			if (pi.applicationInfo != null
					&& (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				list.add(pi);
			}
		}
		return list;
	}
}

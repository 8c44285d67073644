package com.syviNia.parentalcontrol.utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

/**
 * Finds the app in the foreground: from the running tasks before Android 5.1, from the usage
 * statistics (usage access) after.
 */
public class PackageUtils {

	/** How far back getProcessNew looks for the last app brought to the foreground. */
	private static final long USAGE_WINDOW = 10 * 1000;

	/**
	 * Package of the top activity of the running tasks, "" when there is none.
	 */
	@SuppressWarnings("deprecation")
	public static String getCurrentForegroundPackage(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return tasks.get(0).topActivity.getPackageName();
		}
		return "";
	}

	/**
	 * True when the app has no usage access yet, so getProcessNew cannot see other apps.
	 */
	public static boolean needPermissionForBlocking(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
					applicationInfo.packageName);
			return mode != AppOpsManager.MODE_ALLOWED;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	/**
	 * Package of the last app that came to the foreground in the last ten seconds, "" when none did
	 * (or when usage access is missing).
	 */
	public static String getProcessNew(Context context) {
		String foregroundPackage = "";
		UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		if (usageStatsManager == null) {
			return foregroundPackage;
		}
		long now = System.currentTimeMillis();
		UsageEvents usageEvents = usageStatsManager.queryEvents(now - USAGE_WINDOW, now);
		if (usageEvents == null) {
			return foregroundPackage;
		}
		UsageEvents.Event event = new UsageEvents.Event();
		while (usageEvents.hasNextEvent()) {
			usageEvents.getNextEvent(event);
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				foregroundPackage = event.getPackageName();
			}
		}
		return foregroundPackage;
	}
}

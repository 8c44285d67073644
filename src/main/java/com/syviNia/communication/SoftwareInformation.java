package com.syviNia.communication;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Collects name, version, install time and update time of launchable apps, reports each one
 * through Events, then starts a cloud upload in cloud mode.
 */
public class SoftwareInformation {

	Context context;

	public SoftwareInformation(Context con) {
		context = con;
	}

	/**
	 * Prefers the package manager's first install time and falls back to the APK file's
	 * modification time. Returns null when neither is available.
	 */
	public static Date getInstallTime(PackageManager packageManager,
			String packageName) {
		return firstNonNull(
				installTimeFromPackageManager(packageManager, packageName),
				apkUpdateTime(packageManager, packageName));
	}

	public static Date apkUpdateTime(PackageManager packageManager,
			String packageName) {
		try {
			ApplicationInfo info = packageManager.getApplicationInfo(
					packageName, 0);
			File apkFile = new File(info.sourceDir);
			// The APK's last modification time serves as the update time. Returns null if the
			// package or the file is absent.
			return apkFile.exists() ? new Date(apkFile.lastModified()) : null;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	public static Date installTimeFromPackageManager(
			PackageManager packageManager, String packageName) {
		try {
			PackageInfo info = packageManager.getPackageInfo(packageName, 0);
			Field field;

			// The field is read by reflection, so a platform without it yields null instead of
			// failing.
			field = PackageInfo.class.getField("firstInstallTime");

			long timestamp = field.getLong(info);
			return new Date(timestamp);
		} catch (PackageManager.NameNotFoundException e) {
		} catch (IllegalAccessException | NoSuchFieldException
				| IllegalArgumentException | SecurityException e) {

		}
		return null;
	}

	private static Date firstNonNull(Date... dates) {
		for (Date date : dates) {
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	public void getSoftwareInfo() {
		try {

			final PackageManager pm = context.getPackageManager();
			List<ApplicationInfo> packages = new ArrayList<ApplicationInfo>();
			packages.clear();
			PackageInfo pInfo;

			for (ApplicationInfo packageInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
				pInfo = context.getPackageManager().getPackageInfo(packageInfo.packageName, 0);
				String version = pInfo.versionName;
				// For this package, the version comes from the app's own version_number resource
				// instead of versionName.
				if(packageInfo.packageName.equalsIgnoreCase("com.syviNia.mdm")) {
					version = context.getResources().getString(R.string.version_number);
				}
				String appName = pm.getApplicationLabel(packageInfo).toString();
				Date installationTime = getInstallTime(context.getPackageManager(), packageInfo.packageName);
				Date UpdateTime = apkUpdateTime(context.getPackageManager(), packageInfo.packageName);

				// Only apps with a launcher entry are reported. The last argument is "1" for
				// system apps and "0" otherwise.
				if (context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null) {
					if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
						Events obj = new Events(context);
						obj.eventSoftwareInformation(appName + "|" + packageInfo.packageName, version, installationTime, UpdateTime, "1");
					} else {
						Events obj = new Events(context);
						obj.eventSoftwareInformation(appName + "|" + packageInfo.packageName, version, installationTime, UpdateTime, "0");
					}
				} 
			}

			// A failure to start the cloud upload is logged and does not abort the method.
			if(commonGlobalVariables.isCloud(context)){
				try {
					CommunicateWithLocalServerCloud cloudCommunication = new CommunicateWithLocalServerCloud(context);
					cloudCommunication.execute();
				} catch (Exception e) {
					e.printStackTrace();
					WriteLogToFile.writeCommunicationLog(e.getMessage(), context);
				}

			}

		} catch (PackageManager.NameNotFoundException e) {
			// A package that vanishes between listing and lookup ends the whole loop, so later
			// apps are not reported.
			e.printStackTrace();
		}
	}

}

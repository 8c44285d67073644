package com.syviNia.additional;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.CustomizableClass;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.GeneralFunctions;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Background task that writes a CSV of every installed app into the escan folder, zips that
 * folder, and opens a mail app or share chooser with the archive.
 */
public class AndroidDebugMailProcess extends AsyncTask<String, Void, String> {
	ProgressDialog pd = null;
	Context context;
	private String sharePath;
	/** pre defined long value corresponding to date 1st Jan 2005 12 am . * */
	public static final long LONG_VALUE_OF_DATE_1_JAN_2005_12_00_AM = 1104537600000L;
	private Handler handler;

	public AndroidDebugMailProcess(Context context) {
		this.context = context;
	}

	// for app_name
	public static String getApplicationName(ApplicationInfo applicationInfo, Context context) {
		// Any failure, such as the package having been removed meanwhile, is logged and yields
		// "unknown".
		try {
			final String packageName = applicationInfo.packageName;
			final PackageManager packageManager = context.getApplicationContext().getPackageManager();
			final ApplicationInfo ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			final String applicationName = (String) packageManager.getApplicationLabel(ai);
			return applicationName;
		} catch (final Exception e) {
			WriteLogToFile.write_general_default_log("" + e, context, 1);
			e.printStackTrace();
			return "unknown";
		}
	}

	// for pkg_name
	public static String getPackageName(ApplicationInfo applicationInfo, Context context) {
		String pkg_name = null;
		try {
			pkg_name = applicationInfo.packageName;
			return pkg_name;
		} catch (final Exception e) {
			WriteLogToFile.write_general_default_log("" + e, context, 1);
			e.printStackTrace();
		}
		return "unknown";
	}

	// for app_type
	public static String isSystemApp(ApplicationInfo packageInfo) {
		String app_type = null;
		if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			app_type = "System";

		} else {
			app_type = "User";
		}
		return app_type;
	}

	// for app_ver
	public static String getVersion(ApplicationInfo applicationInfo, Context context) {
		String versionName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(applicationInfo.packageName, 0);
			// Formatted as "name (code)", for example "2.1 (34)".
			versionName = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
			return versionName;
		} catch (Exception e) {
			WriteLogToFile.write_general_default_log("" + e, context, 1);
			e.printStackTrace();
		}
		return "unknown";
	}

	// For app_install date
	public static String getInstallDate(ApplicationInfo applicationInfo, Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(applicationInfo.packageName, 0);
			long firstInstallTime = packageInfo.firstInstallTime;
			String strFirstInstallDate;
			// Install times at or before the threshold are shown as "Since OS install".
			// SimpleDateFormat uses the default locale and time zone.
			if (firstInstallTime > LONG_VALUE_OF_DATE_1_JAN_2005_12_00_AM) {
				strFirstInstallDate = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss").format(new Date(firstInstallTime));
			} else {
				strFirstInstallDate = "Since OS install";
			}
			return strFirstInstallDate;
		} catch (Exception e) {
			WriteLogToFile.write_general_default_log("" + e, context, 1);
			e.printStackTrace();
		}
		return "unknown";
	}

	// for Last Update date
	public static String getLastUpdateDate(ApplicationInfo applicationInfo, Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(applicationInfo.packageName, 0);
			long firstInstallTime = packageInfo.lastUpdateTime;
			String strFirstInstallDate;
			if (firstInstallTime > LONG_VALUE_OF_DATE_1_JAN_2005_12_00_AM) {
				strFirstInstallDate = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss").format(new Date(firstInstallTime));
			} else {
				strFirstInstallDate = "No update since OS install";
			}
			return strFirstInstallDate;
		} catch (Exception e) {
			WriteLogToFile.write_general_default_log("" + e, context, 1);
			e.printStackTrace();
		}
		return "unknown";
	}

	// for apk_size
	public static long getApkSize(ApplicationInfo pkg_name, Context context) {
		try {
			File file = new File(pkg_name.publicSourceDir);
			// Divides by 1000 with truncation, so 2,048,000 bytes gives 2048 and 999 bytes gives
			// 0. A missing file has length 0.
			long size = file.length() / 1000;
			return size;
		} catch (Exception e) {
			WriteLogToFile.write_general_default_log("" + e, context, 1);
			e.printStackTrace();
		}
		return 0;
	}

	// for app data path
	public static String getAppPath(ApplicationInfo app_path, Context context) {
		try {
			String apk_path = app_path.dataDir.toString();
			return apk_path;
		} catch (Exception e) {
			WriteLogToFile.write_general_default_log("" + e, context, 1);
			e.printStackTrace();
		}
		return "unknown";
	}

	@Override
	protected String doInBackground(String... params) {
		final PackageManager pm = context.getPackageManager();

		final List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		int installedapp = 0;
		final List<String> AppDetails = new ArrayList<String>();
		// The column order here must match the order in which the row string is built below.
		AppDetails.add("AppName, PackageName, Version, Install Date, APK Size(Kb), App Path, Update Date, App Type");
		String tempString = "";
		for (int k = 0; apps.size() > k; k++) {
			installedapp = installedapp + 1;
			final ApplicationInfo packageInfo = apps.get(k);

			tempString = new String(
					getApplicationName(packageInfo, context) + "," + getPackageName(packageInfo, context) + "," + getVersion(packageInfo, context) + ","
							+ getInstallDate(packageInfo, context) + "," + getApkSize(packageInfo, context) + "," + getAppPath(packageInfo, context) + ","
							+ getLastUpdateDate(packageInfo, context) + "," + isSystemApp(packageInfo));

			AppDetails.add(tempString);

		}
		// sort the app rows, keeping the header line first
		Collections.sort(AppDetails.subList(1, AppDetails.size()), String.CASE_INSENSITIVE_ORDER);
		final List<String[]> tempData = new ArrayList<String[]>();
		for (int j = 0; j < AppDetails.size(); j++) {
			tempData.add(AppDetails.get(j).split(","));
		}
		WriteLogToFile.write_general_default_log("Total Apps installed on the device : " + installedapp, context,
				1);

		// Writing the CSV also calls sendMail, so the share step runs as part of this background
		// work.
		writeDataCSV(tempData);
		return "Success";
	}

	@Override
	protected void onPostExecute(String result) {
		// pd is created in onPreExecute, which runs before the background work, so it is set here.
		pd.dismiss();
		super.onPostExecute(result);
	}

	@Override
	@SuppressLint("Override")
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.show();
		super.onPreExecute();
	}

	public void writeDataCSV(List<String[]> myData) {
		try {
			String directoryPath = commonGlobalVariables.getDirectoryPath(context) + "/escan/AppInfo.csv";
			new File(directoryPath).getParentFile().mkdirs();
			// FileWriter replaces any earlier AppInfo.csv. CSVWriter quotes every field it writes.
			final CSVWriter writer = new CSVWriter(new FileWriter(directoryPath));
			writer.writeAll(myData); // inserting the value of string arraylist
			writer.close();
		} catch (IOException e) {
			WriteLogToFile.write_general_default_log("" + e, context, 1);
			e.printStackTrace();
		}
		// Runs even if the CSV could not be written, so whatever else is in the folder is still
		// sent.
		sendMail();
	}

	private void sendMail() {
		sharePath = commonGlobalVariables.getDirectoryPath(context);
		String gmail1 = getGmail().trim();
		boolean convert;
		File file = new File(sharePath + "/escan");
		if (!file.exists()) {
			file.mkdir();
		}
		try {
			ZipFile zp = new ZipFile();
			// No separator is added, so "<dir>/escan" zips to "<dir>/escanad_con.zip". The archive
			// therefore sits beside the folder, not inside it.
			convert = zp.zipFileAtPath(file.toString(), file.toString() + "ad_con.zip");
			Intent sendIntent;
			sendIntent = new Intent(Intent.ACTION_SEND);
			if (convert) {
				final String str = file.toString() + "ad_con.zip";
				if (gmail1 == null) {
					sendIntent.setType("*/*");
					sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(str)));
					context.startActivity(Intent.createChooser(sendIntent, "Share File using"));

				} else {
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("*/*");

					email.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(str)));

					PackageManager packageManager = context.getPackageManager();
					List<ResolveInfo> list = packageManager.queryIntentActivities(email, 0);
					boolean gmailInstalled = false;
					ResolveInfo desiredApp = null;
					// The last matching activity wins: a package ending in ".gm" or an activity
					// name containing "gmail".
					for (ResolveInfo info : list)
						if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
							gmailInstalled = true;
							desiredApp = info;
						}
					if (gmailInstalled && desiredApp != null) {

						// Naming the activity opens Gmail directly and skips the chooser. Without
						// a match, the chooser is shown instead.
						email.setClassName(desiredApp.activityInfo.packageName, desiredApp.activityInfo.name);
						String productName = "";

						if (CustomizableClass.PRODUCT == CustomizableClass.Products.END_POINT_SECURITY)
							productName = "End Point Security";
						else
							productName = CustomizableClass.PRODUCT.toString();

						email.putExtra(android.content.Intent.EXTRA_SUBJECT, "eScan Android Debug File - Container App");
						String contains = "\n\n App Version: " + context.getString(R.string.version_number) + "\nDevice: " + getDeviceName()
								+ "\nAndroid API Level: " + android.os.Build.VERSION.SDK_INT + "\nProduct : " + productName + "\nCompany ID : "
								+ GeneralFunctions.getCompanyId(context);

						email.putExtra(android.content.Intent.EXTRA_TEXT, "Hi, Please find attachment" + contains);
						WriteLogToFile.write_general_default_log("App Version: " + context.getString(R.string.version_number) + "**Device: "
								+ getDeviceName() + "**Android API Level: " + android.os.Build.VERSION.SDK_INT, context,
								1);
						context.startActivity(email);

					} else {
						context.startActivity(Intent.createChooser(email, "Share File using"));
					}

				}
			} else {
				Toast.makeText(context, "Debug file cannot be sent as no log files present", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the last Google account name found, or an empty string when there is none or the
	 * lookup fails.
	 */
	public String getGmail() {
		String possibleEmail = new String();
		try {
			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager.getAccountsByType("com.google");

			for (Account account : accounts) {
				possibleEmail = account.name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return possibleEmail;
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the brand. Manufacturer "Foo" with model "Foo X1" gives "Foo X1", and
		// "foo" with "X1" gives "Foo X1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Only the first character is upper-cased; null or empty input gives "".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

}

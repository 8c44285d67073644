package com.syviNia.antivirus;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.alert.AlertGetList;
import com.syviNia.antiTheft.EmailSendActivity;
import com.syviNia.common.CustomizableClass;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Events;
import com.syviNia.communication.SIMWatchMonitor;
import com.syviNia.communication.SoftwareInformation;
import com.syviNia.communication.TelephonyInfo;
import com.syviNia.license.EscanEncoder;
import com.syviNia.license.License;
import com.syviNia.license.RemainingTime;
import com.syviNia.license.WifiReciver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 * This BroadcastReceiver handles boot completion, package installation and
 * replacement, scheduled scans, scheduled updates and update notifications.
 */

@SuppressWarnings("deprecation")
public class Schedule_Scan_BroadCast extends BroadcastReceiver
{
	Context cntx;

	public static final String FROM_SIM_CHANGED = "from_sim_changed";

	public static final String NEW_SIM_NUMBER = "new_sim_number";

	public static final String NEW_SIM_SERIAL_NUMBER =
			"new_sim_serial_number";

	List<PackageInfo> RemoveApplications = new ArrayList<PackageInfo>();
	List<PackageInfo> Systempplications = new ArrayList<PackageInfo>();

	private static final String TAG = "Schedule_Scan_BroadCast";

	/*
	 * Schedules the license check alarm at the current time of day, unless a
	 * license check schedule already exists.
	 */
	public static
			void
			isLicenseSchedule(Context con)
	{
		SharedPreferences pref1 = PreferenceManager
				.getDefaultSharedPreferences(con);
		SharedPreferences.Editor editor = pref1.edit();
		// Schedules only while IS_SCHEDULE_FOR_LICENSE_CHECK is false. The stored hour and minute
		// are the moment of this call; a call at 14:05 stores 14 and 5 and sets the alarm for
		// 14:05.
		if (!pref1.getBoolean("IS_SCHEDULE_FOR_LICENSE_CHECK", false))
		{
			// Create Object for the RemainingTime Class.
			/*
			 * Used inside the java.util Package, this Java Calendar class is an
			 * abstract class. This Java Calendar class can provide a way for
			 * accessing and manipulating the elaborate information of time and
			 * date.
			 */
			try
			{
				RemainingTime rtAlarm =
						new RemainingTime(con);
				Calendar now =
						Calendar.getInstance();
				int hour =
						now.get(Calendar.HOUR_OF_DAY);
				int minute =
						now.get(Calendar.MINUTE);
				WriteLogToFile.writeCommunicationLog("Schedule license check time ->" + hour + ":" + minute,
						con);
				editor.putInt("KEY_SCHEDULE_HOUR_LICENSE", hour);
				editor.commit();
				editor.putInt("KEY_SCHEDULE_MINUTE_LICENSE", minute);
				editor.commit();
				rtAlarm.setAlarmForLicenseCheck(hour, minute);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/*
	 * Used for Copying the File Descripton to File
	 */
	public static void copyFdToFile(FileDescriptor src
			, File dst)
			throws IOException
	{
		FileChannel inChannel =
				new FileInputStream(src).getChannel();
		FileChannel outChannel =
				new FileOutputStream(dst).getChannel();
		try
		{
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
		finally
		{
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	public static int readFromAssets(Context context
			, String filename)
	{
		// Same parsing as readFromDevice, but from an asset. Any failure, including a non-numeric
		// value, is caught and returns 0.
		int signature_number = 0;
		try
		{
			/*
			 * Read the update.txt located at the assets folder and read the
			 * signature number from it.
			 */
			BufferedReader reader =
					new BufferedReader(new InputStreamReader(context.getAssets()
							.open(filename)));
			String mLine =
					reader.readLine();
			while (mLine != null)
			{
				if (mLine.contains("Signature number"))
				{
					String[] splitedValue =
							mLine.split("\\:");
					signature_number =
							Integer.parseInt(splitedValue[1].trim()
									.toString());
					reader.close();
					break;
				}
				mLine =
						reader.readLine();
			}
			reader.close();
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		return signature_number;
	}

	/*
	 * Read the signature number from the update.txt file (which is in the app
	 * folder) and return the integer value of the signature number.
	 */
	public static int readFromDevice(String filename)
	{

		// Stays 0 when the file is missing or has no "Signature number" line. Otherwise it is the
		// number after the first colon; "Signature number : 1234" gives 1234, and text after a
		// second colon is dropped.
		int signature_number = 0;
		try
		{
			BufferedReader br =
					new BufferedReader(new FileReader(new File(filename)));
			String mLine =
					br.readLine();
			while (mLine != null)
			{
				if (mLine.contains("Signature number"))
				{
					String[] splitedValue =
							mLine.split("\\:");
					signature_number =
							Integer.parseInt(splitedValue[1].trim()
									.toString());
					br.close();
					break;
				}
				mLine =
						br.readLine();
			}
			br.close();
		}
		catch (FileNotFoundException e)
		{

			e.printStackTrace();
		}
		catch (IOException e)
		{

			e.printStackTrace();
		}
		return signature_number;
	}

	/*
	 * Handles the received broadcast depending on its action:
	 * 
	 * 1. Boot completed (SIM watch, startup scan) 2. Scheduled Scan 3. APK
	 * Installed Scan 4. APK Replaced (database refresh) 5. Database Updation
	 * 6. Update notification
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context
			, Intent intent)
	{
		// Get the shared preference.
		SharedPreferences pref =
				PreferenceManager.getDefaultSharedPreferences(context);
		String strInitTime =
				(EscanEncoder.androidDecode(pref.getString("itfs",
						null))).trim();

		// getApplicationname reads its PackageManager from this field, so it must only be called
		// after onReceive has set it.
		cntx =
				context;

		// The decoded "UNKNOWN" value skips this check. Any other value must parse as a long in
		// epoch milliseconds. If the device clock is earlier than that time, the application is
		// blocked and no action below is handled.
		if (!strInitTime.equals("UNKNOWN"))
		{
			Long initializationTime =
					Long.valueOf(strInitTime);
			if (System.currentTimeMillis() < initializationTime)
			{
				commonGlobalVariables.BlockApplication(context);
				return;
			}
		}
		Intent newIntent;
		Bundle bundle;

		WriteLogToFile.write_general_log("ScheduleBC - Recieve", context);

		if ((intent.getAction()).equals(
						"android.intent.action.BOOT_COMPLETED"))
		{
			try
			{
				/*
				 * reset the scedule values
				 */
				Log.v("Ant Broadcast","In boot Ant");
				// Failures here are caught, so the SIM check and the startup scan still run.
				Scan_Schedule_Pref_Activity sc =
						new Scan_Schedule_Pref_Activity();
				sc.clickUpdate(context);
				sc.myClick(context);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

			String IMSI1 =
					null;
			String IMSI2 =
					null;
			String providerName1 =
					null;
			String providerName2 =
					null;
			String subscriberId =
					null;

			try
			{
				TelephonyInfo tele =
						TelephonyInfo.getInstance(context);
				IMSI1 =
						tele.getsimSerial1();
				IMSI2 =
						tele.getsimSerial2();
				providerName1 =
						tele.getproviderName1();
				providerName2 =
						tele.getproviderName2();
				// The SIM's IMSI, read as SIMWatchPreference.SIMNumber() reads it.
				subscriberId =
						((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
								.getSubscriberId();

				// Null serials and provider names become "UNKNOWN" on both the normal and the
				// exception path, so the logs and comparisons below never see null.
				if (IMSI1 == null)
				{
					IMSI1 =
							"UNKNOWN";
				}
				if (IMSI2 == null)
				{
					IMSI2 =
							"UNKNOWN";
				}
				if (providerName1 == null)
				{
					providerName1 =
							"UNKNOWN";
				}
				if (providerName2 == null)
				{
					providerName2 =
							"UNKNOWN";
				}
			}

			catch (Exception e1)
			{

				if (IMSI1 == null)
				{
					IMSI1 =
							"UNKNOWN";
				}
				if (IMSI2 == null)
				{
					IMSI2 =
							"UNKNOWN";
				}
				if (providerName1 == null)
				{
					providerName1 =
							"UNKNOWN";
				}
				if (providerName2 == null)
				{
					providerName2 =
							"UNKNOWN";
				}

			}
			Log.v("SimWatch", "Current FIRST_SIM_NUMBER " + IMSI1 + " SECOND_SIM_NUMBER"
					+ IMSI2 + "FIRST_SIM_Provider " + providerName1
					+ " SECOND_SIM_Provider" + providerName2);

			WriteLogToFile.writeCommunicationLog("Current FIRST_SIM_NUMBER "
					+ IMSI1 + " SECOND_SIM_NUMBER" + IMSI2 + "FIRST_SIM_Provider "
					+ providerName1 + " SECOND_SIM_Provider" + providerName2, context);

			// "UNKNOWN" here means no serial has been stored for that slot yet.
			String firstoldNum =
					pref.getString("first_sim_number", "UNKNOWN");
			String secondoldNum =
					pref.getString("second_sim_number", "UNKNOWN");

			WriteLogToFile.writeCommunicationLog("OLD FIRST_SIM_NUMBER "
					+ firstoldNum + " SECOND_SIM_NUMBER" + secondoldNum, context);

			Log.v("SimWatch", "OLD FIRST_SIM_NUMBER " + firstoldNum + " SECOND_SIM_NUMBER"
					+ secondoldNum);

			// A matching serial only shows a toast. Any other serial is reported to
			// SIMWatchMonitor for slot 1. The new serial is stored only when none was stored
			// before, so later SIMs are still compared with the first one recorded.
			if (IMSI1 != "UNKNOWN")
			{
				if (firstoldNum.equals(IMSI1))
				{
					Log.v("Ant Broadcast", "1 not changed" + firstoldNum);
					Toast.makeText(context, R.string.sim_not_changed, Toast.LENGTH_LONG)
							.show();
				}
				else
				{
					Log.v("Ant Broadcast", "1 changed " + IMSI1);
					if (firstoldNum.equals("UNKNOWN"))
					{
						SharedPreferences.Editor editor =
								pref.edit();
						editor.putString("first_sim_number", IMSI1);
						editor.commit();
					}
					SIMWatchMonitor.sendMessage(context, IMSI1, firstoldNum, 1);
					if (pref.getBoolean(SIMWatchMonitor.KEY_ENABLE_SIM_WATCH, false))
						context.startService(new Intent(context, EmailSendActivity.class)
								.putExtra(FROM_SIM_CHANGED, true).putExtra(NEW_SIM_NUMBER, subscriberId)
								.putExtra(NEW_SIM_SERIAL_NUMBER, IMSI1));

				}

			}

			// Same rule as slot 1, reported as slot 2.
			if (IMSI2 != "UNKNOWN")
			{

				if (secondoldNum.equals(IMSI2))
				{
					Log.v("Ant Broadcast", "2 not changed" + secondoldNum);
					Toast.makeText(context, R.string.sim_not_changed,
							Toast.LENGTH_LONG).show();
				}
				else
				{
					if (secondoldNum.equals("UNKNOWN"))
					{
						SharedPreferences.Editor editor =
								pref.edit();
						editor.putString("second_sim_number", IMSI2);
						editor.commit();
					}
					Log.v("Ant Broadcast", "2 changed" + IMSI2);
					SIMWatchMonitor.sendMessage(context, IMSI2, secondoldNum, 2);
					if (pref.getBoolean(SIMWatchMonitor.KEY_ENABLE_SIM_WATCH, false))
						context.startService(new Intent(context, EmailSendActivity.class)
								.putExtra(FROM_SIM_CHANGED, true).putExtra(NEW_SIM_NUMBER, subscriberId)
								.putExtra(NEW_SIM_SERIAL_NUMBER, IMSI2));
				}

			}

			commonGlobalVariables.notifyFirst(context);

			// Create new intent for the scan service.
			if (pref.getBoolean("startup_scan", false))
			{
				// Uses the same extras as the "myAction" scheduled scan, so the startup scan and
				// the scheduled scan request the same scan type.
				newIntent =
						new Intent(context, ScanService.class);
				bundle =
						new Bundle();
				bundle.putInt("scan_type", 5);
				bundle.putInt("command", 0);
				newIntent.putExtras(bundle);
				context.startService(newIntent);
			}
		}
		else if ((intent.getAction()).equals(
				"android.intent.action.PACKAGE_ADDED"))
		{
			if (pref.getBoolean("real_time_scan", false))
			{
				Events obj =
						new Events(context);
				newIntent =
						new Intent(context, ScanService.class);

				// For a data string like "package:com.example.app", the 8 characters of "package:"
				// are cut off below, leaving "com.example.app".
				String packageName =
						intent.getDataString();

				// Strip the "package:" prefix
				packageName =
						packageName.substring(8);
				if (packageName != null)
				{
					String appPackageName;
					// The two product checks are exclusive. Other products scan the new package by
					// name, while endpoint security only reports the install event.
					if (CustomizableClass.PRODUCT != CustomizableClass.Products.END_POINT_SECURITY)
					{
						bundle =
								new Bundle();
						bundle.putInt("scan_type", 4);
						bundle.putString("scanPath", packageName);
						bundle.putInt("command", 0);
						newIntent.putExtras(bundle);
						context.startService(newIntent);
					}

					if (CustomizableClass.PRODUCT == CustomizableClass.Products.END_POINT_SECURITY)
					{
						// Sent as "label|package"; the label is "UNKNOWN" when the lookup fails.
						// For com.syviNia.mdm, the version comes from this app's resources, not from
						// the package info.
						appPackageName =
								getApplicationname(packageName) + "|"
										+ packageName;
						PackageInfo manager =
								null;
						try
						{
							manager =
									context.getPackageManager()
											.getPackageInfo(packageName, 0);
						}
						catch (PackageManager.NameNotFoundException e)
						{
							e.printStackTrace();
						}

						String version =
								manager != null ? manager.versionName : "UNKNOWN";

						if (packageName.equalsIgnoreCase("com.syviNia.mdm"))
						{
							version =
									context.getResources().getString(
											R.string.version_number);
						}
						Date installationTime =
								SoftwareInformation.getInstallTime(
										context.getPackageManager()
										, packageName);
						Date UpdateTime =
								SoftwareInformation.apkUpdateTime(
										context.getPackageManager()
										, packageName);

						obj.eventNewSoftwareInstalled(appPackageName, version, installationTime, UpdateTime );

					}

					/*
					 * Below code is For Non-compliance when app is added to
					 * device and Event Sending for this
					 */

					RemoveApplications.clear();
					// Both lists are replaced by new ones from AlertGetList; clear() only empties
					// the previous list objects.
					RemoveApplications =
							AlertGetList.reSetList(context);
					Systempplications.clear();
					Systempplications =
							AlertGetList.SystemApplicationList(context);
					PackageManager pm =
							context.getPackageManager();

					int listsize =
							RemoveApplications.size();
					String SystemApps =
							"";
					for (PackageInfo pi : Systempplications)
					{

						try
						{
							ApplicationInfo ai =
									pm.getApplicationInfo(pi.packageName, 0);

							// Only packages carrying FLAG_SYSTEM are added. Packages that can no
							// longer be found are skipped.
							if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
							{
								SystemApps =
										SystemApps + pi.packageName + "|";
							}

						}
						catch (PackageManager.NameNotFoundException e)
						{
							e.printStackTrace();
						}

					}
					// Drops the trailing separator, so "a|b|" becomes "a|b". An empty string stays
					// empty.
					if (SystemApps.length() > 0)
					{
						if (SystemApps.charAt(SystemApps.length() - 1) == '|')
						{
							SystemApps =
									SystemApps.substring(0, SystemApps.length() - 1);
						}
					}

					// A non-empty RemoveApplications list sends a non-compliance event with the
					// system app string and shows a notification. An empty list sends a compliance
					// event with "".
					if (listsize > 0)
					{
						obj.eventNonCompliance(SystemApps);
						commonGlobalVariables.complienceNotification(context
								, context.getResources().getString(
										R.string.device_is_non_compliant));

					}
					else
					{
						obj.eventCompliance("");

					}
				}
			}
		}
		else if ((intent.getAction()).equals("myAction"))
		{

			WriteLogToFile.write_general_log("ScheduleBC - scan", context);
			// Create new intent for the scan service.
			newIntent =
					new Intent(context, ScanService.class);
			bundle =
					new Bundle();
			bundle.putInt("scan_type", 5);
			bundle.putInt("command", 0);
			newIntent.putExtras(bundle);
			context.startService(newIntent);
		}
		else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()))
		{

			// Only an upgrade of com.syviNia.work is handled; replacement of any other package does
			// nothing here.
			if ("com.syviNia.work".equals(intent.getData()
					.getSchemeSpecificPart()))
			{
				// A missing on-device update.txt reads as 0, so any positive bundled signature
				// triggers the refresh. An equal number does not.
				int oldSignatureNumber =
						readFromDevice(commonGlobalVariables
								.getNewDatabasePath(context)
								+ "/Plugins/update.txt");
				int signatureNumber =
						readFromAssets(context
								, "avdb/Plugins/update.txt");
				WriteLogToFile.write_general_default_log(
						"old update.txt signature: " + oldSignatureNumber
								+ " *** New update.txt signature: "
								+ signatureNumber, context, 1);

				/*
				 * If the update.txt signature number of the extracted file
				 * (update.txt) is greater than update.txt signature number
				 * of the device file then copy all the required files to
				 * the phone includes .dat files and avdb folders in the
				 * phone memory. Copy operation will happen in a separate
				 * thread as this is time consuming operations & will limit
				 * the exceptions like ANR.
				 */
				if (signatureNumber > oldSignatureNumber)
				{
					WriteLogToFile.write_general_default_log(
							"Condition satisfy for database update on apk upgrade"
							, context, 1);
					new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								// Clean the previous database and copy the bundled one.
								removeFolder(commonGlobalVariables
										.getOldDatabasePath(context)
										, context);

								removeFolder(commonGlobalVariables
										.getNewDatabasePath(context)
										, context);

								// Both database paths are emptied first and then each receives its
								// own full copy of the avdb asset tree.
								copyAssetFolder("avdb"
										, commonGlobalVariables
												.getOldDatabasePath(context)
										, context);

								copyAssetFolder("avdb"
										, commonGlobalVariables
												.getNewDatabasePath(context)
										, context);

							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}).start();

				}

				// Runs on the receiver's thread and does not wait for the copy thread. The 5
				// second sleep only delays the app launch below.
				isLicenseSchedule(context);
				try
				{
					Thread.sleep(5000);
				}
				catch (InterruptedException e)
				{
					// Restore interrupted state...
					Thread.currentThread().interrupt();
				}
				try
				{

					// This launches com.syviNia.adp.work. If no launch intent exists, the exception
					// from startActivity is caught and only logged.
					Intent LaunchIntent =
							context.getPackageManager()
									.getLaunchIntentForPackage(
											"com.syviNia.adp.work");
					context.startActivity(LaunchIntent);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				WriteLogToFile.writeCommunicationLog("eScan App open onUpgrade app: Action->ACTION_PACKAGE_REPLACED"
						, context);
			}

		}
		else if ((intent.getAction()).equals("update"))
		{

			// Endpoint security ignores the "update" action entirely.
			if (CustomizableClass.PRODUCT != CustomizableClass.Products.END_POINT_SECURITY)
			{

				WriteLogToFile.writeCommunicationLog("Schedule - update", context);
				SharedPreferences prefCheckWifi =
						PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor =
						prefCheckWifi.edit();
				// Set before the Wi-Fi decision, so it is true whether or not an update starts
				// now.
				editor.putBoolean("schedule_update_skip", true);
				editor.commit();

				// Get wifi event Updating value
				if (prefCheckWifi.getBoolean("check_wifi", false) == true)
				{

					ConnectivityManager connMgr =
							(ConnectivityManager) context
									.getSystemService(Context.CONNECTIVITY_SERVICE);

					NetworkInfo.State wifiState =
							connMgr.getNetworkInfo(
									ConnectivityManager.TYPE_WIFI).getState();

					if (wifiState == NetworkInfo.State.CONNECTED)
					{

						WriteLogToFile.writeCommunicationLog(
								"in wifi check calling update service", context);
						// create new intent to call the UpdateService class
						newIntent =
								new Intent(context, UpdateService.class);
						newIntent.putExtra("type", 1);
						// now call service using context
						context.startService(newIntent);
					}
					else
					{
						WriteLogToFile.writeCommunicationLog(
								"in wifi check else not connected enabled wifiReceiver"
										, context);
						// No update is started now; WifiReciver is enabled instead. DONT_KILL_APP
						// keeps the app process alive across the component state change.
						ComponentName wifireciver =
								new ComponentName(context, WifiReciver.class);
						PackageManager pm =
								context.getPackageManager();
						pm.setComponentEnabledSetting(wifireciver
								, PackageManager.COMPONENT_ENABLED_STATE_ENABLED
								, PackageManager.DONT_KILL_APP);

					}
				}
				else
				{

					WriteLogToFile.writeCommunicationLog(
							"Update Only if Wifi available is unchecked, so updating in all conditions"
							, context);
					// create new intent to call the UpdateService class
					newIntent =
							new Intent(context, UpdateService.class);
					newIntent.putExtra("type", 1);
					// now call service using context
					context.startService(newIntent);

					// Even after starting the update, WifiReciver is enabled here too.
					ComponentName wifireciver =
							new ComponentName(context, WifiReciver.class);
					PackageManager pm =
							context.getPackageManager();
					pm.setComponentEnabledSetting(wifireciver
							, PackageManager.COMPONENT_ENABLED_STATE_ENABLED
							, PackageManager.DONT_KILL_APP);

				}
			}

		}
		else if (intent.getAction().equalsIgnoreCase("updateNotification"))
		{

			WriteLogToFile.write_general_log("ScheduleBC - updateNotification", context);
			String msg =
					"<font color=\"red\">"
							+ context.getString(R.string.database_out_of_date)
							+ "</font>";
			Intent newIntent1 =
					new Intent(context, License.class);
			newIntent1.setAction(Intent.ACTION_MAIN);
			newIntent1.addCategory(Intent.CATEGORY_LAUNCHER);
			newIntent1.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			commonGlobalVariables.notifyFirst(context
					, context.getString(R.string.database_out_of_date), msg, 0,
					newIntent1, R.drawable.logo_alert, R.drawable.logo_alert);
			// Only TWINMOS also shows the popup. FLAG_ACTIVITY_NEW_TASK is needed to start an
			// activity from a receiver context.
			if (CustomizableClass.PRODUCT == CustomizableClass.Products.TWINMOS)
			{
				Intent myIntent =
						new Intent(context, UpdatePopUpNotification.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myIntent);
			}
		}
	}

	public String getApplicationname(String packagename)
	{

		PackageManager pm =
				cntx.getPackageManager();

		String applicationName =
				"UNKNOWN";

		try
		{
			// Returns "UNKNOWN" when the package is not installed.
			ApplicationInfo appInfo =
					pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);

			applicationName =
					appInfo.loadLabel(pm).toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return applicationName;
	}

	/*
	 * This function copies the asset folder from the apk to the given folder.
	 */
	public void copyAssetFolder(String fromFolderName, String toFolderName,
			Context context)
	{

		AssetManager am =
				context.getAssets();
		// The path you want to get the files from the assets folders.
		String[] fileList =
				null;
		try
		{
			fileList =
					am.list(fromFolderName);
		}
		catch (IOException e)
		{
			WriteLogToFile.writeCommunicationLog("copyAssetFolder Copmple exepion", context);
		}

		// An empty list means the path is a file, not a folder.
		if (fileList.length == 0)
		{
			InputStream in =
					null;
			OutputStream out =
					null;
			try
			{
				in =
						am.open(fromFolderName);
				out =
						new FileOutputStream(toFolderName);
				copyFiles(in, out);
				in.close();
				out.flush();
				out.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (in != null)
						in.close();
				}
				catch (IOException e)
				{
				}
				try
				{
					if (out != null)
						out.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		else
		{
			// mkdir creates one level only. Recursion creates each parent before its children, but
			// the parent of the top-level target must already exist.
			File newFile =
					new File(toFolderName);
			if (!newFile.exists())
			{
				newFile.mkdir();
			}
			for (String fileName : fileList)
				copyAssetFolder(fromFolderName + "/" + fileName, toFolderName
						+ "/" + fileName, context);
		}
	}

	/*
	 * Function copyFiles is being used inside this class, it this function
	 * actually copy the files from one stream to anoter using a buffer.
	 */
	public void copyFiles(InputStream in, OutputStream out) throws IOException
	{
		byte[] bytes =
				new byte[1024];
		int read;
		// Copies until end of stream and closes neither stream; the caller closes both.
		while ( (read = in.read(bytes)) != -1)
		{
			out.write(bytes, 0, read);
		}
	}

	/*
	 * Function removeFolder recursively remove all the files and folders
	 * available in it. This will be useful to remove the files when the
	 * signature number in the update txt increases.
	 */
	public void removeFolder(String fromFilePath, Context context)
	{

		Runtime runtime;
		try
		{
			File f =
					new File(fromFilePath);
			// Only the children of the directory are removed and the directory itself stays. A
			// path that is not a directory is left untouched.
			if (f.isDirectory())
			{
				String[] fileList =
						f.list();

				for (int i = 0; i < fileList.length; i++)
				{

					String[] delete =
							{ "rm", "-r", new File(f, fileList[i]).getPath() };
					runtime =
							Runtime.getRuntime();
					try
					{
						// Runtime.exec starts an "rm -r" process for each child, and waitFor
						// blocks until it finishes.
						runtime.exec(delete).waitFor();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
					}
				}

			}
		}
		catch (Exception e)
		{
			WriteLogToFile.write_general_default_log(e + "", context, 1);
			e.printStackTrace();
		}
	}

	/*
	 * function fileToMD5 calculate the MD5 key of the file and return it as a
	 * string.
	 */
	public String fileToMD5(String filePath)
	{
		InputStream inputStream =
				null;
		try
		{
			inputStream =
					new FileInputStream(filePath);
			byte[] buffer =
					new byte[1024];
			MessageDigest digest =
					MessageDigest.getInstance("MD5");
			int numRead =
					0;
			// read returns -1 at end of stream, and only positive counts are hashed. Each of the
			// 16 digest bytes becomes two lowercase hex digits, giving 32 characters. Any failure,
			// including a missing file, returns null.
			while (numRead != -1)
			{
				numRead =
						inputStream.read(buffer);
				if (numRead > 0)
					digest.update(buffer, 0, numRead);
			}
			byte[] md5Bytes =
					digest.digest();
			StringBuilder hex =
					new StringBuilder();
			for (byte b : md5Bytes)
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/*
	 * Calculate and return the MD5 key of the current update.txt file in the
	 * assets folder of the package.
	 */
	public String currentUpdateTxtMd5(Context context)
	{

		InputStream inputStream =
				null;
		try
		{
			// Same hashing and null-on-failure rule as fileToMD5, applied to an asset stream.
			inputStream =
					context.getAssets().open("avdb/Plugins/update.txt");
			byte[] buffer =
					new byte[1024];
			MessageDigest digest =
					MessageDigest.getInstance("MD5");
			int numRead =
					0;
			while (numRead != -1)
			{
				numRead =
						inputStream.read(buffer);
				if (numRead > 0)
					digest.update(buffer, 0, numRead);
			}
			byte[] md5Bytes =
					digest.digest();
			StringBuilder hex =
					new StringBuilder();
			for (byte b : md5Bytes)
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/*
	 * Copy the single file from the assets folder of the APK and copy to the
	 * phone memory.
	 */
	@SuppressWarnings("resource")
	public void copySingleFileFromAsset(Context context)
	{
		AssetManager am =
				context.getAssets();
		try
		{
			// openFd only succeeds for assets stored uncompressed in the APK. Otherwise the
			// IOException is caught and nothing is copied.
			AssetFileDescriptor afd =
					am.openFd("avdb/Plugins/update.txt");
			File file =
					new File(context.getFilesDir().getAbsolutePath()
							+ "/update.txt");
			file.createNewFile();
			InputStream in =
					afd.createInputStream();
			OutputStream out =
					new FileOutputStream(file);
			copyFiles(in, out);
			in.close();
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}

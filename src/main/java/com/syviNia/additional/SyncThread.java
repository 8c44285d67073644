/*
 * Runs one policy sync against the management server on its own thread: it checks enrolment and
 * licence, resolves the group's policy folder URL, then downloads policy files one by one and
 * applies each to preferences, the local database, alarms, Wi-Fi settings or the VPN service. Each
 * stage is a Runnable that, when it finishes, posts a START_* code to syncThreadHandler, which
 * starts the next stage on a fresh Thread, so the stages run strictly in sequence but on different
 * threads. They share the static folder URL, the prefs field and the download folder, and report
 * progress to the caller through integer codes on the caller's Handler.
 */
package com.syviNia.additional;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syviNia.adp.work.R;
import com.syviNia.antiTheftCloud.CommonUtilities;
import com.syviNia.antivirus.InstallDownloadedAppPopUP;
import com.syviNia.backup.ScheduledBackupReciver;
import com.syviNia.common.CustomizableClass;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.ApplicationRestraction;
import com.syviNia.communication.CheckLocalConnection;
import com.syviNia.communication.CommonFunctionForCommunication;
import com.syviNia.communication.Events;
import com.syviNia.communication.GeneralFunctions;
import com.syviNia.communication.PolicySetter;
import com.syviNia.communication.WiFiRestriction;
import com.syviNia.firewall.SinkholeService;
import com.syviNia.license.EscanEncoder;
import com.syviNia.license.EscanException;
import com.syviNia.license.RegistrationJava;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.ini4j.Ini;
import org.ini4j.Profile;

/**
 * One instance serves one sync: construct it with the caller's Handler and the two flags, then
 * call start(). run does the checks and starts the first stage, and intruptThread can stop the
 * chain. syncThreadHandler and handler1 are built in field initialisers with new Handler(), so the
 * constructing thread must have a Looper, and every stage thread is started from that Looper's
 * thread.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class SyncThread extends Thread
{

	/**
	 * Opened by the application stage and closed in its finally block; setApplicationFromPolicy
	 * records alerts only while this field is non-null.
	 */
	Database database;
	/**
	 * Started by the APK-list stage with the local path of the downloaded list, and kept here so
	 * that intruptThread can interrupt it as well.
	 */
	AppStoreThread appStoreThread;
	/**
	 * Preference key under which the policy stage saves the joined policy.txt text. An empty file
	 * gives null, and putString with null removes the key.
	 */
	public static final String POLICY_STRING_FOR_OTP = "policyStringForOtp";
	public static String policyString = null;

	/**
	 * Message codes for syncThreadHandler, each of which starts one stage. The numbers do not give
	 * the run order: the stages chain as 1, 2, 3, 12, 13, 4, 7, 6, 8, 9, 11, 10. Code 5 is
	 * accepted but starts nothing.
	 */
	public static final int START_INFO_DOWNLOAD_THREAD = 1;
	public static final int START_POLICY_DOWNLOAD_THREAD = 2;
	public static final int START_WEBSITE_DOWNLOAD_THREAD = 3;
	public static final int START_APPLICATION_DOWNLOAD_THREAD = 4;
	public static final int START_APK_DOWNLOAD_THREAD = 5;
	public static final int START_APKTXT_DOWNLOAD_THREAD = 6;
	public static final int START_CALLANDSMS_DOWNLOAD_THREAD = 7;
	public static final int START_CONTENTFILE_DOWNLOAD_THREAD = 8;
	public static final int START_BACKUP_SCHEDULE_THREAD = 9;
	public static final int START_WIFI_RESTRICTION_THREAD = 10;
	public static final int START_WIFI_LOCK_SCREAM_THREAD = 11;
	public static final int START_FIREWALL_BLOCK_DOWNLOAD_THREAD = 12;
	public static final int START_BLOCK_WEBSITE_DOWNLOAD_THREAD = 13;

	private static final String ANDROID_NET_CONN_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * Static, so every SyncThread in the process shares it. downLoadFiles sets it to the resolved
	 * folder URL with spaces encoded as %20, and after that it is only logged.
	 */
	private static String fileUrlForPolicy = "";
	/**
	 * Base folder URL that every stage reads and then extends with its own file name.
	 * downLoadFiles copies it in just before the first stage starts. Because it is static, a sync
	 * started by another instance replaces it for any stages still running.
	 */
	private static String fileUrlForPolicyFinal = "";
	/**
	 * Set by getDownloadPolicyPath from the server name, port and group path. It stays empty until
	 * that method succeeds, and each stage's URL is then just "/" plus a file name, so new URL
	 * fails and the stage only logs.
	 */
	private static String fileUrlForpolicyFromUpdaterDLL = "";
	/**
	 * Remote file names appended to the folder URL. Each one is also the local file name under
	 * apk_download_path, and that shared name is what lets the size comparison skip files that
	 * have not changed.
	 */
	public final String SYSTEM_APP_LIST_FILE = "SysAppCon_Allowed.txt";
	public final String POLICY_LINK_FILE = "info.txt";
	public final String POLICY_SETTING_FILE = "policy.txt";
	public final String POLICY_EXCLUSION_FILE = "policy-excluded-websites.txt";
	public final String POLICY_BLOCk_LIST_FILE = "policy-blacklist-websites.txt";
	public final String POLICY_APPLICATION_FILE = "policy-parental-applist.txt";
	public final String POLICY_CALLNSMS_FILE = "policy-callnsmsallowblacklist.txt";
	public final String POLICY_APK_FILE = "policy-ApkList.txt";
	public final String POLICY_CONTENTLIB_FILE = "policy-contentlibrary.txt";
	public final String POLICY_BACKUP_SCHEDULE = "policy-backup-schedule.txt";
	public final String POLICY_WIFIRESTRICTION = "policy-WiFiRestriction.txt";
	public final String POLICY_WIFI_LOCK_SCREAM = "policy-WiFiAlarm_Lock.txt";
	public final String POLICY_FIREWALL = "policy-NWBlockPkgList.ini";
	public final String SYSTEM_APP_ALLOW_LIST = "SYSTEM_APP_ALLOW_LIST";
	/**
	 * Local folder that holds every downloaded policy file. This initial value is replaced in the
	 * constructor and again in run by the directory from commonGlobalVariables.getDirectoryPath.
	 */
	public String apk_download_path = Environment.getExternalStorageDirectory() + "/eScan/eScanPolicyTask";
	/**
	 * Set to 0 by run before each sync and raised by one in the info stage after an
	 * alarm-triggered sync.
	 */
	public int count1;
	/**
	 * Filled by TXT_Reading with the info.txt links that end in .apk, and cleared at the start of
	 * every TXT_Reading call.
	 */
	ArrayList<String> arrayLinkList = new ArrayList<String>();
	/**
	 * Link-to-size pairs parsed from info.txt. The info stage only checks whether policy.txt is a
	 * key here to decide whether the policy stage runs.
	 */
	HashMap<String, Long> map = new HashMap<String, Long>();
	boolean isFileDownload = false;
	/**
	 * Default shared preferences. It is assigned only in downLoadFiles, yet every stage and
	 * setApplicationFromPolicy dereference it, so downLoadFiles must run before any stage starts.
	 */
	SharedPreferences prefs;
	List<PackageInfo> RemoveApplications = new ArrayList<PackageInfo>();
	List<PackageInfo> Systempplications = new ArrayList<PackageInfo>();
	/**
	 * Thread of the first stage, the system app list; downLoadFiles starts it.
	 */
	Thread blockSystemAppList = null;
	public static final String LAST_MESSAGE_FROM_ISINMANAGE = "last_message_from_isinmanage";

	/**
	 * Latest thread started for each stage by syncThreadHandler. Each new start overwrites the
	 * reference, so intruptThread reaches only the most recent thread of each stage.
	 */
	Thread link1 = null;
	Thread policy1 = null;
	Thread website1 = null, Blockwebsite1 = null;
	Thread application1 = null;
	Thread callnsmsFilter1 = null;
	Thread apkfile = null;
	Thread contentLib1 = null;
	Thread backup_schedule = null;
	Thread WiFiRestrictionthread = null;
	Thread WiFiLockScreamthread = null;
	Thread firewallthread = null;

	SharedPreferences shreadPreferencesClose;

	/**
	 * Caller's Handler, which receives the integer status codes sent throughout this class. The
	 * codes are not interpreted here.
	 */
	Handler handler;
	/**
	 * When true, the info stage also sends the anti-theft request and records a last-sync event
	 * after posting the next stage. IS_CALL_MANUALLY then chooses between the manual and the
	 * automatic event.
	 */
	private boolean IS_CALL_FROM_ALARM = false;
	private boolean IS_CALL_MANUALLY = false;
	private Context mtcontext;
	/**
	 * Name of the preferences file that maps package names to booleans. The application stage
	 * rewrites it for every installed package on each run.
	 */
	public static final String APPLICATION_PREFERENCE = "applicationPreference";
	public static final String IS_CALLED_LOGIN = "is_called_login";
	/**
	 * Preference keys written by the firewall stage. The two Wi-Fi keys below are written as
	 * literal strings by the Wi-Fi stages.
	 */
	public static final String FIREWALL_APPLIST = "firewall_applist";
	public static final String BD_SERVER_LINKS_NWBLOCKPKGLIST = "bd_server_links_NWBlockPkgList";
	public static final String ALLOW_OTHER_VPN = "allow_other_vpn";
	public static final String WIFI_LOCK_SCREAM_SSID = "wifi_lock_scream_ssid";
	public static final String WIFI_RESTRICTION_SSID = "wifi_restriction_ssid";

	/**
	 * Only stores its arguments and resolves the download folder. No network or file work happens
	 * until start() runs run on the new thread.
	 */
	public SyncThread(Context context, Handler handler, boolean IS_CALL_FROM_ALARM, boolean IS_CALL_MANUALLY) {
		mtcontext = context;

		shreadPreferencesClose = PreferenceManager.getDefaultSharedPreferences(mtcontext);
		this.handler = handler;
		this.IS_CALL_FROM_ALARM = IS_CALL_FROM_ALARM;
		this.IS_CALL_MANUALLY = IS_CALL_MANUALLY;
		apk_download_path = commonGlobalVariables.getDirectoryPath(mtcontext) + "/eScan/eScanPolicyTask";

	}

	/**
	 * URLConnection.getContentLength returns -1 when the length is unknown, so any other value,
	 * including 0, counts as a file the server has. A response without a Content-Length header,
	 * such as a chunked one, is therefore treated as absent.
	 */
	public static boolean exists(long URLName) {

		return URLName != -1;

	}

	/**
	 * Sends a HEAD request and returns true only for status 200. A redirect, any other status or
	 * any exception gives false.
	 */
	public static boolean existsSamsung(String URLName) {

		boolean result = false;

		try {

			// setFollowRedirects is static, so this turns off redirect following for every
			// HttpURLConnection created afterwards in the process, not only for this request.
			HttpURLConnection.setFollowRedirects(false);

			HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();

			con.setRequestMethod("HEAD");

			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

				result = true;

			}

		} catch (Exception ex) {

			ex.printStackTrace();

		}

		return result;

	}

	/**
	 * Builds "name:port" from the server_name and server_port preferences; for example "srv" and
	 * 8080 give "srv:8080". CheckServerCoonection is called before the preferences are read, and
	 * the fallback values apply only when a key is absent.
	 */
	public static String getServerNamePortName(Context context) {
		String completString;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		commonGlobalVariables.CheckServerCoonection(context);
		String serverName = pref.getString("server_name", "1111");
		int serverPort = pref.getInt("server_port", 1111);
		completString = serverName + ":" + String.valueOf(serverPort);


		return completString;
	}

	/**
	 * Does the blocking checks on this thread and then only starts the stage chain. The chain
	 * keeps running on other threads after run returns.
	 */
	@Override
	public void run() {

		WriteLogToFile.writeCommunicationLog("In Run method ", mtcontext);

		apk_download_path = commonGlobalVariables.getDirectoryPath(mtcontext) + "/eScan/eScanPolicyTask";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mtcontext);
		// wait(5000) inside a monitor on this pauses about five seconds before the sync starts. A
		// notify or an interrupt ends the pause early, and an interrupt is only logged.
		synchronized (this) {
			try {
				wait(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				WriteLogToFile.writeCommunicationLog("" + e.getMessage(), mtcontext);
			}
			SharedPreferences.Editor editor = pref.edit();
			// Clears the cancel flag on every attempt, before the check for a sync that is already
			// running.
			editor.putBoolean("is_dowbnload_cancel", false);
			editor.commit();
		}

		String strExpiryDate;
		Long expiryDate;
		// run only reads is_download_complete, which defaults to true. When it is false, code 27
		// is sent and nothing else happens.
		if (!pref.getBoolean("is_download_complete", true)) {
			handler.sendEmptyMessage(27);
			WriteLogToFile.writeCommunicationLog("Sync already running in background ", mtcontext);

		} else {
			// Code 0 goes to the caller before any check, so the caller sees a start even if a
			// check below fails.
			handler.sendEmptyMessage(0);

			ConnectivityManager cm = (ConnectivityManager) mtcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
			boolean isConnected = false;
			// csfs holds the encoded expiry time in milliseconds, written by setParametersOnSync.
			// It must decode to a number, because Long.valueOf has no catch here and a failed
			// parse ends run.
			strExpiryDate = EscanEncoder.androidDecode(pref.getString("csfs", null)).trim();
			expiryDate = Long.valueOf(strExpiryDate);

			// The cached IS_LICENSE_N_MANAGE flag skips both network checks until the stored
			// expiry passes. For example, with expiry 1,000,000 ms and the clock at 999,000 ms the
			// checks are skipped; at 1,001,000 ms checkManageAndLicenseSync runs. A false result
			// ends run, and that method has already sent a status code in most cases.
			if (pref.getBoolean("IS_LICENSE_N_MANAGE", false) && System.currentTimeMillis() <= expiryDate) {
				WriteLogToFile.writeCommunicationLog("start sync without checking isInManage & license", mtcontext);
			} else {
				WriteLogToFile.writeCommunicationLog("start sync with checking isInManage & license", mtcontext);
				if (!checkManageAndLicenseSync(mtcontext)) {
					return;
				}
			}

			// getActiveNetworkInfo returns null when there is no active network, and that counts
			// as not connected.
			if (activeNetworkInfo != null) {
				isConnected = activeNetworkInfo.isConnected();
			}
			if (isConnected) {

				// This product build first probes the local server through CheckLocalConnection,
				// waiting at most 20 seconds. A timeout or any exception leaves message null, and
				// the sync ends with code 3.
				if (CustomizableClass.PRODUCT == CustomizableClass.Products.ALPHAMART) {
					try {
						String message = null;
						try {
							CheckLocalConnection connection = new CheckLocalConnection(mtcontext);
							message = (String) connection.execute().get(20000, TimeUnit.MILLISECONDS);

						} catch (Exception e) {
							handler.sendEmptyMessage(3);
							WriteLogToFile.writeCommunicationLog("Failed to sync, Exception when getting message from Check local connection - MESSAGE - " + e.getMessage(), mtcontext);
							e.printStackTrace();
						}


						WriteLogToFile.writeCommunicationLog("localconnection check - " + message, mtcontext);
						if (message != null) {
							count1 = 0;

							// Downloads need mounted external storage. Without it, code 6 is sent
							// and no stage starts.
							Boolean check_sd_card_mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
							if (check_sd_card_mounted) {
								try {
									// getDownloadPolicyPath must come first, because downLoadFiles
									// copies the URL it stores into the static field that every
									// stage reads.
									getDownloadPolicyPath();
									downLoadFiles();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								handler.sendEmptyMessage(6);
							}


						} else {
							handler.sendEmptyMessage(3);
							WriteLogToFile.writeCommunicationLog("Failed to sync, message contains null", mtcontext);
						}
					} catch (Exception e) {
						WriteLogToFile.writeCommunicationLog("Failed to sync, Exception 1 , Message = " + e.getMessage(), mtcontext);
						handler.sendEmptyMessage(3);
						e.printStackTrace();
					}

				} else {
					// Every other build skips the local-server probe and goes straight to the
					// storage check and the start of the chain.
					count1 = 0;
					Boolean check_sd_card_mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
					if (check_sd_card_mounted) {
						try {
							getDownloadPolicyPath();
							downLoadFiles();
						} catch (Exception e) {
							e.printStackTrace();
							WriteLogToFile.writeCommunicationLog("" + e.getMessage(), mtcontext);
						}
					} else {
						handler.sendEmptyMessage(6);
					}
				}

			} else {
				// Without a connected network, code 4 is sent and the sync ends.
				WriteLogToFile.writeCommunicationLog("no network connection", mtcontext);
				handler.sendEmptyMessage(4);
			}
		}

	}

	/**
	 * Interrupts every stage thread started so far, plus the app-store thread. Stages test
	 * Thread.interrupted() only inside their download copy loop, so an interrupted stage returns
	 * there without posting its next code, and the chain stops. A stage that is past its download
	 * keeps running. The content-library and backup-schedule loops do not test the flag at all.
	 */
	public void intruptThread() {
		WriteLogToFile.writeCommunicationLog("Intrup policy Thread", mtcontext);
		if (policy1 != null)
			policy1.interrupt();
		if (website1 != null)
			website1.interrupt();
		if (Blockwebsite1 != null)
			Blockwebsite1.interrupt();
		if (application1 != null)
			application1.interrupt();
		if (callnsmsFilter1 != null)
			callnsmsFilter1.interrupt();
		if (apkfile != null)
			apkfile.interrupt();
		if (link1 != null)
			link1.interrupt();
		if (appStoreThread != null)
			appStoreThread.interrupt();
		if (contentLib1 != null)
			contentLib1.interrupt();
		if (backup_schedule != null)
			backup_schedule.interrupt();
		if (WiFiRestrictionthread != null)
			WiFiRestrictionthread.interrupt();
		if (WiFiLockScreamthread != null)
			WiFiLockScreamthread.interrupt();
		if (blockSystemAppList != null)
			blockSystemAppList.interrupt();
		if (firewallthread != null)
			firewallthread.interrupt();
	}

	/**
	 * Last stage. It downloads policy-WiFiRestriction.txt, joins its non-empty lines with '{',
	 * stores the result under wifi_restriction_ssid and passes it to
	 * WiFiRestriction.connectToSSID. It posts no further code, so the chain ends here.
	 */
	Runnable WiFiRestriction = new Runnable() {
		@Override
		public void run() {

			try {
				String fileUrlForPolicy = fileUrlForPolicyFinal;
				fileUrlForPolicy = fileUrlForPolicy.replaceAll(" ", "%20");
				fileUrlForPolicy = fileUrlForPolicy + "/" + POLICY_WIFIRESTRICTION;


				long Sdcard_file_Size;
				// The file name is the text after the last '/', which is the constant itself. The
				// same name is used for the remote file and the local file.
				String fileName = fileUrlForPolicy.substring(fileUrlForPolicy.lastIndexOf('/') + 1, fileUrlForPolicy.length());
				final String lastFileCalled = fileName;
				URL url = new URL(fileUrlForPolicy);
				URLConnection conection = url.openConnection();
				conection.setConnectTimeout(10000);
				conection.setRequestProperty("Accept-Encoding", "identity");
				conection.connect();
				// The file is downloaded only when the server's length differs from the local
				// length. A missing local file has length 0, so it is fetched unless the server
				// reports 0 bytes. When the lengths are equal, the existing local copy is reused,
				// even if its content differs.
				long Server_file_Size = conection.getContentLength();
				if (exists(Server_file_Size)) {
					File SDCardPathVirsion = new File(apk_download_path + "/" + fileName);
					Sdcard_file_Size = SDCardPathVirsion.length();
					if (Server_file_Size != Sdcard_file_Size) {
						WriteLogToFile.writeCommunicationLog("downloading file POLICY_WIFIRESTRICTION.txt", mtcontext);
						WriteLogToFile.writeCommunicationLog("In file Download " + fileName, mtcontext);
						InputStream InStream = new BufferedInputStream(url.openStream(), 8192);
						FileOutputStream file = new FileOutputStream(new File(apk_download_path + "/" + fileName));
						WriteLogToFile.writeCommunicationLog("In file Download1 " + fileName, mtcontext);
						byte[] buffer = new byte[1024];
						int len1 = 0;

						while ((len1 = InStream.read(buffer)) > 0) {
							// An interrupt from intruptThread ends the stage here, and no next
							// code is posted.
							if (Thread.interrupted()) {
								return;
							}
							file.write(buffer, 0, len1);
						}
						file.close();
					}
					WriteLogToFile.writeCommunicationLog("Policy apk file policy-POLICY_WIFIRESTRICTION.txt downloaded", mtcontext);
					// Joins the non-empty lines with '{' and skips runs of empty lines. For
					// example, lines "Home", "", "Office" build "Home{Office{", and the trailing
					// '{' is cut to give "Home{Office". A line of only spaces is not empty and is
					// kept. An empty file stores the empty string.
					String strline = null;
					String appentedString = "";
					try {
						FileInputStream fstream = new FileInputStream(apk_download_path + "/" + lastFileCalled);
						BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
						SharedPreferences.Editor edit = prefs.edit();
						strline = br.readLine();
						while (strline != null) {

							if (strline.length() > 0) {
								String appented = strline;
								appentedString = appentedString + appented + "{";
								strline = br.readLine();
							}
							if (strline != null) {
								while (strline.equals("")) {
									strline = br.readLine();
									if (strline == null)
										break;
								}
							}
						}//end while
						if (appentedString.length() > 0) {
							if (appentedString.charAt(appentedString.length() - 1) == '{') {
								appentedString = appentedString.substring(0, appentedString.length() - 1);
							}
						}
						edit.putString("wifi_restriction_ssid", appentedString);
						edit.commit();

						WiFiRestriction wifiRest = new WiFiRestriction(mtcontext);
						wifiRest.connectToSSID(mtcontext, appentedString);
					} catch (Exception e) {
						WriteLogToFile.writeCommunicationLog("Policy apk file policy-POLICY_WIFIRESTRICTION.txt file not found on server" +
								fileUrlForPolicy, mtcontext);
					}
				} else {
					WriteLogToFile.writeCommunicationLog("Policy apk file policy-POLICY_WIFIRESTRICTION.txt file not found on server" +
							fileUrlForPolicy, mtcontext);
				}


			} catch (Exception e) {
				WriteLogToFile.writeCommunicationLog("WiFi restriction policy Exception  " + e.getMessage(), mtcontext);
			}

		}
	};

	// scheduling the download and execution of system_app_list file
	Runnable systemAppListFile = new Runnable() {

		@Override
		public void run() {
			String fileUrlForPolicy;
			String strline;
			long Sdcard_file_Size;
			String lastFileCalled = null;
			try {
				// First stage of the chain. Unlike the others, it gets its folder from the
				// /GetMDMAppListPath request and appends the file name with no '/' in between. The
				// returned path must therefore end with '/' for the file name to form its own path
				// segment.
				String GroupName = new GeneralFunctions(mtcontext).execute("/GetMDMAppListPath").get();
				fileUrlForPolicy = "http://" + getServerNamePortName(mtcontext) + GroupName;
				fileUrlForPolicy = fileUrlForPolicy.replaceAll(" ", "%20");
				fileUrlForPolicy = fileUrlForPolicy + SYSTEM_APP_LIST_FILE;
				String fileName = fileUrlForPolicy.substring(fileUrlForPolicy.lastIndexOf('/') + 1, fileUrlForPolicy.length());
				lastFileCalled = fileName;
				URL url = new URL(fileUrlForPolicy);
				URLConnection conection = url.openConnection();
				conection.setConnectTimeout(10000);
				conection.setRequestProperty("Accept-Encoding", "identity");
				conection.connect();
				// getting file length
				long Server_file_Size = conection.getContentLength();

				WriteLogToFile.writeCommunicationLog("" + SYSTEM_APP_LIST_FILE + " File length from connection ---- " + String.valueOf(Server_file_Size), mtcontext);

				//  checks for file name on the sdcard
				if (exists(Server_file_Size)) {
					File SDCardPathVirsion = new File(apk_download_path + "/" + fileName);
					//  getting file length
					Sdcard_file_Size = SDCardPathVirsion.length();
					// getting the file if the sizes are different
					if (Server_file_Size != Sdcard_file_Size) {
						WriteLogToFile.writeCommunicationLog("Downloading file " + SYSTEM_APP_LIST_FILE, mtcontext);
						WriteLogToFile.writeCommunicationLog("In file Download " + fileName, mtcontext);
						// download the file
						InputStream InStream = new BufferedInputStream(url.openStream(), 8192);
						FileOutputStream file = new FileOutputStream(new File(apk_download_path + "/" + fileName));
						WriteLogToFile.writeCommunicationLog("In file Download1 " + fileName, mtcontext);
						byte[] buffer = new byte[1024];
						int len1 = 0;
						while ((len1 = InStream.read(buffer)) > 0) {
							if (Thread.interrupted()) {
								return;
							}
							file.write(buffer, 0, len1);
						}
						file.close();
					}

				}

			} catch (Exception e) {
				WriteLogToFile.writeCommunicationLog("Failed to Download " + SYSTEM_APP_LIST_FILE + " Exception message - " + e.getMessage(), mtcontext);
			}

			WriteLogToFile.writeCommunicationLog("Policy apk file " + SYSTEM_APP_LIST_FILE + " downloaded", mtcontext);

			try {
				String appentedString = "";
				FileInputStream fstream = new FileInputStream(apk_download_path + "/" + lastFileCalled);
				BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
				SharedPreferences.Editor edit = prefs.edit();
				strline = br.readLine();
				while (strline != null) {
					if (strline.length() > 0) {
						String appented = strline;
						appentedString = appentedString + appented + "{";
						strline = br.readLine();
					}

					if (strline != null) {
						while (strline.equals("")) {
							strline = br.readLine();
							if (strline == null)
								break;
						}
					}
				}
				if (appentedString.length() > 0) {
					if (appentedString.charAt(appentedString.length() - 1) == '{') {
						appentedString = appentedString.substring(0, appentedString.length() - 1);
					}
				}

				final String[] splitedWifiFencePolicy = appentedString.split("\\{");
				int noOfWifiFence = splitedWifiFencePolicy.length;
				String[] s = new String[noOfWifiFence];
				String splitedValue3;

				for (int geoNo = 0; geoNo < noOfWifiFence; geoNo++) {
					splitedValue3 = splitedWifiFencePolicy[geoNo];
					String stringWififenceList = splitedValue3.toString();

				}
			} catch (Exception e) {
				WriteLogToFile.writeCommunicationLog("Policy apk file " + SYSTEM_APP_LIST_FILE + " file not found on server" + SyncThread.fileUrlForPolicy, mtcontext);
			}
			// Posted whatever happened above, so the info stage runs even when this list could not
			// be fetched or read.
			syncThreadHandler.sendEmptyMessage(1);
		}
	};

	Runnable linkfile = new Runnable() {

		@Override
		public void run()//start of to download link file
		{
			// Info stage. It confirms the server answers, fetches info.txt when its size has
			// changed, and chooses the next stage. For alarm-triggered syncs only, it then handles
			// the anti-theft reply and records a last-sync event.
			String fileUrlForPolicy;
			String lastFileCalled = null;
			long Sdcard_file_Size;
			// Local flag, separate from the field of the same name. It becomes true only after a
			// full copy of a changed info.txt.
			boolean isFileDownload = false;
			try {
				fileUrlForPolicy = fileUrlForPolicyFinal;
				// substitutes all the empty spaces with "%20" character
				fileUrlForPolicy = fileUrlForPolicy.replaceAll(" ", "%20");
				fileUrlForPolicy = fileUrlForPolicy + "/" + POLICY_LINK_FILE;

				WriteLogToFile.writeCommunicationLog("url -" + fileUrlForPolicy, mtcontext);
				try {
					URL url = new URL(fileUrlForPolicy);

					// HEAD probe before the real request. Only status 200 or 304 continues. Any
					// other status or an exception sends code 3 and returns without posting a
					// code, which ends the whole chain and also skips the alarm follow-up below.
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("HEAD");
					connection.setConnectTimeout(10000);
					connection.setRequestProperty("Accept-Encoding", "identity");
					connection.connect();
					int responseCode = connection.getResponseCode();

					WriteLogToFile.writeCommunicationLog("" + POLICY_LINK_FILE + " response code from server-> " + responseCode, mtcontext);
					if (responseCode != 200 && responseCode != 304) {
						WriteLogToFile.writeCommunicationLog("Server Connection problem, failed to sync ", mtcontext);
						handler.sendEmptyMessage(3);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					WriteLogToFile.writeCommunicationLog("Server Connection problem, failed to sync ", mtcontext);
					handler.sendEmptyMessage(3);
					return;
				}

				String fileName = fileUrlForPolicy.substring(fileUrlForPolicy.lastIndexOf('/') + 1, fileUrlForPolicy.length());
				lastFileCalled = fileName;
				URL url = new URL(fileUrlForPolicy);
				URLConnection conection = url.openConnection();
				conection.setConnectTimeout(10000);
				conection.setRequestProperty("Accept-Encoding", "identity");
				conection.connect();
				// Uses the same length comparison as the Wi-Fi restriction stage, so
				// isFileDownload becomes true only when the length of info.txt has changed.
				long Server_file_Size = conection.getContentLength();

				WriteLogToFile.writeCommunicationLog("" + "Info.Txt" + " File length from connection ---- " + String.valueOf(Server_file_Size), mtcontext);

				//  checks for file name on the sdcard
				if (exists(Server_file_Size)) {
					File SDCardPathVirsion = new File(apk_download_path + "/" + fileName);
					//  getting file length
					Sdcard_file_Size = SDCardPathVirsion.length();
					// getting the file if the sizes are different
					if (Server_file_Size != Sdcard_file_Size) {
						WriteLogToFile.writeCommunicationLog("Downloading file " + POLICY_LINK_FILE, mtcontext);
						WriteLogToFile.writeCommunicationLog("In file Download " + fileName, mtcontext);
						// download the file
						InputStream InStream = new BufferedInputStream(url.openStream(), 8192);
						FileOutputStream file = null;
						try {
							file = new FileOutputStream(new File(apk_download_path + "/" + fileName));
							WriteLogToFile.writeCommunicationLog("In file Download1 " + fileName, mtcontext);
							byte[] buffer = new byte[1024];
							int len1;
							while ((len1 = InStream.read(buffer)) > 0) {
								if (Thread.interrupted()) {
									return;
								}
								file.write(buffer, 0, len1);
							}
							isFileDownload = true;
						} finally {
							// Both streams are closed here even when the copy loop returns early
							// on an interrupt.
							InStream.close();
							if (file != null)
								file.close();
						}
					}
				}
			} catch (Exception e) {
				WriteLogToFile.writeCommunicationLog("Failed to Download " + "LinkFile" + ".txt Exception message - " + e.getMessage(), mtcontext);
				isFileDownload = false;
			}//end catch

			try {
				// There are three outcomes. A changed info.txt that lists policy.txt starts the
				// policy stage. A changed one that does not list it sends code 1 to the caller and
				// starts nothing more. An unchanged info.txt is re-read only while
				// is_setting_change is set; otherwise code 6 jumps to the APK-list stage, skipping
				// the policy, website, firewall, application and call and SMS stages.
				if (isFileDownload && lastFileCalled.matches(POLICY_LINK_FILE)) {//start of if condition
					WriteLogToFile.writeCommunicationLog("Readings file " + POLICY_LINK_FILE, mtcontext);
					// The return value is not needed here; TXT_Reading's useful result is the
					// refilled map.
					TXT_Reading(apk_download_path, POLICY_LINK_FILE);
					if (map.containsKey(POLICY_SETTING_FILE))
					{
						// call handler to start policy file's downloading
						syncThreadHandler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(1);
					}
				}
				else {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mtcontext);
					if (pref.getBoolean("is_setting_change", false)) {
						WriteLogToFile.writeCommunicationLog("Readings file " + POLICY_LINK_FILE, mtcontext);
						TXT_Reading(apk_download_path, POLICY_LINK_FILE);
						if (map.containsKey(POLICY_SETTING_FILE))
						{
							// call handler to start policy file's downloading
							syncThreadHandler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(1);
						}
					}else {
						syncThreadHandler.sendEmptyMessage(6);
					}
				}
			}/* end try*/ catch (IOException e) {
				synchronized (this) {
					try {
						this.wait(4000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

				WriteLogToFile.writeCommunicationLog("Error in reading file Info.txt Exception message - " + e.getMessage(), mtcontext);
				e.printStackTrace();
			}
			// Runs only for alarm-started syncs, after the next stage has already been posted, so
			// it overlaps the stages that follow.
			if (IS_CALL_FROM_ALARM) {
				String message = null;
				try {
					message = new GeneralFunctions(mtcontext).execute("/antitheft").get();


				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

				WriteLogToFile.writeCommunicationLog("Message from DLL - " + message, mtcontext);
				String syncID = "1";
				// The reply is "feature|syncId"; for example "5|42" gives feature 5 and syncID
				// "42". A reply without '|' is ignored. A feature other than "0" is parsed with
				// Integer.parseInt, so a non-numeric first part throws and ends this thread.
				if (message != null && message.contains("|")) {
					String[] splitValue = null;
					if (message != null) {
						splitValue = message.split("\\|", 2);
						try {
							message = splitValue[0];
							if (splitValue.length > 1 && splitValue[1] != null) {
								syncID = splitValue[1];
							}

						} catch (Exception e) {
							message = splitValue[0];
						}
					}

					if (message != null && !message.equals("0")) {
						CommonUtilities.callMainIntentServiceUsingFeatureStatus(mtcontext, Integer.parseInt(message), syncID);
					}
				}

				// Both branches record an event carrying the stored wifi_battery_status, or
				// "UNKNOWN" when it is absent; only the event type differs.
				if (IS_CALL_MANUALLY) {
					String Msg = prefs.getString("wifi_battery_status", "UNKNOWN");
					Events eObj = new Events(mtcontext);
					eObj.eventLastSyncWithServerManual(Msg);
				} else {
					String Msg = prefs.getString("wifi_battery_status", "UNKNOWN");
					Events eObj = new Events(mtcontext);
					eObj.eventLastSyncWithServerAuto(Msg);
				}
				count1 = count1 + 1;
			}
		}//end run()
	};


	/**
	 * Adds one number to the call and SMS tables from a filter shaped like "type,text". Types 10,
	 * 11 and 12 choose SMS, call or both with list flag 1; types 20, 21 and 22 choose the same
	 * with flag 0. A blank number is ignored, any other type inserts nothing, and a non-numeric
	 * type throws NumberFormatException to the caller.
	 */
	public void setCallnSmsFilter(String number, String filter)//setting for white,black,exception
	{

		WriteLogToFile.writeCommunicationLog("setCallnSmsFilter function  " + number + " " + filter, mtcontext);
		int filterWhich = 1, checkList = 0;
		String s = number.trim();
		if (!(s.equals(""))) {
			final String[] splitedWifiFencePolicy = filter.split("\\,");
			int noOfWifiFence = splitedWifiFencePolicy.length;
			String[] splitedValue1 = new String[noOfWifiFence];
			splitedValue1 = filter.split("\\,");
			int filterType = Integer.parseInt(splitedValue1[0]);
			String text = "";
			try {
				// The text part is optional. Without a comma, index 1 does not exist and text
				// stays empty.
				text = splitedValue1[1];
			} catch (Exception e) {

			}
			if (filterType == 10) {
				filterWhich = 0;
				checkList = 1;
			} else if (filterType == 11) {
				filterWhich = 1;
				checkList = 1;
			} else if (filterType == 12) {
				filterWhich = 2;
				checkList = 1;
			} else if (filterType == 20) {
				filterWhich = 0;
				checkList = 2;
			} else if (filterType == 21) {
				filterWhich = 1;
				checkList = 2;
			} else if (filterType == 22) {
				filterWhich = 2;
				checkList = 2;
			}

			// Leading zeros are removed before storing. For example, number "0044123" with filter
			// "21,x" ends as insertTypeCAll("44123", 0).
			if (!(s.matches(""))) {
				while (s.charAt(0) == '0')
					s = s.substring(1);
			}

			// A new Database is opened and closed on every call, so it is opened once per number
			// in the file.
			Database database1 = new Database(mtcontext);
			database1.open();

			if (checkList == 1) {
				switch (filterWhich) {
					case 0:
						database1.insertTypeSMS(s, 1, text);
						break;
					case 1:
						database1.insertTypeCAll(s, 1);
						break;
					case 2:
						database1.insertTypeBoth(s, 1);
						break;
				}
			} else if (checkList == 2) {
				switch (filterWhich) {
					case 0:
						database1.insertTypeSMS(s, 0, text);
						break;
					case 1:
						database1.insertTypeCAll(s, 0);
						break;
					case 2:
						database1.insertTypeBoth(s, 0);
						break;
					default:
						break;
				}
			}
			database1.close();
		}

	}

	/**
	 * Parses a local policy file. It always clears map and arrayLinkList first, even when the file
	 * is missing, in which case it returns null. For info.txt each line holds whitespace-separated
	 * link and size pairs: "policy.txt 120 app.apk 900" puts both pairs in map and app.apk in
	 * arrayLinkList, and null is returned. An odd number of tokens or a non-numeric size throws an
	 * unchecked exception. For policy.txt the lines are joined with '{' and returned. For any
	 * other name, the first line is returned.
	 */
	public String TXT_Reading(String file_Path, String File_name) throws IOException//start of TXT_reading
	{
		String strline = null;
		try
		{

			arrayLinkList.clear();// clear previously read links
			map.clear();
			File f = new File(file_Path + "/" + File_name);
			if (!f.exists()) {
				return null;
			} else {
				FileInputStream fstream = new FileInputStream(file_Path + "/" + File_name);//Create streams
				BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
				strline = br.readLine();

				String appentedString = null;
				if (File_name.matches(POLICY_LINK_FILE)) {
					while (strline != null)
					{
						StringTokenizer st = new StringTokenizer(strline);
						while (st.hasMoreElements())
						{
							String link = st.nextElement().toString();//reading the links
							link = link.replaceAll(" ", "%20");
							long size = Long.parseLong(st.nextElement().toString());//reading the sizes
							map.put(link, size);

							if (link.endsWith((".apk"))) {
								arrayLinkList.add(link);//adding apk links into Arraylist
							}
						}//end loop
						strline = br.readLine();
						if (strline != null) {
							while (strline.equals("")) {
								strline = br.readLine();
								if (strline == null)
									break;
							}
						}
					}//end while loop

				} else if (File_name.matches(POLICY_SETTING_FILE)) {

					while ((strline != null))
					{
						if (appentedString == null) {
							appentedString = strline;
						} else {
							appentedString = appentedString + "{" + strline;

						}
						strline = br.readLine();

						if (strline != null) {

							while (strline.equals("")) {
								strline = br.readLine();
								if (strline == null)
									break;
							}
						}
					}//end while loop
					strline = appentedString;
				}
				br.close();//closing buffered reader
				fstream.close();//closing file input stream

			}

		}//end try
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return strline;
	}//end TXT_Reading


	/**
	 * Turns each START_* code into a new Thread for its stage, so the stages never run on this
	 * handler's thread. handleMessage itself runs on the Looper of the thread that created this
	 * SyncThread.
	 */
	Handler syncThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case START_APKTXT_DOWNLOAD_THREAD:
					apkfile = new Thread(apktxt);//start of download apk file thread
					apkfile.start();
					break;

				case START_WEBSITE_DOWNLOAD_THREAD:
					website1 = new Thread(website);
					website1.start();
					break;

				case START_APPLICATION_DOWNLOAD_THREAD:
					application1 = new Thread(application);
					application1.start();
					break;

				case START_POLICY_DOWNLOAD_THREAD:
					policy1 = new Thread(policy);//start of download policy thread
					policy1.start();
					break;

				case START_INFO_DOWNLOAD_THREAD:
					link1 = new Thread(linkfile);//start of download link thread
					link1.start();
					break;

				case START_CALLANDSMS_DOWNLOAD_THREAD:
					callnsmsFilter1 = new Thread(callnsmsFilter);//setting of call and sms filter
					callnsmsFilter1.start();
					break;

				case START_WIFI_RESTRICTION_THREAD:
					WiFiRestrictionthread = new Thread(WiFiRestriction);
					WiFiRestrictionthread.start();
					break;

				case START_WIFI_LOCK_SCREAM_THREAD:
					WiFiLockScreamthread = new Thread(WiFiLockAndScream);
					WiFiLockScreamthread.start();
					break;

				// The caller gets code 1 as soon as this stage starts, not when it finishes. The
				// caller therefore sees 1 while the content-library, backup-schedule and both
				// Wi-Fi stages are still running.
				case START_CONTENTFILE_DOWNLOAD_THREAD:
					contentLib1 = new Thread(contentLib);
					contentLib1.start();
					handler.sendEmptyMessage(1);
					break;

				case START_BACKUP_SCHEDULE_THREAD:
					backup_schedule = new Thread(backupSchedule);
					backup_schedule.start();
					break;


				case START_FIREWALL_BLOCK_DOWNLOAD_THREAD:
					firewallthread = new Thread(firewall);
					firewallthread.start();
					break;

				case START_BLOCK_WEBSITE_DOWNLOAD_THREAD:
					Blockwebsite1 = new Thread(websiteBlockList);
					Blockwebsite1.start();
					break;
				case START_APK_DOWNLOAD_THREAD:
					break;
			}/*end switch*/
			super.handleMessage(msg);
		}
	};

	Runnable apktxt = new Runnable() {

		@Override
		public void run() {
			// APK-list stage, reached either after the call and SMS stage or directly from the
			// info stage. It keeps policy-ApkList.txt current and passes its local path to a new
			// AppStoreThread, which then runs alongside the rest of the chain.
			String fileUrlForPolicy;
			long Sdcard_file_Size;
			try {
				fileUrlForPolicy = fileUrlForPolicyFinal;
				fileUrlForPolicy = fileUrlForPolicy.replaceAll(" ", "%20");
				fileUrlForPolicy = fileUrlForPolicy + "/" + POLICY_APK_FILE;
				String fileName = fileUrlForPolicy.substring(fileUrlForPolicy.lastIndexOf('/') + 1, fileUrlForPolicy.length());
				URL url = new URL(fileUrlForPolicy);
				URLConnection conection = url.openConnection();
				conection.setConnectTimeout(10000);
				conection.setRequestProperty("Accept-Encoding", "identity");
				conection.connect();
				long Server_file_Size = conection.getContentLength();

				if (exists(Server_file_Size)) {
					File SDCardPathVirsion = new File(apk_download_path + "/" + fileName);
					Sdcard_file_Size = SDCardPathVirsion.length();
					if (Server_file_Size != Sdcard_file_Size) {
						WriteLogToFile.writeCommunicationLog("downloading file apklist.txt", mtcontext);
						WriteLogToFile.writeCommunicationLog("In file Download " + fileName, mtcontext);
						InputStream InStream = new BufferedInputStream(url.openStream(), 8192);
						FileOutputStream file = new FileOutputStream(new File(apk_download_path + "/" + fileName));
						WriteLogToFile.writeCommunicationLog("In file Download1 " + fileName, mtcontext);
						byte[] buffer = new byte[1024];
						int len1;
						while ((len1 = InStream.read(buffer)) > 0) {
							if (Thread.interrupted()) {
								return;
							}
							file.write(buffer, 0, len1);
						}
						file.close();
					}

					// Started whenever the server has the file, whether or not it was downloaded
					// on this run.
					appStoreThread = new AppStoreThread(mtcontext, apk_download_path + "/" + fileName);
					appStoreThread.start();

					WriteLogToFile.writeCommunicationLog("Policy apk file " + POLICY_APK_FILE + " downloaded", mtcontext);


				} else {
					WriteLogToFile.writeCommunicationLog("Policy apk file " + POLICY_APK_FILE + " file not found on server" +
							fileUrlForPolicy, mtcontext);
				}

			} catch (Exception e) {

			}

			// Posted after success or after any failure, which the empty catch above drops without
			// a log, so the content-library stage always follows.
			syncThreadHandler.sendEmptyMessage(8);
			
		}
	};

	Runnable WiFiLockAndScream = new Runnable() {

		@Override
		public void run() {
			try {

				// Wi-Fi lock stage. It uses the same download and join-with-'{' steps as the
				// restriction stage and stores the result under wifi_lock_scream_ssid.
				String fileUrlForPolicy = fileUrlForPolicyFinal;
				fileUrlForPolicy = fileUrlForPolicy.replaceAll(" ", "%20");
				fileUrlForPolicy = fileUrlForPolicy + "/" + POLICY_WIFI_LOCK_SCREAM;
				long Sdcard_file_Size;
				String fileName = fileUrlForPolicy.substring(fileUrlForPolicy.lastIndexOf('/') + 1, fileUrlForPolicy.length());
				final String lastFileCalled = fileName;
				URL url = new URL(fileUrlForPolicy);
				URLConnection conection = url.openConnection();
				conection.setConnectTimeout(10000);
				conection.setRequestProperty("Accept-Encoding", "identity");
				conection.connect();
				long Server_file_Size = conection.getContentLength();
				if (exists(Server_file_Size)) {
					File SDCardPathVirsion = new File(apk_download_path + "/" + fileName);
					Sdcard_file_Size = SDCardPathVirsion.length();
					if (Server_file_Size != Sdcard_file_Size) {
						WriteLogToFile.writeCommunicationLog("downloading file " + POLICY_WIFI_LOCK_SCREAM, mtcontext);
						WriteLogToFile.writeCommunicationLog("In file Download " + fileName, mtcontext);
						InputStream InStream = new BufferedInputStream(url.openStream(), 8192);
						FileOutputStream file = new FileOutputStream(new File(apk_download_path + "/" + fileName));
						WriteLogToFile.writeCommunicationLog("In file Download1 " + fileName, mtcontext);
						byte[] buffer = new byte[1024];
						int len1 = 0;

						while ((len1 = InStream.read(buffer)) > 0) {

							if (Thread.interrupted()) {
								return;
							}

							file.write(buffer, 0, len1);

						}
						file.close();
					}
					WriteLogToFile.writeCommunicationLog("Policy apk file " + POLICY_WIFI_LOCK_SCREAM + " downloaded", mtcontext);
					String strline = null;
					String appentedString = "";
					try {
						FileInputStream fstream = new FileInputStream(apk_download_path + "/" + lastFileCalled);
						BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
						SharedPreferences.Editor edit = prefs.edit();
						strline = br.readLine();
						while (strline != null) {

							if (strline.length() > 0) {
								String appented = strline;
								appentedString = appentedString + appented + "{";
								strline = br.readLine();
							}
							if (strline != null) {
								while (strline.equals("")) {
									strline = br.readLine();
									if (strline == null)
										break;
								}
							}
						}//end while
						if (appentedString.length() > 0) {
							if (appentedString.charAt(appentedString.length() - 1) == '{') {
								appentedString = appentedString.substring(0, appentedString.length() - 1);
							}
						}
						edit.putString("wifi_lock_scream_ssid", appentedString);
						edit.commit();

						// The list is applied only when is_wifi_restricted is already true. The
						// current SSID comes from WifiManager, and Android wraps it in double
						// quotes when it decodes as UTF-8. Both values go to WifiLockOrScream as
						// they are.
						boolean ISfromapp = prefs.getBoolean("is_wifi_restricted", false);
						if (ISfromapp) {

							WifiManager wifiManager = (WifiManager) mtcontext.getSystemService(Context.WIFI_SERVICE);
							WifiInfo info = wifiManager.getConnectionInfo();
							String SSID = info.getSSID();

							// Re-reads the value just committed with commit(), so it holds the
							// same text as appentedString.
							String serverSSID = prefs.getString("wifi_lock_scream_ssid", "");

							WiFiRestriction wifiRest = new WiFiRestriction(mtcontext);
							WriteLogToFile.writeCommunicationLog("Wifi Restriction String" + serverSSID + " " + SSID, mtcontext);
							wifiRest.WifiLockOrScream(mtcontext, serverSSID, SSID);

						}
					} catch (Exception e) {
						WriteLogToFile.writeCommunicationLog("Policy apk file " + POLICY_WIFI_LOCK_SCREAM + " file not found on server" +
								fileUrlForPolicy, mtcontext);
					}

				} else {
					WriteLogToFile.writeCommunicationLog("Policy apk file " + POLICY_WIFI_LOCK_SCREAM + " file not found on server" +
							fileUrlForPolicy, mtcontext);
				}

			} catch (Exception e) {

			}
			// Posted even after failures, so the Wi-Fi restriction stage always follows.
			syncThreadHandler.sendEmptyMessage(START_WIFI_RESTRICTION_THREAD);
		}
	};

	Runnable policy = new Runnable() {

		@Override
		public void run() {
			// Policy stage. It fetches policy.txt when its length has changed, then always parses
			// the local copy into one '{'-joined string. It saves that string under
			// POLICY_STRING_FOR_OTP and, while is_setting_change is true, passes it to
			// PolicySetter.decodePolicies.
			String fileUrlForPolicy;
			long Sdcard_file_Size;
			try {
				fileUrlForPolicy = fileUrlForPolicyFinal;
				fileUrlForPolicy = fileUrlForPolicy.replaceAll(" ", "%20");
				fileUrlForPolicy = fileUrlForPolicy + "/" + POLICY_SETTING_FILE;
				String fileName = fileUrlForPolicy.substring(fileUrlForPolicy.lastIndexOf('/') + 1, fileUrlForPolicy.length());
				String lastFileCalled = fileName;
				URL url = new URL(fileUrlForPolicy);
				URLConnection conection = url.openConnection();
				conection.setConnectTimeout(10000);
				conection.setRequestProperty("Accept-Encoding", "identity");
				conection.connect();
				long Server_file_Size = conection.getContentLength();
				if (exists(Server_file_Size)) {
					File SDCardPathVirsion = new File(apk_download_path + "/" + fileName);
					Sdcard_file_Size = SDCardPathVirsion.length();

					if (Server_file_Size != Sdcard_file_Size) {

						WriteLogToFile.writeCommunicationLog("Downloading file " + POLICY_SETTING_FILE, mtcontext);
						WriteLogToFile.writeCommunicationLog("In file Download " + fileName, mtcontext);
						InputStream InStream = new BufferedInputStream(url.openStream(), 8192);
						FileOutputStream file = new FileOutputStream(new File(apk_download_path + "/" + fileName));
						WriteLogToFile.writeCommunicationLog("In file Download1 " + fileName, mtcontext);
						byte[] buffer = new byte[1024];
						int len1;
						while ((len1 = InStream.read(buffer)) > 0) {

							if (Thread.interrupted()) {
								return;
							}
							file.write(buffer, 0, len1);

						}
						// is_setting_change is set only after a changed file has been fully
						// copied, and nothing in this class sets it false. While it stays true,
						// every sync re-applies the policy, and the info stage re-reads info.txt
						// even when that file is unchanged.
						SharedPreferences.Editor edit;
						edit = prefs.edit();
						edit.putBoolean("is_setting_change", true);
						edit.commit();
						file.close();
					}
				}
				String strline = null;
				String appentedString = null;
				try {
					FileInputStream fstream = new FileInputStream(apk_download_path + "/" + lastFileCalled);
					BufferedReader br = new BufferedReader(new InputStreamReader(fstream));

					strline = br.readLine();
					// Unlike the Wi-Fi stages, the first line is kept as it is and each later line
					// is prefixed with '{'. So "A=1", "", "B=2" become "A=1{B=2", with no trailing
					// brace. An empty file leaves the string null.
					while (strline != null) {
						if (appentedString == null) {
							appentedString = strline;


						} else {
							appentedString = appentedString + "{" + strline;

						}

						strline = br.readLine();

						if (strline != null) {

							while (strline.equals("")) {
								strline = br.readLine();
								if (strline == null)
									break;
							}
						}

					}//end while
					strline = appentedString;

					SharedPreferences.Editor edit = prefs.edit();
					edit.putString(POLICY_STRING_FOR_OTP, strline);
					edit.commit();

					if (strline != null) {
						if (lastFileCalled.equals(POLICY_SETTING_FILE)) {

							// The default is true, so a missing key still lets the policy be
							// applied.
							boolean isSettingChange = prefs.getBoolean("is_setting_change", true);
							if (isSettingChange) {

								Events eObj = new Events(mtcontext);
								eObj.eventLastPolicyApplied();
								PolicySetter policySetterObj = new PolicySetter(mtcontext);
								policySetterObj.decodePolicies(strline);
							}
						}
					}

					br.close();
					fstream.close();

					WriteLogToFile.writeCommunicationLog("Policy.txt applied successfully", mtcontext);

				} catch (FileNotFoundException e) {
					WriteLogToFile.writeCommunicationLog("Policy.txt File not found message " + e.getMessage(), mtcontext);
					e.printStackTrace();
				}

			} catch (Exception e) {
				WriteLogToFile.writeCommunicationLog("Policy.txt Exception  " + e.getMessage(), mtcontext);
			}
			

			// The exclusion-website stage follows on every path.
			syncThreadHandler.sendEmptyMessage(START_WEBSITE_DOWNLOAD_THREAD);
		}
	};

	Runnable websiteBlockList = new Runnable() {

		@Override
		public void run() {
			// Blocked-website stage. It mirrors policy-blacklist-websites.txt into the
			// block-website table. The table is emptied first, so the file fully replaces the
			// previous list, and checkBlockWebsite stops a name that is repeated in the file from
			// being stored twice.
			String fileUrlForPolicy;
			long Sdcard_file_Size;
			try {
				fileUrlForPolicy = fileUrlForPolicyFinal;
				fileUrlForPolicy = fileUrlForPolicy.replaceAll(" ", "%20");
				fileUrlForPolicy = fileUrlForPolicy + "/" + POLICY_BLOCk_LIST_FILE;
				String fileName = fileUrlForPolicy.substring(fileUrlForPolicy.lastIndexOf('/') + 1, fileUrlForPolicy.length());
				String lastFileCalled = fileName;
				URL url = new URL(fileUrlForPolicy);
				URLConnection conection = url.openConnection();
				conection.setConnectTimeout(10000);
				conection.setRequestProperty("Accept-Encoding", "identity");
				conection.connect();
				long Server_file_Size = conection.getContentLength();
				//  checks for file name on the sdcard
				if (exists(Server_file_Size)) {
					File SDCardPathVirsion = new File(apk_download_path + "/" + fileName);
					//  getting file length
					Sdcard_file_Size = SDCardPathVirsion.length();
					// getting the file if the sizes are different
					if (Server_file_Size != Sdcard_file_Size) {
						WriteLogToFile.writeCommunicationLog("Downloading file " + "website.txt", mtcontext);
						WriteLogToFile.writeCommunicationLog("In file Download " + fileName, mtcontext);
						// download the file

						InputStream InStream = new BufferedInputStream(url.openStream(), 8192);
						FileOutputStream file = new FileOutputStream(new File(apk_download_path + "/" + fileName));
						WriteLogToFile.writeCommunicationLog("In file Download1 " + fileName, mtcontext);
						byte[] buffer = new byte[1024];
						int len1;
						while ((len1 = InStream.read(buffer)) > 0) {
							if (Thread.interrupted()) {
								return;
							}
							file.write(buffer, 0, len1);
						}
						file.close();
					}
				}//end if
				// The local copy is read even when the server lacked the file, so a list
				// downloaded earlier is applied again. With no local copy, the
				// FileNotFoundException is raised before the delete, and the old table is kept.
				String strline;
				try {
					FileInputStream fstream = new FileInputStream(apk_download_path + "/" + lastFileCalled);
					BufferedReader br = new BufferedReader(new InputStreamReader(fstream));//start of buffered reader
					Database databaseDel = new Database(mtcontext);
					databaseDel.open();
					databaseDel.deleteBlockWebsiteTableItems();
					databaseDel.close();
					strline = br.readLine();
					while ((strline != null))//while loop start
					{
						if (strline.length() > 0) {
							Database database = new Database(mtcontext);
							database.open();
							if (!database.checkBlockWebsite(strline)) {
								database.addBlockWebsite(strline);
							}
							database.close();
							strline = br.readLine();
						}
						if (strline != null) {
							while (strline.equals("")) {
								strline = br.readLine();
								if (strline == null)
									break;
							}
						}
					}
					br.close();
					WriteLogToFile.writeCommunicationLog("Block Website policy applied successfully", mtcontext);
				} catch (FileNotFoundException e) {
					WriteLogToFile.writeCommunicationLog("Block Website policy file not found Message " + e.getMessage(), mtcontext);
					e.printStackTrace();
				} catch (IOException e) {

					WriteLogToFile.writeCommunicationLog("Block Website policy Exception  " + e.getMessage(), mtcontext);
					e.printStackTrace();
				}
			} catch (Exception e) {
				WriteLogToFile.writeCommunicationLog("Website policy Exception  " + e.getMessage(), mtcontext);
			}
			// The application stage follows on every path.
			syncThreadHandler.sendEmptyMessage(START_APPLICATION_DOWNLOAD_THREAD);
		}
	};

	Runnable website = new Runnable() {

		@Override
		public void run() {
			// Exclusion-website stage, built like the blocked-website stage but filling the
			// website table from policy-excluded-websites.txt. Here the reader is closed in
			// finally.
			String fileUrlForPolicy;
			long Sdcard_file_Size;
			try {
				fileUrlForPolicy = fileUrlForPolicyFinal;
				fileUrlForPolicy = fileUrlForPolicy.replaceAll(" ", "%20");
				fileUrlForPolicy = fileUrlForPolicy + "/" + POLICY_EXCLUSION_FILE;
				String fileName = fileUrlForPolicy.substring(fileUrlForPolicy.lastIndexOf('/') + 1, fileUrlForPolicy.length());
				String lastFileCalled = fileName;
				URL url = new URL(fileUrlForPolicy);
				URLConnection conection = url.openConnection();
				conection.setConnectTimeout(10000);
				conection.setRequestProperty("Accept-Encoding", "identity");
				conection.connect();
				long Server_file_Size = conection.getContentLength();
				//  checks for file name on the sdcard
				if (exists(Server_file_Size)) {
					File SDCardPathVirsion = new File(apk_download_path + "/" + fileName);
					//  getting file length
					Sdcard_file_Size = SDCardPathVirsion.length();
					// getting the file if the sizes are different
					if (Server_file_Size != Sdcard_file_Size) {
						WriteLogToFile.writeCommunicationLog("Downloading file " + "website.txt", mtcontext);
						WriteLogToFile.writeCommunicationLog("In file Download " + fileName, mtcontext);
						// download the file
						InputStream InStream = new BufferedInputStream(url.openStream(), 8192);
						FileOutputStream file = new FileOutputStream(new File(apk_download_path + "/" + fileName));
						WriteLogToFile.writeCommunicationLog("In file Download1 " + fileName, mtcontext);
						byte[] buffer = new byte[1024];
						int len1;
						while ((len1 = InStream.read(buffer)) > 0) {
							if (Thread.interrupted()) {
								return;
							}
							file.write(buffer, 0, len1);
						}
						file.close();
					}
				}//end if
				String strline;
				BufferedReader br = null;
				try {
					FileInputStream fstream = new FileInputStream(apk_download_path + "/" + lastFileCalled);
					br = new BufferedReader(new InputStreamReader(fstream));
					Database databaseDel = new Database(mtcontext);
					databaseDel.open();
					databaseDel.deleteWebsiteTableItems();
					databaseDel.close();
					strline = br.readLine();
					while ((strline != null))
					{
						if (strline.length() > 0) {
							Database database = new Database(mtcontext);
							database.open();
							if (!database.checkWebsite(strline)) {
								database.addWebsite(strline);
							}
							database.close();
							strline = br.readLine();
						}
						if (strline != null) {
							while (strline.equals("")) {
								strline = br.readLine();
								if (strline == null)
									break;
							}
						}
					}
					WriteLogToFile.writeCommunicationLog("Website policy applied successfully", mtcontext);
				} catch (FileNotFoundException e) {
					WriteLogToFile.writeCommunicationLog("Website policy file not found Message " + e.getMessage(), mtcontext);
					e.printStackTrace();
				} catch (IOException e) {
					WriteLogToFile.writeCommunicationLog("Website policy Exception  " + e.getMessage(), mtcontext);
					e.printStackTrace();
				} finally {
					if (br != null)
						br.close();
				}
			} catch (Exception e) {
				WriteLogToFile.writeCommunicationLog("Website policy Exception  " + e.getMessage(), mtcontext);
			}
			// The firewall stage follows on every path.
			syncThreadHandler.sendEmptyMessage(START_FIREWALL_BLOCK_DOWNLOAD_THREAD);
		}
	};

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
	 * the only case that returns false.
	 */
	public boolean isPackageExisted(String targetPackage) {
		PackageManager pm = mtcontext.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Records one package's allow or block value in APPLICATION_PREFERENCE, as returned by
	 * PolicySetter.returnBoolean for the action. One leading and one trailing double quote are
	 * removed first, so "\"com.example.app\"" becomes com.example.app. Any exception is printed
	 * and ignored.
	 */
	public void setApplicationFromPolicy(String appname, String action) {
		try {

			appname = appname.replaceAll("^\"|\"$", "");


			SharedPreferences appPrefs = mtcontext.getSharedPreferences(APPLICATION_PREFERENCE, 0);
			// An alert row is added only for action "2", and only while the application stage
			// holds the database field open.
			if (database != null) {
				if (action.equalsIgnoreCase("2")) {
					database.insertAlertMsg(action, appname);
				}
			}

			// The Settings package is written only while is_setting_block_from_policySetter is
			// false. When that flag is true, this call leaves Settings untouched.
			if (appname.equalsIgnoreCase("com.android.settings")) {
				if (!prefs.getBoolean("is_setting_block_from_policySetter", false)) {
					SharedPreferences.Editor edit1 = appPrefs.edit();
					edit1.putBoolean(appname, PolicySetter.returnBoolean(action));
					edit1.commit();
					SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putBoolean("is_setting_block_from_policySetter", false);
					prefsEditor.commit();
				}
			} else {
				SharedPreferences.Editor edit1 = appPrefs.edit();
				edit1.putBoolean(appname, PolicySetter.returnBoolean(action));
				edit1.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks GeneralFunctions for the user name and the group policy path, stores both in
	 * preferences and builds the folder URL in the static field that downLoadFiles uses. For
	 * example, a path of "/MDM_Policy/Sales_Policy" stores group_name "Sales", and with server
	 * "srv:8080" the URL is the http scheme, then srv:8080, then that path. After an interrupt or
	 * execution failure, the previous static value is returned.
	 */
	public String getDownloadPolicyPath()//start of Network based policy download path 
	{
		try {
			WriteLogToFile.write_general_log("in getDownloadPolicyPath", mtcontext);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mtcontext);
			SharedPreferences.Editor edit1 = pref.edit();
			try {
				String msgFromServer = new GeneralFunctions(mtcontext).execute("/GetMDMUserName").get();

				WriteLogToFile.write_general_default_log("username service response from service : " + msgFromServer, mtcontext, 1);
				String firstSplitValue, secondSplitValue;
				// The user name is stored only for a reply shaped like "OK|name". Any other reply
				// leaves user_name as it was.
				if (msgFromServer.contains("|")) {
					String[] splitValue = CommonFunctionForCommunication.saperateIsinmanageResponse(msgFromServer);
					firstSplitValue = splitValue[0].trim();
					secondSplitValue = splitValue[1].trim();
					if (firstSplitValue.equalsIgnoreCase("OK")) {
						edit1.putString("user_name", secondSplitValue).commit();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				WriteLogToFile.write_general_default_log("Exception :" + e.getMessage(), mtcontext, 1);
			} catch (ExecutionException e) {
				e.printStackTrace();
				WriteLogToFile.write_general_default_log("Exception :" + e.getMessage(), mtcontext, 1);
			}
			// This method catches only InterruptedException and ExecutionException. Anything else,
			// such as a null reply, reaches the catch in run, and downLoadFiles is then not
			// called.
			String GroupName = new GeneralFunctions(mtcontext).execute("/mdm/policy").get();//connecting to dll for network based policy path
			String groupName = GroupName.replace("/MDM_Policy/", "").replace("_Policy", "");

			edit1.putString("group_name", groupName);
			edit1.commit();
			fileUrlForpolicyFromUpdaterDLL = "http://" + getServerNamePortName(mtcontext) + GroupName;
			WriteLogToFile.write_general_log("in getDownloadPolicyPath - path is - " + fileUrlForpolicyFromUpdaterDLL, mtcontext);

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return fileUrlForpolicyFromUpdaterDLL;
	}//end Network based policy download path

	private Object myLock = new Object();

	/**
	 * Sets up the shared state for the stages and starts the first one. prefs must be assigned
	 * here before any stage runs. The download folder is created if absent, and mkdir creates only
	 * the last level. The static URL fields are copied from the value getDownloadPolicyPath
	 * stored, and the chain then starts with the system app list thread.
	 */
	public void downLoadFiles()//start of downloadfiles
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(mtcontext);
		final File file = new File(apk_download_path);
		file.mkdir();
		synchronized (myLock) {

			fileUrlForPolicy = fileUrlForpolicyFromUpdaterDLL;
			fileUrlForPolicyFinal = fileUrlForPolicy;
			fileUrlForPolicy = fileUrlForPolicy.replaceAll(" ", "%20");


			WriteLogToFile.write_general_log("Starting thread linkfile", mtcontext);
			blockSystemAppList = new Thread(systemAppListFile);
			blockSystemAppList.start();
			myLock.notifyAll();

		}
		WriteLogToFile.writeCommunicationLog("policy final path " + fileUrlForPolicy, mtcontext);

	}//end downloadfiles

	Runnable application = new Runnable()// downloads and applies the application policy
	{

		@Override
		public void run() {
			// Application stage. It fetches policy-parental-applist.txt, resets
			// APPLICATION_PREFERENCE to a default for every installed package, then applies the
			// file's "package:action" lines on top of that through setApplicationFromPolicy.
			String fileUrlForPolicy;
			long Sdcard_file_Size;
			try {

				fileUrlForPolicy = fileUrlForPolicyFinal;
				fileUrlForPolicy = fileUrlForPolicy.replaceAll(" ", "%20");
				fileUrlForPolicy = fileUrlForPolicy + "/" + POLICY_APPLICATION_FILE;
				String fileName = fileUrlForPolicy.substring(fileUrlForPolicy.lastIndexOf('/') + 1, fileUrlForPolicy.length());
				String lastFileCalled = fileName;
				URL url = new URL(fileUrlForPolicy);
				URLConnection conection = url.openConnection();
				conection.setConnectTimeout(10000);
				conection.setRequestProperty("Accept-Encoding", "identity");
				conection.connect();
				long Server_file_Size = conection.getContentLength();
				if (exists(Server_file_Size)) {
					File SDCardPathVirsion = new File(apk_download_path + "/" + fileName);
					Sdcard_file_Size = SDCardPathVirsion.length();
					if (Server_file_Size != Sdcard_file_Size) {

						WriteLogToFile.writeCommunicationLog("Downloading file appList.txt", mtcontext);
						WriteLogToFile.writeCommunicationLog("In file Download " + fileName, mtcontext);
						InputStream InStream = new BufferedInputStream(url.openStream(), 8192);
						FileOutputStream file = new FileOutputStream(new File(apk_download_path + "/" + fileName));
						WriteLogToFile.writeCommunicationLog("In file Download1 " + fileName, mtcontext);
						byte[] buffer = new byte[1024];
						int len1;
						while ((len1 = InStream.read(buffer)) > 0) {
							if (Thread.interrupted()) {
								return;
							}
							file.write(buffer, 0, len1);
						}
						file.close();
					}
				}

				SharedPreferences pref = mtcontext.getSharedPreferences(APPLICATION_PREFERENCE, 0);
				List<ApplicationInfo> list = mtcontext.getPackageManager().getInstalledApplications(0);

				String ownPackageName = mtcontext.getPackageName();
				ApplicationInfo applicationInfo;
				int count = 0;
				// Default pass: system apps other than Settings are set true, other apps are set
				// false, and this app's own package is skipped. FLAG_SYSTEM has the value 1, so
				// the & test equals 1 exactly for system apps. Removing this app shifts the next
				// entry into the same index, which is why count is not advanced on that path.
				while (list.size() > count) {
					applicationInfo = list.get(count);
					if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
						if (!applicationInfo.packageName.equalsIgnoreCase("com.android.settings")) {
							SharedPreferences.Editor edit1 = pref.edit();
							edit1.putBoolean(applicationInfo.packageName, true);
							edit1.commit();
						}
						count++;
					} else {
						if (applicationInfo.packageName.equalsIgnoreCase(ownPackageName)) {
							list.remove(count);
							continue;
						}
						SharedPreferences.Editor edit1 = pref.edit();
						edit1.putBoolean(applicationInfo.packageName, false);
						edit1.commit();
						count++;
					}
				}
				BufferedReader br = null;
				try {
					String strline;
					// Assigns the field so that setApplicationFromPolicy can record alerts.
					// deleteAlert clears earlier alerts first, and finally closes the database.
					database = new Database(mtcontext);
					database.open();
					database.deleteAlert();

					FileInputStream fstream = new FileInputStream(apk_download_path + "/" + lastFileCalled);
					br = new BufferedReader(new InputStreamReader(fstream));//start of buffered reader
					strline = br.readLine();
					// An empty file, or an empty first line, falls back to
					// defaultApplicationPolicy, which repeats the default pass. A missing local
					// file leaves the default pass in place.
					if (strline == null || strline.length() <= 0) {
						defaultApplicationPolicy();
					} else {
						while ((strline != null)) {//while loop start
							if (strline != "") {
								// Each line is split at ':' into package and action, as in
								// "com.example.game:0". A line without ':' throws
								// ArrayIndexOutOfBoundsException: finally runs, the outer catch
								// logs it, and the lines after it are not applied.
								String[] splitedValue = strline.split("\\:");
								setApplicationFromPolicy(splitedValue[0], splitedValue[1]);
								strline = br.readLine();
							}//end if
							if (strline != null) {
								while (strline.equals("")) {
									strline = br.readLine();
									if (strline == null)
										break;
								}
							}
						}//end inner while
					}//end main if

					WriteLogToFile.writeCommunicationLog("Application policy applied successfully  ", mtcontext);
				} catch (FileNotFoundException e) {
					WriteLogToFile.writeCommunicationLog("application policy file not found  " + e.getMessage(), mtcontext);
					e.printStackTrace();
				} catch (IOException e) {
					WriteLogToFile.writeCommunicationLog("application policy Exception  " + e.getMessage(), mtcontext);
					e.printStackTrace();
				}//end catch IOExceptioon
				finally {
					if (database != null)
						database.close();
					if (br != null)
						br.close();
				}
			} catch (Exception e) {

				WriteLogToFile.writeCommunicationLog("Application policy Exception  " + e.getMessage(), mtcontext);
			}
			// The call and SMS stage follows on every path.
			syncThreadHandler.sendEmptyMessage(START_CALLANDSMS_DOWNLOAD_THREAD);
		}
	};

	Runnable firewall = new Runnable()// downloads and applies the firewall policy
	{

		@Override
		public void run() {
			// only on Android Lollipop and above
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// start of android version check
				// Firewall stage. It copies the [firewall] and [update] values of
				// policy-NWBlockPkgList.ini into preferences and stops or restarts SinkholeService
				// to match. Below API 21 it only logs.
				long Sdcard_file_Size;
				try {
					String fileUrlForPolicy = fileUrlForPolicyFinal;
					fileUrlForPolicy = fileUrlForPolicy.replaceAll(" ", "%20");
					fileUrlForPolicy = fileUrlForPolicy + "/" + POLICY_FIREWALL;
					WriteLogToFile.writeCommunicationLog("fileUrlForPolicy -" + fileUrlForPolicy, mtcontext);
					String fileName = fileUrlForPolicy.substring(fileUrlForPolicy.lastIndexOf('/') + 1, fileUrlForPolicy.length());
					String lastFileCalled = fileName;
					URL url = new URL(fileUrlForPolicy);
					URLConnection conection = url.openConnection();
					conection.setConnectTimeout(10000);
					conection.setRequestProperty("Accept-Encoding", "identity");
					conection.connect();
					long Server_file_Size = conection.getContentLength();
					if (exists(Server_file_Size)) {
						File SDCardPathVirsion = new File(apk_download_path + "/" + fileName);
						Sdcard_file_Size = SDCardPathVirsion.length();
						if (Server_file_Size != Sdcard_file_Size) {
							WriteLogToFile.writeCommunicationLog("downloading file policy-NWBlockPkgList.ini", mtcontext);
							WriteLogToFile.writeCommunicationLog("In file Download " + fileName, mtcontext);
							InputStream InStream = new BufferedInputStream(url.openStream(), 8192);
							FileOutputStream file = new FileOutputStream(new File(apk_download_path + "/" + fileName));
							WriteLogToFile.writeCommunicationLog("In file Download1 " + fileName, mtcontext);
							byte[] buffer = new byte[1024];
							int len1 = 0;
							while ((len1 = InStream.read(buffer)) > 0) {

								if (Thread.interrupted()) {
									return;
								}
								file.write(buffer, 0, len1);
							}
							file.close();
						}
						WriteLogToFile.writeCommunicationLog("Policy apk file " + POLICY_FIREWALL + " downloaded", mtcontext);
						Events eobj = new Events(mtcontext);

						try {
							// Parsed with the ini4j Ini class. Ini.get(section, option) returns
							// null for a missing section or option, so a file without
							// firewall.block throws on trim, and everything below is skipped until
							// the outer catch.
							Ini xmlFile = new Ini(new File(apk_download_path + "/" + lastFileCalled));//reading ini file
							String escan_key_val = xmlFile.get("firewall", "block").trim();
							WriteLogToFile.write_general_default_log("escan_ini file string for firewall :" + escan_key_val, mtcontext, 1);
							SharedPreferences.Editor edit;
							edit = prefs.edit();

							// A non-empty block list is stored as it is. An empty one stores
							// "UNKNOWN", stops the VPN service when this app already holds VPN
							// consent (VpnService.prepare returns null in that case) and records a
							// firewall-disabled event. These writes use apply, which writes in the
							// background, not commit.
							if (escan_key_val.length() > 0) {
								edit.putString(SyncThread.FIREWALL_APPLIST, escan_key_val);
								edit.apply();
							} else {
								edit.putString(SyncThread.FIREWALL_APPLIST, "UNKNOWN");
								edit.apply();
								if(VpnService.prepare(mtcontext) == null) {
									SinkholeService.stop("prepared", mtcontext);
								}
								eobj.eventFirewallDisable();
							}

							// for vpn(Firewall and ips)
							String bdServerLink = xmlFile.get("update", "bdServer");
							SharedPreferences.Editor bdLinkseditor;
							bdLinkseditor = prefs.edit();
							// A missing bdServer option stores "UNKNOWN" in place of the server
							// links.
							if (bdServerLink != null) {
								bdLinkseditor.putString(SyncThread.BD_SERVER_LINKS_NWBLOCKPKGLIST, bdServerLink);
								bdLinkseditor.apply();
							} else {
								bdLinkseditor.putString(SyncThread.BD_SERVER_LINKS_NWBLOCKPKGLIST, "UNKNOWN");
								bdLinkseditor.apply();
							}

							String allowOtherVpnKey = "";
							try {
								// Finds the allowOtherVpn key in [firewall] while ignoring case,
								// so AllowOtherVPN=0 also matches. If it is absent, the key stays
								// empty, the lookup below returns null, trim throws, and the catch
								// sets "1", so other VPNs stay allowed.
								for (String key : ((Profile.Section) xmlFile.get("firewall")).keySet()) {
									if (key.equalsIgnoreCase("allowOtherVpn")) {
										allowOtherVpnKey = key;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							String allowOtherVpnValue = "";

							try {
								allowOtherVpnValue = xmlFile.get("firewall", allowOtherVpnKey.trim()).trim();
							} catch (Exception e) {
								e.printStackTrace();
								allowOtherVpnValue = "1";
							}

							// adding to log--------------
							WriteLogToFile.writeVpnLog("allowOtherVpn: " + allowOtherVpnValue, mtcontext);

							SharedPreferences.Editor editor1;
							editor1 = prefs.edit();
							// Only "0" disallows other VPNs. It is stored as the string "false",
							// and if VPN consent is held the service is stopped and started again.
							// Any other value stores the string "true".
							if (allowOtherVpnValue.equalsIgnoreCase("0")) {
								editor1.putString(SyncThread.ALLOW_OTHER_VPN, Boolean.toString(false));
								editor1.apply();

								if (VpnService.prepare(mtcontext) == null) {

									WriteLogToFile.writeVpnLog("Now stoping and starting vpn ", mtcontext);
									SinkholeService.stop("prepared", mtcontext);
									SinkholeService.start("MainActivity", mtcontext);
								}
							} else {
								editor1.putString(SyncThread.ALLOW_OTHER_VPN, Boolean.toString(true));
								editor1.apply();
							}

						} catch (IOException e) {
							e.printStackTrace();
							WriteLogToFile.write_general_default_log("Exception in VPN:" + e, mtcontext, 1);
						}
					} else {
						WriteLogToFile.writeCommunicationLog("Policy apk file " + POLICY_FIREWALL + " file not found on server" + fileUrlForPolicy, mtcontext);
					}

				} catch (Exception e) {

					WriteLogToFile.writeCommunicationLog("exception -" + e.getMessage(), mtcontext);
				}
			} else {
				WriteLogToFile.writeCommunicationLog("escan_android.ini(firewall) file download skip due to andoroid version is below lollipop(5.0)", mtcontext);
			}
			// The blocked-website stage follows on every path, including old Android versions.
			syncThreadHandler.sendEmptyMessage(START_BLOCK_WEBSITE_DOWNLOAD_THREAD);
		}
	};

	Runnable contentLib = new Runnable() {

		@Override
		public void run() {
			// Content-library stage. It rebuilds the content-library table from
			// policy-contentlibrary.txt, marks each entry Open or Download, and posts a
			// notification when at least one entry needs downloading.
			long Sdcard_file_Size;
			try {
				String fileUrlForPolicy = fileUrlForPolicyFinal;
				fileUrlForPolicy = fileUrlForPolicy.replaceAll(" ", "%20");
				fileUrlForPolicy = fileUrlForPolicy + "/" + POLICY_CONTENTLIB_FILE;
				String fileName = fileUrlForPolicy.substring(fileUrlForPolicy.lastIndexOf('/') + 1, fileUrlForPolicy.length());
				String lastFileCalled = fileName;
				URL url = new URL(fileUrlForPolicy);
				URLConnection conection = url.openConnection();
				conection.connect();
				long Server_file_Size = conection.getContentLength();
				if (exists(Server_file_Size)) {
					File SDCardPathVirsion = new File(apk_download_path + "/" + fileName);
					Sdcard_file_Size = SDCardPathVirsion.length();
					if (Server_file_Size != Sdcard_file_Size) {
						WriteLogToFile.writeCommunicationLog("downloading file contentlib.txt", mtcontext);
						WriteLogToFile.writeCommunicationLog("In file Download " + fileName, mtcontext);
						InputStream InStream = new BufferedInputStream(url.openStream(), 8192);
						FileOutputStream file = new FileOutputStream(new File(apk_download_path + "/" + fileName));
						WriteLogToFile.writeCommunicationLog("In file Download1 " + fileName, mtcontext);
						byte[] buffer = new byte[1024];
						int len1;
						while ((len1 = InStream.read(buffer)) > 0) {
							file.write(buffer, 0, len1);
						}
						file.close();
					}
					boolean isNewFile = false;
					try {
						String strline;
						File file = new File(apk_download_path + "/" + lastFileCalled);
						FileInputStream fstream = new FileInputStream(apk_download_path + "/" + lastFileCalled);
						BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
						Database databaseDel = new Database(mtcontext);
						databaseDel.open();
						// The table is emptied before the loop, so isEntryinContentLibTable only
						// filters out names repeated within this file.
						databaseDel.deleteAllCantentLibrary();
						databaseDel.close();
						strline = br.readLine();
						Database db = new Database(mtcontext);
						db.open();
						while (strline != null) {
							if (strline != "") {
								// The date and extension describe the list file itself: its
								// last-modified time formatted as "dd MMM yyyy hh:mm:ss", a
								// 12-hour clock with no AM or PM, and the text after the last dot
								// of its name.
								SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
								String date = sdf.format(file.lastModified());
								int i = lastFileCalled.lastIndexOf('.');
								String extention;
								if (i > 0) {
									extention = lastFileCalled.substring(i + 1);
								} else {
									extention = "UNKNOWN";
								}
								// entry format: file name|file size
								String[] splitedValue = strline.split("\\|");
								// An entry counts as present when the content-library folder holds
								// its name, with spaces written as %20, at exactly the listed
								// size. For example, "Guide v2.pdf|2048" looks for Guide%20v2.pdf
								// of 2048 bytes and is stored as Open; otherwise it is stored as
								// Download.
								if (!db.isEntryinContentLibTable(splitedValue[0])) {
									String fileNAmeWithoutSpace = splitedValue[0].replaceAll(" ", "%20");
									File fileexist = new File(commonGlobalVariables.getDirectoryPath(mtcontext)
											+ "/eScan/eScan Download/ContentLibrary/" + fileNAmeWithoutSpace);
									if (fileexist.exists() && fileexist.length() == Long.parseLong(splitedValue[1])) {
										db.insertContentLibraryEntry(extention, splitedValue[0], date, splitedValue[1], "Open");
									} else {
										db.insertContentLibraryEntry(extention, splitedValue[0], date, splitedValue[1], "Download");
										isNewFile = true;
									}
								}
								strline = br.readLine();
							}
							if (strline != null) {
								while (strline.equals("")) {
									strline = br.readLine();
									if (strline == null)
										break;
								}
							}
						}
						db.close();
						if (isNewFile) {
							commonGlobalVariables.ContentLibraryNotification(mtcontext,
									mtcontext.getResources().getString(R.string.new_file_s_available_in_content_library));
						}
					} catch (FileNotFoundException e) {
						WriteLogToFile.writeCommunicationLog("contentlib policy file not found Message " + e.getMessage(), mtcontext);
						e.printStackTrace();
					} catch (IOException e) {
						WriteLogToFile.writeCommunicationLog("content lib policy Exception  " + e.getMessage(), mtcontext);
						e.printStackTrace();
					}
				} else {
					WriteLogToFile.writeCommunicationLog("Policy apk file contentlib.txt file not found on server" + fileUrlForPolicy, mtcontext);
				}
			} catch (Exception e) {

			}
			// The backup-schedule stage follows on every path.
			syncThreadHandler.sendEmptyMessage(START_BACKUP_SCHEDULE_THREAD);
		}
	};

	Runnable callnsmsFilter = new Runnable() {
		@Override
		public void run() {
			// Call and SMS stage. It replaces the exception, white and black lists with the
			// contents of policy-callnsmsallowblacklist.txt, then sends the caller code 15 and
			// moves on to the APK-list stage.
			String fileUrlForPolicy;
			long Sdcard_file_Size;
			try {

				fileUrlForPolicy = fileUrlForPolicyFinal;
				fileUrlForPolicy = fileUrlForPolicy.replaceAll(" ", "%20");
				fileUrlForPolicy = fileUrlForPolicy + "/" + POLICY_CALLNSMS_FILE;
				String fileName = fileUrlForPolicy.substring(fileUrlForPolicy.lastIndexOf('/') + 1, fileUrlForPolicy.length());
				final String lastFileCalled = fileName;
				URL url = new URL(fileUrlForPolicy);
				URLConnection conection = url.openConnection();
				conection.setConnectTimeout(10000);
				conection.setRequestProperty("Accept-Encoding", "identity");
				conection.connect();
				long Server_file_Size = conection.getContentLength();
				if (exists(Server_file_Size)) {
					File SDCardPathVirsion = new File(apk_download_path + "/" + fileName);
					Sdcard_file_Size = SDCardPathVirsion.length();
					if (Server_file_Size != Sdcard_file_Size) {
						WriteLogToFile.writeCommunicationLog("Downloading file callAndSMS.txt", mtcontext);
						WriteLogToFile.writeCommunicationLog("In file Download " + fileName, mtcontext);
						InputStream InStream = new BufferedInputStream(url.openStream(), 8192);
						FileOutputStream file = new FileOutputStream(new File(apk_download_path + "/" + fileName));
						WriteLogToFile.writeCommunicationLog("In file Download1 " + fileName, mtcontext);
						byte[] buffer = new byte[1024];
						int len1;

						while ((len1 = InStream.read(buffer)) > 0) {//start of while loop

							if (Thread.interrupted()) {
								return;
							}
							file.write(buffer, 0, len1);

						}//end while loop
						file.close();
					}
				}

				BufferedReader br = null;
				Database database = null;
				try {
					String strline;
					FileInputStream fstream = new FileInputStream(apk_download_path + "/" + lastFileCalled);
					br = new BufferedReader(new InputStreamReader(fstream));//start of buffered reader
					strline = br.readLine();
					database = new Database(mtcontext);
					database.open();
					// All three lists are cleared before any line is parsed, so a file that fails
					// partway leaves only the entries applied so far. With no local file, the open
					// fails before this point and the old lists stay.
					database.DeleteAll();
					database.deleteWhitelist();
					database.deleteBlacklist();
					while (strline != null) {//start of while loop
						if (!(strline.equals(""))) {
							WriteLogToFile.writeCommunicationLog("callnsms line " + strline, mtcontext);
							// A line holds '{'-separated entries of the form name:value.
							// "EXC:12345" adds 12345 to the exception list. Any other entry passes
							// the name as the number and the value as the filter, so "98765:11,hi"
							// calls setCallnSmsFilter("98765", "11,hi"). Text after a second ':'
							// is dropped.
							final String[] splitedWifiFencePolicy = strline.split("\\{");
							int noOfWifiFence = splitedWifiFencePolicy.length;
							String[] s = new String[noOfWifiFence];
							String[] splitedValue3;
							for (int geoNo = 0; geoNo < noOfWifiFence; geoNo++) {
								splitedValue3 = splitedWifiFencePolicy[geoNo].split("\\:");

								String phonenumber, policyName, policyValue;

								policyName = splitedValue3[0];
								policyValue = splitedValue3[1];

								phonenumber = policyValue.trim();

								if (policyName.equalsIgnoreCase("EXC")) {
									database.insertcallnumber(phonenumber);
								} else {
									setCallnSmsFilter(policyName, policyValue);
								}
							}

							strline = br.readLine();

						}
						if (strline != null) {
							while (strline.equals("")) {
								strline = br.readLine();
								if (strline == null)
									break;
							}
						}
					}//end while loop
					WriteLogToFile.writeCommunicationLog("call and sms policy applied successfully  ", mtcontext);
				} catch (FileNotFoundException e) {
					WriteLogToFile.writeCommunicationLog("call and sms policy File not found " + e.getMessage(), mtcontext);
					e.printStackTrace();
				} catch (IOException e) {
					WriteLogToFile.writeCommunicationLog("call and sms policy Exception  " + e.getMessage(), mtcontext);
					e.printStackTrace();
				} finally {
					if (database != null)
						database.close();
					if (br != null)
						br.close();
				}


			} catch (Exception e) {
				WriteLogToFile.writeCommunicationLog("call and sms policy Exception  " + e.getMessage(), mtcontext);

			}
			// Code 15 and the next stage are sent after success or after any failure.
			handler.sendEmptyMessage(15);
			syncThreadHandler.sendEmptyMessage(START_APKTXT_DOWNLOAD_THREAD);

		}//end run
	};

	Runnable backupSchedule = new Runnable() {
		public void run() {
			// Backup-schedule stage. It turns each line of policy-backup-schedule.txt into a
			// repeating AlarmManager broadcast to ScheduledBackupReciver, carrying job_name, Sms
			// and Contact extras.
			try {

				String fileUrlForPolicy = fileUrlForPolicyFinal;
				fileUrlForPolicy = fileUrlForPolicy.replaceAll(" ", "%20");
				fileUrlForPolicy = fileUrlForPolicy + "/" + POLICY_BACKUP_SCHEDULE;
				long Sdcard_file_Size;
				String fileName = fileUrlForPolicy.substring(fileUrlForPolicy.lastIndexOf('/') + 1, fileUrlForPolicy.length());
				final String lastFileCalled = fileName;
				URL url = new URL(fileUrlForPolicy);
				URLConnection conection = url.openConnection();
				conection.connect();
				long Server_file_Size = conection.getContentLength();
				if (exists(Server_file_Size)) {
					File SDCardPathVirsion = new File(apk_download_path + "/" + fileName);
					Sdcard_file_Size = SDCardPathVirsion.length();
					if (Server_file_Size != Sdcard_file_Size) {
						WriteLogToFile.writeCommunicationLog("downloading file POLICY_BACKUP_SCHEDULE", mtcontext);
						WriteLogToFile.writeCommunicationLog("In file Download " + fileName, mtcontext);
						InputStream InStream = new BufferedInputStream(url.openStream(), 8192);
						FileOutputStream file = new FileOutputStream(new File(apk_download_path + "/" + fileName));
						WriteLogToFile.writeCommunicationLog("In file Download1 " + fileName, mtcontext);
						byte[] buffer = new byte[1024];
						int len1;

						while ((len1 = InStream.read(buffer)) > 0) {
							file.write(buffer, 0, len1);
						}
						file.close();
					}

					try {
						String strline;
						File xmlFile = new File(apk_download_path + "/" + lastFileCalled);
						FileInputStream fstream = new FileInputStream(apk_download_path + "/" + lastFileCalled);
						BufferedReader br = new BufferedReader(new InputStreamReader(fstream));//start of buffered reader
						strline = br.readLine();
						Database database = new Database(mtcontext);
						database.open();
						// Request codes start at 5000 on every sync and rise by one for each line
						// of type 0, 1 or 2, so the n-th such line gets 4999 + n. A job that keeps
						// its line position therefore keeps the same PendingIntent, and cancel
						// removes its earlier alarm.
						int RequestCode = 5000;
						AlarmManager mgrAlarm = (AlarmManager) mtcontext.getSystemService(Context.ALARM_SERVICE);
						ArrayList<PendingIntent> intentArray = new ArrayList<PendingIntent>();
						while ((strline != null)) {//while loop start
							if (strline.length() > 0) {
								// The fields are job name, SMS flag, contact flag, data flag, day
								// of week, HH:mm time and schedule type. A missing field keeps the
								// default shown, so "Nightly|1|0" gets day "1", time "00:00" and
								// type "0".
								String[] s = new String[strline.split("\\|").length];
								String[] JobDesc = strline.split("\\|");

								String jobName = "";
								try {
									jobName = JobDesc[0];
								} catch (Exception e) {

								}
								String isSMSBackup = "0";
								try {
									isSMSBackup = JobDesc[1];
								} catch (Exception e) {

								}

								String isContactBackup = "0";
								try {
									isContactBackup = JobDesc[2];
								} catch (Exception e) {

								}

								String selectDataBackup = "0";
								try {
									selectDataBackup = JobDesc[3];
								} catch (Exception e) {

								}

								String dayOfWeek = "1";
								try {
									dayOfWeek = JobDesc[4];
								} catch (Exception e) {

								}


								String reportTime = "00:00";
								try {
									reportTime = JobDesc[5];
								} catch (Exception e) {

								}

								String ScheduleType = "0";
								try {
									ScheduleType = JobDesc[6];
								} catch (Exception e) {

								}
								// Type 0 schedules nothing, type 1 repeats daily and type 2
								// repeats weekly. Any other value schedules nothing and does not
								// use a request code.
								if (ScheduleType.equals("0")) {
									RequestCode = RequestCode + 1;
								} else if (ScheduleType.equals("1")) {
									String[] s1 = new String[reportTime.split("\\:").length];
									String[] time;
									time = reportTime.split("\\:");
									int type = 1, day = 0;
									// A time without ':' or with non-numeric parts throws out of
									// the loop to the outer catch, which drops it without a log.
									// The Wi-Fi lock stage still follows.
									int hour = Integer.parseInt(time[0]);
									int min = Integer.parseInt(time[1]);
									long scheduleTime = getLongTime(type, day, hour, min);
									Log.v("scheduleTime", "" + scheduleTime);
									Log.v("scheduleTime", "" + System.currentTimeMillis());

									Intent intent = new Intent(mtcontext, ScheduledBackupReciver.class);
									intent.putExtra("job_name", jobName);
									intent.putExtra("Sms", isSMSBackup);
									intent.putExtra("Contact", isContactBackup);
									// FLAG_CANCEL_CURRENT replaces any existing PendingIntent for
									// this code, and cancel then clears its alarm before the new
									// one is set. The interval is 1000*60*60*24 = 86,400,000 ms.
									PendingIntent pendingIntent = PendingIntent.getBroadcast(mtcontext, RequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
									mgrAlarm.cancel(pendingIntent);
									mgrAlarm.setRepeating(AlarmManager.RTC_WAKEUP, scheduleTime, 1000 * 60 * 60 * 24, pendingIntent);
									intentArray.add(pendingIntent);
									RequestCode = RequestCode + 1;
								} else if (ScheduleType.equals("2")) {
									String[] s1 = new String[reportTime.split("\\:").length];
									String[] time;
									time = reportTime.split("\\:");
									int hour = Integer.parseInt(time[0]);
									int min = Integer.parseInt(time[1]);
									int type = 2;
									int day = Integer.parseInt(dayOfWeek);
									long scheduleTime = getLongTime(type, day, hour, min);
									Intent intent = new Intent(mtcontext, ScheduledBackupReciver.class);
									intent.putExtra("job_name", jobName);
									intent.putExtra("Sms", isSMSBackup);
									intent.putExtra("Contact", isContactBackup);
									// Weekly jobs use FLAG_UPDATE_CURRENT instead, which refreshes
									// the extras on an existing PendingIntent. The interval is
									// 604,800,000 ms, and the day number follows Calendar, where 1
									// is Sunday and 7 is Saturday.
									PendingIntent pendingIntent = PendingIntent.getBroadcast(mtcontext, RequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
									mgrAlarm.cancel(pendingIntent);
									mgrAlarm.setRepeating(AlarmManager.RTC_WAKEUP, scheduleTime, 1000 * 60 * 60 * 24 * 7, pendingIntent);
									intentArray.add(pendingIntent);
									RequestCode = RequestCode + 1;
								}
							}
							strline = br.readLine();
							if (strline != null) {
								while (strline.equals("")) {
									strline = br.readLine();
									if (strline == null)
										break;
								}
							}


						}//end while loop
						database.close();

					} catch (FileNotFoundException e) {
						WriteLogToFile.writeCommunicationLog("POLICY_BACKUP_SCHEDULE policy file not found Message " + e.getMessage(), mtcontext);
						e.printStackTrace();
					} catch (IOException e) {
						WriteLogToFile.writeCommunicationLog("POLICY_BACKUP_SCHEDULE policy Exception  " + e.getMessage(), mtcontext);
						e.printStackTrace();
					}

				} else {
					WriteLogToFile.writeCommunicationLog("Policy apk file POLICY_BACKUP_SCHEDULE file not found on server" + fileUrlForPolicy, mtcontext);
				}

			} catch (Exception e) {

			}
			syncThreadHandler.sendEmptyMessage(START_WIFI_LOCK_SCREAM_THREAD);
		}
	};

	/**
	 * Returns the next trigger time in milliseconds. Type 1 is today at h:m, moved one day later
	 * if that time has passed. Type 2 is the given Calendar weekday at h:m in the current week,
	 * which starts on the locale's first day, moved one week later if passed. Any other type
	 * returns 0. Only seconds are zeroed, so the milliseconds keep their current value. For
	 * example, at Wednesday 10:00, type 1 with 9:00 gives Thursday 9:00, and type 2 with day 2
	 * gives the next Monday at 9:00.
	 */
	public long getLongTime(int type, int day, int h, int m) {
		Calendar cal = Calendar.getInstance();
		long time = 0;
		if (type == 2) {

			cal.set(Calendar.DAY_OF_WEEK, day);
			cal.set(Calendar.HOUR_OF_DAY, h);
			cal.set(Calendar.MINUTE, m);
			cal.set(Calendar.SECOND, 0);
			if (cal.getTimeInMillis() < new Date().getTime()) {
				cal.add(Calendar.WEEK_OF_YEAR, 1);
			}
			time = cal.getTimeInMillis();

		} else if (type == 1) {

			cal.set(Calendar.HOUR_OF_DAY, h);
			cal.set(Calendar.MINUTE, m);
			cal.set(Calendar.SECOND, 0);
			if (cal.getTimeInMillis() < new Date().getTime()) {
				cal.add(Calendar.DAY_OF_WEEK, 1);
			}
			time = cal.getTimeInMillis();
		}
		return time;
	}

	/**
	 * Opens InstallDownloadedAppPopUP with the broadcast's extras. FLAG_ACTIVITY_NEW_TASK is
	 * required because mtcontext is a plain Context, not necessarily an Activity.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			Intent mintent = new Intent(context, InstallDownloadedAppPopUP.class);
			mintent.putExtras(bundle);
			mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mintent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			mtcontext.startActivity(mintent);
		}
	};
	/**
	 * For each message, registers broadcastReceiver for BROADCAST_ACTION and then broadcasts that
	 * action with the message's data bundle, so the receiver above opens the install pop-up with
	 * that bundle. Registering before sending means the receiver is in place when the broadcast
	 * goes out.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mtcontext.registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_ACTION));
			Bundle bundle = msg.getData();
			Intent intent1 = new Intent(BROADCAST_ACTION);
			intent1.putExtras(bundle);
			mtcontext.sendBroadcast(intent1);
			super.handleMessage(msg);
		}
	};
	public static final String BROADCAST_ACTION = "com.websmithing.broadcasttest.displayevent";

	//sync override process
	public void setParametersOnSync(String responseLicenseCheck, Context mtContext) throws EscanException {
		// Splits the licence reply, which needs at least six fields: remaining time, suspend
		// status, licence key, expiry date, install date and one more key. Fewer fields throw
		// EscanException(-6), and a non-integer in either of the first two throws
		// EscanException(-8). In both cases nothing is stored.
		String[] arrayStringValue = RegistrationJava.convertToArray(responseLicenseCheck);
		int remainingTime, suspenStatus;
		if (arrayStringValue.length >= 6) {
			try {
				remainingTime = Integer.valueOf(arrayStringValue[0]);
			} catch(NumberFormatException e) {
				throw new EscanException(-8);
			}
			WriteLogToFile.write_registration_log("remaining time  - " + remainingTime, mtContext);
			try {
				suspenStatus = Integer.valueOf(arrayStringValue[1]);
			} catch (NumberFormatException e) {
				throw new EscanException(-8);
			}
			WriteLogToFile.write_registration_log("suspend status" + suspenStatus, mtContext);
			String licenseKey = arrayStringValue[2];
			String expiryDate = arrayStringValue[3];
			String installDate = arrayStringValue[4];
			String miveLorKey = arrayStringValue[5];

			// The log masks both keys and writes out only the two dates.
			WriteLogToFile.write_registration_log("lK + *** \n eD = " + expiryDate + " \n iD = " + installDate + " \n ctk = ***", mtContext);

			// The expiry date is converted to milliseconds and stored encoded as csfs. run
			// compares that value with the clock to decide whether it can skip the management and
			// licence checks.
			long lExpiryDAte = commonGlobalVariables.convertDateInMillis(expiryDate);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mtContext);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("krt", EscanEncoder.androidEncode(String.valueOf(remainingTime)));
			if (suspenStatus == 1)
				editor.putBoolean("kisl", true);
			else
				editor.putBoolean("kisl", false);
			String encodeEDate = EscanEncoder.androidEncode(String.valueOf(lExpiryDAte));
			WriteLogToFile.write_registration_log("enED = " + encodeEDate, mtContext);
			editor.putString("csfs", encodeEDate);
			String encodedInDate = EscanEncoder.androidEncode(String.valueOf(commonGlobalVariables.convertDateInMillis(installDate)));
			WriteLogToFile.write_registration_log("enInD = " + encodedInDate, mtContext);
			editor.putString("installation_date_for_corporate",CommonFunctionForCommunication.getDate());
			editor.putString("itfs", encodedInDate);
			editor.putString("ktlk", licenseKey);
			editor.putString("comtouch_license", miveLorKey);
			// commit returns whether the values were written, and that result is only logged.
			boolean commit = editor.commit();
			WriteLogToFile.write_registration_log("is committed = " + String.valueOf(commit), mtContext);


			Long currentTime = 0L, finalTime = 0L;

			currentTime = System.currentTimeMillis();
			finalTime = lExpiryDAte;
			// The status is decided in this order. An expiry that has already passed blocks the
			// application with code 3001. Otherwise suspend status 1 blocks it with code 3002.
			// Otherwise the application is allowed with code 3003. notifyFirst runs after any of
			// the three.
			if (System.currentTimeMillis() > (lExpiryDAte)) {
				handler.sendEmptyMessage(3001);
				commonGlobalVariables.BlockApplication(mtContext);

				currentTime = System.currentTimeMillis();
				finalTime = currentTime + 86400000L;

			} else if (suspenStatus == 1) {
				commonGlobalVariables.BlockApplication(mtContext);
				handler.sendEmptyMessage(3002);
			} else {
				handler.sendEmptyMessage(3003);
				commonGlobalVariables.AllowApplication(mtContext);

			}

			commonGlobalVariables.notifyFirst(mtContext);

		} else {
			WriteLogToFile.write_registration_log("error array length < 6", mtContext);
			throw new EscanException(-6);
		}
	}

	/**
	 * Asks GeneralFunctions whether the device is managed and, for most builds, whether it is
	 * licensed, and caches the result in IS_LICENSE_N_MANAGE. It returns true, and sets the flag
	 * true, only when both answers are positive. Every false return sends the caller a status
	 * code, except the final branch for an unrecognised licence reply.
	 */
	public boolean checkManageAndLicenseSync(Context ctx) {
		String msg = "";
		String msgLicenseRegistration = null;
		String responseLicenseCheck = "";
		String msgSecond = "";
		SharedPreferences prefIsInMangeLicense = PreferenceManager.getDefaultSharedPreferences(ctx);
		boolean returnValue = false;
		SharedPreferences.Editor editorIsInMangeLicense = prefIsInMangeLicense.edit();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		boolean isConnected = false;
		if (activeNetworkInfo != null) {
			isConnected = activeNetworkInfo.isConnected();
		}
		if (isConnected) {


			try {
				// Waits at most 10 seconds. A reply like "OK|enrolled" is split into msg "OK" and
				// msgSecond "enrolled", while a reply without '|' leaves msgSecond empty.
				msg = new GeneralFunctions(ctx).execute("/isinmanage").get(10000, TimeUnit.MILLISECONDS);
				WriteLogToFile.writeCommunicationLog("isInManage response: " + msg, ctx);
				String firstSplitValue;
				if (msg.contains("|")) {
					String[] splitValue = CommonFunctionForCommunication.saperateIsinmanageResponse(msg);
					firstSplitValue = msg = splitValue[0];
					msgSecond = splitValue[1];
				}
			} catch (InterruptedException e) {
				WriteLogToFile.writeCommunicationLog("Exception in getting manage" + e.getMessage(),ctx);
				editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", false);
				editorIsInMangeLicense.commit();
				e.printStackTrace();
				handler.sendEmptyMessage(3);
				return false;
			} catch (ExecutionException e) {
				WriteLogToFile.writeCommunicationLog("Exception in getting manage" + e.getMessage(), ctx);
				editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", false);
				editorIsInMangeLicense.commit();
				e.printStackTrace();
				handler.sendEmptyMessage(3);
				return false;
			} catch (TimeoutException e) {
				WriteLogToFile.writeCommunicationLog("Exception in getting manage Timeout" + e.getMessage(),ctx);
				editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", false);
				editorIsInMangeLicense.commit();
				e.printStackTrace();
				handler.sendEmptyMessage(3);
				return false;
			}
			WriteLogToFile.writeCommunicationLog("Message from is in manage - ", ctx);
			// A refusal reply opens ApplicationRestraction with the reply text and sends code 29.
			// It clears the local-server registration, sets should_additional_finish and the login
			// flag, and then blocks the application.
			if (msg.contains("Server refused the connection as device with Phone No.")) {
				WriteLogToFile.writeCommunicationLog("In Server refused connection condition " + msg, ctx);
				Intent intent = new Intent(ctx, ApplicationRestraction.class);
				intent.putExtra("reason_phras", msg);
				ctx.startActivity(intent);
				handler.sendEmptyMessage(29);
				editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", false);
				editorIsInMangeLicense.commit();
				editorIsInMangeLicense.putBoolean("is_regester_on_local_server", false);
				editorIsInMangeLicense.putBoolean("should_additional_finish", true);
				editorIsInMangeLicense.putBoolean(IS_CALLED_LOGIN, true);
				editorIsInMangeLicense.commit();
				commonGlobalVariables.BlockApplication(ctx);
				return returnValue;

			} else if (msg == null) {
				handler.sendEmptyMessage(3);
				WriteLogToFile.writeCommunicationLog("Message from is in message is null", ctx);
				editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", false);
				editorIsInMangeLicense.commit();
				return returnValue;
			} else if (!msg.equalsIgnoreCase("OK")) {
				WriteLogToFile.writeCommunicationLog("Inside Message from is in manage : " + msg, ctx);
				editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", false);
				editorIsInMangeLicense.commit();
				editorIsInMangeLicense.putString(LAST_MESSAGE_FROM_ISINMANAGE, msg);
				editorIsInMangeLicense.commit();
				handler.sendEmptyMessage(28);
				return returnValue;
			}else if(msgSecond.equalsIgnoreCase("notenrolled")){
				editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", false);
				editorIsInMangeLicense.commit();
				handler.sendEmptyMessage(29);
				return returnValue;
			}
			else {
				// Every product except the one tested here also validates the licence. That one
				// product treats a managed device as licensed without asking.
				if (CustomizableClass.PRODUCT != CustomizableClass.Products.ALPHAMART) {
					try {
						// Each exception below is logged and sends code 3 but does not return.
						// msgLicenseRegistration then stays null, and the null check that follows
						// returns false.
						msgLicenseRegistration = new GeneralFunctions(ctx).execute("/ValidateLicense").get(10000, TimeUnit.MILLISECONDS);
						WriteLogToFile.writeCommunicationLog("License check link response : " + msgLicenseRegistration, ctx);

					} catch (InterruptedException e) {
						WriteLogToFile.writeCommunicationLog("Exception in getting License check InterruptedException" + e.getMessage(),ctx);
						editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", false);
						editorIsInMangeLicense.commit();
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					} catch (ExecutionException e) {

						WriteLogToFile.writeCommunicationLog("Exception in getting License check Execution exception" + e.getMessage(), ctx);
						editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", false);
						editorIsInMangeLicense.commit();
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					} catch (TimeoutException e) {
						WriteLogToFile.writeCommunicationLog("Exception in getting License check TimeoutException" + e.getMessage(),ctx);
						editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", false);
						editorIsInMangeLicense.commit();
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
					if (msgLicenseRegistration == null) {
						handler.sendEmptyMessage(3);
						editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", false);
						editorIsInMangeLicense.commit();
						WriteLogToFile.writeCommunicationLog("Message from License check is null", ctx);
						return returnValue;
					}
					// A reply such as "LICENSED|fields" stores the fields through
					// setParametersOnSync before the status word is compared. A failure to parse
					// the fields is only logged and does not change the result.
					if (msgLicenseRegistration.contains("|")) {
						WriteLogToFile.writeCommunicationLog("Message from License check is - " + msgLicenseRegistration, ctx);
						String[] splitValue = CommonFunctionForCommunication.saperateIsinmanageResponse(msgLicenseRegistration);
						msgLicenseRegistration = splitValue[0];
						responseLicenseCheck = splitValue[1];
						try {
							setParametersOnSync(responseLicenseCheck, ctx);
						} catch (EscanException e) {
							WriteLogToFile.writeCommunicationLog("Exception in setting parameters on Sync - EscanException", ctx);
						}
					}
					// Only a case-insensitive LICENSED returns true. NOTLICENSED sends code 30,
					// and any other word returns false without a code.
					if (msgLicenseRegistration.equalsIgnoreCase("NOTLICENSED")) {
						editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", false);
						editorIsInMangeLicense.commit();
						handler.sendEmptyMessage(30);
						WriteLogToFile.writeCommunicationLog("Message from License check is - " + msgLicenseRegistration, ctx);
						return returnValue;
					} else if (msgLicenseRegistration.equalsIgnoreCase("LICENSED")) {
						editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", true);
						editorIsInMangeLicense.commit();
						return !returnValue;
					}else {
						editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", false);
						editorIsInMangeLicense.commit();
						return returnValue;
					}
				}else{
					editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", true);
					editorIsInMangeLicense.commit();
					return true;
				}
			}

		}else {
			// run calls this method before its own network test, so an offline sync that needs the
			// check gets code 4 from here and returns false.
			WriteLogToFile.writeCommunicationLog("No internet available to check is in manage", ctx);
			editorIsInMangeLicense.putBoolean("IS_LICENSE_N_MANAGE", false);
			editorIsInMangeLicense.commit();
			handler.sendEmptyMessage(4);
			return returnValue;
		}

	}

	/**
	 * Runs the same default pass that the application stage does before reading its file: system
	 * apps except Settings are set true, other apps false, and this app is skipped. It is used
	 * when the application list file is empty.
	 */
	public void defaultApplicationPolicy(){

		SharedPreferences appPrefs = mtcontext.getSharedPreferences(APPLICATION_PREFERENCE, 0);
		List<ApplicationInfo> list = mtcontext.getPackageManager().getInstalledApplications(0);
		int count = 0;
		String ownPackageName = mtcontext.getPackageName();
		ApplicationInfo applicationInfo;
		while(list.size() > count){
			applicationInfo = list.get(count);
			if((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1){
				if(! applicationInfo.packageName.equalsIgnoreCase("com.android.settings")){
					SharedPreferences.Editor edit1 = appPrefs.edit();
					edit1.putBoolean(applicationInfo.packageName, true);
					edit1.commit();
				}
				count++;
			} else {
				if(applicationInfo.packageName.equalsIgnoreCase(ownPackageName)){
					list.remove(count);
					continue;
				}
				SharedPreferences.Editor edit1 = appPrefs.edit();
				edit1.putBoolean(applicationInfo.packageName, false);
				edit1.commit();
				count++;
			}
		}
	}


}

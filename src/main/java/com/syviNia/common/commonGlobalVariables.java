/*
 * Holds the app's shared preference keys, ids and constants, together with static helpers used
 * across features: enabling or disabling broadcast receivers, posting and clearing notifications,
 * scheduling alarms, probing servers, reading network policy and checking license and management
 * state with the server. onCreate stores the default preferences and the notification manager in
 * static fields, restarts the parental service if its lock was left on, and posts the ongoing
 * status notification. The static pref field is assigned only in onCreate, and notifyFirst,
 * CheckServerCoonection and updateProgressBar read it, so they rely on onCreate having run first.
 * The status notification always uses id 1; updateProgressBar edits the static notification that
 * the last notifyFirst call built and posts it again.
 */
package com.syviNia.common;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.syviNia.adp.work.R;
import com.syviNia.alert.AlertActivity;
import com.syviNia.antiTheft.AntiTheftBroadcast;
import com.syviNia.antivirus.Schedule_Scan_BroadCast;
import com.syviNia.common.CustomizableClass.Products;
import com.syviNia.communication.CommonFunctionForCommunication;
import com.syviNia.communication.GeneralFunctions;
import com.syviNia.communication.SdcardGPSStatusBroadcast;
import com.syviNia.communication.WiFiBluetoothListener;
import com.syviNia.communication.WifiAlarm;
import com.syviNia.communication.Wifibroadcast;
import com.syviNia.contentLibrary.ContentLibraryMain;
import com.syviNia.license.EnDecode;
import com.syviNia.license.EscanEncoder;
import com.syviNia.license.KeyData;
import com.syviNia.license.License;
import com.syviNia.parental.ParentalBroadcastReceiver;
import com.syviNia.parental.ParentalService;
import com.syviNia.smsncallFilter.FilterLog;
import com.syviNia.smsncallFilter.callnsmsBroadcastReceiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.ini4j.Ini;

/**
 * Application subclass, so Android creates one instance per process before any component runs; its
 * onCreate is where the static pref and nManager fields get their values.
 */
public class commonGlobalVariables extends Application {

	/**
	 * Log tag, used only when the MAC address lookup fails.
	 */
	private static final String TAG = "CommonGlobalVariables";
	private String tempPath;
	/**
	 * Shared notification manager. onCreate sets it, and cancelNotification and
	 * cancelAllNotification set it again; the seven-argument notifyFirst and updateProgressBar
	 * post through it.
	 */
	private static NotificationManager nManager;
	/**
	 * Last status notification built by the seven-argument notifyFirst; updateProgressBar swaps
	 * its content view and posts it again under the same id.
	 */
	private static Notification notification;

	public static final String KEY_STARTUP_SYNC = "key_startup_sync";
	public static final String LAST_CONTACT_BACKUP = "last_contact_backup";
	public static final String LAST_SMS_BACKUP = "last_sms_backup";
	public static final String NEXT_REQUEST_TO_SERVER = "next_request_to_server";
	public static final String REGISTERED_ON_SERVER = "registered_on_server";
	public static final String IS_CLOUD = "is_cloud";
	// this true when backup restore came from gcm.
	public static final String IS_CALLED_FROM_GCM_FOR_BACKUP_RESTORE = 
	"is_called_from_gcm_for_backup_restore";
	public static final String FRESH_ENROLLMENT = "fresh_enrollment";

	public static final String IS_CALL_FROM_ALARM = "is_call_from_alarm";
	public static final String TEMP_KEY_FIRST_VALUE = "temp_key-first_value";
	public static final String IS_TYPE_POLICY = "is_type_policy";
	public static final String IS_FULL_SCAN_PENDING = "is_full_scan_pending";
	public static final String IS_MEMORY_SCAN_PENDING = "is_memory_scan_pending";
	/**
	 * Key for last task sync id
	 */
	public static final String LAST_TASK_SYNC_ID = "last_task_sync_id";
	public static final String LAST_TASK_SYNC_ID_END = "last_task_sync_id_end";
	public static final String IS_TASK_CALLED_FROM_GCM = "is_task_called_from_gcm";
	public static final String USER_NAME = "user_name";
	public static final String USER_EMAIL = "user_email";
	public static final String USER_COUNTRY = "user_country";
	public static final String USER_COMPANY_ID = "user_company_id";
	public static final String USER_MOBILE_NUMBER = "user_mobile_number";
	public static final String MAC_ADDRESS = "mac_address";
	public static final String REGISTRATION_ID = "registration_id";
	public static final String IS_CALLED_FOR_CONTACT_RESTORE  = "is_call_for_contact_restore";
	public static final String IS_CALLED_FOR_SMS_RESTORE  = "is_call_for_sms_restore";

	public static final String IS_UPDATE_PENDING = "is_update_pending";
	/**
	 * This parameter is used as key for password for all the application
	 */
	public static String RECOVERY_PASSWORD = "krecky";

	public static String KEY_CALLED_BY_ADDITIONAL = "key_called_by_additional";


	public static final String SERVER_PORT = "server_port";

	public static final String VNM_UPDATE = "vnm_update";
	/**
	 * VNM number from where SMS is expected.
	 */
	public static final String VNM_MOBILE_NUMBER = "123456789";
	/**
	 * String which matches in SMS to detect
	 */
	public static final String VNM_SHORT_CODE = "1234";

	public static final String UPDATE_CONTENT_SIZE = "update_content_size";

	public static final String MSCAN_CONTENT_SIZE = "mscan_content_size";

	public static final String FSCAN_CONTENT_SIZE = "fscan_content_size";

	public static final String IS_WIFI_SCREAM_STARTED = "is_wifi_scream_started";
	public static final String IS__WIFI_SCREAM_ENABLED = "is__wifi_scream_enabled";
	public static final String IS_SCREAM_ENABLED = "is_scream_enabled";
	public static final String kEY_SOUND_ALERT = "key_sound_alert";
	/**
	 * Prefix text for messages, not a preference key like its neighbours.
	 */
	public static final String ERROR_CODE = "Error Code :";
	public static final String LAST_SMS_SENT_TIME = "lastSMSSent";

	// When setting changes, set this true
	public static final String IS_SETTING_CHANGE = "is_setting_change";
	public static final String KEY_VERSION_NUMBER = "key_version_number";
	public static final String SERVER_STRING = "server_string";
	public static final String SERVER_MESSAGE_TO_BE_SHOWN = "server_message_to_be_shown";
	public static final String SERVER_NAME = "server_name";
	public static final String DATABASE_PATH = "databasePath";
	public static final String PACKAGE_NAME = "packageName";
	/**
	 * Sentinel value returned by checkIfUnknown, getMacAddrForMashMallow and mac_Address, and
	 * compared against the decoded expiry and initialization times in notifyFirst to detect that
	 * no license data is stored.
	 */
	public static final String UNKNOWN = "UNKNOWN";
	public static final String IS_SMS_OBSERVER_REGISTERED = "is_sms_observer_registered";
	public static final String SYNC_FREQUENCY = "sync_frequency";
	public static final String SCHEDULE_UPDATE_SKIP = "schedule_update_skip";
	public static final String URL_SIM_CHANGE = "http://db.vendor.example/mwscnew/antitheftmobile_simchange.asp";
	public static final String URL_LOCATE = "http://db.vendor.example/mwscnew/antitheftmobile_locateemail.asp";
	public static final String LOCATE_START = "locate_start";
	public static final String LOCATE_SYNC_ID = "locate_sync_id";
	public static final String CHECK_PAUSE_CALLED = "check_pause_called";
	public static final String LOCATE_EMAIL_ID = "locate_email_id";
	/**
	 * Mutable static separator string; any reassignment affects every reader in the process.
	 */
	public static String DATA_SEPARATER = "{";
	public static final String GROUP_NAME = "group_name";
	public static final String KEY_BLOCK_SETTINGS = "block_settings";

	public static final int NORMAL = 0;

	public static final int DATAWIND = 1;

	public static final String PRODUCT_ID_BOTH = "5IA";
	public static final String PRODUCT_ID_TABLET = "5IB";
	public static final String PRODUCT_ID_CORPORATE = "5CI";
	public static final String PRODUCT_ID_ENDPOINT = "5CH";
	public static final String PRODUCT_ID_UNIVERSAL = "5CE";
	public static final String PRODUCT_ID_ALFAMART = "5BC";

	public static final String RECOVERY_URL = "http://db.vendor.example/mwscnew/chkstdkeyforandroidpasscode.asp";
	public static final String ANTI_THEFT_URL = "http://db.vendor.example/mwscnew/chkatservices1.asp";
	public static final String URL_LOCATE_MDM = "http://www.vendor.example/mwscnew/mdm_locationalertemail.asp";
	public static final String KEY_MIVELOR_LICENSE= "comtouch_license";
	public static final String RECOVERY_URL_ALPHAMART = "http://db.vendor.example/mwscnew/partner/partnerpasscode.asp";

	/**
	 * SIM watch action code.
	 */
	public static final String KEY_SIMWATCH_ACTION = "key_simwatch_action";

	/**
	 * Device GPS Location History
	 */
	public static final String LOCATION_HISTORY_KEY = "location_history_key";

	public static final String ACTION_REGISTRATION_POPUP = "registrationPopUp";
	public static final String ACTION_REGISTRATION_NOTIFICATION = "registrationNotification";

	/**
	 * Remaining license time
	 */
	public static final String KEY_REMAINING_TIME = "krt";

	/**
	 * Schedule hour for checking license time
	 */
	public static final String KEY_SCHEDULE_HOUR_LICENSE = "KEY_SCHEDULE_HOUR_LICENSE";

	/**
	 * Schedule minute for checking license time
	 */
	public static final String KEY_SCHEDULE_MINUTE_LICENSE = "KEY_SCHEDULE_MINUTE_LICENSE";

	/**
	 * Defines if the device is managed and licensed on the server
	 */
	public static final String IS_LICENSE_N_MANAGE = "IS_LICENSE_N_MANAGE";
	
	/**
	 * Request data usage is enabled or not.
	 */
	public static final String DATA_USAGE_ALARM="data_usage_alarm";
	
	public static final int EVALUATION_PERIOD_FOR_AKASH = 30;

	/**
	 * Will have current date in long.
	 */
	public static final String INSTALLATION_DATE_FOR_CORPORATE = "installation_date_for_corporate";

	/**
	 * Notification id for the protection status notification.
	 */
	private static final int ESCAN_NOTIFICATION = 1;
	/*
	 * Custom notification id for showing block status
	 */
	private static final int ESCAN_BLOCK_NOTIFICATION = 3;

	/*
	 * Custom notification which shows just complie information.
	 */
	public static final int ESCAN_COMPLIENCE_NOTIFICATION = 4;


	public static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
	/**
	 * Upper bound of every notification progress bar, so progress and scan_percentage values are
	 * read on a 0 to 100 scale.
	 */
	private static final int MAX_PROGRESS = 100;

	/**
	 * Notification ids used here: 1 status, 3 blocked calls and SMS, 4 compliance, 5 Wi-Fi alarm,
	 * 6 content library. Posting again with the same id replaces the earlier notification.
	 */
	public static final int ESCAN_WIFIALARM_NOTIFICATION = 5;
	/**
	 * Preference key, not a notification id: WIFIAlarmNotification sets it false when the alarm
	 * notification is shown, and cancelNotification sets it true whenever any notification is
	 * cancelled.
	 */
	public static final String ClearWifiNotification="ClearWifiNotification";
	public static final int ESCAN_CONTENT_LIB_NOTIFICATION = 6;

	/**
	 * eScan license key 
	 */
	public static final String KEY_MAIN_LICENSE_KEY = "ktlk";
	
	public static final String KEY_FULL_LICENSE_KEY = "kflk";
	/**
	 * Initialization time of the license
	 */
	public static final String KEY_INITIALIZATION_TIME = "itfs";

	/**
	 * License expiry date
	 */
	public static final String KEY_EXPIRY_DATE = "csfs";

	/**
	 * Suspended status of the license
	 */
	public static final String KEY_SUSPENDED = "kisl";

	/**
	 * This used for updating license data
	 */
	public static final String KEY_HAD_EXPIRED = "khe";

	public static final String KEY_DEBUG_STATUS = "key_debug_status";

	public static final String SET_LOCATION_HISTORY_INTERVAL = "set_location_history_interval";
	
	public static final String IS_CALL_MANUALLY = "is_call_manually"; 


	/**
	 * Enables the broadcast receivers of the application.
	 */
	public static void AllowApplication(Context context) {
		// Turns on the same seven receiver components that BlockApplication turns off, so the two
		// lists must be kept identical. Each call persists across reboots; DONT_KILL_APP keeps the
		// running process alive while the state changes.
		WriteLogToFile.write_general_log("commonGlobalVariables - AllowApp", context);
		ComponentName parentalReceiver = new ComponentName(context, ParentalBroadcastReceiver.class);
		ComponentName callNSMSReceiver = new ComponentName(context, callnsmsBroadcastReceiver.class);
		ComponentName scheduleReceiver = new ComponentName(context, Schedule_Scan_BroadCast.class);
		ComponentName antiTheftReceiver = new ComponentName(context, AntiTheftBroadcast.class);
		ComponentName sdcardGpsStatusReceiver = new ComponentName(context, SdcardGPSStatusBroadcast.class);
		ComponentName wifiReceiver = new ComponentName(context, WiFiBluetoothListener.class);
		ComponentName wifiAlarmReceiver = new ComponentName(context, Wifibroadcast.class);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(parentalReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(callNSMSReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(scheduleReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(antiTheftReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(sdcardGpsStatusReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(wifiReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(wifiAlarmReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Disables the broadcast receivers of the application and stops parental control.
	 */
	public static void BlockApplication(Context context) {
		// Disables the seven receivers, then asks ParentalService to run with isRunning false and
		// mode 0, and finally clears the saved parental state.
		WriteLogToFile.write_general_log("commonGlobalVariables - BlockApp", context);
		ComponentName parentalReceiver = new ComponentName(context, ParentalBroadcastReceiver.class);
		ComponentName callNSMSReceiver = new ComponentName(context, callnsmsBroadcastReceiver.class);
		ComponentName scheduleReceiver = new ComponentName(context, Schedule_Scan_BroadCast.class);
		ComponentName antiTheftReceiver = new ComponentName(context, AntiTheftBroadcast.class);
		ComponentName sdcardGpsStatusReceiver = new ComponentName(context, SdcardGPSStatusBroadcast.class);
		ComponentName wifiReceiver = new ComponentName(context, WiFiBluetoothListener.class);
		ComponentName wifiAlarmReceiver = new ComponentName(context, Wifibroadcast.class);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(parentalReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(callNSMSReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(scheduleReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(antiTheftReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(sdcardGpsStatusReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(wifiReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(wifiAlarmReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

		// The service is started rather than stopped, so it receives isRunning false and mode 0
		// through the intent extras.
		Intent serviceIntent = new Intent(context, ParentalService.class);
		serviceIntent.putExtra("isRunning", false);
		serviceIntent.putExtra("parental_mode", 0);
		context.startService(serviceIntent);

		// Clearing parentalLockState matters because onCreate restarts ParentalService whenever
		// this flag is true; without it the service would come back at the next process start.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("parentalLockState", false);
		editor.putInt("parental_mode", 0);
		editor.commit();
	}

	/**
	 * Clears the notification with the given id.
	 * @param NotificationId
	 *            Id of the notification which need to be hidden.
	 */
	public static void cancelNotification(Context context,int NotificationId) {
		// Marks the Wi-Fi alarm notification as cleared no matter which id is passed, then cancels
		// only the given id.
		WriteLogToFile.write_general_log("commonGlobalVariables - Cancel All Not", context);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor pEdit = pref.edit();
		pEdit.putBoolean(ClearWifiNotification, true);
		pEdit.commit();	
		nManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.cancel(NotificationId);

	}
	/**
	 * Shows a dismissible compliance message in red under id 4, replacing any earlier one; tapping
	 * it opens AlertActivity. The text is placed inside HTML unescaped, so markup in
	 * notification_msg is rendered by Html.fromHtml.
	 */
	public static void complienceNotification(Context ctx,String notification_msg) {
		WriteLogToFile.write_general_log("commonGlobalVariables - complienceNotification",ctx);
		String MSG = "<font color=\"red\">" + notification_msg + "</font>";
		Notification notification = new Notification(
				R.drawable.logo_notification, Html.fromHtml(MSG),
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView;
		// On API 14 and later the ics_ layout variant is used; the same choice appears in every
		// notification builder here.
		if (changeNotificationBg()) {
			contentView = new RemoteViews(ctx.getPackageName(),
					R.layout.ics_block_notification);
		} else {
			contentView = new RemoteViews(ctx.getPackageName(),
					R.layout.block_notification_layout);
		}
		contentView.setImageViewResource(R.id.ivContentLogo,
				R.drawable.logo_notification);

		contentView.setTextViewText(R.id.tvCallBlocked,
				Html.fromHtml(MSG));
		notification.contentView = contentView;

		Intent intent = new Intent(ctx, AlertActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 is shared by every content intent here, but the intents name different
		// activities, so the system keeps them as separate PendingIntents; FLAG_UPDATE_CURRENT
		// refreshes the extras of an existing one.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		NotificationManager manager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(ESCAN_COMPLIENCE_NOTIFICATION, notification);

	}

	/**
	 * Same red, auto-cancelling layout as the compliance notification, but it opens
	 * ContentLibraryMain and uses id 6.
	 */
	public static void ContentLibraryNotification(Context ctx,String notification_msg) {
		WriteLogToFile.write_general_log("commonGlobalVariables - ContentLibraryNotification",ctx);
		String MSG = "<font color=\"red\">" + notification_msg + "</font>";
		Notification notification = new Notification(
				R.drawable.logo_notification, Html.fromHtml(MSG),
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView;
		if (changeNotificationBg()) {
			contentView = new RemoteViews(ctx.getPackageName(),
					R.layout.ics_block_notification);
		} else {
			contentView = new RemoteViews(ctx.getPackageName(),
					R.layout.block_notification_layout);
		}
		contentView.setImageViewResource(R.id.ivContentLogo,
				R.drawable.logo_notification);

		contentView.setTextViewText(R.id.tvCallBlocked,
				Html.fromHtml(MSG));
		notification.contentView = contentView;

		Intent intent = new Intent(ctx, ContentLibraryMain.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		NotificationManager manager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(ESCAN_CONTENT_LIB_NOTIFICATION, notification);
	}


	/**
	 * Records that the Wi-Fi alarm notification is now showing (ClearWifiNotification false)
	 * before posting it.
	 */
	public static void WIFIAlarmNotification(Context ctx,String notification_msg) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor pEdit = pref.edit();
		pEdit.putBoolean(ClearWifiNotification, false);
		pEdit.commit();		
		WriteLogToFile.write_general_log("commonGlobalVariables - callNSMSNotification", ctx);
		String MSG = "<font color=\"red\">" + notification_msg + "</font>";
		Notification notification = new Notification(
				R.drawable.logo_notification, Html.fromHtml(MSG),
				System.currentTimeMillis());
		// Ongoing rather than auto-cancel: the user cannot swipe it away, so it stays until
		// cancelNotification or cancelAllNotification removes id 5.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView;
		if (changeNotificationBg()) {
			contentView = new RemoteViews(ctx.getPackageName(),
					R.layout.ics_block_notification);
		} else {
			contentView = new RemoteViews(ctx.getPackageName(),
					R.layout.block_notification_layout);
		}
		contentView.setImageViewResource(R.id.ivContentLogo,
				R.drawable.logo_notification);

		contentView.setTextViewText(R.id.tvCallBlocked,
				Html.fromHtml(MSG));
		notification.contentView = contentView;

		Intent intent = new Intent(ctx, WifiAlarm.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// REORDER_TO_FRONT brings an existing WifiAlarm activity forward instead of stacking a new
		// copy when the notification is tapped.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		NotificationManager manager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(ESCAN_WIFIALARM_NOTIFICATION, notification);
	}
	/**
	 * The passed message becomes only the plain-text ticker; the body shows the row counts of the
	 * filtered call and SMS logs, so it always reflects the database at posting time.
	 */
	public static void callNSMSNotification(Context context,
			String notification_msg) {
		WriteLogToFile.write_general_log("commonGlobalVariables - callNSMSNotification",
				context);
		Notification notification = new Notification(
				R.drawable.logo_notification, notification_msg,
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView;
		if (changeNotificationBg()) {
			contentView = new RemoteViews(context.getPackageName(),
					R.layout.ics_block_notification);
		} else {
			contentView = new RemoteViews(context.getPackageName(),
					R.layout.block_notification_layout);
		}
		contentView.setImageViewResource(R.id.ivContentLogo,
				R.drawable.logo_notification);

		// The database is opened here and closed only after the notification is posted; each
		// cursor is closed right after its count is read.
		Database db = new Database(context);
		db.open();
		Cursor cursor = db.getFilterCallLogCursor();
		int count = cursor.getCount();
		cursor.close();
		Cursor cursorMessage = db.getFilterSMSlogCursor();
		int messageCount = cursorMessage.getCount();
		cursorMessage.close();
		// For example, 3 filtered calls and 2 filtered messages give the lines "<blocked_calls
		// text> : 3" and "<blocked_messages text> : 2".
		contentView
				.setTextViewText(
						R.id.tvCallBlocked,
						context.getString(R.string.blocked_calls)
				+ " : " + count);
		contentView.setTextViewText(
				R.id.tvMessageBlocked,
				context.getString(R.string.blocked_messages) + " : "
				+ messageCount);
		notification.contentView = contentView;

		Intent intent = new Intent(context, FilterLog.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(ESCAN_BLOCK_NOTIFICATION, notification);
		db.close();
	}

	/**
	 * True on API 14 (Ice Cream Sandwich) and later; callers use it to pick the ics_ layouts.
	 */
	public static boolean changeNotificationBg() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return true;
		return false;
	}

	/**
	 * Parses fixed positions: characters 0 to 1 are the month, 3 to 4 the day, 6 onward the year,
	 * so input of form MM/DD/YYYY works with any single separator. Month text "03" becomes
	 * Calendar month 2, since Calendar months start at 0. Only the date fields are set, so the
	 * hour, minute and second of the current time remain in the result. Input shorter than 6
	 * characters throws StringIndexOutOfBoundsException, and non-digit text throws
	 * NumberFormatException.
	 */
	public static long convertDateInMillis(String strDate) {
		int day;
		int month;
		int year;
		Calendar calendar = Calendar.getInstance();
		month = Integer.valueOf(strDate.substring(0, 2).trim()) - 1;
		day = Integer.valueOf(strDate.substring(3, 5).trim());
		year = Integer.valueOf(strDate.substring(6).trim());

		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);
		return calendar.getTimeInMillis();
	}

	/**
	 * The current signature database directory inside internal app storage; getOldDatabasePath
	 * gives the sibling kept as the previous copy.
	 */
	public static String getNewDatabasePath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/avdb";
	}
	
	public static String getOldDatabasePath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/avdb_old";
	}

	/**
	 * Returns the external storage directory used by the application.
	 */
	public static String getDirectoryPath(Context context) {
		String path = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				path = context.getExternalFilesDir(null).getParent();
				if (!new File(path).exists()) {
					new File(path).mkdirs();
				}
			} else {
				path = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	private void checkReadLogPermissionForRooted() {
	}

	/**
	 * Startup order matters: pref must be assigned before notifyFirst, which reads the static
	 * field. The parental service is restarted with its saved mode only if parentalLockState is
	 * true.
	 */
	@Override
	public void onCreate() {


		WriteLogToFile.write_general_log("commonGlobalVariables - Create", this);

		super.onCreate();	    

		WriteLogToFile.write_general_log(this);

		WriteLogToFile.write_general_log(this);

		checkReadLogPermissionForRooted();

		WriteLogToFile.write_general_log(this);

		tempPath = getCacheDir().getPath();
		// Stored statically so that the static notification helpers can post without a
		// Context-derived manager.
		nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		WriteLogToFile.write_general_log(this);

		boolean status = pref.getBoolean("parentalLockState", false);
		int mode = pref.getInt("parental_mode", 0);
		WriteLogToFile.write_general_log(this);

		if (status) {
			WriteLogToFile.write_general_log(this);

			Intent newIntent = new Intent(this, ParentalService.class);
			newIntent.putExtra("isRunning", true);
			newIntent.putExtra("parental_mode", mode);

			startService(newIntent);
		}
		WriteLogToFile.write_general_log(this);

		// Posts the status notification from the stored license state as soon as the process
		// starts.
		notifyFirst(this);

	}


 	/**
 	 * Schedules License to launch one second from now and then kills the process. The alarm lives
 	 * in the system AlarmManager, so it survives System.exit. RTC does not wake a sleeping device,
 	 * and FLAG_CANCEL_CURRENT replaces any pending restart.
 	 */
 	public void restartApplication() {
		PendingIntent RESTART_INTENT = PendingIntent.getActivity(
				getBaseContext(), 0, new Intent(this, License.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				RESTART_INTENT);
		System.exit(2);
	}
	/**
	 * Derives the status message and logos from the stored license and scan state, then posts it
	 * through the seven-argument overload. Returns null without posting when either decoded time
	 * equals UNKNOWN, or when an expired license has no stored key or the key fails to decode. The
	 * ticker text is always null and the progress is 0.
	 */
	public static Notification notifyFirst(Context context) {
		Notification notification = null;
		String notification_msg = null;
		String msg ;
		int temp=0;
		Intent mIntent = new Intent(context, License.class);
		mIntent.setAction(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		int contentViewLogo, notificationLogo;
		// check enabled/ disabled
		String strExpiryDate = pref.getString(commonGlobalVariables.KEY_EXPIRY_DATE, null);
		strExpiryDate = EscanEncoder.androidDecode(strExpiryDate);
		strExpiryDate = strExpiryDate.trim();
		boolean isSuspended = pref.getBoolean(commonGlobalVariables.KEY_SUSPENDED, false);
		String strInitTime = pref.getString(commonGlobalVariables.KEY_INITIALIZATION_TIME, null);
		strInitTime = EscanEncoder.androidDecode(strInitTime);
		strInitTime = strInitTime.trim();
		KeyData objData;
		if (!strExpiryDate.equalsIgnoreCase(commonGlobalVariables.UNKNOWN) && !strInitTime.equalsIgnoreCase(commonGlobalVariables.UNKNOWN)) {
			// Suspension outranks every other state, including expiry.
			if (isSuspended) {
				msg = "<font color=\"red\">" + context.getString(R.string.app_suspended) + "</font>";
				notificationLogo = R.drawable.logo_alert;
				contentViewLogo = R.drawable.logo_alert;
			} else {
				// Long.valueOf throws NumberFormatException if the decoded text is not a plain
				// number.
				Long lExpiryDate = Long.valueOf(strExpiryDate);
				Long lInitDate = Long.valueOf(strInitTime);
				if (lExpiryDate < System.currentTimeMillis()) {
					String strMsg = null;
					String licKey = pref.getString(commonGlobalVariables.KEY_MAIN_LICENSE_KEY, null);
					if (licKey == null) {
						return null;	
					}
					EnDecode objDecode = new EnDecode();
					// tDecode returns 0 on success; the decoded license type then picks the text:
					// 1 for an expired trial, 2 for an expired full license.
					int result = objDecode.tDecode(licKey.trim().toCharArray());
					if (result == 0) {
						objData = objDecode.getResult();
						if(objData.getTypeOfLic()==1){
							strMsg = context.getResources().getString(R.string.trial_period_expired);
						}else if(objData.getTypeOfLic()==2){
							strMsg = context.getResources().getString(R.string.license_has_expired);
						}
					} else {
						return null;
					}
					msg = "<font color=\"red\">" + strMsg + "</font>";
					notificationLogo = R.drawable.logo_alert;
					contentViewLogo = R.drawable.logo_alert;
				} else if (lInitDate > System.currentTimeMillis()) {
					msg = "<font color=\"red\">" + context.getString(R.string.protection_is_disabled_due_device_date_changed) + "</font>";
					notificationLogo = R.drawable.logo_alert;
					contentViewLogo = R.drawable.logo_alert;
				} else if(CustomizableClass.PRODUCT != Products.END_POINT_SECURITY){
					long updateTime = pref.getLong("update_date", 0L);
					// One product variant skips the database freshness check and reports only
					// whether real-time scanning is on.
					if(CustomizableClass.PRODUCT == Products.ALPHAMART){
						if (pref.getBoolean("real_time_scan", false)) {
							notificationLogo = R.drawable.logo_default;
							contentViewLogo = R.drawable.logo_default;
							msg = context.getResources().getString(R.string.protection) + " : " + context.getResources().getString(R.string.enabled);
						} else {
							notificationLogo = R.drawable.logo_disabled;
							contentViewLogo = R.drawable.logo_disabled;
							msg = context.getString(R.string.protection) + " : <font color=\"red\">" + context.getResources().getString(R.string.disabled) + "</font>";
						}
					}else if (updateTime >= (new Date().getTime() - (7 * 24 * 60 * 60 * 1000)) && updateTime != 0L) {
						if (pref.getBoolean("real_time_scan", false)) {
							notificationLogo = R.drawable.logo_default;
							contentViewLogo = R.drawable.logo_default;
							msg = context.getResources().getString(R.string.protection) + " : " + context.getResources().getString(R.string.enabled);
						} else {
							notificationLogo = R.drawable.logo_disabled;
							contentViewLogo = R.drawable.logo_disabled;
							msg = context.getString(R.string.protection) + " : <font color=\"red\">" + context.getResources().getString(R.string.disabled) + "</font>";
						}
					} else {
						msg = "<font color=\"red\">" + context.getString(R.string.database_out_of_date) + "</font>";
						notificationLogo = R.drawable.logo_alert;
						contentViewLogo = R.drawable.logo_alert;
						// One product variant hides the out-of-date warning behind a fixed text
						// and the default logo.
						if(CustomizableClass.PRODUCT == Products.KARBONN){
							msg = "Protected by eScan";
							notificationLogo = R.drawable.logo_default;
							contentViewLogo = R.drawable.logo_default;
						}
					}
				} else {
					// Reached only when the product is END_POINT_SECURITY and none of the earlier
					// license problems apply.
					notificationLogo = R.drawable.logo_default;
					contentViewLogo = R.drawable.logo_default;
					if(CustomizableClass.PRODUCT == Products.END_POINT_SECURITY){
						msg = "Endpoint Security Enabled";
					} else {
						msg = context.getString(R.string.protection) + " : enabled";
					}

				}
			}
			notification = notifyFirst(context, notification_msg, msg, temp, mIntent, notificationLogo, contentViewLogo);
		}
		return notification;
	}

	/**
	 * Convenience overload that uses logo_default for both the status bar icon and the content
	 * view.
	 */
	public static Notification notifyFirst(Context context,
			String notification_msg, String msg, int scan_percentage,
			Intent intent) {
		return notifyFirst(context, notification_msg, msg, scan_percentage,
				intent, R.drawable.logo_default, R.drawable.logo_default);
	}

	/**
	 * Code for notification bar.
	 * 
	 * @param context
	 * 
	 * */
	public static Notification notifyFirst(Context context,
			String notification_msg, String msg, int scan_percentage,
			Intent intent, int notificationLogo, int contentViewLogo) {
		// The showNotification preference, true by default, turns the status notification off;
		// then nothing is posted, the static notification is left unchanged and null is returned.
		if (!pref.getBoolean("showNotification", true))
			return null;
		notification = new Notification(notificationLogo, notification_msg,
				System.currentTimeMillis());
		// Ongoing, so the status notification cannot be swiped away and is replaced in place on
		// every call because it always uses id 1.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView;
		if (changeNotificationBg()) {
			contentView = new RemoteViews(context.getPackageName(),
					R.layout.ics_custom_notification);
		} else {
			contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification_layout);
		}
		contentView.setImageViewResource(R.id.ivContentLogo, contentViewLogo);
		// The progress value is set but its container is hidden; only updateProgressBar makes the
		// bar visible.
		contentView.setProgressBar(R.id.progressBar, MAX_PROGRESS,
				scan_percentage, false);
		contentView.setTextViewText(R.id.tvMessage, Html.fromHtml(msg));
		contentView.setViewVisibility(R.id.llProgressBar, View.GONE);
		notification.contentView = contentView;

		// With a null intent, tapping falls back to launching License as a launcher entry; the
		// flags bring an existing task forward instead of starting a second one.
		if (intent == null) {
			intent = new Intent(context, License.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		nManager.notify(ESCAN_NOTIFICATION, notification);
		return notification;
	}


	/**
	 * syncPeriod is in minutes, and 1 is treated as 1440 (one day). The first run comes syncPeriod
	 * minutes from now and repeats every syncPeriod * 60 * 1000 ms; for example 30 gives 1,800,000
	 * ms. Request code 12345 with VnmService is shared with the other setAlarm overload, so each
	 * call replaces whatever alarm either one set.
	 */
	public static void setAlarm(Context context, int syncPeriod) {
		if (syncPeriod == 1) {
			syncPeriod = 1440;// is in minut
		}
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE,syncPeriod);
		Intent intent = new Intent(context, VnmService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 12345,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancels the existing alarm explicitly before scheduling, so only one repeating
		// VnmService alarm remains.
		am.cancel(pendingIntent);
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				syncPeriod * 60 * 1000, pendingIntent);
	}

	/**
	 * If String is null or empty then return default constansts, otherwise return passed
	 * string.
	 * 
	 * @param string
	 * @return
	 */
	public static String checkIfUnknown(String string) {
		if (null == string || string.length() == 0) {
			return UNKNOWN;
		}
		return string;
	}
	/**
	 * Fixed daily variant: first run at the same time tomorrow, then every INTERVAL_DAY, replacing
	 * any alarm from the other overload.
	 */
	public static void setAlarm(Context context) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, 1);
		Intent intent = new Intent(context, VnmService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 12345,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * Default preferences, assigned only in onCreate; it stays null until then, and the static
	 * methods that read it rely on that.
	 */
	private static SharedPreferences pref;

	/**
	 * Tries each configured server on port 2225 and stores the first reachable
	 * one as server name; falls back to the first server if none answers.
	 */
	public static void CheckServerCoonection(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		// When no server list has been saved, the single stored SERVER_NAME is copied in as the
		// list.
		if(commonGlobalVariables.pref.getString(commonGlobalVariables.SERVER_STRING, "1234")=="1234"){
			String Old_ip = pref.getString(commonGlobalVariables.SERVER_NAME, "1234");
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(commonGlobalVariables.SERVER_STRING,Old_ip);
			WriteLogToFile.writeServerConnection("IP change: CommonGlobalVariable"+commonGlobalVariables.pref.getString(commonGlobalVariables.SERVER_STRING, "null"), context);
			edit.commit();
		}
		String server=commonGlobalVariables.pref.getString(commonGlobalVariables.SERVER_STRING, "1234");
		String[] ss=new String[server.split("\\,").length];
		String serverip[]=server.split("\\,");

		int i=0;
		boolean newdata=false;
		Socket socket = null;
		while(i<serverip.length){
			try {
				socket = new Socket();
				// For example, with "a,b,c", if a fails and b connects, SERVER_NAME becomes b and
				// the loop stops without trying c.
				socket.connect(new InetSocketAddress(serverip[i], 2225),500);
				newdata = true;
			} catch (Exception e) {
				newdata = false;
				WriteLogToFile.writeServerConnection("non-Reachable IP Name "+serverip[i], context);
			}
			if(newdata){
				SharedPreferences.Editor edit = pref.edit();
				edit.putString(commonGlobalVariables.SERVER_NAME,serverip[i]);
				edit.commit();
				WriteLogToFile.writeServerConnection("Reachable IP Name "+serverip[i], context);
				try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}else{
				// After the last entry fails, the first entry becomes SERVER_NAME, so the stored
				// value is never left empty after a full pass.
				if(i+1==serverip.length){
					SharedPreferences.Editor edit = pref.edit();
					edit.putString(commonGlobalVariables.SERVER_NAME,serverip[0]);
					edit.commit();
					WriteLogToFile.writeServerConnection("No IP Reachable, Default IP "+pref.getString(commonGlobalVariables.SERVER_NAME, "null"), context);
					try {
						socket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			i++;
		}
	}
	/**
	 * Reads the hardware address of the interface named wlan0 directly from NetworkInterface.
	 * Returns UNKNOWN when there is no such interface, when it reports no address, or on any
	 * exception.
	 */
	public static String getMacAddrForMashMallow()
	{
		try 
		{
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all)
			{
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null)
				{
					return commonGlobalVariables.UNKNOWN;
				}

				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes)
				{
					// %02X prints a negative byte as its unsigned value, so bytes 0x0A and 0xAB
					// give "0A:AB:" before the trailing colon is removed.
					res1.append(String.format("%02X:",b));
				}

				if(res1.length() > 0){
					res1.deleteCharAt(res1.length() - 1);
				}
				return res1.toString();
			}

		} catch (Exception ex) 
		{
			Log.v(TAG, "Exception MAC-Id ->"+ex.getMessage());
		}
		return commonGlobalVariables.UNKNOWN;
	}
	/**
	 * Returns the MAC address stored in the preferences.
	 * 
	 * @param Context of activity.
	 */
	public static String mac_Address(Context mContext){
		SharedPreferences perf = PreferenceManager.getDefaultSharedPreferences(mContext);
		return perf.getString(commonGlobalVariables.MAC_ADDRESS,commonGlobalVariables.UNKNOWN);
	}

	/**
	 * Plays the default notification sound once.
	 * 
	 * @param Context
	 * 
	 * */
	public static void notificationAlert(Context context) {
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(context, alert);
			mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mp.prepare();

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mp.release();
		} catch (SecurityException e) {
			e.printStackTrace();
			mp.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mp.release();
		} catch (IOException e) {
			e.printStackTrace();
			mp.release();
		}
	}

	/**
	 * Sets IS_LICENSE_N_MANAGE true only when a network is connected, /isinmanage answers OK, its
	 * second part is not notenrolled, the product is not the one variant excluded below, and
	 * /ValidateLicense answers LICENSED. Every other path stores false. Each request waits up to
	 * 10 s, so the call blocks its thread for up to 20 s.
	 */
	public static void checkManageAndLicenseResponse(final Context ctx) {
		WriteLogToFile.writeCommunicationLog("check isInMangae & license", ctx);
		String msg = "", msgSecond = "";
		String msgLicenseRegistration = null;
		SharedPreferences prefIsInMangeLicense = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editorIsInMangeLicense = prefIsInMangeLicense.edit();
		ConnectivityManager cm = 
				(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = false;
		if (activeNetwork != null) {
			isConnected = activeNetwork.isConnected();
		}
		if (isConnected) {
			try {
				msg = new GeneralFunctions(ctx).execute("/isinmanage").get(10 * 1000, TimeUnit.MILLISECONDS);
				WriteLogToFile.writeCommunicationLog("isInManage response: " + msg, ctx);
				// A reply containing a pipe is split into a status part (msg) and an enrollment
				// part (msgSecond); without a pipe, msgSecond stays "".
				if (msg != null && msg.contains("|")) {
					String[] splitValue = CommonFunctionForCommunication.saperateIsinmanageResponse(msg);
					msg =  splitValue[0];
					msgSecond = splitValue[1];					
				}
			} catch (InterruptedException e) {
				WriteLogToFile.writeCommunicationLog("Exception in getting manage" + e.getMessage(), ctx);
				editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
				editorIsInMangeLicense.commit();
				e.printStackTrace();
				return;
			} catch (ExecutionException e) {
				WriteLogToFile.writeCommunicationLog("Exception in getting manage" + e.getMessage(), ctx);
				editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
				editorIsInMangeLicense.commit();
				e.printStackTrace();
				return;
			} catch (TimeoutException e) {
				WriteLogToFile.writeCommunicationLog("Exception in getting manage Timeout" + e.getMessage(), ctx);
				editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
				editorIsInMangeLicense.commit();
				e.printStackTrace();
				return;
			}

			WriteLogToFile.writeCommunicationLog("Message from is in manage - ", ctx);
			// A refusal message from the server counts as not managed even if other parts of the
			// reply look valid.
			if (msg != null && msg.contains("Server refused the connection as device with Phone No.")){
				editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
				editorIsInMangeLicense.commit();							
			} else if (msg == null) {
				WriteLogToFile.writeCommunicationLog("Message from is in message is null", ctx);
				editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
				editorIsInMangeLicense.commit();
			} else if (!msg.equalsIgnoreCase("OK")) {
				WriteLogToFile.writeCommunicationLog("Inside Message from is in manage : " + msg,ctx);
				editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
				editorIsInMangeLicense.commit();
				editorIsInMangeLicense.putString("last_message_from_isinmanage",  msg);
				editorIsInMangeLicense.commit();
			} else if (msgSecond.equalsIgnoreCase("notenrolled")) {
				editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
				editorIsInMangeLicense.commit();
			} else if (CustomizableClass.PRODUCT != Products.ALPHAMART){
				try {
					msgLicenseRegistration = new GeneralFunctions(ctx).execute("/ValidateLicense").get(10*1000, TimeUnit.MILLISECONDS);
					WriteLogToFile.writeCommunicationLog("License check link response : " + msgLicenseRegistration,ctx);
				} catch (InterruptedException e) {
					WriteLogToFile.writeCommunicationLog("Exception in getting License check InterruptedException" + e.getMessage(), ctx);
					editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
					editorIsInMangeLicense.commit();
					e.printStackTrace();
				} catch (ExecutionException e) {
					WriteLogToFile.writeCommunicationLog("Exception in getting License check Execution exception" + e.getMessage(), ctx);
					editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
					editorIsInMangeLicense.commit();
					e.printStackTrace();
				} catch (TimeoutException e) {
					WriteLogToFile.writeCommunicationLog("Exception in getting License check TimeoutException" + e.getMessage(), ctx);
					editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
					editorIsInMangeLicense.commit();
					e.printStackTrace();
					return;
				}
				if (msgLicenseRegistration == null) {
					editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
					editorIsInMangeLicense.commit();
					WriteLogToFile.writeCommunicationLog("Message from License check is null", ctx);
				} else {
					// Only the part before the pipe is compared, so "LICENSED|..." counts as
					// licensed.
					if (msgLicenseRegistration.contains("|")) {
						WriteLogToFile.writeCommunicationLog("Message from License check is - " + msgLicenseRegistration,ctx);
						String[] splitValue = CommonFunctionForCommunication.saperateIsinmanageResponse(msgLicenseRegistration);
						msgLicenseRegistration =  splitValue[0];
						String lChunks = splitValue[1];
					}
					if (msgLicenseRegistration.equalsIgnoreCase("NOTLICENSED")) {
						editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
						editorIsInMangeLicense.commit();
						WriteLogToFile.writeCommunicationLog("Message from License check is - " + msgLicenseRegistration,ctx);
					} else if (msgLicenseRegistration.equalsIgnoreCase("LICENSED")) {
						editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, true);
						editorIsInMangeLicense.commit();
					} else {
						editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
						editorIsInMangeLicense.commit();
					}
				}
			} else {
				editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
				editorIsInMangeLicense.commit();
			}
		} else {
			WriteLogToFile.writeCommunicationLog("No internet available to check is in manage", ctx);
			editorIsInMangeLicense.putBoolean(IS_LICENSE_N_MANAGE, false);
			editorIsInMangeLicense.commit();
		}
	}

	/**
	 * Returns true only for a connected mobile data network when policy allows updates over mobile
	 * data. The [update] directBDonmobdata value from the policy INI defaults to "1" when the
	 * section, file or key is missing. Any value without a "0" is forced to "1": "0" gives false
	 * on mobile, while "1" or "2" gives true. A present section with a missing key yields null,
	 * and the contains call then throws inside the inner try, which also falls back to "1". Wi-Fi
	 * and other types always give false.
	 */
	public static boolean checkNetworkType(Context mContext){
		boolean flag = false;
		try{
			ConnectivityManager cManager = (ConnectivityManager) 
					mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cManager.getActiveNetworkInfo();
			if(nInfo!=null){
				if(nInfo.isConnected()){
					String upadtetype;
					try{
						Ini ini = new Ini(new File(getDirectoryPath(mContext) + "/eScan/eScanPolicyTask/policy-NWBlockPkgList.ini"));
						if(ini.containsKey("update")){
							upadtetype=ini.get("update", "directBDonmobdata");
						}else{
							upadtetype = "1";
						}
						if(!upadtetype.contains("0")){
							upadtetype= "1";
						}
					}catch(Exception e){
						e.printStackTrace();
						upadtetype = "1";
					}
					if(nInfo.getType()==ConnectivityManager.TYPE_MOBILE && upadtetype.contains("1")){
						WriteLogToFile.writeCommunicationLog("mobile connectivity",mContext);
						flag = true;
					}else{
						WriteLogToFile.writeCommunicationLog("other connectivity",mContext);
						flag = false;
					}
				}else{
					WriteLogToFile.writeCommunicationLog("no connectivity",mContext);
					flag = false;
				}
			}else{
				WriteLogToFile.writeCommunicationLog("network info get nothing",mContext);
				flag = false;
			}
			WriteLogToFile.writeCommunicationLog("isMobileNetwork - "+flag,mContext);
		}catch(Exception e){
			e.printStackTrace();
			WriteLogToFile.writeCommunicationLog("" + e.getMessage(),mContext);
		}
		return flag;
	}
	/**
	 * Returns the raw trimmed policy value without the normalization that checkNetworkType
	 * applies. A missing file, section or key makes get return null, so trim throws and the catch
	 * returns "1".
	 */
	public static String updateType(Context mContext){
		String upadtetype;
		try{
			Ini ini = new Ini(new File(getDirectoryPath(mContext) + "/eScan/eScanPolicyTask/policy-NWBlockPkgList.ini"));
			upadtetype=ini.get("update", "directBDonmobdata").trim();
			if(upadtetype==null ||upadtetype.length()<0){
				upadtetype = "1";
			}
		}catch(Exception e){
			e.printStackTrace();
			upadtetype = "1";
		}
		return upadtetype;
	}
	/**
	 * This api will return the valid SDcard
	 * @return
	 */
	public static String externalPath() {
		String val = "";
		try {
			String p = "";
			String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
			String s = "";
			try {
				// Error output is merged into stdout so a failing command produces text that
				// matches no mount line instead of blocking on an unread stream.
				Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
				process.waitFor();
				InputStream is = process.getInputStream();
				byte[] buffer = new byte[1024];
				int read;
				while ((read = is.read(buffer)) != -1) {
					s = s + new String(buffer, 0, read);
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			final String[] lines = s.split("\n");
			for (String line : lines) {
				if (!line.toLowerCase(Locale.US).contains("asec")){
					if (line.matches(reg)) {
						String[] parts = line.split(" ");
						for (String part : parts) {
							if (part.startsWith("/"))
								if (!part.toLowerCase(Locale.US).contains("vold"))
									p += part;
						}
					}
				}
			}
			final String[] ss = new String[p.split("/").length];
			final String[] splitPath = p.split("/");
			for(int i=0;i< ss.length;i++){
				val = splitPath[splitPath.length-1];
			}
			val = splitPath[splitPath.length-1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	
	/**
	 * Reads the IS_CLOUD flag, false when never set, and logs the result to the communication log.
	 */
	public static boolean isCloud(Context context){
		boolean resultCloud;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		resultCloud = pref.getBoolean(commonGlobalVariables.IS_CLOUD, false);
		WriteLogToFile.writeCommunicationLog("result of isCloud --> " + resultCloud, context);
		return resultCloud;
	}
	
	/**
	 * Removes only the compliance notification (id 4); exceptions from the manager are printed and
	 * ignored.
	 */
	public static void removeComplianceNotification(Context ctx){
		NotificationManager manager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		try{
		manager.cancel(ESCAN_COMPLIENCE_NOTIFICATION);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Cancels every notification of the app, including the ongoing status and Wi-Fi alarm ones,
	 * but unlike cancelNotification it leaves ClearWifiNotification unchanged.
	 */
	public void cancelAllNotification(Context ctx) {
		WriteLogToFile.write_general_log("commonGlobalVariables - Cancel All Not", ctx);
		nManager=(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.cancelAll();
	}
	/**
	 * Rebuilds the status layout with the progress bar visible and reposts it under id 1, on the
	 * same 0 to 100 scale, so 40 fills 40 percent. It needs a notification already built by
	 * notifyFirst, since it only swaps the content view of the static field. The logo is not set
	 * here, so the layout's own image is shown.
	 */
	public void updateProgressBar(int progress, String message) {
		if (pref.getBoolean("showNotification", true)) {
			RemoteViews contentView;
			if (changeNotificationBg()) {
				contentView = new RemoteViews(getPackageName(),
						R.layout.ics_custom_notification);
			} else {
				contentView = new RemoteViews(getPackageName(),
						R.layout.custom_notification_layout);
			}
			contentView.setProgressBar(R.id.progressBar, MAX_PROGRESS, progress, false);
			contentView.setTextViewText(R.id.tvMessage, message);
			contentView.setViewVisibility(R.id.llProgressBar, View.VISIBLE);
			notification.contentView = contentView;
			nManager.notify(ESCAN_NOTIFICATION, notification);
		}

	}



}

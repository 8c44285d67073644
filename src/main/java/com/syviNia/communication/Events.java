package com.syviNia.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Queues the events that EventTriggerService or CommunicateWithLocalServerCloud later send to the
 * management server. Each event is one line of seven ';'-separated fields:
 * 
 * <pre>
 * id;MM/dd/yyyy HH:mm:ss;device;IMEI;MAC;name;description
 * </pre>
 * 
 * device is user_mobile_number. The description is never empty ("-" when there is none); its parts
 * are joined with '|', and any ';' or line break in it becomes ',' or ' ', so the description stays
 * the seventh field. Database.insertEventTable marks that field with "[C]" when it stores the line.
 * No method throws: a failure is only logged, because receivers and threads call these.
 */
public class Events {

	private static final String TAG_LOG = "Events - ";
	private static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

	private Context context;

	public Events(Context context) {
		this.context = context;
	}

	/** Builds the record and queues it in the event table. */
	private void queueEvent(int id, String name, String description) {
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			String device = pref.getString("user_mobile_number", "UNKNOWN");
			String imei = "UNKNOWN";
			String mac = "UNKNOWN";
			try {
				imei = GeneralFunctions.getIMEI(context);
				mac = GeneralFunctions.getMacId(context);
			} catch (Exception e) {
				WriteLogToFile.writeEventLog(TAG_LOG + "device ids not readable " + e, context);
			}
			String event = id + ";" + new SimpleDateFormat(DATE_FORMAT).format(new Date()) + ";" + clean(device) + ";"
					+ clean(imei) + ";" + clean(mac) + ";" + name + ";" + clean(description);
			synchronized (Events.class) {
				Database database = new Database(context);
				database.open();
				try {
					database.insertEventTable(event);
				} finally {
					database.close();
				}
			}
		} catch (Exception e) {
			WriteLogToFile.writeEventLog(TAG_LOG + name + " not queued " + e, context);
		}
	}

	/** Keeps a value inside its field: no ';', no line break, never empty. */
	private static String clean(String value) {
		if (value == null || value.trim().length() == 0) {
			return "-";
		}
		return value.replace(';', ',').replace('\r', ' ').replace('\n', ' ').trim();
	}

	private static String dateText(Date date) {
		if (date == null) {
			return "UNKNOWN";
		}
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/* Registration and product */

	public void eventInstallation() {
		queueEvent(1, "Installation", "eScan installed");
	}

	public void eventUpgrade() {
		queueEvent(2, "Upgrade", "eScan upgraded");
	}

	public void eventEnrollmentSuccess() {
		queueEvent(3, "Enrollment Success", "Device enrolled");
	}

	public void eventEnrollmentFailed() {
		queueEvent(4, "Enrollment Failed", "Device not enrolled");
	}

	public void eventHardWareInformation(String hardwareInfo) {
		queueEvent(5, "Hardware Information", hardwareInfo);
	}

	public void eventSoftwareInformation(String software, String version, Date installationTime, Date updateTime,
			String isSystemApp) {
		queueEvent(6, "Software Information", software + "|" + version + "|" + dateText(installationTime) + "|"
				+ dateText(updateTime) + "|" + isSystemApp);
	}

	public void eventNewSoftwareInstalled(String software, String version, Date installationTime, Date updateTime) {
		queueEvent(7, "New Software Installed", software + "|" + version + "|" + dateText(installationTime) + "|"
				+ dateText(updateTime));
	}

	/* Synchronisation and policy */

	public void eventLastSyncWithServerAuto(String status) {
		queueEvent(8, "Last Sync With Server Auto", status);
	}

	public void eventLastSyncWithServerManual(String status) {
		queueEvent(9, "Last Sync With Server Manual", status);
	}

	public void eventAutoSyncFailed() {
		queueEvent(10, "Auto Sync Failed", "Automatic sync failed");
	}

	public void eventManualSyncFailed() {
		queueEvent(11, "Manual Sync Failed", "Manual sync failed");
	}

	public void eventLastPolicyApplied() {
		queueEvent(12, "Last Policy Applied", "Policy applied");
	}

	public void eventCompliance(String details) {
		queueEvent(13, "Compliance", details);
	}

	public void eventNonCompliance(String details) {
		queueEvent(14, "Non Compliance", details);
	}

	public void eventShowMessageSuccess() {
		queueEvent(15, "Show Message Success", "Server message shown");
	}

	public void eventDataUsage(String usage) {
		queueEvent(16, "Data Usage", usage);
	}

	/* Antivirus */

	public void eventScanStarted() {
		queueEvent(20, "Scan Started", "Scan started");
	}

	public void eventScanEnd() {
		queueEvent(21, "Scan End", "Scan finished");
	}

	public void eventScheduleScanStarted() {
		queueEvent(22, "Schedule Scan Started", "Scheduled scan started");
	}

	public void eventScheduleScanEnd() {
		queueEvent(23, "Schedule Scan End", "Scheduled scan finished");
	}

	public void eventVirusDelete(String threat) {
		queueEvent(24, "Virus Delete", threat);
	}

	public void eventVirusSkip(String threat) {
		queueEvent(25, "Virus Skip", threat);
	}

	public void eventUpdate(String updateDate) {
		queueEvent(26, "Update", updateDate);
	}

	public void eventUpdateAborted() {
		queueEvent(27, "Update Aborted", "Update aborted");
	}

	public void eventAvMonitorEnabled() {
		queueEvent(28, "AV Monitor Enabled", "Real time protection enabled");
	}

	public void eventAvMonitorDisabled() {
		queueEvent(29, "AV Monitor Disabled", "Real time protection disabled");
	}

	/* Anti-theft */

	public void eventAntiTheftEnabled() {
		queueEvent(30, "Anti-Theft Enabled", "Anti-Theft enabled");
	}

	public void eventAntiTheftDisabled() {
		queueEvent(31, "Anti-Theft Disabled", "Anti-Theft disabled");
	}

	public void eventAntiTheftLock() {
		queueEvent(32, "Anti-Theft Lock", "Device locked");
	}

	public void eventAntiTheftLockUnsuccessful() {
		queueEvent(33, "Anti-Theft Lock Unsuccessful", "Device lock failed");
	}

	public void eventAntiTheftWipe() {
		queueEvent(34, "Anti-Theft Wipe", "Data wiped");
	}

	public void eventAntiTheftWipeUnsuccessful() {
		queueEvent(35, "Anti-Theft Wipe Unsuccessful", "Data wipe failed");
	}

	public void eventAntiTheftScream() {
		queueEvent(36, "Anti-Theft Scream", "Scream started");
	}

	public void eventAntiTheftLocation(String latitude, String longitude) {
		queueEvent(37, "Anti-Theft Location", latitude + "|" + longitude);
	}

	public void eventAntiTheftLocationUnsuccessful() {
		queueEvent(38, "Anti-Theft Location Unsuccessful", "Location not found");
	}

	public void eventSIMWatch(int whichSIM, String newSIMSerial, String oldSIMSerial, String mobileNumber) {
		queueEvent(39, "SIM Watch", whichSIM + "|" + newSIMSerial + "|" + oldSIMSerial + "|" + mobileNumber);
	}

	/* Parental control */

	public void eventWebEnabled() {
		queueEvent(40, "Web Protection Enabled", "Web protection enabled");
	}

	public void eventWebDisabled() {
		queueEvent(41, "Web Protection Disabled", "Web protection disabled");
	}

	public void eventApplicationEnabled() {
		queueEvent(42, "Application Control Enabled", "Application control enabled");
	}

	public void eventApplicationDisabled() {
		queueEvent(43, "Application Control Disabled", "Application control disabled");
	}

	public void eventWebsiteAllowed(String url) {
		queueEvent(44, "Website Allowed", url);
	}

	public void eventApplicationAllowed(String application) {
		queueEvent(45, "Application Allowed", application);
	}

	/* Device features */

	public void eventWiFiEnabled() {
		queueEvent(50, "WiFi Enabled", "WiFi enabled");
	}

	public void eventWiFiDisabled() {
		queueEvent(51, "WiFi Disabled", "WiFi disabled");
	}

	public void eventBluetoothEnabled() {
		queueEvent(52, "Bluetooth Enabled", "Bluetooth enabled");
	}

	public void eventBluetoothDisabled() {
		queueEvent(53, "Bluetooth Disabled", "Bluetooth disabled");
	}

	public void eventGPSEnabled() {
		queueEvent(54, "GPS Enabled", "GPS enabled");
	}

	public void eventGPSDisabled() {
		queueEvent(55, "GPS Disabled", "GPS disabled");
	}

	public void eventFirewallEnable() {
		queueEvent(56, "Firewall Enabled", "Firewall enabled");
	}

	public void eventFirewallDisable() {
		queueEvent(57, "Firewall Disabled", "Firewall disabled");
	}

	/* Downloads and backup */

	public void eventApkDownloadStart(String apkName) {
		queueEvent(60, "APK Download Start", apkName);
	}

	public void eventApkDownloadComplete(String apkName) {
		queueEvent(61, "APK Download Complete", apkName);
	}

	public void eventApkDownloadFailed(String apkName) {
		queueEvent(62, "APK Download Failed", apkName);
	}

	public void eventRestoreContact(String fileName) {
		queueEvent(63, "Restore Contact", fileName);
	}
}

/*
 * Schedules and cancels the app's AlarmManager jobs: the license expiry broadcast and popup, the
 * hourly APK download and event checks, policy sync, data usage monitoring and reporting, location
 * history, OTP and a daily license check. Each method builds an Intent for its target and wraps it
 * in a PendingIntent. Most methods cancel any matching alarm before setting a new one, so calling
 * them again reschedules instead of duplicating. Several jobs target MainIntentService and differ
 * only in the "command" extra. Extras play no part in PendingIntent matching, so the request code
 * constants are what keep those alarms apart.
 */
package com.syviNia.license;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syviNia.antiTheftCloud.MainIntentService;
import com.syviNia.antivirus.ApkDownloaderService;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.communication.EventTriggerService;
import com.syviNia.communication.PolicyFormatDownloader;

import java.util.Calendar;

public class RemainingTime {
	Context context;

	/**
	 * Request codes passed to PendingIntent.getService. Two alarms for the same service with the
	 * same code count as one, so each job needs its own value.
	 */
	public static int ALARMFORDOWNLOAD = 10001;
	public static int ALARMFOREVENT = 10002;
	public static int ALARMFORPOLICY = 10003;
	public static int ALARMFORLOCATIONHISTORY = 10004;
	public static int ALARMFORDATAUSAGE = 10005;
	public static int ALARMFORDATAUSAGEEVENT = 10006;
	public static int TESTING = 10007;
	public static int ALARMFOROTP = 10008;
	public static int ALARMFORDLICENECHECK = 10011;

	public RemainingTime(Context context) {
		this.context = context;
	}

	/**
	 * This method sets an Alarm to show registration expired popup & broadcast
	 * for expiry
	 * 
	 * @param expiryTime
	 *            time when license key will become expired.
	 * @param triggerAtTimeForPopup
	 *            The first time at which the alarm will be delivered for
	 *            Registration expired popup.
	 */
	public void setAlarm(Long expiryTime, Long triggerAtTimeForPopup) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, LicenseBroadcastReceiver.class);
		intent.setAction("registrationNotification");
		// Request code 0 is also used for the popup below. One is a broadcast PendingIntent and
		// the other an activity PendingIntent, so they never match each other.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);

		// RTC does not wake the device. The broadcast arrives at expiryTime, or when the device is
		// next awake after that time.
		am.set(AlarmManager.RTC, expiryTime, pi);

		Intent in = new Intent(context, RegistrationExpiredPopUp.class);

		PendingIntent regExpiredPendingIntent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);

		am.cancel(regExpiredPendingIntent);
		// 86400000 ms is 24 hours, so the expired popup reopens once a day from
		// triggerAtTimeForPopup until this alarm is cancelled.
		am.setRepeating(AlarmManager.RTC, triggerAtTimeForPopup, 86400000, regExpiredPendingIntent);
	}
	
	
	/*
	* function to set alarm for downloading the apk
	*/

	public void setAlarmForDownload(int time) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, time);
		Intent my123intent = new Intent(context, ApkDownloaderService.class);
		PendingIntent pendingIntent = PendingIntent
				.getService(context, ALARMFORDOWNLOAD, my123intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		// The first run comes one hour (3600000 ms) after the call and then every hour after that,
		// waking the device.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3600000, 3600000, pendingIntent
				);
	}

	/*
	* function to set alarm for checking the new events 
	*/
	
	public void setAlarmForEvent(int time) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, time);
		Intent my123intent = new Intent(context, EventTriggerService.class);
		PendingIntent pendingIntent = PendingIntent
				.getService(context, ALARMFOREVENT, my123intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		// Uses the same fixed hourly schedule as the download alarm.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3600000, 3600000, pendingIntent);
	}

	/*
	* function to set alarm for downloading the policy file 
	*/
	
	public void setAlarmForPolicy(int time) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preferences.edit();
		// The interval is saved under "sync_frequency" before scheduling, so the stored value
		// matches the alarm being set.
		edit.putInt("sync_frequency", time);
		edit.commit();

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, time);
		Intent my123intent = new Intent(context, PolicyFormatDownloader.class);
		// These extras mark this start as coming from the alarm and not from a manual request.
		my123intent.putExtra("is_call_from_alarm", true);
		my123intent.putExtra("is_call_manually", false);
		PendingIntent pendingIntent = PendingIntent
				.getService(context, ALARMFORPOLICY, my123intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		// Minutes are converted to ms: a time of 30 gives 1800000 ms for both the first delay and
		// the interval. The product is computed in int, so a time above 35791 overflows before it
		// is widened to long.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (time * 60000), (time * 60000),
				pendingIntent);
	}

	/*
	* function to set alarm for monitoring data usage
	*/
	
	public void setAlarmForDataUsage(int time) {
		PreferenceManager.getDefaultSharedPreferences(context);
		WriteLogToFile.writeCommunicationLog("RemainingTime - ALARM Function For monitoring data usage set", context);
		Intent my123intent = new Intent(context, MainIntentService.class);
		// Command 13 is the only thing that tells this Intent apart from the other
		// MainIntentService alarms. Matching for cancel relies on ALARMFORDATAUSAGE instead.
		my123intent.putExtra("command", 13);
		PendingIntent pendingIntent = PendingIntent
				.getService(context, ALARMFORDATAUSAGE, my123intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (time * 60000), (time * 60000),
				pendingIntent);
	}

	/*
	* function to set alarm for sending the data usage event to server
	*/
	
	public void setAlarmForDataUsageEvent(int time) {
		PreferenceManager.getDefaultSharedPreferences(context);
		WriteLogToFile.writeCommunicationLog("RemainingTime - ALARM Function For Event to server set", context);
		Intent my123intent = new Intent(context, MainIntentService.class);
		my123intent.putExtra("command", 14);
		// Shares ALARMFORDATAUSAGEEVENT and command 14 with setAlarmForDataEvent, so whichever of
		// the two runs last sets the schedule.
		PendingIntent pendingIntent = PendingIntent.getService(context, ALARMFORDATAUSAGEEVENT, my123intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (time * 60000), (time * 60000),
				pendingIntent);
	}

	public void setAlarmForDataEvent() {

		Calendar calendar = Calendar.getInstance();
		// Today at 23:58:00 local time. If that moment has already passed, AlarmManager delivers
		// the first run at once, then every 24 hours.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 58);
		calendar.set(Calendar.SECOND, 0);
		Intent my123intent = new Intent(context, MainIntentService.class);
		my123intent.putExtra("command", 14);
		PendingIntent pendingIntent = PendingIntent.getService(context, ALARMFORDATAUSAGEEVENT, my123intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// There is no explicit cancel here, but FLAG_CANCEL_CURRENT, and setting an alarm for a
		// matching PendingIntent, both drop any earlier one.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 86400000, pendingIntent);

	}

	/*
	* function to set alarm for the location history
	*/
	
	public void setAlarmForLocationHistory(int time) {

		Intent my123intent = new Intent(context, MainIntentService.class);
		// sync_id and command are extras and do not affect matching.
		// setCancelAlarmForLocationHistory finds this alarm through the same service class and
		// request code.
		my123intent.putExtra("sync_id", 0);
		my123intent.putExtra("command", 11);
		PendingIntent pendingIntent = PendingIntent
				.getService(context, ALARMFORLOCATIONHISTORY, my123intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (time * 60000), (time * 60000),
				pendingIntent);
		Log.v("schedule for history", "true");
		WriteLogToFile.write_general_log("AlarmForLocationHistory set :" + time + " Minute", context);
	}

	public void setCancelAlarmForLocationHistory() {
		// Rebuilds the same PendingIntent as setAlarmForLocationHistory, so the cancel call
		// matches the scheduled alarm.
		Intent my123intent = new Intent(context, MainIntentService.class);
		my123intent.putExtra("sync_id", 0);
		my123intent.putExtra("command", 11);
		PendingIntent pendingIntent = PendingIntent
				.getService(context, ALARMFORLOCATIONHISTORY, my123intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}


	public void setAlarmForOTP(long time) {
		
		Intent my123intent = new Intent(context, MainIntentService.class);
		my123intent.putExtra("command", 15);
		PendingIntent pendingIntent = PendingIntent.getService(context, ALARMFOROTP, my123intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		// A one-shot alarm, not a repeating one. Because time is a long, time * 60000 is computed
		// in long; for example, 5 minutes gives 300000 ms.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (time * 60000), pendingIntent);
		Log.v("schedulen Alarm for OTP", "true");
	}

	public void setCancelAlarmForOTP() {
		// Mirrors the Intent and request code of setAlarmForOTP, so cancel finds that alarm.
		Intent my123intent = new Intent(context, MainIntentService.class);
		my123intent.putExtra("command", 15);
		PendingIntent pendingIntent = PendingIntent.getService(context, ALARMFOROTP, my123intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		Log.v("cancel Alarm for OTP", "true");

	}
	
	
	/*
	 * function to set a daily alarm for the license check
	 */
	
	public void setAlarmForLicenseCheck(int hour, int minute) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		Calendar calendar = Calendar.getInstance();
		// hour and minute are applied to today's date. A time that has already passed triggers at
		// once, then every 86400000 ms. The milliseconds keep their current value.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		Intent my123intent = new Intent(context, MainIntentService.class);
		my123intent.putExtra("command", 19);
		PendingIntent pendingIntent = PendingIntent.getService(context, ALARMFORDLICENECHECK, my123intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 86400000, pendingIntent);
		
		// The flag is written only after the alarm is set, recording that the daily check is
		// scheduled.
		preferences.edit().putBoolean("IS_SCHEDULE_FOR_LICENSE_CHECK", true).commit();
	}

}

/*
 * On boot completion, and only once the registration flag in the default preferences is set,
 * restarts the lock monitor service and schedules the license, download, event, policy, data-usage
 * and data-event alarms through RemainingTime. It may also reopen the scream screen, mark
 * downloads complete and run product-specific start-up steps. Two minutes later it starts a policy
 * download if start-up sync is enabled. Any exception on this path is printed and dropped, so the
 * steps after the first failure are skipped.
 */
package com.syviNia.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.syviNia.antiTheftCloud.ScreamActivity;
import com.syviNia.communication.MonitorDeviceLock;
import com.syviNia.communication.PolicyFormatDownloader;
import com.syviNia.license.EscanEncoder;
import com.syviNia.license.RegistrationBootPopUp;
import com.syviNia.license.RemainingTime;

/**
 * Reset alarm when phone boots.
 */
public class StartUpReceiver extends BroadcastReceiver {

	private static final int DIALOG_REGISTRATION = 1;
	public static final String UNKNOWN = "UNKNOWN";

	@Override
	public void onReceive(final Context context, final Intent intent) {
			// Logged for every broadcast received, before the action is checked.
			WriteLogToFile.write_general_log("StartUpReceiver - boot receive",
					context);

			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

				try {
					final SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(context);
					
					// Alarms are set again on every boot once the device is registered
					if (pref.getBoolean("is_regester_on_local_server", false)) {
	
						final Intent monitorIntent=new Intent(context,MonitorDeviceLock.class);
						context.startService(monitorIntent);

						RemainingTime rtAlarm = new RemainingTime(context);

						// Defaults to 60 when unset, and the policy alarm takes the same value, so
						// a stored 30 schedules the policy alarm with 30.
						int sync_frequency = pref.getInt("sync_frequency", 60);		//Main sync interval
						
						
						int download_frequency 		= 60;		
						int event_frequency 	 	= 60;		
						int policy_frequency 		= sync_frequency ;		
						int datevent_frequency 		= 15;	
						
						String location_frequency  = pref.getString("set_location_history_interval", "0");
						// With nothing stored, these defaults give a license check at 1:00.
						int hour = pref.getInt("KEY_SCHEDULE_HOUR_LICENSE", 1);		//License date alaram start time
						int min = pref.getInt("KEY_SCHEDULE_MINUTE_LICENSE", 0);		//License date alaram start time
						rtAlarm.setAlarmForLicenseCheck(hour,min);
	
						rtAlarm.setAlarmForDownload(download_frequency);	//Download alarm will ring every 60 min.
						rtAlarm.setAlarmForEvent(event_frequency);			//Event alarm will ring every 60 min.
						rtAlarm.setAlarmForPolicy(policy_frequency);		//Policy update alarm rings at the sync interval.
						rtAlarm.setAlarmForDataUsage(datevent_frequency);			//Data Usage event alarm will ring every 15 min.
						
						rtAlarm.setAlarmForDataEvent();						

						commonGlobalVariables.notifyFirst(context);
						
						if (pref.getBoolean("is_scream_enabled", false)) {
							Intent mintent = new Intent(context,
									ScreamActivity.class);
							// A receiver's context has no activity task, so NEW_TASK is needed;
							// REORDER_TO_FRONT brings a running instance forward instead of
							// stacking another.
							mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							context.startActivity(mintent);

						}

						final SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("is_download_complete",
								true);
						// commit writes synchronously, so the flag is stored before the later
						// steps run.
						editor.commit();
						if (CustomizableClass.PRODUCT == CustomizableClass.Products.TWINMOS) {
						
							final Intent newIntent = new Intent(context,
									WallPaperSetter.class);
							context.startService(newIntent);

							// Both stored values are decoded and trimmed. If either equals
							// UNKNOWN, ignoring case, the registration pop-up is started, also as
							// a new task.
							String strExpiryDate = EscanEncoder.androidDecode(pref.getString("csfs",
									null)).trim();
	
							String strInitTime = EscanEncoder.androidDecode(pref.getString(
									"itfs", null)).trim();
							if (strExpiryDate.equalsIgnoreCase(UNKNOWN)
									|| strInitTime.equalsIgnoreCase(UNKNOWN)) {
	
								final Intent myIntent = new Intent(context,RegistrationBootPopUp.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(myIntent);
							}
						}
						WriteLogToFile.write_general_log(
								"StartUpReceiver - sync time set", context);

						// The Handler binds to the looper of the thread running onReceive, and the
						// delay is 2 * 60 * 1000 = 120000 ms, which is two minutes.
						final Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The start-up sync flag is read when the delay ends, not at boot,
								// so a change made in the meantime counts.
								if (pref.getBoolean("key_startup_sync", false)) {
									WriteLogToFile
											.write_general_log(
													"StartUpReceiver - sync time set",
													context);
									final Intent intent = new Intent(context,
											PolicyFormatDownloader.class);
									// These extras mark the download as an alarm-driven run, not a
									// manual one.
									intent.putExtra("is_call_from_alarm", true);
									intent.putExtra("is_call_manually", false);
									context.startService(intent);
								}
							}
						}, 2 * 60 * 1000);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
	}
}

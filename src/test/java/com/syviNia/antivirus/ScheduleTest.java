package com.syviNia.antivirus;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.license.WifiReciver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	private Application app;
	private ShadowApplication shadowApp;
	private ShadowAlarmManager alarms;
	private SharedPreferences pref;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		pref = PreferenceManager.getDefaultSharedPreferences(app);
		Enrolled.finish(app, 8080);
	}

	/** A daily scan at 21:30 set on the schedule screen; its alarm runs the scheduled scan. */
	@Test
	public void dailyScanScheduleArmsTheAlarmThatRunsTheScheduledScan() {
		Scan_Schedule_Pref_Activity screen = Robolectric.buildActivity(Scan_Schedule_Pref_Activity.class).setup().get();
		choose((ListPreference) screen.findPreference("scan_mode"), "2");
		Preference time = screen.findPreference("scan_time");
		assertTrue(time.getOnPreferenceClickListener().onPreferenceClick(time));
		// Android answers that click's showDialog(4, bundle) with onCreateDialog(4, bundle);
		// Robolectric's showDialog calls only onCreateDialog(int), so the call is made here.
		Bundle shown = new Bundle();
		shown.putString("hour", "00");
		shown.putString("minute", "00");
		TimePickerDialog picker = ReflectionHelpers.callInstanceMethod(screen, "onCreateDialog",
				ReflectionHelpers.ClassParameter.from(int.class, 4), ReflectionHelpers.ClassParameter.from(Bundle.class, shown));
		picker.show();
		picker.updateTime(21, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("9:30 pm", time.getSummary().toString());

		ShadowAlarmManager.ScheduledAlarm alarm = alarm("myAction");
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

		Intent scan = fire(alarm);
		assertEquals(ScanService.class.getName(), scan.getComponent().getClassName());
		assertEquals(5, scan.getIntExtra("scan_type", -1));
		Robolectric.buildService(ScanService.class, scan).create().startCommand(0, 1);
		Enrolled.waitFor(() -> shadowApp.peekNextStartedActivity() != null);
		Intent report = shadowApp.getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		ReportActivity done = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
		assertEquals(app.getString(R.string.schedule_scan) + " : " + app.getString(R.string.finished),
				((TextView) done.findViewById(R.id.commonTitleId)).getText().toString());
	}

	/** The scheduled update runs at once without check_wifi; with it, only on Wi-Fi, else it waits for Wi-Fi. */
	@Test
	public void scheduledUpdateHonoursTheWifiSetting() {
		Scan_Schedule_Pref_Activity screen = Robolectric.buildActivity(Scan_Schedule_Pref_Activity.class).setup().get();
		choose((ListPreference) screen.findPreference("update_day"), "4");
		choose((ListPreference) screen.findPreference("update_mode"), "1");
		ShadowAlarmManager.ScheduledAlarm alarm = alarm("update");
		assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(Calendar.WEDNESDAY, at.get(Calendar.DAY_OF_WEEK));

		Intent update = fire(alarm);
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(1, update.getIntExtra("type", -1));

		pref.edit().putBoolean("check_wifi", true).commit();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertNull(fire(alarm));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, WifiReciver.class)));

		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(UpdateService.class.getName(), fire(alarm).getComponent().getClassName());
	}

	/** Boot re-arms both schedules; the out-of-date alarm shows the out-of-date notification. */
	@Test
	public void bootRearmsBothSchedulesAndOutOfDateNotifies() {
		pref.edit().putString("scan_mode", "2").putString("update_mode", "1").putString("update_day", "2").commit();
		new Schedule_Scan_BroadCast().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm("myAction").getIntervalMs());
		assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm("update").getIntervalMs());

		new Schedule_Scan_BroadCast().onReceive(app, new Intent(app, Schedule_Scan_BroadCast.class).setAction("updateNotification"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.database_out_of_date),
				shadowOf(notifications).getNotification(1).tickerText.toString());
	}

	/** As the list dialog does when the user picks an entry. */
	private static void choose(ListPreference list, String value) {
		if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) {
			list.setValue(value);
		}
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		List<String> seen = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			seen.add(intent.getAction());
			if (action.equals(intent.getAction())) {
				assertEquals(Schedule_Scan_BroadCast.class.getName(), intent.getComponent().getClassName());
				return alarm;
			}
		}
		throw new AssertionError("no alarm " + action + " among " + seen);
	}

	/** Delivers the alarm's broadcast to its receiver and returns the service it starts (or null). */
	private Intent fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		while (shadowApp.getNextStartedService() != null) {
		}
		new Schedule_Scan_BroadCast().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		return shadowApp.getNextStartedService();
	}
}

package com.syviNia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.syviNia.antiTheftCloud.MainIntentService;
import com.syviNia.antiTheftCloud.ScreamActivity;
import com.syviNia.antivirus.ApkDownloaderService;
import com.syviNia.communication.Enrolled;
import com.syviNia.communication.EventTriggerService;
import com.syviNia.communication.MonitorDeviceLock;
import com.syviNia.communication.PolicyFormatDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Alarms by "<service>#<command>" with their intervals. */
	private Map<String, Long> alarms() {
		Map<String, Long> found = new HashMap<String, Long>();
		AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
			Intent saved = shadowOf(alarm.operation).getSavedIntent();
			found.put(saved.getComponent().getShortClassName().replaceAll(".*\\.", "") + "#"
					+ saved.getIntExtra("command", 0), alarm.getIntervalMs());
		}
		return found;
	}

	private Intent startedService(Class<?> service) {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(service.getName())) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void bootOfAnEnrolledDeviceSetsTheAlarmsAndRunsTheStartupSync() {
		SharedPreferences pref = Enrolled.device(10443);
		pref.edit().putInt("sync_frequency", 30).putBoolean("key_startup_sync", true)
				.putBoolean("is_scream_enabled", true).putBoolean("is_download_complete", false).commit();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		Map<String, Long> alarms = alarms();
		assertEquals(Long.valueOf(86400000L), alarms.get("MainIntentService#19"));
		assertEquals(Long.valueOf(3600000L), alarms.get(ApkDownloaderService.class.getSimpleName() + "#0"));
		assertEquals(Long.valueOf(3600000L), alarms.get(EventTriggerService.class.getSimpleName() + "#0"));
		assertEquals(Long.valueOf(30 * 60000L), alarms.get(PolicyFormatDownloader.class.getSimpleName() + "#0"));
		assertEquals(Long.valueOf(15 * 60000L), alarms.get("MainIntentService#13"));
		assertTrue(pref.getBoolean("is_download_complete", false));
		assertEquals(ScreamActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(startedService(MonitorDeviceLock.class) != null);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		Intent sync = startedService(PolicyFormatDownloader.class);
		assertTrue(sync.getBooleanExtra("is_call_from_alarm", false));
	}

	@Test
	public void bootOfADeviceNotYetRegisteredSetsNothing() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));

		// The scan schedule's receiver arms its own alarms at boot; StartUpReceiver sets none of its own.
		Map<String, Long> alarms = alarms();
		for (String startUpAlarm : new String[] { "MainIntentService#19", "MainIntentService#13",
				"ApkDownloaderService#0", "EventTriggerService#0", "PolicyFormatDownloader#0" }) {
			assertFalse(startUpAlarm, alarms.containsKey(startUpAlarm));
		}
		assertNull(startedService(PolicyFormatDownloader.class));
	}
}

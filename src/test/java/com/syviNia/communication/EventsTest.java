package com.syviNia.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.syviNia.common.Database;
import com.syviNia.common.StartUpReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

import standin.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	private ManagementServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void enrolled() throws Exception {
		server = Enrolled.startServer();
		Enrolled.device(server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The service intent of the event alarm that boot sets. */
	private Intent eventAlarm() {
		new StartUpReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent saved = shadowOf(alarm.operation).getSavedIntent();
			if (EventTriggerService.class.getName().equals(saved.getComponent().getClassName())) {
				assertEquals(3600000, alarm.getIntervalMs());
				return saved;
			}
		}
		throw new AssertionError("no event alarm");
	}

	private boolean queued() {
		Database db = new Database(context);
		db.open();
		boolean any = db.isEntryinEventTable();
		db.close();
		return any;
	}

	@Test
	public void theEventAlarmSendsQueuedEventsAndEmptiesTheQueue() throws Exception {
		new Events(context).eventAutoSyncFailed();
		assertTrue(queued());

		Robolectric.buildService(EventTriggerService.class, eventAlarm()).create().startCommand(0, 1);

		assertTrue(Enrolled.waitFor(() -> !queued(), 20000));
		assertEquals(1, server.received().size());
		String sent = new String(Files.readAllBytes(server.received().get(0).toPath()));
		assertEquals(sent, 7, sent.split(";").length);
		assertTrue(sent, sent.contains(";5550100;"));
	}

	@Test
	public void anUnreachableServerKeepsTheEventsQueued() throws Exception {
		new Events(context).eventAutoSyncFailed();
		Intent alarm = eventAlarm();
		server.stop();

		Robolectric.buildService(EventTriggerService.class, alarm).create().startCommand(0, 1);

		Enrolled.waitFor(() -> false, 3000);
		assertTrue(queued());
	}

	@Test
	public void inCloudModeTheEventsGoUpAsOneZip() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_cloud", true).commit();
		new Events(context).eventAutoSyncFailed();

		Robolectric.buildService(EventTriggerService.class, eventAlarm()).create().startCommand(0, 1);

		assertTrue(Enrolled.waitFor(() -> !server.received().isEmpty(), 20000));
		assertTrue(server.received().get(0).getName(), server.received().get(0).getName().matches("\\d+-MDMGetFiles-escan_server_.*\\.zip"));
		assertFalse(queued());
	}
}

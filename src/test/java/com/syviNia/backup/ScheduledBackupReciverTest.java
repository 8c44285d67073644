package com.syviNia.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.syviNia.smsncallFilter.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ManagementServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** D4 scheduled backup: the alarm that SyncThread sets from the backup schedule policy. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledBackupReciverTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ManagementServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StandIns.management(tmp.getRoot(), 0);
		StandIns.enrolled(app, server.port());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The alarm as SyncThread sets it for a schedule line "<job>|<sms>|<contact>|...", and its firing. */
	private void fireAlarm(String sms, String contact) throws Exception {
		Intent intent = new Intent(app, ScheduledBackupReciver.class).putExtra("job_name", "Weekly contacts")
				.putExtra("Sms", sms).putExtra("Contact", contact);
		PendingIntent alarm = PendingIntent.getBroadcast(app, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 60 * 24 * 7, alarm);
		shadowOf(am).getNextScheduledAlarm().operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private List<Intent> started() {
		List<Intent> list = new ArrayList<Intent>();
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			list.add(0, i); // getNextStartedActivity gives the newest: list oldest first
		}
		return list;
	}

	@Test
	public void theAlarmBacksUpSmsAndContactsWithoutAskingAndUploadsBoth() throws Exception {
		StandIns.phoneData();
		Device.contact(app, "Alice Example", "5550101");
		StandIns.sms(app, 1, "5550101", "See you at nine", 1000);
		fireAlarm("1", "1");

		List<Intent> started = started();
		assertEquals(2, started.size());
		assertEquals(SMSbackupDBActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(ContactBackupPopUpActivity.class.getName(), started.get(1).getComponent().getClassName());
		Activity smsBackup = Robolectric.buildActivity(SMSbackupDBActivity.class, started.get(0)).setup().get();
		StandIns.waitFor(() -> server.received().size() == 1);
		Activity contactBackup = Robolectric.buildActivity(ContactBackupPopUpActivity.class, started.get(1)).setup().get();
		StandIns.waitFor(() -> server.received().size() == 2);
		assertTrue(smsBackup.isFinishing() && contactBackup.isFinishing());

		List<File> uploads = server.received();
		assertTrue(uploads.get(0).getName(), uploads.get(0).getName().endsWith("-mdm_backup_5550100_sms_eScan_SMS_backup.db"));
		assertTrue(uploads.get(1).getName(), uploads.get(1).getName().matches(".*-mdm_backup_5550100_contact_Contacts_.*\\.vcf"));
	}

	@Test
	public void onlyTheChosenBackupRunsAndABadScheduleRunsNone() throws Exception {
		fireAlarm("0", "1");
		List<Intent> started = started();
		assertEquals(1, started.size());
		assertEquals(ContactBackupPopUpActivity.class.getName(), started.get(0).getComponent().getClassName());

		fireAlarm("1", "");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

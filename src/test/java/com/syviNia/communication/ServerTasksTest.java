package com.syviNia.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.syviNia.additional.AdditionalActivity;
import com.syviNia.additional.MessageHistory;
import com.syviNia.adp.work.GCMIntentService;
import com.syviNia.adp.work.R;
import com.syviNia.antivirus.ScanService;
import com.syviNia.backup.ContactBackupPopUpActivity;
import com.syviNia.backup.PopupBeforeGcmDownload;
import com.syviNia.backup.SMSbackupDBActivity;
import com.syviNia.backup.StandIns;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.license.EscanEncoder;
import com.syviNia.smsncallFilter.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import standin.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences pref;

	@Before
	public void enrolled() {
		pref = Enrolled.device(10443);
	}

	private void push(int fstatus, String syncId) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("fstatus", String.valueOf(fstatus))
				.putExtra("syncid", syncId);
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
	}

	@Test
	public void pushBit8RunsTheServerTaskAFullScan() {
		push(256, "4|77");

		Intent scan = shadowOf(app).getNextStartedService();
		assertEquals(ScanService.class.getName(), scan.getComponent().getClassName());
		assertEquals(0, scan.getIntExtra("scan_type", -1));
		assertTrue(scan.getBooleanExtra("is_task_called_from_gcm", false));
		assertEquals("77", pref.getString("last_task_sync_id", null));
	}

	@Test
	public void aPushedCommandStringRestoresTheNamedContactsFileAndBacksUpTheSms() {
		push(256, "5005:Team.vcf{5006|91");

		Intent sms = shadowOf(app).getNextStartedActivity(); // the newest first
		Intent restore = shadowOf(app).getNextStartedActivity();
		assertEquals(SMSbackupDBActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals(PopupBeforeGcmDownload.class.getName(), restore.getComponent().getClassName());
		assertEquals("Team.vcf", restore.getStringExtra("File_Name"));
		assertEquals("91", pref.getString("last_task_sync_id", null));

		// a restore without its file is skipped, and the task after it still runs
		push(256, "5005{5006|92");
		assertEquals(SMSbackupDBActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aTaskInTheServerPollIsRun() throws Exception {
		ManagementServer server = StandIns.management(tmp.getRoot(), 0);
		Files.write(new File(tmp.getRoot(), "answers.properties").toPath(), "\n/antitheft=256|4|92\n".getBytes(),
				StandardOpenOption.APPEND);
		try {
			pref = Enrolled.device(server.port());
			Intent alarm = new Intent(app, PolicyFormatDownloader.class).putExtra("is_call_from_alarm", true);
			Robolectric.buildService(PolicyFormatDownloader.class, alarm).create().startCommand(0, 1);
			Intent[] scan = new Intent[1];
			assertTrue(Enrolled.waitFor(() -> {
				for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
					if (started.getComponent().getClassName().equals(ScanService.class.getName())) {
						scan[0] = started;
					}
				}
				return scan[0] != null;
			}, 60000));
			assertEquals(0, scan[0].getIntExtra("scan_type", -1));
			// the sync ends within this test, so its threads do not run into the next one
			assertTrue(Enrolled.waitFor(() -> pref.contains(AdditionalActivity.LAST_SYNC_DATE), 60000));
		} finally {
			server.stop();
		}
		assertEquals("92", pref.getString("last_task_sync_id", null));
	}

	@Test
	public void pushBit9ShowsTheAdministratorMessageAndKeepsItInTheHistory() {
		push(512, "Meeting%20at%2010");

		Intent shown = shadowOf(app).getNextStartedActivity();
		Activity popup = Robolectric.buildActivity(ShowServerMessage.class, shown).setup().get();
		assertEquals("Meeting at 10", ((TextView) popup.findViewById(R.id.tvMessageRestraction)).getText().toString());

		MessageHistory history = Robolectric.buildActivity(MessageHistory.class).setup().get();
		ListView list = history.getListView();
		list.layout(0, 0, 480, 800);
		assertEquals(1, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtDescription);
		assertEquals("Meeting at 10", row.getText().toString());
	}

	@Test
	public void taskCodesSetTheSecretCodeAndClearTheWrittenLogsAndABadCodeStopsTheRest() {
		WriteLogToFile.write_scanning_log("a line", app);
		File log = new File(commonGlobalVariables.getDirectoryPath(app) + "/eScan/eScan_log/"
				+ WriteLogToFile.current_file_name(), "escan_scanning.txt");
		assertTrue(log.exists());

		new TaskSetter(app).decodeTasks("5008:4321{5009");

		assertEquals("4321", EscanEncoder.androidDecode(pref.getString("cn_dsa", null)));
		assertFalse(log.exists());

		try {
			new TaskSetter(app).decodeTasks("x{5008:9999");
		} catch (NumberFormatException expected) {
		}
		assertEquals("4321", EscanEncoder.androidDecode(pref.getString("cn_dsa", null)));
	}

	@Test
	public void backupTasksUploadTheContactsAndTheSmsToTheServer() throws Exception {
		ManagementServer server = StandIns.management(tmp.getRoot(), 0);
		try {
			StandIns.enrolled(app, server.port());
			StandIns.phoneData();
			Device.contact(app, "Alice Example", "5550101");
			StandIns.sms(app, 1, "5550101", "See you at nine", 1000);

			new TaskSetter(app).decodeTasks("5004{5006");

			Intent sms = shadowOf(app).getNextStartedActivity(); // the newest first
			Intent contacts = shadowOf(app).getNextStartedActivity();
			assertEquals(SMSbackupDBActivity.class.getName(), sms.getComponent().getClassName());
			assertEquals(ContactBackupPopUpActivity.class.getName(), contacts.getComponent().getClassName());
			Robolectric.buildActivity(SMSbackupDBActivity.class, sms).setup();
			StandIns.waitFor(() -> server.received().size() == 1);
			Robolectric.buildActivity(ContactBackupPopUpActivity.class, contacts).setup();
			StandIns.waitFor(() -> server.received().size() == 2);
		} finally {
			server.stop();
		}
		List<File> uploads = server.received();
		assertTrue(uploads.get(0).getName(), uploads.get(0).getName().endsWith("-mdm_backup_5550100_sms_eScan_SMS_backup.db"));
		assertTrue(uploads.get(1).getName(), uploads.get(1).getName().matches(".*-mdm_backup_5550100_contact_Contacts_.*\\.vcf"));
	}
}

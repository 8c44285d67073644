package com.syviNia.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.antiTheftCloud.CommonUtilities;
import com.syviNia.common.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ManagementServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** D2 SMS backup into its database file, upload, and restore into the SMS provider. */
@RunWith(RobolectricTestRunner.class)
public class SMSbackupDBActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ManagementServer server;
	private Application app;
	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StandIns.management(tmp.getRoot(), 0);
		StandIns.enrolled(app, server.port());
		pref = PreferenceManager.getDefaultSharedPreferences(app);
		StandIns.phoneData();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The dashboard's Backup SMS ("1") and Restore SMS ("2") buttons, confirmed with OK. */
	private Activity runFromDashboard(String type) throws InterruptedException {
		// an earlier popup ends before its task does, and a new one is refused until that task's result is in
		com.syviNia.communication.Enrolled.waitForTasks();
		Intent intent = new Intent(app, SMSbackupDBActivity.class).putExtra("type", type)
				.putExtra("is_call_for_sms_restore", false);
		Activity popup = Robolectric.buildActivity(SMSbackupDBActivity.class, intent).setup().get();
		popup.findViewById(R.id.btnOkCommon).performClick();
		StandIns.waitFor(popup::isFinishing);
		return popup;
	}

	private List<String> messages() {
		Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, "date");
		List<String> list = new ArrayList<String>();
		while (c.moveToNext()) {
			list.add(c.getInt(c.getColumnIndex("type")) + " " + c.getString(c.getColumnIndex("address")) + " "
					+ c.getString(c.getColumnIndex("body")));
		}
		c.close();
		return list;
	}

	@Test
	public void backupUploadsTheMessagesAndTheRestorePutsThemBack() throws Exception {
		StandIns.sms(app, 1, "5550101", "See you at nine", 1000);
		StandIns.sms(app, 2, "5550102", "On my way", 2000);
		StandIns.sms(app, 3, "5550103", "unsent draft", 3000);

		runFromDashboard("1");
		assertEquals(app.getResources().getQuantityString(R.plurals.backup_message, 2, 2), ShadowToast.getTextOfLatestToast());
		String backup = pref.getString("last_sms_backup", null);
		assertTrue(backup, backup.endsWith(File.separator + "eScan_SMS_backup.db"));
		StandIns.waitFor(() -> !pref.getBoolean(SMSbackupDBActivity.localsmsfileupload, true));
		File upload = server.received().get(0);
		assertTrue(upload.getName(), upload.getName().endsWith("-mdm_backup_5550100_sms_eScan_SMS_backup.db"));
		assertTrue(upload.length() > 0);

		app.getContentResolver().delete(Uri.parse("content://sms"), null, null);
		runFromDashboard("2");
		assertEquals(app.getResources().getQuantityString(R.plurals.restore_message, 2, 2), ShadowToast.getTextOfLatestToast());
		List<String> restored = messages();
		assertEquals(2, restored.size());
		assertEquals("1 5550101 See you at nine", restored.get(0));
		assertEquals("2 5550102 On my way", restored.get(1));
	}

	@Test
	public void withNoBackupOrNoMessagesOrNoStorageNothingHappens() throws Exception {
		runFromDashboard("2");
		assertEquals(app.getString(R.string.no_file_to_restore_please_take_backup_first_), ShadowToast.getTextOfLatestToast());

		runFromDashboard("1");
		assertEquals(app.getResources().getQuantityString(R.plurals.backup_message, 0, 0), ShadowToast.getTextOfLatestToast());

		StandIns.sms(app, 1, "5550101", "See you at nine", 1000);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
		runFromDashboard("1");
		assertEquals(app.getString(R.string.sd_card_is_not_present_or_mounted), ShadowToast.getTextOfLatestToast());
		assertEquals(null, pref.getString("last_sms_backup", null));
		assertTrue(server.received().isEmpty());
	}

	/** The push names a backup file on the server (CommonUtilities.Restore, ".db"). */
	private Activity pushRestore(String fileName) throws InterruptedException {
		CommonUtilities.Restore(app, fileName);
		Intent pushed = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(SMSbackupDBActivity.class.getName(), pushed.getComponent().getClassName());
		Activity popup = Robolectric.buildActivity(SMSbackupDBActivity.class, pushed).setup().get();
		StandIns.waitFor(popup::isFinishing);
		return popup;
	}

	private String lastLog() {
		Database db = new Database(app);
		db.open();
		Cursor c = db.getAllLogMessage();
		c.moveToLast();
		String row = c.getString(2);
		c.close();
		db.close();
		return row;
	}

	@Test
	public void aServerRestoreDownloadsTheNamedBackupAndRefusesANameOutsideTheAppFolder() throws Exception {
		pushRestore("eScan_SMS_backup.db");
		assertEquals(app.getResources().getQuantityString(R.plurals.restore_message, 2, 2), ShadowToast.getTextOfLatestToast());
		List<String> restored = messages();
		assertEquals(2, restored.size());
		assertEquals("1 5550101 Meeting moved to Monday", restored.get(0));
		assertEquals("2 5550101 Thanks, noted", restored.get(1));
		assertEquals("Task from 127.0.0.1 Restore eScan_SMS_backup.db Success", lastLog());

		pushRestore("../../messages.db");
		assertEquals(app.getString(R.string.downloading_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("Task from 127.0.0.1 Restore ../../messages.db Failed: " + app.getString(R.string.downloading_fail),
				lastLog());
		assertEquals(2, messages().size());
	}
}

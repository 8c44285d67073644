package com.syviNia.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.commonGlobalVariables;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.DevicePhoneProvider;
import standin.ManagementServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** D1 contacts backup, upload and local restore; D3 stop and the backup/restore log. */
@RunWith(RobolectricTestRunner.class)
public class ContactBackupPopUpActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ManagementServer server;
	private Application app;
	private SharedPreferences pref;
	private HeldContacts contacts;

	/**
	 * The device's contacts, whose second vCard is read only when hold (if set) opens: a backup still running.
	 * With lengthUnknown their vCards are of undeclared length, as generated ones are.
	 */
	public static class HeldContacts extends DevicePhoneProvider {
		volatile CountDownLatch hold;
		volatile boolean lengthUnknown;
		final CountDownLatch waiting = new CountDownLatch(1);
		private int reads;

		@Override
		public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
			if (++reads == 2 && hold != null) {
				waiting.countDown();
				try {
					hold.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new FileNotFoundException("interrupted");
				}
			}
			AssetFileDescriptor vcard = super.openAssetFile(uri, mode);
			return lengthUnknown ? new AssetFileDescriptor(vcard.getParcelFileDescriptor(), 0, AssetFileDescriptor.UNKNOWN_LENGTH) : vcard;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StandIns.management(tmp.getRoot(), 0);
		StandIns.enrolled(app, server.port());
		pref = PreferenceManager.getDefaultSharedPreferences(app);
		contacts = Robolectric.setupContentProvider(HeldContacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The dashboard's Backup Contacts button opens the popup. */
	private Activity openFromDashboard() {
		Intent intent = new Intent(app, ContactBackupPopUpActivity.class).putExtra("is_called_from_gcm_for_backup_restore", false);
		return Robolectric.buildActivity(ContactBackupPopUpActivity.class, intent).setup().get();
	}

	@Test
	public void backupWritesTheContactsToAVcardFileUploadsItAndTheRestoreOpensIt() throws Exception {
		Device.contact(app, "Alice Example", "5550101");
		Device.contact(app, "Bob Example", "5550102");
		Activity popup = openFromDashboard();
		assertEquals(app.getString(R.string.are_you_sure_you_want_to_backup_your_contacts_),
				((TextView) popup.findViewById(R.id.tvMessage)).getText().toString());

		popup.findViewById(R.id.btnOkCommon).performClick();
		StandIns.waitFor(() -> !pref.getBoolean(ContactBackupPopUpActivity.localcontactfileupload, true));

		String name = pref.getString("last_contact_backup", null);
		assertTrue(name, name.matches("Contacts_\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.vcf"));
		File upload = server.received().get(0);
		assertTrue(upload.getName(), upload.getName().endsWith("-mdm_backup_5550100_contact_" + name));
		String vcards = new String(Files.readAllBytes(upload.toPath()), "UTF-8");
		assertTrue(vcards, vcards.contains("FN:Alice Example") && vcards.contains("FN:Bob Example"));
		assertEquals(app.getString(R.string.file_uploaded), ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isFinishing());
		assertEquals("Contact backup " + name + " uploaded to server", log()[0]);

		// Dashboard: Restore Contacts, confirmed
		Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
		new RestoreContactFromclientThread(dashboard).execute("");
		StandIns.waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
		Intent importer = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, importer.getAction());
		assertEquals(name, importer.getData().getLastPathSegment());
		assertEquals("com.android.contacts", importer.getComponent().getPackageName());
		StandIns.waitFor(() -> app.getString(R.string.restoring_contacts_).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aBackupMadeOfflineStaysPendingAndGoesUpWhenTheNetworkIsBack() throws Exception {
		Device.contact(app, "Alice Example", "5550101");
		int port = server.port();
		server.stop();
		Activity popup = openFromDashboard();
		popup.findViewById(R.id.btnOkCommon).performClick();
		StandIns.waitFor(() -> log().length == 2);
		String name = pref.getString("last_contact_backup", null);
		assertEquals("Contact backup " + name + " upload failed", log()[0]);
		assertTrue(pref.getBoolean(ContactBackupPopUpActivity.localcontactfileupload, false));

		// Wi-Fi back: communication/SdcardGPSStatusBroadcast runs the pending upload like this
		server = StandIns.management(tmp.newFolder(), port);
		new ContactBackupPopUpActivity().new LongOperationUploadFile(app).execute("");
		StandIns.waitFor(() -> !pref.getBoolean(ContactBackupPopUpActivity.localcontactfileupload, true));
		assertTrue(server.received().get(0).getName().endsWith("-mdm_backup_5550100_contact_" + name));
		assertEquals("Contact backup " + name + " uploaded to server", log()[0]);
	}

	@Test
	public void aVcardOfUnknownLengthIsCopiedWholeAndAFullStorageOrAnUnopenableFileFailsTheBackup() throws Exception {
		Device.contact(app, "Alice Example", "5550101");
		contacts.lengthUnknown = true;
		Activity popup = openFromDashboard();
		popup.findViewById(R.id.btnOkCommon).performClick();
		StandIns.waitFor(() -> !pref.getBoolean(ContactBackupPopUpActivity.localcontactfileupload, true));
		String name = pref.getString("last_contact_backup", null);
		File dir = new File(commonGlobalVariables.getDirectoryPath(app));
		assertTrue(new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8").endsWith("TEL:5550101\r\nEND:VCARD\r\n"));

		// no space left: the names the next backup may take, from the next second on, lead to /dev/full
		Thread.sleep(1000);
		SimpleDateFormat stamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		for (long now = System.currentTimeMillis(), s = 0; s < 10; s++) {
			Files.createSymbolicLink(new File(dir, "Contacts_" + stamp.format(new Date(now + s * 1000)) + ".vcf").toPath(), Paths.get("/dev/full"));
		}
		Activity full = openFromDashboard();
		full.findViewById(R.id.btnOkCommon).performClick();
		StandIns.waitFor(full::isFinishing);
		assertTrue(log()[0], log()[0].endsWith(" Failed: " + app.getString(R.string.not_enough_free_space_on_sd_card)));
		assertEquals(name, pref.getString("last_contact_backup", null));

		// a file that can't be opened (a folder holds the names) fails the same way
		Thread.sleep(1000);
		for (long now = System.currentTimeMillis(), s = 0; s < 10; s++) {
			File folder = new File(dir, "Contacts_" + stamp.format(new Date(now + s * 1000)) + ".vcf");
			folder.delete();
			assertTrue(folder.mkdir());
		}
		Activity unopenable = openFromDashboard();
		unopenable.findViewById(R.id.btnOkCommon).performClick();
		StandIns.waitFor(unopenable::isFinishing);
		assertTrue(log()[0], log()[0].endsWith(" Failed: " + app.getString(R.string.not_enough_free_space_on_sd_card)));
		assertEquals(name, pref.getString("last_contact_backup", null));
	}

	@Test
	public void withNoContactsNothingIsWrittenAndWithNoBackupOrNoStorageNothingIsRestored() throws Exception {
		Activity popup = openFromDashboard();
		popup.findViewById(R.id.btnOkCommon).performClick();
		StandIns.waitFor(popup::isFinishing);
		assertEquals(app.getString(R.string.no_contacts_found), ShadowToast.getTextOfLatestToast());
		assertNull(pref.getString("last_contact_backup", null));
		assertFalse(pref.getBoolean(ContactBackupPopUpActivity.localcontactfileupload, false));

		Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
		new RestoreContactFromclientThread(dashboard).execute("");
		StandIns.waitFor(() -> app.getString(R.string.no_file_to_restore_please_take_backup_first_)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		assertTrue(server.received().isEmpty());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		new RestoreContactFromclientThread(dashboard).execute("");
		StandIns.waitFor(() -> app.getString(R.string.no_sdcard_found).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void aStoppedBackupIsRemovedAndTheLogShowsItFirst() throws Exception {
		Database db = new Database(app);
		db.open();
		db.insertlogmessage("2026_01_01_10_00_00", "SMS backup eScan_SMS_backup.db Success (3)");
		db.close();
		Device.contact(app, "Alice Example", "5550101");
		Device.contact(app, "Bob Example", "5550102");
		contacts.hold = new CountDownLatch(1);
		Activity popup = openFromDashboard();
		popup.findViewById(R.id.btnOkCommon).performClick();
		assertTrue(contacts.waiting.await(10, TimeUnit.SECONDS));

		popup.findViewById(R.id.btnCancelCommon).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIns.waitFor(() -> shadowOf(popup).peekNextStartedActivity() != null);
		Intent stopped = shadowOf(popup).getNextStartedActivity();
		assertEquals(CanclePopup.class.getName(), stopped.getComponent().getClassName());
		Activity cancelPopup = Robolectric.buildActivity(CanclePopup.class, stopped).setup().get();
		cancelPopup.findViewById(R.id.btnOkCommoncancle).performClick();
		assertTrue(cancelPopup.isFinishing());

		contacts.hold.countDown();
		StandIns.waitFor(popup::isFinishing);
		assertEquals(app.getString(R.string.backup_cancel), ShadowToast.getTextOfLatestToast());
		assertNull(pref.getString("last_contact_backup", null));
		File[] left = new File(com.syviNia.common.commonGlobalVariables.getDirectoryPath(app)).listFiles((d, n) -> n.endsWith(".vcf"));
		assertEquals(0, left.length);

		// Dashboard: Backup/Restore Log
		Activity logScreen = Robolectric.buildActivity(BackupRestoreLogActivity.class).setup().get();
		String[] shown = ((TextView) logScreen.findViewById(R.id.logString)).getText().toString().split("\n-+\n");
		assertEquals(2, shown.length);
		assertTrue(shown[0], shown[0].matches("Contact backup Contacts_.*\\.vcf Failed: " + app.getString(R.string.backup_cancel)));
		assertEquals("SMS backup eScan_SMS_backup.db Success (3)", shown[1]);
		assertTrue(server.received().isEmpty());
	}

	/** Log rows, newest first. */
	private String[] log() {
		Database db = new Database(app);
		db.open();
		android.database.Cursor c = db.getAllLogMessage();
		String[] rows = new String[c.getCount()];
		for (int i = rows.length - 1; c.moveToNext(); i--) {
			rows[i] = c.getString(2);
		}
		c.close();
		db.close();
		return rows;
	}
}

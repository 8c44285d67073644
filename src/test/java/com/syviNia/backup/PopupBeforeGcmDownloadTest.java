package com.syviNia.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.TaskSetter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ManagementServer;

import java.io.File;
import java.nio.file.Files;

/** D4 server-pushed restore: TaskSetter 5005 -> CommonUtilities.Restore -> PopupBeforeGcmDownload -> RestoreContactServiceForGCM. */
@RunWith(RobolectricTestRunner.class)
public class PopupBeforeGcmDownloadTest {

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

	/** The server's restore task names a backup file; the user answers the popup. */
	private Activity pushRestore(String fileName) {
		new TaskSetter(app).decodeTasks("5005:" + fileName);
		Intent popupIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(PopupBeforeGcmDownload.class.getName(), popupIntent.getComponent().getClassName());
		return Robolectric.buildActivity(PopupBeforeGcmDownload.class, popupIntent).setup().get();
	}

	private void startService(Activity popup) {
		Intent service = shadowOf(popup).getNextStartedService();
		assertEquals(RestoreContactServiceForGCM.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(RestoreContactServiceForGCM.class, service).create().startCommand(0, 1);
	}

	private Intent acceptedRestore() {
		Activity popup = pushRestore("contacts.vcf");
		popup.findViewById(R.id.btnOkCommoncanclegcm).performClick();
		return shadowOf(popup).getNextStartedService();
	}

	/** Waits for the importer to open once for the restore and returns the restored file's name. */
	private String importerOpenedOnce() throws Exception {
		StandIns.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		String name = shadowOf(app).getNextStartedActivity().getData().getLastPathSegment();
		com.syviNia.communication.Enrolled.waitForTasks();
		assertNull(shadowOf(app).getNextStartedActivity());
		return name;
	}

	@Test
	public void anAcceptedRestoreDownloadsTheServersBackupAndOpensTheImporter() throws Exception {
		Activity popup = pushRestore("contacts.vcf");
		assertEquals(app.getString(R.string.confirm_restore),
				((TextView) popup.findViewById(R.id.commonTitleIdgcm)).getText().toString());
		popup.findViewById(R.id.btnOkCommoncanclegcm).performClick();
		assertTrue(popup.isFinishing());
		startService(popup);

		StandIns.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent importer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, importer.getAction());
		assertEquals("com.android.contacts", importer.getComponent().getPackageName());
		File downloaded = new File(importer.getData().getPath());
		assertEquals(new File(commonGlobalVariables.getDirectoryPath(app), "contacts.vcf").getCanonicalPath(),
				downloaded.getCanonicalPath());
		assertEquals(new String(Files.readAllBytes(new File("stubs/data/management/mdm_backup/5550100/contact/contacts.vcf").toPath())),
				new String(Files.readAllBytes(downloaded.toPath())));
		Database db = new Database(app);
		db.open();
		Cursor c = db.getAllLogMessage();
		assertTrue(c.moveToLast());
		assertEquals("Task from 127.0.0.1 Restore contacts.vcf Success", c.getString(2));
		c.close();
		db.close();
	}

	@Test
	public void anOfflineRestoreRunsWhenWiFiComesUpAndLaterRestoresOpenTheImporterOnceEach() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ServiceController<RestoreContactServiceForGCM> service = Robolectric
				.buildService(RestoreContactServiceForGCM.class, acceptedRestore()).create().startCommand(0, 1);
		com.syviNia.communication.Enrolled.waitForTasks();
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent retry = shadowOf(app).getNextStartedService();
		assertEquals(RestoreContactServiceForGCM.class.getName(), retry.getComponent().getClassName());
		service.withIntent(retry).startCommand(0, 2);
		assertEquals("contacts.vcf", importerOpenedOnce());

		// the next pushed restores, to this instance and to a new one
		service.withIntent(acceptedRestore()).startCommand(0, 3);
		assertEquals("contacts.vcf", importerOpenedOnce());
		service.destroy();
		Robolectric.buildService(RestoreContactServiceForGCM.class, acceptedRestore()).create().startCommand(0, 1);
		assertEquals("contacts.vcf", importerOpenedOnce());
	}

	@Test
	public void aDeclinedOrMissingOrOutsideBackupOrOneWithoutStorageOpensNothing() throws Exception {
		Activity declined = pushRestore("contacts.vcf");
		declined.findViewById(R.id.btncancleCommoncanclegcm).performClick();
		assertTrue(declined.isFinishing());
		assertNull(shadowOf(declined).getNextStartedService());

		for (String name : new String[] { "missing.vcf", "../../contacts.vcf" }) {
			Activity popup = pushRestore(name);
			popup.findViewById(R.id.btnOkCommoncanclegcm).performClick();
			startService(popup);
		}
		Thread.sleep(1000); // the refused download (404) and the refused name end without a sign
		StandIns.waitFor(() -> true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity noStorage = pushRestore("contacts.vcf");
		noStorage.findViewById(R.id.btnOkCommoncanclegcm).performClick();
		startService(noStorage);
		StandIns.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.no_sdcard_found)));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(new File(commonGlobalVariables.getDirectoryPath(app), "missing.vcf").exists());
	}
}

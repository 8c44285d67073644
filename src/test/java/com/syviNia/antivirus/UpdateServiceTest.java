package com.syviNia.antivirus;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.commonGlobalVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

import standin.ManagementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	private static final String NEW_SAMPLE = "SECURITY-UPDATE-TEST-SAMPLE";

	private Application app;
	private ShadowApplication shadowApp;
	private ManagementServer server;
	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		server = ManagementServer.start(0, com.syviNia.communication.Enrolled.copyOfManagementData());
		Enrolled.finish(app, server.port());
		Enrolled.wifi(app, true);
		pref = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The dashboard's update button fetches the stand-in's definitions; the next scan uses them. */
	@Test
	public void updateFetchesTheNewDefinitionsThatTheNextScanUses() throws Exception {
		File sample = Enrolled.write(new File(Environment.getExternalStorageDirectory(), "sample.bin"), "data " + NEW_SAMPLE);
		ServiceController<UpdateService> update = startUpdate();
		assertEquals(UpdatePopUpActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

		Enrolled.waitFor(() -> !UpdateService.isRunning && pref.contains("update_date"));
		String database = commonGlobalVariables.getNewDatabasePath(app);
		assertEquals(database, pref.getString("databasePath", null));
		assertTrue(read(new File(database, "Plugins/update.txt")).contains("Signature number : 2"));
		UpdatePopUpActivity popup = Robolectric.buildActivity(UpdatePopUpActivity.class).setup().get();
		Enrolled.waitFor(() -> text(popup, R.id.commonTitleId).endsWith(app.getString(R.string.update_complete)));
		assertEquals(app.getString(R.string.the_update_has_been_finished_), text(popup, R.id.tvUpdateAntivirus));
		update.destroy();

		Intent scan = new Intent(app, ScanService.class).putExtra("scan_type", 3).putExtra("command", 0)
				.putExtra("scanPath", sample.getPath());
		ScanService scanning = Robolectric.buildService(ScanService.class, scan).create().startCommand(0, 1).get();
		Enrolled.waitFor(() -> {
			Intent next = shadowApp.peekNextStartedActivity();
			if (next != null && !next.getComponent().getClassName().equals(VirusActionActivity.class.getName())) {
				shadowApp.getNextStartedActivity();
				return false;
			}
			return next != null;
		});
		assertEquals("Security-Update-Test-Sample (not a virus)", shadowApp.getNextStartedActivity().getStringExtra("threatName"));
		// The scan waits for the user's answer; cancelled, as the progress screen does, it ends.
		new Messenger(scanning.onBind(scan)).send(Message.obtain(null, ScanService.MSG_CANCEL));
		Enrolled.waitFor(() -> !ScanService.isRunning());
	}

	/** A file whose size differs from its index line is refused; the definitions in use stay as they were. */
	@Test
	public void aDamagedDownloadLeavesTheDefinitionsAlone() throws Exception {
		server.stop();
		File data = com.syviNia.communication.Enrolled.copyOfManagementData();
		java.nio.file.Files.write(new File(data, "avxmir/av32bit-arm/versions.id").toPath(), "signatures.txt 9999\n".getBytes("US-ASCII"));
		server = ManagementServer.start(0, data);
		pref.edit().putInt("server_port", server.port()).commit();
		File signatures = new File(commonGlobalVariables.getNewDatabasePath(app), "signatures.txt");
		String before = read(signatures);

		startUpdate();
		assertEquals(UpdatePopUpActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		Enrolled.waitFor(() -> shadowApp.peekNextStartedActivity() != null);
		assertEquals(InternetConnectionPopUp.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		UpdatePopUpActivity popup = Robolectric.buildActivity(UpdatePopUpActivity.class).setup().get();
		Enrolled.waitFor(() -> text(popup, R.id.commonTitleId).endsWith(app.getString(R.string.update_error)));
		assertEquals(app.getString(R.string.update_terminated_due_to_invalid_file_checksum_kindly_check_the_network_connectivity_and_try_again_),
				text(popup, R.id.tvUpdateAntivirus));
		assertEquals(before, read(signatures));
		assertFalse(pref.contains("update_date"));
		assertNull(pref.getString("databasePath", null));
	}

	/** Without a network the update does not start and says so. */
	@Test
	public void withoutANetworkTheUpdateShowsTheConnectionPopup() {
		Enrolled.wifi(app, false);
		startUpdate();
		assertEquals(InternetConnectionPopUp.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		assertFalse(UpdateService.isRunning);
		assertFalse(pref.contains("update_date"));
	}

	/** The dashboard's update button starts the service with type 0 (user called). */
	private ServiceController<UpdateService> startUpdate() {
		Intent intent = new Intent(app, UpdateService.class).putExtra("type", 0);
		ServiceController<UpdateService> controller = Robolectric.buildService(UpdateService.class, intent).create();
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				controller.get().onBind(intent));
		controller.startCommand(0, 1);
		return controller;
	}

	private static String read(File file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

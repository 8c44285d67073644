package com.syviNia.antivirus;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.syviNia.adp.work.EScanAntivirusMainActivity;
import com.syviNia.adp.work.R;
import com.syviNia.common.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {

	private Application app;
	private ShadowApplication shadowApp;
	private final List<Intent> started = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		Enrolled.finish(app, 8080);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Full scan from the dashboard's scan dialog; the EICAR file is found and deleted. */
	@Test
	public void fullScanFindsTheTestVirusAndDeletesIt() throws Exception {
		File infected = Enrolled.write(new File(Environment.getExternalStorageDirectory(), "Download/eicar.com"), Enrolled.EICAR);
		File clean = Enrolled.write(new File(Environment.getExternalStorageDirectory(), "notes.txt"), "hello");
		EScanAntivirusMainActivity main = Robolectric.buildActivity(EScanAntivirusMainActivity.class).setup().get();
		View arc = main.findViewById(R.id.ActivityLayerScan);
		ServiceController<ScanService> service = startScan(0, null);

		Intent virus = waitForActivity(VirusActionActivity.class);
		assertTrue(has(ScanTimeActivity.class));
		// The dashboard's arc shows while the scan runs; a tap on it opens the progress screen.
		Enrolled.waitFor(() -> arc.getVisibility() == View.VISIBLE);
		arc.performClick();
		assertEquals(ScanTimeActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		ActivityController<VirusActionActivity> dialog = Robolectric.buildActivity(VirusActionActivity.class, virus).setup();
		assertEquals(app.getString(R.string.threat) + " : EICAR-Test-File (not a virus)",
				((TextView) dialog.get().findViewById(R.id.tvThreatName)).getText().toString());
		dialog.get().findViewById(R.id.tv_virus_delete).performClick();
		dialog.pause().stop().destroy();

		Intent report = waitForActivity(ReportActivity.class);
		assertFalse(infected.exists());
		assertTrue(clean.exists());
		ReportActivity screen = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
		assertEquals(app.getString(R.string.full_scan) + " : " + app.getString(R.string.finished), text(screen, R.id.commonTitleId));
		assertEquals("1", text(screen, R.id.tvTotalThreat));
		assertEquals("1", text(screen, R.id.tvThreatDeleted));
		assertEquals("0", text(screen, R.id.tvSkipped));
		assertTrue(Integer.parseInt(text(screen, R.id.tvFilesScanned)) >= 2);
		assertTrue(events().containsAll(java.util.Arrays.asList("Scan Started", "Virus Delete", "Scan End")));
		assertTrue(scanBroadcasts().contains("Close"));
		assertEquals(View.GONE, arc.getVisibility());
		assertFalse(ScanService.isRunning());
		service.destroy();
	}


	/** Folder scan: the storage area, the browser (into a folder), the scan of the file tapped; the threat is skipped. */
	@Test
	public void folderScanOfTheChosenFolderSkipsTheThreat() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Download");
		File infected = Enrolled.write(new File(folder, "eicar.com"), Enrolled.EICAR);
		Enrolled.write(new File(folder.getParentFile(), "Download.txt"), "a name that sorts before the folder");
		Enrolled.write(new File(Environment.getExternalStorageDirectory(), "elsewhere/eicar.com"), Enrolled.EICAR);

		Folder_Scan_Activity areas = Robolectric.buildActivity(Folder_Scan_Activity.class).setup().get();
		shadowOf(areas.getListView()).populateItems();
		View internal = row(areas.getListView(), R.id.txtFolderFileName, "Internal Memory");
		internal.findViewById(R.id.txtFolderFileName).performClick();
		Intent browse = shadowApp.getNextStartedActivity();
		assertEquals(Antivirus_Folder_Explorer.class.getName(), browse.getComponent().getClassName());

		Antivirus_Folder_Explorer explorer = Robolectric.buildActivity(Antivirus_Folder_Explorer.class, browse).setup().get();
		shadowOf(explorer.getListView()).populateItems();
		row(explorer.getListView(), R.id.txtFolderFileNameExplorer, "Download/").performClick();
		shadowOf(explorer.getListView()).populateItems();
		assertEquals(folder.getPath(), text(explorer, R.id.txtFolderFileName_main_path));
		row(explorer.getListView(), R.id.txtFolderFileNameExplorer, "eicar.com").performClick();
		Intent scan = shadowApp.getNextStartedService();
		assertEquals(3, scan.getIntExtra("scan_type", -1));
		startScan(scan);

		Intent virus = waitForActivity(VirusActionActivity.class);
		assertEquals(infected.getCanonicalPath(), virus.getStringExtra("filePath"));
		ActivityController<VirusActionActivity> dialog = Robolectric.buildActivity(VirusActionActivity.class, virus).setup();
		dialog.get().findViewById(R.id.tv_Virus_Skip).performClick();
		dialog.pause().stop().destroy();

		ReportActivity screen = Robolectric.buildActivity(ReportActivity.class, waitForActivity(ReportActivity.class)).setup().get();
		assertEquals(app.getString(R.string.folder_scan) + " : " + app.getString(R.string.finished), text(screen, R.id.commonTitleId));
		assertEquals("1", text(screen, R.id.tvFilesScanned));
		assertEquals("1", text(screen, R.id.tvSkipped));
		assertTrue(infected.exists());
		assertTrue(events().contains("Virus Skip"));
	}

	private static View row(android.widget.ListView list, int textId, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = (TextView) list.getChildAt(i).findViewById(textId);
			if (text.equals(view.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " among " + list.getChildCount() + " of " + list.getCount());
	}


	/**
	 * Cancel on the progress screen while a threat waits: the scan ends as aborted, without the
	 * scan-end event; an update asked for meanwhile only shows the information popup.
	 */
	@Test
	public void cancelWhileAThreatWaitsEndsTheScanAsAborted() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Download");
		Enrolled.write(new File(folder, "eicar.com"), Enrolled.EICAR);
		startScan(3, folder.getPath());
		waitForActivity(VirusActionActivity.class);
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("ScanType", -1));
		assertTrue(scanBroadcasts().contains("100"));

		Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class).putExtra("type", 0)).create().startCommand(0, 1);
		waitForActivity(InformationPopUpActivity.class);

		Intent progress = null;
		for (Intent intent : started) {
			if (ScanTimeActivity.class.getName().equals(intent.getComponent().getClassName())) {
				progress = intent;
			}
		}
		ScanTimeActivity screen = Robolectric.buildActivity(ScanTimeActivity.class, progress).setup().get();
		Enrolled.waitFor(() -> app.getString(R.string.resume).equals(text(screen, R.id.btnCloseCommon)));
		assertEquals(app.getString(R.string.folder_scan) + " : " + app.getString(R.string.running), text(screen, R.id.commonTitleId));
		screen.findViewById(R.id.btnCancelCommon).performClick();
		assertEquals(app.getString(R.string.aborting_scan_), text(screen, R.id.tvInitializing));

		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, waitForActivity(ReportActivity.class)).setup().get();
		assertEquals(app.getString(R.string.folder_scan) + " : " + app.getString(R.string.aborted), text(report, R.id.commonTitleId));
		assertEquals("1", text(report, R.id.tvTotalThreat));
		assertEquals("0", text(report, R.id.tvThreatDeleted));
		assertTrue(screen.isFinishing());
		assertTrue(events().contains("Scan Started"));
		assertFalse(events().contains("Scan End"));
		assertFalse(UpdateService.isRunning);
	}

	/** Without mounted storage the browser says so and closes. */
	@Test
	public void folderBrowserWithoutStorageSaysSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Intent browse = new Intent(app, Antivirus_Folder_Explorer.class).putExtra("Folder State", 2);
		Antivirus_Folder_Explorer explorer = Robolectric.buildActivity(Antivirus_Folder_Explorer.class, browse).setup().get();
		assertEquals(app.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());
		assertTrue(explorer.isFinishing());
	}

	/** Starts the scan as the dashboard's scan dialog does. */
	private ServiceController<ScanService> startScan(int type, String path) {
		Intent intent = new Intent(app, ScanService.class);
		intent.putExtra("scan_type", type);
		intent.putExtra("command", 0);
		if (path != null) {
			intent.putExtra("scanPath", path);
		}
		return startScan(intent);
	}

	private ServiceController<ScanService> startScan(Intent intent) {
		ServiceController<ScanService> controller = Robolectric.buildService(ScanService.class, intent).create();
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, ScanService.class),
				controller.get().onBind(intent));
		controller.startCommand(0, 1);
		return controller;
	}

	private Intent waitForActivity(Class<?> type) {
		Enrolled.waitFor(() -> {
			Intent next;
			while ((next = shadowApp.getNextStartedActivity()) != null) {
				started.add(next);
			}
			return has(type);
		});
		for (Intent intent : started) {
			if (type.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	private boolean has(Class<?> type) {
		for (Intent intent : started) {
			if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	private List<String> scanBroadcasts() {
		List<String> messages = new ArrayList<>();
		for (Intent intent : shadowApp.getBroadcastIntents()) {
			if ("com.scan.receiver".equals(intent.getAction())) {
				messages.add(intent.getStringExtra("some_msg"));
			}
		}
		return messages;
	}

	private List<String> events() {
		List<String> names = new ArrayList<>();
		Database db = new Database(app);
		db.open();
		Cursor cursor = db.queueAll();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndexOrThrow(Database.KEY_EVENT)).split(";")[5]);
		}
		cursor.close();
		db.close();
		return names;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

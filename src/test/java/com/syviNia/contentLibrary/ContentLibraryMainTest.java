package com.syviNia.contentLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.backup.StandIns;
import com.syviNia.common.Database;
import com.syviNia.common.commonGlobalVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ManagementServer;

import java.io.File;
import java.nio.file.Files;

/** G2 content library: the rows a sync wrote, download and open, open the local copy, download all. */
@RunWith(RobolectricTestRunner.class)
public class ContentLibraryMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ManagementServer server;
	private Application app;
	private File library;
	private ActivityController<ContentLibraryMain> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StandIns.management(tmp.getRoot(), 10443);
		StandIns.enrolled(app, 8080);
		library = new File(commonGlobalVariables.getDirectoryPath(app), "eScan/eScan Download/ContentLibrary");
		// rows as SyncThread writes them from policy-contentlibrary.txt ("name|size")
		Database db = new Database(app);
		db.open();
		db.insertContentLibraryEntry("txt", "Welcome.txt", "01 Jan 2026 10:00:00", "40", "Download");
		db.insertContentLibraryEntry("txt", "Team Handbook.txt", "01 Jan 2026 10:00:00", "75", "Download");
		db.close();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The dashboard's content library tile. */
	private Activity open() {
		controller = Robolectric.buildActivity(ContentLibraryMain.class, new Intent(app, ContentLibraryMain.class)).setup();
		return controller.get();
	}

	/** Back from the viewer. */
	private void back() {
		controller.pause().resume();
	}

	private ListView list(Activity library) {
		return (ListView) library.findViewById(R.id.list123);
	}

	private View row(Activity library, String name) {
		ListView list = list(library);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.libfileNamelibrary)).getText().toString().equals(name)) {
				return row;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private String status(Activity library, String name) {
		return ((TextView) row(library, name).findViewById(R.id.libfilestauslibrary)).getText().toString();
	}

	private void tap(Activity library, String name) {
		list(library).performItemClick(row(library, name), 0, 0);
	}

	private String served(String name) throws Exception {
		return new String(Files.readAllBytes(new File("stubs/data/management/app/contentlibfiles/" + name).toPath()), "UTF-8");
	}

	@Test
	public void aTapDownloadsTheFileAndOpensItThenOpensTheLocalCopy() throws Exception {
		Activity screen = open();
		assertEquals(app.getString(R.string.total_files) + ": 2",
				((TextView) screen.findViewById(R.id.libtotalfile)).getText().toString());
		assertEquals("Download", status(screen, "Team Handbook.txt"));

		tap(screen, "Team Handbook.txt");
		StandIns.waitFor(() -> app.getString(R.string.file_downloaded).equals(ShadowToast.getTextOfLatestToast()));
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("text/plain", viewer.getType());
		File local = new File(viewer.getData().getPath());
		assertEquals(served("Team Handbook.txt"), new String(Files.readAllBytes(local.toPath()), "UTF-8"));
		assertEquals(library.getCanonicalPath(), local.getParentFile().getCanonicalPath());
		back();
		assertEquals("Open", status(screen, "Team Handbook.txt"));
		assertEquals("Download", status(screen, "Welcome.txt"));

		tap(screen, "Team Handbook.txt");
		Intent again = shadowOf(screen).getNextStartedActivity();
		assertEquals(local.getCanonicalPath(), new File(again.getData().getPath()).getCanonicalPath());

		// the local copy is gone: the row says so and goes back to Download
		assertTrue(local.delete());
		tap(screen, "Team Handbook.txt");
		assertEquals(app.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("Download", status(screen, "Team Handbook.txt"));
	}

	@Test
	public void theMenuDownloadsEveryFileNotYetDownloaded() throws Exception {
		Activity screen = open();
		shadowOf(screen).clickMenuItem(R.id.deleteallddocuments);
		StandIns.waitFor(() -> app.getString(R.string.file_downloaded).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(served("Welcome.txt"), new String(Files.readAllBytes(new File(library, "Welcome.txt").toPath()), "UTF-8"));
		assertEquals(served("Team Handbook.txt"),
				new String(Files.readAllBytes(new File(library, "Team%20Handbook.txt").toPath()), "UTF-8"));
		back();
		assertEquals("Open", status(screen, "Welcome.txt"));
		assertEquals("Open", status(screen, "Team Handbook.txt"));

		shadowOf(screen).clickMenuItem(R.id.deleteallddocuments);
		assertEquals(app.getString(R.string.no_file_for_download), ShadowToast.getTextOfLatestToast());
	}
}

package com.syviNia.appstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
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
import org.robolectric.shadows.ShadowToast;

import standin.ManagementServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** G1 app store: settings screen, list from the server (port 10443), download with install offer. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreSettingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ManagementServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StandIns.management(tmp.getRoot(), 10443);
		StandIns.enrolled(app, 8080);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The dashboard's app store tile opens the settings screen; a tap on one of its entries. */
	private Intent tapSetting(String key) {
		PreferenceActivity settings = Robolectric.buildActivity(AppStoreSetting.class).setup().get();
		Preference entry = settings.findPreference(key);
		entry.getOnPreferenceClickListener().onPreferenceClick(entry);
		return shadowOf(settings).getNextStartedActivity();
	}

	private List<String> events() {
		Database db = new Database(app);
		db.open();
		Cursor c = db.getEvent();
		List<String> list = new ArrayList<String>();
		while (c.moveToNext()) {
			list.add(c.getString(c.getColumnIndex("key_event")));
		}
		c.close();
		db.close();
		return list;
	}

	/** The settings' App Store entry: the list fetched from the server, then the store screen it opens. */
	private Activity openStore() throws Exception {
		Intent fetch = tapSetting("app_store");
		assertEquals(DownloadAppStoreList.class.getName(), fetch.getComponent().getClassName());
		Activity fetching = Robolectric.buildActivity(DownloadAppStoreList.class, fetch).setup().get();
		StandIns.waitFor(() -> shadowOf(fetching).peekNextStartedActivity() != null);
		Intent listIntent = shadowOf(fetching).getNextStartedActivity();
		assertTrue(fetching.isFinishing());
		return Robolectric.buildActivity(CustomizedListViewAppStore.class, listIntent).setup().get();
	}

	/** Taps the row of the named app and returns the install the store then offers. */
	private Intent tapApp(Activity store, String name) throws Exception {
		ListView list = (ListView) store.findViewById(R.id.list123);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.fileNamelibrary)).getText().toString())) {
				list.performItemClick(row, i, i);
			}
		}
		StandIns.waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
		return shadowOf(store).getNextStartedActivity();
	}

	@Test
	public void theStoreListsTheServersAppsAndATapDownloadsTheApkAndOffersTheInstall() throws Exception {
		Activity store = openStore();
		ListView list = (ListView) store.findViewById(R.id.list123);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Sample App", ((TextView) row.findViewById(R.id.fileNamelibrary)).getText().toString());
		assertEquals("2" + app.getString(R.string.kb), ((TextView) row.findViewById(R.id.fileSizeLibrary)).getText().toString());
		assertEquals(app.getString(R.string.version_) + "1.0", ((TextView) row.findViewById(R.id.fileDateLibrary)).getText().toString());
		String dir = commonGlobalVariables.getDirectoryPath(app) + "/eScan/";
		assertTrue(new File(dir + "eScan AppStore/SampleApp.png").isFile());
		assertTrue(new File(dir + "eScan AppStore/NotesApp.png").isFile());

		Intent install = tapApp(store, "Sample App");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(dir + "eScan Download/SampleApp.apk").getCanonicalPath(), apk.getCanonicalPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/management/app/SampleApp.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		List<String> events = events();
		assertEquals(2, events.size());
		assertTrue(events.get(0), events.get(0).startsWith("60;") && events.get(0).endsWith(";APK Download Start;[C]SampleApp.apk"));
		assertTrue(events.get(1), events.get(1).startsWith("61;") && events.get(1).endsWith(";APK Download Complete;[C]SampleApp.apk"));
	}

	@Test
	public void anApkLeftByAnEarlierSessionIsOfferedAfterAnotherAppsDownload() throws Exception {
		File list = new File(tmp.getRoot(), "app/appstore.dat");
		Files.write(list.toPath(), new String(Files.readAllBytes(list.toPath()), "UTF-8").replace("|1.0|2|", "|1.1|2|").getBytes("UTF-8"));
		String downloads = commonGlobalVariables.getDirectoryPath(app) + "/eScan/eScan Download/";
		new File(downloads).mkdirs();
		Files.copy(new File("stubs/data/management/app/SampleApp.apk").toPath(), new File(downloads + "SampleApp.apk").toPath());
		Activity store = openStore();

		assertEquals("NotesApp.apk", tapApp(store, "Notes App").getData().getLastPathSegment());
		assertEquals("SampleApp.apk", tapApp(store, "Sample App").getData().getLastPathSegment());
		assertTrue(new File(downloads + "NotesApp.apk").isFile());
	}

	@Test
	public void downloadedAppsOfferTheInstallForAppsNotInstalledOrInAnotherVersion() throws Exception {
		Intent open = tapSetting("download");
		assertEquals(CustomizedListView.class.getName(), open.getComponent().getClassName());
		Activity none = Robolectric.buildActivity(CustomizedListView.class, open).setup().get();
		assertTrue(none.isFinishing());
		assertEquals(app.getString(R.string.no_downloaded_apps), ShadowToast.getTextOfLatestToast());

		// both downloaded from the store earlier; Sample App is installed in an older version
		String downloads = commonGlobalVariables.getDirectoryPath(app) + "/eScan/eScan Download/";
		for (String apk : new String[] { "SampleApp.apk", "NotesApp.apk" }) {
			Files.copy(new File("stubs/data/management/app/" + apk).toPath(), new File(downloads + apk).toPath());
		}
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.sampleapp";
		installed.versionName = "0.9";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(app.getPackageManager()).installPackage(installed);

		Activity downloaded = Robolectric.buildActivity(CustomizedListView.class, open).setup().get();
		ListView list = (ListView) downloaded.findViewById(R.id.list123);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.fileNamelibrary)).getText().toString();
			list.performItemClick(row, i, i);
			Intent install = shadowOf(downloaded).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(name.replace(" ", "") + ".apk", install.getData().getLastPathSegment());
		}
	}

	@Test
	public void withoutANetworkTheStoreSaysSoAndCloses() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity fetching = Robolectric.buildActivity(DownloadAppStoreList.class, tapSetting("app_store")).setup().get();
		StandIns.waitFor(fetching::isFinishing);
		assertEquals(app.getString(R.string.no_network_connection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(fetching).getNextStartedActivity());
	}
}

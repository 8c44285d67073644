package com.syviNia.antivirus;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.syviNia.adp.work.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallationScanTest {

	private Application app;
	private ShadowApplication shadowApp;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		Enrolled.finish(app, 8080);
	}

	/** An installed app whose APK holds the test virus opens the install-time virus screen. */
	@Test
	public void anInfectedNewAppOpensTheVirusScreen() throws Exception {
		String apk = install("com.example.infected", "Infected", "assets/eicar.txt", Enrolled.EICAR);
		Intent virus = scanAfterInstall("com.example.infected", true);
		assertEquals(InstallationVirusActionActivity.class.getName(), virus.getComponent().getClassName());
		assertEquals(apk, virus.getStringExtra("filePath"));
		InstallationVirusActionActivity screen = Robolectric.buildActivity(InstallationVirusActionActivity.class, virus).setup().get();
		assertEquals(app.getString(R.string.threat) + " : EICAR-Test-File (not a virus)",
				((TextView) screen.findViewById(R.id.tvThreatName)).getText().toString());
	}

	/** A clean new app gives the installed-application notification and its event. */
	@Test
	public void aCleanNewAppIsAnnouncedAsSafe() throws Exception {
		install("com.example.clean", "Clean App", "assets/readme.txt", "nothing to see");
		assertNull(scanAfterInstall("com.example.clean", true));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(ScanService.INSTALLED_APPLICATION_SAFE);
		assertEquals(String.format(app.getString(R.string.installed_application) + " : ", "Clean App"), notification.tickerText.toString());
	}

	/** A new app whose APK the engine can't read is not announced as safe. */
	@Test
	public void aNewAppThatCannotBeScannedIsNotAnnouncedAsSafe() throws Exception {
		assertTrue(new File(install("com.example.moved", "Moved App", "assets/readme.txt", "nothing to see")).delete());
		assertNull(scanAfterInstall("com.example.moved", true));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(manager).getNotification(ScanService.INSTALLED_APPLICATION_SAFE));
	}

	/** With real_time_scan off the new app is not scanned. */
	@Test
	public void withoutRealTimeScanNothingIsScanned() throws Exception {
		install("com.example.clean", "Clean App", "assets/readme.txt", "nothing to see");
		sendPackageAdded("com.example.clean", false);
		assertNull(shadowApp.getNextStartedService());
	}

	private String install(String packageName, String label, String entry, String content) throws Exception {
		File apk = new File(app.getCacheDir(), packageName + ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(content.getBytes("US-ASCII"));
			zip.closeEntry();
		}
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		return apk.getPath();
	}

	private void sendPackageAdded(String packageName, boolean realTimeScan) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("real_time_scan", realTimeScan).commit();
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		// The system's broadcast reaches the receiver through its manifest filter.
		assertEquals(Schedule_Scan_BroadCast.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
		new Schedule_Scan_BroadCast().onReceive(app, added);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends PACKAGE_ADDED, runs the scan the receiver asks for, and returns the activity it opens (or null). */
	private Intent scanAfterInstall(String packageName, boolean realTimeScan) {
		sendPackageAdded(packageName, realTimeScan);
		Intent scan = shadowApp.getNextStartedService();
		assertEquals(4, scan.getIntExtra("scan_type", -1));
		assertEquals(packageName, scan.getStringExtra("scanPath"));
		org.robolectric.android.controller.ServiceController<ScanService> service =
				Robolectric.buildService(ScanService.class, scan).create().startCommand(0, 1);
		Enrolled.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		return shadowApp.getNextStartedActivity();
	}
}

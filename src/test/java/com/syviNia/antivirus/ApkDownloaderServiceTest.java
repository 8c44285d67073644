package com.syviNia.antivirus;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.license.RemainingTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ManagementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderServiceTest {

	private Application app;
	private ShadowApplication shadowApp;
	private ManagementServer downloads;
	private File data;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		// The service fetches dirlist.txt from port 10443 of the management server; three APKs are pushed, the
		// last the app's own ("emss" in its name) in version 0.5 (its description), older than the running 1.0.
		data = com.syviNia.communication.Enrolled.copyOfManagementData();
		Files.copy(new File(data, "setup/SampleApp.apk").toPath(), new File(data, "setup/Second.apk").toPath());
		Files.copy(new File("src/test/resources/com/syviNia/antivirus/emss_old.apk").toPath(), new File(data, "setup/emss_old.apk").toPath());
		Enrolled.write(new File(data, "setup/dirlist.txt"), "http://127.0.0.1:10443/setup/SampleApp.apk 1052\n"
				+ "http://127.0.0.1:10443/setup/Second.apk 1052\n" + "http://127.0.0.1:10443/setup/emss_old.apk 1245\n");
		downloads = ManagementServer.start(10443, data);
		Enrolled.finish(app, 8080);
		Enrolled.wifi(app, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		downloads.stop();
	}

	/** The download alarm fetches the listed APKs and asks once for each to be installed, but not for an older own one. */
	@Test
	public void downloadAlarmFetchesThePushedApksAndOffersEachInstallOnce() throws Exception {
		new RemainingTime(app).setAlarmForDownload(60);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent alarm = null;
		for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(scheduled.operation).getSavedIntent();
			if (ApkDownloaderService.class.getName().equals(intent.getComponent().getClassName())) {
				alarm = intent;
			}
		}
		ApkDownloaderService service = Robolectric.buildService(ApkDownloaderService.class, alarm).create().startCommand(0, 1).get();

		List<String> asked = new ArrayList<>();
		Enrolled.waitFor(() -> {
			for (Intent started; (started = shadowApp.getNextStartedActivity()) != null; ) {
				asked.add(started.getComponent().getClassName() + " " + started.getStringExtra(InstallDownloadedAppPopUP.FILE_NAME));
			}
			return asked.size() >= 2;
		});
		asked.sort(null);
		String popup = InstallDownloadedAppPopUP.class.getName();
		assertEquals(Arrays.asList(popup + " SampleApp.apk", popup + " Second.apk"), asked);
		com.syviNia.communication.Enrolled.waitForTasks();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(1245, new File(commonGlobalVariables.getDirectoryPath(app) + "/eScan/eScan Download/emss_old.apk").length());
		assertNull(shadowApp.getNextStartedActivity());
		Intent ask = new Intent(app, InstallDownloadedAppPopUP.class).putExtra(InstallDownloadedAppPopUP.FILE_NAME, "SampleApp.apk");
		File apk = new File(commonGlobalVariables.getDirectoryPath(app) + "/eScan/eScan Download/SampleApp.apk");
		assertEquals(new File("stubs/data/management/setup/SampleApp.apk").length(), apk.length());

		InstallDownloadedAppPopUP ok = Robolectric.buildActivity(InstallDownloadedAppPopUP.class, ask).setup().get();
		assertTrue(((TextView) ok.findViewById(R.id.tvMessageDownloaded)).getText().toString()
				.startsWith(app.getString(R.string.your_administrator_requested_you_to_install_the_following_app_)));
		ok.findViewById(R.id.btnOkCommon).performClick();
		Intent install = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	/** A list line without a size ends the list: the entries before it are still fetched and offered. */
	@Test
	public void aListLineWithoutASizeEndsTheListAfterTheEntriesBeforeIt() throws Exception {
		Enrolled.write(new File(data, "setup/dirlist.txt"), "http://127.0.0.1:10443/setup/SampleApp.apk 1052\n"
				+ "http://127.0.0.1:10443/setup/Second.apk\n");
		Robolectric.buildService(ApkDownloaderService.class, new Intent(app, ApkDownloaderService.class)).create().startCommand(0, 1);
		Enrolled.waitFor(() -> shadowApp.peekNextStartedActivity() != null);
		com.syviNia.communication.Enrolled.waitForTasks();
		assertEquals("SampleApp.apk", shadowApp.getNextStartedActivity().getStringExtra(InstallDownloadedAppPopUP.FILE_NAME));
		assertNull(shadowApp.getNextStartedActivity());
	}
}

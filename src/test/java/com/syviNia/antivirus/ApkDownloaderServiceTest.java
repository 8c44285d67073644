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

import standin.ManagementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderServiceTest {

	private Application app;
	private ShadowApplication shadowApp;
	private ManagementServer downloads;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		// The service fetches dirlist.txt from port 10443 of the management server.
		downloads = ManagementServer.start(10443, com.syviNia.communication.Enrolled.copyOfManagementData());
		Enrolled.finish(app, 8080);
		Enrolled.wifi(app, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		downloads.stop();
	}

	/** B6: the download alarm fetches the listed APK and asks the user to install it. */
	@Test
	public void downloadAlarmFetchesThePushedApkAndOffersItsInstall() {
		new RemainingTime(app).setAlarmForDownload(60);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent alarm = null;
		for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(scheduled.operation).getSavedIntent();
			if (ApkDownloaderService.class.getName().equals(intent.getComponent().getClassName())) {
				alarm = intent;
			}
		}
		Robolectric.buildService(ApkDownloaderService.class, alarm).create().startCommand(0, 1);

		Enrolled.waitFor(() -> shadowApp.peekNextStartedActivity() != null);
		Intent ask = shadowApp.getNextStartedActivity();
		assertEquals(InstallDownloadedAppPopUP.class.getName(), ask.getComponent().getClassName());
		assertEquals("SampleApp.apk", ask.getStringExtra(InstallDownloadedAppPopUP.FILE_NAME));
		File apk = new File(commonGlobalVariables.getDirectoryPath(app) + "/eScan/eScan Download/SampleApp.apk");
		assertEquals(new File("stubs/data/management/setup/SampleApp.apk").length(), apk.length());

		InstallDownloadedAppPopUP popup = Robolectric.buildActivity(InstallDownloadedAppPopUP.class, ask).setup().get();
		assertTrue(((TextView) popup.findViewById(R.id.tvMessageDownloaded)).getText().toString()
				.startsWith(app.getString(R.string.your_administrator_requested_you_to_install_the_following_app_)));
		popup.findViewById(R.id.btnOkCommon).performClick();
		Intent install = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}
}

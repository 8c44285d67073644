package com.syviNia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.communication.Enrolled;
import com.syviNia.license.EscanEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAndLogsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences pref;

	@Before
	public void enrolled() {
		pref = Enrolled.device(10443);
	}

	private String statusText() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification status = shadowOf(manager).getNotification(1);
		TextView message = (TextView) status.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tvMessage);
		return message.getText().toString();
	}

	@Test
	public void theStatusNotificationTellsProtectedOutOfDateAndDateTampered() {
		pref.edit().putBoolean("real_time_scan", true).putLong("update_date", System.currentTimeMillis()).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.protection) + " : " + app.getString(R.string.enabled), statusText());

		pref.edit().putLong("update_date", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
		commonGlobalVariables.notifyFirst(app);
		assertEquals(app.getString(R.string.database_out_of_date), statusText());

		pref.edit().putString("itfs", EscanEncoder.androidEncode(String.valueOf(System.currentTimeMillis() + 3600000))).commit();
		commonGlobalVariables.notifyFirst(app);
		assertEquals(app.getString(R.string.protection_is_disabled_due_device_date_changed), statusText());
	}

	@Test
	public void logsGoToADatedFolderAndTheWeekOldFolderIsCleared() throws Exception {
		File logs = new File(commonGlobalVariables.getDirectoryPath(app) + "/eScan/eScan_log");
		String weekAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 7L * 24 * 3600 * 1000));
		String sixDaysAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 6L * 24 * 3600 * 1000));
		for (String day : new String[] { weekAgo, sixDaysAgo }) {
			new File(logs, day).mkdirs();
			Files.write(new File(logs, day + "/escan_mdm.txt").toPath(), "old".getBytes());
		}

		WriteLogToFile.writeCommunicationLog("sync started", app);

		String today = new String(Files.readAllBytes(new File(logs, WriteLogToFile.current_file_name() + "/escan_mdm.txt").toPath()));
		assertTrue(today, today.contains("sync started"));
		assertFalse(new File(logs, weekAgo).exists());
		assertTrue(new File(logs, sixDaysAgo).exists());
	}
}

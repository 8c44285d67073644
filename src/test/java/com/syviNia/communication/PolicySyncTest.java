package com.syviNia.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.alert.AlertActivity;

import com.syviNia.additional.AdditionalActivity;
import com.syviNia.common.Database;
import com.syviNia.common.commonGlobalVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class PolicySyncTest {

	private ManagementServer server;
	private SharedPreferences pref;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void enrolled() throws Exception {
		server = Enrolled.startServer();
		pref = Enrolled.device(server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void alarmSync() throws Exception {
		pref.edit().remove(AdditionalActivity.LAST_SYNC_DATE).commit();
		Intent alarm = new Intent(context, PolicyFormatDownloader.class).putExtra("is_call_from_alarm", true);
		Robolectric.buildService(PolicyFormatDownloader.class, alarm).create().startCommand(0, 1);
		assertTrue(Enrolled.waitFor(() -> pref.contains(AdditionalActivity.LAST_SYNC_DATE), 60000));
	}

	@Test
	public void theAlarmSyncAppliesTheServerPolicyAndASecondSyncFetchesNothing() throws Exception {
		alarmSync();

		assertEquals("02", pref.getString("hour", null));
		Database db = new Database(context);
		db.open();
		assertTrue(db.checkBlockWebsite("blocked.example"));
		db.close();

		File policy = new File(commonGlobalVariables.getDirectoryPath(context) + "/eScan/eScanPolicyTask/policy.txt");
		long fetched = policy.lastModified();
		Thread.sleep(1100);
		alarmSync();
		assertEquals(fetched, policy.lastModified());
	}

	@Test
	public void aRestrictedAppMakesTheDeviceNonCompliantAndAlertActivityOffersItsUninstall() throws Exception {
		PackageInfo games = new PackageInfo();
		games.packageName = "com.example.games";
		games.applicationInfo = new ApplicationInfo();
		games.applicationInfo.packageName = games.packageName;
		shadowOf(context.getPackageManager()).installPackage(games);

		alarmSync();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification warning = null;
		for (Notification posted : shadowOf(manager).getAllNotifications()) {
			if (AlertActivity.class.getName().equals(shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName())) {
				warning = posted;
			}
		}
		assertTrue(warning.tickerText.toString().contains(context.getString(R.string.device_is_non_compliant)));

		AlertActivity alert = Robolectric.buildActivity(AlertActivity.class).setup().get();
		assertEquals(context.getString(R.string.uninstall_following_apps),
				((TextView) alert.findViewById(R.id.tvHead)).getText().toString());
		ListView list = alert.getListView();
		assertEquals(1, list.getAdapter().getCount());
		list.layout(0, 0, 480, 800);
		shadowOf(list).performItemClick(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent delete = shadowOf(alert).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.games", delete.getDataString());
	}
}

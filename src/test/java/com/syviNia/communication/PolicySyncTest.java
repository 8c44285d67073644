package com.syviNia.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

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
}

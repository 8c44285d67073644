package com.syviNia.additional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.communication.Enrolled;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class ManualSyncTest {

	private ManagementServer server;
	private SharedPreferences pref;

	@Before
	public void enrolled() throws Exception {
		server = Enrolled.startServer();
		pref = Enrolled.device(server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Activity syncToItsEnd() throws Exception {
		Activity sync = Robolectric.buildActivity(SyncProgrees.class).setup().get();
		assertEquals(sync.getString(R.string.connecting_to_server), ((TextView) sync.findViewById(R.id.commonTitleId)).getText().toString());
		assertTrue(Enrolled.waitFor(sync::isFinishing, 60000));
		return sync;
	}

	@Test
	public void aManualSyncRunsToItsEnd() throws Exception {
		Activity sync = syncToItsEnd();
		assertTrue(ShadowToast.showedToast(sync.getString(R.string.policy_applied_successfully)));
		assertTrue(Enrolled.waitFor(() -> pref.contains(AdditionalActivity.LAST_SYNC_DATE), 20000));
		assertTrue(ShadowToast.showedToast(sync.getString(R.string.sync_completed)));
		assertEquals("02", pref.getString("hour", null));
	}

	@Test
	public void anUnreachableServerFailsTheSync() throws Exception {
		server.stop();
		Activity sync = syncToItsEnd();
		assertEquals(sync.getString(R.string.failed_to_sync_please_try_again_later_), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aServerThatRefusesTheLicenceFailsTheSync() throws Exception {
		pref.edit().putBoolean("IS_LICENSE_N_MANAGE", false).commit();
		Activity sync = syncToItsEnd();
		assertEquals(sync.getString(R.string.device_not_licensed_), ShadowToast.getTextOfLatestToast());
	}
}

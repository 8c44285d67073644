package com.syviNia.antiTheftCloud;

import static com.syviNia.antiTheftCloud.AntiTheftTestSupport.SECRET_CODE;
import static com.syviNia.antiTheftCloud.AntiTheftTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syviNia.antiTheft.AntiTheftBroadcast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AntiTheftServer;

/** The poll of the anti-theft server and the command responses. */
@RunWith(RobolectricTestRunner.class)
public class ServerPollTest {

	private Application app;
	private SharedPreferences pref;
	private AntiTheftServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AntiTheftTestSupport.enrolled(app);
		pref = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void thePollSendsTheDeviceAndDispatchesTheCommandAndIntervalOfTheReply() throws Exception {
		server = AntiTheftTestSupport.startServer("9{1{30{0");
		pref.edit().putBoolean("block_state", false).commit();
		Robolectric.buildService(GetNextCallFromServerService.class).create().startCommand(0, 1);
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);

		String poll = server.actions("/mwscnew/chkatservices1.asp").get(0);
		assertTrue(poll, poll.startsWith("2{reg-1{UNKNOWN{"));
		Intent command = shadowOf(app).getNextStartedService();
		assertEquals(MainIntentService.class.getName(), command.getComponent().getClassName());
		assertEquals(MainIntentService.WIPE, command.getIntExtra("command", 0));
		assertTrue(pref.getBoolean("block_state", false));
		waitFor(() -> pref.getInt("next_request_to_server", 0) == 30);
	}

	@Test
	public void aCommandWhileAntiTheftIsOffIsAnsweredAsRefused() throws Exception {
		server = AntiTheftTestSupport.startServer();
		pref.edit().putBoolean("block_state", false).commit();
		new AntiTheftBroadcast().onReceive(app, RemoteCommandTest.sms("5550177", "SCREAM " + SECRET_CODE));
		Robolectric.buildService(MainIntentService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);

		waitFor(() -> server.actions("/antitheft/service.asp").size() == 1);
		String response = server.actions("/antitheft/service.asp").get(0);
		assertTrue(response, response.startsWith("3{0{-1{-1{0.0{0.0{reg-1"));
		assertFalse(pref.getBoolean("is_scream_enabled", false));
	}
}

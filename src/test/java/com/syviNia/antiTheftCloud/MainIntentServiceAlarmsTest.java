package com.syviNia.antiTheftCloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.syviNia.communication.Enrolled;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ManagementServer;

/** The OTP expiry alarm (command 15) and the daily licence check alarm (19); both run while anti-theft is on. */
@RunWith(RobolectricTestRunner.class)
public class MainIntentServiceAlarmsTest {

	private ManagementServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private static void alarm(int command) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainIntentService.class).putExtra("command", command);
		Robolectric.buildService(MainIntentService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void theOtpExpiryAlarmTurnsTheUnlockedFeaturesBackOff() {
		SharedPreferences pref = Enrolled.device(8080);
		pref.edit().putBoolean("block_state", true).putBoolean("OTP_CALL", true)
				.putBoolean("WIFI_FEATURE_OFF_OTP", true).putBoolean("CAMERA_FEATURE_OFF_OTP", true).commit();

		alarm(MainIntentService.OTP);

		assertFalse(pref.getBoolean("OTP_CALL", true));
		assertFalse(pref.getBoolean("WIFI_FEATURE_OFF_OTP", true));
		assertFalse(pref.getBoolean("CAMERA_FEATURE_OFF_OTP", true));
	}

	@Test
	public void theLicenceCheckAlarmTakesTheServersRefusal() throws Exception {
		server = Enrolled.startServer();
		SharedPreferences pref = Enrolled.device(server.port());
		pref.edit().putBoolean("block_state", true).commit();
		assertTrue(pref.getBoolean("IS_LICENSE_N_MANAGE", false));

		alarm(MainIntentService.LICENSE_CHECK);

		assertFalse(pref.getBoolean("IS_LICENSE_N_MANAGE", true));
	}
}

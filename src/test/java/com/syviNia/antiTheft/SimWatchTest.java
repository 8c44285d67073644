package com.syviNia.antiTheft;

import static com.syviNia.antiTheftCloud.AntiTheftTestSupport.events;
import static com.syviNia.antiTheftCloud.AntiTheftTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.syviNia.adp.work.R;
import com.syviNia.antiTheftCloud.AntiTheftTestSupport;
import com.syviNia.antivirus.Schedule_Scan_BroadCast;
import com.syviNia.common.DeviceAdminEscanReceiver;
import com.syviNia.communication.PolicySetter;
import com.syviNia.communication.SIMWatchMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import standin.AntiTheftServer;

/** SIM watch settings, and the changed SIM found at boot. */
@RunWith(RobolectricTestRunner.class)
public class SimWatchTest {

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
		if (server != null) {
			server.stop();
		}
	}

	private SimWatchPopUp popUp(SIMWatchPreference screen, String key) {
		Preference entry = screen.findPreference(key);
		entry.getOnPreferenceClickListener().onPreferenceClick(entry);
		Intent started = shadowOf(screen).getNextStartedActivity();
		return Robolectric.buildActivity(SimWatchPopUp.class, started).setup().get();
	}

	private static void save(SimWatchPopUp popUp, String text) {
		popUp.etEmail.setText(text);
		popUp.findViewById(R.id.btnOkCommon).performClick();
	}

	@Test
	public void theSettingsKeepTheNumberAndAChangedSimAtBootIsReportedToThemAndLocksWhenTheBoxIsOn() throws Exception {
		server = AntiTheftTestSupport.startServer();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminEscanReceiver.class));
		pref.edit().putBoolean(SIMWatchPreference.KEY_BLOCK_SIM_WATCH, true).commit();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8901000");
		SIMWatchMonitor.enableSIMWatch(app); // first run records the SIM present
		new PolicySetter(app).SIMWatchSetting("1:5550123"); // the management policy sets the number

		SIMWatchPreference screen = Robolectric.buildActivity(SIMWatchPreference.class).setup().get();
		assertTrue(((CheckBoxPreference) screen.findPreference("enable_sim_watch")).isChecked());
		SimWatchPopUp phone = popUp(screen, "phone_number");
		assertEquals(app.getString(R.string.enter_phone_number),
				((android.widget.TextView) phone.findViewById(R.id.commonTitleId)).getText().toString());
		save(phone, " 5550199 ");
		assertTrue(phone.isFinishing());
		assertEquals("5550199", pref.getString(SimWatchPopUp.PHONE_SIMWATCH_NUMBER, null));
		save(popUp(screen, "email_address"), "owner@mail.example");

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8901999");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("404450000000999");
		new Schedule_Scan_BroadCast().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550123", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().contains("8901999"));
		assertTrue(events(app).contains("SIM Watch"));

		Intent report = shadowOf(app).getNextStartedService();
		while (!report.getComponent().getClassName().equals(EmailSendActivity.class.getName())) {
			report = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(EmailSendActivity.class, report).create().startCommand(0, 1);
		waitFor(() -> server.actions("/mwscnew/antitheftmobile_simchange.asp").size() == 1);
		assertTrue(server.actions("/mwscnew/antitheftmobile_simchange.asp").get(0).startsWith("owner@mail.example{404450000000999{8901999{"));
		sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550199", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().contains("8901999"));
		assertEquals(AntiTheftTestSupport.SECRET_CODE, shadowOf(dpm).getLastSetPassword());
	}

	@Test
	public void aChangedSimWithTheWatchOffIsRecordedButNotReported() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8901999");
		new Schedule_Scan_BroadCast().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertTrue(events(app).contains("SIM Watch"));
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			assertFalse(started.getComponent().getClassName().equals(EmailSendActivity.class.getName()));
		}
	}

	@Test
	public void aBadEmailIsRefusedAndAnEmptyOneClearsIt() {
		SIMWatchPreference screen = Robolectric.buildActivity(SIMWatchPreference.class).setup().get();
		SimWatchPopUp email = popUp(screen, "email_address");
		save(email, "owner@mail");
		assertFalse(email.isFinishing());
		assertEquals(app.getString(R.string.email_address_incorrect), email.etEmail.getText().toString());
		assertFalse(pref.contains(SimWatchPopUp.EMAIL_SIMWATCH_ADDRESS));
		save(email, "owner@mail.example");
		assertEquals("owner@mail.example", pref.getString(SimWatchPopUp.EMAIL_SIMWATCH_ADDRESS, null));

		SimWatchPopUp again = popUp(screen, "email_address");
		assertEquals("owner@mail.example", again.etEmail.getText().toString());
		save(again, "");
		assertEquals("", pref.getString(SimWatchPopUp.EMAIL_SIMWATCH_ADDRESS, null));
	}

	@Test
	public void blockingWithoutDeviceAdminIsTurnedOff() {
		pref.edit().putBoolean(SIMWatchPreference.KEY_BLOCK_SIM_WATCH, true).commit();
		SIMWatchPreference screen = Robolectric.buildActivity(SIMWatchPreference.class).setup().get();
		assertFalse(((CheckBoxPreference) screen.findPreference(SIMWatchPreference.KEY_BLOCK_SIM_WATCH)).isChecked());
		assertFalse(pref.getBoolean(SIMWatchPreference.KEY_BLOCK_SIM_WATCH, true));
	}

	@Test
	public void leavingWithSimWatchOnAndNothingConfiguredWarns() {
		pref.edit().putBoolean("enable_sim_watch", true).commit();
		SIMWatchPreference screen = Robolectric.buildActivity(SIMWatchPreference.class).setup().get();
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		assertEquals(app.getString(R.string.sim_watch_settings_not_configured),
				shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).getTitle().toString());
	}
}

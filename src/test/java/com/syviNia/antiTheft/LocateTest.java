package com.syviNia.antiTheft;

import static com.syviNia.antiTheftCloud.AntiTheftTestSupport.events;
import static com.syviNia.antiTheftCloud.AntiTheftTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.syviNia.adp.work.R;
import com.syviNia.antiTheftCloud.AntiTheftTestSupport;
import com.syviNia.antiTheftCloud.MainIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.AntiTheftServer;

/** GPS find settings and the locate command. */
@RunWith(RobolectricTestRunner.class)
public class LocateTest {

	private static final String LOCATE_MAIL = "/mwscnew/mdm_locationalertemail.asp";

	private Application app;
	private SharedPreferences pref;
	private AntiTheftServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AntiTheftTestSupport.enrolled(app);
		pref = PreferenceManager.getDefaultSharedPreferences(app);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		server = AntiTheftTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private EmailPopUp emailPopUp(Locate screen) {
		Preference email = screen.findPreference("locate_email");
		email.getOnPreferenceClickListener().onPreferenceClick(email);
		return Robolectric.buildActivity(EmailPopUp.class, shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	private static void save(EmailPopUp popUp, String text) {
		popUp.etEmail.setText(text);
		popUp.findViewById(R.id.btnOkCommon).performClick();
	}

	private MainIntentService locateCommand() {
		Intent command = new Intent(app, MainIntentService.class).putExtra("command", MainIntentService.LOCATE)
				.putExtra("sync_id", 7);
		return Robolectric.buildService(MainIntentService.class, command).create().startCommand(0, 1).get();
	}

	@Test
	public void theLocateCommandQueuesThePositionAndMailsItToTheAddressSetHere() throws Exception {
		Locate screen = Robolectric.buildActivity(Locate.class).setup().get();
		CheckBoxPreference gps = (CheckBoxPreference) screen.findPreference(Locate.KEY_ENABLE_GPS);
		if (gps.getOnPreferenceChangeListener().onPreferenceChange(gps, Boolean.TRUE)) {
			gps.setChecked(true);
		}
		assertTrue(screen.findPreference("locate_email").isEnabled());
		save(emailPopUp(screen), "owner@mail.example");
		Robolectric.buildActivity(Locate.class).setup(); // back on the screen
		assertEquals("owner@mail.example", pref.getString(EmailPopUp.EMAIL_ADDRESS_LOCATE, null));

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locateCommand();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.8584);
		here.setLongitude(2.2945);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(events(app).contains("Anti-Theft Location"));
		Intent mail = shadowOf(app).getNextStartedService();
		assertEquals(EmailSendActivity.class.getName(), mail.getComponent().getClassName());
		Robolectric.buildService(EmailSendActivity.class, mail).create().startCommand(0, 1);
		waitFor(() -> server.actions(LOCATE_MAIL).size() == 1);
		String action = server.actions(LOCATE_MAIL).get(0);
		assertTrue(action, action.startsWith("owner@mail.example{48.8584{2.2945{" + AntiTheftTestSupport.MOBILE + "{"));
	}

	@Test
	public void aBadAddressIsRefusedAndWithoutAPositionTheUnsuccessfulEventIsQueued() {
		Locate screen = Robolectric.buildActivity(Locate.class).setup().get();
		assertFalse(screen.findPreference("locate_email").isEnabled());
		assertEquals(app.getString(R.string.there_is_no_email_address_to_send_the_location_please_provide_email_address),
				screen.findPreference("locate_email").getSummary().toString());
		EmailPopUp popUp = emailPopUp(screen);
		save(popUp, "owner at mail");
		assertFalse(popUp.isFinishing());
		assertEquals(app.getString(R.string.email_address_incorrect), popUp.etEmail.getText().toString());
		assertFalse(pref.contains(EmailPopUp.EMAIL_ADDRESS_LOCATE));

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		locateCommand();
		List<String> queued = events(app);
		assertTrue(queued.toString(), queued.contains("Anti-Theft Location Unsuccessful"));
		assertEquals(null, shadowOf(app).getNextStartedService());
	}
}
